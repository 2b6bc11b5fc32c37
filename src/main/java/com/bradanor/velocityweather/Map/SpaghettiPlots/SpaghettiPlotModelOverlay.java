/*
 * Draws one spaghetti-plot model on the map through its layer: a round marker at the first point,
 * a text label marker at the last point, a thin coloured polyline through every point, and a wider
 * white polyline hidden behind it. The constructor builds all of these once, and only when the
 * model has more than two points; otherwise every map object stays null and the other methods
 * leave it alone. setSelected toggles a highlighted state that reveals the white line, lifts the
 * main line, swaps the first marker's icon and adds markers on the intermediate points. remove
 * takes everything the overlay added off the map.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

final class SpaghettiPlotModelOverlay {
    private SpaghettiPlotModel model;

    private Marker firstMarker;
    private Marker lastMarker;
    /**
     * Markers on the intermediate points, where index i holds point i + 1; the list is filled only
     * while selected and is emptied on deselection or remove.
     */
    private List<Marker> otherMarkers = new ArrayList<>();

    private Polyline mainPolyline;
    private Polyline backgroundPolyline;
    /**
     * Default drawing order, overwritten in the constructor by the layer's z-index and reused when
     * deselecting.
     */
    private float zIndex = 0.7F;
    private BitmapDescriptor shownMarkerBitmapDescriptor;
    private BitmapDescriptor selectedMarkerBitmapDescriptor;

    private boolean selected = false;
    SpaghettiPlotLayer layer;

    public SpaghettiPlotModelOverlay(SpaghettiPlotLayer layer, SpaghettiPlotModel model) {
        this.layer = layer;
        this.model = model;
        this.zIndex = layer.getZIndex();
        float scale = layer.getScale();

        // Marker icons are square because both sizes are 15 times the layer scale, so a scale of 2
        // gives 30 by 30 pixels.
        int dim = (int) (15 * scale);
        int linewidth = (int) (15 * scale);

        List<SpaghettiPlotPoint> points = model.getPoints();

        if (points != null) {
            try {
                // Models with zero, one or two points get no markers or lines at all.
                if (points.size() > 2) {
                    this.shownMarkerBitmapDescriptor = SpaghettiResources.getMarkerBitmapDescriptor(dim, linewidth, model.color, false, scale);
                    this.selectedMarkerBitmapDescriptor = SpaghettiResources.getMarkerBitmapDescriptor(dim, linewidth, model.color, true, scale);


                    SpaghettiPlotPoint firstPoint = points.get(0);
                    this.firstMarker = layer.addMarker(new MarkerOptions()
                            .position(firstPoint.coordinate)
                            .visible(true)
                            .anchor(.5f, .5f)
                            .icon(this.shownMarkerBitmapDescriptor)
                            .title(model.getCode()));

                    SpaghettiPlotPoint lastPoint = points.get(points.size() - 1);
                    // The label shows model.name on a background darkened from the model colour,
                    // and it is as tall as the marker icon.
                    BitmapDescriptor textIcon = SpaghettiResources.getTextBitmapDescriptor(linewidth, this.getDarkerColorforColor(model.color), model.name);
                    this.lastMarker = layer.addMarker(new MarkerOptions()
                            .position(lastPoint.coordinate)
                            .visible(true)
                            .anchor(.5f, .5f)
                            .icon(textIcon)
                            .title(model.getCode()));

                    PolylineOptions options = new PolylineOptions();
                    options.zIndex(this.zIndex);
                    options.width(2 * scale);
                    // A colour value of 0 falls back to a fixed default colour.
                    options.color((model.color == 0 ? Color.parseColor("#C82D71AD") : model.color));

                    for (SpaghettiPlotPoint point : points) {
                        options.add(point.coordinate);
                    }

                    this.mainPolyline = layer.addPolyline(options);

                    // The same options object, still holding every point, is reused for the white
                    // background line; only its z-index, width and colour change.
                    options.zIndex(this.zIndex + Float.MIN_VALUE);
                    options.width(4 * scale);
                    options.color(Color.WHITE);
                    this.backgroundPolyline = layer.addPolyline(options);
                    // The white line is twice as wide as the main one and shows only while
                    // selected, which draws an outline around the main line.
                    this.backgroundPolyline.setVisible(false);
                }
            } catch (LayerException e) {
                e.printStackTrace();
            }
        }
    }

    public SpaghettiPlotModel getModel() {
        return this.model;
    }

    public Polyline getPolyline() {
        return this.mainPolyline;
    }

    /**
     * Subtracts 100 from each channel, clamps at 0, and returns an opaque colour, so the alpha
     * channel is dropped. Example: red 48, green 128, blue 192 becomes 0, 28, 92.
     */
    public int getDarkerColorforColor(int color) {
        int red = Color.red(color) - 100 > 0 ? Color.red(color) - 100 : 0;
        int green = Color.green(color) - 100 > 0 ? Color.green(color) - 100 : 0;
        int blue = Color.blue(color) - 100 > 0 ? Color.blue(color) - 100 : 0;
        return Color.rgb(red, green, blue);
    }

    /**
     * Null checks cover models that drew nothing. Only the intermediate list is cleared; the other
     * fields keep their removed objects.
     */
    public void remove() {

        if (this.mainPolyline != null) {
            this.mainPolyline.remove();
        }
        if (this.backgroundPolyline != null) {
            this.backgroundPolyline.remove();
        }
        if (this.firstMarker != null) {
            this.firstMarker.remove();
        }
        if (this.lastMarker != null) {
            this.lastMarker.remove();
        }

        for (Marker m : this.otherMarkers) {
            if (m != null) {
                m.remove();
            }
        }

        this.otherMarkers.clear();
    }

    /**
     * Does nothing when the state is unchanged, so repeated selections don't add a second set of
     * intermediate markers.
     */
    public void setSelected(Boolean Selected) {
        if (this.selected != Selected) {
            this.selected = Selected;

            if (Selected) {
                if (this.backgroundPolyline != null) {
                    this.backgroundPolyline.setVisible(true);
                }

                if (this.mainPolyline != null) {
                    // Lifts the main line to a fixed high z-index so it draws above other plots
                    // and over its white outline.
                    this.mainPolyline.setZIndex(1000.0F);
                }

                if (this.firstMarker != null) {
                    this.firstMarker.setIcon(this.selectedMarkerBitmapDescriptor);
                }

                if (this.otherMarkers.isEmpty()) {
                    List<SpaghettiPlotPoint> points = model.getPoints();

                    // Markers are created only for points 1 through size − 2, because the two ends
                    // already have markers; a model with 5 points gets 3. A failed add is logged
                    // and skipped.
                    for (int i = 1; i < points.size() - 1; i++) {
                        SpaghettiPlotPoint point = points.get(i);

                        try {
                            this.otherMarkers.add(layer.addMarker(new MarkerOptions()
                                    .position(point.coordinate)
                                    .visible(true)
                                    .anchor(.5f, .5f)
                                    .icon(this.selectedMarkerBitmapDescriptor)
                                    .title(this.model.getCode())));

                        } catch (LayerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (this.backgroundPolyline != null) {
                    this.backgroundPolyline.setVisible(false);
                }

                if (this.mainPolyline != null) {
                    this.mainPolyline.setZIndex(this.zIndex + Float.MIN_VALUE);
                }

                if (this.firstMarker != null) {
                    this.firstMarker.setIcon(this.shownMarkerBitmapDescriptor);
                }

                // Intermediate markers are removed and forgotten, so the next selection builds
                // them again.
                for (Marker m : this.otherMarkers) {
                    m.remove();
                }
                this.otherMarkers.clear();
            }
        }
    }

    /**
     * Maps a clicked marker back to its model point, or returns null when the marker belongs to
     * another overlay. Example: the third intermediate marker sits at index 2 of the list and
     * yields point 3.
     */
    public SpaghettiPlotPoint getSpaghettiPlotPointByMarker(Marker marker) {
        if (this.firstMarker != null && this.firstMarker.equals(marker)) {
            return this.model.getPoints().get(0);
        } else if (this.lastMarker != null && this.lastMarker.equals(marker)) {
            return this.model.getPoints().get(this.model.getPoints().size() - 1);
        } else if (otherMarkers.contains(marker)) {
            // intermediate markers start at the second point
            return this.model.getPoints().get(this.otherMarkers.indexOf(marker) + 1);
        }

        return null;
    }

    /**
     * Leaves the white background line as it is, so that line's visibility follows selection only.
     */
    public void setVisible(boolean visible) {
        if (this.firstMarker != null) {
            this.firstMarker.setVisible(visible);
        }

        if (this.lastMarker != null) {
            this.lastMarker.setVisible(visible);
        }

        for (Marker marker : this.otherMarkers) {
            marker.setVisible(visible);
        }

        if (this.mainPolyline != null) {
            this.mainPolyline.setVisible(visible);
        }
    }
}
