package com.quameren.icdr.start;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs each test as a new process of the app, as the phone does after the app exits: Robolectric
 * keeps one class loader for many tests, so the singletons that the app's process holds (caches,
 * the event bus) are dropped after each test, with the activities still open.
 */
public class PhoneRunner extends RobolectricTestRunner {

    private static final String[][] SINGLETONS = {
            {"com.quameren.icdr.mobile.UserInfoCache", "userInfoCache"},
            {"com.quameren.icdr.mobile.StorageCache", "storageCache"},
            {"com.quameren.icdr.core.provider.CacheProvider", "instance"},
            {"com.quameren.icdr.core.provider.UploadVPFileProvider", "instance"},
            {"de.greenrobot.event.EventBus", "defaultInstance"},
    };

    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return ProcessEnd.class;
    }

    public static class ProcessEnd extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            super.afterTest(method);
            Phone.forget();
            // Robolectric resets its own shadows' statics, not those of the start's shadows.
            HostWifi.reset();
            HostCard.reset();
            dropSingletons();
        }
    }

    /**
     * The app's process ends and the phone starts it again (as after a reboot): its activities
     * go, its singletons are dropped and the application starts anew on what the phone kept (files,
     * database, settings, and whatever changed on the phone meanwhile).
     */
    public static void newProcess() {
        Phone.forget();
        dropSingletons();
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void dropSingletons() {
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
