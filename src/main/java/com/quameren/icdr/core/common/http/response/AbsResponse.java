/*
 * Base IResponse with default answers: UTF-8 charset, no decryption, no stream hook, no progress
 * listener, no headers requested, and header results ignored; subclasses supply response() and
 * onFinish().
 */
package com.quameren.icdr.core.common.http.response;

import com.quameren.icdr.core.common.http.listener.HttpProgressListener;
import com.quameren.icdr.core.common.http.listener.HttpStreamListener;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.protocol.HTTP;

public abstract class AbsResponse implements IResponse {

	/**
	 * Kept for subclasses; nothing in this class reads or writes it.
	 */
	protected OutputStream mOutputStream;
	protected String charSet = HTTP.UTF_8;

	@Override
	public void setCharSet(String charSet) {
		// Null resets to UTF-8, so charSet is never null after this call.
		this.charSet = null == charSet ? HTTP.UTF_8 : charSet;
	}
	@Override
	public HttpProgressListener getProgressListener() {
		return null;
	}
	@Override
	public HttpStreamListener getDecryptStreamListener() {
		return null;
	}
	@Override
	public boolean isDecrypt() {
		return false;
	}

	@Override
	public List<String> getResponseHeader() {
		return null;
	}

	@Override
	public void setResponseHeaderResult(Map<String, String> map) {
	}
}
