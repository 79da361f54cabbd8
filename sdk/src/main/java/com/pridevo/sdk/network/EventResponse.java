/*
 * Event reply handler whose only action is a background login after an auth error.
 */
package com.pridevo.sdk.network;

public class EventResponse extends VlcRestResponse {
	public void handleResponse() {
		if (receivedAuthError())
			VlcRestClient.loginBG();
	}
}
