/*
 * Activity that shows a search list for one vertical, chosen by the "verticalType" intent extra.
 * onCreate picks a layout by type, wires the toolbar back button, then attaches a SearchAdapter to
 * the sticky-header list and gives it the type, the search field and the context. For "Job", both
 * back paths open VerticalsJob in favorites mode instead of finishing.
 */
package com.telsavio.gridview.app.module.verticals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.adapters.SearchAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class VerticalsSearch extends AppCompatActivity {
    /**
     * Static so other code can reach the running activity. It is set in onCreate and cleared in
     * onDestroy.
     */
    public static Context context;
    private String verticalType;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // The intent must carry extras; getExtras() returning null would throw here, outside the
        // try block.
        verticalType = getIntent().getExtras().getString("verticalType");

        //Load different layout based on vertical type
        try {
            // "Auto" and "Job" share the auto search layout, and "Home" and any other type use the
            // generic one. With a null type no layout is set, so the findViewById calls below
            // return null.
            if (verticalType != null) {
                switch (verticalType) {
                    case "Auto":
                        setContentView(R.layout.activity_verticals_auto_search);
                        setupBackButton();
                        break;
                    case "Job":
                        setContentView(R.layout.activity_verticals_auto_search);
                        setupBackButton();
                        break;
                    case "Home":
                        setContentView(R.layout.activity_verticals_search);
                        setupBackButton();
                        break;
                    default:
                        setContentView(R.layout.activity_verticals_search);
                        setupBackButton();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // The null check covers the case where no layout was set or the layout lacks this list id.
        StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.list);

        SearchAdapter adapter;
        adapter = new SearchAdapter(this);

        if (stickyList != null) {
            stickyList.setAdapter(adapter);
        }

        //Current Vertical Type
        adapter.setmCurrentVertical(verticalType);

        // Assigned after setAdapter, so the adapter must not need the field before
        // notifyDataSetChanged runs.
        adapter.search = (EditText) findViewById(R.id.search_field);

        adapter.context = context;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this instance, so a newer
        // instance's context is not wiped.
        if (context == this) {
            context = null;
        }
    }

    @Override
    public void onBackPressed() {
        // For "Job", this activity is not finished, so it stays on the back stack under the new
        // VerticalsJob. The "indexItemExtra" value received by this activity is passed back
        // unchanged.
        switch (verticalType) {
            case "Job":
                Intent openResults = new Intent(context, VerticalsJob.class);
                openResults.putExtra("indexItemExtra",
                        getIntent().getSerializableExtra("indexItemExtra"));
                Bundle bundle = new Bundle();
                bundle.putString("verticalType", "Job");
                bundle.putString("searchMode", "searchModeFavorites");
                openResults.putExtras(bundle);
                startActivity(openResults);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Must run after setContentView, because it looks the toolbar up in the current layout. Any
     * exception, such as a missing back_button, is printed and leaves the button unwired.
     */
    public void setupBackButton()
    {
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null)
            {
                setSupportActionBar(toolbar);
                ImageButton back_button = (ImageButton) toolbar.findViewById(R.id.back_button);

                switch (verticalType) {
                    case "Job":
                        back_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent openResults = new Intent(context, VerticalsJob.class);
                                openResults.putExtra("indexItemExtra",
                                        getIntent().getSerializableExtra("indexItemExtra"));
                                Bundle bundle = new Bundle();
                                bundle.putString("verticalType", "Job");
                                bundle.putString("searchMode", "searchModeFavorites");
                                openResults.putExtras(bundle);
                                startActivity(openResults);
                            }
                        });
                        break;
                    default:
                        back_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
