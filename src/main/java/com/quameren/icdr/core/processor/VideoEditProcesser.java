/*
 * Trims a video into an exported clip and captures preview frames on its own handler thread,
 * forwarding progress, results and frames to one OnEditCallback. editVideo checks its arguments
 * and sends them in a Bundle; doBackground estimates the clip size, calls VideoProvider.export and
 * returns the outcome with the same Bundle plus an edit timestamp. The provider also calls back
 * into this object for progress and captured frames, and those callbacks post MSG_ codes straight
 * to the foreground side, so doForeground handles codes that never pass through doBackground.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.VideoProvider;
import com.quameren.icdr.mobile.StorageCache;

public class VideoEditProcesser extends AbsHandlerProcessor implements
		VideoProvider.VideoEditProgress {

	private static final int CMD_BASE = 1000;
	private static final int CMD_CAPTURE_FRAME = CMD_BASE + 1;
	private static final int CMD_EDIT_VIDEO = CMD_BASE + 2;
	/**
	 * Foreground-only codes, posted from the provider callbacks below.
	 */
	private static final int MSG_EDIT_VIDEO_PROGRESS = CMD_BASE + 3;
	private static final int MSG_FRAME_CAPTURED = CMD_BASE + 4;

	public static final String VIDEO = "Video";
	public static final String EXPORT_NAME = "ExportName";
	public static final String START_TIME = "StartTime";
	public static final String END_TIME = "EndTime";
	public static final String TOTAL_TIME = "TotalTime";
	public static final String EDIT_TIME = "EditTime";
	
	private VideoProvider videoProvider;
	private OnEditCallback onEditCallback;

    private HandlerThread handlerThread;

	public interface OnEditCallback {
        /**
         *
         * @param success 是否成功
         * @param data 编辑参数
         */
        void onVideoEdited(Pair<Integer, String> uri, boolean success, Bundle data);

		void onVideoEditProgress(int curProgress);

		void onVideoFrameCaptured(Bitmap bmp, int id);
	}

	public VideoEditProcesser(Context context) {
		super(context);
		videoProvider = new VideoProvider();
		// Registers this processor as the provider's progress listener; onDestroy removes it.
		videoProvider.setVideoEditProgress(this);
	}

	public void editVideo(VPFile file, String exportName, double startTime,
			double endTime, double totalTime) {
		if ((file == null) || (exportName == null) || ("".equals(exportName))) {
			return;
		}

		// Rejects a negative start or an empty or reversed range; totalTime is not checked here.
		if ((startTime < 0) || (endTime <= startTime)) {
			return;
		}

		Bundle data = new Bundle();
		data.putParcelable(VIDEO, file);
		data.putString(EXPORT_NAME, exportName);
		data.putDouble(START_TIME, startTime);
		data.putDouble(END_TIME, endTime);
		data.putDouble(TOTAL_TIME, totalTime);

		execute(backgroundMessage(CMD_EDIT_VIDEO, data));
	}

	public void captureFrames(VPFile file) {
		if (file == null) {
			return;
		}
		execute(backgroundMessage(CMD_CAPTURE_FRAME, file));

	}

	@Override
	protected Looper getLooper() {
        handlerThread = new HandlerThread("VideoEditProcesser");
		handlerThread.start();
		return handlerThread.getLooper();
	}

    @Override
    public void onCreate(){
        super.onCreate();
    }

	@Override
	public void onDestroy() {
        super.onDestroy();
		removeAll();
		videoProvider.setVideoEditProgress(null);
        // handlerThread is used without a null check, so this relies on getLooper having run.
        handlerThread.quit();
	}

	@Override
	public Message doBackground(int command, Message message) {
		Message msg = foregroundMessage(command);
		switch (command) {
		case CMD_EDIT_VIDEO:
			Bundle data = message.getData();
			VPFile file = data.getParcelable(VIDEO);
			String exportName = data.getString(EXPORT_NAME);
			double startTime = data.getDouble(START_TIME);
			double endTime = data.getDouble(END_TIME);
			double totalTime = data.getDouble(TOTAL_TIME);
			
			// estimated size of the exported clip, proportional to its duration
			long size = file.getFileSize();
			// Example: a 1,200,000-byte file cut from 10 to 40 of 120 seconds gives 1,200,000 × 30
			// / 120 = 300,000 bytes.
			size = (long) (size * (endTime-startTime)/totalTime);
			
			// The timestamp is added to the request Bundle, which returns to the callback as the
			// result data.
			data.putString(EDIT_TIME, System.currentTimeMillis()+"");
			int arg = -1;
			Pair<Integer, String> export = null;
			try {
				export = videoProvider.export(StorageCache.getInstance().getPath(file), exportName, startTime, endTime, size);
				// A first value of -1 from export means failure; an exception, including one from
				// a null export, also gives -1 with a null obj.
				arg = export.first == -1 ? -1 : 1;
			} catch (Exception e) {
                arg = -1;
				LogUtils.exception(e);
			}
			msg.setData(data);
			msg.obj = export;
			msg.arg1 = arg;
			break;
		case CMD_CAPTURE_FRAME:
			// Nothing is put in the result here; the provider reports each frame through
			// onFrameCaptured.
			videoProvider.capture5Frames((VPFile) message.obj);
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	public void doForeground(int command, Message msg) {
		switch (command) {
		case MSG_EDIT_VIDEO_PROGRESS:
			if (onEditCallback != null) {
				onEditCallback.onVideoEditProgress(msg.arg1);
			}
			break;
		case CMD_EDIT_VIDEO:
			@SuppressWarnings("unchecked")
			Pair<Integer, String> uri = (Pair<Integer, String>) msg.obj;
            boolean success = msg.arg1 == 1;
			if (onEditCallback != null) {
                    onEditCallback.onVideoEdited(uri, success, msg.getData());
			}
			break;
		case MSG_FRAME_CAPTURED:
			VideoProvider.BitmapData data = (VideoProvider.BitmapData) msg.obj;
			if (onEditCallback != null) {
				onEditCallback.onVideoFrameCaptured(data.bitmap, data.id);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onEditProgress(int curProgress) {
		Message message = foregroundMessage(MSG_EDIT_VIDEO_PROGRESS);
		message.arg1 = curProgress;
		// Progress is posted to the foreground side with the value in arg1.
		executeByForeground(message);
	}

	@Override
	public void onFrameShotcutCaptured(String name, Bitmap bmp, int id, long editTime) {
		
	}

	@Override
	public void onFrameCaptured(VideoProvider.BitmapData data) {
		executeByForeground(foregroundMessage(MSG_FRAME_CAPTURED, data));
	}

	/**
	 * Sets the single listener for edit results, progress and captured frames.
	 */
	public void setOnCreateThumbnailCallback(OnEditCallback onEditCallback) {
		this.onEditCallback = onEditCallback;
	}
}
