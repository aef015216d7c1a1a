package com.quameren.icdr.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.activity.SplashActivity;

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

    @Test
    public void firstLaunch() {
        phoneAtHome();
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
        Phone.idle(3000);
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
            Phone.snap(main, "09-servers-main");
            UserSteps.askUpload(main, 0, true, true);
            Activity login = Phone.follow(5000);
            Phone.snap(login, "10-login");
            login.findViewById(R.id.user_login_resigter).performClick();
            Phone.idle(500);
            UserSteps.type(login, R.id.user_register_username, "13800138000");
            login.findViewById(R.id.user_register_get_vertify).performClick();
            UserSteps.toastShown("获取验证码成功", 10000);
            UserSteps.type(login, R.id.user_register_vertify, Servers.app().smsCode("13800138000"));
            UserSteps.type(login, R.id.user_register_password, "drive_2015");
            Phone.snap(login, "11-register");
            login.findViewById(R.id.user_register_submit).performClick();
            UserSteps.backTo(main, 10000);
            UserSteps.toastShown("20150601081500.mp4上传成功", 30000);
            System.out.println("   " + ShadowToast.getTextOfLatestToast());
            Phone.snap(main, "12-uploaded");

            main.findViewById(R.id.sliding_panel_toggle_btn).performClick();
            Phone.idle(500);
            Phone.snap(main, "13-sliding-panel-account");
            main.findViewById(R.id.sliding_connect_feedback).performClick();
            Activity feedback = Phone.follow(2000);
            UserSteps.type(feedback, R.id.feedback_suggest_et, "希望能按日期筛选录像");
            UserSteps.type(feedback, R.id.feedback_contactformation_et, "13800138000");
            Phone.snap(feedback, "14-feedback");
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
            Phone.snap(offer, "15-upgrade-app");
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
            Phone.snap(logout, "16-logout");
            logout.findViewById(R.id.dialog_logout_confirm_ok).performClick();
            Phone.idle(1000);
            Phone.snap(main, "17-logged-out");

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
            Phone.snap(login, "18-reset-password");
            login.findViewById(R.id.user_reset_submit).performClick();
            UserSteps.toastShown("修改成功", 10000);
            Phone.idle(500);
            UserSteps.type(login, R.id.user_login_username, "13800138000");
            UserSteps.type(login, R.id.user_login_password, "drive_2016");
            Phone.snap(login, "19-login");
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
        // The address comes with the next connection to the internet.
        HostWifi.leaveFromSettings();
        HostWifi.joinFromSettings(HOME_SSID, HOME_PASSWORD);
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
        HostWifi.addAccessPoint(DEVICE_SSID, DEVICE_PASSWORD);
    }
}
