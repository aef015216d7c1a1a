package com.quameren.icdr.start;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Other apps on the phone, as its package manager knows them: an installed share target is a
 * plain activity under the app's package that takes ACTION_SEND for the given MIME types. What it
 * would do with a share is the other app's business; the phone records the intents sent to it.
 */
public final class HostApps {

    public static final String WECHAT = "com.tencent.mm";
    public static final String WECHAT_SHARE = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String WECHAT_MOMENTS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String QQ = "com.tencent.mobileqq";
    public static final String QQ_SHARE = "com.tencent.mobileqq.activity.JumpActivity";
    public static final String WEIBO = "com.sina.weibo";
    public static final String WEIBO_SHARE = "com.sina.weibo.ComposerDispatchActivity";

    private HostApps() {
    }

    /** Installs the app's package, if not yet there, with a share activity for the MIME types. */
    public static void installShareTarget(String packageName, String activityName, String... mimeTypes) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        try {
            RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            packages.installPackage(info);
        }
        ComponentName component = new ComponentName(packageName, activityName);
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String mimeType : mimeTypes) {
            try {
                filter.addDataType(mimeType);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalArgumentException(e);
            }
        }
        packages.addIntentFilterForActivity(component, filter);
    }

    /** The next intent the app sent to another app (or started), in order, or null. */
    public static Intent nextSent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
