// Stand-in for the vendor's PC-to-phone message service, which can't be had: it keeps the messages a PC
// sent and hands them to the phone with the count not fetched before. Its handler is attached to
// LocalServer, which the app reaches through the "service_url" setting.
package com.qihoo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PcMessageService {
    private final List<JSONObject> messages = new ArrayList<>();
    private int fetched;
    public void attach(HttpServer server) {
        server.createContext("/pcmsg/", this::handle);
    }

    /** What the user's PC sends: a text message of the given user. */
    public synchronized void send(String qid, String text) {
        try {
            messages.add(new JSONObject().put("id", messages.size() + 1).put("time", System.currentTimeMillis())
                    .put("type", "text").put("msg", text).put("qid", qid).put("hide", 0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            if (exchange.getRequestURI().getPath().equals("/pcmsg/list")) {
                answer.put("errno", 0).put("msg", "ok").put("data", new JSONObject()
                        .put("lists", new JSONArray(messages)).put("unRead", messages.size() - fetched));
                fetched = messages.size();
            } else {
                answer.put("errno", 404).put("msg", "no such service");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
