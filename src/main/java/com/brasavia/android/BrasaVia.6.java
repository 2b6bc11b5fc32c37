package com.brasavia.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import com.lorsavan.SharedFunctions;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.StorageUtils;
import com.brasavia.android.util.UserSettings;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.WebActivity;
import java.io.File;
import java.math.BigInteger;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    // GUI Elements
    public static WebView myWebView;
    static View popupLayout = null;
    static View searchPopupLayout = null;
    static boolean popupIsShowing = false;
    /**
     * Passed to StorageUtils.internalMemoryLessThan; when internal memory is below it and the
     * setting is not "SD", data moves to the SD card if one is mounted with space.
     */
    private static final BigInteger INTERNAL_MEMORY_300mB_THRESHOLD = new BigInteger("307201");
    public enum CurrentState {
        NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);

        private final int state;

        private CurrentState(int state) {
            this.state = state;
        }
    }
    public boolean justOpenedArticle;
    public Context mContext;
    public ProgressDialog _progressDialog;
    public StartupViewController myStartupViewController = null;
    public String dataStorage;
    public CurrentState currentState;
    public boolean justRotatedScreenResizeBug;
    public int footerAdvertisementHeight = 0;
    public String footerAdvertisementHTML = "";
    public String applicationId;
    IssueProgressBarViewController myIssueProgressBarViewController;
    StartupViewControllerLandscape myStartupViewControllerLandscape;
    StartupViewControllerPortrait myStartupViewControllerPortrait;
    ImageButton scrollForwardSectionButton;
    public boolean resizeFragments;
    public UserSettings userSettings;
    String buttonBarPhoneBrowse;
    String buttonBarPhoneLite;
    String buttonBarTabletLite;
    public String buttonBarPhoneArticle;
    String buttonBarTabletSeven;
    String buttonBarTabletTen;
    String buttonBarTabletHybrid;
    String buttonBarPhoneHybrid;
    public boolean articleCurrentlyOpen;
    private String lastResizeFragmentState = "";
    boolean searchPopupIsShowing = false;
    private Boolean disableSplash;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A popup open during rotation is closed first, then the forward-section click scrolls
        // back to the section that was showing.
        if (popupIsShowing) {
            ImageView close = (ImageView) popupLayout.findViewById(R.id.closeButton);
            if (close != null)
                close.performClick();
            scrollForwardSectionButton.performClick(); //scroll now to the section we were on
        }
        View view;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = findViewById(R.id.startup_view_controller_landscape);
            // Swaps only when the splash is enabled; myStartupViewController always points at the
            // controller made visible for the current orientation.
            if (!disableSplash) {
                myStartupViewControllerLandscape.setVisibility(View.VISIBLE);
                myStartupViewControllerPortrait.setVisibility(View.INVISIBLE);
                myStartupViewController = myStartupViewControllerLandscape;
            }
        } else {
            view = findViewById(R.id.startup_view_controller_portrait);
            if (!disableSplash) {
                myStartupViewControllerLandscape.setVisibility(View.INVISIBLE);
                myStartupViewControllerPortrait.setVisibility(View.VISIBLE);
                myStartupViewController = myStartupViewControllerPortrait;
            }
        }
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            // Runs after the layout for the new orientation, so the measurements and window frame
            // read inside reflect the rotated screen rather than the old one.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    Window window = getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rect);
                    int orientation = BrasaViaUtil.getOrientation();
                    DisplayMetrics myDisplayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
                    sendMainThreadMessageDelayed(35, 500,
                            null);
                    justRotatedScreenResizeBug = true;
                    justOpenedArticle = false;
                    View view;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        view = findViewById(R.id.startup_view_controller_landscape);
                    else
                        view = findViewById(R.id.startup_view_controller_portrait);
                    if (view != null) {
                        ViewTreeObserver observer = view.getViewTreeObserver();
                        // removeOnGlobalLayoutListener exists only from API 16; older devices need
                        // the deprecated name. Removing the listener makes this run once per
                        // rotation.
                        if (Build.VERSION.SDK_INT < 16)
                            observer.removeGlobalOnLayoutListener(this);
                        else
                            observer.removeOnGlobalLayoutListener(this);
                    }
                    // The bar is redrawn for the new size only if it was already visible; a hidden
                    // bar stays hidden.
                    if (myIssueProgressBarViewController != null) {
                        if (myIssueProgressBarViewController.myProgressBarView.getVisibility() == View.VISIBLE)
                            myIssueProgressBarViewController.showBar();
                    }

                    // Button bar priority on tablets is hybrid, then lite, then ten-inch, then
                    // seven-inch. On phones an open article wins over every edition, and only the
                    // article bar is parsed with true.
                    if (isBlackBirdEnabled()) {
                        if (SharedFunctions.isTablet(mContext)) {
                            if (isHybridEnabled())
                                parseButtons(buttonBarTabletHybrid, false);
                            else if (isLiteEdition())
                                parseButtons(buttonBarTabletLite, false);
                            else if (BrasaViaUtil.isTenInchTablet())
                                parseButtons(buttonBarTabletTen, false);
                            else
                                parseButtons(buttonBarTabletSeven, false);
                        } else {
                            if (articleCurrentlyOpen)
                                parseButtons(buttonBarPhoneArticle, true);
                            else if (isHybridEnabled())
                                parseButtons(buttonBarPhoneHybrid, false);
                            else if (isLiteEdition())
                                parseButtons(buttonBarPhoneLite, false);
                            else
                                parseButtons(buttonBarPhoneBrowse, false);
                        }
                        resizeFragments = true;
                        if (SharedFunctions.isTablet(mContext)) {
                            // On tablets, an orientation other than 90 or 270 closes the text
                            // article and returns to BROWSE. Either way the fragments are restored
                            // to the last recorded resize state.
                            if (orientation != 90 && orientation != 270) {
                                currentState = CurrentState.BROWSE;
                                changeButtonIcon();
                                executeJavascript("art_closeTextArticle();");
                            }
                            resizeFragments(lastResizeFragmentState, false);
                        } else {
                            // Phones keep the article layout only while an article is open;
                            // otherwise the text article is closed and the layout collapses to
                            // browse.
                            if (articleCurrentlyOpen) {
                                resizeFragments("open",false);
                            } else {
                                executeJavascript("art_closeTextArticle();");
                                currentState = CurrentState.BROWSE;
                                changeButtonIcon();
                                resizeFragments("close", false);
                            }
                        }
                        getInstance().changeFitModeButtonState();

                    }
                }


            });
        }
        if (searchPopupIsShowing) {
            ImageView close = (ImageView) searchPopupLayout.findViewById(R.id.closebutton);
            if (close != null) {
                close.performClick();
            }
            // Stays true after the close click, so later code still treats the search popup as
            // active across the rotation.
            searchPopupIsShowing = true;
        }
        sendMainThreadMessageDelayed(34, 2000, null);
        checkForFooterAdvertisement();
    }

    /**
     * Returns "graphic" only when the current page's graphic WebView has a non-zero measured
     * height. Any failure (no fragment, not an ArticleMode, no tagged view) falls back to "text".
     */
    public String determineShareType() {
        String toReturn = "text";
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            // Views are tagged with the position followed by "graphic", e.g. position 3 gives
            // "3graphic".
            WebView currentWebViewGraphic = (WebView) ((ArticleMode) fragment).mViewPager.findViewWithTag(((ArticleMode) fragment).mCurrentPosition + "graphic");
            if (currentWebViewGraphic.getMeasuredHeight() > 0) {
                toReturn = "graphic";
            }
        } catch (Exception e) {

        }
        return toReturn;
    }

    public void setupFooterAdvertisement() {
        Log.d("NEWS_MEMORY", "BrasaViaDebug setupFooterAdvertisement");
        try {
            LinearLayout footer_advertisement_container = (LinearLayout) findViewById(R.id.footer_advertisement_container);
            if (footer_advertisement_container != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer_advertisement_container.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                Log.d("NEWS_MEMORY", "BrasaViaDebug footerAdvertisementHeight = " + footerAdvertisementHeight);
                // footerAdvertisementHeight is used as given; with the default 0 the container is
                // visible but has no height.
                params.height = footerAdvertisementHeight;
                footer_advertisement_container.setLayoutParams(params);
                footer_advertisement_container.setVisibility(View.VISIBLE);
                WebView lWebView = (WebView) findViewById(R.id.footer_advertisement_webview);
                if (lWebView != null) {
                    Log.d("NEWS_MEMORY", "BrasaViaDebug setupFooterAdvertisement webview is not null - attempt to setup ad!");
                    lWebView.loadDataWithBaseURL("http://www.google.com", footerAdvertisementHTML, "text/html", null, "");
                    lWebView.getSettings().setJavaScriptEnabled(true);
                    try {
                        // setAllowContentAccess is missing on older API levels, so the
                        // NoSuchMethodError is caught and the remaining settings still apply.
                        lWebView.getSettings().setAllowContentAccess(true);
                    } catch (java.lang.NoSuchMethodError e) {
                        Log.d("NEWS_MEMORY", "NO SUCH METHOD");
                    }
                    lWebView.getSettings().setAppCacheEnabled(true);
                    lWebView.getSettings().setUseWideViewPort(true);
                    lWebView.getSettings().setDomStorageEnabled(true);
                    lWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    lWebView.setHorizontalScrollBarEnabled(false);
                    lWebView.setVerticalScrollBarEnabled(false);
                    lWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Log.d("NEWS_MEMORY", "1498 26 loading url = " + url);
                            Intent loadInWebView = new Intent(mContext, WebActivity.class);
                            loadInWebView.putExtra("URLTOLOAD", url);
                            mContext.startActivity(loadInWebView);
                            return true;
                        }
                    });
                    lWebView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            // Consuming only ACTION_MOVE stops the ad from scrolling, while taps
                            // still reach the WebView.
                            return (event.getAction() == MotionEvent.ACTION_MOVE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "BrasaViaDebug setupFooterAdvertisement failed in portrait");
            e.printStackTrace();
        }
    }

    public void hideFooterAdvertisement() {
        //disable footer advertisement
        Log.d("NEWS_MEMORY", "BrasaViaDebug hideFooterAdvertisement");
        try {
            LinearLayout footer_advertisement_container = (LinearLayout) findViewById(R.id.footer_advertisement_container);
            if (footer_advertisement_container != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer_advertisement_container.getLayoutParams();
                // Zero size together with GONE keeps the container from reserving any space in the
                // layout.
                params.width = 0;
                params.height = 0;
                footer_advertisement_container.setLayoutParams(params);
                footer_advertisement_container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "BrasaViaDebug hideFooterAdvertisement failed in landscape");
            e.printStackTrace();
        }
    }

    /**
     * An "SD" setting keeps SD storage only while the card is mounted and has space. Any other
     * setting moves to SD only when internal memory is below the threshold. If no external path
     * results, storage falls back to the internal files dir and the "SD" setting is cleared.
     */
    public void setLocalePathUponStorageConfiguration() {
        String externalStoragePath = null;
        if (!userSettings.readSetting("datastorage").equalsIgnoreCase("SD")) {
            if (StorageUtils.internalMemoryLessThan(INTERNAL_MEMORY_300mB_THRESHOLD) && StorageUtils.SDCardMounted() && StorageUtils.checkSdAvailableSpace()) {
                externalStoragePath = StorageUtils.getExternalStoragePath(applicationId);
            }
        } else {
            if (StorageUtils.SDCardMounted() && StorageUtils.checkSdAvailableSpace()) {
                externalStoragePath = StorageUtils.getExternalStoragePath(applicationId);
            }
        }
        if (externalStoragePath != null) {
            // dataStorage always ends with a separator, so callers append file names directly.
            dataStorage = externalStoragePath + File.separator;
            if (!userSettings.readSetting("datastorage").equalsIgnoreCase("SD")) {
                userSettings.saveSetting("datastorage", "SD");
                // Posted through the WebView so the dialog is shown on its UI thread before
                // moveToSd runs.
                myWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        _progressDialog.setIndeterminate(true);
                        _progressDialog.setMessage(Translator.getInstance().loading);
                        _progressDialog.show();
                    }
                });
                BrasaViaUtil.moveToSd();
            }
        } else {
            if (userSettings.readSetting("datastorage").equalsIgnoreCase("SD")) {
                userSettings.saveSetting("datastorage", "");
            }
            dataStorage = getFilesDir().getAbsolutePath() + File.separator;
        }
    }

    /**
     * Forwards the parameters to the main thread as message 28. Always returns true, even if
     * sending fails.
     */
    private static boolean showArticle(String stringParams) {
        Log.d("NEWS_MEMORY", "987654321 IN SHOW ARTICLE sending method to main thread");
        try {
            getInstance().sendMainThreadMessage(28, stringParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
