/*
 * Stores map tile images in a local SQLite database, one row per product, zoom level and x/y
 * position, plus one configuration revision number in a one-row meta table. The nested helper
 * creates both tables on first open, and drops and rebuilds them when the schema version changes,
 * which discards every cached tile and resets the revision to 0. Reads return null or 0 instead of
 * throwing, and most writes log failures rather than propagate them. The instance takes a
 * reservation from its counter on construction and hands it back in close().
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite-backed cache of tile images, keyed by product, level and x/y position.
 * Also stores the product configuration revision in a separate meta table.
 */
public class TileCacheDatabase {

    private static final String TAG = "TileCacheDb";

    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "tilecache.db";

    private static final String[] fetchCol;
    /**
     * Placeholder order must match the selectionArgs order built in getTile: product, level, x, y.
     */
    private static final String fetchSelection = "product = ? and level = ? and x = ? and y = ?";

    static {
        fetchCol = new String[1];
        fetchCol[0] = "image";
    }

    private final DatabaseHelper dbHelper;
    private final DatabaseReservationCounter dbReservationCounter;
    private final DatabaseReservationCounter.Reservation dbReservation;

    public TileCacheDatabase(Context context) {

        dbHelper = new DatabaseHelper(context);
        dbReservationCounter = new DatabaseReservationCounter(dbHelper);
        // This reservation is held for the object's lifetime and is the one close() releases;
        // getReservation() hands out further reservations from the same counter.
        dbReservation = getReservation();
    }

    public DatabaseReservationCounter.Reservation getReservation() {
        return dbReservationCounter.getReservation();
    }

    /**
     * Returns the stored image bytes, or null when no row matches or the query fails. The unique
     * constraint allows at most one row per key, so only the first row is read. If closing the
     * cursor throws, the return in the finally block replaces any result, so null comes back even
     * for a tile that was found.
     */
    public byte[] getTile(int product, int level, int x, int y) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] selectionArgs = new String[4];
        selectionArgs[0] = Integer.toString(product);
        selectionArgs[1] = Integer.toString(level);
        selectionArgs[2] = Integer.toString(x);
        selectionArgs[3] = Integer.toString(y);

        Cursor cur = null;

        try {
            cur = db.query("tiles", fetchCol, fetchSelection, selectionArgs, null, null, null);
            if (cur.moveToFirst())
                return cur.getBlob(0);

            return null;

        } catch (Exception ex) {
            Log.e("TileManager", ex.getLocalizedMessage());
            return null;
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception ex) {
                    Log.e("TileManager", ex.getLocalizedMessage());
                    return null;
                }
            }
        }
    }

    /**
     * Only inserts: a tile already stored under the same product, level, x and y breaks the unique
     * constraint, so insertOrThrow fails, the error is logged and the stored image stays
     * unchanged.
     */
    public void putTile(int product, int level, int x, int y, byte[] data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("product", product);
        cv.put("level", level);
        cv.put("x", x);
        cv.put("y", y);
        cv.put("image", data);

        try {
            db.insertOrThrow("tiles", null, cv);
        } catch (Exception ex) {
            Log.e("TileManager", ex.getLocalizedMessage());
        }
    }

    /**
     * Removes every tile of one product across all levels; failures are logged, not thrown.
     */
    public void purgeTiles(int product) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "product = ?";
            String[] whereArgs = new String[1];
            whereArgs[0] = Integer.toString(product);

            db.delete("tiles", whereClause, whereArgs);


        } catch (Exception ex) {
            Log.e("purgeTiles", ex.getLocalizedMessage());
        }
    }

    /**
     * Unlike purgeTiles, exceptions from opening the database or deleting reach the caller.
     */
    public void purgeAllTiles(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("tiles",null,null);
    }

    /**
     * Reads the revision from the first meta row; returns 0 when the table is empty or the query
     * fails, the same value a new database is seeded with.
     */
    public int getProductConfigRevision() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] fetchCol = new String[1];
        fetchCol[0] = "revision";

        int result = 0;
        Cursor cur = null;
        try {
            cur = db.query("meta", fetchCol, null, null, null, null, null);
            if (cur.moveToFirst())
                result = cur.getInt(0);
        } catch (Exception ex) {
            Log.e("TileCacheDatabase", "getProductConfigRevision()" + ex.getLocalizedMessage());
            result = 0;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;

    }

    /**
     * Updates only the row with _id 0 that createMetaTable inserts; if that row is absent nothing
     * is written and no error is raised.
     */
    public void setProductConfigRevision(int revision) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("revision", revision);

        String[] whereArgs = new String[1];
        whereArgs[0] = "0";

        db.update("meta", cv, "_id = ?", whereArgs);
    }

    public void close() {
        dbReservation.release();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                String layersSql = "create table tiles (" +
                        "_id integer primary key autoincrement, " +
                        "product integer not null, " +
                        " level integer not null, " +
                        "x integer not null, " +
                        "y integer not null, " +
                        "image blob, " +
                        "unique (product, level, x, y))";

                // If creating the tiles table fails, createMetaTable is skipped and the error is
                // only logged.
                db.execSQL(layersSql);
                createMetaTable(db);
            } catch (Exception ex) {
                Log.e("onCreate", ex.getLocalizedMessage());
            }
        }

        private void createMetaTable(SQLiteDatabase db) {
            String sql = "create table meta (" +
                    "_id integer primary key, " +
                    "revision integer not null)";

            db.execSQL(sql);

            // Seeds the single row that getProductConfigRevision reads and
            // setProductConfigRevision updates.
            ContentValues cv = new ContentValues();
            cv.put("_id", 0);
            cv.put("revision", 0);
            db.insert("meta", null, cv);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration: a version change discards cached tiles and the stored revision, then
            // recreates the empty schema.
            db.execSQL("drop table if exists tiles");
            db.execSQL("drop table if exists meta");
            onCreate(db);
        }

    }

}
