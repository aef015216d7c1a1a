/*
 * Lets the user trim a stored video. The file plays in a VideoView, and a RangeBar whose tick
 * count is the duration in milliseconds picks start and stop times. A seek bar shows playback
 * inside that range, and five frames captured by VideoEditProcesser fill edit_rgbs. On confirm,
 * "save as new" starts VideoEditProcesser.editVideo at once. "Overwrite" first posts
 * CheckVideoUploadingEvent and starts the edit only when a VideoUploadingCheckedEvent says the
 * file is not uploading. A successful edit posts SaveEditedVideoEvent, and the answering
 * EditedVideoSavedEvent opens LocalGalleryActivity. While previewing, a Timer sends message 1 each
 * second to the internal handler, which moves the seek bar and stops playback at stopTime.
 */
package com.quameren.icdr.mobile.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.quameren.icdr.core.common.utils.CollectionUtils;
import com.quameren.icdr.core.common.utils.DateUtils;
import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.event.CheckVideoUploadingEvent;
import com.quameren.icdr.core.model.event.EditedVideoSavedEvent;
import com.quameren.icdr.core.model.event.LocalSectionDataChangeEvent;
import com.quameren.icdr.core.model.event.SaveEditedVideoEvent;
import com.quameren.icdr.core.model.event.VideoUploadingCheckedEvent;
import com.quameren.icdr.core.processor.VideoEditProcesser;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.core.view.rangebar.RangeBar;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.mobile.main.AbsActivity;
import com.quameren.icdr.mobile.main.fragment.dialog.VideoEditConfirmDialogFragment;
import com.quameren.icdr.mobile.main.fragment.dialog.VideoEditProgressDialogFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoEditActivity extends AbsActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener, RangeBar.OnRangeBarChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        VideoEditProcesser.OnEditCallback,
        VideoEditConfirmDialogFragment.OnEditConfirmDialogCallback {

    @InjectView(R.id.edit_seek_bar_wrapper)
    View edit_seek_bar_wrapper;
    @InjectView(R.id.edit_seek_bar)
    SeekBar edit_seek_bar;
    @InjectView(R.id.edit_cover_wrapper)
    View edit_cover_wrapper;
    @InjectView(R.id.edit_video)
    VideoView edit_video;
    @InjectView(R.id.edit_range_bar)
    RangeBar edit_range_bar;
    @InjectView(R.id.edit_play)
    ImageView edit_play;

    @InjectView(R.id.edit_cover_left)
    TextView edit_cover_left;
    @InjectView(R.id.edit_cover_right)
    TextView edit_cover_right;
    @InjectViews({R.id.edit_rgb_01, R.id.edit_rgb_02, R.id.edit_rgb_03, R.id.edit_rgb_04, R.id.edit_rgb_05})
    List<ImageView> edit_rgbs;

    @InjectView(R.id.edit_video_start_time)
    TextView edit_video_start_time;
    @InjectView(R.id.edit_video_total_time)
    TextView edit_video_total_time;
    @InjectView(R.id.edit_video_stop_time)
    TextView edit_video_stop_time;

    private VideoEditProcesser videoEditProcesser;
    private VideoEditConfirmDialogFragment videoEditConfirmDialogFragment;
    private VideoEditProgressDialogFragment videoEditProgressDialogFragment;
    private FragmentManager fragmentManager;

    private VPFile vpFile;
    private Timer timer;
    /**
     * startTime and stopTime are millisecond positions in the video, taken directly from the range
     * bar thumb indices. stopTime starts as the full duration, set in onPrepared.
     */
    private int startTime = 0;
    private int stopTime = 0;
    /**
     * maxTime keeps the full duration for editVideo, while stopTime follows the right thumb.
     */
    private int maxTime = 0;
    /**
     * Set just before leaving for the gallery, so that onPause skips its right-push transition.
     */
    private boolean finishByPlay = false;
    /**
     * Remembered from the dialog choice because the edit result arrives later, in onVideoEdited,
     * and postEditEvent must still know which kind of save was chosen.
     */
    private boolean coverOld = false;
    /**
     * Parsed from the file name; the start and stop labels show this base time shifted by the
     * selected offset.
     */
    private long orignalTime = 0;
    /**
     * Replaced by the intent's list in prepareVideoData, then kept in step by
     * LocalSectionDataChangeEvent so the gallery receives the current files.
     */
    private List<VPFile> vpFiles = new ArrayList<VPFile>();
    private String tag = "";

    /**
     * Runs once after the first layout pass, because it removes itself from the observer it was
     * added to in onCreate. It widens both wrappers' side padding by the range bar's left margin
     * so the seek bar and frame strip line up with the bar's track. Then it shifts each cover off
     * its own side by its full width, leaving the whole range uncovered.
     */
    @Override
    public void onGlobalLayout() {
        edit_cover_wrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        edit_seek_bar_wrapper.setPadding(edit_seek_bar_wrapper.getPaddingLeft() + (int) edit_range_bar.getMarginLeft(),
                edit_seek_bar_wrapper.getPaddingTop(),
                edit_seek_bar_wrapper.getPaddingRight() + (int) edit_range_bar.getMarginLeft(),
                edit_seek_bar_wrapper.getPaddingBottom());
        edit_cover_wrapper.setPadding(edit_cover_wrapper.getPaddingLeft() + (int) edit_range_bar.getMarginLeft(),
                edit_cover_wrapper.getPaddingTop(),
                edit_cover_wrapper.getPaddingRight() + (int) edit_range_bar.getMarginLeft(),
                edit_cover_wrapper.getPaddingBottom());
        ViewCompat.setTranslationX(edit_cover_left, -edit_cover_left.getWidth());
        ViewCompat.setTranslationX(edit_cover_right, edit_cover_right.getWidth());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_video_edit);
        // Must come before anything touches the injected view fields below.
        ButterKnife.inject(this);
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();

        edit_range_bar.setOnRangeBarChangeListener(this);
        edit_cover_wrapper.getViewTreeObserver().addOnGlobalLayoutListener(this);
        edit_seek_bar.setOnSeekBarChangeListener(this);

        videoEditProcesser = (VideoEditProcesser) getProcessor(VideoEditProcesser.class);
        videoEditProcesser.setOnCreateThumbnailCallback(this);

        // prepareVideoData may call finish. The early return then skips captureFrames and
        // getFileName, both of which need a non-null vpFile.
        prepareVideoData();
        if (isFinishing()) {
            return;
        }
        videoEditProcesser.captureFrames(vpFile);

        orignalTime = DateUtils.extractOrignalTime(vpFile.getFileName());
    }

    private void prepareVideoData() {

        vpFile = getIntent().getParcelableExtra(MainAppConstant.VP_FILE);
        vpFiles = getIntent().getParcelableArrayListExtra(MainAppConstant.VP_FILES);
        tag = getIntent().getStringExtra(MainAppConstant.TAG);
        LogUtils.d("tag=" + tag);

        if (vpFile == null) {
            Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A path that does not exist or is a directory is treated the same as a missing
            // vpFile: the activity shows a toast and finishes without initialising the video view.
            File file = new File(StorageCache.getInstance().getPath(vpFile));
            if (!file.exists() || file.isDirectory()) {
                Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            initVideoView();
        }
    }

    private void initVideoView() {
        edit_video.setVideoPath(StorageCache.getInstance().getPath(vpFile));
        edit_video.requestFocus();
        edit_video.setOnPreparedListener(this);
        edit_video.setOnCompletionListener(this);
    }

    /**
     * Message 1 comes from the Timer started in resumePlay. Once the position reaches stopTime,
     * the seek bar is reset and pausePlay cancels the timer and rewinds to startTime. A position
     * of 0 only resets the progress.
     */
    @Override
    protected void handleInternalMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (edit_video.getCurrentPosition() > 0) {
                    setPlayProgress(edit_video.getCurrentPosition());
                    if (edit_video.getCurrentPosition() >= stopTime) {
                        setPlayProgress(0);
                        pausePlay();
                    }
                } else {
                    setPlayProgress(0);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // finishByPlay is true only when playVideo is leaving for the gallery, which sets its own
        // left-push animation.
        if (!finishByPlay) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Clearing every pending message, including the timer's message 1, keeps the handler from
        // touching views after destroy. hideProgressFragment also calls pausePlay, which cancels
        // the timer.
        getInternalHandler().removeMessages(0);
        getInternalHandler().removeCallbacksAndMessages(null);

        hideEditConfirmFragment();
        hideProgressFragment();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only user drags seek the video. The timer's programmatic setProgress calls arrive with
     * fromUser false, so they cause no seek and no feedback loop.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            progress = mapSeekToVideo(progress);
            edit_video.seekTo(progress);
        }
    }

    /**
     * The video is left paused at startTime in the editor state. The tick count equals the
     * duration in milliseconds, which is why the thumb indices can be used directly as seekTo
     * positions.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        pausePlay();
        stopTime = mp.getDuration();
        maxTime = stopTime;
        edit_range_bar.setTickCount(stopTime);
        setStartTime(0);
        setStopTime(stopTime);
        setTotallTime(stopTime);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        pausePlay();
        setPlayProgress(0);
    }

    /**
     * Play only starts when the video is not already playing, so a tap during playback does not
     * restart it from startTime.
     */
    @OnClick({R.id.edit_play, R.id.edit_video_back_btn, R.id.edit_video_edit_btn})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_video_back_btn:
                finish();
                break;
            case R.id.edit_play:
                if (!edit_video.isPlaying()) {
                    resumePlay();
                }
                break;
            case R.id.edit_video_edit_btn:
                showEditConfirmFragment();
                break;

        }
    }

    /**
     * A new dialog is created each time. Its callback leads to onSaveAsNew or onSaveAsOld.
     */
    private void showEditConfirmFragment() {
        videoEditConfirmDialogFragment = new VideoEditConfirmDialogFragment();
        videoEditConfirmDialogFragment.setOnEditConfirmDialogCallback(this);
        videoEditConfirmDialogFragment.show(fragmentManager, "VideoEditConfirmDialogFragment");

    }

    /**
     * The callback is cleared before dismissing, so a late dialog callback no longer reaches this
     * activity. Nothing happens unless the dialog is currently visible.
     */
    private void hideEditConfirmFragment() {
        if (videoEditConfirmDialogFragment != null && videoEditConfirmDialogFragment.isVisible()) {
            videoEditConfirmDialogFragment.setOnEditConfirmDialogCallback(null);
            videoEditConfirmDialogFragment.dismiss();
        }
    }

    /**
     * editPlay stops playback and switches to the preview state, which disables the range bar so
     * the range cannot change during export.
     */
    private void showProgressFragment() {
        videoEditProgressDialogFragment = new VideoEditProgressDialogFragment();
        videoEditProgressDialogFragment.show(fragmentManager, "VideoEditProgressDialogFragment");
        editPlay();
    }

    /**
     * pausePlay runs even when no dialog is shown. It returns to the editor state and re-enables
     * the range bar.
     */
    private void hideProgressFragment() {
        if (videoEditProgressDialogFragment != null && videoEditProgressDialogFragment.isVisible()) {
            videoEditProgressDialogFragment.dismiss();
        }
        pausePlay();
    }

    private void setStartTime(long time) {
        edit_video_start_time.setText(DateUtils.extractNewTime(orignalTime, time));
    }

    /**
     * Whole seconds, truncated; for example, 12999 ms shows as 12.
     */
    private void setTotallTime(long duration) {
        edit_video_total_time.setText("时长：" + (int) (duration / 1000));
    }

    private void setStopTime(long time) {
        edit_video_stop_time.setText(DateUtils.extractNewTime(orignalTime, time));
    }

    private void setPlayProgress(int process) {
        edit_seek_bar.setProgress(mapVideoToSeek(process));
    }

    /**
     * Any earlier timer is cancelled so that only one ticks. A cancelled Timer cannot be reused,
     * so a new one is made. It fires immediately and then every 1000 ms. Playback always restarts
     * from startTime, not from where it was paused.
     */
    private void resumePlay() {
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                getInternalHandler().sendEmptyMessage(1);
            }
        }, 0, 1000);
        setStatePreview();
        edit_seek_bar.setProgress(0);
        edit_video.seekTo(startTime);
        if (!edit_video.isPlaying())
            edit_video.start();
    }

    /**
     * Same stop-and-rewind as editPlay, but ends in the editor state, with the play button shown
     * and the range bar enabled.
     */
    private void pausePlay() {
        if (timer != null)
            timer.cancel();
        if (edit_video.isPlaying())
            edit_video.pause();
        edit_video.seekTo(startTime);
        edit_seek_bar.setProgress(0);
        setStateEditor();
    }

    private void editPlay() {
        if (timer != null)
            timer.cancel();
        if (edit_video.isPlaying())
            edit_video.pause();
        edit_video.seekTo(startTime);
        edit_seek_bar.setProgress(0);
        setStatePreview();
    }

    /**
     * Editor state: the play button is shown, the seek bar is hidden and the range bar can be
     * dragged. setStatePreview is its exact inverse.
     */
    private void setStateEditor() {
        edit_play.setVisibility(View.VISIBLE);
        edit_seek_bar_wrapper.setVisibility(View.GONE);
        edit_range_bar.setEnabled(true);
    }

    private void setStatePreview() {
        edit_play.setVisibility(View.GONE);
        edit_seek_bar_wrapper.setVisibility(View.VISIBLE);
        edit_range_bar.setEnabled(false);
    }

    /**
     * Lists VideoEditProcesser, the class that onCreate later fetches with getProcessor.
     */
    @Override
    public Class<?>[] createProcessor() {
        return new Class<?>[]{VideoEditProcesser.class};
    }

    /**
     * Called when a drag ends. Type 1 takes stopTime from the right index. Any other type takes
     * startTime from the left index and seeks there, so the paused frame shows the new start.
     */
    @Override
    public void onRangeChangedListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, int thumbnailType) {
        switch (thumbnailType) {
            case 1:
                stopTime = rightThumbIndex;
                break;
            default:
                startTime = leftThumbIndex;
                edit_video.seekTo(startTime);
                break;

        }
    }

    /**
     * Called during a drag, so the labels follow the thumb live. For example, left 2000 and right
     * 12000 show a length of 10 seconds.
     */
    @Override
    public void onRangeChangingListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, int thumbnailType) {

        switch (thumbnailType) {
            case 1:
                stopTime = rightThumbIndex;
                setStopTime(rightThumbIndex);
                break;
            default:
                startTime = leftThumbIndex;
                setStartTime(leftThumbIndex);
                break;
        }
        setTotallTime(rightThumbIndex - leftThumbIndex);
    }

    /**
     * Pads both wrappers so that the seek bar and the frame strip span only the part between the
     * thumbs. For example, with width 1000, leftThumb 100 and rightThumb 800, the padding is 100
     * on the left and 200 on the right. The left cover is moved so it ends at the left thumb,
     * adjusted for the bar margin, and the right cover starts at the right thumb.
     */
    @Override
    public void onThumbnailChangeListener(RangeBar rangeBar, double leftThumb, double rightThumb) {
        edit_seek_bar_wrapper.setPadding((int) leftThumb,
                0,
                (int) (rangeBar.getWidth() - rightThumb),
                0);
        edit_cover_wrapper.setPadding((int) leftThumb,
                0,
                (int) (rangeBar.getWidth() - rightThumb),
                0);
        ViewCompat.setTranslationX(edit_cover_left, -edit_cover_left.getWidth() - rangeBar.getMarginLeft() +
                (int) leftThumb);

        ViewCompat.setTranslationX(edit_cover_right, (int) rightThumb);

    }

    /**
     * Converts a video position into a 0–100 seek bar value relative to the selected range,
     * clamped at both ends. For example, with range 2000–12000 and position 7000: 5000 * 100 /
     * 10000 = 50. A position of 1500 gives -5, which clamps to 0.
     */
    private int mapVideoToSeek(int videoProgress) {
        int mappedProgress = (videoProgress - startTime) * 100 / (stopTime - startTime);
        if (mappedProgress < 0)
            mappedProgress = 0;
        else if (mappedProgress > 100)
            mappedProgress = 100;
        return mappedProgress;
    }

    /**
     * Inverse of mapVideoToSeek, treating progress as a percentage. For example, progress 50 over
     * range 2000–12000 gives 10000 * 50 / 100 = 5000, plus 2000, which is 7000 ms.
     */
    private int mapSeekToVideo(int progress) {
        int mappedProgress = (stopTime - startTime) * progress / 100;
        return startTime + mappedProgress;
    }

    /**
     * On failure the progress bar is filled before the dialog is hidden. On success the dialog
     * stays open until EditedVideoSavedEvent. outUri.first is forwarded as the storage id and
     * outUri.second as the new uri.
     */
    @Override
    public void onVideoEdited(Pair<Integer, String> outUri, boolean succeed, Bundle options) {

        if (!succeed) {
            if (videoEditProgressDialogFragment != null && videoEditProgressDialogFragment.isVisible()) {
                videoEditProgressDialogFragment.setProgress(100);
            }
            hideProgressFragment();
            Toast.makeText(this, "导出视频失败", Toast.LENGTH_SHORT).show();
        } else {
            double startTime = options.getDouble(VideoEditProcesser.START_TIME);
            String editTime = options.getString(VideoEditProcesser.EDIT_TIME);

            postEditEvent(startTime, outUri.second, outUri.first, editTime);
        }

    }

    @Override
    public void onVideoEditProgress(int progress) {
        if (videoEditProgressDialogFragment != null && videoEditProgressDialogFragment.isVisible()) {
            videoEditProgressDialogFragment.setProgress(progress);
        }
    }

    /**
     * Only ids 0 to 4, which match the five edit_rgbs views, with a non-null bitmap are shown;
     * anything else is ignored.
     */
    @Override
    public void onVideoFrameCaptured(Bitmap bitmap, int id) {
        if (bitmap != null && id >= 0 && id <= 4) {
            edit_rgbs.get(id).setImageBitmap(bitmap);
        }
    }

    @Override
    public void onSaveAsNew() {
        editVideo(false);
    }

    @Override
    public void onSaveAsOld() {
        editVideo(true);
    }

    /**
     * Overwriting waits for the upload check; the edit itself then starts in
     * onEvent(VideoUploadingCheckedEvent) with the same arguments as the save-as-new branch.
     */
    private void editVideo(boolean coverOld) {
        this.coverOld = coverOld;
        if (coverOld) {
            postCheckVideoUploadingEvent();
        } else {
            showProgressFragment();
            videoEditProcesser.editVideo(vpFile,
                    "temp",
                    startTime,
                    stopTime,
                    maxTime);
        }

    }

    private void postCheckVideoUploadingEvent() {
        CheckVideoUploadingEvent event = new CheckVideoUploadingEvent();
        event.oldVideo = vpFile;
        event.coverOld = true;
        EventBus.getDefault().post(event);
    }

    /**
     * Sets progress to 90 while the save is handled elsewhere. The event carries the coverOld
     * value stored when the user chose how to save.
     */
    private void postEditEvent(double newStartTime, String uri, int storageId, String editTime) {

        if (videoEditProgressDialogFragment != null && videoEditProgressDialogFragment.isVisible()) {
            videoEditProgressDialogFragment.setProgress(90);
        }

        SaveEditedVideoEvent event = new SaveEditedVideoEvent();
        event.coverOld = this.coverOld;
        event.oldVideo = this.vpFile;
        event.startTime = newStartTime;
        event.newUri = uri;
        event.editTime = editTime;
        event.storageId = storageId;
        EventBus.getDefault().post(event);

    }

    /**
     * The progress dialog is hidden in both cases. Only a successful save goes on to open the new
     * video in the gallery.
     */
    public void onEvent(EditedVideoSavedEvent event) {
        hideProgressFragment();
        if (event.saved == false) {
            Toast.makeText(this, "导出视频失败", Toast.LENGTH_SHORT).show();
        } else {
            playVideo(event.newVideo);
        }
    }

    /**
     * Overwriting continues only when the old file is not being uploaded; otherwise a toast is
     * shown and nothing is edited.
     */
    public void onEvent(VideoUploadingCheckedEvent event) {
        if (!event.uploading) {
            showProgressFragment();
            videoEditProcesser.editVideo(vpFile,
                    "temp",
                    startTime,
                    stopTime,
                    maxTime);
        } else {
            Toast.makeText(this, "对不起，您覆盖的视频正在上传，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Events are ignored unless either the event tag or its data's tag equals this screen's tag.
     * An added file with an empty or null edit time is always kept. One with an edit time is kept
     * only if it is not a photo. Keeping the list current is what lets playVideo find the newly
     * saved file.
     */
    public void onEvent(LocalSectionDataChangeEvent event) {

        if (!tag.equals(event.tag) && !tag.equals(event.data.getTag())) {
            return;
        }

        switch (event.type) {
            case TYPE_ADD:
                if (event.data.getEditTime() == null || "".equals(event.data.getEditTime())) {
                    vpFiles.add(event.data);
                } else {
                    if (event.data.getFileType().intValue() != AJConstants.FileType.PHOTO) {
                        vpFiles.add(event.data);
                    }
                }
                break;
            case TYPE_DELETE:
                vpFiles.remove(event.data);
                break;
            default:
                break;
        }

    }

    /**
     * The list is sorted in place before copying, so the position is taken in the sorted order. If
     * the file is not in the list, indexOf gives -1 and that value is sent as the position.
     * finishByPlay is set before finish so that onPause keeps the left-push animation, and
     * finishing removes this screen from the back stack.
     */
    public void playVideo(VPFile vpFile) {
        edit_video.stopPlayback();

        Intent intent = new Intent(this, LocalGalleryActivity.class);
        CollectionUtils.sortByFileNameWithEditTime(vpFiles);
        intent.putParcelableArrayListExtra(MainAppConstant.DATAS, new ArrayList<VPFile>(vpFiles));
        intent.putExtra(MainAppConstant.POSITION, vpFiles.indexOf(vpFile));
        intent.putExtra(MainAppConstant.TAG, tag);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finishByPlay = true;
        startActivity(intent);
        finish();
    }

}
