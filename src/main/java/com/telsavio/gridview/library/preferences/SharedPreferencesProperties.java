/*
 * Defines string constants that serve as property names for SharedPreferences entries, in the form
 * SharedPreferencesUtils takes as its property argument. Only the string on the right side reaches
 * storage, so a constant can be renamed without effect, but editing its value detaches every entry
 * already saved under the old string, and reads then fall back to the getter's default. Lookups
 * match exactly and are case-sensitive, and the strings mix camelCase, PascalCase, snake_case,
 * upper-case and all-lowercase spellings, so callers should reference the constants instead of
 * retyping the strings. A key must be read with the same typed getter that wrote it.
 */
package com.telsavio.gridview.library.preferences;

/**
 * Holds nothing but static final String fields set from literals, which makes each one a
 * compile-time constant that Java inlines into the classes that use it, so after changing a value
 * every class that uses the constant must be recompiled, not just this one.
 */
public class SharedPreferencesProperties {
    /**
     * The only field here without the public modifier, so only classes in this package can
     * reference it.
     */
    static final String SP_PROPERTY_NONE = "";

    /**
     * The only constant in this class with the SP_NAME_ prefix; every other one starts with
     * SP_PROPERTY_ or SP_ANALYTICS_.
     */
    public static final String SP_NAME_ENTER2 = "enter2";
    /**
     * "loadURL" and "loadSecureURL" are separate entries, and "TOKEN" and "TAUID" below are all
     * upper-case, so a lookup with "token" or "tauid" finds nothing and returns the default.
     */
    public static final String SP_PROPERTY_LOAD_URL = "loadURL";
    public static final String SP_PROPERTY_LOAD_SECURE_URL = "loadSecureURL";
    public static final String SP_PROPERTY_REMEMBER_ME = "rememberFlag";
    public static final String SP_PROPERTY_TOKEN = "TOKEN";
    public static final String SP_PROPERTY_PUBLISHER_PROVIDED_ID = "publisherProvidedID";
    public static final String SP_PROPERTY_TAUID = "TAUID";
    public static final String SP_PROPERTY_BASE_URL = "baseUrl";
    /**
     * The stored string "epaperPriority" does not repeat the constant name word for word; only the
     * string counts for storage.
     */
    public static final String SP_PROPERTY_PAPER_PRIORITY = "epaperPriority";

    /**
     * These four strings capitalise differently ("lastDefaultPsetup", "activePSetup", "xpSetup",
     * "psetup"), so each is its own entry and none can be reached through another's spelling.
     */
    public static final String SP_PROPERTY_LAST_DEFAULT_PSETUP = "lastDefaultPsetup";
    public static final String SP_PROPERTY_ACTIVE_PSETUP = "activePSetup";
    public static final String SP_PROPERTY_XPAPER_PSETUP = "xpSetup";
    public static final String SP_PROPERTY_PAPER_SETUP = "psetup";

    /**
     * PascalCase like the colour keys further down, unlike the camelCase keys around it.
     */
    public static final String SP_PROPERTY_DATE_SESSION = "DateSession";

    public static final String SP_PROPERTY_BASE_UPDATE_URL = "baseUpdateURL";
    public static final String SP_PROPERTY_BASE_COMMENT_URL = "baseCommentURL";
    public static final String SP_PROPERTY_BASE_IMAGE_PATH = "baseImagePath";
    public static final String SP_PROPERTY_ARCHIVE_SEARCH_URL = "archiveSearchURL";

    /**
     * Each of these strings names its own entry; none of them shares storage with another key in
     * this class.
     */
    public static final String SP_PROPERTY_SMART_ADS = "smartAds";
    public static final String SP_PROPERTY_AD_MODULE_URL = "adModuleUrl";
    public static final String SP_PROPERTY_TOP_AD_PARAM = "topAdParam";
    public static final String SP_PROPERTY_BOTTOM_AD_PARAM = "bottomAdParam";

    public static final String SP_PROPERTY_LAST_TIME_PRESTITIAL_SHOWED = "lastTimePrestitialShowed";
    public static final String SP_PROPERTY_AD_PATH = "adPath";

    /**
     * Exact case matters across this group: "BgColor", "MenuBGColor" and "GalleryBgColor" are
     * three unrelated entries, and a read of "BGColor" would match none of them.
     */
    public static final String SP_PROPERTY_BACKGROUND_COLOR = "BgColor";
    public static final String SP_PROPERTY_SUPPORT_COLOR = "SupportColor";
    public static final String SP_PROPERTY_FULL_SCREEN_PHONE_BACKGROUND_COLOR = "FullScreenPhoneBGColor";
    public static final String SP_PROPERTY_FULL_SCREEN_PHONE_SUPPORT_COLOR = "FullScreenPhoneSupportColor";
    public static final String SP_PROPERTY_CONTENT_COLOR = "ContentColor";
    public static final String SP_PROPERTY_PLUS_BUTTON_BACKGROUND_COLOR = "PlusButtonBgColor";
    public static final String SP_PROPERTY_NAVIGATION_BAR_COLOR = "NavigationBarColor";
    public static final String SP_PROPERTY_BREAKING_TEXT_COLOR = "BreakingTextColor";
    public static final String SP_PROPERTY_BREAKING_BACKGROUND_COLOR = "BreakingBgColor";
    public static final String SP_PROPERTY_BREAKING_BORDER_COLOR = "BreakingBorderColor";

    public static final String SP_PROPERTY_BORDER_COLOR = "BorderColor";
    public static final String SP_PROPERTY_BORDER_RADIUS = "BorderRadius";
    public static final String SP_PROPERTY_BORDER_WIDTH = "BorderWidth";
    /**
     * Written all in lower case, unlike the PascalCase "BorderColor", "BorderRadius" and
     * "BorderWidth" beside it, so it must be spelled exactly this way.
     */
    public static final String SP_PROPERTY_BORDER_CHCKED = "borderchecked";

    public static final String SP_PROPERTY_IS_MAGAZINE = "IsMagazine";
    public static final String SP_PROPERTY_REMOVE_ARROWS = "RemoveArrows";
    public static final String SP_PROPERTY_IS_TINT_ICONS = "IsTintIcons";
    public static final String SP_PROPERTY_HAS_HOME_ICON = "HasHomeIcon";
    public static final String SP_PROPERTY_LOGO_PATH = "LogoPath";
    public static final String SP_PROPERTY_HAS_COLUMNIZER = "HasColumnizer";
    public static final String SP_PROPERTY_HIDE_EMPTY_CATEGORIES = "HideEmptyCategories";
    public static final String SP_PROPERTY_ENABLE_SHORT_URLS = "EnableShortUrls";
    public static final String SP_PROPERTY_SHORT_URL_PATH = "ShortUrlPath";
    public static final String SP_PROPERTY_CUSTOM_CSS = "CustomCss";
    public static final String SP_PROPERTY_CUSTOM_JS_URL = "CustomJsUrl";

    public static final String SP_PROPERTY_MENU_BACKGROUND_COLOR = "MenuBGColor";
    public static final String SP_PROPERTY_GALLERY_BACKGROUND_COLOR = "GalleryBgColor";
    public static final String SP_PROPERTY_ARTICLE_BACKGROUND_COLOR = "ArticleBgColor";
    public static final String SP_PROPERTY_ARTICLE_TOP_COLOR = "ArticleTopColor";

    public static final String SP_PROPERTY_CONTINUATION_LABEL = "ContinuationLabel";
    public static final String SP_PROPERTY_SQUARED_IMAGE = "squaredImage";
    public static final String SP_PROPERTY_ARTICLE_FONT_SIZE = "articleFontSize";

    public static final String SP_PROPERTY_EMAIL_SUBJECT_CUSTOM_TEXT = "emailSubjectCustomText";
    public static final String SP_PROPERTY_EMAIL_SUBJECT_CUSTOM_TEXT_SHOULD_OVERWRITE_PAPER_SETUP_CONFIGURATION = "emailSubjectCustomTextShouldOverwritePsetupConfiguration";
    public static final String SP_PROPERTY_HOME_CATEGORY_NAME = "homeCategoryName";
    public static final String SP_PROPERTY_HOME_CATEGORY_NAME_DEFAULT = "Home";
    public static final String SP_PROPERTY_PAYWALL_ENABLED = "paywallEnabled";
    public static final String SP_PROPERTY_MUST_LOGIN_TO_VIEW_ARTICLE = "mustLoginToViewArticle";
    public static final String SP_PROPERTY_PAYWALL_STRICT_MODE = "paywallStrictMode";
    public static final String SP_PROPERTY_PAYWALL_APP_ID = "paywallAppId";
    public static final String SP_PROPERTY_MY_HOME_VALUES = "myHomeValues";

    public static final String SP_PROPERTY_IS_IN_SPECIAL_SECTION = "isInSpecialSection";
    /**
     * Snake_case key. For example, a value written under "last_issue" is not found by a read of
     * "lastIssue", which returns the default ("" from the two-argument getString).
     */
    public static final String SP_PROPERTY_LAST_ISSUE = "last_issue";
    public static final String SP_PROPERTY_LAST_EDITION = "last_edition";

    public static final String SP_PROPERTY_RECEIPT_FOR_VALIDATION = "receipt_for_validation";
    public static final String SP_PROPERTY_IAB_LAST_ISSUE = "iabLastIssue";

    /**
     * The constant name and the stored string differ in wording; the stored meaning follows the
     * code that writes this key, not the constant name.
     */
    public static final String SP_PROPERTY_CATEGORY_STARTUP_EXPAND = "categoryStartupCollapsed";

    public static final String SP_PROPERTY_SITE_ID = "siteID";
    public static final String SP_PROPERTY_LAST_OPTION_PAGE_URL = "lastOptionPageUrl";
    public static final String SP_PROPERTY_NO_SPLASH_SCREEN = "noSplashScreen";
    public static final String SP_PROPERTY_AD_UNIT_ID = "adUnitId";
    public static final String SP_PROPERTY_HAS_AD_MODULE = "hasAdModule";
    public static final String SP_PROPERTY_IS_USER_LOGGED_IN = "isUserLoggedIn";
    /**
     * This string equals the one on the next line, so within a single preferences file both
     * constants read and write one shared entry, and setting either one changes what the other
     * returns. Under different preferences file names they stay separate.
     */
    public static final String SP_PROPERTY_GCM_REG_ID = "registration_id";
    public static final String SP_PROPERTY_ADM_REG_ID = "registration_id";
    public static final String SP_PROPERTY_APP_TEMPLATE_STYLE = "app_template_style";
    public static final String SP_PROPERTY_APP_TASK_ID = "appTaskId";

    public static final String SP_PROPERTY_APP_ID = "appId";

    public static final String SP_PROPERTY_SITE_DOMAIN = "siteDomain";
    public static final String SP_PROPERTY_CLIENT_ID = "clientId";
    public static final String SP_PROPERTY_VERSION_CODE = "versionCode";
    public static final String SP_PROPERTY_SELECTED_CONNECTIVITY = "network";

    /**
     * All lower case, so "appUrl" or "appURL" would be different, empty entries.
     */
    public static final String SP_PROPERTY_APP_URL = "appurl";
    public static final String SP_PROPERTY_LAST_SEARCH = "lastSearch";
    public static final String SP_PROPERTY_OLD_LAST_SEARCH_TERM = "oldLastSearchTerm";
    public static final String SP_PROPERTY_EDITION_FROM_CALLING = "editionfromcalling";
    public static final String SP_PROPERTY_CRASH_DATE = "crashDate";
    public static final String SP_PROPERTY_PAPER_NAME = "paperName";
    public static final String SP_PROPERTY_CLOSED_FROM_BACK_BUTTON = "closedFromBackButton";
    public static final String SP_PROPERTY_CLOSED_FROM_HOME_BUTTON = "closedFromHomeButton";
    public static final String SP_PROPERTY_CONTACT_EMAIL = "contactEmail";
    public static final String SP_PROPERTY_CONTACT_PHONE = "contactPhone";
    public static final String SP_PROPERTY_LIMIT_NUMBER_OF_ARTICLES = "LimitNumberOfArticles";
    public static final String SP_PROPERTY_ACTIVE_DAYS_NEAR = "activeDaysNear";
    public static final String SP_PROPERTY_ACTIVE_DAYS_TOTAL = "activeDaysTotal";
    public static final String SP_PROPERTY_ANIM_SPEED = "animSpeed";
    public static final String SP_PROPERTY_IS_APPLICATION_UPDATED = "isApplicationUpdated";
    public static final String SP_PROPERTY_DEFAULT_WEB_SIZE = "defaultWebSize";
    public static final String SP_PROPERTY_MODES_ENABLED = "modesEnabled";
    public static final String SP_PROPERTY_LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String SP_PROPERTY_DB_PATH = "DbPath";

    public static final String SP_PROPERTY_HAS_IN_LINE_COMMENTS = "hasInLineComments";
    public static final String SP_PROPERTY_INDEX_ENABLED = "indexEnabled";
    public static final String SP_PROPERTY_DISABLE_AD_BOXES = "disableAdBoxes";

    public static final String SP_PROPERTY_LAST_ART_ID = "lastArtId";
    public static final String SP_PROPERTY_LAST_PAGE_ID = "lastPageId";
    public static final String SP_PROPERTY_N_ARTICLE_SHOWED = "nArticleShowed";
    public static final String SP_PROPERTY_N_PAGE_SHOWED = "nPageShowed";

    public static final String SP_PROPERTY_HIDE_SUMMARY = "hideSummary";
    public static final String SP_PROPERTY_SUMMARY_IN_ARTICLE_BODY = "summaryInArticleBody";
    public static final String SP_PROPERTY_PRESERVE_ORIGINAL_FEED_ORDER = "preserveOriginalFeedOrder";

    public static final String SP_PROPERTY_STARTUP_LAYOUT = "startupLayout";
    public static final String SP_PROPERTY_STARTUP_LAYOUT_OVERRIDE = "startupLayoutOverride";
    public static final String SP_PROPERTY_STARTUP_MODE = "startupMode";
    public static final String SP_PROPERTY_STARTUP_MODE_USER_DEFINED = "startupModeUserDefined";

    public static final String SP_PROPERTY_DISABLE_IN_ARTICLE_AD = "disableInArticleAd";
    public static final String SP_PROPERTY_TUTORIAL_SHOWN = "tutorialShown";
    public static final String SP_PROPERTY_CONTAIN_SUPPLEMENTS = "containSupplements";
    /**
     * Several of these push-related constants store strings beginning with "gcm", and the
     * last-registration-date key further down begins with "gsm". The strings, not the PUSH_ in the
     * names, decide which entry is used.
     */
    public static final String SP_PROPERTY_PUSH_USER_DECLINED = "gcmUserDeclined";
    public static final String SP_PROPERTY_ADM_USER_DECLINED = "admUserDeclined";
    public static final String SP_PROPERTY_PUSH_USER_ENABLED = "gcmUserEnabled";
    public static final String SP_PROPERTY_PUSH_REGISTRATION_ASKED = "gcmRegistrationAsked";
    public static final String SP_PROPERTY_ADM_USER_ENABLED = "admUserEnabled";
    /**
     * The value holds capitals and a space. SharedPreferences accepts any string as a key, so this
     * works as long as every caller uses the constant rather than retyping the text.
     */
    public static final String SP_PROPERTY_ADM_USR_REG_WITH_TA = "NOT REGISTERED";
    public static final String SP_PROPERTY_LATITUDE = "latitude";
    public static final String SP_PROPERTY_LONGITUDE = "longitude";
    public static final String SP_PROPERTY_USER_ALLOW_LOCATION = "userAllowLocation";
    public static final String SP_PROPERTY_USER_ALLOW_LOCATION_DONT_ASK_AGAIN = "userAllowLocationDontAskAgain";
    public static final String SP_PROPERTY_IS_REMEMBER_READ_BREAKING_NEWS = "isRememberReadBreakingNews";
    public static final String SP_PROPERTY_PUSH_REGISTRATION_RESULT = "gcmRegistrationResult";
    public static final String SP_PROPERTY_PUSH_USER_LAST_REGISTRATION_DATE = "gsmUserLastRegDate";
    public static final String SP_PROPERTY_DELIVERY_SERVER = "delivery_server";
    public static final String SP_PROPERTY_DEFAULT_PSETUP_CHANGED = "defaultPSetupChanged";
    public static final String SP_PROPERTY_ANALYZE_BACKGROUND_IMAGE = "analyzeBgImage";
    public static final String SP_PROPERTY_LAST_TIME_CHECKED = "lastTimeChecked";
    public static final String SP_PROPERTY_LAST_ANDROID_VERSION = "lastAndroidVersion";
    public static final String SP_PROPERTY_LAST_HYBRID_VERSION = "lastHybridVersion";
    public static final String SP_PROPERTY_LAST_JAVASCRIPT_UPDATE_INCREMENT = "lastJavascriptUpdateIncrement";
    public static final String SP_PROPERTY_SUB_LAYOUT_NAME = "sub_layout_name";
    public static final String SP_PROPERTY_JAVASCRIPT_DOWNLOAD_STATE_IN_ERROR = "javascriptDownloadStateInError";
    public static final String SP_PROPERTY_AD_FREQUENCY = "adFrequency";
    public static final String SP_PROPERTY_SHOULD_DISPLAY_COMMENT_BUTTON = "shouldDisplayCommentButton";
    public static final String SP_PROPERTY_TWO_FINGER_TAP_TO_ARTICLE = "twoFingerTapToArticle";
    public static final String SP_PROPERTY_SINGLE_FINGER_TAP_TO_ZOOM = "singleFingerTapToZoom";

    public static final String SP_PROPERTY_USER_LEFT_REVIEW = "userLeftReview";
    public static final String SP_PROPERTY_USER_NO_SHOW_REVIEW_DIALOG = "userNoShowReviewDialog";
    public static final String SP_PROPERTY_USER_LEFT_REVIEW_APP_VERSION = "userLeftReviewAppVersion";

    public static final String SP_PROPERTY_LAST_ACTION_LOGIN_URL = "lastActionLoginUrl";
    public static final String SP_PROPERTY_OPEN_WITH_ANIMATION ="openWithAnimation";
    public static final String SP_PROPERTY_LANDING_PAGE_VERSION = "landingPageVersion";
    public static final String SP_PROPERTY_LANDING_PAGE_VERSION_INCREASED = "landingPageVersionIncreased";
    public static final String SP_PROPERTY_LANDING_PAGE_URL = "landingPageURL";
    /**
     * The stored string "showLandingPageAnymore" is worded differently from the constant name;
     * saved data is keyed by the string.
     */
    public static final String SP_PROPERTY_SHOW_LANDING_PAGE_ONCE = "showLandingPageAnymore";
    public static final String SP_PROPERTY_LANGUAGE_CURRENTLY_SELECTED = "languageCurrentlySelected";
    public static final String SP_PROPERTY_HAS_HTML_BODY_JUSTIFICATION = "hasHtmlBodyJustification";
    /**
     * Separate from "versionCode" and "userLeftReviewAppVersion"; each version-related string in
     * this class is its own entry.
     */
    public static final String SP_PROPERTY_GCM_APP_VERSION = "appVersion";


    /**
     * These three use the SP_ANALYTICS_ prefix but are still plain strings, stored and looked up
     * the same way as the SP_PROPERTY_ keys.
     */
    public static final String SP_ANALYTICS_GOOGLE_ACCOUNT = "googleAnalyticsAccount";
    public static final String SP_ANALYTICS_GOOGLE_QUADEVIA = "googleAnalyticsAccountQuadevia";
    public static final String SP_ANALYTICS_MATHER = "obbeTroEnable";
    /**
     * Snake_case like "sub_layout_name" and "delivery_server", so it is read back only under this
     * exact spelling.
     */
    public static final String SP_PROPERTY_GA_JSON = "ga_json";

}
