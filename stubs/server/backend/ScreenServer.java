// Stand-in for the screen backend. GET /screen?screenId=ID answers the folder's ID.json, 404 if none; with &page=N,
// ID.json is a card load's cells, one a line, answered as {"items": [page N, five a page], "hasMore": bool}.
// Other paths serve the folder's files (images).
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class ScreenServer {
    /** Serves the first of the folders that holds the asked file. */
    public static HttpServer start(int port, Path... folders) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            HashMap<String, String> query = new HashMap<>();
            String queryText = exchange.getRequestURI().getQuery();
            for (String pair : queryText == null ? new String[0] : queryText.split("&")) {
                query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
            }
            String path = exchange.getRequestURI().getPath();
            String name = path.equals("/screen") ? query.get("screenId") + ".json" : path.substring(1);
            Path file = null;
            for (Path folder : folders) {
                if (file == null && !name.contains("/") && Files.isRegularFile(folder.resolve(name))) {
                    file = folder.resolve(name);
                }
            }
            byte[] body = file == null ? ("no " + name).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file);
            if (file != null && query.containsKey("page")) {
                List<String> cells = Files.readAllLines(file).stream().filter(line -> line.startsWith("{"))
                        .map(line -> line.replaceAll(",\\s*$", "")).collect(Collectors.toList());
                int from = Math.min((Integer.parseInt(query.get("page")) - 1) * 5, cells.size());
                int to = Math.min(from + 5, cells.size());
                body = ("{\"items\": [" + String.join(",", cells.subList(from, to)) + "], \"hasMore\": " + (to < cells.size())
                        + "}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
