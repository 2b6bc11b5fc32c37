/*
 * Maps the function names used in button-bar JSON to relabel keys, translated labels and icon
 * drawables, and loads a button's icon from a URL, a file in app storage or the built-in
 * drawables. Most members are constants: JSON keys and values, file names, function names and
 * drawable resource ids. parseIcon decides where an icon comes from and, for bare names or missing
 * files, calls setCorrectDrawableForLocalFunction, which picks a drawable by a switch and then by
 * prefix. For the editions function that method calls writeTextOnDrawable to stamp the last
 * issue's day onto the calendar icon, and the text size there comes from convertToPixels.
 * Everything is static and no field changes; the methods read the Translator and PSetup singletons
 * and a value through SharedPreferencesUtils.
 */
package com.brasavia.android.module.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorsavan.PSetup;
import com.brasavia.android.translate.Translator;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * All members are static, so the class is used without an instance, and nothing in it writes to
 * the singletons or preferences it reads.
 */
public class JsonKeys {
    /**
     * Icon for any function string that starts with "openLink:"; it is set by the prefix check
     * after the switch in setCorrectDrawableForLocalFunction, not by a case label.
     */
    public static final int LINK_DRAWABLE = R.drawable.ic_language;
    /**
     * Share targets numbered 0 to 4; nothing in this class reads them, so any code using them must
     * agree on these exact numbers.
     */
    public static final int SHARE_TYPE_EMAIL = 0;
    public static final int SHARE_TYPE_FACEBOOK = 1;
    public static final int SHARE_TYPE_TWITTER = 2;
    public static final int SHARE_TYPE_REDDIT = 3;
    public static final int SHARE_TYPE_PRINT = 4;
    public static final String DEFAULT_BANNER_IMAGE_LOCATION = "/exec/code/images/article-banner.png";
    /**
     * Relabel keys returned by determineKeyBasedOffFunction; most end in "_button", but the
     * download key and the alternate download text key use a different form, so they cannot be
     * built from the function name.
     */
    public static final String BUTTON_RELABEL_DOWNLOAD = "OfflineActionLabel";
    public static final String BUTTON_RELABEL_GBOOK = "gbook_button";
    public static final String BUTTON_RELABEL_PHODIR = "phodir_button";
    public static final String BUTTON_RELABEL_EBOOK = "ebook_button";
    public static final String BUTTON_RELABEL_SEARCH = "search_button";
    public static final String BUTTON_RELABEL_OPTION = "option_button";
    public static final String BUTTON_RELABEL_SETTING = "setting_button";
    public static final String BUTTON_RELABEL_HELP = "help_button";
    public static final String BUTTON_RELABEL_FEED = "feed_button";
    public static final String BUTTON_RELABEL_FIT = "fitPageImg_button";
    /**
     * Not returned by determineKeyBasedOffFunction, which maps downloads to
     * BUTTON_RELABEL_DOWNLOAD instead.
     */
    public static final String BUTTON_RELABEL_FEED_DOWNLOAD_ALT = "OfflineActionDownloadText";
    public static final String BUTTON_RELABEL_SPECIALSECTIONS = "specialSections_button";
    /**
     * Key and its two accepted values for limiting a button to a platform; nothing in this class
     * compares them.
     */
    public static final String PLATFORM_RESTRICTION_KEY = "deviceEnabled";
    public static final String PLATFORM_RESTRICTION_VALUE_ALL = "all";
    public static final String PLATFORM_RESTRICTION_VALUE_ANDROID = "android";
    /**
     * Names of the button-bar and more-menu JSON files, split by tablet, phone, lite and hybrid
     * layouts.
     */
    public static final String FILE_BUTTONS_TABLET_SEVEN = "buttonBarTabletSeven.json";
    public static final String FILE_BUTTONS_TABLET_TEN = "buttonBarTabletTen.json";
    public static final String FILE_BUTTONS_ARTICLE_TABLET = "articleModeTablet.json";
    public static final String FILE_MORE_MENU_TABLET = "moreMenuTablet.json";
    public static final String FILE_BUTTONS_PHONE_BROWSE = "buttonBarBrowsePhone.json";
    public static final String FILE_BUTTONS_PHONE_ARTICLE = "buttonBarArticlePhone.json";
    public static final String FILE_BUTTONS_PHONE_INDEX = "buttonBarIndexPhone.json";
    public static final String FILE_BUTTONS_PHONE_SEARCH = "buttonBarSearchPhone.json";
    public static final String FILE_BUTTONS_ARTICLE_PHONE = "articleModePhone.json";
    public static final String FILE_MORE_MENU_PHONE = "moreMenuPhone.json";
    public static final String FILE_BUTTON_TABLET_LITE = "buttonBarTabletLite.json";
    public static final String FILE_BUTTON_PHONE_LITE = "buttonBarPhoneLite.json";
    public static final String FILE_BUTTONS_PHONE_HYBRID = "buttonBarPhoneHybrid.json";
    public static final String FILE_BUTTONS_TABLET_HYBRID = "buttonBarTabletHybrid.json";
    /**
     * Function names as they appear in button JSON; the methods below match them with equals or a
     * String switch, so case and spelling must match exactly.
     */
    public static final String OPTION_PAGE_SS = "openOptionPageSS";
    public static final String FUNCTION_BROWSE = "openBrowse";
    public static final String FUNCTION_THUMBNAIL = "openThumbnail";
    public static final String FUNCTION_INDEX = "openIndex";
    public static final String FUNCTION_LIVE_NEWS = "openLiveNews";
    public static final String FUNCTION_SEARCH = "openSearch";
    public static final String FUNCTION_OPTION = "openOptionPage";
    public static final String FUNCTION_OPTION_SETTINGS = "openOptionPageSettings";
    public static final String FUNCTION_OPTION_EDITIONS = "openOptionPageEditions";
    public static final String FUNCTION_OPTION_HELP = "openOptionPageHelp";
    /**
     * Same strings as FUNCTION_OPTION_EDITIONS, FUNCTION_OPTION_HELP and FUNCTION_OPTION_SETTINGS
     * above, so code using either name reaches the same branches in the methods below.
     */
    public static final String FUNCTION_OPTION_PAGE_EDITIONS = "openOptionPageEditions";
    public static final String FUNCTION_OPTION_PAGE_HELP = "openOptionPageHelp";
    public static final String FUNCTION_OPTION_PAGE_SETTINGS = "openOptionPageSettings";
    public static final String FUNCTION_CONTACTS = "openOptionPageContact";
    public static final String FUNCTION_DOWNLOAD = "downloadEdition";
    public static final String FUNCTION_INDEX_ALT = "openIndexAlt";
    public static final String FUNCTION_FIT = "fitPageToggle";
    public static final String FUNCTION_NEXT_ART = "nextArticle";
    public static final String FUNCTION_PREV_ART = "previousArticle";
    public static final String FUNCTION_SHARE_ALT = "shareAlt";
    public static final String FUNCTION_TRANSLATE = "translate";
    /**
     * Used here only as a prefix: "openAktuell:" followed by anything gets the live-news icon,
     * without the rssIsEnable check that FUNCTION_LIVE_NEWS goes through.
     */
    public static final String FUNCTION_AKTUELL = "openAktuell";
    /**
     * Also a prefix; the colon is appended in setCorrectDrawableForLocalFunction, so "openLink"
     * alone matches nothing there and yields null.
     */
    public static final String FUNCTION_LINK = "openLink";
    public static final String FUNCTION_MORE = "openMore";
    public static final String FUNCTION_OPEN_SPECIAL_SECTIONS = "openSpecialSections";
    public static final String FUNCTION_OPEN_SIMPLE = "openSimpleEdition";
    /**
     * Ids one to eight for more-menu entries, declared out of numeric order; the JSON key they are
     * stored under is MORE_MENU_ID_KEY.
     */
    public static final int MORE_MENU_ID_SEVEN = 7;
    public static final int MORE_MENU_ID_SIX = 6;
    public static final int MORE_MENU_ID_FIVE = 5;
    public static final int MORE_MENU_ID_FOUR = 4;
    public static final int MORE_MENU_ID_THREE = 3;
    public static final int MORE_MENU_ID_TWO = 2;
    public static final int MORE_MENU_ID_ONE = 1;
    public static final int MORE_MENU_ID_EIGHT = 8;
    public static final int NEXT_ART_DRAWABLE = R.drawable.ic_action_next_art;
    /**
     * Same string as FUNCTION_SEARCH, so it selects the search icon and label as well.
     */
    public static final String FUNCTION_OPEN_SEARCH = "openSearch";
    public static final int CONTACT_DRAWABLE = R.drawable.ic_action_contact;
    public static final String HEADER_BUTTONS_KEY = "headerButtonTablet";
    public static final int MARGIN_BETWEEN_IMAGE_ICONS = 15;
    public static final int FONT_INCREASE = R.drawable.ic_action_font_increase;
    public static final int FULL_SCREEN_DRAWABLE = R.drawable.new_toggle;
    public static final int FULL_SCREEN_DRAWABLE_LANDSCAPE = R.drawable.new_toggle_left_to_right;
    public static final int CLOSE_DRAWABLE = R.drawable.ic_action_close_nam;
    public static final int SHARE_DRAWABLE = R.drawable.ic_action_share_nam;
    /**
     * Article-mode function names; each has an icon case in setCorrectDrawableForLocalFunction
     * except full screen and print, which get null there.
     */
    public static final String FUNCTION_CLOSE_ARTICLE_KEY = "closeArticle";
    public static final String FUNCTION_FONT_DECREASE_KEY = "fontDecrease";
    public static final String FUNCTION_FONT_INCREASE_KEY = "fontIncrease";
    public static final String FUNCTION_FULL_SCREEN = "toggleFullScreen";
    public static final String FUNCTION_SHARE_KEY = "share";
    public static final String FUNCTION_PRINT_KEY = "print";
    public static final String HR_TOP_KEY = "hrTop";
    public static final String HR_BOTTOM_KEY = "hrBottom";
    /**
     * Share function names; each maps to one of the share drawables below through
     * setCorrectDrawableForLocalFunction.
     */
    public static final String FUNCTION_EMAIL_KEY = "shareEmail";
    public static final String FUNCTION_FACEBOOK_KEY = "shareFacebook";
    public static final String FUNCTION_TWITTER_KEY = "shareTwitter";
    public static final String FUNCTION_REDDIT_KEY = "shareReddit";
    public static final int EMAIL_DRAWABLE = R.drawable.ipad_email_icon_2;
    public static final int FACEBOOK_DRAWABLE = R.drawable.facebook_share_icon;
    public static final int TWITTER_DRAWABLE = R.drawable.twitter_share_icon;
    public static final int REDDIT_DRAWABLE = R.drawable.reddit_share_icon;
    public static final int PRINT_DRAWABLE = R.drawable.print_nam;
    public static final int ALT_SHARE_DRAWABLE = R.drawable.ic_action_share_white;
    public static final int SHARE_ALT = R.drawable.ic_action_share_alt;
    public static final int FONT_DECREASE = R.drawable.ic_action_font_decrease;
    public static final int PREV_ART_DRAWABLE = R.drawable.ic_action_prev_art;
    public static final String TEXT_KEY = "text";
    public static final String LEFT_SECTION_BUTTON_KEY = "leftSectionButton";
    public static final String RIGHT_SECTION_BUTTON_KEY = "rightSectionButton";
    public static final String LEFT_BUTTONS_KEY = "leftButtons";
    public static final String RIGHT_BUTTONS_KEY = "rightButtons";
    public static final String BUTTONS_KEY = "buttons";
    public static final int SUPPLEMENTS = R.drawable.ic_action_supplements;
    public static final int INDEX_ALT = R.drawable.ic_action_index_alt;
    public static final int INDEX = R.drawable.new_index;
    public static final int THUMBS = R.drawable.new_thumbnail;
    public static final int BROWSE = R.drawable.new_browse;
    public static final int FIT = R.drawable.new_fit;
    public static final int FIT_ON = R.drawable.new_fit_on;
    /**
     * Only the on state is returned by setCorrectDrawableForLocalFunction; the off icon is not
     * chosen anywhere in this class.
     */
    public static final int TTS_DRAWABLE_ON = R.drawable.ic_action_tts_on_nam;
    public static final int TTS_DRAWABLE_OFF = R.drawable.ic_action_tts_off_nam;
    public static final int LIVE_NEWS_DRAWABLE = R.drawable.ic_action_rss_nam;
    public static final int OPTION = R.drawable.ic_action_option;
    /**
     * Editions icons: the old one is used when no last issue is stored, and the new calendar one
     * is either drawn on with the issue day or used bare after an exception.
     */
    public static final int OPTION_PAGE_EDITIONS_DRAWABLE_OLD = R.drawable.ic_action_editions;
    public static final int OPTION_PAGE_EDITIONS_DRAWABLE = R.drawable.new_calendar;
    public static final int OPTION_PAGE_SETTINGS_DRAWABLE = R.drawable.new_settings;
    public static final int OPTION_PAGE_HELP_DRAWABLE = R.drawable.new_help;
    public static final int SEARCH_DRAWABLE = R.drawable.ic_action_search_nam;
    public static final int SIMPLE_DRAWABLE = R.drawable.ic_action_simple;
    public static final int DOWNLOAD_DRAWABLE = R.drawable.ic_action_download_nam;
    public static final int TRANSLATE_DRAWABLE = R.drawable.ic_action_translate;
    /**
     * Only the graphic variant is returned for toggleGraphic here; the text variant is not chosen
     * in this class.
     */
    public static final int GRAPHIC_TOGGLE_DRAWABLE_TEXT = R.drawable.ic_action_graphic_toggle_text_nam;
    public static final int GRAPHIC_TOGGLE_DRAWABLE_GRAPHIC = R.drawable.ic_action_graphic_toggle_graphic_nam;
    public static final String FUNCTION_TOGGLE_GRAPHIC_KEY = "toggleGraphic";
    public static final String FUNCTION_TEXT_TO_SPEECH_KEY = "toggleTextToSpeech";
    public static final String TEXT_COLOR_KEY = "textColor";
    public static final String BACKGROUND_COLOR_KEY = "backgroundColor";
    public static final String BUTTON_HIGHLIGHT_KEY = "buttonHighlightColor";
    public static final String DEFAULT_BUTTON_HIGHLIGHT_KEY = "defaultButtonHighlightColor";
    public static final String ENABLE_HIGHLIGHT_KEY = "enableHighlighting";
    public static final String EXTRA_PARAM_KEY = "extraParameter";
    public static final String ENABLED_KEY = "enabled";
    public static final String FORCE_TEXT_KEY = "forceText";
    /**
     * The more-menu id is stored under the generic key "id".
     */
    public static final String MORE_MENU_ID_KEY = "id";
    public static final String MORE_MENU_KEY = "moreMenu";
    public static final String HEADER_TOP_KEY = "headerTop";
    /**
     * Keys for the page-info label in the left section, followed by the accepted values for its
     * font, alignment and text direction.
     */
    public static final String LEFT_SECTION_INFO_KEY = "leftSectionPageInfo";
    public static final String LEFT_SECTION_INFO_FONT_KEY = "font";
    public static final String LEFT_SECTION_INFO_SIZE_KEY = "size";
    public static final String LEFT_SECTION_INFO_ALIGNMENT_KEY = "alignment";
    public static final String LEFT_SECTION_INFO_COLOR_KEY = "color";
    public static final String LEFT_SECTION_INFO_PADDING_KEY = "padding";
    public static final String LEFT_SECTION_INFO_DIRECTION_KEY = "direction";
    public static final String LEFT_SECTION_INFO_TOP_LINE_KEY = "topLine";
    public static final String LEFT_SECTION_INFO_BOTTOM_LINE_KEY = "bottomLine";
    public static final String LEFT_SECTION_INFO_FONT_VALUE_DEFAULT = "default";
    public static final String LEFT_SECTION_INFO_FONT_VALUE_SERIF = "serif";
    public static final String LEFT_SECTION_INFO_FONT_VALUE_SANS_SERIF = "sansSerif";
    public static final String LEFT_SECTION_INFO_FONT_VALUE_BOLD = "bold";
    public static final String LEFT_SECTION_INFO_FONT_VALUE_ITALIC = "italic";
    public static final String LEFT_SECTION_INFO_ALIGNMENT_VALUE_CENTER = "center";
    public static final String LEFT_SECTION_INFO_ALIGNMENT_VALUE_LEFT = "left";
    public static final String LEFT_SECTION_INFO_ALIGNMENT_VALUE_RIGHT = "right";
    public static final String LEFT_SECTION_INFO_DIRECTION_VALUE_LEFT = "leftToRight";
    public static final String LEFT_SECTION_INFO_DIRECTION_VALUE_TOP = "topToBottom";
    /**
     * Per-icon keys; the on, off and special URLs each come in plain, landscape and portrait
     * forms, and the special ones put the orientation before "Special" while on and off put it
     * last.
     */
    public static final String ICON_FUNCTION_KEY = "function";
    public static final String ICON_HEIGHT_KEY = "height";
    public static final String ICON_WIDTH_KEY = "width";
    public static final String ICON_URL_KEY = "url";
    public static final String ICON_URL_OFF_KEY = "iconUrlOff";
    public static final String ICON_URL_OFF_LANDSCAPE_KEY = "iconUrlOffLandscape";
    public static final String ICON_URL_OFF_PORTRAIT_KEY = "iconUrlOffPortrait";
    public static final String ICON_URL_ON_KEY = "iconUrlOn";
    public static final String ICON_URL_ON_LANDSCAPE_KEY = "iconUrlOnLandscape";
    public static final String ICON_URL_ON_PORTRAIT_KEY = "iconUrlOnPortrait";
    public static final String ICON_URL_SPECIAL_KEY = "iconUrlSpecial";
    public static final String ICON_URL_SPECIAL_LANDSCAPE_KEY = "iconUrlLandscapeSpecial";
    public static final String ICON_URL_SPECIAL_PORTRAIT_KEY = "iconUrlPortraitSpecial";
    public static final String PERCENT_WIDTH_KEY = "percentWidth";
    public static final String BUTTON_BAR_PHONE_BROWSE = "buttonBarPhoneBrowse";
    public static final String BUTTON_BAR_PHONE_ARTICLE = "buttonBarPhoneArticle";
    /**
     * Values for the "type" key: a bar item is either a plain button or a spinner.
     */
    public static final String BUTTON_TYPE = "type";
    public static final String BUTTON_TYPE_VALUE_BUTTON = "button";
    public static final String BUTTON_TYPE_VALUE_SPINNER = "spinner";


    /**
     * @param function - The function name
     * @return the relabel key for the given function, or an empty string
     */
    public static String determineKeyBasedOffFunction(String function) {
        // Starts empty so any function not listed, such as a link or share function, returns ""
        // rather than null; a null function throws NullPointerException at the first equals.
        String toReturn = "";

        // Determine button name based on incoming action
        if (function.equals(JsonKeys.FUNCTION_BROWSE)) {
            // For example, "openBrowse" gives "gbook_button"; the chain uses equals, so only the
            // exact string matches.
            toReturn = JsonKeys.BUTTON_RELABEL_GBOOK;
        } else if(function.equals(JsonKeys.FUNCTION_THUMBNAIL)) {
            toReturn = JsonKeys.BUTTON_RELABEL_PHODIR;
        } else if(function.equals(JsonKeys.FUNCTION_INDEX)) {
            toReturn = JsonKeys.BUTTON_RELABEL_EBOOK;
        } else if(function.equals(JsonKeys.FUNCTION_SEARCH)) {
            toReturn = JsonKeys.BUTTON_RELABEL_SEARCH;
        } else if(function.equals(JsonKeys.FUNCTION_OPTION_SETTINGS)) {
            toReturn = JsonKeys.BUTTON_RELABEL_SETTING;
        } else if(function.equals(JsonKeys.FUNCTION_OPTION_EDITIONS)) {
            // The editions function takes the "option_button" key, while settings above takes
            // "setting_button".
            toReturn = JsonKeys.BUTTON_RELABEL_OPTION;
        } else if(function.equals(JsonKeys.FUNCTION_OPTION_HELP)) {
            toReturn = JsonKeys.BUTTON_RELABEL_HELP;
        } else if(function.equals(JsonKeys.FUNCTION_DOWNLOAD)) {
            toReturn = JsonKeys.BUTTON_RELABEL_DOWNLOAD;
        } else if(function.equals(JsonKeys.FUNCTION_FIT)) {
            toReturn = JsonKeys.BUTTON_RELABEL_FIT;
        } else if(function.equals(JsonKeys.FUNCTION_OPEN_SPECIAL_SECTIONS)) {
            // Special sections has a relabel key here but no case in
            // returnTranslatorBasedOffFunction, which gives it an empty label.
            toReturn = JsonKeys.BUTTON_RELABEL_SPECIALSECTIONS;
        }

        return toReturn;
    }


    /**
     * @param function - the function given to us
     * @return the translated label for the given function
     */
    public static String returnTranslatorBasedOffFunction(String function) {
        // Each function reads the Translator field whose name equals its relabel key, except
        // downloads, which read offline_button while the relabel key is "OfflineActionLabel".
        String result;
        // A switch on a String throws NullPointerException when function is null, so callers must
        // pass a non-null name.
        switch (function) {
            case JsonKeys.FUNCTION_BROWSE:
                result = Translator.getInstance().gbook_button;
                break;
            case JsonKeys.FUNCTION_THUMBNAIL:
                result = Translator.getInstance().phodir_button;
                break;
            case JsonKeys.FUNCTION_INDEX:
                result = Translator.getInstance().ebook_button;
                break;
            case JsonKeys.FUNCTION_SEARCH:
                result = Translator.getInstance().search_button;
                break;
            case JsonKeys.FUNCTION_OPTION_SETTINGS:
                result = Translator.getInstance().setting_button;
                break;
            case JsonKeys.FUNCTION_OPTION_EDITIONS:
                result = Translator.getInstance().option_button;
                break;
            case JsonKeys.FUNCTION_OPTION_HELP:
                result = Translator.getInstance().help_button;
                break;
            case JsonKeys.FUNCTION_DOWNLOAD:
                result = Translator.getInstance().offline_button;
                break;
            case JsonKeys.FUNCTION_FIT:
                result = Translator.getInstance().fitPageImg_button;
                break;
            default:
                // Unknown functions, including openSpecialSections, start from an empty string and
                // still pass through the two decoding steps below.
                result = "";
                break;
        }

        // Translated labels may hold HTML entities; unescapeHtml turns one such as &amp; into &,
        // so StringUtils.decode always receives the unescaped text.
        result = StringEscapeUtils.unescapeHtml(result);
        result = StringUtils.decode(result);

        return result;
    }

    /**
     * @param mContext     - The context in use
     * @param functionName - The function name we are going to refer to
     * @return the correct drawable for the given action key
     */
    public static Drawable setCorrectDrawableForLocalFunction(Context mContext, String functionName) {
        // Stays null when no case and no prefix matches, and for live news when the setting check
        // fails; parseIcon passes that null straight to setImageDrawable, which clears the view's
        // image.
        Drawable drawableToSet = null;

        // A null functionName throws NullPointerException here, before the prefix checks are
        // reached.
        switch (functionName) {
            // Call is for sharing to facebook
            case FUNCTION_FACEBOOK_KEY:
                drawableToSet = ContextCompat.getDrawable(mContext, FACEBOOK_DRAWABLE);
                break;

            // Call is for twitter sharing
            case FUNCTION_TWITTER_KEY:
                drawableToSet = ContextCompat.getDrawable(mContext, TWITTER_DRAWABLE);
                break;

            // Call is for reddit sharing
            case FUNCTION_REDDIT_KEY:
                drawableToSet = ContextCompat.getDrawable(mContext, REDDIT_DRAWABLE);
                break;

            // Call is for email sharing
            case FUNCTION_EMAIL_KEY:
                drawableToSet = ContextCompat.getDrawable(mContext, EMAIL_DRAWABLE);
                break;

            // Always the on icon; the current speech state is not considered here.
            case FUNCTION_TEXT_TO_SPEECH_KEY:
                drawableToSet = ContextCompat.getDrawable(mContext, TTS_DRAWABLE_ON);
                break;

            // The icon is returned only when PSetup's "rssIsEnable" value equals the string "3";
            // any other value, or null, leaves the result null so the button shows no icon, and
            // the constant-first equals keeps a null value from throwing.
            case JsonKeys.FUNCTION_LIVE_NEWS:
                // Check to see if the live-news module needs to be loaded or not
                String isRss = PSetup.getInstance().get("rssIsEnable");
                // If the feed part of the button bar needs to be checked
                if ("3".equals(isRss)) {
                    // Get the icon for the feed
                    drawableToSet = ContextCompat.getDrawable(mContext, JsonKeys.LIVE_NEWS_DRAWABLE);
                }
                break;

            // Call is to open up the simple edition
            case JsonKeys.FUNCTION_OPEN_SIMPLE:
                drawableToSet = ContextCompat.getDrawable(mContext, JsonKeys.SIMPLE_DRAWABLE);
                break;

            case JsonKeys.FUNCTION_FONT_DECREASE_KEY:
                drawableToSet = ContextCompat.getDrawable(mContext, JsonKeys.FONT_DECREASE);
                break;

            case JsonKeys.FUNCTION_FONT_INCREASE_KEY:
                drawableToSet = ContextCompat.getDrawable(mContext, JsonKeys.FONT_INCREASE);
                break;

            case JsonKeys.FUNCTION_SHARE_KEY:
                drawableToSet = ContextCompat.getDrawable(mContext, JsonKeys.SHARE_DRAWABLE);
                break;

            case JsonKeys.FUNCTION_TOGGLE_GRAPHIC_KEY:
                drawableToSet = ContextCompat.getDrawable(mContext, JsonKeys.GRAPHIC_TOGGLE_DRAWABLE_GRAPHIC);
                break;

            case JsonKeys.FUNCTION_CLOSE_ARTICLE_KEY:
                drawableToSet = ContextCompat.getDrawable(mContext, JsonKeys.CLOSE_DRAWABLE);
                break;

            // Editions icon shows the day of the last issue when one is known
            case JsonKeys.FUNCTION_OPTION_EDITIONS:
                // Any exception in this block, whether from reading the preference, taking the
                // substring or drawing, falls back to the bare new calendar icon with no day on
                // it.
                try {
                    // The result is compared with equals next, so a null value from this read ends
                    // up in the catch below.
                    String lastIssue = SharedPreferencesUtils.getString(mContext, "enter2", "last_issue");
                    // An empty stored value means no issue yet and selects the old editions icon
                    // with no text.
                    if (!lastIssue.equals("")) {
                        // Get the day to display
                        String day = lastIssue.substring(Math.max(lastIssue.length() - 2, 0));
                        // Takes the last two characters as the day: a value ending in "15" gives
                        // "15", and Math.max keeps the start at 0, so a one-character value "7"
                        // gives "7" instead of throwing.
                        drawableToSet = writeTextOnDrawable(mContext, OPTION_PAGE_EDITIONS_DRAWABLE, day);
                    } else {
                        drawableToSet = ContextCompat.getDrawable(mContext, OPTION_PAGE_EDITIONS_DRAWABLE_OLD);
                    }
                } catch(Exception e) {
                    drawableToSet = ContextCompat.getDrawable(mContext, OPTION_PAGE_EDITIONS_DRAWABLE);
                }
                break;

            case JsonKeys.FUNCTION_OPTION_HELP:
                drawableToSet = ContextCompat.getDrawable(mContext, OPTION_PAGE_HELP_DRAWABLE);
                break;

            case JsonKeys.FUNCTION_OPTION_SETTINGS:
                drawableToSet = ContextCompat.getDrawable(mContext, OPTION_PAGE_SETTINGS_DRAWABLE);
                break;

            case JsonKeys.FUNCTION_SEARCH:
                drawableToSet = ContextCompat.getDrawable(mContext, JsonKeys.SEARCH_DRAWABLE);
                break;

            case JsonKeys.FUNCTION_INDEX:
                drawableToSet = ContextCompat.getDrawable(mContext, INDEX);
                break;

            case JsonKeys.FUNCTION_INDEX_ALT:
                drawableToSet = ContextCompat.getDrawable(mContext, INDEX_ALT);
                break;

            case JsonKeys.FUNCTION_PREV_ART:
                drawableToSet = ContextCompat.getDrawable(mContext, PREV_ART_DRAWABLE);
                break;

            case JsonKeys.FUNCTION_NEXT_ART:
                drawableToSet = ContextCompat.getDrawable(mContext, NEXT_ART_DRAWABLE);
                break;

            case JsonKeys.FUNCTION_SHARE_ALT:
                drawableToSet = ContextCompat.getDrawable(mContext, SHARE_ALT);
                break;

            case JsonKeys.FUNCTION_THUMBNAIL:
                drawableToSet = ContextCompat.getDrawable(mContext, THUMBS);
                break;

            case JsonKeys.FUNCTION_BROWSE:
                drawableToSet = ContextCompat.getDrawable(mContext, BROWSE);
                break;

            case JsonKeys.FUNCTION_FIT:
                drawableToSet = ContextCompat.getDrawable(mContext, FIT);
                break;

            case FUNCTION_MORE:
                drawableToSet = ContextCompat.getDrawable(mContext, OPTION);
                break;

            case FUNCTION_DOWNLOAD:
                drawableToSet = ContextCompat.getDrawable(mContext, DOWNLOAD_DRAWABLE);
                break;

            case FUNCTION_OPEN_SPECIAL_SECTIONS:
                drawableToSet = ContextCompat.getDrawable(mContext, SUPPLEMENTS);
                break;

            case FUNCTION_CONTACTS:
                drawableToSet = ContextCompat.getDrawable(mContext, CONTACT_DRAWABLE);
                break;
        }


        // Runs after the switch for every name; no case label contains a colon, so a prefixed name
        // never matched above and gets its icon only here.
        try {

            // Call is to open up a link
            if (functionName.startsWith(JsonKeys.FUNCTION_LINK + ":")) {
                // For example, "openLink:news" starts with "openLink:" and gets the link icon.
                drawableToSet = ContextCompat.getDrawable(mContext, JsonKeys.LINK_DRAWABLE);
            } else if (functionName.startsWith(JsonKeys.FUNCTION_AKTUELL + ":")) {
                // Shares the live-news icon with FUNCTION_LIVE_NEWS but skips the rssIsEnable
                // check.
                drawableToSet = ContextCompat.getDrawable(mContext, JsonKeys.LIVE_NEWS_DRAWABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawableToSet;
    }

    /**
     * Parse the given source into an icon
     *
     * @param src       - the url of the item
     */
    public static void parseIcon(Context context, final ImageView imageView, String src) {
        // Sources are tested in order: a src containing "http" anywhere loads remotely, then one
        // containing "local:" loads from app storage, and anything else is treated as a bare
        // function name, so a src holding both markers takes the remote path. The remote call asks
        // AQuery to cache in memory and on file, with 0 for target width and fallback image.
        AQuery aq = new AQuery(context);

        // Check to see if the drawable is a remote resource
        if (src.contains("http")) {
            // Make call to pull data from server
            aq.id(imageView).image(src, true, true, 0, 0, new BitmapAjaxCallback() {
                // Overriding callback means the bitmap is placed here by hand; the view set is iv
                // as passed back by AQuery, not the captured imageView.
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

                    iv.setImageBitmap(bm);

                }
            });
        }
        // Call is to be looking from resource files
        else if (src.contains("local:")) {
            // String.replace removes every "local:" occurrence, not only a leading one, so
            // "local:search.png" becomes "search.png".
            String imageName = src.replace("local:", "");

            // Get the file based on incoming image src
            File imageFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "/exec/hybrid/buttons/ipad/" + imageName);

            // A missing file goes straight to the built-in icon lookup, using the name without the prefix.
            if (imageFile.exists()) {
                // Decoding runs on the calling thread, and any exception it throws falls back to
                // the built-in icon lookup.
                try {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    imageView.setImageBitmap(myBitmap);
                } catch (Exception e) {
                    // Default to our designated drawable given to us
                    imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(context, src));
                }
            } else {
                // For example, "local:openSearch" with no such file looks up "openSearch" and
                // shows the search icon.
                imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(context, imageName));
            }
        } else {
            // Default to our designated drawable given to us
            imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(context, src));
        }
    }


    /**
     * Return a drawable with text written on it
     */
    public static BitmapDrawable writeTextOnDrawable(Context gContext, int drawableName, String gText) {
        // decodeResource gives an immutable bitmap and a Canvas needs a mutable one, so it is
        // copied as a mutable ARGB_8888 bitmap; the text is drawn into that copy and the returned
        // drawable wraps it.
        Bitmap bm = BitmapFactory.decodeResource(gContext.getResources(), drawableName).copy(Bitmap.Config.ARGB_8888, true);
        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
        // Center alignment makes xPos the horizontal middle of the text rather than its left edge.
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 dp converted to pixels, for example 17 px at density 1.5.
        paint.setTextSize(convertToPixels(gContext, 11));

        Rect textRect = new Rect();
        // The bounds are measured at the 11 dp size and are not measured again after the shrink
        // below.
        paint.getTextBounds(gText, 0, gText.length(), textRect);

        // The canvas has the bitmap's size; if the text is within 4 px of its width or wider, the
        // size drops to 7 dp, for example 11 px at density 1.5.
        Canvas canvas = new Canvas(bm);

        //If the text is bigger than the canvas , reduce the font size
        if (textRect.width() >= (canvas.getWidth() - 4))
            paint.setTextSize(convertToPixels(gContext, 7));        //Scaling needs to be used for different dpi's

        //Calculate the positions
        int xPos = (canvas.getWidth() / 2);

        // The baseline is placed so the text's vertical middle sits at the canvas middle: ascent
        // is negative, so subtracting half of descent plus ascent moves it down. With height 48,
        // ascent -10 and descent 3 this gives 24 + 3.5, truncated to 27, before the offset.
        int yPos;
        // Screens up to density 1.1 get a 4 px downward offset and denser ones 8 px, so the
        // 48-high example ends at 35 on a dense screen.
        if (gContext.getResources().getDisplayMetrics().density <= 1.1) {
            yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) + 4;
        } else {
            yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) + 8;
        }

        canvas.drawText(gText, xPos, yPos, paint);

        // Passing the resources lets the drawable take the display density when it is scaled.
        return new BitmapDrawable(gContext.getResources(), bm);
    }

    //This method is necessary to convert the text size to scale for different dpi's
    private static int convertToPixels(Context gContext, int nDP) {
        // Density is the dp-to-pixel factor, 1.0 at the baseline density.
        final float conversionScale = gContext.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the cast rounds to the nearest pixel: 7 dp at density 1.5 is 10.5 +
        // 0.5 = 11, and 11 dp at density 2.0 is 22.5 truncated to 22.
        return (int) ((nDP * conversionScale) + 0.5f);

    }


}
