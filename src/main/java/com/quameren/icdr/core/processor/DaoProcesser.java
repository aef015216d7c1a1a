/*
 * Processor whose hooks all do nothing: getLooper returns null and background work returns no
 * result message.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;

public class DaoProcesser extends AbsHandlerProcessor {

    public DaoProcesser(Context context) {
        super(context);
    }

    @Override
    protected Looper getLooper() {
        return null;
    }

    @Override
    public Message doBackground(int action, Message message) {
        return null;
    }

    @Override
    public void doForeground(int action, Message message) {

    }

}
