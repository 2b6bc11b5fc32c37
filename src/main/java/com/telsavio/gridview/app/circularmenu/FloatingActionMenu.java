package com.telsavio.gridview.app.circularmenu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A circular menu around a main action view. A tap on the main view opens the menu: the sub action
 * views fly out from the main view's centre to points on an arc of the given radius, spread evenly
 * from the start angle to the end angle. Angles are in degrees in screen coordinates, clockwise
 * from the right (90 is straight down, 180 left, 270 up). The sub views are laid over the content
 * view of the main view's window while the menu is open.
 */
public class FloatingActionMenu {

    private static final long ANIMATION_DURATION = 300;

    private final Activity activity;
    private final View mainActionView;
    private final int startAngle;
    private final int endAngle;
    private final int radius;
    private final List<View> subActionViews;
    private boolean open;
    private MenuStateChangeListener stateChangeListener;

    private FloatingActionMenu(Activity activity, View mainActionView, int startAngle, int endAngle, int radius, List<View> subActionViews) {
        this.activity = activity;
        this.mainActionView = mainActionView;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.subActionViews = subActionViews;

        mainActionView.setClickable(true);
        mainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) {
                    close(true);
                } else {
                    open(true);
                }
            }
        });
    }

    public boolean isOpen() {
        return open;
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    private void open(boolean animated) {
        ViewGroup overlay = getOverlay();
        if (overlay == null) {
            return;
        }
        int[] center = getMainActionViewCenter(overlay);
        int count = subActionViews.size();
        int span = endAngle - startAngle;
        // A full circle spaces the views by span / n so the last one does not land on the first.
        int divisions = (Math.abs(span) >= 360 || count <= 1) ? count : count - 1;

        for (int i = 0; i < count; i++) {
            View subView = subActionViews.get(i);
            int[] size = getSize(subView);
            double angle = Math.toRadians(startAngle + (divisions == 0 ? 0 : (double) span * i / divisions));
            int x = center[0] + (int) Math.round(radius * Math.cos(angle));
            int y = center[1] + (int) Math.round(radius * Math.sin(angle));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size[0], size[1]);
            params.leftMargin = x - size[0] / 2;
            params.topMargin = y - size[1] / 2;
            // A closing animation still running would remove the view when it ends.
            subView.animate().cancel();
            if (subView.getParent() != null) {
                ((ViewGroup) subView.getParent()).removeView(subView);
            }
            overlay.addView(subView, params);

            if (animated) {
                subView.setTranslationX(center[0] - x);
                subView.setTranslationY(center[1] - y);
                subView.setAlpha(0f);
                subView.animate().translationX(0).translationY(0).alpha(1f).setDuration(ANIMATION_DURATION).start();
            } else {
                subView.setTranslationX(0);
                subView.setTranslationY(0);
                subView.setAlpha(1f);
            }
        }

        open = true;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuOpened(this);
        }
    }

    public void close(boolean animated) {
        if (!open) {
            return;
        }
        ViewGroup overlay = getOverlay();
        int[] center = overlay != null ? getMainActionViewCenter(overlay) : new int[]{0, 0};

        for (final View subView : subActionViews) {
            final ViewGroup parent = (ViewGroup) subView.getParent();
            if (parent == null) {
                continue;
            }
            if (animated) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) subView.getLayoutParams();
                float dx = center[0] - (params.leftMargin + params.width / 2f);
                float dy = center[1] - (params.topMargin + params.height / 2f);
                subView.animate().translationX(dx).translationY(dy).alpha(0f).setDuration(ANIMATION_DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                parent.removeView(subView);
                                subView.setTranslationX(0);
                                subView.setTranslationY(0);
                                subView.setAlpha(1f);
                            }
                        }).start();
            } else {
                parent.removeView(subView);
            }
        }

        open = false;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuClosed(this);
        }
    }

    /**
     * The content view of the window that shows the main action view (the builder's activity may
     * be another screen than the one in front).
     */
    private ViewGroup getOverlay() {
        View content = mainActionView.getRootView().findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            return (ViewGroup) content;
        }
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * The main action view's centre in the coordinates of the overlay.
     */
    private int[] getMainActionViewCenter(ViewGroup overlay) {
        int[] viewLocation = new int[2];
        int[] overlayLocation = new int[2];
        mainActionView.getLocationOnScreen(viewLocation);
        overlay.getLocationOnScreen(overlayLocation);
        return new int[]{
                viewLocation[0] - overlayLocation[0] + mainActionView.getWidth() / 2,
                viewLocation[1] - overlayLocation[1] + mainActionView.getHeight() / 2};
    }

    /**
     * The size the sub view asked for in its layout parameters, else its measured size.
     */
    private int[] getSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.width > 0 && lp.height > 0) {
            return new int[]{lp.width, lp.height};
        }
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    public static class Builder {
        private final Activity activity;
        private View mainActionView;
        private int startAngle = 180;
        private int endAngle = 270;
        private int radius;
        private final List<View> subActionViews = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder attachTo(View mainActionView) {
            this.mainActionView = mainActionView;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder addSubActionView(View subActionView) {
            subActionViews.add(subActionView);
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(activity, mainActionView, startAngle, endAngle, radius, subActionViews);
        }
    }
}
