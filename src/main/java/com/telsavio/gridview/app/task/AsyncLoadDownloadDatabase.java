/*
 * Downloads a database archive in the background while a progress dialog is shown, then unpacks it
 * and reports the outcome. The source address is read from shared preferences and given a default
 * protocol. The bytes are written to feed.zip in the app's private files directory. Once the
 * background step ends, feed.zip is unzipped to feed.db on the main thread, the dialog is
 * dismissed and the listener receives the success flag.
 */
package com.telsavio.gridview.app.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.telsavio.gridview.app.dialog.RssProgressDialog;
import com.telsavio.gridview.library.constant.IntegerConstant;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncLoadDownloadDatabase extends AsyncTask<Void, Void, Boolean> {
	
	/** Logging Tag */
	private static final String TAG = "ASYNC_DOWNLOAD_DATABASE";

	/** Activity */
	private Activity mActivity;
	
	/** Callback Download Finish */
	private OnDownloadFinishListener listener;
	
	/** Progress Dialog */
	private RssProgressDialog rssProgressDialog;
	
	/** Timeout */
	private int timeout;
	
	/**
	 *	Constructor
	 */
	public AsyncLoadDownloadDatabase(Activity mActivity, OnDownloadFinishListener listener) {
		this.mActivity = mActivity;
		this.listener = listener;
		this.rssProgressDialog = new RssProgressDialog();
		this.timeout = IntegerConstant.DEFAULT_TIMEOUT;
	}
	
	/**
	 *	Constructor
	 */
	public AsyncLoadDownloadDatabase(Activity mActivity, OnDownloadFinishListener listener, int timeout) {
		this.mActivity = mActivity;
		this.listener = listener;
		this.rssProgressDialog = new RssProgressDialog();
		this.timeout = timeout;
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the main thread before the download starts; the same dialog is dismissed in
		// onPostExecute.
		rssProgressDialog.init(mActivity).show();
		Log.d(TAG, "task start");
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		InputStream input = null;
	    FileOutputStream output = null;
	    HttpURLConnection connection = null;
		
		String feedUrl = SharedPreferencesUtils.getString(mActivity, "enter2", "DbPath");
		boolean result = false;
		try {
			feedUrl = StringUtils.addProtocolDefault(feedUrl);
            URL url = new URL(feedUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();

            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            // remove old db and zip files when both exist
			File DBfile = new File(mActivity.getFilesDir() + "/feed.db");
			File DBfilezip = new File(mActivity.getFilesDir() + "/feed.zip");
			// The old files are removed only when both are present; feed.zip is still overwritten
			// below, because openFileOutput with MODE_PRIVATE replaces the file's contents.
			if (DBfile.exists() && DBfilezip.exists()) {
				if (DBfile.delete()) {
					Log.d(TAG, "deleted db file");
				}
				if (DBfilezip.delete()) {
					Log.d(TAG, "deleted zip file");
				}
			}
            
            output = mActivity.openFileOutput("feed.zip", Context.MODE_PRIVATE);

            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                // close the stream when the task is cancelled
                if (isCancelled()) {
                    input.close();
                }
                if (count > 0) // only if bytes were read
                    output.write(data, 0, count);
            }
            // Reached only after the whole stream has been copied without an exception; any
            // failure earlier leaves result false.
            result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// An error while closing either stream turns an otherwise successful download into a
			// failure.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				result = false;
			}
			
			if (connection != null)
				connection.disconnect();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		Log.d(TAG, "task stop with " + (result ? "success" : "error") + " at " + System.currentTimeMillis());
		try {
			// unzip file, after check exist feed.zip or not
			File feedZip = new File(mActivity.getFilesDir() + "/feed.zip");
			// Unzipping is skipped after a failed download, so feed.db is only rebuilt from a
			// complete archive.
			if (result && feedZip.exists()) {
				Utils.unZip(mActivity, "feed.zip", "feed.db");
			}
		} catch (Exception e) {
			// An unzip error is only printed; the listener below still receives the download
			// result.
			e.printStackTrace();
		}
		rssProgressDialog.dismiss();
		if (listener != null) 
			listener.onDownloadFinished(result, null);
	}
}
