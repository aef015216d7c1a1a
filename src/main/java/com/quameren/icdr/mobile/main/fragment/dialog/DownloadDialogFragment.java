/*
 * Offers a download action for a selection of Parcelable items in a bottom-centred dialog with no
 * title. onCreate gathers the items from the "KS" list and the single "K" argument. onViewCreated
 * wires the one button, and a click hands the list to the callback and closes the dialog.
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
import android.widget.Button;

import com.quameren.icdr.mobile.R;

import java.util.ArrayList;

public class DownloadDialogFragment<K extends Parcelable> extends DialogFragment implements View.OnClickListener {

	private Button dialog_download_ok;
	private OnDownloadDialogCallback<K> onDownloadDialogCallback;
	private ArrayList<K> ks = new ArrayList<K>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "KS" items come first, then "K" is appended only if no equal item is present; with
		// neither argument the callback receives an empty list.
		ArrayList<K> ksParam = getArguments().getParcelableArrayList("KS");
		if (ksParam != null && ksParam.size() > 0) {
			ks.addAll(ksParam);
		}
		K k = getArguments().getParcelable("K");
		if (k != null && !ks.contains(k))
			ks.add(k);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		return inflater.inflate(R.layout.dialog_download, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		dialog_download_ok = (Button) view.findViewById(R.id.dialog_download_btn);
		dialog_download_ok.setOnClickListener(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.commondialog);
		// Done on the new dialog before the framework sets its content, which requestWindowFeature
		// needs.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_download_btn:
			if (onDownloadDialogCallback != null)
				onDownloadDialogCallback.onDownload_Ok(ks);
			break;
		}
		// Cleared before dismiss so a repeated tap on this instance cannot start the download
		// twice.
		onDownloadDialogCallback = null;
		dismiss();
	}

	public interface OnDownloadDialogCallback<K extends Parcelable> {
		public void onDownload_Ok(ArrayList<K> ks);
	}

	public void setOnDownloadDialogCallback(OnDownloadDialogCallback<K> onDownloadDialogCallback) {
		this.onDownloadDialogCallback = onDownloadDialogCallback;
	}
}
