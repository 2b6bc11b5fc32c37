/*
 * Turns a list of drawer items into a two-level animated expandable list, with each top-level item
 * as a group and its children as the rows beneath it. The constructor copies each group's name
 * into a header list and maps that name to the group's child list; child lookups go through the
 * map by name, while getGroup indexes the original list directly. Group and child views are
 * inflated fresh on every call and styled through small helpers that set the row background,
 * label, icon and expand arrow. Colors come from stored preferences through SharedPreferencesUtils
 * and SharedFunctions.determineTextColor.
 */
package com.telsavio.gridview.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.views.AnimatedExpandableListView;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableDrawerAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Background for non-section groups, and the default for the stored menu background color read
     * in getRealChildView.
     */
    private static final String DEFAULT_BG_COLOR = "#ffffff";

    /**
     * Holds the caller's list itself, so later changes to it affect getGroup but not the header
     * list or child map built in the constructor.
     */
    private List<DrawerItem> groups;

    /**
     * Matches groups by index at construction time; getGroupCount returns its size.
     */
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<DrawerItem>> _listDataChild;

    private Context context;

    public ExpandableDrawerAdapter(Context context, List<DrawerItem> groups) {
        this.groups = groups;

        _listDataHeader = new ArrayList<String>();
        _listDataChild = new HashMap<String, List<DrawerItem>>();

        // Children are keyed by name, so groups with the same name share one entry; for groups
        // "News"[a, b] and "News"[c], the later put wins and both groups show only c.
        for(DrawerItem group: groups) {
            _listDataHeader.add(group.getName());
            _listDataChild.put(group.getName(), group.getChildren());
        }

        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns null when the header has no entry or the entry is null; otherwise it indexes
        // that group's child list directly.
        return this._listDataChild != null &&  this._listDataChild.containsKey(this._listDataHeader.get(groupPosition)) && this._listDataChild.get(this._listDataHeader.get(groupPosition)) != null ? this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, and returning false tells the list they cannot be relied on
        // across data changes.
        return false;
    }


/**
 * UI configuration for drawer items, like text sizes, colors, backgrounds, icons etc
 * */

    private void setBackgroundColor(View view, int backgroundColor) {
        // The alpha applies to the whole row container, including the label drawn inside it, on
        // top of the given color.
        RelativeLayout rlyDrawerItemRow = (RelativeLayout) view.findViewById(R.id.rly_drawer_item_row);
        if(rlyDrawerItemRow != null) {
            rlyDrawerItemRow.setBackgroundColor(backgroundColor);
            rlyDrawerItemRow.setAlpha(0.7f);
        }
    }

    /**
     * colorId is a color value, not a resource id. Any alignment other than "right" or "middle",
     * including null, falls back to left.
     */
    private void setTextView(View view, DrawerItem drawerItem, int colorId, boolean toUpper) {
        TextView txvName = (TextView) view.findViewById(R.id.txv_name);
        if(txvName != null) {
            txvName.setTextColor(colorId);
            String text;
            if(toUpper) {
                text = drawerItem.getName().toUpperCase();
            } else {
                text = drawerItem.getName();
            }
            txvName.setText(text);
            if("right".equals(drawerItem.getAlignment())) {
                txvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            } else if("middle".equals(drawerItem.getAlignment())) {
                txvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
            } else {
                txvName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
        }
    }

    private void setIcon(View view, DrawerItem drawerItem, int colorId) {
        // The icon view is hidden whenever the inflated row contains one.
        ImageView imvIcon = (ImageView) view.findViewById(R.id.imv_icon);
        if(imvIcon != null) {
            imvIcon.setVisibility(View.GONE);
        }

    }

    /**
     * The arrow is hidden only for items with null or empty children and is never set back to
     * visible; this is safe because each row is freshly inflated, so a hidden state never carries
     * over to another group.
     */
    private void setAccordion(View view, DrawerItem drawerItem, int colorId) {
        ImageView imvAccordion = (ImageView) view.findViewById(R.id.imv_accordion);

        if(imvAccordion != null) {
            if (drawerItem.getChildren() == null || drawerItem.getChildren().size() == 0) {
                imvAccordion.setVisibility(View.GONE);
            }

            imvAccordion.setColorFilter(colorId);
        }
    }

    /**
     * A collapsed group shows the down arrow and an expanded group shows the right arrow.
     */
    private void setAccordionImage(ImageView accordion, boolean isExpanded) {
        if(accordion != null) {
            if(!isExpanded) {
                accordion.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            } else {
                accordion.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
            }
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused; a new row is inflated each time, so no styling leaks between
        // positions.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            convertView = inflater.inflate(R.layout.drawer_item_category, null);
        } else {
            convertView = null;
        }

        if (convertView != null) {
            final DrawerItem drawerItem = (DrawerItem) getGroup(groupPosition);

            final ImageView accordion = (ImageView) convertView.findViewById(R.id.imv_accordion);

            // Section headers get a light gray background, an uppercase label and an arrow tinted
            // with the stored "SupportColor", which must be a string Color.parseColor accepts,
            // such as "#3366cc", or parseColor throws IllegalArgumentException.
            if ("section".equals(drawerItem.getType())) {
                setBackgroundColor(convertView, Color.parseColor("#f7f7f7"));
                setTextView(convertView, drawerItem, Color.parseColor(SharedPreferencesUtils.getString(context, "enter2", "SupportColor")), true);
                setAccordion(convertView, drawerItem, Color.parseColor(SharedPreferencesUtils.getString(context, "enter2", "SupportColor")));
            } else {
                setBackgroundColor(convertView, Color.parseColor(DEFAULT_BG_COLOR));
                setTextView(convertView, drawerItem, Color.parseColor("#000000"), false);
                setAccordion(convertView, drawerItem, Color.parseColor("#000000"));
            }

            setIcon(convertView, drawerItem, -1);
            setAccordionImage(accordion, isExpanded);
        }

        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            convertView = inflater.inflate(R.layout.drawer_item_row, null);
        } else {
            convertView = null;
        }

        if (convertView != null) {

            final DrawerItem drawerItem = (DrawerItem) getChild(groupPosition, childPosition);

            // A fully transparent background lets the menu behind the row show through.
            setBackgroundColor(convertView, Color.parseColor("#00000000"));
            // The label color is computed from the stored menu background color, using
            // DEFAULT_BG_COLOR when none is stored.
            setTextView(convertView, drawerItem, SharedFunctions.determineTextColor(SharedPreferencesUtils.getString(context, "enter2", "MenuBGColor", DEFAULT_BG_COLOR)), false);
            setIcon(convertView, drawerItem, -1);
        }

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Uses the same name lookup as getChild and reports 0 when a group has no child list.
        return this._listDataChild != null &&  this._listDataChild.containsKey(this._listDataHeader.get(groupPosition)) && this._listDataChild.get(this._listDataHeader.get(groupPosition)) != null ? this._listDataChild.get(this._listDataHeader.get(groupPosition)).size() : 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

}
