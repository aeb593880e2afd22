// Stand-in for the vendor's cloud config service, which can't be had: it keeps each config's JSON text
// under its key and answers GET /c/v2?key=<key> with it (404 for a key it does not keep). Served on
// 127.0.0.1 at a free port, or attached to another HttpServer; the app reaches it through "service_url".
package com.qihoo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigService {
    public final Map<String, String> configs = new ConcurrentHashMap<>();
    private HttpServer server;

    public static ConfigService start() throws IOException {
        ConfigService service = new ConfigService();
        service.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.attach(service.server);
        service.server.start();
        return service;
    }

    public void attach(HttpServer server) {
        server.createContext("/c/v2", this::handle);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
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
