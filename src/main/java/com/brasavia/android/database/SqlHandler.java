package com.brasavia.android.database;

import android.util.Log;

import com.telsavio.gridview.library.utilities.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Runs the SQL that the web app sends through local:// URLs (local://xc_sqlLite?...,
 * local://executeSqlQuery?...) on the databases of JavascriptDatabases.
 * URL parameters (URL-encoded):
 * <ul>
 * <li>query: one SQL statement; values belong in args, as ? placeholders</li>
 * <li>args: optional JSON array of the values bound to the placeholders</li>
 * <li>databaseName: optional file name; without it the default db is used</li>
 * <li>callback: optional name of the JavaScript function to report to (DEFAULT_CALLBACK)</li>
 * <li>lun: optional number of the request, handed back to the callback</li>
 * </ul>
 * The report is callback('lun','result') with the result as JSON text, see
 * SqlResultSet.toJson.
 */
public class SqlHandler {

	private static final String TAG = "SqlHandler";

	public static final String DEFAULT_CALLBACK = "xc_sqlLiteResult";
	/** Where the web app's localStorageX keeps its items, as key and value columns. */
	public static final String LOCAL_STORAGE_DB = "localstorage.db";
	public static final String LOCAL_STORAGE_TABLE = "localStorageX";

	private final JavascriptDatabases mDatabases;

	public SqlHandler(JavascriptDatabases databases) {
		mDatabases = databases;
	}

	/**
	 * @return the JavaScript that reports the outcome to the page
	 */
	public String execute(String localUrl) {
		HashMap<String, String> params = getParams(localUrl);
		String callback = params.get("callback");
		if (StringUtils.isStringNullOrEmpty(callback)) {
			callback = DEFAULT_CALLBACK;
		}
		String lun = params.get("lun") == null ? "" : params.get("lun");
		SqlResultSet resultSet = run(params);
		String json = resultSet == null ? "{\"error\":\"query failed\"}" : resultSet.toJson().toString();
		return callback + "('" + jsString(lun) + "','" + jsString(jsonForJs(json)) + "');";
	}

	/**
	 * @return the rows of the query, or null if it failed
	 */
	public JSONArray executeReturningRows(String localUrl) {
		SqlResultSet resultSet = run(getParams(localUrl));
		if (resultSet == null || resultSet.getException() != null) {
			return null;
		}
		return resultSet.getRows();
	}

	/**
	 * @return the value stored by the web app under the key, or null if there is none
	 */
	public String getValueFromKeyFromLocalStorageDB(String key) {
		try {
			if (key == null || !mDatabases.tableExistsOn(LOCAL_STORAGE_TABLE, LOCAL_STORAGE_DB)) {
				return null;
			}
			SqlResultSet resultSet = mDatabases.executeQuery(LOCAL_STORAGE_DB,
					"SELECT \"value\" FROM \"" + LOCAL_STORAGE_TABLE + "\" WHERE \"key\" = ?;", new String[] { key });
			if (resultSet == null || resultSet.getException() != null || resultSet.getRows().length() == 0) {
				return null;
			}
			Object value = resultSet.getRows().getJSONObject(0).opt("value");
			return value == null || value == JSONObject.NULL ? null : value.toString();
		} catch (Exception e) {
			Log.d(TAG, "cannot read " + key + " " + e);
			return null;
		}
	}

	private SqlResultSet run(HashMap<String, String> params) {
		String query = params.get("query");
		if (StringUtils.isStringNullOrEmpty(query)) {
			Log.d(TAG, "no query");
			return null;
		}
		String databaseName = params.get("databaseName");
		if (StringUtils.isStringNullOrEmpty(databaseName)) {
			databaseName = null;
		}
		String[] args = null;
		String argsJson = params.get("args");
		if (!StringUtils.isStringNullOrEmpty(argsJson)) {
			try {
				JSONArray array = new JSONArray(argsJson);
				args = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					args[i] = array.isNull(i) ? null : array.get(i).toString();
				}
			} catch (JSONException e) {
				Log.d(TAG, "args are not a JSON array: " + argsJson);
				return null;
			}
		}
		return mDatabases.executeQuery(databaseName, query.trim(), args);
	}

	private static HashMap<String, String> getParams(String localUrl) {
		return StringUtils.getParams(localUrl == null ? null : localUrl.substring(localUrl.indexOf("?") + 1));
	}

	/** JSON that reads the same as JSON text and as a JavaScript literal, and holds no quote '. */
	private static String jsonForJs(String json) {
		return json.replace("\\/", "/").replace("'", "\\u0027");
	}

	/** Escapes text for a single-quoted JavaScript string. */
	private static String jsString(String text) {
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
}
