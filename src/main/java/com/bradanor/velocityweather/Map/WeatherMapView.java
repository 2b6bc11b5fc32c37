package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.MapView;

/**
 * The map view of a {@link WeatherMapExt}: a Google map with the layers' animation views laid
 * over it while the map animates.
 */
public class WeatherMapView extends MapView {

    public WeatherMapView(Context context) {
        super(context);
    }

    public WeatherMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lays the view over the whole map, above the views added before it. It is measured and laid
     * out at once, so it knows its size before the first layout pass.
     */
    void addAnimationView(AnimationView view) {
        int width = getWidth();
        int height = getHeight();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void removeAnimationView(View view) {
        removeView(view);
    }
}
