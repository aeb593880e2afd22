/*
 * Mutable holder built with only the enabled flag; callback stays null until a receiver assigns
 * it.
 */
package com.qihoo.browser.settings.events;

import com.qihoo.browser.ImageLoadConfig;

/** The image-loading setting after a change: whether images load, and who reloads them. */
public class Setting {
    public boolean enabled;
    public ImageLoadConfig.Callback callback;

    public Setting(boolean enabled) {
        this.enabled = enabled;
    }
}
