/*
 * Declares the listener contract through which ad loaders report each stage of an ad's life, with
 * every event carrying the ad source and the ad id.
 */
package com.drabevia.sdk.mduisdk.ad;

public class AdCallbacks {
    /** An ad's events, with the ad source and its id. */
    public interface ResultCallback {
        void onLoad(String source, String id);

        void onShow(String source, String id);

        void onClick(String source, String id);

        void onClose(String source, String id);

        void onError(String source, String id, String msg, int code);
    }
}
