package com.telsavio.gridview.app.SwipeLib;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that refreshes either at the top or at the bottom of its list.
 * In "top" mode it is the plain pull-down refresh. In "bottom" mode, when bottom loading is
 * enabled, a pull up while the list cannot scroll further down triggers the refresh listener
 * (the owner asks getTopOrBottom() which end was pulled); the pull down at the top is off then.
 */
public class SwipeRefreshLayoutBottom extends SwipeRefreshLayout {

    private static final String TOP = "top";
    private static final String BOTTOM = "bottom";

    private static final float TRIGGER_DISTANCE_DP = 64;

    private String topOrBottom = TOP;
    private boolean bottomLoadingEnabled = false;
    private OnRefreshListener refreshListener;

    private final int touchSlop;
    private final float triggerDistance;
    private float initialY;
    private boolean pullingUp;

    public SwipeRefreshLayoutBottom(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIGGER_DISTANCE_DP, getResources().getDisplayMetrics());
    }

    public void setTopOrBottom(String topOrBottom) {
        this.topOrBottom = topOrBottom;
    }

    public String getTopOrBottom() {
        return topOrBottom;
    }

    public void enableBottomLoading() {
        bottomLoadingEnabled = true;
    }

    public void disableBottomLoading() {
        bottomLoadingEnabled = false;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        refreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!BOTTOM.equals(topOrBottom)) {
            return super.onInterceptTouchEvent(ev);
        }
        if (!isEnabled() || !bottomLoadingEnabled || isRefreshing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pullingUp && initialY - ev.getY() > touchSlop && !canChildScrollDown()) {
                    pullingUp = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullingUp = false;
                break;
        }
        return pullingUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!BOTTOM.equals(topOrBottom)) {
            return super.onTouchEvent(ev);
        }
        if (!isEnabled() || !bottomLoadingEnabled || isRefreshing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pullingUp && initialY - ev.getY() > touchSlop && !canChildScrollDown()) {
                    pullingUp = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean trigger = pullingUp && initialY - ev.getY() > triggerDistance;
                pullingUp = false;
                if (trigger) {
                    setRefreshing(true);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pullingUp = false;
                return false;
        }
        return true;
    }

    /**
     * Whether the list inside can still scroll down (toward its end).
     */
    private boolean canChildScrollDown() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // The refresh circle is the layout's own child; the list is the one the layout wraps.
            if (child.getClass().getName().startsWith("android.support.v4.widget.CircleImageView")) {
                continue;
            }
            return child.canScrollVertically(1);
        }
        return false;
    }
}
