/*
 * Drives an AllJoyn client through a hierarchical state machine. openAlljoyn creates and connects
 * a BusAttachment, discovery searches for names under NAME_PREFIX, the first name found is joined
 * as a session, and the bound state holds a proxy to the peer's /aj object for file queries and
 * syncs. Bus callbacks never act themselves; they post messages, and a state returns false for
 * anything it does not handle, leaving it to the state it was added under. Several steps pass data
 * forward by deferring a message and then transitioning, so the next state sees it first.
 * closeAlljoyn unwinds in order: leave the session, then release the bus.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.model.remote.TimeCondition;
import com.quameren.icdr.core.model.remote.TransferFile;
import com.quameren.icdr.core.processor.base.AbsState;
import com.quameren.icdr.core.processor.base.AbsStateMachine;
import com.quameren.icdr.core.provider.base.AJInterface;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.ProxyBusObject;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.annotation.BusSignalHandler;

/**
 * Implementing both interfaces lets this same instance be registered at /aj and receive the signal
 * handlers declared below.
 */
public class AJControlMachine extends AbsStateMachine implements AJInterface, BusObject {

    /**
     * Used three ways: as the bus attachment's application name, as the prefix for discovery and
     * as the signal interface name.
     */
    private static final String NAME_PREFIX = "com.quameren.icdr.libs.aj";

    /**
     * Commands are AJ_CMD_BASE plus 1 to 10 (for example AJ_CMD_DOWNLOAD = 5010), apart from the
     * query code, which is -5007. The AJ_MSG_* events use 6001 to 6005, so no command code equals
     * an event code.
     */
    private static final int AJ_CMD_BASE = 5000;
    //create,init bus attachment
    private static final int AJ_CMD_CREATE = AJ_CMD_BASE + 1;
    //start find
    private static final int AJ_CMD_START_DISCOVERY = AJ_CMD_BASE + 2;
    //bind
    private static final int AJ_CMD_BIND = AJ_CMD_BASE + 3;
    //unbind
    private static final int AJ_CMD_UNBIND = AJ_CMD_BASE + 4;
    //stop find
    private static final int AJ_CMD_STOP_DISCOVERY = AJ_CMD_BASE + 5;
    //release,destroy bus attachment
    private static final int AJ_CMD_RELEASE = AJ_CMD_BASE + 6;

    //query file list
    private static final int AJ_CMD_QUERY = -5000 - 7;
    /**
     * These three reach BindedState through arg1, not what, because that state switches on arg1.
     * This leaves what free to carry a file id for delete.
     */
    private static final int AJ_CMD_DELETE = AJ_CMD_BASE + 8;
    private static final int AJ_CMD_PROTECT = AJ_CMD_BASE + 9;
    private static final int AJ_CMD_DOWNLOAD = AJ_CMD_BASE + 10;

    /**
     * Events the states react to. Channel find, channel lost and session lost are posted from bus
     * callbacks.
     */
    private static final int AJ_MSG_BASE = 6000;
    private static final int AJ_MSG_CHANNEL_FIND = AJ_MSG_BASE + 1;
    private static final int AJ_MSG_CHANNEL_LOST = AJ_MSG_BASE + 2;
    private static final int AJ_MSG_SESSION_BINDED = AJ_MSG_BASE + 3;
    private static final int AJ_MSG_SESSION_UNBINDED = AJ_MSG_BASE + 4;
    private static final int AJ_MSG_SESSION_LOST = AJ_MSG_BASE + 5;


    /**
     * Session port passed to joinSession. The peer has to offer a session on this same port.
     */
    private static final short CONTACT_PORT = 27;


    /**
     * The six states that transitions name are kept as fields. DefaultState and InitialState are
     * needed only in the constructor.
     */
    private CreateState createState = new CreateState();

    private DiscoveryState discoveryState = new DiscoveryState();

    private BindState bindState = new BindState();

    private BindedState bindedState = new BindedState();

    private UnbindState unbindState = new UnbindState();

    private ReleaseState releaseState = new ReleaseState();

    /**
     * Null whenever no bus is set up. CreateState builds one only when this is null, and
     * ReleaseState sets it back to null.
     */
    private BusAttachment busAttachment;

    /**
     * Kept so BindState can re-register it after a reconnect and ReleaseState can unregister it.
     */
    private BusListener busListener;
    private Context mContext;

    /**
     * Factory that also starts the machine. The machine then waits in InitialState until
     * openAlljoyn.
     */
    public static AJControlMachine makeNetworkStateMachine(Context context) {
        AJControlMachine sm = new AJControlMachine("AJControlMachine", context);
        sm.start();
        return sm;
    }

    /**
     * Builds the tree with Default at the root and Initial, Create and Release under it.
     * Discovery, Bind and Unbind sit under Create, and Binded sits under Bind. For example, an
     * AJ_CMD_RELEASE arriving in Binded is not matched by Binded or Bind, so CreateState handles
     * it.
     */
    protected AJControlMachine(String name, Context context) {
        super(name);
        mContext = context;

        DefaultState mDefaultState = new DefaultState();
        InitialState mInitialState = new InitialState();

        addState(mDefaultState);
        //initial
        addState(mInitialState, mDefaultState);
        //create,release
        addState(createState, mDefaultState);
        addState(releaseState, mDefaultState);

        //discovery,bind
        addState(discoveryState, createState);

        //bind,unbind
        addState(bindState, createState);
        addState(bindedState, bindState);
        addState(unbindState, createState);

        // Nothing happens until CMD_INITIAL_STATE moves Initial to Release, which then waits for
        // AJ_CMD_CREATE.
        setInitialState(mInitialState);
    }

    /*
    set up bus attachment environment
     */
    private Status initBusAttachment() {
        // The attachment takes NAME_PREFIX as its application name and is set to receive remote
        // messages.
        busAttachment = new BusAttachment(NAME_PREFIX,
                BusAttachment.RemoteMessage.Receive);

        // Turns found and lost advertised names into AJ_MSG_CHANNEL_FIND and AJ_MSG_CHANNEL_LOST
        // messages whose Bundle holds name, namePrefix and transport. The states, not the
        // callback, decide what to do.
        busListener = new BusListener() {
            @Override
            public void listenerRegistered(BusAttachment busAttachment) {
                LogUtils.d("BusAttachment --> listenerRegistered");
            }

            @Override
            public void listenerUnregistered() {
                LogUtils.d("BusAttachment --> listenerUnregistered");
            }

            @Override
            public void foundAdvertisedName(String name, short transport, String namePrefix) {
                LogUtils.d("BusAttachment --> foundAdvertisedName-->name: " + name);
                LogUtils.d("BusAttachment --> foundAdvertisedName-->transport: " + transport);
                LogUtils.d("BusAttachment --> foundAdvertisedName-->namePrefix: " + namePrefix);
                //inform state machine
                Bundle channel = new Bundle();
                channel.putString("name", name);
                channel.putString("namePrefix", namePrefix);
                channel.putShort("transport", transport);
                Message msg = Message.obtain();
                msg.setData(channel);
                msg.what = AJ_MSG_CHANNEL_FIND;
                sendMessage(msg);
            }

            @Override
            public void lostAdvertisedName(String name, short transport, String namePrefix) {
                LogUtils.d("BusAttachment --> lostAdvertisedName-->name: " + name);
                LogUtils.d("BusAttachment --> lostAdvertisedName-->transport: " + transport);
                LogUtils.d("BusAttachment --> lostAdvertisedName-->namePrefix: " + namePrefix);
                //inform state machine
                Bundle channel = new Bundle();
                channel.putString("name", name);
                channel.putString("namePrefix", namePrefix);
                channel.putShort("transport", transport);
                Message msg = Message.obtain();
                msg.setData(channel);
                msg.what = AJ_MSG_CHANNEL_LOST;
                sendMessage(msg);
            }

            @Override
            public void busStopping() {
                LogUtils.d("BusAttachment --> busStopping");
            }

            @Override
            public void busDisconnected() {
                LogUtils.d("BusAttachment --> busDisconnected");
            }
        };
        busAttachment.registerBusListener(busListener);

        // Registers this object at /aj, then connects, then registers the @BusSignalHandler
        // methods. Each step runs only if the one before returned OK, and the first non-OK status
        // is returned to CreateState.
        Status status = busAttachment.registerBusObject(this, "/aj");
        if (status == Status.OK) {
            status = busAttachment.connect();
            if (status == Status.OK) {
                status = busAttachment.registerSignalHandlers(this);
            }
        }
        return status;
    }

    /**
     * Entry state. It reacts to the start command alone; anything sent earlier goes unhandled.
     */
    private class InitialState extends AbsState {
        @Override
        public boolean processMessage(Message msg) {
            boolean result = false;
            switch (msg.what) {
                //start command
                case CMD_INITIAL_STATE: {
                    transitionTo(releaseState);
                    result = true;
                }
                break;
            }
            return result;
        }
    }

    /**
     * Parent of Discovery, Bind and Unbind, so its AJ_CMD_RELEASE case catches a release sent
     * while in any of them.
     */
    private class CreateState extends AbsState {

        @Override
        public boolean processMessage(Message msg) {
            boolean result = true;
            switch (msg.what) {
                case AJ_CMD_CREATE: {
                    // A repeat AJ_CMD_CREATE while the bus exists is consumed and does nothing, so
                    // the current state is kept.
                    if (busAttachment == null) {
                        Status status = initBusAttachment();
                        LogUtils.d(status);
                        if (status != Status.OK) {
                            // On failure the half-built bus is torn down. The deferred
                            // AJ_CMD_RELEASE is handled first in ReleaseState, which unregisters
                            // and nulls busAttachment so a later AJ_CMD_CREATE can try again.
                            deferMessage(obtainMessage(AJ_CMD_RELEASE));
                            transitionTo(releaseState);
                        } else {
                            transitionTo(discoveryState);
                        }
                    }
                }
                break;
                case AJ_CMD_RELEASE: {
                    // ReleaseState does the teardown, so the command is re-queued for it. Leaving
                    // the child states on the way runs their exit, so for example BindedState
                    // releases its proxy.
                    deferMessage(obtainMessage(AJ_CMD_RELEASE));
                    transitionTo(releaseState);
                }
                break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    }

    private class DiscoveryState extends AbsState {

        @Override
        public void enter() {
            super.enter();
            // The search restarts every time this state is entered, including after a failed join.
            // It is skipped when there is no bus or the bus is not connected.
            if (busAttachment != null) {
                if (busAttachment.isConnected())
                    busAttachment.findAdvertisedName(NAME_PREFIX);
            }

        }

        @Override
        public boolean processMessage(Message msg) {
            boolean result = true;
            switch (msg.what) {
                case AJ_MSG_CHANNEL_FIND: {
                    LogUtils.d("AJ_MSG_CHANNEL_FIND");
                    // The found channel's Bundle is copied into an AJ_CMD_BIND deferred to
                    // BindState, so the join uses the name just found.
                    Message bind = new Message();
                    bind.copyFrom(msg);
                    bind.what = AJ_CMD_BIND;
                    deferMessage(bind);
                    transitionTo(bindState);
                }
                break;
                // A name lost while still searching is consumed here and changes nothing.
                case AJ_MSG_CHANNEL_LOST: {

                }
                break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        /**
         * Stops the search started in enter.
         */
        @Override
        public void exit() {
            super.exit();
            if (busAttachment != null) {
                if (busAttachment.isConnected())
                    busAttachment.cancelFindAdvertisedName(NAME_PREFIX);
            }
        }
    }

    /**
     * Joins the session. As the parent of BindedState, it also receives the session lost, channel
     * lost and unbind messages while bound.
     */
    private class BindState extends AbsState {

        /**
         * Last joined session id, -1 before any join. AJ_CMD_UNBIND passes it on in arg1.
         */
        private int session = -1;

        @Override
        public boolean processMessage(Message msg) {
            boolean result = true;
            switch (msg.what) {
                case AJ_CMD_BIND: {
                    Bundle channel = msg.getData();
                    String chanelName = channel.getString("name");
                    // Message traffic, not multipoint, any proximity, over TCP.
                    SessionOpts sessionOpts = new SessionOpts(
                            SessionOpts.TRAFFIC_MESSAGES, false, SessionOpts.PROXIMITY_ANY,
                            SessionOpts.TRANSPORT_TCP);
                    Mutable.IntegerValue sessionId = new Mutable.IntegerValue();
                    // joinSession fills sessionId on success. The listener posts
                    // AJ_MSG_SESSION_LOST, which this state turns into a return to discovery.
                    Status status =
                            busAttachment.joinSession(chanelName, CONTACT_PORT, sessionId, sessionOpts,
                                    new SessionListener() {
                                        @Override
                                        public void sessionLost(int sessionId, int reason) {
                                            Log.d("AbsState", "BusListener.sessionLost(sessionId=" + sessionId + ",reason=" + reason + ")");
                                            sendMessage(AJ_MSG_SESSION_LOST);
                                        }
                                    });

                    if (status != Status.OK) {
                        LogUtils.d(status);
                        // For an unreachable reply, the bus is disconnected and reconnected and
                        // the listener re-registered before searching again. Any other failure
                        // goes straight back to DiscoveryState, whose enter restarts the search.
                        if (status == Status.ALLJOYN_JOINSESSION_REPLY_UNREACHABLE) {
                            busAttachment.disconnect();
                            busAttachment.connect();
                            busAttachment.unregisterBusListener(busListener);
                            busAttachment.registerBusListener(busListener);
                        }
                        transitionTo(discoveryState);
                    } else {
                        session = sessionId.value;
                        //notify components--binded
                        Message binded = new Message();
                        // sessionId is added to the Bundle of the current message itself, and the
                        // deferred message carries the same Bundle. So BindedState.enter, reading
                        // getCurrentMessage().getData(), finds both name and sessionId.
                        channel.putInt("sessionId", sessionId.value);
                        binded.setData(channel);
                        deferMessage(binded);
                        transitionTo(bindedState);
                    }

                }
                break;
                case AJ_MSG_SESSION_BINDED: {
                    transitionTo(bindedState);
                }
                break;
                // Losing the channel or session while joining or bound goes back to discovery.
                // Leaving BindedState on the way runs its exit, which releases the proxy.
                case AJ_MSG_CHANNEL_LOST:
                case AJ_MSG_SESSION_LOST:
                    //start to discovery rather than binding
                    transitionTo(discoveryState);
                    break;
                // arg1 carries the session to leave; UnbindState.enter reads it from the current
                // message, so it is set on this message as well as on the deferred copy.
                case AJ_CMD_UNBIND: {
                    Message unbind = new Message();
                    unbind.copyFrom(msg);
                    unbind.what = AJ_CMD_UNBIND;
                    unbind.arg1 = session;
                    msg.arg1 = session;
                    deferMessage(unbind);
                    transitionTo(unbindState);
                }
                break;
                // Consumed here with no effect.
                case AJ_MSG_SESSION_UNBINDED: {

                }
                break;

                default:
                    result = false;
                    break;
            }
            return result;
        }
    }

    /**
     * Holds the proxy to the peer's /aj object and the file lists last fetched through it. exit
     * clears all of them.
     */
    private class BindedState extends AbsState {

        private ProxyBusObject proxyBusObject;
        private AJInterface proxy;

        private int sessionId = -1;
        /**
         * Results of the last query for each type. Type 2 fills transferFiles_protect, and any
         * other type fills transferFiles_normal.
         */
        private TransferFile[] transferFiles_normal;
        private TransferFile[] transferFiles_protect;

        @Override
        public void enter() {
            super.enter();
            LogUtils.d("notify components--binded");
            // BindState set this Bundle before the transition: name is the peer's bus name and
            // sessionId is the joined session.
            Bundle channel = getCurrentMessage().getData();
            sessionId = channel.getInt("sessionId");
            // Proxy to object path /aj on the peer over the joined session. Calls made on proxy
            // are carried out by the peer.
            proxyBusObject = busAttachment.getProxyBusObject(channel.getString("name"),
                    "/aj",
                    sessionId,
                    new Class[]{AJInterface.class});
            proxy = proxyBusObject.getInterface(AJInterface.class);
        }

        @Override
        public boolean processMessage(Message msg) {

            boolean result = true;
            // Dispatches on arg1, not what. Messages whose arg1 is 0, such as the ones
            // closeAlljoyn sends, match no case and go on to BindState.
            switch (msg.arg1) {
                case AJ_CMD_QUERY://update file's list
                {
                    if (proxy != null) {
                        try {
                            // Example: query(2) calls requestFile(2) on the peer and stores the
                            // reply in transferFiles_protect, while query(0) stores it in
                            // transferFiles_normal. On a BusException the trace is printed and the
                            // old array is kept.
                            if (msg.arg2 == 2) {
                                transferFiles_protect = proxy.requestFile(msg.arg2);
                                LogUtils.d("transferFiles_protect.length-->" + transferFiles_protect.length);
                            } else {
                                transferFiles_normal = proxy.requestFile(msg.arg2);
                                LogUtils.d("transferFiles_normal.length-->" + transferFiles_normal.length);
                            }

                        } catch (BusException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case AJ_CMD_DELETE: {

                }
                break;
                case AJ_CMD_PROTECT: {

                }
                break;
                case AJ_CMD_DOWNLOAD: {
                    // Sends only the first cached protected file, so a query(2) that returned
                    // files has to come first. With none cached, nothing is sent.
                    if (transferFiles_protect != null && transferFiles_protect.length > 0) {
                        try {
                            proxy.synFile(new TransferFile[]{
                                    transferFiles_protect[0]
                            });
                        } catch (BusException e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;
                case AJ_CMD_BIND: {

                }
                break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public void exit() {
            // Runs on every way out of Binded (unbind, session or channel lost, release), so the
            // proxy is released and the cached lists and sessionId are reset each time.
            super.exit();
            LogUtils.d("notify components--unbinded");
            if (proxyBusObject != null)
                proxyBusObject.release();
            proxy = null;
            transferFiles_normal = null;
            transferFiles_protect = null;
            sessionId = -1;
        }

    }

    private class UnbindState extends AbsState {

        @Override
        public void enter() {
            super.enter();
            // BindState put the session id in arg1 of the message that caused the transition. A
            // value of -1 means no session was joined, so there is nothing to leave.
            int sessionId = getCurrentMessage().arg1;
            if (sessionId != -1) {
                busAttachment.leaveSession(sessionId);
            }

        }

        @Override
        public boolean processMessage(Message msg) {
            boolean result = true;
            switch (msg.what) {
                case AJ_MSG_SESSION_UNBINDED:
                // Repeated unbind requests, the deferred copy included, are absorbed here.
                case AJ_CMD_UNBIND: {

                }
                break;
                // A new bind goes through discovery again rather than joining directly.
                case AJ_CMD_BIND: {
                    transitionTo(discoveryState);
                }
                break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    }

    /**
     * Resting state after start and after teardown. Only AJ_CMD_CREATE leaves it.
     */
    private class ReleaseState extends AbsState {
        @Override
        public boolean processMessage(Message msg) {
            boolean result = true;
            switch (msg.what) {
                case AJ_CMD_CREATE: {
                    // Re-queued so that CreateState, not this state, builds the bus.
                    deferMessage(obtainMessage(AJ_CMD_CREATE));
                    transitionTo(createState);
                }
                break;
                case AJ_CMD_RELEASE: {
                    // Teardown runs in reverse of initBusAttachment: signal handlers and the bus
                    // object are unregistered, the bus is disconnected if connected, the listener
                    // is removed, and then the attachment is released and nulled. A release with
                    // no bus does nothing.
                    if (busAttachment != null) {
                        busAttachment.unregisterSignalHandlers(AJControlMachine.this);
                        busAttachment.unregisterBusObject(AJControlMachine.this);
                        if (busAttachment.isConnected())
                            busAttachment.disconnect();
                        busAttachment.unregisterBusListener(busListener);
                        busAttachment.release();
                        busAttachment = null;
                    }
                }
                break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    }

    /**
     * Any queued query is dropped first, so only the latest type waits. what and arg1 both hold
     * AJ_CMD_QUERY: what lets cancelQuery remove it, and arg1 is the value BindedState matches on.
     * arg2 carries the file type.
     */
    public void query(int type) {
        cancelQuery();
        Message msg = Message.obtain();
        msg.what = AJ_CMD_QUERY;
        msg.arg1 = AJ_CMD_QUERY;
        msg.arg2 = type;
        sendMessage(msg);
    }

    /**
     * what is set to the file's fid so cancelDelete(fid) can drop the message. An earlier queued
     * delete for the same fid is removed first, leaving a single one.
     */
    public void delete(TransferFile transferFile) {
        cancelDelete(transferFile.fid);
        Message msg = Message.obtain();
        msg.what = transferFile.fid;
        msg.arg1 = AJ_CMD_DELETE;
        msg.obj = transferFile;
        sendMessage(msg);
    }

    public void protect(TransferFile transferFile) {
        Message msg = Message.obtain();
        msg.arg1 = AJ_CMD_PROTECT;
        sendMessage(msg);
    }

    /**
     * BindedState answers this by syncing the first cached protected file.
     */
    public void download(TransferFile transferFile) {
        Message msg = Message.obtain();
        msg.arg1 = AJ_CMD_DOWNLOAD;
        sendMessage(msg);
    }

    public void cancelQuery() {
        removeMessages(AJ_CMD_QUERY);
    }

    public void cancelDelete(int fid) {
        removeMessages(fid);
    }

    public void cancelProtect(int fid) {
        removeMessages(fid);
    }

    public void cancelDownload(int fid) {
        removeMessages(fid);
    }

    /**
     * Both messages are queued in order, so the start command has put the machine in ReleaseState
     * before AJ_CMD_CREATE reaches it. After closeAlljoyn, calling this again rebuilds the bus
     * through ReleaseState and CreateState.
     */
    public void openAlljoyn() {
        sendMessage(CMD_INITIAL_STATE);
        sendMessage(AJ_CMD_CREATE);
    }

    /**
     * Unbind goes first so the session is left through BindState and UnbindState. Only then does
     * CreateState pass the release on to ReleaseState, which tears down the bus.
     */
    public void closeAlljoyn() {
        sendMessage(AJ_CMD_UNBIND);
        sendMessage(AJ_CMD_RELEASE);
    }
    /*
    all-Joyn
     */

    @Override
    @BusSignalHandler(iface = NAME_PREFIX, signal = "onServiceNotify")
    public void onServiceNotify(String message) {
        // Called for the onServiceNotify signal once registerSignalHandlers has run. Each of the
        // three handlers here only logs its arguments.
        LogUtils.d("onServiceNotify-->" + message);
    }

    @Override
    @BusSignalHandler(iface = NAME_PREFIX, signal = "onFileTransfer")
    public void onFileTransfer(String ip, int port) {
        LogUtils.d("onFileTransfer-->ip: " + ip + " ;port " + port);
    }

    @Override
    @BusSignalHandler(iface = NAME_PREFIX, signal = "onProtectState")
    public void onProtectState(int fid, int state) throws BusException {
        LogUtils.d("onProtectState-->fid: " + fid + " ;state " + state);
    }

    /*
    interface
     */

    @Override
    public TransferFile[] requestFile(int type) throws BusException {
        return new TransferFile[0];
    }

    @Override
    public boolean synFile(TransferFile[] fileArray) throws BusException {
        return false;
    }

    @Override
    public int[] setProtectFile(TransferFile[] fileArray) throws BusException {
        return new int[0];
    }

    @Override
    public int[] removeFile(int[] ids) throws BusException {
        return new int[0];
    }

    @Override
    public boolean isAutoSyncProtect() throws BusException {
        return false;
    }

    @Override
    public String[] getAppVersion() throws BusException {
        return new String[0];
    }

    @Override
    public void onAppVersion(String versionCode, String versionName) throws BusException {

    }

    @Override
    public boolean updateApp(String versionCode, String versionName) throws BusException {
        return false;
    }

    @Override
    public void onUpdateAppTransfer(String ip, int port) throws BusException {

    }

    @Override
    public TimeCondition[] requestCondition(String time, int count) throws BusException {
        return new TimeCondition[0];
    }

    @Override
    public TransferFile[] requestFileByCondition(String time) throws BusException {
        return new TransferFile[0];
    }

    @Override
    public boolean closeUpdateAppTransfer() throws BusException {
        return false;
    }

    @Override
    public boolean setWifiApPwd(String pwd) throws BusException {
        return false;
    }

    @Override
    public boolean closeFileTransfer() throws BusException {
        return false;
    }

    @Override
    public boolean requestReboot() throws BusException {
        return false;
    }

    /**
     * Root of the tree. It returns false for every message, so a message that no state handles
     * ends unhandled here.
     */
    public class DefaultState extends AbsState {
        @Override
        public void enter() {
            super.enter();
        }

        @Override
        public boolean processMessage(Message msg) {
            return false;
        }

        @Override
        public void exit() {
            super.exit();
        }
    }

}
