package com.brasavia.android.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of one statement run by JavascriptDatabases, shaped like a Web SQL result set:
 * the rows, the id of the last inserted row, the number of rows affected, or the SQL error.
 * The cursor is read to the end (and closed) when the set is built: a statement given to
 * rawQuery only runs once its cursor is stepped, so INSERT, UPDATE and DELETE take effect here,
 * before the caller asks for the last inserted id.
 */
public class SqlResultSet {

	private static final String TAG = "SqlResultSet";

	private SQLiteCursor mCursor;
	private final JSONArray mRows = new JSONArray();
	private final Integer mRowsAffected;
	private int mLastInsertedId;
	private SQLException mException;

	public SqlResultSet(SQLiteCursor cursor, Integer rowsAffected) {
		mCursor = cursor;
		mRowsAffected = rowsAffected;
		if (cursor != null && !cursor.isClosed()) {
			try {
				readRows(cursor);
			} finally {
				closeSqliteCursor();
			}
		}
	}

	private void readRows(SQLiteCursor cursor) {
		String[] columns = cursor.getColumnNames();
		if (!cursor.moveToFirst()) {
			return;
		}
		do {
			JSONObject row = new JSONObject();
			for (int i = 0; i < columns.length; i++) {
				try {
					row.put(columns[i], valueAt(cursor, i));
				} catch (JSONException e) {
					Log.d(TAG, "cannot store column " + columns[i] + " " + e);
				}
			}
			mRows.put(row);
		} while (cursor.moveToNext());
	}

	private static Object valueAt(Cursor cursor, int i) {
		switch (cursor.getType(i)) {
			case Cursor.FIELD_TYPE_NULL:
				return JSONObject.NULL;
			case Cursor.FIELD_TYPE_INTEGER:
				return cursor.getLong(i);
			case Cursor.FIELD_TYPE_FLOAT:
				return cursor.getDouble(i);
			case Cursor.FIELD_TYPE_BLOB:
				return Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP);
			default:
				return cursor.getString(i);
		}
	}

	public void closeSqliteCursor() {
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = null;
	}

	public SqlResultSet setLastInsertedId(int lastInsertedId) {
		mLastInsertedId = lastInsertedId;
		return this;
	}

	public SqlResultSet setException(SQLException exception) {
		mException = exception;
		return this;
	}

	public SQLException getException() {
		return mException;
	}

	/**
	 * The rows as JSON objects, column name to value.
	 */
	public JSONArray getRows() {
		return mRows;
	}

	/**
	 * {"insertId":..,"rowsAffected":..,"rows":[..]} or, after an SQL error, {"error":"message"}.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if (mException != null) {
				json.put("error", String.valueOf(mException.getMessage()));
			} else {
				json.put("insertId", mLastInsertedId);
				json.put("rowsAffected", mRowsAffected == null ? 0 : mRowsAffected);
				json.put("rows", mRows);
			}
		} catch (JSONException e) {
			Log.d(TAG, "cannot build result " + e);
		}
		return json;
	}
}
