/*
 * Runs HTTP GET and POST requests synchronously through one static Apache client shared by every
 * instance. synExecute builds a request from an IRequest, adds its headers, executes it and
 * streams the reply body into the IResponse. Bodies in both directions pass through
 * HttpClientWrapper, which handles gzip, the stream-listener transforms and progress callbacks. A
 * 200 status fills the response. A 400 or 500 status throws with the body text, and any other
 * status throws with the status code.
 */
package com.quameren.icdr.core.common.http;

import android.net.http.AndroidHttpClient;

import com.quameren.icdr.core.common.http.exception.RequestException;
import com.quameren.icdr.core.common.http.exception.ResponseErrorParamsException;
import com.quameren.icdr.core.common.http.exception.ResponseException;
import com.quameren.icdr.core.common.http.exception.ResponseStateException;
import com.quameren.icdr.core.common.http.request.AbsGetRequest;
import com.quameren.icdr.core.common.http.request.AbsPostRequest;
import com.quameren.icdr.core.common.http.request.IRequest;
import com.quameren.icdr.core.common.http.response.IResponse;
import com.quameren.icdr.core.common.http.utils.TAG;
import com.quameren.icdr.core.common.http.utils.Utils;
import com.quameren.icdr.core.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientNetwork implements INetwork {

	/**
	 * The value is in milliseconds and is used as both the connect and socket timeout. The
	 * constructor reads it, so a new value reaches the shared client only when the next instance
	 * is created.
	 */
	public static int DEFAULT_TIME_OUT = 25 * 1000;
	private static HttpClient mHttpClient;

	static {
		mHttpClient = AndroidHttpClient.newInstance("HttpNetwork/0");
	}

	public HttpClientNetwork() {
		// The timeouts are written to the shared client's params, so each new instance resets them
		// for all instances.
		HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), DEFAULT_TIME_OUT);
		HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), DEFAULT_TIME_OUT);
	}

	/**
	 * Synchronized on this instance only, so other instances can still call the static client at
	 * the same time.
	 */
	public synchronized IResponse synExecute(IRequest request) throws RequestException,
			ResponseException {
		if (request == null) throw new RequestException("IRequest is null");
		IResponse response = request.getResponse();
		if (response == null) throw new RequestException("IResponse is null");
		HttpUriRequest httpUriRequest = null;
		// Only GET and POST are handled; any other method fails before anything is sent.
		if (request.requestMethod() == IRequest.Method.GET) {
			httpUriRequest = doGet(request);
		} else if (request.requestMethod() == IRequest.Method.POST) {
			httpUriRequest = doPost(request);
		} else {
			throw new RequestException("request class is no type ");
		}
		if (httpUriRequest == null) throw new RequestException("HttpUriRequest is null");
		Utils.addHeaderRequest(httpUriRequest, request.getRequestHeader());
		LogUtils.i(TAG.TAG, "request url=" + httpUriRequest.getURI());
		Header[] hs = httpUriRequest.getAllHeaders();
		if (hs != null && hs.length > 0) {
			for (int i = 0; i < hs.length; i++) {
				LogUtils.i(TAG.TAG, "request header=" + hs[i].getName() + "=" + hs[i]
						.getValue());
			}
		}
		try {
			HttpResponse httpResponse = mHttpClient.execute(httpUriRequest);
			StatusLine status = httpResponse.getStatusLine();
			int stateCode = status.getStatusCode();
			LogUtils.i(TAG.TAG, "response statusCode =" + stateCode);
			if (stateCode == HttpStatus.SC_OK) {
				hs = httpResponse.getAllHeaders();
				if (hs != null && hs.length > 0) {
					for (int i = 0; i < hs.length; i++) {
						LogUtils.i(TAG.TAG, "response header=" + hs[i].getName() + "=" + hs[i]
								.getValue());
					}
				}
				response.setResponseHeaderResult(Utils.getHeaderResponse(httpResponse, response
						.getResponseHeader()));
				HttpClientWrapper httpEntity = new HttpClientWrapper(httpResponse.getEntity(),
						HttpClientWrapper.Type.response);
				httpEntity.setDecrypt(response.isDecrypt());
				httpEntity.setHttpStreamListener(response.getDecryptStreamListener());
				httpEntity.setHttpProgressListener(response.getProgressListener());

				response.setCharSet(Utils.getContentCharSet(httpEntity));
				// The body is copied into the response's own output stream, and onFinish then
				// receives that same stream.
				httpEntity.writeTo(response.response());
				response.onFinish(response.response());
			} else if (stateCode == HttpStatus.SC_BAD_REQUEST || stateCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				HttpClientWrapper httpEntity = new HttpClientWrapper(httpResponse.getEntity(),
						HttpClientWrapper.Type.response);
				httpEntity.setDecrypt(response.isDecrypt());
				httpEntity.setHttpStreamListener(response.getDecryptStreamListener());
				httpEntity.setHttpProgressListener(response.getProgressListener());

				// The error body is read fully into memory and decoded with the entity's charset
				// to become the exception message.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				httpEntity.writeTo(baos);

                String result = new String(baos.toByteArray(),Utils.getContentCharSet(httpEntity));
				baos.close();

				throw new ResponseErrorParamsException(result);
			} else {
				throw new ResponseStateException(stateCode);
			}
		} catch (ClientProtocolException e) {
			// Protocol and I/O failures reach the caller as a ResponseException that carries the
			// cause's text.
			throw new ResponseException(e.toString());
		} catch (IOException e) {
			throw new ResponseException(e.toString());
		} finally {
			// Runs on every path, including thrown errors, so the request's connection is released
			// whether or not the body was consumed.
			httpUriRequest.abort();
		}
		return response;
	}

	private HttpUriRequest doGet(IRequest request) throws RequestException {
		try {
			// The cast fails for any request that is not an AbsGetRequest; that failure and any
			// other exception surface as a RequestException.
			AbsGetRequest requestGet = (AbsGetRequest) request;
			LogUtils.d(requestGet.request().getString());
			// The request string is appended to the base URL exactly as it is; no separator or
			// encoding is added here.
			return new HttpGet(requestGet.getRequestUrl() + requestGet.request().getString());

		} catch (Exception e) {
			throw new RequestException("make request class type error");
		}
	}

	private HttpUriRequest doPost(IRequest request) throws RequestException {
		try {
			AbsPostRequest requestPost = (AbsPostRequest) request;
			HttpEntity entity = requestPost.request().getHttpEntity();
			// This exception is caught just below, so the caller sees the generic message instead.
			if (entity == null) throw new RequestException("request content is null or type error");
			HttpPost post = new HttpPost(requestPost.getRequestUrl());
			HttpClientWrapper httpNetEntity = new HttpClientWrapper(entity,
					HttpClientWrapper.Type.request);
			httpNetEntity.setGZip(requestPost.isRequestZip());
			// The wrapper's decrypt flag only turns on its stream listener, which here is the
			// request's encrypt listener.
			httpNetEntity.setDecrypt(requestPost.isEncrypt());
			httpNetEntity.setHttpStreamListener(requestPost.getEncryptStreamListener());
			httpNetEntity.setHttpProgressListener(requestPost.getProgressListener());
			post.setEntity(httpNetEntity);
			return post;
		} catch (Exception e) {
			throw new RequestException("make request class type error");
		}
	}

	@Override
	public void asynExecute(IRequest request, AsynListener listener) throws RequestException {
	}

}
