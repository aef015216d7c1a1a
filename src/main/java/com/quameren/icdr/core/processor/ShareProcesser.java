/*
 * A processor whose hooks do nothing: it supplies no looper, its background step returns no
 * message, and its foreground step ignores whatever it gets.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;

public class ShareProcesser extends AbsHandlerProcessor {

    public ShareProcesser(Context context) {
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
    public void doForeground(int action, Message foregroundMessage) {
    }
}
