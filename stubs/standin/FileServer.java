// Stand-in for the game's file server (avatars, chat photos and voice files): GET /files/<name>
// serves what was stored, POST /upload stores the request body and answers {"url": its address}.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FileServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();

    public FileServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/files/", this::download);
        server.createContext("/upload", this::upload);
        server.start();
    }

    /** The address of this server's path, e.g. url("/upload"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Stores a file and returns its address. */
    public String put(String name, byte[] data) {
        files.put(name, data);
        return url("/files/" + name);
    }

    /** A stored file (put or uploaded), or null. */
    public byte[] get(String name) {
        return files.get(name);
    }

    public void stop() {
        server.stop(0);
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] data = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            Http.answer(exchange, 200, data);
        }
        exchange.close();
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String url = put("upload" + uploads.incrementAndGet(), Http.body(exchange));
        Http.answerJson(exchange, 200, "{\"url\":\"" + url + "\"}");
    }
}
