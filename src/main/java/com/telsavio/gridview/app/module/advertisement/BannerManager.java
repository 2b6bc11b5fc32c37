package com.telsavio.gridview.app.module.advertisement;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsavio.gridview.app.module.verticals.util.Utils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Banner Manager is responsible for the instantiation and further usage of ads.
 * So the Ad Objects are managed by the banner management and are then integrated into the view hierarchy.
 */
public class BannerManager {

    private static final String TAG = "BANNER_MANAGER";

    private static final String JSON_AD_TYPE_VALUE_NATIVE_BANNER = "native";
    private static final String JSON_AD_TYPE_VALUE_BOTTOM_BANNER = "bottom_banner";
    private static final String JSON_AD_TYPE_VALUE_TOP_BANNER = "top_banner";
    private static final String JSON_TYPE = "type";
    private static final String JSON_URL = "url";
    private static final String JSON_AD_UNIT_ID = "adUnitId";

    private static BannerManager instance;
    /**
     * One banner per source and parent screen, so showing the same screen again reuses the same
     * view instead of creating and loading a new one, until release drops that screen's banners.
     */
    private Map<String, Map<String, Banner>> ads; //adUnitId/url -> parentName -> Banner
    private String defaultUnitId;
    private boolean topPositionEnabled;
    private boolean bottomPositionEnabled;

    private BannerManager() {
        this.topPositionEnabled = false;
        this.bottomPositionEnabled = false;
        ads = new HashMap<>();
    }

    /**
     * @return BannerManager instance
     */
    public static BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
        return instance;
    }

    /**
     * Init the banner manager
     *
     * @param defaultUnitId         default banner unit id
     * @param topPositionEnabled    "atf" enables the default banner in the top position
     * @param bottomPositionEnabled "btf" enables the default banner in the bottom position
     */
    public void init(String defaultUnitId, String topPositionEnabled, String bottomPositionEnabled) {
        // Only the exact strings "atf" and "btf" enable the default banner in a position. Any
        // other value, including null, leaves that position disabled.
        this.defaultUnitId = defaultUnitId;
        this.topPositionEnabled = "atf".equals(topPositionEnabled);
        this.bottomPositionEnabled = "btf".equals(bottomPositionEnabled);
    }

    public void showTop(String unitId, Context context, ViewGroup container, String parentName, String bgColor) {
        String url = "";
        String adUnitId = "";
        // unitId holds the banner json here. A top_banner url takes precedence; the native
        // adUnitId is looked up only when no url is found, so a url leaves adUnitId empty.
        if (StringUtils.isStringNullOrEmpty(url = isJsonContainsAppBanner(unitId, JSON_AD_TYPE_VALUE_TOP_BANNER, JSON_URL)))  {
            adUnitId = isJsonContainsAppBanner(unitId, JSON_AD_TYPE_VALUE_NATIVE_BANNER, JSON_AD_UNIT_ID);
        }
        show(context, container, parentName, bgColor, url, adUnitId, topPositionEnabled);
    }

    public void showBottom(String unitId, Context context, ViewGroup container, String parentName, String bgColor) {
        String url = "";
        String adUnitId = "";
        // Same precedence as showTop, but using the bottom_banner entry and the bottom position
        // flag.
        if (StringUtils.isStringNullOrEmpty(url = isJsonContainsAppBanner(unitId, JSON_AD_TYPE_VALUE_BOTTOM_BANNER, JSON_URL))) {
            adUnitId = isJsonContainsAppBanner(unitId, JSON_AD_TYPE_VALUE_NATIVE_BANNER, JSON_AD_UNIT_ID);
        }
        show(context, container, parentName, bgColor, url, adUnitId, bottomPositionEnabled);
    }

    /**
     * Drops the banners made for a screen that is destroyed, so that they no longer keep it.
     * @param context the destroyed screen
     */
    public void release(Context context) {
        for (Map<String, Banner> banners : ads.values()) {
            Iterator<Banner> iterator = banners.values().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getView().getContext() == context) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Use for show banners in required position
     * @param url Web view url
     * @param adUnitId publication ad unit id
     * @param positionEnabled is position enabled
     *
     */
    private void show(Context context, ViewGroup container, String parentName, String bgColor, String url, String adUnitId, boolean positionEnabled) {
        if (container == null) return;

        // Old banner views are always removed first, so with no network the container is left
        // empty rather than showing a stale ad.
        container.removeAllViews();
        if (!Utils.isNetworkAvailable(context))
            return;

        Banner banner = null;

        // Precedence is url, then adUnitId, then defaultUnitId. The default is used only when the
        // position was enabled in init.
        if (!StringUtils.isStringNullOrEmpty(url)) {  //if url is present

            banner = getWebView(context, url, parentName);

        } else if (!StringUtils.isStringNullOrEmpty(adUnitId)) { //then if adUnitId is present in settings

            banner = getPublisherAdView(context, adUnitId, AdSize.BANNER, parentName);

        } else if (!StringUtils.isStringNullOrEmpty(defaultUnitId) && positionEnabled) {  //or use default

            banner = getPublisherAdView(context, defaultUnitId, AdSize.BANNER, parentName);
        }

        //finally, load banner into parent
        if (banner != null) {
            // A banner whose previous load failed is reloaded before it is attached. A cached
            // banner that loaded fine is shown as it is, without a new request.
            try {
                if (banner.isError()) {
                    banner.reload();
                }
                loadBannerIntoParent(banner.getView(), container, bgColor);
            } catch (Exception e) {
                e.printStackTrace();

                Log.d(TAG, "Failed to load banner on top of " + parentName);
                return;
            }

        }
    }

    private void loadBannerIntoParent(View view, ViewGroup container, String bgColor) {
        if (view == null)
            return;

        // A cached view may still be attached to the container of an earlier screen. A view can
        // have only one parent, so addView would throw without this removal.
        if (view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }

        container.addView(view);

        // The view is added before the colour is parsed, so an unparsable bgColor throws here with
        // the banner already attached and lands in the catch in show.
        if (!StringUtils.isStringNullOrEmpty(bgColor))
            container.setBackgroundColor(Color.parseColor(bgColor));

    }

    /**
     * Looked up by ad unit id and parent name. A new banner starts loading in its constructor and
     * is created with no listener.
     */
    private Banner getPublisherAdView(Context context, String adUnitId, AdSize adSize, String parentName) {
        if (!ads.containsKey(adUnitId)) {
            ads.put(adUnitId, new HashMap<String, Banner>());
        }
        if (!ads.get(adUnitId).containsKey(parentName)) {
            ads.get(adUnitId).put(parentName, new BannerPublisherAd(context, adUnitId, adSize, null));
        }
        return ads.get(adUnitId).get(parentName);
    }

    /**
     * Same caching as getPublisherAdView, keyed by url. Urls and ad unit ids share one map.
     */
    private Banner getWebView(Context context, String url, String parentName) {
        if (!ads.containsKey(url)) {
            ads.put(url, new HashMap<String, Banner>());
        }
        if (!ads.get(url).containsKey(parentName)) {
            ads.get(url).put(parentName, new BannerWebView(context, url, null));
        }
        return ads.get(url).get(parentName);
    }

    /**
     * this method check whether json contains the necessary banner value or not a valid one
     * @param json - string banner collection json
     * @param type - banner type from json
     * @param attr - targeting attribute (url, adUnit)
     * @return the attribute (url or adUnit)
     */
    private String isJsonContainsAppBanner(String json, String type, String attr) {
        // Stays empty when json is not valid json or nothing matches. Callers test the result with
        // isStringNullOrEmpty.
        String validBanner = "";

        if (StringUtils.isJson(json)) {
            JsonParser parser = new JsonParser();
            JsonElement root = parser.parse(json);
            if (root != null && !root.isJsonNull()) {
                if (root.isJsonArray()) {
                    //if json root is array then move to the next element till first match
                    Iterator<JsonElement> iterator = root.getAsJsonArray().iterator();
                    while (iterator.hasNext()) {
                        // In an array, the first element with a matching type and a non-empty
                        // value wins. Later elements are not read.
                        if (!"".equals(validBanner = getAttribute(iterator.next(), type, attr)))
                            break;
                    }
                } else {
                    //if json root is not array then just get the attribute
                    validBanner = getAttribute(root, type, attr);
                }
            }
        }

        return validBanner;
    }

    /**
     * get the attribute
     * @param e - json element
     * @param type - banner type from json
     * @param attr - targeting attribute (url, adUnit)
     * @return the given attribute (url or adUnit)
     */
    private String getAttribute(JsonElement e, String type, String attr) {
        if (e != null && e.isJsonObject()) {
            JsonObject obj = e.getAsJsonObject();

            if (containsAttribute(obj, type, attr) && obj.get(attr).isJsonPrimitive()) {
                return obj.get(attr).getAsString();
            }
        }

        return "";
    }

    /**
     * whether json has the attribute or not
     * @param obj - json object
     * @param type - banner type from json
     * @param attr - targeting attribute (url, adUnit)
     * @return true or false
     */
    private boolean containsAttribute(JsonObject obj, String type, String attr) {
        // Matches only when the type field equals the requested type exactly (case-sensitive) and
        // the requested attribute key is present.
        return obj != null && obj.has(JSON_TYPE) && type.equals(obj.get(JSON_TYPE).getAsString()) && obj.has(attr);
    }

}
