/*
 * Robolectric test of the home view's voice button. It covers the microphone permission request,
 * the toast shown on denial, and how a recognition result becomes a page load once the permission
 * is granted.
 */
package com.qihoo.browser.browser.speech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qihoo.browser.BrowserActivity;
import com.qihoo.browser.browser.permission.PermissionRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountsSpeechTest {
    /**
     * Depth-first search for the first Button whose text equals 语音, returning null if none is
     * found. contentEquals compares against the CharSequence label without converting it.
     */
    private static Button voiceButton(View view) {
        if (view instanceof Button && "语音".contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = voiceButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void microphoneAskedDenialToastsGrantGoesToVoiceInput() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        Button voice = voiceButton(browser.getHomeRootView());
        voice.performClick();
        // Robolectric records the permission request as an activity started for result, and the
        // requested permission names are in its REQUEST_PERMISSIONS_NAMES extra.
        String[] asked = shadowOf(browser).getNextStartedActivityForResult().intent
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // The denial is delivered by hand to the PermissionRequester fragment. Idling the main
        // looper then lets the toast post.
        Fragment request = browser.getFragmentManager().findFragmentByTag(PermissionRequester.TAG);
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals("为了使用语音，请允许访问麦克风", ShadowToast.getTextOfLatestToast());

        // With the permission granted, the second click goes straight to recognition, and the
        // latest recognizer is fed a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        voice.performClick();
        Bundle results = new Bundle();
        ArrayList<String> texts = new ArrayList<>();
        texts.add("news.example.com");
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnResults(results);
        ShadowLooper.idleMainLooper();
        // The spoken bare host must be loaded as an http URL. Any trailing slash is stripped
        // before comparing.
        assertEquals("http://news.example.com", shadowOf(browser.getHomeRootView().getWebView()).getLastLoadedUrl().replaceAll("/$", ""));
    }
}
