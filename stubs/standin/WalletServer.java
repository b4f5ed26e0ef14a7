// Stand-in for the wallet server (a sign-in and payment service, not rebuilt): POST /v1/user/me
// answers the profile of the user whose access token it was given, else the wallet's error JSON.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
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
        String token = Http.form(exchange).get("access_token");
        String body;
        if (token == null || token.isEmpty() || token.equals("null")) {
            body = "{\"error\":\"invalid_request\",\"error_description\":\"access_token is missing\"}";
        } else if (users.containsKey(token)) {
            body = users.get(token).toString();
        } else {
            body = "{\"error\":\"10102\",\"error_description\":\"access_token is invalid\"}";
        }
        Http.answerJson(exchange, 200, body);
    }
}
