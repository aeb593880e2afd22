/*
 * Building and floor of an indoor fix, read from a JSON object by fromJson.
 */
package com.norbelix.mobile.lbs.location.indoor;

import org.json.JSONObject;

/** Where inside a building a fix lies (from the answer's "indoor_loc"). */
public class IndoorLocation {

	public final String building;
	public final String floor;

	IndoorLocation(String building, String floor) {
		this.building = building;
		this.floor = floor;
	}

	/** null if the object names no building. */
	public static IndoorLocation fromJson(JSONObject o) {
		String building = o.optString("building", null);
		// optString with a null fallback returns null for a missing field. A missing floor still
		// keeps the object, and toString then prints it as "null".
		return building == null ? null : new IndoorLocation(building, o.optString("floor", null));
	}

	@Override
	public String toString() {
		return building + "/" + floor;
	}
}
