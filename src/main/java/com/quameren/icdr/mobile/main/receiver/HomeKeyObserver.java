/*
 * Turns the system's close-system-dialogs broadcast into home-key callbacks. startListen registers
 * a receiver on the stored context, and the receiver reads the reason extra of each broadcast.
 * stopListen unregisters it. The receiver reads the listener field on each broadcast, so the
 * listener can be set before or after startListen.
 */
package com.quameren.icdr.mobile.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the broadcast the system sends when it closes its dialogs, and tells the listener when
 * that came from the home key (pressed) or the recent-apps key (held home key).
 */
public class HomeKeyObserver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private OnHomeKeyListener mHomeKeyListener;
    private BroadcastReceiver mHomeKeyReceiver;

    public HomeKeyObserver(Context context) {
        mContext = context;
    }

    public void setHomeKeyListener(OnHomeKeyListener listener) {
        mHomeKeyListener = listener;
    }

    public void startListen() {
        // Each call builds and registers a new receiver and keeps only the newest in the field, so
        // stopListen unregisters only that one.
        mHomeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Broadcasts that arrive before a listener is set are dropped, not queued.
                if (mHomeKeyListener == null) {
                    return;
                }
                // Calling equals on the constant also covers a missing extra. Any other reason
                // falls through with no call.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    mHomeKeyListener.onHomeKeyPressed();
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    mHomeKeyListener.onHomeKeyLongPressed();
                }
            }
        };
        mContext.registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopListen() {
        // If not listening, this does nothing. Clearing the field afterwards makes a second call
        // do nothing too.
        if (mHomeKeyReceiver != null) {
            mContext.unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyReceiver = null;
        }
    }

    public interface OnHomeKeyListener {

        void onHomeKeyPressed();

        void onHomeKeyLongPressed();
    }
}
