/*
 * Checked exception whose sole state is the message passed to Exception.
 */
package com.quameren.icdr.core.provider.exception;

public class UpgradeTaskCancelException extends Exception {


    public UpgradeTaskCancelException(String message){
        super(message);
    }
}
