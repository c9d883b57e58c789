package com.cylevel.francesmember;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the replacement server (stubs/server) once per test JVM, in a process of its own, on
 * port 443 of a loopback address (stub.server.address), where the hosts file of the JVM's settings
 * sends the app's host names.
 */
public final class ServerProcess {
    private static final String STARTED = "stub.server.started";
    private static final File DIR = new File(System.getProperty("stub.server.dir", "target/stub-server"));
    private static final File LOG = new File(DIR, "server.log");

    private ServerProcess() {
    }

    /** Starts the server unless this JVM already did (each Robolectric sandbox loads this class anew). */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        DIR.mkdirs();
        Process keys = new ProcessBuilder("bash", "stubs/server/keys.sh", DIR.getPath()).inheritIO().start();
        if (keys.waitFor() != 0) {
            throw new IllegalStateException("keys.sh failed");
        }
        String classpath = new String(Files.readAllBytes(
                new File(System.getProperty("stub.server.classpath", "target/classpath.txt")).toPath()),
                StandardCharsets.UTF_8).trim();
        classpath = new File(DIR.getParentFile(), "test-classes") + File.pathSeparator + classpath;
        Process process = new ProcessBuilder("java", "-cp", classpath, "stubserver.StubServer",
                new File(DIR, "keystore.jks").getPath(), "changeit", "stubs/server/seed.json", "443",
                System.getProperty("stub.server.address", "127.0.0.1"))
                .redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + 30000;
        while (!log().contains("stub server ready")) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("stub server did not start:\n" + log());
            }
            process.waitFor(100, TimeUnit.MILLISECONDS);
        }
        System.setProperty(STARTED, "true");
    }

    /**
     * Sends a request to the server as the app's host names reach it, e.g.
     * call("/control/dispatch?TripId=7&Status=5", null) or
     * call("/MemberApp-V1.7/api/Appointment/RequestRide", json); a body makes it a JSON POST.
     * Returns the answer's text.
     */
    public static String call(String path, String jsonBody) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://portal.example" + path).openConnection();
        if (jsonBody != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** What the server printed so far (verification codes among it). */
    public static String log() throws Exception {
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The last line of the server's output that starts with the prefix, less the prefix. */
    public static String lastLine(String prefix) throws Exception {
        String found = null;
        List<String> lines = Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                found = line.substring(prefix.length()).trim();
            }
        }
        return found;
    }
}
