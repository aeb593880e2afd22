/*
 * A plain holder filled by AccountSDK from the session (name, uid, q, t) and the profile
 * (nickname, phone). Profile fields stay null when there is no profile.
 */
package com.qihoo.browser.account.api.model;

/** A signed-in account as the account service describes it. */
public class AccountInfo {
    public String mQ;
    public String mT;
    public String mUserName;
    public String mQid;
    public String mNickname;
    public String mSecPhoneNumber;
}
