package com.qihoo.browser.browser.favhis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.qihoo.browser.util.BitmapUtils;
import com.truefruit.browser.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Site icons: the site placeholder at once, then the site's icon once it is fetched. */
public class FavIconHelper {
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
            if (icon == null) return;
            final Bitmap scaled = width > 0 && height > 0 ? BitmapUtils.scaleBitmap(icon, width, height) : icon;
            view.post(() -> {
                if (url.equals(view.getTag(R.id.ks))) view.setImageBitmap(scaled);
            });
        }).start();
    }
}
