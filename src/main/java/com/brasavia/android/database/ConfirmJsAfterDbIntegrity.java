/*
 * Checks the SQLite database that sits beside a downloaded zip and reports the outcome to a
 * wrapped ConfirmToJavascriptCallback. execute derives the .db path from the zip path, runs an
 * integrity check and refreshes the page numbers held by BrasaVia. It closes the database in a
 * finally block, then clears the download flag and passes the status on. It does this only when
 * the SharedVariables newspaper flags allow. unpackZip extracts a zip's entries into a directory.
 */
package com.brasavia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.callback.Callback;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ConfirmJsAfterDbIntegrity implements Callback {
	private ConfirmToJavascriptCallback confirmToJavascriptCallback;
	private String localFile;

	public ConfirmJsAfterDbIntegrity(String localFile, ConfirmToJavascriptCallback confirmToJavascriptCallback) {
		this.localFile = localFile;
		this.confirmToJavascriptCallback = confirmToJavascriptCallback;
	}
	
	public void execute(Boolean result) {	
		
		Log.d("D", "setNewspaperAndRead debug asynctask in callback confirmjs and downloadFileTask = " + SharedVariables.downloadFileTask);
		Log.d("D", "setNewspaperAndRead debug asynctask in callback confirmjs and setNewspaperFlag = " + SharedVariables.setNewspaperFlag);
		// Runs when no set-newspaper request is pending, or when one is and a task has started
		// since; otherwise nothing happens and the wrapped callback is not called.
		if (SharedVariables.setNewspaperFlag == false || (SharedVariables.setNewspaperFlag == true && SharedVariables.taskStartedSinceSetNewspaper == true)) {
			// status stays false if any step throws or the check returns no row.
			Boolean status = false;
			SQLiteDatabase db = null;
			try {
				Log.d("D", "4 page zip download debug 1, localFile = " + localFile);
				Log.d("D", "4 page zip download debug 1, localFile = " + localFile.replace("/data/data/com.telsavio.gridview.app/files/","."));

				
				// The File objects and log calls up to the integrity check only report sizes and
				// paths; they do not affect status.
				File localFile2 = new File(localFile);
				File myZipFile = new File(
						localFile.replace(
								"/data/data/com.telsavio.gridview.app/files",
								"."));

				   String root_sd =
						    localFile.replace(
								"/data/data/com.telsavio.gridview.app/files/",
								".");
				   File root_sdFile = new File(root_sd);
				   if (root_sdFile.exists()){
					   Log.d("D", "4 page zip download localfile4 info "+root_sdFile.length());
				  }
				   
				if(localFile2.exists()){
				Log.d("D", "4 page zip download localFile2 info "+localFile2.length());
				Log.d("D", "4 page zip download localFile2 absolute "+localFile2.getAbsolutePath());
				Log.d("D", "4 page zip download localFile2 can "+localFile2.getCanonicalPath());
				Log.d("D", "4 page zip download localFile2 parent "+localFile2.getParent());
				Log.d("D", "4 page zip download localFile2 name "+localFile2.getName());
				}
						
				// check db for integrity
				if (localFile.contains("_pagesZip")){
					// A pages zip maps by dropping "Zip", e.g. "a_pagesZip.zip" becomes
					// "a_pages.db"; other names swap the extension, so "a.zip" becomes "a.db".
					db = SQLiteDatabase.openDatabase(
							localFile.replace("Zip.zip", ".db"), null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}else{
					// Without CREATE_IF_NECESSARY a missing .db file makes openDatabase throw,
					// which leaves status false.
					db = SQLiteDatabase.openDatabase(
							localFile.replace(".zip", ".db"), null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);					
				}
				
				String sqlText;
				sqlText = "pragma integrity_check";
				Cursor c = db.rawQuery(sqlText, null);
				if (c.moveToFirst()) {
					// SQLite returns a single row "ok" for a sound file and rows describing
					// problems otherwise, so only "ok" in the first row counts as success.
					if (!c.getString(0).equals("ok")) {
						status = false;
					} else {
						status = true;
					}
				}
				BrasaVia.getPageNumbersInDb();
				// clean up cursor
				c.close();
			} catch (Exception e) {
				Log.d("D", "4 page db error " + e);
				e.printStackTrace();
			}
			finally {
				if (db != null) {
					db.close();
				}
			}
			
			// Cleared here before the wrapped callback, which clears it again after its JavaScript
			// call.
			BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
			// The wrapped callback inverts status, so a sound database reaches JavaScript as
			// false.
			confirmToJavascriptCallback.execute(status);
		}
		
	}
	
	/**
	 * Extracts each entry of path/zipname, writing it to path plus the entry name with no
	 * separator, so path must end with one; it returns true even when opening or reading fails.
	 */
	private boolean unpackZip(String path, String zipname)
	{       
	     Log.d("D", "4 page zip unpackZip 1");
	     String _location = path;
	     FileInputStream is = null;
	     try
	     {
	         is = new FileInputStream(path + "/" + zipname);
	     }
	     catch(FileNotFoundException e)
	     {
	         Log.d("D", "4 page zip unpackZip 2 e = " + e);
	         e.printStackTrace();
	     }
	     ZipInputStream zis = new ZipInputStream(is);
	     try 
	     {
	         Log.d("D", "4 page zip unpackZip 3");
	         ZipEntry ze;
	         while ((ze = zis.getNextEntry()) != null) 
	         {
	             System.out.println("unzipping " + ze.getName());
	             System.out.println("to: " + _location + ze.getName());
	             
	             if(ze.isDirectory()){
	            	 File f = new File(_location + ze.getName());
	                 f.mkdirs();
	             }else{
		             byte[] buffer = new byte[1024];
		             FileOutputStream fout = new FileOutputStream(_location + ze.getName());
		             int c = zis.read(buffer);
		             while (c > 0) 
		             {
		                 fout.write(buffer, 0, c);
		                 c = zis.read(buffer);
		             }
		             zis.closeEntry();
		             fout.close();
	             }
	         }               
	     }
	     catch(IOException e)
	     {
	    	 Log.d("D", "4 page zip unpackZip 4 e = " + e);
	         e.printStackTrace();
	     }

	    try {
			zis.close();
		} catch (IOException e) {
			Log.d("D", "4 page zip unpackZip  5 e = " + e);
			e.printStackTrace();
		}
	     return true;
	}
}
