package com.brasavia.android.views.stickygrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid with section headers: given a StickyGridHeadersBaseAdapter, it shows each section under
 * its header, starting on a new row. Positions given to setSelection and smoothScrollToPosition
 * are the adapter's own item positions. Inside a scroll view (unbounded height), with the item
 * height and the number of item rows set, it takes the height of all its rows.
 */
public class StickyGridHeadersGridView extends GridView {

	private StickyGridHeadersBaseAdapterWrapper mAdapter;
	private StickyGridHeadersNumColumnsListener mOnNumColumnsListener;
	private int mNumColumnsSet = -1;
	private int mItemHeight = -1;
	private int mRow = -1;
	private View mMeasureHeader;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// headers are drawn across the cells that follow them
		setClipChildren(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyGridHeadersBaseAdapter) {
			mAdapter = new StickyGridHeadersBaseAdapterWrapper(getContext(), this, (StickyGridHeadersBaseAdapter) adapter);
			mNumColumnsSet = -1;
			mMeasureHeader = null;
			super.setAdapter(mAdapter);
		} else {
			mAdapter = null;
			super.setAdapter(adapter);
		}
	}

	public void setOnNumColumnsListener(StickyGridHeadersNumColumnsListener listener) {
		mOnNumColumnsListener = listener;
	}

	/**
	 * Height in pixels of every item cell.
	 */
	public void setItemHeight(int itemHeight) {
		mItemHeight = itemHeight;
		requestLayout();
	}

	int getItemHeight() {
		return mItemHeight;
	}

	/**
	 * Number of rows the items take, headers not counted.
	 */
	public void setRow(int row) {
		mRow = row;
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(mAdapter == null ? position : mAdapter.getGridPosition(position));
	}

	@Override
	public void smoothScrollToPosition(int position) {
		super.smoothScrollToPosition(mAdapter == null ? position : mAdapter.getGridPosition(position));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int numColumns = getNumColumns();
		if (mAdapter != null && numColumns > 0 && numColumns != mNumColumnsSet) {
			mNumColumnsSet = numColumns;
			mAdapter.setNumColumns(numColumns);
			if (mOnNumColumnsListener != null) {
				mOnNumColumnsListener.onNumberOfColumnsSetted(numColumns, this, mAdapter);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && mAdapter != null && mRow > 0 && mItemHeight > 0) {
			setMeasuredDimension(getMeasuredWidth(), allRowsHeight(getMeasuredWidth()));
		}
	}

	private int allRowsHeight(int width) {
		int rows = mRow + mAdapter.getHeaderRowCount();
		int height = getPaddingTop() + getPaddingBottom() + mRow * mItemHeight + Math.max(0, rows - 1) * getVerticalSpacing();
		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		StickyGridHeadersBaseAdapter delegate = mAdapter.getmDelegate();
		for (int header = 0; header < delegate.getNumHeaders(); header++) {
			if (delegate.getCountForHeader(header) <= 0) {
				continue;
			}
			mMeasureHeader = delegate.getHeaderView(header, mMeasureHeader, this);
			mMeasureHeader.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += mMeasureHeader.getMeasuredHeight();
		}
		return height;
	}
}
