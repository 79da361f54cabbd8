/*
 * Parses the #EXT-X-TARGETDURATION line of a media playlist into an int and writes it back with
 * CRLF.
 */
package com.pridevo.sdk.video.hls;

public class EXTXTARGETDURATION {

    public  EXTXTARGETDURATION( String targetDurationRecordMarker)
    {
    	targetDurationRecordMarker=M3Utils.addHashAndCRLF(targetDurationRecordMarker);
    	
    	int start=targetDurationRecordMarker.indexOf("#EXT-X-TARGETDURATION:");
    	if(start>-1)
    	{
    		
    		String  allString=targetDurationRecordMarker.substring(start+"#EXT-X-TARGETDURATION:".length());
    		int end=allString.indexOf("\r\n");
    		if(end>-1)
    		{
    			// Integer.valueOf throws NumberFormatException on a value such as 10.5.
    			duration=Integer.valueOf(allString.substring(0, end));
    		}
    	}
    }
    
    public String description()
    {
    	// A value of 0 or below, including a missing tag, is written as 1; a value of 10 is
    	// written as 10.
    	return String.format("%s%d%s",  "#EXT-X-TARGETDURATION:",(duration>0?duration:1),"\r\n");
    }
    
    // override toString
  	@Override
  	public String toString( )
  	{
  		// return the playlist text of this tag
  		return description( );
  	}
    
    int duration;//0
}
