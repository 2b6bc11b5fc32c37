/*
 * Checked exception that adds no fields or behavior; each constructor hands its arguments
 * unchanged to Exception.
 */
package com.telsavio.gridview.app.module.externalservices.base.exceptions;

import android.support.annotation.RequiresApi;

public class NullViewException extends Exception
{
	public NullViewException()
	{
	}

	public NullViewException(String message)
	{
		super(message);
	}

	public NullViewException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NullViewException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The constructor taking suppression and stack-trace flags is marked for Android API level 24
	 * and above.
	 */
	@RequiresApi(api = 24)
	public NullViewException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
	{
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
