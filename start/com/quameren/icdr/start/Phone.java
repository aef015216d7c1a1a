package com.quameren.icdr.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's screen and clock for the start and the tests: opens the activities the app starts,
 * in the order it starts them, runs the main looper while the app's background threads work, and
 * draws a screen to a PNG.
 */
public final class Phone {

    private static final List<ActivityController<? extends Activity>> stack =
            new ArrayList<ActivityController<? extends Activity>>();

    private Phone() {
    }

    /** Lets time pass: the main looper runs in 50 ms steps while background threads go on. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            sleep(5);
        }
    }

    /** Lets time pass until the condition holds, at most the given milliseconds of app time. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) {
        for (long t = 0; t <= millis; t += 50) {
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            idle(50);
        }
        return false;
    }

    /** Launches the app as the launcher does. */
    public static Activity launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
        return open(intent);
    }

    /** Waits for the app to start its next activity and opens it, or returns null. */
    public static Activity follow(long millis) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        }, millis);
        return next[0] == null ? null : open(next[0]);
    }

    /** Opens the intent's activity on top: the one below pauses and stops, or goes if it finished. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        settle();
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        showTop(intent.getComponent());
        controller.setup().visible();
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
        settle();
        System.out.println("-> " + type.getSimpleName());
        return controller.get();
    }

    /**
     * The user goes home and comes back: the top activity stops and saves its state, as Android
     * does from 9 on. With rebuilt, the system ended the app meanwhile and a new activity of the
     * same intent takes its place from that state; else the same one starts again.
     */
    public static Activity homeAndBack(boolean rebuilt) {
        settle();
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        Bundle saved = new Bundle();
        top.pause().stop().saveInstanceState(saved);
        idle(100);
        if (rebuilt) {
            top = Robolectric.buildActivity(top.get().getClass(), top.get().getIntent());
            stack.set(stack.size() - 1, top);
            top.setup(saved).visible();
        } else {
            top.restart().start().resume();
        }
        settle();
        return top.get();
    }

    /** The activity on top. */
    public static Activity current() {
        settle();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Every activity goes, as when the app's task is cleared. */
    public static void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            controller.get().finish();
        }
        settle();
        idle(100);
    }

    /** The process ends: every activity still open goes. */
    static void forget() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
        }
        settle();
        stack.clear();
    }

    /** Ends activities that finished themselves, as the system does, and resumes the top one. */
    private static void settle() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                stack.remove(i);
                showTop(stack.isEmpty() ? null : stack.get(stack.size() - 1).get().getComponentName());
                controller.pause().stop().destroy();
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).restart().start();
                    deliverResult(controller.get(), stack.get(i - 1).get());
                    stack.get(i - 1).resume();
                }
            }
        }
    }

    /**
     * A result that the finished activity set goes to the one below, which started it for that
     * result, before that one resumes, as Android hands it on.
     */
    private static void deliverResult(Activity finished, Activity below) {
        ShadowActivity result = shadowOf(finished);
        if (result.getResultCode() != Activity.RESULT_CANCELED || result.getResultIntent() != null) {
            shadowOf(below).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
        }
    }

    /**
     * The phone's running tasks, as ActivityManager reports them: the app's task with the given
     * activity on top, or none once the app's last activity goes.
     */
    private static void showTop(ComponentName top) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        if (top != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top;
            tasks.add(task);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(tasks);
    }

    public static File snap(Activity activity, String name) {
        return draw(activity.getWindow().getDecorView(), name);
    }

    public static File snap(Dialog dialog, String name) {
        return draw(dialog.getWindow().getDecorView(), name);
    }

    private static File draw(View view, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("   screen: " + file.getPath());
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
