package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the maker's ad and configuration servers (ads.example, adconfig.example) on 127.0.0.1:80,
 * answering from stubs/server/apps.json and the images in stubs/server/images.
 */
public final class StubServer {

    private static final File DIR = new File("stubs/server");
    private static HttpServer sServer;

    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sServer.createContext("/", StubServer::handle);
        sServer.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject data;
        try (FileReader reader = new FileReader(new File(DIR, "apps.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonObject packages = data.getAsJsonObject("packages");
        JsonElement body = null;
        if (path.equals("/getAppData/getDetails2.php")) {
            JsonObject app = packages.getAsJsonObject(formValue(exchange, "pkg_name"));
            if (app != null) {
                JsonObject details = new JsonObject();
                details.add("admob_data", app.get("admob_data"));
                body = details;
            }
        } else if (path.equals("/www/serverdata/getadsdata.php")) {
            JsonObject app = packages.getAsJsonObject(formValue(exchange, "pkg_id"));
            body = app == null ? null : app.get("more_apps");
        } else if (path.equals("/www/serverdata/defaultconfiguration.php")) {
            body = data.get("defaultconfiguration");
        } else if (path.startsWith("/images/") && new File(DIR, path).isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(DIR, path).toPath()));
            return;
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Reads one field of an urlencoded form body; "" when absent. */
    private static String formValue(HttpExchange exchange, String name) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
