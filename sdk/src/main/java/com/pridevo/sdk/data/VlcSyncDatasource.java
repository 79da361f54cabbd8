/*
 * Keeps a SQLite table of download items in step with lists of DownloadItem records, and answers
 * the queries that pick items to download, discard or report. Open compiles one insert, one update
 * and one purge statement that later calls reuse, so it must have succeeded before Merge,
 * MergeDownloadedItems or purgeItems run. Both merge methods look up each incoming item by URL and
 * resource version, then insert or overwrite the stored row inside one transaction. Every read
 * goes through queryDownloadItems, which selects the columns in mAllColumns and rebuilds each row
 * with cursorToDownloadItem.
 */
package com.pridevo.sdk.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pridevo.sdk.core.VlcSyncManager;
import com.pridevo.sdk.infra.VlcFactory;

import java.util.ArrayList;
import java.util.List;

public class VlcSyncDatasource extends VlcDataSourceBase {

	private static String Tag = "VlcSyncDatasource";

	/**
	 * Compiled once in Open and rebound for each row; the insert and update run inside the
	 * callers' transactions.
	 */
	private SQLiteStatement mCreateSyncItemStmt;
	private SQLiteStatement mUpdateSyncItemStmt;
	private SQLiteStatement mPurgeItemsStmt;

	/**
	 * Only the helper is made here; the database handle and the compiled statements come later,
	 * from Open.
	 */
	public VlcSyncDatasource() {
		mDbHelper = new VlcSyncSqliteHelper();
	}

	@Override
	public boolean Open() {

		// Statements are compiled only when the base open succeeds; otherwise the three statement
		// fields stay null and the false result is returned as is.
		boolean retVal = super.Open();
		try {
			if (retVal) {
				// Deletes rows whose state is above 2 and whose lastupdate is more than two days
				// old, measured as a julianday difference in days; a state 3 row last updated 3
				// days ago is removed, while a state 2 row of any age stays.
				String purgeSql = "DELETE FROM sync_data WHERE state > 2 and julianday('now') - julianday(lastupdate) > 2";
				mPurgeItemsStmt = mDatabase.compileStatement(purgeSql);

				// 28 placeholders, bound in this column order by CreateDownloadItem; adding a
				// column means adding a placeholder and shifting every later bind index there.
				String insertSql = "INSERT INTO sync_data (" +
						"update_id, site_id, lastupdate, resource_ver, req_url, " +
						"file_size, mime_type, encoding, request_date, max_age, site_max_age, " +
						"state, error_str, network_type, background_fetch, download_time, " +
						"download_required, is_video, title, report_sent, " +
						"orig_url, poster_url, num_chunks, downloaded_chunks, retryes, label, last_sync, score) " +
						"values(" +
						"?,?,?,?,?, " +
						"?,?,?,?,?,?, " +
						"?,?,?,?,?, " +
						"?,?,?,?, " +
						"?,?,?,?,?,?,?,?)";

				mCreateSyncItemStmt = mDatabase.compileStatement(insertSql);

				// Bind indices 1 to 18 set values and 19 and 20 fill the WHERE clause, matching
				// UpdateDownloadItem; lastupdate is reset to the current time on every update.
				String updateSql = "UPDATE sync_data set " +
						"state=?, file_size=?, mime_type=?, error_str=?, network_type=?, " +
						"download_time=?, download_required=?, is_video=?, report_sent=?, " +
						"lastupdate=?, request_date=?, num_chunks=?, downloaded_chunks=?, " +
						"retryes=?, label=?, last_sync=?, score=?, update_id=? " +
						"WHERE req_url=? AND resource_ver=?";
				// A row is keyed by its URL and resource version, as getItemByUrlAndVersion finds it.
				mUpdateSyncItemStmt = mDatabase.compileStatement(updateSql);
			}
		} catch (Throwable e) {
		}
		return retVal;
	}

	/**
	 * Folds a batch of synced items into the table: an item with no stored row for its URL and
	 * version is inserted as Pending, and an existing row gets its sync fields refreshed. The list
	 * must not be null; an empty list returns before the counts are written, so the previous
	 * metadata stays.
	 */
	public void Merge(List<DownloadItem> downloadItems) {

		if (downloadItems.size() == 0) {
			return;
		}
		// dupCount counts items that matched a stored row and verUpdates counts new rows; null
		// entries count as neither.
		int dupCount = 0;
		int verUpdates = 0;
		// An exception escaping the loop skips setTransactionSuccessful, so endTransaction rolls
		// back every row of the batch.
		mDatabase.beginTransaction();
		try {
			for (DownloadItem item : downloadItems) {
				if (item != null) {
					DownloadItem existingItem = getItemByUrlAndVersion(item.urlStr, item.resourceVersion);
					if (existingItem == null) {
						verUpdates++;
						item.state = DownloadItem.SyncItemState.Pending.ordinal();
						CreateDownloadItem(item);
					} else {
						dupCount++;
						// Request date, last sync, label, score and update id always follow the
						// incoming item; size and state are kept unless the checks below apply.
						existingItem.requestDate = item.requestDate;
						existingItem.last_sync = item.last_sync;
						existingItem.label = item.label;
						existingItem.score = item.score;
						existingItem.updateId = item.updateId;

						// A Cached item no longer needs downloading, and a Cached or Processing
						// item also brings its state and file size; any other incoming state
						// leaves the stored ones.
						if (item.state == DownloadItem.SyncItemState.Cached.ordinal()) {
							existingItem.downloadRequired = false;
						}
						if (item.state == DownloadItem.SyncItemState.Cached.ordinal() || item.state == DownloadItem.SyncItemState.Processing.ordinal()) {
							existingItem.state = item.state;
							existingItem.fileSize = item.fileSize;
						}

						UpdateDownloadItem(existingItem);
					}
				}
			}
			mDatabase.setTransactionSuccessful();
		} catch (Throwable ex) {
			VlcFactory.getLogger().w(Tag, "Merge:" + ex);
		} finally {
			mDatabase.endTransaction();
		}
		// Counts are written after the transaction ends, whether or not it committed; a batch of 5
		// with 2 already stored sets duplicates to 2 and version updates to 3.
		VlcSyncManager.SyncMetaData syncMeta = VlcSyncManager.getInstance().getSyncMetaData();
		syncMeta.mSyncDuplicates = dupCount;
		syncMeta.mSyncVerUpates = verUpdates;
	}

	/**
	 * Applies download results only to rows that already exist; items with no stored row for their
	 * URL and version are skipped, never inserted.
	 */
	public void MergeDownloadedItems(List<DownloadItem> downloadItems) {

		if (downloadItems.size() == 0) {
			return;
		}

		mDatabase.beginTransaction();
		try {
			for (DownloadItem item : downloadItems) {
				if (item != null) {
					DownloadItem existingItem = getItemByUrlAndVersion(item.urlStr, item.resourceVersion);
					if (existingItem != null) {
						existingItem.state = item.state;
						existingItem.reportSent = item.reportSent;
						existingItem.networkType = item.networkType;

						// An incoming size of 1234 leaves the stored file size as it was; any
						// other value replaces it.
						if (item.fileSize != 1234L) {
							existingItem.fileSize = item.fileSize;
						}
						UpdateDownloadItem(existingItem);
					}
				}
			}
			mDatabase.setTransactionSuccessful();
		} catch (Throwable ex) {
			VlcFactory.getLogger().w(Tag, "MergeDownloadedItems:" + ex);
		} finally {
			mDatabase.endTransaction();
		}
	}

	public List<DownloadItem> getAllItems() {
		return queryDownloadItems(null, null, null);
	}

	/**
	 * At most 100 Pending rows still marked download_required: newest last_sync first, then
	 * highest score, then newest request date. The limit rides in the ORDER BY text because this
	 * query overload takes no separate limit argument.
	 */
	public List<DownloadItem> getTopScoreDownloadItems() {
		String pendingStr = String.valueOf(DownloadItem.SyncItemState.Pending.ordinal());
		return queryDownloadItems("state = ? and download_required = 1", new String[] { pendingStr }, "last_sync desc, score desc, request_date desc limit 100");
	}

	/**
	 * At most 100 rows in state 2, sorted by oldest last_sync, lowest score and oldest request
	 * date first, the reverse of getTopScoreDownloadItems.
	 */
	public List<DownloadItem> getDisposableDownloadItems() {
		return queryDownloadItems("state = 2", null, "last_sync asc, score asc, request_date asc limit 100");
	}

	/**
	 * The deleted-row count is discarded, so callers cannot tell how many rows were removed.
	 */
	public void purgeItems() {
		try {
			mPurgeItemsStmt.executeUpdateDelete();
		} catch (Throwable e) {
			// if exception is thrown just ignore
		}
	}

	/**
	 * Rows not yet reported whose state is above 1, in table order since no ORDER BY is given.
	 */
	public List<DownloadItem> getReportItems() {
		return queryDownloadItems("report_sent = 0 and state > 1", null, null);
	}

	/**
	 * Overwrites every updatable column of the row matching the item's URL and resource version,
	 * binding nulls as empty strings and booleans as 1 or 0. If no row matches, nothing changes,
	 * and failures are only logged.
	 */
	private void UpdateDownloadItem(DownloadItem item) {

		int numRowsAffected = 0;

		try {

			mUpdateSyncItemStmt.bindLong(1, item.state);
			mUpdateSyncItemStmt.bindLong(2, item.fileSize);

			String mimeType = (item.mimeType == null) ? "" : item.mimeType;
			mUpdateSyncItemStmt.bindString(3, mimeType);
			String errorStr = (item.errorStr == null) ? "" : item.errorStr;
			mUpdateSyncItemStmt.bindString(4, errorStr);
			mUpdateSyncItemStmt.bindLong(5, item.networkType);

			mUpdateSyncItemStmt.bindDouble(6, item.downloadTime);
			mUpdateSyncItemStmt.bindLong(7, item.downloadRequired ? 1 : 0);
			mUpdateSyncItemStmt.bindLong(8, item.isVideo ? 1 : 0);
			mUpdateSyncItemStmt.bindLong(9, item.reportSent ? 1 : 0);

			String lastupdateStr = SQLiteDate.date2SqliteDate(System.currentTimeMillis());
			mUpdateSyncItemStmt.bindString(10, lastupdateStr);

			String reqDateStr = SQLiteDate.date2SqliteDate(item.requestDate);
			mUpdateSyncItemStmt.bindString(11, reqDateStr);

			mUpdateSyncItemStmt.bindLong(12, item.numChunks);
			mUpdateSyncItemStmt.bindLong(13, item.downloadedChunks);
			mUpdateSyncItemStmt.bindLong(14, item.retryes);

			String label = (item.label == null) ? "" : item.label;
			mUpdateSyncItemStmt.bindString(15, label);
			String last_sync = SQLiteDate.date2SqliteDate(item.last_sync);
			mUpdateSyncItemStmt.bindString(16, last_sync);
			mUpdateSyncItemStmt.bindDouble(17, item.score);
			mUpdateSyncItemStmt.bindString(18, (item.updateId == null) ? "" : item.updateId);

			String urlstr = (item.urlStr == null) ? "" : item.urlStr;
			mUpdateSyncItemStmt.bindString(19, urlstr);
			mUpdateSyncItemStmt.bindLong(20, item.resourceVersion);
			numRowsAffected = mUpdateSyncItemStmt.executeUpdateDelete();
		} catch (Throwable ex) {
			VlcFactory.getLogger().w(Tag, "UpdateDownloadItem:" + ex);
		}
	}

	/**
	 * Passes the URL through escapeURLStr before matching, and returns the first matching row, or
	 * null when none matches or the query failed.
	 */
	private DownloadItem getItemByUrlAndVersion(String url, int version) {
		DownloadItem qResult = null;
		url = escapeURLStr(url);
		List<DownloadItem> selectionItems = queryDownloadItems("req_url = ? and resource_ver = ?", new String[] { url, String.valueOf(version) }, null);
		if (selectionItems.size() > 0) {
			qResult = selectionItems.get(0);
		}
		return qResult;
	}

	/**
	 * Runs one query with the given filter and ORDER BY text and maps each row to a DownloadItem.
	 * On an empty result the cursor is past the last row at once, so nothing is added. On any
	 * error, the rows read so far are returned and the cursor is still closed.
	 */
	private List<DownloadItem> queryDownloadItems(String selection, String[] selectionArgs, String orderBy) {

		List<DownloadItem> qResults = new ArrayList<DownloadItem>();
		Cursor cursor = null;

		try {
			cursor = this.mDatabase.query(VlcSyncSqliteHelper.TABLE_NAME, mAllColumns, selection, selectionArgs, null, null, orderBy);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DownloadItem downloadItem = cursorToDownloadItem(cursor);
				qResults.add(downloadItem);
				cursor.moveToNext();
			}
		} catch (Throwable ex) {
			VlcFactory.getLogger().w(Tag, "queryDownloadItems:" + ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return qResults;
	}

	/**
	 * Binds all 28 insert placeholders from the item, with nulls as empty strings, booleans as 1
	 * or 0, and lastupdate set to now. Returns true only when executeInsert gave a row id; an
	 * exception leaves insertId at -1 and yields false.
	 */
	private boolean CreateDownloadItem(DownloadItem item) {
		long insertId = -1;

		try {
			String updateId = (item.updateId == null) ? "" : item.updateId;
			mCreateSyncItemStmt.bindString(1, updateId);
			String siteStr = (item.siteId == null) ? "" : item.siteId;
			mCreateSyncItemStmt.bindString(2, siteStr);

			String lastupdateStr = SQLiteDate.date2SqliteDate(System.currentTimeMillis());
			mCreateSyncItemStmt.bindString(3, lastupdateStr);

			mCreateSyncItemStmt.bindLong(4, item.resourceVersion);
			String urlstr = (item.urlStr == null) ? "" : item.urlStr;
			mCreateSyncItemStmt.bindString(5, urlstr);

			mCreateSyncItemStmt.bindLong(6, item.fileSize);
			String mimeType = (item.mimeType == null) ? "" : item.mimeType;
			mCreateSyncItemStmt.bindString(7, mimeType);
			String encoding = (item.encoding == null) ? "" : item.encoding;
			mCreateSyncItemStmt.bindString(8, encoding);

			String reqDateStr = SQLiteDate.date2SqliteDate(item.requestDate);
			mCreateSyncItemStmt.bindString(9, reqDateStr);

			mCreateSyncItemStmt.bindLong(10, item.maxAge);
			mCreateSyncItemStmt.bindLong(11, item.siteMaxAge);
			mCreateSyncItemStmt.bindLong(12, item.state);
			String errorStr = (item.errorStr == null) ? "" : item.errorStr;
			mCreateSyncItemStmt.bindString(13, errorStr);
			mCreateSyncItemStmt.bindLong(14, item.networkType);

			mCreateSyncItemStmt.bindLong(15, item.backgroundFetch);
			mCreateSyncItemStmt.bindDouble(16, item.downloadTime);
			mCreateSyncItemStmt.bindLong(17, item.downloadRequired ? 1 : 0);
			mCreateSyncItemStmt.bindLong(18, item.isVideo ? 1 : 0);

			String title = (item.title == null) ? "" : item.title;
			mCreateSyncItemStmt.bindString(19, title);
			mCreateSyncItemStmt.bindLong(20, item.reportSent ? 1 : 0);
			String origUrl = (item.origUrl == null) ? "" : item.origUrl;
			mCreateSyncItemStmt.bindString(21, origUrl);
			String posterUrl = (item.posterUrl == null) ? "" : item.posterUrl;
			mCreateSyncItemStmt.bindString(22, posterUrl);

			mCreateSyncItemStmt.bindLong(23, item.numChunks);
			mCreateSyncItemStmt.bindLong(24, item.downloadedChunks);
			mCreateSyncItemStmt.bindLong(25, item.retryes);

			String label = (item.label == null) ? "" : item.label;
			mCreateSyncItemStmt.bindString(26, label);
			String last_sync = SQLiteDate.date2SqliteDate(item.last_sync);
			mCreateSyncItemStmt.bindString(27, last_sync);
			mCreateSyncItemStmt.bindDouble(28, item.score);

			insertId = mCreateSyncItemStmt.executeInsert();
		} catch (Throwable ex) {
		}

		if (insertId != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Looks up each column by name, so the order of mAllColumns does not matter, but every column
	 * read here must be in it. Flags stored as 0 or 1 become booleans through getShort > 0, and
	 * date strings go back through SQLiteDate. lastupdate is selected but not passed to the item.
	 */
	private DownloadItem cursorToDownloadItem(Cursor cursor) {

		return new DownloadItem(cursor.getLong(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_ID)),
				cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_UPDATE_ID)),
				cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_SITE_ID)),
				cursor.getInt(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_RESOURCE_VER)),
				cursor.getLong(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_FILE_SIZE)),
				cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_REQ_URL)),
				cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_MIME_TYPE)),
				cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_ENCODING)),
				SQLiteDate.sqliteDate2Date(cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_REQUEST_DATE))),
				cursor.getInt(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_MAX_AGE)),
				cursor.getInt(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_SITE_MAX_AGE)),
				cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_ERROR_STR)),
				cursor.getInt(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_NETWORK_TYPE)),
				cursor.getInt(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_BACKGROUND_FETCH)),
				cursor.getDouble(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_DOWNLOAD_TIME)),
				cursor.getShort(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_DOWNLOAD_REQ)) > 0,
				cursor.getShort(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_IS_VIDEO)) > 0,
				cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_TITLE)),
				cursor.getShort(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_REPORT_SENT)) > 0,
				cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_ORIG_URL)),
				cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_POSTER_URL)),
				cursor.getInt(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_NUM_CHUNKS)),
				cursor.getInt(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_DOWNLOADED_CHUNKS)),
				cursor.getInt(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_RETRYES)),
				cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_LABEL)),
				SQLiteDate.sqliteDate2Date(cursor.getString(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_LAST_SYNC))),
				cursor.getInt(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_STATE)),
				cursor.getFloat(cursor.getColumnIndex(VlcSyncSqliteHelper.COLUMN_SCORE))
				);
	}

	/**
	 * Projection for every query; it includes each column that cursorToDownloadItem reads.
	 */
	private final String[] mAllColumns = { VlcSyncSqliteHelper.COLUMN_ID, VlcSyncSqliteHelper.COLUMN_UPDATE_ID, VlcSyncSqliteHelper.COLUMN_SITE_ID, VlcSyncSqliteHelper.COLUMN_LAST_UPDATE,
			VlcSyncSqliteHelper.COLUMN_RESOURCE_VER,
			VlcSyncSqliteHelper.COLUMN_REQ_URL, VlcSyncSqliteHelper.COLUMN_FILE_SIZE, VlcSyncSqliteHelper.COLUMN_MIME_TYPE,
			VlcSyncSqliteHelper.COLUMN_ENCODING, VlcSyncSqliteHelper.COLUMN_REQUEST_DATE, VlcSyncSqliteHelper.COLUMN_MAX_AGE,
			VlcSyncSqliteHelper.COLUMN_SITE_MAX_AGE, VlcSyncSqliteHelper.COLUMN_STATE, VlcSyncSqliteHelper.COLUMN_ERROR_STR,
			VlcSyncSqliteHelper.COLUMN_NETWORK_TYPE, VlcSyncSqliteHelper.COLUMN_BACKGROUND_FETCH, VlcSyncSqliteHelper.COLUMN_DOWNLOAD_TIME,
			VlcSyncSqliteHelper.COLUMN_DOWNLOAD_REQ, VlcSyncSqliteHelper.COLUMN_IS_VIDEO, VlcSyncSqliteHelper.COLUMN_TITLE,
			VlcSyncSqliteHelper.COLUMN_REPORT_SENT, VlcSyncSqliteHelper.COLUMN_ORIG_URL,
			VlcSyncSqliteHelper.COLUMN_POSTER_URL, VlcSyncSqliteHelper.COLUMN_NUM_CHUNKS, VlcSyncSqliteHelper.COLUMN_DOWNLOADED_CHUNKS,
			VlcSyncSqliteHelper.COLUMN_RETRYES, VlcSyncSqliteHelper.COLUMN_LABEL, VlcSyncSqliteHelper.COLUMN_LAST_SYNC, VlcSyncSqliteHelper.COLUMN_SCORE };
}
