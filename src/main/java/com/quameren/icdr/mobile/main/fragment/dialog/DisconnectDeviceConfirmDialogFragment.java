/*
 * Asks the user to confirm disconnecting a device and, on OK, passes the "PostEvent" flag and the
 * "K" item from the arguments to a callback. onCreateView centres the window and inflates the
 * layout, then onViewCreated finds and wires both buttons. Both buttons end in dismiss, and the
 * dismiss listener is told before the framework's own handling.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quameren.icdr.mobile.R;

public class DisconnectDeviceConfirmDialogFragment<K extends Parcelable> extends DialogFragment implements
		View.OnClickListener {

	/**
	 * False when the argument is absent; passed to the callback unchanged.
	 */
	private boolean postEvent = false;
	/**
	 * Null if no "K" argument was given; forwarded as is.
	 */
	private K data;
	private Button dialog_disconnect_device_confirm_ok;
	private Button dialog_disconnect_device_confirm_cancel;
	private DialogInterface.OnDismissListener dismissListener;
	private OnDisconnectDeviceConfirmDialogCallback<K> onDisconnectDeviceConfirmDialogCallback;

	/**
	 * Never reassigned, so the window is always centred.
	 */
	private int gravity = Gravity.CENTER;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an arguments bundle; without one getArguments() is null.
		postEvent = getArguments().getBoolean("PostEvent", false);
		data = getArguments().getParcelable("K");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setGravity(gravity);
		return inflater.inflate(R.layout.dialog_disconnect_device_confirm, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both ids must exist in the inflated layout, or setOnClickListener below is called on
		// null.
		dialog_disconnect_device_confirm_ok = (Button) view.findViewById(R.id.dialog_disconnect_device_confirm_ok);
		dialog_disconnect_device_confirm_cancel = (Button) view
				.findViewById(R.id.dialog_disconnect_device_confirm_cancel);
		dialog_disconnect_device_confirm_ok.setOnClickListener(this);
		dialog_disconnect_device_confirm_cancel.setOnClickListener(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), R.style.commondialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_disconnect_device_confirm_ok:
			if (onDisconnectDeviceConfirmDialogCallback != null)
				onDisconnectDeviceConfirmDialogCallback.onDisconnectDeviceConfirm_Confirm(postEvent, data);
			break;

		}
		// Cleared for OK and cancel alike, so once this runs no further click can fire the
		// disconnect.
		onDisconnectDeviceConfirmDialogCallback = null;
		dismiss();
	}

	public interface OnDisconnectDeviceConfirmDialogCallback<K extends Parcelable> {
		public void onDisconnectDeviceConfirm_Confirm(boolean postEvent, K data);
	}

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public void setOnDisconnectDeviceConfirmDialogCallback(
			OnDisconnectDeviceConfirmDialogCallback<K> onDisconnectDeviceConfirmDialogCallback) {
		this.onDisconnectDeviceConfirmDialogCallback = onDisconnectDeviceConfirmDialogCallback;
	}
}
