// Stand-in for the Material Menu library: com.balysv.materialmenu.MaterialMenuDrawable, draws the menu icon: three
// bars (burger), an arrow, or a step between them while a transformation runs.
package com.balysv.materialmenu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 0 is the burger, 1 the arrow. */
    private float arrowShare;

    public MaterialMenuDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setIconState(IconState state) {
        arrowShare = state == IconState.ARROW ? 1f : 0f;
        invalidateSelf();
    }

    /** offset runs 0..2: 0 to 1 turns the burger into the arrow, 1 to 2 back again. */
    public void setTransformationOffset(AnimationState animationState, float offset) {
        float clamped = Math.max(0f, Math.min(2f, offset));
        arrowShare = clamped <= 1f ? clamped : 2f - clamped;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height()) / 2f;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float half = size / 2f;
        float t = arrowShare;
        paint.setStrokeWidth(size / 9f);
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        // the outer bars swing from the burger rows to the arrow head
        canvas.drawLine(cx - half, cy - size / 3f * (1 - t), cx + half - half * t, cy - size / 3f * (1 - t) - half * t, paint);
        canvas.drawLine(cx - half, cy + size / 3f * (1 - t), cx + half - half * t, cy + size / 3f * (1 - t) + half * t, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
