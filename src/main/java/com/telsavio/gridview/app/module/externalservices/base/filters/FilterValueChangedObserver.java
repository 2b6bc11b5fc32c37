package com.telsavio.gridview.app.module.externalservices.base.filters;

import java.util.Observable;

/**
 * Observable to communicate a specific filter value to its observers.
 */
public class FilterValueChangedObserver extends Observable
{
	private int filterId;
	private Object value;

	/**
	 * Message indicating the specific filter which provoke this msg and contains the representative value of this one.
	 *
	 * @param filterId identificator of the filter.
	 * @param value    Value to send through every listener.
	 */
	public void updateObservableValues(int filterId, Object value)
	{
		// setChanged must come before notifyObservers, or Observable skips the notification.
		setChanged();
		this.filterId = filterId;
		this.value = value;
		// No argument is passed, so observers read getFilterId and getValue from this object; both
		// are set before notifying.
		notifyObservers();
	}

	/**
	 * Identificator that can be use to match a view (filter).
	 *
	 * @return value an int with the specific id of the corresponding view
	 */
	public int getFilterId()
	{
		return filterId;
	}

	/**
	 * Value to get from the listener.
	 *
	 * @return The representative value of the filter.
	 */
	public Object getValue()
	{
		return value;
	}
}
