/*
 * Two-button confirmation dialog: the OK tap is passed to the callback, and either tap closes the
 * dialog.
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
 * Asks before logging out; only OK reaches the callback, which may be set after show().
 */
public class LogoutConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    private OnLogoutConfirmDialogCallback onLogoutConfirmDialogCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the OK and cancel buttons wired up in onViewCreated.
        return inflater.inflate(R.layout.dialog_logout_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.dialog_logout_confirm_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_logout_confirm_cancel).setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the commondialog style, as the other dialogs here do.
        return new Dialog(getActivity(), R.style.commondialog);
    }

    @Override
    public void onClick(View v) {
        // A cancel tap matches no case and goes straight to dismiss.
        switch (v.getId()) {
            case R.id.dialog_logout_confirm_ok:
                if (onLogoutConfirmDialogCallback != null) {
                    onLogoutConfirmDialogCallback.onLogoutConfirm_ok();
                }
                break;
        }
        dismiss();
    }

    public interface OnLogoutConfirmDialogCallback {
        public void onLogoutConfirm_ok();
    }

    public void setOnLogoutConfirmDialogCallBack(OnLogoutConfirmDialogCallback onLogoutConfirmDialogCallback) {
        this.onLogoutConfirmDialogCallback = onLogoutConfirmDialogCallback;
    }
}
