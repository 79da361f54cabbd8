/*
 * Mutable record that mirrors one row of the cache table, with public fields for the row id,
 * request URL, HTTP caching headers and the local file. VlcCacheDataSource fills it with the full
 * constructor, both when it reads a row back and when it builds the result of an insert. The
 * shorter constructor leaves rid, expires, etag and parentId at their Java defaults.
 */
package com.pridevo.sdk.data;

public class CacheItem {
	public long rid;
	public String reqUrl;
	public int status;
	/**
	 * Kept as a long here but written to the database as a SQLite date string through SQLiteDate,
	 * and parsed back on read; httpdate is handled the same way.
	 */
	public long lastupdate;
	public int maxAge;
	public String local_file;
	public String mimeType;
	public String siteId;
	public long httpdate;
	public String cacheControl;
	public String pragma;
	/**
	 * Unlike lastupdate and httpdate, lastModifyed and expires are bound and read as plain longs
	 * with no date conversion.
	 */
	public long lastModifyed;
	public long expires;
	public String encoding;
	public long contentLength;
	public String etag;
	public int httpStatus;
	public long extTriggerId;
	public long siteMaxAge;
	public int resourceVersion;
	public long parentId;

	public CacheItem() {

	}

	/**
	 * Argument order follows the field order, which lets cursorToCacheItem pass one column per
	 * argument.
	 */
	public CacheItem(long rid, String reqUrl, int status, long lastupdate,
			int maxAge, String local_file, String mimeType, String siteId,
			long httpdate, String cacheControl, String pragma,
			long lastModifyed, long expires, String encoding,
			long contentLength, String etag, int httpStatus,
			long extTriggerId, long siteMaxAge, int resourceVersion,
			long parentId) {
		super();
		this.rid = rid;
		this.reqUrl = reqUrl;
		this.status = status;
		this.lastupdate = lastupdate;
		this.maxAge = maxAge;
		this.local_file = local_file;
		this.mimeType = mimeType;
		this.siteId = siteId;
		this.httpdate = httpdate;
		this.cacheControl = cacheControl;
		this.pragma = pragma;
		this.lastModifyed = lastModifyed;
		this.expires = expires;
		this.encoding = encoding;
		this.contentLength = contentLength;
		this.etag = etag;
		this.httpStatus = httpStatus;
		this.extTriggerId = extTriggerId;
		this.siteMaxAge = siteMaxAge;
		this.resourceVersion = resourceVersion;
		this.parentId = parentId;
	}

	/**
	 * Leaves rid 0, expires 0, etag null and parentId 0, so an item built here cannot yet be
	 * matched to a stored row by id.
	 */
	public CacheItem(String reqUrl, int status, long lastupdate, int maxAge,
			String local_file, String mimeType, String siteId, long httpdate,
			String cacheControl, String pragma, long lastModifyed,
			String encoding, long contentLength, int httpStatus,
			long extTriggerId, long siteMaxAge, int resourceVersion) {
		super();
		// rid is not set here
		this.reqUrl = reqUrl;
		this.status = status;
		this.lastupdate = lastupdate;
		this.maxAge = maxAge;
		this.local_file = local_file;
		this.mimeType = mimeType;
		this.siteId = siteId;
		this.httpdate = httpdate;
		this.cacheControl = cacheControl;
		this.pragma = pragma;
		this.lastModifyed = lastModifyed;
		this.encoding = encoding;
		this.contentLength = contentLength;
		this.httpStatus = httpStatus;
		this.extTriggerId = extTriggerId;
		this.siteMaxAge = siteMaxAge;
		this.resourceVersion = resourceVersion;
	}

}
