/*
 * Shows the favorites screen by inflating activity_verticals_favorites; the activity adds nothing
 * beyond that layout.
 */
package com.telsavio.gridview.app.module.verticals;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telsavio.gridview.app.R;

public class VerticalsFavorites extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set up the layout for the favorites screen
        setContentView(R.layout.activity_verticals_favorites);
    }
}
