/*
 * Keeps a timeout counter for pending files and asks the caller to retry until a limit is passed.
 * addToTimeOutCounter records a file's path with count 0 and schedules a check ten seconds later.
 * On the looper thread, doBackground marks the file failed once its count exceeds 3 and otherwise
 * marks it for retry. doForeground then either bumps the count, calls onRetryProtect and schedules
 * the next check, or drops the file and calls onRetryEnd. Worked example: the checks at 10, 20, 30
 * and 40 seconds see counts 0 to 3 and retry with counts 1 to 4, and the check at about 50 seconds
 * sees 4 and ends it.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadCounterProcesser extends AbsHandlerProcessor {

	private static final int CMD_BASE = 100;

	private static final int CMD_ADD = CMD_BASE + 1;

	private static final int MSG_RETRY = CMD_BASE + 2;

	private static final int MSG_FAILED = CMD_BASE + 3;

	/**
	 * Keyed by file path. A path's presence here marks the file as still counted, and doForeground
	 * drops results for paths that are missing.
	 */
	private Map<String, Integer> counter;
	private List<VPFile> cache;

	private HandlerThread handlerThread;

	public UploadCounterProcesser(Context context) {
		super(context);
		counter = new ConcurrentHashMap<String, Integer>();
		cache = new ArrayList<VPFile>();
	}

	public void addToTimeOutCounter(VPFile vpFile) {
		// A path that is already counted is ignored, so each file has at most one pending check.
		if(!counter.containsKey(vpFile.getPath())){
			cache.add(vpFile);
			counter.put(vpFile.getPath(), 0);
			// The fid is used as the message code and the command goes in arg1. This is why
			// doBackground switches on msg.arg1, and why removal by fid cancels that file's queued
			// checks.
			Message addToCounter = backgroundMessage(vpFile.getFid(), CMD_ADD);
			addToCounter.obj = vpFile;
			execute(addToCounter, 1000 * 10);
		}
	}

	/**
	 * Finds the first cached file with this fid and removes it from both structures. It cancels
	 * queued messages for the fid even when no file matches, and returns the removed file or null.
	 */
	public VPFile removeFromTimeOutCounter(int fid) {
		int target = -1;
		for (int i = 0; i < cache.size(); i++) {
			VPFile vpFile = cache.get(i);
			if (vpFile.getFid() == fid) {
				target = i;
				break;
			}
		}
		VPFile vpFile = null;
		if (target > -1) {
			vpFile = cache.remove(target);
			counter.remove(vpFile.getPath());
		}
		removeBackground(fid);
		removeForeground(fid);
		return vpFile;
	}

	/**
	 * Removal by object relies on VPFile equality for the list, while the map is cleared by path.
	 */
	public void removeFromTimeOutCounter(VPFile vpFile) {
		counter.remove(vpFile.getPath());
		cache.remove(vpFile);
		removeBackground(vpFile.getFid());
		removeForeground(vpFile.getFid());
	}

	/**
	 * Returns the live list, so changes made by the caller affect the counter.
	 */
	public List<VPFile> getCache() {
		return cache;
	}

	public VPFile getFromTimeOutCounter(int fid) {
		int target = -1;
		for (int i = 0; i < cache.size(); i++) {
			VPFile vpFile = cache.get(i);
			if (vpFile.getFid() == fid) {
				target = i;
				break;
			}
		}
		VPFile vpFile = null;
		if (target > -1) {
			vpFile = cache.get(target);
		}
		return vpFile;
	}

	/**
	 * The cache list is not emptied here. Clearing the counter makes doForeground discard any
	 * result still in flight.
	 */
	public void clear() {
		removeAll();
		counter.clear();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handlerThread != null && handlerThread.isAlive()) {
			handlerThread.quit();
		}
	}

	@Override
	protected Looper getLooper() {
		handlerThread = new HandlerThread("UploadCounterProcesser");
		handlerThread.start();
		return handlerThread.getLooper();
	}

	@Override
	public Message doBackground(int cmd, Message msg) {
		Message result = foregroundMessage(msg.arg1);
		result.obj = msg.obj;
		switch (msg.arg1) {
		case CMD_ADD:
			// A null count means the file was removed after this check was queued. It is marked
			// for retry, but the foreground guard then discards it.
			Integer count = counter.get(((VPFile) msg.obj).getPath());
			if (count != null && count > 3) {
				result.arg1 = MSG_FAILED;
			} else {
				result.arg1 = MSG_RETRY;
			}
			break;
		}
		return result;
	}

	@Override
	public void doForeground(int cmd, Message msg) {
		VPFile vpFile;
		Message addToCounter;
		// A file taken off the counter while its check ran gets no further callback.
		if (msg.obj != null && !counter.containsKey(((VPFile) msg.obj).getPath())) {
			return;
		}
		switch (msg.arg1) {
		case MSG_RETRY:
			vpFile = (VPFile) msg.obj;
			if (vpFile != null) {
				// Safe to unbox, because the guard above returned unless this path is still in the
				// map.
				counter.put(vpFile.getPath(), counter.get(vpFile.getPath()) + 1);
			}
			if (protectCounterCallback != null && vpFile != null) {
				protectCounterCallback.onRetryProtect(vpFile, counter.get(vpFile.getPath()));
			}
			if (vpFile != null) {
				addToCounter = backgroundMessage(vpFile.getFid(), CMD_ADD);
				addToCounter.obj = vpFile;
				execute(addToCounter, 1000 * 10);
			}
			break;
		case MSG_FAILED:
			vpFile = (VPFile) msg.obj;
			if (vpFile != null) {
				counter.remove(vpFile.getPath());
				cache.remove(vpFile);
			}
			if (protectCounterCallback != null && vpFile != null) {
				protectCounterCallback.onRetryEnd(vpFile);
			}
			break;
		}
	}

	private ProtectCounterCallback protectCounterCallback;

	public void setProtectCounterCallback(ProtectCounterCallback protectCounterCallback) {
		this.protectCounterCallback = protectCounterCallback;
	}

	public interface ProtectCounterCallback {

		void onRetryProtect(VPFile vpFile, int count);

		void onRetryEnd(VPFile vpFile);
	}
}
