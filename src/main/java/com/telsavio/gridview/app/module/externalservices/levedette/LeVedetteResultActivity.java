/*
 * Configures BaseResultActivity for one remote posts endpoint. init sets the base url and the
 * categories filter, the paging and sort methods build query fragments, and parseJson turns each
 * response into LeVedetteItem objects for the list and map fragments. parseJson also sets the
 * paging fields totalNumber, currentPage, itemsInPage and totalPages, and getNextPagingUrl
 * advances currentPage from there. addParamsToUrl keeps the categories filter on every request.
 * The open methods return intents for the detail screen and the saved-searches screen.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseResultActivity;
import com.telsavio.gridview.app.module.externalservices.base.fragments.MapFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class LeVedetteResultActivity extends BaseResultActivity<LeVedetteItem, LeVedetteListFragment, MapFragment> {
    /**
     * Returned by getLayoutType. The list fragment passes the same literal to its adapter.
     */
    public static final String LE_VEDETTE_LAYOUT = "leVedette";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadLogo(ImageView logo) {
        if (logo != null)
            Picasso.with(getApplicationContext()).load(R.drawable.text_banner).into(logo);
    }

    @Override
    protected void loadBackground(ImageView background) {
        //no background to show
    }

    @Override
    protected boolean isDefaultFilter(String key, String value) {
        // Only the pair categories=20, the one that init and addParamsToUrl always add, counts as
        // the default filter. Any other key or value does not.
        return "categories".equals(key) &&
                "20".equals(value);
    }

    @Override
    protected String getNextPagingUrl() {
        // Pre-increments currentPage. If parseJson set it to 1, the next call yields &page=2&. The
        // fragment is also stored in pagingUrl.
        pagingUrl = "&page=" + (++currentPage) + "&";
        return pagingUrl;
    }

    /**
     * Return url for the sorting field
     */
    @Override
    protected String getSortUrl() {
        // Both sortOrder and sortField must be set: desc and date give &order=desc&orderby=date&.
        // Otherwise sortUrl is cleared to an empty string.
        if (sortOrder != null && sortField != null) {
            sortUrl = "&order=" + sortOrder +  "&orderby=" + sortField + "&";
        } else
            sortUrl = "";
        return sortUrl;
    }

    @Override
    protected void init() {
        // Uses an empty auth key and seeds params with categories=20, so the filter is present
        // before the first request.
        authKey = "";
        url = "http://testwp.example/levedette/site/wp-json/api/v2/posts";
        params.put("categories","20");
    }

    @Override
    protected LeVedetteListFragment initFragmentList() {
        return new LeVedetteListFragment();
    }

    @Override
    protected MapFragment initFragmentMap() {
        return new LeVedetteMapFragment();
    }

    @Override
    public Intent openSearchesActivity() {
        return new Intent(this,LeVedetteSearchesActivity.class);
    }

    /**
     * This method is responsible to parse the data obtained from the requests and
     * create a list of BaseItems used by the listFragment and adapter.
     * @param json this data
     * @return list with the items
     */
    @Override
    protected ArrayList<LeVedetteItem> parseJson(String json) {
        try {
            JSONObject jsonRes = new JSONObject(json);
            String status = jsonRes.getString("status");
            // Only a status of ok, compared case-insensitively, is parsed. Any other status, or
            // any exception, yields an empty list. The paging fields then keep whatever values
            // they had when parsing stopped.
            if ("ok".equalsIgnoreCase(status)) {
                // Missing fields fall back as follows: total becomes the item count, start becomes
                // 1 and per_page becomes the total. totalPages uses integer division, so total 45
                // with per_page 10 gives 4, and a zero itemsInPage makes the division throw, which
                // ends in the empty-list return.
                JSONObject result = jsonRes.getJSONObject("result");
                JSONArray jsonResultItems = result.getJSONArray("items");
                //number of total results
                if (result.has("total"))
                    totalNumber = result.getInt("total");
                else
                    totalNumber = jsonResultItems.length();

                //number of current page
                if(result.has("start"))
                    currentPage = result.getInt("start");
                else
                    currentPage = 1;

                //number of items shown per page
                if (result.has("per_page"))
                    itemsInPage = result.getInt("per_page");
                else
                    itemsInPage = totalNumber;

                //calculate total pages
                totalPages = totalNumber / itemsInPage;
                return parseJsonList(jsonResultItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    protected ArrayList<LeVedetteItem> parseJsonList(JSONArray jsonArray) {
        ArrayList<LeVedetteItem> items = new ArrayList<>();

        for (int j = 0; j < jsonArray.length(); j++) {
            try {
                JSONObject currentJsonObject = jsonArray.getJSONObject(j);
                LeVedetteItem item = new LeVedetteItem();
                // Every key is optional. When a key is missing, the matching setter is not called.
                if (currentJsonObject.has("heading"))
                    item.setTitle(currentJsonObject.getString("heading"));

                if (currentJsonObject.has("dateentered"))
                    item.setDate(currentJsonObject.getString("dateentered"));

                if (currentJsonObject.has("description"))
                    item.setSummary(Jsoup.parse(currentJsonObject.getString("description")).text());

                if (currentJsonObject.has("id"))
                    item.setId(String.valueOf(currentJsonObject.getInt("id")));

                // The images value is read with getString and stored as the only entry of the
                // image list.
                if (currentJsonObject.has("images")) {
                    ArrayList<String> imageArray = new ArrayList<>();
                    imageArray.add(currentJsonObject.getString("images"));
                    item.setImage(imageArray);
                }
                // Latitude and longitude are each taken from the first string of an array and
                // parsed as a double, so ["45.46"] gives 45.46. A JSONException here is swallowed
                // and the item keeps its other fields. A NumberFormatException from parseDouble
                // reaches the outer catch instead and drops the whole item.
                if (currentJsonObject.has("meta")) {
                    try {
                        JSONObject objMeta = currentJsonObject.getJSONObject("meta");
                        //location of the item, used to show the correct pin location on map
                        if (objMeta.has("latitude"))
                            item.setLatitude(Double.parseDouble(objMeta.getJSONArray("latitude").getString(0)));

                        if (objMeta.has("longitude"))
                            item.setLongitude(Double.parseDouble(objMeta.getJSONArray("longitude").getString(0)));
                    } catch (JSONException e) {
                        // nothing
                    }
                }
                // Category names are joined with commas, so entries named A and B give A,B.
                if (currentJsonObject.has("categories")) {
                    JSONArray list = currentJsonObject.getJSONArray("categories");
                    StringBuilder category = new StringBuilder();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject c = list.getJSONObject(i);
                        if (c.has("name")) {
                            category.append(c.getString("name")).append(i < list.length() - 1 ? "," : "");
                        }
                    }
                    item.setCategory(category.toString());
                }
                // Keeps the whole source object as text on the item.
                item.setJson(currentJsonObject.toString());
                items.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    @Override
    protected String addParamsToUrl(String url, boolean page) {
        // Makes sure categories=20 is in the url. If the base result has no categories substring,
        // a ? is added when none is present, then categories=20 is appended, so base/posts becomes
        // base/posts?categories=20. The pair is also put back into params. The test is a plain
        // substring match on categories.
        String ret = super.addParamsToUrl(url,page);
        if (!ret.contains("categories")) {
            if (!ret.contains("?"))
                ret += "?";
            ret += "categories=20";
            params.put("categories","20");
        }
        return ret;
    }

    /**
     * @return intent to start the detail activity for this result
     */
    @Override
    public Intent openDetailsActivity() {
        return new Intent(this,LeVedetteDetailActivity.class);
    }

    @Override
    public String getLayoutType() {
        return LE_VEDETTE_LAYOUT;
    }
}
