// Stand-in for the vendor's data library (com.qihoo.data): one home-grid site as its store keeps it.
package com.qihoo.data.model;

public class BookmarkRecord {
    public Long id;
    public String title;
    public String url;
    public String logo;
    public int state;
    public int position;

    public Long getId() { return id; }
    public String getTitle() { return title; }
    public String getUrl() { return url; }
    public String getLogo() { return logo; }
}
