/*
 * Holds helpers that prefetch a listing's images into the AQuery cache, check connectivity, and
 * fetch and store a category's JSON. cacheImages and cacheCategoryJSON start asynchronous AQuery
 * requests and return at once. Their results end up in the AQuery image cache or, for category
 * JSON, in SharedPreferences and FavoriteDBHandler. isNetworkAvailable stands alone and only reads
 * the system's connectivity state.
 */
package com.telsavio.gridview.app.module.verticals.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {


    /**
     * Switches each image URL's width-400 variant to 800 before looking it up and downloading it,
     * so cached entries match the larger size. It then caches a static map centred and marked at
     * the listing's coordinates in the same way. A download starts only when no cached bitmap
     * exists for that exact URL.
     */
    static void cacheImages(final VerticalListing verticalListing, Context mContext) {
        AQuery mAquery = new AQuery(mContext);
        // Sets AQuery's process-wide limit on concurrent network requests to 50, which also
        // affects every later AQuery request.
        AjaxCallback.setNetworkLimit(50);

        // An empty image list skips straight to the map step.
        if (verticalListing.getmImage().size() > 0) {

            for (int i=0; i<verticalListing.getmImage().size(); i++) {

                Log.d("D","Cache Image for Favorite = " +verticalListing.getmImage().get(i).replace("&w=400", "&w=800"));

                //Just check if the image is already cached, if not, cache it
                Bitmap preset = mAquery.getCachedImage(verticalListing.getmImage().get(i).replace("&w=400", "&w=800"));

                if (preset == null) {

                    Log.d("D","Cache Image for Favorite, need to download");
                    // The fetched bitmap is not used here; the request is made only so that AQuery
                    // fetches it.
                    mAquery.ajax(verticalListing.getmImage().get(i).replace("&w=400", "&w=800"), Bitmap.class, 0, new AjaxCallback<Bitmap>() {
                        @Override
                        public void callback(String url, Bitmap object, AjaxStatus status) {
                            super.callback(url, object, status);
                        }
                    });
                } else {
                    Log.d("D","Cache Image for Favorite, already downloaded");
                }
            }
        }

        //Cache the static map image
        String staticMapUrl = "https://maps.googleapis.com/maps/api/staticmap?size=800x600&zoom=14&" +
                "center=" + verticalListing.getmLatitude() + "," + verticalListing.getmLongitude() +
                "&markers=color:red|" + verticalListing.getmLatitude() + ","+verticalListing.getmLongitude() +
                "&key=YOUR_API_KEY";
        // The logged URL is cut at "&key=" so that the key is not written to the log.
        Log.d("D","Cache Image for Favorite staticMapUrl staticMapUrl = " +staticMapUrl.substring(0, staticMapUrl.indexOf("&key=")));
        //Just check if the image is already cached, if not, cache it
        Bitmap preset = mAquery.getCachedImage(staticMapUrl);

        if (preset == null) {

            Log.d("D","Cache Image for Favorite, need to download map");
            mAquery.ajax(staticMapUrl, Bitmap.class, 0, new AjaxCallback<Bitmap>() {
                @Override
                public void callback(String url, Bitmap object, AjaxStatus status) {
                    super.callback(url, object, status);
                }
            });
        } else {
            Log.d("D","Cache Image for Favorite, already downloaded map");
        }
    }
    /**
     * Returns true only when a context is given and the active network reports itself connected. A
     * null context, no active network, or a network that is still connecting all yield false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        boolean available = false;
        if (mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    available = true;
                }
            }
        }
        return available;
    }

    /**
     * Reads categoryId, throwing JSONException if it is absent, and requests search results for
     * it. On success it stores the response both in prefs and through FavoriteDBHandler.putJSON,
     * keyed by the id; an id of "12" uses the prefs key "category_12_JSON".
     */
    public static void cacheCategoryJSON(JSONObject json, final SharedPreferences prefs, final AQuery mAquery) throws JSONException {
        final String categoryId = json.getString("categoryId");
        String urlToCall = "http://api.rssreader.example/coordinates/search.php?term=" + categoryId;

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                // A null json means the request failed or did not return JSON, so nothing is
                // stored and any earlier cached copy stays in place.
                if (json != null) {
                    Log.d("D","cacheCategoryJSON category_" + categoryId +"_JSON = " +json);
                    // apply writes asynchronously, so the callback does not wait on disk.
                    prefs.edit().putString("category_" + categoryId + "_JSON", json.toString()).apply();
                    FavoriteDBHandler.putJSON(categoryId, json.toString());
                }

            }
        };

        mAquery.ajax(urlToCall, JSONObject.class, cb);
    }

}
