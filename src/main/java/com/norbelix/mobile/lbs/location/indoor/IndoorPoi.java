/*
 * Holds one indoor place parsed from a JSON object; fromJson is the way in, and it drops objects
 * that have no name.
 */
package com.norbelix.mobile.lbs.location.indoor;

import org.json.JSONArray;
import org.json.JSONObject;

/** A place inside the building of an indoor fix (from the answer's "indoor_poi"). */
public class IndoorPoi {

	public final String name;
	public final String floor;
	public final double latitude;
	public final double longitude;

	IndoorPoi(String name, String floor, double latitude, double longitude) {
		this.name = name;
		this.floor = floor;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** null if the object has no name. */
	public static IndoorPoi fromJson(JSONObject o) {
		String name = o.optString("name", null);
		JSONArray loc = o.optJSONArray("location");
		if (name == null) {
			return null;
		}
		// A missing "location" array leaves both coordinates NaN; element 0 is read as latitude
		// and element 1 as longitude, and a missing element also reads as NaN.
		return new IndoorPoi(name, o.optString("floor", null), loc != null ? loc.optDouble(0) : Double.NaN,
				loc != null ? loc.optDouble(1) : Double.NaN);
	}

	@Override
	public String toString() {
		return name + "@" + floor;
	}
}
