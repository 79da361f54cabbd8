/*
 * Pulls the integer after the version record marker out of one playlist line and renders it back
 * as a CrLf-terminated tag, printing 1 whenever no positive version was read.
 */
package com.pridevo.sdk.video.hls;

public class EXTXVERSION {

	int version;
	
	public EXTXVERSION(String xversionM3 ) {
		xversionM3 = M3Utils.addHashAndCRLF(xversionM3);
		int VERSIONPrefixIdx = xversionM3.indexOf(M3UC.EXTXVERSION_RECORDMARKER);
		if ( VERSIONPrefixIdx > -1 ) {
			String tagAndValue = xversionM3.substring( VERSIONPrefixIdx + M3UC.EXTXVERSION_RECORDMARKER.length() );
			int endOfTagIdx = tagAndValue.indexOf( M3UC.CrLf );
			if ( endOfTagIdx > -1 ) {
				String versionval = tagAndValue.substring( 0, endOfTagIdx );
				// Integer.valueOf throws NumberFormatException on value text such as "3 " or "x".
				this.version = Integer.valueOf( versionval );
			}
		}
	}
	
	String description() {
		return String.format( "%s%d%s", M3UC.EXTXVERSION_RECORDMARKER, version > 0 ? version : 1, M3UC.CrLf );
	}

	@Override
	public  String toString() {
		return description();
	}
}
