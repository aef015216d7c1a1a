/*
 * Stand-in for the AMap SDK class com.amap.api.services.geocoder.GeocodeSearch. The stand-in map
 * draws nothing but a plain background, and this geocoder asks no server.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up addresses without a server. The answer is built from the query itself and handed to
 * the listener on the main looper, after the call has returned, with code {@link #CODE_SUCCESS}.
 */
public class GeocodeSearch {

    /**
     * Coordinate type of a query point: AMap's own (GCJ-02) coordinates.
     */
    public static final String AMAP = "amap";

    /**
     * Result code of a successful search, the one the app's listeners test for.
     */
    private static final int CODE_SUCCESS = 0;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers with the point's own coordinates as the address, e.g. "纬度 31.2304, 经度 121.4737 附近".
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        String text = String.format(Locale.US, "纬度 %.4f, 经度 %.4f 附近",
                point.getLatitude(), point.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(text));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    /**
     * Answers with one place whose address is the queried name. Without a server there is no
     * point for it, so its point is null.
     */
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
        addresses.add(new GeocodeAddress(query.getLocationName(), null));
        final GeocodeResult result = new GeocodeResult(query, addresses);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
