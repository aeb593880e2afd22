/*
 * Always hands out null, so a caller has to check the fetcher before asking it for a plugin.
 */
package com.qihoo.browser.plugin;

import com.qihoo.browser.v5plugin.api.IResultListener;
import com.qihoo.browser.v5plugin.api.model.V5Params;

/** Fetches plugins that are not on hand; no plugin service is reachable here, so there is no fetcher. */
public class PluginHelper {
    public interface Fetcher {
        void fetchPlugin(V5Params params, IResultListener listener);
    }

    public static Fetcher fetcher() {
        return null;
    }
}
