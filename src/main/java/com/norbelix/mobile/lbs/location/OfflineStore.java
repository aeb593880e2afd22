/*
 * Keeps learned fixes as JSON strings in private SharedPreferences, storing one copy under each
 * key of a scan. query averages the stored positions of the keys it finds. update writes a network
 * fix under all keys of the scan it came from.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Fixes learned from network answers, kept by access point key ("key@coorType"), so that later
 * scans are located without the network. Beacons, when known, decide alone.
 */
final class OfflineStore {

	private final SharedPreferences prefs;

	OfflineStore(Context context) {
		prefs = context.getSharedPreferences("qhlocation_offline", Context.MODE_PRIVATE);
	}

	/** Fills out (type 6) from the known keys; false if none is known. */
	boolean query(List<String> apKeys, List<String> beaconKeys, QHLocation out, boolean needAddress) {
		try {
			// Access points are asked only when no beacon key is known. A malformed stored value
			// makes the whole query return false.
			return query(beaconKeys, out, needAddress) || query(apKeys, out, needAddress);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean query(List<String> keys, QHLocation out, boolean needAddress) throws JSONException {
		double lat = 0, lon = 0;
		float accuracy = 0;
		int n = 0;
		JSONObject address = null;
		for (String key : keys) {
			String value = prefs.getString(key, null);
			if (value == null) {
				continue;
			}
			JSONObject o = new JSONObject(value);
			lat += o.getDouble("lat");
			lon += o.getDouble("lon");
			// Example: keys stored at lat 30.0 with acc 20 and lat 30.2 with acc 40 give lat 30.1
			// and accuracy 40, the largest. The last key found sets the coordinate type, and the
			// first key with a city supplies the address.
			accuracy = Math.max(accuracy, (float) o.optDouble("acc", 0));
			out.setCoorType(o.optString("coor", null));
			if (address == null && o.has("city")) {
				address = o;
			}
			n++;
		}
		if (n == 0) {
			return false;
		}
		out.setLatitude(lat / n);
		out.setLongitude(lon / n);
		out.setAccuracy(accuracy);
		out.setLocationType(6);
		if (needAddress && address != null) {
			out.setAddress(AddressParser.parse(address));
		}
		return true;
	}

	void update(List<String> apKeys, List<String> beaconKeys, QHLocation location) {
		try {
			JSONObject o = new JSONObject();
			o.put("lat", location.getLatitude()).put("lon", location.getLongitude())
					.put("acc", location.getAccuracy()).put("coor", location.getCoorType());
			Address a = location.getAddress();
			if (a != null) {
				o.put("country", a.getCountryName()).put("province", a.getAdminArea()).put("city", a.getLocality())
						.put("district", a.getSubLocality()).put("street", a.getThoroughfare());
			}
			SharedPreferences.Editor editor = prefs.edit();
			// Every key gets the same JSON, replacing what it held before; apply writes in the
			// background.
			for (String key : apKeys) {
				editor.putString(key, o.toString());
			}
			for (String key : beaconKeys) {
				editor.putString(key, o.toString());
			}
			editor.apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
