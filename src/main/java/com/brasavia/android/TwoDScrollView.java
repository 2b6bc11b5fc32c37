package com.brasavia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A container that scrolls its one child (BrasaVia's strip of pages) both ways. Drags move the
 * content; a fling either glides freely (zoomed in) or, while BrasaVia pages (pagingEnabled),
 * moves to the previous or next page slot. BrasaVia is told where a fling ends through
 * fling(x, duration), and layout changes through layoutChangedForTwoDScrollView().
 */
public class TwoDScrollView extends FrameLayout {

	private static final String TAG = "TwoDScrollView";
	private static final int PAGING_DURATION = 300;

	/** BrasaVia stops it before moving the view itself and reads where a fling ends. */
	Scroller mScroller;

	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mStartScrollX;
	private boolean mIsBeingDragged = false;

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		setFocusable(true);
		setWillNotDraw(false);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Jumps to the position at once, stopping any running animation.
	 */
	public void scroll(int x, int y) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		scrollTo(x, y);
	}

	/**
	 * Moves to the position with an animation.
	 */
	public void smoothScrollTo(int x, int y) {
		int dx = clampX(x) - getScrollX();
		int dy = clampY(y) - getScrollY();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, PAGING_DURATION);
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(clampX(x), clampY(y));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		measureFree(child);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		measureFree(child);
	}

	/** The content is as large as its layout params say, whatever this view's size. */
	private void measureFree(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// keeps the position inside the content after the content or this view changed size
		scrollTo(getScrollX(), getScrollY());
		if (changed) {
			try {
				BrasaVia.layoutChangedForTwoDScrollView();
			} catch (Exception e) {
				Log.d(TAG, "layoutChangedForTwoDScrollView failed " + e);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = ev.getX();
				mLastMotionY = ev.getY();
				mStartScrollX = getScrollX();
				mIsBeingDragged = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop || Math.abs(ev.getY() - mLastMotionY) > mTouchSlop) {
					mIsBeingDragged = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastMotionX = ev.getX();
				mLastMotionY = ev.getY();
				mStartScrollX = getScrollX();
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				// go on from the finger that stays down
				int remaining = ev.getActionIndex() == 0 ? 1 : 0;
				mLastMotionX = ev.getX(remaining);
				mLastMotionY = ev.getY(remaining);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float x = ev.getX();
				float y = ev.getY();
				int deltaX = (int) (mLastMotionX - x);
				int deltaY = (int) (mLastMotionY - y);
				if (!mIsBeingDragged && (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop)) {
					mIsBeingDragged = true;
				}
				BrasaVia brasaVia = BrasaVia.getInstance();
				boolean scaling = ev.getPointerCount() > 1 || (brasaVia != null && brasaVia.isScaling);
				if (mIsBeingDragged && !scaling) {
					scrollTo(getScrollX() + deltaX, getScrollY() + deltaY);
				}
				if (mIsBeingDragged || scaling) {
					mLastMotionX = x;
					mLastMotionY = y;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				int velocityY = (int) mVelocityTracker.getYVelocity();
				if (mIsBeingDragged) {
					fling(-velocityX, -velocityY);
				}
				endDrag();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
		}
		return true;
	}

	private void endDrag() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Velocities are in scroll direction: a positive x moves towards later pages.
	 */
	private void fling(int velocityX, int velocityY) {
		BrasaVia brasaVia = BrasaVia.getInstance();
		if (brasaVia == null || brasaVia.isScaling) {
			return;
		}
		float slotPixels = brasaVia.slotWidth * brasaVia.actualScale;
		if (brasaVia.pagingEnabled && slotPixels > 0) {
			int pages = Math.max(1, brasaVia.numberPagesToShow);
			int slot;
			if (Math.abs(velocityX) > mMinimumVelocity) {
				// one page (or spread) on from where the drag began
				slot = Math.round(mStartScrollX / slotPixels) + (velocityX > 0 ? pages : -pages);
			} else {
				// back to the nearest page
				slot = Math.round(getScrollX() / slotPixels);
			}
			// spreads start on odd slots after the single first page, as in scrollToPageId
			if (slot > 0 && pages == 2 && slot % 2 == 0) {
				slot--;
			}
			if (slot < 0) {
				slot = 0;
			}
			int targetX = clampX((int) (slot * slotPixels));
			mScroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), 0, PAGING_DURATION);
		} else if (Math.abs(velocityX) > mMinimumVelocity || Math.abs(velocityY) > mMinimumVelocity) {
			mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getScrollRangeX(), 0, getScrollRangeY());
		} else {
			return;
		}
		invalidate();
		brasaVia.fling(mScroller.getFinalX(), mScroller.getDuration());
	}

	private int getScrollRangeX() {
		if (getChildCount() == 0) {
			return 0;
		}
		return Math.max(0, contentWidth(getChildAt(0)) - (contentWidth(this) - getPaddingLeft() - getPaddingRight()));
	}

	private int getScrollRangeY() {
		if (getChildCount() == 0) {
			return 0;
		}
		return Math.max(0, contentHeight(getChildAt(0)) - (contentHeight(this) - getPaddingTop() - getPaddingBottom()));
	}

	/**
	 * A size just set through the layout params (BrasaVia resizes the content and this view) counts
	 * before the next layout pass.
	 */
	private static int contentWidth(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		return lp != null && lp.width >= 0 ? lp.width : view.getWidth();
	}

	private static int contentHeight(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		return lp != null && lp.height >= 0 ? lp.height : view.getHeight();
	}

	private int clampX(int x) {
		return Math.max(0, Math.min(x, getScrollRangeX()));
	}

	private int clampY(int y) {
		return Math.max(0, Math.min(y, getScrollRangeY()));
	}
}
