/*
 * Shows the articles of an edition one per page in a swipeable pager and builds the header toolbar
 * around them. An article is found by page id and xml id in one of several shared editorial lists,
 * chosen by whichArrayToUse. That same index is used by every lookup of the current editorial, by
 * the pager adapter and by the page-info labels. Toolbar buttons, the header image and the two
 * rule lines come from a JSON layout file in local storage, and each button's function name wires
 * it to sharing, speech, font size, the text/graphic toggle, translation, printing, full screen or
 * closing. A page's views are found by tags made of the pager position plus a suffix, so
 * mCurrentPosition must always match the selected page. The last shown article ids and the chosen
 * translation language are kept in shared preferences and in fields of the BrasaVia instance.
 */
package com.brasavia.android.module.articlemode;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.baoyz.widget.PullRefreshLayout;
import com.cocosw.bottomsheet.BottomSheet;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.advertisements.AdvertisementInStoryMiddle;
import com.brasavia.android.module.advertisements.AdvertisementNativeBanner;
import com.brasavia.android.module.advertisements.AdvertisementService;
import com.brasavia.android.module.object.ArticleModeFunctions;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.util.Utils;
import com.telsavio.gridview.library.dialog.DialogButton;
import com.telsavio.gridview.library.dialog.DialogUtils;
import com.telsavio.gridview.library.listener.OnAlertButtonClickListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.FileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.safety.Whitelist;

public class ArticleMode extends Fragment {

    /**
     * Loads the header image, remote button icons and custom font files asynchronously. It is
     * created in initVars, so it is null until onCreateView has run.
     */
    AQuery mAQuery;
    /**
     * Pager positions whose editorial HTML has already been through setupLinksInTextMode. It is
     * checked before each rewrite so the same HTML is not rewritten twice. Entries are positions
     * in whichever list is current, not article ids.
     */
    ArrayList<Integer> setupTextModeLinks = new ArrayList<>();

    /**
     * Label of the first row in the translation bottom sheet. translateArticle also treats this
     * exact string as a request to show the original text instead of calling the server.
     */
    public final String DEFAULT_LANGUAGE_TEXT = "Return to original language";
    /**
     * Set when the page-info JSON supplies its own top or bottom line, so that
     * displayCurrentPageInfo leaves that label alone. Nothing in this class sets them back to
     * false.
     */
    boolean customTopLine = false;
    boolean customBottomLine = false;
    /**
     * Index of the shown page within the list selected by whichArrayToUse. It is also the prefix
     * of the view tags used to find that page's WebViews, progress bar and layouts; for example,
     * position 3 gives "3text" and "3graphic".
     */
    public int mCurrentPosition = 0;
    public ViewPager mViewPager;
    /**
     * Static, so shared by all instances. Holds the position found when the fragment was created
     * and is read through getInitialPosition.
     */
    public static int initialPosition = 0;
    ArticleModeViewPagerAdapter mViewPagerAdapter;

    public ProgressDialog mProgressDialog;

    /**
     * Selects the shared list behind the pager: 0 searchItems, 1 editorials, 2 editorialsAndAds, 3
     * editorialsAndGraphic, 4 allEditorialsWithoutPageLayouts, 5 allEditorials, and -1 before any
     * choice. The switch-based lookups return null for -1, but onPageSelected and
     * getCurrentArraySize fall through to allEditorials.
     */
    public int whichArrayToUse = -1;
    /**
     * The hosting activity, captured in initVars. It serves as the context for dialogs, toasts,
     * drawables and preference helpers throughout the class.
     */
    Context mContext;

    RelativeLayout leftSectionPaperInfo, headerContainer;
    View hrTop, hrBottom;
    LinearLayout leftSectionButton, rightSectionButton, pageInfoContainer, hrTopContainer, hrBottomContainer;
    /**
     * The editorial of the page being shown. print and the once-per-position link rewrite read
     * this field directly, not through getCurrentEditorial.
     */
    public Editorial mCurrentEditorial;

    AudioManager audio;

    TextView pageInfoSection, pageInfoTitle;
    ImageView articleHeaderImage, textToSpeechButton, graphicToggleButton;
    Spinner translationSpinner;

    /**
     * Static copy of the optional showSearchResult argument, read through getShowResult.
     */
    public static boolean showResult = false;

    /**
     * isDirty marks that fontSizeAfterPinch should be applied to the next page that is selected.
     * onPageSelected clears the flag after applying the size once.
     */
    static boolean isDirty = false;
    static float fontSizeAfterPinch = 20;

    /**
     * Static footer HTML, built by getCopyrightHTML each time initVars runs.
     */
    static String copyrightHTML = "";

    String defaultArticleCSS = "";
    String customCss = "";
    /**
     * Either "text" or "graphic". It decides what toggleGraphic switches to, whether the translate
     * button may open the language sheet, and the mode value sent with analytics.
     */
    String currentArticleViewMode = "text";
    /**
     * Static. It is set from the fragment arguments and by goToArticle, and read by
     * determineWhichArrayToUse to choose the search list.
     */
    public static boolean fromSearch = false;

    /**
     * Builds the fragment with only the page id and the xml id. The optional fromSearch and
     * showSearchResult arguments read in onCreateView are not set here, so they default to false.
     */
    public static ArticleMode newInstance(int index, int xmlId) {
        ArticleMode f = new ArticleMode();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("page", index);
        args.putInt("xml", xmlId);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragment;
        // The phone and tablet layouts must both contain every view id looked up in initVars,
        // because those views are cast and used without null checks.
        if (BrasaViaUtil.isTablet()) {
            fragment = inflater.inflate(R.layout.module_activity_article_mode_tablet, container, false);
        } else {
            fragment = inflater.inflate(R.layout.module_activity_article_mode_phone, container, false);
        }

        // initVars must run first, because parseJsonArticle fills leftSectionButton,
        // rightSectionButton and the header views that initVars looks up.
        initVars(fragment);
        parseJsonArticle();


        // determine which one to use...

        int page = getArguments().getInt("page");
        int xml = getArguments().getInt("xml");
        // fromSearch is static, so this overwrites any value left by an earlier instance or by
        // goToArticle.
        fromSearch = getArguments().getBoolean("fromSearch", false);
        showResult = getArguments().getBoolean("showSearchResult", false);
        // Sets whichArrayToUse and, when the list or the search changed, attaches a new adapter to
        // the pager before the position search below.
        determineWhichArrayToUse(page, xml);

        Editorial thisEditorial = null;

        // Each branch scans its list for the first editorial whose page id and xml id both match.
        // It records the index in three places: mCurrentPosition, the static initialPosition and
        // BrasaVia's position field. When nothing matches, mCurrentPosition keeps its earlier
        // value (0 for a new fragment) and thisEditorial stays null.
        if (whichArrayToUse == 0) {
            for (int i = 0; i < SharedVariables.searchItems.size(); i++) {
                Editorial e = SharedVariables.searchItems.get(i);
                if (e.getPageId() == page && e.getXmlId() == xml) {
                    mCurrentPosition = i;
                    initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = SharedVariables.searchItems.get(mCurrentPosition);
                    displayCurrentPageInfo(thisEditorial);
                    break;
                }
            }
        } else if (whichArrayToUse == 1) {
            for (int i = 0; i < SharedVariables.editorials.size(); i++) {
                Editorial e = SharedVariables.editorials.get(i);
                if (e.getPageId() == page && e.getXmlId() == xml) {
                    mCurrentPosition = i;
                    initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = SharedVariables.editorials.get(mCurrentPosition);
                    displayCurrentPageInfo(thisEditorial);
                    break;
                }
            }
        } else if (whichArrayToUse == 2) {
            for (int i = 0; i < SharedVariables.editorialsAndAds.size(); i++) {
                Editorial e = SharedVariables.editorialsAndAds.get(i);
                if (e.getPageId() == page && e.getXmlId() == xml) {
                    mCurrentPosition = i;
                    initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPosition);
                    displayCurrentPageInfo(thisEditorial);
                    break;
                }
            }
            // For lists 2 to 5, mViewPagerAdapter is rebuilt here after the search. The pager
            // keeps whichever adapter determineWhichArrayToUse attached to it.
            mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorialsAndAds);
        } else if (whichArrayToUse == 3) {
            for (int i = 0; i < SharedVariables.editorialsAndGraphic.size(); i++) {
                Editorial e = SharedVariables.editorialsAndGraphic.get(i);
                if (e.getPageId() == page && e.getXmlId() == xml) {
                    mCurrentPosition = i;
                    initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPosition);
                    displayCurrentPageInfo(thisEditorial);
                    break;
                }
            }
            mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorialsAndGraphic);
        } else if (whichArrayToUse == 4) {
            for (int i = 0; i < SharedVariables.allEditorialsWithoutPageLayouts.size(); i++) {
                Editorial e = SharedVariables.allEditorialsWithoutPageLayouts.get(i);
                if (e.getPageId() == page && e.getXmlId() == xml) {
                    mCurrentPosition = i;
                    initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
                    displayCurrentPageInfo(thisEditorial);
                    break;
                }
            }

            mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorialsWithoutPageLayouts);
        } else if (whichArrayToUse == 5) {
            for (int i = 0; i < SharedVariables.allEditorials.size(); i++) {
                Editorial e = SharedVariables.allEditorials.get(i);
                if (e.getPageId() == page && e.getXmlId() == xml) {
                    mCurrentPosition = i;
                    initialPosition = mCurrentPosition;
                    BrasaVia.getInstance().mCurrentPositionInArticleArray = i;
                    thisEditorial = SharedVariables.allEditorials.get(mCurrentPosition);
                    displayCurrentPageInfo(thisEditorial);
                    break;
                }
            }

            mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorials);
        }

        // Stays null when no article matched. In that case the link rewrite below is skipped, but
        // the position is still marked as done.
        mCurrentEditorial = thisEditorial;

        // Rewrites the article's HTML links once per position, so swiping back to a page does not
        // rewrite already converted links.
        if (!setupTextModeLinks.contains(mCurrentPosition)) {
            if (mCurrentEditorial != null)
                mCurrentEditorial.setHtml(ArticleModeFunctions.setupLinksInTextMode(mCurrentEditorial.getHtml()));
            setupTextModeLinks.add(mCurrentPosition);
        }

        // Passing true asks the pager to draw pages in reverse order, which the zoom-out slide
        // transformer uses while animating page changes.
        mViewPager.setPageTransformer(true, new ZoomOutSlideTransformer());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position - index of the page
                // positionOffset - value from 0 to 1, based on scroll
                // positionOffsetPixels - number of pixels offset
            }

            // Runs on every page change and repeats for the new article the setup that
            // onCreateView did for the first one. In order it stops speech, resolves the
            // editorial, rewrites links once, refreshes the header and page info, applies a
            // pending pinch font size, syncs the page highlight, saves the ids, reports analytics
            // and re-translates if a language is chosen.
            @Override
            public void onPageSelected(int position) {

                // The fragment and BrasaVia both track the position. The tag-based view lookups in
                // updateHeaderBar and later calls depend on it being updated before they run.
                mCurrentPosition = position;
                BrasaVia.getInstance().mCurrentPositionInArticleArray = position;

                if (textToSpeechButton != null)
                    setOffState("toggleTextToSpeech", textToSpeechButton);
                stopTextSpeaking();

                Editorial thisEditorial = null;
                // Any value other than 0 to 4, including -1, reads from allEditorials here.
                if (whichArrayToUse == 0) {
                    thisEditorial = SharedVariables.searchItems.get(position);
                } else if (whichArrayToUse == 1) {
                    thisEditorial = SharedVariables.editorials.get(position);
                } else if (whichArrayToUse == 2) {
                    thisEditorial = SharedVariables.editorialsAndAds.get(position);
                } else if (whichArrayToUse == 3) {
                    thisEditorial = SharedVariables.editorialsAndGraphic.get(position);
                } else if (whichArrayToUse == 4) {
                    thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(position);
                } else {
                    thisEditorial = SharedVariables.allEditorials.get(position);
                }
                mCurrentEditorial = thisEditorial;

                // The same once-per-position link rewrite as in onCreateView. Here
                // mCurrentEditorial must be non-null, because the list lookup above is not
                // null-checked.
                if (!setupTextModeLinks.contains(mCurrentPosition)) {
                    mCurrentEditorial.setHtml(ArticleModeFunctions.setupLinksInTextMode(mCurrentEditorial.getHtml()));
                    setupTextModeLinks.add(mCurrentPosition);
                }

                // A newly selected page starts in text mode. updateHeaderBar may switch the value
                // to graphic if that page's graphic view already has height.
                currentArticleViewMode = "text";
                updateHeaderBar(thisEditorial);
                displayCurrentPageInfo(thisEditorial);

                // Applies the pinch size only to this page's text WebView and only once. Pages
                // selected after that keep their own size.
                if (isDirty) {
                    isDirty = false;
                    updateWebViewFontAtPosition(position);
                }

                if (thisEditorial != null) {

                    // checkHighlight reads BrasaVia.prefs, and it runs before the new ids are
                    // stored under "enter2".
                    checkHighlight(thisEditorial.getPageId(), thisEditorial.getXmlId());
                    SharedPreferencesUtils.setInteger(getContext(), "enter2", "lastPageId", thisEditorial.getPageId());
                    SharedPreferencesUtils.setInteger(getContext(), "enter2", "lastArtId", thisEditorial.getXmlId());

                    // The edition name loses every character that is not an ASCII letter or digit,
                    // so "North Edition 2" becomes "NorthEdition2". The title is URI-encoded, and
                    // mode is the value just settled by updateHeaderBar.
                    String googleAnalyticsURL = "local://xc_sendPathToGoogleAnalytics?label=" + thisEditorial.getPage() + "&section=" + thisEditorial.getSection() + "&date=" + thisEditorial.getIssue() + "&edition=" + thisEditorial.getEditionName().replaceAll("(?i)[^0-9a-z]", "") + "&article=" + thisEditorial.getXmlId() + "&title=" + SharedFunctions.encodeURIComponent(thisEditorial.getTitle()) + "&mode=" + currentArticleViewMode;
                    BrasaVia.getInstance().sendPathToGoogleAnalytics(googleAnalyticsURL);
                }

                // A language chosen earlier stays active across page changes. Any stored value
                // other than empty or "default" re-translates the new page.
                String language = SharedPreferencesUtils.getString(getContext(), "enter2", "languageCurrentlySelected");

                if (!language.equals("") && !language.equals("default"))
                    translateArticle(language);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // state - The new scroll state.
            }
        });

        // ViewPager reports onPageSelected only when the item actually changes, for example not
        // when the found position is 0 on a freshly set adapter. So the header, highlight, stored
        // ids and analytics for the first article are set directly below.
        mViewPager.setCurrentItem(mCurrentPosition, true);

        if (thisEditorial != null) {
            currentArticleViewMode = "text";
            updateHeaderBar(thisEditorial);

            checkHighlight(thisEditorial.getPageId(), thisEditorial.getXmlId());
            SharedPreferencesUtils.setInteger(getContext(), "enter2", "lastPageId", thisEditorial.getPageId());
            SharedPreferencesUtils.setInteger(getContext(), "enter2", "lastArtId", thisEditorial.getXmlId());

            String googleAnalyticsURL = "local://xc_sendPathToGoogleAnalytics?label=" + thisEditorial.getPage() + "&section=" + thisEditorial.getSection() + "&date=" + thisEditorial.getIssue() + "&edition=" + thisEditorial.getEditionName().replaceAll("(?i)[^0-9a-z]", "") + "&article=" + thisEditorial.getXmlId() + "&title=" + SharedFunctions.encodeURIComponent(thisEditorial.getTitle()) + "&mode=" + currentArticleViewMode;
            Log.d("D", "googleAnalyticsDebug 1 editorial is not null with path = " + googleAnalyticsURL);
            
            BrasaVia.getInstance().sendPathToGoogleAnalytics(googleAnalyticsURL);
        }

        return fragment;
    }

    /**
     * Asks the page view, through JavaScript, to set boxesNeedToBeLoaded and align to the article
     * unless these ids equal the stored pair. When both stored ids are missing (-1), the script
     * always runs. Example: stored 4/17 against 4/18 differs in xml, so the script runs; 4/17
     * again does nothing.
     */
    public void checkHighlight(int pg, int xml) {
        if ((BrasaVia.getInstance().prefs.getInt("lastPageId", -1) == -1 && BrasaVia.getInstance().prefs.getInt("lastArtId", -1) == -1)
                || pg != BrasaVia.getInstance().prefs.getInt("lastPageId", -1) || xml != BrasaVia.getInstance().prefs.getInt("lastArtId", -1)) {
            BrasaVia.executeJavascript("boxesNeedToBeLoaded = true; xc_alignPageToArticle(" + pg + ", " + xml + ", false);");
        }
    }


    /**
     * Looks up the text WebView of position psn by tag (psn 2 gives "2text") and truncates
     * fontSizeAfterPinch to an int. A page the pager has not created has no view and is skipped.
     */
    public void updateWebViewFontAtPosition(int psn) {
        WebView currentWebView = (WebView) mViewPager.findViewWithTag(psn + "text");
        if (currentWebView != null) {
            currentWebView.getSettings().setDefaultFontSize((int) fontSizeAfterPinch);
        }
    }

    /**
     * Works out the visible mode from which WebView currently has height, because hidden views are
     * given 0×0 layout params. Editorials default to text and switch to graphic only when the
     * graphic view has height. Other types default to graphic and switch to text only when the
     * text view has height. Speech is stopped first because the bar now belongs to a new page.
     */
    public void updateHeaderBar(Editorial thisEditorial) {

        if (textToSpeechButton != null)
            setOffState("toggleTextToSpeech", textToSpeechButton);
        stopTextSpeaking();

        WebView currentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
        WebView currentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");

        // This is an exact, case-insensitive match on "editorial", unlike the contains checks used
        // in determineWhichArrayToUse and displayCurrentPageInfo.
        if (thisEditorial.getType().equalsIgnoreCase("editorial")) {

            try {
                if (currentWebViewGraphic != null && currentWebViewGraphic.getMeasuredHeight() > 0) {

                    currentArticleViewMode = "graphic";
                    setOffState("toggleGraphic", graphicToggleButton);
                } else {
                    currentArticleViewMode = "text";
                    setOnState("toggleGraphic", graphicToggleButton);
                }
            } catch (Exception e) {
                // Any failure falls back to the same mode as this branch's default case, text for
                // editorials and graphic for other types.
                e.printStackTrace();

                currentArticleViewMode = "text";
                setOnState("toggleGraphic", graphicToggleButton);
            }
        } else {
            try {
                if (currentWebViewText != null && currentWebViewText.getMeasuredHeight() > 0) {

                    currentArticleViewMode = "text";
                    setOnState("toggleGraphic", graphicToggleButton);
                } else {
                    currentArticleViewMode = "graphic";
                    setOffState("toggleGraphic", graphicToggleButton);
                }
            } catch (Exception e) {
                e.printStackTrace();

                currentArticleViewMode = "graphic";
                setOffState("toggleGraphic", graphicToggleButton);
            }
        }
    }

    public void initVars(View v) {
        mContext = getActivity();
        audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        leftSectionPaperInfo = (RelativeLayout) v.findViewById(R.id.leftSectionPaperInfo);

        leftSectionButton = (LinearLayout) v.findViewById(R.id.leftSectionButton);
        rightSectionButton = (LinearLayout) v.findViewById(R.id.rightSectionButton);

        pageInfoContainer = (LinearLayout) v.findViewById(R.id.pageInfoContainer);
        mViewPager = (ViewPager) v.findViewById(R.id.mArticleModeViewPager);

        pageInfoSection = (TextView) v.findViewById(R.id.pageInfoSection);
        pageInfoTitle = (TextView) v.findViewById(R.id.pageInfoTitle);
        articleHeaderImage = (ImageView) v.findViewById(R.id.articleHeaderImage);
        headerContainer = (RelativeLayout) v.findViewById(R.id.headerContainer);

        hrBottom = (View) v.findViewById(R.id.hrBottom);
        hrTop = (View) v.findViewById(R.id.hrTop);

        hrTopContainer = (LinearLayout) v.findViewById(R.id.hrTopContainer);
        hrBottomContainer = (LinearLayout) v.findViewById(R.id.hrBottomContainer);

        mProgressDialog = new ProgressDialog(mContext);

        // The footer is built here from PSetup values and BrasaVia preferences, so both must be
        // available when the view is created.
        copyrightHTML = getCopyrightHTML();

        mAQuery = new AQuery(mContext);
    }

    private String getCopyrightHTML() {
        String copyright = PSetup.getInstance().get("copyright");
        String copyrightURL = PSetup.getInstance().get("copyrighturl");
        String poweredBy = PSetup.getInstance().get("poweredBy");
        String poweredByURL = PSetup.getInstance().get("poweredByurl");

        String powerer = "<br/><div id='poweredby'><a href='openurl:" + poweredByURL + "'>" + poweredBy + "</a></div>";
        String crm = "";

        Log.d("D", "copyrightDebug with copyright = " + copyright);
        // last_issue must have at least four characters here, since substring(0, 4) throws on a
        // shorter string, including the empty default.
        if (copyright.contains("$$year")) {
            crm = copyright.replace("$$year", BrasaVia.getInstance().prefs.getString("last_issue", "").substring(0, 4));
        }

        if (copyright.contains("$$edition")) {
            if (crm.equals(""))
                crm = copyright;
            crm = crm.replace("$$edition", BrasaVia.getInstance().prefs.getString("last_edition", ""));
        }

        if (copyrightURL != null && copyrightURL.toLowerCase().contains("eelayout"))
            copyrightURL = "http://www.epaper-publisher.example";

        String crl;
        if (!crm.equals("")) {
            crl = "<div id='copyright'><a href='openurl:" + copyrightURL + "'>" + crm + "</a></div>";
        } else {
            crl = "<div id='copyright'><a href='openurl:" + copyrightURL + "'>" + copyright + "</a></div>";
        }

        return "<hr/>" + powerer + "<br/>" + crl + "<br/>";
    }

    /**
     * True from startTextSpeaking until stopTextSpeaking. toggleTextToSpeechButton uses it to
     * choose between starting and stopping.
     */
    boolean currentlySpeaking = false;

    /**
     * Marks speaking before resolving the editorial, so the flag is set even when whichArrayToUse
     * matches no case and nothing is spoken. The rate string comes from PSetup's textToSpeechRate,
     * or "0.2" when that key is missing. It is passed with the article's HTML to BrasaVia, which
     * does the speaking.
     */
    public void startTextSpeaking() {
        currentlySpeaking = true;

        Editorial thisEditorial = null;

        switch (whichArrayToUse) {
            case 0:
                thisEditorial = SharedVariables.searchItems.get(mCurrentPosition);
                break;
            case 1:
                thisEditorial = SharedVariables.editorials.get(mCurrentPosition);
                break;
            case 2:
                thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPosition);
                break;
            case 3:
                thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPosition);
                break;
            case 4:
                thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
                break;
            case 5:
                thisEditorial = SharedVariables.allEditorials.get(mCurrentPosition);
                break;
        }

        String rate;
        if (PSetup.getInstance().has("textToSpeechRate")) {
            rate = PSetup.getInstance().get("textToSpeechRate");
        } else rate = "0.2";
        Log.d("D", "TTSDEBUG startTextSpeaking ");
        if (thisEditorial != null)
            BrasaVia.getInstance().speakTextBody(rate, thisEditorial.getHtml());
    }

    /**
     * Resets the toggle icon if a speech button was wired, stops BrasaVia's speech and clears the
     * flag. Page changes and header refreshes call it, so speech started on one article stops when
     * another is shown.
     */
    public void stopTextSpeaking() {
        if (textToSpeechButton != null)
            setOffState("toggleTextToSpeech", textToSpeechButton);
        BrasaVia.getInstance().stopText();
        currentlySpeaking = false;
    }

    /**
     * With no TextToSpeech engine yet, it only asks BrasaVia to create one, and the user must tap
     * again to speak. Otherwise it starts or stops speech according to currentlySpeaking.
     */
    public void toggleTextToSpeechButton(ImageView thisImageView) {
        if (BrasaVia.textToSpeech != null) {
            if (!currentlySpeaking) {
                // Language support is checked before speech starts, but its notice is shown
                // afterwards, so speech is attempted even for an unsupported language.
                boolean langAvail = isLanguageAvailable();
                // A muted media stream only triggers a centred notice; speech still starts.
                if (volumeDown()) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.no_volume_toast, null);

                    Toast toast = new Toast(getContext());
                    toast.setView(v);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                if (BrasaVia.textToSpeech != null) {
                    setOnState("toggleTextToSpeech", thisImageView);
                    startTextSpeaking();
                }

                if (!langAvail)
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.langNotSupported).replace("LANGUAGE_HERE", getContext().getResources().getString(R.string.language)), Toast.LENGTH_SHORT).show();
            } else {
                setOffState("toggleTextToSpeech", thisImageView);
                stopTextSpeaking();
            }
        } else {
            BrasaVia.getInstance().initTTS();
        }
    }

    /**
     * Returns true only when the STREAM_MUSIC volume is exactly 0. A missing AudioManager or any
     * exception counts as not muted.
     */
    private boolean volumeDown() {
        boolean toReturn = false;

        try {
            if (audio != null) {
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currentVolume == 0) {
                    toReturn = true;
                }

                Log.d("D", "volumeDebug with currentVolume = " + currentVolume);
            }
        } catch (Exception e) {
            toReturn = false;
        }
        return toReturn;
    }

    /**
     * Maps the app's language string resource to one or two locales and asks the engine about
     * each. Any locale reported at LANG_COUNTRY_AVAILABLE or higher makes the result true, so
     * support for the language alone (LANG_AVAILABLE) is not enough. Languages not listed here
     * return false. BrasaVia.textToSpeech must be non-null, which the only caller checks first.
     */
    private boolean isLanguageAvailable() {
        boolean toReturn = false;

        if (getResources().getString(R.string.language).equalsIgnoreCase("English")) {
            Locale locale = Locale.ENGLISH;
            if (BrasaVia.textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                toReturn = true;

            locale = Locale.US;
            if (BrasaVia.textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                toReturn = true;
        } else if (getResources().getString(R.string.language).equalsIgnoreCase("Italian")) {
            Locale locale = Locale.ITALY;
            if (BrasaVia.textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                toReturn = true;

            locale = Locale.ITALIAN;
            if (BrasaVia.textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                toReturn = true;
        } else if (getResources().getString(R.string.language).equalsIgnoreCase("German")) {
            Locale locale = Locale.GERMANY;
            if (BrasaVia.textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                toReturn = true;

            locale = Locale.GERMAN;
            if (BrasaVia.textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                toReturn = true;
        } else if (getResources().getString(R.string.language).equalsIgnoreCase("French")) {
            Locale locale = Locale.FRANCE;
            if (BrasaVia.textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                toReturn = true;

            locale = Locale.FRENCH;
            if (BrasaVia.textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                toReturn = true;
        } else if (getResources().getString(R.string.language).equalsIgnoreCase("Dutch")) {
            Locale locale = new Locale("nl", "NL");
            if (BrasaVia.textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                toReturn = true;
        } else if (getResources().getString(R.string.language).equalsIgnoreCase("Spanish")) {
            Locale locale = new Locale("es", "ES");
            if (BrasaVia.textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                toReturn = true;
        } else {
            toReturn = false;
        }

        Log.d("D", "TTSDEBUG with language available = " + toReturn);
        return toReturn;
    }

    /**
     * Steps the article font by 5 in either direction and stores the result as articleFontSize
     * under "enter2". It starts from the stored size, or from the current WebView's default size
     * when none is stored; stored 20 becomes 25 on increase and 15 on decrease. No upper or lower
     * bound is applied. The current page's text view must exist.
     */
    public void increaseOrDecreaseFont(boolean increase) {
        WebView currentWebView = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
        int fontSize = currentWebView.getSettings().getDefaultFontSize();
        int currentFontSize = SharedPreferencesUtils.getInteger(mContext, "enter2", "articleFontSize", fontSize);

        currentFontSize += increase ? 5 : -5;

        // Neighbouring pages kept by the pager get the same size, so they match when swiped to. A
        // missing neighbour throws inside this block; when position + 1 has no view, position - 1
        // is not updated either.
        try {
            WebView currentWebViewPlus = (WebView) mViewPager.findViewWithTag((mCurrentPosition + 1) + "text");
            WebView currentWebViewMinus = (WebView) mViewPager.findViewWithTag((mCurrentPosition - 1) + "text");

            currentWebViewPlus.getSettings().setDefaultFontSize(currentFontSize);
            currentWebViewMinus.getSettings().setDefaultFontSize(currentFontSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentWebView.getSettings().setDefaultFontSize(currentFontSize);
        SharedPreferencesUtils.setInteger(mContext, "enter2", "articleFontSize", currentFontSize);
    }

    /**
     * Switches the current page between text and graphic according to currentArticleViewMode. When
     * no editorial can be resolved, it falls back to the text view with a null editorial.
     */
    public void toggleGraphic() {

        Editorial thisEditorial = null;
        if (whichArrayToUse == 0) {
            thisEditorial = SharedVariables.searchItems.get(mCurrentPosition);
        } else if (whichArrayToUse == 1) {
            thisEditorial = SharedVariables.editorials.get(mCurrentPosition);
        } else if (whichArrayToUse == 2) {
            thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPosition);
        } else if (whichArrayToUse == 3) {
            thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPosition);
        } else if (whichArrayToUse == 4) {
            thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
        } else if (whichArrayToUse == 5) {
            thisEditorial = SharedVariables.allEditorials.get(mCurrentPosition);
        }

        if (thisEditorial != null) {
            if ("text".equals(currentArticleViewMode)) {
                displayGraphiInWebView(thisEditorial);
            } else {
                displayTextInWebView(thisEditorial);
            }
        } else {
            displayTextInWebView(thisEditorial);
        }
    }

    /**
     * The graphic view is shown and the text view hidden before the graphic loads. The toggle icon
     * is set to its "off" state at the end.
     */
    public void displayGraphiInWebView(Editorial thisEditorial) {
        currentArticleViewMode = "graphic";

        WebView currentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
        WebView currentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");

        ProgressBar progressBar = (ProgressBar) mViewPager.findViewWithTag(mCurrentPosition + "progress");

        PullRefreshLayout pullRefreshLayoutText = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "textLayout");
        PullRefreshLayout pullRefreshLayoutGraphic = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "graphicLayout");

        showWebView(currentWebViewGraphic);
        showLayout(pullRefreshLayoutGraphic);
        hideWebView(currentWebViewText);
        hideLayout(pullRefreshLayoutText);

        // When offline, the first attempt in the session shows a notice and loads the graphic only
        // after OK. The flag on BrasaVia keeps later offline attempts from showing the notice
        // again.
        boolean isOnline = Utils.isNetworkAvailable(getContext());
        if (!isOnline) {
            // Copied into a final local so the dialog's listener can capture it; progressBar and
            // the graphic WebView are captured the same way.
            final Editorial finalThisEditorial = thisEditorial;
            if (BrasaVia.getInstance() != null && !BrasaVia.getInstance().offlineArticleMessageShowed) {
                BrasaVia.getInstance().offlineArticleMessageShowed = true;
                // OK is the only button. Until it is pressed, the graphic view is already expanded
                // but nothing has been loaded into it.
                DialogUtils.simpleAlertOneButton(mContext, getString(R.string.dialog_offline_title),
                        getString(R.string.dialog_offline_graphic_article_description), new DialogButton(getString(R.string.btnOK),
                                new OnAlertButtonClickListener() {

                                    @Override
                                    public void onClickListener() {
                                        mViewPagerAdapter.displayGraphic(progressBar, currentWebViewGraphic, finalThisEditorial, mCurrentPosition);
                                    }
                                }));
            } else {
                mViewPagerAdapter.displayGraphic(progressBar, currentWebViewGraphic, finalThisEditorial, mCurrentPosition);
            }
        } else {
            mViewPagerAdapter.displayGraphic(progressBar, currentWebViewGraphic, thisEditorial, mCurrentPosition);
        }

        setOffState("toggleGraphic", graphicToggleButton);
    }

    /**
     * The text is loaded with -1 as the position argument. The toggle icon is set to its "on"
     * state here.
     */
    public void displayTextInWebView(Editorial thisEditorial) {
        currentArticleViewMode = "text";

        WebView currentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
        WebView currentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");

        PullRefreshLayout pullRefreshLayoutText = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "textLayout");
        PullRefreshLayout pullRefreshLayoutGraphic = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "graphicLayout");

        // Collapses the graphic views before restoring the text views, the reverse of
        // displayGraphiInWebView, so only one of the page's two views is expanded.
        hideWebView(currentWebViewGraphic);
        hideLayout(pullRefreshLayoutGraphic);
        showWebView(currentWebViewText);
        showLayout(pullRefreshLayoutText);

        mViewPagerAdapter.displayText(currentWebViewText, thisEditorial, -1);

        setOnState("toggleGraphic", graphicToggleButton);
    }

    /**
     * Hides the view by collapsing its layout params to 0×0 instead of changing visibility.
     * updateHeaderBar and determineShareType find the visible mode from measured height, which
     * these params make zero after the next layout. The new params are RelativeLayout params, so
     * the view's parent must be a RelativeLayout.
     */
    public void hideWebView(WebView wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * Restores MATCH_PARENT in both directions. The show and hide pairs in the display methods
     * keep exactly one of a page's two views expanded.
     */
    public void showWebView(WebView wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The same 0×0 collapse, used for the pull-to-refresh layouts tagged textLayout and
     * graphicLayout.
     */
    public void hideLayout(PullRefreshLayout wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    public void showLayout(PullRefreshLayout wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public static int getInitialPosition() {
        return initialPosition;
    }

    public static boolean getShowResult() {
        return showResult;
    }

    /**
     * Returns from article mode to page browsing. It clears BrasaVia's article flags, passes the
     * last article ids to the page script so it re-aligns to that article, and resizes the
     * fragments for the closed state.
     */
    public void closeArticle() {
        BrasaVia.getInstance().justOpenedArticle = false;

        // The ids are read before they are removed, so the script below still receives them. When
        // none are stored it receives -1, -1.
        int lastPage = BrasaVia.getInstance().prefs.getInt("lastPageId", -1);
        int lastArt = BrasaVia.getInstance().prefs.getInt("lastArtId", -1);

        BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
        BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();

        BrasaVia.getInstance().currentState = BrasaVia.CurrentState.BROWSE;
        BrasaVia.getInstance().changeButtonIcon();

        Log.d("D", "CLOSE ARTICLE DEBUG SETTING TO CLOSE 1");
        BrasaVia.getInstance().articleCurrentlyOpen = false;

        // leave full screen when the article closes
        BrasaVia.getInstance().currentlyFullScreen = false;

        // The script runs after a delay of 500 ms on tablets and 200 ms on phones. The phone
        // version also clears the highlight variables first and sets boxesNeedToBeLoaded before
        // aligning.
        if (BrasaViaUtil.isTablet()) {
            BrasaVia.executeJavascript("setTimeout( function() { art_closeTextArticle();xc_alignPageToArticle(" + lastPage + ", " + lastArt + ", false);lastHighlightedArticle = 0;lastHighlightedPage = 0; },500);");

        } else {
            String jsToExec = "setTimeout( function() { lastHighlightedArticle = 0;lastHighlightedPage = 0;art_closeTextArticle(); boxesNeedToBeLoaded=true;xc_alignPageToArticle(" + lastPage + ", " + lastArt + ", false); },200);";
            Log.d("D", "closingArticleDebug with jsToExec = " + jsToExec);
            BrasaVia.executeJavascript(jsToExec);
        }

        Log.d("D", "RESIZE FRAGMENTS DEBUG CALLING HERE 1");
        BrasaVia.getInstance().resizeFragments = true;
        BrasaVia.getInstance().resizeFragments("close", false);

        BrasaVia.getInstance().closingArticleMode();

        // On phones, BrasaVia re-checks rotation. When the newspaper fragment's class name
        // contains SearchModeOffline, BrasaVia also removes that fragment's views.
        if (!BrasaViaUtil.isTablet()) {
            BrasaVia.getInstance().checkIfRotationHappenedAndResizeWindows();
        }

        if (!BrasaViaUtil.isTablet()) {
            if (BrasaVia.getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment) != null && BrasaVia.getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")) {

                BrasaVia.getInstance().removeViewsFromNewspaperFragment();
            }
        }
    }

    /**
     * Fills the placeholders articleAds_top, articleAds_mid and articleAds_bot in article HTML
     * with object elements for the enabled in-story ad slots, then returns the document as text.
     * Each slot is made 20 px wider and 10 px taller than the ad, on both the placeholder and the
     * object; a 300×250 ad becomes 320×260. Missing placeholders are skipped. A non-numeric ad
     * size throws NumberFormatException to the caller. Jsoup returns a full document, so a
     * fragment comes back wrapped in html, head and body.
     */
    private String loadInStoryAds(WebView mCurrentWebViewText, String currentHtml) {
        Document doc = Jsoup.parse(currentHtml);

        if (SharedVariables.instory_top || SharedVariables.instory_middle || SharedVariables.instory_bottom) {
            if (SharedVariables.instory_top) {
                AdvertisementNativeBanner instory_top = AdvertisementService.nativeBanner.get("instory_top");
                if (doc.getElementById("articleAds_top") != null) {
                    Element articleAds_top = doc.getElementById("articleAds_top");

                    int modifiedHeight = Integer.parseInt(instory_top.getmAdvertisements().getHeight()) + 10;
                    int modifiedWidth = Integer.parseInt(instory_top.getmAdvertisements().getWidth()) + 20;
                    articleAds_top.attr("width", String.valueOf(modifiedWidth));
                    articleAds_top.attr("height", String.valueOf(modifiedHeight));
                    articleAds_top.attr("style", "display:block;");
                    Element ad_object = new Element(Tag.valueOf("object"), "");
                    ad_object.attr("width", String.valueOf(modifiedWidth));
                    ad_object.attr("height", String.valueOf(modifiedHeight));
                    // The onLoad hook calls onLoadframe(this) in the article page once the ad
                    // object has loaded.
                    ad_object.attr("onLoad", "onLoadframe(this)");
                    ad_object.attr("data", instory_top.getmAdvertisements().getAd_url());
                    articleAds_top.appendChild(ad_object);
                }
            }
            if (SharedVariables.instory_middle) {
                AdvertisementInStoryMiddle instory_middle = AdvertisementService.inStoryMiddle.get("instory_middle");
                if (doc.getElementById("articleAds_mid") != null) {
                    Element articleAds_middle = doc.getElementById("articleAds_mid");

                    int modifiedHeight = Integer.parseInt(instory_middle.getmAdvertisements().getHeight()) + 10;
                    int modifiedWidth = Integer.parseInt(instory_middle.getmAdvertisements().getWidth()) + 20;
                    articleAds_middle.attr("width", String.valueOf(modifiedWidth));
                    articleAds_middle.attr("height", String.valueOf(modifiedHeight));
                    articleAds_middle.attr("style", "display:block;");
                    Element ad_object = new Element(Tag.valueOf("object"), "");
                    ad_object.attr("width", String.valueOf(modifiedWidth));
                    ad_object.attr("height", String.valueOf(modifiedHeight));
                    ad_object.attr("onLoad", "onLoadframe(this)");
                    ad_object.attr("data", instory_middle.getmAdvertisements().getAd_url());
                    articleAds_middle.appendChild(ad_object);
                }
            }
            if (SharedVariables.instory_bottom) {
                AdvertisementNativeBanner instory_bottom = AdvertisementService.nativeBanner.get("instory_bottom");
                if (doc.getElementById("articleAds_bot") != null) {
                    Element articleAds_bottom = doc.getElementById("articleAds_bot");

                    int modifiedHeight = Integer.parseInt(instory_bottom.getmAdvertisements().getHeight()) + 10;
                    int modifiedWidth = Integer.parseInt(instory_bottom.getmAdvertisements().getWidth()) + 20;
                    articleAds_bottom.attr("width", String.valueOf(modifiedWidth));
                    articleAds_bottom.attr("height", String.valueOf(modifiedHeight));
                    articleAds_bottom.attr("style", "display:block;");
                    Element ad_object = new Element(Tag.valueOf("object"), "");
                    ad_object.attr("width", String.valueOf(modifiedWidth));
                    ad_object.attr("height", String.valueOf(modifiedHeight));
                    ad_object.attr("onLoad", "onLoadframe(this)");
                    ad_object.attr("data", instory_bottom.getmAdvertisements().getAd_url());
                    articleAds_bottom.appendChild(ad_object);
                }
            }
        }

        return doc.toString();
    }

    /**
     * Chooses the shared list for an article and attaches a new adapter to the pager only when the
     * choice or the search changed. Search mode always uses 0. Otherwise the editorial is looked
     * up under the key "xml,pg", with the xml id first. Types containing editorial use 1; graphic,
     * advertisement, legenda or table use 4; any other type uses 5. An id pair missing from
     * editorialsHash leaves whichArrayToUse as it was.
     */
    public void determineWhichArrayToUse(int pg, int xml) {
        boolean resetAdapter = true;
        if (fromSearch) {

            if (whichArrayToUse == 0)
                resetAdapter = false;

            // A saved search term that differs from the current lastSearch forces a new adapter,
            // even when the search list was already in use. An empty saved term does not force
            // one.
            if (!SharedPreferencesUtils.getString(mContext, "enter2", "oldLastSearchTerm").equals("") && !SharedPreferencesUtils.getString(mContext, "enter2", "oldLastSearchTerm", "blank").equals(SharedPreferencesUtils.getString(mContext, "enter2", "lastSearch")))
                resetAdapter = true;

            whichArrayToUse = 0;
            BrasaVia.getInstance().mCurrentAdapterInArticleMode = 0;
            // mViewPagerAdapter is replaced in every branch, but the pager only receives it in the
            // resetAdapter block below.
            mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.searchItems);
        } else {
            Editorial e = SharedVariables.editorialsHash.get(xml + "," + pg);

            if (e != null) {
                if (e.getType().toLowerCase().contains("editorial")) {
                    if (whichArrayToUse == 1)
                        resetAdapter = false;

                    whichArrayToUse = 1;
                    BrasaVia.getInstance().mCurrentAdapterInArticleMode = 1;
                    mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorials);
                } else if (e.getType().toLowerCase().contains("graphic") || e.getType().toLowerCase().contains("advertisement") || e.getType().toLowerCase().contains("legenda") || e.getType().toLowerCase().contains("table")) {

                    if (whichArrayToUse == 4)
                        resetAdapter = false;

                    whichArrayToUse = 4;
                    BrasaVia.getInstance().mCurrentAdapterInArticleMode = 4;
                    mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorialsWithoutPageLayouts);
                } else {
                    if (whichArrayToUse == 5)
                        resetAdapter = false;

                    whichArrayToUse = 5;
                    BrasaVia.getInstance().mCurrentAdapterInArticleMode = 5;
                    mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorials);
                }
            }

            // Only the non-search path publishes the choice to SharedVariables.
            SharedVariables.mWhichArrayToUse = whichArrayToUse;
        }

        // The current term is saved only after the comparison above, so the next call compares
        // against it. An empty term does not overwrite the saved one.
        String lastSearch = SharedPreferencesUtils.getString(mContext, "enter2", "lastSearch");

        if (!lastSearch.equals(""))
            SharedPreferencesUtils.setString(mContext, "enter2", "oldLastSearchTerm", lastSearch);

        if (resetAdapter) {
            if (whichArrayToUse == 1) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorials);
            } else if (whichArrayToUse == 2) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorialsAndAds);
            } else if (whichArrayToUse == 3) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.editorialsAndGraphic);
            } else if (whichArrayToUse == 4) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorialsWithoutPageLayouts);
            } else if (whichArrayToUse == 5) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.allEditorials);
            } else if (whichArrayToUse == 0) {
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), SharedVariables.searchItems);
            }

            mViewPager.setAdapter(mViewPagerAdapter);
            // Keeps one page on each side alive, which is why increaseOrDecreaseFont can usually
            // find the neighbouring text views by tag.
            mViewPager.setOffscreenPageLimit(1);
        }
    }

    /**
     * Jumps an open article view to another article, switching lists when needed. It rebuilds the
     * toolbar, searches the chosen list for the ids and scrolls there. If the ids are not found,
     * the pager goes to position 0 and mCurrentEditorial keeps its previous value, which must then
     * be non-null for the link rewrite below.
     */
    public void goToArticle(int pageId, int artId, boolean comingFromSearch) {

        // Tablets show the header only in orientations other than 0; phones always hide the header
        // image.
        if (BrasaViaUtil.isTablet()) {
            if (BrasaViaUtil.getOrientation() != 0)
                headerContainer.setVisibility(View.VISIBLE);
            else
                headerContainer.setVisibility(View.GONE);
        } else {
            articleHeaderImage.setVisibility(View.GONE);
        }

        fromSearch = comingFromSearch;

        determineWhichArrayToUse(pageId, artId);
        // parseJsonArticle empties and rebuilds both button rows, so calling it on every jump does
        // not duplicate buttons.
        parseJsonArticle();

        int positionToScrollTo = 0;

        switch (whichArrayToUse) {
            case 0:
                for (int i = 0; i < SharedVariables.searchItems.size(); i++) {
                    Editorial e = SharedVariables.searchItems.get(i);
                    if (e.getPageId() == pageId && e.getXmlId() == artId) {
                        positionToScrollTo = i;
                        mCurrentEditorial = e;
                        break;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < SharedVariables.editorials.size(); i++) {
                    Editorial e = SharedVariables.editorials.get(i);
                    if (e.getPageId() == pageId && e.getXmlId() == artId) {
                        positionToScrollTo = i;
                        mCurrentEditorial = e;
                        break;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < SharedVariables.editorialsAndAds.size(); i++) {
                    Editorial e = SharedVariables.editorialsAndAds.get(i);
                    if (e.getPageId() == pageId && e.getXmlId() == artId) {
                        positionToScrollTo = i;
                        mCurrentEditorial = e;
                        break;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < SharedVariables.editorialsAndGraphic.size(); i++) {
                    Editorial e = SharedVariables.editorialsAndGraphic.get(i);
                    if (e.getPageId() == pageId && e.getXmlId() == artId) {
                        positionToScrollTo = i;
                        mCurrentEditorial = e;
                        break;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < SharedVariables.allEditorialsWithoutPageLayouts.size(); i++) {
                    Editorial e = SharedVariables.allEditorialsWithoutPageLayouts.get(i);
                    if (e.getPageId() == pageId && e.getXmlId() == artId) {
                        positionToScrollTo = i;
                        mCurrentEditorial = e;
                        break;
                    }
                }
                break;
            case 5:
                for (int i = 0; i < SharedVariables.allEditorials.size(); i++) {
                    Editorial e = SharedVariables.allEditorials.get(i);
                    if (e.getPageId() == pageId && e.getXmlId() == artId) {
                        positionToScrollTo = i;
                        mCurrentEditorial = e;
                        break;
                    }
                }
                break;
        }

        mCurrentPosition = positionToScrollTo;

        if (!setupTextModeLinks.contains(mCurrentPosition)) {
            mCurrentEditorial.setHtml(ArticleModeFunctions.setupLinksInTextMode(mCurrentEditorial.getHtml()));
            setupTextModeLinks.add(mCurrentPosition);
        }

        // Page info and the highlight are set directly, because setCurrentItem reports
        // onPageSelected only when the position changes.
        mViewPager.setCurrentItem(positionToScrollTo, true);
        checkHighlight(pageId, artId);
        displayCurrentPageInfo(mCurrentEditorial);
        // The ids go into BrasaVia.prefs, which checkHighlight and closeArticle read. They are
        // written after checkHighlight, so that check compared them against the previous article.
        BrasaVia.getInstance().prefs.edit().putInt("lastPageId", pageId).apply();
        BrasaVia.getInstance().prefs.edit().putInt("lastArtId", artId).apply();
    }

    /**
     * Cached JSON layouts for phone and tablet. Each is read from disk only while still empty, so
     * this instance does not re-read a file that changes later.
     */
    String mButtonsPhone = "";
    String mButtonsTablet = "";

    /**
     * Rebuilds the header from the layout JSON: the left section, the right buttons, the header
     * image and the two rule lines. Both button rows are emptied first, so repeated calls do not
     * stack buttons. When both exist, the file in the hybrid directory is used instead of the one
     * in the layout directory.
     */
    public void parseJsonArticle() {

        leftSectionButton.removeAllViews();
        rightSectionButton.removeAllViews();

        String jsonToUse;
        if (BrasaViaUtil.isTablet()) {
            if (new File(BrasaVia.getInstance().localStorage + "/exec/hybrid/" + "articleModeTablet.json").exists() && mButtonsTablet.equals("")) {
                mButtonsTablet = FileUtils.readFile(BrasaVia.getInstance().localStorage + "/exec/hybrid/" + "articleModeTablet.json");
            } else if (new File(BrasaVia.getInstance().localStorage + "/exec/layout/" + "articleModeTablet.json").exists() && mButtonsTablet.equals("")) {
                mButtonsTablet = FileUtils.readFile(BrasaVia.getInstance().localStorage + "/exec/layout/" + "articleModeTablet.json");
            }

            jsonToUse = mButtonsTablet;
        } else {
            if (new File(BrasaVia.getInstance().localStorage + "/exec/hybrid/" + "articleModePhone.json").exists() && mButtonsPhone.equals("")) {
                mButtonsPhone = FileUtils.readFile(BrasaVia.getInstance().localStorage + "/exec/hybrid/" + "articleModePhone.json");
            } else if (new File(BrasaVia.getInstance().localStorage + "/exec/layout/" + "articleModePhone.json").exists() && mButtonsPhone.equals("")) {
                mButtonsPhone = FileUtils.readFile(BrasaVia.getInstance().localStorage + "/exec/layout/" + "articleModePhone.json");
            }

            jsonToUse = mButtonsPhone;
        }

        decideWhatLeftSectionIsAndParseIt(jsonToUse);
        parseSide("right", "button", jsonToUse);

        // The checks below settle header visibility last. A tablet with an orientation other than
        // 0 shows the header and every other case hides it, whatever parseImage set.
        if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.isTablet()) {
            headerContainer.setVisibility(View.VISIBLE);
            parseHeaderImage(jsonToUse);
        } else {
            headerContainer.setVisibility(View.GONE);
        }

        // This call runs on every device and orientation; the header container's visibility alone
        // decides whether the image is seen.
        parseHeaderImage(jsonToUse);

        if (BrasaViaUtil.isTablet()) {
            if (BrasaViaUtil.getOrientation() != 0)
                headerContainer.setVisibility(View.VISIBLE);
            else
                headerContainer.setVisibility(View.GONE);

        } else {
            headerContainer.setVisibility(View.GONE);
        }

        if (!BrasaViaUtil.isTablet()) {
            headerContainer.setVisibility(View.GONE);
        }

        parseHRTop(jsonToUse);
        parseHRBottom(jsonToUse);
    }

    /**
     * Reads url, function, padding and alignment from headerButtonTablet.headerTop; the phone and
     * tablet files share this key. All four must be present, because a missing one throws out of
     * this method and out of parseJsonArticle.
     */
    public void parseHeaderImage(String jsonToParse) {
        JsonElement jsonElement = new JsonParser().parse(jsonToParse);
        JsonObject headerTop = jsonElement.getAsJsonObject().
                getAsJsonObject("headerButtonTablet").
                getAsJsonObject("headerTop");

        String url = headerTop.get("url").getAsString();
        String functionJson = headerTop.get("function").getAsString();

        String padding = headerTop.get("padding").getAsString();
        String alignment = headerTop.get("alignment").getAsString();

        // parseAlignmentImage casts the image's layout params, so articleHeaderImage must sit in a
        // RelativeLayout.
        parseImage(url);
        parseFunction(articleHeaderImage, functionJson);
        parsePaddingImage(articleHeaderImage, padding);
        parseAlignmentImage(articleHeaderImage, alignment);
    }

    /**
     * When PSetup isNNB is "1", it ignores url and shows a local logo for the edition. The name is
     * last_edition with spaces removed, ü replaced by u and lower-cased, so "Nord Süd" gives
     * logo_nordsud.gif; an empty edition changes nothing. Otherwise a URL containing http is
     * loaded through AQuery with memory and file caching, and any other value uses the local
     * article-banner.png. A missing local file hides the header container.
     */
    public void parseImage(String url) {

        if ("1".equals(PSetup.getInstance().get("isNNB"))) {

            String lastEdition = BrasaVia.getInstance().prefs.getString("last_edition", "").replace(" ", "").replace("\u00fc", "u").toLowerCase();

            if (!lastEdition.equals("")) {
                String path = BrasaVia.getInstance().localStorage + "/exec/hybrid/" + "header/" + "logo_" + lastEdition + ".gif";

                if (new File(path).exists()) {
                    Drawable drawable = Drawable.createFromPath(path);
                    articleHeaderImage.setImageDrawable(drawable);
                } else {
                    headerContainer.setVisibility(View.GONE);
                }
            }
        } else {
            if (url.contains("http")) {
                mAQuery.id(articleHeaderImage).image(url, true, true, 0, 0, new BitmapAjaxCallback() {

                    @Override
                    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        // The bitmap is set whatever the status. When the download fails, AQuery
                        // passes a null bitmap, which leaves the view without an image.
                        iv.setImageBitmap(bm);
                    }
                });
            } else {
                String path = BrasaVia.getInstance().localStorage + "/exec/code/images/" + "article-banner.png";

                if (new File(path).exists()) {
                    Drawable drawable = Drawable.createFromPath(path);
                    articleHeaderImage.setImageDrawable(drawable);
                } else {
                    headerContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Styles the top rule from headerButtonTablet.hrTop. color, height and percentWidth must all
     * be present, or this method throws before styling anything.
     */
    public void parseHRTop(String json) {
        JsonElement jsonElement = new JsonParser().parse(json);
        JsonObject hrTop = jsonElement.getAsJsonObject().
                getAsJsonObject("headerButtonTablet").
                getAsJsonObject("hrTop");

        String color = hrTop.get("color").getAsString();
        String height = hrTop.get("height").getAsString();
        String percentWidth = hrTop.get("percentWidth").getAsString();

        parseHeightHR(height, "top");
        parsePaddingHR(percentWidth, "top");
        parseColorHR(color, "top");
    }

    /**
     * Styles the bottom rule from hrBottom. The call order differs from parseHRTop, but each call
     * sets a separate property, so the result is the same.
     */
    public void parseHRBottom(String json) {
        JsonElement jsonElement = new JsonParser().parse(json);
        JsonObject hrTop = jsonElement.getAsJsonObject().
                getAsJsonObject("headerButtonTablet").
                getAsJsonObject("hrBottom");

        String color = hrTop.get("color").getAsString();
        String height = hrTop.get("height").getAsString();
        String percentWidth = hrTop.get("percentWidth").getAsString();

        parseColorHR(color, "bottom");
        parseHeightHR(height, "bottom");
        parsePaddingHR(percentWidth, "bottom");
    }

    /**
     * Sets the rule container's height in raw pixels from the JSON string, so "2" gives 2 px. A
     * non-integer value falls back to 3 px. The containers must have RelativeLayout params.
     */
    public void parseHeightHR(String height, String topOrBottom) {
        try {
            if (topOrBottom.equals("top")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                params.height = Integer.parseInt(height);

                hrTopContainer.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();
                params.height = Integer.parseInt(height);

                hrBottomContainer.setLayoutParams(params);
            }

            Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING HEIGHT FOR HRTOPORBOTTOM = " + topOrBottom + " " + height);
        } catch (Exception e) {
            // The fallback height is 3 px, applied only to the rule whose value failed.
            if (topOrBottom.equals("top")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                params.height = 3;

                hrTopContainer.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();
                params.height = 3;

                hrBottomContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Turns percentWidth into a LinearLayout weight by dividing by 100, so "80" gives 0.8. The
     * rule's share of its row also depends on the weights of its siblings in the layout. Bad input
     * is ignored and leaves the weight unchanged.
     */
    public void parsePaddingHR(String padding, String topOrBottom) {
        try {
            if (topOrBottom.equals("top")) {
                LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) hrTop.getLayoutParams();

                float weight = Float.parseFloat(padding) / 100;
                loparams.weight = weight;

                Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRTOP TO BE = " + weight);
                hrTop.setLayoutParams(loparams);
            } else {
                LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) hrBottom.getLayoutParams();

                float weight = Float.parseFloat(padding) / 100;
                loparams.weight = weight;

                Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRBOTTOM TO BE = " + weight);
                hrBottom.setLayoutParams(loparams);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Searches the raw JSON text, so the key leftSectionPageInfo anywhere in the file selects page
     * info instead of buttons.
     */
    public void decideWhatLeftSectionIsAndParseIt(String json) {
        if (json.contains("leftSectionPageInfo")) {
            leftSectionPaperInfo.setVisibility(View.VISIBLE);
            leftSectionButton.setVisibility(View.GONE);
            parseSide("left", "pageInfo", json);
        } else {
            leftSectionButton.setVisibility(View.VISIBLE);
            leftSectionPaperInfo.setVisibility(View.GONE);
            parseSide("left", "button", json);
        }
    }

    /**
     * Builds one side of the header from headerButtonTablet. The left side is either a button row
     * (leftSectionButton.leftButtons) or the page-info labels (leftSectionPageInfo); the right
     * side is handled only as buttons (rightSectionButton.rightButtons). Each step has its own
     * try, so one bad field in an entry does not stop the others.
     */
    public void parseSide(String leftOrRight, String buttonOrPageInfo, String jsonToParse) {
        JsonElement jsonElement = new JsonParser().parse(jsonToParse);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonObject headerButtonTablet = jsonObject.getAsJsonObject("headerButtonTablet");

        if (leftOrRight.equalsIgnoreCase("left")) {
            if (buttonOrPageInfo.equalsIgnoreCase("button")) {
                // This local JsonObject shadows the leftSectionButton field. addToParent still
                // adds views to the field, the LinearLayout.
                JsonObject leftSectionButton = headerButtonTablet.getAsJsonObject("leftSectionButton");
                JsonArray buttons = leftSectionButton.getAsJsonArray("leftButtons");

                // Left buttons are padded, given their on-state icon, wired and then added, each
                // step for every entry. Every entry needs function and padding, or the loop throws
                // out of parseSide.
                for (int i = 0; i < buttons.size(); i++) {
                    final ImageView thisImageView = new ImageView(getActivity());
                    JsonObject thisJsonObject = buttons.get(i).getAsJsonObject();
                    String function = thisJsonObject.get("function").getAsString();
                    String padding = thisJsonObject.get("padding").getAsString();

                    try {
                        parsePaddingImage(thisImageView, padding);
                    } catch (Exception e) {
                        Log.d("D", "EXCEPTION E WITH parsePaddingImage OF IMAGE WITH E = " + e.getMessage());

                    }

                    try {
                        parseIcon(thisImageView, thisJsonObject, true);
                    } catch (Exception e) {
                        Log.d("D", "EXCEPTION E WITH parseIcon WITH E = " + e.getMessage());
                    }

                    try {

                        // toggleFullScreen gets a click action only in two cases. The first is a
                        // ten-inch tablet that is not one particular model and whose pSetup
                        // resource contains a specific name. The second is a smaller tablet in
                        // orientation 0 or 180. Elsewhere, the left button is still added, but
                        // with no listener.
                        if (function.equals("toggleFullScreen")) {
                            if ((BrasaViaUtil.isTenInchTablet() && !android.os.Build.MODEL.equals("Nexus 9") && getResources().getString(R.string.pSetup).contains("grafschafter")) || (BrasaViaUtil.isTablet() && !BrasaViaUtil.isTenInchTablet() && (BrasaViaUtil.getOrientation() == 0 || BrasaViaUtil.getOrientation() == 180))) {

                                parseFunction(thisImageView, function);
                            }
                        } else {
                            parseFunction(thisImageView, function);
                        }
                    } catch (Exception e) {
                        Log.d("D", "EXCEPTION E WITH parseFunction WITH E = " + e.getMessage());
                    }

                    try {
                        addToParent("left", thisImageView, thisJsonObject);
                    } catch (Exception e) {
                        Log.d("D", "EXCEPTION E WITH addToParent E = " + e.getMessage());
                    }
                }
            } else {
                // All ten fields below must be present, since a missing one throws out of
                // parseSide before any of them is applied.
                JsonObject leftSectionPageInfo = headerButtonTablet.getAsJsonObject("leftSectionPageInfo");

                String direction = leftSectionPageInfo.get("direction").getAsString();
                String color = leftSectionPageInfo.get("color").getAsString();
                String size = leftSectionPageInfo.get("size").getAsString();
                String alignment = leftSectionPageInfo.get("alignment").getAsString();
                String padding = leftSectionPageInfo.get("padding").getAsString();
                String font = leftSectionPageInfo.get("font").getAsString();

                String topLine = leftSectionPageInfo.get("topLine").getAsString();
                String bottomLine = leftSectionPageInfo.get("bottomLine").getAsString();
                String enabled = leftSectionPageInfo.get("enabled").getAsString();
                String platformRestriction = leftSectionPageInfo.get("deviceEnabled").getAsString();

                Log.d("D", "JSON PARSE DEBUG ENABLED = " + enabled + " PLATFORM RESTRICTION = " + platformRestriction);
                // Because && binds tighter than ||, "android" in deviceEnabled is enough on its
                // own, while "all" also needs enabled to be "1". Example: enabled "0" with
                // deviceEnabled "android" still applies these settings.
                if ((enabled.equalsIgnoreCase("1") && platformRestriction.contains("all")) || platformRestriction.contains("android")) {
                    // A non-empty top or bottom line fixes that label's text for as long as this
                    // instance lives, because displayCurrentPageInfo skips lines marked custom.
                    if (!topLine.equalsIgnoreCase("")) {
                        customTopLine = true;
                    }

                    if (!bottomLine.equalsIgnoreCase("")) {
                        customBottomLine = true;
                    }

                    // When only one line is custom, the other label is also set to an empty
                    // string. displayCurrentPageInfo still overwrites that label on its next
                    // update, because its flag stays false.
                    if (customTopLine | customBottomLine)
                        parseBottomAndTopLine(topLine, bottomLine);

                    // Direction comes first, because parseDirection also sets the container
                    // orientation and the label alignment that depends on it.
                    try {
                        parseDirection(direction, alignment);
                    } catch (Exception e) {
                        Log.d("D", "EXCEPTION WITH parseDirection WITH E = " + e.getMessage());
                    }

                    try {
                        parseColor(color);
                    } catch (Exception e) {
                        Log.d("D", "EXCEPTION WITH parseColor WITH E = " + e.getMessage());
                    }

                    try {
                        parseFontSize(size);
                    } catch (Exception e) {
                        Log.d("D", "EXCEPTION WITH parseFontSize WITH E = " + e.getMessage());
                    }

                    try {
                        parsePaddingText(padding);
                    } catch (Exception e) {
                        Log.d("D", "EXCEPTION WITH parsePaddingText WITH E = " + e.getMessage());
                    }

                    try {
                        parseFont(font);
                    } catch (Exception e) {
                        Log.d("D", "EXCEPTION WITH parseFont WITH E = " + e.getMessage());
                    }
                }
            }
        } else {

            if (buttonOrPageInfo.equalsIgnoreCase("button")) {
                JsonObject leftSectionButton = headerButtonTablet.getAsJsonObject("rightSectionButton");
                JsonArray buttons = leftSectionButton.getAsJsonArray("rightButtons");

                // When PSetup enables translation, a built-in translate button is placed in front
                // of the configured right buttons.
                try {
                    String translationAvailable = PSetup.getInstance().get("translationAvailable");
                    Log.d("D", " translationAvailable = " + translationAvailable);
                    if (translationAvailable != null && translationAvailable.equals("1")) {
                        JsonObject translate = getTranslateButton();

                        if (translate != null) {
                            // A new array is built so the translate entry comes first. The
                            // configured buttons follow in their original order.
                            buttons = new JsonArray();
                            buttons.add(translate);
                            buttons.addAll(leftSectionButton.getAsJsonArray("rightButtons"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < buttons.size(); i++) {
                    ImageView thisImageView = new ImageView(getActivity());
                    Spinner thisSpinner = new Spinner(getActivity());

                    JsonObject thisJsonObject = buttons.get(i).getAsJsonObject();

                    String function = thisJsonObject.get("function").getAsString();
                    String padding = thisJsonObject.get("padding").getAsString();
                    String type = "button";

                    // type defaults to "button". "spinner" builds a Spinner instead, and any
                    // unknown type is treated as a button.
                    if (thisJsonObject.has("type")) {
                        type = thisJsonObject.get("type").getAsString();
                    }

                    boolean parse = false;

                    // Unlike on the left side, a right-side toggleFullScreen that fails the device
                    // check is skipped entirely and not added.
                    if (function.equals("toggleFullScreen")) {
                        if ((BrasaViaUtil.isTenInchTablet() && !android.os.Build.MODEL.equals("Nexus 9") && getResources().getString(R.string.pSetup).contains("grafschafter"))
                                || (BrasaViaUtil.isTablet() && !BrasaViaUtil.isTenInchTablet() && (BrasaViaUtil.getOrientation() == 0 || BrasaViaUtil.getOrientation() == 180))) {
                            parse = true;
                        }
                    } else {
                        parse = true;
                    }

                    if (parse) {
                        try {
                            switch (type) {
                                case "button":
                                    parsePaddingImage(thisImageView, padding);
                                    break;
                                case "spinner":
                                    parsePaddingImage(thisSpinner, padding);
                                    break;
                                default:
                                    parsePaddingImage(thisImageView, padding);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            switch (type) {
                                case "button":
                                    parseFunction(thisImageView, function);
                                    break;
                                // Spinners get no click action; their behaviour is set by
                                // parseValuesSpinner.
                                case "spinner":
                                    break;
                                default:
                                    parseFunction(thisImageView, function);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Right-side views are added before their icons load, the reverse of the
                        // left side. addToParent throws when width or height is missing, and the
                        // view is then not shown.
                        try {
                            switch (type) {
                                case "button":
                                    addToParent("right", thisImageView, thisJsonObject);
                                    break;
                                case "spinner":
                                    addToParent("right", thisSpinner, thisJsonObject);
                                    break;
                                default:
                                    addToParent("right", thisImageView, thisJsonObject);
                                    break;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            switch (type) {
                                case "button":
                                    parseIcon(thisImageView, thisJsonObject, true);
                                    break;
                                case "spinner":
                                    parseValuesSpinner(thisSpinner, thisJsonObject);
                                    break;
                                default:
                                    parseIcon(thisImageView, thisJsonObject, true);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads a button's icon for the on or off state and stores the button's JSON as the view tag;
     * setOnState and setOffState read that tag later to swap icons. The source is a URL containing
     * http loaded through AQuery, or a "local:" file under the app's files directory in
     * /exec/hybrid/buttons/ipad/. In every other case, including a missing local file, the
     * built-in drawable for the function is used. Both the icon key and "function" must be
     * present.
     */
    public void parseIcon(final ImageView imageView, JsonObject jsonObject, boolean stateOnOff) {
        JsonElement jsonElement = jsonObject.get((stateOnOff ? "iconUrlOn" : "iconUrlOff"));
        final JsonElement jsonElementFunction = jsonObject.get("function");

        String imageUrl = jsonElement.getAsString();
        imageView.setTag(jsonObject);

        if (imageUrl.contains("http")) {
            mAQuery.id(imageView).image(imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {

                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // Any status other than 200 falls back to the built-in icon for the button's
                    // function.
                    switch (status.getCode()) {
                        case 200:
                            iv.setImageBitmap(bm);
                            break;
                        default:
                            setCorrectDrawableForLocalFunction(imageView, jsonElementFunction.getAsString());
                            break;
                    }
                }
            });
        } else if (imageUrl.contains("local:")) {
            imageUrl = imageUrl.replace("local:", "");

            File imageFile = new File(getContext().getFilesDir().getAbsolutePath() + File.separator + "/exec/hybrid/buttons/ipad/" + imageUrl);
            if (imageFile.exists()) {
                try {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    imageView.setImageBitmap(myBitmap);
                } catch (Exception e) {
                    setCorrectDrawableForLocalFunction(imageView, jsonElementFunction.getAsString());
                }
            } else {
                setCorrectDrawableForLocalFunction(imageView, jsonElementFunction.getAsString());
            }
        } else {
            setCorrectDrawableForLocalFunction(imageView, jsonElementFunction.getAsString());
        }
    }

    /**
     * Handles only the translate function. It fills the spinner with "Translate to" followed by
     * the language names stored under udbDatabase + "_languages". A parallel list of language
     * codes maps each position back to a code. The stored JSON must hold a languages array of
     * objects with name and language. With no stored list, the spinner gets no adapter.
     */
    public void parseValuesSpinner(Spinner spinner, JsonObject jsonObject) {
        String function = jsonObject.get("function").getAsString();
        Log.d("D", "parseValuesSpinnerDebug with function = " + function);
        if (function.equals("translate")) {

            translationSpinner = spinner;
            final SharedPreferences prefs = getContext().getSharedPreferences("enter2", Context.MODE_PRIVATE);

            final String udbDatabase = PSetup.getInstance().get("udbDatabase");

            ArrayList<String> values = new ArrayList<String>();
            final ArrayList<String> keys = new ArrayList<String>();

            values.add("Translate to");
            keys.add("default");

            if (prefs.contains(udbDatabase + "_languages") && !prefs.getString(udbDatabase + "_languages", "").equals("")) {
                String jsonStringLanguages = prefs.getString(udbDatabase + "_languages", "");
                try {
                    JSONObject jsonObjectLanguages = new JSONObject(jsonStringLanguages);
                    JSONArray jsonArrayLanguages = jsonObjectLanguages.getJSONArray("languages");

                    for (int i = 0; i < jsonArrayLanguages.length(); i++) {
                        JSONObject thisObject = jsonArrayLanguages.getJSONObject(i);

                        String languageDisplayName = thisObject.getString("name");
                        String languageValue = thisObject.getString("language");

                        values.add(languageDisplayName);
                        keys.add(languageValue);
                    }

                    ArrayAdapter<String> spinnerCountShoesArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, values);
                    spinner.setAdapter(spinnerCountShoesArrayAdapter);

                    // Restores the saved language, and a saved code not in the list falls back to
                    // position 0. Example: codes [default, fr, de] with "de" saved select position
                    // 2.
                    if (prefs.getString("languageCurrentlySelected", "").equals("")) {
                        spinner.setSelection(0, false);
                    } else {
                        String value = prefs.getString("languageCurrentlySelected", "");
                        int position = keys.indexOf(value);
                        Log.d("D", "languageDebug with value and position = " + value + " " + position);

                        if (position < 0)
                            position = 0;

                        spinner.setSelection(position, false);
                    }

                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                            // The selection is saved first, so onPageSelected re-translates later
                            // pages into the same language.
                            prefs.edit().putString("languageCurrentlySelected", keys.get(position)).apply();

                            String language = keys.get(position);

                            Log.d("D", "langDebug with lang and psn = " + language + " " + position);
                            // Position 0 ("default") shows the original article text again instead
                            // of calling the server.
                            if (!language.equals("") && !language.equals("default")) {
                                translateArticle(language);
                            } else if (position == 0 && language.equals("default")) {

                                Editorial thisEditorial = null;

                                switch (whichArrayToUse) {
                                    case 0:
                                        thisEditorial = SharedVariables.searchItems.get(mCurrentPosition);
                                        break;
                                    case 1:
                                        thisEditorial = SharedVariables.editorials.get(mCurrentPosition);
                                        break;
                                    case 2:
                                        thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPosition);
                                        break;
                                    case 3:
                                        thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPosition);
                                        break;
                                    case 4:
                                        thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
                                        break;
                                    case 5:
                                        thisEditorial = SharedVariables.allEditorials.get(mCurrentPosition);
                                        break;
                                }
                                displayTextInWebView(thisEditorial);
                            }
                        }

                        @Override

                        public void onNothingSelected(AdapterView<?> arg0) {
                        }

                    });

                } catch (Exception e1) {
                    // Malformed stored language JSON leaves the spinner without an adapter or a
                    // listener.
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Attaches the click action for a configured function name. Names not listed here get no
     * listener. Share codes 1 to 4 are Facebook, Twitter, Reddit and email. Plain "share" uses
     * code 0 with BrasaVia's current editorial and an empty share type.
     */
    public void parseFunction(final ImageView imageView, String function) {

        Log.d("D", "JSON PARSE DEBUG LEFT SIDE ARTICLE SET FUNCTION = " + function);

        switch (function) {
            case "shareFacebook":
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(1);
                    }
                });
                break;

            case "translate":
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // Translation replaces the text view's content, so in graphic mode the
                            // button only shows a notice.
                            if (currentArticleViewMode.equals("text"))
                                populateList();
                            else
                                Toast.makeText(mContext, "Please switch to text mode", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case "shareTwitter":
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(2);
                    }
                });
                break;
            case "shareReddit":
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(3);
                    }
                });
                break;
            case "shareEmail":
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(4);
                    }
                });
                break;

            case "share":
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new Share(BrasaVia.getInstance(), BrasaVia.getInstance().getCurrentEditorial(), "").share(0);
                    }
                });
                break;
            case "toggleTextToSpeech":
                // The view is kept so that page changes, updateHeaderBar and stopTextSpeaking can
                // reset its icon.
                textToSpeechButton = imageView;

                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        toggleTextToSpeechButton(imageView);
                    }
                });
                break;
            case "fontDecrease":
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        increaseOrDecreaseFont(false);
                    }
                });
                break;
            case "fontIncrease":
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        increaseOrDecreaseFont(true);
                    }
                });
                break;
            case "toggleGraphic":
                // The view is kept so that updateHeaderBar and the two display methods can swap
                // its icon between the on and off states.
                graphicToggleButton = imageView;
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleGraphic();
                    }
                });
                break;
            case "closeArticle":
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        closeArticle();
                    }
                });
                break;
            case "print":
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The raw HTML and title are appended to the local URL without encoding
                        // and passed to BrasaVia.handleLocal.
                        if (mCurrentEditorial != null) {
                            String html = mCurrentEditorial.getHtml();
                            String title = mCurrentEditorial.getTitle();

                            String url = "local://xc_printContent?html=" + html + "&title=" + title;
                            BrasaVia.getInstance().handleLocal(url);
                        } else {
                            Toast.makeText(getContext(), "Something went wrong with printing", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case "toggleFullScreen":
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The full-screen choice is saved as openInFullScreen, and BrasaVia's
                        // flag is flipped with it.
                        if (!BrasaVia.getInstance().currentlyFullScreen) {
                            BrasaVia.getInstance().prefs.edit().putBoolean("openInFullScreen", true).apply();
                            BrasaVia.getInstance().resizeFragments("open", true);
                            BrasaVia.getInstance().currentlyFullScreen = true;
                        } else {
                            BrasaVia.getInstance().prefs.edit().putBoolean("openInFullScreen", false).apply();
                            BrasaVia.getInstance().resizeFragments("open", false);
                            BrasaVia.getInstance().currentlyFullScreen = false;
                        }
                    }
                });
                break;
        }
    }

    /**
     * Shows a dark bottom sheet with the original-language row first, then every stored language.
     * values keeps the rows in sheet order, so a tap's index maps straight to a language code.
     * Example: languages fr and de give values [DEFAULT_LANGUAGE_TEXT, fr, de], and tapping the
     * third row translates to de. With no stored list, it fetches one through getListOfLanguages.
     */
    private void populateList() {

        final SharedPreferences prefs = getContext().getSharedPreferences("enter2", Context.MODE_PRIVATE);

        final String udbDatabase = PSetup.getInstance().get("udbDatabase");

        ArrayList<String> values = new ArrayList<String>();

        if (prefs.contains(udbDatabase + "_languages") && !prefs.getString(udbDatabase + "_languages", "").equals("")) {
            String jsonStringLanguages = prefs.getString(udbDatabase + "_languages", "");
            try {
                JSONObject jsonObjectLanguages = new JSONObject(jsonStringLanguages);
                JSONArray jsonArrayLanguages = jsonObjectLanguages.getJSONArray("languages");

                BottomSheet.Builder b = new BottomSheet.Builder(BrasaVia.getInstance());

                b.darkTheme();
                b.sheet(0, DEFAULT_LANGUAGE_TEXT);
                values.add(DEFAULT_LANGUAGE_TEXT);

                for (int i = 0; i < jsonArrayLanguages.length(); i++) {
                    JSONObject thisObject = jsonArrayLanguages.getJSONObject(i);

                    String languageDisplayName = thisObject.getString("name");
                    String languageValue = thisObject.getString("language");

                    values.add(languageValue);
                    b.sheet(i + 1, languageDisplayName);
                }

                b.listener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first row stores "default" but passes DEFAULT_LANGUAGE_TEXT on,
                        // which translateArticle treats as a request to show the original text.
                        if (which == 0) {
                            prefs.edit().putString("languageCurrentlySelected", "default").apply();
                        } else {
                            prefs.edit().putString("languageCurrentlySelected", values.get(which)).apply();
                        }

                        translateArticle(values.get(which));
                    }
                });

                b.show();
            } catch (Exception e1) {
                // A malformed stored list shows a notice and no sheet. The stored value stays as
                // it is, because getListOfLanguages fetches only when nothing is stored.
                Toast.makeText(mContext, "Bad format of languages", Toast.LENGTH_SHORT).show();
            }
        } else {
            getListOfLanguages();
        }
    }

    /**
     * Asks the server to translate the current article and shows the result in the page's text
     * WebView; a page in graphic mode is switched to text first. The original text is restored,
     * and the spinner reset to its first entry, on an HTTP error, a missing field or empty text.
     * DEFAULT_LANGUAGE_TEXT skips the request and redisplays the original.
     */
    public void translateArticle(final String languageToTranslateTo) {
        try {

            if (currentArticleViewMode.equals("graphic")) {
                toggleGraphic();
            }

            AQuery aq = new AQuery(getContext());

            final String versionDir = PSetup.getInstance().get("versionDir");
            String siteDomain = SharedFunctions.getServerName(mContext);
            String pSetup = PSetup.getInstance().get("pSetup");

            Editorial thisEditorial = null;
            if (whichArrayToUse == 0) {
                thisEditorial = SharedVariables.searchItems.get(mCurrentPosition);
            } else if (whichArrayToUse == 1) {
                thisEditorial = SharedVariables.editorials.get(mCurrentPosition);
            } else if (whichArrayToUse == 2) {
                thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPosition);
            } else if (whichArrayToUse == 3) {
                thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPosition);
            } else if (whichArrayToUse == 4) {
                thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
            } else if (whichArrayToUse == 5) {
                thisEditorial = SharedVariables.allEditorials.get(mCurrentPosition);
            }

            if (thisEditorial != null && !languageToTranslateTo.equals(DEFAULT_LANGUAGE_TEXT)) {
                final Editorial editorialToDisplay = thisEditorial;
                String issue = thisEditorial.getIssue();
                // Only the edition name is URL-encoded; issue, filename and target are appended
                // unchanged.
                String edition = URLEncoder.encode(thisEditorial.getEditionName(), "UTF-8");

                String filename = thisEditorial.getFilename();
                int artId = thisEditorial.getXmlId();

                String languageUrlToCall = "http://" + siteDomain + "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup=" + pSetup + "&action=translate&target=" + languageToTranslateTo + "&issue=" + issue + "&edition=" + edition + "&filename=" + filename + "&artid=" + artId;


                if (siteDomain.startsWith("http")) {
                    languageUrlToCall = siteDomain + "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup=" + pSetup + "&action=translate&target=" + languageToTranslateTo + "&issue=" + issue + "&edition=" + edition + "&filename=" + filename + "&artid=" + artId;
                }

                Log.d("D", "languageDebug with url = " + languageUrlToCall);

                final WebView currentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
                // Shows Translator's loading text in the view while the request runs. The result
                // or the restored original replaces it in the callback.
                currentWebViewText.loadDataWithBaseURL(null, Translator.getInstance().loading, "text/html", "UTF-8", null);

                aq.ajax(languageUrlToCall, JSONObject.class, new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject translationResult, AjaxStatus status) {

                        Log.d("D", "languageDebug callback with status.getCode = " + status.getCode());
                        if (translationResult != null && status.getCode() == 200) {

                            try {
                                Log.d("D", "languageDebug callback with response = " + translationResult.toString());

                                // getString throws when text or error is absent. That lands in the
                                // catch below, which restores the original article.
                                String text = translationResult.getString("text");
                                String error = translationResult.getString("error");

                                if (!text.equals("") && error != null) {
                                    // The returned HTML goes through Jsoup.clean with the relaxed
                                    // whitelist, which removes scripts and any tags outside that
                                    // list before display.
                                    currentWebViewText.loadDataWithBaseURL("", Jsoup.clean(text, Whitelist.relaxed()), "text/html", "UTF-8", "");
                                } else {
                                    Toast.makeText(mContext, "Translation error 2", Toast.LENGTH_SHORT).show();
                                    mViewPagerAdapter.displayText(currentWebViewText, editorialToDisplay, -1);

                                    if (translationSpinner != null)
                                        translationSpinner.setSelection(0);
                                }

                            } catch (Exception e1) {
                                mViewPagerAdapter.displayText(currentWebViewText, editorialToDisplay, -1);

                                if (translationSpinner != null)
                                    translationSpinner.setSelection(0);
                            }
                        } else {
                            Log.d("D", "languageDebug else " + status.getCode());
                            // The toast shows the HTTP status code returned for the failed
                            // request.
                            Toast.makeText(mContext, "Translation error " + status.getCode(), Toast.LENGTH_SHORT).show();
                            mViewPagerAdapter.displayText(currentWebViewText, editorialToDisplay, -1);

                            if (translationSpinner != null)
                                translationSpinner.setSelection(0);
                        }
                    }
                });
            } else if (thisEditorial != null && languageToTranslateTo.equals(DEFAULT_LANGUAGE_TEXT)) {
                displayTextInWebView(thisEditorial);
            }
        } catch (Exception e) {
            // Any failure before the request starts, for example no text view at this position, is
            // only logged.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the language list once, stores the raw JSON under udbDatabase + "_languages", and
     * then opens the picker through populateList. The request is made only when PSetup's
     * translationAvailable is "1" and no list is stored yet; otherwise the progress dialog is
     * dismissed at once.
     */
    public void getListOfLanguages() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setTitle(Translator.getInstance().loading);
        pd.show();

        final SharedPreferences prefs = getContext().getSharedPreferences("enter2", Context.MODE_PRIVATE);

        AQuery aq = new AQuery(getContext());

        final String versionDir = PSetup.getInstance().get("versionDir");
        String siteDomain = SharedFunctions.getServerName(mContext);
        String pSetup = PSetup.getInstance().get("pSetup");
        String translationAvailable = PSetup.getInstance().get("translationAvailable");
        final String udbDatabase = PSetup.getInstance().get("udbDatabase");

        if (translationAvailable != null && translationAvailable.equals("1") && !prefs.contains(udbDatabase + "_languages")) {

            String languageUrlToCall = "http://" + siteDomain + "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup=" + pSetup + "&action=languages&target=en";

            Log.d("D", "translateDebug languageUrlToCall = " + languageUrlToCall);
            aq.ajax(languageUrlToCall, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject translationResult, AjaxStatus status) {
                    if (translationResult != null && status.getCode() == 200) {
                        Log.d("D", "translateDebug response = " + translationResult.toString());
                        // The list is stored before populateList runs, so populateList finds it
                        // under the same key and shows the sheet instead of fetching again.
                        prefs.edit().putString(udbDatabase + "_languages", translationResult.toString()).apply();

                        try {
                            populateList();
                        } catch (Exception e) {
                            Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }

                        pd.hide();
                    } else {
                        pd.hide();
                    }
                }
            });
        } else {
            pd.dismiss();
        }
    }

    /**
     * Shows a toolbar icon in its on state: from the JSON tag set by parseIcon when present,
     * otherwise from a built-in drawable for the two toggle functions. Any other name with no tag
     * clears the image. A null view is ignored, so callers can pass button fields that no button
     * has filled.
     */
    public void setOnState(String functionName, ImageView thisImageView) {
        if (thisImageView == null) return;
        JsonObject tag = (JsonObject) thisImageView.getTag();
        if (tag != null && !"".equals(tag.toString()))
            parseIcon(thisImageView, tag, true);
        else {
            Drawable drawableToSet = null;
            switch (functionName) {
                case "toggleTextToSpeech":
                    drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_tts_off_nam);
                    break;
                case "toggleGraphic":
                    drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_graphic_toggle_graphic_nam);
                    break;
            }

            thisImageView.setImageDrawable(drawableToSet);
        }
    }

    /**
     * The same as setOnState, but for the off state: it uses iconUrlOff and the opposite built-in
     * drawable for each toggle.
     */
    public void setOffState(String functionName, ImageView thisImageView) {
        if (thisImageView == null) return;
        JsonObject tag = (JsonObject) thisImageView.getTag();
        if (tag != null && !"".equals(tag.toString()))
            parseIcon(thisImageView, tag, false);
        else {
            Drawable drawableToSet = null;
            switch (functionName) {
                case "toggleTextToSpeech":
                    drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_tts_on_nam);
                    break;
                case "toggleGraphic":
                    drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_graphic_toggle_text_nam);
                    break;
            }
            thisImageView.setImageDrawable(drawableToSet);
        }
    }

    /**
     * Returns "graphic" when the current page's graphic view has height, otherwise "text". A page
     * without a graphic view throws inside the try and also gives "text".
     */
    public String determineShareType() {
        String toReturn = "text";

        try {
            WebView currentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");
            if (currentWebViewGraphic.getMeasuredHeight() > 0) {
                toReturn = "graphic";
            }
        } catch (Exception e) {

        }

        return toReturn;
    }

    /**
     * Returns null when whichArrayToUse is not 0 to 5. A position past the end of the chosen list
     * throws IndexOutOfBoundsException.
     */
    public Editorial getCurrentEditorial() {
        Editorial thisEditorial = null;
        switch (whichArrayToUse) {
            case 0:
                thisEditorial = SharedVariables.searchItems.get(mCurrentPosition);
                break;
            case 1:
                thisEditorial = SharedVariables.editorials.get(mCurrentPosition);
                break;
            case 2:
                thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPosition);
                break;
            case 3:
                thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPosition);
                break;
            case 4:
                thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
                break;
            case 5:
                thisEditorial = SharedVariables.allEditorials.get(mCurrentPosition);
                break;
        }

        return thisEditorial;
    }

    /**
     * Sizes a header view from the JSON width and height in dp, converted with the screen density;
     * 35 dp at density 2.0 gives 70 px. The 15 px side margins are raw pixels. Both keys must hold
     * numbers, given as numbers or numeric strings, or the view is not added.
     */
    public void addToParent(String leftOrRight, View view, JsonObject jsonObject) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jsonObject.get("height").getAsInt(), getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jsonObject.get("width").getAsInt(), getResources().getDisplayMetrics());

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, height);
        imageParams.gravity = Gravity.CENTER;
        imageParams.leftMargin = 15;
        imageParams.rightMargin = 15;

        if (leftOrRight.equalsIgnoreCase("left")) {
            leftSectionButton.addView(view, imageParams);
        } else {
            rightSectionButton.addView(view, imageParams);
        }
    }

    /**
     * Fills the two page-info labels, except any line marked custom. For editorials, search mode
     * shows the search term and "n of m results"; the other lists show the section, then the page
     * label with a position counter. Other types show only the section and clear the second line.
     * thisEditorial must be non-null.
     */
    public void displayCurrentPageInfo(Editorial thisEditorial) {

        if (thisEditorial.getType().toLowerCase().contains("editorial")) {

            if (!customTopLine) {
                if (whichArrayToUse == 0) {
                    // Search mode stacks the two lines vertically, whatever direction the JSON
                    // configured.
                    pageInfoContainer.setOrientation(LinearLayout.VERTICAL);

                    String text = "Search: " + SharedPreferencesUtils.getString(mContext, "enter2", "lastSearch");
                    pageInfoSection.setText(text);
                } else {
                    if (!BrasaViaUtil.isTablet()) {
                        // Both branches do the same. Html.fromHtml turns markup and entities in
                        // the section into plain text, and a space is appended.
                        String text = Html.fromHtml(thisEditorial.getSection()) + " ";
                        pageInfoSection.setText(text);
                    } else {
                        String text = Html.fromHtml(thisEditorial.getSection()) + " ";
                        pageInfoSection.setText(text);
                    }
                }
            }
            if (!customBottomLine) {
                if (whichArrayToUse == 0) {
                    // Positions start at 0, so the first result reads "1 of n results".
                    pageInfoTitle.setText(mCurrentPosition + 1 + " of " + SharedVariables.searchItems.size() + " results");
                } else {
                    String page;

                    if (thisEditorial.getShownPage() != null && !thisEditorial.getShownPage().equals("")) {
                        // The shown page is used instead of the page value when it is non-empty.
                        // SharedFunctions.normalizePage formats the value that is used.
                        page = BrasaVia.getInstance().getResources().getString(R.string.page).concat(" ").concat(SharedFunctions.normalizePage(thisEditorial.getShownPage()));
                    } else {
                        page = BrasaVia.getInstance().getResources().getString(R.string.page).concat(" ").concat(SharedFunctions.normalizePage(thisEditorial.getPage()));
                    }

                    int sizeOfCurrentArray = getCurrentArraySize();
                    // Example: position 3 in a list of 12 gives "(4/12)". With a 6-character page
                    // label, the first span covers characters 0 to 6 at full size, and the second
                    // starts at 14 (6 plus the eight spaces) and runs at 85 percent to the end.
                    String valRange = "(" + String.valueOf(mCurrentPosition + 1) + "/" + String.valueOf(sizeOfCurrentArray) + ")";
                    String combined = page.concat("        ").concat(valRange);

                    SpannableString ss1 = new SpannableString(combined);
                    ss1.setSpan(new RelativeSizeSpan(1f), 0, page.length(), 0); // set size
                    ss1.setSpan(new RelativeSizeSpan(0.85f), page.length() + 8, ss1.length(), 0); // set size

                    pageInfoTitle.setText(ss1);
                }
            }
        } else {
            if (!customTopLine) {
                try {
                    // For other types, the section is parsed as HTML with a trailing space. If
                    // that fails, the raw section text is shown.
                    pageInfoSection.setText(Html.fromHtml(thisEditorial.getSection() + " "));
                } catch (Exception e) {
                    String text = thisEditorial.getSection() + " ";
                    pageInfoSection.setText(text);
                }
            }

            if (!customBottomLine) {
                try {
                    pageInfoTitle.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                    String text = thisEditorial.getPageId() + " ";
                    pageInfoTitle.setText(text);
                }
            }
        }
    }

    /**
     * Any value other than 0 to 4, including -1, reports the size of allEditorials.
     */
    public int getCurrentArraySize() {
        return whichArrayToUse == 0 ? SharedVariables.searchItems.size() : whichArrayToUse == 1 ? SharedVariables.editorials.size() : whichArrayToUse == 2 ? SharedVariables.editorialsAndAds.size() : whichArrayToUse == 3 ? SharedVariables.editorialsAndGraphic.size() : whichArrayToUse == 4 ? SharedVariables.allEditorialsWithoutPageLayouts.size() : SharedVariables.allEditorials.size();
    }

    /**
     * Picks the built-in icon for a function name, and an unknown name sets a null drawable, which
     * clears the image. The full-screen icon depends on orientation: 0 or 180 uses new_toggle, and
     * other orientations use the left-to-right variant.
     */
    public void setCorrectDrawableForLocalFunction(ImageView image, String functionName) {
        Drawable drawableToSet = null;
        switch (functionName) {
            case "shareFacebook":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.facebook_share_icon);
                break;
            case "shareTwitter":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.twitter_share_icon);
                break;
            case "translate":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_translate);
                break;
            case "shareReddit":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.reddit_share_icon);
                break;
            case "shareEmail":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ipad_email_icon_2);
                break;
            case "toggleTextToSpeech":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_tts_on_nam);
                break;
            case "fontDecrease":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_font_decrease);
                break;
            case "fontIncrease":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_font_increase);
                break;
            case "openLiveNews":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_rss_nam);
                break;
            case "share":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_share_nam);
                break;
            case "toggleGraphic":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_graphic_toggle_graphic_nam);
                break;
            case "closeArticle":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_close_nam);
                break;
            case "print":
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.print_nam);
                break;
            case "toggleFullScreen":
                if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180) {
                    drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.new_toggle_left_to_right);
                } else {
                    drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.new_toggle);
                }
                break;
        }

        try {
            image.setImageDrawable(drawableToSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the page-info container's orientation, then the alignment for that direction. Any other
     * direction value changes neither.
     */
    public void parseDirection(String direction, String alignment) {
        if (direction.equalsIgnoreCase("leftToRight")) {
            pageInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
            parseAlignment(alignment, "leftToRight");
        } else if (direction.equalsIgnoreCase("topToBottom")) {
            pageInfoContainer.setOrientation(LinearLayout.VERTICAL);
            parseAlignment(alignment, "topToBottom");
        }
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB. Anything it rejects makes both
     * labels black.
     */
    public void parseColor(String color) {
        try {
            pageInfoSection.setTextColor(Color.parseColor(color));
            pageInfoTitle.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            pageInfoSection.setTextColor(Color.parseColor("#000000"));
            pageInfoTitle.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * The same colour rule for one of the two rules: a rejected colour makes that rule black.
     */
    public void parseColorHR(String color, String topOrBottom) {
        try {
            Log.d("D", "PARSE HR TOP DEBUG WITH COLOR AND TOPORBOTTOM = " + color + " " + topOrBottom);

            if (topOrBottom.equals("top")) {
                hrTop.setBackgroundColor(Color.parseColor(color));
            } else {
                hrBottom.setBackgroundColor(Color.parseColor(color));
            }

            Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING COLOR FOR HRTOPORBOTTOM = " + topOrBottom + " " + color);
        } catch (Exception e) {
            if (topOrBottom.equals("top")) {
                hrTop.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                hrBottom.setBackgroundColor(Color.parseColor("#000000"));
            }
        }
    }

    /**
     * The top line goes to the section label and the bottom line to the title label, replacing any
     * text displayCurrentPageInfo set.
     */
    public void parseBottomAndTopLine(String top, String bottom) {
        pageInfoSection.setText(top);
        pageInfoTitle.setText(bottom);
    }

    /**
     * The title is always 6 sp smaller than the section, so "20" gives 20 sp and 14 sp. A
     * non-integer falls back to 18 sp and 14 sp.
     */
    public void parseFontSize(String size) {
        try {
            pageInfoSection.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(size));
            pageInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(size) - 6);
        } catch (Exception e) {
            pageInfoSection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            pageInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * Accepts either four comma-separated raw-pixel values in left, top, right, bottom order, such
     * as "4,8,4,8", or one value for all sides. Spaces around the numbers, fewer than four parts
     * or non-integers leave the padding unchanged.
     */
    public void parsePaddingText(String padding) {

        try {
            if (padding.contains(",")) {
                String[] paddingLTRB = padding.split(",");
                int left = Integer.parseInt(paddingLTRB[0]);
                int top = Integer.parseInt(paddingLTRB[1]);
                int right = Integer.parseInt(paddingLTRB[2]);
                int bottom = Integer.parseInt(paddingLTRB[3]);

                pageInfoSection.setPadding(left, top, right, bottom);
                pageInfoTitle.setPadding(left, top, right, bottom);
            } else {
                int all = Integer.parseInt(padding);
                pageInfoSection.setPadding(all, all, all, all);
                pageInfoTitle.setPadding(all, all, all, all);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same format as parsePaddingText, applied to a single view such as a button or the
     * spinner.
     */
    public void parsePaddingImage(View image, String padding) {

        try {
            if (padding.contains(",")) {
                String[] paddingLTRB = padding.split(",");
                int left = Integer.parseInt(paddingLTRB[0]);
                int top = Integer.parseInt(paddingLTRB[1]);
                int right = Integer.parseInt(paddingLTRB[2]);
                int bottom = Integer.parseInt(paddingLTRB[3]);
                image.setPadding(left, top, right, bottom);
            } else {
                int all = Integer.parseInt(padding);
                image.setPadding(all, all, all, all);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "family,style", for example "serif,bold". Families serif, sansSerif and default map
     * to the platform typefaces with bold, italic or normal style. Any other family sets a null
     * typeface, which means the default. For "custom", the style part is a font URL, used as a
     * relative path under the app's files directory. A file already there is used; otherwise the
     * font is downloaded there and applied when the download ends. A value without a comma is
     * ignored.
     */
    public void parseFont(String font) {
        try {
            String fontFace = font.split(",")[0].trim();
            String style = font.split(",")[1].trim();
            Typeface typeface = null;

            if (fontFace.equalsIgnoreCase("custom") && style.contains("http")) {
                File targetDirectory = new File(getActivity().getFilesDir(), style);
                if (targetDirectory.exists()) {
                    typeface = Typeface.createFromFile(targetDirectory);

                    pageInfoSection.setTypeface(typeface);
                    pageInfoTitle.setTypeface(typeface);
                } else {
                    mAQuery.download(style, targetDirectory, new AjaxCallback<File>() {

                        @Override
                        public void callback(String url, File downloadedFile, AjaxStatus status) {

                            // A failed download gives a null file and leaves the current typeface
                            // unchanged.
                            if (downloadedFile == null) return;
                            Typeface currentTypeface = Typeface.createFromFile(downloadedFile);

                            pageInfoSection.setTypeface(currentTypeface);
                            pageInfoTitle.setTypeface(currentTypeface);
                        }
                    });
                }
            } else {
                if (fontFace.equalsIgnoreCase("serif")) {
                    if (style.equalsIgnoreCase("bold")) {
                        typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                    } else if (style.equalsIgnoreCase("italic")) {
                        typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                    } else {
                        typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
                    }
                } else if (fontFace.equalsIgnoreCase("sansSerif")) {
                    if (style.equalsIgnoreCase("bold")) {
                        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
                    } else if (style.equalsIgnoreCase("italic")) {
                        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
                    } else {
                        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
                    }
                } else if (fontFace.equalsIgnoreCase("default")) {
                    if (style.equalsIgnoreCase("bold")) {
                        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    } else if (style.equalsIgnoreCase("italic")) {
                        typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                    } else {
                        typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    }
                }

                pageInfoSection.setTypeface(typeface);
                pageInfoTitle.setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For topToBottom, each label gets its own wrap-content params with the gravity, and an
     * unknown alignment leaves the default gravity. For leftToRight, the whole container is
     * aligned instead.
     */
    public void parseAlignment(String alignment, String direction) {

        if (direction.equalsIgnoreCase("topToBottom")) {
            LinearLayout.LayoutParams params;

            try {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (alignment.equalsIgnoreCase("left")) {
                    params.gravity = Gravity.LEFT;
                } else if (alignment.equalsIgnoreCase("right")) {
                    params.gravity = Gravity.RIGHT;
                } else if (alignment.equalsIgnoreCase("center")) {
                    params.gravity = Gravity.CENTER;
                }

                pageInfoSection.setLayoutParams(params);
                pageInfoTitle.setLayoutParams(params);
            } catch (Exception e) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT;

                pageInfoSection.setGravity(Gravity.LEFT);
                pageInfoTitle.setGravity(Gravity.LEFT);
            }

        } else {
            if (alignment.equalsIgnoreCase("left")) {
                pageInfoContainer.setGravity(Gravity.LEFT);
            } else if (alignment.equalsIgnoreCase("right")) {
                pageInfoContainer.setGravity(Gravity.RIGHT);
            } else if (alignment.equalsIgnoreCase("center")) {
                pageInfoContainer.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Adds a RelativeLayout rule to the view's existing params, and rules added earlier stay.
     * Repeated calls with different alignments therefore combine their rules.
     */
    public void parseAlignmentImage(ImageView image, String alignment) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();

        if (alignment.equalsIgnoreCase("left")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (alignment.equalsIgnoreCase("right")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (alignment.equalsIgnoreCase("center")) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        image.setLayoutParams(params);
    }


    public static boolean getFromSearch() {
        return fromSearch;
    }

    /**
     * Builds the translate button entry in the same shape as a configured right button: 35×35 dp
     * and no padding. Its icon URLs are empty, so parseIcon falls back to the built-in translate
     * icon.
     */
    public JsonObject getTranslateButton() {
        JsonObject jsonObject = new JsonObject();

        try {
            jsonObject.addProperty("text", "Translate");
            jsonObject.addProperty("iconUrlOn", "");
            jsonObject.addProperty("iconUrlOff", "");
            jsonObject.addProperty("iconUrlSpecial", "");
            jsonObject.addProperty("width", "35");
            jsonObject.addProperty("height", "35");
            jsonObject.addProperty("padding", "0,0,0,0");
            jsonObject.addProperty("function", "translate");
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }
}
