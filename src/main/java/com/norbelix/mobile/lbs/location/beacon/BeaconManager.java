/*
 * One BeaconManager per Bluetooth adapter collects iBeacon sightings from a BLE scan callback into
 * current, a map from beacon key to that beacon's sightings by time. startScan begins a round by
 * moving current into latest and clearing current. stopScan ends the round, and only after that
 * can a new round start. buildParam turns such a map into the request parameter.
 */
package com.norbelix.mobile.lbs.location.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans for iBeacons (BLE). Each scan round collects the beacons seen into the current map, by
 * beacon key and sighting time; starting a new round keeps the last round's beacons as the latest.
 */
public final class BeaconManager {

	private static BeaconManager instance;

	private final Context context;
	private final BluetoothAdapter adapter;
	/**
	 * The scan callback writes these maps while callers read them, hence the concurrent maps.
	 */
	private final ConcurrentHashMap<String, Map<Long, BeaconInfo>> current = new ConcurrentHashMap<String, Map<Long, BeaconInfo>>();
	private final ConcurrentHashMap<String, Map<Long, BeaconInfo>> latest = new ConcurrentHashMap<String, Map<Long, BeaconInfo>>();
	private BluetoothLeScanner scanner;

	private final ScanCallback callback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BeaconInfo b = BeaconInfo.parse(result);
			if (b != null) {
				Map<Long, BeaconInfo> seen = current.get(b.getKey());
				if (seen == null) {
					seen = new ConcurrentHashMap<Long, BeaconInfo>();
					current.put(b.getKey(), seen);
				}
				// Two sightings of one beacon in the same elapsedRealtime millisecond replace each
				// other.
				seen.put(b.time, b);
			}
		}
	};

	private BeaconManager(Context context, BluetoothAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	/** null when the device has no Bluetooth. */
	public static synchronized BeaconManager getInstance(Context context) {
		BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = bm != null ? bm.getAdapter() : null;
		if (adapter == null) {
			return null;
		}
		// A different adapter gets a new instance, whose maps start empty.
		if (instance == null || instance.adapter != adapter) {
			instance = new BeaconManager(context.getApplicationContext(), adapter);
		}
		return instance;
	}

	public boolean isSupported() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isEnabled() {
		return adapter.isEnabled();
	}

	/** Starts a new scan round, unless one is running. */
	public synchronized void startScan() {
		// A running round is left alone, so its beacons keep accumulating in current.
		if (scanner != null) {
			return;
		}
		scanner = adapter.getBluetoothLeScanner();
		// Without an LE scanner nothing is rotated and scanner stays null, so the next call tries
		// again.
		if (scanner == null) {
			return;
		}
		// The rotation happens before the scan starts, so even a round that then fails with
		// SecurityException has already emptied current.
		latest.clear();
		latest.putAll(current);
		current.clear();
		try {
			scanner.startScan(callback);
		} catch (SecurityException e) {
			// Cleared so that a later call can try again.
			scanner = null;
		}
	}

	public synchronized void stopScan() {
		if (scanner != null) {
			try {
				scanner.stopScan(callback);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			// Cleared even if stopScan threw, so that a new round can start.
			scanner = null;
		}
	}

	/** The beacons of the last finished round. */
	public Map<String, Map<Long, BeaconInfo>> getLatestBeacons() {
		// Returns the live map, which the next startScan clears and refills.
		return latest;
	}

	/** The beacons of the running (or last) round. */
	public ConcurrentHashMap<String, Map<Long, BeaconInfo>> getCurrentBeacons() {
		return current;
	}

	/** The request parameter for the beacons: "key,rssi" of each one's latest sighting, joined by %2b. */
	public String buildParam(ConcurrentHashMap<String, Map<Long, BeaconInfo>> beacons) {
		StringBuilder b = new StringBuilder();
		for (Map<Long, BeaconInfo> seen : beacons.values()) {
			BeaconInfo last = null;
			for (BeaconInfo info : seen.values()) {
				// With >=, a sighting iterated later wins when two have the same time.
				if (last == null || info.time >= last.time) {
					last = info;
				}
			}
			if (last != null) {
				// Example: two beacons give "u_1_2,-60%2bu_1_3,-72". An empty map gives "", and a
				// beacon with no sightings is skipped.
				b.append(b.length() > 0 ? "%2b" : "").append(last);
			}
		}
		return b.toString();
	}
}
