/*
 * Starts LoginActivity with the caller's extras, and writes an account's profile fields into
 * UserInfoStore under that account's name. It is one shared instance, and startLogin does the same
 * as launch.
 */
package com.qihoo.browser.browser.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Opens the sign-in screen; keeps the signed-in account's profile once it changes. */
public class LoginLauncher {
    private static final LoginLauncher INSTANCE = new LoginLauncher();

    public static LoginLauncher getInstance() {
        return INSTANCE;
    }

    /** bundle: login_destination, launch_mode (int), from_sign (boolean), from_page (String). */
    public void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (bundle != null) intent.putExtras(bundle);
        // Android refuses to start an activity from a context that is not an Activity, such as the
        // application, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startLogin(Activity activity, Bundle bundle) {
        launch(activity, bundle);
    }

    /** Saves the account's profile in the per-account store. */
    public void updateUserInfo(Context context, UserInfo userInfo, boolean changed) {
        // Only the store is written; the UserInfo that UserCenterManager holds in memory is left
        // as it is. Null text fields are saved as empty strings, which matches what the store
        // returns for unset fields.
        if (userInfo == null) return;
        UserInfoStore store = UserInfoStore.getInstance();
        String account = userInfo.accountName;
        store.saveNickname(account, userInfo.nickname == null ? "" : userInfo.nickname);
        store.saveSex(account, userInfo.sex);
        store.saveBirthday(account, userInfo.birthday == null ? "" : userInfo.birthday);
        store.savePhone(account, userInfo.phone == null ? "" : userInfo.phone);
    }
}
