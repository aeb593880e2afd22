/*
 * Drives the user-centre screens end to end under Robolectric. Each test signs in through
 * LoginActivity's form, reaches UserCenterActivity through the browser menu, and works its rows,
 * dialogs and child activities by clicks, result hand-offs and main-looper idling. Outcomes are
 * read from preference summaries, toasts, started intents and the per-user values kept by
 * UserInfoStore. The @Before hook logs out, so every test starts signed out, and the helpers idle
 * the main looper so posted work has run before anything is asserted.
 */
package com.qihoo.browser.browser.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.account.sdk.AccountSDK;
import com.qihoo.browser.activity.CancellationAccountActivity;
import com.qihoo.browser.activity.CommonEditActivity;
import com.qihoo.browser.coffer.ListPreference;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.stubserver.LocalServer;
import com.truefruit.browser.R;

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
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AccountsUserCenterTest {

    /**
     * Logging out first means each test begins signed out whatever the previous one left.
     * openUserCenter's outcome depends on that state.
     */
    @Before
    public void signedOut() {
        UserCenterManager.instance.logout(null);
    }

    /**
     * Removes and returns the next intent started through the application, so successive calls
     * walk the started activities in order.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Builds a fresh LoginActivity each time and idles after the click so the sign-in result is
     * handled. Callers read success from isFinishing: a good sign-in closes the screen, and a bad
     * one leaves it open with a message.
     */
    private static LoginActivity signIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.account_login_password)).setText(password);
        login.findViewById(R.id.account_login_button).performClick();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** The launcher's menu, its user-centre row (signed out, the screen closes in onCreate). */
    private static UserCenterActivity openUserCenter() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        com.qihoo.browser.MenuTaps.tap(browser, R.string.us);
        Intent intent = shadowOf(browser).getNextStartedActivity();
        // The screen is built from the menu's real intent, and the idle lets its onCreate decision
        // take effect before callers check isFinishing.
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return center;
    }

    /**
     * The user-centre rows show their current value as the ListPreference summary, e.g. the name
     * under R.id.bhq.
     */
    private static String summary(Activity a, int id) {
        return ((ListPreference) a.findViewById(id)).getSummary().toString();
    }

    /**
     * The row click must start CommonEditActivity for a result with key_edit_type 1; the text goes
     * into R.id.gg and R.id.b0n submits it.
     */
    private static void nickname(UserCenterActivity center, String nick) {
        center.findViewById(R.id.bhq).performClick();
        Intent edit = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(1, edit.getIntExtra("key_edit_type", 0));
        CommonEditActivity editor = Robolectric.buildActivity(CommonEditActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.gg)).setText(nick);
        editor.findViewById(R.id.b0n).performClick();
        // Only a RESULT_OK editor result is handed back to the centre, so a name the editor
        // rejects never reaches it, and the rejection shows up only as the latest toast.
        if (shadowOf(editor).getResultCode() == Activity.RESULT_OK) {
            shadowOf(center).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Signed out, the centre finishes at once and starts LoginActivity. Signed in, it stays open
     * showing the name and an unbound phone. The sign-out confirmation closes it and clears the
     * login, and a wrong password then keeps LoginActivity open with its error text.
     */
    @Test
    public void signInFromTheMenuAndSignOut() {
        UserCenterActivity center = openUserCenter();
        assertTrue(center.isFinishing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(signIn("alice", "secret1").isFinishing());

        center = openUserCenter();
        assertFalse(center.isFinishing());
        assertEquals("alice", summary(center, R.id.bhq));
        assertEquals("未绑定", summary(center, R.id.bhv));
        center.findViewById(R.id.bhy).performClick();
        // R.id.tk confirms the dialog opened by R.id.bhy; the idle lets the logout finish the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tk).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(center.isFinishing());
        assertFalse(UserCenterManager.Companion.isLoggedIn());

        LoginActivity again = signIn("alice", "wrong");
        assertFalse(again.isFinishing());
        assertEquals("帐号或密码错误", ((TextView) again.findViewById(R.id.account_login_message)).getText().toString());
        assertFalse(UserCenterManager.Companion.isLoggedIn());
    }

    @Test
    public void nicknameChecksThenTheAccountService() {
        // carol takes the nickname Carla first, so alice's later attempt at it is refused by the
        // account service rather than by the local check.
        signIn("carol", "pw-c");
        nickname(openUserCenter(), "Carla");
        UserCenterManager.instance.logout(null);
        signIn("alice", "secret1");
        UserCenterActivity center = openUserCenter();
        // The punctuation check fails before any service call. The name stays alice through both
        // refusals, and only the valid, free name is saved, both in the summary and in
        // UserInfoStore under alice's nickname key.
        nickname(center, "Al,ice");
        assertEquals("昵称不能包含标点符号", ShadowToast.getTextOfLatestToast());
        nickname(center, "Carla");
        assertEquals("昵称已被使用", ShadowToast.getTextOfLatestToast());
        assertEquals("alice", summary(center, R.id.bhq));
        nickname(center, "Alicia");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Alicia", summary(center, R.id.bhq));
        assertEquals("Alicia", UserInfoStore.getInstance().get("alice", "nickname"));
    }

    @Test
    public void sexBirthdayAndAccountPagesAreKept() {
        signIn("alice", "secret1");
        UserCenterActivity center = openUserCenter();
        center.findViewById(R.id.bhr).performClick();
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking list item 1 stores sex 2 and shows 女.
        shadowOf(sex.getListView()).performItemClick(1);
        center.findViewById(R.id.bhs).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is saved and shown as 1995-05-20.
        birthday.updateDate(1995, 4, 20);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("女", summary(center, R.id.bhr));
        assertEquals(2, UserInfoStore.getInstance().getSex("alice"));

        // The R.id.bhu row opens a SingleTabActivity whose extra_url carries the
        // /profile/chuserpwdwap? path.
        center.findViewById(R.id.bhu).performClick();
        Intent page = next();
        assertEquals("com.qihoo.browser.activity.SingleTabActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("extra_url").contains("/profile/chuserpwdwap?"));

        // the account service keeps them: a later sign-in shows them
        UserCenterManager.instance.logout(null);
        signIn("alice", "secret1");
        center = openUserCenter();
        assertEquals("女", summary(center, R.id.bhr));
        assertEquals("1995-05-20", summary(center, R.id.bhs));

        // After a token refresh the stored q must equal the NO_WRAP Base64 of the new access
        // token, so the refresh is written through to UserInfoStore.
        AccountSDK.refreshToken();
        ShadowLooper.idleMainLooper();
        String q = UserCenterManager.instance.getAccessToken();
        assertEquals(Base64.encodeToString(q.getBytes(), Base64.NO_WRAP), UserInfoStore.getInstance().get("alice", "q"));
    }

    @Test
    public void accountPagesBindThePhoneAndChangeThePassword() throws Exception {
        LocalServer server = new LocalServer(RuntimeEnvironment.getApplication());
        AppSettings.BrowserSettings.prefs().edit().putString("service_url", server.getUrl()).commit();
        signIn("alice", "secret1");
        UserCenterActivity center = openUserCenter();
        center.findViewById(R.id.bhv).performClick();
        submit(next().getStringExtra("extra_url"), "13800000000");
        assertEquals("13800000000", summary(center, R.id.bhv));
        assertEquals("13800000000", UserInfoStore.getInstance().get("alice", "phone"));

        center.findViewById(R.id.bhu).performClick();
        submit(next().getStringExtra("extra_url"), "secret2");
        UserCenterManager.instance.logout(null);
        // After the password page, the old password fails and the new one signs in.
        assertFalse(signIn("alice", "secret1").isFinishing());
        assertTrue(signIn("alice", "secret2").isFinishing());
        server.stop();
    }

    /** What the page's form sends. */
    private static void submit(String pageUrl, String value) throws Exception {
        assertTrue(pageUrl.startsWith("http://127.0.0.1:"));
        // The value is appended with &, which assumes the page URL already carries a query string.
        // Only a 200 response passes, and the idle lets the centre's updated summary land.
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl + "&value=" + value).openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void avatarFromGalleryIsClippedAndUploaded() throws Exception {
        signIn("alice", "secret1");
        UserCenterActivity center = openUserCenter();
        // A 300x200 PNG in the cache folder serves as the gallery pick. List item 1 of the avatar
        // dialog must start ACTION_PICK, and the centre then starts PhotoClipActivity for a
        // result, whose result code is handed back.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        center.findViewById(R.id.bhn).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent clip = shadowOf(center).getNextStartedActivityForResult().intent;
        PhotoClipActivity clipper = Robolectric.buildActivity(PhotoClipActivity.class, clip).setup().get();
        clipper.findViewById(R.id.account_clip_done).performClick();
        shadowOf(center).receiveResult(clip, shadowOf(clipper).getResultCode(), null);
        // The upload runs off the main thread, so this polls up to 50 times at 100 ms (about five
        // seconds) until AccountSDK reports an avatar path, idling between sleeps.
        for (int i = 0; i < 50 && AccountSDK.getAvatar().isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs work posted after the path appeared, such as the toast, before the
        // assertions.
        ShadowLooper.idleMainLooper();
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(AccountSDK.getAvatar()).length() > 0);
    }

    @Test
    public void cancelledAccountIsGoneAndSignInOpens() {
        signIn("alice", "secret1");
        UserCenterActivity center = openUserCenter();
        // Confirming on CancellationAccountActivity must set RESULT_OK. Handing that back makes
        // the centre finish, sign out and start LoginActivity.
        center.findViewById(R.id.bhw).performClick();
        Intent cancel = shadowOf(center).getNextStartedActivityForResult().intent;
        CancellationAccountActivity screen = Robolectric.buildActivity(CancellationAccountActivity.class, cancel).setup().get();
        screen.findViewById(R.id.account_cancel_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(center).receiveResult(cancel, Activity.RESULT_OK, null);
        assertTrue(center.isFinishing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(UserCenterManager.Companion.isLoggedIn());
        // the name is free again: any password makes a new account
        assertTrue(signIn("alice", "another").isFinishing());
    }
}
