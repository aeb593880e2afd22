// Stand-in for the task module's server (pages, event reports, task downloads): a small HTTP server
// on 127.0.0.1 and a free port. It serves what it was given (put) and records every request it gets.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskServer {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final List<String> records = new ArrayList<>();

    public TaskServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Keeps a body to serve at path; a path not kept answers 404, "/event" and "/pageshow" answer "ok". */
    public void put(String path, String type, byte[] body) {
        bodies.put(path, body);
        types.put(path, type);
    }

    /** The requests received so far, each as path?query. */
    public synchronized List<String> records() {
        return new ArrayList<>(records);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            records.add(query == null ? path : path + "?" + query);
        }
        byte[] body = bodies.get(path);
        int code = 200;
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", types.get(path));
        } else if (path.equals("/event") || path.equals("/pageshow")) {
            body = "ok".getBytes("UTF-8");
        } else {
            code = 404;
            body = "not found".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
