/*
 * Shows one item passed in the launching intent as a detail screen. onCreate reads the item, wires
 * the toolbar and then calls displayObject, which fills each view from the item's getters and
 * hides any view whose value is missing. Subclasses supply the toolbar logo through loadLogo and
 * the extra detail text through setOtherInfo. Images go into a swipeable pager with a position
 * counter, and nonzero coordinates become a static map preview that opens a maps app when tapped.
 */
package com.telsavio.gridview.app.module.externalservices.base.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.adapters.DetailImageAdapter;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;
import com.telsavio.gridview.library.utilities.StringUtils;

/**
 * T is the concrete item type carried in the intent; it fixes the type that setOtherInfo receives.
 */
public abstract class BaseDetailActivity<T extends BaseItem> extends BaseActivity {

    /**
     * Tag constant.
     */
    private static final String TAG = "VERTICAL_BASE_ACTIVITY";

    /**
     * BaseItem to deal with.
     */
    private T item;
    private String layoutType;

    /**
     * Method called when activity is started.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class applies the saved language here, so this must run before setContentView
        // for the inflated layout to pick up localized strings.
        super.onCreate(savedInstanceState);
        // Set layout
        setContentView(R.layout.activity_base_result_detail);

        // The extra is cast to T without a check, so the launcher must put an instance of the
        // subclass's item type under "objectJSON".
        item = (T) getIntent().getSerializableExtra("objectJSON");
        if (item == null) {
            // Returning right after finish keeps displayObject from reading a null item.
            finish();
            return;
        }
        layoutType = getIntent().getStringExtra("layoutType");

        // Setup toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The back button and logo are wired only when the layout has a toolbar; loadLogo receives
        // null if the toolbar has no toolbar_logo view.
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
        }
        displayObject();

    }

    private void displayObject() {
        ViewPager image_pager = findViewById(R.id.image_pager);
        ImageView imgItem = findViewById(R.id.img_item);
        final TextView txvTitle = findViewById(R.id.txv_title);
        TextView txvDate = findViewById(R.id.txv_date);
        final TextView txvImageCounter = findViewById(R.id.txv_image_counter);
        TextView txvCategory = findViewById(R.id.txv_category);
        TextView txvSummary = findViewById(R.id.txv_summary);
        TextView txvOtherInfo = findViewById(R.id.txv_other_info);
        ImageView mapview = findViewById(R.id.mapView);
        LinearLayout llyMapView = findViewById(R.id.llyMapView);

        // The pager is filled only for a non-empty image list; a null or empty list shows the
        // placeholder drawable in imgItem instead.
        if (item.getImage() != null && item.getImage().size() > 0) {
            if (image_pager != null) {
                DetailImageAdapter imageAdapter = new DetailImageAdapter(this, item.getImage());
                image_pager.setAdapter(imageAdapter);
                image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float v, int i1) {
                        if (txvImageCounter != null) {
                            // One-based position followed by the total, e.g. the second of three
                            // images gives "2 - 3"; set from onPageScrolled, so it changes while a
                            // swipe is still moving.
                            txvImageCounter.setText((position + 1) + " - " + item.getImage().size());
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        } else {
            if (imgItem != null) {
                imgItem.setImageDrawable(getResources().getDrawable(R.drawable.image_not_available));
                imgItem.setVisibility(View.VISIBLE);
            }
        }

        if (txvImageCounter != null) {
            if (item.getImage() != null && item.getImage().size() > 0) {
                // Text before any scroll is the first of N, so three images show "1 - 3"; with no
                // images the counter is hidden.
                txvImageCounter.setText("1" + " - " + item.getImage().size());
            } else {
                txvImageCounter.setVisibility(View.GONE);
            }
        }

        if (txvTitle != null) {
            if (!StringUtils.isStringNullOrEmpty(item.getTitle())) {
                txvTitle.setText(item.getTitle());
            } else {
                txvTitle.setVisibility(View.GONE);
            }
        }

        if (txvDate != null) {
            if (!StringUtils.isStringNullOrEmpty(item.getDate())) {
                txvDate.setText(item.getDate());
            } else {
                txvDate.setVisibility(View.GONE);
            }
        }

        if (txvCategory != null) {
            if (!StringUtils.isStringNullOrEmpty(item.getCategory())) {
                txvCategory.setText(item.getCategory());
            } else {
                txvCategory.setVisibility(View.GONE);
            }
        }

        if (txvSummary != null) {
            if (!StringUtils.isStringNullOrEmpty(item.getSummary())) {
                txvSummary.setText(item.getSummary());
            } else {
                txvSummary.setVisibility(View.GONE);
            }
        }

        if (txvOtherInfo != null) {
            // The text comes from the subclass; a null or empty result hides the view.
            String info = setOtherInfo(item);
            if (!StringUtils.isStringNullOrEmpty(info)) {
                txvOtherInfo.setText(info);
            } else {
                txvOtherInfo.setVisibility(View.GONE);
            }
        }

        if (mapview != null) {
            // The map shows only when both coordinates are nonzero; exactly 0.0 in either latitude
            // or longitude hides both the map and its container.
            if (item.getLongitude() != 0.0 && item.getLatitude() != 0.0) {
                // Static map image centred on the item with a red marker at the same point,
                // requested at 1280x1280 with scale 2 and zoom 17, using the API key from string
                // resources.
                String staticMapUrl = "https://maps.googleapis.com/maps/api/staticmap?" +
                        "size=1280x1280" +
                        "&scale=2" +
                        "&zoom=17" +
                        "&center=" + item.getLatitude() + "," + item.getLongitude() +
                        "&markers=color:red|" + item.getLatitude() + "," + item.getLongitude() +
                        "&key=" + getString(R.string.googleMapsStaticAPIKey);
                // thumbnail(0.1f) shows a tenth-size version first while the full image loads.
                Glide.with(this).load(staticMapUrl).thumbnail(0.1f).into(mapview);
                mapview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Coordinates and title go into the query, e.g. latitude 45.1, longitude
                        // 7.6 and title "Park" give "geo:0,0?q=45.1,7.6(Park)"; setPackage limits
                        // the intent to that one maps package.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + item.getLatitude() + "," + item.getLongitude() + "(" + item.getTitle() + ")");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                });
            } else {
                if (llyMapView != null) {
                    llyMapView.setVisibility(View.GONE);
                }
                mapview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Subclasses build the extra detail text from their item type; returning null or empty hides
     * txv_other_info.
     */
    protected abstract String setOtherInfo(T item);
}
