package com.brasavia.android;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.apache.commons.lang.math.NumberUtils;

public class BrasaVia extends AppCompatActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	public static WebView myWebView; //WebView which holds the Mid-res zoom + text mode
	TwoDScrollView myScrollView; //A container of two-dimensional scrollings views that can scroll around a middle-content view.
	RelativeLayout midResView; //RelativeLayout that is able to move around and hold the paged views being displayed
	public TextView pageNumberTextViewLeft;
	public TextView pageNumberTextViewRight;
	boolean trackNetMetrix = true;
	boolean trackAnalyticsScroll = true;
	int positionOnScrollbar = 0;
	public Context mContext;
	ArrayList<String> pageNumbersString;
	int midResWidth;
	int midResHeight;
	public boolean justOpenedArticle;
	public String pageToScrollTo;
	ArrayList<String> pageIds;
	String[] pages = {};

	public boolean[] doubleTrucks = {};
	public float actualScale = 1.0f;
	float minimumScale = .6f;
	float maximumScale = 15f;
	int numSlots = 6;
	public int pageWidth = 40;
	int slotWidth = pageWidth;
	public int pageHeight = 60;
	public int amountOfDoubleTrucks;
	int pageViewed = -1;
	int topLeftPagePhone = 0;
	int numberPagesToShow = 1;
	float zoomForHR = 1.4f;
	boolean fitPage = false;
	HashMap<String, Integer> translateId = new HashMap<String, Integer>();
	float border;
	Boolean disableScrollButtons;
	ImageButton scrollForwardPageButton;
	ImageButton scrollBackPageButton;
	ImageButton scrollForwardSectionButton;
	static ImageButton scrollBackSectionButton;
	public boolean haltJSConfirm;

	public void handleWindowResize(String url) {
		Log.d("NEWS_MEMORY",
				"HANDLE WINDOW RESIZE DEBUG WITH URL = " + url);
		HashMap<String, String> params = BrasaViaUtil.fetchParams(url);

		float oldScale = actualScale;
		fitPage = false;
		if (params.get("fitPage") != null) {
			fitPage = params.get("fitPage").matches("1") ? true : false;
		}

		String coordinates = params.get("coordinates");
		int leftMargin = Integer.parseInt(coordinates.split(",")[0]);
		int topMargin = Integer.parseInt(coordinates.split(",")[1]);
		midResWidth = Integer.parseInt(coordinates.split(",")[2]);
		midResHeight = Integer.parseInt(coordinates.split(",")[3]);

		Log.d("NEWS_MEMORY", "pageLoader debug justOpenedArticle = "
				+ justOpenedArticle);

		if (isBlackBirdEnabled() && SharedFunctions.isTablet(mContext)) {
			if (justOpenedArticle) {
				justOpenedArticle = false;
				midResWidth = Integer.parseInt(coordinates.split(",")[2]);
				midResHeight = Integer.parseInt(coordinates.split(",")[3]);
			} else {
				midResWidth = myWebView.getWidth();
				midResHeight = myWebView.getHeight();
			}
		}

		numberPagesToShow = Integer.parseInt(coordinates.split(",")[4]);

		if (params.get("zoomForHR") != null) {
			if (Float.parseFloat(params.get("zoomForHR")) > zoomForHR) {
				zoomForHR = Float.parseFloat(params.get("zoomForHR"));
			}
		}

		slotWidth = pageWidth;

		border = 0;
		float newScale = getScaleToFit();
		if (newScale > 0 && newScale < maximumScale) {
			actualScale = newScale;
		}
		minimumScale = actualScale;
		setScale(actualScale);

		int numPages = numberPagesToShow;
		if (pages != null && pages.length > 0) {
			numPages = pages.length;
		}
		try {
			RelativeLayout scene_layout = (RelativeLayout) findViewById(R.id.scene_layout);

			if (scene_layout != null) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scene_layout
						.getLayoutParams();
				lp.width = (int) ((slotWidth * numPages) * actualScale);

				if (lp.width == 0) {
					lp.width = 1; // the height or width must be bigger than 0
				}

				lp.height = midResHeight;
				lp.width = midResWidth;
				lp.leftMargin = leftMargin;
				lp.topMargin = topMargin;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",
					lun);
			executeJavascript(confirm);
		}

		int x = myScrollView.getScrollX();
		x = (int) (x * (actualScale / oldScale));
		int y = myScrollView.getScrollY();
		y = (int) (y * (actualScale / oldScale));
		myScrollView.scroll(x, y);

		Log.d("NEWS_MEMORY", "SCROLL DEBUG WITH X AND Y = " + x + " "
				+ y);
		int start = (int) (x / (slotWidth * actualScale));
		if (pages != null && pages.length > 0)
			for (int page = 0; page < numSlots; page++) {
				drawPage(start + page);
			}

		checkFullPage();

		String script = "xc_zoomed(" + actualScale + "," + minimumScale
				+ ",true,false)";

		executeJavascript(script);
	}

	public synchronized void setMidResBorder() {
		int scrollButtonAlpha = 180;
		border = midResWidth - ((pageWidth * actualScale) * numberPagesToShow);

		if (border < 0 || fitPage) {
			border = 0;
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myScrollView
				.getLayoutParams();

		scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);
		scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);
		scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);
		scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rssBackButtonContainer);

		RelativeLayout.LayoutParams forwardLayoutParamsPageButton = (RelativeLayout.LayoutParams) scrollForwardPageButton
				.getLayoutParams();
		RelativeLayout.LayoutParams forwardLayoutParamsSectionButton = (RelativeLayout.LayoutParams) scrollForwardSectionButton
				.getLayoutParams();
		RelativeLayout.LayoutParams backwardLayoutParamsPageButton = (RelativeLayout.LayoutParams) scrollBackPageButton
				.getLayoutParams();

		Log.d("NEWS_MEMORY",
				"MID RES DEBUG WITH actualScale AND minimumScale = "
						+ actualScale + " " + minimumScale);

		if (midResWidth > 0 && midResHeight > 0
				&& actualScale <= (minimumScale + .3)) {

			int newBorder = (int) (border / 2);

			Log.d("NEWS_MEMORY", "setMidResBorderDebug with newBorder = "
					+ newBorder);

			layoutParams.width = midResWidth - (int) border;
			layoutParams.height = midResHeight;
			layoutParams.leftMargin = newBorder;

			Log.d("NEWS_MEMORY", "setMidResBorderDebug with width = "
					+ (midResWidth - (int) border));
			Log.d("NEWS_MEMORY", "setMidResBorderDebug with height = "
					+ midResHeight);
			Log.d("NEWS_MEMORY", "setMidResBorderDebug with leftMargin = "
					+ newBorder);

			if (!disableScrollButtons) {
				scrollForwardPageButton
						.setAlpha(scrollButtonAlpha);
				scrollForwardPageButton.setClickable(true);

				scrollBackPageButton
						.setAlpha(scrollButtonAlpha);
				scrollBackPageButton.setClickable(true);

				scrollForwardSectionButton
						.setAlpha(scrollButtonAlpha);
				scrollForwardSectionButton.setClickable(true);

				scrollBackSectionButton
						.setAlpha(scrollButtonAlpha);
				scrollBackSectionButton.setClickable(true);

				drawFlippingArrows(forwardLayoutParamsPageButton,
						forwardLayoutParamsSectionButton,
						backwardLayoutParamsPageButton);

			}

		} else {

			if (!disableScrollButtons) {
				drawFlippingArrows(forwardLayoutParamsPageButton,
						forwardLayoutParamsSectionButton,
						backwardLayoutParamsPageButton);
			}

			layoutParams.width = midResWidth;
			layoutParams.height = midResHeight;
			border = midResWidth - ((pageWidth * actualScale) * numberPagesToShow);

			Log.d("NEWS_MEMORY", "setMidResBorderDebug with width = "
					+ midResWidth);
			Log.d("NEWS_MEMORY", "setMidResBorderDebug with height = "
					+ midResHeight);
			Log.d("NEWS_MEMORY", "setMidResBorderDebug with border = "
					+ border);

			myScrollView.scrollTo(myScrollView.getScrollX(),
					myScrollView.getScrollY());
			layoutParams.leftMargin = 0;

			Log.d("NEWS_MEMORY", "setMidResBorderDebug with leftMargin = " + 0);
			pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
			pageNumberTextViewRight.setVisibility(View.INVISIBLE);

			if (!disableScrollButtons) {
				scrollForwardPageButton.setAlpha(0);
				scrollForwardPageButton.setClickable(false);

				scrollBackPageButton.setAlpha(0);
				scrollBackPageButton.setClickable(false);

				scrollForwardSectionButton.setAlpha(0);
				scrollForwardSectionButton.setClickable(false);

				scrollBackSectionButton.setAlpha(0);
				scrollBackSectionButton.setClickable(false);

			}

		}

		myScrollView.invalidate();
		midResView.invalidate();
	}

	private void drawFlippingArrows(
			RelativeLayout.LayoutParams forwardLayoutParamsPageButton,
			RelativeLayout.LayoutParams forwardLayoutParamsSectionButton,
			RelativeLayout.LayoutParams backwardLayoutParamsPageButton) {
		if (!disableScrollButtons) {
			if (BrasaViaUtil.getOrientation() == 0) {
				forwardLayoutParamsPageButton.topMargin = (midResHeight - forwardLayoutParamsPageButton.height) / 2;
				forwardLayoutParamsPageButton.leftMargin = midResWidth
						- forwardLayoutParamsPageButton.width;

				forwardLayoutParamsSectionButton.leftMargin = midResWidth
						- forwardLayoutParamsSectionButton.width;

				backwardLayoutParamsPageButton.topMargin = (midResHeight - forwardLayoutParamsPageButton.height) / 2;
			} else {
				forwardLayoutParamsPageButton.topMargin = (midResHeight - forwardLayoutParamsPageButton.height) / 2;
				forwardLayoutParamsPageButton.leftMargin = midResWidth
						- forwardLayoutParamsPageButton.width;

				forwardLayoutParamsSectionButton.leftMargin = midResWidth
						- forwardLayoutParamsSectionButton.width;

				backwardLayoutParamsPageButton.topMargin = (midResHeight - forwardLayoutParamsPageButton.height) / 2;
			}

		}
	}

	public void drawPage(int pageId) {
		try {

			if (pageId < pages.length) {

				PageView pageView = (PageView) midResView.findViewById(pageId
						% numSlots);

				if (pageView == null) {
					pageView = new PageView(this);
					pageView.setPageId(pageId);
					pageView.setId(pageId % numSlots);
					midResView.addView(pageView);
				} else if (pageView.pageId != pageId) {
					pageView.deleteHighlight();
					pageView.setPageId(pageId);
				}
			}
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}

	}

	/**
	 * This method handles drawing of the pages and images.
	 */
	public void handleImageDraw(String url) {

		String stringParams = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(stringParams);

		int pageId = 0;
		try {
			if (translateId != null && params.get("pageId") != null)
				pageId = translateId.get(params.get("pageId"));
		} catch (Exception e1) {
			return;
		}

		PageView pageView = (PageView) midResView.findViewById(pageId
				% numSlots);

		if (pageView != null && pageView.pageId == pageId) {
			try {
				if ("1".equals(PSetup.getInstance().get("useNewPageRenderingMethod"))) {

					final PageView pageView1 = pageView;
					String imgType = params.get("imgType");
					final int pageToPass = pageId;
                    Thread t =
                            new Thread(new Runnable() {
                                public void run() {
                                    pageView1.drawImageOffMainThread(params,
                                            pageToPass);
                                }
                            });
                    if (imgType.contentEquals("LL")) {
                        getInstance().lowQueue.addTaskFirst(t);
                    } else if (imgType.contentEquals("LT")) {
                        getInstance().midQueueT.addTaskFirst(t);
                    } else {
                        getInstance().midQueueG.addTaskFirst(t);
                    }
				} else {
                    Log.d("NEWS_MEMORY", "PAGE RENDERING DEBUG USING OLD METHOD");
					pageView.drawImage(params);
				}
			} catch (Exception e) {
				pageView.drawImage(params);
			}

		}

	}

    /**
     * Handles a page initialization.
     */
    public void handlePageInit(String url) {

        Log.d("NEWS_MEMORY", "pageToScrollToDebug in handlePageInit ");

		String stringParams = url.substring(url.indexOf("?") + 1);
        Log.d("NEWS_MEMORY", "pagesDbUpdateDebug in java in handlePageInit with params = " + stringParams);
		HashMap<String, String> params = StringUtils.getParams(stringParams);

		ArrayList<String> pagesString = new ArrayList<String>(
				Arrays.asList(params.get("pageIds").split(",")));

		pageNumbersString = new ArrayList<String>(
				Arrays.asList(params.get("pageNumbers").split(",")));

		pageIds = new ArrayList<String>(
				Arrays.asList(params.get("pageIds").split(",")));

		try {
            Log.d("NEWS_MEMORY", "pageToScrollToDebug with pageToScrollTo = " + pageToScrollTo);

			if (!pageToScrollTo.equals("")) {
				if (!NumberUtils.isNumber(pageToScrollTo)) {
                    Log.d("NEWS_MEMORY", "pageToScrollToDebug is not a number and pageNumbersString.size() = " + pageNumbersString.size());
					for (int i = 0; i < pageNumbersString.size(); i++) {
						if (pageNumbersString.get(i).equals(pageToScrollTo)) {
                            Log.d("NEWS_MEMORY", "pageToScrollToDebug i and size  = " + i + " " + pageIds.size());
							String pageIdString = pageIds.get(i);
                            Log.d("NEWS_MEMORY", "pageToScrollToDebug going to parse = " + pageIdString);
							int page = Integer.parseInt(pageIdString);
                            Log.d("NEWS_MEMORY", "pageToScrollToDebug parsed string to be = " + page);
							executeJavascript("pageToScrollToFromSetNewspaper = "
									+ page + ";");
							pageToScrollTo = "";
							break;
						}
					}
				} else {
                    Log.d("NEWS_MEMORY", "pageToScrollToDebug is a number ");
                    Log.d("NEWS_MEMORY", "indexSpecialUrlDebug in saveLastIssueAndEdition trying to parse " + pageToScrollTo);
					int page = Integer.parseInt(pageToScrollTo);
                    Log.d("NEWS_MEMORY", "indexSpecialUrlDebug in saveLastIssueAndEdition parsed = " + page);
					executeJavascript("pageToScrollToFromSetNewspaper = "
							+ page + ";");
					pageToScrollTo = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		pageWidth = (int) (Integer.parseInt(params.get("frameWidth")) * .8F);
		slotWidth = pageWidth;
		pageHeight = (int) (Integer.parseInt(params.get("frameHeight")) * .8F);

		// now for the double trucks, and shifts to pagesString!!
		ArrayList<String> doubleTrucksString = new ArrayList<String>(
				Arrays.asList(params.get("doubleTruck").split(",")));
		for (int x = 0; x < doubleTrucksString.size(); x++) {
			if (doubleTrucksString.get(x).compareTo("1") == 0) {
				amountOfDoubleTrucks++;
				x++;
				doubleTrucksString.add(x, "0");
				pagesString.add(x, "-1");
			}
		}
		doubleTrucks = new boolean[doubleTrucksString.size()];
		for (int x = 0; x < doubleTrucksString.size(); x++) {
			doubleTrucks[x] = doubleTrucksString.get(x).compareTo("1") == 0
					? true
					: false;
		}

		// change into an array of strings
		pages = new String[pagesString.size()];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = pagesString.get(i);
            Log.d("NEWS_MEMORY", "PAGES DEBUG PAGES[i] = " + pages[i]);

		}

        Log.d("NEWS_MEMORY", "PAGES DEBUG PAGESLENGTH = " + pages.length);

		translateId = new HashMap<String, Integer>();
		for (int x = 0; x < pages.length; x++) {
			translateId.put(pages[x], x);
		}

		if (pages != null && pages.length > 0) {
			midResView.setLayoutParams(new FrameLayout.LayoutParams(
					(int) (pages.length * slotWidth * actualScale),
					(int) (pageHeight * actualScale)));
		}

		fitPages();

		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",
					lun);
			executeJavascript(confirm);
		}

		midResView.removeAllViews();
		myScrollView.scrollTo(1, 1);

		drawPage(0);
		drawPage(1);

	}

	private void fitPages() {
		float newScale = getScaleToFit();
		if (newScale > 0 && newScale < maximumScale) {
			actualScale = newScale;
		}
		minimumScale = actualScale;
		setScale(actualScale);
		setMidResBorder();

	}

	public void handleFullPage(String url) {
		// Get the params passed in
		HashMap<String, String> params = BrasaViaUtil.fetchParams(url);
		int pageId = translateId.get(params.get("pageId"));
		if (PSetup.getInstance().has("machineForHR")) {
			params.put("machine", PSetup.getInstance().get("machineForHR"));
		}

		for (String key : params.keySet()) {
			params.put(key, StringUtils.decode(params.get(key)));
		}

		PageView pageView = (PageView) midResView.findViewById(pageId
				% numSlots);
		String result = "false";
		if (pageView != null && pageView.pageId == pageId) {
			pageView.handleFullPage(params);
		}

		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,%s);",
					lun, result);
			executeJavascript(confirm);
		}
	}

	public void handleDefault(String url) {

		String stringParams = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(stringParams);

		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",
					lun);
			executeJavascript(confirm);
		}

	}

	/**
	 * This method focuses in on a specific page.
	 */
	public void scrollToPage(String url) {
		fitPages();
		String stringParams = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(stringParams);
		String pageIdString = params.get("pageId");

		if (translateId != null && pageIdString != null
				&& translateId.containsKey(pageIdString)) {
			int pageId = translateId.get(pageIdString);
			try {
				if (params.get("afterArticleMode") != null
						&& params.get("afterArticleMode").equals("1")) {
					this.trackNetMetrix = false;
					this.trackAnalyticsScroll = false;
				}

			} catch (Exception e) {
				this.trackNetMetrix = true;
				this.trackAnalyticsScroll = true;
			}

			scrollToPageId(pageId);

			positionOnScrollbar = Integer.parseInt(pageIdString);

			topLeftPagePhone = pageId;
            Log.d("NEWS_MEMORY", "PAGEVIEWED DEBUG 1 SETTING PAGEVIEWED = " + pageViewed);
		}

		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",
					lun);
			executeJavascript(confirm);
		}

	}

}
