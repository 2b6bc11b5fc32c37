// Stand-in for Google Play services maps: com.google.android.gms.maps.model.TileOverlay, tiles the stand-in map
// records and draws over the base map; each tile of the 256px Web Mercator grid in view is asked of the
// TileProvider once on a background thread and kept.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class TileOverlay extends MapShape {

    private static final int CACHE_SIZE = 128;
    private static final Object NO_IMAGE = new Object();
    private static final ExecutorService FETCHER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TileOverlay");
            t.setDaemon(true);
            return t;
        }
    });

    private final TileProvider provider;
    private float transparency;
    /** Tile images by "zoom/x/y": a Bitmap, NO_IMAGE, or null while being fetched. */
    private final Map<String, Object> tiles = new LinkedHashMap<String, Object>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            return size() > CACHE_SIZE && eldest.getValue() != null;
        }
    };

    public TileOverlay(Host host, TileOverlayOptions options) {
        super(host);
        provider = options.getTileProvider();
        transparency = options.getTransparency();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        if (provider == null) {
            return;
        }
        // Degrees of longitude per 256 screen pixels give the zoom; tiles are taken at the nearest whole zoom.
        LatLng topLeft = projection.fromScreenLocation(new Point(0, 0));
        LatLng right = projection.fromScreenLocation(new Point(256, 0));
        LatLng bottomRight = projection.fromScreenLocation(new Point(canvas.getWidth(), canvas.getHeight()));
        double degrees = right.longitude - topLeft.longitude;
        if (degrees <= 0) {
            degrees += 360;
        }
        int zoom = (int) Math.max(0, Math.min(21, Math.round(Math.log(360 / degrees) / Math.log(2))));
        int n = 1 << zoom;
        float tilePixels = (float) (256 * 360 / degrees / n);
        int x0 = (int) Math.floor((topLeft.longitude + 180) / 360 * n);
        int columns = (int) Math.ceil(canvas.getWidth() / tilePixels) + 1;
        int y0 = Math.max(0, tileY(topLeft.latitude, n));
        int y1 = Math.min(n - 1, tileY(bottomRight.latitude, n));
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, 1f - transparency))));
        for (int i = 0; i <= Math.min(columns, n - 1); i++) {
            int x = ((x0 + i) % n + n) % n;
            for (int y = y0; y <= y1; y++) {
                Object image = tile(x, y, zoom);
                if (image instanceof Bitmap) {
                    double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))));
                    Point corner = projection.toScreenLocation(new LatLng(lat, x * 360.0 / n - 180));
                    canvas.drawBitmap((Bitmap) image, null,
                            new RectF(corner.x, corner.y, corner.x + tilePixels, corner.y + tilePixels), paint);
                }
            }
        }
    }

    private static int tileY(double latitude, int n) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (int) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * n);
    }

    private Object tile(final int x, final int y, final int zoom) {
        final String key = zoom + "/" + x + "/" + y;
        synchronized (tiles) {
            if (tiles.containsKey(key)) {
                return tiles.get(key);
            }
            tiles.put(key, null);
        }
        FETCHER.execute(new Runnable() {
            @Override
            public void run() {
                Tile tile = null;
                try {
                    tile = provider.getTile(x, y, zoom);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = tile == null || tile.data == null ? null
                        : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                synchronized (tiles) {
                    tiles.put(key, bitmap != null ? bitmap : NO_IMAGE);
                }
                host.changed();
            }
        });
        return null;
    }
}
