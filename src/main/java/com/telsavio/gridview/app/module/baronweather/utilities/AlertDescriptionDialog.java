package com.telsavio.gridview.app.module.baronweather.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bradanor.velocityweather.Core.Alert;

import java.util.List;

/**
 * A {@link Dialog} class that shows the description of the alerts supplied.
 */
public class AlertDescriptionDialog extends Dialog {

    /**
     * Constructs the {@link AlertDescriptionDialog} with the {@link Alert} descriptions supplied.
     *
     * @param context context.
     * @param alerts  list of {@link Alert}s to retrieve the description for.
     */
    public AlertDescriptionDialog(Context context, List<Alert> alerts) {
        super(context);

        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);

        ScrollView scrollView = new ScrollView(context);
        setContentView(scrollView);


        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds a single child, so every alert row goes into this vertical layout.
        scrollView.addView(linearLayout);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // An empty list gives an empty dialog; a null list throws.
        for (Alert alert : alerts) {
            AlertDescriptionLayout alertDescriptionLayout = new AlertDescriptionLayout(context);
            alertDescriptionLayout.setInflater(inflater);
            alertDescriptionLayout.setText(alert.getText());
            // Builds a two-line uppercase title: the alert type, then "UNTIL" followed by the end
            // time.
            alertDescriptionLayout.setTitle(String.format("%s\nUntil %s", alert.getType(), alert.getValidEnd()).toUpperCase());
            linearLayout.addView(alertDescriptionLayout);
        }
    }
}
