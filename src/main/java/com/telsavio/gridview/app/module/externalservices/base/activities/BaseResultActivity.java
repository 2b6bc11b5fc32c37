/*
 * Shows a list of items fetched from a web service in a list fragment and a map fragment. It first
 * obtains a JSON configuration, which builds the sort buttons, then requests items from a URL made
 * of the base address, the current filter params and the subclass's sort and paging text. The
 * items live in one shared list and reach the fragments through a Bundle. A two-panel layout shows
 * both fragments side by side, while a single panel swaps one container between them with a toggle
 * button. Filters, sort state, items and the visible fragment are saved across recreation, so a
 * restored activity skips the configuration download and the first request. In favorites mode,
 * items come from DBHandler instead of the network.
 */
package com.telsavio.gridview.app.module.externalservices.base.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.OnMapLoadedCallback;
import com.telsavio.gridview.app.module.externalservices.base.filters.FilterActivity;
import com.telsavio.gridview.app.module.externalservices.base.fragments.ListFragment;
import com.telsavio.gridview.app.module.externalservices.base.fragments.MapFragment;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;
import com.telsavio.gridview.app.module.externalservices.base.tasks.JsonDownloadTask;
import com.telsavio.gridview.app.module.externalservices.base.utils.DBHandler;
import com.telsavio.gridview.library.constant.ActivityForResultCode;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T1 is the item type that parseJson and parseJsonList build. T2 and T3 are the fragments returned
 * by initFragmentList and initFragmentMap. Subclasses supply the URL pieces, the parsing and the
 * intents for the other screens.
 */
public abstract class BaseResultActivity<T1 extends BaseItem, T2 extends ListFragment, T3 extends MapFragment> extends BaseActivity
        implements PopupMenu.OnMenuItemClickListener, OnMapLoadedCallback {

    private static final String TAG = "VERTICAL_BASE_ACTIVITY";
    /**
     * File name under getFilesDir() that onCreate passes to DBHandler.init before any favorite or
     * search lookup.
     */
    private static final String DB_FAVORITE_NAME = "verticalFavorites.db";

    /**
     * Keys of each entry in the configuration's "orders" array, read by loadAction; an entry
     * lacking any of the four is skipped.
     */
    private static final String JSON_FIELD_FIELD = "field";
    private static final String JSON_FIELD_TEXT = "text";
    private static final String JSON_FIELD_ICON_UP = "iconUp";
    private static final String JSON_FIELD_ICON_DOWN = "iconDown";
    private static final String JSON_FIELD_ORDERS = "orders";

    /**
     * Key under which getBundle stores the item list for the fragments; it is public so fragment
     * code can read it back.
     */
    public static final String BUNDLE_ITEMS = "bundleItems";

    private static final String TAG_FRAGMENT_LIST = "LIST";
    private static final String TAG_FRAGMENT_MAP = "MAP";

    /**
     * Keys shared by onSaveInstanceState and restoreInstanceState; each write and its read must
     * use the same key.
     */
    private static final String SAVED_INSTANCE_LAST_ACTIVE_FRAGMENT_IN_PORTRAIT = "lastActiveFragmentInPortrait";
    private static final String SAVED_INSTANCE_LAST_JSON_CONFIG = "lastJsonConfig";
    private static final String SAVED_INSTANCE_LAST_SORT_URL = "lastSortUrl";
    private static final String SAVED_INSTANCE_LAST_PAGING_URL = "lastPagingUrl";
    private static final String SAVED_INSTANCE_LAST_TOTAL_NUMBER = "lastTotalNumber";
    private static final String SAVED_INSTANCE_LAST_TOTAL_PAGES = "lastTotalPages";
    private static final String SAVED_INSTANCE_LAST_CURRENT_PAGE = "lastCurrentPage";
    private static final String SAVED_INSTANCE_LAST_ITEMS_IN_PAGE = "lastItemsInPage";
    private static final String SAVED_INSTANCE_LAST_SORT_FIELD = "lastSortField";
    private static final String SAVED_INSTANCE_LAST_SORT_ORDER = "lastSortOrder";
    private static final String SAVED_INSTANCE_LAST_FILTERS = "lastFilters";
    private static final String SAVED_INSTANCE_LAST_ITEMS = "lastItems";

    /**
     * Values of lastActiveFragmentInPortrait; on restore, FRAGMENT_MAP turns showMap on again.
     */
    private static final int FRAGMENT_LIST = 0;
    private static final int FRAGMENT_MAP = 1;

    protected AQuery aQuery;

    /**
     * Null until the first load or restore; a sorted load replaces it and a paged load appends to
     * it.
     */
    protected ArrayList<T1> items;
    /**
     * url is the base given to addParamsToUrl, and authKey is sent as "key=" + authKey in the
     * Authorization header; sortField and sortOrder are set by the sort buttons.
     */
    protected String configJson, authKey, url, sortUrl, pagingUrl, sortField, sortOrder;
    /**
     * In this class these counters are only saved and restored with the instance state.
     */
    protected int currentPage, totalPages, totalNumber, itemsInPage;

    protected LinearLayout llyAction;
    protected ImageView filterNumber, toggleMap, storeSearch, filterList;
    protected TextView txvCounter;
    protected ImageButton btnMore;
    /**
     * Read from the "isFavoriteMode" extra; when true, loadData reads stored favorites instead of
     * calling the network, and the action views are hidden.
     */
    private boolean isFavoriteMode;

    /**
     * Current filters; used to build the request URL, the stored-search key and the filter badge
     * count, and replaced as a whole by updateFilter.
     */
    protected HashMap<String, String> params = new HashMap<>();
    private ProgressDialog progress;
    /**
     * Chooses the fragment shown in single-panel mode; flipped by the toggle button and forced on
     * by centerMapOnItem.
     */
    private boolean showMap = false;

    /**
     * Both fragments are created lazily by initList and initMap and then reused for the life of
     * the activity.
     */
    private ListFragment listFragment;
    private MapFragment mapFragment;

    /**
     * Item waiting to be centered once the map reports it has loaded; onMapLoaded clears it after
     * use.
     */
    private T1 itemToPoint = null;
    private int lastActiveFragmentInPortrait;
    /**
     * Taken from the "indexItemExtra" extra (null when absent) and forwarded to the favorites and
     * searches screens.
     */
    private HashMap<String, String> extraInfoFromBbe;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_results);
        // A failed init is only logged; every later DBHandler.getInstance() call relies on this
        // having succeeded.
        try {
            DBHandler.init(getFilesDir() + File.separator + DB_FAVORITE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        aQuery = new AQuery(getApplicationContext());

        llyAction = (LinearLayout) findViewById(R.id.llyAction);
        filterNumber = (ImageView) findViewById(R.id.filter_number_icon);
        storeSearch = (ImageView) findViewById(R.id.store_search);
        filterList = (ImageView) findViewById(R.id.filter_page);
        toggleMap = (ImageView) findViewById(R.id.view_toggle);
        txvCounter = (TextView) findViewById(R.id.txv_counter);

        isFavoriteMode = getIntent().getBooleanExtra("isFavoriteMode", false);

        extraInfoFromBbe = (HashMap<String, String>) getIntent().getSerializableExtra("indexItemExtra");

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // initToolbar assigns btnMore, so it must run before manageViewInFavoriteMode, which hides
        // that button.
        initToolbar(toolbar);

        if (isFavoriteMode) {
            manageViewInFavoriteMode();
        }

        // Subclass hook, run after the views are found and before the star icon and the data load
        // use any state it sets.
        init();

        // findViewById returns null when the inflated layout lacks an id, so every optional view
        // is checked before wiring.
        if (storeSearch != null) {
            storeSearch.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Toggles the stored state of the current filter set, then queries the database
                   // again so the star shows what was actually stored.
                   boolean isFavorite = isSearchFavorites();
                   if (isFavorite) {
                       removeSearchToFavorites();
                   } else {
                       saveSearchToFavorites();
                   }
                   changeFavoriteIcon(v, isSearchFavorites());
               }
           });
            storeSearch.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    displayToast(R.string.btn_store_search);
                    return true;
               }
            });
            changeFavoriteIcon(storeSearch, isSearchFavorites());
        }

        if (filterList != null) {
            filterList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter screen needs the configuration and the current params; its result
                    // returns through onActivityResult with FILTER_ACTIVITY.
                    if (!StringUtils.isStringNullOrEmpty(configJson)) {
                        Intent advanced = new Intent(getApplicationContext(), FilterActivity.class);
                        advanced.putExtra("extraFilterParams", params);
                        advanced.putExtra("extraConfigJson", configJson);
                        startActivityForResult(advanced, ActivityForResultCode.FILTER_ACTIVITY);
                    } else {
                        displayToast(R.string.msg_no_configuration_found);
                    }
                }
            });
            filterList.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    displayToast(R.string.btn_filter);
                    return true;
                }
            });
        }

        if (toggleMap != null) {
            toggleMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the mode first so that both the icon and manageFragments see the new
                    // value.
                    showMap = !showMap;
                    changeToggleMapIcon(v, showMap);
                    manageFragments();
                }
            });
            toggleMap.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    displayToast(R.string.btn_toggle_map);
                    return true;
                }
            });
        }

        loadBackground(null);

        // A restore reuses the saved configuration and items with no network call; a fresh start
        // downloads the configuration and builds the screen in onSuccess.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            startApplicationFromJson(configJson, true);
        } else {
            downloadAndStoreConfiguration("", new com.telsavio.gridview.app.module.externalservices.base.callbacks.Callback() {
                @Override
                public void onSuccess(Object object) {
                    Log.d(TAG, "Finish download of configuration with success");
                    startApplicationFromJson((String) object, false);
                }

                @Override
                public void onError() {
                    Log.d(TAG, "Finish download of configuration with error");
                    finish();
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finish download of configuration");
                }
            });
        }
    }

    /**
     * If the text does not pass StringUtils.isJson, nothing is set up and no fragment is shown.
     * manageFragments passes getBundle() to the fragments it creates, so items loaded before the
     * fragments were added still reach them.
     */
    private void startApplicationFromJson(String result, boolean fromSavedInstanceState) {
        try {
            if (StringUtils.isJson(result)) {
                JSONObject jsonObject = new JSONObject(result);
                configJson = result;

                if (fromSavedInstanceState) {
                    // The restored items are shown without a new request; the counter and the
                    // badge are rebuilt from the restored list and params.
                    showMap = (lastActiveFragmentInPortrait == FRAGMENT_MAP);
                    if (items != null) {
                        setCounter(txvCounter, items.size());
                        loadItemsOnFragments();
                        updateFilterIcon(params);
                    }
                } else {
                    // default parameters
                    lastActiveFragmentInPortrait = FRAGMENT_LIST;
                    showMap = false;

                    loadSortedData();
                }

                // "orders" is optional; without it no sort buttons are added.
                if (jsonObject.has(JSON_FIELD_ORDERS)) {
                    loadAction(jsonObject.getJSONArray(JSON_FIELD_ORDERS));
                }

                manageFragments();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * changeToList true means the map is showing, so the icon offers the list; false shows the map
     * icon.
     */
    private void changeToggleMapIcon(View view, boolean changeToList) {
        if (view != null && view instanceof ImageView) {
            if (changeToList) {
                ((ImageView) view).setImageResource(R.drawable.ic_list_black_48dp);
            } else {
                ((ImageView) view).setImageResource(R.drawable.ic_map_black_48dp);
            }
        }
    }

    /**
     * Filled star when the current filter set is stored as a search, outline star otherwise.
     */
    private void changeFavoriteIcon(View view, boolean isFavorite) {
        if (view != null && view instanceof ImageView) {
            if (!isFavorite) {
                ((ImageView) view).setImageResource(R.drawable.ic_star_border_black_48dp);
            } else {
                ((ImageView) view).setImageResource(R.drawable.ic_star_black_48dp);
            }
        }
    }

    /**
     * Appends one sort button to llyAction per entry; a bad entry is logged and skipped while the
     * later entries are still added.
     */
    void loadAction(JSONArray ordersJson) {
        if (ordersJson != null) {
            for (int j=0;j<ordersJson.length();j++){
                try {
                    JSONObject order = ordersJson.getJSONObject(j);

                    final String field = order.getString(JSON_FIELD_FIELD);
                    final String text = order.getString(JSON_FIELD_TEXT);
                    final String iconUp = order.getString(JSON_FIELD_ICON_UP);
                    final String iconDown = order.getString(JSON_FIELD_ICON_DOWN);
                    llyAction.addView(createActionView(field, text, iconUp, iconDown));
                } catch(Exception e){
                    Log.d(TAG, "Error in json object on orders array");
                }
            }
        }
    }

    /**
     * The view's tag holds the order, "asc" or "desc". A click flips the tag, copies field and
     * order into sortField and sortOrder, and reloads from the first page.
     */
    ImageView createActionView(final String filterField, final String title, final String iconUp , final String iconDown) {
        ImageView image = new ImageView(this);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeButtonOrderIcon(view, iconUp, iconDown);

                // Any tag other than "desc", null included, becomes "desc". For example, "desc"
                // becomes "asc", and the icon switches to iconUp.
                if ("desc".equals(view.getTag())) {
                    view.setTag("asc");
                } else {
                    view.setTag("desc");
                }

                changeButtonOrderIcon(view, iconUp, iconDown);

                sortField = filterField;
                sortOrder = (String) view.getTag();

                loadSortedData();
            }
        });

        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                displayToast(title);
                return true;
            }
        });

        // set button tag
        if (filterField.equalsIgnoreCase(sortField)) {
            image.setTag(sortOrder);
        } else {
            image.setTag("desc");
        }

        changeButtonOrderIcon(image, iconUp, iconDown);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // For example, 46dp at a density of 2.0 gives 92px, so each button is a 92px square with
        // weight 3.
        int padding = (int) getResources().getDimension(R.dimen.image_padding);
        //convert 46dp in pixels
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());

        image.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(px, px, 3.0f);
        // These margins are raw pixels, not dp.
        imageParams.setMargins(2, 2, 2, 2);
        image.setLayoutParams(imageParams);

        return image;
    }

    /**
     * Icons are looked up by resource name through Utils.getResId in R.drawable; "desc" picks
     * iconDown and any other tag picks iconUp.
     */
    private void changeButtonOrderIcon(View view, final String iconUp, final String iconDown) {
        if (view != null && view instanceof ImageView) {
            if ("desc".equals(view.getTag())) {
                ((ImageView) view).setImageResource(Utils.getResId(iconDown, R.drawable.class));
            } else {
                ((ImageView) view).setImageResource(Utils.getResId(iconUp, R.drawable.class));
            }
        }
    }

    /**
     * Replaces the items with the first request for the current params and sort.
     */
    public void loadSortedData() {
        loadData(addParamsToUrl(url, false), false);
    }

    /**
     * Adds getNextPagingUrl() to the URL and appends the result to the current items.
     */
    public void loadPagedData() {
        loadData(addParamsToUrl(url, true), true);
    }

    /**
     * In favorites mode the list comes from DBHandler's JSON for this layout type, synchronously
     * and without updating the counter. Otherwise AQuery runs the request and the callback handles
     * the response.
     */
    void loadData(String myUrl, final boolean appendData) {
        // Each call dismisses the previous dialog, creates a new one and overwrites the field;
        // onDestroy dismisses the latest one.
        if (progress != null) {
            progress.dismiss();
        }
        progress = new ProgressDialog(this);
        // The callback hides the dialog of its own request, not a newer one that a later call has
        // stored in the field.
        final ProgressDialog requestProgress = progress;
        progress.setTitle(R.string.loading);
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            progress.show();
        }
        if (isFavoriteMode) {
            try {
                items = parseJsonList(new JSONArray(DBHandler.getInstance().favoritesList(getLayoutType())));
                loadItemsOnFragments();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progress.hide();
        } else {

            AjaxCallback<String> cb = new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    // Status 200 parses and shows the items; a network error or 401 shows a dialog
                    // whose OK button closes the activity; any other status leaves the items
                    // unchanged.
                    switch (status.getCode()) {
                        case 200:
                            try {
                                if (!appendData) {
                                    items = parseJson(object);
                                } else {
                                    items.addAll(parseJson(object));
                                }

                                // The counter shows how many items are loaded so far, not
                                // totalNumber.
                                setCounter(txvCounter, items.size());
                                loadItemsOnFragments();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case AjaxStatus.NETWORK_ERROR:
                            showErrorDialog(getString(R.string.err_internet_connection));
                            break;
                        case 401:
                            showErrorDialog(getString(R.string.errAuthApiKey));
                            break;
                        default:
                            break;
                    }
                    // Runs for every status code, so the dialog never stays up after a response.
                    requestProgress.hide();
                }
            };

            cb.header("Authorization", "key=" + authKey);
            cb.header("Accept", "application/json; version=1.0;");
            // An empty URL closes the activity instead of sending a request.
            if (!StringUtils.isStringNullOrEmpty(myUrl)) {
                aQuery.ajax(myUrl, String.class, cb);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The filter and saved-searches screens return the same "searchSelected" map, so they
        // share one handling path.
        switch (requestCode) {
            case ActivityForResultCode.FILTER_ACTIVITY:
            case ActivityForResultCode.SEARCHES_ACTIVITY:
                switch (resultCode) {
                    case RESULT_OK:
                        // On OK, the badge is redrawn, the params are replaced and the data is
                        // reloaded from the first page.
                        if (data != null) {
                            @SuppressWarnings("unchecked")
                            HashMap<String, String> filters = (HashMap<String, String>) data.getSerializableExtra("searchSelected");
                            Log.d(TAG, filters.toString());
                            updateFilterIcon(filters);
                            updateFilter(filters);
                            loadSortedData();
                        }
                        break;
                }

                // The star is checked again whatever the result code, since the stored searches
                // may differ after either screen.
                if (storeSearch != null) {
                    changeFavoriteIcon(storeSearch, isSearchFavorites());
                }
                break;
            case ActivityForResultCode.BASE_RESULT_ACTIVITY_FAVORITES_MODE:
                // Returning from the favorites copy of this activity pushes the current items to
                // the fragments again.
                loadItemsOnFragments();
                break;
            default:
                break;
        }
    }

    /**
     * For example, 1 gives the singular string, and 0 or 5 format the plural string with that
     * number.
     */
    protected void setCounter(TextView txvCounter, int totalNumber) {
        if(txvCounter != null){
            if (totalNumber == 1) {
                txvCounter.setText(R.string.str_one_element_found);
            } else {
                txvCounter.setText(String.format(getString(R.string.str_x_elements_found), totalNumber));
            }
        }
    }

    public HashMap<String, String> getExtraInfoFromBbe() {
        return extraInfoFromBbe;
    }

    /**
     * Key under which DBHandler stores this screen's favorites and searches.
     */
    public abstract String getLayoutType();

    /**
     * Called once from onCreate, with null.
     */
    protected abstract void loadBackground(ImageView iv);

    /**
     * method used to build custom sorted url
     * @return ordered url
     */
    protected abstract String getSortUrl();

    /**
     * Text appended to the URL only for paged loads, after the sort text.
     */
    protected abstract String getNextPagingUrl();

    protected abstract void init();

    public abstract Intent openDetailsActivity();

    public abstract Intent openSearchesActivity();

    /**
     * Lets updateFilterIcon leave out a value that is just the default.
     */
    protected abstract boolean isDefaultFilter(String key, String value);

    /**
     * Called at most once, by initList.
     */
    protected abstract T2 initFragmentList();

    /**
     * Called at most once, by initMap, which then registers this activity for the map-loaded
     * callback.
     */
    protected abstract T3 initFragmentMap();

    /**
     * Parses a network response body.
     */
    protected abstract ArrayList<T1> parseJson(final String json);

    /**
     * Parses the stored favorites array in favorites mode.
     */
    protected abstract ArrayList<T1> parseJsonList(JSONArray array);

    /**
     * With the map already on screen in two-panel mode, it centers at once at zoom 18. Otherwise
     * the item is kept and the map is shown, and onMapLoaded centers it later.
     */
    public void centerMapOnItem(T1 item) {
        if (getResources().getBoolean(R.bool.twoPanelMode) && (mapFragment != null) && (mapFragment.isVisible())) {
            mapFragment.centerMap(item.getLatitude(), item.getLongitude(), 18f);
        } else {
            itemToPoint = item;
            showMap = true;
            manageFragments();
        }
    }

    @Override
    public void onMapLoaded() {
        // mapFragment exists here because only initMap registers this callback, right after
        // creating it.
        if (itemToPoint != null) {
            mapFragment.centerMap(itemToPoint.getLatitude(), itemToPoint.getLongitude(), 18f);
            itemToPoint = null;
        }
        Log.d(TAG, "Map loaded");
    }


    /**
     * Counts the values that are not empty and not a default. For example, {q=x, city=""} with q
     * not a default gives 1 and a red round-cornered badge showing "1". A count of 0 hides the
     * badge but keeps its space.
     */
    private void updateFilterIcon(HashMap<String, String> filters) {
        int filterCount = 0;
        for (String key : filters.keySet()) {
            if ((!StringUtils.isStringNullOrEmpty(filters.get(key)) && !isDefaultFilter(key, filters.get(key)))) {
                filterCount++;
            }
        }

        if (filterCount == 0) {
            filterNumber.setVisibility(View.INVISIBLE);
        } else {
            TextDrawable drawable = TextDrawable.builder().buildRoundRect(Integer.toString(filterCount), Color.RED, 20);
            filterNumber.setImageDrawable(drawable);
            filterNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the given map itself, so earlier filters are dropped rather than merged.
     */
    protected void updateFilter(HashMap<String, String> filters) {
        params = filters;
    }

    /**
     * Builds base?params&sort[&paging]. With base "h/api?k=1" and params {q=x}, this gives
     * "h/api?k=1&q=x&" followed by getSortUrl(). The separator is added even with no params, and
     * keys go in as stored and values URL-encoded, in HashMap iteration order.
     */
    protected String addParamsToUrl(String baseUrl, boolean isPagedData) {
        baseUrl = StringUtils.addProtocolDefault(baseUrl);
        // build new url
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        // add parameters
        if (baseUrl.contains("?")) {
            // Adds "&" when the base already has a query, else "?", so the params always follow a
            // separator.
            urlBuilder.append("&");
        } else {
            urlBuilder.append("?");
        }

        for (String key : params.keySet()) {
            urlBuilder.append(key)
                    .append("=")
                    .append(StringUtils.encode(params.get(key)))
                    .append("&");
        }
        // add sorting
        return urlBuilder.toString()
                + getSortUrl()
                + (isPagedData ? getNextPagingUrl() : "");
    }

    /**
     * In two-panel mode the toggle is hidden, and both fragments are created, given the current
     * items and placed in their own containers. In one panel only the needed fragment is created,
     * the choice is recorded for restore, and the toggle icon is updated.
     */
    protected void manageFragments() {
        if (getResources().getBoolean(R.bool.twoPanelMode)) {
            // two panel
            changeToggleMapVisibility(View.GONE);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            initList();
            initMap();

            // Each call to getBundle builds a new Bundle, so the two fragments do not share one
            // arguments object.
            listFragment.setArguments(getBundle());
            mapFragment.setArguments(getBundle());

            ft.replace(R.id.fragment_list, listFragment, TAG_FRAGMENT_LIST);
            ft.replace(R.id.fragment_map, mapFragment, TAG_FRAGMENT_MAP);

            // commit() is posted, so the fragments are not yet added when this method returns.
            ft.commit();
        } else {
            changeToggleMapVisibility(View.VISIBLE);

            if (showMap) {
                initMap();

                lastActiveFragmentInPortrait = FRAGMENT_MAP;
                changeFragmentVisibility(mapFragment, listFragment, TAG_FRAGMENT_MAP);
            } else {
                initList();

                lastActiveFragmentInPortrait = FRAGMENT_LIST;
                changeFragmentVisibility(listFragment, mapFragment, TAG_FRAGMENT_LIST);
            }

            changeToggleMapIcon(toggleMap, showMap);
        }
    }

    protected void changeToggleMapVisibility(int visibility) {
        if (toggleMap != null) {
            toggleMap.setVisibility(visibility);
        }
    }

    /**
     * An added fragment is shown after any visible other fragment is hidden; one not yet added
     * replaces the container's content. The arguments are set before the commit.
     */
    protected void changeFragmentVisibility(Fragment toBeVisible, Fragment toBeInvisible, String tag) {
        // for smartphones fragments are hidden / visible
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (toBeVisible.isAdded()) {
            if (toBeInvisible != null && toBeInvisible.isVisible()) {
                ft.hide(toBeInvisible);
            }
            ft.show(toBeVisible);
        } else {
            ft.replace(R.id.fragment_container, toBeVisible, tag);
        }

        toBeVisible.setArguments(getBundle());

        // Now, not posted: items that arrive before a posted commit ran would reach no fragment.
        ft.commitNow();
    }

    /**
     * Creates the list fragment only on the first call.
     */
    protected void initList() {
        if (listFragment == null) {
            listFragment = initFragmentList();
        }
    }

    /**
     * Creates the map fragment and registers the callback only on the first call, so the callback
     * is set once.
     */
    protected void initMap() {
        if (mapFragment == null) {
            mapFragment = initFragmentMap();
            mapFragment.setOnMapLoadedCallback(this);
        }
    }

    /**
     * Only fragments already added get the new items; getFragments() can contain null entries,
     * which are skipped.
     */
    protected void loadItemsOnFragments(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.setArguments(getBundle());
                }
            }
        }
    }

    /**
     * Builds "&key=value" for each param in HashMap order, with raw values; for example, {q=x}
     * gives "&q=x". Empty or null params give "", which the favorite methods treat as nothing to
     * store.
     */
    protected String getStringFromHashMapParams() {
        StringBuilder strParam = new StringBuilder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                strParam.append("&").append(key).append("=").append(params.get(key));
            }
        }
        return strParam.toString();
    }

    /**
     * Returns false without a database call when there are no params.
     */
    protected boolean removeSearchToFavorites() {
        String strParam = getStringFromHashMapParams();
        if(!StringUtils.isStringNullOrEmpty(strParam)) {
            return DBHandler.getInstance().deleteSearch(getLayoutType(), strParam);
        }
        return false;
    }

    /**
     * Answers false for an empty filter set, so the star shows as an outline.
     */
    protected boolean isSearchFavorites() {
        String strParam = getStringFromHashMapParams();
        if(!StringUtils.isStringNullOrEmpty(strParam)) {
            return DBHandler.getInstance().searched(getLayoutType(), strParam);
        }
        return false;
    }

    /**
     * Stores the current params string as a search for this layout type; with no params nothing is
     * stored.
     */
    protected boolean saveSearchToFavorites() {
        String strParam = getStringFromHashMapParams();
        if(!StringUtils.isStringNullOrEmpty(strParam)) {
            return DBHandler.getInstance().putSearch(getLayoutType(), strParam);
        }
        return false;
    }

    /**
     * The task reports through the listener: on failure, or if onSuccess throws, the activity
     * finishes; on success the result goes to callback.onSuccess.
     */
    protected void downloadAndStoreConfiguration(String url, final com.telsavio.gridview.app.module.externalservices.base.callbacks.Callback callback) {
        JsonDownloadTask task = new JsonDownloadTask(BaseResultActivity.this, new OnDownloadFinishListener() {
            @Override
            public void onDownloadFinished(boolean success, Object result) {
                try {
                    if (!success) {
                        finish();
                    } else {
                        callback.onSuccess(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }, "");

        task.execute();
    }

    /**
     * Holds a reference to the current items (possibly null) under BUNDLE_ITEMS.
     */
    protected Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_ITEMS, items);
        return bundle;
    }

    /**
     * The OK button closes the activity, so each dialog shown by loadData ends this screen.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(BaseResultActivity.this)
                .setTitle(message)
                .setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Finishes directly instead of calling the superclass, so the back key closes this screen with
     * no further handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The back button goes through onBackPressed. imgLogo and loadLogo come from the superclass.
     * btnMore opens a popup whose icons are forced on through MenuPopupHelper, which is why
     * RestrictedApi is suppressed.
     */
    public void initToolbar(Toolbar toolbar) {
        ImageButton backButton = (ImageButton) toolbar.findViewById(R.id.back_button);
        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        imgLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        loadLogo(imgLogo);

        btnMore = (ImageButton) toolbar.findViewById(R.id.btn_more);
        if(btnMore != null) {
            btnMore.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(BaseResultActivity.this, v);
                    popupMenu.setOnMenuItemClickListener(BaseResultActivity.this);
                    popupMenu.inflate(R.menu.menu_base_result_activity);

                    MenuPopupHelper menuHelper = new MenuPopupHelper(BaseResultActivity.this, (MenuBuilder) popupMenu.getMenu(), v);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                }
            });
        }
    }

    /**
     * Favorites reopens this same concrete class in favorites mode. Searches opens the subclass's
     * screen with the layout type. Both forward extraInfoFromBbe, and both only open when
     * DBHandler has something stored. The click is always reported as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_favorites:
                if(DBHandler.getInstance().areSomeFavoritesStored(getLayoutType())) {
                    Intent favorites = new Intent(this, getClass());
                    favorites.putExtra("isFavoriteMode", true);
                    favorites.putExtra("indexItemExtra", extraInfoFromBbe);
                    startActivityForResult(favorites, ActivityForResultCode.BASE_RESULT_ACTIVITY_FAVORITES_MODE);
                } else {
                    // Show message
                    displayToast(R.string.alertNoFavoritesFound);
                }
                break;
            case R.id.menu_searches:
                if(DBHandler.getInstance().areSomeSearchesStored(getLayoutType())) {
                    Intent i = openSearchesActivity();
                    i.putExtra("layoutType", getLayoutType());
                    i.putExtra("indexItemExtra", extraInfoFromBbe);
                    startActivityForResult(i, ActivityForResultCode.SEARCHES_ACTIVITY);
                } else {
                    // Show message
                    displayToast(R.string.alertNoSearchesFound);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * INVISIBLE rather than GONE, so the toolbar and action layout keep their spacing.
     */
    public void manageViewInFavoriteMode() {
        if(llyAction != null) {
            llyAction.setVisibility(View.INVISIBLE);
        }
        if(filterList != null) {
            filterList.setVisibility(View.INVISIBLE);
        }
        if(storeSearch != null) {
            storeSearch.setVisibility(View.INVISIBLE);
        }
        if(btnMore != null) {
            btnMore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Saves enough state that onCreate can rebuild the screen without downloading again; the item
     * list is serialized together with its elements.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(SAVED_INSTANCE_LAST_ACTIVE_FRAGMENT_IN_PORTRAIT, lastActiveFragmentInPortrait);
        savedInstanceState.putString(SAVED_INSTANCE_LAST_JSON_CONFIG, configJson);
        savedInstanceState.putString(SAVED_INSTANCE_LAST_SORT_URL, sortUrl);
        savedInstanceState.putString(SAVED_INSTANCE_LAST_PAGING_URL, pagingUrl);
        savedInstanceState.putInt(SAVED_INSTANCE_LAST_TOTAL_NUMBER, totalNumber);
        savedInstanceState.putInt(SAVED_INSTANCE_LAST_TOTAL_PAGES, totalPages);
        savedInstanceState.putInt(SAVED_INSTANCE_LAST_CURRENT_PAGE, currentPage);
        savedInstanceState.putInt(SAVED_INSTANCE_LAST_ITEMS_IN_PAGE, itemsInPage);
        savedInstanceState.putString(SAVED_INSTANCE_LAST_SORT_FIELD, sortField);
        savedInstanceState.putString(SAVED_INSTANCE_LAST_SORT_ORDER, sortOrder);
        savedInstanceState.putSerializable(SAVED_INSTANCE_LAST_FILTERS, params);
        savedInstanceState.putSerializable(SAVED_INSTANCE_LAST_ITEMS, items);
    }

    /**
     * The casts are unchecked; a missing key gives 0 or null.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastActiveFragmentInPortrait = savedInstanceState.getInt(SAVED_INSTANCE_LAST_ACTIVE_FRAGMENT_IN_PORTRAIT);
            configJson = savedInstanceState.getString(SAVED_INSTANCE_LAST_JSON_CONFIG);
            sortUrl = savedInstanceState.getString(SAVED_INSTANCE_LAST_SORT_URL);
            pagingUrl = savedInstanceState.getString(SAVED_INSTANCE_LAST_PAGING_URL);
            totalNumber = savedInstanceState.getInt(SAVED_INSTANCE_LAST_TOTAL_NUMBER);
            totalPages = savedInstanceState.getInt(SAVED_INSTANCE_LAST_TOTAL_PAGES);
            currentPage = savedInstanceState.getInt(SAVED_INSTANCE_LAST_CURRENT_PAGE);
            itemsInPage = savedInstanceState.getInt(SAVED_INSTANCE_LAST_ITEMS_IN_PAGE);
            sortField = savedInstanceState.getString(SAVED_INSTANCE_LAST_SORT_FIELD);
            sortOrder = savedInstanceState.getString(SAVED_INSTANCE_LAST_SORT_ORDER);
            params = (HashMap<String, String>) savedInstanceState.getSerializable(SAVED_INSTANCE_LAST_FILTERS);
            items = (ArrayList<T1>) savedInstanceState.getSerializable(SAVED_INSTANCE_LAST_ITEMS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog, shown or hidden, keeps it from outliving the activity window.
        if (progress != null) {
            progress.dismiss();
        }
    }
}
