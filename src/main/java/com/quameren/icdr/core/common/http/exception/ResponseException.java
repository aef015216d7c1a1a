/*
 * Checked base exception for the response side of the HTTP code; IResponse.response() declares it,
 * and ResponseStateException and ResponseErrorParamsException extend it, so one catch covers all
 * three.
 */
package com.quameren.icdr.core.common.http.exception;

public class ResponseException extends Exception {

    private static final long serialVersionUID = -6630743899306675052L;

    public ResponseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ResponseException(String detailMessage) {
        super(detailMessage);
    }

    public ResponseException(Throwable throwable) {
        super(throwable);
    }
}
