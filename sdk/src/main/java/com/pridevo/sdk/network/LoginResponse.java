/*
 * Applies a login reply to the SDK. A client-id error triggers background registration and stops.
 * Otherwise the log level, login info, script path, settings and proxy port go to VlcOptions, and
 * an embedded init reply is handled last. BypassMode compares old and new bypass bit sets feature
 * by feature.
 */
package com.pridevo.sdk.network;

import android.util.Log;

import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.infra.VlcFactory;

import java.util.List;

public class LoginResponse extends VlcRestResponse {
	private static final String Tag = "LoginResponse";
	
	int version_supported;
	int bypass_mode;
	List<SiteItem> sites;
	JSRes js_res_file;
	ConfigParams config;
	InitResponse init;
	
	public class JSRes {
		String path;
		String hash;
	}
	
	public void handleResponse() {
		if (receivedClientIDError()) {
			VlcRestClient.registerBG();
			return;
		}
		// A response without config or without js_res_file skips only what needs the missing part.
		if (config != null) {
			changeLogLevel();
		}
		
		VlcOptions.updateLoginInfo(version_supported, bypass_mode, config, sites);
		if (js_res_file != null) {
			VlcOptions.updateJSFile(js_res_file.path);
		}
		if (config != null) {
			VlcOptions.parseSettings(config.settings);
			
			//Update the proxy port
			VlcOptions.updateProxyPort(config.client_port);
		}
		
		//Process init immediately if it is login during registration
		if (init != null) {
			VlcFactory.getLogger().d(Tag, "Handle Init response in registration");
			init.handleResponse();
		} else {
			VlcFactory.getLogger().d(Tag, "Init is null");
		}
	}
	
	/**
	 * Maps server levels 1 to 4 onto Android's ERROR, WARN, INFO and DEBUG; any other value
	 * changes nothing.
	 */
	private void changeLogLevel() {
		// 0 keeps the current log level
		int newLevel = 0;
		switch (config.log_level) {
			case 1: 
				newLevel = Log.ERROR; break;
			case 2: 
				newLevel = Log.WARN; break;
			case 3: 
				newLevel = Log.INFO; break;
			case 4: 
				newLevel = Log.DEBUG; break;
			default: 
				break;
		}
		
		if (newLevel > 0) {
			VlcFactory.getLogger().setLogLevel(newLevel);
		}
	}
	
	public static class BypassMode {
		public static final int EnableCacheBit = 1;
		public static final int EnableStatisticsBit = 2;
		
		private int mValueChangedFlag;
		private int mValue;
		
		/**
		 * XOR marks the bits that differ. For example, old 1 and new 2 give 3, so both features
		 * report a change. getFeatureState then reports the cache bit off and the statistics bit
		 * on.
		 */
		public BypassMode(int oldValue, int newValue) {
			mValueChangedFlag = oldValue ^ newValue;
			mValue = newValue;
		}
		
		public boolean getFeatureChanged(int flag) {
			if ((mValueChangedFlag & flag) != 0) {
				return true;
			} else {
				return false;
			}
		}
		
		public boolean getFeatureState(int flag) {
			if ((mValue & flag) != 0) {
				return true;
			} else {
				return false;
			}
		}
	}
}
