package com.brasavia.android.util;

import android.content.Context;

import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyHomeUtils {
    /**
     * Used both to split the stored values and to join the IN list.
     */
    public static final String VALUES_SEPARATOR = ",";
    public static final String ACTION_OPEN_MY_HOME = "openMyHome";

    /**
     * Check if myHome values are populated
     *
     * @param context the caller's context
     * @return true if myHome values are populated inside SharedPreferences, false otherwise
     */
    public static boolean areMyHomeValuesPopulated(Context context) {
        String storedValues = SharedPreferencesUtils.getString(context, "enter2", "myHomeValues");
        // A value made only of separators, such as ",,", splits into an empty array and counts as
        // not populated.
        return ((!"".equals(storedValues)) && storedValues.split(VALUES_SEPARATOR).length > 0);
    }

    /**
     * Get the list of the selected categories from MY HOME if any
     *
     * @param context the caller's context
     * @return the list of categories (can be empty)
     */
    public static List<String> getMyHomeSelectedCategories(Context context) {
        List<String> myHomeSelectedCategories = new ArrayList<String>();

        String myHomeStoredValues = SharedPreferencesUtils.getString(context, "enter2", "myHomeValues");
        if (!StringUtils.isStringNullOrEmpty(myHomeStoredValues)) {
            myHomeSelectedCategories = Arrays.asList(myHomeStoredValues.split(VALUES_SEPARATOR));
        }

        return myHomeSelectedCategories;
    }


    /**
     * Creates the string for IN (select ....)
     *
     * @param context the caller's context
     * @return the proper string for IN (select ....) based on MY HOME selected values
     */
    public static String getInConditionFromMyHomeValues(Context context) {
        String[] myHomeSplittedValues = SharedPreferencesUtils.getString(context, "enter2", "myHomeValues").split(VALUES_SEPARATOR);
        StringBuilder inCondition = new StringBuilder();
        for (int i = 0; i < myHomeSplittedValues.length; i++) {
            // quotes inside a value are doubled so it stays one SQL literal
            inCondition.append("'").append(myHomeSplittedValues[i].replace("'", "''")).append("'");
            if (i < myHomeSplittedValues.length - 1) {
                inCondition.append(VALUES_SEPARATOR);
            }
        }

        return inCondition.toString();
    }

    /**
     * Return the item which corresponds to openMyHome on index
     *
     * @param inputList  the index list to search in
     * @return the item which corresponds to openMyHome on index, null if none
     */
    public static DrawerItem getIndexItemFromListByAction(List<DrawerItem> inputList) {
        if (inputList != null) {
            for (final DrawerItem item : inputList) {
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    final DrawerItem foundInChildren = getIndexItemFromListByAction(item.getChildren());
                    if (foundInChildren != null) {
                        return foundInChildren;
                    }
                }

                if (isIndexItemMyHomeItem(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Return the item which corresponds to input category in the received list, searching children too
     *
     * @param categories  the index list to search in
     * @param categoryName the category to search for
     * @return the item whose name equals the input category, null if none
     */
    public static DrawerItem getIndexItemFromListByCategory(List<DrawerItem> categories, String categoryName) {
        if (categories != null) {
            for (final DrawerItem item : categories) {
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    final DrawerItem foundInChildren = getIndexItemFromListByCategory(item.getChildren(), categoryName);
                    if (foundInChildren != null) {
                        return foundInChildren;
                    }
                }


                if (item.getName().equals(categoryName)) {
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * Return the first item which is my home on index, based on home category passed in.
     * Children are searched by action only.
     *
     * @param categories list of categories
     * @param myHomeCategorySelectedOnLevel1 the category selected in enter2
     * @return the openMyHome item found among the children, or the openMyHome item whose name equals
     * the given category; null otherwise
     */
    public static DrawerItem getIndexItemFromListByAction(List<DrawerItem> categories, String myHomeCategorySelectedOnLevel1) {
        if (categories != null) {
            for (final DrawerItem item : categories) {
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    final DrawerItem foundInChildren = getIndexItemFromListByAction(item.getChildren());
                    if (foundInChildren != null) {
                        return foundInChildren;
                    }
                }

                if (item.getName().equals(myHomeCategorySelectedOnLevel1)) {
                    if (isIndexItemMyHomeItem(item)) {
                        return item;
                    }
                }
            }
        }
         return null;
    }

    /**
     * Check if index item received as input is openMyHome category item of index
     *
     * @param item the index item to test
     * @return true if index item received as input is openMyHome category item of index, false otherwise
     */
    public static boolean isIndexItemMyHomeItem(final DrawerItem item) {
        // Written this way round, an item with a null feed URL gives false.
        return ACTION_OPEN_MY_HOME.equals(item.getFeedUrl());
    }
}
