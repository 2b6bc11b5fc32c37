/*
 * Keeps one static SQLite handle and path for a local "breaking" table that records tile items by
 * feed id. initialize opens or creates the database file and creates the table when sqlite_master
 * does not list it. Every other static method goes through breakingDbAvailable, which reopens the
 * handle with the remembered path when it is null or closed. putBreaking inserts an item as
 * unread, broken reports whether any row has the item's feed id, and brokenRead reports whether
 * such a row is not marked "1". Errors are swallowed and give false or zero.
 */
package com.telsavio.gridview.app.module.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.model.TileItem;

public class Breaking {

    /**
     * Set only by initialize after the path passes its check, so breakingDbAvailable treats null
     * as "never initialized" and otherwise uses it to reopen.
     */
    private static String breakingDbPath = null;
    /**
     * Shared by every static method; null until initialize runs, and still non-null but closed
     * after close().
     */
    private static SQLiteDatabase breakingDb = null;

    /**
     * A null or empty path throws before any state changes, so the previous path and handle stay
     * as they were. Later calls reopen the file, and the table check below skips creation.
     */
    public static void initialize(String path) throws Exception
    {
        Log.d("D", "FBreakingDebug initialize reached with database path " + path );           

        if( path == null || path.equals("") )
        {
            throw new Exception("Invalid path passed to breaking.initialize()");
        }

        breakingDbPath = path;
        breakingDb = SQLiteDatabase.openOrCreateDatabase( breakingDbPath, null );

        // see if the breaking table already exists
        Cursor c = breakingDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null );
        Boolean hasBreakingTable = false; 
        if( c.moveToFirst() ) 
        {   
            while (!c.isAfterLast()) 
            {   
                if( c.getString(0) != null && c.getString(0).equals("breaking") ) 
                {   
                    hasBreakingTable = true;
                    break;
                }
                c.moveToNext();
            }
        }

        c.close();

        if( !hasBreakingTable  )
        {
            Log.d("D", "BreakingDebug initialize breaking table not found, creating");
            // ar_id autoincrements, so each insert adds a new row. Every other column is TEXT,
            // including ar_priority and ar_read, so ordering and comparisons on them are textual.
            String CREATE_BREAKING_TABLE = "CREATE TABLE breaking ( " + 
                "ar_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ar_catId TEXT, " + 
                "ar_priority TEXT, " +
                "ar_title TEXT, " + 
                "ar_subtitle TEXT, " +
                "ar_summary TEXT, " +
                "ar_byline TEXT, " +
                "ar_source TEXT, " +
                "ar_htmlbody TEXT, " +
                "ar_thumb TEXT, " +
                "ar_image TEXT, " +
                "ar_articledate TEXT, " +
                "ar_read TEXT, " +
                "ar_feedId TEXT )";           

           breakingDb.execSQL( CREATE_BREAKING_TABLE );
        } else {
           Log.d("D", "BreakingDebug initialize breaking table was found!");
        }
        Log.d("D", "BreakingDebug initialize returning");
    }

    /**
     * Instance method that acts on the static handle; after it runs, the next static call sees
     * isOpen false and reopens through breakingDbAvailable.
     */
    public void close()
    {
        if( breakingDb != null )
        {
            breakingDb.close();
        }   
    }  
    /**
     * Row count of the table; 0 when the database cannot be opened or the query throws, because
     * the exception is swallowed.
     */
    public static int getBreakingCount()
    {
        int count = 0;

        try
        {
            if( breakingDbAvailable() )
            {
                String query = "SELECT * FROM breaking ORDER BY ar_priority DESC";
                Cursor c = breakingDb.rawQuery(query, null);

                // moveToFirst is false only for an empty result, so both branches close the cursor
                // and count equals the number of rows.
                if( c.moveToFirst() )
                {
                    count = c.getCount();
                    c.close();                    
                }
                else
                {
                    c.close();                    
                    count = 0;
                }
            }
        } catch (Exception e) { }

        return count;
    }

	/**
	 * Inserts one row for a non-null item when the database is available. Nothing checks for an
	 * existing feed id, so two calls for one item leave two rows, and broken still returns true.
	 */
	public static void putBreaking(TileItem breaking) {
        Log.d("D", "BreakingDebug putBreaking reached");

        if(breaking != null)
        {
            Log.d("D", "BreakingDebug putBreaking reached 0.1");
        }

        if( !breakingDbAvailable() )
        {
            Log.d("D", "BreakingDebug putBreaking reached 0.2");
        }

		SharedFunctions.getContext();
		if (breaking != null && breakingDbAvailable()) {
            Log.d("D", "BreakingDebug putBreaking reached 2" );
			try {
				ContentValues values = new ContentValues();
				values.put("ar_catId", breaking.getCategory());
				values.put("ar_priority", breaking.getPriority());
				values.put("ar_title", breaking.getTitle());
				values.put("ar_subtitle", breaking.getSubtitle());
				values.put("ar_summary", breaking.getSummary());
				values.put("ar_byline", breaking.getByline());
				values.put("ar_source", breaking.getSource());
				values.put("ar_htmlbody", breaking.getHtml_Body());
				values.put("ar_thumb", breaking.getThumbnail());
				values.put("ar_image", breaking.getImage());
				values.put("ar_articledate", breaking.getLast_update());
				values.put("ar_feedId", breaking.getFeed_id());
				// New rows start as "0", which brokenRead counts as not read.
				values.put("ar_read", "0");

                breakingDb.insert( "breaking", null, values );
                Log.d("D", "BreakingDebug putBreaking reached 3 " + breaking.getTitle() + " id = " + breaking.getFeed_id() );

            } catch (Exception e) {
                Log.d("D", "BreakingDebug exception in putBreaking when building sql statement, returning");
                e.printStackTrace();
            }
        }
    }

	/**
	 * True when at least one row has the item's feed id; false for a null item, an unavailable
	 * database or a query error.
	 */
	public static boolean broken(TileItem breaking) {

        boolean result = false;

        Log.d("D", "BreakingDebug broken reached");

		if ( breaking != null && breakingDbAvailable()){
            Log.d("D", "BreakingDebug broken db is available, querying title = " + breaking.getTitle() + " id = " + breaking.getFeed_id() );
			try {
				String b_feed_id = breaking.getFeed_id();
				String select = "SELECT * from breaking WHERE ar_feedId = ?;";
				// String.valueOf binds a null feed id as the text "null" rather than SQL NULL.
				Cursor c = breakingDb.rawQuery(select, new String[] { String.valueOf(b_feed_id) });
				
				if (c.moveToFirst()) {
                    Log.d("D", "BreakingDebug broken found the entry in db, returning true");
                    c.close();
                    return true;
				} 
                c.close();
			} catch (Exception e) {
				return result;
			}
            Log.d("D", "BreakingDebug broken did not find the entry in db, returning false");

		} else {
            Log.d("D", "BreakingDebug broken database not available, returning false");
		}
		return result;
	}

	/**
	 * Same lookup as broken, but it only counts rows whose ar_read is not "1". A row from
	 * putBreaking holds "0" and matches, and a row holding "1" does not.
	 */
	public static boolean brokenRead(TileItem breaking) {

        boolean result = false;

        Log.d("D", "BreakingDebug brokenRead broken reached");

		if ( breaking != null && breakingDbAvailable()){
            Log.d("D", "BreakingDebug brokenRead broken db is available, querying title = " + breaking.getTitle() + " id = " + breaking.getFeed_id() );
			try {
				String b_feed_id = breaking.getFeed_id();
				String select = "SELECT * from breaking WHERE ar_feedId = ?" + " and ar_read" + "!=" + "\"1\";";
				Cursor c = breakingDb.rawQuery(select, new String[] { String.valueOf(b_feed_id) });

				if (c.moveToFirst()) {
                    Log.d("D", "BreakingDebug brokenRead broken found the entry in db, returning true");
                    c.close();
                    return true;
				} 
                c.close();
			} catch (Exception e) {
				return result;
			}
            Log.d("D", "BreakingDebug brokenRead broken did not find the entry in db, returning false");

		} else {
            Log.d("D", "BreakingDebug brokenRead broken database not available, returning false");
		}
		return result;
	}

    // Use this to check if the database is available, if not it initializes it
    private static boolean breakingDbAvailable()
    {
        Log.d("D", "BreakingDebug breakingDbAvailable reached");

        if( breakingDb == null || !breakingDb.isOpen() ) 
        {
            if( breakingDbPath == null || breakingDbPath.equals("") )
            {
                Log.d("D", "BreakingDebug breakingDbAvailable returning false 2");
                return false;
            }

            // try to initialize again
            try
            {
                initialize( breakingDbPath );
            } catch ( Exception e ) 
            {
                Log.d("D", "BreakingDebug breakingDbAvailable returning false 1");
                return false;
            }

            if( breakingDb == null || !breakingDb.isOpen() ) {
                Log.d("D", "BreakingDebug breakingDbAvailable returning false 2");
                return false;
            } else {
                Log.d("D", "BreakingDebug breakingDbAvailable returning true 2");
                return true;
            }
        } else {
            Log.d("D", "BreakingDebug breakingDbAvailable returning true 1");
            return true;
        }
    }
}
