/*
 * Shows a labelled on/off switch for one boolean filter and turns its state into a URL parameter.
 * The superclass constructor reads the JSON definition and passes any boolean default to
 * setDefaultValueFromJson, and setValue may later store a value from a parameter map. On its first
 * call getView inflates the layout; on every call it sets the switch from the stored value, or
 * else from the default, and publishes each toggle through the observer. getValue and
 * getUrlKeyAndValue read the switch itself, so getView must have run before either is called.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullContextException;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanFilter extends Filter<Boolean> {
    private static final String TAG = "BOOLEAN_FILTER_VIEW";
    /**
     * Holds the value restored by setValue or forced by reset; when it is non-null it takes
     * priority over defaultValue in getView.
     */
    private Boolean selectedValue;
    /**
     * Has no initializer because the superclass constructor writes it, and an initializer would
     * run afterwards and clear it.
     */
    private Boolean defaultValue;

    public BooleanFilter(Context context, JSONObject filterJsonDefinition, FilterCallback callback) throws JSONException {
        super(context, filterJsonDefinition, callback);
    }

    @Override
    public View getView() {

        try {
            if (view == null) {
                view = getLayoutFromId(R.layout.filter_boolean);
            }
            TextView txvLabel = (TextView) view.findViewById(R.id.txvLabel);
            txvLabel.setText(getLabel());

            Switch swcValuesList = (Switch) view.findViewById(R.id.swcValue);

            if (selectedValue != null){
                swcValuesList.setChecked(selectedValue);
            }else if (defaultValue != null){
                swcValuesList.setChecked(defaultValue);
            }

            // This replaces any listener set by an earlier getView call, so each toggle is
            // published once.
            swcValuesList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getObserver().updateObservableValues(getId(), getValue());
                    Log.d(TAG, "selected value: " + isChecked);
                }
            });
        } catch (NullContextException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public Boolean getValue() {
        Switch swcValuesList = (Switch) view.findViewById(R.id.swcValue);
        return swcValuesList.isChecked();
    }

    @Override
    public void setValue(HashMap<String, String> obj) {
        if (obj != null && obj.containsKey(getUrlParam()) && StringUtils.isBoolean(obj.get(getUrlParam()))) {
            // Boolean.valueOf returns true only for "true" in any letter case; any other text
            // gives false.
            selectedValue = Boolean.valueOf(obj.get(getUrlParam()));
        }
    }

    @Override
    void setDefaultValueFromJson(Object defaultValue) {
        if (defaultValue instanceof Boolean){
            this.defaultValue = (Boolean)defaultValue;
        }
    }

    @Override
    public String getUrlKeyAndValue() {
        // Example: with param "open", a switch that is on gives "open=1" and one that is off gives
        // "open=0".
        return getUrlParam() + "=" + ((getValue())?"1":"0");
    }

    @Override
    public void reset() {
        // This sets false rather than clearing the value, so the rebuilt view shows the switch off
        // even when the JSON default was true.
        this.selectedValue = false;
        invalidate();
    }

    @Override
    public void update(Observable observable, Object o) {
    }
}
