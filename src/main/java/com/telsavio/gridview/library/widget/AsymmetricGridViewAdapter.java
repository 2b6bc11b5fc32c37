/*
 * Packs a caller-owned list of items into ListView rows and builds each row's view. A change to
 * the items goes through notifyDataSetChanged, which marks the cached packing stale. getRows
 * repacks lazily on the next getCount or getView, and it also repacks when the grid's column count
 * differs. getView fills a reusable RowLayout with the subclass's child views and places each one
 * by its Cell. Child clicks go back to the grid with the item index, not the row position.
 */
package com.telsavio.gridview.library.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telsavio.gridview.library.model.AsymmetricItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Packs the items into the rows of an AsymmetricGridView. Each row is a block of cells, numColumns
 * wide; items are placed in order, each at the lowest (then leftmost) spot where its column span
 * fits, and the block grows to the tallest item that starts on its top line. An item that does not
 * fit starts the next block (with reordering on, up to REORDER_LOOKAHEAD later items may fill the
 * gaps first). Subclasses build each item's view in getActualView, by item index.
 */
public abstract class AsymmetricGridViewAdapter<T extends AsymmetricItem> extends BaseAdapter {

    private static final String TAG = "AsymmetricGridAdapter";
    /**
     * This is the tolerance for comparing fractional spans, so that a sum such as 0.1 + 0.2 still
     * fits a height of 0.3.
     */
    private static final double EPSILON = 0.0001;
    /**
     * Each block may pass over up to this many items that do not fit, and the next miss closes the
     * block.
     */
    private static final int REORDER_LOOKAHEAD = 10;

    protected final Context context;
    /**
     * This may be null, and then the adapter uses two columns, no reordering, no debug log, no
     * click forwarding and no scroll-back.
     */
    private final AsymmetricGridView listView;
    /**
     * The caller's list is kept as it is, so clear and appendItems change it, and a null list
     * becomes a new empty one.
     */
    private final List<T> items;

    /**
     * Rows are cached for as long as rowsValid holds and the column count equals rowsColumnCount.
     */
    private final List<Row> rows = new ArrayList<Row>();
    private boolean rowsValid;
    private int rowsColumnCount;

    public AsymmetricGridViewAdapter(Context context, AsymmetricGridView listView, List<T> items) {
        this.context = context;
        this.listView = listView;
        this.items = items != null ? items : new ArrayList<T>();
    }

    /**
     * The view of the item at position (an index into the items), or null to leave its cell empty.
     */
    public abstract View getActualView(int position, View convertView, ViewGroup parent);

    public Context getContext() {
        return context;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void appendItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Appends the items, then scrolls back to list position index, top pixels from the top, once
     * the list has taken the change.
     */
    public void appendItemsNew(List<T> newItems, final int index, final int top) {
        appendItems(newItems);
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelectionFromTop(index, top);
                }
            });
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is marked stale before the list is told, so the getCount the list calls next
        // repacks.
        rowsValid = false;
        super.notifyDataSetChanged();
    }

    /**
     * The number of rows.
     */
    @Override
    public int getCount() {
        // Positions are row indices, while getItem and getActualView take item indices.
        return getRows().size();
    }

    /**
     * The item at position in the item list, or null.
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are not clickable themselves; their items are.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // With rows disabled, the ListView never selects or clicks a whole row, and clicks come
        // only from the child listeners set in getView.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = getRows().get(position);
        // A recycled RowLayout is reused but emptied, and children are always new because
        // getActualView gets null as convertView.
        RowLayout layout = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(context);
        layout.removeAllViews();
        layout.setRow(rowsColumnCount, row.height);
        for (Cell cell : row.cells) {
            View child = getActualView(cell.index, null, layout);
            if (child == null) {
                continue;
            }
            final int index = cell.index;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listView != null) {
                        listView.fireOnItemClick(index, v);
                    }
                }
            });
            // The Cell travels in the LayoutParams, and RowLayout turns it into pixels.
            layout.addView(child, new RowLayout.LayoutParams(cell));
        }
        return layout;
    }

    private List<Row> getRows() {
        // A count below 1 is treated as 1, so a grid reporting 0 packs one column.
        int columns = listView != null ? Math.max(1, listView.getNumColumns()) : 2;
        if (!rowsValid || columns != rowsColumnCount) {
            packRows(columns, listView != null && listView.isAllowReordering());
            rowsValid = true;
            rowsColumnCount = columns;
        }
        return rows;
    }

    private void packRows(int columns, boolean reorder) {
        rows.clear();
        // This queue holds the unplaced item indices in order, and each outer pass fills one block
        // and removes what that block took.
        LinkedList<Integer> pending = new LinkedList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            pending.add(i);
        }
        // The loop ends because an empty block always takes the first pending item: all its
        // columns are at 0, skipped is 0, and so mayGrow lets the item in at column 0.
        while (!pending.isEmpty()) {
            Row row = new Row(columns);
            int skipped = 0;
            Iterator<Integer> it = pending.iterator();
            while (it.hasNext()) {
                int index = it.next();
                T item = items.get(index);
                // The span is rounded and clamped to 1..columns, so 3 on a two-column grid gives 2
                // and 0 gives 1.
                int columnSpan = (int) Math.max(1, Math.min(columns, Math.round(item.getColumnSpan())));
                // A row span of zero or less counts as one cell.
                double rowSpan = item.getRowSpan() > 0 ? item.getRowSpan() : 1;
                // After one item is skipped, later items may only fill gaps within the current
                // height, so they never make the block taller than the skipped item's block.
                if (row.place(index, columnSpan, rowSpan, skipped == 0)) {
                    it.remove();
                } else if (!reorder || ++skipped > REORDER_LOOKAHEAD) {
                    break;
                }
            }
            rows.add(row);
        }
        if (listView != null && listView.isDebugging()) {
            for (int i = 0; i < rows.size(); i++) {
                Log.d(TAG, "row " + i + ": " + rows.get(i));
            }
        }
    }

    /**
     * One item's place in a row, in cells.
     */
    static class Cell {
        /**
         * The column and columnSpan fields count whole columns, top and rowSpan count cell heights
         * and may be fractional, and index is an item index.
         */
        final int index;
        final int column;
        final double top;
        final int columnSpan;
        final double rowSpan;

        Cell(int index, int column, double top, int columnSpan, double rowSpan) {
            this.index = index;
            this.column = column;
            this.top = top;
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }

        @Override
        public String toString() {
            return "#" + index + "@" + column + "," + top + " " + columnSpan + "x" + rowSpan;
        }
    }

    static class Row {
        final List<Cell> cells = new ArrayList<Cell>();
        /**
         * Each entry is the bottom, in cells, of the last item covering that column.
         */
        final double[] columnHeights;
        double height;

        Row(int columns) {
            columnHeights = new double[columns];
        }

        /**
         * Places the item at the lowest, then leftmost, spot where it fits below height; with
         * mayGrow it may also go on the top line and make the row taller.
         */
        boolean place(int index, int columnSpan, double rowSpan, boolean mayGrow) {
            int bestColumn = -1;
            double bestTop = 0;
            // Only the start columns where the whole span stays inside the width are tried.
            for (int column = 0; column + columnSpan <= columnHeights.length; column++) {
                double top = 0;
                for (int c = column; c < column + columnSpan; c++) {
                    // An item rests on the highest bottom among the columns it covers.
                    top = Math.max(top, columnHeights[c]);
                }
                // With height 2 and column bottoms {2, 1}, a 1x1 item fits at column 1 because 1 +
                // 1 ≤ 2, while a 1x2 item fits only when mayGrow lets it sit at top 0.
                boolean fits = top + rowSpan <= height + EPSILON || (mayGrow && top < EPSILON);
                // Only a strictly lower top replaces the best spot, so among equal tops the
                // leftmost column wins.
                if (fits && (bestColumn < 0 || top < bestTop - EPSILON)) {
                    bestColumn = column;
                    bestTop = top;
                }
            }
            if (bestColumn < 0) {
                return false;
            }
            cells.add(new Cell(index, bestColumn, bestTop, columnSpan, rowSpan));
            for (int c = bestColumn; c < bestColumn + columnSpan; c++) {
                // Every covered column moves down to the item's bottom, so gaps left under a wide
                // item are never filled.
                columnHeights[c] = bestTop + rowSpan;
            }
            height = Math.max(height, bestTop + rowSpan);
            return true;
        }

        @Override
        public String toString() {
            return "height " + height + " " + cells;
        }
    }

    /**
     * Lays its children out on the row's cells: a cell is (width / columns) pixels square.
     */
    static class RowLayout extends ViewGroup {
        /**
         * Starting at 1 avoids a division by zero when a measure runs before setRow.
         */
        private int columns = 1;
        private double rowHeight;

        RowLayout(Context context) {
            super(context);
        }

        void setRow(int columns, double rowHeight) {
            this.columns = columns;
            this.rowHeight = rowHeight;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // A 1080 px width with no padding and 3 columns gives 360 px square cells.
            float cellSize = (width - getPaddingLeft() - getPaddingRight()) / (float) columns;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                // Each edge is rounded from its own cell position, so neighbours share an edge:
                // with cells of 333.33 px, column 1 runs from 333 to 667.
                params.left = Math.round(params.cell.column * cellSize);
                params.right = Math.round((params.cell.column + params.cell.columnSpan) * cellSize);
                params.top = (int) Math.round(params.cell.top * cellSize);
                params.bottom = (int) Math.round((params.cell.top + params.cell.rowSpan) * cellSize);
                child.measure(MeasureSpec.makeMeasureSpec(params.right - params.left, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(params.bottom - params.top, MeasureSpec.EXACTLY));
            }
            // The row is rowHeight cells tall, so a height of 1.5 cells of 360 px gives 540 px
            // plus padding.
            int height = (int) Math.round(rowHeight * cellSize) + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                // The pixel edges stored during measure are offset here by the padding.
                child.layout(getPaddingLeft() + params.left, getPaddingTop() + params.top,
                        getPaddingLeft() + params.right, getPaddingTop() + params.bottom);
            }
        }

        @Override
        protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
            return params instanceof LayoutParams;
        }

        @Override
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            // A child added with other params gets a single cell at the top-left with item index
            // -1.
            return new LayoutParams(new Cell(-1, 0, 0, 1, 1));
        }

        @Override
        protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
            return generateDefaultLayoutParams();
        }

        static class LayoutParams extends ViewGroup.LayoutParams {
            final Cell cell;
            int left;
            int top;
            int right;
            int bottom;

            LayoutParams(Cell cell) {
                // MATCH_PARENT only fills the base class, because onMeasure sizes every child
                // exactly from its cell.
                super(MATCH_PARENT, MATCH_PARENT);
                this.cell = cell;
            }
        }
    }
}
