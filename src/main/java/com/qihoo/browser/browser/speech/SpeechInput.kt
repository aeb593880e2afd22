/*
 * Starts voice recognition when the microphone permission is held and passes each recognized text
 * to onText. Without the permission, it asks for it through PermissionRequester with a
 * SpeechPermissionCallback and returns without starting recognition in this call.
 */
package com.qihoo.browser.browser.speech

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.alibaba.idst.nui.VoiceRecognizer
import com.qihoo.browser.browser.permission.PermissionRequester

/** The bar's speech button: with the microphone allowed, voice input; otherwise the permission is asked. */
object SpeechInput {
    @JvmStatic
    fun start(activity: Activity, onText: (String) -> Unit) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.get().request(activity, arrayOf(Manifest.permission.RECORD_AUDIO), SpeechPermissionCallback(activity))
            return
        }
        VoiceRecognizer.start(activity, object : VoiceRecognizer.Callback {
            // Each recognized text goes straight to the caller's lambda, on whatever thread the
            // recognizer calls back on.
            override fun onText(text: String) = onText(text)
            override fun onError(error: Int) {}
        })
    }
}
