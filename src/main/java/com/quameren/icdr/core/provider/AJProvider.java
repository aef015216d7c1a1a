/*
 * Connects the app to a remote service over an AllJoyn bus and forwards the AJInterface calls to
 * it. createBusAttachment connects the bus and registers this object for signals; once a service
 * name is known, bindSession joins a session and obtains a proxy, and each interface method is
 * relayed through that proxy. Bus events and received signals go to the single AJCallback, if one
 * is set. Session loss, unbindSession and failed joins clear the shared session state, after which
 * the forwarding methods return empty arrays or false instead of calling out.
 */
package com.quameren.icdr.core.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.model.remote.TimeCondition;
import com.quameren.icdr.core.model.remote.TransferFile;
import com.quameren.icdr.core.provider.base.AJInterface;
import com.quameren.icdr.mobile.MainApplication;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.ProxyBusObject;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.alljoyn.DaemonInit;
import org.alljoyn.bus.annotation.BusSignalHandler;

/**
 * AllJoyn连接提供器
 *
 */
public class AJProvider implements AJInterface, BusObject {

    static {
        // Loaded once when the class is initialized, before any bus object is created, since the
        // AllJoyn Java binding calls into this native library.
        System.loadLibrary("alljoyn_java");
    }

    private static final String TAG = "AJProvider";

    /**
     * Serves three roles: the application name of the bus attachment, the interface name the
     * signal handlers match, and the prefix used when searching for advertised names.
     */
    private static final String NAME_PREFIX = "com.quameren.icdr.libs.aj";

    /**
     * A session can only be joined on the port the remote service binds, so this value must match
     * the service side.
     */
    private static final short CONTACT_PORT = 27;

    private BusAttachment busAttachment;

    private boolean sessionJoined = false;

    private BusListener busListener;

    private AJInterface proxyInterface;

    private int session;

    private ProxyBusObject proxyBusObject;

    private AJCallback ajCallback;

    /**
     * Static, so it is shared by every instance: busStopping notifies it and reconnect waits on
     * it.
     */
    private static final Object locker = new Object();

    /**
     * Receives discovery, session and signal events; the calls arrive on AllJoyn threads rather
     * than the main thread.
     */
    public interface AJCallback {

        void foundAdvertisedName(String name);

        void lostAdvertisedName(String name);

        void sessionCreated(int sessionId);

        void sessionLost(int sessionId, int reason);

        void onServiceNotify(String action);

        void onFileTransfer(String ip, int port);

        void onProtectState(int fid, int state);

        void onAppVersion(String versionCode, String versionName);

        void onUpdateAppTransfer(String ip, int port);
    }

    public AJProvider(Context context) {
        // Must run before a BusAttachment is built, so that the bus daemon is available to this
        // context.
        DaemonInit.PrepareDaemon(context);
    }

    /**
     * 创建busAttachment对象，注册总线事件监听
     */
    public Status createBusAttachment() {
        // Receive lets the attachment accept messages from other bus peers, which the session and
        // the signal handlers depend on.
        busAttachment = new BusAttachment(NAME_PREFIX, BusAttachment.RemoteMessage.Receive);
        busListener = new BusListener() {
            @Override
            public void listenerRegistered(BusAttachment busAttachment) {
                log("BusAttachment --> listenerRegistered");
            }

            @Override
            public void listenerUnregistered() {
                log("BusAttachment --> listenerUnregistered");
            }

            @Override
            public void foundAdvertisedName(String name, short transport,
                                            String namePrefix) {
                log("BusAttachment --> foundAdvertisedName-->name: " + name);
                log("BusAttachment --> foundAdvertisedName-->transport: "
                        + transport);
                log("BusAttachment --> foundAdvertisedName-->namePrefix: "
                        + namePrefix);

                // Discovery results are only reported here; nothing in this listener joins a
                // session, so the found name has to be passed to bindSession by whoever handles
                // the callback.
                if (ajCallback != null) {
                    ajCallback.foundAdvertisedName(name);
                }

            }

            @Override
            public void lostAdvertisedName(String name, short transport,
                                           String namePrefix) {
                log("BusAttachment --> lostAdvertisedName-->name: " + name);
                log("BusAttachment --> lostAdvertisedName-->transport: "
                        + transport);
                log("BusAttachment --> lostAdvertisedName-->namePrefix: "
                        + namePrefix);

                if (ajCallback != null) {
                    ajCallback.lostAdvertisedName(name);
                }
            }

            @Override
            public void busStopping() {
                log("BusAttachment --> busStopping");
                synchronized (locker) {
                    locker.notify();
                }
                busAttachment.unregisterBusListener(busListener);
                // From here the field is null, so createBusAttachment must run again before
                // bindSession can use the bus.
                busAttachment = null;
            }

            @Override
            public void busDisconnected() {
                log("BusAttachment --> busDisconnected");
            }
        };

        busAttachment.registerBusListener(busListener);

        // Each step runs only if the one before returned OK, so the returned status is either the
        // first failure or the result of connect. The object path "/aj" is the same path
        // bindSession uses for the remote proxy.
        Status status = busAttachment.registerBusObject(this, "/aj");

        if (status == Status.OK) {
            status = busAttachment.registerSignalHandlers(this);
            if (status == Status.OK) {
                status = busAttachment.connect();
            }
        }
        return status;
    }

    /**
     * 当遇到连接错误时，尝试注册状态
     */
    public void reconnect() {
        log("reconnect");
        if (busAttachment != null) {
            busAttachment.disconnect();
            try {
                synchronized (locker) {
                    // Waits up to five seconds for the disconnect to stop the bus; on timeout it
                    // carries on and tries to connect anyway.
                    locker.wait(5000);
                }
            } catch (InterruptedException e) {
                LogUtils.exception(e);
            }
            // busStopping ends the wait once the attachment is released; there is nothing to connect.
            if (busAttachment == null) return;
            Status status = busAttachment.connect();
            log("busAttachment.reconnect.status=" + status);
            if (status == Status.OK) {
                // After reconnecting, the listener and signal handlers are registered again and
                // discovery is restarted; this class starts name discovery only here, not in
                // createBusAttachment.
                busAttachment.registerBusListener(busListener);
                busAttachment.registerSignalHandlers(this);
                busAttachment.findAdvertisedName(NAME_PREFIX);
            }
        }
    }


    public void bindSession(String serviceName) {
        // Message traffic, not multipoint, any proximity, over TCP only.
        SessionOpts sessionOpts = new SessionOpts(SessionOpts.TRAFFIC_MESSAGES, false,
                SessionOpts.PROXIMITY_ANY, SessionOpts.TRANSPORT_TCP);
        Mutable.IntegerValue sessionIdOutput = new Mutable.IntegerValue();
        // Blocks until the join is answered; the listener is attached to this session only.
        Status status = busAttachment.joinSession(serviceName, CONTACT_PORT,
                sessionIdOutput, sessionOpts, new SessionListener() {

                    // Runs on an AllJoyn thread when the joined session drops: the callback hears
                    // first, then all session state is cleared, so the forwarding methods fall
                    // back to their empty results.
                    @Override
                    public void sessionLost(int sessionId, int reason) {
                        Log.d(TAG, "BusListener.sessionLost(sessionId=" + sessionId + ",reason=" + reason
                                + ")");

                        if (ajCallback != null) {
                            ajCallback.sessionLost(sessionId, reason);
                        }
                        sessionJoined = false;
                        session = 0;
                        proxyInterface = null;
                        if (proxyBusObject != null) {
                            proxyBusObject.release();
                        }
                        proxyBusObject = null;
                    }
                });
        log("bindSession-->" + status);

        // On failure the provider is left unbound; only a join-reply failure, matched by the
        // status name, also triggers reconnect, which can block for up to five seconds.
        if (status != Status.OK) {
            sessionJoined = false;
            session = 0;
            proxyBusObject = null;
            proxyInterface = null;
            if ("ALLJOYN_JOINSESSION_REPLY_FAILED".equals(status.name())) {
                reconnect();
            }
        } else {
            sessionJoined = true;
            // The session id filled in by joinSession is needed both for the proxy and for
            // leaveSession.
            session = sessionIdOutput.value;
            // The proxy targets object path "/aj" on the service within this session and exposes
            // only AJInterface.
            proxyBusObject = busAttachment.getProxyBusObject(serviceName, "/aj", session,
                    new Class<?>[]{AJInterface.class});
            proxyInterface = proxyBusObject.getInterface(AJInterface.class);

            if (ajCallback != null) {
                ajCallback.sessionCreated(session);
            }
        }
    }

    public void unbindSession() {
        if (proxyInterface != null) {
            proxyInterface = null;
        }

        log("unbindSession");
        // Only leaves when a join succeeded; session keeps its old id afterwards, but setting
        // sessionJoined to false prevents leaving twice.
        if (sessionJoined) {
            log("leaveSession");
            busAttachment.leaveSession(session);
            sessionJoined = false;
        }
        if (proxyBusObject != null) {
            log("proxyBusObject.release");
            // An exception from release is swallowed, in which case proxyBusObject keeps its
            // reference.
            try {
                proxyBusObject.release();
                proxyBusObject = null;
            } catch (Exception e) {
                ;
            }

        }
    }

    /**
     * 断开 BusAttachment 对象的总线连接
     */

    public void disconnect() {
        // Signal handlers are dropped and discovery is cancelled before disconnecting; an absent
        // or unconnected attachment is left untouched.
        if (null != busAttachment && busAttachment.isConnected()) {
            busAttachment.unregisterSignalHandlers(this);
            busAttachment.cancelFindAdvertisedName(NAME_PREFIX);
            busAttachment.disconnect();
        }
    }

    /**
     * 释放 BusAttachment 对象。
     */
    public void releaseBusAttachment() {
        // Undoes createBusAttachment in reverse: discovery, signal handlers and the bus object are
        // removed, the bus is disconnected if still connected, and then its native resources are
        // released.
        if (busAttachment != null) {
            busAttachment.cancelFindAdvertisedName(NAME_PREFIX);
            busAttachment.unregisterSignalHandlers(this);
            busAttachment.unregisterBusObject(this);
            if (busAttachment.isConnected()) {
                busAttachment.disconnect();
            }
            busAttachment.release();
        }

    }


    /**
     * registerSignalHandlers(this) binds each annotated handler to the interface named NAME_PREFIX
     * and to the signal named in its annotation; each handler logs and then forwards to ajCallback
     * if one is set.
     */
    @Override
    @BusSignalHandler(iface = NAME_PREFIX, signal = "onServiceNotify")
    public void onServiceNotify(String action) throws BusException {
        log("onServiceNotify-->" + action);
        if (ajCallback != null) {
            ajCallback.onServiceNotify(action);
        }
    }

    /**
     * 总线文件传输启动通知
     */
    @Override
    @BusSignalHandler(iface = NAME_PREFIX, signal = "onFileTransfer")
    public void onFileTransfer(String ipAddress, int port) throws BusException {
        log("onFileTransfer-->ip: " + ipAddress + " ;port " + port);
        if (ajCallback != null) {
            ajCallback.onFileTransfer(ipAddress, port);
        }
    }

    @Override
    @BusSignalHandler(iface = NAME_PREFIX, signal = "onProtectState")
    public void onProtectState(int fid, int state) throws BusException {
        log("onProtectState-->fid: " + fid + " ;state " + state);

        if (ajCallback != null) {
            ajCallback.onProtectState(fid, state);
        }
    }

    @Override
    @BusSignalHandler(iface = NAME_PREFIX, signal = "onAppVersion")
    public void onAppVersion(final String versionCode, final String versionName) throws BusException {

        // Signals come on a bus thread, which has no Looper to show a Toast from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.getInstance(), "onAppVersion-->versionCode=" + versionCode + "   versionName-->" + versionName, Toast.LENGTH_SHORT).show();
            }
        });


        log("onProtectState-->onAppVersion: " + versionCode + " ;versionName " + versionName);
        // The callback is invoked on the bus thread right after posting, so it may run before the
        // Toast appears.
        if (ajCallback != null) {
            ajCallback.onAppVersion(versionCode, versionName);
        }
    }

    @Override
    @BusSignalHandler(iface = NAME_PREFIX, signal = "onUpdateAppTransfer")
    public void onUpdateAppTransfer(String ipAddress, int port) throws BusException {

        log("onUpdateAppTransfer-->ip: " + ipAddress + " ;port " + port);
        if (ajCallback != null) {
            ajCallback.onUpdateAppTransfer(ipAddress, port);
        }
    }

    /**
     * 获取摄像机应用的版本号
     */
    @Override
    public String[] getAppVersion() throws BusException {
        log("getAppVersion-----");
        // The remote methods below call through the proxy only while a session is bound; otherwise
        // they return an empty array or false, which callers cannot tell apart from an empty or
        // negative reply.
        if (proxyInterface != null) {
            return proxyInterface.getAppVersion();
        }
        return new String[]{};
    }

    /**
     * 升级摄像机程序
     */
    @Override
    public boolean updateApp(String versionCode, String versionName) throws BusException {
        log("updateApp----->versionCode" + versionCode + "; versionName" + versionName);

        if (proxyInterface != null) {
            return proxyInterface.updateApp(versionCode, versionName);
        }
        return false;
    }

    /**
     * 关闭数据文件传输链接通道
     */
    @Override
    public boolean closeFileTransfer() throws BusException {
        return proxyInterface != null ? proxyInterface
                .closeFileTransfer() : false;
    }

    /**
     * 请求设备上的视频文件信息
     */
    @Override
    public TransferFile[] requestFile(int type) throws BusException {
        return proxyInterface != null ? proxyInterface.requestFile(type)
                : new TransferFile[]{};
    }

    /**
     * 触发文件同步到APP
     */
    @Override
    public boolean synFile(TransferFile[] files) throws BusException {
        return proxyInterface != null ? proxyInterface.synFile(files) :
                false;
    }

    /**
     * 设置摄像机保护文件
     */
    @Override
    public int[] setProtectFile(TransferFile[] files) throws BusException {
        int[] result;
        if (proxyInterface != null) {
            // Each file is logged before the remote call, so files must be non-null while a
            // session is bound; without a session the array is never read.
            for (TransferFile file : files) {
                LogUtils.d(TAG, "ajProvider.setProtectFile-->" + file);
            }
            result = proxyInterface.setProtectFile(files);
        } else {
            result = new int[]{};
        }
        return result;
    }

    /**
     * 删除摄像机端文件
     */
    @Override
    public int[] removeFile(int[] fids) throws BusException {
        return proxyInterface != null ? proxyInterface
                .removeFile(fids) : new int[]{};
    }

    @Override
    public boolean isAutoSyncProtect() throws BusException {
        return proxyInterface != null ? proxyInterface
                .isAutoSyncProtect() : false;
    }


    @Override
    public TimeCondition[] requestCondition(String cond, int count) throws BusException {
        return proxyInterface != null ? proxyInterface
                .requestCondition(cond, count) : new TimeCondition[]{};
    }

    /**
     * 请求摄像机上符合条件的视频文件信息
     */
    @Override
    public TransferFile[] requestFileByCondition(String cond) throws BusException {
        return proxyInterface != null ? proxyInterface
                .requestFileByCondition(cond) : new TransferFile[]{};
    }

    /**
     * 关闭升级链接通道
     */
    @Override
    public boolean closeUpdateAppTransfer() throws BusException {
        LogUtils.d("closeUpdateAppTransfer");
        return proxyInterface != null ? proxyInterface
                .closeUpdateAppTransfer() : false;
    }

    @Override
    public boolean setWifiApPwd(String wifiPwd) throws BusException {
        return proxyInterface != null ? proxyInterface
                .setWifiApPwd(wifiPwd) : false;
    }

    /**
     * 设备重启
     */
    @Override
    public boolean requestReboot() throws BusException {
        return proxyInterface != null ? proxyInterface
                .requestReboot() : false;
    }


    /**
     * Only one callback is held; a new one replaces the previous one, and null is allowed because
     * every use checks for it.
     */
    public void setOnAJCallback(AJCallback ajCallbackImpl) {
        ajCallback = ajCallbackImpl;
    }

    /**
     * All messages go out under the class TAG.
     */
    private void log(String msg) {
        LogUtils.d(TAG, msg);
    }
}
