package com.qihoo.browser.browser.favhis;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qihoo.browser.coffer.TextImageView;

/** Loads a site's icon (its /favicon.ico) into a row's icon view; the first-letter placeholder stays until it comes. */
public class FavIconHelper {
    public static final FavIconLoader loader = new FavIconLoader();

    public static class FavIconLoader {
        public void load(final TextImageView view, final String url, int width, int height, final String letter) {
            Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
            if (uri.getHost() == null) return;
            String icon = uri.getScheme() + "://" + uri.getHost() + "/favicon.ico";
            Glide.with(view.getContext()).asBitmap().load(icon).into(new SimpleTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    view.setText("");
                    view.setImageBitmap(bitmap);
                    view.setTag(url);
                }
            });
        }
    }
}
