/*
 * Runs the app's main news screen. It shows a splash layout, makes sure the local feed.db exists
 * (downloading it through reloadDb when it is absent), then builds the drawer, action bar and tile
 * grid or list. Every content change takes the same path: setLayoutVariables fills the
 * layoutVariables slots, getLayoutItems turns them into SQL through setupQuery, reads the rows
 * into TileItems and publishes them to SharedVariables, and the adapter is cleared and refilled.
 * Refreshes merge the server's JSON into feed.db in afterUpdateFinish. Much of the state lives in
 * the static SharedVariables, and launchTheListActivity must run before any reload because it
 * creates the list view, the adapter and the drawer manager.
 */
package com.telsavio.gridview.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DebugProfiler;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.lorsavan.LocationMgr;
import com.lorsavan.LoginManager;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.Feedback;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.util.MyHomeUtils;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.SwipeLib.SwipeRefreshLayoutBottom;
import com.telsavio.gridview.app.callbacks.DrawerCallback;
import com.telsavio.gridview.app.managers.DrawerManager;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.advertisement.BannerManager;
import com.telsavio.gridview.app.module.baronweather.WeatherHome;
import com.telsavio.gridview.app.module.database.Breaking;
import com.telsavio.gridview.app.module.database.DatabaseHandler;
import com.telsavio.gridview.app.module.database.Favorites;
import com.telsavio.gridview.app.module.externalservices.levedette.LeVedetteResultActivity;
import com.telsavio.gridview.app.module.verticals.FairHome;
import com.telsavio.gridview.app.module.verticals.VerticalsAuto;
import com.telsavio.gridview.app.module.verticals.VerticalsHome;
import com.telsavio.gridview.app.module.verticals.VerticalsJob;
import com.telsavio.gridview.app.task.AsyncCheckForUpdate;
import com.telsavio.gridview.app.task.AsyncLoadDownloadDatabase;
import com.telsavio.gridview.library.constant.ActivityForResultCode;
import com.telsavio.gridview.library.dialog.DialogButton;
import com.telsavio.gridview.library.dialog.DialogUtils;
import com.telsavio.gridview.library.listener.OnAlertButtonClickListener;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;
import com.telsavio.gridview.library.widget.AsymmetricGridView;
import com.telsavio.gridview.library.widget.AsymmetricGridViewAdapter;
import com.telsavio.paywall.RSSReaderPaywallCallbacks;
import com.telsavio.pushnotification.adm.ADMMessageHandler;
import com.telsavio.pushnotification.adm.RSSReaderADM;
import com.quadevia.paywall.TaMeteredPaywall;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSSActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, Observer, DrawerCallback {

    private static final String TAG = "RSS_ACTIVITY";

    /**
     * Tile action value that makes goToItem open the image gallery screen instead of the article
     * reader.
     */
    private static final String ACTION_OPEN_GALLERY = "openGallery";

    /**
     * Layout type kept in layoutVariables[3]. TYPE_OLD and TYPE_CURRENT loads redraw the layout
     * toggle icon. TYPE_CURRENT and TYPE_NEW loads count the returned rows to decide whether
     * another page can be loaded. In the list layout, TYPE_NEW moves the OFFSET of the stored
     * query forward on a load-more, while any other type resets it to OFFSET 0.
     */
    private final String TYPE_OLD = "TYPE_OLD";
    private final String TYPE_CURRENT = "TYPE_CURRENT";
    private final String TYPE_NEW = "TYPE_NEW";

    /**
     * Sort methods kept in layoutVariables[0]. getLayoutItems keeps Search and MyHome as they are.
     * It rewrites any other value to Default or Refine whenever the resolved category is
     * non-empty, so ListLayout is queried as such only when the category resolves to an empty
     * string.
     */
    private final String SORT_METHOD_LIST_LAYOUT = "ListLayout";
    private final String SORT_METHOD_SEARCH = "Search";
    private final String SORT_METHOD_REFINE = "Refine";
    private final String SORT_METHOD_DEFAULT = "Default";
    private final String SORT_METHOD_MY_HOME = "MyHome";

    /**
     * Category labels that get special handling. setupCategoryName maps ids 7777, 9997/9998 and
     * 9999 to Advertisement, Action Block and ePaper, and tiles in those categories are left out
     * of the article-only list SharedVariables.itemRef2.
     */
    private final String CATEGORY_FAVORITES = "Favorites";
    private final String CATEGORY_ACTION_BLOCK = "Action Block";
    private final String CATEGORY_ADVERTISEMENT = "Advertisement";
    private final String CATEGORY_ELECTRONIC_PAPER = "ePaper";

    /**
     * Keys passed as setupQuery's cursor argument to choose between the article query and the
     * category query.
     */
    private final String CURSOR = "mCursor";
    private final String CURSOR_CATEGORIES = "mCursorCategories";

    /**
     * These are static so other screens can read them. isTablet is set in onCreate and drives
     * column spans, action bar layouts and the analytics breakout name. startupScreenActive tells
     * onConfigurationChanged whether to redraw the splash layout or the list.
     */
    public static String manufacturer;
    public static Boolean isTablet;
    public static Boolean startupScreenActive;

    Context mContext;

    /**
     * Article rows of the last query. setupTileItemsFromDefaultCursor closes the cursor after
     * turning its rows into tiles, so it cannot be read again once a layout has been built.
     */
    public Cursor mCursor = null;
    public Cursor mCursorMedia = null;
    /**
     * Category rows of the last query, which getLayoutItems reads into the Info array that maps
     * category ids to labels.
     */
    public Cursor mCursorCategories = null;

    /**
     * Receiver registered in beforeOnResumeAmazonCall while ADM is available. onPause unregisters
     * it and sets the field to null, so a pause with no matching registration skips the unregister
     * call.
     */
    BroadcastReceiver msgReceiver;

    private AsymmetricGridView listView;
    /**
     * Category labels in query order. setupCategoryName reads the label for category id n at index
     * n - 1, and the extra last slot holds Favorites.
     */
    String[] Info;
    /**
     * Filled from every preference key that contains IndexLink. The number after IndexLink is the
     * array index; fullIndexInfo keeps the whole value and justIndexNames keeps the part before
     * the first ---.
     */
    public String[] fullIndexInfo;
    public String[] justIndexNames;

    public AsymmetricGridViewAdapter<TileItem> adapter;
    public SharedPreferences prefs;

    View footerView;

    private ActionBarDrawerToggle mDrawerToggle;

    CharSequence mTitle;
    private Locale locale;

    private 	DrawerManager mgrDrawer;


    DatabaseHandler handler;

    /**
     * Newest ar_insertdate found in feed.db by checkIfUpdateAvailable, sent to the server to ask
     * for later articles. It keeps its previous value when the query finds no row.
     */
    public String lastArticleInsertDate ="";
    public int rotation;

    /**
     * Only checked against null in onDestroy, before the tracker is stopped.
     */
    public String UA="UA-486179-23";
    public String applicationId = "";

    /**
     * Static flag set before leaving for a browser or WebActivity from the drawer. onResume clears
     * it and reopens the drawer so the user returns to the menu.
     */
    public static boolean openDrawerOnResume = false;




    public GoogleAnalyticsTracker tracker;

    public String favoritesDbPath;

    public static String paperName;

    AQuery aq;

    List<String> cats = new ArrayList<String>();
    /**
     * Map from media id to media data, filled by loadMediaCursor and looked up with each article
     * row's ar_mdId. Entries from earlier loads stay in the map.
     */
    public HashMap<String, String> mediaInfo = new HashMap<String, String>();

    private DrawerLayout mDrawerLayout;

    private SwipeRefreshLayoutBottom mSwipeRefreshLayout;

    ImageButton indexToggle;
    private static RSSActivity instance = null;

    /**
     * Running total of cursor rows and favorites turned into tiles. It is saved and restored with
     * the instance state.
     */
    private int currentOffset = 0;
    /**
     * True while favorites are shown. setLayoutVariables swaps the category for Favorites when
     * called with its check flag, and onResume rebuilds the layout while the flag is set. An empty
     * result clears it and shows the no-article message.
     */
    boolean comingFromFavorites = false;
    /**
     * True only when the last counted query returned exactly amountToLimitArticlesBy rows, that is
     * a full page, so a pull at the bottom may ask for the next page.
     */
    boolean canLoadMoreItems = false;
    /**
     * Scroll anchor taken before a load-more: the first visible position and that row's top minus
     * the list padding. Both go to appendItemsNew so the list comes back to the same place.
     */
    int indexToScrollTo = 0;
    int topToScrollTo = 0;
    /**
     * Query parameters read by getLayoutItems: index 0 is the sort method, 1 the search text, 2
     * the category, 3 the layout type and 4 the drawer action.
     */
    String[] layoutVariables = new String[]{"", "", "", "", "", ""};
    /**
     * amountOfArticlesCurrentlyShown is the OFFSET written into setupQuery, and
     * amountToLimitArticlesBy is the LIMIT. A load-more adds 100 and goes ahead only while the
     * total is at most 100: starting from 0, the first press gives 100 and loads, and the second
     * gives 200 and does nothing.
     */
    int amountOfArticlesCurrentlyShown = 0;
    int amountToLimitArticlesBy = 100;
    /**
     * One-shot flag set by load-more. getLayoutItems clears it when it moves the OFFSET of the
     * stored list query forward.
     */
    boolean comingFromLoadMore = false;

    int countOfArticles = 0;

    MaterialMenuView materialIndexToggle;

    MaterialMenuView materialMenuView;

    //Push Notification Code

    public String pushFeedId = "";

    /**
     * Set once beforeOnResumeAmazonCall has opened the push article, so the same message does not
     * open the reader twice in one pass.
     */
    public boolean pushDisplayed = false;

    /**
     * Drawer item chosen last. Its ad JSON goes to the reader as adUnitId, and an empty string is
     * sent when no item has been chosen.
     */
    private DrawerItem menuItemClicked;

    static boolean startupPrefChanged = false;

    /**
     * Stores the new intent with setIntent so later getIntent calls see it, then handles any
     * search it carries. This runs when the existing activity receives a new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Runs a search from an ACTION_SEARCH intent. The query extra becomes the search text, and the
     * search hint string fills the category slot, which getLayoutItems records as the last
     * searched category. Any exception, such as a missing adapter, is printed and the current
     * tiles stay as they were.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra("query");
            try {
                setLayoutVariables(SORT_METHOD_SEARCH, query, getString(R.string.searchHint), "", TYPE_OLD, false);
                adapter.clear();
                adapter.appendItems(getLayoutItems(layoutVariables));
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver createBroadcastReceiver(final String msgKey) {
        // Reads the message extra but takes no further action on it.

        return new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                if (intent != null) {

                    intent.getStringExtra(msgKey);

                }
            }
        };
    }

    /**
     * Downloads or rebuilds feed.db in the background. When the task reports back, whatever its
     * result flag, the list screen is built with the download flag set, which skips the update
     * check, and any pending push article is opened.
     */
    public void reloadDb() {

        AsyncLoadDownloadDatabase task = new AsyncLoadDownloadDatabase(this, new OnDownloadFinishListener() {
            @Override
            public void onDownloadFinished(boolean result, Object data) {
                launchTheListActivity(true);
                Log.d("START_UP", "application is ready at " + System.currentTimeMillis());

                //to check if there is a push feed to be opened after the database is updated/downloaded
                openPushFeedAfterUpdate();
            }
        });
        task.execute();

    }

    public Locale getLocale()
    {
        return this.locale;
    }

    /**
     * Direction -1 asks whether the view can still scroll toward its top, so false means the list
     * is at its first row. onScroll uses this to switch the pull gesture between refresh and
     * load-more.
     */
    public boolean canScrollUp(View view) {
        return ViewCompat.canScrollVertically(view, -1);
    }

    /**
     * Replaces the splash with the main layout and wires up everything that reloads depend on: the
     * list view, adapter, swipe refresh, drawer manager, action bar buttons, list headers and
     * load-more button. It then loads the startup layout. The flag is true when this runs after a
     * fresh download, so no second update check starts.
     */
    private void launchTheListActivity(boolean comeFromDownloadDatabase) {
        startupScreenActive = false;

        handler = new DatabaseHandler(mContext);

        // The content view must be set before any findViewById below, because every view used here
        // comes from activity_rss.
        setContentView(R.layout.activity_rss);
        try {
            listView = (AsymmetricGridView) findViewById(R.id.listView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // When is2_0, is2_2 or is2_1 holds, RSSActivityAdapter2_0 is used; otherwise
            // RSSActivityAdapter. Both start with an empty tile list.
            if (SharedFunctions.is2_0(mContext) || SharedFunctions.is2_2(mContext) || SharedFunctions.is2_1(mContext)) {
                adapter = new RSSActivityAdapter2_0(RSSActivity.this, listView, new ArrayList<TileItem>());
            } else {
                adapter = new RSSActivityAdapter(RSSActivity.this, listView, new ArrayList<TileItem>());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The swipe container starts in top mode, where a pull refreshes. onScroll and
        // getLayoutItems switch it to bottom mode, where a pull loads the next page.
        mSwipeRefreshLayout = (SwipeRefreshLayoutBottom) findViewById(R.id.swipe_container);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            mSwipeRefreshLayout.setTopOrBottom("top");
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Top mode resets the query to the home category and keeps the current layout
                    // type (null leaves slot 3 alone), then checks the server for new articles.
                    // Bottom mode loads the next page only when canLoadMoreItems is set; otherwise
                    // it shows the no-new-articles toast and stops the spinner.
                    Log.d(TAG,"546213879 ON REFRESH with toporbottom = " + mSwipeRefreshLayout.getTopOrBottom() + " and canloadmore = " + canLoadMoreItems);
                    if (mSwipeRefreshLayout.getTopOrBottom().equals("top")) {
                        Log.d(TAG, "Refresh");
                        setLayoutVariables("", null, SharedVariables.homeCategory, "", null, false);
                        checkIfUpdateAvailable();
                        hideError();
                    } else if (mSwipeRefreshLayout.getTopOrBottom().equals("bottom") && canLoadMoreItems) {

                        // Same paging rule as the footer button: the offset grows by one page, and
                        // the reload runs only while it stays at or below 100.
                        amountOfArticlesCurrentlyShown = amountOfArticlesCurrentlyShown + amountToLimitArticlesBy;
                        if (amountOfArticlesCurrentlyShown <= 100) {
                            comingFromLoadMore = true;
                            indexToScrollTo = listView.getFirstVisiblePosition();
                            View v = listView.getChildAt(0);
                            // How far the first row sits above the visible area: a row at -40 with
                            // 8 padding gives -48. The value is 0 when the list has no children.
                            topToScrollTo = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
                            // In list mode, the stored list query is reused with TYPE_NEW so
                            // getLayoutItems moves its OFFSET on by one page. In grid mode the
                            // slots stay as they are, and setupQuery picks up the new offset.
                            if (!SharedVariables.gridLayout) {
                                setLayoutVariables("ListLayout", "", "", "", TYPE_NEW, false);
                            }

                            adapter.clear();
                            adapter.appendItemsNew(getLayoutItems(layoutVariables), indexToScrollTo, topToScrollTo);
                            adapter.notifyDataSetChanged();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                    } else if (mSwipeRefreshLayout.getTopOrBottom().equals("bottom") && !canLoadMoreItems) {
                        Toast.makeText(mContext, mContext.getString(R.string.noNewArticles), Toast.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });

        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The drawer manager is built only when index items exist. The rest of this method,
        // startupPrefLoad and the click handlers call mgrDrawer directly.
        if (SharedVariables.indexItems != null) {
            mgrDrawer = new DrawerManager(RSSActivity.this, mDrawerLayout, SharedVariables.indexItems, this);
        }

        // The icon and its container share one handler, so taps on the container's padding also
        // toggle the layout.
        ImageButton layoutToggle = (ImageButton) findViewById(R.id.change_layout_toggle);
        if (layoutToggle != null) {
            layoutToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutClicked();
                }
            });
        }

        RelativeLayout layoutToggleBackground = (RelativeLayout) findViewById(R.id.change_layout_toggle_container);
        if (layoutToggleBackground != null) {
            layoutToggleBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutClicked();
                }
            });
        }

        // The search icon and its container both start the search, as with the layout toggle
        // above.
        ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchClicked();
                }
            });
        }

        RelativeLayout searchButtonBackground = (RelativeLayout) findViewById(R.id.search_button_container);
        if (searchButtonBackground != null) {
            searchButtonBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchClicked();
                }
            });
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            // Extra listener that only logs the drawer closing; the toggle added further down
            // handles the menu icon.
            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    Log.d(TAG, "Scrollview Drawer Closed");
                    super.onDrawerClosed(drawerView);
                }


            });
        }


        // When is1_0 holds, a plain ImageButton toggles the drawer; otherwise the MaterialMenuView
        // does.
        if (SharedFunctions.is1_0(mContext)) {

            indexToggle = (ImageButton) findViewById(R.id.indexToggleButton);

            if (indexToggle != null) {
                indexToggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "1002 Click on Index Button");
                        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            mDrawerLayout.closeDrawers();
                        } else {
                            mDrawerLayout.openDrawer(Gravity.LEFT);
                        }


                    }
                });
            }
        } else {
            materialIndexToggle = (MaterialMenuView) findViewById(R.id.menu);

            if (materialIndexToggle != null) {
                materialIndexToggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "1002 Click on Index Button");
                        // Sets the action bar icon from the drawer's state before the toggle
                        // below: an open drawer shows ARROW and a closed one BURGER. The toggle's
                        // idle callback corrects the icon again once the drawer settles.
                        if (v.getId() == R.id.menu) {
                            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                materialMenuView.setState(MaterialMenuDrawable.IconState.ARROW);
                            } else {
                                materialMenuView.setState(MaterialMenuDrawable.IconState.BURGER);
                            }
                        }
                        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            mDrawerLayout.closeDrawers();
                        } else {
                            mDrawerLayout.openDrawer(Gravity.LEFT);
                        }
                    }
                });
            }
        }


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Drawer toggle whose slide callback animates the action bar menu icon and whose state
        // callback snaps the icon to its final shape. It is attached as a drawer listener below.
        mDrawerToggle = new ActionBarDrawerToggle(RSSActivity.this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, /* "open drawer" description */
                R.string.drawer_close /* "close drawer" description */
        ) {



            public void onDrawerClosed(View view) {

                super.onDrawerClosed(view);
            }


            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (!SharedFunctions.is1_0(mContext)) {
                    if (materialMenuView != null) {
                        // Offset passed to the burger/arrow animation. While the drawer opens from
                        // closed, it equals slideOffset, from 0 to 1. Once the drawer counts as
                        // open, closing gives 2 - slideOffset, so 1 stays 1 and 0.25 becomes 1.75.
                        materialMenuView.setTransformationOffset(
                                MaterialMenuDrawable.AnimationState.BURGER_ARROW,
                                mDrawerLayout.isDrawerOpen(Gravity.LEFT) ? 2 - slideOffset : slideOffset
                        );
                    }
                }

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // When the drawer comes to rest, the icon is set to ARROW if the drawer is open
                // and BURGER if it is closed, so a drag that stops half way still ends on a
                // definite icon.
                if (newState == DrawerLayout.STATE_IDLE && !SharedFunctions.is1_0(mContext)) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        materialMenuView.setState(MaterialMenuDrawable.IconState.ARROW);
                    } else {
                        materialMenuView.setState(MaterialMenuDrawable.IconState.BURGER);
                    }
                }
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);


        Log.d(TAG, "1478 ADS Before Listview");


        // The tracker stays null here; onDestroy stops it only when it is not null.
        tracker = null;


        // Analytics breakout name used in every drawer page path. An application id containing
        // amazon gives KindleFire or KindlePhone; any other id gives Android on tablets and
        // AndroidPhone on phones.
        if (applicationId.contains("amazon")) {
            SharedVariables.gaBreakout = isTablet ? "KindleFire" : "KindlePhone";
        } else {
            if (isTablet) {
                SharedVariables.gaBreakout = "Android";
            } else {
                SharedVariables.gaBreakout = "AndroidPhone";
            }
        }



        LayoutInflater inflater = getLayoutInflater();


        // Header rows are added as non-selectable, so taps on them are not treated as tile
        // selections.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.rss_header_banner, listView, false);
        listView.addHeaderView(header, null, false);

        ViewGroup headerCategory = (ViewGroup) inflater.inflate(R.layout.rss_header_category, listView, false);
        listView.addHeaderView(headerCategory, null, false);


        footerView = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.gridview_footer, null, false);

        // The footer's load-more button pages forward with the same rule as a bottom pull, but it
        // leaves the swipe spinner alone.
        Button loadMoreButton = (Button) footerView.findViewById(R.id.loadMore);
        loadMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {


                amountOfArticlesCurrentlyShown = amountOfArticlesCurrentlyShown + amountToLimitArticlesBy;
                if (amountOfArticlesCurrentlyShown <= 100) {
                    comingFromLoadMore = true;
                    indexToScrollTo = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    topToScrollTo = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
                    if (!SharedVariables.gridLayout) {
                        setLayoutVariables("ListLayout", "", "", "", TYPE_NEW, false);
                    }

                    adapter.clear();
                    adapter.appendItemsNew(getLayoutItems(layoutVariables), indexToScrollTo, topToScrollTo);
                    adapter.notifyDataSetChanged();
                }


            }
        });


        // When is1_0 is false, the home button first gets a handler that reloads the home
        // category. setupHomeDrawable, called just after, sets goToHome as its listener in place
        // of this one.
        if (!SharedFunctions.is1_0(mContext)) {

            try {
                ImageButton homeButton = (ImageButton) findViewById(R.id.home_button);
                if (homeButton != null) {
                    homeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.clear();
                            setLayoutVariables("", null, SharedVariables.homeCategory, "", TYPE_OLD, false);
                            adapter.appendItems(getLayoutItems(layoutVariables));
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        setupHomeDrawable();

        checkIfShouldHideCategory();

        // An empty argument makes startupPrefLoad read the stored startup layout, so the first
        // tiles appear in the user's chosen grid or list mode.
        startupPrefLoad("");

        adapter.notifyDataSetChanged();
        // Single-element array so the scroll listener can change it. It holds the last ad
        // visibility message sent ("" before any) and blocks repeats.
        final String[] lastState = new String[]{""};

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // For each visible ad tile (category name 7777 or Advertisement), message 13 is
                // sent once when rows are visible below it. Message 14 is sent once when the ad
                // becomes the last visible row, and only after a 13 has been sent. Example: an ad
                // at position 5 with rows up to 9 visible sends 13; scrolling until 5 is the last
                // row sends 14.
                try {
                    int firstVisibleRow = listView.getFirstVisiblePosition();
                    int lastVisibleRow = listView.getLastVisiblePosition();

                    for (int i = firstVisibleRow; i <= lastVisibleRow; i++) {
                        TileItem currentItem = (TileItem) listView.getItemAtPosition(i);

                        if (currentItem != null && ((currentItem.getCategoryName() != null && currentItem.getCategoryName().equals("7777")) || currentItem.getCategoryName().equals("Advertisement"))) {
                            View v = listView.getAdapter().getView(i, null, listView);
                            if (v != null) {

                                if (listView.getLastVisiblePosition() > i) {

                                    if (!lastState[0].equals("Show")) {

                                        lastState[0] = "Show";
                                        SharedFunctions.sendAdvertisementMessage(13, "bottom", 0);
                                    }
                                } else {
                                    if (!lastState[0].equals("Hide") && !lastState[0].equals("")) {

                                        lastState[0] = "Hide";

                                        SharedFunctions.sendAdvertisementMessage(14, "bottom", 0);
                                    }
                                }
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // At the top of the list the pull gesture refreshes; anywhere below it pages
                // forward.
                if (!canScrollUp(listView) && mSwipeRefreshLayout != null) {

                    mSwipeRefreshLayout.setTopOrBottom("top");
                } else if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setTopOrBottom("bottom");
                }


            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }


        });

        // Attaches the adapter and column count now that the first tiles are loaded.
        setupListView(true);

        // A fresh download has just fetched current data, so the update check runs only when an
        // existing feed.db was used.
        if (!comeFromDownloadDatabase) {
            checkIfUpdateAvailable();
        }
        // Finds the drawer item named like the home category, shows its banners and remembers it,
        // so the reader receives its ad JSON.
        for (DrawerItem item : mgrDrawer.getOriginalItems()) {

            if (item.getName().equals(SharedVariables.homeCategory)) {
                updateBanner(item);
                menuItemClicked = item;
                break;
            }
        }

    }

    /**
     * Shows the drawer item's top ad inside the list on the BgColor preference (white by default)
     * and its bottom ad in adArticleBottom. The top ad is skipped when the list view was not
     * found.
     */
    private void updateBanner(DrawerItem item) {
        if (listView != null)
            BannerManager.getInstance().showTop(item.getAdJson(), this, (ViewGroup) listView.findViewById(R.id.forAdLayoutInflator), "RSSActivityTop", prefs.getString("BgColor", "#ffffff"));

        LinearLayout bottomAdContainer = (LinearLayout) findViewById(R.id.adArticleBottom);

        BannerManager.getInstance().showBottom(item.getAdJson(), this, bottomAdContainer, "RSSActivityBottom", "");

    }

    //Paywall observer
    @Override
    public void update(Observable o, Object arg) {


        // Observer callback from the paywall. It renames the drawer entry whose action is
        // openPaywallAccount to the logged-in or logged-out text and redraws the drawer. The
        // redraw is posted to the UI thread because Observable calls update on whichever thread
        // notified the observers.
        if (TaMeteredPaywall.getInstance() != null) {

            if (TaMeteredPaywall.getInstance().ta_isUserLoggedId((TaMeteredPaywall.getInstance().getApp_id()))) {
                updateIndexItemText(TaMeteredPaywall.getInstance().getLoggedInText(), "openPaywallAccount");

            } else {
                updateIndexItemText(TaMeteredPaywall.getInstance().getLoggedOutText(), "openPaywallAccount");

            }

            if (mgrDrawer != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mgrDrawer.updateDrawer();

                    }
                });

            }
        }

    }


    /**
     * Handles a drawer selection. It resets paging to the first page, hides the no-article
     * message, reports the choice to the remp account (when one is set) and to analytics, then
     * acts on the item's action. A null item does nothing beyond the reset.
     */
    @Override
    public void onDrawerItemClickListener(DrawerItem clicked) {
        amountOfArticlesCurrentlyShown = 0;
        hideError();
        //just in case it comes here and DrawerItem is null
        if (clicked != null) {
            menuItemClicked = clicked;
            String action = clicked.getAction();

            try {

                /* RempAccount */
                String rempAccount = prefs.getString("rempAccount", "");
                // The item name is URL-encoded before being appended after ?r=, so Local News is
                // sent as Local+News.
                if (!rempAccount.equals("")) {
                    SharedFunctions.sendRempAccountAddressMessage(rempAccount.concat("?r=").concat(URLEncoder.encode(clicked.getName(), "UTF-8")), mContext);
                }
                // The page path is /rssapp/ followed by the breakout and the item name, for
                // example /rssapp/AndroidPhone/Sports on a phone.
                SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode("/rssapp/" + SharedVariables.gaBreakout + "/" + clicked.getName(), "UTF-8"), new GoogleAnalyticsModel()
                        .setValue("devicename", Build.MODEL)
                        .setValue("devicetype", SharedVariables.gaBreakout)
                        .setValue("type", "read")
                        .setValue("apptype", "rss")
                        .setValue("category", clicked.getName())
                        .setValue("url", URLDecoder.decode("", "UTF-8").toLowerCase().replaceAll(" ", "_")));


            } catch (Exception e) {
                // A failure in either report is only logged, so the navigation below still runs.
                Log.d(TAG, "GOOGLE ANALYTICS Error sending Index link to GA in Main Activity");
            }
            if (action != null)
                switch (action) {
                    case "showArticles":
                        // My Home items load with the MyHome sort and the item's params as the
                        // category. Favorites are matched by params or by name. Any other item
                        // loads its params as the category, with Home mapped to the home category
                        // so getLayoutItems picks the Default query.
                        if (MyHomeUtils.isIndexItemMyHomeItem(clicked)) {
                            setLayoutVariables(SORT_METHOD_MY_HOME, null, clicked.getParams(), "openMyHome", TYPE_OLD, false);
                            adapter.clear();
                            adapter.appendItems(getLayoutItems(layoutVariables));
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.clear();
                            if (!clicked.getParams().equals("Favorites") && !clicked.getName().equals("Favorites")) {

                                setLayoutVariables("", null, clicked.getParams(), clicked.getAction(), TYPE_OLD, false);
                                if (clicked.getParams().equalsIgnoreCase("Home")) {
                                    layoutVariables[2] = SharedVariables.homeCategory;
                                } else {
                                    layoutVariables[2] = clicked.getParams();
                                }
                                adapter.appendItems(getLayoutItems(layoutVariables));
                                adapter.notifyDataSetChanged();
                            } else {
                                setLayoutVariables("", "", CATEGORY_FAVORITES, "", TYPE_OLD, false);
                                comingFromFavorites = true;
                                adapter.appendItems(getLayoutItems(layoutVariables));
                                adapter.notifyDataSetChanged();
                            }
                        }

                        mDrawerLayout.closeDrawers();

                        // Fullscreen items skip the tile list and open the first tile whose
                        // category is not 8888, 9999 or 9998, taken from the list just rebuilt
                        // above.
                        if (clicked.isShouldUseFullscreenLayout()) {
                            for (int i = 0; i < SharedVariables.itemRefEverything.size(); i++) {
                                if (!SharedVariables.itemRefEverything.get(i).getCategory().equals("8888") && !SharedVariables.itemRefEverything.get(i).getCategory().equals("9999") &&
                                        !SharedVariables.itemRefEverything.get(i).getCategory().equals("9998")) {
                                    goToItem(i);
                                    break;
                                }
                            }
                        }

                        // Recorded after the load. onBackPressed compares it with the home
                        // category, and getLayoutItems uses it when the category slot is empty.
                        SharedVariables.currentCategory = clicked.getName();
                        configureLayoutDrawable();

                        updateBanner(clicked);

                        break;
                    case "openURL":
                        // Params either name a native screen (the open... keys below) or hold a
                        // URL for the browser or WebActivity.
                        Log.d(TAG, "15487 opening URL " + clicked.getParams() + " action = " + action);

                        if (clicked.getParams().equals("openLeVedetteStub")) {

                            Intent intent = new Intent(mContext, LeVedetteResultActivity.class);
                            intent.putExtra("indexItemExtra", clicked.getExtras());
                            startActivity(intent);

                        } else if (clicked.getParams().equals("openRealEstate")) {

                            Intent intent = new Intent(mContext, VerticalsHome.class);
                            intent.putExtra("indexItemExtra", clicked.getExtras());

                            startActivity(intent);

                        } else if (clicked.getParams().equals("openAutoSearch")) {

                            Intent intent = new Intent(mContext, VerticalsAuto.class);
                            intent.putExtra("indexItemExtra", clicked.getExtras());

                            startActivity(intent);

                        } else if (clicked.getParams().equals("openMonster")) {

                            Intent intent = new Intent(mContext, VerticalsJob.class);
                            intent.putExtra("indexItemExtra", clicked.getExtras());

                            startActivity(intent);

                        } else if (clicked.getParams().equals("openFair")) {

                            Intent intent = new Intent(mContext, FairHome.class);

                            startActivity(intent);

                        } else if (clicked.getParams().equals("openWeather")) {
                            Intent intent = new Intent(mContext, WeatherHome.class);

                            startActivity(intent);

                        } else {
                            if (!Utils.isNetworkAvailable(mContext)) {
                                Log.d(TAG, "Not Connected No Website");
                                Toast.makeText(this, "No Connectivity, please check connection to view", Toast.LENGTH_SHORT).show();
                            } else {
                                // When a paywall instance exists, the ##extid## placeholder in the
                                // URL is replaced with the user's external id for that paywall
                                // app.
                                String url = clicked.getParams();

                                if( null != TaMeteredPaywall.getInstance())
                                    url = url.replace( "##extid##", TaMeteredPaywall.getInstance().ta_getUserExtId(TaMeteredPaywall.getInstance().getApp_id()) );

                                // A URL containing "xhttp:" anywhere is handed to ACTION_VIEW as
                                // "http:". Every other URL opens in WebActivity.
                                if (clicked.getParams().contains("xhttp:")) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("xhttp:", "http:")));

                                    // Setting the flag makes onResume reopen the drawer when the
                                    // user comes back.
                                    openDrawerOnResume = true;
                                    startActivity(browserIntent);
                                } else {

                                    Intent openUrl = new Intent(mContext, com.telsavio.gridview.app.WebActivity.class);


                                    openUrl.putExtra("URLTOLOAD", url);

                                    openDrawerOnResume = true;
                                    startActivity(openUrl);
                                }
                            }

                        }
                        mDrawerLayout.closeDrawers();

                        break;
                    case "openSettings":
                        Log.d(TAG, "15487 open Settings");
                        Intent settings = new Intent(mContext, SettingsActivity.class);

                        mDrawerLayout.closeDrawers();

                        startActivity(settings);
                        break;
                    case "openArchiveSearch":
                        Log.d(TAG, "15487 Archive search");
                        Intent search = new Intent(mContext, com.telsavio.gridview.app.ArchiveSearchActivity.class);

                        mDrawerLayout.closeDrawers();

                        startActivity(search);
                        break;
                    case "uploadImage":
                        Log.d(TAG, "15487 upload image");
                        Intent upload = new Intent(mContext, SmugMugActivity.class);
                        mDrawerLayout.closeDrawers();
                        startActivity(upload);
                        break;
                    case "openEpaper":

                        goToItemElectronicPaper(true);
                        mDrawerLayout.closeDrawers();

                        break;
                    // Starts the paywall with the paywallAppId preference and opens its purchase
                    // popup with that id as app_id. The local prefs reads the same enter2 file as
                    // the field.
                    case "openInAppPurchasePage":
                        Log.d(TAG, "Open Account Page");
                        SharedPreferences prefs = getSharedPreferences("enter2", MODE_PRIVATE);


                        TaMeteredPaywall.getInstance().ta_initPaywall(prefs.getString("paywallAppId", ""), null);

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("app_id", prefs.getString("paywallAppId", ""));
                        TaMeteredPaywall.getInstance().ta_intentPaywallPopup(0, params);

                        mDrawerLayout.closeDrawers();


                        break;

                    case "openPaywallAccount":
                        // The account screen needs the network. Offline, only a toast is shown,
                        // and the drawer still closes.
                        if (Utils.isNetworkAvailable(getApplicationContext())) {

                            TaMeteredPaywall.getInstance().ta_account(SharedPreferencesUtils.getString(getBaseContext(), "enter2", "paywallAppId"));
                        } else {
                            Toast.makeText(getBaseContext(), getString(R.string.err_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                        mDrawerLayout.closeDrawers();
                        break;
                    default:
                        // Unknown actions leave the screen and the drawer as they are.
                        Log.d(TAG, "15487 Default DO NOTHING");
                        //DO NOTHING
                        break;
                }

        }

    }

    /**
     * Starts a server check for articles newer than the latest one in feed.db. Without feed.db, a
     * full download runs instead; without a usable date, no request is made. Errors are printed
     * and swallowed.
     */
    public void checkIfUpdateAvailable() {
        try {
            File dbFile = new File(getFilesDir().getPath() + "/feed.db");
            if (!dbFile.exists()) {
                reloadDb();
            } else {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(getFilesDir().getPath() + "/feed.db", null, SQLiteDatabase.OPEN_READWRITE);
                // Selects the newest insert date among articles outside categories 9999 and 7777
                // whose insert date is below 4000000000.
                Cursor mCursor = db.rawQuery("SELECT ar_insertdate FROM article where ar_catId != 9999 and ar_catId !=7777 and ar_insertdate < (4000000000) order by ar_insertdate desc limit 1", null);

                mCursor.moveToFirst();

                if (mCursor.getCount() > 0 && mCursor.getColumnIndex("ar_insertdate") != -1) {
                    lastArticleInsertDate = mCursor.getString(mCursor.getColumnIndex("ar_insertdate"));
                }

                mCursor.close();
                db.close();
                // The async check sends lastArticleInsertDate and passes the server's reply text
                // to afterUpdateFinish.
                if (!StringUtils.isStringNullOrEmpty(lastArticleInsertDate)) {
                    new AsyncCheckForUpdate(new OnDownloadFinishListener() {
                        @Override
                        public void onDownloadFinished(boolean result, Object data) {

                            afterUpdateFinish((String) data);
                        }
                    }, this).execute(lastArticleInsertDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges a server update reply into feed.db and acts on it. A JSON reply with reloadAll,
     * newArticles and playlists has its articles appended and the playlist table replaced. The raw
     * text then decides the outcome: No new articles, Article not found!! (full reload), empty (no
     * connectivity), reloadAll 1 (full reload), or otherwise a count toast and a layout reload.
     */
    private void afterUpdateFinish(String result) {
        int reloadAll = 0;
        JSONArray newArticles = null;
        try {

            // A plain-text reply such as No new articles fails to parse here, so newArticles stays
            // null and reloadAll stays 0, and only the text checks further down apply.
            JSONObject mainObject = new JSONObject(result);
            reloadAll = mainObject.getInt("reloadAll");
            newArticles = mainObject.getJSONArray("newArticles");
            JSONArray playlist = mainObject.getJSONArray("playlists");


            // Any parsed reply restarts paging at the first page.
            amountOfArticlesCurrentlyShown = 0;

            if (reloadAll == 1) {
                amountOfArticlesCurrentlyShown = 0;
            }


            if (newArticles.length() != 0) {
                amountOfArticlesCurrentlyShown = 0;
                SQLiteDatabase db = SQLiteDatabase.openDatabase(getFilesDir().getPath() + "/feed.db", null, SQLiteDatabase.OPEN_READWRITE);

                // Each article object becomes one inserted row that holds only the keys present in
                // it; absent keys leave those columns to the table's defaults.
                for (int cnt = 0; cnt < newArticles.length(); cnt++) {
                    JSONObject entry = (JSONObject) newArticles.get(cnt);
                    ContentValues values = new ContentValues();

                    if (entry.has("ar_id")) {
                        values.put("ar_id", entry.getString("ar_id"));
                    }
                    if (entry.has("ar_catId")) {
                        values.put("ar_catId", entry.getString("ar_catId"));
                    }
                    if (entry.has("ar_priority")) {
                        values.put("ar_priority", entry.getString("ar_priority"));
                    }
                    if (entry.has("ar_title")) {
                        values.put("ar_title", entry.getString("ar_title"));
                    }
                    if (entry.has("ar_subtitle")) {
                        values.put("ar_subtitle", entry.getString("ar_subtitle"));
                    }
                    if (entry.has("ar_summary")) {
                        values.put("ar_summary", entry.getString("ar_summary"));
                    }
                    if (entry.has("ar_byline")) {
                        values.put("ar_byline", entry.getString("ar_byline"));
                    }
                    if (entry.has("ar_source")) {
                        values.put("ar_source", entry.getString("ar_source"));
                    }
                    if (entry.has("ar_htmlbody")) {
                        values.put("ar_htmlbody", entry.getString("ar_htmlbody"));
                    }
                    if (entry.has("ar_thumb")) {
                        values.put("ar_thumb", entry.getString("ar_thumb"));
                    }
                    if (entry.has("ar_image")) {
                        values.put("ar_image", entry.getString("ar_image"));
                    }
                    // The number after OFFSET is parsed and one page is added; a parse failure is
                    // logged and the query is left as it is.
                    if (entry.has("ar_articledate")) {
                        values.put("ar_articledate", entry.getString("ar_articledate"));
                    }
                    if (entry.has("ar_insertdate")) {
                        values.put("ar_insertdate", entry.getString("ar_insertdate"));
                    }
                    if (entry.has("ar_read")) {
                        values.put("ar_read", entry.getString("ar_read"));
                    }
                    if (entry.has("ar_action")) {
                        values.put("ar_action", entry.getString("ar_action"));
                    }
                    if (entry.has("ar_feedId")) {
                        values.put("ar_feedId", entry.getString("ar_feedId"));
                    }
                    if (entry.has("ar_mdId")) {
                        values.put("ar_mdId", entry.getString("ar_mdId"));
                    }
                    db.insert("article", null, values);
                }
                db.close();
            }
            if (playlist.length() != 0) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(getFilesDir().getPath() + "/feed.db", null, SQLiteDatabase.OPEN_READWRITE);

                // The playlist table is emptied before the new rows go in. moveToFirst makes the
                // cursor step the DELETE so the statement actually runs.
                Cursor deleteCursor = db.rawQuery("DELETE FROM playlist", null);
                deleteCursor.moveToFirst();
                try {
                    // The inserts run in one transaction. setTransactionSuccessful is reached only
                    // when every row was inserted, and endTransaction then commits or rolls back.
                    db.beginTransaction();

                    for (int cnt = 0; cnt < playlist.length(); cnt++) {
                        JSONObject entry = (JSONObject) playlist.get(cnt);
                        ContentValues values = new ContentValues();

                        if (entry.has("pl_id")) {
                            values.put("pl_id", entry.getString("pl_id"));
                        }
                        if (entry.has("pl_arId")) {
                            values.put("pl_arId", entry.getString("pl_arId"));
                        }
                        if (entry.has("pl_catListId")) {
                            values.put("pl_catListId", entry.getString("pl_catListId"));
                        }
                        if (entry.has("pl_arId")) {
                            values.put("pl_arId", entry.getString("pl_arId"));
                        }
                        if (entry.has("pl_priority")) {
                            values.put("pl_priority", entry.getString("pl_priority"));
                        }
                        if (entry.has("pl_insertdate")) {
                            values.put("pl_insertdate", entry.getString("pl_insertdate"));
                        }

                        db.insert("playlist", null, values);
                    }

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                db.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        //check the result and see whats next
        if ("No new articles".equals(result)) {
            // Nothing new: the spinner stops, a toast says so, and any pending push article opens.
            try {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Toast.makeText(this, mContext.getString(R.string.noNewArticles), Toast.LENGTH_SHORT).show();

            //load the news article from push notification
            openPushFeedAfterUpdate();


        } else if ("Article not found!!".equals(result)) {
            // This reply text triggers a full database reload.
            reloadDb();
        } else {

            try {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A reply with no text is reported as no connectivity.
            if (StringUtils.isStringNullOrEmpty(result)) {
                Toast.makeText(this, "No Connectivity, Can Not Refresh", Toast.LENGTH_SHORT).show();
            } else {
                // reloadAll 1 asks for a full database reload instead of a merge.
                if (reloadAll == 1) {
                    reloadDb();
                } else {

                    try {
                        if (newArticles != null) {
                            if (newArticles.length() == 0) {
                                // The toast counts the merged articles, for example 3 followed by
                                // the newArticles string. The layout then reloads from page 0 in
                                // the stored startup mode, and any pending push article opens.
                                Toast.makeText(this, "0 " + getString(R.string.newArticles), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(this, newArticles.length() + " " +  getString(R.string.newArticles), Toast.LENGTH_SHORT).show();
                            }
                        }
                        amountOfArticlesCurrentlyShown = 0;

                        startupPrefLoad("");

                        //load the news article from push notification
                        openPushFeedAfterUpdate();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }


    /**
     * Shows the splash layout; onConfigurationChanged calls it while startupScreenActive is set.
     */
    public void startupScreen() {
        setContentView(R.layout.activity_splashscreen);
    }

    /**
     * Fills layoutVariables for the next getLayoutItems call. A null layoutType leaves slot 3
     * unchanged, which callers use to keep the current layout type. With the check flag set while
     * favorites are showing, the category becomes Favorites whatever was passed: ('ListLayout',
     * '', '', '', TYPE_OLD, true) puts Favorites in slot 2.
     */
    private void setLayoutVariables(String sort, String search, String category, String action, String layoutType, boolean comingFromFavoritesCheck) {
        layoutVariables[0] = sort;
        layoutVariables[1] = search;
        layoutVariables[2] = comingFromFavoritesCheck && comingFromFavorites ? CATEGORY_FAVORITES : category;
        if (layoutType != null) {
            layoutVariables[3] = layoutType;
        }
        layoutVariables[4] = action;
    }

    /**
     * Rebuilds the list for a new orientation. The column count is set first. On tablets in list
     * mode or favorites, a fresh TYPE_OLD query follows, repeating the last search if Search was
     * the last sort. The adapter is then reattached and the toggle icon redrawn.
     */
    public void setupListViewOnConfigurationChange(Configuration newConfig) {
        setupListViewRequestedColumnCount(newConfig.orientation);

        if (Utils.isTablet(this)) {
            if (!SharedVariables.gridLayout || comingFromFavorites) {
                // When the last sort was Search, the search text and category are restored from
                // SharedVariables; otherwise the list layout query runs with an empty search and
                // category.
                setLayoutVariables(SORT_METHOD_SEARCH.equals(SharedVariables.lastSortMethodSearched) ? SORT_METHOD_SEARCH : SORT_METHOD_LIST_LAYOUT, SORT_METHOD_SEARCH.equals(SharedVariables.lastSortMethodSearched) ? SharedVariables.lastQuerySearched : "", SORT_METHOD_SEARCH.equals(SharedVariables.lastSortMethodSearched) ? SharedVariables.lastCategorySearched : "", "", TYPE_OLD, true);
                adapter.clear();
                adapter.appendItems(getLayoutItems(layoutVariables));
                adapter.notifyDataSetChanged();
            }
        }
        setupListView(false);
        configureLayoutDrawable();


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The change is forwarded to the drawer toggle only once it exists, since the toggle is
        // created in launchTheListActivity.
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
        // The app's language setting is applied to the resources again after the change.
        setupLocaleToUse(getResources().getString(R.string.language));
        Log.d(TAG, "MainActivityDebug onConfigurationChanged");
        // While the splash is up, only the splash layout is redrawn; the list is rebuilt only
        // after launchTheListActivity has run.
        if (startupScreenActive) {
            startupScreen();
        } else {
            setupListViewOnConfigurationChange(newConfig);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is shown on the support action bar when there is one; otherwise it is only
        // stored.
        mTitle = title;
        if (mTitle != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }
    }


    /**
     * Startup. Sets defaults, location and preferences, registers for ADM push where it applies,
     * reads any push feed id from the launch intent and sets up the action bar. It then shows the
     * splash and either builds the list from an existing feed.db or downloads one; with no network
     * and no database, it offers only an exit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        aq = new AQuery(this);

        // Set default for ALL preferences
        PSetup.getInstance().useDefault(true);

		/*Start the Location Manager*/
        LocationMgr.init(getApplicationContext(), "1".equals(PSetup.getInstance().get("enableGeolocation")));

        // Location prompts happen only when the setup values enable them. A user who has not
        // allowed location is asked. On consent, the user is sent to the system location settings,
        // or listening starts if location is already on.
        if (LocationMgr.isLocationEnabledFromPSetup()) {
            if (!LocationMgr.isUserAllowLocation()) {

                LocationMgr.askToEnableLocation(this, new OnAlertButtonClickListener() {
                    @Override
                    public void onClickListener() {
                        // if Location Service not enabled, start the Location Service
                        if (!LocationMgr.isLocationServiceEnabled(RSSActivity.this)) {
                            LocationMgr.askToEnableLocationService(RSSActivity.this);
                        } else {
                            // if Location Service IS enabled, start the location listener
                            LocationMgr.getInstance().startListening();

                        }
                    }
                });
            }
        }
        //end Location Manager
        mContext = this;

        DebugProfiler.setup(mContext);

        SharedVariables.triggerCheckBrasavia = false;

        // The home category must be known before setLayoutVariables below and before any layout
        // load.
        SharedVariables.homeCategory = SharedFunctions.getHomeCategoryName(mContext);

        // loadCustomJs reads prefs, so prefs is set first.
        prefs = getSharedPreferences("enter2", MODE_PRIVATE);

        loadCustomJs();

        try {
                // ADM registration runs only for an application id containing amazon with the
                // ADMEnabled string set to true, when ADM exists and Google Play services are not
                // available. A stored id of null, or the text null, triggers registration.
                if (applicationId.contains("amazon") && getString(R.string.ADMEnabled).toLowerCase().equals("true")) {
                    if (Utils.isADMAvailable()) {
                        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS && !"REGISTRATION COMPLETED".equals("NOT REGISTERED")) {

                            RSSReaderADM rssADM = new RSSReaderADM(mContext);
                            if (rssADM.getADMID(this) == null || rssADM.getADMID(this).equals("null")) {
                                rssADM.registerADM(this);
                            }
                        }
                    }
                }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Starts the query at the home category; the null layout type keeps the initial empty slot
        // 3.
        setLayoutVariables("", null, SharedVariables.homeCategory, "", null, false);
        // Stored so getInstance can hand this activity to other code.
        instance = this;

        SharedVariables.isRSSRunning = true;


        Intent intent = getIntent();

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            String query = intent.getStringExtra("query");

            if (query != null) {
                Log.d(TAG, "1745 SEARCH QUERY = " + query);

                try {

                    setLayoutVariables("", comingFromFavorites ? "" : query, "", "", TYPE_OLD, true);

                    adapter.clear();
                    adapter.appendItems(getLayoutItems(layoutVariables));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.d(TAG, " 1745 Dead " + e);
                }

            }

        }



        try {

            // A push launch carries feedId. Its value is read again from the extras bundle, and
            // pushFeedId is set to the text null when the intent has no extras.
            pushFeedId = intent.getStringExtra("feedId");

            pushDisplayed = false;

            if (intent.hasExtra("feedId") || (pushFeedId != null && pushFeedId.equals("feedId"))) {
                Bundle b = getIntent().getExtras();
                if(b == null){
                    pushFeedId = "null";
                }else{
                    pushFeedId = b.getString("feedId");
                }

                try {
                    //For ADM (Amazon Device Messaging) bundle is null hence cannot cast to string and need to get the pending messages from amazon then redirect
                    if (pushFeedId != null && pushFeedId.equals("null") && Utils.isADMAvailable()) {
                        int numberOfMissedMessages = ADMMessageHandler.getNumberOfMissedMessages();
                        ADMMessageHandler.inBackground = false;
                        if (numberOfMissedMessages > 0) {
                            //get the most recent missed message
                            String msg = ADMMessageHandler.getMostRecentMissedMessage();
                            // The feed id is the text after the first = up to the next occurrence
                            // of message, trimmed: a message text feedId=abc123 message=Hi yields
                            // abc123.
                            pushFeedId = msg.split("=")[1].split("message")[0].trim();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        isTablet = SharedFunctions.isTablet(mContext);

        manufacturer = android.os.Build.MANUFACTURER;

        // The paywall flag is only turned on here, when the paywallEnabled preference is 1.
        if ("1".equals(prefs.getString("paywallEnabled", "0"))) {
            SharedVariables.isPaywallEnabled = true;
        }

        // On the first run, when tutorial images exist, the tutorial opens with request code 9 and
        // the paywall is set up only when it returns (onActivityResult case 9). Otherwise the
        // paywall is set up now.
        if (!prefs.getBoolean("tutorialShown", false) && SharedVariables.tutorialImages != null && SharedVariables.tutorialImages.size() > 0) {
            Intent i = new Intent(this, TutorialActivity.class);
            startActivityForResult(i, 9);
        } else {
            setupPaywall();
        }


        ActionBar actionBar = getSupportActionBar();


        if (actionBar != null) {

            // The custom action bar layout is chosen by device kind and by is1_0.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            if (isTablet) {
                if (SharedFunctions.is1_0(mContext)) {

                    actionBar.setCustomView(R.layout.actionbar_custom_view_home);
                } else {
                    actionBar.setCustomView(R.layout.actionbar_custom_view_home_new);
                }
            } else {
                if (SharedFunctions.is1_0(mContext)) {
                    actionBar.setCustomView(R.layout.actionbar_custom_view_home_phone);
                } else {
                    actionBar.setCustomView(R.layout.actionbar_custom_view_home_phone_new);
                }
            }
            // The first call clears only the custom-view bit, and setDisplayShowCustomEnabled sets
            // it again. The other display flags keep the values set above.
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);

            try {
                // The custom view's parent Toolbar gets zero content insets and zero padding so
                // the custom bar spans the full width. Any failure, such as a parent of another
                // type, is printed and ignored.
                Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
                parent.setContentInsetsAbsolute(0, 0);
                parent.setContentInsetsRelative(0, 0);
                parent.setPadding(0, 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        String Path2 = mContext.getDatabasePath("google_analytics.db").toString();
        Log.d(TAG, "KEY_PATH 2 = " + Path2);


        //Create the database here one time only
        favoritesDbPath = getFilesDir().getAbsolutePath() + File.separator + "rssreader_favorites.db";

        //create Favorites database
        try {
            // Favorites are kept in their own database in the files directory. A failure to open
            // it is printed, and startup continues.
            Favorites.initialize(favoritesDbPath);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "MainActivityDebug SharedVariables.deliveryServer = " + prefs.getString("delivery_server", ""));

        //Show the splash screen while starting
        startupScreenActive = true;
        // The splash stays up until launchTheListActivity replaces it, either right away below or
        // when the download finishes.
        setContentView(R.layout.activity_splashscreen);

        File DBfile = new File(getFilesDir() + "/feed.db");

        // With no network and no feed.db there is nothing to show, so the only choice offered is
        // to exit.
        if (!com.telsavio.gridview.library.utilities.Utils.isNetworkAvailable(getApplicationContext()) && !DBfile.exists()) {

            DialogButton dialogButtons = new DialogButton("Exit", new OnAlertButtonClickListener() {
                @Override
                public void onClickListener() {
                    finish();
                }
            });

            DialogUtils.simpleAlertOneButton(this, "TD RSS Reader", "Unable to reach server, \nPlease check your connectivity.", dialogButtons);
        } else {
            if (DBfile.exists()) {
                launchTheListActivity(false);
            } else {
                //RELOAD DB
                reloadDb();
            }
        }

        if (!SharedFunctions.is1_0(mContext)) {
            if (actionBar != null) {
                // materialMenuView is the menu icon inside the custom action bar view; the drawer
                // callbacks change its icon state.
                materialMenuView = (MaterialMenuView) actionBar.getCustomView().findViewById(R.id.menu);
            }

            SharedPreferences prefs = mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);
            RelativeLayout toggleBackground = (RelativeLayout) findViewById(R.id.change_layout_toggle_container);

            if (toggleBackground != null) {


                // The button containers have GradientDrawable backgrounds, which are tinted the
                // default gray.
                GradientDrawable background = (GradientDrawable) toggleBackground.getBackground();
                background.setColor(getResources().getColor(R.color.default_gray));


                RelativeLayout homeButtonBackground = (RelativeLayout) findViewById(R.id.home_button_container);
                if (homeButtonBackground != null) {
                    // The home button shows only when the HasHomeIcon preference is 1; any other
                    // value hides its container.
                    if (prefs.getString("HasHomeIcon", "null").equals("1")) {
                        GradientDrawable background1 = (GradientDrawable) homeButtonBackground.getBackground();
                        background1.setColor(getResources().getColor(R.color.default_gray));
                        setupHomeDrawable();
                    } else {
                        homeButtonBackground.setVisibility(View.GONE);
                    }
                }

                RelativeLayout searchBackground = (RelativeLayout) findViewById(R.id.search_button_container);
                if (searchBackground != null) {
                    GradientDrawable background1 = (GradientDrawable) searchBackground.getBackground();
                    background1.setColor(getResources().getColor(R.color.default_gray));

                }

                // The toggle, the search container and the logo get the same padding on every
                // side, from the action_bar_padding dimension.
                int padding = (int) mContext.getResources().getDimension(R.dimen.action_bar_padding);
                ImageView logo = (ImageView) findViewById(R.id.logo);
                Log.d(TAG, "paddingDebug setting padding = " + padding);


                toggleBackground.setPadding(padding, padding, padding, padding);

                if (searchBackground != null) {
                    searchBackground.setPadding(padding, padding, padding, padding);
                }

                if (logo != null) {
                    logo.setPadding(padding, padding, padding, padding);
                }


            }

            if (actionBar != null) {
                final View actionbarView = actionBar.getCustomView();

                final Drawable searchImage = ContextCompat.getDrawable(mContext, R.drawable.search_large);


                Handler handler = new Handler();

                // After 500 ms on the main thread, the search icon and the menu icon get the
                // support color. The filter's multiply of 0xFF000000 zeroes every pixel's RGB and
                // the add supplies the support color, so each pixel takes that color while its
                // alpha is kept.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ColorFilter filter1 = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(mContext));


                        searchImage.setColorFilter(filter1);
                        ImageButton back = (ImageButton) actionbarView.findViewById(R.id.search_button);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            back.setBackground(searchImage);
                        } else {
                            back.setBackgroundDrawable(searchImage);
                        }
                        materialMenuView.setColor(SharedFunctions.getSupportColor(mContext));
                    }
                }, 500);


            }
            if (actionBar != null) {

                setupNavigationBar();
            }
        }

        Feedback feedback = new Feedback(this, "rss");
        feedback.checkFeedback();

    }

    /**
     * Runs only when the paywall flag is on. It creates the paywall and registers this activity as
     * its observer, so update() renames the account entry. It then installs the callbacks and
     * starts the paywall with the paywallAppId preference. Failures are printed, and the screen
     * works without the paywall.
     */
    private void setupPaywall() {

        try {
            if (SharedVariables.isPaywallEnabled) {
                TaMeteredPaywall.initInstance(this);
                TaMeteredPaywall.getInstance().addObserver(this);
                TaMeteredPaywall.getInstance().setCallbacks(new RSSReaderPaywallCallbacks());
                TaMeteredPaywall.getInstance().ta_initPaywall(SharedPreferencesUtils.getString(getApplicationContext(), "enter2", "paywallAppId"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupNavigationBarLogoContainer(LinearLayout container, int color) {
        container.setBackgroundColor(color);
    }

    /**
     * Colors the navigation bar and its logo container with the navigation bar color, when the
     * layout has them.
     */
    private void setupNavigationBar() {
        LinearLayout navigationBar = (LinearLayout) findViewById(R.id.navigation_bar);
        if (navigationBar != null) {
            int navigationBarColor = SharedFunctions.getNavigationBarColor(mContext);
            navigationBar.setBackgroundColor(navigationBarColor);
            LinearLayout logoContainer = (LinearLayout) findViewById(R.id.logo_container);
            if (logoContainer != null) {
                setupNavigationBarLogoContainer(logoContainer, navigationBarColor);
            }

        }


    }

    /**
     * Both start overrides send advertisement message 1 before the launch, so every screen opened
     * from here, with or without a result, triggers it.
     */
    @Override
    public void startActivity(Intent i) {
        SharedFunctions.sendAdvertisementMessage(1);
        super.startActivity(i);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        SharedFunctions.sendAdvertisementMessage(1);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start sends the ad messages 15 (with RSS), 17 and 2, in that order.
        SharedFunctions.sendAdvertisementMessage(15, "RSS", 0);
        SharedFunctions.sendAdvertisementMessage(17);

        SharedFunctions.sendAdvertisementMessage(2);
    }

    /**
     * Returns an empty string while no paper name has been set.
     */
    public static String getPaperName() {
        if (paperName == null)
            return "";
        else
            return paperName;
    }

    public static void setPaperName(String paperName) {
        RSSActivity.paperName = paperName;
    }

    /**
     * Fetches the script at the CustomJsUrl preference, if there is one. It is stored in
     * SharedVariables.customJs only on HTTP 200 with a body; other replies are only logged.
     */
    private void loadCustomJs() {
        final String url = prefs.getString("CustomJsUrl", "");


        Log.d(TAG, "customJsLoadingDebug with url = " + url);
        if (!url.equals("")) {

            final AQuery aQuery = new AQuery(this);

            aQuery.ajax(url, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String js, AjaxStatus status) {

                    Log.d(TAG, "customJsLoadingDebug in on resume callback with status code = " + status.getCode() + " |  " + status.getError());

                    if (js != null && status.getCode() == 200) {
                        Log.d(TAG, "customJsLoadingDebug with js = " + js);
                        SharedVariables.customJs = js;
                    }

                    if (js != null) {

                        Log.d(TAG, "customJSLoadingDebug with js = " + js);
                    }
                }
            });
        }
    }

    /**
     * Called from onResume before super.onResume. Where ADM exists, it opens the article named by
     * the most recent missed push message if that article is among the loaded ones, marking it as
     * breaking news. It then registers the message receiver.
     */
    public void beforeOnResumeAmazonCall() {
        String msgKey = getString(R.string.json_data_msg_key);
        String intentAction = getString(R.string.intent_msg_action);
        String msgCategory = getString(R.string.intent_msg_category);

        //check for amazon missed messages
        if (Utils.isADMAvailable()) {
            int numberOfMissedMessages = ADMMessageHandler.getNumberOfMissedMessages();
            ADMMessageHandler.inBackground = false;
            if (numberOfMissedMessages > 0) {
                //get the most recent missed message
                String msg = ADMMessageHandler.getMostRecentMissedMessage();
                pushDisplayed = false;
                // parse the string and redirect
                try {
                    pushFeedId = msg.split("=")[1].split("message")[0].trim();

                    boolean isInDatabase = false;
                    int positionInAdapter = 0;
                    // The id is searched in itemRef2, the article-only list; the index of the
                    // match gives the category id and name sent to the reader.
                    for (int i = 0; i < SharedVariables.itemRef2.size(); i++) {
                        if (SharedVariables.itemRef2.get(i).getFeed_id().equals(pushFeedId)) {
                            isInDatabase = true;
                            positionInAdapter = i;
                            break;
                        }
                    }
                    if (isInDatabase && !pushDisplayed) {
                        Intent intent = new Intent(mContext,
                                ReadingActivity.class);
                        pushDisplayed = true;
                        intent.putExtra("adUnitId", getAdUnitIdJsonFromSelectedMenuItem());
                        intent.putExtra("NoPaywall", true);
                        intent.putExtra("feedId", pushFeedId);
                        intent.putExtra("catId", SharedVariables.itemRef2.get(positionInAdapter).getCategory());
                        intent.putExtra("catLabel", SharedVariables.itemRef2.get(positionInAdapter).getCategoryName());
                        //insert breaking news
                        Breaking.putBreaking(SharedVariables.itemRef2.get(positionInAdapter));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            msgReceiver = createBroadcastReceiver(msgKey);
            IntentFilter messageIntentFilter = new IntentFilter(intentAction);
            messageIntentFilter.addCategory(msgCategory);

            // A receiver is registered on each resume while ADM is available, and unregistered in onPause.
            registerReceiver(msgReceiver, messageIntentFilter);
        }

    }

    private String getAdUnitIdJsonFromSelectedMenuItem() {
        return menuItemClicked != null ? menuItemClicked.getAdJson() : "";
    }

    /**
     * Sets the JVM default locale and the resources' locale from a language name. English picks a
     * regional form from the default locale's country name: United Kingdom gives en_GB, Australia
     * en_AU and anything else en_US. Unknown language names fall back to English.
     */
    public void setupLocaleToUse(String language) {

        Locale locale;
        Log.d(TAG, "MainActivityDebug inside of setupLocaleToUse with language = " + language);
        switch (language.toLowerCase()) {
            case "english":
                try {
                    String country = Locale.getDefault().getDisplayCountry();
                    switch (country) {
                        case "United Kingdom":
                            locale = new Locale("en", "GB");
                            Locale.setDefault(locale);
                            break;
                        case "Australia":
                            locale = new Locale("en", "AU");
                            Locale.setDefault(locale);
                            break;
                        default:
                            locale = new Locale("en", "US");
                            Locale.setDefault(locale);
                            break;
                    }


                } catch (Exception e) {
                    Log.d(TAG, "Checking Language error");
                    locale = Locale.ENGLISH;
                    Locale.setDefault(locale);
                }


                break;
            case "italian":
                locale = Locale.ITALIAN;
                Locale.setDefault(locale);
                break;
            case "german":
                locale = Locale.GERMAN;
                Locale.setDefault(locale);
                break;
            case "french":
                locale = Locale.FRENCH;
                Locale.setDefault(locale);
                break;
            case "dutch":
                locale = new Locale("nl", "NL");
                Locale.setDefault(locale);
                break;
            case "spanish":
                locale = new Locale("es", "ES");
                Locale.setDefault(locale);
                break;
            default:
                locale = Locale.ENGLISH;
                Locale.setDefault(locale);
                break;
        }
        // A new Configuration holding only the chosen locale is applied to the base context's
        // resources.
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    //restart from the splash screen when the remote PSetup time is newer than the stored one

    public void checkForPSetupChange() {

        // The first call after a first run only flips firstTimeForPSeetup to false. Later calls
        // fetch defaultAndroidUrl and read pSetupTime from the reply: with 125 remote and 120
        // stored, 125 is saved and the app restarts. An empty URL is only logged.
        if (prefs.getString("firstTimeForPSeetup", "null").equals("true")) {
            Log.d(TAG, "MainActivityDebug checkForPSetupChange in if statement");
            prefs.edit().putString("firstTimeForPSeetup", "false").apply();
        } else {

            final String defaultAndroidUrl = prefs.getString("defaultAndroidUrl", "");

            if (!defaultAndroidUrl.equals("")) {

                aq.ajax(defaultAndroidUrl, String.class, new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String html, AjaxStatus status) {
                        Log.d(TAG, "MainActivityDebug checkForPSetupChange in on resume callback with status code = " + status.getCode());
                        if (!url.equals("www.google.com")) {
                            if (status.getCode() == 200) {
                                HashMap<String, String> params = BrasaViaUtil.fetchParams(html);

                                //Check the new time
                                if (Integer.parseInt(params.get("pSetupTime")) > Integer.parseInt(prefs.getString("pSetupTime", "0"))) {
                                    Log.d(TAG, "1236547891 PSETUP TIME HAS CHANGED. RESTART");
                                    prefs.edit().putString("pSetupTime", params.get("pSetupTime")).apply();
                                    Intent i = new Intent(mContext, SplashActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        }
                    }


                });
            } else {
                Log.d(TAG, "MainActivityDebug defaultAndroidUrl = ''");
            }

        }
    }

    @Override
    public void onPause() {
        // isRSSRunning stays true while paused; only onDestroy sets it to false.
        SharedVariables.isRSSRunning = true;
        SharedVariables.shouldSetTriggerFlag = true;
        // The receiver from beforeOnResumeAmazonCall is unregistered before super.onPause, and the
        // field is cleared so it is not unregistered twice.
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        super.onPause();

    }



    @SuppressLint("ResourceAsColor")
    @Override
    public void onResume() {

        // Order on resume: push check, locale, location listener, drawer reopen, server setup
        // check, favorites refresh, a changed startup layout, an article held back for login, then
        // the login time check.
        Log.d(TAG, "MainActivityDebug onResume");
        PSetup.getInstance().useDefault(true);

        beforeOnResumeAmazonCall();

        super.onResume();

        setupLocaleToUse(getResources().getString(R.string.language));


        if (LocationMgr.isLocationEnabledFromPSetup()) {
            if (LocationMgr.isUserAllowLocation()) {
                // if Location Service not enabled, start the Location Service
                if (!LocationMgr.isLocationServiceEnabled(this)) {
                    LocationMgr.askToEnableLocationService(RSSActivity.this);
                } else {
                    // if Location Service IS enabled, start the location listener
                    LocationMgr.getInstance().startListening();

                }

            }
        }
        SharedVariables.isRSSRunning = true;

        // When is1_0 holds, the drawer is reopened by clicking the index button; otherwise it is
        // opened directly.
        if (openDrawerOnResume) {
            openDrawerOnResume = false;

            if (SharedFunctions.is1_0(mContext)) {
                indexToggle.performClick();
            } else {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        }


        //first check if a new version of PSetup and restart if we should
        checkForPSetupChange();

        // While favorites are showing, the layout is rebuilt on every resume so the favorites list
        // is read again.
        if (comingFromFavorites) {
            fullyRefreshLayout();
        }

        // startupPrefChanged is static, so a change made on another screen triggers one rebuild
        // here with the layout chosen there (Settings writes startupLayoutOverride).
        if (startupPrefChanged) {
            startupPrefChanged = false;

            String startupPref = prefs.getString("startupLayoutOverride", "grid");
            startupPrefLoad(startupPref);
        }


        //load the item after the paywall says the user is logged in and the login view has been closed
        if (SharedVariables.positionOfClickedItem != -1 && LoginManager.mustLoginToViewArticle(getApplicationContext())) {
            // The held position is cleared after opening, so the article opens only once.
            goToItem(SharedVariables.positionOfClickedItem);
            SharedVariables.positionOfClickedItem = -1;
        }

        /*Setup app restart if necessary*/
        if (!LoginManager.checkLogin(getApplicationContext(), null, PSetup.getInstance().get("timeLimitNotRememberLoginOnRestart"), SharedVariables.triggerCheck, false)) {
            // checkLogin gets the timeLimitNotRememberLoginOnRestart setting and the triggerCheck
            // flag; a false result sets executeLogout.
            SharedVariables.executeLogout = true;
        }

    }

    @Override
    public void onDestroy() {
        // Remember to kill the GA service!!!
        Log.d(TAG, "1005 on Destroy");

        // Marks the screen as gone and frees its banners. It stops the tracker when one exists,
        // detaches from the paywall, stops location updates and removes the stored login
        // information.
        SharedVariables.isRSSRunning = false;
        BannerManager.getInstance().release(this);

        if (UA != null) {
            if (tracker != null) {
                try {
                    tracker.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (TaMeteredPaywall.getInstance() != null) {
            TaMeteredPaywall.getInstance().deleteObserver(this);
        }


        //Stop the Location Manager
        LocationMgr.getInstance().stopListening();
        LoginManager.deleteLoginInformation(getApplicationContext(), BrasaVia.myWebView);
        super.onDestroy();
    }

    /**
     * Columns: 3 on a tablet in portrait, 4 on a tablet in landscape and 2 on any phone. Tiles in
     * list mode span all of them.
     */
    public void setupListViewRequestedColumnCount(int orientation) {
        if (Utils.isTablet(this)) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                listView.setRequestedColumnCount(3);
            } else {
                listView.setRequestedColumnCount(4);
            }
        } else {
            listView.setRequestedColumnCount(2);
        }
    }

    /**
     * Recomputes the columns when asked, then reattaches the adapter and the click listener.
     * getLayoutItems calls it after each query so the view picks up the new spans.
     */
    public void setupListView(boolean setupListViewRequestedColumnCount) {
        if (setupListViewRequestedColumnCount) {
            setupListViewRequestedColumnCount(getResources().getConfiguration().orientation);
        }
        listView.determineColumns();
        listView.setAdapter(adapter);
        listView.setDebugging(false);
        listView.setOnItemClickListener(this);
        listView.setAllowReordering(true);
    }

    /**
     * Turns layoutVariables into tiles. It resolves the category and sort, runs the article and
     * category queries, builds the TileItems, adds favorites when the category is Favorites,
     * repositions ads for My Home and updates the empty-list panel, then returns the tiles for the
     * adapter. It also sets the header widgets, the SharedVariables.last* fields, the paging flags
     * and the global item lists.
     */
    public List<TileItem> getLayoutItems(String[] parameters) {

        String sortMethod = parameters[0];
        String searchQuery = parameters[1];
        String Category = parameters[2];
        // An empty category means the one last chosen, held in SharedVariables.currentCategory.
        if (Category.equals("")) {
            Category = SharedVariables.currentCategory;
        }
        String layoutType = parameters[3];
        String categoryAction = parameters[4];

        String dataBaseName;

        SharedPreferences prefs = getSharedPreferences("enter2", MODE_PRIVATE);
        ImageButton layoutToggle = (ImageButton) findViewById(R.id.change_layout_toggle);

        setupCurrentCategory();
        setupCategoryInflater(Category);
        setupBtnMyHome(categoryAction);

        // The layout toggle icon is redrawn only for TYPE_CURRENT and TYPE_OLD loads.
        if (layoutType.equals(TYPE_CURRENT) || layoutType.equals(TYPE_OLD)) {
            setupBackDrawable(sortMethod, layoutToggle);
        }

        if (layoutType.equals(TYPE_CURRENT)) {
            setupHomeDrawable();
        }


        // A TYPE_CURRENT load with a stored favorites query in list layout reads the favorites
        // database; every other load reads feed.db.
        if (layoutType.equals(TYPE_CURRENT)) {
            try {
                if (SharedVariables.queryString.contains("SELECT * FROM favorites") && sortMethod.equals(SORT_METHOD_LIST_LAYOUT)) {
                    dataBaseName = "//rssreader_favorites.db";
                } else {
                    dataBaseName = "/feed.db";
                }
            } catch (Exception e) {
                dataBaseName = "/feed.db";
                e.printStackTrace();
            }

        } else {
            dataBaseName = "/feed.db";
        }

        //DEFAULT SORT METHOD
        if (!sortMethod.equals(SORT_METHOD_SEARCH) && !sortMethod.equals(SORT_METHOD_MY_HOME)) {
            if (!Category.equals("")) {
                if (SharedVariables.homeCategory.equals(Category)) {

                    sortMethod = SORT_METHOD_DEFAULT;

                } else {
                    sortMethod = SORT_METHOD_REFINE;
                }

            }
            if (sortMethod.equals("")) {
                sortMethod = SORT_METHOD_REFINE;
            }
        }

        // Saved so rotation and startupPrefLoad can repeat a search.
        SharedVariables.lastCategorySearched = Category;
        SharedVariables.lastSortMethodSearched = sortMethod;
        SharedVariables.lastQuerySearched = searchQuery;

        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(getFilesDir().getPath() + dataBaseName, null, SQLiteDatabase.OPEN_READWRITE);
            // db2 is always feed.db; it supplies the categories when the articles come from the
            // favorites database.
            SQLiteDatabase db2 = SQLiteDatabase.openDatabase(getFilesDir().getPath() + "/feed.db", null, SQLiteDatabase.OPEN_READWRITE);

            // Media data is read before the rows, so each tile can look up its media by id.
            loadMediaCursor(db);

            switch (sortMethod) {
                case SORT_METHOD_DEFAULT:
                case SORT_METHOD_MY_HOME:

                    mCursor = db.rawQuery(setupQuery(sortMethod, CURSOR, "", "", "ASC", true), null);
                    mCursorCategories = db.rawQuery(setupQuery(sortMethod, CURSOR_CATEGORIES, "", "", "", false), null);
                    break;
                case SORT_METHOD_REFINE:
                    mCursor = db.rawQuery(setupQuery(sortMethod, CURSOR, Category, "", "ASC", true), null);
                    mCursorCategories = db.rawQuery(setupQuery(sortMethod, CURSOR_CATEGORIES, Category, "", "", false), null);
                    break;
                case SORT_METHOD_SEARCH:
                    mCursor = db.rawQuery(setupQuery(sortMethod, CURSOR, "", searchQuery, "", true), null);
                    mCursorCategories = db.rawQuery(setupQuery(sortMethod, CURSOR_CATEGORIES, "", "", "", false), null);
                    break;
                case SORT_METHOD_LIST_LAYOUT:
                    if (!SharedVariables.gridLayout) {
                        sortMethod = SORT_METHOD_DEFAULT;
                    }
                    // The list layout reuses SharedVariables.queryString. A stored query ending in
                    // LIMIT 100 OFFSET 0 becomes OFFSET 100 on a TYPE_NEW load-more; any other
                    // layout type rewrites every OFFSET back to 0.
                    String regex = "OFFSET [0-9]+";

                    if (layoutType.equals(TYPE_NEW)) {

                        //advance the OFFSET of the last query by one page
                        if (comingFromLoadMore) {
                            comingFromLoadMore = false;

                            String myData = SharedVariables.queryString;
                            Pattern pattern = Pattern.compile(regex);
                            Matcher matcher = pattern.matcher(myData);
                            if (matcher.find()) {
                                try {
                                    int parsed = Integer.parseInt(matcher.group(0).split(" ")[1]);
                                    parsed = parsed + amountToLimitArticlesBy;

                                    SharedVariables.queryString = SharedVariables.queryString.replaceAll(regex, "OFFSET " + parsed);

                                } catch (Exception e) {
                                    Log.d(TAG, "123546879879 incrementing offset in listlayout in catch with e = " + e.getMessage());
                                }
                            }
                        }

                    } else {
                        SharedVariables.queryString = SharedVariables.queryString.replaceAll(regex, "OFFSET 0");

                    }
                    mCursor = db.rawQuery(SharedVariables.queryString, null);
                    if (layoutType.equals(TYPE_CURRENT)) {
                        mCursorCategories = db2.rawQuery(setupQuery(sortMethod, CURSOR_CATEGORIES, "", "", "", false), null);
                    } else {
                        mCursorCategories = db.rawQuery(setupQuery(sortMethod, CURSOR_CATEGORIES, "", "", "", false), null);
                    }
                    break;
            }

            // Paging check: exactly 100 rows is a full page and turns on bottom loading, while 37
            // rows turns it off and puts the swipe back in top mode.
            if (layoutType.equals(TYPE_CURRENT) || layoutType.equals(TYPE_NEW)) {


                countOfArticles = mCursor.getCount();

                if (mCursor.getCount() == amountToLimitArticlesBy) {
                    canLoadMoreItems = true;
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setTopOrBottom("bottom");
                        mSwipeRefreshLayout.enableBottomLoading();
                    }
                } else {
                    canLoadMoreItems = false;
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setTopOrBottom("top");
                        mSwipeRefreshLayout.disableBottomLoading();
                    }
                }
                // An empty favorites result clears the favorites flag and shows the no-article
                // message.
                if (mCursor.getCount() == 0 && comingFromFavorites) {
                    //if on refresh we are coming from favorites
                    comingFromFavorites = false;
                    displayError();
                }
                if (mCursor.getCount() > 1 && mCursor.isBeforeFirst()) {
                    mCursor.moveToFirst();

                }
            } else {
                // Other layout types step the fresh cursor from before the first row onto the
                // first row.
                mCursor.moveToNext();
            }


            mCursor.getCount();

            setupListView(false);

            int qty2 = mCursorCategories.getCount();
            mCursorCategories.moveToNext();

            // A new label array is made for each load, except a TYPE_NEW load with no category
            // rows, which keeps the previous array.
            if (!layoutType.equals(TYPE_NEW) || layoutType.equals(TYPE_NEW) && qty2 > 0) {
                Info = new String[mCursorCategories.getCount() + 1];
            }

            // Each label fills Info in query order, and every label except ePaper and
            // Advertisement is added to cats. The slot after the last label is set to Favorites.
            for (int gr = 0; gr < mCursorCategories.getCount(); gr++) {
                try {
                    String holder = mCursorCategories.getString(mCursorCategories.getColumnIndex("ca_label"));
                    Info[gr] = holder;

                    if (!holder.equals(CATEGORY_ELECTRONIC_PAPER) && !holder.equals(CATEGORY_ADVERTISEMENT))
                        cats.add(holder);
                    mCursorCategories.moveToNext();


                } catch (Exception e) {
                    Log.d(TAG, "Broke trying to get category array - " + e.getMessage());
                }

                Info[mCursorCategories.getCount()] = CATEGORY_FAVORITES;
            }

            // Counts the IndexLink preferences to size the arrays, then places each value by the
            // number in its key: IndexLink0 with the value Sports---x gives justIndexNames[0] =
            // Sports.
            int counter = 0;

            Map<String, ?> keys = prefs.getAll();

            for (Map.Entry<String, ?> entry : keys.entrySet()) {

                if (entry.getKey().contains("IndexLink")) {
                    counter++;
                }
            }

            fullIndexInfo = new String[counter];
            justIndexNames = new String[counter];

            for (Map.Entry<String, ?> entry : keys.entrySet()) {

                if (entry.getKey().contains("IndexLink")) {

                    int glk = Integer.parseInt(entry.getKey().split("IndexLink")[1]);
                    fullIndexInfo[glk] = entry.getValue().toString();
                    String[] entryNameSplit = entry.getValue().toString().split("---");
                    justIndexNames[glk] = entryNameSplit[0];

                }

            }

            // Favorites goes at the end of cats, and Local Video goes right after Sports, or at
            // index 0 when Sports is absent, since indexOf then returns -1.
            cats.add(CATEGORY_FAVORITES);
            cats.add(cats.indexOf("Sports") + 1, "Local Video");
            mCursor.moveToFirst();
            db.close();
            db2.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

        List<TileItem> itemsNoExtras = new ArrayList<TileItem>();

        // Turns the rows into tiles; this also closes mCursor and replaces the global item lists.
        List<TileItem> items = setupTileItemsFromDefaultCursor();

        // Favorites are appended after the cursor tiles. In grid mode each is 1x1; in list mode
        // each is full width (3 or 4 columns on a tablet, depending on orientation, and 2 on a
        // phone) and one row high.
        if (Category.equals(CATEGORY_FAVORITES)) {

            comingFromFavorites = true;
            try {

                int orientation = getResources().getConfiguration().orientation;
                ArrayList<TileItem> favoriteItems = Favorites.getFavorites();

                TileItem item;
                for (int i = 0; i < favoriteItems.size(); i++) {
                    double rowSpan;
                    double colSpan;

                    item = favoriteItems.get(i);

                    if (!SharedVariables.gridLayout) {
                        if (isTablet) {
                            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                                colSpan = 3;
                                rowSpan = 1;
                            } else {
                                colSpan = 4;
                                rowSpan = 1;
                            }
                        } else {
                            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                                colSpan = 2;
                                rowSpan = 1;
                            } else {
                                colSpan = 2;
                                rowSpan = 1;
                            }
                        }

                    } else {
                        colSpan = 1;
                        rowSpan = 1;
                    }

                    TileItem newItem = new TileItem(colSpan, rowSpan, i, item.getHeader(), "", item.getPriority(), item.getTitle(), item.getSubtitle(), item.getSummary(), item.getByline(), item.getHtml_Body(), item.getSource(), item.getThumbnail(), item.getImage(), item.getGallery(), item.getLast_update(), item.getFeed_id(), "", "", item.getUpdatedDate(), item.getMediaId(), item.getMediaData(), item.getIsHtmlArticle(), "", "");

                    items.add(newItem);
                    itemsNoExtras.add(newItem);

                }

                // Positions are renumbered from 1 so the favorites follow on from the cursor
                // tiles, and the global lists are replaced with both.
                correctTileItemArrayListPosition(items);
                correctTileItemArrayListPosition(itemsNoExtras);
                setupGlobalItemArrayLists(items, itemsNoExtras);

                currentOffset = currentOffset + favoriteItems.size();


            } catch (Exception e) {
                e.printStackTrace();
            }
            correctTileItemArrayListPosition(items);
            correctTileItemArrayListPosition(itemsNoExtras);

            SharedVariables.itemRefEverything = new ArrayList<>(items);

            SharedVariables.itemRef2 = new ArrayList<>(itemsNoExtras);

        } else {
            comingFromFavorites = false;

            // For My Home, the ads in the global lists are moved to the places set by that drawer
            // item's ad pattern.
            if (SORT_METHOD_MY_HOME.equals(sortMethod)) {
                correctAdvertisimentPositionInMyHome(SharedVariables.itemRefEverything, Category);
                correctAdvertisimentPositionInMyHome(SharedVariables.itemRef2, Category);
            }
        }

        // The empty-list panel is shown or hidden according to the number of tiles returned.
        manageEmptyListLayout(categoryAction, items.size());

        return items;
    }

    /**
     * Re-Sort all the Advertisiment according to the Drawer Advertisement settings;
     */
    private void correctAdvertisimentPositionInMyHome(List<TileItem> items, String category) {

        // Takes every 7777 tile out of the list, in order, then walks the list and inserts ads.
        // The first goes at index firstAdAfter, and later ones where (i - firstAdAfter) is a
        // multiple of the pattern offset, until the maximum count is spent or the pool is empty.
        // With firstAdAfter 2 and offset 3, ads land at indexes 2, 5 and 8 of the growing list.
        // Nothing happens without a matching drawer item or with an empty list.
        DrawerItem item = MyHomeUtils.getIndexItemFromListByCategory(mgrDrawer.getOriginalItems(), category);
        if (item != null) {
            if (items != null && items.size() > 0) {
                int adsPlacesAvailable = item.getAdsPatternMaxAds();
                int firstAdAfter = item.getAdsPatternAddToAfterXItemFirstTime();
                boolean firstAddPositioned = false;

                //Extract the Advertisiment from the Original list;
                List<TileItem> adsInList = new ArrayList<>();
                int i = 0;
                while (i < items.size()) {
                    if ("7777".equals(items.get(i).getCategory())) {
                        adsInList.add(items.remove(i));
                    } else {
                        i++;
                    }
                }
                int adPlaceIndex = 0;
                //now add the ADS to the Original list according to the drawer item's ad pattern
                for (i = 0; i < items.size(); i++) {

                    if (adsInList.size() > 0 && adsPlacesAvailable > 0) {
                        if (!firstAddPositioned) {
                            if (i == firstAdAfter) {
                                firstAddPositioned = true;
                                // The first placement copies the pool entry at adPlaceIndex and
                                // leaves it in the pool; later placements remove the entry they
                                // insert. The index wraps to 0 when it passes the end of the pool.
                                items.add(i, adsInList.get(adPlaceIndex));
                                adsPlacesAvailable--;
                                adPlaceIndex++;
                            }
                        } else if ((i - firstAdAfter) % item.getAdsPatternAfterXItemOffset() == 0) {
                            items.add(i, adsInList.remove(adPlaceIndex));
                            adsPlacesAvailable--;
                            adPlaceIndex++;
                        }
                        if (adPlaceIndex >= adsInList.size()) {
                            adPlaceIndex = 0;
                        }

                    }

                }

            }
        }
    }

    /**
     * Reads every row of mCursor into a TileItem and builds a second list without ads, action
     * blocks and ePaper. It sorts the full list by position, renumbers it from 1 and stores both
     * lists globally. The cursor is closed on the way out, even on an exception.
     */
    private List<TileItem> setupTileItemsFromDefaultCursor() {
        List<TileItem> items = new ArrayList<TileItem>();
        List<TileItem> itemsNoExtras = new ArrayList<TileItem>();
        int count = mCursor.getCount();

        try {
            mCursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                // Missing columns and null or empty values read as empty strings.
                String priority = getDatabaseColumnValueAsString(mCursor, "pl_priority");
                String isHtmlArticle = getDatabaseColumnValueAsString(mCursor, "ar_isHtmlArticle");
                String html_body = getDatabaseColumnValueAsString(mCursor, "ar_htmlbody");
                String category = getDatabaseColumnValueAsString(mCursor, "ar_catId");
                String title = getDatabaseColumnValueAsString(mCursor, "ar_title");
                String subtitle = getDatabaseColumnValueAsString(mCursor, "ar_subtitle");
                String summary = getDatabaseColumnValueAsString(mCursor, "ar_summary");
                String byline = getDatabaseColumnValueAsString(mCursor, "ar_byline");
                String source = getDatabaseColumnValueAsString(mCursor, "ar_source");
                String thumbnail = getDatabaseColumnValueAsString(mCursor, "ar_thumb");
                String image = getDatabaseColumnValueAsString(mCursor, "ar_image");
                String action = getDatabaseColumnValueAsString(mCursor, "ar_action");
                String updatedDate = getDatabaseColumnValueAsString(mCursor, "ar_updatedate");
                String last_update = getDatabaseColumnValueAsString(mCursor, "ar_articledate");
                String feed_id = getDatabaseColumnValueAsString(mCursor, "ar_feedId");
                String gallery = getDatabaseColumnValueAsString(mCursor, "ar_gallery");
                String mediaId = getDatabaseColumnValueAsString(mCursor, "ar_mdId");
                String mediaData = "";
                // Media data comes from mediaInfo when the row has a media id that was loaded
                // earlier; otherwise it stays empty.
                if (!StringUtils.isStringNullOrEmpty(mediaId)) {
                    if (mediaInfo.containsKey(mediaId)) {
                        mediaData = mediaInfo.get(mediaId);
                    }
                }

                // Category ids are numeric text; the label comes from setupCategoryName.
                String categoryName = setupCategoryName(Integer.parseInt(category));

                double colSpan, rowSpan;
                int position;
                boolean isHighlighted;

                // Sizing returns the span, an override position and the highlight flag. A positive
                // override position replaces the row index as the tile's position and is flagged
                // with 1.
                Object[] sizingFields = getTileItemSizing(priority);
                isHighlighted = (boolean) sizingFields[2];
                position = (int) sizingFields[1];
                colSpan = ((double[]) sizingFields[0])[0];
                rowSpan = ((double[]) sizingFields[0])[1];

                TileItem item;
                item = new TileItem(colSpan, rowSpan, position > 0 ? position : i, "", category, priority, title, subtitle, summary, byline, html_body, source, thumbnail, image, gallery, last_update, feed_id, categoryName, action, updatedDate, mediaId, mediaData, isHtmlArticle, isHighlighted ? "1" : "0", (position > 0) ? "1" : "0");

                items.add(item);

                // Ads, ePaper and action blocks stay in the full list but are left out of the
                // article-only list.
                if (category.equals("7777") || category.equals("9999") || categoryName.equalsIgnoreCase(CATEGORY_ACTION_BLOCK) || categoryName.equalsIgnoreCase(CATEGORY_ADVERTISEMENT) || categoryName.equals(CATEGORY_ELECTRONIC_PAPER)) {
                    //do not add the item
                } else {
                    itemsNoExtras.add(item);
                }
                mCursor.moveToNext();
            }

        } finally {
            // this gets called even if there is an exception somewhere above
            mCursor.close();
        }


        // Sorts by position. When an override tile and a normal tile share a position, the
        // override tile comes first: a row at index 3 and an override of 3 put the override tile
        // ahead.
        Collections.sort(items, new Comparator<TileItem>() {
            @Override
            public int compare(TileItem o1, TileItem o2) {
                if (o1.getPosition() == o2.getPosition() && o1.isOverridePosition() != o2.isOverridePosition()) {
                    return o1.isOverridePosition() ? -1 : 1;
                }
                return o1.getPosition() - o2.getPosition();
            }
        });


        correctTileItemArrayListPosition(items);

        currentOffset = currentOffset + count;

        // itemRef2 keeps the cursor order; only the full list has been sorted and renumbered.
        setupGlobalItemArrayLists(items, itemsNoExtras);

        return items;
    }

    /**
     * Special ids get fixed labels. Any other id n reads Info[n - 1], so id 3 gives the third
     * category label. An id outside Info, or a missing Info, is logged and returns an empty
     * string.
     */
    private String setupCategoryName(int id) {
        String categoryName = "";
        try {

            switch (id) {
                case 7777:
                    categoryName = CATEGORY_ADVERTISEMENT;
                    break;
                case 9998:
                case 9997:
                    categoryName = CATEGORY_ACTION_BLOCK;
                    break;
                case 9999:
                    categoryName = CATEGORY_ELECTRONIC_PAPER;
                    break;


                default:
                    categoryName = Info[id - 1];
                    break;
            }

        } catch (Exception e) {
            Log.d(TAG, "There was an issue with setting up the CATEGORY name - error = " + e.getMessage());
        }
        return categoryName;
    }

    /**
     * Copies both lists into new ArrayLists before publishing, so later changes to the caller's
     * lists do not reach SharedVariables.
     */
    private void setupGlobalItemArrayLists(List<TileItem> withExtras, List<TileItem> withoutExtras) {

        ArrayList<TileItem> itemsWithExtras = new ArrayList<>(withExtras);
        ArrayList<TileItem> itemsWithoutExtras = new ArrayList<TileItem>(withoutExtras);

        SharedVariables.itemRefEverything = itemsWithExtras;
        SharedVariables.itemRef2 = itemsWithoutExtras;
    }

    /**
     * Sets positions 1, 2, 3 and so on in list order and logs each tile.
     */
    private void correctTileItemArrayListPosition(List<TileItem> list) {
        int position = 1;
        for (TileItem tile : list) {
            tile.setPosition(position++);
            Log.d(TAG, "List TileItem = " + tile.toString());

        }
    }

    // Returns {double[]{colSpan, rowSpan}, override position, highlighted flag}
    private Object[] getTileItemSizing(String priority) {
        // Priority formats: JSON containing { is read by splitJSONObject for the span, position
        // and highlight; text such as 2x1 gives 2 columns by 1 row; anything else is 1x1.
        double colSpan;
        double rowSpan;
        int position = 0;
        boolean isHighlighted = false;
        if (priority.contains("{")) {

            Object[] split = splitJSONObject(priority);
            double[] doubleValues = (double[]) split[0];
            int[] integerValues = (int[]) split[1];
            colSpan = doubleValues[0];
            rowSpan = doubleValues[1];
            position = integerValues[2];
            isHighlighted = Boolean.TRUE.equals(split[2]);
        } else if (priority.contains("x")) {

            String casePriority = priority;
            String[] split2 = casePriority.split("x");
            colSpan = Double.parseDouble(split2[0]);
            rowSpan = Double.parseDouble(split2[1]);
        } else {
            colSpan = 1;
            rowSpan = 1;
        }

        // In list mode the spans are overridden. A half-height tile takes half the columns by
        // integer division (3 columns give 1), a highlighted tile takes all columns at its own
        // height, and any other tile takes all columns at height 1.
        if (!SharedVariables.gridLayout) {
            if (rowSpan == 0.5) {
                colSpan = listView.getNumColumns() / 2;
            } else {
                if (isHighlighted) {
                    colSpan = listView.getNumColumns();

                } else {
                    colSpan = listView.getNumColumns();
                    rowSpan = 1;
                }

            }
        }
        Object[] result = new Object[3];
        double[] doubles = new double[2];
        doubles[0] = colSpan;
        doubles[1] = rowSpan;
        result[0] = doubles;
        result[1] = position;
        result[2] = isHighlighted;
        return result;
    }

    /**
     * Returns the most recently created instance, or null before onCreate has run.
     */
    public static RSSActivity getInstance() {
        return instance;
    }

    /**
     * The My Home button opens the My Home settings screen and is tinted with the support color.
     * It shows only when the loaded category came from an openMyHome action.
     */
    public void setupBtnMyHome(String categoryAction) {
        ImageView btnMyHome = (ImageView) findViewById(R.id.btn_my_home);
        if (btnMyHome != null) {
            btnMyHome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMyHomeActivity();
                }
            });
            btnMyHome.setColorFilter(SharedFunctions.getSupportColor(mContext));
            if ("openMyHome".equals(categoryAction)) {
                btnMyHome.setVisibility(View.VISIBLE);
            } else {
                btnMyHome.setVisibility(View.GONE);
            }
        }
    }

    public void setupCategoryInflater(String category) {
        try {
            TextView categoryInflate = (TextView) findViewById(R.id.categoryInflate);
            if (categoryInflate != null) {

                // The category label shows only when isSecondSeries holds and the category is
                // non-empty, and only for a category other than home unless it matches a My Home
                // drawer entry. Favorites is shown with the localized favorites string.
                if (SharedFunctions.isSecondSeries(mContext) && !StringUtils.isStringNullOrEmpty(category) && (!category.equals(SharedVariables.homeCategory) || MyHomeUtils.getIndexItemFromListByAction(mgrDrawer.getOriginalItems(), category) != null)) {
                    categoryInflate.setVisibility(View.VISIBLE);
                    if (category.equals(CATEGORY_FAVORITES)) {
                        categoryInflate.setText(R.string.favoriteCategory);
                    } else {
                        categoryInflate.setText(category);
                    }
                    categoryInflate.setTextColor(SharedFunctions.getSupportColor(mContext));
                } else {
                    categoryInflate.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the no-article message in the support color; hideError hides it and clears its text.
     */
    public void displayError() {
        TextView tv = (TextView) findViewById(R.id.errorMessage);
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setTextColor(SharedFunctions.getSupportColor(mContext));
            tv.setText(getString(R.string.noArticle));

        }
    }

    public void hideError() {
        TextView tv = (TextView) findViewById(R.id.errorMessage);
        if (tv != null) {
            tv.setVisibility(View.GONE);
            tv.setText("");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only currentOffset is kept across recreation through the saved state.
        super.onSaveInstanceState(outState);
        outState.putInt("currentOffset",currentOffset);
    }

    @Override
    protected void onRestoreInstanceState(@NotNull Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            // A failure while restoring is logged, and currentOffset keeps its current value.
            currentOffset = savedInstanceState.getInt("currentOffset");
        }catch (Exception e){
            Log.d(TAG,"123546879874 exception in onRestoreInstanceState in main");
        }
    }

    private void goToItemElectronicPaper(boolean backToRssAfterClose) {

        // Sets SharedVariables.backToRssAfterClose from the argument before opening BrasaVia.
        SharedVariables.triggerCheckBrasavia = false;

        SharedVariables.backToRssAfterClose = backToRssAfterClose;
        Intent brasaVia = new Intent(getApplicationContext(), BrasaVia.class);
        // An existing BrasaVia instance is brought to the front instead of a new one being
        // created.
        brasaVia.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(brasaVia);
    }

    private void goToItemGallery(TileItem item) {
        // Opens the gallery JSON only for a tile that has one. The position is the tile's index in
        // the article-only list, or -1 if the tile is not there.
        if (item != null && !StringUtils.isStringNullOrEmpty(item.getGallery())) {
            Intent openImage = new Intent(this, FullImageActivity.class);
            openImage.putExtra("position", SharedVariables.itemRef2.indexOf(item));
            openImage.putExtra("galleryJSON", item.getGallery());
            startActivity(openImage);
        }
    }

    private void goToItemActionBlock(TileItem item) {
        // Action block tiles keep their target URL in the byline field.
        final String urlToLoad = item.getByline();
        Intent r = new Intent(getApplicationContext(), WebActivity.class);
        r.putExtra("URLTOLOAD", urlToLoad);
        startActivity(r);
        overridePendingTransition(R.anim.right_to_left, R.anim.stay_put);
    }

    /**
     * Opens the reader with request code 1, so the commands it returns reach onActivityResult.
     * With the paywall on, no network and no LastSuccess time stored, a dialog is shown instead,
     * and its OK closes the app through the paywall callbacks.
     */
    private void goToItemReadingActivity(int position) {
        Intent readingActivity = new Intent(getApplicationContext(), ReadingActivity.class);
        readingActivity.putExtra("adUnitId", getAdUnitIdJsonFromSelectedMenuItem());
        readingActivity.putExtra("feedId", SharedVariables.itemRefEverything.get(position).getFeed_id());
        readingActivity.putExtra("catId", SharedVariables.itemRefEverything.get(position).getCategory());
        readingActivity.putExtra("catLabel", SharedVariables.itemRefEverything.get(position).getCategoryName());


        if (SharedVariables.isPaywallEnabled && !Utils.isNetworkAvailable(getApplicationContext())) {

            if (prefs.getLong("LastSuccess", 0) == 0) {


                //show dialog that the app must be closed to get paywall data
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(getResources().getString(R.string.offlinePaywall))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                (TaMeteredPaywall.getInstance().callbacks).ta_killAppFromPaywall();
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                startActivityForResult(readingActivity, 1);
            }
        } else {
            startActivityForResult(readingActivity, 1);
        }

        // The slide-in transition is applied on every path, including the dialog one.
        overridePendingTransition(R.anim.right_to_left, R.anim.stay_put);
    }

    private void goToItemWebView(TileItem item) {
        String url;
        try {
            url = new JSONObject(item.getPriority()).getString("url");
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            Intent r = new Intent(getApplicationContext(), WebActivity.class);
            r.putExtra("URLTOLOAD", url);
            startActivity(r);
            overridePendingTransition(R.anim.right_to_left, R.anim.stay_put);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goToItemPhotos(TileItem item) {
        // Without a source URL, the HTML body is scanned for anchor hrefs and the first one not
        // ending in .com is used. If none qualifies, the empty or null URL is still sent.
        String s = item.getHtml_Body();

        String LaunchURL = item.getSource();

        if (null == LaunchURL || LaunchURL.equals("")) {
            Pattern p = Pattern.compile("<a\\s+href=\"(.+?)\"", Pattern.MULTILINE);
            Matcher m = p.matcher(s);

            while (m.find()) {
                Log.d(TAG, "Do Something with Photos mfind");
                if (!m.group(1).endsWith(".com")) {
                    if (LaunchURL == null || LaunchURL.equals("")) {
                        LaunchURL = m.group(1);
                    } else {
                        Log.d(TAG, "Do Something with Photos already set");
                    }
                } else {
                    Log.d(TAG, "Do Something with Photos BAD");
                }

            }
        }
        Intent r = new Intent(getApplicationContext(), WebActivity.class);
        r.putExtra("URLTOLOAD", LaunchURL);
        startActivity(r);
        overridePendingTransition(R.anim.right_to_left, R.anim.stay_put);
    }

    private void goToItemCategory(TileItem item) {
        // A tile titled with the localized favorites label loads favorites; any other category
        // tile loads its title as the category.
        comingFromFavorites = item.getTitle().equalsIgnoreCase(mContext.getString(R.string.favoriteCategory));
        setLayoutVariables("", null, comingFromFavorites ? "" : item.getTitle(), "", TYPE_OLD, true);
        adapter.appendItems(getLayoutItems(layoutVariables));
        adapter.notifyDataSetChanged();
    }

    private void goToItem(int position) {
        TileItem item = null;

        // An out-of-range position leaves item null, and nothing happens.
        if (SharedVariables.itemRefEverything != null && SharedVariables.itemRefEverything.size() > position)
            item = SharedVariables.itemRefEverything.get(position);


        //added null check for null cateory comming from favorites
        if (item != null) {
            // Drawer entry whose title matches the tile's, used when the tile is a half box.
            DrawerItem menuItem = mgrDrawer.getItemFromStringTitle(item.getTitle());

            int category = -1;
            String categoryName = "";
            String action = "";
            String priority = "";
            boolean isHalfBox = false;


            if (item.hasCategory()) {
                category = Integer.parseInt(item.getCategory());
            }

            if (item.hasCategoryName()) {
                categoryName = item.getCategoryName();
            }

            if (item.hasAction()) {
                action = item.getAction();
            }

            if (item.hasPriority()) {
                priority = item.getPriority();
            }

            // A priority containing 1x0.5 marks a half-height box that acts as a link to its
            // drawer category.
            if (item.hasPriority() && item.getPriority().contains("1x0.5")) {
                isHalfBox = true;
            }

            // Routing order: 9999 opens the e-paper, and a half box with a drawer match acts as
            // that drawer item. Then come the gallery action, category 8888, action blocks, a
            // priority containing http and the Photos category; anything else opens the reader.
            if (category == 9999) {
                goToItemElectronicPaper(true);
            } else if (menuItem != null && isHalfBox) {
                goToItemCategoryFromHalfBox(menuItem);
            } else {
                if (action.equals(ACTION_OPEN_GALLERY)) {
                    goToItemGallery(item);

                } else if (category == 8888) {
                    goToItemCategory(item);

                } else if (categoryName.equals(CATEGORY_ACTION_BLOCK)) {
                    goToItemActionBlock(item);

                } else if (priority.contains("http")) {
                    goToItemWebView(item);

                } else if (categoryName.equals("Photos")) {
                    goToItemPhotos(item);

                } else {
                    goToItemReadingActivity(position);
                }
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d("RSS_ACTIVITY", "1002 Item Clicked");

        //check if the user must be logged in with the paywall to view the article
        if (!LoginManager.isUserLoggedIn(getApplicationContext()) && LoginManager.mustLoginToViewArticle(getApplicationContext())) {

            Log.d("RSS_ACTIVITY", "loginCredentialsDebug in item click setting position = " + position);
            SharedVariables.positionOfClickedItem = position;

            SharedVariables.triggerCheckBrasavia = false;

            Intent brasaVia = new Intent(mContext, BrasaVia.class);
            brasaVia.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            SharedVariables.backToRssAfterClose = true;
            SharedVariables.backToRssAfterLogin = true;
            startActivity(brasaVia);

        } else {
            goToItem(position);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 is the reader: a Refine command loads the category named in
        // paramsFromActivity, while Default and ScrollTo leave the tiles as they are. Request 9 is
        // the tutorial, after which the paywall starts. The My Home request reloads My Home when
        // the result is OK.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {

                    String command = data.getStringExtra("Command");

                    Log.d("RSS_ACTIVITY", "1002 == Command " + command);
                    // The category slot is emptied first so that a Refine reply can supply it.
                    setLayoutVariables("", null, "", "", TYPE_OLD, false);
                    switch (command) {
                        case "Default":

                            break;

                        case "Refine":
                            adapter.clear();
                            String paramsFromOtherActivity = data.getStringExtra("paramsFromActivity");
                            layoutVariables[2] = (paramsFromOtherActivity.equals(CATEGORY_FAVORITES)) ? CATEGORY_FAVORITES : paramsFromOtherActivity;
                            adapter.appendItems(getLayoutItems(layoutVariables));
                            adapter.notifyDataSetChanged();

                            break;
                        case "ScrollTo":
                            //DO NOTHING
                    }

                    Log.d(TAG, "MainActivityDebug getLayoutItems call 8");
                }

                break;
            case 9:
                setupPaywall();
                break;
            case ActivityForResultCode.MY_HOME_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // The My Home reload uses the params of the drawer entry found by MyHomeUtils
                    // as its category.
                    setLayoutVariables(SORT_METHOD_MY_HOME, null, MyHomeUtils.getIndexItemFromListByAction(mgrDrawer.getOriginalItems()).getParams(), "openMyHome", TYPE_OLD, false);
                    adapter.clear();
                    adapter.appendItems(getLayoutItems(layoutVariables));
                    adapter.notifyDataSetChanged();

                }
                break;

        }
    }

    /**
     * Only logs the value it receives.
     */
    public static void setPaywallSetup(boolean setup) {

        Log.d(TAG, "PaywallDebug setPaywallSetup reached, setup=" + setup);
    }


    /**
     * The toggle shows the mode the user would switch to: a list icon in grid mode and a grid icon
     * in list mode. When is1_0 holds, a background resource is set. Otherwise a drawable tinted
     * with the support color is used, set with setBackground on Jelly Bean and later and with
     * setBackgroundDrawable before. Phones and tablets use the same images.
     */
    private void configureLayoutDrawable() {
        ImageButton layoutToggle = (ImageButton) findViewById(R.id.change_layout_toggle);

        if (isTablet) {
            Drawable backImg = null;

            if (SharedVariables.gridLayout) {

                if (SharedFunctions.is1_0(mContext)) {

                    if (layoutToggle != null) {

                        try {
                            layoutToggle.setBackgroundResource(R.drawable.layoutswitchsmall);
                        } catch (Exception e) {
                            Log.d(TAG, "Error Layout Button 1 - setBackgroundResource()");
                        }
                    }
                } else {
                    backImg = ContextCompat.getDrawable(mContext, R.drawable.list_new_big);

                }
            } else {

                if (SharedFunctions.is1_0(mContext)) {
                    if (layoutToggle != null) {
                        try {
                            layoutToggle.setBackgroundResource(R.drawable.gridsmall);
                        } catch (Exception e) {
                            Log.d(TAG, "Error Layout Button 2 - setBackgroundResource()");
                        }
                    }

                } else {
                    backImg = ContextCompat.getDrawable(mContext, R.drawable.grid_new_big);

                }
            }

            if (!SharedFunctions.is1_0(mContext)) {
                ColorFilter filter1 = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(mContext));

                if (backImg != null) {

                    try {
                        backImg.setColorFilter(filter1);
                    } catch (Exception e) {
                        Log.d(TAG, "Error Layout Button 3 - setColorFilter()");
                    }
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    if (layoutToggle != null) {
                        try {
                            layoutToggle.setBackground(backImg);
                        } catch (Exception e) {
                            Log.d(TAG, "Error Layout Button 3 - setBackground()");
                        }
                    }

                } else {
                    if (layoutToggle != null) {
                        try {
                            layoutToggle.setBackgroundDrawable(backImg);
                        } catch (Exception e) {
                            Log.d(TAG, "Error Layout Button 3 - setBackgroundDrawable()");
                        }
                    }

                }
            }
        } else {
            Drawable backImg = null;


            if (SharedVariables.gridLayout) {
                if (SharedFunctions.is1_0(mContext)) {
                    if (layoutToggle != null) {
                        try {
                            layoutToggle.setBackgroundResource(R.drawable.layoutswitchsmall);
                        } catch (Exception e) {
                            Log.d(TAG, "Error Layout Button 5 - setBackgroundResource()");
                        }
                    }

                } else {
                    backImg = ContextCompat.getDrawable(mContext, R.drawable.list_new_big);

                }

            } else {
                if (SharedFunctions.is1_0(mContext)) {
                    if (layoutToggle != null) {
                        try {
                            layoutToggle.setBackgroundResource(R.drawable.gridsmall);
                        } catch (Exception e) {
                            Log.d(TAG, "Error Layout Button 6 - setBackgroundResource()");
                        }
                    }

                } else {
                    backImg = ContextCompat.getDrawable(mContext, R.drawable.grid_new_big);

                }
            }


            if (!SharedFunctions.is1_0(mContext)) {
                ColorFilter filter1 = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(mContext));
                if (backImg != null) {

                    try {
                        backImg.setColorFilter(filter1);
                    } catch (Exception e) {
                        Log.d(TAG, "Error Layout Button 7 - setColorFilter()");
                    }
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    if (layoutToggle != null) {
                        try {
                            layoutToggle.setBackground(backImg);
                            layoutToggle.refreshDrawableState();
                        } catch (Exception e) {
                            Log.d(TAG, "Error Layout Button 7 - setBackground()");
                        }
                    }

                } else {

                    if (layoutToggle != null) {
                        try {
                            layoutToggle.setBackgroundDrawable(backImg);
                        } catch (Exception e) {
                            Log.d(TAG, "Error Layout Button 7 - setBackgroundDrawable()");
                        }
                    }
                }
            }

        }

    }


    /**
     * Switches between grid and list mode, restarts paging at 0, reloads in the new mode and
     * updates the toggle icon.
     */
    public void layoutClicked() {

        hideError();

        SharedVariables.gridLayout = !SharedVariables.gridLayout;
        amountOfArticlesCurrentlyShown = 0;
        startupPrefLoad(SharedVariables.gridLayout ? "grid" : "list");
        configureLayoutDrawable();

    }

    /**
     * Sets the search flag, closes the drawer and opens the system search. handleIntent and
     * onCreate run a search for an ACTION_SEARCH intent that carries a query extra.
     */
    public void searchClicked() {
        Log.d(TAG, "1002 Click on Search Button");
        SharedVariables.search = true;
        try {
            mDrawerLayout.closeDrawers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        onSearchRequested();
    }

    public void checkIfShouldHideCategory() {

        try {
            // shouldHideCategoryInHome ends true only if every drawer item passes. Other items
            // need populateHome to be 0 or empty, and the home item needs a feed URL. The first
            // item that fails sets the flag false and returns. An empty list leaves the flag
            // unchanged, and an exception sets it false.
            for (DrawerItem i : mgrDrawer.getOriginalItems()) {

                if (!i.getName().equals(SharedVariables.homeCategory)) {
                    if (i.getPopulateHome() != null && (i.getPopulateHome().equals("0") || i.getPopulateHome().equals(""))) {
                        SharedVariables.shouldHideCategoryInHome = true;

                    } else {
                        SharedVariables.shouldHideCategoryInHome = false;
                        return;
                    }
                } else {
                    if (i.getFeedUrl() != null && !i.getFeedUrl().equals("")) {
                        SharedVariables.shouldHideCategoryInHome = true;

                    } else {
                        SharedVariables.shouldHideCategoryInHome = false;
                        return;
                    }

                }
            }
        } catch (Exception e) {
            Log.d(TAG, "shouldHideCategoryDebug with EXCEPTION e  = " + e.getMessage());
            SharedVariables.shouldHideCategoryInHome = false;
        }


    }

    /**
     * Reads a JSON priority with objects 2, 3 and 4, one per column count. Each holds a tablet
     * span D, a phone span d and optional x, y and p targets, and the priority may also carry
     * isHighlightedBox. The entry matching the current column count is used, and other counts get
     * 1x1. Returns {double[]{colSpan, rowSpan}, int[]{colTarget, rowTarget, absPos}, highlight}.
     */
    public Object[] splitJSONObject(String priority) {
        JSONObject mainObject;
        JSONObject case2Object;
        JSONObject case3Object;
        JSONObject case4Object;

        double colSpan = 0;
        double rowSpan = 0;
        int colTarget = 0;
        int rowTarget = 0;
        int absPos = 0;
        boolean isHighlighted = false;


        // Texts of three characters or fewer are not parsed and get the defaults below.
        if (priority.length() > 3) {

            try {
                mainObject = new JSONObject(priority);

                // All three column entries and their D and d strings must exist. A missing one
                // throws to the outer catch, and the defaults apply.
                case2Object = mainObject.getJSONObject("2");
                case3Object = mainObject.getJSONObject("3");
                case4Object = mainObject.getJSONObject("4");

                try {
                    // isHighlightedBox 1 turns highlighting on; if the key is missing or not a
                    // number, highlighting stays off.
                    int highlight = Integer.parseInt(mainObject.getString("isHighlightedBox"));
                    if (highlight == 1) {
                        isHighlighted = true;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "splitJSONObject failure in isHighlighted - not present in item's priority");

                }


                String case2TabletString = case2Object.getString("D");
                String case2PhoneString = case2Object.getString("d");
                int rowTarget2 = 0;
                int colTarget2 = 0;
                int absPos2 = 0;

                try {

                    // x, y and p are read together, so a missing y leaves all three at 0.
                    rowTarget2 = case2Object.getInt("y");
                    colTarget2 = case2Object.getInt("x");
                    absPos2 = case2Object.getInt("p");

                } catch (Exception e1) {
                    Log.d(TAG, "MainActivityDebug case 2 yxp values failed.");
                }

                String case3TabletString = case3Object.getString("D");
                String case3PhoneString = case3Object.getString("d");
                int rowTarget3 = 0;
                int colTarget3 = 0;
                int absPos3 = 0;

                try {
                    rowTarget3 = case3Object.getInt("y");
                    colTarget3 = case3Object.getInt("x");

                    absPos3 = case3Object.getInt("p");
                } catch (Exception e1) {
                    Log.d(TAG, "MainActivityDebug case 3 yxp values failed.");
                }

                String case4TabletString = case4Object.getString("D");
                String case4PhoneString = case4Object.getString("d");
                int rowTarget4 = 0;
                int colTarget4 = 0;
                int absPos4 = 0;

                try {
                    rowTarget4 = case4Object.getInt("y");
                    colTarget4 = case4Object.getInt("x");
                    absPos4 = case4Object.getInt("p");
                } catch (Exception e1) {
                    Log.d(TAG, "MainActivityDebug case 4 yxp values failed.");
                }

                // Example with 3 columns on a tablet and entry 3 set to {D:2x1, d:1x1, y:1, x:2,
                // p:4}: the span is 2x1, the column and row targets are 2 and 1, and the absolute
                // position is 4.
                switch (listView.getNumColumns()) {
                    case 2:

                        if (isTablet) {
                            try{
                            String[] split2 = case2TabletString.split("x");
                            colSpan = Double.parseDouble(split2[0]);
                            rowSpan = Double.parseDouble(split2[1]);
                            }catch (Exception e1){
                                Log.d(TAG, "MainActivityDebug splitJSONObject case 2 part 1");
                            }
                        } else {
                            try {
                                String[] split2 = case2PhoneString.split("x");
                                colSpan = Double.parseDouble(split2[0]);
                                rowSpan = Double.parseDouble(split2[1]);
                            } catch (Exception e1) {

                                Log.d(TAG, "MainActivityDebug splitJSONObject case 2 part 2");
                            }
                        }
                        rowTarget = rowTarget2;
                        colTarget = colTarget2;
                        absPos = absPos2;
                        break;
                    case 3:

                        if (isTablet) {
                            try{
                            String[] split3 = case3TabletString.split("x");
                            colSpan = Double.parseDouble(split3[0]);
                            rowSpan = Double.parseDouble(split3[1]);
                            }catch (Exception e1){
                                Log.d(TAG, "MainActivityDebug splitJSONObject case 3 part 1");
                            }
                        } else {
                            try {
                                String[] split3 = case3PhoneString.split("x");
                                colSpan = Double.parseDouble(split3[0]);
                                rowSpan = Double.parseDouble(split3[1]);
                            } catch (Exception e1) {

                                Log.d(TAG, "MainActivityDebug splitJSONObject case 3 part 2");
                            }
                        }
                        rowTarget = rowTarget3;
                        colTarget = colTarget3;
                        absPos = absPos3;
                        break;
                    case 4:

                        if (isTablet) {
                            try{
                            String[] split4 = case4TabletString.split("x");
                            colSpan = Double.parseDouble(split4[0]);
                            rowSpan = Double.parseDouble(split4[1]);
                            }catch (Exception e1){
                                Log.d(TAG, "MainActivityDebug splitJSONObject case 4 part 1");
                            }
                        } else {
                            try {
                                String[] split4 = case4PhoneString.split("x");
                                colSpan = Double.parseDouble(split4[0]);
                                rowSpan = Double.parseDouble(split4[1]);
                            } catch (Exception e1) {

                                Log.d(TAG, "MainActivityDebug splitJSONObject case 4 part 2");
                            }
                        }
                        rowTarget = rowTarget4;
                        colTarget = colTarget4;
                        absPos = absPos4;
                        break;
                    default:
                        colSpan = 1;
                        rowSpan = 1;
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, "MainActivityDebug failed in splitJSONObject()");
                e.printStackTrace();
            }

        }
        // Normalizing: any target or span at or below 0 becomes 1, and spans above 1 are floored,
        // so 2.5 becomes 2 while 0.5 stays as it is for half-height tiles.
        if (Math.max(colTarget, 0) == 0) {
            colTarget = 1;
        }
        if (Math.max(rowTarget, 0) == 0) {
            rowTarget = 1;
        }

        if (Math.max(colSpan, 0) == 0) {
            colSpan = 1;
        }
        if (Math.max(rowSpan, 0) == 0) {
            rowSpan = 1;
        }
        if (colSpan > 1) {
            colSpan = Math.floor(colSpan);
        }
        if (rowSpan > 1) {
            rowSpan = Math.floor(rowSpan);
        }

        Object[] result = new Object[3];

        int[] intResult = new int[3];
        intResult[0] = colTarget;
        intResult[1] = rowTarget;
        intResult[2] = absPos;

        double[] doubleResult = new double[2];
        doubleResult[0] = colSpan;
        doubleResult[1] = rowSpan;

        result[0] = doubleResult;
        result[1] = intResult;
        result[2] = isHighlighted;

        Log.d(TAG, "MainActivityDebug splitJSONObject() AFTER result CT = " + colTarget + " | RT = " + rowTarget + " | AP = " + absPos + " | CS = " + colSpan + " | RS = " + rowSpan + " | IH = " + isHighlighted);

        return result;
    }

    /**
     * Builds the SQL for the article cursor or the category cursor. Every query except My Home
     * pages with LIMIT amountToLimitArticlesBy and OFFSET amountOfArticlesCurrentlyShown; My Home
     * returns all matching rows, newest first. With setLastQuery, the text is kept in
     * SharedVariables.queryString, which the list layout later runs again with a moved OFFSET. A
     * sort with no case here yields an empty query.
     */
    public String setupQuery(String sortMethod, String mCursor, String category, String searchQuery, String orderByDirection, boolean setLastQuery) {

        Log.d(TAG, "setupQuery called with - sortMethod = " + sortMethod + ", mCursor = " + mCursor + ", category = " + category + ", searchQuery = " + searchQuery + ", orderByDirection = " + orderByDirection + ", setLastQuery = " + setLastQuery);

        String query = "";

        // An empty direction means ascending.
        if (orderByDirection.equals("")) {
            orderByDirection = "ASC";
        }
        switch (mCursor) {
            case "mCursor":
                switch (sortMethod) {
                    case SORT_METHOD_MY_HOME:

                        String inConditionMyHome = MyHomeUtils.getInConditionFromMyHomeValues(this);
                        // My Home matches the category labels from the saved My Home values, and
                        // skips priorities containing "p" in quotes unless they also contain show.
                        query = "select * from playlist join article on playlist.pl_arId = article.ar_id join category on category.ca_id = playlist.pl_catListId WHERE ca_label IN ( " + inConditionMyHome + " )    AND (pl_priority not like '%\"p\"%' OR pl_priority like '%show%') ORDER BY ar_articledate DESC";

                        break;
                    case SORT_METHOD_DEFAULT:

                        // The label is quoted with quoteSqlText, so a label containing an
                        // apostrophe stays a single literal.
                        String whereString4 = "WHERE c.ca_label = " + quoteSqlText(SharedVariables.homeCategory);
                        query = "SELECT * FROM playlist AS p JOIN article AS a ON a.ar_id = p.pl_arId JOIN category AS c ON c.ca_id = p.pl_catListId " + whereString4 + " ORDER BY p.pl_id " + orderByDirection + " LIMIT " + amountToLimitArticlesBy + " OFFSET " + amountOfArticlesCurrentlyShown + ";";
                        break;
                    case SORT_METHOD_REFINE:

                        // Refine matches the category label or the same label prefixed with ~, and
                        // leaves out category 9999 articles. It skips priorities containing "p"
                        // unless they contain show. For Sports at offset 0, the query ends with
                        // ORDER BY p.pl_id ASC LIMIT 100 OFFSET 0.
                        String whereString = "( c.ca_label = " + quoteSqlText(category) + " OR c.ca_label = " + quoteSqlText("~" + category) + " ) AND a.ar_catId != 9999";

                        whereString = "WHERE ".concat(whereString);
                        query = "SELECT * FROM playlist AS p JOIN article AS a ON a.ar_id = p.pl_arId JOIN category AS c ON c.ca_id = p.pl_catListId " + whereString + " AND ( pl_priority NOT LIKE '%\"p\"%' OR pl_priority LIKE '%show%')  ORDER BY p.pl_id " + orderByDirection + " LIMIT " + amountToLimitArticlesBy + " OFFSET " + amountOfArticlesCurrentlyShown + ";";

                        break;

                    case SORT_METHOD_SEARCH:

                        // Escape quotes so the search text stays inside the LIKE literals
                        String safeSearchQuery = searchQuery == null ? null : searchQuery.replace("'", "''");
                        // Example: O'Neil is searched as O''Neil, matching article bodies or
                        // titles that contain it, with one row per title.
                        query = "SELECT * FROM article AS a JOIN playlist AS p ON p.pl_arId = a.ar_id WHERE a.ar_htmlbody LIKE '%" + safeSearchQuery + "%' OR a.ar_title LIKE '%" + safeSearchQuery + "%' GROUP BY a.ar_title ORDER BY p.pl_id " + orderByDirection + " LIMIT " + amountToLimitArticlesBy + " OFFSET " + amountOfArticlesCurrentlyShown + ";";

                        break;
                }
                break;


            case "mCursorCategories":
                // The category list uses the same LIMIT and OFFSET values as the articles.
                query = "SELECT ca_id, ca_label, ca_lastupdate FROM \"main\".\"category\" LIMIT " + amountToLimitArticlesBy + " OFFSET " + amountOfArticlesCurrentlyShown + ";";

                break;
        }

        if (setLastQuery) {

            SharedVariables.queryString = query;
        }

        Log.d(TAG, "Query = " + query);
        return query;
    }

    /**
     * String.valueOf turns null into the text null. sqlEscapeString wraps the text in single
     * quotes and doubles any inner ones, so Kids' Corner becomes 'Kids'' Corner'.
     */
    private static String quoteSqlText(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Loads every media row's md_id and md_data into mediaInfo, and a later row replaces an
     * earlier one with the same id. The map is filled only when both columns exist. Errors, such
     * as a missing media table, are logged.
     */
    public void loadMediaCursor(SQLiteDatabase db) {
        try {
            mCursorMedia = db.rawQuery("SELECT * from media;", null);
            if (mCursorMedia.moveToFirst()) {
                int idIndex = mCursorMedia.getColumnIndex("md_id");
                int dataIndex = mCursorMedia.getColumnIndex("md_data");
                if (idIndex != -1 && dataIndex != -1) {
                    while (!mCursorMedia.isAfterLast()) {
                        String data = mCursorMedia.getString(dataIndex);
                        String id = mCursorMedia.getString(idIndex);
                        mediaInfo.put(id, data);
                        mCursorMedia.moveToNext();
                    }
                }
            }
            mCursorMedia.close();
        } catch (Exception e) {
            Log.d(TAG, "mediaDebug with e = " + e.getMessage());
        }
    }

    public void setupCurrentCategory() {
        // The text current in currentCategory is replaced by the home category.
        if (SharedVariables.currentCategory.equals("current")) {
            SharedVariables.currentCategory = SharedVariables.homeCategory;
        }
    }

    /**
     * Sets the toggle icon from the sort method: the list layout shows a grid icon, and any other
     * sort shows a list icon. When is1_0 holds, resources are chosen per device kind; otherwise a
     * drawable tinted with the support color is used. The button must not be null.
     */
    public void setupBackDrawable(String sortMethod, ImageButton layoutToggle) {
        if (sortMethod.equals(SORT_METHOD_LIST_LAYOUT)) {
            if (isTablet) {
                if (SharedFunctions.is1_0(mContext)) {

                    layoutToggle.setBackgroundResource(R.drawable.grid);
                } else {
                    Drawable backImg = ContextCompat.getDrawable(mContext, R.drawable.grid_new_big);

                    ColorFilter filter1 = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(mContext));
                    backImg.setColorFilter(filter1);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        layoutToggle.setBackground(backImg);
                    } else {
                        layoutToggle.setBackgroundDrawable(backImg);
                    }
                }
            } else {

                if (SharedFunctions.is1_0(mContext)) {
                    layoutToggle.setBackgroundResource(R.drawable.gridphone2);
                } else {
                    Drawable backImg = ContextCompat.getDrawable(mContext, R.drawable.grid_new_big);

                    ColorFilter filter1 = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(mContext));
                    backImg.setColorFilter(filter1);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        layoutToggle.setBackground(backImg);
                    } else {
                        layoutToggle.setBackgroundDrawable(backImg);
                    }
                }
            }
        } else {
            if (isTablet) {
                if (SharedFunctions.is1_0(mContext)) {
                    layoutToggle.setBackgroundResource(R.drawable.layoutswitchsmall);
                } else {
                    Drawable backImg = ContextCompat.getDrawable(mContext, R.drawable.list_new_big);

                    ColorFilter filter1 = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(mContext));
                    backImg.setColorFilter(filter1);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        layoutToggle.setBackground(backImg);
                    } else {
                        layoutToggle.setBackgroundDrawable(backImg);
                    }
                }
            } else {
                if (SharedFunctions.is1_0(mContext)) {
                    layoutToggle.setBackgroundResource(R.drawable.layoutswitchphone);
                } else {
                    Drawable backImg = ContextCompat.getDrawable(mContext, R.drawable.list_new_big);

                    ColorFilter filter1 = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(mContext));
                    backImg.setColorFilter(filter1);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        layoutToggle.setBackground(backImg);
                    } else {
                        layoutToggle.setBackgroundDrawable(backImg);
                    }
                }
            }
        }
    }

    public void setupHomeDrawable() {
        // When is1_0 is false, the home button gets goToHome as its click handler and the home
        // image tinted with the support color.
        if (!SharedFunctions.is1_0(mContext)) {

            ImageButton homeButton = (ImageButton) findViewById(R.id.home_button);
            if (homeButton != null) {
                homeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToHome();
                    }
                });

                Drawable homeImage = ContextCompat.getDrawable(mContext, R.drawable.home);

                ColorFilter filter1 = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(mContext));
                homeImage.setColorFilter(filter1);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    homeButton.setBackground(homeImage);
                } else {

                    homeButton.setBackgroundDrawable(homeImage);
                }
            }
        }
    }

    /**
     * Loads the layout for a startup mode. An empty argument reads startupLayoutOverride, falling
     * back to startupLayout and then to grid. A last search is repeated, and a current category
     * tied to a My Home drawer entry loads My Home. Otherwise list mode uses ListLayout, with a
     * fresh query text for the home category at the current offset.
     */
    public void startupPrefLoad(String startupPref) {


        if (StringUtils.isStringNullOrEmpty(startupPref)) {

            String startupPrefOverride = SharedPreferencesUtils.getString(this, "enter2", "startupLayoutOverride", "");
            startupPref = SharedPreferencesUtils.getString(this, "enter2", "startupLayout", "grid");
            if (!"".equals(startupPrefOverride)) {
                startupPref = startupPrefOverride;
            }
        }

        // The columns are reset before the mode is stored; the mode is grid only for the exact
        // text grid.
        setupListView(true);
        SharedVariables.gridLayout = startupPref.equals("grid");

        String sortMethod = (SORT_METHOD_SEARCH.equals(SharedVariables.lastSortMethodSearched)) ? SORT_METHOD_SEARCH : "";
        String category = (SORT_METHOD_SEARCH.equals(SharedVariables.lastSortMethodSearched)) ? SharedVariables.lastCategorySearched : "";
        String action = "";


        if (SharedVariables.currentCategory.equals("current")) {
            SharedVariables.currentCategory = SharedVariables.homeCategory;
        }

        // The drawer entry whose action matches the current category, if there is one, is treated
        // as My Home.
        DrawerItem indexItem = MyHomeUtils.getIndexItemFromListByAction(mgrDrawer.getOriginalItems(), SharedVariables.currentCategory);

        if (indexItem != null) {
            sortMethod = SORT_METHOD_MY_HOME;
            category = indexItem.getParams();
            action = "openMyHome";
        } else if (!SharedVariables.gridLayout) {
            sortMethod = SORT_METHOD_LIST_LAYOUT;
        }

        try {
            setLayoutVariables(sortMethod, (SORT_METHOD_SEARCH.equals(SharedVariables.lastSortMethodSearched)) ? SharedVariables.lastQuerySearched : "", category, action, TYPE_OLD, true);

            if (!SharedVariables.gridLayout) {
                // Example: home category News at offset 0 stores a query that selects the News
                // playlist rows in pl_id order with LIMIT 100 OFFSET 0; getLayoutItems runs this
                // stored text for the ListLayout sort.
                SharedVariables.queryString = "SELECT * from playlist,article,category where ar_id=pl_arId and pl_priority not like '%{%p%}%' and pl_priority not like '%{%p%}%' and pl_catListId=ca_id and ca_label = " + quoteSqlText(SharedVariables.homeCategory) + " and ar_catId != pl_arId ORDER BY pl_id ASC LIMIT " + amountToLimitArticlesBy + " OFFSET " + amountOfArticlesCurrentlyShown + ";";

            }

            adapter.clear();
            adapter.appendItems(getLayoutItems(layoutVariables));
            adapter.notifyDataSetChanged();

        } catch (Exception e) {

            // If building the layout throws, a server update check starts instead.
            checkIfUpdateAvailable();

        }
    }


    /**
     * Two layout toggles return to the original mode, but the tiles are reloaded twice, each time
     * from the first page.
     */
    public void fullyRefreshLayout() {
        layoutClicked();
        layoutClicked();
    }


    /**
     * Loads the home category, then runs fullyRefreshLayout, which reloads twice more in the
     * stored mode.
     */
    private void goToHome() {
        SharedVariables.currentCategory = SharedVariables.homeCategory;
        adapter.clear();
        setLayoutVariables("", "", SharedVariables.homeCategory, "", TYPE_OLD, false);
        adapter.appendItems(getLayoutItems(layoutVariables));
        adapter.notifyDataSetChanged();
        fullyRefreshLayout();
    }


    private String getDatabaseColumnValueAsString(Cursor cursor, String column) {
        // A column index of -1 means the column is absent from the cursor.
        return cursor.getColumnIndex(column) == -1 ? "" : StringUtils.isStringNullOrEmpty(cursor.getString(cursor.getColumnIndex(column))) ? "" : cursor.getString(cursor.getColumnIndex(column));
    }

    @Override
    public void onBackPressed() {

        // Back from another category acts like choosing the home drawer item. From home, the
        // rssreader start mode asks whether to exit, and any other mode opens the e-paper without
        // returning here.
        if (!SharedVariables.currentCategory.equals(SharedVariables.homeCategory)) {
            onDrawerItemClickListener(mgrDrawer.getItemFromStringTitle(SharedVariables.homeCategory));
        } else {
            if ("rssreader".equals(SharedVariables.startUpMode)) {

                DialogButton positiveButton = new DialogButton(getString(R.string.btnOK), new OnAlertButtonClickListener() {
                    @Override
                    public void onClickListener() {
                        finish();
                        ApplicationUtils.hardCloseApp();
                    }
                });

                DialogButton negativeButton = new DialogButton(getString(R.string.btnCancel), new OnAlertButtonClickListener() {
                    @Override
                    public void onClickListener() {

                    }
                });

                // OK finishes and closes the app; Cancel does nothing.
                DialogUtils.simpleAlertTwoButton(this, null, getString(R.string.btnExit), positiveButton, negativeButton);
            } else {
                goToItemElectronicPaper(false);
            }
        }

    }

    private void openMyHomeActivity() {
        // The result comes back under ActivityForResultCode.MY_HOME_ACTIVITY and reloads My Home
        // when it is OK.
        Intent myHomeIntent = new Intent(this, MyHomeActivity.class);
        startActivityForResult(myHomeIntent, ActivityForResultCode.MY_HOME_ACTIVITY);
    }

    private void manageEmptyListLayout(String categoryAction, int counter) {
        // With tiles, the empty panel is hidden. Without tiles, My Home with no saved values asks
        // the user to set them, naming the My Home drawer entry (or My Home if there is none), and
        // its image opens the settings. Any other case shows the default text and image with no
        // click action.
        if (counter > 0) {
            findViewById(R.id.rly_empty_list).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rly_empty_list).setVisibility(View.VISIBLE);
            ImageView imvNoResultsImage = (ImageView) findViewById(R.id.imv_no_results_image);
            TextView txvNoResultsTitle = (TextView) findViewById(R.id.txv_no_results_title);
            TextView txvNoResultsDescription = (TextView) findViewById(R.id.txv_no_results_description);

            if ("openMyHome".equals(categoryAction) && !MyHomeUtils.areMyHomeValuesPopulated(this)) {
                txvNoResultsTitle.setText(getString(R.string.str_no_results_found_my_home));
                DrawerItem menuItem = MyHomeUtils.getIndexItemFromListByAction(mgrDrawer.getOriginalItems());
                String description = getString(R.string.str_no_results_found_description_my_home);
                // The description string is a format with one placeholder, filled with the entry's
                // params.
                description = String.format(description, menuItem != null ? menuItem.getParams() : "My Home");
                txvNoResultsDescription.setText(description);
                imvNoResultsImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_tune_black_24dp));
                imvNoResultsImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMyHomeActivity();
                    }
                });
            } else {
                txvNoResultsTitle.setText(getString(R.string.str_no_results_found_default));
                txvNoResultsDescription.setText(getString(R.string.str_no_results_found_description_default));
                imvNoResultsImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rss_feed_black_24dp));
                imvNoResultsImage.setOnClickListener(null);
            }
        }
    }

    private void goToItemCategoryFromHalfBox(DrawerItem menuItem) {
        onDrawerItemClickListener(menuItem);
    }

    // pushFeedId holds either a feed id (MD5) or a URL to open
    public void openPushFeedAfterUpdate() {
        // An MD5-shaped id is looked up in the database. Its category is opened through the drawer
        // entry of the same name, compared without case, and the reader starts with the id and
        // that entry's ad JSON, marking the article as breaking news. A URL opens in WebActivity
        // with a default protocol added. Any non-empty id is cleared afterwards, even when nothing
        // is found, so it acts only once.
        if (!StringUtils.isStringNullOrEmpty(pushFeedId)) {
            if (StringUtils.isMD5(pushFeedId)) {

                //It is a feedId
                DatabaseHandler handler = new DatabaseHandler(this);
                TileItem item = handler.getArticleFromFeedId(pushFeedId);

                if (item != null) {

                    //Open The Category
                    for (int i = 0; i < mgrDrawer.getOriginalItems().size(); i++) {

                        String menuItem = mgrDrawer.getOriginalItems().get(i).getName();
                        if (menuItem.equalsIgnoreCase(item.getCategoryName())) {
                            onDrawerItemClickListener(mgrDrawer.getOriginalItems().get(i));
                            break;
                        }
                    }
                    //Open The Detail View
                    Intent intent = new Intent(this, ReadingActivity.class);
                    intent.putExtra("feedId", pushFeedId);
                    intent.putExtra("adUnitId", getAdUnitIdJsonFromSelectedMenuItem());
                    startActivity(intent);
                    Breaking.putBreaking(item);
                }

            } else if (StringUtils.isUrl(pushFeedId)) {
                Intent r = new Intent(mContext, com.telsavio.gridview.app.WebActivity.class);
                r.putExtra("URLTOLOAD", StringUtils.addProtocolDefault(pushFeedId));
                startActivity(r);
            }
            pushFeedId = "";
        }
    }

    /**
     * Renames the first drawer entry whose action matches; later matches are left alone.
     */
    private void updateIndexItemText(String newText, String indexItemAction) {

        if (mgrDrawer.getOriginalItems() != null) {
            for (int i = 0; i < mgrDrawer.getOriginalItems().size(); i++) {

                if (indexItemAction.equals(mgrDrawer.getOriginalItems().get(i).getAction())) {
                    mgrDrawer.getOriginalItems().get(i).setName(newText);
                    return;
                }
            }
        }
    }
}
