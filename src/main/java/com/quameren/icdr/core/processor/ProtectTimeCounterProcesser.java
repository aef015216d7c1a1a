/*
 * Tracks transfers awaiting confirmation and prompts the caller every 10 seconds until told to
 * stop or until too many checks have passed. Adding a transfer stores it in cache, sets its count
 * in counter (keyed by file name) to 0, and queues a delayed check tagged with its fid. Each check
 * either reports a retry, raises the count and queues the next check, or reports failure and drops
 * the entry. Removing an entry cancels its queued messages, and doForeground ignores any check
 * whose file name is no longer counted.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProtectTimeCounterProcesser extends AbsHandlerProcessor {
    private static final int CMD_BASE = 100;
    private static final int CMD_ADD = CMD_BASE + 1;

    private static final int MSG_RETRY = CMD_ADD + 1;
    private static final int MSG_FAILED = MSG_RETRY + 1;
    private HandlerThread handlerThread;
    private ProtectCounterCallback protectCounterCallback;
    /**
     * Number of completed checks per file name; holding a key marks the entry as active. cache
     * keeps the wrappers for lookup by fid.
     */
    private Map<String, Integer> counter;
    private List<RemoteVPWrapper> cache;


    public ProtectTimeCounterProcesser(Context context) {
        super(context);
        counter = new ConcurrentHashMap<>();
        cache = new ArrayList<>();
    }

    /**
     * 加入超时计数，10秒后进行一次重试检查
     */
    public void addToTimeOutCounter(RemoteVPWrapper remoteVPWrapper) {
        // A file name that is already counted is ignored, so adding it twice does not start a
        // second chain of checks.
        if (!counter.containsKey(remoteVPWrapper.transferFile.fileName)) {
            cache.add(remoteVPWrapper);
            counter.put(remoteVPWrapper.transferFile.fileName, 0);
            Message msg = backgroundMessage(remoteVPWrapper.transferFile.fid, CMD_ADD);
            msg.obj = remoteVPWrapper;
            execute(msg, 10000);
        }
    }

    public void removeFromTimeOutCounter(RemoteVPWrapper remoteVPWrapper) {
        counter.remove(remoteVPWrapper.transferFile.fileName);
        cache.remove(remoteVPWrapper);
        removeBackground(remoteVPWrapper.transferFile.fid);
        removeForeground(remoteVPWrapper.transferFile.fid);
    }

    /**
     * Drops the first cached wrapper with this fid together with its count. Pending messages for
     * the fid are cancelled even when nothing is found, in which case null is returned.
     */
    public RemoteVPWrapper removeFromTimeOutCounter(int fid) {
        RemoteVPWrapper remoteVPWrapper = null;
        int index = -1;
        for (int i = 0; i < cache.size(); i++) {
            if (cache.get(i).transferFile.fid == fid) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            remoteVPWrapper = cache.remove(index);
            counter.remove(remoteVPWrapper.transferFile.fileName);
        }
        removeBackground(fid);
        removeForeground(fid);
        return remoteVPWrapper;
    }

    public List<RemoteVPWrapper> getCache() {
        return cache;
    }

    public RemoteVPWrapper getFromTimeOutCounter(int fid) {
        RemoteVPWrapper remoteVPWrapper = null;
        int index = -1;
        for (int i = 0; i < cache.size(); i++) {
            if (cache.get(i).transferFile.fid == fid) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            remoteVPWrapper = cache.get(index);
        }
        return remoteVPWrapper;
    }

    /**
     * Cancels every queued message and forgets all counts, so an in-flight check finds no key and
     * produces no callback.
     */
    public void clear() {
        removeAll();
        counter.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handlerThread != null && handlerThread.isAlive()) {
            handlerThread.quit();
        }
    }


    /**
     * A dedicated thread hosts the delayed checks; onDestroy quits it.
     */
    @Override
    protected Looper getLooper() {
        handlerThread = new HandlerThread("ProtectTimeCounterProcesser");
        handlerThread.start();
        return handlerThread.getLooper();
    }

    /**
     * The command is read from arg1 because the action slot of these messages carries the fid.
     * Example: counts 0, 1, 2 and 3 each give MSG_RETRY, and doForeground raises the count to 4;
     * the fifth check sees 4 > 3 and gives MSG_FAILED, about 50 seconds after the add.
     */
    @Override
    public Message doBackground(int action, Message request) {
        Message msg = foregroundMessage(request.arg1);
        msg.obj = request.obj;
        switch (request.arg1) {
            case CMD_ADD:
                RemoteVPWrapper remoteVPWrapper = (RemoteVPWrapper) request.obj;
                Integer count = counter.get(remoteVPWrapper.transferFile.fileName);
                if (count != null && count > 3) {
                    msg.arg1 = MSG_FAILED;
                } else {
                    msg.arg1 = MSG_RETRY;
                }
                break;
        }
        return msg;
    }

    @Override
    public void doForeground(int action, Message foregroundMessage) {
        // An entry taken off the counter while its check ran gets no further callback.
        if (foregroundMessage.obj != null && !counter.containsKey(((RemoteVPWrapper) foregroundMessage.obj).transferFile.fileName)) {
            return;
        }
        switch (foregroundMessage.arg1) {
            case MSG_RETRY:
                RemoteVPWrapper remoteVPWrapper = (RemoteVPWrapper) foregroundMessage.obj;
                if (remoteVPWrapper != null) {
                    // The guard above ensures the key exists, so get here does not return null.
                    counter.put(remoteVPWrapper.transferFile.fileName, counter.get(remoteVPWrapper.transferFile.fileName) + 1);
                }
                if (protectCounterCallback != null && remoteVPWrapper != null) {
                    // elapsedCounter is the count after this increment, so it runs 1, 2, 3, 4.
                    protectCounterCallback.onRetryProtect(remoteVPWrapper, counter.get(remoteVPWrapper.transferFile.fileName));
                }
                if (remoteVPWrapper != null) {
                    Message msg = backgroundMessage(remoteVPWrapper.transferFile.fid, CMD_ADD);
                    msg.obj = remoteVPWrapper;
                    execute(msg, 10000);
                }
                break;
            case MSG_FAILED:
                remoteVPWrapper = (RemoteVPWrapper) foregroundMessage.obj;
                if (remoteVPWrapper != null) {
                    counter.remove(remoteVPWrapper.transferFile.fileName);
                    cache.remove(remoteVPWrapper);
                }
                if (protectCounterCallback != null && remoteVPWrapper != null) {
                    protectCounterCallback.onRetryEnd(remoteVPWrapper);
                }
                break;
        }
    }

    public void setProtectCounterCallback(ProtectCounterCallback protectCounterCallback) {
        this.protectCounterCallback = protectCounterCallback;
    }

    public interface ProtectCounterCallback {
        void onRetryProtect(RemoteVPWrapper remoteVPWrapper, int elapsedCounter);

        void onRetryEnd(RemoteVPWrapper remoteVPWrapper);
    }
}
