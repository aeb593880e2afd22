/*
 * Reads .torrent files fully into memory, decodes them with Bencode, and builds a
 * TorrentMetaResult with the info hash, name, file list and saved priorities. startDownload stores
 * a task row marked with HASH_PREFIX plus the torrent id and saves the priorities under that id.
 * transfer parses the torrent again and hands the selected files to PeerTransfer, whose progress
 * goes to DownloadManager. resumeTask finds the row by the same marker and reloads the priorities,
 * so the value passed to it must be the torrentId used at start.
 */
package com.qihoo.browser.browser.torrent;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo.browser.browser.download.DownloadDatabaseHelper;
import com.doria.busy.BusyTaskHelper;
import com.qihoo.browser.browser.download.DownloadManager;
import com.qihoo.browser.browser.download.DownloadQueryHelper;
import com.qihoo.browser.browser.download.ui.DownloadInfo;
import com.qihoo.browser.browser.download.DownloadTaskHelper;
import com.qihoo.browser.torrent.api.listener.ITorrentParseListener;
import com.qihoo.browser.torrent.api.model.TorrentMetaResult;
import com.qihoo.browser.torrent.api.model.TorrentTaskParams;
import com.qihoo.browser.torrent.filetree.BencodeFileItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import torrentengine.PeerTransfer;

/** The torrent tasks: parsing .torrent metadata, starting the chosen files as a download task, resuming one. */
public class TorrentManager {
    /**
     * Prefix of the _data marker; the text after it is the torrent id that resumeTask searches
     * for.
     */
    public static final String HASH_PREFIX = "application/x-bittorrent#";

    /** Reads the torrent at uri (file path, file:// or http(s)://); never throws: a bad torrent gives code != 0. */
    @SuppressWarnings("unchecked")
    public static TorrentMetaResult parse(String uri) {
        TorrentMetaResult result = new TorrentMetaResult();
        result.torrentUri = uri;
        try {
            byte[] data = read(uri);
            Bencode bencode = new Bencode(data);
            // A root that is not a dictionary fails this cast; that error and every other one land
            // in the catch below.
            Map<String, Object> root = (Map<String, Object>) bencode.read();
            Map<String, Object> info = (Map<String, Object>) root.get("info");
            if (info == null) throw new IllegalArgumentException("no info dictionary");
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // Hashes the info dictionary's bytes exactly as they appear in the file, using the
            // offsets Bencode recorded, rather than a re-encoding of the decoded map.
            sha1.update(data, bencode.infoStart, bencode.infoEnd - bencode.infoStart);
            StringBuilder hex = new StringBuilder();
            // Two lowercase hex digits per byte, 40 characters for SHA-1; %02x prints a negative
            // byte as its unsigned value.
            for (byte b : sha1.digest()) hex.append(String.format("%02x", b));
            result.sha1Hash = hex.toString();
            result.torrentName = Bencode.str(info.get("name"));
            ArrayList<BencodeFileItem> files = new ArrayList<>();
            List<Object> list = (List<Object>) info.get("files");
            // Without a files list the torrent is a single file: named after the torrent, with
            // index 0 and its size taken from length.
            if (list == null) {
                files.add(new BencodeFileItem(result.torrentName, 0, (Long) info.get("length")));
            } else {
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> f = (Map<String, Object>) list.get(i);
                    StringBuilder path = new StringBuilder(result.torrentName);
                    // Each path is the torrent name followed by the path parts joined with '/',
                    // e.g. name A and path [b, c.txt] give A/b/c.txt. The index is the file's
                    // position in the list, which transfer matches against the priorities.
                    for (Object part : (List<Object>) f.get("path")) path.append('/').append(Bencode.str(part));
                    files.add(new BencodeFileItem(path.toString(), i, (Long) f.get("length")));
                }
            }
            for (BencodeFileItem f : files) result.torrentSize += f.getSize();
            result.fileList = files;
            result.fileCount = files.size();
            // Loads the priorities saved for this hash, so a torrent parsed again shows the
            // earlier choices.
            result.filePriorities = DownloadTaskHelper.getFilePriorities(result.sha1Hash);
            result.code = 0;
        } catch (Exception e) {
            result.code = -1;
            // On failure, code is -1 and the message is the exception's class and text, e.g.
            // "IllegalArgumentException: no info dictionary".
            result.message = e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        return result;
    }

    /** Reads the torrent off the main thread and tells the listener; the id cancels it (BusyTaskHelper.cancelTask). */
    public static int parseTorrent(final String uri, final ITorrentParseListener listener) {
        // The listener is called inside the task, on the thread that runs it; this code does not
        // switch to the main thread.
        return BusyTaskHelper.BusyRunner.execute(() -> listener.onTorrentParseResult(parse(uri)));
    }

    /** Adds the chosen files of the torrent as one task in the download list and starts its transfer. */
    public static void startDownload(TorrentTaskParams params) {
        ContentValues values = new ContentValues();
        values.put("url", params.torrentUri);
        values.put("title", params.torrentName);
        values.put("mimetype", "application/x-bittorrent");
        // The marker column that resumeTask queries.
        values.put("_data", HASH_PREFIX + params.torrentId);
        values.put("status", DownloadManager.STATUS_PENDING);
        values.put("created", System.currentTimeMillis());
        // The download path is stored in the referer column.
        values.put("referer", params.downloadPath);
        values.put("category", DownloadQueryHelper.categoryOf("application/x-bittorrent", params.torrentName));
        long id = DownloadDatabaseHelper.getInstance().insert(values);
        // The priorities are saved before the transfer so resumeTask can read them back under the
        // same id.
        DownloadTaskHelper.setFilePriorities(params.torrentId, params.filePriorities);
        // Runs on the caller's thread, and the parse inside it reads the torrent again, from the
        // network when the address is http.
        transfer(id, params.torrentUri, params.filePriorities, params.downloadPath);
    }

    /** Fetches the files whose priority is not 0 into downloadPath, reporting the task's progress. */
    private static void transfer(final long id, String torrentUri, String priorities, String downloadPath) {
        TorrentMetaResult meta = parse(torrentUri);
        if (meta.code != 0) {
            // If the torrent no longer parses, the task is marked failed with total -1 and no
            // transfer starts.
            DownloadManager.getInstance().reportProgress(id, 0, -1, DownloadManager.STATUS_FAILED);
            return;
        }
        // Priorities are a comma list aligned with file indexes. Example: "1,0,1" over three files
        // keeps files 0 and 2. Only an exact "0" drops a file; files past the end of the list, and
        // every file when the list is null, are kept.
        String[] filePriorities = priorities == null ? new String[0] : priorities.split(",");
        List<String> paths = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        for (BencodeFileItem f : meta.fileList) {
            if (f.getIndex() < filePriorities.length && "0".equals(filePriorities[f.getIndex()].trim())) continue;
            paths.add(f.getPath());
            sizes.add(f.getSize());
        }
        // The status comes from the callback: running until finished, then successful or failed
        // according to ok.
        PeerTransfer.start(new File(downloadPath), paths, sizes, (done, total, finished, ok) ->
                DownloadManager.getInstance().reportProgress(id, done, total, !finished ? DownloadManager.STATUS_RUNNING
                        : ok ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED));
    }

    private static byte[] read(String uri) throws Exception {
        InputStream in;
        // http(s) addresses are read from the network, file: addresses through their path, and
        // anything else as a plain file path.
        if (uri.startsWith("http://") || uri.startsWith("https://")) in = new URL(uri).openStream();
        else in = new FileInputStream(new File(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri));
        try {
            // Reads to the end into memory; the stream is closed whether or not reading fails.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Starts the task whose marker is "application/x-bittorrent#hash" again. */
    public static void resumeTask(String hash) {
        DownloadDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
        // Only the first matching row is resumed, and nothing happens when there is none; the
        // cursor is closed either way.
        Cursor c = helper.query("_data=?", new String[]{HASH_PREFIX + hash});
        try {
            if (c.moveToFirst()) {
                DownloadInfo info = helper.parseCursor(c);
                // info.description is passed as the torrent address, and the priorities stored for
                // the hash choose the files again.
                transfer(info.id, info.description, DownloadTaskHelper.getFilePriorities(hash), info.savePath);
            }
        } finally {
            c.close();
        }
    }
}
