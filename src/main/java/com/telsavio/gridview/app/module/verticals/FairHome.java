/*
 * Shows the Fair vertical's category list as a column of buttons, each opening VerticalsResults
 * for one category, plus a final button that opens the favorites view. onCreate sets up the
 * toolbar, background and favorites database, then picks a source for the category JSON. When the
 * network is available it fetches it asynchronously and caches it. Otherwise, or when the fetch
 * fails, it reads the cached copy. All paths end in createViews. If no usable JSON is found, a
 * toast is shown and the activity finishes.
 */
package com.telsavio.gridview.app.module.verticals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;
import com.telsavio.gridview.app.module.verticals.util.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FairHome extends AppCompatActivity {

    /**
     * Context, AQuery and preferences are kept as fields because the ajax callback, the click
     * listeners and loadCachedCategories all reuse them after onCreate returns.
     */
    Context mContext;
    AQuery mAquery;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair_home);
        mContext = this;
        mAquery = new AQuery(this);

        // The "enter2" preferences file holds the cached category response under "categoryJson";
        // every read path checks it before the database copy.
        prefs = mContext.getSharedPreferences("enter2", MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageButton back_button = (ImageButton) toolbar.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView background_image = (ImageView) findViewById(R.id.background_image);
        mAquery.id(background_image).image(
                VerticalsResources.getResource(getApplicationContext(),
                        VerticalsResources.ActionsAvailable.FAIR,
                        VerticalsResources.ViewsAvailable.BACKGROUND,
                        null));

        final LinearLayout layout = (LinearLayout) findViewById(R.id.options);

        // The favorites database lives in the app's private files directory. It is initialized
        // before any putJSON or getJSON call below. A failure is only logged, so execution
        // continues into those calls regardless.
        String favoritesDbPath = getFilesDir().getAbsolutePath() + File.separator + "favorites.db";
        Log.d("D", "1002 favoritesDbPath = " + favoritesDbPath);
        try {
            FavoriteDBHandler.initialize(favoritesDbPath);
        } catch (Exception e) {
            Log.d("D","Exception when initializing favorites database");
            e.printStackTrace();
        }

        // If our device is connected to the internet, grab source document
        if (Utils.isNetworkAvailable(mContext)) {
            // The query text is appended directly to the endpoint resource value with no separator
            // added here.
            String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.FAIR, VerticalsResources.ViewsAvailable.ENDPOINT, null) + "term=allcategory";

            // The request is asynchronous: onCreate returns before any category buttons exist in
            // this branch, and createViews runs later from the callback.
            mAquery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // A null result means the request failed. The cached categories are then
                    // loaded, as in the offline branch.
                    if(json != null){
                        Log.d("D", "FairHome Debug JSON = " + json);
                        try {
                            // Each item is checked for "categoryname" before anything is cached.
                            // For example, if item 2 of 5 lacks the key, getString throws, nothing
                            // is stored and the cached copy is loaded instead.
                            final JSONArray items = json.getJSONObject("result").getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                items.getJSONObject(i).getString("categoryname");
                            }
                            // The raw response is cached in two places, preferences and the
                            // database under key "9999". Readers prefer preferences and use the
                            // database only when that key is absent.
                            prefs.edit().putString("categoryJson",json.toString()).apply();
                            FavoriteDBHandler.putJSON("9999",json.toString());
                            createViews(items);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception in parsing, caching or building the views lands here,
                            // not only JSON errors.
                            loadCachedCategories();
                        }
                    } else {
                        loadCachedCategories();
                    }
                }
            });
        } else {
            //Look for data in preferences of device:
            try
            {
                String categoryJson;
                // Offline path: this repeats loadCachedCategories inline, preferences first, then
                // the database record "9999".
                if(prefs.contains("categoryJson")){
                    categoryJson = prefs.getString("categoryJson","");
                }
                else{
                    categoryJson = FavoriteDBHandler.getJSON("9999");
                }

                // An empty string is treated as "nothing cached", which ends the activity with a
                // toast.
                if(!categoryJson.equals("")){
                    final JSONArray items = new JSONObject(categoryJson).getJSONObject("result").getJSONArray("items");
                    createViews(items);
                }
                else
                {
                    Toast.makeText(mContext,"Could not connect to server, please check connection and try again", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            catch (JSONException e)
            {
                Toast.makeText(mContext,"Could not connect to server, please check connection and try again", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Fallback used by the online callback on a null response or any exception. It applies the
     * same source order and failure handling as the offline branch in onCreate.
     */
    private void loadCachedCategories() {
        try {
            String categoryJson;
            if(prefs.contains("categoryJson")){
                categoryJson = prefs.getString("categoryJson","");
            } else {
                categoryJson = FavoriteDBHandler.getJSON("9999");
            }
            if(!categoryJson.equals("")){
                createViews(new JSONObject(categoryJson).getJSONObject("result").getJSONArray("items"));
            } else {
                Toast.makeText(mContext,"Could not connect to server, please check connection and try again", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (JSONException e) {
            Toast.makeText(mContext,"Could not connect to server, please check connection and try again", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Adds one button per item in array order, then one favorites button last. Three categories
     * yield four buttons. A JSONException from an item propagates to the caller after the earlier
     * buttons were already added.
     */
    private void createViews(final JSONArray items) throws JSONException {
        LinearLayout options = (LinearLayout) findViewById(R.id.options);
        for(int i = 0; i < items.length(); i++){
            // Inflated with a null root and then attached with addView below.
            LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.fair_button, null);
            Button fair_button = (Button) view.findViewById(R.id.fair_button);
            fair_button.setText(items.getJSONObject(i).getString("categoryname"));

            // The loop index is copied into a final local so the listener can read this item from
            // the shared array when clicked.
            final int position = i;
            fair_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("verticalType", "Fair");
                        bundle.putString("searchMode", "searchModeNormal");
                        // If the item lacks "categoryId", the exception is caught below and no
                        // activity is started.
                        bundle.putString("categoryId", items.getJSONObject(position).getString("categoryId"));
                        bundle.putString("categoryname", items.getJSONObject(position).getString("categoryname"));

                        Intent search = new Intent(mContext, VerticalsResults.class);
                        search.putExtras(bundle);
                        startActivity(search);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            options.addView(view);
            // Each item is handed to Utils.cacheCategoryJSON with the preferences and AQuery
            // instance, after its button has been added.
            Utils.cacheCategoryJSON(items.getJSONObject(i),prefs,mAquery);
        }
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.fair_button, null);
        Button fair_button = (Button) view.findViewById(R.id.fair_button);
        // The label is the literal text "searchModeFavorites", the same string passed as the
        // search mode.
        fair_button.setText("searchModeFavorites");
        fair_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openResults = new Intent(mContext, VerticalsResults.class);
                Bundle bundle = new Bundle();
                bundle.putString("verticalType", "Fair");
                // Favorites mode sends no categoryId or categoryname, only the vertical type and
                // mode.
                bundle.putString("searchMode", "searchModeFavorites");
                openResults.putExtras(bundle);
                startActivity(openResults);
            }
        });
        options.addView(view);
    }
}
