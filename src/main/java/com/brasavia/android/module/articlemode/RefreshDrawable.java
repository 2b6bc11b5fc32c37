package com.brasavia.android.module.articlemode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.TypedValue;

import com.baoyz.widget.PullRefreshLayout;

/**
 * The pull-to-refresh indicator of the article pages: a ring that fills as the page is pulled
 * (setPercent) and spins while refreshing (start, stop).
 */
public class RefreshDrawable extends com.baoyz.widget.RefreshDrawable {

	private static final long FRAME_DELAY = 16;
	private static final float DEGREES_PER_FRAME = 10f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRing = new RectF();
	private final float mDiameter;
	private float mPercent;
	private float mRotation;
	private int mOffset;
	private boolean mRunning;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if (mRunning) {
				mRotation = (mRotation + DEGREES_PER_FRAME) % 360;
				invalidateSelf();
				scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
			}
		}
	};

	public RefreshDrawable(Context context, PullRefreshLayout layout) {
		super(context, layout);
		mDiameter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mDiameter / 8);
		mPaint.setColor(Color.GRAY);
	}

	public void setPercent(float percent) {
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

	public void start() {
		if (!mRunning) {
			mRunning = true;
			scheduleSelf(mFrame, SystemClock.uptimeMillis() + FRAME_DELAY);
		}
	}

	public void stop() {
		mRunning = false;
		unscheduleSelf(mFrame);
		mRotation = 0;
		invalidateSelf();
	}

	public boolean isRunning() {
		return mRunning;
	}

	@Override
	public void draw(Canvas canvas) {
		float centerX = getBounds().exactCenterX();
		float top = getBounds().top + mOffset - mDiameter;
		mRing.set(centerX - mDiameter / 2, top, centerX + mDiameter / 2, top + mDiameter);
		float sweep = mRunning ? 270f : 360f * mPercent;
		canvas.drawArc(mRing, mRotation - 90, sweep, false, mPaint);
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
