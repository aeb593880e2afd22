/*
 * Opens a date dialog set to the saved birthday, or to 1 January 1990, and sends the chosen date
 * to the account service. Only after a success result is the date copied into the in-memory
 * profile, the store and the preference row's summary.
 */
package com.qihoo.browser.browser.usercenter.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.TextUtils;

import com.qihoo.browser.account.sdk.AccountSDK;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.qihoo.browser.browser.usercenter.UserInfo;
import com.qihoo.browser.browser.usercenter.UserInfoStore;
import com.qihoo.browser.coffer.ListPreference;

import java.util.Locale;

/** Picks the birthday (yyyy-MM-dd), saves it with the account service and the store, and shows it. */
public class BirthdayPicker {
    private final Activity activity;
    private final ListPreference item;

    public BirthdayPicker(Activity activity, ListPreference item) {
        this.activity = activity;
        this.item = item;
    }

    public void show() {
        int year = 1990, month = 0, day = 1;
        UserInfo user = UserCenterManager.instance.getUserInfo();
        // Only a value shaped like 2001-07-09 is parsed; anything else keeps the default date.
        if (user != null && !TextUtils.isEmpty(user.birthday) && user.birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            String[] parts = user.birthday.split("-");
            year = Integer.parseInt(parts[0]);
            // DatePickerDialog months run from 0 to 11, hence the minus one here and the plus one
            // when formatting. So 2001-07-09 opens at month 6, and picking that date gives back
            // 2001-07-09.
            month = Integer.parseInt(parts[1]) - 1;
            day = Integer.parseInt(parts[2]);
        }
        new DatePickerDialog(activity, (view, y, m, d) -> save(String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d)),
                year, month, day).show();
    }

    void save(final String birthday) {
        UserCenterManager manager = UserCenterManager.instance;
        AccountSDK.modifyUserCustomInfo(manager.getUserId(), manager.getSecret(), "birthday", birthday, result -> {
            UserInfo user = manager.getUserInfo();
            // A failure code, or nobody being signed in when the answer arrives, leaves everything
            // as it was.
            if (result.code != 0 || user == null) return;
            user.birthday = birthday;
            UserInfoStore.getInstance().saveBirthday(user.accountName, birthday);
            item.setSummary(birthday);
        });
    }
}
