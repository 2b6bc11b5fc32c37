/*
 * Stores favorite listings, saved and recent searches, and cached JSON text per category in one
 * SQLite file held in two static fields shared by every caller. initialize must run first: it
 * records the path, opens or creates the file and creates any missing tables, after which
 * favoritesDbAvailable reopens the handle from the stored path whenever it has been closed.
 * Favorites and searches each live in a per-vertical table whose name comes from
 * SharedFunctions.getTableString, with its boolean choosing between the two kinds. Writing or
 * deleting a favorite rebuilds SharedVariables.favoriteProperties through updateFavorites. Most
 * errors are logged and swallowed, so callers get false, an empty value or null instead of an
 * exception.
 */
package com.telsavio.gridview.app.module.verticals.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsavio.gridview.app.module.verticals.objects.SearchObject;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state: every member except close is static and works on the two fields below,
 * so all callers share one database handle and one path.
 */
public class FavoriteDBHandler {
	/**
	 * Kept by initialize so favoritesDbAvailable can reopen the file after close; null until
	 * initialize has been given a non-empty path.
	 */
	private static String favoritesDbPath;
	/**
	 * Shared handle; null until initialize opens it, and it stays set (possibly closed)
	 * afterwards.
	 */
	private static SQLiteDatabase favoritesDb = null;
	
	/**
	 * Lists the tables already in the file from sqlite_master, marks each expected name it finds,
	 * then creates only the missing ones. Runs quietly when the handle is null and never throws:
	 * errors are printed and swallowed.
	 */
	private static void setupTables() {
		try {
			if (favoritesDb != null) {
				// create any tables that do not exist yet
				Cursor c = favoritesDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
				boolean autoSearches = false;
				boolean jobSearches = false;
				boolean homeSearches = false;
				boolean autoFavorites = false;
				boolean jobFavorites = false;
				boolean homeFavorites = false;
				boolean fairFavorites = false;
				boolean savedjson = false;
				// A name outside the switch, such as the sqlite_sequence table SQLite adds for
				// AUTOINCREMENT keys, falls to default and is ignored.
				while (c.moveToNext()) { 
					// Switching on a null String throws NullPointerException, hence the guard
					// before the switch.
					if (c.getString(0) != null) {
						switch (c.getString(0)) {
						case "savedjson":
							savedjson = true;
							break;
						case "auto_searches":
							autoSearches = true;
							break;
						case "job_searches":
							jobSearches = true;
							break;
						case "home_searches":
							homeSearches = true;
							break;
						case "auto_favorites":
							autoFavorites = true;
							break;
						case "job_favorites":
							jobFavorites = true;
							break;
						case "home_favorites":
							homeFavorites = true;
							break;
						case "fair_favorites":
							fairFavorites = true;
							break;
						default:
							break;
						}
					}
				}
				c.close();
				
				// Only absent tables are created; an existing table keeps its old columns, so
				// adding a column to one of the CREATE statements below does not change databases
				// that already have that table.
				if (!savedjson) {
					setupSavedJsonTable();
				}
				if (!autoSearches) {
					setupAutoSearchesTable();
				}
				if (!jobSearches) {
					setupJobSearchesTable();
				}
				if (!homeSearches) {
					setupHomeSearchesTable();
				}
				if (!autoFavorites) {
					setupAutoFavoritesTable();
				}
				if (!jobFavorites) {
					setupJobFavoritesTable();
				}
				if (!homeFavorites) {
					setupHomeFavoritesTable();
				}
				if (!fairFavorites) {
					setupFairFavoritesTable();
				}
				
			}
		} catch (Exception e) {
			// A failure in any CREATE stops the ones after it; the next initialize call repeats
			// the check and creates what is still missing.
			e.printStackTrace();
		}
	}
	
	/**
	 * categoryID is the primary key, which lets putJSON's replace keep exactly one json row per
	 * category.
	 */
	private static void setupSavedJsonTable() {
		favoritesDb.execSQL("CREATE TABLE savedjson ( " + "categoryID INTEGER PRIMARY KEY, " + "json TEXT " + ");");
	}
	
	/**
	 * UNIQUE(saved, params) allows one row per kind and params value regardless of searchString,
	 * so a second search with the same kind and params but different text cannot be inserted.
	 */
	private static void setupAutoSearchesTable() {
		favoritesDb.execSQL("CREATE TABLE auto_searches( p_id INTEGER PRIMARY KEY AUTOINCREMENT, searchString TEXT, saved TEXT, params TEXT, rows TEXT, sort TEXT, start TEXT, date TEXT, UNIQUE(saved, params));");
	}
	
	/**
	 * Same columns and constraint as auto_searches.
	 */
	private static void setupJobSearchesTable() {
		favoritesDb.execSQL("CREATE TABLE job_searches(p_id INTEGER PRIMARY KEY AUTOINCREMENT, searchString TEXT, saved TEXT, params TEXT, rows TEXT, sort TEXT, start TEXT, date TEXT, UNIQUE(saved, params));");
	}
	
	private static void setupHomeSearchesTable() {
		favoritesDb.execSQL("CREATE TABLE home_searches(p_id INTEGER PRIMARY KEY AUTOINCREMENT, searchString TEXT, saved TEXT, params TEXT, rows TEXT, sort TEXT, start TEXT, date TEXT, UNIQUE(saved, params));");
	}
	
	/**
	 * Favorites tables put no uniqueness on mId, so storing the same listing twice gives two rows;
	 * mImage holds the JSON array text written by putFavorite.
	 */
	private static void setupAutoFavoritesTable() {
		favoritesDb.execSQL("CREATE TABLE auto_favorites(p_id INTEGER PRIMARY KEY AUTOINCREMENT, mId TEXT, mUrl TEXT, mLatitude TEXT, mLongitude TEXT, mDate TEXT, mTitle TEXT, mDescription TEXT, mTextTopLeft TEXT, mTextBottomLeft TEXT, mTextTopRight TEXT, mTextBottomRight TEXT, mObjectJSON TEXT, mType TEXT, mImage TEXT);");
	}
	
	/**
	 * Same schema as auto_favorites.
	 */
	private static void setupJobFavoritesTable() {
		favoritesDb.execSQL("CREATE TABLE job_favorites(p_id INTEGER PRIMARY KEY AUTOINCREMENT, mId TEXT, mUrl TEXT, mLatitude TEXT, mLongitude TEXT, mDate TEXT, mTitle TEXT, mDescription TEXT, mTextTopLeft TEXT, mTextBottomLeft TEXT, mTextTopRight TEXT, mTextBottomRight TEXT, mObjectJSON TEXT, mType TEXT, mImage TEXT);");
	}
	
	private static void setupHomeFavoritesTable() {
		favoritesDb.execSQL("CREATE TABLE home_favorites(p_id INTEGER PRIMARY KEY AUTOINCREMENT, mId TEXT, mUrl TEXT, mLatitude TEXT, mLongitude TEXT, mDate TEXT, mTitle TEXT, mDescription TEXT, mTextTopLeft TEXT, mTextBottomLeft TEXT, mTextTopRight TEXT, mTextBottomRight TEXT, mObjectJSON TEXT, mType TEXT, mImage TEXT);");
	}
	
	private static void setupFairFavoritesTable() {
		favoritesDb.execSQL("CREATE TABLE fair_favorites(p_id INTEGER PRIMARY KEY AUTOINCREMENT, mId TEXT, mUrl TEXT, mLatitude TEXT, mLongitude TEXT, mDate TEXT, mTitle TEXT, mDescription TEXT, mTextTopLeft TEXT, mTextBottomLeft TEXT, mTextTopRight TEXT, mTextBottomRight TEXT, mObjectJSON TEXT, mType TEXT, mImage TEXT);");
	}
	
	/**
	 * Entry point that must run before other calls. A null or empty path throws a plain Exception;
	 * otherwise it records the path, opens or creates the file through openOrCreateDatabase,
	 * reassigns the shared handle and creates missing tables.
	 */
	public static void initialize(String dbPath) throws Exception {
		if (dbPath == null || dbPath.equals("")) {
			throw new Exception("Invalid path passed to Favorites.initialize()");
		} else {
			// The path is stored before the open, so a later favoritesDbAvailable call can retry
			// with it even if this open throws.
			favoritesDbPath = dbPath;
			favoritesDb = SQLiteDatabase.openOrCreateDatabase(favoritesDbPath, null);
			setupTables();
		}
	}
	
	/**
	 * An instance method, yet the handle is static, so closing through any instance closes it for
	 * every caller. The path stays set, so the next static call reopens the file through
	 * favoritesDbAvailable.
	 */
	public void close() {
		if(favoritesDb != null) {
			favoritesDb.close();
		}
	}
	
	/**
	 * Three outcomes: true at once when the handle is open; when it is null or closed but a path
	 * is known, initialize is run again and the result depends on whether that left an open
	 * handle; false when no path was ever recorded, as before initialize or after it rejected its
	 * argument.
	 */
	private static boolean favoritesDbAvailable() {
		Log.d("D", "FavoritesDebug favoritesDbAvailable reached");
		if (favoritesDb != null && favoritesDb.isOpen()) {
			Log.d("D", "FavoritesDebug favoritesDbAvailable returning true 1");
			return true;
		} else if (favoritesDbPath != null && !favoritesDbPath.equals("")) {
			try {
				// The path is already known non-empty here, so a throw comes from opening the
				// file; it is turned into false.
				initialize(favoritesDbPath);
			} catch(Exception initializeError) {
				Log.d("D", "FavoritesDebug favoritesDbAvailable returning false 1");
				return false;
			}
			if (favoritesDb != null && favoritesDb.isOpen()) {
				Log.d("D", "FavoritesDebug favoritesDbAvailable returning true 2");
				return true;
			} else {
				Log.d("D", "FavoritesDebug favoritesDbAvailable returning false 2  = favoritesDbPath = " + favoritesDbPath);
				return false;
			}
		} else {
			Log.d("D", "FavoritesDebug favoritesDbAvailable returning false 2  = favoritesDbPath = " + favoritesDbPath);
			return false;
		}
	}
	
	/**
	 * Reads every row of the vertical's favorites table, newest mDate first, into VerticalListing
	 * objects. Returns an empty list when the database cannot be opened or the table is empty, and
	 * null if the query or any row read throws, so callers must handle both empty and null.
	 */
	public static ArrayList<VerticalListing> getFavorites(Context mContext, String currentVertical) throws Exception {
		Log.d("D", "FavoritesDebug getFavorites reached - currentVertical = " + currentVertical);
		String favorite_table = SharedFunctions.getTableString(currentVertical, true);
		
		boolean favoritesDbAvailable = favoritesDbAvailable();
		ArrayList<VerticalListing> results = new ArrayList<VerticalListing>();
		
		try{
			if (favoritesDbAvailable) {
				Log.d("D", "FavoritesDebug getFavorites reached 2");
				Cursor c = favoritesDb.rawQuery("SELECT * FROM " + favorite_table + " ORDER BY mDate DESC", null);
				try {
				if (c.moveToFirst()) {
					Log.d("D", "FavoritesDebug getFavorites reached 3");
					// Column positions are looked up once on the first row and kept as strings; -1
					// marks a column absent from the table, and each such field becomes an empty
					// string instead of making getString fail.
					HashMap<String, String> dbKeys = new HashMap<String, String>();
					dbKeys.put("primary_id", Integer.toString(c.getColumnIndex("p_id")));
					dbKeys.put("id", Integer.toString(c.getColumnIndex("mId")));
					dbKeys.put("url", Integer.toString(c.getColumnIndex("mUrl")));
					dbKeys.put("latitude", Integer.toString(c.getColumnIndex("mLatitude")));
					dbKeys.put("longitude", Integer.toString(c.getColumnIndex("mLongitude")));
					dbKeys.put("date", Integer.toString(c.getColumnIndex("mDate")));
					dbKeys.put("title", Integer.toString(c.getColumnIndex("mTitle")));
					dbKeys.put("description", Integer.toString(c.getColumnIndex("mDescription")));
					dbKeys.put("textTopLeft", Integer.toString(c.getColumnIndex("mTextTopLeft")));
					dbKeys.put("textBottomLeft", Integer.toString(c.getColumnIndex("mTextBottomLeft")));
					dbKeys.put("textTopRight", Integer.toString(c.getColumnIndex("mTextTopRight")));
					dbKeys.put("textBottomRight", Integer.toString(c.getColumnIndex("mTextBottomRight")));
					dbKeys.put("objectJSON", Integer.toString(c.getColumnIndex("mObjectJSON")));
					dbKeys.put("type", Integer.toString(c.getColumnIndex("mType")));
					dbKeys.put("image", Integer.toString(c.getColumnIndex("mImage")));
					do {
						Log.d("D", "FavoritesDebug getFavorites reached 4");
						VerticalListing listingToAdd = new VerticalListing();
						// Each field is read as text whatever type it was stored with.
						listingToAdd.setmId(dbKeys.get("id").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("id"))));
						listingToAdd.setmUrl(dbKeys.get("url").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("url"))));
						listingToAdd.setmLatitude(dbKeys.get("latitude").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("latitude"))));
						listingToAdd.setmLongitude(dbKeys.get("longitude").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("longitude"))));
						listingToAdd.setmDate(dbKeys.get("date").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("date"))));
						listingToAdd.setmTitle(dbKeys.get("title").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("title"))));
						listingToAdd.setmDescription(dbKeys.get("description").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("description"))));
						listingToAdd.setmTextTopLeft(dbKeys.get("textTopLeft").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("textTopLeft"))));
						listingToAdd.setmTextBottomLeft(dbKeys.get("textBottomLeft").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("textBottomLeft"))));
						listingToAdd.setmTextTopRight(dbKeys.get("textTopRight").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("textTopRight"))));
						listingToAdd.setmTextBottomRight(dbKeys.get("textBottomRight").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("textBottomRight"))));
						listingToAdd.setmObjectJSON(dbKeys.get("objectJSON").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("objectJSON"))));
						listingToAdd.setmType(dbKeys.get("type").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("type"))));
						// mImage holds JSON array text, e.g. ["a.jpg","b.jpg"] gives a list of two
						// strings; when the column is absent or the text fails to parse, the
						// listing still gets an empty list instead of being dropped.
						if (!dbKeys.get("image").equals("-1")){
							try{
								Log.d("D", "FavoritesDebug image = " + c.getString(Integer.parseInt(dbKeys.get("image"))));
								JSONArray jArray = new JSONArray(c.getString(Integer.parseInt(dbKeys.get("image"))));
								ArrayList<String> listdata = new ArrayList<String>();
								for(int i=0; i<jArray.length(); i++) {
									listdata.add(jArray.get(i).toString());
								}
								listingToAdd.setmImage(listdata);
							}
							catch (Exception e) {
								Log.d("D", "FavoritesDebug image error parsing " +e);
								listingToAdd.setmImage(new ArrayList<String>());
							}
						}
						else {
							listingToAdd.setmImage(new ArrayList<String>());
						}
						results.add(listingToAdd);
						
						Log.d("D", "FavoritesDebug getFavorites reached 5 results = " + results.size());
					} while (c.moveToNext());
				}
				} finally {
					// The cursor is closed even when building a listing throws; the outer catch
					// then turns that failure into a null result.
					c.close();
				}
			}
		} catch(Exception getFavoritesError) {
			Log.d("D", "FavoritesDebug setting results to null e = " + getFavoritesError);
			results = null;
		}
		
		if (results == null) {
			Log.d("D", "FavoritesDebug getFavorites returning null results");
		} else {
			Log.d("D", "FavoritesDebug returning results with length " + results.size());
		}
		
		return results;
	}
	
	/**
	 * Inserts the listing into the vertical's favorites table, then rebuilds the shared favorites
	 * map and calls Utils.cacheImages with the listing and context. Does nothing when favorite is
	 * null or the database cannot be opened.
	 */
	public static void putFavorite(VerticalListing favorite, Context context, String currentVertical) {
		Log.d("D", "FavoritesDebug putFavorite reached - currentVertical = " + currentVertical);
		String favorites_table = SharedFunctions.getTableString(currentVertical, true);
		
		if (favorite != null && favoritesDbAvailable()) {
			try {
				ContentValues values = new ContentValues();
				values.put("mId", favorite.getmId());
				values.put("mUrl", favorite.getmUrl());
				values.put("mLatitude", favorite.getmLatitude());
				values.put("mLongitude", favorite.getmLongitude());
				values.put("mDate", favorite.getmDate());
				values.put("mTitle", favorite.getmTitle());
				values.put("mDescription", favorite.getmDescription());
				values.put("mTextTopLeft", favorite.getmTextTopLeft());
				values.put("mTextBottomLeft", favorite.getmTextBottomLeft());
				values.put("mTextTopRight", favorite.getmTextTopRight());
				values.put("mTextBottomRight", favorite.getmTextBottomRight());
				values.put("mObjectJSON", favorite.getmObjectJSON());
				values.put("mType", favorite.getmType());
				// The image list is written as JSON array text, the form getFavorites parses back
				// into a list.
				values.put("mImage", (new JSONArray(favorite.getmImage())).toString());
				
				// There is no check for an existing row with this mId, so repeated calls add
				// duplicate rows; updateFavorites collapses them into one key.
				favoritesDb.insert(favorites_table, null, values);
			}
			catch(Exception e) {
				Log.d("D", "FavoritesDebug exception in putFavorite when building sql statement, returning");
				e.printStackTrace();
			}
			// These two lines follow the catch, so they run even when building or inserting the
			// row threw; the map from updateFavorites replaces SharedVariables.favoriteProperties.
			SharedVariables.favoriteProperties = updateFavorites(currentVertical);
			Utils.cacheImages(favorite,context);
		}
	}
	
	/**
	 * Returns false when the listing is null, when the database cannot be opened, or when the
	 * query throws; it returns true only if the query's cursor has a first row.
	 */
	public static boolean favorited(VerticalListing favorite) {
		Log.d("D", "FavoritesDebug favorited reached");
		
		boolean result = false;
		
		if (favorite != null && favoritesDbAvailable()) {
			Log.d("D", "FavoritesDebug favorited db is available, querying");
			
			try {
				String select = "";
				
				Cursor c = favoritesDb.rawQuery(select, null);
				
				if (c.moveToFirst()) {
					Log.d("D", "FavoritesDebug favorited found the entry in db, returning true");
					return true;
				}
				
				c.close();
			} catch(Exception favoritedError) {
				return result;
			}
			
			Log.d("D", "FavoritesDebug favorited did not find the entry in db, returning false");
		} else {
			Log.d("D", "FavoritesDebug favorited database not available, returning false");
		}
		
		return result;
	}
	
	/**
	 * Removes every row of the vertical's favorites table whose mId matches, so duplicates left by
	 * repeated putFavorite calls go together, then rebuilds SharedVariables.favoriteProperties. On
	 * an SQL error it returns silently and the shared map is not rebuilt.
	 */
	public static void deleteFavorite(VerticalListing favorite, String currentVertical) {
		Log.d("D", "FavoritesDebug deleteFavorite reached");
		String favorites_table = SharedFunctions.getTableString(currentVertical, true);
		
		if (favorite != null && favoritesDbAvailable()) {
			Log.d("D", "FavoritesDebug deleteFavorite executing delete query");
			
			try {
				String delete = "DELETE FROM " + favorites_table + " where mId=?;";
				
				// The mId is bound as an argument instead of being joined into the SQL text.
				favoritesDb.execSQL(delete, new Object[] {favorite.getmId()});
			} catch(Exception deleteError) {
				return;
			}
			
			SharedVariables.favoriteProperties = updateFavorites(currentVertical);
		} else {
			Log.d("D", "FavoritesDebug deleteFavorite returning without deleting, either the favorite is null or the db is not available");
		}
	}
	
	/**
	 * Builds the lookup map kept in SharedVariables.favoriteProperties: each mId in the table maps
	 * to the constant "Favorite", so the map works as a membership set and duplicate mIds collapse
	 * into one key. Returns an empty map when the database cannot be opened, and the keys read so
	 * far when the scan throws.
	 */
	public static HashMap<String, String> updateFavorites(String currentVertical) {
		HashMap<String, String> toReturn = new HashMap<String, String>();
		Log.d("D", "FavoritesDebug updateFavorites");
		String favorites_table = SharedFunctions.getTableString(currentVertical, true);
		
		if (favoritesDbAvailable()) {
			try {
				Cursor c = favoritesDb.rawQuery("select mId FROM " + favorites_table + " ORDER BY mDate DESC", null);
				
				if (c.moveToFirst()) {
					
					do {
						// The mId column is the only one selected, so this index is 0 whenever the
						// query succeeds.
						if (c.getColumnIndex("mId") != -1) {
							toReturn.put(c.getString(c.getColumnIndex("mId")), "Favorite");
						}
						
					} while (c.moveToNext());
				}
				c.close();
				Log.d("D", "FavoritesDebug updateFavorites size of Favorites = " + toReturn.size());				
			} catch(Exception e) {
				Log.d("D", "FavoritesDebug updateFavorites exception e = " + e);
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Records a search in the vertical's searches table, either as a new row or by refreshing the
	 * date of a stored one. saved must be non-null, since it is compared with equals; any value
	 * other than "Saved" is checked against Recent rows. Does nothing when the database cannot be
	 * opened.
	 */
	public static void putSearch(String queryString, String saved, String params, String rows, String sort, String start, String currentVertical) {
		Log.d("D", "FavoritesDebug putSearch reached");
		String searches_table = SharedFunctions.getTableString(currentVertical, false);
		
		if (favoritesDbAvailable()) {
			// Computed on every call before the branch, so SharedVariables.isFavoriteSearch tells
			// whether a Saved row with this text and params exists even when a recent search is
			// being recorded.
			boolean isSearchFavorite = isSearchFavorite(queryString, params, currentVertical);
			SharedVariables.isFavoriteSearch = isSearchFavorite;
			
			// A new row is written only when no row of the same kind (saved) matches the search
			// text and params. Any other case falls through to the date refresh below.
			if (!(saved.equals("Saved") ? isSearchFavorite : isSearchRecent(queryString, params, currentVertical))) {
				try {
					ContentValues values = new ContentValues();
					Log.d("D", "FavoritesDebug putSearch queryString = " + queryString);
					Log.d("D", "FavoritesDebug putSearch saved = " + saved);
					Log.d("D", "FavoritesDebug putSearch date = " + System.currentTimeMillis() / 1000);
					Log.d("D", "FavoritesDebug putSearch params = " + params);
					values.put("searchString", queryString);
					values.put("saved", saved);
					// Whole seconds since the epoch by integer division, e.g. 1,234,567 ms becomes
					// 1,234.
					values.put("date", System.currentTimeMillis() / 1000);
					values.put("params", params);
					values.put("rows",rows);
					values.put("sort",sort);
					values.put("start",start);
					
					// A row with the same saved and params but different searchString hits the
					// UNIQUE constraint; SQLiteDatabase.insert then returns -1 instead of
					// throwing, and nothing is written.
					favoritesDb.insert(searches_table, null, values);
				}
				catch(Exception e) {
					Log.d("D", "FavoritesDebug exception in putSearch when building sql statement, returning");
					e.printStackTrace();
				}
			} else {
				// search already stored: refresh its date
				String updateQuery = "Update " + searches_table + " set date=? where saved=? and searchString=? and rows=? and sort=? and start=? and params=?;";
				Log.d("D", "FavoritesDebug putSearch reached updateQuery = " + updateQuery);
				
				favoritesDb.execSQL(updateQuery, new Object[] {System.currentTimeMillis() / 1000, saved, queryString, rows, sort, start, params});
			}
		}
	}
	
	/**
	 * Removes only rows marked Saved with this text and params; recent-search rows with the same
	 * values stay. An empty queryString skips the delete, and a null one throws before the
	 * database is checked.
	 */
	public static void deleteSearch(String queryString, String params, String currentVertical) {
		Log.d("D", "FavoritesDebug deleteSearch reached");
		String searches_table = SharedFunctions.getTableString(currentVertical, false);
		
		if (!queryString.equals("") && favoritesDbAvailable()) {
			Log.d("D", "FavoritesDebug deleteSearch executing delete query");
			
			try {
				String delete = "DELETE FROM " + searches_table + " where searchString=? and saved='Saved' and params=?;";
				Log.d("D", "FavoritesDebug deleteSearch executing delete query delete = " + delete);
				favoritesDb.execSQL(delete, new Object[] {queryString, params});
			} catch(Exception deleteError) {
				Log.d("D", "FavoritesDebug failure in DeleteSearch");
			}
		} else {
			Log.d("D", "FavoritesDebug deleteSearch returning without deleting, either the favorite is null or the db is not available");
		}
	}
	
	/**
	 * Returns the Saved rows of the vertical's searches table as SearchObject values. When the
	 * database cannot be opened the list is empty; when a step throws, the list built so far is
	 * returned, so the result is never null.
	 */
	public static ArrayList<SearchObject> getSavedSearches(String currentVertical) throws Exception {
		Log.d("D", "FavoritesDebug getSavedSearches reached");
		ArrayList<SearchObject> results = new ArrayList<SearchObject>();
		
		boolean favoritesDbAvailable = favoritesDbAvailable();
		
		try{
			if (favoritesDbAvailable) {
				Log.d("D", "FavoritesDebug getSavedSearches reached 2");
				// DISTINCT together with GROUP BY params yields one row per params value among
				// Saved rows, newest date first, so two saved searches that differ only in text
				// show up once.
				SQLiteQueryBuilder qb=new SQLiteQueryBuilder();	   
				String[] sqlSelect = {"p_id","searchString","saved","params","date","rows","sort","start"};
				String sqlTables = SharedFunctions.getTableString(currentVertical, false);
			    
			    String sqlSelection = "saved=?";
			    String[] sqlSelectionArgs = {"Saved"};
			    
			    String sortOrder = "date DESC";
			    String groupBy = "params";
			    
			    qb.setTables(sqlTables);
			    qb.setDistinct(true);
			    Cursor c = qb.query(favoritesDb, sqlSelect, sqlSelection, sqlSelectionArgs, groupBy, null, sortOrder);
			    try {
			    Log.d("D", "FavoritesDebug Saved cursor.getCount() = " + c.getCount());
			    Log.d("D", c.toString());
				if (c.moveToFirst()) {
					Log.d("D", "FavoritesDebug getSavedSearches reached 3");
					// Only these three positions are cached; rows, sort and start are looked up by
					// name on every row.
					HashMap<String, String> dbKeys = new HashMap<String, String>();
					dbKeys.put("searchString", Integer.toString(c.getColumnIndex("searchString")));
					dbKeys.put("saved", Integer.toString(c.getColumnIndex("saved")));
					dbKeys.put("params", Integer.toString(c.getColumnIndex("params")));
					
					do {
						SearchObject toAdd = new SearchObject();
						Log.d("D", "FavoritesDebug getSavedSearches reached 4");
						
						String queryStringToAdd = "";
						String isSaved = "";
						String params = "";
						String rows = "";
						String sort = "";
						String start = "";
						
						if (!dbKeys.get("searchString").equals("-1")) {
							queryStringToAdd = c.getString(Integer.parseInt(dbKeys.get("searchString")));
						}
						
						if (!dbKeys.get("saved").equals("-1")) {
							isSaved = c.getString(Integer.parseInt(dbKeys.get("saved")));
						}
						
						if (!dbKeys.get("params").equals("-1")) {
							params = c.getString(Integer.parseInt(dbKeys.get("params")));
						}
						
						// A stored value of "-1" is treated as absent and leaves the field unset;
						// a NULL value throws here, which ends the scan and returns the searches
						// built so far.
						if (!c.getString(c.getColumnIndex("rows")).equals("-1")){
							rows = c.getString(c.getColumnIndex("rows"));
						}
						
						if (!c.getString(c.getColumnIndex("sort")).equals("-1")) {
							sort = c.getString(c.getColumnIndex("sort"));
						}
						
						if (!c.getString(c.getColumnIndex("start")).equals("-1")) {
							start = c.getString(c.getColumnIndex("start"));
						}
						
						if (!queryStringToAdd.equals("")) {
							toAdd.setmSearchString(queryStringToAdd);
						}
						
						if (!isSaved.equals("")) {
							toAdd.setmSaved(isSaved);
						}
						
						if (!params.equals("")) {
							Log.d("D", "FavoritesDebug getSavedSearches params = " + params);
							Log.d("D", "FavoritesDebug getSavedSearches queryString = " + queryStringToAdd);
							// Turns the stored map text into JSON that org.json accepts with
							// single quotes and bare keys: {make=Ford, model=Focus} becomes
							// {make='Ford, model='Focus}, then {make='Ford',model='Focus}, then
							// {make='Ford',model='Focus'}, which parses to make with Ford and
							// model with Focus.
							params = params.replace("=", "='").replace(", ", "',").replace("',*'",",*'").replace("}", "'}");
							// Rewrites the exact sequences ='0',*' and ='1',*' to ='0,*' and
							// ='1,*', so each such value stays one quoted string.
							params = params.replace("='0',*'", "='0,*'").replace("='1',*'", "='1,*'");
							
							// If the text is still not valid JSON, the exception is printed,
							// mParams stays unset, and the rest of the search is still added.
							try {
								JSONObject jsonNew = new JSONObject(params);
								Gson gson = new Gson();
								Type type = new TypeToken<HashMap<String, String>>(){}.getType();
								// The rewrite quotes every value, so each entry comes back from
								// Gson as a String.
								HashMap<String, String> myHashMap = gson.fromJson(jsonNew.toString(), type);
								
								Log.d("D", "FavoritesDebug getSavedSearches params 2 = " + jsonNew.toString());
								Log.d("D", "FavoritesDebug getSavedSearches params 2 = " + myHashMap.containsKey("sort"));
								toAdd.setmParams(myHashMap);
							} catch(Exception paramsException) {
								Log.d("D", "FavoritesDebug getSavedSearches params exception");
								paramsException.printStackTrace();
							}
						}
						
						if (!rows.equals("")) {
							toAdd.setmRows(rows);
						}
						
						if (!sort.equals("")) {
							toAdd.setmSort(sort);
						}
						
						if (!start.equals("")) {
							toAdd.setmStart(start);
						}
						
						// Only Auto and Job get a base URL; any other vertical leaves it unset.
						// The Job URL is built from SharedVariables.deliveryServer each time a row
						// is read.
						switch(currentVertical) {
							case "Auto":
								toAdd.setmBaseUrl("https://api.autoconx.com/public/search/?");
								break;
							case "Job":
								toAdd.setmBaseUrl("http://"+SharedVariables.deliveryServer+"/eebrowser/frame/develop.sampleuser/admin/post_publish_operations/MonsterRESTServer/RestController.php?view=filtered&");
								break;
						}
						
						results.add(toAdd);
						Log.d("D", "FavoritesDebug getSavedSearches reached 5 results = " + results.size());
					} while (c.moveToNext());
				}
				} finally {
					// Closed even when a row read throws; the outer catch then returns the list
					// built so far.
					c.close();
				}
			}
		} catch(Exception e) {
			// results is not cleared here: the caller gets whatever was added before the failure,
			// possibly nothing.
			Log.d("D", "FavoritesDebug getSavedSearches setting results to null e = " + e);
		}
		
		return results;
	}
	
	/**
	 * Same read, parsing and base-URL choice as getSavedSearches, but over rows marked Recent,
	 * again one row per params value, newest first. Returns an empty or partial list instead of
	 * throwing.
	 */
	public static ArrayList<SearchObject> getRecentSearches(String currentVertical) throws Exception {
		Log.d("D", "FavoritesDebug getRecentSearches reached");
		ArrayList<SearchObject> results = new ArrayList<SearchObject>();
		
		boolean favoritesDbAvailable = favoritesDbAvailable();
		
		try{
			if (favoritesDbAvailable) {
				Log.d("D", "FavoritesDebug getRecentSearches reached 2");
				SQLiteQueryBuilder qb=new SQLiteQueryBuilder();	   
				String[] sqlSelect = {"p_id","searchString","saved","params","date","rows","sort","start"};
				String sqlTables = SharedFunctions.getTableString(currentVertical, false);
			    
			    String sqlSelection = "saved=?";
			    String[] sqlSelectionArgs = {"Recent"};
			    
			    String sortOrder = "date DESC";
			    String groupBy = "params";
			    
			    qb.setTables(sqlTables);
			    qb.setDistinct(true);
			    Cursor c = qb.query(favoritesDb, sqlSelect, sqlSelection, sqlSelectionArgs, groupBy, null, sortOrder);
			    Log.d("D", "FavoritesDebug Recent cursor.getCount() = " + c.getCount());
				if (c.moveToFirst()) {
					Log.d("D", "FavoritesDebug getRecentSearches reached 3");
					HashMap<String, String> dbKeys = new HashMap<String, String>();
					dbKeys.put("searchString", Integer.toString(c.getColumnIndex("searchString")));
					dbKeys.put("saved", Integer.toString(c.getColumnIndex("saved")));
					dbKeys.put("params", Integer.toString(c.getColumnIndex("params")));
					
					do {
						SearchObject toAdd = new SearchObject();
						Log.d("D", "FavoritesDebug getRecentSearches reached 4");
						
						String queryStringToAdd = "";
						String isSaved = "";
						String params = "";
						String rows = "";
						String sort = "";
						String start = "";
						
						if (!dbKeys.get("searchString").equals("-1")) {
							queryStringToAdd = c.getString(Integer.parseInt(dbKeys.get("searchString")));
						}
						
						if (!dbKeys.get("saved").equals("-1")) {
							isSaved = c.getString(Integer.parseInt(dbKeys.get("saved")));
						}
						
						if (!dbKeys.get("params").equals("-1")) {
							params = c.getString(Integer.parseInt(dbKeys.get("params")));
						}
						
						if (!c.getString(c.getColumnIndex("rows")).equals("-1")){
							rows = c.getString(c.getColumnIndex("rows"));
						}
						
						if (!c.getString(c.getColumnIndex("sort")).equals("-1")) {
							sort = c.getString(c.getColumnIndex("sort"));
						}
						
						if (!c.getString(c.getColumnIndex("start")).equals("-1")) {
							start = c.getString(c.getColumnIndex("start"));
						}
						
						if (!queryStringToAdd.equals("")) {
							toAdd.setmSearchString(queryStringToAdd);
						}
						
						if (!isSaved.equals("")) {
							toAdd.setmSaved(isSaved);
						}
						
						if (!params.equals("")) {
							Log.d("D", "FavoritesDebug getRecentSearches params = " + params);
							params = params.replace("=", "='").replace(", ", "',").replace("',*'",",*'").replace("}", "'}");
							params = params.replace("='0',*'", "='0,*'").replace("='1',*'", "='1,*'");
							try {
								JSONObject jsonNew = new JSONObject(params);
								Gson gson = new Gson();
								Type type = new TypeToken<HashMap<String, String>>(){}.getType();
								HashMap<String, String> myHashMap = gson.fromJson(jsonNew.toString(), type);
								
								Log.d("D", "FavoritesDebug getRecentSearches params 2 = " + jsonNew.toString());
								Log.d("D", "FavoritesDebug getRecentSearches params 2 = " + myHashMap.containsKey("sort"));
								toAdd.setmParams(myHashMap);
							} catch(Exception paramsException) {
								Log.d("D", "FavoritesDebug getRecentSearches params exception");
								paramsException.printStackTrace();
							}
						}
						
						if (!rows.equals("")) {
							toAdd.setmRows(rows);
						}
						
						if (!sort.equals("")) {
							toAdd.setmSort(sort);
						}
						
						if (!start.equals("")) {
							toAdd.setmStart(start);
						}
						
						switch(currentVertical) {
							case "Auto":
								toAdd.setmBaseUrl("https://api.autoconx.com/public/search/?");
								break;
							case "Job":
								toAdd.setmBaseUrl("http://"+SharedVariables.deliveryServer+"/eebrowser/frame/develop.sampleuser/admin/post_publish_operations/MonsterRESTServer/RestController.php?view=filtered&");
								break;
						}
						
						results.add(toAdd);
						Log.d("D", "FavoritesDebug getRecentSearches reached 5 results = " + results.size());
					} while (c.moveToNext());
				}
				c.close();
			}
		} catch(Exception e) {
			Log.d("D", "FavoritesDebug getRecentSearches setting results to null e = " + e);
		}
		
		return results;
	}
	
	/**
	 * Reports whether a Saved row exists with this params value and, when searchString is
	 * non-empty, this exact search text; with an empty searchString any Saved row with the same
	 * params counts. Returns false when the database cannot be opened or the query throws, e.g.
	 * for a null searchString.
	 */
	public static boolean isSearchFavorite(String searchString, String params, String currentVertical) {
		Cursor c;
		boolean result = false;
		String searches_table = SharedFunctions.getTableString(currentVertical, false);
		
		if (favoritesDbAvailable()) {
			try{
				// 'Saved' is single-quoted: SQLite reads a double-quoted word that names a column
				// ("saved") as that column, which made every row match.
				if (!searchString.equals("")) {
					Log.d("D", "FavoritesDebug isSearchSaved query = SELECT * FROM " + searches_table + " where saved=\"Saved\" and searchString=\"" + searchString + "\" and params=\"" + params + "\";");
					// Both values are bound as arguments; the string logged above is only for
					// reading and is not what runs.
					c = favoritesDb.rawQuery("SELECT * FROM " + searches_table + " where saved='Saved' and searchString=? and params=?;", new String[] {searchString, params});
				} else {
					Log.d("D", "FavoritesDebug isSearchSaved query = SELECT * FROM " + searches_table + " where saved=\"Saved\" and params=\"" + params + "\";");
					c = favoritesDb.rawQuery("SELECT * FROM " + searches_table + " where saved='Saved' and params=?;", new String[] {params});
				}
				
				// Only the row count matters; the cursor is closed on both branches.
				if (c.getCount() > 0) {
					Log.d("D", "FavoritesDebug isSearchSaved to true c.getCount() = " + c.getCount());
					result = true;
					c.close();
				} else {
					Log.d("D", "FavoritesDebug isSearchSaved it isn't a favorite c.getCount() = " + c.getCount());
					c.close();
				}
			} catch(Exception isSearchSavedException) {
				Log.d("D", "FavoritesDebug isSearchSaved setting toReturn to null e = " + isSearchSavedException);
			}
		}
		
		return result;
	}
	
	/**
	 * Same check as isSearchFavorite over rows marked Recent; putSearch uses it to choose between
	 * inserting a recent search and refreshing its date. Returns false when the database cannot be
	 * opened or the query throws.
	 */
	private static boolean isSearchRecent(String searchString, String params, String currentVertical) {
		Cursor c;
		boolean result = false;
		String searches_table = SharedFunctions.getTableString(currentVertical, false);
		
		if (favoritesDbAvailable()) {
			try{
				if (!searchString.equals("")) {
					Log.d("D", "FavoritesDebug isSearchRecent query = SELECT * FROM " + searches_table + " where saved=\"Recent\" and searchString=\"" + searchString + "\" and params=\"" + params + "\";");
					c = favoritesDb.rawQuery("SELECT * FROM " + searches_table + " where saved=\"Recent\" and searchString=? and params=?;", new String[] {searchString, params});
				} else {
					Log.d("D", "FavoritesDebug isSearchRecent query = SELECT * FROM " + searches_table + " where saved=\"Recent\" and params=\"" + params + "\";");
					c = favoritesDb.rawQuery("SELECT * FROM " + searches_table + " where saved=\"Recent\" and params=?;", new String[] {params});
				}
				
				if (c.getCount() > 0) {
					Log.d("D", "FavoritesDebug isSearchRecent to true c.getCount()  = " + c.getCount());
					result = true;
					c.close();
				} else {
					Log.d("D", "FavoritesDebug isSearchRecent it isn't a favorite c.getCount() = " + c.getCount());
					c.close();
				}
			} catch(Exception isSearchSavedException) {
				Log.d("D", "FavoritesDebug isSearchRecent setting toReturn to null e = " + isSearchSavedException);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns every search row of the vertical, Saved and Recent alike, without grouping by
	 * params. ORDER BY saved, date desc puts all Recent rows before all Saved rows, since R sorts
	 * before S, with the newest first inside each group. An empty or partial list comes back
	 * instead of an exception.
	 */
	public static ArrayList<SearchObject> getAllSearches(String currentVertical) throws Exception {
		Log.d("D", "FavoritesDebug getSavedSearches reached - currentVertical = " + currentVertical);
		String searches_table = SharedFunctions.getTableString(currentVertical, false);
		ArrayList<SearchObject> results = new ArrayList<SearchObject>();
		
		boolean favoritesDbAvailable = favoritesDbAvailable();
		
		try{
			if (favoritesDbAvailable) {
				Log.d("D", "FavoritesDebug getSavedSearches reached 2");
				
				// All columns are selected, so getColumnIndex finds each name the table defines.
				Cursor c = favoritesDb.rawQuery("SELECT * FROM " + searches_table + " order by saved,date desc",null);	
				if (c.moveToFirst()) {
					Log.d("D", "FavoritesDebug getSavedSearches reached 3");
					HashMap<String, String> dbKeys = new HashMap<String, String>();
					dbKeys.put("searchString", Integer.toString(c.getColumnIndex("searchString")));
					dbKeys.put("saved", Integer.toString(c.getColumnIndex("saved")));
					dbKeys.put("params", Integer.toString(c.getColumnIndex("params")));
					
					do {
						SearchObject toAdd = new SearchObject();
						Log.d("D", "FavoritesDebug getSavedSearches reached 4");
						
						String queryStringToAdd = "";
						String isSaved = "";
						String params = "";
						String rows = "";
						String sort = "";
						String start = "";
						
						if (!dbKeys.get("searchString").equals("-1")) {
							queryStringToAdd = c.getString(Integer.parseInt(dbKeys.get("searchString")));
						}
						
						if (!dbKeys.get("saved").equals("-1")) {
							isSaved = c.getString(Integer.parseInt(dbKeys.get("saved")));
						}
						
						if (!dbKeys.get("params").equals("-1")) {
							params = c.getString(Integer.parseInt(dbKeys.get("params")));
						}
						
						if (!c.getString(c.getColumnIndex("rows")).equals("-1")){
							rows = c.getString(c.getColumnIndex("rows"));
						}
						
						if (!c.getString(c.getColumnIndex("sort")).equals("-1")) {
							sort = c.getString(c.getColumnIndex("sort"));
						}
						
						if (!c.getString(c.getColumnIndex("start")).equals("-1")) {
							start = c.getString(c.getColumnIndex("start"));
						}
						
						if (!queryStringToAdd.equals("")) {
							toAdd.setmSearchString(queryStringToAdd);
						}
						
						if (!isSaved.equals("")) {
							toAdd.setmSaved(isSaved);
						}
						
						if (!params.equals("")) {
							Log.d("D", "FavoritesDebug getSavedSearches params = " + params);
							// Entries are split at ", " as in getSavedSearches, so a value holding
							// a comma, such as price=0,2000000, stays whole.
							params = params.replace("=", "='").replace(", ", "',").replace("',*'",",*'").replace("}", "'}");
							params = params.replace("='0',*'", "='0,*'").replace("='1',*'", "='1,*'");
							Log.d("D", "FavoritesDebug getSavedSearches params after = " + params);
							try {
								JSONObject jsonNew = new JSONObject(params);
								Gson gson = new Gson();
								Type type = new TypeToken<HashMap<String, String>>(){}.getType();
								HashMap<String, String> myHashMap = gson.fromJson(jsonNew.toString(), type);
								
								Log.d("D", "FavoritesDebug getSavedSearches params 2 = " + jsonNew.toString());
								Log.d("D", "FavoritesDebug getSavedSearches params 2 = " + myHashMap.containsKey("sort"));
								toAdd.setmParams(myHashMap);
							} catch(Exception paramsException) {
								Log.d("D", "FavoritesDebug getSavedSearches params exception");
								paramsException.printStackTrace();
							}
						}
						
						if (!rows.equals("")) {
							toAdd.setmRows(rows);
						}
						
						if (!sort.equals("")) {
							toAdd.setmSort(sort);
						}
						
						if (!start.equals("")) {
							toAdd.setmStart(start);
						}
						
						// Every row gets the same base URL whatever currentVertical is, unlike
						// getSavedSearches, which chooses it by vertical.
						toAdd.setmBaseUrl("https://api.autoconx.com/public/search/?");
						
						results.add(toAdd);
						Log.d("D", "FavoritesDebug getSavedSearches reached 5 results = " + results.size());
					} while (c.moveToNext());
				}
				c.close();
			}
		} catch(Exception e) {
			Log.d("D", "FavoritesDebug getSavedSearches setting results to null e = " + e);
		}
		
		return results;
	}
	
	/**
	 * Stores one JSON text per category in savedjson. replace inserts or overwrites the row with
	 * this categoryID, e.g. two calls with "12" leave only the second json. A non-numeric
	 * categoryID makes parseInt throw; that is logged and nothing is written.
	 */
	public static void putJSON(String categoryID, String json) {
		Log.d("D", "FavoritesDebug putJSON reached");
		
		if (favoritesDbAvailable()) {
			try {
				ContentValues values = new ContentValues();
				values.put("categoryID", Integer.parseInt(categoryID));
				values.put("json", json);
				
				favoritesDb.replace("savedjson", "categoryID",values);
			}
			catch(Exception e) {
				Log.d("D", "FavoritesDebug putJSON exception in when building sql statement, returning e = " + e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the json stored for categoryID, or an empty string when none is stored, the database
	 * cannot be opened, or the query throws, so callers cannot tell these cases apart. A stored
	 * NULL comes back as null.
	 */
	public static String getJSON(String categoryID) {
		Log.d("D", "FavoritesDebug getJSON reached");
		
		boolean favoritesDbAvailable = favoritesDbAvailable();
		String json = "";
		
		try{
			if (favoritesDbAvailable) {
				Cursor c = favoritesDb.rawQuery("SELECT * FROM savedjson where categoryID =?", new String[] {categoryID});
				if (c.moveToFirst()) {
					do {
						// categoryID is the primary key, so at most one row matches, and its json
						// is returned at once after closing the cursor.
						if (c.getColumnIndex("json") != -1) {
							json = c.getString(c.getColumnIndex("json"));
							c.close();
							return json;
						}
					} while (c.moveToNext());
					c.close();
				}
			}
		} catch(Exception e) {}
		
		return json;
	}

}
