/*
 * Plain data holder that a parser fills. On success the name, total size, file list, priority
 * string, hash and file count describe the torrent.
 */
package com.qihoo.browser.torrent.api.model;

import com.qihoo.browser.torrent.filetree.BencodeFileItem;

import java.util.ArrayList;

/** What a torrent's metadata says: code 0 when it was read, else message tells why not. */
public class TorrentMetaResult {
    public int code;
    public String message;
    public String torrentName;
    public long torrentSize;
    public ArrayList<BencodeFileItem> fileList;
    public String filePriorities;
    public String sha1Hash;
    public String torrentUri;
    public int fileCount;
}
