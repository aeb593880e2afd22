// Stand-in for the vendor's image library (com.qihoo.imageloader), which no registry serves: decodes
// the request's image (http(s), file:// or a path) off the main thread, scaled to the size asked, and
// tells its callback on the main thread (the key is the address).
package com.qihoo.imageloader;

import android.graphics.Bitmap;

public class ImageLoader {
    public static void load(final ImageRequestBuilder request) {
        request.callback.mainThread();
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = com.doria.image.ImageLoader.decode(request.url);
                if (bitmap != null && request.width > 0 && request.height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, request.width, request.height, true);
                }
            } catch (Exception ignored) {
            }
            if (bitmap != null) request.callback.deliverSuccess(request.url, bitmap);
            else request.callback.deliverFailure(request.url, "not loaded");
        }, "ImageLoader").start();
    }
}
