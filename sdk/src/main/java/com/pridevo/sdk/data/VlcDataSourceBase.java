/*
 * Base class for the data sources. A subclass sets mDbHelper in its constructor, Open obtains a
 * writable database from it, and Close releases it and clears mDatabase.
 */
package com.pridevo.sdk.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class VlcDataSourceBase {
	protected SQLiteOpenHelper mDbHelper;
	protected SQLiteDatabase mDatabase;
	
	
	/**
	 * Any error while opening is caught, and the method then returns false instead of throwing.
	 */
	public boolean Open() {		
		try
		{
			mDatabase = mDbHelper.getWritableDatabase();
		}
		catch(Throwable t)
		{
			
		}

		if (mDatabase != null) {
			return true;
		}

		return false;
	}

	public void Close() {
		mDbHelper.close();
		mDatabase = null;
	}
	
	/**
	 * Returns the URL unchanged; subclasses may override it to transform URLs before they are used
	 * as query arguments.
	 */
	protected String escapeURLStr(String url){
		return url;
	}
}
