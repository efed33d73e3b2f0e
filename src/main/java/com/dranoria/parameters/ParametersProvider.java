/*
 * Backs the named settings with one SQLite table in parameters.db and forwards each
 * ContentProvider call straight to the matching SQLiteDatabase method. The helper opens the
 * database only on the first query or write, and the table is created at that point.
 */
package com.dranoria.parameters;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves content://com.dranoria.parameters/parameters for ContentProviderUtil: one row per name,
 * with a column for each value type. Selections and their arguments pass through unchanged.
 */
public class ParametersProvider extends ContentProvider {
	private static final String TABLE = "parameters";
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// Version 1: the helper's onCreate runs only when parameters.db does not yet exist, so an
		// existing file keeps the columns it was first created with.
		mHelper = new SQLiteOpenHelper(getContext(), "parameters.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (name TEXT, int_value INTEGER, "
						+ "boolean_value INTEGER, string_value TEXT, double_value REAL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri is never inspected, so every URI, with or without an appended id, reads and
		// writes the whole table.
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		return Uri.withAppendedPath(uri, Long.toString(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
