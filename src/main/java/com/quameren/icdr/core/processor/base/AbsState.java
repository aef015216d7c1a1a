/*
 * A State that logs its name under the tag AbsState each time it is entered or exited; an override
 * of enter or exit drops that log unless it calls super.
 */
package com.quameren.icdr.core.processor.base;

import com.quameren.icdr.core.common.utils.LogUtils;

public class AbsState extends State {
    public final static String TAG = "AbsState";

    @Override
    public void enter() {
        log(getName() + " enter");
    }

    @Override
    public void exit() {
        log(getName() + " exit");
    }

    public final static void log(String info) {
        LogUtils.i(TAG, info);
    }
}
