/*
 * Lists saved searches for one layout type and hands the chosen one back to the caller as an
 * activity result. onCreate reads "layoutType" from the intent, wires the toolbar and title, then
 * displayObjects loads raw search strings from DBHandler and asks the subclass for display
 * versions through getFormattedSearches. Picking a row sets RESULT_OK with the parsed search under
 * "searchSelected" and closes the screen; a caller receives that choice only if it started this
 * activity for a result.
 */
package com.telsavio.gridview.app.module.externalservices.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.adapters.SearchesAdapter;
import com.telsavio.gridview.app.module.externalservices.base.utils.DBHandler;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.List;

public abstract class BaseSearchesActivity extends BaseActivity {

    /**
     * Used both as the database key for the lookup and as the toolbar title text.
     */
    protected String layoutType;

    /**
     * Method called when activity is started.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searches);

        this.layoutType = getIntent().getStringExtra("layoutType");

        // Setup toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            ImageButton btnBack = toolbar.findViewById(R.id.back_button);
            if (btnBack != null) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finish current activity
                        finish();
                    }
                });
            }

            // Fetch the imgLogo
            imgLogo = toolbar.findViewById(R.id.toolbar_logo);
            loadLogo(imgLogo);

            TextView txvTitle = findViewById(R.id.txv_title);
            if (txvTitle != null) {
                txvTitle.setText(layoutType);
            }
        }

        displayObjects();
    }

    private void displayObjects() {
        final ListView lstSearches = findViewById(R.id.lst_searches);
        if (lstSearches != null) {
            // Raw stored strings; these, not the formatted ones, are parsed when a row is picked.
            final List<String> searches = DBHandler.getInstance().searchesList(layoutType);
            // Rows are indexed against the raw list, so the formatted list must keep the same
            // order and length.
            final List<String> formattedSearches = getFormattedSearches(searches);

            // With no saved searches the activity closes at once without setting RESULT_OK.
            if (searches.size() > 0) {
                SearchesAdapter adapter = new SearchesAdapter(this, formattedSearches, searches, layoutType);

                // Set adapter
                lstSearches.setAdapter(adapter);

                lstSearches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked position indexes the raw list, and StringUtils.getParams
                        // turns that stored string into the extra sent back.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("searchSelected", StringUtils.getParams(searches.get(position))));
                        finish();
                    }
                });

            } else {

                // If empty, go back
                finish();

            }
        }
    }

    /**
     * Maps each raw search to its display text, one entry per search in the same order.
     */
    protected abstract List<String> getFormattedSearches(List<String> searches);
}
