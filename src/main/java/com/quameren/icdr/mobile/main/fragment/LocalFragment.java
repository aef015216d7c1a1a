/*
 * Lists locally stored videos and photos under sticky section headers and drives their upload to a
 * server. Processors fetched in onCreate report back through the listener interfaces the class
 * implements. LocalProcesser delivers the file list and the results of saves and deletes, the
 * upload queue hands wrappers to UploadProcesser, and upload progress comes back to update adapter
 * rows and post status events. Files confirmed for upload wait in uploadCache until a pre-upload
 * check (preUpload, then onPreUploadChecked) returns 5, and only then enter the queue. EventBus
 * events tie it to other screens, covering network changes and the saving of edited clips and
 * screenshots.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StickyHeaderRecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.ToastUtils;
import com.quameren.icdr.core.common.utils.ViewUtils;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.event.CapturedVideoSavedEvent;
import com.quameren.icdr.core.model.event.CheckVideoUploadingEvent;
import com.quameren.icdr.core.model.event.DoMapNetChangedEvent;
import com.quameren.icdr.core.model.event.EditedVideoSavedEvent;
import com.quameren.icdr.core.model.event.LocalDataStatusChangeEvent;
import com.quameren.icdr.core.model.event.LocalSectionDataChangeEvent;
import com.quameren.icdr.core.model.event.NetworkStateChangedEvent;
import com.quameren.icdr.core.model.event.SaveEditedVideoEvent;
import com.quameren.icdr.core.model.event.SaveNewVPFileEvent;
import com.quameren.icdr.core.model.event.SaveVideoScreenShotEvent;
import com.quameren.icdr.core.model.event.SectionDataChangeEvent;
import com.quameren.icdr.core.model.event.SlidingRefreshEvent;
import com.quameren.icdr.core.model.event.VideoUploadingCheckedEvent;
import com.quameren.icdr.core.model.local.UploadState;
import com.quameren.icdr.core.model.local.UploadTimeVPStatus;
import com.quameren.icdr.core.model.local.UploadWrapper;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.processor.CacheProcesser;
import com.quameren.icdr.core.processor.LocalDialogProcesser;
import com.quameren.icdr.core.processor.LocalProcesser;
import com.quameren.icdr.core.processor.UploadProcesser;
import com.quameren.icdr.core.processor.UploadQueueProcesser;
import com.quameren.icdr.core.processor.UserProcesser;
import com.quameren.icdr.core.processor.base.LoadQueueProcesser;
import com.quameren.icdr.core.provider.WifiProvider;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.core.view.base.LocalStickyRecyclerViewAdapter;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.MobclickEvent;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsFragment;
import com.quameren.icdr.mobile.main.activity.ConnectActivity;
import com.quameren.icdr.mobile.main.activity.HowToConnectActivity;
import com.quameren.icdr.mobile.main.activity.LocationDetailActivity;
import com.quameren.icdr.mobile.main.activity.LoginActivity;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ConstantConditions")
public class LocalFragment extends AbsFragment implements LocalStickyRecyclerViewAdapter.OnSectionItemClickListener, MainActivity.OnKeyDownListener, LocalDialogProcesser.OnDialogListener, UploadProcesser.OnUpLoadProgressListener, LocalProcesser.LocalProcesserListener, LoadQueueProcesser.LoadQueueCallback<UploadWrapper> {

    @InjectView(R.id.local_content)
    StickyHeaderRecyclerView wrapper;

    @InjectView(R.id.empty)
    View emptyView;

    @InjectView(R.id.how_to_connect_device)
    TextView howToConnectDevice;

    @InjectView(R.id.net_not_available)
    TextView netNotAvailable;

    private final static int IMME_NET_UNAVAILABLE = 17;
    private final static int IMME_NET_RESUME_TIME_COUNTER = 18;

    private LocalProcesser localProcesser;
    private UploadProcesser uploadProcesser;
    private LocalStickyRecyclerViewAdapter localStickyRecyclerViewAdapter;
    private UploadQueueProcesser uploadQueueProcesser;
    private LocalDialogProcesser localDialogProcesser;
    private MainActivity mainActivity;
    private ConnectivityManager connectivityManager;
    private WifiProvider wifiProvider;
    private NetworkInfo currentNetworkInfo;
    private WifiInfo wifiInfo;
    /**
     * Set only when connectOldNet succeeds in onUploadConfirm; onNetResumed does nothing unless
     * this is true and the cache holds wrappers.
     */
    private boolean upload = false;
    /**
     * True while a preUpload request issued from onUploadConfirm awaits onPreUploadChecked, so a
     * further confirm only adds files to the cache instead of issuing a second request.
     */
    private boolean preupload = false;
    /**
     * onNetResumed clears this and stores cacheSSID, so the next wifi CONNECTED event on that SSID
     * runs the registration check once; the handler then sets it back.
     */
    private boolean ignoreNetworkEvent = true;
    /**
     * Wrappers confirmed for upload but not yet queued. They are queued when the check returns 5,
     * dropped on error codes, and removed one by one when an upload succeeds or runs out of
     * retries.
     */
    private ArrayList<UploadWrapper> uploadCache = new ArrayList<UploadWrapper>();
    /**
     * Retry count per failed wrapper; an absent key means no retry has happened yet.
     */
    private Map<UploadWrapper, Integer> uploadCounter = new HashMap<UploadWrapper, Integer>();
    private String cacheSSID = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already built the adapter by this point, so onSectionListQueried has
        // an adapter to reset.
        localProcesser.queryVPs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEvent handlers also fire while
        // no view is attached.
        EventBus.getDefault().register(this);
        localProcesser = (LocalProcesser) getProcessor(LocalProcesser.class);
        localProcesser.setLocalProcesserListener(this);
        uploadProcesser = (UploadProcesser) getProcessor(UploadProcesser.class);
        uploadProcesser.setOnUpLoadProgressListener(this);
        uploadQueueProcesser = (UploadQueueProcesser) getProcessor(UploadQueueProcesser.class);
        uploadQueueProcesser.setLoadQueueCallback(this);
        uploadQueueProcesser.start();
        localDialogProcesser = (LocalDialogProcesser) getProcessor(LocalDialogProcesser.class);
        localDialogProcesser.setFragmentManager(getFragmentManager());
        localDialogProcesser.setOnDialogListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_local, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * True while the upload queue holds at least one wrapper, whether it is running or waiting.
     */
    public boolean isLoading() {
        return uploadQueueProcesser.getAll().size() > 0;
    }

    private void refreshEmptyContent() {
        updateNetworkInfo();
        showNetNotAvailable(currentNetworkInfo == null);
        // The network hint shows only when there is no active network. The how-to-connect hint
        // also shows on a non-wifi network or on wifi whose SSID fails MainAppConstant.wifiReg; on
        // mobile data, for example, only the how-to-connect hint is visible.
        showHowToConnectDevice((currentNetworkInfo == null || wifiInfo == null || !WifiUtils.matcher(wifiInfo.getSSID(), MainAppConstant.wifiReg)));
    }

    private void showHowToConnectDevice(boolean show) {
        // Network events can arrive between onCreate and view injection, when these fields are
        // still null.
        if (howToConnectDevice != null) {
            howToConnectDevice.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showNetNotAvailable(boolean show) {
        if (netNotAvailable != null) {
            netNotAvailable.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshEmptyViewVisibility() {
        // hashData on LocalProcesser decides whether any file exists; the empty view is visible
        // only when it returns false.
        if (localProcesser.hashData())
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }

    public synchronized HashMap<String, UploadTimeVPStatus> getAllStatus() {
        return localStickyRecyclerViewAdapter.getStatus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Besides setting the hints, this lazily creates wifiProvider and connectivityManager.
        refreshEmptyContent();
        wrapper.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        howToConnectDevice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        netNotAvailable.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        netNotAvailable.getPaint().setShader(ViewUtils.getPaintShader2());
        netNotAvailable.setText(getActivity().getString(R.string.net_unavailable_please_check));
        // Starts with an empty list; onSectionListQueried later replaces the contents.
        localStickyRecyclerViewAdapter = new LocalStickyRecyclerViewAdapter(getActivity(), new ArrayList<VPFile>());
        localStickyRecyclerViewAdapter.setOnSectionClickListener(this);
        wrapper.setAdapter(localStickyRecyclerViewAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Class<?>[] createProcessor() {
        return new Class<?>[]{LocalProcesser.class, UserProcesser.class, UploadProcesser.class, UploadQueueProcesser.class, LocalDialogProcesser.class};
    }

    @OnClick({R.id.how_to_connect_device, R.id.net_not_available})
    void onClick(View v) {
        // Routes the two hint links: how-to-connect opens HowToConnectActivity, and the network
        // hint opens ConnectActivity.
        switch (v.getId()) {
            case R.id.how_to_connect_device:
                startActivityWithAnimation(new Intent(getActivity(), HowToConnectActivity.class));
                break;
            case R.id.net_not_available:
                startActivityWithAnimation(new Intent(getActivity(), ConnectActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed by this fragment.
        return false;
    }

    @Override
    public void onLoad(UploadWrapper uploadWrapper) {
        uploadProcesser.uploadVideo(uploadWrapper);
        setWaiting(uploadWrapper.vpFile);
    }

    @Override
    public void onWait(UploadWrapper uploadWrapper) {
        setWaiting(uploadWrapper.vpFile);
    }

    @Override
    public void onCancelLoad(UploadWrapper uploadWrapper) {
        // Stops the running transfer by file id before the row goes back to its plain state.
        uploadProcesser.cancelUpload(uploadWrapper.vpFile.getFid());
        setCommon(uploadWrapper.vpFile);
    }

    @Override
    public void onCancelWait(UploadWrapper uploadWrapper) {
        setCommon(uploadWrapper.vpFile);
    }

    @Override
    public void onUploadStart(UploadWrapper item) {
        // Calls activateLocker on the queue, then shows the row at 0% progress.
        uploadQueueProcesser.activateLocker();
        setUploading(item.vpFile, 0);
    }

    @Override
    public void onUploadProgress(UploadWrapper item, int progress) {
        setUploading(item.vpFile, progress);
    }

    @Override
    public void onUploadStop(UploadWrapper item, int result) {
        // The wrapper leaves the queue before the branch, so a retry below re-enters it through
        // uploadVideo.
        postRefreshSlidingContentEvent();
        uploadQueueProcesser.removeFromQueue(item);
        // UPLOAD_INFO_SUCCEED is the only result that counts as finished. Any other result is
        // retried.
        if (result == UploadProcesser.UPLOAD_INFO_SUCCEED) {
            uploadCache.remove(item);
            String fileName = item.vpFile.getOrignalName();
            Mp4File mp4File = new Mp4File(fileName, item.syncOpts);
            // Replaces the server-side entry with one carrying the options just used, so
            // uploadVideo later finds it and skips FTP for the same name.
            MainApplication.getInstance().getServerVideos().remove(fileName);
            MainApplication.getInstance().getServerVideos().put(fileName, mp4File);
            uploadCounter.remove(item);
            setCommon(item.vpFile);
            Toast.makeText(getActivity(), item.vpFile.getOrignalName() + "上传成功", Toast.LENGTH_LONG).show();
        } else {
            int count = 0;
            try {
                // With no entry, get returns null and unboxing it throws; the exception is logged
                // and count stays 0.
                count = uploadCounter.get(item);
            } catch (Exception e) {
                LogUtils.exception(e);
            }
            // Trace: the first failure moves count from 0 to 1 and retries, the second from 1 to 2
            // and retries, and the third sees 2 and gives up, for three attempts in all.
            if (count < 2) {
                setWaiting(item.vpFile);
                count += 1;
                uploadCounter.put(item, count);
                uploadVideo(item);
            } else {
                Toast.makeText(getActivity(), item.vpFile.getOrignalName() + "上传失败", Toast.LENGTH_LONG).show();
                uploadCounter.remove(item);
                uploadCache.remove(item);
                setCommon(item.vpFile);
            }
        }
    }

    @Override
    public void onSectionListQueried(ArrayList<VPFile> vpFiles) {
        // Replaces the whole list, then re-evaluates the empty view.
        localStickyRecyclerViewAdapter.reset(vpFiles);
        refreshEmptyViewVisibility();
    }

    @Override
    public void onAdd(VPFile add) {
        localStickyRecyclerViewAdapter.add(add);
        // Other screens listening on the bus mirror the change through this event.
        postDataChangedEvent(add, SectionDataChangeEvent.SectionDataChangeType.TYPE_ADD);
        refreshEmptyViewVisibility();

    }

    private void postDataChangedEvent(VPFile data, SectionDataChangeEvent.SectionDataChangeType type) {
        // The event carries the file's tag, the file and the kind of change.
        LocalSectionDataChangeEvent event = new LocalSectionDataChangeEvent();
        event.tag = data.getTag();
        event.data = data;
        event.type = type;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onRemove(VPFile remove) {
        localStickyRecyclerViewAdapter.remove(remove);
        postDataChangedEvent(remove, SectionDataChangeEvent.SectionDataChangeType.TYPE_DELETE);
        refreshEmptyViewVisibility();
    }

    @Override
    public void onSaveEdit(VPFile newVideo, boolean succeed) {
        if (succeed) {
            localStickyRecyclerViewAdapter.add(newVideo);
            postDataChangedEvent(newVideo, SectionDataChangeEvent.SectionDataChangeType.TYPE_ADD);
        }
        // Posted whether or not the save worked, so the screen that asked for it learns the
        // outcome either way.
        EditedVideoSavedEvent event = new EditedVideoSavedEvent();
        event.saved = succeed;
        event.newVideo = newVideo;
        EventBus.getDefault().post(event);
        refreshEmptyViewVisibility();
    }

    @Override
    public void onSaveCapture(VPFile newPhoto, boolean succeed) {
        if (succeed) {
            localStickyRecyclerViewAdapter.add(newPhoto);
            postDataChangedEvent(newPhoto, SectionDataChangeEvent.SectionDataChangeType.TYPE_ADD);
        }
        // Like onSaveEdit, the row is added only on success, but the event is posted in both
        // cases.
        CapturedVideoSavedEvent event = new CapturedVideoSavedEvent();
        event.saved = succeed;
        event.newPhoto = newPhoto;
        EventBus.getDefault().post(event);
        refreshEmptyViewVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code startLoginActivity uses; after a successful login the pre-upload
        // check is repeated with the stored credentials.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle account = getMainApplication().getUserAccount();
                boolean registered = doCheckRegistered(account);
                if (registered) {
                    String mobile = account.getString(CacheProcesser.USERNAME);
                    String password = account.getString(CacheProcesser.PASSWORD);
                    localProcesser.preUpload(mobile, password);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPreUploadChecked(int preupload) {
        // Cleared first so that a later confirm can issue a new check.
        this.preupload = false;
        // The wifi state is saved for every code except -1 and -2.
        if (preupload != -1 && preupload != -2) {
            getMainActivity().saveWifiState();
        }
        // Codes -2, -1, 2 and 4 toast and drop every cached file. Code 1 only refreshes, 3 asks
        // for login, and 5 queues each cached wrapper; in case 5 the cache is not cleared here.
        switch (preupload) {
            case -2:
                toastMsg("当前网络不稳定，请稍后再试...");
                uploadCache.clear();
                break;
            case -1:
                toastMsg("网络不可用，请检查您的网络...");
                uploadCache.clear();
                break;
            case 1:
                postRefreshSlidingContentEvent();
                break;
            case 2:
                toastMsg("连接服务器异常，请稍后再试...");
                uploadCache.clear();
                break;
            case 3:
                startLoginActivity();
                break;
            case 4:
                toastMsg("连接服务器异常，请稍后再试...");
                uploadCache.clear();
                break;
            case 5:
                postRefreshSlidingContentEvent();
                if (uploadCache != null && uploadCache.size() > 0) {
                    for (UploadWrapper uploadWrapper : uploadCache) {
                        uploadVideo(uploadWrapper);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void toastMsg(String msg) {
        // Concatenating with an empty string turns a null message into the text "null" rather than
        // throwing.
        Toast.makeText(getActivity(), msg + "", Toast.LENGTH_SHORT).show();
    }

    private void postRefreshSlidingContentEvent() {
        SlidingRefreshEvent event = new SlidingRefreshEvent();
        EventBus.getDefault().post(event);
    }

    private UploadWrapper makeUploadWrapper(long options, VPFile vpFile) {
        UploadWrapper uploadWrapper = new UploadWrapper();
        uploadWrapper.vpFile = vpFile;
        uploadWrapper.syncOpts = options;
        return uploadWrapper;
    }

    /**
     * Called from outside with the outcome of reconnecting. On success it waits for the matching
     * wifi event. Otherwise it checks registration directly if some network is available, and
     * drops the cache if none is.
     */
    public void onNetResumed(boolean opened, boolean isConnected, boolean succeed, String ssid) {
        if (upload && uploadCache != null && uploadCache.size() != 0) {
            if (opened && isConnected && succeed) {
                ignoreNetworkEvent = false;
                cacheSSID = ssid;
            } else {
                if (WifiUtils.netAvaiable(getActivity())) {
                    Bundle account = getMainApplication().getUserAccount();
                    boolean registered = doCheckRegistered(account);
                    if (!registered) {
                        startLoginActivity();
                    } else {
                        String mobile = account.getString(CacheProcesser.USERNAME);
                        String password = account.getString(CacheProcesser.PASSWORD);
                        localProcesser.preUpload(mobile, password);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), "当前网络不可用，请检查您的网络");
                    uploadCache.clear();
                }
            }
        }
    }

    private boolean doCheckRegistered(Bundle account) {
        // Returns false when either the stored username or password equals the empty string.
        return !"".equals(account.getString(CacheProcesser.USERNAME))
                && !"".equals(account.getString(CacheProcesser.PASSWORD));
    }

    private void updateNetworkInfo() {
        if (wifiProvider == null)
            wifiProvider = new WifiProvider(getActivity());
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // wifiInfo is kept only when the active network is wifi; it is null otherwise, including
        // when there is no active network.
        currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (currentNetworkInfo != null) {
            if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                wifiInfo = wifiProvider.getCurrentWifiInfo();
            else
                wifiInfo = null;
        } else {
            wifiInfo = null;
        }
    }

    private void uploadVideo(UploadWrapper uploadWrapper) {
        // Server videos are keyed by original name. With a known entry, its content type bits are
        // merged in, for example syncOpts 1 with content type 2 gives 3, and the FTP upload is
        // skipped.
        Mp4File mp4File = MainApplication.getInstance().getServerVideos().get(uploadWrapper.vpFile.getOrignalName());
        if (mp4File != null) {
            long contType = mp4File.getContentType();
            uploadWrapper.syncOpts |= contType;
            uploadWrapper.uploadToFtp = false;
        } else {
            uploadWrapper.uploadToFtp = true;
        }
        uploadQueueProcesser.addToQueue(uploadWrapper);
    }

    private MainActivity getMainActivity() {
        // Falls back to getActivity when onAttach has not stored the activity.
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        return mainActivity;
    }

    private void setCommon(VPFile vpFile) {
        // Adapter rows are addressed by total name; status listeners receive the whole file with
        // the new state and progress 0.
        localStickyRecyclerViewAdapter.setCommon(vpFile.getTotalName());
        postDataStatusChangeEvent(vpFile, createUploadStatus(UploadState.COMMON, 0));
    }

    private void setWaiting(VPFile vpFile) {
        localStickyRecyclerViewAdapter.setWaiting(vpFile.getTotalName());
        postDataStatusChangeEvent(vpFile, createUploadStatus(UploadState.WAITING, 0));
    }

    private void setUploading(VPFile vpFile, int progress) {
        localStickyRecyclerViewAdapter.setLoading(vpFile.getTotalName(), progress);
        postDataStatusChangeEvent(vpFile, createUploadStatus(UploadState.UPLOADING, progress));
    }

    private UploadTimeVPStatus createUploadStatus(UploadState uploadState, int progress) {
        UploadTimeVPStatus uploadTimeVPStatus = new UploadTimeVPStatus();
        uploadTimeVPStatus.uploadState = uploadState;
        uploadTimeVPStatus.progress = progress;
        return uploadTimeVPStatus;
    }

    private void postDataStatusChangeEvent(VPFile data, UploadTimeVPStatus status) {
        LocalDataStatusChangeEvent event = new LocalDataStatusChangeEvent();
        event.data = data;
        event.status = status;
        EventBus.getDefault().post(event);
    }

    private boolean connectOldNet() {
        return getMainActivity().connectOldNet();
    }

    private void doRegLogQuery() {
        // Reached from network events, so it checks that the fragment is still attached before
        // reading the account.
        if (getActivity() != null && getMainApplication() != null) {
            Bundle account = getMainApplication().getUserAccount();
            boolean registered = doCheckRegistered(account);
            if (!registered) {
                startLoginActivity();
            } else {
                String mobile = account.getString(CacheProcesser.USERNAME);
                String password = account.getString(CacheProcesser.PASSWORD);
                localProcesser.preUpload(mobile, password);
            }
        }
    }

    private void startLoginActivity() {
        // The result returns to onActivityResult under request code 101.
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 101);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void onEvent(SaveNewVPFileEvent event) {
        if (event.vpWrapper != null) {
            // The outcome comes back through onAdd.
            localProcesser.addNewVPFile(event.vpWrapper, event.storageId);
        }
    }

    public void onEvent(CheckVideoUploadingEvent event) {
        UploadWrapper uploadWrapper = new UploadWrapper();
        uploadWrapper.vpFile = event.oldVideo;
        VideoUploadingCheckedEvent checkedEvent = new VideoUploadingCheckedEvent();
        // A probe wrapper holding only the file is looked up in the cache, the retry counter and
        // the queue, so a match depends on how UploadWrapper defines equality.
        checkedEvent.uploading = uploadCache.contains(uploadWrapper) || uploadCounter.containsKey(uploadWrapper) || uploadQueueProcesser.getAll().contains(uploadWrapper);
        checkedEvent.oldVideo = event.oldVideo;
        EventBus.getDefault().post(checkedEvent);
    }

    public void onEvent(SaveEditedVideoEvent event) {
        if (event.oldVideo != null) {
            // The outcome comes back through onSaveEdit; onSaveCapture does the same for
            // screenshots.
            localProcesser.addEditVPFile(event.oldVideo, event.newUri, event.storageId, event.coverOld, event.editTime, event.startTime);
        }
    }

    public void onEvent(SaveVideoScreenShotEvent event) {
        if (event.oldVideo != null) {
            localProcesser.addCapturedVPFile(event.oldVideo, event.storageId, event.newUri, event.editTime, event.startTime);
        }
    }

    public void onEvent(NetworkStateChangedEvent event) {
        // Runs for every event and also ensures wifiProvider exists before it is used below.
        refreshEmptyContent();
        if (!ignoreNetworkEvent) {
            Parcelable parcelableExtra = event.intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                int type = networkInfo.getType();
                if (ConnectivityManager.TYPE_WIFI == type) {
                    NetworkInfo.State state = networkInfo.getState();
                    switch (state) {
                        case CONNECTED:
                            WifiInfo wifiInfo = wifiProvider.getCurrentWifiInfo();
                            // Quotes are stripped on both sides because Android may report an SSID
                            // wrapped in double quotes.
                            if (wifiInfo != null && WifiUtils.removeDoubleQuotes(cacheSSID).equals(WifiUtils.removeDoubleQuotes(wifiInfo.getSSID()))) {
                                doRegLogQuery();
                                // Reset so that later connections do not repeat the registration
                                // check.
                                ignoreNetworkEvent = true;
                                cacheSSID = "";
                            }

                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public void showSDDialog(ArrayList<VPFile> vpFiles) {
        localDialogProcesser.showSDDialogFragment(vpFiles);
    }

    public void showSUDDialog(ArrayList<VPFile> vpFiles) {
        localDialogProcesser.showSUDDialogFragment(vpFiles);
    }

    @Override
    public void onUploadConfirm(boolean jiaoguanju, boolean baoxiangongsi, ArrayList<VPFile> vpFiles) {
        // Each flag sets one bit; with both true, options is 3.
        long options = 0;
        if (jiaoguanju)
            options |= 1L;
        if (baoxiangongsi)
            options |= 2L;
        // If a check is already pending, the files only join the cache and are queued when that
        // check returns 5.
        if (!preupload) {
            if (connectOldNet()) {
                upload = true;
            } else {
                Bundle account = getMainApplication().getUserAccount();
                boolean registered = doCheckRegistered(account);
                if (!registered) {
                    startLoginActivity();
                } else {
                    String mobile = account.getString(CacheProcesser.USERNAME);
                    String password = account.getString(CacheProcesser.PASSWORD);
                    preupload = true;
                    localProcesser.preUpload(mobile, password);
                }
            }
        }
        // The cache is filled after the check is started and is emptied or queued by
        // onPreUploadChecked.
        for (VPFile vpFile : vpFiles) {
            UploadWrapper uploadWrapper = makeUploadWrapper(options, vpFile);
            uploadCache.add(uploadWrapper);
        }

    }

    @Override
    public void onDeleteConfirm(ArrayList<VPFile> vpFiles) {
        for (VPFile vpFile : vpFiles) {
            UploadWrapper uploadWrapper = new UploadWrapper();
            uploadWrapper.vpFile = vpFile;
            // Any queued upload of the file is dropped before the file itself is deleted.
            uploadQueueProcesser.cancelFromQueue(uploadWrapper);
            localProcesser.deleteVPFile(vpFile);
        }
    }

    @Override
    public void onLocationConfirm(VPFile vpFile) {
        connectOldNet();
        Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
        intent.putExtra(MainAppConstant.VP_FILE, vpFile);
        startActivityWithAnimation(intent);
    }

    @Override
    public void onDisconnectDeviceConfirm(boolean postEvent, VPFile vpFile) {
        connectOldNet();
        if (postEvent) {
            DoMapNetChangedEvent doMapNetChangedEvent = new DoMapNetChangedEvent();
            doMapNetChangedEvent.netChanged = true;
            EventBus.getDefault().post(doMapNetChangedEvent);
        } else {
            Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
            intent.putExtra(MainAppConstant.VP_FILE, vpFile);
            startActivityWithAnimation(intent);
        }
    }

    private void startActivityWithAnimation(Intent intent) {
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onConnectOldNet() {
        connectOldNet();
    }

    @Override
    public boolean isDownloading() {
        return getMainActivity().isDownloading();
    }

    @Override
    public void onSectionMoreClick(int adapterPosition, List<VPFile> items, int type) {
        // Type 0 opens the section details directly; type 1 first calls connectOldNet, then opens
        // them with a map. In both cases the section id is the adapter item id as a string.
        switch (type) {
            case 0:
                getMainActivity().showLocalSectionDetails("" + localStickyRecyclerViewAdapter.getItemId(adapterPosition), new ArrayList(items));
                break;
            case 1:
                connectOldNet();
                getMainActivity().showLocalSectionDetailsWithMap(localStickyRecyclerViewAdapter.getItemId(adapterPosition) + "", new ArrayList(items));
                break;
        }
    }

    private boolean checkPositionAvailable(List<VPFile> datas) {
        // Returns true as soon as one file reports available coordinates; a null or empty list
        // gives false.
        if (datas != null && datas.size() != 0) {
            boolean available = false;
            for (VPFile vpFile : datas) {
                available = vpFile.LLtitudeAvailable();
                if (available) {
                    break;
                }
            }
            return available;
        }
        return false;
    }

    @Override
    public void onSectionItemClick(int adapterPosition, List<VPFile> items, int subPosition, VPFile item) {
        // Logs an analytics event before opening the gallery at the tapped file.
        MobclickAgent.onEvent(getActivity(),MobclickEvent.DOWNLOADED_POSITION);
        LogUtils.d("onSectionItemClick=" + items);
        getMainActivity().showVPGallery(items, subPosition, item.getTag());
    }

    @Override
    public boolean onSectionItemLongClick(int adapterPosition, int subPosition, VPFile item) {
        // Photos open the SD dialog and everything else opens the SUD dialog; returning true
        // consumes the long click.
        if (item.getFileType().intValue() == AJConstants.FileType.PHOTO) {
            ArrayList<VPFile> selected = new ArrayList<VPFile>();
            selected.add(item);
            localDialogProcesser.showSDDialogFragment(selected);
        } else {
            ArrayList<VPFile> selected = new ArrayList<VPFile>();
            selected.add(item);
            localDialogProcesser.showSUDDialogFragment(selected);
        }
        return true;
    }

}
