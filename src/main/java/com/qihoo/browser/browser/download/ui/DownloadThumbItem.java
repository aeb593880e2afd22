/*
 * An immutable card model for an image folder; every value is fixed at construction and the
 * getters only hand it back.
 */
package com.qihoo.browser.browser.download.ui;

/** An image folder's card: its title, folder path, newest image (cover) and how many images it holds. */
public class DownloadThumbItem {
    private final String title;
    private final String path;
    private final String thumbUrl;
    private final int count;

    public DownloadThumbItem(String title, String path, String thumbUrl, int count) {
        this.title = title;
        this.path = path;
        this.thumbUrl = thumbUrl;
        this.count = count;
    }

    public String getTitle() { return title; }

    public String getPath() { return path; }

    public String getThumbUrl() { return thumbUrl; }

    /** The card's second line: the number of images. */
    public String getUrl() { return String.valueOf(count); }

    public int getCount() { return count; }
}
