/*
 * Holds the string constants the HLS playlist code shares: tag names, record markers, attribute
 * keys, line terminators and MIME types, all package-private except the MIME types.
 */
package com.pridevo.sdk.video.hls;

public class M3UC {

	/**
	 * Bare tag names without a colon; the record markers below add the colon, so a value starts
	 * right after the matched text.
	 */
	final static String ext_x_targetduration = "#EXT-X-TARGETDURATION";
	final static String ext_x_media_sequence = "#EXT-X-MEDIA-SEQUENCE";
	final static String ext_x_key = "#EXT-X-KEY";
	final static String ext_x_stream_inf = "#EXT-X-STREAM-INF";
	final static String ext_x_version = "#EXT-X-VERSION";
	final static String ext_x_allow_cache = "#EXT-X-ALLOW-CACHE";
	/** M3U end tag appended at the end of an m3u string */ 
	final static String ext_x_endlist = "#EXT-X-ENDLIST";
	/** Tag indicating an entry */
	final static String extinf = "#EXTINF";
	final static String hash = "#";
	final static String comma = ",";
	

	// M3U parser record markers

	static final String EXTM3U_RECORDMARKER = "#EXTM3U";
	/**
	 * Parsers add the marker's length to its index to reach the value, e.g. "#EXT-X-VERSION:3\r\n"
	 * leaves "3\r\n".
	 */
	static final String EXTXVERSION_RECORDMARKER = "#EXT-X-VERSION:";
	static final String EXTXMEDIA_RECORDMARKER = "#EXT-X-MEDIA:";
	static final String EXTXSTREAMINF_RECORDMARKER = "#EXT-X-STREAM-INF:";
	static final String EXTXTARGETDURATION_RECORDMARKER = "#EXT-X-TARGETDURATION:";
	static final String EXTXMEDIASEQUENCE_RECORDMARKER = "#EXT-X-MEDIA-SEQUENCE:";
	static final String EXTXKEY_RECORDMARKER = "#EXT-X-KEY:";
	static final String EXTINF_RECORDMARKER = "#EXTINF:";
	/**
	 * Same text as ext_x_endlist, and without a colon since the end tag carries no value.
	 */
	static final String EXTINF_ENDMARKER = "#EXT-X-ENDLIST";
	
	/**
	 * Attribute keys include the equals sign, so a value begins right after a match; MEDIA_URI_KEY
	 * and ENCRYPTION_URI_KEY hold the same text.
	 */
	static final String MEDIA_TYPE_KEY = "TYPE=";
	static final String MEDIA_GROUPID_KEY = "GROUP-ID=";
	static final String MEDIA_NAME_KEY = "NAME=";
	static final String MEDIA_DEFAULT_KEY = "DEFAULT=";
	static final String MEDIA_AUTOSELECT_KEY = "AUTOSELECT=";
	static final String MEDIA_URI_KEY = "URI=";
	static final String MEDIA_LANGUAGE_KEY = "LANGUAGE=";

	static final String STREAMINF_PROGRAMID_KEY = "PROGRAM-ID=";
	static final String STREAMINF_BANDWIDTH_KEY = "BANDWIDTH=";
	static final String STREAMINF_AUDIO_KEY = "AUDIO=";
	static final String STREAMINF_RESOLUTION_KEY = "RESOLUTION=";
	static final String STREAMINF_CODECS_KEY = "CODECS=";
	static final String ENCRYPTION_METHOD_KEY =  "METHOD=";
	static final String ENCRYPTION_URI_KEY = "URI=";
	static final String ENCRYPTION_METHOD_NONE = "NONE";
	static final String ENCRYPTION_METHOD_AES =  "AES-128";
	static final String ENCRYPTION_IV_KEY =  "IV=";


	/**
	 * EXTXVERSION treats CrLf as the end of a value, and M3Utils turns bare LF into it.
	 */
	static final String CR = "\r";
	static final String LF = "\n";
	static final String CrLf = "\r\n";
	static final String COMMA = ",";
	static final String HASH = "#";
	static final String FILEEXTENSION_MARKER = ".";

	
	// MIME types
    public static final String HLS_PLAYLIST_MIME = "application/vnd.apple.mpegurl"; // HLS playlist or stream
    public static final String MP4_MIME = "video/mp4";
    public static final String MP3_MIME = "audio/mp3";
}
