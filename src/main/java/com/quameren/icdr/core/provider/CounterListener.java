package com.quameren.icdr.core.provider;

import com.quameren.icdr.core.model.remote.RemoteVPWrapper;

public interface CounterListener {

	/**
	 * when counter is over do the last action callback
	 * 
	 * @param remoteVPWrapper
	 */
	void counterFinish(RemoteVPWrapper remoteVPWrapper);

	/**
	 * when counter ticked, do action
	 * 
	 * @param remoteVPWrapper
	 */
	void counterRetry(RemoteVPWrapper remoteVPWrapper);

}
