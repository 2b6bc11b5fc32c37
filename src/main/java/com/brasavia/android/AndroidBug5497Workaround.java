package com.brasavia.android;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen activity, adjustResize does not shrink the content when the soft keyboard
 * opens, so a focused field of a web page can end up under the keyboard. This watches the
 * visible part of the window and gives the content view that height while the keyboard is up.
 */
public class AndroidBug5497Workaround {

	private final View mChildOfContent;
	private final FrameLayout.LayoutParams mFrameLayoutParams;
	private int mUsableHeightPrevious;

	public static void assistActivity(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		if (content == null || content.getChildCount() == 0) {
			return;
		}
		new AndroidBug5497Workaround(content.getChildAt(0));
	}

	private AndroidBug5497Workaround(View childOfContent) {
		mChildOfContent = childOfContent;
		mFrameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow == mUsableHeightPrevious) {
			return;
		}
		int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
		int heightDifference = usableHeightSansKeyboard - usableHeightNow;
		if (heightDifference > usableHeightSansKeyboard / 4) {
			// the keyboard takes more than a quarter of the screen: it is open
			mFrameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
		} else {
			mFrameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		mChildOfContent.requestLayout();
		mUsableHeightPrevious = usableHeightNow;
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}
}
