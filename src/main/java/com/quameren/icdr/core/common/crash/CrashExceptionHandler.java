package com.quameren.icdr.core.common.crash;

import android.content.Context;

import com.quameren.icdr.core.common.utils.LogUtils;

/**
 * Process-wide handler for uncaught exceptions. It logs the stack trace and then hands the
 * exception on to the handler that was the default before, which ends the process as usual.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static CrashExceptionHandler instance = new CrashExceptionHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashExceptionHandler() {
    }

    public static CrashExceptionHandler getInstance() {
        return instance;
    }

    /**
     * Installs this handler as the default. The context is not used, since the trace only goes to
     * the log. A repeated call changes nothing, so the previous handler is never this one.
     */
    public void setCustomCrashHanler(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e("CrashExceptionHandler", "uncaught exception in thread " + thread.getName());
        LogUtils.exception(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
