/*
 * Shows the device's recordings grouped by hour and drives this screen's exchanges with the device
 * through the processors it creates. onCreate makes this fragment the callback of each processor.
 * The device's answers then arrive as callbacks and become adapter updates, toasts and EventBus
 * posts that other screens follow. A download moves from the queue (onLoad) to a device request,
 * then to onTransferFile, then to the receive callbacks, and ends in onFileReceiveResult, which
 * removes it from the queue. A protect request is retried by a timeout counter until onProtected
 * or onRetryEnd; a device upgrade goes from the confirm dialog to the progress dialog to the
 * result.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StickyHeaderRecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.model.event.NetworkStateChangedEvent;
import com.quameren.icdr.core.model.event.RemoteDataStatusChangeEvent;
import com.quameren.icdr.core.model.event.RemoteSectionDataChangeEvent;
import com.quameren.icdr.core.model.event.ResetWifiPwdRequest;
import com.quameren.icdr.core.model.event.ResetWifiPwdResponse;
import com.quameren.icdr.core.model.event.RestartDeviceResponse;
import com.quameren.icdr.core.model.event.SaveNewVPFileEvent;
import com.quameren.icdr.core.model.event.SectionDataChangeEvent;
import com.quameren.icdr.core.model.remote.DownloadState;
import com.quameren.icdr.core.model.remote.DownloadTimeVPStatus;
import com.quameren.icdr.core.model.remote.DownloadWrapper;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.model.remote.TimeCondition;
import com.quameren.icdr.core.model.remote.TimeConditionWrapper;
import com.quameren.icdr.core.processor.AJProcesser;
import com.quameren.icdr.core.processor.DownloadQueueProcesser;
import com.quameren.icdr.core.processor.DownloadVideoProcesser;
import com.quameren.icdr.core.processor.ProtectTimeCounterProcesser;
import com.quameren.icdr.core.processor.UpgradeDeviceProcesser;
import com.quameren.icdr.core.processor.base.LoadQueueProcesser;
import com.quameren.icdr.core.provider.WifiProvider;
import com.quameren.icdr.core.view.base.RemoteStickyRecyclerViewAdapter;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsFragment;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.mobile.main.fragment.dialog.DownloadDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.UpgradeDeviceConfirmDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.UpgradeDeviceProgressDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen listing the device's files in hourly sections, the counterpart of LocalFragment. It owns
 * the AllJoyn session to the device, the download queue, protecting files, pushing a downloaded
 * device apk to the device, and the hotspot password change asked for by WifiCheckActivity.
 */
public class RemoteFragment extends AbsFragment implements RemoteStickyRecyclerViewAdapter.OnSectionItemClickListener, MainActivity.OnKeyDownListener, AJProcesser.AJCallback, LoadQueueProcesser.LoadQueueCallback<DownloadWrapper>, DownloadVideoProcesser.DownloadVideosListener, DownloadDialogFragment.OnDownloadDialogCallback<RemoteVPWrapper>, ProtectTimeCounterProcesser.ProtectCounterCallback, UpgradeDeviceConfirmDialogFragment.OnUpgradeCallback, UpgradeDeviceProcesser.UpgradeDeviceListener {

    /**
     * Sticky list of hourly sections; SectionHeaderDecoration draws its section titles.
     */
    private StickyHeaderRecyclerView wrapper;
    /**
     * Visible only while the adapter has no items; see refreshEmptyViewVisibility, which needs
     * onViewCreated to have run.
     */
    private View emptyView;

    /**
     * Each processor comes from getProcessor for a class listed in createProcessor and is given
     * this fragment as its callback in onCreate.
     */
    private AJProcesser ajProcesser;
    private DownloadQueueProcesser downloadQueueProcesser;
    private DownloadVideoProcesser downloadVideoProcesser;
    private UpgradeDeviceProcesser upgradeDeviceProcesser;
    private ProtectTimeCounterProcesser protectTimeCounterProcesser;
    private RemoteStickyRecyclerViewAdapter remoteStickyRecyclerViewAdapter;
    /**
     * Set only in onUpgrade, so the three upgrade progress callbacks expect onUpgrade to have run
     * before them.
     */
    private UpgradeDeviceProgressDialogFragment upgradeDeviceProgressDialogFragment;
    /**
     * Stored in onAttach; getMainActivity falls back to getActivity while it is still null.
     */
    private MainActivity mainActivity;
    private WifiProvider wifiProvider;
    /**
     * Set true by the first startSearch and never reset in this class, so later hotspot joins
     * don't call reconnect again.
     */
    private boolean searching;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEvent handlers keep running
        // while the view is gone or the tab is hidden.
        EventBus.getDefault().register(this);
        // Used only by onDeviceWifi to read the current Wi-Fi connection.
        wifiProvider = new WifiProvider(getActivity());
        // Every callback is set before any request goes out, so the first answers already have a
        // receiver.
        ajProcesser = (AJProcesser) getProcessor(AJProcesser.class);
        ajProcesser.setAjCallback(this);
        downloadQueueProcesser = (DownloadQueueProcesser) getProcessor(DownloadQueueProcesser.class);
        downloadQueueProcesser.setLoadQueueCallback(this);
        // Started once per fragment instance, like the upload queue of LocalFragment.
        downloadQueueProcesser.start();
        downloadVideoProcesser = (DownloadVideoProcesser) getProcessor(DownloadVideoProcesser.class);
        downloadVideoProcesser.setOnDownloadVideosListener(this);
        upgradeDeviceProcesser = (UpgradeDeviceProcesser) getProcessor(UpgradeDeviceProcesser.class);
        upgradeDeviceProcesser.setOnUpgradeDeviceListener(this);
        protectTimeCounterProcesser = (ProtectTimeCounterProcesser) getProcessor(ProtectTimeCounterProcesser.class);
        protectTimeCounterProcesser.setProtectCounterCallback(this);
        // The phone may be on the device's hotspot already, joined before this screen opened.
        if (onDeviceWifi()) {
            startSearch();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_fragment_remote, container, false);
        wrapper = (StickyHeaderRecyclerView) view.findViewById(R.id.remote_sticky_list);
        emptyView = view.findViewById(R.id.empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list starts empty; rows arrive through onSectionUpdate and onProtectedPhotoQueried.
        remoteStickyRecyclerViewAdapter = new RemoteStickyRecyclerViewAdapter(getActivity(), new ArrayList<RemoteVPWrapper>());
        remoteStickyRecyclerViewAdapter.setOnSectionClickListener(this);
        wrapper.setAdapter(remoteStickyRecyclerViewAdapter);
        // The headers come from the adapter's inner SectionHeaderAdapter, so titles and rows read
        // the same data.
        wrapper.addItemDecoration(new SectionHeaderDecoration(remoteStickyRecyclerViewAdapter.new SectionHeaderAdapter()));
        // Reaching the end of the list asks the device for older hours.
        wrapper.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once nothing more can show below, and checking
                // only on idle sends one loadMore each time scrolling stops at the bottom rather
                // than one per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    ajProcesser.loadMore();
                }
            }
        });
        // The adapter is still empty here, so the empty view starts out visible.
        refreshEmptyViewVisibility();
    }

    /**
     * Entering the tab while the device is connected lists its files again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getMainActivity().isDeviceConnected()) {
            ajProcesser.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep a reference to
        // this destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Class<?>[] createProcessor() {
        // The processor classes the base fragment builds for this screen; these are the same five
        // classes that onCreate fetches and casts.
        return new Class<?>[]{AJProcesser.class, DownloadQueueProcesser.class, DownloadVideoProcesser.class, UpgradeDeviceProcesser.class, ProtectTimeCounterProcesser.class};
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false consumes no key, so the activity handles every key as usual.
        return false;
    }

    public boolean isDownloading() {
        // True while the download queue holds at least one item; onFileReceiveResult removes each
        // finished item.
        return downloadQueueProcesser.getAll().size() > 0;
    }

    /**
     * Keys are file names, the same keys the status events carry.
     */
    public Map<String, DownloadTimeVPStatus> getAllStatus() {
        return remoteStickyRecyclerViewAdapter.getStatus();
    }

    public void addToDownloadQueue(List<RemoteVPWrapper> remoteVPWrappers) {
        for (RemoteVPWrapper remoteVPWrapper : remoteVPWrappers) {
            // Each file gets its own DownloadWrapper; the queue hands it back later through onLoad
            // or onWait.
            DownloadWrapper downloadWrapper = new DownloadWrapper();
            downloadWrapper.remoteVPWrapper = remoteVPWrapper;
            downloadQueueProcesser.addToQueue(downloadWrapper);
        }
    }

    @Override
    public void onDownload_Ok(ArrayList<RemoteVPWrapper> remoteVPWrappers) {
        // Reached when the dialog opened in onSectionItemClick is confirmed, with the list that
        // dialog was given.
        addToDownloadQueue(remoteVPWrappers);
    }

    private MainActivity getMainActivity() {
        // Covers calls made before onAttach has stored the activity.
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        return mainActivity;
    }

    private void refreshEmptyViewVisibility() {
        // For example, 3 items hide the empty view and 0 items show it.
        emptyView.setVisibility(remoteStickyRecyclerViewAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private void toastMsg(String msg) {
        // Appending "" turns a null message into the text "null" instead of passing null to the
        // toast.
        Toast.makeText(getActivity(), msg + "", Toast.LENGTH_SHORT).show();
    }

    /**
     * The adapter row is keyed by file name. The same state is also posted as an event so the
     * detail screen can follow it.
     */
    private void setCommon(RemoteVPWrapper data) {
        remoteStickyRecyclerViewAdapter.setCommon(data.transferFile.fileName);
        postDataStatusChangeEvent(data, createDownloadStatus(DownloadState.COMMON, 0));
    }

    private void setWaiting(RemoteVPWrapper data) {
        // Progress is posted as 0 because a waiting file has not started receiving.
        remoteStickyRecyclerViewAdapter.setWaiting(data.transferFile.fileName);
        postDataStatusChangeEvent(data, createDownloadStatus(DownloadState.WAITING, 0));
    }

    private void setDownloading(RemoteVPWrapper data, int progress) {
        // progress is the percent reported by onFileReceiveProgress, or 0 from onFileReceiveStart.
        remoteStickyRecyclerViewAdapter.setLoading(data.transferFile.fileName, progress);
        postDataStatusChangeEvent(data, createDownloadStatus(DownloadState.DOWNLOADING, progress));
    }

    private DownloadTimeVPStatus createDownloadStatus(DownloadState downloadState, int progress) {
        // A new status object is built for each post, so listeners keeping an earlier event keep
        // its values.
        DownloadTimeVPStatus downloadTimeVPStatus = new DownloadTimeVPStatus();
        downloadTimeVPStatus.downloadState = downloadState;
        downloadTimeVPStatus.progress = progress;
        return downloadTimeVPStatus;
    }

    private void postDataStatusChangeEvent(RemoteVPWrapper data, DownloadTimeVPStatus status) {
        RemoteDataStatusChangeEvent event = new RemoteDataStatusChangeEvent();
        event.data = data;
        event.status = status;
        // This class has no onEvent for this event type, so only other subscribers receive it.
        EventBus.getDefault().post(event);
    }

    /**
     * Section keys are the "yyyyMMddHH" hour of the file names.
     */
    private void postDataAddedEvent(RemoteVPWrapper data) {
        RemoteSectionDataChangeEvent event = new RemoteSectionDataChangeEvent();
        // The first ten characters of the file name become the tag's time, with count 0; a name
        // shorter than ten characters makes substring throw StringIndexOutOfBoundsException.
        event.tag = makeTag(data.transferFile.fileName.substring(0, 10), 0);
        event.data = data;
        event.type = SectionDataChangeEvent.SectionDataChangeType.TYPE_ADD;
        EventBus.getDefault().post(event);
    }

    private TimeConditionWrapper makeTag(String time, int count) {
        // onSectionMoreClick passes the section's size as count, while the add events pass 0.
        TimeCondition timeCondition = new TimeCondition();
        timeCondition.time = time;
        timeCondition.count = count;
        return new TimeConditionWrapper(timeCondition);
    }

    /**
     * Joining the device's hotspot starts looking for the device on the bus.
     */
    public void onEvent(NetworkStateChangedEvent event) {
        // The network-state broadcast carries its NetworkInfo under EXTRA_NETWORK_INFO.
        Parcelable parcelableExtra = event.intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // An intent without that extra is ignored.
        if (parcelableExtra != null) {
            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
            // Only a connected Wi-Fi network whose SSID matches MainAppConstant.wifiReg starts the
            // search; connecting or disconnecting states and other networks are ignored.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.getState() == NetworkInfo.State.CONNECTED
                    && onDeviceWifi()) {
                startSearch();
            }
        }
    }

    /**
     * The bus looks for the device from then on, and joins it whenever it is found again;
     * AJProcesser reconnects by itself when it loses the device on its hotspot. Reconnecting on
     * each rejoin of the hotspot would drop the session that was just joined.
     */
    private void startSearch() {
        if (!searching) {
            searching = true;
            ajProcesser.reconnect();
        }
    }

    private boolean onDeviceWifi() {
        // No current Wi-Fi info counts as not being on the device's network.
        WifiInfo wifiInfo = wifiProvider.getCurrentWifiInfo();
        return wifiInfo != null && WifiUtils.matcher(wifiInfo.getSSID(), MainAppConstant.wifiReg);
    }

    public void onEvent(ResetWifiPwdRequest event) {
        // The device's answer comes back through onChangeWifiPwd, which posts a
        // ResetWifiPwdResponse.
        ajProcesser.changePwd(event.newPwd);
    }

    @Override
    public void onSectionItemClick(int adapterPosition, int subPosition, RemoteVPWrapper data) {
        // The dialog takes a list even for one file, under the "KS" key it reads; confirming it
        // calls onDownload_Ok.
        ArrayList<RemoteVPWrapper> remoteVPWrappers = new ArrayList<RemoteVPWrapper>();
        remoteVPWrappers.add(data);
        Bundle arg = new Bundle();
        arg.putParcelableArrayList("KS", remoteVPWrappers);
        DownloadDialogFragment<RemoteVPWrapper> downloadDialogFragment = new DownloadDialogFragment<RemoteVPWrapper>();
        downloadDialogFragment.setArguments(arg);
        downloadDialogFragment.setOnDownloadDialogCallback(this);
        downloadDialogFragment.show(getFragmentManager(), "downloadDialogFragment");
    }

    @Override
    public void onSectionMoreClick(int adapterPosition, List<RemoteVPWrapper> datas) {
        // The adapter's item id at this position is the section's hour key.
        getMainActivity().showRemoteSectionDetails(makeTag("" + remoteStickyRecyclerViewAdapter.getItemId(adapterPosition), datas.size()), datas);
    }

    /**
     * A long press protects the file on the device. The answer comes as onProtected; until then
     * the counter asks again every 10 s.
     */
    @Override
    public boolean onSectionItemLongClick(int adapterPosition, int subPosition, RemoteVPWrapper data) {
        ajProcesser.protect(data);
        protectTimeCounterProcesser.addToTimeOutCounter(data);
        return true;
    }

    @Override
    public void onRetryProtect(RemoteVPWrapper remoteVPWrapper, int elapsedCounter) {
        // Sends the same protect request again; elapsedCounter is not used here.
        ajProcesser.protect(remoteVPWrapper);
    }

    @Override
    public void onRetryEnd(RemoteVPWrapper remoteVPWrapper) {
        // The counter gave up without an answer, so the row returns to the common state and a
        // failure toast names the file.
        setCommon(remoteVPWrapper);
        toastMsg(remoteVPWrapper.transferFile.fileName + "保护失败");
    }

    /**
     * State 1 counts as protected; any other state as refused.
     */
    @Override
    public void onProtected(int fid, int state) {
        // The counter matches fid to a pending file; null means no pending file matched, and then
        // nothing changes.
        RemoteVPWrapper remoteVPWrapper = protectTimeCounterProcesser.removeFromTimeOutCounter(fid);
        if (remoteVPWrapper != null) {
            setCommon(remoteVPWrapper);
            toastMsg(remoteVPWrapper.transferFile.fileName + (state == 1 ? "保护成功" : "保护失败"));
        }
    }

    /**
     * The list is kept: a fresh listing comes right after the protected videos and photos of
     * every hour were added, and each hour it lists replaces that hour's files.
     */
    @Override
    public void onQueryStart(int action) {
    }

    @Override
    public void onQueryFinished() {
        // Updates the empty view once the query is finished.
        refreshEmptyViewVisibility();
    }

    @Override
    public void onSectionUpdate(String time, List<RemoteVPWrapper> infoList) {
        // Every file of the hour is also posted as its own add event, so listeners that keep their
        // own copy of a section receive the new rows.
        remoteStickyRecyclerViewAdapter.updateSection(time, infoList);
        for (RemoteVPWrapper remoteVPWrapper : infoList) {
            postDataAddedEvent(remoteVPWrapper);
        }
        refreshEmptyViewVisibility();
    }

    @Override
    public void onProtectedPhotoQueried(RemoteVPWrapper remoteVPWrapper) {
        // A single protected photo is added as one row and posted once.
        remoteStickyRecyclerViewAdapter.add(remoteVPWrapper);
        postDataAddedEvent(remoteVPWrapper);
        refreshEmptyViewVisibility();
    }

    @Override
    public void onConnectFailed() {
        // Asks the bus to connect again each time a connect attempt fails.
        ajProcesser.reconnect();
    }

    /**
     * The queue has picked this item. The device answers the request with onTransferFile.
     */
    @Override
    public void onLoad(DownloadWrapper downloadWrapper) {
        ajProcesser.download(downloadWrapper);
        // The row shows waiting until the device starts sending; onFileReceiveStart then switches
        // it to downloading.
        setWaiting(downloadWrapper.remoteVPWrapper);
    }

    @Override
    public void onWait(DownloadWrapper downloadWrapper) {
        // The queue holds this item behind the one being loaded.
        setWaiting(downloadWrapper.remoteVPWrapper);
    }

    @Override
    public void onCancelLoad(DownloadWrapper downloadWrapper) {
        // The cancelled item is the active one, so its transfer connection to the device is closed
        // before the row is reset.
        ajProcesser.closeTransferSocket();
        setCommon(downloadWrapper.remoteVPWrapper);
    }

    @Override
    public void onCancelWait(DownloadWrapper downloadWrapper) {
        // A waiting item has no transfer open, so only its row is reset.
        setCommon(downloadWrapper.remoteVPWrapper);
    }

    @Override
    public void onTransferFile(DownloadWrapper downloadWrapper) {
        // The device is ready to send; the downloader then reports through onFileReceiveStart,
        // onFileReceiveProgress and onFileReceiveResult.
        downloadVideoProcesser.download(downloadWrapper);
    }

    @Override
    public void onFileReceiveStart(RemoteVPWrapper remoteVPWrapper) {
        downloadQueueProcesser.activateLocker();
        setDownloading(remoteVPWrapper, 0);
        // The host activity shows its downloading toast when receiving starts.
        getMainActivity().showDownloadingToast();
    }

    @Override
    public void onFileReceiveProgress(RemoteVPWrapper remoteVPWrapper, int percent) {
        setDownloading(remoteVPWrapper, percent);
    }

    /**
     * The item leaves the queue whatever the result; a finished file goes to the local list.
     */
    @Override
    public void onFileReceiveResult(RemoteVPWrapper remoteVPWrapper, int reason, int storageId) {
        // The item removed is the downloader's current load item, not a lookup by this file.
        downloadQueueProcesser.removeFromQueue(downloadVideoProcesser.getLoadItem());
        ajProcesser.closeTransferSocket();
        setCommon(remoteVPWrapper);
        // The name in the toast is the file name with its suffix appended.
        String name = remoteVPWrapper.transferFile.fileName + remoteVPWrapper.transferFile.fileSuffix;
        if (reason == DownloadVideoProcesser.SUCCEED) {
            // Only a successful download posts SaveNewVPFileEvent, carrying the storageId given by
            // the downloader.
            EventBus.getDefault().post(new SaveNewVPFileEvent(remoteVPWrapper, storageId));
            toastMsg(name + "下载成功");
        } else {
            toastMsg(name + "下载失败");
        }
    }

    /**
     * The device's version is kept for the upgrade check. A device apk downloaded by that check
     * (files/iCDR_Device.apk, its version in prefs upgrade/versionName) is offered to the device
     * when the device runs another version.
     */
    @Override
    public void onAppVersion(String versionCode, String versionName) {
        MainApplication.getInstance().setDeviceVersion(versionCode, versionName);
        String upgradeVersion = MainApplication.getInstance().getUpgradeVersion();
        // All "V" characters are removed before comparing. For example, stored "1.2" against the
        // device's "V1.2" is equal, so nothing is offered; against "V1.1", with the apk file
        // present, the upgrade is requested.
        if (upgradeVersion != null && !"".equals(upgradeVersion) && !upgradeVersion.equals(versionName.replace("V", ""))
                && MainApplication.getInstance().getFileStreamPath("iCDR_Device.apk").exists()) {
            ajProcesser.upgrade(versionCode, upgradeVersion);
        }
    }

    @Override
    public void onUpdateAppTransfer(String ip, int port) {
        // The device answers the upgrade request with the ip and port that receive the apk; they
        // pass through the confirm dialog's arguments and come back in onUpgrade.
        UpgradeDeviceConfirmDialogFragment upgradeDeviceConfirmDialogFragment = new UpgradeDeviceConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("ip", ip);
        args.putInt("port", port);
        upgradeDeviceConfirmDialogFragment.setArguments(args);
        upgradeDeviceConfirmDialogFragment.setOnUpgradeCallback(this);
        upgradeDeviceConfirmDialogFragment.show(getFragmentManager(), "UpgradeDeviceConfirmDialogFragment");
    }

    @Override
    public void onUpgrade(String ip, int port) {
        // The progress dialog is created before the transfer starts, so onUpgradeDeviceStart and
        // onUpgradeDeviceProgress find it set.
        upgradeDeviceProgressDialogFragment = new UpgradeDeviceProgressDialogFragment();
        upgradeDeviceProgressDialogFragment.show(getFragmentManager(), "UpgradeDeviceProgressDialogFragment");
        upgradeDeviceProcesser.upgrade(ip, port);
    }

    @Override
    public void onCancel() {
        // The user declined the upgrade, so the device-side upgrade session is closed.
        ajProcesser.closeUpgrade();
    }

    @Override
    public void onUpgradeDeviceStart() {
        upgradeDeviceProgressDialogFragment.setProgress(0);
    }

    @Override
    public void onUpgradeDeviceProgress(int progress) {
        upgradeDeviceProgressDialogFragment.setProgress(progress);
    }

    @Override
    public void onUpgradeDeviceResult(int result) {
        // The dialog is dismissed and the session closed whatever the result; only the toast text
        // tells success from failure.
        upgradeDeviceProgressDialogFragment.dismiss();
        ajProcesser.closeUpgrade();
        toastMsg(result == UpgradeDeviceProcesser.SUCCEED ? "纷乘记录仪升级成功" : "纷乘记录仪升级失败");
    }

    @Override
    public void onChangeWifiPwd(String pwd, boolean succeed) {
        // Passes the device's answer on as a ResetWifiPwdResponse to whichever screen posted the
        // ResetWifiPwdRequest.
        ResetWifiPwdResponse response = new ResetWifiPwdResponse();
        response.newPwd = pwd;
        response.succeed = succeed;
        EventBus.getDefault().post(response);
    }

    @Override
    public void onRestart() {
        // Posts a RestartDeviceResponse when the device reports a restart.
        EventBus.getDefault().post(new RestartDeviceResponse());
    }

    /**
     * StickyHeaderRecyclerView takes no header adapter, so the section titles are drawn here: one
     * above each row, the top row's title held at the top of the list until the row scrolls away.
     */
    private static class SectionHeaderDecoration extends RecyclerView.ItemDecoration {

        private RemoteStickyRecyclerViewAdapter.SectionHeaderAdapter headerAdapter;
        /**
         * One holder is reused for every header and rebound and measured for each position, so
         * each header must be drawn right after getHeader returns it.
         */
        private RemoteStickyRecyclerViewAdapter.SectionHeaderAdapter.ViewHolder header;

        SectionHeaderDecoration(RemoteStickyRecyclerViewAdapter.SectionHeaderAdapter headerAdapter) {
            this.headerAdapter = headerAdapter;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                // Each row gets space above it equal to the height of its own header.
                outRect.top = getHeader(parent, position).getHeight();
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION) {
                    continue;
                }
                View headerView = getHeader(parent, position);
                headerAdapter.onHeaderPositionChanged(header, i);
                // A header normally sits directly above its row.
                int top = child.getTop() - headerView.getHeight();
                if (i == 0) {
                    // For the first visible row, with header height 40, row top -100 and row
                    // bottom 30: top is -140, raised to 0, then capped at 30-40 = -10, so the
                    // leaving row pushes its header off the top.
                    top = Math.min(Math.max(top, 0), child.getBottom() - headerView.getHeight());
                }
                // save and restore keep each header's translation from shifting the next one.
                c.save();
                c.translate(0, top);
                headerView.draw(c);
                c.restore();
            }
        }

        private View getHeader(RecyclerView parent, int position) {
            if (header == null) {
                header = headerAdapter.onCreateViewHolder(parent);
            }
            headerAdapter.onBindViewHolder(header, position);
            View headerView = header.itemView;
            // The header is measured at the layout manager's exact width with free height, then
            // laid out at the origin, so getHeight is valid for the offsets and the drawing.
            headerView.measure(View.MeasureSpec.makeMeasureSpec(parent.getLayoutManager().getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            return headerView;
        }
    }
}
