/*
 * ResponseException that can also carry an integer status code, read back through getStatusCode().
 */
package com.quameren.icdr.core.common.http.exception;

public class ResponseStateException extends ResponseException {
	public int getStatusCode() {
		return statusCode;
	}

	private int statusCode;

	/**
	 * Only this constructor sets statusCode, and it uses the code's decimal text as the message,
	 * so 404 gives message "404"; the other constructors leave statusCode at 0.
	 */
	public ResponseStateException(int statusCode) {
        super(String.valueOf(statusCode));
		this.statusCode = statusCode;
	}

	public ResponseStateException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ResponseStateException(String detailMessage) {
		super(detailMessage);
	}

	public ResponseStateException(Throwable throwable) {
		super(throwable);
	}

	private static final long serialVersionUID = -6630743899306675052L;
}
