/*
 * Checked exception with only a message; the constant serialVersionUID keeps serialized instances
 * compatible.
 */
package com.quameren.icdr.core.provider.exception;

public class FileCreateException extends Exception {


    private static final long serialVersionUID = 5689113642893519679L;

    public FileCreateException(String message) {
        super(message);
    }
}
