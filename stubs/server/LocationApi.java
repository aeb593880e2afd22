// Stands in for the location service of the location module (NetworkLocationFetcher): checks the
// request's signature, locates the access points, cells and beacons the request carries by the
// table of known ones it is given, and answers in the service's JSON (code/status/result/indoor).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationApi implements HttpHandler {

    /** key -> key,lat,lon,radius[,country,province,city,district,street[,building,floor,name]] */
    private final Map<String, String[]> table = new HashMap<>();
    /** Requests answered so far. */
    public volatile int requests;

    /** table: one known wifi MAC, cell (mcc_mnc_lac_cid) or beacon (uuid_major_minor) a line, fields as above. */
    public LocationApi(String table) {
        for (String line : table.split("\n")) {
            if (!line.trim().isEmpty()) {
                String[] f = line.trim().split(",", -1);
                this.table.put(f[0].toLowerCase(), f);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        requests++;
        byte[] out;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            out = answer(ex.getRequestURI().getPath(), form(ex.getRequestURI().getRawQuery()), form(body))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JSONObject answer(String path, Map<String, String> url, Map<String, String> req) throws Exception {
        JSONObject o = new JSONObject();
        String key = url.get("key"), t = url.get("t");
        if (key == null || t == null || !md5(key + t + path).equals(url.get("sign"))) {
            return o.put("code", 10401);
        }
        if (!req.containsKey("wifi") && !req.containsKey("cell") && !req.containsKey("beacon")) {
            return o.put("code", 10400);
        }
        o.put("code", 10000);
        List<String[]> beacons = known(req.get("beacon")), wifi = known(req.get("wifi")), cells = known(req.get("cell"));
        List<String[]> used = !beacons.isEmpty() ? beacons : !wifi.isEmpty() ? wifi : cells;
        if (used.isEmpty()) {
            return o.put("status", 0); // nothing in the scan is known
        }
        double lat = 0, lon = 0, radius = 0;
        for (String[] f : used) {
            lat += Double.parseDouble(f[1]);
            lon += Double.parseDouble(f[2]);
            radius = Math.max(radius, Double.parseDouble(f[3]));
        }
        JSONObject r = new JSONObject().put("type", used == beacons ? 2 : used == wifi ? 0 : 1)
                .put("location", new JSONArray().put(lat / used.size()).put(lon / used.size()))
                .put("radius", radius).put("coor_type", "GCJ02");
        String[] first = used.get(0);
        if ("1".equals(req.get("addr")) && first.length > 8) {
            r.put("country", first[4]).put("province", first[5]).put("city", first[6])
                    .put("district", first[7]).put("street", first[8]);
        }
        o.put("status", 1).put("result", r);
        if (used == beacons && first.length > 10) {
            o.put("indoor_loc", new JSONObject().put("building", first[9]).put("floor", first[10]));
            JSONArray pois = new JSONArray();
            for (String[] f : used) {
                if (f.length > 11) {
                    pois.put(new JSONObject().put("name", f[11]).put("floor", f[10])
                            .put("location", new JSONArray().put(Double.parseDouble(f[1])).put(Double.parseDouble(f[2]))));
                }
            }
            o.put("indoor_poi", pois);
        }
        return o;
    }

    /** The table rows of the items ("key,rssi" joined by +) that it knows. */
    private List<String[]> known(String items) {
        List<String[]> rows = new ArrayList<>();
        if (items != null) {
            for (String item : items.split("\\+")) {
                String[] f = table.get(item.split(",")[0].toLowerCase());
                if (f != null) {
                    rows.add(f);
                }
            }
        }
        return rows;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }
}
