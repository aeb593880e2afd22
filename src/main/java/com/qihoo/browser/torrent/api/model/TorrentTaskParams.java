package com.qihoo.browser.torrent.api.model;

/** A torrent download to start: where to, which files ("4,0,4": one priority per file) and from which torrent. */
public class TorrentTaskParams {
    public String downloadPath;
    public int command;
    public String filePriorities;
    public String torrentUri;
    public String torrentId;
    public String torrentName;

    public static class Builder {
        private final TorrentTaskParams p = new TorrentTaskParams();

        public Builder setDownloadPath(String v) { p.downloadPath = v; return this; }

        public Builder setCommand(int v) { p.command = v; return this; }

        public Builder setFilePriorities(String v) { p.filePriorities = v; return this; }

        public Builder setTorrentUri(String v) { p.torrentUri = v; return this; }

        public Builder setTorrentId(String v) { p.torrentId = v; return this; }

        public Builder setTorrentName(String v) { p.torrentName = v; return this; }

        public TorrentTaskParams build() { return p; }
    }
}
