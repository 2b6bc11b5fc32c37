package com.bradanor.velocityweather.GroundOverlays;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.bradanor.velocityweather.Core.APIClient;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Manager that provides efficient loading of
 * image tiles from the Velocity servers.
 *
 */
public class TileManager {

	public enum TileLoaderState {
		UNKNOWN,     /** Indicates an unknown state */
		IDLE,        /** Indicates nothing going on */
		LOADING,     /** Indicates that tiles are being loaded */
		ADVANCING
	}

	/**
	 * Targeted API server. The default is to use the graphic-product API,
	 * while the maps endpoint will retrieve tiles from the maps static API.
	 */
	public enum TargetServer {
		DEFAULT,
		MAPS
	}

	public interface TileManagerStateListener {
		/** Called when the displayed time changes during animation */
		void onDisplayTimeChanged(long time, int index, int count);
		/** Called when the tile loader state changes */
		void onTileLoaderStateChanged(TileLoaderState state);
	}

	/**
	 * Tiles move INIT, FETCHING, PRELOADED, READY. Failures go to ERROR and back to INIT on retry,
	 * and out-of-view tiles drop back to INIT.
	 */
	private enum TileState {
		INIT,
		FETCHING,
		PRELOADED,   // Like READY, but not yet displayed
		READY,
		ERROR
	}

	private static final String TAG = "BaronWx:Tiles";

	private static final Point ORIGIN = new Point(0, 0);

	private RequestGraphicalProduct requestProduct;
	private float productOpacity;
	private float productZIndex;
	private int memoryClass = 0;

	private ScheduledThreadPoolExecutor executor;
	private final TileCacheDatabase tileCacheDb;
	/**
	 * Bound to the looper of the constructing thread. Map changes and retries are posted here, so
	 * the manager must be built on the map's UI thread.
	 */
	private final Handler handler = new Handler();
	private final TileDisplayCache tileDisplayCache = new TileDisplayCache(0.4f);
	private GoogleMap gmap;

	private TileLoaderState tileLoaderState = TileLoaderState.UNKNOWN;
	private TileManagerStateListener tileLoaderStateListener = null;

	private TargetServer server = TargetServer.DEFAULT;
	private int maxWorkerTasksPerProduct = 3;

	private final Cache<TileFetchTask> taskCache = new Cache<>(6, new TileFetchTaskFactory());

	private boolean isVisible = true;

	private View rootView;

	private AnimationLayer.AnimationLayerType animationLayerType;

	private List<ProductInstance> productInstances;
	
	public TileManager (final Context context, GoogleMap gmap, View rootView) {
		this.animationLayerType = AnimationLayer.AnimationLayerType.RADAR;
		this.productInstances = new ArrayList<>();

		ActivityManager activityManager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		this.memoryClass = activityManager.getMemoryClass();

		executor = new ScheduledThreadPoolExecutor(7);
		tileCacheDb = new TileCacheDatabase(context);

		this.gmap = gmap;
		this.rootView = rootView;

		if (this.gmap == null) {
			tileDisplayCache.setTileView(null);
		} else {
			CameraPosition pos = gmap.getCameraPosition();
			updateTiles(pos);
		}
	}

	private static TileId getSuperTile(TileId id) {
		// Integer division finds the parent: (5, 13, 6) becomes (4, 6, 3).
		return new TileId(id.level-1, id.x / 2, id.y / 2);
	}

	private static TileId getSubTile(TileId id) {
		// Returns the top-left child of the 2x2 block: (4, 6, 3) becomes (5, 12, 6). Callers add 1
		// to x and y for the others.
		return new TileId(id.level+1, id.x * 2, id.y * 2);
	}
	
	private static double wrapLongitude(double lon) {
		// Wraps by a single turn, enough for the corner values of calcVisibleRegion. 190 becomes
		// -170.
		if (lon < -180) {
			lon += 360;
		} else if (lon > 180) {
			lon -= 360;
		}

		return lon;
	}

	private static double unwrapLongitude(double lon, double centerLon) {
		if (lon > centerLon + 180) {
			lon -= 360;
		} else if (lon < centerLon - 180) {
			lon += 360;
		}

		return lon;
	}

	private LatLngBounds calcVisibleRegion() {
		Projection proj = gmap.getProjection();
		View v = rootView;
		int w = v.getWidth();
		int h = v.getHeight();
		Point viewCenter = new Point(w/2, h/2);
		double centerLon = proj.fromScreenLocation(viewCenter).longitude;

		// The remaining corners of the view; the top-left corner is the starting point.
		Point[] viewCorners = {
			new Point(w, 0),
			new Point(w, h),
			new Point(0, h),
			};

		LatLng c = proj.fromScreenLocation(ORIGIN);

		double lat1 = c.latitude;
		double lat0 = lat1;
		// Longitudes are kept within 180 degrees of the view centre so the corners stay
		// contiguous. With centre 170, -175 becomes 185. They are wrapped back only after the min
		// and max are found.
		double lon1 = unwrapLongitude(c.longitude, centerLon);
		double lon0 = lon1;

		for (Point p : viewCorners) {
			c = proj.fromScreenLocation(p);

			// Each corner can extend only one side of a bound, so else-if is enough. The initial
			// min and max are both taken from the top-left corner.
			final double lat = c.latitude;
			final double lon = unwrapLongitude(c.longitude, centerLon);

			if (lat < lat0) {
				lat0 = lat;
			} else if (lat > lat1) {
				lat1 = lat;
			}

			if (lon < lon0) {
				lon0 = lon;
			} else if (lon > lon1) {
				lon1 = lon;
			}

		}

		lon0 = wrapLongitude(lon0);
		lon1 = wrapLongitude(lon1);

		return new LatLngBounds(new LatLng(lat0, lon0),
												new LatLng(lat1, lon1));
                
	}

	/** Updates the tile tree structure to reflect the current
		viewport. */
	public void updateTiles(CameraPosition pos) {
		if (gmap == null || rootView == null) {
			return;
		}

		LatLngBounds bounds = calcVisibleRegion();
		final LatLng sw = bounds.southwest;
		final LatLng ne = bounds.northeast;
		final float resolutionBias = tileDisplayCache.getResolutionBias();

		// Adding 0.5 before truncation rounds to the nearest level. Zoom 7.6 with bias 0 gives 8,
		// and with bias 0.5 gives 7.
		int zoomLevel = (int)(pos.zoom - resolutionBias + 0.5);

		if (zoomLevel < 0) {
			zoomLevel = 0;
		}

		GlobalMercator.Point swPoint = GlobalMercator.getTileGridCoords (sw.latitude, sw.longitude, zoomLevel);

		GlobalMercator.Point nePoint = GlobalMercator.getTileGridCoords (ne.latitude, ne.longitude, zoomLevel);

		double x0 = swPoint.x;
		double x1 = nePoint.x;

		// The west edge lies east of the east edge only when the view spans the antimeridian.
		// Shifting x0 one world to the left keeps x0 <= x1. At zoom 3, x0 = 7.4 becomes
		// floor(-0.6) = -1.
		if (x0 > x1) {
			int numCols = 1 << zoomLevel;
			x0 = Math.floor(x0 - numCols);
		}

		TileView tv = new TileView((int)x0, (int)swPoint.y,
															 (int)x1, (int)nePoint.y,
															 zoomLevel);

		tileDisplayCache.setTileView(tv);
                
	}
	byte[] fetchTile(TileRequest tile) throws IOException {
		DatabaseReservationCounter.Reservation res = tileCacheDb.getReservation();
		try {
			// Without a database reservation the tile is reported as not fetched, which the worker
			// treats as a failure to retry. The reservation is released in finally on every path.
			if (res == null) {
				return null;
			}

			byte[] blob = tileCacheDb.getTile(tile.prod.id, tile.tileId.level, tile.tileId.x, tile.tileId.y);

			if (blob != null) {
				return blob;
			}

			String request = "";

			// Flips the row index for the server request while the cache keeps its own row order.
			// At level 3 (ymax 8), row 2 is requested as row 5. The database key uses the
			// unflipped row.
			int ymax = 1 << tile.tileId.level;
			int y = ymax - tile.tileId.y - 1;

			if (server == TargetServer.DEFAULT) {
				blob = requestProduct.requestProduct(
						tile.tileId.level,
						tile.tileId.x,
						y,
						productInstances.get(0).getTime());
				if (blob != null) {
					tileCacheDb.putTile(tile.prod.id, tile.tileId.level, tile.tileId.x, tile.tileId.y, blob);
				}
			} else if (server == TargetServer.MAPS) {
				request = String.format(Locale.US, "%s/%d/%d/%d.png", tile.prod.code, tile.tileId.level, tile.tileId.x, y);
				blob = APIClient.getInstance().performSyncRequest(
						APIClient.getInstance().getMapHost(),
						request,
						null);
				if (blob != null) {
					tileCacheDb.putTile(tile.prod.id, tile.tileId.level, tile.tileId.x, tile.tileId.y, blob);
				}
			}

			return blob;
		} finally {
			if (res != null) {
				res.release();
			}
		}
	}

	/** Terminates the tile manager. */
	public void close() {
		// Stops the cache before clearing it so workers see quit and exit. Nulling the executor
		// keeps requestTiles from starting new workers.
		tileDisplayCache.stop();
		tileDisplayCache.clear();
		tileCacheDb.close();
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	private void updateTileLoaderState() {
		TileLoaderState state0 = tileDisplayCache.getTileLoaderState();
		TileLoaderState state;

		// IDLE or ADVANCING are reported only while the instance list is empty and the cache is
		// not LOADING. The listener hears only changes.
		if (productInstances.size() <= 0 && state0 != TileLoaderState.LOADING) {
			if (state0 == TileLoaderState.ADVANCING) {
				state = TileLoaderState.ADVANCING;
			} else {
				state = TileLoaderState.IDLE;
			}
		} else {
			state = TileLoaderState.LOADING;
		}


		if (state != tileLoaderState) {
			tileLoaderState = state;

			if (tileLoaderStateListener != null) {
				tileLoaderStateListener.onTileLoaderStateChanged(state);
			}
		}
	}

	/**
	 * Sets the listener for tile loader state changes.
	 *
	 * <p>A <code>null</code> argument will clear the tile loader state listener.
	 *
	 * <p>The tile loader state is defined by the
	 * {@link TileLoaderState} enumeration.</p>
	 */
	public void setTileLoaderStateListener(TileManagerStateListener listener) {
		tileLoaderStateListener = listener;
		// Resetting to UNKNOWN makes the new listener receive the current state at once.
		tileLoaderState = TileLoaderState.UNKNOWN;
		updateTileLoaderState();
	}

	/**
	 * Sets the visibility of the loaded frames.
	 */
	public void setVisible(Boolean visible) {
		// Hiding applies opacity 0 but keeps productOpacity, so showing again restores it.
		// setOpacity while hidden only stores the value.
		if (visible) {
			tileDisplayCache.updateOpacity(productOpacity);
		} else {
			tileDisplayCache.updateOpacity(0.0f);
		}

		isVisible = visible;
	}

	/** Set the overlay opacity.
	 *
	 * @param opacity Opacity value between 0 and 1
	 */
	public void setOpacity(float opacity) {
		if (isVisible) {
			tileDisplayCache.updateOpacity(opacity);
		}

		productOpacity = opacity;
	}

	/**
	 * Flushes the tile cache and reloads all
	 * image tiles.
	 */
	public void reloadTiles(RequestGraphicalProduct.RequestProductInstancesCallback callback) {
		// Clear the tile cache
		TileCacheDbPurgeTask purgeTask = new TileCacheDbPurgeTask(requestProduct.getCode().hashCode());
		purgeTask.execute();

		// Fully reset the tile manager
		setProduct(requestProduct, productOpacity, productZIndex, callback);
		setVisible(isVisible);
	}

	/** Set the product. */
	public void setProduct(RequestGraphicalProduct requestProduct, float opacity, float zIndex, RequestGraphicalProduct.RequestProductInstancesCallback callback) {
		// Clear the tile cache
		TileCacheDbPurgeTask purgeTask = new TileCacheDbPurgeTask(requestProduct.getCode().hashCode());
		purgeTask.execute();

		this.requestProduct = requestProduct;
		productOpacity = opacity;
		productZIndex = zIndex;
		tileDisplayCache.setZIndex(zIndex);
		maxWorkerTasksPerProduct = 3;

		// This will run async and check in the background
		if (this.requestProduct != null) {
			requestProductInstances(callback);
		}

		if (gmap != null) {
			CameraPosition pos = gmap.getCameraPosition();
			updateTiles(pos);
		}

		updateTileLoaderState();
	}

	/**
	 * Requests the product instances, repeating the request on error.
	 */
	private void requestProductInstances(final RequestGraphicalProduct.RequestProductInstancesCallback callback) {
		this.requestProduct.requestProductInstances(new RequestGraphicalProduct.RequestProductInstancesCallback() {
			@Override
			public void onRequest(AnimationLayer.AnimationLayerType type, List<ProductInstance> instances, Throwable error) {
				if (error == null) {
					animationLayerType = type;
					productInstances = calculateProductInstances(instances);

					tileDisplayCache.setProduct(
						new Product(1, requestProduct.getCode().hashCode(), requestProduct.getCode(), requestProduct.getConfig()),
						productOpacity,
						0,
						productInstances.isEmpty() ? null : productInstances.get(0).getTime());

					updateTiles(gmap.getCameraPosition());
					if(callback != null) {
						callback.onRequest(animationLayerType, productInstances, null);
					}
				} else {
					// On error the instance request is issued again with the same callback.
					requestProductInstances(callback);
				}
			}
		});
	}

	/** Specifies that the product is a MapsStaticAPI URL. */
	public void setStyleMapsProduct(RequestGraphicalProduct requestProduct) {
		this.requestProduct = requestProduct;
		tileDisplayCache.setZIndex(0);
		maxWorkerTasksPerProduct = 6;

		tileDisplayCache.setProduct(
			new Product(1, this.requestProduct.getCode().hashCode(), this.requestProduct.getCode(), null),
			1, 0,
			null);

		if (gmap != null) {
			CameraPosition pos = gmap.getCameraPosition();
			updateTiles(pos);
		}

		updateTileLoaderState();
	}

	public void setServer(TargetServer server) {
		this.server = server;
	}

	/**
	 * Transforms the incoming product instances based on whether this
	 * tile manager is for a forecast or radar layer.
	 *
	 * @param instances the list of incoming product instances
	 * @return the transformed list of product instances
	 */
	private List<ProductInstance> calculateProductInstances(List<ProductInstance> instances) {
		List<ProductInstance> newInstances;

		// A null list yields an empty result. Forecast layers keep only future times, radar layers
		// keep every instance, and any other type keeps none.
		if(instances != null) {
			long currentTime = System.currentTimeMillis();
			newInstances = new ArrayList<>();

			for (ProductInstance instance : instances) {
				long time = instance.getDate().getTime();

				if((animationLayerType == AnimationLayer.AnimationLayerType.FORECAST
						&& time > currentTime)
						|| animationLayerType == AnimationLayer.AnimationLayerType.RADAR) {
					newInstances.add(instance);
				}
			}
		} else {
			newInstances = new ArrayList<>();
		}

		return newInstances;
	}

	private static class Product {
		public final int configRevision;
		public final int id;
		public final String code;
		public final String config;

		public Product(int configRevision,
								 int id,
								 String code,
								 String config) {
			this.configRevision = configRevision;
			this.id = id;
			this.code = code;
			this.config = config;
		}
	}

	private static class TileId implements Comparable<TileId> {
		public final int level;  // z
		public final int x, y;

		public TileId(int initLevel, int initX, int initY) {
			level = initLevel;
			x = initX;
			y = initY;
		}

		@Override
		public int compareTo(TileId other) {
			// Orders by level, then x, then y, in line with equals, so TreeMap lookups find equal
			// ids.
			if (level == other.level) {
				if (x == other.x) {
					return y - other.y;
				} else {
					return x - other.x;
				}
			} else {
				return level - other.level;
			}
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof TileId) {
				TileId other = (TileId)o;
				return (level == other.level &&
								x == other.x &&
								y == other.y);
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return (level ^ x ^ y);
		}

		@Override
		public String toString() {
			return String.format(Locale.US, "( %1$d, %2$d, %3$d )", this.level, this.x, this.y);
		}
	}

	private static final class TileView {
		public final int x0, y0, x1, y1;
		public final int zoom;

		/** Defines a view consisting of a rectangular region of tiles.
				The region is specified by the coordinates of the upper-left
				and bottom-right corners.	*/
		public TileView(int x0, int y0, int x1, int y1, int zoom) {
			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
			this.zoom = zoom;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof TileView) {
				TileView v = (TileView)obj;
				return (this.x0 == v.x0 &&
								this.x1 == v.x1 &&
								this.y0 == v.y0 &&
								this.y1 == v.y1 &&
								this.zoom == v.zoom);
			} else {
				return false;
			}

		}

	}

	private static class TileRequest {
		public final Product prod;
		public final TileId tileId;
		public final String instance;  // Product instance timestamp, or null (e.g. map style products)

		public TileRequest(Product prod,
											 TileId id,
											 String instance) {
			this.prod = prod;
			this.tileId = id;
			this.instance = instance;
		}
	}

	/**
	 * Holds the tile entries and fetch queue. Synchronized methods guard them, since workers run
	 * on executor threads while overlay changes run on the handler thread.
	 */
	private class TileDisplayCache {
		private final TreeMap<TileId, TileCacheEntry> tileCache = new TreeMap<TileId, TileCacheEntry>();
		private final LinkedList<TileId> fetchQueue = new LinkedList<TileId>();
		private float zorder;
		private float opacity;
		private float resolutionBias;
		private boolean quit = false;
		private boolean retryScheduled = false;
		private boolean paused = false;
		private final Runnable retryTask = new Runnable() {
			@Override
			public void run() {
				retry();
			}
		};

		private TileView tileView = null;
		private String instance = null;
		private int numTargetTilesUpdating = 0;
		private int numTargetTilesMissing = 0;
		private Product prod = null;

		private int fetchTaskCount = 0;

		/** Constructs a tile cache with the specified z-order. */
		public TileDisplayCache (float z) {
			this.zorder = z;
		}

		public void setZIndex(float z) {
			zorder = z;
		}

		/** Initialize or change the product. */
		public synchronized void setProduct (Product prod, float opacity, float resolutionBias, String instance) {
			// clear() nulls prod, so the new values must be assigned after it.
			clear();
			this.prod = prod;
			this.opacity = opacity;
			this.resolutionBias = resolutionBias;
			this.instance = instance;
		}

		public synchronized Product getProduct() {
			return prod;
		}

		public float getResolutionBias() {
			return resolutionBias;
		}

		/** Purge the cache and reset. */
		public synchronized void clear() {
			fetchQueue.clear();
			prod = null;
			tileView = null;
			instance = null;
			purge();

			if (retryScheduled) {
				handler.removeCallbacks(retryTask);
				retryScheduled = false;
			}
		}

		/** Set the current viewport rectangle in world coordinates. */
		public synchronized void setTileView (TileView tv) {
			if (prod == null) {
				return;
			}

			// A null view always triggers a request, while an equal view is skipped to avoid
			// refetching.
			if (tv == null || !tv.equals(tileView)) {
				tileView = tv;
                                
				requestTiles();
			}
		}

		private void requestTiles() {
			if (tileView == null ||
					(server != TargetServer.MAPS && instance == null)) {
				return;
			}

			// Cover links are rebuilt from scratch on every request. Entries whose count stays 0
			// are removed by the purge() at the end of this method, so the reset must come before
			// the loop and the purge after it.
			for (TileCacheEntry entry : tileCache.values()) {
				entry.coveringTile = null;
				entry.coverRequestCount = 0;
			}

			fetchQueue.clear();
			numTargetTilesMissing = 0;
			numTargetTilesUpdating = 0;
			int numCols = 1 << tileView.zoom;

			Log.d(TAG, String.format("(%1$s) Requesting tiles", prod.code));

			if (tileView != null) {
				// Check for, and add, all the tiles to be updated.
				for (int y = tileView.y0; y <= tileView.y1; y++) {
					for (int tx = tileView.x0; tx <= tileView.x1; tx++) {
						int x = tx;

						// A negative column comes from updateTiles when the view crosses the
						// antimeridian. At zoom 3 (8 columns), column -1 is stored as column 7.
						if (x < 0) {
							x += numCols;
						}

						TileId id = new TileId(tileView.zoom, x, y);
						TileCacheEntry entry = tileCache.get(id);

						if (entry == null) {
							entry = new TileCacheEntry();
							tileCache.put(id, entry);
							logTileAction(id, "new");
						}

						if (entry.state == TileState.INIT) {
							// Check for, and enqueue, the tile to be loaded from the server.
							fetchQueue.add(id);

							// Workers take ids from the shared queue, so at most
							// maxWorkerTasksPerProduct run per cache even when many tiles are
							// queued.
							if (executor != null && fetchTaskCount < maxWorkerTasksPerProduct) {
								// Spin up a worker task
								++fetchTaskCount;

								TileFetchTask task = taskCache.get();
								task.setOwner(this);

								try {
									executor.execute(task);
								} catch (Exception | Error e) {
									Log.e(TAG, e.getMessage(), e);
								}
							}
						}

						if (entry.state != TileState.PRELOADED && entry.state != TileState.READY) {
							++numTargetTilesUpdating;
						}

						if (!entry.imageLoaded) {
							// Tile has no image loaded yet.
							logTileAction(id, "missing");
							// Count the missing image tile.
							++numTargetTilesMissing;

							// Register already loaded superior tiles (up to two levels up)
							// as covering this tile until its own image is loaded.
							TileId stid = id;

							// Both ancestor levels can gain a cover request, but coveringTile
							// keeps only the farther loaded one, since the second pass overwrites
							// it. For tile (5, 12, 6), the ancestors checked are (4, 6, 3) and
							// then (3, 3, 1).
							for (int i=0; i < 2; ++i) {
								stid = getSuperTile(stid);
								TileCacheEntry superTileEntry = tileCache.get(stid);

								if (superTileEntry != null && superTileEntry.imageLoaded) {
									++superTileEntry.coverRequestCount;
									entry.coveringTile = stid;
								}
							}
						}
					}
				}
			}

			Log.d(TAG, String.format("(%1$s) %2$d tiles missing", prod.code, numTargetTilesMissing));

			if (!fetchQueue.isEmpty()) {
				notifyAll();
			}

			// Clean out any obsolete tiles
			purge();

			updateTileLoaderState();
		}

		boolean isTileInView (TileId id) {
			final int tol = 2; // Hysteresis in tiles

			// Callers pass only tiles at or below the view zoom, so levelDiff is 0, 1 or 2 and the
			// shift below stays non-negative.
			int levelDiff = id.level - tileView.zoom;

			if (levelDiff > 2) {
				return false;
			}

			// Scales the view columns to the tile's level. For view columns 3..5, a tile one level
			// down is compared against columns 6..11, widened by tol on each side.
			int scale = 1 << levelDiff;
			int x0 = tileView.x0 * scale;
			int x1 = (tileView.x1 + 1) * scale - 1;
			int y0 = tileView.y0;
			int y1 = (tileView.y1 + 1) * scale - 1;
			int numCols = 1 << id.level;
			// dual is the column shifted one world to the left, which matches views with negative
			// x0 after an antimeridian crossing.
			int dual = id.x - numCols;

			if ((id.x < x0 - tol || id.x > x1 + tol) &&
					(dual < x0 - tol || dual > x1 + tol)) {
				return false;
			}

			if (id.y < y0 - tol || id.y > y1 + tol) {
				return false;
			}

			// Make sure no superior tile of id has an image loaded which occludes id
			TileId stid = id;

			for (int i=0; i < levelDiff; ++i) {
				stid = getSuperTile(stid);
				TileCacheEntry ste = tileCache.get(stid);

				if (ste != null && ste.imageLoaded) {
					return false;
				}
			}

			return true;
		}
                
		private boolean isTargetTile (TileId id) {
			// A target tile is at the view zoom and inside the view rectangle, using the shifted
			// column for wrapped views.
			if (id.level == tileView.zoom) {
				int numCols = 1 << id.level;
				int dual = id.x - numCols;

				if (((id.x >= tileView.x0 && id.x <= tileView.x1) ||
						 (dual >= tileView.x0 && dual <= tileView.x1)) &&
						id.y >= tileView.y0 && id.y <= tileView.y1) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/** Check all tiles in the cache and deletes any obsolete tile overlays. */
		private synchronized void purge() {
			Set<Map.Entry<TileId, TileCacheEntry>> entrySet = tileCache.entrySet();
			Iterator<Map.Entry<TileId,TileCacheEntry>> iter = entrySet.iterator();

			while (iter.hasNext()) {
				Map.Entry<TileId, TileCacheEntry> kv = iter.next();
				TileId id = kv.getKey();
				TileCacheEntry entry = kv.getValue();
				boolean delete = false;
				
				if (tileView == null) {
					delete = true;
				}else if (id.level < tileView.zoom - 2 ||
						id.level > tileView.zoom + 1) {
								// We'll keep tiles 2 levels up and 1 level down in the quad-tree
					delete = true;
				} else if (id.level < tileView.zoom) {
					// An ancestor with live cover requests stays, but it is hidden if an even
					// higher loaded tile already draws over it.
					if (entry.imageLoaded && entry.coverRequestCount != 0) {
						boolean blocked = checkBlockingTiles(id);
						entry.ovr.setVisible(!blocked);
					} else {
						// Superior tiles having no exposed pixels are of no other use but to cover other tiles
						delete = true;
					}
				} else if (id.level == tileView.zoom) {
					if (!isTileInView(id)) {
						delete = true;
					} else if (entry.imageLoaded) {
						boolean blocked = checkBlockingTiles(id);
						entry.ovr.setVisible(!blocked);
					}
				} else {
					if (entry.imageLoaded && isTileInView(id)) {
						boolean blocked = checkBlockingTiles(id);
						if (blocked) {
							delete = true;
						} else {
							entry.ovr.setVisible(true);
						}
					} else {
						delete = true;
					}
				}

				if (delete) {
					entry.dispose();
					iter.remove();
				}
			}
		}

		/** Stop the cache service permanently. */
		public synchronized void stop () {
			quit = true;
			notifyAll();
		}

		/** Pause updating the cache. */
		public synchronized void pause () {
			paused = true;
		}

		/** Resume updating the cache. */
		public synchronized void unpause () {
			paused = false;
			retry();
		}

		/** Get the next tile to load (and remove the request from the
				queue.

				If the return value is null, the calling worker should exit.
		*/
		public synchronized TileRequest getTileLoadRequest () {
			// A null return ends the worker. fetchTaskCount is decremented only here, balancing
			// the increment in requestTiles, and both happen under this object's lock.
			while (!quit && !paused && !fetchQueue.isEmpty()) {
				TileId id = fetchQueue.removeFirst();

				// Ids left in the queue after the view moved are dropped here rather than fetched.
				if (!isTargetTile(id)) {
					// The tile isn't within the target viewport.  Perhaps the
					// viewport was updated after the load request was issued.
					// No point in wasting server resources by loading this tile.
					continue;
				}

				TileCacheEntry entry = tileCache.get(id);

				if (entry != null) {
					entry.state = TileState.FETCHING;

					return new TileRequest(prod, id, instance);
				}
			}

			// There was no work for us to do.
			--fetchTaskCount;

			return null; // Tells the worker to exit
		}

		/** Retries all failed image tile loads. */
		public synchronized void retry () {
			Set<TileId> keys = tileCache.keySet();

			for (TileId id : keys) {
				TileCacheEntry entry = tileCache.get(id);
				
				if (entry.state == TileState.ERROR) {
					// Failed tiles return to INIT so that requestTiles, run next, re-enqueues them
					// and may start workers.
					entry.state = TileState.INIT; // Eligible to be accessed by getTileLoadRequest
				}
			}

			// Get the loader loading again
			if (!paused && !quit) {
				requestTiles();
			}
		}

		/** Called by any task loading an image tile in case of failure.

				The request should be one that has previously been returned by
				getTileLoadRequest and is being reported done or failed.
		*/
		public synchronized void setFailed(TileRequest req) {
			logTileAction(req, "failed");

			// setProduct creates a new Product, so identity comparison rejects failures reported
			// for a previous product.
			if (req.prod != this.prod) {
				return;
			}

			TileCacheEntry entry = tileCache.get(req.tileId);

			// Only a tile still FETCHING becomes ERROR. A tile reset to INIT or removed since the
			// request was issued is left alone.
			if (entry != null && entry.state == TileState.FETCHING) {
				entry.state = TileState.ERROR;
				scheduleRetry();
			}
		}

		/** Schedule a retry.  The UI thread should be locked by the caller. */
		private void scheduleRetry() {
			if (!retryScheduled) {
				handler.postDelayed(retryTask, 200);
			}
		}

		/** Called by any task loading an image tile in case of *success*.

				The request should be one that has previously been returned by
				getTileLoadRequest and is being reported done or failed.

				This is called on the loading thread.
		*/
		public void finishTileLoad(final TileRequest req, final Bitmap bmp, final LatLngBounds bounds) {
			handler.post(new Runnable() {
				@Override
				public void run () {
					addTileToMap(req, bmp, bounds);
				}
			});
		}

		private void clearCoveringTileRequest(TileId ctid) {
			// ctid is a tile that has apparently been registered
			// as covering one or more other tiles, so those tiles
			// should be uncovered.  But if the tile wasn't added, we don't
			// have the ability to cover the other tiles yet, so do nothing.
			TileCacheEntry ctentry = tileCache.get(ctid);

			if (ctentry != null) {
				--ctentry.coverRequestCount;

				// When the last covered tile has loaded, the cover is removed and its loaded
				// sub-tiles are shown, since nothing draws over them any more.
				if (ctentry.coverRequestCount == 0) {
					ctentry.dispose();
					tileCache.remove(ctid);

					// Recursively uncover tiles
					uncoverTiles(ctid);
				}
			}
		}

		private void uncoverTiles(TileId ctid) {
			TileId stid = getSubTile(ctid);

			int x0 = stid.x;
			int y0 = stid.y;
			int x1 = x0 + 1;
			int y1 = y0 + 1;

			for (int y=y0; y <= y1; ++y) {
				for (int x=x0; x <= x1; ++x) {
					TileId id = new TileId(stid.level, x, y);
					TileCacheEntry entry = tileCache.get(id);

					if (entry != null && entry.imageLoaded) {
						Log.d(TAG, String.format("Cleared %1$d, %2$d, %3$d",id.level, id.x, id.y));

						entry.ovr.setVisible(true);
					} else if (id.level < tileView.zoom) {
						uncoverTiles(id);
					}
				}
			}
		}

		private boolean checkBlockingTiles(TileId id) {
			boolean blocked = false;
			TileId stid = id;
			int minLevel = tileView.zoom - 2;
			if (minLevel < 0) {
				minLevel = 0;
			}

			// Any loaded ancestor down to zoom-2 (clamped at level 0) hides this tile. At zoom 1
			// only level 0 is checked.
			for (int i=id.level - 1; i >= minLevel; --i) {
				stid = getSuperTile(stid);
				TileCacheEntry stentry = tileCache.get(stid);

				if (stentry != null && stentry.imageLoaded) {
					blocked = true;
					break;
				}
			}

			return blocked;
		}

		private void clearSubtiles(TileId superTileId) {
			TileId firstSubTile = getSubTile(superTileId);

			int y = firstSubTile.y;

			for (int i=0; i < 2; ++i) {
				int x = firstSubTile.x;

				for (int j=0; j < 2; ++j) {
					TileId id = new TileId(firstSubTile.level, x, y);
					TileCacheEntry entry = tileCache.get(id);

					if (entry != null) {
						entry.dispose();
						tileCache.remove(id);
					}

					++x;
				}

				++y;
			}
		}

		// Logging of individual tile actions is disabled.
		private void logTileAction(String code, TileId id, String msg) {
		}

		// Log a tile action.  The UI thread should be locked by the caller.
		private void logTileAction(TileRequest req, String msg) {
			logTileAction(req.prod.code, req.tileId, msg);
		}

		// Log a tile action.  The UI thread should be locked by the caller.
		private void logTileAction(TileId id, String msg) {
			if (prod != null) {
				logTileAction(prod.code, id, msg);
			}
		}

		/** Add a successfully retrieved tile bitmap to the map overlay. The
				UI thread should be locked by the caller.
		*/
		private synchronized void addTileToMap(final TileRequest req, final Bitmap bmp, final LatLngBounds bounds) {
			if (bmp == null) {
				logTileAction(req, "null bitmap");
				return;
			}

			try {
				logTileAction(req, "adding");

				TileId id = req.tileId;

				// Map-style products carry a null instance, which is why the instance check is
				// skipped for MAPS.
				if (server != TargetServer.MAPS) {
					// Maps don't have any product instances.

					// Make sure the bitmap belongs to the current animation instance.  Otherwise,
					// it may have been fetched before the animation instance changed (because
					// some updates are still being processed).
					if (!req.instance.equals(instance)) {
						logTileAction(req, "outdated");
						return;
					}

					// Make sure the bitmap belongs to the current product.
					if (req.prod != prod) {
						logTileAction(req, "wrong product");
						return;
					}
				}

				TileCacheEntry entry = tileCache.get(id);

				if (entry == null) {
					logTileAction(req, "no entry");
					// No longer interested in this tile
					return;
				}

				if (entry.state != TileState.FETCHING) {
					logTileAction(req, "wrong state");
					// Should not happen.
					return;
				}

				// A tile that has left the view goes back to INIT, so it is fetched again if it
				// returns to view.
				if (tileView == null || gmap == null || !isTargetTile(id)) {
					logTileAction(req, "ignored");
					// The tile no longer belongs in the target viewport, so ignore it
					entry.state = TileState.INIT; // Need to recheck
					return;
				}

				// The new overlay goes on the top, but it is nearly transparent.
				// This is done to allow the covering tiles to remain on the
				// top of the stack until the new tile's followup task runs.
				entry.state = TileState.PRELOADED;

				// Create the tile overlay.
				GroundOverlay ovr = gmap.addGroundOverlay(
					new GroundOverlayOptions()
						.positionFromBounds(bounds)
						.image(BitmapDescriptorFactory.fromBitmap(bmp))
						.zIndex(zorder)
						.transparency(0.99f)
						.visible(true));

				--numTargetTilesUpdating;

				if (entry.ovr != null) {
					// This should not happen -- maybe log a warning
					logTileAction(req, "spurious");
					ovr.remove();
				} else {
					entry.ovr = ovr;

					// Perform after-the-fact calculations like obscured tiles only after a Google Maps UI event loop iteration so
					// that ovr is actually drawn at the time of the calculation.
					Runnable followupTask = new Runnable() {
						public void run () {
							doTileFollowup(id);
						}
					};

					// The followup is posted 200 ms later so the new overlay has been drawn before
					// covering tiles are dropped. Until then it sits at 0.99 transparency on top
					// of the tiles covering it.
					handler.postDelayed(followupTask, 200);
					logTileAction(req, "posting followup");

					updateTileLoaderState();
				}
			} finally {
				// Once the bitmap is non-null it is recycled on every path out of this method,
				// including the early returns. Callers must not touch it after posting.
				bmp.recycle();
			}
		}

		// For a tile that has just been added, clean up any covering tiles
		// that it obsoletes and adjust its visibility if it is underneath
		// other visible tiles.
		// The UI thread should be locked by the caller.
		private synchronized void doTileFollowup (TileId id) {
			TileCacheEntry entry = tileCache.get(id);

			logTileAction(id, "followup");

			if (entry == null) {
				logTileAction(id, "followup: no entry");
			} else if (entry.state != TileState.PRELOADED || entry.ovr == null) {
				logTileAction(id, "followup: wrong state");
			} else if (tileView == null || !isTargetTile(id)) {
				logTileAction(id, "followup: ignored");
				// Removing the overlay and resetting to INIT lets a later requestTiles fetch this
				// tile again.
				entry.state = TileState.INIT; // Need to recheck
				entry.ovr.remove();
				entry.ovr = null;
			} else {
				boolean blocked = checkBlockingTiles(id);

				entry.ovr.setVisible(!blocked);
				// Visibility, transparency and READY are set together. updateOpacity relies on
				// READY to know the overlay has its final transparency.
				entry.ovr.setTransparency(1 - opacity);
				entry.imageLoaded = true;
				entry.state = TileState.READY;

				--numTargetTilesMissing;

				if (entry.coveringTile != null) {
					clearCoveringTileRequest(entry.coveringTile);
					entry.coveringTile = null;
				}

				// Remove sub-tiles now hidden by this tile
				clearSubtiles(id);

				Log.d(TAG, String.format("(%1$s) Added: %2$d, %3$d, %4$d [%5$s]",
																 prod.code, id.level, id.x, id.y, blocked ? "blocked" : "visible"));

				updateTileLoaderState();
			}
		}

		/** Set the opacity of all loaded tiles. */
		public synchronized void updateOpacity (float opacity) {
			this.opacity = opacity;

			for (TileCacheEntry entry : tileCache.values()) {
				// Only READY tiles are updated here. PRELOADED tiles pick up the stored opacity in
				// doTileFollowup, so setting this.opacity first covers them too.
				if (entry.state == TileState.READY && entry.ovr != null) {
					entry.ovr.setTransparency(1 - opacity);
				}
			}
		}

		// Only for debugging.
		public synchronized void doReport () {
			for (Map.Entry<TileId, TileCacheEntry> kv : tileCache.entrySet()) {
				TileId id = kv.getKey();
				TileCacheEntry entry = kv.getValue();

				String logmsg = String.format("(%1$s) %2$s %3$s %4$s %5$s %6$s",
																			this.prod.code, id, entry.state,
																			isTargetTile(id) ? "[T]" : "-",
																			entry.imageLoaded ? "[I]" : "-",
																			entry.ovr != null ? "[O]" : "-");

				Log.i(TAG, logmsg);
			}
		}

		/**
		 * Gets the tile loader state
		 *
		 * @return The current tile loading state
		 */
		public synchronized TileLoaderState getTileLoaderState() {
			TileLoaderState state;

			// Any missing target image means LOADING. Otherwise a set view reports ADVANCING and
			// no view reports IDLE.
			if (numTargetTilesMissing > 0) {
				// Image tiles are being loaded
				if (prod != null) {
					Log.d(TAG, String.format("(%1$s) Waiting for %2$d tiles", prod.code, numTargetTilesMissing));
				}

				state = TileLoaderState.LOADING;
			} else {
				if (tileView == null) {
					// No view, so nothing to load
					state = TileLoaderState.IDLE;
				} else {
					state = TileLoaderState.ADVANCING;
				}
			}

			return state;
		}
	}

	// Represents a tile image and its current associated graphics overlay.
	private class TileCacheEntry {
		public GroundOverlay ovr = null;
		public GroundOverlay nextOvr = null;
		TileState state = TileState.INIT;
		int coverRequestCount = 0;
		TileId coveringTile = null;
		boolean imageLoaded = false;

		public void dispose() {
			if (ovr != null) {
				ovr.remove();
			}

			if (nextOvr != null) {
				nextOvr.remove();
			}

			ovr = null;
		}
	}

	/**
	 * The reservation is taken on the calling thread before the background purge. With no
	 * reservation the purge is skipped.
	 */
	private class TileCacheDbPurgeTask extends AsyncTask<Void, Void, Void> {
		DatabaseReservationCounter.Reservation res = null;
		int productID;

		public TileCacheDbPurgeTask (int id) {
			this.productID = id;
		}

		@Override
		protected void onPreExecute(){
			res = tileCacheDb.getReservation();
		}

		@Override
		protected Void doInBackground (Void... params) {
			if (res != null) {
				try {
					tileCacheDb.purgeTiles(this.productID);
				} finally {
					res.release();
				}
			}

			return null;
		}

	}

	private class TileFetchTaskFactory implements Factory<TileFetchTask> {
		@Override
		public TileFetchTask create () {
			return new TileFetchTask();
		}

		@Override
		public void recycle (TileFetchTask u) {
		}
	}

	public interface Factory<U> {
		/** Create an object to be cached. */
		public U create();

		/** Called when the specified object is removed from the cache. */
		public void recycle (U u);
	}

	public static class Cache<U> {
		final LinkedList<U> reserve = new LinkedList<U>();
		final int maxReserve;
		final Factory<U> factory;
		boolean flushed = false;

		public Cache (int argMaxReserve, Factory<U> argFactory) {
			this.maxReserve = argMaxReserve;
			this.factory = argFactory;
		}

		synchronized U getCached() {
			return reserve.isEmpty() ? null : reserve.removeFirst();
		}

		synchronized U addCached(U u) {
			if (!flushed) {
				U obja = null;

				// Newest objects go in front. Beyond maxReserve (6 for the task cache), the oldest
				// is returned so put() can hand it to the factory.
				reserve.addFirst(u);

				if (reserve.size() > maxReserve) {
					obja = reserve.removeLast();
				}

				return obja;
			}

			// After a flush nothing is kept, and the object itself is returned for recycling.
			return u;
		}

		/** Gets an object, either from the cache, or by creating a new one. */
		public U get() {
			U obj = getCached();

			if (obj == null) {
				obj = factory.create();
			}

			return obj;
		}

		/** Return an object to the cache.  Objects that don't fit in the
				reserve are passed to the factory for recycling. */
		public void put(U u) {
			U obja = addCached(u);

			if (obja != null) {
				factory.recycle(obja);
			}
		}

		/** Prevent further caching and recycle all cached objects. */
		public void flush() {
			this.flushed = true;
			while (true) {
				U obj = getCached();

				if (obj == null) {
					break;
				}

				factory.recycle(obj);
			}
		}
	}

	/** Represents an executable task that will fetch a single tile image.
			The target product, level, etc. is determined dynamically from the
			tiles cache.
	*/
	private class TileFetchTask implements Runnable {
		private TileDisplayCache tileDisplayCache = null;

		public TileFetchTask() {
		}

		// Called once each time the object is returned from the cache
		public void setOwner(TileDisplayCache tileDisplayCache) {
			this.tileDisplayCache = tileDisplayCache;
		}

		@Override
		public void run() {
			TileRequest req;

			while (null != (req = tileDisplayCache.getTileLoadRequest())) {
				final TileId id = req.tileId;
				byte[] blob = null;

				try {
					Log.d(TAG, String.format("(%1$s) fetchTile: %2$d, %3$d, %4$d", req.prod.code, id.level, id.x, id.y));
					blob = fetchTile(req);
				} catch (IOException ex) {
					Log.e(TAG, String.format("(%1$s) %2$d, %3$d, %4$d: %5$s",
																	 req.prod.code, id.level, id.x, id.y, ex.getMessage()));
				}

				if (blob == null) {
					Log.e(TAG, String.format("(%1$s) fetchTile failed: %2$d, %3$d, %4$d",
																	 req.prod.code, id.level, id.x, id.y));
					tileDisplayCache.setFailed(req);
					continue;
				}

				Log.d(TAG, String.format("(%1$s) fetchTile OK: %2$d, %3$d, %4$d",
																 req.prod.code, id.level, id.x, id.y));

				BitmapFactory.Options opts = new BitmapFactory.Options();

				if (server != TargetServer.MAPS) {
					// A sample size of 2 halves each dimension, using a quarter of the memory. A
					// 256-pixel-wide tile decodes to 128 pixels on low-memory devices.
					if (memoryClass < 64) {
						opts.inSampleSize = 2;
					}

					opts.inPreferredConfig  = Bitmap.Config.ARGB_8888;
				}

				Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length, opts);

				if (bmp == null) {
					Log.e(TAG, String.format("(%1$s) decodeByteArray failed: %2$d, %3$d, %4$d",
																	 req.prod.code, id.level, id.x, id.y));
					tileDisplayCache.setFailed(req);
					continue;
				} else {
					GlobalMercator.LatLon sw = GlobalMercator.getTileCorner(id.x, id.y, id.level);
					// Corner (x+1, y+1) is passed as northeast, so rows in this grid increase
					// northward.
					GlobalMercator.LatLon ne = GlobalMercator.getTileCorner(id.x + 1, id.y + 1, id.level);
					LatLngBounds bounds = new LatLngBounds(new LatLng(sw.lat, sw.lon), new LatLng(ne.lat, ne.lon));

					tileDisplayCache.finishTileLoad(req, bmp, bounds);
				}
			}
		}
	}
}
