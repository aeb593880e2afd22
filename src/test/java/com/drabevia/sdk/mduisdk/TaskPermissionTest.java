/*
 * Robolectric tests of the module's permission handling. They cover the overlay check and the
 * settings screen it opens, and naming the ROM by its maker when system properties are absent.
 * They also cover the daily limit on the overlay guide, the app list adapter refreshed with its
 * own list, and the usage-access guide activity that walks to the host app's switch, turns it on
 * and finishes.
 */
package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.cpa.CpaWebModel;
import com.drabevia.sdk.mduisdk.customview.AnimSwitch;
import com.drabevia.sdk.mduisdk.permission.AppInfo;
import com.drabevia.sdk.mduisdk.permission.AppListActivity;
import com.drabevia.sdk.mduisdk.permission.AppListAdapter;
import com.drabevia.sdk.mduisdk.permission.FloatWindowManager;
import com.drabevia.sdk.mduisdk.rom.RomUtils;
import com.drabevia.sdk.mduisdk.util.PrefUtil;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskPermissionTest {
    @Test
    public void overlayPermissionIsCheckedAndAskedForThisApp() {
        TaskHost host = new TaskHost("13");
        // The check follows the shadow's canDrawOverlays both ways. The request opens
        // ACTION_MANAGE_OVERLAY_PERMISSION for package:<this app>.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(FloatWindowManager.getInstance().hasFloatWindowPermission(host.activity));
        FloatWindowManager.getInstance().requestFloatWindowPermission(host.activity);
        Intent ask = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + host.activity.getPackageName(), ask.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(FloatWindowManager.getInstance().hasFloatWindowPermission(host.activity));
    }

    @Test
    public void romIsNamedByItsPropertiesElseByItsMaker() {
        // Robolectric has no such property, so getSystemProperty gives null and the vivo check
        // must come from the manufacturer.
        assertNull(RomUtils.getSystemProperty("ro.vivo.os.version"));
        // romName is held statically, so it is cleared before the check and again after it,
        // keeping later tests from inheriting vivo.
        ReflectionHelpers.setStaticField(RomUtils.class, "romName", null);
        ShadowBuild.setManufacturer("vivo");
        assertTrue(RomUtils.isVivo());
        assertFalse(RomUtils.isMiui());
        ReflectionHelpers.setStaticField(RomUtils.class, "romName", null);
    }

    @Test
    public void overlayGuideIsLimitedPerDayByUserAge() {
        TaskHost host = new TaskHost("13");
        ShadowSettings.setCanDrawOverlays(false);
        CpaWebModel model = new CpaWebModel(host.activity);
        AppOpsManager ops = (AppOpsManager) host.activity.getSystemService(Context.APP_OPS_SERVICE);
        // With usage access off, requestFlowWindowPermission returns true without starting any
        // activity.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertTrue(model.requestFlowWindowPermission());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With usage access on, an existing user gets false on the first call and true on the
        // second. Switching isNewUser repeats false then true, so each user age has its own count.
        // The first activity these calls start is TipActivity2.
        TipActivity2.isNewUser = false;
        assertFalse(model.requestFlowWindowPermission());
        assertTrue(model.requestFlowWindowPermission());
        TipActivity2.isNewUser = true;
        assertFalse(model.requestFlowWindowPermission());
        assertTrue(model.requestFlowWindowPermission());
        assertEquals(TipActivity2.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        // A stored show date that is not today's resets the limit, so a fresh model returns false
        // again as on a first call.
        PrefUtil.getInstance(host.activity).putString(Constants.KEY_SHOW_FLOAT_DATE, "2000-01-01-");
        assertFalse(new CpaWebModel(host.activity).requestFlowWindowPermission());
    }

    @Test
    public void appListKeepsItsRowsWhenRefreshedWithItsOwnList() {
        List<AppInfo> apps = new ArrayList<>();
        apps.add(new AppInfo("快音", null));
        AppListAdapter adapter = new AppListAdapter(org.robolectric.RuntimeEnvironment.getApplication(), apps);
        // Refreshing with the very list the adapter was built with must leave its one row rather
        // than empty it.
        adapter.setItems(apps);
        adapter.setHighlightedItems(apps);
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void usageAccessGuideEndsWithTheHostAppSwitchedOn() throws Exception {
        // The guide fills R.id.recyclerview (a ListView here) from a worker thread. The loop idles
        // the main looper for up to about 2 s until rows appear, and 19 are expected.
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class).setup();
        AppListActivity guide = controller.get();
        ListView top = guide.findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && top.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(19, top.getAdapter().getCount());
        Thread.sleep(300); // the worker thread schedules the guide's steps after filling the list
        String app = guide.getApplicationInfo().loadLabel(guide.getPackageManager()).toString();
        assertEquals(app, ((TextView) guide.findViewById(R.id.tv_app_name)).getText().toString());
        // 3.5 s of main-looper time in, the second list and the right panel are visible but
        // switch1 is still off.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.recyclerview2).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_right).getVisibility());
        assertFalse(((AnimSwitch) guide.findViewById(R.id.switch1)).isChecked());
        // One more second brings a toast naming the host app and asking to turn on its usage
        // access.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("找到" + app + "，开启查看使用权限", ShadowToast.getTextOfLatestToast());
        // 1.5 s later, the switch is on and the guide has finished itself.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(((AnimSwitch) guide.findViewById(R.id.switch1)).isChecked());
        assertTrue(guide.isFinishing());
    }
}
