package com.telsavio.gridview.app.module.externalservices.base.callbacks;

import com.telsavio.gridview.app.module.externalservices.base.filters.Event;

/**
 * Callback to fetch the different events that filters can make and apply a processing on view depending.
 */
public interface FilterCallback
{
	/**
	 * The value's type depends on the event; FilterActivity only reacts to SEARCH.
	 */
	void onEvent(Event event, Object value);
}
