/*
 * Checked exception that just hands its message to Exception's constructor.
 */
package com.quameren.icdr.core.provider.exception;

public class SocketReadResultException extends Exception {

	public SocketReadResultException(String message) {
		super(message);
	}
}
