package com.telsavio.gridview.app.module.verticals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Home page of the real estate vertical.
 */
public class VerticalsHome extends AppCompatActivity {

    private BottomSheetBehavior mBottomSheetBehavior;
    static Context mContext;
    AQuery aq;
    HashMap<String, String> extras;
    String favoritesDbPath;
    String advancedParameters = "";
    boolean isTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fetch content view
        setContentView(R.layout.activity_verticals_home);

        // set a flag that it is verticals home page
        SharedVariables.isHome = true;
        // Marks this vertical as the current one and clears the others, so only isHome is true.
        SharedVariables.isAuto = false;
        SharedVariables.isJob = false;

        // when intent is passed to this page from the previous page, this is needed for currentIndexItem info
        this.extras = (HashMap<String, String>) getIntent().getSerializableExtra("indexItemExtra");
        aq = new AQuery(VerticalsHome.this);
        mContext = VerticalsHome.this;
        isTablet = SharedFunctions.isTablet(mContext);

        // set toolbar properties
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (toolbar != null) {
            ImageButton back_button = (ImageButton) toolbar.findViewById(R.id.back_button);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VerticalsHome.this.finish();
                }
            });
            ImageView toolbar_logo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
            aq.id(toolbar_logo).image(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.LOGO, this.extras));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            toolbar_logo.setLayoutParams(params);
        }

        // set save search button properties
        RelativeLayout save_search_container = (RelativeLayout) findViewById(R.id.save_search_container);
        if (save_search_container != null) {
            save_search_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent saveSearchIntent = new Intent(mContext, VerticalsSearch.class);
                    // when intent is passed to this page from the previous page, this is needed for currentIndexItem info
                    saveSearchIntent.putExtra("indexItemExtra", extras);
                    Bundle bundle = new Bundle();
                    bundle.putString("verticalType", "Home");
                    bundle.putString("searchMode", "searchModeSaved");
                    saveSearchIntent.putExtras(bundle);
                    // Request code 2. When a search is picked there, onActivityResult opens the
                    // results screen.
                    startActivityForResult(saveSearchIntent, 2);
                }
            });
        }

        // set favorites button properties
        RelativeLayout favorites_container = (RelativeLayout) findViewById(R.id.favorites_container);
        if (favorites_container != null) {
            favorites_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent saveSearchIntent = new Intent(mContext, VerticalsResults.class);
                    // when intent is passed to this page from the previous page, this is needed for currentIndexItem info
                    saveSearchIntent.putExtra("indexItemExtra", extras);
                    Bundle bundle = new Bundle();
                    bundle.putString("verticalType", "Home");
                    bundle.putString("searchMode", "searchModeFavorites");
                    saveSearchIntent.putExtras(bundle);
                    startActivity(saveSearchIntent);
                }
            });
        }

        // set favorites button image
        ImageView favorite_image_view = (ImageView) findViewById(R.id.favorite_image_view);
        if (favorite_image_view != null) {
            // set favorites image drawable
            favorite_image_view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_black_24dp));
            // color the image
            favorite_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_green_800));
        }

        // set search button image
        ImageView search_image_view = (ImageView) findViewById(R.id.search_image_view);
        if (search_image_view != null) {
            // set search image drawable
            search_image_view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_search));
            // color the image
            search_image_view.setColorFilter(ContextCompat.getColor(mContext, R.color.md_green_800));
        }

        //Initializes database for favorites
        favoritesDbPath = this.getFilesDir().getAbsolutePath() + File.separator + "favorites.db";
        // Always the same file under the app's private files directory, so favorites persist
        // between launches.
        Log.d("D", "1002 favoritesDbPath = " + favoritesDbPath);
        // If initialization fails, the error is only logged and the home screen still opens.
        try {
            FavoriteDBHandler.initialize(favoritesDbPath);
        } catch (Exception ex) {
            Log.d("D", "Exception when initializing favorites database");
            ex.printStackTrace();
        }

        // initialize home properties by verticals specifics
        setUpRealEstate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContext == this) {
            mContext = null;
        }
    }

    private void setUpRealEstate() {
        // set keyword field properties
        final EditText keywordfield = (EditText) findViewById(R.id.keyword_field);
        final EditText bedrooms = (EditText) findViewById(R.id.bedrooms);
        final EditText bathrooms = (EditText) findViewById(R.id.bathrooms);
        final EditText minprice = (EditText) findViewById(R.id.minprice);
        final EditText maxprice = (EditText) findViewById(R.id.maxprice);
        final Button search = (Button) findViewById(R.id.search);
        final Button advanced = (Button) findViewById(R.id.advanced);

        // Phones get 14 sp text; tablets keep the size from the layout.
        if (!isTablet) {
            // format the text to 14 sp
            if (keywordfield != null) keywordfield.setTextSize(14);
            if (bedrooms != null) bedrooms.setTextSize(14);
            if (bathrooms != null) bathrooms.setTextSize(14);
            if (minprice != null) minprice.setTextSize(14);
            if (maxprice != null) maxprice.setTextSize(14);
        }
        // bottom sheet number picker for price and bedroom/bathroom options
        View bottomSheet = findViewById(R.id.bottom_sheet);
        if (bottomSheet != null) {
            mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            // The sheet starts hidden and is shown only when a number field is tapped.
            mBottomSheetBehavior.setHideable(true);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        if (keywordfield != null) { // listener on keywordfield
            keywordfield.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the Done action is consumed. Other editor actions return false and keep
                    // their default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Hide the keyboard pop up when keyboard done button is selected
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // clear the text being edited focus since the field is no longer being updated
                        v.clearFocus();
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        // set up the bedrooms edit field
        setUpInput(bedrooms, 1, 10, false);

        // set up the bathrooms edit field
        setUpInput(bathrooms, 1, 10, false);

        // set up the minprice edit field
        setUpInput(minprice, 0, 400, true);

        // set up the maxprice edit field
        setUpInput(maxprice, 0, 400, true);

        // handle search click
        if (search != null) {
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The query must be published to SharedVariables before the next screen
                    // starts.
                    setVerticalQuery(); //Sets the query created to global
                    bundle.putString("verticalType", "Home");
                    bundle.putString("searchMode", "searchModeNormal");
                    Intent searchIntent = new Intent(mContext, VerticalsResults.class);
                    searchIntent.putExtra("indexItemExtra", extras);
                    searchIntent.putExtras(bundle);
                    startActivity(searchIntent);
                }
            });
        }

        // handle advanced click
        if (advanced != null) {
            advanced.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVerticalQuery(); //Sets the query created to global
                    Bundle bundle = new Bundle();
                    bundle.putString("verticalType", "Home");
                    Intent advancedIntent = new Intent(mContext, VerticalsAdvanced.class);
                    // when intent is passed to this page from the previous page, this is needed for currentIndexItem info
                    advancedIntent.putExtra("indexItemExtra", extras);
                    advancedIntent.putExtras(bundle);
                    // Request code 3 for the advanced screen.
                    startActivityForResult(advancedIntent, 3);
                }
            });
        }

        // set backdrop background image using Android Query
        aq.id(R.id.homepage_image).image(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.BACKGROUND, this.extras));
    }

    /**
     * Since we may be launching the Advanced activity, it will want us to take the advanced parameters
     * that were not in the Home page and give them back as a message.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request this is responding to
        Log.d("D", "VerticalsAdvanced debug onActivityResult code = "+resultCode);
        if (requestCode == 3 && data != null) {
            Log.d("D", "VerticalsAdvanced debug onActivityResult message = "+data.getStringExtra("MESSAGE"));
            // Get the message
            String message = data.getStringExtra("MESSAGE");
            // advancedParameters is built by concatenation, so it is cleared first to keep an
            // earlier result from piling up.
            advancedParameters = "";
            if (!message.equals("")) {
                updateHomeValues(message);
            }
        }
        // this is search by save action (a picked search returns 2; back returns a cancel)
        if(requestCode == 2 && resultCode == 2) {
            Intent saveSearchIntent = new Intent(mContext, VerticalsResults.class);
            // when intent is passed to this page from the previous page, this is needed for currentIndexItem info
            saveSearchIntent.putExtra("indexItemExtra", extras);
            Bundle bundle = new Bundle();
            bundle.putString("verticalType", "Home");
            bundle.putString("searchMode", "searchModeNormal");
            saveSearchIntent.putExtras(bundle);
            startActivity(saveSearchIntent);
        }
    }

    /**
     * @param message
     * When we have parameters intended for the home query that the Advanced activity gave us,
     * we need to change the Home's display items (namely bedrooms, bathrooms and price).
     */
    private void updateHomeValues(String message) {
        HashMap<String,String> advanced_params = StringUtils.fetchParams(message);
        Log.d("D", "VerticalsAdvanced debug updateHomeValues");
        final EditText bedrooms = (EditText) findViewById(R.id.bedrooms);
        final EditText bathrooms = (EditText) findViewById(R.id.bathrooms);
        final EditText minprice = (EditText) findViewById(R.id.minprice);
        final EditText maxprice = (EditText) findViewById(R.id.maxprice);
        if(advanced_params.containsKey("bedrooms")){
            Log.d("D", "VerticalsAdvanced debug updateHomeValues bedrooms value = "+advanced_params.get("bedrooms"));
            if (bedrooms != null) {
                bedrooms.setText(advanced_params.get("bedrooms"));
            }
            // Each key shown on this screen is removed once applied, so only the other keys reach
            // advancedParameters.
            advanced_params.remove("bedrooms");
        }
        if(advanced_params.containsKey("bathrooms")){
            Log.d("D", "VerticalsAdvanced debug updateHomeValues bathrooms value = "+advanced_params.get("bathrooms"));
            if (bathrooms != null) {
                bathrooms.setText(advanced_params.get("bathrooms"));
            }
            advanced_params.remove("bathrooms");
        }
        if(advanced_params.containsKey("price")){
            Log.d("D", "VerticalsAdvanced debug updateHomeValues price value = "+advanced_params.get("price"));
            // A range such as "1000-250000" fills both fields, as "$1,000" and "$250,000". Each
            // side must be a plain integer or parseInt throws.
            if(advanced_params.get("price").contains("-")){
                if (minprice != null) {
                    minprice.setText(getMoneyValueFromAdvance(Integer.parseInt(advanced_params.get("price").split("-")[0])));
                }
                if (maxprice != null) {
                    maxprice.setText(getMoneyValueFromAdvance(Integer.parseInt(advanced_params.get("price").split("-")[1])));
                }
            }
            else if(advanced_params.get("price").contains("<")){
                if (maxprice != null) {
                    maxprice.setText(getMoneyValueFromAdvance(Integer.parseInt(advanced_params.get("price").split("<")[1])));
                }
            }
            else if(advanced_params.get("price").contains("+")){
                if (minprice != null) {
                    minprice.setText(getMoneyValueFromAdvance(Integer.parseInt(advanced_params.get("price").split("\\+")[0])));
                }
            }
            advanced_params.remove("price");
        }

        // grab remaining parameters and store them as advanced parameters
        Set<String> keys=advanced_params.keySet();
        // Yes becomes 1 and No becomes 0. Other values are copied as they are, and each pair ends
        // in "&". For example, {pool=Yes, type=condo} gives "pool=1&type=condo&" in map order.
        for (String key : keys) {
            Log.d("D", "VerticalsAdvanced debug key = "+key+" value = "+advanced_params.get(key));
            if (advanced_params.get(key).equals("Yes"))
                advancedParameters = advancedParameters.concat(key + "=" + 1 + "&");
            else if (advanced_params.get(key).equals("No"))
                advancedParameters = advancedParameters.concat(key + "=" + 0 + "&");
            else
                advancedParameters = advancedParameters.concat(key + "=" + advanced_params.get(key) + "&");
        }
        Log.d("D", "VerticalsAdvanced debug advancedParameters = "+advancedParameters);
    }

    /**
     * @param editText    The edit text to which this will be applied
     * @param startValue  The start value fot this no. picker
     * @param endValue    The end value fot this no. picker
     * @param hasDollar   If money value has dollars that needs to be applied
     */
    private void setUpInput(final EditText editText, final int startValue, final int endValue, final boolean hasDollar) {
        // With no input type and no focus, a tap opens the bottom picker instead of the keyboard.
        editText.setInputType(0); // disable edit text else it still shows cursor
        editText.setFocusable(false); // remove focus

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the picker if not already
                if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    TextView bottom_picker_done = (TextView) findViewById(R.id.bottompicker_done);
                    TextView bottom_picker_reset = (TextView) findViewById(R.id.bottompicker_reset);
                    final NumberPicker numberPicker = (NumberPicker) findViewById(R.id.number_picker);
                    if (numberPicker != null) {
                        // Stops the picker's inner text box from taking focus and raising the
                        // keyboard.
                        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                        // The one picker is shared by rooms (10 values) and prices (401 values).
                        // Its old labels are cleared before the range changes, so the label count
                        // never mismatches the new range.
                        numberPicker.setDisplayedValues(null);
                        numberPicker.refreshDrawableState();
                        numberPicker.setMinValue(startValue);
                        numberPicker.setMaxValue(endValue);
                        final ArrayList<String> displayValues = new ArrayList<>();
                        // One label per value from startValue to endValue, in the same order as
                        // the picker's values.
                        for (int i = startValue; i <= endValue; i++) {
                            if (hasDollar) displayValues.add(getMoneyValue(i, true));
                            else displayValues.add(getMoneyValue(i, false));
                        }

                        String[] valArray = new String[displayValues.size()];
                        String[] valArray1 = displayValues.toArray(valArray);
                        numberPicker.setDisplayedValues(valArray1);

                        if (bottom_picker_done != null) {
                            // The Done and Reset listeners are replaced on every opening, so they
                            // always write to the field that was tapped.
                            bottom_picker_done.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d("D", "picker text = " + numberPicker.getValue() + " " + hasDollar);
                                    if (hasDollar)
                                        editText.setText(getMoneyValue(numberPicker.getValue(), true));
                                    else editText.setText(getMoneyValue(numberPicker.getValue(), false));
                                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                }
                            });
                        }
                        if (bottom_picker_reset != null) {
                            bottom_picker_reset.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty field is left out of the query by setVerticalQuery.
                                    editText.setText("");
                                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * With a dollar sign, i is scaled by 500 and a "0" is appended, so 3 gives "$15000" and 400
     * gives "$2000000". Without one, the plain number is returned, so 3 gives "3". A zero price
     * gives "$0".
     */
    public String getMoneyValue(int i, boolean hasDollar) {
        String toReturn;
        int temp = i;
        if (hasDollar) {
            temp = temp * 500; // multiply by 500 to make it appropriate to show
        }
        Log.d("D", "getMoneyValueDebug with temp = " + temp);
        if (temp == 0) {
            if (hasDollar) toReturn = "$" + temp;
            else toReturn = String.valueOf(temp);
        } else if (temp > 0) {
            if (hasDollar)
                toReturn = "$" + String.valueOf(temp).substring(0, 1) + String.valueOf(temp).substring(1) + "0";
            else
                toReturn = String.valueOf(temp).substring(0, 1) + String.valueOf(temp).substring(1) + "0";
        } else if (temp >= 10) {
            if (hasDollar)
                toReturn = "$" + String.valueOf(temp).substring(0, 1) + String.valueOf(temp).substring(1) + "0";
            else
                toReturn = String.valueOf(temp).substring(0, 1) + String.valueOf(temp).substring(1) + "0";
        } else if (temp >= 100) {
            if (hasDollar)
                toReturn = "$" + String.valueOf(temp).substring(0, 1) + "," + String.valueOf(temp).substring(1) + "00";
            else
                toReturn = String.valueOf(temp).substring(0, 1) + "," + String.valueOf(temp).substring(1) + "00";
        } else if (temp >= 1000) {
            if (hasDollar)
                toReturn = "$" + String.valueOf(temp).substring(0, 1) + "," + String.valueOf(temp).substring(1) + ",000";
            else
                toReturn = String.valueOf(temp).substring(0, 1) + "," + String.valueOf(temp).substring(1) + ",000";
        } else {
            if (hasDollar) toReturn = "$" + temp + ",00";
            else toReturn = temp + ",00";
        }
        Log.d("D", "getMoneyValueDebug with toReturn = " + toReturn);
        // Room counts always come back as the bare number, whatever branch ran above.
        if (!hasDollar) {
            toReturn = String.valueOf(temp);
        }
        return toReturn;
    }

    // return with dollar sign
    public String getMoneyValueFromAdvance(int i) {
        String toReturn;
        if (i == 0) {
            // return dollar right away
            toReturn = "$0";
        } else {
            // format the value by puting a comma every three digits
            toReturn = NumberFormat.getNumberInstance(Locale.US).format(i);
            toReturn = "$" + toReturn;
        }

        return toReturn;
    }

    /**
     * Creates VerticalQuery object for current query, and sets it in global Shared Variables.
     */
    private void setVerticalQuery() {

        String query = "";

        final EditText keywordfield = (EditText) findViewById(R.id.keyword_field);
        if (keywordfield != null && !keywordfield.getText().toString().equals(""))
            try {
                // The keyword is free text, so it is URL-encoded. UTF-8 is a charset every Java
                // platform must support.
                query = query.concat("term=" + URLEncoder.encode(keywordfield.getText().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        final EditText bedrooms = (EditText) findViewById(R.id.bedrooms);
        // When there is no keyword, the query begins with "&" here.
        if (bedrooms != null && !bedrooms.getText().toString().equals(""))
            query = query.concat("&bedrooms=" + bedrooms.getText().toString());
        final EditText bathrooms = (EditText) findViewById(R.id.bathrooms);
        if (bathrooms != null && !bathrooms.getText().toString().equals(""))
            query = query.concat("&bathrooms=" + bathrooms.getText().toString());
        final EditText minprice = (EditText) findViewById(R.id.minprice);
        final EditText maxprice = (EditText) findViewById(R.id.maxprice);
        // Non-digits are stripped from the price, so "$15000" becomes "15000". Both fields filled
        // give "price=min,max".
        if (minprice != null && maxprice != null && !minprice.getText().toString().equals("") && !maxprice.getText().toString().equals(""))
            query = query.concat("&price=" + minprice.getText().toString().replaceAll("[^\\d.]+", "") + "," + maxprice.getText().toString().replaceAll("[^\\d.]+", ""));
            // default min price
        else if (maxprice != null && !maxprice.getText().toString().equals(""))
            query = query.concat("&price=0," + maxprice.getText().toString().replaceAll("[^\\d.]+", ""));
            // default max price
        else if (minprice != null && !minprice.getText().toString().equals(""))
            query = query.concat("&price=" + minprice.getText().toString().replaceAll("[^\\d.]+", "") + "," + "2000000");
        // advancedParameters already ends in "&", so the query can end with a trailing "&".
        if(!advancedParameters.equals("")) // there are other params from advanced activity
            query = query.concat("&"+advancedParameters);
        Log.d("D", "current vertical query debug queryParams = " + query);
        // parse query parameters
        HashMap<String, String> params = StringUtils.fetchParams(query);

        // set current vertical query
        VerticalQuery currentVerticalQuery = new VerticalQuery();
        currentVerticalQuery.setmBaseUrl(VerticalsResources.getResource(getApplicationContext(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.ENDPOINT, this.extras));
        currentVerticalQuery.setmParams(params);
        // Global state replaced on every search or advanced click. The screens launched after this
        // read from here.
        SharedVariables.currentVerticalQuery = currentVerticalQuery;
    }

}
