/*
 * Stores the new client id in VlcOptions first, then applies the embedded login reply if present.
 */
package com.pridevo.sdk.network;

import com.pridevo.sdk.core.VlcOptions;

public class RegisterResponse extends VlcRestResponse {
	String client_id;
	LoginResponse login;
	
	void handleResponse() {
		VlcOptions.updateRegistrationInfo(client_id);
		if (login != null)
			login.handleResponse();
	}
}
