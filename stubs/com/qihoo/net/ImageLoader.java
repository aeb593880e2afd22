// Stand-in for the vendor's network library (com.qihoo.net): runs a keyed request (GET apiUrl?key=...)
// on a worker thread (or at once when not async) and hands the text, or the failure, to its callback
// on the main thread.
package com.qihoo.net;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.net.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ImageLoader {
    public static void load(final ImageRequestBuilder.Request request) {
        Runnable run = () -> {
            String body = null;
            String error = null;
            try {
                body = get(request.apiUrl + (request.apiUrl.contains("?") ? "&" : "?") + "key="
                        + URLEncoder.encode(request.requestKey, "UTF-8"));
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            final String text = body;
            final String failure = error;
            // the answer is handed over on the main thread, as the app's screens expect
            if (request.callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> request.callback.deliver(request.requestKey, text, failure));
            }
        };
        if (request.async) new Thread(run, "ImageLoader").start();
        else run.run();
    }

    /** The text at url (a plain GET), read in the calling thread. */
    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
