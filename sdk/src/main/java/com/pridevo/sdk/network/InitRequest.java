/*
 * Init request body built from current state: the connectivity service's connection type, fixed
 * sync mode 1, network quality 0, and the present time formatted as from_date.
 */
package com.pridevo.sdk.network;

import com.pridevo.sdk.core.VlcUtils;
import com.pridevo.sdk.infra.IVlcConnectivityService;
import com.pridevo.sdk.infra.VlcFactory;

public class InitRequest {
	int network_mode;
	int sync_mode;
	int network_quality;
	String from_date;
	
	public InitRequest() {
		IVlcConnectivityService connService = VlcFactory.getConnectivityService();
		network_mode = connService.getConnectionType();
		sync_mode =1;
		network_quality = 0;
		from_date = VlcUtils.convertDate(System.currentTimeMillis(), "yyyy-MM-dd' 'HH:mm:ss");
	}
}
