/*
 * Adapts SettingsNotifier to ResultObserver. Each change of key "image_load_mode" publishes a
 * fresh Setting read from the store, and other keys are ignored.
 */
package com.qihoo.browser.settings.events;

import com.doria.observer.ResultObserver;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.settings.SettingsNotifier;

/** Tells observers each change of the image-loading setting, while they live. */
public class SettingEvents {
    public static void subscribe(final ResultObserver<Setting, Object> observer) {
        SettingsNotifier.addListener(new SettingsNotifier.Listener() {
            @Override
            public void onSettingsChanged(SettingsNotifier.SettingsEvent event) {
                // A dead observer is removed on the next change of any key, before the key is
                // checked.
                if (!observer.isAlive()) SettingsNotifier.removeListener(this);
                else if ("image_load_mode".equals(event.key)) {
                    // Reads the current value from the store rather than from the event, so the
                    // observer gets the state after the write.
                    observer.publish(new Setting(AppSettings.BrowserSettings.isLoadImagesEnabled()));
                }
            }
        });
    }
}
