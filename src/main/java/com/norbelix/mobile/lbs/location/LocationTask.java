/*
 * Runs one location attempt, or a repeating series of them, for a listener. run() is posted on the
 * service handler. It scans wifi, cell and beacon data through the scanner, reuses the service's
 * cached location when the scan is similar enough, and otherwise calls locate(), which tries the
 * offline store, the network fetcher and the CDMA cell position. handleLocation() filters each
 * result by distance, feeds the offline store and the static-position counter, and passes the
 * result to notifyLocation(), which calls the listener on the task's handler. Outside once mode,
 * scheduleNext() posts run() again after an interval that depends on GPS recency, staticCount and
 * errorCode, and GPS fixes enter through onGpsLocation().
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.norbelix.mobile.lbs.location.util.AccessPoint;
import com.norbelix.mobile.lbs.location.util.DebugLog;
import com.norbelix.mobile.lbs.location.util.LocationAge;
import com.norbelix.mobile.lbs.location.util.ParamBuilder;
import com.norbelix.mobile.lbs.location.beacon.BeaconInfo;
import com.norbelix.mobile.lbs.location.beacon.BeaconManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 定位任务，应用定位选项，进行定位
 * 
 */
final class LocationTask implements Runnable {

	/**
	 * Set only by stop(). run, scheduleNext and notifyLocation check it, so once it is true the
	 * task does not repost itself and delivers no more callbacks.
	 */
	private boolean canceled = false;

	GpsListener gpsListener;
	LocationListener listener;
	LocationOptions options;
	Context context;

	/**
	 * Last failure code, read by notifyLocation when it reports a null location. It is set from
	 * scan flags, from locate() and from handleLocation(), and reset to 0 when a usable location
	 * is handled.
	 */
	private int errorCode;

	/**
	 * 记录最近一次的有效定位结果
	 */
	private QHLocation lastLocation;
	/**
	 * SystemClock.elapsedRealtime() of the last GPS fix that onGpsLocation accepted; isGpsRecent
	 * compares it with getGpsValidTime().
	 */
	private long lastGpsTime;
	/**
	 * 离线定位判定使用的时间间隔
	 */
	private int intervalMs = 3 * 60 * 1000;

	/**
	 * Holds at most five handled locations, oldest first; the oldest is the reference point for
	 * staticCount.
	 */
	private LinkedList<QHLocation> recentLocations = new LinkedList<QHLocation>();

	/**
	 * Counts consecutive handled locations lying within 30 m of the oldest entry in
	 * recentLocations; any farther location resets it to 0.
	 */
	private int staticCount = 0;

	/**
	 * Must be set before start(), because start() reads it to decide whether to create a
	 * GpsListener; while true, run() stops the task after one pass.
	 */
	boolean onceMode = true;
	private LocationService service;

	/**
	 * Delay before beacon scanning is stopped: 5 s for fast beacon scans in periodic mode,
	 * otherwise 8 s.
	 */
	private int stopScanDelay = 8 * 1000;

	/**
	 * Params of the last accepted scan; null means no scan has been accepted yet.
	 */
	private ParamBuilder lastScan;

	private Looper looper;

	private Handler handler;

	/**
	 * If no looper is given, the service worker thread's looper is used; if that is also null,
	 * handler stays null and notifyLocation calls the listener on the calling thread.
	 */
	LocationTask(LocationListener listener, LocationOptions options,
			LocationService service, Looper looper) {
		this.listener = listener;
		this.options = options;
		this.service = service;
		this.context = service.getContext();
		if (looper == null) {
			looper = service.workerThread.getLooper();
		}
		if (looper != null) {
			this.handler = new Handler(looper);
		}
		this.looper = looper;

		if (DebugLog.isEnabled()) {
			DebugLog.log(options + "");
		}
	}

	/**
	 * Every accuracy setting other than Hight_Accuracy counts as low.
	 */
	private boolean isLowAccuracy() {
		return options.getAccuracy() != LocationOptions.Accuracy.Hight_Accuracy;
	}

	/**
	 * 开始运行
	 */
	public void start() {
		// A GpsListener exists only in periodic mode with GPS enabled, so isGpsRecent is always
		// false in once mode.
		if (!onceMode && options.isGpsEnabled()) {
			this.gpsListener = new GpsListener(this, looper, service);
		}

		try {
			// The first run is posted to the service handler, not executed inline; a failure to
			// post is printed and the task simply never runs.
			service.getHandler().post(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (DebugLog.isEnabled()) {
			DebugLog.log("LocationTask start, onceLocationMode=" + onceMode);
		}
	}

	/**
	 * 关闭
	 */
	public void stop() {
		canceled = true;

		if (gpsListener != null) {
			gpsListener.close();
			gpsListener = null;
		}
		DebugLog.log("LocationTask close");
	}

	/**
	 * A location counts as static after more than 10 consecutive close fixes at low accuracy, or
	 * more than 35 at high accuracy.
	 */
	private boolean isStaticLocation() {
		if (isLowAccuracy()) {
			return staticCount > 10;
		}
		return staticCount > 35;
	}

	private void scheduleNext() {
		if (onceMode) {
			return;
		}
		if (canceled) {
			DebugLog.log("locaiton task canceled");
			return;
		}
		long interval = options.getInterval();
		// Example: with a configured interval of 60000 ms, base is 57000. A recent GPS fix while
		// moving at high accuracy gives 67000; a static or low-accuracy position gives 77000.
		long base = Math.max(interval - 3000, 0);

		if (isGpsRecent()) {
			if (isStaticLocation()) {
				interval = base + 20 * 1000;
			} else if (isLowAccuracy()) {
				interval = base + 20 * 1000;
			} else {
				interval = base + 10 * 1000;
			}
		} else if (isStaticLocation()) {
			interval = base + 20 * 1000;
		} else {
			// Without a recent GPS fix and while moving, the configured interval is used, raised
			// to at least 3000 ms. Example: a 1000 ms setting becomes 3000.
			interval = options.getInterval();
			if (interval < 3000) {
				interval = 3000;
			}
			// After error 30008 the same 20 s backoff as for a static position is applied.
			if (errorCode == 30008) {
				interval = base + 20 * 1000;
			}
		}

		// Whatever branch ran, the delay is never shorter than the configured interval.
		if (interval < options.getInterval()) {
			interval = options.getInterval();
		}
		if (DebugLog.isEnabled()) {
			DebugLog.log("schedule interval:" + interval);
		}
		try {
			// Reposts this same Runnable, so each pass of run() schedules the next one.
			service.getHandler().postDelayed(this, interval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			if (canceled) {
				DebugLog.log("locaiton task canceled");
				return;
			}

			DebugLog.log("run locaiton task");

			try {
				service.prepare();
				if (!onceMode && options.isGpsEnabled()) {
					// The GPS listener is allowed its timeout plus 60 s. If it has been silent
					// longer, it is reset.
					long readTimeOut = options.getGpsTimeout() + 60000;
					if (gpsListener != null) {
						if (!gpsListener.isAlive(readTimeOut)) {
							DebugLog.log("gps reset");
							gpsListener.reset(true);
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// Final so that the delayed beacon Runnable below can capture and fill the same
			// params.
			final ParamBuilder params;
			QHLocation location = null;
			try {
				try {
					// Every break scan skips straight to the GPS check, with location possibly
					// still null, which then reports errorCode.
					scan: {
						if (DebugLog.isEnabled()) {
							DebugLog.log("ibeacon ---- sdk startTime_test ==== "
									+ System.currentTimeMillis());
						}
						params = new ParamBuilder();
						// 如果lastScan为空说明是新生成的定位任务
						boolean updateOnly = lastScan == null;

						ConcurrentHashMap<String, Map<Long, BeaconInfo>> beaconsLike;

						// Snapshot of the beacons taken before scanning; it is compared with
						// currentBeacons afterwards to detect change.
						beaconsLike = getLatestBeacons();

						service.scanner.scan(params, updateOnly, options.getInterval(),
								this.options.isBeaconEnabled());

						// These checks run in order and later codes overwrite earlier ones. For
						// example, a scan that is both denied and empty ends with 30005, and a
						// scan with no data always ends with 30003 and a null location.
						if (params.isScanDenied()) {
							errorCode = 30007;
						}
						if (params.isScanFailed()) {
							errorCode = 30006;
						}
						if (params.isScanEmpty()) {
							errorCode = 30005;
						}
						if (!params.hasData()) {
							errorCode = 30003;
							break scan;
						}

						// After error 30008, a scan at least 0.99 similar to lastScan is not
						// retried; lastScan is left unchanged and the pass reports the same error.
						if (this.errorCode == 30008 && lastScan != null
								&& params.isSimilar(lastScan, 0.99F, 0.99F)) {
							break scan;
						}
						lastScan = params;

						final ConcurrentHashMap<String, Map<Long, BeaconInfo>> currentBeacons = getCurrentBeacons();

						if (DebugLog.isEnabled()) {
							Log.d("ibeacon", " ---- beaconsLike currentBeacons size  ===== " + " "
									+ currentBeacons.size());
						}

						if (("WGS84").equals(options.getCoorType())) {
							params.useWgs84 = true;
						} else {
							params.useWgs84 = false;
						}

						params.extraParam = options.getExtraParam();

						if (canceled) {
							DebugLog.log("locaiton task canceled");
							break scan;
						}

						// After stopScanDelay, beacon scanning stops. If the latest beacons are
						// then empty but current beacons exist, they are added to the same params
						// and located. The result goes to notifyLocation directly, bypassing
						// handleLocation's distance filter, caching and staticCount.
						if (isBeaconEnabled() && !isBeaconUnavailable()) {
							if (!onceMode && options.isFastBeaconScan()) {
								stopScanDelay = 5 * 1000;
							} else {
								stopScanDelay = 8 * 1000;
							}
							if (DebugLog.isEnabled()) {
								DebugLog.log("ibeacon ---- stop_scan_delay ===== " + stopScanDelay);
							}
							service.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									BeaconManager.getInstance(context).stopScan();
									if (getLatestBeacons().isEmpty()
											&& !getCurrentBeacons().isEmpty()) {
										params.beacon = BeaconManager.getInstance(context)
												.buildParam(getCurrentBeacons());
										QHLocation beaconLocation = locate(params);
										if (DebugLog.isEnabled()) {
											DebugLog.log("ibeacon ---- first param.beacon ===== "
													+ params.beacon);
										}
										notifyLocation(beaconLocation);
									}
								}

							}, stopScanDelay);
						}

						// Starts true so the cache path below is still used when beacons are off
						// or unavailable.
						boolean beaconLikeSimilar = true;
						if (isBeaconEnabled() && !isBeaconUnavailable()) {
							int beaconFactor;
							if (isLowAccuracy()) {
								beaconFactor = options.getLowAccuracyBeaconFactor();
							} else {
								beaconFactor = options.getHighAccuracyBeaconFactor();
							}
							beaconLikeSimilar = params.isBeaconSimilar(beaconsLike, currentBeacons,
									beaconFactor);
							if (DebugLog.isEnabled()) {
								DebugLog.log("ibeacon ----  beaconsLike  ======= "
										+ beaconLikeSimilar);
							}
						}

						// When beacon positioning is on and the beacons changed, the cache is
						// skipped and a fresh locate runs.
						if (this.options.isBeaconEnabled() && !beaconLikeSimilar) {
							// 如果蓝牙结果变化则直接定位，如果开启蓝牙定位的，不从缓存中获取定位
						} else {
							ParamBuilder cachedParams = service.getCachedParams();
							location = service.getCachedLocation();
							if (cachedParams != null && location != null) {
								float factor;
								// The low-accuracy change factor applies only once some location
								// has been delivered; the first result always uses
								// getChangeFactor().
								if (this.lastLocation != null && isLowAccuracy()) {
									factor = options.getLowAccuracyChangeFactor();
								} else {
									factor = options.getChangeFactor();
								}

								if (params.isSimilar(cachedParams, factor, factor)) {
									// Cached locations of types 6 and 7 stay valid for 60000 ms,
									// all others for 86400000 ms. Example: a two-minute-old type 7
									// fix (the type locateByCdma sets) is discarded.
									long age = location.getLocationType() != 6
											&& location.getLocationType() != 7 ? 86400000L
											: 60000L;
									if (LocationAge.getAge(location) < age) {
										if (DebugLog.isEnabled()) {
											DebugLog.log("wifi no changed");
										}
										// A reused cached location gets a fresh time before it is
										// handed on.
										location.refreshTime();
									} else {
										location = null;
										if (DebugLog.isEnabled()) {
											DebugLog.log("cache outdate:" + age);
										}
									}
								} else {
									location = null;
									if (DebugLog.isEnabled()) {
										DebugLog.log("nochangedFactor:" + factor);
									}
								}
							} else {
								location = null;
							}
							if (DebugLog.isEnabled() && location != null && location.getBeacon() != null) {
								DebugLog.log("ibeacon ----  beaconsLike is true  Cache Beacon Location ---- " + location.getBeacon().toString());
							}
						}
						// With more than one beacon entry in either map, a cached location is kept
						// only if it carries beacon data.
						if ((currentBeacons.size() > 1 || beaconsLike.size() > 1) && location != null) {
							if (location.getBeacon() == null) {
								location = null;
							}
						}

						if (location != null) {
							if (DebugLog.isEnabled()) {
								DebugLog.log("ibeacon ---- sdk endTime_test 1 ==== "
										+ System.currentTimeMillis());
							}
						} else if (!canceled) {
							// A fresh result is cached together with its params for the next
							// similarity check. One with an address is also kept in the static
							// lastAddressLocation, which handleLocation uses to fill missing
							// addresses.
							location = locate(params);
							if (location != null) {
								service.cacheLocation(location, params);
								if (location.hasAddress()) {
									LocationService.lastAddressLocation = location;
								}
							}
						} else {
							DebugLog.log("locaiton task canceled");
							break scan;
						}
					}
					// While a GPS fix is recent, network results are cached but not delivered, so
					// the GPS path alone feeds handleLocation.
					if (!isGpsRecent()) {
						handleLocation(location);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during the pass is reported as an error carrying the current
					// errorCode.
					handleLocation(null);
				}
			} catch (Throwable e) {
				// For errors that are not Exceptions, the task is still stopped or rescheduled
				// before rethrowing; the outer catch then prints the error and calls stop().
				if (onceMode) {
					stop();
				} else {
					scheduleNext();
				}
				throw e;
			}
			// On a normal finish, once mode ends the task here and periodic mode posts the next
			// run.
			if (onceMode) {
				stop();
			} else {
				scheduleNext();
			}
			if (DebugLog.isEnabled()) {
				try {
					LocationManager manager = service.locationManager;
					boolean isGpsEnable = manager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
					boolean isNetworkEnable = manager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					DebugLog.log("LocationManager status gps="
							+ isGpsEnable + ",network=" + isNetworkEnable);
					DebugLog.log("LocationManager status isNetAvailable="
							+ service.scanner.isNetAvailable() + ",isWifiEnable="
							+ service.scanner.isWifiEnabled());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			stop();
		}
	}

	/**
	 * gps位置是否是最近的定位结果 <br>
	 * 1、如果未启用GPS监听则返回false <br>
	 * 2、仅在设置时允许应用GPS定位且上次GPS定位在允许的时间差内才返回true <br>
	 */
	private boolean isGpsRecent() {
		// Returns false without a GPS listener, which covers every once-mode task.
		if (gpsListener == null) {
			return false;
		}

		long now = SystemClock.elapsedRealtime();
		return options.isGpsEnabled()
				&& (now - lastGpsTime) < options.getGpsValidTime();
	}

	/*
	 * 离线 - 联网
	 */
	private QHLocation locate(final ParamBuilder param) {
		// Order: offline store for cell-only scans, then the network, then the offline store for
		// other scans, then the CDMA cell position; null if all fail, with errorCode left at the
		// last failure.
		QHLocation loc;
		// Params are completed first, because isCellOnly and the request below read them.
		service.scanner.completeParams(param, true);
		if (options.isOfflineEnabled() && param.isCellOnly()) {
			loc = getOfflineLocation(param);
			if (loc != null) {
				DebugLog.log("offlineLocation cell");
				return loc;
			}
		}

		if (service.scanner.isNetAvailable()) {
			// The HTTP timeout is assigned on the class before each request, so it takes this
			// task's options at request time.
			HttpClient.timeout = options.getHttpOption();
			NetworkLocationFetcher fetcher = new NetworkLocationFetcher();
			loc = fetcher.requestLocation(param, options
					.isNeedAddress(), options.getNetworkOption(),
					service.scanner.isWifiEnabled());
			if (DebugLog.isEnabled()) {
				DebugLog.log("ibeacon ---- sdk endTime_test 2 ==== "
						+ System.currentTimeMillis());
			}
			if (loc != null) {
				return loc;
			} else {
				// On a null result, the fetcher's class-level errorCode becomes this task's code.
				this.errorCode = NetworkLocationFetcher.errorCode;
			}
		} else {
			errorCode = 20001;
		}

		// The offline store is tried for non-cell-only scans unless the network failed with 30008;
		// a hit clears errorCode.
		if (options.isOfflineEnabled() && !param.isCellOnly() && errorCode != 30008) {
			loc = getOfflineLocation(param);
			if (loc != null) {
				DebugLog.log("offlineLocation wifi");
				errorCode = 0;
				return loc;
			}
		}
		if (param.cdmaCell != null && param.cdmaCell.isValid()) {
			loc = locateByCdma(param);
			if (loc != null) {
				DebugLog.log("cdma location");
				errorCode = 0;
				return loc;
			}
		}
		return null;
	}

	/**
	 * Builds a type 7 network location from the CDMA cell's latitude and longitude. A missing
	 * array, one shorter than two, or a coordinate exactly 0 yields null, as does any exception.
	 */
	private static QHLocation locateByCdma(final ParamBuilder param) {
		if (param.cdmaCell != null) {
			try {
				final double[] latlon = param.cdmaCell
						.getLatLon();
				if (latlon != null && latlon.length > 1) {
					final double lat = latlon[0];
					final double lon = latlon[1];
					if (lat != 0 && lon != 0) {
						final QHLocation loc = new QHLocation(
								LocationManager.NETWORK_PROVIDER);
						loc.setLatitude(lat);
						loc.setLongitude(lon);
						loc.setLocationType(7);
						loc.refreshTime();
						return loc;
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * True only if a BeaconManager exists, beacons are enabled in the options, and the manager
	 * reports them as supported and enabled.
	 */
	private boolean isBeaconEnabled() {
		BeaconManager bm = BeaconManager.getInstance(context);
		if (bm == null) {
			return false;
		}
		return options.isBeaconEnabled() && bm.isSupported()
				&& bm.isEnabled();}


	private boolean isBeaconUnavailable() {
		return BeaconManager.getInstance(context) == null;
	}

	/**
	 * Returns a new map, filled from the manager only when beacons are enabled and available, and
	 * otherwise empty.
	 */
	final ConcurrentHashMap<String, Map<Long, BeaconInfo>> getLatestBeacons() {
		ConcurrentHashMap<String, Map<Long, BeaconInfo>> latestBeacons = new ConcurrentHashMap<String, Map<Long, BeaconInfo>>();
		if (isBeaconEnabled()) {
			if (!latestBeacons.isEmpty()) {
				latestBeacons.clear();
			}
			if (!isBeaconUnavailable()) {
				latestBeacons.putAll(BeaconManager.getInstance(context)
						.getLatestBeacons());
			}
			if (DebugLog.isEnabled()) {
				Log.d("ibeacon", " ---- beaconsLike mLatestBeacons size =====  "
						+ latestBeacons.size());
			}
		}

		return latestBeacons;
	}

	/**
	 * Gives an empty map when no BeaconManager exists, so callers can use size() without a null
	 * check.
	 */
	final ConcurrentHashMap<String, Map<Long, BeaconInfo>> getCurrentBeacons() {
		if (!isBeaconUnavailable()) {
			return BeaconManager.getInstance(context)
					.getCurrentBeacons();
		} else {
			return new ConcurrentHashMap<String, Map<Long, BeaconInfo>>();
		}
	}

	/**
	 * Example: an access point with key "k1" and coorType "GCJ02" gives "k1@GCJ02", the key form
	 * the offline store is queried and updated with.
	 */
	private static List<String> toKeyList(final List<AccessPoint> aps,
			final String coorType) {
		final List<String> keys = new ArrayList<String>();
		for (final AccessPoint ap : aps) {
			keys.add(ap.getKey() + "@" + coorType);
		}
		return keys;
	}

	/**
	 * 获取离线定位的结果
	 */
	private QHLocation getOfflineLocation(final ParamBuilder param) {

		if (DebugLog.isEnabled()) {
			DebugLog.log("getOfflineLocation:" + param);
		}
		// The scanner may veto offline lookup based on the three-minute intervalMs; a veto returns
		// null before any query.
		boolean skip = service.scanner.shouldSkipOffline(this.intervalMs);
		if (skip) {
			if (DebugLog.isEnabled()) {
				DebugLog.log("getOfflineLocation loc :" + skip);
			}
			return null;
		}
		// An explicit coordinate type is queried alone. Without one, GCJ02 is tried first and
		// WGS84 only if that finds nothing.
		String coorType = options.getCoorType();
		if (coorType != null) {
			return locateOffline(param, coorType);
		}
		QHLocation gcj02Location = locateOffline(param, "GCJ02");
		QHLocation location;
		if (gcj02Location != null) {
			location = gcj02Location;
			if (DebugLog.isEnabled()) {
				DebugLog.log("getOfflineLocation coorTypeGcj02 l = " + gcj02Location);
			}
		} else {
			location = locateOffline(param, "WGS84");
			if (DebugLog.isEnabled()) {
				DebugLog.log("getOfflineLocation coorTypeWgs84 l = " + location);
			}
		}
		return location;
	}

	private QHLocation locateOffline(final ParamBuilder param,
			final String coorType) {
		final List<String> inputApKeys = toKeyList(param.accessPoints, coorType);
		final List<String> inputBeaconKeys = toKeyList(param.beaconPoints, coorType);
		final QHLocation outLoc = new QHLocation(
				LocationManager.NETWORK_PROVIDER);
		// The store fills outLoc and reports whether it found a match.
		final boolean ok = service.offlineStore.query(inputApKeys,
				inputBeaconKeys, outLoc, options
						.isNeedAddress());
		if (ok) {
			// A maxAccuracy of 0 or less disables this check. Example: with maxAccuracy 100, a
			// match with accuracy 150 is dropped.
			if (options.getMaxAccuracy() > 0
					&& outLoc.getAccuracy() > options
							.getMaxAccuracy()) {
				return null;
			}
			outLoc.refreshTime();
			// The store's own coordinate type is kept; only an empty one is replaced by the type
			// that was queried.
			if (outLoc.getCoorType() == null || outLoc.getCoorType().length() <= 0) {
				outLoc.setCoorType(coorType);
			}
			return outLoc;
		}
		return null;
	}

	/**
	 * 处理定位结果
	 * 
	 * @param location
	 *            定位结果
	 */
	private void handleLocation(final QHLocation location) {
		try {
			if (location == null) {
				notifyLocation(null);
				return;
			}

			// A NaN coordinate is reported as error 100 and is not passed on or recorded.
			if (Double.isNaN(location.getLatitude())
					|| Double.isNaN(location.getLongitude())) {
				this.errorCode = 100;
				notifyLocation(null);
				return;
			}
			this.errorCode = 0;

			// A location without an address borrows the last known address if it lies less than
			// 500 m away.
			if (options.isNeedAddress() && !location.hasAddress()
					&& LocationService.lastAddressLocation != null) {
				if (LocationService.lastAddressLocation.distanceTo(location) < 500) {
					location.setAddress(LocationService.lastAddressLocation
							.getAddress());
				}
			}
			// The service is updated before the distance filter, so it sees every valid location
			// even when the listener does not.
			service.updateLocation(location);
			double distance;
			if (lastLocation != null) {
				// The identical object, for example a cached location delivered again, counts as 0
				// m without calling distanceTo.
				distance = lastLocation == location ? 0 : location
						.distanceTo(lastLocation);
				if (DebugLog.isEnabled()) {
					DebugLog.log("distance to last location:" + distance);
				}
			} else {
				// 如果lastLocation为null，则保证distance大于minDistance
				distance = Integer.MAX_VALUE;
			}
			// lastLocation advances only when the listener is notified, so small moves add up
			// until they reach minDistance.
			if (location.isForceNotify()
					|| distance >= options.getMinDistance()) {
				this.lastLocation = location;
				notifyLocation(location);
			} else {
				if (DebugLog.isEnabled()) {
					DebugLog.log("discard notify location: distance=" + distance
							+ ", minDistance="
							+ options.getMinDistance());
				}
			}
			// The offline store learns from locations that moved more than 30 m, are not type 6 or
			// 7, and whose keys come from a scan no older than 7 s.
			if (distance > 30 && location.getLocationType() != 6
					&& location.getLocationType() != 7 && options.isOfflineEnabled()
					&& lastScan != null
					&& SystemClock.elapsedRealtime() - lastScan.scanTime <= 7000) {
				String coorType = location.getCoorType();
				final List<String> inputApKeys = toKeyList(lastScan.accessPoints,
						coorType);
				final List<String> inputBeaconKeys = toKeyList(
						lastScan.beaconPoints, coorType);
				if (DebugLog.isEnabled()) {
					DebugLog.log("update offlineLocaiton");
				}
				service.offlineStore.update(inputApKeys,
						inputBeaconKeys, location);
			}

			final boolean sameToLastLoc;
			if (recentLocations.isEmpty()) {
				sameToLastLoc = false;
			} else {
				final QHLocation firstLoc = recentLocations.getFirst();
				double delta;
				if (location != firstLoc) {
					delta = location.distanceTo(firstLoc);
				} else {
					delta = 0;
				}
				// Example: a fix 25 m from the oldest recent location counts as static, so
				// staticCount grows; one 40 m away resets it.
				sameToLastLoc = delta <= 30;
			}

			// Drops the oldest entry, so the list never holds more than five locations.
			if (recentLocations.size() >= 5) {
				recentLocations.removeFirst();
			}
			recentLocations.addLast(location);

			if (sameToLastLoc) {
				staticCount++;
				if (DebugLog.isEnabled()) {
					DebugLog.log("staticCount=" + staticCount);
				}
			} else {
				staticCount = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知客户端定位结果
	 * 
	 * @param location
	 */
	final void notifyLocation(final QHLocation location) {
		try {
			if (canceled) {
				return;
			}

			if (DebugLog.isEnabled()) {
				DebugLog.log("beacon notifyReceivedLocation: " + String.valueOf(location)
						+ ",errorCode:" + errorCode);
			}

			// When posted, the Runnable reads errorCode when it runs, so a change made in between
			// is what the listener receives.
			if (this.handler != null) {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (location == null) {
								listener.onLocationError(errorCode);
								return;
							}
							listener.onLocationReceived(location);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				if (location == null) {
					listener.onLocationError(errorCode);
					return;
				}
				listener.onLocationReceived(location);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接收GPS定位数据
	 * 
	 * @param loc
	 *            GPS位置
	 * @param seconds
	 *            间隔秒数
	 */
	final void onGpsLocation(final Location loc, final int seconds) {
		QHLocation location = new QHLocation(loc.getProvider());
		location.set(loc);
		location.setCoorType("WGS84");
		final String coorType = options.getCoorType();
		if ("GCJ02".equals(coorType)) {
			// 转换成GCJ-02坐标
			location = CoordinateConverter.toGcj02(location) ? location
					: null;
		} else if (coorType == null) {
			// A nonzero mcc decides alone. With mcc 0, the fix counts as in China only if
			// longitude lies within 72.004–137.8347 and latitude within 0.8293–55.8271.
			final int mcc = service.scanner.getMcc();
			boolean isInChina = false;
			if (mcc != 0) {
				isInChina = mcc == 460;
			} else {
				double lat = loc.getLatitude();
				double lon = loc.getLongitude();
				isInChina = lon < 72.004 || lon > 137.8347
						|| lat < 0.8293 || lat > 55.8271 ? false
						: true;
			}

			if (isInChina) {
				// 转换成GCJ-02坐标
				location = CoordinateConverter.toGcj02(location) ? location
						: null;
			}
		}
		if (location == null) {
			return;
		}
		lastGpsTime = SystemClock.elapsedRealtime();
		location.setSeconds(seconds);
		location.setLocationType(1);
		handleLocation(location);
	}

}
