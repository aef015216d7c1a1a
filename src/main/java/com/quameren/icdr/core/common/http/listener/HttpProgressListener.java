/*
 * Callback reporting transfer progress as bytes so far against the total.
 */
package com.quameren.icdr.core.common.http.listener;

public interface HttpProgressListener {
	public void onProgress(long downloaded, long total);
}
