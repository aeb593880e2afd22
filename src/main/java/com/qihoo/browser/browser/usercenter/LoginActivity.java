package com.qihoo.browser.browser.usercenter;

import android.os.Bundle;
import android.widget.EditText;

import com.qihoo.accountsdk.LocalAccounts;
import com.qihoo.browser.activity.ActivityBase;
import com.qihoo.browser.browser.cloud.CloudBookmarkStore;
import com.qihoo.browser.util.ToastHelper;
import com.truefruit.browser.R;

/** Sign-in: an account name and password; signed in, the user's bookmarks are synced. */
public class LoginActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        EditText name = findViewById(R.id.login_name);
        EditText password = findViewById(R.id.login_password);
        findViewById(R.id.login_ok).setOnClickListener(v -> {
            String account = name.getText().toString().trim();
            if (!LocalAccounts.signIn(this, account, password.getText().toString())) {
                ToastHelper.getInstance().show(this, R.string.login_refused);
                return;
            }
            UserCenterManager.login(this, account);
            CloudBookmarkStore.startSync(this, true);
            setResult(RESULT_OK);
            finish();
        });
    }
}
