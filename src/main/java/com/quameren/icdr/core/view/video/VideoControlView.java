/*
 * Stacks a VideoView, a capture button and a controller bar in one FrameLayout and drives playback
 * for a single file path. A caller calls init(path), and once the media is prepared the view seeks
 * to the cached position, starts playing, starts a one-second Timer and shows the bar. The Timer
 * posts message 1 to a main-thread Handler that refreshes the bar's progress and times, while a
 * delayed message 0 hides the bar after ten seconds. pause() caches the position and stops
 * playback, and resume() reloads the path so the next onPrepared continues from there. Full-screen
 * and capture requests go out through VideoListener.
 */
package com.quameren.icdr.core.view.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.ViewUtils;
import com.quameren.icdr.mobile.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 该类表示视频播放结合控制类<br>
 * 为实现横竖屏的播放，播放控制条的样式有了新的定义。</br> 为了实现屏幕转屏过程的属性缓存，屏幕的生命周期与横竖屏切换的叠加问题。<br>
 */
public class VideoControlView extends FrameLayout {
    private static final String TAG = "VideoControlView";

    /**
     * Delay in milliseconds (10 s) after which message 0 on counterHandler hides the controller
     * bar; show() and reshowBar() restart this countdown each time they run.
     */
    private final static int HIDE_TIME = 10000;

    // 视频展示控件
    private VideoView videoView;
    // 截屏控件
    private Button capture;
    // 视频播放控制控件
    private VideoControllerBar videoControllerBar;

    // 视频播放数据源
    private String tempPath = "";
    // 视频播放进度 缓存属性
    private int tempProgress = 0;
    // 定时器
    private Timer timer;

    // 预处理监听
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // updateControllerBar uses this flag to enable the bar's controls, and pause() and
            // release() clear it again.
            prepared = true;

            // tempProgress is 0 after init() and holds the position cached by pause() after
            // resume(), so a reloaded video continues where it stopped.
            videoView.seekTo(tempProgress);
            videoView.start();
            // The refresh timer starts only once the media is loaded, so updateControllerBar reads
            // a real duration.
            startUpdateThread();
            show();
        }
    };
    // 触摸控制监听
    private OnTouchListener videoTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            LogUtils.d(TAG, "videoTouchListener");
            // A gesture counts as a tap unless it moved more than threshold pixels on either axis
            // between DOWN and UP; with threshold 36, a DOWN at x=100 and an UP at x=130 is still
            // a tap.
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    LogUtils.d(TAG, "videoTouchListener.ACTION_DOWN");
                    startX = (int) x;
                    startY = (int) y;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    LogUtils.d(TAG, "videoTouchListener.ACTION_UP");

                    LogUtils.d(TAG, "videoTouchListener.x=" + x);
                    LogUtils.d(TAG, "videoTouchListener.startX=" + startX);
                    LogUtils.d(TAG, "videoTouchListener.y=" + y);
                    LogUtils.d(TAG, "videoTouchListener.startY=" + startY);
                    LogUtils.d(TAG, "videoTouchListener.threshold=" + threshold);

                    if (Math.abs(x - startX) > threshold || Math.abs(y - startY) > threshold) {
                        isClick = false;
                    }
                    startX = 0;
                    LogUtils.d(TAG, "videoTouchListener.isClick=" + isClick);
                    if (isClick) {
                        LogUtils.d(TAG, "videoTouchListener.videoControllerBar.getVisibility()="
                                + videoControllerBar.getVisibility());
                        if (videoControllerBar.getVisibility() == View.VISIBLE) {
                            hide();
                        } else {
                            show();
                        }
                    }
                    // isClick is reset after every UP so the next gesture starts again as a tap
                    // candidate.
                    isClick = true;
                    break;
                }
            }
            // Returning true consumes every event, which Android needs before it delivers the rest
            // of a gesture, including the ACTION_UP this listener relies on.
            return true;
        }
    };
    // 异常事件监听
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Only an unknown error while no path is cached is reported as handled with true; any
            // other error returns false and is left to VideoView's default handling.
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                if (tempPath == null || "".equals(tempPath)) {
                    return true;
                }
            }
            return false;
        }
    };
    // 播放完成监听
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // This only rewinds to the start and does not play again, so the next play begins from
            // 0.
            videoView.seekTo(0);
        }
    };
    // 控制条控制监听
    private VideoControllerBar.ControllerListener controllerListener = new VideoControllerBar.ControllerListener() {
        @Override
        public void onPlay() {
            if (!videoView.isPlaying()) {
                LogUtils.d(TAG, "videoView.start()");
                videoView.start();
            }
            // The timer is restarted on play and stopped on pause, so the time labels freeze while
            // playback is paused.
            startUpdateThread();
        }

        @Override
        public void onPause() {
            if (videoView.isPlaying()) {
                videoView.pause();
                LogUtils.d(TAG, "videoView.pause()");
            }
            stopUpdateThread();
        }

        @Override
        public void onEnterFullScreen() {
            if (videoListener != null) {
                // The listener decides whether landscape was really entered, and its result
                // becomes the flag; the bar is restyled only when that result is true, and without
                // a listener the flag keeps its value.
                screenOritationLand = videoListener.onEnterFullScreen();
            }
            if (screenOritationLand) {
                videoControllerBar.setStyleLand();
                invalidate();
            }
        }

        @Override
        public void onExitFullScreen() {
            if (videoListener != null) {
                // onExitFullScreen returns true when leaving full screen worked, so its result is
                // negated before it is stored as the landscape flag.
                screenOritationLand = !videoListener.onExitFullScreen();
            }
            if (!screenOritationLand) {
                videoControllerBar.setStylePortait();
                invalidate();
            }
        }

        @Override
        public void reshowBar() {
            // reshow the bar
            videoControllerBar.setVisibility(View.VISIBLE);
            // Unlike show(), this shows the bar without the entry animation; dropping pending
            // message 0 first keeps an older hide from firing before the new 10 s countdown ends.
            videoControllerBar.clearAnimation();
            // reset count
            counterHandler.removeMessages(0);
            counterHandler.sendEmptyMessageDelayed(0, HIDE_TIME);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // if from user, set the video progress
            if (fromUser) {
                // This maps the bar's 0–100 percentage to milliseconds, so a duration of 200000
                // and a progress of 25 seek to 50000. Changes not made by the user are ignored, so
                // moving the bar from code never causes a seek.
                videoView.seekTo(videoView.getDuration() * progress / 100);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    // 截屏事件监听
    private OnClickListener captureListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoListener != null) {
                // The listener receives the current playback position in milliseconds.
                videoListener.onCapture(videoView.getCurrentPosition());
            }
        }
    };

    // 时间显示句柄
    private Handler counterHandler = new Handler(getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    hide();
                    break;
                case 1:
                    updateControllerBar();
                    break;
            }
        }
    };

    /** 视频点击触发事件的最小移动距离 */
    private int threshold;
    /** 触摸事件 */
    private int startX;
    private int startY;

    /** 视频点击事件 */
    private boolean isClick = true;
    /** 屏幕方向横 */
    private boolean screenOritationLand = false;
    /** 视频播放当前时间 */
    private long currentPosition = 0;
    /** 视频播放总时间 */
    private long totalDuration = 0;
    /** 视频播放预加载标志 */
    private boolean prepared = false;

    /** 定义视频控件的回调函数 */
    public interface VideoListener {
        boolean onEnterFullScreen();

        boolean onExitFullScreen();

        void onCapture(int time);
    }

    /** 视频控件的回调函数 */
    private VideoListener videoListener;

    /**
     * All three constructors run the same sequence: initViews must create the children before
     * addViews lays them out and initListeners wires them.
     */
    public VideoControlView(Context context) {
        super(context);

        // 像素计算
        threshold = ViewUtils.dip2px(context, 18.0f);

        // 视图初始化
        initViews(context);
        // 视图合成
        addViews();
        // 视图监听
        initListeners();
    }

    /**
     * 父界面的标签引入
     * 
     * @param context
     * @param attrs
     */
    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 像素计算
        threshold = ViewUtils.dip2px(context, 18.0f);

        // 视图初始化
        initViews(context);
        // 视图合成
        addViews();
        // 视图监听
        initListeners();
    }

    /**
     * 父类的多样式
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public VideoControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 像素计算
        threshold = ViewUtils.dip2px(context, 18.0f);

        // 视图初始化
        initViews(context);
        // 视图合成
        addViews();
        // 视图监听
        initListeners();
    }

    /**
     * 视频展示控件与截屏控件初始化
     * 
     * @param context
     */
    private void initViews(Context context) {
        videoView = new VideoView(context);

        capture = new Button(context);
        capture.setBackgroundResource(R.drawable.video_screenshot);

        videoControllerBar = new VideoControllerBar(context);
    }

    /**
     * 视频展示控件与截屏控件添加Id与布局
     */
    private void addViews() {
        videoView.setId(R.id.videoView);
        capture.setId(R.id.videoCapture);
        videoControllerBar.setId(R.id.videoControllerBar);

        // Children added later draw on top, so the capture button (right edge, 22 dp margin,
        // vertically centred) and the bottom-aligned bar overlay the centred video.
        FrameLayout.LayoutParams fllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fllp.gravity = Gravity.CENTER;
        addView(videoView, fllp);

        fllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fllp.rightMargin = ViewUtils.dip2px(getContext(), 22.0f);
        fllp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(capture, fllp);

        fllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fllp.gravity = Gravity.BOTTOM;
        addView(videoControllerBar, fllp);

        videoView.requestFocus();
    }

    /**
     * 截屏与控制条监听设置
     */
    private void initListeners() {
        capture.setOnClickListener(captureListener);
        videoControllerBar.setControllerListener(controllerListener);
    }

    /**
     * 获取视频播放样式
     * 
     * @return boolean - 样式
     */
    public boolean isVideoLand() {
        return screenOritationLand;
    }

    /**
     * 设置播放样式为横屏
     */
    public void setVideoLand() {
        // Unlike the full-screen button, this sets the flag and the bar style directly without
        // asking the VideoListener.
        screenOritationLand = true;
        videoControllerBar.setStyleLand();
    }

    /**
     * 设置播放样式为竖屏
     */
    public void setVideoPortait() {
        screenOritationLand = false;
        videoControllerBar.setStylePortait();
    }

    /**
     * 视频播放初始化
     * 
     * @param filePath - 播放路径
     */
    public void init(String filePath) {
        // 异常事件监听
        videoView.setOnErrorListener(onErrorListener);
        // 预处理监听
        videoView.setOnPreparedListener(onPreparedListener);
        // 播放完成监听
        videoView.setOnCompletionListener(onCompletionListener);
        // 触摸控制监听
        videoView.setOnTouchListener(videoTouchListener);
        // 视频播放数据源
        videoView.setVideoPath(filePath);

        // 缓存初始化
        tempPath = filePath;
        LogUtils.d("init:VideoPath=" + tempPath);
        // VideoView prepares asynchronously and onPrepared arrives later on the main thread, so
        // resetting the position here still takes effect before the first seek.
        tempProgress = 0;
    }

    /**
     * 视频暂停后的播放解析等属性设置
     */
    public void resume() {
        LogUtils.d("resume:VideoPath=" + tempPath);
        // With no cached path, as after release(), this does nothing.
        if (tempPath != null && !"".equals(tempPath)) {
            if (!videoView.isPlaying()) {
                LogUtils.d("!videoView.isPlaying()");
                // pause() detached these listeners, so they are attached again before the path is
                // reloaded; the new onPrepared then seeks to tempProgress.
                videoView.setOnPreparedListener(onPreparedListener);
                videoView.setOnCompletionListener(onCompletionListener);
                videoView.setOnTouchListener(videoTouchListener);
                videoView.setVideoPath(tempPath);
            } else {
                LogUtils.d("videoView.resume()");
                videoView.resume();
            }
        }
    }

    /**
     * 视频播放暂停并缓存暂停时刻
     */
    public void pause() {
        if (tempPath != null && !"".equals(tempPath)) {
            // The position is read before stopPlayback releases the player, because it is what
            // resume() seeks back to.
            tempProgress = videoView.getCurrentPosition();
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            videoView.stopPlayback();
            videoView.setOnTouchListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            // onPrepared starts the timer again once resume() has set the path anew.
            stopUpdateThread();

            // The bar's controls stay disabled from now until the next onPrepared.
            prepared = false;
        }
    }

    /**
     * 视频播放状态静止 并剔除掉数据源
     */
    public void release() {
        // With the path empty, resume() and pause() do nothing and updateControllerBar shows 00:00
        // with disabled controls until init() is called again.
        tempProgress = 0;
        tempPath = "";

        if (videoView.isPlaying()) {
            videoView.pause();
        }
        videoView.stopPlayback();
        videoView.setOnTouchListener(null);
        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        stopUpdateThread();

        prepared = false;
    }

    /**
     * 设置当前播放时间
     * 
     * @param currentTime - 时间
     */
    private void setPlayTime(long currentTime) {
        if (currentTime == 0) {
            videoControllerBar.setCurrentTime("00:00");
        } else {
            videoControllerBar.setCurrentTime(formatTime(currentTime));
        }
    }

    /**
     * 设置预设播放总时长
     * 
     * @param currentTime - 时间
     */
    private void setTotalTime(long currentTime) {
        if (currentTime == 0) {
            videoControllerBar.setTotalTime("00:00");
        } else {
            videoControllerBar.setTotalTime(formatTime(currentTime));
        }
    }

    /**
     * 将数字转换为时间
     * 
     * @param currentTime - 时间数字
     * @return String - 时间
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long currentTime) {
        // The millisecond count is formatted as a Date in UTC with the "mm:ss" pattern, so the
        // phone's zone adds no offset. For example, 75000 ms shows as 01:15.
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The pattern has no hour field, so minutes wrap at 60; for example 3660000 ms (61
        // minutes) shows as 01:00.
        return formatter.format(new Date(currentTime));
    }

    /**
     * 视频时间更新线程的开启
     */
    private void startUpdateThread() {
        // Cancelling any existing timer first keeps a single timer posting refreshes, so repeated
        // play calls do not stack updates.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first run happens immediately and then every 1000 ms on the Timer's own thread,
        // which is why it only posts message 1 to the handler.
        timer.schedule(new TimerTask() {
            public void run() {
                counterHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    /**
     * 视频时间更新线程的关闭
     */
    private void stopUpdateThread() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, which is why startUpdateThread always
            // creates a new one.
            timer.cancel();
        }
    }

    /**
     * 视频播放控制类更新
     */
    private void updateControllerBar() {
        if (tempPath != null && !"".equals(tempPath)) {
            // Multiplying before dividing keeps integer precision: a position of 50000 in a
            // duration of 200000 gives 25.
            int progress = (videoView.getCurrentPosition() * 100) / (videoView.getDuration());
            videoControllerBar.setCurrent(progress);
            currentPosition = videoView.getCurrentPosition();
            totalDuration = videoView.getDuration();

            setTotalTime(totalDuration);
            setPlayTime(currentPosition);
            // The controls are enabled only after onPrepared has set prepared, so the seek bar
            // cannot be used while the media is loading.
            videoControllerBar.setControllerEnabled(prepared);
        } else {
            setTotalTime(0);
            setPlayTime(0);
            videoControllerBar.setControllerEnabled(false);
        }

        // The play or pause state of the bar is synced on every tick, whether or not a path is
        // set.
        if (videoView.isPlaying()) {
            videoControllerBar.setPlaying();
        } else {
            videoControllerBar.setPausing();
        }
    }

    /**
     * 视频控件的回调函数导入
     * 
     * @param videoListener
     */
    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * 视频播放控制类当前显示时长倒数
     */
    private void show() {
        videoControllerBar.setVisibility(View.VISIBLE);
        videoControllerBar.clearAnimation();
        // The entry animation restarts on every call, even when the bar is already visible.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.option_entry_from_bottom);
        videoControllerBar.startAnimation(animation);
        // Removing pending message 0 first leaves a single hide scheduled, 10 s from the latest
        // show.
        counterHandler.removeMessages(0);
        counterHandler.sendEmptyMessageDelayed(0, HIDE_TIME);
    }

    /**
     * 视频播放控制类名称显示倒数归零
     */
    private void hide() {
        LogUtils.d(TAG, "hide");
        videoControllerBar.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.option_leave_from_bottom);
        animation.setAnimationListener(new AnimationImp() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The bar turns GONE only when the exit animation ends, so it stays visible while
                // it slides out.
                videoControllerBar.setVisibility(View.GONE);
            }

        });
        videoControllerBar.startAnimation(animation);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        LogUtils.d(TAG, "onSaveInstanceState");
        // 设实例状态,横竖屏切换时自动保存，回复时自动调用
        Bundle bundle = new Bundle();
        bundle.putInt("startX", startX);
        bundle.putInt("startY", startY);
        bundle.putInt("threshold", threshold);
        bundle.putLong("currentPosition", currentPosition);
        bundle.putLong("totalDuration", totalDuration);
        bundle.putBoolean("screenOritationLand", screenOritationLand);
        bundle.putBoolean("isClick", isClick);
        bundle.putBoolean("prepared", prepared);

        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        return bundle;

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState is unpacked; any other state goes straight to the
        // superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            startX = bundle.getInt("startX");
            startY = bundle.getInt("startY");
            threshold = bundle.getInt("threshold");
            screenOritationLand = bundle.getBoolean("screenOritationLand");
            prepared = bundle.getBoolean("prepared");
            isClick = bundle.getBoolean("isClick");

            // The bar is restyled to match the restored orientation, because a rebuilt view starts
            // in the default style.
            if (screenOritationLand) {
                videoControllerBar.setStyleLand();
            } else {
                videoControllerBar.setStylePortait();
            }

            currentPosition = bundle.getLong("currentPosition");
            totalDuration = bundle.getLong("totalDuration");
            // A seek happens only if the media had been prepared and this instance already has a
            // path again through init().
            if (prepared && tempPath != null && !"".equals(tempPath)) {
                videoView.seekTo((int) currentPosition);
            }
            // The superclass gets back its own nested state, not the wrapping Bundle.
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * This is a no-op listener, so hide() only needs to override onAnimationEnd.
     */
    class AnimationImp implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
}
