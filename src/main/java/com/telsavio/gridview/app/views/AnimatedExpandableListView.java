package com.telsavio.gridview.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups can be expanded and collapsed with an animation: the child rows
 * of the group unfold from the group row (expand) or fold back into it before the group closes
 * (collapse). Its adapter must be an AnimatedExpandableListAdapter, which supplies the children
 * through getRealChildView / getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 300;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Expands the group and unfolds its visible child rows.
     */
    public boolean expandGroupWithAnimation(final int groupPos) {
        boolean expanded = expandGroup(groupPos);
        post(new Runnable() {
            @Override
            public void run() {
                for (View child : getVisibleChildViews(groupPos)) {
                    child.startAnimation(createAnimation(true));
                }
            }
        });
        return expanded;
    }

    /**
     * Folds the group's visible child rows and collapses the group once they are folded. With no
     * child row on screen the group collapses at once.
     */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        final List<View> children = getVisibleChildViews(groupPos);
        if (children.isEmpty()) {
            return collapseGroup(groupPos);
        }
        for (int i = 0; i < children.size(); i++) {
            Animation animation = createAnimation(false);
            if (i == children.size() - 1) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The folded rows keep their end state until the group closes.
                                for (View child : children) {
                                    child.clearAnimation();
                                }
                                collapseGroup(groupPos);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            children.get(i).startAnimation(animation);
        }
        return true;
    }

    /**
     * The on-screen rows of the group's children, in list order.
     */
    private List<View> getVisibleChildViews(int groupPos) {
        List<View> views = new ArrayList<>();
        if (getExpandableListAdapter() == null || !isGroupExpanded(groupPos)) {
            return views;
        }
        int childCount = getExpandableListAdapter().getChildrenCount(groupPos);
        int first = getFirstVisiblePosition();
        for (int c = 0; c < childCount; c++) {
            int flatPos = getFlatListPosition(getPackedPositionForChild(groupPos, c));
            View view = getChildAt(flatPos - first);
            if (view != null && flatPos >= first) {
                views.add(view);
            }
        }
        return views;
    }

    private Animation createAnimation(boolean expand) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1f, 1f, expand ? 0f : 1f, expand ? 1f : 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(new AlphaAnimation(expand ? 0f : 1f, expand ? 1f : 0f));
        set.setDuration(ANIMATION_DURATION);
        set.setFillAfter(!expand);
        return set;
    }

    /**
     * Adapter for AnimatedExpandableListView: subclasses give their child rows through
     * getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
