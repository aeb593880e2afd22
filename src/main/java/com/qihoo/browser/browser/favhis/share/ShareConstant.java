package com.qihoo.browser.browser.favhis.share;

/** Keys of a shared folder's values handed between the share screens. */
public class ShareConstant {
    public static final String INTENT_KEY_SHARE_ID = "share_id";
    public static final String INTENT_KEY_SHARE_TITLE = "share_title";
    public static final String INTENT_KEY_SHARE_DESCRIPTION = "share_description";
    public static final String INTENT_KEY_SHARE_NUMBER = "share_number";
    public static final String INTENT_KEY_SHARE_CODE = "share_code";
    public static final String INTENT_KEY_SHARE_FROM = "share_from";
}
