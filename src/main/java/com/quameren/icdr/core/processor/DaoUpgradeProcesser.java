/*
 * Runs a database upgrade check on its own HandlerThread and reports start and stop to one
 * listener. upgradeDao queues the check; the background case first posts a start message to the
 * foreground, then constructs DaoProvider, and returns a result carrying the check's own code,
 * which doForeground treats as the stop signal.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.DaoProvider;

public class DaoUpgradeProcesser extends AbsHandlerProcessor {

    /**
     * The check's code doubles as its completion code in doForeground; 101 is used only for the
     * start notice.
     */
    private final static int CMD_CHECK_DAO_UPGRADE = 100;

    private final static int CMD_CHECK_DAO_UPGRADE_START = 101;

    private HandlerThread handlerThread;

    private DaoUpgradeProcesserListener daoUpgradeProcesserListener;

    public DaoUpgradeProcesser(Context context) {
        super(context);
    }

    public void upgradeDao() {
        execute(backgroundMessage(CMD_CHECK_DAO_UPGRADE));
    }

    @Override
    protected Looper getLooper() {
        handlerThread = new HandlerThread("DaoUpgradeProcesser");
        handlerThread.start();
        return handlerThread.getLooper();
    }

    @Override
    public Message doBackground(int action, Message message) {
        // The result keeps the check's action code, which doForeground maps to onUpgradeStop.
        Message result = foregroundMessage(action);
        switch (action) {

            case CMD_CHECK_DAO_UPGRADE:
                // The start notice is queued before the provider is built.
                executeByForeground(foregroundMessage(CMD_CHECK_DAO_UPGRADE_START));
                // the provider does its work when it is constructed
                new DaoProvider(mContext);
                break;
        }

        return result;
    }

    @Override
    public void doForeground(int action, Message message) {
        switch (action) {
            case CMD_CHECK_DAO_UPGRADE:
                // With no listener set, both notices are skipped.
                if (daoUpgradeProcesserListener != null) {
                    daoUpgradeProcesserListener.onUpgradeStop();
                }
                break;

            case CMD_CHECK_DAO_UPGRADE_START:
                if (daoUpgradeProcesserListener != null) {
                    daoUpgradeProcesserListener.onUpgradeStart();
                }
                break;
        }
    }

    public void setDaoUpgradeProcesserListener(DaoUpgradeProcesserListener daoUpgradeProcesserListener) {
        this.daoUpgradeProcesserListener = daoUpgradeProcesserListener;
    }

    public interface DaoUpgradeProcesserListener {
        public void onUpgradeStart();

        public void onUpgradeStop();
    }
}
