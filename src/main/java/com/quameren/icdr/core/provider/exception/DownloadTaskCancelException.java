/*
 * Checked exception holding only a message; its fixed serialVersionUID keeps the serialized form
 * stable.
 */
package com.quameren.icdr.core.provider.exception;

public class DownloadTaskCancelException extends Exception{

    private static final long serialVersionUID = -8391888467427254589L;

    public DownloadTaskCancelException(String message) {
        super(message);
    }
}
