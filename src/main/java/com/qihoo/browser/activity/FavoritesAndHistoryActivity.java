/*
 * Creates a frame with a fresh view id and commits FavoritesFragment into it with commitNow, so
 * the fragment is attached before onCreate returns and getFragment works right away. A non-empty
 * INTENT_KEY_FOLD_NAME becomes the title. The editing flag is only stored here for other code to
 * set and read. Back presses go only to the fragment, which decides whether the screen closes.
 */
package com.qihoo.browser.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.browser.browser.favhis.FavoritesFragment;

/** The bookmarks screen: hosts FavoritesFragment on the folder its intent names (the root by default). */
public class FavoritesAndHistoryActivity extends ActivityBase {
    protected FavoritesFragment fragment;
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        String folder = getIntent().getStringExtra("INTENT_KEY_FOLD_NAME");
        if (!TextUtils.isEmpty(folder)) setTitle(folder);
        fragment = new FavoritesFragment();
        getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
    }

    public FavoritesFragment getFragment() {
        return fragment;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    @Override
    public void onBackPressed() {
        fragment.onBackPressed();
    }
}
