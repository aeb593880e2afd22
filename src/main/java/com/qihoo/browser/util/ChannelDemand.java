/*
 * Decides from the channel string in SystemInfo whether the install is restricted, and exposes
 * that as the ad-filter switch and as a one-line dump.
 */
package com.qihoo.browser.util;



/** What the install's channel asks of the app: restricted channels turn the channel feature and the ad filter off. */
public class ChannelDemand {
    /**
     * Matched case-sensitively at the start of the channel. A null channel is never restricted.
     */
    private static final String RESTRICTED_PREFIX = "restricted";

    public static boolean isRestricted() {
        String channel = SystemInfo.getChannel();
        return channel != null && channel.startsWith(RESTRICTED_PREFIX);
    }

    public static boolean isAdFilterHidden() { return isRestricted(); }

    public static String dump() {
        return "channel=" + SystemInfo.getChannel() + " restricted=" + isRestricted();
    }
}
