/*
 * Runs one activity inside Robolectric as a JUnit test and prints its visible text. start() builds
 * the intent from -Dstart or from the package's launch intent and adds the -Dextras pairs. It
 * configures the local settings server before the activity exists, then creates and resumes the
 * activity. Finally it runs pending main-looper work and walks the view tree down from the decor
 * view.
 */
package com.qihoo.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric: starts the launcher activity (or the activity named by
 * -Dstart=class.Name, with -Dextras=key=value,key=value) and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            // -Dstart must be a fully qualified class name; Class.forName throws if the class is
            // not found.
            intent = new Intent(context, Class.forName(name));
        }
        // An empty property splits into one empty string. Pairs without '=', or starting with it,
        // are skipped, and only the first '=' splits, so a=b=c gives key a and value b=c.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // Done before the activity is built, so the activity finds service_url already pointing at
        // the server.
        startSettingsServices();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs work those steps posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + type.getName());
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Starts the replacement server (bookmarks and sharing, cloud config, PC messages, account pages, app update and
     * ad-filter rules) on 127.0.0.1 and points the service_url setting at it; -Dupdate.package=<apk> (and
     * -Dupdate.code, -Dupdate.version) gives it a release, -Dadfilter.dir=<folder> its rule files.
     */
    private static void startSettingsServices() throws Exception {
        String pkg = System.getProperty("update.package", "");
        String rules = System.getProperty("adfilter.dir", "");
        com.qihoo.stubserver.LocalServer server = new com.qihoo.stubserver.LocalServer(org.robolectric.RuntimeEnvironment.getApplication());
        if (!pkg.isEmpty()) server.latestPackage = new java.io.File(pkg);
        // Missing properties leave version code 0 and an empty version name.
        server.latestVersionCode = Integer.getInteger("update.code", 0);
        server.latestVersionName = System.getProperty("update.version", "");
        if (!rules.isEmpty()) server.adFilterDir = new java.io.File(rules);
        // commit writes synchronously, so the setting is stored before the activity starts.
        com.qihoo.browser.settings.AppSettings.BrowserSettings.edit().putString("service_url", server.getUrl()).commit();
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and other TextView subclasses print too; a view with empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            WebView web = (WebView) view;
            // A WebView prints its URL, or failing that the data of its last loadDataWithBaseURL
            // call, or null.
            String data = Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null
                    ? Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data : null;
            System.out.println(indent + "[page " + (web.getUrl() != null ? web.getUrl() : data) + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of nesting indents two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
