/*
 * Hook that returns a stream to use in place of the given input stream.
 */
package com.quameren.icdr.core.common.http.listener;

import java.io.InputStream;

public interface HttpStreamListener {
	public InputStream onWriteStream(InputStream input);
}
