/*
 * Shows a list of items as clustered markers on a Google map and opens the host activity's detail
 * screen when one is tapped. Items arrive through setArguments, and the map arrives asynchronously
 * in onMapReady. Both paths call placePropertiesOnMap, which does nothing until the map, the items
 * and the activity are all present, so either may come first. That method drops items without
 * coordinates, fans out items that share identical coordinates, centers the camera and hands the
 * result to a fresh ClusterManager with a custom renderer. The lifecycle overrides forward each
 * event to the MapView, which needs them to draw.
 */
package com.telsavio.gridview.app.module.externalservices.base.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseResultActivity;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.OnItemClickListener;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.OnMapLoadedCallback;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;
import com.telsavio.gridview.app.module.externalservices.base.popups.GridItemPopup;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Subclasses only supply the popup title. The hosting activity must be a BaseResultActivity,
 * because marker clicks cast getActivity() to it.
 */
public abstract class MapFragment<T extends BaseItem> extends Fragment {

    /**
     * Divisor used to spread out markers at the same location
     */
    private static final int DIVISOR_FOR_COORDINATE = 20000;

    /**
     * Google maps object.
     */
    GoogleMap googleMap;

    /**
     * The view to display the map.
     */
    MapView mapView;

    /**
     * Default latitude.
     */
    private double defaultLatitudeFromBbe;

    /**
     * Default longitude.
     */
    private double defaultLongitudeFromBbe;

    /**
     * Button to toggle satellite layer.
     */
    private ImageView btnToggleLayer;

    /**
     * The items to show on the map.
     */
    ArrayList<T> items;

    /**
     * The callback to call when map is loaded and could be displayed.
     */
    private OnMapLoadedCallback onMapLoadedCallback;

    /**
     * Replaces the item list whenever the bundle holds a non-null "bundleItems" entry; other
     * bundles leave the current items untouched. Drawing is attempted at once, and if the map is
     * not ready yet, onMapReady draws these items later.
     */
    @Override
    public void setArguments(Bundle arguments) {
        if (arguments != null &&
                arguments.containsKey("bundleItems") &&
                arguments.getSerializable("bundleItems") != null) {
            items = (ArrayList<T>) arguments.getSerializable("bundleItems");

            // Place properties
            placePropertiesOnMap();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_base_map, container, false);
        mapView = (MapView) rootView.findViewById(R.id.mapview);
        try {
            // The default center comes from two stored strings. Any exception while reading or
            // parsing them, such as a missing or non-numeric value, sets both to 0. These defaults
            // set the first camera position and are the fallback center when no item has usable
            // coordinates.
            defaultLatitudeFromBbe = Double.parseDouble(SharedPreferencesUtils.getString(getContext(), "enter2", "latitude"));
            defaultLongitudeFromBbe = Double.parseDouble(SharedPreferencesUtils.getString(getContext(), "enter2", "longitude"));
        } catch (Exception e) {
            defaultLatitudeFromBbe = 0d;
            defaultLongitudeFromBbe = 0d;
        }

        btnToggleLayer = (ImageView) rootView.findViewById(R.id.btnToggleLayer);

        // Switches between the satellite and normal map types. A tap before the map is ready does
        // nothing, because googleMap is still null.
        btnToggleLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap != null) {
                    if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    } else {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                }
            }
        });

        // The MapView must receive onCreate before getMapAsync. The override methods below pass on
        // the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap currentGoogleMap) {
                // Storing the map here is what lets placePropertiesOnMap and the layer toggle
                // start working.
                googleMap = currentGoogleMap;

                googleMap.getUiSettings().setAllGesturesEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(true);
                googleMap.setMyLocationEnabled(true);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // If the fragment lost its activity before the map arrived, setup stops here. The
                // markers are not drawn and onMapLoadedCallback is not called.
                if (getActivity() != null) {
                    MapsInitializer.initialize(getActivity());

                    // Starts at the stored default position at zoom 10. If items are already
                    // present, placePropertiesOnMap recenters at once on them at zoom 14.
                    final int zoom = 10;
                    LatLng camera = new LatLng(defaultLatitudeFromBbe, defaultLongitudeFromBbe);
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                            camera,
                            zoom);

                    googleMap.animateCamera(cameraUpdate);

                    placePropertiesOnMap();

                    // Runs only after the markers for any current items have been placed, so a
                    // listener can rely on the map being fully set up.
                    if (onMapLoadedCallback != null) {
                        onMapLoadedCallback.onMapLoaded();
                    }

                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exceptions from the MapView are printed and swallowed, so a map failure does not crash
        // the resume.
        try {
            if (mapView != null)
                mapView.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapView != null)
                mapView.onPause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's own state is saved into the same bundle that onCreateView later passes back to
        // mapView.onCreate.
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed with the view, and both references are cleared. A later
        // setArguments then finds googleMap null and skips drawing onto a map that no longer
        // exists.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        googleMap = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Spread markers that are in exactly the same position to avoid beeing showed only one.
     *
     * @param currents The original list of items.
     * @return the list of items with same-place items spread out.
     */
    private List<T> newListWithRandomPlaceIfLocationIsNearAnother(List<T> currents) {
        //sort items by location
        Collections.sort(currents, new Comparator<BaseItem>() {
            // Orders by latitude, then longitude, so that items with identical coordinates end up
            // next to each other. getItemsGroupBySameLocation depends on that order. The caller
            // passes a copy, so the order of the items field is left as it was.
            @Override
            public int compare(BaseItem t1, BaseItem t2) {
                int compareResult = Double.compare(t1.getLatitude(), t2.getLatitude());

                if (compareResult == 0) {
                    compareResult = Double.compare(t1.getLongitude(), t2.getLongitude());
                }

                return compareResult;
            }
        });

        //group items by same/near location. Each list of items contains items in exactly the same places. We need to separate items slightly in order to show all of them
        List<List<T>> listGroupedByLocation = getItemsGroupBySameLocation(currents);

        // Changes the coordinates on the item objects themselves. The same objects are held by the
        // items field.
        editItemsGroupByAroundLocation(listGroupedByLocation);

        // Flattening the groups gives back every input item, in sorted order, with the shared
        // positions now spread out.
        currents = getNewItemsListFromGroupedBy(listGroupedByLocation);

        return currents;
    }

    /**
     * Gets a new list with all items edited (spreaded at least)
     *
     * @param listGroupedByLocation the list of list of items grouped by location.
     * @return the list of items with their coord modified.
     */
    private List<T> getNewItemsListFromGroupedBy(List<List<T>> listGroupedByLocation) {
        // Concatenates the groups in order, so the result holds as many items as the grouped
        // input.
        List<T> items = new ArrayList<>();
        for (List<T> currentItems : listGroupedByLocation) {
            items.addAll(currentItems);
        }
        return items;
    }

    private void editItemsGroupByAroundLocation(List<List<T>> listGroupedByLocation) {
        //foreach group over 1 item, separate there items from their exact location with some little spaces between items
        for (List<T> currentItems : listGroupedByLocation) {
            if (currentItems.size() > 1) {
                // Integer division spreads the angles. Three items get a step of 120, at 0, 120
                // and 240 degrees. Seven items get 51, so the last one sits at 306. A group of
                // more than 360 items gets a step of 0, and then every member receives the same
                // offset.
                int degreesBetweenItems = 360 / currentItems.size();
                int degreesCounter = 0;

                for (T item : currentItems) {
                    //place each item on a small circle around the shared point, evenly spaced by angle
                    item.setLongitude(item.getLongitude() + (Math.cos(Math.toRadians(degreesCounter)) / DIVISOR_FOR_COORDINATE));
                    // The offset radius is 1/20000 of a degree. For two items at (10, 20), the
                    // first moves to longitude 20.00005 and the second to 19.99995, and their
                    // latitude stays about 10.
                    item.setLatitude(item.getLatitude() + (Math.sin(Math.toRadians(degreesCounter)) / DIVISOR_FOR_COORDINATE));
                    degreesCounter += degreesBetweenItems;
                }
            }
        }
    }

    /**
     * Gets grouped items (each group have the same coords).
     *
     * @param currents The current list of items to group.
     * @return Grouped items.
     */
    private List<List<T>> getItemsGroupBySameLocation(List<T> currents) {
        List<List<T>> listGroupedByLocation = new ArrayList<>();

        // i marks the start of a run of equal coordinates. The inner loop collects items until the
        // first differing one, then moves i there. When the inner loop reaches the end, the outer
        // loop stops. For latitudes [1, 1, 2] this gives the groups [a, b] and [c]. Only exact
        // equality counts, and an empty list gives no groups.
        for (int i = 0; i < currents.size(); ) {
            List<T> subList = new ArrayList<>();
            int j;
            for (j = i; j < currents.size(); j++) {
                if (currents.get(i).getLatitude() != currents.get(j).getLatitude() ||
                        currents.get(i).getLongitude() != currents.get(j).getLongitude()) {
                    i = j;
                    break;
                }
                subList.add(currents.get(j));
            }

            listGroupedByLocation.add(subList);

            if (j == currents.size()) {
                break;
            }
        }

        return listGroupedByLocation;
    }

    /**
     * Removes items what have a latitude or a longitude with value zero.
     *
     * @param list the original list of items.
     * @return the new list without the invalid items.
     */
    private List<T> removeItemWithoutLocation(List<T> list) {
        // Works on a copy, so the caller's list keeps its size. The index advances only when
        // nothing was removed, because a removal shifts the next item into the current slot. An
        // item exactly on the equator or on the prime meridian counts as having no location and is
        // also dropped.
        List<T> newTempList = new ArrayList<>(list);

        for (int c = 0; c < newTempList.size(); ) {
            if (newTempList.get(c).getLatitude() == 0d || newTempList.get(c).getLongitude() == 0d) {
                newTempList.remove(c);
            } else {
                c++;
            }
        }

        return newTempList;
    }

    /**
     * Gets the middle latitude from all the coordinates of items
     *
     * @param list list of items.
     * @return the middle latitude.
     */
    private double getMiddleLatitude(List<T> list) {
        // Returns the midpoint between the smallest and largest latitude, not the mean. For
        // latitudes 40, 42 and 41 it returns 41. A null or empty list returns the stored default
        // latitude.
        double min = defaultLatitudeFromBbe;
        double max = defaultLatitudeFromBbe;

        if (list != null && list.size() > 0) {
            min = list.get(0).getLatitude();
            max = list.get(0).getLatitude();

            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).getLatitude() > max) {
                    max = list.get(i).getLatitude();
                } else if (list.get(i).getLatitude() < min) {
                    min = list.get(i).getLatitude();
                }
            }
        }

        return (max + min) / 2;
    }

    /**
     * Gets the middle longitude from all the coordinates of items
     *
     * @param list list of items.
     * @return the middle longitude.
     */
    private double getMiddleLongitude(List<T> list) {
        // Same midpoint rule as getMiddleLatitude, applied to longitudes. A null or empty list
        // falls back to the stored default longitude.
        double min = defaultLongitudeFromBbe;
        double max = defaultLongitudeFromBbe;

        if (list != null && list.size() > 0) {
            min = list.get(0).getLongitude();
            max = list.get(0).getLongitude();

            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).getLongitude() > max) {
                    max = list.get(i).getLongitude();
                } else if (list.get(i).getLongitude() < min) {
                    min = list.get(i).getLongitude();
                }
            }
        }

        return (max + min) / 2;
    }


    /**
     * Each call clears every marker and builds a new ClusterManager, so markers and listeners from
     * an earlier call are discarded rather than added to. Any exception during drawing is printed
     * and stops the drawing, leaving the map in whatever state it had reached.
     */
    private synchronized void placePropertiesOnMap() {
        if (googleMap != null && items != null && getActivity() != null) {
            try {
                googleMap.clear();

                ClusterManager<T> mClusterManager = new ClusterManager<T>(getContext(), googleMap);

                mClusterManager.clearItems();

                // Routing these map events through the manager lets it recluster on camera moves
                // and pass marker and info-window taps on to the listeners set below.
                googleMap.setOnCameraChangeListener(mClusterManager);
                googleMap.setOnMarkerClickListener(mClusterManager);
                googleMap.setOnInfoWindowClickListener(mClusterManager);

                // Process items
                List<T> newTempList = removeItemWithoutLocation(items);
                // The filtered copy is what gets sorted and spread, so the items field keeps its
                // order but shares the moved coordinates.
                newTempList = newListWithRandomPlaceIfLocationIsNearAnother(newTempList);

                double defaultLatitude = getMiddleLatitude(newTempList);
                double defaultLongitude = getMiddleLongitude(newTempList);

                // Jumps to the midpoint of the item coordinates at zoom 14. With no valid items,
                // it uses the stored default position.
                centerMap(defaultLatitude, defaultLongitude, 14f);

                mClusterManager.addItems(newTempList);

                OwnIconRendered groupedIconsRederer = new OwnIconRendered(getActivity(), googleMap, mClusterManager);
                mClusterManager.setRenderer(groupedIconsRederer);

                mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<T>() {
                    @Override
                    public boolean onClusterClick(Cluster<T> cluster) {
                        // Shows a popup listing the cluster's items. They are copied into a
                        // List<BaseItem> because that is the type popup.init accepts. Returning
                        // false leaves the event unconsumed by this listener.
                        if (cluster.getItems().size() > 0) {
                            GridItemPopup popup = new GridItemPopup(getActivity(), new OnItemClickListener<T>() {
                                @Override
                                public void onItemClick(T item) {
                                    openDetailActivity(item);
                                }
                            });

                            List<BaseItem> items = new ArrayList<>();
                            items.addAll(cluster.getItems());
                            popup.init(items, getPopupTitle());
                            popup.show();
                        }
                        return false;
                    }
                });

                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<T>() {
                    @Override
                    public boolean onClusterItemClick(T item) {
                        // A tap on a single marker opens that item's details, and returning false
                        // leaves the event unconsumed.
                        openDetailActivity(item);
                        return false;
                    }
                });

                mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<T>() {
                    @Override
                    public void onClusterItemInfoWindowClick(T item) {
                        openDetailActivity(item);
                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Centers the center of the map in the current position
     *
     * @param latitude  This is a decimal value for the latitude that must be between -90 and 90°.
     * @param longitude This is a decimal value for the longitude that must be between 0 and ±180°.
     * @param zoomLevel Value for zoom map.
     */
    public void centerMap(double latitude, double longitude, float zoomLevel) {

        // Moves the camera without animation. Calls made before the map is ready, or after the
        // view is destroyed, do nothing.
        if (googleMap != null) {
            final LatLng startPosition = new LatLng(latitude, longitude);
            final CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(startPosition, zoomLevel);
            googleMap.moveCamera(zoom);
        }
    }

    /**
     * Class to render icons.
     */
    private class OwnIconRendered extends DefaultClusterRenderer<T> {

        /**
         * Min cluster size to be shown.
         */
        private static final int MIN_CLUSTER_SIZE = 1;


        /**
         * Indicates if we should try to cluster or not.
         */
        private boolean shouldCluster = true;


        /**
         * Reference to the context.
         */
        Context mContext;

        /**
         * The Aquery initialized object.
         */
        AQuery mAquery;

        /**
         * The current map.
         */
        GoogleMap mMap;



        /**
         * Draws each single item as a white bubble showing its title and first image, and leaves
         * groups to the default cluster drawing.
         */
        OwnIconRendered(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
            super(context, map, clusterManager);
            mContext = context;
            mAquery = new AQuery(context);
            mMap = map;
        }

        @Override
        protected void onClusterItemRendered(T clusterItem, final Marker marker) {
            // The layout is inflated without a parent, so its size is set by hand below before
            // IconGenerator measures it.
            final View clusterIcon = getActivity().getLayoutInflater().inflate(
                    R.layout.custom_map_popup3, null);

            AutofitTextView extraText = (AutofitTextView) clusterIcon.findViewById(R.id.num_txt);
            extraText.setText(clusterItem.getTitle());

            final ImageView viewImage = (ImageView) clusterIcon.findViewById(R.id.icon_image);
            // 96 dp converted to pixels; at a density of 2.0 this is 192 px on each side.
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
            final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());

            // An image is fetched only when the list exists, is non-empty and its first entry is
            // non-empty. Otherwise the placeholder is drawn straight away.
            if (clusterItem.getImage() != null &&
                    clusterItem.getImage().size() > 0 &&
                    !StringUtils.isStringNullOrEmpty(clusterItem.getImage().get(0))) {
                // The download is asynchronous, and the marker keeps the icon chosen in
                // onBeforeClusterItemRendered until this callback replaces it. A status other than
                // 200, or a null bitmap, shows the placeholder scaled to fit inside.
                mAquery.ajax(clusterItem.getImage().get(0), Bitmap.class, 0, new AjaxCallback<Bitmap>() {
                    @Override
                    public void callback(String url, Bitmap object, AjaxStatus status) {
                        super.callback(url, object, status);

                        if (status.getCode() == 200 && object != null) {
                            viewImage.setImageBitmap(object);
                        } else {
                            viewImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_not_available));
                            viewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }

                        clusterIcon.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

                        // IconGenerator wraps the inflated view in a white bubble and renders it
                        // into the bitmap used as the marker icon.
                        IconGenerator iconFactory = new IconGenerator(mContext);
                        iconFactory.setColor(mContext.getResources().getColor(R.color.md_white_1000));
                        iconFactory.setContentView(clusterIcon);
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
                    }
                });
            } else {
                viewImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_not_available));
                viewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                clusterIcon.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

                IconGenerator iconFactory = new IconGenerator(getActivity());
                iconFactory.setColor(mContext.getResources().getColor(R.color.md_white_1000));
                iconFactory.setContentView(clusterIcon);

                marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
            }
        }

        @Override
        @SuppressLint("InflateParams")
        protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
            // Anchors the marker at the bottom center of its icon, so the bubble's lower edge
            // points at the coordinate.
            markerOptions.anchor(0.5f, 1.0f);
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
            // With a minimum of 1, a cluster of two or more items is drawn as a group, and a lone
            // item is drawn by onClusterItemRendered. shouldCluster is never changed in this
            // class.
            return this.shouldCluster && cluster.getSize() > MIN_CLUSTER_SIZE;
        }
    }

    /**
     * Associate the passed callback to the fragment.
     *
     * @param onMapLoadedCallback Callback to execute when map is loaded and could be updated.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback onMapLoadedCallback) {
        // The callback runs only from onMapReady, so it must be set before the map is ready for it
        // to be called.
        this.onMapLoadedCallback = onMapLoadedCallback;
    }

    /**
     * Gets the text for the popup which will be shown in order to show items in popup.
     * @return the popup title.
     */
    public abstract String getPopupTitle();

    /**
     * Opens details of item.
     *
     * @param item Item clicked.
     */
    public void openDetailActivity(T item) {
        BaseResultActivity parentActivity = (BaseResultActivity) getActivity();
        Intent intent = parentActivity.openDetailsActivity();
        // The item and its extras are added only when the item is non-null and its JSON is not
        // exactly the empty string; a null JSON still passes this test. The activity starts in
        // every case, with or without extras.
        if (item != null && !"".equals(item.getJson())) {
            intent.putExtra("objectJSON", (Serializable) item);
            intent.putExtra("layoutType", parentActivity.getLayoutType());
            intent.putExtra("indexItemExtra", parentActivity.getExtraInfoFromBbe());
        }

        parentActivity.startActivity(intent);
    }
}
