/*
 * Collects a new Wi-Fi password, entered twice, and reports it to the host activity. onAttach
 * casts the activity, so the host must implement OnConnectCallback. ButterKnife binds the views in
 * onViewCreated. The confirm field stays disabled until the first field holds a valid password,
 * and the TextWatcher re-checks this after every edit. Ok reports the password only when it is
 * valid and both entries match. Cancel always reports cancellation and closes.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quameren.icdr.mobile.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiChangePassDialogFragment extends DialogFragment implements TextWatcher {

    @InjectView(R.id.new_password_et)
    EditText new_password_et;
    @InjectView(R.id.confirm_new_password_et)
    EditText confirm_new_password_et;
    @InjectView(R.id.sub_title)
    TextView title_tv;
    /**
     * Set from the "title" argument in onCreate and shown after a fixed prefix in the subtitle.
     */
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null. A missing key leaves title null, and string
        // concatenation then shows it as "null".
        title = getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_wifi_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any field is used below, because the fields stay null until they are
        // bound.
        ButterKnife.inject(this, view);

        title_tv.setText("已连接记录仪：" + title);
        new_password_et.addTextChangedListener(this);
        // Starts disabled. afterTextChanged enables it once the first field holds a valid
        // password.
        confirm_new_password_et.setEnabled(false);
    }

    @OnClick({R.id.change_wifi_ok_btn, R.id.change_wifi_cancel_btn})
    void onClick(View view) {
        if (view.getId() == R.id.change_wifi_ok_btn) {
            // With no callback, ok does nothing at all, not even dismiss.
            if (onConnectCallback != null) {
                String password = new_password_et.getText().toString();
                String confirm_password = confirm_new_password_et.getText().toString();
                // Validity is checked before equality, so an invalid password gets the
                // invalid-password toast even when both fields match.
                if (checkPasswordAvailable(password)) {
                    if (checkPasswordEquals(password, confirm_password)) {
                        onConnectCallback.onChange(password);
                        // Dismisses only on success. After either toast the dialog stays open for
                        // correction.
                        dismiss();
                    } else {
                        Toast.makeText(getActivity(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入有效密码", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Only the two button ids are bound to onClick, so any other id here is cancel.
            if (onConnectCallback != null) {
                onConnectCallback.onChangeCancel();
            }
            dismiss();
        }
    }

    private boolean checkPasswordAvailable(String password) {
        boolean available = false;
        if (password == null) {
            available = false;
        } else {
            // matches() needs the whole string to fit: 8 to 16 ASCII letters or digits. For
            // example, "abc12345" passes (8 characters), "abc1234" fails (7) and "abcd 1234" fails
            // on the space.
            Pattern pattern = Pattern.compile("[a-z0-9A-Z]{8,16}");
            Matcher matcher = pattern.matcher(password);
            available = matcher.matches();
        }
        return available;
    }

    private boolean checkPasswordEquals(String password, String confirmPassword) {
        // password is non-null here because it comes from toString().
        return password.equals(confirmPassword);
    }

    private OnConnectCallback onConnectCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnConnectCallback.
        onConnectCallback = (OnConnectCallback) activity;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.commondialog);
    }

    /**
     * onChange receives a password that is already valid and confirmed. onChangeCancel reports the
     * cancel button.
     */
    public interface OnConnectCallback {
        void onChange(String password);

        void onChangeCancel();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field instead of s. Both refer to the new-password field, the only one this
        // watcher is added to.
        String password = new_password_et.getText().toString();
        if (checkPasswordAvailable(password)) {
            confirm_new_password_et.setEnabled(true);
        } else {
            confirm_new_password_et.setEnabled(false);
        }
    }
}
