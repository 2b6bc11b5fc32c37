/*
 * Holds one regex and its replacement text, taken from an array by index, or null when the index
 * is out of range.
 */
package com.telsavio.gridview.library.model;

public class UserAgentItem {
    private String value;
    private String regEx;

    public UserAgentItem(int valuePosition, String[] values, String regEx) {
        if (values != null && values.length > valuePosition)
            this.value = values[valuePosition];
        else
            this.value = null;
        this.regEx = regEx;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getReplacedValue(String userAgent) {
        // A null value means no change; otherwise replaceAll treats $ and backslashes in value as
        // group references and escapes.
        return this.value != null ? userAgent.replaceAll(regEx, value) : userAgent;
    }
}
