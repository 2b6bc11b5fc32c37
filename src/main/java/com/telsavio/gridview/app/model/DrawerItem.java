/*
 * Holds one drawer entry: display strings, layout flags, an optional list of child DrawerItem
 * entries forming a tree, and ad settings. The ad settings come from one comma-separated pattern
 * string that setAdsPattern splits once. Each getter then parses its own field by index and falls
 * back to a fixed default when the field is absent, not numeric, or no pattern was ever set. Two
 * getters derive the ad spacing from the second field, and one of them adds random jitter on every
 * call.
 */
package com.telsavio.gridview.app.model;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class DrawerItem {

    /**
     * Field indexes into the split ads pattern; a pattern such as "10,4,2,1" gives 10, 4, 2 and 1
     * at indexes 0 to 3.
     */
    private static final String ADS_PATTERN_SEPARATOR = ",";
    private static final int ADS_PATTERN_MAX_ADS = 0;
    private static final int ADS_PATTERN_AFTER_X_ITEM = 1;
    private static final int ADS_PATTERN_AFTER_X_ITEM_OFFSET = 2;
    private static final int ADS_PATTERN_ADD_TO_AFTER_X_ITEM_FIRST_TIME = 3;

    /**
     * Nested entries under this one; null unless setChildren is called.
     */
    private List<DrawerItem> children;
    private String name;
    private String type;
    private String action;
    private String params;
    private String alignment;
    private String feedUrl;
    private String populateHome;
    private boolean shouldUseFullscreenLayout;

    private boolean hideCategoryLabelInBox;

    public boolean isHideCategoryLabelInBox() {
        return hideCategoryLabelInBox;
    }

    public boolean isStartCollapsed() {
        return startCollapsed;
    }

    public void setStartCollapsed(boolean startCollapsed) {
        this.startCollapsed = startCollapsed;
    }

    private boolean startCollapsed;

    public List<DrawerItem> getChildren() {
        return children;
    }

    public void setChildren(List<DrawerItem> children) {
        this.children = children;
    }

    public boolean getHideCategoryLabelInBox() {
        return hideCategoryLabelInBox;
    }

    public void setHideCategoryLabelInBox(boolean hideCategoryLabelInBox) {
        this.hideCategoryLabelInBox = hideCategoryLabelInBox;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public String getPopulateHome() {
        return populateHome;
    }

    public void setPopulateHome(String populateHome) {
        this.populateHome = populateHome;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getParams() {
        return params;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public boolean isShouldUseFullscreenLayout() {
        return shouldUseFullscreenLayout;
    }

    public void setShouldUseFullscreenLayout(boolean shouldUseFullscreenLayout) {
        this.shouldUseFullscreenLayout = shouldUseFullscreenLayout;
    }

    /* Ads related methods */

    private String[] adsPattern;
    private String adJson;
    private HashMap<String,String> extras;



    public String getAdJson() {
        return adJson;
    }

    public void setAdJson(String adJson) {
        this.adJson = adJson;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    /**
     * A null input becomes four empty fields, which fail parseInt, so every getter returns its
     * default. A pattern with fewer fields leaves later indexes out of range, and the getters
     * treat that as default too.
     */
    public void setAdsPattern(String str) {

        if (str != null)
            adsPattern = str.split(ADS_PATTERN_SEPARATOR);
        else
            adsPattern = new String[]{"", "", "", ""};
    }

    /**
     * Returns the first field, or 10 when it is missing or not numeric. It also returns 10 when no
     * pattern was set, because the exception from the null array is swallowed as well.
     */
    public int getAdsPatternMaxAds() {
        int value = 10;
        try {
            value = Integer.parseInt(adsPattern[ADS_PATTERN_MAX_ADS]);
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Second field, default 4; both spacing getters build on this base.
     */
    private int getAdsPatternAfterXItem() {
        int value = 4;
        try {
            value = Integer.parseInt(adsPattern[ADS_PATTERN_AFTER_X_ITEM]);
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Jitters the spacing on each call using a new Random. Example with "10,4,3": the base is 4,
     * and the offset 3 is capped to 4/2 = 2. The drawn offset is 0 or 1 and the sign is ±1, so
     * afterXItem becomes 4, 5 or 6 and the method returns 5, 6 or 7. Without a usable third field,
     * or with an offset of 0 or less, it returns base + 1.
     */
    public int getAdsPatternAfterXItemOffset() {
        int afterXItem = getAdsPatternAfterXItem();

        try {
            int value = Integer.parseInt(adsPattern[ADS_PATTERN_AFTER_X_ITEM_OFFSET]);

            //if offset is bigger then half of afterXItem set offset to half
            if (value > afterXItem / 2)
                value = afterXItem / 2;

            Random rand = new Random();

            if (value > 0) {
                int offset = rand.nextInt(value);
                int sign = rand.nextInt(2) == 1 ? 1 : -1;

                afterXItem += sign * offset + 1;
            }

        } catch (Exception ignored) {
        }

        // A base of 0 or less, for example a second field of "0" or "-3", ends up here and gives
        // 2.
        if (afterXItem < 1)
            return 2;

        return afterXItem + 1;
    }

    /**
     * Returns the second field plus the fourth, clamped to at least 1. "10,4,2,-2" gives 2,
     * "10,4,2,-9" gives 1, and a missing fourth field leaves the base, which is 4 by default.
     */
    public int getAdsPatternAddToAfterXItemFirstTime() {
        int afterXItemOffset = getAdsPatternAfterXItem();

        try {
            int value = Integer.parseInt(adsPattern[ADS_PATTERN_ADD_TO_AFTER_X_ITEM_FIRST_TIME]);
            afterXItemOffset += value;
        } catch (Exception ignored) {
        }

        if (afterXItemOffset < 1)
            afterXItemOffset = 1;

        return afterXItemOffset;
    }

}
