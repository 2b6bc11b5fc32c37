/*
 * Builds one list row per search field: a header showing the field's label and current value, plus
 * an input control picked by the field's input-type string. Rows start collapsed to a fixed
 * height, and tapping the info area animates the row open or closed. The toggle, text and range
 * inputs toggle the row again after committing a value. Each committed value goes both to the
 * row's value label and to the matching SearchField in a static list, which getSearchFields
 * exposes so other code can read the choices. When a row is built, a value for the field's
 * attribute name already in the current vertical query's parameters overrides the stored one.
 */
package com.telsavio.gridview.app.module.verticals.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SegmentedControlButton;
import com.telsavio.gridview.app.module.verticals.objects.SearchField;
import com.shawnlin.numberpicker.NumberPicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Keeps the search fields in a static list shared by every instance. getView and every input
 * listener read and write that list by position rather than through the adapter's own getItem.
 */
public class SearchFieldAdapter extends ArrayAdapter<SearchField> {
    Context mContext;
    /**
     * Used to inflate both the row layout and each input control's layout, always with a null
     * parent.
     */
    LayoutInflater mInflater;
    AQuery mAquery;
    /**
     * The second constructor replaces this with the caller's list. The first constructor leaves it
     * alone, so an instance built that way sees whatever list an earlier instance set, or the
     * initial empty one.
     */
    static ArrayList<SearchField> mSearchFields = new ArrayList<SearchField>();

    /**
     * Returns the shared list object itself, so a caller sees each value a row listener has
     * written as soon as that listener has run.
     */
    public static ArrayList<SearchField> getSearchFields() {
        return mSearchFields;
    }

    /**
     * Leaves mSearchFields untouched, so rows built by this instance are indexed into whichever
     * list was last shared.
     */
    public SearchFieldAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
        mAquery = new AQuery(this.mContext);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Makes items the static list that getView and all listeners index, replacing any list an
     * earlier instance had set.
     */
    public SearchFieldAdapter(Context context, int resource,
                              ArrayList<SearchField> items) {
        super(context, resource, items);
        mContext = context;
        mAquery = new AQuery(mContext);
        mSearchFields = items;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The field comes from the static list, so position must be valid for that list and not
        // only for the adapter's count.
        SearchField currentSearchField = mSearchFields.get(position);
        // A new row is inflated on every call, so each call also builds a fresh input control and
        // fresh listeners bound to this position.
        View view = mInflater.inflate(R.layout.search_field_item, null);
        TextView search_display_as = (TextView) view.findViewById(R.id.search_display_as);
        search_display_as.setText(currentSearchField.getmDisplayAs());
        final TextView search_value_display = (TextView) view.findViewById(R.id.search_value_display);
        // An empty stored value leaves the layout's default text in the label.
        if (!currentSearchField.getmValue().equals("")) {
            search_value_display.setText(currentSearchField.getmValue());
            Log.d("D", "VerticalsAdvanced debug value set, set to " + currentSearchField.getmValue());
        }
        // A parameter already in the current query for this attribute wins. It replaces the label
        // text and is copied into the field. This must happen before inflateInputView runs,
        // because the toggle and range inputs restore their state from the field's stored value.
        if (SharedVariables.currentVerticalQuery.getmParams().containsKey(currentSearchField.getmAttributeName())) {
            search_value_display.setText((CharSequence) SharedVariables.currentVerticalQuery.getmParams().get(currentSearchField.getmAttributeName()));
            currentSearchField.setmValue(SharedVariables.currentVerticalQuery.getmParams().get(currentSearchField.getmAttributeName()));
        }
        final LinearLayout search_item_container = (LinearLayout) view.findViewById(R.id.search_item_container);
        // Every row starts at the minimized height. expandSearchItem compares the row's live
        // height against this same dimension to choose the direction.
        int search_field_minimized = (int) mContext.getResources().getDimension(R.dimen.search_item_minimized);
        search_item_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, search_field_minimized));
        LinearLayout search_item_value_container = (LinearLayout) view.findViewById(R.id.search_item_value_container);
        final LinearLayout search_info_container = (LinearLayout) view.findViewById(R.id.search_info_container);
        // The label and the info container are handed to the input builder so its listeners can
        // update the shown value and toggle the row open or closed.
        search_item_value_container.addView(inflateInputView(currentSearchField.getmInputType(), search_value_display, search_info_container, position));
        // Besides user taps, input listeners call callOnClick on this same view to toggle the row
        // from code after a commit.
        search_info_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the whole row container, not the tapped info area, so the animation
                // resizes the entire row.
                expandSearchItem(search_item_container);
            }

            // The direction depends on exact height: only a row whose current height equals the
            // minimized size expands, and any other height, including one partway through an
            // animation, contracts. For example, tapping a half-open row starts a contraction from
            // its current height down to the minimized size.
            private void expandSearchItem(final View v) {
                final int search_field_minimized = (int) mContext.getResources().getDimension(R.dimen.search_item_minimized);
                final int search_field_maximized = (int) mContext.getResources().getDimension(R.dimen.search_item_maximized);
                if (v.getHeight() == search_field_minimized) {
                    Log.d("D", "Search Item Expand");
                    // Starting from the measured height, not a fixed size, lets an interrupted
                    // animation continue from where the row currently is.
                    ValueAnimator anim = ValueAnimator.ofInt(v.getMeasuredHeightAndState(),
                            search_field_maximized);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                            layoutParams.height = val;
                            // Writing the params back is what makes the row take the new height on
                            // each animation frame; changing the height field alone would not
                            // trigger a relayout.
                            v.setLayoutParams(layoutParams);
                        }
                    });
                    anim.start();
                } else {
                    // Only the contracting branch hides the soft keyboard; expanding leaves the
                    // keyboard as it is.
                    Log.d("D", "Search Item Contract");
                    ValueAnimator anim = ValueAnimator.ofInt(v.getMeasuredHeightAndState(),
                            search_field_minimized);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                            layoutParams.height = val;
                            v.setLayoutParams(layoutParams);
                        }
                    });
                    // Hides the soft keyboard
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    anim.start();
                }
            }
        });
        return view;
    }

    /**
     * Returns a control for the given input type, wired to update the label and the field at this
     * position in mSearchFields, or null for a type not matched below. Listeners look up the field
     * by position when they fire, not when they are created.
     */
    private View inflateInputView(String inputType, final TextView search_value_display, final LinearLayout search_info_container, final int position) {
        View inflated = null;
        Log.d("D", "VerticalsAdvanced debug get input View type = " + inputType);
        switch (inputType) {
            // Three fixed choices. Each click stores its word and updates the label but does not
            // toggle the row.
            case "segment":
                inflated = mInflater.inflate(R.layout.search_field_segment, null);
                SegmentedControlButton usedButton = (SegmentedControlButton) inflated.findViewById(R.id.used_button);
                SegmentedControlButton newButton = (SegmentedControlButton) inflated.findViewById(R.id.new_button);
                SegmentedControlButton allButton = (SegmentedControlButton) inflated.findViewById(R.id.all_button);
                usedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search_value_display.setText("Used");
                        mSearchFields.get(position).setmValue(String.valueOf("Used"));
                        Log.d("D", "VerticalsAdvanced returnSearchFieldsDebug 3 putting value Used into position " + position);
                    }
                });
                newButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search_value_display.setText("New");
                        mSearchFields.get(position).setmValue(String.valueOf("New"));
                        Log.d("D", "VerticalsAdvanced returnSearchFieldsDebug 3 putting value New into position " + position);
                    }
                });

                allButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search_value_display.setText("All");
                        mSearchFields.get(position).setmValue(String.valueOf("All"));
                        Log.d("D", "VerticalsAdvanced returnSearchFieldsDebug 3 putting value All into position " + position);
                    }
                });
                break;
            // A Yes/No toggle whose stored value is the text Yes or No.
            case "singleBoolean":
                inflated = mInflater.inflate(R.layout.search_field_single_boolean, null);
                final ToggleButton input_field = (ToggleButton) inflated.findViewById(R.id.input_field);
                input_field.setTextOff("No");
                input_field.setTextOn("Yes");

                // The toggle is restored before its listener is attached, so this setup does not
                // fire the listener and rewrite the value. Any stored value other than Yes or No
                // leaves the layout's default checked state and the label unchanged.
                if (mSearchFields.get(position).getmValue().equals("Yes")) {
                    input_field.setChecked(true);
                    search_value_display.setText("Yes");
                } else if (mSearchFields.get(position).getmValue().equals("No")) {
                    input_field.setChecked(false);
                    search_value_display.setText("No");
                }
                input_field.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The toggle is checked
                            mSearchFields.get(position).setmValue("Yes");
                            search_value_display.setText("Yes");
                            Log.d("D", "returnSearchFieldsDebug 10 putting value Yes into position " + position);
                        } else {
                            // The toggle is unchecked
                            mSearchFields.get(position).setmValue("No");
                            search_value_display.setText("No");
                            Log.d("D", "returnSearchFieldsDebug 11 putting value No into position " + position);
                        }
                        // Each change stores the new word and then toggles the row through the
                        // info container's click handler.
                        search_info_container.callOnClick();
                    }
                });
                break;
            case "singleDouble":
                inflated = mInflater.inflate(R.layout.search_field_single_double, null);
                final EditText editTextDouble = (EditText) inflated.findViewById(R.id.input_field);
                // Setting only the raw input type switches the keyboard to the phone pad without
                // changing how the text is shown. The typed text is stored as entered, with no
                // numeric parsing.
                editTextDouble.setRawInputType(InputType.TYPE_CLASS_PHONE);
                editTextDouble.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            // Only the Done action is consumed. Returning false for any other
                            // action lets the editor handle it as usual.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                Log.d("D", "VerticalsAdvanced debug Action Done");
                                // Hides the soft keyboard
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                search_value_display.setText(v.getText());
                                // Commit order in this handler: hide keyboard, set label, toggle
                                // the row, store the text, then drop focus.
                                search_info_container.callOnClick();
                                Log.d("D", "VerticalsAdvanced debug Action Done set value to = " + v.getText());
                                mSearchFields.get(position).setmValue(String.valueOf(v.getText()));
                                Log.d("D", "VerticalsAdvanced returnSearchFieldsDebug 2 putting value " + v.getText() + " into position " + position);
                                Log.d("D", "VerticalsAdvanced debug Action Done set value to = " + mSearchFields.get(position).getmValue());
                                // Dropping focus ends editing, so the field no longer holds the
                                // cursor after the row toggles.
                                v.clearFocus();
                                handled = true;
                            }
                            return handled;
                        }

                    }

                );
                break;
            // Same phone-pad keyboard and same Done sequence as the double field. The text is
            // stored unparsed.
            case "singleInt":
                inflated = mInflater.inflate(R.layout.search_field_single_int, null);
                final EditText editTextInt = (EditText) inflated.findViewById(R.id.input_field);
                editTextInt.setRawInputType(InputType.TYPE_CLASS_PHONE);
                editTextInt.setOnEditorActionListener(
                        new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    Log.d("D", "VerticalsAdvanced debug Action Done");
                                    // Hides the soft keyboard
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    search_value_display.setText(v.getText());
                                    search_info_container.callOnClick();
                                    Log.d("D", "VerticalsAdvanced debug Action Done set value to = " + v.getText());
                                    mSearchFields.get(position).setmValue(String.valueOf(v.getText()));
                                    Log.d("D", "VerticalsAdvanced returnSearchFieldsDebug 1 putting value " + v.getText() + " into position " + position);
                                    Log.d("D", "VerticalsAdvanced debug Action Done set value to = " + mSearchFields.get(position).getmValue());
                                    v.clearFocus();
                                    handled = true;
                                }
                                return handled;
                            }
                        }

                );
                break;
            // Free text, stored in URL-encoded form and not only shown that way.
            case "singleString":
                inflated = mInflater.inflate(R.layout.search_field_single_string, null);
                final EditText editTextString = (EditText) inflated.findViewById(R.id.input_field);
                editTextString.setOnEditorActionListener(
                        new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    Log.d("D", "VerticalsAdvanced debug Action Done");
                                    // Hides the soft keyboard
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    String term;
                                    try {
                                        // The encoded term gets its first character upper-cased:
                                        // "red car" encodes to "red+car" and becomes "Red+car". A
                                        // leading percent escape is unchanged by upper-casing. The
                                        // isEmpty check matters because substring(0, 1) on an
                                        // empty string would throw.
                                        term = URLEncoder.encode(v.getText().toString(), "UTF-8");
                                        if (!term.isEmpty()) {
                                            term = term.substring(0, 1).toUpperCase() + term.substring(1);
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        // If the encoding name is rejected, the plain text is
                                        // stored instead.
                                        term = v.getText().toString();
                                    }
                                    search_value_display.setText(term);
                                    search_info_container.callOnClick();
                                    Log.d("D", "VerticalsAdvanced debug Action Done set value to = " + term);
                                    // The same encoded term is shown in the label and stored, so
                                    // the label displays the encoded form.
                                    mSearchFields.get(position).setmValue(term);
                                    Log.d("D", "returnSearchFieldsDebug 5 putting value " + term + " into position " + position);
                                    Log.d("D", "VerticalsAdvanced debug Action Done set value to = " + mSearchFields.get(position).getmValue());
                                    v.clearFocus();
                                    handled = true;
                                }
                                return handled;
                            }
                        }

                );
                break;
            // Two phone-pad fields whose bounds are stored as one string: "low-high" when both are
            // filled, "low+" for only a lower bound, "<high" for only an upper bound, and empty
            // for neither. For example, 100 and 500 give "100-500", and 100 alone gives "100+".
            case "rangeInt":
                inflated = mInflater.inflate(R.layout.search_field_range_int, null);
                final EditText editText_low = (EditText) inflated.findViewById(R.id.input_field_low);
                final EditText editText_high = (EditText) inflated.findViewById(R.id.input_field_high);
                editText_low.setRawInputType(InputType.TYPE_CLASS_PHONE);
                editText_high.setRawInputType(InputType.TYPE_CLASS_PHONE);
                // Restores both fields by reversing that format, testing the dash first. The plus
                // sign needs escaping in split because split takes a regular expression.
                if (mSearchFields.get(position).getmValue().contains("-")) {
                    Log.d("D", "VerticalsAdvanced try and set ranged int high and low");
                    editText_low.setText(mSearchFields.get(position).getmValue().split("-")[0]);
                    editText_high.setText(mSearchFields.get(position).getmValue().split("-")[1]);
                } else if (mSearchFields.get(position).getmValue().contains("<")) {
                    Log.d("D", "VerticalsAdvanced try and set ranged int high " + mSearchFields.get(position).getmValue().split("<")[1]);
                    // "<500".split("<") gives an empty first element and "500", so element 1 is
                    // the upper bound.
                    editText_high.setText(mSearchFields.get(position).getmValue().split("<")[1]);
                } else if (mSearchFields.get(position).getmValue().contains("+")) {
                    Log.d("D", "VerticalsAdvanced try and set ranged int low " + mSearchFields.get(position).getmValue().split("\\+")[0]);
                    // "100+".split("\\+") gives just "100", so element 0 is the lower bound.
                    editText_low.setText(mSearchFields.get(position).getmValue().split("\\+")[0]);
                }
                // Each side's Done handler rebuilds the whole value from both fields, so
                // committing either side produces the same string for the same pair of entries.
                editText_low.setOnEditorActionListener(
                        new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    Log.d("D", "VerticalsAdvanced debug Action Done");
                                    // Hides the soft keyboard
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    // Both filled joins them with a dash, for example 100 and 500
                                    // give "100-500".
                                    if (!String.valueOf(editText_high.getText()).equals("") && !String.valueOf(v.getText()).equals("")) {
                                        Log.d("D", "VerticalsAdvanced debug editText_low Action Done set value to = " + v.getText() + "-" + editText_high.getText());
                                        search_value_display.setText(v.getText() + "-" + editText_high.getText());
                                        mSearchFields.get(position).setmValue(v.getText() + "-" + editText_high.getText());
                                        Log.d("D", "returnSearchFieldsDebug 6 putting value " + v.getText() + "-" + editText_high.getText() + " into position " + position);
                                    } else if (!String.valueOf(v.getText()).equals("")) {
                                        Log.d("D", "VerticalsAdvanced debug editText_low Action Done set value to = " + v.getText() + "+");
                                        search_value_display.setText(v.getText() + "+");
                                        mSearchFields.get(position).setmValue(v.getText() + "+");
                                        Log.d("D", "returnSearchFieldsDebug 7 putting value " + v.getText() + "+ into position " + position);
                                    } else if (!String.valueOf(editText_high.getText()).equals("")) {
                                        Log.d("D", "VerticalsAdvanced debug editText_low Done set value to <" + editText_high.getText());
                                        search_value_display.setText("<" + editText_high.getText());
                                        mSearchFields.get(position).setmValue("<" + editText_high.getText());
                                        Log.d("D", "returnSearchFieldsDebug 8 putting value <" + editText_high.getText() + " into position " + position);
                                    } else {
                                        Log.d("D", "VerticalsAdvanced debug editText_low Done set value to Blank");
                                        search_value_display.setText("");
                                        mSearchFields.get(position).setmValue("");
                                        Log.d("D", "returnSearchFieldsDebug 9 putting value  into position " + position);
                                    }
                                    Log.d("D", "VerticalsAdvanced debug editText_low Action Done set value to = " + mSearchFields.get(position).getmValue());
                                    // The row is toggled after every commit, including one that
                                    // produced an empty value.
                                    search_info_container.callOnClick();
                                    v.clearFocus();
                                    handled = true;
                                }
                                return handled;
                            }
                        }

                );
                // Mirrors the low field's handler with its middle branches swapped. When exactly
                // one side is filled, both handlers still produce the same string.
                editText_high.setOnEditorActionListener(
                        new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    Log.d("D", "VerticalsAdvanced debug editText_high Action Done");
                                    // Hides the soft keyboard
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    // Here v is the high field, so the dash form reads low first
                                    // and v second.
                                    if (!String.valueOf(editText_low.getText()).equals("") && !String.valueOf(v.getText()).equals("")) {
                                        Log.d("D", "VerticalsAdvanced debug editText_high Action Done set value to = " + editText_low.getText() + "-" + v.getText());
                                        search_value_display.setText(editText_low.getText() + "-" + v.getText());
                                        mSearchFields.get(position).setmValue(editText_low.getText() + "-" + v.getText());
                                    } else if (!String.valueOf(v.getText()).equals("")) {
                                        Log.d("D", "VerticalsAdvanced debug editText_high Action Done set value to = <" + v.getText());
                                        search_value_display.setText("<" + v.getText());
                                        mSearchFields.get(position).setmValue("<" + v.getText());
                                    } else if (!String.valueOf(editText_low.getText()).equals("")) {
                                        Log.d("D", "VerticalsAdvanced debug editText_high Action Done set value to = " + editText_low.getText() + "+");
                                        search_value_display.setText(editText_low.getText() + "+");
                                        mSearchFields.get(position).setmValue(editText_low.getText() + "+");
                                    } else {
                                        Log.d("D", "VerticalsAdvanced debug editText_high Action Done set value to Blank");
                                        search_value_display.setText("");
                                        mSearchFields.get(position).setmValue("");
                                    }
                                    Log.d("D", "VerticalsAdvanced debug Action Done set value to = " + mSearchFields.get(position).getmValue());
                                    search_info_container.callOnClick();
                                    v.clearFocus();
                                    handled = true;
                                }
                                return handled;
                            }
                        }

                );
                break;
            // Only inflates the layout. No listener is attached, so nothing in this case writes a
            // value for the field.
            case "dateRange":
                inflated = mInflater.inflate(R.layout.search_field_range_date, null);
                break;
            // A horizontal number picker whose range comes from the field's minimum and maximum
            // strings.
            case "hpicker":
                inflated = mInflater.inflate(R.layout.search_field_hpicker, null);
                int minimumValue;
                // Any failure while reading or parsing a bound falls back to a default: 0 for the
                // minimum and 12 for the maximum. For example, a minimum of "abc" with a maximum
                // of "20" gives a picker from 0 to 20.
                try {
                    minimumValue = Integer.parseInt(mSearchFields.get(position).getmMinimumValue());
                } catch (Exception ex) {
                    minimumValue = 0;
                }
                int maximumValue;
                try {
                    maximumValue = Integer.parseInt(mSearchFields.get(position).getmMaxValue());
                } catch (Exception ex) {
                    maximumValue = 12;
                }
                NumberPicker numberPicker = (NumberPicker) inflated.findViewById(R.id.number_picker);

                // No starting value is taken from the stored field here; only the bounds are set.
                numberPicker.setMinValue(minimumValue);
                numberPicker.setMaxValue(maximumValue);
                // Every step of the picker stores the new number and updates the label. The row is
                // not toggled, so it stays open while the user scrolls.
                numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        Log.d("D", "numberPickerDebug value changed with newVal = " + newVal);
                        search_value_display.setText(String.valueOf(newVal));
                        mSearchFields.get(position).setmValue(String.valueOf(newVal));
                        Log.d("D", "returnSearchFieldsDebug 4 putting value " + newVal + " into position " + position);
                    }
                });
                break;
        }
        // Null when inputType matched none of the cases above.
        return inflated;
    }
}
