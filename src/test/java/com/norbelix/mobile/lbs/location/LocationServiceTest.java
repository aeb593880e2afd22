/*
 * Drives LocationService end to end against a local ReplacementServer that answers from
 * LocationExampleActivity.TABLE, with Robolectric shadows supplying Wi-Fi scans, cells, beacons,
 * GPS and connectivity. Each test stages radio state through the example activity's static helpers
 * and issues a one-shot or repeating request that is delivered on the main looper. It then calls
 * settle(), so the service's worker looper runs first and the results it posts reach the listener.
 * Every outcome, whether a location or an error code, lands in one list in arrival order, so
 * assertions check it by position and by size. Each test gets a fresh server, service and worker
 * thread, and tearDown() stops them afterwards.
 */
package com.norbelix.mobile.lbs.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norbelix.mobile.lbs.location.example.LocationExampleActivity.addBeacon;
import static com.norbelix.mobile.lbs.location.example.LocationExampleActivity.setCell;
import static com.norbelix.mobile.lbs.location.example.LocationExampleActivity.setWifi;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.norbelix.mobile.lbs.location.example.LocationExampleActivity;

import server.LocationApi;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    /**
     * Holds QHLocation objects and boxed Integer error codes side by side in arrival order;
     * because codes are boxed, assertEquals(30003, got.get(0)) compares two Integer objects.
     */
    private final List<Object> got = new ArrayList<>();
    private final LocationListener listener = new LocationListener() {
        @Override public void onLocationReceived(QHLocation location) { got.add(location); }
        @Override public void onLocationError(int code) { got.add(code); }
    };
    private Application app;
    private ReplacementServer server;
    private LocationApi api;
    private LocationService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        api = new LocationApi(LocationExampleActivity.TABLE);
        server = new ReplacementServer().with("/local", api);
        // setServer is static, so the address outlives any one service instance; every test resets
        // it here before the service is built.
        LocationService.setServer(server.url("/local"));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Built last, after permissions, the server address and Wi-Fi are in place.
        service = new LocationService(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // Only the service made in setUp is quit here; a test that builds a second LocationService
        // quits that worker itself.
        service.workerThread.quit();
    }

    /** Runs what the worker has, then delivers the results on the main looper. */
    private void settle() {
        // The worker runs first because results are posted to the main looper, so idling the main
        // looper first would find nothing yet to deliver.
        shadowOf(service.workerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    private QHLocation fix(int i) {
        // The message prints the whole list, so an error code sitting in that slot shows up; an
        // index past the end throws before the assertion runs.
        assertTrue("expected a location, got " + got, got.get(i) instanceof QHLocation);
        return (QHLocation) got.get(i);
    }

    @Test
    public void oneShotLocatesByWifiAndCellsWithAddressAndReusesTheFix() {
        // Three access points, one written in upper case, plus a cell; the service answers this
        // mix with the location asserted below.
        setWifi(app, "AA:BB:CC:00:00:01", "aa:bb:cc:00:00:02", "aa:bb:cc:00:00:99");
        setCell(app, 4096, 12345);
        LocationOptions options = new LocationOptions().setNeedAddress(true);
        service.requestLocation(options, listener, Looper.getMainLooper());
        settle();
        QHLocation l = fix(0);
        assertEquals(3, l.getLocationType());
        assertEquals(39.9088, l.getLatitude(), 1e-6);
        assertEquals(116.3977, l.getLongitude(), 1e-6);
        assertEquals(40f, l.getAccuracy(), 0);
        assertEquals("GCJ02", l.getCoorType());
        assertEquals("Dongcheng", l.getAddress().getSubLocality());
        // the same scan again: the cached fix, without asking the service
        service.requestLocation(options, listener, Looper.getMainLooper());
        settle();
        // The second answer equals the first, and api.requests staying at 1 shows that it never
        // reached the server.
        assertEquals(l, fix(1));
        assertEquals(1, api.requests);
    }

    @Test
    public void updatesFollowGpsInGcj02UntilRemoved() {
        setWifi(app, "aa:bb:cc:00:00:01");
        setCell(app, 4096, 12345);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES); // a phone's clock has run a while since boot
        // With a 60000 ms interval, each 80-second advance below passes at least one interval.
        service.requestLocationUpdates(new LocationOptions().setGpsEnabled(true).setInterval(60000), listener,
                Looper.getMainLooper());
        settle();
        assertEquals(3, fix(0).getLocationType());
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(39.9);
        gps.setLongitude(116.4);
        gps.setAccuracy(5);
        // Feeds a raw GPS reading at 39.9, 116.4 with 5 m accuracy through the shadow
        // LocationManager; only the main looper is idled before it is read back.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
        ShadowLooper.idleMainLooper();
        QHLocation l = fix(1);
        assertEquals(1, l.getLocationType());
        assertEquals("GCJ02", l.getCoorType());
        // Worked: WGS-84 (39.9, 116.4) comes back as about (39.90140, 116.40624), a shift of
        // roughly +0.0014° in latitude and +0.0062° in longitude.
        assertEquals(39.90140, l.getLatitude(), 1e-4); // MCC 460: WGS-84 shifted to GCJ-02
        assertEquals(116.40624, l.getLongitude(), 1e-4);
        // the next run comes after the interval (stretched by GPS) and is delivered once GPS is old
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS);
        settle();
        assertEquals(3, fix(2).getLocationType());
        // After removal another 80 s passes with no new entry, so the list keeps the three
        // collected so far.
        service.removeUpdates(listener);
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS);
        settle();
        assertEquals(3, got.size());
    }

    @Test
    public void updatesWithinTheMinimumDistanceAreNotDelivered() {
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        setWifi(app, "aa:bb:cc:00:00:01");
        service.requestLocationUpdates(new LocationOptions().setInterval(60000).setMinDistance(100), listener,
                Looper.getMainLooper());
        settle();
        // The same scan gives a location 0 m from the last delivered one, under the 100 m minimum,
        // so nothing is added.
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS); // same place
        settle();
        assertEquals(1, got.size());
        setWifi(app, "aa:bb:cc:00:00:02"); // about 40 m away
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS);
        settle();
        // Roughly 40 m is still under the 100 m minimum, so the count stays at 1.
        assertEquals(1, got.size());
        setWifi(app); // only the cell: about 260 m away
        setCell(app, 4096, 12345);
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS);
        settle();
        service.removeUpdates(listener);
        // The cell-only position, about 260 m away, clears the minimum and arrives as the second
        // entry, with type 4.
        assertEquals(4, fix(1).getLocationType());
    }

    @Test
    public void errorsReachTheListener() {
        setWifi(app); // empty scan
        service.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        settle();
        assertEquals(30003, got.get(0));
        setWifi(app, "aa:bb:cc:00:00:77"); // unknown to the service: status 0
        service.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        settle();
        assertEquals(30008, got.get(1));
        // A length of -1 sends the headers with no body: the empty-answer case.
        server.with("/empty", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
        // The body {"code":0} is exactly 10 bytes, matching the declared length.
        server.with("/zero", ex -> { ex.sendResponseHeaders(200, 10); ex.getResponseBody().write("{\"code\":0}".getBytes()); ex.close(); });
        // Worked: "/empty" has length 6 and "/zero" has length 5, so the two passes scan
        // aa:bb:cc:00:00:06 and then aa:bb:cc:00:00:05, each different from the scan before it.
        for (String path : new String[] {"/empty", "/zero"}) { // an empty answer, a code 0: no fix, an error
            LocationService.setServer(server.url(path));
            setWifi(app, "aa:bb:cc:00:00:0" + path.length());
            service.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
            settle();
        }
        // Both the empty body and code 0 give 30002, appended after the two earlier codes.
        assertEquals("[30003, 30008, 30002, 30002]", got.toString());
        server.stop(); // no answer, even on the retry
        setWifi(app, "aa:bb:cc:00:00:78");
        service.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        settle();
        assertEquals(20002, got.get(4));
        // A null active network makes the device look offline; with offline answers turned off,
        // the request fails with 20001.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        service.requestLocation(new LocationOptions().setOfflineEnabled(false), listener, Looper.getMainLooper());
        settle();
        assertEquals(20001, got.get(5));
    }

    @Test
    public void aWgs84RequestIsAnsweredInWgs84() {
        setWifi(app, "aa:bb:cc:00:00:01");
        service.requestLocation(new LocationOptions().setCoorType("WGS84"), listener, Looper.getMainLooper());
        settle();
        QHLocation l = fix(0);
        assertEquals("WGS84", l.getCoorType());
        // shifted to GCJ02 it is the service's position of the access point
        assertTrue(CoordinateConverter.toGcj02(l));
        assertEquals(39.9087, l.getLatitude(), 1e-6);
        assertEquals(116.3975, l.getLongitude(), 1e-6);
    }

    @Test
    public void beaconSharpensTheFixIndoors() {
        setWifi(app, "aa:bb:cc:00:00:01", "aa:bb:cc:00:00:02");
        // The staged beacon is used together with setBeaconEnabled(true) in the options below.
        addBeacon(app);
        service.requestLocation(new LocationOptions().setBeaconEnabled(true), listener, Looper.getMainLooper());
        settle();
        QHLocation l = fix(0);
        assertEquals(2, l.getLocationType());
        // The expected result is type 2 with 3 m accuracy, tighter than the 40 m Wi-Fi result in
        // the first test, and it carries indoor floor and POI data.
        assertEquals(3f, l.getAccuracy(), 0);
        assertEquals(39.90875, l.getLatitude(), 1e-6);
        assertEquals("Mall A/F2", l.getIndoorLocation().toString());
        assertEquals("[Gate 2@F2]", l.getIndoorPois().toString());
    }

    @Test
    public void offlineStoreAnswersWithoutNetworkAndCdmaCellLastOfAll() {
        setWifi(app, "aa:bb:cc:00:00:01", "aa:bb:cc:00:00:02");
        service.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        settle();
        QHLocation learned = fix(0);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A second instance starts with no cached result, so this answer cannot come from a cache;
        // its worker is idled directly because settle() only drives service.
        LocationService other = new LocationService(app); // no cached fix
        other.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        shadowOf(other.workerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
        // Type 6 at the learned latitude shows the offline answer reproduces the online result to
        // within 1e-9.
        assertEquals(6, fix(1).getLocationType());
        assertEquals(learned.getLatitude(), fix(1).getLatitude(), 1e-9);
        // a scan the store does not know, on a CDMA cell: the base station's own position
        setWifi(app, "aa:bb:cc:00:00:55");
        CdmaCellLocation cdma = new CdmaCellLocation();
        // The arguments are base station id, latitude, longitude, system id and network id; CDMA
        // coordinates count quarter-seconds, so 574560 / 14400 = 39.9 and 1676160 / 14400 = 116.4,
        // the values asserted below.
        cdma.setCellLocationData(77, 574560, 1676160, 13824, 1);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cdma);
        other.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        shadowOf(other.workerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
        assertEquals(7, fix(2).getLocationType());
        assertEquals(39.9, fix(2).getLatitude(), 1e-9);
        assertEquals(116.4, fix(2).getLongitude(), 1e-9);
        // tearDown only quits the worker of service, so this instance quits its own.
        other.workerThread.quit();
    }

    @Test
    public void afterAFixTheLastErrorNoLongerSkipsSimilarScans() {
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        setWifi(app, "aa:bb:cc:00:00:77"); // unknown: 30008
        service.requestLocationUpdates(new LocationOptions().setInterval(60000), listener, Looper.getMainLooper());
        settle();
        // After the first run fails with 30008, switching to a known access point lets the next
        // scheduled run produce a location.
        setWifi(app, "aa:bb:cc:00:00:01");
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS);
        settle();
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS); // the same scan again: the cached fix
        settle();
        service.removeUpdates(listener);
        assertEquals(30008, got.get(0));
        // The third run sees the same scan and is answered with an object equal to the second.
        assertEquals(fix(1), fix(2));
    }
}
