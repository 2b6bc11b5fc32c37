/*
 * Copies the known columns that exist in the cursor's current row into a new TileItem, so one
 * converter serves cursors with different column sets. A setter is called only when getColumnIndex
 * finds its column; fields for absent columns keep TileItem's defaults. The caller must position
 * the cursor on a row first and keeps ownership of it, because this method neither moves nor
 * closes it.
 */
package com.telsavio.gridview.app.module.database;

import android.database.Cursor;

import com.telsavio.gridview.app.model.TileItem;

class PresentationObjectHelper {
	static TileItem toTileItem(Cursor cursor) {
		TileItem __Item = new TileItem();
		// Category is read from ca_id, not ar_catId as in Favorites.getFavorites. A cursor over
		// the favorites table therefore leaves category unset, and ca_label, ar_gallery, ar_action
		// and ar_mdId have no column there either.
		if(cursor.getColumnIndex("ca_id") != -1) __Item.setCategory(cursor.getString(cursor.getColumnIndex("ca_id")));
    	if(cursor.getColumnIndex("ca_label") != -1) __Item.setCategoryName(cursor.getString(cursor.getColumnIndex("ca_label")));
    	if(cursor.getColumnIndex("ar_priority") != -1) __Item.setPriority(cursor.getString(cursor.getColumnIndex("ar_priority")));
    	if(cursor.getColumnIndex("ar_title") != -1) __Item.setTitle(cursor.getString(cursor.getColumnIndex("ar_title")));
    	if(cursor.getColumnIndex("ar_subtitle") != -1) __Item.setSubtitle(cursor.getString(cursor.getColumnIndex("ar_subtitle")));
    	if(cursor.getColumnIndex("ar_summary") != -1) __Item.setSummary(cursor.getString(cursor.getColumnIndex("ar_summary")));
    	if(cursor.getColumnIndex("ar_byline") != -1) __Item.setByline(cursor.getString(cursor.getColumnIndex("ar_byline")));
    	if(cursor.getColumnIndex("ar_source") != -1) __Item.setSource(cursor.getString(cursor.getColumnIndex("ar_source")));
    	if(cursor.getColumnIndex("ar_htmlbody") != -1) __Item.setHtml_Body(cursor.getString(cursor.getColumnIndex("ar_htmlbody")));
    	if(cursor.getColumnIndex("ar_thumb") != -1) __Item.setThumbnail(cursor.getString(cursor.getColumnIndex("ar_thumb")));
    	if(cursor.getColumnIndex("ar_image") != -1) __Item.setImage(cursor.getString(cursor.getColumnIndex("ar_image")));
    	if(cursor.getColumnIndex("ar_gallery") != -1) __Item.setGallery(cursor.getString(cursor.getColumnIndex("ar_gallery")));
    	if(cursor.getColumnIndex("ar_articledate") != -1) __Item.setLast_update(cursor.getString(cursor.getColumnIndex("ar_articledate")));
    	if(cursor.getColumnIndex("ar_feedId") != -1) __Item.setFeed_id(cursor.getString(cursor.getColumnIndex("ar_feedId")));
    	if(cursor.getColumnIndex("ar_action") != -1) __Item.setAction(cursor.getString(cursor.getColumnIndex("ar_action")));
    	if(cursor.getColumnIndex("ar_mdId") != -1) __Item.setMediaId(cursor.getString(cursor.getColumnIndex("ar_mdId")));
		return __Item;
	}
}
