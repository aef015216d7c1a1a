/*
 * Keeps an in-memory list of local video and photo records in step with the DAO database and the
 * files on storage, and checks whether a login and the server are ready before upload. Public
 * methods pack their arguments into a background message. doBackground runs the work on a
 * dedicated handler thread and fills a reply message, and doForeground turns that reply into a
 * callback on the registered listener. The vpFiles list is shared by both sides: a query rebuilds
 * it, adds and deletes change it, and the pre-upload check reads it to pick the file names it asks
 * the server about.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.SystemUtils;
import com.quameren.icdr.core.common.utils.TranslateUtils;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.model.remote.TransferFile;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.model.user.UserInfo;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.DaoProvider;
import com.quameren.icdr.core.provider.UserProvider;
import com.quameren.icdr.core.provider.VPFileProvider;
import com.quameren.icdr.core.provider.WifiProvider;
import com.quameren.icdr.core.provider.exception.FileCreateException;
import com.quameren.icdr.core.provider.exception.SDCardSpaceNotEnoughException;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.StorageCache;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalProcesser extends AbsHandlerProcessor {

    /**
     * Bundle keys shared by request and reply messages; in the add-edit and add-capture paths the
     * same Bundle is cleared and reused for the reply.
     */
    public static final String KEY_NAME_NEW_PHOTO = "NewPhoto";
    public static final String KEY_NAME_NEW_VIDEO = "NewVideo";
    public static final String KEY_NAME_RESULT = "Result";
    public static final String KEY_NAME_OLD_VIDEO = "OldVideo";
    public static final String KEY_NAME_COVER_OLD = "CoverOld";
    public static final String KEY_NAME_EDIT_TIME = "EditTime";
    public static final String KEY_NAME_NEW_URI = "NewUri";
    public static final String KEY_NAME_STORAGEID = "storageId";
    public static final String KEY_NAME_START_TIME = "StartTime";
    public static final String KEY_NAME_MOBILE="mobile";
    public static final String KEY_NAME_PASSWORD="password";

    /**
     * Action codes for background and foreground messages; they only need to be distinct, so the
     * gaps and the out-of-order offsets carry no meaning.
     */
    private static final int CMD_BASE = 100;
    private static final int CMD_QUERY = CMD_BASE + 1;
    private static final int CMD_ADD_REMOTE = CMD_BASE + 6;
    private static final int CMD_ADD_EDIT = CMD_BASE +7;
    private static final int CMD_DELETE = CMD_BASE + 3;
    private static final int CMD_UPLOAD = CMD_BASE + 4;
    private static final int CMD_SHARE = CMD_BASE + 5;
    private static final int CMD_ADD_CAPTURE = CMD_BASE+8;
    private static final int CMD_PREUPLOAD = CMD_BASE+13;
    private static final int CMD_PREUPLOAD_RETRY = CMD_BASE+14;

    /**
     * Network baseline: checkNetStateAvailable records the type and, on WiFi, the connection info,
     * so checkNetStateChanged can later tell whether the network moved while the server calls ran.
     */
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    private WifiInfo wifiInfo;
    private int netType;
    private Gson gson;

    private HandlerThread handlerThread;

    private VPFileProvider vpFileProvider;
    private DaoProvider daoProvider;
    private WifiProvider wifiProvider;
    private UserProvider userProvider;

    /**
     * Records currently known on storage; written on the handler thread in doBackground and passed
     * as this same list object to the listener in doForeground.
     */
    private ArrayList<VPFile> vpFiles = new ArrayList<VPFile>();

    /**
     * Receives every result; while it is null, results are dropped without notice.
     */
    private LocalProcesserListener localProcesserListener;

    public LocalProcesser(Context context) {
        super(context);
        userProvider = new UserProvider();
        wifiProvider = new WifiProvider(context);
        gson = new Gson();
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These providers are created here rather than in the constructor, so onCreate must have
        // run before any command reaches doBackground.
        daoProvider = new DaoProvider(mContext);
        vpFileProvider = new VPFileProvider();
    }

    @Override
    protected Looper getLooper() {
        // Each call starts a new thread named "local" and hands its looper to the base class.
        handlerThread = new HandlerThread("local");
        handlerThread.start();
        return handlerThread.getLooper();
    }

    /**
     * The reply is created up front with the same action code so doForeground can switch on it;
     * each case then fills in obj, arg1 or data for that action.
     */
    @Override
    public Message doBackground(int action, Message message) {
        Message foregroundMessage = foregroundMessage(action);
        switch (action) {
            case CMD_QUERY:
                // The list is cleared and refilled in place rather than replaced, so it stays the
                // same object that earlier onSectionListQueried calls handed out.
                vpFiles.clear();
                vpFiles.addAll(initVPFiles());
                break;
            case CMD_DELETE:
                // Removes the database row, then the stored file, then the in-memory entry; list
                // removal relies on VPFile equality, and the same object is echoed back so the
                // listener knows which record went.
                VPFile localVpWrapper = (VPFile) message.obj;
                daoProvider.deleteVPs(localVpWrapper);
                vpFileProvider.deleteVPFile(localVpWrapper);
                vpFiles.remove(localVpWrapper);
                foregroundMessage.obj = localVpWrapper;
                break;
            case CMD_ADD_REMOTE:
                RemoteVPWrapper remoteVPWrapper = (RemoteVPWrapper) message.obj;
                // The target storage comes in arg1 and is stamped onto the record read back from
                // the DAO, since that object is what gets listed and reported.
                int storageId = message.arg1;
                if (remoteVPWrapper != null) {
                    TransferFile transferFile = remoteVPWrapper.transferFile.getTransferFile();
                    VPFile vpFile = addNewVPFile(transferFile);
                    if (vpFile != null) {
                        vpFile.setStorageId(storageId);
                        vpFiles.add(vpFile);
                        foregroundMessage.obj = vpFile;
                    }
                }
                break;
            case CMD_ADD_EDIT:
                doAddEditedVideo(message, foregroundMessage);
                break;
            case CMD_ADD_CAPTURE:
                doAddCapturedPhoto(message, foregroundMessage);
                break;
            case CMD_PREUPLOAD:
                Bundle data=message.getData();
                String mobile=data.getString(KEY_NAME_MOBILE);
                String password=data.getString(KEY_NAME_PASSWORD);
                // When doPreUpload returns -1 (no usable network), one CMD_PREUPLOAD_RETRY with
                // the same credentials bundle is scheduled 10000 ms later; doForeground holds back
                // the -1, so the listener hears either this first result or the retry's.
                foregroundMessage.arg1 = doPreUpload(mobile,password);
                if (foregroundMessage.arg1 == -1) {
                    //网络不可用时，10秒后重试一次
                    Message retry=backgroundMessage(CMD_PREUPLOAD_RETRY,data);
                    execute(retry, 10000);
                }
                break;
            // The retry runs the same check once more and reports its result whatever it is, -1
            // included; it never schedules another retry, so a pre-upload is tried at most twice.
            case CMD_PREUPLOAD_RETRY:
                data=message.getData();
                mobile=data.getString(KEY_NAME_MOBILE);
                password=data.getString(KEY_NAME_PASSWORD);
                foregroundMessage.arg1 = doPreUpload(mobile,password);
                break;
            case CMD_SHARE:
                // Share is accepted but does nothing, so its reply carries no data.
                break;
        }
        return foregroundMessage;
    }

    /**
     * The new photo record copies the source video's record, becomes type 3 with a .jpg suffix,
     * takes its name from the source video and start time, and has its location zeroed. Example: a
     * derived name "A" and edit time "B" rename the file to "A-B.jpg" in its own folder. The
     * record is stored and added to vpFiles only after the rename succeeds; a failed rename
     * deletes the new file, and a missing file reports false.
     */
    private void doAddCapturedPhoto(Message message, Message foregroundMessage) {
        Bundle data = message.getData();
        VPFile oldVideo = data.getParcelable(KEY_NAME_OLD_VIDEO);
        String newUri = data.getString(KEY_NAME_NEW_URI);
        String editTime = data.getString(KEY_NAME_EDIT_TIME);
        double startTime = data.getDouble(KEY_NAME_START_TIME);
        int storageId = data.getInt(KEY_NAME_STORAGEID);
        // The request bundle is emptied here and reused to carry the result back.
        data.clear();

        File newFile = new File(newUri);
        if (newFile.exists() && newFile.isFile()) {
            VPFile newVPFile = oldVideo.copy();
            String newFileName = TranslateUtils.extractNewFileName(oldVideo, startTime);
            newVPFile.setEditTime(editTime);
            newVPFile.setFileType(3);
            newVPFile.setFileSuffix(".jpg");
            newVPFile.setDate(newFileName);
            newVPFile.setFileName(newFileName);
            newVPFile.setFileSize(newFile.length());
            newVPFile.setLatitude(0.0);
            newVPFile.setLongitude(0.0);
            // The file must carry the name the record describes, so when the rename fails no
            // record is written.
            boolean rename = newFile.renameTo(new File(newFile.getParentFile().getAbsoluteFile()
                    + File.separator + newFileName + "-" + editTime + newVPFile.getFileSuffix()));
            if (rename) {
                VPFile newVideo = addEditVPFile(newVPFile);
                // The storage id is stamped on the record read back from the DAO, not on
                // newVPFile.
                newVideo.setStorageId(storageId);
                data.putBoolean(KEY_NAME_RESULT, true);
                data.putParcelable(KEY_NAME_NEW_PHOTO, newVideo);
                foregroundMessage.setData(data);
                vpFiles.add(newVideo);
            } else {
                data.putBoolean(KEY_NAME_RESULT, false);
                newFile.delete();
            }
        } else {
            data.putBoolean(KEY_NAME_RESULT, false);
        }
    }

    /**
     * Follows the same flow as doAddCapturedPhoto for an edited clip (type 2, .mp4), with one
     * addition: when the cover-old flag is set and the new record has been saved, the source video
     * is removed from the database, from storage and from vpFiles.
     */
    private void doAddEditedVideo(Message message, Message foregroundMessage) {
        Bundle data = message.getData();
        VPFile oldVideo = data.getParcelable(KEY_NAME_OLD_VIDEO);
        String newUri = data.getString(KEY_NAME_NEW_URI);
        String editTime = data.getString(KEY_NAME_EDIT_TIME);
        boolean removeOld = data.getBoolean(KEY_NAME_COVER_OLD);
        double startTime = data.getDouble(KEY_NAME_START_TIME);
        int storageId = data.getInt(KEY_NAME_STORAGEID);
        data.clear();

        File newFile = new File(newUri);
        if (newFile.exists() && newFile.isFile()) {
            VPFile newVPFile = oldVideo.copy();
            String newFileName = TranslateUtils.extractNewFileName(oldVideo, startTime);
            newVPFile.setFileType(2);
            newVPFile.setFileSuffix(".mp4");
            newVPFile.setEditTime(editTime);
            newVPFile.setDate(newFileName);
            newVPFile.setFileName(newFileName);
            newVPFile.setFileSize(newFile.length());
            newVPFile.setLatitude(0.0);
            newVPFile.setLongitude(0.0);
            boolean rename = newFile.renameTo(new File(newFile.getParentFile().getAbsoluteFile() + File.separator
                    + newFileName + "-" + editTime + newVPFile.getFileSuffix()));
            if(rename){
                VPFile newVideo = addEditVPFile(newVPFile);
                newVideo.setStorageId(storageId);
                data.putBoolean(KEY_NAME_RESULT, true);
                data.putParcelable(KEY_NAME_NEW_VIDEO, newVideo);
                foregroundMessage.setData(data);
                vpFiles.add(newVideo);

                // The old video is removed only after the new one is saved, so a failed rename
                // never loses the source. A separate CMD_DELETE reply is sent to the foreground so
                // the listener gets onRemove for the old file as well as onSaveEdit for the new
                // one.
                if (removeOld){
                    Message removeMsg=foregroundMessage(CMD_DELETE);
                    daoProvider.deleteVPs(oldVideo);
                    vpFileProvider.deleteVPFile(oldVideo);
                    vpFiles.remove(oldVideo);
                    removeMsg.obj=oldVideo;
                    executeByForeground(removeMsg);
                }
            }else{
                data.putBoolean(KEY_NAME_RESULT, false);
                newFile.delete();
            }
        } else {
            data.putBoolean(KEY_NAME_RESULT, false);
        }
    }


    /**
     * 网络WiFi都准备好后，检查服务端是否准备就绪
     * 返回值：1 登录成功，2 网络错误，3 数据解析错误，4 服务端未就绪，5 服务端就绪，
     * -1 网络不可用，-2 网络状态变化
     */
    private int doPreUpload(String mobile,String password) {
        // Takes a network snapshot, logs in once if no user is stored, then asks the server about
        // local videos. Example: already logged in, a failed server query gives 4; if the WiFi
        // network then differs from the snapshot, 4 becomes -2. Results 5 and 3 skip that last
        // check, so a success or a parse error is reported unchanged.
        int result;
        initNetState();
        if (checkNetStateAvailable()) {
            //如果没有登录过，则先登录一次
            if (MainApplication.getInstance().getUserInfo() == null) {
                try {
                    String loginCallBack = userProvider.login(mobile, password, SystemUtils.getIMEI(mContext));
                    // Once a user is stored here, later calls take the else branch and skip the
                    // login.
                    MainApplication.getInstance().setUserInfo(gson.fromJson(loginCallBack,UserInfo.class));
                    result = 1;
                } catch (IOException e) {
                    LogUtils.exception(e);
                    result = 2;
                } catch (JsonSyntaxException e) {
                    LogUtils.exception(e);
                    result = 3;
                }
                if (result == 1) {
                    if (doQueryServer(mobile)) {
                        result = 5;
                    } else {
                        result = 4;
                    }
                }
            } else {
                if (doQueryServer(mobile)) {
                    result = 5;
                } else {
                    result = 4;
                }
            }
            if (result != 5&&result!=3) {
                if (checkNetStateChanged()) {
                    result = -2;
                }
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * 生成一个文件
     *
     * @param fileName  文件名称
     * @return 存储id与生成的文件
     */
    private Pair<Integer, File> makeFile(int fileType, String fileName, String fileSuffix, long size) throws SDCardSpaceNotEnoughException, FileCreateException {
        // Checks that size bytes fit on some storage and creates the file there. A -1 from
        // checkStorageAvailable (no storage) and a -2 (not enough space) become exceptions.
        // Otherwise the storage used is whatever StorageCache reports as current, not the value
        // the check returned, and the file is named fileName plus fileSuffix.
        int storageId = StorageCache.getInstance().checkStorageAvailable(size);
        if (storageId == -1) {
            throw new FileCreateException("没有可用存储器");
        } else if (storageId == -2) {
            throw new SDCardSpaceNotEnoughException("存储空间不足");
        }
        storageId = StorageCache.getInstance().getCurrentId();
        return new Pair<Integer, File>(storageId, StorageCache.getInstance().makeFile(storageId, fileName + fileSuffix, fileType, size));
    }

    private void initNetState() {
        // Must run before checkNetStateAvailable, which reads the snapshot taken here.
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    /**
     * True only when an active network exists and reports connected; it also records the network
     * type and, on WiFi, the current WiFi info as the baseline for checkNetStateChanged.
     */
    private boolean checkNetStateAvailable() {
        boolean result = false;
        if (networkInfo != null) {
            netType = networkInfo.getType();
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiInfo = wifiProvider.getCurrentWifiInfo();
            }
            result = networkInfo.isConnected();
        }
        return result;
    }

    /**
     * Reports no change only when the current network is connected, has the baseline's type, that
     * type is WiFi, and its SSID matches the baseline's once surrounding double quotes are
     * removed. Every other case counts as changed, including a mobile network or missing WiFi info
     * on either side.
     */
    private boolean checkNetStateChanged() {
        boolean result = true;
        NetworkInfo current = connectivityManager.getActiveNetworkInfo();
        if (current != null && current.isConnected() && current.getType() == netType
                && current.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiInfo currentWifi = wifiProvider.getCurrentWifiInfo();
            if (currentWifi != null && wifiInfo != null
                    && WifiUtils.removeDoubleQuotes(currentWifi.getSSID()).equals(WifiUtils.removeDoubleQuotes(wifiInfo.getSSID()))) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Fills the app-wide map of server video info once and returns whether it is present. If the
     * map is already set, or there are no local records (an empty map is stored), it returns true
     * without a network call. Otherwise it sends the original names of all records except type 3
     * and parses the reply as a map keyed by string.
     */
    private boolean doQueryServer(String mobile) {
        boolean result = true;
        if (MainApplication.getInstance().getServerVideos() == null) {
            if (vpFiles == null || vpFiles.size() == 0) {
                MainApplication.getInstance().setServerVideo(new HashMap<String, Mp4File>());
            } else {
                List<String> fileNames = new ArrayList<String>();
                for (VPFile vpFile : vpFiles) {
                    // 跳过图片文件
                    if (3 != vpFile.getFileType()) {
                        fileNames.add(vpFile.getOrignalName());
                    }
                }
                try {
                    String videoInfoCallBack = userProvider.queryVideoInfo(mobile,fileNames);
                    MainApplication.getInstance().setServerVideo(gson.fromJson(videoInfoCallBack, new TypeToken<HashMap<String, Mp4File>>() {
                    }.getType()));
                } catch (IOException e) {
                    LogUtils.exception(e);
                } catch (JsonSyntaxException e) {
                    LogUtils.exception(e);
                }
                // An IOException or an unreadable answer leaves the map null, so this returns false.
                result = (MainApplication.getInstance().getServerVideos() != null);
            }
        }
        return result;
    }

    /**
     * Each case checks the listener for null first, so replies that arrive before
     * setLocalProcesserListener is called are dropped.
     */
    @Override
    public void doForeground(int action, Message foregroundMessage) {
        switch (action) {
            case CMD_QUERY:
                if (vpFiles != null && localProcesserListener != null) {
                    // The live vpFiles list is passed, not a copy.
                    localProcesserListener.onSectionListQueried(vpFiles);
                }
                break;
            case CMD_DELETE:
                if (localProcesserListener != null) {
                    VPFile vpFile = (VPFile) foregroundMessage.obj;
                    if (vpFile != null) {
                        localProcesserListener.onRemove(vpFile);
                    }
                }
                break;
            case CMD_ADD_REMOTE:
                if (localProcesserListener != null) {
                    VPFile vpFile = (VPFile) foregroundMessage.obj;
                    if (vpFile != null) {
                        localProcesserListener.onAdd(vpFile);
                    }
                }
                break;
            case CMD_ADD_EDIT:
                if (localProcesserListener != null) {
                    Bundle data = foregroundMessage.getData();
                    // On failure no reply bundle was set, and Message.getData then returns an
                    // empty Bundle, so the flag reads false and the record null.
                    boolean result = data.getBoolean(KEY_NAME_RESULT);
                    VPFile newVideo = data.getParcelable(KEY_NAME_NEW_VIDEO);
                    localProcesserListener.onSaveEdit(newVideo, result);
                }
                break;
            case CMD_SHARE:
                break;
            case CMD_ADD_CAPTURE:
                if (localProcesserListener != null) {
                    Bundle data = foregroundMessage.getData();
                    boolean result = data.getBoolean(KEY_NAME_RESULT);
                    VPFile newVideo = data.getParcelable(KEY_NAME_NEW_PHOTO);
                    localProcesserListener.onSaveCapture(newVideo, result);
                }
                break;
            case CMD_PREUPLOAD:
                // A -1 is held back here because doBackground has already queued the retry, which
                // will report.
                if (localProcesserListener != null &&
                        foregroundMessage.arg1 != -1) {
                    localProcesserListener.onPreUploadChecked(foregroundMessage.arg1);
                }
                break;
            case CMD_PREUPLOAD_RETRY:
                if (localProcesserListener != null) {
                    localProcesserListener.onPreUploadChecked(foregroundMessage.arg1);
                }
                break;
        }
    }

    /**
     * For each storage path, every video and photo record whose path appears in that storage's
     * file listing is tagged with that storage id and kept. Records whose file is on no storage
     * are left out, and within each storage videos come before photos.
     */
    private ArrayList<VPFile> initVPFiles() {
        List<String> storagePath = StorageCache.getInstance().getStoragePaths();
        List<VPFile> videos = daoProvider.queryVideo();
        List<VPFile> pics = daoProvider.queryPic();
        ArrayList<VPFile> results = new ArrayList<VPFile>();

        int storageId;
        List<String> videoNames;
        List<String> picNames;
        for (String path : storagePath) {
            storageId = StorageCache.getInstance().getStorageId(path);

            videoNames = vpFileProvider.queryVideos(storageId);
            picNames = vpFileProvider.queryPics(storageId);
            for (VPFile video : videos) {
                if (videoNames.contains(video.getPath())) {
                    video.setStorageId(storageId);
                    results.add(video);
                }
            }
            for (VPFile pic : pics) {
                if (picNames.contains(pic.getPath())) {
                    pic.setStorageId(storageId);
                    results.add(pic);
                }
            }

            videoNames.clear();
            picNames.clear();
        }

        pics.clear();
        videos.clear();

        return results;
    }

    private VPFile addNewVPFile(TransferFile transferFile) {
        VPFile vpFile = TranslateUtils.TransferFile2VPFile(transferFile);
        return addEditVPFile(vpFile);
    }

    /**
     * Inserts or replaces the record, then returns the row read back from the DAO rather than the
     * object passed in.
     */
    private VPFile addEditVPFile(VPFile vpFile) {
        daoProvider.addOrReplaceVp(vpFile);
        return daoProvider.queryItem(vpFile);
    }

    /**
     * True when the last query or later adds left at least one record in memory.
     */
    public boolean hashData() {
        return vpFiles.size() > 0;
    }

    /**
     * A null wrapper is ignored; otherwise CMD_ADD_REMOTE is queued with the storage id in arg1.
     */
    public void addNewVPFile(RemoteVPWrapper remoteVPWrapper, int storageId) {
        if (remoteVPWrapper != null) {
            Message msg = backgroundMessage(CMD_ADD_REMOTE);
            msg.arg1 = storageId;
            msg.obj = remoteVPWrapper;
            execute(msg);
        }
    }

    /**
     * Calls with a null source, a null or empty path, or storage id -1 are dropped without any
     * callback.
     */
    public void addEditVPFile(VPFile oldVPWrapper, String newUri, int storageId, boolean coverOld, String editTime, double startTime) {
        if (oldVPWrapper != null && newUri != null && !"".equals(newUri) && storageId != -1) {
            Bundle data = new Bundle();
            data.putParcelable(KEY_NAME_OLD_VIDEO, oldVPWrapper);
            data.putString(KEY_NAME_NEW_URI, newUri);
            data.putString(KEY_NAME_EDIT_TIME, editTime);
            data.putBoolean(KEY_NAME_COVER_OLD, coverOld);
            data.putDouble(KEY_NAME_START_TIME, startTime);
            data.putInt(KEY_NAME_STORAGEID, storageId);
            execute(backgroundMessage(CMD_ADD_EDIT, data));
        }
    }

    /**
     * Applies the same guard as addEditVPFile; there is no cover-old flag here, so the source
     * video is always kept.
     */
    public void addCapturedVPFile(VPFile oldVPWrapper, int storageId, String newUri, String editTime, double startTime) {
        if (oldVPWrapper != null && newUri != null && !"".equals(newUri) && storageId != -1) {
            Bundle data = new Bundle();
            data.putParcelable(KEY_NAME_OLD_VIDEO, oldVPWrapper);
            data.putString(KEY_NAME_NEW_URI, newUri);
            data.putString(KEY_NAME_EDIT_TIME, editTime);
            data.putDouble(KEY_NAME_START_TIME, startTime);
            data.putInt(KEY_NAME_STORAGEID, storageId);
            execute(backgroundMessage(CMD_ADD_CAPTURE, data));
        }
    }

    /**
     * Queues removal of the record and its file; the listener later gets onRemove with this same
     * object.
     */
    public void deleteVPFile(VPFile localVpWrapper) {
        execute(backgroundMessage(CMD_DELETE, localVpWrapper));
    }

    public void queryVPs() {
        execute(backgroundMessage(CMD_QUERY));
    }

    /**
     * The credentials travel in the message bundle so the retry message can reuse that bundle.
     */
    public void preUpload(String mobile, String password) {
        Message msg=backgroundMessage(CMD_PREUPLOAD);
        Bundle data=new Bundle();
        data.putString(KEY_NAME_MOBILE, mobile);
        data.putString(KEY_NAME_PASSWORD, password);
        msg.setData(data);
        execute(msg);
    }

    public void setLocalProcesserListener(LocalProcesserListener localProcesserListener) {
        this.localProcesserListener = localProcesserListener;
    }

    /**
     * Callbacks come from doForeground; onPreUploadChecked receives doPreUpload's status codes.
     */
    public interface LocalProcesserListener {
        public void onSectionListQueried(ArrayList<VPFile> vpFiles);

        public void onAdd(VPFile vpFile);

        public void onSaveEdit(VPFile newVideo, boolean result);

        public void onSaveCapture(VPFile newVideo, boolean result);

        public void onRemove(VPFile vpFile);

        public void onPreUploadChecked(int checkResult);
    }

}
