package com.quameren.icdr.core.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Thin wrapper over android.util.Log. The one-argument form logs under TAG. Null tags and messages
 * are logged as "null", so no call throws.
 */
public final class LogUtils {
    public static final String TAG = "ICDR";

    private LogUtils() {
    }

    /**
     * Logs String.valueOf(msg), so any object can be passed, e.g. a status or a wrapper.
     */
    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Logs the full stack trace at error level. A null throwable logs "null".
     */
    public static void exception(Throwable t) {
        if (t == null) {
            Log.e(TAG, "null");
            return;
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        Log.e(TAG, writer.toString());
    }
}
