/*
 * Activity that loads the editorials from the current issue's pages database, collects their
 * section names, and shows one tab per section through ViewPagerAdapter and SlidingTabLayout. Any
 * exception while loading or wiring the views is caught, printed, and shown as a long toast.
 */
package com.brasavia.android.module.minimaledition;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.lorsavan.SharedVariables;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.Editorial;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;

public class MainView extends AppCompatActivity {
    ViewPager viewPager;
    Toolbar toolbar;
    SlidingTabLayout tabs;
    ViewPagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_view_minimal);

        toolbar=findViewById(R.id.minimalEditorialToolbar);
        viewPager=findViewById(R.id.minimalEditorialViewPager);
        setSupportActionBar(toolbar);
        try {
            DatabaseHandler databaseHandler = new DatabaseHandler(SharedVariables.mCurrentIssuePagesDbPath);
            ArrayList<Editorial> editorials = databaseHandler.getEditorialsForSimpleEEdition();
            ArrayList<String> sections=new ArrayList<>();
            String lastSection="";
            // A section is added only when it differs from the previous one, so only adjacent
            // repeats are dropped: A, A, B, A gives A, B, A.
            for(Editorial e:editorials) {
                if(!e.getSection().equals(lastSection)) {
                    lastSection=e.getSection();
                    sections.add(lastSection);
                }
            }
            viewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager(), sections);
            viewPager.setAdapter(viewPagerAdapter);

            tabs =  findViewById(R.id.minmalTabs);
            // Tabs share the available width evenly.
            tabs.setDistributeEvenly(true);

            // Setting Custom Color for the Scroll bar indicator of the Tab View
            tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    // Every tab gets the same indicator color, whatever its position.
                    return getResources().getColor(R.color.tabsScrollColor);
                }
            });

            tabs.setViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to load the editorials.", Toast.LENGTH_LONG).show();
        }
    }
}
