/*
 * Full-screen viewer for a list of local photos and videos handed in through the launching Intent,
 * shown as a horizontal strip with the current item displayed large. initDatas passes the list and
 * start item to a GalleryRecyclerAdapter with this activity as its listener, and onSelect makes an
 * item current and redraws the bottom bar, title and content. Button clicks open confirmation
 * dialogs through the inner DialogHelper, whose callbacks post share, delete and upload events on
 * the EventBus. Incoming data-change events add or remove adapter items, and video playback
 * follows pause, resume and full-screen rotation.
 */
package com.quameren.icdr.mobile.main.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.event.CapturedVideoSavedEvent;
import com.quameren.icdr.core.model.event.DoDeleteEvent;
import com.quameren.icdr.core.model.event.DoMapChangeNetEvent;
import com.quameren.icdr.core.model.event.DoShareImageEvent;
import com.quameren.icdr.core.model.event.DoShareVideoEvent;
import com.quameren.icdr.core.model.event.DoUploadEvent;
import com.quameren.icdr.core.model.event.LocalSectionDataChangeEvent;
import com.quameren.icdr.core.model.event.SaveVideoScreenShotEvent;
import com.quameren.icdr.core.processor.VideoProcesser;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.core.view.base.GalleryRecyclerAdapter;
import com.quameren.icdr.core.view.video.VideoControlView;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.MobclickEvent;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.mobile.main.AbsActivity;
import com.quameren.icdr.mobile.main.fragment.dialog.DeleteConfirmDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.ImageShareConfirmDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.UploadConfirmDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.VideoMoreDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.VideoShareConfirmDialogFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The three interfaces let the adapter, the video view and the video processor report back; each
 * is handed this in onCreate or initDatas.
 */
public class LocalGalleryActivity extends AbsActivity
        implements GalleryRecyclerAdapter.GalleryListener, VideoControlView.VideoListener,
        VideoProcesser.VideoCallback {

    @InjectView(R.id.vp_share)
    ImageButton vp_share;
    @InjectView(R.id.vp_delete)
    ImageButton vp_delete;
    @InjectView(R.id.vp_location)
    ImageButton vp_location;
    @InjectView(R.id.vp_edit)
    ImageButton vp_edit;
    @InjectView(R.id.vp_more)
    ImageButton vp_more;
    @InjectView(R.id.gallery_title)
    TextView gallery_title;
    @InjectView(R.id.vp_pic)
    ImageView vp_pic;
    @InjectView(R.id.vp_video)
    VideoControlView vp_video;

    @InjectView(R.id.gallery_top_bar)
    View gallery_top_bar;
    @InjectView(R.id.gallery_bottom_bar)
    View gallery_bottom_bar;
    @InjectView(R.id.gallery_layout)
    View gallery_layout;
    @InjectView(R.id.gallery)
    RecyclerView gallery;
    @InjectView(R.id.left_btn)
    ImageButton left_btn;
    @InjectView(R.id.right_btn)
    ImageButton right_btn;

    /**
     * Created in initDatas only after the position check passes, so it stays null if the activity
     * finishes early there.
     */
    private DialogHelper dialogHelper;
    private GalleryRecyclerAdapter adapter;
    /**
     * The item on screen. Only onSelect sets it, and it is the subject of share, delete, more,
     * edit, location and capture. It is null until the first selection, and showDelete and
     * showUpload skip a null item.
     */
    private VPFile currentVPWrapper;
    private VideoProcesser videoProcesser;

    /**
     * Starts empty and is replaced from the Intent in initDatas. onEvent compares it with each
     * data-change event to decide whether the change belongs to this gallery.
     */
    private String tag = "";

    @Override
    protected void onCreate(Bundle bundle) {
        // The steps run in a fixed order. inject must fill the view fields before vp_video and
        // gallery are used. Registration on the EventBus comes last, after initDatas has built the
        // adapter that the onEvent handlers change.
        super.onCreate(bundle);
        setContentView(R.layout.layout_activity_detail_gallery);

        ButterKnife.inject(this);

        vp_video.setVideoListener(this);

        // createProcessor lists VideoProcesser, the class requested here; the callback set next is
        // how onScreenShotCaptured receives capture results.
        videoProcesser = (VideoProcesser) getProcessor(VideoProcesser.class);
        videoProcesser.setVideoCallback(this);

        initDatas();
        EventBus.getDefault().register(this);
    }

    @Override
    public Class<?>[] createProcessor() {
        return new Class[] {
                VideoProcesser.class
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @OnClick({ R.id.gallery_back_btn, R.id.left_btn, R.id.right_btn,
        R.id.vp_share, R.id.vp_delete, R.id.vp_location, R.id.vp_edit, R.id.vp_more })
    void onClick(View v) {
        // Share, delete and more act on currentVPWrapper. Edit leaves this activity, while
        // location opens a detail screen on top of it.
        switch (v.getId()) {
            case R.id.gallery_back_btn:
                finish();
                break;
            case R.id.left_btn:
                prev(v);
                break;
            case R.id.right_btn:
                next(v);
                break;
            case R.id.vp_share:
                dialogHelper.showShare(currentVPWrapper);
                break;
            case R.id.vp_delete:
                dialogHelper.showDelete(currentVPWrapper);
                break;
            case R.id.vp_edit:
                showEdit();
                break;
            case R.id.vp_location:
                showLocation();
                break;
            case R.id.vp_more:
                dialogHelper.showMore(currentVPWrapper);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback follows the lifecycle: it pauses when the activity is hidden and resumes when
        // it returns.
        vp_video.resume();
        LogUtils.d("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        vp_video.pause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape sets the full-screen flag and hides the strip and both bars so the video fills
        // the screen; portrait clears the flag and shows them again. Any other orientation leaves
        // both the flags and the bars as they are.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        int screenOritention = getResources().getConfiguration().orientation;
        if ( screenOritention == Configuration.ORIENTATION_LANDSCAPE ) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            hideTBBar();
        }
        else if (screenOritention == Configuration.ORIENTATION_PORTRAIT) {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            showTBBar();
        }
        getWindow().setAttributes(attrs);
        // FLAG_LAYOUT_NO_LIMITS is cleared in both orientations, after the new attributes are
        // applied.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onConfigurationChanged(newConfig);
    }

    private void setScreenLandscape() {
        // Requests landscape only when it is not already requested; any resulting
        // onConfigurationChanged call then hides the bars.
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void setScreenPortait() {
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void hideTBBar() {
        gallery_layout.setVisibility(View.GONE);
        gallery_top_bar.setVisibility(View.GONE);
        gallery_bottom_bar.setVisibility(View.GONE);
    }

    private void showTBBar() {
        gallery_layout.setVisibility(View.VISIBLE);
        gallery_top_bar.setVisibility(View.VISIBLE);
        gallery_bottom_bar.setVisibility(View.VISIBLE);
    }

    private void initDatas() {
        // The position defaults to 0. An index outside the list finishes the activity before
        // anything is built: with 5 items, position 5 finishes, while position 4 shows the last
        // item.
        int position = getIntent().getIntExtra(MainAppConstant.POSITION, 0);
        ArrayList<VPFile> datas = getIntent().getParcelableArrayListExtra(MainAppConstant.DATAS);
        if (position < 0 || position >= datas.size()) {
            finish();
            return;
        }
        tag = getIntent().getStringExtra(MainAppConstant.TAG);
        boolean inverse = getIntent().getBooleanExtra(MainAppConstant.INVERSE, false);
        dialogHelper = new DialogHelper();

        // The strip is a horizontal, non-reversed list. next and prev cast the layout manager back
        // to LinearLayoutManager, so it has to stay one.
        gallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        VPFile initVPWrapper = datas.get(position);
        adapter = new GalleryRecyclerAdapter(this, this, inverse);
        gallery.setAdapter(adapter);
        // The adapter receives the start item and the whole list, and the scroll target comes from
        // adapter.getPosition of that item rather than reusing the Intent's index.
        adapter.init(initVPWrapper, datas);
        gallery.scrollToPosition(adapter.getPosition(initVPWrapper));

        LogUtils.d("LocalGalleryActivity", "position=" + position);
        LogUtils.d("LocalGalleryActivity", "datas=" + datas);
        LogUtils.d("LocalGalleryActivity", "tag=" + tag);
    }

    public void next(View view) {
        // Moves one past the last fully visible item and stops at the end. With 10 items, if item
        // 4 is fully visible it scrolls to 5; at item 9 it scrolls to 9 again. When no item is
        // fully visible the position is -1, which is below 9, so it scrolls to 0.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) gallery.getLayoutManager());
        int position = layoutManager.findLastCompletelyVisibleItemPosition();
        if (position < adapter.getItemCount() - 1) {
            gallery.scrollToPosition(position + 1);
        } else {
            gallery.scrollToPosition(position);
        }
    }

    public void prev(View view) {
        // Mirror of next: scrolls to one before the first fully visible item, and stays at 0 once
        // it gets there.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) gallery.getLayoutManager());
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position > 0) {
            gallery.scrollToPosition(position - 1);
        } else {
            gallery.scrollToPosition(position);
        }
    }

    // file type 3 is a photo
    private void change(VPFile vpWrapper) {
        changeBottomBar(vpWrapper.getFileType() == AJConstants.FileType.PHOTO);
        changeTitle(vpWrapper.getOrignalName());
        changeContent(vpWrapper);
    }

    private void changeBottomBar(boolean isPic) {
        // Photos show delete and hide more and edit; videos do the reverse and reach delete
        // through the more dialog's onDelete callback. Share and location stay visible for both
        // kinds.
        if (isPic) {
            vp_delete.setVisibility(View.VISIBLE);
            vp_more.setVisibility(View.GONE);
            vp_edit.setVisibility(View.GONE);
        } else {
            vp_delete.setVisibility(View.GONE);
            vp_more.setVisibility(View.VISIBLE);
            vp_edit.setVisibility(View.VISIBLE);
        }
    }

    private void changeTitle(String name) {
        gallery_title.setText(name);
    }

    private void changeContent(VPFile vpWrapper) {
        // Releasing first stops any playing video before the views switch, whichever kind the next
        // item is. Every type other than photo takes the video branch, and both branches load from
        // the path StorageCache gives for the item.
        vp_video.release();
        switch (vpWrapper.getFileType()) {
            case AJConstants.FileType.PHOTO:
                vp_video.setVisibility(View.GONE);
                vp_pic.setVisibility(View.VISIBLE);
                Glide.with(this).load(StorageCache.getInstance().getPath(vpWrapper)).into(vp_pic);
                break;
            default:
                vp_video.setVisibility(View.VISIBLE);
                vp_pic.setVisibility(View.GONE);
                vp_video.init(StorageCache.getInstance().getPath(vpWrapper));
                break;
        }
    }

    private void showEdit() {
        // Edit is visible only for videos. The editor gets every adapter item, the current item
        // and the tag, and this gallery then finishes, which takes it off the back stack.
        MobclickAgent.onEvent(this, MobclickEvent.DOWNLOADED_EDIT_VIDEO);

        Intent intent = new Intent(this, VideoEditActivity.class);
        ArrayList<VPFile> vpWrappers = new ArrayList<VPFile>();
        // The items are copied into a new ArrayList, the type putParcelableArrayListExtra takes.
        vpWrappers.addAll(adapter.getAllItems());
        intent.putParcelableArrayListExtra(MainAppConstant.VP_FILES, vpWrappers);
        intent.putExtra(MainAppConstant.VP_FILE, currentVPWrapper);
        intent.putExtra(MainAppConstant.TAG, tag);
        startActivity(intent);

        finish();
    }

    private void showLocation() {
        // Posts DoMapChangeNetEvent before starting the location screen; this gallery stays open
        // beneath it.
        DoMapChangeNetEvent doMapChangeNetEvent = new DoMapChangeNetEvent();
        EventBus.getDefault().post(doMapChangeNetEvent);
        Intent intent = new Intent(this, LocationDetailActivity.class);
        intent.putExtra(MainAppConstant.VP_FILE, currentVPWrapper);
        startActivity(intent);
    }

    @Override
    public void onAdd(VPFile vpWrapper) {
    }

    @Override
    public void onRemove(VPFile vpWrapper, boolean userControl) {
        // userControl tells the delete-dialog path (true, from onDeleteConfirm_Confirm) from
        // removals caused by an incoming delete event (false, from onEvent). Only the first kind
        // posts a DoDeleteEvent, so a delete reported by the bus is not posted again.
        if(userControl){
            DoDeleteEvent doDeleteEvent = new DoDeleteEvent();
            doDeleteEvent.vpWrapper = currentVPWrapper;
            EventBus.getDefault().post(doDeleteEvent);
        }
        // Both paths finish the activity once the last item is gone.
        if (adapter.getItemCount() == 0) {
            finish();
        }
    }

    @Override
    public void onSelect(VPFile vpWrapper) {
        LogUtils.d("onSelect=" + vpWrapper);
        // Choosing the item already shown does nothing, so its video is not released and reloaded;
        // the check uses VPFile.equals.
        if (!vpWrapper.equals(currentVPWrapper)) {
            currentVPWrapper = vpWrapper;
            change(currentVPWrapper);
        }
    }

    @Override
    public boolean onEnterFullScreen() {
        setScreenLandscape();
        return true;
    }

    @Override
    public boolean onExitFullScreen() {
        setScreenPortait();
        return true;
    }

    @Override
    public void onCapture(int position) {
        MobclickAgent.onEvent(this, MobclickEvent.DOWNLOADED_CAPTURE_SCREENSHOT);
        videoProcesser.captureVideoScreenShot(currentVPWrapper, position);
    }

    @Override
    public void onScreenShotCaptured(Pair<Integer, String> uriPair, int position, long time) {
    }

    @Override
    public void onScreenShotCaptured(VPFile source, Pair<Integer, String> uriPair, int position, long time) {
        // Failure is a null pair, a storage id of -1 or an empty path, and it shows the failure
        // toast at once. Otherwise a save event is posted, and the success toast waits for
        // CapturedVideoSavedEvent.
        if (uriPair == null || uriPair.first == -1 || "".equals(uriPair.second)) {
            toastSavedEvent(false);
        } else {
            postEditEvent(source, uriPair.second, position, time + "", uriPair.first);
        }
    }

    private void toastSavedEvent(boolean saved) {
        // The message takes a success or a failure ending from saved, and is shown long, at the
        // top and centred.
        String message = "视频截图" + (saved ? "保存成功" : "失败");
        Toast toast = Toast
                .makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * The playback position arrives as an int and is widened to double for startTime. time holds
     * the capture time as a string, and storageId is the first element of the pair.
     */
    private void postEditEvent(VPFile vpFile, String absolutePath, double position, String time, int storageId) {
        SaveVideoScreenShotEvent event = new SaveVideoScreenShotEvent();
        event.oldVideo = vpFile;
        event.startTime = position;
        event.newUri = absolutePath;
        event.editTime = time;
        event.storageId = storageId;
        EventBus.getDefault().post(event);
    }

    public void onEvent(LocalSectionDataChangeEvent e) {
        // An event applies when its tag equals this gallery's tag, or when the first eight
        // characters of its file name do. For example, tag "ABCDEFGH" matches the file
        // "ABCDEFGH_1.mp4".
        if (tag.equals(e.tag) || tag.equals(e.data.getFileName().substring(0, 8))) {
            switch (e.type) {
                case TYPE_ADD:
                    // An added item with a non-empty edit time is added only if it is not a photo;
                    // an item without an edit time is always added.
                    if (e.data.getEditTime() != null && !"".equals(e.data.getEditTime())) {
                        if (e.data.getFileType() != AJConstants.FileType.PHOTO) {
                            adapter.add(e.data);
                        }
                        break;
                    }
                    adapter.add(e.data);
                    break;
                case TYPE_DELETE:
                    // Passing false keeps onRemove from posting another DoDeleteEvent, though it
                    // still finishes the activity if this was the last item.
                    adapter.remove(e.data, false);
                    break;
                default:
                    break;
            }
        }
    }

    public void onEvent(CapturedVideoSavedEvent e) {
        // Reports the saved result with the same toast that shows a failed capture.
        toastSavedEvent(e.saved);
    }

    /**
     * Created once in initDatas. Each show method builds a fresh fragment, passes the item in its
     * arguments, sets this as its callback and shows it under a fixed tag. The fields keep only
     * the latest fragment of each kind, and callbacks act on the first element of the returned
     * list or on currentVPWrapper.
     */
    class DialogHelper implements VideoMoreDialogFragment.OnVideoMoreListener,
            DeleteConfirmDialogFragment.OnDeleteConfirmDialogCallback<VPFile>,
            ImageShareConfirmDialogFragment.OnShareImageConfirmCallback<VPFile>,
            VideoShareConfirmDialogFragment.OnShareVideoConfirmCallback<VPFile>,
            UploadConfirmDialogFragment.OnUploadConfirmDialogClickListener<VPFile> {
        private VideoMoreDialogFragment videoMoreDialogFragment;
        private DeleteConfirmDialogFragment<VPFile> deleteConfirmDialogFragment;
        private ImageShareConfirmDialogFragment<VPFile> imageShareConfirmDialogFragment;
        private VideoShareConfirmDialogFragment<VPFile> videoShareConfirmDialogFragment;
        private UploadConfirmDialogFragment<VPFile> uploadConfirmDialogFragment;

        void showDelete(VPFile vpFile) {
            // A null item opens no dialog.
            if(null != vpFile){
                deleteConfirmDialogFragment = new DeleteConfirmDialogFragment<VPFile>();
                addArgument(deleteConfirmDialogFragment, vpFile);
                deleteConfirmDialogFragment.setOnDeleteConfirmDialogCallback(this);
                deleteConfirmDialogFragment.show(getSupportFragmentManager(), "DeleteConfirmDialogFragment");
            }
        }
        void showShare(VPFile vpFile) {
            // Photos get the image share dialog and all other types the video one.
            if (AJConstants.FileType.PHOTO == vpFile.getFileType()) {
                showShareImageFragment(vpFile);
            } else {
                showShareVideoFragment(vpFile);
            }
        }
        void showUpload(VPFile vpFile) {
            if(null != vpFile){
                uploadConfirmDialogFragment = new UploadConfirmDialogFragment<VPFile>();
                addArgument(uploadConfirmDialogFragment, vpFile);
                uploadConfirmDialogFragment.setOnUploadConfirmDialogClickListener(this);
                uploadConfirmDialogFragment.show(getSupportFragmentManager(), "UploadConfirmDialogFragment");
            }
        }

        private void showMore(VPFile vpFile) {
            // Unlike the other dialogs this one gets no item argument. Its onUpload and onDelete
            // callbacks open their dialogs for currentVPWrapper.
            videoMoreDialogFragment = new VideoMoreDialogFragment();
            videoMoreDialogFragment.setOnClickListener(this);
            videoMoreDialogFragment.show(getSupportFragmentManager(), "VideoMoreDialogFragment");
        }
        private void showShareImageFragment(VPFile vpFile) {
            if (null != vpFile) {
                imageShareConfirmDialogFragment = new ImageShareConfirmDialogFragment<VPFile>();
                addArgument(imageShareConfirmDialogFragment, vpFile);
                imageShareConfirmDialogFragment.setOnShareConfirmCallback(this);
                imageShareConfirmDialogFragment.show(getSupportFragmentManager(), "ShareImageConfirmDialogFragment");
            }
        }
        private void showShareVideoFragment(VPFile vpFile) {
            if (null != vpFile) {
                videoShareConfirmDialogFragment = new VideoShareConfirmDialogFragment<VPFile>();
                addArgument(videoShareConfirmDialogFragment, vpFile);
                videoShareConfirmDialogFragment.setOnShareConfirmCallback(this);
                videoShareConfirmDialogFragment.show(getSupportFragmentManager(), "ShareVideoConfirmDialogFragment");
            }
        }
        // photos are shown centered, videos at the bottom
        private void addArgument(Fragment fragment, VPFile vpFile){
            Bundle arg = new Bundle();
            // The item is stored under the key "K", beside the gravity value.
            arg.putParcelable("K", vpFile);
            if (AJConstants.FileType.PHOTO == vpFile.getFileType()){
                arg.putInt("gravity", Gravity.CENTER);
            }else{
                arg.putInt("gravity", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
            fragment.setArguments(arg);
        }


        @Override
        public void onUpload() {
            showUpload(currentVPWrapper);
        }

        @Override
        public void onDelete() {
            showDelete(currentVPWrapper);
        }

        @Override
        public void onDeleteConfirm_Confirm(ArrayList<VPFile> vpFiles) {
            // Only the first file of the list is removed. The true flag is the userControl value
            // that onRemove checks before posting a DoDeleteEvent.
            adapter.remove(vpFiles.get(0), true);
        }

        @Override
        public void onShareImageToQQ(ArrayList<VPFile> vpFiles) {
            postShareEvent(MainAppConstant.SHARE_TYPE_QQ, vpFiles.get(0));
        }

        @Override
        public void onShareImageToWeiXin(ArrayList<VPFile> vpFiles) {
            postShareEvent(MainAppConstant.SHARE_TYPE_WEIXIN, vpFiles.get(0));
        }

        @Override
        public void onShareImageToWeiXinPengYouQuan(ArrayList<VPFile> vpFiles) {
            postShareEvent(MainAppConstant.SHARE_TYPE_PENGYOUQUAN, vpFiles.get(0));
        }

        @Override
        public void onShareImageToSina(ArrayList<VPFile> vpFiles) {
            postShareEvent(MainAppConstant.SHARE_TYPE_SINA, vpFiles.get(0));
        }

        /**
         * The four image share callbacks differ only in the type constant passed here.
         */
        private void postShareEvent(String type, VPFile vpFile) {
            DoShareImageEvent doShareImageEvent = new DoShareImageEvent();
            doShareImageEvent.vpWrapper = vpFile;
            doShareImageEvent.type = type;
            EventBus.getDefault().post(doShareImageEvent);
        }

        @Override
        public void onShareVideoToQQ(ArrayList<VPFile> vpFiles) {
            // The video share callbacks build their event inline with the first file and a fixed
            // share type.
            DoShareVideoEvent doShareVideoEvent = new DoShareVideoEvent();
            doShareVideoEvent.vpWrapper = vpFiles.get(0);
            doShareVideoEvent.type = MainAppConstant.SHARE_TYPE_QQ;
            EventBus.getDefault().post(doShareVideoEvent);
        }

        @Override
        public void onShareVideoToWeiXin(ArrayList<VPFile> vpFiles) {
            DoShareVideoEvent doShareVideoEvent = new DoShareVideoEvent();
            doShareVideoEvent.vpWrapper = vpFiles.get(0);
            doShareVideoEvent.type = MainAppConstant.SHARE_TYPE_WEIXIN;
            EventBus.getDefault().post(doShareVideoEvent);
        }

        @Override
        public void onUploadConfirm_Confirm(boolean jiaoguanju, boolean baoxiangongsi, ArrayList<VPFile> vpFiles) {
            // Both flags from the dialog are copied unchanged onto the upload event along with the
            // first file.
            DoUploadEvent doUploadEvent = new DoUploadEvent();
            doUploadEvent.vpWrapper = vpFiles.get(0);
            doUploadEvent.jiaoguanju = jiaoguanju;
            doUploadEvent.baoxiangongsi = baoxiangongsi;
            EventBus.getDefault().post(doUploadEvent);
        }
    }

}
