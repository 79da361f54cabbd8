/*
 * Plain holder pairing a URL, a reporting flag and an EVlcWlType value.
 */
package com.pridevo.sdk.data;

import com.pridevo.sdk.EVlcWlType;

public class BlackListConfig {
	public String mUrl;
	public boolean mReportPL;
	public EVlcWlType mType;
}
