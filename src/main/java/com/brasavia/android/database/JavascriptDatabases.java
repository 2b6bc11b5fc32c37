/*
 * Keeps one open SQLiteDatabase per file name under a base directory and runs SQL from callers
 * against them. A null name always means the default database. executeQuery sends statements
 * starting with CREATE or DROP to execSQL and all others to rawQuery. It reopens a cached handle
 * that was closed, and wraps the cursor with the last inserted id in an SqlResultSet. close and
 * closeAll close handles and drop them from the cache.
 */
package com.brasavia.android.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JavascriptDatabases {

  private File mDbsBaseDir;
  /**
   * Keyed by file name relative to mDbsBaseDir; entries are added on first use and removed by the
   * close methods.
   */
  private HashMap<String, SQLiteDatabase> mDbs = new HashMap<String, SQLiteDatabase>();
  private String mDefaultDb = "localstorage.db";
	  
  public JavascriptDatabases(File dbsBaseDir) {
    mDbsBaseDir = dbsBaseDir;
    if (!mDbsBaseDir.exists()) {
      mDbsBaseDir.mkdirs();
    }
  }

  public JavascriptDatabases setDefaultDb(String filename) {
    // A null name leaves the current default unchanged.
    mDefaultDb = filename == null ? getDefaultDb() : filename;
    return this;
  }
  
  public String getDefaultDb() {
    return mDefaultDb;
  }

  private SQLiteDatabase getDatabase(String filename) {
	  
	if (filename==null){
		filename = getDefaultDb();
	}
	if (!mDbs.containsKey(filename)){
		// Opened once per key; later calls return the cached handle even if it has since been
		// closed.
		mDbs.put(filename, SQLiteDatabase.openDatabase(getAbsoluteDbPath(filename), null, SQLiteDatabase.CREATE_IF_NECESSARY));		
	}
    return mDbs.get(filename);
  }

  private String getAbsoluteDbPath(String filename) {
    return mDbsBaseDir.getAbsolutePath() + "/" + filename;
  }

  public SqlResultSet executeQuery(String fileName,final String query,final String[] args) {
	  
    SQLiteCursor c = null;
    SqlResultSet resultSet = null;
    try {
      if (isRawQuery(query)) {
		SQLiteDatabase db = getDatabase(fileName);
		// A cached handle closed elsewhere stays in the map. This branch drops it and opens a
		// new handle, which is cached in its place.
		if (db.isOpen() == false){
			mDbs.remove(fileName == null ? getDefaultDb() : fileName);
			c = (SQLiteCursor) getDatabase(fileName).rawQuery(query,args);
			resultSet = new SqlResultSet(c,1);
			resultSet.setLastInsertedId(getLastInsertedId(fileName));
		} else {
			c = (SQLiteCursor) db.rawQuery(query,args);
			resultSet = new SqlResultSet(c,1);
			resultSet.setLastInsertedId(getLastInsertedId(fileName));
		}
      } else {
    	SQLiteDatabase db = getDatabase(fileName);
        db.execSQL(query);
        // c is still null on this path, so the result set holds no cursor.
        resultSet = new SqlResultSet(c,1);
        resultSet.setLastInsertedId(getLastInsertedId(fileName));
      }
    } catch (SQLException e) {
    	Log.d("D","5493 Exception for SQL");
    	if (resultSet != null){
    		Log.d("D","54932 Closing result set sql ite curson");
    		resultSet.closeSqliteCursor();
    	}
    	if (c != null){
    		Log.d("D","54932 Exception for SQL");
    		c.close();
    	}
		resultSet = new SqlResultSet(c,null).setException(e);
    	Log.d("D","5493 Exception for SQL resultSet = " + resultSet.getException());
    } catch (Exception e){
    	e.printStackTrace();    	
    }
    return resultSet;
  }

  private static boolean isRawQuery(String query) {
    // The prefix test is case-sensitive: "create table t" goes to rawQuery, while "CREATE TABLE t"
    // goes to execSQL.
    return !query.startsWith("CREATE") && !query.startsWith("DROP");
  }

  public void close(String aDbName) {
	// For a name not yet cached, getDatabase opens the file, creating it if needed, just to close
	// it.
	getDatabase(aDbName).close();
	mDbs.remove(aDbName == null ? getDefaultDb() : aDbName);
  }
	
  public void closeAll() {
    // iterate over a copy, close() removes entries from the map
    for(String each : new ArrayList<String>(mDbs.keySet())){
	  close(each);
    }
  }
  
  /**
   * Remove the 'two' db object from storage without closing it
   */
  public void closeAllSafely() {
    Iterator<Map.Entry<String, SQLiteDatabase>> i = mDbs.entrySet().iterator();
    while (i.hasNext()){
    	if ("two".equals(i.next().getKey())){
    		i.remove();
    	}
    }
  }  

  public File getDbDir() {
    return mDbsBaseDir;
  }

  public boolean tableExistsOn(String aTableName, String aDbName) {
	    String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?;";
	    // A null table name is bound as the string "null".
	    SQLiteCursor c = (SQLiteCursor) getDatabase(aDbName).rawQuery(sql, new String[] { String.valueOf(aTableName) });
	    boolean exists = c.moveToFirst();
	    c.close();
	    return exists;
	  }

  public int getLastInsertedId(String dbName) {
		// Returns 0 when the query fails, yields no row, or gives a negative value; the id comes
		// from the cached handle's connection.
		int id = 0;
		SQLiteCursor c = null;
		try {
			c = (SQLiteCursor) getDatabase(dbName).rawQuery("SELECT last_insert_rowid()", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null) {
			if (c.moveToFirst()) {  
				id = c.getInt(0);
			}
			if (id < 0) { 
				id = 0;
			}
			c.close();
		}
		return id;
	}
  
}
