/*
 * Turns a list of tile items into reading pages for a view pager: each page's web view is set up,
 * filled with the article and, on request, with its comments, and gets a circular action menu for
 * font size, favorite, share, text to speech and comments. The mutable position field ties these
 * steps together, because setupWebview, loadArticleTextOnWebView and setupCommentWebview all read
 * the item at whatever index instantiateItem last stored. Settings come from the "enter2"
 * preferences and the PSetup store, and the font size and one static speech engine are kept here
 * and reused across pages. Web view navigation is mostly redirected into separate activities, and
 * a file chooser request is held until loadFilePathCallback hands back the picked or captured
 * image.
 */
package com.telsavio.gridview.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorsavan.LocationMgr;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.circularmenu.FloatingActionMenu;
import com.telsavio.gridview.app.janrain.janrainWebViewActivity;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.advertisement.BannerManager;
import com.telsavio.gridview.app.module.database.Favorites;
import com.telsavio.gridview.app.utils.ColorUtils;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

class BaseReadingActivityAdapter extends PagerAdapter {
    /**
     * Upper bound on automatic reloads after a web view load error; onReceivedError compares it
     * against counterFormReload.
     */
    private static final int MAX_COUNTER_FORM_RELOAD = 10;
    static final String ACTION_BUTTON_BACKGROUND = "#ECECEC";
    Context context;
    List<TileItem> GI;
    /**
     * Index of the current item; instantiateItem overwrites it, and the web view tag, article
     * loader and comment loader all read GI at this index rather than taking their own argument.
     */
    int position;
    private String columnizer = "";
    private String jQuery = "";
    private String lettering = "";
    private String adUnitId = "";
    /**
     * Counts reloads triggered by load errors for every web view this adapter set up; nothing
     * shown resets it, so at most MAX_COUNTER_FORM_RELOAD retries happen over the adapter's
     * lifetime.
     */
    private int counterFormReload = 0;
    boolean isTablet;
    LayoutInflater inflater;
    AQuery aq;
    /**
     * True only when the PSetup value "enableTextToSpeech" is exactly "1"; it decides whether the
     * speech button is built at all.
     */
    private boolean ttsIsEnable = false;
    /**
     * Static, so one speech engine is shared by every adapter instance; it is created lazily on
     * the first speech click and set back to null by stopText.
     */
    private static TextToSpeech textToSpeech = null;

    private String mCameraPhotoPath;
    /**
     * Pending web file chooser callback; at most one is held, and it must be answered exactly
     * once, either by a new chooser request or by loadFilePathCallback.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Optional custom favorite icons; setFavoriteIcon uses them only when both this and the off id
     * have been set.
     */
    private Integer favoriteIconOnDrawableId;
    private Integer favoriteIconOffDrawableId;

    SharedPreferences prefs;
    /**
     * Current default web font size in pixels, started from the saved web size (16 when none) and
     * cycled by increaseWebViewFont.
     */
    private int fontSize;

    /**
     * Caches device and preference state once: tablet flag, inflater, the speech switch, the
     * "enter2" preferences, the starting font size and the three script assets used by the tablet
     * column layout.
     */
    BaseReadingActivityAdapter(List<TileItem> GI,
                               Context context,
                               int position,
                               String adUnitId) {
        this.GI = GI;
        this.context = context;
        this.position = position;
        this.adUnitId = adUnitId;
        isTablet = SharedFunctions.isTablet(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        aq = new AQuery(context);

        ttsIsEnable = "1".equals(PSetup.getInstance().get("enableTextToSpeech"));
        prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);

        fontSize = SharedFunctions.getDefaultWebSize(context, 16);

        setupJSVariables();
    }

    /**
     * Removes the page view according to its runtime type; any object that is neither a
     * RelativeLayout nor a ScrollView is cast to LinearLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof RelativeLayout) {
            container.removeView((RelativeLayout) object);
        } else if (object instanceof ScrollView) {
            container.removeView((ScrollView) object);
        } else {
            container.removeView((LinearLayout) object);
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as an empty pager, giving zero pages.
        return GI != null ? GI.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, so the object returned for a page must be the page view
        // itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Counts every page creation in a shared static counter so other code can see how often
        // pages were built.
        SharedVariables.readingActivityInstantiateCount++;
        // Records the page index that the setup and loading methods below will read from GI.
        this.position = position;
        return null;
    }

    /**
     * Reads the scripts from assets once per adapter so the tablet column HTML can inline them
     * without reading again for each page.
     */
    private void setupJSVariables() {
        jQuery = FileUtils.readAssetFile(context, "jquery.js");
        columnizer = FileUtils.readAssetFile(context, "columnizer.js");
        lettering = FileUtils.readAssetFile(context, "lettering.js");
    }

    /**
     * Creates a uniquely named empty JPEG in the public pictures folder, named from a US locale
     * timestamp such as JPEG_20240101_120000_ plus a random suffix; it throws IOException when the
     * file cannot be created.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                "JPEG_" + timeStamp + "_",
                ".jpg",
                storageDir
        );
    }

    /**
     * Delivers the chooser result, which may be null for a cancelled pick, to the pending web
     * callback and then clears it so the same callback is never answered twice.
     */
    void loadFilePathCallback(Uri[] results) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(results);
        }
        mFilePathCallback = null;
    }

    /**
     * Lets the hosting code check whether a file chooser request is still waiting before it
     * handles an activity result.
     */
    boolean existFilePathCallback() {
        return mFilePathCallback != null;
    }

    /**
     * Returns the "file:" prefixed path of the last camera output file, or null when no camera
     * file was prepared.
     */
    String getmCameraPhotoPath() {
        return mCameraPhotoPath;
    }

    /**
     * Shows the top banner in the page's ad slot, naming the slot by position modulo 3, so
     * position 7 uses "ReadingActivityAdapterTop1", and passing the saved background color (white
     * by default).
     */
    void loadTopBanner(View itemView, int position) {
        SharedPreferences prefs = context.getSharedPreferences("enter2",
                Context.MODE_PRIVATE);
        BannerManager.getInstance().showTop(adUnitId, context,
                (LinearLayout) itemView.findViewById(R.id.adArticleTop),
                "ReadingActivityAdapterTop" + position % 3,
                prefs.getString("BgColor", "#ffffff"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(WebView w) {
        if (w != null) {
            // Cookies are accepted globally for every web view in the app, not just this one.
            CookieManager.getInstance().setAcceptCookie(true);

            // Remote web debugging is switched on only when the app was built as debuggable, and
            // only on KitKat and later where the call exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(
                        (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            WebSettings webViewSettings = w.getSettings();
            // Scripts, DOM storage and databases must be on for the inline column scripts and the
            // loaded pages to run.
            webViewSettings.setJavaScriptEnabled(true);
            webViewSettings.setDefaultTextEncodingName("utf-8");
            webViewSettings.setFixedFontFamily("fonts/OpenSans.ttf");
            webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webViewSettings.setDatabaseEnabled(true);
            webViewSettings.setDomStorageEnabled(true);
            w.getSettings().setAllowFileAccess(false);
            w.getSettings().setAllowContentAccess(true);
            w.getSettings().setUseWideViewPort(true);
            w.getSettings().setLoadWithOverviewMode(true);
            w.getSettings().setAppCacheEnabled(true);
            // Applies the cached font size, so a page built after a font change starts at the new
            // size.
            w.getSettings().setDefaultFontSize(fontSize);
            w.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            w.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            w.getSettings().setDefaultTextEncodingName("utf-8");
            // Tags the view with the current index, so a page can later be found by
            // "reading_webview_" plus its position.
            w.setTag("reading_webview_" + position);
            w.setVerticalScrollBarEnabled(false);
            w.setHorizontalScrollBarEnabled(false);
            w.setBackgroundColor(SharedFunctions.getBackgroundColor(context));
            // Returning false leaves long press handling to the web view itself.
            w.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
            w.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback,
                        WebChromeClient.FileChooserParams fileChooserParams) {
                    // A new chooser request first answers any older pending one with null, because
                    // a web callback that is never answered blocks later choosers.
                    if(mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = filePathCallback;

                    // The camera option is offered only when some app can take a picture and the
                    // temporary output file was created; otherwise takePictureIntent becomes null
                    // and only gallery picking remains.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                            takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                        } catch (IOException ex) {
                            // Error occurred while creating the File

                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // Stores the camera output path with a "file:" prefix so the result
                            // can be returned as a URI string later.
                            mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                        } else {
                            takePictureIntent = null;
                        }
                    }

                    // Gallery picking for images is the main choice; the camera intent, when
                    // present, is added as an extra initial choice in the system chooser.
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK);
                    contentSelectionIntent.setType("image/*");

                    Intent[] intentArray;
                    if (takePictureIntent != null) {
                        intentArray = new Intent[]{takePictureIntent};
                    } else {
                        intentArray = new Intent[0];
                    }

                    // The chooser is started on the context cast to Activity with request code 2,
                    // so this adapter must be built with an activity context and the activity must
                    // route that result back through loadFilePathCallback.
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    ((Activity) context).startActivityForResult(chooserIntent, 2);

                    // Returning true tells the web view that the request was taken, which is why
                    // mFilePathCallback must be answered later.
                    return true;
                }
            });

            w.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    // Requests for a specific sign-in page address are moved into a separate web
                    // activity and the current load is stopped, so that page never runs inside the
                    // article view.
                    if(url != null && url.contains("identity.livefyre.com/cnhi.fyre.co/pages/auth/engage/?app")){
                        Intent loadInWebView = new Intent(context, WebActivity.class);
                        loadInWebView.putExtra("URLTOLOAD", url);
                        context.startActivity(loadInWebView);
                        view.stopLoading();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    super.onReceivedError(view,errorCode,description,failingUrl);
                    // Reloads the failing address while the shared counter is below ten; with the
                    // counter at 10 errors are left as they are.
                    if(MAX_COUNTER_FORM_RELOAD > counterFormReload){
                        counterFormReload++;
                        view.loadUrl(failingUrl);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Branch order matters: the first match wins, and every branch returns true,
                    // so the article web view itself never navigates away.
                    if (url.contains("local://loadGpsCoordinate")) {
                        // The local GPS request address is answered by pushing the current
                        // location into the page instead of loading anything.
                        LocationMgr.getInstance().loadLocationIntoWebView(view);
                    } else if (url.contains("xhttp")
                            || StringUtils.containsNativeProtocol(url)) {
                        // Every occurrence of the "xhttp" marker is removed before the address is
                        // opened outside the app; native protocol addresses pass through
                        // unchanged.
                        String s = url.replace("xhttp", "");
                        ApplicationUtils.openNativeBrowserOrApp(context, s);
                    } else if (url.contains("tiu_mobile_upload=1")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(url));
                        context.startActivity(intent);
                    } else if (url.contains("www.facebook.com/plugins")) {
                        // nothing to do
                    } else if (url.equals("quadevia://loggedIn")) {
                        // nothing to do
                    } else if (url.equals("local://closeInterstitial")) {
                        // nothing to do
                    } else {
                        // Any other address opens in the separate web activity, keeping the
                        // article page in place.
                        Intent loadInWebView = new Intent(context, WebActivity.class);
                        loadInWebView.putExtra("URLTOLOAD", url);
                        context.startActivity(loadInWebView);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Location data is pushed again after each page load, since a fresh page has
                    // none.
                    LocationMgr.getInstance().loadLocationIntoWebView(view);
                }
            });
        }
    }

    void loadArticleTextOnWebView(WebView w) {

        // Builds the article HTML from the item at the stored position; the summary is put first
        // only when the "summaryInArticleBody" setting is "1" and the summary is not empty.
        String articleTextHTML = "";
        if ("1".equals(SharedPreferencesUtils.getString(context, "enter2", "summaryInArticleBody"))
                && !StringUtils.isStringNullOrEmpty(GI.get(position).getSummary())) {
            articleTextHTML += "<div class='summary'>" + GI.get(position).getSummary() + "</div>";
        }

        // The body is stored HTML-escaped, so it is unescaped before use; for example "&lt;p&gt;"
        // becomes "<p>".
        articleTextHTML += StringEscapeUtils.unescapeHtml(GI.get(position).getHtml_Body());

        // Items whose action contains "loadUrlInArticle" skip all HTML building and load the body
        // as an address instead.
        if (!GI.get(position).getAction().contains("loadUrlInArticle")) {
            // The column layout is used only on tablets with "HasColumnizer" set to "1"; it
            // rebuilds the page from the body alone, so the summary prefix above is dropped in
            // that case.
            if ("1".equals(prefs.getString("HasColumnizer", "0")) && isTablet) {
                articleTextHTML = "<html> "
                        + "<head> "
                        + "<meta name='viewport' content='initial-scale=1.0,maximum-scale=3.0'/>"
                        + " <link href='https://fonts.googleapis.com/css?family=Roboto' rel='stylesheet'>"

                        + " <script type=\"text/javascript\">"
                        + jQuery
                        + "</script>"
                        + "<script type=\"text/javascript\">"
                        + columnizer
                        + "</script>"
                        + "<script type=\"text/javascript\">"
                        + lettering
                        + "</script>"+
                        ""
                        +"<style>"
                        + "img{width:180px;}"
                        + "#wrapper { margin: 0px 15px;"
                        + " -webkit-touch-callout: none;"
                        + "-webkit-user-select: none;" +"}"
                        +".author {font-weight: bold; "
                        + "border-bottom: 1px solid #7F7F7F;"
                        + "padding-left:80px; "
                        + "padding-bottom:10px;"
                        + "margin-bottom:10px !important;"
                        + "color:#262626;"
                        + "font-family: 'Roboto', sans-serif;}"
                        +".author .ar_number"
                        + "{ text-align:right; "
                        + "font-weight:normal;"
                        + "margin:0;"
                        + "color:#262626;"
                        + "font-family: 'Roboto', sans-s;"
                        + "padding-top:5px}"
                        +".column{margin-top:50px; }"
                        + ".column div { margin:0 25px;text-align:justify; overflow:hidden;} "
                        + " .wide, .thin { clear:both; }"
                        + ".real-text {margin-right:10px;text-align:justify;}"
                        + "#content{"
                        +"font-family:'Roboto', sans-serif; "
                        + "}"
                        + "#content p{margin:0 !importan;color:#262626; font-family: 'Roboto', sans-serif;}"
                        +"a.moreLink{margin: 0px 25px;}"
                        + "</style>"
                        + "<script type=\"text/javascript\">"
                        + "$(function(){var colonne= 0;" +
                        "if (window.innerHeight+220 > window.innerWidth){" +
                        "colonne=2;"
                        + "}else{"
                        + "colonne=2;"
                        + "}"

                        +  "$(\"#mobileRectangle_atf\").css('height', '300px');"
                        + "$('#content').columnize({columns : colonne," +
                        "doneFunc :function(){$(\"#mobileRectangle_atf\").prependTo($(\".last\"));"
                        + "$(\".last span, .last p\").each(function(){if (this.offsetTop+200>window.innerHeight)" +
                        "{$(\"#mobileRectangle_atf\").appendTo($(this));return false;}});"
                        +"}"
                        + "});"
                        + "});"
                        + "</script>"
                        + "</head>"
                        +
                        " <body text=\"#000\" style=\"\");>"
                        + "<div id=\"wrapper\" >"
                        + "<div id='content' style='max-width:100%%;'>" +
                        StringEscapeUtils.unescapeHtml(GI.get(position).getHtml_Body())+
                        "</div>"

                        + "</div>"
                        + "</body>"
                        + "</html>";

            } else {
                // Phones and non-column tablets get a simple wrapper that caps images at the view
                // width and adds side margins of 3%.
                articleTextHTML = "<style>img{max-width:100%};</style>" +
                        "<div style='font-family: \"Arial\",Helvetica,sans-serif; margin-left:3%; margin-right:3%;'>" +
                        articleTextHTML + "</div>";
            }

            // Embedded markup may carry size placeholders; width is replaced with 100% and height
            // with 500px so embeds fit the page.
            if(articleTextHTML.contains("##width##")){
                articleTextHTML = articleTextHTML.replace("##width##", "100%");
            }
            if(articleTextHTML.contains("##height##")){
                articleTextHTML = articleTextHTML.replace("##height##", "500px");
            }

            // The inspect title tag is added last so it sees the finished page for this item.
            articleTextHTML = SharedFunctions.setupChromeInspectJSTitleTag(GI, position, articleTextHTML);
            // A null base address means relative links in the article have no base to resolve
            // against.
            w.loadDataWithBaseURL(null, articleTextHTML, "text/html", "UTF-8", null);
        } else {
            // The body holds the address to load; the summary is for the page layouts above only.
            w.loadUrl(StringEscapeUtils.unescapeHtml(GI.get(position).getHtml_Body()));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    void setupCommentWebview(View itemView) {
        // Comments are loaded only when the page has this view, the "shouldDisplayCommentButton"
        // setting is "1" and the item has a feed id; otherwise the comment view is hidden.
        WebView webViewForComments = (WebView) itemView
                .findViewById(R.id.webviewForComments);
        if (webViewForComments != null) {

            if ("1".equals(prefs.getString("shouldDisplayCommentButton", "0"))){
                webViewForComments.getSettings().setJavaScriptEnabled(true);
                webViewForComments.getSettings().setAllowContentAccess(true);
                webViewForComments.getSettings().setAppCacheEnabled(true);
                webViewForComments.getSettings().setBuiltInZoomControls(false);
                webViewForComments.getSettings().setDomStorageEnabled(true);
                // Every link inside the comments opens in the separate web activity, so the
                // comment view keeps its own page.
                webViewForComments.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent loadInWebView = new Intent(context, WebActivity.class);
                        loadInWebView.putExtra("URLTOLOAD", url);
                        context.startActivity(loadInWebView);
                        return true;
                    }
                });
                // On touch down and up the view takes focus if it lacks it, and returning false
                // lets the web view still process the same touch.
                webViewForComments.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_DOWN:
                                if (!view.hasFocus()) {
                                    view.requestFocus();
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                if (!StringUtils.isStringNullOrEmpty(GI.get(position).getFeed_id())) {

                    String baseCommentUrl = SharedPreferencesUtils.getString(context, "enter2", "baseCommentURL", "");
                    String articleID = GI.get(position).getFeed_id();

                    // Fills the "##articleid##" placeholder of the saved base address with the
                    // feed id; with a base of ".../thread?id=##articleid##" and feed id 123 the
                    // address becomes ".../thread?id=123". An empty base yields an empty address.
                    String url_for_comments_tablet = baseCommentUrl.replace("##articleid##", articleID);

                    webViewForComments.loadUrl(url_for_comments_tablet);
                } else {
                    webViewForComments.setVisibility(View.GONE);
                }
            } else {
                webViewForComments.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops any speech, frees the engine and clears the shared field, so the next speech click has
     * to create and initialize a new engine.
     */
    void stopText() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    private void speakText(final String articleContent){
        // The "textToSpeechRate" setting must hold a number Float can parse; it is scaled by 5, so
        // 0.2 gives the normal rate 1.0 and 0.4 gives 2.0.
        String rate = PSetup.getInstance().get("textToSpeechRate");
        float speedRate = Float.parseFloat(rate);
        textToSpeech.setSpeechRate(speedRate * 5f);
        // The listener is replaced on every call; only onDone acts, and only for the final chunk.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onDone(String s) {
                // Only the last chunk's end releases the engine; the chunks before it are followed
                // by the rest of the queue.
                if ("last".equals(s)) {
                    stopText();
                }
            }

            @Override
            public void onError(String s) {

            }
        });

        // A null article queues nothing, so the engine stays alive until stopText is called
        // elsewhere.
        if(articleContent !=null){
            // Jsoup reduces the HTML to its visible body text, so tags and scripts are not spoken.
            Document doc = Jsoup.parse(articleContent);
            Log.d("D", "checking for this article " + doc.body().text());

            String textToSpeak = doc.body().text();
            StringBuilder sb  = new StringBuilder();

            // The voice language follows the app's language string resource; names other than the
            // six listed fall back to English.
            if (context.getString(R.string.language).equalsIgnoreCase("English")) {
                textToSpeech.setLanguage(Locale.ENGLISH);
            } else if (context.getString(R.string.language).equalsIgnoreCase("Italian")) {
                textToSpeech.setLanguage(Locale.ITALIAN);
            } else if (context.getString(R.string.language).equalsIgnoreCase("German")) {
                textToSpeech.setLanguage(Locale.GERMAN);
            } else if (context.getString(R.string.language).equalsIgnoreCase("French")) {
                textToSpeech.setLanguage(Locale.FRENCH);
            } else if (context.getString(R.string.language).equalsIgnoreCase("Dutch")) {
                Locale locDutch = new Locale("nl", "NL");
                textToSpeech.setLanguage(locDutch);
            } else if (context.getString(R.string.language).equalsIgnoreCase("Spanish")) {
                Locale locSpanish = new Locale("es", "ES");
                textToSpeech.setLanguage(locSpanish);
            } else {
                textToSpeech.setLanguage(Locale.ENGLISH);
            }

            // Text is queued in chunks of 3000 characters
            HashMap<String, String> map = new HashMap<String, String>();
            // Builds chunks of 3000 characters: at each index that is a nonzero multiple of 3000
            // the buffer is queued and cleared before that index's character is added. A 7000
            // character text queues 0–2999 and 3000–5999 as "id" and 6000–6999 as "last".
            for(int i=0;i<textToSpeak.length();i++){
                if(i%3000 == 0 && i!=0){
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                    textToSpeech.speak(sb.toString(),TextToSpeech.QUEUE_ADD, map);
                    sb.delete(0, sb.length());
                }
                // A text of exactly 3000 characters never reaches the flush inside the loop, so it
                // becomes a single "last" chunk.
                sb.append(textToSpeak.charAt(i));
            }

            // The remainder is always queued, even when empty, so an empty text still produces one
            // "last" utterance whose completion releases the engine.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "last");
            textToSpeech.speak(sb.toString(),TextToSpeech.QUEUE_ADD, map);

        }

    }

    /**
     * Speech reads the title, a full stop and the body, all unescaped, so "A &amp; B" becomes "A &
     * B"; markup left in the body is removed later by speakText.
     */
    private String getContentToSpeach(TileItem item) {
        return StringEscapeUtils.unescapeHtml(item.getTitle() + ". " + item.getHtml_Body());
    }

    /**
     * Closes only when the context is a ReadingActivity, passing the page index; any other context
     * makes this do nothing.
     */
    void closeActivityWithResult(int position){
        if(context != null && context instanceof ReadingActivity){
            ((ReadingActivity)context).closeActivity(position);
        }
    }

    private void increaseWebViewFont(WebView w) {
        // Steps the font by 6 up to a cap of 30, then wraps to 10: starting at 16 it goes 22, 28,
        // 30 (28 plus 6 is over 30), then 10, 16 and so on.
        if(fontSize<30){
            if(fontSize+6>30){
                fontSize = 30;
            }else
                fontSize+=6;
        }else
            fontSize = 10;

        if (w != null) {
            w.getSettings().setDefaultFontSize(fontSize);

        }
        // Saves the new size as "defaultWebSize" so pages built later, and the next adapter, start
        // at it.
        SharedPreferencesUtils.setInteger(context, "enter2", "defaultWebSize", fontSize);
    }

    void setupFloatingActionMenu(final View viewItem,
                                 final WebView webView,
                                 int fromDegrees,
                                 int toDegrees,
                                 int radius,
                                 final int position) {
        // Builds the menu for the item at the given position and, only when a menu was built, lets
        // touches on the page's dismiss layer close it.
        FloatingActionMenu menu = prepareCircleMenu(viewItem,
                webView, GI.get(position), fromDegrees, toDegrees, radius, position);
        if (menu != null) {
            setDismissContainer(viewItem, menu);
        }
    }

    private FloatingActionMenu prepareCircleMenu(final View viewItem,
                                                 final WebView webView,
                                                 final TileItem item,
                                                 int fromDegrees,
                                                 int toDegrees,
                                                 int radius,
                                                 final int position) {
        // Returns null when the page has no floating button, in which case no sub buttons or
        // listeners are created.
        FloatingActionMenu menu = null;

        final FloatingActionButton fab = (FloatingActionButton)viewItem.findViewById(R.id.floatingButton);
        if (fab != null) {
            colorButton(fab, R.drawable.plusphone);

            // All sub buttons share one square layout size and padding taken from the tablet
            // radial menu dimensions.
            FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
                    (int) context.getResources().getDimension(R.dimen.radial_menu_image_tablet),
                    (int) context.getResources().getDimension(R.dimen.radial_menu_image_tablet));
            int padding = (int) context.getResources().getDimension(R.dimen.radial_menu_image_tablet_padding);

            ImageView share = new ImageView(context);
            share.setPadding(padding, padding, padding, padding);
            share.setLayoutParams(tvParams);
            share.setBackgroundResource(R.drawable.fab_shadow_filled);
            colorButton(share, R.drawable.menu_share_new_big);

            final ImageView fontChange = new ImageView(context);
            fontChange.setPadding(padding, padding, padding, padding);
            fontChange.setLayoutParams(tvParams);
            fontChange.setBackgroundResource(R.drawable.fab_shadow_filled);
            colorButton(fontChange, R.drawable.menu_fontsize_new);

            final ImageView favorite = new ImageView(context);
            favorite.setPadding(padding, padding, padding, padding);
            favorite.setLayoutParams(tvParams);
            favorite.setBackgroundResource(R.drawable.fab_shadow_filled);
            // The favorite icon starts from the item's saved state and is refreshed each time the
            // menu opens.
            setFavoriteIcon(favorite, Favorites.favorited(item));

            ImageView tts = null;
            if(ttsIsEnable) {
                tts = new ImageView(context);
                tts.setPadding(padding, padding, padding, padding);
                tts.setLayoutParams(tvParams);
                tts.setBackgroundResource(R.drawable.fab_shadow_filled);
                setTextToSpeechIcon(tts, false);
            }

            ImageView comment = null;
            if (SharedFunctions.shouldDisplayCommentButton(context)) {
                comment = new ImageView(context);
                comment.setPadding(padding, padding, padding, padding);
                comment.setLayoutParams(tvParams);
                comment.setBackgroundResource(R.drawable.fab_shadow_filled);
                colorButton(comment, R.drawable.comment);
            }

            // Sub buttons are added in a fixed order, font size, favorite and share, then speech
            // and comment when present, which sets their order around the arc between the given
            // start and end angles.
            FloatingActionMenu.Builder menuBuilder =
                    (new FloatingActionMenu.Builder(RSSActivity.getInstance()))
                            .attachTo(fab)
                            .setStartAngle(fromDegrees)
                            .setEndAngle(toDegrees)
                            .setRadius(radius)
                            .addSubActionView(fontChange)
                            .addSubActionView(favorite)
                            .addSubActionView(share);

            if(ttsIsEnable) {
                menuBuilder.addSubActionView(tts);
            }

            if (comment != null) {
                menuBuilder.addSubActionView(comment);
            }

            // The listeners below are attached after build, so they work against the built menu
            // and the final button set.
            menu = menuBuilder.build();

            final ImageView finalTts = tts;
            menu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
                @Override
                public void onMenuOpened(FloatingActionMenu floatingActionMenu) {

                    // Icons are refreshed on open because the favorite state or speech state may
                    // have changed while the menu was closed.
                    if (item != null) {
                        setFavoriteIcon(favorite, Favorites.favorited(item));
                    }

                    if (finalTts != null) {
                        setTextToSpeechIcon(finalTts, textToSpeech != null && textToSpeech.isSpeaking());
                    }

                    // Showing the dismiss layer on open lets a touch outside the buttons close the
                    // menu through setDismissContainer.
                    View dismissContainer = viewItem.findViewById(R.id.rlyDismissContainer);
                    if (dismissContainer != null) {
                        dismissContainer.setVisibility(View.VISIBLE);
                    }

                    // The plus button spins about its center from 0 to 405 degrees, and fill-after
                    // keeps it at the final angle, 45 degrees visually; the close animation starts
                    // from 45 so the two connect.
                    RotateAnimation rotate = new RotateAnimation(0.0f, 405.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setFillAfter(true);
                    rotate.setInterpolator(new OvershootInterpolator());
                    rotate.setDuration(400);
                    fab.startAnimation(rotate);
                }

                @Override
                public void onMenuClosed(FloatingActionMenu floatingActionMenu) {
                    View dismissContainer = viewItem.findViewById(R.id.rlyDismissContainer);
                    if (dismissContainer != null) {
                        dismissContainer.setVisibility(View.GONE);
                    }

                    // On close the button turns from 45 back to -90 degrees and stays there.
                    RotateAnimation rotate = new RotateAnimation(45.0f, -90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setFillAfter(true);
                    rotate.setInterpolator(new OvershootInterpolator());
                    rotate.setDuration(400);
                    fab.startAnimation(rotate);
                }
            });

            final FloatingActionMenu finalMenu = menu;
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing starts before the menu closes, and the share hook is called last
                    // with the item at the given position.
                    SharedFunctions.setupSocialShare(context, GI.get(position));
                    finalMenu.close(true);

                    onShareClicked(viewItem, GI.get(position));
                }
            });

            if (tts != null) {
                tts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // With no engine yet, one is created; the item is spoken and the icon
                        // turned on only after a successful initialization, since the engine
                        // cannot speak before onInit.
                        if(textToSpeech == null) {
                            textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                                @Override
                                public void onInit(int status) {
                                    if (status != TextToSpeech.ERROR) {
                                        speakText(getContentToSpeach(item));
                                        setTextToSpeechIcon((ImageView) v, true);
                                        onTtsClicked(viewItem, GI.get(position), true);
                                    }
                                }
                            });
                        } else {
                            // Holds the state after the toggle: true when speech was idle and is
                            // being started, false when it was speaking and is being stopped.
                            boolean isSpeaking = !textToSpeech.isSpeaking();
                            if(textToSpeech.isSpeaking()){
                                stopText();
                                setTextToSpeechIcon((ImageView) v, false);
                            } else {
                                speakText(getContentToSpeach(item));
                                setTextToSpeechIcon((ImageView) v, true);
                            }

                            onTtsClicked(viewItem, GI.get(position), isSpeaking);
                        }
                        // The menu is closed right away on every speech click, without waiting for
                        // the engine to initialize.
                        finalMenu.close(true);
                    }
                });
            }

            fontChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The font hook gets the size after the step, for example 22 when it was 16.
                    increaseWebViewFont(webView);
                    onFontChangeClicked(viewItem, GI.get(position), fontSize);
                }
            });

            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Toggles the saved favorite by reading the current state first; the icon and
                    // the hook both get the new state, so an item that was not a favorite reports
                    // true.
                    boolean isFavorite = Favorites.favorited(item);
                    if (isFavorite) {
                        Favorites.deleteFavorite(item);
                    } else {
                        Favorites.putFavorite(item);
                    }
                    setFavoriteIcon((ImageView)v, !isFavorite);
                    onFavoriteClicked(viewItem, GI.get(position), !isFavorite);
                    finalMenu.close(true);
                }
            });


            if (comment != null) {

                comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Without a network only a short notice is shown; with one, the comment
                        // activity gets the feed id and the item's source address.
                        if (!Utils.isNetworkAvailable(context)) {
                            Toast.makeText(
                                    context,
                                    "No Connectivity, please check connection to view and post comments",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Intent janrainIntent = new Intent(context,
                                    janrainWebViewActivity.class);
                            janrainIntent.putExtra("articleID", GI.get(position).getFeed_id());
                            janrainIntent.putExtra("URLTOLOAD", GI.get(position).getSource());
                            context.startActivity(janrainIntent);
                        }
                        // The comment hook is called in both cases, whether the comment page
                        // opened or not.
                        onCommentClicked(viewItem, GI.get(position));
                    }
                });
            }

        }

        return menu;
    }

    private void setTextToSpeechIcon(ImageView v, boolean on) {
        // Speech icons are tinted like every other menu button, on or off according to the flag.
        colorButton(v, on ? R.drawable.menu_tts_on_new_big : R.drawable.menu_tts_off_new_big);
    }

    private void setFavoriteIcon(ImageView v, boolean on) {
        // Custom icons replace the default stars only when both ids are set; with just one set,
        // the stars are still used.
        if (favoriteIconOnDrawableId != null && favoriteIconOffDrawableId != null) {
            colorButton(v, on ? favoriteIconOnDrawableId : favoriteIconOffDrawableId);
        } else {
            colorButton(v, on ? R.drawable.ic_star_black_48dp : R.drawable.ic_star_border_black_48dp);
        }
    }

    private void setDismissContainer(View itemView, final FloatingActionMenu menu) {
        ViewGroup dismissContainer = (ViewGroup) itemView.findViewById(R.id.rlyDismissContainer);
        if (dismissContainer != null) {
            // Any touch while the menu is open closes it; false is returned either way so the
            // touch still reaches the views below.
            dismissContainer.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (menu.isOpen()) {
                        menu.close(true);
                        return false;
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Gives the button the fixed light background tint and an icon recolored with the app's
     * support color.
     */
    void colorButton(ImageButton btn, int drawableId) {
        if (btn != null) {
            ColorUtils.tintImageButtonColor(btn, ACTION_BUTTON_BACKGROUND);
            final Drawable coloredDrawable = ColorUtils.changeDrawableColor(
                    context, drawableId, SharedFunctions.getSupportColor(context));
            btn.setImageDrawable(coloredDrawable);
        }
    }

    /**
     * Same tinting for plain image views; an ImageButton argument picks the overload above because
     * it is the more specific type.
     */
    private void colorButton(ImageView btn, int drawableId) {
        if (btn != null) {
            ColorUtils.tintImageButtonColor(btn, ACTION_BUTTON_BACKGROUND);
            final Drawable coloredDrawable = ColorUtils.changeDrawableColor(
                    context, drawableId, SharedFunctions.getSupportColor(context));
            btn.setImageDrawable(coloredDrawable);
        }
    }

    /**
     * Must be called before the menu is built or opened to take effect, and only together with the
     * off id.
     */
    void setFavoriteIconOnDrawableId(Integer favoriteIconOnDrawableId) {
        this.favoriteIconOnDrawableId = favoriteIconOnDrawableId;
    }

    void setFavoriteIconOffDrawableId(Integer favoriteIconOffDrawableId) {
        this.favoriteIconOffDrawableId = favoriteIconOffDrawableId;
    }

    /**
     * Empty hook; it runs after sharing has started and the menu has closed, so subclasses can
     * override it to react.
     */
    void onShareClicked(View viewItem, TileItem item) {

    }

    /**
     * Empty hook; isSpeaking is true when speech was just started and false when it was stopped.
     */
    void onTtsClicked(View viewItem, TileItem item, boolean isSpeaking) {

    }

    /**
     * Empty hook; isFavorite is the state after the toggle was saved.
     */
    void onFavoriteClicked(View viewItem, TileItem item, boolean isFavorite) {

    }

    /**
     * Empty hook; fontSize is the new size already applied and saved.
     */
    void onFontChangeClicked(View viewItem, TileItem item, int fontSize) {

    }

    /**
     * Empty hook, called after any comment click, whether or not a network was available.
     */
    void onCommentClicked(View viewItem, TileItem item) {

    }
}
