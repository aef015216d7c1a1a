/*
 * Entity wrapper that copies an HTTP body through optional gzip, a caller-supplied stream
 * transform and progress reporting. Response bodies are unzipped when their headers call for it.
 * Request bodies are compressed when gzip is set. In either direction, the stream listener wraps
 * the input only when the decrypt flag is set.
 */
package com.quameren.icdr.core.common.http;

import com.quameren.icdr.core.common.http.listener.HttpProgressListener;
import com.quameren.icdr.core.common.http.listener.HttpStreamListener;
import com.quameren.icdr.core.common.http.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class HttpClientWrapper extends HttpEntityWrapper {

	private boolean isGZip = false;
	private boolean isDecrypt = false;
	private static final int BUFFER = 1024;
	private boolean isRequest = false;
	private HttpStreamListener mHttpStreamListener;
	private HttpProgressListener mHttpProgressListener;

	enum Type {
		request, response
	}

	public HttpClientWrapper(HttpEntity wrapped, Type type) {
		super(wrapped);
		isRequest = type == Type.request;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (outstream == null) throw new IllegalArgumentException("Output stream may not be null");
		InputStream instream;
		// Only response bodies are unzipped, based on the headers that Utils inspects.
		if ((!isRequest) && Utils.isUnGZipHeader(this)) {
			instream = new GZIPInputStream(getContent());
		} else {
			instream = getContent();
		}
		if (isDecrypt && mHttpStreamListener != null)
			instream = mHttpStreamListener.onWriteStream(instream);
		long loadSize = 0;
		// Progress counts bytes read after unzipping and after the listener. It compares them with
		// the wrapped entity's raw length, which is negative when unknown, so the two counts need
		// not be on the same scale.
		long totalSize = super.getContentLength();
		byte[] buffer = new byte[BUFFER];
		try {
			OutputStream out;
			if (isRequest && isGZip) {
				out = new GZIPOutputStream(outstream);
			} else {
				out = outstream;
			}
			int len;
			while ((len = instream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				loadSize += len;
				if (mHttpProgressListener != null)
					mHttpProgressListener.onProgress(loadSize, totalSize);
			}
			out.flush();
			// When gzip is in use, closing the stream writes the gzip trailer; in both cases the
			// close also closes the caller's stream.
			out.close();
		} finally {
			instream.close();
		}
	}


	/**
	 * A zipped request body's length is known only once it is sent, so it goes chunked.
	 */
	@Override
	public long getContentLength() {
		return isRequest && isGZip ? -1 : super.getContentLength();
	}

	public void setGZip(boolean isGZip) {
		this.isGZip = isGZip;
	}

	public void setDecrypt(boolean isDecrypt) {
		this.isDecrypt = isDecrypt;
	}

	public void setHttpStreamListener(HttpStreamListener listener) {
		mHttpStreamListener = listener;
	}

	public void setHttpProgressListener(HttpProgressListener listener) {
		mHttpProgressListener = listener;
	}
}
