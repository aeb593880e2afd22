/*
 * Drives the location module end to end inside Robolectric. onCreate starts a local server backed
 * by TABLE and points LocationService at it. It then runs the scenarios in order, each setting
 * shadow scan data, making a request and calling await until the running total of callbacks
 * reaches that step's number. Both callbacks increment the same counter, so an error counts as a
 * delivered result, and await takes cumulative totals from 1 to 6. Every line goes to stdout and
 * is added as a TextView, so the StartApp screen dump repeats it.
 */
package com.norbelix.mobile.lbs.location.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.location.LocationListener;
import com.norbelix.mobile.lbs.location.LocationOptions;
import com.norbelix.mobile.lbs.location.LocationService;
import com.norbelix.mobile.lbs.location.QHLocation;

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

/**
 * A host of the location module, under Robolectric: starts the replacement location service with a
 * small table of known access points, cells and a beacon, makes scans on the device's shadows and
 * prints the locations (or error codes) it receives: one location, updates with a GPS fix, a beacon
 * indoors, the offline store without network, and an empty scan.
 * Start: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * -Dstart=com.norbelix.mobile.lbs.location.example.LocationExampleActivity
 */
public class LocationExampleActivity extends Activity implements LocationListener {

    /**
     * Beacon key as used in TABLE: the UUID followed by _major_minor. addBeacon parses its first
     * 36 characters and sets major 1 and minor 7 to match.
     */
    public static final String BEACON = "fda50693-a4e2-4fb1-afcf-c6eb07647825_1_7";
    /**
     * One row per line: key, latitude, longitude, accuracy, then optional address parts. Keys are
     * a BSSID, a cell key matching setCell(4096, 12345) with mcc 460 and mnc 00, and BEACON.
     * aa:bb:cc:00:00:03 has no row, so the first scan has one unknown access point.
     */
    public static final String TABLE =
            "aa:bb:cc:00:00:01,39.9087,116.3975,40,China,Beijing,Beijing,Dongcheng,East Chang'an Ave\n"
            + "aa:bb:cc:00:00:02,39.9089,116.3979,40\n"
            + "460_00_4096_12345,39.9100,116.4000,800\n"
            + BEACON + ",39.90875,116.39755,3,China,Beijing,Beijing,Dongcheng,East Chang'an Ave,Mall A,F2,Gate 2\n";

    private LinearLayout lines;
    /**
     * Count of callbacks of either kind since start; it only grows, which is why await takes
     * running totals.
     */
    private int received;
    /**
     * Null if the server failed to start, which onDestroy checks.
     */
    private ReplacementServer server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lines = new LinearLayout(this);
        lines.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(lines);
        setContentView(scroll);
        try {
            // On failure the message is shown and no scenario runs.
            server = new ReplacementServer().with("/local", new LocationApi(TABLE));
        } catch (Exception e) {
            print("no server: " + e);
            return;
        }
        // Set before either LocationService below is created.
        LocationService.setServer(server.url("/local"));
        // Granted on the shadow application before the first request is made.
        shadowOf(getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES); // a phone's clock has run a while since boot
        ((WifiManager) getSystemService(WIFI_SERVICE)).setWifiEnabled(true);
        LocationService service = new LocationService(this);

        print("One location: 3 access points (2 known) and a cell, with address");
        setWifi(this, "aa:bb:cc:00:00:01", "aa:bb:cc:00:00:02", "aa:bb:cc:00:00:03");
        setCell(this, 4096, 12345);
        // Results go to this activity's callbacks on the main looper, which await drives.
        service.requestLocation(new LocationOptions().setNeedAddress(true), this, Looper.getMainLooper());
        await(1);

        print("Updates every minute with GPS, then a GPS fix (WGS-84 39.9, 116.4)");
        // Registered with a 60000 ms interval. The first result satisfies await(2), and the
        // simulated GPS fix after it is awaited as the third.
        service.requestLocationUpdates(new LocationOptions().setGpsEnabled(true).setInterval(60000), this,
                Looper.getMainLooper());
        await(2);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(39.9);
        gps.setLongitude(116.4);
        gps.setAccuracy(5);
        // Feeds the fix through the shadow LocationManager, as the GPS provider would.
        shadowOf((LocationManager) getSystemService(LOCATION_SERVICE)).simulateLocation(gps);
        await(3);
        // Stops updates so later steps receive only their own single result.
        service.removeUpdates(this);

        print("A known beacon nearby");
        addBeacon(this);
        service.requestLocation(new LocationOptions().setBeaconEnabled(true), this, Looper.getMainLooper());
        await(4);

        print("No network: the offline store (another client, nothing cached)");
        // The scan now holds only the two known access points.
        setWifi(this, "aa:bb:cc:00:00:01", "aa:bb:cc:00:00:02");
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A fresh client that shares nothing with service is asked while there is no active
        // network.
        new LocationService(this).requestLocation(new LocationOptions(), this, Looper.getMainLooper());
        await(5);

        print("An empty scan");
        setWifi(this);
        // Both scans are now empty: no access points and null cell info.
        shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setAllCellInfo(null);
        service.requestLocation(new LocationOptions(), this, Looper.getMainLooper());
        await(6);
    }

    @Override
    protected void onDestroy() {
        if (server != null) {
            server.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationReceived(QHLocation location) {
        received++;
        print("  location: " + location);
    }

    @Override
    public void onLocationError(int code) {
        received++;
        print("  error: " + code);
    }

    private void print(String text) {
        System.out.println(text);
        TextView line = new TextView(this);
        line.setText(text);
        lines.addView(line);
    }

    /** Lets the service's worker run and delivers its results here, until n results came. */
    private void await(int n) {
        // At most 500 rounds of 10 ms, about 5 seconds. It returns early once received reaches n;
        // on a timeout it just returns, and any late result is counted by the next await.
        for (int i = 0; i < 500 && received < n; i++) {
            // Runs callbacks posted to the main looper; the sleep gives the service's worker
            // thread time between rounds.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once.
                return;
            }
        }
    }

    /**
     * Replaces the shadow WifiManager's scan results with one entry per BSSID, all with the same
     * SSID and signal -55. Calling it with no arguments makes an empty scan.
     */
    public static void setWifi(Context c, String... macs) {
        List<android.net.wifi.ScanResult> list = new ArrayList<>();
        for (String mac : macs) {
            list.add(new WifiScanResultBuilder().setBssid(mac).setSsid("\"ap\"").setRssi(-55).build());
        }
        shadowOf((WifiManager) c.getSystemService(WIFI_SERVICE)).setScanResults(list);
    }

    /**
     * Sets one registered LTE cell with mcc 460, mnc 00 and the given tac and ci, plus the
     * matching operator string 46000. With 4096 and 12345 this matches the table's cell row.
     */
    public static void setCell(Context c, int tac, int ci) {
        CellInfo cell = CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(tac).setCi(ci).build()).build();
        TelephonyManager tm = (TelephonyManager) c.getSystemService(TELEPHONY_SERVICE);
        shadowOf(tm).setAllCellInfo(Collections.singletonList(cell));
        shadowOf(tm).setNetworkOperator("46000");
    }

    /** BLE on, and the beacon BEACON advertising (iBeacon manufacturer data). */
    public static void addBeacon(Context c) {
        // 27 bytes: a 6-byte header, 16 UUID bytes at 6 to 21, major at 22 to 23, minor at 24 to
        // 25 and tx power at 26. Major and minor are big-endian, so only their low bytes are set.
        byte[] ad = new byte[27];
        byte[] head = {0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, ad, 0, 6);
        // Drops the _1_7 suffix and the dashes, leaving 32 hex digits, two per byte.
        String uuid = BEACON.substring(0, 36).replace("-", "");
        for (int i = 0; i < 16; i++) {
            ad[6 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        }
        ad[23] = 1; // major
        ad[25] = 7; // minor
        ad[26] = (byte) -59; // tx power
        shadowOf(c.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The result is attached to the shadow BLE scanner from a fixed device address, with
        // signal -60 and timestamp 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ad), -60, 0));
    }
}
