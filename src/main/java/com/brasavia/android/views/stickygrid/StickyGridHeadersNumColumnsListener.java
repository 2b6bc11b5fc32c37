package com.brasavia.android.views.stickygrid;

/**
 * Told when StickyGridHeadersGridView knows (again) how many columns it has.
 */
public interface StickyGridHeadersNumColumnsListener {

	void onNumberOfColumnsSetted(int numberOfColumns, StickyGridHeadersGridView stickyGridView, StickyGridHeadersBaseAdapterWrapper wrapper);

}
