package com.brasavia.android.views.stickygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose items come in sections: getNumHeaders sections, of getCountForHeader(i) items
 * each, in adapter order, each shown under its header view in StickyGridHeadersGridView.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	int getCountForHeader(int header);

	int getNumHeaders();

	View getHeaderView(int header, View convertView, ViewGroup parent);

}
