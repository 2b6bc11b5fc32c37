/*
 * Runs the job-search screen: it builds a form with a keyword field, a location autocomplete, a
 * my-location switch and buttons for search, favorites and saved searches. Pressing search turns
 * the form into a VerticalQuery stored in SharedVariables.currentVerticalQuery, then opens
 * VerticalsResults. Location suggestions and the closest city to a coordinate come from AQuery
 * requests whose callbacks fill the autocomplete adapter and the location labels. Static
 * SharedVariables fields (vertical flags, current coordinates, current query) are shared with
 * other screens. onCreate must run setupGlobalVariables before the layout setup, because the
 * layout code reads aq, mContext, extras and layoutTextSize.
 */
package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.LocationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the class for the Job module
 *
 */
@SuppressWarnings("unused")
public class VerticalsJob extends AppCompatActivity {

	private final String TAG = "VERTICALS.JOBS";
	/**
	 * Set once in setupGlobalVariables; chooses the text size and whether centerLayout does
	 * anything.
	 */
	boolean isTablet;
	private AQuery aq;
	/**
	 * Query string built for one search: reset in setVerticalQuery, then getKeywordFieldValue and
	 * getLocationValues append "&name=value" pairs in that order.
	 */
	String queryParams = "";
	Activity mActivity;
	Context mContext;
	/**
	 * Map read from the intent extra "indexItemExtra". It is passed to every
	 * VerticalsResources.getResource call and forwarded to each screen this one opens; it is null
	 * when the extra is absent.
	 */
	HashMap<String, String> extras;
    String favoritesDbPath;
	/**
	 * 18 on tablets and 14 on phones; TextView.setTextSize(float) reads it in sp units.
	 */
	private int layoutTextSize;

    Button search; /** Search Button */
    AutoCompleteTextView location; /** Location Autocomplete Field */
    TextView location_type; /** Location Type Text Field */
    TextView location_value; /** Location Value Text Field */
    Switch myLocation; /** My Location toggle Switch */
	EditText keywordField; /** Keyword Edit Text Field */
    /**
     * Created lazily on the first my-location request, reused on later toggles and unregistered in
     * onDestroy.
     */
    LocationListener locationListener; /** My Location updates listener */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//Set basic content
		setContentView(R.layout.activity_verticals_job);

        //Setup fields
        setupFields();

	}

    /**
     * Order matters: global variables first, because the layout setup uses aq, extras and
     * layoutTextSize; then the layout, the vertical flags and the favorites database.
     */
    private void setupFields(){
        setupGlobalVariables();
        setupLayout();
        setupCurrentVertical();
        setupFavoritesDatabase();
    }

    private void setupGlobalVariables(){

        //Get context
        mActivity = this;
        // The application context is used for strings, drawables, colors and intents throughout
        // the screen, so it outlives any single view.
        mContext = getApplicationContext();

        //Initialize AQuery
        aq = new AQuery(this);

        //Setup intent extras
        extras = (HashMap<String, String>) getIntent().getSerializableExtra("indexItemExtra");

        //Setup isTablet and set text size accordingly
        isTablet = SharedFunctions.isTablet(mContext);
        // For example, a tablet gets 18, so the keyword, search, switch and location views all
        // show 18 sp text.
        layoutTextSize = isTablet ? 18 : 14;

    }

    private void setupLayout(){
        // Must come before the text-size step, which only resizes views that setupLayoutVariables
        // has already assigned; null fields are skipped.
        setupLayoutVariables();
        setupLayoutVariablesTextSize();
        //Center layout, mainly due to tablets, ok for phones also
        centerLayout();
    }

    private void setupCurrentVertical(){
        // Static flags that mark Job as the active vertical; exactly one of the three is set true.
        SharedVariables.isJob = true;
        SharedVariables.isHome = false;
        SharedVariables.isAuto = false;
    }

    private void setupBackgroundImage(){

        //Load background image
        aq.id(R.id.homepage_image).image(
                VerticalsResources.getResource(
                        mContext,
                        VerticalsResources.ActionsAvailable.JOBS,
                        VerticalsResources.ViewsAvailable.BACKGROUND,
                        extras
                )
        );

    }

    private void setupSearchButton(){

        //Setup search button
        search = (Button) findViewById(R.id.search);
        if(search != null){
            search.setOnClickListener(setupSearchButtonOnClickListener());
        }

    }

    /**
     * setVerticalQuery runs before startActivity, so the query reaches the results screen through
     * SharedVariables.currentVerticalQuery and not through the intent. The bundle carries only the
     * vertical type and the mode.
     */
    private View.OnClickListener setupSearchButtonOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                setVerticalQuery();

                bundle.putString("verticalType", "Job");
                bundle.putString("searchMode", "searchModeNormal");

                // This local intent hides the search Button field inside the listener.
                Intent search = new Intent(mContext, VerticalsResults.class);
                search.putExtra("indexItemExtra", extras);
                search.putExtras(bundle);

                startActivity(search);

            }
        };
    }

    private void setupSavedSearches() {

        RelativeLayout save_search_container = (RelativeLayout) findViewById(R.id.save_search_container);
        if(save_search_container != null){
            save_search_container.setOnClickListener(setupSavedSearchesOnClickListener());
            setupSavedSearchesImageView();
        }

    }

    private void setupSavedSearchesImageView() {

        ImageView saved_search_image_view = (ImageView) findViewById(R.id.search_image_view);

        if(saved_search_image_view != null){

            saved_search_image_view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_search));
            saved_search_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_purple_800));

        }

    }

    private View.OnClickListener setupSavedSearchesOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent openSearch = new Intent(mContext, VerticalsSearch.class);

                openSearch.putExtra("indexItemExtra", extras);

                Bundle bundle = new Bundle();
                bundle.putString("verticalType", "Job");
                bundle.putString("searchMode", "searchModeSaved");

                openSearch.putExtras(bundle);
                // Request code 2 is the one onActivityResult waits for, and it only acts on a
                // result code of 2.
                startActivityForResult(openSearch, 2);

            }
        };
    }

    private void setupFavorites() {

        RelativeLayout favorites_container = (RelativeLayout) findViewById(R.id.favorites_container);
        if(favorites_container != null){
            favorites_container.setOnClickListener(setupFavoritesOnClickListener());
            setupFavoritesImageView();
        }

    }

    private void setupFavoritesImageView() {

        ImageView favorite_image_view = (ImageView) findViewById(R.id.favorite_image_view);

        if(favorite_image_view != null){

            favorite_image_view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_black_24dp));
            favorite_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_purple_800));

        }

    }

    /**
     * Opens the results screen in favorites mode; no query is built on this path.
     */
    private View.OnClickListener setupFavoritesOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent openResults = new Intent(mContext, VerticalsResults.class);
                openResults.putExtra("indexItemExtra", extras);

                Bundle bundle = new Bundle();
                bundle.putString("verticalType", "Job");
                bundle.putString("searchMode", "searchModeFavorites");

                openResults.putExtras(bundle);
                startActivity(openResults);

            }
        };
    }

    private void setupToolbar(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);
            setupToolbarBackButton(toolbar);
            setupToolbarLogo(toolbar);
        }

    }

    private void setupToolbarLogo(Toolbar toolbar) {

        ImageView toolbar_logo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        if(toolbar_logo != null){
            aq.id(toolbar_logo).image(
                    VerticalsResources.getResource(
                            getApplicationContext(),
                            VerticalsResources.ActionsAvailable.JOBS,
                            VerticalsResources.ViewsAvailable.LOGO,
                            extras
                    )
            );
        }

    }

    /**
     * The toolbar back button just finishes this activity, returning to whatever screen started
     * it.
     */
    private void setupToolbarBackButton(Toolbar toolbar) {

        ImageButton back_button = (ImageButton) toolbar.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setupFavoritesDatabase(){
        // The database file lives in the app's internal files directory, e.g.
        // <filesDir>/favorites.db.
        favoritesDbPath = getFilesDir().getAbsolutePath() + File.separator + "favorites.db";
        try{
            FavoriteDBHandler.initialize(favoritesDbPath);
        }catch(Exception e){
            Log.d(TAG, "Exception when initializing favorites database");
            e.printStackTrace();
        }
    }

	private void setupLayoutVariablesTextSize() {

        if(keywordField != null) {
            keywordField.setTextSize(layoutTextSize);
        }
        if(search != null){
            search.setTextSize(layoutTextSize);
        }
        if(myLocation != null) {
            myLocation.setTextSize(layoutTextSize);
        }
        if(location != null){
            location.setTextSize(layoutTextSize);
        }

	}

	/**
	 * Location, location type and location value are set up before the my-location switch, because
	 * setupMyLocationField starts a closest-city lookup whose callback writes to location_value
	 * and location.
	 */
	private void setupLayoutVariables() {

        setupKeywordField();
        setupSearchButton();
        setupLocationField();
        setupLocationTypeField();
        setupLocationValueField();
        setupMyLocationField();

        setupToolbar();
		setupFavorites();
        setupSavedSearches();
        setupBackgroundImage();

    }

    private void setupLocationField() {

        location = (AutoCompleteTextView) findViewById(R.id.location);
        if(location != null) {
            // The field is cleared before its listeners are added, so this reset does not trigger
            // a suggestion request.
            location.setText("");
            setupLocationFieldListeners();
        }

    }

    private void setupLocationTypeField() {

        location_type = (TextView) findViewById(R.id.location_type);
        if(location_type != null) {
            // Starts as the default-location label with a trailing colon; switching my-location on
            // replaces it with the current-location label.
            location_type.setText(mContext.getString(R.string.default_location).concat(":"));
        }

    }

    private void setupLocationValueField() {

        location_value = (TextView) findViewById(R.id.location_value);
        if(location_value != null) {
            location_value.setText(mContext.getString(R.string.no_location_set));
        }

    }

    private void setupKeywordField(){

        keywordField = (EditText) findViewById(R.id.keyword_field);
        if(keywordField != null) {
            keywordField.setText("");
        }

    }

    private void setupMyLocationField() {

        myLocation = (Switch) findViewById(R.id.my_location);
        if(myLocation != null) {
            // The lookup for the stored default coordinates starts before the switch listener is
            // attached, so the first fill of the location fields happens with the switch off.
            setupLocationValueAsPaperLocation();
            myLocation.setOnCheckedChangeListener(setupMyLocationOnCheckedChangedListener());
        }

    }

    /**
     * Acts only when the switch turns on and location access is allowed; turning it off changes
     * nothing here, and any registered listener stays registered.
     */
    private Switch.OnCheckedChangeListener setupMyLocationOnCheckedChangedListener(){
        return new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked && LocationUtils.canAccessLocation(mContext)){

                    location_type.setText(mContext.getString(R.string.current_location).concat(":"));

                    if (!LocationUtils.isLocationEnabled(mContext)) {
                        // Asks the user to enable system location, passing the switch along with
                        // the activity.
                        LocationUtils.promptUserToEnableLocationInSystemSettings(VerticalsJob.this, myLocation);
                    }

                    //Request location updates if the current location was never defined
                    if(SharedVariables.currentLatitude == 0 || SharedVariables.currentLongitude == 0){

                        // A zero latitude or longitude counts as never set, so updates are
                        // requested only then; otherwise the stored coordinates are reused.
                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        String provider = LocationUtils.returnBestCoarseLocationProviderEnabled(mContext);

                        if(!StringUtils.isStringNullOrEmpty(provider)){
                            try {
                                if(locationListener == null){
                                    locationListener = setupLocationListener();
                                }
                                // Updates arrive at most every 35000 ms and only after a move of
                                // at least 10 meters. A SecurityException thrown at runtime
                                // without permission is logged and the toggle continues.
                                lm.requestLocationUpdates(provider, 35000, 10, locationListener);
                            }catch(SecurityException e){
                                Log.d(TAG, "Failed to setup my location check due to caught security exception");
                            }
                        }

                    }

                    //Attempt to set the given location just upon toggling, BEFORE location listener can be done
                    checkCurrentLocation();

                }

            }
        };
    }

    /**
     * Each fix is stored in the static SharedVariables fields only while the switch is on, then
     * run through the closest-city lookup; fixes that arrive while it is off are dropped.
     */
    private LocationListener setupLocationListener(){
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if(myLocation.isChecked()){
                    SharedVariables.currentLocation = location;
                    SharedVariables.currentLatitude = SharedVariables.currentLocation.getLatitude();
                    SharedVariables.currentLongitude = SharedVariables.currentLocation.getLongitude();
                    checkCurrentLocation();
                }
            }
            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {}
            @Override
            public void onProviderEnabled(String s) {}
            @Override
            public void onProviderDisabled(String s) {}
        };
    }

    /**
     * Does nothing until a Location object exists, so on a first toggle with no fix the lookup
     * waits for the listener. Coordinates become strings by concatenation, e.g. 33.75 gives
     * "33.75".
     */
    private void checkCurrentLocation(){
        if(SharedVariables.currentLocation != null){
            String closestCityUrl = getClosestCityUrl(
                    SharedVariables.currentLatitude + "",
                    SharedVariables.currentLongitude + ""
            );
            findInformationFromClosestCity(closestCityUrl);
        }
    }

    private void setupLocationValueAsPaperLocation() {

        if(location_value != null){
            // Reads the stored default latitude and longitude from the "enter2" preferences. When
            // they are missing, both are empty and the request is still sent with "&lat=&lon=".
            String paperLatitude = SharedPreferencesUtils.getString(mContext, "enter2", "latitude", "");
            String paperLongitude = SharedPreferencesUtils.getString(mContext, "enter2", "longitude", "");
            String closestCityToPaperUrl = getClosestCityUrl(paperLatitude, paperLongitude);
            findInformationFromClosestCity(closestCityToPaperUrl);
        }

    }

    /**
     * Appends the coordinates with '&' directly after the UTILSCLOSECITIES resource, e.g. base +
     * "&lat=33.75&lon=-84.39".
     */
    private String getClosestCityUrl(String latitude, String longitude) {
        return VerticalsResources.getResource(
                getApplicationContext(),
                VerticalsResources.ActionsAvailable.UTILSCLOSECITIES,
                null,
                extras
        ).concat("&lat=").concat(latitude).concat("&lon=").concat(longitude);
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		// Re-applies the tablet centering after a configuration change such as a rotation.
		centerLayout();
    }

    public void setupLocationFieldListeners() {

        location.addTextChangedListener(setupLocationFieldTextWatcher());
        location.setOnTouchListener(setupLocationFieldOnTouchListener());

    }

    /**
     * Counts digits across the whole text on every change, so once three digits are present (e.g.
     * "303"), every later keystroke sends a new request. A paste or replacement of three or more
     * characters also triggers one. Typing "Atl" one letter at a time never does.
     */
    private TextWatcher setupLocationFieldTextWatcher(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int integerCount = 0;
                for(int i=0; i<s.length(); i++) {
                    if (Character.isDigit(s.charAt(i))) {
                        integerCount++;
                    }
                }

                //Refresh location list once at least 3 digits are present or 3 characters changed at once
                if(integerCount >= 3 || count >= 3) {
                    refreshLocationList();
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
                // While my-location is on, the suggestion list is kept closed, including when the
                // closest-city callback fills the field.
                if(myLocation != null && myLocation.isChecked()){
                    location.dismissDropDown();
                }
            }
        };
    }

    private View.OnTouchListener setupLocationFieldOnTouchListener(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field to type turns my-location off. Returning false lets the
                // normal touch handling (focus, cursor) proceed.
                if(myLocation != null && myLocation.isChecked()){
                    myLocation.setChecked(false);
                }
                return false;
            }
        };
    }

    /**
     * Replaces the adapter on each call instead of updating it, so the dropdown shows only the
     * latest list.
     */
    public void refreshLocationField(ArrayList<AutoCompleteTextViewItem> list){

        if(location != null){

            ArrayAdapter<AutoCompleteTextViewItem> adapter = new ArrayAdapter<AutoCompleteTextViewItem> (
                    mContext,
                    R.layout.auto_complete_text_view_select_dialog_item,
                    list
            );

            // setDropDownHeight takes pixels, so the list is 200 px tall on any screen density.
            location.setDropDownHeight(200);
            location.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }
    }

	public void refreshLocationList(){

        final ArrayList<AutoCompleteTextViewItem> list = new ArrayList<>();

        String url = VerticalsResources.getResource(
                getApplicationContext(),
                VerticalsResources.ActionsAvailable.UTILSCITIES,
                null,
                extras
        );
        // The typed text is appended after "wording=" with Uri.encode, e.g. "Atlanta, GA" becomes
        // "wording=Atlanta%2C%20GA".
        url = url.concat("wording=" + Uri.encode(location.getText().toString()));

        // Each array element must have city, state and zip. A missing key makes getString throw,
        // which the inner catch logs, and the whole batch is dropped, because the adapter is only
        // refreshed after the loop finishes.
        AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
            public void callback(String url, JSONArray json, AjaxStatus status) {
                try {
                    if(status.getCode() == 200) {
                        try {
                            if (!json.toString().equals("")) {
                                int jsonCount = json.length();
                                for (int i = 0; i < jsonCount; i++) {
                                    JSONObject result = json.getJSONObject(i);
                                    // An element {"city":"Atlanta","state":"GA","zip":"30303"}
                                    // becomes the label "Atlanta, GA" with zip "30303".
                                    String location = result.getString("city") + ", " + result.getString("state");
                                    String zip = result.getString("zip");
                                    AutoCompleteTextViewItem item = new AutoCompleteTextViewItem(location, zip);
                                    list.add(item);
                                }
                                // An empty result leaves the previous suggestions in place.
                                if(list.size() > 0) {
                                    refreshLocationField(list);
                                }
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "onTextChangedDebug EXCEPTION with e = " + e.getMessage());
                        }
                    }else{
                        Log.d(TAG, "onTextChangedDebug error - status = "+status.getCode()+" | statusError = "+ status.getError());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The same Authorization and Content-Type headers are sent by
        // findInformationFromClosestCity; the key comes from the JOBS KEY resource.
        cb.header("Authorization", "key=" + VerticalsResources.getResource(
                        getApplicationContext(),
                        VerticalsResources.ActionsAvailable.JOBS,
                        VerticalsResources.ViewsAvailable.KEY,
                        extras
                )
        );
        cb.header("Content-Type", getApplicationContext().getString(R.string.jsonContentType));

        aq.ajax(url, JSONArray.class, cb);

	}

	/**
	 * Only tablets are affected: the base layout is given match-parent FrameLayout params with
	 * center gravity.
	 */
	private void centerLayout() {
		if(isTablet) {
			RelativeLayout baseLayout = (RelativeLayout)findViewById(R.id.baseLayout);
			if(baseLayout != null) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER;
				baseLayout.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Example: the keyword "java dev", the location "Atlanta, GA" picked from the list with zip
	 * 30303, and my-location off give "&term=java+dev&city=Atlanta&state=GA&zip=30303".
	 * StringUtils.fetchParams turns that string into the query's params.
	 */
	private void setVerticalQuery(){

		String url = VerticalsResources.getResource(
                getApplicationContext(),
                VerticalsResources.ActionsAvailable.JOBS,
                VerticalsResources.ViewsAvailable.FILTERED,
                extras
        );

		VerticalQuery vQuery;
		// Reset so that repeated searches from this screen do not pile up parameters.
		queryParams = "";
		getKeywordFieldValue();
		getLocationValues();
		vQuery = new VerticalQuery();
		vQuery.setmBaseUrl(url);
		vQuery.setmParams(StringUtils.fetchParams(queryParams));
		SharedVariables.currentVerticalQuery = vQuery;

	}

    private void getLocationValues(){

        // All spaces are removed before the split on commas, so "New York, NY" gives the city
        // "NewYork" and the state "NY". An empty field gives [""] and adds nothing.
        String[] split = location.getText().toString().replace(" ", "").split(",");

        String city = split[0];
        String state = split.length > 1 ? split[1] : "";

        //Add city and state only if both are present
        if(!city.equals("") && !state.equals("")){

            queryParams+="&city="+city+"&state="+state;

            //If we checked the "My Location" Switch, add the radius param too
            if(myLocation != null && myLocation.isChecked()){
                // A fixed radius of 5 is added only when city and state are both present and
                // my-location is on.
                queryParams+="&radius="+"5";
            }

        }

        //Retrieve adapter and loop through all contained AutoCompleteTextView items, searching for zip
        ArrayAdapter<AutoCompleteTextViewItem> list = (ArrayAdapter<AutoCompleteTextViewItem>) location.getAdapter();
        // The zip comes from the first adapter item whose location equals the field text with its
        // spaces kept; text typed without picking an item usually matches nothing and gets no zip.
        for(int i=0; list != null && i<list.getCount(); i++){

            AutoCompleteTextViewItem tempItem = list.getItem(i);

            //If same location, set zip as param, then break out of loop
            if(tempItem != null && tempItem.getLocation().equals(location.getText().toString())){
                queryParams+="&zip="+tempItem.getZip();
                break;
            }

        }

    }

    private void getKeywordFieldValue(){

        //Setup keyword field value IF there is any input
        if(keywordField != null && !keywordField.getText().toString().equals("")){
            try {
                // URLEncoder uses form encoding, so spaces become '+', e.g. "c++ dev" becomes
                // "c%2B%2B+dev".
                String term = URLEncoder.encode(keywordField.getText().toString(), "UTF-8");
                queryParams+="&term=" + term;
            } catch (UnsupportedEncodingException uee) {
                Log.d(TAG, "UnsupportedEncodingException caught in getKeywordFieldValue() w/ message - "+uee.getMessage());
            }
        }

    }

    /**
     * Used both for the stored default coordinates and for my-location fixes. The response is
     * parsed by hand: braces are removed, then it is split on commas, and each item on ':' after
     * quotes are removed.
     */
    protected void findInformationFromClosestCity(String url) {

	    Log.d(TAG, "findInformationFromClosestCity url = " + url);

        AjaxCallback<String> cb = new AjaxCallback<String>() {
			public void callback(String url, String result, AjaxStatus status) {
				try {
					if(status.getCode() == 200) {
						try {
                            if (!result.equals("")) {


                                // {"city":"Atlanta","state":"GA","zip":"30303"} gives the items
                                // city:Atlanta, state:GA and zip:30303. A value holding a comma or
                                // a colon splits into extra pieces.
                                String[] itemSplit = result.replace("{", "").replace("}", "").split(",");
                                String city = "";
                                String state = "";
                                String zip = "";

                                for(String item : itemSplit){

                                    //Split the correct key and value for a given item split
                                    //Ex. "city":"Atlanta" => {"city", "Atlanta"}
                                    String[] keyAndValue = item.replace("\"", "").split(":");

                                    //Get key and value from keyAndValue String[]
                                    String key = keyAndValue[0];
                                    // An item with no colon has only one piece, so this throws;
                                    // the inner catch logs it and no field is updated.
                                    String value = keyAndValue[1];

                                    //Set appropriate local variables
                                    switch(key.trim().toLowerCase()){
                                        case "city":
                                            if (!value.equals("")) {
                                                city = value;
                                            }
                                            break;
                                        case "state":
                                            if (!value.equals("")) {
                                                state = value;
                                            }
                                            break;
                                        case "zip":
                                            if (!value.equals("")) {
                                                zip = value;
                                            }
                                            break;
                                    }

                                }

                                //Ensure all values were found
                                if(!city.equals("") && !state.equals("") && !zip.equals("")){

                                    //Setup new location string value
                                    String newLocation = city.concat(", ").concat(state);

                                    //Set the text in the location value field
                                    location_value.setText(newLocation);

                                    //Add location to current autocomplete view field
                                    final AutoCompleteTextViewItem autoCompleteTextViewItem = new AutoCompleteTextViewItem(newLocation, zip);
                                    final ArrayList<AutoCompleteTextViewItem> list = new ArrayList<>();
                                    // A one-item list, so the adapter contains the exact label and
                                    // getLocationValues can later find its zip.
                                    list.add(autoCompleteTextViewItem);

                                    //Refresh location field, then set its text to the new location
                                    refreshLocationField(list);
                                    location.setId(0);
                                    // This setText fires the TextWatcher: "Atlanta, GA" has no
                                    // digits but changes 11 characters, so refreshLocationList
                                    // runs with the new text.
                                    location.setText(autoCompleteTextViewItem.toString());

                                }

                            }
						} catch(Exception e) {
							Log.d(TAG, "findInformationFromClosestCity EXCEPTION with e = "+e.getMessage());
						}
					} else {
						Log.d(TAG, "findInformationFromClosestCity error - status = "+status.getCode()+" | statusError = "+ status.getError());
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		};

        cb.header("Authorization", "key=" + VerticalsResources.getResource(
                        getApplicationContext(),
                        VerticalsResources.ActionsAvailable.JOBS,
                        VerticalsResources.ViewsAvailable.KEY, extras
                )
        );
        cb.header("Content-Type", getApplicationContext().getString(R.string.jsonContentType));

        aq.ajax(url, String.class, cb);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult code = "+resultCode);

        switch (requestCode) {
            // A search picked on the saved-search screen (result code 2) opens the results
            // screen in normal mode; a cancel leaves this screen as it is.
            case 2:
                if (resultCode != 2) {
                    break;
                }
                // This path does not call setVerticalQuery, so the results screen runs with
                // whatever SharedVariables.currentVerticalQuery holds at this point.
                Intent openResults = new Intent(mContext, VerticalsResults.class);
                openResults.putExtra("indexItemExtra", extras);
                Bundle bundle = new Bundle();
                bundle.putString("verticalType", "Job");
                bundle.putString("searchMode", "searchModeNormal");
                openResults.putExtras(bundle);
                startActivity(openResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates to the listener, which refers to this activity, before the
        // activity is torn down.
        if(locationListener != null){
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }

}
