/*
 * Configures a WebView that shows one advertisement tile and loads that tile's HTML into it. The
 * constructor stores the context and sets up the view straight away. Setup applies the view
 * settings and installs a client that centres page text and sends every link out of the view. It
 * also posts a task that sizes and loads the banner once. Sizing either sets an initial zoom from
 * a known advert size or writes the view's own size into placeholders in the HTML.
 */
package com.telsavio.gridview.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.library.utilities.AdUtilities;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.HashMap;

class RSSActivityAdapterWebViewManager {

    private Context context;

    /**
     * Cleared after the first posted load, so this instance loads the banner HTML at most once.
     */
    private boolean canLoadBanner = true;

    private static final String TAG = "RSS.ADAPTER.WEB.VIEW";

    /**
     * Constructor for an instance of this object.
     */
    RSSActivityAdapterWebViewManager(Context context, final TileItem item, WebView webView) {
        this.context = context;
        setUpWebView(webView, item);
    }

    private void setUpWebView(final WebView webView, final TileItem item) {
        webView.getSettings().setJavaScriptEnabled(true);
        // The call is wrapped so that a platform without setAllowContentAccess only logs the
        // NoSuchMethodError, and setup carries on.
        try {
            webView.getSettings().setAllowContentAccess(true);
        } catch (NoSuchMethodError ex) {
            Log.d(TAG, "NO SUCH METHOD");
        }
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished page, including the banner load itself, and centres the
                // body text by running script through a javascript: URL.
                String command = "javascript: ( function(){document.body.style.textAlign = 'center';})()";
                view.loadUrl(command);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                // Web URLs without a native protocol open in WebActivity, with the URL passed
                // under the "URLTOLOAD" extra. Anything else goes to the system as a browsable
                // ACTION_VIEW.
                if (StringUtils.isUrl(url) && !StringUtils.containsNativeProtocol(url)) {
                    Intent loadInWebView = new Intent(context, WebActivity.class);
                    loadInWebView.putExtra("URLTOLOAD", url);
                    context.startActivity(loadInWebView);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Any "&xhttp" text is removed first. Component and selector are cleared so
                    // the system picks the handler from the data alone.
                    i.setData(Uri.parse(url.replace("&xhttp", "")));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    i.setSelector(null);
                    // When no installed app handles the link, it is logged and dropped instead of
                    // thrown.
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        Log.d(TAG, "NO ACTIVITY FOR URL");
                    }
                }

                // Returning true stops the banner WebView itself from navigating away.
                return true;
            }
        });

        // Posted rather than run inline, so the width and height read during sizing are taken
        // after construction instead of at once.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (canLoadBanner) {
                    scaleAndLoadBanner(webView, item);
                    canLoadBanner = false;
                }
            }
        });
    }

    private void scaleAndLoadBanner(WebView webView, TileItem item) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String htmlBody = item.getHtml_Body();
        // Scaling applies only when neither placeholder is present. If either one appears, the
        // view size is written into the HTML instead.
        if (!htmlBody.contains("##width##") && !htmlBody.contains("##height##")) {
            int width;
            int height;
            if (item.getByline().contains(",") && item.getCategory().equals("7777")) {
                // The byline holds the advert size as "width,height"
                String[] split = item.getByline().split(",");
                // Example: a byline of "320,50" gives width 320 and height 50. A part that is not
                // an integer makes parseInt throw.
                width = Integer.parseInt(split[0]);
                height = Integer.parseInt(split[1]);
                webView.setInitialScale(AdUtilities.getScaleAboutSize(width, height, webView.getWidth(), webView.getHeight()));
            } else {// No size given, so scale for a 300x250 banner
                webView.setInitialScale(AdUtilities.getScaleAboutSize(300f, 250f, webView.getWidth(), webView.getHeight()));
            }
        } else { // fill the ## size placeholders from the view's dimensions
            HashMap<String, Integer> gxHeader = AdUtilities.getAdvertisementSizeParams(webView.getWidth(), webView.getHeight(), dm.density);
            if (htmlBody.contains("##width##"))
                htmlBody = htmlBody.replace("##width##", "" + (gxHeader.get("w") - 8));
            if (htmlBody.contains("##height##"))
                htmlBody = htmlBody.replace("##height##", "" + (gxHeader.get("h") - 8));
        }

        // Loaded with a base URL so that relative links and resources in the HTML resolve against
        // it, as text/html with an empty history URL.
        webView.loadDataWithBaseURL("http://www.google.com", htmlBody, "text/html", null, "");
    }

}
