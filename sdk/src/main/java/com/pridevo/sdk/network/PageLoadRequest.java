/*
 * Page load statistics request. The constructor takes the site id and home url from the current
 * site, plus the connection type and the downloader's cache size. setResourceData then copies in
 * the measured bytes, file counts, timings, per-resource stats and article details.
 */
package com.pridevo.sdk.network;

import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.core.VlcResourceDownloader;
import com.pridevo.sdk.core.VlcUtils;
import com.pridevo.sdk.data.VlcResourceStats;
import com.pridevo.sdk.infra.IVlcConnectivityService;
import com.pridevo.sdk.infra.VlcFactory;

import java.util.ArrayList;
import java.util.List;

public class PageLoadRequest {
	String site_id;
	long  total_bytes;
	long  cache_bytes;
	int total_files;
	int num_cache_files;
	long cache_size;
	String url;
	String start_load_date;	// date YYYY-MM-DD HH:MM:SS
	float first_response_time;
	float avg_response_time;
	float avg_bandwidth;
	float load_time;
	int network_mode;
	List<VlcResourceStats> resources;
	List<String> labels;
	String article_url;
	String article_title;

	public PageLoadRequest() {
		SiteItem si = VlcOptions.getCurrentSite();
		if (si != null) {
			// url holds the site's home url; both fields stay null without a current site.
			url = si.home_url;
			site_id = si.site_id;
		}

		IVlcConnectivityService connService = VlcFactory.getConnectivityService();
		network_mode = connService.getConnectionType();

		cache_size = VlcResourceDownloader.getInstance().getCacheSize();
	}

	/**
	 * Timings are stored as given; only startLoadTime is converted to a date string, in the format
	 * noted on start_load_date.
	 */
	public void setResourceData(long startLoadTime, long totalBytes, long cacheBytes, int	totalFiles, List<VlcResourceStats> resources, float firstResponseTime, float pageTime, float aveResTime, float bandwidth, int numCacheFiles, String label, String articleUrl, String articleTitle) {
		total_bytes = totalBytes;
		cache_bytes = cacheBytes;

		this.total_files = totalFiles;
		this.resources = resources;
		this.start_load_date = VlcUtils.convertDate(startLoadTime, "yyyy-MM-dd' 'HH:mm:ss");
		this.first_response_time = firstResponseTime;
		this.avg_response_time = aveResTime;
		this.avg_bandwidth = bandwidth;
		this.load_time = pageTime;

		this.num_cache_files = numCacheFiles;

		this.article_title = articleTitle;
		this.article_url = articleUrl;
		// A fresh list replaces any earlier one, so each call leaves exactly one entry: the given
		// label, even if null.
		this.labels = new ArrayList<String>();
		this.labels.add(label);
	}
}
