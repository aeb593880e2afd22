/*
 * Links a WebView to the saved logins, and attach must run first so page scripts can reach
 * PageBridge under the name autofill. After each load, onPageFinished injects FIND_FORM. That
 * script calls onLoginForm when a password field exists and hooks the form's submit to
 * onLoginSubmit. onLoginForm hops to the main thread, where offerAccounts shows the site's
 * accounts and injects fillScript's result for the one picked. Every entry point checks
 * AutofillManager.isEnabled first, so turning the switch off stops both offering and saving.
 */
package com.qihoo.browser.browser.autofill

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.qihoo.browser.browser.autofill.ui.AccountSelectDialog
import org.json.JSONObject

/**
 * The tab's autofill hook: a page with a password field reports its login form, the saved accounts
 * of its site are offered (AccountSelectDialog) and the choice is filled in; a submitted login is saved.
 */
object AutofillHelper {

    /**
     * Only the first password field on the page counts, and the user name is the first text, email
     * or untyped input of its form. Without a form, no submit hook is added, so nothing gets
     * saved, though accounts are still offered.
     */
    private const val FIND_FORM = "(function(){var p=document.querySelector('input[type=password]');if(!p)return;" +
            "var f=p.form;var u=f?f.querySelector('input[type=text],input[type=email],input:not([type])'):null;" +
            "if(f)f.addEventListener('submit',function(){autofill.onLoginSubmit(location.href,u?u.value:'',p.value);});" +
            "autofill.onLoginForm(location.href);})()"

    /**
     * Bridge calls arrive off the main thread, so they are posted here before touching the WebView
     * or showing a dialog.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun onAutofillEnabled() {
        AutofillManager.setEnabled(true)
    }

    /** Joins the hook to the tab's web view. */
    @JvmStatic
    fun attach(webView: WebView) {
        webView.addJavascriptInterface(PageBridge(webView), "autofill")
    }

    @JvmStatic
    fun onPageFinished(webView: WebView) {
        if (AutofillManager.isEnabled()) webView.evaluateJavascript(FIND_FORM, null)
    }

    /** Offers the accounts of the page's site; the one picked is filled into the form. */
    @JvmStatic
    fun offerAccounts(webView: WebView, url: String) {
        if (!AutofillManager.isEnabled()) return
        val recommend = AutofillManager.accountsFor(url)
        if (recommend.isEmpty()) return
        val all = ArrayList<AutofillAccount>()
        // loadAccounts calls back before it returns and passes null for an empty store, so all is
        // already filled, or left empty, when the dialog is built.
        AutofillManager.loadAccounts { if (it != null) all.addAll(it) }
        AccountSelectDialog.show(webView.context, recommend, all, object : AccountSelectDialog.OnAccountSelectListener {
            override fun onAccountSelected(account: AutofillAccount) {
                webView.evaluateJavascript(fillScript(account), null)
            }
        })
    }

    @JvmStatic
    fun fillScript(account: AutofillAccount): String =
        "(function(){var p=document.querySelector('input[type=password]');if(!p)return;" +
            "var f=p.form;var u=f?f.querySelector('input[type=text],input[type=email],input:not([type])'):null;" +
            "if(u)u.value=" + JSONObject.quote(account.username) + ";p.value=" + JSONObject.quote(account.password) + ";})()"

    /** What the page's script calls (on the web view's own thread). */
    class PageBridge(private val webView: WebView) {
        @JavascriptInterface
        fun onLoginForm(url: String) {
            mainHandler.post { offerAccounts(webView, url) }
        }

        @JavascriptInterface
        fun onLoginSubmit(url: String, username: String, password: String) {
            if (AutofillManager.isEnabled()) AutofillManager.saveAccount(url, username, password)
        }
    }
}
