// Stand-in for the in-car video recorder ("the device"): its Wi-Fi hotspot, its AllJoyn service
// over the in-process bus, and its download and firmware sockets.
package com.quameren.icdr.stub.device;

import android.util.Log;

import com.quameren.icdr.core.model.remote.TimeCondition;
import com.quameren.icdr.core.model.remote.TransferFile;
import com.quameren.icdr.core.provider.base.AJInterface;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.SignalEmitter;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The recorder. Its hotspot (an SSID and a WPA password) is told to a Hotspot listener, which
 * stands for the air between it and the phone. Its AllJoyn service com.quameren.icdr.libs.aj is
 * at /aj behind contact port 27 on the in-process bus. Its recordings are files in its folder:
 * normal/, protect/ and photo/, each named yyyyMMddHHmmss plus its suffix, with the position of
 * each in gps.txt. Its two sockets listen on 127.0.0.1: the download socket (6001, 6002, the
 * file's bytes, 6003) and the firmware socket (7001, the bytes, 7002). All integers on the
 * sockets are big-endian and each frame's length counts its id and payload.
 */
public class Device implements AJInterface, BusObject {

    public static final String NAME = "com.quameren.icdr.libs.aj";

    public static final String HOST = "127.0.0.1";

    private static final String TAG = "Device";

    private static final short CONTACT_PORT = 27;

    private static final String[] FOLDERS = {null, "normal", "protect", "photo"};

    private static final String ACTION_HAS_PROTECT = "action_has_protect";

    /**
     * The hotspot as the phone's Wi-Fi sees it: it comes up with a password and goes down.
     */
    public interface Hotspot {

        void up(String ssid, String password);

        void down(String ssid);
    }

    private final String ssid;

    private final File folder;

    private final int width;

    private final int height;

    private final BusAttachment bus = new BusAttachment("icdr-device", BusAttachment.RemoteMessage.Receive);

    private final Map<String, Integer> fids = new HashMap<String, Integer>();

    private Hotspot hotspot;

    /** The hotspot's password as configured; the hotspot takes it when it starts. */
    private volatile String apPassword;

    private volatile String versionCode;

    private volatile String versionName;

    /** The version of firmware received and not yet booted. */
    private String[] nextVersion;

    /** The sessions joined, oldest first. */
    private final List<Integer> sessions = new CopyOnWriteArrayList<Integer>();

    private volatile boolean running;

    private ServerSocket downloadServer;

    private ServerSocket firmwareServer;

    /** How long a reboot keeps the device down, in milliseconds. */
    private final int bootMillis = 1000;

    private volatile int boots;

    public Device(String ssid, String password, String versionCode, String versionName, File folder,
                  int width, int height) {
        this.ssid = ssid;
        this.apPassword = password;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.folder = folder;
        this.width = width;
        this.height = height;
        for (int type = 1; type <= 3; type++) {
            folder(type).mkdirs();
        }
        bus.registerBusObject(this, "/aj");
    }

    public void setHotspot(Hotspot hotspot) {
        this.hotspot = hotspot;
    }

    /** The folder of recordings of a file type: 1 normal video, 2 protected video, 3 photo. */
    public File folder(int fileType) {
        return new File(folder, FOLDERS[fileType]);
    }

    /** Writes where a recording was made into the device's GPS log. */
    public synchronized void position(String fileName, double latitude, double longitude, double speed,
                                      double altitude) throws IOException {
        FileWriter log = new FileWriter(new File(folder, "gps.txt"), true);
        log.write(fileName + " " + latitude + " " + longitude + " " + speed + " " + altitude + "\n");
        log.close();
    }

    public String getApPassword() {
        return apPassword;
    }

    /** How many times the device has come up. */
    public int getBoots() {
        return boots;
    }

    /** Powers on: the hotspot comes up, then the service. */
    public synchronized void start() {
        running = true;
        if (hotspot != null) {
            hotspot.up(ssid, apPassword);
        }
        busUp();
    }

    /** Powers off for good. */
    public synchronized void stop() {
        running = false;
        closeSockets();
        if (hotspot != null) {
            hotspot.down(ssid);
        }
        bus.release();
    }

    private void busUp() {
        bus.connect();
        bus.bindSessionPort(new Mutable.ShortValue(CONTACT_PORT),
                new SessionOpts(SessionOpts.TRAFFIC_MESSAGES, false, SessionOpts.PROXIMITY_ANY, SessionOpts.TRANSPORT_ANY),
                new SessionPortListener() {
                    @Override
                    public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
                        return sessionPort == CONTACT_PORT;
                    }

                    @Override
                    public void sessionJoined(short sessionPort, int id, String joiner) {
                        sessions.add(id);
                    }
                });
        bus.requestName(NAME, BusAttachment.ALLJOYN_NAME_FLAG_DO_NOT_QUEUE);
        bus.advertiseName(NAME, SessionOpts.TRANSPORT_TCP);
        boots++;
    }

    /**
     * Shortly after the answer went out, the hotspot and the service go down; after the boot
     * time the device comes back with the hotspot password and firmware it was given.
     */
    private void reboot() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                pause(300);
                synchronized (Device.this) {
                    if (!running) {
                        return;
                    }
                    Log.d(TAG, "rebooting");
                    closeSockets();
                    if (hotspot != null) {
                        hotspot.down(ssid);
                    }
                    bus.disconnect();
                    sessions.clear();
                }
                pause(bootMillis);
                synchronized (Device.this) {
                    if (!running) {
                        return;
                    }
                    if (nextVersion != null) {
                        versionCode = nextVersion[0];
                        versionName = nextVersion[1];
                        nextVersion = null;
                    }
                    Log.d(TAG, "up again, version " + versionName);
                    if (hotspot != null) {
                        hotspot.up(ssid, apPassword);
                    }
                    busUp();
                }
            }
        }, "Device reboot").start();
    }

    /**
     * The signals to the app: each goes out on the newest session still joined, as the app asks
     * over its newest one; sessions found lost on the way are forgotten.
     */
    private AJInterface signals() {
        return (AJInterface) Proxy.newProxyInstance(AJInterface.class.getClassLoader(), new Class<?>[]{AJInterface.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        for (int i = sessions.size() - 1; i >= 0; i--) {
                            Integer id = sessions.get(i);
                            try {
                                return method.invoke(new SignalEmitter(Device.this, id, SignalEmitter.GlobalBroadcast.Off)
                                        .getInterface(AJInterface.class), args);
                            } catch (InvocationTargetException e) {
                                sessions.remove(id);
                            }
                        }
                        return null;
                    }
                });
    }

    // The device's recordings

    /** Every recording, newest first. */
    private synchronized List<TransferFile> recordings() {
        Map<String, double[]> positions = new HashMap<String, double[]>();
        File log = new File(folder, "gps.txt");
        if (log.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(log));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    String[] parts = line.trim().split(" ");
                    if (parts.length == 5) {
                        positions.put(parts[0], new double[]{Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                                Double.parseDouble(parts[3]), Double.parseDouble(parts[4])});
                    }
                }
                reader.close();
            } catch (IOException e) {
                Log.w(TAG, "gps log: " + e);
            }
        }
        TreeMap<String, TransferFile> byName = new TreeMap<String, TransferFile>(Collections.reverseOrder());
        for (int type = 1; type <= 3; type++) {
            File[] files = folder(type).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                int dot = file.getName().lastIndexOf('.');
                if (dot != 14 || !file.getName().substring(0, 14).matches("\\d{14}")) {
                    continue;
                }
                TransferFile transferFile = new TransferFile();
                transferFile.fileName = file.getName().substring(0, dot);
                transferFile.fileSuffix = file.getName().substring(dot);
                transferFile.fileType = type;
                Integer fid = fids.get(transferFile.fileName);
                if (fid == null) {
                    fid = fids.size() + 1;
                    fids.put(transferFile.fileName, fid);
                }
                transferFile.fid = fid;
                transferFile.width = width;
                transferFile.height = height;
                double[] position = positions.get(transferFile.fileName);
                if (position != null) {
                    transferFile.latitude = position[0];
                    transferFile.longitude = position[1];
                    transferFile.speed = position[2];
                    transferFile.altitude = position[3];
                }
                transferFile.date = transferFile.fileName.substring(0, 8);
                transferFile.fileSize = file.length();
                byName.put(transferFile.fileName, transferFile);
            }
        }
        return new ArrayList<TransferFile>(byName.values());
    }

    private TransferFile byFid(int fid) {
        for (TransferFile transferFile : recordings()) {
            if (transferFile.fid == fid) {
                return transferFile;
            }
        }
        return null;
    }

    private File fileOf(TransferFile transferFile) {
        return new File(folder(transferFile.fileType), transferFile.fileName + transferFile.fileSuffix);
    }

    // AJInterface: methods the app calls

    @Override
    public String[] getAppVersion() throws BusException {
        return new String[]{versionCode, versionName};
    }

    @Override
    public boolean isAutoSyncProtect() throws BusException {
        return false;
    }

    /** The hours (yyyyMMddHH) with recordings at or before the given hour, newest first. */
    @Override
    public TimeCondition[] requestCondition(String condition, int count) throws BusException {
        long upTo = Long.parseLong(condition);
        TreeMap<String, Integer> hours = new TreeMap<String, Integer>(Collections.reverseOrder());
        for (TransferFile transferFile : recordings()) {
            String hour = transferFile.fileName.substring(0, 10);
            if (Long.parseLong(hour) <= upTo) {
                hours.put(hour, hours.containsKey(hour) ? hours.get(hour) + 1 : 1);
            }
        }
        List<TimeCondition> result = new ArrayList<TimeCondition>();
        for (Map.Entry<String, Integer> hour : hours.entrySet()) {
            if (result.size() == count) {
                break;
            }
            TimeCondition timeCondition = new TimeCondition();
            timeCondition.time = hour.getKey();
            timeCondition.count = hour.getValue();
            result.add(timeCondition);
        }
        return result.toArray(new TimeCondition[result.size()]);
    }

    /** The recordings of one hour (yyyyMMddHH), newest first. */
    @Override
    public TransferFile[] requestFileByCondition(String params) throws BusException {
        List<TransferFile> result = new ArrayList<TransferFile>();
        for (TransferFile transferFile : recordings()) {
            if (transferFile.fileName.startsWith(params)) {
                result.add(transferFile);
            }
        }
        return result.toArray(new TransferFile[result.size()]);
    }

    /** The recordings of one file type, newest first. */
    @Override
    public TransferFile[] requestFile(int type) throws BusException {
        List<TransferFile> result = new ArrayList<TransferFile>();
        for (TransferFile transferFile : recordings()) {
            if (transferFile.fileType == type) {
                result.add(transferFile);
            }
        }
        return result.toArray(new TransferFile[result.size()]);
    }

    /**
     * A normal video moves to protect/; one protected already stays. Each file's state (1
     * protected, 0 not) is signalled, and the protected ones are announced.
     */
    @Override
    public int[] setProtectFile(TransferFile[] files) throws BusException {
        List<Integer> protectedFids = new ArrayList<Integer>();
        for (TransferFile requested : files) {
            TransferFile transferFile = byFid(requested.fid);
            int state = 0;
            if (transferFile != null && transferFile.fileType == 1) {
                File target = new File(folder(2), transferFile.fileName + transferFile.fileSuffix);
                state = fileOf(transferFile).renameTo(target) ? 1 : 0;
            } else if (transferFile != null && transferFile.fileType == 2) {
                state = 1;
            }
            if (state == 1) {
                protectedFids.add(requested.fid);
            }
            // in the order the app's handler reads them: the file's id, then its state
            signals().onProtectState(requested.fid, state);
        }
        if (!protectedFids.isEmpty()) {
            signals().onServiceNotify(ACTION_HAS_PROTECT);
        }
        return toArray(protectedFids);
    }

    @Override
    public int[] removeFile(int[] fileIds) throws BusException {
        List<Integer> removed = new ArrayList<Integer>();
        for (int fid : fileIds) {
            TransferFile transferFile = byFid(fid);
            if (transferFile != null && fileOf(transferFile).delete()) {
                removed.add(fid);
            }
        }
        return toArray(removed);
    }

    /** Opens the download socket for the first file and signals where it listens. */
    @Override
    public synchronized boolean synFile(TransferFile[] files) throws BusException {
        if (files == null || files.length == 0) {
            return false;
        }
        final TransferFile transferFile = byFid(files[0].fid);
        if (transferFile == null) {
            return false;
        }
        closeQuietly(downloadServer);
        try {
            downloadServer = new ServerSocket(0, 1, InetAddress.getByName(HOST));
        } catch (IOException e) {
            throw new BusException("download socket: " + e);
        }
        final ServerSocket server = downloadServer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                serveFile(server, transferFile);
            }
        }, "Device download").start();
        signals().onFileTransfer(HOST, server.getLocalPort());
        return true;
    }

    @Override
    public synchronized boolean closeFileTransfer() throws BusException {
        closeQuietly(downloadServer);
        return true;
    }

    /** Opens the firmware socket and signals where it listens. */
    @Override
    public synchronized boolean updateApp(final String versionCode, final String versionName) throws BusException {
        closeQuietly(firmwareServer);
        try {
            firmwareServer = new ServerSocket(0, 1, InetAddress.getByName(HOST));
        } catch (IOException e) {
            throw new BusException("firmware socket: " + e);
        }
        final ServerSocket server = firmwareServer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                takeFirmware(server, versionCode, versionName);
            }
        }, "Device firmware").start();
        signals().onUpdateAppTransfer(HOST, server.getLocalPort());
        return true;
    }

    @Override
    public synchronized boolean closeUpdateAppTransfer() throws BusException {
        closeQuietly(firmwareServer);
        return true;
    }

    /** A WPA password of 8 to 63 characters; the hotspot takes it when it next starts. */
    @Override
    public boolean setWifiApPwd(String pwd) throws BusException {
        if (pwd == null || pwd.length() < 8 || pwd.length() > 63) {
            return false;
        }
        apPassword = pwd;
        return true;
    }

    @Override
    public boolean requestReboot() throws BusException {
        reboot();
        return true;
    }

    // AJInterface: signals, sent through signals()

    @Override
    public void onAppVersion(String versionCode, String versionName) {
    }

    @Override
    public void onFileTransfer(String ipAddress, int port) {
    }

    @Override
    public void onProtectState(int fid, int state) {
    }

    @Override
    public void onServiceNotify(String action) {
    }

    @Override
    public void onUpdateAppTransfer(String ipAddress, int port) {
    }

    // The sockets

    /** 6001 asks for a file by id; 6002 and the bytes answer it; 6003 reports the app's result. */
    private void serveFile(ServerSocket server, TransferFile transferFile) {
        Socket socket = null;
        try {
            socket = server.accept();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            in.readShort();
            short id = in.readShort();
            int fid = in.readInt();
            if (id != 6001 || fid != transferFile.fid) {
                Log.w(TAG, "download: unexpected " + id + " for file " + fid);
                return;
            }
            File file = fileOf(transferFile);
            // each frame goes out in one write, as the device's firmware sends it
            out.write(ByteBuffer.allocate(16).putShort((short) 14).putShort((short) 6002).putInt(fid)
                    .putLong(file.length()).array());
            copy(new FileInputStream(file), out, file.length(), 0);
            out.flush();
            in.readShort();
            id = in.readShort();
            fid = in.readInt();
            short status = in.readShort();
            Log.d(TAG, "download of " + transferFile.fileName + ": " + id + " status " + status);
        } catch (IOException e) {
            Log.d(TAG, "download socket: " + e);
        } finally {
            closeQuietly(socket);
            closeQuietly(server);
        }
    }

    /**
     * 7001 gives the size; the bytes follow; 7002 answers 1 when all of them arrived, else 0. A
     * complete firmware is installed by a reboot.
     */
    private void takeFirmware(ServerSocket server, String versionCode, String versionName) {
        Socket socket = null;
        try {
            socket = server.accept();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            in.readShort();
            short id = in.readShort();
            long size = in.readLong();
            if (id != 7001) {
                Log.w(TAG, "firmware: unexpected " + id);
                return;
            }
            File firmware = new File(folder, "firmware.apk");
            long received = copy(in, new FileOutputStream(firmware), size, 2);
            boolean complete = received == size;
            out.write(ByteBuffer.allocate(6).putShort((short) 4).putShort((short) 7002)
                    .putShort((short) (complete ? 1 : 0)).array());
            out.flush();
            Log.d(TAG, "firmware " + versionName + ": " + received + " of " + size + " bytes");
            if (complete) {
                synchronized (this) {
                    nextVersion = new String[]{versionCode, versionName};
                }
                reboot();
            }
        } catch (IOException e) {
            Log.d(TAG, "firmware socket: " + e);
        } finally {
            closeQuietly(socket);
            closeQuietly(server);
        }
    }

    /**
     * Copies up to size bytes, pausing the given milliseconds after each 8 KB as flash memory
     * takes them, and closes the side that is a file; returns the bytes copied.
     */
    private static long copy(InputStream in, OutputStream out, long size, int pace) throws IOException {
        byte[] buffer = new byte[8192];
        long copied = 0;
        try {
            while (copied < size) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, size - copied));
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
                copied += read;
                pause(pace);
            }
        } finally {
            if (in instanceof FileInputStream) {
                in.close();
            }
            if (out instanceof FileOutputStream) {
                out.close();
            }
        }
        return copied;
    }

    private synchronized void closeSockets() {
        closeQuietly(downloadServer);
        closeQuietly(firmwareServer);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static int[] toArray(List<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    private static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
