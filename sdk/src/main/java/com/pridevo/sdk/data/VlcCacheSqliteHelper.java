/*
 * Defines the schema of the cache database and lets SQLiteOpenHelper create or rebuild it.
 * onCreate creates only the table; the four indexes are attempted in onOpen on every open. An
 * upgrade drops the table and recreates it, discarding all rows. The column names here also appear
 * as literal text in the SQL that VlcCacheDataSource compiles in Open, so renaming a constant
 * means editing those strings as well.
 */
package com.pridevo.sdk.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridevo.sdk.VlcSDK;
import com.pridevo.sdk.infra.VlcFactory;

public class VlcCacheSqliteHelper extends SQLiteOpenHelper {
	private static final String TAG = "VlcCacheSqliteHelper";
	private static final String DATABASE_NAME = "vlc_cache.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which deletes
	 * all cached rows.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "cache";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_REQ_URL = "req_url";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_LAST_UPDATE = "lastupdate";
	public static final String COLUMN_MAX_AGE = "max_age";
	public static final String COLUMN_LOCAL_FILE = "local_file";
	public static final String COLUMN_MIME_TYPE = "mime_type";
	public static final String COLUMN_SITE_ID = "site_id";
	public static final String COLUMN_HTTPDATE = "httpdate";
	public static final String COLUMN_CACHE_CONTROL = "cache_control";
	public static final String COLUMN_PRAGMA = "cache_pragma";
	public static final String COLUMN_LAST_MODIFYED = "last_modifyed";
	public static final String COLUMN_EXPIRES = "expires";
	public static final String COLUMN_ENCODING = "encoding";
	public static final String COLUMN_CONTENT_LEN = "content_length";
	public static final String COLUMN_ETAG = "etag";
	public static final String COLUMN_HTTP_STATUS = "http_status";
	public static final String COLUMN_TRIGGER_ID = "ext_trigger_id";
	public static final String COLUMN_SITE_MAX_AGE = "site_max_age";
	public static final String COLUMN_RESOURCE_VERSION = "resource_version";
	public static final String COLUMN_PARENT_ID = "parent_id";

	/**
	 * No column has a default value, so any column an insert leaves out is stored as NULL.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "(" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_REQ_URL + " TEXT,"
			+ COLUMN_STATUS + " INTEGER," + COLUMN_LAST_UPDATE + " DATETIME,"
			+ COLUMN_MAX_AGE + " INTEGER," + COLUMN_LOCAL_FILE + " TEXT,"
			+ COLUMN_MIME_TYPE + " TEXT," + COLUMN_SITE_ID + " TEXT,"
			+ COLUMN_HTTPDATE + " DATETIME," + COLUMN_CACHE_CONTROL + " TEXT,"
			+ COLUMN_PRAGMA + " TEXT," + COLUMN_LAST_MODIFYED + " DATETIME,"
			+ COLUMN_EXPIRES + " DATETIME," + COLUMN_ENCODING + " TEXT,"
			+ COLUMN_CONTENT_LEN + " INTEGER," + COLUMN_ETAG + " TEXT,"
			+ COLUMN_HTTP_STATUS + " INTEGER," + COLUMN_TRIGGER_ID
			+ " INTEGER," + COLUMN_SITE_MAX_AGE + " INTEGER,"
			+ COLUMN_RESOURCE_VERSION + " INTEGER," + COLUMN_PARENT_ID
			+ " INTEGER" + ");";

	/**
	 * Allows at most one row per req_url, which lets getByUrl take the first match as the only
	 * one.
	 */
	private static final String CREATE_INDEX_REQ_URL = "CREATE UNIQUE INDEX IDX_REQ_URL ON "
			+ TABLE_NAME + " (" + COLUMN_REQ_URL + " ASC)";
	private static final String CREATE_INDEX_SITE_ID = "CREATE INDEX IDX_SITE_ID ON "
			+ TABLE_NAME + " (" + COLUMN_SITE_ID + " ASC)";
	private static final String CREATE_INDEX_TRIGGER_ID = "CREATE INDEX IDX_TRIGGER_ID ON "
			+ TABLE_NAME + " (" + COLUMN_TRIGGER_ID + " ASC)";
	private static final String CREATE_INDEX_PARENT_ID = "CREATE INDEX IDX_PARENT_ID ON "
			+ TABLE_NAME + " (" + COLUMN_PARENT_ID + " ASC)";

	/**
	 * Takes its Context from VlcSDK.getContext() when constructed; the database file itself is
	 * opened only when a database is first requested.
	 */
	public VlcCacheSqliteHelper() {
		super(VlcSDK.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Indexes are not created here; onOpen adds them after the table exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Logs a warning, then drops and recreates the table; no data is migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		VlcFactory.getLogger().w(
				TAG,
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion
						+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Runs on every open. Without IF NOT EXISTS, each index statement throws once its index
	 * exists. Since the catch ends the block at the first failure, all four indexes are created
	 * together on the first successful open, and later opens stop at the first statement.
	 */
	@Override
	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);
		try {
			database.execSQL(CREATE_INDEX_REQ_URL);
			database.execSQL(CREATE_INDEX_SITE_ID);
			database.execSQL(CREATE_INDEX_TRIGGER_ID);
			database.execSQL(CREATE_INDEX_PARENT_ID);
		} catch (Throwable t) {
			t.getMessage();
		}

	}

}
