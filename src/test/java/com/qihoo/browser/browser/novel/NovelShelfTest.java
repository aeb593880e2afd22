/*
 * Robolectric tests for the novel shelf: the records NovelManager stores, and NovelShelfActivity's
 * list, edit mode and opening of a novel. After each asynchronous write the shared NovelManager
 * instance is read back through novels() and polled with waitFor. The Before method signs out, so
 * the second test's sign-in is the only account in play.
 */
package com.qihoo.browser.browser.novel;

import static com.qihoo.browser.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.browser.readmode.ReadModeManager;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.db.entity.NovelRecord;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NovelShelfTest {


    /**
     * Reads the list again on every call, so each poll sees the latest stored state.
     */
    private static List<NovelRecord> novels() {
        return NovelManager.getInstance().getNovels();
    }

    @org.junit.Before
    public void signedOut() {
        UserCenterManager.instance.logout(null);
    }

    @Test
    public void savingAndUpdatingNovelsWritesEachValueIntoItsOwnColumn() throws Exception {
        NovelManager shelf = NovelManager.getInstance();
        shelf.save("Journey", "Wu", "http://novel.example.org/journey", "", "Chapter 1");
        shelf.save("Dream", "Cao", "http://novel.example.org/dream", "", "Chapter 9");
        waitFor(() -> novels().size() == 2);
        // The second saved novel gets sort index 2.
        assertEquals(2, novels().get(1).getSortIndex());
        // The update time must exceed Integer.MAX_VALUE (2147483647). A current epoch-millisecond
        // value does, while a seconds count or a value cut to an int would not.
        assertTrue(novels().get(0).getUpdateTime() > Integer.MAX_VALUE);

        // Both updates are keyed by the old title. Afterwards the URL and author must be
        // unchanged, showing that each update writes only its own columns.
        shelf.updateChapter("Journey", "Chapter 2");
        shelf.updateTitle("Journey", "Journey to the West", "http://novel.example.org/cover.png");
        waitFor(() -> "Journey to the West".equals(novels().get(0).getTitle()));
        NovelRecord journey = novels().get(0);
        assertEquals("Chapter 2", journey.getNewestChapter());
        assertEquals("http://novel.example.org/cover.png", journey.getIconUrl());
        assertEquals("http://novel.example.org/journey", journey.getUrl());
        assertEquals("Wu", journey.getAuthor());
    }

    @Test
    public void theShelfShowsCoversOpensANovelAndTheUsersName() throws Exception {
        com.qihoo.browser.browser.favhis.FavoritesTestSupport.signIn("reader", "pw");
        // A novel with an empty title is saved first, so it becomes child 0 and must show its URL
        // as its title.
        NovelManager.getInstance().save("", "Anon", "http://novel.example.org/untitled", "", "");
        NovelManager.getInstance().save("Dream", "Cao", "http://novel.example.org/dream", "", "Chapter 9");
        waitFor(() -> novels().size() == 2);
        // MenuTaps.open returns the intent the menu starts, and the shelf is built from that
        // intent.
        android.content.Intent intent = com.qihoo.browser.MenuTaps.open(
                Robolectric.buildActivity(com.qihoo.browser.BrowserActivity.class).setup().get(), NovelShelfActivity.class);
        NovelShelfActivity shelf = Robolectric.buildActivity(NovelShelfActivity.class, intent).setup().get();
        RecyclerView list = shelf.findViewById(R.id.novel_shelf_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("reader", ((TextView) shelf.findViewById(R.id.novel_shelf_user)).getText().toString());
        // Rows exist only after a measure and layout. The same two calls are repeated after each
        // edit click so the rows rebind in the new mode.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        View untitled = list.getChildAt(0);
        assertEquals("http://novel.example.org/untitled", ((TextView) untitled.findViewById(R.id.novel_item_title)).getText().toString());
        View dream = list.getChildAt(1);
        assertEquals(shelf.getString(R.string.novel_subtitle_prefix) + "Cao",
                ((TextView) dream.findViewById(R.id.novel_item_subtitle)).getText().toString());

        shelf.findViewById(R.id.novel_shelf_edit).performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        dream = list.getChildAt(1);
        assertEquals(View.VISIBLE, dream.findViewById(R.id.novel_item_checkbox).getVisibility());
        // In edit mode, a click on a cover checks that row's box and starts no activity.
        dream.findViewById(R.id.novel_item_img).performClick();
        assertTrue(((android.widget.ToggleButton) dream.findViewById(R.id.novel_item_checkbox)).isChecked());
        assertTrue(shadowOf(shelf).getNextStartedActivity() == null);

        // The second edit click leaves edit mode. A cover click then opens the URL and also leaves
        // it as ReadModeManager's pending URL.
        shelf.findViewById(R.id.novel_shelf_edit).performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        list.getChildAt(1).findViewById(R.id.novel_item_img).performClick();
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals("http://novel.example.org/dream", open.getDataString());
        assertEquals("http://novel.example.org/dream", ReadModeManager.takePendingUrl());
    }
}
