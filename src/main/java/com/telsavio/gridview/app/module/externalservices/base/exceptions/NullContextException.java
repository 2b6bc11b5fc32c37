package com.telsavio.gridview.app.module.externalservices.base.exceptions;

/**
 * Thrown when a filter view is asked for its layout but was built without a context. Checked, like the other exceptions of this package.
 */
public class NullContextException extends Exception
{
	public NullContextException(String message)
	{
		super(message);
	}
}
