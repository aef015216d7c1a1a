package com.quameren.icdr.start;

import com.quameren.icdr.stub.AppServer;
import com.quameren.icdr.stub.UpgradeServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Starts the three hosts that the app reaches over the internet, all on 127.0.0.1: the app server
 * and the upgrade server (stand-ins in stubs/) at the addresses of the settings icdr.app.server
 * and icdr.upgrade.server (set by the build for every test), and the FTP host, Apache FtpServer,
 * whose address and user the app server hands out at login. Each start is a fresh set of hosts
 * with empty folders in the test's temporary directory.
 */
public final class Servers {

    public static final String FTP_USER = "recorder";
    public static final String FTP_PASSWORD = "ftp2015";
    /** The FTP user's folder for uploads, under its home. */
    public static final String FTP_PATH = "videos";

    private static FtpServer ftpServer;
    private static BaseUser ftpUser;
    private static UserManager ftpUsers;
    private static int ftpPort;
    private static File ftpHome;
    private static File apkFolder;
    private static AppServer appServer;
    private static UpgradeServer upgradeServer;

    private Servers() {
    }

    public static void start() {
        try {
            ftpHome = RuntimeEnvironment.getTempDirectory().createIfNotExists("ftp-host").toFile();
            apkFolder = RuntimeEnvironment.getTempDirectory().createIfNotExists("upgrade-server").toFile();
            ftpPort = startFtp();
            appServer = new AppServer(address("icdr.app.server"), "127.0.0.1", ftpPort, FTP_USER,
                    FTP_PASSWORD, FTP_PATH);
            upgradeServer = new UpgradeServer(address("icdr.upgrade.server"), apkFolder);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (FtpException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("Servers: app server " + System.getProperty("icdr.app.server")
                + ", upgrade server " + System.getProperty("icdr.upgrade.server") + ", FTP host "
                + "127.0.0.1:" + ftpPort + " (" + ftpHome + ")");
    }

    public static void stop() {
        if (appServer != null) {
            appServer.stop();
            upgradeServer.stop();
            ftpServer.stop();
            appServer = null;
        }
    }

    public static AppServer app() {
        return appServer;
    }

    public static FtpServer ftp() {
        return ftpServer;
    }

    /** Where the FTP host keeps what a customer uploaded. */
    public static File uploads(long customerId) {
        return new File(new File(ftpHome, FTP_PATH), String.valueOf(customerId));
    }

    /** Puts an apk of the name (iCDR_Mobile, iCDR_Device) and version on the upgrade server. */
    public static File apk(String name, String version, int size) throws IOException {
        File dir = new File(apkFolder, name);
        dir.mkdirs();
        File apk = new File(dir, version + ".apk");
        byte[] bytes = new byte[size];
        new Random(version.hashCode()).nextBytes(bytes);
        FileOutputStream out = new FileOutputStream(apk);
        out.write(bytes);
        out.close();
        return apk;
    }

    /** From the next login on, the FTP host takes uploads at no more than this rate. */
    public static void slowFtp(int bytesPerSecond) throws FtpException {
        List<Authority> authorities = new ArrayList<Authority>(ftpUser.getAuthorities());
        authorities.add(new TransferRatePermission(0, bytesPerSecond));
        ftpUser.setAuthorities(authorities);
        ftpUsers.save(ftpUser);
    }

    private static int startFtp() throws FtpException {
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        ftpUsers = users.createUserManager();
        ftpUser = new BaseUser();
        ftpUser.setName(FTP_USER);
        ftpUser.setPassword(FTP_PASSWORD);
        ftpUser.setHomeDirectory(ftpHome.getPath());
        List<Authority> authorities = new ArrayList<Authority>();
        authorities.add(new WritePermission());
        ftpUser.setAuthorities(authorities);
        ftpUsers.save(ftpUser);

        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(ftpUsers);
        Listener listener = listenerFactory.createListener();
        factory.addListener("default", listener);
        ftpServer = factory.createServer();
        ftpServer.start();
        return listener.getPort();
    }

    private static InetSocketAddress address(String setting) {
        String value = System.getProperty(setting);
        if (value == null) {
            throw new IllegalStateException("The setting " + setting + " is not set (see pom.xml)");
        }
        int colon = value.lastIndexOf(':');
        return new InetSocketAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
    }
}
