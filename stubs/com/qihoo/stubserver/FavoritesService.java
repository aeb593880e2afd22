// Stand-in for the vendor's bookmark cloud and folder-sharing services, which can't be had: it keeps each signed-in
// user's bookmarks (the user is the Q cookie) and merges a device's list into them, and keeps shared folders under
// their codes (with their passwords). Its handlers are attached to LocalServer, which the app reaches through
// the "service_url" setting.
package com.qihoo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FavoritesService {
    /** user id (Q cookie) → sync id → item. */
    public final Map<String, Map<String, JSONObject>> bookmarks = new ConcurrentHashMap<>();
    /** code → shared folder {share_id, code, owner, title, description, password, urls}. */
    public final Map<String, JSONObject> shares = new ConcurrentHashMap<>();
    public void attach(HttpServer server) {
        server.createContext("/bookmarks/", this::bookmarks);
        server.createContext("/share/", this::share);
        server.createContext("/favshare/", this::shareDetail);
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

    /**
     * /share/create {title, description, password, urls} (signed in) → {code: 0, data: {share_id, code}};
     * /share/list (signed in) → the user's shares; /share/info {code or share_id} → {title, description, number, is_public
     * (2: needs a password)}; /share/save {code, password} → {urls}, or code 403 for a wrong password, 404 unknown.
     */
    private void share(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String user = cookie(ex, "Q");
        try {
            JSONObject body = new JSONObject(read(ex));
            JSONObject answer = new JSONObject().put("code", 0);
            if (path.equals("/share/create") || path.equals("/share/list")) {
                if (user == null) {
                    send(ex, 200, answer.put("code", 401).toString());
                    return;
                }
                if (path.equals("/share/create")) {
                    String code = Long.toString(100000000L + (long) (Math.random() * 2000000000L), 36);
                    JSONObject share = new JSONObject(body.toString()).put("share_id", "s" + (shares.size() + 1))
                            .put("code", code).put("owner", user).put("updated_at", System.currentTimeMillis() / 1000);
                    shares.put(code, share);
                    answer.put("data", new JSONObject().put("share_id", share.getString("share_id")).put("code", code));
                } else {
                    JSONArray list = new JSONArray();
                    for (JSONObject share : shares.values()) if (user.equals(share.optString("owner"))) list.put(summary(share));
                    answer.put("data", list);
                }
            } else {
                JSONObject share = shares.get(body.optString("code"));
                if (share == null) share = byShareId(body.optString("share_id"));
                if (share == null) answer.put("code", 404);
                else if (path.equals("/share/info")) answer.put("data", summary(share.put("show_count", share.optInt("show_count") + 1)));
                else if (!share.optString("password").equals(body.optString("password"))) answer.put("code", 403);
                else {
                    share.put("save_count", share.optInt("save_count") + 1);
                    answer.put("data", new JSONObject().put("title", share.optString("title")).put("urls", share.getJSONArray("urls")));
                }
            }
            send(ex, 200, answer.toString());
        } catch (Exception e) {
            send(ex, 400, "{}");
        }
    }

    /**
     * Signed form requests (sign: the MD5 of the other fields sorted by name, as name=value joined by '&'):
     * /favshare/v1/detail {share_id, need_urls} → {code, data: the share with its counts and times, and for need_urls 1
     * its folder as JSON in urls}; /favshare/v1/update {share_id, title, description, status} (its owner only) → {code,
     * msg}: status 0 cancels the share; an empty title is refused with code 2 and a message for the user.
     */
    private void shareDetail(HttpExchange ex) throws IOException {
        Map<String, String> form = new java.util.TreeMap<>();
        for (String pair : read(ex).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], java.net.URLDecoder.decode(kv[1], "UTF-8"));
        }
        String sign = form.remove("sign");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        JSONObject share = byShareId(form.get("share_id"));
        try {
            JSONObject answer = new JSONObject().put("code", 0);
            if (sign == null || !sign.equals(com.qihoo.common.base.Md5Util.md5(signed.toString()))) answer.put("code", 403).put("msg", "bad signature");
            else if (share == null) answer.put("code", 404).put("msg", "no such share");
            else if (ex.getRequestURI().getPath().endsWith("/v1/detail")) {
                JSONObject data = summary(share).put("updated_at", share.optLong("updated_at"))
                        .put("show_count", share.optInt("show_count")).put("save_count", share.optInt("save_count"));
                if ("1".equals(form.get("need_urls")))
                    data.put("urls", new JSONObject().put("title", share.optString("title")).put("list", share.getJSONArray("urls")).toString());
                answer.put("data", data);
            } else if (!share.optString("owner").equals(cookie(ex, "Q"))) answer.put("code", 401).put("msg", "not the owner");
            else if (form.containsKey("title") && form.get("title").trim().isEmpty()) answer.put("code", 2).put("msg", "标题不能为空");
            else if ("0".equals(form.get("status"))) shares.remove(share.getString("code"));
            else {
                if (form.containsKey("title")) share.put("title", form.get("title"));
                if (form.containsKey("description")) share.put("description", form.get("description"));
                share.put("updated_at", System.currentTimeMillis() / 1000);
            }
            send(ex, 200, answer.toString());
        } catch (Exception e) {
            send(ex, 400, "{}");
        }
    }

    private JSONObject byShareId(String id) {
        for (JSONObject each : shares.values()) if (each.optString("share_id").equals(id)) return each;
        return null;
    }

    private static JSONObject summary(JSONObject share) throws Exception {
        return new JSONObject().put("share_id", share.getString("share_id")).put("code", share.getString("code"))
                .put("title", share.optString("title")).put("description", share.optString("description"))
                .put("number", share.getJSONArray("urls").length())
                .put("is_public", share.optString("password").isEmpty() ? 1 : 2);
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
