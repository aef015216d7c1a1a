package com.quameren.icdr.core.processor.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hierarchical state machine on its own HandlerThread. States form a tree through addState; the
 * active states are the current state and its ancestors. A message goes to the current state
 * first and, while a state returns NOT_HANDLED, on to its parent; if no state handles it,
 * unhandledMessage is called.
 * <p/>
 * transitionTo only records the target. After the current message has been processed, states are
 * exited from the current one up to, not including, the deepest common ancestor, then entered from
 * below that ancestor down to the target. Messages deferred while handling the message are then
 * put back at the front of the queue, in the order they were deferred.
 * <p/>
 * sendMessage and removeMessages may be called from any thread. transitionTo, deferMessage and
 * getCurrentMessage are meant for the states, which run on the machine's thread.
 */
public class StateMachine {
    /**
     * what of the message that start() posts; its obj is mInitToken, so no user message is taken
     * for it.
     */
    private static final int SM_INIT_CMD = -2;
    private final Object mInitToken = new Object();

    private final String mName;
    private final SmHandler mHandler;
    /**
     * Every added state, mapped to its parent (null for a root).
     */
    private final HashMap<State, State> mParents = new HashMap<State, State>();
    private final List<Message> mDeferredMessages = new ArrayList<Message>();
    private State mInitialState;
    /**
     * The deepest active state, null before start.
     */
    private State mCurrentState;
    private State mDestState;
    private Message mMsg;

    private class SmHandler extends Handler {
        SmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            mMsg = msg;
            if (msg.what == SM_INIT_CMD && msg.obj == mInitToken) {
                // No state is active yet, so the transition enters the whole chain, root first.
                mDestState = mInitialState;
            } else {
                processMsg(msg);
            }
            performTransitions();
        }
    }

    protected StateMachine(String name) {
        mName = name;
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        mHandler = new SmHandler(thread.getLooper());
    }

    public void addState(State state) {
        addState(state, null);
    }

    /**
     * Adds state under parent, which should already have been added. Call before start().
     */
    public void addState(State state, State parent) {
        mParents.put(state, parent);
    }

    public void setInitialState(State initialState) {
        mInitialState = initialState;
    }

    /**
     * Enters the initial state and its ancestors on the machine's thread, ahead of any message
     * already sent.
     */
    public void start() {
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(SM_INIT_CMD, mInitToken));
    }

    public void sendMessage(int what) {
        mHandler.sendMessage(obtainMessage(what));
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * Removes every queued message with this what. Messages deferred by the message being
     * processed are not queued yet and stay.
     */
    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    public Message obtainMessage(int what) {
        return Message.obtain(mHandler, what);
    }

    /**
     * Takes effect after the current message; the last call wins. Enter and exit may call it
     * again, and that transition follows at once.
     */
    public void transitionTo(IState destState) {
        mDestState = (State) destState;
    }

    /**
     * Keeps a copy of msg until the next transition, then puts it back at the front of the queue.
     */
    public void deferMessage(Message msg) {
        Message copy = mHandler.obtainMessage();
        copy.copyFrom(msg);
        mDeferredMessages.add(copy);
    }

    /**
     * The message being processed. During enter and exit it is the message whose processing
     * asked for the transition.
     */
    public Message getCurrentMessage() {
        return mMsg;
    }

    /**
     * Called when no active state handled msg. Only logs.
     */
    protected void unhandledMessage(Message msg) {
        LogUtils.d(mName, "unhandledMessage: msg.what=" + msg.what);
    }

    private void processMsg(Message msg) {
        State state = mCurrentState;
        while (state != null && !state.processMessage(msg)) {
            state = mParents.get(state);
        }
        if (state == null) {
            unhandledMessage(msg);
        }
    }

    private void performTransitions() {
        if (mDestState == null) {
            return;
        }
        while (mDestState != null) {
            State dest = mDestState;
            mDestState = null;
            // The target and its inactive ancestors, root-most first; common ends as the deepest
            // active ancestor, or null when none is active.
            List<State> enterList = new ArrayList<State>();
            State common = dest;
            while (common != null && !isActive(common)) {
                enterList.add(0, common);
                common = mParents.get(common);
            }
            while (mCurrentState != null && mCurrentState != common) {
                State exiting = mCurrentState;
                mCurrentState = mParents.get(exiting);
                exiting.exit();
            }
            for (State state : enterList) {
                mCurrentState = state;
                state.enter();
            }
        }
        for (int i = mDeferredMessages.size() - 1; i >= 0; i--) {
            mHandler.sendMessageAtFrontOfQueue(mDeferredMessages.get(i));
        }
        mDeferredMessages.clear();
    }

    private boolean isActive(State state) {
        for (State s = mCurrentState; s != null; s = mParents.get(s)) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }
}
