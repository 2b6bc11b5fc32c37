/*
 * Shows the results of a search for one vertical ("Home", "Auto", "Job" or "Fair") as a two-page
 * pager of list and map fragments. onCreate reads "verticalType" and "searchMode" from the intent
 * and picks a layout. It then either loads saved favorites from FavoriteDBHandler or builds a URL
 * from SharedVariables.currentVerticalQuery and fetches it with AQuery. Home and Auto make two
 * requests: a count request that rewrites rows, start and sort on the shared query, then an item
 * request. Job and Fair parse items from a single response. The parsed items land in the static
 * currentVerticalListings, and a display method then wires up the pager, the toggles and the
 * filter button. The static fields (mContext, instance, mCurrentVertical, progress) and the shared
 * query object are read and changed by most methods, so the order of calls matters.
 */
package com.telsavio.gridview.app.module.verticals;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.fragments.ResultList;
import com.telsavio.gridview.app.module.verticals.fragments.ResultMap;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;
import com.telsavio.gridview.app.module.verticals.util.NonSwipeViewPager;
import com.telsavio.gridview.app.module.verticals.util.Utils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one results screen. It is also reached through the static getInstance() and several
 * static fields, so the most recently created instance is the one that static helpers such as
 * setResultsInfo draw into.
 */
public class VerticalsResults extends FragmentActivity {

    /**
     * Set by displayJob, displayAuto, displayRealEstate and displayVertical. It stays null until
     * one of them has run, and the toggle click handlers read it only after that.
     */
    NonSwipeViewPager pager = null;
    /**
     * Static, so every instance of this activity shares it. Each request method clears it before
     * sending, and the create*Listing methods append to it in the callback. clearAndAddFavorites
     * replaces the reference with the list returned from the favorites database.
     */
    public static ArrayList<VerticalListing> currentVerticalListings = new ArrayList<>();
    AQuery mAquery;
    /**
     * Static copy of the intent's "verticalType". The static query builders and setResultsInfo
     * depend on it, and onResume reads it again because another instance of this activity can
     * overwrite it.
     */
    public static String mCurrentVertical;
    VerticalQuery currentVerticalQuery;
    /**
     * Static and set to the newest instance in onCreate. Dialogs, toasts and colour lookups in
     * this class use it as their Context.
     */
    public static Context mContext;
    /**
     * Static loading dialog, replaced in each onCreate. The Home, Auto and Job count requests show
     * it, and the display methods or showErrorDialog hide it.
     */
    public static ProgressDialog progress;
    /**
     * Map taken from the intent's "indexItemExtra" extra. It is passed to every
     * VerticalsResources.getResource call and forwarded unchanged to the activities this screen
     * starts.
     */
    private HashMap<String, String> extras;
    /**
     * Set to true once an Auto response reports a non-zero row count. Nothing in this class sets
     * it back to false, so after one hit the radius widening in getAutoResults stops for the life
     * of the activity.
     */
    private boolean haveRows;
    /**
     * Distance value sent as "&d=" on Auto searches whose URL has "pt=". It starts at 1 and
     * doubles on each empty response: 1, 2, 4, 8, 16, 32.
     */
    private int currentMileRadius = 1;
    /**
     * URL of the last request that returned status 200, written through setLastQueryString.
     */
    public String lastQueryString;
    public SharedPreferences prefs;
    /**
     * Reference to the shared query saved when a filter screen is opened. It points to the same
     * object, not a copy.
     */
    VerticalQuery previousVerticalQuery;
    /**
     * Static count of query parameters (getmSize) taken just before a filter screen opens.
     * onActivityResult compares it with the count afterwards.
     */
    static int numberOfParams;
    /**
     * One of "searchModeNormal", "searchModeSaved" or "searchModeFavorites", taken from the
     * intent. Favorites mode turns off the save-search star, the filter badge and the normal back
     * behaviour.
     */
    public String mMode;
    /**
     * Device locale, used for price grouping in "%,d" and for parsing listing dates.
     */
    Locale locale;

    /**
     * Static handle to the most recently created activity, set in onCreate.
     */
    private static VerticalsResults instance;
    /**
     * Returns null until the first onCreate has run. setResultsInfo reaches the results_info view
     * through it.
     */
    public static VerticalsResults getInstance(){
        return   instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These statics are set first because showErrorDialog, setResultsInfo and the static query
        // builders read them during the loads started below.
        mContext = this;
        instance = this;
        // API 24 and up read the first entry of the configuration's locale list. Older versions
        // fall back to the single locale field.
        locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
        mAquery = new AQuery(this);
        progress = new ProgressDialog(this);

        prefs = mContext.getSharedPreferences("enter2", 0);
        // Unchecked cast of the serialized extra. It is null when the intent has no
        // "indexItemExtra", and it is passed along as is.
        extras = (HashMap<String,String>) getIntent()
                .getSerializableExtra("indexItemExtra");
        Bundle intentExtras = getIntent().getExtras();

        mCurrentVertical = intentExtras.getString("verticalType");
        currentVerticalQuery = SharedVariables.currentVerticalQuery;
        // Reloads the stored favorites for this vertical into SharedVariables.favoriteProperties
        // before any result is shown.
        SharedVariables.favoriteProperties = FavoriteDBHandler.updateFavorites(mCurrentVertical);

        mMode = intentExtras.getString("searchMode");
        // Home, Auto and Job use the layout with the bottom bar, and every other non-null type
        // uses the layout without it. A null type sets no layout at all.
        if(mCurrentVertical == null){
            // No vertical type was passed in, so no layout is set up
        } else if(mCurrentVertical.equals("Home") || mCurrentVertical.equals("Auto") || mCurrentVertical.equals("Job")) {
            setContentView(R.layout.activity_verticals_results);
            ImageView filter_page = (ImageView)findViewById(R.id.filter_page);
            filter_page.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.filter));
            // Tints the filter icon per vertical. Auto keeps the drawable's own colour.
            switch(mCurrentVertical){
                case("Home"):{
                    filter_page.setColorFilter(ContextCompat.getColor(mContext, R.color.md_green_800));
                }break;
                case("Auto"):{
                    // Do nothing
                }break;
                case("Job"):{
                    filter_page.setColorFilter(ContextCompat.getColor(mContext, R.color.md_purple_800));
                }break;
            }
            filter_page.refreshDrawableState();

            // Job results have no price or date sort and no map page, so those three containers
            // are hidden.
            if(mCurrentVertical.equals("Job")){
                RelativeLayout price_container = (RelativeLayout)findViewById(R.id.price_container);
                price_container.setVisibility(View.GONE);
                RelativeLayout date_container = (RelativeLayout)findViewById(R.id.date_container);
                date_container.setVisibility(View.GONE);
                LinearLayout map_container = (LinearLayout)findViewById(R.id.map_container);
                map_container.setVisibility(View.GONE);
            }

            RelativeLayout save_search_container = (RelativeLayout)findViewById(R.id.save_search_container);
            // The save and favorites containers are null-checked because the layout may not hold
            // them.
            if(save_search_container != null) {
                save_search_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes this screen and starts a fresh results screen plus the search
                        // screen (request code 2). Both carry the same extras and a bundle with
                        // "searchModeSaved". The search screen is started second, so it is the
                        // later of the two launches.
                        finish(); // Finish this activity

                        // Start the search activity
                        Intent openSearch = new Intent(mContext, VerticalsSearch.class);
                        Intent openResults = new Intent(mContext, VerticalsResults.class);
                        Bundle bundle = new Bundle();
                        // Only Home, Auto and Job copy "verticalType" into the bundle. Any other
                        // value leaves it out, and the new results screen then sets no layout.
                        if(mCurrentVertical != null) {
                            switch (mCurrentVertical) {
                                case ("Home"): {
                                    bundle.putString("verticalType", "Home");
                                }
                                break;
                                case ("Auto"): {
                                    bundle.putString("verticalType", "Auto");
                                }
                                break;
                                case ("Job"): {
                                    bundle.putString("verticalType", "Job");
                                }
                                break;
                            }
                        }

                        openResults.putExtra("indexItemExtra", extras);
                        openSearch.putExtra("indexItemExtra", extras);

                        bundle.putString("searchMode", "searchModeSaved");
                        openSearch.putExtras(bundle);
                        openResults.putExtras(bundle);
                        startActivity(openResults);
                        startActivityForResult(openSearch, 2);
                        finish();
                    }
                });
            }

            RelativeLayout favorites_container = (RelativeLayout)findViewById(R.id.favorites_container);
            if(favorites_container != null) {
                // Opens another results screen in favorites mode for the same vertical, without
                // finishing this one.
                favorites_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Start the results activity
                        Intent openResults = new Intent(mContext, VerticalsResults.class);
                        Bundle bundle = new Bundle();
                        if(mCurrentVertical != null) {
                            switch (mCurrentVertical) {
                                case ("Home"): {
                                    bundle.putString("verticalType", "Home");
                                }
                                break;
                                case ("Auto"): {
                                    bundle.putString("verticalType", "Auto");
                                }
                                break;
                                case ("Job"): {
                                    bundle.putString("verticalType", "Job");
                                }
                                break;
                            }
                        }
                        bundle.putString("searchMode", "searchModeFavorites");
                        openResults.putExtra("indexItemExtra", extras);
                        openResults.putExtras(bundle);
                        startActivity(openResults);
                    }
                });
            }

            // The star and search icons take the vertical's colour: green for Home, blue for Auto.
            // Job keeps the drawable colours and hides the whole bottom bar instead.
            ImageView favorite_image_view = (ImageView)findViewById(R.id.favorite_image_view);
            favorite_image_view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_black_24dp));
            ImageView search_image_view = (ImageView)findViewById(R.id.search_image_view);
            search_image_view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_search));

            TextView text_top_left = (TextView)findViewById(R.id.text_top_left);
            switch(mCurrentVertical){
                case ("Home"):{
                    favorite_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_green_800));
                    search_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_green_800));

                }break;
                case ("Auto"):{
                    favorite_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_blue_800));
                    search_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_blue_800));
                    // On phones (not tablets) the top-left caption is cut to one line for Auto and
                    // Job.
                    if(!SharedFunctions.isTablet(getApplicationContext()) && text_top_left != null)
                        text_top_left.setMaxLines(1);
                }break;
                case("Job"):{
                    LinearLayout bottom_buttons = (LinearLayout)findViewById(R.id.bottom_buttons);
                    if(bottom_buttons != null)
                        bottom_buttons.setVisibility(View.GONE);
                    if(!SharedFunctions.isTablet(getApplicationContext()) && text_top_left != null)
                        text_top_left.setMaxLines(1);
                }break;
            }

        } else {
            setContentView(R.layout.activity_verticals_results_no_bottom_bar);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageButton back_button = (ImageButton)toolbar.findViewById(R.id.back_button);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In favorites mode, back opens the vertical's home screen (VerticalsHome,
                // VerticalsAuto or VerticalsJob) and does not finish. Fair and unknown types do
                // nothing. Every other mode simply finishes.
                if(mMode.equals("searchModeFavorites")){
                    if(mCurrentVertical == null){

                    } else {
                        switch(mCurrentVertical){
                            case("Home"):{
                                Intent intentRealEstate = new Intent(getApplicationContext(), VerticalsHome.class);
                                startActivity(intentRealEstate);
                            }break;
                            case("Auto"):{
                                Intent intentAuto = new Intent(getApplicationContext(), VerticalsAuto.class);
                                startActivity(intentAuto);
                            }break;
                            case("Job"):{
                                Intent intentJob = new Intent(getApplicationContext(), VerticalsJob.class);
                                startActivity(intentJob);
                            }break;
                        }
                    }
                } else {
                    finish();
                }
            }
        };
        back_button.setOnClickListener(listener);
        ImageView toolbar_logo = (ImageView)toolbar.findViewById(R.id.toolbar_logo);

        RelativeLayout result_navigation_bar = (RelativeLayout)findViewById(R.id.result_navigation_bar);
        // Loads the toolbar logo from the vertical's LOGO resource and shows the result navigation
        // bar. Fair matches no case, so it keeps the layout's default logo and bar state.
        switch(mCurrentVertical){
            case("Home"):{
                mAquery.id(toolbar_logo).image(VerticalsResources.getResource(getApplicationContext(),
                        VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.LOGO, extras));
                result_navigation_bar.setVisibility(View.VISIBLE);
                // Only the Home logo is stretched to fill the toolbar slot.
                toolbar_logo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            }break;
            case("Auto"):{
                // The Auto logo URL is the resource string with "paper=" and the PSetup "pa1"
                // value appended, then passed through StringUtils.addProtocolDefault before
                // loading.
                String urlLogo = StringUtils.addProtocolDefault(VerticalsResources.getResource(getApplicationContext(),
                        VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.LOGO, extras) + "paper=" + PSetup.getInstance().get("pa1"));
                mAquery.id(toolbar_logo).image(urlLogo);
                result_navigation_bar.setVisibility(View.VISIBLE);
            }break;
            case("Job"):{
                if(result_navigation_bar != null)
                    result_navigation_bar.setVisibility(View.VISIBLE);
                if(toolbar_logo != null)
                    mAquery.id(toolbar_logo).image(VerticalsResources.getResource(getApplicationContext(),
                        VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.LOGO, extras));
            }break;
        }

        LinearLayout add_search_container = (LinearLayout)findViewById(R.id.add_search_container);
        try {
            // Sets the star's first state from the favorites database. Any failure, such as a
            // missing star view or an unset shared query, is only logged, so the screen still
            // opens.
            checkIsSavedInitial();
        } catch (Exception e1) {
            Log.d("D", "Failed in checkIsSavedInitial");
        }

        if(add_search_container != null){
            // Tapping the add-search container toggles whether the current search is saved; see
            // checkIsSaved.
            add_search_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        checkIsSaved();
                    } catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }
            });
        }

        if(mCurrentVertical == null){
            // Nothing to load without a vertical type
        } else {

            // Starts the first load by mode. Favorites mode shows stored items (Fair first sets up
            // its pager). Saved mode and the Home, Auto and Job normal modes build a URL from the
            // shared query. Fair normal mode queries by the intent's "categoryId" and titles the
            // toolbar with "categoryname". Unknown verticals finish.
            switch(mMode){
                case("searchModeFavorites"):{
                    if(mCurrentVertical.equals("Fair")){
                        displayVertical();
                    }
                    clearAndAddFavorites();
                } break;
                case("searchModeSaved"):{

                    String url = buildBaseQuery();
                    getListings(url);

                } break;
                case("searchModeNormal"):
                default:{
                    switch(mCurrentVertical){
                        case ("Home"):{
                            String url = buildBaseQuery();
                            getListings(url);
                        }
                        break;
                        case ("Auto"): {
                            String url = buildBaseQuery();
                            getListings(url);
                        }
                        break;
                        case ("Job"):{
                            String url = buildBaseQuery();
                            getListings(url);
                        } break;
                        case ("Fair"):{
                            TextView toolbar_text = (TextView)findViewById(R.id.toolbar_text);
                            toolbar_text.setText(intentExtras.getString("categoryname"));
                            String url = buildFairQuery(intentExtras.getString("categoryId"));
                            getListings(url);
                        }break;
                        default:{
                            Log.d("D", "Unimplemented Vertical");
                            finish();
                        } break;
                    }
                }
            }
        }

        // A static AQuery setting of 10 * 1000 ms = 10 seconds. It applies to every AjaxCallback
        // in the process, not just this screen.
        AjaxCallback.setTimeout(10*1000);
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed() already finishes the activity. In favorites mode the vertical's
        // home screen is then started on top, and in other modes finish() is called again.
        super.onBackPressed();
        if(mMode.equals("searchModeFavorites")){
            switch(mCurrentVertical){
                case ("Home"):{
                    Intent intentRealEstate = new Intent(getApplicationContext(), VerticalsHome.class);
                    startActivity(intentRealEstate);
                }
                break;
                case ("Auto"):{
                    Intent intentAuto = new Intent(getApplicationContext(), VerticalsAuto.class);
                    startActivity(intentAuto);
                }
                break;
                case ("Job"):{
                    Intent intentJob = new Intent(getApplicationContext(), VerticalsJob.class);
                    startActivity(intentJob);
                }
                break;
            }
        } else {
            finish();
        }
    }

    /**
     * Appends "term=" and the id directly to the FAIR endpoint string. The endpoint must therefore
     * already end where a parameter can follow. For example, id "12" adds "term=12".
     */
    private String buildFairQuery(String id){
        String url = VerticalsResources.getResource(getApplicationContext(),
                         VerticalsResources.ActionsAvailable.FAIR, VerticalsResources.ViewsAvailable.ENDPOINT, extras);
        url += "term=" + id;
        return url;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("D", "VerticalsResults onConfigurationChanged");
        try {
            checkIsSavedInitial();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Toggles the current search in the favorites database and recolours the star: grey after
     * removal, yellow after saving. The search is keyed by its decoded "term", or by a
     * per-vertical label such as "All Vehicles" when there is no term, together with the parameter
     * map's text. In favorites mode it does nothing.
     */
    private void checkIsSaved() throws UnsupportedEncodingException {
        // results_info is read only for the log line when a favorite is removed.
        TextView results_info = (TextView)findViewById(R.id.results_info);
        ImageView save_search_star = (ImageView)findViewById(R.id.save_search_star);
        // The whole parameter map rendered as text is part of the favorite's key. For example,
        // {term=red+car} gives "{term=red+car}", and the stored label is the decoded term "red
        // car", because URLDecoder turns '+' into a space.
        String inputParams = SharedVariables.currentVerticalQuery.getmParams().toString();
        String sort = SharedVariables.currentVerticalQuery.getmSort();
        String rows = SharedVariables.currentVerticalQuery.getmRows();
        String start = SharedVariables.currentVerticalQuery.getmStart();
        if(!mMode.equals("searchModeFavorites")){
            boolean isFavorite = false;
            if(SharedVariables.currentVerticalQuery.getmParams().containsKey("term")){
                isFavorite = FavoriteDBHandler.isSearchFavorite(
                        URLDecoder.decode(SharedVariables.currentVerticalQuery.getmParams().get("term"),"UTF-8"),
                        inputParams,mCurrentVertical);
            } else {
                switch (mCurrentVertical) {
                    case("Auto"):{
                        isFavorite = FavoriteDBHandler.isSearchFavorite("All Vehicles", inputParams, mCurrentVertical);
                    }break;
                    case("Job"):{
                        isFavorite = FavoriteDBHandler.isSearchFavorite("All Jobs", inputParams, mCurrentVertical);

                    }break;
                    case("Home"):{
                        isFavorite = FavoriteDBHandler.isSearchFavorite("All Properties", inputParams, mCurrentVertical);
                    }break;
                }
            }
            // The result of the lookup decides the direction of the toggle. An existing entry is
            // deleted with the same label and parameter text, and a missing one is inserted as
            // type "Saved" with the current rows, sort and start.
            if(isFavorite){
                // Remove from favorites
                Log.d("D", "Remove Favorite = " + results_info.getText().toString());
                if(SharedVariables.currentVerticalQuery.getmParams().containsKey("term")){
                    FavoriteDBHandler.deleteSearch(URLDecoder.decode(SharedVariables.currentVerticalQuery.getmParams().get("term"),"UTF-8"), inputParams, mCurrentVertical);
                } else {
                    switch (mCurrentVertical) {
                        case("Auto"):{
                            FavoriteDBHandler.deleteSearch("All Vehicles", inputParams, mCurrentVertical);
                        }break;
                        case("Job"):{
                            FavoriteDBHandler.deleteSearch("All Jobs", inputParams, mCurrentVertical);
                        }break;
                        case("Home"):{
                            FavoriteDBHandler.deleteSearch("All Properties", inputParams, mCurrentVertical);
                        }break;
                    }
                }
                save_search_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                save_search_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
            } else {
                if(SharedVariables.currentVerticalQuery.getmParams().containsKey("term")){
                    try {
                        FavoriteDBHandler.putSearch(URLDecoder.decode(SharedVariables.currentVerticalQuery.getmParams().get("term"),"UTF-8"),
                               "Saved", inputParams, rows, sort, start, mCurrentVertical);
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                } else {
                    switch (mCurrentVertical) {
                        case("Auto"):{
                            FavoriteDBHandler.putSearch("All Vehicles", "Saved", inputParams, rows, sort, start, mCurrentVertical);
                        }break;
                        case("Job"):{
                            FavoriteDBHandler.putSearch("All Jobs", "Saved", inputParams, rows, sort, start, mCurrentVertical);
                        }break;
                        case("Home"):{
                            FavoriteDBHandler.putSearch("All Properties", "Saved", inputParams, rows, sort, start, mCurrentVertical);
                        } break;
                    }
                }
                save_search_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                save_search_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
            }
        }
    }

    public void checkIsSavedInitial() throws UnsupportedEncodingException {
        // Read-only version of checkIsSaved: it looks up the same label and parameter key and only
        // paints the star yellow (saved) or grey (not saved). In favorites mode the star is left
        // alone.
        ImageView save_search_star = (ImageView)findViewById(R.id.save_search_star);
        String inputParams = SharedVariables.currentVerticalQuery.getmParams().toString();
        if(!mMode.equals("searchModeFavorites")) {
            boolean isFavorite = false;
            if(SharedVariables.currentVerticalQuery.getmParams().containsKey("term")){
                isFavorite = FavoriteDBHandler.isSearchFavorite(
                        URLDecoder.decode(SharedVariables.currentVerticalQuery.getmParams().get("term"),"UTF-8"),
                        inputParams,mCurrentVertical);
            } else {
                switch (mCurrentVertical) {
                    case("Auto"):{
                        isFavorite = FavoriteDBHandler.isSearchFavorite("All Vehicles", inputParams, mCurrentVertical);
                    }break;
                    case("Job"):{
                        isFavorite = FavoriteDBHandler.isSearchFavorite("All Jobs", inputParams, mCurrentVertical);

                    }break;
                    case("Home"):{
                        isFavorite = FavoriteDBHandler.isSearchFavorite("All Properties", inputParams, mCurrentVertical);
                    }break;
                }
            }

            if (isFavorite) {
                save_search_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                save_search_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
            } else {
                save_search_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                save_search_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
            }
        }
    }

    @Override
    public void onResume(){
        // onResume also runs right after onCreate. At that point the mode read from the intent
        // equals the one onCreate stored, so no second load starts.
        super.onResume();
        try {
            // Re-syncs the star, since returning from the search or favorites screens may have
            // changed the stored favorites.
            checkIsSavedInitial();
        } catch(Exception e){
            e.printStackTrace();
        }

        Bundle intentExtras = getIntent().getExtras();

        String previousMode = mMode;
        // The vertical is read again because mCurrentVertical is static and another instance of
        // this activity may have overwritten it.
        mMode = intentExtras.getString("searchMode");
        mCurrentVertical = intentExtras.getString("verticalType");
        if(mCurrentVertical == null){
            // Nothing to load without a vertical type
        } else if(previousMode.equals(mMode)){
            // Values have not been updated and nothing needs to be loaded
        } else {

            // Loads again only when the intent's search mode differs from the mode last seen. The
            // dispatch is the same as in onCreate.
            switch(mMode){
                case("searchModeFavorites"):{
                    if(mCurrentVertical.equals("Fair")){
                        displayVertical();
                    }
                    clearAndAddFavorites();
                } break;
                case("searchModeSaved"):{
                    String url = buildBaseQuery();
                    getListings(url);
                } break;
                case("searchModeNormal"):
                default:{
                    switch(mCurrentVertical){
                        case ("Home"):{
                            String url = buildBaseQuery();
                            getListings(url);
                        }
                        break;
                        case ("Auto"): {
                            String url = buildBaseQuery();
                            getListings(url);
                        }
                        break;
                        case ("Job"):{
                            String url = buildBaseQuery();
                            getListings(url);
                        } break;
                        case ("Fair"):{
                            TextView toolbar_text = (TextView)findViewById(R.id.toolbar_text);
                            toolbar_text.setText(intentExtras.getString("categoryname"));
                            String url = buildFairQuery(intentExtras.getString("categoryId"));
                            getListings(url);
                        }break;
                        default:{
                            Log.d("D", "Unimplemented Vertical");
                            finish();
                        } break;
                    }
                }
            }
        }
    }

    private void clearAndAddFavorites(){

        // Clears the old list object first, which also empties it for anything still holding that
        // reference. The favorites list then replaces it. If getFavorites throws, the old, now
        // empty list stays in place.
        if(currentVerticalListings != null)
            currentVerticalListings.clear();
        try {
            currentVerticalListings =  FavoriteDBHandler.getFavorites(mContext, mCurrentVertical);
        }catch(Exception e){
            e.printStackTrace();
        }
        // A null or empty favorites list sets up no pager. Fair is not in the switch because its
        // pager was set up before this call.
        if(currentVerticalListings != null){
            if(currentVerticalListings.size() > 0){

                switch(mCurrentVertical){
                    case ("Auto"):{
                        displayAuto();
                    } break;
                    case ("Job"):{
                        displayJob();
                    } break;
                    case ("Home"):{
                        displayRealEstate();
                    } break;
                }
            }
        }
    }

    /**
     * Builds the first request URL from the shared query and stores rows "25" on it. For example,
     * base "B?x=1" with params {term=car} gives "B?x=1&&rows=25&term=car". A parameter named "row"
     * is always sent as 25. Any exception, such as an unset shared query, finishes the activity
     * and returns null, and the request methods treat null by finishing.
     */
    public String buildBaseQuery(){
        String url = null;
        try {
            url = SharedVariables.currentVerticalQuery.getmBaseUrl() + "&";
            HashMap<String, String> queryParams = SharedVariables.currentVerticalQuery.getmParams();
            Set<String> keys = queryParams.keySet();
            SharedVariables.currentVerticalQuery.setmRows("25");
            if (!keys.contains("rows")) {
                url += "&rows=25";
            }
            for (String key : keys) {
                url = url.concat("&" + key + "=" + (key.equals("row") ? "25" : queryParams.get(key)));
            }
            SharedVariables.currentVerticalQuery.setmParams(queryParams);
        }catch(Exception e){
            finish();
            url = null;
        }
        return url;
    }

    /**
     * Builds the item request after a count request. It uses the base URL, then every parameter,
     * then rows, sort and start if they are non-empty. For example, base "B?a=1", {term=car}, rows
     * "100", sort "dateentered+desc" and start "0" give
     * "B?a=1&term=car&rows=25&&sort=dateentered+desc&&start=0&". Rows, sort and start must be
     * non-null.
     */
    public static String buildQuery(){
        String url = SharedVariables.currentVerticalQuery.getmBaseUrl();
        HashMap<String, String> queryParams = SharedVariables.currentVerticalQuery.getmParams();
        Set<String> keys = queryParams.keySet();
        for(String key : keys) {
            url = url.concat("&" + key + "=" + (key.equals("row")?"25":queryParams.get(key)));
        }
        SharedVariables.currentVerticalQuery.setmParams(queryParams);
        String rows = SharedVariables.currentVerticalQuery.getmRows();
        String sort = SharedVariables.currentVerticalQuery.getmSort();
        String start = SharedVariables.currentVerticalQuery.getmStart();
        // A non-empty rows value adds the fixed text rows=25. The stored number itself is not put
        // in the URL.
        if(!rows.equals("")){
            url = url.concat("&rows=25&");
        }
        if(!sort.equals("")){
            url = url.concat("&sort=" + sort + "&");
        }
        if(!start.equals("")){
            url = url.concat("&start=" + start + "&");
        }

        return url;
    }

    /**
     * Advances start by one on the shared query and builds the URL for that page. Only Home, Auto
     * and Job are handled; other verticals get null.
     */
    public static String buildQueryNextPage(){
        String url = null;
        if(mCurrentVertical.equals("Home") || mCurrentVertical.equals("Auto") || mCurrentVertical.equals("Job")) {
            url = SharedVariables.currentVerticalQuery.getmBaseUrl();
            HashMap<String, String> queryParams = SharedVariables.currentVerticalQuery.getmParams();
            Set<String> keys = queryParams.keySet();

            // An empty start is treated as "1" and then incremented, so the first next-page call
            // sends start=2. Start "3" becomes "4". A non-numeric start makes Integer.parseInt
            // throw.
            if (SharedVariables.currentVerticalQuery.getmStart() != null) {
                if (SharedVariables.currentVerticalQuery.getmStart().equals("")) {
                    SharedVariables.currentVerticalQuery.setmStart("1");
                }
                int nextPage = Integer.parseInt(SharedVariables.currentVerticalQuery.getmStart());
                ++nextPage;
                SharedVariables.currentVerticalQuery.setmStart(String.valueOf(nextPage));
            }

            for (String key : keys) {
                url = url.concat("&" + key + "=" + queryParams.get(key));
            }
            String rows = SharedVariables.currentVerticalQuery.getmRows();
            String sort = SharedVariables.currentVerticalQuery.getmSort();
            String start = SharedVariables.currentVerticalQuery.getmStart();
            if (!rows.equals("")) {
                url = url.concat("&rows=25&");
            }
            if (!sort.equals("")) {
                url = url.concat("&sort=" + sort + "&");
            }
            if (!start.equals("")) {
                url = url.concat("&start=" + start + "&");
            }

            SharedVariables.currentVerticalQuery.setmParams(queryParams);
            Log.d("D", "BUILD NEXT PAGE - " + SharedVariables.currentVerticalQuery.toString());
        }
        return url;
    }

    /**
     * Sets up the Job results screen once the listings are parsed: a new pager adapter, the
     * list/map toggle and the filter button. It then updates the filter badge and hides the
     * loading dialog.
     */
    private void displayJob(){
        pager = (NonSwipeViewPager)findViewById(R.id.viewPager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        TextView view_toggle_label = (TextView)findViewById(R.id.view_toggle_label);
        ImageView view_toggle = (ImageView) findViewById(R.id.view_toggle);

        // The toggle is shown only when SharedFunctions.areGooglePlayServicesAvailable reports
        // true. On the list page (item 0) it offers the map, and on the map page it offers the
        // list.
        if(SharedFunctions.areGooglePlayServicesAvailable(mContext)) {
            view_toggle_label.setVisibility(View.VISIBLE);
            view_toggle.setVisibility(View.VISIBLE);
            if (pager.getCurrentItem() == 0) {
                view_toggle.setBackgroundResource(R.drawable.location_50);
                view_toggle_label.setText(R.string.verticals_results_map);
            } else {
                view_toggle.setBackgroundResource(R.drawable.list_48);
                view_toggle_label.setText(R.string.verticals_results_list);
            }
        } else {
            view_toggle_label.setVisibility(View.GONE);
            view_toggle.setVisibility(View.GONE);
        }

        ImageView filter_page = (ImageView) findViewById(R.id.filter_page);
        filter_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the query reference and its parameter count before opening
                // VerticalsAdvanced. onActivityResult request code 3 then reloads when the filter
                // screen returns data.
                previousVerticalQuery = SharedVariables.currentVerticalQuery;
                numberOfParams = SharedVariables.currentVerticalQuery.getmSize();
                Intent advanced = new Intent(mContext, VerticalsAdvanced.class);
                advanced.putExtra("indexItemExtra", extras);
                advanced.putExtra("verticalType", "Job");
                startActivityForResult(advanced, 3);
            }
        });

        updateFilterIcon();
        progress.hide();
    }

    /**
     * Sets up the Auto screen after parsing. It adds a working list/map toggle, the filter button
     * (request code 3) and the price and date sort toggles to what displayJob does.
     */
    private void displayAuto() {

        pager = (NonSwipeViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        final TextView view_toggle_label = (TextView)findViewById(R.id.view_toggle_label);
        final ImageView view_toggle = (ImageView) findViewById(R.id.view_toggle);

        if(SharedFunctions.areGooglePlayServicesAvailable(mContext)) {
            view_toggle_label.setVisibility(View.VISIBLE);
            view_toggle.setVisibility(View.VISIBLE);

            if (pager.getCurrentItem() == 0) {
                view_toggle.setBackgroundResource(R.drawable.location_50);
                view_toggle_label.setText(R.string.verticals_results_map);
            } else {
                view_toggle.setBackgroundResource(R.drawable.list_48);
                view_toggle_label.setText(R.string.verticals_results_list);
            }

            // Flips between page 0 (list) and page 1 (map). The icon and label always show the
            // page you would switch to.
            view_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(1);
                        view_toggle.setBackgroundResource(R.drawable.list_48);
                        view_toggle_label.setText(R.string.verticals_results_list);

                    } else {
                        pager.setCurrentItem(0);
                        view_toggle.setBackgroundResource(R.drawable.location_50);
                        view_toggle_label.setText(R.string.verticals_results_map);
                    }
                }
            });
        } else {
            view_toggle_label.setVisibility(View.GONE);
            view_toggle.setVisibility(View.GONE);
        }

        ImageView filter_page = (ImageView) findViewById(R.id.filter_page);
        filter_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousVerticalQuery = SharedVariables.currentVerticalQuery;
                numberOfParams = SharedVariables.currentVerticalQuery.getmSize();
                Intent advanced = new Intent(mContext, VerticalsAdvanced.class);
                advanced.putExtra("indexItemExtra", extras);
                advanced.putExtra("verticalType", "Auto");
                startActivityForResult(advanced, 3);
            }
        });

        updateFilterIcon();

        ImageView price_toggle = (ImageView) findViewById(R.id.price_toggle);
        price_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price sort cycles as follows: from empty or any non-price-descending sort it
                // goes to "price+desc", and from "price+desc" to "price+asc". For example: "" then
                // "price+desc" then "price+asc" then "price+desc".
                if (!SharedVariables.currentVerticalQuery.getmSort().equals("")) {
                    String sort = SharedVariables.currentVerticalQuery.getmSort();
                    if (sort.equals("price+desc")) {
                        SharedVariables.currentVerticalQuery.setmSort("price+asc");
                    } else {
                        SharedVariables.currentVerticalQuery.setmSort("price+desc");
                    }
                } else {
                    SharedVariables.currentVerticalQuery.setmSort("price+desc");
                }
                // Re-sorting skips the count request and goes straight to the item request with
                // the current rows and start.
                String url = buildQuery();
                getAutoResults(url);
                changeSortIcon();
            }
        });

        ImageView date_toggle = (ImageView) findViewById(R.id.date_toggle);
        date_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date sort follows the same cycle with "dateentered+desc" and "dateentered+asc".
                // A tap after a price sort starts at "dateentered+desc".
                if (!SharedVariables.currentVerticalQuery.getmSort().equals("")) {
                    String sort = SharedVariables.currentVerticalQuery.getmSort();
                    if (sort.equals("dateentered+desc")) {
                        SharedVariables.currentVerticalQuery.setmSort("dateentered+asc");
                    } else {
                        SharedVariables.currentVerticalQuery.setmSort("dateentered+desc");
                    }
                } else {
                    SharedVariables.currentVerticalQuery.setmSort("dateentered+desc");
                }
                String url = buildQuery();
                getAutoResults(url);
                changeSortIcon();
            }
        });
        progress.hide();
    }

    /**
     * Sets up the Home screen after parsing, the same way as displayAuto. Its filter screen
     * returns with request code 1, and sort changes reload through getRealEstateResults.
     */
    private void displayRealEstate(){
        pager = (NonSwipeViewPager)findViewById(R.id.viewPager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        final TextView view_toggle_label = (TextView)findViewById(R.id.view_toggle_label);
        final ImageView view_toggle = (ImageView) findViewById(R.id.view_toggle);

        if(SharedFunctions.areGooglePlayServicesAvailable(mContext)) {
            view_toggle_label.setVisibility(View.VISIBLE);
            view_toggle.setVisibility(View.VISIBLE);

            if(pager.getCurrentItem() == 0){
                view_toggle.setBackgroundResource(R.drawable.location_50);
                view_toggle_label.setText(R.string.verticals_results_map);
            } else {
                view_toggle.setBackgroundResource(R.drawable.list_48);
                view_toggle_label.setText(R.string.verticals_results_list);
            }

            view_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(1);
                        view_toggle.setBackgroundResource(R.drawable.list_48);
                        view_toggle_label.setText(R.string.verticals_results_list);

                    } else {
                        pager.setCurrentItem(0);
                        view_toggle.setBackgroundResource(R.drawable.location_50);
                        view_toggle_label.setText(R.string.verticals_results_map);
                    }
                }
            });
        } else {
            view_toggle_label.setVisibility(View.GONE);
            view_toggle.setVisibility(View.GONE);
        }

        ImageView filter_page = (ImageView)findViewById(R.id.filter_page);
        filter_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousVerticalQuery = SharedVariables.currentVerticalQuery;
                numberOfParams = SharedVariables.currentVerticalQuery.getmSize();
                Intent advanced = new Intent(mContext, VerticalsAdvanced.class);
                advanced.putExtra("indexItemExtra", extras);
                advanced.putExtra("verticalType", "Home");
                startActivityForResult(advanced, 1);
            }
        });

        updateFilterIcon();

        ImageView price_toggle = (ImageView)findViewById(R.id.price_toggle);
        price_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!SharedVariables.currentVerticalQuery.getmSort().equals("")) {
                    String sort = SharedVariables.currentVerticalQuery.getmSort();
                    if (sort.equals("price+desc")) {
                        SharedVariables.currentVerticalQuery.setmSort("price+asc");
                    } else {
                        SharedVariables.currentVerticalQuery.setmSort("price+desc");
                    }
                } else {
                    SharedVariables.currentVerticalQuery.setmSort("price+desc");
                }
                String url = buildQuery();
                getRealEstateResults(url);
                changeSortIcon();
            }
        });

        ImageView date_toggle = (ImageView)findViewById(R.id.date_toggle);
        date_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!SharedVariables.currentVerticalQuery.getmSort().equals("")) {
                    String sort = SharedVariables.currentVerticalQuery.getmSort();
                    if (sort.equals("dateentered+desc")) {
                        SharedVariables.currentVerticalQuery.setmSort("dateentered+asc");
                    } else {
                        SharedVariables.currentVerticalQuery.setmSort("dateentered+desc");
                    }
                } else {
                    SharedVariables.currentVerticalQuery.setmSort("dateentered+desc");
                }
                String url = buildQuery();
                getRealEstateResults(url);
                changeSortIcon();
            }
        });
        progress.hide();
    }

    /**
     * Sets up the Fair screen. It opens on the map page (item 1) and uses the toolbar's extra
     * button as the toggle, with no availability check. The result navigation bar is hidden.
     */
    private void displayVertical() {

        pager = (NonSwipeViewPager) findViewById(R.id.viewPager);

        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(1);

        final ImageButton view_toggle = (ImageButton)findViewById(R.id.extra_button);
        view_toggle.setVisibility(View.VISIBLE);
        if(pager.getCurrentItem() == 0){
            view_toggle.setBackgroundResource(R.drawable.location_50);
        } else {
            view_toggle.setBackgroundResource(R.drawable.list_48);
        }
        view_toggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(pager.getCurrentItem() == 0) {
                    pager.setCurrentItem(1);
                    view_toggle.setBackgroundResource(R.drawable.list_48);
                } else {
                    pager.setCurrentItem(0);
                    view_toggle.setBackgroundResource(R.drawable.location_50);
                }
            }
        });

        RelativeLayout result_navigation_bar = (RelativeLayout)findViewById(R.id.result_navigation_bar);
        result_navigation_bar.setVisibility(View.GONE);

        progress.hide();

    }

    /**
     * Shows a red badge with the number of filter parameters, only for Home outside favorites
     * mode. Keys "sort", "start", "rows" and "term" are not counted. For example, {term=x,
     * minprice=1, beds=2} gives a badge reading "2", and a count of 0 hides the badge.
     */
    private void updateFilterIcon(){
        ImageView filter_number_icon = (ImageView)findViewById(R.id.filter_number_icon);
        if(mMode.equals("searchModeFavorites") || !mCurrentVertical.equals("Home")) {
            filter_number_icon.setVisibility(View.INVISIBLE);
        } else {
            Set<String> paramsKeySet = SharedVariables.currentVerticalQuery.getmParams().keySet();
            int filterCount = 0;
            for(String key: paramsKeySet) {
                if (!key.equals("sort") && !key.equals("start") && !key.equals("rows") && !key.equals("term")) {
                    filterCount++;
                }
            }
            if(filterCount == 0){
                filter_number_icon.setVisibility(View.INVISIBLE);
            } else {
                // Builds a rounded rectangle with corner radius 20 holding the count as text.
                TextDrawable drawable = TextDrawable.builder().buildRoundRect(Integer.toString(filterCount), Color.RED, 20);
                filter_number_icon.setImageDrawable(drawable);
                filter_number_icon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Repaints the sort icons from the shared sort value. A price sort sets the price arrow, hides
     * price_onoff and shows date_onoff, and a date sort does the reverse. An empty or unrecognised
     * sort leaves the icons as they are.
     */
    private void changeSortIcon(){
        ImageView price_toggle = (ImageView)findViewById(R.id.price_toggle);
        ImageView price_onoff = (ImageView)findViewById(R.id.price_onoff);
        ImageView date_toggle = (ImageView)findViewById(R.id.date_toggle);
        ImageView date_onoff = (ImageView)findViewById(R.id.date_onoff);
        if(!SharedVariables.currentVerticalQuery.getmSort().equals("")) {
            switch (SharedVariables.currentVerticalQuery.getmSort()){
                case "price+desc":{
                    price_toggle.setBackgroundResource(R.drawable.price_down);
                    price_onoff.setVisibility(View.INVISIBLE);
                    date_onoff.setVisibility(View.VISIBLE);
                }break;
                case "price+asc":{
                    price_toggle.setBackgroundResource(R.drawable.price_up);
                    price_onoff.setVisibility(View.INVISIBLE);
                    date_onoff.setVisibility(View.VISIBLE);
                }break;
                case "dateentered+desc":{
                    date_toggle.setBackgroundResource(R.drawable.date_down);
                    price_onoff.setVisibility(View.VISIBLE);
                    date_onoff.setVisibility(View.INVISIBLE);
                }break;
                case "dateentered+asc":{
                    date_toggle.setBackgroundResource(R.drawable.date_up);
                    price_onoff.setVisibility(View.VISIBLE);
                    date_onoff.setVisibility(View.INVISIBLE);
                }break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("D", "verticalsResult debug onActivityResult code = " + resultCode);
        // Request codes: 1 is the Home filter, 2 is the search screen, 3 is the Auto and Job
        // filter. resultCode is only logged; a non-null data intent is what triggers a reload from
        // the count stage through buildBaseQuery.
        switch(requestCode){
            case(1):{
                // Requestcode = 1
                if(data != null){
                    // numberOfParams was captured when the filter screen opened. A Home filter
                    // result reloads whether or not the parameter count changed, so edits that
                    // change values but not the count also trigger a reload here.
                    if(numberOfParams != SharedVariables.currentVerticalQuery.getmSize()){
                        String url = buildBaseQuery();
                        getListings(url);
                    } else {
                        String url = buildBaseQuery();
                        getListings(url);
                    }
                }
            }
            break;
            case(2):{
                // RequestCode = 2
                if(data != null){
                    // After the search screen, Home, Auto and Job reload the same way. Any other
                    // vertical finishes this screen.
                    switch(mCurrentVertical){
                        case ("Home"):{
                            String url = buildBaseQuery();
                            getListings(url);
                        }
                        break;
                        case ("Auto"): {
                            String url = buildBaseQuery();
                            getListings(url);
                        }
                        break;
                        case ("Job"): {
                            String url = buildBaseQuery();
                            getListings(url);
                        }
                        break;
                        default:{
                            Log.d("D", "Unimplemented Vertical");
                            finish();
                        } break;
                    }
                }
            }
            break;
            case(3):{
                // Request 3 reloads exactly as request 1 does, whatever the parameter count.
                if(data != null) {
                    Log.d("D","VerticalsResults debug requestcode = 3");
                    if(numberOfParams != SharedVariables.currentVerticalQuery.getmSize()) {
                        String url = buildBaseQuery();
                        getListings(url);
                    } else {
                        String url = buildBaseQuery();
                        getListings(url);
                    }
                }
            }
                break;
        }
    }

    /**
     * Sends the URL to the loader for the current vertical. The listings arrive later in the AJAX
     * callbacks, so the method returns null and callers must not use its return value. Unknown
     * verticals finish the activity.
     */
    public ArrayList<VerticalListing> getListings(String query){
        Log.d("D","verticalsResultsDebug in getListings with url = " + query);
        switch(mCurrentVertical){
            case("Home"):{
                getRealEstateResultsNumber(query);
            } break;
            case("Auto"):{
                getAutoResultsNumber(query);
            } break;
            case("Job"):{
                getJobResultsNumber(query);
            } break;
            case("Fair"):{
                try{
                    // getFairResults throws JSONException only when cached category text cannot be
                    // parsed; that case is just logged.
                    getFairResults(query);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            } break;
            default:{
                Log.d("D", "VerticalsResults debug unknown current API for vertical = " + mCurrentVertical);
                finish();
            } break;
        }
        return null;
    }

    /**
     * Fetches Job results in one request, with the body read as a String. A 200 response sets the
     * result count and fixed rows, start and sort, records the search as "Recent", builds the
     * listings and updates the header. A 401 or network error shows a dialog that ends the screen
     * when dismissed.
     */
    private void getJobResultsNumber(String url){
        progress.setTitle("Loading");
        progress.show();
        AjaxCallback<String> cb = new AjaxCallback<String>(){
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                switch (status.getCode()) {
                    case 200:{

                        // Get the total number of results
                        try {
                            JSONObject jsonObj = new JSONObject(json);

                            JSONObject result = jsonObj.getJSONObject("result");
                            int numberOfResults;
                            try{
                                // A missing or non-numeric "rows" counts as 1 result.
                                numberOfResults = result.getInt("rows");
                            }catch(Exception e){
                                numberOfResults = 1;
                                e.printStackTrace();
                            }
                            // The Job response is used directly as the first page, so the shared
                            // query is set to rows "25", start "1" and newest-first sort.
                            // buildQueryNextPage continues from there.
                            SharedVariables.currentVerticalQuery.setmNumberOfResults(numberOfResults);
                            SharedVariables.currentVerticalQuery.setmRows("25");
                            SharedVariables.currentVerticalQuery.setmStart("1");
                            SharedVariables.currentVerticalQuery.setmSort("dateentered+desc");
                            try {
                                // The inner try keeps failures in saving the recent search or
                                // building listings apart from the outer parse handler. Both only
                                // log, so the dialog stays open if either fails.
                                JSONObject json_2 = new JSONObject(json);
                                FavoriteDBHandler.putSearch(SharedVariables.currentVerticalQuery.toString(),
                                        "Recent", SharedVariables.currentVerticalQuery.getmParams().toString(),
                                        SharedVariables.currentVerticalQuery.getmRows(),
                                        SharedVariables.currentVerticalQuery.getmSort(),
                                        SharedVariables.currentVerticalQuery.getmStart(), mCurrentVertical);
                                setLastQueryString(url);
                                createJobListing(json_2);
                                // The header shows the number of parsed listings, not the total
                                // stored with setmNumberOfResults.
                                setResultsInfo(currentVerticalListings.size());
                            } catch (Exception e) {
                                Log.d("D", "VerticalsResults debug JSON Exception when calling createJobListings e = " + e);
                                e.printStackTrace();
                            }
                        } catch (Exception e){
                            Log.d("D", "autoDebug getAutoResultsNumber JSON Exception when calling createJobListings e = " + e);
                            e.printStackTrace();
                        }
                    }  break;
                    case (401):{
                        showErrorDialog(getString(R.string.errAuthApiKey));
                    } break;
                    case (AjaxStatus.NETWORK_ERROR):{
                        showErrorDialog(getString(R.string.err_internet_connection));
                    }break;
                    // Any other status code is ignored, and the loading dialog stays as it is.
                    default: {

                    } break;
                }
            }
        };
        // Every vertical's requests send "Authorization: key=" followed by that vertical's KEY
        // resource. Job also asks for JSON version 1.0 through the Accept header.
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.KEY, extras));
        cb.header("Accept", "application/json; version=1.0;");
        // A null or empty URL, such as from a failed buildBaseQuery, finishes the screen without a
        // request. Otherwise old listings are cleared first so that new results are not mixed with
        // them.
        if(url == null || url.equals("")){
            finish();
        } else {
            currentVerticalListings.clear();
            mAquery.ajax(url, String.class, cb);
        }
    }

    /**
     * Closes the loading dialog if it is up, then shows an alert whose Ok button finishes this
     * activity. It is built on the static mContext, the newest instance.
     */
    private void showErrorDialog(String error) {
        if (progress != null && progress.isShowing())
            progress.cancel();

        new AlertDialog.Builder(mContext)
                .setTitle(error)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Count step for Auto. It reads result.total, sizes the page, switches to newest-first sort
     * and chains into getAutoResults with a URL from buildQuery.
     */
    private void getAutoResultsNumber(String url){
        progress.setTitle("Loading");
        progress.show();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status){
                switch(status.getCode()){
                    case(200):{
                        try {
                            JSONObject jsonObj = json.getJSONObject("result");
                            int numberOfResults = jsonObj.getInt("total");

                            // Get the total number of results to create an additional query
                            SharedVariables.currentVerticalQuery.setmNumberOfResults(numberOfResults);
                            // Under 200 results, rows becomes the total (57 gives "57"). From 200
                            // up, rows is "100", start "0" and the current page 0. In both cases
                            // buildQuery still sends rows=25.
                            if(numberOfResults < 200){
                                SharedVariables.currentVerticalQuery.setmRows(String.valueOf(numberOfResults));
                            } else {
                                SharedVariables.currentVerticalQuery.setmRows("100");
                                SharedVariables.currentVerticalQuery.setmStart("0");
                                SharedVariables.currentVerticalQuery.setmCurrentPage(0);
                            }
                            SharedVariables.currentVerticalQuery.setmSort("dateentered+desc");
                            String resultsQuery = buildQuery();
                            getAutoResults(resultsQuery);
                        }catch(JSONException e){
                            Log.d("D", "autoDebug getAutoResultsNumber JSON Exception when calling createPropertyListings e = " + e);
                            e.printStackTrace();
                        }
                        
                    }break;
                    case(401):{
                        showErrorDialog(getString(R.string.errAuthApiKey));
                    } break;
                    case(AjaxStatus.NETWORK_ERROR):{
                        showErrorDialog(getString(R.string.err_internet_connection));
                    }break;
                    default: {

                    } break;
                }
            }
        };
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras));
        cb.header("Content-Type", (getApplicationContext()).getString(R.string.jsonContentType));
        if(url == null || url.equals("")){
            finish();
        } else {
            currentVerticalListings.clear();
            mAquery.ajax(url, JSONObject.class, cb);
        }
        
    }

    public void getAutoResults(String url) {

        // Adds the radius only to location searches (containing "pt=") that do not already carry
        // one, then collapses doubled ampersands. For example, "B?pt=1,2&rows=25&" becomes
        // "B?pt=1,2&rows=25&&d=1" and then "B?pt=1,2&rows=25&d=1".
        if(!url.contains("&d=") && url.contains("pt=")){
            url = url.concat("&d=" + currentMileRadius);
            url = url.replace("&&", "&");
        }

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The url in this callback is the one AQuery requested, so it already includes the
                // current "&d=" radius.
                switch (status.getCode()) {
                    case (200): {
                        try {
                            FavoriteDBHandler.putSearch(SharedVariables.currentVerticalQuery.toString(),
                                    "Recent", SharedVariables.currentVerticalQuery.getmParams().toString(),
                                    SharedVariables.currentVerticalQuery.getmRows(),
                                    SharedVariables.currentVerticalQuery.getmSort(),
                                    SharedVariables.currentVerticalQuery.getmStart(), mCurrentVertical);
                            // "rows" is parsed as a double because the service may send it as
                            // "0.0". The same two text forms are tested below to decide haveRows.
                            double numberOfResults = Double.parseDouble(json.getJSONObject("result").getString("rows"));
                            SharedVariables.currentVerticalQuery.setmNumberOfResults((int) numberOfResults);
                            setLastQueryString(url);
                            // createAutoListing calls displayAuto itself, so the pager is rebuilt
                            // on every successful response, including each widening retry.
                            createAutoListing(json);
                            setResultsInfo(currentVerticalListings.size());

                            if (!json.getJSONObject("result").getString("rows").equals("0.0") &&
                                    !json.getJSONObject("result").getString("rows").equals("0")) {
                                haveRows = true;
                            }

                            // Radius widening: while nothing has come back and the radius is under
                            // 32, the radius doubles and the same search is sent again. The radii
                            // run 1, 2, 4, 8, 16, 32. An empty response at a radius of 32 or more
                            // ends the activity with a toast.
                            if(!haveRows && currentMileRadius >= 32){
                                finish();
                                Toast.makeText(mContext, "No results were found - please adjust your search fields before searching again", Toast.LENGTH_LONG).show();
                            } else if(!haveRows && currentMileRadius < 32){
                                // Widen the search radius and try again
                                if(url.contains("pt=")) {
                                    // Swaps the radius inside the URL. For example, with radius 4
                                    // it removes "&d=4", doubles the radius to 8 and appends
                                    // "&d=8". Without "pt=" in the URL an empty result neither
                                    // widens nor finishes.
                                    String currentRadiusString = "&d=" + currentMileRadius;
                                    String tempUrl = url.replace(currentRadiusString, "");
                                    currentMileRadius = currentMileRadius * 2;
                                    tempUrl = tempUrl.concat("&d=" + currentMileRadius);
                                    getAutoResults(tempUrl);
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("D", "VerticalsResults debug JSON Exception when calling createPropertyListings e = " + e);
                            e.printStackTrace();
                        }
                    } break;
                    case (401):{
                        showErrorDialog(getString(R.string.errAuthApiKey));
                    } break;
                    case (AjaxStatus.NETWORK_ERROR): {
                        showErrorDialog(getString(R.string.err_internet_connection));
                    } break;
                    default: {

                    } break;
                }
            }
        };

        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras));
        cb.header("Content-Type", (getApplicationContext()).getString(R.string.jsonContentType));

        // An empty URL finishes the screen. Otherwise the list is cleared before the request, as
        // in the count methods.
        if(url.equals("")){
            finish(); // Could not build URL
        } else {
            currentVerticalListings.clear();
            mAquery.ajax(url, JSONObject.class, cb);
        }
    }

    /**
     * Turns a Job response into listings and always ends by calling displayJob, even when status
     * is not "ok" and nothing was added. Each item gets "Unknown Salary" as its description until
     * a non-empty "description" replaces it.
     */
    private void createJobListing (JSONObject json) throws JSONException {
        JSONObject result;
        String status = json.getString("status");
        if(status.equals("ok")) {
            result = json.getJSONObject("result");
            try {
                // If anything in the item loop throws, the catch below adds the "result" object
                // itself as one more listing. Items parsed before the failure stay in the list.
                JSONArray items = result.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject currentJsonObject = items.getJSONObject(i);
                    VerticalListing toAdd = new VerticalListing();

                    if (currentJsonObject.has("heading")) {
                        toAdd.setmTitle(currentJsonObject.getString("heading"));
                    }

                    toAdd.setmDescription("Unknown Salary");

                    try {
                        // A latitude or longitude that is present but not a number is stored as
                        // "0". One that is absent leaves the field unset.
                        if (currentJsonObject.has("latitude")) {
                            toAdd.setmLatitude(String.valueOf(currentJsonObject.getDouble("latitude")));
                        }
                    } catch (Exception e) {
                        toAdd.setmLatitude("0");
                    }

                    try {
                        if (currentJsonObject.has("longitude")) {
                            toAdd.setmLongitude(String.valueOf(currentJsonObject.getDouble("longitude")));
                        }
                    } catch (Exception e) {
                        toAdd.setmLongitude("0");
                    }

                    if (currentJsonObject.has("dateentered")) {
                        toAdd.setmDate(currentJsonObject.getString("dateentered"));
                    }

                    if (currentJsonObject.has("id")) {
                        toAdd.setmId(String.valueOf(currentJsonObject.getString("id")));
                    }

                    if (currentJsonObject.has("url")) {
                        toAdd.setmUrl(String.valueOf(currentJsonObject.getString("url")));
                    }

                    if (currentJsonObject.has("images")) {
                        JSONArray images = (JSONArray) currentJsonObject.get("images");
                        ArrayList<String> imageArray = new ArrayList<String>();
                        for (int j = 0; j < images.length(); j++) {
                            String currentImage = images.getString(j);
                            if (currentImage.contains("&w=200")) {
                                currentImage = currentImage.replace("&w=200", "&w=400");
                            }
                            if (!currentImage.startsWith("http")) {
                                imageArray.add("http://" + currentImage);
                            } else {
                                imageArray.add(currentImage);
                            }
                        }
                        toAdd.setmImage(imageArray);
                    }

                    if (currentJsonObject.has("city")) {
                        toAdd.setmTextTopLeft(currentJsonObject.getString("city"));
                    } else if (currentJsonObject.has("heading")) {
                        toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                    }

                    if (currentJsonObject.has("make")) {
                        toAdd.setmTextBottomLeft(currentJsonObject.getString("make"));
                    }

                    // "heading" is written to the top-left text after "city", so when both exist
                    // the heading is what shows.
                    if (currentJsonObject.has("heading")) {
                        toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                    }

                    // A missing "dateentered" gives null here, so the item keeps no age text.
                    String postedDate = currentJsonObject.optString("dateentered", null);

                    if (postedDate != null) {
                        // Job dates are read as MM/dd/yyyy in GMT. A value that does not parse
                        // sets the bottom-right text to empty.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", locale);
                        TimeZone timeZoneGMT = TimeZone.getTimeZone("GMT");
                        sdf.setTimeZone(timeZoneGMT);
                        try {
                            Date myDate = sdf.parse(postedDate);
                            long _postedDate = myDate.getTime();
                            // The age is cut down step by step. For example, 90,000 seconds gives
                            // 1,500 minutes, 25 hours and 1 day, so the text is "1 days ago".
                            // 3,700 seconds gives 61 minutes and 1 hour, so "1 hours ago".
                            long postedTimeDiff_in_seconds = (System.currentTimeMillis() - _postedDate) / 1000;
                            long postedTimeDiff_in_minutes = postedTimeDiff_in_seconds / 60;
                            long postedTimeDiff_in_hours = postedTimeDiff_in_minutes / 60;
                            long postedTimeDiff_in_days = postedTimeDiff_in_hours / 24;

                            String price;

                            if (currentJsonObject.has("price")) {
                                price = "$".concat(String.format(locale, "%,d", currentJsonObject.getInt("price")));
                            } else {
                                price = "Unknown price";
                            }

                            if (postedTimeDiff_in_days >= 1) {
                                toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_days) + " days ago");
                            } else if (postedTimeDiff_in_hours >= 1) {
                                toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_hours) + " hours ago");
                            } else if (postedTimeDiff_in_minutes >= 1) {
                                toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_minutes) + " minutes ago");
                            } else if (postedTimeDiff_in_seconds >= 1) {
                                toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_seconds) + " seconds ago");
                            } else {
                                // Reached when the age is under one second or negative (a date
                                // ahead of the clock). This is the only branch that uses the
                                // price: the price, a separator character and "0 seconds ago".
                                toAdd.setmTextBottomRight(price.concat(" \u2219 " + 0 + " seconds ago"));
                            }
                        } catch (Exception e) {
                            toAdd.setmTextBottomRight("");
                        }
                    }

                    // Only items with a "categoryname" get a top-right price and a type. "%,d"
                    // groups digits by locale, so 125000 shows as "$125,000" in English locales. A
                    // non-integer price throws here and falls into the catch below.
                    if (currentJsonObject.has("categoryname")) {
                        String price;
                        if (currentJsonObject.has("price")) {
                            price = "$".concat(String.format(locale, "%,d", currentJsonObject.getInt("price")));
                        } else {
                            price = "Unknown price";
                        }
                        toAdd.setmTextTopRight(price);
                        toAdd.setmType(currentJsonObject.getString("categoryname"));
                    }

                    if(currentJsonObject.has("description")){
                        String desc = currentJsonObject.getString("description");
                        if(!desc.equals("")) {
                            toAdd.setmDescription(desc);
                        }
                    }

                    toAdd.setmObjectJSON(currentJsonObject.toString());
                    currentVerticalListings.add(toAdd);
                }
            } catch (Exception listException) {
                // The item list could not be read, so the result itself is added as a single listing
                JSONObject currentJsonObject = json.getJSONObject("result");
                VerticalListing toAdd = new VerticalListing();

                if (currentJsonObject.has("heading")) {
                    toAdd.setmTitle(currentJsonObject.getString("heading"));
                }

                toAdd.setmDescription("Unknown Salary");

                try {
                    if (currentJsonObject.has("latitude")) {
                        toAdd.setmLatitude(String.valueOf(currentJsonObject.getDouble("latitude")));
                    }
                } catch (Exception e) {
                    toAdd.setmLatitude("0");
                }

                try {
                    if (currentJsonObject.has("longitude")) {
                        toAdd.setmLongitude(String.valueOf(currentJsonObject.getDouble("longitude")));
                    }
                } catch (Exception e) {
                    toAdd.setmLongitude("0");
                }

                if (currentJsonObject.has("dateentered")) {
                    toAdd.setmDate(currentJsonObject.getString("dateentered"));
                }

                if (currentJsonObject.has("id")) {
                    // The fallback reads "id" with getInt where the item loop uses getString, so a
                    // non-numeric id throws out of this method.
                    toAdd.setmId(String.valueOf(currentJsonObject.getInt("id")));
                }

                if (currentJsonObject.has("url")) {
                    toAdd.setmUrl(currentJsonObject.getString("url"));
                }

                if (currentJsonObject.has("images")) {
                    JSONArray images = (JSONArray) currentJsonObject.get("images");
                    ArrayList<String> imageArray = new ArrayList<String>();
                    for (int i = 0; i < images.length(); i++) {
                        String currentImage = images.getString(i);
                        if (currentImage.contains("&w=200")) {
                            currentImage = currentImage.replace("&w=200", "&w=400");
                        }
                        if (!currentImage.startsWith("http")) {
                            imageArray.add("http://" + currentImage);
                        } else {
                            imageArray.add(currentImage);
                        }
                    }
                    toAdd.setmImage(imageArray);
                }

                if (currentJsonObject.has("city")) {
                    toAdd.setmTextTopLeft(currentJsonObject.getString("city"));
                } else if (currentJsonObject.has("heading")) {
                    toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                }

                if (currentJsonObject.has("make")) {
                    toAdd.setmTextBottomLeft(currentJsonObject.getString("make"));
                }

                if (currentJsonObject.has("heading")) {
                    toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                }
                String postedDate = currentJsonObject.optString("dateentered", null);

                if (postedDate != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", locale);
                    TimeZone timeZoneGMT = TimeZone.getTimeZone("GMT");
                    sdf.setTimeZone(timeZoneGMT);
                    try {
                        Date myDate = sdf.parse(postedDate);
                        long _postedDate = myDate.getTime();
                        long postedTimeDiff_in_seconds = (System.currentTimeMillis() - _postedDate) / 1000;
                        long postedTimeDiff_in_minutes = postedTimeDiff_in_seconds / 60;
                        long postedTimeDiff_in_hours = postedTimeDiff_in_minutes / 60;
                        long postedTimeDiff_in_days = postedTimeDiff_in_hours / 24;

                        String price;

                        if (currentJsonObject.has("price")) {
                            price = "$".concat(String.format(locale, "%,d", currentJsonObject.getInt("price")));
                        } else {
                            price = "Unknown price";
                        }

                        if (postedTimeDiff_in_days >= 1) {
                            toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_days) + " days ago");
                        } else if (postedTimeDiff_in_hours >= 1) {
                            toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_hours) + " hours ago");
                        } else if (postedTimeDiff_in_minutes >= 1) {
                            toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_minutes) + " minutes ago");
                        } else if (postedTimeDiff_in_seconds >= 1) {
                            toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_seconds) + " seconds ago");
                        } else {
                            toAdd.setmTextBottomRight(price.concat(" \u2219 " + 0 + " seconds ago"));
                        }
                    } catch (Exception e) {
                        toAdd.setmTextBottomRight("");
                    }
                }

                if (currentJsonObject.has("categoryname")) {
                    String price;
                    if (currentJsonObject.has("price")) {
                        price = "$".concat(String.format(locale, "%,d", currentJsonObject.getInt("price")));
                    } else {
                        price = "Unknown price";
                    }
                    toAdd.setmTextTopRight(price);
                    toAdd.setmType(currentJsonObject.getString("categoryname"));
                }

                if(currentJsonObject.has("description")){
                    String desc = currentJsonObject.getString("description");
                    if(!desc.equals("")) {
                        toAdd.setmDescription(desc);
                    }
                }

                toAdd.setmObjectJSON(currentJsonObject.toString());
                currentVerticalListings.add(toAdd);
            }
        }
        displayJob(); // Display after all results are loaded
    }

    /**
     * Builds Auto listings from result.items and shows them with displayAuto, but only when status
     * is "ok". A missing "items" array throws to getAutoResults' handler, and then nothing is
     * shown.
     */
    private void createAutoListing (JSONObject json) throws JSONException {
        JSONObject result;
        String status = json.getString("status");
        if(status.equals("ok")){
            Log.d("D", "VerticalsResults debug OK create object");
            result = json.getJSONObject("result");

            JSONArray items = result.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                JSONObject currentJsonObject = items.getJSONObject(i);
                VerticalListing toAdd = new VerticalListing();
                if(currentJsonObject.has("heading")){
                    toAdd.setmTitle(currentJsonObject.getString("heading"));
                }
                if(currentJsonObject.has("description")){
                    toAdd.setmDescription(currentJsonObject.getString("description"));
                }
                if(currentJsonObject.has("latitude")){
                    toAdd.setmLatitude(String.valueOf(currentJsonObject.getDouble("latitude")));
                }
                if(currentJsonObject.has("longitude")){
                    toAdd.setmLongitude(String.valueOf(currentJsonObject.getDouble("longitude")));
                }
                if(currentJsonObject.has("dateentered")){
                    toAdd.setmDate(currentJsonObject.getString("dateentered"));
                }
                if(currentJsonObject.has("id")){
                    toAdd.setmId(String.valueOf(currentJsonObject.getInt("id")));
                }
                if(currentJsonObject.has("url")){
                    toAdd.setmUrl(currentJsonObject.getString("url"));
                }
                if(currentJsonObject.has("images")){
                    JSONArray images = (JSONArray)currentJsonObject.get("images");
                    ArrayList<String> imageArray = new ArrayList<String>();
                    for(int j = 0; j < images.length(); j++){
                        String currentImage = images.getString(j);
                        if(currentImage.contains("&w=200")){
                            currentImage = currentImage.replace("&w=200", "&w=400");
                        }
                        if(!currentImage.startsWith("http")){
                            imageArray.add("http://" + currentImage);
                        } else {
                            imageArray.add(currentImage);
                        }
                    }
                    toAdd.setmImage(imageArray);
                }
                if (currentJsonObject.has("city")) {
                    toAdd.setmTextTopLeft(currentJsonObject.getString("city"));
                } else if(currentJsonObject.has("heading")) {
                    toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                }
                if(currentJsonObject.has("make")){
                    toAdd.setmTextBottomLeft(currentJsonObject.getString("make"));
                }
                if(currentJsonObject.has("heading")){
                    toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                }
                // A missing "dateentered" gives null here, so the item keeps no age text.
                String postedDate = currentJsonObject.optString("dateentered", null);
                if (postedDate != null) {
                    // Auto dates are ISO-style "yyyy-MM-dd'T'HH:mm:ss" read in GMT. A parse
                    // failure only logs, and the bottom-right text stays unset.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
                    TimeZone timeZoneGMT = TimeZone.getTimeZone( "GMT" );
                    sdf.setTimeZone(timeZoneGMT);
                    try {
                        Date myDate = sdf.parse(postedDate);
                        long _postedDate = myDate.getTime();
                        long postedTimeDiff_in_seconds = (System.currentTimeMillis() - _postedDate) / 1000;
                        long postedTimeDiff_in_minutes = postedTimeDiff_in_seconds / 60;
                        long postedTimeDiff_in_hours = postedTimeDiff_in_minutes / 60;
                        long postedTimeDiff_in_days = postedTimeDiff_in_hours / 24;

                        String price;

                        if(currentJsonObject.has("price")){
                            price = "$".concat(String.format(locale, "%,d", currentJsonObject.getInt("price")));
                        } else {
                            price = "Unknown price";
                        }

                        if (postedTimeDiff_in_days >= 1) {
                            toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_days) + " days ago");
                        } else if (postedTimeDiff_in_hours >= 1) {
                            toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_hours) + " hours ago");
                        } else if (postedTimeDiff_in_minutes >= 1) {
                            toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_minutes) + " minutes ago");
                        } else if (postedTimeDiff_in_seconds >= 1) {
                            toAdd.setmTextBottomRight(String.valueOf(postedTimeDiff_in_seconds) + " seconds ago");
                        } else {
                            toAdd.setmTextBottomRight(price.concat( " \u2219 " + 0 + " seconds ago"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(currentJsonObject.has("categoryname")){
                    String price;
                    if(currentJsonObject.has("price")){
                        price = "$".concat(String.format(locale, "%,d", currentJsonObject.getInt("price")));
                    } else {
                        price = "Unknown price";
                    }
                    toAdd.setmTextTopRight(price);
                    toAdd.setmType(currentJsonObject.getString("categoryname"));
                }
                toAdd.setmObjectJSON(currentJsonObject.toString());
                currentVerticalListings.add(toAdd);
            }
            displayAuto(); // Display after all listings are loaded
        }
    }

    /**
     * Count step for Home, the same as getAutoResultsNumber: rows are the total below 200,
     * otherwise rows "100", start "0" and page 0. It then chains into getRealEstateResults.
     */
    private void getRealEstateResultsNumber(String url){
        progress.setTitle("Loading");
        progress.show();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status){
                Log.d("D","VerticalsResults debug getRealEstateResultsNumber Ajax Callback status = " + status.getCode()+" "+status.getMessage());
                switch(status.getCode()){
                    case(200):{
                        Log.d("D","VerticalsResults debug getRealEstateResultsNumber Ajax Callback json = " + json.toString());
                        try {
                            JSONObject jsonObj = json.getJSONObject("result");
                            int numberOfResults = jsonObj.getInt("total");

                            // Get the total number of results to create an additional query
                            SharedVariables.currentVerticalQuery.setmNumberOfResults(numberOfResults);
                            if(numberOfResults < 200){
                                SharedVariables.currentVerticalQuery.setmRows(String.valueOf(numberOfResults));
                            } else {
                                SharedVariables.currentVerticalQuery.setmRows("100");
                                SharedVariables.currentVerticalQuery.setmStart("0");
                                SharedVariables.currentVerticalQuery.setmCurrentPage(0);
                            }
                            SharedVariables.currentVerticalQuery.setmSort("dateentered+desc");
                            String resultsQuery = buildQuery();
                            Log.d("D", "current vertical query debug resultsQuery = " + resultsQuery);
                            getRealEstateResults(resultsQuery);
                        }catch(JSONException e){
                            Log.d("D", "VerticalsResults debug getRealEstateResultsNumber JSON Exception when calling createPropertyListings e = " + e);
                            e.printStackTrace();
                        }
                        
                    } break;
                    case (401):{
                        showErrorDialog(getString(R.string.errAuthApiKey));
                    } break;
                    case(AjaxStatus.NETWORK_ERROR):{
                        showErrorDialog(getString(R.string.err_internet_connection));
                    }break;
                    default: {

                    } break;
                }
            }
        };
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.KEY, extras));
        cb.header("Content-Type", (getApplicationContext()).getString(R.string.jsonContentType));
        if(url == null || url.equals("")){
            finish();
        } else {
            currentVerticalListings.clear();
            mAquery.ajax(url, JSONObject.class, cb);
        }
    }

    /**
     * Fetches Home items. On 200 it records a "Recent" search, stores the URL, builds the listings
     * and updates the header count.
     */
    private void getRealEstateResults(String url){
        Log.d("D","VerticalsResults debug getRealEstateResults url = " + url);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status){
                Log.d("D","VerticalsResults debug getListings Ajax Callback status = " + status.getCode()+" "+status.getMessage());
                switch(status.getCode()){
                    case(200):{
                        Log.d("D","VerticalsResults debug getListings Ajax Callback json = " + json.toString());
                        try {

                            // The recent-search label is the response's metadata title with the
                            // "You searched for: " prefix removed. For example, "You searched for:
                            // 2 bed flat" gives "2 bed flat". A response without metadata throws,
                            // and no listings are shown.
                            String query = json.getJSONObject("result").getJSONObject("metadata").
                                    getString("title").replace("You searched for: ", "");
                            FavoriteDBHandler.putSearch(query, "Recent", SharedVariables.currentVerticalQuery.getmParams().toString(),
                                    SharedVariables.currentVerticalQuery.getmRows(), SharedVariables.currentVerticalQuery.getmSort(),
                                    SharedVariables.currentVerticalQuery.getmStart(), mCurrentVertical);
                            setLastQueryString(url);
                            createPropertyListings(json);
                            setResultsInfo(currentVerticalListings.size());

                        } catch (JSONException e) {
                            Log.d("D", "VerticalsResults debug JSON Exception when calling createPropertyListings e = " + e);
                            e.printStackTrace();
                        }

                    } break;
                    case (401):{
                        showErrorDialog(getString(R.string.errAuthApiKey));
                    } break;
                    case(AjaxStatus.NETWORK_ERROR):{
                        showErrorDialog(getString(R.string.err_internet_connection));
                    }break;
                    default: {

                    } break;
                }
            }
        };
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.KEY, extras));
        cb.header("Content-Type", (getApplicationContext()).getString(R.string.jsonContentType));
        if(url.equals("")){
            finish();
        } else {
            currentVerticalListings.clear();
            mAquery.ajax(url, JSONObject.class, cb);
        }
    }

    /**
     * Loads Fair items for a category. When online, it fetches and also caches the response in
     * prefs (through Utils.cacheCategoryJSON) and in FavoriteDBHandler under "categoryId". When
     * offline, it uses cached text or shows a toast and finishes.
     */
    private void getFairResults(String url) throws JSONException {

        currentVerticalListings.clear();
        if(Utils.isNetworkAvailable(mContext)){
            mAquery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // A failed request delivers null JSON and is ignored, so the previous screen
                    // state remains.
                    if(json != null) {
                        Log.d("D", "VerticalsResults debug getFairResults = " + json);
                        try {
                            createFairListings(json);
                            Utils.cacheCategoryJSON(json, prefs, mAquery);
                            FavoriteDBHandler.putJSON(getIntent().getExtras().getString("categoryId"), json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        } else {
            Bundle intentExtras = getIntent().getExtras();
            // The prefs key is "category_" + categoryId + "_JSON", so id "42" reads
            // "category_42_JSON". An empty cached string counts as no cache.
            if(prefs.contains("category_" + intentExtras.getString("categoryId") + "_JSON")){
                Log.d("D", "verticalsResult loading cached item");

                // Load the category info from cache
                String cachedResult;
                if(prefs.contains("category_"+intentExtras.getString("categoryId")+"_JSON")){
                    cachedResult = prefs.getString("category_"+intentExtras.getString("categoryId")+"_JSON", "");
                } else {
                    cachedResult = FavoriteDBHandler.getJSON(intentExtras.getString("categoryId"));
                }

                if (!cachedResult.equals("")) {
                    JSONObject cachedJSON = new JSONObject(cachedResult);
                    createFairListings(cachedJSON);
                } else {
                    Toast.makeText(mContext, "Could not connect to server, please check connection and try again", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(mContext, "Could not connect to server, please check connection and try again", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Maps each Fair item into a listing, using "" for missing text fields. The description
     * becomes both title and top-left text. The result count is the list size, and displayVertical
     * then shows the items.
     */
    private void createFairListings(JSONObject json)throws JSONException {
        JSONArray items = json.getJSONObject("result").getJSONArray("items");
        for(int i = 0; i < items.length(); i++){
            JSONObject currentJsonObject = items.getJSONObject(i);
            VerticalListing toAdd = new VerticalListing();
            toAdd.setmTitle(currentJsonObject.has("description") ? currentJsonObject.getString("description") : "");
            toAdd.setmTextTopLeft(currentJsonObject.has("description") ? currentJsonObject.getString("description") : "");
            toAdd.setmTextTopRight(currentJsonObject.has("categoryname") ? currentJsonObject.getString("categoryname") : "");
            toAdd.setmTextBottomRight(currentJsonObject.has("subcategory") ? currentJsonObject.getString("subcategory") : "");
            toAdd.setmId(currentJsonObject.has("id") ? currentJsonObject.getString("id") : "");
            toAdd.setmUrl(currentJsonObject.has("url") ? currentJsonObject.getString("url") : "");
            toAdd.setmLatitude(currentJsonObject.has("latitude") ? currentJsonObject.getString("latitude") : "");
            toAdd.setmLongitude(currentJsonObject.has("longitude") ? currentJsonObject.getString("longitude") : "");
            // "image_low" and "image_high" are read without a has() check. An item missing either
            // throws and ends the loop, while items already added stay in the list.
            toAdd.setmImage(new ArrayList<String>(Arrays.asList(new String[] { currentJsonObject.getString("image_low"), currentJsonObject.getString("image_high") } )));
            toAdd.setmObjectJSON(currentJsonObject.toString());
            currentVerticalListings.add(toAdd);
        }
        SharedVariables.currentVerticalQuery.setmNumberOfResults(currentVerticalListings.size());
        displayVertical();
    }

    /**
     * Builds Home listings from result.items when status is "ok" and then calls displayRealEstate.
     * The bottom-left text is the first address line and the bottom-right text is the formatted
     * price.
     */
    private void createPropertyListings(JSONObject json) throws JSONException {
        JSONObject result;
        String status = json.getString("status");
        if(status.equals("ok")){
            Log.d("D", "VerticalsResults debug OK create object");
            result = json.getJSONObject("result");

            JSONArray items = result.getJSONArray("items");
            Log.d("D","VerticalsResults debug OK number of items = "+items.length());

            for(int i = 0; i < items.length(); i++){
                JSONObject currentJsonObject = items.getJSONObject(i);
                VerticalListing toAdd = new VerticalListing();
                if(currentJsonObject.has("heading")){
                    toAdd.setmTitle(currentJsonObject.getString("heading"));
                }
                if(currentJsonObject.has("latitude")){
                    toAdd.setmLatitude(String.valueOf(currentJsonObject.getDouble("latitude")));
                }
                if(currentJsonObject.has("longitude")){
                    toAdd.setmLongitude(String.valueOf(currentJsonObject.getDouble("longitude")));
                }
                if(currentJsonObject.has("dateentered")){
                    toAdd.setmDate(currentJsonObject.getString("dateentered"));
                }
                if(currentJsonObject.has("description")){
                    toAdd.setmDescription(currentJsonObject.getString("description"));
                }
                if(currentJsonObject.has("id")){
                    toAdd.setmId(String.valueOf(currentJsonObject.getInt("id")));
                }
                if(currentJsonObject.has("url")){
                    toAdd.setmUrl(currentJsonObject.getString("url"));
                }
                if(currentJsonObject.has("images")){
                    JSONArray images = (JSONArray)currentJsonObject.get("images");
                    ArrayList<String> imageArray = new ArrayList<String>();
                    for(int j = 0; j < images.length(); j++){
                        String currentImage = images.getString(j);
                        if(currentImage.contains("&w=200")){
                            currentImage = currentImage.replace("&w=200", "&w=400");
                        }
                        if(!currentImage.startsWith("http")){
                            imageArray.add("http://" + currentImage);
                        } else {
                            imageArray.add(currentImage);
                        }
                    }
                    toAdd.setmImage(imageArray);
                }
                if(currentJsonObject.has("city")){
                    toAdd.setmTextTopLeft(currentJsonObject.getString("city"));
                }
                if(currentJsonObject.has("address1")){
                    toAdd.setmTextBottomLeft(currentJsonObject.getString("address1"));
                }
                if(currentJsonObject.has("mileage")){
                    toAdd.setMileage(currentJsonObject.getString("mileage"));
                }
                // Mileage can also come from the "Attributes" array entry whose "displayas" is
                // "Mileage"; the last such entry wins. It is used only when getMileage() is still
                // empty, so a top-level "mileage" value takes precedence.
                if(currentJsonObject.has("Attributes")){
                    String mileage = "";
                    try {
                        JSONArray list = currentJsonObject.getJSONArray("Attributes");
                        for (int j = 0; j < list.length(); j++) {
                            JSONObject temp = list.getJSONObject(j);
                            if (temp.has("displayas") && temp.has("value")) {
                                if (temp.getString("displayas").equals("Mileage")) {
                                    mileage = temp.getString("value");
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if(toAdd.getMileage().equals("")){
                        toAdd.setMileage(mileage);
                    }
                }
                if(currentJsonObject.has("price")){
                    toAdd.setmTextBottomRight("$".concat(String.format(locale, "%,d", currentJsonObject.getInt("price"))));
                }
                if(currentJsonObject.has("categoryname")){
                    toAdd.setmTextTopRight(currentJsonObject.getString("categoryname"));
                    toAdd.setmType(currentJsonObject.getString("categoryname"));
                }
                toAdd.setmObjectJSON(currentJsonObject.toString());
                currentVerticalListings.add(toAdd);
            }
            displayRealEstate(); // Display after all listings are loaded
        }

    }

    public void setLastQueryString(String url){
        lastQueryString = url;
    }

    /**
     * Static, so it finds results_info through the window of the current instance. It colours the
     * text by vertical and writes either "Latest …" or the decoded search term, followed by the
     * count. Fair matches no case and gets no colour.
     */
    public static void setResultsInfo(int numberOfResults){
        TextView results_info = (TextView) ((ViewGroup) getInstance().getWindow().getDecorView()).findViewById(R.id.results_info);
        switch(mCurrentVertical){
            case("Auto"):{
                results_info.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_800));
            }break;
            case("Job"):{
                results_info.setTextColor(ContextCompat.getColor(mContext, R.color.md_purple_800));
            }break;
            case("Home"):{
                results_info.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_800));
            }break;
        }
        // Without "term" or "keywords" the header is generic, for example "Latest Cars - 25
        // Results". Otherwise the term is URL-decoded, so "red+car" with 12 gives "red car - 12
        // Results"; "term" wins over "keywords".
        if(!SharedVariables.currentVerticalQuery.getmParams().containsKey("term")
                && !SharedVariables.currentVerticalQuery.getmParams().containsKey("keywords")){

            switch(mCurrentVertical){
                case("Auto"):{
                    results_info.setText("Latest Cars" + " - " + numberOfResults + " Results");
                } break;
                case("Job"):{
                    results_info.setText("Latest Jobs" + " - " + numberOfResults + " Results");
                } break;
                case("Home"):{
                    results_info.setText("Latest Properties" + " - " + numberOfResults + " Results");
                } break;
            }
        } else {
            String term = SharedVariables.currentVerticalQuery.getmParams().containsKey("term")
                    ? SharedVariables.currentVerticalQuery.getmParams().get("term")
                    : SharedVariables.currentVerticalQuery.getmParams().get("keywords");
            try {
                if(mCurrentVertical.equals("Job")) {
                    results_info.setText(URLDecoder.decode(term, "UTF-8") + " - " + numberOfResults + " Results");
                } else {
                    results_info.setText(URLDecoder.decode(term, "UTF-8") + " - " + numberOfResults + " Results");
                }
            }catch(UnsupportedEncodingException e){
                e.printStackTrace();
                Log.d("D","PARAMS = "+SharedVariables.currentVerticalQuery.getmParams().get("term"));

            }
        }

    }

    /**
     * Pager adapter with two pages: a ResultList fragment at position 0 and a ResultMap fragment
     * at 1. FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem
     * only for a position that has none yet.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:

                    return ResultList.newInstance("ResultList, Instance 1");
                case 1: {

                    return ResultMap.newInstance("ResultMap, Instance 1");
                }
                default:

                    return ResultList.newInstance("ResultList, Default");
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
