/*
 * Error callback that clears the halt-confirm flag and runs xc_validationErrorCheck in the page
 * with the stored message.
 */
package com.brasavia.android.callback;

import android.util.Log;

import com.brasavia.android.BrasaVia;

public class TaValidationErrorCallback implements ErrorCallback {

	private String mMessage;
	private int mResponseCode;
	
	public TaValidationErrorCallback(){
		this.mResponseCode = 200;
	}
	
	public void setErrorMessage(String message) {
		this.mMessage = message;
	}

	public void setResponseCode(int code) {
		this.mResponseCode = code;
	}

	public void execute(Boolean result) {
		BrasaVia.getInstance().haltJSConfirm = false;
		Log.d("D", "haltjsconfirm debug 1 setting haltJSConfirm = false;");
		// The message goes into the script unquoted, so it must already be a JavaScript
		// expression.
		BrasaVia.getInstance().loadUrl(
				"javascript: xc_validationErrorCheck("+this.mMessage+");");
	}

}
