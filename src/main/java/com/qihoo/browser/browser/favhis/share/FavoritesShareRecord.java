package com.qihoo.browser.browser.favhis.share;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/** A shared folder as the share service hands it: its title and its sites. */
public class FavoritesShareRecord implements Serializable {
    @Expose
    private String title;
    @Expose
    public List<Site> list;

    public static class Site implements Serializable {
        @Expose
        public String title;
        @Expose
        public String url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
