package com.qihoo.browser.browser.favhis.share

import android.support.v4.app.Fragment
import android.view.View

/** The fragment's view; support Fragment 28 has no requireView(). */
internal fun Fragment.requireView(): View = view ?: throw IllegalStateException("$this has no view")
