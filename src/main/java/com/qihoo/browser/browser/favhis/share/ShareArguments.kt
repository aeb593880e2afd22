package com.qihoo.browser.browser.favhis.share

/** The share card's argument keys: the same keys ShareConstant gives the share screens (the password is the code). */
object ShareArguments {
    fun keyTitle() = ShareConstant.INTENT_KEY_SHARE_TITLE
    fun keyDescription() = ShareConstant.INTENT_KEY_SHARE_DESCRIPTION
    fun keyShareId() = ShareConstant.INTENT_KEY_SHARE_ID
    fun keyWebsiteNumber() = ShareConstant.INTENT_KEY_SHARE_NUMBER
    fun keyFrom() = ShareConstant.INTENT_KEY_SHARE_FROM
    fun keyPassword() = ShareConstant.INTENT_KEY_SHARE_CODE
}
