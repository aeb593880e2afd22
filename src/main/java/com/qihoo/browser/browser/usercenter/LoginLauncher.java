package com.qihoo.browser.browser.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Opens the sign-in screen (the Bundle's login_destination, launch_mode, from_sign go with it). */
public class LoginLauncher {
    private static final LoginLauncher instance = new LoginLauncher();

    public static LoginLauncher getInstance() {
        return instance;
    }

    public void startLogin(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (bundle != null) intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
