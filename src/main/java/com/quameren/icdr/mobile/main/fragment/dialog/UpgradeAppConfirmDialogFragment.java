/*
 * Asks whether to upgrade the app. The OK button calls onUpgrade on the registered callback, and
 * both buttons then close the dialog. It takes no arguments and keeps no state besides the
 * callback.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.quameren.icdr.mobile.R;

public class UpgradeAppConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Plain field, so it must be set again on an instance the system recreates.
	 */
	private OnUpgradeCallback onUpgradeCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Called before the framework installs the inflated view as the dialog's content, which
		// requestWindowFeature needs.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.layout_fragment_upgrade_app, container, false);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only OK reaches the callback; cancel just dismisses, and a null callback turns OK into a
		// plain dismiss too.
		case R.id.upgrade_ok_btn:
			if (onUpgradeCallback != null) {
				onUpgradeCallback.onUpgrade();
			}
			break;
		}
		dismiss();
	}

	public interface OnUpgradeCallback {
		public void onUpgrade();
	}

	public void setOnUpgradeCallback(OnUpgradeCallback onUpgradeCallback) {
		this.onUpgradeCallback = onUpgradeCallback;
	}
}
