/*
 * Folder-picking screen for moving favorites. The list and the move itself are handled by
 * `FolderSelectPopup`, built from the launching intent. The popup reports its outcome through
 * `onResult`, which passes it on as this activity's result and finishes. Confirm logs an event and
 * then either moves or simply finishes.
 */
package com.qihoo.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.browser.favhis.FavoritesTree;
import com.qihoo.browser.browser.favhis.FolderSelectPopup;
import com.qihoo.browser.dotting.DottingUtil;
import com.truefruit.browser.R;

public class FavoritesMoveActivity extends ActivityBase implements View.OnClickListener {
    private TextView cancelButton;
    private TextView confirmButton;
    private ListView listView;
    private FolderSelectPopup mover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec);
        cancelButton=findViewById(R.id.gl);
        cancelButton.setOnClickListener(this);
        confirmButton=findViewById(R.id.b0n);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(R.string.a3y);

        TextView title = findViewById(com.bun.miitmdid.R.id.title);
        title.setText(R.string.a5j);

        listView = findViewById(R.id.a07);
        Intent intent = getIntent();

        // When set, confirm is hidden, leaving the cancel button and the popup's `onResult` as the
        // ways to close.
        boolean hideFinishBtn = intent.getBooleanExtra("hide_finish_btn", false);
        if (hideFinishBtn) {
            confirmButton.setVisibility(View.GONE);
        }

        mover = new FolderSelectPopup(this,listView,intent);
        mover.setListener(new FolderSelectPopup.FolderSelectListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // The popup's result code and data are passed through unchanged.
                setResult(resultCode, data);
                finish();
            }

            @Override
            public void onFolderSelected(FavoritesTree.FavoritesNode node) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gl) {
            finish();
        } else if (id == R.id.b0n) {
            // Logged on every confirm tap, even when nothing is moved.
            DottingUtil.onEvent(AppContext.getContext(),"scj_ok_move");
            // When nothing can be moved, finish without a result, so the caller sees
            // `RESULT_CANCELED`. Otherwise `move` runs and closing is left to `onResult`.
            if (!mover.canMove()) {
                finish();
            } else {
                mover.move();
            }
        }
    }
}
