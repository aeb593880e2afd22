/*
 * Copies five named keys from a JSON result into an Address tagged Locale.CHINA; a missing key
 * leaves that field null through optString's fallback.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Address;

import org.json.JSONObject;

import java.util.Locale;

/** The address fields of a network answer's "result" (country, province, city, district, street). */
final class AddressParser {

	static Address parse(JSONObject result) {
		Address a = new Address(Locale.CHINA);
		a.setCountryName(result.optString("country", null));
		a.setAdminArea(result.optString("province", null));
		a.setLocality(result.optString("city", null));
		a.setSubLocality(result.optString("district", null));
		a.setThoroughfare(result.optString("street", null));
		return a;
	}
}
