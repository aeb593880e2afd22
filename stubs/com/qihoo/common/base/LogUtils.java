// Stand-in for the vendor's common library (com.qihoo.common), which no registry serves: the same log
// as com.qihoo.common.base.log.Logger, under the names LogUtils.x and LogUtils.Logger.x.
package com.qihoo.common.base;

public class LogUtils {
    public static class Logger extends com.qihoo.common.base.log.Logger { }

    public static void d(String tag, String msg) { Logger.d(tag, msg); }
    public static void debug(String tag, String msg) { Logger.d(tag, msg); }
    public static void error(String tag, String msg) { Logger.error(tag, msg); }
}
