/*
 * Wraps one SQLite database handle to create, alter and drop tables whose columns are all TEXT,
 * and to upsert, select and delete rows by key. Every table created or altered here is also
 * recorded in the schema table defined by ASQLiteOpenHelper, one row per column with a key flag
 * and a version number. getSchemaVersion, getColumnsFromTable and getPrimaryKeys read that record
 * back. Callers must call open() before any other operation, because every query goes through mDB,
 * and call close() afterwards. The instance is shared through getInstance.
 */
package com.jalmelio.client.samsung2client.DAL;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ADAL {

	private static final String TAG = "ADatabase";
	/**
	 * The one shared instance, created on the first getInstance call.
	 */
	private static ADAL mInstance;

	/**
	 * Null until open() succeeds, and reassigned on each later open.
	 */
	private SQLiteDatabase mDB;
	private ASQLiteOpenHelper mDBHelper;

	private ADAL(Context context) {
		mDBHelper = new ASQLiteOpenHelper(context);
	}

	/**
	 * Only the Context given on the first call is used; later calls return the existing instance
	 * whatever argument they pass.
	 */
	public static ADAL getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ADAL(context);
		}

		return mInstance;
	}

	/**
	 * Reports false both before the first open() and after close().
	 */
	public boolean isOpen() {
		if (mDB == null) {
			return false;
		} else {
			return mDB.isOpen();
		}
	}

	/**
	 * On a fresh database file, getting the writable database makes the helper run onCreate, so
	 * the schema table exists before any other statement runs.
	 */
	public boolean open() {
		try {
			mDB = mDBHelper.getWritableDatabase();
			return true;
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
			return false;
		}
	}

	public void close() {
		mDB.close();
		mDBHelper.close();
	}

	/**
	 * Joins the items with the delimiter followed by one space, e.g. {"a","b"} with "," gives "a,
	 * b"; an empty array gives "".
	 */
	public String serialize(String[] data, String delimiter) {
		String serial = "";

		for (int i = 0; i < data.length; i++) {
			serial += data[i];
			if (i < data.length - 1) {
				serial += delimiter + " ";
			}
		}

		return serial;
	}

	/**
	 * Repeats data count times with the same separator, e.g. ("?", ",", 3) gives "?, ?, ?", the
	 * placeholder list used by insertOrUpdateRow; count 0 gives "".
	 */
	public String serialize(String data, String delimiter, int count) {
		String serial = "";

		for (int i = 0; i < count; i++) {
			serial += data;
			if (i < count - 1) {
				serial += delimiter + " ";
			}
		}

		return serial;
	}

	/**
	 * Writes one schema row per column, replacing any earlier row for the same table and column,
	 * and stamps all of them with the same new version.
	 */
	private boolean insertOrUpdateSchemaTable(String tableName,
			String[] columnNames, String[] primaryKeys) {
		boolean result = true;
		try {
			// Get the SQL statement and compile it
			String sql = String.format("INSERT OR REPLACE INTO %s (%s,%s,%s,%s) VALUES (?,?,?,?)",
					ASQLiteOpenHelper.TN_SCHEMA,
					ASQLiteOpenHelper.CN_SCHEMA_TABLENAME,
					ASQLiteOpenHelper.CN_SCHEMA_COLUMNNAME,
					ASQLiteOpenHelper.CN_SCHEMA_ISKEY,
					ASQLiteOpenHelper.CN_VERSION);
			SQLiteStatement stmt = mDB.compileStatement(sql);

			// Check the update version
			int version = getSchemaVersion(tableName);
			// -1 means no schema row exists yet, so a new table starts at version 1 and each
			// rewrite of an existing one raises it by one, e.g. 2 becomes 3.
			if (version < 0) {
				version = 1;
			} else {
				version++;
			}

			// A failed insert marks the result but the remaining columns are still written
			for (String columnName : columnNames) {
				int isKey = 0;
				// Key matching ignores case, so with primaryKeys {"guid"} the column "GUID" gets
				// IsKey 1.
				for (String primaryKey : primaryKeys) {
					if (columnName.equalsIgnoreCase(primaryKey)) {
						isKey = 1;
						break;
					}
				}

				stmt.bindString(1, tableName);
				stmt.bindString(2, columnName);
				stmt.bindLong(3, (long) isKey);
				stmt.bindLong(4, (long) version);
				if (stmt.executeInsert() < 0) {
					result = false;
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
			return false;
		}

		return result;
	}

	private boolean deleteFromSchemaTable(String tableName) {
		try {
			String sql = String.format("DELETE FROM %s WHERE %s=?",
					ASQLiteOpenHelper.TN_SCHEMA,
					ASQLiteOpenHelper.CN_SCHEMA_TABLENAME);
			SQLiteStatement stmt = mDB.compileStatement(sql);
			stmt.bindString(1, tableName);
			stmt.execute();
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Returns the Version of the first schema row for the table, or -1 when there is none or the
	 * query fails; callers test for -1 to decide whether to create the table.
	 */
	public int getSchemaVersion(String tableName) {
		int version = -1;

		try {
			Cursor cursor = mDB.query(ASQLiteOpenHelper.TN_SCHEMA,
					new String[] { ASQLiteOpenHelper.CN_VERSION },
					ASQLiteOpenHelper.CN_SCHEMA_TABLENAME + "=?",
					new String[] { tableName }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				version = cursor.getInt(0);
			}
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
		}

		return version;
	}

	/**
	 * Reads column names from the schema table rather than from the SQLite table itself, so it
	 * only knows columns added through createTable or addColumnToTable; gives an empty list when
	 * there are no rows or the query fails.
	 */
	public List<String> getColumnsFromTable(String tableName) {
		ArrayList<String> columnNames = new ArrayList<String>();

		try {
			Cursor cursor = mDB.query(ASQLiteOpenHelper.TN_SCHEMA,
					new String[] { ASQLiteOpenHelper.CN_SCHEMA_COLUMNNAME },
					ASQLiteOpenHelper.CN_SCHEMA_TABLENAME + "=?",
					new String[] { tableName }, null, null, null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					columnNames.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
		}

		return columnNames;
	}

	/**
	 * The same lookup, restricted to rows whose IsKey is 1.
	 */
	public List<String> getPrimaryKeys(String tableName) {
		ArrayList<String> primaryKeys = new ArrayList<String>();

		try {
			Cursor cursor = mDB.query(ASQLiteOpenHelper.TN_SCHEMA,
					new String[] { ASQLiteOpenHelper.CN_SCHEMA_COLUMNNAME },
					ASQLiteOpenHelper.CN_SCHEMA_TABLENAME + "=? AND "
							+ ASQLiteOpenHelper.CN_SCHEMA_ISKEY + "=1",
					new String[] { tableName }, null, null, null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					primaryKeys.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
		}

		return primaryKeys;
	}

	/**
	 * Columns {A,B} with keys {A} become "CREATE TABLE T (A TEXT, B TEXT, PRIMARY KEY (A))", and
	 * then the table is recorded in the schema table; a failed CREATE returns false without
	 * touching the schema.
	 */
	public boolean createTable(String tableName, String[] columnNames,
			String[] primaryKeys) {
		try {
			String sql = "CREATE TABLE " + tableName + " (";
			for (String columnName : columnNames) {
				sql += columnName + " TEXT, ";
			}
			sql += "PRIMARY KEY (";
			for (int i = 0; i < primaryKeys.length; i++) {
				sql += primaryKeys[i];
				if (i < primaryKeys.length - 1) {
					sql += ", ";
				}
			}
			sql += "))";
			mDB.execSQL(sql);
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
			return false;
		}

		return insertOrUpdateSchemaTable(tableName, columnNames, primaryKeys);
	}

	/**
	 * Adds each name as a TEXT column one at a time; an exception partway stops the loop and skips
	 * the schema update.
	 */
	public boolean addColumnToTable(String tableName, String[] newColumnNames) {
		try {
			String sqlRaw = "ALTER TABLE " + tableName + " ADD COLUMN %s TEXT";
			for (String columnName : newColumnNames) {
				String sql = String.format(sqlRaw, columnName);
				mDB.execSQL(sql);
			}

			// The full column list is rebuilt from the recorded columns plus the new ones, so the
			// rewritten schema rows cover the whole table and share the raised version.
			List<String> cols = getColumnsFromTable(tableName);
			cols.addAll(Arrays.asList(newColumnNames));
			String[] columns = cols.toArray(new String[cols.size()]);
			List<String> pKeys = getPrimaryKeys(tableName);
			String[] primaryKeys = pKeys.toArray(new String[pKeys.size()]);

			return insertOrUpdateSchemaTable(tableName, columns, primaryKeys);
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
			return false;
		}
	}

	/**
	 * The schema rows are removed only after the DROP succeeds, so getSchemaVersion keeps
	 * reporting the table if the drop fails.
	 */
	public boolean deleteTable(String tableName) {
		try {
			String sql = "DROP TABLE " + tableName;
			SQLiteStatement stmt = mDB.compileStatement(sql);
			stmt.execute();
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
			return false;
		}

		return deleteFromSchemaTable(tableName);
	}

	/**
	 * columns and args are matched by position, and a null arg is stored as SQL NULL; INSERT OR
	 * REPLACE replaces a whole row whose primary key already exists.
	 */
	public boolean insertOrUpdateRow(String tableName, String[] columns,
			String[] args) {
		try {
			// Generate the SQL statement and compile it
			String columnDef = serialize(columns, ", ");
			String values = serialize("?", ",", columns.length);
			String sql = "INSERT OR REPLACE INTO " + tableName + " ("
					+ columnDef + ") VALUES (" + values + ")";
			SQLiteStatement stmt = mDB.compileStatement(sql);

			// Execute SQL statement
			stmt.bindString(1, tableName);
			for (int i = 0; i < args.length; i++) {
				if (args[i] == null)
					stmt.bindNull(i + 1);
				else
					stmt.bindString(i + 1, args[i]);
			}
			if (stmt.executeInsert() < 0) {
				return false;
			}
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * keys are joined into "k1=? AND k2=?" and keyArgs fill the placeholders in order, so both
	 * arrays must have the same length; gives an empty list when nothing matches or the query
	 * fails.
	 */
	public List<String[]> selectRow(String tableName, String[] columns,
			String[] keys, String[] keyArgs) {
		List<String[]> entries = new ArrayList<String[]>();

		try {
			// Generate the keys/arguments for WHERE clause
			String where = "";
			for (int i = 0; i < keys.length; i++) {
				where += keys[i] + "=?";
				if (i < keys.length - 1) {
					where += " AND ";
				}
			}

			// Execute SQL statement
			Cursor cursor = mDB.query(tableName, columns, where, keyArgs, null,
					null, null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					// Values are read by position, so entry[i] holds columns[i].
					String[] entry = new String[columns.length];
					for (int i = 0; i < entry.length; i++) {
						entry[i] = cursor.getString(i);
					}
					entries.add(entry);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
		}

		return entries;
	}

	/**
	 * Same as selectRow but with no WHERE clause, so every row is returned.
	 */
	public List<String[]> selectAllRow(String tableName, String[] columns) {
		List<String[]> entries = new ArrayList<String[]>();

		try {
			// Execute SQL statement
			Cursor cursor = mDB.query(tableName, columns, null, null, null,
					null, null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					String[] entry = new String[columns.length];
					for (int i = 0; i < entry.length; i++) {
						entry[i] = cursor.getString(i);
					}
					entries.add(entry);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
		}

		return entries;
	}

	/**
	 * Builds the same AND-joined WHERE as selectRow and binds keyArgs by position; returns true
	 * even when no row matched.
	 */
	public boolean deleteRow(String tableName, String[] keys, String[] keyArgs) {
		try {
			// Generate the keys/arguments for WHERE clause
			String where = "";
			for (int i = 0; i < keys.length; i++) {
				where += keys[i] + "=?";
				if (i < keys.length - 1) {
					where += " AND ";
				}
			}

			// Prepare SQL statement
			String sql = "DELETE FROM " + tableName + " WHERE " + where;
			SQLiteStatement stmt = mDB.compileStatement(sql);

			// Execute SQL statement
			for (int i = 0; i < keyArgs.length; i++) {
				stmt.bindString(i + 1, keyArgs[i]);
			}
			stmt.execute();
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: " + e.getMessage());
			return false;
		}

		return true;
	}
}
