/*
 * Contract for a state: enter and exit hooks, a message handler that returns HANDLED or
 * NOT_HANDLED, and a name.
 */
package com.quameren.icdr.core.processor.base;

import android.os.Message;

public interface IState {
    void enter();
    void exit();
    boolean processMessage(Message msg);
    String getName();
    static final boolean HANDLED = true;
    static final boolean NOT_HANDLED = false;
}
