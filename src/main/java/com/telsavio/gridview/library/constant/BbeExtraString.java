/*
 * String keys naming an external API key, search and details base URLs, and logo and background
 * image URLs.
 */
package com.telsavio.gridview.library.constant;

public class BbeExtraString {

	public static final String EXTRA_SEARCH_KEY =  "externalAPIKey";
	public static final String EXTRA_SEARCH_BASE_URL = "externalAPISearchBaseUrl";
	public static final String EXTRA_DETAILS_BASE_URL = "externalAPIDetailsBaseUrl";
	public static final String EXTRA_LOGO_URL = "logoImageUrl";
	public static final String EXTRA_BACGROUND_URL = "backgroundImageUrl";

}
