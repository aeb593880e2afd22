/*
 * Robolectric tests for sharing a bookmark folder: creating a share from FeiGeActivity, its QR
 * card, claiming a scanned share from another account, and the share detail screen. Each test runs
 * against a LocalServer started in Before and stopped in After, and the assertions read that
 * server's favorites.shares map. Tests sign in through FavoritesTestSupport first. A share is then
 * made either through the UI or directly with FavoritesShare.share. Results that arrive
 * asynchronously, such as toasts, list counts and fragment views, are polled with waitFor.
 */
package com.qihoo.browser.browser.favhis.share;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.activity.FavoritesAndHistoryActivity;
import com.qihoo.browser.activity.FeiGeActivity;
import com.qihoo.browser.activity.FeiGeDetailActivity;
import com.qihoo.browser.activity.ShareDetailActivity;
import com.qihoo.browser.dialog.InputDialog;
import com.qihoo.browser.barcode.core.BarcodeManager;
import com.qihoo.browser.browser.BookmarkItem;
import com.qihoo.browser.browser.favhis.FavoritesTestSupport;
import com.qihoo.browser.db.FavoritesDb;
import com.qihoo.browser.dialog.ScanFavShareDialog;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.stubserver.LocalServer;
import com.truefruit.browser.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareFavoritesTest {
    /**
     * A new server is assigned for each test, and each test reads the shares it created from
     * server.favorites.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = FavoritesTestSupport.startServer();
    }

    @After
    public void stopServer() {
        FavoritesTestSupport.stopServer(server);
    }


    private static BookmarkItem folderWithSites(String title) {
        BookmarkItem folder = new BookmarkItem.Builder().title(title).parentId(0).type(1).build();
        FavoritesDb.insert(AppContext.get(), folder);
        for (String site : new String[]{"http://a.example.org", "http://b.example.org"}) {
            BookmarkItem item = new BookmarkItem(0, site.substring(7), site, 0);
            // folder.id is read after the insert, so the children attach to the folder that was
            // just stored.
            item.parentId = folder.id;
            FavoritesDb.addFavorite(AppContext.get(), item);
        }
        return folder;
    }

    @Test
    public void theBookmarksScreensSharingEntrySharesAFolder() throws Exception {
        FavoritesTestSupport.signIn("alice", "pw");
        folderWithSites("Trip");
        FavoritesAndHistoryActivity bookmarks = FavoritesTestSupport.openBookmarks();
        RecyclerView list = bookmarks.findViewById(R.id.a08);
        // Without an explicit measure and layout the RecyclerView creates no children, so zv could
        // not be found. The 1080 by 4000 size leaves room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewById(R.id.zv).performClick();
        Intent intent = shadowOf(bookmarks).getNextStartedActivity();
        FeiGeActivity feige = Robolectric.buildActivity(FeiGeActivity.class, intent).setup().get();
        feige.findViewById(R.id.feige_share).performClick();
        // Sharing before a folder is picked must only show the share_pick_folder toast.
        assertEquals(feige.getString(R.string.share_pick_folder), ShadowToast.getTextOfLatestToast());
        ListView folders = feige.findViewById(R.id.feige_folders);
        // Position 1 of the folder list is the one picked, by clicking its a1s view.
        folders.getAdapter().getView(1, null, folders).findViewById(R.id.a1s).performClick();
        ((EditText) feige.findViewById(R.id.feige_password)).setText("pw");
        feige.findViewById(R.id.feige_share).performClick();
        ListView shares = feige.findViewById(R.id.feige_shares);
        waitFor(() -> shares.getAdapter().getCount() == 1);
        // Only one share exists, so the first value in the map is the one just made. It must carry
        // both site urls, and its code must appear in the list item's text.
        JSONObject kept = server.favorites.shares.values().iterator().next();
        assertEquals(2, kept.getJSONArray("urls").length());
        assertTrue(shares.getAdapter().getItem(0).toString().contains(kept.getString("code")));
    }

    @Test
    public void theShareCardShowsTheSharesQrCodeAndSavesItsImage() throws Exception {
        FavoritesTestSupport.signIn("alice", "pw");
        folderWithSites("Trip");
        // A package with this name is installed; the card's b90 view is asserted visible below.
        android.content.pm.PackageInfo chat = new android.content.pm.PackageInfo();
        chat.packageName = "com.tencent.mm";
        shadowOf(AppContext.get().getPackageManager()).installPackage(chat);
        // Write permission is granted so the QR image can be saved under the download directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeiGeActivity feige = Robolectric.buildActivity(FeiGeActivity.class).setup().get();
        ListView folders = feige.findViewById(R.id.feige_folders);
        folders.getAdapter().getView(1, null, folders).findViewById(R.id.a1s).performClick();
        ((EditText) feige.findViewById(R.id.feige_password)).setText("pw");
        feige.findViewById(R.id.feige_share).performClick();
        waitFor(() -> feige.getSupportFragmentManager().findFragmentByTag("share_card") != null);
        ShareDialogFragment card = (ShareDialogFragment) feige.getSupportFragmentManager().findFragmentByTag("share_card");
        waitFor(() -> card.getView() != null);
        View view = card.getView();
        String shareId = server.favorites.shares.values().iterator().next().getString("share_id");
        assertEquals("Trip", ((TextView) view.findViewById(R.id.share_photo_title)).getText().toString());
        // The counter reads 2 because folderWithSites adds two sites.
        assertEquals("网站: 2", ((TextView) view.findViewById(R.id.share_photo_number)).getText().toString());
        assertEquals("密码：pw", ((TextView) view.findViewById(R.id.share_photo_password)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.b90).getVisibility());
        // The test waits for b92 to turn GONE and only then reads the QR file.
        waitFor(() -> view.findViewById(R.id.b92).getVisibility() == View.GONE);
        // The QR image is saved with the share_id as its file name, and decoding it must give text
        // ending in "ID:" plus that id.
        File qr = new File(AppSettings.BrowserSettings.defaultDownloadDir(), shareId);
        assertTrue(BarcodeManager.getInstance().scanImage(qr.getPath()).endsWith("ID:" + shareId));

        View top = view.findViewById(R.id.share_photo_top);
        // The top view is given a 1080 by 1200 size before b93 is clicked. Success shows toast a9w
        // and leaves a file at getExportPath.
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 1200);
        view.findViewById(R.id.b93).performClick();
        waitFor(() -> AppContext.get().getString(R.string.a9w).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(AppSettings.BrowserSettings.getExportPath()).isFile());
    }

    @Test
    public void aScannedShareIsSavedAndAWrongPasswordRefused() throws Exception {
        FavoritesTestSupport.signIn("alice", "pw");
        // The share is created directly, not through the UI. Its code, with CODE_PREFIX in front,
        // is written as a barcode image to card.png.
        JSONObject share = FavoritesShare.share(AppContext.get(), folderWithSites("Trip"), "Good places", "pw");
        File card = new File(AppContext.get().getFilesDir(), "card.png");
        assertTrue(BarcodeManager.getInstance().showBarcodeTip(FavoritesShare.CODE_PREFIX + share.getString("code"), card.getPath()));
        // Switching to bob makes the scan a claim by a different account. The bookmarks activity
        // is set up before the scan.
        FavoritesTestSupport.signIn("bob", "pw");
        Robolectric.buildActivity(FavoritesAndHistoryActivity.class).setup();

        // Scanning the image must return the same prefixed code, and the dialog then appears
        // asynchronously.
        assertEquals(FavoritesShare.CODE_PREFIX + share.getString("code"), BarcodeManager.getInstance().scanImage(card.getPath()));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScanFavShareDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Trip", ((TextView) dialog.findViewById(R.id.wd)).getText().toString());
        assertEquals("Good places", ((TextView) dialog.findViewById(R.id.wf)).getText().toString());
        // The password field wg must be shown for this share, which was created with a password.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.wg).getVisibility());
        ((EditText) dialog.findViewById(R.id.wg)).setText("bad");
        dialog.findViewById(R.id.tk).performClick();
        waitFor(() -> AppContext.get().getString(R.string.share_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password shows the share_wrong_password toast and clears the field.
        assertEquals("", ((EditText) dialog.findViewById(R.id.wg)).getText().toString());
        ((EditText) dialog.findViewById(R.id.wg)).setText("pw");
        dialog.findViewById(R.id.tk).performClick();
        waitFor(() -> AppContext.get().getString(R.string.share_saved).equals(ShadowToast.getTextOfLatestToast()));
        // After the right password, a top-level Trip folder holding both sites must exist.
        int trip = FavoritesDb.findFolderId(AppContext.get(), "Trip", 0);
        assertEquals(2, FavoritesDb.queryByParent(AppContext.get(), trip, "").size());
    }

    @Test
    public void theShareDetailLoadsEditsCopiesShowsAllAndCancels() throws Exception {
        FavoritesTestSupport.signIn("alice", "pw");
        JSONObject share = FavoritesShare.share(AppContext.get(), folderWithSites("Trip"), "Good places", "pw");
        FeiGeActivity feige = Robolectric.buildActivity(FeiGeActivity.class).setup().get();
        ListView shares = feige.findViewById(R.id.feige_shares);
        // The share made before the activity started must be listed once the load finishes.
        waitFor(() -> shares.getAdapter().getCount() == 1);
        shares.performItemClick(null, 0, 0);
        ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class, shadowOf(feige).getNextStartedActivity()).setup().get();
        TextView title = detail.findViewById(R.id.share_detail_title1);
        waitFor(() -> "Trip".equals(title.getText().toString()));
        assertEquals("Good places", ((TextView) detail.findViewById(R.id.share_detail_description)).getText().toString());
        // The password view shows the share's code.
        assertEquals(share.getString("code"), ((TextView) detail.findViewById(R.id.share_detail_password)).getText().toString());

        detail.findViewById(R.id.share_detail_edit_title).performClick();
        ShadowLooper.idleMainLooper();
        View editor = ((InputDialog) detail.getSupportFragmentManager().findFragmentByTag("input")).getView();
        ((EditText) editor.findViewById(R.id.input_edit)).setText(" ");
        // A title of a single space is refused with a toast, so whitespace alone counts as empty.
        editor.findViewById(R.id.input_confirm).performClick();
        waitFor(() -> "标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) editor.findViewById(R.id.input_edit)).setText("Holiday");
        editor.findViewById(R.id.input_confirm).performClick();
        waitFor(() -> "Holiday".equals(title.getText().toString()));
        // The rename must reach the server, whose shares map is keyed by code.
        assertEquals("Holiday", server.favorites.shares.get(share.getString("code")).getString("title"));

        detail.findViewById(R.id.share_detail_copy).performClick();
        // The copy action puts the share code on the clipboard.
        assertEquals(share.getString("code"), ((android.content.ClipboardManager) detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        detail.findViewById(R.id.share_detail_show_all).performClick();
        // One-element arrays let the lambdas store the captured intent, because locals used inside
        // a lambda must be effectively final.
        Intent[] all = new Intent[1];
        waitFor(() -> (all[0] = shadowOf(detail).getNextStartedActivity()) != null);
        ListView sites = Robolectric.buildActivity(FeiGeDetailActivity.class, all[0]).setup().get().findViewById(R.id.share_sites);
        assertEquals(2, sites.getAdapter().getCount());
        android.content.pm.PackageInfo chat = new android.content.pm.PackageInfo();
        chat.packageName = "com.tencent.mm";
        shadowOf(AppContext.get().getPackageManager()).installPackage(chat);
        detail.findViewById(R.id.share_detail_qr_code).performClick();
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("share_qr") != null
                && detail.getSupportFragmentManager().findFragmentByTag("share_qr").getView() != null);
        View card = detail.getSupportFragmentManager().findFragmentByTag("share_qr").getView();
        View top = card.findViewById(R.id.share_photo_top);
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 1200);
        card.findViewById(R.id.b90).performClick();
        Intent[] sent = new Intent[1];
        // The send intent is read from the application's shadow, not the activity's. It must be
        // ACTION_SEND aimed at the package installed above.
        waitFor(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());

        // Cancelling and confirming must delete the share on the server. The looper is then
        // advanced 300 ms before the activity is checked as finishing.
        detail.findViewById(R.id.share_detail_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tk).performClick();
        waitFor(() -> server.favorites.shares.isEmpty());
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(detail.isFinishing());
    }
}
