package com.telsavio.gridview.app.module.externalservices.base.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseResultActivity;
import com.telsavio.gridview.app.module.externalservices.base.adapters.BaseListAdapter;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base for a paged list of items. The host activity must be a BaseResultActivity, because both
 * item clicks and paging cast getActivity() to it.
 */
public abstract class ListFragment<T1 extends BaseListAdapter, T2 extends BaseItem> extends Fragment {

    /**
     * The Listview to display properties.
     */
    protected ListView lstList;

    /**
     * The items associated to the listview.
     */
    protected ArrayList<T2> items;

    /**
     * The adapter associated to the list.
     */
    protected T1 adapter;

    /**
     * Total item count at the last paging request. onScroll fires many times at the same position,
     * so this stops the same page from being requested twice.
     */
    private int preLast;

    @Override
    public void setArguments(Bundle arguments) {
        // This can run before or after onCreateView. If the adapter exists it is refilled in
        // place. items always gets a fresh copy of the list.
        if (arguments != null &&
                arguments.containsKey("bundleItems") &&
                arguments.getSerializable("bundleItems") != null) {
            ArrayList<T2> results = (ArrayList<T2>) arguments.getSerializable("bundleItems");

            if (results != null) {
                // A page appended to the same list keeps preLast; only a new list pages afresh.
                if (items == null || items.isEmpty() || results.isEmpty() || results.get(0) != items.get(0)) {
                    preLast = 0;
                }
                if (adapter != null) {
                    adapter.clear();
                    adapter.addAll(results);
                    adapter.notifyDataSetChanged();
                }

                items = new ArrayList<>(results);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtain the view.
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // Obtain listView to show properties.
        lstList = (ListView) rootView.findViewById(R.id.lstItem);

        lstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T2 currentItem = (T2) parent.getItemAtPosition(position);

                BaseResultActivity parentActivity = (BaseResultActivity) getActivity();
                Intent intent = parentActivity.openDetailsActivity();
                // Extras are added only for a non-null item with non-empty JSON. Otherwise the
                // details activity still starts, without them.
                if (currentItem != null && !"".equals(currentItem.getJson())) {
                    intent.putExtra("objectJSON", (Serializable) currentItem);
                    intent.putExtra("layoutType", parentActivity.getLayoutType());
                    intent.putExtra("indexItemExtra", parentActivity.getExtraInfoFromBbe());

                }

                parentActivity.startActivity(intent);
            }
        });

        lstList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging starts when two or fewer items remain below the visible ones, e.g. first 5
                // + visible 8 + 2 = 15 of 15 items. The test is at-or-past, so it fires at that
                // position or beyond it.
                final int lastItem = firstVisibleItem + visibleItemCount + 2;
                if (lastItem >= totalItemCount) {

                    if (preLast != totalItemCount) { //to avoid multiple calls for last item
                        preLast = totalItemCount;
                        BaseResultActivity callerActivity = (BaseResultActivity) getActivity();
                        callerActivity.loadPagedData();
                    }
                }
            }
        });

        // Items set earlier by setArguments are kept. An empty list is created only when none was
        // given.
        if (items == null) {
            items = new ArrayList<T2>();
        }

        // This runs once items is non-null, so subclasses can build the adapter from it. Whatever
        // it leaves in adapter is attached below.
        initAdapter();


        // Set adapter in the list.
        lstList.setAdapter(adapter);

        return rootView;
    }

    protected abstract void initAdapter();

}
