package com.telsavio.gridview.app.module.externalservices.base.filters;

/**
 * Different callback events
 */
public enum Event
{
	/**
	 * Represent the pressed search button on a keyboard.
	 */
	SEARCH,
	/**
	 * Indicate an action when the last value of a filter has been reached.
	 */
	DONE,
	/**
	 * Indicate an action when a new value has been definitely setted.
	 */
	NEW_VALUE;
}
