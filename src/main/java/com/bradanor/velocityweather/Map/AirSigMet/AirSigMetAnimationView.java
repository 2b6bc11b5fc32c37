/*
 * Draws the hazard polygons of an AirSigMet layer as an animation overlay. The constructor builds
 * one AnimationPolygon for each advisory, but only in the hazard categories the layer marks
 * visible at that moment. onDraw then paints that fixed list on every frame without rebuilding it.
 * Visibility flags, advisory lists, opacity and projection are read once, so later changes to the
 * layer show only in a newly built view.
 */
package com.bradanor.velocityweather.Map.AirSigMet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bradanor.velocityweather.Core.AirSigMet;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.PolyAlerts.AnimationPolygon;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link AirSigMetAnimationView} renders animations for the {@link AirSigMetLayer}
 */
final class AirSigMetAnimationView extends AnimationView {

    /**
     * A list of {@link AnimationPolygon} used to render each visible AirSigMet
     */
    private List<com.bradanor.velocityweather.Map.PolyAlerts.AnimationPolygon> animationPolygons;

    /**
     * Constructs {@link AirSigMetAnimationView} for the given {@link AirSigMetLayer} and builds {@link AnimationPolygon}s
     * for the {@link AirSigMet}s visible in the given {@link AirSigMetLayer}.
     *
     * @param context       {@link Context}, cannot be {@code null}
     * @param layer         {@link AirSigMetLayer}, cannot be {@code null}
     * @param mapProjection {@link Projection}, cannot be {@code null}
     */
    public AirSigMetAnimationView(Context context, final AirSigMetLayer layer, Projection mapProjection) {
        super(context, layer);
        // Categories are appended in a fixed order: mountain obscuration, IFR, turbulence, icing,
        // convective, then ash. onDraw walks the list in that order, so where polygons overlap,
        // later categories are painted over earlier ones.
        animationPolygons = new ArrayList<>();
        if (layer.isMtnObscnVisible()) {
            for (AirSigMet airSigMet : layer.getMtnObscnList()) {
                // Each polygon gets the advisory's coordinates, twice the view's scale, a colour
                // looked up by hazard type, a transparent colour and the layer opacity. Every
                // category below passes the same arguments and differs only in which visibility
                // flag and list it reads.
                animationPolygons.add(new com.bradanor.velocityweather.Map.PolyAlerts.AnimationPolygon(mapProjection, airSigMet.getCoordinates(), getScale() * 2,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }
        if (layer.isIFRVisible()) {
            for (AirSigMet airSigMet : layer.getIFRList()) {
                animationPolygons.add(new AnimationPolygon(mapProjection, airSigMet.getCoordinates(), getScale() * 2,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }
        if (layer.isTurbVisible()) {
            for (AirSigMet airSigMet : layer.getTurbList()) {
                animationPolygons.add(new AnimationPolygon(mapProjection, airSigMet.getCoordinates(), getScale() * 2,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }
        if (layer.isIceVisible()) {
            for (AirSigMet airSigMet : layer.getIceList()) {
                animationPolygons.add(new AnimationPolygon(mapProjection, airSigMet.getCoordinates(), getScale() * 2,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }
        if (layer.isConvectiveVisible()) {
            for (AirSigMet airSigMet : layer.getConvectiveList()) {
                animationPolygons.add(new AnimationPolygon(mapProjection, airSigMet.getCoordinates(), getScale() * 2,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }
        if (layer.isAshVisible()) {
            for (AirSigMet airSigMet : layer.getAshList()) {
                animationPolygons.add(new AnimationPolygon(mapProjection, airSigMet.getCoordinates(), getScale() * 2,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fill is drawn before stroke so that each outline stays visible on top of its own fill.
        for (AnimationPolygon animationPolygon : animationPolygons) {
            canvas.drawPath(animationPolygon.path, animationPolygon.fillPaint);
            canvas.drawPath(animationPolygon.path, animationPolygon.strokePaint);
        }
    }

}
