/*
 * Data for starting a torrent download, gathered by chaining Builder setters and then calling
 * build. Each setter writes one public field straight into a single instance that the Builder
 * creates up front.
 */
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
        private final TorrentTaskParams params = new TorrentTaskParams();

        public Builder setDownloadPath(String v) { params.downloadPath = v; return this; }

        public Builder setCommand(int v) { params.command = v; return this; }

        public Builder setFilePriorities(String v) { params.filePriorities = v; return this; }

        public Builder setTorrentUri(String v) { params.torrentUri = v; return this; }

        public Builder setTorrentId(String v) { params.torrentId = v; return this; }

        public Builder setTorrentName(String v) { params.torrentName = v; return this; }

        /**
         * Returns the Builder's own instance, not a copy. Setter calls made after build still
         * change the object already handed out, and a second build returns the same object.
         */
        public TorrentTaskParams build() { return params; }
    }
}
