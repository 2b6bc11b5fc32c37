package com.brasavia.android;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.brasavia.android.util.TaskQueue;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {


    TwoDScrollView myScrollView;
    RelativeLayout midResView;
    int midResWidth, midResHeight;
    static SparseArray<String> pageNames;
    static SparseIntArray pageNumbers;
    static ImageButton scrollBackSectionButton;
    SeekBarViewController mySeekBarViewController;
    static View popupLayout = null;
    static boolean popupIsShowing = false;
    public boolean fitMode;
    public boolean containsSpecialSections;
    public static float screenDensity = 0.0f;
    float border;
    public int pageWidth = 40;
    int slotWidth = pageWidth;
    public int pageHeight = 60;
    ImageButton scrollBackPageButton;
    ImageButton scrollForwardPageButton;
    ImageButton scrollForwardSectionButton;
    ArrayList<String> pageNumbersString;
    public boolean firstIndexOpened;
    public boolean articleCurrentlyOpen;

    String[] pages = new String[]{};

    HashMap<String, Integer> translateId = new HashMap<>();
    TaskQueue midQueueT = new TaskQueue();
    TaskQueue midQueueG = new TaskQueue();
    TaskQueue lowQueue = new TaskQueue();
    String addon;

    public float getScaleToFit() {
        float scaleToFit;
        // In fit-page mode only the width is fitted. Otherwise the smaller of the width and height
        // fits is used, e.g. min(1080/40, 1600/60) = 26.67.
        if (fitPage) {
            scaleToFit = (float) midResWidth
                    / (((float) pageWidth) * numberPagesToShow);

        } else {
            scaleToFit = Math
                    .min((float) midResWidth
                                    / (((float) pageWidth) * numberPagesToShow),
                            (float) midResHeight / pageHeight);
            // zoomForHR is only ever raised here, so the fit scale never exceeds it.
            if (scaleToFit > zoomForHR) {
                Log.d("NEWS_MEMORY", "zoomForHrDebug setting zoomForHr here 1 to value = " + scaleToFit);
                zoomForHR = scaleToFit;

            }
        }
        return scaleToFit;
    }
    public void scrollToPageId(int pageId) {

        int currentPage = pageId, scrollTo;
        if (pages.length > 0) {
            // In two-page mode an even page id moves back to the odd id before it, so a spread
            // starts on an odd slot. For example, page 4 becomes 3, and with slotWidth 40 and
            // scale 1.5 the target is 180.
            if (currentPage > 0 && numberPagesToShow == 2 && currentPage % 2 == 0)
                currentPage--;
            scrollTo = (int) (slotWidth * currentPage * actualScale);
            // the shown pages are computed from the position before it is clamped
            int pageShowedScroll = scrollTo;
            if (scrollTo <= 0) scrollTo = 1;
            myScrollView.scrollTo(scrollTo, 0);
            int displayedSlot;
            // The slot is rounded from a quarter slot in two-page mode and from half a slot
            // otherwise. For example, (180 + 10) / 1.5 / 40 = 3.16 gives slot 3.
            if (numberPagesToShow == 2)
                displayedSlot = (int) ((((myScrollView.getScrollX() + slotWidth / 4) / actualScale) / slotWidth));
            else
                displayedSlot = (int) ((((myScrollView.getScrollX() + slotWidth / 2) / actualScale) / slotWidth));

            int scrollTest = (int) (slotWidth * displayedSlot * actualScale);
            pageDisplayed = getActualPageId(scrollTest);
            Log.d("NEWS_MEMORY", "updatePageInfoDebug setting here 2 to " + pageDisplayed);
            Log.d("NEWS_MEMORY", "SHOW SLOTS AT CALLING HERE 4");
            showSlotsAt(currentPage);
            checkFullPage();
            Log.d("NEWS_MEMORY", "pageShowed debug calling here 3");
            pageShowed(pageShowedScroll + myScrollView.getWidth() / 2);
        }

        if (!disableScrollButtons) {
            // Buttons are only switched from INVISIBLE back to VISIBLE, so a button hidden some
            // other way keeps its state.
            if (currentPage == 0) {

                scrollBackPageButton.setVisibility(View.INVISIBLE);
                scrollBackSectionButton.setVisibility(View.INVISIBLE);
            } else if (scrollBackPageButton.getVisibility() == View.INVISIBLE) {
                scrollBackPageButton.setVisibility(View.VISIBLE);
                scrollBackSectionButton.setVisibility(View.VISIBLE);
            }
        }
        if (!disableScrollButtons) {
            // With special sections the forward buttons stay visible on the last page, because
            // stepping past it opens the special sections page.
            if ((currentPage == pages.length - 1) && !containsSpecialSections) {

                scrollForwardPageButton.setVisibility(View.INVISIBLE);
                scrollForwardSectionButton.setVisibility(View.INVISIBLE);
            } else if (scrollForwardPageButton.getVisibility() == View.INVISIBLE) {

                scrollForwardPageButton.setVisibility(View.VISIBLE);
                scrollForwardSectionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Zooms to the area or to the scale given by the parameters of the url.
     * @param url
     */
    public void setZoom(String url) {
        isScaling = true;
        String paramsAsString = url.substring(url.indexOf("?") + 1);
        HashMap<String, String> params = StringUtils.getParams(paramsAsString);
        int pageId = 0;
        int newScrollX = 0;
        final float OLD_SCALE = actualScale;
        int newScrollY = 0;

        // With fewer than two parameters the view returns to the minimum scale and no zoom is
        // animated.
        if (params.size() > 1) {
            pagingEnabled = false;
            // The pageId parameter has to be a key of translateId, because the looked-up value is
            // unboxed to an int.
            pageId = translateId.get(params.get("pageId"));
            float width = midResWidth;
            float height = midResHeight;
            float x = Float.parseFloat(params.get("x"));
            float y = Float.parseFloat(params.get("y"));
            float h = 0;
            float w = 0;
            float tempScale;
            if (params.get("w") != null) {
                w = Float.parseFloat(params.get("w"));
                h = Float.parseFloat(params.get("h"));
                // The area is fitted into the view. For example, a 1080x1600 view and a 400x300
                // area give min(2.7, 5.33) = 2.7, which the next branch raises to 3.0.
                tempScale = Math.min(width / w, height / h);
                // A fitted scale below minimumScale leaves actualScale unchanged.
                if (tempScale >= minimumScale && tempScale < maximumScale) {
                    Log.d("NEWS_MEMORY", "SETTING ACTUAL SCALE DEBUG 1  = " + tempScale);

                    if (tempScale > 2.5f && tempScale < 3.0f) {
                        tempScale += 0.3f;
                        Log.d("NEWS_MEMORY", "SETTING ACTUAL SCALE DEBUG 1.2  = " + tempScale);
                    }

                    actualScale = tempScale;
                } else if (tempScale >= maximumScale) {
                    Log.d("NEWS_MEMORY", "SETTING ACTUAL SCALE DEBUG 2 = " + maximumScale);
                    actualScale = maximumScale;
                }
            } else {
                // explicit scale.
                tempScale = Float.parseFloat(params.get("scale"));
                if (tempScale > 0 && tempScale < 10) {
                    Log.d("NEWS_MEMORY", "SETTING ACTUAL SCALE DEBUG 3 = " + tempScale);
                    actualScale = tempScale;
                }
            }
            // Paging stays on only while the scale is within 0.1 of the minimum, which with a
            // minimum of 0.6 means below 0.7.
            pagingEnabled = minimumScale > actualScale - .1;
            if (behaviour.equals("paginegialle")) {
                PageView p = (PageView) midResView.getChildAt(1);
                if (p != null) {
                    x /= p.pageResize;
                    y /= p.pageResize;
                    w /= p.pageResize;
                    h /= p.pageResize;
                }
                // The area is centred in the view. For example, with a width of 1080, scale 2 and
                // w 400, x moves left by (1080 - 800) / 2 / 2 = 70.
                x = x - ((width - (actualScale * w)) / 2) / actualScale;
                y = y - ((height - (actualScale * h)) / 2) / actualScale;
            }

            if (actualScale > zoomForHR) {
                PageView page = getPageView(pageId);
                if (page != null) {
                    page.clickedArea = new Rect((int) (x), (int) (y), (int) (x + w), (int) (y + h));

                }
            }
            // Page-local x becomes a strip coordinate by adding the offset of the page's slot.
            x += slotWidth * pageId;
            // While paging in two-page mode, a zoom that is not programmatic drops the area offset
            // and starts x at the left slot of the spread.
            if (pagingEnabled && pageId > 0 && numberPagesToShow == 2 && params.get("programmatically") == null) {
                if (pageId % 2 == 0) pageId--;
                x = slotWidth * pageId;
            }
            int borderToCut = 0;
            if (border > 0) {
                borderToCut = (int) (((border / 2) / actualScale));
            }

            zoomToScale(OLD_SCALE, actualScale, x + borderToCut + newScrollX, y + newScrollY);
        } else {
            actualScale = minimumScale;
        }

        // The JavaScript callbacks run only for zooms that are not programmatic, and
        // zoomedFromUser is reported once and then cleared.
        if (params.get("programmatically") == null) {
            if (!haltJSConfirm) {
                String lun = params.get("lun");
                String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
                executeJavascript(confirm);
            }
            String javaScriptToExecute = "xc_zoomed(" + actualScale + ","
                    + minimumScale + "," + zoomedFromUser + ",false)";
            zoomedFromUser = false;
            executeJavascript(javaScriptToExecute);
        }
        isScaling = false;
        // The final paging state also requires that addon is null.
        pagingEnabled = minimumScale > (actualScale - .1) && addon == null;
        Log.d("NEWS_MEMORY", "setMidResBorder debug calling here 3");
        setMidResBorder();
    }

    boolean zoomedFromUser;
    public boolean haltJSConfirm;


    public PageView getPageView(int pageId) {
        PageView p;
        // The children are scanned from the end, and the first PageView with a matching id is
        // returned. The result is null when none matches.
        for (int pageIndex = midResView.getChildCount(); pageIndex >= 0; pageIndex--) {
            if (midResView.getChildAt(pageIndex) instanceof PageView) {
                p = ((PageView) midResView.getChildAt(pageIndex));
                if (p != null) {
                    if (p.pageId == pageId)
                        return p;
                }
            }
        }
        return null;
    }

    private String behaviour;
    int positionOnScrollbar = 0;

    public void pageShowed(int x) {
        if (pages.length == 0) return;
        // The scaled pixel position becomes a slot index. For example, x 700 with slotWidth 40 at
        // scale 2 gives slot 8.
        int currentPage = (int) (x / (slotWidth * actualScale));

        HashMap<String, String> pageInfo = new HashMap<>();
        if (pageNumbersString != null && pageNumbersString.size() > currentPage) {
            pageInfo.put("pageTextLeft", StringUtils.replaceZeroInPageString( pageNumbersString.get(currentPage)));
            pageInfo.put("pageNumberLeft", String.valueOf(currentPage));
        }
        // The right-hand page is reported only in landscape, outside fit mode, and while no
        // article or first index is open.
        if (pageNumbersString != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !fitMode) {
            if (pageNumbersString.size() > currentPage + 1 && !articleCurrentlyOpen && !firstIndexOpened) {
                pageInfo.put("pageTextRight", StringUtils.replaceZeroInPageString( pageNumbersString.get(currentPage + 1)));
                pageInfo.put("pageNumberRight", String.valueOf(currentPage + 1));
            }
        }

        pageInfo.put("displayedPage", String.valueOf(pageDisplayed));

        SharedFunctions.sendAdvertisementMessage(18, pageInfo);

        int secondPage = currentPage;
        if (pages.length > pageDisplayed) {
            updatePageInfoNew(pageDisplayed);
            comingFromButtonClick = false;
        }

        if (pages.length > currentPage) {

            // The second page is the next slot only in two-page mode and only when that slot
            // exists. Otherwise it equals currentPage.
            if (!(numberPagesToShow == 1 || pages.length <= currentPage + 1))
                ++secondPage;
            else if (pages.length <= currentPage)
                secondPage = currentPage = pages.length - 1;

            // Send currently displayed pages info
            if (currentPage >= 0 && currentPage < pages.length) {
                // Page entries are placed into the JavaScript unquoted and parsed with
                // Integer.parseInt below, so they must be integer strings.
                String js = "xc_pageShow(" + pages[currentPage] + "," + pages[secondPage] + ",false);";
                executeJavascript(js);
                if (popupIsShowing) {
                    if (pages[currentPage] != null) {
                        TextView pageNum = (TextView) popupLayout.findViewById(R.id.pageNum);
                        TextView pageName = (TextView) popupLayout.findViewById(R.id.pageName);
                        positionOnScrollbar = Integer.parseInt(pages[currentPage]);

                        Integer pageNumber = pageNumbers.get(positionOnScrollbar);
                        if (pageNumber != null) {
                            pageNum.setText(String.valueOf(pageNumber));
                        }

                        // Names are keyed by the page number, not by the scrollbar position.
                        String currentPageName = pageNames.get(pageNumber);

                        Log.d("NEWS_MEMORY", "123456789 " + currentPageName + " " + SplashActivity.paperName);
                        // A name equal to the paper name is not shown, and both fields are
                        // cleared.
                        if (currentPageName != null && !currentPageName.equalsIgnoreCase(SplashActivity.paperName))
                            pageName.setText(currentPageName);
                        else {
                            pageName.setText("");
                            pageNum.setText("");
                        }
                    }

                    SeekBar bar = (SeekBar) popupLayout.findViewById(R.id.seekBar);
                    bar.setProgress(positionOnScrollbar);

                } else {
                    positionOnScrollbar = Integer.parseInt(pages[currentPage]);
                    Log.d("NEWS_MEMORY", "123456789 PSN ON SCROLL BAR " + positionOnScrollbar);

                }
                if (positionOnScrollbar < 0)
                    positionOnScrollbar = 0;

            }
        }
    }

    public boolean hideBackButtons = false;

    public float actualScale = 1.0f;

    float minimumScale = 0.6f;

    float maximumScale = 15.0f;

    boolean comingFromShowPointer = false;

    public int pageShowed = 0;

    public boolean zoomToScale(float old, float m, float x, float y) {
        mySeekBarViewController.hideBar();
        isScaling = true;
        int stepDir;
        float newScale;
        float sc;
        if (old < m)
            sc = 0.1f;
        else
            sc = -0.1f;

        if (old < m)
            stepDir = 1;
        else
            stepDir = -1;

        float oldScrollX, oldScrollY, newScrollX, newScrollY;

        // The current scroll is turned into unscaled page coordinates by dividing by the old
        // scale, the same units as x and y.
        oldScrollX = myScrollView.getScrollX() / old;
        oldScrollY = myScrollView.getScrollY() / old;
        newScrollX = x;
        newScrollY = y;
        float diffScrollX = newScrollX - oldScrollX;
        float diffScrollY = newScrollY - oldScrollY;
        float steps, xx, yy;
        float intermediate_scrollx;
        float intermediate_scrolly;
        float p = old / m;
        // When the scale does not change, 1.2 is used as the starting scale so that the step
        // direction, the ratio p and the interpolation below start from a scale other than the
        // target.
        if (m == old) {
            old = 1.2f;
            if (old < m) {
                stepDir = 1;
            } else
                stepDir = -1;
            if (old < m) {
                sc = 0.1f;
            } else
                sc = -0.1f;
            oldScrollX = myScrollView.getScrollX() / old;
            oldScrollY = myScrollView.getScrollY() / old;
            newScrollX = x;
            newScrollY = y;
            diffScrollX = newScrollX - oldScrollX;
            diffScrollY = newScrollY - oldScrollY;
            p = old / m;
        }

        for (newScale = old; stepDir > 0 ? newScale < m : newScale > m; newScale += sc) {
            if (newScale < minimumScale || newScale > maximumScale)
                continue;
            HashMap<String, Float> params = new HashMap<>();
            params.put("newScale", newScale);
            steps = (m - newScale) / (m - old);

            intermediate_scrollx = oldScrollX + diffScrollX;
            intermediate_scrolly = oldScrollY + diffScrollY;

            xx = newScale * intermediate_scrollx
                    - steps * diffScrollX * old;
            yy = newScale * intermediate_scrolly
                    - steps * diffScrollY * old;
            params.put("scrollX", xx);
            params.put("scrollY", yy);

            try {
                Thread.sleep(4);
            } catch (InterruptedException ex) {
            }
        }
        // The final frame is posted only when the target lies within the allowed range; params
        // carries the keys that performZoomToScale reads.
        if (!(m < minimumScale) && !(m > maximumScale)) {
            HashMap<String, Float> params = new HashMap<>();
            params.put("newScale", m);

            // Whenever p differs from 1 this ratio is exactly 1, so the final frame scrolls to the
            // target point times the new scale, e.g. x 100 at scale 2 gives scrollX 200.
            float step2 = (m / m - p) / (1 - p);

            intermediate_scrollx = oldScrollX + diffScrollX * step2;
            intermediate_scrolly = oldScrollY + diffScrollY * step2;

            xx = m
                    * intermediate_scrollx;
            yy = m
                    * intermediate_scrolly;
            params.put("scrollX", xx);
            params.put("scrollY", yy);
            Log.d("NEWS_MEMORY", "SCALING DEBUG WITH newScale = " + m);
            Log.d("NEWS_MEMORY", "SCALING DEBUG WITH scrollX = " + xx);
            Log.d("NEWS_MEMORY", "SCALING DEBUG WITH scrollY = " + yy);
            sendMainThreadMessage(2, params);
        }

        if (old == m)
            myScrollView.scroll((int) (x * m), (int) (y * m));

        sendMainThreadMessageDelayed(3, 1000, null);
        sendMainThreadMessageDelayed(3, 5000, null);
        return true;
    }

    public void performZoomToScale(HashMap<String, Float> params) {
        float newScale = params.get("newScale");
        // The container spans every slot at the new scale. For example, 20 pages of slotWidth 40
        // at scale 2 give a width of 1600.
        midResView.setLayoutParams(new FrameLayout.LayoutParams(
                (int) ((pages.length * slotWidth) * newScale),
                (int) ((pageHeight) * newScale)));
        int pageIndex;
        for (pageIndex = midResView.getChildCount(); pageIndex >= 0; pageIndex--) {
            if (midResView.getChildAt(pageIndex) instanceof PageView) {
                PageView pageView = ((PageView) midResView.getChildAt(pageIndex));
                if (pageView != null) {
                    pageView.setScale(newScale);
                }

            }
        }
        int scrollx = (int) (params.get("scrollX") + 0);
        int scrolly = (int) (params.get("scrollY") + 0);
        Log.d("NEWS_MEMORY", "123456789 CHECKING SCREEN " + screenDensity);
        float correction = 0;
        // The pointer correction applies to a single zoom only: 200 density-independent pixels up
        // and left, e.g. 400 px at density 2.
        if (comingFromShowPointer) {
            comingFromShowPointer = false;
            correction = 200 * screenDensity;
        }
        myScrollView.scroll((int) (scrollx - correction), (int) (scrolly - correction));
    }

    int pageViewed = -1;

    public int pageDisplayed;

    Boolean disableScrollButtons;


    /**
     * Handles the previous page button click.
     *
     * @param v
     */
    public void scrollBackPageButtonClicked(View v) {
        if (!disableScrollButtons) {
            comingFromButtonClick = true;
            int scrollTo;
            // This is the slot nearest the current position, minus one page or one spread.
            int pageId = (int) (((myScrollView.getScrollX() + slotWidth / 2) / actualScale) / slotWidth) - numberPagesToShow;
            // In two-page mode even ids move to the odd id before them. For example, 0 becomes -1,
            // and the resulting negative scroll is clamped to 1.
            if (pageId >= -1 && numberPagesToShow == 2 && pageId % 2 == 0)
                pageId--;

            scrollTo = (int) (slotWidth * pageId * actualScale);
            int pageShowedScroll = scrollTo;
            if (scrollTo <= 0) scrollTo = 1;
            // The running fling is stopped so that it does not fight the new smooth scroll.
            myScrollView.mScroller.abortAnimation();
            myScrollView.smoothScrollTo(scrollTo, 0);
            // Unlike in scrollToPageId, the displayed page comes from the clamped target.
            pageDisplayed = getActualPageId(scrollTo);
            showSlotsAt(pageId);
            pageShowed(pageShowedScroll + myScrollView.getWidth() / 2);

            sendMainThreadMessageDelayed(1, 500, null);

        }
    }

    int numberPagesToShow = 1;

    public boolean comingFromButtonClick;
    public void scrollForwardPageButtonClicked(View v) {

        if (!disableScrollButtons) {
            comingFromButtonClick = true;
            int pageId = (int) (((myScrollView.getScrollX() + slotWidth / 2) / actualScale) / slotWidth) + numberPagesToShow;
            if (pageId >= 1)
                hideBackButtons = false;
            if (pageId >= 0 && numberPagesToShow == 2 && pageId % 2 == 0)
                pageId--;

            int scrollTo = (int) (slotWidth * pageId * actualScale);
            int pageShowedScroll = scrollTo;
            // The target stays at least 1 px before the last full spread. For example, a 1600 wide
            // container with two 40 slots at scale 2 allows at most 1439.
            int scrollLimit = midResView.getWidth() - (int) (slotWidth * numberPagesToShow * actualScale);
            if (scrollTo >= scrollLimit)
                scrollTo = scrollLimit - 1;
            pageDisplayed = getActualPageId(scrollTo);
            myScrollView.smoothScrollTo(scrollTo, 0);
            showSlotsAt(pageId);
            pageShowed(pageShowedScroll + myScrollView.getWidth() / 2);

            sendMainThreadMessageDelayed(1, 500, null);

            // A page id equal to pages.length means the user stepped past the last page.
            if (pageId == pages.length) {
                openSpecialSectionsOptionPage();
            }
        }

    }

    boolean fitPage = false;
    public void scrollBackSectionButtonClicked(View v) {
        Log.d("NEWS_MEMORY", "scrollBackSectionButtonClicked debug");

        if (!disableScrollButtons) {
            try {

                try {
                    // When the setting is "1", every page view is removed, even if there are no
                    // pages.
                    if ("1".equals(PSetup.getInstance().get("useNewPageRenderingMethod")))
                        midResView.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pages.length == 0)
                    return;

                // Pending page tasks are dropped before the jump to another section.
                lowQueue.dumpAllTasksAndRestart();
                midQueueT.dumpAllTasksAndRestart();
                midQueueG.dumpAllTasksAndRestart();

                comingFromBackSectionButton = true;
                // pageViewed is clamped into 0 to pages.length - 1 before it is used as an index.
                if (pageViewed < 0)
                    pageViewed = 0;
                if (pageViewed >= (pages.length)) {
                    pageViewed = (pages.length) - 1;
                }

                String javaScriptToExecute = "xc_scrollBackSection("
                        + pages[pageViewed] + ");";
                executeJavascript(javaScriptToExecute);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    boolean pagingEnabled = true;

    boolean comingFromBackSectionButton = false;


    float zoomForHR = 1.4f;
    boolean isScaling = false;

}
