/*
 * Checked exception holding only a message, with a constant serialVersionUID for serialization.
 */
package com.quameren.icdr.core.provider.exception;

public class SocketReadHeaderException extends Exception {

    private static final long serialVersionUID = 8575228708594046419L;

    public SocketReadHeaderException(String message) {
        super(message);
    }

}
