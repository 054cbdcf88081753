/*
 * start() runs at most once, behind its synchronized null check. It opens plain HTTP on loopback
 * port 80 and HTTPS on port 443, keyed from the PKCS12 store. Both servers route every request to
 * handle, which rereads apps.json on each request. handle picks a body by path and by a form
 * field, and answers with JSON, a PNG file or a 404.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's ad and configuration servers (ads.example, adconfig.example) on 127.0.0.1:80,
 * answering from stubs/server/apps.json and the images in stubs/server/images. The ad ids
 * (getDetails2.php) are served over TLS alone, on 127.0.0.1:443, with the self-signed certificate
 * for adconfig.example in stubs/server/tls.p12, which the pom names as the JVM's trust store.
 */
public final class StubServer {

    private static final File DIR = new File("stubs/server");
    private static final char[] TLS_PASSWORD = "stubserver".toCharArray();
    private static HttpServer sServer;

    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        HttpsServer tls;
        try (FileInputStream in = new FileInputStream(new File(DIR, "tls.p12"))) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, TLS_PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, TLS_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            tls.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        sServer.createContext("/", StubServer::handle);
        sServer.start();
        tls.createContext("/", StubServer::handle);
        tls.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject data;
        try (FileReader reader = new FileReader(new File(DIR, "apps.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonObject packages = data.getAsJsonObject("packages");
        JsonElement body = null;
        if (path.equals("/getAppData/getDetails2.php") && exchange instanceof HttpsExchange) {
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
