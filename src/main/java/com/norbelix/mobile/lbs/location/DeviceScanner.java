/*
 * Collects what the radios see into a ParamBuilder for one location request. scan stamps the scan
 * time, adds wifi access points (lower-cased BSSID with level), then cells, then optionally
 * beacons from the shared BeaconManager. On null results or missing permission it sets scanFailed
 * or scanDenied instead of throwing. completeParams adds the MCC and network type afterwards.
 * wifiSeenAt is the only state kept between calls: scan writes it and shouldSkipOffline reads it.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.norbelix.mobile.lbs.location.beacon.BeaconManager;
import com.norbelix.mobile.lbs.location.util.AccessPoint;
import com.norbelix.mobile.lbs.location.util.ParamBuilder;

import java.util.List;

/**
 * Reads the device: wifi scan results, cells, beacons, MCC and network state.
 */
final class DeviceScanner {

	private final Context context;
	private final WifiManager wifi;
	private final TelephonyManager telephony;
	private final ConnectivityManager connectivity;
	/** elapsedRealtime (ms) when the newest wifi result of the last scan was seen; 0 unknown. */
	private long wifiSeenAt;

	DeviceScanner(Context context) {
		this.context = context;
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Only asks for a new scan; its results arrive later and are read by the next scan call. Any
	 * failure is printed and ignored.
	 */
	void startWifiScan() {
		try {
			wifi.startScan();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Fills params with what the device sees now; beacon: also start a beacon scan round. */
	void scan(ParamBuilder params, boolean updateOnly, long interval, boolean beacon) {
		// Stamped first, on the elapsedRealtime clock, so it is set even if a later read fails.
		params.scanTime = SystemClock.elapsedRealtime();
		try {
			if (wifi.isWifiEnabled()) {
				List<ScanResult> results = wifi.getScanResults();
				if (results == null) {
					// null means the results could not be read. An empty list is different: it
					// adds nothing and still resets wifiSeenAt to 0.
					params.scanFailed = true;
				} else {
					long newest = 0;
					for (ScanResult r : results) {
						if (r.BSSID != null) {
							// Lower-casing gives one key per BSSID, whatever case the platform
							// reports.
							params.accessPoints.add(new AccessPoint(AccessPoint.WIFI, r.BSSID.toLowerCase(), r.level));
							// ScanResult.timestamp is in microseconds since boot, so dividing by
							// 1000 puts it on the elapsedRealtime millisecond clock that
							// shouldSkipOffline compares against.
							newest = Math.max(newest, r.timestamp / 1000);
						}
					}
					// Updated only when wifi is on and the results are readable; otherwise the
					// previous value stays.
					wifiSeenAt = newest;
				}
			}
		} catch (SecurityException e) {
			params.scanDenied = true;
		}
		// Caught separately so that a denied wifi read still lets cells be scanned, and the
		// reverse.
		try {
			scanCells(params);
		} catch (SecurityException e) {
			params.scanDenied = true;
		}
		BeaconManager bm = beacon ? BeaconManager.getInstance(context) : null;
		if (bm != null && bm.isSupported() && bm.isEnabled()) {
			// Does nothing if a round is already running. If it starts a new round, the current
			// map is emptied first, so this call then sees no beacons until sightings arrive.
			bm.startScan();
			for (String key : bm.getCurrentBeacons().keySet()) {
				// Beacons carry level 0; their signal goes only into params.beacon.
				params.beaconPoints.add(new AccessPoint(AccessPoint.BEACON, key, 0));
			}
			if (!params.beaconPoints.isEmpty()) {
				params.beacon = bm.buildParam(bm.getCurrentBeacons());
			}
		}
	}

	/**
	 * Adds GSM, LTE and WCDMA cells as "mcc_mnc_area_cell" keys with their dBm and skips every
	 * other cell kind. Then, on a CDMA phone, it records the base station in params.cdmaCell and
	 * also adds it as a "cdma_system_network_station" key.
	 */
	private void scanCells(ParamBuilder params) {
		List<CellInfo> cells = telephony.getAllCellInfo();
		if (cells != null) {
			for (CellInfo info : cells) {
				String key = null;
				int dbm = 0;
				if (info instanceof CellInfoGsm) {
					CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
					key = id.getMccString() + "_" + id.getMncString() + "_" + id.getLac() + "_" + id.getCid();
					dbm = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
				} else if (info instanceof CellInfoLte) {
					CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
					key = id.getMccString() + "_" + id.getMncString() + "_" + id.getTac() + "_" + id.getCi();
					dbm = ((CellInfoLte) info).getCellSignalStrength().getDbm();
				} else if (info instanceof CellInfoWcdma) {
					CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
					key = id.getMccString() + "_" + id.getMncString() + "_" + id.getLac() + "_" + id.getCid();
					dbm = ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
				}
				// String concatenation turns a null MCC into "null", so a cell without a known
				// MCC, such as "null_null_…", is dropped.
				if (key != null && !key.startsWith("null")) {
					params.accessPoints.add(new AccessPoint(AccessPoint.CELL, key, dbm));
				}
			}
		}
		CellLocation location = telephony.getCellLocation();
		if (location instanceof CdmaCellLocation) {
			CdmaCellLocation cdma = (CdmaCellLocation) location;
			// Integer.MAX_VALUE means the position is unavailable and becomes NaN. Otherwise 14400
			// quarter-seconds make one degree, so 432000 gives 30.0.
			int lat = cdma.getBaseStationLatitude();
			int lon = cdma.getBaseStationLongitude();
			// CDMA base stations broadcast their position in units of 0.25 seconds.
			params.cdmaCell = new ParamBuilder.CdmaCell(cdma.getSystemId(), cdma.getNetworkId(),
					cdma.getBaseStationId(), lat == Integer.MAX_VALUE ? Double.NaN : lat / 14400.0,
					lon == Integer.MAX_VALUE ? Double.NaN : lon / 14400.0);
			// A negative station id keeps the key out of accessPoints, but cdmaCell has already
			// been set above.
			if (cdma.getBaseStationId() >= 0) {
				params.accessPoints.add(new AccessPoint(AccessPoint.CELL, "cdma_" + cdma.getSystemId() + "_"
						+ cdma.getNetworkId() + "_" + cdma.getBaseStationId(), 0));
			}
		}
	}

	/** Adds the MCC and, with netType, the network type to params. */
	void completeParams(ParamBuilder params, boolean netType) {
		params.mcc = getMcc();
		if (netType) {
			// Every connected network other than wifi is reported as "mobile", not only cellular
			// ones.
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			params.netType = info == null || !info.isConnected() ? "none"
					: info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		}
	}

	boolean isNetAvailable() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	boolean isWifiEnabled() {
		return wifi.isWifiEnabled();
	}

	/** The network operator's MCC (460: China), 0 if unknown. */
	int getMcc() {
		String op = telephony.getNetworkOperator();
		try {
			// Takes the first three digits of the operator code, so "46001" gives 460. A shorter
			// or non-numeric code gives 0.
			return op != null && op.length() >= 3 ? Integer.parseInt(op.substring(0, 3)) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** True when the wifi results of the last scan are older than ms: the offline store is not asked. */
	boolean shouldSkipOffline(int ms) {
		// Example: newest result at 100000, now 130000, ms 20000; the age is 30000, which exceeds
		// 20000, so the result is true. While wifiSeenAt is 0 the result is always false.
		return wifiSeenAt > 0 && SystemClock.elapsedRealtime() - wifiSeenAt > ms;
	}
}
