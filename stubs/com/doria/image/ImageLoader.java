// Stand-in for the vendor's image library (com.doria.image), which no registry serves: fetches an image address in
// the background and sets it into an ImageView (after the caller's transform), with a placeholder meanwhile.
package com.doria.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;

public class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();
    private static final ExecutorService pool = Executors.newFixedThreadPool(2);
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static Request load(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;
        private Drawable placeholder;
        private Function1<Bitmap, Bitmap> transform;

        Request(String url) {
            this.url = url;
        }

        public Request placeholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Request asBitmap() {
            return this;
        }

        public Request transform(Function1<Bitmap, Bitmap> transform) {
            this.transform = transform;
            return this;
        }

        /** The placeholder (if any) shows at once; an empty address loads nothing; a failed load keeps what shows. */
        public void into(final ImageView view) {
            if (placeholder != null) view.setImageDrawable(placeholder);
            if (TextUtils.isEmpty(url)) return;
            view.setTag(view.getId(), url);
            pool.execute(() -> {
                Bitmap bitmap = null;
                try {
                    if (url.startsWith("file://")) {
                        bitmap = BitmapFactory.decodeFile(url.substring(7));
                    } else {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    }
                } catch (Exception ignored) {
                }
                final Bitmap loaded = bitmap;
                if (loaded == null) return;
                main.post(() -> {
                    if (!url.equals(view.getTag(view.getId()))) return;
                    view.setImageBitmap(transform != null ? transform.invoke(loaded) : loaded);
                });
            });
        }
    }
}
