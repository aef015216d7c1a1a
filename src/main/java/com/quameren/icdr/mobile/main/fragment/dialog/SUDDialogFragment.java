/*
 * Menu dialog that copies the "KS" items in onCreate and pins its window to the bottom center. A
 * tap on share, upload, delete or location passes the same list to the matching callback method,
 * and every tap then closes the menu. It works like SDDialogFragment with an added upload entry.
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

import com.quameren.icdr.mobile.R;

import java.util.ArrayList;

/**
 * Bottom menu that offers share, upload, delete or location for the items given as "KS".
 */
public class SUDDialogFragment<K extends Parcelable> extends DialogFragment implements View.OnClickListener {

    private OnSUDDialogCallback<K> onSUDDialogCallback;
    private ArrayList<K> ks = new ArrayList<K>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without "KS" the list stays empty, and callbacks then receive an empty list.
        ArrayList<K> param = getArguments().getParcelableArrayList("KS");
        if (param != null) {
            ks.addAll(param);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists here because DialogFragment calls onCreateDialog before
        // onCreateView.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        return inflater.inflate(R.layout.dialog_sud, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ids in the dialog_sud layout mix cases, and they must match the case labels in
        // onClick exactly.
        view.findViewById(R.id.dialog_share_upload_delete_Share).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_upload_delete_Upload).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_upload_delete_Delete).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_upload_delete_Location).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_upload_delete_cancel).setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the commondialog style instead of the default dialog theme.
        return new Dialog(getActivity(), R.style.commondialog);
    }

    public void setOnSUDDialogCallback(OnSUDDialogCallback<K> onSUDDialogCallback) {
        this.onSUDDialogCallback = onSUDDialogCallback;
    }

    /**
     * Every click closes the menu; cancel only closes it.
     */
    @Override
    public void onClick(View v) {
        // With no callback set, any tap only closes the menu.
        if (onSUDDialogCallback != null) {
            switch (v.getId()) {
                case R.id.dialog_share_upload_delete_Share:
                    onSUDDialogCallback.onSUDD_Share(ks);
                    break;
                case R.id.dialog_share_upload_delete_Upload:
                    onSUDDialogCallback.onSUDD_Upload(ks);
                    break;
                case R.id.dialog_share_upload_delete_Delete:
                    onSUDDialogCallback.onSUDD_Delete(ks);
                    break;
                case R.id.dialog_share_upload_delete_Location:
                    onSUDDialogCallback.onSUDD_Location(ks);
                    break;
            }
        }
        dismiss();
    }

    /**
     * Each method receives the list built in onCreate, not a new copy per tap.
     */
    public interface OnSUDDialogCallback<K extends Parcelable> {
        public void onSUDD_Share(ArrayList<K> ks);
        public void onSUDD_Upload(ArrayList<K> ks);
        public void onSUDD_Delete(ArrayList<K> ks);
        public void onSUDD_Location(ArrayList<K> ks);
    }
}
