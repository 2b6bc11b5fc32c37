/*
 * Saved-searches screen for this module. It shows the banner logo and turns each stored search
 * string into readable text.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import android.widget.ImageView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseSearchesActivity;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeVedetteSearchesActivity extends BaseSearchesActivity {

    @Override
    protected void loadLogo(ImageView logo) {
        if (logo != null)
            Picasso.with(getApplicationContext()).load(R.drawable.text_banner).into(logo);
    }

    @Override
    protected List<String> getFormattedSearches(List<String> searches) {
        List<String> items = new ArrayList<>(searches.size());
        for (String search : searches) {
            HashMap<String,String> params = StringUtils.getParams(search);

            StringBuilder str = new StringBuilder();
            int i = 0;
            for (String key : params.keySet()) {
                str.append(key).append(": ").append(params.get(key));
                if (i < (params.size() - 1)) {
                    str.append("\n");
                }
                i++;
            }
            items.add(str.toString());
        }

        return items;
    }
}
