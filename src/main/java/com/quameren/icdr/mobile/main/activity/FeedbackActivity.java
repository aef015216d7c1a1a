/*
 * Collects a suggestion and optional contact text, checks the suggestion length, submits both
 * through UserProcesser, and shows a progress dialog until onFeedback reports the outcome. The
 * activity registers itself as the processor's UserCallback in onCreate, which depends on
 * createProcessor listing UserProcesser. On success both fields are cleared; on failure
 * checkNetAvailable picks the message shown.
 */
package com.quameren.icdr.mobile.main.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quameren.icdr.core.common.utils.ToastUtils;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.processor.UserProcesser;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsActivity;

import java.util.HashMap;

public class FeedbackActivity extends AbsActivity implements View.OnClickListener, UserProcesser.UserCallback {
    private EditText suggest;		//建议
    private EditText contactinfomation;	//联系方式
    /**
     * Created on each submit and dismissed by onFeedback or onDestroy.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_feedback);
        findViewById(R.id.feedback_back_btn).setOnClickListener(this);
        findViewById(R.id.feedback_submit_btn).setOnClickListener(this);
        this.suggest = (EditText) findViewById(R.id.feedback_suggest_et);
        this.contactinfomation = (EditText) findViewById(R.id.feedback_contactformation_et);
        ((UserProcesser) getProcessor(UserProcesser.class)).setUserCallback(this);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity is destroyed so its window does
        // not leak.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.feedback_submit_btn:
                String suggests = this.suggest.getText().toString();
                String contactinformations = this.contactinfomation.getText().toString();
                if (suggests == null) {
                    ToastUtils.showToast(this, "请输入您的意见或建议");
                    break;
                }
                // Length counts characters, spaces included: five characters are rejected with a
                // toast, and six are submitted.
                if (suggests.length() < 6) {
                    ToastUtils.showToast(this, "您的意见或建议不能少于6个字，请继续输入");
                    break;
                }
                UserProcesser processor = (UserProcesser) getProcessor(UserProcesser.class);
                if (contactinformations == null) {
                    contactinformations = "";
                }
                // The request is sent before the dialog appears. The dialog is indeterminate and,
                // with this four-argument show, not cancelable, so it stays until onFeedback or
                // onDestroy dismisses it.
                processor.feedback(suggests, contactinformations);
                dialog = ProgressDialog.show(this, "登录。。。", "正在提交反馈中，请稍候。。。", true);
                break;
        }
    }

    @Override
    public Class<?>[] createProcessor() {
        return new Class<?>[]{UserProcesser.class};
    }

    /**
     * The other UserCallback methods are empty because this screen only submits feedback.
     */
    @Override
    public void onResetForCode(boolean isSucced, String msg) {
    }

    @Override
    public void onRegisterForCode(boolean isSucced, String msg) {
    }

    @Override
    public void onLogin(boolean isSucced, String msg) {
    }

    @Override
    public void onReset(boolean isSucced, String msg) {
    }

    @Override
    public void onRegister(boolean isSucced, String msg) {
    }

    @Override
    public void onServerVideosQueried(HashMap<String, Mp4File> mp4Files) {
    }


    @Override
    public void onFeedback(boolean isSucced, String msg) {
        // The dialog is closed first, whatever the outcome.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (isSucced) {
            ToastUtils.showToast(this, "您已成功提交反馈信息");
            this.suggest.setText("");
            this.contactinfomation.setText("");
        } else {
            // A fixed failure text is passed, so the user sees it unless no network is available.
            this.checkNetAvailable("提交反馈信息失败");
        }
    }

    private void checkNetAvailable(String msg) {
        // A missing network takes priority over any message: the user sees a generic network toast
        // instead.
        if (!WifiUtils.netAvaiable(this)) {
            Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
        } else {
            // Messages of the form code:<n>;<text> show only their second semicolon-separated
            // field; for example, code:500;server busy shows server busy.
            if (msg.startsWith("code:")) {
                Toast.makeText(this, msg.split(";")[1], Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
