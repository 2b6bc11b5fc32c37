package com.telsavio.gridview.app.module.baronweather.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A {@link RadioGroup} drawn as a segmented control: its radio buttons lose their circles and
 * become adjoining segments inside one rounded outline; the checked segment is filled with the
 * tint colour and shows its text in white, the others show the tint colour on white.
 */
public class SegmentedGroup extends RadioGroup {

    private static final int TINT_COLOR = Color.parseColor("#007AFF");

    private final float cornerRadius;
    private final int strokeWidth;

    public SegmentedGroup(Context context) {
        this(context, null);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        strokeWidth = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateBackground();
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateBackground();
    }

    /**
     * Styles every radio button by its place: the first and last segments get the rounded outer
     * corners (left/right, or top/bottom when vertical).
     */
    public void updateBackground() {
        int count = getChildCount();
        boolean horizontal = getOrientation() == HORIZONTAL;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            RadioButton button = (RadioButton) child;
            float first = i == 0 ? cornerRadius : 0;
            float last = i == count - 1 ? cornerRadius : 0;
            float[] radii = horizontal
                    ? new float[]{first, first, last, last, last, last, first, first}
                    : new float[]{first, first, first, first, last, last, last, last};

            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_checked}, segment(radii, TINT_COLOR));
            background.addState(new int[]{}, segment(radii, Color.WHITE));
            button.setBackgroundDrawable(background);
            button.setButtonDrawable(new StateListDrawable());
            button.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                    new int[]{Color.WHITE, TINT_COLOR}));
        }
    }

    private GradientDrawable segment(float[] radii, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, TINT_COLOR);
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
