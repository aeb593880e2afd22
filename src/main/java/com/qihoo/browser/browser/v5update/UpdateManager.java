/*
 * Asks the rules service for its list of ad-filter files. For every listed file already present
 * under files/adfilter whose length differs from the listed size, it starts a fresh download
 * through AdBlockManager. The callback hears true as soon as any such download has been started,
 * without waiting for it, and false when the list cannot be fetched.
 */
package com.qihoo.browser.browser.v5update;

import android.content.Context;

import com.qihoo.browser.browser.adblock.AdBlockManager;
import com.qihoo.browser.cloudconfig.items.AdFilterFileModel;
import com.qihoo.net.ResultCallback;

import java.io.File;
import java.util.List;

/** Updates the engine's components: the ad-filter rule files already fetched are fetched again when the service has a different one. */
public class UpdateManager {
    public static void checkUpdate(Context context, UpdateCallback callback, Object extra, Object options) {
        File dir = new File(context.getFilesDir(), "adfilter");
        AdFilterFileModel.loadList(new ResultCallback<List<AdFilterFileModel>>() {
            @Override
            public void onSuccess(String url, List<AdFilterFileModel> list) {
                boolean updated = false;
                for (AdFilterFileModel model : list) {
                    File local = new File(dir, model.name);
                    // Files not yet on disk are skipped, and a file of equal length is kept even
                    // if its contents differ. A listed size of 0, as when size is missing, differs
                    // from any non-empty local file.
                    if (local.isFile() && local.length() != model.size) {
                        AdBlockManager.download(model, new ResultCallback<String>() {
                            @Override public void onSuccess(String u, String path) { }
                            @Override public void onFailed(String u, String msg) { }
                        });
                        updated = true;
                    }
                }
                callback.onUpdateFinished(updated);
            }

            @Override
            public void onFailed(String url, String msg) {
                callback.onUpdateFinished(false);
            }
        }.mainThread());
    }
}
