package com.qihoo.browser.browser;

import java.io.Serializable;

/**
 * A row of the bookmarks table: a web bookmark (type 0), a folder (type 1) or a saved news item; types 5 and 6
 * are the pseudo folders of the PC bookmarks and the news favorites that the list pins at the top.
 */
public class BookmarkItem implements Serializable {
    public int id;
    public int parentId;
    public int type;
    public String title;
    public String url;
    public String label;
    public String logo;
    /** News items: plain text, the news template JSON, the SDK's extra data, the platform icon and name. */
    public String text;
    public String template;
    public String extra;
    public String iconUrl;
    public String platformName;
    public int rank;
    public int position;
    public long lastModifyTime;
    public boolean dirty;
    /** Id that the cloud store knows the row by. */
    public String syncId;
    /** Titles of the folders above the row, "/"-joined. */
    public String path;
    /** 1 = an online (PC) item, read only. */
    public int source;
    public int readOnly;
    public int childCount;
    public int count;
    public boolean added;
    public boolean frequentLoaded;
    public boolean changed;
    public String folderName;

    public BookmarkItem() {
    }

    public BookmarkItem(int id, String title, String url, int type) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.type = type;
    }

    public void copyFrom(BookmarkItem o) {
        id = o.id; parentId = o.parentId; type = o.type; title = o.title; url = o.url; label = o.label;
        logo = o.logo; text = o.text; template = o.template; extra = o.extra; iconUrl = o.iconUrl;
        platformName = o.platformName; rank = o.rank; position = o.position; lastModifyTime = o.lastModifyTime;
        dirty = o.dirty; syncId = o.syncId; path = o.path; source = o.source; readOnly = o.readOnly;
        childCount = o.childCount; count = o.count; added = o.added; frequentLoaded = o.frequentLoaded;
        changed = o.changed; folderName = o.folderName;
    }

    public static class Builder {
        private final BookmarkItem item = new BookmarkItem();

        public Builder title(String title) { item.title = title; return this; }
        public Builder parentId(int parentId) { item.parentId = parentId; return this; }
        public Builder type(int type) { item.type = type; return this; }
        public Builder label(String label) { item.label = label; return this; }
        public BookmarkItem build() { return item; }
    }
}
