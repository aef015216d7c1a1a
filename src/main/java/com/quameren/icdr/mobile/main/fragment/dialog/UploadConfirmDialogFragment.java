/*
 * Asks the user to confirm an upload of one or more Parcelable items and to choose which of two
 * targets, jiaoguanju and baoxiangongsi, receive it. onCreate merges the items from the arguments
 * bundle into ks, using "KS" for a list and "K" for a single item. Checkbox changes update two
 * boolean flags. The confirm button hands both flags and ks to the registered listener. Every
 * button click ends in dismiss().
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quameren.icdr.core.common.utils.ToastUtils;
import com.quameren.icdr.mobile.R;

import java.util.ArrayList;

public class UploadConfirmDialogFragment<K extends Parcelable> extends DialogFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private OnUploadConfirmDialogClickListener<K> onUploadConfirmDialogClickListener;

    private CheckBox upload_jiaoguanju;

    private CheckBox upload_baoxiangongsi;

    private Button upload_confirm;
    private Button upload_cancel;

    /**
     * Both targets count as selected until a checkbox reports otherwise through onCheckedChanged.
     */
    private boolean jiaoguanju = true;
    private boolean baoxiangongsi = true;

    /**
     * Pins the dialog window to the bottom edge, centered horizontally. onCreateView applies it.
     */
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    /**
     * Items to upload, in argument order. This same list object is passed to the listener.
     */
    private ArrayList<K> ks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with a bundle even
        // when both keys are absent. A missing or empty "KS" adds nothing.
        ArrayList<K> param = getArguments().getParcelableArrayList("KS");
        if (param != null && param.size() > 0) {
            ks.addAll(param);
        }

        K k = getArguments().getParcelable("K");
        // The single item is added only if it is not already present, judged by equals. For
        // example, KS=[a,b] with K=b leaves [a,b], while K=c gives [a,b,c].
        if (k != null && !ks.contains(k)) {
            ks.add(k);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(gravity);
        return inflater.inflate(R.layout.dialog_upload_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        upload_jiaoguanju = (CheckBox) view.findViewById(R.id.dialog_upload_confirm_jiaoguanju);
        upload_baoxiangongsi = (CheckBox) view.findViewById(R.id.dialog_upload_confirm_baoxiangongsi);
        upload_confirm = (Button) view.findViewById(R.id.dialog_upload_confirm_ok);
        upload_cancel = (Button) view.findViewById(R.id.dialog_upload_confirm_cancel);

        // The fragment handles events from both checkboxes and both buttons itself.
        // onCheckedChanged and onClick tell the sources apart by view id.
        upload_jiaoguanju.setOnCheckedChangeListener(this);
        upload_baoxiangongsi.setOnCheckedChangeListener(this);
        upload_confirm.setOnClickListener(this);
        upload_cancel.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.commondialog);
    }

    public void setOnUploadConfirmDialogClickListener(OnUploadConfirmDialogClickListener<K> onUploadConfirmDialogClickListener) {
        this.onUploadConfirmDialogClickListener = onUploadConfirmDialogClickListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.dialog_upload_confirm_jiaoguanju:
                jiaoguanju = isChecked;
                break;
            case R.id.dialog_upload_confirm_baoxiangongsi:
                baoxiangongsi = isChecked;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_upload_confirm_ok:
                // A confirm with neither target selected shows a toast and skips the listener. The
                // break still falls through to dismiss(), so the dialog closes.
                if (!jiaoguanju && !baoxiangongsi) {
                    ToastUtils.showToast(getActivity(), "必须选择同步选项");
                    break;
                }
                if (onUploadConfirmDialogClickListener != null) {
                    onUploadConfirmDialogClickListener.onUploadConfirm_Confirm(jiaoguanju, baoxiangongsi, ks);
                }
                break;
        }

        // Reached by every click, including cancel (which has no case) and a rejected confirm.
        dismiss();
    }

    /**
     * Receives the final flag pair and the item list. It is called only from the confirm button,
     * and only when at least one flag is true.
     */
    public interface OnUploadConfirmDialogClickListener<K> {
        public void onUploadConfirm_Confirm(boolean jiaoguanju, boolean baoxiangongsi, ArrayList<K> ks);
    }

}
