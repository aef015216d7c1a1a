/*
 * Prompts for the password of the Wi-Fi network passed in the "WifiWrapper" argument and hands
 * both to a callback set through setOnConnectCallback. Ok checks the password against an 8-to-16
 * letters-or-digits rule. If it passes, ok calls onConnect and closes; cancel just closes. A
 * checkbox switches the field between masked and visible text.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.quameren.icdr.core.model.WifiWrapper;
import com.quameren.icdr.mobile.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiConnectDialogFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Read from the arguments in onCreate and passed back unchanged to onConnect.
     */
    private WifiWrapper wifiWrapper;
    private EditText password_et;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null. A missing key leaves wifiWrapper null, and that null is
        // what onConnect receives.
        wifiWrapper = getArguments().getParcelable("WifiWrapper");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Requested before the dialog content is set, which window features require.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.layout_fragment_wificonnect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        password_et = (EditText) view.findViewById(R.id.password_et);
        // Kept as locals because only their listeners are needed after this method.
        Button connect_btn = (Button) view.findViewById(R.id.connect_wifi_ok_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.connect_wifi_cancel_btn);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.show_pass);

        connect_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.commondialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_wifi_ok_btn:
                // Without a callback, ok neither validates nor closes.
                if (onConnectCallback != null) {
                    String password_et_string = password_et.getText().toString();
                    if (!checkPasswordAvailable(password_et_string)) {
                        Toast.makeText(getActivity(), "请输入有效密码", Toast.LENGTH_SHORT).show();
                        // Returns early so the dialog stays open for another try.
                        return;
                    }
                    onConnectCallback.onConnect(wifiWrapper, password_et_string);
                    dismiss();
                }
                break;
            case R.id.connect_wifi_cancel_btn:
                dismiss();
                break;
        }
    }

    private boolean checkPasswordAvailable(String password) {
        boolean available = false;
        if (password == null) {
            available = false;
        } else {
            // A whole-string match of 8 to 16 ASCII letters or digits. For example, "Pass1234"
            // passes, "pass-1234" fails on the hyphen and "1234567" fails with length 7.
            Pattern pattern = Pattern.compile("[a-z0-9A-Z]{8,16}");
            Matcher matcher = pattern.matcher(password);
            available = matcher.matches();
        }
        return available;
    }

    public interface OnConnectCallback {
        void onConnect(WifiWrapper wifiWrapper, String password);
    }

    /**
     * Stays null until setOnConnectCallback is called. Until then, ok has no effect.
     */
    private OnConnectCallback onConnectCallback;

    public void setOnConnectCallback(OnConnectCallback onConnectCallback) {
        this.onConnectCallback = onConnectCallback;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The visible-password variation shows the characters. The branch below restores the
            // masked variation when the box is unchecked.
            password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
