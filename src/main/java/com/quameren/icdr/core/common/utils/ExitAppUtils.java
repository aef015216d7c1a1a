package com.quameren.icdr.core.common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every live activity, registered in onCreate and removed in onDestroy, so that exit() can
 * finish them all.
 */
public class ExitAppUtils {
    private static ExitAppUtils instance = new ExitAppUtils();

    private List<Activity> activityList = new ArrayList<Activity>();

    private ExitAppUtils() {
    }

    public static ExitAppUtils getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public synchronized void delActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every registered activity and empties the list. Activities are not destroyed
     * synchronously, so their later delActivity calls find nothing to remove.
     */
    public synchronized void exit() {
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
