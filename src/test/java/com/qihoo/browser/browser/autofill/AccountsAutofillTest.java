/*
 * Exercises saved logins from end to end. Login submits arrive through the JavaScript bridge that
 * the browser tab registers as autofill, and AutofillManager stores them. They are listed and
 * deleted on the account manager screen and offered in a selection dialog when a page reports a
 * login form. Every test starts from the four submits made in openTab, with autofill switched on
 * first.
 */
package com.qihoo.browser.browser.autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.browser.autofill.ui.AccountManagerActivity;
import com.qihoo.browser.browser.autofill.ui.AccountSelectDialog;
import com.qihoo.browser.settings.AppSettings;
import com.truefruit.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class AccountsAutofillTest {
    private BrowserActivity browser;
    private WebView web;
    private AutofillHelper.PageBridge page;

    @Before
    public void openTab() {
        // Switched on before the activity and before any submit, because submits made while it is
        // off are not stored.
        AutofillManager.INSTANCE.setEnabled(true);
        browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        web = browser.getHomeRootView().getWebView();
        // The bridge is taken from the WebView shadow, so the test calls it directly, as page
        // script would.
        page = (AutofillHelper.PageBridge) shadowOf(web).getJavascriptInterface("autofill");
        // logins submitted on pages of two sites
        page.onLoginSubmit("https://mail.example.com/login", "alice", "pw-a");
        page.onLoginSubmit("https://mail.example.com/login", "bob", "pw-b");
        page.onLoginSubmit("https://shop.example.org/signin", "carol", "pw-c");
        // A second submit for the same site and user replaces the earlier one, so three accounts
        // result rather than four.
        page.onLoginSubmit("https://mail.example.com/login", "bob", "pw-b2");
    }

    @Test
    public void savedLoginsListedAndDeleted() {
        AccountManagerActivity screen = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.g0);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is expected to be the second mail.example.com login, so the list keeps the two
        // mail logins together in submit order.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("mail.example.com", ((TextView) row.findViewById(R.id.ke)).getText().toString());
        assertEquals("bob", ((TextView) row.findViewById(R.id.ku)).getText().toString());

        // The long click opens an options PopupWindow. Its first option deletes the row, which
        // takes the count from 3 to 2 and leaves one login for that site.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = findList(popup.getContentView());
        options.getAdapter().getView(0, null, options).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("alice", AutofillManager.INSTANCE.accountsFor("https://mail.example.com/").get(0).getUsername());
        assertEquals(1, AutofillManager.INSTANCE.accountsFor("https://mail.example.com/").size());

        // fz turns the whole feature off, which is stored in the setting read below.
        screen.findViewById(R.id.fz).performClick();
        assertFalse(AppSettings.BrowserSettings.isAutofillManagerEnabled());
    }

    @Test
    public void loginFormOffersSiteAccountsAndFillsTheChoice() {
        page.onLoginForm("https://mail.example.com/login");
        ShadowLooper.idleMainLooper();
        AccountSelectDialog dialog = (AccountSelectDialog) ShadowDialog.getLatestDialog();
        ViewGroup recommended = dialog.findViewById(R.id.kx);
        ViewGroup all = dialog.findViewById(R.id.kz);
        // The recommended group holds the two logins for this site; the all group holds every
        // stored login, three in total.
        assertEquals(2, recommended.getChildCount());
        assertEquals(3, all.getChildCount());
        recommended.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        // Picking a login closes the dialog and fills the page by evaluating script that carries
        // the username and password as quoted strings.
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script.contains("\"alice\"") && script.contains("\"pw-a\""));
    }

    @Test
    public void noOfferWhenSwitchedOffOrSiteUnknown() {
        // A site with no stored login gets no dialog. While autofill is off, neither a form nor a
        // submit has any effect, so the extra submit leaves shop.example.org with its one account.
        page.onLoginForm("https://news.example.net/login");
        ShadowLooper.idleMainLooper();
        assertEquals(null, ShadowDialog.getLatestDialog());
        AutofillManager.INSTANCE.setEnabled(false);
        page.onLoginForm("https://mail.example.com/login");
        page.onLoginSubmit("https://shop.example.org/signin", "dave", "pw-d");
        ShadowLooper.idleMainLooper();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(1, AutofillManager.INSTANCE.accountsFor("https://shop.example.org/").size());
    }

    /**
     * Depth-first search that returns the first ListView under the popup's content, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
