/*
 * Implements only insert and query of the ContentProvider contract, over one private preferences
 * file. delete and update change nothing and return 0, and getType gives no MIME type. The uri and
 * any projection, selection or sort arguments are never read, so every query returns the whole
 * file.
 */
package com.jalmelio.client.samsung2client.remote;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.Map;

/**
 * Shares settings with other apps: the package server address ("appserveripvalue") and, for each
 * enterprise app, the URL of its seed data (keyed by the app's package name). Inserted values are
 * kept in SharedPreferences; a query returns every stored pair as a row of (key, value).
 */
public class SharedPrefsContentProvider extends ContentProvider {
	private static final String TAG = "Jalmelio";

	public static final String AUTHORITY = "com.jalmelio.client.samsung2client.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	public static final String APP_SERVER_IP_VALUE = "appserveripvalue";
	public static final String PACKAGE_NAME = "packagename";
	public static final String SEED_DATA_URL = "seeddataurl";
	public static final String[] COLUMNS = { "key", "value" };

	private SharedPreferences mPrefs;

	@Override
	public boolean onCreate() {
		// Opened once when the provider starts; insert and query share this instance.
		mPrefs = getContext().getSharedPreferences("SharedPrefsContentProvider", Context.MODE_PRIVATE);
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SharedPreferences.Editor editor = mPrefs.edit();
		if (values.containsKey(APP_SERVER_IP_VALUE))
			editor.putString(APP_SERVER_IP_VALUE, values.getAsString(APP_SERVER_IP_VALUE));
		// The package name itself becomes the key, so each package holds at most one URL and a
		// later insert replaces it. A missing SEED_DATA_URL gives null, which for
		// SharedPreferences removes that package's entry.
		if (values.containsKey(PACKAGE_NAME))
			editor.putString(values.getAsString(PACKAGE_NAME), values.getAsString(SEED_DATA_URL));
		// commit writes synchronously, so a query right after the insert sees the new values.
		editor.commit();
		ALog.d(TAG, "SharedPrefsContentProvider insert: " + TextUtils.join(", ", values.keySet()));
		// The given uri comes back unchanged, not a uri for a new row.
		return uri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		// Each value keeps its stored type in the row. Everything insert writes is a string.
		for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet())
			cursor.addRow(new Object[] { entry.getKey(), entry.getValue() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
