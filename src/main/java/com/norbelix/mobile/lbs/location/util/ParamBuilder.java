/*
 * Collects one scan's access points, cells and beacons with its status flags, and turns them into
 * form-style request parameters. Callers fill the public fields first. They then use hasData and
 * the scan flags to judge the scan, isSimilar and isBeaconSimilar to compare it with an earlier
 * scan, and appendParams to write the request. Comparisons go through keys, which reduces a list
 * to the set of keys of one type, and share, which scores the overlap of two such sets.
 */
package com.norbelix.mobile.lbs.location.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What one scan saw (wifi, cells, beacons) and the request parameters built from it.
 */
public class ParamBuilder {

	public boolean useWgs84;
	public String extraParam;
	/** The beacons of the scan as the request sends them (BeaconManager.buildParam). */
	public String beacon;
	public CdmaCell cdmaCell;
	/** Wifi access points and cells. */
	public List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
	public List<AccessPoint> beaconPoints = new ArrayList<AccessPoint>();
	/** SystemClock.elapsedRealtime() of the scan. */
	public long scanTime;
	public boolean scanDenied;
	public boolean scanFailed;
	public int mcc;
	public String netType;

	public boolean isScanDenied() {
		return scanDenied;
	}

	public boolean isScanFailed() {
		return scanFailed;
	}

	/** The scan ran but saw nothing. */
	public boolean isScanEmpty() {
		// Denied or failed scans never count as empty, even when they hold no data.
		return !scanDenied && !scanFailed && !hasData();
	}

	public boolean hasData() {
		// Beacon points count as data here, although appendParams sends the beacon string field
		// rather than this list.
		return !accessPoints.isEmpty() || !beaconPoints.isEmpty();
	}

	public boolean isCellOnly() {
		// True only when there is at least one entry and none of the entries is of type WIFI.
		return !accessPoints.isEmpty() && keys(accessPoints, AccessPoint.WIFI).isEmpty();
	}

	/** True if at least wifiFactor of the access points and cellFactor of the cells are the same. */
	public boolean isSimilar(ParamBuilder other, float wifiFactor, float cellFactor) {
		// Both thresholds must hold. For example, wifi keys {a,b} against {b,c} share 1 of 3 keys,
		// a score of 0.33, which fails a wifiFactor of 0.5.
		return share(keys(accessPoints, AccessPoint.WIFI), keys(other.accessPoints, AccessPoint.WIFI)) >= wifiFactor
				&& share(keys(accessPoints, AccessPoint.CELL), keys(other.accessPoints, AccessPoint.CELL)) >= cellFactor;
	}

	/** True if at least factor percent of the beacons seen before and now are the same. */
	public boolean isBeaconSimilar(ConcurrentHashMap<String, ? extends Map<Long, ?>> before,
			ConcurrentHashMap<String, ? extends Map<Long, ?>> now, int factor) {
		// The share is scaled to a percent before it is compared with the int factor, so 1 shared
		// key out of 3 gives 33.3 and passes a factor of 30.
		return share(before.keySet(), now.keySet()) * 100 >= factor;
	}

	/**
	 * Appends the request parameters (form style, list items joined by sep). False if there is
	 * nothing to locate by.
	 */
	public boolean appendParams(StringBuilder b, boolean needAddress, boolean networkOption, String sep,
			boolean wifiEnabled, boolean withExtra) {
		// Nothing is appended when there are neither access points nor beacon points.
		if (!hasData()) {
			return false;
		}
		b.append("coor=").append(useWgs84 ? "WGS84" : "GCJ02");
		b.append("&addr=").append(needAddress ? 1 : 0);
		b.append("&wf=").append(wifiEnabled ? 1 : 0);
		b.append("&mcc=").append(mcc);
		if (networkOption && netType != null) {
			b.append("&net=").append(netType);
		}
		// Wifi and cell lists are written as separate parameters, and each is left out when it has
		// no entries; for example, two wifi points with sep "|" give "&wifi=k1,-50|k2,-60".
		append(b, "wifi", AccessPoint.WIFI, sep);
		append(b, "cell", AccessPoint.CELL, sep);
		if (beacon != null && beacon.length() > 0) {
			b.append("&beacon=").append(beacon);
		}
		if (withExtra && extraParam != null && extraParam.length() > 0) {
			b.append("&").append(extraParam);
		}
		return true;
	}

	private void append(StringBuilder b, String name, int type, String sep) {
		String items = "";
		for (AccessPoint ap : accessPoints) {
			if (ap.type == type) {
				items += (items.length() > 0 ? sep : "") + ap;
			}
		}
		if (items.length() > 0) {
			b.append('&').append(name).append('=').append(items);
		}
	}

	private static Set<String> keys(List<AccessPoint> aps, int type) {
		Set<String> keys = new HashSet<String>();
		for (AccessPoint ap : aps) {
			if (ap.type == type) {
				keys.add(ap.getKey());
			}
		}
		return keys;
	}

	/** Shared keys over all keys; 1 when both are empty. */
	private static float share(Set<String> a, Set<String> b) {
		// The union is the denominator, so a key repeated within one list counts once, and keys
		// seen on only one side lower the score.
		Set<String> all = new HashSet<String>(a);
		all.addAll(b);
		if (all.isEmpty()) {
			return 1;
		}
		int same = 0;
		for (String k : a) {
			if (b.contains(k)) {
				same++;
			}
		}
		return same / (float) all.size();
	}

	@Override
	public String toString() {
		return "aps=" + accessPoints + " beacons=" + beaconPoints;
	}

	/** The CDMA base station the phone is on, with the position it broadcasts. */
	public static class CdmaCell {
		final int sid, nid, bid;
		final double lat, lon;

		public CdmaCell(int sid, int nid, int bid, double lat, double lon) {
			this.sid = sid;
			this.nid = nid;
			this.bid = bid;
			this.lat = lat;
			this.lon = lon;
		}

		public boolean isValid() {
			// A negative bid or a NaN coordinate marks the cell as unusable.
			return bid >= 0 && !Double.isNaN(lat) && !Double.isNaN(lon);
		}

		public double[] getLatLon() {
			return new double[] { lat, lon };
		}
	}
}
