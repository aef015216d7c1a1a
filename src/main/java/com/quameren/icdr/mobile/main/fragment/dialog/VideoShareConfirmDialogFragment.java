/*
 * Offers a bottom-anchored choice of share targets for one or more Parcelable items. onCreate
 * merges the items from the arguments bundle under "KS" and "K", the same way
 * UploadConfirmDialogFragment does. All three buttons go through onClick. It forwards ks to the
 * callback method that matches the button, then closes the dialog.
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

public class VideoShareConfirmDialogFragment<K extends Parcelable> extends DialogFragment implements View.OnClickListener {
    private OnShareVideoConfirmCallback<K> onShareConfirmCallback;

    private ArrayList<K> ks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set. A missing or empty "KS" list adds nothing.
        ArrayList<K> param = getArguments().getParcelableArrayList("KS");
        if (param != null && param.size() > 0) {
            ks.addAll(param);
        }

        K k = getArguments().getParcelable("K");
        // The duplicate check uses equals, so an item passed under both keys appears only once.
        if (k != null && !ks.contains(k)) {
            ks.add(k);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        return inflater.inflate(R.layout.dialog_share_video_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment listens to all three buttons itself and tells them apart by id in onClick.
        view.findViewById(R.id.dialog_share_weixin).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_qq).setOnClickListener(this);
        view.findViewById(R.id.dialog_share_cancel).setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.commondialog);
    }

    public void setOnShareConfirmCallback(OnShareVideoConfirmCallback<K> onShareConfirmCallback) {
        this.onShareConfirmCallback = onShareConfirmCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_share_weixin:
                // The callback is optional. Without one, a click only dismisses the dialog.
                if (onShareConfirmCallback != null) {
                    onShareConfirmCallback.onShareVideoToWeiXin(ks);
                }
                break;
            case R.id.dialog_share_qq:
                if (onShareConfirmCallback != null) {
                    onShareConfirmCallback.onShareVideoToQQ(ks);
                }
                break;
        }
        // Reached by all three buttons, so cancel, which has no case, just closes the dialog.
        dismiss();
    }

    /**
     * One method per share button. Each receives the same ks list built in onCreate.
     */
    public interface OnShareVideoConfirmCallback<K extends Parcelable> {
        public void onShareVideoToWeiXin(ArrayList<K> ks);
        public void onShareVideoToQQ(ArrayList<K> ks);
    }
}
