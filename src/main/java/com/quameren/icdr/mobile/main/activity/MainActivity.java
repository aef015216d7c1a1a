/*
 * Hosts the main screen: a sliding side panel, a bottom radio bar that switches between a local
 * tab and a remote tab, and detail fragments laid over the same container. It also tracks whether
 * the phone should be on the device Wi-Fi or the ordinary network. currentState and subNetState
 * change with tab switches, WifiProcesser callbacks and lifecycle steps. resumeToState is filled
 * by onStop or a home-key press and consumed by onRestart. Back presses go first to the fragment
 * set as onKeyDownListener, then to the pane, then to a two-press exit.
 */
package com.quameren.icdr.mobile.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.SystemUtils;
import com.quameren.icdr.core.common.utils.ToastUtils;
import com.quameren.icdr.core.common.utils.ViewUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.AppState;
import com.quameren.icdr.core.model.event.DeviceConnectEvent;
import com.quameren.icdr.core.model.event.NetworkStateChangedEvent;
import com.quameren.icdr.core.model.event.StopReconnectEvent;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.model.remote.TimeConditionWrapper;
import com.quameren.icdr.core.processor.WifiProcesser;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsActivity;
import com.quameren.icdr.mobile.main.fragment.LocalFragment;
import com.quameren.icdr.mobile.main.fragment.RemoteFragment;
import com.quameren.icdr.mobile.main.fragment.SlidingListFragment;
import com.quameren.icdr.mobile.main.fragment.detail.LocalDetailFragment;
import com.quameren.icdr.mobile.main.fragment.detail.RemoteDetailFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.WifiConnectWithPassDialogFragment;
import com.quameren.icdr.mobile.main.receiver.HomeKeyObserver;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends AbsActivity implements WifiProcesser.WifiCallback,
        WifiConnectWithPassDialogFragment.OnConnectCallback, HomeKeyObserver.OnHomeKeyListener,
        SlidingPaneLayout.PanelSlideListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Bundle key under which onSaveInstanceState stores currentState and onRestoreInstanceState
     * reads it back as a NetState.
     */
    public static final String RESUME_TO_STATE = "ResumeToState";
    /**
     * Bundle key for the tab index that showLOR understands: 0 selects local and 1 selects remote.
     */
    public static final String CURRENT = "current";

    /**
     * Implemented by the tab and detail fragments that get the first go at a back press. Returning
     * true stops MainActivity's own back handling.
     */
    public interface OnKeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    @InjectView(R.id.sliding_pane_layout)
    SlidingPaneLayout slidingPaneLayout;
    @InjectView(R.id.fragment_switch_bar)
    RadioGroup fragment_switch_bar;
    @InjectView(R.id.sliding_opening_right)
    TextView sliding_opening_right;
    @InjectView(R.id.rb_local_fragment)
    RadioButton rb_local_fragment;
    @InjectView(R.id.rb_remote_fragment)
    RadioButton rb_remote_fragment;
    @InjectView(R.id.top_bar)
    View top_bar;
    @InjectView(R.id.sliding_panel_toggle_btn)
    ImageButton slidingPanelToggleBtn;
    @InjectView(R.id.fragment_container)
    ViewGroup fragmentContainer;

    private FragmentManager fragmentManager;

    /**
     * Set only on a confirmed exit from device state, so that onOldNetResumed skips its toast and
     * local-tab update during shutdown.
     */
    private boolean quit = false;
    /**
     * Time of the last back press that showed the exit prompt. Because it starts at 0, the first
     * press always prompts.
     */
    private long exitTime = 0;
    /**
     * True until the first onResume, which makes the one-time network choice from the launch
     * intent.
     */
    private boolean oncreate = true;
    /**
     * Set by onDeviceConnected and cleared by onDeviceDisconnected; it starts false.
     */
    private boolean deviceConnected = false;


    private SlidingListFragment mSlidingListFragment;
    private LocalFragment localFragment;
    private RemoteFragment remoteFragment;
    private LocalDetailFragment localDetailFragment;
    private RemoteDetailFragment remoteDetailFragment;

    /**
     * Vertical offset for the top download toast: 50 dp converted to pixels in onCreate.
     */
    private int downloadingToastOffset = 0;
    private WifiProcesser wifiProcesser;

    private HomeKeyObserver homeKeyObserver;

    /**
     * The network the screen is aiming at: the device, reached through
     * wifiProcesser.connectDevice, or the ordinary network, reached through resumeOldNet.
     */
    public enum NetState {
        NET_STATE_DEVICE,
        NET_STATE_COMMON
    }

    /**
     * Progress of the device link. DEVICE_DISCONNECTED lets the remote tab start a new connection,
     * and DEVICE_CONNECTED lets onDeviceDisconnected start a reconnect.
     */
    public enum SubNetState {
        DEVICE_CONNECTED,
        DEVICE_CONNECTING,
        DEVICE_DISCONNECTED
    }

    private NetState currentState = NetState.NET_STATE_COMMON;
    private SubNetState subNetState = SubNetState.DEVICE_DISCONNECTED;

    /**
     * Network to go back to when the activity returns; null means nothing is pending.
     */
    private NetState resumeToState = null;

    // WIFI网络监听
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        // Only network-state changes are forwarded. Each is wrapped, with its intent, in a
        // NetworkStateChangedEvent on the default EventBus.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkStateChangedEvent networkStateChangedEvent = new NetworkStateChangedEvent();
                networkStateChangedEvent.intent = intent;
                EventBus.getDefault().post(networkStateChangedEvent);
            }
        }
    };

    /**
     * 调用该方法返回需要在activity中使用的Processer的class的数组
     *
     * @return 返回Class数组
     */
    @Override
    public Class<?>[] createProcessor() {
        // Lists WifiProcesser, the one processor that initProcessers later fetches with
        // getProcessor.
        return new Class<?>[]{WifiProcesser.class};
    }

    /**
     * 界面创建调用
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_main);

        // Fills the view fields. It has to come before initFragment, initSlidingPanel and
        // rainbowLocalButton, which all use those fields.
        ButterKnife.inject(this);

        fragment_switch_bar.setOnCheckedChangeListener(this);

        // The fragments must exist before any tab switch reaches onCheckedChanged, which shows and
        // hides them.
        initFragment();
        initSlidingPanel();
        // wifiProcesser must be ready before onResume, which may call resumeConnectToDevice.
        initProcessers();

        // The local tab starts as the shaded label, matching the local fragment shown first.
        rainbowLocalButton();
        downloadingToastOffset = ViewUtils.dip2px(this, 50);
        // Subscribes the onEvent methods below to the default bus until onDestroy unregisters
        // them.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化各种processor
     */
    private void initProcessers() {
        wifiProcesser = (WifiProcesser) getProcessor(WifiProcesser.class);
        // Routes connect results and old-network results back to the WifiCallback methods of this
        // activity.
        wifiProcesser.setWifiCallback(this);
        homeKeyObserver = new HomeKeyObserver(this);

        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The receiver stays registered until onDestroy unregisters it.
        registerReceiver(wifiReceiver, intentFilter);

        homeKeyObserver.setHomeKeyListener(this);
        homeKeyObserver.startListen();

    }

    /**
     * 界面显示调用
     */
    protected void onResume() {
        super.onResume();
        // Glide and ToastUtils are started here and stopped again in onPause.
        Glide.with(this).onStart();
        // The side panel is always closed when the screen comes back.
        slidingPaneLayout.closePane();
        ToastUtils.start();

        // Runs only for the first resume of this instance.
        if (oncreate) {
            oncreate = false;

            Intent intent = getIntent();

            boolean oldDeviceSSIDExists = intent.getBooleanExtra(SplashActivity.OLD_DEVICE_SSID_EXISTS, false);
            intent.getBooleanExtra(SplashActivity.CONFIG_EXISTS, false);
            boolean apExists = intent.getBooleanExtra(SplashActivity.AP_EXISTS, false);
            intent.getStringExtra(SplashActivity.CURRENT_SSID);

            // Example: old SSID true and AP true gives device state and a connection attempt. Any
            // other combination stays in common state.
            if (!oldDeviceSSIDExists) {
                setNetStateCommon();
            } else {
                if (!apExists) {
                    setNetStateCommon();
                } else {
                    setNetStateDevice();

                     resumeConnectToDevice();
                }
            }

            // A rebuilt activity has already shown the tab it was on.
            if (onKeyDownListener != remoteFragment) {
                fragmentManager.beginTransaction().show(localFragment).hide(remoteFragment).commit();
            }

        }
    }

    /**
     * 恢复数据状态，一般是在页面被系统组件强制摧毁，等返回后调用
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(
            Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing tab index defaults to 0, the local tab.
        int current = savedInstanceState.getInt(CURRENT, 0);

        // With 1 this shows the remote tab, and it can also start a device connection if the state
        // is common.
        showLOR(current);
        // This local variable shadows the field; the saved value is used only in this method.
        NetState resumeToState = (NetState) savedInstanceState.getSerializable(RESUME_TO_STATE);

        // Acts only when the saved state differs from the current one. Example: saved DEVICE while
        // currently COMMON connects to the device again.
        if (resumeToState != null && currentState != null && currentState != resumeToState) {
            switch (resumeToState) {
                case NET_STATE_DEVICE:
                    wifiProcesser.connectDevice();
                    setNetStateDevice();
                    break;

                case NET_STATE_COMMON:
                    wifiProcesser.resumeOldNet();
                    setNetStateCommon();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 界面被系统组件强制摧毁，保存状态
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only the tab index is saved. An open remote detail is removed here and the remote tab
        // shown again, so a return or a restore shows the remote tab list, not the detail; 0,
        // local, is used when no remote detail is open. This runs after onStop, hence the
        // state-loss commits.
        int current = 0;

        // Stays 0: the local detail is not reopened and the local tab is restored.
        if (localDetailFragment != null) {
            current = 0;
        }
        if (remoteDetailFragment != null) {
            hideRemoteMore();
            fragmentManager.beginTransaction().show(remoteFragment).commitAllowingStateLoss();
            setOnKeyDownListener(remoteFragment);
            current = 1;
        }

        outState.putInt(CURRENT, current);

        if (currentState != null) {
            outState.putSerializable(RESUME_TO_STATE, currentState);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * 界面重启调用
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.d("MainActivity", "onRestart");
        // Coming back to the screen turns automatic reconnects back on, even if a
        // StopReconnectEvent had turned them off.
        reconnect = true;
        // Applies the network recorded by onStop, the home key or an event when it differs from
        // the current one. The COMMON branch only sets the state and does not call resumeOldNet.
        if (resumeToState != null && resumeToState != currentState) {
            switch (resumeToState) {
                case NET_STATE_DEVICE:
                    wifiProcesser.connectDevice();
                    setNetStateDevice();
                    break;
                case NET_STATE_COMMON:
                    setNetStateCommon();
                    break;
            }
        }
        // Consumed here so the next onStop or home press records afresh. Clearing appState lets a
        // later home press handle the network again.
        resumeToState = null;
        MainApplication.getInstance().setAppState(null);
    }

    /**
     * 界面强制转入back栈
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("MainActivity", "onStop");
        // Keeps a value already set, for example by the home key or connectOldNet, instead of
        // overwriting it.
        if (resumeToState == null)
            resumeToState = currentState;

        LogUtils.d("MainActivity", "onStop:  resumeToState=" + resumeToState);
        LogUtils.d("MainActivity", "onStop:  isTopActivity=" + SystemUtils.isTopActivity(this));

        // When SystemUtils.isTopActivity is false in device state, the old network is resumed and
        // the state becomes common. resumeToState still holds DEVICE, so onRestart reconnects.
        if (!SystemUtils.isTopActivity(this) && currentState == NetState.NET_STATE_DEVICE) {
            wifiProcesser.resumeOldNet();
            setNetStateCommon();
        }
    }

    /**
     * 界面暂停调用
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the start calls in onResume.
        Glide.with(this).onStop();
        ToastUtils.stop();
    }

    /**
     * 界面销毁之前调用，同finish等
     */
    @Override
    protected void onDestroy() {
        LogUtils.d("MainApplication", "onDestroy");
        // 取消注册广播、监听等
        unregisterReceiver(wifiReceiver);
        // Called before EventBus unregistering; stopHomeKeyObserver swallows its own exceptions,
        // so these later steps still run.
        stopHomeKeyObserver();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        MainApplication.getInstance().destroy();
    }

    /**
     * 初始化滑动布局
     */
    private void initSlidingPanel() {
        // 0 is a fully transparent colour, so neither pane is faded while the panel slides.
        slidingPaneLayout.setCoveredFadeColor(0);
        slidingPaneLayout.setSliderFadeColor(0);
        slidingPaneLayout.setPanelSlideListener(this);
    }

    /**
     * 初始化fragment，包括获取fragment和设置默认fragment
     */
    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        mSlidingListFragment = (SlidingListFragment) fragmentManager
                .findFragmentById(R.id.navigation_drawer);
        // setUp receives the pane, so the pane must already be injected at this point.
        mSlidingListFragment.setUp(slidingPaneLayout);
        // A rebuilt activity gets both tabs back from its saved state.
        remoteFragment = (RemoteFragment) fragmentManager.findFragmentByTag("remote");
        localFragment = (LocalFragment) fragmentManager.findFragmentByTag("local");
        // Only reuses the fragments when both tags are found; otherwise two new ones are added.
        if (remoteFragment != null && localFragment != null) {
            return;
        }
        remoteFragment = new RemoteFragment();
        localFragment = new LocalFragment();

        // Both tabs share one container and the remote tab starts hidden. The tags match the
        // lookups above.
        fragmentManager.beginTransaction()
                .add(R.id.fragment_container, remoteFragment, "remote")
                .add(R.id.fragment_container, localFragment, "local")
                .hide(remoteFragment)
                .commit();
    }

    public SlidingListFragment getSlidingListFragment() {
        return mSlidingListFragment;
    }

    public LocalFragment getLocalFragment() {
        return localFragment;
    }

    public RemoteFragment getRemoteFragment() {
        return remoteFragment;
    }

    public LocalDetailFragment getLocalDetailFragment() {
        return localDetailFragment;
    }

    public RemoteDetailFragment getRemoteDetailFragment() {
        return remoteDetailFragment;
    }

    /**
     * 判断设备是否连接
     *
     * @return 返回true表示连接
     */
    public boolean isDeviceConnected() {
        // Reflects only the last connect or disconnect callback.
        return deviceConnected;
    }

    /**
     * 保存旧的网络状态
     */
    public void saveWifiState() {
        wifiProcesser.saveOldState();
    }

    /**
     * 返回当前主界面状态
     *
     * @return 当前状态
     */
    public NetState getCurrentState() {
        return currentState;
    }

    /**
     * 设置当前状态为设备状态
     */
    public void setNetStateDevice() {
        currentState = NetState.NET_STATE_DEVICE;
    }

    /**
     * 设置当前状态为普通状态
     */
    public void setNetStateCommon() {
        currentState = NetState.NET_STATE_COMMON;
    }

    @Override
    public void onHomeKeyPressed() {
        ToastUtils.hideTopToast();
        // A null appState means no earlier home or long press is pending; onRestart clears it.
        // Example: in device state a first press records DEVICE and switches to the old network,
        // while a second press before onRestart skips this block.
        if (getMainApplication().getAppState() == null) {

            if (resumeToState == null) resumeToState = currentState;

            if (currentState == NetState.NET_STATE_DEVICE) {
                wifiProcesser.resumeOldNet();
                setNetStateCommon();
            }
        }
        // Set after the check, so any later home press skips the network switch until onRestart.
        MainApplication.getInstance().setAppState(AppState.STOPPED_BY_HOME);
    }

    @Override
    public void onHomeKeyLongPressed() {
        // Marks the stop as app-level. A following home press then skips the network switch
        // because appState is no longer null.
        MainApplication.getInstance().setAppState(AppState.STOPPED_BY_APP);
    }

    /**
     * rbtn改变监听
     *
     * @param radioGroup radiogroup
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        switch (checkedId) {
            case R.id.rb_local_fragment:
                rainbowLocalButton();
                // Removes an open remote detail first so its overlay cannot stay on top of the
                // local tab.
                hideRemoteMore();
                fragmentManager.beginTransaction().hide(remoteFragment).show(localFragment).commit();
                setOnKeyDownListener(localFragment);
                break;

            case R.id.rb_remote_fragment:
                rainbowRemoteButton();
                hideLocalMore();
                fragmentManager.beginTransaction().hide(localFragment).show(remoteFragment).commit();
                setOnKeyDownListener(remoteFragment);

                // The remote tab starts a device connection from common state, or from device
                // state with the link down. A link that is connecting or connected is left alone.
                if (currentState == NetState.NET_STATE_COMMON || (currentState == NetState.NET_STATE_DEVICE && subNetState == SubNetState.DEVICE_DISCONNECTED)) {
                    setNetStateDevice();
                    resumeConnectToDevice();
                }
                break;
        }
    }

    @OnClick({R.id.sliding_opening_right, R.id.sliding_panel_toggle_btn})
    void onClick(View view) {
        switch (view.getId()) {
            // The toggle button opens the pane, and the strip that is visible only while the pane
            // is open closes it.
            case R.id.sliding_panel_toggle_btn:
                slidingPaneLayout.openPane();
                break;
            case R.id.sliding_opening_right:
                slidingPaneLayout.closePane();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceConnectResult(int resultCode) {

        // Every code except -2 and -3 shows the restoring toast.
        if (resultCode != -2 && resultCode != -3) {
            Toast.makeText(this, "正在恢复连接，请稍后...", Toast.LENGTH_SHORT).show();
        }

        // -2 and -3 open the password dialog, whose answer comes back through onConnect or
        // onConnectCancel. -1 falls back to common, 1 marks connecting and any other code marks
        // connected.
        if (resultCode == -2 || resultCode == -3) {
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            WifiConnectWithPassDialogFragment withPassDialogFragment = new WifiConnectWithPassDialogFragment();
            Bundle bundle = new Bundle();
            // Concatenating with the empty string turns a null old device into the text "null"
            // rather than passing a null title.
            bundle.putString("title", "" + MainApplication.getInstance().getOldDevice());
            withPassDialogFragment.setArguments(bundle);
            withPassDialogFragment.show(fragmentTransaction,
                    "WifiConnectWithPassDialogFragment");
        } else if (resultCode == -1) {
            setNetStateCommon();
            subNetState = SubNetState.DEVICE_DISCONNECTED;
        } else if (resultCode == 1) {
            setNetStateDevice();
            subNetState = SubNetState.DEVICE_CONNECTING;
        } else {
            setNetStateDevice();
            subNetState = SubNetState.DEVICE_CONNECTED;
        }


    }

    @Override
    public void onConnect(String password) {
        wifiProcesser.connectDeviceWithNewConfig(password);
        // Marked as connecting before any result arrives.
        subNetState = SubNetState.DEVICE_CONNECTING;
    }

    @Override
    public void onConnectCancel() {
        // Dismissing the dialog gives up on the device and returns to common state.
        setNetStateCommon();
        subNetState = SubNetState.DEVICE_DISCONNECTED;

    }

    @Override
    public void onDeviceConnectWithNewConfigResult(int resultCode) {
        // Codes 1 and 2 are treated as in progress. Any other code returns to common state and
        // tells the user to connect by hand.
        if (resultCode == 2 || resultCode == 1) {
            Toast.makeText(this, "正在连接纷乘记录仪，请稍后...", Toast.LENGTH_SHORT).show();
            setNetStateDevice();
            subNetState = SubNetState.DEVICE_CONNECTING;
        } else {
            ToastUtils.showToast(this, "连接失败请手动连接");
            subNetState = SubNetState.DEVICE_DISCONNECTED;
            setNetStateCommon();
        }
    }

    @Override
    public void onDeviceConnected(String ssid) {
        deviceConnected = true;
        setNetStateDevice();
        subNetState = SubNetState.DEVICE_CONNECTED;
    }

    @Override
    public void onDeviceDisconnected(String ssid) {
        deviceConnected = false;

        // Reconnects only if reconnecting is enabled, the screen wants the device, and the link
        // had reached connected. A drop while still connecting starts nothing here.
        if (reconnect && currentState == NetState.NET_STATE_DEVICE && subNetState == SubNetState.DEVICE_CONNECTED) {
            subNetState = SubNetState.DEVICE_CONNECTING;
            resumeConnectToDevice();
        }
    }

    @Override
    public void onOldNetResumed(Bundle oldStateInfo) {
        // Skipped after a confirmed exit, when quit is true.
        if (!quit) {
            Toast.makeText(this, "正在连接互联网，请稍后...", Toast.LENGTH_SHORT).show();
            boolean opened = oldStateInfo.getBoolean(WifiProcesser.OPENED);
            boolean connected = oldStateInfo.getBoolean(WifiProcesser.CONNECTED);
            boolean succeed = oldStateInfo.getBoolean(WifiProcesser.SUCCEED);
            String oldSSid = oldStateInfo.getString(WifiProcesser.SSID);
            // Hands the four restored Wi-Fi facts to the local tab, which reacts to the network
            // coming back.
            localFragment.onNetResumed(opened, connected, succeed, oldSSid);
            setNetStateCommon();
        }
    }

    /**
     * Auto-reconnect switch: cleared by StopReconnectEvent, and set again by DeviceConnectEvent
     * and onRestart.
     */
    private boolean reconnect = true;

    /**
     * 监听WIFI状态
     *
     * @param networkStateChangedEvent
     */
    public void onEvent(NetworkStateChangedEvent networkStateChangedEvent) {
    }

    public void onEvent(DeviceConnectEvent deviceConnectEvent) {
        // Any device connect event turns reconnecting back on. DEVICE becomes the return target
        // when the event says connected, or when the screen is already in device state.
        reconnect = true;
        if (deviceConnectEvent.connected) {
            resumeToState = NetState.NET_STATE_DEVICE;
        } else {
            if (currentState == NetState.NET_STATE_DEVICE) {
                resumeToState = NetState.NET_STATE_DEVICE;
            }
        }
    }

    public void onEvent(StopReconnectEvent stopReconnectEvent) {
        reconnect = false;
    }

    /**
     * Calls onCheckedChanged directly with a null group, so the radio buttons' checked state does
     * not change; values other than 0 and 1 do nothing.
     */
    public void showLOR(int id) {
        switch (id) {
            case 0:
                hideLocalMore();
                onCheckedChanged(null, R.id.rb_local_fragment);
                break;

            case 1:
                hideRemoteMore();
                onCheckedChanged(null, R.id.rb_remote_fragment);
                break;

            default:
                break;
        }
    }

    public void downloadRemote(List<RemoteVPWrapper> wrappers) {
        remoteFragment.addToDownloadQueue(wrappers);
    }

    /**
     * 显示下载警告
     */
    public void showDownloadingToast() {
        // The offset places the toast 50 dp from the top edge it is anchored to.
        ToastUtils.showTopToast(this, "正在下载视频或图片，请不要断开与纷乘记录仪的连接", downloadingToastOffset);
    }

    public void showLocalSectionDetails(String tag, ArrayList<VPFile> initcontents) {
        // Each call creates a new detail fragment. The previous reference is replaced without
        // being removed here.
        localDetailFragment = new LocalDetailFragment();
        Bundle args = new Bundle();
        args.putString(MainAppConstant.TAG, tag);
        args.putParcelableArrayList(MainAppConstant.INIT, initcontents);
        localDetailFragment.setArguments(args);
        fragmentManager.beginTransaction()
                .hide(localFragment)
                .hide(remoteFragment)
                .add(R.id.fragment_container, localDetailFragment)
                .commit();

        // The top bar is hidden while a detail is open, and hideLocalMore shows it again.
        top_bar.setVisibility(View.GONE);

        // Back presses now go to the detail first.
        setOnKeyDownListener(localDetailFragment);
    }

    public void showLocalSectionDetailsWithMap(String tag, ArrayList<VPFile> datas) {
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra(MainAppConstant.TAG, tag);
        intent.putParcelableArrayListExtra(MainAppConstant.INIT, datas);
        startActivity(intent);
    }

    private void hideLocalMore() {
        if (localDetailFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(localDetailFragment)
                    .commit();

            localDetailFragment = null;
        }

        // Runs even when no detail was open. The tab itself is not shown again here, so callers
        // such as onCheckedChanged show it.
        top_bar.setVisibility(View.VISIBLE);
    }

    public void showRemoteSectionDetails(TimeConditionWrapper withoutChildrenCopy, List<RemoteVPWrapper> contents) {
        remoteDetailFragment = new RemoteDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(MainAppConstant.TAG, withoutChildrenCopy);
        // Copied into an ArrayList because putParcelableArrayList accepts only that type.
        ArrayList<RemoteVPWrapper> initcontents = new ArrayList<RemoteVPWrapper>(contents);
        args.putParcelableArrayList(MainAppConstant.INIT, initcontents);
        remoteDetailFragment.setArguments(args);
        fragmentManager.beginTransaction()
                .hide(localFragment)
                .hide(remoteFragment)
                .add(R.id.fragment_container, remoteDetailFragment)
                .commit();

        top_bar.setVisibility(View.GONE);
        setOnKeyDownListener(remoteDetailFragment);
    }

    private void hideRemoteMore() {
        if (remoteDetailFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(remoteDetailFragment)
                    .commitAllowingStateLoss();

            remoteDetailFragment = null;
        }

        top_bar.setVisibility(View.VISIBLE);
    }

    public void showVPGallery(List<VPFile> datas, int currentposition, String tag) {
        Intent intent = new Intent(this, LocalGalleryActivity.class);
        // The list is copied into an ArrayList, the type that putParcelableArrayListExtra
        // requires.
        intent.putParcelableArrayListExtra(MainAppConstant.DATAS, new ArrayList<VPFile>(datas));
        intent.putExtra(MainAppConstant.POSITION, currentposition);
        intent.putExtra(MainAppConstant.TAG, tag);
        startActivity(intent);
    }

    /**
     * 设备状态下切换回原有网络
     *
     * @return 发起切换时返回true
     */
    public boolean connectOldNet() {
        if (currentState == NetState.NET_STATE_DEVICE) {
            // Setting COMMON as the return target stops onStop from recording DEVICE and stops
            // onRestart from reconnecting. A false result means nothing was started.
            resumeToState = NetState.NET_STATE_COMMON;
            setNetStateCommon();
            resumeConnectToOldNet();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 恢复连接
     */
    private void resumeConnectToDevice() {
        Toast.makeText(this, "正在恢复连接，请稍后...", Toast.LENGTH_SHORT).show();
        // Marked as connecting before the call, so the connect callbacks can move it on.
        subNetState = SubNetState.DEVICE_CONNECTING;
        wifiProcesser.connectDevice();
    }

    public void resumeConnectToOldNet() {
        // The device link is marked down before switching back, so the remote tab will reconnect
        // if it is selected again.
        subNetState = SubNetState.DEVICE_DISCONNECTED;
        wifiProcesser.resumeOldNet();
    }

    public boolean isDownloading() {
        return remoteFragment.isDownloading();
    }

    public boolean isUploading() {
        return localFragment.isLoading();
    }

    public void toggle() {

        if (slidingPaneLayout.isOpen()) {
            slidingPaneLayout.closePane();
        } else {
            slidingPaneLayout.openPane();
        }
    }

    @Override
    public void onPanelSlide(View view, float v) {

    }

    @Override
    public void onPanelOpened(View view) {
        // The closing strip is visible only while the pane is open, which matches the close branch
        // in onClick.
        sliding_opening_right.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPanelClosed(View view) {
        sliding_opening_right.setVisibility(View.GONE);
    }

    private void rainbowLocalButton() {
        // Exactly one tab label carries the ViewUtils shader. Both labels are invalidated so they
        // redraw with their new paint.
        rb_local_fragment.getPaint().setShader(ViewUtils.getPaintShader());
        rb_remote_fragment.getPaint().setShader(null);

        rb_local_fragment.invalidate();
        rb_remote_fragment.invalidate();
    }

    private void rainbowRemoteButton() {
        rb_remote_fragment.getPaint().setShader(ViewUtils.getPaintShader());
        rb_local_fragment.getPaint().setShader(null);

        rb_local_fragment.invalidate();
        rb_remote_fragment.invalidate();
    }

    public void showBottomBar() {
        fragment_switch_bar.setVisibility(View.VISIBLE);
    }

    public void hideBottomBar() {
        fragment_switch_bar.setVisibility(View.GONE);
    }

    private void stopHomeKeyObserver() {
        try {
            // The listener is cleared before stopping. Any exception is dropped, so onDestroy goes
            // on to unregister EventBus.
            homeKeyObserver.setHomeKeyListener(null);
            homeKeyObserver.stopListen();
        } catch (Exception e) {
        }
    }

    private boolean doubleBackExitApp(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit. Example: a press at t prompts and stores t; a
        // press at t+1500 goes to super.onKeyDown, while one at t+2500 prompts again.
        if (System.currentTimeMillis() - exitTime > 2000) {

            Toast.makeText(this, "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();

            return true;

        } else {

            // Leaving from device state first switches back to the old network. quit makes
            // onOldNetResumed ignore the result, and the listener is cleared so no fragment sees
            // further key presses.
            if (currentState == NetState.NET_STATE_DEVICE) {
                quit = true;
                setNetStateCommon();
                wifiProcesser.resumeOldNet();
                onKeyDownListener = null;
            }

            return super.onKeyDown(keyCode, event);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;

        // Back key order: the current listener fragment, then closing an open pane, then the
        // two-press exit. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (onKeyDownListener != null) {

                handled = onKeyDownListener.onKeyDown(keyCode, event);

                if (!handled) {

                    if (slidingPaneLayout.isOpen()) {

                        slidingPaneLayout.closePane();
                        handled = true;

                    } else {

                        handled = doubleBackExitApp(keyCode, event);
                    }
                }
            } else {

                if (slidingPaneLayout.isOpen()) {

                    slidingPaneLayout.closePane();
                    handled = true;

                } else {

                    handled = doubleBackExitApp(keyCode, event);
                }
            }
        } else {

            handled = super.onKeyDown(keyCode, event);

        }

        return handled;
    }

    /**
     * The fragment that gets the first go at back presses. It is set on tab switches and when a
     * detail opens, and is null at start and after an exit from device state.
     */
    private OnKeyDownListener onKeyDownListener = null;

    public void setOnKeyDownListener(OnKeyDownListener onKeyDownListener) {
        this.onKeyDownListener = onKeyDownListener;
    }
}
