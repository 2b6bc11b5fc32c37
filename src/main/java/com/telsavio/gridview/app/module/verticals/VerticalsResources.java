/*
 * Resolves a string, usually a URL or key, for a vertical action and an optional view. Each value
 * comes from the caller's extraData map if present, else from a string resource, else from
 * SharedFunctions.defaultAndroidCall built from the server name, the pSetup string and the action
 * and view strings. If the final value is a URL, it gets a trailing query separator and passes
 * through StringUtils.addProtocolDefault, so callers can append parameters directly.
 */
package com.telsavio.gridview.app.module.verticals;

import android.content.Context;
import android.util.Log;

import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.HashMap;

public class VerticalsResources
{

    /**
     * Each constant's toString returns its lowercase value. That value, not the constant name, is
     * what gets passed to SharedFunctions.
     */
    public enum ActionsAvailable
    {
        AUTO("auto"),
        JOBS("jobs"),
        REAL_ESTATE("real_estate"),
        FAIR("fair"),
        UTILSCITIES("utilscities"),
        /**
         * The value here is "utilsclosestcity", which differs from the constant name, so code
         * using name() instead of toString() would get a different string.
         */
        UTILSCLOSECITIES("utilsclosestcity");

        String value;
        ActionsAvailable(String value)
        {
            this.value = value;
        }
        public String toString()
        {
            return value;
        }
    }

    /**
     * Like ActionsAvailable, toString gives the lowercase string sent on as the view argument.
     */
    public enum ViewsAvailable
    {
        FILTERED("filtered"),
        LOCATION("location"),
        LOGO("logo"),
        BACKGROUND("background"),
        ENDPOINT("endpoint"),
        KEY("key");

        String value;
        ViewsAvailable(String value)
        {
            this.value = value;
        }
        public String toString()
        {
            return value;
        }
    }

    /**
     * Picks a source through a nested switch on action and then view, then normalizes URL results.
     * Any action/view pair without a case keeps the empty default, for example FAIR with LOGO or
     * AUTO with FILTERED. A null action makes the switch throw NullPointerException.
     */
    public static String getResource(Context c, ActionsAvailable action, ViewsAvailable view, HashMap<String, String> extraData)
    {
        String toReturn = "";

        switch (action)
        {
            case AUTO:
                // For the AUTO, JOBS, REAL_ESTATE and FAIR actions, a null view skips the inner
                // switch, so these actions return an empty string without calling SharedFunctions.
                if (view != null)
                {
                    switch (view)
                    {
                        case LOGO:
                            toReturn = defaultOrExtra(c, extraData, "logoImageUrl", action.toString(), view.toString(), -1);
                            break;
                        case BACKGROUND:

                            toReturn = defaultOrExtra(c, extraData, "backgroundImageUrl", action.toString(), view.toString(), R.string.backgroundImageAutoUrl);
                            break;
                        case ENDPOINT:
                            toReturn = defaultOrExtra(c, extraData, "externalAPISearchBaseUrl", action.toString(), view.toString(), -1);
                            break;
                        case KEY:
                            toReturn = defaultOrExtra(c, extraData, "externalAPIKey", action.toString(), view.toString(), -1);
                            break;
                    }
                }
                break;
            case JOBS:
                if (view != null)
                {
                    switch (view)
                    {
                        case LOGO:
                            toReturn = defaultOrExtra(c, extraData, "logoImageUrl", action.toString(), view.toString(), -1);
                            break;
                        case BACKGROUND:
                            toReturn = defaultOrExtra(c, extraData, "backgroundImageUrl", action.toString(), view.toString(), R.string.backgroundImageJobUrl);
                            break;
                        case ENDPOINT:
                            toReturn = defaultOrExtra(c, extraData, "externalAPISearchBaseUrl", action.toString(), view.toString(), -1);
                            break;
                        case KEY:
                            toReturn = defaultOrExtra(c, extraData, "externalAPIKey", action.toString(), view.toString(), -1);
                            break;
                        // FILTERED and LOCATION ignore extraData and always build the value from
                        // server name, pSetup, action and view.
                        case FILTERED:
                            toReturn = SharedFunctions.defaultAndroidCall(SharedFunctions.getServerName(c), c.getString(R.string.pSetup), action.toString(), view.toString());
                            break;
                        case LOCATION:
                            toReturn = SharedFunctions.defaultAndroidCall(SharedFunctions.getServerName(c), c.getString(R.string.pSetup), action.toString(), view.toString());
                            break;

                    }
                }
                break;
            case REAL_ESTATE:
                if (view != null)
                {
                    switch (view)
                    {
                        case LOGO:
                            toReturn = defaultOrExtra(c, extraData, "logoImageUrl", action.toString(), view.toString(), R.string.logoHomeUrl);
                            break;
                        case BACKGROUND:
                            toReturn = defaultOrExtra(c, extraData, "backgroundImageUrl", action.toString(), view.toString(), R.string.backgroundImageHomeUrl);
                            break;
                        case ENDPOINT:
                            toReturn = defaultOrExtra(c, extraData, "externalAPISearchBaseUrl", action.toString(), view.toString(), -1);
                            break;
                        case KEY:
                            toReturn = defaultOrExtra(c, extraData, "externalAPIKey", action.toString(), view.toString(), -1);
                            break;
                    }
                }
                break;
            // FAIR supports only BACKGROUND and ENDPOINT, and both fall back to string resources
            // rather than a built value.
            case FAIR:
                if (view != null)
                {
                    switch (view)
                    {
                        case BACKGROUND:
                            toReturn = defaultOrExtra(c, extraData, "backgroundImageUrl", action.toString(), view.toString(), R.string.backgroundImageFairUrl);
                            break;
                        case ENDPOINT:
                            toReturn = defaultOrExtra(c, extraData, "externalAPISearchBaseUrl", action.toString(), view.toString(), R.string.baseFairSearchUrl);
                            break;
                    }
                }
                break;

            // The two utility actions ignore both view and extraData and build the value from the
            // action string alone.
            case UTILSCITIES:
                toReturn = SharedFunctions.defaultAndroidCall(SharedFunctions.getServerName(c), c.getString(R.string.pSetup), action.toString());
                break;

            case UTILSCLOSECITIES:
                toReturn = SharedFunctions.defaultAndroidCall(SharedFunctions.getServerName(c), c.getString(R.string.pSetup), action.toString());
                break;
        }
        // The separator choice depends on whether a query string already exists. A URL ending in
        // "search" becomes "search?", while one ending in "search?id=1" becomes "search?id=1&".
        // Non-URL strings such as keys are returned unchanged.
        if (!StringUtils.isStringNullOrEmpty(toReturn) && StringUtils.isUrl(toReturn))
        {
            if (toReturn.lastIndexOf("?") == -1)
                toReturn += "?";
            else
                toReturn += "&";
            toReturn = StringUtils.addProtocolDefault(toReturn);
        }
        Log.d("D","toReturn from VerticalsResources = "+toReturn);
        return toReturn;
    }


    /**
     * Looks up hashKey first, so extraData overrides every default. A defaultResourceId of -1
     * means no resource fallback exists, and then a value is built from server name, pSetup and
     * the action string, plus the view string when that is non-empty.
     */
    private static String defaultOrExtra(Context c, HashMap<String, String> extraData, String hashKey, String actionString, String viewString, int defaultResourceId)
    {
        String toReturn;
        // A key present with a null value returns null instead of falling through to the defaults.
        if (extraData != null && extraData.containsKey(hashKey))
            toReturn = extraData.get(hashKey);
        else
            if (defaultResourceId != -1)
                toReturn = c.getString(defaultResourceId);
            else
                if (StringUtils.isStringNullOrEmpty(viewString))
                    toReturn = SharedFunctions.defaultAndroidCall(SharedFunctions.getServerName(c), c.getString(R.string.pSetup), actionString);
                else
                    toReturn = SharedFunctions.defaultAndroidCall(SharedFunctions.getServerName(c), c.getString(R.string.pSetup), actionString, viewString);
        return toReturn;
    }
}
