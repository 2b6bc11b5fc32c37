/*
 * Shows an advanced filter screen for the Home, Auto or Job vertical named by the "verticalType"
 * extra and hands the chosen filters back to the caller. onCreate loads one layout per vertical
 * and wires it: Home downloads field definitions into a list, Auto fills make and model pickers
 * from API facets, and Job adds a date picker. Auto and Job also get location autocomplete and
 * prefill from SharedVariables.currentVerticalQuery, emptying its params as they go. Back, the
 * toolbar back button and the search button all call returnSearchFields, which builds an
 * "&key=value" string, saves it as a new VerticalQuery in SharedVariables, returns it under
 * "MESSAGE" with result code 3 and finishes.
 */
package com.telsavio.gridview.app.module.verticals;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.app.SegmentedControlButton;
import com.telsavio.gridview.app.module.verticals.adapters.SearchFieldAdapter;
import com.telsavio.gridview.app.module.verticals.objects.SearchField;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widget fields are bound with findViewById only in the switch case for the current vertical, so
 * any widget not in that vertical's layout stays null. Many of the builders below check for null
 * before reading a widget for this reason.
 */
public class VerticalsAdvanced extends AppCompatActivity {

    // android query library class for making asynchronous http calls easier
    AQuery                       mAquery;
    /**
     * Application context, used for the location ArrayAdapter, string resources and every
     * VerticalsResources lookup. The date dialog is given the activity itself instead.
     */
    Context                      mContext;
    private EditText             keywordField;
    /**
     * Photo filter and condition toggles. Only the Auto case assigns them; returnAutoSearchFields
     * turns their checked state into the photocount and condition params.
     */
    private SegmentedControlButton withImageButton,allImageButton,allButton,newButton,usedButton;
    private AutoCompleteTextView location;
    /**
     * Map read from the "indexItemExtra" intent extra. It is passed unchanged to every
     * VerticalsResources.getResource call to resolve URLs and API keys.
     */
    private HashMap<String,String> extras;
    /**
     * Only the Auto subset (make, model, price, mileage) or the Job subset (salary) is assigned,
     * depending on verticalType; the others stay null.
     */
    private EditText             minSalary,maxSalary,make,model,minMileage,maxMileage,minPrice,maxPrice;
    private EditText             published_after_date;
    /**
     * Job duration and job type toggles, assigned only in the Job case. returnJobSearchFields maps
     * them to job_status and job_type, and prepopulateJobFields checks them from saved params.
     */
    private SegmentedControlButton job_duration_all,job_duration_full_time,job_duration_part_time,job_type_all,job_type_permanent,job_type_temporary,
            job_type_internship;
    /**
     * One of "Home", "Auto" or "Job". Every switch in this class branches on it, and a value
     * outside these three matches no case.
     */
    String                       verticalType;
    private Button               searchAdvanced;
    /**
     * Controls the bottom sheet that holds the shared NumberPicker. Only setUpAuto assigns it, and
     * both setUpInput and populateSpinner read it inside their click handlers.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Index last confirmed in the make or model picker, or -1 when nothing has been chosen or the
     * choice was reset. populateSpinner reopens the picker at this index.
     */
    private int previousMakeIndex = -1, previousModelIndex = -1;
    /**
     * Make and model taken from the saved params by prepopulateAutoFields. populateSpinner uses
     * each one once to position the picker and then clears it to "".
     */
    private String initialMake = "", initialModel = "";
    /**
     * Set in onCreate from SharedFunctions.isTablet; selects larger text sizes in setUpJob, skips
     * the phone text sizes in setUpAuto and enables centering in centerLayout.
     */
    private boolean              isTablet;
    /**
     * Read when the activity object is constructed, so an RSSActivity instance must already exist.
     * The Auto and Home builders read the "latitude" and "longitude" keys from it when the
     * location field is empty.
     */
    private SharedPreferences    prefs = RSSActivity.getInstance().prefs;

    /**
     * On Create for Verticals Advanced Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the screen in a fixed order: read the extras, choose the layout, bind the views,
        // set up the toolbar and buttons, then start the per-vertical loading.
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        isTablet = SharedFunctions.isTablet(mContext);
        // get the current vertical type (home,auto,job)
        verticalType = getIntent().getExtras().getString("verticalType", "Home");

        // get extras
        extras = (HashMap<String, String>) getIntent().getSerializableExtra("indexItemExtra");
        // set content view for vertical activity (changes based on vertical type)
        switch (verticalType) {
            // Each vertical has its own layout. Any other verticalType sets no content view, so
            // every later findViewById in this method returns null.
            case "Home":
                setContentView(R.layout.activity_verticals_advanced_real_estate);
                break;
            case "Auto":
                setContentView(R.layout.activity_verticals_advanced_auto);
                break;
            case "Job":
                setContentView(R.layout.activity_verticals_advanced_job);
                break;
        }
        // Binds the widgets that exist in the chosen layout. Home binds none here because its
        // inputs are built from the downloaded field list by SearchFieldAdapter.
        switch (verticalType) {
            case "Home":
                break;
            case "Auto":
                // The Auto layout's keyword, make/model, toggle, location, price and mileage views
                // are bound here; the same ids are read again later by the return builders.
                keywordField = (EditText)findViewById(R.id.keyword_field);
                make = (EditText)findViewById(R.id.make);
                model = (EditText)findViewById(R.id.model);
                allImageButton = (SegmentedControlButton)findViewById(R.id.all_image_button);
                withImageButton = (SegmentedControlButton)findViewById(R.id.with_image_button);
                allButton = (SegmentedControlButton)findViewById(R.id.all_button);
                newButton = (SegmentedControlButton)findViewById(R.id.new_button);
                usedButton = (SegmentedControlButton)findViewById(R.id.used_button);
                location = (AutoCompleteTextView)findViewById(R.id.location);
                minPrice = (EditText)findViewById(R.id.minPrice);
                maxPrice = (EditText)findViewById(R.id.maxPrice);
                minMileage = (EditText)findViewById(R.id.minMileage);
                maxMileage = (EditText)findViewById(R.id.maxMileage);
                searchAdvanced = (Button)findViewById(R.id.searchAdvanced);
                // Make and model start disabled. getMakes enables make once the makes arrive, and
                // model is enabled only after a make is picked or models for a saved make load.
                disableEditText(make);
                disableEditText(model);
                break;
            case "Job":
                keywordField = (EditText)findViewById(R.id.keyword_field);
                minSalary = (EditText)findViewById(R.id.minSalary);
                maxSalary = (EditText)findViewById(R.id.maxSalary);
                job_duration_all = (SegmentedControlButton)findViewById(R.id.job_duration_all);
                job_duration_full_time = (SegmentedControlButton)findViewById(R.id.job_duration_full_time);
                job_duration_part_time = (SegmentedControlButton)findViewById(R.id.job_duration_part_time);
                job_type_all = (SegmentedControlButton)findViewById(R.id.job_type_all);
                job_type_permanent = (SegmentedControlButton)findViewById(R.id.job_type_permanent);
                job_type_temporary = (SegmentedControlButton)findViewById(R.id.job_type_temporary);
                job_type_internship = (SegmentedControlButton)findViewById(R.id.job_type_internship);
                published_after_date = (EditText)findViewById(R.id.published_after_date);
                searchAdvanced = (Button)findViewById(R.id.searchAdvanced);
                location = (AutoCompleteTextView)findViewById(R.id.location);
                // The date field is optional in the layout; when present, tapping it opens a
                // DatePickerDialog instead of accepting typed text.
                if (published_after_date != null) {
                    // One Calendar is shared by the listener and the click handler, so the dialog
                    // reopens at the date picked last, or at today on the first open.
                    final Calendar myCalendar = Calendar.getInstance();

                    // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged and
                    // SimpleDateFormat prints it as the one-based two-digit month.
                    final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // The MM/dd/yyyy text written here is the format returnJobSearchFields
                            // later rebuilds and parses to count the days elapsed.
                            String myFormat = "MM/dd/yyyy";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                            published_after_date.setText(sdf.format(myCalendar.getTime()));
                        }
                    };
                    published_after_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog needs the activity as its context, not mContext, because
                            // a dialog has to attach to an activity window.
                            new DatePickerDialog(VerticalsAdvanced.this, date, myCalendar
                                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                        }
                    });
                }
                break;
        }

        // set the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Makes the layout's toolbar the support action bar; layouts without a toolbar skip this
        // and the back-button wiring below.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // back button returns the search fields to the previous activity
        if (toolbar != null) {
            // back button is used to go back to previous activity
            ImageButton back_button = (ImageButton)toolbar.findViewById(R.id.back_button);

            // The secondary title is hidden and the main title is stretched and centered to show a
            // fixed "Advanced Filters" heading.
            TextView toolbar_text2 = (TextView) toolbar.findViewById(R.id.toolbar_text2);

            if (toolbar_text2 != null) {
                toolbar_text2.setVisibility(View.GONE);
            }

            TextView toolbar_text = (TextView) toolbar.findViewById(R.id.toolbar_text);

            if (toolbar_text != null) {
                toolbar_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
                toolbar_text.setVisibility(View.VISIBLE);
                toolbar_text.setText("Advanced Filters");
                toolbar_text.setTypeface(Typeface.DEFAULT_BOLD);
                toolbar_text.setGravity(Gravity.CENTER);
            }

            // back_button is used without a null check, so the toolbar in each layout has to
            // contain a view with id back_button.
            back_button.setEnabled(true);

            // The toolbar back button does not simply finish; it returns the current filters, just
            // like the search button and the system back key.
            back_button.setOnClickListener(new View.OnClickListener() {
                /**
                 * finish current activity
                 *
                 * @param v current view
                 */
                @Override
                public void onClick(View v) {
                    // All three verticals route to returnSearchFields, which chooses the
                    // per-vertical builder; a verticalType outside these three leaves the click
                    // with no effect.
                    switch (verticalType) {
                        case "Home":
                            returnSearchFields();
                            break;
                        case "Job":
                            returnSearchFields();
                            break;
                        case "Auto":
                            returnSearchFields();
                            break;
                    }
                }
            });
        }

        // when clicking the advanced search button, return search fields
        Button searchAdvanced = (Button)findViewById(R.id.searchAdvanced);

        // A local Button is looked up again by id here, so this wiring also works for Home, whose
        // switch case did not bind the searchAdvanced field.
        if (searchAdvanced != null) {
            searchAdvanced.setOnClickListener(new View.OnClickListener() {
                /**
                 * finish current activity
                 *
                 * @param v current view
                 */
                @Override
                public void onClick(View v) {
                    switch (verticalType) {
                        case "Home":
                            returnSearchFields();
                            break;
                        case "Job":
                            returnSearchFields();
                            break;
                        case "Auto":
                            returnSearchFields();
                            break;
                    }
                }
            });
        }


        // Callback for the Home field-definition request. Only HTTP 200 is handled; other statuses
        // are logged and the screen stays open with no fields.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            /**
             * Callback for AJAX HTTP request
             *
             * @param url Url of AJAX request
             * @param json Json response
             * @param status HTTP Status
             */
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("D", "VerticalsAdvanced debug getListings Ajax Callback status = " + status.getCode() + " " + status.getMessage());

                // status 200 means successful
                if (status.getCode() == 200) {
                    Log.d("D", "VerticalsAdvanced debug getListings Ajax Callback json = " + json.toString());
                    try {
                        // JSON that does not match the expected shape throws out of
                        // createSearchFields and is only logged, leaving the list empty.
                        createSearchFields(json);
                    }
                    catch (JSONException e) {
                        Log.d("D", "VerticalsAdvanced debug JSON Exception when calling createPropertyListings e = " + e);
                        e.printStackTrace();
                    }
                }
            }
        };
        // Runs after setContentView so baseLayout can be found; it is repeated on configuration
        // changes.
        centerLayout();
        // AQuery must exist before the switch below, because the Home request, getMakes and the
        // location lookups all send through mAquery.
        mAquery = new AQuery(this);

        // Starts the per-vertical loading. Home waits for the network callback; Auto and Job set
        // up pickers and listeners, then prefill from the saved query.
        switch (verticalType) {
            case "Home":
                // fetches the real estate search fields
                mAquery.ajax("http://verticals.example/demo/re_dev.php", JSONObject.class, cb);
                break;
            case "Auto":
                // prepopulateFields runs last so every view is bound and the make picker has been
                // started before saved values are written into the fields.
                setUpAuto();
                setupFields();
                prepopulateFields();
                break;
            case "Job":
                // Job uses setupLocation, whose suggestions carry a zip code, while Auto uses
                // setupAutoLocation, whose suggestions are plain city and state strings.
                setUpJob();
                setupFields();
                setupLocation();
                prepopulateFields();
                break;
        }
    }

    /**
     * Attaches a watcher to the location field that asks the city lookup endpoint for suggestions
     * once the input looks complete enough.
     */
    public void setupLocation() {
        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts digits in the whole text so a partly typed zip code triggers a lookup.
                // Typing "Aus" one key at a time (count 1, no digits) sends nothing; pasting
                // "Austin" (count 6) or reaching "787" (three digits) does, and so does every
                // later keystroke.
                int integerCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (Character.isDigit(s.charAt(i))) {integerCount++;}
                }
                if (integerCount >= 3 || count >= 3) {
                    refreshLocationList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        // The catch covers a layout without a location view, where location is null and
        // addTextChangedListener throws.
        try {
            location.addTextChangedListener(mTextWatcher);
        }
        catch (Exception e) {
            Log.d("D", "verticalsJobsDebug failed to setup textChangedListener for location field");
        }
    }

    /**
     * Replaces the location dropdown with the given items. ArrayAdapter shows each item's
     * toString, which is its "City, ST" label, and getLocationValues later reads this adapter back
     * to find the zip.
     */
    public void refreshLocationField(ArrayList<AutoCompleteTextViewItem> list) {
        try {
            if (location != null) {
                ArrayAdapter<AutoCompleteTextViewItem> adapter = new ArrayAdapter<>(mContext,R.layout.auto_complete_text_view_select_dialog_item,list);
                // The dropdown height is given in pixels, so it shows the same number of pixels on
                // every screen density.
                location.setDropDownHeight(200);
                location.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        catch (Exception e) {
            Log.d("D", "verticalsJobsDebug issue in refreshLocationField()");
        }
    }

    /**
     * Checks the Location drop down list and adds to the list if matches are found
     */
    public void refreshLocationList() {
        // Filled inside the callback and passed to refreshLocationField only when at least one
        // result was parsed.
        final ArrayList<AutoCompleteTextViewItem> list = new ArrayList<>();
        // URL to get a list of locations
        String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.UTILSCITIES, null, extras) + "wording=" + Uri.encode(location.getText().toString());

        AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                try {

                    if(status.getCode() == 200) {
                        try {
                            // Each result must have city, state and zip; one missing key throws
                            // JSONException, the inner catch logs it and none of the results reach
                            // the dropdown.
                            if (!json.toString().equals("")) {
                                int jsonCount = json.length();

                                for (int i = 0; i < jsonCount; i++) {
                                    JSONObject result = json.getJSONObject(i);

                                    String location = result.getString("city") + ", " + result.getString("state");
                                    String zip = result.getString("zip");

                                    // adds an auto complete item to the location list
                                    AutoCompleteTextViewItem item = new AutoCompleteTextViewItem(location,zip);

                                    list.add(item);
                                }

                                // An empty result leaves the previous adapter in place, so earlier
                                // suggestions stay visible.
                                if (list.size() > 0) {refreshLocationField(list);}
                            }
                        }
                        catch (Exception e) {Log.d("D", "onTextChangedDebug EXCEPTION with e = " + e.getMessage());}
                    }
                    else {Log.d("D", "onTextChangedDebug error - status = " + status.getCode() + " | statusError = " + status.getError());}
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }};

        // The job lookup authenticates with the JOBS key resource, while refreshAutoLocationList
        // sends the AUTO key to the same cities endpoint.
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.KEY, extras));
        cb.header("Content-Type", getApplicationContext().getString(R.string.jsonContentType));

        mAquery.ajax(url, JSONArray.class, cb);

    }

    /**
     * On tablets only, gives baseLayout match-parent FrameLayout params with centered gravity. The
     * params type has to match the parent's layout class to take effect; a missing baseLayout or
     * other exception is logged.
     */
    public void centerLayout() {
        try {
            if (isTablet) {
                Log.d("D", "verticalsJobDebug onConfigurationChanged is Tablet");
                RelativeLayout baseLayout = (RelativeLayout)findViewById(R.id.baseLayout);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                baseLayout.setLayoutParams(layoutParams);
            }
        }
        catch (Exception e) {
            Log.d("D", "verticalsAdvanceDebug failed to set gravity of baseLayout"); e.printStackTrace();
        }
    }

    /**
     * Called instead of recreating the activity only for configuration changes the activity
     * declares it handles; re-centers the layout for the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        centerLayout();
    }

    /**
     * Brings user back to previous activity after clicking back button
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; leaving goes through returnSearchFields, which sets a
        // result and finishes. With any other verticalType the back key does nothing.
        switch (verticalType) {
            case "Home":
                returnSearchFields();
                break;
            case "Job":
                returnSearchFields();
                break;
            case "Auto":
                returnSearchFields();
                break;
        }
    }

    /**
     * Only Job and Auto restore saved values; Home has no prefill step.
     */
    public void prepopulateFields() {
        switch (verticalType) {
            case "Job":
                prepopulateJobFields();
                break;
            case "Auto":
                prepopulateAutoFields();
                break;
        }
    }

    /**
     * Copies saved query params into the Job widgets. Requires
     * SharedVariables.currentVerticalQuery to be non-null. The iterator removes every entry it
     * visits, so the shared params map is empty afterwards. City, state and zip are gathered
     * during the loop and applied after it.
     */
    public void prepopulateJobFields() {
        Iterator it = SharedVariables.currentVerticalQuery.getmParams().entrySet().iterator();
        String city="",state="",zip = "";
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            switch (pair.getKey().toString()) {
                case "salary_min":
                    String salaryMin = pair.getValue().toString();
                    if (salaryMin != null && !salaryMin.equals("")) {
                        Log.d("D", "salary_min = " + pair.getValue().toString());
                        try {
                            // Salary values are stored URL-encoded by returnJobSearchFields, so
                            // they are decoded here: "%242500" becomes "$2500".
                            String term = URLDecoder.decode(salaryMin, "UTF-8");
                            minSalary.setText(term);
                        }
                        catch (Exception e) {e.printStackTrace();}
                    }
                    break;
                case "salary_max":
                    String salaryMax = pair.getValue().toString();
                    if (salaryMax != null && !salaryMax.equals("")) {
                        Log.d("D", "salary_max = " + pair.getValue().toString());
                        try {
                            String term = URLDecoder.decode(salaryMax, "UTF-8");
                            maxSalary.setText(term);
                        }
                        catch (Exception e) {e.printStackTrace();}
                    }
                    break;
                case "job_type":
                    String jobType = pair.getValue().toString();
                    if (jobType != null && !jobType.equals("")) {
                        Log.d("D", "job_type = " + pair.getValue().toString());
                        // Maps the job_type codes written by returnJobSearchFields back to
                        // toggles: "1" permanent, "2" temporary, "3" internship; any other value
                        // checks "all".
                        int i = -1;
                        try {
                            switch (jobType) {
                                case "1":
                                    i=0;
                                    break;
                                case "2":
                                    i=1;
                                    break;
                                case "3":
                                    i=2;
                                    break;
                            }
                            switch(i) {
                                case 0:
                                    job_type_permanent.setChecked(true);
                                    break;
                                case 1:
                                    job_type_temporary.setChecked(true);
                                    break;
                                case 2:
                                    job_type_internship.setChecked(true);
                                    break;
                                default:
                                    job_type_all.setChecked(true);
                                    break;
                            }
                        }
                        catch (Exception e) {e.printStackTrace();}
                    }
                    break;
                case "job_status":
                    String jobStatus = pair.getValue().toString();
                    if (jobStatus != null && !jobStatus.equals("")) {
                        Log.d("D", "job_status = " + pair.getValue().toString());
                        // "fulltime" and "parttime" mirror the job_status values sent by
                        // returnJobSearchFields; any other value checks the "all" duration toggle.
                        int i = -1;
                        try {
                            switch (jobStatus) {
                                case "fulltime":
                                    i=0;
                                    break;
                                case "parttime":
                                    i=1;
                                    break;
                            }
                            switch(i) {
                                case 0:
                                    job_duration_full_time.setChecked(true);
                                    break;
                                case 1:
                                    job_duration_part_time.setChecked(true);
                                    break;
                                default:
                                    job_duration_all.setChecked(true);
                                    break;
                            }
                        }
                        catch (Exception e) {e.printStackTrace();}
                    }
                    break;
                case "day_published":
                    String day_published = pair.getValue().toString();
                    if (day_published != null && !day_published.equals("")) {
                        Log.d("D", "day_published = " + pair.getValue().toString());
                        try {
                            // get current date and find the difference, then prepopulate with the correct month, day, and year
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            // day_published holds a day count, not a date. Today's UTC date is
                            // formatted as yyyy-MM-dd and the count is taken off the day of month
                            // only, keeping the month and year.
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String term = sdf.format(Calendar.getInstance().getTime());
                            Log.d("D", "day_published calendar.toString() = " + term);
                            // With the dashes removed the text is yyyyMMdd: characters 0-3 are the
                            // year, 4-5 the month and 6-7 the day.
                            term = term.replace("-","");
                            // On day of month 15, a count of 5 gives 10 and a count of 8 gives 7,
                            // padded to "07". A count of 20 gives -5, which is not positive, so
                            // today's day "15" is used.
                            int dayReplace = Integer.parseInt(term.substring(6)) - Integer.parseInt(day_published);
                            Log.d("D", "day_published day 1 - " + Integer.parseInt(term.substring(6)));
                            Log.d("D", "day_published day 2 - " + Integer.parseInt(day_published));
                            Log.d("D", "day_published day 3 - " + dayReplace);
                            String replacementDay = "" + dayReplace;
                            if (dayReplace > 0) {
                                if (dayReplace < 10) {replacementDay = "0" + replacementDay;}
                            }
                            else {
                                // fall back to the current day
                                replacementDay = term.substring(6);
                            }
                            Log.d("D", "day_published replacement day after - " + replacementDay);
                            // Writes the result in the same MM/dd/yyyy form the date picker
                            // produces, so returnJobSearchFields can parse it again.
                            published_after_date.setText(term.substring(4,6) + "/" + replacementDay + "/" +term.substring(0,4));
                        }
                        catch (Exception e) {e.printStackTrace();}

                    }
                    break;
                case "term":
                    String keywords = pair.getValue().toString();
                    if (keywords != null && !keywords.equals("")){
                        try {
                            keywordField.setText(keywords);
                        }
                        catch (Exception e) {e.printStackTrace();}
                    }
                    break;
                // Location parts are only collected here; the field is set after the loop, once
                // all three are known.
                case "zip":
                    zip = pair.getValue().toString();
                    break;
                case "city":
                    city = pair.getValue().toString();
                    break;
                case "state":
                    state = pair.getValue().toString();
                    break;
            }
            Log.d("D", "currentParamsDebug " + pair.getKey() + " = " + pair.getValue());
            // Removes each handled entry from the shared query params, including keys this switch
            // does not know.
            it.remove();
        }

        // The location is restored only when city, state and zip were all saved, because the job
        // builder needs an adapter item to recover the zip.
        if (!city.equals("") && !state.equals("") && !zip.equals("")) {
            String newLocation = city.concat(", ").concat(state);
            AutoCompleteTextViewItem autoCompleteTextViewItem = new AutoCompleteTextViewItem(newLocation,zip);
            ArrayList<AutoCompleteTextViewItem> list = new ArrayList<>();
            list.add(autoCompleteTextViewItem);
            // Seeds the dropdown with this one item so getLocationValues can match the restored
            // text to it and send the zip again.
            refreshLocationField(list);
            // Changes the view's id to 0, so findViewById(R.id.location) no longer finds this
            // view; the code here keeps using the location field reference.
            location.setId(0);
            // setText fires the location watcher; a label of three or more characters starts a
            // city lookup, and a non-empty response replaces this one-item adapter.
            location.setText(autoCompleteTextViewItem.toString());
            Log.d("D", "ACTV toString() - " + autoCompleteTextViewItem.toString());
            Log.d("D", "ACTV getLocation() - " + autoCompleteTextViewItem.getLocation());
            Log.d("D", "ACTV getZip() - " + autoCompleteTextViewItem.getZip());
            Log.d("D", "ACTV location.getText().toString() - " + location.getText().toString());
        }
    }

    /**
     * Copies saved params into the Auto widgets and removes each entry from the shared params map.
     * Requires SharedVariables.currentVerticalQuery to be non-null. City and state are applied
     * inside the loop, as soon as both have been seen.
     */
    public void prepopulateAutoFields() {
        Iterator it = SharedVariables.currentVerticalQuery.getmParams().entrySet().iterator();
        String city="",state="", prices = "", models = "", makes = "";
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            switch (pair.getKey().toString()) {
                case "term":
                    String keywords = pair.getValue().toString();
                    if (keywords != null && !keywords.equals("")){
                        try {
                            keywordField.setText(keywords);
                        }
                        catch (Exception e) {e.printStackTrace();}
                    }
                    break;
                case "make":
                    makes = pair.getValue().toString();
                    // A make must have more than one non-space character. It is shown at once, its
                    // models are requested, and it is remembered in initialMake so the make picker
                    // opens on it.
                    if (makes.trim().length() > 1) {
                        try {
                            make.setText(makes);
                            Log.d("D", "verticalsAdvancedDebug makes = " + makes);
                            // getModels is asynchronous; its callback fills and enables the model
                            // picker, or disables model when the make has no models.
                            getModels(makes);
                            initialMake = makes;
                        }
                        catch (Exception e) {
                            Log.d("D", "currentParamsDebug mmakes caught exception");
                        }
                    }
                    else {
                        Log.d("D", "currentParamsDebug no make was passed");
                    }
                    break;
                case "model":
                    models = pair.getValue().toString();
                    if (models.trim().length() > 1) {
                        try {
                            model.setText(models);
                            initialModel = models;
                        }
                        catch (Exception e) {
                            Log.d("D", "currentParamsDebug models caught exception");
                        }
                    }
                    else {
                        Log.d("D", "currentParamsDebug no model was passed");
                    }

                    break;
                case "price":
                    prices = pair.getValue().toString();
                    // Price is saved as "min,max", e.g. "5000,20000", and shown as "$5000" and
                    // "$20000". returnAutoSearchFields strips "$" again before sending. A value
                    // without a comma is not shown.
                    if (prices.contains(",") && prices.trim().length() > 1) {
                        try {
                            // A value such as "5000," splits into a single part, so parts[1]
                            // throws and only the log in the catch runs.
                            String[] parts = prices.split(",");
                            Log.d("D", "currentParamsDebug prices part string[] = " + parts[0] + " | " + parts[1]);
                            String minPriceText = "$" + parts[0].trim();
                            String maxPriceText = "$" + parts[1].trim();

                            minPrice.setText(minPriceText);
                            maxPrice.setText(maxPriceText);
                        }
                        catch (Exception e) {
                            Log.d("D", "currentParamsDebug prices part caught exception");
                        }
                    }
                    else {
                        Log.d("D", "currentParamsDebug prices string empty");
                    }
                    break;
                case "mileage":
                    // Mileage uses the same "min,max" form as price but is shown without a "$"
                    // prefix; the prices variable is reused to hold it.
                    prices = pair.getValue().toString();
                    if (prices.contains(",") && prices.trim().length() > 1) {
                        try {
                            String[] parts = prices.split(",");
                            Log.d("D", "currentParamsDebug prices part string[] = " + parts[0] + " | " + parts[1]);
                            minMileage.setText(parts[0].trim());
                            maxMileage.setText(parts[1].trim());
                        }
                        catch (Exception e) {
                            Log.d("D", "currentParamsDebug mileage part caught exception");
                        }
                    }
                    else {
                        Log.d("D", "currentParamsDebug mileage string empty");
                    }

                    break;
                case "condition":
                    String condition = pair.getValue().toString();
                    // Condition values "New" and "Used" check their toggles; anything else checks
                    // "All".
                    switch (condition) {
                        case "New":
                            newButton.setChecked(true);
                            break;
                        case "Used":
                            usedButton.setChecked(true);
                            break;
                        default:
                            allButton.setChecked(true);
                            break;
                    }
                    break;
                case "photocount":
                    String photoCount = pair.getValue().toString();
                    // Photo counts "0,*" and "1,*" match the strings returnAutoSearchFields sends;
                    // other values check neither toggle.
                    if (photoCount.equals("0,*")) {
                        allImageButton.setChecked(true);
                    }
                    else if (photoCount.equals("1,*")) {
                        withImageButton.setChecked(true);
                    }
                    break;
                case "city":
                    city = pair.getValue().toString();
                    break;
                case "state":
                    state = pair.getValue().toString();
                    break;
            }

            // This check runs on every pass, so once both parts are known, later entries set the
            // same "City, ST" text again. Each setText fires the auto location watcher.
            if (!city.equals("") && !state.equals("")) {
                String locationString = city + ", " + state;
                location.setText(locationString);
            }

            Log.d("D", "currentParamsDebug " + pair.getKey() + " = " + pair.getValue());
            it.remove();
        }
    }

    /**
     * Create SearchField objects based on the json and run through json array of results
     *
     * @param json json result for getting search fields
     */
    private void createSearchFields(JSONObject json) throws JSONException {

        // Turns the Home field-definition response into SearchField objects and lists them.
        // Requires "status" to be "ok"; otherwise, or when no usable field remains, the activity
        // finishes without calling setResult.
        ArrayList<SearchField> searchFields = new ArrayList<>();

        // A response without a "status" key throws JSONException here, which the caller's catch
        // logs.
        if (json.getString("status").equals("ok")) {

            // json objects for the json array of the search fields
            JSONArray result = json.getJSONArray("result");

            // run through json of search fields
            for (int i = 0; i < result.length();i++) {

                // go through each search field
                JSONObject currentSearchField = result.getJSONObject(i);

                // create a search field based on the json object
                SearchField toAdd = new SearchField();

                // Every attribute is optional; a missing key leaves that SearchField property at
                // its default before the input type is derived.
                if (currentSearchField.has("DisplayAs")) {
                    toAdd.setmDisplayAs(currentSearchField.getString("DisplayAs"));
                }

                if (currentSearchField.has("presentation")) {
                    toAdd.setmPresentation(currentSearchField.getString("presentation"));
                }

                if (currentSearchField.has("datatype")) {
                    toAdd.setmDataType(currentSearchField.getString("datatype"));
                }

                if (currentSearchField.has("AttributeName")) {
                    toAdd.setmAttributeName(currentSearchField.getString("AttributeName"));
                }

                if (currentSearchField.has("minValue")) {
                    toAdd.setmMinimumValue(currentSearchField.getString("minValue"));
                }

                if (currentSearchField.has("maxValue")) {
                    toAdd.setmMaxValue(currentSearchField.getString("maxValue"));
                }

                // The input type is derived from display form, presentation and data type
                // together; fields for which it comes out as "unknown" are dropped below.
                toAdd.setmInputType(toAdd.getmDisplayAs(),toAdd.getmPresentation(),toAdd.getmDataType());

                // only add this search field if it's a valid input type
                if (!toAdd.getmInputType().equals("unknown")) {
                    // add the created search field
                    searchFields.add(toAdd);
                }
            }

            // once search fields are created add them to the listview to display
            if (searchFields.size() > 0) {
                populateSearchFieldList(searchFields);
            }
            // end if no search fields return back to the main page
            else {
                // An empty usable list closes the screen instead of showing an empty form.
                finish();
            }
        }
        else {
            // request was not successful, go back
            finish();
        }
    }

    /**
     * Job text sizes are 14 on phones and 18 on tablets. setTextSize with a plain number uses
     * scaled-pixel units; each widget is checked for null because the layout may lack it.
     */
    private void setUpJob() {
        int i = 14;
        if (isTablet) {i = 18;}
        if (keywordField != null) {keywordField.setTextSize(i);}
        if (minSalary != null) {minSalary.setTextSize(i);}
        if (maxSalary != null) {maxSalary.setTextSize(i);}
        if (published_after_date != null) {published_after_date.setTextSize(i);}
        if (searchAdvanced != null) {searchAdvanced.setTextSize(i);}
        if (location != null) {location.setTextSize(i);}
    }

    /**
     * Prepares the Auto form: model enablement, phone text sizes, the hidden bottom sheet, the
     * make request and the location watcher. It must run after the Auto views are bound in
     * onCreate.
     */
    private void setUpAuto() {

        // model is enabled only if it already holds text; an empty model stays disabled until a
        // make is chosen.
        if (model != null) {
            if (model.getText().toString().equals("")) {disableEditText(model);}
            else {enableEditText(model);}
        }
        // On tablets the sizes from the layout are kept; only phones are forced down to 14.
        if (!isTablet) {
            float textSize = 14;
            if (keywordField != null) {keywordField.setTextSize(textSize);}
            if (make != null) {make.setTextSize(textSize);}
            if (model != null) {model.setTextSize(textSize);}
            if (minPrice != null) {minPrice.setTextSize(textSize);}
            if (maxPrice != null) {maxPrice.setTextSize(textSize);}
            if (minMileage != null) {minMileage.setTextSize(textSize);}
            if (maxMileage != null) {maxMileage.setTextSize(textSize);}
            if (location != null) {location.setTextSize(textSize);}
            if (searchAdvanced != null) {searchAdvanced.setTextSize(textSize);}
        }

        View bottomSheet = findViewById(R.id.bottom_sheet);

        if (bottomSheet != null) {
            // BottomSheetBehavior.from requires the view to be a direct child of a
            // CoordinatorLayout that uses this behavior, otherwise it throws.
            mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            mBottomSheetBehavior.setHideable(true);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        // The make request goes out here, so the make picker is filled by a network callback;
        // prepopulateAutoFields runs right after and can set make text before that callback
        // arrives.
        getMakes();
        setupAutoLocation();
    }

    /**
     * Same watcher rule as setupLocation, three digits or three inserted characters, but it calls
     * refreshAutoLocationList, whose suggestions carry no zip.
     */
    public void setupAutoLocation() {
        Log.d("D","verticalsAdvancedAutoDebug inside setupLocation()");

        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("D", "onTextChanged count = " + count + " | sequence = " + s);
                int integerCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (Character.isDigit(s.charAt(i))) {integerCount++;}
                }
                if (integerCount >= 3 || count >= 3) {
                    refreshAutoLocationList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        try {

            location.addTextChangedListener(mTextWatcher);
        }
        catch (Exception e) {Log.d("D", "verticalsAdvancedAutoDebug failed to setup textChangedListener for location field");
        }
    }

    /**
     * Shows plain "City, ST" strings in the location dropdown. The view is looked up by id on each
     * call and the adapter is built with the activity context.
     */
    public void refreshAutoLocationField(ArrayList<String> list) {
        try {
            AutoCompleteTextView locationView = (AutoCompleteTextView)findViewById(R.id.location);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, list);
            if (locationView != null) {
                locationView.setDropDownHeight(200);
                locationView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            Log.d("D", "verticalsAdvancedAutoDebug issue in refreshLocationField()");
            e.printStackTrace();
        }
    }

    /**
     * Requests city suggestions for the current location text and shows them as strings; the Auto
     * builder splits the chosen text into city and state itself.
     */
    public void refreshAutoLocationList() {
        final ArrayList<String> list = new ArrayList<>();
        String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.UTILSCITIES, null, extras) + "wording=" + Uri.encode(location.getText().toString());
        Log.d("D", "onTextChanged url = " + url);
        AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {


                try {

                    if(status.getCode() == 200) {

                        try {
                            if (!json.toString().equals("")) {
                                int jsonCount = json.length();

                                for (int i = 0; i < jsonCount; i++) {
                                    JSONObject result = json.getJSONObject(i);

                                    Log.d("D", "onTextChangedDebug = " + result.toString());

                                    // Only city and state are read, so a result without zip is
                                    // accepted here; a missing city or state throws and the inner
                                    // catch drops the whole response.
                                    String cityAndState = result.getString("city") + ", " + result.getString("state");

                                    list.add(cityAndState);
                                }

                                Log.d("D","onTextChangedDebug toReturn.size() = " + list.size());

                                // As with the job lookup, an empty result keeps the previous
                                // suggestions.
                                if (list.size() > 0) {refreshAutoLocationField(list);}

                                Log.d("D", "onTextChangedDebug end for loop list = "+list.toString());
                                Log.d("D", "onTextChangedDebug = "+list.size());
                            }
                        }
                        catch (Exception e) {Log.d("D", "onTextChangedDebug EXCEPTION with e = " + e.getMessage());}

                    }
                    else {
                        Log.d("D", "onTextChangedDebug error - status = " + status.getCode() + " | statusError = " + status.getError());
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }};

        // Authenticates with the AUTO key resource, matching the other Auto requests.
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras));
        cb.header("Content-Type", getApplicationContext().getString(R.string.jsonContentType));

        mAquery.ajax(url, JSONArray.class, cb);

    }

    /**
     * Set up input for the auto price fields
     */
    private void setupAutoFields() {
        // get the edit texts
        EditText minPriceEditText = (EditText)findViewById(R.id.minPrice);
        // Both price fields use picker indices 0 to 400 with money labels: index 1 shows "$500"
        // and index 400 shows "$200000", as getMoneyValue turns each index into index times 50
        // with a zero appended.
        EditText maxPriceEditText = (EditText)findViewById(R.id.maxPrice);

        setUpInput(minPriceEditText,0,400,true);
        setUpInput(maxPriceEditText,0,400,true);

    }

    /**
     * Set up salary input for job fields
     */
    private void setupJobFields() {

        // get the edit text
        EditText minSalaryEditText = (EditText)findViewById(R.id.minSalary);
        // Salary fields share the price range, so salaries run from "$0" to "$200000" in $500
        // steps.
        EditText maxSalaryEditText = (EditText)findViewById(R.id.maxSalary);

        setUpInput(minSalaryEditText,0,400,true);
        setUpInput(maxSalaryEditText,0,400,true);
    }

    /**
     * Determines which function to setup all fields in based on the
     * current vertical type, i.e. auto or job
     */
    private void setupFields() {
        // Home has no picker fields, so it matches no case here.
        switch (verticalType) {
            case "Auto":
                setupAutoFields();
                break;
            case "Job":
                setupJobFields();
                break;
        }
    }

    /**
     * Sets search fields onto the listview using an adapter
     *
     * @param searchFields List of Search Fields to populate the list view
     */
    private void populateSearchFieldList (ArrayList<SearchField> searchFields) {
        // The adapter builds the Home inputs from the search fields; returnHomeSearchFields later
        // reads the entered values through the static SearchFieldAdapter.getSearchFields().
        ListView search_field_list = (ListView) findViewById(R.id.search_field_list);

        // instantiate custom adapter
        SearchFieldAdapter adapter = new SearchFieldAdapter(this, R.id.search_field_list,searchFields);

        if (search_field_list != null) {
            // setting the generated adapter to the list of search fields
            search_field_list.setAdapter(adapter);
        }
    }

    /**
     * Each builder ends by calling setResult and finish, so this is the single exit path that
     * reports filters back.
     */
    private void returnSearchFields() {
        switch (verticalType) {
            case "Home":
                returnHomeSearchFields();
                break;
            case "Job":
                returnJobSearchFields();
                break;
            case "Auto":
                returnAutoSearchFields();
                break;
        }
    }

    /**
     * Builds the Job query string, each param starting with "&", from the toggles, salary fields,
     * date, keywords and location, then stores it and returns it with result code 3.
     */
    private void returnJobSearchFields() {

        String queryParams = "";

        String duration = "";
        // A duration is sent only when full-time or part-time is checked; "all" adds no job_status
        // param.
        if (job_duration_all != null && job_duration_full_time != null && job_duration_part_time != null) {
            if (job_duration_full_time.isChecked()) {duration = "fulltime";}
            if (job_duration_part_time.isChecked()) {duration = "parttime";}
        }

        if (!duration.equals("")) {
            queryParams = queryParams.concat("&job_status=".concat(duration));
        }

        String type = "";
        // Type codes are "1" permanent, "2" temporary and "3" internship; with "all" checked no
        // job_type param is added.
        if (job_type_all != null && job_type_permanent != null && job_type_temporary != null && job_type_internship != null) {
            if (job_type_permanent.isChecked()) {type = "1";}
            if (job_type_temporary.isChecked()) {type = "2";}
            if (job_type_internship.isChecked()) {type = "3";}
        }

        if (!type.equals("")) {
            queryParams = queryParams.concat("&job_type=".concat(type));
        }

        // Salary text comes from the picker with a "$" sign, so it is URL-encoded: "$2500" is sent
        // as "%242500". If encoding throws, the raw text is sent.
        if (minSalary != null && !minSalary.getText().toString().equals("")) {
            String salaryMin = minSalary.getText().toString();
            try {
                salaryMin = URLEncoder.encode(salaryMin,"UTF-8");
            }
            catch (Exception e) {e.printStackTrace();}
            if (!salaryMin.equals("")) {
                queryParams = queryParams.concat("&salary_min=".concat(salaryMin));
            }
        }

        if (maxSalary != null && !maxSalary.getText().toString().equals("")) {
            String salaryMax = maxSalary.getText().toString();
            try {
                salaryMax = URLEncoder.encode(salaryMax,"UTF-8");
            }
            catch (Exception e) {e.printStackTrace();}
            if (!salaryMax.equals("")) {
                queryParams = queryParams.concat("&salary_max=".concat(salaryMax));
            }
        }

        // Turns the chosen date into the number of whole days between it and now, sent as
        // day_published.
        if (published_after_date != null && !published_after_date.getText().toString().equals("")) {
            // Removing slashes gives MMddyyyy; the substrings below rebuild "MM/dd/yyyy". If
            // parsing throws, these digits are still sent as day_published.
            String publishedAfterDate = published_after_date.getText().toString().replace("/","");
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // parse the MM/dd/yyyy date back from the field text
                Date publishedAfterDay = new Date(publishedAfterDate.substring(0,2) + "/" + publishedAfterDate.substring(2,4) + "/" +publishedAfterDate.substring(4));
                // The date is parsed with the Date(String) constructor in the device's time zone
                // at midnight, so the difference includes the time elapsed today.
                Date now = new Date();
                long difference = now.getTime() - publishedAfterDay.getTime(); // difference of two dates
                // 1000*60*60*24 = 86,400,000 ms per day, which still fits in an int before it is
                // stored as a long.
                long day = 1000 * 60 * 60 * 24;
                // Integer division truncates: a date 3.5 days ago gives 3, and a future date gives
                // 0 or a negative count.
                long elapsedDays = difference / day;
                Log.d("D","published_after_date elapsedDays = " + elapsedDays);
                publishedAfterDate = "" + (int)Math.floor(elapsedDays);
            }
            catch (Exception e) {e.printStackTrace();}
            if (!publishedAfterDate.equals("")) {
                queryParams = queryParams.concat("&day_published=".concat(publishedAfterDate));
            }
        }

        if (keywordField != null && !keywordField.getText().toString().equals("")) {
            try {
                String term = URLEncoder.encode(keywordField.getText().toString(), "UTF-8");
                queryParams = queryParams.concat("&term=".concat(term));
            }
            catch (Exception e) {e.printStackTrace();}
        }

        // Adds the city, state and, when a suggestion matches, zip params built by
        // getLocationValues.
        if (location != null) {
            queryParams = queryParams + getLocationValues();
        }

        // create the new VerticalQuery
        VerticalQuery verticalQuery = new VerticalQuery();
        // The Job base URL gets "&rows=25&start=" appended, ending with start= and no value.
        String baseUrl = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.FILTERED,extras) + "&rows=25&start=";
        verticalQuery.setmBaseUrl(baseUrl);
        // StringUtils.fetchParams turns the "&key=value" string into the params map that
        // prepopulateJobFields reads next time.
        verticalQuery.setmParams(StringUtils.fetchParams(queryParams));

        // update shared variables with the current search params used in case
        // user clicks on a job
        SharedVariables.currentVerticalQuery = verticalQuery;
        // The shared query is what prepopulateJobFields and prepopulateAutoFields read the next
        // time this screen opens.
        SharedVariables.currentVerticalQuery.setmParams(StringUtils.fetchParams(queryParams));

        // create the intent carrying the search params
        Intent intentMessage = new Intent();
        Log.d("D","VerticalsAdvanced debug queryParams = " + queryParams);
        intentMessage.putExtra("verticalType","Job");
        intentMessage.putExtra("searchMode", "searchModeNormal");

        // The caller reads the filters from the "MESSAGE" extra and must treat result code 3 as
        // this screen's answer.
        intentMessage.putExtra("MESSAGE", queryParams);

        setResult(3,intentMessage);
        finish();
    }

    /**
     * Builds the &city, &state and &zip part for jobs. Each part is trimmed after splitting, so
     * "Springfield, IL" gives city "Springfield" and state "IL".
     */
    private String getLocationValues() {
        // City and state are not URL-encoded here; text without a comma adds no city or state, and
        // "Springfield, IL, USA" uses only the first two parts.
        String result = "";
        String[] split = location.getText().toString().split(",");
        if (split.length > 1) {
            String city = split[0].trim();
            String state = split[1].trim();
            if (!city.equals("") && !state.equals("")) {result = result + "&city=" + city + "&state=" + state;}
        }

        // The cast assumes the adapter came from refreshLocationField, which holds
        // AutoCompleteTextViewItem objects.
        ArrayAdapter<AutoCompleteTextViewItem> list = (ArrayAdapter<AutoCompleteTextViewItem>)location.getAdapter();

        if (list != null) {
            for (int i = 0; i < list.getCount(); i++) {
                AutoCompleteTextViewItem item = list.getItem(i);

                // The zip is added only when the field text equals an item's label exactly, as
                // after picking a suggestion; edited or free text sends no zip.
                if (item != null && item.location.equals(location.getText().toString())) {
                    result = result + "&zip=" + item.getZip();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Builds the Home query string from the downloaded form values plus any filter widgets
     * present, stores it as the current query and returns it with result code 3.
     */
    private void returnHomeSearchFields() {

        String queryParams = "";

        // Values are read by position, so the field list must have at least five entries, in the
        // order address, bedrooms, bathrooms, price, city; fewer entries throw
        // IndexOutOfBoundsException.
        ArrayList<SearchField> mSearchFields = SearchFieldAdapter.getSearchFields();
        EditText minPrice = (EditText)findViewById(R.id.minPrice);
        EditText maxPrice = (EditText)findViewById(R.id.maxPrice);
        EditText minMileage = (EditText)findViewById(R.id.minMileage);
        EditText maxMileage = (EditText)findViewById(R.id.maxMileage);

        String address = mSearchFields.get(0).getmValue();
        String bedrooms = mSearchFields.get(1).getmValue();
        String bathrooms = mSearchFields.get(2).getmValue();
        String price = mSearchFields.get(3).getmValue();
        String city = mSearchFields.get(4).getmValue();

        String type = "";
        if (allButton != null && newButton != null && usedButton != null) {
            if (newButton.isChecked()) {type = "New";}
            else if (usedButton.isChecked()) {type = "Used";}
        }

        String imageCheck = "";
        if (allImageButton != null && withImageButton != null) {
            if (allImageButton.isChecked()) {imageCheck = "0,*";}
            else if (withImageButton.isChecked()) {imageCheck = "1,*";}
        }

        if (!type.equals("")) {
            queryParams = queryParams.concat("&condition=".concat(type));
        }

        if (!imageCheck.equals("")) {
            queryParams = queryParams.concat("&photocount=".concat(imageCheck));
        }

        if (make != null && !make.getText().toString().equals("")) {
            String term = make.getText().toString();
            try {
                term = URLEncoder.encode(make.getText().toString(), "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            term = term.substring(0, 1).toUpperCase() + term.substring(1);
            queryParams = queryParams.concat("&make=" + term);
        }

        if (model != null && !model.getText().toString().equals("")) {
            String term = model.getText().toString();
            try {
                term = URLEncoder.encode(model.getText().toString(), "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            term = term.substring(0, 1).toUpperCase() + term.substring(1);
            queryParams = queryParams.concat("&model=" + term);
        }

        if (!address.equals("")) {
            queryParams = queryParams.concat("&address=" + address);
        }

        if (!bedrooms.equals("")) {
            queryParams = queryParams.concat("&bedrooms=" + bedrooms);
        }

        if (!bathrooms.equals("")) {
            queryParams = queryParams.concat("&bathrooms=" + bathrooms);
        }

        // A price range entered as "100000-300000" is sent as "&price=100000,300000"; Home values
        // are appended without URL encoding.
        if (!price.equals("")) {
            queryParams = queryParams.concat("&price=" + price.replace("-",","));
        }

        if (!city.equals("")) {
            queryParams = queryParams.concat("&city=" + city);
        }

        // Mileage rules: only a minimum gets "500000" as maximum, only a maximum gets "0" as
        // minimum, and both empty sends nothing. "$", spaces and commas are stripped, so "12,000"
        // becomes "12000".
        boolean checkBoth = minMileage != null & maxMileage != null;

        if (checkBoth) {
            String minMileageText,maxMileageText;
            if (!minMileage.getText().toString().equals("") && maxMileage.getText().toString().equals("")) {
                minMileageText = minMileage.getText().toString();
                // arbitrarily chosen mileage
                maxMileageText = "500000";
            }
            else if (minMileage.getText().toString().equals("") && !maxMileage.getText().toString().equals("")) {
                // arbitrarily chosen mileage
                minMileageText = "0";
                maxMileageText = maxMileage.getText().toString();
            }
            else {
                minMileageText = minMileage.getText().toString();
                maxMileageText = maxMileage.getText().toString();
            }

            Log.d("D","VerticalsAdvanced minMileageDebug before " + minMileageText);
            Log.d("D","VerticalsAdvanced maxMileageDebug before " + maxMileageText);
            String minMileageToAdd = minMileageText.replace("$","").replace(" ","").replace(",","");
            String maxMileageToAdd = maxMileageText.replace("$","").replace(" ","").replace(",","");
            Log.d("D","VerticalsAdvanced minMileageDebug after " + minMileageText);
            Log.d("D","VerticalsAdvanced maxMileageDebug after " + maxMileageText);

            if (minMileageToAdd.length() > 0 && maxMileageToAdd.length() > 0) {
                queryParams = queryParams.concat("&mileage=" + minMileageToAdd + "," + maxMileageToAdd);
            }
        }

        if (location != null) {

            // if location contains information use it, otherwise
            // use the stored latitude and longitude
            if (!location.getText().toString().equals("")) {

                String term = location.getText().toString();

                String[] split = term.split(",");

                String termCity = split[0];
                String termState = split.length > 1 ? split[1].trim() : "";

                try {
                    termCity = URLEncoder.encode(termCity, "UTF-8");
                    termState = URLEncoder.encode(termState, "UTF-8");
                }
                catch (Exception e) {e.printStackTrace();}

                try {
                    queryParams = queryParams.concat("&city=" + termCity);
                    if (!termState.equals("")) {queryParams = queryParams.concat("&state=" + termState);}

                }
                catch (Exception e) {e.printStackTrace();}
            }
            else {
                // With an empty location the stored coordinates are sent as pt. Missing prefs give
                // "," of length 1, which is skipped; "40.1,-75.2" or even "40.1," is sent.
                String clientLatitude = prefs.getString("latitude", "");
                String clientLongitude = prefs.getString("longitude", "");
                String term = clientLatitude + "," + clientLongitude;
                Log.d("D","SharedPreferences latitude = " + clientLatitude + " | longitude = " + clientLongitude);
                if (term.length() > 1) {
                    try {
                        queryParams = queryParams.concat("&pt=" + term);
                    }
                    catch (Exception e) {e.printStackTrace();}
                }
            }
        }

        // create the new VerticalQuery
        VerticalQuery verticalQuery = new VerticalQuery();
        // The Home query uses the REAL_ESTATE endpoint as its base URL, with no paging suffix.
        verticalQuery.setmBaseUrl(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.ENDPOINT,extras));
        verticalQuery.setmParams(StringUtils.fetchParams(queryParams));

        // update shared variables with the current search params used in case
        // user clicks on a listing
        SharedVariables.currentVerticalQuery = verticalQuery;
        SharedVariables.currentVerticalQuery.setmParams(StringUtils.fetchParams(queryParams));

        // create the intent carrying the search params
        Intent intentMessage = new Intent();
        Log.d("D","VerticalsAdvanced debug queryParams = " + queryParams);
        intentMessage.putExtra("verticalType","Auto");
        intentMessage.putExtra("searchMode", "searchModeNormal");

        intentMessage.putExtra("MESSAGE", queryParams);

        setResult(3,intentMessage);
        finish();
    }

    /**
     * Builds the Auto query string from keywords, toggles, make and model, price and mileage
     * ranges, and location or stored coordinates, stores it and returns it with result code 3.
     */
    private void returnAutoSearchFields() {
        String queryParams = "";

        EditText minPrice = (EditText)findViewById(R.id.minPrice);
        EditText maxPrice = (EditText)findViewById(R.id.maxPrice);
        EditText minMileage = (EditText)findViewById(R.id.minMileage);
        EditText maxMileage = (EditText)findViewById(R.id.maxMileage);

        // Keywords are URL-encoded, so "red truck" is sent as "term=red+truck".
        if (keywordField != null && !keywordField.getText().toString().equals("")) {
            String keywords = keywordField.getText().toString();
            try {
                keywords = URLEncoder.encode(keywords,"UTF-8");
            }
            catch (Exception e) {e.printStackTrace();}
            if (!keywords.equals("")) {
                queryParams = queryParams.concat("&term=".concat(keywords));
            }
        }

        String type = "";
        // New wins over Used when both report checked; "All" adds no condition param.
        if (allButton != null && newButton != null && usedButton != null) {
            if (newButton.isChecked()) {type = "New";}
            else if (usedButton.isChecked()) {type = "Used";}
        }

        String imageCheck = "";
        // "All" is tested first and sends "0,*"; "with image" sends "1,*", the same strings
        // prepopulateAutoFields matches.
        if (allImageButton != null && withImageButton != null) {
            if (allImageButton.isChecked()) {imageCheck = "0,*";}
            else if (withImageButton.isChecked()) {imageCheck = "1,*";}
        }

        if (!type.equals("")) {
            queryParams = queryParams.concat("&condition=".concat(type));
        }

        if (!imageCheck.equals("")) {
            queryParams = queryParams.concat("&photocount=".concat(imageCheck));
        }

        // Make is URL-encoded and then its first character uppercased: "toyota" becomes "Toyota"
        // and "land rover" becomes "Land+rover". Text that encodes to a leading "%" keeps it.
        if (make != null && !make.getText().toString().equals("")) {
            String term = make.getText().toString();
            try {
                term = URLEncoder.encode(make.getText().toString(), "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // substring(0, 1) needs a non-empty string, which the emptiness check above
            // guarantees, since encoding non-empty text never yields "".
            term = term.substring(0, 1).toUpperCase() + term.substring(1);
            queryParams = queryParams.concat("&make=" + term);
        }

        if (model != null && !model.getText().toString().equals("")) {
            String term = model.getText().toString();
            try {
                term = URLEncoder.encode(model.getText().toString(), "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            term = term.substring(0, 1).toUpperCase() + term.substring(1);
            queryParams = queryParams.concat("&model=" + term);
        }

        // Price rules: only a minimum gets "$200,000" as maximum, only a maximum gets "$0" as
        // minimum. A minimum of "$2500" with an empty maximum is sent as "&price=2500,200000".
        boolean checkBoth = minPrice != null & maxPrice != null;

        if (checkBoth) {
            String minPriceText,maxPriceText;
            if (!minPrice.getText().toString().equals("") && maxPrice.getText().toString().equals("")) {
                minPriceText = minPrice.getText().toString();
                // arbitrarily chosen price $200,000
                maxPriceText = "$200,000";
            }
            else if (minPrice.getText().toString().equals("") && !maxPrice.getText().toString().equals("")) {
                // arbitrarily chosen price
                minPriceText = "$0";
                maxPriceText = maxPrice.getText().toString();
            }
            else {
                minPriceText = minPrice.getText().toString();
                maxPriceText = maxPrice.getText().toString();
            }

            Log.d("D","VerticalsAdvanced minPriceDebug before " + minPriceText);
            Log.d("D","VerticalsAdvanced maxPriceDebug before " + maxPriceText);
            // Picker labels carry "$", so it is stripped with spaces and commas to leave plain
            // digits.
            minPriceText = minPriceText.replace("$","").replace(" ","").replace(",","");
            maxPriceText = maxPriceText.replace("$","").replace(" ","").replace(",","");
            Log.d("D","VerticalsAdvanced minPriceDebug after " + minPriceText);
            Log.d("D","VerticalsAdvanced maxPriceDebug after " + maxPriceText);

            if (minPriceText.length() > 0 && maxPriceText.length() > 0) {
                queryParams = queryParams.concat("&price=" + minPriceText + "," + maxPriceText);
            }
        }

        // The same defaults as the Home builder apply: 500000 as the missing maximum mileage, 0 as
        // the missing minimum.
        checkBoth = minMileage != null & maxMileage != null;

        if (checkBoth) {
            String minMileageText,maxMileageText;
            if (!minMileage.getText().toString().equals("") && maxMileage.getText().toString().equals("")) {
                minMileageText = minMileage.getText().toString();
                // arbitrarily chosen mileage
                maxMileageText = "500000";
            }
            else if (minMileage.getText().toString().equals("") && !maxMileage.getText().toString().equals("")) {
                // arbitrarily chosen mileage
                minMileageText = "0";
                maxMileageText = maxMileage.getText().toString();
            }
            else {
                minMileageText = minMileage.getText().toString();
                maxMileageText = maxMileage.getText().toString();
            }

            Log.d("D","VerticalsAdvanced minMileageDebug before " + minMileageText);
            Log.d("D","VerticalsAdvanced maxMileageDebug before " + maxMileageText);
            String minMileageToAdd = minMileageText.replace("$","").replace(" ","").replace(",","");
            String maxMileageToAdd = maxMileageText.replace("$","").replace(" ","").replace(",","");
            Log.d("D","VerticalsAdvanced minMileageDebug after " + minMileageText);
            Log.d("D","VerticalsAdvanced maxMileageDebug after " + maxMileageText);

            if (minMileageToAdd.length() > 0 && maxMileageToAdd.length() > 0) {
                queryParams = queryParams.concat("&mileage=" + minMileageToAdd + "," + maxMileageToAdd);
            }
        }

        if (location != null) {

            // if location contains information use it, otherwise
            // use the stored latitude and longitude
            if (!location.getText().toString().equals("")) {

                String term = location.getText().toString();

                // "Austin, TX" splits into "Austin" and "TX", giving "&city=Austin&state=TX"; text
                // without a comma sends only the city.
                String[] split = term.split(",");

                String termCity = split[0];
                // Only the state is trimmed; the city keeps any leading spaces, which encoding
                // turns into "+".
                String termState = split.length > 1 ? split[1].trim() : "";

                try {
                    termCity = URLEncoder.encode(termCity, "UTF-8");
                    termState = URLEncoder.encode(termState, "UTF-8");
                }
                catch (Exception e) {e.printStackTrace();}

                try {
                    queryParams = queryParams.concat("&city=" + termCity);
                    if (!termState.equals("")) {queryParams = queryParams.concat("&state=" + termState);}

                }
                catch (Exception e) {e.printStackTrace();}
            }
            else {
                // Same coordinate fallback as the Home builder: pt is sent unless both prefs are
                // missing.
                String clientLatitude = prefs.getString("latitude", "");
                String clientLongitude = prefs.getString("longitude", "");
                String term = clientLatitude + "," + clientLongitude;
                Log.d("D","SharedPreferences latitude = " + clientLatitude + " | longitude = " + clientLongitude);
                if (term.length() > 1) {
                    try {
                        queryParams = queryParams.concat("&pt=" + term);
                    }
                    catch (Exception e) {e.printStackTrace();}
                }
            }
        }

        // create the new VerticalQuery
        VerticalQuery verticalQuery = new VerticalQuery();
        // The Auto query uses the AUTO endpoint as its base URL, the same one getMakes and
        // getModels query.
        verticalQuery.setmBaseUrl(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.ENDPOINT,extras));
        verticalQuery.setmParams(StringUtils.fetchParams(queryParams));

        // update shared variables with the current search params used in case
        // user clicks on a listing
        SharedVariables.currentVerticalQuery = verticalQuery;
        SharedVariables.currentVerticalQuery.setmParams(StringUtils.fetchParams(queryParams));

        // create the intent carrying the search params
        Intent intentMessage = new Intent();
        Log.d("D","VerticalsAdvanced debug queryParams = " + queryParams);
        intentMessage.putExtra("verticalType","Auto");
        intentMessage.putExtra("searchMode", "searchModeNormal");

        intentMessage.putExtra("MESSAGE", queryParams);

        // Result code 3 and "MESSAGE" are shared by all three builders, so the caller tells
        // verticals apart by the "verticalType" extra.
        setResult(3,intentMessage);
        finish();
    }

    /**
     * Turns an EditText into a tap target for the bottom-sheet NumberPicker over indices min to
     * max. All fields share one picker and one pair of done/reset buttons, and each open installs
     * new listeners that act on the field just tapped.
     */
    private void setUpInput(final EditText editText, final int min, final int max,final boolean isMoney) {
        // No keyboard input and no focus, so a tap reaches the click listener instead of opening
        // the keyboard.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setFocusable(false);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tapping while the sheet is already expanded does nothing, so the open picker
                    // keeps its listeners.
                    if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        TextView bottom_picker_done = (TextView) findViewById(R.id.bottompicker_done);
                        TextView bottom_picker_reset = (TextView) findViewById(R.id.bottompicker_reset);
                        final NumberPicker numberPicker = (NumberPicker) findViewById(R.id.number_picker);

                        if (numberPicker != null) {
                            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                            // Old labels are cleared before the range changes, so a label array
                            // sized for another field is not applied to the new min and max.
                            numberPicker.setDisplayedValues(null);
                            numberPicker.refreshDrawableState();
                            numberPicker.setMinValue(min);
                            numberPicker.setMaxValue(max);

                            // build the displayed values as an array of strings
                            ArrayList<String> values = new ArrayList<>();

                            // Labels are built for every index in range: 0 to 400 gives 401 labels
                            // from "$0" to "$200000".
                            for (int i = min; i <= max; i++) {
                                if (isMoney) {values.add(getMoneyValue(i,true));}
                                else {values.add(getMoneyValue(i,false));}
                            }

                            String[] valArray = new String[values.size()];
                            String[] valArray1 = values.toArray(valArray);
                            numberPicker.setDisplayedValues(valArray1);

                            if (bottom_picker_done != null) {
                                // Done writes the label of the selected index, so index 5 sets
                                // "$2500", and hides the sheet.
                                bottom_picker_done.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Log.d("D","picker text = " + numberPicker.getValue() + " " + isMoney);
                                        if (isMoney) {editText.setText(getMoneyValue(numberPicker.getValue(),true));}
                                        else {editText.setText(getMoneyValue(numberPicker.getValue(),false));}
                                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                                    }
                                });
                            }

                            if (bottom_picker_reset != null) {
                                // Reset empties the field, which the return builders treat as no
                                // value for that bound.
                                bottom_picker_reset.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        editText.setText("");
                                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                    }
                                });
                            }

                        }
                    }
                }
                catch (Exception e) {
                    Log.d("D","verticalsAdvancedDebug failed in setUpInput");
                }
            }
        });
    }

    /**
     * Drives the shared bottom-sheet picker from a list of labels for the make or model field. The
     * picker shows indices 0 to size-1; getSecondSpinnerOnFinish marks the make picker, whose
     * choice reloads the models.
     */
    private void populateSpinner(final EditText editText,final ArrayList<String> values,final boolean getSecondSpinnerOnFinish) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        TextView bottom_picker_done = (TextView) findViewById(R.id.bottompicker_done);
                        TextView bottom_picker_reset = (TextView) findViewById(R.id.bottompicker_reset);
                        final NumberPicker numberPicker = (NumberPicker) findViewById(R.id.number_picker);

                        if (numberPicker != null) {
                            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                            numberPicker.setDisplayedValues(null);
                            // An empty values list gives a maximum index of -1; the exception this
                            // causes inside the handler is caught and logged.
                            numberPicker.setMaxValue(values.size() - 1);
                            numberPicker.setMinValue(0);

                            // set the displayed values as an array of strings
                            String[] valArray = new String[values.size()];
                            String[] valArray1 = values.toArray(valArray);

                            numberPicker.setDisplayedValues(valArray1);

                            // Fields are compared by reference, so any field other than make is
                            // treated as model.
                            if (editText == make) {
                                if (previousMakeIndex != -1) {
                                    Log.d("D", "picker text is make and previousMakeIndex != -1");
                                    numberPicker.setValue(previousMakeIndex);
                                }
                                else if (initialMake.equals("")) {
                                    numberPicker.setValue(0);
                                }
                                else {
                                    // The saved make is located in the sorted labels; initialMake
                                    // is then cleared so later opens use previousMakeIndex or
                                    // index 0 instead.
                                    int value = Arrays.asList(valArray1).indexOf(initialMake);
                                    numberPicker.setValue(value);
                                    initialMake = "";
                                }
                            }

                            else {
                                if (previousModelIndex != -1) {
                                    Log.d("D", "picker text is model and previousModelIndex != -1");
                                    numberPicker.setValue(previousModelIndex);
                                }
                                else if (initialModel.equals("")) {
                                    numberPicker.setValue(0);
                                }
                                else {
                                    int value = Arrays.asList(valArray1).indexOf(initialModel);
                                    numberPicker.setValue(value);
                                    initialModel = "";

                                }
                            }

                            if (bottom_picker_done != null) {
                                // Done writes the chosen label, stores its index for the next open
                                // and hides the sheet.
                                bottom_picker_done.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d("D", "picker text = " + numberPicker.getValue());
                                        editText.setText(values.get(numberPicker.getValue()));
                                        if (editText == make) {
                                            Log.d("D", "picker text is make");
                                            previousMakeIndex = numberPicker.getValue();
                                        } else {
                                            Log.d("D", "picker text is model");
                                            previousModelIndex = numberPicker.getValue();
                                        }
                                        // Picking a make clears and disables model, then
                                        // re-enables it and asks for that make's models; getModels
                                        // disables model again if none come back.
                                        if (getSecondSpinnerOnFinish) {
                                            clearModelText();
                                            enableEditText(model);
                                            getModels(values.get(numberPicker.getValue()));
                                        }
                                        // Hides the sheet through the numeric state constant
                                        // passed to setState.
                                        mBottomSheetBehavior.setState(5);

                                    }
                                });
                            }

                            if (bottom_picker_reset != null) {
                                // Reset forgets the stored index and empties the field; resetting
                                // the make also clears the model, since it no longer belongs to a
                                // chosen make.
                                bottom_picker_reset.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (getSecondSpinnerOnFinish) {
                                            clearModelText();
                                        }
                                        if (editText == make) {
                                            previousMakeIndex = -1;
                                        } else {
                                            previousModelIndex = -1;
                                        }
                                        editText.setText("");
                                        mBottomSheetBehavior.setState(5);
                                    }
                                });
                            }
                        }
                    }
                }
                catch (Exception e) {
                    Log.d("D","verticalsHomeAutoDebug populateSpinner issue with numberPicker");
                }
            }
        });
    }

    /**
     * Clears the previousModelIndex, empties out the model text view and disables the text field.
     */
    public void clearModelText() {
        // Called when the make changes or is reset, so a model from the old make never stays in
        // the field.
        model.setText("");
        previousModelIndex = -1;
        disableEditText(model);
    }

    /**
     * Both enabled and focusable are switched, so a disabled field ignores taps and cannot take
     * focus.
     */
    private void disableEditText(EditText toDisable) {
        toDisable.setEnabled(false);
        toDisable.setFocusable(false);
    }

    private void enableEditText(EditText toEnable) {
        toEnable.setEnabled(true);
        toEnable.setFocusable(true);
    }

    /**
     * Hits the API to get all the car makes
     */
    private void getMakes() {
        // Requests the Auto facets and fills the make picker with the labels of the first facet
        // whose displayas is "Make", sorted. Errors and non-200 responses are only logged, and
        // make then stays disabled.
        Log.d("D","autoGetMakesDebug");
        // cat=1&rows=0 is the API params to get all the makes
        String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.ENDPOINT,extras) + "cat=1&rows=0";

        // callback for AJAX Request
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                if (status.getCode() == 200) {
                    // On HTTP 200 the response object is assumed non-null.
                    Log.d("D","autoGetMakesDebug return with json = " + json.toString());
                    try {
                        // only continue if json response was successful
                        if (json.getString("status").equalsIgnoreCase("ok")) {
                            JSONObject jsonResult = json.getJSONObject("result");
                            JSONArray facets = jsonResult.getJSONArray("facets");
                            Log.d("D","autoGetMakesDebug return with facets.length = " + facets.length());
                            // used to store the labels for the spinner
                            ArrayList<String> toReturn = new ArrayList<>();
                            // loop through json to find the make values
                            for (int i = 0; i < facets.length(); i++) {
                                // loop through the json, if a "make" displayas is found pull the makes
                                JSONObject currentFacet = facets.getJSONObject(i);
                                // A facet without a displayas key throws, and the catch below
                                // drops the whole response.
                                if (currentFacet.getString("displayas").equals("Make")) {
                                    JSONArray values = currentFacet.getJSONArray("values");
                                    for (int j = 0; j < values.length(); j++) {
                                        // add the make title to the array
                                        toReturn.add(values.getJSONObject(j).getString("label"));
                                    }
                                    // stop loop
                                    break;
                                }
                            }
                            Log.d("D","autoGetMakesDebug return with toReturn.size = " + toReturn.size());
                            // sort array in alphabetical order
                            Collections.sort(toReturn);
                            // populates the spinner for makes
                            populateSpinner(make,toReturn,true);
                            // make becomes tappable only after its picker has labels.
                            enableEditText(make);
                        }

                    }
                    catch (Exception e) {
                        Log.d("D","autoGetMakesDebug EXCEPTION with e = " + e.getMessage());
                    }
                }
                else {
                    Log.d("D","autoGetMakesDebug error status code =/= 200, status code = " + status.getCode());
                }
            }
        };

        // some boilerplate AJAX Request headers and data
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY,extras));
        cb.header("Content-Type", getApplicationContext().getString(R.string.jsonContentType));

        // call AJAX
        mAquery.ajax(url, JSONObject.class, cb);
    }

    /**
     * Hit the API to get the models based on the make passed to this method
     *
     * @param make The make whose model values are pulled from the API
     */
    private void getModels(String make) {
        // Requests the models for one make, URI-encoded into the make param, and fills the model
        // picker from the first facet whose displayas is "Model". Models are sorted by natural
        // String order, uppercase before lowercase.
        Log.d("D","autoGetModelDebug");
        // cat=1&rows=0&make= is the API params to get the models of a make
        String url = VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.ENDPOINT,extras) + "cat=1&rows=0&make=".concat(Uri.encode(make));

        // callback for AJAX Request
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                if (status.getCode() == 200) {

                    Log.d("D", "autoGetModelDebug return with json = " + json.toString());
                    try {
                        // only continue if json response was successful
                        if (json.getString("status").equalsIgnoreCase("ok")) {
                            JSONObject jsonResult = json.getJSONObject("result");
                            JSONArray facets = jsonResult.getJSONArray("facets");

                            // used to store the labels for the spinner
                            ArrayList<String> toReturn = new ArrayList<>();
                            // loop through json to find the model values
                            for (int i = 0; i < facets.length(); i++) {
                                // loop through the json, if a "model" displayas is found pull the models
                                JSONObject currentFacet = facets.getJSONObject(i);
                                // Only the first matching facet is used; later "Model" facets are
                                // ignored.
                                if (currentFacet.getString("displayas").equals("Model")) {
                                    JSONArray values = currentFacet.getJSONArray("values");
                                    for (int j = 0; j < values.length(); j++) {
                                        // add the model title to the array
                                        toReturn.add(values.getJSONObject(j).getString("label"));
                                    }
                                    Log.d("D","autoGetModelDebug return with toReturn.size = " + toReturn.size());
                                    // stop loop
                                    break;
                                }
                            }
                            Log.d("D","autoGetMakesDebug return with toReturn.size = " + toReturn.size());
                            // sort array in alphabetical order
                            Collections.sort(toReturn);
                            // With no models, the model field is disabled and keeps whatever
                            // picker listener it had.
                            if (toReturn.isEmpty()) {
                                disableEditText(model);
                                return;
                            }
                            // populates the spinner for models
                            populateSpinner(model,toReturn,false);
                            enableEditText(model);
                        }

                    }
                    catch (Exception e) {
                        Log.d("D","autoGetModelDebug EXCEPTION with e = " + e.getMessage());
                    }
                }
                else {
                    Log.d("D","autoGetModelDebug status.getCode = " + status.getCode() + " " + url);
                }
            }
        };

        // some boilerplate AJAX Request headers and data
        cb.header("Authorization", "key=" + VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras));
        cb.header("Content-Type", getApplicationContext().getString(R.string.jsonContentType));

        // call AJAX
        mAquery.ajax(url, JSONObject.class, cb);
    }

    /**
     * Returns a string to be set as the text of a textbox depending on the value of index and whether
     * we want to include a dollar sign or not
     *
     * @param index Picker index; it is multiplied by 50 and shown with a trailing zero
     * @param includeDollar Whether or not we include a "$" sign in
     * @return String The formatted money value
     */
    public String getMoneyValue(int index,boolean includeDollar) {
        // Converts a picker index to a label: the index is multiplied by 50 and a zero is
        // appended, so each step adds 500.
        String toReturn = "";
        // move in steps of 50
        int temp = index * 50;
        Log.d("D","getMoneyValueDebug with temp = " + temp);
        // Index 0 gives "0" or "$0". Every positive index takes the temp > 0 branch, e.g. index 7
        // gives temp 350 and "$3500", index 400 gives "$200000", with no thousands separators. A
        // negative index reaches the final else: -2 gives "-100,00".
        if (temp == 0) {
            toReturn = "0";
            if (includeDollar) {
                toReturn = "$" + toReturn;
            }
        }
        else if (temp > 0) {
            // normal case, append a trailing zero
            toReturn = String.valueOf(temp).substring(0,1) + String.valueOf(temp).substring(1) + "0";
            if (includeDollar) {
                toReturn = "$" + toReturn;
            }
        }
        else if (temp >= 10) {
            toReturn = String.valueOf(temp).substring(0,1) + String.valueOf(temp).substring(1) + "0";
            if (includeDollar) {
                toReturn = "$" + toReturn;
            }
        }
        else if (temp >= 100) {
            toReturn = String.valueOf(temp).substring(0,1) + "," + String.valueOf(temp).substring(1) + "00";
            if (includeDollar) {
                toReturn = "$" + toReturn;
            }
        }
        else if (temp >= 1000) {
            toReturn = String.valueOf(temp).substring(0,1) + "," + String.valueOf(temp).substring(1) + ",000";
            if (includeDollar) {
                toReturn = "$" + toReturn;
            }
        }
        else {
            // negative value
            toReturn = temp + ",00";
            if (includeDollar) {
                toReturn = "$" + toReturn;
            }
        }
        Log.d("D","getMoneyValueDebug with toReturn = " + toReturn);
        return toReturn;
    }

    /**
     * Pairs a "City, ST" label with a zip code for the job location dropdown. toString returns the
     * label, so the dropdown shows it and picking a suggestion puts the label in the field;
     * getLocationValues matches that label to recover the zip.
     */
    private class AutoCompleteTextViewItem {
        private String location = "";
        private String zip = "";

        AutoCompleteTextViewItem(String location, String zip) {
            this.location = location;
            this.zip = zip;
        }

        /**
         * ArrayAdapter and AutoCompleteTextView both use toString, so this label is both what is
         * shown and what is written into the field.
         */
        @Override
        public String toString() {return this.location;}

        public void setLocation(String value) {this.location = value;}

        public void setZip(String value) {this.zip = value;}

        public String getLocation() { return this.location;}

        public String getZip() {return this.zip;}
    }

}
