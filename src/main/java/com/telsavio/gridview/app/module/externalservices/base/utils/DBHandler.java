/*
 * Stores favourite items and saved searches in one SQLite database file, with one table for each
 * and both keyed by a type id. The static init creates the shared instance, opens or creates the
 * file and adds any missing table; getInstance returns null until init has been called. Each read
 * and write method first calls favoritesDbAvailable, which reopens the file from the stored path
 * when the handle is null or closed. These methods swallow exceptions and answer with false, an
 * empty string or an empty list where they return a value.
 */
package com.telsavio.gridview.app.module.externalservices.base.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DBHandler {
    private static final String TABLE_FAVORITES = "favorites";
    private static final String TABLE_SEARCHES = "searches";

    private static final String COL_ID_TYPE = "id_type";
    private static final String COL_ID_ITEM = "id_item";
    private static final String COL_URL_PARAMS = "url_params";
    private static final String COL_JSON = "json";

    /**
     * Shared handler, set by init. It stays null until init is called with a non-empty path.
     */
    private static DBHandler instance;
    /**
     * Kept so that favoritesDbAvailable can reopen the database after close.
     */
    private String favoritesDbPath;
    private SQLiteDatabase favoritesDb = null;

    private DBHandler() {
    }

    public static DBHandler getInstance() {
        return instance;
    }

    /**
     * Throws for a null or empty path before touching the instance. Otherwise it reuses any
     * existing instance, so a second call points the shared handler at the new path. Errors from
     * opening the file or creating the tables propagate to the caller.
     */
    public static void init(String dbPath) throws Exception {
        if (StringUtils.isStringNullOrEmpty(dbPath))
            throw new Exception("Invalid path passed to Favorites.initialize()");
        if (instance == null)
            instance = new DBHandler();

        instance.favoritesDbPath = dbPath;
        instance.favoritesDb = SQLiteDatabase.openOrCreateDatabase(instance.favoritesDbPath, null);
        // Search if the favorites tables are created
        boolean hasFavoritesTable = false, hasSearchFavoritesTable = false;
        //check if the necessary tables exists
        Cursor c = instance.favoritesDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        // Reads the table names from sqlite_master, so each CREATE TABLE below runs only when that
        // table is absent. Other names are ignored.
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                // A switch on a null String throws NullPointerException, so null names are skipped
                // first.
                if (c.getString(0) != null)
                    switch (c.getString(0)) {
                        case TABLE_FAVORITES:
                            hasFavoritesTable = true;
                            break;
                        case TABLE_SEARCHES:
                            hasSearchFavoritesTable = true;
                            break;
                    }
                c.moveToNext();
            }
            c.close();
        }
        // If the table doesn't exist create it
        if (!hasFavoritesTable) {
            // UNIQUE(id_type, id_item) allows at most one favourite row per item within a type.
            instance.favoritesDb.execSQL("CREATE TABLE " + TABLE_FAVORITES + "(p_id INTEGER PRIMARY KEY AUTOINCREMENT, id_type TEXT, id_item TEXT, json TEXT, UNIQUE( id_type,id_item));");
        }
        // If the table doesn't exist create it
        if (!hasSearchFavoritesTable) {
            // UNIQUE(id_type, url_params) allows at most one saved search per parameter string
            // within a type.
            instance.favoritesDb.execSQL("CREATE TABLE " + TABLE_SEARCHES + " (p_id INTEGER PRIMARY KEY AUTOINCREMENT, id_type TEXT, url_params TEXT, UNIQUE( id_type,url_params));");
        }
    }

    /**
     * The path is kept after close, so the next read or write reopens the file through
     * favoritesDbAvailable.
     */
    public void close() {
        if (favoritesDb != null) {
            favoritesDb.close();
        }
    }

    /**
     * Returns true at once when the handle is open. Otherwise it calls init with the stored path,
     * printing and swallowing any failure, and then reports whether the handle is open. init
     * writes to the static instance, which is this object when it came from getInstance.
     */
    private boolean favoritesDbAvailable() {
        boolean ret = true;
        if (favoritesDb == null || !favoritesDb.isOpen()) {
            try {
                if (!StringUtils.isStringNullOrEmpty(favoritesDbPath)) {
                    init(favoritesDbPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (favoritesDb == null || !favoritesDb.isOpen())
                ret = false;
        }
        return ret;
    }

    /**
     * Returns true once insert has run without throwing. A duplicate (type, params) pair is
     * rejected by the UNIQUE constraint, and SQLiteDatabase.insert reports that by returning -1,
     * which is not read here.
     */
    public boolean putSearch(String typeId, String urlParams) {
        if (favoritesDbAvailable()) {
            try {
                ContentValues values = new ContentValues();
                values.put(COL_ID_TYPE, typeId);
                values.put(COL_URL_PARAMS, urlParams);
                favoritesDb.insert(TABLE_SEARCHES, null, values);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Has no result. A second insert for the same (type, item) pair is rejected by the UNIQUE
     * constraint, so the json stored first stays unchanged.
     */
    public void putFavorite(String typeId, String itemId, String json) {
        if (favoritesDbAvailable()) {
            try {
                ContentValues values = new ContentValues();
                values.put(COL_ID_TYPE, typeId);
                values.put(COL_ID_ITEM, itemId);
                values.put(COL_JSON, json);
                favoritesDb.insert(TABLE_FAVORITES, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the database is available and at least one row matches both ids. A query
     * error gives false.
     */
    public boolean favorited(String typeId, String itemId) {
        boolean ret = favoritesDbAvailable();
        try {
            if (ret) {
                String query = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " + COL_ID_TYPE + " = ? AND " + COL_ID_ITEM + " = ?;";
                Cursor c = favoritesDb.rawQuery(query, new String[]{typeId, itemId});
                if (!c.moveToFirst()) {
                    ret = false;
                }
                c.close();
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Joins the stored json strings of one type into JSON array text by putting commas between
     * rows and brackets around them: rows {"a":1} and {"b":2} give [{"a":1},{"b":2}]. It returns
     * an empty string, not [], when there are no rows or when something fails.
     */
    public String favoritesList(String typeId) {
        if (favoritesDbAvailable()) {
            try {
                StringBuilder json = new StringBuilder();
                String query = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " + COL_ID_TYPE + " = ?;";
                Cursor c = favoritesDb.rawQuery(query, new String[]{typeId});

                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and the empty-string return applies.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    if (c.getColumnIndex(COL_JSON) > -1) {
                        // A null json column yields null from getString, which StringBuilder
                        // appends as the text null.
                        json.append(c.getString(c.getColumnIndex(COL_JSON)));
                        if (!c.isLast())
                            json.append(",");
                    }
                    c.moveToNext();
                }
                c.close();
                if (!StringUtils.isStringNullOrEmpty(json.toString()))
                    return "[" + json.toString() + "]";

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Counts the matching rows with getCount. It is false when there are none, when the database
     * is unavailable or when the query fails.
     */
    public boolean areSomeFavoritesStored(String typeId) {
        if (favoritesDbAvailable()) {
            try {
                String query = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " + COL_ID_TYPE + " = ?;";
                Cursor c = favoritesDb.rawQuery(query, new String[]{typeId});
                int count = c.getCount();
                c.close();
                if (count > 0)
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Works like favorited, matching the type id and the exact url_params string.
     */
    public boolean searched(String typeId, String urlParams) {
        boolean ret = favoritesDbAvailable();
        try {
            if (ret) {
                String query = "SELECT * FROM " + TABLE_SEARCHES + " WHERE " + COL_ID_TYPE + " = ? AND " + COL_URL_PARAMS + " = ?;";
                Cursor c = favoritesDb.rawQuery(query, new String[]{typeId, urlParams});
                if (!c.moveToFirst()) {
                    ret = false;
                }
                c.close();
            }
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true whenever delete runs without throwing, even if no row matched. It returns false
     * when the database is unavailable or the delete throws.
     */
    public boolean deleteFavorite(String typeId, String itemId) {
        boolean ret = true;
        if (favoritesDbAvailable()) {
            try {
                String whereClause = COL_ID_TYPE + "=? AND " + COL_ID_ITEM + "=?";
                String[] whereArgs = new String[]{typeId, itemId};

                favoritesDb.delete(TABLE_FAVORITES, whereClause, whereArgs);
            } catch (Exception e) {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Same rule as deleteFavorite, applied to the searches table.
     */
    public boolean deleteSearch(String typeId, String urlParams) {
        boolean ret = true;
        if (favoritesDbAvailable()) {
            try {
                String whereClause = COL_ID_TYPE + "=? AND " + COL_URL_PARAMS + "=?";
                String[] whereArgs = new String[]{typeId, urlParams};

                favoritesDb.delete(TABLE_SEARCHES, whereClause, whereArgs);
            } catch (Exception e) {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns the url_params strings of one type in cursor order. The result is never null:
     * nothing stored or a failure both give an empty list.
     */
    public List<String> searchesList(String typeId) {
        if (favoritesDbAvailable()) {
            try {
                String query = "SELECT * FROM " + TABLE_SEARCHES + " WHERE " + COL_ID_TYPE + " = ?;";
                Cursor c = favoritesDb.rawQuery(query, new String[]{typeId});
                c.moveToFirst();
                List<String> searches = new ArrayList<>(c.getCount());
                while (!c.isAfterLast()) {
                    if (c.getColumnIndex(COL_URL_PARAMS) > -1) {
                        searches.add(c.getString(c.getColumnIndex(COL_URL_PARAMS)));
                    }
                    c.moveToNext();
                }
                c.close();
                return searches;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Same count check as areSomeFavoritesStored, applied to the searches table.
     */
    public boolean areSomeSearchesStored(String typeId) {
        if (favoritesDbAvailable()) {
            try {
                String query = "SELECT * FROM " + TABLE_SEARCHES + " WHERE " + COL_ID_TYPE + " = ?;";
                Cursor c = favoritesDb.rawQuery(query, new String[]{typeId});
                int count = c.getCount();
                c.close();
                if (count > 0)
                    return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
