package com.telsavio.gridview.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows are filled by an AsymmetricGridViewAdapter with tiles spanning the columns
 * and rows their AsymmetricItem asks for. A cell is one column wide and as high as it is wide.
 * Item clicks reach the OnItemClickListener with the item's index in the adapter's list.
 */
public class AsymmetricGridView extends ListView {

    private static final int DEFAULT_COLUMN_COUNT = 2;

    private int requestedColumnCount;
    private int numColumns = DEFAULT_COLUMN_COUNT;
    private boolean debugging;
    private boolean allowReordering;
    private AsymmetricGridViewAdapter<?> gridAdapter;

    public AsymmetricGridView(Context context) {
        super(context);
    }

    public AsymmetricGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsymmetricGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect with the next determineColumns.
     */
    public void setRequestedColumnCount(int requestedColumnCount) {
        this.requestedColumnCount = requestedColumnCount;
    }

    /**
     * Applies the requested column count (2 when none was requested) and lays the tiles out
     * again when it changed.
     */
    public void determineColumns() {
        int columns = requestedColumnCount > 0 ? requestedColumnCount : DEFAULT_COLUMN_COUNT;
        if (columns != numColumns) {
            numColumns = columns;
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    public int getNumColumns() {
        return numColumns;
    }

    /**
     * When on, the adapter logs how it placed the tiles.
     */
    public void setDebugging(boolean debugging) {
        this.debugging = debugging;
    }

    public boolean isDebugging() {
        return debugging;
    }

    /**
     * When on, a later tile may move up to fill a gap that the next tile in order does not fit.
     */
    public void setAllowReordering(boolean allowReordering) {
        if (this.allowReordering != allowReordering) {
            this.allowReordering = allowReordering;
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    public boolean isAllowReordering() {
        return allowReordering;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        gridAdapter = adapter instanceof AsymmetricGridViewAdapter ? (AsymmetricGridViewAdapter<?>) adapter : null;
        super.setAdapter(adapter);
    }

    void fireOnItemClick(int index, View view) {
        OnItemClickListener listener = getOnItemClickListener();
        if (listener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            listener.onItemClick(this, view, index, index);
        }
    }
}
