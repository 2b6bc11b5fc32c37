/*
 * Names used for stored data: table names, column names grouped by an md_, ca_, pl_ or ar_ prefix,
 * two database file names and a set of property keys. All of them are plain String constants with
 * no behaviour, so the values themselves are what other code matches against.
 */
package com.telsavio.gridview.library.constant;

public class DatabaseString {

	/**
	 * Six table names: auto, job and home each have one favorites table and one searches table.
	 */
	public static final String DB_TABLE_AUTO_FAVORITES = "auto_favorites";
	public static final String DB_TABLE_JOB_FAVORITES = "job_favorites";
	public static final String DB_TABLE_HOME_FAVORITES = "home_favorites";
	public static final String DB_TABLE_HOME_SEARCHES = "home_searches";
	public static final String DB_TABLE_AUTO_SEARCHES = "auto_searches";
	public static final String DB_TABLE_JOB_SEARCHES = "job_searches";


	/**
	 * Listing columns carry no group prefix, unlike the media, category, playlist and article
	 * columns below. Values such as address1 and dateentered must be matched with exactly this
	 * spelling.
	 */
	public static final String DB_COLUMN_VERTICALS_LISTING_CITY = "city";
	public static final String DB_COLUMN_VERTICALS_LISTING_DATE = "dateentered";
	public static final String DB_COLUMN_VERTICALS_LISTING_ID = "id";
	public static final String DB_COLUMN_VERTICALS_LISTING_TITLE = "title";
	public static final String DB_COLUMN_VERTICALS_LISTING_PRICE = "price";
	public static final String DB_COLUMN_VERTICALS_LISTING_ADDRESS = "address1";
	public static final String DB_COLUMN_VERTICALS_LISTING_MAKE = "make";
	public static final String DB_COLUMN_VERTICALS_LISTING_CATEGORY_NAME = "categoryname";
	public static final String DB_COLUMN_VERTICALS_LISTING_DESCRIPTION = "description";
	public static final String DB_COLUMN_VERTICALS_LISTING_LATITUDE = "latitude";
	public static final String DB_COLUMN_VERTICALS_LISTING_LONGITUDE = "longitude";
	public static final String DB_COLUMN_VERTICALS_LISTING_MILEAGE = "mileage";
	public static final String DB_COLUMN_VERTICALS_LISTING_URL = "url";

	/**
	 * The md_ prefix keeps md_id distinct from the other id columns, such as ca_id, pl_id and
	 * ar_id.
	 */
	public static final String DB_COLUMN_MEDIA_ID = "md_id";
	public static final String DB_COLUMN_MEDIA_DATA = "md_data";


	public static final String DB_COLUMN_CATEGORY_ID = "ca_id";
	public static final String DB_COLUMN_CATEGORY_LABEL = "ca_label";

	// PLAYLIST
	public static final String DB_COLUMN_PLAYLIST_ID = "pl_id";
	public static final String DB_COLUMN_PLAYLIST_INSERT_DATE = "pl_insertdate";
	/**
	 * pl_catListId and pl_arId use camel case and embed another group's prefix inside the name.
	 */
	public static final String DB_COLUMN_PLAYLIST_CATEGORY_LIST_ID = "pl_catListId";
	public static final String DB_COLUMN_PLAYLIST_ARTICLE_ID = "pl_arId";
	public static final String DB_COLUMN_PLAYLIST_PRIORITY = "pl_priority";
	// ARTICLE

	public static final String DB_COLUMN_ARTICLE_ID = "ar_id";
	public static final String DB_COLUMN_ARTICLE_TITLE = "ar_title";
	public static final String DB_COLUMN_ARTICLE_SUBTITLE = "ar_subtitle";
	public static final String DB_COLUMN_ARTICLE_SUMMARY = "ar_summary";
	public static final String DB_COLUMN_ARTICLE_BYLINE = "ar_byline";
	public static final String DB_COLUMN_ARTICLE_SOURCE = "ar_source";
	public static final String DB_COLUMN_ARTICLE_INSERT_DATE = "ar_insertdate";
	public static final String DB_COLUMN_ARTICLE_UPDATE_DATE = "ar_updatedate";
	public static final String DB_COLUMN_ARTICLE_HTML = "ar_htmlbody";
	public static final String DB_COLUMN_ARTICLE_THUMBNAIL = "ar_thumb";
	public static final String DB_COLUMN_ARTICLE_IMAGE = "ar_image";
	public static final String DB_COLUMN_ARTICLE_GALLERY = "ar_gallery";
	/**
	 * ar_mdId and ar_catId likewise embed the media and category prefixes inside an article column
	 * name.
	 */
	public static final String DB_COLUMN_ARTICLE_MEDIA_ID = "ar_mdId";
	public static final String DB_COLUMN_ARTICLE_PRIORITY = "ar_priority";
	public static final String DB_COLUMN_ARTICLE_ACTION = "ar_action";
	public static final String DB_COLUMN_ARTICLE_READ = "ar_read";
	public static final String DB_COLUMN_ARTICLE_CATEGORY_ID = "ar_catId";
	public static final String DB_COLUMN_ARTICLE_FEED_ID = "ar_feedId";
	public static final String DB_COLUMN_ARTICLE_DATE = "ar_articledate";
	public static final String DB_COLUMN_ARTICLE_IS_HTML_ARTICLE = "ar_isHtmlArticle";

	/**
	 * Unlike the other values, these two carry leading path separators: one before feed.db and two
	 * before rssreader_favorites.db.
	 */
	public static final String DB_FEED_DB = "/feed.db";
	public static final String DB_FAVORITES_FEED_DB = "//rssreader_favorites.db";
	public static final String DB_TABLE_SAVED_JSON = "savedjson";

	/**
	 * The value feedId equals IntentExtraString.ITEM_FEED_ID, and several property values below
	 * equal listing or intent keys, such as title. They are still separate constants, so changing
	 * one leaves the others unchanged.
	 */
	public static final String DB_FEED_ID = "feedId";
	/**
	 * Property keys are unprefixed lowercase words, for example htmlbody here versus ar_htmlbody
	 * among the article columns.
	 */
	public static final String DB_PROPERTY_CATEGORY = "category";
	public static final String DB_PROPERTY_HTMLBODY = "htmlbody";
	public static final String DB_PROPERTY_IMAGE = "image";
	public static final String DB_PROPERTY_TITLE = "title";
	public static final String DB_PROPERTY_SUBTITLE = "subtitle";
	public static final String DB_PROPERTY_SUMMARY = "summary";
	public static final String DB_PROPERTY_THUMBNAIL = "thumbnail";
	public static final String DB_PROPERTY_BYLINE = "byline";
	public static final String DB_PROPERTY_SOURCE = "source";
	public static final String DB_PROPERTY_PRIORITY = "priority";
	public static final String DB_PROPERTY_LASTUPDATE = "lastupdate";

}
