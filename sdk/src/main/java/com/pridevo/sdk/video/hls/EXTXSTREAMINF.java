/*
 * Parses one #EXT-X-STREAM-INF attribute line, plus the URI line that follows it, into a variant
 * entry and writes both back. The constructor reads BANDWIDTH and PROGRAM-ID as ints with
 * Integer.valueOf and RESOLUTION as text. It keeps CODECS and AUDIO as text with their quotes,
 * then takes the line after the first CRLF as the variant URI. description, which toString
 * returns, always writes PROGRAM-ID and BANDWIDTH, adds the other attributes that were found, and
 * ends with the URI line.
 */
package com.pridevo.sdk.video.hls;

public class EXTXSTREAMINF {

	int programId;
	
	int bandwidth;
	
	String resolution;
	
	String codecs;

	String audio;
	
	//internal use
	String playlistURIExtension;//".m3u8"
	
	//variant '.m3u8' content or streaming data '.ts'
	public String variantPlaylistURI;
	
	public  EXTXSTREAMINF( String streamInfRecordMarker)
    {
		streamInfRecordMarker=M3Utils.addHashAndCRLF(streamInfRecordMarker);
    	
    	int start=streamInfRecordMarker.indexOf("#EXT-X-STREAM-INF:");
    	if(start>-1)
    	{
    		
    		String  allString=streamInfRecordMarker.substring(start+"#EXT-X-STREAM-INF:".length());
    		
    		// Searched with the comma before it, so AVERAGE-BANDWIDTH is not taken for it.
    		int bandwidthStart=(","+allString).indexOf(",BANDWIDTH=");
    		if(bandwidthStart>-1)
    		{
    			// The prepended comma shifts the index by one, so it points at the B in allString.
    			// For "PROGRAM-ID=1,BANDWIDTH=800000" the match is at 13 and the cut gives
    			// "800000".
    			String bandwidth=allString.substring(bandwidthStart+"BANDWIDTH=".length());
    			int bandwidthEnd=bandwidth.indexOf(",");
    			int bandwidthEndCRLF=bandwidth.indexOf("\r");
    			if(bandwidthEnd>-1)
    			{
    				// Integer.valueOf throws NumberFormatException when the value is not a whole
    				// number.
    				this.bandwidth=Integer.valueOf(bandwidth.substring(0,bandwidthEnd));
    			}else if(bandwidthEndCRLF>-1)
    			{
    				this.bandwidth=Integer.valueOf(bandwidth.substring(0,bandwidthEndCRLF));
    			}
    			
    		}
    		
    		int programIdStart=allString.indexOf("PROGRAM-ID=");
    		if(programIdStart>-1)
    		{
    			String programID=allString.substring(programIdStart+"PROGRAM-ID=".length());
    			// PROGRAM-ID and RESOLUTION end at a comma, or at CR when last on the line.
    			int programIdEnd=programID.indexOf(",");
    			if(programIdEnd<0) programIdEnd=programID.indexOf("\r");
    			if(programIdEnd>-1)
    			{
    				this.programId=Integer.valueOf(programID.substring(0,programIdEnd));
    			}
    			
    		}
    		
    		
    		int resolutionStart=allString.indexOf("RESOLUTION=");
    		if(resolutionStart>-1)
    		{
    			String resolution=allString.substring(resolutionStart+"RESOLUTION=".length());
    			int resolutionEnd=resolution.indexOf(",");
    			if(resolutionEnd<0) resolutionEnd=resolution.indexOf("\r");
    			if(resolutionEnd>-1)
    			{
    				this.resolution=resolution.substring(0,resolutionEnd);
    			}
    			
    		}
    		

    		int codecsStart=allString.indexOf("CODECS=");
    		if(codecsStart>-1)
    		{
    			String codecs=allString.substring(codecsStart+"CODECS=".length());
    			// CODECS and AUDIO are quoted and end at the closing quote; unquoted, at the line end.
    			int codecsEnd=codecs.startsWith("\"")?codecs.indexOf("\"",1)+1:codecs.indexOf("\r\n");
    			if(codecsEnd>-1)
    			{
    				// The value keeps its quotes, for example the quoted avc1.4d401f,mp4a.40.2, so
    				// description writes it without adding quotes.
    				this.codecs=codecs.substring(0,codecsEnd);
    			}
    			
    		}


    		int audioStart=allString.indexOf("AUDIO=");
    		if(audioStart>-1)
    		{
    			String audios=allString.substring(audioStart+"AUDIO=".length());
    			int audiosEnd=audios.startsWith("\"")?audios.indexOf("\"",1)+1:audios.indexOf("\r\n");
    			if(audiosEnd>-1)
    			{
    				this.audio=audios.substring(0,audiosEnd);
    			}
    			
    		}
    		
    		
    		
    		// cut the URL, which is under the first CRLF
			start = streamInfRecordMarker.indexOf( "\r\n" );
			String titleString = streamInfRecordMarker.substring( start
					+ "\r\n".length( ) );
			
			int endcrlf = titleString.indexOf("\r\n" );
			if ( endcrlf > -1 )
			{
				// The URI line is the line directly after the attribute line.
				variantPlaylistURI = titleString.substring( 0, endcrlf );
				//file extension
				String[ ] fileParts = variantPlaylistURI.split( "\\." );
				if ( fileParts.length >0 )
				{
					// Takes the text after the last dot, so low/index.m3u8 gives .m3u8.
					playlistURIExtension = "." + fileParts[ fileParts.length - 1 ];
				}
					
			}
    				
    	}
    }
    
    public String description()
    {
    		String str="";
    		
    		// A missing PROGRAM-ID or BANDWIDTH is written as 0, the int default.
    		str+=String.format("%s%s%d%s%s%d", "#EXT-X-STREAM-INF:", "PROGRAM-ID=", programId, ",", "BANDWIDTH=", bandwidth);
    		
    		if(resolution!=null)
    		str+=String.format("%s%s%s", ",","RESOLUTION=", resolution);
    		
    		if(codecs!=null)
    		str+=String.format("%s%s%s", ",", "CODECS=", codecs);
    		if(audio!=null)
    		str+=String.format("%s%s%s", ",", "AUDIO=", audio);
    		
    		str+="\r\n";
    		
    		if(variantPlaylistURI!=null)
    		{
    			str+=variantPlaylistURI;
    			str+="\r\n";
    			
    		}

    		return str;
    }
    
    // override toString
  	@Override
  	public String toString( )
  	{
  		// return the playlist text of this tag
  		return description( );
  	}
}
