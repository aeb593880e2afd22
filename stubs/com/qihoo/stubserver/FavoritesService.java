// Stand-in for the vendor's bookmark cloud service, which can't be had: it keeps each signed-in user's bookmarks
// (the user is the Q cookie) and merges a device's list into them. Served on 127.0.0.1 at a free port, or
// attached to another HttpServer; the app reaches it through the "service_url" setting.
package com.qihoo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FavoritesService {
    /** user id (Q cookie) → sync id → item. */
    public final Map<String, Map<String, JSONObject>> bookmarks = new ConcurrentHashMap<>();
    private HttpServer server;

    /** A service on its own server. */
    public static FavoritesService start() throws IOException {
        FavoritesService service = new FavoritesService();
        service.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.attach(service.server);
        service.server.start();
        return service;
    }

    public void attach(HttpServer server) {
        server.createContext("/bookmarks/", this::bookmarks);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The user's list, made on first use. */
    public Map<String, JSONObject> of(String user) {
        return bookmarks.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    /** /bookmarks/sync: {items, deleted} → {items: the merged list, changed}; newer edits win. */
    private void bookmarks(HttpExchange ex) throws IOException {
        String user = cookie(ex, "Q");
        if (user == null || !ex.getRequestURI().getPath().equals("/bookmarks/sync")) {
            send(ex, user == null ? 401 : 404, "{}");
            return;
        }
        try {
            JSONObject body = new JSONObject(read(ex));
            Map<String, JSONObject> list = of(user);
            boolean changed = false;
            synchronized (list) {
                JSONArray deleted = body.optJSONArray("deleted");
                for (int i = 0; deleted != null && i < deleted.length(); i++) list.remove(deleted.getString(i));
                JSONArray items = body.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject kept = list.get(item.getString("sync_id"));
                    if (kept == null || kept.optLong("time") <= item.optLong("time")) list.put(item.getString("sync_id"), item);
                    else changed = true;
                }
                changed |= list.size() != items.length();
                JSONArray all = new JSONArray();
                for (JSONObject item : list.values()) all.put(item);
                send(ex, 200, new JSONObject().put("items", all).put("changed", changed).toString());
            }
        } catch (Exception e) {
            send(ex, 400, "{}");
        }
    }

    static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name) && !kv[1].isEmpty()) return kv[1];
        }
        return null;
    }

    static String read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            return buf.toString("UTF-8");
        }
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
