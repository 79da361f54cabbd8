/*
 * Registration request body built from VlcOptions device data and the SDK key. It nests a login
 * request whose init field holds a fresh InitRequest, so one body carries registration, login and
 * init data.
 */
package com.pridevo.sdk.network;

import com.pridevo.sdk.core.VlcOptions;

public class RegisterRequest {
	String os_type;
	String device_udid;
	String device_name;
	String model;
	String white_label;

	LoginRequest login;

	public RegisterRequest() {
		this.os_type = VlcOptions.getOSType();
		this.device_udid = VlcOptions.getDeviceId();
		this.device_name = VlcOptions.getDeviceName();
		this.model = VlcOptions.getDeviceName();
		this.white_label = VlcOptions.getSdkKey();

		InitRequest init_request = new InitRequest();
		this.login = new LoginRequest();
		login.init = init_request;
	}
}
