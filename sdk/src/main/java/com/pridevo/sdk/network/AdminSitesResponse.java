/*
 * Handles an admin sites reply: an auth error starts a background login, then any received sites
 * are passed to VlcOptions.
 */
package com.pridevo.sdk.network;

import com.pridevo.sdk.core.VlcOptions;

import java.util.List;

public class AdminSitesResponse extends VlcRestResponse {
	List<SiteItem> sites;
	
	public void handleResponse() {
		if (receivedAuthError())
			VlcRestClient.loginBG();
		
		if (sites == null)
			return;
		VlcOptions.parseSites(sites);
	}
}
