/*
 * Runs registration by phone number in three steps: request an SMS code, submit the number, code
 * and password, then log in with the same number and password. Each request goes through
 * LoginActivity with this fragment as the UserProcesser callback. The results come back to
 * onRegisterForCode, onRegister and onLogin, each of which splits into a succeed and a failed
 * handler. A single progress dialog field is set when a request starts and cleared by those
 * handlers. A 60-second CountDownTimer keeps the code button disabled with a countdown, and a
 * failed code request stops it early.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.VerifyUtil;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.processor.UserProcesser;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsFragment;
import com.quameren.icdr.mobile.main.activity.LoginActivity;

import java.util.HashMap;

/**
 *         注册
 */
public class UserRegisterFragment extends AbsFragment implements UserProcesser.UserCallback {

    private static final String tag = "com.quameren.icdr.mobile.view.fragments.UserRegisterFragment";
    /**
     * These fields are package-private because UserRegisterFragment$$ViewInjector assigns them
     * directly; ButterKnife.inject in onCreateView fills them.
     */
    @InjectView(R.id.user_register_username)
    EditText user_register_username;
    @InjectView(R.id.user_register_password)
    EditText user_register_password;
    @InjectView(R.id.user_register_vertify)
    EditText user_register_vertify;
    @InjectView(R.id.user_register_back_btn)
    Button user_register_back_btn;
    @InjectView(R.id.user_register_get_vertify)
    Button user_register_get_vertify;
    @InjectView(R.id.user_register_submit)
    Button user_register_submit;
    /**
     * code, password and mobile keep the values from the last click. The login that follows a
     * successful registration takes mobile and password from here.
     */
    private String code;
    private String password;
    private String mobile;
    private ProgressDialog dialog;
    /**
     * Ticks every 1000 ms over 60000 ms, and onTick turns the remaining milliseconds into whole
     * seconds by integer division. For example, 59400 ms shows 59. onFinish re-enables the button.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            setVerifyButtonDisabled((int) (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            setVerifyButtonEnabled();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_register, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from changing the button after the
        // fragment is destroyed.
        timer.cancel();
        hideDialog();
        super.onDestroy();
    }

    public String getTAG() {
        return tag;
    }

    /**
     * 设置验证码是否可以获取
     */
    private void setVerifyButtonEnabled() {
        user_register_get_vertify.setEnabled(true);
        user_register_get_vertify.setText("获取验证码");
        user_register_get_vertify.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 设置验证码是否可用
     *
     * @param untilFinished 剩余秒数
     */
    private void setVerifyButtonDisabled(int untilFinished) {
        user_register_get_vertify.setEnabled(false);
        // Only the enabled state and label change here. The text colour is left alone until
        // setVerifyButtonEnabled sets it back to white.
        user_register_get_vertify.setText("重新获取验证码(" + String.valueOf(untilFinished) + ")");
    }

    @OnClick({R.id.user_register_back_btn, R.id.user_register_get_vertify, R.id.user_register_submit})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_register_get_vertify:
                mobile = user_register_username.getText().toString();
                // The network is checked before the number, so an offline user sees only the
                // network toast.
                if (!WifiUtils.netAvaiable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
                }
                //是真实的手机号
                if (checkMobileInfos(mobile)) {
                    ((LoginActivity) getActivity()).getVertifyForRegister(mobile, this);
                    dialog = ProgressDialog.show(getActivity(), "提交。。。", "正在提交中，请稍后。。。", true);
                    // The label shows 60 at once instead of waiting for the timer's first tick.
                    setVerifyButtonDisabled(60);
                    timer.start();
                }
                break;
            case R.id.user_register_back_btn:
                ((LoginActivity) getActivity()).popBack();
                break;
            case R.id.user_register_submit:
                mobile = user_register_username.getText().toString();
                code = user_register_vertify.getText().toString();
                password = user_register_password.getText().toString();
                if (!WifiUtils.netAvaiable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The checks run in the order number, code, password, and only the first one that
                // fails shows its toast.
                if (checkRegisterInfos(mobile, code, password)) {
                    ((LoginActivity) getActivity()).register(mobile, code, password, this);
                    dialog = ProgressDialog.show(getActivity(), "提交。。。", "正在提交中，请稍后。。。", true);
                }
                break;
        }
    }

    @Override
    public void onResetForCode(boolean succeed, String message) {
    }

    /**
     * 获取验证码回调
     */
    @Override
    public void onRegisterForCode(boolean succeed, String message) {
        if (succeed) {
            onRegisterForCodeSucceed(message);
        } else {
            onRegisterForCodeFailed(message);
        }
    }

    @Override
    public void onLogin(boolean succeed, String message) {
        // Reached when onRegisterSucceed starts a login with this fragment as the callback.
        if (succeed) {
            onLoginSucceed(message);
        } else {
            onLoginFailed(message);
        }
    }

    @Override
    public void onReset(boolean succeed, String message) {

    }

    @Override
    public void onRegister(boolean succeed, String message) {
        if (succeed) {
            onRegisterSucceed(message);
        } else {
            onRegisterFailed(message);
        }
    }

    @Override
    public void onServerVideosQueried(HashMap<String, Mp4File> mp4Files) {

    }

    @Override
    public void onFeedback(boolean succeed, String message) {

    }

    /**
     * 注册回调
     */
    public void onRegisterSucceed(String result) {
        // The register dialog is closed here. The login then starts with the stored mobile and
        // password, and no new dialog is shown for it.
        hideDialog();
        LogUtils.e(tag, "注册成功");
        Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
        ((LoginActivity) getActivity()).login(mobile, password, this);
    }

    /**
     * 注册失败回调
     */
    public void onRegisterFailed(String msg) {
            LogUtils.e(tag, "注册失败");
            // Null or empty text is replaced by the default failure message, so the contains
            // checks below always receive a string.
            if (msg == null || "".equals(msg))
                msg = "注册失败";
            if (msg.contains("手机验证码错误")) {
                Toast.makeText(getActivity(), "手机验证码错误", Toast.LENGTH_SHORT).show();
            } else if (msg.contains("已经过期")) {
                Toast.makeText(getActivity(), "验证码已过期", Toast.LENGTH_SHORT).show();
            } else {
                // Failures other than a wrong or expired code go to checkNetAvailable, which shows
                // either the no-network toast or the server text.
                checkNetAvailable(msg);
            }
            hideDialog();
    }

    /**
     * 注册获取验证码回调
     */
    public void onRegisterForCodeSucceed(String result) {
        LogUtils.e(tag, "获取验证码成功");
        Toast.makeText(getActivity(), "获取验证码成功", Toast.LENGTH_SHORT).show();
        hideDialog();
    }

    /**
     * 注册获取验证码失败回调
     */
    public void onRegisterForCodeFailed(String msg) {
            LogUtils.e(tag, "获取验证码失败");
            if (msg == null || "".equals(msg))
                msg = "获取验证码失败";

            if (msg.contains("电话号码已存在")) {
                Toast.makeText(getActivity(), "电话号码已存在", Toast.LENGTH_SHORT).show();
            } else {
                checkNetAvailable(msg);
            }
            // On failure the dialog closes, the countdown stops and the button is enabled at once.
            // The user can then ask for a new code without waiting out the 60 seconds.
            hideDialog();
            timer.cancel();
            setVerifyButtonEnabled();
    }

    /**
     * 登录回调
     */
    public void onLoginSucceed(String result) {
        hideDialog();
        // A null result only closes the dialog; nothing is saved and the activity is not told.
        if (result != null) {
            Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
            LogUtils.e(tag, "登录成功");
            // 保存用户名密码
            getMainApplication().setUserAccount(mobile, password);
            ((LoginActivity) getActivity()).onLogin();
        }
    }

    public void onLoginFailed(String msg) {
        hideDialog();
        if (msg == null || "".equals(msg))
            msg = "登录失败";
        ((LoginActivity) getActivity()).popBack();
        if (msg.contains("用户名或密码错误，请重新登录，或重置密码")) {
            Toast.makeText(getActivity(), "用户名或密码错误，请重新登录，或重置密码", Toast.LENGTH_SHORT).show();
        } else {
            checkNetAvailable(msg);
        }
    }

    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Always returns false, which reports the key as not handled.
        return false;
    }

    /**
     * 检查输入信息
     */
    private boolean checkRegisterInfos(String account, String code, String pw) {
        boolean isValid = false;
        if (checkMobileInfos(account)) {
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(pw)) {
                Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (!checkPassword(pw)) {
                Toast.makeText(getActivity(), "密码为6-16位数字、字母或下划线", Toast.LENGTH_SHORT).show();
            } else
                isValid = true;
        }
        return isValid;
    }

    private boolean checkMobileInfos(String account) {
        boolean isValid = false;
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(getActivity(), "账号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!checkMobileNumber(account)) {
            Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 检查密码输入合法性
     */
    public static boolean checkPassword(String pw) {
        // Same rule of 6 to 16 word characters as UserLoginFragment.checkPassword.
        String regex = "\\w{6,16}";
        return VerifyUtil.validatePassword(pw, regex);
    }

    public boolean checkMobileNumber(String mobile) {
        return VerifyUtil.validateMobileNum(mobile);
    }

    /**
     * 隐藏Dialog
     */
    private void hideDialog() {
        // Called by the code and register result handlers and by onDestroy. It does nothing when
        // no request has shown a dialog or the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 判断网络
     */
    private void checkNetAvailable(String msg) {
        if (!WifiUtils.netAvaiable(getActivity())) {
            Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
        } else {
            // "code:404;not found" shows "not found". When there is no semicolon, indexOf is -1,
            // and the whole message is shown.
            if (msg.startsWith("code:"))
                Toast.makeText(getActivity(), "" + msg.substring(msg.indexOf(";") + 1), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
        }
    }
}
