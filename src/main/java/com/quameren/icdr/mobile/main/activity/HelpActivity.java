package com.quameren.icdr.mobile.main.activity;

import android.os.Bundle;
import android.view.View;

import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsActivity;

/**
 * Usage tips page; the tips themselves are in the layout (help_content), and the back button
 * closes the page.
 */
public class HelpActivity extends AbsActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_help);
        findViewById(R.id.help_back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }
}
