package com.pridevo.sdk.infra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridevo.sdk.VlcSDK;

/**
 * Reports the type of the device's active network.
 */
class VlcDeviceStatus implements IVlcConnectivityService {

	@Override
	public int getConnectionType() {
		ConnectivityManager connManager = (ConnectivityManager) VlcSDK.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as having no network.
		NetworkInfo activeNetwork = (connManager == null) ? null : connManager.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return NETWORK_TYPE_NONE;
		}
		// Every connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_TYPE_WIFI;
		}
		return NETWORK_TYPE_MOBILE;
	}
}
