// Stand-in for the vendor's image library (com.doria.image), which no registry serves: loads an image address into an
// ImageView through Glide, with a placeholder and a bitmap transform.
package com.doria.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import kotlin.jvm.functions.Function1;

public class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();

    public Request load(String url) {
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

        /** The placeholder shows at once; an empty address loads nothing. */
        public void into(final ImageView view) {
            view.setImageDrawable(placeholder);
            if (TextUtils.isEmpty(url)) return;
            Glide.with(view.getContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    view.setImageBitmap(transform != null ? transform.invoke(bitmap) : bitmap);
                }
            });
        }
    }
}
