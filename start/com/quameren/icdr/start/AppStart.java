package com.quameren.icdr.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.mobile.main.activity.SplashActivity;
import com.quameren.icdr.stub.device.Device;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as Android would, under Robolectric. The phone is at home on its own
 * Wi-Fi with the recorder's hotspot in range; the app is launched from the launcher, and each
 * screen it reaches is drawn to target/screens and named on the output. A second launch then
 * finds the remembered recorder.
 *
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * (add -Dstart.log=true to see the app's log).
 */
@RunWith(PhoneRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static final String HOME_SSID = "HomeWiFi";
    public static final String HOME_PASSWORD = "home2015";
    public static final String DEVICE_SSID = "carsmart-7A21";
    public static final String DEVICE_PASSWORD = "icdr2015";
    public static final String DEVICE_VERSION_CODE = "3";
    public static final String DEVICE_VERSION_NAME = "V1.0.0";

    private static Device device;

    @Test
    public void firstLaunch() throws IOException {
        phoneAtHome();
        drive(recorder());
        System.out.println("First launch:");
        Phone.snap(Phone.launch(SplashActivity.class), "01-splash");
        Activity guide = Phone.follow(10000);
        Phone.snap(guide, "02-guide");
        final Activity connect = passGuide(guide);
        final ListView list = (ListView) connect.findViewById(R.id.wifi_connect_list);
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        }, 10000);
        Phone.snap(connect, "03-connect");
        list.performItemClick(list.getChildAt(0), 0, 0);
        Phone.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_et)).setText(DEVICE_PASSWORD);
        Phone.snap(dialog, "04-connect-password");
        dialog.findViewById(R.id.connect_wifi_ok_btn).performClick();

        Activity main = Phone.follow(20000);
        Phone.idle(2000);
        Phone.snap(main, "05-main-local");
        main.findViewById(R.id.rb_remote_fragment).performClick();
        listsHours(main);
        Phone.snap(main, "06-main-device");
        main.findViewById(R.id.sliding_panel_toggle_btn).performClick();
        Phone.idle(1000);
        Phone.snap(main, "07-main-sliding-panel");
        Phone.closeAll();
    }

    /**
     * A later launch, in a new process of the app: the first run left the recorder's network saved
     * on the phone and the recorder remembered by the app.
     */
    @Test
    public void laterLaunch() {
        phoneAtHome();
        appRanBefore(true);

        System.out.println("Later launch:");
        Phone.launch(SplashActivity.class);
        Activity main = Phone.follow(10000);
        Phone.idle(3000);
        Phone.snap(main, "08-later-launch");
        Phone.closeAll();
    }

    /**
     * The recorder's jobs, on a later launch in the car: the device tab lists the recorder's
     * hours; a newer firmware left by the check at home is offered and pushed; an hour's files
     * are opened and one downloaded into the local tab; a file is protected on the recorder; and
     * the recorder's hotspot password is changed from the connection screen.
     */
    @Test
    public void recorderJobs() throws IOException {
        phoneAtHome();
        List<String> names = drive(recorder());
        appRanBefore(true);
        // left by the device-firmware check at home: the newer version and its file
        FileOutputStream firmware = RuntimeEnvironment.getApplication().openFileOutput("iCDR_Device.apk", 0);
        firmware.write(new byte[400000]);
        firmware.close();
        MainApplication.getInstance().setUpgradeVersion("1.1.0");

        System.out.println("The recorder:");
        Phone.launch(SplashActivity.class);
        final MainActivity main = (MainActivity) Phone.follow(10000);
        main.findViewById(R.id.rb_remote_fragment).performClick();
        until("the firmware is offered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.upgrade_ok_btn) != null;
            }
        });
        Phone.snap(ShadowDialog.getLatestDialog(), "09-firmware-offer");
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_ok_btn).performClick();
        Phone.idle(50);
        Phone.snap(ShadowDialog.getLatestDialog(), "10-firmware-push");
        until("the recorder runs the new firmware", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1.1.0".equals(MainApplication.getInstance().getDeviceVersion().getString("versionName"));
            }
        });
        final RecyclerView sections = listsHours(main);
        Phone.snap(main, "11-device-hours");

        sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_b_r).performClick();
        Phone.idle(500);
        Phone.snap(main, "12-device-hour");
        RecyclerView hour = (RecyclerView) main.findViewById(R.id.detail_upload_more_vps_content);
        hour.findViewHolderForAdapterPosition(0).itemView.performClick();
        Phone.idle(500);
        Phone.snap(ShadowDialog.getLatestDialog(), "13-download");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_download_btn).performClick();
        main.findViewById(R.id.detail_back_btn).performClick();
        main.findViewById(R.id.rb_local_fragment).performClick();
        final RecyclerView local = (RecyclerView) main.findViewById(R.id.local_content);
        until("the download is in the local tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return local.getAdapter().getItemCount() == 1;
            }
        });
        Phone.idle(500);
        Phone.snap(main, "14-downloaded");

        main.findViewById(R.id.rb_remote_fragment).performClick();
        Phone.idle(500);
        sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_t_m).performLongClick();
        final String protectedName = names.get(1);
        until("the recorder protects the file", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(protectedName + "保护成功");
            }
        });
        Phone.snap(main, "15-protected");

        main.findViewById(R.id.sliding_panel_toggle_btn).performClick();
        Phone.idle(500);
        main.findViewById(R.id.sliding_connect_status).performClick();
        Activity check = Phone.follow(2000);
        Phone.idle(500);
        Phone.snap(check, "16-connection");
        check.findViewById(R.id.wifi_change_password).performClick();
        Phone.idle(500);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.new_password_et)).setText("icdr2016");
        ((EditText) password.findViewById(R.id.confirm_new_password_et)).setText("icdr2016");
        Phone.snap(password, "17-change-password");
        password.findViewById(R.id.change_wifi_ok_btn).performClick();
        until("the phone joins the restarted recorder with the new password", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.getBoots() == 3 && DEVICE_SSID.equals(HostWifi.connectedSsid());
            }
        });
        listsHours(main);
        Phone.snap(main, "18-rejoined");
        Phone.closeAll();
    }

    /** Waits for the device tab to list the recorder's hours; returns its list. */
    private static RecyclerView listsHours(Activity main) {
        final RecyclerView sections = (RecyclerView) main.findViewById(R.id.remote_sticky_list);
        until("the device tab lists the recorder's hours", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sections.getAdapter().getItemCount() > 0;
            }
        });
        Phone.idle(500);
        return sections;
    }

    private static void until(String what, Callable<Boolean> condition) {
        if (!Phone.waitFor(condition, 120000)) {
            throw new AssertionError("not reached: " + what);
        }
    }

    /** Swipes the guide to its last page and taps its button; returns the screen that opens. */
    public static Activity passGuide(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Phone.idle(500);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_btn);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        return Phone.follow(5000);
    }

    /**
     * The app ran on this phone before: its guide was seen, and when the recorder was joined then,
     * the phone saved its network and the app remembered it.
     */
    public static void appRanBefore(boolean recorderJoined) {
        MainApplication.getInstance().getAppFirst();
        if (recorderJoined) {
            HostWifi.saveNetwork(DEVICE_SSID, DEVICE_PASSWORD);
            MainApplication.getInstance().setOldDevice(DEVICE_SSID);
        }
    }

    /** At home on the phone's own Wi-Fi, with the recorder's hotspot in range. */
    public static void phoneAtHome() {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        HostWifi.addAccessPoint(HOME_SSID, HOME_PASSWORD);
        HostWifi.joinFromSettings(HOME_SSID, HOME_PASSWORD);
        recorderInCar();
        // the phone's last background scan
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).startScan();
    }

    /**
     * The recorder in the car, powered on with an empty folder of recordings: its hotspot comes
     * into the phone's range (on the main looper, as the phone's Wi-Fi hears of it) and its
     * service onto the bus. A recorder left from an earlier test is powered off first.
     */
    public static Device recorderInCar() {
        if (device != null) {
            device.stop();
        }
        File folder = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("recorder").toFile(),
                "" + System.nanoTime());
        device = new Device(DEVICE_SSID, DEVICE_PASSWORD, DEVICE_VERSION_CODE, DEVICE_VERSION_NAME, folder,
                Recordings.WIDTH, Recordings.HEIGHT);
        final Handler phone = new Handler(Looper.getMainLooper());
        device.setHotspot(new Device.Hotspot() {
            @Override
            public void up(final String ssid, final String password) {
                phone.post(new Runnable() {
                    @Override
                    public void run() {
                        HostWifi.addAccessPoint(ssid, password);
                    }
                });
            }

            @Override
            public void down(final String ssid) {
                phone.post(new Runnable() {
                    @Override
                    public void run() {
                        HostWifi.removeAccessPoint(ssid);
                    }
                });
            }
        });
        device.start();
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    /**
     * A drive with the recorder on: nine recordings this hour (videos, one protected, a photo),
     * one an hour ago, one three hours ago and a photo five hours ago, each where the car was
     * then. Returns the names, newest first.
     */
    public static List<String> drive(Device device) throws IOException {
        int[][] plan = {{0, 50, 1}, {0, 47, 1}, {0, 44, 3}, {0, 41, 1}, {0, 38, 2}, {0, 35, 1}, {0, 32, 1},
                {0, 29, 1}, {0, 26, 1}, {1, 30, 1}, {3, 30, 1}, {5, 30, 3}};
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < plan.length; i++) {
            String name = Recordings.hoursAgo(plan[i][0], plan[i][1], 0);
            Recordings.onRecorder(device, name, plan[i][2], 1, 31.2304 + i * 0.001, 121.4737 + i * 0.001);
            names.add(name);
        }
        return names;
    }

    /** The recorder powered on by the last recorderInCar(). */
    public static Device recorder() {
        return device;
    }
}
