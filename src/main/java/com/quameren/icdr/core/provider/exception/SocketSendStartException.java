/*
 * Checked exception holding a message only, with a constant serialVersionUID.
 */
package com.quameren.icdr.core.provider.exception;

public class SocketSendStartException extends Exception{


	private static final long serialVersionUID = 7171486632856718201L;

	public SocketSendStartException(String message) {
		super(message);
	}
}
