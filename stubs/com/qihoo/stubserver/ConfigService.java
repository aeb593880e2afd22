// Stand-in for the vendor's cloud config service, which can't be had: it keeps each config's JSON text
// under its key and answers GET /c/v2?key=<key> with it (404 for a key it does not keep). Its handler is
// attached to LocalServer, which the app reaches through "service_url".
package com.qihoo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigService {
    public final Map<String, String> configs = new ConcurrentHashMap<>();
    public void attach(HttpServer server) {
        server.createContext("/c/v2", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String key = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("key=")) key = URLDecoder.decode(pair.substring(4), "UTF-8");
            }
        }
        String config = key == null ? null : configs.get(key);
        byte[] body = (config == null ? "no config" : config).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(config == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
