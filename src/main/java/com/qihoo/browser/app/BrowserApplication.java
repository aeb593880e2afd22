package com.qihoo.browser.app;

import android.app.Application;

import com.qihoo.browser.AppContext;

/** The running application, under the name the image screens use. */
public class BrowserApplication {
    public static Application getInstance() {
        return AppContext.getApplication();
    }
}
