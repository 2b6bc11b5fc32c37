/*
 * A ListView that tracks downward drags that start at the top of its list. Once the pull passes
 * half the threshold it shows its header text line, and if the finger lifts beyond the full
 * threshold it calls the refresh listener. mRefreshing blocks further refreshes until the owner
 * calls onRefreshComplete. Because the text line is a header row, the click wrapper shifts every
 * position down by the header count.
 */
package com.brasavia.android.module.articlemode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The index list with pull to refresh: pulled down from its top past a threshold, it shows its
 * text line (setCustomText) and calls the OnRefreshListener; onRefreshComplete hides the line.
 * Item click listeners get positions in the adapter's data, header rows not counted.
 */
public class CustomIndexListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** How far (in dp) the list must be pulled before a refresh starts. */
	private static final int PULL_THRESHOLD_DP = 60;

	private final TextView mRefreshView;
	private final int mPullThreshold;
	private OnRefreshListener mOnRefreshListener;
	/**
	 * -1 means no pull is being tracked; any other value is the Y where tracking started.
	 */
	private float mDownY = -1;
	private boolean mRefreshing = false;

	public CustomIndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels; e.g. at density 2 this is 120, so the line appears after more than 60
		// px of pull and a refresh needs more than 120.
		mPullThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_THRESHOLD_DP, getResources().getDisplayMetrics());
		mRefreshView = new TextView(context);
		mRefreshView.setGravity(Gravity.CENTER);
		mRefreshView.setVisibility(GONE);
		// Being a header, the line takes list position 0 and pushes every adapter row down by one,
		// which setOnItemClickListener undoes.
		addHeaderView(mRefreshView, null, false);
	}

	public void setCustomText(String text) {
		mRefreshView.setText(text);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the header rows so 0 is the first data item; e.g. a tap at list
				// position 2 with one header reaches the listener as 1.
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mRefreshView.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press made while the list is at its top starts tracking.
				mDownY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list starts tracking once scrolling reaches the top, and
				// measures the pull from there.
				if (mDownY < 0 && isAtTop()) {
					mDownY = ev.getY();
				}
				if (!mRefreshing && mDownY >= 0 && ev.getY() - mDownY > mPullThreshold / 2) {
					mRefreshView.setVisibility(VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A new refresh starts only when none is running; mRefreshing stays true, and the
				// line visible, until onRefreshComplete.
				if (!mRefreshing && mDownY >= 0 && ev.getY() - mDownY > mPullThreshold) {
					mRefreshing = true;
					mRefreshView.setVisibility(VISIBLE);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else if (!mRefreshing) {
					mRefreshView.setVisibility(GONE);
				}
				mDownY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (!mRefreshing) {
					mRefreshView.setVisibility(GONE);
				}
				mDownY = -1;
				break;
		}
		// The event is always passed on, so normal scrolling and item clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// At top means the first row is shown and its top edge is not above the list padding; an
		// empty list counts as at top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}
}
