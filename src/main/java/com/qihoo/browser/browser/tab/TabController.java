package com.qihoo.browser.browser.tab;

import android.content.Intent;
import android.net.Uri;

import com.qihoo.browser.AppContext;
import com.qihoo.browser.BrowserActivity;

/** The browser's tabs: opens a page in the browser screen. */
public class TabController {
    private static final TabController INSTANCE = new TabController();

    public static TabController getInstance() {
        return INSTANCE;
    }

    public void openUrl(String url, boolean newTab) {
        Intent intent = new Intent(AppContext.getContext(), BrowserActivity.class);
        intent.setAction(BrowserActivity.ACTION_SHORTCUT);
        intent.setData(Uri.parse(url));
        intent.putExtra("create_new_tab", newTab);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }
}
