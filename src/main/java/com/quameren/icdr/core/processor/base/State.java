package com.quameren.icdr.core.processor.base;

import android.os.Message;

/**
 * Base of every state in a StateMachine. The defaults do nothing on enter and exit and leave
 * every message to the parent state.
 */
public class State implements IState {

    protected State() {
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    /**
     * The class name after the last '$' or '.', e.g. "CreateState" for
     * AJControlMachine$CreateState.
     */
    @Override
    public String getName() {
        String name = getClass().getName();
        int start = Math.max(name.lastIndexOf('$'), name.lastIndexOf('.'));
        return name.substring(start + 1);
    }
}
