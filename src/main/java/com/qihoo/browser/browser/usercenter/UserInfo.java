package com.qihoo.browser.browser.usercenter;

import java.io.Serializable;

/** The signed-in account: its id, name and the two sign-in cookies (Q, T). */
public class UserInfo implements Serializable {
    private final String userId;
    private final String accountName;
    public String qucToken;
    public String secToken;

    public UserInfo(String userId, String accountName, String qucToken, String secToken) {
        this.userId = userId;
        this.accountName = accountName;
        this.qucToken = qucToken;
        this.secToken = secToken;
    }

    public String getId() { return userId; }

    public String getUserId() { return userId; }

    public String getAccountName() { return accountName; }
}
