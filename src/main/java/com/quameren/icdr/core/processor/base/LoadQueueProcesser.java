/*
 * Serves queued items one at a time. addToQueue appends an item, and a CMD_LOOP message that
 * reposts itself every 3 s on a private HandlerThread takes the head, reports it through onLoad,
 * and pauses until the head is removed. A 15 s Timer cancels the head if activateLocker has not
 * been called by then. Callbacks reach LoadQueueCallback through the foreground handler, so they
 * run on the thread that built the object. start must be called to begin the loop.
 */
package com.quameren.icdr.core.processor.base;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Intro:
 * 1、队列处理类<br/>
 * 2、继承类后，在处理队列变动后，会回调onLoad，onCancelLoad，onWait，onCancelWait方法
 */
public class LoadQueueProcesser<T> extends AbsHandlerProcessor {
    private static final int CMD_LOOP = 1010;
    private static final int CMD_LOAD = 1011;
    private static final int CMD_WAIT = 1012;
    private static final int CMD_CANCEL_LOAD = 1013;
    private static final int CMD_CANCEL_WAIT = 1014;
    /**
     * Index 0 is the item being loaded; the list is read and changed by the loop thread, the Timer
     * thread and callers.
     */
    private List<T> tList = new CopyOnWriteArrayList<T>();
    /**
     * LOOPING lets the next tick load the head; PAUSE holds while the head is loading.
     */
    private QueueState queueState = QueueState.STATE_LOOPING;
    private static final int timeOut = 15000;
    private Timer timer;
    /**
     * LOCKED from the start of a load until activateLocker; only TimeCounter reads it.
     */
    private LockerState currentLockerState ;
    private HandlerThread handlerThread;
    private LoadQueueCallback<T> loadQueueCallback;

    /**
     * 超时计时，超时仍处于锁定状态时取消该元素
     */
    private class TimeCounter extends TimerTask {
        private T t;

        public TimeCounter(T t) {
            this.t = t;
        }

        @Override
        public void run() {
            // Runs on the Timer thread and cancels by equality, so an item already removed causes
            // nothing; if t is still the head, onCancelLoad follows.
            if (currentLockerState == LockerState.STATE_LOCKED && tList.size() > 0) {
                cancelFromQueue(t);
            }
        }
    }

    private enum LockerState {
        STATE_LOCKED, STATE_ACTIVATED
    }

    private enum QueueState {
        STATE_LOOPING, STATE_PAUSE
    }

    public LoadQueueProcesser(Context context) {
        super(context);
        timer = new Timer();
        // handlerThread is already set at this point, because getLooper ran during superclass
        // field initialization.
        currentLockerState = LockerState.STATE_LOCKED;
    }

    /**
     * Load队列回调
     */
    public interface LoadQueueCallback<T> {
        void onLoad(T t);

        void onWait(T t);

        void onCancelLoad(T t);

        void onCancelWait(T t);
    }

    /**
     * 获取队列集合
     */
    public List<T> getAll() {
        return tList;
    }

    /**
     * 开始后台的Load线程
     */
    public void start() {
        // Posts the first CMD_LOOP; doBackground reposts it, so the loop runs until removeAll or
        // onDestroy purges it.
        execute(backgroundMessage(CMD_LOOP));
    }

    /**
     * 清空队列并重置状态
     */
    public void reset() {
        tList.clear();
        // A cancelled Timer takes no new tasks, which is why doBackground builds a fresh Timer
        // before each schedule.
        timer.cancel();
        currentLockerState = LockerState.STATE_ACTIVATED;
        queueState = QueueState.STATE_LOOPING;
    }

    /**
     * 增加元素到队列
     * @param t
     */
    public void addToQueue(T t) {
        // An item equal to one already queued is ignored and gets no callback.
        if (tList.contains(t))
            return;
        // Every item, even one that becomes the head, gets onWait first; onLoad follows when the
        // loop reaches it.
        tList.add(t);
        //操作UI
        executeByForeground(foregroundMessage(CMD_WAIT, t));
    }

    /**
     * 从队列中取出一个元素
     * @param t
     */
    public void cancelFromQueue(T t) {
        // Example: with [A, B, C], cancelling A gives onCancelLoad(A) and resumes loading, while
        // cancelling B gives onCancelWait(B) and leaves A loading.
        int index = tList.indexOf(t);
        //可能在线程线调用的，在UI处理中没被移除，此时只是为了改变状态
        if (index >= 0) {
            tList.remove(index);
            //当需要取消等待元素为队列第一条时，就需要中止Load。
            if (index == 0) {
                //操作UI
                executeByForeground(foregroundMessage(CMD_CANCEL_LOAD, t));
                //初始化状态
                timer.cancel();
                currentLockerState = LockerState.STATE_ACTIVATED;
                queueState = QueueState.STATE_LOOPING;
            } else {
                executeByForeground(foregroundMessage(CMD_CANCEL_WAIT, t));
            }
        }
    }

    /**
     * Acts only on the head: it drops it without any callback, stops the timeout and lets the next
     * tick load the new head; an item further back stays queued.
     */
    public void removeFromQueue(T t) {
        int index = tList.indexOf(t);
        if (index >= 0) {
            if (index == 0) {
                tList.remove(0);
                timer.cancel();
                currentLockerState = LockerState.STATE_ACTIVATED;
                queueState = QueueState.STATE_LOOPING;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reset();
        removeAll();
        // reset has already stopped the timer and removeAll the pending loop, so the thread can
        // quit.
        handlerThread.quit();
    }

    public void setLoadQueueCallback(LoadQueueCallback<T> loadCallback) {
        this.loadQueueCallback = loadCallback;
    }

    @Override
    protected Looper getLooper() {
        // Called from superclass field initialization, which is how the loop gets its own
        // HandlerThread.
        handlerThread = new HandlerThread("LoadQueueProcesser");
        handlerThread.start();
        return handlerThread.getLooper();
    }

    @Override
    public Message doBackground(int action, Message message) {
        // Trace: with [A, B], a tick sends onLoad(A), pauses and arms 15 s; later ticks do nothing
        // until A leaves, and a timeout cancels A so a tick within 3 s loads B.
        if (queueState == QueueState.STATE_LOOPING && tList.size() > 0) {
            T current = tList.get(0);
            executeByForeground(foregroundMessage(CMD_LOAD, current));
            queueState = QueueState.STATE_PAUSE;
            //发送超时命令
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimeCounter(current), timeOut);
            currentLockerState = LockerState.STATE_LOCKED;
        }
        // Reposted on every tick, even when nothing was loaded.
        execute(backgroundMessage(CMD_LOOP), 3 * 1000);
        // Returns null, so bHandler forwards nothing; the UI messages were already sent through
        // executeByForeground.
        return null;
    }

    @Override
    public void doForeground(int action, Message message) {
        // Without a callback, foreground messages are consumed silently; unknown actions are
        // ignored.
        if (loadQueueCallback != null) {
            switch (action) {
                case CMD_LOAD:
                    // obj is the queued item placed by foregroundMessage, cast back to T without a
                    // check.
                    loadQueueCallback.onLoad((T) message.obj);
                    break;
                case CMD_WAIT:
                    loadQueueCallback.onWait((T) message.obj);
                    break;
                case CMD_CANCEL_LOAD:
                    loadQueueCallback.onCancelLoad((T) message.obj);
                    break;
                case CMD_CANCEL_WAIT:
                    loadQueueCallback.onCancelWait((T) message.obj);
                    break;
            }
        }
    }

    /**
     * 将锁的状态激活，当结束时调用
     */
    public void activateLocker() {
        // Only disarms the timeout; the queue stays paused until the head is removed by
        // removeFromQueue or cancelFromQueue.
        this.currentLockerState = LockerState.STATE_ACTIVATED;
    }
}
