/*
 * Plain holder of load statistics for one URL: start time, load time, cache hit, network type,
 * content length and MIME type.
 */
package com.pridevo.sdk.data;

public class VlcResourceStats {
	public String url;
	public String start_load_time;
	public float load_time;
	public int cache_hit;
	public int network_type;
	public int content_len;
	public String mime_type;
}
