// Part of the local replacement server that stands in for the app's backend and Google's Places
// web service for runs and tests here. Starts the HTTPS server, loads the seed data and routes
// each request to the handler registered for its path.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static JsonObject seed = new JsonObject();
    public static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    /** Endpoint keys whose next request fails with the given HTTP status (control:fail). */
    private static final Map<String, Integer> failNext = new ConcurrentHashMap<String, Integer>();
    /** Endpoint keys whose next answer lacks the given top-level key (control:omit). */
    private static final Map<String, String> omitNext = new ConcurrentHashMap<String, String>();

    private StubServer() {
    }

    /** args: keystore path, keystore password, seed file path, port (default 443), address (default 127.0.0.1). */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: StubServer <keystore.jks> <password> <seed.json> [port] [address]");
            System.exit(2);
        }
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        try (Reader in = new InputStreamReader(new FileInputStream(args[2]), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        Store.load(seed);
        AccountEndpoints.register();
        PlaceEndpoints.register();
        ChatEndpoints.register();
        RideEndpoints.register();
        // /control/fail?api=member/forgotpassword&code=500: the next such request gets that status.
        route("control:fail", r -> {
            failNext.put(r.param("api").toLowerCase(), Integer.parseInt(r.param("code")));
            return Store.status(3, "ok");
        });
        // /control/omit?api=appointment/providerlist&key=ProviderList: the next such answer lacks that key.
        route("control:omit", r -> {
            omitNext.put(r.param("api").toLowerCase(), r.param("key"));
            return Store.status(3, "ok");
        });

        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(args.length > 4 ? args[4] : "127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StubServer::serve);
        server.start();
        System.out.println("stub server ready on " + port);
        System.out.flush();
    }

    /** Registers a handler; the key is matched case-insensitively (see {@link #keyOf}). */
    public static void route(String key, Handler h) {
        routes.put(key.toLowerCase(), h);
    }

    /**
     * "/maps/api/x" gives "google:x", "/control/x" gives "control:x", and any other path gives
     * what follows its last "/api/", all lower-cased; null when none applies.
     */
    static String keyOf(String path) {
        String p = path.toLowerCase();
        if (p.startsWith("/maps/api/")) return "google:" + p.substring("/maps/api/".length());
        if (p.startsWith("/control/")) return "control:" + p.substring("/control/".length());
        int i = p.lastIndexOf("/api/");
        return i < 0 ? null : p.substring(i + "/api/".length());
    }

    private static void serve(HttpExchange ex) {
        try {
            String body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Req r = new Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders(), body);
            String key = keyOf(path);
            Handler h = key == null ? null : routes.get(key);
            int code = 200;
            Object result;
            Integer fail = key == null ? null : failNext.remove(key);
            if (fail != null) {
                code = fail;
                // For "google:" keys, this body, like the 404 and 500 bodies below, takes the
                // backend's StatusCode shape, unlike Google's Places web service, which reports a
                // string "status" field such as "OK" or "REQUEST_DENIED".
                result = Store.status(7, "failed on request");
            } else if (h == null) {
                code = 404;
                result = Store.status(404, "no such endpoint");
            } else {
                try {
                    result = h.handle(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 500;
                    result = Store.status(7, "internal server error: " + e);
                }
            }
            String omit = key == null ? null : omitNext.remove(key);
            if (omit != null && result instanceof JsonObject) ((JsonObject) result).remove(omit);
            String text = result instanceof JsonElement ? gson.toJson((JsonElement) result) : gson.toJson(result);
            System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code + " "
                    + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
            byte[] out = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
