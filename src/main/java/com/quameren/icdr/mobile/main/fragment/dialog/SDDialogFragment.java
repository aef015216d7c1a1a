/*
 * Menu dialog that copies the "KS" items in onCreate and pins its window to the bottom center. A
 * tap on share, delete or location passes the same list to the matching callback method, and every
 * tap then closes the menu.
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
 * Bottom menu that offers share, delete or location for the items given as "KS".
 */
public class SDDialogFragment<K extends Parcelable> extends DialogFragment implements View.OnClickListener {

    private OnSDCallback<K> onSDCallback;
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
        // The gravity is fixed here, unlike the share dialog, which reads it from its arguments.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        return inflater.inflate(R.layout.dialog_sd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.dialog_sd_share).setOnClickListener(this);
        view.findViewById(R.id.dialog_sd_delete).setOnClickListener(this);
        view.findViewById(R.id.dialog_sd_location).setOnClickListener(this);
        view.findViewById(R.id.dialog_sd_cancel).setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the commondialog style instead of the default dialog theme.
        return new Dialog(getActivity(), R.style.commondialog);
    }

    public void setOnSDCallback(OnSDCallback<K> onSDCallback) {
        this.onSDCallback = onSDCallback;
    }

    /**
     * Every click closes the menu; cancel only closes it.
     */
    @Override
    public void onClick(View v) {
        // With no callback set, any tap only closes the menu.
        if (onSDCallback != null) {
            switch (v.getId()) {
                case R.id.dialog_sd_share:
                    onSDCallback.onSDShare(ks);
                    break;
                case R.id.dialog_sd_delete:
                    onSDCallback.onSDDelete(ks);
                    break;
                case R.id.dialog_sd_location:
                    onSDCallback.onSDLocation(ks);
                    break;
            }
        }
        dismiss();
    }

    public interface OnSDCallback<K extends Parcelable> {
        public void onSDShare(ArrayList<K> ks);
        public void onSDDelete(ArrayList<K> ks);
        public void onSDLocation(ArrayList<K> ks);
    }
}
