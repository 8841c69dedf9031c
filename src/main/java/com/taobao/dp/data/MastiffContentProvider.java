package com.taobao.dp.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The key/value store that the device-protection client shares with the vendor's other authorised
 * apps (their authorities come with the app list, AppManager). One table whatever the path: column
 * "first" is the key, "second" the value, the names unnamed.PairBean takes them under
 * (ContentDbHelper.query2); an insert replaces the row of the same key. Each app names its own
 * subclass in its manifest.
 */
public abstract class MastiffContentProvider extends ContentProvider {
	private static final String TABLE = "mastiff";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// Version 1 with an empty onUpgrade means the table is created only when the file does not
		// exist. Raising the version alone changes no schema.
		helper = new SQLiteOpenHelper(getContext(), "mastiff.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The primary key on first is what lets CONFLICT_REPLACE in insert overwrite the
				// row of an existing key.
				db.execSQL("CREATE TABLE " + TABLE + " (first TEXT PRIMARY KEY, second TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri is not consulted. Every path reads the same table.
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + TABLE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A replace deletes the old row and inserts a new one, so the returned row id can differ
		// from the key's previous one.
		long row = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// insertWithOnConflict returns -1 on failure, in which case no change is notified.
		if (row < 0) {
			return null;
		}
		// Observers are notified on the caller's uri, not on the id-appended one.
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, row);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		// Notifies only when rows actually changed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
