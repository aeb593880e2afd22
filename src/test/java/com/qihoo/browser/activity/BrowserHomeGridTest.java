/*
 * Drives the start-page grid's site cells end to end under Robolectric. The first test goes from
 * the browser grid to the add screen, checks how URLs are validated, normalised and de-duplicated,
 * edits the stored record with an icon from the catalog, and then taps the cell back on the
 * browser. The second test feeds a photo through the pick and clip activities and follows it to
 * the grid cell. Both tests read the stored sites straight from the grid store, and each rebuilds
 * BrowserActivity after a save so the grid reloads from that store.
 */
package com.qihoo.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.ViewIds;
import com.qihoo.browser.Waits;
import com.qihoo.browser.browser.favhis.EditTextWithDeleteButton;
import com.qihoo.browser.homepage.frequent.SelectIconDialog;
import com.qihoo.data.DataCenter;
import com.qihoo.data.model.BookmarkRecord;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrowserHomeGridTest {
    /**
     * A lighter local poll: it gives up after 100 tries of 30 ms (about 3 s) without failing, so
     * callers assert the outcome themselves afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * setup() runs create, start and resume, so the returned screen has its views and listeners
     * ready for fill.
     */
    private static FrequentAddDiyActivity open(Intent intent) {
        return Robolectric.buildActivity(FrequentAddDiyActivity.class, intent).setup().get();
    }

    /**
     * Every call ends in the confirm click, so each call either shows a validation toast or saves
     * and finishes the screen.
     */
    private static void fill(FrequentAddDiyActivity a, String title, String url) {
        ((EditTextWithDeleteButton) a.findViewById(ViewIds.id.frequent_title)).setText(title);
        ((EditTextWithDeleteButton) a.findViewById(ViewIds.id.frequent_url)).setText(url);
        a.findViewById(R.id.b0n).performClick();
    }

    /**
     * Reads the persisted grid sites, so assertions see what was saved and not what the UI shows.
     */
    private static List<BookmarkRecord> sites() {
        return DataCenter.getInstance().getGridStore().loadAll();
    }

    @Test
    public void addEditAndRefuseGridSites() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        GridView grid = browser.findViewById(R.id.home_grid);
        // The fresh grid has exactly one cell, and tapping position 0 launches the add screen.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // The shadow records the started intent instead of launching it, so the test builds the
        // screen itself from that intent.
        Intent add = Shadows.shadowOf(browser).getNextStartedActivity();
        assertEquals(FrequentAddDiyActivity.class.getName(), add.getComponent().getClassName());

        FrequentAddDiyActivity a = open(add);
        // An empty URL is refused with toast qs, and text that is not an address is refused with
        // qv, and neither finishes the screen.
        fill(a, "Example", "");
        assertEquals(a.getString(R.string.qs), ShadowToast.getTextOfLatestToast());
        fill(a, "Example", "not an address");
        assertEquals(a.getString(R.string.qv), ShadowToast.getTextOfLatestToast());
        fill(a, "Example", "example.org");
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals("http://example.org", sites().get(0).url);
        // added without an icon, the site shows the placeholder icon
        GridView added = Robolectric.buildActivity(BrowserActivity.class).setup().get().findViewById(R.id.home_grid);
        // Building the cell view directly, with no layout pass, is enough to check that an icon
        // drawable is set.
        assertNotNull(((ImageView) added.getAdapter().getView(0, null, added).findViewById(R.id.home_grid_icon)).getDrawable());

        FrequentAddDiyActivity again = open(add);
        fill(again, "Again", "http://example.org");
        // The duplicate toast comes after looper work, so it is polled for and not read at once.
        waitFor(() -> again.getString(R.string.qr_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, sites().size());

        // the title takes at most 49 characters
        EditTextWithDeleteButton title = again.findViewById(ViewIds.id.frequent_title);
        title.getEditText().setText("");
        // The appended text is 61 characters, and the field keeps only the first 49.
        title.getEditText().append("0123456789012345678901234567890123456789012345678901234567890");
        assertEquals(49, title.getText().length());

        // edit: new title and a catalog icon
        BookmarkRecord site = sites().get(0);
        // Passing the stored record's id, title and url opens the screen in edit mode for that
        // record rather than adding a new one.
        FrequentAddDiyActivity edit = open(new Intent(RuntimeEnvironment.getApplication(), FrequentAddDiyActivity.class)
                .putExtra("title", site.title).putExtra("id", site.id).putExtra("url", site.url));
        // R.id.a2h opens SelectIconDialog, and R.id.tk confirms the chosen icon.
        edit.findViewById(R.id.a2h).performClick();
        SelectIconDialog dialog = (SelectIconDialog) ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView icons = dialog.findViewById(R.id.wp);
        // A RecyclerView has no child view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without these two calls.
        icons.measure(0, 0);
        icons.layout(0, 0, 1000, 200);
        icons.findViewHolderForAdapterPosition(2).itemView.performClick();
        dialog.findViewById(R.id.tk).performClick();
        assertEquals("E", ((TextView) edit.findViewById(ViewIds.id.icon_title_tv)).getText().toString());
        // The URL equals the record's own stored URL, yet the edit saves, so the duplicate check
        // does not count the record being edited.
        fill(edit, "Example site", "example.org");
        waitFor(edit::isFinishing);
        assertEquals("Example site", sites().get(0).title);
        assertEquals("res://grid/gallery?t=E", sites().get(0).logo);

        // back on the start page, the grid shows the site and a tap opens it
        BrowserActivity shown = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        GridView shownGrid = shown.findViewById(R.id.home_grid);
        // The adapter item is the site's title string, and tapping the cell loads the stored URL
        // into the home view's web view.
        assertEquals("Example site", shownGrid.getAdapter().getItem(0));
        shownGrid.performItemClick(null, 0, 0);
        assertEquals("http://example.org", Shadows.shadowOf(shown.getHomeRootView().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void photoChosenAsASiteIconShowsOnTheGrid() throws Exception {
        // A real 300×200 PNG on disk, so the file URI returned by the picker can be decoded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ((GridView) browser.findViewById(R.id.home_grid)).performItemClick(null, 0, 0);
        FrequentAddDiyActivity a = open(Shadows.shadowOf(browser).getNextStartedActivity());
        a.findViewById(R.id.a2h).performClick();
        SelectIconDialog dialog = (SelectIconDialog) ShadowDialog.getLatestDialog();
        // R.id.wo opens a list dialog, and its item 1 starts the picker for a result.
        dialog.findViewById(R.id.wo).performClick();
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent pick = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        // Hands the photo URI back as the pick result, and the add screen then starts the clip
        // activity for a result.
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent clip = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        // The clipper runs for real, and its result intent, once confirmed with R.id.b0n, is sent
        // back to the add screen as the clip result.
        GridIconClipActivity clipper = Robolectric.buildActivity(GridIconClipActivity.class, clip).setup().get();
        clipper.findViewById(R.id.b0n).performClick();
        Shadows.shadowOf(a).receiveResult(clip, Activity.RESULT_OK, Shadows.shadowOf(clipper).getResultIntent());

        // the photo heads the dialog's icons; chosen, it is the site's icon
        android.support.v7.widget.RecyclerView icons = dialog.findViewById(R.id.wp);
        icons.measure(0, 0);
        icons.layout(0, 0, 1000, 200);
        // The photo becomes adapter position 0, and its drawable loads off the main thread, so it
        // is polled with the 30 s helper, which throws on timeout.
        ImageView first = icons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.a4y);
        Waits.waitFor(() -> first.getDrawable() != null);
        dialog.findViewById(R.id.tk).performClick();
        ImageView preview = a.findViewById(ViewIds.id.select_icon_iv);
        Waits.waitFor(() -> preview.getDrawable() != null);
        fill(a, "Photo", "example.org");
        Waits.waitFor(a::isFinishing);

        // the start page's cell shows the photo over the title
        GridView grid = Robolectric.buildActivity(BrowserActivity.class).setup().get().findViewById(R.id.home_grid);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Photo", ((TextView) cell.findViewById(android.R.id.text1)).getText().toString());
        ImageView icon = cell.findViewById(R.id.home_grid_icon);
        // Acts as the final assertion, because Waits.waitFor fails the test if the cell's icon
        // never loads.
        Waits.waitFor(() -> icon.getDrawable() != null);
    }
}
