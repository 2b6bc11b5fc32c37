/*
 * Fetches the current AIRMETs and SIGMETs and draws each one as a coloured outline on the map.
 * Loading and refreshing both go through loadAirSigMets, whose callback passes a good answer to
 * showAirSigMets. That method clears the old outlines and the six hazard lists, sorts the answer
 * into them, and draws them group by group through addPolygons. The polygons list and the visible
 * flag are the state shared by drawing, setVisible and removePolygons. Unload cancels any pending
 * fetch before it clears the map.
 */
package com.bradanor.velocityweather.Map.AirSigMet;

import android.graphics.Color;
import android.util.Log;

import com.bradanor.velocityweather.Core.AirSigMet;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The AIRMETs and SIGMETs in force, outlined in their hazard's colour and grouped by hazard
 * (mountain obscuration, IFR, turbulence, icing, convective, volcanic ash). They are fetched again
 * on refresh.
 */
public class AirSigMetLayer extends Layer {

    private static final String TAG = "AirSigMetLayer";

    /**
     * One list per hazard, all refilled together by showAirSigMets on each good answer; the
     * getters hand out copies, so callers cannot change them.
     */
    private final List<AirSigMet> mtnObscnList = new ArrayList<>();
    private final List<AirSigMet> ifrList = new ArrayList<>();
    private final List<AirSigMet> turbList = new ArrayList<>();
    private final List<AirSigMet> iceList = new ArrayList<>();
    private final List<AirSigMet> convectiveList = new ArrayList<>();
    private final List<AirSigMet> ashList = new ArrayList<>();
    /**
     * Group switches, fixed at true here; addPolygons skips any group whose switch is false.
     */
    private final boolean mtnObscnVisible = true;
    private final boolean ifrVisible = true;
    private final boolean turbVisible = true;
    private final boolean iceVisible = true;
    private final boolean convectiveVisible = true;
    private final boolean ashVisible = true;
    /**
     * Every polygon this layer has on the map, so setVisible can toggle them and removePolygons
     * can take them off before a redraw or on unload.
     */
    private final List<Polygon> polygons = new ArrayList<>();
    /**
     * The fetch in flight, or null when none is pending; kept so a newer fetch or unload can
     * cancel it.
     */
    private RequestTextProduct request;
    /**
     * The last value given to setVisible; new polygons start with it, so a refresh while the layer
     * is hidden stays hidden.
     */
    private boolean visible = true;

    public boolean isMtnObscnVisible() {
        return mtnObscnVisible;
    }

    public List<AirSigMet> getMtnObscnList() {
        return new ArrayList<>(mtnObscnList);
    }

    public boolean isIFRVisible() {
        return ifrVisible;
    }

    public List<AirSigMet> getIFRList() {
        return new ArrayList<>(ifrList);
    }

    public boolean isTurbVisible() {
        return turbVisible;
    }

    public List<AirSigMet> getTurbList() {
        return new ArrayList<>(turbList);
    }

    public boolean isIceVisible() {
        return iceVisible;
    }

    public List<AirSigMet> getIceList() {
        return new ArrayList<>(iceList);
    }

    public boolean isConvectiveVisible() {
        return convectiveVisible;
    }

    public List<AirSigMet> getConvectiveList() {
        return new ArrayList<>(convectiveList);
    }

    public boolean isAshVisible() {
        return ashVisible;
    }

    public List<AirSigMet> getAshList() {
        return new ArrayList<>(ashList);
    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        loadAirSigMets();
    }

    @Override
    protected void layerDidUnload() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        removePolygons();
    }

    @Override
    protected void onRefresh() {
        loadAirSigMets();
    }

    @Override
    protected void setVisible(boolean visible) {
        this.visible = visible;
        for (Polygon polygon : polygons) {
            polygon.setVisible(visible);
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            // On LayerException the layer logs the message and offers no animation view, returning
            // null.
            return new AirSigMetAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    private void loadAirSigMets() {
        // Only one fetch is kept: a pending one is cancelled before the new request replaces it in
        // the field.
        if (request != null) {
            request.cancel();
        }
        request = VelocityWeatherAPI.getInstance().requestAirSigMets(new VelocityWeatherAPI.RequestAirSigMetsCallback() {
            @Override
            public void onResponse(List<AirSigMet> airSigMets, Throwable error) {
                // Cleared on any answer, so unload and the next load find nothing left to cancel.
                request = null;
                // An error or a null list leaves the current polygons and lists as they were.
                if (error != null || airSigMets == null) {
                    Log.d(TAG, "No AIRMETs/SIGMETs: " + (error != null ? error.getMessage() : "empty answer"));
                    return;
                }
                showAirSigMets(airSigMets);
            }
        });
    }

    private void showAirSigMets(List<AirSigMet> airSigMets) {
        // Old polygons and all six lists are cleared first, so each answer replaces the previous
        // set instead of adding to it.
        removePolygons();
        mtnObscnList.clear();
        ifrList.clear();
        turbList.clear();
        iceList.clear();
        convectiveList.clear();
        ashList.clear();
        for (AirSigMet airSigMet : airSigMets) {
            switch (airSigMet.getHazardType()) {
                case MOUNTAIN_OBSCURATION:
                    mtnObscnList.add(airSigMet);
                    break;
                case IFR:
                    ifrList.add(airSigMet);
                    break;
                case TURBULENCE:
                    turbList.add(airSigMet);
                    break;
                case ICING:
                    iceList.add(airSigMet);
                    break;
                case CONVECTIVE:
                    convectiveList.add(airSigMet);
                    break;
                case ASH:
                    ashList.add(airSigMet);
                    break;
                // Hazard types outside the six groups are dropped and not drawn.
                default:
                    break;
            }
        }
        // Drawn in the animation view's order, so later groups lie above earlier ones.
        addPolygons(mtnObscnVisible, mtnObscnList);
        addPolygons(ifrVisible, ifrList);
        addPolygons(turbVisible, turbList);
        addPolygons(iceVisible, iceList);
        addPolygons(convectiveVisible, convectiveList);
        addPolygons(ashVisible, ashList);
    }

    private void addPolygons(boolean groupVisible, List<AirSigMet> group) {
        if (!groupVisible) {
            return;
        }
        // Alpha follows the layer opacity, so 0.5 gives round(127.5) = 128; the hue comes from the
        // hazard's colour in MediaManager.
        float scale = getScale();
        int alpha = Math.round(255 * getOpacity());
        try {
            for (AirSigMet airSigMet : group) {
                // Fewer than three points cannot outline an area, so such entries stay in their
                // list but get no polygon.
                if (airSigMet.getCoordinates().size() < 3) {
                    continue;
                }
                int color = MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType());
                // Outline only, with a transparent fill, at the layer's z-index, starting with the
                // stored visibility.
                polygons.add(addPolygon(new PolygonOptions()
                        .addAll(airSigMet.getCoordinates())
                        .strokeColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)))
                        .strokeWidth(2 * scale)
                        .fillColor(Color.TRANSPARENT)
                        .zIndex(getZIndex())
                        .visible(visible)));
            }
        } catch (LayerException e) {
            // A LayerException stops the rest of this group; polygons already added stay in the
            // list, and the next group is still tried.
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Must run before the lists are refilled and on unload; once the list is cleared, nothing else
     * holds these polygons to remove them.
     */
    private void removePolygons() {
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
    }
}
