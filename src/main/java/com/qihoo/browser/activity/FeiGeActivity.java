package com.qihoo.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.browser.favhis.FavoritesTree;
import com.qihoo.browser.browser.favhis.FolderSelectPopup;
import com.qihoo.browser.browser.favhis.share.FavoritesShare;
import com.qihoo.browser.browser.favhis.share.ShareConstant;
import com.qihoo.browser.browser.favhis.share.ShareDialogFragment;
import com.qihoo.browser.browser.usercenter.LoginLauncher;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.db.FavoritesDb;
import com.qihoo.browser.util.ToastHelper;
import com.truefruit.browser.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The user's shared folders (title and code) and sharing another folder, with an optional password. */
public class FeiGeActivity extends ActivityBase {
    private final Handler main = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> shares;
    private final List<String> shareIds = new ArrayList<>();
    private int folderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feige);
        findViewById(R.id.gl).setOnClickListener(v -> finish());
        shares = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.feige_shares)).setAdapter(shares);
        ((ListView) findViewById(R.id.feige_shares)).setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, ShareDetailActivity.class).putExtra(ShareConstant.INTENT_KEY_SHARE_ID, shareIds.get(position))));
        // A caller naming a folder by its id (INTENT_KEY_PARENT_ID) has it chosen; signed out, that id
        // is of the local store, not of the account's that sharing uses.
        if (UserCenterManager.instance.isLoggedIn()) folderId = getIntent().getIntExtra("INTENT_KEY_PARENT_ID", 0);
        Intent config = new Intent().putExtra("default_checked", folderId > 0 ? folderId : -1);
        FolderSelectPopup folders = new FolderSelectPopup(this, (ListView) findViewById(R.id.feige_folders), config);
        folders.setOnFolderSelectedListener(new FolderSelectPopup.OnFolderSelectedListener() {
            @Override
            public void onFolderSelected(FavoritesTree.FavoritesNode node) {
                folderId = node.getBookmark() == null ? 0 : node.getBookmark().id;
            }

            @Override
            public void onActivityResult(int requestCode, Intent extras) {
            }
        });
        findViewById(R.id.feige_share).setOnClickListener(v -> shareFolder());
        if (!UserCenterManager.instance.isLoggedIn()) {
            LoginLauncher.getInstance().startLogin(this, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserCenterManager.instance.isLoggedIn()) reload();
    }

    private void reload() {
        new Thread(() -> {
            try {
                JSONArray list = FavoritesShare.list();
                List<String> rows = new ArrayList<>(), ids = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject share = list.getJSONObject(i);
                    ids.add(share.getString("share_id"));
                    rows.add(getString(R.string.share_row, share.getString("title"), share.getInt("number"), share.getString("code")));
                }
                main.post(() -> {
                    shares.clear();
                    shares.addAll(rows);
                    shareIds.clear();
                    shareIds.addAll(ids);
                });
            } catch (Exception e) {
                main.post(() -> ToastHelper.getInstance().show(this, R.string.share_failed));
            }
        }).start();
    }

    /** The share card of a new share, once its QR code image is made. */
    private void showCard(BookmarkItem folder, String shareId, String password) {
        int count = FavoritesDb.queryBookmarks("" + folder.id, "0").size();
        ShareDialogFragment.Companion.createBarcodeChecker().map(ready -> {
            Bundle args = new Bundle();
            args.putString(ShareConstant.INTENT_KEY_SHARE_TITLE, folder.title);
            args.putString(ShareConstant.INTENT_KEY_SHARE_ID, shareId);
            args.putInt(ShareConstant.INTENT_KEY_SHARE_NUMBER, count);
            args.putString(ShareConstant.INTENT_KEY_SHARE_CODE, password);
            args.putString(ShareConstant.INTENT_KEY_SHARE_FROM, "sharing");
            ShareDialogFragment card = new ShareDialogFragment();
            card.setArguments(args);
            card.show(getSupportFragmentManager(), "share_card");
            return ready;
        }).onMain().param(shareId);
    }

    private void shareFolder() {
        final BookmarkItem folder = folderId > 0 ? FavoritesDb.queryById(this, folderId) : null;
        if (folder == null) {
            ToastHelper.getInstance().show(this, R.string.share_pick_folder);
            return;
        }
        final String password = ((EditText) findViewById(R.id.feige_password)).getText().toString().trim();
        new Thread(() -> {
            try {
                JSONObject share = FavoritesShare.share(this, folder, "", password);
                reload();
                main.post(() -> showCard(folder, share.optString("share_id"), password));
            } catch (Exception e) {
                main.post(() -> ToastHelper.getInstance().show(this, R.string.share_failed));
            }
        }).start();
    }
}
