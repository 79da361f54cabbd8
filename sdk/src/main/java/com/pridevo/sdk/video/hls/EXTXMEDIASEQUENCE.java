package com.pridevo.sdk.video.hls;

/**
 * Parsed #EXT-X-MEDIA-SEQUENCE tag.
 */
public class EXTXMEDIASEQUENCE {

    public  EXTXMEDIASEQUENCE( String mediaSequenceRecordMarker)
    {
    	mediaSequenceRecordMarker=M3Utils.addHashAndCRLF(mediaSequenceRecordMarker);
    	
    	int start=mediaSequenceRecordMarker.indexOf("#EXT-X-MEDIA-SEQUENCE:");
    	if(start>-1)
    	{
    		
    		String  allString=mediaSequenceRecordMarker.substring(start+"#EXT-X-MEDIA-SEQUENCE:".length());
    		int end=allString.indexOf("\r\n");
    		if(end>-1)
    		{
    			// A non-numeric value throws NumberFormatException.
    			number=Integer.valueOf(allString.substring(0, end));
    		}
    	}
    }
    
    public String description()
    {
    	// A value below 0 is written as 1; 0, the first sequence number, is kept.
    	return String.format("%s%d%s",  "#EXT-X-MEDIA-SEQUENCE:",(number>=0?number:1),"\r\n");
    }
    
    // override toString
  	@Override
  	public String toString( )
  	{
  		// return the playlist text of this tag
  		return description( );
  	}
    
    int number;//0
}
