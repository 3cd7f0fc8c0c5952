/*
 * Checked exception for a missing server connection; the no-argument form supplies a default
 * message.
 */
package com.privevel.cti.exceptions;

public class NoServerConnectionException extends Exception {

	private static final long serialVersionUID = -675095017355431192L;

	public NoServerConnectionException() {

		super("Not connected to server.");
	}

	public NoServerConnectionException(String msg) {

		super(msg);
	}
}
