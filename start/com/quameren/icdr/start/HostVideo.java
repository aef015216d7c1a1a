package com.quameren.icdr.start;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;

/**
 * The phone's video view, as its media framework plays it: a path given to it is prepared by the
 * phone's media player ({@link HostMedia}) after the call returns, and the listeners set by then
 * hear of it; while it plays, its position moves on with the phone's clock.
 */
@Implements(VideoView.class)
public class HostVideo extends ShadowVideoView {

    private int position;
    private long playingSince = -1;

    @Implementation
    protected void setVideoPath(final String path) {
        super.setVideoPath(path);
        position = 0;
        playingSince = -1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!path.equals(getVideoPath())) {
                    return;
                }
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(path);
                    player.prepare();
                } catch (IOException e) {
                    if (getOnErrorListener() != null) {
                        getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                setDuration(player.getDuration());
                if (getOnPreparedListener() != null) {
                    getOnPreparedListener().onPrepared(player);
                }
            }
        });
    }

    @Implementation
    protected void start() {
        super.start();
        playingSince = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void pause() {
        position = getCurrentPosition();
        playingSince = -1;
        super.pause();
    }

    @Implementation
    protected void stopPlayback() {
        playingSince = -1;
        super.stopPlayback();
    }

    @Implementation
    protected void seekTo(int msec) {
        super.seekTo(msec);
        position = msec;
        if (playingSince >= 0) {
            playingSince = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    protected int getCurrentPosition() {
        if (playingSince < 0) {
            return position;
        }
        return (int) Math.min(getDuration(), position + SystemClock.uptimeMillis() - playingSince);
    }
}
