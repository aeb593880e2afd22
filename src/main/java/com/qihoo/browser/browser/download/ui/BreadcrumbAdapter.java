/*
 * Reuses FileListAdapter unchanged to list the folder names that make up the picker's current
 * path.
 */
package com.qihoo.browser.browser.download.ui;

import android.content.Context;

import java.util.List;

/** The picker's breadcrumb: the folder names of the path, the deepest one highlighted (FileListAdapter's rows). */
public class BreadcrumbAdapter extends FileListAdapter {
    public BreadcrumbAdapter(Context context, List<String> items) {
        super(context, items);
    }
}
