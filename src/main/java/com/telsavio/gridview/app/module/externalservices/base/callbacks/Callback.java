package com.telsavio.gridview.app.module.externalservices.base.callbacks;

/**
 * Standard callback use to manage http request during a synchronous state
 */
public interface Callback
{
	/**
	 * This interface does not fix whether this runs before or after onSuccess or onError.
	 */
	void onFinish();

	/**
	 * Method called after a succeeded sychronous call
	 *
	 * @param value : the result of the call
	 */
	void onSuccess(Object value);

	/**
	 * Method called after an error occurred during a synchronous call
	 */
	void onError();
}
