// Stand-in for the Shutterbug library: com.applidium.shutterbug.FetchableImageView, an ImageView that loads the
// image at its URL on a background thread and shows it when it arrives (the last URL set wins).
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FetchableImageView extends ImageView {

    private String url;

    public FetchableImageView(Context context) {
        super(context);
    }

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call downloads on a new thread with no cache, unlike Shutterbug, whose view fetches
     * through its manager and caches the images.
     */
    public void setImage(final String url) {
        this.url = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                InputStream in = null;
                try {
                    in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                final Bitmap image = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null && url.equals(FetchableImageView.this.url)) {
                            setImageBitmap(image);
                        }
                    }
                });
            }
        }, "FetchableImageView").start();
    }
}
