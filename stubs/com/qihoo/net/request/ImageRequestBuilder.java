// Stand-in for the vendor's network library (com.qihoo.net): builds a request for the text that a
// service keeps under a key (GET apiUrl?key=requestKey).
package com.qihoo.net.request;

import com.qihoo.net.StringCallback;

public class ImageRequestBuilder {
    String apiUrl;
    String requestKey;
    StringCallback callback;
    boolean async;

    public ImageRequestBuilder apiUrl(String url) { apiUrl = url; return this; }

    public ImageRequestBuilder requestKey(String key) { requestKey = key; return this; }

    public ImageRequestBuilder callback(StringCallback cb) { callback = cb; return this; }

    /** The answer is handed over as text (the only form this stand-in gives). */
    public ImageRequestBuilder asString() { return this; }

    public ImageRequestBuilder async() { async = true; return this; }

    public Request build() { return new Request(this); }

    public static class Request {
        public final String apiUrl;
        public final String requestKey;
        public final StringCallback callback;
        public final boolean async;

        Request(ImageRequestBuilder b) {
            apiUrl = b.apiUrl;
            requestKey = b.requestKey;
            callback = b.callback;
            async = b.async;
        }
    }
}
