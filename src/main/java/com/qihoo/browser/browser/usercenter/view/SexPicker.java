/*
 * Lists two choices and sends the chosen value to the account service. Only on a success result is
 * it copied into the in-memory profile, the store and the row's summary, which shows the chosen
 * item's text.
 */
package com.qihoo.browser.browser.usercenter.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.qihoo.browser.account.sdk.AccountSDK;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.browser.usercenter.UserInfo;
import com.qihoo.browser.browser.usercenter.UserInfoStore;
import com.qihoo.browser.coffer.ListPreference;
import com.truefruit.browser.R;

/** Picks the sex (1 male, 2 female), saves it with the account service and the store, and shows it. */
public class SexPicker {
    private final Activity activity;
    private final ListPreference item;

    public SexPicker(Activity activity, ListPreference item) {
        this.activity = activity;
        this.item = item;
    }

    public void show() {
        final String[] items = {activity.getString(R.string.v7), activity.getString(R.string.pf)};
        new AlertDialog.Builder(activity).setTitle(R.string.ak3).setItems(items, (dialog, which) -> {
            // The first item gives 1 and the second gives 2, so 0 (unknown) can never be chosen
            // here.
            final int sex = which + 1;
            UserCenterManager manager = UserCenterManager.instance;
            AccountSDK.modifyUserCustomInfo(manager.getUserId(), manager.getSecret(), "sex", sex, result -> {
                UserInfo user = manager.getUserInfo();
                // Nothing changes on a failure code, or when nobody is signed in by the time the
                // answer comes.
                if (result.code != 0 || user == null) return;
                user.sex = sex;
                UserInfoStore.getInstance().saveSex(user.accountName, sex);
                item.setSummary(items[which]);
            });
        }).show();
    }
}
