/*
 * Turns single taps, double taps and flings over the scrolling page strip into calls on the
 * BrasaVia singleton and its page script. Each tap handler converts the screen point into a slot
 * index, then into page coordinates at scale 1, using scrollX, scrollY, slotWidth and actualScale.
 * A slot marked "-1", the right half of a double-page spread, is mapped back to its left slot. The
 * handler then builds an xc_ script call with the page id, the point and the page size. A stored
 * preference can make a single tap take the double-tap path instead.
 */
package com.brasavia.android;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;

public class BrasaViaTouchListener extends GestureDetector.SimpleOnGestureListener {
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		int touchX = (int) e.getX(0);
		int touchY = (int) e.getY(0);
		// Slot index is (scrollX + x) / (slotWidth × scale). With scrollX 900, x 150, slotWidth
		// 300 and scale 2 this is 1050 / 600, which truncates to slot 1.
		int tapSlot = (int) ((BrasaVia.getInstance().myScrollView.getScrollX() + touchX) / (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale));

		// Offset inside the slot, scaled back to page units: 1050 mod 600 = 450, and 450 / 2 =
		// 225.
		touchX = (int) (((BrasaVia.getInstance().myScrollView.getScrollX() + touchX) % (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale)) / BrasaVia.getInstance().actualScale);
		touchY = (int) ((BrasaVia.getInstance().myScrollView.getScrollY() + touchY) / BrasaVia.getInstance().actualScale);

		int count = 1;
		int pageWidth;
		int pageHeight;
		// Taps past the last page slot do nothing.
		if(BrasaVia.getInstance().pages.length > tapSlot) {
			// For a "-1" slot the point moves into the left slot's coordinates by adding one slot
			// width, and the page counts as double width.
			if (BrasaVia.getInstance().pages[tapSlot].equals("-1")) {
				// selected right side page of double truck
				tapSlot--;
				count = 2;
				touchX += BrasaVia.getInstance().slotWidth;
			} else if (BrasaVia.getInstance().doubleTrucks[tapSlot]) {
				count = 2;
			}
			pageWidth = BrasaVia.getInstance().slotWidth * count;
			pageHeight = BrasaVia.getInstance().pageHeight;
			// The view is looked up by the id tapSlot modulo numSlots. When one is found, its own
			// page size replaces the slot-based size.
			PageView pv = (PageView)BrasaVia.getInstance().findViewById(tapSlot % BrasaVia.getInstance().numSlots);
			if(pv != null) {
				pageWidth = pv.pageWidth;
				pageHeight = pv.pageHeight;
			}
			String s = "xc_twoFingerClickedXY(" + BrasaVia.getInstance().pages[tapSlot] + "," + touchX + "," + touchY + "," + pageWidth + "," + pageHeight + ",0)";
			// When the enter2 preference holds "1", a single tap acts as a double tap and the
			// two-finger script is not sent.
			if(SharedPreferencesUtils.getString(BrasaVia.mContext2, "enter2", "singleFingerTapToZoom").equals("1")) {
				onDoubleTap(e);
			} else {
				BrasaVia.executeJavascript(s);
			}
		}

		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		int touchX = (int) e.getX(0);
		int touchY = (int) e.getY(0);
		int tapSlot = (int) ((BrasaVia.getInstance().myScrollView.getScrollX() + touchX) / (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale));
		
		touchX = (int) (((BrasaVia.getInstance().myScrollView.getScrollX() + touchX) % (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale)) / BrasaVia.getInstance().actualScale);
		touchY = (int) ((BrasaVia.getInstance().myScrollView.getScrollY() + touchY) / BrasaVia.getInstance().actualScale);
		
		if(BrasaVia.getInstance().pages.length > tapSlot) {
			Log.d("D", "pageLoader debug in doubleTap");
			BrasaVia.getInstance().justDoubleTapped = true;
			String s;
			// For the right half of a spread, the script gets the left slot's page id and an x
			// shifted by one slot width. The width sent is one slot wide on both branches, unlike
			// the single-tap path.
			if (BrasaVia.getInstance().pages[tapSlot].equals("-1")) {
				// selected right side page of double truck
				s = "xc_clickedXY(" + BrasaVia.getInstance().pages[tapSlot-1] + "," + (touchX + BrasaVia.getInstance().slotWidth) + "," + touchY + "," + BrasaVia.getInstance().slotWidth + "," + BrasaVia.getInstance().pageHeight + ",100)";
			} else {
				s = "xc_clickedXY(" + BrasaVia.getInstance().pages[tapSlot] + "," + touchX + "," + touchY + "," + BrasaVia.getInstance().slotWidth + "," + BrasaVia.getInstance().pageHeight + ",100)";
			}
			
			Log.d("D", "doubleTap with fragmentsOpen = "+BrasaVia.getInstance().fragmentsOpen);
			// Open fragments are closed through browseButtonFunction before the click script runs.
			if (BrasaVia.getInstance().fragmentsOpen) {
				BrasaVia.getInstance().browseButtonFunction();
			}
			
			BrasaVia.executeJavascript(s);
		}
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		int clickedSlot;
		int clickedX, clickedY;
		
		clickedX = (int) e.getX(0);
		clickedY = (int) e.getY(0);
		clickedSlot = (int) ((BrasaVia.getInstance().myScrollView.getScrollX() + clickedX) / (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale));
		
		clickedX = (int) ((clickedX % (BrasaVia.getInstance().slotWidth * BrasaVia.getInstance().actualScale)) / BrasaVia.getInstance().actualScale);
		clickedY = (int) ((BrasaVia.getInstance().myScrollView.getScrollY() + clickedY) / BrasaVia.getInstance().actualScale);
		
		if(BrasaVia.getInstance().pages.length > clickedSlot && BrasaVia.getInstance().pages[clickedSlot].equals("-1")) {
			// selected right side page of double truck
			int pageSlot = clickedSlot - 1;
			int pageX = clickedX + BrasaVia.getInstance().slotWidth;
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float f1, float f2) {
		// Each fling checks the full-page state again and, if an addon is set, schedules it to
		// show 1000 ms later. The return value is appStarted, so flings before startup are
		// reported as not consumed.
		BrasaVia.getInstance().checkFullPage();
		
		if (BrasaVia.getInstance().addon != null) {
			BrasaVia.getInstance().sendMainThreadMessageDelayed(MessageHandlerID.NEWSMEM_SHOW_ADDON, 1000, BrasaVia.getInstance().addon);
		}
		
		return BrasaVia.getInstance().appStarted;
	}
}
