/*
 * A plain holder of one account's identity, tokens and profile. It is Serializable so it can
 * travel in an Intent or Bundle, and getId and getUserId both return userId.
 */
package com.qihoo.browser.browser.usercenter;

import java.io.Serializable;

/** The signed-in account as the app keeps it. sex: 0 unknown, 1 male, 2 female. */
public class UserInfo implements Serializable {
    public String accountName;
    public String userId;
    public String nickname;
    public int sex;
    public String birthday;
    public String phone;
    public String qucToken;
    public String secToken;

    public String getId() {
        return userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountName() {
        return accountName;
    }
}
