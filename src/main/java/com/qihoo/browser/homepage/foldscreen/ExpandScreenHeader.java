package com.qihoo.browser.homepage.foldscreen;

import com.qihoo.browser.ImageLoadConfig;

/** The header of the expanded (fold) screen; remembers the homepage mode it was last drawn for. */
public class ExpandScreenHeader {
    /** The homepage mode before the last change in the settings; null after a reset. */
    public static ImageLoadConfig.HomepageMode homepageMode;
}
