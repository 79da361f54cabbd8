/*
 * Request body carrying the client id and, when a current site exists, its site id; otherwise
 * site_id stays null.
 */
package com.pridevo.sdk.network;

import com.pridevo.sdk.core.VlcOptions;

public class ChangeAudioGroupRequest {
	String client_id;
	String site_id;
	
	public ChangeAudioGroupRequest() {
		this.client_id = VlcOptions.getClientId();
		
		SiteItem si = VlcOptions.getCurrentSite();
		if (si != null)
			this.site_id = si.site_id;
	}
}
