/*
 * Keeps saved article tiles in one SQLite table, with a static handle and path that every method
 * shares. initialize opens or creates the database file and adds the favorites table if it is
 * missing. favoritesDbAvailable uses the remembered path to reopen the database whenever the
 * handle is null or closed. Reads turn rows into TileItem objects, writes copy TileItem fields
 * into columns, and lookups and deletes match on the feed id column. Most public methods log and
 * swallow failures, returning 0, false or null instead of throwing.
 */
package com.telsavio.gridview.app.module.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.model.TileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Favorites {

	/**
	 * Null until initialize opens it; every method reaches storage only through this handle, after
	 * favoritesDbAvailable has checked it.
	 */
	private static SQLiteDatabase favoritesDb = null;
	/**
	 * Stored before the open is attempted, so a path whose open fails is still kept and retried by
	 * favoritesDbAvailable.
	 */
	private static String favoritesDbPath = null;
	
	/**
	 * Rejects a null or empty path before touching storage; each call opens a new handle and
	 * replaces the shared one.
	 */
	public static void initialize(String __DbPath) throws Exception {
		Log.d("D", "FavoritesDebug initialize reached with database path " + __DbPath);
		Boolean hasFavoritesTable = false;
		if(__DbPath == null || __DbPath.equals("")) throw new Exception("Invalid path passed to Favorites.initialize()");  
		favoritesDbPath = __DbPath;
		favoritesDb = SQLiteDatabase.openOrCreateDatabase(favoritesDbPath, null);
		// Lists every table name; null names are skipped and the loop stops at the first one named
		// favorites.
		Cursor c = favoritesDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				if (c.getString(0) != null) {
					if (c.getString(0).equals("favorites")) {
						hasFavoritesTable = true;
						break;
					}
				}
				c.moveToNext();
			}
		}
		c.close();
		if (hasFavoritesTable == false) {
			Log.d("D", "FavoritesDebug initialize favorites table not found, creating");
			// No other method here reads ar_id, and ar_feedId has no unique constraint, so the
			// same feed id can be stored in several rows.
			String CREATE_FAVORITES_TABLE = "CREATE TABLE favorites ( ar_id INTEGER PRIMARY KEY AUTOINCREMENT, ar_catId TEXT, ar_priority" +
			" TEXT, ar_title TEXT, ar_subtitle TEXT, ar_summary TEXT, ar_byline TEXT, ar_source TEXT, ar_htmlbody TEXT, ar_thumb" +
			" TEXT, ar_image TEXT, ar_articledate TEXT, ar_feedId TEXT )";
			favoritesDb.execSQL(CREATE_FAVORITES_TABLE);
		} else {
			Log.d("D", "FavoritesDebug initialize favorites table was found!");
		}
		
		Log.d("D", "FavoritesDebug initialize returning");
		
	}
	
	public void close() {
		if (favoritesDb != null) favoritesDb.close();
	}
	
	/**
	 * Runs the full ordered select only to read getCount; an empty table takes the else branch and
	 * leaves the count at 0, and any failure also yields 0.
	 */
	public static int getFavoritesCount() {
		int __Count = 0;
		try {
			if(!favoritesDbAvailable()) return 0;
			Cursor c = favoritesDb.rawQuery("SELECT * FROM favorites ORDER BY ar_priority DESC", null);		
			if (c.moveToFirst()) {
				__Count = c.getCount();
				c.close();
			}
			else {
				c.close();
			}
		}
		catch (Exception e) {
			return 0;
		}
		return __Count;
		
	}
	
	public static ArrayList<TileItem> getFavorites() throws Exception {
		Log.d("D", "FavoritesDebug getFavorites reached");
		ArrayList<TileItem> __Result = null;
    	
    	// Returns null rather than an empty list when storage can't be reached; an empty table
    	// also ends as null, because the list is created only once moveToFirst succeeds.
    	if (!favoritesDbAvailable()) return __Result; 
    	
    	//Query database for news articles    	
    	Cursor c = null;
    	try {
    		c = favoritesDb.rawQuery("SELECT * FROM favorites ORDER BY ar_priority DESC", null);

    		//Build array list of all current article values
    		if (c.moveToFirst()) {
    			__Result = new ArrayList<TileItem>();
    			//Establish column references
    			HashMap<String, String> theseFieldIndices = new HashMap<String, String>();
    			// Indices are stored as strings, and -1 marks a column the cursor lacks; the loop
    			// then sets "" instead of calling getString. For example, if ar_byline were
    			// absent, "byline" would map to "-1" and every item would get an empty byline.
    			theseFieldIndices.put("category", Integer.toString(c.getColumnIndex("ar_catId")));
    			theseFieldIndices.put("priority", Integer.toString(c.getColumnIndex("ar_priority")));
    			theseFieldIndices.put("title", Integer.toString(c.getColumnIndex("ar_title")));
    			theseFieldIndices.put("subtitle", Integer.toString(c.getColumnIndex("ar_subtitle")));
    			theseFieldIndices.put("summary", Integer.toString(c.getColumnIndex("ar_summary")));
    			theseFieldIndices.put("byline", Integer.toString(c.getColumnIndex("ar_byline")));
    			theseFieldIndices.put("source", Integer.toString(c.getColumnIndex("ar_source")));
    			theseFieldIndices.put("htmlbody", Integer.toString(c.getColumnIndex("ar_htmlbody")));
    			theseFieldIndices.put("thumbnail", Integer.toString(c.getColumnIndex("ar_thumb")));
    			theseFieldIndices.put("image", Integer.toString(c.getColumnIndex("ar_image")));
    			theseFieldIndices.put("lastupdate", Integer.toString(c.getColumnIndex("ar_articledate")));
    			theseFieldIndices.put("feedId", Integer.toString(c.getColumnIndex("ar_feedId")));
    			
    			do {
    				TileItem __ThisArticleItem = new TileItem();
    				__ThisArticleItem.setCategory(theseFieldIndices.get("category").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("category"))));
    				__ThisArticleItem.setPriority(theseFieldIndices.get("priority").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("priority"))));
    				__ThisArticleItem.setTitle(theseFieldIndices.get("title").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("title"))));
    				__ThisArticleItem.setSubtitle(theseFieldIndices.get("subtitle").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("subtitle"))));
    				__ThisArticleItem.setSummary(theseFieldIndices.get("summary").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("summary"))));
    				__ThisArticleItem.setByline(theseFieldIndices.get("byline").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("byline"))));
    				__ThisArticleItem.setSource(theseFieldIndices.get("source").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("source"))));
    				__ThisArticleItem.setHtml_Body(theseFieldIndices.get("htmlbody").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("htmlbody"))));
    				__ThisArticleItem.setThumbnail(theseFieldIndices.get("thumbnail").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("thumbnail"))));
    				__ThisArticleItem.setImage(theseFieldIndices.get("image").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("image"))));
    				__ThisArticleItem.setLast_update(theseFieldIndices.get("lastupdate").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("lastupdate"))));
    				__ThisArticleItem.setFeed_id(theseFieldIndices.get("feedId").equals("-1") ? "" : c.getString(Integer.parseInt(theseFieldIndices.get("feedId"))));
    				__Result.add(__ThisArticleItem);
    			} while (c.moveToNext());
    		}
    		c.close();
    		
    	}
    	catch (Exception e) {
    		// On any read failure the cursor is closed and any partly built list is dropped, so
    		// callers get null.
    		if (c != null) c.close();
    		__Result = null;
    	}  				
    	
    	if(__Result == null)
    		Log.d("D", "FavoritesDebug getFavorites returning null results");
    	else {
    		//sort the array list by update date
    		Collections.sort(__Result, new Comparator <TileItem> () {
        		@Override
        		public int compare(TileItem lhs, TileItem rhs) {
        			return (rhs.getLast_update().compareTo(lhs.getLast_update()));
        		}
        	});    							
    		Log.d("D", "FavoritesDebug returning results with length " + __Result.size());    		
    	}
    		
    	return __Result;
	}	
	
	/**
	 * Adds a new row on every call without checking for an existing feed id; favorited can be used
	 * first to avoid duplicates.
	 */
	public static void putFavorite(TileItem favorite) {
		Log.d("D", "FavoritesDebug putFavorite reached");
		SharedFunctions.getContext();
		if(favorite == null) return;
		if(!favoritesDbAvailable()) return;
		try {
			ContentValues article_values = new ContentValues(); //array to store the values to give to the db
    		article_values.put("ar_catId", favorite.getCategory());
    		article_values.put("ar_priority", favorite.getPriority());
    		article_values.put("ar_title", favorite.getTitle());
    		article_values.put("ar_subtitle", favorite.getSubtitle());
    		article_values.put("ar_summary", favorite.getSummary());
    		article_values.put("ar_byline", favorite.getByline());
    		article_values.put("ar_source", favorite.getSource());
    		article_values.put("ar_htmlbody", favorite.getHtml_Body());
    		article_values.put("ar_thumb", favorite.getThumbnail());
    		article_values.put("ar_image", favorite.getImage());
    		article_values.put("ar_articledate", favorite.getLast_update());
    		article_values.put("ar_feedId", favorite.getFeed_id());
    		
    		// insert returns the new row id, or -1 on failure, and that value is not checked here.
    		favoritesDb.insert("favorites", null, article_values);
			
		}
		catch (Exception e) {
			Log.d("D", "FavoritesDebug exception in putFavorite when building sql statement, returning");
			e.printStackTrace();
		}
	}
	
	/**
	 * True when at least one row shares the item's feed id; no other field is compared.
	 * String.valueOf turns a null feed id into the text "null". That text does not match rows
	 * stored with SQL NULL by putFavorite.
	 */
	public static boolean favorited(TileItem favorite) {
		boolean __result = false;
		Log.d("D", "FavoritesDebug favorited reached");
		if(favorite != null && favoritesDbAvailable()) {
			Log.d("D", "FavoritesDebug favorited db is available, querying");
			try {
				String select = "SELECT * from favorites WHERE ar_feedId = ?;";
				
				Cursor c = favoritesDb.rawQuery(select, new String[] { String.valueOf(favorite.getFeed_id()) });
				if(c.moveToFirst()){
					Log.d("D", "FavoritesDebug favorited found the entry in db, returning true");
					__result = true;
				}
				c.close();
			}
			catch (Exception e) {
				return false;
			}
			if(__result == false) Log.d("D", "FavoritesDebug favorited did not find the entry in db, returning false");	
		}
		
		else
			Log.d("D", "FavoritesDebug favorited database not available, returning false");
		return __result;
	}
	
	/**
	 * Removes every row with the item's feed id, so duplicates left by putFavorite all go at once;
	 * errors are only printed.
	 */
	public static void deleteFavorite(TileItem favorite) {
		Log.d("D", "FavoritesDebug deleteFavorite reached");
		if(favorite ==null || !favoritesDbAvailable()) Log.d("D", "FavoritesDebug deleteFavorite returning without deleting, either the favorite is null or the db is not available");	
		else {
			Log.d("D", "FavoritesDebug deleteFavorite executing delete query");
			try {			
				String delete = "DELETE from favorites WHERE ar_feedId = ?;";
				favoritesDb.execSQL(delete, new Object[] { String.valueOf(favorite.getFeed_id()) });
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Empties the table but keeps its definition; on failure it returns early without the final
	 * log.
	 */
	public static void deleteAllFavorites() {
		Log.d("D", "FavoritesDebug deleteAllFavorites reached");
		if(!favoritesDbAvailable()) return;
		try {
			Log.d("D", "FavoritesDebug deleteAllFavorites deleting everything");
			String remove_all = "DELETE from favorites;";
			favoritesDb.execSQL(remove_all);
		}
		catch (Exception e) {
			return;
		}
		Log.d("D", "FavoritesDebug deleteAllFavorites returning");
	}
	/****************
	 * PRIVATE HELPER FUNCTION
	 ****************/
	
	private static boolean favoritesDbAvailable() {
		Log.d("D", "FavoritesDebug favoritesDbAvailable reached");
		// When the handle is missing or closed, for example after close(), it reruns initialize
		// with the stored path. It returns false if no path was ever stored or if reopening fails.
		if(favoritesDb == null || !favoritesDb.isOpen()) {
			if(favoritesDbPath == null || favoritesDbPath.equals("")) {
				Log.d("D", "FavoritesDebug favoritesDbAvailable returning false 2");
				return false;					
			}
			else {
				try {
					initialize(favoritesDbPath);
					if(favoritesDb == null || !favoritesDb.isOpen()) {
						Log.d("D", "FavoritesDebug favoritesDbAvailable returning false 2");
						return false;
					}
					else {
						Log.d("D", "FavoritesDebug favoritesDbAvailable returning true 2");
						return true;
					}
				}
				catch (Exception e) {
					Log.d("D", "FavoritesDebug favoritesDbAvailable returning false 1");
					return false;
				}
			}
		}
		else {
			Log.d("D", "FavoritesDebug favoritesDbAvailable returning true 1");
			return true;
		}			
	}	
}
