/*
 * Holds one selectable option, an integer id and a display name, built either directly or from a
 * JSON object that has both keys.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterSelectItem {
    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";
    private int id;
    private String name;

    public FilterSelectItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A null object leaves id at 0 and name null; an object missing either key throws
     * IllegalArgumentException.
     */
    public FilterSelectItem(JSONObject itemJson) throws IllegalArgumentException, JSONException {
        if (itemJson != null) {
            if (itemJson.has(FilterSelectItem.JSON_ID) && itemJson.has(FilterSelectItem.JSON_NAME)) {
                this.id = itemJson.getInt(FilterSelectItem.JSON_ID);
                this.name = itemJson.getString(FilterSelectItem.JSON_NAME);
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * This overloads rather than overrides Object.equals, so List.contains and remove still
     * compare by reference, and selected items must be the same instances as the options.
     */
    public boolean equals(FilterSelectItem filterSelectItem) {
        return filterSelectItem != null
                && this.id == filterSelectItem.getId()
                && this.name != null
                && this.name.equals(filterSelectItem.getName());
    }
}
