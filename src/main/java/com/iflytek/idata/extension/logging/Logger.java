/*
 * Static debug, info and warn entry points taking a tag and a message, each gated by the global
 * enabled switch.
 */
package com.iflytek.idata.extension.logging;

public class Logger {

    public static boolean enabled; // 日志开关

    public static void debug(String tag, String msg) {
        if (enabled) {
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
        }
    }
}
