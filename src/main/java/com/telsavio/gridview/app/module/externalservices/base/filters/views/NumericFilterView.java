/*
 * Shows a labelled number field bounded by min and max, validates each edit and publishes valid
 * numbers through the observer. The bounds come from the JSON definition and can move at run time:
 * update copies an Integer published under maxFromFilterId or minFromFilterId into max or min, and
 * a String value restores that bound to its open extreme. getView fills the field from the stored
 * value, or else the default, and attaches one TextWatcher that clears the error on each change
 * and sets it again when the text is not an int or falls outside the range. getValue reads the
 * field, so getView must have run before getValue or getUrlKeyAndValue is called.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.IllegalValueExeption;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullContextException;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.RequiredException;
import com.telsavio.gridview.app.module.externalservices.base.filters.FilterValueChangedObserver;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class NumericFilterView extends Filter<Integer> {

    private static final String TAG = "NUMERIC_FILTER_VIEW";
    private static final String JSON_MAX = "max";
    private static final String JSON_MIN = "min";
    private static final String JSON_MAX_FROM_FILTER_ID = "maxFromFilterId";
    private static final String JSON_MIN_FROM_FILTER_ID = "minFromFilterId";

    /**
     * These open bounds hold until the JSON or update narrows them; the initializers run before
     * the constructor body applies the JSON values.
     */
    private int max = Integer.MAX_VALUE;
    private int min = Integer.MIN_VALUE;
    /**
     * These are the ids of other filters whose published values become this filter's max and min;
     * each is 0 when the JSON does not give it.
     */
    private int maxFromFilterId;
    private int minFromFilterId;

    private EditText edtValue;
    private TextWatcher textWatcher;
    /**
     * Kept as text and used only when it passes StringUtils.isInt.
     */
    private String selectedValue;
    /**
     * Has no initializer because setDefaultValueFromJson writes it from the superclass
     * constructor.
     */
    private Integer defaultValue;

    public NumericFilterView(Context context, JSONObject filterJsonDefinition, final FilterCallback callback) throws JSONException {
        super(context, filterJsonDefinition, callback);

        if (filterJsonDefinition != null) {

            if (filterJsonDefinition.has(JSON_MAX)) {
                setMax(filterJsonDefinition.getInt(JSON_MAX));
            }

            if (filterJsonDefinition.has(JSON_MIN)) {
                setMin(filterJsonDefinition.getInt(JSON_MIN));
            }

            if (filterJsonDefinition.has(JSON_MAX_FROM_FILTER_ID)) {
                setMaxFromFilterId(filterJsonDefinition.getInt(JSON_MAX_FROM_FILTER_ID));
            }

            if (filterJsonDefinition.has(JSON_MIN_FROM_FILTER_ID)) {
                setMinFromFilterId(filterJsonDefinition.getInt(JSON_MIN_FROM_FILTER_ID));
            }

        }
    }

    @Override
    public void setValue(HashMap<String, String> obj) {
        if (obj != null && obj.containsKey(getUrlParam()) && StringUtils.isInt(obj.get(getUrlParam()))) {
            selectedValue = obj.get(getUrlParam());
        }
    }

    @Override
    void setDefaultValueFromJson(Object defaultValue) {
        // Only Integer JSON values are kept; values of any other type leave the default unset.
        if (defaultValue instanceof Integer){
            this.defaultValue = (Integer)defaultValue;
        }
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    private int getMaxFromFilterId() {
        return maxFromFilterId;
    }

    private void setMaxFromFilterId(int maxFromFilterId) {
        this.maxFromFilterId = maxFromFilterId;
    }

    private int getMinFromFilterId() {
        return minFromFilterId;
    }

    private void setMinFromFilterId(int minFromFilterId) {
        this.minFromFilterId = minFromFilterId;
    }

    @Override
    public View getView() {

            try {
                if (view == null) {
                    view = getLayoutFromId(R.layout.filter_number);
                }
                TextView txvLabel = (TextView) view.findViewById(R.id.txvLabel);
                txvLabel.setText(getLabel());
                edtValue = (EditText) view.findViewById(R.id.edtValue);

                if (StringUtils.isInt(selectedValue)){
                    edtValue.setText(selectedValue);
                }else if (defaultValue != null) {
                    String defaultValueStr = defaultValue + "";
                    edtValue.setText(defaultValueStr);
                }else{
                    edtValue.setText("");
                }
                edtValue.clearFocus();
                // getView runs again on invalidate, and removing the earlier watcher stops
                // listeners from piling up; on a repeat call, the setText above still reaches the
                // earlier watcher.
                if (textWatcher != null) {
                    edtValue.removeTextChangedListener(textWatcher);
                }
                edtValue.addTextChangedListener(textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // This runs before afterTextChanged, so the error flag always reflects the
                        // latest text.
                        NumericFilterView.this.setEmptyErrorMsg();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (!StringUtils.isInt(editable.toString())) {
                            NumericFilterView.this.setErrorMsg();
                        } else {
                            int value = Integer.valueOf(editable.toString());
                            // Example: with min 1 and max 10, "12" shows the error and publishes
                            // nothing, while "7" publishes 7.
                            if (value < min || value > max) {
                                NumericFilterView.this.setErrorMsg();
                            } else {
                                try {
                                    getObserver().updateObservableValues(getId(), getValue());
                                } catch (IllegalValueExeption | RequiredException e) {
                                    // The empty String tells observers there is no usable number;
                                    // update treats a String value as clearing the linked bound.
                                    getObserver().updateObservableValues(getId(), "");
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        }
                    }
                });
            } catch (NullContextException e) {
                e.printStackTrace();
            }

        return view;
    }

    @Override
    public Integer getValue() throws IllegalValueExeption, RequiredException {
        // The watcher's flag is checked first, so an out-of-range or non-numeric entry fails here
        // without being parsed.
        if (isError()) {
            throw new IllegalValueExeption("Illegal value execption: the value doesn't in the range [" + min + "," + max + "]");
        }
        String selectedNumberText = edtValue.getText().toString();
        if (StringUtils.isStringNullOrEmpty(selectedNumberText) && isRequired()) {
            throw new RequiredException("This filter is mandatory, please insert a correct value");
        }
        // Empty text on an optional filter throws NumberFormatException here, which
        // getUrlKeyAndValue catches.
        return Integer.valueOf(selectedNumberText);
    }

    @Override
    public String getUrlKeyAndValue() {
        String urlKeyAndValue;
        try {
            urlKeyAndValue = getUrlParam() + "=" + getValue();
        } catch (IllegalValueExeption | RequiredException | NumberFormatException e) {
            // An invalid, missing or empty value drops the parameter entirely instead of sending
            // "param=".
            urlKeyAndValue = "";
        }
        return urlKeyAndValue;
    }

    @Override
    public void reset() {
        // Clears the stored value and the error; the field text changes only when getView runs
        // again.
        this.selectedValue = "";
        setEmptyErrorMsg();
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable == null){
            return;
        }
        if (!(observable instanceof FilterValueChangedObserver)){
            return;
        }
        FilterValueChangedObserver observerChanged = (FilterValueChangedObserver) observable;
        if (observerChanged.getValue() instanceof Integer){
            // maxFromFilterId is checked first, so when both ids are equal only max moves.
            // Example: with maxFromFilterId 5, filter 5 publishing 30 sets max to 30, and
            // publishing "" restores Integer.MAX_VALUE.
            if (observerChanged.getFilterId() == getMaxFromFilterId()) {
                max = (Integer)observerChanged.getValue();
            }else if (observerChanged.getFilterId() == getMinFromFilterId()) {
                min = (Integer)observerChanged.getValue();
            }
        }
        else if(observerChanged.getValue() instanceof String){
            if (observerChanged.getFilterId() == getMaxFromFilterId()) {
                max = Integer.MAX_VALUE;
            }else if (observerChanged.getFilterId() == getMinFromFilterId()) {
                min = Integer.MIN_VALUE;
            }
        }

    }

}
