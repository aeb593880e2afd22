/*
 * Callback through which metadata parsing hands back one TorrentMetaResult, whether the read
 * succeeded or failed.
 */
package com.qihoo.browser.torrent.api.listener;

import com.qihoo.browser.torrent.api.model.TorrentMetaResult;

/** Hears the result of reading a torrent's metadata. */
public interface ITorrentParseListener {
    void onTorrentParseResult(TorrentMetaResult result);
}
