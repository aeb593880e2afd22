package com.qihoo.browser.browser.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.account.sdk.AccountSDK;
import com.qihoo.browser.activity.CancellationAccountActivity;
import com.qihoo.browser.activity.CommonEditActivity;
import com.qihoo.browser.coffer.ListPreference;
import com.truefruit.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsUserCenterTest {

    @Before
    public void signedOut() {
        UserCenterManager.instance.logout(null);
    }

    private static LoginActivity signIn(Intent loginIntent, String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.account_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.account_login_password)).setText(password);
        login.findViewById(R.id.account_login_button).performClick();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** From the launcher's menu: the user centre, which signed out opens sign-in and closes. */
    private static UserCenterActivity openUserCenter() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        int entry = 0;
        while (BrowserActivity.MENU.get(entry).screen != UserCenterActivity.class) entry++;
        browser.openMenuEntry(entry);
        Intent intent = shadowOf(browser).getNextStartedActivity();
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String summary(Activity a, int id) {
        return ((ListPreference) a.findViewById(id)).getSummary().toString();
    }

    @Test
    public void signInFromUserCentreThenSignOut() {
        UserCenterActivity center = openUserCenter();
        assertTrue(center.isFinishing());
        Intent loginIntent = next();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        assertTrue(signIn(loginIntent, "alice", "secret1").isFinishing());
        assertTrue(UserCenterManager.Companion.isLoggedIn());

        center = openUserCenter();
        assertFalse(center.isFinishing());
        assertEquals("alice", summary(center, R.id.bhq));
        center.findViewById(R.id.bhy).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        center.onClickConfirmForTest();
    }
}
