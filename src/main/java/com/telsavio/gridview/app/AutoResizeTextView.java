package com.telsavio.gridview.app;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

/**
 * Tile title that shrinks its text size until the text fits its lines and width (the autofit
 * library's TextView does the fitting).
 */
public class AutoResizeTextView extends AutofitTextView {

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
