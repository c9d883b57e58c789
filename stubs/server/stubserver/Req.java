// Part of the local replacement server that stands in for the app's backend and Google's Places
// web service for runs and tests here. One HTTP request: method, path, query, headers and body.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    public final String method;
    public final String path;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final Map<String, List<String>> headers;
    private final String body;
    private JsonObject json;

    Req(String method, String path, String rawQuery, Map<String, List<String>> headers, String body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body == null ? "" : body;
        this.query = parseForm(rawQuery);
        String type = header("Content-Type");
        this.form = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")
                ? parseForm(this.body) : new HashMap<String, String>();
    }

    /** Case-insensitive: the query string first, then a form body, then a JSON object body. */
    public String param(String name) {
        String key = name.toLowerCase();
        if (query.containsKey(key)) return query.get(key);
        if (form.containsKey(key)) return form.get(key);
        for (Map.Entry<String, JsonElement> e : json().entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                JsonElement v = e.getValue();
                if (v == null || v.isJsonNull()) return null;
                return v.isJsonPrimitive() ? v.getAsString() : v.toString();
            }
        }
        return null;
    }

    /** The body as a JSON object; an empty object when there is none or it is not one. */
    public JsonObject json() {
        if (json == null) {
            json = new JsonObject();
            String text = body.trim();
            if (text.startsWith("{")) {
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (e.isJsonObject()) json = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON: stays empty
                }
            }
        }
        return json;
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    public String body() {
        return body;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase();
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!map.containsKey(k)) map.put(k, v);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
