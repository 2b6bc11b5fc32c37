/*
 * Holds one sort option read from a JSON object: an up icon, a down icon, the field to order by
 * and a default sort direction. Each value is read only when its key is present, so an absent key
 * leaves that field null, except the default direction, which falls back to "desc".
 */
package com.telsavio.gridview.app.module.externalservices.base.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchItem {
    private static final String JSON_ICON_UP = "iconUp";
    private static final String JSON_ICON_DONW = "iconDown";
    private static final String JSON_ORDER_FIELD = "orderField";
    private static final String JSON_SORT_DEFAULT = "stortDefault";

    private String iconUp;
    private String iconDown;
    private String orderField;
    private String sortDefault;

    /**
     * A null json leaves all four fields null, sortDefault included, because the "desc" fallback
     * sits inside the null check. The sort default is read from the key stortDefault, exactly as
     * spelled in JSON_SORT_DEFAULT.
     */
    public SearchItem(JSONObject json) throws JSONException {
        if(json!=null) {
            if (json.has(JSON_ICON_UP))
                iconUp = json.getString(JSON_ICON_UP);
            if (json.has(JSON_ICON_DONW))
                iconDown = json.getString(JSON_ICON_DONW);
            if (json.has(JSON_ORDER_FIELD))
                orderField = json.getString(JSON_ORDER_FIELD);
            if (json.has(JSON_SORT_DEFAULT))
                sortDefault = json.getString(JSON_SORT_DEFAULT);
            else
                sortDefault = "desc";
        }
    }

    public String getIconUp() {
        return iconUp;
    }

    public String getIconDown() {
        return iconDown;
    }

    public String getOrderField() {
        return orderField;
    }

    public String getSortDefault() {
        return sortDefault;
    }
}
