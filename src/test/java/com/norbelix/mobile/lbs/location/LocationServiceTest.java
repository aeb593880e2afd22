package com.norbelix.mobile.lbs.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.WifiScanResultBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.LocationApi;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    static final String BEACON = "fda50693-a4e2-4fb1-afcf-c6eb07647825_1_7";
    static final String TABLE = "aa:bb:cc:00:00:01,39.9087,116.3975,40,China,Beijing,Beijing,Dongcheng,East Chang'an Ave\n"
            + "aa:bb:cc:00:00:02,39.9089,116.3979,40\n"
            + "460_00_4096_12345,39.9100,116.4000,800\n"
            + BEACON + ",39.90875,116.39755,3,China,Beijing,Beijing,Dongcheng,East Chang'an Ave,Mall A,F2,Gate 2\n";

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
        api = new LocationApi(TABLE);
        server = new ReplacementServer().with("/local", api);
        LocationService.setServer(server.url("/local"));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        service = new LocationService(app);
    }

    @After
    public void tearDown() {
        server.stop();
        service.workerThread.quit();
    }

    static void wifi(Context c, String... macs) {
        List<android.net.wifi.ScanResult> list = new ArrayList<>();
        for (String mac : macs) list.add(new WifiScanResultBuilder().setBssid(mac).setSsid("\"ap\"").setRssi(-55).build());
        shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
    }

    static void lteCell(Context c, int tac, int ci) {
        CellInfo cell = CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(tac).setCi(ci).build()).build();
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setAllCellInfo(Collections.singletonList(cell));
        shadowOf(tm).setNetworkOperator("46000");
    }

    /** Runs what the worker has, then delivers the results on the main looper. */
    private void settle() {
        shadowOf(service.workerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    private QHLocation fix(int i) {
        assertTrue("expected a location, got " + got, got.get(i) instanceof QHLocation);
        return (QHLocation) got.get(i);
    }

    @Test
    public void oneShotLocatesByWifiAndCellsWithAddressAndReusesTheFix() {
        wifi(app, "AA:BB:CC:00:00:01", "aa:bb:cc:00:00:02", "aa:bb:cc:00:00:99");
        lteCell(app, 4096, 12345);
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
        assertEquals(l, fix(1));
        assertEquals(1, api.requests);
    }

    @Test
    public void updatesFollowGpsInGcj02UntilRemoved() {
        wifi(app, "aa:bb:cc:00:00:01");
        lteCell(app, 4096, 12345);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES); // a phone's clock has run a while since boot
        service.requestLocationUpdates(new LocationOptions().setGpsEnabled(true).setInterval(60000), listener,
                Looper.getMainLooper());
        settle();
        assertEquals(3, fix(0).getLocationType());
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(39.9);
        gps.setLongitude(116.4);
        gps.setAccuracy(5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
        ShadowLooper.idleMainLooper();
        QHLocation l = fix(1);
        assertEquals(1, l.getLocationType());
        assertEquals("GCJ02", l.getCoorType());
        assertEquals(39.90140, l.getLatitude(), 1e-4); // MCC 460: WGS-84 shifted to GCJ-02
        assertEquals(116.40624, l.getLongitude(), 1e-4);
        // the next run comes after the interval (stretched by GPS) and is delivered once GPS is old
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS);
        settle();
        assertEquals(3, fix(2).getLocationType());
        service.removeUpdates(listener);
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS);
        settle();
        assertEquals(3, got.size());
    }

    @Test
    public void errorsReachTheListener() {
        wifi(app); // empty scan
        service.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        settle();
        assertEquals(30003, got.get(0));
        wifi(app, "aa:bb:cc:00:00:77"); // unknown to the service: status 0
        service.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        settle();
        assertEquals(30008, got.get(1));
        server.stop(); // no answer, even on the retry
        wifi(app, "aa:bb:cc:00:00:78");
        service.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        settle();
        assertEquals(20002, got.get(2));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        service.requestLocation(new LocationOptions().setOfflineEnabled(false), listener, Looper.getMainLooper());
        settle();
        assertEquals(20001, got.get(3));
    }

    static ScanResult beacon(Context c) {
        byte[] ad = new byte[27];
        byte[] head = {0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, ad, 0, 6);
        String uuid = BEACON.substring(0, 36).replace("-", "");
        for (int i = 0; i < 16; i++) ad[6 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        ad[23] = 1; // major 1
        ad[25] = 7; // minor 7
        ad[26] = (byte) -59;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ad), -60, 0);
    }

    static void beaconNearby(Context c) {
        shadowOf(c.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(beacon(c));
    }

    @Test
    public void beaconSharpensTheFixIndoors() {
        wifi(app, "aa:bb:cc:00:00:01", "aa:bb:cc:00:00:02");
        beaconNearby(app);
        service.requestLocation(new LocationOptions().setBeaconEnabled(true), listener, Looper.getMainLooper());
        settle();
        QHLocation l = fix(0);
        assertEquals(2, l.getLocationType());
        assertEquals(3f, l.getAccuracy(), 0);
        assertEquals(39.90875, l.getLatitude(), 1e-6);
        assertEquals("Mall A/F2", l.getIndoorLocation().toString());
        assertEquals("[Gate 2@F2]", l.getIndoorPois().toString());
    }

    @Test
    public void offlineStoreAnswersWithoutNetworkAndCdmaCellLastOfAll() {
        wifi(app, "aa:bb:cc:00:00:01", "aa:bb:cc:00:00:02");
        service.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        settle();
        QHLocation learned = fix(0);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LocationService other = new LocationService(app); // no cached fix
        other.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        shadowOf(other.workerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
        assertEquals(6, fix(1).getLocationType());
        assertEquals(learned.getLatitude(), fix(1).getLatitude(), 1e-9);
        // a scan the store does not know, on a CDMA cell: the base station's own position
        wifi(app, "aa:bb:cc:00:00:55");
        CdmaCellLocation cdma = new CdmaCellLocation();
        cdma.setCellLocationData(77, 574560, 1676160, 13824, 1);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cdma);
        other.requestLocation(new LocationOptions(), listener, Looper.getMainLooper());
        shadowOf(other.workerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
        assertEquals(7, fix(2).getLocationType());
        assertEquals(39.9, fix(2).getLatitude(), 1e-9);
        assertEquals(116.4, fix(2).getLongitude(), 1e-9);
        other.workerThread.quit();
    }
}
