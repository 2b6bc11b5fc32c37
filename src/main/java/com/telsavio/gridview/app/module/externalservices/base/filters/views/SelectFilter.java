/*
 * A single-choice filter that builds its options from the JSON "valuesList" array and places a
 * prompt entry with id -1 first. getView shows the current choice in a TextView, and tapping it
 * opens a single-choice dialog. The dialog holds the tapped item as pending until OK commits it to
 * selectedValue and pushes getValue() to the observer. setValue, reset and the JSON default all
 * write selectedValue or defaultValue, and getUrlKeyAndValue turns the choice into "param=id".
 * valuesList is only assigned when the JSON has a "valuesList" key.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullContextException;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.RequiredException;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFilter extends Filter<FilterSelectItem> {
	
	private static final String TAG = "SELECT_FILTER_VIEW";
	/**
	 * These are the dialog options in display order, with the prompt at index 0, so a dialog item
	 * index maps straight onto this list.
	 */
	private List<FilterSelectItem> valuesList;
	private static final String JSON_VALUES_LIST = "valuesList";
	/**
	 * Holds the committed choice; null means nothing is chosen, which getValue rejects when the
	 * filter is required.
	 */
	private FilterSelectItem selectedValue;
	/**
	 * Parsed from the JSON default; getView and reset fall back to it when there is no selection.
	 */
	private FilterSelectItem defaultValue;
	private TextView txvValues;

	public SelectFilter(Context context, JSONObject data, FilterCallback callback) throws JSONException,
			IllegalArgumentException {
		super(context, data, callback);

		if (data != null && data.has(JSON_VALUES_LIST)) {

			JSONArray jsArray = data.getJSONArray(JSON_VALUES_LIST);
			ArrayList<FilterSelectItem> list = new ArrayList<FilterSelectItem>();

			// EMPTY VALUE
			list.add(new FilterSelectItem(-1, getContext().getString(R.string.promptDefaultText)));
			
			if(jsArray != null) {
				// The total capacity is the JSON entries plus the prompt entry already added at
				// index 0.
				list.ensureCapacity(jsArray.length() + 1);
				for (int i = 0; i < jsArray.length(); i++)
					list.add(new FilterSelectItem(jsArray.getJSONObject(i)));
			}
	
			setValuesList(list);
		}
	}

	private List<FilterSelectItem> getValuesList() {
		return valuesList;
	}

	private void setValuesList(List<FilterSelectItem> valuesList) {
		this.valuesList = valuesList;
	}

	@Override
	public View getView() {
		try {
			if (view == null)
				view = getLayoutFromId(R.layout.filter_select);

			TextView txvLabel = (TextView) view.findViewById(R.id.txvLabel);
			txvLabel.setText(getLabel());

			txvValues = (TextView) view.findViewById(R.id.txvValues);
			
			// A selection wins over the default. Otherwise the default is both shown and adopted
			// as selectedValue, so getValue returns it even if the dialog was never opened.
			if (selectedValue != null) 
				txvValues.setText(selectedValue.getName());
			else if (defaultValue != null) {
				txvValues.setText(defaultValue.getName());
				selectedValue = defaultValue;
			} else {
				txvValues.setText("");
			}

			txvValues.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears any earlier error message so the new pick starts clean.
					setEmptyErrorMsg();
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					// A one-element array lets the anonymous listeners replace the pending choice,
					// because captured locals must be effectively final. It starts as
					// selectedValue, so pressing OK without tapping keeps the current choice.
					final FilterSelectItem[] pendingValue = { selectedValue };
					builder.setTitle(R.string.titleMultiSelectDialog);

					// checkedItems gives the index of selectedValue, or -1 so that no radio button
					// is preselected.
					builder.setSingleChoiceItems(valuesToCharSequanceArray(), checkedItems(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// which indexes valuesList, because the labels come from it in
									// the same order. The tapped item is kept pending until OK is
									// pressed.
									pendingValue[0] = getValuesList().get(which);
								}
							});

					builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectedValue = pendingValue[0];
							if (selectedValue != null) {
								// IF THE SELECTED VALUE IS THE DEFAULT "PLEASE SELECT A VALUE" ENTRY,
								// SHOW IT ONLY AS A HINT AND CLEAR THE SELECTION
								if(getContext().getString(R.string.promptDefaultText).equals(selectedValue.getName())) {
									txvValues.setHint(selectedValue.getName());
									txvValues.setText("");
									selectedValue = null;
								} else {
									txvValues.setText(selectedValue.getName());
								}
								
							}
							try {
								// After the prompt is chosen, a required filter makes getValue
								// throw, and the error message is shown instead of notifying.
								getObserver().updateObservableValues(getId(), getValue());
							} catch (RequiredException e) {
								setErrorMsg();
								Log.e(TAG, e.getMessage());
							}
							dialog.dismiss();
						}
					});

					builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					// Observers are also notified when the dialog is cancelled by back or an
					// outside touch. The OK button notifies them directly; the Cancel button calls
					// dismiss(), which does not fire this listener.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							try {
								getObserver().updateObservableValues(getId(), getValue());
							} catch (RequiredException e) {
								setErrorMsg();
								Log.e(TAG, e.getMessage());
							}
						}

					});
					builder.create().show();
				}
			});

		} catch (NullContextException e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public FilterSelectItem getValue() throws RequiredException {
		// A required filter with nothing chosen throws; an optional one returns null here.
		if(isRequired() && selectedValue == null)
			throw new RequiredException("This filter is mandatory, please insert a correct value");
		else 
			return selectedValue;
	}


	@Override
	public void setValue(HashMap<String, String> obj) {
		if(obj != null && obj.containsKey(getUrlParam())) {
			// An id that is not an integer or matches no option yields null, which clears the
			// selection.
			selectedValue = getItemByIdString(obj.get(getUrlParam()));
		} 
	}

	@Override
	void setDefaultValueFromJson(Object obj) {
		// The default is expected as JSON object text. If parsing fails, defaultValue is left as
		// it was.
		if(obj instanceof String && !StringUtils.isStringNullOrEmpty((String) obj)) 			
			try {
				defaultValue = new FilterSelectItem(new JSONObject((String) obj));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	}


	@Override
	public void update(Observable observable, Object data) {
	}

	private CharSequence[] valuesToCharSequanceArray() {
		CharSequence[] cstList = new CharSequence[valuesList.size()];

		for (int i = 0; i < valuesList.size(); i++)
			cstList[i] = valuesList.get(i).getName();

		return cstList;
	}

	private int checkedItems() {
		// Returns the first index whose item equals selectedValue, or -1 when none matches.
		for (int i = 0; i < valuesList.size(); i++)
			if (valuesList.get(i).equals(selectedValue))
				return i;

		return -1;
	}

	private FilterSelectItem getItemByIdString(String id) {
		// Integer.valueOf is reached only for strings that StringUtils.isInt accepts.
		if (StringUtils.isInt(id)) {
			int integerId = Integer.valueOf(id);
			for (FilterSelectItem item : getValuesList()) {
				if (item.getId() == integerId)
					return item;
			}
		}
		return null;
	}

	@Override
	public void reset() {
		// The default may be null, and then the filter returns to having no selection.
		this.selectedValue = defaultValue;
		this.invalidate();
	}


	@Override
	public String getUrlKeyAndValue() {
		try {
			// An optional filter with no choice makes getValue return null, so getId throws
			// NullPointerException. That is caught like RequiredException, and both cases give "".
			return getUrlParam() + "=" + getValue().getId();
		} catch (RequiredException | NullPointerException e) {
			return "";
		}
	}


}
