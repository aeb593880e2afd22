// Stands in for the location service of the location module (NetworkLocationFetcher): checks the
// request's signature, locates the access points, cells and beacons the request carries by the
// table of known ones it is given, and answers in the service's JSON (code/status/result/indoor).
// The table's positions are GCJ02; a request asking for coor=WGS84 gets them in WGS84, labelled so.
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
        boolean wgs84 = "WGS84".equals(req.get("coor"));
        double lat = 0, lon = 0, radius = 0;
        for (String[] f : used) {
            lat += Double.parseDouble(f[1]);
            lon += Double.parseDouble(f[2]);
            radius = Math.max(radius, Double.parseDouble(f[3]));
        }
        JSONObject r = new JSONObject().put("type", used == beacons ? 2 : used == wifi ? 0 : 1)
                .put("location", position(lat / used.size(), lon / used.size(), wgs84))
                .put("radius", radius).put("coor_type", wgs84 ? "WGS84" : "GCJ02");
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
                            .put("location", position(Double.parseDouble(f[1]), Double.parseDouble(f[2]), wgs84)));
                }
            }
            o.put("indoor_poi", pois);
        }
        return o;
    }

    /** [lat, lon] of a GCJ02 position, in WGS84 if asked: the point whose GCJ02 shift lands there. */
    private static JSONArray position(double lat, double lon, boolean wgs84) throws Exception {
        double wLat = lat, wLon = lon;
        for (int i = 0; wgs84 && i < 5; i++) {
            double[] d = gcj02Shift(wLat, wLon);
            wLat = lat - d[0];
            wLon = lon - d[1];
        }
        return new JSONArray().put(wLat).put(wLon);
    }

    /** GCJ02 less WGS84 at a WGS84 position (the published formula; none outside China). */
    private static double[] gcj02Shift(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] {0, 0};
        }
        double x = lon - 105.0, y = lat - 35.0, pi = Math.PI, a = 6378245.0, ee = 0.00669342162296594323;
        double common = (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        double rad = lat / 180.0 * pi, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sqrtMagic = Math.sqrt(magic);
        return new double[] {dLat * 180.0 / ((a * (1 - ee)) / (magic * sqrtMagic) * pi),
                dLon * 180.0 / (a / sqrtMagic * Math.cos(rad) * pi)};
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
