package com.quameren.icdr.core.common.http.exception;

/**
 * Checked exception for a request that cannot be built or sent, e.g. a missing request or
 * response object or an unsupported charset.
 */
public class RequestException extends Exception {

    private static final long serialVersionUID = 4108625330715390157L;

    public RequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RequestException(String detailMessage) {
        super(detailMessage);
    }

    public RequestException(Throwable throwable) {
        super(throwable);
    }
}
