/*
 * Clears the halt-confirm flag, sends the inverted result with the stored lun to
 * confirmToJavascript, then clears the pages-db download flag.
 */
package com.brasavia.android.callback;

import android.util.Log;

import com.brasavia.android.BrasaVia;

public class ConfirmToJavascriptCallback implements Callback {

	private String mLun;

	public ConfirmToJavascriptCallback(String lun) {
		mLun = lun;
	}

	public void execute(Boolean result) {
		// A true result is sent on as false.
		boolean toJavascript = !result;
		
		Log.d("D", "haltjsconfirm debug 2 setting haltJSConfirm = false;");
		BrasaVia.getInstance().haltJSConfirm = false;
		BrasaVia.getInstance().confirmToJavascript(mLun, toJavascript);
		BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
		
	}

}
