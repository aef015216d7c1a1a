/*
 * Contract for handling an HTTP reply: response() returns an OutputStream or throws
 * ResponseException, and alongside it come a charset setter, an optional decryption stream hook
 * and progress listener, a list of header names with a callback taking a header map, and onFinish
 * taking an OutputStream.
 */
package com.quameren.icdr.core.common.http.response;

import com.quameren.icdr.core.common.http.exception.ResponseException;
import com.quameren.icdr.core.common.http.listener.HttpProgressListener;
import com.quameren.icdr.core.common.http.listener.HttpStreamListener;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface IResponse {

	public void setCharSet(String charSet);

	public boolean isDecrypt();

	public HttpStreamListener getDecryptStreamListener();

	public OutputStream response() throws ResponseException;

	public List<String> getResponseHeader();

	public void setResponseHeaderResult(Map<String, String> map);

	public HttpProgressListener getProgressListener();

	public void onFinish(OutputStream outputStream);
}
