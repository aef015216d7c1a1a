/*
 * Offers upload and delete actions for a selection of Parcelable items in a bottom-centred dialog
 * with no title. The items come from the "KS" and "K" arguments. Either button passes the same
 * list to the matching callback method, then dismisses.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quameren.icdr.mobile.R;

import java.util.ArrayList;

public class UDDialogFragment<K extends Parcelable> extends DialogFragment implements View.OnClickListener {

	private OnUDCallback<K> onUDCallback;
	/**
	 * Handed to the callback by reference, so any change the callback makes to it is seen by this
	 * fragment.
	 */
	private ArrayList<K> ks = new ArrayList<K>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<K> ksParam = getArguments().getParcelableArrayList("KS");
		if (ksParam != null && ksParam.size() > 0) {
			ks.addAll(ksParam);
		}
		K k = getArguments().getParcelable("K");
		// contains uses equals, so "K" is skipped when an equal item already came in with "KS".
		if (k != null && !ks.contains(k))
			ks.add(k);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		return inflater.inflate(R.layout.dialog_ud, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are looked up directly; both ids must be in dialog_ud.
		view.findViewById(R.id.dialog_ud_upload).setOnClickListener(this);
		view.findViewById(R.id.dialog_ud_delete).setOnClickListener(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.commondialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	public void setOnUDCallback(OnUDCallback<K> onUDCallback) {
		this.onUDCallback = onUDCallback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_ud_upload:
			if (onUDCallback != null)
				onUDCallback.onUDUpload(ks);
			break;
		case R.id.dialog_ud_delete:
			if (onUDCallback != null)
				onUDCallback.onUDDelete(ks);
			break;
		}
		// Runs after either button; the callback field is kept.
		dismiss();
	}

	public interface OnUDCallback<K extends Parcelable> {
		public void onUDUpload(ArrayList<K> k);

		public void onUDDelete(ArrayList<K> k);
	}
}
