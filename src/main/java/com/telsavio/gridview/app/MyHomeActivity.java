/*
 * Lets the user pick which feed categories appear on the home screen. onCreate styles the custom
 * toolbar, reads the saved comma-separated selection and fills a list from getItems. getItems
 * groups the articles in the local feed.db by category and marks each row enabled when its label
 * is in the saved selection. Leaving through onBackPressed, from either the back key or the
 * toolbar button, writes the enabled labels back. The result code then reports whether that string
 * differs from the one read at start.
 */
package com.telsavio.gridview.app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.adapters.SelectedCategoriesAdapter;
import com.telsavio.gridview.app.model.MyHomeItem;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyHomeActivity extends AppCompatActivity {

    /**
     * These values equal Activity.RESULT_OK and Activity.RESULT_CANCELED, so a caller that checks
     * for RESULT_OK sees a changed selection.
     */
    public static final int RESULT_SELECT_CHANGED = -1;
    public static final int RESULT_SELECT_NOT_CHANGED = 0;
    ListView lstCategories;
    SelectedCategoriesAdapter selectedCategoriesAdapter;
    /**
     * A snapshot of the stored selection taken in onCreate. onBackPressed compares it with the new
     * selection as a raw string.
     */
    private String oldSelectedCategories = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);

            actionBar.setCustomView(R.layout.toolbar_simple);
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);

            // The custom view's parent is the toolbar. Zeroing its insets and padding lets the
            // custom layout span the full width.
            Toolbar toolbar = (Toolbar) actionBar.getCustomView().getParent();
            if (toolbar != null) {
                toolbar.setContentInsetsAbsolute(0, 0);
                toolbar.setContentInsetsRelative(0, 0);
                toolbar.setPadding(0, 0, 0, 0);
            }

            RelativeLayout searchBackground = (RelativeLayout) findViewById(R.id.back_button_container);
            if (searchBackground != null) {
                // The container's background must be a GradientDrawable for this cast to succeed.
                // setColor recolours it in place.
                GradientDrawable background = (GradientDrawable) searchBackground.getBackground();
                background.setColor(getResources().getColor(R.color.default_gray));
            }

            // Multiplying by black zeroes every RGB channel before the support colour is added.
            // Each pixel of the back icon therefore takes the support colour while keeping its own
            // alpha.
            ColorFilter colorFilter = new LightingColorFilter(Color.BLACK, SharedFunctions.getSupportColor(getApplicationContext()));
            Drawable backImg = getResources().getDrawable(R.drawable.backsmall_transp);
            backImg.setColorFilter(colorFilter);

            ImageButton btnBack = (ImageButton) actionBar.getCustomView().findViewById(R.id.back_button);
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // setBackground exists only from API 16 onward, so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btnBack.setBackground(backImg);
            } else {
                btnBack.setBackgroundDrawable(backImg);
            }

            int navigationBarColor = SharedFunctions.getNavigationBarColor(this);
            findViewById(R.id.rly_navigation_bar).setBackgroundColor(navigationBarColor);
            findViewById(R.id.toolbar).setBackgroundColor(navigationBarColor);

            ImageView logo = (ImageView) actionBar.getCustomView().findViewById(R.id.toolbar_logo);
            Glide.with(this).load(R.drawable.text_banner).into(logo);
        }
        oldSelectedCategories = SharedPreferencesUtils.getString(this, "enter2", "myHomeValues");
        lstCategories = (ListView) findViewById(R.id.lst_selected_categories);
        // -1 is passed as the layout resource. The adapter receives the full category list built
        // from the database.
        selectedCategoriesAdapter = new SelectedCategoriesAdapter(this, -1, getItems());
        lstCategories.setAdapter(selectedCategoriesAdapter);

    }


    /**
     * Builds one row per category returned by the grouped query. Each row is filled from the
     * label, the article count and the '#'-joined image paths, then matched against the stored
     * selection.
     */
    private List<MyHomeItem> getItems() {

        List<MyHomeItem> items = new ArrayList<>();

        List<String> myHomeStoredValuesSplitted = null;
        String myHomeStoredValues = SharedPreferencesUtils.getString(this, "enter2", "myHomeValues");
        // For example, "News,Sports," splits into ["News","Sports"] because String.split drops
        // trailing empty strings. A null or empty value leaves the list null, so no row's enabled
        // flag is set.
        if (!StringUtils.isStringNullOrEmpty(myHomeStoredValues)) {
            myHomeStoredValuesSplitted = Arrays.asList(myHomeStoredValues.split(","));
        }

        SQLiteDatabase db = SQLiteDatabase.openDatabase(getFilesDir().getPath() + "/feed.db",
                null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // COUNT gives each category's article total, and GROUP_CONCAT joins all of its article
        // images with '#'. The ca_id filter keeps only categories whose id is below the fixed
        // limit.
        Cursor mCursor = db.rawQuery("SELECT c.ca_label as label, COUNT(a.ar_id) as narticles, GROUP_CONCAT(a.ar_image, '#') as image " +
                "  FROM article a left JOIN  category c ON a.ar_catId = c.ca_id " +
                "where c.ca_id < 7777 " +
                "GROUP BY c.ca_id", null);
        mCursor.moveToFirst();
        // The loop visits each row once, moving the cursor forward with moveToNext at the end of
        // every pass. With zero rows the loop body never runs.
        for (int i = 0; i < mCursor.getCount(); i++) {
            MyHomeItem item = new MyHomeItem();
            if (mCursor.getColumnIndex("label") > -1)
                item.setCategoryName(mCursor.getString(mCursor.getColumnIndex("label")));
            if (mCursor.getColumnIndex("narticles") > -1)
                item.setArticlesCounter(mCursor.getInt(mCursor.getColumnIndex("narticles")));
            // A category with no images yields SQL NULL and is skipped. Empty pieces, such as the
            // middle one in "a.jpg##b.jpg", are skipped too, and setImage is called on each
            // remaining piece in order.
            if (mCursor.getColumnIndex("image") > -1 && !mCursor.isNull(mCursor.getColumnIndex("image"))) {
                String[] images = mCursor.getString(mCursor.getColumnIndex("image")).split("#");
                for (String image : images) {
                    if (!StringUtils.isStringNullOrEmpty(image)) {
                        item.setImage(image);
                    }
                }
            }
            if (myHomeStoredValuesSplitted != null) {
                // Matching is exact and case-sensitive on the label, so "news" does not enable
                // "News".
                item.setEnable(myHomeStoredValuesSplitted.contains(item.getCategoryName()));
            }
            items.add(item);
            mCursor.moveToNext();
        }

        // Both the cursor and the database are closed before returning, because the rows have
        // already been copied into items.
        mCursor.close();
        db.close();

        return items;
    }

    @Override
    public void onBackPressed() {
        // Each enabled name is followed by a comma, so "News" and "Sports" give "News,Sports,".
        // This matches the stored format, so leaving without changes in the same row order yields
        // an equal string and RESULT_SELECT_NOT_CHANGED.
        StringBuilder categoriesList = new StringBuilder();
        for (MyHomeItem item : selectedCategoriesAdapter.getSelectedCategories()) {
            if (item.isEnable()) {
                categoriesList.append(item.getCategoryName()).append(",");
            }
        }

        // The selection is saved before the activity finishes whatever the result. When nothing is
        // enabled, the saved value is an empty string.
        SharedPreferencesUtils.setString(this, "enter2", "myHomeValues", categoriesList.toString());

        Intent i = new Intent();
        if (!oldSelectedCategories.equals(categoriesList.toString())) {
            setResult(RESULT_SELECT_CHANGED, i);
        } else {
            setResult(RESULT_SELECT_NOT_CHANGED, i);
        }
        finish();

    }
}
