/*
 * Queues screenshot requests for videos and captures them on its own handler thread.
 * captureVideoScreenShot sends a request that doBackground appends to captureCache; its returned
 * message makes doForeground post a CMD_BASE pass back to the background, which drains the cache.
 * A single queued request is captured at once and its ScreenShot comes back in the result message.
 * Two or more are grouped by the leading file and handed to VideoProvider as a batch, whose frames
 * return through onFrameShotcutCaptured and reach the callback as ScreenShots without a file.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.VideoProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoProcesser extends AbsHandlerProcessor implements
		VideoProvider.VideoEditProgress {

	/**
	 * Batch results reach the first method, since they carry no file; single captures reach the
	 * second.
	 */
	public interface VideoCallback {
		void onScreenShotCaptured(Pair<Integer, String> newUri, int startTime, long editTime);
		void onScreenShotCaptured(VPFile vpFile, Pair<Integer, String> newUri, int startTime, long editTime);
	}
	
	/**
	 * Result holder; vpFile is null for batch results, and newUri is null when the capture
	 * returned no bitmap.
	 */
	class ScreenShot{
		VPFile vpFile;
		Pair<Integer, String> newUri;
		int startTime;
		long editTime;
	}
	
	private static final int CMD_BASE = 10010;
	private static final int CMD_ADD_TO_CACHE = CMD_BASE+1;
	
	/**
	 * Pending (file, start time) requests in arrival order, appended and drained on the background
	 * side and cleared in onDestroy.
	 */
	private List<Pair<VPFile, Integer>> captureCache = new CopyOnWriteArrayList<Pair<VPFile,Integer>>();

    private HandlerThread handlerThread;
	private VideoCallback videoCallback;
	private VideoProvider videoProvider;

    public VideoProcesser(Context context) {
		super(context);
		videoProvider = new VideoProvider();
		videoProvider.setVideoEditProgress(this);
	}

	public void setVideoCallback(VideoCallback videoCallback){
		this.videoCallback = videoCallback;
	}
	
	public void captureVideoScreenShot(VPFile vpWrapper, int startTime){
		if(vpWrapper == null || startTime < 0){
			return;
		}
		// The start time rides in arg1 and the file in obj.
		execute(backgroundMessage(CMD_ADD_TO_CACHE, startTime, vpWrapper));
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

        if(handlerThread != null && handlerThread.isAlive()){
            handlerThread.quit();
        }
        // Pending requests are dropped on destroy.
        captureCache.clear();
	}

	@Override
	protected Looper getLooper() {
        handlerThread = new HandlerThread("VideoProcesser");
		handlerThread.start();
		return handlerThread.getLooper();
	}

	@Override
	public Message doBackground(int command, Message message) {
		Message msg = foregroundMessage(command);
		switch (command) {
		case CMD_BASE:
			 // several pending requests are captured in one batch; results arrive via onFrameShotcutCaptured
			 if(captureCache.size() > 1){
				 int[] starts= new int[captureCache.size()];
				 VPFile vpWrapper = null;
				 int size = captureCache.size();
				 for(int i = 0;i < size;i++){
					 Pair<VPFile, Integer> pair = captureCache.get(i);
					 // Only the leading requests for the first file form the batch; the next pass
					 // takes the rest.
					 if(vpWrapper != null && !vpWrapper.equals(pair.first)){
						 // Example: [(A,1),(A,5),(B,2)] stops at i = 2, so A is captured at 1 and
						 // 5 and (B,2) is left for the next pass.
						 size = i;
						 break;
					 }
					 starts[i] = pair.second;
					 if(vpWrapper == null){
						 vpWrapper = pair.first;
					 }
				 }
				 // copyOf trims starts to the entries actually taken.
				 captureMultiScreenShotcuts(vpWrapper, Arrays.copyOf(starts, size));
				 for(int i = 0;i < size;i++){
					// The batch was taken from the front, so removing index 0 size times removes
					// exactly those entries.
					if(captureCache.size() >0){
						captureCache.remove(0);
					}
				}
				 // No result message is returned for a batch.
				 msg = null;
			 }else if(captureCache.size() == 1){
				 Pair<VPFile, Integer> pair = captureCache.remove(0);
				 // A lone request is captured synchronously, with the current time as its edit
				 // time.
				 msg.obj = captureSingleScreenShotcut(pair.first, pair.second, System.currentTimeMillis());
			}else{
				// An empty cache, as after an earlier pass took several requests, also returns no
				// result.
				msg =null;
			}
			break;
		case CMD_ADD_TO_CACHE:
			addToCache((VPFile) message.obj, message.arg1);
			break;
		default:
			break;
		}
		return msg;
	}

	private synchronized void addToCache(VPFile vpWrapper, int startTime){
		if(captureCache != null){
			Pair<VPFile, Integer> pair = new Pair<VPFile, Integer>(vpWrapper, startTime);
			captureCache.add(pair);
		}
	}

	@Override
	public void doForeground(int command, Message msg) {
		ScreenShot screenShot;
		switch (command) {
		case CMD_ADD_TO_CACHE:
			// Each added request triggers one drain pass, so later passes may find the cache
			// already emptied.
			execute(backgroundMessage(CMD_BASE));
			break;
		case CMD_BASE:
			if(videoCallback != null){
				screenShot = (ScreenShot) msg.obj;
				// A file on the result marks a single capture; batch results have none.
				if(screenShot.vpFile != null){
					videoCallback.onScreenShotCaptured(screenShot.vpFile, screenShot.newUri, screenShot.startTime ,screenShot.editTime);
				}else{
					videoCallback.onScreenShotCaptured(screenShot.newUri, screenShot.startTime ,screenShot.editTime);
				}
			}
			break;
		default:
			break;
		}
	}

	private ScreenShot captureSingleScreenShotcut(VPFile video, int startTime, long editTime){
		ScreenShot screenShot = new ScreenShot();
		screenShot.vpFile = video;
		screenShot.editTime = editTime;
		screenShot.startTime = startTime;
		Bitmap bmp = videoProvider.captureFrame(video, startTime);
		Pair<Integer, String> newUri = null;
		if(bmp!=null){
			newUri = videoProvider.saveCapturedBitmap(bmp, video.getFileName(), startTime);
			screenShot.newUri = newUri;
		}else{
			screenShot.newUri = null;
		}
		return screenShot;
	}
	
	private void captureMultiScreenShotcuts(VPFile video ,int... startTime){
		if(video != null && startTime != null && startTime.length>0){
			 videoProvider.captureFrameShotcut(video, startTime);
		}
	}
	

	@Override
	public void onEditProgress(int curProgress) {
		
	}

	@Override
	public void onFrameShotcutCaptured(String fileName, Bitmap bmp, int startTime, long editTime) {
		Pair<Integer, String> newUri = null;
		if(bmp!=null){
			// The bitmap is saved under the file name and start time supplied by the provider.
			newUri = videoProvider.saveCapturedBitmap(bmp, fileName, startTime);
		}
		
		ScreenShot screenShot = new ScreenShot();
		screenShot.editTime = editTime;
		screenShot.newUri = newUri;
		screenShot.startTime = startTime;
		// Posted with CMD_BASE so doForeground delivers it the same way as a single capture.
		executeByForeground(foregroundMessage(CMD_BASE, screenShot));
	}

	@Override
	public void onFrameCaptured(VideoProvider.BitmapData data) {
		
	}

}
