/*
 * Shows the about screen with the app version and closes it with a slide transition when the back
 * button is tapped.
 */
package com.quameren.icdr.mobile.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quameren.icdr.core.common.utils.SystemUtils;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsActivity;

public class AboutActivity extends AbsActivity implements View.OnClickListener {

    /**
     * 初始化页面控件信息
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.layout_activity_about);

        // 添加返回按钮的事件
        findViewById(R.id.about_back_btn).setOnClickListener(this);

        // 显示当前应用的版本信息
        TextView versionTv = ((TextView) findViewById(R.id.about_version));
        // The version name is appended straight after the label text with no separator, so the
        // string resource must carry any spacing.
        versionTv.setText(getString(R.string.current_version) + SystemUtils.getVersionName(this));
    }

    /**
     * 事件分发器
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.about_back_btn: // 返回按钮事件
                backToMain(); // 返回到主界面
                break;
        }
    }

    /**
     * Only finishes this screen. The transition is set right after finish, so this closing
     * animation replaces the default one.
     */
    private void backToMain() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
