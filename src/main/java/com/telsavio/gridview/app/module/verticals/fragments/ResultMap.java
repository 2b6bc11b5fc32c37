/*
 * Shows the listings in VerticalsResults.currentVerticalListings as markers on a Google map inside
 * a fragment, and turns taps into the detail screen. Once the map is ready, onCreateView places
 * the first camera view and calls placePropertiesOnMap. That method wires a ClusterManager,
 * centers on the listings, spreads listings that share a position when SharedVariables.isAuto is
 * set, and installs the renderer, info window adapter and click listeners. Thumbnails are fetched
 * with AQuery and cached as <id>.png under aquery/mapthumbnails in the app files directory, where
 * the renderer, icon builders and info window read them. SharedVariables.isHome selects clustering
 * and click behavior.
 */
package com.telsavio.gridview.app.module.verticals.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.SharedVariables;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsDetail;
import com.telsavio.gridview.app.module.verticals.VerticalsResults;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public class ResultMap extends Fragment{

	/**
	 * Must receive the fragment's lifecycle calls, which the overrides below forward.
	 * onDestroyView sets it to null so that onDestroy does not destroy it a second time.
	 */
	MapView mapView;
	/**
	 * Assigned only inside onMapReady, so it is null until the map has been delivered.
	 */
	GoogleMap googleMap;
	ArrayList<VerticalListing> mCurrentVerticalListings;
	/**
	 * Listing from the most recent item click or info window click. getInfoWindow reads it for the
	 * thumbnail and texts, so a click must set it before the window is drawn.
	 */
	private VerticalListing clickedVerticalListing;
	/**
	 * Together with mLastMarker, this is the listing whose marker is currently expanded when
	 * isHome is false. A second tap on the same listing opens its detail instead of expanding it
	 * again.
	 */
	private VerticalListing lastClickedVerticalListing = null;

	/**
	 * Shared with the click listener and the renderer's download callbacks. They use its
	 * lastMarker to reopen the info window or swap an icon once a thumbnail has been saved.
	 */
	final ownWindowAdapter windowAdapter = new ownWindowAdapter();
	private Marker mLastMarker = null;
	// The own coordinates of the listings this view has spread out, put back in onDestroyView.
	private final HashMap<VerticalListing, String[]> unshiftedPositions = new HashMap<VerticalListing, String[]>();

	/**
	 * Preferences file "enter2", read for saved "latitude" and "longitude" strings to place the
	 * first camera view.
	 */
	SharedPreferences prefs;

	/**
	 * The empty public constructor lets the system re-create the fragment; newInstance builds one
	 * with arguments.
	 */
	public ResultMap()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		AQuery mAquery = new AQuery(getActivity());
		prefs = getActivity().getSharedPreferences("enter2", Context.MODE_PRIVATE);

		// inflat and return the layout
		View v = inflater.inflate(R.layout.fragment_result_map, container, false);
		mCurrentVerticalListings = VerticalsResults.currentVerticalListings;		

		mapView = (MapView) v.findViewById(R.id.mapview);

		// The MapView needs onCreate with the saved state before getMapAsync. The map only arrives
		// later on the callback, so nothing here may use googleMap synchronously.
		mapView.onCreate(savedInstanceState);

		// Gets to GoogleMap from the MapView and does initialization stuff
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {

				googleMap = map;
				googleMap.getUiSettings().setMyLocationButtonEnabled(false);
				MapsInitializer.initialize(getActivity());

				// Zoom 10 applies only to this first view; placePropertiesOnMap then moves the
				// camera again at zoom 14 around the listings.
				int zoom = 10;
				Log.d("D","Zoom = " + zoom);
				// Both keys must be present. The stored strings are parsed with Float.valueOf, so
				// only about seven significant digits survive. Without the keys, a fixed fallback
				// position is used.
				if (prefs.contains("latitude") && prefs.contains("longitude")) {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Float.valueOf(prefs.getString("latitude", "41.578518")) , Float.valueOf(prefs.getString("longitude", "-85.804958"))), zoom);
					Log.d("D","animateCamera 1");
					googleMap.animateCamera(cameraUpdate);
				} else {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(41.578518 , -85.804958), zoom);
					Log.d("D","animateCamera 2");
					googleMap.animateCamera(cameraUpdate);
				}

				// Creates the thumbnail cache directory before any marker is rendered. saveBitmap
				// opens files inside it with FileOutputStream, which does not create missing
				// parent directories.
				File ext = new File(getActivity().getFilesDir().toString() + "/aquery/mapthumbnails/");

				if (!ext.exists()) {
					Log.d("D", "Download Image in ResultMap EXT DOES NOT EXIST");
					ext.mkdirs();
				}

				// Markers can only be placed once the map object exists, which is why this call
				// sits inside the ready callback.
				placePropertiesOnMap(VerticalsResults.currentVerticalListings,googleMap);
			}
		});

		return v;
	}


	/**
	 * Writes the bitmap as PNG into mFile. It returns true only when compress reports success and
	 * the stream then closes without error. Any exception, including one from a null bitmap, is
	 * logged and yields false instead of propagating.
	 */
	private Boolean saveBitmap(File mFile, Bitmap viewPic) {
		FileOutputStream fos = null;
		Boolean saveSuccess = false;
		try {
			fos = new FileOutputStream(mFile);			
			saveSuccess = viewPic.compress(Bitmap.CompressFormat.PNG, 100, fos);		    

		} catch (Exception e) {
			Log.d("D","Download Image in ResultMap exception 1 = " + e);
			e.printStackTrace();
			saveSuccess = false;
		}

		finally {
			// fos stays null when opening the file failed, for example because the directory is
			// missing, so only a stream that was actually opened gets closed.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("D","Download Image in ResultMap exception 2 = " + e);
					saveSuccess = false;
				}
			}               
		}

		return saveSuccess;
	}

	/**
	 * Builds longitude offsets that pair index by index with getCircularLatitudes. With interval
	 * 12, i runs from 12 down to 2, adding i*distance/interval with signs +,-,-,+ (44 values). The
	 * result starts with distance and -distance, then any value exactly equal to ±distance/2, then
	 * the rest in loop order. It ends with two zeros, 48 entries in all.
	 */
	private ArrayList<Double> getCircularLongitudes(double distance, double interval){

		ArrayList<Double> latlongHolder = new ArrayList<Double>();
		// Step between rings: with distance 0.00016 and interval 12 it is about 0.0000133 degrees.
		double currentInterval = distance/interval;

		for (int i = (int) interval; i > 1; i--) {
			for (int j=0; j < 4; j++) {
				if (j == 1 || j == 2) {
					latlongHolder.add(i*currentInterval*-1); 
				} else {
					latlongHolder.add(i*currentInterval);
				}
			}
		}

		ArrayList<Double> latlongHolder2 = new ArrayList<Double>();
		ArrayList<Double> latlongHolderTemp = new ArrayList<Double>();


		latlongHolderTemp.add(distance*1);
		latlongHolderTemp.add(distance*-1);

		for (int i=0; i < latlongHolder.size(); i++) {
			double current = latlongHolder.get(i);
			// This is an exact double comparison, so a value is moved forward only when
			// i*currentInterval lands exactly on distance/2.
			if (current != distance/2 && current != (distance/2)*-1) {
				latlongHolder2.add(current);
			} else {
				latlongHolderTemp.add(current);
			}
		}

		latlongHolderTemp.addAll(latlongHolder2);

		// These closing zeros pair with the latitude list's closing distance and -distance, giving
		// pure north and south offsets at indices 46 and 47.
		latlongHolderTemp.add(0.0);
		latlongHolderTemp.add(0.0);


		Log.d("D","Longitudes = " + latlongHolderTemp.toString());

		return latlongHolderTemp;
	}

	/**
	 * Latitude offsets in the same 48-entry layout for interval 12. i runs from 1 to 11, adding
	 * i*distance/interval with signs +,-,+,- (44 values). The list opens with two zeros, then any
	 * value exactly ±distance/2, then the rest, and closes with distance and -distance.
	 */
	private ArrayList<Double> getCircularLatitudes(double distance, double interval){

		ArrayList<Double> latlongHolder = new ArrayList<Double>();
		double currentInterval = distance/interval;

		for (int i = 1; i < interval; i++) {
			for (int j=0; j < 4 ; j++) {
				if (j%2 == 1) {
					latlongHolder.add(i*currentInterval*-1);
				} else {
					latlongHolder.add(i*currentInterval);
				}
			}
		}

		ArrayList<Double> latlongHolder2 = new ArrayList<Double>();
		ArrayList<Double> latlongHolderTemp = new ArrayList<Double>();


		// The leading zeros pair with the longitude list's leading distance and -distance, so
		// indices 0 and 1 move a listing purely east or west.
		latlongHolderTemp.add(0.0);
		latlongHolderTemp.add(0.0);

		for (int i=0; i < latlongHolder.size(); i++) {
			double current = latlongHolder.get(i);
			if (current != distance/2 && current != (distance/2)*-1) {
				latlongHolder2.add(current);
			} else {
				latlongHolderTemp.add(current);
			}
		}

		latlongHolderTemp.addAll(latlongHolder2);

		latlongHolderTemp.add(distance*1);
		latlongHolderTemp.add(distance*-1);

		Log.d("D","Latitudes = " + latlongHolderTemp.toString());

		return latlongHolderTemp;
	}

	/**
	 * Wires clustering, centering, spreading, rendering and click handling for one map. The inner
	 * try blocks let sorting, spreading and each listener setup fail on their own, so the items
	 * can still be added to the cluster manager.
	 */
	private void placePropertiesOnMap(ArrayList<VerticalListing> currentVerticalListings, GoogleMap map) {
		try {
			// setup the cluster manager
			ClusterManager<VerticalListing> mClusterManager = new ClusterManager<VerticalListing>(getActivity(), map);
			//set the map listeners
			map.setOnCameraChangeListener(mClusterManager);
			// The map forwards camera, marker and info window events to the ClusterManager. It
			// reclusters on camera moves and routes clicks to the item listeners set further down.
			map.setOnMarkerClickListener(mClusterManager);
			map.setOnInfoWindowClickListener(mClusterManager);

			if (SharedVariables.isHome || SharedVariables.isAuto) {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			} else {
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}

			// Sorting copies leaves the original list order alone. That order decides the position
			// of each listing within its group below.
			try {
				//sort the arraylists into latitude and longitude
				ArrayList<VerticalListing> sortedLatitude = new ArrayList<VerticalListing>(currentVerticalListings);
				Collections.sort(sortedLatitude, new Comparator<VerticalListing>() {
					@Override
					public int compare(VerticalListing t1, VerticalListing t2) {
								// Coordinates are strings parsed on every comparison. A
								// non-numeric value throws NumberFormatException, which is caught
								// below and skips both centering and spreading.
								return Double.compare(Double.parseDouble(t1.getmLatitude()),Double.parseDouble(t2.getmLatitude()));
							}
						});
				ArrayList<VerticalListing> sortedLongitude = new ArrayList<VerticalListing>(currentVerticalListings);
				Collections.sort(sortedLongitude, new Comparator<VerticalListing>() {
					@Override
					public int compare(VerticalListing t1, VerticalListing t2) {
						return Double.compare(Double.parseDouble(t1.getmLongitude()),Double.parseDouble(t2.getmLongitude()));
					}
				});

				//get the center lat and long based on farthest values
				double middleLatitude = ( Double.parseDouble(sortedLatitude.get(0).getmLatitude()) + Double.parseDouble(sortedLatitude.get(sortedLatitude.size()-1).getmLatitude())  ) / 2;
				// The center is the midpoint of the extreme values, not the mean: latitudes 41.0,
				// 41.2 and 42.0 give 41.5. An empty list makes get(0) throw, so the camera stays
				// where onMapReady put it and nothing is spread.
				double middleLongitude = ( Double.parseDouble(sortedLongitude.get(0).getmLongitude()) + Double.parseDouble(sortedLongitude.get(sortedLongitude.size()-1).getmLongitude())   ) / 2;   

				LatLng startPosition = new LatLng(middleLatitude, middleLongitude);

				map.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, 14));
				
				// spread listings that share the same position around it
				if (SharedVariables.isAuto) {
					// Groups listings by their exact coordinate text. Each key is a one-entry map
					// from latitude string to longitude string, and HashMap equality compares
					// contents, so "41.5" and "41.50" fall into different groups.
					HashMap<HashMap<String, String>, ArrayList<VerticalListing>> trackLocations = new HashMap<HashMap<String, String>, ArrayList<VerticalListing>>();

					// Both lists have 48 entries, and the same index j picks the latitude and
					// longitude offset for the j-th listing of a group. The first listing of every
					// group, even a lone one, gets latitude +0 and longitude +0.00016.
					ArrayList<Double> offsetLatitude = getCircularLatitudes(0.00016,12);
					ArrayList<Double> offsetLongitude = getCircularLongitudes(0.00016,12);

					for (VerticalListing item: currentVerticalListings) {
						HashMap<String,String> currentItemLocation = new HashMap<String, String>();
						currentItemLocation.put(item.getmLatitude(),item.getmLongitude());

						if (trackLocations.containsKey(currentItemLocation)) {
							trackLocations.get(currentItemLocation).add(item);
						} 
						else {
							HashMap<String,String> newLocation = new HashMap<String, String>();
							ArrayList<VerticalListing> items = new ArrayList<VerticalListing>();
							newLocation.put(item.getmLatitude(), item.getmLongitude());	                	
							items.add(item);
							trackLocations.put(newLocation, items);
						}	                		
					}
					try {
							// Groups come out in HashMap order, but within a group the listings
							// keep the order of currentVerticalListings.
							for (ArrayList<VerticalListing> item : trackLocations.values()) {
								for (int j = 0; j < item.size(); j++) {
									VerticalListing current = item.get(j);


									double currentLatitude = Double.parseDouble(current.getmLatitude());
									double currentLongitude = Double.parseDouble(current.getmLongitude());

									// The index wraps with modulo, so a group of more than 48
									// listings reuses offsets from the start: the 49th listing
									// lands on the same spot as the first.
									currentLatitude += offsetLatitude.get(j%offsetLatitude.size());
									currentLongitude += offsetLongitude.get(j%offsetLongitude.size());		                			

									// Shifted coordinates are written back into the listing
									// objects held in VerticalsResults.currentVerticalListings, so
									// every other user of those listings sees the moved values
									// until onDestroyView puts their own back.
									unshiftedPositions.put(current, new String[] { current.getmLatitude(), current.getmLongitude() });
									// The new values are Double.toString text, so even a zero
									// offset can change the digits: "41.50" comes back as "41.5".
									// The original strings were stored just before for
									// onDestroyView.
									current.setmLatitude(currentLatitude + "");
									current.setmLongitude(currentLongitude + "");


								}
							} 

					} catch (Exception e) {
						Log.d("D", "resultMapDebug issue with changing lat/long = " + e.toString());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached even when sorting or spreading failed, including for an empty list.
			mClusterManager.addItems(currentVerticalListings);

			OwnIconRendered ownIconRendered = new OwnIconRendered(getActivity(),map,mClusterManager);
			// Clustering is switched off when isHome is false, so each listing gets its own marker
			// with a thumbnail icon.
			if (!SharedVariables.isHome) {
				ownIconRendered.setMarkersToCluster(false);
			}

			mClusterManager.setRenderer(ownIconRendered);
			
			// The adapter builds a custom window only while isHome is true. Otherwise both of its
			// methods return null and the map shows its default window.
			map.setInfoWindowAdapter(windowAdapter);

			try {
				// Stores the listing in clickedVerticalListing first, which getInfoWindow relies
				// on. When isHome is false it handles the tap itself and returns true, so the map
				// neither recenters nor opens an info window. When isHome is true it returns
				// false, so the window appears while a missing thumbnail downloads.
				mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<VerticalListing>() {

					@Override
					public boolean onClusterItemClick(VerticalListing verticalListing) {
						AQuery mAquery = new AQuery(getActivity());
						File ext = new File(getActivity().getFilesDir().toString() + "/aquery/mapthumbnails/");
						if (!ext.exists()) {
							ext.mkdirs();
						}


						clickedVerticalListing = verticalListing;
						final File mFile = new File(ext,clickedVerticalListing.getmId() + ".png");

						if (!SharedVariables.isHome) {

							Log.d("D","EXPAND IMAGE ICON 1");

							// lastMarker is assigned only by getInfoWindow while isHome is true;
							// when it is null, the tapped marker is found by title instead.
							if (windowAdapter.lastMarker != null) {
								Log.d("D","EXPAND IMAGE ICON 2");
								windowAdapter.lastMarker.setAnchor(1.5f, 1.0f);
								windowAdapter.lastMarker.setIcon(getIconAfterTouch(getActivity(), clickedVerticalListing));
							} else {

								Log.d("D","EXPAND IMAGE ICON 3 last marker is null?");

								MarkerManager.Collection markerCollection = mClusterManager.getMarkerCollection();
								Collection<Marker> markers = markerCollection.getMarkers();

								Log.d("D", "Download Image ICON CANT SET ICON markerCollection = " + markers.size());

								String strId = clickedVerticalListing.getmId();

								// Marker titles are the listing ids set in
								// onBeforeClusterItemRendered, which is how the tapped listing is
								// matched to its marker.
								for (Marker m: markers) {
									if (strId.equals(m.getTitle())) {
										Log.d("D", "Download Image ICON CANT SET ICON FOUND IT SET IT 1 " + m.getPosition().toString());
										// A second tap on the listing that is already expanded
										// opens its detail; the reference comparison requires the
										// very same object.
										if (lastClickedVerticalListing == clickedVerticalListing) {

											Log.d("D","Clicked and Now go to detail");

											Intent openDetail = new Intent(getActivity(), VerticalsDetail.class);

											// Nothing opens for a listing with empty JSON; for the
											// "Home" vertical the type sent is always "House".
											if (!verticalListing.getmObjectJSON().equals("")) {
												openDetail.putExtra("objectJSON", clickedVerticalListing.getmObjectJSON());
												if (!VerticalsResults.mCurrentVertical.equals("Home")) {
													openDetail.putExtra("objectType", verticalListing.getmType());
												} else {
													openDetail.putExtra("objectType", "House");
												}
												startActivity(openDetail);
											}

										} else {

											// Shrinks the previously expanded marker back to the
											// compact icon at half opacity before expanding the
											// new one, so the earlier one does not stay expanded.
											if (mLastMarker != null && lastClickedVerticalListing != null) {
												Log.d("D", "Set Anchor 1 vals = 1.5f 1");

												mLastMarker.setIcon(getIconAfterDownload(getActivity(),lastClickedVerticalListing));
												mLastMarker.setAnchor(0.5f, 1.0f);
												mLastMarker.setAlpha(0.5f);
											}

											mLastMarker = m;
											lastClickedVerticalListing = clickedVerticalListing;
											Log.d("D", "Set Anchor 2.1 vals = 1.5f 1 ");

											m.setAlpha(1.0f);
											m.setIcon(getIconAfterTouch(getActivity(), clickedVerticalListing));
											m.setAnchor(0.5f, 1.0f);
											// Recenters on the tapped listing while keeping the
											// current zoom.
											CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(clickedVerticalListing.getmLatitude()) , Double.valueOf(clickedVerticalListing.getmLongitude())), map.getCameraPosition().zoom);
											map.animateCamera(cameraUpdate);

											Log.d("D", "Download Image ICON CANT SET ICON FOUND IT SET IT 2 " + m.getPosition().toString());
										}
									} else {
										// Every marker that does not match is dimmed and made
										// flat, so the tapped one stands out.
										m.setFlat(true);
										m.setAlpha(0.5f);
									}
								}

							}

							return true;

						} else {
							// When isHome is true and the listing has images but no cached file, a
							// smaller thumbnail is requested by replacing "&w=400" with "&w=80" in
							// the first image URL. For example, ...&w=400&h=300 becomes
							// ...&w=80&h=300.
							if (clickedVerticalListing.getmImage().size() > 0) {
								if (!mFile.exists()){
									Log.d("D", "Download Image call the download");
									String thumbnailUrl = clickedVerticalListing.getmImage().get(0).replace("&w=400", "&w=80");
									AjaxCallback ajaxCallback = new AjaxCallback<Bitmap>() {
										@Override
										public void callback(String url, Bitmap object, AjaxStatus status)
										{
											Log.d("D", "Download Image in ResultMap status = " + status.getCode());

											// After saving, showing the info window again makes
											// getInfoWindow rebuild it with the cached image
											// instead of the placeholder.
											saveBitmap(mFile, object);								    		

											if (windowAdapter.lastMarker != null) {
												windowAdapter.lastMarker.showInfoWindow();
											}								    		
										}
									};

									mAquery.ajax(thumbnailUrl, Bitmap.class, ajaxCallback);
									return false;
								} else {
									Log.d("D", "Download Image IS COMPLETE");
									windowAdapter.lastMarker = null;
								}
							} else {
								Log.d("D", "Download Image HAS NO IMAGE COMPLETE");
							}
							return false;
						}
					}
				}); 
			} catch (Exception e) {
				e.printStackTrace();
			}

			// open the detail when the info window is clicked
			try {
				// Info window taps send the listing's own type in every mode, unlike the
				// second-tap path, which sends "House" for the "Home" vertical. A listing with
				// empty JSON only shows the toast.
				mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<VerticalListing>() {

					@Override
					public void onClusterItemInfoWindowClick(VerticalListing verticalListing) {

						Log.d("D","ClusterItemClick onClusterItemInfoWindowClick ");

						clickedVerticalListing = verticalListing;

						Toast.makeText(getActivity(), "Clicked on Item " + verticalListing.getmTitle(), Toast.LENGTH_SHORT).show();

						Intent openDetail = new Intent(getActivity(), VerticalsDetail.class);

						if (!verticalListing.getmObjectJSON().equals("")) {
							openDetail.putExtra("objectJSON", verticalListing.getmObjectJSON());
							openDetail.putExtra("objectType", verticalListing.getmType());
							startActivity(openDetail);
						}

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Builds the fragment with a "msg" argument. Arguments survive re-creation, which goes through
	 * the empty constructor only.
	 */
	public static ResultMap newInstance(String text)  {

		ResultMap f = new ResultMap();
		Bundle b = new Bundle();
		b.putString("msg", text);

		f.setArguments(b);

		return f;
	}

	/**
	 * MapView needs its lifecycle calls forwarded. The null checks cover calls made before
	 * onCreateView or after onDestroyView.
	 */
	@Override
	public void onResume() {
		if(mapView!=null){
			mapView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if(mapView!=null){
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if(mapView!=null){
			mapView.onDestroy();
			mapView = null;
		}
		// A new view of the same listings spreads them again from their own coordinates.
		for (VerticalListing listing : unshiftedPositions.keySet()) {
			listing.setmLatitude(unshiftedPositions.get(listing)[0]);
			listing.setmLongitude(unshiftedPositions.get(listing)[1]);
		}
		unshiftedPositions.clear();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mapView!=null){
			mapView.onDestroy();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(mapView!=null){
			mapView.onLowMemory();
		}
	}

	/**
	 * Compact marker icon: the popup3 layout at 96 by 96 dp, showing the title (or the
	 * bottom-right text for the "Home" vertical) and the cached thumbnail, drawn onto a white
	 * bubble by IconGenerator. On a density-2.0 screen 96 dp is 192 px. Without a cached file,
	 * decodeFile yields null and the image stays empty.
	 */
	private BitmapDescriptor getIconAfterDownload(Context mContext, VerticalListing item){
		Log.d("D", "Download Image ICON getIconAfterDownload");
		
		final View clusterIcon;

		clusterIcon = getActivity().getLayoutInflater().inflate(R.layout.custom_map_popup3, null);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());


		clusterIcon.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		
		AutofitTextView extraText = (AutofitTextView) clusterIcon.findViewById(R.id.num_txt);

		if (!VerticalsResults.mCurrentVertical.equals("Home")) {
			extraText.setText(item.getmTitle());
		} else {
			extraText.setText(item.getmTextBottomRight());
		}

		ImageView icon_image = (ImageView) clusterIcon.findViewById(R.id.icon_image);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		File ext = new File(getActivity().getFilesDir().toString() + "/aquery/mapthumbnails/");
		File mFile = new File(ext,item.getmId() + ".png");
		Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
		icon_image.setImageBitmap(bitmap);
		
		IconGenerator icon = new IconGenerator(getActivity());

		icon.setColor(mContext.getResources().getColor(R.color.md_white_1000));
		icon.setContentView(clusterIcon);

		Bitmap bMapIcon = icon.makeIcon();

		final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bMapIcon);

		return descriptor;		
	}

	/**
	 * Expanded icon for a selected marker: the popup4 layout at 288 by 96 dp, three times as wide
	 * as the compact one. It shows the title, the top-right text and the cached thumbnail.
	 */
	private BitmapDescriptor getIconAfterTouch(Context mContext, VerticalListing item){
		final View clusterIcon;

		Log.d("D","EXPAND IMAGE ICON getIconAfterTouch 1");
		
		clusterIcon = getActivity().getLayoutInflater().inflate(R.layout.custom_map_popup4, null);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 288, getResources().getDisplayMetrics());


		clusterIcon.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		
		
		AutofitTextView title = (AutofitTextView) clusterIcon.findViewById(R.id.title);
		title.setText(item.getmTitle());

		AutofitTextView subtitle = (AutofitTextView) clusterIcon.findViewById(R.id.sub_title);
		subtitle.setText(item.getmTextTopRight());
		
		ImageView icon_image = (ImageView) clusterIcon.findViewById(R.id.icon_image);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		File ext = new File(getActivity().getFilesDir().toString() + "/aquery/mapthumbnails/");
		File mFile = new File(ext,item.getmId() + ".png");
		Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
		icon_image.setImageBitmap(bitmap);
		
		IconGenerator icon = new IconGenerator(getActivity());

		icon.setColor(mContext.getResources().getColor(R.color.md_white_1000));
		icon.setContentView(clusterIcon);

		Bitmap bMapIcon = icon.makeIcon();
		final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bMapIcon);

		return descriptor;		
	}

	/**
	 * Custom info window used only while isHome is true. Its lastMarker records the marker whose
	 * window was last built, so download callbacks can reopen that window or replace its icon once
	 * a thumbnail arrives.
	 */
	private class ownWindowAdapter implements GoogleMap.InfoWindowAdapter {
		Marker lastMarker;
		@Override
		public View getInfoWindow(Marker marker) {
			View mReturn = null;
			
			Log.d("D","Download Image get INFO window");

			if (SharedVariables.isHome) {
				lastMarker = marker;

				AQuery mAquery = new AQuery(getActivity());
				mReturn = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);

				TextView text_top = (TextView) mReturn.findViewById(R.id.text_top);
				TextView text_bottom = (TextView) mReturn.findViewById(R.id.text_bottom);

				ImageView home_image = (ImageView) mReturn.findViewById(R.id.home_image);
				LinearLayout layout = (LinearLayout) mReturn.findViewById(R.id.text_container);

				File ext = new File(getActivity().getFilesDir().toString() + "/aquery/mapthumbnails/");
				// The listing comes from clickedVerticalListing, not from the marker passed in, so
				// this depends on the click listener having run for this marker.
				File mFile = new File(ext,clickedVerticalListing.getmId() + ".png");

				// Shows the cached thumbnail when it is on disk and the placeholder otherwise; the
				// click listener's download re-shows the window once the file is saved.
				if (mFile.exists()) {
					Log.d("D", "Download Image in ResultMap in ownWindowAdapter file exists, get the BITMAP");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;

					Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
					home_image.setImageBitmap(bitmap);
				} else {
					Log.d("D", "Download Image in ResultMap in ownWindowAdapter file doesnt exists"+ mFile.getAbsolutePath() + " " + getActivity().getFilesDir());
					home_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.placeholder));
				}

				try {
					text_top.setText(clickedVerticalListing.getmTextTopRight());
					text_bottom.setText(clickedVerticalListing.getmTextBottomLeft());

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return mReturn;
		}

		/**
		 * Returning null here, after getInfoWindow also returned null, leaves the map's default
		 * info window in use.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			Log.d("D","Marker Clicked getInfoContents = " + marker.getId());
			return null;
		}
	}

	/**
	 * Renders each listing as a custom bitmap marker and decides when groups are drawn as
	 * clusters. Marker titles are set to listing ids so that click handlers and download callbacks
	 * can find markers later.
	 */
	private class OwnIconRendered extends DefaultClusterRenderer<VerticalListing> {
		Context mContext;
		AQuery mAquery;
		GoogleMap mMap;
		private ClusterManager<VerticalListing> mClusterManager;
		

		OwnIconRendered(Context context, GoogleMap map, ClusterManager<VerticalListing> clusterManager) {
			super(context, map, clusterManager);

			mContext = context;
			mAquery = new AQuery(context);
			mMap = map;
			mClusterManager = clusterManager;
		}

		@Override
		protected void onBeforeClusterItemRendered(VerticalListing item, MarkerOptions markerOptions) {
			try {
				View clusterIcon;
				if (!SharedVariables.isHome) {
					clusterIcon = getActivity().getLayoutInflater().inflate(R.layout.custom_map_popup3, null);
					try {
						// A fixed 96 dp square is used when the first image URL is non-empty;
						// otherwise the layout wraps its content. An exception here falls back to
						// the square.
						if (item.getmImage().size() > 0 && !item.getmImage().get(0).equals("")) {
							int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
							int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
							clusterIcon.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
						} else {
							clusterIcon.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						}
					} catch (Exception e) {
						int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
						int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
						clusterIcon.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
					}

					AutofitTextView extraText = (AutofitTextView) clusterIcon.findViewById(R.id.num_txt);
					if (!VerticalsResults.mCurrentVertical.equals("Home")) {
						extraText.setText(item.getmTitle());
					} else {
						extraText.setText(item.getmTextBottomRight());
					}

					ImageView icon_image = (ImageView) clusterIcon.findViewById(R.id.icon_image);

					AQuery mAquery = new AQuery(getActivity());

					File ext = new File(getActivity().getFilesDir().toString() + "/aquery/mapthumbnails/");

					if (!ext.exists()) {
						ext.mkdirs();
					}

					final File mFile = new File(ext,item.getmId() + ".png");

					// Downloads when the file is missing and the listing has images. The icon
					// built now has no picture and is replaced from the callback.
					if (!mFile.exists() && item.getmImage().size() > 0) {
						Log.d("D", "Download Image ICON call the download");
						String thumbnailUrl = item.getmImage().get(0).replace("&w=400", "&w=80");
						AjaxCallback ajaxCallback = new AjaxCallback<Bitmap>() {
							@Override
							public void callback(String url, Bitmap object, AjaxStatus status)
							{
								Log.d("D", "Download Image ICON in ResultMap status = " + status.getCode() + " url = " + url);

								if (object != null) {
									saveBitmap(mFile, object);
								}

								// Stops if the fragment was detached during the download, since
								// the icon code below needs getActivity(); the saved file is still
								// there for the next render.
								if (getActivity() == null) {
									return;
								}

								// Reclusters, then sets the compact icon on
								// windowAdapter.lastMarker when that is set, or else on the marker
								// whose title is this listing's id.
								mClusterManager.cluster();

								if (windowAdapter.lastMarker == null) {
									Log.d("D", "Download Image ICON CANT SET ICON try recluster?");

									MarkerManager.Collection markerCollection = mClusterManager.getMarkerCollection();
									Collection<Marker> markers = markerCollection.getMarkers();

									Log.d("D", "Download Image ICON CANT SET ICON markerCollection = " + markers.size());

									String strId = item.getmId();

									for (Marker m: markers) {
										if (strId.equals(m.getTitle())) {
											Log.d("D", "Download Image ICON CANT SET ICON FOUND IT SET IT");
											m.setIcon(getIconAfterDownload(mContext, item));
											break;
										} 
									}
								} else {
									Log.d("D", "Download Image ICON SET ICON");
									windowAdapter.lastMarker.setIcon(getIconAfterDownload(mContext, item));
								}
								
							}
						};

						mAquery.ajax(thumbnailUrl, Bitmap.class, ajaxCallback);
					} else if (item.getmImage().size() != 0) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;

						Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
						icon_image.setImageBitmap(bitmap);

					} else {
						icon_image.setVisibility(View.GONE);
					}

				}
				else {
					clusterIcon = getActivity().getLayoutInflater().inflate(R.layout.custom_map_popup2, null);

					TextView extraText = (TextView) clusterIcon.findViewById(R.id.num_txt);
					extraText.setText(item.getmTextBottomRight());
				}

				IconGenerator icon = new IconGenerator(getActivity());

				icon.setColor(mContext.getResources().getColor(R.color.md_white_1000));
				icon.setContentView(clusterIcon);




				Bitmap bMapIcon = icon.makeIcon();

				// The title carries the listing id used to find this marker later. Anchor 0.5, 1.0
				// puts the bubble's bottom center on the coordinate.
				markerOptions.title(item.getmId());
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bMapIcon));
				markerOptions.anchor(0.5f, 1.0f);

				super.onBeforeClusterItemRendered(item, markerOptions);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		private boolean shouldCluster = true;
		/**
		 * False when isHome is false, so no cluster is ever drawn then. Otherwise a cluster needs
		 * more than MIN_CLUSTER_SIZE items, meaning two or more listings.
		 */
		@Override
		protected boolean shouldRenderAsCluster(Cluster<VerticalListing> cluster) {
			return shouldCluster && cluster.getSize() > MIN_CLUSTER_SIZE;
		}

		public void setMarkersToCluster(boolean b){
			shouldCluster = b;
		}

		private static final int MIN_CLUSTER_SIZE = 1;
	}
}
