package com.telsavio.gridview.app.module.baronweather.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavio.gridview.app.R;

/**
 * A {@link RelativeLayout} that displays a title and a text.
 */
class AlertDescriptionLayout extends RelativeLayout {

    /**
     * Both stay null until setInflater runs, so it must be called before setText or setTitle, or
     * those throw.
     */
    private TextView title;
    private TextView text;


    public AlertDescriptionLayout(Context context) {
        super(context);
    }

    public AlertDescriptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertDescriptionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the description layout into this view with the given inflater.
     *
     * @param inflater the inflater to use
     */
    public void setInflater(LayoutInflater inflater) {
        // Attaching to this view makes the inflated content a child of this layout, so the lookups
        // below find the two text views. Calling it again adds a second copy.
        inflater.inflate(R.layout.baron_alert_description_layout, this, true);
        title = (TextView) findViewById(R.id.alertDescription_TextView_title);
        text = (TextView) findViewById(R.id.alertDescription_TextView_text);
    }

    /**
     * Sets the text for the description.
     *
     * @param string the text.
     */
    public void setText(String string) {
        text.setText(string);
    }

    /**
     * Sets the title for the description.
     *
     * @param string the title.
     */
    public void setTitle(String string) {
        title.setText(string);
    }
}
