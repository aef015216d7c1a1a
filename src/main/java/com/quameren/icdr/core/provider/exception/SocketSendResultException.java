/*
 * Checked exception with only a message; its serialVersionUID is fixed for stable serialization.
 */
package com.quameren.icdr.core.provider.exception;

public class SocketSendResultException extends Exception {

    private static final long serialVersionUID = 4837880470924808491L;

    public SocketSendResultException(String message) {
        super(message);
    }

}
