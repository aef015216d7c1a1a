/*
 * Tests the location detail screen, reached from a recording's gallery page, and the day map,
 * reached from a day's count on the local tab. Each test stores recordings with
 * Recordings.onPhone, opens MainActivity through LocalTab, taps through to the next screen and
 * takes that screen from Phone.follow. Results that arrive later are checked with Phone.waitFor,
 * through the shared helpers focusesOn, disables, near and text. The first test also removes and
 * then restores the home access point through HostWifi, so it can check that the address appears
 * only once the phone is back online.
 */
package com.quameren.icdr.mobile.main.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.HostWifi;
import com.quameren.icdr.start.LocalTab;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Where a recording was made, and a day's recordings played back on the map.
 */
@RunWith(PhoneRunner.class)
public class LocalMapsTest {

    @Test
    public void locationShowsTheRecordingsPlaceTimeLengthAndOnceOnlineItsAddress() throws IOException {
        // One recording at 31.2304, 121.4737. The same pair is checked below as the map's camera
        // target and again inside the address text.
        Recordings.onPhone("20150312081600", 1, 3, 31.2304, 121.4737);
        MainActivity main = LocalTab.open();
        LocalTab.cell(main, 0, 0).performClick();
        Activity gallery = Phone.follow(3000);
        // Away from home: the app leaves the recorder's network, but no other is in range.
        HostWifi.removeAccessPoint(AppStart.HOME_SSID);
        gallery.findViewById(R.id.vp_location).performClick();
        final Activity location = Phone.follow(3000);
        assertTrue(location instanceof LocationDetailActivity);
        assertEquals("2015年03月12日", text(location, R.id.location_date));
        assertEquals("08:16:00", text(location, R.id.location_time));
        assertEquals("3s", text(location, R.id.location_time_length));
        MapView map = (MapView) location.findViewById(R.id.location_mapview);
        // The camera must be centred on the recording's coordinates, within near's tolerance of
        // 1e-5 degrees on each axis.
        assertTrue(near(new LatLng(31.2304, 121.4737), map.getMap().getCameraPosition().target));
        // After five idle seconds with no network, the latitude and longitude field must still be
        // empty, because nothing is filled in while offline.
        Phone.idle(5000);
        assertEquals("", text(location, R.id.location_latlng));

        // The access point is added back and joined from the settings, which brings the phone
        // online again.
        HostWifi.addAccessPoint(AppStart.HOME_SSID, AppStart.HOME_PASSWORD);
        HostWifi.joinFromSettings(AppStart.HOME_SSID, AppStart.HOME_PASSWORD);
        // The address text arrives some time after the network returns, so it is waited for rather
        // than read at once. Both coordinates appear exactly as they were stored.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(location, R.id.location_latlng).equals("纬度 31.2304, 经度 121.4737 附近");
            }
        }, 10000));
        // The map's info window holds the same text but with a line break after the longitude
        // label. It is read from the MapView, not from the activity's window.
        assertEquals("纬度 31.2304, 经度\n 121.4737 附近", text(map, R.id.map_infowindow));
    }

    @Test
    public void mapPlaysTheDaysRecordingsWithAPlaceInTurnAndStepsBackAndForth() throws IOException {
        // Three recordings a minute apart, each at its own point, and a fourth with other
        // arguments at 0, 0. The loop below checks only the three located points, in time order.
        Recordings.onPhone("20150312081600", 1, 1, 31.20, 121.40);
        Recordings.onPhone("20150312081700", 1, 1, 31.21, 121.41);
        Recordings.onPhone("20150312081800", 1, 1, 31.22, 121.42);
        Recordings.onPhone("20150312081500", 3, 0, 0, 0);
        MainActivity main = LocalTab.open();
        // Tapping the first day's count opens MapActivity for that day.
        LocalTab.day(main, 0).findViewById(R.id.item_count).performClick();
        final Activity map = Phone.follow(3000);
        assertTrue(map instanceof MapActivity);
        final MapView mapView = (MapView) map.findViewById(R.id.local_map);
        Phone.idle(1000);

        // Starts playback. For each point in turn, the camera must come to rest on it with a
        // single child view, and that view must hold a thumbnail.
        map.findViewById(R.id.map_play_or_pause).performClick();
        for (LatLng point : new LatLng[]{new LatLng(31.20, 121.40), new LatLng(31.21, 121.41), new LatLng(31.22, 121.42)}) {
            assertTrue(focusesOn(mapView, point));
            assertTrue(mapView.getChildAt(0).findViewById(R.id.map_infowindow_thumbnail) != null);
        }
        // Playback stops by itself: the play/pause button ends up unselected.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !map.findViewById(R.id.map_play_or_pause).isSelected();
            }
        }, 10000));
        // Previous is disabled after playback, and next then leads to the second point. So
        // playback leaves the map on the first point.
        assertTrue(disables(map.findViewById(R.id.map_previous)));

        map.findViewById(R.id.map_next).performClick();
        assertTrue(focusesOn(mapView, new LatLng(31.21, 121.41)));
        map.findViewById(R.id.map_next).performClick();
        assertTrue(focusesOn(mapView, new LatLng(31.22, 121.42)));
        // On the last of the three points, next is disabled.
        assertTrue(disables(map.findViewById(R.id.map_next)));
        map.findViewById(R.id.map_previous).performClick();
        assertTrue(focusesOn(mapView, new LatLng(31.21, 121.41)));
    }

    @Test
    public void recordingsMadeStandingStillShareTheirPlace() throws IOException {
        // Two recordings at identical coordinates. Playing must still centre on that point with
        // exactly one child view, as focusesOn requires.
        Recordings.onPhone("20150312081600", 1, 1, 31.20, 121.40);
        Recordings.onPhone("20150312081700", 1, 1, 31.20, 121.40);
        MainActivity main = LocalTab.open();
        LocalTab.day(main, 0).findViewById(R.id.item_count).performClick();
        Activity map = Phone.follow(3000);
        MapView mapView = (MapView) map.findViewById(R.id.local_map);
        Phone.idle(1000);
        map.findViewById(R.id.map_play_or_pause).performClick();
        assertTrue(focusesOn(mapView, new LatLng(31.20, 121.40)));
    }

    /**
     * True once the camera target is near point and the MapView has exactly one child. It returns
     * false if that does not happen within the 10000 limit given to Phone.waitFor.
     */
    private static boolean focusesOn(final MapView mapView, final LatLng point) {
        return Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return near(point, mapView.getMap().getCameraPosition().target) && mapView.getChildCount() == 1;
            }
        }, 10000);
    }

    /** The controls follow each camera move from the map's background thread, a moment later. */
    private static boolean disables(final View button) {
        return Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !button.isEnabled();
            }
        }, 10000);
    }

    /**
     * Each axis is compared separately. For example, 31.20 against 31.200004 passes, while 31.20
     * against 31.21 fails.
     */
    private static boolean near(LatLng expected, LatLng actual) {
        return Math.abs(expected.latitude - actual.latitude) < 1e-5 && Math.abs(expected.longitude - actual.longitude) < 1e-5;
    }

    /**
     * Searching from the decor view finds a view anywhere in the activity's window.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        // Throws a ClassCastException if the view is not a TextView, and a NullPointerException if
        // no view has that id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
