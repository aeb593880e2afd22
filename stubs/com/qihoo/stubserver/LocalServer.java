// Stand-in for the vendor's servers, which can't be had: a small HTTP server on 127.0.0.1 (free port).
// The app reaches it through the setting "service_url" (AppSettings.BrowserSettings), never a fixed address.
// Services: /update (app update check and package), /adfilter/list and /adfilter/file/<name> (ad-filter rules),
// and those of FavoritesService, ConfigService, PcMessageService and AccountPagesService.
package com.qihoo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LocalServer {
    private final HttpServer server;
    /** The latest release: version code and name, its notes and its package file (null: no release). */
    public volatile int latestVersionCode;
    public volatile String latestVersionName = "";
    public volatile String latestDescription = "";
    public volatile File latestPackage;
    /** The folder whose files are the ad-filter rule files (null: none). */
    public volatile File adFilterDir;

    /** The bookmark and sharing, cloud-config and PC-message services on this server. */
    public final FavoritesService favorites = new FavoritesService();
    public final ConfigService config = new ConfigService();
    public final PcMessageService pcMessages = new PcMessageService();

    /** The account pages change the accounts of the app (context)'s account service. */
    public LocalServer(android.content.Context context) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update", this::update);
        server.createContext("/adfilter/", this::adFilter);
        favorites.attach(server);
        config.attach(server);
        pcMessages.attach(server);
        new AccountPagesService(context).attach(server);
        server.start();
    }

    /** The address the app's "service_url" setting takes. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** /update?code=N answers the newer release, or {} when the client's code N is not older. */
    private void update(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/update/package") && latestPackage != null) {
            send(ex, 200, Files.readAllBytes(latestPackage.toPath()));
            return;
        }
        int code = Integer.parseInt(query(ex).getOrDefault("code", "0"));
        JSONObject answer = new JSONObject();
        try {
            if (latestPackage != null && latestVersionCode > code) {
                answer.put("versionCode", latestVersionCode).put("versionName", latestVersionName)
                        .put("description", latestDescription).put("fileSize", String.valueOf(latestPackage.length()))
                        .put("url", getUrl() + "/update/package");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(ex, 200, answer.toString().getBytes("UTF-8"));
    }

    /** /adfilter/list: [{name, url, size}] of the rule files; /adfilter/file/NAME: that file. */
    private void adFilter(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File[] files = adFilterDir == null ? null : adFilterDir.listFiles();
        if (path.equals("/adfilter/list")) {
            JSONArray list = new JSONArray();
            try {
                for (int i = 0; files != null && i < files.length; i++) {
                    list.put(new JSONObject().put("name", files[i].getName()).put("size", files[i].length())
                            .put("url", getUrl() + "/adfilter/file/" + files[i].getName()));
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            send(ex, 200, list.toString().getBytes("UTF-8"));
            return;
        }
        String name = path.substring("/adfilter/file/".length());
        File file = adFilterDir == null ? null : new File(adFilterDir, name);
        if (name.isEmpty() || name.contains("/") || file == null || !file.isFile()) {
            send(ex, 404, new byte[0]);
        } else {
            send(ex, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
