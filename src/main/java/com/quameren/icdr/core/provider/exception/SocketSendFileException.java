/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.quameren.icdr.core.provider.exception;

public class SocketSendFileException extends Exception {

	public SocketSendFileException(String message) {
		super(message);
	}

}
