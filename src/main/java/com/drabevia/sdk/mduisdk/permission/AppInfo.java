/*
 * Holds one app's display name together with its icon drawable, which the list adapter reads when
 * it fills each row.
 */
package com.drabevia.sdk.mduisdk.permission;

import android.graphics.drawable.Drawable;

/**
 * App信息
 */
public class AppInfo {
    private Drawable icon;
    private String name;

    public AppInfo(String name,Drawable icon) {
        this.icon = icon;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
