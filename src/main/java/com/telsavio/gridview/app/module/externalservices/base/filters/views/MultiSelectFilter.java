/*
 * Lets the user pick several options from a fixed list in a checkbox dialog and serializes the
 * choice as ids joined by a separator. The constructor parses the option list and the separator,
 * then rebuilds the default name and id strings that were first joined during the superclass
 * constructor. getView shows the joined names, or else the default names, in a text view; clicking
 * it opens the dialog. Checking a box edits selectedValues directly, and OK or a cancel publishes
 * the list through the observer. setValue and reset select options by looking their ids up in
 * valuesList, so those items are the same instances the dialog checks against.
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectFilter extends Filter<List<FilterSelectItem>> {

    private static final String TAG = "MULTISELECT_FILTER_VIEW";
    private static final String JSON_VALUES_LIST = "valuesList";
    private static final String JSON_SEPARATOR = "separator";
    /**
     * This initializer runs only after the superclass constructor returns, so separator is still
     * null while setDefaultValueFromJson runs.
     */
    private String separator = ",";

    private TextView txvValues;
    /**
     * Holds the options in display order; dialog positions index into this list.
     */
    private List<FilterSelectItem> valuesList;
    private List<FilterSelectItem> selectedValues;
    /**
     * Holds the default names and ids joined with the separator; reset rebuilds the selection from
     * defaultIds.
     */
    private String defaultValues;
    private String defaultIds;

    public MultiSelectFilter(Context context, JSONObject filterJsonDefinition, FilterCallback callback) throws JSONException {
        super(context, filterJsonDefinition, callback);

        if (filterJsonDefinition != null) {

            if (filterJsonDefinition.has(JSON_VALUES_LIST)) {
                JSONArray valuesArray = filterJsonDefinition.getJSONArray(JSON_VALUES_LIST);
                ArrayList<FilterSelectItem> list = new ArrayList<>();
                if (valuesArray != null) {
                    list.ensureCapacity(valuesArray.length());
                    for (int i = 0; i < valuesArray.length(); i++) {
                        list.add(new FilterSelectItem(valuesArray.getJSONObject(i)));
                    }
                }
                // This replaces the placeholder list that setDefaultValueFromJson may have
                // created.
                setValuesList(list);
            }

            // setValue splits incoming ids on this separator.
            if (filterJsonDefinition.has(JSON_SEPARATOR)){
                separator = filterJsonDefinition.getString(JSON_SEPARATOR);
            }

        }
        // Defaults applied from the superclass constructor were joined before separator was set.
        if (selectedValues != null && defaultIds != null) {
            defaultValues = joinName(selectedValues, separator);
            defaultIds = joinId(selectedValues, separator);
        }
        // The defaults are kept only as strings; the selection starts empty and gains default
        // items only through reset.
        selectedValues = new ArrayList<>();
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
            if (view == null) {
                view = getLayoutFromId(R.layout.filter_multiselect);
            }
            TextView txvLabel = (TextView) view.findViewById(R.id.txvLabel);
            txvLabel.setText(getLabel());

            txvValues = (TextView) view.findViewById(R.id.txvValues);

            // Priority is the current selection, then the default names, then empty text; the
            // default names can appear here while selectedValues is still empty.
            if (selectedValues != null && selectedValues.size() > 0) {
                txvValues.setText(joinName(selectedValues, separator));
            } else if (!StringUtils.isStringNullOrEmpty(defaultValues)) {
                txvValues.setText(defaultValues);
            } else {
                txvValues.setText("");
            }

            txvValues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MultiSelectFilter.this.setEmptyErrorMsg();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.titleMultiSelectDialog);
                    // Checked states are recomputed from selectedValues each time the dialog
                    // opens.
                    builder.setMultiChoiceItems(valuesToCharSequanceArray(valuesList), checkedItems(), new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked) {
                                // Changes apply at once. The Cancel button only dismisses the
                                // dialog, so it neither undoes these changes nor publishes them.
                                selectedValues.add(getValuesList().get(which));
                            } else if (selectedValues.contains(getValuesList().get(which))) {
                                // remove compares by reference; items here come straight from
                                // valuesList, so the match holds.
                                selectedValues.remove(getValuesList().get(which));
                            }
                        }
                    });
                    builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (selectedValues.size() > 0) {
                                MultiSelectFilter.this.txvValues.setText(getStringValues());
                            } else {
                                MultiSelectFilter.this.txvValues.setText("");
                                // With nothing selected, the text is cleared and the prompt hint
                                // is shown.
                                MultiSelectFilter.this.txvValues.setHint(getContext().getString(R.string.promptDefaultText));
                            }
                            dialog.dismiss();
                            try {
                                // A RequiredException here means a required filter has an empty
                                // list; the error text is shown and nothing is published.
                                getObserver().updateObservableValues(getId(), getValue());
                            } catch (RequiredException e) {
                                MultiSelectFilter.this.setErrorMsg();
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Fires only when the dialog is cancelled, for example with back or a touch
                    // outside. Observers are also notified from the OK button.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            try {
                                getObserver().updateObservableValues(getId(), getValue());
                            } catch (RequiredException e) {
                                MultiSelectFilter.this.setErrorMsg();
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        } catch (NullContextException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public List<FilterSelectItem> getValue() throws RequiredException {
        // Returns the live list, not a copy, so a caller that modifies it changes the selection.
        if (selectedValues.size() == 0 && isRequired()) {
            throw new RequiredException("This filter is mandatory, please select the correct values");
        }
        return selectedValues;
    }

    @Override
    public void reset() {
        selectedValues.clear();
        if (!StringUtils.isStringNullOrEmpty(defaultValues)) {
            // The commons-lang split treats the separator as a set of characters, while setValue
            // splits on the whole separator string. Example: defaultIds "3,7" with separator ","
            // selects the options with ids 3 and 7, in valuesList order.
            selectedValues.addAll(getItemsByIdsString(org.apache.commons.lang.StringUtils.split(defaultIds, separator)));
        }
        invalidate();
    }

    private String getStringValues() {
        return joinName(selectedValues, separator);
    }

    private String getStringIds() {
        return joinId(selectedValues, separator);
    }

    @Override
    public void setValue(HashMap<String, String> obj) {
        String[] ids = null;
        if (obj != null && obj.containsKey(getUrlParam()) && !StringUtils.isStringNullOrEmpty(obj.get(getUrlParam()))) {
            // Pattern.quote makes the separator literal, so a separator such as "|" is not read as
            // a regex.
            ids = obj.get(getUrlParam()).split(Pattern.quote(separator));
        }
        // This replaces the selection outright; a missing key or an empty value gives an empty
        // selection.
        selectedValues = getItemsByIdsString(ids);
    }

    @Override
    void setDefaultValueFromJson(Object defaultValue) {
        // Default items are parsed into selectedValues only to build the joined strings; items
        // that fail to parse are skipped.
        if (defaultValue instanceof JSONArray) {
            JSONArray defaultValues = (JSONArray) defaultValue;
            if (valuesList == null) {
                valuesList = new ArrayList<>();
            }
            // Called from the superclass constructor, before this class's fields are set
            if (selectedValues == null) {
                selectedValues = new ArrayList<>();
            }
            this.defaultValues = "";
            selectedValues.clear();
            for (int i = 0; i < defaultValues.length(); i++) {
                try {
                    selectedValues.add(new FilterSelectItem(defaultValues.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // On the superclass path the separator is still null here, so the constructor joins
            // these strings again once the separator is known.
            this.defaultValues = joinName(selectedValues, separator);
            this.defaultIds = joinId(selectedValues, separator);
        }
    }

    @Override
    public String getUrlKeyAndValue() {
        // Example: with param "tags" and ids 3 and 7 selected this gives "tags=3,7"; with nothing
        // selected it gives "tags=".
        return getUrlParam() + "=" + getStringIds();
    }

    @Override
    public void update(Observable observable, Object o) {
    }

    private boolean[] checkedItems() {
        // Runs parallel to valuesList: entry i is true when option i is in the selection by
        // reference.
        boolean[] checkedItems = new boolean[valuesList.size()];
        for (int i = 0; i < valuesList.size(); i++) {
            checkedItems[i] = selectedValues.contains(valuesList.get(i));
        }
        return checkedItems;
    }

    private static CharSequence[] valuesToCharSequanceArray(List<FilterSelectItem> valuesList) {
        CharSequence[] items = new CharSequence[valuesList.size()];
        for (int i = 0; i < valuesList.size(); i++) {
            items[i] = valuesList.get(i).getName();
        }
        return items;
    }

    /**
     * The result follows valuesList order, not the order of ids. Ids with no matching option are
     * dropped, and a repeated id selects its option once. Example: ids ["7","3","9"] against
     * options 3 and 7 give [3, 7].
     */
    private List<FilterSelectItem> getItemsByIdsString(String[] ids) {
        ArrayList<FilterSelectItem> selectedItem = new ArrayList<>();
        if (ids != null) {
            selectedItem.ensureCapacity(ids.length);
            for (FilterSelectItem itemValue : valuesList) {
                if (arrayContainsValue(ids, String.valueOf(itemValue.getId()))) {
                    selectedItem.add(itemValue);
                }
            }
        }
        return selectedItem;
    }

    /**
     * Compares as text, ignoring case; null entries are skipped.
     */
    private boolean arrayContainsValue(String[] array, String value) {
        boolean found= false;
        if (array != null && value != null) {
            for (String value1 : array) {
                if (value1 != null && value1.equalsIgnoreCase(value)) {
                    found= true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * The separator goes only between items. Example: names A and B with "," give "A,B", and an
     * empty or null list gives "".
     */
    private String joinName(List<FilterSelectItem> items, String token) {
        StringBuilder strBuilder = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                strBuilder.append(items.get(i).getName()).append(((i < items.size() - 1) ? token : ""));
            }
        }
        return strBuilder.toString();
    }

    /**
     * Joins the same way as joinName but over ids, and its output feeds getUrlKeyAndValue; for
     * example, ids 3 and 7 give "3,7".
     */
    private String joinId(List<FilterSelectItem> items, String token) {
        StringBuilder strBuilder = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                strBuilder.append(items.get(i).getId()).append(((i < items.size() - 1) ? token : ""));
            }
        }
        return strBuilder.toString();
    }

}
