package com.telsavio.pushnotification.adm;

import android.content.Context;

import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.task.BaseAsyncTask;

public class ADMEnableAndRegister extends BaseAsyncTask {
	
	private Context context;

	/**
	 * public constructor with callback method
	 * @param  listener listener A callback to @onDownloadFinished when the async task is finished
	 */
	public ADMEnableAndRegister(OnDownloadFinishListener listener, String key, Context context) {
		super(listener, key, false);
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		RSSReaderADM rssADM = new RSSReaderADM(context);
		
		rssADM.registerADM(context);
		
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Like here we invoke the call back
		if (listener != null) {
	    	listener.onDownloadFinished(result, key);
	    } 
	}
}
