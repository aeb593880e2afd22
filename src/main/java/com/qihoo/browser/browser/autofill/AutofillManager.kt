/*
 * Fronts the saved logins and the autofill switch. Pages are keyed by their URL's host and the
 * rows live in an AutofillStore. The switch lives in the browser settings, and in-memory observers
 * hear every setEnabled. The store is made lazily and made again whenever AppContext returns a
 * different context object.
 */
package com.qihoo.browser.browser.autofill

import android.content.Context
import android.net.Uri
import com.qihoo.browser.AppContext
import com.qihoo.browser.settings.AppSettings

/** Saved logins and the autofill switch. */
object AutofillManager {

    private var store: AutofillStore? = null
    private var storeContext: Context? = null

    private val enabledObservers = ArrayList<(Boolean) -> Unit>()

    private fun store(): AutofillStore {
        val context = AppContext.getContext()
        // The check is by identity, so the store is always opened on the current context.
        if (store == null || storeContext !== context) {
            store = AutofillStore(context)
            storeContext = context
        }
        return store!!
    }

    /** Hands every saved account to the callback; null when there is none. */
    fun loadAccounts(callback: (ArrayList<AutofillAccount>?) -> Unit) {
        val list = store().query(null)
        callback(if (list.isEmpty()) null else list)
    }

    /** The accounts saved for the host of this page. */
    fun accountsFor(url: String?): ArrayList<AutofillAccount> {
        val host = siteOf(url) ?: return ArrayList()
        return store().query(host)
    }

    fun saveAccount(url: String?, username: String?, password: String?) {
        val host = siteOf(url)
        if (host == null || username.isNullOrEmpty()) return
        store().save(host, username, password ?: "")
    }

    fun deleteAccount(account: AutofillAccount) {
        store().delete(account.id)
    }

    fun isEnabled(): Boolean = AppSettings.BrowserSettings.isAutofillManagerEnabled()

    /** Stores the switch and tells the observers. */
    fun setEnabled(enabled: Boolean) {
        AppSettings.BrowserSettings.setAutofillManagerEnabled(enabled)
        // The loop runs over a copy, so an observer may remove itself while being told.
        for (observer in ArrayList(enabledObservers)) observer(enabled)
    }

    /** The observer hears the current state at once, then each change. */
    fun observeAutofillEnabled(observer: (Boolean) -> Unit) {
        enabledObservers.add(observer)
        observer(isEnabled())
    }

    fun removeObserver(observer: (Boolean) -> Unit) {
        enabledObservers.remove(observer)
    }

    private fun siteOf(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        return Uri.parse(url).host
    }
}
