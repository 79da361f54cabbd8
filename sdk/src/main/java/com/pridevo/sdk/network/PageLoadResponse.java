/*
 * Page load reply handler that starts a background login after an auth error.
 */
package com.pridevo.sdk.network;

public class PageLoadResponse extends VlcRestResponse {
	String status;

	public void handleResponse() {
		if (receivedAuthError())
			VlcRestClient.loginBG();
	}
}
