package com.brasavia.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One highlight box of an article, drawn as a filled rectangle at (left, top) with the given
 * size, in the pixels of its parent (PageView's highlight layer, which adds it without layout
 * params). The view measures itself from its own origin to the rectangle's far corner.
 */
public class CustomRectangleView extends View {

	private final Paint mPaint = new Paint();
	private final float mLeft;
	private final float mTop;
	private final float mWidth;
	private final float mHeight;

	public CustomRectangleView(Context context, int red, int green, int blue, int alpha, float left, float top, float width, float height) {
		super(context);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.argb(alpha, red, green, blue));
		mLeft = left;
		mTop = top;
		mWidth = width;
		mHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) Math.ceil(mLeft + mWidth), (int) Math.ceil(mTop + mHeight));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(mLeft, mTop, mLeft + mWidth, mTop + mHeight, mPaint);
	}
}
