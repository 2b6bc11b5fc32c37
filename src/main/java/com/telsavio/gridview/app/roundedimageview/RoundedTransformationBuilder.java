/*
 * Collects shape settings through chained setters; build() copies them into final locals, so the
 * returned Picasso Transformation ignores later setter calls. Its transform paints the source
 * through a BitmapShader clipped to an inset path, strokes that same path for the border, and
 * returns a new bitmap of the source's size. key() folds every setting into one string, so Picasso
 * caches each shape separately.
 */
package com.telsavio.gridview.app.roundedimageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso Transformation that draws the loaded bitmap with rounded corners (or as an oval)
 * and an optional border. Sizes are given in dp. Corners switched off with roundTopLeft(false) /
 * roundBottomLeft(false) stay square.
 */
public class RoundedTransformationBuilder {

    /**
     * Taken from the system resources, so dp values convert with the screen density and need no
     * context.
     */
    private final DisplayMetrics mDisplayMetrics;

    private float mCornerRadius = 0;
    private boolean mOval = false;
    private float mBorderWidth = 0;
    private int mBorderColor = Color.BLACK;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean mRoundTopLeft = true;
    private boolean mRoundBottomLeft = true;

    public RoundedTransformationBuilder() {
        mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
    }

    public RoundedTransformationBuilder scaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public RoundedTransformationBuilder cornerRadiusDp(float radius) {
        // Converted to pixels at once: on a screen with density 2.0, 8 dp becomes 16 px.
        mCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, mDisplayMetrics);
        return this;
    }

    public RoundedTransformationBuilder borderWidthDp(float width) {
        mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, mDisplayMetrics);
        return this;
    }

    public RoundedTransformationBuilder borderColor(int color) {
        mBorderColor = color;
        return this;
    }

    public RoundedTransformationBuilder oval(boolean oval) {
        mOval = oval;
        return this;
    }

    public RoundedTransformationBuilder roundTopLeft(boolean round) {
        mRoundTopLeft = round;
        return this;
    }

    public RoundedTransformationBuilder roundBottomLeft(boolean round) {
        mRoundBottomLeft = round;
        return this;
    }

    public Transformation build() {
        // Snapshots, so the builder can be reused or changed after build() without changing this
        // transformation or its cache key.
        final float cornerRadius = mCornerRadius;
        final boolean oval = mOval;
        final float borderWidth = mBorderWidth;
        final int borderColor = mBorderColor;
        final ImageView.ScaleType scaleType = mScaleType;
        final boolean roundTopLeft = mRoundTopLeft;
        final boolean roundBottomLeft = mRoundBottomLeft;

        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int width = source.getWidth();
                int height = source.getHeight();
                // ARGB_8888 keeps an alpha channel, so pixels outside the shape stay transparent.
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                // The border is drawn inside the bitmap, so the shape is inset by half its width.
                float inset = borderWidth / 2f;
                // With a 4 px border on a 100x80 bitmap the bounds run from (2,2) to (98,78); the
                // stroke, centred on the path, then covers 0..4 and stays inside the bitmap.
                RectF bounds = new RectF(inset, inset, width - inset, height - inset);
                Path shape = new Path();
                if (oval) {
                    shape.addOval(bounds, Path.Direction.CW);
                } else {
                    // Only the left corners can be squared; the right corners always take
                    // cornerRadius.
                    float tl = roundTopLeft ? cornerRadius : 0;
                    float bl = roundBottomLeft ? cornerRadius : 0;
                    // Radii pairs run top-left, top-right, bottom-right, bottom-left.
                    float[] radii = {tl, tl, cornerRadius, cornerRadius, cornerRadius, cornerRadius, bl, bl};
                    shape.addRoundRect(bounds, radii, Path.Direction.CW);
                }

                Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // The shader maps the source at its own size from the origin, so the path picks
                // exactly the pixels beneath it.
                bitmapPaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                canvas.drawPath(shape, bitmapPaint);

                // A zero width skips the stroke; the inset was then zero as well.
                if (borderWidth > 0) {
                    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setStrokeWidth(borderWidth);
                    borderPaint.setColor(borderColor);
                    canvas.drawPath(shape, borderPaint);
                }

                // A transformation returning a new bitmap must recycle its input; output is always
                // new here, so the source is always recycled.
                if (output != source) {
                    source.recycle();
                }
                return output;
            }

            // Picasso stores the transformed bitmap under this key, so two builds with equal
            // settings share cache entries.
            @Override
            public String key() {
                // The output keeps the bitmap's own size, so the scale type only tells cache
                // entries apart.
                return "r:" + cornerRadius + "b:" + borderWidth + "c:" + borderColor + "o:" + oval
                        + "tl:" + roundTopLeft + "bl:" + roundBottomLeft + "s:" + scaleType;
            }
        };
    }
}
