// Stand-in for the game's translation server: POST /translate with the form fields q and target
// answers {"data":{"translations":[{"translatedText", "detectedSourceLanguage"}]}}. It detects the
// source language and translates word by word with a small built-in dictionary; words it does not
// know stay as they are.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TranslateServer {
    private static final String[] LANGUAGES = {"en", "es", "de", "fr"};
    private static final String[][] WORDS = {
            {"hello", "hola", "hallo", "bonjour"},
            {"friend", "amigo", "freund", "ami"},
            {"attack", "ataque", "angriff", "attaque"},
            {"the", "el", "der", "le"},
            {"castle", "castillo", "burg", "château"},
            {"now", "ahora", "jetzt", "maintenant"},
            {"thanks", "gracias", "danke", "merci"},
    };
    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    public TranslateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/translate", this::translate);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/translate";
    }

    /** How many translations were asked for. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void translate(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> form = Http.form(exchange);
        String[] words = form.getOrDefault("q", "").split(" ");
        int source = detect(words);
        int target = indexOf(LANGUAGES, form.get("target"));
        StringBuilder text = new StringBuilder();
        for (String word : words) {
            int row = rowOf(word.toLowerCase(), source);
            text.append(text.length() > 0 ? " " : "").append(row >= 0 && target >= 0 ? WORDS[row][target] : word);
        }
        JSONObject translation = new JSONObject();
        try {
            translation.put("translatedText", text.toString());
            translation.put("detectedSourceLanguage", LANGUAGES[source]);
            Http.answerJson(exchange, 200, new JSONObject().put("data", new JSONObject().put("translations",
                    new JSONArray().put(translation))).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** The language that knows most of the words; English when none does. */
    private static int detect(String[] words) {
        int best = 0;
        int bestCount = 0;
        for (int language = 0; language < LANGUAGES.length; language++) {
            int count = 0;
            for (String word : words) {
                count += rowOf(word.toLowerCase(), language) >= 0 ? 1 : 0;
            }
            if (count > bestCount) {
                best = language;
                bestCount = count;
            }
        }
        return best;
    }

    private static int rowOf(String word, int language) {
        for (int row = 0; row < WORDS.length; row++) {
            if (WORDS[row][language].equals(word)) {
                return row;
            }
        }
        return -1;
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
