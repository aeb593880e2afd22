// Stand-in for the account service's web pages (change password, bind or change the phone), which can't
// be had: GET <page> shows a one-field form; GET <page>?value=... changes the signed-in account in the
// account service stand-in and reports the page done. Served on 127.0.0.1 at a free port, or attached to
// another HttpServer; the app reaches it through "service_url".
package com.qihoo.stubserver;

import android.content.Context;

import com.qihoo.account.LocalAccountService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class AccountPagesService {
    private final Context context;
    private HttpServer server;

    public AccountPagesService(Context context) {
        this.context = context;
    }

    public static AccountPagesService start(Context context) throws IOException {
        AccountPagesService service = new AccountPagesService(context);
        service.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.attach(service.server);
        service.server.start();
        return service;
    }

    public void attach(HttpServer server) {
        server.createContext("/profile/chuserpwdwap", this::handle);
        server.createContext("/security/bindmobilewap", this::handle);
        server.createContext("/security/changemobilewap", this::handle);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean password = path.startsWith("/profile/");
        String value = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("value=")) value = URLDecoder.decode(pair.substring(6), "UTF-8");
            }
        }
        String page;
        if (value == null) {
            page = "<html><body><form method=\"get\"><input name=\"value\" type=\"" + (password ? "password" : "tel")
                    + "\"><input type=\"submit\"></form></body></html>";
        } else {
            boolean ok = LocalAccountService.get(context).changeFromPage(password ? "pwd" : "phone", value);
            page = "<html><body>" + (ok ? "OK" : "FAILED") + "</body></html>";
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
