/*
 * Keeps at most one Counter per transfer fid, all run on one shared HandlerThread looper. request
 * creates and starts a Counter for a new fid; pause, resume and cancel act on an existing one.
 * clear cancels every counter and quits the thread. Counters call back here: finished entries are
 * dropped, and finish and retry events go on to the listener set with setCounterListener.
 */
package com.quameren.icdr.core.provider;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.quameren.icdr.core.model.remote.RemoteVPWrapper;

import java.util.ArrayList;
import java.util.List;

public class ProtectCounter implements CounterListener{

	/**
	 * Keyed by transferFile.fid; entries leave through cancel, counterFinish or clear.
	 */
	private SparseArray<Counter> counters = new SparseArray<Counter>();
	private HandlerThread handlerThread = new HandlerThread("ProtectCounter");
	
	private CounterListener counterListener;
	
	public ProtectCounter(){
		handlerThread.start();
	}

	public synchronized List<RemoteVPWrapper> getAll() {
		List<RemoteVPWrapper> vpWrappers = new ArrayList<RemoteVPWrapper>();

		Counter counter;
		for (int i = 0; i < counters.size(); i++) {
			counter = counters.valueAt(i);
			vpWrappers.add(counter.vpWrapper);
		}

		return vpWrappers;
	}
	
	public synchronized void request(RemoteVPWrapper vpWrapper) {
		Counter counter = counters.get(vpWrapper.transferFile.fid);
		// A fid that already has a counter is ignored, so repeated requests do not restart it.
		if (counter == null) {
			// clear quits the thread, so a later request starts a new one; getLooper then waits
			// until that thread's looper exists.
			if(!handlerThread.isAlive()){
				handlerThread.quit();
				handlerThread = new HandlerThread("ProtectCounter");
				handlerThread.start();
			}
			
			Looper looper = handlerThread.getLooper();
			counter = new Counter(30000L, 10000L, vpWrapper, this, looper);
			counters.append(vpWrapper.transferFile.fid, counter);
			
			counter.start();
		}
	}
	
	public synchronized void pause(int fid){
		if (counters.get(fid) != null) {
			counters.get(fid).pause();
		}
	}

	public synchronized void resume(int fid){
		if (counters.get(fid) != null) {
			counters.get(fid).resume();
		}
	}
	
	/**
	 * Returns the cancelled counter's wrapper, or null when the fid has none.
	 */
	public synchronized RemoteVPWrapper cancel(int fid) {

		Counter counter = counters.get(fid);
		RemoteVPWrapper vpWrapper = null;
		if (counter != null) {
			counter.cancel();
			counters.delete(fid);
			vpWrapper = counter.vpWrapper;
		}
		return vpWrapper;
	}

	/**
	 * Cancels every counter and empties the map.
	 */
	public synchronized void clear(){
		Counter counter;
		for (int i = 0; i < counters.size(); i++) {
			counter = counters.valueAt(i);
			counter.cancel();
		}
		counters.clear();
		
		handlerThread.quit();
	}

	@Override
	public synchronized void counterFinish(RemoteVPWrapper vpWrapper) {
		// Dropping the entry lets a later request for the same fid build a new counter.
		counters.delete(vpWrapper.transferFile.fid);
		if(counterListener!=null)
			counterListener.counterFinish(vpWrapper);
	}

	@Override
	public void counterRetry(RemoteVPWrapper vpWrapper) {
		counterListener.counterRetry(vpWrapper);
	}

	public void setCounterListener(CounterListener counterListener) {
		this.counterListener = counterListener;
	}
	
}
