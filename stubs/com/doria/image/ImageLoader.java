// Stands in for the vendor's image loader (com.doria.image): loads a picture (file://, http(s):// or
// a path, or through the caller's own loader function) off the main thread, applies the caller's
// transform and shows it in an ImageView (the placeholder meanwhile).
package com.doria.image;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import java.net.HttpURLConnection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;

public class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();
    public static final ImageLoader instance = INSTANCE;
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Request load(String url) {
        return new Request(url, null);
    }

    public static Request load(String key, Function1<String, Bitmap> loader) {
        return new Request(key, loader);
    }

    public static class Request {
        private final String url;
        private final Function1<String, Bitmap> loader;
        private int placeholder;
        private android.graphics.drawable.Drawable placeholderDrawable;
        private Function1<Object, Bitmap> transform;

        Request(String url, Function1<String, Bitmap> loader) {
            this.url = url;
            this.loader = loader;
        }

        public Request placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Request placeholder(android.graphics.drawable.Drawable drawable) {
            placeholderDrawable = drawable;
            return this;
        }

        public Request asBitmap() {
            return this;
        }

        @SuppressWarnings("unchecked")
        public Request transform(Function1<? super Bitmap, Bitmap> transform) {
            this.transform = (Function1<Object, Bitmap>) transform;
            return this;
        }

        public void into(final ImageView view) {
            if (placeholder != 0) view.setImageResource(placeholder);
            else if (placeholderDrawable != null) view.setImageDrawable(placeholderDrawable);
            view.setTag(url);
            POOL.execute(() -> {
                Bitmap bitmap = null;
                try {
                    bitmap = loader != null ? loader.invoke(url) : decode(url);
                    if (bitmap != null && transform != null) bitmap = transform.invoke(bitmap);
                } catch (Exception ignored) {
                }
                final Bitmap result = bitmap;
                MAIN.post(() -> {
                    if (result != null && url != null && url.equals(view.getTag())) view.setImageBitmap(result);
                });
            });
        }
    }

    public static Bitmap decode(String url) throws Exception {
        if (url == null || url.isEmpty()) return null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }
        String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 512);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }

    private static final ExecutorService pool = Executors.newFixedThreadPool(2);
    private static final Handler main = new Handler(Looper.getMainLooper());
}
