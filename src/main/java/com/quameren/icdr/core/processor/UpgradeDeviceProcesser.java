/*
 * Sends a device upgrade package over a socket and reports progress and a numeric result to a
 * listener. upgrade stores the address and queues one background command. On the worker
 * HandlerThread, doBackground posts a start message, runs the whole transfer in doInBackground and
 * then posts a stop message carrying the result code. Progress from UpgradeSocketProvider is
 * forwarded as foreground messages. cancelUpgrade sets the volatile isCancelled flag and
 * disconnects; the transfer polls the flag, isCancelled exposes it to the provider, and handling
 * the stop message clears it.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.UpgradeSocketProvider;
import com.quameren.icdr.core.provider.exception.SocketReadResultException;
import com.quameren.icdr.core.provider.exception.SocketSendFileException;
import com.quameren.icdr.core.provider.exception.SocketSendStartException;
import com.quameren.icdr.core.provider.exception.UpgradeTaskCancelException;

import java.io.File;

public class UpgradeDeviceProcesser extends AbsHandlerProcessor implements UpgradeSocketProvider.UpgradListener {

    /**
     * These result codes are passed to onUpgradeDeviceResult. ERROR_START is used when connect
     * returns false, and ERROR_CONNECT when the socket never reports connected.
     */
    public static final int ERROR_APK = 0;// apk文件有问题
    public static final int ERROR_START = 1;// 发送指令头出错
    public static final int ERROR_CONNECT = 2;// 连接

    public static final int ERROR_SEND_HEADER = 3;// 升级包头信息
    public static final int ERROR_SEND_FILE = 4;// 升级包文件
    public static final int ERROR_READ_RESULT = 5;// 读取返回结果的时候，出错
    public static final int ERROR_DEVICE_RESULT = 6;// 读取返回结果的时候，失败
    public static final int ERROR_CANCEL = 7;// 取消升级
    public static final int SUCCEED = 8;// 成功

    /**
     * These internal message codes are separate from the public result codes.
     */
    private static final int UPGRADE = 30101;
    private static final int ON_UPGRADE_START = 30102;
    private static final int ON_UPGRADE_PROGRESS = 30103;
    private static final int ON_UPGRADE_STOP = 30104;

    /**
     * volatile because cancelUpgrade and doForeground write it while the transfer reads it on the
     * worker thread.
     */
    private volatile boolean isCancelled = false;

    private HandlerThread thread;

    private String ip;
    private int port;
    private UpgradeSocketProvider upgradeSocketProvider;

    private UpgradeDeviceListener mUpgradeDeviceListener;

    public UpgradeDeviceProcesser(Context context) {
        super(context);
        upgradeSocketProvider = new UpgradeSocketProvider();
        upgradeSocketProvider.setOnSocketListener(this);
    }


    public void upgrade(String ip, int port) {
        LogUtils.d(getTag(), "upgrade-->ip:" + ip + "; port" + port);
        // A null or empty address is ignored without any callback.
        if (ip == null || "".equals(ip)) return;
        this.ip = ip;
        this.port = port;
        // Cleared when the upgrade is queued, so a flag left over from a previous cancel does not
        // end this one, while a cancel made before the background run starts still does.
        isCancelled = false;
        execute(backgroundMessage(UPGRADE));
    }

    /**
     * Besides setting the flag, this disconnects the socket at once rather than waiting for the
     * next flag check.
     */
    public void cancelUpgrade() {
        isCancelled = true;
        if (upgradeSocketProvider != null) upgradeSocketProvider.disconnect();
    }

    public void setOnUpgradeDeviceListener(UpgradeDeviceListener mUpgradeDeviceListener) {
        this.mUpgradeDeviceListener = mUpgradeDeviceListener;
    }

    protected String getTag() {
        return "UpgradeDeviceProcesser";
    }

    @Override
    public Message doBackground(int command, Message params) {
        Message msg = foregroundMessage(command);
        switch (command) {
            case UPGRADE:
                // An empty ip returns the plain message without posting start or stop.
                if (ip == null || "".equals(ip)) return msg;
                executeByForeground(foregroundMessage(ON_UPGRADE_START));
                // Runs synchronously on the worker thread. Start is posted before it and stop
                // after it, so each UPGRADE run posts one result.
                int result = doInBackground();
                executeByForeground(foregroundMessage(ON_UPGRADE_STOP, result));
                break;

            default:
                break;
        }
        return msg;
    }

    @Override
    public void doForeground(int command, Message message) {
        // With no listener set, every foreground message is dropped, including the stop message
        // that clears isCancelled.
        if (mUpgradeDeviceListener == null) return;
        switch (message.what) {
            case ON_UPGRADE_START:
                mUpgradeDeviceListener.onUpgradeDeviceStart();
                break;
            case ON_UPGRADE_PROGRESS: {
                int progress = message.arg1;
                mUpgradeDeviceListener.onUpgradeDeviceProgress(progress);
                break;
            }
            case ON_UPGRADE_STOP:
                int result = message.arg1;
                mUpgradeDeviceListener.onUpgradeDeviceResult(result);
                // The flag is cleared once the result is delivered, so a later upgrade does not
                // start already cancelled.
                isCancelled = false;
                break;
            default:
                break;
        }
    }

    /**
     * The steps run in order: cancel check, package file, connect, second cancel check, wait for
     * the connection, then header, body and reading the reply. For example, a 0-byte file returns
     * ERROR_APK before any socket call. A device reply of 1 gives SUCCEED, 0 gives
     * ERROR_DEVICE_RESULT, and any other value gives ERROR_READ_RESULT.
     */
    private Integer doInBackground() {
        if (isCancelled()) return ERROR_CANCEL;
        // The package is read from the app's private files directory. A missing file has length 0,
        // so it also yields ERROR_APK.
        File file = mContext.getFileStreamPath("iCDR_Device.apk");
        if (file.isDirectory()) return ERROR_APK;
        long total = file.length();
        if (total == 0) return ERROR_APK;
        boolean connect = upgradeSocketProvider.connect(ip, port);
        if (isCancelled()) {
            upgradeSocketProvider.disconnect();
            return ERROR_CANCEL;
        }
        int result;
        if (connect) {
            // Polls up to 20 times with 1000 ms sleeps, about 20 seconds, and checks the cancel
            // flag after each sleep. An interrupt is printed and the loop continues.
            int count = 0;
            while (!upgradeSocketProvider.isConnected() && count < 20) {
                count++;
                try {
                    Thread.sleep(1000);
                    if (isCancelled()) {
                        upgradeSocketProvider.disconnect();
                        return ERROR_CANCEL;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (upgradeSocketProvider.isConnected()) {
                try {
                    upgradeSocketProvider.doSendHeader(total);
                    boolean send = upgradeSocketProvider.sendBody(total, file);
                    if (send) {
                        int upgrade = upgradeSocketProvider.doReadResult();
                        if (upgrade == 0) {
                            result = ERROR_DEVICE_RESULT;
                        } else if (upgrade == 1) {
                            result = SUCCEED;
                        } else {
                            result = ERROR_READ_RESULT;
                        }
                    } else {
                        result = ERROR_SEND_FILE;
                    }
                } catch (SocketSendStartException e) {
                    result = ERROR_SEND_HEADER;
                    LogUtils.exception(e);
                } catch (SocketSendFileException e) {
                    result = ERROR_SEND_FILE;
                    LogUtils.exception(e);
                } catch (SocketReadResultException e) {
                    result = ERROR_READ_RESULT;
                    LogUtils.exception(e);
                } catch (UpgradeTaskCancelException e) {
                    result = ERROR_CANCEL;
                    LogUtils.exception(e);
                }
            } else {
                result = ERROR_CONNECT;
            }
        } else {
            result = ERROR_START;
        }
        LogUtils.d("UpgradeDeviceProcesser", "result-->" + result);
        // Every path that reaches here disconnects, whether it succeeded or failed. The earlier
        // cancel returns disconnect on their own.
        upgradeSocketProvider.disconnect();
        return Integer.valueOf(result);
    }

    @Override
    public void onDestroy() {
        removeAll();
        thread.quit();
    }

    @Override
    protected Looper getLooper() {
        // The thread is named after getTag, and onDestroy quits it.
        thread = new HandlerThread(getTag());
        thread.start();
        return thread.getLooper();
    }

    @Override
    public void onUpgradeProgress(long progress) {
        LogUtils.d("UpgradeDeviceProcesser", "onUpgradeProgress-->" + progress);
        // The long progress is narrowed to int and carried in the message, which doForeground
        // reads back as arg1.
        executeByForeground(foregroundMessage(ON_UPGRADE_PROGRESS, (int) progress));
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    public static interface UpgradeDeviceListener {

        void onUpgradeDeviceStart();

        /**
         * 升级进度
         *
         * @param progress 升级进度
         */
        void onUpgradeDeviceProgress(int progress);

        /**
         * 升级返回的结果
         *
         * @param result 0 - 8
         */
        void onUpgradeDeviceResult(int result);
    }
}
