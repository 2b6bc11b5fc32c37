/*
 * setViewPager fills the inner TabStrip with one TextView per adapter page and registers a
 * PageListener on the pager. While the pager is swiped, PageListener passes the page and its
 * fraction to TabStrip, which draws the bar between the current and next tab with blended colours.
 * It also scrolls the row so the tab stays in view. setDistributeEvenly must be called before
 * setViewPager, since the flag is read only when the tabs are created.
 */
package com.brasavia.android.module.minimaledition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager (titled by the adapter's page titles), with a bar
 * under the current tab that follows the pager while it is swiped. A tap on a tab opens its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Space in dp kept to the left of the tab that is scrolled to, so the previous tab stays
     * partly visible.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;
    private static final int INDICATOR_HEIGHT_DIPS = 3;

    private final TabStrip mTabStrip;
    private final int mTitleOffset;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs together are narrower than the
        // view.
        setFillViewport(true);
        mTitleOffset = dips(TITLE_OFFSET_DIPS);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // The colorizer is read on every draw, so the new colours show after this invalidate.
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so a second call rebuilds the row for the new pager; null
        // leaves the row empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Child index i is always page i; scrollToTab, PageListener and TabStrip all rely on that.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            int padding = dips(TAB_PADDING_DIPS);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                // Zero width with weight 1 gives every tab an equal share of the row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                tab.setLayoutParams(lp);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            tab.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tab);
        }
        // Puts the bar under the current page at once, without waiting for a scroll event.
        mTabStrip.onPagerScrolled(mViewPager.getCurrentItem(), 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Brings the current tab into view when the row is attached.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View tab = mTabStrip.getChildAt(tabIndex);
        if (tab == null) {
            return;
        }
        // positionOffset is the pixel part of a swipe; e.g. halfway from tab 2 of width 200, the
        // target is tab 2's left + 100, minus the title offset.
        int target = tab.getLeft() + positionOffset;
        // Only tab 0 at rest scrolls to its own left edge with nothing kept before it.
        if (tabIndex > 0 || positionOffset > 0) {
            // keeps part of the previous tab in sight
            target -= mTitleOffset;
        }
        scrollTo(target, 0);
    }

    private int dips(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores pages that have no tab, e.g. when the adapter grew after the tabs were
            // built.
            if (position < 0 || position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onPagerScrolled(position, positionOffset);
            View tab = mTabStrip.getChildAt(position);
            // Converts the swipe fraction into pixels of the current tab's width.
            scrollToTab(position, (int) (positionOffset * tab.getWidth()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // When the pager is idle no scroll events follow, so the bar and the row are moved
            // here; otherwise onPageScrolled moves them.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onPagerScrolled(position, 0);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
        }
    }

    /**
     * The tabs, with the bar drawn under the current one (moving towards the next while swiping).
     */
    private static class TabStrip extends LinearLayout {
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        private TabColorizer mColorizer;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this line the bar is never drawn.
            setWillNotDraw(false);
            mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DIPS, getResources().getDisplayMetrics());
        }

        void onPagerScrolled(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        private int colorAt(int position) {
            return mColorizer != null ? mColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn before tabs exist or when the stored position has no tab.
            if (getChildCount() == 0 || mSelectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(mSelectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = colorAt(mSelectedPosition);
            // During a swipe the bar slides between the current and the next tab; e.g. offset 0.25
            // with lefts 0 and 200 puts the left edge at 50.
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
                // The next tab's colour gains weight as the offset grows.
                color = blend(colorAt(mSelectedPosition + 1), color, mSelectionOffset);
            }
            mIndicatorPaint.setColor(color);
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
        }

        /**
         * Mixes each channel linearly, with ratio weighting color1, so ratio 1 gives color1; alpha
         * is dropped and the result is opaque.
         */
        private static int blend(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            int r = (int) (Color.red(color1) * ratio + Color.red(color2) * inverse);
            int g = (int) (Color.green(color1) * ratio + Color.green(color2) * inverse);
            int b = (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse);
            return Color.rgb(r, g, b);
        }
    }
}
