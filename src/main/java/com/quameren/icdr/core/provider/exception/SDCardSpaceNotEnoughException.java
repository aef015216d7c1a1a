/*
 * Checked exception that only passes its message to Exception, with a fixed serialVersionUID.
 */
package com.quameren.icdr.core.provider.exception;

public class SDCardSpaceNotEnoughException extends Exception {


    private static final long serialVersionUID = 5224613836367564891L;

    public SDCardSpaceNotEnoughException(String message) {
        super(message);
    }
}
