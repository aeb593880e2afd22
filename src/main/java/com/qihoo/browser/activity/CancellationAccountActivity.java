/*
 * Builds a message and a confirm button in code. A click sends the user id and secret from the
 * account manager to AccountSDK.cancelAccount. The result comes back on the main thread. Only code
 * 0 signs the app out, sets RESULT_OK and closes the screen; any other code leaves the screen open
 * with no message, and the user can press again.
 */
package com.qihoo.browser.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.browser.account.sdk.AccountSDK;
import com.qihoo.browser.browser.usercenter.UserCenterManager;
import com.truefruit.browser.R;

/** Cancels the signed-in account: the account service removes it, the app signs out; RESULT_OK on success. */
public class CancellationAccountActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(R.string.account_cancel_message);
        Button confirm = new Button(this);
        confirm.setId(R.id.account_cancel_confirm);
        confirm.setText(R.string.account_cancel_confirm);
        confirm.setOnClickListener(v -> {
            UserCenterManager manager = UserCenterManager.instance;
            AccountSDK.cancelAccount(manager.getUserId(), manager.getSecret(), result -> {
                if (result.code != 0) return;
                // Signs out through the application context, because this screen finishes two
                // lines later.
                manager.logout(getApplicationContext());
                setResult(RESULT_OK);
                finish();
            });
        });
        root.addView(message, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(confirm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }
}
