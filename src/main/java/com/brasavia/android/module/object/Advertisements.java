package com.brasavia.android.module.object;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One ad configuration of "noticeconfig.cfg", as AdvertisementParser reads it: what it shows
 * (ad unit ids or a web page), where (type, size, device flags) and when (its rules, kept by their
 * JSON key names with the raw string values; a rule with the value "0" is off).
 */
public class Advertisements {

    /**
     * Used by AdvertisementParser when no configuration was received: a configuration list with
     * no ads.
     */
    public static final String testJson = "{\"result\":{\"noticeconfig.cfg\":{}}}";

    public String adUnitId;
    public String is_device_phoneLandscape_Android = "";
    public String is_device_phonePortrait_Android = "";
    public String is_device_tabletLandscape_Android = "";
    public String is_device_tabletPortrait_Android = "";

    private String config_name;
    private String name;
    private String type = "";
    private String width;
    private String height;
    private String align;
    private String bgcolor;
    private String is_deleted;
    private int formatID;
    private String pageID;
    private int siteID;
    private String last_modified;
    private String ad_url;
    private String adHTML;
    private final Map<String, String> adRules = new LinkedHashMap<String, String>();

    public void adRule(String ruleName, String value) {
        adRules.put(ruleName, value);
    }

    public Map<String, String> getAdRules() {
        return adRules;
    }

    private String rule(String ruleName) {
        return adRules.get(ruleName);
    }

    /** A rule counts as set when it has a value other than "" and "0". */
    private boolean ruleSet(String ruleName) {
        String value = rule(ruleName);
        return value != null && !value.equals("") && !value.equals("0");
    }

    /** A value whose on/off switch rule is present and off gives "". */
    private String switchedRule(String switchName, String ruleName) {
        if (adRules.containsKey(switchName) && !ruleSet(switchName)) {
            return "";
        }
        return rule(ruleName);
    }

    public String getShowOverPage() {
        return rule("show_over_page");
    }

    public String getShow_after_x_articles() {
        return rule("show_after_x_articles");
    }

    public String getTime_to_show_first() {
        return rule("time_to_show_first");
    }

    public String getTime_to_show_after_first() {
        return rule("time_to_show_after_first");
    }

    public String getRemove_after_x_seconds() {
        return switchedRule("is_remove_after_x_seconds", "remove_after_x_seconds");
    }

    public String getShow_button_after_x_seconds() {
        return switchedRule("is_show_button_after_x_seconds", "show_button_after_x_seconds");
    }

    public boolean getShouldWaitForLocal() {
        return ruleSet("should_wait_for_local");
    }

    /**
     * An ad shown over a page: it names the page label in show_over_page.
     */
    public boolean isAdShowOverPage() {
        return ruleSet("show_over_page");
    }

    /**
     * An ad shown at start-up rather than between articles: it has no show_after_x_articles rule.
     */
    public boolean isPrestitial() {
        return !ruleSet("show_after_x_articles");
    }

    public void setConfig_name(String config_name) {
        this.config_name = config_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setFormatID(int formatID) {
        this.formatID = formatID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public String getAdHTML() {
        return adHTML;
    }

    public void setAdHTML(String adHTML) {
        this.adHTML = adHTML;
    }

    public String getIs_device_phoneLandscape_Android() {
        return is_device_phoneLandscape_Android;
    }

    public void setIs_device_phoneLandscape_Android(String value) {
        is_device_phoneLandscape_Android = value;
    }

    public String getIs_device_phonePortrait_Android() {
        return is_device_phonePortrait_Android;
    }

    public void setIs_device_phonePortrait_Android(String value) {
        is_device_phonePortrait_Android = value;
    }

    public String getIs_device_tabletLandscape_Android() {
        return is_device_tabletLandscape_Android;
    }

    public void setIs_device_tabletLandscape_Android(String value) {
        is_device_tabletLandscape_Android = value;
    }

    public String getIs_device_tabletPortrait_Android() {
        return is_device_tabletPortrait_Android;
    }

    public void setIs_device_tabletPortrait_Android(String value) {
        is_device_tabletPortrait_Android = value;
    }
}
