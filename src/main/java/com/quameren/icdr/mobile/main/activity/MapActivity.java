/*
 * Shows the geotagged files passed in the launching intent as markers joined by lines on an AMap
 * map, and plays them back as a slideshow that moves the camera from point to point. Once the map
 * has loaded, the files with coordinates are sorted and fed pairwise to a LocalMapProcessor; this
 * activity is registered as its AnimationListener, and those callbacks draw or remove markers and
 * lines and move the camera. In each playback step the camera pans to a point, frames it with its
 * neighbours and opens its info window. The thumbnail load in getInfoWindow then posts a delayed
 * message that resumes the processor while animating is true. Any map touch or previous/next press
 * pauses playback, and currentPosition is the state every callback reads and writes.
 */
package com.quameren.icdr.mobile.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.quameren.icdr.core.common.utils.CollectionUtils;
import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.ViewUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.event.LocalSectionDataChangeEvent;
import com.quameren.icdr.core.processor.LocalMapProcessor;
import com.quameren.icdr.core.provider.MapProvider;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.mobile.main.AbsActivity;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Table;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapActivity extends AbsActivity implements AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter,
        AMap.OnCameraChangeListener, AMap.OnMapTouchListener, AMap.OnMapClickListener,
        AMap.OnMapLongClickListener, LocalMapProcessor.AnimationListener, MainActivity.OnKeyDownListener {

    @InjectView(R.id.local_map)
    MapView mapView;//地图

    @InjectView(R.id.map_play_or_pause)
    ImageButton map_play_or_pause;//播放或暂停

    @InjectView(R.id.map_next)
    ImageButton map_next;

    @InjectView(R.id.map_previous)
    ImageButton map_previous;

    private AMap aMap;

    /**
     * Maps each file to its position and back, so a marker's position can find its file. Of files
     * sharing one position, the last put keeps it.
     */
    private BiMap<VPFile, LatLng> datas = HashBiMap.create();

    /**
     * Marker for each point now on the map, keyed by position; showCurrentInfoWindow and
     * hideCurrentInfoWindow find the marker for currentPosition here.
     */
    private Map<LatLng, Marker> markerMap = new HashMap<LatLng, Marker>();

    /**
     * Line drawn between two consecutive points, keyed by (start, end) so that onRemoveLine finds
     * it with the same pair that was given to onAddLine.
     */
    private Table<LatLng, LatLng, Polyline> lineMap = HashBasedTable.create();

    /**
     * Replaced by the TAG extra in onMapLoaded and passed on unchanged to the gallery.
     */
    private String tag = "";

    private LocalMapProcessor localMapProcessor;

    private BitmapDescriptor markerIcon;
    /**
     * Point the playback is on. Marker clicks, switches and finished resume animations set it, and
     * it is passed to the processor for resume, previous, next and controller updates.
     */
    private LatLng currentPosition;

    /**
     * True while the play button is selected. The delayed step message resumes the processor only
     * while this holds, so a pause during the two-second wait ends the chain.
     */
    private boolean animating = false;

    /**
     * Files from the intent that have coordinates, sorted by sortInverseByFileName; list order is
     * the playback order and gives the index the gallery opens at.
     */
    private ArrayList<VPFile> sortedVPWrappers = new ArrayList<VPFile>();

    private LatLng centerLatLng = null;

    /**
     * Set once onMapLoaded has read the intent, so onResume warns about an empty list only after
     * the data has been loaded.
     */
    private boolean inited = false;

    private MapProvider mapProvider;

    /**
     * Order matters here: the layout must be set before ButterKnife binds the views, and
     * mapView.onCreate must run before getMap. setMapTouchAble(false) needs both aMap and the
     * buttons; it keeps gestures and controls off until onStart or onStop calls
     * showTotalPositions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_local_map);
        ButterKnife.inject(this);
        localMapProcessor = (LocalMapProcessor) getProcessor(LocalMapProcessor.class);
        localMapProcessor.setAnimationListener(this);
        mapProvider = new MapProvider();
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapClickListener(this);
            aMap.setOnMapLongClickListener(this);
            aMap.setOnMapTouchListener(this);
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.getUiSettings().setScaleControlsEnabled(true);
        }
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_location);
        setMapTouchAble(false);
        // Registers for the LocalSectionDataChangeEvent delivered to onEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // On the first resume the map has not loaded yet and inited is false, so that toast comes
        // from onMapLoaded; later resumes repeat it while the list stays empty.
        if(inited && sortedVPWrappers.size()==0){
            Toast.makeText(this,"对不起，没有可以显示的文件！",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public Class<?>[] createProcessor() {
        return new Class[]{LocalMapProcessor.class};
    }

    @Override
    protected void handleInternalMessage(Message msg) {
        switch (msg.what) {
            // Posted by animateToNext after a thumbnail load; it is ignored if playback was paused
            // in the meantime.
            case 0://动画切换
                if (animating) {
                    localMapProcessor.resume(currentPosition);
                }
                break;
        }
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Builds a fresh window view for the marker being shown each time it is called, filled
        // with the file's thumbnail.
        View view = LayoutInflater.from(this).inflate(R.layout.view_map_infowindow, mapView, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.map_infowindow_thumbnail);
        TextView textView = (TextView) view.findViewById(R.id.map_infowindow_title);
        // The marker's position is the key back to its file; where files share a position, this
        // finds the one last put in datas.
        VPFile data = datas.inverse().get(marker.getPosition());
        textView.setText("");
        // Photos get a transparent title background; every other file type shows the play cover
        // image.
        switch (data.getFileType()) {
            default:
                textView.setBackgroundResource(R.drawable.map_info_cover_play);
                break;
            case AJConstants.FileType.PHOTO:
                textView.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
        }
        String path = StorageCache.getInstance().getPath(data);
        // Glide loads the thumbnail asynchronously, and on success or failure alike animateToNext
        // schedules the next playback step, so this load is what paces the slideshow.
        Glide.with(this)
                .load(path)
                .asBitmap()
                .centerCrop()
                .animate(R.anim.scale_in)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        animateToNext(marker.getPosition());
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        animateToNext(marker.getPosition());
                    }
                });
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        centerLatLng = cameraPosition.target;
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each time the camera settles, the controller update runs again with the current point,
        // including after moves made by user gestures.
        LogUtils.d("onCameraChangeFinish  :  " + currentPosition);
        localMapProcessor.updateController(currentPosition);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Intent intent = new Intent(this, LocalGalleryActivity.class);
        // The position extra is the file's index in the sorted list, found by looking up the
        // marker's position in datas.
        intent.putExtra(MainAppConstant.POSITION, sortedVPWrappers.indexOf(datas.inverse().get(marker.getPosition())));
        intent.putParcelableArrayListExtra(MainAppConstant.DATAS, sortedVPWrappers);
        intent.putExtra(MainAppConstant.TAG, tag);
        intent.putExtra(MainAppConstant.INVERSE, true);
        startActivity(intent);
    }

    @Override
    public void onMapLoaded() {
        // The intent is read only here, once the map is ready to take markers, lines and camera
        // moves.
        tag = getIntent().getStringExtra(MainAppConstant.TAG);
        ArrayList<VPFile> initContents = getIntent().getParcelableArrayListExtra(MainAppConstant.INIT);
        for (VPFile vpFile : initContents) {
            // Files without usable coordinates are left out of both the map and the list passed to
            // the gallery.
            if (vpFile.LLtitudeAvailable()) sortedVPWrappers.add(vpFile);
        }
        int size = sortedVPWrappers.size();
        inited= true;
        if(size == 0){
            Toast.makeText(this,"对不起，没有可以显示的文件！",Toast.LENGTH_SHORT).show();
            return;
        }
        CollectionUtils.sortInverseByFileName(sortedVPWrappers);
        // For a sorted list [A, B, C] the processor gets add(null, A), add(A, B) and add(B, C):
        // the first point has no predecessor and each later point is joined to the one before it.
        VPFile start = sortedVPWrappers.get(0);
        datas.put(start, start.getAMapGps());
        localMapProcessor.add(null, start.getAMapGps());
        for (int i = 1; i < size; i++) {
            // forcePut lets a file take a position another file already holds, which a plain put
            // on a BiMap would reject with an exception.
            datas.forcePut(sortedVPWrappers.get(i), sortedVPWrappers.get(i).getAMapGps());
            localMapProcessor.add(sortedVPWrappers.get(i - 1).getAMapGps(), sortedVPWrappers.get(i).getAMapGps());
        }
        localMapProcessor.start();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        currentPosition = marker.getPosition();
        // Returning false leaves the map's default marker-click handling in place, while
        // currentPosition records the tapped point for the next previous, next or play press.
        return false;
    }

    @OnClick({R.id.map_back, R.id.map_previous, R.id.map_play_or_pause, R.id.map_next})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_back:
                finish();
                break;
            case R.id.map_previous:
                // A manual step stops playback first, so the processor steps from a paused state.
                pauseAnimation();
                localMapProcessor.previous(currentPosition);
                break;
            case R.id.map_play_or_pause:
                toggle();
                break;
            case R.id.map_next:
                pauseAnimation();
                localMapProcessor.next(currentPosition);
                break;
        }
    }

    private void toggle() {
        // The button's selected state is the play flag: selected means playing.
        if (!map_play_or_pause.isSelected()) {
            resumeAnimation();
        } else {
            pauseAnimation();
        }
    }

    private void resumeAnimation() {
        if (!map_play_or_pause.isSelected()) {
            localMapProcessor.resume(currentPosition);
            map_play_or_pause.setSelected(true);
            animating = true;
        }
    }

    private void pauseAnimation() {
        // The camera animation is stopped even when nothing is playing, so a manual step or touch
        // cuts off any camera move in progress.
        aMap.stopAnimation();
        if (map_play_or_pause.isSelected()) {
            localMapProcessor.pause();
            map_play_or_pause.setSelected(false);
            animating = false;
        }
    }

    //2000毫秒后发送动画切换消息
    private void animateToNext(LatLng latLng) {
        // what = 0 selects the playback-step case in handleInternalMessage; the 2000 ms delay is
        // how long each info window stays before the next step.
        Message msg = Message.obtain();
        msg.obj = latLng;
        msg.what = 0;
        getInternalHandler().sendMessageDelayed(msg, 2000);
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch, click or long click on the map pauses playback.
        pauseAnimation();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        pauseAnimation();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        pauseAnimation();
    }

    /**
     * 隐藏当前信息窗口并展示所有的点
     *
     * @param bounds 所有点的范围
     */
    @Override
    public void onStart(LatLngBounds bounds) {
        // Both the start and the stop of the processor end on an overview of all points with
        // controls enabled.
        hideCurrentInfoWindow();
        showTotalPositions(bounds);
    }

    /**
     * 隐藏当前信息窗口并展示所有的点
     *
     * @param bounds 所有点的范围
     */
    @Override
    public void onStop(LatLngBounds bounds) {
        hideCurrentInfoWindow();
        showTotalPositions(bounds);
    }

    /**
     * 继续播放动画
     *
     * @param previous 上一个点
     * @param current  当前点
     * @param next     下一个点
     * @param nnext    下下一个点
     */
    @Override
    public void onResumeAnimation(LatLng previous, final LatLng current, final LatLng next, final LatLng nnext) {
        // If the camera is not yet on current, this step moves to current; otherwise it moves on
        // to next. For example, with currentPosition = B and current = B, the camera goes to C and
        // frames C with B and D.
        if (!current.equals(currentPosition)) {
            LogUtils.d("onResumeAnimation  :  " + "current=" + current + ";   next=" + next + ";  nnext=" + nnext);
            // Each step pans for 1000 ms, then frames the new point with its neighbours over
            // another 1000 ms and opens its info window, whose thumbnail load schedules the
            // following step.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(current), 1000, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    currentPosition = current;
                    localMapProcessor.updateController(currentPosition);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                            mapProvider.getVisibleBounds(current, previous, next), 0), 1000, null);
                    showCurrentInfoWindow();
                }

                @Override
                public void onCancel() {
                    // When the pan is cancelled, the info window at the old currentPosition opens
                    // and currentPosition is not moved on.
                    showCurrentInfoWindow();
                }
            });
        } else {
            LogUtils.d("onResumeAnimation  :  " + "current=" + current + ";   next=" + next + ";  nnext=" + nnext);
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(next), 1000, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    currentPosition = next;
                    localMapProcessor.updateController(currentPosition);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                            mapProvider.getVisibleBounds(next, current, nnext), 0), 1000, null);
                    showCurrentInfoWindow();
                }

                @Override
                public void onCancel() {
                    showCurrentInfoWindow();
                }
            });
        }
    }

    /**
     * 播放动画被暂停
     */
    @Override
    public void onPauseAnimation() {
        pauseAnimation();
    }

    /**
     * 切换到上一个点
     *
     * @param pprevious 上上一个点
     * @param previous  上一个点
     * @param current   当前点
     */
    @Override
    public void onSwitchToPrevious(final LatLng pprevious, final LatLng previous, final LatLng current) {
        hideCurrentInfoWindow();
        LogUtils.d("onSwitchToPrevious  :  " + "pprevious=" + pprevious + ";   previous=" + previous + ";  current=" + current);
        // currentPosition moves before the camera does, so the info window shown afterwards
        // belongs to the new point.
        currentPosition = previous;
        // A 10 ms pan acts as a near-instant jump before the framing animation.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(previous), 10, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // Framing runs only when the point has at least one neighbour; with neither,
                // nothing further happens in this callback.
                if (pprevious != null || current != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                            mapProvider.getVisibleBounds(previous, current, pprevious), 0), new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            showCurrentInfoWindow();
                        }

                        @Override
                        public void onCancel() {
                            showCurrentInfoWindow();
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                showCurrentInfoWindow();
            }
        });
    }

    /**
     * 切换到下一个点
     *
     * @param current 当前点
     * @param next    下一个点
     * @param nnext   下下一个点
     */
    @Override
    public void onSwitchToNext(LatLng current, final LatLng next, final LatLng nnext) {
        hideCurrentInfoWindow();
        currentPosition = next;
        LogUtils.d("onSwitchToNext  :  " + "current=" + current + ";   next=" + next + ";  nnext=" + nnext);
        // With no neighbour on either side there is nothing to frame, so the camera jumps straight
        // to the point and its window opens at once.
        if (current == null && nnext == null) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(next));
            showCurrentInfoWindow();
        } else {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(next), 10, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                            mapProvider.getVisibleBounds(next, current, nnext), 0), new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            showCurrentInfoWindow();
                        }

                        @Override
                        public void onCancel() {
                            showCurrentInfoWindow();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    showCurrentInfoWindow();
                }
            });
        }
    }

    private int calculateRotation(LatLng previous, LatLng next) {
        return mapProvider.getDirection(previous, next);
    }

    private void showCurrentInfoWindow() {
        if (currentPosition != null) {
            // Does nothing when no marker is stored for the current point or its window is already
            // open.
            Marker marker = markerMap.get(currentPosition);
            if (marker != null && !marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
    }

    private void moveCamera(LatLng latLng, float level) {
        if (latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, level));
        }
    }

    private void hideCurrentInfoWindow() {
        if (currentPosition != null) {
            Marker marker = markerMap.get(currentPosition);
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
    }

    /**
     * 展示所有的点
     *
     * @param bounds Bounds
     */
    private void showTotalPositions(LatLngBounds bounds) {
        // Turns gestures and the controls back on after onCreate disabled them.
        setMapTouchAble(true);
        // A null bounds leaves the camera where it is.
        if (bounds != null) {
            aMap.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(bounds, 10)
            );
        }
    }

    /**
     * 设置地图手势以及播放、前进、后退按钮是否可用
     *
     * @param touchAble 状态
     */
    @SuppressWarnings("deprecation")
    private void setMapTouchAble(boolean touchAble) {
        aMap.getUiSettings().setAllGesturesEnabled(touchAble);
        map_play_or_pause.setEnabled(touchAble);
        map_previous.setEnabled(touchAble);
        map_next.setEnabled(touchAble);
    }

    /**
     * 更新控制面板的状态
     *
     * @param canPlay
     */
    @Override
    public void onUpdateControllerPlay(boolean canPlay) {
        // This can only switch the button off: once it is disabled here, canPlay = true keeps it
        // disabled until setMapTouchAble(true) runs.
        map_play_or_pause.setEnabled(map_play_or_pause.isEnabled() && canPlay);
    }

    /**
     * 更新控制面板的状态
     *
     * @param canPrevious
     * @param canNext
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onUpdateControllerPreNext(boolean canPrevious, boolean canNext) {
        // Previous and next follow the play button's enabled state, so while the controls are off
        // they stay off whatever the processor allows.
        map_previous.setEnabled(map_play_or_pause.isEnabled() && canPrevious);
        map_next.setEnabled(map_play_or_pause.isEnabled() && canNext);
    }

    @Override
    public void onAddLine(LatLng previous, LatLng current) {
        PolylineOptions polylineOptions = new PolylineOptions()
                .add(previous, current)
                .color(getResources().getColor(R.color.map_line_bg));
        Polyline polyline = aMap.addPolyline(polylineOptions);
        lineMap.put(previous, current, polyline);
    }

    @Override
    public void onRemoveLine(LatLng previous, LatLng current) {
        Polyline polyline = lineMap.get(previous, current);
        if (polyline != null) {
            polyline.remove();
        }
    }

    @Override
    public void onAddMarker(LatLng latLng) {
        // Centered on the point, with the info window offset by 56 dp converted to pixels by
        // ViewUtils.DpToPx.
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(markerIcon)
                .anchor(0.5f, 0.5f)
                .position(latLng)
                .setInfoWindowOffset(0, ViewUtils.DpToPx(this, 56.0f))
                .title(latLng.toString());
        Marker marker = aMap.addMarker(markerOptions);
        markerMap.put(latLng, marker);
    }

    @Override
    public void onRemoveMarker(LatLng latLng) {
        // Removing the marker from markerMap first means a later showCurrentInfoWindow for this
        // point finds nothing.
        Marker marker = markerMap.remove(latLng);
        if (marker != null) {
            marker.hideInfoWindow();
            marker.remove();
            marker.destroy();
        }
    }

    public void onEvent(LocalSectionDataChangeEvent event) {
        LogUtils.d("onEvent=" + event);
        // Only deletions are handled; other event types fall through unchanged.
        switch (event.type) {
            case TYPE_DELETE:
                LogUtils.d("onEvent.TYPE_DELETE");
                // A deleted file's point is removed from the processor only if the file had
                // coordinates, but the file is always dropped from the playback list.
                if (event.data.LLtitudeAvailable()) {
                    localMapProcessor.remove(event.data.getAMapGps());
                }
                sortedVPWrappers.remove(event.data);
                LogUtils.d("onEvent.sortedVPWrappers="+sortedVPWrappers);
                break;
        }
    }
}
