package com.qihoo.browser.browser.favhis;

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
                view.setText("");
                view.setTag(url);
                return bitmap;
            }).into(view);
        }
    }
}
