/*
 * A drawable for PullRefreshLayout that draws a 30 dp ring arc, starting at twelve o'clock and
 * running clockwise, whose sweep follows the fraction given to setPercent. offsetTopAndBottom
 * moves the ring with the pulled content, and the first colour of the scheme replaces the grey.
 */
package com.brasavia.android.module.articlemode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.TypedValue;

import com.baoyz.widget.PullRefreshLayout;

/**
 * The pull-to-refresh indicator of the article pages: a ring that fills as the page is pulled
 * (setPercent).
 */
public class RefreshDrawable extends com.baoyz.widget.RefreshDrawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRing = new RectF();
	private final float mDiameter;
	private float mPercent;
	/**
	 * Running sum of all offsets received; the ring's bottom edge sits at bounds.top plus this
	 * value.
	 */
	private int mOffset;

	public RefreshDrawable(Context context, PullRefreshLayout layout) {
		super(context, layout);
		mDiameter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mDiameter / 8);
		mPaint.setColor(Color.GRAY);
	}

	public void setPercent(float percent) {
		// Clamped to 0..1; e.g. 1.4 gives a full ring and -0.2 draws nothing.
		mPercent = Math.max(0f, Math.min(1f, percent));
		invalidateSelf();
	}

	public void setColorSchemeColors(int[] colorSchemeColors) {
		if (colorSchemeColors != null && colorSchemeColors.length > 0) {
			mPaint.setColor(colorSchemeColors[0]);
			invalidateSelf();
		}
	}

	public void offsetTopAndBottom(int offset) {
		mOffset += offset;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		float centerX = getBounds().exactCenterX();
		// The top lies one diameter above bounds.top + mOffset, so with no offset the ring lies
		// entirely above the bounds.
		float top = getBounds().top + mOffset - mDiameter;
		mRing.set(centerX - mDiameter / 2, top, centerX + mDiameter / 2, top + mDiameter);
		// The sweep is 360 * mPercent degrees from -90; e.g. 0.25 draws a quarter arc from the top
		// round to the right.
		canvas.drawArc(mRing, -90, 360f * mPercent, false, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
