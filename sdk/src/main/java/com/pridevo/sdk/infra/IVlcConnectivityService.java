package com.pridevo.sdk.infra;

public interface IVlcConnectivityService {
	/** No network connection */
	public static final int NETWORK_TYPE_NONE = 0;

	/** Current network is MOBILE */
	public static final int NETWORK_TYPE_MOBILE = 1;
	/** Current network is WIFI */
	public static final int NETWORK_TYPE_WIFI = 2;

	/**
	 * Returns one of the NETWORK_TYPE_ constants declared above.
	 */
	int getConnectionType();
}
