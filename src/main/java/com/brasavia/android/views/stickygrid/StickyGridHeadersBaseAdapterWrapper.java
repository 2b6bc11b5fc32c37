package com.brasavia.android.views.stickygrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Lays a sectioned adapter out on the grid: each section starts on a new row with its header
 * (as wide as the grid, followed by empty cells to the row's end), then its items, then empty
 * cells that complete its last row.
 */
public class StickyGridHeadersBaseAdapterWrapper extends BaseAdapter {

	private static final int KIND_ITEM = 0;
	private static final int KIND_HEADER = 1;
	private static final int KIND_HEADER_FILLER = 2;
	private static final int KIND_FILLER = 3;

	private final Context mContext;
	private final StickyGridHeadersGridView mGridView;
	private final StickyGridHeadersBaseAdapter mDelegate;
	private int mNumColumns = 1;
	/** Per grid position: its kind and its delegate position (items) or header index (headers). */
	private final ArrayList<int[]> mPositions = new ArrayList<int[]>();
	private int mHeaderRows;
	private View mLastHeader;
	private View mLastItem;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			build();
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			build();
			notifyDataSetInvalidated();
		}
	};

	StickyGridHeadersBaseAdapterWrapper(Context context, StickyGridHeadersGridView gridView, StickyGridHeadersBaseAdapter delegate) {
		mContext = context;
		mGridView = gridView;
		mDelegate = delegate;
		delegate.registerDataSetObserver(mDataSetObserver);
		build();
	}

	public StickyGridHeadersBaseAdapter getmDelegate() {
		return mDelegate;
	}

	void setNumColumns(int numColumns) {
		if (numColumns > 0 && numColumns != mNumColumns) {
			mNumColumns = numColumns;
			build();
			notifyDataSetChanged();
		}
	}

	int getHeaderRowCount() {
		return mHeaderRows;
	}

	/**
	 * @return the grid position of the delegate's item, or the position itself if it is not shown
	 */
	int getGridPosition(int delegatePosition) {
		for (int i = 0; i < mPositions.size(); i++) {
			int[] entry = mPositions.get(i);
			if (entry[0] == KIND_ITEM && entry[1] == delegatePosition) {
				return i;
			}
		}
		return delegatePosition;
	}

	private void build() {
		mPositions.clear();
		mHeaderRows = 0;
		int total = mDelegate.getCount();
		int next = 0;
		for (int header = 0; header < mDelegate.getNumHeaders() && next < total; header++) {
			int count = Math.min(mDelegate.getCountForHeader(header), total - next);
			if (count <= 0) {
				continue;
			}
			mHeaderRows++;
			mPositions.add(new int[] { KIND_HEADER, header });
			for (int i = 1; i < mNumColumns; i++) {
				mPositions.add(new int[] { KIND_HEADER_FILLER, header });
			}
			for (int i = 0; i < count; i++) {
				mPositions.add(new int[] { KIND_ITEM, next++ });
			}
			int lastRow = count % mNumColumns;
			for (int i = lastRow == 0 ? mNumColumns : lastRow; i < mNumColumns; i++) {
				mPositions.add(new int[] { KIND_FILLER, -1 });
			}
		}
		// items that no header counts are shown after the last section
		while (next < total) {
			mPositions.add(new int[] { KIND_ITEM, next++ });
		}
	}

	@Override
	public int getCount() {
		return mPositions.size();
	}

	@Override
	public Object getItem(int position) {
		int[] entry = mPositions.get(position);
		return entry[0] == KIND_ITEM ? mDelegate.getItem(entry[1]) : null;
	}

	@Override
	public long getItemId(int position) {
		int[] entry = mPositions.get(position);
		return entry[0] == KIND_ITEM ? mDelegate.getItemId(entry[1]) : -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] entry = mPositions.get(position);
		return entry[0] == KIND_ITEM && mDelegate.isEnabled(entry[1]);
	}

	@Override
	public int getViewTypeCount() {
		return mDelegate.getViewTypeCount() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		int[] entry = mPositions.get(position);
		switch (entry[0]) {
			case KIND_ITEM:
				return mDelegate.getItemViewType(entry[1]);
			case KIND_HEADER:
				return mDelegate.getViewTypeCount();
			default:
				return mDelegate.getViewTypeCount() + 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] entry = mPositions.get(position);
		switch (entry[0]) {
			case KIND_HEADER: {
				HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(mContext);
				View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				View header = mDelegate.getHeaderView(entry[1], old, cell);
				if (header != old) {
					cell.removeAllViews();
					cell.addView(header);
				}
				mLastHeader = cell;
				return cell;
			}
			case KIND_HEADER_FILLER:
			case KIND_FILLER: {
				FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView : new FillerCell(mContext);
				filler.mHeightOf = entry[0] == KIND_HEADER_FILLER ? mLastHeader : mLastItem;
				return filler;
			}
			default: {
				View item = mDelegate.getView(entry[1], convertView, parent);
				int itemHeight = mGridView.getItemHeight();
				if (itemHeight > 0) {
					ViewGroup.LayoutParams lp = item.getLayoutParams();
					if (lp == null) {
						lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
					} else {
						lp.height = itemHeight;
					}
					item.setLayoutParams(lp);
				}
				mLastItem = item;
				return item;
			}
		}
	}

	/**
	 * Holds a header in the first cell of its row and gives it the grid's full width (the grid
	 * does not clip its cells), so it spans the empty cells after it.
	 */
	private class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
		}

		private int fullWidth(int cellWidth) {
			int width = mGridView.getWidth() - mGridView.getPaddingLeft() - mGridView.getPaddingRight();
			return width > 0 ? width : cellWidth * mNumColumns;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int cellWidth = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (getChildCount() > 0) {
				View header = getChildAt(0);
				header.measure(MeasureSpec.makeMeasureSpec(fullWidth(cellWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = header.getMeasuredHeight();
			}
			setMeasuredDimension(cellWidth, height);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			if (getChildCount() > 0) {
				View header = getChildAt(0);
				header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
			}
		}
	}

	/**
	 * An empty cell, as tall as the header or item before it in its row (the grid places the next
	 * row under the last cell of a row).
	 */
	private static class FillerCell extends View {
		View mHeightOf;

		FillerCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = mHeightOf != null ? mHeightOf.getMeasuredHeight() : 0;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
}
