/*
 * Builds whole-view animation frames for a tile product and draws the one for the current step.
 * The constructor fixes the zoom and the list of tiles covering the view with their screen
 * rectangles. prepareForAnimation maps each timeline step to the layer's nearest time step and
 * queues one buildFrame per distinct time on a three-thread pool, which fetches the tiles and
 * stores the frame under that time. showAnimationFrame switches the current step and redraws on
 * the UI thread; onDestroy stops the pool and recycles the frames, and a frame finished afterwards
 * is recycled rather than stored.
 */
package com.bradanor.velocityweather.Map.TileProductLayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.GroundOverlays.GlobalMercator;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Draws the tile product's time steps while the map animates. For every time step of the timeline
 * the tiles covering the view (at the camera's zoom, rounded) are fetched in the background and
 * put together into one frame; frames are kept until the view is destroyed.
 */
final class TileProductAnimationView extends AnimationView {

    private static final String TAG = "TileProductAnimView";
    private static final int MAX_ZOOM = 20;

    /** One tile of the frame: XYZ numbers and where it lies on the view. */
    private static class FrameTile {
        final int x;
        final int y;
        final RectF rect;

        FrameTile(int x, int y, RectF rect) {
            this.x = x;
            this.y = y;
            this.rect = rect;
        }
    }

    private final RequestGraphicalProduct product;
    private final List<ProductInstance> productInstances;
    /**
     * Filled only in the constructor and then just read by the worker threads.
     */
    private final List<FrameTile> tiles = new ArrayList<>();
    private final int zoom;
    private final int frameWidth;
    private final int frameHeight;
    /** Frames are drawn at half size on devices with little memory. */
    private final float frameScale;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** Frames by time step; every access synchronizes on the map. */
    private final Map<String, Bitmap> frames = new HashMap<>();
    /**
     * Times already queued, each added before submission, so a time is queued at most once.
     */
    private final List<String> requested = new ArrayList<>();
    /**
     * Volatile so that a step set by showAnimationFrame is seen by onDraw, which runs on the UI
     * thread.
     */
    private volatile ProductInstance currentProductInstance;

    public TileProductAnimationView(Context context, TileProductLayer layer, Projection projection, float cameraZoom) {
        super(context, layer);
        this.product = layer.getProduct();
        this.productInstances = layer.getProductInstances();
        // Frame size is the map view's size when this view is made.
        this.frameWidth = layer.getWeatherMapView().getWidth();
        this.frameHeight = layer.getWeatherMapView().getHeight();
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // A memory class under 64 MB halves the frames: a 1080 x 1920 view needs 2,073,600 bytes
        // per ARGB frame instead of 8,294,400.
        this.frameScale = memoryClass < 64 ? 0.5f : 1f;
        // Layer opacity from 0 to 1 becomes an alpha from 0 to 255, e.g. 0.6 gives 153.
        this.paint.setAlpha(Math.round(255 * layer.getOpacity()));
        // Rounded and clamped to 0..MAX_ZOOM, so a camera zoom of 7.6 fetches zoom 8 tiles.
        this.zoom = Math.max(0, Math.min(MAX_ZOOM, Math.round(cameraZoom)));

        // The tiles between the view's north-west and south-east corners (TMS rows grow northward).
        LatLng northWest = projection.fromScreenLocation(new Point(0, 0));
        LatLng southEast = projection.fromScreenLocation(new Point(frameWidth, frameHeight));
        GlobalMercator.Point nw = GlobalMercator.getTileGridCoords(northWest.latitude, northWest.longitude, zoom);
        GlobalMercator.Point se = GlobalMercator.getTileGridCoords(southEast.latitude, southEast.longitude, zoom);
        // Tiles per row and column, e.g. 8 at zoom 3.
        int count = 1 << zoom;
        int x0 = (int) Math.floor(nw.x);
        int x1 = (int) Math.floor(se.x);
        // At zoom 3, nw.x 7.4 and se.x 0.6 give x0 7 and x1 8; column 8 wraps to 0 when the tile
        // is stored.
        if (x1 < x0) {
            // The view crosses the antimeridian.
            x1 += count;
        }
        // Rows run from the south-east corner's row up to the north-west corner's, clamped to the
        // grid.
        int y0 = Math.max(0, (int) Math.floor(se.y));
        int y1 = Math.min(count - 1, (int) Math.floor(nw.y));
        // The count bound keeps a view wider than the world from listing more than one row's worth
        // of columns.
        for (int x = x0; x <= x1 && x - x0 < count; x++) {
            for (int y = y0; y <= y1; y++) {
                GlobalMercator.LatLon sw = GlobalMercator.getTileCorner(x, y, zoom);
                GlobalMercator.LatLon ne = GlobalMercator.getTileCorner(x + 1, y + 1, zoom);
                Point topLeft = projection.toScreenLocation(new LatLng(ne.lat, sw.lon));
                Point bottomRight = projection.toScreenLocation(new LatLng(sw.lat, ne.lon));
                if (bottomRight.x < topLeft.x) {
                    // Projected onto another copy of the world: keep the tile's own width.
                    bottomRight.x = topLeft.x + (int) (256 * Math.pow(2, cameraZoom - zoom));
                }
                RectF rect = new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
                // x wraps into 0..count-1, and the row flips from TMS to XYZ order: row 2 at zoom
                // 3 becomes 8 - 1 - 2 = 5.
                tiles.add(new FrameTile(((x % count) + count) % count, count - 1 - y, rect));
            }
        }

        if (!productInstances.isEmpty()) {
            // The first step is current until showAnimationFrame picks another.
            currentProductInstance = productInstances.get(0);
        }
    }

    /**
     * The layer's own time step for a step of the timeline: the same one, or else the nearest in
     * time.
     */
    private ProductInstance getNearestProductInstance(ProductInstance instance) {
        if (instance == null || productInstances.isEmpty()) {
            return null;
        }
        // A step that equals one of the layer's own is used directly.
        int index = productInstances.indexOf(instance);
        if (index >= 0) {
            return productInstances.get(index);
        }
        ProductInstance nearest = null;
        long best = Long.MAX_VALUE;
        for (ProductInstance own : productInstances) {
            // The strict comparison keeps the earlier list entry when two are equally near.
            long diff = Math.abs(own.getDate().getTime() - instance.getDate().getTime());
            if (diff < best) {
                best = diff;
                nearest = own;
            }
        }
        return nearest;
    }

    @Override
    public void prepareForAnimation(List<ProductInstance> timeline) {
        // A view not yet laid out has no size, so no frames are built.
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        for (ProductInstance step : timeline) {
            final ProductInstance instance = getNearestProductInstance(step);
            if (instance == null || requested.contains(instance.getTime())) {
                continue;
            }
            requested.add(instance.getTime());
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        buildFrame(instance);
                    }
                });
            } catch (RejectedExecutionException e) {
                Log.d(TAG, "Not preparing " + instance.getTime() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Fetches the tiles of the time step and draws them into a frame. Tiles that cannot be fetched
     * stay empty, so a frame exists even when the service fails.
     */
    private void buildFrame(ProductInstance instance) {
        // The bitmap has the scaled size and the canvas is scaled by the same factor, so tile
        // rectangles in view pixels land in place.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, Math.round(frameWidth * frameScale)),
                Math.max(1, Math.round(frameHeight * frameScale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.scale(frameScale, frameScale);
        Paint tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (FrameTile tile : tiles) {
            // Checked before each tile, so a shutdown stops further fetching and the unfinished
            // frame is recycled.
            if (executor.isShutdown()) {
                frame.recycle();
                return;
            }
            // The tile bytes come back directly on this pool thread; missing or undecodable bytes
            // leave the tile transparent.
            byte[] bytes = product.requestProduct(zoom, tile.x, tile.y, instance.getTime());
            Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, tile.rect, tilePaint);
                bitmap.recycle();
            }
        }
        synchronized (frames) {
            // Checked under the lock onDestroy uses after its shutdownNow, so any frame is either
            // seen by onDestroy and recycled there, or recycled here.
            if (executor.isShutdown()) {
                frame.recycle();
            } else {
                frames.put(instance.getTime(), frame);
            }
        }
    }

    @Override
    public boolean isExistAnimationFrame(ProductInstance productInstance) {
        ProductInstance instance = getNearestProductInstance(productInstance);
        if (instance == null) {
            // With no matching step there will never be a frame, so answering true keeps the
            // animation from waiting on it.
            return true;
        }
        synchronized (frames) {
            return frames.containsKey(instance.getTime());
        }
    }

    @Override
    public void showAnimationFrame(ProductInstance productInstance) {
        // May become null, and onDraw then draws nothing.
        currentProductInstance = getNearestProductInstance(productInstance);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Redrawing is posted to the UI thread because invalidate must be called there.
                invalidate();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts the workers and makes later submissions fail with
        // RejectedExecutionException.
        executor.shutdownNow();
        synchronized (frames) {
            for (Bitmap frame : frames.values()) {
                frame.recycle();
            }
            frames.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ProductInstance instance = currentProductInstance;
        if (instance == null) {
            return;
        }
        synchronized (frames) {
            Bitmap frame = frames.get(instance.getTime());
            if (frame != null && !frame.isRecycled()) {
                // The frame is stretched back to the full view, so a half-size frame is drawn at
                // twice its size with bitmap filtering.
                canvas.drawBitmap(frame, null, new Rect(0, 0, frameWidth, frameHeight), paint);
            }
        }
    }
}
