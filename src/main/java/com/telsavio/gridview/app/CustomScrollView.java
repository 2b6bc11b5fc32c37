/*
 * Forwards each scroll change to at most one listener, after the base ScrollView has handled it.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to an OnScrollViewListener.
 */
public class CustomScrollView extends ScrollView {

    /**
     * This is null until it is set. Setting null stops the reports, and a new listener replaces
     * the old one.
     */
    private OnScrollViewListener mOnScrollViewListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
        mOnScrollViewListener = onScrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the view's own scroll state is up to date when the listener is
        // told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollViewListener != null) {
            mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollViewListener {
        /**
         * The listener gets the view plus the new and old offsets, so it can compute the change: t
         * 120 after oldt 100 means 20 pixels down.
         */
        void onScrollChanged(CustomScrollView v, int l, int t, int oldl, int oldt);
    }
}
