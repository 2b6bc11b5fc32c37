/*
 * Base class for filter widgets built from one JSON definition. It reads the shared keys (type,
 * id, URL parameter, label, required flag and default) and keeps the inflated view, an error flag
 * and a value-change observable. Subclasses supply the view, the value and its URL form: getView
 * inflates through getLayoutFromId, and invalidate re-runs getView on the kept view. The
 * constructor passes the default to the abstract setDefaultValueFromJson before any subclass field
 * initializer or constructor body runs. Subclasses publish user changes as the filter id plus its
 * value through getObserver, and because the class is an Observer, subclasses can react in update.
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.IllegalValueExeption;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullContextException;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.NullViewException;
import com.telsavio.gridview.app.module.externalservices.base.exceptions.RequiredException;
import com.telsavio.gridview.app.module.externalservices.base.filters.FilterValueChangedObserver;

import java.util.HashMap;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Filter<T> implements Observer {
    private static final String JSON_OBJECT_URL_PARAM = "urlParam";
    private static final String JSON_TYPE = "type";
    private static final String JSON_REQUIRED = "required";
    private static final String JSON_TYPE_ID = "id";
    private static final String JSON_DEFAULT = "default";
    private static final String JSON_LABEL = "label";
    private String label;
    private String type;
    private int id;
    private String urlParam;
    private boolean required;
    protected View view;
    private FilterValueChangedObserver observer;
    private Context context;
    private boolean error;

    private FilterCallback callback;

    /**
     * A null definition leaves every field at its zero value and also leaves context and observer
     * null, so getLayoutFromId then throws NullContextException and getObserver returns null.
     */
    public Filter(Context context, JSONObject filterJsonDefinition, FilterCallback callback) throws JSONException {
        if (filterJsonDefinition != null) {
            if (filterJsonDefinition.has(JSON_TYPE)) {
                setType(filterJsonDefinition.getString(JSON_TYPE));
            }

            if (filterJsonDefinition.has(JSON_TYPE_ID)) {
                setId(filterJsonDefinition.getInt(JSON_TYPE_ID));
            }

            if (filterJsonDefinition.has(JSON_OBJECT_URL_PARAM)) {
                setUrlParam(filterJsonDefinition.getString(JSON_OBJECT_URL_PARAM));
            }

            if (filterJsonDefinition.has(JSON_LABEL)) {
                setLabel(filterJsonDefinition.getString(JSON_LABEL));
            }

            if (filterJsonDefinition.has(JSON_REQUIRED)) {
                setRequired(filterJsonDefinition.getBoolean(JSON_REQUIRED));
            }

            // The default is read last, after id, URL parameter and label are set; the subclass
            // override runs here, before that subclass's own fields are initialized.
            if (filterJsonDefinition.has(JSON_DEFAULT)) {
                setDefaultValueFromJson(filterJsonDefinition.get(JSON_DEFAULT));
            }

            // The filter registers itself on its own observable, and finalize removes that
            // registration.
            observer = new FilterValueChangedObserver();
            observer.addObserver(this);
            this.context = context;
        }
        this.callback = callback;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    String getUrlParam() {
        return urlParam;
    }

    public Context getContext() {
        return context;
    }

    private void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    FilterValueChangedObserver getObserver() {
        return observer;
    }

    View getLayoutFromId(int layoutId) throws NullContextException {
        if (context == null){
            throw new NullContextException("Context is null");
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing a null root means the layout's root layout parameters are not applied; the
        // caller keeps the returned view.
        return inflater.inflate(layoutId, null);
    }

    /**
     * The flag is set even when there is no view or no txvError, so isError can report true before
     * anything is shown.
     */
    void setErrorMsg () {
        if (view != null && view.findViewById(R.id.txvError) != null) {
            ((TextView) view.findViewById(R.id.txvError)).setText(R.string.errFilterMsg);
            view.findViewById(R.id.txvError).setVisibility(View.VISIBLE);
        }
        error = true;
    }
    /**
     * Empties and hides the error text and clears the flag, undoing setErrorMsg.
     */
    void setEmptyErrorMsg () {
        if (view != null && view.findViewById(R.id.txvError) != null) {
            ((TextView) view.findViewById(R.id.txvError)).setText("");
            view.findViewById(R.id.txvError).setVisibility(View.GONE);
        }
        error = false;
    }

    public boolean isError() {
        return error;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (observer != null) {
            observer.deleteObserver(this);
        }
    }

    public abstract View getView();

    /**
     * Declares the three failures a subclass may raise: an illegal value, a missing view and an
     * empty required value.
     */
    public abstract T getValue() throws IllegalValueExeption, NullViewException, RequiredException;

    public abstract void setValue(HashMap<String, String> obj);

    /**
     * This is called from the constructor, so overrides cannot rely on subclass field initializers
     * having run, and any field an override sets must have no initializer.
     */
    abstract void setDefaultValueFromJson(Object defaultValue);

    public abstract String getUrlKeyAndValue();

    public abstract void reset();

    /**
     * Subclasses reuse an already inflated view, so this refreshes its content rather than
     * creating a new one.
     */
    public void invalidate () {
        view = getView();
    }

    FilterCallback getCallback() {
        return callback;
    }

}
