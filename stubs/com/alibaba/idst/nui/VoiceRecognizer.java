// Stands in for the vendor's speech SDK (com.alibaba.idst.nui): one recognition of what the user
// says, done by the platform's speech recognizer; the best text, or an error, goes to the callback.
package com.alibaba.idst.nui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public final class VoiceRecognizer {
    public interface Callback {
        void onText(String text);

        void onError(int error);
    }

    private VoiceRecognizer() {
    }

    public static SpeechRecognizer start(Context context, final Callback callback) {
        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override public void onReadyForSpeech(Bundle params) { }
            @Override public void onBeginningOfSpeech() { }
            @Override public void onRmsChanged(float rmsdB) { }
            @Override public void onBufferReceived(byte[] buffer) { }
            @Override public void onEndOfSpeech() { }
            @Override public void onPartialResults(Bundle partialResults) { }
            @Override public void onEvent(int eventType, Bundle params) { }

            @Override
            public void onError(int error) {
                recognizer.destroy();
                callback.onError(error);
            }

            @Override
            public void onResults(Bundle results) {
                recognizer.destroy();
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts == null || texts.isEmpty()) callback.onError(SpeechRecognizer.ERROR_NO_MATCH);
                else callback.onText(texts.get(0));
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.startListening(intent);
        return recognizer;
    }
}
