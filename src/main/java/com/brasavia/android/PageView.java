/*
 * Builds a newspaper page as a stack of layers inside one RelativeLayout: low-resolution image
 * views, containers for high-resolution tiles, and overlays for highlights, extras, addon masks
 * and click tests. setPageId resets all per-page state and asks the web view script for the page
 * images; drawImage or drawImageOffMainThread then merges the graphic and text images, records
 * midResimage and pageResize, and replays any full-page or highlight request that arrived too
 * early. setFullPage and handleFullPage queue handleFullPageThread, which parses the box matrix,
 * reads, downloads or renders a tile per visible box, merges the layers, and posts each ImageView
 * to PageViewHandler with message 12. setScale later moves every child from the geometry stored in
 * its tag.
 */
package com.brasavia.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsavan.PSetup;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.WebUtil;

import cx.hell.android.pdfview.PDF;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * View representing a newspaper page.
 */
public class PageView extends RelativeLayout implements ViewTreeObserver.OnScrollChangedListener {
	
	/**
	 * Screen densityDpi, read once in the constructor; passed to every BitmapUtil read and used
	 * for the 320/density floor in getZoomFactor.
	 */
	private int density;
	/**
	 * Index into BrasaVia's pages and doubleTrucks arrays; background work compares its own copy
	 * against this field to drop results for a page that has since been replaced.
	 */
	int pageId;
	
	/**
	 * drawImage draws an "LL" image into LG and every other image type into LT;
	 * drawImageOffMainThread always draws into LT.
	 */
	ImageView    LL, LG, LT;		// Left LL layer, Left GRAPHIC, Left LETTERS
	/**
	 * HT holds one ImageView per article box, keyed by the id from getIdFromBox; HG is only
	 * emptied and rescaled in this class.
	 */
	RelativeLayout HG, HT;		// Graphic highres area, text highres area
	RelativeLayout highlightView; 
	RelativeLayout extra;		// Linea delle extra
	/**
	 * Set again on each handleFullPageThread pass from whether pagetext.pdf exists; true renders
	 * text from the PDF, false reads .gif text tiles.
	 */
	private boolean usePdf;
	/**
	 * Fixed in the constructor; when false, getZoomFactor always returns 1.
	 */
	private boolean zoomFactorEnable;
	/**
	 * Non-null once a mid-resolution image has been drawn; setFullPage and handleHighlight defer
	 * their work while it is null.
	 */
	Bitmap midResimage;
	private String fileUrl;
	/**
	 * Local folder for this page's tiles and archives; always ends with "/" so file names can be
	 * appended directly.
	 */
	private String filePath;
	/**
	 * Path of the page text PDF; handleFullPageThread swaps it for the "_rotated.pdf" copy when
	 * page 1 is rotated.
	 */
	private String fileNamePdf;
	/**
	 * Read by the tile loop and by the handler; turning it off stops the loop and makes the
	 * handler drop tiles that arrive late.
	 */
	boolean isFullPage;
	/**
	 * Cached full-page parameters, so a later setFullPage(true) reuses them instead of asking the
	 * web view again.
	 */
	HashMap<String, String> fullPageParams;
	/**
	 * Highlight request held back until midResimage exists, then replayed once and cleared.
	 */
	HashMap<String, String> highlights;
	/**
	 * One six-int row per box from the "boxes" parameter; entries 0 and 1 form the tile file name,
	 * entries 2 to 5 hold y, x, h and w.
	 */
	ArrayList<int[]> rep; //rapresentation
	/**
	 * Cleared when full page is turned off; nothing else in this class reads it.
	 */
	Rect clickedArea; // clicked area
	/**
	 * Fitted size of the mid-resolution image, set by getSizesForLayout; highlights, extras and
	 * addon masks are placed against it.
	 */
	public int pageHeight, pageWidth;
	private RelativeLayout addon;
	public RelativeLayout clicktest;
	/**
	 * Ratio of fitted layout size to mid-resolution image pixels; multiplied by actualScale to
	 * form the image matrix scale.
	 */
	float pageResize;
	/**
	 * {xNum, xDen, yNum, yDen} from the "matrix" parameter; getZoomFactor uses xDen and yDen as
	 * the reference size.
	 */
	int[] highResMatrix;
	/**
	 * Replaced with getVisibleArea's result on each full-page pass, and filled by
	 * getLocalVisibleRect in handleFullPage.
	 */
	Rect visibleArea = new Rect();
	/**
	 * Scale from box coordinates to page coordinates; e.g. a matrix of "3,2,3,2" gives 1.5 on both
	 * axes.
	 */
	float zoomX = 1f, zoomY = 1f;// XNew/XOld, YNew/Yold
	/**
	 * 1 for a single page and 2 for a double truck; it multiplies the layout width.
	 */
	int doubleTruck = 1;
	public String localUrl;
	
	/**
	 * Never assigned or read in the code here.
	 */
	private String _renderAndExtractionTimes;

	/**
	 * The Handler that post on the UI thread in order to aggregate the image.
	 */
	final Handler mHandlerFullPage = getFullPageHandler();

	PDF pdf = null;
	
	/**
	 * Set when full page is asked for before midResimage exists; the image drawing code then calls
	 * setFullPage(true) again.
	 */
	private boolean requestFullPage = false;
	/**
	 * Index constants for highResZip and the type argument of downloadBox.
	 */
	final int 
		TYPE_TEXT = 0,
		TYPE_GRAPH = 1;
	/**
	 * Per-type flag set once that type's archive file is found; after that highResImageExists
	 * reports every file of the type as present until setPageId clears it.
	 */
	boolean [] highResZip = new boolean [] {false, false};
	/**
	 * Built as filePath + "archive.zip" + "graph" or "text"; null until the first
	 * handleFullPageThread parse.
	 */
	String archiveGraph = null, archiveText = null;
    public String lastPDF;
    public String fileNamePdfGlobal;
	/**
	 * Create a PageView object within the current Context.
	 * @param context
	 */
	public PageView(Context context) {
		// The layers are built here, so every layer field is non-null before setPageId or any
		// drawing call.
		super(context);
		// zoom factor only when the device is fast enough and high resolution render is not disabled
		this.zoomFactorEnable = !BitmapUtil.getZoomFactorEnabledRespectDevicePerformance() ||
								!"0".equals(PSetup.getInstance().get("disableHighResolutionRender")) ? false : true;
		this.density = context.getResources().getDisplayMetrics().densityDpi;
		setPageViewLayout(context);
	}

	/**
	 * Returns the integer upsampling factor for high-resolution reads. With the view at 1000x1500
	 * and highResMatrix {_, 500, _, 750}, zoomX = 2 and zoomY = 2, so sqrt(8) ≈ 2.83 rounds up to
	 * 3. When the feature is disabled the result is 1, and a non-positive value also becomes 1.
	 */
	public int getZoomFactor(){
		float zoomFactor = 1f;
		if (zoomFactorEnable) {
			if (highResMatrix != null && highResMatrix.length>3) {
				float zoomY = (float)this.getHeight()/highResMatrix[3];
				float zoomX = (float)this.getWidth()/highResMatrix[1];
				zoomFactor = (float)Math.sqrt(Math.pow(zoomY, 2) + Math.pow(zoomX, 2));
			}
			// Integer division: density 160 gives a floor of 2, while 480 gives 0, so no floor
			// applies.
			if ((320/density) > zoomFactor) {
				zoomFactor = 320/density;
			}
		}
		
		return zoomFactor > 0 ? (int)Math.ceil(zoomFactor) : 1;
	}
	
	/**
	 * Converts the shared scroll view's position into unscaled coordinates relative to this page.
	 * For example, scrollX 1200 at scale 2 gives 600; with leftMargin 1000 (500 unscaled), x =
	 * 100. Negative results are clamped to 0. The size is the whole scroll view's size, so the
	 * rectangle can extend past the page.
	 */
	public Rect getVisibleArea (){
		LayoutParams lp = (LayoutParams) getLayoutParams();
		float actualScale = BrasaVia.getInstance().actualScale;
		int x = (int)(BrasaVia.getInstance().myScrollView.getScrollX()/ actualScale);
		int y = (int)(BrasaVia.getInstance().myScrollView.getScrollY()/ actualScale);
		int w = (int)(BrasaVia.getInstance().myScrollView.getWidth()/ actualScale);
		int h = (int)(BrasaVia.getInstance().myScrollView.getHeight()/ actualScale);
		x = (Math.max(x-(int)(lp.leftMargin/actualScale) , 0));
		y = (Math.max(y-(int)(lp.topMargin/actualScale) , 0));
		return new Rect(x, y, x + w, y + h);
	}
	
	
	private Handler getFullPageHandler() {
		// A static handler subclass holding only a weak reference, so queued messages do not keep
		// this view alive.
		return new PageViewHandler(this);
	}

	/**
	 * Adds the layers in z-order, so each one draws above the ones before it: LL at the bottom,
	 * then LG, LT, HG, HT, highlight, extra and addon, with clicktest on top. The tags are what
	 * findViewWithTag looks up elsewhere, such as "extra", "highlight" and "LG".
	 */
	private void setPageViewLayout (Context context){
		//LL layer - lowres
		android.widget.RelativeLayout.LayoutParams lp2 = new android.widget.RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		ImageView ll = new ImageView(context);
		ll.setLayoutParams(lp2);
		addView(ll);
		ll.setTag("LL");
		LL = ll;

		//		GRAPHIC layer - lowres
		android.widget.RelativeLayout.LayoutParams lp3 = new android.widget.RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		ImageView lg = new ImageView(context);
		lg.setLayoutParams(lp3);
		addView(lg);
		lg.setTag("LG");
		LG = lg;

		//		TEXT layer - lowres
		android.widget.RelativeLayout.LayoutParams lp4 = new android.widget.RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		ImageView lt = new ImageView(context);
		lt.setLayoutParams(lp4);
		addView(lt);
		lt.setTag("LT");
		LT = lt;

		//		GRAPHIC layer - highres
		android.widget.RelativeLayout.LayoutParams lp5 = new android.widget.RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		RelativeLayout hg = new RelativeLayout(context);
		hg.setLayoutParams(lp5);
		addView(hg);
		hg.setTag("HG");
				HG = hg;

		//		TEXT layer - highres
		android.widget.RelativeLayout.LayoutParams lp6 = new android.widget.RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		RelativeLayout ht = new RelativeLayout(context);
		ht.setLayoutParams(lp6);
		addView(ht);
		ht.setTag("HT");
		HT = ht;

//		Highlight layer RelativeLayout
		android.widget.RelativeLayout.LayoutParams lp7 = new android.widget.RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(lp7);
		addView(rl);
		rl.setTag("highlight");
		highlightView = rl;

//		Extra layer RelativeLayout
		android.widget.RelativeLayout.LayoutParams lp8 = new android.widget.RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		RelativeLayout ex = new RelativeLayout(context);
		ex.setLayoutParams(lp8);
		addView(ex);
		ex.setTag("extra");
		extra = ex;

//		Addon RelativeLayout
		android.widget.RelativeLayout.LayoutParams lp9 = new android.widget.RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		RelativeLayout ad = new RelativeLayout(context);
		ad.setLayoutParams(lp9);
		addView(ad);
		ad.setTag("addon");
		addon = ad;

		//Click test layer RelativeLayout
		android.widget.RelativeLayout.LayoutParams lp10 = new android.widget.RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		RelativeLayout ct = new RelativeLayout(context);
		ct.setLayoutParams(lp10);
		addView(ct);
		ct.setTag("clicktest");
		clicktest = ct;
	}
	
	

	/**
	 * Reuses this view for another page. All cached parsing, the PDF, the full-page state and the
	 * overlays are cleared, so the next full-page pass re-parses its parameters.
	 */
	public void setPageId(int parPageId){
		pageId = parPageId;
		rep = null;
		pdf = null;
		fullPageParams = null;
		isFullPage = false;
		requestFullPage = false;
		highResZip[TYPE_TEXT] = false;
		highResZip[TYPE_GRAPH] = false;
		midResimage = null;
		// Tiles are cleared before the layout changes so no tile from the previous page is shown
		// at the new position.
		removeFullPage();	
		LG.setImageBitmap(null);
		LT.setImageBitmap(null);
		addon.removeAllViews();
		clicktest.removeAllViews();
		
		RelativeLayout ex = (RelativeLayout) findViewWithTag("extra");
		if (ex != null){
			ex.removeAllViews();
		}
		float actualScale = BrasaVia.getInstance().actualScale;
		LayoutParams lp =(LayoutParams)getLayoutParams();
		// On first use the view has no layout params yet, so they are created at the scaled page
		// size.
		if (lp==null){
			lp = new LayoutParams(
                    (int)(BrasaVia.getInstance().pageWidth * actualScale),
                    (int)(BrasaVia.getInstance().pageHeight * actualScale));
			setLayoutParams(lp);
		}
		// Pages sit side by side in fixed slots; slotWidth 500, scale 1.5 and pageId 2 give a left
		// margin of 1500.
		lp.leftMargin = (int) (BrasaVia.getInstance().slotWidth * actualScale * pageId);
	    lp.topMargin = 0;
	    doubleTruck = 1;
	    if (BrasaVia.getInstance().doubleTrucks[pageId]) {
	    	doubleTruck = 2;
	    }
	   	// Width is computed for one page and then doubled for a double truck.
	   	lp.width =(int) (BrasaVia.getInstance().pageWidth * actualScale) * doubleTruck;
	    lp.height =(int) (BrasaVia.getInstance().pageHeight * actualScale);
	    // Asks the web view script for the "LL" image of this page, then for the "L*" images.
	    String script = String.format("javascript: xc_getImage(1,%s,'LL'); ", BrasaVia.getInstance().pages[pageId]);
	    BrasaVia.getInstance().myWebView.loadUrl(script);
	    script = String.format("javascript: xc_getImage(1,%s,'L*'); ", BrasaVia.getInstance().pages[pageId]);
	    BrasaVia.getInstance().myWebView.loadUrl(script);
	}
		
	/**
	 * Turning full page on needs the mid-resolution image first. Without it the request is parked
	 * in requestFullPage. With it, either full-page info is requested from the script using the
	 * fitted size, or the cached parameters are reused through handleFullPage(null). Turning it
	 * off clears the tiles and clickedArea.
	 */
	public void setFullPage(boolean fullPage){
		isFullPage = fullPage;
		if (isFullPage) {
			if (midResimage != null) {
				if (fullPageParams == null) {
					String request = "javascript: xc_getFullpageInfo("+
							BrasaVia.getInstance().pages[pageId] + "," + pageWidth + ","+ pageHeight + ");";
					BrasaVia.getInstance().myWebView.loadUrl(request);	
				} else {
					Log.d("D","FULLPAGEDEBUG 4");
					handleFullPage(null);
				}
			} else {
				requestFullPage = true;
			}
		} else {
			clickedArea = null;
			removeFullPage();
		}
	}
	
	/**
	 * Empties both high-resolution containers; each is null-checked.
	 */
	public void removeFullPage(){
		if (HG != null){
			HG.removeAllViews();
		}
		if (HT != null){
			HT.removeAllViews();
		}
	}
	
	/**
	 * Replaces any tile with the same id, so a box redrawn at a new scale does not stack on its
	 * old tile.
	 */
	public void addFullPageImage(ImageView iv){
		if (HT != null){
			ImageView oldIV = (ImageView) HT.findViewById(iv.getId());
			if (oldIV != null){
				HT.removeView(oldIV);
			}
			HT.addView(iv);
		}
	}
	
	
	/**
	 * Entry point for a full-page pass on the calling thread. Null params reuse the cached
	 * fullPageParams, or return if none exist; non-null params replace the cache. The heavy work
	 * is queued as a thread only when this view is visible and the page text PDF, if present, can
	 * be parsed; an invisible view just drops its tiles.
	 */
	public void handleFullPage(final HashMap<String, String> parmas){
		HashMap<String, String> par;
		Log.d("D","fullPageHighResDebug 1.1");

		if (parmas == null) {
			Log.d("D","fullPageHighResDebug 1.2 parmas null - fullPageParams = " + this.fullPageParams);

			if (fullPageParams == null) {
				return;
			}
			Log.d("D","fullPageHighResDebug 1.21 parmas null");
			par = fullPageParams;
		} else {
			Log.d("D","fullPageHighResDebug 1.3 parmas not null");

			par = parmas;
			fullPageParams = par;
		}
		boolean isvisible = getLocalVisibleRect(visibleArea);
		Log.d("D","fullPageHighResDebug 1.4 isvisible = " + isvisible);

		if (isvisible) {
			final String baseUrl = par.get("baseUrl");
			Log.d("D","fullPageHighResDebug 1.5 baseUrl = " + baseUrl);

			// baseUrl is split on "/" and the three segments before the last are kept, e.g.
			// "/a/b/c/d/e" becomes ["", a, b, c, d, e], then subList(2, 5) gives "b/c/d". With
			// five or fewer parts the local folder is empty.
			String[] baseUrlParts = baseUrl.split("/");

			String localUrl;
			int amountToSplitBy = baseUrlParts.length -4;

			if (baseUrlParts.length <= 5){
				localUrl = "";
			}
			else {
				try {
					localUrl = TextUtils.join("/", Arrays.asList(baseUrlParts).subList(amountToSplitBy, baseUrlParts.length - 1));
				}
				catch (Exception e) {
					localUrl = TextUtils.join("/", Arrays.asList(baseUrlParts).subList(3, baseUrlParts.length - 1));
				}
			}

			Log.d("D","fullPageHighResDebug CORRECT WITH BASEURLPARTS.LENGTH = " + baseUrlParts.length);
			Log.d("D","fullPageHighResDebug CORRECT WITH baseUrl = " + baseUrl);

			String temp = BrasaVia.getInstance().dataStorage + "newsmemvol/" + localUrl + "/pagetext.pdf";

			Log.d("D","fullPageHighResDebug 1.59 baseurl   = " + baseUrl);

			Log.d("D","fullPageHighResDebug 1.6 full path to pagetext  = " + temp);

			File filePdfPageText = new File(temp);

			// an existing page text PDF must be readable
			boolean pdfOK = true;
			try {
				// Only an existing file is test-opened; a missing PDF leaves pdfOK true, and the
				// tile pass then falls back to .gif text tiles.
				if (filePdfPageText.exists()) {
					new PdfReader(temp);
				}

			} catch (Exception e) {
					pdfOK = false;
					e.printStackTrace();
			}

			if (pdfOK) {

				final HashMap<String, String> map = par;
				final Thread t = new Thread() {
					public void run() {
						try {
							handleFullPageThread(map);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// The pass goes to the front of hrQueue through addTaskFirst, the same call used
				// for text downloads; graphic downloads use addTask.
				BrasaVia.getInstance().hrQueue.addTaskFirst(t);
			}
		} else {
			removeFullPage();
		}
	}



	/*
	 * Writes a copy of the PDF with the rotation of every page set to 0 and returns its path.
	 */

	public static String manipulatePdf(String src) throws IOException, DocumentException {
		// Drops the last four characters (".pdf") and appends "_rotated.pdf", so
		// ".../pagetext.pdf" becomes ".../pagetext_rotated.pdf".
		String pathToUse = src.substring(0, src.length() - 4);
		pathToUse = pathToUse + "_rotated.pdf";

		PdfReader reader = new PdfReader(src);
		int n = reader.getNumberOfPages();
		PdfDictionary page;
		for (int p = 1; p <= n; p++) {
			page = reader.getPageN(p);
			page.put(PdfName.ROTATE, new PdfNumber(0));
		}

		// PdfStamper writes the reader's modified pages to the new file when it is closed.
		PdfStamper pdfstamper = new PdfStamper(reader, new FileOutputStream(pathToUse));
		pdfstamper.close();
		reader.close();

		return pathToUse;
	}


	/**
	 * Synchronized, so two passes on the same view never interleave over rep, zoomX/zoomY and the
	 * file paths. It exits at once if the params' pageId does not map through translateId to this
	 * view's page. The first pass per page parses everything; later passes reuse rep and only lay
	 * out tiles.
	 */
	public synchronized void handleFullPageThread(HashMap<String, String> parmas) {
		if (pageId != BrasaVia.getInstance().translateId.get(parmas.get("pageId"))){
			return;
		}
		// Captured so the loop and the download threads can tell whether the view has since
		// switched page.
		final int localPageId = pageId;
		// estrai e memorizza la rappresentazione della pagina
		ArrayList <int[]> repRead = rep;
		// rep is null only after setPageId, so the parameters are parsed once per page.
		if (repRead == null) {
			final String stringMatrix = parmas.get("matrix");
			if (stringMatrix == null){
				return;
			}
			String [] matrix = stringMatrix.split(",");
			final int xNum = Integer.parseInt(matrix[0]);
			final int xDen = Integer.parseInt(matrix[1]);
			final int yNum = Integer.parseInt(matrix[2]);
			final int yDen = Integer.parseInt(matrix[3]);
			highResMatrix = new int [] {xNum, xDen, yNum, yDen};
			// A zero denominator falls back to the numerator itself as the zoom.
			zoomX = xDen != 0 ? ((float)xNum)/xDen : xNum;
			zoomY = yDen != 0 ? ((float)yNum)/yDen : yNum;
			String machineServer  = parmas.get("machine");
			String baseUrl  = parmas.get("baseUrl");
			String  box = parmas.get("boxes");
			ArrayList <int []> tempRep = new ArrayList <int []> ();
			// Each ";" row is split on "," and padded or zeroed to six ints; e.g. "5,2,10,20"
			// becomes {5, 2, 10, 20, 0, 0}, and a non-numeric field becomes 0.
			String [] rows = box.split(";");
			for (String row1 : rows) {
				String [] row = row1.split(",");
				int [] intRow = new int [6];
				for (int y=0; y<6; y++) {
					try {
						intRow[y] = y < row.length ? Integer.parseInt(row[y]) : 0;
					} catch (NumberFormatException e) {
						intRow[y] = 0;
					}
				}
				tempRep.add(intRow);
			}
			rep = tempRep;
			repRead = tempRep;

			String[] baseUrlParts = baseUrl.split("/");
			String localUrl;
			int amountToSplitBy = baseUrlParts.length -4;
			if (baseUrlParts.length <= 5){
				localUrl = "";
			}
			else {
				try {
					localUrl = TextUtils.join("/", Arrays.asList(baseUrlParts).subList(amountToSplitBy, baseUrlParts.length - 1));
				}
				catch (Exception e) {
					localUrl = TextUtils.join("/", Arrays.asList(baseUrlParts).subList(3, baseUrlParts.length - 1));
				}
			}

			filePath = BrasaVia.getInstance().dataStorage + "newsmemvol/" + localUrl + "/";

			String archive = filePath + "archive.zip";
			archiveGraph = archive + "graph";
			archiveText = archive + "text";
			
			if (!machineServer.startsWith("http://")) {
				machineServer = "http://" + machineServer;
			}
			fileUrl = machineServer + baseUrl;
			Log.d("D", "machine server is = " + machineServer);

			fileNamePdf = BrasaVia.getInstance().dataStorage + "newsmemvol/" + localUrl + "/pagetext.pdf";

			PdfReader    reader = null;

			try {
				reader = new PdfReader(fileNamePdf);
			} catch (Exception e) {
			}
			// a rotated page text PDF is replaced by an unrotated copy
			if ((reader !=null) && (reader.getPageRotation(1) != 0)) {
				try {
					fileNamePdf = manipulatePdf(fileNamePdf);
				} catch (Exception e) {
				}
			}
		}
		final ArrayList <int[]> repWork= repRead; //rapresentation
		visibleArea = getVisibleArea();
		File fP = new File(fileNamePdf);

		// The static flags set here are read by mergeBitmap and mergeBitmapNew to decide on the
		// version "19" contrast correction.
		usePdf = fP.exists();
		if (usePdf) {
			BrasaVia.hasPageTextPDF = true;
		}
		else {
			BrasaVia.useMBitmapCorrection = true;
		}
		

		Bitmap imageMediumGraph = null;
		// The medium graphic is read once per pass and used as a fallback when a box has text but
		// no high-resolution graphic.
		if (repWork.size() > 0){
			imageMediumGraph = BitmapUtil.readImage(filePath + "graph.jpg", localPageId, 1, density);
		}
		
		// The loop ends early if the page changes or full page is turned off while tiles are still
		// being built.
		for (int x=0; x<repWork.size() && localPageId == pageId && isFullPage; x++) {
			// scarico il pezzo della rappresentazione
			if (repWork.get(x) == null || !isFullPage){ 
				continue;
			}
			final int[]articleBox =  repWork.get(x);
			// Blocks until scrolling stops so actualScale and the visibility check reflect a
			// settled view.
			waitUntilNotScrolling();
			final float actualScale = BrasaVia.getInstance().actualScale;
			// Reorders the row into x = [3], y = [2], w = [5], h = [4], and appends the truncated
			// integer scale; this array is the tile's tag, read later by scaleIsChanged and
			// setScale.
			final int[]boxFromJS = new int [] {articleBox[3], articleBox[2], articleBox[5], articleBox[4], (int)actualScale }; // x,y,w,h,scala
			float [] box = adaptBoxToPageSize(boxFromJS);
			final int id = getIdFromBox(boxFromJS);
			
			if (!boxIsVisible(box)){
				continue;
			}
			
			// A tile already on screen at the same integer scale is kept as is.
			if (viewExists(id) && !scaleIsChanged(id)){
				continue;
			}
			
			// Pixel position and size inside HT, truncated toward zero.
			final int origX = (int) (box[0] * actualScale);
			
			final int origY = (int) (box[1] * actualScale); 
			final int width = (int) (box[2] * actualScale);
			final int height = (int) (box[3] * actualScale);
			// Tile names come from the row's first two values, e.g. a row starting 7,3 gives
			// "pag_7_3.jpg" and "pag_7_3.gif".
			final String fileName = "pag_" + articleBox[0] + "_" + articleBox[1];
			final String fileGraph = filePath + fileName + ".jpg";
			final String fileText = filePath + fileName + ".gif";
			final String fileGraphUrl = fileUrl + fileName + ".jpg";
			final String fileTextUrl  = fileUrl + fileName + ".gif";
			float zoomFactor = getZoomFactor();
			boolean mustDownloadText = false;
			// With a PDF, text is rendered locally, so only graphic tiles are ever downloaded.
			if (!usePdf) {
				mustDownloadText = BrasaVia.getInstance().online && !highResImageExists(fileText);
				if (mustDownloadText){
					Thread t = new Thread() {
						public void run() {
							Log.d("D", "downloadBox Text fileText = "+fileText+ " | fileTextUrl = " +fileTextUrl);
							downloadBox(fileText, fileTextUrl, TYPE_TEXT, boxFromJS, localPageId);
						}
					};
					BrasaVia.getInstance().hrQueue.addTaskFirst(t);
				}
			}
			// A download thread builds and posts its own tile through downloadBox once the file is
			// saved.
			final boolean mustDownloadGraph = BrasaVia.getInstance().online && !highResImageExists(fileGraph) ;
			if (mustDownloadGraph) {
				Thread t = new Thread() {
					public void run() {
						Log.d("D", "downloadBox Graph fileGraph = "+fileGraph + " | fileGraphUrl = "+fileGraphUrl);
						downloadBox(fileGraph, fileGraphUrl, TYPE_GRAPH, boxFromJS, localPageId);
					}
				};
				BrasaVia.getInstance().hrQueue.addTask(t);
			}
			// When both layers are still downloading there is nothing to draw yet; if only one is
			// pending, whatever is available is drawn now.
			if (mustDownloadText && mustDownloadGraph) {
				continue;
			}
			//qui significa che non devo scaricare l'immagine,

			Bitmap image = null, imageText = null, imageGraph = null;
			
			imageGraph = !mustDownloadGraph ? BitmapUtil.readHRImage(fileGraph) /* leggo l'immagine ad alta risoluzione */ : null;
			
			imageText = getTextBoxImage(boxFromJS, fileText, zoomFactor);
			
			// Three cases: both high-resolution layers are merged; text is merged over a crop of
			// the medium graphic; otherwise text alone is used. Text alone may be null, which
			// posts an empty tile.
			if (imageText != null && imageGraph != null) {
				// unisco le due immagini della stessa zona
				try {
					image = mergeBitmap(imageGraph, imageText, zoomFactor);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// On out-of-memory, message 8 is sent to the main thread, a collection is
					// requested, and the merge is tried once more; a second failure leaves image
					// null.
					BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
					System.gc();
					try {
						image = mergeBitmap(imageGraph, imageText, zoomFactor);
					} catch (OutOfMemoryError e2) {
						e2.printStackTrace();
					}
				}
			} else if (imageText != null && imageMediumGraph != null) {
				// utilizza la grafica a media risoluzione
				Bitmap imageGraphFinal = getBoxImageMediumGraph(boxFromJS, imageMediumGraph);
				try {
					imageGraphFinal = Bitmap.createScaledBitmap(imageGraphFinal,
                            (int)(imageGraphFinal.getWidth()/zoomX),
                            (int)(imageGraphFinal.getHeight()/zoomY),
                            false);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
					System.gc();
					try {
						imageGraphFinal = Bitmap.createScaledBitmap(imageGraphFinal, 
		                                (int)(imageGraphFinal.getWidth()/zoomX),
		                                (int)(imageGraphFinal.getHeight()/zoomY),
		                                false);
					} catch (OutOfMemoryError e2) {
						e2.printStackTrace();
					}
				}
				try {
					image = mergeBitmap(imageGraphFinal, imageText, zoomFactor);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
					System.gc();
					try {
						image = mergeBitmap(imageGraphFinal, imageText, zoomFactor);
					} catch (OutOfMemoryError e2) {
						e2.printStackTrace();
					}
				}
			} else {
				image = imageText;
			}
			// The view is built here but attached on the handler's thread through message 12.
			final ImageView iv = new ImageView(BrasaVia.getInstance());
			final Bitmap imageFinal = image;
			iv.setTag(boxFromJS);
			iv.setId(id);
			android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(width, height);
			lp.setMargins(origX, origY, 0, 0);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			if (imageFinal != null) {
				iv.setImageBitmap(imageFinal);
			}
			waitUntilNotScrolling();
			sendMessage(12, iv); // add full page image
		}
	}

	/**
	 * Maps a box into the mid-resolution bitmap: zoom to page units, then divide by pageResize.
	 * For example, x 100 at zoomX 1.5 is 150, and at pageResize 0.5 that is 300 px.
	 * Bitmap.createBitmap rejects a region that falls outside the source bitmap.
	 */
	private Bitmap getBoxImageMediumGraph(int[] box, Bitmap image) {
		float[] newBox = adaptBoxToPageSize(box);
		int x = (int) (newBox[0] / pageResize);
		int y = (int) (newBox[1] / pageResize);
		int w = (int) (newBox[2] / pageResize);
		int h = (int) (newBox[3] / pageResize);
		return Bitmap.createBitmap(image, x, y, w, h);
	}

	/**
	 * Box {x, y, w, h} in matrix units times zoomX/zoomY; e.g. {100, 40, 200, 80} at zoom 1.5
	 * gives {150, 60, 300, 120}. Entries past index 3 are ignored.
	 */
	private float [] adaptBoxToPageSize(int[] box){
		float origXtemp = box[0] * zoomX;
		float origYtemp = box[1] * zoomY;
		float widthtemp = box[2] * zoomX;
		float heighttemp = box[3] * zoomY;
		float [] newBox = new float [] {origXtemp, origYtemp, widthtemp, heighttemp}; 
		return newBox;
	}
	
	/**
	 * Picks the text source by usePdf: a region rendered from the page text PDF at the zoom
	 * factor, or the downloaded .gif tile.
	 */
	private Bitmap getTextBoxImage(int[] TextBox, String fileText, float zoomFactor) {
		Bitmap image = null;
		if (usePdf) {
			try {
				openPdf();	
			} catch (Exception e) {
				e.printStackTrace();
			}
			BrasaVia.hasPageTextPDF = true;
			image = BitmapUtil.getBoxFromPdf(TextBox,  this.pdf, highResMatrix, zoomFactor, this.density);
		} else {
			image = BitmapUtil.readHRImage(fileText);	
		} 
		return image;
	}
	
	/**
	 * Opens the PDF at most once per page, because setPageId resets pdf to null; the stream is
	 * closed once the PDF object has been built.
	 */
	private void openPdf() {
		FileInputStream fIn = null;
		try {
			if (this.pdf == null && usePdf) {
				fIn = new FileInputStream(fileNamePdf);
				FileDescriptor fd = fIn.getFD();
				this.pdf = new PDF(fd, 2);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (fIn != null) {
				try {
					fIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Send a message to the UI Thread in order to create ImageView objects.
	 */
	private void  sendMessage(int operation, Object obj) {
		// The codes used here are 12 (add a tile), 13 (remove a tile by id) and 14 (clear all
		// tiles), handled by PageViewHandler.
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = operation;
		mHandlerFullPage.sendMessage(msg);
	}

	/**
	 * The type comes from the extension: ".jpg" is graphic, anything else is text. Once that
	 * type's archive exists, every file of the type counts as present; otherwise the file itself
	 * is checked.
	 */
	private boolean highResImageExists(String fileName) {
		boolean exists = true;
		int type = TYPE_TEXT;
		String archiveName = archiveText;
		if (fileName.endsWith(".jpg")) {
			type = TYPE_GRAPH;
			archiveName = archiveGraph;
		}
		if (!highResZip[type]) {
			File archive = new File(archiveName);
			if (archive.exists()) {
				highResZip[type] = true;
			} else {
				exists = new File(fileName).exists();
			}
		}
		return exists;
	}

	/**
	 * Polls the shared isScrolling flag every 20 ms and blocks the caller, so it belongs on
	 * background threads such as the full-page pass and the download tasks.
	 */
	private static void waitUntilNotScrolling() {
		while (BrasaVia.getInstance().isScrolling) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Weighted sum of the zoomed box; e.g. {100, 200, 300, 400} gives 101*10 + 202*20 + 403*30 +
	 * 304*40 = 29300. Height carries weight 30 and width weight 40.
	 */
	private int getIdFromBox(int [] boxFromJSPar) {
		float [] boxFromJS = adaptBoxToPageSize(boxFromJSPar);
		// si potrebbe generare un errore, scarico la stessa immagine un'altra volta!! nellapp si vedrebbero ma nei doppioni
		return (int) ((boxFromJS[0] + 1)*10 + (boxFromJS[1] + 2)*20 + (boxFromJS[3] + 3)*30 + (boxFromJS[2] + 4)*40);
	}

	/**
	 * Runs on an hrQueue thread. It downloads one tile only if the box is visible and the file is
	 * missing, re-checks visibility and page after the download, then loads the other layer (a
	 * .gif from a .jpg name or the reverse, or PDF text for graphics) and posts the merged or
	 * single image as a tile.
	 */
	void downloadBox(String fileName, String localFileUrl, int type, int[] box, int localPageId) {
		final boolean fileNameExists = highResImageExists(fileName);
		float [] textBox = adaptBoxToPageSize(box);
		// only a visible box whose file is missing is downloaded and drawn
		if (!boxIsVisible(textBox) || fileNameExists) return;
		// A failed save ends the task without posting anything.
		if (!WebUtil.saveImage(localFileUrl, fileName, BrasaVia.getInstance().localTempFolder)){
			return;
		}
		
		if (!boxIsVisible(textBox) || localPageId != pageId){
			return; // l'immagine non e' + visibile oppure la pagina e' stata cambiata
		}

		final float actualScale = BrasaVia.getInstance().actualScale;
		// Unlike the main pass, positions here are rounded rather than truncated.
		final int origX = Math.round(textBox[0] * actualScale);

		final int origY = Math.round(textBox[1] * actualScale);
		final int width = Math.round(textBox[2] * actualScale);
		final int height = Math.round(textBox[3] * actualScale);
		

		
		Bitmap imageText = null, imageGraph = null;  
		float zoomFactor = getZoomFactor();
		if (type == TYPE_TEXT) {
			if (highResImageExists(fileName)) {
				imageText = BitmapUtil.readHRImage(fileName); /* leggo l'immagine ad alta risoluzione */
			}
			String fileGraph = fileName.replace(".gif", ".jpg");
			if (highResImageExists(fileGraph)) {
				imageGraph = BitmapUtil.readHRImage(fileGraph); /* leggo l'immagine ad alta risoluzione */
			}				
		} else {
			if (highResImageExists(fileName)){ // immagine
				imageGraph = BitmapUtil.readHRImage(fileName); /* leggo l'immagine ad alta risoluzione */
			}  
			String fileText = fileName.replace(".jpg", ".gif");
			imageText = getTextBoxImage(box,  fileText, zoomFactor);
		}
		
		Bitmap image = null;
		// Falls back to whichever single layer was loaded; if neither was, the tile is posted
		// without a bitmap.
		if (imageText != null && imageGraph != null){
			try {
				image = mergeBitmap(imageGraph, imageText, zoomFactor);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
				System.gc();
				try {
					image = mergeBitmap(imageGraph, imageText, zoomFactor);
				} catch (OutOfMemoryError e2) {
					e2.printStackTrace();
				}
			}
		} else if (imageText != null){
			image = imageText;
		} else {
			image = imageGraph;
		}

		final ImageView iv = new ImageView(BrasaVia.getInstance());
		final Bitmap imageFinal = image;
		iv.setTag(box);
		final int id = getIdFromBox(box);
		iv.setId(id);
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(width, height);
		lp.setMargins(origX, origY, 0, 0);
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		if (imageFinal != null) {
			iv.setImageBitmap(imageFinal);
		}			
		waitUntilNotScrolling();
		sendMessage(12, iv); // add full page image
	}

	/**
	 * Scales the unscaled box to pixels and intersects it with this view's currently visible local
	 * rectangle; a view that is not on screen at all counts as not visible.
	 */
	private boolean boxIsVisible(float[] box){
		final float scale = BrasaVia.getInstance().actualScale;
		final int origX = (int) (box[0] * scale);
		final int origY = (int) (box[1] * scale);
		final int width = (int) (box[2] * scale);
		final int height = (int) (box[3] * scale);

		Rect thisImage = new Rect(origX, origY, origX + width, origY + height);
		Rect localVisibleArea = new Rect();
		boolean isVisible = getLocalVisibleRect(localVisibleArea);
		
		return isVisible && thisImage.intersect(localVisibleArea);
	}


	/**
	 * Combine two bitmap objects each other. Remember to insert GRAPHIC first and OVERLAY second.
	 * @param bmp1 graphic bitmap
	 * @param bmp2 overlay bitmap
	 * @param name file name of the overlay
	 * @param page page id
	 * @return bmOverlay
     */
	public static Bitmap mergeBitmapNew(Bitmap bmp1, Bitmap bmp2, String name, int page) {
		Bitmap bmOverlay = null;

		try {
			bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
			Paint paint = new Paint();
			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(bmp1, new Matrix(), paint);


			Matrix mtrx = new Matrix(); //Matrix of Bitmap
			float factorX = bmp1.getWidth() / (float) bmp2.getWidth();//calculate factor of x
			float factorY = bmp1.getHeight() / (float) bmp2.getHeight();//calculate factor of y
			mtrx.setScale(factorX, factorY);

			Paint paint2 = new Paint();
			paint2.setFilterBitmap(true);

			// a text layer with a white top left pixel is drawn translucent
			if (name.contains("text.gif") ){
				Log.d("D", "mergeBitmap debug name = " + name);
				Log.d("D", "mergeBitmap debug page = " + page);
				Log.d("D", "mergeBitmap debug second.hasAlpha = " + bmp2.hasAlpha());
				int pixel = bmp2.getPixel(0, 0);
				int redValue = Color.red(pixel);
				int blueValue = Color.blue(pixel);
				int greenValue = Color.green(pixel);

				if (redValue == 255  && blueValue == 255 && greenValue == 255) {
					Log.d("D", "mergeBitmap debug WHITE TEXT.GIF DETECTED/ APPLYING 50% ALPHA = " + redValue);
					paint2.setAlpha(110);
				}

				Log.d("D", "mergeBitmap debug redValue = " + redValue);
				Log.d("D", "mergeBitmap debug greenValue = " + greenValue);
				Log.d("D", "mergeBitmap debug blueValue = " + blueValue);
			}


			// This condition holds only when no page text PDF has been seen and a pass without one
			// has set useMBitmapCorrection.
			if (BrasaVia.BUILD_VERSION.equals("19") && !BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection) {
				paint2.setAlpha(110);
			}
			canvas.drawBitmap(bmp2, mtrx, paint2);


		} catch (Exception e) {
			e.printStackTrace();
		}
		if (BrasaVia.BUILD_VERSION.equals("19") && !BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection)
			bmOverlay  = changeBitmapContrastBrightness(bmOverlay, 1.9f, -200f);

		return bmOverlay;
	}

	/**
	 * Combine two bitmap objects each other. Remember to insert GRAPHIC first and OVERLAY second.
	 * @param bmp1 graphic bitmap
	 * @param bmp2 overlay bitmap
	 * @param zoomFactor zoom factor
	 * @return bmOverlay
     */
	public Bitmap mergeBitmap(Bitmap bmp1, Bitmap bmp2, float zoomFactor) {
		Bitmap bmOverlay = null;

		try {
			bmOverlay = Bitmap.createBitmap(bmp2.getWidth(), bmp2.getHeight(), bmp2.getConfig());
			Paint paint = new Paint();
			Canvas canvas = new Canvas(bmOverlay);

			Matrix mtrx = new Matrix(); //Matrix of Bitmap
			float factorX = bmp2.getWidth() / (float) bmp1.getWidth();//calculate factor of x
			float factorY = bmp2.getHeight() / (float) bmp1.getHeight();//calculate factor of y
			mtrx.setScale(factorX, factorY);
			canvas.drawBitmap(bmp1, mtrx, paint);


			Paint paint2 = new Paint();
			paint2.setFilterBitmap(true);

			if (BrasaVia.BUILD_VERSION.equals("19") && !BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection) {
				paint2.setAlpha(110);
			}

			canvas.drawBitmap(bmp2, new Matrix(), paint2);

			if (BrasaVia.BUILD_VERSION.equals("19") && !BrasaVia.hasPageTextPDF && BrasaVia.useMBitmapCorrection)
				bmOverlay  = changeBitmapContrastBrightness(bmOverlay, 1.9f, -200f);


		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmOverlay;
	}


	/**
	 * Increase Brightness and contrast of a bitmap file.
	 * @param bmp
	 * @param contrast float value for contrast
	 * @param brightness float value for brightness
	 * @return fixedBitmap
	 */
	public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness)

	{
		ColorMatrix cMatrix = new ColorMatrix(new float[]
				{
						contrast, 0, 0, 0, brightness,
						0, contrast, 0, 0, brightness,
						0, 0, contrast, 0, brightness,
						0, 0, 0, 1, 0 });

		Bitmap fixedBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
		Canvas canvas = new Canvas(fixedBitmap);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		canvas.drawBitmap(bmp, 0, 0, paint);

		return fixedBitmap;
	}

	/**
	 * Allow the integration of the graphic layer and text layer into an Enhanced bitmap file.
	 * @param parmas
	 */
	public void drawImageOffMainThread(HashMap<String, String>  parmas, final int correctPage) {
		String localUrl = parmas.get("localUrl");
		final String imgType = parmas.get("imgType");
		String fileName = BrasaVia.getInstance().dataStorage + localUrl;
		// Collapses "/./" in the path, e.g. "store/./vol/x" becomes "store/vol/x".
		fileName = fileName.replace("/./", "/");
		Log.d("D", "Tobin Mid Res Check 1 drawImageOffMainThread = " + fileName);
		Bitmap image = BitmapUtil.readImage(fileName, correctPage, getZoomFactor(), density);
		ImageView iv = LT;
		Log.d("D", "DRAWIMAGE DEBUG WITH IMGTYPE = " + imgType);
		float zoomFactor = getZoomFactor();
		if (imgType.contentEquals("LL")) {
		}
		if (image != null) {
			if (imgType.contentEquals("LG")) {
				BrasaVia.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (LG != null) {
						}
					}
				});
				String fileNameText = fileName.replace("graph.jpg", "text.gif");
				Bitmap imageText = BitmapUtil.readImage(fileNameText, correctPage, getZoomFactor(), density);
				if (imageText != null) {
					try {
						image = mergeBitmap(image, imageText, zoomFactor);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						BrasaVia.getInstance().sendMainThreadMessage(8, correctPage);
						System.gc();
						try {
							image = mergeBitmap(image, imageText, zoomFactor);
						} catch (OutOfMemoryError e2) {
							e2.printStackTrace();
						}
					}
				}
			} else if (imgType.contentEquals("LT")) {
				String fileNameGraphic = fileName.replace("text.gif", "graph.jpg");
				Bitmap imageGraphic = BitmapUtil.readImage(fileNameGraphic, correctPage, getZoomFactor(), density);
				if (imageGraphic != null) {
					try {
						image = mergeBitmap(imageGraphic, image, zoomFactor);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						System.gc();
						BrasaVia.getInstance().sendMainThreadMessage(8, correctPage);
						try {
							image = mergeBitmap(imageGraphic, image, zoomFactor);
						} catch (OutOfMemoryError e2) {
						}
					}
				}
			}

			final Bitmap imageFinal = image;
            final ImageView ivFinal = iv;
            BrasaVia.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sizing runs on the UI thread just before the bitmap is shown, so pageResize
                    // matches the image in view.
                    getSizesForLayout(imageFinal, BrasaVia.getInstance().pageWidth * doubleTruck,
	                            BrasaVia.getInstance().pageHeight);
                    ivFinal.setImageBitmap(imageFinal);
                }
            });
        }

        //		updating layout with sizes and scaling information
        final Bitmap imageFinal = image;
        final ImageView ivFinal = iv;

        BrasaVia.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imgType.contentEquals("LL")) {
                    ivFinal.setScaleType(ImageView.ScaleType.FIT_START);
                } else {
                    // For non-LL images this block also publishes midResimage and replays any
                    // pending full-page or highlight request, so both wait for this step.
                    final float scaleImage = BrasaVia.getInstance().actualScale * pageResize;
                    if (ivFinal != null) {
                        Matrix mtrx = new Matrix();
                        mtrx.setScale(scaleImage, scaleImage);
                        ivFinal.setImageMatrix(mtrx);
                        ivFinal.setScaleType(ImageView.ScaleType.MATRIX);
                        ivFinal.invalidate();
                    }
                    repositioningExtra(pageWidth, pageHeight);

                    midResimage = imageFinal;
                    if (isFullPage && requestFullPage) {
                        setFullPage(true);
                    } else {
                        requestFullPage = false;
                    }
                    if (highlights != null) {
                        handleHighlight(highlights);
                        highlights = null;
                    }
                }
            }
        });
    }


	/**
	 * Allow the integration of the graphic layer and text layer into an Enhanced bitmap file.
	 * @param parmas
	 */
	public void drawImage(HashMap<String, String>  parmas) {

		String localUrl = parmas.get("localUrl");
		final String imgType = parmas.get("imgType");
		String fileName = BrasaVia.getInstance().dataStorage + localUrl;
		fileName = fileName.replace("/./", "/");


		String fileNameMidResFinal = "";

		File midRes = null;

		if ("1".equals(PSetup.getInstance().get("renderMidRes"))) {
			 // Replaces the last path segment, e.g. ".../vol/graph.jpg" becomes
			 // ".../vol/midresmerge.png".
			 fileNameMidResFinal = fileName.replaceAll("([^/]+$)", "midresmerge.png");
		    midRes = new File(fileNameMidResFinal);

			Log.d("D", "Tobin Mid Res Check drawImage fileNameBase = " + fileName + " fileNameMidResFinal = " + fileNameMidResFinal );
		}

		Bitmap image = null;
		float zoomFactor = getZoomFactor();

		if (midRes != null && midRes.exists() &&  !imgType.contentEquals("LL")){
			Log.d("D", "Tobin Mid Res Check midRes Exists 2 Do The Merge");
			image = BitmapUtil.readImage(fileNameMidResFinal, pageId, getZoomFactor(), density);

			ImageView iv = LT;
			Log.d("D", "Tobin Mid Res Check 2 drawImage = " + fileName);
			Log.d("D", "DRAWIMAGE DEBUG WITH IMGTYPE = " + imgType);

			// An "LL" image is drawn into LG with FIT_START, and it does not update midResimage.
			if (imgType.contentEquals("LL")) {
				iv = LG;
			}
			if (image != null) {

				if (imgType.contentEquals("LG")) {
					if (LG != null) {
						LG.setImageBitmap(null);
					}
					iv.setImageBitmap(null);
					String fileNameText = fileName.replace("graph.jpg", "text.gif");

				} else if (imgType.contentEquals("LT")) {
					String fileNameGraphic = fileName.replace("text.gif", "graph.jpg");

				}
				
				// Fitting must come first, because the matrix scale below multiplies by the
				// pageResize it sets.
				getSizesForLayout(image, BrasaVia.getInstance().pageWidth * doubleTruck,
						BrasaVia.getInstance().pageHeight);
				iv.setImageBitmap(image);
			}
			if (imgType.contentEquals("LL")) {
				iv.setScaleType(ImageView.ScaleType.FIT_START);
			} else {
				final float scaleImage = BrasaVia.getInstance().actualScale * pageResize;
				if (iv != null) {
					Matrix mtrx = new Matrix();
					mtrx.setScale(scaleImage, scaleImage);
					iv.setImageMatrix(mtrx);
					iv.setScaleType(ImageView.ScaleType.MATRIX);
					iv.invalidate();
				}
				repositioningExtra(pageWidth, pageHeight);
				midResimage = image;
				if (isFullPage && requestFullPage) {
					setFullPage(true);
				} else {
					requestFullPage = false;
				}
				if (highlights != null) {
					handleHighlight(highlights);
					highlights = null;
				}
			}
		}
		else {
			Log.d("D", "Tobin Mid Res Check midRes Exists 2 does NOT Exists 1");
			image = BitmapUtil.readImage(fileName, pageId, getZoomFactor(), density);
			ImageView iv = LT;
			Log.d("D", "Tobin Mid Res Check 2 drawImage = " + fileName);
			Log.d("D", "DRAWIMAGE DEBUG WITH IMGTYPE = " + imgType);

			if (imgType.contentEquals("LL")) {
				iv = LG;
			}
			if (image != null) {
				if (imgType.contentEquals("LG")) {
					if (LG != null) {
						LG.setImageBitmap(null);
					}
					iv.setImageBitmap(null);
					String fileNameText = fileName.replace("graph.jpg", "text.gif");

					Bitmap imageText = BitmapUtil.readImage(fileNameText, pageId, getZoomFactor(), density);

					if (imageText != null) {

						try {
							// mergeBitmapNew is tried first, keeping the graphic's size; after
							// out-of-memory the retry uses mergeBitmap, which keeps the text's
							// size instead.
							image = mergeBitmapNew(image, imageText, fileNameText, pageId);

						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
							System.gc();
							try {
								image = mergeBitmap(image, imageText, zoomFactor);
							} catch (OutOfMemoryError e2) {
								e2.printStackTrace();
							}
						}
					}
				} else if (imgType.contentEquals("LT")) {
					String fileNameGraphic = fileName.replace("text.gif", "graph.jpg");
					Bitmap imageGraphic = BitmapUtil.readImage(fileNameGraphic, pageId, getZoomFactor(), density);
					if (imageGraphic != null) {

						try {

							image = mergeBitmapNew(imageGraphic, image, fileName, pageId);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							System.gc();
							BrasaVia.getInstance().sendMainThreadMessage(8, pageId);
							try {
								image = mergeBitmap(imageGraphic, image, zoomFactor);
							} catch (OutOfMemoryError e2) {
							}
						}
					}
				}
				getSizesForLayout(image, BrasaVia.getInstance().pageWidth * doubleTruck,
						BrasaVia.getInstance().pageHeight);
				iv.setImageBitmap(image);
			}
			if (imgType.contentEquals("LL")) {
				iv.setScaleType(ImageView.ScaleType.FIT_START);
			} else {

				final float scaleImage = BrasaVia.getInstance().actualScale * pageResize;
				if (iv != null) {
					Matrix mtrx = new Matrix();
					mtrx.setScale(scaleImage, scaleImage);
					iv.setImageMatrix(mtrx);
					iv.setScaleType(ImageView.ScaleType.MATRIX);
					iv.invalidate();
				}
				repositioningExtra(pageWidth, pageHeight);
				midResimage = image;
				if (isFullPage && requestFullPage) {
					setFullPage(true);
				} else {
					requestFullPage = false;
				}
				if (highlights != null) {
					handleHighlight(highlights);
					highlights = null;
				}
			}

		}
	}

	
	/**
	 * Fits the image inside width x height while keeping its aspect ratio; e.g. 1000x1600 into
	 * 500x700 gives min(0.5, 0.4375) = 0.4375, so the fitted size is 437x700. A null image leaves
	 * the previous values.
	 */
	private void getSizesForLayout(Bitmap image, int width, int height) {
		if (image != null){
			float imageWidth = image.getWidth();
			float  imageHeight = image.getHeight();
			pageResize = Math.min(width / imageWidth, height / imageHeight); 
			pageWidth = (int) (pageResize * imageWidth);
			pageHeight = (int) (pageResize * imageHeight);
		}
	}

	/**
	 * Applies a new zoom level. Highlights are deleted first. The low-resolution images get a
	 * matrix of actualScale*pageResize. Each child of the tile and overlay layers is moved to its
	 * tag box times actualScale, and this view's own margin and size are recomputed as in
	 * setPageId.
	 */
	public void setScale(final float actualScale){
		deleteHighlight();
		float scaleImage = actualScale * pageResize;

		if (LG != null) {
			Matrix mtrx = new Matrix();
			mtrx.setScale(scaleImage, scaleImage);
			LG.setImageMatrix(mtrx);
			LG.setScaleType(ImageView.ScaleType.MATRIX);
			LG.invalidate();
		}
		if (LT != null) {
			Matrix mtrx = new Matrix();
			mtrx.setScale(scaleImage, scaleImage);
			LT.setImageMatrix(mtrx);
			LT.setScaleType(ImageView.ScaleType.MATRIX);
			LT.invalidate();
		}
		if (HG != null) {
			// Starts at getChildCount(), one past the last child; getChildAt returns null there,
			// and the null check skips it.
			for (int x=HG.getChildCount(); x>=0; x--) {
				ImageView image = (ImageView) HG.getChildAt(x);
				if (image != null){
					try {
						LayoutParams lp = (LayoutParams) image.getLayoutParams();
						float [] box = (float [])image.getTag();
						lp.leftMargin = Math.round(box[0] * actualScale);
						lp.topMargin = Math.round(box[1] * actualScale);
						lp.width = Math.round(box[2] * actualScale);
						lp.height = Math.round(box[3] * actualScale);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}	
			}
		}
		if (HT != null) {
			for (int x=HT.getChildCount(); x>=0; x--) {
				ImageView image = (ImageView) HT.getChildAt(x);
				if (image != null){
					try {
						LayoutParams lp = (LayoutParams) image.getLayoutParams();
						int[] boxTag = ((int [])image.getTag());
						// HT tags hold matrix-unit int boxes, so they are zoomed first; the other
						// layers store page-unit float boxes.
						float [] box = adaptBoxToPageSize(boxTag);
						lp.leftMargin = Math.round(box[0] * actualScale);
						lp.topMargin = Math.round(box[1] * actualScale);
						lp.width = Math.round(box[2] * actualScale);
						lp.height = Math.round(box[3] * actualScale);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (highlightView != null) {
			for (int x=highlightView.getChildCount(); x>=0; x--) {
				View view = highlightView.getChildAt(x);
				if (view != null) {
					try {
						LayoutParams lp = (LayoutParams) view.getLayoutParams();
						float[] box = (float[]) view.getTag();
						lp.leftMargin = Math.round(box[0] * actualScale);
						lp.topMargin = Math.round(box[1] * actualScale);
						lp.width = Math.round(box[2] * actualScale);
						lp.height = Math.round(box[3] * actualScale);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (extra != null) {
			for (int x=extra.getChildCount(); x>=0; x--) {
				View view = extra.getChildAt(x);
				if (view != null) {
					try {
						LayoutParams lp = (LayoutParams) view.getLayoutParams();
						float[] box = (float[]) view.getTag();
						lp.leftMargin = Math.round(box[0] * actualScale);
						lp.topMargin = Math.round(box[1] * actualScale);
						lp.width = Math.round(box[2] * actualScale);
						lp.height = Math.round(box[3] * actualScale);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (addon != null) {
			for (int x=addon.getChildCount(); x>=0; x--) {
				View view = addon.getChildAt(x);
				if (view != null) {
					try {
						LayoutParams lp = (LayoutParams) view.getLayoutParams();
						float[] box = (float[]) view.getTag();
						lp.leftMargin = Math.round(box[0] * actualScale);
						lp.topMargin = Math.round(box[1] * actualScale);
						lp.width = Math.round(box[2] * actualScale);
						lp.height = Math.round(box[3] * actualScale);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (clicktest != null) {
			for (int x=clicktest.getChildCount(); x>=0; x--) {
				View view = clicktest.getChildAt(x);
				if (view != null) {
					try {
						LayoutParams lp = (LayoutParams) view.getLayoutParams();
						float[] box = (float[]) view.getTag();
						lp.leftMargin = Math.round(box[0] * actualScale);
						lp.topMargin = Math.round(box[1] * actualScale);
						lp.width = Math.round(box[2] * actualScale);
						lp.height = Math.round(box[3] * actualScale);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Same slot formula as setPageId, e.g. slotWidth 500 at scale 2 for page 3 gives a left
		// margin of 3000.
		LayoutParams lp =(LayoutParams)getLayoutParams();
		lp.leftMargin = (int) (BrasaVia.getInstance().slotWidth * actualScale * pageId);
		lp.topMargin = 0;
		lp.width =(int) (BrasaVia.getInstance().pageWidth * actualScale) * doubleTruck;
		lp.height =(int) (BrasaVia.getInstance().pageHeight * actualScale);
	}

	
	
	/*  Manages the highlights; they are kept until the mid resolution image is drawn.
	 */
	public void handleHighlight(final HashMap<String, String> parmas) {
		float minBoxLeft = pageWidth;
		float maxBoxRight = 0;
		if (midResimage == null){
			this.highlights = parmas;
		} else {
			final float imaW, imaH;
			imaW = Integer.parseInt(parmas.get("imaW"));
			imaH = Integer.parseInt(parmas.get("imaH"));
			final String isOn =  parmas.get("onOff");
			final String boxes = parmas.get("boxes");
			final String [] rows;
			final ArrayList <float []> highlights = new ArrayList <float []> ();
			rows = boxes.split(";");
			for (int x=0; x<rows.length; x++) {
				String [] row = rows[x].split(",");
				float [] intRow = new float [4];
				for (int y=0; y<row.length; y++) {
					// x,y,w,h
					intRow[y] = Float.parseFloat(row[y]);				
				}
				highlights.add(intRow);
			}	
			
			if(highlightView != null){

				final float reduceX, reduceY;
				reduceX = (float)pageWidth / imaW;
				reduceY = (float)pageHeight / imaH;
		
						if (isOn != null && !isOn.equals("add")){
								highlightView.removeAllViews();
						}
						final int size = highlights.size();
						for (int x=0; x<size; x++) {
							// x,y,w,h
							float [] row  = highlights.get(x);
							if (row.length>=4) {
								final float actualScale = BrasaVia.getInstance().actualScale;
								final float left = row[0] * reduceX * actualScale;
								final float top = row[1] * reduceY * actualScale;
								final float wid = row[2] * reduceX * actualScale;
								final float hei = row[3] * reduceY * actualScale;
								if (left < minBoxLeft){
									minBoxLeft = left;
								}
								if (left + wid > maxBoxRight){
									maxBoxRight = left + wid;
								}
								if(isOn != null && !isOn.equals("off")) {

									float[] box = new float[]{wid, hei, top, left};
									CustomRectangleView boxArea = new CustomRectangleView(BrasaVia.getInstance(),
											BrasaVia.getInstance().highlightColor.red,
											BrasaVia.getInstance().highlightColor.green,
											BrasaVia.getInstance().highlightColor.blue,
											BrasaVia.getInstance().highlightColor.alpha, left, top, wid, hei);
									boxArea.setTag(box);
									highlightView.addView(boxArea);
								} else { // means action off
									highlightView.removeAllViews();
								}
							}
						}
			}
		}
		// Reports whether the highlight sits on the right half of a double truck. With pageWidth
		// 500 and scale 1, boxes spanning 600 to 900 give 600 > 200 and 900 - 75 = 825 ≥ 500, so
		// the result is true.
		BrasaVia.getInstance().atOtherSide = BrasaVia.getInstance().doubleTrucks.length > pageId
				&& BrasaVia.getInstance().doubleTrucks[pageId]
				&& minBoxLeft > BrasaVia.getInstance().pageWidth * BrasaVia.getInstance().actualScale * 0.4
				&& maxBoxRight - (maxBoxRight - minBoxLeft)/4 >= BrasaVia.getInstance().pageWidth * BrasaVia.getInstance().actualScale;
	}
	
	public void deleteHighlight() {
		RelativeLayout ex = (RelativeLayout) findViewWithTag("highlight");
		if (ex != null){
			ex.removeAllViews();
		}
	}
	
	private boolean viewExists(int id) {
		return HT != null && HT.findViewById(id) != null;
	}
	
	/**
	 * Compares the integer scale stored at tag[4] with the current one; e.g. a tile made at 1.8
	 * (stored as 1) is stale at 2.3 but still current at 1.9.
	 */
	private boolean scaleIsChanged(int id) {
		if (HT != null) {
			View boxView = HT.findViewById(id);
			if (boxView != null && ((int [])boxView.getTag())[4] != (int) BrasaVia.getInstance().actualScale) {
				return true;
			}
		}
		return false;
	}
	
	public void deleteFullImage(int id) {
		if (HT != null) {
			ImageView textImage = (ImageView) HT.findViewById(id);
			if (textImage != null){
				HT.removeView(textImage);
			}
		}
	}
	
	/**
	 * Records are separated by ";" and fields by ","; showExtra ignores records with seven fields
	 * or fewer.
	 */
	public void handleExtra(String extraLinks, String currentIssuePath, String page, String date, String edition) {
		String[] params = extraLinks.split(";");
		for (int x=0; x<params.length;x++) {
			String [] paramx = params[x].split(",");			

			Log.d("D", "extraDebug in handleExtra 5 in java in pageView going to call showExtra with extraParams[type] = " + paramx[0] + " & page = " + page);
			showExtra(paramx, currentIssuePath, page, date, edition);			
		}
	}


	public void handleExtra(String extraLinks, String currentIssuePath) {
		String[] params = extraLinks.split(";");
		for (int x=0; x<params.length;x++) {
			String [] paramx = params[x].split(",");
			showExtra(paramx, currentIssuePath);
		}
	}

	public void handleExtra2(String extraLinks, String currentIssuePath, String page, String date, String edition) {
		Log.d("D","handleExtra2 pageview extra params " + extraLinks);
		String[] params = extraLinks.split(";");
		for (int x=0; x<params.length;x++) {
			String [] paramx = params[x].split(",");
			Log.d("D", "handleExtra2: pageview 2 extra params " + paramx[0]);
			showExtra2(paramx, currentIssuePath, page, date, edition);
		}
	}
	

	/**
	 * Restyles each extra against the fitted page size. A child that fails the cast to Extra is
	 * restyled as an Extra2 instead.
	 */
	private void repositioningExtra(int PageWidth, int PageHeight) {
		RelativeLayout ex = (RelativeLayout) findViewWithTag("extra");
		if (ex != null){
			for (int i=ex.getChildCount(); i>=0; i--){
				try {
					Extra view = (Extra) ex.getChildAt(i);
					if (view != null) {
						view.setStyle(PageWidth, PageHeight);
					}
				} catch (ClassCastException e) {
					Log.d("D","handleExtra2 error e = " + e);

					// not an Extra: the child is an Extra2
					Extra2 view = (Extra2) ex.getChildAt(i);
					if (view != null) {
						view.setStyle(PageWidth, PageHeight);
					}
				}
			}
		}
	}
	
	/**
	 * The link area is sized from LG's layout params and added on top of the extra layer.
	 */
	private void showExtra(String [] paramx, String currentIssuePath, String page, String date, String edition) {
		if (paramx.length > 7) {
			RelativeLayout ex = (RelativeLayout) findViewWithTag("extra");			
			LayoutParams lp = (LayoutParams) findViewWithTag("LG").getLayoutParams();
			
			Extra UrlArea = new Extra(paramx, currentIssuePath, BrasaVia.getInstance().highlightColor, page, edition, date);

			UrlArea.setOnClickListener(UrlArea);
			Log.d("D","extraDebug in handleExtra 6 in java in pageView with type and page = " + paramx[0] + " page = " + page );

			UrlArea.setStyle( lp.width, lp.height);
			ex.addView(UrlArea);
		}
	}
	
	private void showExtra(String [] paramx, String currentIssuePath) {
		if (paramx.length > 7) {

			RelativeLayout ex = (RelativeLayout) findViewWithTag("extra");			
			LayoutParams lp = (LayoutParams) findViewWithTag("LG").getLayoutParams();

			Extra UrlArea = new Extra(paramx, currentIssuePath, BrasaVia.getInstance().highlightColor);
			UrlArea.setOnClickListener(UrlArea);
			Log.d("D","Ultimate setStyle Log 2 0 1 width lp.width = " + lp.width + " lp.height = " + lp.height);
			UrlArea.setStyle(lp.width, lp.height);
			ex.addView(UrlArea);
		}
	}

	private void showExtra2(String [] paramx, String currentIssuePath, String page, String date, String edition) {
		if (paramx.length > 7) {
			Log.d("D","handleExtra2 showExtra2 more params 1");
			RelativeLayout ex = (RelativeLayout) findViewWithTag("extra");
			Log.d("D","handleExtra2 showExtra2 more params 2");
			LayoutParams lp = (LayoutParams) findViewWithTag("LG").getLayoutParams();
			Log.d("D","handleExtra2 showExtra2 more params 3");
			Extra2 UrlArea = new Extra2(paramx, currentIssuePath, BrasaVia.getInstance().highlightColor, page, edition, date);
			Log.d("D","handleExtra2 showExtra2 more params 4");
			UrlArea.setOnClickListener(UrlArea);
			Log.d("D","handleExtra2 showExtra2 more params 5 lp.width = "+ lp.width + " lp.height = " + lp.height);
			// Styled at a fixed 468x727 here; repositioningExtra later restyles it to pageWidth x
			// pageHeight.
			UrlArea.setStyle( 468, 727);

			Log.d("D","handleExtra2 showExtra2 more params 6");
			ex.addView(UrlArea);
			ex.requestLayout();

			ex.invalidate();
			Log.d("D","handleExtra2 showExtra2 more params 7");
		}
	}
	@Override
	public void onScrollChanged() {

	}	

	/**
	 * Masks the page with opaque white panels around one rectangle, then zooms to it. The
	 * rectangle is rescaled from pageWidth/pageHeight image units to the fitted page and grown by
	 * one pixel on each side; e.g. x 200 at 0.5 becomes 99. Null params cover the whole page. Any
	 * previous mask is removed first.
	 */
	public synchronized void showAddon(HashMap<String, String> parmas){
		addon.removeAllViews();
		if (parmas != null) {
			if (parmas.get("x") != null) {

				final float Wima, Hima, reduceX, reduceY;
				Wima = Float.parseFloat(parmas.get("pageWidth"));
				Hima = Float.parseFloat(parmas.get("pageHeight"));
				
				reduceX = pageWidth / Wima;
				reduceY = pageHeight / Hima;

				int x, y, w, h;
				x = Math.round(Float.parseFloat(parmas.get("x")) * reduceX) - 1;
				y = Math.round(Float.parseFloat(parmas.get("y")) * reduceY) - 1;
				w = Math.round(Float.parseFloat(parmas.get("w")) * reduceX) + 1;
				h = Math.round(Float.parseFloat(parmas.get("h")) * reduceY) + 1;

				//top
				showAddonPanel(0, 0, pageWidth + 2, y);
				//right
				showAddonPanel(x + w, y, pageWidth + 2 - w - x, h);
				//bottom
				showAddonPanel(0, y + h, pageWidth + 2, pageHeight + 2 - y - h);
				//left
				showAddonPanel(0, y, x, h);

				float midResW = BrasaVia.getInstance().midResWidth;
				float midResH = BrasaVia.getInstance().midResHeight;

				// The zoom request uses the reduced x and y but the raw w and h, each multiplied
				// by pageResize.
				float x2 = x * pageResize;
				float y2 = y * pageResize;
				float w2 = Float.parseFloat(parmas.get("w")) * pageResize;
				float h2 = Float.parseFloat(parmas.get("h")) * pageResize;

				String zoomParams = "local://xc_setZoom?pageId=" + BrasaVia.getInstance().pages[pageId] + "&x=" + x2 + "&y=" + y2 + "&w=" + w2 + "&h=" + h2 + "&programmatically=true";


				BrasaVia.getInstance().setZoom(zoomParams);
			}
		}else{
			showAddonPanel(-1, -1, pageWidth +1, pageHeight+ 1);
		}
		
	}

	/**
	 * Adds one opaque white rectangle; its float tag box lets setScale move it on the next zoom.
	 */
	private void showAddonPanel (int x, int y, int w, int h) {
		View addonPanel = new View (BrasaVia.getInstance());
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(w, h); 
		lp.setMargins(x, y, 0, 0);
		addonPanel.setLayoutParams(lp);
		addonPanel.setBackgroundColor(Color.argb(255, 255, 255, 255));
		float [] box = new float [] {x, y, w, h};
		addonPanel.setTag(box);
		addon.addView(addonPanel);
	}
	
	public void closeAddon(){
		addon.removeAllViews();
	}

	/**
	 * Removes high resolution content and overlays to free memory.
	 */
	public void clearOnLowMemory(){
		try {
			removeFullPage();
			addon.removeAllViews(); 
			clicktest.removeAllViews();
			highlightView.removeAllViews();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the looper that created it and handles three codes: 12 adds a tile only while full
	 * page is still on, so late tiles are dropped; 13 removes the tile with the given id; and 14
	 * clears all tiles. Messages for a view that has been collected are ignored.
	 */
	private static class PageViewHandler extends Handler {
		private final WeakReference<PageView> mActivity; 

		PageViewHandler(PageView activity) {
			this.mActivity = new WeakReference<PageView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PageView activity = mActivity.get();
			if (activity != null) {

				if (msg.what == 12) {
					if (activity.isFullPage) {
						activity.addFullPageImage((ImageView)msg.obj); // place the image in the right position
					}
				} else if (msg.what == 13) {
					activity.deleteFullImage((Integer)msg.obj);
				} else if (msg.what == 14) {
					activity.removeFullPage();
				}
			}
		}

	}


}
