/*
 * Edits one folder record. onCreate fills the name field and a FolderSelectPopup, and each pick in
 * the popup rewrites the record's parentId. save checks the trimmed name, writes the record,
 * broadcasts the change and closes. The picker callback and save share the same record object, so
 * the parent picked last is the one saved.
 */
package com.qihoo.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.browser.favhis.FavoritesTree;
import com.qihoo.browser.browser.favhis.FolderSelectPopup;
import com.qihoo.browser.db.FavoritesDb;
import com.qihoo.browser.util.ToastHelper;
import com.truefruit.browser.R;

import java.util.ArrayList;

/**
 * New folder (action.new_folder) or edit folder (action.edit_folder) for the record in folder_record: its name
 * and the folder it sits in. Saving answers 103 and tells the lists (fav_data_changed_receiver).
 */
public class FavoritesFolderActivity extends ActivityBase {
    public static final int RESULT_SAVED = 103;

    private BookmarkItem folder;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_folder);
        folder = (BookmarkItem) getIntent().getSerializableExtra("folder_record");
        // Without a passed record a blank item is created. The type is forced to 1 either way, so
        // even a passed record is saved as a folder.
        if (folder == null) folder = new BookmarkItem();
        folder.type = 1;
        boolean edit = "action.edit_folder".equals(getIntent().getAction());
        ((TextView) findViewById(R.id.title)).setText(edit ? R.string.fav_edit_folder : R.string.p8);
        nameEdit = findViewById(R.id.folder_name);
        nameEdit.setText(folder.title);
        Intent config = new Intent();
        // The picker opens with the folder's current parent already checked.
        config.putExtra("default_checked", folder.parentId);
        config.putExtra("create_tree_from_news", getIntent().getBooleanExtra("intent_from_news", false));
        if (edit) {
            ArrayList<BookmarkItem> self = new ArrayList<>();
            self.add(folder);
            // When editing, the folder itself is excluded from the picker so it cannot become its
            // own parent.
            config.putExtra("extra_ignore_folder", self);
        }
        FolderSelectPopup picker = new FolderSelectPopup(this, (ListView) findViewById(R.id.folder_parent), config);
        picker.setOnFolderSelectedListener(new FolderSelectPopup.OnFolderSelectedListener() {
            @Override
            public void onFolderSelected(FavoritesTree.FavoritesNode node) {
                // A node with no bookmark stands for the top level and gives parentId 0.
                folder.parentId = node.getBookmark() == null ? 0 : node.getBookmark().id;
            }

            @Override
            public void onActivityResult(int requestCode, Intent extras) {
            }
        });
        // gl closes without saving anything; b0n runs save.
        findViewById(R.id.gl).setOnClickListener(v -> finish());
        findViewById(R.id.b0n).setOnClickListener(v -> save());
    }

    private void save() {
        // The name is trimmed first, so a name of only spaces counts as empty and is rejected.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastHelper.getInstance().show(this, R.string.fav_folder_name_empty);
            return;
        }
        // Clashes are checked only inside the chosen parent. Editing folder 5 named Work and
        // keeping that name finds id 5, its own, and passes; a new folder named Work there finds 5
        // and is refused.
        int existing = FavoritesDb.findFolderId(this, name, folder.parentId);
        if (existing > 0 && existing != folder.id) {
            ToastHelper.getInstance().show(this, R.string.fav_folder_exists);
            return;
        }
        folder.title = name;
        folder.dirty = true;
        // A positive id updates the existing row; any other id inserts a new row.
        if (folder.id > 0) FavoritesDb.update(this, folder);
        else FavoritesDb.insert(this, folder);
        // Sent after the database write, so the lists that reload on this broadcast see the saved
        // folder.
        sendBroadcast(new Intent("fav_data_changed_receiver"));
        setResult(RESULT_SAVED);
        finish();
    }
}
