package com.pridevo.sdk.network;

/**
 * VlcRestResponse class
 * 
 */
public class VlcRestResponse {

	/**
	 * Matched exactly, with case and spacing as written; any other wording from the server is not
	 * treated as an auth error.
	 */
	private static final String AUTHENTICATION_ERROR = "client not authenticated";
	private static final String CLIENT_ERROR = "no such client";
	
	/**
	 * This member may or may not be initialized with an object. In this case it
	 * may receive an error string from the server.
	 */
	String error;

	/***************************************************
	 * The following API's help validate the response...
	 ***************************************************/

	/**
	 * @return whether we received an authentication error during API call...
	 */
	public boolean receivedAuthError() {
		// A null error, where the server sent none, counts as no error.
		if (error != null) {
			return error.equals(AUTHENTICATION_ERROR);
		} else {
			return false;
		}
	}

	/**
	 * True only when the server's error string equals CLIENT_ERROR exactly; null returns false.
	 */
	public boolean receivedClientIDError() {
		if (error != null) {
			return error.equals(CLIENT_ERROR);
		} else {
			return false;
		}
	}
}
