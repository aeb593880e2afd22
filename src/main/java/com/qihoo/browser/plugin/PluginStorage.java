/*
 * Returns a private folder named "plugin" from the app's context; the mkdirs result is ignored, as
 * the folder may already exist.
 */
package com.qihoo.browser.plugin;

import android.content.Context;

import java.io.File;

import com.qihoo.browser.AppContext;

/** Where plugins and their files live: a folder in the app's private storage. */
public class PluginStorage {
    public static File getRootDir() {
        File dir = AppContext.getContext().getDir("plugin", Context.MODE_PRIVATE);
        dir.mkdirs();
        return dir;
    }
}
