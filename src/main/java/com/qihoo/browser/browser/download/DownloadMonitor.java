/*
 * Keeps DataListeners and feeds them storage-root snapshots. Every registration triggers refresh,
 * which reads the roots on a new background thread and posts the result to the main thread, where
 * each listener gets both callbacks. release drops all listeners at once.
 */
package com.qihoo.browser.browser.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Reads the storage roots off the main thread and hands them to its listeners on the main thread. */
public class DownloadMonitor {
    public interface DataListener {
        default void onDataChanged(ArrayList<DownloadProgressInfo.DownloadProgressEntry> entries) { }

        default void onDataUpdate(ArrayList<DownloadProgressInfo.DownloadProgressEntry> entries) { }
    }

    private static DownloadMonitor sInstance;
    private final List<DataListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadMonitor getInstance() {
        if (sInstance == null) sInstance = new DownloadMonitor();
        return sInstance;
    }

    public void register(DataListener listener) {
        addDataListener(listener);
    }

    public void setListener(DataListener listener) {
        addDataListener(listener);
    }

    public void addDataListener(DataListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        // A listener added twice is kept once, but each call still refreshes, and that refresh
        // reaches every listener, not only this one.
        refresh();
    }

    public void unregister(DataListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        listeners.clear();
    }

    /** Reads the roots again and tells every listener. */
    public void refresh() {
        new Thread(() -> {
            final ArrayList<DownloadProgressInfo.DownloadProgressEntry> roots = DownloadProgressInfo.getStorageRoots();
            mainHandler.post(() -> {
                for (DataListener l : new ArrayList<>(listeners)) {
                    // Each callback gets its own copy of the list, so one listener changing it
                    // cannot affect the next.
                    l.onDataChanged(new ArrayList<>(roots));
                    l.onDataUpdate(new ArrayList<>(roots));
                }
            });
        }).start();
    }
}
