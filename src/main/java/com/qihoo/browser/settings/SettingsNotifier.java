package com.qihoo.browser.settings;

import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its subscribers each change of the settings store, as a SettingsEvent naming the changed key. */
public class SettingsNotifier {
    public static class SettingsEvent {
        public final String key;

        public SettingsEvent(String key) {
            this.key = key;
        }
    }

    public interface Listener {
        void onSettingsChanged(SettingsEvent event);
    }

    private static final List<Listener> sListeners = new CopyOnWriteArrayList<>();
    private static SharedPreferences sPrefs;
    private static final SharedPreferences.OnSharedPreferenceChangeListener sPrefsListener = (prefs, key) -> {
        SettingsEvent event = new SettingsEvent(key);
        for (Listener listener : sListeners) listener.onSettingsChanged(event);
    };

    public static synchronized void addListener(Listener listener) {
        SharedPreferences prefs = AppSettings.BrowserSettings.prefs();
        if (prefs != sPrefs) {
            if (sPrefs != null) sPrefs.unregisterOnSharedPreferenceChangeListener(sPrefsListener);
            sPrefs = prefs;
            sPrefs.registerOnSharedPreferenceChangeListener(sPrefsListener);
        }
        sListeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        sListeners.remove(listener);
    }
}
