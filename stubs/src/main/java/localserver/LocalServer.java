// Stand-in for the game servers the SDKs call (see the class comment).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game servers the SDKs call: one small HTTP server on 127.0.0.1 (JDK httpserver).
 * The SDK parts install their endpoints on it (WdApi, Sdk007Api); every answer is computed from the request
 * and the server's in-memory state.
 */
public final class LocalServer {

    /** One endpoint: the request's query and form fields in, the answer body out. */
    public interface Handler {
        String answer(Map<String, String> params, HttpExchange exchange) throws Exception;
    }

    private final HttpServer http;

    public LocalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    }

    public LocalServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** "http://127.0.0.1:port", the address the game's settings point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void handle(String path, Handler handler) {
        http.createContext(path, exchange -> {
            byte[] body;
            // a ranged request is answered with the part it asked for
            int status = exchange.getRequestHeaders().containsKey("Range") ? 206 : 200;
            try {
                String answer = handler.answer(params(exchange), exchange);
                body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** A file download endpoint: the bytes of the file at the request's path, or null (404). */
    public interface FileHandler {
        byte[] file(String path) throws Exception;
    }

    public void serve(String prefix, FileHandler files) {
        http.createContext(prefix, exchange -> {
            byte[] body;
            try {
                body = files.file(exchange.getRequestURI().getPath());
            } catch (Exception e) {
                body = null;
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body == null ? new byte[0] : body);
            }
        });
    }

    /** The query string and an urlencoded body, merged (body wins). */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String text, Map<String, String> map) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
