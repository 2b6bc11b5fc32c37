/*
 * Shows search results in a swipeable list and fetches more pages as the user scrolls to the
 * bottom. onCreateView copies VerticalsResults.currentVerticalListings into
 * SharedVariables.mCurrentVerticalListings and binds that list through the static resultAdapter.
 * It then wires three things: swipe menus with share and favorite items, row clicks that open
 * VerticalsDetail, and an end-of-list scroll check. The scroll check sets
 * SharedVariables.isLoadingMoreItems and calls addMoreItems, which sends a keyed request to
 * VerticalsResults.buildQueryNextPage() for the matching vertical. Each callback passes the JSON
 * to one of three mapping methods; on an ok status these append VerticalListing rows, hide the
 * ProgressDialog and clear the flag. The vertical, the listings and the favorites all live in
 * static fields on VerticalsResults and SharedVariables, so other screens see the same data.
 */
package com.telsavio.gridview.app.module.verticals.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsDetail;
import com.telsavio.gridview.app.module.verticals.VerticalsResources;
import com.telsavio.gridview.app.module.verticals.VerticalsResults;
import com.telsavio.gridview.app.module.verticals.adapters.ResultListAdapter;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the result list. Apart from the static adapter it keeps no listing data of its own
 * and reads everything from SharedVariables and VerticalsResults, so those must be filled before
 * its view is created.
 */
public class ResultList extends Fragment {
    Context mContext;
    AQuery mAquery;
    /**
     * Search mode from the intent's searchMode extra. It stays null when the intent carries no
     * extras, and onResume compares it against searchModeFavorites.
     */
    String mMode;
    boolean loadMore = false;
    String lastQueryString;
    public SwipeMenuListView result_list_view;
    /**
     * Static, so it outlives this instance and can be read as ResultList.resultAdapter. The Auto
     * and Job favorite handlers replace it with a new adapter built over the same list.
     */
    public static ResultListAdapter resultAdapter;
    /**
     * One dialog is reused for every page fetch: each addMoreItems method shows it, and the
     * callbacks or mapping methods hide it.
     */
    ProgressDialog progress;
    /**
     * Intent extra indexItemExtra, passed unchanged to VerticalsResources.getResource when the
     * Authorization header is built. It is null when the intent carries no extras or lacks this
     * key.
     */
    HashMap<String, String> extras;
    /**
     * First configured locale of the device. It is used both to parse listing dates and to format
     * prices with grouping separators.
     */
    private Locale locale;

    /**
     * Makes a shallow copy: a new ArrayList holding the same VerticalListing references in the
     * same order. Adding or removing rows later leaves the source untouched, but edits to an item
     * are seen through both lists. A null list throws NullPointerException from the for-each.
     */
    private ArrayList<VerticalListing> cloneList(ArrayList<VerticalListing> list) {
        ArrayList<VerticalListing> clonedList = new ArrayList<VerticalListing>();
        for (VerticalListing item : list) {
            clonedList.add(item);
        }
        return clonedList;
    }

    /**
     * Builds the view and every listener. Each handler below looks up
     * SharedVariables.mCurrentVerticalListings by the position the ListView reports, so that list
     * and the adapter rows must stay in step.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_result_list, container, false);
        // The context is taken once the fragment is attached; the dialog, the favorite handlers
        // and the key lookups reuse it later.
        mContext = getContext();
        mAquery = new AQuery(getActivity());
        progress = new ProgressDialog(mContext);
        if (getActivity().getIntent().getExtras() != null) {
            // Unchecked cast: the Serializable extra is assumed to be a String-to-String map. If
            // the intent has extras but not this key, extras stays null.
            extras = (HashMap<String, String>) getActivity().getIntent().getSerializableExtra("indexItemExtra");
        }

        // API 24 added a locale list, and its first entry is the primary locale. Older releases
        // only expose the single deprecated field.
        if(Build.VERSION.SDK_INT >= 24){
            locale = getResources().getConfiguration().getLocales().get(0);
        }
        else{
            //noinspection deprecation
            locale = getResources().getConfiguration().locale;
        }

        // Each creation of the view replaces the shared list with a fresh copy of the current
        // results. Every handler below indexes this copy, not
        // VerticalsResults.currentVerticalListings.
        SharedVariables.mCurrentVerticalListings = cloneList(VerticalsResults.currentVerticalListings);
        Log.d("D", "resultListDebug mCurrentVerticalListings size = " + SharedVariables.mCurrentVerticalListings.size());
        result_list_view = (SwipeMenuListView) v.findViewById(R.id.result_list_view);

        // The adapter and the click handlers are given the same list object, so row positions and
        // list indexes agree.
        resultAdapter = new ResultListAdapter(getActivity(), R.id.result_list_view, SharedVariables.mCurrentVerticalListings);
        result_list_view.setAdapter(resultAdapter);

        if(getActivity().getIntent().getExtras() != null){
            mMode = getActivity().getIntent().getExtras().getString("searchMode");
        }

        // Only Home, Auto and Job get a swipe menu; any other vertical shows a plain list that
        // still opens details and loads pages. Switching on a null String throws
        // NullPointerException, so VerticalsResults.mCurrentVertical must be set before the view
        // is created.
        switch(VerticalsResults.mCurrentVertical){
            case "Home":
                result_list_view.setMenuCreator(getMenuCreator());
                result_list_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                        // The index follows the order in which getMenuCreator adds items: 0 is the
                        // share item and 1 is the favorite item.
                        switch (index) {
                            case 0:
                                // share
                                Toast.makeText(getActivity(), "Sharing " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();

                                // ACTION_SEND with text/plain lets the user pick any app that
                                // accepts shared text. The text is the title, a space, and a
                                // detail link ending in the listing id.
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");

                                shareIntent.putExtra(Intent.EXTRA_TEXT, SharedVariables.mCurrentVerticalListings.get(position).getmTitle() + " " + "http://www.listings-house.example/detail/" + SharedVariables.mCurrentVerticalListings.get(position).getmId());
                                startActivity(shareIntent);
                                break;
                            case 1:
                                // favorites
                                Toast.makeText(getActivity(), "Added to Favorites " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                Log.d("D", "resultListDebug FavoritesDebug add favorite mCurrentVerticalListings.get(index).getTitle() = " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle() + " position = " + position);

                                // Toggles membership in favoriteProperties, which is keyed by
                                // listing id: an id already present is deleted, and an absent one
                                // is added.
                                if(SharedVariables.favoriteProperties.containsKey(SharedVariables.mCurrentVerticalListings.get(position).getmId())){
                                    FavoriteDBHandler.deleteFavorite(SharedVariables.mCurrentVerticalListings.get(position), VerticalsResults.mCurrentVertical);
                                    try{
                                        // Updates the star on this row in place instead of
                                        // rebuilding the adapter. getViewByPosition returns null
                                        // on failure; the resulting NullPointerException is caught
                                        // and only logged, so the database change stands even if
                                        // the star is not updated.
                                        ImageView list_item_favorite_star = (ImageView) getViewByPosition(position, result_list_view).findViewById(R.id.list_item_favorite_star);
                                        list_item_favorite_star.setVisibility(View.INVISIBLE);
                                    }
                                    catch(Exception e){ Log.d("D", "resultListDebug FavoritesDebug remove favorite e = " + e); }
                                }
                                else{
                                    FavoriteDBHandler.putFavorite(SharedVariables.mCurrentVerticalListings.get(position), mContext, VerticalsResults.mCurrentVertical);
                                    try{
                                        ImageView list_item_favorite_star = (ImageView) getViewByPosition(position, result_list_view).findViewById(R.id.list_item_favorite_star);

                                        // Sets the star icon, tints it yellow and makes it
                                        // visible, the reverse of hiding it in the removal branch.
                                        list_item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                                        list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                                        list_item_favorite_star.setVisibility(View.VISIBLE);
                                    }
                                    catch(Exception e){ Log.d("D", "resultListDebug FavoritesDebug add favorite e = " + e); }
                                }
                                break;
                        }
                        return false;
                    }
                });
                break;
            case "Auto":
                result_list_view.setMenuCreator(getMenuCreator());
                result_list_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                        switch (index) {
                            case 0:
                                // share
                                Toast.makeText(getActivity(), "Sharing " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();

                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");

                                shareIntent.putExtra(Intent.EXTRA_TEXT, SharedVariables.mCurrentVerticalListings.get(position).getmTitle() + " " + "http://www.listings-car.example/detail/" + SharedVariables.mCurrentVerticalListings.get(position).getmId());
                                startActivity(shareIntent);
                                break;
                            case 1:
                                // favorites
                                Toast.makeText(getActivity(), "Added to Favorites " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                Log.d("D", "resultListDebug FavoritesDebug add favorite mCurrentVerticalListings.get(index).getTitle() = " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle() + " position = " + position);

                                // Same toggle as Home, but instead of editing one row it builds a
                                // new adapter over the same list and attaches it, so every visible
                                // row is bound again. The static resultAdapter then refers to the
                                // new adapter.
                                if(SharedVariables.favoriteProperties.containsKey(SharedVariables.mCurrentVerticalListings.get(position).getmId())){
                                    Toast.makeText(getActivity(), "Removed Favorites " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                    FavoriteDBHandler.deleteFavorite(SharedVariables.mCurrentVerticalListings.get(position), VerticalsResults.mCurrentVertical);
                                    try{
                                        resultAdapter = new ResultListAdapter(getActivity(), R.id.result_list_view, SharedVariables.mCurrentVerticalListings);
                                        result_list_view.setAdapter(resultAdapter);
                                    }
                                    catch(Exception e){ Log.d("D", "resultListDebug FavoritesDebug remove favorite e = " + e); }
                                }
                                else{
                                    Toast.makeText(getActivity(), "Added to Favorites " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                    FavoriteDBHandler.putFavorite(SharedVariables.mCurrentVerticalListings.get(position), mContext, VerticalsResults.mCurrentVertical);
                                    try{
                                        resultAdapter = new ResultListAdapter(getActivity(), R.id.result_list_view, SharedVariables.mCurrentVerticalListings);
                                        result_list_view.setAdapter(resultAdapter);
                                    }
                                    catch(Exception e){ Log.d("D", "resultListDebug FavoritesDebug add favorite e = " + e); }
                                }
                                break;
                        }
                        return false;
                    }
                });
                break;
            case "Job":
                result_list_view.setMenuCreator(getMenuCreator());
                result_list_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                        switch (index) {
                            case 0:
                                // share
                                Toast.makeText(getActivity(), "Sharing " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();

                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");

                                // Job shares build the link from the id with a fixed prefix and a
                                // fixed suffix, rather than the detail-path form used by Home and
                                // Auto.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, SharedVariables.mCurrentVerticalListings.get(position).getmTitle() + " " + "http://jobview.local-jobs.monster.com/Job-US-" + SharedVariables.mCurrentVerticalListings.get(position).getmId() + ".aspx");
                                startActivity(shareIntent);
                                break;
                            case 1:
                                // favorites
                                Log.d("D", "resultListDebug FavoritesDebug add favorite mCurrentVerticalListings.get(index).getTitle() = " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle() + " position = " + position);

                                // Job shows a single toast, chosen after checking the current
                                // favorite state, so its wording always matches the action taken.
                                if(SharedVariables.favoriteProperties.containsKey(SharedVariables.mCurrentVerticalListings.get(position).getmId())){
                                    Toast.makeText(getActivity(), "Removed Favorites " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                    FavoriteDBHandler.deleteFavorite(SharedVariables.mCurrentVerticalListings.get(position), VerticalsResults.mCurrentVertical);
                                    try{
                                        resultAdapter = new ResultListAdapter(getActivity(), R.id.result_list_view, SharedVariables.mCurrentVerticalListings);
                                        result_list_view.setAdapter(resultAdapter);
                                    }
                                    catch(Exception e){ Log.d("D", "resultListDebug FavoritesDebug remove favorite e = " + e); }
                                }
                                else{
                                    Toast.makeText(getActivity(), "Added to Favorites " + SharedVariables.mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                    FavoriteDBHandler.putFavorite(SharedVariables.mCurrentVerticalListings.get(position), mContext, VerticalsResults.mCurrentVertical);
                                    try{
                                        resultAdapter = new ResultListAdapter(getActivity(), R.id.result_list_view, SharedVariables.mCurrentVerticalListings);
                                        result_list_view.setAdapter(resultAdapter);
                                    }
                                    catch(Exception e){ Log.d("D", "resultListDebug FavoritesDebug add favorite e = " + e); }
                                }
                                break;
                        }
                        return false;
                    }
                });
                break;
        }

        // A row click opens the detail screen with the listing's stored JSON text and its type.
        // For rows added by this fragment these are the item's own JSON and its categoryname.
        result_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 Intent openDetail = new Intent(getActivity(), VerticalsDetail.class);
                 openDetail.putExtra("objectJSON", SharedVariables.mCurrentVerticalListings.get(position).getmObjectJSON());
                 openDetail.putExtra("objectType", SharedVariables.mCurrentVerticalListings.get(position).getmType());
                 startActivity(openDetail);
             }
        });

        // Only onScroll matters here; changes of scroll state are ignored.
        result_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page when the bottom is reached and the last page was full
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && !SharedVariables.isLoadingMoreItems && SharedVariables.mCurrentVerticalListings.size() % 25 == 0) {
                    // The flag is set before the request so repeated onScroll calls during a fetch
                    // do not start more fetches. It is cleared when a page whose "status" is "ok"
                    // has been appended or a page fails to parse; any other outcome leaves it set
                    // and no further page is requested.
                    SharedVariables.isLoadingMoreItems = true;
                    addMoreItems();
                }
            }
        });

        return v;
    }

    // newInstance constructor for creating fragment with arguments
    public static ResultList newInstance(String text) {
        ResultList f = new ResultList();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }

    /**
     * Builds the two swipe items in a fixed order, share then favorite, which the onMenuItemClick
     * handlers rely on as indexes 0 and 1. The share color follows
     * VerticalsResults.mCurrentVertical, read each time a menu is created; any other vertical gets
     * a fixed RGB color.
     */
    public SwipeMenuCreator getMenuCreator(){
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem shareItem = new SwipeMenuItem(getActivity());
                switch(VerticalsResults.mCurrentVertical){
                    case "Home":
                        shareItem.setBackground(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.md_green_400))); break;
                    case "Auto":
                        shareItem.setBackground(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.md_blue_400))); break;
                    case "Job":
                        shareItem.setBackground(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.md_purple_400))); break;
                    default:
                        shareItem.setBackground(new ColorDrawable(Color.rgb(0x4C, 0xAF, 0x50)));
                }
                // Both items use width 200, so the revealed menu is twice that wide.
                shareItem.setWidth(200);
                shareItem.setIcon(R.drawable.ic_social_share);

                menu.addMenuItem(shareItem);

                SwipeMenuItem favoriteItem = new SwipeMenuItem(getActivity());
                favoriteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0xEB, 0x3B)));
                favoriteItem.setWidth(200);
                favoriteItem.setIcon(R.drawable.ic_toggle_star);

                menu.addMenuItem(favoriteItem);
            }
        };
    }

    /**
     * Chooses the fetch by vertical, using either a static flag on SharedVariables or the intent's
     * verticalType extra. The three checks are independent, so when more than one holds, one
     * request per match is sent and they share the dialog and the loading flag. When none holds,
     * no request is sent.
     */
    public void addMoreItems(){
        Log.d("D", "resultListDebug addMoreItems current vertical query debug add More Items");
        String currentVertical = "";
        if(getActivity().getIntent().getExtras() != null){
            currentVertical = getActivity().getIntent().getExtras().getString("verticalType");
            Log.d("D", "resultListDebug addMoreItems current vertical = " + currentVertical);
        }

        // The flag and the extra are joined with or, so either one alone selects the Home fetch.
        // The null check covers an intent whose extras lack verticalType.
        if(SharedVariables.isHome || (currentVertical != null && currentVertical.equals("Home"))){
            addMoreItemsHome();
        }

        if(SharedVariables.isJob || (currentVertical != null && currentVertical.equals("Job"))){
            addMoreItemsJob();
        }

        if(SharedVariables.isAuto || (currentVertical != null && currentVertical.equals("Auto"))){
            addMoreItemsAuto();
        }
    }

    /**
     * On HTTP 200 the page is parsed, appended, and the new adapter count is reported through
     * setResultsInfo. Any other status only hides the dialog. A JSONException is printed, hides
     * the dialog and clears the loading flag.
     */
    private void addMoreItemsHome(){
        progress.setTitle("Loading");
        progress.show();

        // AQuery is built on VerticalsResults.mContext rather than this fragment's context. The
        // URL is whatever VerticalsResults.buildQueryNextPage() returns at the moment of the call.
        AQuery aquery = new AQuery(VerticalsResults.mContext);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("D", "url = " + url + " | status = " + status.getCode() + " | response = " + json);
                if(status.getCode() == 200){
                    try {
                        addVerticalsToListAuto(json);
                        VerticalsResults.setResultsInfo(resultAdapter.getCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progress.hide();
                        SharedVariables.isLoadingMoreItems = false;
                    }
                }
                else{
                    progress.hide();
                }
            }
        };

        // The Authorization value is key= followed by the REAL_ESTATE key resource, looked up with
        // the intent extras. Content-Type declares a UTF-8 JSON body.
        cb.header("Authorization", "key=" + VerticalsResources.getResource(mContext, VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.KEY, extras));
        cb.header("Content-Type", "application/json; charset=utf-8");
        // The request is asynchronous: this method returns at once and the callback runs later,
        // while the dialog stays visible.
        aquery.ajax(VerticalsResults.buildQueryNextPage(), JSONObject.class, cb);
    }

    /**
     * Same flow and outcomes as addMoreItemsHome; it differs only in the AUTO key resource and in
     * which mapping method the callback calls.
     */
    private void addMoreItemsAuto(){
        progress.setTitle("Loading");
        progress.show();

        AQuery aquery = new AQuery(VerticalsResults.mContext);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("D", "url = " + url + " | status = " + status.getCode() + " | response = " + json);
                if(status.getCode() == 200){
                    try {
                        addVerticalsToListHome(json);
                        // setResultsInfo receives the adapter's count after the append, so it
                        // covers every row shown, not just this page.
                        VerticalsResults.setResultsInfo(resultAdapter.getCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progress.hide();
                        SharedVariables.isLoadingMoreItems = false;
                    }
                }
                else{
                    progress.hide();
                }
            }
        };

        cb.header("Authorization", "key=" + VerticalsResources.getResource(mContext, VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras));
        cb.header("Content-Type", "application/json; charset=utf-8");
        aquery.ajax(VerticalsResults.buildQueryNextPage(), JSONObject.class, cb);
    }

    /**
     * Requests the page as a String and parses it with new JSONObject inside the try, so a body
     * that is not valid JSON is handled like a mapping failure: printed, dialog hidden, flag
     * cleared. The JOBS key goes into Authorization, and an Accept header asks for JSON version
     * 1.0 instead of sending a Content-Type.
     */
    private void addMoreItemsJob(){
        progress.setTitle("Loading");
        progress.show();

        AQuery aquery = new AQuery(VerticalsResults.mContext);
        AjaxCallback<String> cb = new AjaxCallback<String>() {
            public void callback(String url, String response, AjaxStatus status) {
                Log.d("D", "url = " + url + " | status = " + status.getCode() + " | response = " + response);
                if(status.getCode() == 200){
                    try {
                        addVerticalsToListJob(new JSONObject(response));
                        VerticalsResults.setResultsInfo(resultAdapter.getCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progress.hide();
                        SharedVariables.isLoadingMoreItems = false;
                    }
                }
                else{
                    progress.hide();
                }
            }
        };

        cb.header("Authorization", "key=" + VerticalsResources.getResource(mContext, VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.KEY, extras));
        cb.header("Accept", "application/json; version=1.0;");
        // String.class makes AQuery return the raw body, which the callback parses itself.
        aquery.ajax(VerticalsResults.buildQueryNextPage(), String.class, cb);
    }

    /**
     * Maps result.items from an ok response into VerticalListing rows and appends each one to
     * resultAdapter. A missing status, result or items key throws JSONException out to the
     * callback, which does the cleanup. A status other than ok adds nothing and leaves both the
     * dialog and the flag as they were.
     */
    private void addVerticalsToListAuto(JSONObject json) throws JSONException{
        Log.d("D", "addVerticalsToListAuto = " + json.toString());

        String status = json.getString("status");

        if(status.equals("ok")){//if status is ok
            Log.d("D", "VerticalsResults debug OK create object");
            JSONObject result = json.getJSONObject("result");
            JSONArray items = result.getJSONArray("items");

            for(int i = 0; i < items.length(); i++){
                JSONObject currentJsonObject = items.getJSONObject(i);

                VerticalListing toAdd = new VerticalListing();

                if(currentJsonObject.has("heading")){
                    toAdd.setmTitle(currentJsonObject.getString("heading"));
                }
                if(currentJsonObject.has("description")){
                    toAdd.setmDescription(currentJsonObject.getString("description"));
                }
                if(currentJsonObject.has("latitude")){
                    // Coordinates are read as numbers and stored as their String.valueOf text; for
                    // example, 40.5 becomes "40.5". A value that cannot be read as a number throws
                    // JSONException.
                    toAdd.setmLatitude(String.valueOf(currentJsonObject.getDouble("latitude")));
                }
                if(currentJsonObject.has("longitude")){
                    toAdd.setmLongitude(String.valueOf(currentJsonObject.getDouble("longitude")));
                }
                if(currentJsonObject.has("dateentered")){
                    toAdd.setmDate(currentJsonObject.getString("dateentered"));
                }
                if(currentJsonObject.has("id")){
                    // getInt needs a number or a numeric string for id. The stored id is its
                    // decimal text, which the favorite map and the share link both use.
                    toAdd.setmId(String.valueOf(currentJsonObject.getInt("id")));
                }
                if(currentJsonObject.has("url")){
                    toAdd.setmUrl(currentJsonObject.getString("url"));
                }
                if(currentJsonObject.has("images")){
                    // The cast requires images to be a JSON array; anything else throws
                    // ClassCastException and ends the page.
                    JSONArray images = (JSONArray)currentJsonObject.get("images");

                    ArrayList<String> imageArray = new ArrayList<>();
                    for(int j = 0; j < images.length(); j++){
                        String currentImage = images.getString(j);
                        if(currentImage.contains("&w=200")){
                            currentImage = currentImage.replace("&w=200", "&w=400");
                        }
                        if(!currentImage.startsWith("http")){
                            imageArray.add("http://" + currentImage);
                        }
                        else{
                            imageArray.add(currentImage);
                        }
                    }

                    toAdd.setmImage(imageArray);
                }
                // Top-left starts as city, or heading when there is no city. The later heading
                // check overwrites it whenever heading exists, so city remains only when heading
                // is absent.
                if(currentJsonObject.has("city")){
                    toAdd.setmTextTopLeft(currentJsonObject.getString("city"));
                }
                else if(currentJsonObject.has("heading")){
                    toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                }
                if(currentJsonObject.has("make")){
                    toAdd.setmTextBottomLeft(currentJsonObject.getString("make"));
                }
                if(currentJsonObject.has("heading")){
                    toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                }

                // Unlike the has() checks above, dateentered is required here: without it
                // getString throws JSONException and the rest of the page is not mapped.
                String dateString = currentJsonObject.getString("dateentered");
                if(dateString != null){
                    // The pattern has no zone field, so the text is read as GMT. A parse failure
                    // is caught below, printed, and leaves the bottom-right text unset.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
                    TimeZone timezoneGMT = TimeZone.getTimeZone("GMT");
                    dateFormat.setTimeZone(timezoneGMT);

                    try {
                        Date testDate = dateFormat.parse(dateString);
                        long startDate = testDate.getTime();
                        // Each unit is truncated from the one below it. Example: 51 hours ago
                        // gives 183600 seconds, 3060 minutes, 51 hours and 2 days, so the text
                        // reads 2 days ago.
                        long elapsedSeconds = ((System.currentTimeMillis() - startDate) / 1000);
                        long elapsedMinutes = elapsedSeconds / 60;
                        long elapsedHours = elapsedMinutes / 60;
                        long elapsedDays = elapsedHours / 24;

                        String price;

                        if(currentJsonObject.has("price")){
                            // The price uses the locale's grouping; for example, 25000 becomes
                            // $25,000 in an English locale. getInt keeps only the integer part of
                            // a fractional price.
                            price = "$" + String.format(locale, "%,d", currentJsonObject.getInt("price"));
                        }
                        else{
                            price = "Unknown price";
                        }

                        // The largest whole unit wins. The price appears before 0 seconds ago only
                        // when less than a second has passed, or when the date lies in the future
                        // so that the difference is zero or negative.
                        if(elapsedDays >= 1){
                            toAdd.setmTextBottomRight(String.valueOf(elapsedDays) + " days ago");
                        }
                        else if(elapsedHours >= 1){
                            toAdd.setmTextBottomRight(String.valueOf(elapsedHours) + " hours ago");
                        }
                        else if(elapsedMinutes >= 1){
                            toAdd.setmTextBottomRight(String.valueOf(elapsedMinutes) + " minutes ago");
                        }
                        else if(elapsedSeconds >= 1){
                            toAdd.setmTextBottomRight(String.valueOf(elapsedSeconds) + " seconds ago");
                        }
                        else{
                            toAdd.setmTextBottomRight(price + " \u2219 0 seconds ago");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // categoryname decides both the row's type and whether top-right shows the price;
                // a listing without it gets neither.
                if(currentJsonObject.has("categoryname")){
                    String price;
                    if(currentJsonObject.has("price")){
                        price = "$" + String.format(locale, "%,d", currentJsonObject.getInt("price"));
                    }
                    else{
                        price = "Unknown price";
                    }
                    toAdd.setmTextTopRight(price);
                    toAdd.setmType(currentJsonObject.getString("categoryname"));
                }

                // The item's full JSON text is kept so the detail screen can be opened from it.
                toAdd.setmObjectJSON(currentJsonObject.toString());
                resultAdapter.add(toAdd);
            }
            // One notification after the whole page avoids a redraw per row. Hiding the dialog and
            // clearing the flag then let the next end-of-list scroll fetch again.
            resultAdapter.notifyDataSetChanged();
            progress.hide();
            SharedVariables.isLoadingMoreItems = false;
        }
    }

    /**
     * Maps an ok page in a property-style layout: address1 or make at bottom-left, price at
     * bottom-right, and categoryname at top-right and as the type, with no relative date text.
     * Errors are handled as in addVerticalsToListAuto: JSON errors leave the method, and a non-ok
     * status adds nothing.
     */
    private void addVerticalsToListHome(JSONObject json) throws JSONException{
        Log.d("D", "addVerticalsToListHome = " + json.toString());

        String status = json.getString("status");
        if(status.equals("ok")){//if status is ok
            JSONObject result = json.getJSONObject("result");
            JSONArray items = result.getJSONArray("items");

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
                if(currentJsonObject.has("images")){
                    JSONArray images = (JSONArray)currentJsonObject.get("images");

                    ArrayList<String> imageArray = new ArrayList<>();
                    for(int j = 0; j < images.length(); j++){
                        String currentImage = images.getString(j);
                        if(currentImage.contains("&w=200")){
                            currentImage = currentImage.replace("&w=200", "&w=400");
                        }
                        if(!currentImage.startsWith("http")){
                            imageArray.add("http://" + currentImage);
                        }
                        else{
                            imageArray.add(currentImage);
                        }
                    }

                    toAdd.setmImage(imageArray);
                }
                if(currentJsonObject.has("city")){
                    toAdd.setmTextTopLeft(currentJsonObject.getString("city"));
                }
                // address1 takes precedence; make is used only when there is no address.
                if(currentJsonObject.has("address1")){
                    toAdd.setmTextBottomLeft(currentJsonObject.getString("address1"));
                }
                else if(currentJsonObject.has("make")){
                    toAdd.setmTextBottomLeft(currentJsonObject.getString("make"));
                }
                if(currentJsonObject.has("mileage")){
                    toAdd.setMileage(currentJsonObject.getString("mileage"));
                }
                // Mileage falls back to the Attributes array, where the loop keeps the value of
                // the last entry whose displayas is Mileage. Any exception while reading the array
                // is printed and leaves mileage as "". The fallback is written only when the
                // listing's mileage still reads as "", so a top-level mileage wins.
                if(currentJsonObject.has("Attributes")){
                    String mileage = "";
                    try{
                        JSONArray test = currentJsonObject.getJSONArray("Attributes");
                        Log.d("D", "resultListDebug ObjectFactory Debug Attributes JSONArray = " + test.get(1));
                        JSONArray list = currentJsonObject.getJSONArray("Attributes");
                        for(int j = 0; j < list.length(); j++){
                            JSONObject temp = list.getJSONObject(j);
                            if(temp.has("displayas") && temp.has("value")){
                                if(temp.getString("displayas").equals("Mileage")){
                                    mileage = temp.getString("value");
                                }
                            }
                        }
                    }
                    catch(Exception e){ e.printStackTrace(); }

                    if(toAdd.getMileage().equals("")){
                        toAdd.setMileage(mileage);
                    }

                }
                if(currentJsonObject.has("price")){
                    // Example: a price of 349900 becomes $349,900 in an English locale.
                    toAdd.setmTextBottomRight("$" + String.format(locale, "%,d", (currentJsonObject.getInt("price"))));
                }
                if(currentJsonObject.has("categoryname")){
                    toAdd.setmTextTopRight(currentJsonObject.getString("categoryname"));
                    toAdd.setmType(currentJsonObject.getString("categoryname"));
                }

                toAdd.setmObjectJSON(currentJsonObject.toString());
                resultAdapter.add(toAdd);
            }

            resultAdapter.notifyDataSetChanged();

            progress.hide();
            SharedVariables.isLoadingMoreItems = false;
        }
    }

    /**
     * Maps job results, which arrive either as result.items or as a single object held in result
     * itself. Every row starts with Unknown Salary as its description and keeps it unless a
     * non-empty description arrives. Bad coordinates become 0, and an unparsable date empties the
     * bottom-right text instead of failing the row.
     */
    private void addVerticalsToListJob(JSONObject json) throws JSONException{
        Log.d("D", "addVerticalsToListJob = " + json.toString());

        String status = json.getString("status");
        if(status.equals("ok")){//if status is ok
            JSONObject result = json.getJSONObject("result");

            // Anything thrown while reading items or mapping a row jumps to the catch below, which
            // chooses between keeping a partial page and reading the single-object form.
            try {
                JSONArray items = result.getJSONArray("items");
                for(int i = 0; i < items.length(); i++){
                    JSONObject currentJsonObject = items.getJSONObject(i);
                    VerticalListing toAdd = new VerticalListing();

                    if(currentJsonObject.has("heading")){
                        toAdd.setmTitle(currentJsonObject.getString("heading"));
                    }

                    // Set before the other fields so that a listing without a usable description
                    // still shows text.
                    toAdd.setmDescription("Unknown Salary");

                    try {
                        if(currentJsonObject.has("latitude")){
                            toAdd.setmLatitude(String.valueOf(currentJsonObject.getDouble("latitude")));
                        }
                    } catch (Exception e) {
                        // getDouble throws for a value that is not numeric; the coordinate is then
                        // stored as 0.
                        toAdd.setmLatitude("0");
                    }

                    try {
                        if(currentJsonObject.has("longitude")){
                            toAdd.setmLongitude(String.valueOf(currentJsonObject.getDouble("longitude")));
                        }
                    } catch (Exception e) {
                        toAdd.setmLongitude("0");
                    }

                    if(currentJsonObject.has("dateentered")){
                        toAdd.setmDate(currentJsonObject.getString("dateentered"));
                    }
                    if(currentJsonObject.has("id")){
                        // Job ids are read as strings, so non-numeric ids are kept exactly as
                        // sent.
                        toAdd.setmId(String.valueOf(currentJsonObject.getString("id")));
                    }
                    if(currentJsonObject.has("url")){
                        toAdd.setmUrl(String.valueOf(currentJsonObject.getString("url")));
                    }
                    if(currentJsonObject.has("images")){
                        JSONArray images = (JSONArray)currentJsonObject.get("images");

                        ArrayList<String> imageArray = new ArrayList<>();
                        for(int j = 0; j < images.length(); j++){
                            String currentImage = images.getString(j);
                            if(currentImage.contains("&w=200")){
                                currentImage = currentImage.replace("&w=200", "&w=400");
                            }
                            if(!currentImage.startsWith("http")){
                                imageArray.add("http://" + currentImage);
                            }
                            else{
                                imageArray.add(currentImage);
                            }
                        }

                        toAdd.setmImage(imageArray);
                    }
                    if(currentJsonObject.has("city")){
                        toAdd.setmTextTopLeft(currentJsonObject.getString("city"));
                    }
                    else if(currentJsonObject.has("heading")){
                        toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                    }
                    if(currentJsonObject.has("make")){
                        toAdd.setmTextBottomLeft(currentJsonObject.getString("make"));
                    }
                    if(currentJsonObject.has("heading")){
                        toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                    }

                    String dateString = currentJsonObject.getString("dateentered");
                    if(dateString != null){
                        // Job dates use month/day/year with no time, so elapsed time counts from
                        // midnight GMT of that day. For example, a listing dated today reads as
                        // the hours passed since that midnight.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", locale);
                        TimeZone timezoneGMT = TimeZone.getTimeZone("GMT");
                        dateFormat.setTimeZone(timezoneGMT);

                        try {
                            Date testDate = dateFormat.parse(dateString);
                            long startDate = testDate.getTime();
                            long elapsedSeconds = ((System.currentTimeMillis() - startDate) / 1000);
                            long elapsedMinutes = elapsedSeconds / 60;
                            long elapsedHours = elapsedMinutes / 60;
                            long elapsedDays = elapsedHours / 24;

                            String price;

                            if(currentJsonObject.has("price")){
                                price = "$" + String.format(locale, "%,d", currentJsonObject.getInt("price"));
                            }
                            else{
                                price = "Unknown price";
                            }

                            if(elapsedDays >= 1){
                                toAdd.setmTextBottomRight(String.valueOf(elapsedDays) + " days ago");
                            }
                            else if(elapsedHours >= 1){
                                toAdd.setmTextBottomRight(String.valueOf(elapsedHours) + " hours ago");
                            }
                            else if(elapsedMinutes >= 1){
                                toAdd.setmTextBottomRight(String.valueOf(elapsedMinutes) + " minutes ago");
                            }
                            else if(elapsedSeconds >= 1){
                                toAdd.setmTextBottomRight(String.valueOf(elapsedSeconds) + " seconds ago");
                            }
                            else{
                                toAdd.setmTextBottomRight(price + " \u2219 0 seconds ago");
                            }

                        } catch (Exception e) {
                            // A date that does not match the pattern leaves the bottom-right text
                            // empty instead of dropping the row.
                            toAdd.setmTextBottomRight("");
                        }
                    }

                    if(currentJsonObject.has("categoryname")){
                        String price;
                        if(currentJsonObject.has("price")){
                            price = "$" + String.format(locale, "%,d", currentJsonObject.getInt("price"));
                        }
                        else{
                            price = "Unknown price";
                        }
                        toAdd.setmTextTopRight(price);
                        toAdd.setmType(currentJsonObject.getString("categoryname"));
                    }

                    //add description for list view display
                    if(currentJsonObject.has("description")){
                        String description = currentJsonObject.getString("description");
                        // An empty description keeps the Unknown Salary default set above.
                        if(!description.equals("")){
                            toAdd.setmDescription(description);
                        }
                    }

                    toAdd.setmObjectJSON(currentJsonObject.toString());
                    resultAdapter.add(toAdd);
                }
            }
            catch(Exception e){ //only 1 item
                // optJSONArray returns null when items is absent or not an array, and only then is
                // result mapped as a single listing. Example: a result object with heading and id
                // but no items yields exactly one row.
                if(result.optJSONArray("items") != null){
                    // An item failed to map; keep the rows already added.
                    resultAdapter.notifyDataSetChanged();
                    progress.hide();
                    SharedVariables.isLoadingMoreItems = false;
                    return;
                }
                // Applies the same mapping as the loop body to result itself. Errors here are not
                // caught as a group, so a JSONException leaves the method and the callback does
                // the cleanup.
                JSONObject currentJsonObject = json.getJSONObject("result");
                VerticalListing toAdd = new VerticalListing();

                if(currentJsonObject.has("heading")){
                    toAdd.setmTitle(currentJsonObject.getString("heading"));
                }

                toAdd.setmDescription("Unknown Salary");

                try {
                    if(currentJsonObject.has("latitude")){
                        toAdd.setmLatitude(String.valueOf(currentJsonObject.getDouble("latitude")));
                    }
                } catch (Exception e1) {
                    toAdd.setmLatitude("0");
                }

                try {
                    if(currentJsonObject.has("longitude")){
                        toAdd.setmLongitude(String.valueOf(currentJsonObject.getDouble("longitude")));
                    }
                } catch (Exception e1) {
                    toAdd.setmLongitude("0");
                }

                if(currentJsonObject.has("dateentered")){
                    toAdd.setmDate(currentJsonObject.getString("dateentered"));
                }
                if(currentJsonObject.has("id")){
                    toAdd.setmId(String.valueOf(currentJsonObject.getString("id")));
                }
                if(currentJsonObject.has("url")){
                    toAdd.setmUrl(currentJsonObject.getString("url"));
                }
                if(currentJsonObject.has("images")){
                    JSONArray images = (JSONArray)currentJsonObject.get("images");

                    ArrayList<String> imageArray = new ArrayList<>();
                    for(int j = 0; j < images.length(); j++){
                        String currentImage = images.getString(j);
                        if(currentImage.contains("&w=200")){
                            currentImage = currentImage.replace("&w=200", "&w=400");
                        }
                        if(!currentImage.startsWith("http")){
                            imageArray.add("http://" + currentImage);
                        }
                        else{
                            imageArray.add(currentImage);
                        }
                    }

                    toAdd.setmImage(imageArray);
                }
                if(currentJsonObject.has("city")){
                    toAdd.setmTextTopLeft(currentJsonObject.getString("city"));
                }
                else if(currentJsonObject.has("heading")){
                    toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                }
                if(currentJsonObject.has("make")){
                    toAdd.setmTextBottomLeft(currentJsonObject.getString("make"));
                }
                if(currentJsonObject.has("heading")){
                    toAdd.setmTextTopLeft(currentJsonObject.getString("heading"));
                }

                String dateString = currentJsonObject.getString("dateentered");
                if(dateString != null){
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", locale);
                    TimeZone timezoneGMT = TimeZone.getTimeZone("GMT");
                    dateFormat.setTimeZone(timezoneGMT);

                    try {
                        Date testDate = dateFormat.parse(dateString);
                        long startDate = testDate.getTime();
                        long elapsedSeconds = ((System.currentTimeMillis() - startDate) / 1000);
                        long elapsedMinutes = elapsedSeconds / 60;
                        long elapsedHours = elapsedMinutes / 60;
                        long elapsedDays = elapsedHours / 24;

                        String price;

                        if(currentJsonObject.has("price")){
                            price = "$" + String.format(locale, "%,d", currentJsonObject.getInt("price"));
                        }
                        else{
                            price = "Unknown price";
                        }

                        if(elapsedDays >= 1){
                            toAdd.setmTextBottomRight(String.valueOf(elapsedDays) + " days ago");
                        }
                        else if(elapsedHours >= 1){
                            toAdd.setmTextBottomRight(String.valueOf(elapsedHours) + " hours ago");
                        }
                        else if(elapsedMinutes >= 1){
                            toAdd.setmTextBottomRight(String.valueOf(elapsedMinutes) + " minutes ago");
                        }
                        else if(elapsedSeconds >= 1){
                            toAdd.setmTextBottomRight(String.valueOf(elapsedSeconds) + " seconds ago");
                        }
                        else{
                            toAdd.setmTextBottomRight(price + " \u2219 0 seconds ago");
                        }

                    } catch (Exception e2) {
                        toAdd.setmTextBottomRight("");
                    }
                }

                if(currentJsonObject.has("categoryname")){
                    String price;
                    if(currentJsonObject.has("price")){
                        price = "$" + String.format(locale, "%,d", currentJsonObject.getInt("price"));
                    }
                    else{
                        price = "Unknown price";
                    }
                    toAdd.setmTextTopRight(price);
                    toAdd.setmType(currentJsonObject.getString("categoryname"));
                }

                //add description for list view display
                if(currentJsonObject.has("description")){
                    String description = currentJsonObject.getString("description");
                    if(!description.equals("")){
                        toAdd.setmDescription(description);
                    }
                }

                toAdd.setmObjectJSON(currentJsonObject.toString());
                resultAdapter.add(toAdd);
            }

            // Runs after either the full loop or the single-object path. The partial-page case has
            // already returned above after the same cleanup.
            resultAdapter.notifyDataSetChanged();
            progress.hide();
            SharedVariables.isLoadingMoreItems = false;
        }
    }

    // Returns the row view for a list position, whether or not it is on screen
    public View getViewByPosition(int pos, ListView listView) {
        // Example: first visible position 10 with 6 children gives a last position of 15; position
        // 12 maps to child 2, and position 20 is built by the adapter with no recycled view. Any
        // exception is printed and null is returned, so callers must handle null.
        View view = null;
        try {
            int firstListItemPosition = listView.getFirstVisiblePosition();
            int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition ) {
                view = listView.getAdapter().getView(pos, null, listView);
            } else {
                int childIndex = pos - firstListItemPosition;
                view = listView.getChildAt(childIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){ // this gets called when screens resize (landscape to portrait)
        super.onConfigurationChanged(newConfig);
        Log.d("D", "resultListDebug onConfigurationChanged");
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d("D", "resultListDebug onResume");
        // The constant-first equals copes with a null mMode. In favorites mode the rows are
        // redrawn from the current data on every resume.
        if("searchModeFavorites".equals(mMode)){
            resultAdapter.notifyDataSetChanged();
        }
    }

}
