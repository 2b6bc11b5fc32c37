package com.telsavio.gridview.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * One segment of a segmented control: a RadioButton (so a RadioGroup keeps one segment checked)
 * drawn without the radio circle, with its text centred and a bar under the checked segment.
 */
public class SegmentedControlButton extends RadioButton {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineHeight;

    public SegmentedControlButton(Context context) {
        super(context);
        init();
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            linePaint.setColor(getCurrentTextColor());
            canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), linePaint);
        }
    }
}
