/*
 * Drives the side sliding menu of the main screen: it shows the recorder Wi-Fi connection status,
 * opens help, feedback, about, storage and logout screens, and runs the app and device version
 * checks. Network changes arrive as EventBus events and become internal handler messages, which
 * update the status button or start a device version check. Status text that arrives before the
 * view exists is kept in title and applied by refreshContent. Upgrade callbacks from
 * UpgradeProcesser show or clear a progress notification, install a downloaded app package, or
 * record the device upgrade version on the application object.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.SystemUtils;
import com.quameren.icdr.core.common.utils.ToastUtils;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.model.AppState;
import com.quameren.icdr.core.model.event.NetworkStateChangedEvent;
import com.quameren.icdr.core.model.event.SlidingRefreshEvent;
import com.quameren.icdr.core.model.user.APKUDResult;
import com.quameren.icdr.core.model.user.ApkDownloadStatus;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.processor.CacheProcesser;
import com.quameren.icdr.core.processor.UpgradeProcesser;
import com.quameren.icdr.core.processor.UserProcesser;
import com.quameren.icdr.core.provider.WifiProvider;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsFragment;
import com.quameren.icdr.mobile.main.activity.AboutActivity;
import com.quameren.icdr.mobile.main.activity.FeedbackActivity;
import com.quameren.icdr.mobile.main.activity.HelpActivity;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.mobile.main.activity.WifiCheckActivity;
import com.quameren.icdr.mobile.main.fragment.dialog.LogoutConfirmDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.StorageLocationDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.UpgradeAppConfirmDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class SlidingListFragment extends AbsFragment implements View.OnClickListener,
        UserProcesser.UserCallback, UpgradeProcesser.UpgradeCallback,
        UpgradeAppConfirmDialogFragment.OnUpgradeCallback, LogoutConfirmDialogFragment.OnLogoutConfirmDialogCallback {

    /**
     * Bound in onViewCreated. They stay null before then, so handleInternalMessage checks the
     * status button before writing to it.
     */
    private Button sliding_connect_status;
    private Button sliding_connect_user_guide;
    private Button sliding_connect_setting;
    private Button sliding_connect_check_version;
    private Button sliding_connect_feedback;
    private Button sliding_connect_about;
    private Button sliding_connect_quit;

    private LinearLayout mDrawerListView;
    /**
     * Supplied by the host through setUp. Until then the drawer methods do nothing and
     * isDrawerOpen returns false.
     */
    private SlidingPaneLayout mDrawerLayout;

    private UserProcesser userProcesser;
    private WifiProvider wifiProvider;
    private UpgradeProcesser upgradeProcesser;

    /**
     * Holds status text that arrived while the status button was still null. refreshContent copies
     * it onto the button once the view exists, and skips it when it is null or empty.
     */
    private String title = "";

    /**
     * Shared by every download-progress update, so each update changes the same notification with
     * id 0 instead of posting a new one.
     */
    NotificationCompat.Builder mBuilder;
    NotificationManager manager;

    @Override
    protected void handleInternalMessage(Message msg) {
        // Codes come from onEvent(NetworkStateChangedEvent): 0 means the phone joined a recorder
        // network and obj holds its SSID, 1 means the Wi-Fi link is not connected, and 2 asks for
        // a device version check after joining some other Wi-Fi network.
        switch (msg.what) {

            case 0:
                if (sliding_connect_status != null) {
                    sliding_connect_status.setText((String)msg.obj);
                } else {
                    // The view is not built yet, so the SSID is kept and shown later by
                    // refreshContent.
                    title = (String) msg.obj;
                }
                break;

            case 1:
                if (sliding_connect_status != null) {
                    sliding_connect_status.setText("未连接行车记录仪");
                } else {
                    title = "未连接行车记录仪";
                }
                break;

            case 2:
                if (getMainApplication() != null) {
                    // Takes the stored device version. A null or empty value falls back to 1.0.0,
                    // and every V is removed before the check, so V1.2.3 is sent as 1.2.3.
                    String deviceVersionName = getMainApplication().getDeviceVersion().getString("versionName");
                    if (deviceVersionName == null || "".equals(deviceVersionName)) {
                        deviceVersionName = "1.0.0";
                    }
                    LogUtils.d("SlidingListFragment", "download device apk-->" + deviceVersionName.replace("V", ""));
                    upgradeProcesser.checkDeviceNewVersion("iCDR_Device", deviceVersionName.replace("V", ""));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public Class<?>[] createProcessor() {
        // Lists the processors this fragment uses. onCreate fetches exactly these two through
        // getProcessor, so removing one here would leave that lookup without a processor.
        return new Class<?>[]{UserProcesser.class, UpgradeProcesser.class};
    }

    public String getTAG() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The processors and their callbacks must be set before any click or event can reach them.
        // The notification builder starts at 0 of 100 and is reused by onDownloadProgress.
        wifiProvider = new WifiProvider(getActivity());
        userProcesser = (UserProcesser) getProcessor(UserProcesser.class);
        userProcesser.setUserCallback(this);

        upgradeProcesser = (UpgradeProcesser) getProcessor(UpgradeProcesser.class);
        upgradeProcesser.setUpgradeCallback(this);


        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        mBuilder = new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("纷乘新版本")
                .setProgress(100, 0, false);
        mBuilder.setTicker("开始下载纷乘新版本");
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setAutoCancel(true);
        manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        // Registered here and unregistered in onDestroy. This is what makes the two onEvent
        // methods receive posted events for the lifetime of the fragment.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes any download notification still showing when the fragment goes away.
        manager.cancel(0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (LinearLayout) inflater.inflate(R.layout.layout_fragment_slidingpanel, container, false);
        return mDrawerListView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sliding_connect_status = (Button) view.findViewById(R.id.sliding_connect_status);
        sliding_connect_feedback = (Button) view.findViewById(R.id.sliding_connect_feedback);
        sliding_connect_about = (Button) view.findViewById(R.id.sliding_connect_about);
        sliding_connect_quit = (Button) view.findViewById(R.id.sliding_connect_quit);
        sliding_connect_user_guide = (Button) view.findViewById(R.id.sliding_connect_user_guide);
        sliding_connect_check_version = (Button) view.findViewById(R.id.sliding_connect_check_version);
        sliding_connect_setting = (Button) view.findViewById(R.id.sliding_connect_setting);

        sliding_connect_status.setOnClickListener(this);
        sliding_connect_feedback.setOnClickListener(this);
        sliding_connect_about.setOnClickListener(this);
        sliding_connect_quit.setOnClickListener(this);
        sliding_connect_user_guide.setOnClickListener(this);
        sliding_connect_check_version.setOnClickListener(this);
        sliding_connect_setting.setOnClickListener(this);

        // Applies any buffered status title and sets the quit button's visibility as soon as the
        // buttons exist.
        refreshContent();
    }

    @SuppressWarnings("ConstantConditions")
    private boolean doCheckRegistered(Bundle account) {
        return !("".equals(account.getString(CacheProcesser.USERNAME))
                || "".equals(account.getString(CacheProcesser.PASSWORD)));
    }

    private void refreshContent() {
        if (title != null && !"".equals(title)) {
            sliding_connect_status.setText(title);
        }

        //初始化账号， 判断是否是游客
         Bundle account = getMainApplication().getUserAccount();
         boolean registered = doCheckRegistered(account);
         LogUtils.d("SlidingListFragment", "refreshContent-->registered=" + registered);

         // Guests get an invisible quit button, which keeps its layout space, because there is
         // nothing to log out of.
         if (!registered) {
             sliding_connect_quit.setVisibility(View.INVISIBLE);
         } else {
             sliding_connect_quit.setVisibility(View.VISIBLE);
         }

    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isOpen();
    }

    public void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openPane();
        }
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closePane();
        }
    }

    public boolean onKeyDown(int keycode, KeyEvent event) {
        return false;
    }

    public boolean onPopBack() {
        return false;
    }


    /**
     * Must be called by the host with the pane that holds this menu. Without it, clicks still work
     * but the menu does not close.
     */
    public void setUp(SlidingPaneLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    @Override
    public void onClick(View v) {
        // Every button first closes the pane, so the menu is not left open behind the screen or
        // dialog it starts.
        closeDrawer(); //首先关闭抽屉
        switch (v.getId()) {
            //显示WifiCheckActivity
            case R.id.sliding_connect_status:
                getActivity().startActivity(new Intent(getActivity(), WifiCheckActivity.class));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            //显示使用指南
            case R.id.sliding_connect_user_guide:
                // The help, feedback and version-check items all need internet access. Without it
                // they only show a toast explaining why.
                if (WifiUtils.netAvaiable(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), HelpActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    showNetUnavailableToast("如需查看使用技巧请将网络切换至互联网");
                }
                break;

            //设置存放路径
            case R.id.sliding_connect_setting:
                StorageLocationDialogFragment storageLocationDialogFragment = new StorageLocationDialogFragment();
                storageLocationDialogFragment.show(getActivity().getSupportFragmentManager(), "StorageLocationDialogFragment");
                break;

            //显示版本升级
            case R.id.sliding_connect_check_version:
                if (WifiUtils.netAvaiable(getActivity())) {
                    upgradeProcesser.checkMobileNewVersion("iCDR_Mobile", SystemUtils.getVersionName(getActivity()));
                } else {
                    showNetUnavailableToast("无法检测版本升级");
                }

                break;

            //显示用户反馈
            case R.id.sliding_connect_feedback:
                if (WifiUtils.netAvaiable(getActivity())) {
                    getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    showNetUnavailableToast("无法反馈意见或建议");
                }
                break;

            //显示关于纷乘
            case R.id.sliding_connect_about:
                getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            //退出
            case R.id.sliding_connect_quit:
                LogoutConfirmDialogFragment logoutConfirmDialogFragment = new LogoutConfirmDialogFragment();
                logoutConfirmDialogFragment.show(getActivity().getSupportFragmentManager(), "LogoutConfirmDialogFragment");
                // The callback is attached right after show, so the confirm button lands in
                // onLogoutConfirm_ok.
                logoutConfirmDialogFragment.setOnLogoutConfirmDialogCallBack(this);
                break;
        }
    }

    private void showNetUnavailableToast(String msg) {
        // A missing network is often caused by being joined to the recorder's own Wi-Fi. If the
        // current SSID matches MainAppConstant.wifiReg, the toast names that cause plus the
        // caller's text. In every other case the caller's text is dropped and a generic message is
        // shown.
        WifiInfo wifiInfo = wifiProvider.getCurrentWifiInfo();
        // 如果当前处于记录仪wifi环境
        if (wifiInfo != null && WifiUtils.matcher(wifiInfo.getSSID(), MainAppConstant.wifiReg)) {
            Toast.makeText(getActivity(), "当前正在连接纷乘记录仪，" + msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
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

    @Override
    public void onCheckMobileNewVersion(APKUDResult apkudResult) {
        // Any failure while parsing the response lands in the catch block, including a missing
        // found_newer field, an unreadable value or a null response. The toast text shown there
        // depends on whether WifiUtils.netAvaiable reports a network.
        try {
            boolean checkNeedUpgrade = checkUpdateAble(apkudResult.response);
            if (checkNeedUpgrade) {
                UpgradeAppConfirmDialogFragment upgradeAppConfirmDialogFragment = new UpgradeAppConfirmDialogFragment();
                upgradeAppConfirmDialogFragment.setOnUpgradeCallback(this);
                upgradeAppConfirmDialogFragment.show(getFragmentManager(), "UpgradeDialogFragment");
            } else {
                Toast.makeText(getActivity(), "当前版本为最新版本，无需升级", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            if (WifiUtils.netAvaiable(getActivity())) {
                Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "升级失败，请稍后再试", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onCheckDeviceNewVersion(APKUDResult apkudResult) {
        // Parse failures are swallowed and treated as no upgrade needed, so a bad device response
        // quietly skips the download.
        LogUtils.d("SlidingListFragment", "onCheckDeviceNewVersion-->" + apkudResult.response);
        boolean checkNeedUpgrade = false;
        try {
            checkNeedUpgrade = checkUpdateAble(apkudResult.response);
        } catch (Exception e) {

        }
        if (checkNeedUpgrade) {
            // Uses the same version normalisation as handler message 2: empty becomes 1.0.0 and
            // every V is removed.
            String deviceVersionName = getMainApplication().getDeviceVersion().getString("versionName");
            if ("".equals(deviceVersionName)) {
                deviceVersionName = "1.0.0";
            }
            deviceVersionName = deviceVersionName.replace("V", "");
            upgradeProcesser.downloadDeviceNewVersion("iCDR_Device", deviceVersionName);
            String lastVersion = "";
            // Takes the first comma-separated field containing latest_version and keeps only the
            // text between its first and second colon. For example, "latest_version":"2.1" yields
            // "2.1", which then passes through removeDoubleQuotes.
            String[] fields = apkudResult.response.split(",");
            for (String field : fields) {
                if (field.contains("latest_version")) {
                    lastVersion = WifiUtils.removeDoubleQuotes(field.split(":")[1]);
                    break;
                }
            }
            LogUtils.d("SlidingFragment", "check need upgrade-->setUpgradeVersion():" + lastVersion);
            // Records the target device version. onDownloadDeviceNewVersionStop resets it to empty
            // if the download does not succeed.
            getMainApplication().setUpgradeVersion(lastVersion);
        }
    }

    @Override
    public void onDownloadMobileNewVersionStart(APKUDResult apkudResult) {
    }

    @Override
    public void onDownloadMobileNewVersionStop(APKUDResult apkudResult) {
        // The progress notification is removed whatever the outcome, before success is checked.
        manager.cancel(0);
        if (apkudResult.downloadStatus == ApkDownloadStatus.APK_DOWNLOAD_SUCCEED) {
            // The package is read from the app's private files directory as iCDR_Mobile.apk. A
            // true return from openFile marks the application as stopped for an upgrade, and false
            // gets the same toast as a failed download.
            boolean upgrade = ((UpgradeProcesser) getProcessor(UpgradeProcesser.class)).openFile(getActivity().getFileStreamPath("iCDR_Mobile" + ".apk"));
            if (upgrade) {
                MainApplication.getInstance().setAppState(AppState.STOPPED_BY_UPGRADE);
            } else {
                Toast.makeText(getActivity(), "升级失败，请稍后再试", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "升级失败，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDownloadDeviceNewVersionStart(APKUDResult apkudResult) {
    }

    @Override
    public void onDownloadDeviceNewVersionStop(APKUDResult apkudResult) {
        LogUtils.d("SlidingFragment", "onDownloadDeviceNewVersionStop-->apkudResult.downloadStatus=" + apkudResult.downloadStatus);
        // Only failure is handled here. On success the version set in onCheckDeviceNewVersion is
        // left as it was.
        if(apkudResult.downloadStatus != ApkDownloadStatus.APK_DOWNLOAD_SUCCEED) {
            LogUtils.d("SlidingFragment", "download failed-->setUpgradeVersion(null)");
            getMainApplication().setUpgradeVersion("");
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        // progress is treated as a percentage out of 100. Posting with id 0 again replaces the
        // earlier notification, so repeated calls update a single entry.
        mBuilder.setProgress(100, progress, false);
        mBuilder.setContentText("已下载：" + progress + "%");
        manager.notify(0, mBuilder.build());
    }

    @Override
    public void onUpgrade() {
        // Called when the user confirms the upgrade dialog. It starts the app download with the
        // current app version name, and progress then comes through onDownloadProgress.
        upgradeProcesser.downloadMobileNewVersion("iCDR_Mobile", SystemUtils.getVersionName(getActivity()));
    }

    public void onEvent(NetworkStateChangedEvent event) {
        // Only Wi-Fi network info is used. Events without network info, or for other network
        // types, are ignored.
        Parcelable parcelableExtra = event.intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (null != parcelableExtra) {
            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
            NetworkInfo.State state = networkInfo.getState();
            int type = networkInfo.getType();
            if (ConnectivityManager.TYPE_WIFI == type) {
                switch (state) {
                    case CONNECTED:
                        // 连接上行车记录仪
                        WifiInfo wifiInfo = wifiProvider.getCurrentWifiInfo();
                        // With no current WifiInfo nothing is posted and the status text stays as
                        // it was.
                        if (wifiInfo != null) {

                            if (WifiUtils.matcher(wifiInfo.getSSID(), MainAppConstant.wifiReg)) {
                                // 更新连接状态显示为记录仪的SSID
                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.obj = WifiUtils.removeDoubleQuotes(wifiInfo.getSSID());
                                getInternalHandler().sendMessage(msg);
                            } else {
                                // 检查是否需要下载行车记录仪版本
                                getInternalHandler().sendEmptyMessageDelayed(2, 2000);
                            }
                        }
                        break;
                    default:
                        // 断开连接，更新连接状态显示
                        getInternalHandler().sendEmptyMessage(1);
                        break;
                }

            }
        }
    }

    /**
     * 通过字符串判断是否需要升级
     */
    private boolean checkUpdateAble(String response) throws Exception {
        boolean found = false;
        String found_newer = "";
        // Looks only at the first comma-separated entry containing found_newer. For example,
        // {"found_newer":true,"x":1} gives {"found_newer":true, which contains true and returns
        // true. Because true is tested first, an entry containing both words also returns true.
        String[] responseArray = response.split(",");
        boolean checkNeedUpgrade = false;
        // A split with no entries, for example a response made only of commas, returns false
        // without throwing. A non-empty response without a found_newer entry, or one whose entry
        // holds neither word, throws instead.
        if (responseArray.length != 0) {
            for (String entry : responseArray) {
                if (entry.contains("found_newer")) {
                    found_newer = entry;
                    found = true;
                    break;
                }
            }
            if (found) {
                if (found_newer.contains("true")) {
                    checkNeedUpgrade = true;
                } else if (found_newer.contains("false")) {
                    checkNeedUpgrade = false;
                } else {
                    throw new Exception("解析出错");
                }
            } else {
                throw new Exception("解析出错");
            }
        }
        return checkNeedUpgrade;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks registration whenever the fragment returns to the foreground, since login may
        // have changed in another screen.
        refreshContent();
    }

    /**
     * Lets other screens ask for the status title and quit button to be refreshed by posting this
     * event on the default EventBus.
     */
    public void onEvent(SlidingRefreshEvent event) {
        refreshContent();
    }

    @Override
    public void onLogoutConfirm_ok() {
        //判断是否正在上传
        if (((MainActivity) getActivity()).isUploading()) {
            ToastUtils.showToast(getActivity(), "当前正在上传中，无法退出");
        } else {
            userProcesser.logout();
            MainApplication.getInstance().setUserInfo(null);
            MainApplication.getInstance().setServerVideo(null);
            // Storing two empty strings is what doCheckRegistered reads as unregistered. The
            // refreshContent call after it hides the quit button straight away.
            MainApplication.getInstance().setUserAccount("", "");

            refreshContent();
        }
    }
}
