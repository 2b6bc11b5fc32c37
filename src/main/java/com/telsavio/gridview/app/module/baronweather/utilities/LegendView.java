/*
 * Shows a colour scale. It inflates a layout holding a bar and low/high labels, paints the bar
 * with a horizontal gradient of the legend's colours, and labels the ends from the first and last
 * legend items. All three constructors run init, so the views exist before setLegend is called.
 */
package com.telsavio.gridview.app.module.baronweather.utilities;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Legend;
import com.telsavio.gridview.app.R;

public class LegendView extends RelativeLayout {
    private View legendView;
    private TextView legendLow;
    private TextView legendHigh;

    public LegendView(Context context) {
        super(context);
        init(context);
    }

    public LegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LegendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates into this view with attachToRoot true, so the lookups below search the layout that
     * was just added.
     */
    private void init(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.baron_legend_layout, this, true);

        legendView = findViewById(R.id.legend_View_legendView);
        legendLow = (TextView) findViewById(R.id.legend_TextView_low);
        legendHigh = (TextView) findViewById(R.id.legend_TextView_high);
    }

    public void setLegend(final Legend legend) {
        // The drawable calls this factory with its own size, so the gradient spans the bar's real
        // width. With null positions the colours are spread evenly, and CLAMP keeps the edge
        // colours past the ends.
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, width, 0, legend.getColors(), null, Shader.TileMode.CLAMP);
            }
        };
        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new RectShape());
        paint.setShaderFactory(shaderFactory);
        paint.setDither(true);
        legendView.setBackgroundDrawable(paint);

        // The items list must not be empty, or get(0) throws. With a single item, both labels use
        // that item. A value containing "Undefined" or "N/A" is replaced by "Low" here and by
        // "High" for the last item.
        Legend.LegendItem item = legend.getItems().get(0);
        if (item.value.contains("Undefined") || item.value.contains("N/A")) {
            legendLow.setText("Low");
        } else {
            legendLow.setText(item.value);
        }
        item = legend.getItems().get(legend.getItems().size() - 1);
        if (item.value.contains("Undefined") || item.value.contains("N/A")) {
            legendHigh.setText("High");
        } else {
            legendHigh.setText(item.value);
        }
    }
}
