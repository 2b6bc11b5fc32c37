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

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    public Context mContext;
    public static WebView myWebView;
    public static String userAgent;
    String serverName;
    public RelativeLayout downloadButtonLayout;
    public static String localDirectoryForPages;
    public static Context mContext2;
    private static BrasaVia instance = null;
    private static final BigInteger INTERNAL_MEMORY_300mB_THRESHOLD = new BigInteger("307201");
    public static final String BUILD_VERSION = String.valueOf(Build.VERSION.SDK_INT);
    public static TextToSpeech textToSpeech = null;
    public static boolean hasPageTextPDF = false;
    public static boolean useMBitmapCorrection = false;
    static SparseIntArray pageNumbers;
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
    TaskQueue[] myTaskQueue = {new TaskQueue(), new TaskQueue()};
    TaskQueue hrQueue = new TaskQueue();                     //High-Resolution TaskQueue
    TaskQueue midQueueT = new TaskQueue();
    TaskQueue midQueueG = new TaskQueue();
    TaskQueue lowQueue = new TaskQueue();                    //Low-Resolution TaskQueue
    TaskQueue backgroundQueue = new TaskQueue();

    public int amountOfDoubleTrucks;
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
    public String statusOfPopup = "gone";
    public String whichButtonClicked = "gone";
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

    private String lastResizeFragmentState = "";
    MotionEvent lastEvent;
    public static boolean javascriptExecDead = false;
    String remp = null;
    String adobeAnalyticsRSID = null;
    String adobeAnalyticsPropsList = null;
    Boolean comScoreEnabled = false;
    static float downX = 0;
    static float downY = 0;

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
    SeekBarViewController mySeekBarViewController;
    StartupViewControllerLandscape myStartupViewControllerLandscape;
    StartupViewControllerPortrait myStartupViewControllerPortrait;
    WebViewScrollHandler myWebViewScrollHandler;
    ArrayList<String> pageIds;
    ArrayList<String> pageNumbersString;
    ProgressBar splashProgress;
    public WebView splashWebview;
    SqlHandler sqlHandler;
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
    boolean isScrolling = false;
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

        // This uses the screen x only, not scrollX + x, reduced modulo one scaled slot and then
        // unscaled. For example, x 100 with a scaled slot of 80 gives 20 / 2 = 10.
        int x_ = (int) (((float) x % ((float) slotWidth * actualScale)) / actualScale);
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

}
