/*
 * Builds and runs read queries against a feed database that join playlist, article and category
 * tables, and turns the rows into TileItem objects through PresentationObjectHelper.toTileItem.
 * Query methods share mDB through openDB, so the owner must call closeDB. getQuery only returns
 * SQL text for a sort mode. getSpan and getTargeting parse a tile's priority string, either "WxH"
 * or JSON keyed by column count "2", "3" and "4", into a size along one axis and into row, column
 * and position targeting. The favorites database has its own path and its own open and close
 * methods.
 */
package com.telsavio.gridview.app.module.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.model.TileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * <p/>
 * This class handles all database queries loading tablet and phone specific items app.
 *
 * @class: DatabaseHandler
 */
public class DatabaseHandler {

    private static final String TAG = "DB_HANDLER";

    /**
     * Each query method calls openDB(), which reuses mDB while it is open and opens a new handle otherwise.
     */
    String mPathDB;
    /**
     * Opened lazily by openDB, not in the constructor. It stays shared until closeDB.
     */
    SQLiteDatabase mDB;
    String mPathFavoritesDB;
    /**
     * Used only by openFavoritesDB and closeFavoritesDB; none of the query methods here read it.
     */
    SQLiteDatabase mFavoritesDB;

	/**
	 * Computed once in the constructor, so getSpan uses the same tablet or phone branch for the
	 * life of this instance.
	 */
	boolean isTablet;
	Context mContext;
	SharedPreferences mPrefs;

	public DatabaseHandler(Context context) {
        mContext = context;
		isTablet = SharedFunctions.isTablet(mContext);

        mPathDB = context.getFilesDir().getPath().concat( "/feed.db" );
        mPathFavoritesDB = context.getFilesDir().getPath().concat( "/rssreader_favorites.db" );

        mPrefs = mContext.getSharedPreferences( "enter2", 0 );
	}

	public String getPathDB() {
        return mPathDB;
    }

    public void setPathDB(String path) {
        mPathDB = path;
    }

    public boolean openDB() {
        if (mDB != null && mDB.isOpen()) {
            return true;
        }
        // open database without localized collators
        mDB = SQLiteDatabase.openDatabase( getPathDB(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return mDB.isOpen();
    }

    public void closeDB() {
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
        }
    }

    public String getPathFavoritesDB() {
        return mPathFavoritesDB;
    }

    public void setPathFavoritesDB(String path) {
        mPathFavoritesDB = path;
    }

    public boolean openFavoritesDB() {
        // open database without localized collators
        mFavoritesDB = SQLiteDatabase.openDatabase( getPathFavoritesDB(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return mFavoritesDB.isOpen();
    }

    public void closeFavoritesDB() {
        if (mFavoritesDB != null && mFavoritesDB.isOpen())
        {
            mFavoritesDB.close();
        }
    }

    /**
     * A null sortMethod throws at the first equals. An unrecognized value such as "Grid" gets the
     * default home-category query.
     */
    public String getQuery(String sortMethod, String searchQuery, String category) {

		// Reformat the sort query.
		if (sortMethod.equals("Refine") && category.equals(SharedFunctions.getHomeCategoryName(mContext))) {
			sortMethod = "Default";
		}

		// Select appropriate sortQuery
		String toReturn;

		switch (sortMethod) {
		case "Title":
			toReturn = "SELECT ar_id, ar_catId, ar_priority, ar_title, ar_subtitle, ar_summary, ar_byline, ar_source, ar_htmlbody, ar_thumb, ar_image, ar_articledate, ar_feedId FROM "
					+ "article "
					+ "ORDER BY replace(ar_title, '', '') ASC;";
			break;
		case "Date":
			toReturn = "SELECT ar_id, ar_catId, ar_priority, ar_title, ar_subtitle, ar_summary, ar_byline, ar_source, ar_htmlbody, ar_thumb, ar_image, ar_articledate, ar_feedId FROM "
					+ "article "
					+ "ORDER BY ar_updatedate ASC";
			break;
		case "Refine":
			// Skips rows whose priority matches '{...p...}'; the Special query below selects
			// exactly those rows instead, and orders by playlist id descending instead of
			// ascending.
			toReturn = "SELECT * from playlist,article,category "
					+ "where ar_id=pl_arId "
					+ "and ar_priority not like '%{%p%}%' "
					+ "and pl_priority not like '%{%p%}%' "
					+ "and pl_catListId=ca_id "
					+ "and ca_label = \""
					+ escapeLiteral(category, '"')
					+ "\" "
					+ "and ar_catId != pl_arId "
					+ "ORDER BY pl_id ASC;";
			break;
		case "Favorites":
			toReturn = "SELECT * FROM favorites";
			break;
		case "Search":
			// escape quotes so the search text stays inside the SQL literal
			String escapedQuery = String.valueOf(searchQuery).replace("'", "''");
			toReturn = "SELECT * FROM article "
					+ "WHERE ar_htmlbody LIKE '%" + escapedQuery + "%' "
					+ "OR ar_title LIKE '%" + escapedQuery + "%';";
			break;
		case "Special":
			toReturn = "SELECT * from playlist,article,category "
					+ "where ar_id=pl_arId and pl_priority like '%{%p%}%' "
					+ " and pl_catListId=ca_id "
					+ "and ca_label = \""
					+ escapeLiteral(SharedFunctions.getHomeCategoryName(mContext), '"')
					+ "\" "
					+ "and ar_catId != pl_arId "
					+ "ORDER BY pl_id DESC;";
			break;
		default:
			// Joins category twice: a links the playlist's list to the home label, and b links
			// each article to its own category.
			toReturn = "select * from playlist, article, category as a, category as b "
				+ "WHERE ar_id = pl_arId "
				+ "AND pl_catListId = a.ca_id "
				+ "AND ar_catId = b.ca_id "
				+ "AND a.ca_label ='"
				+ escapeLiteral(SharedFunctions.getHomeCategoryName(mContext), '\'') + "';";
			break;
		}

		return toReturn;
	}

	// doubles the quote character so the value stays inside the quoted SQL literal
	private static String escapeLiteral(String value, char quote) {
		String q = String.valueOf(quote);
		return String.valueOf(value).replace(q, q + q);
	}

	/**
	 * Starts at 1.0, the list layout step may replace that, and a priority that parses then
	 * overrides both. rowOrColumn 1 takes the first number of a "WxH" size, and any other value
	 * takes the second.
	 */
	public double getSpan(String priority, String currentSortMethod, int currentNumberOfColumns, int rowOrColumn) {

		double toReturn = 1.0;

		// handle the case of a list layout
		if (currentSortMethod.equals("ListLayout")) {
			// Tablet list spans are 1 for rowOrColumn 1, otherwise 4 when the orientation is
			// undefined and 3 when it is set; phones use 3 and 2.
			if (isTablet) {
				int orientation = mContext.getResources().getConfiguration().orientation;

				if (orientation == Configuration.ORIENTATION_UNDEFINED) {
					if (rowOrColumn == 1) {
						toReturn = 1.0;
					} else {
						toReturn = 4.0;
					}
				} else {
					if (rowOrColumn == 1) {
						toReturn = 1.0;
					} else {
						toReturn = 3.0;
					}
				}
			} else {
				int orientation = mContext.getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_UNDEFINED) {
					if (rowOrColumn == 1) {
						toReturn = 1.0;
					} else {
						toReturn = 3.0;
					}
				} else {
					if (rowOrColumn == 1) {
						toReturn = 1.0;
					} else {
						toReturn = 2.0;
					}
				}
			}
		}

		// handle a plain "WxH" priority string
		if (priority.length() == 3 || priority.contains("x0.5")) {
			String[] splitPriority = priority.split("x");
			if (rowOrColumn == 1) {
				toReturn = Double.parseDouble(splitPriority[0]);
			} else {
				toReturn = Double.parseDouble(splitPriority[1]);
			}
		// handle the case of normal operation
		} else if (priority.length() > 3) {
			JSONObject mainObject;
			JSONObject object2;
			JSONObject object3;
			JSONObject object4;

			try {
				mainObject = new JSONObject(priority);
				object2 = mainObject.getJSONObject("2");
				object3 = mainObject.getJSONObject("3");
				object4 = mainObject.getJSONObject("4");

				// Get the tile sizes
				String value2Tablet = object2.getString("D");
				String value2Phone = object2.getString("d");
				
				String value3Tablet = object3.getString("D");
				String value3Phone = object3.getString("d");

				String value4Tablet = object4.getString("D");
				String value4Phone = object4.getString("d");

				// Example: on a phone with 3 columns, object "3" with "d" set to "2x1" gives 2.0
				// for rowOrColumn 1. Column counts other than 2, 3 or 4 keep the earlier value.
				switch (currentNumberOfColumns) {
				case 2:
					if (isTablet) {
						String[] splitPriority = value2Tablet.split("x");
						if (rowOrColumn == 1) {
							toReturn = Double.parseDouble(splitPriority[0]);
						} else {
							toReturn = Double.parseDouble(splitPriority[1]);
						}
					} else {
						String[] splitPriority = value2Phone.split("x");
						if (rowOrColumn == 1) {
							toReturn = Double.parseDouble(splitPriority[0]);
						} else {
							toReturn = Double.parseDouble(splitPriority[1]);
						}
					}
                    break;
				case 3:
					if (isTablet) {
						String[] splitPriority = value3Tablet.split("x");
						if (rowOrColumn == 1) {
							toReturn = Double.parseDouble(splitPriority[0]);
						} else {
							toReturn = Double.parseDouble(splitPriority[1]);
						}
					} else {
						String[] splitPriority = value3Phone.split("x");
						if (rowOrColumn == 1) {
							toReturn = Double.parseDouble(splitPriority[0]);
						} else {
							toReturn = Double.parseDouble(splitPriority[1]);
						}
					}
                    break;
				case 4:
					if (isTablet) {
						String[] splitPriority = value4Tablet.split("x");
						if (rowOrColumn == 1) {
							toReturn = Double.parseDouble(splitPriority[0]);
						} else {
							toReturn = Double.parseDouble(splitPriority[1]);
						}
					} else {
						String[] splitPriority = value4Phone.split("x");
						if (rowOrColumn == 1) {
							toReturn = Double.parseDouble(splitPriority[0]);
						} else {
							toReturn = Double.parseDouble(splitPriority[1]);
						}
					}
                    break;
                default:
                    break;
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return toReturn;
	}

	/**
	 * Non-JSON priorities such as "2x1", a missing "2", "3" or "4" object, and column counts
	 * outside 2 to 4 all give an empty map. A key missing after earlier puts leaves the map partly
	 * filled.
	 */
	public HashMap<String, String> getTargeting(String priority, int currentNumberOfColumns) {

		HashMap<String, String> toReturn = new HashMap<String, String>();
		JSONObject mainObject;
		JSONObject object2;
		JSONObject object3;
		JSONObject object4;

		try {
			mainObject = new JSONObject(priority);
			object2 = mainObject.getJSONObject("2");
			object3 = mainObject.getJSONObject("3");
			object4 = mainObject.getJSONObject("4");

			// Get the targeting
			switch (currentNumberOfColumns) {
			case 2:
				toReturn.put("rowTargeting",
						String.valueOf(object2.getInt("y")));
				toReturn.put("columnTargeting",
						String.valueOf(object2.getInt("x")));
				toReturn.put("positionTargeting",
						String.valueOf(object2.getInt("p")));
                break;
			case 3:
				toReturn.put("rowTargeting",
						String.valueOf(object3.getInt("y")));
				toReturn.put("columnTargeting",
						String.valueOf(object3.getInt("x")));
				toReturn.put("positionTargeting",
						String.valueOf(object3.getInt("p")));
                break;
			case 4:
				toReturn.put("rowTargeting",
						String.valueOf(object4.getInt("y")));
				toReturn.put("columnTargeting",
						String.valueOf(object4.getInt("x")));
				toReturn.put("positionTargeting",
						String.valueOf(object4.getInt("p")));
                break;
            default:
                break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return toReturn;
	}

	public List<TileItem> getItemsByCategory(String cat) {

		Cursor mCursor = null;

        // Matches the label as given or with a "~" prefix, plus every article whose ar_catId is
        // 9999. Entries whose priority contains "p" in double quotes are dropped unless it also
        // contains "show".
        String query = "SELECT * FROM playlist AS p " + 
            "JOIN article AS a ON a.ar_id = p.pl_arId " + 
            "JOIN category AS c ON c.ca_id = p.pl_catListId " + 
            " WHERE ( c.ca_label = ? OR c.ca_label = ? OR ar_catId = 9999 ) " +
            " AND ( pl_priority NOT LIKE '%%\"p\"%%' OR pl_priority LIKE '%%show%%') " +
            " ORDER BY p.pl_id ASC;";

        // If openDB returns false the cursor stays null and the list comes back empty; a null cat
        // is bound as the text "null".
        if (openDB()) mCursor = mDB.rawQuery(query, new String[] { String.valueOf(cat), "~" + cat });
        List<TileItem> items = new ArrayList<TileItem>();

        if (mCursor != null && mCursor.getCount() > 0) {
            // The cursor starts before the first row, so this moveToNext reaches row one before
            // the loop starts.
            mCursor.moveToNext();
            while (!mCursor.isAfterLast()) {
                items.add(PresentationObjectHelper.toTileItem(mCursor));
                mCursor.moveToNext();
            }
        }
        if (mCursor != null) mCursor.close();

		return items;
	}
	
	public List<TileItem> getItemsByFeedId(String feedId) {
		Cursor mCursor = null;

        // The subquery picks one playlist list that is the category of the article with this feed
        // id, and the outer query returns every item in that list. With no such entry the subquery
        // gives NULL and the list is empty.
        String query = "SELECT * FROM article, category, playlist " +
            "WHERE pl_arId = ar_id " + 
            "AND pl_catListId = ca_id "+
            "AND pl_catListId = ( "+
            "SELECT pl_catListId FROM playlist, article "+
            "WHERE ar_id = pl_arId "+
            "AND pl_catListId = ar_catId "+
            "AND ar_feedId = ? LIMIT 1 );";

        if (openDB()) mCursor = mDB.rawQuery(query, new String[] { String.valueOf(feedId) });
        List<TileItem> items = new ArrayList<TileItem>();

        if (mCursor != null && mCursor.getCount() > 0) {
        	mCursor.moveToNext();
        	while (!mCursor.isAfterLast()) {
                    items.add(PresentationObjectHelper.toTileItem(mCursor));
                    mCursor.moveToNext();
        	}
        }
        if (mCursor != null) mCursor.close();

		return items;
	}

	public String getCategoryFromFeedId(String feedId) {
		Cursor mCursor = null;
		// Returned when no article matches or the database is not open; with several matches, the
		// label from the first row is used.
		String category = "Home";

        String query = "SELECT ca_label AS category FROM article, category " +
            "WHERE ar_catId = ca_id "+ 
            "AND ar_feedId = ?";

		if (openDB())
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(feedId) });

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToNext();
			category = mCursor.getString(mCursor.getColumnIndex("category"));
		}
		if (mCursor != null) mCursor.close();

		return category;
	}

	/**
	 * Returns the first matching article with its category columns, or null when nothing matches
	 * or the database is not open.
	 */
	public TileItem getArticleFromFeedId(
			String feedId) {
		Cursor mCursor = null;

		String query = "SELECT * FROM article, category "
			+ "WHERE ar_feedId = ? "
			+ "AND ar_catId = ca_id;";

		if (openDB())
			mCursor = mDB.rawQuery(query, new String[] { String.valueOf(feedId) });

		TileItem item = null;

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToNext();
			item = PresentationObjectHelper.toTileItem(mCursor);
		}
		if (mCursor != null) mCursor.close();

		return item;
	}
}
