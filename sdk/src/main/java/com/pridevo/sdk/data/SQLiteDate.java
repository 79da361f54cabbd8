package com.pridevo.sdk.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts between epoch millis and SQLite's date-time text in UTC, the form julianday() reads.
 */
public class SQLiteDate {
	private static final String SQLITE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A new formatter is made per call because SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat createFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(SQLITE_DATE_FORMAT, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	/**
	 * Milliseconds are dropped, so 1500 comes back from sqliteDate2Date as 1000.
	 */
	public static String date2SqliteDate(long millis) {
		return createFormat().format(new Date(millis));
	}

	/**
	 * Returns 0 for null, empty or unparsable text.
	 */
	public static long sqliteDate2Date(String sqliteDate) {
		if (sqliteDate == null || sqliteDate.length() == 0) {
			return 0;
		}
		try {
			return createFormat().parse(sqliteDate).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
