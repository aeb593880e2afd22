/*
 * Hosts the task module in a plain activity. onCreate picks the server address: the intent's
 * "server" extra, or else the url of the lazily built local TaskServer. It calls MdTaskSdk.init
 * before any module view exists, then adds the CommonTaskFragment synchronously and marks it
 * visible. The local server is a static shared by every instance, so recreating the activity
 * reuses the same server and pages. Back goes to the fragment first.
 */
package com.drabevia.sdk.mduisdk.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.drabevia.sdk.mduisdk.MdTaskSdk;
import com.drabevia.sdk.mduisdk.fragment.CommonTaskFragment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import localserver.TaskServer;

/**
 * Example host of the task module: starts the module with its settings (extras "channel" and
 * "server"; without "server" it starts the replacement task server), shows the task page of extra
 * "pageType" (default 13) and hands Back to it.
 */
public class TaskHostActivity extends FragmentActivity {
    /**
     * Created on the first call to server() and kept for the process; nothing here stops it.
     */
    private static TaskServer server;
    private CommonTaskFragment fragment;

    /** The replacement task server, with a task list page and one task's APK. */
    public static synchronized TaskServer server() throws IOException {
        if (server == null) {
            server = new TaskServer();
            String s = server.url();
            String page = "<html><body><h3>任务</h3>"
                    + "<a href=\"mdtec://capItemClick?id=7&type=apk&package_name=com.example.demo&price=0.5&duration=30&from=list"
                    + "&download_link=" + s + "/apk/demo.apk\">下载试玩 0.5元</a><br>"
                    + "<a href=\"mdtec://capItemClick?id=8&type=H5&price=0.2&duration=15&download_link=" + s + "/detail\">浏览 0.2元</a>"
                    + "</body></html>";
            for (String path : new String[]{"/main", "/extra", "/task"}) {
                server.put(path, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            // A 20000-byte body of zeros with a known length, so a download of it has a total to
            // report progress against.
            server.put("/apk/demo.apk", "application/vnd.android.package-archive", new byte[20000]);
        }
        return server;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String address = getIntent().getStringExtra("server");
        try {
            // server() throws only while building; the IOException is wrapped because onCreate
            // cannot declare it.
            if (address == null) address = server().url();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String channel = getIntent().getStringExtra("channel");
        // init runs before the fragment exists, so the module's stored settings are in place when
        // it loads; a missing channel falls back to "100".
        MdTaskSdk.init(this, channel != null ? channel : "100", "gdt-reward-1", address);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id for the fragment transaction below.
        container.setId(View.generateViewId());
        setContentView(container);
        String pageType = getIntent().getStringExtra("pageType");
        // A non-numeric pageType extra makes parseInt throw NumberFormatException.
        fragment = CommonTaskFragment.newInstance(pageType != null ? Integer.parseInt(pageType) : 13);
        // commitNow adds the fragment synchronously, so the visibility hint below reaches an
        // attached fragment.
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        fragment.setUserVisibleHint(true);
    }

    @Override
    public void onBackPressed() {
        if (!fragment.handleBack()) super.onBackPressed();
    }
}
