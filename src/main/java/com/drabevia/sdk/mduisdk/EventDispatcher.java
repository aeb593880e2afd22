/*
 * post turns an OpenPageEvent into a GET URL under /event. send queues it on one background
 * thread, so requests go one at a time in call order, and a slow server delays later events.
 */
package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.url.UrlBuilder;
import com.drabevia.sdk.mduisdk.util.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The module's event bus: each event is reported to the task server, in order, off the main thread. */
public class EventDispatcher {
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    public static void post(OpenPageEvent event) {
        send(UrlBuilder.build(event.context, "/event") + "&" + event.query.build().getEncodedQuery());
    }

    public static void send(final String url) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Reading the status makes the request happen. The body is not read, and a
                    // failure is only logged, never retried.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    LogUtil.error("EventDispatcher", "report failed: " + e);
                }
            }
        });
    }
}
