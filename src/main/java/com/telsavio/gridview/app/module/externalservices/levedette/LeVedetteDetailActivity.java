/*
 * Detail screen for one item, built on BaseDetailActivity, that adds a fixed banner logo and a
 * text block with the item's date and coordinates.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import android.os.Bundle;
import android.widget.ImageView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseDetailActivity;
import com.squareup.picasso.Picasso;

public class LeVedetteDetailActivity extends BaseDetailActivity<LeVedetteItem> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadLogo(ImageView logo) {
        // A null view skips loading. Otherwise Picasso loads the text_banner drawable into the
        // logo.
        if (logo != null)
            Picasso.with(getApplicationContext()).load(R.drawable.text_banner).into(logo);
    }

    @Override
    protected String setOtherInfo(LeVedetteItem item) {
        // Builds three lines with the Italian labels Data, Latitudine and Longitudine, followed by
        // the item's date and coordinates. A null item gives an empty string.
        return item != null ?
                "Data: " + item.getDate() + "\n" + "Latitudine: " + item.getLatitude() + "\n" + "Longitudine: " + item.getLongitude()
                : "";
    }
}
