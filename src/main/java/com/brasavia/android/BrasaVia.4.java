package com.brasavia.android;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.DebugProfiler;
import com.androidquery.AQuery;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.util.UserSettings;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.io.File;
import java.util.LinkedList;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	public static Context mContext2;
	public static WebView myWebView;
	WebViewScrollHandler myWebViewScrollHandler;
	private static BrasaVia instance = null;
	public static String userAgent;
	SqlHandler sqlHandler;
	private JavascriptDatabases database;
	private String behaviour;
	RelativeLayout midResView;
	private Boolean disableSplash;
	public String pSetup;
	public String localStorage; // where the website and squichy data resides
	static int numOfPagesInDb = -1;
	static SparseArray<String> pageNames;
	static SparseIntArray pageNumbers;
	public static String localDirectoryForPages;
	AQuery aq;
	static ImageButton scrollBackSectionButton;

	// slider variables
	static View popupLayout = null;
	static boolean popupIsShowing = false;
	public static float screenDensity = 0;
	static float downX = 0;
	static float downY = 0;
	boolean didSplashShow = false;
	int positionOnScrollbar = 0;
	boolean sliderEnabled = false;
	String colorForSlider = "";

	public String UA = null;
	public String UAQuadevia = null;
	public SharedPreferences prefs;

	String webAppUrl;
	String serverName;
	public Context mContext;
	GestureDetector myGestureDetector;
	ScaleGestureDetector myScaleGestureDetector;
	File localTempFolder;
	public GoogleAnalyticsTracker tracker;
	public GoogleAnalyticsTracker trackerQuadevia;

	ProgressBar splashProgress;
	public WebView splashWebview;

	public StartupViewController myStartupViewController = null;
	StartupViewControllerLandscape myStartupViewControllerLandscape;
	StartupViewControllerPortrait myStartupViewControllerPortrait;
	public ProgressDialog _progressDialog;
	BitmapFactory.Options myBitmapOptions;
	public ProgressBarViewController myAppProgressBarViewController;
	IssueProgressBarViewController myIssueProgressBarViewController;
	TwoDScrollView myScrollView;
	ImageButton scrollForwardPageButton;
	ImageButton scrollBackPageButton;
	ImageButton scrollForwardSectionButton;
	// reference to java class mapped in javascript
	SeekBarViewController mySeekBarViewController;
	public int screenHeight = 0;
	public int screenWidth = 0;
	int screenSize = 0;

	// worker queues
	TaskQueue[] myTaskQueue = {new TaskQueue(), new TaskQueue()};
	TaskQueue hrQueue = new TaskQueue();
	TaskQueue midQueueT = new TaskQueue();
	TaskQueue midQueueG = new TaskQueue();
	TaskQueue lowQueue = new TaskQueue();
	TaskQueue backgroundQueue = new TaskQueue();

	public String applicationId;
	public SharedPreferences brasaViaSharedPreferences;
	public LinkedList<String> zippedImagesDownloadQueue;
	public LinkedList<String> multiZippedImagesDownloadQueue;
	public UserSettings userSettings;
	public UserSettings optionPageUserSettings;
	public boolean offline;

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

		myWebView = (WebView) findViewById(R.id_2.webview);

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

		splashProgress = (ProgressBar) findViewById(R.id_2.splashProgress);
		splashWebview = (WebView) findViewById(R.id_2.splashWebview);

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
			myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id_2.startup_view_controller_landscape);

			if (myStartupViewControllerLandscape != null) {
				myStartupViewControllerLandscape.setVisibility(View.GONE);
			}

			myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id_2.startup_view_controller_landscape_stretch);

			if (myStartupViewControllerLandscape != null) {
				myStartupViewControllerLandscape.setVisibility(View.GONE);
			}

			myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id_2.startup_view_controller_portrait);

			if (myStartupViewControllerPortrait != null) {
				myStartupViewControllerPortrait.setVisibility(View.GONE);
			}

			myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id_2.startup_view_controller_portrait_stretch);

			if (myStartupViewControllerPortrait != null) {
				myStartupViewControllerPortrait.setVisibility(View.GONE);
			}
		}

		else {

			if (getString(R.string.splash).equalsIgnoreCase("fill")) {
				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id_2.startup_view_controller_landscape);

				if (myStartupViewControllerLandscape != null) {
					myStartupViewControllerLandscape.setVisibility(View.GONE);
				}

				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id_2.startup_view_controller_landscape_stretch);
				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id_2.startup_view_controller_portrait);

				if (myStartupViewControllerPortrait != null) {
					myStartupViewControllerPortrait.setVisibility(View.GONE);
				}

				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id_2.startup_view_controller_portrait_stretch);
			}

			else {
				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id_2.startup_view_controller_landscape_stretch);

				if (myStartupViewControllerLandscape != null) {
					myStartupViewControllerLandscape.setVisibility(View.GONE);
				}


				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id_2.startup_view_controller_landscape);
				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id_2.startup_view_controller_portrait_stretch);

				if (myStartupViewControllerPortrait != null) {
					myStartupViewControllerPortrait.setVisibility(View.GONE);
				}


				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id_2.startup_view_controller_portrait);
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

		midResView = (RelativeLayout) findViewById(R.id_2.scene_container);

		if (midResView != null) {
			midResView.setBackgroundColor(Color.WHITE);
		}

		setLocalePathUponStorageConfiguration();

		localTempFolder = this.getFilesDir();
		myAppProgressBarViewController = new ProgressBarViewController(((ProgressBar) findViewById(R.id_2.app_progress_bar)), ContextCompat.getDrawable(mContext, R.drawable.progress_bar));

		if (SharedFunctions.isTablet(mContext)) {
			myIssueProgressBarViewController = new IssueProgressBarViewController(((ProgressBar) findViewById(R.id_2.issue_progress_spinner)), ContextCompat.getDrawable(mContext, R.drawable.progress_bar));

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


		myScrollView = (TwoDScrollView) findViewById(R.id_2.scene_scroller);

		if (myScrollView != null) {
			myScrollView.setOnTouchListener(this);
		}

		webAppUrl = localStorage + File.separator + "exec/";

		scrollForwardPageButton = (ImageButton) findViewById(R.id_2.scroll_forward_page_button);

		if (scrollForwardPageButton != null) {
			scrollForwardPageButton.setAlpha(0);
			scrollForwardPageButton.setVisibility(View.INVISIBLE);
		}

		scrollBackPageButton = (ImageButton) findViewById(R.id_2.scroll_back_page_button);

		if (scrollBackPageButton != null) {
			scrollBackPageButton.setAlpha(0);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
		}

		scrollForwardSectionButton = (ImageButton) findViewById(R.id_2.scroll_forward_section_button);

		if (scrollForwardSectionButton != null) {
			scrollForwardSectionButton.setAlpha(0);
			scrollForwardSectionButton.setVisibility(View.INVISIBLE);
		}

		Log.d("NEWS_MEMORY", "sectionButtonDebug setting forward buttons to invisible 2");


		RelativeLayout rssButtonContainer = (RelativeLayout) findViewById(R.id_2.rssBackButtonContainer);

		if (rssButtonContainer != null) {
			rssButtonContainer.setVisibility(View.INVISIBLE);
		}

		Log.d("NEWS_MEMORY", "123456789654321 setting invisible back 3");

		scrollBackSectionButton = (ImageButton) findViewById(R.id_2.scroll_back_section_button);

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

						final TextView pageNum = (TextView) popupLayout.findViewById(R.id_2.pageNum);
						final TextView pageName = (TextView) popupLayout.findViewById(R.id_2.pageName);
						final ImageView closeButton = (ImageView) popupLayout.findViewById(R.id_2.closeButton);
						closeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popup.dismiss();
								popupIsShowing = false;
							}
						});

						SeekBar bar = (SeekBar) popupLayout.findViewById(R.id_2.seekBar);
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

						final TextView pageNum = (TextView) popupLayout.findViewById(R.id_2.pageNum);
						final TextView pageName = (TextView) popupLayout.findViewById(R.id_2.pageName);
						final ImageView closeButton = (ImageView) popupLayout.findViewById(R.id_2.closeButton);
						closeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popup.dismiss();
								popupIsShowing = false;
							}
						});

						SeekBar bar = (SeekBar) popupLayout.findViewById(R.id_2.seekBar);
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
			RelativeLayout specialSectionBackButtonContainer = (RelativeLayout) findViewById(R.id_2.specialSectionBackButtonContainer);

			if (specialSectionBackButtonContainer != null) {
				specialSectionBackButtonContainer.setVisibility(View.VISIBLE);
			}
		}
	}
}
