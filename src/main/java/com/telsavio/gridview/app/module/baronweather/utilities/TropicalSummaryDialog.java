/*
 * Shows one tropical storm point in a dialog. The constructor inflates the layout and finds the
 * six value views, and setParameters fills each view from a TropicalPoint. When a value is
 * missing, a dash fallback is written instead, so every field is overwritten on each call and no
 * text from a previous point remains.
 */
package com.telsavio.gridview.app.module.baronweather.utilities;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Core.Units;
import com.telsavio.gridview.app.R;

import java.util.Locale;

public class TropicalSummaryDialog extends Dialog {
    private final TextView name;
    private final TextView category;
    private final TextView location;
    private final TextView windSpeed;
    private final TextView gust;
    private final TextView time;

    public TropicalSummaryDialog(Context context) {
        super(context);

        setContentView(R.layout.baron_tropical_summary_dialog);
        setCanceledOnTouchOutside(true);

        name = (TextView) findViewById(R.id.tropicalSummary_TextView_NameValue);
        category = (TextView) findViewById(R.id.tropicalSummary_TextView_CategoryValue);
        location = (TextView) findViewById(R.id.tropicalSummary_TextView_LocationValue);

        // The wind speed and gust values go into these two views, set in setParameters below.
        windSpeed = (TextView) findViewById(R.id.tropicalSummary_TextView_WindSpeedOvercast);
        gust = (TextView) findViewById(R.id.tropicalSummary_TextView_GustOvercast);

        time = (TextView) findViewById(R.id.tropicalSummary_TextView_Time);
    }

    public void setParameters(TropicalPoint tropicalPoint) {
        if (tropicalPoint.getName() != null) {
            name.setText(tropicalPoint.getName());
        } else {
            // A storm without a name is shown as "Untitled" rather than left blank.
            name.setText("Untitled");
        }

        if (tropicalPoint.getClassificationText() != null) {
            category.setText(tropicalPoint.getClassificationText());
        } else {
            category.setText("—");
        }

        // Coordinates are shown as whole degrees with hemisphere letters: abs first, then the cast
        // truncates, so latitude 25.7 and longitude -80.3 give "25N 80W". Only values above zero
        // get N or E, so a latitude of 0 is labelled S and a longitude of 0 is labelled W.
        if (tropicalPoint.getCoordinate() != null) {
            location.setText(String.format(Locale.US, "%d%s %d%s",
                    (int)Math.abs(tropicalPoint.getCoordinate().latitude), tropicalPoint.getCoordinate().latitude > 0 ? "N" : "S",
                    (int)Math.abs(tropicalPoint.getCoordinate().longitude), tropicalPoint.getCoordinate().longitude > 0 ? "E" : "W"));
        } else {
            location.setText("—");
        }

        if (tropicalPoint.getWindMaxSustained() != null) {
            // Sustained wind and gust are both described in metres per second and miles per hour.
            windSpeed.setText(tropicalPoint.getWindMaxSustained().getDescription(Units.MeterPerSecond, Units.MilePerHour));
        } else {
            windSpeed.setText(   "—");
        }

        if (tropicalPoint.getWindGust() != null) {
            gust.setText(tropicalPoint.getWindGust().getDescription(Units.MeterPerSecond, Units.MilePerHour));
        } else {
            gust.setText("—");
        }

        // The check uses getTime, but the text shown comes from getStringDate.
        if (tropicalPoint.getTime() != null) {
            time.setText(tropicalPoint.getStringDate());
        } else {
            time.setText("— : —");
        }
    }
}
