// Stand-in for the wallet server (a sign-in and payment service, not rebuilt): POST /v1/user/me
// answers the profile of the user whose access token it was given, else the wallet's error JSON.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WalletServer {
    private final HttpServer server;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();

    public WalletServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/user/me", this::userMe);
        server.start();
    }

    public void addUser(String accessToken, JSONObject profile) {
        users.put(accessToken, profile);
    }

    public void stop() {
        server.stop(0);
    }

    private void userMe(HttpExchange exchange) throws IOException {
        String token = null;
        for (String pair : readAll(exchange.getRequestBody()).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("access_token")) {
                token = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        String body;
        if (token == null || token.isEmpty() || token.equals("null")) {
            body = "{\"error\":\"invalid_request\",\"error_description\":\"access_token is missing\"}";
        } else if (users.containsKey(token)) {
            body = users.get(token).toString();
        } else {
            body = "{\"error\":\"10102\",\"error_description\":\"access_token is invalid\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
