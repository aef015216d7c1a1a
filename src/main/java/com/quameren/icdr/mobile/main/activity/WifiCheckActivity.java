/*
 * Repeatedly scans for recorder access points, lists those whose SSID matches a pattern, and lets
 * the user connect to one or change the password of the one currently connected. onCreate
 * registers with the event bus and the processor callback, then starts a scan. Each result in
 * onDeviceApScaned rebuilds the list, records the current access point in connectedAp, and queues
 * message 0 two seconds later; handleInternalMessage answers that message with a new scan. A
 * password change goes out as a ResetWifiPwdRequest event, and a successful ResetWifiPwdResponse
 * calls the processor's changePassword, whose result callback closes the screen. onDestroy removes
 * the pending message and the callback, which ends the scan loop.
 */
package com.quameren.icdr.mobile.main.activity;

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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.ToastUtils;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.model.WifiWrapper;
import com.quameren.icdr.core.model.event.DeviceConnectEvent;
import com.quameren.icdr.core.model.event.ResetWifiPwdRequest;
import com.quameren.icdr.core.model.event.ResetWifiPwdResponse;
import com.quameren.icdr.core.model.event.StopReconnectEvent;
import com.quameren.icdr.core.processor.WifiConnectProcesser;
import com.quameren.icdr.core.provider.WifiProvider;
import com.quameren.icdr.core.view.base.ScanResultAdapter;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsActivity;
import com.quameren.icdr.mobile.main.fragment.dialog.WifiChangePassDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.WifiConnectDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WifiCheckActivity extends AbsActivity implements
		WifiConnectProcesser.WifiConnectCallback,
		AdapterView.OnItemClickListener,
		WifiConnectDialogFragment.OnConnectCallback,
		WifiChangePassDialogFragment.OnConnectCallback {
	/**
	 * These view fields are package-visible because the view injector assigns them directly, and
	 * they are null until ButterKnife.inject runs in onCreate.
	 */
	@InjectView(R.id.wifi_check_connect_list)
	ListView listView;

	@InjectView(R.id.wifi_change_password)
	TextView textView;

	private WifiConnectProcesser wifiConnectProcessor;
	private ScanResultAdapter adapter;
	private WifiProvider wifiProvider;

	@InjectView(R.id.searching_group)
	View searchingView;

	@InjectView(R.id.available_aps_group)
	View availableView;
	/**
	 * Holds the configuration of the matching access point last reported with status CURRENT.
	 * Nothing here sets it back to null, so once the change-password text has been enabled it
	 * stays enabled.
	 */
	private WifiConfiguration connectedAp;
	/**
	 * Holds the most recent change-password dialog, so that a scan showing a different current
	 * access point can dismiss it.
	 */
	private WifiChangePassDialogFragment wifiChangePassDialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_check_wifi);
		// Injection must come before any use of listView, textView or the group views below.
		ButterKnife.inject(this);
		EventBus.getDefault().register(this);
		wifiProvider = new WifiProvider(this);
		adapter = new ScanResultAdapter(this);
		listView.setOnItemClickListener(this);
		listView.setDivider(getResources().getDrawable(R.drawable.link_divider));
		listView.setDividerHeight(11);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_connect_footview, listView,
				false);
		// The footer is inflated against listView for its layout parameters but not attached, and
		// it is added before setAdapter, which older ListView versions require.
		listView.addFooterView(view);
		listView.setAdapter(adapter);
		wifiConnectProcessor = (WifiConnectProcesser) getProcessor(WifiConnectProcesser.class);
		wifiConnectProcessor.setWifiConnectCallback(this);
		// This starts the scan loop, and results arrive in onDeviceApScaned.
		wifiConnectProcessor.startScanDeviceAp();

		setEmptyView();
	}

	private void setEmptyView() {
		// The list is empty on first entry, so the searching group shows and change-password is
		// greyed out. The else branch does not re-enable the text; only onDeviceApScaned does
		// that.
		if (adapter.getCount() < 1) {
			searchingView.setVisibility(View.VISIBLE);
			availableView.setVisibility(View.GONE);
			textView.setTextColor(getResources().getColor(R.color.grey));
			textView.setEnabled(false);
		} else {
			searchingView.setVisibility(View.GONE);
			availableView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void handleInternalMessage(Message msg) {
		wifiConnectProcessor.startScanDeviceAp();
	}

	@Override
	public Class<?>[] createProcessor() {
		return new Class<?>[] { WifiConnectProcesser.class };
	}

	@Override
	protected void onDestroy() {
		// This drops the queued rescan so no scan is started after the screen is gone.
		getInternalHandler().removeMessages(0);
		wifiConnectProcessor.setWifiConnectCallback(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onDeviceApScaned(List<ScanResult> scanResults) {

		// A null result is treated as an empty list, so the list clears and the rescan is still
		// scheduled.
		if (scanResults == null) {
			scanResults = new ArrayList<ScanResult>();
		}

		List<WifiWrapper> dst = new ArrayList<WifiWrapper>();
		for (ScanResult scanResult : scanResults) {
			if (WifiUtils.matcher(scanResult.SSID, MainAppConstant.wifiReg)) {
				WifiConfiguration config = wifiProvider.getWifiConfiguration(
						scanResult, null);
				WifiWrapper wifiWrapper = new WifiWrapper();
				wifiWrapper.scanResult = scanResult;
				wifiWrapper.wifiConfiguration = config;
				dst.add(wifiWrapper);
				// For example, if connectedAp is A and this scan reports B as CURRENT while the
				// dialog titled A is visible, the dialog is dismissed and connectedAp becomes B.
				if (config != null && config.status == WifiConfiguration.Status.CURRENT) {
					if (connectedAp == null) {
						connectedAp = config;
					} else {
						if (!config.SSID.equals(connectedAp.SSID)
								&& wifiChangePassDialogFragment != null
								&& wifiChangePassDialogFragment.isVisible()) {
							wifiChangePassDialogFragment.dismiss();
						}
						connectedAp = config;
					}

				}
			}
		}

		if (connectedAp == null) {
			textView.setTextColor(getResources().getColor(R.color.grey));
			textView.setEnabled(false);
		} else {
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setEnabled(true);
		}

		adapter.setList(dst);
		setEmptyView();

		// This schedules the next scan 2 × 1000 = 2000 ms later through handleInternalMessage.
		getInternalHandler().sendEmptyMessageDelayed(0, 2 * 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the last position is the footer view
		if (position != adapter.getCount()) {
			WifiWrapper wifiWrapper = adapter.getItem(position);
			if (wifiWrapper != null) {
				WifiInfo info = wifiProvider.getCurrentWifiInfo();
				if (info != null) {
					String currentSSID = WifiUtils.removeDoubleQuotes(info
							.getSSID());
					String selected = WifiUtils
							.removeDoubleQuotes(wifiWrapper.scanResult.SSID);
					// Tapping the access point already connected, or one whose SSID comes back
					// null, does nothing. Quotes are stripped first because WifiInfo usually
					// returns the SSID in double quotes.
					if (selected == null || selected.equals(currentSSID)) {
						return;
					}
				}
				WifiConfiguration config = wifiProvider.getWifiConfiguration(
						wifiWrapper.scanResult, null);
				// With a saved configuration it connects with an empty password; otherwise a
				// dialog asks for one and returns through onConnect.
				if (config != null) {
					EventBus.getDefault().post(new StopReconnectEvent());
					wifiConnectProcessor.connectDevice(wifiWrapper.scanResult,
							"");
				} else {
					Bundle arg = new Bundle();
					arg.putParcelable("WifiWrapper", wifiWrapper);

					WifiConnectDialogFragment dialogFragment = new WifiConnectDialogFragment();
					dialogFragment.setOnConnectCallback(this);
					dialogFragment.setArguments(arg);
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					dialogFragment.show(ft, "scan");
				}

			}

		}
	}

	@Override
	public void onConnect(WifiWrapper wifiWrapper, String password) {
		EventBus.getDefault().post(new StopReconnectEvent());
		wifiConnectProcessor.connectDevice(wifiWrapper.scanResult, password);
	}

	@Override
	public void onDevicePreConnectResult(boolean success, ScanResult scanResult) {
		// Only failure is handled here; a successful connection is reported through
		// onWifiConnected.
		if (!success) {
			ToastUtils.showToast(this, "连接纷乘记录仪热点失败");
			DeviceConnectEvent deviceConnectEvent = new DeviceConnectEvent();
			deviceConnectEvent.connected = false;
			EventBus.getDefault().post(deviceConnectEvent);
		}
	}

	@Override
	public void onDevicePreChangePassResult(boolean success,
			WifiConfiguration changeConfig) {
		if (!success) {
			ToastUtils.showToast(this, "修改纷乘记录仪热点密码失败");
		} else {
			ToastUtils.showToast(this, "修改纷乘记录仪热点密码成功");
			backToMain();
		}
	}

	@Override
	public void onWifiConnected(String ssid, String password) {
		// The SSID is saved before the connected event is broadcast, and then the screen closes.
		MainApplication.getInstance().setOldDevice(ssid);
		DeviceConnectEvent deviceConnectEvent = new DeviceConnectEvent();
		deviceConnectEvent.connected = true;
		deviceConnectEvent.ssid = ssid;
		deviceConnectEvent.password = password;
		EventBus.getDefault().post(deviceConnectEvent);
		backToMain();
	}

	private void popChangePasswordDialog() {
		wifiChangePassDialogFragment = new WifiChangePassDialogFragment();
		Bundle args = new Bundle();
		// connectedAp cannot be null here because onClick checks it first.
		args.putString("title", connectedAp.SSID);
		wifiChangePassDialogFragment.setArguments(args);
		wifiChangePassDialogFragment.show(getSupportFragmentManager(),
				"wifiChangePassDialogFragment");
	}

	@OnClick({ R.id.wifi_check_back_btn, R.id.wifi_change_password })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.wifi_check_back_btn:
			backToMain();
			break;
		case R.id.wifi_change_password:
			if (connectedAp == null) {
				Toast.makeText(this, "当前未连接纷乘记录仪", Toast.LENGTH_SHORT).show();
			} else {
				popChangePasswordDialog();
			}
			break;
		}
	}

	@Override
	public void onChange(String psw) {
		// This only asks for the change over the event bus; the local configuration is updated
		// once a ResetWifiPwdResponse arrives.
		ResetWifiPwdRequest changePasswordEvent = new ResetWifiPwdRequest();
		changePasswordEvent.newPwd = psw;
		EventBus.getDefault().post(changePasswordEvent);
		LogUtils.d("post change password event");
	}

	@Override
	public void onChangeCancel() {
		LogUtils.d("change password canceled");
	}

	public void onEvent(DeviceConnectEvent deviceConnectEvent) {

	}
	/**
	 * On success it applies the new password to connectedAp through the processor, and that result
	 * returns in onDevicePreChangePassResult.
	 */
	public void onEvent(ResetWifiPwdResponse changedPasswordEvent) {
		LogUtils.d("onEvent changedPasswordEvent succeed="
				+ changedPasswordEvent.succeed);
		if (changedPasswordEvent.succeed) {
			wifiConnectProcessor.changePassword(connectedAp,
					changedPasswordEvent.newPwd);
		} else {
			Toast.makeText(this, "修改纷乘记录仪热点密码失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void backToMain() {
		finish();
		// The fade transition is applied to the finish that was just requested.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key both finishes with a fade and is still passed on to the superclass.
			backToMain();
		}
		return super.onKeyDown(keyCode, event);
	}
}
