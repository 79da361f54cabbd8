/*
 * Defines the sync_data table that VlcSyncDatasource reads and writes: its column names, its
 * schema and its indexes, stored in vlc_sync.db. The platform calls onCreate when the file is new,
 * onUpgrade when the stored version is older than DATABASE_VERSION, and onOpen on every open. So
 * the table comes from onCreate, while the five indexes are added in onOpen.
 */
package com.pridevo.sdk.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridevo.sdk.VlcSDK;
import com.pridevo.sdk.infra.VlcFactory;

public class VlcSyncSqliteHelper extends SQLiteOpenHelper {

	private static final String TAG = "VlcSyncSqliteHelper";

	private static final String DATABASE_NAME = "vlc_sync.db";

	/**
	 * Raising this makes onUpgrade drop the table, and every stored row with it, before recreating
	 * it.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database table names
	public static final String TABLE_NAME = "sync_data";

	// Default columns
	public static final String COLUMN_ID = "_id";

	/**
	 * These names are used in the CREATE statement and, by VlcSyncDatasource, in its projection
	 * and cursor lookups. Its insert, update and purge SQL spell the same names as literals, so a
	 * rename must change those too.
	 */
	public static final String COLUMN_UPDATE_ID = "update_id"; // text
	public static final String COLUMN_SITE_ID = "site_id"; // text
	public static final String COLUMN_LAST_UPDATE = "lastupdate";
	public static final String COLUMN_RESOURCE_VER = "resource_ver";
	public static final String COLUMN_REQ_URL = "req_url";
	public static final String COLUMN_FILE_SIZE = "file_size";
	public static final String COLUMN_MIME_TYPE = "mime_type";
	public static final String COLUMN_ENCODING = "encoding";
	public static final String COLUMN_REQUEST_DATE = "request_date"; // datetime
	public static final String COLUMN_MAX_AGE = "max_age"; // int
	public static final String COLUMN_SITE_MAX_AGE = "site_max_age"; // int

	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_ERROR_STR = "error_str";
	public static final String COLUMN_NETWORK_TYPE = "network_type";
	public static final String COLUMN_BACKGROUND_FETCH = "background_fetch";
	public static final String COLUMN_DOWNLOAD_TIME = "download_time";
	public static final String COLUMN_DOWNLOAD_REQ = "download_required";
	public static final String COLUMN_IS_VIDEO = "is_video";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_REPORT_SENT = "report_sent";
	public static final String COLUMN_ORIG_URL = "orig_url";
	public static final String COLUMN_POSTER_URL = "poster_url";

	public static final String COLUMN_NUM_CHUNKS = "num_chunks";
	public static final String COLUMN_DOWNLOADED_CHUNKS = "downloaded_chunks";
	public static final String COLUMN_RETRYES = "retryes";
	public static final String COLUMN_LABEL = "label";
	public static final String COLUMN_LAST_SYNC = "last_sync";

	public static final String COLUMN_SCORE = "score"; // float

	/**
	 * IF NOT EXISTS lets onCreate run against a file that already holds the table. Booleans are
	 * kept as INTEGER 0 or 1, and dates are written as strings by the datasource.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
			"("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_UPDATE_ID + " TEXT,"
			+ COLUMN_SITE_ID + " TEXT,"
			+ COLUMN_LAST_UPDATE + " DATETIME,"
			+ COLUMN_RESOURCE_VER + " INTEGER,"
			+ COLUMN_REQ_URL + " TEXT,"
			+ COLUMN_FILE_SIZE + " INTEGER,"
			+ COLUMN_MIME_TYPE + " TEXT,"
			+ COLUMN_ENCODING + " TEXT,"
			+ COLUMN_REQUEST_DATE + " DATETIME,"
			+ COLUMN_MAX_AGE + " INTEGER,"
			+ COLUMN_SITE_MAX_AGE + " INTEGER,"

			+ COLUMN_STATE + " INTEGER,"
			+ COLUMN_ERROR_STR + " TEXT,"
			+ COLUMN_NETWORK_TYPE + " INTEGER,"
			+ COLUMN_BACKGROUND_FETCH + " INTEGER,"
			+ COLUMN_DOWNLOAD_TIME + " DOUBLE,"
			+ COLUMN_DOWNLOAD_REQ + " INTEGER,"
			+ COLUMN_IS_VIDEO + " INTEGER,"
			+ COLUMN_TITLE + " TEXT,"
			+ COLUMN_REPORT_SENT + " INTEGER,"
			+ COLUMN_ORIG_URL + " TEXT,"
			+ COLUMN_POSTER_URL + " TEXT,"
			+ COLUMN_NUM_CHUNKS + " INTEGER,"
			+ COLUMN_DOWNLOADED_CHUNKS + " INTEGER,"
			+ COLUMN_RETRYES + " INTEGER,"
			+ COLUMN_LABEL + " TEXT,"
			+ COLUMN_LAST_SYNC + " DATETIME,"

			+ COLUMN_SCORE + " FLOAT"
			+ ");";

	/**
	 * Plain CREATE INDEX statements, run from onOpen rather than onCreate, so a newly created
	 * database gets its indexes at its first open.
	 */
	private static final String CREATE_INDEX_URL = "CREATE INDEX IDX_URL ON " + TABLE_NAME + " (" + COLUMN_REQ_URL + " ASC)";
	private static final String CREATE_INDEX_REQUEST_DATE = "CREATE INDEX IDX_REQUEST_DATE ON " + TABLE_NAME + " (" + COLUMN_REQUEST_DATE + " ASC)";
	private static final String CREATE_INDEX_UPDATE_ID = "CREATE INDEX IDX_UPDATE_ID ON " + TABLE_NAME + " (" + COLUMN_UPDATE_ID + " ASC)";
	private static final String CREATE_INDEX_STATE = "CREATE INDEX IDX_STATE ON " + TABLE_NAME + " (" + COLUMN_STATE + " ASC)";
	private static final String CREATE_INDEX_DOWNLOAD_REQUIRED = "CREATE INDEX IDX_DOWNLOAD_REQUIRED ON " + TABLE_NAME + " (" + COLUMN_DOWNLOAD_REQ + " ASC)";

	/**
	 * Takes its Context from VlcSDK.getContext(), so that must be available when the datasource is
	 * built; the database file itself is opened later, not here.
	 */
	public VlcSyncSqliteHelper() {
		super(VlcSDK.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		VlcFactory.getLogger().w(TAG, "Upgrading database from version " +
				oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Drops and then recreates the table, so after any upgrade the table is empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);
		// The five statements run in order; the first one that throws stops the rest, and the
		// error is dropped so the open still completes.
		try {
			database.execSQL(CREATE_INDEX_URL);
			database.execSQL(CREATE_INDEX_REQUEST_DATE);
			database.execSQL(CREATE_INDEX_UPDATE_ID);
			database.execSQL(CREATE_INDEX_STATE);
			database.execSQL(CREATE_INDEX_DOWNLOAD_REQUIRED);
		} catch (Throwable th) {
			th.getMessage();
		}
	}
}
