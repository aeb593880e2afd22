// Stand-in for the vendor's database library (com.qihoo.db, a greenDAO build), which no registry
// serves: a novel on the bookshelf.
package com.qihoo.db.entity;

public class NovelRecord {
    Long id;
    private String title;
    private String author;
    private String url;
    private String iconUrl;
    private String newestChapter;
    private int sortIndex;
    private long updateTime;
    private boolean checked;

    public Long getId() { return id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getNewestChapter() { return newestChapter; }
    public void setNewestChapter(String newestChapter) { this.newestChapter = newestChapter; }
    public int getSortIndex() { return sortIndex; }
    public void setSortIndex(int sortIndex) { this.sortIndex = sortIndex; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    /** A flag of the shelf's edit mode, not stored. */
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
