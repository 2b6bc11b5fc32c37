package com.telsavio.gridview.app.module.externalservices.base.exceptions;

/**
 * Thrown when a mandatory filter has no valid value. Checked, like the other exceptions of this package.
 */
public class RequiredException extends Exception
{
	public RequiredException(String message)
	{
		super(message);
	}
}
