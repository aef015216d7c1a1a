/*
 * Shows a confirm dialog after a video edit and turns its three buttons into one callback.
 * onCreateView inflates the layout, and onViewCreated makes this fragment the click listener of
 * each button. onClick sends the save-as-new and save-as-old ids to the matching callback method,
 * then dismisses the dialog after every click, cancel included.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quameren.icdr.mobile.R;

/**
 * Asks whether the edited video is saved as a new file or over the old one; cancel only closes
 * the dialog.
 */
public class VideoEditConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * This field is set only through the setter and is not restored with the fragment. While it is
     * null, every button just dismisses.
     */
    private OnEditConfirmDialogCallback onEditConfirmDialogCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_video_edit_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.dialog_edit_save_as_new).setOnClickListener(this);
        view.findViewById(R.id.dialog_edit_save_as_old).setOnClickListener(this);
        view.findViewById(R.id.dialog_edit_cancel).setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the shared style; its content comes from onCreateView.
        return new Dialog(getActivity(), R.style.commondialog);
    }

    @Override
    public void onClick(View v) {
        // The cancel id has no case below, so a cancel click reaches only the dismiss.
        if (onEditConfirmDialogCallback != null) {
            switch (v.getId()) {
                case R.id.dialog_edit_save_as_new:
                    onEditConfirmDialogCallback.onSaveAsNew();
                    break;
                case R.id.dialog_edit_save_as_old:
                    onEditConfirmDialogCallback.onSaveAsOld();
                    break;
            }
        }
        dismiss();
    }

    public interface OnEditConfirmDialogCallback {
        public void onSaveAsNew();
        public void onSaveAsOld();
    }

    public void setOnEditConfirmDialogCallback(OnEditConfirmDialogCallback onEditConfirmDialogCallback) {
        this.onEditConfirmDialogCallback = onEditConfirmDialogCallback;
    }
}
