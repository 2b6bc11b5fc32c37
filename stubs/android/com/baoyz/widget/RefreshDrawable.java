// Stand-in for the PullRefreshLayout library: com.baoyz.widget.RefreshDrawable, the base of a drawable shown by a
// PullRefreshLayout while it refreshes.
package com.baoyz.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class RefreshDrawable extends Drawable {

    public RefreshDrawable(Context context, PullRefreshLayout layout) {
    }
}
