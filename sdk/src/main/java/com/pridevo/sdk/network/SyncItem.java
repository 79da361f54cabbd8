/*
 * One resource entry from an init reply, with nested cache control and request date. isVideo
 * classifies the entry by MIME substring. getRequestDate turns the server's UTC date string into
 * epoch milliseconds, falling back to the current time when the date is missing or unparseable.
 */
package com.pridevo.sdk.network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SyncItem {
	public String site_id;
	public String url;
	public int size;
	public String poster;
	public String title;
	public int version;
	public CacheControl cache_control;
	public String mime_type;
	public String encoding;
	public float popularity_score;
	public String last_label;
	
	public class CacheControl {
		public RequestDate request_date;
		public int max_age;
		public int site_max_age;
	}
	
	public class RequestDate {
		public String date;
		public int timezone_type;
		public String timezone;
	}
	
	public boolean isVideo() {
		boolean isVideo = false;
		// These are substring checks, so both video/mp4 and application/vnd.mpegurl count; a null
		// type is not video.
		if (mime_type != null && (mime_type.contains("video") || mime_type.contains("vnd.mpegurl"))) {
			isVideo = true;
		}
		
		return isVideo;
	}
	
	public long getRequestDate() {
		long tm = 0;
		// Each level is checked for null before parsing; any null along the chain leaves tm at 0.
		if (cache_control != null && cache_control.request_date != null && cache_control.request_date.date != null) {
			tm = netDate2Date(cache_control.request_date.date);
		}
		
		if (tm == 0)
			return System.currentTimeMillis();
		else
			return tm;
	}
	
	/**
	 * Parses in UTC with the US locale; a parse failure is printed and yields 0, which
	 * getRequestDate treats as absent.
	 */
	public static long netDate2Date(String rqDate) {
		long ret = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    	try {
    		Date dt = sdf.parse(rqDate);
    		ret = dt.getTime();
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	
    	return ret;
	}
}
