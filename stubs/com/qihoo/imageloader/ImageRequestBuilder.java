// Stand-in for the vendor's image library (com.qihoo.imageloader), which no registry serves: a request
// for one image (its address, the size wanted, the callback told the result).
package com.qihoo.imageloader;

import com.qihoo.callback.ImageLoadCallback;

public class ImageRequestBuilder {
    public final String url;
    public final int width, height;
    public final ImageLoadCallback callback;

    ImageRequestBuilder(Builder b) {
        url = b.url;
        width = b.width;
        height = b.height;
        callback = b.callback;
    }

    public static class Builder {
        private String url;
        private int width, height;
        private ImageLoadCallback callback;

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder callback(ImageLoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public ImageRequestBuilder build() {
            return new ImageRequestBuilder(this);
        }
    }
}
