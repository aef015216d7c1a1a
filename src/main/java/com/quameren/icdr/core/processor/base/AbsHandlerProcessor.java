/*
 * Runs work on two message queues. Messages sent through execute go to bHandler, which uses the
 * looper the subclass supplies, and are handed to doBackground. A non-null Message that
 * doBackground returns is passed on to fHandler, which calls doForeground on the thread that built
 * the processor. Every send records the message's what as a string in bActionList or fActionList,
 * and each handler drops that record on delivery, so the lists follow what is pending on each
 * side. The remove methods use those records to decide which whats to purge from a handler. The
 * message factories only pre-fill fields; the handler a message is sent through decides where it
 * runs.
 */
package com.quameren.icdr.core.processor.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.common.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Intro:
 * 1、这是一个双向队列的线程，用bHandler和fHandler去分别发送消息给后台的doBackground和前端的doForeground方法去处理消息。<br/>
 * <p/>
 * 2、使用AbsHandlerProcessor，继承此类后，实现getLooper，用它直接从线程中获取一个线程的looper进行消息的接收和发送。
 */
abstract public class AbsHandlerProcessor extends AbsProcessor<Message, Message> {
    /**
     * Each posted message's what is added as a string and dropped again when the message is
     * handled, or by removeAction or removeAll, so the same what appears once per pending message.
     */
    private List<String> bActionList = new CopyOnWriteArrayList<String>();
    /**
     * Same bookkeeping as bActionList, for messages pending on fHandler.
     */
    private List<String> fActionList = new CopyOnWriteArrayList<String>();

    private static class Utils {
        /**
         * Finds the first record equal to action, purges every pending message with that what from
         * the handler, and drops just that one record. If no record matches, the handler is not
         * touched.
         */
        protected static void removeAction(Handler handler, List<String> list, int action) {
            if (CollectionUtils.isNotEmpty(list)) {
                String mark = null;
                for (String string : list) {
                    if (action == Integer.valueOf(string)) {
                        handler.removeMessages(action);
                        mark = string;
                        break;
                    }
                }

                if (mark != null) {
                    // remove(Object) drops the first equal string, which is the record matched
                    // above.
                    list.remove(mark);
                }
            }
        }

        /**
         * Drops pending messages for every recorded what, and those records. A null or empty list
         * is a no-op.
         */
        protected static void removeAll(Handler handler, List<String> list) {
            if (CollectionUtils.isNotEmpty(list)) {
                int action;
                for (String string : list) {
                    action = Integer.valueOf(string);
                    // Only the records seen here go, so one added meanwhile stays with its message.
                    list.remove(string);
                    handler.removeMessages(action);
                }
            }
        }

        /**
         * handler.obtainMessage takes a pooled Message already targeted at handler; fields not set
         * here keep their defaults.
         */
        protected static Message obtainMessage(Handler handler, int what) {
            Message m = handler.obtainMessage();
            m.what = what;
            return m;
        }

        protected static Message obtainMessage(Handler handler, int what, int arg1) {
            Message m = handler.obtainMessage();
            m.what = what;
            m.arg1 = arg1;
            return m;
        }

        protected static Message obtainMessage(Handler handler, int what, Object obj) {
            Message m = handler.obtainMessage();
            m.what = what;
            m.obj = obj;
            return m;
        }

        protected static Message obtainMessage(Handler handler, int what, int arg1, Object obj) {
            Message m = handler.obtainMessage();
            m.what = what;
            m.arg1 = arg1;
            m.obj = obj;
            return m;
        }

        protected static Message obtainMessage(Handler handler, int what, Bundle data) {
            Message m = handler.obtainMessage();
            m.what = what;
            m.setData(data);
            return m;
        }

        /**
         * The record is added before sending, so the handler thread, which removes it on delivery,
         * never handles a message whose record is not there yet; posting what 7 twice leaves
         * "7","7".
         */
        protected static void execute(Handler handler, List<String> list, Message msg) {
            list.add(String.valueOf(msg.what));
            handler.sendMessage(msg);
        }

        protected static void execute(Handler handler, List<String> list, Message msg, long delayMillis) {
            list.add(String.valueOf(msg.what));
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Field initializers below run after super(context) returns, in declaration order: the two
     * lists, then fHandler, then bHandler.
     */
    public AbsHandlerProcessor(Context context) {
        super(context);
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread running the constructor,
     * so doForeground runs there and that thread must have a looper.
     */
    private MyHandler fHandler = new MyHandler(this);
    /**
     * getLooper is called during this class's field initialization, before any subclass field
     * initializer or constructor body runs, so an implementation cannot rely on those.
     */
    private Handler bHandler = new Handler(getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The record goes before doBackground runs, so a removeBackground made during the work
            // no longer finds it.
            bActionList.remove(String.valueOf(msg.what));
            Message message = doBackground(msg.what, msg);
            // A null result ends the round; a message with what 5 is recorded as "5" in
            // fActionList and reaches doForeground(5, message) through fHandler.
            if (message != null) {
                fActionList.add(String.valueOf(message.what));
                fHandler.sendMessage(message);
            }
        }
    };

    /**
     * Called once, while the instance is being constructed, to pick the thread that runs
     * doBackground.
     */
    abstract protected Looper getLooper();

    protected static class MyHandler extends Handler {
        /**
         * Held weakly so pending messages do not keep the processor reachable; once it has been
         * collected, a delivered message is dropped without calling doForeground.
         */
        private WeakReference<AbsHandlerProcessor> mProcessor;

        public MyHandler(AbsHandlerProcessor processor) {
            mProcessor = new WeakReference<AbsHandlerProcessor>(processor);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AbsHandlerProcessor processor = mProcessor.get();
            if (processor != null) {
                processor.fActionList.remove(String.valueOf(msg.what));
                processor.doForeground(msg.what, msg);
            }
        }
    }

    /**
     * 获取一个后台的消息
     *
     * @param what         消息的id
     */
    public Message backgroundMessage(int what) {
        // Only builds the message; nothing runs until it is passed to execute.
        return Utils.obtainMessage(bHandler, what);
    }

    public Message backgroundMessage(int what, int arg1) {
        return Utils.obtainMessage(bHandler, what, arg1);
    }

    public Message backgroundMessage(int what, Object obj) {
        return Utils.obtainMessage(bHandler, what, obj);
    }

    public Message backgroundMessage(int what, int arg1, Object obj) {
        return Utils.obtainMessage(bHandler, what, arg1, obj);
    }

    public Message backgroundMessage(int what, Bundle data) {
        return Utils.obtainMessage(bHandler, what, data);
    }

    /**
     * 获取一个前台的消息
     *
     * @param what         消息的id
     */
    public Message foregroundMessage(int what) {
        return Utils.obtainMessage(fHandler, what);
    }

    public Message foregroundMessage(int what, int arg1) {
        return Utils.obtainMessage(fHandler, what, arg1);
    }

    public Message foregroundMessage(int what, Object obj) {
        return Utils.obtainMessage(fHandler, what, obj);
    }

    public Message foregroundMessage(int what, int arg1, Object obj) {
        return Utils.obtainMessage(fHandler, what, arg1, obj);
    }

    public Message foregroundMessage(int what, Bundle data) {
        return Utils.obtainMessage(fHandler, what, data);
    }

    /**
     * 在后台里执行的消息
     */
    public void execute(int action) {
        // Sends a message that has only what set.
        execute(Utils.obtainMessage(bHandler, action));
    }

    /**
     * 在后台执行延迟的消息
     */
    public void execute(int action, long delayMillis) {
        execute(Utils.obtainMessage(bHandler, action), delayMillis);
    }

    /**
     * 在后台里执行的消息内容
     */
    public void execute(Message msg) {
        // sendMessage targets bHandler whichever factory built msg.
        Utils.execute(bHandler, bActionList, msg);
    }

    public void execute(Message msg, long delayMillis) {
        Utils.execute(bHandler, bActionList, msg, delayMillis);
    }

    /**
     * 将执行的消息缓存到前台运行
     */
    public void executeByForeground(int action) {
        executeByForeground(Utils.obtainMessage(fHandler, action));
    }

    /**
     * 将执行的延迟消息缓存到前台运行
     */
    public void executeByForeground(int action, long delayMillis) {
        executeByForeground(Utils.obtainMessage(fHandler, action), delayMillis);
    }

    /**
     * 执行的消息的内容
     */
    public void executeByForeground(Message msg) {
        // Routed through fHandler, so doForeground runs without any doBackground step.
        Utils.execute(fHandler, fActionList, msg);
    }

    public void executeByForeground(Message msg, long delayMillis) {
        Utils.execute(fHandler, fActionList, msg, delayMillis);
    }

    /**
     * 将后台没处理完的消息去除
     */
    public void removeBackgroundAll() {
        Utils.removeAll(bHandler, bActionList);
    }

    /**
     * 将前台没处理完的消息去除
     */
    public void removeForegroundAll() {
        Utils.removeAll(fHandler, fActionList);
    }

    /**
     * 将前台和后台两个队列中没有处理完成的消息都去除
     */
    public void removeAll() {
        removeBackgroundAll();
        removeForegroundAll();
    }

    /**
     * 若队列有这个action相同ID则去除
     */
    public void remove(int action) {
        // Background records are purged first; a background message already being handled can
        // still post to the foreground afterwards.
        removeBackground(action);
        removeForeground(action);
    }

    /**
     * 若后台队列有这个action相同ID则去除
     */
    public void removeBackground(int action) {
        Utils.removeAction(bHandler, bActionList, action);
    }

    /**
     * 若前台队列有这个action相同ID则去除
     */
    public void removeForeground(int action) {
        Utils.removeAction(fHandler, fActionList, action);
    }
}
