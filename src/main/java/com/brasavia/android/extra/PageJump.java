package com.brasavia.android.extra;

import com.brasavia.android.BrasaVia;

public class PageJump extends ExtraHandler
{
	/**
	 * Hands the URL to the page's art_getPageId script as a page id; null becomes the text null.
	 */
	@Override
	public void handle(String anUrl)
	{
		// Escape for use inside a single-quoted JavaScript string literal
		String pageId = anUrl == null ? null : anUrl.replace("\\", "\\\\").replace("'", "\\'");
		BrasaVia.getInstance().loadUrl(
				"javascript: art_getPageId('" + pageId + "');");
	}
}
