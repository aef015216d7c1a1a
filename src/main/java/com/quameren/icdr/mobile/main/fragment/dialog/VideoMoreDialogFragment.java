/*
 * Shows a bar of upload, delete and cancel buttons as a dialog and reports the choice through a
 * listener. onCreateDialog builds the styled Dialog, and onCreateView pins its window to the
 * bottom centre and inflates the bar. onViewCreated routes the three buttons to onClick, which
 * calls the listener for upload or delete and then dismisses on every click.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quameren.icdr.mobile.R;

/**
 * Bottom bar with upload and delete for the video the gallery shows; it takes no arguments, the
 * listener acts on its own current file.
 */
public class VideoMoreDialogFragment extends DialogFragment implements View.OnClickListener {

    private OnVideoMoreListener onVideoMoreListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null here only when the fragment is shown as a dialog, because
        // onCreateDialog runs before onCreateView then. Added as a plain fragment, this line would
        // throw.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        return inflater.inflate(R.layout.viewgroup_video_more_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.video_upload).setOnClickListener(this);
        view.findViewById(R.id.video_delete).setOnClickListener(this);
        view.findViewById(R.id.video_cancel).setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.commondialog);
    }

    /**
     * Sets the OnVideoMoreListener that onClick calls. With none set, the buttons only dismiss.
     */
    public void setOnClickListener(OnVideoMoreListener onVideoMoreListener) {
        this.onVideoMoreListener = onVideoMoreListener;
    }

    @Override
    public void onClick(View v) {
        if (onVideoMoreListener != null) {
            switch (v.getId()) {
                case R.id.video_upload:
                    onVideoMoreListener.onUpload();
                    break;
                case R.id.video_delete:
                    onVideoMoreListener.onDelete();
                    break;
            }
        }
        dismiss();
    }

    public interface OnVideoMoreListener {
        public void onUpload();
        public void onDelete();
    }
}
