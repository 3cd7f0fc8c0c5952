/*
 * Checked exception for a user not logged into CTI OS; the no-argument constructor supplies a
 * default message.
 */
package com.privevel.cti.exceptions;

public class UserNotLoggedInException extends Exception {

	private static final long serialVersionUID = -675095017355431192L;

	public UserNotLoggedInException() {

		super("User is not logged into CTI OS.");
	}

	public UserNotLoggedInException(String message) {

		super(message);
	}
}
