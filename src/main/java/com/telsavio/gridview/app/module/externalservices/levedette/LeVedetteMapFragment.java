/*
 * Map fragment for this module's items whose popup title is the str_alert string resource.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.fragments.MapFragment;

public class LeVedetteMapFragment extends MapFragment<LeVedetteItem>{
    @Override
    public String getPopupTitle() {
        return getString(R.string.str_alert);
    }
}
