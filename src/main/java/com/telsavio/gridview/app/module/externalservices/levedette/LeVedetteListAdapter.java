/*
 * List adapter for this module's items that supplies only the share text. Rows and layout come
 * from BaseListAdapter.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telsavio.gridview.app.module.externalservices.base.adapters.BaseListAdapter;

import java.util.List;

public class LeVedetteListAdapter extends BaseListAdapter<LeVedetteItem> {

    public LeVedetteListAdapter(String layoutType, @NonNull Context context, int resource, @NonNull List<LeVedetteItem> objects) {
        super(layoutType, context, resource, objects);
    }

    @Override
    protected String getShareText(LeVedetteItem item) {
        // Puts "category - title" on the first line, then the summary and the date on separate
        // lines. A null item shares an empty string.
        return item != null ?
                item.getCategory() + " - " + item.getTitle() + "\n" + item.getSummary() + "\n" + item.getDate()
                : "";
    }
}
