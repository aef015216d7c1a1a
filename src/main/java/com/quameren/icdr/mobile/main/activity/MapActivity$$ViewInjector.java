/*
 * Binds MapActivity's map view and three image buttons from the layout into its fields, and sends
 * clicks on those buttons and on the back button to MapActivity.onClick; reset clears the bound
 * fields again.
 */
package com.quameren.icdr.mobile.main.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quameren.icdr.mobile.R;

public class MapActivity$$ViewInjector {
    /**
     * Each lookup goes through findRequiredView, whose description string names the field or
     * method that needs the view when the id cannot be found. The target is final so the anonymous
     * listeners can call it.
     */
    public static void inject(ButterKnife.Finder finder, final com.quameren.icdr.mobile.main.activity.MapActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.local_map, "field 'mapView'");
        target.mapView = (com.amap.api.maps.MapView) view;
        view = finder.findRequiredView(source, R.id.map_play_or_pause, "field 'map_play_or_pause' and method 'onClick'");
        target.map_play_or_pause = (android.widget.ImageButton) view;
        // DebouncingOnClickListener passes a click on to doClick only when no other click was
        // handled just before, so a quick double tap reaches onClick once.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.map_next, "field 'map_next' and method 'onClick'");
        target.map_next = (android.widget.ImageButton) view;
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.map_previous, "field 'map_previous' and method 'onClick'");
        target.map_previous = (android.widget.ImageButton) view;
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                }
        );
        // The back button is only wired to onClick and is not stored in any field.
        view = finder.findRequiredView(source, R.id.map_back, "method 'onClick'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                }
        );
    }

    /**
     * Only the stored views are nulled; the click listeners set in inject stay attached to the
     * views.
     */
    public static void reset(com.quameren.icdr.mobile.main.activity.MapActivity target) {
        target.mapView = null;
        target.map_play_or_pause = null;
        target.map_next = null;
        target.map_previous = null;
    }
}
