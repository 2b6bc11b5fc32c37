package com.telsavio.gridview.app.module.verticals;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.adapters.FullScreenGalleryAdapter;

import java.util.ArrayList;

/**
 * Full-screen pager over the gallery's images, opened at the image that was tapped there.
 */
public class VerticalsFullScreenGallery extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Calls layout for this activity
        setContentView(R.layout.activity_verticals_full_screen_gallery);

        //Grabs the images and current image being displayed from the gallery view
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry the "images" list and the "position" index.
        ArrayList<String> images = extras.getStringArrayList("images");
        int position = extras.getInt("position");

        //Adapter to manage the viewpager for swiping
        FullScreenGalleryAdapter imageAdapter = new FullScreenGalleryAdapter(VerticalsFullScreenGallery.this, images);
        ViewPager page = (ViewPager) findViewById(R.id.image_pager);
        // The adapter is set before setCurrentItem so that the jump has pages to land on.
        page.setAdapter(imageAdapter);

        //Go to the image (position) in the images ArrayList
        page.setCurrentItem(position, true);

        //Handles back button
        ImageView back_button = (ImageView) findViewById(R.id.back_button);
        // Tints the back arrow white over the full-screen image.
        back_button.setColorFilter(getResources().getColor(R.color.white));
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerticalsFullScreenGallery.this.finish();
            }
        });

    }


}
