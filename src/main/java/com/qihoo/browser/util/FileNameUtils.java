/*
 * Tests for and strips a file name's last extension, and passes sanitising on to BitmapSaver.
 */
package com.qihoo.browser.util;

/** File-name helpers: extensions. */
public class FileNameUtils {
    public static boolean hasExtension(String name) {
        // The dot must be past index 0, so ".nomedia" has no extension and stays whole, while
        // "a.tar.gz" strips to "a.tar".
        return name != null && name.lastIndexOf('.') > 0;
    }

    public static String stripExtension(String name) {
        return hasExtension(name) ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public static String sanitizeFileName(String name) {
        return BitmapSaver.sanitizeName(name);
    }
}
