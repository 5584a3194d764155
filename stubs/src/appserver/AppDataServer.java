package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the app's data server (a plain JVM program, not Android). Answers the POST to
 * "api/app_data" with the data file apps/&lt;package_name&gt;.json, "{base}" replaced by this server's
 * base url, and serves images/&lt;name&gt; and privacy.html from the data folder. Loopback only.
 */
public class AppDataServer {

    private final File dataDir;
    private final HttpServer server;

    private AppDataServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/app_data", this::appData);
        server.createContext("/images/", ex -> sendFile(ex, new File(dataDir, "images"),
                ex.getRequestURI().getPath().substring("/images/".length())));
        server.createContext("/privacy.html", ex -> sendFile(ex, dataDir, "privacy.html"));
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static AppDataServer start(File dataDir, int port) throws IOException {
        AppDataServer s = new AppDataServer(dataDir, port);
        s.server.start();
        return s;
    }

    /** "http://127.0.0.1:&lt;port&gt;/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server on the given port (default a free one) with the data folder stubs/data. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println(start(new File("stubs/data"), port).getBaseUrl());
    }

    private void appData(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String pkg;
        try {
            pkg = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("package_name");
        } catch (IllegalArgumentException e) {
            pkg = null;
        }
        if (pkg == null || pkg.isEmpty()) {
            send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = safeFile(new File(dataDir, "apps"), pkg + ".json");
        String json = file != null && file.isFile()
                ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", getBaseUrl())
                : "{\"statuscode\":0,\"message\":\"unknown package\"}";
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes an application/x-www-form-urlencoded body; throws IllegalArgumentException if malformed. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The file name inside dir, or null for a name that could leave it. */
    private static File safeFile(File dir, String name) {
        return name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")
                ? null : new File(dir, name);
    }

    private static void sendFile(HttpExchange ex, File dir, String name) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = safeFile(dir, name);
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }
}
