package com.qihoo.browser.activity;

/** Shares a bookmark folder. */
public class FavoritesShareActivity extends ActivityBase {
}
