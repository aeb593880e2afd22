/*
 * Holds one saved login as AutofillStore reads it back; title and summary hand out the site and
 * user name, and iconUrl builds a favicon address from the site.
 */
package com.qihoo.browser.browser.autofill

/** One saved login: the site it belongs to, its user name and password. */
data class AutofillAccount(
    val id: Long,
    val site: String,
    val username: String,
    val password: String,
    val isPreset: Boolean = false
) {
    val title: String? get() = site
    val summary: String? get() = username

    /** The site's icon, as FavIconHelper loads it. */
    fun iconUrl(): String = "http://$site/favicon.ico"
}
