/*
 * Checks the shared edit screen that CommonEditActivity shows for several edit types, chosen by
 * the key_edit_type extra. The confirm helper types a value and taps b0n, and refused builds on it
 * to require a toast, an unfinished screen and no result. Type 6, a custom search engine, is
 * reached from the browser's search menu and followed through storage and searching. Types 1, 2
 * and 4 are built directly: a nickname, a download file name and a folder name.
 */
package com.qihoo.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.MenuTaps;
import com.qihoo.browser.browser.download.DownloadRequest;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsCommonEditTest {
    /** Types the value into the edit screen and confirms. */
    private static CommonEditActivity confirm(Intent intent, String value) {
        CommonEditActivity edit = Robolectric.buildActivity(CommonEditActivity.class, intent).setup().get();
        ((TextView) edit.findViewById(R.id.gg)).setText(value);
        edit.findViewById(R.id.b0n).performClick();
        // Runs posted work so the toast and result exist before callers inspect them.
        ShadowLooper.idleMainLooper();
        return edit;
    }

    /** The value fails with the message and the screen stays, returning nothing. */
    private static void refused(Intent intent, String value, int message) {
        CommonEditActivity edit = confirm(intent, value);
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertNull(shadowOf(edit).getResultIntent());
    }

    @Test
    public void customSearchEngineFromTheSearchMenuIsStoredAndSearched() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        MenuTaps.tap(browser, R.string.ajs);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.wl).performClick();
        ShadowLooper.idleMainLooper();
        // Launched for a result, so the edit screen's answer returns to the browser.
        Intent intent = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(6, intent.getIntExtra("key_edit_type", 0));

        refused(intent, "bad url%@", R.string.ih);
        // Each %@ placeholder becomes %1$s in the stored template, so every placeholder takes the
        // same query: "rain" fills both q and p.
        CommonEditActivity edit = confirm(intent, "find.example/s?q=%@&p=%@");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("http://find.example/s?q=%1$s&p=%1$s", shadowOf(edit).getResultIntent().getStringExtra("searchEngine"));
        assertEquals("http://find.example/s?q=rain&p=rain", browser.getHomeRootView().getTab().getSearchUrl("rain"));

        CommonEditActivity again = Robolectric.buildActivity(CommonEditActivity.class, intent).setup().get();
        // Reopening shows %@ again, so the %1$s form never reaches the user.
        assertEquals("http://find.example/s?q=%@&p=%@", ((TextView) again.findViewById(R.id.gg)).getText().toString());
        // a literal percent escape in the address survives saving, editing and searching
        confirm(intent, "find.example/s?ie=%E4&q=%@");
        assertEquals("http://find.example/s?ie=%E4&q=rain", browser.getHomeRootView().getTab().getSearchUrl("rain"));
        again = Robolectric.buildActivity(CommonEditActivity.class, intent).setup().get();
        assertEquals("http://find.example/s?ie=%E4&q=%@", ((TextView) again.findViewById(R.id.gg)).getText().toString());
        // An empty value cancels and clears the stored engine rather than being refused.
        CommonEditActivity cleared = confirm(intent, "");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cleared).getResultCode());
        assertEquals("", AppSettings.BrowserSettings.getCustomSearchEngine());
    }

    @Test
    public void nicknameChecksRunInOrderAndNamesAreCut() {
        // key_nickname is the current name, so typing it again is refused with ak8.
        Intent nick = new Intent().putExtra("key_edit_type", 1).putExtra("key_nickname", "alice");
        // Each value is built to pass every earlier check and fail only the next one. The toast
        // therefore proves the checks run in this order: blank, then the 1-character value, the
        // ExampleCo value, all digits, unchanged, and bad character.
        refused(nick, "  ", R.string.ak5);
        refused(nick, "1", R.string.akg);
        refused(nick, "ExampleCo", R.string.akd);
        refused(nick, "12345", R.string.akc);
        refused(nick, "alice", R.string.ak8);
        refused(nick, "al!ce", R.string.ak7);
        // Leading and trailing spaces are trimmed before the checks and in the result.
        assertEquals("alicia", shadowOf(confirm(nick, " alicia ")).getResultIntent().getStringExtra("nickName"));

        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 130; i++) name.append('a');
        Intent download = new Intent().putExtra("key_edit_type", 2).putExtra("key_filename", "orig").putExtra("extName", ".apk")
                .putExtra("downloadParam", new DownloadRequest("http://d.example/a.apk", "orig.apk", null));
        // A 130-character name is cut to 124 and the .apk extension is appended: 124 plus 4 gives
        // 128 characters in total.
        CommonEditActivity cut = confirm(download, name.toString());
        // RESULT_FIRST_USER marks a confirmed rename, and the updated request comes back in
        // downloadParam.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(cut).getResultCode());
        DownloadRequest request = shadowOf(cut).getResultIntent().getParcelableExtra("downloadParam");
        assertEquals(name.substring(0, 124) + ".apk", request.fileName);
        CommonEditActivity cancelled = Robolectric.buildActivity(CommonEditActivity.class, download).setup().get();
        // Cancelling with b0l still returns the request, with its file name unchanged.
        cancelled.findViewById(R.id.b0l).performClick();
        assertEquals("orig.apk", ((DownloadRequest) shadowOf(cancelled).getResultIntent().getParcelableExtra("downloadParam")).fileName);

        Intent folder = new Intent().putExtra("key_edit_type", 4);
        // A slash is refused first, then a blank name, then a name that is too long; the accepted
        // name is trimmed.
        refused(folder, "a/b", R.string.me);
        refused(folder, "   ", R.string.md);
        refused(folder, name.toString(), R.string.pw);
        assertEquals("Docs", shadowOf(confirm(folder, " Docs ")).getResultIntent().getStringExtra("name"));
    }
}
