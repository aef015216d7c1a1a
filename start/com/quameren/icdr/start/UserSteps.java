package com.quameren.icdr.start;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.activity.SplashActivity;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * What the user does on the screens for the jobs that reach the servers, for the start and the
 * tests: open the main screen at home while the recorder is away, ask for an upload, type into
 * fields, wait for a toast.
 */
public final class UserSteps {

    private UserSteps() {
    }

    /**
     * At home on the phone's own Wi-Fi; the app ran before, but the recorder is away (in the car).
     * The launch shows the connect screen, whose back button opens the main screen.
     */
    public static Activity mainWithRecorderAway() {
        AppStart.phoneAtHome();
        AppStart.appRanBefore(true);
        HostWifi.removeAccessPoint(AppStart.DEVICE_SSID);
        Phone.launch(SplashActivity.class);
        Phone.follow(10000).findViewById(R.id.photo_back_btn).performClick();
        Activity main = Phone.follow(10000);
        Phone.idle(1000);
        return main;
    }

    /**
     * Long-presses a recording in the local tab (cell 0 is the newest of the day), picks upload in
     * the menu and confirms the upload targets: the traffic police, the insurer or both.
     */
    public static void askUpload(Activity main, int cell, boolean police, boolean insurer) {
        int[] cells = {R.id.container_t_l, R.id.container_t_m, R.id.container_t_r};
        main.findViewById(cells[cell]).performLongClick();
        Phone.idle(500);
        dialog(main, "SUDDialogFragment").findViewById(R.id.dialog_share_upload_delete_Upload).performClick();
        Phone.idle(500);
        Dialog confirm = dialog(main, "UploadConfirmDialogFragment");
        ((CheckBox) confirm.findViewById(R.id.dialog_upload_confirm_jiaoguanju)).setChecked(police);
        ((CheckBox) confirm.findViewById(R.id.dialog_upload_confirm_baoxiangongsi)).setChecked(insurer);
        confirm.findViewById(R.id.dialog_upload_confirm_ok).performClick();
        Phone.idle(500);
    }

    /** The dialog of the dialog fragment shown under the tag. */
    public static Dialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    public static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Lets the app work until it shows the toast; false if it has not within the time. */
    public static boolean toastShown(final String text, long millis) {
        return Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, millis);
    }

    /** Lets the app work until the activity is on top again (the ones above it finished). */
    public static boolean backTo(final Activity activity, long millis) {
        return Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.current() == activity;
            }
        }, millis);
    }
}
