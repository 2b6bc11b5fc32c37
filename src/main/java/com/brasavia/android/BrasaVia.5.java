package com.brasavia.android;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener,

        SeekBar.OnSeekBarChangeListener{
    public static TextToSpeech textToSpeech = null;
    public static float screenDensity = 0;
    public static WebView myWebView;
    private static BrasaVia instance = null;
    public TextView loadingText;
    public Context mContext;
    public ImageView searchImage;
    public boolean resizeFragments;
    public boolean clearArticleViewPager;
    public String pageToScrollTo;
    TwoDScrollView myScrollView;
    String webAppUrl;
    boolean TTSInitializedCorrectly = false;
    static View searchPopupLayout = null;
    static String lastLoadedUrlForSearch = "";
    String version = "";
    int defaultButtonHighlightColor;
    int buttonHighlightColor;
    boolean enableHighlighting;
    public static BrasaVia getInstance() {
        return instance;
    }

    public void initTTS(){
        try{
            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // TTSInitializedCorrectly is set only when init did not report ERROR. The
                    // listener is attached only then.
                    if(status != TextToSpeech.ERROR){
                        TTSInitializedCorrectly = true;
                        Log.d("NEWS_MEMORY", "123654789 TTS INIT CORRECTLY");
                        if(textToSpeech != null){
                            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                                @Override
                                public void onStart(String s) {
                                }

                                // When an utterance finishes, speech is stopped and the page's
                                // text-to-speech button is switched off to match.
                                @Override
                                public void onDone(String s) {
                                    BrasaVia.this.stopText();
                                    BrasaVia.executeJavascript("art_turnTextToSpeechButtonOff();");
                                }

                                @Override
                                public void onError(String s) {

                                }
                            });
                        }
                    }
                    else{
                        Log.d("NEWS_MEMORY", "123654789 TTS INIT FAILED");
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * statusOfPopup holds "gone", "expanded" or "minimized". whichButtonClicked holds "neither",
     * "dismiss" or "minimize" once a popup has opened.
     */
    public String statusOfPopup = "gone";
    public String whichButtonClicked = "gone";
    public void openSearchPopup(String url){
        if(searchPopupIsShowing==false){

            whichButtonClicked = "neither";

            statusOfPopup = "expanded";
            if(searchImage !=null && enableHighlighting)
                searchImage.setColorFilter(buttonHighlightColor);
            Log.d("NEWS_MEMORY", "123654 " + myScrollView.getMeasuredWidth() + " " + myScrollView.getLeft() + " " + screenWidth + " "+ screenHeight);
            // Screen metrics are refreshed here, before the size math below. The log line above
            // still shows the previous values.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenDensity = dm.density;
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
            Log.d("NEWS_MEMORY", "123654 " + myScrollView.getMeasuredWidth() + " " + myScrollView.getLeft() + " " + screenWidth + " "+ screenHeight);
            int widthForPopup = 0;
            int heightForPopup = 0;
            // When getOrientation() is 0, the popup spans the scroll view plus its left margin on
            // both sides, at half the screen height. Example: width 1000 and left 40 give 1080.
            // Otherwise it is full height and half as wide (1000/2+40 = 540). The exception is a
            // scroll view narrower than half the screen, which keeps the full width.
            if(BrasaViaUtil.getOrientation() == 0){
                widthForPopup = myScrollView.getMeasuredWidth()+myScrollView.getLeft()*2;
                heightForPopup = screenHeight/2;
            }
            else{
                if(myScrollView.getMeasuredWidth() < screenWidth/2){
                    widthForPopup = myScrollView.getMeasuredWidth()+myScrollView.getLeft()*2;
                }
                else
                    widthForPopup = myScrollView.getMeasuredWidth()/2+myScrollView.getLeft();
                heightForPopup = screenHeight;

            }
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PopupWindow popup = new PopupWindow(BrasaVia.getInstance());

            searchPopupLayout = layoutInflater.inflate(R.layout.popup_webview,(ViewGroup) findViewById(android.R.id.content));
            final WebView wv = (WebView)searchPopupLayout.findViewById(R.id.popupwebview);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wv.getSettings().setDatabaseEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setAppCacheEnabled(true);
            wv.setVerticalScrollBarEnabled(true);
            wv.setHorizontalScrollBarEnabled(false);
            wv.getSettings().setSupportZoom(false);
            wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            final ProgressBar pg = (ProgressBar)searchPopupLayout.findViewById(R.id.progBar);

            WebViewClient webClient = new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Log.d("NEWS_MEMORY", "987654321 SHOULD OVERRIDE URL LOADING "  + url);
                    if(url.startsWith("local"))
                        BrasaVia.getInstance().handleLocal(url);
                    else{
                        pg.setVisibility(View.VISIBLE);
                        wv.setVisibility(View.INVISIBLE);
                        view.loadUrl(url);
                        lastLoadedUrlForSearch = url;
                    }
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url){
                    pg.setVisibility(View.GONE);
                    wv.setVisibility(View.VISIBLE);
                }
            };
            wv.setWebViewClient(webClient);
            try {
                if(!url.contains("http://"))
                    url = "http://"+url;
                if(lastLoadedUrlForSearch.equals("")) {
                    wv.loadUrl(URLDecoder.decode(url, "utf-8"));
                    lastLoadedUrlForSearch = URLDecoder.decode(url, "utf-8");
                }
                else
                    wv.loadUrl(lastLoadedUrlForSearch);

                Log.d("NEWS_MEMORY", "654987 CHECKING URL THAT IS PASSED IN " + URLDecoder.decode(url, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                lastLoadedUrlForSearch = url;
                wv.loadUrl(url);
            }

            ImageView close = (ImageView)searchPopupLayout.findViewById(R.id.closebutton);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    whichButtonClicked = "dismiss";
                    statusOfPopup = "gone";
                    popup.dismiss();
                    if(searchImage != null && enableHighlighting)
                        searchImage.setColorFilter(defaultButtonHighlightColor);
                }
            });
            final ImageView minimize = (ImageView)searchPopupLayout.findViewById(R.id.minimize);
            minimize.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    whichButtonClicked = "minimize";
                    popup.dismiss();
                }
            });
            popup.setContentView(searchPopupLayout);
            popup.setWidth(widthForPopup);
            popup.setHeight(heightForPopup);
            popup.setBackgroundDrawable(new ShapeDrawable());
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            popup.setTouchable(true);
            Log.d("NEWS_MEMORY", "987654321 LOAINDG URL " + heightForPopup + " " + myScrollView.getBottom());
            popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);
            // Every dismiss lands here, and only the close button really ends the popup. Any other
            // dismiss, such as the minimize button, flips the popup between expanded and a 200x200
            // minimized box, then shows it again.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    Log.d("NEWS_MEMORY", "987654321 STATUS OF POPUP " + statusOfPopup + " " +whichButtonClicked);
                    // This is the only place searchPopupIsShowing goes back to false. Until the
                    // close button is used, openSearchPopup does nothing, even while the popup is
                    // minimized.
                    if(whichButtonClicked.equals("dismiss")) {
                        searchPopupIsShowing = false;
                        popup.dismiss();
                    }
                    else if(statusOfPopup.equals("gone")||statusOfPopup.equals("minimized")) {
                        wv.loadUrl(lastLoadedUrlForSearch);
                        minimize.setImageDrawable(getResources().getDrawable(R.drawable.closethumbs));
                        statusOfPopup = "expanded";
                        popup.setFocusable(true);
                        if(BrasaViaUtil.getOrientation() == 0){
                            popup.setWidth(myScrollView.getMeasuredWidth()+myScrollView.getLeft()*2);
                            popup.setHeight(screenHeight / 2);
                        }
                        else{
                            if(myScrollView.getMeasuredWidth() < screenWidth/2){
                                popup.setWidth(myScrollView.getMeasuredWidth()+myScrollView.getLeft()*2);
                            }
                            else
                                popup.setWidth(myScrollView.getMeasuredWidth()/2+myScrollView.getLeft());
                            popup.setHeight(screenHeight);

                        }
                        popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);
                    }
                    else {
                        // This loads a blank page while minimized. The expanded content comes back
                        // later from lastLoadedUrlForSearch.
                        String html = "<HTML><body style='color: #636363; background-color: #636363'></body></HTML>";
                        wv.loadData(html,"text/HTML", "UTF-8"); //sending a blank html code while minimized

                        statusOfPopup = "minimized";
                        minimize.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.closethumbs_up));
                        popup.setFocusable(false);
                        popup.setWidth(200);
                        popup.setHeight(200);
                        // The 200px box sits where the right edge of the expanded area would be,
                        // at scroll width plus both left margins minus 200, at the top. In the
                        // other orientation it sits at the bottom-left, at screenHeight - 200.
                        if(BrasaViaUtil.getOrientation() == 0) {
                            popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, myScrollView.getMeasuredWidth() + myScrollView.getLeft()*2 - 200, 0);
                        }
                        else {
                            popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, screenHeight - 200);
                        }
                    }
                }
            });
            searchPopupIsShowing=true;
        }

    }
    public boolean setNewspaperFromSpecialSection(String url){
        Log.d("NEWS_MEMORY", "indexSpecialUrlDebug in setNewspaperFromSpecialSection in NM info");
        HashMap<String,String> params = BrasaViaUtil.fetchParams(url);
        String pSetup = params.get("pSetup");
        SharedPreferencesUtils.setString(getApplicationContext(), "enter2", "xpSetup", pSetup);
        String pageToLoad = params.get("pageToLoad");
        // The page sends "", "null" or "undefined" when there is no page. In those cases the
        // previous pageToScrollTo is kept.
        if ( pageToLoad != null && !pageToLoad.equals("") && !pageToLoad.equals("null") && !pageToLoad.equals("undefined"))
            pageToScrollTo = pageToLoad;
        final String machine = params.get("machine");
        final String edition = params.get("edition");
        final String issue = params.get("issue");
        // Loaded content is cleared before the new setup is requested, so nothing from the old
        // paper survives into the new one.
        clearSharedVariables();
        try {
            refreshLayoutForPSetup(pSetup,machine, new OnDownloadFinishListener() {
                @Override
                public void onDownloadFinished(boolean success, Object text) {
                    PSetup.getInstance().puts(StringUtils.getParamsNoDecode((String) text));
                    if (!PSetup.getInstance().isEmpty() ) {
                        String xpaper = PSetup.getInstance().get("xpaper");
                        String paperName = PSetup.getInstance().get("paperName");
                        // Every value is escaped because each one is placed inside a quoted
                        // JavaScript argument.
                        String nlr = "xc_setNewspaperAndRead(" + "'"+jsStringContent(pSetup) + "'"+ "," + "'"+jsStringContent(machine) + "'" + "," + "'"+jsStringContent(issue) + "'" + "," + "'"+jsStringContent(edition) + "'" + "," + "'"+jsStringContent(paperName) + "'" + "," + "'"+jsStringContent(xpaper) + "'" + ");";
                        resizeFragments = true;
                        resizeFragments("close", false);

                        browseButtonFunction();
                        executeJavascript(nlr);
                        handleDefault(url);
                        getInstance().hideShowBackButtonFromSpecilaSection();
                    }
                }
            });
            // Returning true only means the request was started. The callback ignores success and
            // acts only if PSetup is non-empty after merging the response.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    private static String jsStringContent(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The collections are replaced with new instances rather than cleared. Code still holding the
     * old lists keeps its old contents.
     */
    public void clearSharedVariables(){
        resizeFragments = true;
        resizeFragments("close",false);
        executeJavascript("art_closeTextArticle()");
        clearArticleViewPager = true;
        SharedVariables.editorialsHash = new HashMap<>();
        SharedVariables.allEditorials = new ArrayList<> ();
        SharedVariables.allEditorialsWithoutPageLayouts = new ArrayList<>();
        SharedVariables.editorialsAndGraphic = new ArrayList<>();
        SharedVariables.editorialsAndAds = new ArrayList<>();
        SharedVariables.editorials = new ArrayList<>();
        SharedVariables.allIndexItems = new ArrayList<>();
        SharedVariables.mCurrentIssuePagesDbPath = "";
    }

    public void loadPaper(OnDownloadFinishListener listener) {
        try {
            refreshLayoutForPSetup(SharedVariables.splashPagePsetup, SharedVariables.splashPageMachine, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    boolean searchPopupIsShowing = false;
    boolean indexLoaded = false;
    boolean appStarted = false;
    public boolean online = true;
    public int network = -1;
    public int screenHeight = 0;
    public int screenWidth = 0;


    private void initApplication() {
        online = Utils.isNetworkAvailable(getApplicationContext());

        if(!online){
            executeJavascript("alert('" + Translator.getInstance().offline + "');");
            showOfflineMenu(false);
            network = 1;
            // Once the app is running with its index loaded, going offline only tells the page.
            // Before that, startup from local files happens only if ipad.php is already on disk.
            if(appStarted == true && indexLoaded == true){
                executeJavascript("online = 0;");
            }
            else{
                if(!new File(webAppUrl + "ipad.php").exists()){
                    myWebView.loadUrl("javascript:alert('Download not possible');");
                }
                else{
                    readDefaultParams();
                    startApplication();
                }
            }
        }

        else{
            network = SharedFunctions.getSelectedNetwork(getBaseContext());
            readDefaultParams();
            // A missing ipad.php means the web app is not installed, so it is downloaded.
            // Otherwise the existing files are checked for an update.
            if(!new File(webAppUrl + "ipad.php").exists()){
                // This runs after readDefaultParams, so PSetup's subPath is available as the
                // version fallback.
                if(StringUtils.isStringNullOrEmpty(version)){
                    version = PSetup.getInstance().get("subPath");
                }
                try {
                    loadingText.setText(Translator.getInstance().downloadAndInit);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                ApplicationUpdate.downloadJavascript(BrasaVia.this);
            }
            else{
                loadingText.setText(Translator.getInstance().loading);
                ApplicationUpdate.checkAndroidUpdate(BrasaVia.this);
            }
        }
        // The fragments are closed and resizeFragments is left false, unlike the other callers,
        // which set it to true.
        if(isBlackBirdEnabled()){
            resizeFragments("close",false);
            resizeFragments = false;
        }
    }
}
