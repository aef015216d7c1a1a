package com.quameren.icdr.mobile.main.activity;

import android.os.Bundle;
import android.view.View;

import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsActivity;

/**
 * Static page that explains how to connect the phone to the device; the back button closes it.
 */
public class HowToConnectActivity extends AbsActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_how_to_connect);
        findViewById(R.id.how_to_connect_device_back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.how_to_connect_device_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }
}
