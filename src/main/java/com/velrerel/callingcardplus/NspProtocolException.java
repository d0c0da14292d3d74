/*
 * Signals a server reply that breaks the expected HTTP or XML format.
 */
package com.velrerel.callingcardplus;

public class NspProtocolException extends Exception {
    public NspProtocolException(String message) {
		super(message);
	}

	public NspProtocolException() {
		super();
	}
}
