/*
 * Lists device Wi-Fi hotspots and connects to the one the user picks. onCreate posts message 0,
 * whose handler starts a scan through WifiConnectProcesser. Each onDeviceApScaned result filters
 * the hits, refreshes the list and posts message 0 again after 3 seconds, so scanning repeats
 * until onDestroy removes the pending message. Tapping an entry connects directly when a saved
 * configuration exists; otherwise it asks for a password in WifiConnectDialogFragment, whose
 * onConnect callback starts the connection. The launch flags are handed on to MainActivity
 * whenever the screen is left.
 */
package com.quameren.icdr.mobile.main.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.ToastUtils;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.model.WifiWrapper;
import com.quameren.icdr.core.processor.WifiConnectProcesser;
import com.quameren.icdr.core.provider.WifiProvider;
import com.quameren.icdr.core.view.base.ScanResultAdapter;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsActivity;
import com.quameren.icdr.mobile.main.fragment.dialog.WifiConnectDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ConnectActivity extends AbsActivity implements WifiConnectProcesser.WifiConnectCallback,
        AdapterView.OnItemClickListener, WifiConnectDialogFragment.OnConnectCallback, View.OnClickListener {

    private WifiProvider wifiProvider;
    private WifiConnectProcesser wifiConnectProcesser;

    private View searchingView, availableView;

    private ScanResultAdapter adapter;

    /**
     * Launch state read from the intent extras under SplashActivity's keys. It stays unchanged
     * unless onWifiConnected runs, and backToMain forwards all four values.
     */
    private boolean oldDeviceSSIDExists;
    private boolean configExists;
    private boolean apExists;
    private String currentSSID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_activity_wificonnect);

        Intent intent = this.getIntent();
        oldDeviceSSIDExists = intent.getBooleanExtra(SplashActivity.OLD_DEVICE_SSID_EXISTS, false);
        configExists = intent.getBooleanExtra(SplashActivity.CONFIG_EXISTS, false);
        apExists = intent.getBooleanExtra(SplashActivity.AP_EXISTS, false);
        currentSSID = intent.getStringExtra(SplashActivity.CURRENT_SSID);

        this.searchingView = this.findViewById(R.id.searching_group);
        this.availableView = this.findViewById(R.id.available_aps_group);

        this.wifiProvider = new WifiProvider(this);

        this.adapter = new ScanResultAdapter(this);

        ListView list = (ListView) this.findViewById(R.id.wifi_connect_list);
        list.setOnItemClickListener(this);
        list.setDivider(this.getResources().getDrawable(R.drawable.link_divider));
        list.setDividerHeight(11);
        // The footer sits after all adapter rows, which is why onItemClick treats position ==
        // adapter.getCount() as the footer. Inflating with the list as parent and attachToRoot
        // false lets the footer's layout parameters resolve without attaching it.
        list.addFooterView(LayoutInflater.from(this).inflate(R.layout.view_connect_footview, list, false));

        list.setAdapter(this.adapter);

        // The cast relies on createProcessor listing WifiConnectProcesser. The callback must be
        // set before the first scan message is handled.
        wifiConnectProcesser = (WifiConnectProcesser) this.getProcessor(WifiConnectProcesser.class);
        wifiConnectProcesser.setWifiConnectCallback(this);
        // 添加返回按钮事件
        findViewById(R.id.photo_back_btn).setOnClickListener(this);

        this.setEmptyView();

        // Starts the scan loop on a later handler pass instead of inline, after onCreate has
        // returned.
        this.getInternalHandler().sendEmptyMessage(0);
    }

    @Override
    protected void handleInternalMessage(Message msg) {
        super.handleInternalMessage(msg);
        // Both senders in this class use what 0, and any message that arrives here starts one
        // scan.
        this.wifiConnectProcesser.startScanDeviceAp();
    }

    private void setEmptyView() {
        // Counts only adapter rows, not the footer; for example, zero matching hotspots keeps the
        // searching view visible.
        if (adapter.getCount() < 1) {
            searchingView.setVisibility(View.VISIBLE);
            availableView.setVisibility(View.GONE);
        } else {
            searchingView.setVisibility(View.GONE);
            availableView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Class<?>[] createProcessor() {
        return new Class<?>[] { WifiConnectProcesser.class };
    }

    @Override
    protected void onDestroy() {
        // The pending rescan is removed and the callback cleared before super.onDestroy destroys
        // the manager, so neither a delayed message nor a late scan result reaches a finished
        // activity.
        this.getInternalHandler().removeMessages(0);
        wifiConnectProcesser.setWifiConnectCallback(null);
        super.onDestroy();
    }

    @Override
    public void onDeviceApScaned(List<ScanResult> scanResults) {
        LogUtils.d("ConnectActivity", "" + scanResults);
        // A null result is handled like an empty scan: the list is cleared, the searching view
        // returns, and the next scan is still scheduled.
        if (scanResults == null) {
            scanResults = new ArrayList<ScanResult>();
        }
        List<WifiWrapper> wifiWrappers = new ArrayList<WifiWrapper>();
        for (ScanResult scanResult : scanResults) {
            // Only SSIDs matching quameren- plus word characters are listed; the pattern allows
            // surrounding quotes, so both quameren-ab12 and "quameren-ab12" pass.
            if (!WifiUtils.matcher(scanResult.SSID, MainAppConstant.wifiReg)) {
                continue;
            }
            WifiConfiguration wifiConfiguration = this.wifiProvider.getWifiConfiguration(scanResult, null);
            WifiWrapper wifiWrapper = new WifiWrapper();
            wifiWrapper.scanResult = scanResult;
            wifiWrapper.wifiConfiguration = wifiConfiguration;
            wifiWrappers.add(wifiWrapper);
        }
        adapter.setList(wifiWrappers);
        this.setEmptyView();
        // The next scan is queued only once this result has arrived, 3000 ms later.
        this.getInternalHandler().sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the footer returns early; with three hotspots listed, the footer is at position
        // 3.
        if (position == adapter.getCount()) {
            return;
        }

        WifiWrapper wifiWrapper = adapter.getItem(position);
        LogUtils.d("ConnectActivity", "" + wifiWrapper);
        if (wifiWrapper == null) {
            return;
        }

        // 判断当前连接的WIFI SSID
        WifiInfo wifiInfo = wifiProvider.getCurrentWifiInfo();
        if (wifiInfo != null) {
            // Both SSIDs are stripped of surrounding double quotes because WifiInfo can report the
            // SSID quoted while scan results do not. For example, "quameren-ab12" in quotes and
            // quameren-ab12 then compare equal.
            String connectSSID = WifiUtils.removeDoubleQuotes(wifiInfo.getSSID());
            String taskSSID = WifiUtils.removeDoubleQuotes(wifiWrapper.scanResult.SSID);
            // Picking the hotspot the phone is already on does nothing. A different one connects
            // with an empty password if a configuration is saved, or opens the password dialog
            // otherwise.
            if (taskSSID != null && !taskSSID.equals(connectSSID)) {
                if (this.wifiProvider.getWifiConfiguration(wifiWrapper.scanResult, null) != null) {
                    wifiConnectProcesser.connectDevice(wifiWrapper.scanResult, "");
                } else {
                    // 弹出相应的对话框
                    Bundle arg = new Bundle();
                    arg.putParcelable("WifiWrapper", wifiWrapper);
                    WifiConnectDialogFragment wifiConnectDialogFragment = new WifiConnectDialogFragment();
                    wifiConnectDialogFragment.setArguments(arg);
                    wifiConnectDialogFragment.setOnConnectCallback(this);
                    FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                    wifiConnectDialogFragment.show(fragmentTransaction, "scan");
                }
            }
        } else {
            // With no current Wi-Fi info, the same choice is made without the SSID comparison.
            if (this.wifiProvider.getWifiConfiguration(wifiWrapper.scanResult, null) != null) {
                wifiConnectProcesser.connectDevice(wifiWrapper.scanResult, "");
            } else {
                // 弹出相应的对话框
                Bundle arg = new Bundle();
                arg.putParcelable("WifiWrapper", wifiWrapper);
                WifiConnectDialogFragment wifiConnectDialogFragment = new WifiConnectDialogFragment();
                wifiConnectDialogFragment.setArguments(arg);
                wifiConnectDialogFragment.setOnConnectCallback(this);

                FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                wifiConnectDialogFragment.show(fragmentTransaction, "scan");
            }
        }
    }

    @Override
    public void onConnect(WifiWrapper wifiWrapper, String password) {
        LogUtils.d(wifiWrapper);
        wifiConnectProcesser.connectDevice(wifiWrapper.scanResult, password);
    }

    @Override
    public void onDevicePreConnectResult(boolean isPre, ScanResult scanResult) {
        if (!isPre) {
            // Only a failure is shown to the user; a successful pre-connect gives no feedback
            // here.
            ToastUtils.showToast(this, "连接纷乘记录仪热点失败");
        }
    }

    @Override
    public void onDevicePreChangePassResult(boolean isPre, WifiConfiguration changConfig) {
    }

    @Override
    public void onWifiConnected(String ssid, String password) {
        // Records the connected SSID on the application and sets all three flags to true, so
        // MainActivity receives the new device as present.
        MainApplication.getInstance().setOldDevice(ssid);
        this.oldDeviceSSIDExists = true;
        this.configExists = true;
        this.apExists = true;
        this.currentSSID = ssid;
        this.backToMain();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through backToMain, so MainActivity is started with the current flags.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMain();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToMain() {
        // Starts a new MainActivity carrying the four values, then finishes this screen and
        // applies the slide transition.
        Intent main = new Intent(this, MainActivity.class);
        main.putExtra(SplashActivity.OLD_DEVICE_SSID_EXISTS, this.oldDeviceSSIDExists);
        main.putExtra(SplashActivity.CONFIG_EXISTS, this.configExists);
        main.putExtra(SplashActivity.AP_EXISTS, this.apExists);
        main.putExtra(SplashActivity.CURRENT_SSID, this.currentSSID);
        this.startActivity(main);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_back_btn:
                this.backToMain();
                break;
        }
    }
}
