/*
 * Describes one resource to download or already downloaded, built from a server SyncItem, from a
 * stored CacheItem, or field by field through the long constructor. The state field holds an
 * ordinal of SyncItemState rather than the enum itself, so the int value depends on the order of
 * the enum constants. Several fields are package-private, so only classes in this package can read
 * or set them directly.
 */
package com.pridevo.sdk.data;

import com.pridevo.sdk.network.SyncItem;

public class DownloadItem {
	long rid;
	public String urlStr;
	public String siteId; 
	public String errorStr;
	String origUrl; 
	public String updateId;
	String posterUrl;
	int numChunks;
	int maxAge;
	int retryes;            
	long requestDate; 
	public long fileSize;
	public long last_sync;
	public int resourceVersion;
	public float score;
	public String label;
	int siteMaxAge;	
	String mimeType;	
	public int networkType;
	String encoding;	
	public boolean downloadRequired;
	boolean isVideo;
	int backgroundFetch;
	double downloadTime; 
	int downloadedChunks;
	public boolean reportSent;
	/**
	 * Holds SyncItemState.ordinal(), for example 0 for Pending and 2 for Cached.
	 */
	public int state;
	String title;	    
	
	/**
	 * Order matters because state stores ordinals: inserting or moving a constant changes the
	 * meaning of every int state already built or stored.
	 */
	public static enum SyncItemState {
	    Pending,
	    Processing, 
	    Cached, 
	    Failed, 
	    RemovedFromCache, 
	    Expired
	};
	
	public DownloadItem() {
	}
	
	/**
	 * The posterImage argument is stored in posterUrl; every other argument goes into the field of
	 * the same name.
	 */
	public DownloadItem(long rid,
			String updateId,
			String siteId,
			int resourceVersion,
			long fileSize,
			String urlStr,
			String mimeType,
			String encoding,
			long requestDate,
			int maxAge,
			int siteMaxAge,
			String errorStr,
			int networkType,
			int backgroundFetch,
			double downloadTime,
			boolean downloadRequired, 
			boolean isVideo,       
			String title,
			boolean reportSent,
			String origUrl,
			String posterImage,
			int numChunks,
			int downloadedChunks,
			int retryes,
			String label,
			long last_sync,
			int state,
			float score
			) {
		
		this.rid = rid;
		this.updateId = updateId;
		this.siteId =  siteId;
		this.resourceVersion = resourceVersion;
		this.fileSize = fileSize;
		this.urlStr = urlStr;
		this.mimeType = mimeType;
		this.encoding = encoding;
		this.requestDate = requestDate;
		
		this.maxAge =  maxAge;
		this.siteMaxAge =  siteMaxAge;
		this.errorStr = errorStr;
		this.networkType = networkType;
		this.backgroundFetch = backgroundFetch;
		this.downloadTime = downloadTime;
		this.downloadRequired = downloadRequired;
		this.isVideo = isVideo;
		this.title = title;
		this.reportSent = reportSent;
		this.origUrl = origUrl;
		this.posterUrl = posterImage;
		this.numChunks = numChunks;
		this.downloadedChunks = downloadedChunks;
		this.retryes = retryes;
		this.label = label;
		this.last_sync = last_sync;
		this.state = state;
		this.score = score;
	}
	/**
	 * Copies only the fields a CacheItem has; rid, updateId, counters and flags stay at their
	 * defaults. State is chosen from the HTTP status: 200 gives Cached (ordinal 2), while any
	 * other code, for example 304 or 404, gives Failed (ordinal 3).
	 */
	public static DownloadItem fromCacheItem(CacheItem downloadedCacheItem) {
		DownloadItem item = new DownloadItem();		
		item.siteId = downloadedCacheItem.siteId;
		item.resourceVersion = downloadedCacheItem.resourceVersion;
		item.fileSize = downloadedCacheItem.contentLength;
		item.urlStr = downloadedCacheItem.reqUrl;
		item.mimeType = downloadedCacheItem.mimeType;
		item.encoding = downloadedCacheItem.encoding;
		item.maxAge = downloadedCacheItem.maxAge;
		// The long lastModifyed value is widened to double to fill downloadTime.
		item.downloadTime = downloadedCacheItem.lastModifyed;
		item.state = downloadedCacheItem.httpStatus == 200 ? SyncItemState.Cached.ordinal() : SyncItemState.Failed.ordinal();
		return item;
	}
	/**
	 * Builds a fresh Pending item from server sync data, with all counters zeroed,
	 * downloadRequired set and no update id. syncItem.cache_control must not be null, because its
	 * fields are read directly.
	 */
	public DownloadItem(SyncItem syncItem) {
		this.updateId = null;
		this.siteId =  syncItem.site_id;
		this.resourceVersion = syncItem.version;
		this.fileSize = syncItem.size;
		this.urlStr = syncItem.url;
		this.mimeType = syncItem.mime_type;
		this.encoding = syncItem.encoding;
		this.requestDate = syncItem.getRequestDate();
		
		this.maxAge =  syncItem.cache_control.max_age;
		this.siteMaxAge =  syncItem.cache_control.site_max_age;
		this.errorStr = null;
		this.networkType = 0;
		this.backgroundFetch = 0;
		this.downloadTime = 0;
		this.downloadRequired = true;
		this.isVideo = syncItem.isVideo();
		this.title = syncItem.title;
		this.reportSent = false;
		// origUrl starts equal to urlStr, so the two differ only if urlStr is changed later.
		this.origUrl = syncItem.url;
		this.posterUrl = syncItem.poster;
		this.numChunks = 0;
		this.downloadedChunks = 0;
		this.retryes = 0;
		this.label = syncItem.last_label;
		this.last_sync = 0; /* Time stamp of the last sync operation */
		this.state = SyncItemState.Pending.ordinal();
		this.score  = syncItem.popularity_score;
	}
}
