/*
 * Shows the phone-and-password login form, prefilled from the account Bundle that the main
 * application holds, and passes valid input to LoginActivity.login with this fragment as the
 * UserProcesser callback. A submit click checks the network first, then the mobile number, then
 * the password. Only after those pass does it start the login and show a progress dialog. The
 * result comes back through onLogin, which closes the dialog and hands off to onLoginSucceed or
 * onLoginFailed. The register and reset buttons push other fragments onto LoginActivity, and the
 * back button pops this one.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.VerifyUtil;
import com.quameren.icdr.core.common.utils.ViewUtils;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.processor.CacheProcesser;
import com.quameren.icdr.core.processor.UserProcesser;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsFragment;
import com.quameren.icdr.mobile.main.activity.LoginActivity;

import java.util.HashMap;

/**
 *         登录 Fragment
 */
public class UserLoginFragment extends AbsFragment implements View.OnClickListener, UserProcesser.UserCallback {

    /**
     * Returned by getTAG and passed as the log tag to both LogUtils calls in this fragment.
     */
    private static final String tag = "com.quameren.icdr.mobile.view.fragments.UserLoginFragment";
    private EditText user_login_username;
    private EditText user_login_password;

    private Button user_login_back_btn;
    private Button user_login_reset;
    private TextView user_login_resigter_top;
    private Button user_login_resigter;
    private TextView user_login_resigter_bottom;
    private Button user_login_submit;
    /**
     * username and password are copied from the text fields on each submit click, and
     * onLoginSucceed saves these copies rather than the current field text. The saved account is
     * therefore the one that was actually sent.
     */
    private String username = "";
    private String password = "";
    /**
     * Fetched once in onCreate and read on every resume for the CacheProcesser.USERNAME and
     * PASSWORD keys.
     */
    private Bundle account;
    private View rootView;
    /**
     * Assigned only when a login request starts, so it stays null until the first submit that
     * passes validation; hideDialog treats null as nothing to close.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume reads this Bundle, so it has to be fetched here, before the first resume.
        account = getMainApplication().getUserAccount();
    }

    @Override
    public void onDestroy() {
        // Closes a progress dialog that is still showing from an unanswered login before the
        // fragment is destroyed.
        hideDialog();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_fragment_login, container, false);
        // initView must run before initListener, because the listeners are attached to the views
        // that initView looks up from rootView.
        initView();
        initListener();
        return rootView;
    }

    @Override
    public void onResume() {
        // On every resume both fields are overwritten with the stored account values, so any text
        // typed before leaving this fragment is replaced.
        user_login_username.setText(account.getString(CacheProcesser.USERNAME));
        user_login_password.setText(account.getString(CacheProcesser.PASSWORD));
        super.onResume();
    }

    private void initView() {
        user_login_username = (EditText) rootView.findViewById(R.id.user_login_username);
        user_login_password = (EditText) rootView.findViewById(R.id.user_login_password);

        user_login_back_btn = (Button) rootView.findViewById(R.id.user_login_back_btn);
        user_login_reset = (Button) rootView.findViewById(R.id.user_login_reset);
        user_login_submit = (Button) rootView.findViewById(R.id.user_login_submit);

        user_login_resigter = (Button) rootView.findViewById(R.id.user_login_resigter);
        user_login_resigter_top = (TextView) rootView.findViewById(R.id.user_login_resigter_top);
        user_login_resigter_bottom = (TextView) rootView.findViewById(R.id.user_login_resigter_bottom);

        // Underlines the reset-password button's text by replacing the flags on its Paint.
        user_login_reset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 设置下划线

    }

    private void initListener() {
        user_login_back_btn.setOnClickListener(this);
        user_login_reset.setOnClickListener(this);
        user_login_submit.setOnClickListener(this);

        user_login_resigter.setOnClickListener(this);
        // The touch listener only restyles the register button and the two lines above and below
        // it. On press it applies the gradient shader, white text and the line drawables. On
        // release it removes the shader and sets all three to the same grey.
        user_login_resigter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    user_login_resigter.getPaint().setShader(ViewUtils.getPaintShader());// 设置渐变
                    user_login_resigter.setTextColor(getResources().getColor(R.color.white));
                    user_login_resigter_top.setBackgroundResource(R.drawable.login_line_up);
                    user_login_resigter_bottom.setBackgroundResource(R.drawable.login_line_bottom);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    user_login_resigter.getPaint().setShader(null);// 设置取消渐变
                    user_login_resigter.setTextColor(0xFF3F3F3F);
                    user_login_resigter_top.setBackgroundColor(0xFF3F3F3F);
                    user_login_resigter_bottom.setBackgroundColor(0xFF3F3F3F);
                }
                // Returning false leaves the touch unconsumed, so the button's own click handling
                // still runs and onClick opens the register fragment.
                return false;
            }
        });
    }

    public String getTAG() {
        return tag;
    }

    /**
     * 隐藏Dialog
     */
    private void hideDialog() {
        // Does nothing when no login has started or the dialog is already closed, so both
        // onDestroy and onLogin can call it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 检查本地登陆信息
     */
    private boolean checkLoginInfos(String account, String pw) {
        // The mobile check runs first and shows its own toast, and the password is only examined
        // once the number passes. As a result, at most one toast appears per submit.
        boolean isValid = false;
        if (checkMobileInfos(account)) {
            if (TextUtils.isEmpty(pw)) {
                Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (!checkPassword(pw)) {
                Toast.makeText(getActivity(), "密码为6-16位数字、字母或下划线", Toast.LENGTH_SHORT).show();
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Empty input is caught with its own message before VerifyUtil is asked, so validateMobileNum
     * only receives non-empty text.
     */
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

    public boolean checkMobileNumber(String mobile) {
        return VerifyUtil.validateMobileNum(mobile);
    }

    public static boolean checkPassword(String pw) {
        // The pattern allows 6 to 16 word characters, which are letters, digits or underscore. For
        // example, "abc_12" is six such characters, while "abc-12" contains a hyphen, which \w
        // does not cover.
        String regex = "\\w{6,16}";
        return VerifyUtil.validatePassword(pw, regex);
    }

    /**
     * 登录回调
     */
    public void onLoginSucceed(String result) {
        // A null result counts as no success: nothing is saved and the activity is not told.
        if (result != null) {
            Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
            LogUtils.e(tag, "登录成功");
            // 保存用户名密码
            getMainApplication().setUserAccount(username, password);
            // 回调
            ((LoginActivity) getActivity()).onLogin();
        }
    }

    public void onLoginFailed(String msg) {
        LogUtils.e(tag, "" + msg);
        // A missing, empty or literal "null" message is replaced by the generic failure text, so
        // the contains checks below always have a non-null string.
        if (msg == null || "".equals(msg) || "null".equals(msg))
            msg = "登录失败";
        // Any message containing "message" clears the password field, so the user has to type it
        // again.
        if (msg.contains("message")) {
            user_login_password.setText("");
        }
        if (msg.contains("用户名或密码错误，请重新登录，或重置密码")) {
            Toast.makeText(getActivity(), "用户名或密码错误，请重新登录，或重置密码", Toast.LENGTH_SHORT).show();
        } else if(msg.contains("您输入的纷乘账号不存在")){
            Toast.makeText(getActivity(), "您输入的纷乘账号不存在", Toast.LENGTH_SHORT).show();
        }else {
            // Messages that match neither known text go to checkNetAvailable, which shows the
            // no-network toast in place of the server text when the device is offline.
            checkNetAvailable(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_login_resigter:
                ((LoginActivity) getActivity()).showFragment(new UserRegisterFragment());
                break;
            case R.id.user_login_back_btn:
                ((LoginActivity) getActivity()).popBack();
                break;
            case R.id.user_login_reset:
                ((LoginActivity) getActivity()).showFragment(new UserResetPasswordFragment());
                break;
            case R.id.user_login_submit:
                // The fields are read before the network check, so username and password hold the
                // last submit attempt even when it stops early.
                username = user_login_username.getText().toString();
                password = user_login_password.getText().toString();
                // The network is checked before the input, so with no connection only the network
                // toast appears.
                if (!WifiUtils.netAvaiable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (checkLoginInfos(username, password)) {
                    ((LoginActivity) getActivity()).login(username, password, this);
                    // The indeterminate dialog stays up until onLogin or onDestroy calls
                    // hideDialog.
                    dialog = ProgressDialog.show(getActivity(), "登录。。。", "正在登录中，请稍候。。。", true);
                }
                break;
        }
    }

    @Override
    public void onResetForCode(boolean succeed, String message) {

    }

    @Override
    public void onRegisterForCode(boolean succeed, String message) {

    }

    @Override
    public void onLogin(boolean succeed, String message) {
        // The dialog is closed before routing, so it goes away on both success and failure.
        hideDialog();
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

    }

    @Override
    public void onServerVideosQueried(HashMap<String, Mp4File> mp4Files) {

    }

    @Override
    public void onFeedback(boolean succeed, String message) {

    }
    /**
     * 判断网络
     */
    private void checkNetAvailable(String msg) {
        if (!WifiUtils.netAvaiable(getActivity())) {
            Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
        } else {
            // Server text of the form code:...;text is shown from just after the first semicolon,
            // so "code:500;busy" shows "busy". When there is no semicolon, indexOf returns -1, and
            // substring(0) shows the whole message.
            if (msg.startsWith("code:"))
                Toast.makeText(getActivity(), "" + msg.substring(msg.indexOf(";") + 1), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
        }
    }

}
