/*
 * Sends one event to the statistics agent, with its numbers as string parameters: value always,
 * extra only when given.
 */
package com.qihoo.browser.browser.stats;

import com.qihoo.browser.AppContext;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Map;

/** Usage counters (an event and a value), handed to the statistics agent. */
public class StatsReporter {
    public static final StatsReporter instance = new StatsReporter();
    /**
     * Both names refer to the same object; the reporting methods are static and use neither.
     */
    public static final StatsReporter INSTANCE = instance;

    public static void report(String event, long value) {
        report(event, value, null);
    }

    public static void report(String event, long value, Object extra) {
        Map<String, String> params = new HashMap<>();
        // Example: report("open", 3, 2) sends {value=3, extra=2}; with extra null, only value is
        // sent.
        params.put("value", String.valueOf(value));
        if (extra != null) params.put("extra", String.valueOf(extra));
        QHStatAgent.onEvent(AppContext.getContext(), event, params);
    }
}
