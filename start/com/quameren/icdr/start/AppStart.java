package com.quameren.icdr.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
        ListView list = recordersListed(connect);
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
     * The jobs that reach the servers, with the app server, the upgrade server and the FTP host
     * on 127.0.0.1. At home with the recorder away, uploading a recording asks to log in; a new
     * account is registered (its SMS code is on the app server's output) and the upload goes on.
     * Then feedback, the check for a new version of the app and its install, the recorder's new
     * version fetched when the phone joins its Wi-Fi again, logging out, and resetting the
     * forgotten password to log in again for another upload of the recording.
     */
    @Test
    public void servers() throws Exception {
        Servers.start();
        try {
            Recordings.onPhone("20150601081500", 1, 2, 31.23, 121.47);
            Servers.apk("iCDR_Mobile", "1.1.0", 300000);
            Servers.apk("iCDR_Device", "1.2.0", 200000);
            // The device tab kept the version the recorder reported when it was last joined.
            MainApplication.getInstance().setDeviceVersion("3", "V1.0.0");

            System.out.println("Servers:");
            Activity main = UserSteps.mainWithRecorderAway();
            Phone.snap(main, "servers-01-main");
            UserSteps.askUpload(main, 0, true, true);
            Activity login = Phone.follow(5000);
            Phone.snap(login, "servers-02-login");
            login.findViewById(R.id.user_login_resigter).performClick();
            Phone.idle(500);
            UserSteps.type(login, R.id.user_register_username, "13800138000");
            login.findViewById(R.id.user_register_get_vertify).performClick();
            UserSteps.toastShown("获取验证码成功", 10000);
            UserSteps.type(login, R.id.user_register_vertify, Servers.app().smsCode("13800138000"));
            UserSteps.type(login, R.id.user_register_password, "drive_2015");
            Phone.snap(login, "servers-03-register");
            login.findViewById(R.id.user_register_submit).performClick();
            UserSteps.backTo(main, 10000);
            UserSteps.toastShown("20150601081500.mp4上传成功", 30000);
            System.out.println("   " + ShadowToast.getTextOfLatestToast());
            Phone.snap(main, "servers-04-uploaded");

            main.findViewById(R.id.sliding_panel_toggle_btn).performClick();
            Phone.idle(500);
            Phone.snap(main, "servers-05-sliding-panel-account");
            main.findViewById(R.id.sliding_connect_feedback).performClick();
            Activity feedback = Phone.follow(2000);
            UserSteps.type(feedback, R.id.feedback_suggest_et, "希望能按日期筛选录像");
            UserSteps.type(feedback, R.id.feedback_contactformation_et, "13800138000");
            Phone.snap(feedback, "servers-06-feedback");
            feedback.findViewById(R.id.feedback_submit_btn).performClick();
            UserSteps.toastShown("您已成功提交反馈信息", 10000);
            feedback.findViewById(R.id.feedback_back_btn).performClick();
            UserSteps.backTo(main, 2000);

            main.findViewById(R.id.sliding_connect_check_version).performClick();
            Phone.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return UserSteps.dialog(Phone.current(), "UpgradeDialogFragment") != null;
                }
            }, 10000);
            Dialog offer = UserSteps.dialog(main, "UpgradeDialogFragment");
            Phone.snap(offer, "servers-07-upgrade-app");
            offer.findViewById(R.id.upgrade_ok_btn).performClick();
            final Intent[] install = new Intent[1];
            Phone.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    return install[0] != null;
                }
            }, 20000);
            System.out.println("   install: " + install[0]);

            HostWifi.leaveFromSettings();
            Phone.idle(500);
            HostWifi.joinFromSettings(HOME_SSID, HOME_PASSWORD);
            final File deviceApk = main.getFileStreamPath("iCDR_Device.apk");
            Phone.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return deviceApk.length() == 200000;
                }
            }, 20000);
            System.out.println("   recorder's new version " + MainApplication.getInstance().getUpgradeVersion()
                    + ": " + deviceApk + " (" + deviceApk.length() + " bytes)");

            main.findViewById(R.id.sliding_panel_toggle_btn).performClick();
            Phone.idle(500);
            main.findViewById(R.id.sliding_connect_quit).performClick();
            Phone.idle(500);
            Dialog logout = UserSteps.dialog(main, "LogoutConfirmDialogFragment");
            Phone.snap(logout, "servers-08-logout");
            logout.findViewById(R.id.dialog_logout_confirm_ok).performClick();
            Phone.idle(1000);
            Phone.snap(main, "servers-09-logged-out");

            // The password is forgotten: reset it on the way to uploading the recording again.
            ShadowToast.reset();
            UserSteps.askUpload(main, 0, false, true);
            login = Phone.follow(5000);
            login.findViewById(R.id.user_login_reset).performClick();
            Phone.idle(500);
            UserSteps.type(login, R.id.user_reset_username, "13800138000");
            login.findViewById(R.id.user_reset_get_vertify).performClick();
            UserSteps.toastShown("验证码已发送至13800138000", 10000);
            UserSteps.type(login, R.id.user_reset_vertify, Servers.app().smsCode("13800138000"));
            UserSteps.type(login, R.id.user_reset_password, "drive_2016");
            Phone.snap(login, "servers-10-reset-password");
            login.findViewById(R.id.user_reset_submit).performClick();
            UserSteps.toastShown("修改成功", 10000);
            Phone.idle(500);
            UserSteps.type(login, R.id.user_login_username, "13800138000");
            UserSteps.type(login, R.id.user_login_password, "drive_2016");
            Phone.snap(login, "servers-11-login");
            login.findViewById(R.id.user_login_submit).performClick();
            UserSteps.backTo(main, 10000);
            UserSteps.toastShown("20150601081500.mp4上传成功", 30000);
            System.out.println("   " + ShadowToast.getTextOfLatestToast() + " (the server had it: its record only)");
            Phone.closeAll();
        } finally {
            Servers.stop();
        }
    }

    /**
     * The local tab on recordings downloaded earlier (a day of three videos with the places they
     * were made and six photos, and a video the day before): a day's detail, the gallery with a
     * still captured and a share to WeChat, where a video was made, trimming, deleting, the day on
     * the map and the storage location.
     */
    @Test
    public void localRecordings() throws Exception {
        for (int i = 0; i < 3; i++) {
            Recordings.onPhone("201503120" + (816 + 2 * i) + "00", 1, 3, 31.2304 + 0.004 * i, 121.4737 + 0.006 * i);
        }
        for (int i = 0; i < 6; i++) {
            Recordings.onPhone("2015031208150" + i, 3, 0, 0, 0);
        }
        Recordings.onPhone("20150311183000", 2, 3, 31.2290, 121.4700);
        HostApps.installShareTarget(HostApps.WECHAT, HostApps.WECHAT_SHARE, "image/*", "video/*");

        System.out.println("Local recordings:");
        final Activity main = LocalTab.open();
        Phone.snap(main, "local-01-days");
        LocalTab.cell(main, 0, 8).performClick();
        Phone.idle(1000);
        Phone.snap(main, "local-02-day-detail");
        main.findViewById(R.id.detail_back_btn).performClick();
        Phone.idle(500);

        LocalTab.cell(main, 0, 0).performClick();
        Activity gallery = Phone.follow(3000);
        Phone.idle(2000);
        gallery.findViewById(R.id.videoCapture).performClick();
        Phone.idle(3000);
        Phone.snap(gallery, "local-03-gallery-video");
        gallery.findViewById(R.id.vp_share).performClick();
        Phone.idle(500);
        Dialog share = ShadowDialog.getLatestDialog();
        Phone.snap(share, "local-04-share-video");
        share.findViewById(R.id.dialog_share_weixin).performClick();
        Phone.idle(500);
        System.out.println("   shared: " + HostApps.nextSent());

        gallery.findViewById(R.id.vp_location).performClick();
        final Activity location = Phone.follow(3000);
        // Online at home, the address comes from the geocoder.
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return location.findViewById(R.id.map_infowindow) != null;
            }
        }, 10000);
        Phone.snap(location, "local-05-location");
        location.finish();
        Phone.current();

        gallery.findViewById(R.id.vp_edit).performClick();
        Activity edit = Phone.follow(3000);
        Phone.idle(3000);
        LocalTab.dragLeftThumb(edit, 1 / 3f);
        Phone.snap(edit, "local-06-edit");
        edit.findViewById(R.id.edit_video_edit_btn).performClick();
        Phone.idle(500);
        Dialog save = ShadowDialog.getLatestDialog();
        Phone.snap(save, "local-07-edit-save");
        save.findViewById(R.id.dialog_edit_save_as_new).performClick();
        Activity clip = Phone.follow(20000);
        Phone.idle(2000);
        Phone.snap(clip, "local-08-gallery-clip");
        clip.finish();
        Phone.current();
        Phone.idle(500);

        LocalTab.cell(main, 0, 7).performLongClick();
        Phone.idle(500);
        Dialog menu = ShadowDialog.getLatestDialog();
        Phone.snap(menu, "local-09-photo-menu");
        menu.findViewById(R.id.dialog_sd_delete).performClick();
        Phone.idle(500);
        Dialog delete = ShadowDialog.getLatestDialog();
        Phone.snap(delete, "local-10-delete");
        delete.findViewById(R.id.dialog_delete_confirm_ok).performClick();
        Phone.idle(1000);
        Phone.snap(main, "local-11-days-after");

        LocalTab.day(main, 0).findViewById(R.id.item_count).performClick();
        final Activity map = Phone.follow(3000);
        Phone.idle(1000);
        map.findViewById(R.id.map_play_or_pause).performClick();
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.findViewById(R.id.map_infowindow_thumbnail) != null;
            }
        }, 10000);
        Phone.idle(500);
        Phone.snap(map, "local-12-map");
        map.finish();
        Phone.current();
        Phone.idle(500);

        main.findViewById(R.id.sliding_panel_toggle_btn).performClick();
        Phone.idle(1000);
        main.findViewById(R.id.sliding_connect_setting).performClick();
        Phone.idle(500);
        Phone.snap(ShadowDialog.getLatestDialog(), "local-13-storage");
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
        Phone.snap(ShadowDialog.getLatestDialog(), "device-01-firmware-offer");
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_ok_btn).performClick();
        Phone.idle(50);
        Phone.snap(ShadowDialog.getLatestDialog(), "device-02-firmware-push");
        until("the recorder runs the new firmware", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1.1.0".equals(MainApplication.getInstance().getDeviceVersion().getString("versionName"));
            }
        });
        final RecyclerView sections = listsHours(main);
        Phone.snap(main, "device-03-device-hours");

        sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_b_r).performClick();
        Phone.idle(500);
        Phone.snap(main, "device-04-device-hour");
        RecyclerView hour = (RecyclerView) main.findViewById(R.id.detail_upload_more_vps_content);
        hour.findViewHolderForAdapterPosition(0).itemView.performClick();
        Phone.idle(500);
        Phone.snap(ShadowDialog.getLatestDialog(), "device-05-download");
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
        Phone.snap(main, "device-06-downloaded");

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
        Phone.snap(main, "device-07-protected");

        // the recorder goes on recording; its newest clip is listed once the app has joined it again
        final String clip = Recordings.hoursAgo(0, 59, 0);
        Recordings.onRecorder(device, clip, 1, 1, 31.2400, 121.4800);
        Activity check = changePassword(main, "icdr2016", "device-08-connection", "device-09-change-password");
        rejoined(3, "icdr2016");
        // back on the device tab, the user waits until the restarted recorder is listed again
        check.findViewById(R.id.wifi_check_back_btn).performClick();
        until("the device tab lists the clip the recorder made before it restarted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder hour = sections.findViewHolderForAdapterPosition(0);
                return hour != null && ((TextView) hour.itemView.findViewById(R.id.container_t_l).findViewById(R.id.item_title))
                        .getText().toString().equals(clip.substring(8, 10) + ":59:00");
            }
        });
        Phone.snap(main, "device-10-rejoined");

        // and changes the password once more, which the restarted recorder takes
        changePassword(main, "icdr2017", null, null);
        rejoined(4, "icdr2017");
        Phone.closeAll();
    }

    /** Changes the hotspot password on the connection screen, opened from the sliding panel; returns the screen. */
    private static Activity changePassword(Activity main, String newPassword, String checkScreen, String dialogScreen) {
        main.findViewById(R.id.sliding_panel_toggle_btn).performClick();
        Phone.idle(500);
        main.findViewById(R.id.sliding_connect_status).performClick();
        Activity check = Phone.follow(2000);
        Phone.idle(500);
        if (checkScreen != null) {
            Phone.snap(check, checkScreen);
        }
        check.findViewById(R.id.wifi_change_password).performClick();
        Phone.idle(500);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.new_password_et)).setText(newPassword);
        ((EditText) password.findViewById(R.id.confirm_new_password_et)).setText(newPassword);
        if (dialogScreen != null) {
            Phone.snap(password, dialogScreen);
        }
        password.findViewById(R.id.change_wifi_ok_btn).performClick();
        return check;
    }

    /** Waits until the recorder has come up the given time with the password and the phone has joined it. */
    private static void rejoined(final int boots, final String newPassword) {
        until("the phone joins the restarted recorder with the password " + newPassword, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.getBoots() == boots && newPassword.equals(device.getApPassword())
                        && DEVICE_SSID.equals(HostWifi.connectedSsid());
            }
        });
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

    /** Waits until the connection screen lists the recorder's hotspot; returns the list. */
    public static ListView recordersListed(Activity connect) {
        final ListView list = (ListView) connect.findViewById(R.id.wifi_connect_list);
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        }, 10000);
        return list;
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
