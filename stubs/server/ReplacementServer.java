// Stands in for the location module's server, which can't be had: one small HTTP server on 127.0.0.1
// at a free port; each service is a handler under its own path. The module reaches its service through
// a setting (LocationService.setServer(server.url("/local"))).
package server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class ReplacementServer {

    private final HttpServer http;

    public ReplacementServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.start();
    }

    public ReplacementServer with(String path, HttpHandler handler) {
        http.createContext(path, handler);
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    public void stop() {
        http.stop(0);
    }
}
