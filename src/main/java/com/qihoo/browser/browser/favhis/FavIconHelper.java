package com.qihoo.browser.browser.favhis;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.truefruit.browser.R;

/** Site icons: loads a site's icon into a row's image view, the site placeholder until it comes. */
public class FavIconHelper {
    public static void load(ImageView view, String url, int width, int height) {
        Glide.with(view.getContext()).load(url)
                .apply(new RequestOptions().placeholder(R.drawable.a88).error(R.drawable.a88).override(width, height))
                .into(view);
    }
}
