package com.qihoo.browser.browser.page;

import android.app.Activity;

import com.qihoo.browser.dotting.DottingUtil;

/** Reports that a page of the app was seen (statistics). */
public class PageVisitHelper {
    public static void onVisit(Activity activity, String page) {
        DottingUtil.onEvent(activity, "page_visit_" + page);
    }
}
