package com.telsavio.gridview.app.module.externalservices.base.callbacks;

import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;

/**
 * Interface use to localize an item on the map
 */
public interface GoToLocationCallback<T extends BaseItem>
{
	/**
	 * @param baseMarkerItem look at {@link BaseItem} for details.
	 */
	void goToLocation(T baseMarkerItem);
}
