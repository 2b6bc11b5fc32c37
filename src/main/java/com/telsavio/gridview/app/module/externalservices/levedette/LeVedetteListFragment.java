package com.telsavio.gridview.app.module.externalservices.levedette;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseResultActivity;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.GoToLocationCallback;
import com.telsavio.gridview.app.module.externalservices.base.fragments.ListFragment;

public class LeVedetteListFragment extends ListFragment<LeVedetteListAdapter,LeVedetteItem> {
    @Override
    protected void initAdapter() {
        adapter = new LeVedetteListAdapter("leVedette", getContext(), R.layout.item_base_list, items);
        // Centring is skipped once the fragment is detached or its activity is finishing. The host
        // activity must be a BaseResultActivity, or the cast throws.
        adapter.setGoToLocationCallback(new GoToLocationCallback<LeVedetteItem>() {
            @Override
            public void goToLocation(LeVedetteItem item) {
                //callback used to center the map on the correct location on map when an item
                //is selected and the map is shown
                if (getActivity() != null && !getActivity().isFinishing())
                    ((BaseResultActivity)getActivity()).centerMapOnItem(item);
            }
        });
    }
}
