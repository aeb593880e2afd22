/*
 * Builds a sign-in form in code (name, password, button and message line) and, on a click, passes
 * the trimmed name and the untrimmed password to the account service. A success result records the
 * account in UserCenterManager, which tells its listeners, and then closes the screen with
 * RESULT_OK. Any other result code leaves the screen open and shows a failure message.
 */
package com.qihoo.browser.browser.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.browser.account.sdk.AccountSDK;
import com.truefruit.browser.R;

/**
 * The sign-in stand-in's plain screen: account name and password, handed to the account service.
 * An account name the service does not know yet is made with that password.
 */
public class LoginActivity extends Activity {
    private EditText nameView;
    private EditText passwordView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_sign_in);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameView = new EditText(this);
        // The EditTexts have ids, so Android keeps their typed text when the activity is
        // recreated.
        nameView.setId(R.id.account_login_name);
        nameView.setHint(R.string.account_name_hint);
        passwordView = new EditText(this);
        passwordView.setId(R.id.account_login_password);
        passwordView.setHint(R.string.account_password_hint);
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button signIn = new Button(this);
        signIn.setId(R.id.account_login_button);
        signIn.setText(R.string.account_sign_in);
        signIn.setOnClickListener(v -> signIn());
        messageView = new TextView(this);
        messageView.setId(R.id.account_login_message);
        root.addView(nameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(passwordView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(signIn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(messageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }

    private void signIn() {
        // Only the name is trimmed, so leading or trailing spaces in a password are sent as typed.
        AccountSDK.login(nameView.getText().toString().trim(), passwordView.getText().toString(), result -> {
            // Code 0 is the only success. onLogin stores the account and notifies the login
            // listeners before the screen returns RESULT_OK to whoever started it for a result.
            if (result.code == 0) {
                UserCenterManager.instance.onLogin(result.info);
                setResult(RESULT_OK);
                finish();
            } else {
                // The typed values stay in place, so the user can correct them and try again.
                messageView.setText(R.string.account_sign_in_failed);
            }
        });
    }
}
