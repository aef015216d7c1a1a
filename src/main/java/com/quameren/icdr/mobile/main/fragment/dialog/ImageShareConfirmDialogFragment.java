/*
 * Dialog that builds its picture list once in onCreate from the arguments, sets the window gravity
 * and inflates the layout. A tap on a share button passes that same list to the matching callback
 * method, and every tap then closes the dialog.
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
 * Offers four share targets (QQ, WeiXin, WeiXin moments, Sina) for the pictures given as "KS"
 * and "K"; "gravity" places the dialog, bottom-centered when absent.
 */
public class ImageShareConfirmDialogFragment<K extends Parcelable> extends DialogFragment implements View.OnClickListener {
    private OnShareImageConfirmCallback<K> onShareConfirmCallback;

    private ArrayList<K> ks = new ArrayList<K>();
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the dialog is created; with none, getArguments returns null
        // and this line throws NullPointerException.
        ArrayList<K> param = getArguments().getParcelableArrayList("KS");
        if (param != null && param.size() > 0) {
            ks.addAll(param);
        }

        K k = getArguments().getParcelable("K");
        // contains uses equals, so "K" is skipped when an equal item already came in "KS"; for
        // example, "KS" [a, b] with "K" b gives [a, b].
        if (k != null && !ks.contains(k)) {
            ks.add(k);
        }
        // A missing "gravity" key keeps the field's bottom-center default.
        gravity = getArguments().getInt("gravity", gravity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists here because DialogFragment calls onCreateDialog before
        // onCreateView.
        getDialog().getWindow().setGravity(gravity);
        return inflater.inflate(R.layout.dialog_share_image_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.dialog_share_qq).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_weixin).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_weixin_pengyouquan).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_sina).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_cancel).setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the commondialog style instead of the default dialog theme.
        return new Dialog(getActivity(), R.style.commondialog);
    }

    public void setOnShareConfirmCallback(OnShareImageConfirmCallback<K> onShareConfirmCallback) {
        this.onShareConfirmCallback = onShareConfirmCallback;
    }

    /**
     * Every click closes the dialog; cancel only closes it.
     */
    @Override
    public void onClick(View v) {
        // With no callback set, any tap only closes the dialog.
        if (onShareConfirmCallback != null) {
            switch (v.getId()) {
                case R.id.dialog_share_qq:
                    onShareConfirmCallback.onShareImageToQQ(ks);
                    break;
                case R.id.dialog_share_weixin:
                    onShareConfirmCallback.onShareImageToWeiXin(ks);
                    break;
                case R.id.dialog_share_weixin_pengyouquan:
                    onShareConfirmCallback.onShareImageToWeiXinPengYouQuan(ks);
                    break;
                case R.id.dialog_share_sina:
                    onShareConfirmCallback.onShareImageToSina(ks);
                    break;
            }
        }
        dismiss();
    }

    public interface OnShareImageConfirmCallback<K extends Parcelable> {
        public void onShareImageToQQ(ArrayList<K> ks);
        public void onShareImageToWeiXin(ArrayList<K> ks);
        public void onShareImageToWeiXinPengYouQuan(ArrayList<K> ks);
        public void onShareImageToSina(ArrayList<K> ks);
    }
}
