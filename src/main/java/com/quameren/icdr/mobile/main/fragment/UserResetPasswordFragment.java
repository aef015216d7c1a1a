/*
 * Drives a password-reset screen in two steps: the user requests a verification code for a phone
 * number, then submits the code with a new password. Clicks are validated locally and passed to
 * the hosting LoginActivity, with this fragment as the UserProcesser callback. Results come back
 * through onResetForCode and onReset. These hide the shared progress dialog and show toasts. A
 * 60-second countdown keeps the code button disabled between requests.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.VerifyUtil;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.processor.UserProcesser;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsFragment;
import com.quameren.icdr.mobile.main.activity.LoginActivity;

import java.util.HashMap;

public class UserResetPasswordFragment extends AbsFragment implements View.OnClickListener, UserProcesser.UserCallback {

	private static final String tag = "com.quameren.icdr.mobile.view.fragments.UserForgetPasswordInputFragment";
	private View rootView;
	private Button user_reset_back_btn, user_reset_get_vertify, user_reset_submit;
	private EditText user_reset_username, user_reset_vertify, user_reset_password;
	/**
	 * Set only when a code is requested; the submit step reuses this value rather than re-reading
	 * the username field, so the reset goes to the number that received the code.
	 */
	private String mobile = "";
	private String vertify = "";
	private String password = "";
	/**
	 * Holds whichever dialog was shown last; hideDialog only dismisses it if it is still showing,
	 * so calling it twice is harmless.
	 */
	private ProgressDialog dialog;// 提交中弹窗

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views must be inflated before initView and initListener run, since both read from
		// rootView.
		rootView = inflater.inflate(R.layout.layout_fragment_reset, container, false);
		initView();
		initListener();
		return rootView;
	}

	private void initView() {
		user_reset_back_btn = (Button) rootView.findViewById(R.id.user_reset_back_btn);
		user_reset_get_vertify = (Button) rootView.findViewById(R.id.user_reset_get_vertify);// 获取验证码按钮
		user_reset_submit = (Button) rootView.findViewById(R.id.user_reset_submit);// 提交按钮
		user_reset_username = (EditText) rootView.findViewById(R.id.user_reset_username);// 用户名
		user_reset_vertify = (EditText) rootView.findViewById(R.id.user_reset_vertify);// 验证码
		user_reset_password = (EditText) rootView.findViewById(R.id.user_reset_password);// 密码
	}

	private void initListener() {
		user_reset_back_btn.setOnClickListener(this);
		user_reset_get_vertify.setOnClickListener(this);
		user_reset_submit.setOnClickListener(this);
	}

	/**
	 * Returns false for an empty account or a number VerifyUtil rejects, showing a matching toast;
	 * only a true result lets a code request proceed.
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

	// 关闭弹窗
	private void hideDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	};

	public String getTAG() {
		return tag;
	}

	/**
	 * Both network actions check connectivity first, so a missing network shows one toast and
	 * skips field validation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_reset_back_btn:
			((LoginActivity) getActivity()).popBack();
			break;
		case R.id.user_reset_get_vertify:
			mobile = user_reset_username.getText().toString();
			if (!WifiUtils.netAvaiable(getActivity())) {
				Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
			} else if (checkMobileInfos(mobile)) {
				((LoginActivity) getActivity()).getVertifyForReset(mobile, this);
				// The dialog is shown after the request is issued, and the onResetForCode callback
				// dismisses it.
				dialog = ProgressDialog.show(getActivity(), "提交。。。", "正在提交中，请稍后。。。", true);
				// Sets the label to 60 right away, because the timer's first tick arrives through
				// its own callback and not at the moment of the click.
				setVerifyButtonDisabled(60);
				timer.start();// 开始倒计时
			}
			break;
		case R.id.user_reset_submit:
			if (!WifiUtils.netAvaiable(getActivity())) {
				Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
			} else {
				password = user_reset_password.getText().toString();
				String code = user_reset_vertify.getText().toString();
				// A reset is only requested when the code is non-empty and the password passes
				// checkPassword.
				if (checkRegisterInfos(code, password)) {
					((LoginActivity) getActivity()).reset(mobile, code, password, this);
					dialog = ProgressDialog.show(getActivity(), "提交。。。", "正在提交中，请稍后。。。", true);
				}
			}
			break;
		}

	}

	/**
	 * 登录返回结果
	 */
	@Override
	public void onLogin(boolean succeed, String message) {

	}

	/**
	 * 找回密码返回结果
	 */
	@Override
	public void onReset(boolean succeed, String message) {
		if (succeed) {
			onResetSucceed(message);
		} else {
			onResetFailed(message);
		}
	}

	/**
	 * 注册返回结果
	 */
	@Override
	public void onRegister(boolean succeed, String message) {

	}

	/**
	 * 获取服务器视频列表返回结果
	 */
	@Override
	public void onServerVideosQueried(HashMap<String, Mp4File> mp4Files) {

	}

	/**
	 * 意见反馈的返回结果
	 */
	@Override
	public void onFeedback(boolean succeed, String message) {

	}

	/**
	 * 注册获取验证码返回结果
	 */
	@Override
	public void onRegisterForCode(boolean succeed, String message) {

	}

	/**
	 * 找回密码获取验证码返回结果
	 */
	@Override
	public void onResetForCode(boolean succeed, String message) {
		if (succeed) {
			onResetForCodeSucceed(message);
		} else {
			onResetForCodeFailed(message);
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further ticks from touching the button once the fragment is going away;
		// timer is built with the instance, so it is never null here.
		timer.cancel();
		hideDialog();
		super.onDestroy();
	}

	private boolean checkRegisterInfos(String code, String pw) {
		boolean isValid = false;
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pw)) {
			Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!checkPassword(pw)) {
			Toast.makeText(getActivity(), "密码为6-16位数字、字母或下划线", Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * The pattern allows 6 to 16 word characters (letters, digits, underscore): "abc_12" passes,
	 * while "abc12" (5 characters) and "abc-123" fail.
	 */
	public static boolean checkPassword(String pw) {
		return VerifyUtil.validatePassword(pw, "\\w{6,16}");
	}

	private void setVerifyButtonEnabled() {
		user_reset_get_vertify.setEnabled(true);
		user_reset_get_vertify.setText("获取验证码");
		user_reset_get_vertify.setTextColor(getResources().getColor(R.color.white));
	}

	private void setVerifyButtonDisabled(final int untilFinished) {
		user_reset_get_vertify.setEnabled(false);
		user_reset_get_vertify.setText("重新获取验证码(" + String.valueOf(untilFinished) + ")");
	}

	/**
	 * Counts down 60 seconds in one-second steps and re-enables the code button when it finishes.
	 */
	private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division rounds down, so a tick at 59,400 ms left shows 59.
			setVerifyButtonDisabled((int) (millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			setVerifyButtonEnabled();
		}
	};

	/**
	 * Clears the stored account so stale credentials are not reused after the password change,
	 * then returns to the previous screen.
	 */
	public void onResetSucceed(String result) {
		hideDialog();
		Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
		// 修改成功，清空账号信息
		MainApplication.getInstance().setUserAccount("", "");
		((LoginActivity) getActivity()).popBack();
	}

	public void onResetFailed(String msg) {
		hideDialog();
		String tempMsg = msg;
		// A null or empty message is replaced with a generic failure text so the contains checks
		// below never run on null.
		if (msg == null || "".equals(msg)) {
			tempMsg = "修改失败";
		}
		// Known server phrases are shown as short fixed toasts; any other message goes through
		// checkNetAvailable.
		if (tempMsg.contains("手机验证码错误")) {
			Toast.makeText(getActivity(), "手机验证码错误", Toast.LENGTH_SHORT).show();
		} else if (tempMsg.contains("已经过期")) {
			Toast.makeText(getActivity(), "验证码已过期", Toast.LENGTH_SHORT).show();
		} else {
			checkNetAvailable(tempMsg);
		}

	}

	public void onResetForCodeSucceed(Object result) {
		hideDialog();
		LogUtils.e(tag, "提交成功");
		Toast.makeText(getActivity(), "验证码已发送至" + mobile, Toast.LENGTH_SHORT).show();

	}

	public void onResetForCodeFailed(String msg) {
		LogUtils.e(tag, msg);
		String tempMsg = msg;
		hideDialog();
		// The literal string "null" is also treated as no message. Known phrases are reduced to
		// just that phrase.
		if (msg == null || "".equals(msg) || "null".equals(msg)) {
			tempMsg = "提交失败";
		} else if (msg.contains("您的手机号尚未注册")) {
			tempMsg = "您的手机号尚未注册";
		} else if (msg.contains("您输入的纷乘账号不存在")) {
			tempMsg = "您输入的纷乘账号不存在";
		}
		checkNetAvailable(tempMsg);
		// A failed code request stops the countdown and frees the button at once, so the user can
		// retry without waiting out the 60 seconds.
		timer.cancel();
		setVerifyButtonEnabled();// 启用”获取验证码“按钮
	}

	private void checkNetAvailable(String msg) {
		// Connectivity is checked again at callback time, so a dropped network takes priority over
		// whatever the server message says.
		if (!WifiUtils.netAvaiable(getActivity())) {
			Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
		} else if (msg.startsWith("code:")) {
			// Text after the first semicolon is shown, so "code:12;Bad input" shows "Bad input".
			// With no semicolon, indexOf gives -1 and the whole message is shown.
			Toast.makeText(getActivity(), "" + msg.substring(msg.indexOf(";") + 1), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

}
