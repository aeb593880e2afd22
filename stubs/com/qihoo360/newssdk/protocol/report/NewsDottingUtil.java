// Stand-in for the news SDK (com.qihoo360.newssdk), which no registry serves: the reasons a feed refresh reports.
package com.qihoo360.newssdk.protocol.report;

public class NewsDottingUtil {
    public enum DottingRefresh {
        DOTTING_PULL(1), DOTTING_CLICK(2), DOTTING_OTHER(3);

        public final int value;

        DottingRefresh(int value) { this.value = value; }
    }
}
