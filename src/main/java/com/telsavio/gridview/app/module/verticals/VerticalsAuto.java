/*
 * Runs a vehicle search form. At creation it loads the list of makes from the auto endpoint and
 * lets the user pick a make and then a model from a bottom-sheet number picker. The location can
 * be filled from the device position or from a typed city lookup. On search it builds a query
 * string into a VerticalQuery, stores it in SharedVariables and opens VerticalsResults. Setup runs
 * as a fixed chain from onCreate: global values first, because every layout step reads extras, aq
 * and isTablet, then views, then the shared vertical flags and the favorites database. AQuery
 * callbacks write straight to the views, and picking a make starts the model request.
 */
package com.telsavio.gridview.app.module.verticals;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SegmentedControlButton;
import com.telsavio.gridview.app.module.verticals.VerticalsResources.ActionsAvailable;
import com.telsavio.gridview.app.module.verticals.VerticalsResources.ViewsAvailable;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;
import com.telsavio.gridview.library.utilities.LocationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads its configuration map from the launching intent's "indexItemExtra" extra and passes that
 * same map to every VerticalsResources lookup and to every screen it starts.
 */
public class VerticalsAuto extends AppCompatActivity {

    // Global Variables 
    private final String TAG = "VERTICALS.AUTO";
    /**
     * Holds the application context rather than the activity, and is used for intents, colors,
     * drawables and the location checks.
     */
    Context mContext;
    AQuery aq;
    /**
     * Is never changed after setup and is forwarded as the "indexItemExtra" extra by the search,
     * favorites, saved-search and activity-result launches.
     */
    HashMap<String, String> extras;
    /**
     * Is rebuilt by setVerticalQuery on every search, starting from "" and growing by "&key=value"
     * pieces appended in a fixed order.
     */
    String queryParams;
    /**
     * Is 18 on tablets and 14 otherwise, and setupLayoutVariablesTextSize applies it to every form
     * field it finds.
     */
    int layoutTextSize;
    private boolean isTablet;
    String favoritesDbPath;
    /**
     * Holds the picker position last confirmed with Done for the make list, so the next opening
     * starts there; -1 means nothing was chosen and the picker opens at 0.
     */
    private int previousMakeIndex = -1;
    /**
     * Does the same for the model list, and clearModelText sets it back to -1 whenever the make is
     * changed or reset, because the old index would point into a different list.
     */
    private int previousModelIndex = -1;

    // Layout Variables
    private EditText keywordField, make, model;
    private AutoCompleteTextView location;
    private Button search;
    private Switch myLocation;
    /**
     * Is created the first time the switch requests updates, reused on later toggles, and
     * unregistered in onDestroy.
     */
    private LocationListener locationListener;

    /**
     * Drives the sheet that holds the shared number picker; it stays null when the layout has no
     * bottom_sheet view.
     */
    private BottomSheetBehavior mBottomSheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout before setupFields, because each setup step looks its views up by id and
        // would get null otherwise.
        setContentView(R.layout.activity_verticals_auto);
        
        setupFields();
    }

    @Override
    protected void onDestroy() {
        // Updates requested by the switch keep arriving until they are removed, so removing them
        // here stops fixes from reaching this activity after it is gone.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }
    
    // Fields Setup 
    // ******************************************************************************************************************************************************** //
    // ******************************************************************************************************************************************************** // 
    private void setupFields() {
        // Order matters: setupLayout reads aq, extras, isTablet and layoutTextSize, which
        // setupGlobalVariables assigns.
        setupGlobalVariables();
        setupLayout();
        setupCurrentVertical();
        setupFavoritesDatabase();
    }
    private void setupGlobalVariables() {
        mContext = getApplicationContext();
        aq = new AQuery(this);
        // The cast is unchecked, so the value is whatever map the caller stored under this key.
        extras = (HashMap<String, String>) getIntent().getSerializableExtra("indexItemExtra");   
        isTablet = SharedFunctions.isTablet(mContext);
        // setTextSize(float) treats these numbers as scaled pixels.
        layoutTextSize = isTablet ? 18 : 14;
    }
    
    private void setupLayout() {
        setupLayoutVariables();
        // Must follow setupLayoutVariables, because it only sizes fields that the lookup found.
        setupLayoutVariablesTextSize();
        centerLayout();
    }
    private void setupLayoutVariables() {
        // Runs first so that mBottomSheetBehavior is set before the make request can wire picker
        // clicks that read it.
        setupBottomSheetBehavior();
        // Starts the make request, and the picker is attached to the field only when that response
        // is handled.
        setupMakeField();
        // The model field starts disabled and is enabled only after a make is chosen.
        setupModelField();
        setupKeywordField();
        setupSearchButton();
        setupMyLocationField();
        setupLocationField();
        setupToolbar();
        setupFavorites();
        setupSavedSearches();
        setupSearchButton();
        // Loads the background image from the URL that VerticalsResources returns for
        // AUTO/BACKGROUND.
        setupBackgroundImage();
    }   
    private void setupSearchButton() {
        search = (Button) findViewById(R.id.search);
        if (search != null) search.setOnClickListener(setupSearchButtonOnClickListener());
    }    
    /**
     * setVerticalQuery runs before the intent is built, so SharedVariables.currentVerticalQuery
     * holds this form's values when the results screen starts.
     */
    private View.OnClickListener setupSearchButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                setVerticalQuery();
                // Uses the same two bundle keys as the favorites and saved-search launches; only
                // searchMode differs, and here it is searchModeNormal.
                bundle.putString("verticalType", "Auto");
                bundle.putString("searchMode", "searchModeNormal");
                Intent search = new Intent(mContext, VerticalsResults.class);
                search.putExtra("indexItemExtra", extras);
                search.putExtras(bundle);
                startActivity(search);                    
            }
        };
    }
    private void setupBackgroundImage() {
        aq.id(R.id.homepage_image).image(VerticalsResources.getResource(getApplicationContext(), ActionsAvailable.AUTO, ViewsAvailable.BACKGROUND, extras));                       
    }
    /**
     * Enables hiding so the sheet can start hidden; the pickers expand it and Done or Reset hides
     * it again.
     */
    private void setupBottomSheetBehavior() {
        View bottomSheet = findViewById(R.id.bottom_sheet);
        if (bottomSheet != null) {
            mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            mBottomSheetBehavior.setHideable(true);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);        
        }
    }
    private void setupMakeField() {
        make = (EditText) findViewById(R.id.make);
        // Fetches the makes only when the field exists; the request runs asynchronously through
        // AQuery.
        if (make != null) getMakes();
    }
    private void setupModelField() {
        model = (EditText) findViewById(R.id.model);
        // Disables the field and makes it unfocusable so no model can be entered before a make is
        // picked.
        if (model != null) {
            disableEditText(model);
            disableModelSpinner();           
        }
    }
    private void setupKeywordField() {
        keywordField = (EditText) findViewById(R.id.keyword_field);
        // Clears the keyword field so every visit starts with an empty keyword.
        if (keywordField != null) keywordField.setText("");
    }    
    private void setupMyLocationField() {
        myLocation = (Switch) findViewById(R.id.my_location);
        if (myLocation != null) {
            // The listener below reacts only when the switch is turned on.
            myLocation.setOnCheckedChangeListener(setupMyLocationOnCheckedChangeListener());
        }
    }
    private void setupLocationField() {
        location = (AutoCompleteTextView) findViewById(R.id.location);
        if (location != null) {
            // The listeners are attached only when the view exists, because
            // setupLocationFieldListeners uses location without a check.
            setupLocationFieldListeners();
        } 
    }    
    /**
     * Turning the switch off does nothing here; turning it on acts only when LocationUtils reports
     * that location access is allowed.
     */
    private CompoundButton.OnCheckedChangeListener setupMyLocationOnCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {                
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && LocationUtils.canAccessLocation(mContext)) {
                    // Shows a prompt to enable location in system settings, but the flow continues
                    // anyway and does not wait for the answer.
                    if (!LocationUtils.isLocationEnabled(mContext)) {
                        LocationUtils.promptUserToEnableLocationInSystemSettings(VerticalsAuto.this, myLocation);
                    }   
                    // A zero in either coordinate counts as no fix yet. For example, latitude 0
                    // with longitude 5 still requests updates; only when both are non-zero are
                    // updates skipped.
                    if (SharedVariables.currentLatitude == 0 || SharedVariables.currentLongitude == 0) {
                        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                        String provider = LocationUtils.returnBestCoarseLocationProviderEnabled(mContext);
                        // With no usable coarse provider, no updates are requested, and
                        // checkCurrentLocation still runs on whatever location was stored earlier.
                        if (!StringUtils.isStringNullOrEmpty(provider)) {
                            try {
                                // Reuses one listener instance, so repeated toggles register the
                                // same object and the single removeUpdates in onDestroy covers it.
                                if (locationListener == null) locationListener = setupLocationListener();
                                // Asks for updates at most every 35000 ms and only after a move of
                                // at least 10 m.
                                lm.requestLocationUpdates(provider, 35000, 10, locationListener);
                            } catch (SecurityException e) {
                                Log.d(TAG, "Failed to setup my location check due to caught security exception");
                            }
                        }
                    }
                    // Runs at once, so a location already in SharedVariables fills the field right
                    // away; otherwise nothing happens until the listener receives a fix.
                    checkCurrentLocation();
                }
            }
        };
    }
    private LocationListener setupLocationListener() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location newLocation) {
                // Fixes that arrive while the switch is off are dropped and not stored.
                if (VerticalsAuto.this.myLocation.isChecked()) {           
                    // The fix goes into static shared state, which other screens can read.
                    SharedVariables.currentLocation = newLocation;
                    SharedVariables.currentLatitude = SharedVariables.currentLocation.getLatitude(); 
                    SharedVariables.currentLongitude = SharedVariables.currentLocation.getLongitude();
                    // Each accepted fix runs a new closest-city lookup, which can overwrite the
                    // location text.
                    checkCurrentLocation(); 
                }
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }
            @Override
            public void onProviderEnabled(String provider) { }
            @Override
            public void onProviderDisabled(String provider) { }
        } ;
    }
    /**
     * Checks the stored Location object, not the coordinates, so the lookup runs only after a fix
     * has actually been stored.
     */
    private void checkCurrentLocation() {     
        if (SharedVariables.currentLocation != null) {
            // Coordinates are turned into text by string concatenation, for example 12.5 becomes
            // "12.5".
            String closestCityUrl = getClosestCityUrl(SharedVariables.currentLatitude + "", SharedVariables.currentLongitude + "");
            findInformationFromClosestCity(closestCityUrl);
        }               
    }
    private String getClosestCityUrl(String latitude, String longitude) {
        // Appends the coordinates to the UTILSCLOSECITIES URL. For example, latitude "12.5" and
        // longitude "-3.25" add "&lat=12.5&lon=-3.25".
        return VerticalsResources.getResource(getApplicationContext(), ActionsAvailable.UTILSCLOSECITIES, null, extras).concat("&lat=").concat(latitude).concat("&lon=").concat(longitude);        
    }
    /**
     * Each field is sized only if its lookup succeeded, matching the null checks used during
     * setup.
     */
    private void setupLayoutVariablesTextSize() {
        if (keywordField != null) keywordField.setTextSize(layoutTextSize);
        if (make != null) make.setTextSize(layoutTextSize);
        if (model != null) model.setTextSize(layoutTextSize);
        if (search != null) search.setTextSize(layoutTextSize);
        if (location != null) location.setTextSize(layoutTextSize);
        if (myLocation != null) myLocation.setTextSize(layoutTextSize);
    }
    /**
     * Marks auto as the current vertical and clears the job and home flags, so exactly one of the
     * three is set.
     */
    private void setupCurrentVertical() {
        SharedVariables.isAuto = true;
        SharedVariables.isJob = false;
        SharedVariables.isHome = false;
    }
    private void setupFavoritesDatabase() {
        // Builds the database path inside the app's private files directory.
        favoritesDbPath = getFilesDir().getAbsolutePath() + File.separator + "favorites.db";
        try {
            // A failed initialization is only logged; the screen keeps working without stopping.
            FavoriteDBHandler.initialize(favoritesDbPath);
        } catch (Exception e) {
            Log.d(TAG, "Exception when initializing favorites database");
            e.printStackTrace();
        }
    }
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Installs the toolbar as the action bar before the back button and logo are attached
            // to it.
            setSupportActionBar(toolbar);
            setupToolbarBackButton(toolbar);
            setupToolbarLogo(toolbar);  
        }
    }
    private void setupToolbarLogo(Toolbar toolbar) {
        ImageView toolbar_logo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        if (toolbar_logo != null) {
            // The logo URL is the AUTO/LOGO resource followed by "paper=" and the PSetup value
            // stored under "pa1"; StringUtils.addProtocolDefault is applied before AQuery loads
            // it.
            aq.id(toolbar_logo).image(StringUtils.addProtocolDefault(VerticalsResources.getResource(getApplicationContext(), ActionsAvailable.AUTO, ViewsAvailable.LOGO, extras) + 
                    "paper=" + PSetup.getInstance().get("pa1"))
                );            
        }       
    }
    private void setupToolbarBackButton(Toolbar toolbar) {
        ImageButton back_button = (ImageButton) toolbar.findViewById(R.id.back_button);
        // Finishes this activity, which returns to the previous screen.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerticalsAuto.this.finish();
            }
        });        
    }
    /**
     * The tap target and its icon are set up only when the container exists.
     */
    private void setupFavorites() {
        RelativeLayout favorites_container = (RelativeLayout) findViewById(R.id.favorites_container);
        if (favorites_container != null) {
            favorites_container.setOnClickListener(setupFavoritesOnClickListener());
            setupFavoritesImageView();
        }        
    }
    /**
     * Opens the results screen in searchModeFavorites without calling setVerticalQuery, so the
     * form's values are not turned into a query.
     */
    private View.OnClickListener setupFavoritesOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openResults = new Intent(mContext, VerticalsResults.class);
                openResults.putExtra("indexItemExtra", extras);
                Bundle bundle = new Bundle();
                bundle.putString("verticalType", "Auto");
                bundle.putString("searchMode", "searchModeFavorites");
                openResults.putExtras(bundle);
                startActivity(openResults);                    
            }
        };
    }
    private void setupFavoritesImageView() {
        ImageView favorite_image_view = (ImageView) findViewById(R.id.favorite_image_view);
        if (favorite_image_view != null) {
            // Tints the star drawable material blue so it matches the saved-search icon.
            favorite_image_view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_black_24dp));
            favorite_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.material_blue_500));            
        }        
    }
    private void setupSavedSearches() {
        RelativeLayout save_search_container = (RelativeLayout) findViewById(R.id.save_search_container);
        if (save_search_container != null) {
            save_search_container.setOnClickListener(setupSavedSearchesOnClickListener());
            setupSavedSearchesImageView();
        }        
    }
    /**
     * Opens VerticalsSearch for a result with request code 2; onActivityResult handles what it
     * returns.
     */
    private View.OnClickListener setupSavedSearchesOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSearch = new Intent(mContext, VerticalsSearch.class);
                openSearch.putExtra("indexItemExtra", extras);
                Bundle bundle = new Bundle();
                bundle.putString("verticalType", "Auto");
                bundle.putString("searchMode", "searchModeSaved");
                openSearch.putExtras(bundle);
                // The request code 2 here must match the check in onActivityResult, or a picked
                // saved search would never open results.
                startActivityForResult(openSearch, 2);                    
            }
        };
    }
    private void setupSavedSearchesImageView() {
        ImageView search_image_view = (ImageView) findViewById(R.id.search_image_view);
        if (search_image_view != null) {
            search_image_view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_search));
            search_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.material_blue_500));           
        }        
    }


    // Helper Functions 
    // ******************************************************************************************************************************************************** //
    // ******************************************************************************************************************************************************** //  
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for the configuration changes the manifest declares as handled;
        // the tablet centering is then applied again.
        super.onConfigurationChanged(newConfig);
        centerLayout();
    }    
    /**
     * Acts only on tablets, giving the base layout FrameLayout parameters that fill the parent
     * with centered gravity. Phones keep the layout from the XML.
     */
    public void centerLayout() {
        if (isTablet) {
            RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
            if (baseLayout != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, 
                    FrameLayout.LayoutParams.MATCH_PARENT
                );
                layoutParams.gravity = Gravity.CENTER;
                baseLayout.setLayoutParams(layoutParams);
            }   
        }
    }
    /**
     * Callers must make sure location is not null; setupLocationField checks this before calling.
     */
    public void setupLocationFieldListeners() {
        location.addTextChangedListener(setupLocationFieldTextWatcher());
        location.setOnTouchListener(setupLocationFieldOnTouchListener());
    }
    private TextWatcher setupLocationFieldTextWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the digits in the whole current text, not just in the latest change.
                int integerCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (Character.isDigit(s.charAt(i))) integerCount++;
                }
                // Starts a lookup when the text holds at least three digits, or when one change
                // added at least three characters. For example, typing "Bos" one key at a time
                // does not trigger it, pasting "Boston" (count 6) does, and typing the third digit
                // of "021" does.
                if (integerCount >= 3 || count >= 3) {
                    refreshLocationList();    
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Hides the suggestions while the switch is on, for example after the closest-city
            // lookup has filled the text.
            public void afterTextChanged(Editable s) {
                if (myLocation != null && myLocation.isChecked() && location != null) {
                    location.dismissDropDown();
                }
            }
        };
    }
    /**
     * Touching the field turns the switch off, so later fixes no longer overwrite typed text,
     * because the listener ignores fixes while unchecked.
     */
    private View.OnTouchListener setupLocationFieldOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {    
                if (myLocation != null && myLocation.isChecked()) {
                    myLocation.setChecked(false);
                }
                // Returns false so the touch still reaches the field's normal handling and the
                // keyboard and cursor work as usual.
                return false;
            }
        };
    }
    /**
     * Each call builds a new adapter, so the new list replaces the previous suggestions
     * completely.
     */
    public void refreshLocationField(ArrayList<AutoCompleteTextViewItem> list) {
        if (location != null) {
            // The adapter shows each item's toString in the drop-down rows.
            ArrayAdapter<AutoCompleteTextViewItem> adapter = new ArrayAdapter<AutoCompleteTextViewItem>(mContext, R.layout.auto_complete_text_view_select_dialog_item, list);                       
            // The drop-down height is 400 px on tablets and 200 px otherwise.
            location.setDropDownHeight(isTablet ? 400 : 200);
            location.setAdapter(adapter);
            adapter.notifyDataSetChanged();    
        }
    }
    public void refreshLocationList() {         
        // Is final so the callback can fill it; a new list is created for every lookup.
        final ArrayList<AutoCompleteTextViewItem> list = new ArrayList<AutoCompleteTextViewItem>();        
        // The typed text is URL-encoded after "wording=". For example, "New Town" is sent as
        // "New+Town".
        String url = VerticalsResources.getResource(getApplicationContext(), ActionsAvailable.UTILSCITIES, null, extras) 
                + "wording=" + encodeParam(location.getText().toString());
        
        AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
            public void callback(String url, JSONArray json, AjaxStatus status) {
                // Any status other than 200 is ignored, and the old suggestions stay on screen.
                if (status.getCode() == 200) {
                    try {       
                        if (json.toString().equals("")) return;
                        int jsonCount = json.length();               
                        for (int i = 0; i < jsonCount; i++) {
                            JSONObject result = json.getJSONObject(i);
                            // Every entry needs city, state and zip. A missing key makes getString
                            // throw, which skips the rest of the loop and the refresh below, so no
                            // suggestions are shown for that reply.
                            String location = result.getString("city") + ", " + result.getString("state");
                            String zip = result.getString("zip");
                            AutoCompleteTextViewItem item = new AutoCompleteTextViewItem(location, zip);
                            list.add(item);
                        }        
                        // An empty reply leaves the old suggestions in place instead of clearing
                        // them.
                        if (list.size() > 0) {
                            refreshLocationField(list);
                        }                        
                    } catch (Exception e) {
                        Log.d(TAG, "onTextChangedDebug EXCEPTION with e = " + e.getMessage());
                    }
                }
            }
        };      
        // Sends "key=" followed by the AUTO/KEY resource as the Authorization header, as the make
        // and model requests do.
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), ActionsAvailable.AUTO, ViewsAvailable.KEY, extras));
        cb.header("Content-Type", getApplicationContext().getString(R.string.jsonContentType));
        aq.ajax(url, JSONArray.class, cb);
    }     
    /**
     * Asks the AUTO endpoint with "cat=1&rows=0" and builds the make list only from the facets in
     * the reply.
     */
    private void getMakes() {
        String url = VerticalsResources.getResource(getApplicationContext(), ActionsAvailable.AUTO, ViewsAvailable.ENDPOINT, extras) + "cat=1&rows=0";
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {                    
                if (status.getCode() == 200) {                          
                    try {
                        // The reply is used only when its status field is "ok", in any letter
                        // case.
                        if (json.getString("status").equalsIgnoreCase("ok")) {
                            JSONArray facets = json.getJSONObject("result").getJSONArray("facets");                            
                            ArrayList<String> toReturn = new ArrayList<String>();           
                            for (int i = 0; i < facets.length(); i++) {                                                                
                                JSONObject currentFacet = facets.getJSONObject(i);                                    
                                // Only the first facet whose displayas is exactly "Make" is read,
                                // and the loop stops after it. With no such facet the list stays
                                // empty.
                                if (!currentFacet.getString("displayas").equals("Make")) continue;                                                            
                                JSONArray values = currentFacet.getJSONArray("values"); 
                                for (int j = 0; j < values.length(); j++) {
                                    toReturn.add(values.getJSONObject(j).getString("label"));
                                }                                        
                                break;
                            }
                            // Sorts in natural String order, which is case-sensitive. For example,
                            // "audi" sorts after "Volvo" because lowercase letters come after
                            // uppercase ones.
                            Collections.sort(toReturn);
                            // Passing true makes Done on a make clear the model and fetch that
                            // make's models.
                            VerticalsAuto.this.populateSpinner(VerticalsAuto.this.make, toReturn, true);
                            // Enables the make field only after the picker has been attached, so
                            // it cannot be used before the list exists.
                            enableEditText(VerticalsAuto.this.make);                              
                        }
                    } catch (Exception e) {
                        Log.d("D", "autoGetMakesDebug EXCEPTION with e = " + e.getMessage());
                    }   
                }
            }
        };           
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), ActionsAvailable.AUTO, ViewsAvailable.KEY, extras));
        cb.header("Content-Type", getApplicationContext().getString(R.string.jsonContentType));
        aq.ajax(url, JSONObject.class, cb);
    }      
    /**
     * Sends the same request as getMakes with the chosen make added, URL-encoded, as "&make=".
     */
    private void getModels(String make) {
        String url = VerticalsResources.getResource(getApplicationContext(), ActionsAvailable.AUTO, ViewsAvailable.ENDPOINT, extras) 
                + "cat=1&rows=0&make=".concat(encodeParam(make));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {                    
                if (status.getCode() == 200) {                        
                    try {
                        if (json.getString("status").equalsIgnoreCase("ok")) {
                            JSONArray facets = json.getJSONObject("result").getJSONArray("facets");                            
                            ArrayList<String> toReturn = new ArrayList<String>();           
                            for (int i = 0; i < facets.length(); i++) {                                                                
                                JSONObject currentFacet = facets.getJSONObject(i);                                    
                                // As for makes, only the first facet whose displayas is exactly
                                // "Model" is read.
                                if (!currentFacet.getString("displayas").equals("Model")) continue;                                                            
                                JSONArray values = currentFacet.getJSONArray("values"); 
                                for (int j = 0; j < values.length(); j++) {
                                    toReturn.add(values.getJSONObject(j).getString("label"));
                                }                                        
                                break;
                            }
                            Collections.sort(toReturn);
                            // When the make has no models, the field is disabled again and no
                            // picker is attached.
                            if (toReturn.isEmpty()) {
                                disableModelSpinner();
                                return;
                            }
                            // Passing false means Done on a model only sets the text and saves the
                            // index.
                            VerticalsAuto.this.populateSpinner(VerticalsAuto.this.model, toReturn, false);
                            enableEditText(VerticalsAuto.this.model);                            
                        }
                    } catch (Exception e) {
                        Log.d("D", "autoGetModelDebug EXCEPTION with e = " + e.getMessage());
                    }      
                }
            }
        };           
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), ActionsAvailable.AUTO, ViewsAvailable.KEY, extras));
        cb.header("Content-Type", getApplicationContext().getString(R.string.jsonContentType));
        aq.ajax(url, JSONObject.class, cb);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 is the request code used when opening saved searches. Results open only for a picked
        // search (result code 2), not when that screen was left with back.
        if (requestCode == 2 && resultCode == 2) {
            // setVerticalQuery is not called here, so SharedVariables.currentVerticalQuery is not
            // rebuilt from this form before results open.
            Intent openResults = new Intent(mContext, VerticalsResults.class);
            openResults.putExtra("indexItemExtra", extras);
            Bundle bundle = new Bundle();
            bundle.putString("verticalType", "Auto");
            bundle.putString("searchMode", "searchModeNormal");
            openResults.putExtras(bundle);
            startActivity(openResults);        
        }
    }
    /**
     * Turns an EditText into a tap-to-pick field backed by the shared bottom-sheet NumberPicker.
     * Done and Reset handlers are set again on each opening, so they always act on the field that
     * opened the sheet last.
     */
    private void populateSpinner(final EditText editText, final ArrayList<String> values, final boolean getModelsOnFinish) {       
        // Removes text input and focus so a tap opens the picker instead of the keyboard.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setFocusable(false);            
        editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while the sheet is already expanded does nothing, so handlers are not
                // replaced while a pick is in progress.
                if ((mBottomSheetBehavior).getState() != BottomSheetBehavior.STATE_EXPANDED) {                                     
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);                    
                    TextView bottomPickerDone = (TextView) VerticalsAuto.this.findViewById(R.id.bottompicker_done);
                    TextView bottomPickerReset = (TextView) VerticalsAuto.this.findViewById(R.id.bottompicker_reset);
                    final NumberPicker numberPicker = (NumberPicker) VerticalsAuto.this.findViewById(R.id.number_picker); 
                    if (numberPicker != null) {                                       
                        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                        // Clears the old labels first so the range can change to a list of a
                        // different length before the new labels are applied.
                        numberPicker.setDisplayedValues(null);
                        // The range covers the list's indexes; for example, 25 makes give values 0
                        // to 24.
                        numberPicker.setMaxValue(values.size() - 1);
                        numberPicker.setMinValue(0);         
                        String[] valArray = new String[values.size()];
                        valArray = values.toArray(valArray);
                        numberPicker.setDisplayedValues(valArray);
                        // Compares by identity to choose which saved index to restore, so the
                        // picker reopens at the last confirmed choice.
                        if (editText == VerticalsAuto.this.make) {
                            if (previousMakeIndex != -1) {                                    
                                numberPicker.setValue(previousMakeIndex);
                            } else {                                    
                                numberPicker.setValue(0);
                            }   
                        } else if (editText == VerticalsAuto.this.model) {
                            if (previousModelIndex != -1) {                                    
                                numberPicker.setValue(previousModelIndex);
                            } else {                                    
                                numberPicker.setValue(0);
                            }
                        }
                        if (bottomPickerDone != null) {
                            bottomPickerDone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The field text is taken from the list at the picker's value,
                                    // and that index is saved for the next opening.
                                    editText.setText(values.get(numberPicker.getValue()));                                    
                                    if (editText == VerticalsAuto.this.make) {
                                        previousMakeIndex = numberPicker.getValue();
                                    } else if (editText == VerticalsAuto.this.model) {
                                        previousModelIndex = numberPicker.getValue();
                                    }
                                    // For makes, the model is cleared (which disables it), then
                                    // enabled again before its list is requested. An empty model
                                    // reply disables it once more.
                                    if (getModelsOnFinish) {
                                        clearModelText();
                                        enableModelSpinner();
                                        getModels(values.get(numberPicker.getValue()));                                                                               
                                    }
                                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);     
                                }
                            });
                        }
                    }
                    if (bottomPickerReset != null) {
                        bottomPickerReset.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Resetting the make also clears the model, because its list
                                // belonged to the old make.
                                if (getModelsOnFinish) {
                                    clearModelText();
                                }
                                if (editText == VerticalsAuto.this.make) {
                                    previousMakeIndex = -1;
                                } else if (editText == VerticalsAuto.this.model) {
                                    previousModelIndex = -1;
                                }
                                // Empties the field so the query getters leave this parameter out.
                                editText.setText("");
                                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);     
                            }
                        });
                    }
                } 
            }
        });
    }
    /**
     * Clears the model text, forgets its picker index and disables the field, so it stays unusable
     * until getModels enables it.
     */
    public void clearModelText() {
        model.setText("");
        previousModelIndex = -1;
        disableModelSpinner();
    }
    public void disableModelSpinner() {
        disableEditText(model);
    }
    public void enableModelSpinner() {
        enableEditText(model);
    }    
    /**
     * Adds a condition only when all three buttons are found. "All" or no selection adds nothing,
     * and New is checked before Used.
     */
    private void getCondition() {
        SegmentedControlButton allButton = (SegmentedControlButton) findViewById(R.id.all_button);
        SegmentedControlButton newButton = (SegmentedControlButton) findViewById(R.id.new_button);
        SegmentedControlButton usedButton = (SegmentedControlButton) findViewById(R.id.used_button);            
        String condition = "";
        if (allButton != null && newButton != null && usedButton != null) {
            if (newButton.isChecked()) {
                condition = "New";
            } else if (usedButton.isChecked()) {
                condition = "Used";
            }                 
        }
        // For example, with Used checked this appends "&condition=Used".
        queryParams = queryParams + (condition.equals("") ? "" : "&condition=".concat(condition));
    }
    /**
     * "All" maps to "0,*" and "with image" to "1,*". If both buttons are missing or neither is
     * checked, nothing is appended.
     */
    private void getPhotoCount() {
        String photoCount = "";
        SegmentedControlButton all = (SegmentedControlButton) findViewById(R.id.all_image_button);
        SegmentedControlButton onlyImages = (SegmentedControlButton) findViewById(R.id.with_image_button);
        if (all != null && onlyImages != null) {   
            if (all.isChecked()) {
                photoCount = "0,*";
            } else if (onlyImages.isChecked()) {
                photoCount = "1,*";
            }                
        }
        // For example, with "with image" checked this appends "&photocount=1,*".
        queryParams = queryParams + (photoCount.equals("") ? "" : "&photocount=".concat(photoCount));
    }
    /**
     * The keyword is URL-encoded and then its first character is uppercased. For example, "red
     * sedan" becomes "red+sedan" and then "Red+sedan".
     */
    private void getTerm() {
        if (keywordField != null) { 
            if (!keywordField.getText().toString().equals("")) {
                try {
                    String term = URLEncoder.encode(keywordField.getText().toString(), "UTF-8");
                    term = term.substring(0, 1).toUpperCase() + term.substring(1);
                    queryParams = queryParams.concat("&term=" + term);  
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }                    
            }
        }
    }
    /**
     * Encodes and capitalizes like getTerm, but if encoding fails the raw text is used instead of
     * leaving the parameter out.
     */
    private void getMake() {
        if (make != null) {
            if (!make.getText().toString().equals("")) {
                String term = make.getText().toString();
                try {
                    term = URLEncoder.encode(make.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                term = term.substring(0, 1).toUpperCase() + term.substring(1);
                queryParams = queryParams.concat("&make=" + term);
            }
        }
    }
    /**
     * Works like getMake, for the model field and the "&model=" parameter.
     */
    private void getModel() {
        if (model != null) {
            if (!model.getText().toString().equals("")) {
                String term = model.getText().toString();
                try {
                    term = URLEncoder.encode(model.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                term = term.substring(0, 1).toUpperCase() + term.substring(1);    
                queryParams = queryParams.concat("&model=" + term);                
            }
        }
    }
    /**
     * Parses the reply as plain text, not JSON: it removes the braces, splits on commas and then
     * splits each piece on its colon. For example, {"city":"Alpha","state":"BB","zip":"12345"}
     * gives city Alpha, state BB and zip 12345.
     */
    protected void findInformationFromClosestCity(String url) {   
        AjaxCallback<String> cb = new AjaxCallback<String>() {
            public void callback(String url, String result, AjaxStatus status) {        
                if (status.getCode() == 200) {      
                    if (result.equals("")) return;
                    String[] itemSplit = result.replace("{", "").replace("}", "").split(",");
                    String city = "";
                    String state = "";
                    String zip = "";
                    for (int i = 0; i < itemSplit.length; i++) {
                        // keep trailing empty values so an empty field still yields a value entry
                        String[] keyAndValue = itemSplit[i].replace("\"", "").split(":", -1);                           
                        String key = keyAndValue[0];
                        String value = keyAndValue[1];
                        // Keys are trimmed and lowercased before matching, other keys are ignored,
                        // and empty values never overwrite one found earlier.
                        switch (key.trim().toLowerCase()) {
                        case "city":
                            if (!value.equals("")) city = value; break;
                        case "state":
                            if (!value.equals("")) state = value; break;
                        case "zip":
                            if (!value.equals("")) zip = value; break;
                        }                               
                    }
                    // All three parts are required; if any is missing the field is left unchanged.
                    if (city.equals("") || state.equals("") || zip.equals("")) return;
                    String newLocation = city.concat(", ").concat(state);
                    AutoCompleteTextViewItem autoCompleteTextViewItem = new AutoCompleteTextViewItem(newLocation, zip);
                    ArrayList<AutoCompleteTextViewItem> list = new ArrayList<AutoCompleteTextViewItem>();       
                    list.add(autoCompleteTextViewItem);
                    // Offers the single match as a suggestion and then writes its text into the
                    // field; afterTextChanged hides the drop-down because the switch is on.
                    refreshLocationField(list);
                    location.setId(0);
                    location.setText(autoCompleteTextViewItem.toString());
                }
            }
        };
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), ActionsAvailable.JOBS, ViewsAvailable.KEY, extras));
        cb.header("Content-Type", getApplicationContext().getString(R.string.jsonContentType));
        aq.ajax(url, String.class, cb);
    }
    /**
     * Starts from an empty string so parameters from an earlier search do not carry over. The
     * getters append in a fixed order: condition, photo count, term, make, model.
     */
    private void setVerticalQuery() {
        queryParams = "";
        getCondition();     
        getPhotoCount();        
        getTerm();                
        getMake();            
        getModel();            
        // StringUtils.fetchParams turns the assembled string into a map, which becomes the query's
        // parameters.
        HashMap<String, String> params = StringUtils.fetchParams(queryParams);
        VerticalQuery verticalQuery = new VerticalQuery();
        // The base URL is the same AUTO endpoint that the make and model lists come from.
        verticalQuery.setmBaseUrl(VerticalsResources.getResource(getApplicationContext(), ActionsAvailable.AUTO, ViewsAvailable.ENDPOINT, extras));
        verticalQuery.setmParams(params);           
        // The query is stored in static shared state instead of the intent.
        SharedVariables.currentVerticalQuery = verticalQuery;      
    }
    /**
     * Returns the raw value if encoding fails, so the caller always gets a string.
     */
    private String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }
    /**
     * Disables the field and removes its focus; enableEditText reverses both.
     */
    private void disableEditText(EditText toDisable) {
        toDisable.setEnabled(false);
        toDisable.setFocusable(false);        
    }
    private void enableEditText(EditText toEnable) {
        toEnable.setEnabled(true);
        toEnable.setFocusable(true);                
    }
    
        
    
}
