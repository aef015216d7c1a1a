/*
 * Shows a non-cancelable, untitled dialog with a progress bar for a device upgrade. Progress can
 * be pushed in before or after the view exists. setProgress stores the value and applies it only
 * once the bar is bound, and onViewCreated replays any stored non-negative value after it finds
 * the bar.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quameren.icdr.mobile.R;

public class UpgradeDeviceProgressDialogFragment extends DialogFragment {
    private String title = "";
    private ProgressBar upgrade_progress;
    private TextView upgrade_title;
    /**
     * -1 means no progress has been received yet. Negative values are stored but never applied to
     * the bar.
     */
    private int progress = -1;

    public void setProgress(int progress) {
        this.progress = progress;
        // Before onViewCreated the bar is null, so the value is only kept. For example,
        // setProgress(40) at that point shows 40 once the view is built.
        if (upgrade_progress != null && progress >= 0) {
            upgrade_progress.setProgress(this.progress);
        }
    }

    public void setTitle(String title) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Requested here, before DialogFragment installs the inflated view as the dialog content,
        // because window features can only be requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.layout_fragment_upgrade_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        upgrade_title = (TextView) view.findViewById(R.id.upgrade_title);
        upgrade_progress = (ProgressBar) view.findViewById(R.id.upgrade_progress);
        if (progress >= 0) {
            upgrade_progress.setProgress(progress);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.commondialog);
        // Neither back nor a tap outside closes it, so the owner has to dismiss it when the
        // upgrade ends.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
