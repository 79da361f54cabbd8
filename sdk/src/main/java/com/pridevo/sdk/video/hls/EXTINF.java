package com.pridevo.sdk.video.hls;

/**
 * One playlist segment entry: an #EXTINF line followed by its URI line, plus an optional key that
 * applies to it.
 */
public class EXTINF {

	float duration;

	// the URI line of the segment
	public String title;

	public String name;

	public String author;

	// internal use
	String mediaFileURIExtension; // ".ts"

	boolean properInitUsed;

	// for encrypted media stream
	EXTXKEY key;

	public EXTINF ( String extInfRecordMarker)
	{
		// The parsing below relies on CRLF line ends, so every search for "\r\n" assumes this
		// normalisation ran first.
		extInfRecordMarker = M3Utils.addHashAndCRLF( extInfRecordMarker );

		int start = extInfRecordMarker.indexOf( "#EXTINF:" );// start
		// #EXTINF:11,
		if ( start > -1 )
		{
			// cut the duration
			String allString = extInfRecordMarker.substring( start
					+ "#EXTINF:".length( ) );
			int end = allString.indexOf( "," );
			if ( end > -1 )
			{
				duration = Float.valueOf( allString.substring( 0, end ) );
			}
			// cut the title, from , to \r\n
			int endAuthor = allString.indexOf( "\r\n" );
			// When there is no comma, end is -1 and the title cut starts at index 0; a missing
			// CRLF makes endAuthor -1 and substring throws.
			String authorString = allString.substring( end + ",".length( ),
					endAuthor );
			// "Artist - Song" gives author "Artist" and name "Song"; with no dash both stay null.
			String[ ] authorParts = authorString.split( "-" );
			if ( ( authorParts != null ) && ( authorParts.length > 1 ) )
			{
				author = authorParts[ 0 ].trim( );
				name = authorParts[ 1 ].trim( );

			}

			// cut the URL, which is under the first CRLF
			start = extInfRecordMarker.indexOf( "\r\n" );
			String urlString = extInfRecordMarker.substring( start
					+ "\r\n".length( ) );
			end = urlString.indexOf( "\r\n" );
			if ( end > -1 )
			{
				title = urlString.substring( 0, end );

				// "seg1.ts" splits into "seg1" and "ts", giving ".ts"; a URI without a dot yields
				// "." plus the whole URI.
				String[ ] fileParts = title.split( "\\." );
				if ( ( fileParts != null ) && ( fileParts.length > 0 ) )
				{
					mediaFileURIExtension = "."
							+ fileParts[ fileParts.length - 1 ];
				}
			}

		}// (start>-1)

	}

	/**
	 * A null title throws here, because the checks call title.length() before anything else.
	 */
	String description( )
	{

		if ( ( duration >= 0 ) && ( title.length( ) > 0 )
				&& ( key != null ) )
		{
			return "#EXTINF:" + duration + "," + "\r\n" + title
					+ "\r\n" + key.description( );
		}
		if ( ( duration >= 0 ) && ( title.length( ) > 0 ) )
		{
			return "#EXTINF:" + duration + "," + "\r\n" + title
					+ "\r\n";
		}
		else if ( duration >= 0 )
		{
			return "#EXTINF:" + duration + "\r\n";
		}
		else
		{
			return "#EXTINF:" + "\r\n";
		}
	}

	// override toString
	@Override
	public String toString( )
	{
		// return the playlist text of this entry
		return description( );
	}

}
