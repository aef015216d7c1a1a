package com.quameren.icdr.mobile.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler for a screen's internal messages. The activity is held weakly, so queued messages do
 * not keep it alive; once it has been collected, its messages are dropped.
 */
public abstract class AbsHandler extends Handler {

    private WeakReference<Context> mContext;

    public AbsHandler(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (mContext.get() != null) {
            handleInternalMessage(msg);
        }
    }

    public abstract void handleInternalMessage(Message msg);
}
