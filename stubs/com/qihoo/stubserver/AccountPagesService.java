// Stand-in for the account service's web pages (change password, bind or change the phone), which can't
// be had: GET <page> shows a one-field form; GET <page>?value=... changes the signed-in account in the
// account service stand-in and reports the page done. Its handlers are attached to LocalServer, which the
// app reaches through "service_url".
package com.qihoo.stubserver;

import android.content.Context;

import com.qihoo.account.LocalAccountService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class AccountPagesService {
    private final Context context;

    public AccountPagesService(Context context) {
        this.context = context;
    }

    public void attach(HttpServer server) {
        server.createContext("/profile/chuserpwdwap", this::handle);
        server.createContext("/security/bindmobilewap", this::handle);
        server.createContext("/security/changemobilewap", this::handle);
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
            page = "<html><body>" + (ok ? "修改成功" : "修改失败") + "</body></html>";
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
