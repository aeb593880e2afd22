/*
 * Sends named statistics events through DottingUtil for the torrent flows: the finished-torrent
 * dialog, torrent parsing, and the cancel and download choices on links and torrent files. Each
 * public method only picks an event name and the key/value pairs it hands to event, which builds
 * the map.
 */
package com.qihoo.browser.browser.download;

import com.qihoo.browser.dotting.DottingUtil;

import java.util.HashMap;

/** The torrent funnel's statistics: each step is one event with where the torrent came from. */
public class DownloadDotting {
    private static void event(String name, String... kv) {
        HashMap<String, String> map = new HashMap<>();
        // kv is read as alternating keys and values. Null values become empty strings, and an odd
        // trailing key is dropped; for example, ("url", null, "title") gives {url=""}.
        for (int i = 0; i + 1 < kv.length; i += 2) map.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        DottingUtil.onEvent(name, map);
    }

    public static void reportShow(String source, String sourceDetail, String refer) {
        // sourceDetail is sent under the key detail, and the other three dialog events use the
        // same keys.
        event("torrent_finished_dialog_show", "source", source, "detail", sourceDetail, "refer", refer);
    }

    public static void reportPositiveClick(String source, String sourceDetail, String refer) {
        event("torrent_finished_dialog_open", "source", source, "detail", sourceDetail, "refer", refer);
    }

    public static void reportNegativeClick(String source, String sourceDetail, String refer) {
        event("torrent_finished_dialog_cancel", "source", source, "detail", sourceDetail, "refer", refer);
    }

    public static void reportDescClick(String source, String sourceDetail, String refer) {
        event("torrent_finished_dialog_file", "source", source, "detail", sourceDetail, "refer", refer);
    }

    public static void onParseStart() {
        // Sends an empty map.
        event("torrent_parse_start");
    }

    public static void onParseRetry(String url, String title) {
        event("torrent_parse_retry", "url", url, "title", title);
    }

    public static void onParseSuccess(String url, String title, float seconds) {
        // seconds is sent as text, so 1.5f becomes "1.5".
        event("torrent_parse_success", "url", url, "title", title, "time", String.valueOf(seconds));
    }

    public static void onParseFail(String url, String title) {
        event("torrent_parse_fail", "url", url, "title", title);
    }

    public static void onParseCancel(String url, String title, float seconds) {
        event("torrent_parse_cancel", "url", url, "title", title, "time", String.valueOf(seconds));
    }

    public static void onCancelClick(String url, String title) {
        event("torrent_cancel_click", "url", url, "title", title);
    }

    public static void onDownloadClick(String url, String title, String refer) {
        event("torrent_download_click", "url", url, "title", title, "refer", refer);
    }

    public static void onTorrentFileParseSuccess(String url, String title, String torrentRefer) {
        event("torrent_file_parse_success", "url", url, "title", title, "torrent_refer", torrentRefer);
    }

    public static void onTorrentFileCancelClick(String url, String title, String torrentRefer) {
        event("torrent_file_cancel_click", "url", url, "title", title, "torrent_refer", torrentRefer);
    }

    public static void onTorrentFileDownloadClick(String url, String title, String torrentRefer, String refer) {
        // torrentRefer and refer are separate keys, so this event can carry both referrers.
        event("torrent_file_download_click", "url", url, "title", title, "torrent_refer", torrentRefer, "refer", refer);
    }
}
