/*
 * Checked exception that adds no fields or behavior; each of its constructors hands its arguments
 * unchanged to the matching Exception constructor, so callers must declare or catch it.
 */
package com.telsavio.gridview.app.module.externalservices.base.exceptions;

public class IllegalValueExeption extends Exception
{
	public IllegalValueExeption()
	{
	}

	public IllegalValueExeption(String message)
	{
		super(message);
	}

	public IllegalValueExeption(String message, Throwable cause)
	{
		super(message, cause);
	}

	public IllegalValueExeption(Throwable cause)
	{
		super(cause);
	}

	public IllegalValueExeption(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
	{
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
