/*
 * Signals that ServerTalk.doAction could not execute its HTTP request.
 */
package com.velrerel.callingcardplus;

public class NspNetworkException extends Exception {
    public NspNetworkException(String message) {
		super(message);
	}

	public NspNetworkException() {
		super();
	}
}
