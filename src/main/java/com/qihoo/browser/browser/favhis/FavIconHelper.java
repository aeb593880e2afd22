/*
 * Two ways to fill an icon view. FavIconLoader asks the image loader for the host's /favicon.ico,
 * while the static load downloads the given url itself on a new thread and posts the decoded
 * bitmap back after checking it against the view's tag.
 */
package com.qihoo.browser.browser.favhis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import com.qihoo.browser.util.BitmapUtils;
import com.truefruit.browser.R;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.net.Uri;

import com.doria.image.ImageLoader;
import com.qihoo.browser.coffer.TextImageView;

/** Loads a site's icon (its /favicon.ico) into a row's icon view; the first-letter placeholder stays until it comes. */
public class FavIconHelper {
    public static final FavIconLoader loader = new FavIconLoader();

    public static class FavIconLoader {
        public void load(final TextImageView view, final String url, int width, int height, final String letter) {
            Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
            if (uri.getHost() == null) return;
            ImageLoader.INSTANCE.load(uri.getScheme() + "://" + uri.getHost() + "/favicon.ico").transform(bitmap -> {
                // Runs only once a bitmap arrives, so the letter placeholder is cleared only then.
                view.setText("");
                view.setTag(url);
                return bitmap;
            }).into(view);
        }
    }

    public static void load(final ImageView view, final String url, final int width, final int height) {
        view.setImageResource(R.drawable.a88);
        view.setTag(R.id.ks, url);
        new Thread(() -> {
            Bitmap icon = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    icon = BitmapFactory.decodeStream(in);
                }
            } catch (Exception ignored) {
            }
            // Any download or decode failure leaves the a88 placeholder set above.
            if (icon == null) return;
            // The icon is scaled only when both sizes are positive; otherwise it keeps its own
            // size.
            final Bitmap scaled = width > 0 && height > 0 ? BitmapUtils.scaleBitmap(icon, width, height) : icon;
            view.post(() -> {
                // The view may have been rebound to another url during the download; the tag check
                // drops a stale icon.
                if (url.equals(view.getTag(R.id.ks))) view.setImageBitmap(scaled);
            });
        }).start();
    }
}
