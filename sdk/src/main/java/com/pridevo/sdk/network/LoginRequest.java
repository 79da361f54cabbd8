/*
 * Login request body filled from VlcOptions at construction; init stays null unless a caller sets
 * it, as RegisterRequest does.
 */
package com.pridevo.sdk.network;

import com.pridevo.sdk.core.VlcOptions;

public class LoginRequest {
	String client_id;
	String app_version;
	String version;
	String locale;
	
	InitRequest init;
	
	public LoginRequest() {
		this.client_id = VlcOptions.getClientId();
		this.app_version = VlcOptions.getVersion();
		this.version = VlcOptions.getSDKVersion();
		this.locale = VlcOptions.getLocale();
	}
}
