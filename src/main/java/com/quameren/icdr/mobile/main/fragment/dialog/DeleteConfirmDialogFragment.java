/*
 * Asks the user to confirm deleting one or more Parcelable items and, on OK, hands the whole
 * selection to a callback. onCreate builds the item list from the arguments bundle and reads the
 * title case and window position from it. onCreateView applies both once the layout is inflated,
 * and onClick either fires the callback or just closes. The callback and dismiss listener are
 * plain fields set by the caller, so they must be set again on any instance the system recreates.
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.mobile.R;

import java.util.ArrayList;

public class DeleteConfirmDialogFragment<K extends Parcelable> extends DialogFragment {
	@InjectView(R.id.dialog_delete_confirm_title)
	TextView dialog_delete_confirm_title;

	private DialogInterface.OnDismissListener dismissListener;
	private OnDeleteConfirmDialogCallback<K> onDeleteConfirmDialogCallback;
	/**
	 * The same list object is handed to the callback, not a copy.
	 */
	private ArrayList<K> ks = new ArrayList<K>();

	/**
	 * the dialog sits bottom-centered
	 */
	private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	private boolean hasVideosAndPics = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An arguments bundle is required, since getArguments() is null without one. Items from
		// "KS" come first, then "K" is appended unless an equal item is already there: KS=[a,b]
		// with K=b gives [a,b], and with K=c gives [a,b,c].
		ArrayList<K> ksParam = getArguments().getParcelableArrayList("KS");
		if (ksParam != null && ksParam.size() > 0) {
			ks.addAll(ksParam);
		}
		K k = getArguments().getParcelable("K");
		if (k != null && !ks.contains(k))
			ks.add(k);
		hasVideosAndPics = getArguments().getBoolean("boolean");
		LogUtils.i("hasVideosAndPics=", hasVideosAndPics + "");
		// a missing "gravity" argument yields 0, not bottom-center, which sends the title below to
		// its second branch
		gravity = getArguments().getInt("gravity");
		LogUtils.i("gravity=", gravity + "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setGravity(gravity);

		View v = inflater.inflate(R.layout.dialog_delete_confirm, container, false);
		ButterKnife.inject(this, v);
		// a gravity other than bottom-center means the dialog was opened for pictures
		if (hasVideosAndPics) {
			dialog_delete_confirm_title.setText("是否删除选中的文件？");
		} else if (gravity != (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
			dialog_delete_confirm_title.setText("是否删除选中的图片文件？");
		} else {
			dialog_delete_confirm_title.setText("是否删除选中的视频文件？");
		}
		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), R.style.commondialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The caller's listener runs before the framework's own dismissal handling.
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);
		super.onDismiss(dialog);
	}

	@OnClick({ R.id.dialog_delete_confirm_ok, R.id.dialog_delete_confirm_cancel })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_delete_confirm_ok:
			if (onDeleteConfirmDialogCallback != null)
				onDeleteConfirmDialogCallback.onDeleteConfirm_Confirm(ks);
			break;
		}
		// Reached for both buttons; clearing the callback before dismiss keeps a later click on
		// this instance from running the delete again.
		onDeleteConfirmDialogCallback = null;
		dismiss();
	}

	public interface OnDeleteConfirmDialogCallback<K extends Parcelable> {
		public void onDeleteConfirm_Confirm(ArrayList<K> ks);
	}

	public void setOnDeleteConfirmDialogCallback(OnDeleteConfirmDialogCallback<K> onDeleteConfirmDialogCallback) {
		this.onDeleteConfirmDialogCallback = onDeleteConfirmDialogCallback;
	}

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
}
