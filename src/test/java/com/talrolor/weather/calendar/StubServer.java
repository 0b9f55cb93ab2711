package com.talrolor.weather.calendar;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs the stand-in server stubs/server/server.py on a free loopback port for the tests and points
 * the app at it through the system properties weather.api.url and weather.backup.url. One server
 * serves the whole JVM: start() is cheap to call again; reset() clears what a test changed.
 */
public final class StubServer {
    private StubServer() {
    }

    /** Starts the server once per JVM (later calls reuse it) and returns its base URL ending in "/". */
    public static synchronized String start() {
        // A system property is JVM-wide, so it marks a running server even across class loaders.
        String running = System.getProperty("weather.stub.url");
        if (running != null) return running;
        // Port 0 lets the server pick a free one.
        String base = "http://127.0.0.1:" + launch("0") + "/";
        System.setProperty("weather.api.url", base);
        // The backup API is the same server under g/.
        System.setProperty("weather.backup.url", base + "g/");
        // Set last, as the marker later calls read.
        System.setProperty("weather.stub.url", base);
        return base;
    }

    /** Runs server.py on port (0: a free one) and returns the port it took. */
    private static String launch(String port) {
        try {
            File script = new File(System.getProperty("user.dir"), "stubs/server/server.py");
            // Needs python3 on the PATH; the server's error output goes to the test output.
            Process process = new ProcessBuilder("python3", script.getAbsolutePath(), "--port", port)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Skips output until the server prints its port line.
            while ((line = out.readLine()) != null && !line.startsWith("PORT ")) { }
            // Output ended without a port line: the process exited.
            if (line == null) throw new IllegalStateException("stub server did not start");
            // The server ends with the JVM.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Keeps draining the output, so a full pipe never blocks the server.
            new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } }).start();
            // The port follows the five characters "PORT ".
            return line.substring(5).trim();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the server, whichever class loader started it (the app's client keeps its address). */
    public static void kill() {
        // Matched by script path among this JVM's child processes; join waits for each to exit, so
        // the port is free again.
        ProcessHandle.current().descendants()
                .filter(p -> p.info().commandLine().orElse("").contains("stubs/server/server.py"))
                .forEach(p -> { p.destroy(); p.onExit().join(); });
    }

    /** Brings a killed server back on the port it had. */
    public static void restart() {
        launch(start().replaceAll(".*:(\\d+)/$", "$1"));
    }

    /** The absolute URL of a path on the server, e.g. url("download/weather-calendar.apk"). */
    public static String url(String path) {
        return start() + path;
    }

    /** Restores the server's data (config keys, upgrade version) to what it started with. */
    public static void reset() {
        admin("reset", "{}");
    }

    /** Makes the upgrade API offer version av (1 = up to date). */
    public static void setUpgradeVersion(int av) {
        admin("upgrade", "{\"av\":" + av + "}");
    }

    /** Adds or replaces an online-config key (plain text; the server sends it Base64) as newest. */
    public static void putConfig(String key, String value) {
        // Backslashes are escaped before quotes, or the quotes' own backslashes would be doubled.
        admin("config", "{\"key\":\"" + key + "\",\"value\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private static void admin(String what, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url("_admin/" + what)).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200 fails the test.
            if (c.getResponseCode() != 200) throw new IllegalStateException("admin " + what + ": " + c.getResponseCode());
            c.disconnect();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
