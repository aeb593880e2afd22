package com.qihoo.browser.activity;

/** Shares a bookmark folder: the sharing screen with the folder its extras name (INTENT_KEY_PARENT_ID) chosen. */
public class FavoritesShareActivity extends FeiGeActivity {
}
