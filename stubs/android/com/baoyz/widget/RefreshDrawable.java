// Stand-in for the PullRefreshLayout library: com.baoyz.widget.RefreshDrawable, the base of a drawable shown by a
// PullRefreshLayout while it refreshes (it knows its context and layout).
package com.baoyz.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class RefreshDrawable extends Drawable {

    private final Context context;
    private final PullRefreshLayout refreshLayout;

    public RefreshDrawable(Context context, PullRefreshLayout layout) {
        this.context = context;
        this.refreshLayout = layout;
    }

    public Context getContext() {
        return context;
    }

    public PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }
}
