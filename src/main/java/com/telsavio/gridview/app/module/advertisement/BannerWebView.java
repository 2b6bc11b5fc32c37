package com.telsavio.gridview.app.module.advertisement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.telsavio.gridview.app.WebActivity;
import com.telsavio.gridview.library.utilities.StringUtils;

/**
 * A banner whose content is a web page loaded from a URL. Like BannerPublisherAd it starts hidden
 * and is shown once the page has loaded; a failed load hides it and marks the error. A tap on a
 * link opens it in WebActivity (or the matching app for other schemes).
 */
public class BannerWebView extends Banner<WebView> {

    private WebView webView;
    private String url;
    private boolean loadFailed;

    BannerWebView(Context context, String url, BannerLoadListener listener) {
        super(listener);
        this.url = StringUtils.addProtocolDefault(url);
        init(context);
    }

    protected void init(final Context context) {
        webView = new WebView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, android.graphics.Bitmap favicon) {
                loadFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Reported for the banner page itself only, not for a missing image inside it.
                loadFailed = true;
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                setError(loadFailed);
                webView.setVisibility(loadFailed ? View.GONE : View.VISIBLE);
                if (getListener() != null)
                    getListener().onLoadFinish(isError());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String linkUrl) {
                Intent intent;
                if (StringUtils.isUrl(linkUrl) && !StringUtils.containsNativeProtocol(linkUrl)) {
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("URLTOLOAD", linkUrl);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl.replace("&xhttp", "")));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Loading begins as soon as the banner is constructed, as for the publisher banner.
        webView.loadUrl(this.url);
    }

    @Override
    public WebView getView() {
        return webView;
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
