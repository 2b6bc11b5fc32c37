// Stand-in for the PullRefreshLayout library: com.baoyz.widget.PullRefreshLayout, hands on to the support library's
// SwipeRefreshLayout (pull down to refresh), keeping the library's listener type and refresh drawable setter.
package com.baoyz.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    private Drawable refreshDrawable;

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Kept only: the spinner drawn is SwipeRefreshLayout's own. */
    public void setRefreshDrawable(Drawable drawable) {
        refreshDrawable = drawable;
    }
}
