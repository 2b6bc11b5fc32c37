/*
 * Represents one tappable region laid over a page as a RelativeLayout, built from a string array
 * of region parameters. On each click it chooses a handler from the type string and passes it the
 * URL element. setStyle sizes and places the view from page-image coordinates, scaled to the
 * loaded page size and the app's actualScale. Link-like types get an icon or a tinted rectangle,
 * while other types get only a tinted rectangle. Either way a float box is left in the view's tag
 * for other code.
 */
package com.brasavia.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasavia.android.extra.Email;
import com.brasavia.android.extra.ExtraHandler;
import com.brasavia.android.extra.GalleryIntentLauncher;
import com.brasavia.android.extra.NullHandler;
import com.brasavia.android.extra.PageJump;
import com.brasavia.android.extra.Pointer;
import com.brasavia.android.extra.Url;
import com.brasavia.android.extra.Video;
import com.brasavia.android.extra.YouTube;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.net.URLDecoder;

public class Extra2 extends RelativeLayout implements View.OnClickListener {

	//Extra info element indeces
	private static final int EXTRA_TYPE = 0;
	private static final int EXTRA_X = 1;
	private static final int EXTRA_Y = 2;
	private static final int EXTRA_W = 3;
	private static final int EXTRA_H = 4;
	/**
	 * Pixel size of the page image that x, y, w and h are measured in; setStyle divides the loaded
	 * page size by these to get the scale factors.
	 */
	private static final int EXTRA_PAGEW = 5;
	private static final int EXTRA_PAGEH = 6;
	private static final int EXTRA_URL = 7;
	/**
	 * Path of an optional icon, relative to local storage; it is read only when the array has at
	 * least 9 elements.
	 */
	private static final int EXTRA_ICON = 8;
	
	private String[] _extraParams;
	private final String _currentIssuePath;
	HighlightColor highlightColor;
	ExtraHandler _extraHandler;

	/**
	 * These stay empty when the four-argument constructor is used; they are passed to the Url,
	 * YouTube, Video and gallery handlers.
	 */
	String pageNumber = "";
	String edition = "";
	String date = "";
	
	/**
	 * The array must be non-empty with a non-null type, since element 0 is read at once; a null
	 * colour is replaced by a default HighlightColor.
	 */
	public Extra2(String[] extraInfoSegmentsVector, String currentIssuePath, HighlightColor hc) {
		super(BrasaVia.getInstance());
		
		_extraParams = extraInfoSegmentsVector;
		_currentIssuePath = currentIssuePath;
		highlightColor = hc;
		if (highlightColor == null) {
			highlightColor = new HighlightColor();
		}
		
		getExtraHandler(_extraParams[EXTRA_TYPE]);
	}

	public Extra2(String[] extraInfoSegmentsVector, String currentIssuePath, HighlightColor hc, String thispage, String thisedition, String thisdate) {
		super(BrasaVia.getInstance());
		
		_extraParams = extraInfoSegmentsVector;
		_currentIssuePath = currentIssuePath;
		highlightColor = hc;
		if (highlightColor == null) {
			highlightColor = new HighlightColor();
		}
		
		pageNumber = thispage;
		edition = thisedition;
		date = thisdate;
		
		Log.d("D", "handleExtra2 Extra constructor _currentIssuePath = "+_currentIssuePath+" highlightColor = "+highlightColor+" pageNumber = "+pageNumber+" edition = "+edition+" date = "+date);
		// pageNumber, edition and date are assigned before this call, so handlers built here
		// already see them.
		getExtraHandler(_extraParams[EXTRA_TYPE]);
	}
	
	@Override
	public void onClick(View v) {
		// A fresh handler is built on every click; element 7 must exist or this throws
		// ArrayIndexOutOfBoundsException.
		getExtraHandler(_extraParams[EXTRA_TYPE]).handle(_extraParams[EXTRA_URL]);
	}

	/**
	 * Matching is exact and case-sensitive, and order matters: "url" is tested for a mailto:
	 * target first, so "url" with "mailto:x@y" gives Email, while "externalurl" with the same
	 * target gives Url. The length check keeps element 7 from being read when absent. Unknown
	 * types fall through to NullHandler.
	 */
	private ExtraHandler getExtraHandler(String anExtraInfoType) {
		
		ExtraHandler handler;
		if (anExtraInfoType.equals("url") && _extraParams.length > EXTRA_URL && _extraParams[EXTRA_URL].startsWith("mailto:")) {
			handler = new Email();}
		else if (anExtraInfoType.equals("url") || anExtraInfoType.equals("externalurl")) {Log.d("D", "handleExtra2 Extra getExtraHandler for external URL"); handler = new Url(pageNumber, edition, date);}
		else if (anExtraInfoType.equals("page")) {handler = new PageJump();}
		else if (anExtraInfoType.equals("youtube")) {handler = new YouTube(pageNumber, edition, date);}
		else if (anExtraInfoType.equals("video")) {handler = new Video(pageNumber, edition, date);}
		else if (anExtraInfoType.equals("pointer")) {handler = new Pointer();}
		else if (anExtraInfoType.equals("addon")) {handler = new Addon();}
		else if (anExtraInfoType.equals("gallery")) {handler = new GalleryIntentLauncher(_currentIssuePath, pageNumber, edition, date);}
		else handler = new NullHandler();
		return handler;
	}

 	@SuppressWarnings("deprecation")
	public void setStyle(int extraPageLoadedWidth, int extraPageLoadedHeight) {
 		Log.d("D", "handleExtra2 setStyle 1");
 		try {
 		Log.d("D", "handleExtra2 setStyle 2");
 		// Each check builds a new handler; "page" and unknown types fail all six and take the
 		// plain-rectangle branch below.
 		if (getUrlHandler() || getYouTubeHandler() || getVideoHandler() || getGalleryHandler() || getAddonHandler() || getPointerHandler()) {

 			Bitmap iconBitmap = null;
 			String iconFile = "";

 			
 			 // Decoding here only feeds the log, so a missing icon element is caught locally and
 			 // styling continues.
 			 try {
 				 Log.d("D", "handleExtra2 setStyle icon file = "+URLDecoder.decode(_extraParams[EXTRA_ICON]));
 			 }
 			 catch (Exception e) {
 				 Log.d("D", "handleExtra2 setStyle broke e = "+e);
 			 }
 			 
 			// With fewer than 9 elements iconFile stays empty, and both file-existence checks
 			// below are skipped.
 			if (_extraParams.length >= 9) {
 				Log.d("D", "handleExtra2 setStyle iconFile 1");
 				iconFile = BrasaVia.getInstance().localStorage + URLDecoder.decode(_extraParams[EXTRA_ICON]);
 				Log.d("D", "handleExtra2 setStyle iconFile 2 = "+iconFile);
 			}
 			
 		if (!iconFile.equals("") && new File(iconFile).exists()) {
 			// load the extra's icon from local storage

			Log.d("D", "handleExtra2 setStyle iconFile 3");
			iconBitmap = BitmapFactory.decodeFile(iconFile);
 	    	}
 			// The bundled arrow is always decoded; its size drives the icon offset and the
 			// icon-sized view even when a custom icon is shown.
 			Bitmap iconBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
 			
 			 float actualScale = BrasaVia.getInstance().actualScale;
 			 // These fixed offsets are added only in this branch, before scaling; the branch below
 			 // uses raw x and y.
 			 int x = (int) Float.parseFloat(_extraParams[EXTRA_X]) + 115;
 			 int y = (int) Float.parseFloat(_extraParams[EXTRA_Y]) + 105;
 			 int w = (int) Float.parseFloat(_extraParams[EXTRA_W]);
 			 int h = (int) Float.parseFloat(_extraParams[EXTRA_H]);
 			 int imaW = Integer.parseInt(_extraParams[EXTRA_PAGEW]);
 			 int imaH = Integer.parseInt(_extraParams[EXTRA_PAGEH]);

 				Log.d("D", "handleExtra2 setStyle 3");
 			Log.d("D", "handleExtra2 setStyle Log 1 x: "+x+" y: "+y+" w: "+w+" h: "+h+" imaW: "+imaW+" imaH: "+imaH+" actualScale: "+actualScale);

 				// Example: page image 2000 wide loaded at 1000 gives reduceX 0.5; x 385 becomes
 				// 500 after the offset, so left is 250 at actualScale 1. A zero page size yields
 				// infinity or NaN rather than an exception.
 				float reduceX = (float) extraPageLoadedWidth / imaW;
 				float reduceY = (float) extraPageLoadedHeight / imaH;
 				int left, top;
 				// A decoded custom icon shifts the view right by the scaled arrow width and up by
 				// the scaled arrow height, less 10.
 				if (iconBitmap != null) {
					left = Math.round(x * reduceX * actualScale) + (int) (iconBitmap2.getWidth() * reduceX);
					top = Math.round(y * reduceY * actualScale) - (int) (iconBitmap2.getHeight() * reduceY) + 10;
 				}
 				else {
					left = Math.round(x * reduceX * actualScale);
					top = Math.round(y * reduceY * actualScale);
					
 				}
 				int wid = Math.round(w * reduceX * actualScale);
 				int hei = Math.round(h * reduceY * actualScale);
 				
 				// Six entries here versus four in the other branch: scaled x+20, y+5, w, h, then
 				// reduceX and the arrow height; none include actualScale, unlike the margins.
 				float[] box = new float[6];
 				box[0] = x * reduceX + 20; box[1] = y * reduceY + 5; box[2] = w * reduceX; box[3] = h * reduceY; box[4] = reduceX; box[5] = (iconBitmap2 == null) ? 0 : iconBitmap2.getHeight();
 			Log.d("D", "handleExtra2 setStyle Log 2 reduceX: "+reduceX+" reduceY: "+reduceY+" left: "+left+" top: "+top+" wid: "+wid+" hei: "+hei);

 				// The view holds this same params object, so the width and height changes further
 				// down resize the view too.
 				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wid, hei);
 				lp.setMargins(left, top, 0, 0);
 				this.setLayoutParams(lp);
 				 // The file existing does not guarantee it decoded; if iconBitmap is null the
 				 // arrow is shown instead.
 				 if (!iconFile.equals("") && new File(iconFile).exists()) {
 					 Log.d("D", "handleExtra2 setStyle 6");
 			 	    	 Log.d("D", "handleExtra2 setStyle extra icon file exists: " + iconFile); 		
 					 ImageView icon = new ImageView(BrasaVia.getInstance());
 					 if (iconBitmap2 != null) {
						// The view shrinks to the arrow size scaled by the page factors only, not
						// by actualScale.
						lp.width = (int) (iconBitmap2.getWidth() * reduceX);
						lp.height = (int) (iconBitmap2.getHeight() * reduceY);
 						 if (iconBitmap != null) {
 							 Log.d("D", "handleExtra2 setStyle extra icon = lp.width = "+lp.width+" lp.height = "+lp.height+" iconBitmap2.getWidth() = "+iconBitmap.getWidth()+" iconBitmap2.getHeight() = "+iconBitmap.getHeight());
 						 }
 					 }
		 			// The tag box takes the icon size in place of the region size.
		 			box[2] = lp.width; box[3] = lp.height;
	 		 	    	int screenDensity = getResources().getDisplayMetrics().densityDpi;
	 		 	    	Log.d("D", "handleExtra2 setStyle screenDensity = "+screenDensity);
 					icon.setImageBitmap(iconBitmap != null ? iconBitmap : iconBitmap2);
 					// On the 0–255 scale, 140 is about 55% opaque.
 					icon.setAlpha(140);
 					// Index 0 puts the icon behind any later children.
 					this.addView(icon, 0);
 				}
 				else {
 					 Log.d("D", "handleExtra2 setStyle 7");
 				 	// Without an icon file the whole region is shown as a tinted rectangle.
 				 	this.setBackgroundColor(Color.argb(highlightColor.alpha, highlightColor.red, highlightColor.green, highlightColor.blue));
 				}

 			this.setTag(box);

 		} else {
 		 	Log.d("D", "handleExtra2 setStyle 8");
 			int x = (int) Float.parseFloat(_extraParams[EXTRA_X]);
 			int y = (int) Float.parseFloat(_extraParams[EXTRA_Y]);
 			if (_extraParams[EXTRA_TYPE].equalsIgnoreCase("youtube")) {
 				y = y - 20; //shift it up by 20
 			}
 			int w = (int) Float.parseFloat(_extraParams[EXTRA_W]);
 			int h = (int) Float.parseFloat(_extraParams[EXTRA_H]);
 			int imaW = Integer.parseInt(_extraParams[EXTRA_PAGEW]);
 			int imaH = Integer.parseInt(_extraParams[EXTRA_PAGEH]);

 			float reduceX = (float) extraPageLoadedWidth / imaW;
 			float reduceY = (float) extraPageLoadedHeight / imaH;
 			float actualScale = BrasaVia.getInstance().actualScale;
 			int left = Math.round(x * reduceX * actualScale);
 			int top = Math.round(y * reduceY * actualScale);
 			int wid = Math.round(w * reduceX * actualScale);
 			int hei = Math.round(h * reduceY * actualScale);
 			
 			// Only four entries here, so readers of the tag must check its length.
 			float[] box = {x * reduceX, y * reduceY, w * reduceX, h * reduceY};

 			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wid, hei);
 			lp.setMargins(left, top, 0, 0);
 			this.setLayoutParams(lp);
 			this.setBackgroundColor(Color.argb(highlightColor.alpha, highlightColor.red, highlightColor.green, highlightColor.blue));
 			this.setTag(box);
 		}
 		}
 		catch (Exception e) {
 		 	// Styling stops at the first failure; layout params already applied stay in place.
 		 	Log.d("D", "handleExtra2 setStyle 9 e = "+e);
 			e.printStackTrace();
 		}
 	}
 	

	private boolean getGalleryHandler() {
		return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof GalleryIntentLauncher;
	}
	
	private boolean getYouTubeHandler() {
		return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof YouTube;
	}
	
	private boolean getVideoHandler() {
		return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof Video;
	}
	
	private boolean getAddonHandler() {
		return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof Addon;
	}
	
	private boolean getPointerHandler() {
		return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof Pointer;
	}

	/**
	 * Email counts as a URL handler, so mailto regions get the icon styling too.
	 */
	private boolean getUrlHandler() {
		ExtraHandler handler = getExtraHandler(_extraParams[EXTRA_TYPE]);
		return handler instanceof Url || handler instanceof Email;
	}
}
