/*
 * Draws one frame of an animated weather overlay across the visible map rectangle, fetching each
 * frame as a WMS image from the owning URLTileProductLayer. prepareForAnimation maps every
 * timeline step to the nearest available product instance and queues downloads on an eight-thread
 * pool. Finished frames are kept as encoded bytes in bitmapsCache, keyed by time and map corners.
 * showAnimationFrame selects an instance and, once its bytes are cached, has the UI thread redraw;
 * onDraw then decodes and paints the frame. Pool threads and the UI thread share bitmapsCache and
 * only touch it while synchronized on it, and onDestroy shuts the pool down.
 */
package com.bradanor.velocityweather.Map.URLTileProductLayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.Projection;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

final class URLTileProductAnimationView extends AnimationView {
    private List<ProductInstance> productInstances;
    /**
     * Holds the same instances ordered by date so floor lookups work. Instances with equal dates
     * collapse into one entry.
     */
    private TreeSet<ProductInstance> productInstancesSet;
    public ProductInstance currentProductInstance;

    /**
     * The rectangle is fixed once from the projection at construction. Every frame request and
     * cache key uses this one view of the map.
     */
    private MapHelper.WMSMapRect mapRect;

    private int memoryClass = 0;
    private Paint paint = new Paint();
    private ExecutorService cacheExecutor = Executors.newFixedThreadPool(8);
    /**
     * Maps each frame key from getFramePath to the encoded image bytes. All reads and writes lock
     * on this map.
     */
    private Map<Integer, byte[]> bitmapsCache = new HashMap<Integer, byte[]>();

    public URLTileProductAnimationView(Context context, URLTileProductLayer layer, Projection projection) {
        super(context, layer);

        this.mapRect = MapHelper.getVisibleWMSMapRect(layer.getWeatherMapView(), projection);

        this.memoryClass = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        setBackgroundColor(Color.TRANSPARENT);

        this.productInstances = layer.getProductInstances();
        // When there are no instances, the set and currentProductInstance both stay null.
        if (this.productInstances.isEmpty())
            return;
        //Reverse product instances
        Collections.reverse(this.productInstances);

        productInstancesSet = new TreeSet(new Comparator<ProductInstance>() {
            @Override
            public int compare(ProductInstance lhs, ProductInstance rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });
        productInstancesSet.addAll(productInstances);

        currentProductInstance = layer.getNewestProductInstance();
    }

    @Override
    public void prepareForAnimation(List<ProductInstance> timeline) {

        // The size is read at call time, so the view must already be measured. Every frame is
        // requested at this pixel size.
        final int height = getMeasuredHeight();
        final int width = getMeasuredWidth();

        for (ProductInstance productInstance : timeline) {

            productInstance = getNearestProductInstance(productInstance);
            final ProductInstance finalProductInstance = productInstance;

            if (cacheExecutor.isShutdown())
                continue;

            try {
                cacheExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the task, so a task that only runs after onDestroy
                        // skips the download.
                        if (cacheExecutor.isShutdown())
                            return;
                        cacheWMSFrame(getContext(), mapRect.ne, mapRect.sw, width, height, finalProductInstance);
                    }
                });
            } catch (RejectedExecutionException ex) {
                // Submission can still fail if the pool shuts down between the check and submit.
                // The step is then logged and skipped.
                ex.printStackTrace();
                Log.e("WeatherAnimationView", ex.getMessage());
            }
        }
    }

    private ProductInstance getNearestProductInstance(ProductInstance inputPI) {
        // floor returns the instance with the latest date at or before the requested one, or null
        // if there is none.
        ProductInstance result = productInstancesSet.floor(inputPI);
        int idx = productInstances.indexOf(result);
        // At either end of the list there is no neighbour to compare with, so the floor match is
        // kept only if it lies within one hour of the request. For example, a match at 09:00 for a
        // request at 10:30 gives null. A null floor gives index -1, which falls through and
        // returns null.
        if (idx == 0 || idx == productInstances.size() - 1) {
            if (result != null && Math.abs(result.getDate().getTime() - inputPI.getDate().getTime()) <= 60 * 60 * 1000)//1hour diff
                return result;
            else
                return null;

        } else if (idx > 0 && idx < productInstances.size() - 1) {
            // In the middle of the list, the match is compared with the entry after it in the
            // reversed list, and the one closer in time wins. For example, match 12:00, next 12:10
            // and request 12:07 give differences of 7 and 3 minutes, so the 12:10 instance is
            // returned.
            ProductInstance nextPI = productInstances.get(idx + 1);
            long diffNextT = nextPI.getDate().getTime() - inputPI.getDate().getTime();
            long diffResultT = inputPI.getDate().getTime() - result.getDate().getTime();
            if (Math.abs(diffResultT) > Math.abs(diffNextT))
                result = nextPI;
            return result;
        }
        return result;
    }

    @Override
    public boolean isExistAnimationFrame(ProductInstance productInstance) {
        productInstance = getNearestProductInstance(productInstance);
        if (productInstance != null)
            return isFrameInCache(getFramePath(productInstance));
        // A step with no matching instance counts as ready, so the animation does not wait for a
        // frame that will never be fetched.
        return true;
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts running tasks and drops queued ones. Later prepareForAnimation
        // calls see the shutdown and submit nothing.
        cacheExecutor.shutdownNow();
    }

    @Override
    public void showAnimationFrame(ProductInstance productInstance) {
        // The selection is updated even when it is null or not yet cached. A null selection makes
        // onDraw draw nothing.
        currentProductInstance = getNearestProductInstance(productInstance);
        // The redraw is posted through the Activity because this may run off the UI thread, so the
        // context must be an Activity.
        if (currentProductInstance != null && isFrameInCache(getFramePath(currentProductInstance))) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentProductInstance == null)
            return;
        URLTileProductLayer layer = (URLTileProductLayer) getLayer();
        if (layer.getProductCode() == null)
            return;

        Bitmap imageBitmap = null;
        // The cache keeps only encoded bytes, so a full bitmap exists only for the length of one
        // draw and is recycled right after.
        synchronized (bitmapsCache) {
            byte[] imageBytes = bitmapsCache.get(getFramePath(currentProductInstance));
            if (imageBytes != null) {
                imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                // A null source rectangle stretches the whole image into mapRect.frame.
                canvas.drawBitmap(imageBitmap, null, mapRect.frame, paint);
                imageBitmap.recycle();
            }
        }
    }

    private void cacheWMSFrame(Context context, PointF ne, PointF sw, int width, int height, ProductInstance productInstance) {
        URLTileProductLayer layer = (URLTileProductLayer) getLayer();
        if (layer.getProductCode() == null)
            return;
        // Frames that are already cached are skipped, for example when prepareForAnimation runs
        // again for the same timeline.
        if (isFrameInCache(getFramePath(productInstance)))
            return;

        // This runs on a pool thread. A null result leaves the frame uncached, so a later
        // prepareForAnimation call tries it again.
        byte[] imageBytes = layer.requestWMSFrame(ne, sw, (int) width, (int) height, productInstance.getTime());
        if (imageBytes == null)
            return;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        if (memoryClass < 64) {
            options.inSampleSize = 2;
        }
        synchronized (bitmapsCache) {
            bitmapsCache.put(getFramePath(productInstance), imageBytes);
        }
    }

    private boolean isFrameInCache(Integer framePath) {
        boolean result = false;
        synchronized (bitmapsCache) {
            result = bitmapsCache.get(framePath) != null;
        }
        return result;
    }

    private Integer getFramePath(ProductInstance productInstance) {
        // The key combines the instance time with both map corners, so the same time over a
        // different area gets a different entry. Only the hash of the string is stored.
        String framePathStr = productInstance.getTime() + mapRect.ne + mapRect.sw;
        return framePathStr.hashCode();
    }
}
