package com.qihoo.browser.activity;

/** A bookmark folder opened from the bookmarks list (INTENT_KEY_PARENT_ID, INTENT_KEY_FOLD_NAME...). */
public class FavoriteActivity extends FavoritesAndHistoryActivity {
}
