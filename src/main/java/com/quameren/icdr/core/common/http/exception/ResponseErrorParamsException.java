/*
 * ResponseException subtype that adds no state: its constructors only forward message and cause,
 * so it exists to be thrown and caught as a kind of its own.
 */
package com.quameren.icdr.core.common.http.exception;

public class ResponseErrorParamsException extends ResponseException {

    public ResponseErrorParamsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ResponseErrorParamsException(String detailMessage) {
        super(detailMessage);
    }

    public ResponseErrorParamsException(Throwable throwable) {
        super(throwable);
    }
    private static final long serialVersionUID = -1408265588794550829L;
}
