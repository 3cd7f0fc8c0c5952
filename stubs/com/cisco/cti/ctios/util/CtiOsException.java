/*
 * Stand-in for the CTI server's client library (CIL): its checked exception.
 */
package com.cisco.cti.ctios.util;

public class CtiOsException extends Exception {

	private static final long serialVersionUID = 1L;

	public CtiOsException(String message) {
		super(message);
	}
}
