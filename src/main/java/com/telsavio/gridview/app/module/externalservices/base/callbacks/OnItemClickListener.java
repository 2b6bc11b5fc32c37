package com.telsavio.gridview.app.module.externalservices.base.callbacks;

import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;

/**
 * Interface use into lists to fetch the click on one of their items
 */
public interface OnItemClickListener<T extends BaseItem>
{
	/**
	 * Receives the clicked list item, typed as the list's BaseItem subtype.
	 */
	void onItemClick(T baseMarkerItem);
}
