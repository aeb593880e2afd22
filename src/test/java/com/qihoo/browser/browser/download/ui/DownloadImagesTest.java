/*
 * Exercises the image manager reached from the launcher's menu: folders holding images show as
 * cards with a count, a card opens that folder's grid, a grid cell opens a viewer, and selected
 * images or whole folders can be deleted or moved. setUp writes zero-filled files under Pictures
 * and DCIM/Camera on external storage. tiny.jpg is only 100 bytes and the counts below expect two
 * images in Pictures, so it is left out of the listing. Child screens are started from the intents
 * their callers record, and a picker result is simulated with receiveResult.
 */
package com.qihoo.browser.browser.download.ui;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.MenuTaps;
import com.truefruit.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The image manager from the launcher's menu: folder cards, a folder's grid, opening, deleting and moving images. */
@RunWith(RobolectricTestRunner.class)
public class DownloadImagesTest {
    private File pictures, camera;

    @Before
    public void setUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        pictures = new File(root, "Pictures");
        camera = new File(root, "DCIM/Camera");
        // The files hold only zero bytes; the tests rely on their names, sizes and folders, not on
        // decodable image data.
        image(new File(pictures, "a.jpg"), 6000);
        image(new File(pictures, "b.png"), 7000);
        image(new File(pictures, "tiny.jpg"), 100);
        image(new File(camera, "c.jpg"), 8000);
    }

    private static void image(File f, int size) throws Exception {
        // Creates the folder, e.g. DCIM/Camera, before writing, since FileOutputStream does not
        // create parent folders.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }


    /**
     * Measures and lays the list out at 1080x1920 so the RecyclerView creates child views that can
     * be read and clicked.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks tk when it is visible and tm otherwise, then idles the main looper so the dialog's
     * action runs before any assertion.
     */
    private static void confirm() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View h = dialog.findViewById(R.id.tk);
        (h.getVisibility() == View.VISIBLE ? h : dialog.findViewById(R.id.tm)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foldersShowAsCardsAndOpenTheirGrid() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        DownloadImageActivity manager = start(DownloadImageActivity.class, MenuTaps.open(browser, DownloadImageActivity.class));
        // The cards load in the background, so the test waits for exactly two: Pictures and
        // Camera.
        waitFor(() -> laidOut(manager, R.id.y5).getChildCount() == 2);
        View first = laidOut(manager, R.id.y5).getChildAt(0);
        // The Pictures card shows the dy string as its title and a count of 2, a.jpg and b.png
        // without tiny.jpg.
        assertEquals(manager.getString(R.string.dy), ((TextView) first.findViewById(R.id.y3)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.y4)).getText().toString());
        assertEquals("Camera", ((TextView) laidOut(manager, R.id.y5).getChildAt(1).findViewById(R.id.y3)).getText().toString());

        first.performClick();
        Intent open = shadowOf(manager).getNextStartedActivity();
        // Clicking a card starts the folder screen with the folder's absolute path in "path".
        assertEquals(pictures.getAbsolutePath(), open.getStringExtra("path"));
        ImgFolderDetailActivity folder = start(ImgFolderDetailActivity.class, open);
        RecyclerView grid = folder.findViewById(R.id.xv);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // The folder grid has four columns.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        laidOut(folder, R.id.xv).getChildAt(0).performClick();
        // Tapping a cell opens an ACTION_VIEW intent for a file in Pictures with an image/ type.
        Intent viewer = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(viewer.getData().getPath().startsWith(pictures.getAbsolutePath()));
        assertTrue(viewer.getType().startsWith("image/"));
    }

    @Test
    public void deletingImagesLeavesTheOthersAndMovingTakesThemToTheFolderPicked() throws Exception {
        // Started directly with path and title, as the card click would.
        ImgFolderDetailActivity folder = start(ImgFolderDetailActivity.class,
                new Intent().putExtra("path", pictures.getAbsolutePath()).putExtra("title", "Pictures"));
        RecyclerView grid = folder.findViewById(R.id.xv);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // xg enters selection, the first cell is selected, xd asks to delete, and confirm accepts.
        folder.findViewById(R.id.xg).performClick();
        laidOut(folder, R.id.xv).getChildAt(0).performClick();
        folder.findViewById(R.id.xd).performClick();
        confirm();
        assertEquals(1, grid.getAdapter().getItemCount());
        // Exactly one of a.jpg and b.png must remain; which one depends on the grid's order.
        assertEquals(1, (new File(pictures, "a.jpg").exists() ? 1 : 0) + (new File(pictures, "b.png").exists() ? 1 : 0));

        folder.findViewById(R.id.xg).performClick();
        laidOut(folder, R.id.xv).getChildAt(0).performClick();
        // xc starts the picker with the selected paths in "files"; the remaining image is read
        // from there.
        folder.findViewById(R.id.xc).performClick();
        Intent pick = shadowOf(folder).getNextStartedActivity();
        String left = ((java.util.List<String>) pick.getSerializableExtra("files")).get(0);
        // Stands in for the picker returning Camera as "dir" together with the same file list,
        // which starts the move.
        shadowOf(folder).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("dir", camera.getAbsolutePath()).putExtra("files", pick.getSerializableExtra("files")));
        File moved = new File(camera, new File(left).getName());
        // The move runs in the background, so the test waits until the file is in Camera and the
        // grid is empty.
        waitFor(() -> moved.exists() && grid.getAdapter().getItemCount() == 0);
        assertFalse(new File(left).exists());
    }

    @Test
    public void deletingAFolderRemovesItsImagesAndItsCard() throws Exception {
        DownloadImageActivity manager = start(DownloadImageActivity.class, new Intent());
        waitFor(() -> laidOut(manager, R.id.y5).getChildCount() == 2);
        // Selecting the second card, Camera, and deleting it removes the whole folder's images.
        manager.findViewById(R.id.xg).performClick();
        laidOut(manager, R.id.y5).getChildAt(1).performClick();
        manager.findViewById(R.id.xd).performClick();
        confirm();
        // The ix toast reports the deletion; Pictures keeps its files and only its card remains.
        assertEquals(manager.getString(R.string.ix), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(camera, "c.jpg").exists());
        assertTrue(new File(pictures, "a.jpg").exists());
        assertEquals(1, laidOut(manager, R.id.y5).getAdapter().getItemCount());
    }
}
