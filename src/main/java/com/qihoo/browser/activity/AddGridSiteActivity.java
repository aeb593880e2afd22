/*
 * Sets INTENT_FROM to its own class name before the base onCreate runs, so code that reads the
 * intent during creation already sees the grid-pick marker.
 */
package com.qihoo.browser.activity;

import android.os.Bundle;

/** Picks bookmarks to add to the home grid: the bookmarks list in its grid-pick mode. */
public class AddGridSiteActivity extends FavoritesAndHistoryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("INTENT_FROM", AddGridSiteActivity.class.getName());
        super.onCreate(savedInstanceState);
    }
}
