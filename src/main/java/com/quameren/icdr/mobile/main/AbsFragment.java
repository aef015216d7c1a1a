/*
 * Fragment counterpart of AbsActivity. It builds its own AbsManager and handler from the host
 * activity when attached and destroys the manager when detached, so processors exist only between
 * onAttach and onDetach. Subclasses declare processors through createProcessor and read results in
 * onResult.
 */
package com.quameren.icdr.mobile.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.quameren.icdr.core.processor.base.AbsManager;
import com.quameren.icdr.core.processor.base.AbsProcessor;
import com.quameren.icdr.mobile.MainApplication;

public abstract class AbsFragment extends Fragment implements AbsProcessor.OnProcessorListener,
        AbsManager.OnAbsManagerListener {

    private AbsManager mAbsManager;
    private Handler handler;
    private int containerId;

    protected int getContainerId() {
        return this.containerId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mAbsManager = new AbsManager(activity, this, this);
        mAbsManager.onCreate();
        // The cast requires the host to be an AbsActivity; any other host throws
        // ClassCastException here.
        this.containerId = ((AbsActivity) activity).getContainerId();
        this.handler = new AbsHandler(activity) {
            @Override
            public void handleInternalMessage(Message msg) {
                AbsFragment.this.handleInternalMessage(msg);
            }
        };
    }

    protected MainApplication getMainApplication() {
        // Returns null once the fragment has no activity, for example after it is detached.
        return this.getActivity() == null ? null : (MainApplication) this.getActivity().getApplication();
    }

    @Override
    public void onDetach() {
        super.onDetach();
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

    protected Handler getInternalHandler() {
        return this.handler;
    }

    protected void handleInternalMessage(Message msg) {
    }
}
