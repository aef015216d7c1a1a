/*
 * Defines the processor contract: doBackground turns an Input into a Result and doForeground
 * consumes that Result, with action telling requests apart. Subclasses decide which threads run
 * the two steps. The class also keeps the Context it was built with and an optional listener that
 * doResult reports to.
 */
package com.quameren.icdr.core.processor.base;

import android.content.Context;

/**
 * Intro:抽象逻辑处理，子类需要继承该类，使实现两个方法。doBackground，doForeground。
 * 它包括了两个泛型，Result 后台 doBackground返回到doForeground的结果类型，Input 需要传递一个参数方法主体
 * 的类型。与界面交互在doForeground中实现。
 */
public abstract class AbsProcessor<Result, Input> {
    /**
     * 后台方法，当解析完成后 返回的结果类型Result，可以是一个class方法也可以是内嵌类型。
     *
     * @param input
     */
    public abstract Result doBackground(int action, Input input);

    /**
     * 更新界面方法，获取的Result是doBackground的返回类型，根据类型获取对应字段再进行界面的分析处理。
     *
     * @param result
     */
    public abstract void doForeground(int action, Result result);

    private OnProcessorListener mOnProcessorListener;
    protected Context mContext;

    public void setOnProcessorListener(OnProcessorListener onProcessorListener) {
        this.mOnProcessorListener = onProcessorListener;
    }

    public AbsProcessor(Context context) {
        this.mContext = context;
    }

    /**
     * Empty hooks that AbsManager calls for every processor it manages.
     */
    public void onCreate() {
    }

    public void onDestroy() {
    }

    /**
     * Does nothing when no listener is set. Because data is typed Object, onResult receives it as
     * a one-element array.
     */
    protected void doResult(String clazzName, Object data) {
        if (this.mOnProcessorListener != null) {
            this.mOnProcessorListener.onResult(clazzName, data);
        }
    }

    public interface OnProcessorListener {
        void onResult(String clazzName, Object... data);
    }
}
