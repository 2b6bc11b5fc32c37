package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.androidquery.AQuery;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.util.UserSettings;
import com.telsavio.gridview.library.utilities.Utils;
import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import org.json.JSONArray;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.DebugProfiler;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.adobe.mobile.Analytics;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;
import com.brasavia.android.callback.TaValidationErrorCallback;
import com.brasavia.android.database.ConfirmJsAfterDbIntegrity;
import com.brasavia.android.extra.ExtraGallery;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.module.Feedback;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.articlemode.Index;
import com.brasavia.android.module.browsemode.BrowseMode;
import com.brasavia.android.module.minimaledition.MainView;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.module.optionpagemode.OptionPageModeOffline;
import com.brasavia.android.module.searchmode.SearchModeOffline;
import com.brasavia.android.module.thumbnailmode.ThumbnailMode;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.StorageUtils;
import com.brasavia.android.util.WebUtil;
import com.cocosw.bottomsheet.BottomSheet;
import com.comscore.analytics.comScore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.koushikdutta.ion.Ion;
import com.lorsavan.LoginManager;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.app.SplashActivity;
import com.telsavio.gridview.app.WebActivity;
import com.telsavio.gridview.library.activity.PrintDialogActivity;
import com.telsavio.gridview.library.dialog.DialogButton;
import com.telsavio.gridview.library.dialog.DialogUtils;
import com.telsavio.gridview.library.listener.OnAlertButtonClickListener;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.task.DownloadTask;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import android.view.View.OnTouchListener;

@SuppressWarnings("deprecation")
public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    public Context mContext;
    /**
     * Static, so every instance drives the same WebView.
     */
    public static WebView myWebView;
    public static String userAgent;
    String serverName;
    public RelativeLayout downloadButtonLayout;
    public static String localDirectoryForPages;
    public static Context mContext2;
    private static BrasaVia instance = null;
    /**
     * Passed to StorageUtils.internalMemoryLessThan; when internal memory is below it and the
     * setting is not "SD", data moves to the SD card if one is mounted with space.
     */
    private static final BigInteger INTERNAL_MEMORY_300mB_THRESHOLD = new BigInteger("307201");
    public static final String BUILD_VERSION = String.valueOf(Build.VERSION.SDK_INT);
    public static TextToSpeech textToSpeech = null;
    public static boolean hasPageTextPDF = false;
    public static boolean useMBitmapCorrection = false;
    static SparseIntArray pageNumbers;
    /**
     * Most recent first, and starts empty so a first visit always counts as new.
     */
    public String[] visited = {"", "", ""};
    public static String issueDbPath = "";
    static boolean didJustFinishPinching = false;
    static int numOfPagesInDb = -1;
    static SparseArray<String> pageNames;
    public boolean forceHighResLoad = false;
    public int holdCounter = 2000;
    public String lastExtraURL = "";
    public HashMap<String, String> pItemsId = new HashMap<>();
    int positionOnScrollbar = 0;
    public String pSetup, currentIssuePath, dataStorage, localStorage;
    AQuery aq;
    public StartupViewController myStartupViewController = null;
	// worker queues
	// Using 2 taskQueues, so we get images downloading on both threads
    TaskQueue[] myTaskQueue = {new TaskQueue(), new TaskQueue()};
    TaskQueue hrQueue = new TaskQueue();                     //High-Resolution TaskQueue
    TaskQueue midQueueT = new TaskQueue();
    TaskQueue midQueueG = new TaskQueue();
    TaskQueue lowQueue = new TaskQueue();                    //Low-Resolution TaskQueue
	// Google Analytics Background Queue
    TaskQueue backgroundQueue = new TaskQueue();

    public int amountOfDoubleTrucks;
    // Focus point of a two finger tap
    int x_focus = 0;
    int y_focus = 0;
    public int screenHeight = 0;
    public int screenWidth = 0;
    public int pageWidth = 40;
    /**
     * This copies pageWidth once, at construction (40). Later changes to pageWidth do not reach
     * slotWidth.
     */
    int slotWidth = pageWidth;
    int screenSize = 0;
	// Whether the special sections page follows the last page
    public boolean containsSpecialSections;
    final float resize = (float) 0.8;
    public String applicationId = "";

    public ProgressBar editionProgressBar;
    public RelativeLayout editionProgressContainer;

    static View popupLayout = null;
    static View searchPopupLayout = null;
    public ImageView thumbnailImage;
    public ImageView imgSpecialSections;
    public ImageView browseImage;
    public ImageView fitImage;
    public ImageView prevImage;
    public ImageView nextImage;
    public ImageView indexImage;
    public ImageView loadingImageView;
    public ImageView searchImage;
    public ImageView calendarImage;
    public ImageView upImage;
    public TextView loadingText, loadingTextViewPercent;
    static String lastLoadedUrlForSearch = "";
    ImageButton scrollForwardSectionButton;
    static ImageButton scrollBackSectionButton;

    ImageButton scrollBackPageButton;
    ImageButton scrollForwardPageButton;

    public static boolean isUserCurrentlyTouchingTheScreen = false;
    public static String dbToLoadFrom = "";
    static boolean popupIsShowing = false;

    float border;
    public TextView pageNumberTextViewLeft;
    public TextView pageNumberTextViewRight;
    public int pageShowed = 0;
    int lastPageShowed = 0;
    Boolean disableScrollButtons = false;
    public Boolean atOtherSide = false;

    private Boolean disableSplash = false;

    public ProgressDialog _progressDialog = null;

    public static float screenDensity = 0;
    /**
     * statusOfPopup holds "gone", "expanded" or "minimized". whichButtonClicked holds "neither",
     * "dismiss" or "minimize" once a popup has opened.
     */
    public String statusOfPopup = "gone";
    public String whichButtonClicked = "gone";
		/*************************
		** Google Analytics stuff
		**************************/
    public String UA = null;
    public String UAQuadevia = null;

    String webAppUrl;
    public SharedPreferences prefs;
    public GoogleAnalyticsTracker tracker;
    public Map<String, String> map = null;

    public GoogleAnalyticsTracker trackerQuadevia;
    boolean trackNetMetrix = true;
    boolean trackAnalyticsScroll = true;
    boolean TTSInitializedCorrectly = false;

    String addon = null;

    /**
     * Holds the last openOrClose that reached resizeFragments, and stays empty until then.
     */
    private String lastResizeFragmentState = "";
    MotionEvent lastEvent;
    public static boolean javascriptExecDead = false;
    String remp = null;
    // Adobe Analytics id
    String adobeAnalyticsRSID = null;
    String adobeAnalyticsPropsList = null;
    Boolean comScoreEnabled = false;
    static float downX = 0;
    static float downY = 0;

    /**
     * Each state carries a number, from NONE at 5 down to BROWSE at 1.
     * Code in this file compares the constants themselves, as in browseButtonFunction.
     */
    public enum CurrentState {
        NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);
        private final int state;

        CurrentState(int state) {
            this.state = state;
        }
    }

    static final int NETWORK_UNKNOWN = -1;
    static final int NETWORK_3G = 1;
    static final int SLOT_NUMBER = 6;
    private static final String TAG = "NEWS_MEMORY";


    public boolean offline = false;
    public boolean hideBackButtons = false;
    private String optionPageTabToOpen;
    public String buttonBarPhoneIndex = "";
    Intent optionPageIntent;

    String articleContent;
    private String behaviour;
    LinearLayout buttonBarContainer;
    private JavascriptDatabases database;
    Calendar dateOnPause;
    public DownloadFileTask downloadFile;
    RelativeLayout grayContainer;
    File localTempFolder;
    public DatabaseHandler mDatabaseHandler;
    int midResHeight;
    RelativeLayout midResView;
    int midResWidth;
    public ProgressBarViewController myAppProgressBarViewController;
    BitmapFactory.Options myBitmapOptions;
    GestureDetector myGestureDetector;
    IssueProgressBarViewController myIssueProgressBarViewController;
    RelativeLayout myLayout;
    ScaleGestureDetector myScaleGestureDetector;
    TwoDScrollView myScrollView;
	// reference to java class mapped in javascript
    SeekBarViewController mySeekBarViewController;
    StartupViewControllerLandscape myStartupViewControllerLandscape;
    StartupViewControllerPortrait myStartupViewControllerPortrait;
    WebViewScrollHandler myWebViewScrollHandler;
    ArrayList<String> pageIds;
    ArrayList<String> pageNumbersString;
    ProgressBar splashProgress;
    public WebView splashWebview;
    SqlHandler sqlHandler;
    //Declare variables for onTouch event
    private float startX;
    private float startY;
    boolean comingFromShowPointer = false;
    boolean sliderEnabled = false;
    String colorForSlider = "";
    boolean comingFromBackSectionButton = false;
    boolean comingFromForwardSectionButton = false;
    String version = "";
    String alertTitle = "";
    String confirmTitle = "";
    String confirmCallback = "";
    String[] pages = new String[0];
    public boolean[] doubleTrucks = new boolean[0];
    boolean searchPopupIsShowing = false;
    float scale = 1.0F;
    public float actualScale = 1.0F;
    float minimumScale = 0.6F;
    float maximumScale = 15.0F;
    int numSlots = 6;
    public int footerAdvertisementHeight = 0;
    public int footerAdvertisementWidth = 0;
    public String footerAdvertisementHTML = "";
    public int pageHeight = 60;
	// This variable has the last shown pageId
    int pageViewed = -1;
    int topLeftPagePhone = 0;
    int numberPagesToShow = 1;
    /**
     * This is the actualScale at or above which checkFullPage switches pages to full page.
     */
    float zoomForHR = 1.4F;
    boolean fitPage = false;
    boolean indexLoaded = false;
    boolean appStarted = false;
    public boolean online = true;
    public int network = -1;
    float oldscale = 1.0F;
    HashMap<String, Integer> translateId = new HashMap<>();
    boolean twoFingerTap = false;
    public Boolean killFromOptionPage = true;
    Boolean iabEnabled = false;
    String iabPublicKey = "";
    public Boolean wegenerMediaApp = false;
    public boolean haltJSConfirm = false;
    HighlightColor highlightColor = null;
    public SharedPreferences brasaViaSharedPreferences = null;
    public boolean startingActivity = false;
    public LinkedList<String> zippedImagesDownloadQueue = null;
    public LinkedList<String> multiZippedImagesDownloadQueue = null;
    public boolean shareDialogOpen = false;
    public ArrayList<DownloadFileTask> multizipTasks = new ArrayList<>();
    public boolean dontAllowClosingOfOptionPage = false;
    public String skuInformation = "";
    public String pageToScrollTo = "";
    public String issueFromSetIssuePath = "";
    public String editionFromSetIssuePath = "";
    public boolean openIndexAfterSplash = false;
    public String indexURLToLoad = "";
    public boolean shouldUseDefaultCalendarIcon = true;
    public boolean currentlyDownload = false;
    public boolean openIndexAfterThumbnailClosing = false;
    public int pageDisplayed = 0;
    public boolean comingFromUpIndexButton = false;
    public boolean justOpenedArticle = false;
    public boolean justDoubleTapped = false;
    public boolean firstIndexOpened = false;
    public boolean comingFromButtonClick = false;
    public String lastDisplayedLoadingText = "";
    public boolean openIndexAfterLoading = false;
    public boolean resizeFragments = false;
    public boolean currentlySpeaking = false;
    public int mCurrentPositionInArticleArray = 0;
    public int mCurrentAdapterInArticleMode = -1;
    String buttonBarPhoneBrowse = "";
    String buttonBarPhoneLite = "";
    String buttonBarTabletLite = "";
    public String buttonBarPhoneSearch = "";
    public String buttonBarPhoneArticle = "";
    String buttonBarTabletSeven = "";
    String buttonBarTabletTen = "";
    String buttonBarTabletHybrid = "";
    String buttonBarPhoneHybrid = "";
    String moreMenuTablet = "";
    String moreMenuPhone = "";
    public boolean currentlyFullScreen = false;
    public boolean articleCurrentlyOpen = false;
    public boolean fitMode = false;
    public boolean fragmentsOpen = false;
    /**
     * Zero in either color means it has not been parsed yet.
     */
    int buttonHighlightColor = 0;
    int defaultButtonHighlightColor = 0;
    boolean enableHighlighting = false;
    boolean customBrowseButton = false;
    String customBrowseButtonOn = "";
    String customBrowseButtonOff = "";
    String customBrowseButtonSpecial = "";
    boolean customThumbsButton = false;
    String customThumbsButtonOn = "";
    String customThumbsButtonOff = "";
    boolean customIndexButton = false;
    String customIndexButtonOn = "";
    String customIndexButtonOff = "";
    boolean customFitButton = false;
    String customFitButtonOn = "";
    String customFitButtonOff = "";
    public boolean currentlyDownloadingPagesDb = false;
	// Variable to know ScrollView is scrolling
    boolean isScrolling = false;
	// Number of pages drawn around the shown page
    int numPages = 6;
    boolean zoomedFromUser = false;
    private int loadImgPointer = 0;
    public UserSettings userSettings = null;
    public UserSettings optionPageUserSettings = null;
    String selectedItem = "";
    ArrayList<String> items = new ArrayList<>();
    int itemIndex = 0;
    JSONArray savedIssues = null;
    public boolean clearArticleViewPager = false;
    public boolean offlineArticleMessageShowed = false;
    public CurrentState currentState = CurrentState.BROWSE;
    public boolean justRotatedScreenResizeBug = false;
    public boolean dismissAlreadyScheduled = false;
    int webViewWidth = 0;
    int webViewHeight = 0;

    // Keeps the online flag and the web app in sync with connectivity changes
    BroadcastReceiver networkListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                online = Utils.isNetworkAvailable(context);
                // The bars are hidden only when going offline and both controllers already exist.
                if (myAppProgressBarViewController != null && mySeekBarViewController != null && !online) {
                    myAppProgressBarViewController.hideBar();
                    mySeekBarViewController.hideBar();
                }
                // The web app's online flag is updated on every connectivity change, as 1 or 0.
                executeJavascript("online = " + (online ? "1" : "0") + ";");
            }
        }
    };

    /**
     * This is built with this activity during construction, before onCreate runs.
     */
    final MainViewThreadHandler mainViewThreadHandler = new MainViewThreadHandler(this);


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every menu preparation is forwarded to the web app. Returning true lets the menu be
        // shown.
        executeJavascript("optionPageAction('conn')");
        return true;
    }

    public boolean twoFingerTap(int x, int y) {
        // Which page slot was tapped, in unscaled slot units. With scrollX 100, x 60, slotWidth 40
        // and actualScale 2.0, that is (100 + 60) / 80 = slot 2.
        int pageId = (int) (((float) (myScrollView.getScrollX() + x)) / ((float) ((float) slotWidth * actualScale)));

        // The scrolled x, scrollX + x, reduced modulo one scaled slot and then unscaled. For
        // example, scrollX 100 and x 70 with a scaled slot of 80 give 10 / 2 = 5.
        int x_ = (int) (((float) (myScrollView.getScrollX() + x) % ((float) slotWidth * actualScale)) / actualScale);
        int y_ = (int) ((((float) (myScrollView.getScrollY() + y)) / actualScale));

        int doubleTruck = 1;
        // Double page spread
        if (pages.length > pageId) {
            // A "-1" entry marks the right half of a spread. The id moves back to the left page,
            // and x_ is shifted by one slotWidth so it is measured from the spread's left edge.
            if (pages[pageId].equals("-1")) {
                pageId = pageId - 1;
                doubleTruck = 2;
                //We now need to ADD slotwidth to x cause the second page of the spread is being clicked
                x_ = x_ + slotWidth;
            } else if (doubleTrucks[pageId]) {
                doubleTruck = 2;
            }

            int clickedPageWidth = slotWidth * doubleTruck;
            int clickedPageHeight = (int) (pageHeight);
            // Page views are found by slot id modulo numSlots, so page 8 with 6 slots is looked up
            // as view 2. If no view is found, the size computed from slotWidth and pageHeight is
            // sent instead.
            PageView clickedPage = (PageView) findViewById(pageId % numSlots);
            if (clickedPage != null) {
                clickedPageWidth = clickedPage.pageWidth;
                clickedPageHeight = (int) (clickedPage.pageHeight);
            }

            Log.d("NEWS_MEMORY", "TWOFINGERCLICKEDXY DEBUG 1 CALLING WITH  pages[pageId] = " + pages[pageId]);
            // pages[pageId] is pasted into the script unquoted, so each entry must already be a
            // valid JavaScript literal.
            String caseAndroid = "xc_twoFingerClickedXY(" + pages[pageId] + "," + x_ + "," + y_ + "," + clickedPageWidth + "," + clickedPageHeight + ",0)";
            executeJavascript(caseAndroid);

            // The tap counts as handled whether it hit a page or empty space.
            return true;
        } else {
            //We are in some open space;
            return true;
        }
    }

    public void checkFullPage() {
        // The loop starts at getChildCount(), one past the last child. getChildAt returns null
        // there, and the instanceof check skips it.
        for (int x = midResView.getChildCount(); x >= 0; x--) {
            if (midResView.getChildAt(x) instanceof PageView) {
                PageView pageView = (PageView) midResView.getChildAt(x);
                if (pageView != null) {
                    Log.d("NEWS_MEMORY", "checkFullPageDebug with actualScale and zoomforhr = " + actualScale + " " + zoomForHR);
                    // At or above zoomForHR, pages switch to full page. A page that is already
                    // full is handled again; below the threshold, full page is turned off.
                    if (!(actualScale < zoomForHR)) {
                        if (!pageView.isFullPage) {
                            pageView.setFullPage(true);
                        } else {
                            Log.d("NEWS_MEMORY", "FULLPAGEDEBUG 1");
                            pageView.handleFullPage(null);
                        }
                    } else if (pageView.isFullPage) {
                        pageView.setFullPage(false);
                    }
                }
            }
        }

        // This is posted 500 ms later on every call, even when no page view exists.
        sendMainThreadMessageDelayed(0, 500, null);
    }

    public void setScale(float scale) {
        Log.d("NEWS_MEMORY", "setMidResBorder debug calling here 1");

        setMidResBorder();

        // The container spans every page at the given scale. With 10 pages, slotWidth 40,
        // pageHeight 60 and scale 1.5, it is 600 by 90.
        midResView.setLayoutParams(new FrameLayout.LayoutParams((int) (pages.length * slotWidth * scale), (int) (pageHeight * scale)));

        // Every child is cast to PageView, so a child of any other type throws ClassCastException.
        // The out-of-range first index yields null, which the null check skips.
        for (int x = midResView.getChildCount(); x >= 0; x--) {
            PageView pageView = (PageView) midResView.getChildAt(x);
            if (pageView != null) {
                pageView.setScale(scale);
            }
        }
        // Paging is on only while scale is below minimumScale + 0.1. With the default 0.6, that
        // means scale under 0.7.
        pagingEnabled = minimumScale > scale - 0.1;


        Log.d("NEWS_MEMORY", "PAGE HIDING DEBUG WITH VARIABLES = " + scale + " " + actualScale + " " + minimumScale);
        // The web app receives actualScale, not the scale argument. The two differ unless the
        // caller has already stored the new value.
        String script = "xc_zoomed(" + actualScale + "," + minimumScale + ",false,false)";
        executeJavascript(script);
        // This runs after the resize, so full-page switching sees the new layout.
        checkFullPage();
    }

    boolean isScaling = false;
    boolean pagingEnabled = true;

    boolean didSplashShow = false;
    public void fling(int x, long delayMillis) {
        // The page under the probe point becomes the displayed page before slots are shown and the
        // page is reported.
        int pageId = getActualPageId(x);
        pageDisplayed = pageId;
        Log.d("NEWS_MEMORY", "pageDisplayedDebug setting here 1 to " + pageDisplayed);
        Log.d("NEWS_MEMORY", "pageDisplayedDebug setting here 1 x and actualID " + x + " " + getActualPageIdFloat(x));

        Log.d("NEWS_MEMORY", "SHOW SLOTS AT CALLING HERE 1 with page id = " + pageId);
        showSlotsAt(pageId);
        Log.d("NEWS_MEMORY", "pageShowed debug calling here 1");
        // The reported position is the centre of the view, even when two pages are shown.
        pageShowed(myScrollView.getWidth() / 2 + x);

        // Message 1 is posted after the caller's delay. The int cast truncates delays beyond the
        // int range.
        sendMainThreadMessageDelayed(1, (int) delayMillis, null);
    }

    private int getActualPageId(int x) {
        int pageId;
        // With two pages visible, the probe point is a quarter of the view width, otherwise half.
        // For width 800, x 0, slotWidth 40 and actualScale 2, that gives 200 / 80 = page 2 or 400
        // / 80 = page 5.
        if (numberPagesToShow == 2) {
            // The width is divided as an int before the cast, so any remainder is dropped.
            pageId = (int) (((float) (myScrollView.getWidth() / 4) + x) / (slotWidth * actualScale));
        } else {
            pageId = (int) (((float) (myScrollView.getWidth() / 2) + x) / (slotWidth * actualScale));
        }
        return pageId;
    }

    private float getActualPageIdFloat(int x) {
        Log.d("NEWS_MEMORY","pageDisplayedDebug with x formula 1 = " + (int) (((float) (myScrollView.getWidth() / 2) + x) / (slotWidth * actualScale)));
        Log.d("NEWS_MEMORY","pageDisplayedDebug with x formula 2 = " + (int) (((float) (myScrollView.getWidth() / 4) + x) / (slotWidth * actualScale)));
        float pageId;
        // x of 0 always yields 0. Other values always use the half-width probe, whatever
        // numberPagesToShow is, so the result can differ from getActualPageId. For width 800, x
        // 40, slotWidth 40 and scale 1, it gives 11.0.
        if (x == 0) {
            pageId = 0;
        } else {
            pageId = ((float) (myScrollView.getWidth() / 2) + x) / (slotWidth * actualScale);
        }

        return pageId;
    }

	/**
	 * Feeds both gesture detectors first, then handles taps, drags, long holds and two-finger taps
	 * by hand.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		lastEvent = event;
		myScaleGestureDetector.onTouchEvent(event);
		myGestureDetector.onTouchEvent(event);

		final int pointercount = event.getPointerCount();

		// Getting the masked action is already a subset of getAction(), so the AND equals the
		// masked action; pointer index bits never decide the branch, and POINTER_DOWN/POINTER_UP
		// match for any finger.
		int action = event.getAction()   & event.getActionMasked();
		Log.d("NEWS_MEMORY", "event.getAction = " + event.getAction() + " | event.getActionMasked() = " + event.getActionMasked()
				+ " | int action = " + action);

		// A long hold sets forceHighResLoad during a move, so this block also runs while the
		// finger is still down, not only on lift.
		if(action == MotionEvent.ACTION_UP || forceHighResLoad){
			Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_UP || forceHighResLoad - event.getPointerCount = " + pointercount);
			
			// Only a real lift clears the touching flag; a forced pass keeps it set.
			if(action == MotionEvent.ACTION_UP){
			    isUserCurrentlyTouchingTheScreen = false;
            }
			int x = (int)event.getX(0);
			// Page index from the scrolled, scaled x: slotWidth 300, scale 2, scrollX 1000, x 250
			// gives 1250 / 600 = 2.
			int pageId = (int) ((x + myScrollView.getScrollX()) / (slotWidth * actualScale));
			if (isScrolling) {
			} else {
				// This is the action when the user does not have a finger stuck to the screen (are actually tapping)

				int y = (int) event.getY(0);
				// The scrolled x is reduced modulo one scaled slot and then unscaled: scrollX 1000
				// and x 250 with a 600 slot and scale 2 give 50 / 2 = 25.
				x = (int) (((x + myScrollView.getScrollX()) % (slotWidth * actualScale)) / actualScale);
				y = (int) ((y + myScrollView.getScrollY()) / actualScale);

				if (pages.length > pageId) {
					Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_UP two finger tap is enabled");
					
					justOpenedArticle = true;
					if(justDoubleTapped){
						justOpenedArticle = false;
						justDoubleTapped = false;
					}
					String js = "xc_twoFingerClickedXY(" + pages[pageId] + "," + (int) x + "," + (int) y + ","
							+ slotWidth + "," + pageHeight + ",0)";
					
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
			isScrolling = false;
			// Every time the user lifts his finger we delay the drawing
			sendMainThreadMessageDelayed(1, 500, null);
			
			// Draw the slots around the touched page
			showSlotsAt(pageId);
			
			forceHighResLoad = false;

			// The counter resets only on a real lift, so a continued hold fires again every
			// further 500 ms: down at 0, moves at 2001 ms (counter becomes 2500), then at 2501 ms
			// (3000).
			if(action == MotionEvent.ACTION_UP) {
				holdCounter = 2000;
			}
		} else if(action == MotionEvent.ACTION_MOVE) {
			Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_MOVE");
			//The the new location of the pointer and get the distance from
			//the starting points of the pointer.
			final float end_x = event.getX();
			final float end_y = event.getY();
			final float tolerance = 10f;
			
			// Movement beyond 10 px on either axis counts as a drag; the script call goes out once
			// per gesture, because isScrolling stays true until the lift branch clears it.
			if(Math.max(Math.abs(startX - end_x), Math.abs(startY - end_y)) > tolerance){
				//Setting to true so we know this is scrolling and not tapping
				if(!isScrolling) {
                    String js_isScrollingAtribute = "xc_scrollViewWillBeginDragging()";

                    executeJavascript(js_isScrollingAtribute);
                }
                isScrolling = true;
			}
			
			// A leftward swipe of more than 30 px on the last page opens the special sections
			// page; this check runs on every move event past that distance.
			if(startX - end_x > 30 && pages != null && pages.length - 1 == pageViewed && containsSpecialSections){
					openSpecialSectionsOptionPage();
			}

			// If the finger is down for longer than holdCounter milliseconds then reveal the content regardless finger move
			if((event.getEventTime() - event.getDownTime()) > holdCounter){
				holdCounter+=500;
				forceHighResLoad = true;
			}
			
		} else if (action == MotionEvent.ACTION_DOWN) {
			Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_DOWN");
			startX = event.getX();
			startY = event.getY();
            isUserCurrentlyTouchingTheScreen = true;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			
			if(event.getPointerCount() == 2){
				Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_POINTER_DOWN - event.getPointedCount() = " + event.getPointerCount());
				//Get the X and Y location of both fingers
				float x1 = event.getX(0); 
				float x2 = event.getX(1);
				float y1 = event.getY(0); 
				float y2 = event.getY(1);

				// Calculate the distance between the two fingers
				float x = Math. abs(x2 - x1); 
				float y = Math. abs(y2 - y1); 
				float distance = (float) Math. sqrt(x * x + y * y);

				// Two fingers distance check which is less than 200 * screen density pixels
				Log.d("NEWS_MEMORY", "12354687952446 DISTANCE = " + distance + " and 200 * screen density = " + (100 * screenDensity) + " and isScaling = " + isScaling + " and isScrolling = " + isScrolling);
				// While screenDensity is still 0 this never passes, so no two-finger tap is
				// recorded.
				if (distance < (200 * screenDensity)) 
				{ 
					// Set the focus X 
					if (x2 > x1) 
					{ x_focus = (int) (x2 - (x * 0.5)); 
					} 
					else 
					{ 
						x_focus = (int) (x1 - (x * 0.5)); 
					} 
					// Set the focus Y 
					if (y2 > y1) 
					{ 
						y_focus = (int) (y2 - (y * 0.5)); 
					} 
					else 
					{ 
						y_focus = (int) (y1 - (y * 0.5)); 
					}
					twoFingerTap = true;
				}
			}
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_POINTER_UP");

			String twoFingerTapAction = SharedPreferencesUtils.getString(BrasaVia.mContext2, "enter2", "twoFingerTapToArticle");

			// The tap action runs only when the stored preference is exactly "1" and both fingers
			// were close on POINTER_DOWN.
			if(twoFingerTapAction.equals("1") && twoFingerTap) {
				// Actually do what we need where the user two finger clicked
				twoFingerTap(x_focus, y_focus);
				twoFingerTap = false;
			}

		}
		// Returning false leaves the event to the view, so scrolling and zooming still happen.
		return false;
	}

	public void sendMainThreadMessageDelayed(int event, int delay, final Object obj){
		Message message = Message.obtain();
		message.what = event;
		message.obj = obj;
		mainViewThreadHandler.sendMessageDelayed(message, delay);
	}

	public void sendMainThreadMessage(int event, Object obj){
		Message message = Message.obtain();
		message.what = event;
		message.obj = obj;
		mainViewThreadHandler.sendMessage(message);
	}

	public void hideBackButtons() {
		if (hideBackButtons) {
			scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
		} else {
			scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
		}
	}

	public void showBackButtons() {
		if (hideBackButtons == false ) {
			scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
			Log.d("NEWS_MEMORY", "123456789654321 setting visible back 1");
		} else {
			scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
			Log.d("NEWS_MEMORY", "123456789654321 setting invisible back 1");
		}
	}

	public void showSlotsAt(final int pageId) {
		
		Log.d("NEWS_MEMORY",  "1010101 sendPathToGoogleAnalytics showSlotsAt debug 1 with pageViewed = " + pageViewed + " and PageId = " + pageId
				+ " and lastPageShowed = " + lastPageShowed + " and pageshowed = " + pageShowed);
		
		// Analytics and the page check run only when the page changes; repeated calls for the same
		// page only update buttons and redraw.
		if(pageViewed != pageId){
			Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics showSlotsAt 2");
			
			pageViewed = pageId;
			Log.d("NEWS_MEMORY", "PAGEVIEWED DEBUG 2 SETTING PAGEVIEWED = " + pageViewed);
			
			Log.d("NEWS_MEMORY", "PAGEVIEWD DEBUG 1 PAGEVIEWED = " + pageViewed);
			checkFullPage();

			// Accounts are re-read from setup while either one is null or empty.
			if (UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals("")) {
				Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics showSlotsAt 3");

				// configure Google Analytics
				UA = PSetup.getInstance().get("googleAnalyticsAccount");
				// Add Quadevia Google Analytics
				UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");

			}

			// The range check keeps the queued task from receiving an index outside pages.
			if ((UA != null || remp != null || comScoreEnabled) && pageId >= 0 && pageId < pages.length) {
				Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics showSlotsAt 4");
				Thread t = new Thread() {
					public void run() {
						Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics showSlotsAt 5");

						sendPathToGoogleAnalytics(pageId);
					}
				};
				backgroundQueue.addTask(t);
			}
			lastPageShowed = pageShowed;
		}

		// Forward buttons stay visible on the last page only when the special sections page
		// follows it.
		if(pageViewed + 1 >=  pages.length && !containsSpecialSections) {
			scrollForwardPageButton.setVisibility(View.INVISIBLE);
			scrollForwardSectionButton.setVisibility(View.INVISIBLE);
		} else {
			scrollForwardPageButton.setVisibility(View.VISIBLE);
			scrollForwardSectionButton.setVisibility(View.VISIBLE);
		}
		
		if (pageViewed > 0 && hideBackButtons == false) {
			scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
		} else {
			scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
		}

		// Draw window centred on pageId: numPages 5, pageId 7 gives pages 5 to 9; pageId 1 gives 0
		// to 4, and the end is clamped to pages.length.
		int start = pageId - numPages / 2;
		if (start < 0) {
			start = 0;
		}
		int end = start + numPages;
		if (pages != null && end >= pages.length) {
			end = pages.length;
		}

		// Drawing is skipped during a pinch.
		if (!isScaling)
			for (int i = start; i < end; i++) {
				drawPage(i);
			}

		if (pages.length > 0) {
			// Progress runs 0 to 1000: page 3 of 12 gives 250, and the last page (11) gives 916,
			// so 1000 is never reached.
			mySeekBarViewController.setProgress((pageId * 1000) / pages.length);
		}
	}
	
	public void updatePageInfoNew(int pageId ) {
        String whatWasDisplayedOnLeft = "";

        try {

            Log.d("NEWS_MEMORY",  "updatePageInfoDebug LEFT with pageId = " + pageId);
            Log.d("NEWS_MEMORY",  "updatePageInfoDebug LEFT with pages[pageId] = " + pages[pageId]);

            // For pageId 0 the lookup of the previous page throws, and the catch clears the left
            // label. This branch never sets whatWasDisplayedOnLeft.
            if(pages[pageId].equals("-1")) {
                // -1 indicates that there is no file in our database for that page,
                // so look for the previous page and display that instead
                int tempPageId = pageId - 1;
                int indexInPagesArray = Integer.parseInt(pages[tempPageId]);
                Editorial leftPage = SharedVariables.editorialsHash.get("0," + indexInPagesArray);
                String toDisplay = (leftPage.getShownPage() != null && !(leftPage.getShownPage().equals(""))) ? leftPage.getShownPage() : leftPage.getPage();
                // Now add 1 to the last found page and display that instead
                int x = Integer.parseInt(toDisplay);
                toDisplay = "" + (x + 1);
                toDisplay = normalizePage(toDisplay);
                pageNumberTextViewLeft.setText(toDisplay);

            } else {
                // And this is the normal behavior
                int indexInPagesArray = Integer.parseInt(pages[pageId]);

                Log.d("NEWS_MEMORY",  "updatePageInfoDebug LEFT with indexInPagesArray = " + indexInPagesArray);
				Editorial leftPage = SharedVariables.editorialsHash.get("0," + indexInPagesArray);

                if(leftPage != null) {
                    if (!StringUtils.isStringNullOrEmpty(leftPage.getShownPage())) {
                        String toDisplay = leftPage.getShownPage();
                        toDisplay = normalizePage(toDisplay);
                        pageNumberTextViewLeft.setText(toDisplay);
                        whatWasDisplayedOnLeft = toDisplay;
                    } else {
                        String toDisplay = leftPage.getPage();
                        toDisplay = normalizePage(toDisplay);
                        pageNumberTextViewLeft.setText(toDisplay);
                        whatWasDisplayedOnLeft = toDisplay;
                    }
                }
            }

        } catch (Exception e) {

            pageNumberTextViewLeft.setText("");
            e.printStackTrace();
        }

        try {

            // The right label shows the editorial whose key is the left page's value plus one.
            int indexInPagesArray = Integer.parseInt(pages[pageId]) + 1;

            if(doubleTrucks[pageId] == true) {

                // Is double truck pages so we should display + 1
                if(!whatWasDisplayedOnLeft.equals("")) {
                    try {
                        int x = Integer.parseInt(whatWasDisplayedOnLeft);
                        String toDisplay = "" + (x + 1);
                        toDisplay = normalizePage(toDisplay);
                        pageNumberTextViewRight.setText(toDisplay);
                    } catch (Exception e) {
                        pageNumberTextViewRight.setText("");
                    }
                }
            } else {
                Editorial rightPage = SharedVariables.editorialsHash.get("0," + indexInPagesArray);
                if(rightPage != null) {
                    if(!StringUtils.isStringNullOrEmpty(rightPage.getShownPage())) {
                        String toDisplay = rightPage.getShownPage();
                        toDisplay = normalizePage(toDisplay);
                        pageNumberTextViewRight.setText(toDisplay);
                    } else {
                        String toDisplay = rightPage.getPage();
                        toDisplay = normalizePage(toDisplay);
                        pageNumberTextViewRight.setText(toDisplay);
                    }
                }

            }

        }catch (Exception e){
            e.printStackTrace();
            pageNumberTextViewRight.setText("");
        }
    }

	/**
	 * Moves the characters Utils.isLetter accepts in front of all other characters and drops
	 * leading zeros of the rest: "007A" becomes "A7", and "A000" becomes "A". A null page is
	 * returned as null.
	 */
	public String normalizePage(String page) {
		Log.d("NEWS_MEMORY", "normalizePage debug with page = " + page);
		try {
            StringBuilder sectionLetters = new StringBuilder();
            StringBuilder sectionNumbers = new StringBuilder();

            for (int i = 0; i < page.length(); i++) {
                if (Utils.isLetter(page.charAt(i))) {
                    sectionLetters.append(page.charAt(i));
                } else {
                    sectionNumbers.append(page.charAt(i));
                }
            }

            // Drop leading zeros of the numeric part
            StringBuilder finalProduct = new StringBuilder();
            String numbers = sectionNumbers.toString();
            boolean foundAnotherDigit = false;

            for (int i = 0; i < numbers.length(); i++) {

                // Zeros are kept once a non-zero character has been seen: "0105" becomes "105".
                if (numbers.charAt(i) == '0') {
                    if (foundAnotherDigit)
                        finalProduct.append(numbers.charAt(i));
                } else {
                    foundAnotherDigit = true;
                    finalProduct.append(numbers.charAt(i));
                }

            }
            page = sectionLetters + finalProduct.toString();
        } catch (Exception e){

        }
        return page;
	}

    /**
     * Keeps the three most recent distinct page keys, newest first. Returns 1 and records the key
     * only when it is not among them, and 0 for a repeat, so the same zoom or scroll is reported
     * once until three other keys push it out.
     */
    private int recentlyVisited(String page) {
        int send = 0;
        if (!Arrays.asList(visited).contains(page)) {
            visited[2] = visited[1];
            visited[1] = visited[0];
            visited[0] = page;
            send = 1;
        }
        return send;
    }

    public void sendPathToGoogleAnalytics(final String url) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // Using a REMP account, send a different UA for
                    // Tablet and smartphones
                    if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount"))) {
                        if (SharedFunctions.isTablet(mContext)
                                && !StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccountUserAgentIPad"))) {
                            myWebView.getSettings().setUserAgentString(PSetup.getInstance().get("rempAccountUserAgentIPad"));
                        } else {
                            if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccountUserAgentIPhone"))) {
                                myWebView.getSettings().setUserAgentString(
                                        PSetup.getInstance().get("rempAccountUserAgentIPhone"));
                            }
                        }
                    }
                    HashMap<String, String> mapValues = BrasaViaUtil.fetchParams(url);
                    String label = "";
                    String date = "";
                    String edition = "";
                    String pageParam = "";
                    String article = "";
                    String title = "";
                    String pathDecoded = "";
                    if (mapValues != null) {
                        label = mapValues.get("label");
                        date = mapValues.get("date");
                        edition = mapValues.get("edition");
                        pageParam = mapValues.get("mode");
                        // Article reads are tracked only when the URL has an article and a title
                        // key and some page has already been recorded. While visited[0] is still
                        // empty, every URL falls through to the zoom/scroll tracking below.
                        if (mapValues.get("article") == null || visited[0].equals("") || !mapValues.containsKey("title")) {
                            if (mapValues.get("fromZoom") != null) {
                                if (recentlyVisited(label + "/zoom") == 1) {
                                    // Google, remp-account and Quadevia reporting need UA. The
                                    // xc_statistics call below depends only on remp.
                                    if (UA != null) {
                                        String path = "/" + SharedVariables.gaBreakout + "/" + date + "/" + edition
                                                + "/scrolled/" + label + "/zoom";
                                        Log.d("NEWS_MEMORY", "AnalyticsService Debug track path 2 " + path);

                                        try {
                                            if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount"))) {
                                                SharedFunctions.sendRempAccountAddressMessage(PSetup.getInstance()
                                                                .get("rempAccount").concat("?r=")
                                                                .concat(URLEncoder.encode(article, "UTF-8")),
                                                        mContext);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        SharedFunctions.sendAnalyticsMessage(
                                                5,
                                                path,
                                                new GoogleAnalyticsModel()
                                                        .setValue("devicename", Build.MODEL)
                                                        .setValue("type", "read")
                                                        .setValue("apptype", "ePaper")
                                                        .setValue("date", date)
                                                        .setValue("paper", edition)
                                                        .setValue("articletitle", title)
                                                        .setValue("label", label)
                                                        .setValue("article", article)
                                                        .setValue("devicetype",
                                                                getResources().getString(R.string.isTabletStr)));


                                        // trackerQuadevia must be set whenever UAQuadevia is
                                        // non-null.
                                        if (UAQuadevia != null) {
                                            trackerQuadevia.trackPageView(path);
                                        }

                                    }
                                    if (remp != null)
                                        executeJavascript("xc_statistics('zoom','" + escapeJsString(date) + "','"
                                                        + escapeJsString(edition) + "','" + escapeJsString(label)
                                                        + "','" + escapeJsString(article) + "');"
                                        );
                                }
                            } else if (recentlyVisited(label + "/scroll") == 1) {
                                if (UA != null) {
                                    String path = "/" + SharedVariables.gaBreakout + "/" + date + "/" + edition
                                            + "/scrolled/" + label;

                                    String sectionToPass = getSection(label);
                                    // A false trackAnalyticsScroll suppresses exactly one scroll
                                    // hit on phones and is then reset to true. Tablets always
                                    // send.
                                    if (trackAnalyticsScroll || SharedFunctions.isTablet(mContext)) {
                                        Log.d("NEWS_MEMORY", "AnalyticsService Debug track path 3 " + path);
                                        if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount"))) {
                                            try {
                                                SharedFunctions.sendRempAccountAddressMessage(PSetup.getInstance()
                                                                .get("rempAccount").concat("?r=")
                                                                .concat(URLEncoder.encode(article, "UTF-8")),
                                                        mContext);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        SharedFunctions.sendAnalyticsMessage(
                                                5,
                                                path,
                                                new GoogleAnalyticsModel()
                                                        .setValue("devicename", Build.MODEL)
                                                        .setValue("type", "scrolled")
                                                        .setValue("apptype", "ePaper")
                                                        .setValue("date", date)
                                                        .setValue("paper", edition)
                                                        .setValue("section", sectionToPass)
                                                        .setValue("articletitle", title)
                                                        .setValue("label", label)
                                                        .setValue("devicetype",
                                                                getResources().getString(R.string.isTabletStr)));
                                    } else {
                                        trackAnalyticsScroll = true;
                                    }
                                    if (UAQuadevia != null) {
                                        trackerQuadevia.trackPageView(path);
                                    }
                                }
                                if (remp != null) {
                                    Log.d("NEWS_MEMORY", "IN XC_SCROLLTOPAGE DEBUG NETMETRIX DEBUG FUNCTION 4 calling xc_statistics with trackNetMetrix = "
                                            + trackNetMetrix);
                                    // trackNetMetrix works the same way: a false value skips one
                                    // xc_statistics call and then re-arms itself.
                                    if (trackNetMetrix) {
                                        executeJavascript("xc_statistics('scrolled','" + escapeJsString(date) + "','"
                                                + escapeJsString(edition) + "','" + escapeJsString(label) + "','"
                                                + escapeJsString(article) + "');");
                                    } else {
                                        trackNetMetrix = true;
                                    }
                                }
                            }
                        } else {
                            // Strips one encoded space at each end after trimming, e.g.
                            // "%20Budget%20" becomes "Budget".
                            title = mapValues.get("title").trim();
                            if (title.startsWith("%20"))
                                title = title.substring(3);
                            if (title.endsWith("%20"))
                                title = title.substring(0, title.length() - 3);
                            article = mapValues.get("article");
                            if (UA != null) {
                                String path = "/" + SharedVariables.gaBreakout + "/" + date + "/" + edition + "/read/"
                                        + label + "/" + article;
                                if (!title.equals("")) {
                                    try {
                                        // pathDecoded, used only for Adobe c3, holds the readable
                                        // title. path keeps the encoded one. If decoding throws,
                                        // neither gets the title.
                                        pathDecoded = path + ":" + URLDecoder.decode(title, "UTF-8");
                                        path = path + ":" + title;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                String old = path;
                                try {
                                    // Encodes the whole path, slashes included, so
                                    // "/b/d/e/read/L/A:T" becomes
                                    // "%2Fb%2Fd%2Fe%2Fread%2FL%2FA%3AT". An encoded title is
                                    // encoded twice, "%20" becoming "%2520".
                                    path = URLEncoder.encode(path, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    path = old;
                                }
                                if (pageParam != null && !pageParam.equals("")) {
                                    // The page mode is appended after encoding, so its slash stays
                                    // literal.
                                    path = path + "/" + pageParam;
                                }
                                // After encoding, any "?" left can only come from pageParam.
                                path = path.replace("?", "");

                                try {
                                    if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount"))) {
                                        SharedFunctions.sendRempAccountAddressMessage(PSetup.getInstance()
                                                        .get("rempAccount").concat("?r=")
                                                        .concat(URLEncoder.encode(article, "UTF-8")),
                                                mContext);
                                    }
                                    // The Google message gets the path decoded once, which
                                    // restores single-encoded title text. The Quadevia tracker
                                    // below gets the encoded form. An exception from the remp step
                                    // above skips this send.
                                    SharedFunctions.sendAnalyticsMessage(
                                            5,
                                            URLDecoder.decode(path, "UTF-8"),
                                            new GoogleAnalyticsModel()
                                                    .setValue("devicename", Build.MODEL)
                                                    .setValue("type", "read")
                                                    .setValue("apptype", "ePaper")
                                                    .setValue("date", date)
                                                    .setValue("paper", edition)
                                                    .setValue("label", label)
                                                    .setValue("article", article)
                                                    .setValue(
                                                            "url",
                                                            URLDecoder.decode(title, "UTF-8")
                                                                    .toLowerCase().replaceAll(" ", "_")
                                                    )
                                                    .setValue("devicetype",
                                                            getResources().getString(R.string.isTabletStr)));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                if (UAQuadevia != null) {
                                    trackerQuadevia.trackPageView(path);
                                }
                            }
                            if (remp != null) {
                                executeJavascript("xc_statistics('read','" + escapeJsString(date) + "','"
                                        + escapeJsString(edition) + "','" + escapeJsString(label) + "','"
                                        + escapeJsString(article) + "');");
                            }
                            // Runs only if nothing above threw anything other than
                            // UnsupportedEncodingException. Anything else ends the whole task at
                            // the outer catch.
                            if (adobeAnalyticsRSID != null) {
                                try {
                                    HashMap<String, Object> contextData = new HashMap<String, Object>();

                                    // Adobe Analytics VARIABLE: c1 = Dispositivo
                                    contextData.put("c1", StringUtils.decode(Build.MODEL));

                                    // Adobe Analytics VARIABLE: c3 = Title DEL
                                    // NUMERO O NOMBRE DEL ARTICULO
                                    contextData.put("c3", StringUtils.decode(pathDecoded));

                                    // Adobe Analytics VARIABLE: c7 = Categoria o
                                    // Tipo de
                                    // Publicación
                                    contextData.put("c7", StringUtils.decode(SharedVariables.gaBreakout));

                                    // Adobe Analytics VARIABLE: c9 = Fecha
                                    contextData.put("c9", StringUtils.decode(date));

                                    // Adobe Analytics VARIABLE: c10 = Nombre
                                    // General
                                    // de Publicación
                                    contextData.put("c10",
                                            StringUtils.decode(PSetup.getInstance().get("paperName")));

                                    // Adobe Analytics VARIABLE: c13 =
                                    // IDENTIFICADOR O
                                    // ACRONIMO (identificador de la edición)
                                    contextData.put("c13",
                                            StringUtils.decode(PSetup.getInstance().get("paper")));

                                    // Adobe Analytics VARIABLE: c16 =
                                    // Acción(descarga/lectura...)
                                    contextData.put("c16", StringUtils.decode("read"));

                                    // Adobe Analytics VARIABLE: c17 = Sección o
                                    // carpeta?
                                    contextData.put("c17", StringUtils.decode(label));

                                    Analytics.trackAction("Read", contextData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure ends this report silently. No retry is made.
                    e.printStackTrace();
                }
            }
        };
        // The thread is only handed to backgroundQueue. Nothing here calls start().
        backgroundQueue.addTask(t);
    }

    /**
     * Returns the section of the first editorial whose page equals label. Returns "" when none
     * matches, or when the lookup throws, e.g. on a null list or a null label.
     */
    private String getSection(String label) {
        String toReturn = "";
        try {
            for (Editorial e : SharedVariables.allEditorials) {
                if (label.equals(e.getPage())) {
                    toReturn = e.getSection();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    private void sendPathToGoogleAnalytics(int pageId) {

        Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics sendPathToGoogleAnalytics(int pageId) pageId = "
                + pageId);

        // If either account is missing, both are reloaded from PSetup.
        if ((UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals(""))) {
            UA = PSetup.getInstance().get("googleAnalyticsAccount");
            UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");
        }
        try {
            // With no pages, nothing is sent.
            if (pages.length != 0) {
                if (pageId < 0) {
                    pageId = 0;
                }
                // An id equal to pages.length passes this clamp and is then dropped by the range
                // check below, so no call is made. Larger ids map to the last page.
                if (pageId > pages.length) {
                    pageId = pages.length - 1;
                }

                String isZoomed = "false";
                // A scale within 0.2 of the minimum counts as not zoomed. With the minimum at 0.6,
                // a scale of 0.7 gives "false" and the default of 1 gives "true".
                if (Math.abs(actualScale - minimumScale) >= 0.2) {
                    isZoomed = "true";
                }
                Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics isZoomed 1 " + actualScale + " "
                        + minimumScale + " " + isZoomed);
                // ATTENTION: if actualScale is near minimum defined scale we
                // don't consider it a zoom
                if (pageId >= 0 && pageId < pages.length) {
                    Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics isZoomed 2 = " + isZoomed
                            + " and pages[pageId] = " + pages[pageId]);
                    // isZoomed goes in unquoted, as a JavaScript boolean literal.
                    executeJavascript("xc_sendPathToGoogleAnalytics('" + escapeJsString(pages[pageId]) + "',"
                            + isZoomed + ");");

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private class SplashPageWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				if (view.getOriginalUrl().equals(url)) {
					splashProgress.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url.startsWith("local")) {
					BrasaVia.getInstance().handleLocal(url);
					return true;
				}

				splashProgress.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			if (url != null && url.startsWith("local")) {
				BrasaVia.getInstance().handleLocal(url);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("NEWS_MEMORY", "123654789 create");
		super.onCreate(savedInstanceState);
		PSetup.getInstance().useDefault(false);
		DebugProfiler.setup(mContext);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			if (getIntent().hasExtra("offline")) {
				offline = getIntent().getBooleanExtra("offline", false);
			}

			actionBar.hide();
		}

		instance = this;

		// allow all operations on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		prefs = getBaseContext().getSharedPreferences("enter2", 0);
		prefs.edit().remove("lastPageId").apply();
		prefs.edit().remove("lastArtId").apply();

		initTTS();

		aq = new AQuery(this);
		mContext = this;
		mContext2 = this;
		_progressDialog = new ProgressDialog(mContext);

		// start the worker queues
		for (TaskQueue myTask : myTaskQueue) {
			myTask.start();
		}

		hrQueue.start();
		midQueueT.start();
		midQueueG.start();
		lowQueue.start();
		backgroundQueue.start();

		zippedImagesDownloadQueue = new LinkedList<>();
		multiZippedImagesDownloadQueue = new LinkedList<>();

		checkIfMultiZipDownloadQueueIsEmpty();
		checkIfZippedImagesDownloadQueueIsEmpty();

		brasaViaSharedPreferences = getBrasaViaPreferences();

		pageNames = new SparseArray<>();
		pageNumbers = new SparseIntArray();

		applicationId = ApplicationUtils.getApplicationId(this);

		localStorage = getFilesDir().getAbsolutePath() + File.separator;

		localDirectoryForPages = getFilesDir().getAbsolutePath() + File.separator;

		pagesDbFunctions();

		// initialize the JavaScript databases in the local storage
		database = new JavascriptDatabases(new File(this.localStorage));
		sqlHandler = new SqlHandler(database);

		userSettings = new UserSettings(mContext);
		optionPageUserSettings = new UserSettings(mContext, "optionpagesettings.txt");

		final String lastBuildTimeStorage = brasaViaSharedPreferences.getString("lastBuildTime", "");
		final boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

		if (!lastBuildTimeStorage.equals(getString(R.string.lastBuildTime)) && isDebuggable) {
			try {
				// save the updated build time
				final String updateBuildTime = getString(R.string.lastBuildTime);
				final SharedPreferences.Editor editor = brasaViaSharedPreferences.edit();
				editor.putString("lastBuildTime", updateBuildTime);
				editor.apply();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("lastSearch");
		editor.apply();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenDensity = dm.density;
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;


		myBitmapOptions = new BitmapFactory.Options();
		myBitmapOptions.inScaled = false;
		myBitmapOptions.inDither = false;
		myBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.format = PixelFormat.RGBA_8888;
		getWindow().setAttributes(wlp);

		try {
			if (SharedFunctions.isTablet(mContext) || BrasaViaUtil.getOrientation() == 0 || BrasaViaUtil.getOrientation() == 180) {
				setContentView(com.telsavio.gridview.app.R.layout.main);
			} else {
				setContentView(com.telsavio.gridview.app.R.layout.main_phone_landscape);
			}
		} catch (Exception e) {
			setContentView(com.telsavio.gridview.app.R.layout.main);
		}

		pSetup = brasaViaSharedPreferences.getString("pSetup", getString(R.string.pSetup));

		behaviour = getString(R.string.behaviour);

		serverName = SharedFunctions.getServerName(getBaseContext());
		serverName = StringUtils.addProtocolDefault(serverName);

		myWebView = (WebView) findViewById(R.id.webview);

		if (myWebView != null) {
			myWebView.invalidate();
		}

		myWebViewScrollHandler = new WebViewScrollHandler();

		if (myWebView != null) {
			myWebView.addJavascriptInterface(myWebViewScrollHandler, "WebViewScrollHandler");
		}

		/**
		 * The following section of codes is in charge of showing the landing page splash during the loading of the app
		 */

		splashProgress = (ProgressBar) findViewById(R.id.splashProgress);
		splashWebview = (WebView) findViewById(R.id.splashWebview);

		boolean displaySplash = false;

		if (prefs.getString("landingPageVersionIncreased", "no").equals("yes") && !prefs.getString("landingPageURL", "").equals("")) {
			// landing page version has increased
			displaySplash = true;

			prefs.edit().putString("landingPageVersionIncreased", "no").apply();
			prefs.edit().putString("showLandingPageAnymore", "yes").apply();
		}

		else if (!prefs.getString("landingPageURL", "").equals("") && !prefs.getString("showLandingPageAnymore", "").equals("no")) {
			displaySplash = true;
		}

		if (displaySplash) {
			splashWebview.setWebViewClient(new SplashPageWebViewClient());
			splashWebview.setWebChromeClient(new BrasaViaWebChromeClient());

			final WebSettings webViewSettings = splashWebview.getSettings();
			webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webViewSettings.setJavaScriptEnabled(true);
			webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webViewSettings.setDatabaseEnabled(true);
			webViewSettings.setDomStorageEnabled(true);
			webViewSettings.setAllowFileAccess(true);
			webViewSettings.setAppCacheEnabled(true);
			webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

			splashWebview.setVerticalScrollBarEnabled(false);
			splashWebview.setHorizontalScrollBarEnabled(false);

			// load the specific html doc
			final String urlToLoad = prefs.getString("landingPageURL", "");

			splashWebview.setVisibility(View.VISIBLE);

			Log.d("NEWS_MEMORY", "987654123 LOADING SPLASH PAGE " + urlToLoad);

			if (!urlToLoad.equals("")) {
				didSplashShow = true;
				splashWebview.loadUrl(urlToLoad);
				splashProgress.setVisibility(View.VISIBLE);
			}
		}

		if (brasaViaSharedPreferences.getBoolean("noSplashScreen", false)) {
			SharedPreferences.Editor splashEditor = brasaViaSharedPreferences.edit();
			splashEditor.putBoolean("noSplashScreen", false);
			splashEditor.apply();
			disableSplash = true;
			myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape);

			if (myStartupViewControllerLandscape != null) {
				myStartupViewControllerLandscape.setVisibility(View.GONE);
			}

			myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape_stretch);

			if (myStartupViewControllerLandscape != null) {
				myStartupViewControllerLandscape.setVisibility(View.GONE);
			}

			myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait);

			if (myStartupViewControllerPortrait != null) {
				myStartupViewControllerPortrait.setVisibility(View.GONE);
			}

			myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait_stretch);

			if (myStartupViewControllerPortrait != null) {
				myStartupViewControllerPortrait.setVisibility(View.GONE);
			}
		}

		else {

			if (getString(R.string.splash).equalsIgnoreCase("fill")) {
				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape);

				if (myStartupViewControllerLandscape != null) {
					myStartupViewControllerLandscape.setVisibility(View.GONE);
				}

				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape_stretch);
				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait);

				if (myStartupViewControllerPortrait != null) {
					myStartupViewControllerPortrait.setVisibility(View.GONE);
				}

				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait_stretch);
			}

			else {
				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape_stretch);

				if (myStartupViewControllerLandscape != null) {
					myStartupViewControllerLandscape.setVisibility(View.GONE);
				}


				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape);
				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait_stretch);

				if (myStartupViewControllerPortrait != null) {
					myStartupViewControllerPortrait.setVisibility(View.GONE);
				}


				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait);
			}


			myStartupViewControllerLandscape.setBackgroundColor(Color.BLACK);
			myStartupViewControllerLandscape.setVisibility(View.INVISIBLE);
			myStartupViewControllerPortrait.setBackgroundColor(Color.BLACK);
			myStartupViewControllerPortrait.setVisibility(View.INVISIBLE);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				myStartupViewControllerLandscape.setVisibility(View.VISIBLE);
				myStartupViewController = myStartupViewControllerLandscape;
			} else {
				myStartupViewControllerPortrait.setVisibility(View.VISIBLE);
				myStartupViewController = myStartupViewControllerPortrait;
			}
		}


		mySeekBarViewController = new SeekBarViewController();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			myWebView.addJavascriptInterface(mySeekBarViewController, "SeekBar");
		}

		midResView = (RelativeLayout) findViewById(R.id.scene_container);

		if (midResView != null) {
			midResView.setBackgroundColor(Color.WHITE);
		}

		setLocalePathUponStorageConfiguration();

		localTempFolder = this.getFilesDir();
		myAppProgressBarViewController = new ProgressBarViewController(((ProgressBar) findViewById(R.id.app_progress_bar)), ContextCompat.getDrawable(mContext, R.drawable.progress_bar));

		if (SharedFunctions.isTablet(mContext)) {
			myIssueProgressBarViewController = new IssueProgressBarViewController(((ProgressBar) findViewById(R.id.issue_progress_spinner)), ContextCompat.getDrawable(mContext, R.drawable.progress_bar));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				myWebView.addJavascriptInterface(myIssueProgressBarViewController, "IssueProgressBar");
			}
		} else // on phones the app progress bar is hooked up as the issue progress bar
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				myWebView.addJavascriptInterface(myAppProgressBarViewController, "IssueProgressBar");
			}
		}

		myScaleGestureDetector = new ScaleGestureDetector(this, new BrasaViaScaleListener());
		myGestureDetector = new GestureDetector(this, new BrasaViaTouchListener());


		WebSettings webViewSettings = myWebView.getSettings();

		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webViewSettings.setAllowFileAccess(true);
		webViewSettings.setDomStorageEnabled(true);
		webViewSettings.setDatabaseEnabled(true);

		webViewSettings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		webViewSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());

		webViewSettings.setAppCacheEnabled(true);
		webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webViewSettings.setAllowUniversalAccessFromFileURLs(true);
		}

		webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webViewSettings.setUseWideViewPort(true);

		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.setHorizontalScrollBarEnabled(false);
		userAgent = webViewSettings.getUserAgentString();


		myScrollView = (TwoDScrollView) findViewById(R.id.scene_scroller);

		if (myScrollView != null) {
			myScrollView.setOnTouchListener(this);
		}

		webAppUrl = localStorage + File.separator + "exec/";

		scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);

		if (scrollForwardPageButton != null) {
			scrollForwardPageButton.setAlpha(0);
			scrollForwardPageButton.setVisibility(View.INVISIBLE);
		}

		scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);

		if (scrollBackPageButton != null) {
			scrollBackPageButton.setAlpha(0);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
		}

		scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);

		if (scrollForwardSectionButton != null) {
			scrollForwardSectionButton.setAlpha(0);
			scrollForwardSectionButton.setVisibility(View.INVISIBLE);
		}

		Log.d("NEWS_MEMORY", "sectionButtonDebug setting forward buttons to invisible 2");


		RelativeLayout rssButtonContainer = (RelativeLayout) findViewById(R.id.rssBackButtonContainer);

		if (rssButtonContainer != null) {
			rssButtonContainer.setVisibility(View.INVISIBLE);
		}

		Log.d("NEWS_MEMORY", "123456789654321 setting invisible back 3");

		scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);

		if (scrollBackSectionButton != null) {
			scrollBackSectionButton.setAlpha(0);
			scrollBackSectionButton.setVisibility(View.INVISIBLE);
		}


		Translator.initInstance(PSetup.getInstance().get("language"));

		myWebView.setWebChromeClient(new BrasaViaWebChromeClient());
		myWebView.setWebViewClient(new BrasaViaWebViewClient());

		// on touch, it detects from where the scroll is pressed and box the scroll in the way the user want to
		// see the action performed and avoid moving to pages

		myWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getX();
						downY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_CANCEL:
						if (!myWebViewScrollHandler.webViewScrollEnabled()) {
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								event.setLocation(downX, event.getY());
							} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								event.setLocation(event.getX(), downY);
							}
						}
						break;
				}

				return false;
			}
		});

		initVariables();
		initApplication();

		tracker = null;
		if (UA != null) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.start(UA, 10, this);
		}

		if (UAQuadevia != null) {
			trackerQuadevia = GoogleAnalyticsTracker.getInstance();
			trackerQuadevia.start(UAQuadevia, 10, this);
		}

		// Slider implementation
		colorForSlider = PSetup.getInstance().get("sliderColor");
		String temp = PSetup.getInstance().get("showSlider");

		if (temp == null) {
			temp = "0";
		}

		sliderEnabled = temp.equals("1");

		if (sliderEnabled) {
			scrollBackSectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (numOfPagesInDb > 0 && !popupIsShowing) {
						int widthForPopup;
						int heightForPopup = 150;

						DisplayMetrics dm = getResources().getDisplayMetrics();
						screenDensity = dm.density;
						screenHeight = dm.heightPixels;
						screenWidth = dm.widthPixels;

						if (BrasaViaUtil.getOrientation() == 0) {
							widthForPopup = myScrollView.getMeasuredWidth() + (myScrollView.getLeft() * 2);
						} else {
							widthForPopup = myScrollView.getMeasuredWidth() + (myScrollView.getLeft() * 2);
						}

						final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final PopupWindow popup = new PopupWindow(mContext);
						popupLayout = layoutInflater.inflate(R.layout.scrollbar_popup, (ViewGroup) findViewById(android.R.id.content));

						try {
							String[] rgbColors = colorForSlider.split(",");
							popupLayout.setBackgroundColor(Color.argb(Integer.parseInt(rgbColors[3]), Integer.parseInt(rgbColors[0]), Integer.parseInt(rgbColors[1]), Integer.parseInt(rgbColors[2])));
						} catch (Exception e) {
						}

						final TextView pageNum = (TextView) popupLayout.findViewById(R.id.pageNum);
						final TextView pageName = (TextView) popupLayout.findViewById(R.id.pageName);
						final ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
						closeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popup.dismiss();
								popupIsShowing = false;
							}
						});

						SeekBar bar = (SeekBar) popupLayout.findViewById(R.id.seekBar);
						bar.setMax(numOfPagesInDb);

						bar.setProgress(positionOnScrollbar);
						Integer pageToShow = pageNumbers.get(positionOnScrollbar);

						if (pageToShow != null) {
							pageNum.setText(String.valueOf(pageToShow));
						}

						String pageNameToShow = pageNames.get(pageToShow);

						if (pageNameToShow == null && positionOnScrollbar == 1) {
							pageNameToShow = pageNames.get(positionOnScrollbar);
						}

						if (pageNameToShow != null && !pageNameToShow.equalsIgnoreCase(SplashActivity.paperName)) {
							pageName.setText(pageNameToShow);
						} else {
							pageName.setText("");
							pageNum.setText("");
						}

						bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							Integer pageToShow = 0;
							String pageNameToShow = "";

							@Override
							public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
								positionOnScrollbar = progresValue;

								pageToShow = pageNumbers.get(positionOnScrollbar);

								if (pageToShow != null) {
									pageNum.setText(String.valueOf(pageNumbers.get(positionOnScrollbar)));
								}

								pageNameToShow = pageNames.get(positionOnScrollbar);

								if (SplashActivity.paperName != null && pageNameToShow != null && !pageNameToShow.equalsIgnoreCase(SplashActivity.paperName)) {
									pageName.setText(pageNameToShow);
								} else {
									pageName.setText("");
									pageNum.setText("");
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (positionOnScrollbar <= 0) {
									positionOnScrollbar = 1;
								}

								String thisUrl = "local://xc_scrollToPage?pageId=" + positionOnScrollbar;
								scrollToPage(thisUrl);
							}
						});

						popup.setContentView(popupLayout);
						popup.setWidth(widthForPopup);
						popup.setHeight(heightForPopup);
						popup.setFocusable(false);
						popup.setOutsideTouchable(false);
						popup.showAtLocation(popupLayout, Gravity.NO_GRAVITY, 0, myScrollView.getBottom() - heightForPopup);
						popupIsShowing = true;
					}
				}
			});

			scrollForwardSectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (numOfPagesInDb > 0 && !popupIsShowing) {
						int widthForPopup;
						int heightForPopup = 150;

						DisplayMetrics dm = getResources().getDisplayMetrics();
						screenDensity = dm.density;
						screenHeight = dm.heightPixels;
						screenWidth = dm.widthPixels;

						if (BrasaViaUtil.getOrientation() == 0) {
							widthForPopup = myScrollView.getMeasuredWidth() + (myScrollView.getLeft() * 2);
						} else {
							widthForPopup = myScrollView.getMeasuredWidth() + (myScrollView.getLeft() * 2);
						}

						final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final PopupWindow popup = new PopupWindow(mContext);
						popupLayout = layoutInflater.inflate(R.layout.scrollbar_popup, (ViewGroup) findViewById(android.R.id.content));

						try {
							String[] rgbColors = colorForSlider.split(",");
							popupLayout.setBackgroundColor(Color.argb(Integer.parseInt(rgbColors[3]), Integer.parseInt(rgbColors[0]), Integer.parseInt(rgbColors[1]), Integer.parseInt(rgbColors[2])));
						} catch (Exception e) {
						}

						final TextView pageNum = (TextView) popupLayout.findViewById(R.id.pageNum);
						final TextView pageName = (TextView) popupLayout.findViewById(R.id.pageName);
						final ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
						closeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popup.dismiss();
								popupIsShowing = false;
							}
						});

						SeekBar bar = (SeekBar) popupLayout.findViewById(R.id.seekBar);
						bar.setMax(numOfPagesInDb);

						bar.setProgress(positionOnScrollbar);
						Integer pageToShow = pageNumbers.get(positionOnScrollbar);

						if (pageToShow != null) {
							pageNum.setText(String.valueOf(pageToShow));
						}

						String pageNameToShow = pageNames.get(pageToShow);

						if (pageNameToShow == null && positionOnScrollbar == 1) {
							pageNameToShow = pageNames.get(positionOnScrollbar);
						}

						if (pageNameToShow != null && !pageNameToShow.equalsIgnoreCase(SplashActivity.paperName)) {
							pageName.setText(pageNameToShow);
						} else {
							pageName.setText("");
							pageNum.setText("");
						}

						bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							Integer pageToShow = 0;
							String pageNameToShow = "";

							@Override
							public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
								positionOnScrollbar = progresValue;

								pageToShow = pageNumbers.get(positionOnScrollbar);

								if (pageToShow != null) {
									pageNum.setText(String.valueOf(pageNumbers.get(positionOnScrollbar)));
								}

								pageNameToShow = pageNames.get(positionOnScrollbar);

								if (SplashActivity.paperName != null && pageNameToShow != null && !pageNameToShow.equalsIgnoreCase(SplashActivity.paperName)) {
									pageName.setText(pageNameToShow);
								} else {
									pageName.setText("");
									pageNum.setText("");
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (positionOnScrollbar <= 0) {
									positionOnScrollbar = 1;
								}

								String thisUrl = "local://xc_scrollToPage?pageId=" + positionOnScrollbar;
								scrollToPage(thisUrl);
							}
						});

						popup.setContentView(popupLayout);
						popup.setWidth(widthForPopup);
						popup.setHeight(heightForPopup);
						popup.setFocusable(false);
						popup.setOutsideTouchable(false);

						popup.showAtLocation(popupLayout, Gravity.NO_GRAVITY, 0, myScrollView.getBottom() - heightForPopup);
						popupIsShowing = true;
					}
				}
			});
		}

		// Special Section
		if (SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "isInSpecialSection")) {
			RelativeLayout specialSectionBackButtonContainer = (RelativeLayout) findViewById(R.id.specialSectionBackButtonContainer);

			if (specialSectionBackButtonContainer != null) {
				specialSectionBackButtonContainer.setVisibility(View.VISIBLE);
			}
		}
	}

    public static BrasaVia getInstance() {
        return instance;
    }

    public void initTTS(){
        try{
            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // TTSInitializedCorrectly is set only when init did not report ERROR. The
                    // listener is attached only then.
                    if(status != TextToSpeech.ERROR){
                        TTSInitializedCorrectly = true;
                        Log.d("NEWS_MEMORY", "123654789 TTS INIT CORRECTLY");
                        if(textToSpeech != null){
                            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                                @Override
                                public void onStart(String s) {
                                }

                                // When an utterance finishes, speech is stopped and the page's
                                // text-to-speech button is switched off to match.
                                @Override
                                public void onDone(String s) {
                                    BrasaVia.this.stopText();
                                    BrasaVia.executeJavascript("art_turnTextToSpeechButtonOff();");
                                }

                                @Override
                                public void onError(String s) {

                                }
                            });
                        }
                    }
                    else{
                        Log.d("NEWS_MEMORY", "123654789 TTS INIT FAILED");
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void openSearchPopup(String url){
        if(searchPopupIsShowing==false){

            whichButtonClicked = "neither";

            statusOfPopup = "expanded";
            if(searchImage !=null && enableHighlighting)
                searchImage.setColorFilter(buttonHighlightColor);
            Log.d("NEWS_MEMORY", "123654 " + myScrollView.getMeasuredWidth() + " " + myScrollView.getLeft() + " " + screenWidth + " "+ screenHeight);
            // Screen metrics are refreshed here, before the size math below. The log line above
            // still shows the previous values.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenDensity = dm.density;
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
            Log.d("NEWS_MEMORY", "123654 " + myScrollView.getMeasuredWidth() + " " + myScrollView.getLeft() + " " + screenWidth + " "+ screenHeight);
            int widthForPopup = 0;
            int heightForPopup = 0;
            // When getOrientation() is 0, the popup spans the scroll view plus its left margin on
            // both sides, at half the screen height. Example: width 1000 and left 40 give 1080.
            // Otherwise it is full height and half as wide (1000/2+40 = 540). The exception is a
            // scroll view narrower than half the screen, which keeps the full width.
            if(BrasaViaUtil.getOrientation() == 0){
                widthForPopup = myScrollView.getMeasuredWidth()+myScrollView.getLeft()*2;
                heightForPopup = screenHeight/2;
            }
            else{
                if(myScrollView.getMeasuredWidth() < screenWidth/2){
                    widthForPopup = myScrollView.getMeasuredWidth()+myScrollView.getLeft()*2;
                }
                else
                    widthForPopup = myScrollView.getMeasuredWidth()/2+myScrollView.getLeft();
                heightForPopup = screenHeight;

            }
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PopupWindow popup = new PopupWindow(BrasaVia.getInstance());

            searchPopupLayout = layoutInflater.inflate(R.layout.popup_webview,(ViewGroup) findViewById(android.R.id.content));
            final WebView wv = (WebView)searchPopupLayout.findViewById(R.id.popupwebview);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wv.getSettings().setDatabaseEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setAppCacheEnabled(true);
            wv.setVerticalScrollBarEnabled(true);
            wv.setHorizontalScrollBarEnabled(false);
            wv.getSettings().setSupportZoom(false);
            wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            final ProgressBar pg = (ProgressBar)searchPopupLayout.findViewById(R.id.progBar);

            WebViewClient webClient = new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Log.d("NEWS_MEMORY", "987654321 SHOULD OVERRIDE URL LOADING "  + url);
                    if(url.startsWith("local"))
                        BrasaVia.getInstance().handleLocal(url);
                    else{
                        pg.setVisibility(View.VISIBLE);
                        wv.setVisibility(View.INVISIBLE);
                        view.loadUrl(url);
                        lastLoadedUrlForSearch = url;
                    }
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url){
                    pg.setVisibility(View.GONE);
                    wv.setVisibility(View.VISIBLE);
                }
            };
            wv.setWebViewClient(webClient);
            try {
                if(!url.contains("http://"))
                    url = "http://"+url;
                if(lastLoadedUrlForSearch.equals("")) {
                    wv.loadUrl(URLDecoder.decode(url, "utf-8"));
                    lastLoadedUrlForSearch = URLDecoder.decode(url, "utf-8");
                }
                else
                    wv.loadUrl(lastLoadedUrlForSearch);

                Log.d("NEWS_MEMORY", "654987 CHECKING URL THAT IS PASSED IN " + URLDecoder.decode(url, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                lastLoadedUrlForSearch = url;
                wv.loadUrl(url);
            }

            ImageView close = (ImageView)searchPopupLayout.findViewById(R.id.closebutton);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    whichButtonClicked = "dismiss";
                    statusOfPopup = "gone";
                    popup.dismiss();
                    if(searchImage != null && enableHighlighting)
                        searchImage.setColorFilter(defaultButtonHighlightColor);
                }
            });
            final ImageView minimize = (ImageView)searchPopupLayout.findViewById(R.id.minimize);
            minimize.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    whichButtonClicked = "minimize";
                    popup.dismiss();
                }
            });
            popup.setContentView(searchPopupLayout);
            popup.setWidth(widthForPopup);
            popup.setHeight(heightForPopup);
            popup.setBackgroundDrawable(new ShapeDrawable());
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            popup.setTouchable(true);
            Log.d("NEWS_MEMORY", "987654321 LOAINDG URL " + heightForPopup + " " + myScrollView.getBottom());
            popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);
            // Every dismiss lands here, and only the close button really ends the popup. Any other
            // dismiss, such as the minimize button, flips the popup between expanded and a 200x200
            // minimized box, then shows it again.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    Log.d("NEWS_MEMORY", "987654321 STATUS OF POPUP " + statusOfPopup + " " +whichButtonClicked);
                    // This is the only place searchPopupIsShowing goes back to false. Until the
                    // close button is used, openSearchPopup does nothing, even while the popup is
                    // minimized.
                    if(whichButtonClicked.equals("dismiss")) {
                        searchPopupIsShowing = false;
                        popup.dismiss();
                    }
                    else if(statusOfPopup.equals("gone")||statusOfPopup.equals("minimized")) {
                        wv.loadUrl(lastLoadedUrlForSearch);
                        minimize.setImageDrawable(getResources().getDrawable(R.drawable.closethumbs));
                        statusOfPopup = "expanded";
                        popup.setFocusable(true);
                        if(BrasaViaUtil.getOrientation() == 0){
                            popup.setWidth(myScrollView.getMeasuredWidth()+myScrollView.getLeft()*2);
                            popup.setHeight(screenHeight / 2);
                        }
                        else{
                            if(myScrollView.getMeasuredWidth() < screenWidth/2){
                                popup.setWidth(myScrollView.getMeasuredWidth()+myScrollView.getLeft()*2);
                            }
                            else
                                popup.setWidth(myScrollView.getMeasuredWidth()/2+myScrollView.getLeft());
                            popup.setHeight(screenHeight);

                        }
                        popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);
                    }
                    else {
                        // This loads a blank page while minimized. The expanded content comes back
                        // later from lastLoadedUrlForSearch.
                        String html = "<HTML><body style='color: #636363; background-color: #636363'></body></HTML>";
                        wv.loadData(html,"text/HTML", "UTF-8"); //sending a blank html code while minimized

                        statusOfPopup = "minimized";
                        minimize.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.closethumbs_up));
                        popup.setFocusable(false);
                        popup.setWidth(200);
                        popup.setHeight(200);
                        // The 200px box sits where the right edge of the expanded area would be,
                        // at scroll width plus both left margins minus 200, at the top. In the
                        // other orientation it sits at the bottom-left, at screenHeight - 200.
                        if(BrasaViaUtil.getOrientation() == 0) {
                            popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, myScrollView.getMeasuredWidth() + myScrollView.getLeft()*2 - 200, 0);
                        }
                        else {
                            popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, screenHeight - 200);
                        }
                    }
                }
            });
            searchPopupIsShowing=true;
        }

    }

    public boolean setNewspaperFromSpecialSection(String url){
        Log.d("NEWS_MEMORY", "indexSpecialUrlDebug in setNewspaperFromSpecialSection in NM info");
        HashMap<String,String> params = BrasaViaUtil.fetchParams(url);
        String pSetup = params.get("pSetup");
        SharedPreferencesUtils.setString(getApplicationContext(), "enter2", "xpSetup", pSetup);
        String pageToLoad = params.get("pageToLoad");
        // The page sends "", "null" or "undefined" when there is no page. In those cases the
        // previous pageToScrollTo is kept.
        if ( pageToLoad != null && !pageToLoad.equals("") && !pageToLoad.equals("null") && !pageToLoad.equals("undefined"))
            pageToScrollTo = pageToLoad;
        final String machine = params.get("machine");
        final String edition = params.get("edition");
        final String issue = params.get("issue");
        // Loaded content is cleared before the new setup is requested, so nothing from the old
        // paper survives into the new one.
        clearSharedVariables();
        try {
            refreshLayoutForPSetup(pSetup,machine, new OnDownloadFinishListener() {
                @Override
                public void onDownloadFinished(boolean success, Object text) {
                    PSetup.getInstance().puts(StringUtils.getParamsNoDecode((String) text));
                    if (!PSetup.getInstance().isEmpty() ) {
                        String xpaper = PSetup.getInstance().get("xpaper");
                        String paperName = PSetup.getInstance().get("paperName");
                        // Every value is escaped because each one is placed inside a quoted
                        // JavaScript argument.
                        String nlr = "xc_setNewspaperAndRead(" + "'"+jsStringContent(pSetup) + "'"+ "," + "'"+jsStringContent(machine) + "'" + "," + "'"+jsStringContent(issue) + "'" + "," + "'"+jsStringContent(edition) + "'" + "," + "'"+jsStringContent(paperName) + "'" + "," + "'"+jsStringContent(xpaper) + "'" + ");";
                        resizeFragments = true;
                        resizeFragments("close", false);

                        browseButtonFunction();
                        executeJavascript(nlr);
                        handleDefault(url);
                        getInstance().hideShowBackButtonFromSpecilaSection();
                    }
                }
            });
            // Returning true only means the request was started. The callback ignores success and
            // acts only if PSetup is non-empty after merging the response.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    private static String jsStringContent(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The collections are replaced with new instances rather than cleared. Code still holding the
     * old lists keeps its old contents.
     */
    public void clearSharedVariables(){
        resizeFragments = true;
        resizeFragments("close",false);
        executeJavascript("art_closeTextArticle()");
        clearArticleViewPager = true;
        SharedVariables.editorialsHash = new HashMap<>();
        SharedVariables.allEditorials = new ArrayList<> ();
        SharedVariables.allEditorialsWithoutPageLayouts = new ArrayList<>();
        SharedVariables.editorialsAndGraphic = new ArrayList<>();
        SharedVariables.editorialsAndAds = new ArrayList<>();
        SharedVariables.editorials = new ArrayList<>();
        SharedVariables.allIndexItems = new ArrayList<>();
        SharedVariables.mCurrentIssuePagesDbPath = "";
    }

    public void loadPaper(OnDownloadFinishListener listener) {
        try {
            refreshLayoutForPSetup(SharedVariables.splashPagePsetup, SharedVariables.splashPageMachine, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initApplication() {
        online = Utils.isNetworkAvailable(getApplicationContext());

        if(!online){
            executeJavascript("alert('" + Translator.getInstance().offline + "');");
            showOfflineMenu(false);
            network = 1;
            // Once the app is running with its index loaded, going offline only tells the page.
            // Before that, startup from local files happens only if ipad.php is already on disk.
            if(appStarted == true && indexLoaded == true){
                executeJavascript("online = 0;");
            }
            else{
                if(!new File(webAppUrl + "ipad.php").exists()){
                    myWebView.loadUrl("javascript:alert('Download not possible');");
                }
                else{
                    readDefaultParams();
                    startApplication();
                }
            }
        }

        else{
            network = SharedFunctions.getSelectedNetwork(getBaseContext());
            readDefaultParams();
            // A missing ipad.php means the web app is not installed, so it is downloaded.
            // Otherwise the existing files are checked for an update.
            if(!new File(webAppUrl + "ipad.php").exists()){
                // This runs after readDefaultParams, so PSetup's subPath is available as the
                // version fallback.
                if(StringUtils.isStringNullOrEmpty(version)){
                    version = PSetup.getInstance().get("subPath");
                }
                try {
                    loadingText.setText(Translator.getInstance().downloadAndInit);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                ApplicationUpdate.downloadJavascript(BrasaVia.this);
            }
            else{
                loadingText.setText(Translator.getInstance().loading);
                ApplicationUpdate.checkAndroidUpdate(BrasaVia.this);
            }
        }
        // The fragments are closed and resizeFragments is left false, unlike the other callers,
        // which set it to true.
        if(isBlackBirdEnabled()){
            resizeFragments("close",false);
            resizeFragments = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A popup open during rotation is closed first, then the forward-section click scrolls
        // back to the section that was showing.
        if (popupIsShowing) {
            ImageView close = (ImageView) popupLayout.findViewById(R.id.closeButton);
            if (close != null)
                close.performClick();
            scrollForwardSectionButton.performClick(); //scroll now to the section we were on
        }
        View view;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = findViewById(R.id.startup_view_controller_landscape);
            // Swaps only when the splash is enabled; myStartupViewController always points at the
            // controller made visible for the current orientation.
            if (!disableSplash) {
                myStartupViewControllerLandscape.setVisibility(View.VISIBLE);
                myStartupViewControllerPortrait.setVisibility(View.INVISIBLE);
                myStartupViewController = myStartupViewControllerLandscape;
            }
        } else {
            view = findViewById(R.id.startup_view_controller_portrait);
            if (!disableSplash) {
                myStartupViewControllerLandscape.setVisibility(View.INVISIBLE);
                myStartupViewControllerPortrait.setVisibility(View.VISIBLE);
                myStartupViewController = myStartupViewControllerPortrait;
            }
        }
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            // Runs after the layout for the new orientation, so the measurements and window frame
            // read inside reflect the rotated screen rather than the old one.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    Window window = getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rect);
                    int orientation = BrasaViaUtil.getOrientation();
                    DisplayMetrics myDisplayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
                    sendMainThreadMessageDelayed(35, 500,
                            null);
                    justRotatedScreenResizeBug = true;
                    justOpenedArticle = false;
                    View view;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        view = findViewById(R.id.startup_view_controller_landscape);
                    else
                        view = findViewById(R.id.startup_view_controller_portrait);
                    if (view != null) {
                        ViewTreeObserver observer = view.getViewTreeObserver();
                        // removeOnGlobalLayoutListener exists only from API 16; older devices need
                        // the deprecated name. Removing the listener makes this run once per
                        // rotation.
                        if (Build.VERSION.SDK_INT < 16)
                            observer.removeGlobalOnLayoutListener(this);
                        else
                            observer.removeOnGlobalLayoutListener(this);
                    }
                    // The bar is redrawn for the new size only if it was already visible; a hidden
                    // bar stays hidden.
                    if (myIssueProgressBarViewController != null) {
                        if (myIssueProgressBarViewController.myProgressBarView.getVisibility() == View.VISIBLE)
                            myIssueProgressBarViewController.showBar();
                    }

                    // Button bar priority on tablets is hybrid, then lite, then ten-inch, then
                    // seven-inch. On phones an open article wins over every edition, and only the
                    // article bar is parsed with true.
                    if (isBlackBirdEnabled()) {
                        if (SharedFunctions.isTablet(mContext)) {
                            if (isHybridEnabled())
                                parseButtons(buttonBarTabletHybrid, false);
                            else if (isLiteEdition())
                                parseButtons(buttonBarTabletLite, false);
                            else if (BrasaViaUtil.isTenInchTablet())
                                parseButtons(buttonBarTabletTen, false);
                            else
                                parseButtons(buttonBarTabletSeven, false);
                        } else {
                            if (articleCurrentlyOpen)
                                parseButtons(buttonBarPhoneArticle, true);
                            else if (isHybridEnabled())
                                parseButtons(buttonBarPhoneHybrid, false);
                            else if (isLiteEdition())
                                parseButtons(buttonBarPhoneLite, false);
                            else
                                parseButtons(buttonBarPhoneBrowse, false);
                        }
                        resizeFragments = true;
                        if (SharedFunctions.isTablet(mContext)) {
                            // On tablets, an orientation other than 90 or 270 closes the text
                            // article and returns to BROWSE. Either way the fragments are restored
                            // to the last recorded resize state.
                            if (orientation != 90 && orientation != 270) {
                                currentState = CurrentState.BROWSE;
                                changeButtonIcon();
                                executeJavascript("art_closeTextArticle();");
                            }
                            resizeFragments(lastResizeFragmentState, false);
                        } else {
                            // Phones keep the article layout only while an article is open;
                            // otherwise the text article is closed and the layout collapses to
                            // browse.
                            if (articleCurrentlyOpen) {
                                resizeFragments("open",false);
                            } else {
                                executeJavascript("art_closeTextArticle();");
                                currentState = CurrentState.BROWSE;
                                changeButtonIcon();
                                resizeFragments("close", false);
                            }
                        }
                        getInstance().changeFitModeButtonState();

                    }
                }


            });
        }
        if (searchPopupIsShowing) {
            ImageView close = (ImageView) searchPopupLayout.findViewById(R.id.closebutton);
            if (close != null) {
                close.performClick();
            }
            // Stays true after the close click, so later code still treats the search popup as
            // active across the rotation.
            searchPopupIsShowing = true;
        }
        sendMainThreadMessageDelayed(34, 2000, null);
        checkForFooterAdvertisement();
    }

    /**
     * Returns "graphic" only when the current page's graphic WebView has a non-zero measured
     * height. Any failure (no fragment, not an ArticleMode, no tagged view) falls back to "text".
     */
    public String determineShareType() {
        String toReturn = "text";
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            // Views are tagged with the position followed by "graphic", e.g. position 3 gives
            // "3graphic".
            WebView currentWebViewGraphic = (WebView) ((ArticleMode) fragment).mViewPager.findViewWithTag(((ArticleMode) fragment).mCurrentPosition + "graphic");
            if (currentWebViewGraphic.getMeasuredHeight() > 0) {
                toReturn = "graphic";
            }
        } catch (Exception e) {

        }
        return toReturn;
    }

    public void setupFooterAdvertisement() {
        Log.d("NEWS_MEMORY", "BrasaViaDebug setupFooterAdvertisement");
        try {
            LinearLayout footer_advertisement_container = (LinearLayout) findViewById(R.id.footer_advertisement_container);
            if (footer_advertisement_container != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer_advertisement_container.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                Log.d("NEWS_MEMORY", "BrasaViaDebug footerAdvertisementHeight = " + footerAdvertisementHeight);
                // footerAdvertisementHeight is used as given; with the default 0 the container is
                // visible but has no height.
                params.height = footerAdvertisementHeight;
                footer_advertisement_container.setLayoutParams(params);
                footer_advertisement_container.setVisibility(View.VISIBLE);
                WebView lWebView = (WebView) findViewById(R.id.footer_advertisement_webview);
                if (lWebView != null) {
                    Log.d("NEWS_MEMORY", "BrasaViaDebug setupFooterAdvertisement webview is not null - attempt to setup ad!");
                    lWebView.loadDataWithBaseURL("http://www.google.com", footerAdvertisementHTML, "text/html", null, "");
                    lWebView.getSettings().setJavaScriptEnabled(true);
                    try {
                        // setAllowContentAccess is missing on older API levels, so the
                        // NoSuchMethodError is caught and the remaining settings still apply.
                        lWebView.getSettings().setAllowContentAccess(true);
                    } catch (java.lang.NoSuchMethodError e) {
                        Log.d("NEWS_MEMORY", "NO SUCH METHOD");
                    }
                    lWebView.getSettings().setAppCacheEnabled(true);
                    lWebView.getSettings().setUseWideViewPort(true);
                    lWebView.getSettings().setDomStorageEnabled(true);
                    lWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    lWebView.setHorizontalScrollBarEnabled(false);
                    lWebView.setVerticalScrollBarEnabled(false);
                    lWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Log.d("NEWS_MEMORY", "1498 26 loading url = " + url);
                            Intent loadInWebView = new Intent(mContext, WebActivity.class);
                            loadInWebView.putExtra("URLTOLOAD", url);
                            mContext.startActivity(loadInWebView);
                            return true;
                        }
                    });
                    lWebView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            // Consuming only ACTION_MOVE stops the ad from scrolling, while taps
                            // still reach the WebView.
                            return (event.getAction() == MotionEvent.ACTION_MOVE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "BrasaViaDebug setupFooterAdvertisement failed in portrait");
            e.printStackTrace();
        }
    }

    public void hideFooterAdvertisement() {
        //disable footer advertisement
        Log.d("NEWS_MEMORY", "BrasaViaDebug hideFooterAdvertisement");
        try {
            LinearLayout footer_advertisement_container = (LinearLayout) findViewById(R.id.footer_advertisement_container);
            if (footer_advertisement_container != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer_advertisement_container.getLayoutParams();
                // Zero size together with GONE keeps the container from reserving any space in the
                // layout.
                params.width = 0;
                params.height = 0;
                footer_advertisement_container.setLayoutParams(params);
                footer_advertisement_container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "BrasaViaDebug hideFooterAdvertisement failed in landscape");
            e.printStackTrace();
        }
    }

    /**
     * An "SD" setting keeps SD storage only while the card is mounted and has space. Any other
     * setting moves to SD only when internal memory is below the threshold. If no external path
     * results, storage falls back to the internal files dir and the "SD" setting is cleared.
     */
    public void setLocalePathUponStorageConfiguration() {
        String externalStoragePath = null;
        if (!userSettings.readSetting("datastorage").equalsIgnoreCase("SD")) {
            if (StorageUtils.internalMemoryLessThan(INTERNAL_MEMORY_300mB_THRESHOLD) && StorageUtils.SDCardMounted() && StorageUtils.checkSdAvailableSpace()) {
                externalStoragePath = StorageUtils.getExternalStoragePath(applicationId);
            }
        } else {
            if (StorageUtils.SDCardMounted() && StorageUtils.checkSdAvailableSpace()) {
                externalStoragePath = StorageUtils.getExternalStoragePath(applicationId);
            }
        }
        if (externalStoragePath != null) {
            // dataStorage always ends with a separator, so callers append file names directly.
            dataStorage = externalStoragePath + File.separator;
            if (!userSettings.readSetting("datastorage").equalsIgnoreCase("SD")) {
                userSettings.saveSetting("datastorage", "SD");
                // Posted through the WebView so the dialog is shown on its UI thread before
                // moveToSd runs.
                myWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        _progressDialog.setIndeterminate(true);
                        _progressDialog.setMessage(Translator.getInstance().loading);
                        _progressDialog.show();
                    }
                });
                BrasaViaUtil.moveToSd();
            }
        } else {
            if (userSettings.readSetting("datastorage").equalsIgnoreCase("SD")) {
                userSettings.saveSetting("datastorage", "");
            }
            dataStorage = getFilesDir().getAbsolutePath() + File.separator;
        }
    }

    /**
     * Forwards the parameters to the main thread as message 28. Always returns true, even if
     * sending fails.
     */
    private static boolean showArticle(String stringParams) {
        Log.d("NEWS_MEMORY", "987654321 IN SHOW ARTICLE sending method to main thread");
        try {
            getInstance().sendMainThreadMessage(28, stringParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void handleLocal(String url) {
        final SharedPreferences prefs = getBaseContext().getSharedPreferences(
                "enter2", Context.MODE_PRIVATE);

        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(tp);

        Log.d("NEWS_MEMORY", url);

        if (url.startsWith("local://xc_sqlLite")) {
            try {
                String output = sqlHandler.execute(url);
                executeJavascript(output);
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("local://xc_closeLandingPage")) {
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
                    -splashWebview.getHeight());
            animate.setDuration(500);
            animate.setFillAfter(false);
            splashWebview.startAnimation(animate);
            animate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    splashWebview.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            if (openIndexAfterSplash) {
                openIndexAfterSplash = false;
                openIndex(indexURLToLoad);
                resizeFragments = true;
                resizeFragments("open", false);
            }

            if (prefs.getString("showLandingPageOnce", "")
                    .equals("1")) {
                prefs.edit()
                        .putString("showLandingPageAnymore",
                                "no").apply();
            }

            handleDefault(url);

            if (didSplashShow) {
                didSplashShow = false;
                startActivity(optionPageIntent);
            }

        } else if (url.startsWith("local://xc_initPage_setNewspaperAndRead")) {
            OptionPage.HandleLocalUrl.dispatch(BrasaVia.myWebView, url);
            handleDefault(url);
        } else if (url.startsWith("local://setNewspaperFromSpecialSection")) {
            setNewspaperFromSpecialSection(url);
        } else if (url.startsWith("local://toastXandY")) {

            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            Toast.makeText(
                    BrasaVia.getInstance(),
                    "x: " + myHashMap.get("x") + "& y: "
                            + myHashMap.get("y"), Toast.LENGTH_LONG)
                    .show();

            handleDefault(url);

        } else if (url.startsWith("local://stopDownloading")) {
            prefs.edit().putBoolean("ericOrJoe", true)
                    .apply();

            handleDefault(url);

        } else if (url.startsWith("local://art_getEditorials")) {

            mDatabaseHandler.getEditorials();
            handleDefault(url);
        } else if (url.startsWith("local://xc_doNotShowLandingPageAnymore")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            if (myHashMap.get("doNotShow").equals("true")) {
                prefs.edit()
                        .putString("showLandingPageAnymore",
                                "no").apply();
            } else {
                prefs.edit()
                        .putString("showLandingPageAnymore",
                                "yes").apply();
            }
            handleDefault(url);
        } else if (url.startsWith("local://storeOffset")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);

            String edition;
            String issue;
            int offset;
            try {
                edition = URLDecoder
                        .decode(myHashMap.get("edition"),
                                "UTF-8");
                issue = URLDecoder.decode(myHashMap.get("issue"),
                        "UTF-8");
                offset = Integer.parseInt(myHashMap.get("offset"));
            } catch (Exception e) {
                edition = myHashMap.get("edition");
                issue = myHashMap.get("issue");
                offset = 0;
            }

            String key = edition + ":" + issue;
            prefs.edit().putInt(key, offset).apply();
            handleDefault(url);
        } else if (url.startsWith("local://xc_setDefaultDb")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);

            database.setDefaultDb(myHashMap.get("db"));

			if (!haltJSConfirm) {
				String lun = myHashMap.get("lun");
				String js = String.format("xc_msg_process_finished(%s,false);",
						lun);

				executeJavascript(js);
			}

        } else if (url.startsWith("local://saveLastIssueAndEdition")) {
            try {

                HashMap<String, String> myHashMap = BrasaViaUtil
                        .fetchParams(url);

                String issue = URLDecoder.decode(
                        myHashMap.get("issue"), "UTF-8");
                String edition = URLDecoder.decode(
                        myHashMap.get("edition"), "UTF-8");
                issueFromSetIssuePath = issue;
                editionFromSetIssuePath = edition;
                prefs.edit().putString("last_issue", issue).apply();
                prefs.edit().putString("last_edition", edition)
                        .apply();
                pagesDbFunctions();
            } catch (Exception e) {
                e.printStackTrace();
            }

            containsSpecialSection();
            try {
                containsCustomIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handleDefault(url);
        } else if (url.startsWith("local://unzipHighResImages")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            boolean unzipAgain = prefs.getBoolean(
                    getInstance().currentIssuePath +
                            myHashMap.get("filename"), true);
            File toUnzipText = new File(
                    getInstance().currentIssuePath +
                            myHashMap.get("filename")
                            + "/" + "archive.ziptext");
            File toUnzipGraph = new File(
                    getInstance().currentIssuePath +
                            myHashMap.get("filename")
                            + "/" + "archive.zipgraph");
            if (toUnzipText.exists()) {
                if (unzipAgain) {
                    prefs.edit()
                            .putBoolean(
                                    getInstance().currentIssuePath
                                            + myHashMap
                                            .get("filename"),
                                    false).apply();
                    HelperFileUtil
                            .unzip(getInstance().currentIssuePath +
                                    myHashMap.get("filename")
                                    + "/" + "archive.ziptext",
                                    new File(getInstance().currentIssuePath +
                                            myHashMap.get("filename")));
                }
            }
            if (toUnzipGraph.exists()) {
                if (unzipAgain) {
                    prefs.edit()
                            .putBoolean(
                                    getInstance().currentIssuePath
                                            + myHashMap
                                            .get("filename"),
                                    false).apply();
                    HelperFileUtil
                            .unzip(getInstance().currentIssuePath +
                                    myHashMap.get("filename")
                                    + "/" + "archive.zipgraph",
                                    new File(getInstance().currentIssuePath +
                                            myHashMap.get("filename")));
                }
            }

            handleDefault(url);

        } else if (url.startsWith("local://showArticle")) {
            if (isBlackBirdEnabled()) {
                articleCurrentlyOpen = true;
                currentState = CurrentState.ARTICLE;
                changeButtonIcon();
                queryDatabaseForPageNumber(url);

            } else {
                showArticle(url);
            }
            handleDefault(url);
        } else if (url.startsWith("local://toggleFitState")) {
            if (isBlackBirdEnabled()) {
                HashMap<String, String> myHashMap = BrasaViaUtil
                        .fetchParams(url);

                if (myHashMap.containsKey("onOrOff")) {
                    if (myHashMap.get("onOrOff").equals("on")) {
                        fitMode = true;
                        if ((SharedFunctions.isTablet(mContext) &&
                                (BrasaViaUtil.getOrientation() == 90 || BrasaViaUtil
                                        .getOrientation() == 270))) {
                            pageNumberTextViewRight
                                    .setVisibility(View.INVISIBLE);
                        }
                    } else {
                        fitMode = false;
                        if ((SharedFunctions.isTablet(mContext) &&
                                (BrasaViaUtil.getOrientation() == 90 || BrasaViaUtil
                                        .getOrientation() == 270))) {
                            pageNumberTextViewRight
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                    changeFitModeButtonState();
                }
            }
            handleDefault(url);
        } else if (url.startsWith("local://displayDownloadButton")) {

            try {
                String path = localStorage + "database.db";

                DatabaseHandler db = new DatabaseHandler("");
                db.setPath(path);

                String issue = getInstance().prefs.getString(
                        "last_issue", "");
                String edition = getInstance().prefs.getString(
                        "last_edition", "");

				int db_status = db.getCurrentDatabaseStatus(issue, edition);

				String p = "2";
				String default_val =  PSetup.getInstance().get("defaultConnectivity");
				String value = SharedPreferencesUtils.getString(getApplicationContext(), "enter2","network", default_val);
				if (StringUtils.isInt(value) && Integer.parseInt(value) == Integer.parseInt(p) ||
						db_status == 5 || db_status == 13) {
					loadingTextViewPercent.setVisibility(View.INVISIBLE);
					if (loadingImageView != null)
						loadingImageView.setVisibility(View.INVISIBLE);
					if (loadingTextViewPercent != null)
						loadingTextViewPercent.setVisibility(View.INVISIBLE);
					if (downloadButtonLayout != null){
						downloadButtonLayout.setVisibility(View.INVISIBLE);
					}
				} else {
				currentlyDownload = false;
					if (loadingImageView != null) {
						loadingImageView.setVisibility(View.VISIBLE);
						loadingImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_download_nam));
				        loadingImageView.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
				            	executeJavascript("openOfflineDialog();");
				            }
				        });
					}

					if (downloadButtonLayout != null){
						downloadButtonLayout.setVisibility(View.VISIBLE);
					}

					if (loadingTextViewPercent != null) {
						loadingTextViewPercent.setVisibility(View.VISIBLE);						
						loadingTextViewPercent.setText(Translator.getInstance().offline_button);
					}
				}
            } catch (Exception e) {
            	
            	currentlyDownload = false;
            	if (loadingImageView != null) {
					loadingImageView.setVisibility(View.VISIBLE);
					loadingImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_download_nam));
			        loadingImageView.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	executeJavascript("openOfflineDialog();");
			            }
			        });
				}

				if (downloadButtonLayout != null){
					downloadButtonLayout.setVisibility(View.VISIBLE);
				}

				if (loadingTextViewPercent != null) {
					loadingTextViewPercent.setVisibility(View.VISIBLE);						
					loadingTextViewPercent.setText(Translator.getInstance().offline_button);
				}
            }
            handleDefault(url);
        } else if (url.startsWith("local://hideDownloadButton")) {
            currentlyDownload = false;
            lastDisplayedLoadingText = "";
            if (loadingImageView != null)
                loadingImageView
                        .setVisibility(View.INVISIBLE);
            if (loadingTextViewPercent != null)
                loadingTextViewPercent
                        .setVisibility(View.INVISIBLE);
            handleDefault(url);

        } else if (url
                .startsWith("local://xc_execJavascriptInMainApplication")) {
            // Executes a javascript command inside the main application context

            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            Log.d("NEWS_MEMORY", "124578 url = " + url);
			String js = myHashMap.get("js");
			String decodedJs = null;
			if (js != null) {
                try {
                    decodedJs = URLDecoder.decode(js, "UTF-8");
                    Log.d("NEWS_MEMORY", "124578 js 1 = " + decodedJs);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            executeJavascript(decodedJs);

        } else if (url.startsWith("local://executeSqlQuery")) {
            localexecuteSqlQuery(url);

        } else if (url.startsWith("local://xc_checkIfShouldLoadPaper")) {
            if (SharedVariables.comingFromSplashPage &&
                    !SharedVariables.splashPageMachine
                            .equals("") &&
                    !SharedVariables.splashPagePsetup
                            .equals("")) {

                loadPaper(new OnDownloadFinishListener() {

                    @Override
                    public void onDownloadFinished(boolean success, Object obj) {

                        HashMap<String, String> params =
                                StringUtils.getParams((String) obj);

                        String xpaper = params.get("xpaper");
                        String paperName = params.get("paperName");

                        String uri = "javascript: xc_setNewspaperAndRead(";
                        uri += "'" + SharedVariables.splashPagePsetup + "',";
                        uri += "'" + SharedVariables.splashPageMachine + "',";
                        uri += "'" + "null" + "',";
                        uri += "'" + "null" + "',";
                        uri += "'" + paperName + "',";
                        uri += "'" + xpaper + "'";
                        uri += ")";

                        BrasaVia.myWebView.loadUrl(uri);

                        handleDefault(url);
                    }
                });
            } else {
                executeJavascript("continue_st_init();");
                handleDefault(url);
            }

        } else if (url.startsWith("local://showPage")) {
            showPage(url);

        } else if (url.startsWith("local://hideStartupView")) {
            hideStartupView();
            handleDefault(url);

        } else if (url.startsWith("local://closeArticleFragment")) {
            if (SharedFunctions.isTablet(mContext)) {
            	if (isHybridEnabled()){
            		parseButtons(buttonBarTabletHybrid, false);	
            	}
            	else if (isLiteEdition()) {
            		parseButtons(buttonBarTabletLite, false);	
            	} else if (BrasaViaUtil.isTenInchTablet()) {
            		parseButtons(buttonBarTabletTen, false);
            	} else {
            		parseButtons(buttonBarTabletSeven, false);
            	}
            } else {
            	if (isHybridEnabled()){
            		parseButtons(buttonBarPhoneHybrid, false);
            	}
            	else if (isLiteEdition()) {
            		parseButtons(buttonBarPhoneLite, false);
            	} else {
            		parseButtons(buttonBarPhoneBrowse, false);
            	}
            }
            closingArticleMode();
            resizeFragments = true;
            resizeFragments("close", false);
            resizeFragments = false;
            handleDefault(url);

        } else if (url.startsWith("local://getFromKey")) {
            String stringParams = url.substring(url.indexOf("?") + 1);

            getFromKey(stringParams);
        } else if (url.startsWith("local://xc_showPointer")) {
            comingFromShowPointer = true;
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);

            String stringParams = url.substring(url.indexOf("?") + 1);

            String pageId = myHashMap.get("pageId");
            String x = myHashMap.get("x");
            String y = myHashMap.get("y");
            String w = myHashMap.get("w");
            String h = myHashMap.get("h");
            String href = myHashMap.get("href");
            String wref = myHashMap.get("wref");
            String icon = myHashMap.get("icon");

            String extraURL = "local://xc_showExtra?pageid=" + pageId
                    + "&extralinks=pointer,"
                    + x + "," + y + "," + w + "," + h + ","
                    + wref + "," + href + ",''," + icon;

            if (!lastExtraURL.equals(extraURL)) {
                setZoom(url);

                sendMainThreadMessageDelayed(31,
                        3000, stringParams);

                // started a 3 second timer here.
            }
        } else if (url.startsWith("local://displayToast")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            String message = myHashMap.get("message");
            message = message.replace("%20", " ");
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            handleDefault(url);
        } else if (url.startsWith("local://xc_startTextToSpeech")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);

            final String pageId = myHashMap.get("pageId");
            final String artId = myHashMap.get("artId");
            final String paper = myHashMap.get("paper");
            final String issue = myHashMap.get("issue");
            final String rate = myHashMap.get("rate");
            final String title = myHashMap.get("title");
            final String subtitle = myHashMap.get("subtitle");

            if (textToSpeech == null) {
                initTTS();
                if (textToSpeech != null) {
                    startTextToSpeech(pageId, artId, paper, issue,
                            rate, title, subtitle);
                }
            } else {
                startTextToSpeech(pageId, artId, paper, issue,
                        rate, title, subtitle);
            }

            handleDefault(url);
        } else if (url.startsWith("local://xc_stopTextToSpeech")) {
            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                stopText();
            }

            handleDefault(url);
        } else if (url.startsWith("local://saveIssueToLocalStorage")) {
            String issueDate = getIssueDateFromPath(getInstance().currentIssuePath);
            int numberToSave = -1;
            for(int i=0; i<20; i++) {
                if(prefs.getString("savedIssue"+i, "blank").equals("blank")) {
                    numberToSave = i;
                    break;
                }
            }
            java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if(numberToSave != -1)
                prefs.edit().putString("savedIssue" + numberToSave, issueDate + ":" + getInstance().currentIssuePath).apply();


            int numberOfIssuesToKeep = 3;
            try {
                numberOfIssuesToKeep = Integer.parseInt(prefs.getString("limit", "3"));
            } catch (Exception e) {
            }


            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            Calendar twoDaysAgo = Calendar.getInstance();
            twoDaysAgo.add(Calendar.DATE, -2);


            int amountOfIssuesDownloadedFromLastThreeDays = 0;
            int totalAmountOfIssuesDownloaded = 0;

            String keyToDeleteFromLocalStorage = "";

            for(int i=0; i<20; i++) {
                if(prefs.contains("savedIssue" + i)) {
                    String value = prefs.getString("savedIssue"+i, "blank");
                    if(!value.equals("blank")) {
                        String dateOfIssue = value.split(":")[0];
                        if(dateOfIssue.equals(dateFormat.format(yesterday.getTime())) || dateOfIssue.equals(dateFormat.format(twoDaysAgo.getTime())) || dateOfIssue.equals(dateFormat.format(today.getTime()))) {

                            amountOfIssuesDownloadedFromLastThreeDays++;
                        }
                        totalAmountOfIssuesDownloaded++;
                    }
                }
            }

            String earliestIssueToDelete = "2500-01-01";
            Date earliestDateObject = null;

            try {
                earliestDateObject = dateFormat.parse(earliestIssueToDelete);
            } catch(Exception e) {
                e.printStackTrace();
            }

            if((totalAmountOfIssuesDownloaded - amountOfIssuesDownloadedFromLastThreeDays) > numberOfIssuesToKeep) {

                for(int i=0; i<20; i++) {
                    if(prefs.contains("savedIssue" + i)) {
                        String value = prefs.getString("savedIssue" + i,
                                "blank");
                        if (!value.equals("blank")) {


                            String[] valueExploded = value.split(":");
                            String dateOfIssue = valueExploded[0];
                            String issueToDelete = valueExploded[1];

                            Date currentDate = null;
                            try {
                                currentDate = dateFormat
                                        .parse(dateOfIssue);
                                if (earliestDateObject != null) {
                                    if (currentDate
                                            .compareTo(earliestDateObject) < 0) {
                                        // the issue must not be from today, yesterday or two days ago
                                        if (!dateOfIssue
                                                .equals(dateFormat
                                                        .format(yesterday
                                                                .getTime()))) {
                                            if (!dateOfIssue
                                                    .equals(dateFormat
                                                            .format(twoDaysAgo
                                                                    .getTime()))) {
                                                if (!dateOfIssue
                                                        .equals(dateFormat
                                                                .format(today
                                                                        .getTime()))) {
                                                    earliestDateObject = currentDate;
                                                    earliestIssueToDelete = issueToDelete;
                                                    keyToDeleteFromLocalStorage = "savedIssue" + i;
                                                }
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                if(!earliestIssueToDelete.equals("2500-01-01")) {
                    prefs.edit().remove(keyToDeleteFromLocalStorage).apply();
                }

            }
            Log.d("NEWS_MEMORY", "123546879879546213 amount of issues downloaded from earlier than 3 days ago = " + amountOfIssuesDownloadedFromLastThreeDays + " and total = " + totalAmountOfIssuesDownloaded);

            handleDefault(url);

        }

        // Images of visible pages are queued first
        else if (url.startsWith("local://xcj_loadImage")) {
            Thread loadMyImage = new Thread() {
                public void run() {
                    handleLoadImage(url);
                }
            };

            final int pageId = getPageIdFromUrl(url);
            final PageView pv = getPageView(pageId);

            loadImgPointer = (loadImgPointer + 1) % myTaskQueue.length;

            if (pv == null || !pv.getLocalVisibleRect(new Rect())) {
                myTaskQueue[loadImgPointer].addTask(loadMyImage);
            } else {
                myTaskQueue[loadImgPointer].addTaskFirst(loadMyImage);
            }

        } else if (url.startsWith("local://getResultsFromFavorites")) {
            getResultsFromFavorites();
            handleDefault(url);

        } else if (url.startsWith("local://xcj_loadZippedImages")) {
            // now we simply add this item to the linked list
            zippedImagesDownloadQueue.addLast(url);
            checkIfZippedImagesDownloadQueueIsEmpty();

        } else if (url.startsWith("local://xcj_loadMultiZippedImages")) {
            // now we simply add this item to the linked list
            multiZippedImagesDownloadQueue.addLast(url);
            checkIfMultiZipDownloadQueueIsEmpty();

        } else if (url.startsWith("local://xcj_loadFullPage")) {

            backgroundQueue.addTask(new LoadZippedFullPageThread(url));
        } else if (url.startsWith("local://xc_resetZoomForHR?")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            String plt = myHashMap.get("ZOOM_FOR_HR");


            if(Float.parseFloat(myHashMap.get("zoomForHR")) > zoomForHR) {
                zoomForHR = Float.parseFloat(plt);
                Log.d("NEWS_MEMORY", "zoomForHrDebug setting zoomForHr here 2 to value = " + zoomForHR);
            }

        } else if (url.startsWith("local://pageloader_window")) {

            handleWindowResize(url);
            handleDefault(url);

        } else if (url.startsWith("local://openArticle")) {

            if (!getInstance().isLiteEdition()) {

                resizeFragments = true;

                HashMap<String, String> myHashMap = BrasaViaUtil.fetchParams(url);

                Log.d("d","local://openArticle url = " + url);

                String pid = myHashMap.get("pageId");
                String aid = myHashMap.get("articleId");

                if (!pid.equals("null") && !aid.equals("null")) {

                    try {
                        articleCurrentlyOpen = true;
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();

                        openArticle(url, false);

                        if (getInstance().prefs.getBoolean("openInFullScreen", false)) {
                            resizeFragments("open", true);
                        } else {
                            resizeFragments("open", false);
                        }

                        if (SharedFunctions.isTablet(mContext)) {
                        	if (isHybridEnabled()){
                        		parseButtons(buttonBarTabletHybrid, false);	
                        	}
                        	else if (isLiteEdition()) {
                        		parseButtons(buttonBarTabletLite, false);	
                        	} else if (BrasaViaUtil.isTenInchTablet()) {
                        		parseButtons(buttonBarTabletTen, false);
                        	} else {
                        		parseButtons(buttonBarTabletSeven, false);
                        	}
                        } else {
                            parseButtons(buttonBarPhoneArticle, true);
                        }

                    } catch (Exception e) {
                        articleCurrentlyOpen = false;
                        currentState = CurrentState.BROWSE;
                        changeButtonIcon();
                    }
                }
            }
            handleDefault(url);
        } else if (url.startsWith("local://openIndex")) {
            if (!getInstance().isLiteEdition()) {
                try {
                    HashMap<String, String> myHashMap = BrasaViaUtil
                            .fetchParams(url);

                    String issue = myHashMap.get("issue");
                    String lastIssue = prefs.getString("last_issue",
                            "");

                    if (!issue.equals("null")) {
                        openIndex(url);
                        Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE 2 with url = " + url);
                        resizeFragments = true;
                        resizeFragments("open", false);
                    } else {
                        // on a tablet in landscape, the index is opened once loading is done
                        if ((!lastIssue.equals("") || issue.equals("null")) &&
                                SharedFunctions.isTablet(mContext) &&
                                BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil
                                        .getOrientation() != 180) {
                            openIndexAfterLoading = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                fitMode = false;
                changeFitModeButtonState();
            }
            handleDefault(url);

        } else if (url.startsWith("local://showNewThumbnails")) {
            openIndexAfterThumbnailClosing = firstIndexOpened;
            resizeFragments = true;

            resizeFragments("open", true);

            openThumbnail(pageViewed);


            handleDefault(url);

        } else if (url.startsWith("local://xc_moveToSd")) {
            Thread disappearProgressDialog = new Thread() {
                public void run() {
                	myWebView.post(new Runnable() {

                        @Override
                        public void run() {
                            _progressDialog
                                    .setIndeterminate(true);

                            _progressDialog
                                    .setMessage(Translator
                                            .getInstance().loading);

                            _progressDialog.show();
                        }
                    });

                }
            };

            backgroundQueue.addTask(disappearProgressDialog);

            Thread moveToSd = new Thread() {
                public void run() {
                    BrasaViaUtil.moveToSd();
                }
            };

            backgroundQueue.addTask(moveToSd);

        }

        else if (url.startsWith("local://xc_getImage_draw")) {

            handleImageDraw(url);

            handleDefault(url);
        } else if (url.startsWith("local://pageloader_init")) {
            handlePageInit(url);
        }

        else if (url.startsWith("local://xcj_loadFullpage")) {
            Log.d("NEWS_MEMORY", "FULLPAGEDEBUG 9");
            handleFullPage(url);

        }

        else if (url.startsWith("local://xc_scrollToPage")) {

            Log.d("NEWS_MEMORY",
                    "IN XC_SCROLLTOPAGE showslotsat LOCAL CALL WITH URL = " + url);
            Log.d("NEWS_MEMORY",
                    "IN XC_SCROLLTOPAGE showslotsat LOCAL CALL WITH pageviewed = " + pageViewed);
            Log.d("NEWS_MEMORY",
                    "IN XC_SCROLLTOPAGE showslotsat LOCAL CALL WITH pageshowed = " + pageShowed);

            try {
                HashMap<String, String> myHashMap = BrasaViaUtil
                        .fetchParams(url);

                int pageId = Integer.parseInt(myHashMap.get("pageId"));

                if (pageId != pageShowed && pageShowed != -1 && pageId != -1) {
                    scrollToPage(url);
                }
                else {
                    handleDefault(url);
                }
            } catch (Exception e) {
                scrollToPage(url);
            }

        } else if (url.startsWith("local://xc_setZoom")) {
            setZoom(url);

        } else if (url.startsWith("local://xc_highlight")) {
            handleHighlight(url);

        } else if (url.startsWith("local://openSelect")) {
            openSelect(url);

        }

        else if (url.startsWith("local://xc_openBrowser")) {
            openBrowser(url);
            handleDefault(url);

        } else if (url.startsWith("local://xc_confirmLatest")) {
            getLatestIssue();
            handleDefault(url);

        } else if (url.startsWith("local://xc_confirmLoadLatest")) {
            confirmLoadLatest();

            handleDefault(url);

        }

        else if (url.startsWith("local://xc_WithContent")) {
            new Share(this,
                    getCurrentEditorial(), determineShareType()).share(4);

            handleDefault(url);

        } else if (url.startsWith("local://openEmail")) {
            new Share(this, 
                    getCurrentEditorial(), determineShareType()).share(4);

            handleDefault(url);

        } else if (url.startsWith("local://xc_writeEmail")) {
            new Share(this, 
                    getCurrentEditorial(), determineShareType()).share(4);

            handleDefault(url);
        } else if (url.startsWith("local://xc_indexLoaded")) {
            myWebView.loadUrl("javascript: comingFromSplashPage = " +
                    SharedVariables.comingFromSplashPage + ";");
            myWebView.loadUrl("javascript: splashPagePsetup =  '" +
                    SharedVariables.splashPagePsetup + "';");
            myWebView.loadUrl("javascript: splashPageMachine =  '" +
                    SharedVariables.splashPageMachine + "';");

            if (SharedVariables.loggedInThroughPaywall) {
                SharedVariables.loggedInThroughPaywall = false;
                try {
                    executeJavascript("xc_localStorageX_setItem('openStore', '" +
                            URLEncoder.encode(pSetup, "UTF-8") + "');");
                    refreshLayoutForPSetup(this.getResources().getString(R.string.pSetup),
                            SharedFunctions.getServerName(getBaseContext()),
                            new OnDownloadFinishListener() {

                                @Override
                                public void onDownloadFinished(boolean success, Object obj) {
                                    executeJavascript("xc_localStorageX_setItem('store_" + pSetup
                                            + "', '" + StringUtils.encode((String) obj) +
                                            "');");

                                    myWebView.loadUrl("javascript: paywallLogin = '1';");
                                    myWebView.loadUrl("javascript: firstTimeValidation = '1';");
                                    myWebView.loadUrl("javascript: checkPage('','');");

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            indexLoaded();
            handleDefault(url);
        } else if (url.startsWith("local://xc_deleteAllIssues")) {
            deleteAllIssues(url);
        } else if (url.startsWith("local://xc_showAdv")) {
            intentShowAd(url);
        }

        else if (url.startsWith("local://xc_deleteIssue")) {
            deleteIssue(url);
        } else if (url.startsWith("local://deleteIssue")) {
            deleteIssue(url);
        }
        else if (url.startsWith("local://xc_openLogin")) {

            confirmToJavascript(BrasaViaUtil.getLun(url), false);
            String stringParams = url.substring(url.indexOf("?") + 1);
            try {
                if (stringParams.contains("fromButton=1") || getSavedIssues().length() > 0) {
                    Log.d("NEWS_MEMORY", "KILL OPTION PAGE DEBUG SETTING FALSE 1");
                    killFromOptionPage = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                showOfflineMenu(true);
            } else {

                try {
                    HashMap<String, String> myHashMap =
                            StringUtils.getParams(stringParams);
                    if (myHashMap.containsKey("trackStartOfNetmetrix") && myHashMap.get("trackStartOfNetmetrix").equals("1")) {
                        getInstance().sendMainThreadMessageDelayed(36,
                                1000, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("NEWS_MEMORY", "INTENT OPTION PAGE CALLING 1");
                intentOptionPage(stringParams);
            }
        } else if (url.startsWith("local://xc_openOptionPage")) {

            confirmToJavascript(BrasaViaUtil.getLun(url), false);
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            killFromOptionPage = false;
            Log.d("NEWS_MEMORY", "INTENT OPTION PAGE CALLING 2");
            intentOptionPage(myHashMap.get("url"));
        }

        else if (url.startsWith("local://xc_openSearch")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            openSearchPopup(myHashMap.get("url"));
            Log.d("NEWS_MEMORY", "123654 IN OPEN SEARCH "
                    + searchPopupIsShowing);

            handleDefault(url);

        } else if (url.startsWith("local://xc_openStore")) {
            String newURL = StringUtils.decode(url);
            String versionName = "2.7.82";

            if (SharedFunctions.isTablet(mContext)) {

                intentOptionPage(newURL.split("\\?")[1] + "?" +
                        newURL.split("\\?")[2] + "&isTablet=1&isPhone=0&isAndroid=" +
                        versionName);
            } else {
                intentOptionPage(newURL.split("\\?")[1] + "?" +
                        newURL.split("\\?")[2] + "&isPhone=1&isTablet=0&isAndroid=" +
                        versionName);
            }

            handleDefault(newURL);
        }

        else if (url.startsWith("local://xc_fetchNewspaperData")) {

            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);

            try {
                refreshLayoutForPSetup(myHashMap.get("pSetup"), myHashMap.get("machine"),
                        new OnDownloadFinishListener() {

                            @Override
                            public void onDownloadFinished(boolean success, Object obj) {
                                executeJavascript(
                                        "xc_localStorageX_setItem('store_" + pSetup +
                                                "', '" + StringUtils.encode((String) obj) +
                                                "');");
                                confirmToJavascript(BrasaViaUtil.getLun(url),
                                        false);

                            }
                        });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                confirmToJavascript(BrasaViaUtil.getLun(url), false);
            }

        }

        else if (url.startsWith("local://xcj_loadDatabase")) {
            downloadDatabase(url);
        }

        else if (url.startsWith("local://xc_showExtra")) {
            handleExtra(url);

        } else if (url.startsWith("local://xc_showPointer")) {

            handlePointer(url);
        }

        else if (url.startsWith("local://update_application")) {
            myStartupViewController.post(new Runnable() {

                @Override
                public void run() {
                    showStartupView();
                }
            });
            Log.d("NEWS_MEMORY", "UPDATE DEBUG 6");
            ApplicationUpdate.downloadJavascript(this);

        }
        else if (url.startsWith("local://xc_setIssuePath")) {
            setIssuePath(url);
        } else if (url.startsWith("local://xc_playVideo")) {
            playVideo(url);
        } 
        else if (url.startsWith("local://xc_showGallery")) {    
            Thread showGallery = new Thread() {
                public void run() {
                    showGallery(url);
                }
            };

            backgroundQueue.addTask(showGallery);
        }

        else if (url.startsWith("local://xc_openBrowser")) {
            openBrowser(url);
            handleDefault(url);
        }
        else if(url.startsWith("local://xc_sendPathToGoogleAnalytics")) {
            if(UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals("")) {
                UA =  PSetup.getInstance().get("googleAnalyticsAccount");
                UAQuadevia =  PSetup.getInstance().get("googleAnalyticsAccountQuadevia");
            }
            if(UA != null || remp != null || comScoreEnabled) {
                sendPathToGoogleAnalytics(url);
            }
			if (!haltJSConfirm) {
				String lun = BrasaViaUtil.getLun(url);
				String js = String.format("xc_msg_process_finished(%s,false);",
						lun);

				executeJavascript(js);
			}

        } else if (url.startsWith("local://xc_showAddon")) {
            sendMainThreadMessageDelayed(6, 2000,
                    url);
        } else if (url.startsWith("local://xc_closeAddon")) {
            closeAddon(url);
        } else if (url.startsWith("local://xc_closeApp")) {
            System.exit(0);
        } else if (url.startsWith("local://savedIssueResults")) {
            OptionPage myOptionPage = (OptionPage) Registry
                    .getInstance()
                    .get("com.brasavia.android.OptionPage");
            if (myOptionPage != null) {
                myOptionPage.loadUrlFromBrasaVia(url);
            }

        }

        else if (url.startsWith("local://alert")) {
            localAlert(url);
        } else if (url.startsWith("local://confirm")) {
            localConfirm(url);
        }
        else if (url.startsWith("local://xc_printContent")) {
            // to remember the url format:
            // local://xc_printContent?html="+encodeURIComponent(htmlToPrint)+"&title="+title+"&lun="+lun;

            Log.d("NEWS_MEMORY","PRINTING DEBUG HTML 1");
            String htmlToPrint = url.split("html=")[1];
            htmlToPrint = htmlToPrint.split("&title")[0];
            String splitTitle = url.split("&title=")[1].split("&lun=")[0];
            String finalTitle = "";
            try {
                finalTitle = URLDecoder.decode(splitTitle, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            File temp = null;
            try {
                temp = File.createTempFile("tempPrintFile", ".html");
                BufferedWriter bw = new BufferedWriter(new FileWriter(temp));

                bw.write(URLDecoder.decode(htmlToPrint, "UTF-8"));

                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent printIntent = new Intent(this, PrintDialogActivity.class);
            printIntent.setDataAndType(Uri.fromFile(temp), "text/html");
            if (!finalTitle.equals("")) {
                printIntent.putExtra("title", finalTitle);
            } else {
                printIntent.putExtra("title", new Date().toString());
            }

            startActivity(printIntent);

			HashMap<String, String> params = BrasaViaUtil.fetchParams(url);

			executeJavascript(String.format(
					"xc_msg_process_finished(%s,false);", params.get("lun")));
        } else if (url.startsWith("local://nativeLocalConfirm")) {
            nativeLocalConfirm(url);
            handleDefault(url);
        } else if (url.startsWith("local://xc_trackComScore")) {
            trackComScore(url);
        }
        else if (url.startsWith("local://showOfflineMenu")) {
        	showOfflineMenu(true);
        }
        else if (url.startsWith("local://showOfflinePage")) {
        	HashMap<String, String> params = BrasaViaUtil.fetchParams(url);
        	String pageToShow = params.get("offlinePageToShow");     	
            resizeFragments = true;
            resizeFragments("open", true);
        	openOptionPageOffline(pageToShow);
        	
        }

        else if (url.startsWith("local://showLoading")) {
        	showLoading();
        	
        	handleDefault(url);
        }
        else if (url.startsWith("local://hideLoading")) {
        	hideLoading();
        	
        	handleDefault(url);
        } 
        else if (url.startsWith("local://shareDialogOpened")) {
        	shareDialogOpen = true;
			if (!haltJSConfirm && (url.contains("lun"))) {
				String js = String.format("xc_msg_process_finished(%s,false);",
						BrasaViaUtil.fetchParams(url).get("lun"));
				executeJavascript(js);
			}
        }
        else if (url.startsWith("local://shareDialogClosed")) {
        	shareDialogOpen = false;
			if (!haltJSConfirm && (url.contains("lun"))) {
				String js = String.format("xc_msg_process_finished(%s,false);",
						BrasaViaUtil.fetchParams(url).get("lun"));
				executeJavascript(js);
			}
        }
        else if (url.startsWith("local://hideMidResView")) {
        	Log.d("NEWS_MEMORY", "SETTING MID RES VISIBILITY TO INVISIBLE");
        	midResView.setVisibility(View.GONE);
		scrollForwardSectionButton.setVisibility(View.GONE);
		scrollForwardPageButton.setVisibility(View.GONE);
		scrollBackPageButton.setVisibility(View.GONE);
		scrollBackSectionButton.setVisibility(View.GONE);            		
        	
			if (!haltJSConfirm && (url.contains("lun"))) {
				String js = String.format("xc_msg_process_finished(%s,false);",
						BrasaViaUtil.fetchParams(url).get("lun"));
				executeJavascript(js);
			} 
        }
        else if (url.startsWith("local://showMidResView")) {
        	Log.d("NEWS_MEMORY", "SETTING MID RES VISIBILITY TO VISIBLE");
        	midResView.setVisibility(View.VISIBLE);
		scrollForwardSectionButton.setVisibility(View.VISIBLE);
		scrollForwardPageButton.setVisibility(View.VISIBLE);
		scrollBackPageButton.setVisibility(View.VISIBLE);
		scrollBackSectionButton.setVisibility(View.VISIBLE);        	
			
			if (!haltJSConfirm && (url.contains("lun"))) {
				String js = String.format("xc_msg_process_finished(%s,false);",
						BrasaViaUtil.fetchParams(url).get("lun"));
				executeJavascript(js);
			}
        }
        else if (url.startsWith("local://xc_heartbeat")) {
        	HashMap<String, String> params = BrasaViaUtil.fetchParams(url);
            
        	javascriptExecDead = false;
			if (!haltJSConfirm) {
				String lun = params.get("lun");
				String js = String.format("xc_msg_process_finished(%s,false);",
						lun);

				executeJavascript(js);
			} 
        }
		else if (url.startsWith("local://closeBrasaVia")) {
			SharedVariables.comingFromBrasaVia = true;
			if (SharedVariables.isRSSRunning) {
				getInstance().sendMainThreadMessage(29, null);
				finish();
			} else {
				Intent i = new Intent(mContext, SplashActivity.class);
				startActivity(i);
				finish();
			}
    	}
        else {
            handleDefault(url);
        }
    }

    /**
     * Reads the last path segment and splits its first eight characters 4-2-2 into "YYYY-MM-DD",
     * with no check that they are digits. For example ".../20190304.pdf" gives "2019-03-04". A
     * segment shorter than eight characters makes substring throw, and the raw segment is returned
     * unchanged.
     */
    public String getIssueDateFromPath(String path) {

        // String.split drops trailing empty strings, so a path ending in "/" still yields its last
        // non-empty segment.
        String[] exploded = path.split("/");

        String toReturn = exploded[exploded.length - 1];

        try {
            String year = toReturn.substring(0, 4);
            String month = toReturn.substring(4, 6);
            String day = toReturn.substring(6, 8);
            Log.d("NEWS_MEMORY", "123546879879546213 returned date =  " + year+"-"+month+"-"+day);
            toReturn = year+"-"+month+"-"+day;
        }
        catch(Exception e) {
            Log.d("NEWS_MEMORY", "123546879879546213 there was an exception parsing the date " + e.getMessage());
        }

        return toReturn;
    }

    /**
     * Incoming links use the keys "pageid", "xmlid" and "filename". The rebuilt local URL uses
     * "articleId" and "pageId", the names openArticle reads. A pageid of "-1" means the page is
     * not known and is looked up from the filename in the database.
     */
    public void queryDatabaseForPageNumber(String url) {

        // If there is no '?', indexOf returns -1 and the whole URL is parsed as the query.
        HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?")+1));
        String filename = params.get("filename");
        String articleId = params.get("xmlid");

        String urlToPass = "";
        if(params.get("pageid").equals("-1")) {
            Log.d("NEWS_MEMORY", "PAGE ID FROM FILENAME DEBUG GOING TO QUERY DB TO FIND PAGE ID FOR THIS FILENAME = " + filename);
            int correctId = mDatabaseHandler.getPageIdFromFilePath(filename);
            Log.d("NEWS_MEMORY", "PAGE ID FROM FILENAME CORRECT ID  = " + correctId);
            urlToPass = "local://openArticle?articleId="+articleId+"&pageId="+correctId;
        }
        else {
            urlToPass = "local://openArticle?articleId="+articleId+"&pageId="+articleId;
        }
        Log.d("NEWS_MEMORY", "xcGmodeDebug 47 setting to 0");
        // The web view's gMode and zoom state are reset before the article is opened natively, so
        // the page does not keep its own viewer mode underneath.
        executeJavascript("pl_enableWebViewScroll();xc_gMode = 0;pl_exitVm();xc_zoomS();xc_noopMsg();");
        BrasaVia.getInstance().handleLocal(urlToPass);
    }

    public void changeMenu(View v) {
        try {

            // Each button shows the same menu as a list or grid, in a light or dark theme. The
            // listeners do nothing, so picking an item only dismisses the sheet.
            switch (v.getId()) {
                case R.id.buttonOnePhone:


                    new BottomSheet.Builder(BrasaVia.getInstance()).sheet(R.menu.phone_menu_more).listener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;
                case R.id.buttonTwoPhone:
                    new BottomSheet.Builder(BrasaVia.getInstance()).grid().sheet(R.menu.phone_menu_more).listener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;

                case R.id.buttonThreePhone:
                    new BottomSheet.Builder(BrasaVia.getInstance()).sheet(R.menu.phone_menu_more_dark).darkTheme().listener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;

                case R.id.buttonFourPhone:
                    new BottomSheet.Builder(BrasaVia.getInstance()).grid().sheet(R.menu.phone_menu_more_dark).darkTheme().listener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    break;


            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "TEST EXCEPTION E = " + e.getMessage());
        }
    }

    public void changeTransformation(View v) {
        try {
            // If the article pane holds no ArticleMode, the cast throws. The exception is caught
            // below, so the click has no effect.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            switch (v.getId()) {
                case R.id.buttonOne:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new FlipHorizontalTransformer());
                    break;
                case R.id.buttonTwo:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new AccordionTransformer());
                    break;
                case R.id.buttonThree:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new DepthPageTransformer());
                    break;
                case R.id.buttonFour:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new TabletTransformer());
                    break;
                case R.id.buttonFive:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new ScaleInOutTransformer());
                    break;
                case R.id.buttonSix:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new ZoomOutSlideTransformer());
                    break;
                case R.id.buttonSeven:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new RotateUpTransformer());
                    break;
                case R.id.buttonEight:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
                    break;
                case R.id.buttonNine:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new FlipVerticalTransformer());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing unless both pageId and articleId are present and not the literal "null".
     * Non-numeric values make parseInt throw, and that is not caught here. An existing ArticleMode
     * is reused only when clearArticleViewPager is false; every other case builds a fresh one.
     */
    public void openArticle(String url, boolean fromSearch) {

        HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?")+1));
        if(params.containsKey("pageId") && params.containsKey("articleId") && !params.get("pageId").equals("null") && !params.get("articleId").equals("null")) {

            int pageId = Integer.parseInt(params.get("pageId"));
            int articleId = Integer.parseInt(params.get("articleId"));


            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            if(fragment == null) {
                Fragment mFragment =  new ArticleMode();
                Bundle bundle = new Bundle();
                // These bundle keys are how the new fragment receives its target page, article and
                // search origin.
                bundle.putInt("page", pageId);
                bundle.putInt("xml", articleId);
                bundle.putBoolean("fromSearch", fromSearch);



                if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals(""))
                    bundle.putBoolean("showSearchResult", true);



                mFragment.setArguments(bundle);
                // commit() only schedules the replacement, so the new fragment is not attached
                // when this method returns.
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();

            }
            else if (fragment instanceof Index || fragment instanceof ThumbnailMode || fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline){
                Fragment mFragment =  new ArticleMode();
                Bundle bundle = new Bundle();
                bundle.putInt("page", pageId);
                bundle.putInt("xml", articleId);
                bundle.putBoolean("fromSearch", fromSearch);

                if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals(""))
                    bundle.putBoolean("showSearchResult", true);

                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();

            }
            else if(clearArticleViewPager) {
                Fragment mFragment =  new ArticleMode();
                Bundle bundle = new Bundle();
                bundle.putInt("page", pageId);
                bundle.putInt("xml", articleId);
                bundle.putBoolean("fromSearch", fromSearch);
                if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals(""))
                    bundle.putBoolean("showSearchResult", true);
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
            }
            else {
                // On the reuse path there is no new argument bundle, so the search-result request
                // is passed through ArticleMode's static flags instead.
                if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
                    ArticleMode.fromSearch = true;
                    ArticleMode.showResult = true;
                }
                ((ArticleMode)fragment).goToArticle(pageId, articleId, fromSearch);
            }

        }
    }

    /**
     * Icons are dimmed, and their click listeners are replaced with empty ones so taps no longer
     * reach any earlier handler. Either icon may be unset, hence the null checks.
     */
    public void grayIndexIcons() {
        if(prevImage != null) {
            prevImage.setColorFilter(Color.parseColor("#333333"));
            prevImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        if(nextImage != null) {
            nextImage.setColorFilter(Color.parseColor("#333333"));
            nextImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * The phone button bar and the web view reset run even when no usable issue is given. Only the
     * fragment step depends on "issue".
     */
    public void openIndex(String url) {

        //toggle on phone

        if(!SharedFunctions.isTablet(mContext)) {
            BrasaVia.getInstance().parseButtons(BrasaVia.getInstance().buttonBarPhoneIndex, true);

        }

        if(!SharedFunctions.isTablet(mContext))
            grayIndexIcons();


        Log.d("NEWS_MEMORY", "xcGmodeDebug 48 setting to 0");
        executeJavascript("pl_exitVm();xc_justRotated=true;xc_checkGmode();xc_gMode = 0;");



        HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?")+1));
        if(params.containsKey("issue") && !params.get("issue").equals("null")) {
            String issue = params.get("issue");
            String openSecondIndexInstead = params.get("openSecondIndexInstead");
            String sectionToOpen = params.get("sectionToOpen");
            // A missing openSecondIndexInstead defaults to "0". sectionToOpen may stay null and is
            // stored as null.
            if(openSecondIndexInstead == null)
                openSecondIndexInstead = "0";

            Log.d("NEWS_MEMORY", "INDEX DEBUG PHONE WITH issue = " + issue);
            Log.d("NEWS_MEMORY", "INDEX DEBUG PHONE WITH openSecondIndexInstead = " + openSecondIndexInstead);
            Log.d("NEWS_MEMORY", "INDEX DEBUG PHONE WITH sectionToOpen = " + sectionToOpen);

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);

            if(fragment == null) {
                Fragment mFragment =  new Index();
                Bundle bundle = new Bundle();
                bundle.putString("issue", issue);
                bundle.putString("openSecondIndexInstead", openSecondIndexInstead);
                bundle.putString("sectionToOpen", sectionToOpen);
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();

            }
            else if (fragment instanceof ArticleMode || fragment instanceof ThumbnailMode || fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline){
                Fragment mFragment =  new Index();
                Bundle bundle = new Bundle();
                bundle.putString("issue", issue);
                bundle.putString("openSecondIndexInstead", openSecondIndexInstead);
                bundle.putString("sectionToOpen", sectionToOpen);
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();

            }
            else {
                Log.d("NEWS_MEMORY", "INDEX DEBUG PHONE WITH fragment already open");
                ((Index)fragment).loadFirstIndex(issue);
            }

        }
    }

    /**
     * All three branches do the same thing, so a new ThumbnailMode always replaces whatever is
     * shown, including an existing ThumbnailMode.
     */
    private void openThumbnail(int currentPage) {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);

        if(fragment == null) {
            Fragment mFragment =  new ThumbnailMode();

            Bundle bundle = new Bundle();
            bundle.putInt("currentPage", currentPage);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
        }
        else if(fragment instanceof ArticleMode || fragment instanceof Index || fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline) {
            Fragment mFragment =  new ThumbnailMode();

            Bundle bundle = new Bundle();
            bundle.putInt("currentPage", currentPage);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();

        }
        else {
            Fragment mFragment =  new ThumbnailMode();

            Bundle bundle = new Bundle();
            bundle.putInt("currentPage", currentPage);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
        }
    }

    private void openHelp() {
        // Offline, help is a bundled HTML page chosen by language. Online, the web page's own help
        // action is used instead.
        if(!online) {
            resizeFragments = true;
            resizeFragments("open", true);

            String language = PSetup.getInstance().get("language");

            // Stays -1 for any language code outside "0".."11", and then no suffix is added, so
            // the default help page opens.
            int languageNumber = -1;
            switch(language)
            {
                case "0":
                    languageNumber = 0;
                    break;
                case "1":
                    languageNumber = 1;
                    break;
                case "2":
                    languageNumber = 2;
                    break;
                case "3":
                    languageNumber = 3;
                    break;
                case "4":
                    languageNumber = 4;
                    break;
                case "5":
                    languageNumber = 5;
                    break;
                case "6":
                    languageNumber = 6;
                    break;
                case "7":
                    languageNumber = 7;
                    break;
                case "8":
                    languageNumber = 8;
                    break;
                case "9":
                    languageNumber = 9;
                    break;
                case "10":
                    languageNumber = 10;
                    break;
                case "11":
                    languageNumber = 11;
                    break;
            }

            // Suffix of the localized help page; empty selects the default page
            String htmlToOpen = "";


            switch(languageNumber) {
                case 1:
                    htmlToOpen = "_IT";
                    break;
                case 2:
                    htmlToOpen = "_DE";
                    break;
                case 3:
                    htmlToOpen = "_FR";
                    break;
                case 4:
                    htmlToOpen = "_NL";
                    break;
                case 5:
                    htmlToOpen = "_ES";
                    break;
                case 6:
                    htmlToOpen = "_NO";
                    break;
                case 7:
                    htmlToOpen = "_SV";
                    break;
                case 8:
                    htmlToOpen = "_DA";
                    break;
                case 9:
                    htmlToOpen = "_PT";
                    break;
                case 10:
                    htmlToOpen = "_BR";
                    break;
                case 0:
                case 11:
                    htmlToOpen = "";
                    break;
            }

            // For example language "3" opens "exec/code/pages/help_FR.html", while "0", "11" or an
            // unknown code opens "exec/code/pages/help.html".
            openOptionPageOffline("exec/code/pages/help"+htmlToOpen+".html");
        }
        else {
            // Cleared before handing off to the page, so closing help does not return to the RSS
            // view.
            SharedVariables.backToRssAfterClose = false;
            executeJavascript("optionPageAction('help');");
        }
    }

    /**
     * The given path is passed to the fragment unchanged. A fresh OptionPageModeOffline always
     * replaces the current fragment, even another option page.
     */
    private void openOptionPageOffline(String offlinePageToLoad) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);

        if(fragment == null) {
            Fragment mFragment =  new OptionPageModeOffline();
            Bundle bundle = new Bundle();
            bundle.putString("offlinePageToLoad", offlinePageToLoad);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
        }
        else if(fragment instanceof ArticleMode || fragment instanceof Index || fragment instanceof ThumbnailMode || fragment instanceof SearchModeOffline) {
            Fragment mFragment =  new OptionPageModeOffline();
            Bundle bundle = new Bundle();
            bundle.putString("offlinePageToLoad", offlinePageToLoad);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
        }
        else {
            Fragment mFragment =  new OptionPageModeOffline();
            Bundle bundle = new Bundle();
            bundle.putString("offlinePageToLoad", offlinePageToLoad);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
        }
    }

    private void openSearchPageOffline() {
        // The state is set before any fragment work, so openIndex below already runs with SEARCH
        // as the current state.
        currentState = CurrentState.SEARCH;


        String issue = prefs.getString("last_issue", "");

        Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH LAST ISSUE3 = " + issue);


        // On a tablet in the full edition, with no stored search but a known last issue, the index
        // of that issue is also opened in the article pane, so both panes have content.
        if(prefs.getString("lastSearch", "").equals("") && !issue.equals("") && SharedFunctions.isTablet(mContext) && !isLiteEdition()) {

            resizeFragments = true;
            String urlOpenIndex = "local://openIndex?issue="+issue;
            openIndex(urlOpenIndex);
        }


        // Search goes into the newspaperFragment container, unlike the other modes, which use
        // articleFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.newspaperFragment);

        if(fragment == null) {
            Fragment mFragment =  new SearchModeOffline();
            Bundle bundle = new Bundle();
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
        }
        else if(fragment instanceof ArticleMode || fragment instanceof Index || fragment instanceof ThumbnailMode  || fragment instanceof OptionPageModeOffline) {
            Fragment mFragment =  new SearchModeOffline();
            Bundle bundle = new Bundle();
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
        }
        else {
            // A new SearchModeOffline with an empty bundle is always installed, whatever is
            // currently shown.
            Fragment mFragment =  new SearchModeOffline();
            Bundle bundle = new Bundle();
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
        }
    }

    public JSONArray getResultsFromFavorites() {

        Log.d("NEWS_MEMORY", "213546879 BEFORE");

        JSONArray output = null;
        try {
               // A failed query or URL encoding leaves output null rather than throwing.
               output = BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + URLEncoder.encode("SELECT * FROM favorites;", "UTF-8") + "&databaseName=database.db");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("NEWS_MEMORY", "213546879 1 OUTPUT AFTER A SELECT Is = " + output);

        OptionPage myOptionPage = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");

        Log.d("NEWS_MEMORY", "GETPUBRESULTS DEBUG CALLING HERE 1");

        // Escape the JSON so it stays inside the single-quoted JavaScript string
        String escapedOutput = String.valueOf(output).replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped. In the reverse order the backslash
        // added in front of each quote would itself be doubled, and the quote would end the
        // JavaScript string. The call is wrapped in a JavaScript try so a missing page function
        // fails silently inside the page. If the query failed, output is null and the page
        // receives the text "null".
        myOptionPage.webView.loadUrl("javascript: try { xcj_getPublicationStoredResults('" + escapedOutput + "') } catch (e) {  } ");

        return output;
    }

    public String deleteResultFromFavorite(String pSetup) {
        String result = null;
        try {
            // Double quotes are escaped so the value cannot break out of the quoted literal
            String query = BrasaVia.getInstance().sqlHandler.execute("local://xc_getFavorites?query="+URLEncoder.encode("DELETE FROM favorites where pSetup= \"" + String.valueOf(pSetup).replace("\"", "\"\"") + "\";", "UTF-8")+"&databaseName=database.db");
            result = query;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        getResultsFromFavorites();
        return result;
    }

	private void getFromKey(String query) {
		HashMap<String, String> params = StringUtils.getParams(query);
		String key = params.get("key");
		String value = null;
		if (key != null) {
            try {
                value = userSettings.readSetting(key);
                String execute = "document.getElementById('indexFrame').contentWindow.xcj_getFromKey('" + value + "','" + key + "');";
                executeJavascript(execute);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

    }

    private void showPage(String query) {
        String queryString = query.substring(query.indexOf("?") + 1);
        HashMap<String, String> params = StringUtils.getParams(queryString);
        String pageId = params.get("pageid");
        scrollToPageId(Integer.parseInt(pageId)-1);
    }

    private void localexecuteSqlQuery(String params) {
        Log.d("NEWS_MEMORY", "14588 24 localexecuteSqlQuery 1 "+params);

        String output = BrasaVia.getInstance().sqlHandler.execute(params);
        Log.d("NEWS_MEMORY", "14588 24 output = "+output);
        String[] outputSplit = output.split("'");
        for(int i = 0; i < outputSplit.length; i++){
            Log.d("NEWS_MEMORY", "14588 24 outputSplit["+i+"] = "+outputSplit[i]);
        }
        Log.d("NEWS_MEMORY", "14588 24 TO JS = " + "javascript: xcj_loadTodoItems("+outputSplit[3]+");");
        String executeJs = "document.getElementById('indexFrame').contentWindow.xcj_loadTodoItems("+outputSplit[3]+");";

        executeJavascript(executeJs);
    }

    private void localAlert(String query) {
        try {
            HashMap<String, String> params = StringUtils.getParams(query.substring(query.indexOf("?") + 1));
            String message = params.get("message");
            String alertTitle = params.get("title");

            if (message == null) message = "";
            if (alertTitle == null) alertTitle = "";

            String execute_this = "javascript: alert(" + message + ");";
            this.alertTitle = alertTitle.replaceAll("'", "");
            myWebView.loadUrl(execute_this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void nativeLocalConfirm (String query) {
        Log.d("NEWS_MEMORY","123456789 IN LOCAL CONFIRM");
        try {
            HashMap<String, String> params = StringUtils.getParams(query.substring(query.indexOf("?") + 1));
            String message = params.get("message");
            String alertTitle = params.get("title");
            String cancelLabel = params.get("cancelLabel");

            if (message == null) message = "";
            if (alertTitle == null) alertTitle = "";
            if(cancelLabel == null) cancelLabel = "";

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(alertTitle)
                    .setMessage(URLDecoder.decode(message,"UTF-8"))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    })
                    .setNegativeButton(URLDecoder.decode(cancelLabel,"UTF-8"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String execute_this = "javascript: xc_showUserTipOfflineModeAgain();";
                            myWebView.loadUrl(execute_this);
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void localConfirm(String query) {
        try {
            HashMap<String, String> params = StringUtils.getParams(query.substring(query.indexOf("?") + 1));
            String message = params.get("message");
            String alertTitle = params.get("title");
            String callback = params.get("callback");

            if (message == null) message = "";
            if (alertTitle == null) alertTitle = "";
            if (callback == null) callback = "";

            String execute_this = "javascript: confirm(" + message + ");";
            this.confirmTitle = alertTitle.replaceAll("'", "");
            this.confirmCallback = callback;
            myWebView.loadUrl(execute_this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void startTextToSpeech(String pageId, String artId, String papercode, String issueCode, String txSpeed, String title, String subtitle) {
        Log.d("NEWS_MEMORY","CHECKING PAGE ID AND ART ID"+pageId+" "+artId);

        SQLiteDatabase MyDataBase = null;

        String directoryToCheck = localStorage + "newsmemvol/" + papercode + "/" + issueCode;

        File dir = new File(directoryToCheck);

        String issuePathTemp = traverseDirectoryAndReturnDatabaseFile(dir);

        Cursor cursor = null;

        try {

            MyDataBase = SQLiteDatabase.openDatabase(issuePathTemp, null, SQLiteDatabase.OPEN_READONLY);

            String myPath = "SELECT * FROM articles WHERE pageId = ? AND xmlId = ?;";


            cursor = MyDataBase.rawQuery(myPath, new String[] { String.valueOf(pageId), String.valueOf(artId) });
            if (cursor.moveToFirst()){
                Log.d("NEWS_MEMORY","checking if cursor has results "+cursor.getColumnIndex("html"));
                articleContent = cursor.getString(cursor.getColumnIndex("html"));
                Log.d("NEWS_MEMORY","Checking if correctly grabbing HTML "+articleContent);
                Log.d("NEWS_MEMORY","Checking if correctly grabbing HTML length "+articleContent.length()+" ");
            }
            cursor.close();

            MyDataBase.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            if (MyDataBase != null) MyDataBase.close();
            e.printStackTrace();
        }

        speakText(txSpeed, title, subtitle);

    }

    public String traverseDirectoryAndReturnDatabaseFile(File filePath){
        String issuePathTemp = "";
        if (filePath.exists()) {

            File list[] = filePath.listFiles();
            for (File f : list) {
                if (f.isDirectory()) {
                    String found = traverseDirectoryAndReturnDatabaseFile(f);
                    if (!found.isEmpty()) {
                        return found;
                    }
                } else {
                    if(f.getAbsolutePath().endsWith("db")){

                        issuePathTemp = f.getAbsolutePath();
                        return issuePathTemp;
                    }

                }
            }
        }
        return issuePathTemp;
    }

    public void stopText() {
        if(textToSpeech != null && textToSpeech.isSpeaking()){
            textToSpeech.stop();
            currentlySpeaking = false;
            Log.d("NEWS_MEMORY", "CHECKING TO SEE IF I STOP INSIDE");
            HashMap<String, String> myHashRender = new HashMap();
            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);

        }

    }

    public void speakTextBody(String txSpeed, String textBody){
        Log.d("NEWS_MEMORY", "TTSDEBUG speakTextBody");

        if (textBody != null) {
            Document doc = Jsoup.parse(textBody);
            String textToSpeak = doc.body().text();

            HashMap<String, String> myHashRender = new HashMap();

            StringBuilder s = new StringBuilder();

            switch (getResources().getString(R.string.language).toLowerCase()) {

                case "english":
                    try {
                        String country = Locale.getDefault()
                                .getDisplayCountry();
                        Locale localeToUse;
                        switch (country.toLowerCase()) {
                            case "united kingdom":
                                localeToUse = new Locale("en", "GB");
                                break;
                            case "australia":
                                localeToUse = new Locale("en", "AU");
                                break;
                            default:
                                localeToUse = new Locale("en", "US");
                                break;
                        }
                        textToSpeech.setLanguage(localeToUse);
                    } catch (Exception e) {
                        Log.d("NEWS_MEMORY","Checking Language error");
                        textToSpeech.setLanguage(Locale.ENGLISH);
                    }
                    break;
                case "italian":
                    textToSpeech.setLanguage(Locale.ITALIAN);
                    break;
                case "german":
                    textToSpeech.setLanguage(Locale.GERMAN);
                    break;
                case "french":
                    textToSpeech.setLanguage(Locale.FRENCH);
                    break;

                case "dutch":
                    Locale locDutch = new Locale("nl", "NL");
                    textToSpeech.setLanguage(locDutch);
                    break;
                case "spanish":
                    Locale locSpanish = new Locale("es", "ES");
                    textToSpeech.setLanguage(locSpanish);
                    break;
                default:
                    textToSpeech.setLanguage(Locale.ENGLISH);
                    break;
            }


            try {
                    float txSpeedFloat = Float.parseFloat(txSpeed);
                    textToSpeech.setSpeechRate(txSpeedFloat*5);
                } catch (Exception e) {
                    textToSpeech.setSpeechRate(1);
                }



                Element elup = doc.select(".uptitle").first();
                if(elup != null) {
                    String uptitle = elup.text();
                    s.append(uptitle);
                    myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                    textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_FLUSH, null);
                    s.delete(0, s.length());

                    String uptitlePause = PSetup.getInstance().get("pauseAfterUpTitle");
                    int uptitlePauseParsed = 800;

                    if(uptitlePause != null){
                        try{
                            uptitlePauseParsed = Integer.parseInt(uptitlePause);
                        }catch(Exception e){

                        }
                    }

                    textToSpeech.playSilence(uptitlePauseParsed, TextToSpeech.QUEUE_ADD, null);
                    textToSpeak = textToSpeak.replace(uptitle, "");
                }

                Element elmain = doc.select(".maintitle").first();
                if(elmain != null) {
                    String maintitle = elmain.text();
                    s.append(maintitle);
                    myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                    textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);
                    s.delete(0, s.length());

                    String mainTitlePause = PSetup.getInstance().get("pauseAfterMainTitle");
                    int mainTitlePauseParsed = 600;

                    if(mainTitlePause != null){
                        try{
                            mainTitlePauseParsed = Integer.parseInt(mainTitlePause);
                        }catch(Exception e){

                        }
                    }
                    textToSpeech.playSilence(mainTitlePauseParsed, TextToSpeech.QUEUE_ADD, null);
                    textToSpeak = textToSpeak.replace(maintitle, "");
                }

                Log.d("NEWS_MEMORY","TTSDEBUG speakTextBody 1 "+textToSpeak.length());
                // The body is queued in chunks of 3000 characters
                for (int i = 0; i < textToSpeak.length(); i++) {
                    if (i % 3000 == 0 && i != 0) {
                        myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                        textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);
                        s.delete(0, s.length());
                    }
                    s.append(textToSpeak.charAt(i));
                }

            Log.d("NEWS_MEMORY","TTSDEBUG speakTextBody 2 size "+s.toString().length());

            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            currentlySpeaking=true;
            textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);

            BrasaVia.executeJavascript("art_turnTextToSpeechButtonOn();");

        }
    }

    public void speakText(String txSpeed, String title, String subtitle) {
        if(articleContent!=null){
            Document doc = Jsoup.parse(articleContent);

            switch (getResources().getString(R.string.language).toLowerCase()) {

                case "english":
                    try {
                        String country = Locale.getDefault()
                                .getDisplayCountry();
                        Locale localeToUse;
                        switch (country.toLowerCase()) {
                            case "united kingdom":
                                localeToUse = new Locale("en", "GB");
                                break;
                            case "australia":
                                localeToUse = new Locale("en", "AU");
                                break;
                            default:
                                localeToUse = new Locale("en", "US");
                                break;
                        }
                        textToSpeech.setLanguage(localeToUse);
                    } catch (Exception e) {
                        Log.d("NEWS_MEMORY","Checking Language error");
                        textToSpeech.setLanguage(Locale.ENGLISH);
                    }
                    break;
                case "italian":
                    textToSpeech.setLanguage(Locale.ITALIAN);
                    break;
                case "german":
                    textToSpeech.setLanguage(Locale.GERMAN);
                    break;
                case "french":
                    textToSpeech.setLanguage(Locale.FRENCH);
                    break;

                case "dutch":
                    Locale locDutch = new Locale("nl", "NL");
                    textToSpeech.setLanguage(locDutch);
                    break;
                case "spanish":
                    Locale locSpanish = new Locale("es", "ES");
                    textToSpeech.setLanguage(locSpanish);
                    break;
                default:
                    textToSpeech.setLanguage(Locale.ENGLISH);
                    break;
            }


            try {
                float txSpeedFloat = Float.parseFloat(txSpeed);
                textToSpeech.setSpeechRate(txSpeedFloat*5);
            } catch (Exception e) {
                textToSpeech.setSpeechRate(1);
            }


            String textToSpeak = doc.body().text();

            String titleAfter = "";
            String subtitleAfter = "";
            try {titleAfter = URLDecoder.decode(title.trim(), "UTF-8");} catch (Exception e) {e.printStackTrace();
            }
            try {subtitleAfter = URLDecoder.decode(subtitle.trim(), "UTF-8");} catch (Exception e) {
                e.printStackTrace();
            }


            StringBuilder s = new StringBuilder();

            HashMap<String, String> myHashRender = new HashMap();
            if(!titleAfter.equals("null") && !titleAfter.equals("")){

                textToSpeak = textToSpeak.replace(titleAfter, "");
                textToSpeech.speak(titleAfter, TextToSpeech.QUEUE_ADD, myHashRender);
                textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, myHashRender);
                if(!subtitleAfter.equals("null") && !subtitleAfter.equals("")){
                    textToSpeak = textToSpeak.replace(subtitleAfter, "");
                    textToSpeech.speak(subtitleAfter, TextToSpeech.QUEUE_ADD, myHashRender);
                    textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, myHashRender);
                }
            }

            for (int i = 0; i < textToSpeak.length(); i++) {
                if (i % 3000 == 0 && i != 0) {
                    myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                    textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, myHashRender);
                    s.delete(0, s.length());
                }
                s.append(textToSpeak.charAt(i));
            }

            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, myHashRender);
            BrasaVia.executeJavascript("art_turnTextToSpeechButtonOn();");

        }
    }

    public void closingArticleMode() {
        BrasaVia.getInstance().changeFitModeButtonState();

        Log.d("NEWS_MEMORY","xc_alignPageToArticle debug 1 ");
    }

    public void showLoading() {
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(Translator.getInstance().loading);
        _progressDialog.show();
    }

    public void hideLoading() {
        _progressDialog.hide();
    }

    private static int getPageIdFromUrl(String url) {
        int pageId = 0;
        Pattern p = Pattern.compile("pageid=([0-9]+)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            String someNumberStr = m.group(1);
            pageId = Integer.parseInt(someNumberStr);
        }
        return pageId;
    }

    private void closeAddon(String url) {
        addon = null;
        String queryString = url.substring(url.indexOf("?") + 1);
        HashMap<String, String> params = StringUtils.getParams(queryString);
        for (int page = midResView.getChildCount(); page >= 0; page--) {
            PageView pv = ((PageView) midResView.getChildAt(page));

            if (pv != null) {
                pv.closeAddon();
            }
        }
        if (!haltJSConfirm) {
            String lun = params.get("lun");
            String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
            executeJavascript(confirm);
        }
    }

	private void showAddon(String query) {
        String queryString = query.substring(query.indexOf("?") + 1);
        HashMap<String, String> params = StringUtils.getParams(queryString);

        String pageIdString = params.get("pageId");

        if (pageIdString != null) {
            int pageId = translateId.get(pageIdString);
            if (pageId < pages.length) {

                int left = (int)(slotWidth * pageId * actualScale);
                myScrollView.scrollTo(left, 0);
                showSlotsAt(pageId);

                Log.d("NEWS_MEMORY","pageShowed debug calling here 2");
                pageShowed(myScrollView.mScroller.getFinalX() + myScrollView.getWidth() / 2);
                for (int page = midResView.getChildCount(); page >= 0; page--) {
                    PageView pv = ((PageView) midResView.getChildAt(page));
                    if (pv != null) {
                        if (pv.pageId == pageId) {
                            pv.showAddon(params);
                        } else {
                            pv.showAddon(null);
                        }
                    }
                }
            }
        }
        if (params.get("programmatically") == null) {
            addon = query;
            if (!haltJSConfirm) {
                String lun = params.get("lun");
                String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
                executeJavascript(confirm);
            }
        }
    }

    void trackComScore(String query) {
        try {
            HashMap<String, String> params = StringUtils.getParams(query.substring(query.indexOf("?") + 1));
            String urlToTrack = params.get("url");
            String lun = params.get("lun");

            if (urlToTrack != null && !urlToTrack.equals("") && !haltJSConfirm) {

                if (lun != null && !lun.equals("")) {
                    String confirm = String.format("javascript: xc_msg_process_finished(%s,false);", lun);
                    myWebView.loadUrl(confirm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	private void handlePointer(String query) {
		String queryString = query.substring(query.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(queryString);
		String pageIdString = params.get("pageid");
		String extraLinks = params.get("extralinks");
		if (pageIdString != null && extraLinks != null) {
			int pageId = translateId.get(pageIdString);
			if (pageId < pages.length) {
				PageView pv = ((PageView) midResView.findViewById(pageId % numSlots));
				if (pv != null && pv.pageId == pageId) {
					pv.handleExtra(extraLinks.replace("video", "pointer"), currentIssuePath);
				}
			}
		}
		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
			executeJavascript(confirm);
		}
	}

	private void showGallery(String params) {
		handleDefault(params);
		HashMap<String, String> paramsObj = BrasaViaUtil.fetchParams(params);
		String jsonGallery = paramsObj.get("jsonGallery");
		try {
			String urlEncoding = "UTF-8";
			String jsonUrl = URLDecoder.decode(jsonGallery, urlEncoding);
			String json = HelperFileUtil.downloadStreamFromURLWithCharset(jsonUrl, urlEncoding);

			Intent i = new Intent(BrasaVia.this.mContext, ExtraGallery.class);
			SharedVariables.shouldSetTriggerFlag = false;
			i.putExtra("json", json);
			i.putExtra("localStoragePath", currentIssuePath);
			BrasaVia.this.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playVideo(String params) {
		handleDefault(params);
		HashMap<String, String> paramsObj = BrasaViaUtil.fetchParams(params);
		String video = paramsObj.get("video");
		String final_video = "";
		try {
			final_video = URLDecoder.decode(video, "UTF-8");
			if (final_video.startsWith("http://") == false && final_video.startsWith("https://") == false) {
				final_video = "http://" + final_video;
			}

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(final_video), "video/mp4");
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setIssuePath(String url) {
		HashMap<String, String> paramsObj = BrasaViaUtil.fetchParams(url);
		String relativeIssuePath = paramsObj.get("path");
		currentIssuePath = localStorage + relativeIssuePath + File.separator;
		String lastIssue = "";

		Log.d("NEWS_MEMORY", "openindex debug 123546879 in setissuepath with path = " + currentIssuePath);
        try {
			lastIssue = relativeIssuePath.split("/")[2];
			Log.d("NEWS_MEMORY", "openindex debug 123546879 in setissuepath with issue = " + lastIssue);
			Log.d("NEWS_MEMORY", "calendarIconDebug 2 with shouldUseDefaultCalendarIcon = " + shouldUseDefaultCalendarIcon);

			if (shouldUseDefaultCalendarIcon) {
				setupCalendarIcon();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (SharedFunctions.isTablet(mContext) && BrasaViaUtil.getOrientation() != 0
					&& BrasaViaUtil.getOrientation() != 180) {
				if (!lastIssue.equals("")) {
					if ("1".equals(PSetup.getInstance().get("enableVmodeAndFitOrientation"))) {
						if (didSplashShow) {
							indexURLToLoad = "local://openIndex?issue=" + lastIssue;
							openIndexAfterSplash = true;
						} else {
							String lastIssueURL = "local://openIndex?issue=" + lastIssue;
							openIndex(lastIssueURL);

							Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE 355 with lastIssue = " + lastIssueURL);
							resizeFragments = true;
							resizeFragments("open", false);
						}
					} else {
						numberPagesToShow = 2;
					}
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Log.d("NEWS_MEMORY", "pageToScrollToDebug with pageToScrollTo = " + pageToScrollTo);
			if (!pageToScrollTo.equals("") && NumberUtils.isNumber(pageToScrollTo)) {
				Log.d("NEWS_MEMORY", "pageToScrollToDebug is a number ");
				Log.d("NEWS_MEMORY", "indexSpecialUrlDebug in saveLastIssueAndEdition trying to parse " + pageToScrollTo);
				int scrollTo = Integer.parseInt(pageToScrollTo);
				Log.d("NEWS_MEMORY", "indexSpecialUrlDebug in saveLastIssueAndEdition parsed = " + scrollTo);
				executeJavascript("pageToScrollToFromSetNewspaper = " + scrollTo + ";");
				pageToScrollTo = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!haltJSConfirm) {
			String lun = paramsObj.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
			executeJavascript(confirm);
		}
	}

	public void pagesDbFunctions() {
		try {
			Log.d("NEWS_MEMORY", "TRY CATCH DEBUG OF GET EDITORIALS IN TRY 2");
			BrasaVia.getPageNumbersInDb();
			mDatabaseHandler = new DatabaseHandler("");
			String issue = BrasaVia.getInstance().prefs.getString("last_issue", "");
			String edition = BrasaVia.getInstance().prefs.getString("last_edition", "");

			Log.d("NEWS_MEMORY", "LAST CREATE GET CURRENT PAGES DB DEBUG pagesDbUpdateDebug WITH ISSUE AND EDITION = " + issue + " " + edition);


			String currentPagesDbLocation = mDatabaseHandler.getCurrentPagesDb(issue, edition, false);

			if (currentPagesDbLocation.equals("")) {
				currentPagesDbLocation = mDatabaseHandler.getCurrentPagesDb(issue, edition, true);
			}

			SharedVariables.mCurrentIssuePagesDbPath = currentPagesDbLocation;

			Log.d("NEWS_MEMORY", "LAST CREATE GET CURRENT PAGES DB DEBUG pagesDbUpdateDebug WITH DB = " + currentPagesDbLocation);

			Log.d("NEWS_MEMORY", "LAST CREATE GET CURRENT PAGES DB PATH DEBUG SETTING PATH HERE 1 = " + currentPagesDbLocation);
			Log.d("NEWS_MEMORY", "LAST CREATE GET CURRENT PAGES DB INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 5 PATH = " + currentPagesDbLocation);
			mDatabaseHandler.setPath(currentPagesDbLocation);
			ArrayList<Editorial> editorials = mDatabaseHandler.getEditorials();


			Log.d("NEWS_MEMORY", "LAST CREATE GET CURRENT PAGES DB DEBUG pagesDbUpdateDebug WITH EDITORIALS SIZE = " + editorials.size());

			int db_status = 0;

			Log.d("NEWS_MEMORY", "dbStatus debug joer in oncreate of brasavia going to check dbStatus = " + db_status);
			db_status = mDatabaseHandler.getCurrentDatabaseStatus(BrasaVia.getInstance().prefs.getString("last_issue", ""),
					BrasaVia.getInstance().prefs.getString("last_edition", ""));

			Log.d("NEWS_MEMORY", "dbStatus debug joer in oncreate of brasavia with db_status = " + db_status);

			if (db_status != 5 && db_status != 13) {
				if (downloadButtonLayout != null) {
					downloadButtonLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Log.d("NEWS_MEMORY", "TRY CATCH DEBUG OF GET EDITORIALS IN CATCH 2");
		}
	}

	public void hideStartupView() {
		if (!disableSplash) {
            ViewGroup.LayoutParams lp = myStartupViewController.getLayoutParams();
            lp.height = 0;
            lp.width = 0;
            myStartupViewController.invalidate();
            myAppProgressBarViewController.hideBar();
            loadingText.setVisibility(View.INVISIBLE);
            disableSplash = true;
		}
	}

	void showStartupView() {
		if (!disableSplash) {
            ViewGroup.LayoutParams lp = myStartupViewController.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            myStartupViewController.invalidate();
		}
	}

	@SuppressWarnings("resource")
	public void downloadDatabase(String url) {
		haltJSConfirm = true;

		backgroundQueue.dumpAllTasksAndRestart();
		hrQueue.dumpAllTasksAndRestart();
		lowQueue.dumpAllTasksAndRestart();
		midQueueT.dumpAllTasksAndRestart();
		midQueueG.dumpAllTasksAndRestart();
		for (TaskQueue tq : myTaskQueue)
			tq.dumpAllTasksAndRestart();

		if (downloadFile != null) {
			downloadFile.cancel(true);
		}

		for (DownloadFileTask d : multizipTasks) {
			if (d != null)
				d.cancel(true);
		}

		multizipTasks.clear();
		HashMap<String, String> paramsObj = BrasaViaUtil.fetchParams(url);

		String localUrl = paramsObj.get("localUrl");
		boolean isZip = localUrl.endsWith(".zip");

		try {
			String toLoad = URLDecoder.decode(paramsObj.get("toLoad"), "UTF-8");
			HashMap<String, String> toLoadParamsObj = BrasaViaUtil.fetchParams(toLoad);
			String adtype = toLoadParamsObj.get("adtype");
			SharedVariables.toLoad = adtype;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			String toLoadUrl = paramsObj.get("toLoad");
			String storagePath = localStorage
					+ URLDecoder.decode(paramsObj.get("localUrl").replace("./", "/"),
							Charset.defaultCharset().displayName());

			if (!isWithinLocalStorage(storagePath)) {
				haltJSConfirm = false;
				confirmToJavascript(BrasaViaUtil.getLun(url), true);
				return;
			}

			dbToLoadFrom = storagePath;

			String lastIssue = prefs.getString("last_issue", "");

			if (!iabPublicKey.equals("") && !lastIssue.equals("")) {
				String userValidated = checkReceipt();
				if (!userValidated.equals("")) {
					String validationKey = StringUtils.generateHash("VALIDATION_SECRET_PLACEHOLDER");
					toLoadUrl = toLoadUrl + "&" + "uAVCC" + "=" + validationKey;
					checkRecurrenceOfSubscription(userValidated);
				}
			}

			storagePath = storagePath.replace("_pages", "_pagesZip");

			DownloadFileParams mDownloadFileParams = new DownloadFileParams(toLoadUrl, storagePath, isZip ? "1" : "0");

			downloadFile = new DownloadFileTask(Translator.getInstance().loading);

			// show the download progress
			grayContainer.setVisibility(View.VISIBLE);
			editionProgressContainer.setVisibility(View.VISIBLE);

			// keep the screen on during download
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			currentlyDownloadingPagesDb = true;

			editionProgressBar.setProgress(0);

			if (isZip) {
				downloadFile.registerProgressBar(new ProgressDialog(this));
			}

			downloadFile.registerCallback(new ConfirmJsAfterDbIntegrity(storagePath,
					new ConfirmToJavascriptCallback(BrasaViaUtil.getLun(url))));

			downloadFile.registerCallback(new addFirstPagesToDatabase(storagePath, BrasaViaUtil.getLun(url)));

			downloadFile.registerErrorCallback(new TaValidationErrorCallback());

			downloadFile.execute(mDownloadFileParams);
		} catch (UnsupportedEncodingException e) {
			confirmToJavascript(BrasaViaUtil.getLun(url), true);
		}
	}

	private boolean isWithinLocalStorage(String path) {
		try {
			String base = new File(localStorage).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(basePrefix);
		} catch (IOException e) {
			return false;
		}
	}

	public String checkRecurrenceOfSubscription(String json) {
		String toReturn = "";
        try {
            if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("recurPaymentsUrl"))) {
                String decodedUrlTemplate = PSetup.getInstance().get("recurPaymentsUrl");
                String recurPaymentsUrl = URLDecoder.decode(decodedUrlTemplate, "UTF-8");
                recurPaymentsUrl = recurPaymentsUrl + "?";
				String recurPaymentsUrlQuery = recurPaymentsUrl + "pSetup=" + getResources().getString(R.string.pSetup);

                String json_encoded = URLEncoder.encode(json, "UTF-8");
                recurPaymentsUrlQuery = recurPaymentsUrlQuery + "&productJson=" + json_encoded;
                recurPaymentsUrlQuery = StringUtils.addProtocolDefault(recurPaymentsUrlQuery);
                toReturn = recurPaymentsUrlQuery;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		return toReturn;
	}

	public String checkReceipt() {
		String toReturn = "";

		if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("allSkus"))) {
			String allSkus = PSetup.getInstance().get("allSkus");
            try {
                String decodedSkus = URLDecoder.decode(allSkus, "UTF-8");
                String[] skusSplit = decodedSkus.split(",");
                for(String skus_split : skusSplit) {
					String validSkuOwnedByUser = checkSku(skus_split);
					if (!validSkuOwnedByUser.equals("")) {
						toReturn = validSkuOwnedByUser;
						break;
					}
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		return toReturn;
	}

	public String checkSku(String skuToCheck) {
		skuInformation = "";
        try {
            if (SharedVariables.iabGooglePlayHelper == null) {
                SharedVariables.iabGooglePlayHelper = new IabHelper(mContext, iabPublicKey);
                SharedVariables.iabGooglePlayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isSuccess()) {
                            skuInformation = checkSkuAfterSetup(skuToCheck);
                        }
                    }
                });
            }
			else {
				skuInformation = checkSkuAfterSetup(skuToCheck);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }

		return skuInformation;
	}

	public String checkSkuAfterSetup(String skuToCheck) {
		String toReturn = "";

		try {
			// check if plan has been purchased
			Bundle ownedItems = SharedVariables.iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);
			int response = IabHelper.getResponseCodeFromBundle(ownedItems);
			if (response != 0) {
				Log.d("NEWS_MEMORY", "IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
				Log.d("NEWS_MEMORY", "subscriptionValidationReceiptDebug 2");
			}
			else if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
					|| !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
					|| !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
				Log.d("NEWS_MEMORY", "subscriptionValidationReceiptDebug 1");
			}
			else {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				if (purchaseDataList != null) {
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						JSONObject o = new JSONObject(purchaseData);
						String sku = o.getString("productId");

						Log.d("NEWS_MEMORY", "subscriptionValidationReceiptDebug jsonData = " + o.toString());
						Log.d("NEWS_MEMORY", "subscriptionValidationReceiptDebug checking owned sku = " + sku);

						if (sku.equals(skuToCheck)) {
							toReturn = o.toString();
							break;
						}
					}
				}
			}
		}
		catch (Exception e) {
			Log.d("NEWS_MEMORY", "subscriptionValidationReceiptDebug catch here 2 with e = " + e.getMessage());
		}

		return toReturn;
	}

	private void handleExtra(String url) {

		int start = url.indexOf("?");
		String params = url.substring(start + 1);
		HashMap<String, String> paramsObj = StringUtils.getParams(params);

		try {
			String pageIdString = paramsObj.get("pageid");
			String data = paramsObj.get("extralinks");
			String label = paramsObj.get("label");
			String date = paramsObj.get("date");
			String edition = paramsObj.get("edition");

			if (pageIdString != null && data != null) {
				int pageId = translateId.get(pageIdString);
				if (pageId < pages.length) {
					PageView pageContainer = (PageView) midResView.findViewById(pageId % numSlots);

					if (pageContainer != null && pageContainer.pageId == pageId) {
						pageContainer.handleExtra(data, currentIssuePath, label, date, edition);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!haltJSConfirm) {
			String lun = paramsObj.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
			executeJavascript(confirm);
		}
	}

    @SuppressLint("NewApi")
    private void handleExtra2(String aURL) {
        Log.d("NEWS_MEMORY", "handleExtra2 2 url = " + aURL);
        String stringParams = aURL.substring(aURL.indexOf("?") + 1);
        Log.d("NEWS_MEMORY", "handleExtra2 2 stringParams = " + stringParams);
        HashMap<String, String> params = StringUtils.getParams(stringParams);
        try {
            String pageIdString = params.get("pageid");
            String extralinks = params.get("extralinks");
            Log.d("NEWS_MEMORY", "handleExtra2 2 extralinks = " + extralinks);
            if (pageIdString != null && extralinks != null) {
                Log.d("NEWS_MEMORY", "handleExtra2 3");
                int pageId = translateId.get(pageIdString);
                Log.d("NEWS_MEMORY", "handleExtra2 4 pageId = " + pageId);
                if (pageId < pages.length) {
                    Log.d("NEWS_MEMORY", "handleExtra2 5");
                    PageView pw = (PageView) midResView.findViewById(pageId % numSlots);
                    Log.d("NEWS_MEMORY", "handleExtra2 6 pageView = " + pw.pageId);
                    if (pw.pageId == pageId) {
                        Log.d("NEWS_MEMORY", "handleExtra2 7");
                        Log.d("NEWS_MEMORY", "handleExtra2 2 calling pageView.handleExtra");
                        pw.handleExtra2(extralinks, currentIssuePath, pageIdString, "", "");
                    } else {
                        Log.d("NEWS_MEMORY", "handleExtra2 6 pageView != pageId");
                    }
                }
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "handleExtra2 2 error e = " + e);
            e.printStackTrace();
        }

        if (!haltJSConfirm) {
            String lun = params.get("lun");
            String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
            executeJavascript(confirm);
        }
    }

    private void indexLoaded() {
        indexLoaded = true;
        if (!disableSplash) {
            hideStartupView();
            myStartupViewController.requestLayout();
            hideMidResView();
        }
        myWebView.invalidate();


        DisplayMetrics myDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);

        webViewWidth = myWebView.getMeasuredWidth();
        webViewHeight = myWebView.getMeasuredHeight();

        String script = "xc_configurationChanged(" + myWebView.getMeasuredWidth() + ", " + myWebView.getMeasuredHeight() + ", \"" + BrasaViaUtil.getOrientation() + "\");";
        executeJavascript(script);
        myWebView.requestLayout();

        hybridUpdated();
    }

    private void hideMidResView() {

        try {
            RelativeLayout scene_layout = (RelativeLayout) findViewById(R.id.scene_layout);

            if (scene_layout != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scene_layout.getLayoutParams();
                lp.width = 0;
                lp.height = 0;
                lp.leftMargin = 0;
                lp.topMargin = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void containsCustomIndex() {
        String lastIssue = prefs.getString("last_issue", "");
        mDatabaseHandler.checkIfCustomIndex(lastIssue);
    }

    //check if the current edition contains special sections so we show the corresponding tab
    public void containsSpecialSection() {

        if (!this.editionFromSetIssuePath.equals("") && !this.issueFromSetIssuePath.equals("")) {
            SharedVariables.sizeThumbnail = 0;
            String indexSpecialUrl = getIndexSpecialUrl("0");
            aq.ajax(indexSpecialUrl, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String html, AjaxStatus status) {

                    if (status.getCode() == 200 && html.contains("<!-- Special Section -->")) {
                        containsSpecialSections = true;
                        if (imgSpecialSections != null && imgSpecialSections.getParent() != null)
                            ((View) imgSpecialSections.getParent()).setVisibility(View.VISIBLE);
                        SharedPreferencesUtils.setBoolean(getApplicationContext(), "enter2", "containSupplements", true);
                    } else {
                        containsSpecialSections = false;
                        SharedPreferencesUtils.setBoolean(getApplicationContext(), "enter2", "containSupplements", false);

                        if (!SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "isInSpecialSection")) {
                            if (imgSpecialSections != null && imgSpecialSections.getParent() != null)
                                ((View) imgSpecialSections.getParent()).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    public void hideShowBackButtonFromSpecilaSection() {
        RelativeLayout specialSectionBackButtonContainer = (RelativeLayout) findViewById(R.id.specialSectionBackButtonContainer);
        if (specialSectionBackButtonContainer != null) {
            specialSectionBackButtonContainer.setVisibility(SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "isInSpecialSection") ? View.VISIBLE : View.GONE);
        }
    }

    public void backToMainEditionFromSpecialSection(View v) {
        executeJavascript("try{ hybrid_openParentEdition(); }catch(err){ console.log(err); }");
    }

    protected void intentOptionPage(String aURL) {

        Intent intent = new Intent(this, OptionPage.class);

        SharedVariables.shouldSetTriggerFlag = false;

        if (!StringUtils.isStringNullOrEmpty(optionPageTabToOpen)) {
            aURL = aURL.replaceFirst("\\/[a-zA-Z_a-zA-Z]*\\.php\\?", "/" + optionPageTabToOpen + "?");
            optionPageTabToOpen = "";
        }
        try {
            String url;
            try {
                url = "http://" + URLDecoder.decode(aURL, Charset.defaultCharset().displayName());
            } catch (Exception e1) {
                url = "http://" + aURL;
            }
            if (!url.contains("brasavia")) {
                try {
                    url = serverName + "/" + URLDecoder.decode(aURL, Charset.defaultCharset().displayName());
                } catch (Exception e1) {
                    url = serverName + "/" + aURL;
                }
            }

            optionPageUserSettings = new UserSettings(mContext, "optionpagesettings.txt");
            String optionPageUserSettingsLimit = optionPageUserSettings.readSetting("limit");
            String optionPageUserSettingsConnectivity = optionPageUserSettings.readSetting("connectivity");

            if (!optionPageUserSettingsLimit.equalsIgnoreCase("")) {
                url = url + "&limit=" + optionPageUserSettingsLimit;
            }
            if (!optionPageUserSettingsConnectivity.equalsIgnoreCase("")) {
                url = url + "&connectivity=" + optionPageUserSettingsConnectivity;
            }

            try {
                if (SharedPreferencesUtils.contains(getApplicationContext(), "enter2", "TOKEN")) {
                    if (url.contains("TOKEN=null")) {
                        url = url.replace("TOKEN=null", "TOKEN=" + SharedPreferencesUtils.getString(getApplicationContext(), "enter2", "TOKEN"));
                    } else {
                        if (!url.contains("TOKEN"))
                            url = url + "&TOKEN=" + SharedPreferencesUtils.getString(getApplicationContext(), "enter2", "TOKEN");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // version text after the "develop.android." prefix
            String jsVer = version.substring(version.indexOf("develop.android.") + 16);
            int verCode = 0;
            String verName = "0.0";
            try {
                verCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (Exception e) {
            }
            try {
                verName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
            }
            String verString = "Ver. " + jsVer + " (An " + verCode + " - " + verName + ")";

            url = url + "&ver=" + URLEncoder.encode(verString, "UTF-8");

            if (!url.contains("issue")) {
                url = url + "&issue=" + getInstance().prefs.getString("last_issue", "");
            }

            url = url + "&readEdi=" + StringUtils.encode(getInstance().prefs.getString("last_edition", ""));

            if (!url.contains("network")) {
                int _selectedNetwork = SharedFunctions.getSelectedNetwork(getBaseContext());

                url = url + "&network=" + _selectedNetwork;
                userSettings.saveSetting("network", String.valueOf(_selectedNetwork));
            }

            if (!url.contains("isPhone")) {
                url = url + "&isPhone=" + (SharedFunctions.isTablet(mContext) ? "0" : "1");
            }

            intent.putExtra("url", url);
            intent.putExtra("OK", Translator.getInstance().confirmOK);
            try {
                if ("1".equals(PSetup.getInstance().get("isNNB"))) {
                    intent.putExtra("Cancel", Translator.getInstance().confirmCancelNNB);
                } else {
                    intent.putExtra("Cancel", Translator.getInstance().confirmCancel);
                }
            } catch (Exception e) {
                intent.putExtra("Cancel", Translator.getInstance().confirmCancel);
            }
            intent.putExtra("comScoreEnabled", comScoreEnabled);

            Log.d("NEWS_MEMORY", "iabEnabledDebug putting iabEnabled in intentExtra as " + iabEnabled);
            intent.putExtra("iabEnabled", iabEnabled);
            intent.putExtra("iabPublicKey", iabPublicKey);
            intent.putExtra("applicationId", applicationId);
            intent.putExtra("localStorage", localStorage);

            SharedPreferences.Editor editor = brasaViaSharedPreferences.edit();
            editor.putString("lastOptionPageUrl", url.replace("http://", ""));
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        optionPageIntent = intent;
        startActivity(intent);
    }

    protected boolean intentShowAd(String aURL) {
        String stringParams = aURL.substring(aURL.indexOf("?") + 1);
        HashMap<String, String> params = StringUtils.getParams(stringParams);

        String advUrl = params.get("urlTap");
        String urlImage = params.get("urlImage");

        Intent i = new Intent(this, SplashAdvActivity.class);
        i.putExtra("URLTOLOAD", advUrl);
        i.putExtra("IMAGETOLOAD", urlImage);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(i);
        return true;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.d("NEWS_MEMORY", "123654789 post create");
        super.onPostCreate(savedInstanceState);
        if (isBlackBirdEnabled()) {
            readButtonsAndReParse(false);
            if (offline) {
                resizeFragments = true;
                resizeFragments("close", false);
            }
        }

        displayAdvPageFromPSetup();
    }

    private void iabSetup() {
        //Amazon doesn't support Google Play, so no IabHelper should be created
        if (!applicationId.contains("amazon")) {
            SharedVariables.iabGooglePlayHelper = new IabHelper(this, iabPublicKey);
            SharedVariables.iabGooglePlayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                }
            });
        }
    }

    public boolean isNewspaperLoaded() {
        return getInstance().pages != null && getInstance().pages.length == 0;
    }

    public boolean isBlackBirdEnabled() {
        return "1".equals(PSetup.getInstance().get("blackbird"));
    }

    public boolean isLiteEdition() {
        return "1".equals(PSetup.getInstance().get("brasaviaLite"));
    }

    public boolean isHybridEnabled() {
        return "3".equals(PSetup.getInstance().get("rssIsEnable"));
    }

    public void onBackPressed() {
        if (behaviour.equals("paginegialle")) {
            executeJavascript("buttonBack_onclick();");
        } else if (shareDialogOpen == true) {
            if (myWebView != null) {
                myWebView.loadUrl("javascript: closeShareWin();");

            }
            shareDialogOpen = false;
        } else {
            if ("rssreader".equals(SharedVariables.startUpMode)) {
                Intent openUrl = new Intent(this, RSSActivity.class);
                openUrl.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(openUrl);
                finish();
                return;
            }
            String cancelStringToUse;
            if ("1".equals(PSetup.getInstance().get("isNNB"))) {
                cancelStringToUse = Translator.getInstance().confirmCancelNNB;
            } else {
                cancelStringToUse = Translator.getInstance().confirmCancel;
            }

            DialogUtils.simpleAlertTwoButton(this, null, Translator.getInstance().exit, new DialogButton(
                            Translator.getInstance().confirmOK,
                            new OnAlertButtonClickListener() {
                                @Override
                                public void onClickListener() {
                                    SharedPreferencesUtils.setBoolean(getApplicationContext(), "enter2", "closedFromBackButton", true);
                                    executeJavascript("cp_flush();");
                                    if (myWebView != null)
                                        myWebView.clearCache(true);
                                    finish();
                                    ApplicationUtils.hardCloseApp();
                                }
                            }),
                    new DialogButton(
                            cancelStringToUse,
                            new OnAlertButtonClickListener() {
                                @Override
                                public void onClickListener() {
                                }
                            })
            );
        }
    }

    public void onPause() {

        super.onPause();
        comScore.onExitForeground();
        unregisterReceiver(networkListener);

        if (SharedVariables.shouldSetTriggerFlag) {
            SharedVariables.triggerCheckBrasavia = true;
        }
        try {
            stopText();

            dateOnPause = Calendar.getInstance();

            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Feedback feed = new Feedback(this, "epaper");
        feed.checkFeedback();

        SharedFunctions.sendAdvertisementMessage(15, "epaper", 0);
        SharedFunctions.sendAdvertisementMessage(17);
        SharedFunctions.sendAdvertisementMessage(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        PSetup.getInstance().useDefault(false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        registerReceiver(networkListener, intentFilter);

        System.gc();

        if (!isBlackBirdEnabled()) {
            final String phoDir = "if( document.getElementById( 'Phodir' )){"
                    + "setTimeout(function(){"
                    + "if( document.getElementById( 'Phodir' )){"
                    + "thumbsAction();"
                    + "}"
                    + "},2000 );"
                    + "}";
            executeJavascript(phoDir);
        }

        try {
            changeNetwork();

        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean closedFromBackButton = brasaViaSharedPreferences.getBoolean("closedFromBackButton", false);

        if (!closedFromBackButton && dateOnPause != null) {
            Calendar now = Calendar.getInstance();
            long minutes = (now.getTimeInMillis() - dateOnPause.getTimeInMillis()) / 60000;
            if (minutes > 120) {
                reloadMainActivity();
            }
        }

        SharedPreferences.Editor editor = brasaViaSharedPreferences.edit();
        editor.putBoolean("closedFromBackButton", false);
        editor.putBoolean("closedFromHomeButton", false);
        editor.apply();

        if (prefs.getString("firstTimeForPSeetup", "null").equals("true"))
            prefs.edit().putString("firstTimeForPSeetup", "false").apply();
        else {

            aq.ajax(prefs.getString("defaultAndroidUrl", "www.google.com"), String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String html, AjaxStatus status) {

                    if (!url.equals("www.google.com") && status.getCode() == 200) {
                        HashMap<String, String> params = BrasaViaUtil.fetchParams(html);
                        if (Integer.parseInt(params.get("pSetupTime")) > Integer.parseInt(prefs.getString("pSetupTime", "0"))) {
                            prefs.edit().putString("pSetupTime", params.get("pSetupTime")).apply();
                            reloadMainActivity();
                        }
                    }
                }
            });
        }

        if (SharedVariables.executeLogout
                || !LoginManager.checkLogin(getApplicationContext(), myWebView, PSetup.getInstance().get("timeLimitNotRememberLoginOnRestart"), SharedVariables.triggerCheckBrasavia, true)) {
            SharedVariables.executeLogout = false;
            executeJavascript("javascript: lgn_logout();");
            executeJavascript("optionPageAction('home');");
        }
    }


    public void hybridUpdated() {
        ApplicationUpdate.checkHybridFolderUpdate(this);
    }


    @Override
    public void onRestart() {
        super.onRestart();
        brasaViaSharedPreferences = getBrasaViaPreferences();
    }

	@Override
	protected void onDestroy() {
		if (UA != null) {
			tracker.stop();
		}
		if (UAQuadevia != null) {
			trackerQuadevia.stop();
		}
		
		try {
			textToSpeech.stop();
			textToSpeech.shutdown();
			textToSpeech = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		if (SharedVariables.iabGooglePlayHelper != null) {
			if (SharedVariables.iabGooglePlayHelper != null) {
				try {
					SharedVariables.iabGooglePlayHelper.dispose();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		LoginManager.deleteLoginInformation(getApplicationContext(),myWebView);

		prefs.edit().remove("languageCurrentlySelected").apply();
		super.onDestroy();
	}



	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (startingActivity) {
			startingActivity = false;
		}
		else {
			SharedPreferences prefs = brasaViaSharedPreferences;
			SharedPreferences.Editor editor = prefs.edit();
			Log.d("NEWS_MEMORY", "RESTART ACTIVITY DEBUG 5 SETTING " + "CLOSED_FROM_HOME_BUTTON TRUE");
			editor.putBoolean("closedFromHomeButton", true);
			editor.apply();
		}
    }
	
	@Override
	public void startActivity(Intent i) {
		startingActivity = true;
        SharedFunctions.sendAdvertisementMessage(1);
		super.startActivity(i);
	}

	public void reloadMainActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Log.d("NEWS_MEMORY", "GETPUBRESULTS DEBUG CALLING HERE 11111111111111111987");
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
     
    }
	
	public void startApplication() {
		String html = "";
		int w = getWidth(), h = getHeight(), r = 0;

		Float mips = 1000f;
		Boolean isAndroidTablet;


		Log.d("NEWS_MEMORY", "iabEnabledDebug 2.0 with iabEnabled =  " + iabEnabled);

		r = BrasaViaUtil.getOrientation();

		try {
			Log.d("NEWS_MEMORY", "iabEnabledDebug 2.1 with iabEnabled =  " + iabEnabled);
			fileList();
			html = HelperFileUtil.readFile(webAppUrl + "ipad.php");
			Log.d("NEWS_MEMORY", "iabEnabledDebug 2.2 with iabEnabled =  " + iabEnabled);
			myWebViewScrollHandler.enableWebViewScroll();
			Log.d("NEWS_MEMORY", "iabEnabledDebug 2.3 with iabEnabled =  " + iabEnabled);
			if (PSetup.getInstance().has("comScorePublisherSecret") && PSetup.getInstance().has("comScoreID") && PSetup.getInstance().has("comScoreAppName")) {
				comScoreEnabled = true;
				comScore.setAppContext(this.getApplicationContext());

				String app_id = PSetup.getInstance().get("comScoreAppName").replaceAll("\n", "");
				
				if (app_id != null) {
					comScore.setAppName(app_id);
				}
				comScore.setCustomerC2(PSetup.getInstance().get("comScoreID"));
				comScore.setPublisherSecret(PSetup.getInstance().get("comScorePublisherSecret"));
			}
			if ("1".equals(PSetup.getInstance().get("IABEnabled"))) {
				iabEnabled = true;
				iabPublicKey = PSetup.getInstance().get("IABAppId");
				iabSetup();
			}
			Log.d("NEWS_MEMORY", "iabEnabledDebug 2.7 with iabEnabled =  " + iabEnabled);
			String wegener = PSetup.getInstance().get("wegener");
			if (wegener != null) {
				if (wegener.replaceAll("[^0-9]", "").equals("1")) {
					wegenerMediaApp = true;
				}
			}
			if(dataStorage.contains("mnt") || !StorageUtils.SDCardMounted()||!StorageUtils.checkSdAvailableSpace()){
        		PSetup.getInstance().put("disableButtonMoveToSd", StringUtils.encode(String.valueOf(true)));
        	}
		} catch (Exception e) {
			readDefaultParams();
			if (html.equals("")) {
				html = HelperFileUtil.readFile(webAppUrl + "ipad.php");
			}
		}

		try {
			if (map != null) {
				for (Map.Entry<String, String> pairedInfo : map.entrySet()) {
					PSetup.getInstance().put(pairedInfo.getKey().toString(), StringUtils.encode(String.valueOf(pairedInfo.getValue().toString())));
					if ((pairedInfo.getKey().toString()).equals("pSetup")) {
                    	if (!pSetup.equals(pairedInfo.getValue().toString())) {
                    		try {
                    			String newpSetup = pairedInfo.getValue().toString();
                    			SharedPreferences prefs = brasaViaSharedPreferences;
	                    		SharedPreferences.Editor editor = prefs.edit();
	                    		editor.putString("pSetup", newpSetup);
	                    		editor.apply();
	                    		pSetup = brasaViaSharedPreferences.getString("pSetup", pSetup);
                    		} catch (Exception e) {
                    			e.printStackTrace();
                    		}
                    		ApplicationUpdate.downloadJavascript(BrasaVia.this);
                    	}
                    }
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		try {
			PSetup.getInstance().put("width", StringUtils.encode(String.valueOf(w)));
			PSetup.getInstance().put("androidApplicationVersion", StringUtils.encode(String.valueOf(ApplicationUtils.getAndroidVersion(getApplicationContext()))));

			PSetup.getInstance().put("height", StringUtils.encode(String.valueOf(h)));
			PSetup.getInstance().put("orientation", StringUtils.encode(String.valueOf(r)));
			PSetup.getInstance().put("androidServerName", StringUtils.encode(this.serverName + "/" + this.version + "/"));
			PSetup.getInstance().put("androidVersion", StringUtils.encode(String.valueOf(android.os.Build.VERSION.SDK_INT)));

			PSetup.getInstance().put("online", StringUtils.encode(String.valueOf(online ? 1 : 0)));
			PSetup.getInstance().put("network", StringUtils.encode(String.valueOf(network)));
			PSetup.getInstance().put("machineId", StringUtils.encode(BrasaViaUtil.getMachineId()));
			PSetup.getInstance().put("mips", StringUtils.encode(String.valueOf(mips)));
			isAndroidTablet = SharedFunctions.isTablet(mContext);
			PSetup.getInstance().put("isAndroidTablet", StringUtils.encode(String.valueOf(isAndroidTablet ? 1 : 0)));
			PSetup.getInstance().put("screenDensity", StringUtils.encode(String.valueOf(getResources().getDisplayMetrics().densityDpi)));
			PSetup.getInstance().put("screenSize", StringUtils.encode(String.valueOf(screenSize)));
			PSetup.getInstance().put("manufacturer", StringUtils.encode(String.valueOf(Build.MANUFACTURER)));
			PSetup.getInstance().put("model", StringUtils.encode(String.valueOf(Build.MODEL)));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// numeric parameters are written into the page unquoted, all others as string literals
		for (Map.Entry<String, String> o : PSetup.getInstance().gets().entrySet()) {
			try {
				if (o.getKey().equalsIgnoreCase("online") || o.getKey().equalsIgnoreCase("network") || o.getKey().equalsIgnoreCase("isAndroidTablet") || o.getKey().equalsIgnoreCase("screenDensity") || o.getKey().equalsIgnoreCase("screenSize")) {
					html = html.replaceFirst("var " + o.getKey() + " = ", "var " + o.getKey() + " = " + URLDecoder.decode(o.getValue(), "UTF-8") + "; //");
				} else {
					html = html.replaceFirst("var " + o.getKey() + " = ", "var " + o.getKey() + " = '" + URLDecoder.decode(o.getValue(), "UTF-8") + "'; //");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!"1".equals(PSetup.getInstance().get("pagesNavigationButtons"))) {
			disableScrollButtons = true;
		}
		
		if (PSetup.getInstance().has("highlight")) {
			String[] colors = PSetup.getInstance().get("highlight").replaceAll("%2C", ",").split(",");
			try {
				highlightColor = new HighlightColor(Integer.parseInt(colors[3].replaceAll("[^0-9]", "")), Integer.parseInt(colors[0].replaceAll("[^0-9]", "")), Integer.parseInt(colors[1].replaceAll("[^0-9]", "")), Integer.parseInt(colors[2].replaceAll("[^0-9]", "")));
			} catch (Exception e) {
				e.printStackTrace();
				highlightColor = new HighlightColor();
			}
		} else {
			highlightColor = new HighlightColor();
		}

		try {
			HelperFileUtil.writeFile(new ByteArrayInputStream(html.getBytes()), new FileOutputStream(localStorage + "/ipadstart.php"));
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		/* Call web */

		myWebView.post(new Runnable() {
			@Override
			public void run() {

				loadUrl("file://" + localStorage + "/ipadstart.php");

				checkPaywallLogin();
				
			}
		});
		this.appStarted = true;
        
        try {
        	BrasaVia.getInstance()._progressDialog.hide();
        } catch (Exception e) {
        	e.printStackTrace();
        }

		BrasaVia.getInstance().sendMainThreadMessageDelayed(37, 5000, null);

	}

	private boolean checkPaywallLogin() {
		Log.d("NEWS_MEMORY", "checkPaywallLoginDebug");
		
		boolean toReturn = false;
		
		try {
			if (PSetup.getInstance().has("rssIsEnable")) {
				String rssIsEnable = PSetup.getInstance().get("rssIsEnable");
				
				Log.d("NEWS_MEMORY", "checkPaywallLoginDebug rssIsEnable = " + rssIsEnable);

				if(rssIsEnable.equals("1") || rssIsEnable.equals("3")) {
					String paywallAppId;
					
					if (PSetup.getInstance().has("paywallAppId")) {
						paywallAppId = PSetup.getInstance().get("paywallAppId");
						
						if (!paywallAppId.equals("")) {
							SharedPreferences mp = getSharedPreferences("ta_metered_paywall", 0);
							
							if (mp.contains("ta_user_login_" + paywallAppId)) {
								String userLogin = mp.getString("ta_user_login_"+paywallAppId, "");
								String subscription;
								
								try {
									JsonParser parser = new JsonParser();
									JsonElement userLoginJson = parser.parse(userLogin);
									JsonObject jsonObject = userLoginJson.getAsJsonObject();
									
									if (jsonObject.has("subscription")) {
										subscription = jsonObject.get("subscription").getAsString();
										
										if (! subscription.equalsIgnoreCase("UNREGISTERED")) {
											if (jsonObject.has("user")) {
												Log.d("NEWS_MEMORY", "checkPaywallLoginDebug user registered");
												SharedVariables.loggedInThroughPaywall = true;
												toReturn = true;
											}
											
										}
									}
									
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			
		}
		
		return toReturn;
		
	}

	
	
	private int getHeight() {
		return screenHeight;
	}

	private int getWidth() {
		return screenWidth;
	}

	

	
	public void deleteIssue(String message) {
		HashMap<String,String> params = StringUtils.fetchParams(message);
		
		String paperName = params.get("issue");
		String newspaperName = params.get("newspaper");
		String lun = params.get("lun");
		
		String issueFolder = dataStorage+ "newsmemvol" +"/" +newspaperName+"/"+paperName;
		if (isInsideFolder(dataStorage+ "newsmemvol", issueFolder)) {
			FileUtils.deleteFolder(issueFolder);
		}
		
		if (!haltJSConfirm) {
			String s = String.format("xc_msg_process_finished(%s,false);", lun);
			BrasaVia.executeJavascript(s);
		}
	}
	
	public void deleteAllIssues(String message) {
		HashMap<String,String> params = StringUtils.fetchParams(message);
		
		String lun = params.get("lun");
		
		FileUtils.deleteFolder(dataStorage+ "newsmemvol");
		FileUtils.deleteFile(dataStorage+"/database.db");
		ApplicationUtils.clearCookies(getApplicationContext());
		
		if (!haltJSConfirm) {
			String s = String.format("xc_msg_process_finished(%s,false);", lun);
			BrasaVia.executeJavascript(s);
		}
	}




	public void handleLoadImage(String message) {
		HashMap<String,String> params = StringUtils.fetchParams(message);

		String lun, obj, pageId, imgtype, issue, filename;
		String urlString;
		String localUrl;

		boolean success = false;

		urlString = params.get("toLoad");
		localUrl = params.get("localUrl");



		try {
			urlString = URLDecoder.decode(urlString, java.nio.charset.Charset.defaultCharset().displayName());
			localUrl = URLDecoder.decode(localUrl, java.nio.charset.Charset.defaultCharset().displayName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		//save image to local
		Log.d("NEWS_MEMORY", "saveImage localUrl.substring(2) = " + localUrl.substring(2));

		if (isInsideFolder(dataStorage, dataStorage + "/" + localUrl.substring(2))
				&& WebUtil.saveImage(urlString, dataStorage + "/" + localUrl.substring(2), localTempFolder)) {

			success = true;

			if (localUrl.endsWith("low.jpg")) {
				if (!dataStorage.equals(localStorage)) {
					String lowFileName = dataStorage + "/" + localUrl.substring(2);
					String lowLinkName = localStorage + "/" + localUrl.substring(2);

					if (isInsideFolder(localStorage, lowLinkName)) {
						HelperFileUtil.makeSymLink(lowFileName, lowLinkName);
					}
				}
			}
		}

		lun = params.get("lun");
		obj = params.get("obj");
		pageId = params.get("pageId");
		imgtype = params.get("imgtype");
		issue = params.get("issue");
		filename = params.get("filename");

		int width = 0;
		int height = 0;

		Bitmap bitmap = null;
		String imageName = dataStorage + localUrl.substring(2);
		boolean imageInsideStorage = isInsideFolder(dataStorage, imageName);

		if (!imageInsideStorage) {
			bitmap = null;
		} else if (imageName.endsWith("text.gif")&&!new File(imageName).exists()) {

			String pngFileName = imageName.replace("text.gif", "text.png");
			String pdfFileName = imageName.replace("text.gif", "pagetext.pdf");



			Log.d("NEWS_MEMORY", "654987 123 " + pdfFileName);

			PdfReader reader = null;

			try {
				reader = new PdfReader(pdfFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (reader != null) {
				int check = reader.getPageRotation(1);
				if (check != 0) {
					try {
						pdfFileName = manipulatePdf(pdfFileName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (new File(pdfFileName).exists()) {

				float zoomFactor;
				if (actualScale > 9) {
					zoomFactor = Float.parseFloat(PSetup.getInstance().get("zoomFactor"));
				} else {
					zoomFactor = 1;
				}

				int densityDpi = getResources().getDisplayMetrics().densityDpi;
				try {
					bitmap = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), pngFileName,
							pdfFileName, zoomFactor, densityDpi);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();

					sendMainThreadMessage(8, -1);

					System.gc();

					try {
						bitmap = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), pngFileName,
								pdfFileName, zoomFactor, densityDpi);
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					}
				}
			}

		} else {

			bitmap = BitmapFactory.decodeFile(imageName, myBitmapOptions);
		}

		if (bitmap!=null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			bitmap.recycle();
			System.gc();
		}

		String base64Image = localUrl;

		Log.d("NEWS_MEMORY", "insertIntoImagesDebug 1 in java going to call xcj_loadImage");

		String datastr = String.format("{\"base64image\":\"%s\",\"sizeX\":%s,\"sizeY\":%s}",base64Image,width,height);

		String s = String.format("xcj_loadImage_loaded('%s','%s','%s','%s',%s,'%s','%s','%s',%d,'%s',%d);", lun, urlString, localUrl, obj, pageId, imgtype, issue, filename, (success ? 0 : 1), datastr, 1000);

		BrasaVia.executeJavascript(s);

	}

	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base.isEmpty() ? File.separator : base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	

	// Javascript
	public static synchronized void executeJavascript(final String script) {
		if (myWebView != null) {
			myWebView.post(new Runnable() {

				@Override
				public void run() {
					myWebView.loadUrl("javascript: try { " + script + " } catch (e) {  console.log(e);} ");
				}
			});
		}
	}

	public void handleWindowResize(String url) {
		Log.d("NEWS_MEMORY",
				"HANDLE WINDOW RESIZE DEBUG WITH URL = " + url);
		HashMap<String, String> params = BrasaViaUtil.fetchParams(url);

		float oldScale = actualScale;
		fitPage = false;
		if (params.get("fitPage") != null) {
			fitPage = params.get("fitPage").matches("1") ? true : false;
		}

		String coordinates = params.get("coordinates");
		int leftMargin = Integer.parseInt(coordinates.split(",")[0]);
		int topMargin = Integer.parseInt(coordinates.split(",")[1]);
		midResWidth = Integer.parseInt(coordinates.split(",")[2]);
		midResHeight = Integer.parseInt(coordinates.split(",")[3]);

		Log.d("NEWS_MEMORY", "pageLoader debug justOpenedArticle = "
				+ justOpenedArticle);

		if (isBlackBirdEnabled() && SharedFunctions.isTablet(mContext)) {
			if (justOpenedArticle) {
				justOpenedArticle = false;
				midResWidth = Integer.parseInt(coordinates.split(",")[2]);
				midResHeight = Integer.parseInt(coordinates.split(",")[3]);
			} else {
				midResWidth = myWebView.getWidth();
				midResHeight = myWebView.getHeight();
			}
		}

		numberPagesToShow = Integer.parseInt(coordinates.split(",")[4]);

		if (params.get("zoomForHR") != null) {
			if (Float.parseFloat(params.get("zoomForHR")) > zoomForHR) {
				zoomForHR = Float.parseFloat(params.get("zoomForHR"));
			}
		}

		slotWidth = pageWidth;

		border = 0;
		float newScale = getScaleToFit();
		if (newScale > 0 && newScale < maximumScale) {
			actualScale = newScale;
		}
		minimumScale = actualScale;
		setScale(actualScale);

		int numPages = numberPagesToShow;
		if (pages != null && pages.length > 0) {
			numPages = pages.length;
		}
		try {
			RelativeLayout scene_layout = (RelativeLayout) findViewById(R.id.scene_layout);

			if (scene_layout != null) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scene_layout
						.getLayoutParams();
				lp.width = (int) ((slotWidth * numPages) * actualScale);

				if (lp.width == 0) {
					lp.width = 1; // the height or width must be bigger than 0
				}

				lp.height = midResHeight;
				lp.width = midResWidth;
				lp.leftMargin = leftMargin;
				lp.topMargin = topMargin;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",
					lun);
			executeJavascript(confirm);
		}

		int x = myScrollView.getScrollX();
		x = (int) (x * (actualScale / oldScale));
		int y = myScrollView.getScrollY();
		y = (int) (y * (actualScale / oldScale));
		myScrollView.scroll(x, y);

		Log.d("NEWS_MEMORY", "SCROLL DEBUG WITH X AND Y = " + x + " "
				+ y);
		int start = (int) (x / (slotWidth * actualScale));
		if (pages != null && pages.length > 0)
			for (int page = 0; page < numSlots; page++) {
				drawPage(start + page);
			}

		checkFullPage();

		String script = "xc_zoomed(" + actualScale + "," + minimumScale
				+ ",true,false)";

		executeJavascript(script);
	}

	public synchronized void setMidResBorder() {
		int scrollButtonAlpha = 180;
		border = midResWidth - ((pageWidth * actualScale) * numberPagesToShow);

		if (border < 0 || fitPage) {
			border = 0;
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myScrollView
				.getLayoutParams();

		scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);
		scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);
		scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);
		scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rssBackButtonContainer);

		RelativeLayout.LayoutParams forwardLayoutParamsPageButton = (RelativeLayout.LayoutParams) scrollForwardPageButton
				.getLayoutParams();
		RelativeLayout.LayoutParams forwardLayoutParamsSectionButton = (RelativeLayout.LayoutParams) scrollForwardSectionButton
				.getLayoutParams();
		RelativeLayout.LayoutParams backwardLayoutParamsPageButton = (RelativeLayout.LayoutParams) scrollBackPageButton
				.getLayoutParams();

		Log.d("NEWS_MEMORY",
				"MID RES DEBUG WITH actualScale AND minimumScale = "
						+ actualScale + " " + minimumScale);

		if (midResWidth > 0 && midResHeight > 0
				&& actualScale <= (minimumScale + .3)) {

			int newBorder = (int) (border / 2);

			Log.d("NEWS_MEMORY", "setMidResBorderDebug with newBorder = "
					+ newBorder);

			layoutParams.width = midResWidth - (int) border;
			layoutParams.height = midResHeight;
			layoutParams.leftMargin = newBorder;

			Log.d("NEWS_MEMORY", "setMidResBorderDebug with width = "
					+ (midResWidth - (int) border));
			Log.d("NEWS_MEMORY", "setMidResBorderDebug with height = "
					+ midResHeight);
			Log.d("NEWS_MEMORY", "setMidResBorderDebug with leftMargin = "
					+ newBorder);

			if (!disableScrollButtons) {
				scrollForwardPageButton
						.setAlpha(scrollButtonAlpha);
				scrollForwardPageButton.setClickable(true);

				scrollBackPageButton
						.setAlpha(scrollButtonAlpha);
				scrollBackPageButton.setClickable(true);

				scrollForwardSectionButton
						.setAlpha(scrollButtonAlpha);
				scrollForwardSectionButton.setClickable(true);

				scrollBackSectionButton
						.setAlpha(scrollButtonAlpha);
				scrollBackSectionButton.setClickable(true);

				drawFlippingArrows(forwardLayoutParamsPageButton,
						forwardLayoutParamsSectionButton,
						backwardLayoutParamsPageButton);

			}

		} else {

			if (!disableScrollButtons) {
				drawFlippingArrows(forwardLayoutParamsPageButton,
						forwardLayoutParamsSectionButton,
						backwardLayoutParamsPageButton);
			}

			layoutParams.width = midResWidth;
			layoutParams.height = midResHeight;
			border = midResWidth - ((pageWidth * actualScale) * numberPagesToShow);

			Log.d("NEWS_MEMORY", "setMidResBorderDebug with width = "
					+ midResWidth);
			Log.d("NEWS_MEMORY", "setMidResBorderDebug with height = "
					+ midResHeight);
			Log.d("NEWS_MEMORY", "setMidResBorderDebug with border = "
					+ border);

			myScrollView.scrollTo(myScrollView.getScrollX(),
					myScrollView.getScrollY());
			layoutParams.leftMargin = 0;

			Log.d("NEWS_MEMORY", "setMidResBorderDebug with leftMargin = " + 0);
			pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
			pageNumberTextViewRight.setVisibility(View.INVISIBLE);

			if (!disableScrollButtons) {
				scrollForwardPageButton.setAlpha(0);
				scrollForwardPageButton.setClickable(false);

				scrollBackPageButton.setAlpha(0);
				scrollBackPageButton.setClickable(false);

				scrollForwardSectionButton.setAlpha(0);
				scrollForwardSectionButton.setClickable(false);

				scrollBackSectionButton.setAlpha(0);
				scrollBackSectionButton.setClickable(false);

			}

		}

		myScrollView.invalidate();
		midResView.invalidate();
	}

	private void drawFlippingArrows(
			RelativeLayout.LayoutParams forwardLayoutParamsPageButton,
			RelativeLayout.LayoutParams forwardLayoutParamsSectionButton,
			RelativeLayout.LayoutParams backwardLayoutParamsPageButton) {
		if (!disableScrollButtons) {
			if (BrasaViaUtil.getOrientation() == 0) {
				forwardLayoutParamsPageButton.topMargin = (midResHeight - forwardLayoutParamsPageButton.height) / 2;
				forwardLayoutParamsPageButton.leftMargin = midResWidth
						- forwardLayoutParamsPageButton.width;

				forwardLayoutParamsSectionButton.leftMargin = midResWidth
						- forwardLayoutParamsSectionButton.width;

				backwardLayoutParamsPageButton.topMargin = (midResHeight - forwardLayoutParamsPageButton.height) / 2;
			} else {
				forwardLayoutParamsPageButton.topMargin = (midResHeight - forwardLayoutParamsPageButton.height) / 2;
				forwardLayoutParamsPageButton.leftMargin = midResWidth
						- forwardLayoutParamsPageButton.width;

				forwardLayoutParamsSectionButton.leftMargin = midResWidth
						- forwardLayoutParamsSectionButton.width;

				backwardLayoutParamsPageButton.topMargin = (midResHeight - forwardLayoutParamsPageButton.height) / 2;
			}

		}
	}

	public void drawPage(int pageId) {
		try {

			if (pageId < pages.length) {

				PageView pageView = (PageView) midResView.findViewById(pageId
						% numSlots);

				if (pageView == null) {
					pageView = new PageView(this);
					pageView.setPageId(pageId);
					pageView.setId(pageId % numSlots);
					midResView.addView(pageView);
				} else if (pageView.pageId != pageId) {
					pageView.deleteHighlight();
					pageView.setPageId(pageId);
				}
			}
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}

	}

	/**
	 * This method handles drawing of the pages and images.
	 */
	public void handleImageDraw(String url) {

		String stringParams = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(stringParams);

		int pageId = 0;
		try {
			if (translateId != null && params.get("pageId") != null)
				pageId = translateId.get(params.get("pageId"));
		} catch (Exception e1) {
			return;
		}

		PageView pageView = (PageView) midResView.findViewById(pageId
				% numSlots);

		if (pageView != null && pageView.pageId == pageId) {
			try {
				if ("1".equals(PSetup.getInstance().get("useNewPageRenderingMethod"))) {

					final PageView pageView1 = pageView;
					String imgType = params.get("imgType");
					final int pageToPass = pageId;
                    Thread t =
                            new Thread(new Runnable() {
                                public void run() {
                                    pageView1.drawImageOffMainThread(params,
                                            pageToPass);
                                }
                            });
                    if (imgType.contentEquals("LL")) {
                        getInstance().lowQueue.addTaskFirst(t);
                    } else if (imgType.contentEquals("LT")) {
                        getInstance().midQueueT.addTaskFirst(t);
                    } else {
                        getInstance().midQueueG.addTaskFirst(t);
                    }
				} else {
                    Log.d("NEWS_MEMORY", "PAGE RENDERING DEBUG USING OLD METHOD");
					pageView.drawImage(params);
				}
			} catch (Exception e) {
				pageView.drawImage(params);
			}

		}

	}

    /**
     * Handles a page initialization.
     */
    public void handlePageInit(String url) {

        Log.d("NEWS_MEMORY", "pageToScrollToDebug in handlePageInit ");

		String stringParams = url.substring(url.indexOf("?") + 1);
        Log.d("NEWS_MEMORY", "pagesDbUpdateDebug in java in handlePageInit with params = " + stringParams);
		HashMap<String, String> params = StringUtils.getParams(stringParams);

		ArrayList<String> pagesString = new ArrayList<String>(
				Arrays.asList(params.get("pageIds").split(",")));

		pageNumbersString = new ArrayList<String>(
				Arrays.asList(params.get("pageNumbers").split(",")));

		pageIds = new ArrayList<String>(
				Arrays.asList(params.get("pageIds").split(",")));

		try {
            Log.d("NEWS_MEMORY", "pageToScrollToDebug with pageToScrollTo = " + pageToScrollTo);

			if (!pageToScrollTo.equals("")) {
				if (!NumberUtils.isNumber(pageToScrollTo)) {
                    Log.d("NEWS_MEMORY", "pageToScrollToDebug is not a number and pageNumbersString.size() = " + pageNumbersString.size());
					for (int i = 0; i < pageNumbersString.size(); i++) {
						if (pageNumbersString.get(i).equals(pageToScrollTo)) {
                            Log.d("NEWS_MEMORY", "pageToScrollToDebug i and size  = " + i + " " + pageIds.size());
							String pageIdString = pageIds.get(i);
                            Log.d("NEWS_MEMORY", "pageToScrollToDebug going to parse = " + pageIdString);
							int page = Integer.parseInt(pageIdString);
                            Log.d("NEWS_MEMORY", "pageToScrollToDebug parsed string to be = " + page);
							executeJavascript("pageToScrollToFromSetNewspaper = "
									+ page + ";");
							pageToScrollTo = "";
							break;
						}
					}
				} else {
                    Log.d("NEWS_MEMORY", "pageToScrollToDebug is a number ");
                    Log.d("NEWS_MEMORY", "indexSpecialUrlDebug in saveLastIssueAndEdition trying to parse " + pageToScrollTo);
					int page = Integer.parseInt(pageToScrollTo);
                    Log.d("NEWS_MEMORY", "indexSpecialUrlDebug in saveLastIssueAndEdition parsed = " + page);
					executeJavascript("pageToScrollToFromSetNewspaper = "
							+ page + ";");
					pageToScrollTo = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		pageWidth = (int) (Integer.parseInt(params.get("frameWidth")) * .8F);
		slotWidth = pageWidth;
		pageHeight = (int) (Integer.parseInt(params.get("frameHeight")) * .8F);

		// now for the double trucks, and shifts to pagesString!!
		ArrayList<String> doubleTrucksString = new ArrayList<String>(
				Arrays.asList(params.get("doubleTruck").split(",")));
		for (int x = 0; x < doubleTrucksString.size(); x++) {
			if (doubleTrucksString.get(x).compareTo("1") == 0) {
				amountOfDoubleTrucks++;
				x++;
				doubleTrucksString.add(x, "0");
				pagesString.add(x, "-1");
			}
		}
		doubleTrucks = new boolean[doubleTrucksString.size()];
		for (int x = 0; x < doubleTrucksString.size(); x++) {
			doubleTrucks[x] = doubleTrucksString.get(x).compareTo("1") == 0
					? true
					: false;
		}

		// change into an array of strings
		pages = new String[pagesString.size()];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = pagesString.get(i);
            Log.d("NEWS_MEMORY", "PAGES DEBUG PAGES[i] = " + pages[i]);

		}

        Log.d("NEWS_MEMORY", "PAGES DEBUG PAGESLENGTH = " + pages.length);

		translateId = new HashMap<String, Integer>();
		for (int x = 0; x < pages.length; x++) {
			translateId.put(pages[x], x);
		}

		if (pages != null && pages.length > 0) {
			midResView.setLayoutParams(new FrameLayout.LayoutParams(
					(int) (pages.length * slotWidth * actualScale),
					(int) (pageHeight * actualScale)));
		}

		fitPages();

		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",
					lun);
			executeJavascript(confirm);
		}

		midResView.removeAllViews();
		myScrollView.scrollTo(1, 1);

		drawPage(0);
		drawPage(1);

	}

	private void fitPages() {
		float newScale = getScaleToFit();
		if (newScale > 0 && newScale < maximumScale) {
			actualScale = newScale;
		}
		minimumScale = actualScale;
		setScale(actualScale);
		setMidResBorder();

	}

	public void handleFullPage(String url) {
		// Get the params passed in
		HashMap<String, String> params = BrasaViaUtil.fetchParams(url);
		int pageId = translateId.get(params.get("pageId"));
		if (PSetup.getInstance().has("machineForHR")) {
			params.put("machine", PSetup.getInstance().get("machineForHR"));
		}

		for (String key : params.keySet()) {
			params.put(key, StringUtils.decode(params.get(key)));
		}

		PageView pageView = (PageView) midResView.findViewById(pageId
				% numSlots);
		String result = "false";
		if (pageView != null && pageView.pageId == pageId) {
			pageView.handleFullPage(params);
		}

		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,%s);",
					lun, result);
			executeJavascript(confirm);
		}
	}

	public void handleDefault(String url) {

		String stringParams = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(stringParams);

		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",
					lun);
			executeJavascript(confirm);
		}

	}

	/**
	 * This method focuses in on a specific page.
	 */
	public void scrollToPage(String url) {
		fitPages();
		String stringParams = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(stringParams);
		String pageIdString = params.get("pageId");

		if (translateId != null && pageIdString != null
				&& translateId.containsKey(pageIdString)) {
			int pageId = translateId.get(pageIdString);
			try {
				if (params.get("afterArticleMode") != null
						&& params.get("afterArticleMode").equals("1")) {
					this.trackNetMetrix = false;
					this.trackAnalyticsScroll = false;
				}

			} catch (Exception e) {
				this.trackNetMetrix = true;
				this.trackAnalyticsScroll = true;
			}

			scrollToPageId(pageId);

			positionOnScrollbar = Integer.parseInt(pageIdString);

			topLeftPagePhone = pageId;
            Log.d("NEWS_MEMORY", "PAGEVIEWED DEBUG 1 SETTING PAGEVIEWED = " + pageViewed);
		}

		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",
					lun);
			executeJavascript(confirm);
		}

	}

    public float getScaleToFit() {
        float scaleToFit;
        // In fit-page mode only the width is fitted. Otherwise the smaller of the width and height
        // fits is used, e.g. min(1080/40, 1600/60) = 26.67.
        if (fitPage) {
            scaleToFit = (float) midResWidth
                    / (((float) pageWidth) * numberPagesToShow);

        } else {
            scaleToFit = Math
                    .min((float) midResWidth
                                    / (((float) pageWidth) * numberPagesToShow),
                            (float) midResHeight / pageHeight);
            // zoomForHR is only ever raised here, so the fit scale never exceeds it.
            if (scaleToFit > zoomForHR) {
                Log.d("NEWS_MEMORY", "zoomForHrDebug setting zoomForHr here 1 to value = " + scaleToFit);
                zoomForHR = scaleToFit;

            }
        }
        return scaleToFit;
    }

    public void scrollToPageId(int pageId) {

        int currentPage = pageId, scrollTo;
        if (pages.length > 0) {
            // In two-page mode an even page id moves back to the odd id before it, so a spread
            // starts on an odd slot. For example, page 4 becomes 3, and with slotWidth 40 and
            // scale 1.5 the target is 180.
            if (currentPage > 0 && numberPagesToShow == 2 && currentPage % 2 == 0)
                currentPage--;
            scrollTo = (int) (slotWidth * currentPage * actualScale);
            // the shown pages are computed from the position before it is clamped
            int pageShowedScroll = scrollTo;
            if (scrollTo <= 0) scrollTo = 1;
            myScrollView.scrollTo(scrollTo, 0);
            int displayedSlot;
            // The slot is rounded from a quarter slot in two-page mode and from half a slot
            // otherwise. For example, (180 + 10) / 1.5 / 40 = 3.16 gives slot 3.
            if (numberPagesToShow == 2)
                displayedSlot = (int) ((((myScrollView.getScrollX() + slotWidth / 4) / actualScale) / slotWidth));
            else
                displayedSlot = (int) ((((myScrollView.getScrollX() + slotWidth / 2) / actualScale) / slotWidth));

            int scrollTest = (int) (slotWidth * displayedSlot * actualScale);
            pageDisplayed = getActualPageId(scrollTest);
            Log.d("NEWS_MEMORY", "updatePageInfoDebug setting here 2 to " + pageDisplayed);
            Log.d("NEWS_MEMORY", "SHOW SLOTS AT CALLING HERE 4");
            showSlotsAt(currentPage);
            checkFullPage();
            Log.d("NEWS_MEMORY", "pageShowed debug calling here 3");
            pageShowed(pageShowedScroll + myScrollView.getWidth() / 2);
        }

        if (!disableScrollButtons) {
            // Buttons are only switched from INVISIBLE back to VISIBLE, so a button hidden some
            // other way keeps its state.
            if (currentPage == 0) {

                scrollBackPageButton.setVisibility(View.INVISIBLE);
                scrollBackSectionButton.setVisibility(View.INVISIBLE);
            } else if (scrollBackPageButton.getVisibility() == View.INVISIBLE) {
                scrollBackPageButton.setVisibility(View.VISIBLE);
                scrollBackSectionButton.setVisibility(View.VISIBLE);
            }
        }
        if (!disableScrollButtons) {
            // With special sections the forward buttons stay visible on the last page, because
            // stepping past it opens the special sections page.
            if ((currentPage == pages.length - 1) && !containsSpecialSections) {

                scrollForwardPageButton.setVisibility(View.INVISIBLE);
                scrollForwardSectionButton.setVisibility(View.INVISIBLE);
            } else if (scrollForwardPageButton.getVisibility() == View.INVISIBLE) {

                scrollForwardPageButton.setVisibility(View.VISIBLE);
                scrollForwardSectionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Zooms to the area or to the scale given by the parameters of the url.
     * @param url
     */
    public void setZoom(String url) {
        isScaling = true;
        String paramsAsString = url.substring(url.indexOf("?") + 1);
        HashMap<String, String> params = StringUtils.getParams(paramsAsString);
        int pageId = 0;
        int newScrollX = 0;
        final float OLD_SCALE = actualScale;
        int newScrollY = 0;

        // With fewer than two parameters the view returns to the minimum scale and no zoom is
        // animated.
        if (params.size() > 1) {
            pagingEnabled = false;
            // The pageId parameter has to be a key of translateId, because the looked-up value is
            // unboxed to an int.
            pageId = translateId.get(params.get("pageId"));
            float width = midResWidth;
            float height = midResHeight;
            float x = Float.parseFloat(params.get("x"));
            float y = Float.parseFloat(params.get("y"));
            float h = 0;
            float w = 0;
            float tempScale;
            if (params.get("w") != null) {
                w = Float.parseFloat(params.get("w"));
                h = Float.parseFloat(params.get("h"));
                // The area is fitted into the view. For example, a 1080x1600 view and a 400x300
                // area give min(2.7, 5.33) = 2.7, which the next branch raises to 3.0.
                tempScale = Math.min(width / w, height / h);
                // A fitted scale below minimumScale leaves actualScale unchanged.
                if (tempScale >= minimumScale && tempScale < maximumScale) {
                    Log.d("NEWS_MEMORY", "SETTING ACTUAL SCALE DEBUG 1  = " + tempScale);

                    if (tempScale > 2.5f && tempScale < 3.0f) {
                        tempScale += 0.3f;
                        Log.d("NEWS_MEMORY", "SETTING ACTUAL SCALE DEBUG 1.2  = " + tempScale);
                    }

                    actualScale = tempScale;
                } else if (tempScale >= maximumScale) {
                    Log.d("NEWS_MEMORY", "SETTING ACTUAL SCALE DEBUG 2 = " + maximumScale);
                    actualScale = maximumScale;
                }
            } else {
                // explicit scale.
                tempScale = Float.parseFloat(params.get("scale"));
                if (tempScale > 0 && tempScale < 10) {
                    Log.d("NEWS_MEMORY", "SETTING ACTUAL SCALE DEBUG 3 = " + tempScale);
                    actualScale = tempScale;
                }
            }
            // Paging stays on only while the scale is within 0.1 of the minimum, which with a
            // minimum of 0.6 means below 0.7.
            pagingEnabled = minimumScale > actualScale - .1;
            if (behaviour.equals("paginegialle")) {
                PageView p = (PageView) midResView.getChildAt(1);
                if (p != null) {
                    x /= p.pageResize;
                    y /= p.pageResize;
                    w /= p.pageResize;
                    h /= p.pageResize;
                }
                // The area is centred in the view. For example, with a width of 1080, scale 2 and
                // w 400, x moves left by (1080 - 800) / 2 / 2 = 70.
                x = x - ((width - (actualScale * w)) / 2) / actualScale;
                y = y - ((height - (actualScale * h)) / 2) / actualScale;
            }

            if (actualScale > zoomForHR) {
                PageView page = getPageView(pageId);
                if (page != null) {
                    page.clickedArea = new Rect((int) (x), (int) (y), (int) (x + w), (int) (y + h));

                }
            }
            // Page-local x becomes a strip coordinate by adding the offset of the page's slot.
            x += slotWidth * pageId;
            // While paging in two-page mode, a zoom that is not programmatic drops the area offset
            // and starts x at the left slot of the spread.
            if (pagingEnabled && pageId > 0 && numberPagesToShow == 2 && params.get("programmatically") == null) {
                if (pageId % 2 == 0) pageId--;
                x = slotWidth * pageId;
            }
            int borderToCut = 0;
            if (border > 0) {
                borderToCut = (int) (((border / 2) / actualScale));
            }

            zoomToScale(OLD_SCALE, actualScale, x + borderToCut + newScrollX, y + newScrollY);
        } else {
            actualScale = minimumScale;
        }

        // The JavaScript callbacks run only for zooms that are not programmatic, and
        // zoomedFromUser is reported once and then cleared.
        if (params.get("programmatically") == null) {
            if (!haltJSConfirm) {
                String lun = params.get("lun");
                String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
                executeJavascript(confirm);
            }
            String javaScriptToExecute = "xc_zoomed(" + actualScale + ","
                    + minimumScale + "," + zoomedFromUser + ",false)";
            zoomedFromUser = false;
            executeJavascript(javaScriptToExecute);
        }
        isScaling = false;
        // The final paging state also requires that addon is null.
        pagingEnabled = minimumScale > (actualScale - .1) && addon == null;
        Log.d("NEWS_MEMORY", "setMidResBorder debug calling here 3");
        setMidResBorder();
    }


    public PageView getPageView(int pageId) {
        PageView p;
        // The children are scanned from the end, and the first PageView with a matching id is
        // returned. The result is null when none matches.
        for (int pageIndex = midResView.getChildCount(); pageIndex >= 0; pageIndex--) {
            if (midResView.getChildAt(pageIndex) instanceof PageView) {
                p = ((PageView) midResView.getChildAt(pageIndex));
                if (p != null) {
                    if (p.pageId == pageId)
                        return p;
                }
            }
        }
        return null;
    }

    public void pageShowed(int x) {
        if (pages.length == 0) return;
        // The scaled pixel position becomes a slot index. For example, x 700 with slotWidth 40 at
        // scale 2 gives slot 8.
        int currentPage = (int) (x / (slotWidth * actualScale));

        HashMap<String, String> pageInfo = new HashMap<>();
        if (pageNumbersString != null && pageNumbersString.size() > currentPage) {
            pageInfo.put("pageTextLeft", StringUtils.replaceZeroInPageString( pageNumbersString.get(currentPage)));
            pageInfo.put("pageNumberLeft", String.valueOf(currentPage));
        }
        // The right-hand page is reported only in landscape, outside fit mode, and while no
        // article or first index is open.
        if (pageNumbersString != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !fitMode) {
            if (pageNumbersString.size() > currentPage + 1 && !articleCurrentlyOpen && !firstIndexOpened) {
                pageInfo.put("pageTextRight", StringUtils.replaceZeroInPageString( pageNumbersString.get(currentPage + 1)));
                pageInfo.put("pageNumberRight", String.valueOf(currentPage + 1));
            }
        }

        pageInfo.put("displayedPage", String.valueOf(pageDisplayed));

        SharedFunctions.sendAdvertisementMessage(18, pageInfo);

        int secondPage = currentPage;
        if (pages.length > pageDisplayed) {
            updatePageInfoNew(pageDisplayed);
            comingFromButtonClick = false;
        }

        if (pages.length > currentPage) {

            // The second page is the next slot only in two-page mode and only when that slot
            // exists. Otherwise it equals currentPage.
            if (!(numberPagesToShow == 1 || pages.length <= currentPage + 1))
                ++secondPage;
            else if (pages.length <= currentPage)
                secondPage = currentPage = pages.length - 1;

            // Send currently displayed pages info
            if (currentPage >= 0 && currentPage < pages.length) {
                // Page entries are placed into the JavaScript unquoted and parsed with
                // Integer.parseInt below, so they must be integer strings.
                String js = "xc_pageShow(" + pages[currentPage] + "," + pages[secondPage] + ",false);";
                executeJavascript(js);
                if (popupIsShowing) {
                    if (pages[currentPage] != null) {
                        TextView pageNum = (TextView) popupLayout.findViewById(R.id.pageNum);
                        TextView pageName = (TextView) popupLayout.findViewById(R.id.pageName);
                        positionOnScrollbar = Integer.parseInt(pages[currentPage]);

                        Integer pageNumber = pageNumbers.get(positionOnScrollbar);
                        if (pageNumber != null) {
                            pageNum.setText(String.valueOf(pageNumber));
                        }

                        // Names are keyed by the page number, not by the scrollbar position.
                        String currentPageName = pageNames.get(pageNumber);

                        Log.d("NEWS_MEMORY", "123456789 " + currentPageName + " " + SplashActivity.paperName);
                        // A name equal to the paper name is not shown, and both fields are
                        // cleared.
                        if (currentPageName != null && !currentPageName.equalsIgnoreCase(SplashActivity.paperName))
                            pageName.setText(currentPageName);
                        else {
                            pageName.setText("");
                            pageNum.setText("");
                        }
                    }

                    SeekBar bar = (SeekBar) popupLayout.findViewById(R.id.seekBar);
                    bar.setProgress(positionOnScrollbar);

                } else {
                    positionOnScrollbar = Integer.parseInt(pages[currentPage]);
                    Log.d("NEWS_MEMORY", "123456789 PSN ON SCROLL BAR " + positionOnScrollbar);

                }
                if (positionOnScrollbar < 0)
                    positionOnScrollbar = 0;

            }
        }
    }

    public boolean zoomToScale(float old, float m, float x, float y) {
        mySeekBarViewController.hideBar();
        isScaling = true;
        int stepDir;
        float newScale;
        float sc;
        if (old < m)
            sc = 0.1f;
        else
            sc = -0.1f;

        if (old < m)
            stepDir = 1;
        else
            stepDir = -1;

        float oldScrollX, oldScrollY, newScrollX, newScrollY;

        // The current scroll is turned into unscaled page coordinates by dividing by the old
        // scale, the same units as x and y.
        oldScrollX = myScrollView.getScrollX() / old;
        oldScrollY = myScrollView.getScrollY() / old;
        newScrollX = x;
        newScrollY = y;
        float diffScrollX = newScrollX - oldScrollX;
        float diffScrollY = newScrollY - oldScrollY;
        float steps, xx, yy;
        float intermediate_scrollx;
        float intermediate_scrolly;
        float p = old / m;
        // When the scale does not change, 1.2 is used as the starting scale so that the step
        // direction, the ratio p and the interpolation below start from a scale other than the
        // target.
        if (m == old) {
            old = 1.2f;
            if (old < m) {
                stepDir = 1;
            } else
                stepDir = -1;
            if (old < m) {
                sc = 0.1f;
            } else
                sc = -0.1f;
            oldScrollX = myScrollView.getScrollX() / old;
            oldScrollY = myScrollView.getScrollY() / old;
            newScrollX = x;
            newScrollY = y;
            diffScrollX = newScrollX - oldScrollX;
            diffScrollY = newScrollY - oldScrollY;
            p = old / m;
        }

        for (newScale = old; stepDir > 0 ? newScale < m : newScale > m; newScale += sc) {
            if (newScale < minimumScale || newScale > maximumScale)
                continue;
            HashMap<String, Float> params = new HashMap<>();
            params.put("newScale", newScale);
            steps = (m - newScale) / (m - old);

            intermediate_scrollx = oldScrollX + diffScrollX;
            intermediate_scrolly = oldScrollY + diffScrollY;

            xx = newScale * intermediate_scrollx
                    - steps * diffScrollX * old;
            yy = newScale * intermediate_scrolly
                    - steps * diffScrollY * old;
            params.put("scrollX", xx);
            params.put("scrollY", yy);

            try {
                Thread.sleep(4);
            } catch (InterruptedException ex) {
            }
        }
        // The final frame is posted only when the target lies within the allowed range; params
        // carries the keys that performZoomToScale reads.
        if (!(m < minimumScale) && !(m > maximumScale)) {
            HashMap<String, Float> params = new HashMap<>();
            params.put("newScale", m);

            // Whenever p differs from 1 this ratio is exactly 1, so the final frame scrolls to the
            // target point times the new scale, e.g. x 100 at scale 2 gives scrollX 200.
            float step2 = (m / m - p) / (1 - p);

            intermediate_scrollx = oldScrollX + diffScrollX * step2;
            intermediate_scrolly = oldScrollY + diffScrollY * step2;

            xx = m
                    * intermediate_scrollx;
            yy = m
                    * intermediate_scrolly;
            params.put("scrollX", xx);
            params.put("scrollY", yy);
            Log.d("NEWS_MEMORY", "SCALING DEBUG WITH newScale = " + m);
            Log.d("NEWS_MEMORY", "SCALING DEBUG WITH scrollX = " + xx);
            Log.d("NEWS_MEMORY", "SCALING DEBUG WITH scrollY = " + yy);
            sendMainThreadMessage(2, params);
        }

        if (old == m)
            myScrollView.scroll((int) (x * m), (int) (y * m));

        sendMainThreadMessageDelayed(3, 1000, null);
        sendMainThreadMessageDelayed(3, 5000, null);
        return true;
    }

    public void performZoomToScale(HashMap<String, Float> params) {
        float newScale = params.get("newScale");
        // The container spans every slot at the new scale. For example, 20 pages of slotWidth 40
        // at scale 2 give a width of 1600.
        midResView.setLayoutParams(new FrameLayout.LayoutParams(
                (int) ((pages.length * slotWidth) * newScale),
                (int) ((pageHeight) * newScale)));
        int pageIndex;
        for (pageIndex = midResView.getChildCount(); pageIndex >= 0; pageIndex--) {
            if (midResView.getChildAt(pageIndex) instanceof PageView) {
                PageView pageView = ((PageView) midResView.getChildAt(pageIndex));
                if (pageView != null) {
                    pageView.setScale(newScale);
                }

            }
        }
        int scrollx = (int) (params.get("scrollX") + 0);
        int scrolly = (int) (params.get("scrollY") + 0);
        Log.d("NEWS_MEMORY", "123456789 CHECKING SCREEN " + screenDensity);
        float correction = 0;
        // The pointer correction applies to a single zoom only: 200 density-independent pixels up
        // and left, e.g. 400 px at density 2.
        if (comingFromShowPointer) {
            comingFromShowPointer = false;
            correction = 200 * screenDensity;
        }
        myScrollView.scroll((int) (scrollx - correction), (int) (scrolly - correction));
    }


    /**
     * Handles the previous page button click.
     *
     * @param v
     */
    public void scrollBackPageButtonClicked(View v) {
        if (!disableScrollButtons) {
            comingFromButtonClick = true;
            int scrollTo;
            // This is the slot nearest the current position, minus one page or one spread.
            int pageId = (int) (((myScrollView.getScrollX() + slotWidth / 2) / actualScale) / slotWidth) - numberPagesToShow;
            // In two-page mode even ids move to the odd id before them. For example, 0 becomes -1,
            // and the resulting negative scroll is clamped to 1.
            if (pageId >= -1 && numberPagesToShow == 2 && pageId % 2 == 0)
                pageId--;

            scrollTo = (int) (slotWidth * pageId * actualScale);
            int pageShowedScroll = scrollTo;
            if (scrollTo <= 0) scrollTo = 1;
            // The running fling is stopped so that it does not fight the new smooth scroll.
            myScrollView.mScroller.abortAnimation();
            myScrollView.smoothScrollTo(scrollTo, 0);
            // Unlike in scrollToPageId, the displayed page comes from the clamped target.
            pageDisplayed = getActualPageId(scrollTo);
            showSlotsAt(pageId);
            pageShowed(pageShowedScroll + myScrollView.getWidth() / 2);

            sendMainThreadMessageDelayed(1, 500, null);

        }
    }

    public void scrollForwardPageButtonClicked(View v) {

        if (!disableScrollButtons) {
            comingFromButtonClick = true;
            int pageId = (int) (((myScrollView.getScrollX() + slotWidth / 2) / actualScale) / slotWidth) + numberPagesToShow;
            if (pageId >= 1)
                hideBackButtons = false;
            if (pageId >= 0 && numberPagesToShow == 2 && pageId % 2 == 0)
                pageId--;

            int scrollTo = (int) (slotWidth * pageId * actualScale);
            int pageShowedScroll = scrollTo;
            // The target stays at least 1 px before the last full spread. For example, a 1600 wide
            // container with two 40 slots at scale 2 allows at most 1439.
            int scrollLimit = midResView.getWidth() - (int) (slotWidth * numberPagesToShow * actualScale);
            if (scrollTo >= scrollLimit)
                scrollTo = scrollLimit - 1;
            pageDisplayed = getActualPageId(scrollTo);
            myScrollView.smoothScrollTo(scrollTo, 0);
            showSlotsAt(pageId);
            pageShowed(pageShowedScroll + myScrollView.getWidth() / 2);

            sendMainThreadMessageDelayed(1, 500, null);

            // A page id equal to pages.length means the user stepped past the last page.
            if (pageId == pages.length) {
                openSpecialSectionsOptionPage();
            }
        }

    }

    public void scrollBackSectionButtonClicked(View v) {
        Log.d("NEWS_MEMORY", "scrollBackSectionButtonClicked debug");

        if (!disableScrollButtons) {
            try {

                try {
                    // When the setting is "1", every page view is removed, even if there are no
                    // pages.
                    if ("1".equals(PSetup.getInstance().get("useNewPageRenderingMethod")))
                        midResView.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pages.length == 0)
                    return;

                // Pending page tasks are dropped before the jump to another section.
                lowQueue.dumpAllTasksAndRestart();
                midQueueT.dumpAllTasksAndRestart();
                midQueueG.dumpAllTasksAndRestart();

                comingFromBackSectionButton = true;
                // pageViewed is clamped into 0 to pages.length - 1 before it is used as an index.
                if (pageViewed < 0)
                    pageViewed = 0;
                if (pageViewed >= (pages.length)) {
                    pageViewed = (pages.length) - 1;
                }

                String javaScriptToExecute = "xc_scrollBackSection("
                        + pages[pageViewed] + ");";
                executeJavascript(javaScriptToExecute);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
	
	public void scrollForwardSectionButtonClicked(View v){

		if (disableScrollButtons) {
			return;
		}

		
		try {
			comingFromButtonClick = true;

			// free memory if desired 
			try{
				if("1".equals( PSetup.getInstance().get("useNewPageRenderingMethod"))){
					midResView.removeAllViews();				
				}						
			}catch(Exception e1){e1.printStackTrace();}

			if(pages.length!=0){
				lowQueue.dumpAllTasksAndRestart();
				midQueueT.dumpAllTasksAndRestart();
				midQueueG.dumpAllTasksAndRestart();
				Log.d("NEWS_MEMORY", "123456789987654321" + " forward section button pages[pageShowed] and pageShowed = " + pages[pageShowed] + " " + pageShowed );
				comingFromForwardSectionButton=true;
				if(pageViewed>=pages.length){
					pageViewed = pages.length-1;  
				}

				if(pageViewed>=0){
					executeJavascript("xc_scrollForwardSection("+pages[pageViewed]+");");
				} else {
					executeJavascript("xc_scrollForwardSection("+pages[0]+");");
				}
				if(pageViewed==pages.length-1)
				{
					openSpecialSectionsOptionPage();				
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	
	
	public void handleHighlight(String url){
		String params1 = url.substring(url.indexOf("?")+1);

		HashMap<String,String> params = StringUtils.getParams(params1);

		int pageId=-1;
		try {
			if(params.get("pageId")!=null){
				if(params.containsKey("pageId") && translateId!=null){
					pageId=translateId.get(params.get("pageId"));					
				}
			}
		} catch (Exception e) {
			
		}
		
		for(int x = midResView.getChildCount(); x>=0; x--){
			PageView pageView = (PageView) midResView.getChildAt(x);
			if(pageView!=null){
				if(pageView.pageId==pageId){
					pageView.handleHighlight(params);						
				}else{
					pageView.deleteHighlight();
				}
			}
		}		

		
		if(!haltJSConfirm ){
			String lun=params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",lun);
			executeJavascript(confirm);
		}
		
	}
	
	public void openSelect(String url){
		String params1 = url.substring(url.indexOf("?")+1);

		HashMap<String,String> params = StringUtils.getParams(params1);
		
		
		if(!haltJSConfirm ){
			String lun=params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",lun);
			executeJavascript(confirm);
		}
	}
	
	public void openBrowser(final String url) {
		String params1 = url.substring(url.indexOf("?")+1);
		HashMap<String,String> params = StringUtils.getParams(params1);		
		String urlName = "";	

		try {
			//check params for movings
			if(params.get("copyrighturl") != null){
				urlName =URLDecoder.decode(params.get("copyrighturl"),"UTF-8");					
			}else{
				urlName = "";
			}		

			String moving = params.get("moving");

			if(moving!=null && moving.equals("1")){
				return;
			}		

			//a reddit, facebook or twitter share is not tracked
			if(urlName.equals("") && !url.startsWith("http://reddit.com") && !url.startsWith("http://www.facebook.com") && !url.startsWith("https://twitter.com"))
			{
				if(params.get("url") != null){
					urlName =URLDecoder.decode(params.get("url"),"UTF-8");					
				}else{
					urlName = "";
				}
				
				String date = params.get("date");
				String pageNumber = params.get("label");
				String artId = params.get("article");
				String edition = params.get("edition");

				//enable google analytics
				if(UA!=null && urlName != null && !urlName.equals("")
						&& date != null && !date.equals("")
						&& pageNumber != null && !pageNumber.equals("")
						&& artId != null && !artId.equals("")
						&& edition != null && !edition.equals(""))
				{
					try {
						String path = "/"+SharedVariables.gaBreakout+"/clickThroughs/" + urlName.replaceAll("/", "|") + "/" + date + "/" + edition + "/"+ pageNumber + "/" +artId +"/article";

						//remp-Analytics
						try {
							Log.d("NEWS_MEMORY", "AnalyticsService Debug track path" + " 106 " + path);
							//remp analytics - Send a second message when a click on a link is registered.
							if(PSetup.getInstance().has("rempAccount")){
								SharedFunctions.sendRempAccountAddressMessage(PSetup.getInstance().get("rempAccount").concat("?r=").concat(URLEncoder.encode(artId, "UTF-8")),mContext);
							}
							SharedFunctions.sendAnalyticsMessage(5, path ,new GoogleAnalyticsModel().setValue("devicename", Build.MODEL).setValue("type", "read").setValue("apptype","ePaper").setValue("date", date).setValue("paper", edition).setValue("pagenumber", pageNumber).setValue("articleid", artId).setValue("url", URLDecoder.decode(urlName,"UTF-8").toLowerCase().replaceAll(" ", "_")).setValue("devicetype", getResources().getString(R.string.isTabletStr)));	
						} catch (UnsupportedEncodingException uee) {
							uee.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			//handle the open of url
			try {
				if(params.get("copyrighturl") != null){
					urlName =URLDecoder.decode(params.get("copyrighturl"),"UTF-8");					
				}else{
					urlName = "";
				}		

				if("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))){
					Intent intent1 = new Intent(getApplicationContext(), InAppBrowser.class);
					SharedVariables.shouldSetTriggerFlag = false; 
					intent1.putExtra("URLTOLOAD", urlName);
					startActivity(intent1);
					return;
				}
				
				if (urlName != null && urlName.compareTo("") != 0) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlName));
					startActivity(myIntent);
				}
				return;
			} catch (Exception e2) {
				//fall back to a plain view intent below
			}
		} catch (Exception e) {
			return;
		}

		try {
			if(params.get("copyrighturl") != null){
				urlName =URLDecoder.decode(params.get("copyrighturl"),"UTF-8");					
			}else{
				urlName = "";
			}		

			if (urlName != null && urlName.compareTo("") != 0) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlName));
				startActivity(myIntent);
			}
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}
	
	public void getLatestIssue(){
		Log.d("NEWS_MEMORY", "321654879"+" in get latest in java");
		String toexecute = "DB_checkLocalIssues(7)";
		executeJavascript(toexecute);
	}
	
	public void confirmLoadLatest(){
		Log.d("NEWS_MEMORY", "321654879" +" in confirmLoadLatest in java");
		final OptionPage myOptionPage=(OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");
		if(myOptionPage!=null){
			Log.d("NEWS_MEMORY", "123546879" +" optionpage is not null");
			myOptionPage.loadUrlFromBrasaVia("confirmLoadLast");
		}
		Log.d("NEWS_MEMORY", "321654879" +" in confirmLoadLatest in java 2");		
	}
	
	public void readDefaultParams(){

		if(getIntent()!= null){
			if(getIntent().getData()!=null){
				List<String> param = getIntent().getData().getPathSegments();


				if (param != null && param.size() > 0) {

					String toexecute = "login_plugin_token_autologin2("+JSONObject.quote(param.get(0))+")" ;
					executeJavascript(toexecute);

					String[] arrParams = param.get(0).split("&");
					map = new HashMap<String, String>();
					for (String s : arrParams) {
						String[] arrSplit = s.split("=");

						if (arrSplit.length == 2) // we need valid token pairs
						{
							map.put(arrSplit[0], arrSplit[1]);
							if(arrSplit[0].equals("pSetup"))
							{
								pSetup = arrSplit[1];
							}
						}
					}
				}
			}

			if(getIntent().getStringExtra("pSetupForce")!=null)
			{
				String psf=getIntent().getStringExtra("pSetupForce");
				if(psf!=null && !psf.equals("")){
					pSetup = getIntent().getStringExtra("pSetupForce");
				}
			}
			optionPageTabToOpen =  getIntent().getStringExtra("optionPageTab");
		}

		if(map != null && map.containsKey("token"))
			SharedPreferencesUtils.setString(getApplicationContext(), "enter2", "TOKEN", StringUtils.encode(map.get("token")));

		try {			

			if(PSetup.getInstance().has("subPath"))
			{
				version = PSetup.getInstance().get("subPath");

			}
			else{
				version="";
			}

			String pageWidthString= PSetup.getInstance().get("ipadFrameWidth");

			UA = PSetup.getInstance().get("googleAnalyticsAccount");
			UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");

			if(UA!=null)
			{//load google analytics
				//detect phone or tablet
				if(applicationId.contains("amazon"))
				{
					if(SharedFunctions.isTablet(mContext))
					{
						SharedVariables.gaBreakout="KindleFire";
					}
					else
					{
						SharedVariables.gaBreakout="KindlePhone";
					}
				}
				else
				{
					if(SharedFunctions.isTablet(mContext))
					{
						SharedVariables.gaBreakout="Android";
					} 
					else
					{
						SharedVariables.gaBreakout="AndroidPhone";
					}
				}
			}

			remp = PSetup.getInstance().get("rempAccount");
			adobeAnalyticsRSID = PSetup.getInstance().get("adobeAnalyticsRSID");
			adobeAnalyticsPropsList = PSetup.getInstance().get("adobeAnalyticsPropsList");

			pageWidth=0;
			if(pageWidthString!=null)
			{
				pageWidth=Integer.parseInt(pageWidthString);
			}

			String pageHeightString= PSetup.getInstance().get("ipadFrameHeight");

			pageHeight=0;
			if(pageHeightString!=null)
			{
				pageHeight=Integer.parseInt(pageHeightString);
			}

			slotWidth = pageWidth;
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void confirmToJavascript(String lun, boolean status){
		if(!haltJSConfirm){
			String confirm = String.format("xc_msg_process_finished(%s,%b);",lun, status);
			executeJavascript(confirm);
		}
	}

	public void refreshLayoutForPSetup(String pSetup, String machine, OnDownloadFinishListener listener) throws UnsupportedEncodingException {
		String versionName = "2.7.82";
		// an empty machine falls back to the default server
		String url = (StringUtils.isStringNullOrEmpty(machine) ? StringUtils.addProtocolDefault(SharedFunctions.getServerName(getBaseContext())) : machine)
				+ "/default_android.php?pSetup=" + pSetup + "&action=message&version="
				+ ApplicationUpdate.getJavascriptVersion(webAppUrl) + "&layoutversion=&isAndroid=" + versionName
				+ "&hash=&email=&notify_edition_published=&MACHINEID=" + BrasaViaUtil.getMachineId() + "&packageId="
				+ applicationId;
		new DownloadTask(listener).execute(new String[]{url});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {	

		int pageNum = Math.round((pages.length*progress)/1000f);
		String script = "xcj_getCatLocalSection("+ pageNum +");";
		executeJavascript(script);

	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int pageNum = (int) ((pages.length*seekBar.getProgress())/1000f);
		scrollToPageId( pageNum);
	}

	public void closeSeekBar(View v){
		mySeekBarViewController.hideBar();
	}

	public void loadUrl(String url){
		myWebView.loadUrl(url);
	}

	@Override
	public void onLowMemory() {		
	}

	public void showOfflineMessage(){
		executeJavascript("showOfflineMessage();");
	}

	public void showOfflineMenu(boolean showIssuesOnDevice){
		items = new ArrayList<String>();
		savedIssues= getSavedIssues();
		

		if(savedIssues != null)
		{
			for (int i = 0, len = savedIssues.length(); i < len; i++) {
				JSONObject savedIssue;
				try {
					savedIssue = savedIssues.getJSONObject(i);
					if (savedIssue.getString("paper")!=null && savedIssue.getString("issue") !=null){

						String date = savedIssue.getString("issue");

						if(getResources().getString(R.string.language).equalsIgnoreCase("english")){
							date=date.substring(4,6)+"/"+date.substring(6,8)+"/"+date.substring(0,4);
						} else if(getResources().getString(R.string.language).equalsIgnoreCase("french")){

							date=date.substring(4,6)+"/"+date.substring(6,8)+"/"+date.substring(0,4);
							try {
								SimpleDateFormat sdformat = new SimpleDateFormat("EEEE", Locale.FRENCH);
								String dayOfTheWeek = sdformat.format(new Date(date));
								date = dayOfTheWeek+" "+savedIssue.getString("issue").substring(6,8)+"."+savedIssue.getString("issue").substring(4,6)+"."+savedIssue.getString("issue").substring(0,4);
							} catch (Exception e) {
								date = savedIssue.getString("issue").substring(6,8)+"."+savedIssue.getString("issue").substring(4,6)+"."+savedIssue.getString("issue").substring(0,4);
							}
						} else if(getResources().getString(R.string.language).equalsIgnoreCase("german")){

							date=date.substring(4,6)+"/"+date.substring(6,8)+"/"+date.substring(0,4);
							try {
								SimpleDateFormat sdformat = new SimpleDateFormat("EEEE", Locale.GERMAN);
								String dayOfTheWeek = sdformat.format(new Date(date));
								date = dayOfTheWeek+" "+savedIssue.getString("issue").substring(6,8)+"."+savedIssue.getString("issue").substring(4,6)+"."+savedIssue.getString("issue").substring(0,4);
							} catch (Exception e) {
								date = savedIssue.getString("issue").substring(6,8)+"."+savedIssue.getString("issue").substring(4,6)+"."+savedIssue.getString("issue").substring(0,4);
							}

						} else {
							date=date.substring(4,6)+"/"+date.substring(6,8)+"/"+date.substring(0,4);
						}
						
						Log.d("NEWS_MEMORY", "OFFLINE DEBUG 6."+" date = " + date);

						String issueAsString = savedIssue.getString("edition")+" - "+ date;

						Log.d("NEWS_MEMORY", "OFFLINE DEBUG 7."+" date = " + date);	

						items.add(issueAsString);

					}
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
		}

		if(items.size()>0 && showIssuesOnDevice){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			selectedItem = items.get(0);
			itemIndex=0;

			try {
				if("1".equals( PSetup.getInstance().get("isNNB"))){
					builder.setTitle(Translator.getInstance().offlineIssuesNNB);
				}else{
					builder.setTitle(Translator.getInstance().offlineIssues);
				}			
			} catch (Exception e2) {
				builder.setTitle(Translator.getInstance().offlineIssues);
			}


			builder.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {                 	
					if (item >= items.size()) {
						item = 0;	    	            
					}
					itemIndex = item;
					selectedItem = items.get(item);
				}
			});

			builder.setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

					JSONObject issueToLoad;
					try {
						issueToLoad = (JSONObject) savedIssues.get(itemIndex);
						String pSetupGlobal;       	 
		         	 pSetupGlobal = SharedPreferencesUtils.getString(getApplicationContext(),"enter2",issueToLoad.getString("edition"));   	              
		         	 if (StringUtils.isStringNullOrEmpty(pSetupGlobal))
		         	 {
		         		pSetupGlobal = getString(R.string.pSetup);
		         	 }
							
						String myResult = "javascript: xc_setNewspaperAndRead(\""+pSetupGlobal+"\",\""+BrasaViaUtil.getMachineId()+"\",\""+issueToLoad.getString("issue")+"\",\""+issueToLoad.getString("edition")+"\",\""+issueToLoad.getString("paper")+"\");art_closeTextArticle();";
						executeJavascript(myResult);
					} catch (JSONException e) {						
						e.printStackTrace();
					}
				}
			});

			try {
				if("1".equals( PSetup.getInstance().get("isNNB"))){
					builder.setNegativeButton(Translator.getInstance().confirmCancelNNB, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).setCancelable(true);
				}else{
					builder.setNegativeButton(Translator.getInstance().confirmCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).setCancelable(true);
				}		
			} catch (Exception e1) {
				builder.setNegativeButton(Translator.getInstance().confirmCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).setCancelable(true);
			}

			
			
			AlertDialog offlineMenu = builder.create();
			offlineMenu.show();            
		}else if(items.size()==0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Translator.getInstance().offlineNoIssues);
			builder.setPositiveButton(Translator.getInstance().confirmExit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			});
			AlertDialog offlineMenu = builder.create();
			offlineMenu.show();
		}
	}

	public void clearPageViewsOnLowMemory(int pageId)
	{
		try
		{ 
			for (int x = midResView.getChildCount(); x >= 0; x--)
			{
				if (midResView.getChildAt(x) instanceof PageView)
				{
					PageView pvMid = (PageView) midResView.getChildAt(x);
					if (pvMid.pageId != pageId)
					{
						pvMid.clearOnLowMemory();
					}
				}
			}
			System.gc();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void chooseHybrid(View v)
	{
		executeJavascript("chooseHybrid();");
	}

	private JSONArray getSavedIssues() {

		JSONArray savedIssues = new JSONArray();
		try {
			final String topLevelPath = localStorage + "database.db";

			String where = "";
			String[] whereArgs = null;
			if (PSetup.getInstance().has("xpaper")) {
				where = "WHERE db_paper = ? ";
				whereArgs = new String[] { String.valueOf(PSetup.getInstance().get("xpaper")) };
			}

			// open the database in read-only mode
			SQLiteDatabase topLevelDb = SQLiteDatabase
					.openDatabase(topLevelPath, null, SQLiteDatabase.OPEN_READONLY);
			Cursor topLevelCursor = topLevelDb.rawQuery("SELECT * FROM databases " + where + " ORDER BY db_issue DESC, db_edition ASC", whereArgs);

			if (topLevelCursor.moveToFirst()) {
				int dbFilenameIndex = topLevelCursor.getColumnIndex("db_filename");
				int dbEditionIndex = topLevelCursor.getColumnIndex("db_edition");
				int dbIssueIndex = topLevelCursor.getColumnIndex("db_issue");
				int dbPaperIndex = topLevelCursor.getColumnIndex("db_paper");
				do {

					JSONObject singleIssue = new JSONObject();

					String editionString = dbEditionIndex == -1 ? "" : topLevelCursor.getString(dbEditionIndex);
					String issueString = dbIssueIndex == -1 ? "" : topLevelCursor.getString(dbIssueIndex);
					String paperString = dbPaperIndex == -1 ? "" : topLevelCursor.getString(dbPaperIndex);

					if (dbFilenameIndex != -1) {

						String issueDbPath = localStorage + topLevelCursor.getString(dbFilenameIndex);
						SQLiteDatabase issueDb = SQLiteDatabase.openDatabase(issueDbPath, null, SQLiteDatabase.OPEN_READONLY);
						Cursor issueCursor = issueDb.rawQuery("SELECT filename FROM pages WHERE 1 ORDER BY pages.edition,pages.page limit 1", null);

						if (issueCursor.moveToFirst()) {


							issueCursor.close();
							issueDb.close();
						}

					}

					singleIssue.put("edition", editionString);
					singleIssue.put("issue", issueString);
					singleIssue.put("paper", paperString);

					savedIssues.put(singleIssue);

				} while (topLevelCursor.moveToNext());

				topLevelCursor.close();
				topLevelDb.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savedIssues;
	}
	
	
	public static void changeNetwork(int networkVar)
	{		
		SharedPreferencesUtils.setString(mContext2, "enter2", "network", String.valueOf(networkVar));
		executeJavascript("xc_refresh_settings_variables(" + networkVar + ")");
	} 

	public static void changeNetwork()
	{
		executeJavascript("xc_refreshNetworkSetting()");
	} 

	public SharedPreferences getBrasaViaPreferences()
	{
		return getSharedPreferences(BrasaVia.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	public static String manipulatePdf(String src) throws IOException, DocumentException {
		String pathToUse = src.substring(0, src.length() - 4);
		pathToUse = pathToUse + "_rotated.pdf";

		PdfReader reader = new PdfReader(src);
		int n = reader.getNumberOfPages();
		// Changing the orientation
		for (int i = 1; i <= n; i++) {
			PdfDictionary pageDict = reader.getPageN(i);
			pageDict.put(PdfName.ROTATE, new PdfNumber(0)); // Note this will overwrite any existing rotation
		}
		// Saving the modified dictionary
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(pathToUse));
		stamper.close();
		reader.close();
		return pathToUse;
	}

	public String downloadZippedImages(String toLoad, String localUrl)
	{
		try
		{
			toLoad = URLDecoder.decode(toLoad, Charset.defaultCharset().displayName());
			localUrl = URLDecoder.decode(localUrl, Charset.defaultCharset().displayName());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			String target = dataStorage + localUrl.substring(1) + "archive.zip";
			if (!isInsideFolder(dataStorage, target))
				throw new IOException("Path outside of data storage: " + localUrl);
			WebUtil.saveUrl(target, toLoad, localTempFolder);
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return dataStorage + localUrl.substring(1) + "archive.zip";
	}

	public void checkIfZippedImagesDownloadQueueIsEmpty()
	{
		if (!zippedImagesDownloadQueue.isEmpty())
		{
			while (!zippedImagesDownloadQueue.isEmpty())
			{
				final String url = zippedImagesDownloadQueue.removeFirst();
				String stringParams = url.substring(url.indexOf("?") + 1);
				HashMap<String, String> params = StringUtils.getParams(stringParams);
				downloadZippedImages(params.get("toLoad"), params.get("localUrl"));

				Thread t = new Thread()
				{
					public void run()
					{ 
						extractZippedImages(params.get("localUrl"), params.get("pageId"), params.get("lun"));
					}

					void extractZippedImages(String localUrl, String pageId, String lun)
					{
						ArrayList<String> imageFiles = null;
						try
						{
							if (isInsideFolder(dataStorage, dataStorage + localUrl + "archive.zip"))
								imageFiles = BrasaViaUtil.getFileListAndExtractAll(dataStorage + localUrl + "archive.zip", dataStorage, localStorage);
						} catch (Exception e)
						{
							e.printStackTrace();
						}

						if (imageFiles != null)
						{
							Iterator<String> it = imageFiles.iterator();
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							int width, height;
							while (it.hasNext())
							{
								String imageFile = it.next();
								String imageType = "";

								if (!imageFile.endsWith("pagetext.pdf")) {
									BitmapFactory.decodeFile(dataStorage + localUrl + imageFile, options);
									width = options.outWidth;
									height = options.outHeight;
								}
								else {
									width = 100;
									height = 100;
								}
								if (!imageFile.endsWith("pagetext.pdf") && !imageFile.endsWith("text.gif"))
								{
									if (imageFile.endsWith("graph.jpg"))
										imageType = "LG";
									else if (imageFile.endsWith("low.jpg"))
										imageType = "LL";

								} else
								{
									imageType = "LT";
								}

								if (imageType.compareTo("") != 0)
								{
									final String query = 
										String.format("INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES ('%s', '%s', '%s', '%s', '%s')", pageId, imageType, "." + localUrl + imageFile, width, height);

									String lunForLastCall = "";

									if (!it.hasNext())
										lunForLastCall = lun;
									String javascriptCall = String.format("xc_insertImage(\"" + query + "\", '%s');", lunForLastCall);
									executeJavascript(javascriptCall);
								}
							}
						} else
						{
							String javascriptCall = 
								String.format("xc_msg_process_finished('%s',true); " +
										"xc_ajax_process_finished('%s',true);", lun, lun);
							executeJavascript(javascriptCall);
						}
					}
				};

				t.setName("ExtractZippedImagesThread");
				t.start();
			}
		}
	}

	public void checkIfMultiZipDownloadQueueIsEmpty()
	{
		if (!multiZippedImagesDownloadQueue.isEmpty())
		{
			while (!multiZippedImagesDownloadQueue.isEmpty())
			{
				final String url = multiZippedImagesDownloadQueue.removeFirst();

				new Thread(new Runnable(){					
					public void run()				
					{	

						// extracting from the passed in url
						String stringParams = url.substring(url.indexOf("?") + 1);
						HashMap<String, String> params = StringUtils.getParams(stringParams);

						String urlToDownload = URLDecoder.decode(params.get("toLoad"));
						String baseLocalUrl = params.get("baseLocalUrl");
						String filenamesPlusPageId = params.get("filenamesPlusPageId");
						String lun = params.get("lun");

						String finalBaseLocalUrl = baseLocalUrl.concat(String.valueOf(Math.random()) + "-multizipDownload.zip");

						// setup the parameters to pass into DownloadFileTask class
						String filesDir = BrasaVia.this.getFilesDir().toString();

						String fullLocalPath = filesDir.concat(finalBaseLocalUrl);
						String basePath = filesDir.concat(baseLocalUrl);

						try
						{
							if (!isInsideFolder(filesDir, fullLocalPath) || !isInsideFolder(filesDir, basePath))
								return;
						} catch (Exception e)
						{
							e.printStackTrace();
							return;
						}

						// list containing pageItems
						ArrayList<pageItem> pItems = new ArrayList<pageItem>();

						//parse the filenamesPlusPageId to get the filenames and the pageID
						String[] pItemStringArray = filenamesPlusPageId.split(",");						
						for (int gg= 0; gg < pItemStringArray.length; gg++)
						{
							String[] splitNameNumber = pItemStringArray[gg].split("pageID");
							String name = splitNameNumber[0];
							int pageId = Integer.parseInt(splitNameNumber[1]);
							pageItem toAdd = new pageItem(pageId, name);
							pItems.add(toAdd);
							Log.d("NEWS_MEMORY", "multiZippedImagesDownloadQueue download url filename = " + name + " id = " + pageId);							
							pItemsId.put(name, String.valueOf(pageId));
						}						

						//setting up the downloadfiletask class
						DownloadFileParams  mDownloadFileParams = new DownloadFileParams(urlToDownload, fullLocalPath, "1");
						DownloadFileTask downloadFile = new DownloadFileTask(Translator.getInstance().loading);

						// we need to register a callback in this class.
						downloadFile.registerCallback(new addPagesToDatabase(filenamesPlusPageId, basePath, lun));

						downloadFile.execute(mDownloadFileParams);
						multizipTasks.add(downloadFile);
					}
				}).start();
			}
		}
	}

	public static void getPageNumbersInDb()
	{
		pageNames = new SparseArray<String>();
		pageNumbers = new SparseIntArray();

		if (popupIsShowing && popupLayout != null)
		{
			popupIsShowing = false;
			Log.d("NEWS_MEMORY", "123456789 CLOSE THE POPUP IN GETPAGENUMBERSINDB");
			ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
			closeButton.performClick();
		}
		Log.d("NEWS_MEMORY", "123456789 IN GET PAGE NUMBERS IN DB");

		Log.d("NEWS_MEMORY", "123456789 IN ON CREATE");
		final String tempLocalStorage = localDirectoryForPages;
		final String topLevelDbPath = tempLocalStorage + "database.db";

		try {
			SQLiteDatabase topLevelDb = SQLiteDatabase.openDatabase(topLevelDbPath, null, SQLiteDatabase.OPEN_READONLY);
			Cursor topLevelCursor = topLevelDb.rawQuery("SELECT * FROM databases", null);

			if (topLevelCursor != null)
			{
				Log.d("NEWS_MEMORY", "987654321 ITS NOT NULL");

				if(topLevelCursor.moveToFirst())
				{
					Log.d("NEWS_MEMORY", "987654321 IN GET PAGE NUMBERS IN TOP LEVEL CURSOR");

					int dbFilenameIndex = topLevelCursor.getColumnIndex("db_filename");

					Log.d("NEWS_MEMORY", "987654321 TdbFilenameIndex " + dbFilenameIndex);

					issueDbPath = tempLocalStorage + topLevelCursor.getString(dbFilenameIndex);

					SQLiteDatabase issueDb;
					if (dbToLoadFrom.equals(""))
					{
						Log.d("NEWS_MEMORY", "987654321 IN GET PAGE NUMBERS FIRST "  + issueDbPath);
						issueDb = SQLiteDatabase.openDatabase(issueDbPath, null, SQLiteDatabase.OPEN_READONLY);

					} else
					{					
						if (dbToLoadFrom.endsWith(".zip"))
							dbToLoadFrom = dbToLoadFrom.replace(".zip", ".db");

						Log.d("NEWS_MEMORY", "123456789 IN GET PAGE NUMBERS SECOND " + dbToLoadFrom);

						issueDb = SQLiteDatabase.openDatabase(dbToLoadFrom, null, SQLiteDatabase.OPEN_READONLY);
					}

					Log.d("NEWS_MEMORY", "987654321 IN GET PAGE NUMBERS SECOND "  + dbToLoadFrom);

					try
					{
						Log.d("NEWS_MEMORY", "987654321 CHECKING ISSUE DB PATH "  + issueDbPath);
						Cursor issueCursor = issueDb.rawQuery("SELECT COUNT (*) FROM pages;", null);
						if (issueCursor.moveToFirst()) {
							numOfPagesInDb = issueCursor.getInt(0);
						} else {
							numOfPagesInDb = -2;
						}

						issueCursor = issueDb.rawQuery("select section, pageId, page from pages;", null);
						issueCursor.moveToFirst();
						do {
							pageNames.put(issueCursor.getInt(1), issueCursor.getString(0));
							
							if (StringUtils.isInt(issueCursor.getString(2)))
								pageNumbers.put(issueCursor.getInt(1), Integer.parseInt(issueCursor.getString(2)));							
						} while (issueCursor.moveToNext());

						issueDb.close();
						issueCursor.close();
					}catch (Exception e)
					{
						Log.d("NEWS_MEMORY", "987654321 Error getting the number of pages in DB");
					}				
				}

				topLevelCursor.close();
				topLevelDb.close();			
			}	
		}catch (Exception e)
		{
			Log.d("NEWS_MEMORY", "SQL Error" + " e = " + e);
		}				
	}

	public static void layoutChangedForTwoDScrollView()
	{
		if (popupIsShowing) {
			ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
			closeButton.performClick();
			scrollBackSectionButton.performClick();
		}
	}


	public void initVariables() 
	{
		buttonBarContainer = (LinearLayout) findViewById(R.id.buttonBarContainer);

		pageNumberTextViewLeft = (TextView) findViewById(R.id.pageLabelLeft);
		pageNumberTextViewRight = (TextView) findViewById(R.id.pageLabelRight);

		loadingText = (TextView) findViewById(R.id.loadingText);
		editionProgressContainer = (RelativeLayout) findViewById(R.id.edition_progress_bar_container);
		if (editionProgressContainer != null)
			editionProgressContainer.setTag("editionProgressTag");
		editionProgressBar = (ProgressBar) findViewById(R.id.edition_progress_bar);

		grayContainer = (RelativeLayout) findViewById(R.id.grayContainer);

		if (grayContainer != null)
			grayContainer.setTag("grayContainerTag");
		grayContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				return true;
			}
		});		

		myLayout = (RelativeLayout) findViewById(R.id.mainContainer);		
	}

	public void changeVisibility()
	{
		myLayout = (RelativeLayout)findViewById(R.id.mainContainer);		
		runOnUiThread(new Runnable(){

			@Override
			public void run() { 
				myLayout.findViewWithTag("grayContainerTag").setVisibility(View.GONE);
				myLayout.findViewWithTag("editionProgressTag").setVisibility(View.GONE);

				myLayout.findViewWithTag("grayContainerTag").invalidate();
				myLayout.findViewWithTag("editionProgressTag").invalidate();
			}			
		});		
	}

	public void removeViewsFromNewspaperFragment(){
		// create a BrowseMode fragment and replace the current fragment with it
		Fragment mFragment = new BrowseMode();

		// set any arguments that we want to pass to the fragment
		Bundle bundle = new Bundle();	    		
		mFragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
	}

    public void resizeFragments(String openOrClose, boolean fullScreen) {
        // Nothing is resized unless both flags hold, so fragmentsOpen and lastResizeFragmentState
        // keep their old values otherwise.
        if (resizeFragments && isBlackBirdEnabled()) {
            LinearLayout container = (LinearLayout) findViewById(R.id.fragmentContainer);
            if (null != container)
                container.setOrientation(BrasaViaUtil.getOrientation() != 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

            // Along a horizontal row the weighted size is the width, so width is 0 and height
            // fills the parent. In a vertical column the two are swapped, and the three params are
            // built the same way so they match the container orientation.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            BrasaViaUtil.getOrientation() != 0 ? 0
                                    : LinearLayout.LayoutParams.MATCH_PARENT,
                            BrasaViaUtil.getOrientation() != 0 ? LinearLayout.LayoutParams.MATCH_PARENT
                                    : 0
                    );

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    BrasaViaUtil.getOrientation() != 0 ? 0
                            : LinearLayout.LayoutParams.MATCH_PARENT,
                    BrasaViaUtil.getOrientation() != 0 ? LinearLayout.LayoutParams.MATCH_PARENT
                            : 0
            );

            LinearLayout.LayoutParams newspaperParams = new LinearLayout.LayoutParams(
                    BrasaViaUtil.getOrientation() != 0 ? 0
                            : LinearLayout.LayoutParams.MATCH_PARENT,
                    BrasaViaUtil.getOrientation() != 0 ? LinearLayout.LayoutParams.MATCH_PARENT
                            : 0
            );

            // The state is stored before the switch, so it holds even for an unknown value that
            // falls to the close branch.
            lastResizeFragmentState = openOrClose;
            // openOrClose must not be null, because a switch on a null String throws
            // NullPointerException. Any unknown value is handled as a close.
            switch (openOrClose) {
                case "open":
                    fragmentsOpen = true;
                    buttonParams.weight = 7;
                    // Phones and full screen give the article almost the whole width and hide both
                    // page numbers. Tablets show the left one, and the right one only when
                    // orientation is 0.
                    if (fullScreen || !SharedFunctions.isTablet(mContext)) {
                        pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
                        pageNumberTextViewRight.setVisibility(View.INVISIBLE);

                        params.weight = 93;
                    } else {
                        pageNumberTextViewLeft.setVisibility(View.VISIBLE);
                        pageNumberTextViewRight.setVisibility(BrasaViaUtil.getOrientation() != 0 ? View.INVISIBLE : View.VISIBLE);

                        params.weight = 44;
                    }
                    break;
                case "openSearch":
                    fragmentsOpen = true;
                    pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
                    if (BrasaViaUtil.getOrientation() == 0) {
                        pageNumberTextViewRight.setVisibility(View.INVISIBLE);
                    }
                    // Search hides the article pane completely and keeps only the button bar, so
                    // the newspaper gets 93.
                    params.weight = 0;
                    buttonParams.weight = 7;
                    break;
                case "openArticleFromSearch":
                    fragmentsOpen = true;
                    pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
                    pageNumberTextViewRight.setVisibility(View.INVISIBLE);
                    buttonParams.weight = 7;
                    if (fullScreen || !SharedFunctions.isTablet(mContext)) {
                        params.weight = 93;
                    } else {
                        params.weight = 44;
                    }
                    break;
                case "hideButtons":
                    // With buttons and article both at 0, the newspaper takes the full weight.
                    buttonParams.weight = 0;
                    params.weight = 0;
                    break;
                default:
                    // This block is guarded so that close can still reset fragmentsOpen and the
                    // weights even if the page-number views are not set.
                    try {
                        pageNumberTextViewLeft.setVisibility(View.VISIBLE);
                        if (BrasaViaUtil.getOrientation() == 0) {
                            pageNumberTextViewRight.setVisibility(BrasaViaUtil.getOrientation() != 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragmentsOpen = false;
                    params.weight = 0;
                    buttonParams.weight = 7;
                    break;
            }

            // The three panes share a total weight of 100, so the newspaper gets whatever the
            // article and button panes leave. For example, "open" on a tablet that is not full
            // screen gives 100 - 44 - 7 = 49, on a phone 100 - 93 - 7 = 0, "openSearch" gives 93
            // and "hideButtons" gives the whole 100.
            newspaperParams.weight = 100 - params.weight - buttonParams.weight;

            FrameLayout fragment = ((FrameLayout) findViewById(R.id.articleFragment));
            if (null != fragment) fragment.setLayoutParams(params);

            FrameLayout buttonFragment = ((FrameLayout) findViewById(R.id.buttonFragment));
            if (null != buttonFragment) buttonFragment.setLayoutParams(buttonParams);

            FrameLayout newspaperFragment = ((FrameLayout) findViewById(R.id.newspaperFragmentContainer));
            if (null != newspaperFragment) newspaperFragment.setLayoutParams(newspaperParams);

        }
    }

    public void parseButtons(String json, boolean isArticle) {
        Log.d("NEWS_MEMORY", "IN PARSE BUTTONS AND JSON = " + json + " and article = " + isArticle);
        // An empty string means nothing is loaded yet. Layouts are then read from storage, and
        // this method is called again with the chosen layout, so changeButtonIcon runs in that
        // nested call and again here.
        if (!"".equals(json)) parseImages(json, isArticle);
        else readButtonsAndReParse(isArticle);

        changeButtonIcon();

    }

    public void readButtonsAndReParse(boolean isArticle) {
        try {
            // Set when a layout file is missing or its value was already loaded
            boolean dontParse = false;

            if (isBlackBirdEnabled()) {
                // The hybrid folder is checked before the layout folder, and a file is read only
                // while its field is still empty. A null field makes equals throw, and the outer
                // catch then ends the whole reload.
                if (new File(localStorage + "/exec/hybrid/buttonBarBrowsePhone.json").exists() && buttonBarPhoneBrowse.equals("")) {
                    buttonBarPhoneBrowse = FileUtils.readFile(localStorage + "exec/hybrid/buttonBarBrowsePhone.json");
                } else if (new File(localStorage + "/exec/layout/buttonBarBrowsePhone.json").exists() && buttonBarPhoneBrowse.equals(""))
                    buttonBarPhoneBrowse = FileUtils.readFile(localStorage + "exec/layout/buttonBarBrowsePhone.json");
                else dontParse = true;
                // Every one of these eleven blocks can set dontParse, so one missing or
                // already-loaded layout stops the re-parse for all of them. In practice a second
                // call re-parses nothing, because the fields are no longer empty.
                if (new File(localStorage + "/exec/hybrid/buttonBarTabletHybrid.json").exists() && buttonBarTabletHybrid.equals("")) {
                    buttonBarTabletHybrid = FileUtils.readFile(localStorage + "exec/hybrid/buttonBarTabletHybrid.json");
                } else if (new File(localStorage + "/exec/layout/buttonBarTabletHybrid.json").exists() && buttonBarTabletHybrid.equals(""))
                    buttonBarTabletHybrid = FileUtils.readFile(localStorage + "exec/layout/buttonBarTabletHybrid.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/moreMenuTablet.json").exists() && moreMenuTablet.equals("")) {
                    moreMenuTablet = FileUtils.readFile(localStorage + "exec/hybrid/moreMenuTablet.json");
                } else if (new File(localStorage + "/exec/layout/moreMenuTablet.json").exists() && moreMenuTablet.equals("")) {
                    moreMenuTablet = FileUtils.readFile(localStorage + "exec/layout/moreMenuTablet.json");
                } else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/moreMenuPhone.json").exists() && moreMenuPhone.equals("")) {
                    moreMenuPhone = FileUtils.readFile(localStorage + "exec/hybrid/moreMenuPhone.json");
                } else if (new File(localStorage + "/exec/layout/moreMenuPhone.json").exists() && moreMenuPhone.equals("")) {
                    moreMenuPhone = FileUtils.readFile(localStorage + "exec/layout/moreMenuPhone.json");
                } else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarPhoneHybrid.json").exists() && buttonBarPhoneHybrid.equals("")) {
                    buttonBarPhoneHybrid = FileUtils.readFile(localStorage + "exec/hybrid/buttonBarPhoneHybrid.json");
                } else if (new File(localStorage + "/exec/layout/buttonBarPhoneHybrid.json").exists() && buttonBarPhoneHybrid.equals("")) {
                    buttonBarPhoneHybrid = FileUtils.readFile(localStorage + "exec/layout/buttonBarPhoneHybrid.json");
                } else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarArticlePhone.json").exists() && buttonBarPhoneArticle.equals(""))
                    buttonBarPhoneArticle = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarArticlePhone.json");
                else if (new File(localStorage + "/exec/layout/buttonBarArticlePhone.json").exists() && buttonBarPhoneArticle.equals(""))
                    buttonBarPhoneArticle = FileUtils.readFile(localStorage + "/exec/layout/buttonBarArticlePhone.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarTabletSeven.json").exists() && buttonBarTabletSeven.equals(""))
                    buttonBarTabletSeven = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarTabletSeven.json");
                else if (new File(localStorage + "/exec/layout/buttonBarTabletSeven.json").exists() && buttonBarTabletSeven.equals(""))
                    buttonBarTabletSeven = FileUtils.readFile(localStorage + "/exec/layout/buttonBarTabletSeven.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarTabletTen.json").exists() && buttonBarTabletTen.equals(""))
                    buttonBarTabletTen = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarTabletTen.json");
                else if (new File(localStorage + "/exec/layout/buttonBarTabletTen.json").exists() && buttonBarTabletTen.equals(""))
                    buttonBarTabletTen = FileUtils.readFile(localStorage + "/exec/layout/buttonBarTabletTen.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarSearchPhone.json").exists() && buttonBarPhoneSearch.equals(""))
                    buttonBarPhoneSearch = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarSearchPhone.json");
                else if (new File(localStorage + "/exec/layout/buttonBarSearchPhone.json").exists() && buttonBarPhoneSearch.equals(""))
                    buttonBarPhoneSearch = FileUtils.readFile(localStorage + "exec/layout/buttonBarSearchPhone.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarIndexPhone.json").exists() && buttonBarPhoneIndex.equals(""))
                    buttonBarPhoneIndex = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarIndexPhone.json");
                else if (new File(localStorage + "/exec/layout/buttonBarIndexPhone.json").exists() && buttonBarPhoneIndex.equals(""))
                    buttonBarPhoneIndex = FileUtils.readFile(localStorage + "exec/layout/buttonBarIndexPhone.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarPhoneLite.json").exists() && buttonBarPhoneLite.equals(""))
                    buttonBarPhoneLite = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarPhoneLite.json");
                else if (new File(localStorage + "/exec/layout/buttonBarPhoneLite.json").exists() && buttonBarPhoneLite.equals(""))
                    buttonBarPhoneLite = FileUtils.readFile(localStorage + "exec/layout/buttonBarPhoneLite.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarTabletLite.json").exists() && buttonBarTabletLite.equals(""))
                    buttonBarTabletLite = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarTabletLite.json");
                else if (new File(localStorage + "/exec/layout/buttonBarTabletLite.json").exists() && buttonBarTabletLite.equals(""))
                    buttonBarTabletLite = FileUtils.readFile(localStorage + "exec/layout/buttonBarTabletLite.json");
                else dontParse = true;


                // Tablets use the same layout for browse and article and only flip the flag;
                // phones fall back to separate browse and article bars. The order is hybrid, then
                // lite, then the size or default layout.
                if (!isArticle && !dontParse) {
                    if (SharedFunctions.isTablet(mContext)) {
                        if (isHybridEnabled()) {
                            parseButtons(buttonBarTabletHybrid, false);
                        } else if (isLiteEdition()) {
                            parseButtons(buttonBarTabletLite, false);
                        } else if (BrasaViaUtil.isTenInchTablet()) {
                            parseButtons(buttonBarTabletTen, false);
                        } else {
                            parseButtons(buttonBarTabletSeven, false);
                        }
                    } else {
                        if (isHybridEnabled()) {
                            parseButtons(buttonBarPhoneHybrid, false);
                        } else if (isLiteEdition()) {
                            parseButtons(buttonBarPhoneLite, false);
                        } else {
                            parseButtons(buttonBarPhoneBrowse, false);
                        }
                    }


                } else if (!dontParse) {
                    if (SharedFunctions.isTablet(mContext)) {
                        if (isHybridEnabled()) {
                            parseButtons(buttonBarTabletHybrid, true);
                        } else if (isLiteEdition()) {
                            parseButtons(buttonBarTabletLite, true);
                        } else if (BrasaViaUtil.isTenInchTablet()) {
                            parseButtons(buttonBarTabletTen, true);
                        } else {
                            parseButtons(buttonBarTabletSeven, true);
                        }
                    } else {
                        if (isHybridEnabled()) {
                            parseButtons(buttonBarPhoneHybrid, true);
                        } else if (isLiteEdition()) {
                            parseButtons(buttonBarPhoneLite, true);
                        } else {
                            parseButtons(buttonBarPhoneArticle, true);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void parseImages(String json, boolean isArticle) {
        Log.d("NEWS_MEMORY", "JSON PARSE DEBUG PARSING BUTTON BAR");
        if (!json.equals("")) {
            // Old buttons are cleared first so repeated parses do not stack a second set.
            buttonBarContainer.removeAllViews();
            JsonElement mJson = new JsonParser().parse(json);
            JsonObject main = mJson.getAsJsonObject();
            JsonObject buttons;
            // Tablet layouts are also read from these two phone-named keys. A layout without the
            // key gives null here, and the array lookup below then throws.
            if (isArticle)
                buttons = main.getAsJsonObject("buttonBarPhoneArticle");
            else
                buttons = main.getAsJsonObject("buttonBarPhoneBrowse");

            // A failure here is caught and does not stop the bar from being built.
            try {
                parseHighlightColor(buttons);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonArray array = buttons.getAsJsonArray("buttons");

            // A missing or malformed color leaves the previous background in place.
            try {
                int backgroundColor = Color.parseColor(
                        buttons.getAsJsonPrimitive("backgroundColor").getAsString()
                );
                buttonBarContainer.setBackgroundColor(backgroundColor);
            } catch (Exception e) {

            }
            int textColor;
            try {
                textColor = Color.parseColor(
                        buttons.getAsJsonPrimitive("textColor").getAsString()
                );
            } catch (Exception e) {
                // Without a valid textColor, labels default to white.
                textColor = Color.parseColor("#FFFFFF");
            }
            boolean isTablet = SharedFunctions.isTablet(mContext);
            for (int i = 0; i < array.size(); i++) {
                ImageView thisImageview = new ImageView(this);
                // This is true unless the button is downloadEdition and a download is running.
                // During a download that button is still added and gets its function, but no icon
                // is drawn.
                if (!array.get(i).getAsJsonObject().get("function").getAsString().equals(
                        "downloadEdition"
                ) || (
                        array.get(i).getAsJsonObject().get("function").getAsString().equals(
                                "downloadEdition"
                        ) && !currentlyDownload
                )) {
                    parseIcon(thisImageview, array.get(i).getAsJsonObject());

                }
                // The position is passed 1-based, next to the total count.
                addButtonToParent(
                        this,
                        thisImageview,
                        array.get(i).getAsJsonObject(),
                        array.size(),
                        i + 1,
                        isTablet,
                        textColor
                );
                parseFunction(thisImageview, array.get(i).getAsJsonObject().get("function").getAsString());
                // INVISIBLE keeps the button's slot, so the other buttons do not shift. The slot
                // is hidden only when none of the three special-section flags is true. The image
                // must already have a parent here, or the cast call throws.
                if (array.get(i).getAsJsonObject().get("function").getAsString().equals("openSpecialSections")
                        && !containsSpecialSections && !SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "containSupplements")
                        && !SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "isInSpecialSection")) {
                    ((View) thisImageview.getParent()).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void parseHighlightColor(JsonObject buttons) {
        JsonPrimitive buttonHighlight = buttons.getAsJsonPrimitive("buttonHighlightColor"),
                defaultButtonHighlight = buttons.getAsJsonPrimitive("defaultButtonHighlightColor"),
                enableButtonHighlighting = buttons.getAsJsonPrimitive("enableHighlighting");

        // Zero marks "not parsed yet", so the first value read sticks across later calls. A JSON
        // color that parses to 0, such as "#00000000", is read again on every call.
        if (buttonHighlightColor == 0) {
            Log.d("NEWS_MEMORY", "BUTTON HIGHLIGHT COLOR NOT SET YET, SETTING");
            try {
                Log.d("NEWS_MEMORY", "BUTTON HIGHLIGHT COLOR NOT SET YET, PARSING VALUE " + buttonHighlight.getAsString());
                buttonHighlightColor = Color.parseColor(buttonHighlight.getAsString());
                Log.d("NEWS_MEMORY", "BUTTON HIGHLIGHT COLOR NOT SET YET, SET TO VALUE IN JSON = " + buttonHighlightColor);
            } catch (Exception e) {
                // A missing key throws on the null primitive, and white is used instead.
                buttonHighlightColor = Color.parseColor("#FFFFFF");
            }
        }
        if (defaultButtonHighlightColor == 0) {
            try {
                defaultButtonHighlightColor = Color.parseColor(defaultButtonHighlight.getAsString());
            } catch (Exception e) {
                defaultButtonHighlightColor = Color.parseColor("#FFFFFF");
            }

        }

        // Unlike the colors, this flag is re-read on every call. Boolean.parseBoolean is true only
        // for "true" in any case, and a missing key throws and leaves it false.
        try {
            enableHighlighting = Boolean.parseBoolean(enableButtonHighlighting.getAsString());
        } catch (Exception e) {
            enableHighlighting = false;

        }
    }


    public void changeFitModeButtonState() {
        // The browse button shows customBrowseButtonOn in fit mode and customBrowseButtonSpecial
        // otherwise, and only in this mode.
        if (consendaBrowseMode()) {
            if (fitMode)
                JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOn);
            else
                JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonSpecial);



        }

        // browseImage above is used without a null check, but fitImage is checked here.
        if (fitImage != null) {
            if (fitMode) {
                JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOn);
                // The bundled drawable is applied after parseIcon, so it is what is set last on
                // fitImage.
                fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit_on));
            }

            else
            {
                JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOff);
                fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit));
            }
        }
    }

    public void changeButtonIcon() {


        // Both colours must be non-zero. All three buttons are reset to the default tint before
        // the current one is tinted, so a state change never leaves two highlighted. NONE and
        // SEARCH leave all of them at the default tint.
        if (buttonHighlightColor!=0 && defaultButtonHighlightColor!=0 && enableHighlighting) {

            if (indexImage != null) {
                indexImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (browseImage != null) {
                browseImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (thumbnailImage != null) {
                thumbnailImage.setColorFilter(defaultButtonHighlightColor);
            }


            if (currentState == CurrentState.ARTICLE) {
                if (indexImage != null) {
                    indexImage.setColorFilter(buttonHighlightColor);
                }

            } else if (currentState == CurrentState.BROWSE) {
                if (browseImage != null) {
                    browseImage.setColorFilter(buttonHighlightColor);
                }

            } else if (currentState == CurrentState.THUMB) {
                if (thumbnailImage != null) {
                    thumbnailImage.setColorFilter(buttonHighlightColor);
                }
            }

        }
        // Without colour highlighting, custom buttons swap image files instead. Every custom
        // button is first reset to its off icon, then only the one matching currentState gets its
        // on icon.
        if (!enableHighlighting) {
            if (customBrowseButton && browseImage != null) {
                JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOff);
            }
            if (customThumbsButton && thumbnailImage != null) {
                JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOff);
            }
            if (customIndexButton && indexImage != null) {
                JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOff);
            }

            if (currentState == CurrentState.ARTICLE) {
                if (customIndexButton)
                {
                    if (indexImage != null) {
                        JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOn);
                    }
                }


            } else if (currentState == CurrentState.BROWSE) {
                if (customBrowseButton) {
                    if (browseImage != null) {
                        JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOn);
                    }
                }

            } else if (currentState == CurrentState.THUMB) {
                if (customThumbsButton) {
                    if (thumbnailImage != null) {
                        JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOn);
                    }
                }
            }
        }

    }

    /**
     * Returns "" when no custom label exists, which callers check for.
     */
    public String checkCustomLabel(String function){
        String toReturn  = "";

        toReturn = defaultParamsContainsKey(function);

        return toReturn;
    }

    /**
     * Returns "" when the function maps to no key or PSetup lacks that key. Otherwise the stored
     * value is HTML-unescaped.
     */
    public String defaultParamsContainsKey(String function){
        String toReturn = "";

        String key = JsonKeys.determineKeyBasedOffFunction(function);
        if(!key.equals("") && PSetup.getInstance().has(key)){

            toReturn = StringEscapeUtils.unescapeHtml(PSetup.getInstance().get(key));

        }

        return  toReturn;
    }

    /**
     * Builds one button as an image above a label and appends it to buttonBarContainer. The label
     * takes id idToSet + 1, so the caller must keep that id free. Labels are shown only on
     * tablets.
     */
    public void addButtonToParent(final Context context,ImageView imageView,
                                  JsonObject buttonItem, int totalSize, int idToSet, boolean isTablet,
                                  int color) {
        imageView.setId(idToSet);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(10, 10, 10, 10);

        // Create layout for holding text and image view
        RelativeLayout newLayout = new RelativeLayout(context);
        TextView buttonText = new TextView(context);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        buttonText.setSingleLine(true);
        buttonText.setEllipsize(TextUtils.TruncateAt.END);
        buttonText.setId(idToSet + 1);
        String buttonTextFromJson = "";
        if (isTablet) {

            //check if we have any custom labels from the form
            String buttonRelabel = checkCustomLabel(buttonItem.get("function").getAsString());

            // While the edition is downloading, the download button shows the loading state instead of its label
            if (!buttonItem.get("function").getAsString().equals("downloadEdition") || !currentlyDownload) {
                // "forceText" set to "1" uses the raw JSON text and bypasses both the custom
                // relabel and the translator.
                if (buttonItem.get("forceText").getAsString().equals("1")) {
                    buttonTextFromJson = buttonItem.get("text").getAsString();
                } else {
                    if(!"".equals(buttonRelabel)){
                        buttonTextFromJson  = StringUtils.decode(buttonRelabel);
                    }else {
                        buttonTextFromJson = getTextFromTranslator(buttonItem.get("text").getAsString(), buttonItem.get("function").getAsString());
                    }
                }
                // With RSS turned off the live-news button keeps its icon but has no label.
                if ("0".equals(PSetup.getInstance().get("rssIsEnable")) && buttonItem.get("function").getAsString().equals("openLiveNews")) {
                    buttonTextFromJson = "";
                }

            } else if (!"".equals(lastDisplayedLoadingText)) {
                if (downloadButtonLayout != null)
                    downloadButtonLayout.setVisibility(View.VISIBLE);
                if (loadingTextViewPercent != null) {
                    loadingTextViewPercent.setVisibility(View.VISIBLE);
                    loadingTextViewPercent.setText(lastDisplayedLoadingText);
                }
                if (loadingImageView != null) {
                    loadingImageView.setVisibility(View.VISIBLE);
                    Ion.with(loadingImageView).load("file:///android_asset/waitwhite.gif");
                }
            }
            buttonText.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            buttonText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            buttonText.setText(buttonTextFromJson);

            // Points progress updates at the text view of the download button that was built most
            // recently.
            if (buttonItem.get("function").getAsString().equals("downloadEdition")) {
                loadingTextViewPercent = buttonText;
            }
            buttonText.setTextColor(color);
        } else {
            buttonText.setVisibility(View.GONE);
        }

        int width = 0;
        int height = 0;

        // Landscape stacks buttons vertically, so width fills and height stays 0 for the weight to
        // divide. Portrait is the reverse.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            buttonBarContainer.setOrientation(LinearLayout.VERTICAL);
            width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            buttonBarContainer.setOrientation(LinearLayout.HORIZONTAL);
            height = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Keeps the image above the label by pointing at the label's id.
        imageParams.addRule(RelativeLayout.ABOVE, idToSet + 1);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);






        // The download button's image and layout are kept in fields so loading progress can be
        // drawn on them later.
        if (buttonItem.get("function").getAsString().equals("downloadEdition")) {
            loadingImageView = imageView;
            downloadButtonLayout = newLayout;

            if(mDatabaseHandler!= null){
                String currentIssue = getInstance().prefs.getString("last_issue", "");
                String currentEdition = getInstance().prefs.getString("last_edition", "");
                int db_status = mDatabaseHandler.getCurrentDatabaseStatus(currentIssue,currentEdition);
                // INVISIBLE rather than GONE keeps the empty slot, so the other buttons keep their
                // equal share. "defaultConnectivity" must hold an integer string, or
                // Integer.valueOf throws.
                if(Integer.valueOf(PSetup.getInstance().get("defaultConnectivity")) == 2 || db_status == 5 || db_status == 13) {
                    downloadButtonLayout.setVisibility(View.INVISIBLE);
                }
            }

        }
        newLayout.addView(imageView, imageParams);
        newLayout.addView(buttonText, textParams);

        if (buttonItem.get("function").getAsString().equals("downloadEdition")) {
            // No separator is inserted, so localStorage must already end with one for this path to
            // land inside it.
            String topDatabasePath = localStorage + "database.db";
            new DatabaseHandler("").setPath(topDatabasePath);

        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        // Each button gets an equal share, for example 1/4 = 0.25 with four buttons. totalSize
        // should be the number of buttons added and must not be 0.
        layoutParams.weight = 1.0f / totalSize;
        // 2dp of padding converted to pixels, for example 6px at density 3.0.
        int pix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        newLayout.setPadding(pix, pix, pix, pix);

        // On phones the label is hidden, so this toast on long press is the only place the text
        // appears. It is empty while a download is in progress.
        final String finalButtonTextFromJson = buttonTextFromJson;
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Toast.makeText(context, finalButtonTextFromJson, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        buttonBarContainer.addView(newLayout, layoutParams);

    }

    /**
     * Translator text wins. The JSON text is used only when the translator returns "", after HTML
     * unescaping and StringUtils.decode.
     */
    public String getTextFromTranslator(String text, String function) {

        String toReturn = JsonKeys.returnTranslatorBasedOffFunction(function);

        //if we could not find a text value then lets use the default text from the json
        if ("".equals(toReturn)) {
            toReturn = StringUtils.decode(StringEscapeUtils.unescapeHtml(text));
        }

        return toReturn;
    }

    /**
     * Picks the on, off and special icon entries for a button. A generic "iconUrlOn"/"iconUrlOff"
     * key wins over the portrait or landscape variant. Either the on key or its variant for the
     * current orientation must be present, because getAsString is called on it without a null
     * check.
     */
    public void parseIcon(ImageView imageView, JsonObject buttonItem) {
        JsonElement jsonElement_ON;
        jsonElement_ON = buttonItem.get("iconUrlOn");
        if(jsonElement_ON==null){
            if(BrasaViaUtil.isPortrait()){
                jsonElement_ON = buttonItem.get("iconUrlOnPortrait");
            }
            else{
                jsonElement_ON = buttonItem.get("iconUrlOnLandscape");
            }
        }
        JsonElement jsonElement_OFF;
        jsonElement_OFF = buttonItem.get("iconUrlOff");
        if(jsonElement_OFF==null){
            if(BrasaViaUtil.isPortrait()){
                jsonElement_OFF = buttonItem.get("iconUrlOffPortrait");
            }
            else{
                jsonElement_OFF = buttonItem.get("iconUrlOffLandscape");
            }
        }
        JsonElement jsonElement_SPECIAL;
        if(BrasaViaUtil.isPortrait()){
            jsonElement_SPECIAL = buttonItem.get("iconUrlPortraitSpecial");
        }
        else{
            jsonElement_SPECIAL = buttonItem.get("iconUrlLandscapeSpecial");
        }
        JsonElement jsonElementFunction = buttonItem.get("function");

        String imageUrl = jsonElement_ON.getAsString();
        // A "http" substring anywhere in the value counts as remote. AQuery caches the image in
        // memory and on file, with no target width and no fallback image.
        if (imageUrl.contains("http")) {

            aq.id(imageView).image(imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });

        } else if (imageUrl.contains("local:")) {
            // Only icons loaded from local files turn on custom on/off swapping. Remote icons and
            // fallback drawables leave the custom flags unset, so changeButtonIcon does not swap
            // their images.
            String imageName = imageUrl.replace("local:", "");
            File imageFile = new File(localStorage + "/exec/hybrid/buttons/ipad/" + imageName);
            if (imageFile.exists()) {
                // Any exception in this block replaces the bitmap that was already set with the
                // built-in drawable. This includes a browse button that has an off icon but no
                // special entry.
                try{
                    Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    imageView.setImageBitmap(myBitmap);

                    // A custom local editions icon stops setupCalendarIcon's date icon from being
                    // preferred.
                    if (jsonElementFunction.getAsString().equals("openOptionPageEditions")) {
                        shouldUseDefaultCalendarIcon = false;
                    }

                    if (jsonElementFunction.getAsString().equals("openBrowse") && !jsonElement_OFF.getAsString().equals("")) {
                        customBrowseButton = true;
                        customBrowseButtonOff = jsonElement_OFF.getAsString();
                        customBrowseButtonOn = jsonElement_ON.getAsString();
                        customBrowseButtonSpecial = jsonElement_SPECIAL.getAsString();
                    }
                    if (jsonElementFunction.getAsString().equals("openThumbnail") && !jsonElement_OFF.getAsString().equals("")) {
                        customThumbsButton = true;
                        customThumbsButtonOff = jsonElement_OFF.getAsString();
                        customThumbsButtonOn = jsonElement_ON.getAsString();
                    }
                    if (jsonElementFunction.getAsString().equals("openIndex") && !jsonElement_OFF.getAsString().equals("")) {
                        customIndexButton = true;
                        customIndexButtonOff = jsonElement_OFF.getAsString();
                        customIndexButtonOn = jsonElement_ON.getAsString();
                    }
                    if (jsonElementFunction.getAsString().equals("fitPageToggle") && !jsonElement_OFF.getAsString().equals("")) {
                        customFitButton = true;
                        customFitButtonOff = jsonElement_OFF.getAsString();
                        customFitButtonOn = jsonElement_ON.getAsString();
                    }
                }catch(Exception e){
                    imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), jsonElementFunction.getAsString()));
                }

            } else {

                imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), jsonElementFunction.getAsString()));

            }
        } else {

            imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), jsonElementFunction.getAsString()));

        }
    }

    public void setupCalendarIcon() {
        if(calendarImage!=null) {
            Drawable drawableToSet;
            // Any failure while building the date icon falls back to the plain editions icon.
            try {
                String lastIssue = prefs.getString("last_issue", "");

                Log.d("NEWS_MEMORY", "OPTION PAGE DATE DEBUG WITH lastIssue = "+ lastIssue);

                if (!lastIssue.equals("")) {
                    // Takes the last two characters, so "1207" gives "07". A value shorter than
                    // two characters is used whole.
                    String day = lastIssue.substring(Math.max(lastIssue.length() - 2, 0));

                    Log.d("NEWS_MEMORY", "OPTION PAGE DATE DEBUG WITH day = " + day);

                    drawableToSet = JsonKeys.writeTextOnDrawable(getApplicationContext(), R.drawable.new_calendar, day);
                } else {
                    drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_editions);
                }
            } catch (Exception e) {
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_editions);
            }

            calendarImage.setImageDrawable(drawableToSet);
        }
    }



    /**
     * Binds a click action to clickedImage according to the function name. Some cases also keep
     * the view in a field; the others only attach a listener. Names with a "openLink:" or
     * "openAktuell:" prefix fall to default in the switch and are handled by the prefix checks
     * after it. function must not be null: switching on a null String throws NullPointerException
     * before any try is reached.
     */
    public void parseFunction(ImageView clickedImage,String function) {

        Log.d("NEWS_MEMORY","JSON PARSE DEBUG LEFT SIDE SET FUNCTION = " + function);
            switch (function) {

                case "openIndex":
                    indexImage = clickedImage;
                    indexImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                                    currentState = CurrentState.ARTICLE;
                                                    changeButtonIcon();
                                                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH FUNCTION = openIndex");
                                                    // State and icons change before the check, so they
                                                    // change even when no issue is stored and no index
                                                    // opens.
                                                    String lastIssue = prefs.getString("last_issue", "");
                                                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH LAST ISSUE1 = " + lastIssue);
                                                    //now convert parameters into url
                                                    if (!lastIssue.equals("")) {
                                                        resizeFragments = true;
                                                        String url = "local://openIndex?issue=" + lastIssue;
                                                        openIndex(url);
                                                        Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE PARSE FUNCTION FUNCTION_INDEX with url = " + url);
                                                        resizeFragments("open", false);
                                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                }
            });
                    break;

                case "openIndexAlt":
                    upImage = clickedImage;
                    upImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                // Once the first index is open, this button goes to the home
                                // option page instead of opening the second index.
                                if (firstIndexOpened) {
                                    executeJavascript("optionPageAction('home');");
                                } else {
                                    currentState = CurrentState.ARTICLE;
                                    changeButtonIcon();
                                    comingFromUpIndexButton = true;
                                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH FUNCTION = openIndex");
                                    String lastIssue = prefs.getString("last_issue", "");
                                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH LAST ISSUE2 = " + lastIssue);
                                    //now convert parameters into url
                                    if (!lastIssue.equals("")) {
                                        String sectionToOpen = getCurrentArticleSection();
                                        resizeFragments = true;
                                        String url = "local://openIndex?issue=" + lastIssue + "&openSecondIndexInstead=1" + "&sectionToOpen=" + sectionToOpen;
                                        openIndex(url);
                                        Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE PARSE FUNCTION FUNCTION_INDEX_ALT with url = " + url);
                                        resizeFragments("open", false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

                case "openThumbnail":
                    Log.d("NEWS_MEMORY", "SETTING THUMBNAIL IMAGE");
                    thumbnailImage = clickedImage;
                    thumbnailImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            currentState = CurrentState.THUMB;
                            changeButtonIcon();
                            executeJavascript("thumbsAction();");
                        }
                    });
                    break;

                case "openBrowse":
                    browseImage = clickedImage;
                    browseImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            browseButtonFunction();
                        }
                    });

                    break;

                case "openOptionPageSS":
                    clickedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSpecialSectionsOptionPage();
                        }
                    });
                    break;

                case "openOptionPageContact":
                    clickedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            executeJavascript("optionPageAction('contact');");
                        }
                    });
                    break;

                case "openLiveNews":

                    // Open LiveTicker
                    String rssLive = PSetup.getInstance().get("rssIsEnable");
                    // The listener is attached only when rssIsEnable is "3"; otherwise this image
                    // gets no click action from here.
                    if ("3".equals(rssLive)) {
                        clickedImage.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {

                                Intent i = new Intent(BrasaVia.getInstance(), RSSActivity.class);

                                // Both flags are reset every time the ticker is opened from this
                                // button.
                                SharedVariables.triggerCheck = false;
                                SharedVariables.shouldSetTriggerFlag = false;

                                // Brings an already running instance to the front
                                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                BrasaVia.this.startActivity(i);
                            }
                        });
                    }
                    break;

                case "fitPageToggle":
                    fitImage = clickedImage;
                    fitImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.d("NEWS_MEMORY", "fitModeDebug with fit = " + fitMode);
                            executeJavascript("xc_fitPageWidthToggle();");

                        }
                    });
                    break;

                case "openMore":
                    clickedImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Tablets and phones read different menu definitions.
                            if (SharedFunctions.isTablet(mContext)) {
                                parseAndDisplaySheet(moreMenuTablet);

                            } else {
                                parseAndDisplaySheet(moreMenuPhone);
                            }
                        }
                    });
                    break;

                case "openOptionPageEditions":
                    calendarImage = clickedImage;
                    calendarImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedVariables.backToRssAfterClose = false;
                            executeJavascript("optionPageAction('home');");
                        }
                    });
                    break;

                case "openOptionPageSettings":

                    clickedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Offline, the connectivity page is opened natively; online, the web
                            // page handles it.
                            if (!online) {
                                resizeFragments = true;
                                resizeFragments("open", true);
                                openOptionPageOffline("Connectivity");
                            } else {
                                SharedVariables.backToRssAfterClose = false;
                                executeJavascript("optionPageAction('conn');");
                            }
                        }
                    });
                    break;

                case "openSearch":
                    searchImage = clickedImage;
                    searchImage.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            // Every branch ends in openSearchPageOffline. The second argument to
                            // resizeFragments is true only for the lite edition.
                            if (SharedFunctions.isTablet(mContext)) {
                                if (!online) {
                                    resizeFragments = true;
                                    if (isLiteEdition()) {
                                        resizeFragments("openSearch", true);
                                    } else {
                                        resizeFragments("openSearch", false);
                                    }
                                    openSearchPageOffline();
                                } else {
                                    resizeFragments = true;
                                    if (isLiteEdition()) {
                                        resizeFragments("openSearch", true);
                                    } else {
                                        resizeFragments("openSearch", false);
                                    }
                                    openSearchPageOffline();

                            }
                            } else {
                                if (!online) {
                                    resizeFragments = true;
                                    if (isLiteEdition()) {
                                        resizeFragments("openSearch", true);
                                    } else {
                                        resizeFragments("openSearch", false);
                                    }
                                    openSearchPageOffline();
                                } else {
                                    resizeFragments = true;
                                    resizeFragments("openSearch", false);
                                    if (isLiteEdition()) {
                                        resizeFragments("openSearch", true);
                                    } else {
                                        resizeFragments("openSearch", false);
                                    }
                                    openSearchPageOffline();

                                }
                            }
                        }
                    });
                    break;

                case "openOptionPageHelp":

                    clickedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openHelp();
                        }
                    });
                    break;

                case "previousArticle":

                    prevImage = clickedImage;
                    prevImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Log.d("NEWS_MEMORY", "FUNCTION CLICKED DEBUG PREV ART");
                            changeArticle(-1);
                        }
                    });
                    break;

                case "nextArticle":
                    nextImage = clickedImage;
                    nextImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Log.d("NEWS_MEMORY", "FUNCTION CLICKED DEBUG NEXT ART");
                            changeArticle(1);
                        }
                    });
                    break;

                case "shareAlt":

                    clickedImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Built at click time, so it uses the editorial current at that
                            // moment. getCurrentEditorial may return null.
                            Share newFragment = new Share(
                                    BrasaVia.getInstance(),
                                    getCurrentEditorial(),
                                    determineShareType());
                            newFragment.share(0);
                        }
                    });
                    break;

                case "downloadEdition":

                    clickedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            executeJavascript("openOfflineDialog();");
                        }
                    });
                    break;

                case "openSpecialSections":
                    imgSpecialSections = clickedImage;
                    imgSpecialSections.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            openSpecialSectionsOptionPage();
                        }
                    });
                    break;

                case JsonKeys.FUNCTION_OPEN_SIMPLE:
                    clickedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(BrasaVia.this, MainView.class));
                        }
                    });
                    break;

                default:
                    /*all other function definitions*/
                    break;
            }

                try{

                    if( function.startsWith("openLink")){


                        final String urlToLink = function.split(":")[1];
                        clickedImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // With the in-app browser setting at "1" the text is passed on as
                                // it is, without the empty check or the prefix applied below.
                                if( "1".equals(PSetup.getInstance().get("openLinksInAppBrowser")) ){
                                    Intent i = new Intent(BrasaVia.this.getApplicationContext(), InAppBrowser.class);
                                    i.putExtra("URLTOLOAD", urlToLink);
                                    BrasaVia.this.startActivity(i);
                                } else {
                                    // An empty target starts nothing.
                                    if( urlToLink != null && urlToLink.compareTo("") != 0 ){
                                        Intent browserIntent;
                                        if( urlToLink.startsWith("http://")){
                                            browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlToLink));
                                        } else{
                                            browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://"+urlToLink));
                                        }
                                        BrasaVia.this.startActivity(browserIntent);
                                    }
                                }
                            }
                        });
                    }
                } catch( Exception e ){
                    Log.d("NEWS_MEMORY", "ERROR WHEN PARSING FUNCTION openLink with e = "+e.getMessage());
                }

                try{
                    // Expects "openAktuell:<page>". "aktuell.html" opens as "aktuell.html?pSetup="
                    // followed by the active setup. A missing ':' is caught and logged, and no
                    // listener is attached.
                    if( function.startsWith("openAktuell")){
                        final String aktString = function.split(":")[1];
                        clickedImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cleared before the option page starts.
                                killFromOptionPage = false;
                                intentOptionPage(aktString+"?pSetup="+PSetup.getInstance().active());
                            }
                        });
                    }
                } catch( Exception e ){
                    Log.d("NEWS_MEMORY", "ERROR WHEN PARSING FUNCTION openLink with e = "+e.getMessage());
                }

    }


    /**
     * mCurrentAdapterInArticleMode picks the list: 0 search results, 1 to 5 the editorial lists.
     * Any other value returns null. The position is not checked against the chosen list here.
     */
    public  Editorial getCurrentEditorial(){

        Editorial thisEditorial = null;
        switch( mCurrentAdapterInArticleMode ){
            case 0:
                thisEditorial = SharedVariables.searchItems.get( mCurrentPositionInArticleArray );
                break;
            case 1:
                thisEditorial = SharedVariables.editorials.get( mCurrentPositionInArticleArray );
                break;
            case 2:
                thisEditorial = SharedVariables.editorialsAndAds.get( mCurrentPositionInArticleArray );
                break;
            case 3:
                thisEditorial = SharedVariables.editorialsAndGraphic.get( mCurrentPositionInArticleArray );
                break;
            case 4:
                thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get( mCurrentPositionInArticleArray );
                break;
            case 5:
                thisEditorial = SharedVariables.allEditorials.get( mCurrentPositionInArticleArray );
                break;
            default:break;
        }
        return thisEditorial;
    }

    /**
     * Returns "" when no ArticleMode fragment is shown or when reading the section throws for any
     * reason.
     */
    public String getCurrentArticleSection(){
        String currentArticleSection = "";
        try{
            Fragment articleFragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            if( articleFragment != null && articleFragment instanceof ArticleMode ){
                currentArticleSection = ((ArticleMode)articleFragment).mCurrentEditorial.getSection();
            }
        } catch(Exception e){}
        return currentArticleSection;
    }

    /* USED BY THE ARROWING LEFT AND RIGHT TO CHANGE ARTICLES*/
    public void changeArticle(int differenceMPositions){


        Fragment articleFragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);


        if( differenceMPositions > 0 ){
            if( articleFragment != null && articleFragment instanceof ArticleMode ){
                ((ArticleMode) articleFragment).mViewPager
                        .setCurrentItem(((ArticleMode) articleFragment).mViewPager.getCurrentItem() + 1);
            }

        } else{
            if( articleFragment != null && articleFragment instanceof ArticleMode ){
                ((ArticleMode) articleFragment).mViewPager
                        .setCurrentItem(((ArticleMode) articleFragment).mViewPager.getCurrentItem() - 1);
            }

        }
    }

    public void openSpecialSectionsOptionPage(){
        // Opens when the edition has special sections or the stored isInSpecialSection flag is
        // false. The script is wrapped in try so a page error is only logged to the console.
        if( containsSpecialSections ||
                SharedPreferencesUtils.getBoolean(getApplicationContext(),
                        "enter2",
                        "isInSpecialSection")==false){
            executeJavascript("try{ openSpecialSectionsPage(); } catch( err ){ console.log(err); }");
        }
    }

    public void browseButtonFunction(){
        // In this mode the first press enters browse through consendaBrowseFunction; pressing
        // again while already in BROWSE toggles fit-to-width instead.
        if( consendaBrowseMode() ){
            Log.d("NEWS_MEMORY","consendaBrowseDebug with current state and browse state = "+currentState+" "+CurrentState.BROWSE);
            if( currentState != CurrentState.BROWSE ){
                consendaBrowseFunction();
            } else{
                executeJavascript("xc_fitPageWidthToggle();");
            }
        }

        else{

            // Retrieve the last position so the page can be aligned to it again in browse mode
            int currentPage = prefs.getInt("lastPageId", -1);
            int currentArticle = prefs.getInt("lastArtId", -1);

            try{
                BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
                BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();
                justOpenedArticle = false;
                // When newspaperFragment is absent, getClass throws and the catch swallows it.
                // Both stored keys have already been removed by then and justOpenedArticle is
                // already false.
                if( getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")){
                    getInstance().removeViewsFromNewspaperFragment();

                }
            } catch(Exception e){e.printStackTrace();}

            firstIndexOpened = false;
            Log.d("NEWS_MEMORY","CLOSE ARTICLE DEBUG SETTING TO CLOSE 4");
            articleCurrentlyOpen = false;
            currentState = CurrentState.BROWSE;
            changeButtonIcon();
            executeJavascript("graphicModeAction();");
            // Phones realign the page to the last article. Tablets only reset the highlight
            // variables.
            if( SharedFunctions.isTablet(mContext) == false ){
                String functionName = "lastHighlightedArticle = 0;"+"lastHighlightedPage = 0;"+
                        "boxesNeedToBeLoaded=true;xc_alignPageToArticle("+currentPage+", "+currentArticle+", false);";
                Log.d("NEWS_MEMORY","xcAlignDebug going to call with js = "+functionName);
                executeJavascript(functionName);
            } else {
                String functionName = "lastHighlightedArticle = 0;"+"lastHighlightedPage = 0;";
                Log.d("NEWS_MEMORY","xcAlignDebug going to call with js = "+functionName);
                executeJavascript(functionName);
            }

        }
        // Runs on phones after either branch, so a pending rotation resize is applied after the
        // mode switch.
        if( SharedFunctions.isTablet(mContext) == false ){
            getInstance().checkIfRotationHappenedAndResizeWindows();
        }
    }

    /**
     * Same steps as the non-consenda branch of browseButtonFunction, but with no page alignment.
     * Here the rotation check runs before the state changes, not after.
     */
    public void browseButtonFunctionWithNoAlignToArticle(){

        try{
            BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
            BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();
            justOpenedArticle = false;
            if( getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")){
                getInstance().removeViewsFromNewspaperFragment();

            }
        } catch(Exception e){e.printStackTrace();}

        if( SharedFunctions.isTablet(mContext) == false ){
            getInstance().checkIfRotationHappenedAndResizeWindows();
        }
        firstIndexOpened = false;
        Log.d("NEWS_MEMORY","CLOSE ARTICLE DEBUG SETTING TO CLOSE 4");
        articleCurrentlyOpen = false;
        currentState = CurrentState.BROWSE;
        changeButtonIcon();
        executeJavascript("graphicModeAction();");

    }

    public void checkIfRotationHappenedAndResizeWindows(){
        // The flag is cleared before anything else, so later calls do nothing until it is set
        // again. This holds even when the button layout is missing and no script runs.
        if( justRotatedScreenResizeBug ){
            justRotatedScreenResizeBug = false;
            if( BrasaViaUtil.getOrientation() != 0 &&
                    BrasaViaUtil.getOrientation() != 180) {
                FrameLayout fragment_buttons = (FrameLayout) findViewById(R.id.buttonFragment);
                if( fragment_buttons != null ){
                    // Height minus the button strip width, then width: 1920 high, a 120-wide strip
                    // and 1080 wide give "computeViews1(1800,1080);".
                    String computeViews = "computeViews1("+(screenHeight-fragment_buttons.getWidth())+","+screenWidth+");";
                    String pl_showMode = "pl_showMode(eval('views.iphone_notext_landscape'));";
                    executeJavascript(computeViews+pl_showMode);
                }
            } else{
                // Rotations of 0 and 180 do not resize here; a message is posted with a 500 ms
                // delay instead.
                sendMainThreadMessageDelayed(38, 500,null);
            }
        }
    }

    public void parseAndDisplaySheet(String sheet) {
        try {
            final BottomSheet.Builder builder = new BottomSheet.Builder(instance);
            builder.darkTheme();
            JSONObject jsonObject = new JSONObject(sheet);
            final JSONArray buttonsArray = jsonObject.getJSONObject("moreMenu").getJSONArray("buttons");
            for (int i = 0; i < buttonsArray.length(); i++) {
                JSONObject thisObject = buttonsArray.getJSONObject(i);
                String function = thisObject.getString("function");
                if ((containsSpecialSections && function.equals("openSpecialSections")) || !function.equals("openSpecialSections")) {
                    int id = thisObject.getInt("id");
                    String textFromJson = StringUtils.decode(StringEscapeUtils.unescapeHtml(thisObject.getString("text")));
                    String textFromTranslation = getTextFromTranslator(thisObject.getString("text"), thisObject.getString("function"));
                    String textToUse;
                    boolean hasForceText = false;
                    if (thisObject.has("forceText")) {
                        hasForceText = true;
                    }
                    if (hasForceText && thisObject.getString("forceText").equals("1")) {
                        textToUse = textFromJson;
                    } else if (!hasForceText) {
                        textToUse = textFromJson;
                    } else {
                        if (!textFromTranslation.equals("")) {
                            textToUse = textFromTranslation;
                        } else {
                            textToUse = textFromTranslation;
                        }
                    }
                    builder.sheet(id, JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), function), textToUse);
                }
            }
            builder.listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 1:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 1) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 2) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 3) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 4:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 4) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 5:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 5) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 6:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 6) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 7:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 7) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 8:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 8) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "sheetDebug in exception with e = " + e.getMessage());
            Toast.makeText(BrasaVia.getInstance(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public void parseAndCallFunction(final String function) {
        Log.d("NEWS_MEMORY", "JSON PARSE DEBUG LEFT SIDE SET FUNCTION = " + function);
        switch (function) {
            case "openIndex":
                try {
                    currentState = CurrentState.ARTICLE;
                    changeButtonIcon();
                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH FUNCTION = openIndex");
                    String issue = prefs.getString("last_issue", "");
                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH LAST ISSUE1 = " + issue);
                    if (!issue.equals("")) {
                        resizeFragments = true;
                        String url = "local://openIndex?issue=" + issue;
                        openIndex(url);
                        Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE PARSEANDCALLFUNCTION FUNCTION_INDEX with url = " + url);
                        resizeFragments("open", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "openIndexAlt":
                try {
                    if (firstIndexOpened) {
                        executeJavascript("optionPageAction('home');");
                    } else {
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();
                        Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH FUNCTION = openIndex");
                        String issue = prefs.getString("last_issue", "");
                        Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH LAST ISSUE2 = " + issue);
                        if (!issue.equals("")) {
                            String section = getCurrentArticleSection();
                            resizeFragments = true;
                            String url = "local://openIndex?issue=" + issue + "&openSecondIndexInstead=1&sectionToOpen=" + section;
                            openIndex(url);
                            Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE 88 with url = " + url);
                            resizeFragments("open", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "openThumbnail":
                currentState = CurrentState.THUMB;
                changeButtonIcon();
                executeJavascript("thumbsAction();");
                break;
            case "openBrowse":
                browseButtonFunction();
                break;
            case "openOptionPageContact":
                executeJavascript("optionPageAction('contact');");
                break;
            case "openLiveNews":
                if ("3".equals(PSetup.getInstance().get("rssIsEnable"))) {
                    Intent openUrl = new Intent(BrasaVia.getInstance(), RSSActivity.class);
                    SharedVariables.shouldSetTriggerFlag = false;
                    openUrl.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(openUrl);
                }
                break;
            case "fitPageToggle":
                Log.d("NEWS_MEMORY", "fitModeDebug with fit = " + fitMode);
                executeJavascript("xc_fitPageWidthToggle();");
                break;
            case "openOptionPageEditions":
                executeJavascript("optionPageAction('home');");
                break;
            case "openOptionPageSettings":
                if (!online) {
                    resizeFragments = true;
                    resizeFragments("open", true);
                    openOptionPageOffline("Connectivity");
                } else {
                    executeJavascript("optionPageAction('conn');");
                }
                break;
            case "openSearch":
                if (SharedFunctions.isTablet(mContext)) {
                    if (!online) {
                        resizeFragments = true;
                        resizeFragments("openSearch", false);
                        if (isLiteEdition()) {
                            resizeFragments("openSearch", true);
                        } else {
                            resizeFragments("openSearch", false);
                        }
                        openSearchPageOffline();
                    } else {
                        resizeFragments = true;
                        resizeFragments("openSearch", false);
                        if (isLiteEdition()) {
                            resizeFragments("openSearch", true);
                        } else {
                            resizeFragments("openSearch", false);
                        }
                        openSearchPageOffline();
                    }
                } else {
                    if (!online) {
                        resizeFragments = true;
                        resizeFragments("openSearch", false);
                        if (isLiteEdition()) {
                            resizeFragments("openSearch", true);
                        } else {
                            resizeFragments("openSearch", false);
                        }
                        openSearchPageOffline();
                    } else {
                        resizeFragments = true;
                        resizeFragments("openSearch", false);
                        if (isLiteEdition()) {
                            resizeFragments("openSearch", true);
                        } else {
                            resizeFragments("openSearch", false);
                        }
                        openSearchPageOffline();
                    }
                }
                break;
            case "openOptionPageHelp":
                openHelp();
                break;
            case "previousArticle":
                changeArticle(-1);
                break;
            case "nextArticle":
                changeArticle(1);
                break;
            case "shareAlt":
                Share share = new Share(this, getCurrentEditorial(), determineShareType());
                share.share(0);
                break;
            case "downloadEdition":
                executeJavascript("openOfflineDialog();");
                break;
            case "openSpecialSections":
                openSpecialSectionsOptionPage();
                break;
            case JsonKeys.FUNCTION_OPEN_SIMPLE:
                startActivity(new Intent(this, MainView.class));
                break;

        }
        try {
            if (function.startsWith("openLink")) {
                final String finalUrl = function.split(":")[1];
                if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))) {
                    Intent openUrl = new Intent(getApplicationContext(), InAppBrowser.class);
                    openUrl.putExtra("URLTOLOAD", finalUrl);
                    startActivity(openUrl);
                } else {
                    if (finalUrl != null && finalUrl.compareTo("") != 0) {
                        Intent intent;
                        if (finalUrl.startsWith("http://")) {
                            intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(finalUrl));
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://" + finalUrl));
                        }
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "ERROR WHEN PARSING FUNCTION openLink with e = " + e.getMessage());
        }

        try {
            if (function.startsWith("openAktuell")) {
                final String finalUrl = function.split(":")[1];
                killFromOptionPage = false;
                intentOptionPage(finalUrl + "?pSetup=" + PSetup.getInstance().active());
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "ERROR WHEN PARSING FUNCTION openLink with e = " + e.getMessage());
        }


    }

    /**
     * Checks whether the browse mode button should be shown: true if one of the tablet button bars
     * has the special icon for both portrait and landscape orientation
     * @return true if a button bar has the special icon for both orientations
     */
    public boolean consendaBrowseMode() {
        boolean result = false;
        try {
            if (buttonBarTabletTen.contains("iconUrlPortraitSpecial") && buttonBarTabletTen.contains("iconUrlLandscapeSpecial")) {
                result = true;
            } else if (buttonBarTabletSeven.contains("iconUrlPortraitSpecial") && buttonBarTabletSeven.contains("iconUrlLandscapeSpecial")) {
                result = true;
            } else if (buttonBarTabletHybrid.contains("iconUrlPortraitSpecial")) {
                if (buttonBarTabletHybrid.contains("iconUrlLandscapeSpecial")) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // do nothing here
        }
        return result;
    }

    public void consendaBrowseFunction() {
        final int lastPage = prefs.getInt("lastPageId", -1);
        final int lastArt = prefs.getInt("lastArtId", -1);
        try {
            BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
            BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();
            justOpenedArticle = false;
            if (getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")) {
                BrasaVia.getInstance().removeViewsFromNewspaperFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!SharedFunctions.isTablet(mContext)) {
            BrasaVia.getInstance().checkIfRotationHappenedAndResizeWindows();
        }
        firstIndexOpened = false;
        Log.d("NEWS_MEMORY", "CLOSE ARTICLE DEBUG SETTING TO CLOSE 4");
        articleCurrentlyOpen = false;
        currentState = CurrentState.BROWSE;
        changeButtonIcon();
        executeJavascript("graphicModeAction();");
        if (!SharedFunctions.isTablet(mContext)) {
            String js = "lastHighlightedArticle = 0;lastHighlightedPage = 0;boxesNeedToBeLoaded=true;xc_alignPageToArticle(" + lastPage + ", " + lastArt + ", false);";
            Log.d("NEWS_MEMORY", "xcAlignDebug going to call with js = " + js);
            executeJavascript(js);
        } else {
            String js = "lastHighlightedArticle = 0;lastHighlightedPage = 0;";
            Log.d("NEWS_MEMORY", "xcAlignDebug going to call with js = " + js);
            executeJavascript(js);
        }
    }


    /**
     * Makes a string to open the index page for special sections
     *
     * @param showSection value for the showSections parameter
     * @return the complete url to open
     */
    public String getIndexSpecialUrl(String showSection) {
        boolean isInSpecialSection = SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "isInSpecialSection");
        String lastMainIssue = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_issue");
        String lastMainEdition = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_edition");
        String editionToUse = prefs.getString("last_edition", "");
        String issueToUse = prefs.getString("last_issue", "");
        // inside a special section the main edition and issue are used when they are known
        if (isInSpecialSection) {
            if (!StringUtils.isStringNullOrEmpty(lastMainEdition)) {
                editionToUse = lastMainEdition;
            }
            if (!StringUtils.isStringNullOrEmpty(lastMainIssue)) {
                issueToUse = lastMainIssue;
            }
        }
        String s = "".concat((SharedFunctions.getServerName(getBaseContext()).contains("http://") ? "" : "http://"))
                .concat(SharedFunctions.getServerName(getBaseContext()))
                .concat("/" + version)
                .concat("/ajax-request.php")
                .concat("?action=indexspecial")
                .concat("&issue=" + issueToUse)
                .concat("&edition=" + editionToUse)
                .concat("&TAUID=" + prefs.getString("TAUID", "-1"))
                .concat("&TOKEN=" + prefs.getString("TOKEN", "-1"))
                .concat("&MACHINEID=" + prefs.getString("MACHINEID", "-1"))
                .concat("&receipt=null")
                .concat("&showSections=" + showSection)
                .concat("&remote=1")
                .concat("&packageId=" + applicationId)
                .concat("&useDB=1");
        if (isInSpecialSection) {
            String editionfromcalling = SharedPreferencesUtils.getString(getApplicationContext(), "enter2", "editionfromcalling");
            s = s.concat("&editionfromcalling=" + editionfromcalling);
            s = s.concat("&pSetup=" + getString(R.string.pSetup) + "-xp-" + PSetup.getInstance().get("initpageXpaperNotView"));
        } else {
            s = s.concat("&pSetup=" + PSetup.getInstance().active());
        }
        return s;
    }

    public void checkForFooterAdvertisement() {
        ArrayList<Advertisements> ads = SharedVariables.allAdvertisements;
        boolean setupFooterAdvertisement = false;

        if (ads != null && ads.size() > 0) {
            if (SharedFunctions.isTablet(mContext)) {
                for (int i = 0; i < ads.size(); i++) {
                    if (ads.get(i) != null && !ads.get(i).getName().equals("")) {
                        if (ads.get(i).getName().toLowerCase().contains("bottom")
                                && ads.get(i).getName().toLowerCase().contains("graphics")) {
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug TABLET, ads.getName = "
                                    + ads.get(i).getName().toLowerCase());
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug ads.getHeight = "
                                    + ads.get(i).getHeight());

                            try {
                                this.footerAdvertisementHeight = Integer.parseInt(ads.get(i)
                                        .getHeight());
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerHeight");
                            }

                            try {
                                this.footerAdvertisementWidth = Integer.parseInt(ads.get(i)
                                        .getWidth());
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerWidth");
                            }

                            try {
                                this.footerAdvertisementHTML = ads.get(i).getAdHTML();
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerHTML");
                            }

                            setupFooterAdvertisement = true;
                        } else {
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug TABLET =/= ads.getName = "
                                    + ads.get(i).getName().toLowerCase());
                        }
                    }
                }
            } else {
                for (int i = 0; i < ads.size(); i++) {
                    if (ads.get(i) != null && !ads.get(i).getName().equals("")) {
                        if (ads.get(i).getName().toLowerCase().contains("bottom")
                                && ads.get(i).getName().toLowerCase().contains("graphics")) {
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug PHONE, ads.getName = "
                                    + ads.get(i).getName().toLowerCase());
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug ads.getHeight = "
                                    + ads.get(i).getHeight());

                            try {
                                this.footerAdvertisementHeight = Integer.parseInt(ads.get(i)
                                        .getHeight());
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerHeight");
                            }

                            try {
                                this.footerAdvertisementWidth = Integer.parseInt(ads.get(i)
                                        .getWidth());
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerWidth");
                            }

                            try {
                                this.footerAdvertisementHTML = ads.get(i).getAdHTML();
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerHTML");
                            }

                            setupFooterAdvertisement = true;
                        } else {
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug PHONE =/= ads.getName = "
                                    + ads.get(i).getName().toLowerCase());
                        }
                    }
                }
            }

            if (setupFooterAdvertisement) {
                setupFooterAdvertisement();
            } else {
                hideFooterAdvertisement();
            }
        }
    }

    public String readFile(String fileName) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            try {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();

                while (line != null) {
                    line = line.replaceAll(" ","");
                    sb.append(line);
                    line = br.readLine();
                }

                br.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "IN CATCH OF READING IN JSON FILES WITH E = " + e.getMessage());
        }

        return "";
    }

    public void generateNoteinDirectory(String sFileName, String sBody, String location) {
        try {
            File root = new File(location);
            if (!root.exists()) {
                root.mkdirs();
            }

            File gpxfile = new File(root, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.d("NEWS_MEMORY", "GRAPHIC MODE DEBUG Dana debug graphic generateNoteinDirectory e " + e);
            e.printStackTrace();
        }
    }

    public void displayAdvPageFromPSetup() {
        if (PSetup.getInstance().has("adv")) {
            String adv = PSetup.getInstance().get("adv");
            String url = PSetup.getInstance().get("advUrl");
            int duration = 5000;

            try {
                if (PSetup.getInstance().has("advduration")) {
                    duration = Integer.parseInt(PSetup.getInstance().get("advduration"));
                }
            } catch (Exception e) {
            }

            Intent i = new Intent(this, SplashAdvActivity.class);
            i.putExtra("DURATION", duration * 1000);
            i.putExtra("URLTOLOAD", url);
            i.putExtra("IMAGETOLOAD", adv);
            startActivity(i);
        }
    }

    private static class MainViewThreadHandler extends Handler {
        private final WeakReference<BrasaVia> mActivity;

        MainViewThreadHandler(BrasaVia activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            BrasaVia activity = mActivity.get();

            if (null != activity) {
                String extraURL;
                switch (msg.what) {
                    case 1:
                        activity.checkFullPage();
                        break;
                    case 2: {
                        try {
                            HashMap<String, Float> map = (HashMap<String, Float>) msg.obj;
                            activity.performZoomToScale(map);
                        } catch (ClassCastException cce) {
                            cce.printStackTrace();
                        }
                    }

                    break;
                    case 3:
                        activity.showSlotsAt(activity.getActualPageId(activity.myScrollView
                                .getScrollX()));
                        activity.checkFullPage();
                        activity.setMidResBorder();
                        break;
                    case 4:
						if (!msg.obj.equals("") && !msg.obj.equals("100%") && !msg.obj.equals("0%") && !msg.obj.equals("hideBar")) {
							if (activity.isBlackBirdEnabled()) {
								if (SharedFunctions.isTablet(BrasaVia.mContext2)) {
									if (activity.downloadButtonLayout != null) {
										activity.downloadButtonLayout.setVisibility(View.VISIBLE);
									}
									if (activity.loadingImageView != null) {
										activity.loadingImageView.setVisibility(View.VISIBLE);
										activity.currentlyDownload = true;
										Ion.with(activity.loadingImageView).load("file:///android_asset/waitwhite.gif");
									}
									if (activity.loadingTextViewPercent != null) {
										activity.loadingTextViewPercent.setVisibility(View.VISIBLE);
										activity.lastDisplayedLoadingText = "" + msg.obj;
										activity.loadingTextViewPercent.setText(activity.lastDisplayedLoadingText);
									}
								}
							}
							executeJavascript("$('#OfflineActionDownloadText').html('" + msg.obj + "');");
						}
                        break;
                    case 5: {
                        activity.myScrollView.mScroller.abortAnimation();
                        String url = msg.obj + "&programmatically=true";
                        activity.showAddon(url);

                    }
                    break;
                    case 8:
                        activity.clearPageViewsOnLowMemory(Integer.valueOf(msg.obj.toString()));
                        break;
                    case 9:
                        String lastUrl = activity.getBrasaViaPreferences().getString("lastOptionPageUrl", "");
                        String[] urlSplit = lastUrl.split("/");
                        String lastUrlFinal = "";

                        for (int i = 0; i < urlSplit.length; i++) {
                            if (urlSplit[i].contains(".php")) {
                                urlSplit[i] = "ipad_subscribe.php" + urlSplit[i].substring(urlSplit[i].indexOf("?"));
                            }

                            lastUrlFinal = lastUrlFinal.concat(urlSplit[i]);

                            if (i < urlSplit.length - 1) {
                                lastUrlFinal = lastUrlFinal.concat("/");
                            }
                        }

                        activity.killFromOptionPage = true;
                        activity.intentOptionPage(lastUrlFinal);

                        break;
                    case 10:
                        javascriptExecDead = true;
                        executeJavascript("xc_send_heartbeat()");
                        break;
                    case 11:
                        try {
                            ProgressDialog pd = new ProgressDialog(activity.mContext);
                            pd.setIndeterminate(true);
                            pd.setMessage(Translator.getInstance().loading);
                            pd.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 39:
                        if (activity.dismissAlreadyScheduled) {
                            activity.dismissAlreadyScheduled = false;
                            try {
                                activity.changeVisibility();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 28:

                        HashMap<String, String> params = StringUtils.getParams((String) msg.obj);
                        String issue = params.get("issue");
                        int pageId = Integer.parseInt(params.get("pageid"));
                        String filename = params.get("filename");
                        String XML_Id = params.get("xmlid");
                        String searchTerm = params.get("search");
                        String script = "javascript: xc_showArticleFromSearch('" + escapeJsString(issue) + "',"
                                + pageId + ",'" + escapeJsString(filename) + "'," + XML_Id + ",'" + escapeJsString(searchTerm)
                                + "');";

                        executeJavascript(script);

                        break;

                  case 31:

					HashMap<String, String> params3 = StringUtils.getParams((String) msg.obj);
					String pageId3 = params3.get("pageId");
					String x3 = params3.get("x");
					String y3 = params3.get("y");
					String w3 = params3.get("w");
					String h3 = params3.get("h");
					String href3 = params3.get("href");
					String wref3 = params3.get("wref");
					String icon3 = params3.get("icon");

					extraURL = "local://xc_showExtra?pageid=" + pageId3 + "&extralinks=pointer,"
							+ x3 + "," + y3 + "," + w3 + "," + h3 + "," + wref3 + "," + href3
							+ ",'',"+icon3;

					activity.lastExtraURL = extraURL;
					activity.handleExtra2(extraURL);

					break;
                    case 38:
					int w_comp = activity.screenWidth;
					int h_comp = activity.webViewHeight;
					String url_comp = "computeViews1(" + w_comp + "," + h_comp + ");";
					String pl_showMode = "pl_showMode(eval('views.iphone_notext_portrait'));";
					executeJavascript(url_comp + pl_showMode);
					break;
                    case 34:
                        if (activity.searchPopupIsShowing == true) {
                            activity.searchPopupIsShowing = false;
                            activity.openSearchPopup(lastLoadedUrlForSearch);
                        }
                        break;
                    case 35:
                        FrameLayout buttonFragment = (FrameLayout) mActivity.get().findViewById(R.id.buttonFragment);

                        String toExec = "";
                        if (BrasaViaUtil.getOrientation() == 90 || BrasaViaUtil.getOrientation() == 270) {
                            if (buttonFragment != null) {
                                toExec = "xc_configurationChanged(" + (myWebView.getMeasuredWidth() + buttonFragment.getMeasuredWidth()) + ", " + myWebView.getMeasuredHeight() + ", \"" + BrasaViaUtil.getOrientation() + "\");";
                            }
                        } else {
                            toExec = "xc_configurationChanged(" + myWebView.getMeasuredWidth() + ", " + myWebView.getMeasuredHeight() + ", \"" + BrasaViaUtil.getOrientation() + "\");";
                        }

                        executeJavascript(toExec);

                        break;
                    case 36:
                        if (activity.remp != null) {
                            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                            Calendar today = Calendar.getInstance();
                            executeJavascript("xc_statisticsStartup('startup','" + dateFormat.format(today.getTime()) + "');");
                        }
                        break;
                    case 6: {
                        activity.myScrollView.mScroller.abortAnimation();
                        String url = (String) msg.obj;
                        activity.showAddon(url);
                    }
                    // continues into the fit-page toggle below
                    case 40:
                        if ((BrasaViaUtil.getOrientation() == 90 || BrasaViaUtil.getOrientation() == 270)
                                && SharedFunctions.isTablet(mContext2)) {
                            activity.pageNumberTextViewLeft.setVisibility(View.VISIBLE);
                        }

                        activity.browseButtonFunction();

                        activity.removeViewsFromNewspaperFragment();

                        if (activity.fitMode == false) {
                            activity.fitMode = true;
                            executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
                        } else {
                            activity.fitMode = false;
                            executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
                        }
                        break;
                    case 29:
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Escapes a value for a single-quoted JavaScript string literal built into executeJavascript
     * calls. A null value becomes the text "null".
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                // The backslash must be escaped so that it cannot cancel the escaping added for
                // the quotes.
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Angle brackets become unicode escapes so the value cannot form tags such as a
                // closing script tag.
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                // U+2028 and U+2029 are line terminators in older JavaScript and would end the
                // literal unescaped.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

}
