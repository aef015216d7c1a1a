/*
 * Talks to a remote device over an AllJoyn bus session through AJProvider, runs each bus request
 * on its own HandlerThread and reports results to one AJCallback. Public methods and provider
 * callbacks turn requests into background messages keyed by the CMD codes. doBackground makes the
 * blocking bus call, then either posts extra foreground messages or fills the message it returns,
 * which doForeground matches by action and forwards to the callback. onCreate must run first,
 * because it creates the providers and the bus attachment that the background cases use.
 * queriedConditions collects the time conditions seen since the last fresh query and feeds
 * loadMore, while currentDownload holds the one file whose transfer address onFileTransfer fills
 * in.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.model.remote.DownloadWrapper;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.model.remote.TimeCondition;
import com.quameren.icdr.core.model.remote.TimeConditionWrapper;
import com.quameren.icdr.core.model.remote.TransferFile;
import com.quameren.icdr.core.model.remote.TransferFileWrapper;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.AJProvider;
import com.quameren.icdr.core.provider.WifiProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.alljoyn.bus.BusException;

public class AJProcesser extends AbsHandlerProcessor implements AJProvider.AJCallback {

    /**
     * Bundle key shared by upgrade requests and version results; the sending and reading sides
     * both use these constants, so changing a value changes both ends.
     */
    public static final String VERSION_CODE = "versionCode";

    public static final String VERSION_NAME = "versionName";

    /**
     * Bundle keys for the upgrade transfer address, written in onUpdateAppTransfer and read in
     * doForeground.
     */
    public static final String IP = "ip";

    public static final String PORT = "port";

    /**
     * Bundle keys for one time section: KEY holds the condition's time string and VALUE the list
     * of wrapped files.
     */
    public static final String KEY = "Key";

    public static final String VALUE = "Value";

    /**
     * Command and message codes share one number space starting at 100, because doBackground and
     * doForeground each switch on a single int, so every value here must stay distinct; for
     * example CMD_QUERY_DEVICE_VERSION is 129 and MSG_SECTION_UPDATE is 117.
     */
    private final static int CMD_BASE = 100;

    /**
     * Background query for time conditions; its result reuses this code, and doForeground reports
     * that result as the query finishing.
     */
    private final static int CMD_QUERY_TIMES = CMD_BASE + 1;

    private final static int CMD_QUERY_TIMES_START = CMD_BASE + 2;

    private final static int CMD_QUERY_VP_BY_TIME = CMD_BASE + 3;

    private final static int CMD_DELETE = CMD_BASE + 4;

    private final static int CMD_DOWNLOAD = CMD_BASE + 5;

    private final static int CMD_PROTECT = CMD_BASE + 6;

    private final static int CMD_BIND_SESSION = CMD_BASE + 7;

    private final static int CMD_QUERY_PROTECTED_AND_PHOTO = CMD_BASE + 8;

    private final static int CMD_CONNECT = CMD_BASE + 9;

    private final static int CMD_RECONNECT = CMD_BASE + 10;

    private final static int CMD_DISCONNECT = CMD_BASE + 11;

    private final static int CMD_ON_DOWNLOAD = CMD_BASE + 12;

    private final static int CMD_CLOSE = CMD_BASE + 20;

    private final static int CMD_DEVICE_UPGRADE = CMD_BASE + 21;

    private final static int CMD_CLOSE_UPGRADE = CMD_BASE + 22;

    private final static int CMD_CHANGE_PWD = CMD_BASE + 23;

    private final static int CMD_RESTART_DEVICE = CMD_BASE + 24;

    private final static int CMD_QUERY_DEVICE_VERSION = CMD_BASE + 29;

    /**
     * MSG codes only travel to the foreground; they are created during background work or in
     * provider callbacks and have no case in doBackground.
     */
    private final static int MSG_SECTION_UPDATE = CMD_BASE + 17;

    private final static int MSG_QUERY_PROTECTED_AND_PHOTO = CMD_BASE + 13;

    private final static int MSG_PROTECTED = CMD_BASE + 19;

    private final static int MSG_DEVICE_VERSION = CMD_BASE + 25;

    private final static int MSG_DEVICE_UPGRADE = CMD_BASE + 26;

    private final static int MSG_CHANGE_PWD = CMD_BASE + 27;

    private final static int MSG_CONNECT_FAILED = CMD_BASE + 28;

    private AJProvider ajProvider;

    private WifiProvider wifiProvider;

    private HandlerThread handlerThread;

    /**
     * Single listener for all results; doForeground skips every message while it is null.
     */
    private AJCallback ajCallback;

    /**
     * The one file with a pending transfer: doDownload sets it, onFileTransfer gives it an address
     * and cancelDownload clears it.
     */
    private DownloadWrapper currentDownload;

    /**
     * Synchronized because the worker thread adds and clears entries, while disconnect, reconnect
     * and loadMore touch the list from the caller's side.
     */
    private List<TimeCondition> queriedConditions = Collections.synchronizedList(new ArrayList<TimeCondition>());

    public AJProcesser(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The providers must exist before any background message runs, since the doBackground
        // cases call ajProvider; the callback is registered before the bus attachment is created
        // so its events have a receiver.
        ajProvider = new AJProvider(mContext);
        wifiProvider = new WifiProvider(mContext);
        ajProvider.setOnAJCallback(this);
        ajProvider.createBusAttachment();
    }

    public void disconnect() {
        // Pending work is removed and the condition list emptied before the disconnect is queued,
        // so a loadMore call afterwards returns at once instead of paging from old conditions.
        removeAll();
        queriedConditions.clear();
        execute(backgroundMessage(CMD_DISCONNECT));
    }

    public void reconnect() {
        removeAll();
        queriedConditions.clear();
        // Same reset as disconnect, followed by a reconnect request; sessionLost and
        // lostAdvertisedName both end up here.
        execute(backgroundMessage(CMD_RECONNECT, 5 * 1000));
    }

    public void closeTransferSocket() {
        // Clearing currentDownload first means a transfer address that arrives afterwards is
        // ignored by onFileTransfer.
        cancelDownload();
        execute(backgroundMessage(CMD_CLOSE));
    }

    public void queryDeviceVersion() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bus attachment, then stops the worker thread if getLooper started one and
        // it is still running.
        ajProvider.releaseBusAttachment();
        if (handlerThread != null && handlerThread.isAlive()) {
            handlerThread.quit();
        }
    }

    @Override
    protected Looper getLooper() {
        // Each call starts a new HandlerThread and keeps only the latest one in handlerThread,
        // which onDestroy quits.
        handlerThread = new HandlerThread("AJProcesser");
        handlerThread.start();
        return handlerThread.getLooper();
    }

    @Override
    public Message doBackground(int action, Message message) {
        // The result reuses the incoming action, so whatever a case puts in arg1, arg2 or obj is
        // read by the case with the same code in doForeground; cases with nothing to report still
        // return it.
        Message result = foregroundMessage(action);
        switch (action) {
            case CMD_QUERY_TIMES: {
                String time = (String) message.obj;
                int count = message.arg1;
                // arg2 0 marks a fresh query from refresh and arg2 1 a page from loadMore; only a
                // fresh query empties the condition list and announces a query start.
                if (message.arg2 == 0) {
                    queriedConditions.clear();
                    Message start = foregroundMessage(CMD_QUERY_TIMES_START);
                    // Inside this branch arg2 is 0, and it is passed on as the onQueryStart
                    // argument.
                    start.arg2 = message.arg2;
                    executeByForeground(start);
                }
                TimeCondition[] timeConditions = doQueryTimeConditions(time, count);
                for (TimeCondition timeCondition : timeConditions) {
                    // Duplicates are detected through TimeCondition equality, so a condition
                    // returned again by a later page is listed once, although its files are still
                    // fetched and posted again.
                    if (!queriedConditions.contains(timeCondition)) {
                        queriedConditions.add(timeCondition);
                    }
                    ArrayList<RemoteVPWrapper> conditionContents = new ArrayList<RemoteVPWrapper>();
                    // A failed file query yields an empty array, so that condition simply produces
                    // no section.
                    TransferFile[] transferFiles = doQueryVPFilesByTimeCondition(timeCondition);
                    for (TransferFile transferFile : transferFiles) {
                        RemoteVPWrapper remoteVPWrapper = new RemoteVPWrapper();
                        remoteVPWrapper.tag = new TimeConditionWrapper(timeCondition);
                        remoteVPWrapper.transferFile = new TransferFileWrapper(transferFile);
                        conditionContents.add(remoteVPWrapper);
                    }
                    // Only non-empty sections reach the listener, and each is posted as soon as it
                    // is built, so sections arrive one by one ahead of the final query result.
                    if (conditionContents.size() > 0) {
                        Message section = foregroundMessage(MSG_SECTION_UPDATE);
                        Bundle data = new Bundle();
                        data.putString(KEY, timeCondition.time);
                        data.putParcelableArrayList(VALUE, conditionContents);
                        section.setData(data);
                        executeByForeground(section);
                    }
                }
                // Copies the fresh-or-page flag onto the result message.
                result.arg2 = message.arg2;
                break;
            }
            case CMD_RECONNECT:
                ajProvider.reconnect();
                break;
            case CMD_BIND_SESSION:
                String name = (String) message.obj;
                ajProvider.bindSession(name);
                break;
            case CMD_DISCONNECT:
                ajProvider.unbindSession();
                ajProvider.disconnect();
                break;
            case CMD_QUERY_PROTECTED_AND_PHOTO:
                try {
                    // The two requestFile calls run one after the other, so a BusException in the
                    // first skips the second. Each array is walked from its last entry to its
                    // first with one foreground message per file, so the listener sees the files
                    // in reverse array order.
                    TransferFile[] transferFiles = ajProvider.requestFile(2);
                    for (int i = transferFiles.length - 1; i >= 0; i--) {
                        TransferFile transferFile = transferFiles[i];
                        RemoteVPWrapper remoteVPWrapper = new RemoteVPWrapper();
                        remoteVPWrapper.transferFile = new TransferFileWrapper(transferFile);
                        executeByForeground(foregroundMessage(MSG_QUERY_PROTECTED_AND_PHOTO, remoteVPWrapper));
                    }
                    transferFiles = ajProvider.requestFile(3);
                    for (int i = transferFiles.length - 1; i >= 0; i--) {
                        TransferFile transferFile = transferFiles[i];
                        RemoteVPWrapper remoteVPWrapper = new RemoteVPWrapper();
                        remoteVPWrapper.transferFile = new TransferFileWrapper(transferFile);
                        executeByForeground(foregroundMessage(MSG_QUERY_PROTECTED_AND_PHOTO, remoteVPWrapper));
                    }
                } catch (BusException e) {
                    e.printStackTrace();
                }
                break;
            case CMD_PROTECT:
                doProtect(message);
                break;
            case CMD_DOWNLOAD:
                doDownload(message);
                break;
            case CMD_DEVICE_UPGRADE:
                // The version pair comes from the Bundle that upgrade() built under the same keys.
                Bundle data = message.getData();
                String versionCode = data.getString(VERSION_CODE);
                String versionName = data.getString(VERSION_NAME);
                try {
                    ajProvider.updateApp(versionCode, versionName);
                } catch (BusException e) {
                    e.printStackTrace();
                }
                break;
            case CMD_CLOSE_UPGRADE:
                try {
                    ajProvider.closeUpdateAppTransfer();
                } catch (BusException e) {
                    e.printStackTrace();
                }
                break;
            case CMD_CLOSE:
                try {
                    ajProvider.closeFileTransfer();
                } catch (BusException e) {
                    e.printStackTrace();
                }
                break;
            case CMD_CHANGE_PWD:
                doResetPwd(message, result);
                break;
            case CMD_RESTART_DEVICE:
                // arg1 becomes 1 on success and -1 on failure or BusException; doForeground calls
                // onRestart only for 1.
                boolean restart = false;
                try {
                    restart = ajProvider.requestReboot();
                } catch (BusException e) {
                    LogUtils.exception(e);
                }
                result.arg1 = restart == true ? 1 : -1;
                break;
            case CMD_QUERY_DEVICE_VERSION:
                try {
                    // obj stays null when the call throws; doForeground reports the version only
                    // for exactly two strings, code first and name second.
                    String[] version = ajProvider.getAppVersion();
                    result.obj = version;
                } catch (BusException e) {
                    LogUtils.exception(e);
                }
                break;
            default:
                break;
        }
        return result;
    }

    private void doProtect(Message message) {
        // A null wrapper is ignored; otherwise its single file is sent as a one-element array.
        RemoteVPWrapper remoteVPWrapper = (RemoteVPWrapper) message.obj;
        if (remoteVPWrapper != null) {
            try {
                TransferFile[] transferFiles = new TransferFile[] {
                    remoteVPWrapper.transferFile.getTransferFile()
                };
                ajProvider.setProtectFile(transferFiles);
            } catch (BusException e) {
                e.printStackTrace();
            }
        }
    }

    private void doDownload(Message message) {
        // Needs both the wrapper and its transferFile. Only the remote file is copied into a fresh
        // DownloadWrapper, so ip and port are left for onFileTransfer, and currentDownload is
        // replaced before synFile, so a failing call still leaves it set.
        DownloadWrapper downloadWrapper = (DownloadWrapper) message.obj;
        if (downloadWrapper != null && downloadWrapper.remoteVPWrapper.transferFile != null) {
            try {
                currentDownload = new DownloadWrapper();
                currentDownload.remoteVPWrapper = downloadWrapper.remoteVPWrapper;
                TransferFile transferFile = currentDownload.remoteVPWrapper.transferFile.getTransferFile();
                ajProvider.synFile(new TransferFile[] {
                    transferFile
                });
            } catch (BusException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty array on BusException, so the caller's loop needs no null check.
     */
    private TransferFile[] doQueryVPFilesByTimeCondition(TimeCondition timeCondition) {
        TransferFile[] transferFiles;
        try {
            transferFiles = ajProvider.requestFileByCondition(timeCondition.time);
        } catch (BusException e) {
            e.printStackTrace();
            transferFiles = new TransferFile[0];
        }
        return transferFiles;
    }

    /**
     * Same empty-on-failure rule; an empty result ends the query with no sections.
     */
    private TimeCondition[] doQueryTimeConditions(String time, int count) {
        TimeCondition[] timeConditions;
        try {
            timeConditions = ajProvider.requestCondition(time, count);
        } catch (BusException e) {
            LogUtils.exception(e);
            timeConditions = new TimeCondition[0];
        }
        return timeConditions;
    }

    private void doResetPwd(Message message, Message result) {
        // The password goes back in obj whether or not the change worked; arg1 is 1 only when
        // setWifiApPwd returned true without throwing.
        String pwd = (String) message.obj;
        boolean succeed = false;
        try {
            succeed = ajProvider.setWifiApPwd(pwd);
            if (succeed) {
                // restart the device after the password was changed
                execute(backgroundMessage(CMD_RESTART_DEVICE));
            }
        } catch (BusException e) {
            LogUtils.exception(e);
        }
        result.obj = pwd;
        result.arg1 = succeed == true ? 1 : -1;
    }

    @Override
    public void doForeground(int action, Message message) {
        // Every case is skipped while no listener is set.
        if (ajCallback != null) {
            switch (action) {
                case CMD_QUERY_TIMES:
                    ajCallback.onQueryFinished();
                    break;
                case CMD_QUERY_TIMES_START:
                    ajCallback.onQueryStart(message.arg2);
                    ajCallback.onQueryFinished();
                    break;
                case MSG_QUERY_PROTECTED_AND_PHOTO:
                    ajCallback.onProtectedPhotoQueried((RemoteVPWrapper) message.obj);
                    break;
                case MSG_SECTION_UPDATE:
                    Bundle data = message.getData();
                    String key = data.getString(KEY);
                    ArrayList<RemoteVPWrapper> value = data.getParcelableArrayList(VALUE);
                    ajCallback.onSectionUpdate(key, value);
                    break;
                case CMD_ON_DOWNLOAD:
                    // The listener hears of a download only after onFileTransfer has set a
                    // non-null, non-empty ip on the current download; after cancelDownload nothing
                    // is reported.
                    if (currentDownload != null && currentDownload.remoteVPWrapper != null &&
                            !"".equals(currentDownload.ip) && currentDownload.ip != null) {
                        ajCallback.onTransferFile(currentDownload);
                    }
                    break;
                case MSG_PROTECTED:
                    ajCallback.onProtected(message.arg1, message.arg2);
                    break;
                case MSG_DEVICE_VERSION: {
                    Bundle device = message.getData();
                    String versionCode = device.getString(VERSION_CODE);
                    String versionName = device.getString(VERSION_NAME);
                    ajCallback.onAppVersion(versionCode, versionName);
                }
                    break;
                case MSG_DEVICE_UPGRADE:
                    Bundle upgrade = message.getData();
                    String ip = upgrade.getString(IP);
                    int port = upgrade.getInt(PORT);
                    ajCallback.onUpdateAppTransfer(ip, port);
                    break;
                case CMD_CHANGE_PWD:
                    // doResetPwd sets arg1 to 1 or -1, so any positive value counts as success.
                    boolean succeed = message.arg1 > 0;
                    String pwd = (String) message.obj;
                    ajCallback.onChangeWifiPwd(pwd, succeed);
                    break;
                case CMD_RESTART_DEVICE:
                    if (message.arg1 == 1) {
                        ajCallback.onRestart();
                    }
                    break;
                case MSG_CONNECT_FAILED:
                    ajCallback.onConnectFailed();
                    break;
                case CMD_QUERY_DEVICE_VERSION:
                    String[] version = (String[]) message.obj;
                    if (version != null && version.length == 2) {
                        ajCallback.onAppVersion(version[0], version[1]);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void foundAdvertisedName(String name) {
        // Each discovered name is bound on the worker thread through CMD_BIND_SESSION.
        execute(backgroundMessage(CMD_BIND_SESSION, name));
    }

    @Override
    public void lostAdvertisedName(String name) {
        // Reconnects only while this device is on a Wi-Fi network whose SSID fits the device
        // pattern; getSSID can return the name wrapped in double quotes, which the pattern's
        // optional quote runs accept.
        WifiInfo wifiInfo = wifiProvider.getCurrentWifiInfo();
        if (wifiInfo != null && matcher(wifiInfo.getSSID(), "\"*carsmart-\\w*\"*")) {
            reconnect();
        }
    }

    @Override
    public void sessionCreated(int sessionId) {
        // A new session queues a version query and then a full refresh, all on the worker thread.
        execute(backgroundMessage(CMD_QUERY_DEVICE_VERSION));
        refresh();
    }

    @Override
    public void sessionLost(int sessionId, int reason) {
        WifiInfo wifiInfo = wifiProvider.getCurrentWifiInfo();
        if (wifiInfo != null && matcher(wifiInfo.getSSID(), "\"*carsmart-\\w*\"*")) {
            reconnect();
        }
    }

    private boolean matcher(String src, String matcher) {
        // Pattern.matches requires the whole string to match; null or empty input returns false
        // here instead of reaching the regex.
        return checkStringValid(src) && checkStringValid(matcher) && Pattern.matches(matcher, src);
    }

    private boolean checkStringValid(String src) {
        return src != null && !"".equals(src);
    }

    @Override
    public void onServiceNotify(String action) {
        // Only this one notify action is acted on, and it re-reads the protected and photo lists.
        if ("action_has_protect".equals(action)) {
            execute(backgroundMessage(CMD_QUERY_PROTECTED_AND_PHOTO));
        }
    }

    @Override
    public void onFileTransfer(String ip, int port) {
        // Without a pending download the address is dropped; doForeground checks the ip again
        // before calling the listener.
        if (currentDownload != null) {
            currentDownload.ip = ip;
            currentDownload.port = port;
            execute(foregroundMessage(CMD_ON_DOWNLOAD));
        }
    }

    @Override
    public void onProtectState(int fid, int state) {
        // fid and state reach onProtected unchanged in arg1 and arg2.
        Message protect = foregroundMessage(MSG_PROTECTED);
        protect.arg1 = fid;
        protect.arg2 = state;
        executeByForeground(protect);
    }

    @Override
    public void onAppVersion(String versionCode, String versionName) {
        // Both pending version codes are removed before posting, so a reported version takes the
        // place of any version work still queued.
        remove(MSG_DEVICE_VERSION);
        remove(CMD_QUERY_DEVICE_VERSION);
        Message device = foregroundMessage(MSG_DEVICE_VERSION);
        Bundle data = new Bundle();
        data.putString(VERSION_CODE, versionCode);
        data.putString(VERSION_NAME, versionName);
        device.setData(data);
        executeByForeground(device);
    }

    @Override
    public void onUpdateAppTransfer(String ip, int port) {
        Message device = foregroundMessage(MSG_DEVICE_UPGRADE);
        Bundle data = new Bundle();
        data.putString(IP, ip);
        data.putInt(PORT, port);
        device.setData(data);
        executeByForeground(device);
    }

    public void cancelDownload() {
        currentDownload = null;
    }

    public void refresh() {
        // The protected and photo lists are queued before the time query. The time query asks for
        // 2 conditions from the current hour, and arg2 0 marks it as fresh, so the condition list
        // is cleared first.
        execute(backgroundMessage(CMD_QUERY_PROTECTED_AND_PHOTO));
        Message msg = backgroundMessage(CMD_QUERY_TIMES);
        msg.arg1 = 2;
        msg.arg2 = 0;
        msg.obj = getCurrentTime();
        execute(msg);
    }

    public void loadMore() {
        // Nothing to page from until a query has recorded at least one condition.
        if (queriedConditions.size() == 0) {
            return;
        }

        // Sorts newest first: compare returns 1 when lhs is not later than rhs, so for times 10,
        // 12, 11 the order becomes 12, 11, 10. A time string that is not numeric throws
        // NumberFormatException.
        Collections.sort(queriedConditions, new Comparator<TimeCondition>() {
            @Override
            public int compare(TimeCondition lhs, TimeCondition rhs) {
                Long lt = Long.parseLong(lhs.time);
                Long rt = Long.parseLong(rhs.time);
                return lt <= rt ? 1 : -1;
            }
        });
        // The last entry is therefore the oldest time (10 in the example), which starts the next
        // page of 3 conditions; arg2 1 keeps the existing list.
        Message msg = backgroundMessage(CMD_QUERY_TIMES, 3, queriedConditions.get(queriedConditions.size() - 1).time);
        msg.arg2 = 1;
        execute(msg);
    }

    public void download(DownloadWrapper downloadWrapper) {
        Message msg = backgroundMessage(CMD_DOWNLOAD, downloadWrapper);
        execute(msg);
    }

    public void protect(RemoteVPWrapper remoteVPWrapper) {
        Message msg = backgroundMessage(CMD_PROTECT, remoteVPWrapper);
        execute(msg);
    }

    /**
     * Packs the pair under the keys that the CMD_DEVICE_UPGRADE case reads back.
     */
    public void upgrade(String versionCode, String versionName) {
        Message msg = backgroundMessage(CMD_DEVICE_UPGRADE);
        Bundle data = new Bundle();
        data.putString(VERSION_NAME, versionName);
        data.putString(VERSION_CODE, versionCode);
        msg.setData(data);
        execute(msg);
    }

    public void closeUpgrade() {
        Message msg = backgroundMessage(CMD_CLOSE_UPGRADE);
        execute(msg);
    }

    public void changePwd(String pwd) {
        // Null or empty passwords are rejected here, so doResetPwd never gets one from this path.
        if (pwd == null || "".equals(pwd)) {
            return;
        }
        Message msg = backgroundMessage(CMD_CHANGE_PWD);
        msg.obj = pwd;
        execute(msg);
    }

    public void setAjCallback(AJCallback ajCallback) {
        this.ajCallback = ajCallback;
    }

    private String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        // The yyyyMMddHH pattern gives ten digits down to the hour and is used as the start time
        // of a fresh query; a new formatter is built on each call.
        SimpleDateFormat sdd = new SimpleDateFormat("yyyyMMddHH");
        return sdd.format(date);
    }

    /**
     * Each method is called from doForeground for one kind of result.
     */
    public interface AJCallback {

        /**
         * Receives the fresh query's arg2, which is 0.
         */
        void onQueryStart(int action);

        void onQueryFinished();

        void onSectionUpdate(String time, List<RemoteVPWrapper> infoList);

        void onProtectedPhotoQueried(RemoteVPWrapper remoteVPWrapper);

        void onTransferFile(DownloadWrapper downloadWrapper);

        void onAppVersion(String versionCode, String versionName);

        void onUpdateAppTransfer(String ip, int port);

        void onChangeWifiPwd(String pwd, boolean succeed);

        void onProtected(int fid, int state);

        void onRestart();

        void onConnectFailed();
    }
}
