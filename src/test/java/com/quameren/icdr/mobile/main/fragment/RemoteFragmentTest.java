/*
 * Tests the device tab against a simulated recorder reached over a simulated hotspot. Setup puts
 * the phone at home with the app run before and a recorder present. Each test seeds recordings
 * with record, then openDeviceTab launches the app, opens the tab and waits for the hour sections.
 * It keeps main and sections in fields that cell reads. Tests drive downloads, protection and the
 * firmware push, then check the recorder's folders, phone storage, the database, toasts and
 * EventBus events. Most waits use the 120 s FIND limit, since the app must first join the hotspot
 * and find the recorder.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.event.RemoteDataStatusChangeEvent;
import com.quameren.icdr.core.model.remote.DownloadState;
import com.quameren.icdr.core.provider.DaoProvider;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.mobile.main.activity.SplashActivity;
import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.HostWifi;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;
import com.quameren.icdr.stub.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device tab against the recorder: its hours, their files, downloading, protecting and the
 * firmware push.
 */
@RunWith(PhoneRunner.class)
public class RemoteFragmentTest {

    /** App time to wait for the recorder: joining its hotspot, then finding it on the bus. */
    private static final long FIND = 120000;

    /**
     * The simulated recorder; its folder(type) directories are where files are seeded and where
     * protection and firmware results are read.
     */
    private Device device;
    /**
     * Set by openDeviceTab and replaced after homeAndBack, since a rebuilt main screen is a new
     * activity.
     */
    private MainActivity main;
    /**
     * Hour section list set by openDeviceTab; it is looked up again after the screen is rebuilt.
     */
    private RecyclerView sections;

    @Before
    public void inTheCar() {
        AppStart.phoneAtHome();
        AppStart.appRanBefore(true);
        device = AppStart.recorder();
    }

    /**
     * Names a file hoursAgo hours back at the given minute and places it on the recorder.
     * Longitude grows by 0.001 per minute while latitude stays 31.2304, which the download test
     * checks. Returns the name, used as the file's base name.
     */
    private String record(int hoursAgo, int minute, int fileType) throws Exception {
        String name = Recordings.hoursAgo(hoursAgo, minute, 0);
        Recordings.onRecorder(device, name, fileType, 1, 31.2304, 121.4737 + minute * 0.001);
        return name;
    }

    /** Launches the app and opens the device tab, until it lists the given number of hours. */
    private void openDeviceTab(final int hours) {
        Phone.launch(SplashActivity.class);
        main = (MainActivity) Phone.follow(10000);
        main.findViewById(R.id.rb_remote_fragment).performClick();
        sections = (RecyclerView) main.findViewById(R.id.remote_sticky_list);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One adapter item per hour, so the item count is the number of hours listed.
                return sections.getAdapter().getItemCount() == hours;
            }
        }, FIND));
        Phone.idle(500);
    }

    /**
     * Reads a view inside a section's item; the section must be laid out, or
     * findViewHolderForAdapterPosition returns null.
     */
    private View cell(int section, int id) {
        return sections.findViewHolderForAdapterPosition(section).itemView.findViewById(id);
    }

    private static boolean waitFor(Callable<Boolean> condition) {
        return Phone.waitFor(condition, FIND);
    }

    /**
     * Home and back with an hour's files open comes back to the device tab's list, also when the
     * system ended the app meanwhile and rebuilt the main screen, with one of each tab.
     */
    @Test
    public void leavingWithAnHourOpenComesBackToTheDeviceTab() throws Exception {
        // Nine videos at minutes 10, 15, …, 50 of the current hour, all in one section.
        for (int minute = 10; minute <= 50; minute += 5) {
            record(0, minute, 1);
        }
        openDeviceTab(1);
        // The container_b_r cell opens the hour's full file list in the detail view.
        cell(0, R.id.container_b_r).performClick();
        Phone.idle(500);
        // Passing true has the app ended while in the background, so the main screen comes back
        // rebuilt and its fields must be refreshed.
        main = (MainActivity) Phone.homeAndBack(true);
        Phone.idle(500);
        int tabs = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocalFragment || fragment instanceof RemoteFragment) {
                tabs++;
            }
        }
        // The rebuild must not add new tab fragments beside the restored ones, so exactly one
        // local and one remote fragment remain.
        assertEquals(2, tabs);
        assertFalse(main.getLocalFragment().isVisible());
        // Looked up again because the rebuilt screen has new views.
        sections = (RecyclerView) main.findViewById(R.id.remote_sticky_list);
        assertTrue(sections.isShown());

        // The rebuilt tab reloads the hour from the recorder before its cell can be clicked again.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sections.getAdapter().getItemCount() == 1;
            }
        }));
        Phone.idle(500);
        cell(0, R.id.container_b_r).performClick();
        Phone.idle(500);
        // Passing false comes back to the same screen, so the old sections view is still the one
        // shown.
        main = (MainActivity) Phone.homeAndBack(false);
        Phone.idle(500);
        assertTrue(sections.isShown());
    }

    @Test
    public void deviceTabShowsTheRecordersHoursAndGoesFurtherBack() throws Exception {
        for (int minute = 10; minute <= 50; minute += 5) {
            // Minute 25 is a photo (type 3) and the rest are videos, giving eight videos and one
            // photo in this hour.
            record(0, minute, minute == 25 ? 3 : 1);
        }
        // Files sit 0, 1, 3 and 5 hours back, but only three sections show at first.
        record(1, 30, 1);
        record(3, 30, 1);
        String olderPhoto = record(5, 30, 3);
        openDeviceTab(3);
        // the two latest hours, and the photo's hour that the photos query brings
        assertEquals(Long.parseLong(olderPhoto.substring(0, 10)), sections.getAdapter().getItemId(2));
        assertEquals(View.VISIBLE, cell(0, R.id.container_b_r).getVisibility());

        cell(0, R.id.container_b_r).performClick();
        Phone.idle(500);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.detail_upload_more_vps_content);
        // Nine files in the hour; the photo filter below leaves only the one at minute 25.
        assertEquals(9, grid.getAdapter().getItemCount());
        main.findViewById(R.id.detail_content_type_sp).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        types.getContentView().findViewById(R.id.detail_content_type_pic).performClick();
        Phone.idle(500);
        assertEquals(1, grid.getAdapter().getItemCount());
        main.findViewById(R.id.detail_back_btn).performClick();
        Phone.idle(500);

        // the end of the list asks for older hours
        sections.smoothScrollToPosition(2);
        // A fourth section appears once the remaining hour, 3 back, is fetched.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sections.getAdapter().getItemCount() == 4;
            }
        }));
    }

    @Test
    public void downloadsQueueAndLandInTheLocalTab() throws Exception {
        // first is a video at minute 40 and second a photo at minute 30; seven more videos at
        // minutes 20, 17, …, 2 bring the hour to nine files.
        final String first = record(0, 40, 1);
        final String second = record(0, 30, 3);
        for (int minute = 20; minute > 0; minute -= 3) {
            record(0, minute, 1);
        }
        openDeviceTab(1);
        // Registered before any download, so it sees the first state posted for the minute-40
        // video.
        StatusFollower follower = new StatusFollower(first);
        EventBus.getDefault().register(follower);

        // one from the detail's dialog, one chosen in select mode
        cell(0, R.id.container_b_r).performClick();
        Phone.idle(500);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.detail_upload_more_vps_content);
        // Position 0 is the newest file, the minute-40 video, and clicking it opens a dialog with
        // a download button.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Phone.idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_download_btn).performClick();
        main.findViewById(R.id.detail_content_select_btn).performClick();
        Phone.idle(500);
        // Position 1, the minute-30 photo, is selected and downloaded with the select-mode button.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        main.findViewById(R.id.remote_download_btn).performClick();

        main.findViewById(R.id.rb_local_fragment).performClick();
        final RecyclerView local = (RecyclerView) main.findViewById(R.id.local_content);
        // both in today's section of the local tab
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder today = local.findViewHolderForAdapterPosition(0);
                // A count of 2 in today's section means both downloads finished and were added to
                // the local tab.
                return today != null && "2".equals(((TextView) today.itemView.findViewById(R.id.item_count)).getText().toString());
            }
        }));
        EventBus.getDefault().unregister(follower);
        // The video's states must start at WAITING, include DOWNLOADING and end at COMMON.
        assertEquals(DownloadState.WAITING, follower.states.get(0));
        assertTrue(follower.states.contains(DownloadState.DOWNLOADING));
        assertEquals(DownloadState.COMMON, follower.states.get(follower.states.size() - 1));
        StorageCache storage = StorageCache.getInstance();
        // Downloaded bytes must equal the recorder's, the video under type 1 and the photo under
        // type 3.
        assertArrayEquals(Files.readAllBytes(new File(device.folder(1), first + ".mp4").toPath()),
                Files.readAllBytes(new File(storage.getDirectory(storage.getCurrentId(), 1), first + ".mp4").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(device.folder(3), second + ".jpg").toPath()),
                Files.readAllBytes(new File(storage.getDirectory(storage.getCurrentId(), 3), second + ".jpg").toPath()));
        // Every stored row carries the recorder's latitude.
        for (VPFile vpFile : new DaoProvider(RuntimeEnvironment.getApplication()).queryAll()) {
            assertEquals(31.2304, vpFile.getLatitude(), 1e-9);
        }
    }

    /** The states the device tab reports for one file. */
    public static class StatusFollower {
        /**
         * Only events for this file name are recorded.
         */
        final String fileName;
        /**
         * States in arrival order, so the first and last can be asserted.
         */
        final List<DownloadState> states = new ArrayList<DownloadState>();

        StatusFollower(String fileName) {
            this.fileName = fileName;
        }

        /**
         * EventBus calls onEvent for each posted RemoteDataStatusChangeEvent while this object is
         * registered.
         */
        public void onEvent(RemoteDataStatusChangeEvent event) {
            if (event.data.transferFile.fileName.equals(fileName)) {
                states.add(event.status.downloadState);
            }
        }
    }

    @Test
    public void aDownloadRightAfterThePhoneRejoinsTheHotspotReachesTheRecorder() throws Exception {
        final String name = record(0, 40, 1);
        openDeviceTab(1);
        // the hotspot drops for a moment while the recorder's service stays on the bus
        HostWifi.removeAccessPoint(AppStart.DEVICE_SSID);
        Phone.idle(500);
        HostWifi.addAccessPoint(AppStart.DEVICE_SSID, AppStart.DEVICE_PASSWORD);
        // Waits for the host to rejoin, so the download request goes out right after the
        // reconnect.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppStart.DEVICE_SSID.equals(HostWifi.connectedSsid());
            }
        }));
        Phone.idle(500);
        // With one file in the hour, container_t_l is its cell, and clicking it opens the download
        // dialog.
        cell(0, R.id.container_t_l).performClick();
        Phone.idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_download_btn).performClick();
        final StorageCache storage = StorageCache.getInstance();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The file appearing in phone storage shows that the recorder answered after the
                // rejoin.
                return new File(storage.getDirectory(storage.getCurrentId(), 1), name + ".mp4").exists();
            }
        }));
    }

    @Test
    public void longPressProtectsTheFileOnTheRecorder() throws Exception {
        final String name = record(0, 40, 1);
        openDeviceTab(1);
        // performLongClick returns true only if a long-click listener handled it.
        assertTrue(cell(0, R.id.container_t_l).performLongClick());
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(name + "保护成功");
            }
        }));
        // Protecting moves the file from the type 1 folder into the type 2 folder on the recorder.
        assertTrue(new File(device.folder(2), name + ".mp4").exists());
        assertFalse(new File(device.folder(1), name + ".mp4").exists());
    }

    @Test
    public void protectingGivesUpWhenTheRecorderIsGone() throws Exception {
        final String name = record(0, 40, 1);
        openDeviceTab(1);
        // Stopping the recorder before the long press leaves the protect request unanswered.
        device.stop();
        Phone.idle(500);
        cell(0, R.id.container_t_l).performLongClick();
        // asked again every 10 s, four times, then given up
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(name + "保护失败");
            }
        }, 60000));
    }

    @Test
    public void newerFirmwareIsPushedToTheRecorder() throws Exception {
        record(0, 40, 1);
        // left by the device-firmware check at home: the newer version and its file
        byte[] firmware = new byte[300000];
        // A 300000-byte pattern, so the pushed copy can be compared byte for byte.
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 31);
        }
        // Mode 0 is MODE_PRIVATE, which writes into the app's files directory under the same name
        // the device fetch in UpgradeTest writes to.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("iCDR_Device.apk", 0);
        out.write(firmware);
        out.close();
        // Recorded as that file's version, newer than the V1.0.0 asserted below.
        MainApplication.getInstance().setUpgradeVersion("1.1.0");

        Phone.launch(SplashActivity.class);
        main = (MainActivity) Phone.follow(10000);
        // Waits until the latest dialog is the upgrade offer, recognised by its OK button.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.findViewById(R.id.upgrade_ok_btn) != null;
            }
        }));
        assertEquals("V1.0.0", MainApplication.getInstance().getDeviceVersion().getString("versionName"));
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_ok_btn).performClick();
        Phone.idle(100);
        // After OK, the latest dialog must be the one showing upgrade progress.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_progress) != null);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("纷乘记录仪升级成功");
            }
        }));
        // The recorder keeps the pushed file as firmware.apk beside its type folders, with the
        // same bytes.
        assertArrayEquals(firmware, Files.readAllBytes(new File(device.folder(1).getParentFile(), "firmware.apk").toPath()));
        // after its reboot the recorder reports the new version
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1.1.0".equals(MainApplication.getInstance().getDeviceVersion().getString("versionName"));
            }
        }));
    }
}
