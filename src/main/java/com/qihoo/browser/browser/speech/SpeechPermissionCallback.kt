/*
 * Reacts to a microphone permission request for speech input: a grant does nothing, a denial shows
 * a fixed toast, and a rationale request opens a message dialog.
 */
package com.qihoo.browser.browser.speech

import android.content.Context
import com.qihoo.browser.browser.permission.PermissionCallback
import com.qihoo.browser.dialog.DialogUtil
import com.qihoo.browser.util.ToastHelper
import com.truefruit.browser.R

class SpeechPermissionCallback(private val context: Context): PermissionCallback() {

    override fun onGranted() {}

    override fun onDenied(permission: String) {
        ToastHelper.getInstance().showToast(context, "为了使用语音，请允许访问麦克风");
    }

    override fun onRationale() {
        DialogUtil.showMessageDialog(context, R.string.a57, R.string.a56);
    }

}
