/*
 * The Application subclass keeps the app-wide state as public static fields that activities and
 * services read and write directly, with no locking; only getRequestQueue is synchronized.
 * onCreate records the instance, runs initPSetup (which reads and rewrites the enter2 preferences
 * before calling PSetup.init), then binds the advertisement and analytics services. The two
 * messenger fields stay null until the matching connection's onServiceConnected runs and become
 * null again on disconnect, so any code sending through them has to check for null first. The
 * Volley request queue is created on first use and then reused for the life of this object.
 */
package com.lorsavan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.module.advertisements.AdvertisementService;
import com.brasavia.android.module.analytics.AnalyticsService;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.IndexItem;
import com.brasavia.android.module.object.Page;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.library.preferences.SharedPreferencesProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application object and the app-wide state. At start it sets up PSetup (the default pSetup
 * of R.string.pSetup, the last active one, the files folder) and binds the advertisement and
 * analytics services, whose messengers the app sends its messages through.
 */
public class SharedVariables extends Application {

	private static final String TAG = "SharedVariables";

	/**
	 * Assigned in onCreate; getInstance hands out this reference, so it is null until the
	 * application has been created.
	 */
	private static SharedVariables instance;
	/**
	 * Created lazily by getRequestQueue and never replaced once set.
	 */
	private RequestQueue requestQueue;

	// start-up and modes
	public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	public static int modesEnabled = 3;
	public static String startUpMode;
	public static boolean comingFromBrasaVia;
	public static boolean comingFromSplashPage;
	public static String splashPagePsetup;
	public static String splashPageMachine;
	public static boolean isRSSRunning;
	public static boolean isPaywallEnabled;
	public static boolean loggedInThroughPaywall;
	public static boolean executeLogout;
	public static boolean backToRssAfterClose;
	public static boolean backToRssAfterLogin;
	/**
	 * Starts at -1, which is never a valid list position.
	 */
	public static int positionOfClickedItem = -1;
	public static boolean triggerCheck = true;
	public static boolean triggerCheckBrasavia = true;
	public static boolean shouldSetTriggerFlag = true;
	public static String externalId;
	public static String gaBreakout = "";
	public static String adobeAnalyticsJSONString;
	public static String customJs;
	public static String deliveryServer;

	// news reader
	public static List<DrawerItem> indexItems;
	public static ArrayList<String> tutorialImages;
	/**
	 * These collections start empty, so readers can iterate them without a null check; indexItems,
	 * tutorialImages, favoriteProperties and allAdvertisements start null and need one.
	 */
	public static ArrayList<TileItem> itemRefEverything = new ArrayList<>();
	public static ArrayList<TileItem> itemRef2 = new ArrayList<>();
	public static String homeCategory = "";
	public static String currentCategory = "current";
	public static boolean gridLayout;
	public static String queryString = "";
	public static boolean search;
	public static boolean shouldHideCategoryInHome;
	public static String lastCategorySearched;
	public static String lastQuerySearched;
	public static String lastSortMethodSearched;
	public static Activity readingActivity;
	public static int readingActivityInstantiateCount;
	public static boolean refreshWebview;
	public static float screenDensity;
	public static float screenHeight;
	public static float screenWidth;
	public static float diag_inches;

	// location
	public static Location currentLocation;
	public static double currentLatitude;
	public static double currentLongitude;

	// classifieds
	/** Never null: a fair list, which builds no query, still records its count here. */
	public static VerticalQuery currentVerticalQuery = new VerticalQuery();
	public static ArrayList<VerticalListing> mCurrentVerticalListings = new ArrayList<>();
	public static HashMap<String, String> favoriteProperties;
	public static boolean isAuto;
	public static boolean isJob;
	public static boolean isHome;
	public static boolean isFavoriteSearch;
	public static boolean isLoadingMoreItems;

	// e-paper
	public static ArrayList<Advertisements> allAdvertisements;
	public static ArrayList<Editorial> allEditorials = new ArrayList<>();
	public static ArrayList<Editorial> allEditorialsSimpleEEdition = new ArrayList<>();
	public static ArrayList<Editorial> allEditorialsWithoutPageLayouts = new ArrayList<>();
	public static ArrayList<Editorial> editorials = new ArrayList<>();
	public static ArrayList<Editorial> editorialsAndAds = new ArrayList<>();
	public static ArrayList<Editorial> editorialsAndGraphic = new ArrayList<>();
	public static ArrayList<Editorial> searchItems = new ArrayList<>();
	public static HashMap<String, Editorial> editorialsHash = new HashMap<>();
	public static ArrayList<IndexItem> allIndexItems = new ArrayList<>();
	public static ArrayList<Page> allPages = new ArrayList<>();
	public static List<String> fourPageZipHolder = new ArrayList<>();
	public static String customIndexHTML = "";
	public static String mCurrentIssuePagesDbPath;
	public static String baseFileDir;
	public static String toLoad;
	public static int mWhichArrayToUse = -1;
	public static int sizeThumbnail;
	public static boolean downloadFileTask;
	public static boolean setNewspaperFlag;
	public static boolean taskStartedSinceSetNewspaper;
	public static boolean instory_top;
	public static boolean instory_middle;
	public static boolean instory_bottom;
	public static IabHelper iabGooglePlayHelper;

	// services
	public static Messenger mAdvertisementMessenger;
	public static Messenger mAnalyticsMessenger;

	/**
	 * Binding callback for AdvertisementService: a non-null binder is wrapped in a Messenger, and
	 * a null binder leaves the messenger null.
	 */
	public static ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAdvertisementMessenger = service != null ? new Messenger(service) : null;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the service process goes away; with BIND_AUTO_CREATE the binding stays
			// registered, so onServiceConnected can run again and restore a messenger.
			mAdvertisementMessenger = null;
		}
	};

	/**
	 * Same pattern as mServiceConnection, but for AnalyticsService and mAnalyticsMessenger.
	 */
	public static ServiceConnection mAnalyticsServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAnalyticsMessenger = service != null ? new Messenger(service) : null;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAnalyticsMessenger = null;
		}
	};

	/**
	 * The running application; null before it is created.
	 */
	public static SharedVariables getInstance() {
		return instance;
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build a queue; it uses the
	 * application context so the queue holds no activity.
	 */
	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before initPSetup and the bindings, so code reached from them can already use
		// getInstance.
		instance = this;
		initPSetup();
		// bindService returns before the connection exists; the messengers are filled in later on
		// the callbacks.
		bindService(new Intent(this, AdvertisementService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent(this, AnalyticsService.class), mAnalyticsServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Default pSetup = R.string.pSetup; active = the one stored last (enter2 activePSetup), else the
	 * default. When the default differs from the one seen at the previous start, enter2
	 * defaultPSetupChanged is set so the start-up fetches the default pSetup as well.
	 */
	private void initPSetup() {
		SharedPreferences prefs = getSharedPreferences(SharedPreferencesProperties.SP_NAME_ENTER2, Context.MODE_PRIVATE);
		String defaultPSetup = getString(R.string.pSetup);
		// The empty-string default makes a missing key and a stored empty value behave the same:
		// both fall back to the default pSetup.
		String activePSetup = prefs.getString(SharedPreferencesProperties.SP_PROPERTY_ACTIVE_PSETUP, "");
		if (activePSetup.isEmpty()) {
			activePSetup = defaultPSetup;
		}
		String lastDefaultPSetup = prefs.getString(SharedPreferencesProperties.SP_PROPERTY_LAST_DEFAULT_PSETUP, "");
		// Example: last start saw default "a" and the resource now gives "b", so the flag is true
		// and "b" is stored; the next start with "b" writes false. On a first install the stored
		// value is "", so the flag is true for any non-empty default. apply writes in the
		// background.
		prefs.edit()
				.putBoolean(SharedPreferencesProperties.SP_PROPERTY_DEFAULT_PSETUP_CHANGED, !defaultPSetup.equals(lastDefaultPSetup))
				.putString(SharedPreferencesProperties.SP_PROPERTY_LAST_DEFAULT_PSETUP, defaultPSetup)
				.apply();
		Log.d(TAG, "pSetup default " + defaultPSetup + ", active " + activePSetup);
		// PSetup receives the absolute path of the app's private files directory.
		PSetup.init(defaultPSetup, activePSetup, getFilesDir().getAbsolutePath());
	}
}
