/*
 * Shows one listing in full, choosing a layout and a fill method from the intent extras. When an
 * "openFairDetail" id is passed, the listing is fetched from a URL kept in shared preferences and
 * shown with displayBasicObject. Otherwise the "objectJSON" extra is parsed at once and sent to
 * displayBasicObject or displayGenericObject, chosen by the "objectType" prefix and the current
 * vertical. Both display methods look views up by id and skip any the chosen layout lacks, so one
 * set of methods serves several layouts. The favorite star reads the shared favoriteProperties
 * map, writes through FavoriteDBHandler, and asks the static result list adapter to refresh.
 */
package com.telsavio.gridview.app.module.verticals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.WebActivity;
import com.telsavio.gridview.app.module.verticals.adapters.DetailImageAdapter;
import com.telsavio.gridview.app.module.verticals.fragments.ResultList;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;
import com.telsavio.gridview.app.module.verticals.util.ObjectFactory;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity is the detail view for the listing.
 */

public class VerticalsDetail extends AppCompatActivity {

    /**
     * Bound to this activity; used for the server request and for loading remote images into
     * views.
     */
    AQuery mAQuery;
    /**
     * Same object as this, held so anonymous listeners and callbacks can pass the activity where a
     * Context is needed.
     */
    Context mContext;
    /**
     * Primary locale of the current configuration, filled in onCreate.
     */
    Locale locale;

    /**
     * Picks either a remote fetch or a local parse, then wires the toolbar. On the remote path
     * setContentView runs before the request is sent, so the toolbar lookup at the end already
     * finds the basic layout's views even though the listing arrives later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAQuery = new AQuery(this);

        //Assign values to mContext
        mContext = this;

        // getLocales() exists only from API 24 (N); older versions expose the single locale field
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        //Extract the listing data from the incoming intent
        final Intent ThisIntent = getIntent();
        // Listing data as a JSON string, parsed only on the local path.
        final String objectJSON = ThisIntent.getStringExtra("objectJSON");
        // Chosen by prefix: "Basic", "House", or anything else. It is also read for the toolbar
        // logo on both paths.
        final String objectType = ThisIntent.getStringExtra("objectType");
        // A non-empty value takes priority over objectJSON and objectType for choosing the
        // content.
        final String openFairDetail = ThisIntent.getStringExtra("openFairDetail");

        if(openFairDetail != null && !openFairDetail.equals("")){
            //Note: specific to fair home open, go to url specified on sharedpreferences
            //and extract new object
            String appUrl = SharedPreferencesUtils.getString(mContext, "enter2", "appurl", "");
            // The id is appended as a single query parameter, e.g. stored appurl X and id 42 give
            // X?id=42. An empty stored appurl yields just "?id=42".
            String urlToLoad = appUrl + "?id=" + openFairDetail;
            //Set content to basic version
            setContentView(R.layout.activity_verticals_detail_basic);
            // The request runs asynchronously. onCreate returns before the callback, which later
            // fills the basic layout inflated just above.
            mAQuery.ajax(urlToLoad, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    Log.d("D", "Detail View load from server status = " + status.getCode() + " url = " + url);

                    // A failed request gives a null json. Both a failed request and a parse failure
                    // show the toast and close.
                    if (json != null) {

                        Log.d("D", "FairHome Debug JSON = " + json);

                        try{

                            // Expects a response shaped {"result":{"items":[{...}]}} and shows
                            // only the first item. A missing key or an empty items array throws
                            // JSONException and lands in the catch below.
                            JSONObject toLoad = json.getJSONObject("result").getJSONArray("items").getJSONObject(0);

                            // Uses the same factory as the local "Basic" path, so both render
                            // through displayBasicObject.
                            displayBasicObject(ObjectFactory.createFairListings(toLoad, mContext));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("D", "FairHome Debug JSON exception = " + e);
                            Toast.makeText(mContext,"Could Not Load, Please Check COnnection and Try Again", Toast.LENGTH_LONG).show();
                            finish();
                        }

                    } else {
                        Toast.makeText(mContext,"Could Not Load, Please Check COnnection and Try Again", Toast.LENGTH_LONG).show();
                        finish();
                    }

                }
            });

        }else{
            // Any exception here, including a null objectType or objectJSON or a parse failure in
            // the factory, ends in the error dialog below.
            try{
                //Set Content based on Object type
                if(objectType.startsWith("Basic")){
                    Log.d("D", "verticalDetailDebug basic");
                    setContentView(R.layout.activity_verticals_detail_basic);

                    displayBasicObject(ObjectFactory.createFairListings(new JSONObject(objectJSON), this));
                }else if(objectType.startsWith("House")){
                    Log.d("D", "verticalDetailDebug 1 house");
                    setContentView(R.layout.activity_verticals_detail_generic);

                    // House listings use the generic layout, but the toolbar block below also
                    // loads a logo for them.
                    displayGenericObject(ObjectFactory.createVerticalListingFromJSON(objectJSON));
                }else{
                    Log.d("D", "verticalDetailDebug 1 generic");
                    // Other types get the job layout only when the vertical currently selected in
                    // VerticalsResults is "Job"; both branches fill through displayGenericObject.
                    if (VerticalsResults.mCurrentVertical.equals("Job")) {
                        setContentView(R.layout.activity_verticals_detail_job);
                        displayGenericObject(ObjectFactory.createVerticalListingFromJSON(objectJSON));
                    }else{
                        setContentView(R.layout.activity_verticals_detail_generic);
                        displayGenericObject(ObjectFactory.createVerticalListingFromJSON(objectJSON));
                    }
                }
            }catch(Exception e){
                Log.d("D", "VerticalDetail debug Error getting detail view e = "+e);
                // The screen stays open behind the dialog until Ok is pressed.
                new AlertDialog.Builder(this).setTitle("Error").setMessage("Could not fetch item")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Dismiss Dialog and close the detail view
                                finish();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }

        //Get Toolbar and set Up
        Toolbar toolbar =  (Toolbar) findViewById(R.id.toolbar);
        // Each view in this block is optional: a layout without the id yields null and that step
        // is skipped.
        if(toolbar!=null) {
            setSupportActionBar(toolbar);
            ImageButton back_button = (ImageButton) toolbar.findViewById(R.id.back_button);
            if(back_button!=null){
                back_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            ImageView toolbar_logo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
            // The null check matters on the fair path, where objectType may be absent. The logo
            // loads only for House listings.
            if(objectType != null && objectType.startsWith("House") && toolbar_logo !=null){
                mAQuery.id(toolbar_logo).image("http://www.listings.example/locationfiles/1000/logo.jpg");
            }
        }

    }

    /**
     * Fills the basic layout: a paged image gallery, the favorite star, the title in the
     * description field, and a satellite static map.
     */
    private void displayBasicObject(final VerticalListing toDisplay){

        //Set the image gallery
        ViewPager image_pager = (ViewPager) findViewById(R.id.image_pager);
        if(image_pager!=null){
            // A listing with no images hides the pager instead of showing an empty one.
            if(toDisplay.getmImage().size() >0) {

                //Set the adapter for the image pagination
                DetailImageAdapter imageAdapter = new DetailImageAdapter(this, toDisplay.getmImage(), 1);
                Log.d("D", "verticalDetailDebug Display Basic Object image_pager = " + imageAdapter.getCount());
                image_pager.setAdapter(imageAdapter);
            }
            else{
                Log.d("D", "verticalDetailDebug Display Basic Object Set image_pager to Gone toDisplay = " + toDisplay.toString());
                image_pager.setVisibility(View.GONE);
            }
        }

        Log.d("D", "verticalDetailDebug 6");

        //Set up the favorite star
        final ImageView detail_favorite_star = (ImageView) findViewById(R.id.detail_favorite_star);
        if(detail_favorite_star!=null){
            // A null map hides the star with INVISIBLE, which keeps its space in the layout.
            // Otherwise the star starts yellow when the listing id is a key in the map and grey
            // when it is not.
            if(SharedVariables.favoriteProperties!=null) {
                if (SharedVariables.favoriteProperties.containsKey(toDisplay.getmId())) {
                    detail_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                    detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                    detail_favorite_star.setVisibility(View.VISIBLE);
                } else {
                    detail_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                    detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                }
                // The map is read again on each click, so the toggle follows whatever the map
                // holds at that moment rather than the state when the screen opened.
                detail_favorite_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SharedVariables.favoriteProperties.containsKey(toDisplay.getmId())) {
                            FavoriteDBHandler.deleteFavorite(toDisplay, VerticalsResults.mCurrentVertical);
                            detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                        } else {
                            FavoriteDBHandler.putFavorite(toDisplay, mContext, VerticalsResults.mCurrentVertical);
                            detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                        }
                        try {
                            // The catch also covers a null static adapter, so a failed list
                            // refresh does not stop the favorite toggle.
                            ResultList.resultAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.d("D", "VerticalDetail debug error trying to update Adapter e = " + e);
                        }
                    }
                });
            }else{
                detail_favorite_star.setVisibility(View.INVISIBLE);
            }
        }

        //Get UI Views associated with the simple view
        TextView genericDescription = (TextView) findViewById(R.id.genericDescription);
        if(genericDescription!=null){
            // In the basic layout the description field carries the listing title.
            genericDescription.setText(toDisplay.getmTitle());
        }

        //Map View
        ImageView mapview = (ImageView) findViewById(R.id.mapview);
        // Zoom 17 satellite image centred on the listing, with a red marker at the same point; the
        // key comes from a string resource. Example: latitude 40.1 and longitude -75.2 give
        // center=40.1,-75.2&markers=color:red|40.1,-75.2.
        String staticMapUrl = "https://maps.googleapis.com/maps/api/staticmap?" + "size=800x600&zoom=17" + "&center="+toDisplay.getmLatitude()+","+toDisplay.getmLongitude()+"&markers=color:red|"+toDisplay.getmLatitude()+","+toDisplay.getmLongitude()+"&maptype=satellite"+"&key="+ getString(R.string.googleMapsStaticAPIKey);
        Log.d("D", "Static Map url = " + staticMapUrl);
        mAQuery.id(mapview).image(staticMapUrl);
    }

    /**
     * Fills the generic and job layouts. The gallery and star follow displayBasicObject. The text
     * fields depend on which SharedVariables flag is set, checked in the order isAuto, isHome,
     * isJob. After that come home attributes, the description, a road static map and a collapsible
     * details panel built from the raw listing JSON.
     */
    private void displayGenericObject(final VerticalListing toDisplay){
        //Initialize Image Gallery
        if(toDisplay.getmImage() != null && toDisplay.getmImage().size() <= 0) {
            //Set layout without carousel
            RelativeLayout imageGalleryContainer = (RelativeLayout) findViewById(R.id.imageGalleryContainer);
            // An empty image list hides the whole gallery container, counter included.
            if(imageGalleryContainer!=null){
                imageGalleryContainer.setVisibility(View.GONE);
            }
        }else {
            //Set the image gallery
            ViewPager image_pager = (ViewPager) findViewById(R.id.image_pager);
            DetailImageAdapter imageAdapter = new DetailImageAdapter(this, toDisplay.getmImage());
            // The counter starts at 1/N because the pager opens on page 0. onPageSelected then
            // shows position+1, so index 2 of 5 images reads 3/5.
            final TextView image_counter = (TextView) findViewById(R.id.image_counter);
            if (image_counter != null) {
                image_counter.setText("1/" + toDisplay.getmImage().size());
            }
            if (image_pager != null) {
                image_pager.setAdapter(imageAdapter);
                // Only onPageSelected does work; the other two callbacks are required by the
                // interface.
                image_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if(image_counter!=null) {
                            image_counter.setText((position + 1) + "/" + toDisplay.getmImage().size());
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }

        //Set up the favorite star
        final ImageView detail_favorite_star = (ImageView) findViewById(R.id.detail_favorite_star);
        // Unlike displayBasicObject, a null favorites map leaves the star as the layout declares
        // it rather than hiding it.
        if(detail_favorite_star!=null && SharedVariables.favoriteProperties!=null){
            if(SharedVariables.favoriteProperties.containsKey(toDisplay.getmId())){
                detail_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                detail_favorite_star.setVisibility(View.VISIBLE);
            }else{
                detail_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
            }
            detail_favorite_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(SharedVariables.favoriteProperties.containsKey(toDisplay.getmId())){
                        FavoriteDBHandler.deleteFavorite(toDisplay, VerticalsResults.mCurrentVertical);
                        detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                    }else{
                        FavoriteDBHandler.putFavorite(toDisplay, mContext, VerticalsResults.mCurrentVertical);
                        detail_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                    }
                    try{
                        ResultList.resultAdapter.notifyDataSetChanged();
                    }catch(Exception e){
                        Log.d("D", "VerticalDetail debug error trying to update Adapter e = "+e);
                    }
                }
            });
        }

        //Get UI Views associated with the simple view
        TextView genericText1 = (TextView) findViewById(R.id.genericText1);
        TextView genericText2 = (TextView) findViewById(R.id.genericText2);
        TextView genericText3 = (TextView) findViewById(R.id.genericText3);
        TextView genericText4 = (TextView) findViewById(R.id.genericText4);
        TextView toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        TextView toolbar_text2 = (TextView) findViewById(R.id.toolbar_text2);

        // Auto listings put the title and type in the toolbar. Empty bottom-right text falls back
        // to the unknownPrice string. getmTextBottomRight() and getMileage() are compared with
        // equals, so they must be non-null here.
        if(SharedVariables.isAuto){

            if(toolbar_text!=null){
                toolbar_text.setText(toDisplay.getmTitle());
            }
            if(toolbar_text2!=null){
                toolbar_text2.setText(toDisplay.getmType());
            }
            if(genericText1!=null){
                genericText1.setText(toDisplay.getmTitle());
            }
            if(genericText2!=null){
                genericText2.setText(toDisplay.getmTextBottomLeft());
            }
            if(genericText3!=null){
                if(!toDisplay.getmTextBottomRight().equals("")) {
                    genericText3.setText(toDisplay.getmTextBottomRight());
                }else{
                    genericText3.setText(R.string.unknownPrice);
                }
            }
            if(genericText4!=null){
                if(!toDisplay.getMileage().equals("")) {
                    // Example: mileage "45000" shows "45000 miles"; an empty value shows the
                    // unknownMileage string.
                    genericText4.setText(toDisplay.getMileage().concat(" miles"));
                }else{
                    genericText4.setText(R.string.unknownMileage);
                }
            }
        }else if(SharedVariables.isHome){
            if(genericText1!=null){
                genericText1.setText(toDisplay.getmTextBottomLeft());
            }
            if(genericText2!=null){
                genericText2.setText(toDisplay.getmTextTopLeft());
            }
            if(genericText3!=null){
                genericText3.setText(toDisplay.getmTextBottomRight());
            }
        }else if(SharedVariables.isJob){
            WebView webView = (WebView) findViewById(R.id.job_detailed_view);
            if(webView!=null){
                // Links clicked inside the job page load in this same WebView rather than being
                // handed to another app.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            }

            if(webView!=null) {
                webView.getSettings().setJavaScriptEnabled(true);
                Log.d("D", "TODISPLAY 1 ="+toDisplay.getmUrl().replace("\\/", "\\"));
                // Each "\/" pair becomes a single backslash. An empty URL falls back to a page
                // address built from the listing id.
                String url = toDisplay.getmUrl().replace("\\/", "\\");
                if(url.equals("")){
                    url ="http://jobview.local-jobs.monster.com/Job-US-"+toDisplay.getmId()+".aspx";
                }
                webView.loadUrl(url);
            }
            //Set the job specific toolbar icons
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if(toolbar!=null){
                // The extra toolbar button becomes a share action carrying the title and the job
                // URL, with the same empty-URL fallback as the WebView load.
                ImageButton extra_button = (ImageButton) toolbar.findViewById(R.id.extra_button);
                if(extra_button!=null){
                    Log.d("D", "VerticalsDetail inside extra_button for job toolbar setup");
                    Drawable share = ContextCompat.getDrawable(mContext, R.drawable.share_black);
                    extra_button.setImageDrawable(share);
                    extra_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_SEND with text/plain goes to apps that accept shared text;
                            // startActivity is called without a chooser.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            Log.d("D", "TODISPLAY 2 ="+toDisplay.getmUrl().replace("\\/", "\\"));
                            String url = toDisplay.getmUrl().replace("\\/", "\\");
                            if(url.equals("")){
                                url ="http://jobview.local-jobs.monster.com/Job-US-"+toDisplay.getmId()+".aspx";
                            }
                            shareIntent.putExtra(Intent.EXTRA_TEXT, toDisplay.getmTitle()+" "+url);
                            startActivity(shareIntent);
                        }
                    });
                    extra_button.setVisibility(View.VISIBLE);
                }
            }

        }else{
            // No flag set: same field mapping as homes.
            if(genericText1!=null){
                genericText1.setText(toDisplay.getmTextBottomLeft());
            }
            if(genericText2!=null){
                genericText2.setText(toDisplay.getmTextTopLeft());
            }
            if(genericText3!=null){
                genericText3.setText(toDisplay.getmTextBottomRight());
            }
        }
        Log.d("D", "genericTextDebug "+toDisplay.getmTextBottomLeft()+" space "+toDisplay.getmTextTopLeft()+" space "+toDisplay.getmTextTopRight() +" space "+toDisplay.getmTextBottomRight());
        //Special case for homes
        try{
            // Parses the listing's raw JSON again. A missing or malformed string throws and is
            // only printed, so genericText4 keeps what it had.
            JSONObject json = new JSONObject(toDisplay.getmObjectJSON());
            if(json.has("Attributes")) {
                JSONArray attr = json.getJSONArray("Attributes");
                String bedrooms = "", bathrooms = "";
                for (int i = 0; i < attr.length(); i++) {
                    JSONObject temp = attr.getJSONObject(i);
                    if (temp.has("displayas") && temp.has("value")) {
                        // A value of "1" gets the singular label; any other value is placed before
                        // the displayas text, e.g. "3" gives "3 Bedrooms".
                        if (temp.getString("displayas").equals("Bedrooms")) {
                            if(temp.getString("value").equals("1")){
                                bedrooms = "1 Bedroom";
                            }else {
                                bedrooms = temp.getString("value") + " " + temp.getString("displayas");
                            }
                        }
                        if (temp.getString("displayas").equals("Bathrooms")) {
                            if(temp.getString("value").equals("1")){
                                bathrooms = "1 Bathroom";
                            }else {
                                bathrooms = temp.getString("value") + " " + temp.getString("displayas");
                            }
                        }
                    }
                    // This runs inside the loop, so genericText4 is set once both counts have been
                    // seen and rewritten on each later entry. It needs isHome and both entries,
                    // e.g. "3 Bedrooms | 2 Bathrooms".
                    if (SharedVariables.isHome && !bedrooms.equals("") && !bathrooms.equals("") && genericText4!=null) {
                        genericText4.setText(bedrooms + " | " + bathrooms );
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        //Set text for generic description
        TextView genericDescription = (TextView) findViewById(R.id.genericDescription);
        if(genericDescription!=null){
            genericDescription.setText(toDisplay.getmDescription());
        }

        //MapView
        ImageView genericMapView = (ImageView) findViewById(R.id.genericMapView);
        // Either coordinate empty hides the map. This map uses zoom 14 and the default road map
        // type, unlike the satellite map in the basic view.
        if(toDisplay.getmLatitude().equals("") || toDisplay.getmLongitude().equals("")){
            if(genericMapView!=null) {
                genericMapView.setVisibility(View.GONE);
            }
        }else {
            String staticMapUrl = "https://maps.googleapis.com/maps/api/staticmap?" + "size=800x600&zoom=14" + "&center=" + toDisplay.getmLatitude() + "," + toDisplay.getmLongitude() + "&markers=color:red|" + toDisplay.getmLatitude() + "," + toDisplay.getmLongitude() + "&key=" + getString(R.string.googleMapsStaticAPIKey);
            Log.d("D", "Static Map url = " + staticMapUrl);
            mAQuery.id(genericMapView).image(staticMapUrl);
        }
        // The details text holds the panel state: empty means collapsed, so a click fills it;
        // non-empty means expanded, so a click clears it.
        final Button genericMoreDetailsButton = (Button) findViewById(R.id.genericMoreDetailsButton);
        final TextView genericMoreDetailsText = (TextView) findViewById(R.id.genericMoreDetailsText);
        //Listener for More Details button
        if(genericMoreDetailsButton!=null) {
            genericMoreDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (genericMoreDetailsText != null && genericMoreDetailsText.getText().length() == 0) {
                        //Then Expand
                        genericMoreDetailsButton.setText(R.string.lessDetails);
                        //Compute More Info Text
                        try {
                            JSONObject json = new JSONObject(toDisplay.getmObjectJSON());
                            String detailText = "";
                            // Lines are added in a fixed order: school district, acres, seller
                            // name, then each Attributes entry that has both displayas and value,
                            // e.g. "Bedrooms: 3".
                            if(json.has("school_districts")) {
                                detailText =detailText.concat("School District: "+json.getString("school_districts") + "\n");
                            }
                            if(json.has("acres")) {
                                detailText =detailText.concat("Acres: "+json.getString("acres") + "\n");
                            }
                            if(json.has("sellername")) {
                                detailText =detailText.concat("Seller Name: "+json.getString("sellername") + "\n");
                            }
                            if(json.has("Attributes")) {
                                JSONArray attr = json.getJSONArray("Attributes");
                                for (int i = 0; i < attr.length(); i++) {
                                    JSONObject temp = attr.getJSONObject(i);
                                    if (temp.has("displayas") && temp.has("value")) {
                                        detailText =detailText.concat(temp.getString("displayas")+": "+temp.getString("value") + "\n");
                                    }
                                }
                            }
                            // If no lines were built, the text stays empty while the button reads
                            // lessDetails, and the next click expands again.
                            genericMoreDetailsText.setText(detailText);
                        } catch (JSONException e) {
                            // A parse failure after the label change leaves the panel empty with
                            // the lessDetails label.
                            e.printStackTrace();
                        }
                    } else {
                        // When the details view is absent, this branch changes nothing, including
                        // the button label.
                        if (genericMoreDetailsText != null) {
                            genericMoreDetailsButton.setText(R.string.moreDetails);
                            genericMoreDetailsText.setText("");
                        }
                    }
                }
            });
        }

    }

    /**
     * Set up webview for job openings
     * @param detailedJobWebView WebView showing the job page
     * @param container view whose layout gives the width used for scaling
     * @param mainUrl url of the job page
     */
    private void setupDetailedJobWebView(final WebView detailedJobWebView, final View container, final String mainUrl){
        detailedJobWebView.getSettings().setJavaScriptEnabled(true);
        try {
            detailedJobWebView.getSettings().setAllowContentAccess(true);
            // Remote debugging of WebView content is switched on only from KitKat on, and only
            // when the app is built debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (detailedJobWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (NoSuchMethodError e) {
            // Catches NoSuchMethodError from settings missing on the running platform, so the rest
            // of the setup still runs.
            Log.d("D", "NO SUCH METHOD");
        }
        detailedJobWebView.getSettings().setAppCacheEnabled(true);
        detailedJobWebView.getSettings().setUseWideViewPort(true);
        // Scale Page down on launch
        detailedJobWebView.getSettings().setUseWideViewPort(true);
        // Wide viewport plus single-column layout makes the page reflow to the view width.
        detailedJobWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        detailedJobWebView.setHorizontalScrollBarEnabled(false);
        detailedJobWebView.getSettings().setDomStorageEnabled(true);
        detailedJobWebView.setVerticalScrollBarEnabled(false);
        // Any link followed here opens in WebActivity under the URLTOLOAD extra, and this detail
        // screen then finishes.
        detailedJobWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent openUrl = new Intent(mContext, WebActivity.class);
                openUrl.putExtra("URLTOLOAD", url);
                startActivity(openUrl);
                finish();
                return true;
            }

        });

        // The page loads once now and again at the first layout pass, after the initial scale is
        // known.
        detailedJobWebView.loadUrl(mainUrl);
        //Listen for global layout update to get correct width to perform scaling for the webview
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Held per listener instance, so the scale and reload happen on the first global
            // layout only; the listener itself stays registered.
            boolean isLoaded = false;

            @Override
            public void onGlobalLayout() {
                if (!isLoaded) {
                    Log.d("D", "17554 loading the site");
                    // Gives the percentage that maps 300 units to the measured width: a 900-pixel
                    // view gives 900*100/300 = 300. The division is integer before the float
                    // assignment, so a 1000-pixel view gives 333, not 333.33.
                    float Scale = detailedJobWebView.getMeasuredWidth() *100 / (300);
                    detailedJobWebView.setInitialScale((int) Scale);
                    detailedJobWebView.loadUrl(mainUrl);
                    isLoaded = true;
                }
            }
        });
    }

}
