/*
 * Four search time ranges, each of whose toString returns its adv_t query token, so toString() and
 * name() differ.
 */
package com.qihoo.browser.util;

/** Time ranges of a search; each one's toString is the token added to the search address. */
public class SearchTimeUtils {
    public enum TimeRange {
        ADV_T_D("adv_t=d"), ADV_T_W("adv_t=w"), ADV_T_M("adv_t=m"), ADV_T_Y("adv_t=y");

        private final String token;

        TimeRange(String token) { this.token = token; }

        @Override
        public String toString() { return token; }
    }
}
