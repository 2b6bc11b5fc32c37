/*
 * Builds a navigation drawer on an expandable list from a copy of the given menu items and reports
 * item clicks through DrawerCallback. Before the list is built, entries whose names contain a
 * tilde are removed at every depth. Each group's expanded or collapsed state is saved in shared
 * preferences as a string like "News:1;Sport:0;", keyed by group name. The constructor reads that
 * string before initNavigationMenu so expandGroup can restore the saved state, and every expand or
 * collapse event rewrites the whole string.
 */
package com.telsavio.gridview.app.managers;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.adapters.ExpandableDrawerAdapter;
import com.telsavio.gridview.app.callbacks.DrawerCallback;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.views.AnimatedExpandableListView;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drawer Navigation Manager: Helper manager for updating Navigation Drawers
 */
public class DrawerManager {
    /**
     * A saved group name containing a colon splits into more than two parts when read back, so its
     * entry is dropped.
     */
    private static final String CATEGORY_STATE_SEPARATOR = ":";
    private static final String CATEGORY_SEPARATOR = ";";
    private static final String SHARED_PREFERENCES_NAME = "enter2";
    private static final String SHARED_PREFERENCES_KEY = "categoryStartupCollapsed";
    private static final String SECTION = "section";
    private ExpandableDrawerAdapter adapter;
    private AnimatedExpandableListView elvDrawer;
    private Context context;
    private DrawerCallback callback;
    private List<DrawerItem> items;
    private HashMap<String, Boolean> categoryExpandState;

    public DrawerManager(Context context, View parent, List<DrawerItem> items, DrawerCallback drawerCallback) {
        this.context = context;
        this.elvDrawer = (AnimatedExpandableListView) parent.findViewById(R.id.elv_drawer);
        this.callback = drawerCallback;
        this.items = new ArrayList<>(items);
        // The saved state must be loaded before initNavigationMenu, because expandGroup reads
        // categoryExpandState.
        this.categoryExpandState = getGroupLatestState(SharedPreferencesUtils.getString(context, SHARED_PREFERENCES_NAME, SHARED_PREFERENCES_KEY));
        // Cleanup runs before the adapter is created so that adapter positions match indexes into
        // items.
        cleanMenuListFromTildeElement(this.items);
        initNavigationMenu();
        setDrawerBackground();
    }


    /**
     * Parses the saved string. For example, "News:1;Sport:0;" gives {News=true, Sport=false}. Any
     * value other than "1" reads as false, and a null string gives an empty map.
     */
    private HashMap<String, Boolean> getGroupLatestState(String groupStates) {
        HashMap<String, Boolean> hm = new HashMap<>();
        if (groupStates != null) {
            String[] strSplitted = groupStates.split(CATEGORY_SEPARATOR);
            for (String s : strSplitted) {
                String[] categorySplitted = s.split(CATEGORY_STATE_SEPARATOR);
                if (categorySplitted.length == 2) {
                    hm.put(categorySplitted[0], "1".equals(categorySplitted[1]));
                }
            }
        }
        return hm;
    }

    /**
     * Groups are keyed by name, so two groups with the same name share one saved state.
     */
    private void storeGroupState(String name, Boolean state) {
        categoryExpandState.put(name, state);
        SharedPreferencesUtils.setString(context, SHARED_PREFERENCES_NAME, SHARED_PREFERENCES_KEY, getStringFromGroupState());
    }

    /**
     * HashMap iteration order is unspecified, so entry order in the string varies. Parsing does
     * not depend on that order.
     */
    private String getStringFromGroupState() {
        StringBuilder sb = new StringBuilder();
        for (String key : categoryExpandState.keySet()) {
            sb.append(key).append(CATEGORY_STATE_SEPARATOR).append(categoryExpandState.get(key) ? 1 : 0).append(CATEGORY_SEPARATOR);
        }
        return sb.toString();
    }

    private void initNavigationMenu() {
        adapter = new ExpandableDrawerAdapter(context, items);
        //init Menu
        elvDrawer.setAdapter(adapter);
        //set Click behavior
        elvDrawer.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (callback != null) {
                    // Looks up the child in items using the adapter's positions, which relies on
                    // the adapter listing groups in the same order as items.
                    callback.onDrawerItemClickListener(items.get(groupPosition).getChildren().get(childPosition));
                }
                return false;
            }
        });
        elvDrawer.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group that is not a section is passed to the callback and does not toggle. A
                // section, or any group when there is no callback, toggles with animation.
                // Returning true consumes the click so the list's default expand does not also
                // run.
                if (!SECTION.equals(items.get(groupPosition).getType()) && callback != null) {
                    callback.onDrawerItemClickListener(items.get(groupPosition));
                } else {
                    if (elvDrawer.isGroupExpanded(groupPosition)) {
                        elvDrawer.collapseGroupWithAnimation(groupPosition);
                    } else {
                        elvDrawer.expandGroupWithAnimation(groupPosition);
                    }
                }
                return true;
            }
        });
        elvDrawer.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                storeGroupState(items.get(groupPosition).getName(), false);
            }
        });
        elvDrawer.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                storeGroupState(items.get(groupPosition).getName(), true);
            }
        });
        expandGroup();
    }

    /**
     * A saved state takes priority over the item's own isStartCollapsed default. A group saved as
     * false stays collapsed even if it would otherwise start expanded. An unsaved group expands
     * unless isStartCollapsed is true.
     */
    private void expandGroup() {
        for (int i = 0; i < items.size(); i++) {
            if (categoryExpandState.containsKey(items.get(i).getName())) {
                if (categoryExpandState.get(items.get(i).getName())) {
                    elvDrawer.expandGroup(i);
                }
            } else if (!items.get(i).isStartCollapsed()) {
                elvDrawer.expandGroup(i);
            }
        }
    }

    private void setDrawerBackground() {
        if (elvDrawer != null) {
            //associazione colore background.
            elvDrawer.setBackgroundColor(SharedFunctions.getMenuBackgroundColor(context));
            elvDrawer.setAlpha(0.9f);
        }
    }

    /**
     * The index advances only when nothing is removed, because remove shifts the next element into
     * position i. Only the children of kept items are searched.
     */
    private void cleanMenuListFromTildeElement(List<DrawerItem> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); ) {
                if (list.get(i).getName().contains("~")) {
                    list.remove(i);
                } else {
                    cleanMenuListFromTildeElement(list.get(i).getChildren());
                    i++;
                }
            }
        }
    }

    /**
     * Returns the internal list that the adapter shows. After changing it, call updateDrawer.
     */
    public List<DrawerItem> getOriginalItems() {
        return items;
    }

    public DrawerItem getItemFromStringTitle(String stringTitle) {
        return searchItemByStringTitle(items, stringTitle);
    }

    /**
     * Searches depth-first and compares titles without regard to case. It returns the first match
     * or null. A section never matches by title, but its children are still searched.
     */
    private DrawerItem searchItemByStringTitle(List<DrawerItem> originalItems, String stringTitle) {
        for (int i = 0; i < originalItems.size(); i++) {
            if (originalItems.get(i).getName().equalsIgnoreCase(stringTitle) && !SECTION.equals(originalItems.get(i).getType())) {
                return originalItems.get(i);
            } else {
                if (originalItems.get(i).getChildren() != null && originalItems.get(i).getChildren().size() > 0) {
                    DrawerItem depth = searchItemByStringTitle(originalItems.get(i).getChildren(), stringTitle);
                    if (depth != null) return depth;
                }
            }
        }
        return null;
    }

    /**
     * Tells the adapter to redraw after items have changed. It does nothing if the list view or
     * the adapter is missing.
     */
    public void updateDrawer() {
        if (elvDrawer != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
