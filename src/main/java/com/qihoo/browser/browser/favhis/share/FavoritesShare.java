package com.qihoo.browser.browser.favhis.share;

/** Sharing of bookmark folders: made ready when the bookmarks screen opens. */
public class FavoritesShare {
    public static final FavoritesShare instance = new FavoritesShare();
    private boolean ready;

    public void init() {
        if (ready) return;
        ready = true;
    }
}
