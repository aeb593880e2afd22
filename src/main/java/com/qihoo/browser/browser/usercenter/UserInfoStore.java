/*
 * Wraps one private SharedPreferences file and keeps each field under the key account name, dot,
 * field name, so account acc1's nickname is at "acc1.nickname". getInstance makes a new wrapper on
 * each call, but every wrapper uses the same file, so a value saved through one is seen by all the
 * others.
 */
package com.qihoo.browser.browser.usercenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.browser.AppContext;

/** Per-account profile cache (nickname, sex, birthday, phone, encoded tokens). */
public class UserInfoStore {
    private final SharedPreferences prefs;

    private UserInfoStore(Context context) {
        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static UserInfoStore getInstance() {
        return new UserInfoStore(AppContext.getContext());
    }

    private String key(String account, String field) {
        return account + "." + field;
    }

    private void put(String account, String field, String value) {
        // apply writes to disk in the background, but reads see the new value at once.
        prefs.edit().putString(key(account, field), value).apply();
    }

    public String get(String account, String field) {
        // An unset field reads as an empty string, never null; getSex reads 0 when unset.
        return prefs.getString(key(account, field), "");
    }

    public void saveSex(String account, int sex) {
        prefs.edit().putInt(key(account, "sex"), sex).apply();
    }

    public int getSex(String account) {
        return prefs.getInt(key(account, "sex"), 0);
    }

    public void saveBirthday(String account, String birthday) {
        put(account, "birthday", birthday);
    }

    public void saveNickname(String account, String nickname) {
        put(account, "nickname", nickname);
    }

    public void savePhone(String account, String phone) {
        put(account, "phone", phone);
    }

    public void saveQucToken(String account, String token) {
        put(account, "q", token);
    }

    public void saveQucSecret(String account, String secret) {
        put(account, "t", secret);
    }
}
