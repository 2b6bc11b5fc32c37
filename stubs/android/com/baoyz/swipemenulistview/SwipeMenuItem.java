// Stand-in for the SwipeMenuListView library: com.baoyz.swipemenulistview.SwipeMenuItem, one menu item: its icon,
// background and width in pixels.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private Drawable background;
    private int icon;
    private int width;

    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
