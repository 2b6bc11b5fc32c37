/*
 * Handles a pinch gesture over the page strip. On each step it multiplies the shared BrasaVia
 * actualScale by the detector's factor, resizes midResView and every PageView child to match, and
 * shifts the scroll so the pinch focus stays in place. All state lives in the BrasaVia singleton,
 * except the starting span kept here. At the end it decides whether paging is allowed, applies the
 * scroll and layout again, clears isScaling and reports the scale and minimum to the page script
 * through xc_zoomed.
 */
package com.brasavia.android;

import android.util.Log;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Pinch-zoom handler. It drives BrasaVia's actualScale, the size of midResView and the scroll
 * position, then reports the final zoom to the web page.
 */
public class BrasaViaScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	/**
	 * Set in onScaleBegin and read by onScale and onScaleEnd of the same gesture, so those
	 * callbacks rely on onScaleBegin having run first.
	 */
	private float firstSpan; // pinch span at the beginning of the gesture
	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		BrasaVia.getInstance().mySeekBarViewController.hideBar();
		firstSpan = detector.getCurrentSpan();

		// Removes highlights from the pages before zooming. The loop starts at the child count, an
		// index with no child, which the null check skips.
		for(int x = BrasaVia.getInstance().midResView.getChildCount(); x >= 0; x--) {
			PageView pv = (PageView) BrasaVia.getInstance().midResView.getChildAt(x);
			if(pv != null) {
				pv.deleteHighlight();
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		BrasaVia.getInstance().isScaling = true;
		float x = detector.getFocusX();
		float y = detector.getFocusY();
		float scale = detector.getScaleFactor();
		// Total zoom since the gesture began, e.g. a span of 300 px now over 200 px at the start
		// gives 1.5. It is only stored in oldscale and does not drive the scale.
		float old_scale = detector.getCurrentSpan() / firstSpan;
		
		// A step that would push actualScale outside the minimum to maximum range is dropped
		// entirely, not clamped. At 2.9 with a maximum of 3.0 and a factor of 1.05, the result
		// 3.045 is over the cap, so nothing changes on this step.
		if (!(BrasaVia.getInstance().actualScale * scale < BrasaVia.getInstance().minimumScale) && 
				!(BrasaVia.getInstance().actualScale * scale > BrasaVia.getInstance().maximumScale)) {
			BrasaVia.getInstance().actualScale *= scale;
			
			// A single-step factor outside 0.96 to 1.04, or a starting span wider than 200 dp,
			// marks the gesture as a real pinch rather than a two-finger tap.
			if (scale < 0.96 || scale > 1.04) {
				BrasaVia.getInstance().twoFingerTap = false;
			}
			if (firstSpan > 200 * BrasaVia.screenDensity) {
				BrasaVia.getInstance().twoFingerTap = false;
			}
			
			// Width is page count times slotWidth times scale, e.g. 10 pages of 300 px at 1.5
			// gives 4500 px.
			BrasaVia.getInstance().midResView.setLayoutParams(new FrameLayout.LayoutParams(
					(int) (BrasaVia.getInstance().pages.length * BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale),
					(int) (BrasaVia.getInstance().pageHeight * BrasaVia.getInstance().actualScale)));

			for(int f = BrasaVia.getInstance().midResView.getChildCount(); f >= 0; f--) {
				PageView p = (PageView) BrasaVia.getInstance().midResView.getChildAt(f);
				if(p != null) {
					p.setScale(BrasaVia.getInstance().actualScale);
				}
			}
			
			// Keeps the focus point fixed: new scroll = old scroll × factor + (factor − 1) ×
			// focus. With scrollX 100, focus 200 and factor 1.1 this gives 110 + 20 = 130.
			int sx = (int) (BrasaVia.getInstance().myScrollView.getScrollX() * (scale) + (scale - 1) * (x));
			int sy = (int) (BrasaVia.getInstance().myScrollView.getScrollY() * (scale) + (scale - 1) * (y));		
			BrasaVia.getInstance().myScrollView.scroll(sx, sy);
			BrasaVia.getInstance().oldscale = old_scale;
		}
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		BrasaVia.getInstance().zoomedFromUser = true;
		float x = detector.getFocusX();
		float y = detector.getFocusY();
		float scale = detector.getScaleFactor();
		
		if (scale < 0.96 || scale > 1.04) {
			BrasaVia.getInstance().twoFingerTap = false;
		}
		if (firstSpan > 200 * BrasaVia.screenDensity) {
			BrasaVia.getInstance().twoFingerTap = false;
		}
		// Paging is on only while actualScale is less than 0.1 above the minimum. With a minimum
		// of 1.0, a scale of 1.05 enables it and 1.2 does not.
		BrasaVia.getInstance().pagingEnabled = BrasaVia.getInstance().minimumScale > (BrasaVia.getInstance().actualScale - 0.1);
		
		// Uses the BrasaVia scale field here, not the detector's last factor.
		int sx = (int) (BrasaVia.getInstance().myScrollView.getScrollX()*(BrasaVia.getInstance().scale) + (BrasaVia.getInstance().scale - 1) * (x));
		int sy = (int) (BrasaVia.getInstance().myScrollView.getScrollY()*(BrasaVia.getInstance().scale) + (BrasaVia.getInstance().scale - 1) * (y));
		BrasaVia.getInstance().myScrollView.scrollTo(sx, sy);
		BrasaVia.getInstance().midResView.setLayoutParams(new FrameLayout.LayoutParams((int) (BrasaVia.getInstance().pages.length * BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale),
				(int) (BrasaVia.getInstance().pageHeight*BrasaVia.getInstance().actualScale)));
		
		// isScaling is cleared and didJustFinishPinching set before the page script hears about
		// the new zoom.
		BrasaVia.getInstance().isScaling = false;
		BrasaVia.didJustFinishPinching = true;
		String script = "xc_zoomed("+BrasaVia.getInstance().actualScale+","+BrasaVia.getInstance().minimumScale+",true,true)";
		BrasaVia.executeJavascript(script);
		
		String Script2 = "overrideZoomForHR=false"; 
		BrasaVia.executeJavascript(Script2);
		BrasaVia.getInstance().checkFullPage();
		
		Log.d("D", "setMidResBorder debug calling here 5");
		BrasaVia.getInstance().setMidResBorder();
	}
}
