/*
 * A free-text filter whose constructor reads an optional hint and regex pattern from JSON. getView
 * binds these to an EditText prefilled with the selected or default text. Each edit clears the
 * error, and afterTextChanged then either sets the error on a pattern mismatch or pushes
 * getValue() to the observer. The editor action sends a SEARCH event through the callback.
 * getValue reads the text straight from the view, so getView must have run first.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.IllegalValueExeption;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullContextException;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.RequiredException;
import com.telsavio.gridview.app.module.externalservices.base.filters.Event;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.HashMap;
import java.util.Observable;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class TextFilterView extends Filter<String> {

	private static final String TAG = "TEXT_FILTER_VIEW";
	private static final String JSON_HINT = "hint";
	private static final String JSON_PATTERN = "pattern";
	private String hint;
	/**
	 * Set only from non-empty JSON strings.
	 */
	private String defaultValue;
	/**
	 * Filled from URL parameters and emptied by reset; getView prefers it over the default.
	 */
	private String selectedValue;
	private String pattern;
	
	
	
	public TextFilterView(Context context, JSONObject data, FilterCallback callback) throws JSONException {
		super(context, data,callback);

		if(data != null) {
			if (data.has(JSON_HINT))
				setHint(data.getString(JSON_HINT));
			
			if (data.has(JSON_PATTERN))
				setPattern(data.getString(JSON_PATTERN));			
		}
	}

	
	public void setHint(String hint) {
		this.hint = hint;		
	}
	
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}


	/**
	 * Attribute getters. 
	 */
	
	public String getHint() {
		// Never returns null, so the EditText gets "" when no hint is configured.
		return StringUtils.isStringNullOrEmpty(hint) ? "" : hint;
	}

	public String getPattern() {
		return this.pattern;
	}
	
	
	/**
	 * Inherited methods
	 */
	
	@Override
	public View getView() {
		try {
			if (view == null)
				view = getLayoutFromId(R.layout.filter_text);

			TextView txvLabel = (TextView) view.findViewById(R.id.txvLabel);
			txvLabel.setText(getLabel());
			
			EditText edtValue = (EditText) view.findViewById(R.id.edtValue);

			if(!StringUtils.isStringNullOrEmpty(selectedValue))
				edtValue.setText(selectedValue);
			else 
				if(!StringUtils.isStringNullOrEmpty(defaultValue))
					edtValue.setText(defaultValue);
				else edtValue.setText("");
			
			edtValue.clearFocus();
			edtValue.setHint(getHint());
			edtValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (getCallback() != null)
		        		getCallback().onEvent(Event.SEARCH, "");
		            // Returning false lets the default handling of the editor action continue.
		            return false;
				}
			});
			
			
			edtValue.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// DELETE THE EVENTUAL ERROR MSG
					setEmptyErrorMsg();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// MATCH REGULAR EXPRESSION
					Matcher m = StringUtils.matchRegEx(s.toString(), pattern);
					
					// A null Matcher counts as no match. With an empty pattern, any text passes
					// and is sent to the observer.
					if (!StringUtils.isStringNullOrEmpty(pattern) && m == null)
						setErrorMsg();
					else {
						try {
							getObserver().updateObservableValues(getId(), getValue());
						} catch (IllegalValueExeption | RequiredException e1) {
							Log.e(TAG, e1.getMessage());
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
	public String getValue() throws IllegalValueExeption, RequiredException {
		// isError reflects the error state that afterTextChanged sets on a mismatch, and here it
		// blocks reading the value.
		if(isError()) {
			throw new IllegalValueExeption("Illegal value execption: the value doesn't follow the pattern " + pattern); 
		} else {
			// view is created in getView, so calling this before getView fails.
			EditText edtValue = (EditText) view.findViewById(R.id.edtValue);
			String value = edtValue.getText().toString();

			// For example, empty text throws RequiredException on a required filter, while an
			// optional one returns "".
			if(StringUtils.isStringNullOrEmpty(value) && isRequired())
				throw new RequiredException("This filter is mandatory, please insert a correct value"); 
		}
		
		return ((EditText) view.findViewById(R.id.edtValue)).getText().toString();
	}

	

	
	@Override
	void setDefaultValueFromJson(Object obj) {
		if(obj instanceof String) {
			String value = (String) obj;
			if(!StringUtils.isStringNullOrEmpty(value))
				defaultValue = value;
		}
	}
	
	@Override
	public void setValue(HashMap<String, String> obj) {
		// Missing or empty parameter values leave the previous selection unchanged.
		if(obj != null && obj.containsKey(getUrlParam()) && !StringUtils.isStringNullOrEmpty(obj.get(getUrlParam()))) {
			selectedValue = obj.get(getUrlParam());
		}
		
	}

	
	@Override
	public void reset() {
		// Clearing to "" rather than to the default still makes getView show the default, because
		// an empty selection falls back to it.
		this.selectedValue = "";
		this.invalidate();
	}
	
	
	@Override
	public String getUrlKeyAndValue() {
		try {
			// An invalid value or a missing required value gives "", and an optional empty field
			// gives "param=".
			return getUrlParam() + "=" + getValue();
		} catch (IllegalValueExeption | RequiredException e) {
			return "";
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
	}


}
