/*
 * Stand-in for the app's design server (AppPaths.serverUrl), which can't be had here: a small
 * working replacement on the JDK's HTTP server, bound to 127.0.0.1 on a free port. It serves a
 * folder of numbered design images 1.jpg..N.jpg and computes every answer from that folder:
 *   POST <base>/getPage?page=P&limit=L  the page's thumbnails as JSON, numbers running down from N
 *   GET  <base>/image/K.jpg             the file K.jpg, or 404
 * where <base> is "/" + the app's package name, as in AppPaths.serverUrl.
 */
package designserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DesignServer {
    private final File folder;
    private final String base;
    private final HttpServer server;

    public DesignServer(File folder, String packageName) throws IOException {
        this.folder = folder;
        this.base = "/" + packageName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(base + "/getPage", this::getPage);
        server.createContext(base + "/image/", this::getImage);
        server.start();
    }

    /** The value for AppPaths.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + base;
    }

    public void stop() {
        server.stop(0);
    }

    /** N: the designs 1.jpg, 2.jpg, ... that stand in the folder without a gap. */
    private int total() {
        int n = 0;
        while (new File(folder, (n + 1) + ".jpg").isFile()) {
            n++;
        }
        return n;
    }

    private void getPage(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        int page = 0, limit = 0;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[1].matches("\\d{1,9}")) {
                if (kv[0].equals("page")) page = Integer.parseInt(kv[1]);
                if (kv[0].equals("limit")) limit = Integer.parseInt(kv[1]);
            }
        }
        int total = total();
        int first = (page - 1) * limit;
        String json;
        if (page < 1 || limit < 1 || first >= total) {
            json = "{\"success\":\"0\",\"message\":\"No more designs on the server\"}";
        } else {
            int count = Math.min(limit, total - first);
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < count; i++) {
                items.append(i == 0 ? "" : ",").append("{\"thumb\":\"").append(url())
                        .append("/image/").append(total - first - i).append(".jpg\"}");
            }
            json = "{\"success\":\"1\",\"total\":\"" + total + "\",\"count\":\"" + count
                    + "\",\"Items\":[" + items + "]}";
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void getImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring((base + "/image/").length());
        File file = new File(folder, name);
        if (name.matches("\\d{1,9}\\.jpg") && file.isFile()) {
            send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
