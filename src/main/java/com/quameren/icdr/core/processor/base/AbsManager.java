/*
 * Builds a set of processors by reflection from the classes an OnAbsManagerListener returns, gives
 * each the same OnProcessorListener, and drives their onCreate and onDestroy together. onCreate
 * must come first: it creates the processors and keys them by Class.toString(), which getProcessor
 * uses to look them up. onDestroy calls onDestroy on each processor and then forgets them all.
 */
package com.quameren.icdr.core.processor.base;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class AbsManager {
    /**
     * These two codes only pick the branch in doProcessor.
     */
    private static final int EVENT_CREATE = 9001;
    private static final int EVENT_DESTROY = 9002;
    private HashMap<String, AbsProcessor<?, ?>> mapProcessor = new HashMap<String, AbsProcessor<?, ?>>();
    private OnAbsManagerListener mOnAbsManagerListener;
    private AbsProcessor.OnProcessorListener mOnProcessorListener;
    private Context mContext;

    public AbsManager(Context context, OnAbsManagerListener onAbsManagerListener, AbsProcessor.OnProcessorListener onProcessorListener) {
        // Every processor receives the application context, not the context passed in.
        mContext = context.getApplicationContext();
        this.mOnAbsManagerListener = onAbsManagerListener;
        this.mOnProcessorListener = onProcessorListener;
    }

    public void onCreate() {
        if (mOnAbsManagerListener == null) {
            throw new RuntimeException("OnAbsManagerListener is null");
        }

        // A null array from the listener creates nothing, so no onCreate callbacks follow.
        onCreateProcessor(mOnAbsManagerListener.createProcessor());
        doProcessor(EVENT_CREATE);
    }

    public void onDestroy() {
        doProcessor(EVENT_DESTROY);
        mapProcessor.clear();
    }

    private void onCreateProcessor(Class<?>... clazz) {
        if(clazz != null) {
            for (Class<?> aClazz : clazz) {
                AbsProcessor<?, ?> absProcessor = reflectProcessor(aClazz);
                absProcessor.setOnProcessorListener(mOnProcessorListener);
                // If a class is listed twice, the second instance replaces the first in the map,
                // and only the second gets onCreate.
                mapProcessor.put(aClazz.toString(), absProcessor);
            }
        }
    }

    public AbsProcessor<?, ?> getProcessor(Class<?> clazz) {
        if (mapProcessor != null) {
            // Keys look like "class com.example.Foo", so lookup needs the exact class that was
            // registered.
            return mapProcessor.get(clazz.toString());
        }
        return null;
    }

    private AbsProcessor<?, ?> reflectProcessor(Class<?> clazz) {
        try {
            // Needs a constructor taking exactly one Context; setAccessible lets a non-public one
            // be used.
            Constructor<?> cons = clazz.getDeclaredConstructor(new Class[]{Context.class});
            cons.setAccessible(true);
            return (AbsProcessor<?, ?>) cons.newInstance(mContext);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached on any construction failure, after the stack trace is printed.
        return null;
    }

    private void doProcessor(int event) {
        if (mapProcessor != null) {
            // HashMap iteration order is not defined, so processors are created and destroyed in
            // no set order.
            for (AbsProcessor<?, ?> value : mapProcessor.values()) {
                switch (event) {
                    case EVENT_CREATE:
                        value.onCreate();
                        break;
                    case EVENT_DESTROY:
                        value.onDestroy();
                        break;
                }
            }
        }
    }

    public static interface OnAbsManagerListener {

        Class<?>[] createProcessor();
    }
}
