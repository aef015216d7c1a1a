/*
 * Runs one doBackground and doForeground pair per execute call on an AsyncTask. The object is
 * processed on the background thread and the result goes to doForeground on the UI thread with the
 * same action. A new task starts only once the previous one has finished.
 */
package com.quameren.icdr.core.processor.base;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Intro:
 * 1、一个AsyncTask的处理类，在该类的两个方法doBackground，doForeground方法里，对消息进行处理。
 * 2、此处理类，在execute(int action, Object object)，执行doBackground，doForeground方法。
 * action用来分辨请求的多个消息，object里可以放置想传递的多个消息。
 */
public abstract class AbsTaskProcessor extends AbsProcessor<Object, Object> {

    protected MyAsyncTask myAsyncTask;

    public AbsTaskProcessor(Context context) {
        super(context);
    }

    /**
     * 执行一个任务，上一个任务未结束时忽略
     *
     * @param action 一种任务类型
     * @param object 需要执行的对象
     */
    public void execute(int action, Object object) {
        // A call made while the previous task is PENDING or RUNNING is dropped with no callback; a
        // null field or a FINISHED task lets a new one start.
        if (myAsyncTask == null || myAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            myAsyncTask = new MyAsyncTask();
            myAsyncTask.setAction(action);
            myAsyncTask.execute(object);
        }
    }

    /**
     * 每条发送的数据的任务
     */
    private class MyAsyncTask extends AsyncTask<Object, Integer, Object> {

        /**
         * Set before the task starts, so both steps see the action of this call.
         */
        private int action;

        public void setAction(int action) {
            this.action = action;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // execute passes exactly one object, so objects[0] is that object.
            return doBackground(action, objects[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            doForeground(action, o);
        }
    }
}
