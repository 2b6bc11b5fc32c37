package com.brasavia.android;

/**
 * A page file name and its page id, parsed from the "name" + "pageID" + id list of a multi-zip
 * page download.
 */
public class pageItem {

	final int pageId;
	final String name;

	public pageItem(int pageId, String name) {
		this.pageId = pageId;
		this.name = name;
	}
}
