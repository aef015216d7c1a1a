package com.quameren.icdr.start;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.quameren.icdr.core.view.rangebar.RangeBar;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.mobile.main.activity.SplashActivity;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The local tab as the user sees it, for the start and the tests: the app launched on a phone at
 * home that joined the recorder before, the cells of its days, and the finger on the edit screen's
 * range bar.
 */
public final class LocalTab {

    private static final int[] CELLS = {R.id.container_t_l, R.id.container_t_m, R.id.container_t_r,
            R.id.container_m_l, R.id.container_m_m, R.id.container_m_r,
            R.id.container_b_l, R.id.container_b_m, R.id.container_b_r};

    private LocalTab() {
    }

    /** Launches the app (after the recordings are on the phone) and returns its main screen. */
    public static MainActivity open() {
        AppStart.phoneAtHome();
        AppStart.appRanBefore(true);
        Phone.launch(SplashActivity.class);
        MainActivity main = (MainActivity) Phone.follow(10000);
        Phone.idle(3000);
        return main;
    }

    /** The day at position day (0 is the newest) of the local tab. */
    public static View day(Activity main, int day) {
        RecyclerView days = (RecyclerView) main.findViewById(R.id.local_content);
        return days.findViewHolderForAdapterPosition(day).itemView;
    }

    /** A cell of a day: 0 to 7 are its newest files, 8 is "more". */
    public static View cell(Activity main, int day, int cell) {
        return day(main, day).findViewById(CELLS[cell]);
    }

    /**
     * Plays the gallery's video until the given position, captures a still there and waits until
     * the app says it is saved; false if it never says so.
     */
    public static boolean capture(Activity gallery, final int millis) {
        final VideoView player = (VideoView) gallery.findViewById(R.id.videoView);
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getCurrentPosition() >= millis;
            }
        }, 5000);
        gallery.findViewById(R.id.videoCapture).performClick();
        return Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "视频截图保存成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000);
    }

    /** Drags the range bar's left thumb the given share of the bar to the right. */
    public static void dragLeftThumb(Activity edit, float share) {
        RangeBar bar = (RangeBar) edit.findViewById(R.id.edit_range_bar);
        float y = bar.getHeight() / 2f;
        float from = bar.getMarginLeft();
        float to = from + (bar.getWidth() - 2 * from) * share;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, y, 0));
        Phone.idle(300);
    }
}
