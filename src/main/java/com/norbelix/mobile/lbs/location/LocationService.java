/*
 * Owns what all requests of one client share: the worker thread, the system location manager, the
 * device scanner, the offline store, and a map with at most one LocationTask per listener.
 * Starting a request first removes the listener's old task, so a new request replaces the old one.
 * The service also keeps the cached fix with the scan parameters it came from, and the last
 * delivered fix, for the tasks to read and update.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.norbelix.mobile.lbs.location.util.ParamBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The location client a host app uses: one location (requestLocation) or updates every interval
 * (requestLocationUpdates) until removeUpdates. Results go to the listener on the given looper
 * (null: the service's worker thread). The location service's address is set by setServer.
 */
public final class LocationService {

	/** The last fix that came with an address. */
	static QHLocation lastAddressLocation;

	final HandlerThread workerThread;
	final LocationManager locationManager;
	final DeviceScanner scanner;
	final OfflineStore offlineStore;

	private final Context context;
	private final Handler handler;
	private final Map<LocationListener, LocationTask> tasks = new HashMap<LocationListener, LocationTask>();
	private ParamBuilder cachedParams;
	private QHLocation cachedLocation;
	private QHLocation lastLocation;

	public LocationService(Context context) {
		// Only the application context is kept, so the service never holds the caller's own
		// Context.
		this.context = context.getApplicationContext();
		workerThread = new HandlerThread("QHLocation");
		workerThread.start();
		handler = new Handler(workerThread.getLooper());
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		scanner = new DeviceScanner(this.context);
		offlineStore = new OfflineStore(this.context);
		// defaultSigner is static, so each new service replaces the module-wide signer with one
		// keyed by the package name.
		UrlSigner.defaultSigner = new UrlSigner(this.context.getPackageName());
	}

	/** The location service's address, e.g. "http://127.0.0.1:8080/local". */
	public static void setServer(String url) {
		Uri uri = Uri.parse(url);
		NetworkLocationFetcher.scheme = uri.getScheme();
		NetworkLocationFetcher.host = uri.getEncodedAuthority();
		NetworkLocationFetcher.path = uri.getPath();
	}

	public void requestLocation(LocationOptions options, LocationListener listener, Looper looper) {
		start(options, listener, looper, true);
	}

	public void requestLocationUpdates(LocationOptions options, LocationListener listener, Looper looper) {
		start(options, listener, looper, false);
	}

	/** Ends the requests of this listener. */
	public void removeUpdates(LocationListener listener) {
		LocationTask task;
		// The lock covers only the map; stop runs outside it.
		synchronized (tasks) {
			task = tasks.remove(listener);
		}
		if (task != null) {
			task.stop();
		}
	}

	/** The last fix delivered to any listener of this service, or null. */
	public QHLocation getLastLocation() {
		return lastLocation;
	}

	private void start(LocationOptions options, LocationListener listener, Looper looper, boolean once) {
		// Ends any earlier task of this listener first, so each listener has at most one task.
		removeUpdates(listener);
		LocationTask task = new LocationTask(listener, options, this, looper);
		// Set before the task is stored and started.
		task.onceMode = once;
		synchronized (tasks) {
			tasks.put(listener, task);
		}
		task.start();
	}

	Context getContext() {
		return context;
	}

	Handler getHandler() {
		return handler;
	}

	/** Before each run: asks for a fresh wifi scan, which the following runs read. */
	void prepare() {
		scanner.startWifiScan();
	}

	synchronized ParamBuilder getCachedParams() {
		return cachedParams;
	}

	synchronized QHLocation getCachedLocation() {
		return cachedLocation;
	}

	/**
	 * Stamps the scan's beacon string onto the fix, then stores the fix and its params together
	 * under the service lock.
	 */
	synchronized void cacheLocation(QHLocation location, ParamBuilder params) {
		location.setBeacon(params.beacon);
		cachedLocation = location;
		cachedParams = params;
	}

	void updateLocation(QHLocation location) {
		// Unlike the cache, this field is written without the lock.
		lastLocation = location;
	}
}
