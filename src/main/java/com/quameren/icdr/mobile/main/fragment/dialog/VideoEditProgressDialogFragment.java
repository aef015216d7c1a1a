/*
 * Shows a full-screen, non-cancelable dialog with a spinning background image and a percentage
 * text while a video export runs. A Timer fires every 25 ms on its own thread and posts a message
 * to a Handler. The Handler rotates the image by 5 degrees on the thread it belongs to. The timer
 * starts when the view is created and is cancelled when the view is destroyed.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quameren.icdr.mobile.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoEditProgressDialogFragment extends DialogFragment {

    @InjectView(R.id.dialog_edit_export_progress_bg)
    ImageView dialog_edit_export_progress_bg;
    @InjectView(R.id.dialog_edit_export_progress)
    TextView dialog_edit_export_progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video_edit_progress, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    private int rotateDegree = 0;

    /**
     * A Handler built without a Looper uses the looper of the thread that constructs the fragment.
     * The rotation touches a view, so that thread has to be the main thread.
     */
    private Handler rotateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Ignores ticks while the text view is not bound.
            if (dialog_edit_export_progress != null) {
                rotateDegree += 5;
                // Keeps the angle in 0..355. For example, 355 + 5 = 360 wraps to 0. A full turn
                // takes 72 ticks, about 1.8 s at 25 ms per tick.
                rotateDegree = rotateDegree % 360;
                ViewCompat.setRotation(dialog_edit_export_progress_bg, rotateDegree);
            }
        }
    };
    private Timer rotateTimer = new Timer("rotateTimer");

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first run is immediate (delay 0), then one every 25 ms. The task runs on the timer's
        // own thread, so it only posts a message and never touches views.
        rotateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                rotateHandler.sendEmptyMessage(0);
            }
        }, 0, 25);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rotateTimer != null) {
            // Stops the ticks once the views are gone, so no more rotation messages are posted.
            rotateTimer.cancel();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.fullscreenDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setProgress(int progress) {
        // Needs the view to be bound. Shows the integer followed by a percent sign, so 42 becomes
        // "42%".
        dialog_edit_export_progress.setText(progress + "%");
    }
}
