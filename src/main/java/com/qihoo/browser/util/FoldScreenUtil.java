package com.qihoo.browser.util;

import com.qihoo.browser.AppContext;

/** Fold-screen state. */
public class FoldScreenUtil {
    /** True while the browser's pages are laid out for the unfolded (expanded) screen. */
    public static boolean isExpanded() {
        return AppContext.isExpandScreen();
    }
}
