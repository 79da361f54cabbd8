/*
 * Reads and writes rows of the SQLite cache table as CacheItem objects. Open must succeed before
 * any other call, because it compiles the delete, size, insert and update statements that the
 * write methods rebind and reuse; until then those fields are null. Lookups go through
 * queryCacheItems, which selects every column in mAllColumns and maps each row with
 * cursorToCacheItem. Date fields lastupdate and httpdate are written as SQLite date strings by
 * SQLiteDate and parsed back on read. Many methods catch errors themselves, so callers see a
 * failure as null, an empty list or zero rather than an exception.
 */
package com.pridevo.sdk.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class VlcCacheDataSource extends VlcDataSourceBase {
	/**
	 * Compiled once in Open and rebound on every call; null until Open has succeeded.
	 */
	private SQLiteStatement mRemoveCacheStmt;
	private SQLiteStatement mCacheSizeStmt;
	private SQLiteStatement mCreateCacheItemStmt;
	private SQLiteStatement mUpdateCacheItemStmt;

	/**
	 * cursorToCacheItem looks each column up by name, so the order here does not need to match the
	 * constructor.
	 */
	private String[] mAllColumns = { VlcCacheSqliteHelper.COLUMN_ID,
			VlcCacheSqliteHelper.COLUMN_REQ_URL,
			VlcCacheSqliteHelper.COLUMN_STATUS,
			VlcCacheSqliteHelper.COLUMN_LAST_UPDATE,
			VlcCacheSqliteHelper.COLUMN_MAX_AGE,
			VlcCacheSqliteHelper.COLUMN_LOCAL_FILE,
			VlcCacheSqliteHelper.COLUMN_MIME_TYPE,
			VlcCacheSqliteHelper.COLUMN_SITE_ID,
			VlcCacheSqliteHelper.COLUMN_HTTPDATE,
			VlcCacheSqliteHelper.COLUMN_CACHE_CONTROL,
			VlcCacheSqliteHelper.COLUMN_PRAGMA,
			VlcCacheSqliteHelper.COLUMN_LAST_MODIFYED,
			VlcCacheSqliteHelper.COLUMN_EXPIRES,
			VlcCacheSqliteHelper.COLUMN_ENCODING,
			VlcCacheSqliteHelper.COLUMN_CONTENT_LEN,
			VlcCacheSqliteHelper.COLUMN_ETAG,
			VlcCacheSqliteHelper.COLUMN_HTTP_STATUS,
			VlcCacheSqliteHelper.COLUMN_TRIGGER_ID,
			VlcCacheSqliteHelper.COLUMN_SITE_MAX_AGE,
			VlcCacheSqliteHelper.COLUMN_RESOURCE_VERSION,
			VlcCacheSqliteHelper.COLUMN_PARENT_ID };

	/**
	 * Only creates the helper; no database is opened until Open is called.
	 */
	public VlcCacheDataSource() {
		mDbHelper = new VlcCacheSqliteHelper();
	}

	@Override
	public boolean Open() {
		// The returned value reflects only whether the base class obtained a database; statements
		// are compiled only in that case.
		boolean retVal = super.Open();
		try {
			if (retVal) {

				mRemoveCacheStmt = mDatabase
						.compileStatement("DELETE FROM cache WHERE req_url =?");
				mCacheSizeStmt = mDatabase
						.compileStatement("SELECT sum(content_length) from cache");
				// Fifteen placeholders bound in column order by createCacheItem. Columns left out
				// (expires, etag, ext_trigger_id, site_max_age, resource_version) start as NULL in
				// the new row, because the table defines no defaults.
				String insertSql = "INSERT INTO cache (req_url, status, lastupdate, max_age, local_file, mime_type, site_id, httpdate, cache_control, cache_pragma, last_modifyed, encoding, content_length, http_status, parent_id) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				mCreateCacheItemStmt = mDatabase.compileStatement(insertSql);

				// The row is found by req_url, the sixteenth placeholder; status, etag,
				// ext_trigger_id and parent_id are left unchanged.
				String updateSql = "UPDATE cache set lastupdate=?, max_age=?, local_file=?, mime_type=?, site_id=?, httpdate=?, cache_control=?, cache_pragma=?, last_modifyed=?, "
						+ "expires=?, encoding=?, content_length=?, http_status=?, site_max_age=?, resource_version=? WHERE req_url=?";
				mUpdateCacheItemStmt = mDatabase.compileStatement(updateSql);
			}
		} catch (Throwable e) {
		}
		return retVal;
	}

	/**
	 * Deletes by request URL inside one transaction, so the deletes are committed together. An
	 * empty list returns before a transaction is opened, null entries are skipped, and a failing
	 * delete is ignored so the rest still run.
	 */
	public void removeCacheItems(List<CacheItem> cacheItems) {
		if (cacheItems.size() == 0) {

			return;
		}
		mDatabase.beginTransaction();
		for (CacheItem item : cacheItems) {
			try {
				if (item != null) {
					mRemoveCacheStmt.bindString(1, item.reqUrl);
					mRemoveCacheStmt.executeUpdateDelete();
				}
			} catch (Throwable t) {

			}
			// some of them might not be in the database, anyway continue.
		}
		// Marking the transaction successful before ending it is what commits the deletes; ending
		// it without this step rolls them back.
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 * All errors are swallowed, and no row count is returned, so a missing URL goes unnoticed. Null
	 * strings are stored as empty strings, as createCacheItem does.
	 */
	public void updateCacheItem(CacheItem cacheItem) {
		try {

			// Sixteen bindings in the order of the placeholders in updateSql.
			mUpdateCacheItemStmt.bindString(1, SQLiteDate.date2SqliteDate(cacheItem.lastupdate));
			mUpdateCacheItemStmt.bindLong(2, cacheItem.maxAge);
			mUpdateCacheItemStmt.bindString(3, cacheItem.local_file == null ? "" : cacheItem.local_file);
			mUpdateCacheItemStmt.bindString(4, cacheItem.mimeType == null ? "" : cacheItem.mimeType);
			mUpdateCacheItemStmt.bindString(5, cacheItem.siteId == null ? "" : cacheItem.siteId);
			String httpdateStr = SQLiteDate.date2SqliteDate(cacheItem.httpdate);
			mUpdateCacheItemStmt.bindString(6, httpdateStr);
			mUpdateCacheItemStmt.bindString(7, cacheItem.cacheControl == null ? "" : cacheItem.cacheControl);
			mUpdateCacheItemStmt.bindString(8, cacheItem.pragma == null ? "" : cacheItem.pragma);
			mUpdateCacheItemStmt.bindLong(9, cacheItem.lastModifyed);
			mUpdateCacheItemStmt.bindLong(10, cacheItem.expires);
			mUpdateCacheItemStmt.bindString(11, cacheItem.encoding == null ? "" : cacheItem.encoding);
			mUpdateCacheItemStmt.bindLong(12, cacheItem.contentLength);
			mUpdateCacheItemStmt.bindLong(13, cacheItem.httpStatus);
			mUpdateCacheItemStmt.bindLong(14, cacheItem.siteMaxAge);
			mUpdateCacheItemStmt.bindLong(15, cacheItem.resourceVersion);
			// A null URL is bound as "", which matches only a row that createCacheItem stored with
			// a null URL.
			mUpdateCacheItemStmt.bindString(16, cacheItem.reqUrl == null ? "" : cacheItem.reqUrl);
			long updatedRows = mUpdateCacheItemStmt.executeUpdateDelete();

		} catch (Throwable t) {
		}
	}

	/**
	 * Inserts one row and returns a CacheItem built from the arguments, not re-read from the
	 * table. Null strings are stored as "", but the returned object keeps the original nulls.
	 * Status is set to 1, and expires, etag, trigger id, site max age and resource version are 0
	 * or "" in the object while NULL in the row. Errors are not caught here. Where the unique
	 * index on req_url exists, inserting a URL that is already stored fails, so existing entries
	 * must go through updateCacheItem.
	 */
	public CacheItem createCacheItem(String reqUrl, long lastupdate,
			int maxAge, String localFile, String mimeType, String siteId,
			long httpdate, String cacheControl, String pragma,
			long lastModifyed, String encoding, long contentLength,
			int httpStatus, long parentId) {

		mCreateCacheItemStmt.bindString(1, reqUrl == null ? "" : reqUrl);
		mCreateCacheItemStmt.bindLong(2, 1);
		String lastupdateStr = SQLiteDate.date2SqliteDate(lastupdate);
		mCreateCacheItemStmt.bindString(3, lastupdateStr == null ? ""
				: lastupdateStr);
		mCreateCacheItemStmt.bindLong(4, maxAge);
		mCreateCacheItemStmt.bindString(5, localFile == null ? "" : localFile);
		mCreateCacheItemStmt.bindString(6, mimeType == null ? "" : mimeType);
		mCreateCacheItemStmt.bindString(7, siteId == null ? "" : siteId);
		String httpdateStr = SQLiteDate.date2SqliteDate(httpdate);
		mCreateCacheItemStmt.bindString(8, httpdateStr == null ? ""
				: httpdateStr);
		mCreateCacheItemStmt.bindString(9, cacheControl == null ? ""
				: cacheControl);
		mCreateCacheItemStmt.bindString(10, pragma == null ? "" : pragma);
		mCreateCacheItemStmt.bindLong(11, lastModifyed);
		mCreateCacheItemStmt.bindString(12, encoding == null ? "" : encoding);
		mCreateCacheItemStmt.bindLong(13, contentLength);
		mCreateCacheItemStmt.bindLong(14, httpStatus);
		mCreateCacheItemStmt.bindLong(15, parentId);

		long insertId = mCreateCacheItemStmt.executeInsert();

		// executeInsert reports a failed insert as -1, which is turned into a null result.
		if (insertId == -1) {
			return null;
		}
		long rid = insertId;
		int status = 1;
		String _etag = "";
		long extTriggerId = 0;
		long siteMaxAge = 0;
		int resourceVersion = 0;

		return new CacheItem(rid, reqUrl, status,
				lastupdate, maxAge, localFile, mimeType, siteId, httpdate,
				cacheControl, pragma, lastModifyed, 0, encoding, contentLength,
				_etag, httpStatus, extTriggerId, siteMaxAge, resourceVersion,
				parentId);
	}

	/**
	 * Exact match on req_url. With the unique index on req_url there is at most one row, and the
	 * first one is returned; the result is null when nothing matches or the query fails.
	 */
	public CacheItem getByUrl(String url) {
		// escapeURLStr returns the URL unchanged in the base class, so the URL is matched as given
		// unless a subclass overrides it.
		String escapedUrl = escapeURLStr(url);
		List<CacheItem> selectionItems = queryCacheItems(
				VlcCacheSqliteHelper.COLUMN_REQ_URL + " = ?",
				new String[] { escapedUrl }, null);
		CacheItem qResult = null;
		if (selectionItems.size() > 0) {
			qResult = selectionItems.get(0);
		}

		return qResult;
	}

	/**
	 * Looks up by primary key; the id is passed as a string bind argument, and null is returned
	 * when no row has that id.
	 */
	public CacheItem getByID(long cacheId) {
		List<CacheItem> selectionItems = queryCacheItems(
				VlcCacheSqliteHelper.COLUMN_ID + " = ?",
				new String[] { String.valueOf(cacheId) }, null);
		CacheItem qResult = null;
		if (selectionItems.size() > 0) {
			qResult = selectionItems.get(0);
		}

		return qResult;
	}

	/**
	 * Exact match on MIME type; every matching row is returned, in no set order.
	 */
	public List<CacheItem> getByMimeType(String mimeType) {
		return queryCacheItems(
				VlcCacheSqliteHelper.COLUMN_MIME_TYPE + " = ?",
				new String[] { mimeType }, null);
	}

	/**
	 * likeUrl is a LIKE pattern, so the caller supplies any wildcards, for example "%/video/%" to
	 * match any URL containing that path.
	 */
	public List<CacheItem> getByMimeAndLikeUrl(String mimeType, String likeUrl) {
		String escapedUrl = escapeURLStr(likeUrl);
		return queryCacheItems(
				VlcCacheSqliteHelper.COLUMN_MIME_TYPE + " = ? and "
						+ VlcCacheSqliteHelper.COLUMN_REQ_URL + " LIKE ?",
				new String[] { mimeType, escapedUrl }, null);
	}

	/**
	 * Both arguments are LIKE patterns supplied with their own wildcards.
	 */
	public List<CacheItem> getByLikeMimeAndLikeUrl(String likeMime,
			String likeUrl) {
		String escapedUrl = escapeURLStr(likeUrl);
		return queryCacheItems(
				VlcCacheSqliteHelper.COLUMN_MIME_TYPE + " LIKE ? and ("
						+ VlcCacheSqliteHelper.COLUMN_REQ_URL + " LIKE ? or "
						+ VlcCacheSqliteHelper.COLUMN_REQ_URL + " LIKE ?)",
				new String[] { likeMime, escapedUrl }, null);
	}

	/**
	 * Sums content_length over every row of the table; on an error the stack trace is printed and
	 * 0 is returned.
	 */
	public long querySize() {
		long qResults = 0;
		try {
			qResults = mCacheSizeStmt.simpleQueryForLong();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return qResults;
	}

	/**
	 * Runs the query with all columns and maps every row to a CacheItem. On an empty result
	 * moveToFirst leaves the cursor after the last row, so the loop body never runs and an empty
	 * list is returned. On an error the rows read so far are returned, and the cursor is closed in
	 * every case.
	 */
	private List<CacheItem> queryCacheItems(String selection,
			String[] selectionArgs, String orderBy) {
		Cursor cursor = null;
		List<CacheItem> qResults = new ArrayList<CacheItem>();

		try {
			cursor = mDatabase.query(VlcCacheSqliteHelper.TABLE_NAME,
					mAllColumns, selection, selectionArgs, null, null, orderBy);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CacheItem cacheItem = cursorToCacheItem(cursor);
				qResults.add(cacheItem);
				cursor.moveToNext();
			}
		} catch (Throwable t) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return qResults;
	}

	/**
	 * Reads each column by name through getColumnIndex and passes the values in the order of the
	 * full CacheItem constructor; the two date columns go through SQLiteDate.sqliteDate2Date.
	 */
	private CacheItem cursorToCacheItem(Cursor cursor) {
		return new CacheItem(
		// rid =
				cursor.getLong(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_ID)),
				// reqUrl =
				cursor.getString(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_REQ_URL)),
				// status =
				cursor.getInt(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_STATUS)),
				// lastupdate =
				SQLiteDate.sqliteDate2Date(cursor.getString(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_LAST_UPDATE))),
				// maxAge =
				cursor.getInt(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_MAX_AGE)),
				// local_file =
				cursor.getString(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_LOCAL_FILE)),
				// mimeType =
				cursor.getString(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_MIME_TYPE)),
				// siteId =
				cursor.getString(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_SITE_ID)),
				// httpdate =
				SQLiteDate.sqliteDate2Date(cursor.getString(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_HTTPDATE))),
				// cacheControl =
				cursor.getString(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_CACHE_CONTROL)),
				// pragma =
				cursor.getString(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_PRAGMA)),
				// lastModifyed =
				cursor.getLong(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_LAST_MODIFYED)),
				// expires =
				cursor.getLong(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_EXPIRES)),
				// encoding =
				cursor.getString(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_ENCODING)),
				// contentLength =
				cursor.getLong(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_CONTENT_LEN)),
				// etag =
				cursor.getString(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_ETAG)),
				// httpStatus =
				cursor.getInt(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_HTTP_STATUS)),
				// extTriggerId =
				cursor.getLong(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_TRIGGER_ID)),
				// siteMaxAge =
				cursor.getLong(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_SITE_MAX_AGE)),
				// resourceVersion =
				cursor.getInt(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_RESOURCE_VERSION)),
				// parentId
				cursor.getLong(cursor
						.getColumnIndex(VlcCacheSqliteHelper.COLUMN_PARENT_ID)));
	}
}
