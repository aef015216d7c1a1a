/*
 * Checked exception carrying just a message; callers must catch or declare it when thrown.
 */
package com.quameren.icdr.core.provider.exception;

public class SocketReadFileException extends Exception{


	private static final long serialVersionUID = -3340281512611793256L;

	public SocketReadFileException(String message) {
		super(message);
	}
	
}
