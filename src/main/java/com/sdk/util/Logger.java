/*
 * Wraps android.util.Log so that all five level methods can be silenced together through one
 * static flag, which starts enabled.
 */
package com.sdk.util;

import android.util.Log;

/**
 * wrapper class for Log
 */
public class Logger {

    /**
     * Shared by every caller in the process. Calling setEnable(false) drops later messages only.
     */
    private static boolean is_enabled = true;

    public static void setEnable(boolean is_enabled) {
        Logger.is_enabled = is_enabled;
    }

    public static boolean getEnable() {
        return is_enabled;
    }

    public static void d(String tag, String msg) {
        if (is_enabled) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (is_enabled) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (is_enabled) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (is_enabled) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (is_enabled) {
            Log.e(tag, msg);
        }
    }
}
