/*
 * Queues download tasks by row id, runs each on its own Worker thread and keeps the downloads
 * store in step with every change. startDownload inserts a row and enqueues it. enqueue adds the
 * id to pending, and schedule moves ids from pending into running while the count is under the
 * limit. A worker leaves running through stopped or finished, and both call schedule again to fill
 * the freed slot. pending and running are guarded by the instance lock, while each worker's paused
 * flag is how pause and cancel stop a transfer between reads. Every state change goes through
 * setStatus, which writes the row and posts notifyChanged to listeners on the main thread.
 */
package com.qihoo.browser.browser.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.qihoo.browser.browser.download.ui.DownloadInfo;
import com.qihoo.browser.settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The app's downloader: fetches each task over HTTP into the download folder, records it in the
 * downloads store, resumes a paused or broken task from where its file ends (Range request) and
 * runs at most the number of tasks the settings allow at once. A playlist (.m3u8) is kept as a hidden
 * row with its segments in a folder beside it, the way the convert screens read it.
 */
public class DownloadManager {
    /**
     * The status values are bit flags stored as plain ints in the status column; init's "status IN
     * (1,2)" and the category queries' "status=8" depend on these exact numbers.
     */
    public static final int STATUS_PENDING = 1, STATUS_RUNNING = 2, STATUS_PAUSED = 4,
            STATUS_SUCCESSFUL = 8, STATUS_FAILED = 16;

    /** Told on the main thread whenever a task changes (state or progress). */
    public interface Listener {
        void onDownloadChanged(long id);
    }

    /**
     * Created lazily by getInstance; packageName stays null until init runs, which is what
     * isInitialized reports.
     */
    private static DownloadManager sInstance;
    private String packageName;
    /**
     * Ids waiting for a free slot, oldest first; enqueue refuses an id already here or in running,
     * so an id is never in both.
     */
    private final LinkedList<Long> pending = new LinkedList<>();
    /**
     * Ids whose worker has been started; stopped and finished compare the mapped Worker by
     * identity, so a cancelled worker that ends late cannot remove a newer worker for the same id.
     */
    private final Map<Long, Worker> running = new HashMap<>();
    /**
     * Changed by callers without the lock and read on the main thread; notifyChanged iterates over
     * a copy.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) sInstance = new DownloadManager();
        return sInstance;
    }

    public boolean isInitialized() {
        return packageName != null;
    }

    /** Tasks left running or pending by an earlier run are paused: the user resumes them. */
    public void init(String packageName) {
        this.packageName = packageName;
        ContentValues values = new ContentValues();
        values.put("status", STATUS_PAUSED);
        // Statuses 1 and 2 are pending and running; after the process starts those rows have no
        // worker, so they are marked paused for the user to resume.
        DownloadDatabaseHelper.getInstance().getWritableDatabase().update(DownloadDatabaseHelper.TABLE, values,
                "status IN (1,2)", null);
    }

    public void addListener(Listener l) {
        // Adding the same listener twice is ignored, so it hears each change once.
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    /** A link handed on by the web view's download listener. */
    public long startDownload(String url, String userAgent, String contentDisposition, String mimeType,
                              long contentLength, String referer) {
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // A missing or generic type is replaced by the one the file extension maps to, so
        // "clip.mp4" sent as "application/octet-stream" becomes "video/mp4"; with an unknown
        // extension the given type is kept.
        if (TextUtils.isEmpty(mimeType) || "application/octet-stream".equals(mimeType)) {
            String guessed = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(name).toLowerCase());
            if (guessed != null) mimeType = guessed;
        }
        File dir = new File(AppSettings.BrowserSettings.getDownloadPath());
        dir.mkdirs();
        // The name is made unique before the row is inserted, so two tasks started for the same
        // link get different files.
        File file = uniqueFile(dir, name);
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", file.getName());
        values.put("mimetype", mimeType);
        values.put("_data", file.getAbsolutePath());
        // -1 marks an unknown size; the worker overwrites it once the response's length is known.
        values.put("total_bytes", contentLength > 0 ? contentLength : -1);
        values.put("status", STATUS_PENDING);
        values.put("created", System.currentTimeMillis());
        values.put("referer", referer);
        // The category is computed from the corrected MIME type, not the one passed in.
        values.put("category", DownloadQueryHelper.categoryOf(mimeType, file.getName()));
        long id = DownloadDatabaseHelper.getInstance().insert(values);
        AppSettings.BrowserSettings.setHasNewDownload(true);
        // enqueue writes the pending status again and may start the worker at once if a slot is
        // free.
        enqueue(id);
        return id;
    }

    /** "name.ext", or "name(1).ext", "name(2).ext"... when taken by a file or by a task whose file is not made yet. */
    static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        // Only a dot after the first character splits off an extension, so "a.tar.gz" becomes
        // "a.tar(1).gz" and ".nomedia" becomes ".nomedia(1)".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // Both the disk and the store are checked, because a pending task's file does not exist
        // yet; i counts up until neither holds the candidate.
        for (int i = 1; file.exists() || isTaken(file); i++) file = new File(dir, base + "(" + i + ")" + ext);
        return file;
    }

    private static boolean isTaken(File file) {
        // Matches the exact absolute path in the _data column; the finally block closes the cursor
        // even if moveToFirst throws.
        Cursor c = DownloadDatabaseHelper.getInstance().query("_data=?", new String[]{file.getAbsolutePath()});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public static void resume(Context context, long id) {
        // Resuming only enqueues the id; the worker then continues from the end of the existing
        // file with a Range request.
        getInstance().enqueue(id);
    }

    public void pause(long id) {
        // The lock covers only the queue structures; the running worker notices paused at its next
        // read, saves its byte count and frees its slot through stopped.
        synchronized (this) {
            // The long is boxed to Long, so this removes by value, not by index.
            pending.remove(id);
            Worker w = running.get(id);
            if (w != null) w.paused = true;
        }
        setStatus(id, STATUS_PAUSED);
    }

    /** Starts the task again from an empty file. */
    public void restartDownload(long id) {
        // cancel comes first so the id is gone from running and pending; otherwise the enqueue
        // below would be skipped as a duplicate.
        cancel(id);
        DownloadInfo info = DownloadDatabaseHelper.getInstance().get(id);
        if (info == null) return;
        if (info.filePath != null) new File(info.filePath).delete();
        ContentValues values = new ContentValues();
        // With current_bytes at 0 and the file deleted, the new worker sends no Range header and
        // starts from byte zero.
        values.put("current_bytes", 0);
        DownloadDatabaseHelper.getInstance().update(id, values);
        enqueue(id);
    }

    /** Stops the task, removes its row and, when asked, its file. */
    public void remove(long id, boolean deleteFile) {
        // cancel drops the id from both queues so no worker is started later for a removed row.
        cancel(id);
        DownloadInfo info = DownloadDatabaseHelper.getInstance().get(id);
        if (info != null && deleteFile && info.filePath != null) new File(info.filePath).delete();
        DownloadDatabaseHelper.getInstance().delete(id);
        // Listeners refresh and drop the row.
        notifyChanged(id);
    }

    /** The task's file was renamed or moved. */
    public static void updateFile(Context context, long id, File newFile) {
        // Only the path and title change; status, sizes and category are kept.
        ContentValues values = new ContentValues();
        values.put("_data", newFile.getAbsolutePath());
        values.put("title", newFile.getName());
        DownloadDatabaseHelper.getInstance().update(id, values);
        getInstance().notifyChanged(id);
    }

    /** A transfer that runs elsewhere (a torrent's) reports its task's bytes and state. */
    public void reportProgress(long id, long done, long total, int status) {
        ContentValues values = new ContentValues();
        values.put("current_bytes", done);
        // A negative total leaves the stored total as it is.
        if (total >= 0) values.put("total_bytes", total);
        DownloadDatabaseHelper.getInstance().update(id, values);
        setStatus(id, status);
    }

    /**
     * Unlike pause, the row's status is not touched; the removed worker, once it sees paused,
     * calls stopped, which finds no matching entry and only reschedules.
     */
    private synchronized void cancel(long id) {
        pending.remove(id);
        Worker w = running.remove(id);
        if (w != null) w.paused = true;
    }

    private void enqueue(long id) {
        synchronized (this) {
            // Duplicates are ignored: an id already queued or running keeps its place and its
            // status is not rewritten.
            if (running.containsKey(id) || pending.contains(id)) return;
            pending.add(id);
        }
        setStatus(id, STATUS_PENDING);
        schedule();
    }

    private synchronized void schedule() {
        // At least one task runs even when the setting is 0 or negative; with a limit of 3 and 3
        // running, new ids wait in pending until one ends.
        int limit = Math.max(1, AppSettings.BrowserSettings.getDownloadTaskLimit());
        while (running.size() < limit && !pending.isEmpty()) {
            long id = pending.removeFirst();
            Worker w = new Worker(id);
            running.put(id, w);
            w.start();
        }
    }

    public synchronized int getRunningCount() {
        return running.size();
    }

    private void setStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // lastmod is stamped only when a task succeeds.
        if (status == STATUS_SUCCESSFUL) values.put("lastmod", System.currentTimeMillis());
        DownloadDatabaseHelper.getInstance().update(id, values);
        notifyChanged(id);
    }

    void notifyChanged(final long id) {
        // Posted so listeners, which update views, always run on the main thread whichever thread
        // reported the change; the copy lets a listener remove itself during the loop.
        mainHandler.post(() -> {
            for (Listener l : new ArrayList<>(listeners)) l.onDownloadChanged(id);
        });
    }

    /**
     * Used when a worker ends without a final state, such as after a pause or cancel; the status
     * pause wrote stays as it is.
     */
    private void stopped(Worker w) {
        synchronized (this) {
            if (running.get(w.id) == w) running.remove(w.id);
        }
        schedule();
    }

    /**
     * error holds the HTTP code for a rejected response, -1 for an exception and 0 for success.
     */
    private void finished(Worker w, int status, int error) {
        synchronized (this) {
            if (running.get(w.id) == w) running.remove(w.id);
        }
        ContentValues values = new ContentValues();
        values.put("error_code", error);
        DownloadDatabaseHelper.getInstance().update(w.id, values);
        setStatus(w.id, status);
        schedule();
    }

    /** One task's transfer, on its own thread. */
    private class Worker extends Thread {
        final long id;
        /**
         * Set from other threads by pause and cancel; volatile so the loop sees the change on its
         * next read.
         */
        volatile boolean paused;

        Worker(long id) {
            this.id = id;
        }

        @Override
        public void run() {
            DownloadInfo info = DownloadDatabaseHelper.getInstance().get(id);
            // A row deleted before the worker ran leaves nothing to fetch.
            if (info == null) return;
            setStatus(id, STATUS_RUNNING);
            HttpURLConnection conn = null;
            try {
                File file = new File(info.filePath);
                // The file's current length is the resume point; 1048576 bytes on disk sends
                // "Range: bytes=1048576-".
                long have = file.exists() ? file.length() : 0;
                conn = (HttpURLConnection) new URL(info.description).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // A playlist is read whole again; its segments are fetched after it.
                if (have > 0 && !file.getName().toLowerCase().endsWith(".m3u8")) conn.setRequestProperty("Range", "bytes=" + have + "-");
                int code = conn.getResponseCode();
                // Any response other than full content or partial content ends the task as failed,
                // with the HTTP code stored as its error.
                if (code != 200 && code != 206) {
                    finished(this, STATUS_FAILED, code);
                    return;
                }
                // Only 206 means the server honoured the range; a 200 sends the whole body, so
                // have goes back to 0 and the file is truncated instead of appended to.
                boolean append = code == 206;
                if (!append) have = 0;
                long length = conn.getContentLengthLong();
                ContentValues values = new ContentValues();
                // The stored total is the resume point plus what remains: 1000 bytes on disk and a
                // 206 with Content-Length 500 give 1500; no length gives -1.
                values.put("total_bytes", length < 0 ? -1 : have + length);
                DownloadDatabaseHelper.getInstance().update(id, values);
                file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                    byte[] buf = new byte[16384];
                    long lastSaved = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        // Checked after each read, so a pause takes effect within one buffer; the
                        // bytes just read are neither written nor counted, so current_bytes stays
                        // equal to the file length.
                        if (paused) {
                            saveProgress(have);
                            stopped(this);
                            return;
                        }
                        out.write(buf, 0, n);
                        have += n;
                        // Progress is written about every 64 KB, which is every four full 16 KB
                        // reads, rather than after each read.
                        if (have - lastSaved >= 65536) {
                            saveProgress(have);
                            lastSaved = have;
                        }
                    }
                }
                // The final count is written even when the stream ended early.
                saveProgress(have);
                if (paused) return;
                values = new ContentValues();
                // On success the total becomes the bytes actually on disk, which replaces a -1 or
                // a length that did not match.
                values.put("total_bytes", have);
                if (file.getName().toLowerCase().endsWith(".m3u8")) {
                    File parts = fetchSegments(file, new URL(info.description));
                    // null means a pause came during segment fetching, and fetchSegments has
                    // already called stopped.
                    if (parts == null) return;
                    values.put("hidden", 1);
                    values.put("m3u8_hide_folder", parts.getAbsolutePath());
                    values.put("mimetype", "video/x-mpegurl");
                }
                DownloadDatabaseHelper.getInstance().update(id, values);
                finished(this, STATUS_SUCCESSFUL, 0);
            } catch (Exception e) {
                // A pause can also surface as an exception; in that case the task only stops and
                // keeps its paused status instead of being marked failed.
                if (!paused) finished(this, STATUS_FAILED, -1);
                else stopped(this);
            } finally {
                // Runs on every path, including the early returns.
                if (conn != null) conn.disconnect();
            }
        }

        /**
         * An HLS playlist's init section and segments, fetched into the hidden folder ".name" beside it
         * under the names the converter looks for; null when paused meanwhile.
         */
        private File fetchSegments(File playlist, URL from) throws Exception {
            // A trailing .m3u8 is stripped in any letter case: "show.M3U8" gives the folder
            // ".show".
            File parts = new File(playlist.getParentFile(), "." + playlist.getName().replaceAll("(?i)\\.m3u8$", ""));
            parts.mkdirs();
            List<String> refs = new ArrayList<>();
            for (String line : new String(java.nio.file.Files.readAllBytes(playlist.toPath()), "UTF-8").split("\n")) {
                line = line.trim();
                int uri = line.indexOf("URI=\"");
                // An #EXT-X-MAP line contributes its quoted URI, so #EXT-X-MAP:URI="init.mp4"
                // gives init.mp4; any other non-empty line not starting with # is a segment
                // reference.
                if (line.startsWith("#EXT-X-MAP:") && uri >= 0) refs.add(line.substring(uri + 5, line.indexOf('"', uri + 5)));
                else if (!line.isEmpty() && !line.startsWith("#")) refs.add(line);
            }
            for (String ref : refs) {
                // The pause flag is checked between segments; a segment that has already started
                // is fetched in full.
                if (paused) {
                    stopped(this);
                    return null;
                }
                // Relative references resolve against the playlist's own URL, so a bare name is
                // fetched from the playlist's folder.
                HttpURLConnection conn = (HttpURLConnection) new URL(from, ref).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Any status other than 200 throws, and the handler in run marks the whole task
                // failed.
                if (conn.getResponseCode() != 200) throw new java.io.IOException("segment " + ref + ": " + conn.getResponseCode());
                // Only the last path segment names the file, so "a/b/seg1.ts" is saved as seg1.ts.
                File part = new File(parts, ref.substring(ref.lastIndexOf('/') + 1));
                try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[16384];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                } finally {
                    conn.disconnect();
                }
            }
            return parts;
        }

        private void saveProgress(long have) {
            ContentValues values = new ContentValues();
            values.put("current_bytes", have);
            DownloadDatabaseHelper.getInstance().update(id, values);
            notifyChanged(id);
        }
    }
}
