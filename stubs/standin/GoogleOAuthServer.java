// Stand-in for Google's OAuth token and userinfo endpoints (a sign-in service, not rebuilt; its
// sign-in page neither: a run plays the page by taking a code from signIn and redirecting with it).
// POST /token exchanges a code once for an access token; GET /userinfo answers the profile of the
// bearer token's user; both answer OAuth's error JSON otherwise.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleOAuthServer {
    private final HttpServer server;
    private final Map<String, JSONObject> codes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    /** The method and path of each request served, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public GoogleOAuthServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/token", this::token);
        server.createContext("/userinfo", this::userinfo);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The discovery document of this server, as Google's names its endpoints. */
    public JSONObject discovery() throws JSONException {
        return new JSONObject()
                .put("issuer", baseUrl())
                .put("authorization_endpoint", baseUrl() + "/auth")
                .put("token_endpoint", baseUrl() + "/token")
                .put("userinfo_endpoint", baseUrl() + "/userinfo")
                .put("jwks_uri", baseUrl() + "/certs")
                .put("response_types_supported", new JSONArray().put("code"))
                .put("subject_types_supported", new JSONArray().put("public"))
                .put("id_token_signing_alg_values_supported", new JSONArray().put("RS256"));
    }

    /** What the sign-in page does when this user signs in: a fresh authorization code. */
    public String signIn(JSONObject profile) {
        String code = "4/" + UUID.randomUUID();
        codes.put(code, profile);
        return code;
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        requests.add("POST /token");
        Map<String, String> form = Http.form(exchange);
        String code = form.get("code");
        JSONObject profile = code == null ? null : codes.remove(code);
        if (!"authorization_code".equals(form.get("grant_type")) || profile == null) {
            Http.answerJson(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Bad Request\"}");
            return;
        }
        String accessToken = "ya29." + UUID.randomUUID();
        tokens.put(accessToken, profile);
        Http.answerJson(exchange, 200, "{\"access_token\":\"" + accessToken + "\",\"expires_in\":3599,"
                + "\"token_type\":\"Bearer\"}");
    }

    private void userinfo(HttpExchange exchange) throws IOException {
        requests.add("GET /userinfo");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject profile = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
        if (profile == null) {
            Http.answerJson(exchange, 401, "{\"error\":\"invalid_request\",\"error_description\":\"Invalid Credentials\"}");
        } else {
            Http.answerJson(exchange, 200, profile.toString());
        }
    }
}
