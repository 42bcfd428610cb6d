// Stand-in for the screen backend, which can't be had. GET /screen?screenId=ID answers stubs/screens/ID.json (404 for an
// unknown id); with &page=N, ID.json is a card load's array of cells, answered as {"items": [page N, five a page],
// "hasMore": bool}. Any other path serves that file of the folder (images). Run alone: java stubs/server/backend/ScreenServer.java
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenServer {
    static final int PAGE_SIZE = 5;

    /** Serves the first of the folders that holds the asked file. */
    public static HttpServer start(int port, Path... folders) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
            String path = exchange.getRequestURI().getPath();
            String name = path.equals("/screen") ? query.get("screenId") + ".json" : path.substring(1);
            for (Path folder : folders) {
                Path file = folder.resolve(name);
                if (!name.contains("/") && Files.isRegularFile(file)) {
                    byte[] body = Files.readAllBytes(file);
                    if (path.equals("/screen") && query.containsKey("page")) {
                        body = page(new String(body, StandardCharsets.UTF_8), Integer.parseInt(query.get("page")));
                    }
                    send(exchange, 200, body);
                    return;
                }
            }
            send(exchange, 404, ("no " + name).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    static byte[] page(String cells, int page) {
        List<String> items = elements(cells.trim());
        int from = Math.min((page - 1) * PAGE_SIZE, items.size());
        int to = Math.min(from + PAGE_SIZE, items.size());
        return ("{\"items\": [" + String.join(",", items.subList(from, to)) + "], \"hasMore\": " + (to < items.size()) + "}")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** The top-level elements of a JSON array, as text. */
    static List<String> elements(String array) {
        List<String> elements = new ArrayList<>();
        int depth = 0;
        int from = 1;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                i += c == '\\' ? 1 : 0;
                inString = c != '"';
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0 || c == ',' && depth == 1) {
                if (!array.substring(from, i).isBlank()) {
                    elements.add(array.substring(from, i).trim());
                }
                from = i + 1;
            }
        }
        return elements;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8077, Paths.get("stubs/screens"));
        System.out.println("screen backend on http://127.0.0.1:" + (args.length > 0 ? args[0] : "8077") + "/");
    }
}
