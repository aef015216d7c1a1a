/*
 * A StateMachine base that adds only a protected named constructor and shared constants for
 * subclasses.
 */
package com.quameren.icdr.core.processor.base;

/**
 * Intro:
 * 1、状态机的基类，必须继承后重写必要的方法后，才能实现功能。<br/>
 * 2、在自己的状态机实现后，需要构造自己的State，需要继承AbsState，可以实现State里的enter()，exit()，
 * processMessage(Message msg)方法。重写这些可以做自己的动作。
 */
public class AbsStateMachine extends StateMachine {
    public static final int CMD_INITIAL_STATE = 100010;
    /**
     * These hold the same values as IState.HANDLED and NOT_HANDLED, true and false.
     */
    public static final boolean MSG_HANDLED = true;
    public static final boolean MSG_UNHANDLED = false;

    protected AbsStateMachine(String name) {
        super(name);
    }
}
