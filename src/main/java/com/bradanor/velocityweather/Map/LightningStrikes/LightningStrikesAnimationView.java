/*
 * Draws lightning strike icons over the map for the product instance currently shown.
 * prepareForAnimation asks VelocityWeatherAPI for strikes inside the layer's last visible region.
 * Each callback projects the strikes to screen pixels and files the list in the lightnings map
 * under the hash code of the instance's time. showAnimationFrame sets the current instance (only
 * when animated) and posts a redraw. onDraw then looks up that instance's list and draws it.
 * isExistAnimationFrame reports whether a frame's list has arrived, and onDestroy cancels the
 * requests made so far.
 */
package com.bradanor.velocityweather.Map.LightningStrikes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.bradanor.velocityweather.Core.LightningStrike;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LightningStrikesAnimationView extends AnimationView {

    /**
     * Per-strike draw record: the top-left pixel of the icon, whether the positive icon is used,
     * and an opacity from 0 to 1.
     */
    private class AnimationLightningStrike {
        public Point point;
        public boolean intensity;
        public float alpha = 1f;
    }

    // region Fields
    private boolean animated;
    private VisibleRegion lastVisibleRegion;
    private List<ProductInstance> productInstances;
    private List<RequestTextProduct> requests;
    private ProductInstance currentProductInstance;
    /**
     * Length of each frame's time window in minutes; the constructor overwrites it with the
     * layer's timestep.
     */
    private float timestep = 15f;
    private Projection projection;
    /**
     * Strike lists keyed by the hash code of ProductInstance.getTime(). Request callbacks write
     * them and onDraw reads them. Instances whose times share a hash code share one entry.
     */
    private Map<Integer, List<AnimationLightningStrike>> lightnings;
    private Bitmap positiveBitmap;
    private Bitmap negativeBitmap;
    private Paint lightningsAlphaPaint;
    // endregion

    // region Constructor
    public LightningStrikesAnimationView(Context context, LightningStrikesLayer layer, Projection projection) {
        super(context, layer);

        this.requests = new ArrayList<>();
        this.lightnings = new HashMap<>();
        this.lightningsAlphaPaint = new Paint();

        this.animated = layer.isAnimated();
        this.projection = projection;
        this.lastVisibleRegion = layer.getLastVisibleRegion();

        this.productInstances = layer.getProductInstances();
        this.timestep = layer.getTimestep();

        // The current instance is taken from the first element before the list is reversed, so
        // afterwards it sits at the end of the list.
        if (!this.productInstances.isEmpty()) {
            this.currentProductInstance = this.productInstances.get(0);
            Collections.reverse(this.productInstances);
        }

        this.positiveBitmap = LightningStrikesResources.getPositiveBitmap(context);
        this.negativeBitmap = LightningStrikesResources.getNegativeBitmap(context);
    }
    // endregion

    // region Methods
    @Override
    public void prepareForAnimation(List<ProductInstance> productInstances) {
        // Only instances dated at or before now get a request. Future ones get an empty list at
        // once, so they count as ready frames that draw nothing.
        long currentDate = System.currentTimeMillis();

        if (animated) {
            for (ProductInstance productInstance : productInstances) {
                if (currentDate >= productInstance.getDate().getTime()) {
                    Date endDate = productInstance.getDate();
                    // The window ends at the instance date and starts timestep minutes earlier: a
                    // timestep of 15 starts it 15 * 60000 = 900000 ms before.
                    Date startDate = new Date(productInstance.getDate().getTime() - (long) (timestep * 60000f));

                    RequestTextProduct requestLightningsTask = VelocityWeatherAPI.getInstance().requestLightningStrikes(this.lastVisibleRegion.farLeft, this.lastVisibleRegion.nearRight, startDate, endDate, new VelocityWeatherAPI.RequestLightningStrikesCallback() {
                        @Override
                        public void onResponse(List<LightningStrike> lightningLayer, Throwable error) {
                            List<AnimationLightningStrike> lightnings = new ArrayList<>();

                            if (lightningLayer != null && !lightningLayer.isEmpty() && error == null) {
                                for (LightningStrike s : lightningLayer) {
                                    Point point = projection.toScreenLocation(s.getCoordinate());
                                    // Shifts the point so the icon's bottom center sits on the
                                    // strike: left by half the width and up by the full height.
                                    // The positive icon's size is used for both icons.
                                    point.x -= positiveBitmap.getWidth() / 2;
                                    point.y -= positiveBitmap.getHeight();

                                    // Fades a strike by its distance in time from the frame date
                                    // at 0.005 per second. A strike 60 s old gets alpha 1 - 0.3 =
                                    // 0.7, and any strike 200 s or more away gets 0. The abs also
                                    // fades strikes dated after the frame.
                                    long diff = productInstance.getDate().getTime() - s.getDate().getTime();
                                    double diffSec = Math.abs(Math.floor(diff / 1000f));
                                    float alpha = Math.max(0f, (float) (1.0 - (0.005 * diffSec)));

                                    AnimationLightningStrike l = new AnimationLightningStrike();
                                    l.point = point;
                                    l.intensity = (s.getIntensity() > 0) ? true : false;
                                    l.alpha = alpha;
                                    lightnings.add(l);
                                }
                            }

                            // The list is stored even when it is empty or the request failed, so
                            // that frame still counts as existing and draws nothing.
                            LightningStrikesAnimationView.this.lightnings.put(productInstance.getTime().hashCode(), lightnings);
                        }
                    });

                    this.requests.add(requestLightningsTask);
                } else {
                    this.lightnings.put(productInstance.getTime().hashCode(), new ArrayList<AnimationLightningStrike>());
                }
            }
        } else {
            // Without animation there is one request with no time range, and the result is filed
            // under the current instance. It is stored only when non-empty and error-free;
            // otherwise isExistAnimationFrame stays false.
            RequestTextProduct requestLightningsTask = VelocityWeatherAPI.getInstance().requestLightningStrikes(this.lastVisibleRegion.farLeft, this.lastVisibleRegion.nearRight, new VelocityWeatherAPI.RequestLightningStrikesCallback() {
                @Override
                public void onResponse(List<LightningStrike> lightningLayer, Throwable error) {
                    if (lightningLayer != null && !lightningLayer.isEmpty() && error == null) {

                        List<AnimationLightningStrike> lightnings = new ArrayList<>();

                        for (LightningStrike s : lightningLayer) {
                            Point point = projection.toScreenLocation(s.getCoordinate());
                            point.x -= positiveBitmap.getWidth() / 2;
                            point.y -= positiveBitmap.getHeight();

                            AnimationLightningStrike l = new AnimationLightningStrike();
                            l.point = point;
                            l.intensity = (s.getIntensity() > 0) ? true : false;
                            l.alpha = 1f;
                            lightnings.add(l);
                        }

                        LightningStrikesAnimationView.this.lightnings.put(currentProductInstance.getTime().hashCode(), lightnings);
                    }
                }
            });

            this.requests.add(requestLightningsTask);
        }
    }

    @Override
    public void showAnimationFrame(final ProductInstance instance) {
        if (animated) {
            // When not animated, the current instance stays fixed, so every frame redraws the same
            // strikes.
            this.currentProductInstance = instance;
        }

        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    public boolean isExistAnimationFrame(ProductInstance instance) {
        // Animated mode checks the given instance; otherwise the argument is ignored and only the
        // fixed current instance matters.
        if (animated) {
            return this.lightnings.containsKey(instance.getTime().hashCode());
        } else {
            return this.currentProductInstance != null && this.lightnings.containsKey(this.currentProductInstance.getTime().hashCode());
        }
    }


    @Override
    protected void onDestroy() {
        // Every request made in prepareForAnimation is cancelled, including ones that have already
        // answered.
        for (RequestTextProduct productTask : this.requests) {
            productTask.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing while either icon is missing or recycled, because drawing a recycled
        // bitmap throws.
        if (this.positiveBitmap == null || this.positiveBitmap.isRecycled() || this.negativeBitmap == null || this.negativeBitmap.isRecycled()) {
            return;
        }

        if (this.currentProductInstance == null) {
            return;
        }

        List<AnimationLightningStrike> lightnings = this.lightnings.get(this.currentProductInstance.getTime().hashCode());

        if (lightnings != null) {
            for (AnimationLightningStrike l : lightnings) {
                // Converts alpha from the 0..1 range to the paint's 0..255 range; one paint is
                // reused for every strike.
                this.lightningsAlphaPaint.setAlpha((int) (l.alpha * 255.0f));
                // A positive intensity picks the positive icon; zero or negative picks the
                // negative one.
                canvas.drawBitmap(l.intensity ? this.positiveBitmap : this.negativeBitmap, l.point.x, l.point.y, this.lightningsAlphaPaint);
            }
        }
    }
    // endregion
}
