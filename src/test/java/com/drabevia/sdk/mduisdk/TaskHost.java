package com.drabevia.sdk.mduisdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.drabevia.sdk.mduisdk.example.TaskHostActivity;
import com.truefruit.browser.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import localserver.TaskServer;

/** Test helper: the example host with the task page, its web view, and the task server's records. */
class TaskHost {
    final ActivityController<TaskHostActivity> controller;
    final TaskHostActivity activity;

    TaskHost(String pageType, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskHostActivity.class).putExtra("pageType", pageType);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        controller = Robolectric.buildActivity(TaskHostActivity.class, intent).setup();
        activity = controller.get();
    }

    WebView web() {
        return (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webview)).getView();
    }

    /** The page following a link, as the web engine asks; true when the module handled it. */
    boolean link(String url) {
        return shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
    }

    String lastJs() {
        return shadowOf(web()).getLastEvaluatedJavascript();
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TaskServer server() throws Exception {
        return TaskHostActivity.server();
    }

    /** The server's records containing part, waiting up to 5 s for at least count of them. */
    static List<String> records(String part, int count) throws Exception {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 100 && found.size() < count; i++) {
            if (i > 0) Thread.sleep(50);
            found.clear();
            for (String r : server().records()) if (r.contains(part)) found.add(r);
        }
        return found;
    }
}
