/*
 * String keys for intent extras and bundles passed between activities, plus strings grouped by
 * share type, search mode and vertical type. Intent and Bundle lookups match keys exactly and
 * case-sensitively, so sender and receiver must use each value unchanged.
 */
package com.telsavio.gridview.library.constant;

public class IntentExtraString {

	/**
	 * PrestitialWebViewActivity reads this key with getStringExtra, and a missing or empty URL
	 * makes that activity close.
	 */
	public static final String URL_TO_LOAD = "URLTOLOAD";
	public static final String IMAGE_TO_LOAD = "IMAGETOLOAD";
	public static final String COMMAND = "Command";
	public static final String ARTICLE_ID = "articleID";
	public static final String INDEX_ITEM_EXTRA = "indexItemExtra";
	public static final String ITEM_CAT_ID = "catId";
	public static final String ITEM_CAT_LABEL = "catLabel";
	public static final String ITEM_FEED_ID = "feedId";
	public static final String ITEM_NUMBER_OF_ARTICLE_VIEWED = "nArticleViewed";
	public static final String INIT_PAYWALL_ON_DEATH = "initPaywallOnDeath";
	/**
	 * title, subtitle, image, summary and source repeat the values of DatabaseString property
	 * keys. They are separate constants, so changing one leaves the other unchanged.
	 */
	public static final String TITLE = "title";
	public static final String SUBTITLE = "subtitle";
	public static final String IMAGE = "image";
	public static final String SUMMARY = "summary";
	public static final String SOURCE = "source";
	/**
	 * Keys mix case styles, such as DURATION, Command and articleID. Because lookups are
	 * case-sensitive, each key must be used exactly as written.
	 */
	public static final String DURATION = "DURATION";
	public static final String NO_PAYWALL = "NoPaywall";
	public static final String ITEM_CURRENT_POSITION = "CurrentPosition";
	public static final String EXTRA_SELECTED_CATEGORIES = "selectedCategories";
	public static final String EXTRA_IS_FAVORITE_MODE = "isFavoriteMode";
	public static final String EXTRA_SEARCH_SELECTED = "searchSelected";
	public static final String WAIT_AD_LOAD = "waitAdLoad";
	public static final String AD_UNIT_ID = "adUnitId";
	/**
	 * Both seconds extras are read with getStringExtra and parsed as integers, so they must be put
	 * as strings such as "5". An int extra put under the same key reads back as null, which leaves
	 * the timer unset.
	 */
	public static final String AUTO_CLOSE_AFTER_X_SECONDS = "autoCloseAfterXSeconds";
	public static final String SHOW_CLOSE_AFTER_X_SECONDS = "showCloseAfterXSeconds";
	/**
	 * This value is placed inside a JavaScript string as the page's CSS background, after
	 * backslashes and single quotes are escaped.
	 */
	public static final String BACKGROUND_COLOR = "bgColor";
	public static final String ACTIVITY_IN_POPUP = "activityInPopup";
	public static final String EXTRA_LAYOUT_TYPE = "layoutType";
	public static final String EXTRA_DISPLAYED_PAGE = "displayedPage";

	public static final String EXTRA_BUNDLE = "extraBundle";

	public static final String EXTRA_TITLE = "extraTitle";
	public static final String EXTRA_PAGE_TEXT_LEFT = "pageTextLeft";
	public static final String EXTRA_PAGE_TEXT_RIGHT = "pageTextRight";
	public static final String EXTRA_PAGE_NUMBER_LEFT = "pageNumberLeft";
	public static final String EXTRA_PAGE_NUMBER_RIGHT = "pageNumberRight";
	public static final String EXTRA_IMAGES_LIST = "extraImagesList";

	public static final String OPTION_PAGE_TAB = "optionPageTab";

	public static final String SHARE_TYPE_DEFAULT = "Default";
	public static final String SHARE_TYPE_EMAIL = "Email";
	public static final String SHARE_TYPE_FACEBOOK = "Facebook";
	public static final String SHARE_TYPE_TWITTER = "Twitter";
	public static final String SHARE_TYPE_MESSENGER = "Messenger";

	public static final String VERTICAL_SEARCH_URL = "verticalSearchUrl";
	
	public static final String EXTRA_CONFIG_JSON = "extraConfigJson";
	
	public static final String EXTRA_FILTER_PARAMS = "extraFilterParams";

	// advanced search
	public static final String SEARCH_MODE = "searchMode";
	public static final String SEARCH_MODE_NORMAL = "searchModeNormal";
	public static final String SEARCH_MODE_FAVORITES= "searchModeFavorites";
	public static final String SEARCH_MODE_SAVED = "searchModeSaved";

	public static final String VERTICAL_TYPE = "verticalType";
	/**
	 * Each vertical value starts with a capital letter except leVedette, and any match against
	 * these strings must use that exact case.
	 */
	public static final String VERTICAL_TYPE_AUTO = "Auto";
	public static final String VERTICAL_TYPE_JOB = "Job";
	public static final String VERTICAL_TYPE_FAIR = "Fair";
	public static final String VERTICAL_TYPE_HOME = "Home";
	public static final String VERTICAL_TYPE_LE_VEDETTE = "leVedette";
	
	public static final String VERTICAL_FILTER_PARAMS = "verticalFilterParams";
	
	public static final String RETURN_TO_RSS = "returnToRSS";
	
	public static final String OPEN_FAIR_DETAIL = "openFairDetail";
	
	public static final String OBJECT_TYPE = "objectType";
	public static final String OBJECT_JSON = "objectJSON";
}
