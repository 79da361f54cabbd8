/*
 * Server configuration values from a login reply; LoginResponse reads log_level, client_port and
 * settings, and hands the whole object to VlcOptions.
 */
package com.pridevo.sdk.network;

public class ConfigParams {
	public int audio;
	int client_port;
	public int support_adview;
	public int add_watermark;
	public int cache_size;
	public int init_interval;
	public int page_load_interval;
	public int page_load_max_cap;
	int log_level;
	public String settings;
	public int clean_duplicate_cache;
}
