/*
 * Prefixes a missing hash and, only when no CrLf appears anywhere, turns each bare LF into CrLf.
 */
package com.pridevo.sdk.video.hls;

public class M3Utils {

	public static String addHashAndCRLF(String str) {
		String tmpStr = str;
		if ( ! str.startsWith("#") ) {
			tmpStr = "#" + str;
		}
		int crlfIdx = tmpStr.indexOf(M3UC.CrLf);
		if ( crlfIdx < 0 ) { tmpStr = tmpStr.replace(M3UC.LF, M3UC.CrLf); }
		return tmpStr;
	}
}
