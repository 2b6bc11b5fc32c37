package com.telsavio.gridview.app.module.externalservices.base.callbacks;

/**
 * Interface that can be use to manage some events on maps
 */
public interface OnMapLoadedCallback
{
	/**
	 * Signals only that loading finished; no map or state is passed along.
	 */
	void onMapLoaded();
}
