/*
 * Stand-in for the AMap SDK class com.amap.api.maps.MapView. It draws nothing but a plain
 * background: no tiles, markers or lines.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an {@link AMap}. It fills itself with a light grey-green; a shown info window is its only
 * child, centred. Touches go to the map's touch listener. The map exists from
 * {@link #onCreate(Bundle)} on.
 */
public class MapView extends FrameLayout {

    private static final int BACKGROUND = 0xFFDDE6D5;

    private AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(BACKGROUND);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new AMap(this);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (map != null) {
            map.destroy();
        }
    }

    /**
     * The stand-in keeps nothing across instances.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map != null) {
            map.onLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map != null) {
            map.onTouch(event);
        }
        return true;
    }

    /**
     * Shows the window centred, keeping the size its layout asked for.
     */
    void showInfoWindow(View view) {
        ViewGroup.LayoutParams source = view.getLayoutParams();
        int width = source != null ? source.width : LayoutParams.WRAP_CONTENT;
        int height = source != null ? source.height : LayoutParams.WRAP_CONTENT;
        addView(view, new LayoutParams(width, height, Gravity.CENTER));
    }
}
