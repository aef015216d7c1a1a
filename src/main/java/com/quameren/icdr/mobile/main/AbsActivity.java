/*
 * Base activity that gives every subclass the same lifecycle wiring: it registers with
 * ExitAppUtils on create and unregisters on destroy, keeps the screen on, reports resume and pause
 * to MobclickAgent, and owns an AbsManager whose processors subclasses reach through getProcessor.
 * Subclasses list the processor classes they need in createProcessor and get results in onResult,
 * and both do nothing by default. A handler built in onCreate forwards its messages to
 * handleInternalMessage, so subclasses can post delayed work to themselves.
 */
package com.quameren.icdr.mobile.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.quameren.icdr.core.common.utils.ExitAppUtils;
import com.quameren.icdr.core.processor.base.AbsManager;
import com.quameren.icdr.core.processor.base.AbsProcessor;
import com.quameren.icdr.mobile.MainApplication;
import com.umeng.analytics.MobclickAgent;

public abstract class AbsActivity extends FragmentActivity implements AbsProcessor.OnProcessorListener,
        AbsManager.OnAbsManagerListener {

    private AbsManager mAbsManager;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitAppUtils.getInstance().addActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The activity is passed as both the processor listener and the manager listener, so the
        // manager sees a subclass's onResult and createProcessor overrides.
        this.mAbsManager = new AbsManager(this, this, this);
        mAbsManager.onCreate();
        this.handler = new AbsHandler(this) {
            @Override
            public void handleInternalMessage(Message msg) {
                AbsActivity.this.handleInternalMessage(msg);
            }
        };
    }

    protected MainApplication getMainApplication() {
        return (MainApplication) this.getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAbsManager.onDestroy();
        ExitAppUtils.getInstance().delActivity(this);
    }

    protected AbsProcessor<?, ?> getProcessor(Class<?> clazz) {
        return this.mAbsManager.getProcessor(clazz);
    }

    @Override
    public void onResult(String eventName, Object... objs) {
    }

    @Override
    public Class<?>[] createProcessor() {
        return null;
    }

    /**
     * Defaults to 0. AbsFragment copies this value in onAttach, so an activity that hosts
     * fragments overrides it.
     */
    public int getContainerId() {
        return 0;
    }

    protected Handler getInternalHandler() {
        return this.handler;
    }

    protected void handleInternalMessage(Message msg) {
    }
}
