/*
 * Request body whose site id list starts with one fixed entry.
 */
package com.pridevo.sdk.network;

import java.util.ArrayList;
import java.util.List;

public class AdminSitesRequest {
	List<String> sites = new ArrayList<String>();
	public AdminSitesRequest() {
		sites.add("53b91e461a2ac3a0548b456a");
	}
}
