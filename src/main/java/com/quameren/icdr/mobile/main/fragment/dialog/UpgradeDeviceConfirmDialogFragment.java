/*
 * Asks whether to upgrade a device at the address given by the "ip" and "port" arguments, and
 * reports the choice to a callback. OK passes the address to onUpgrade. The cancel button and a
 * cancel from outside the buttons both call onCancel, and either button then dismisses.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.mobile.R;

public class UpgradeDeviceConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    private String ip;
    private int port;
    private OnUpgradeCallback onUpgradeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ip = getArguments().getString("ip");
        // A missing "port" yields 0 and a missing "ip" yields null; both are forwarded unchecked.
        port = getArguments().getInt("port");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested here, before the framework sets the dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.layout_fragment_upgrade_device, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button upgrade_ok_btn = (Button) view.findViewById(R.id.upgrade_ok_btn);
        Button upgrade_cancel_btn = (Button) view.findViewById(R.id.upgrade_cancel_btn);
        upgrade_ok_btn.setOnClickListener(this);
        upgrade_cancel_btn.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.commondialog);
    }

    /**
     * Runs when the dialog is cancelled, for example by the back key, and not when dismiss() is
     * called, so the cancel button's own onCancel call below is not repeated here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onUpgradeCallback != null) {
            onUpgradeCallback.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.upgrade_ok_btn:
            if (onUpgradeCallback != null) {
                onUpgradeCallback.onUpgrade(ip, port);
            }
            break;
        case R.id.upgrade_cancel_btn:
            if(onUpgradeCallback != null) {
                onUpgradeCallback.onCancel();
                // Logged only when a callback was there to receive the cancel.
                LogUtils.d(UpgradeDeviceConfirmDialogFragment.class.getSimpleName(),"onClick-->upgrade_cancel_btn");
            }
            break;
        }
        // Dismisses after both buttons; the callback stays set.
        dismiss();
    }

    public interface OnUpgradeCallback {
        public void onUpgrade(String ip, int port);

        public void onCancel();
    }

    public void setOnUpgradeCallback(OnUpgradeCallback onUpgradeCallback) {
        this.onUpgradeCallback = onUpgradeCallback;
    }
}
