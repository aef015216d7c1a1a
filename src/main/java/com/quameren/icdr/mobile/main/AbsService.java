/*
 * Base service that gives each subclass an AbsManager, created in onCreate and destroyed in
 * onDestroy, so getProcessor is usable only between those two calls. Unlike the activity and
 * fragment bases, it has no internal handler.
 */
package com.quameren.icdr.mobile.main;

import android.app.Service;

import com.quameren.icdr.core.processor.base.AbsManager;
import com.quameren.icdr.core.processor.base.AbsProcessor;
import com.quameren.icdr.mobile.MainApplication;

public abstract class AbsService extends Service implements AbsProcessor.OnProcessorListener,
        AbsManager.OnAbsManagerListener {

    private AbsManager mAbsManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service acts as both listeners, so the manager receives a subclass's createProcessor
        // and onResult overrides.
        this.mAbsManager = new AbsManager(this, this, this);
        mAbsManager.onCreate();
    }

    protected MainApplication getMainApplication() {
        return (MainApplication) this.getApplication();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mAbsManager.onDestroy();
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
}
