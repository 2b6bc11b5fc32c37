/*
 * Activity that pages through the shared editorial list, one EditorialView per page, starting at
 * the index given by the "position" extra. The list is read from
 * SharedVariables.allEditorialsSimpleEEdition, so it must be filled before this activity starts.
 */
package com.brasavia.android.module.minimaledition;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;

public class EditorialViewPagerActivity extends AppCompatActivity {
    ViewPager viewPager;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editorial_view_pager);

        viewPager=findViewById(R.id.minimalEditorialViewPager);

        toolbar = findViewById(R.id.minimalEditorialToolbar);
        setSupportActionBar(toolbar);

        // A missing "position" key yields 0, the first editorial.
        int position = getIntent().getExtras().getInt("position");
        Log.d("D", "editorialViewPagerActivityDebug with array size = " + SharedVariables.allEditorialsSimpleEEdition.size());
        EditorialViewPagerAdapter viewPagerAdapter=new EditorialViewPagerAdapter(getSupportFragmentManager(), SharedVariables.allEditorialsSimpleEEdition);
        viewPager.setAdapter(viewPagerAdapter);
        // The second argument makes the jump to the requested page a smooth scroll.
        viewPager.setCurrentItem(position, true);
        Log.d("D", "editorialViewPagerActivityDebug setting current position to position " + position);
    }
}
