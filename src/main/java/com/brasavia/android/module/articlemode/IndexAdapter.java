/*
 * Builds list rows for IndexItem entries in three kinds: header rows, plain item rows, and a
 * "SPECIAL SECTION" row that hosts a WebView. That WebView loads a page from BrasaVia, and when
 * the page finishes it reports its body height through the JavaScript bridge named "MyApp" to
 * resize. resize drops the last list item and, for a positive height, appends a new special item
 * and stores the height. The next getView then sizes the WebView from the stored height instead of
 * adding the bridge again. mLevel picks between "first"-level rows showing section and page number
 * and other rows showing the title.
 */
package com.brasavia.android.module.articlemode;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.OptionPage;
import com.brasavia.android.module.object.IndexItem;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.ArrayList;

public class IndexAdapter extends ArrayAdapter<IndexItem> {
	/**
	 * Same list object handed to the ArrayAdapter superclass, so changes made in resize are what
	 * notifyDataSetChanged reports.
	 */
	private Activity mContext;
	private ArrayList<IndexItem> mIndexItems;
	private String mLevel = "";
    /**
     * Holds the WebView of the most recently built special row.
     */
    WebView wv;
    /**
     * Height reported by the page, before density scaling; 0 means not yet measured.
     */
    private int heightSpecialSection = 0;

	public IndexAdapter(Activity context, ArrayList<IndexItem> indexItems,String level) {
		super(context, R.layout.module_activity_index_item, indexItems);
		mContext = context;
		mIndexItems = indexItems;
		mLevel = level;
        String localStorage = BrasaVia.getInstance().localStorage;
    }

    /**
     * Called from JavaScript off the UI thread, so the list change and notifyDataSetChanged are
     * posted to the UI thread. A height of 0 or less only removes the last item.
     */
    @JavascriptInterface
    public void resize(final float height) {
        BrasaVia.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                mIndexItems.remove(mIndexItems.size()-1);
                if(height > 0){
                    IndexItem i = new IndexItem();
                    i.setType("SPECIAL SECTION");
                    mIndexItems.add(i);
                    // The float is truncated, for example 412.7 becomes 412.
                    heightSpecialSection = (int) (height);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns on JavaScript, which the resize bridge needs, plus DOM storage, database and file
     * access. Remote debugging is enabled only on API 19 and above and only in a debuggable build.
     * LOAD_NO_CACHE makes every load go to the network rather than the cache.
     */
    public void setupWebview(WebView w){
        WebSettings webViewSettings = w.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        w.setVerticalScrollBarEnabled(false);
        w.setHorizontalScrollBarEnabled(false);
    }

	@NonNull
	@Override
	public View getView(int position, View position_view, @NonNull ViewGroup parent) {
		LayoutInflater inflater = mContext.getLayoutInflater();
		View rowView;
        if(mIndexItems.get(position).getType()!=null && mIndexItems.get(position).getType().equals("SPECIAL SECTION")){
            rowView= inflater.inflate(R.layout.special_index_item, null);
            wv = rowView.findViewById(R.id.webviewIndex);

            setupWebview(wv);
            wv.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        if (url.startsWith("local")) {
                            OptionPage.HandleLocalUrl.dispatch(view,url);
                        }
                        else if (url.startsWith("http")) {
                            if(StringUtils.isUrl(url)) {
                                String localUrl = "local://xc_openBrowser?url=" + url ;
                                BrasaVia.getInstance().handleLocal(localUrl);
                            }
                        }
                        else {
                            return false;
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                // Sends the body height to MyApp.resize. This reaches the adapter only if the
                // bridge was added, which happens only while no height is stored.
                public void onPageFinished(final WebView view, final String url) {
                    view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                    super.onPageFinished(view, url);
                }
            });
            // Once a height is known, the WebView gets that height times screen density, e.g. 400
            // at density 2.0 gives 800 pixels. The bridge is then not added, so the finished page
            // finds no MyApp object and no further resize follows.
            if(heightSpecialSection>0){
                wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (heightSpecialSection*mContext.getResources().getDisplayMetrics().density)));
            } else {
                wv.addJavascriptInterface(this, "MyApp");
            }
            wv.loadUrl(BrasaVia.getInstance().getIndexSpecialUrl("1"));
        }
        else {
            if (mIndexItems.get(position).isHeader()) {
                rowView = inflater.inflate(R.layout.module_activity_index_custom_header, null);
            } else {
                rowView = inflater.inflate(R.layout.module_activity_index_item, null);
            }
            String section, page, title;
            // Html.fromHtml turns markup and entities into plain text; if any of the three calls
            // throws, all three raw strings are used instead.
            try {
                 section = String.valueOf(Html.fromHtml(mIndexItems.get(position).getSection()));
                 page = String.valueOf(Html.fromHtml(mIndexItems.get(position).getPage()));
                 title = String.valueOf(Html.fromHtml(mIndexItems.get(position).getTitle()));
            } catch (Exception e) {
                section = mIndexItems.get(position).getSection();
                page = mIndexItems.get(position).getPage();
                title = mIndexItems.get(position).getTitle();
            }

            TextView sectionName = rowView.findViewById(R.id.indexItemSection);
            TextView pageNumber = rowView.findViewById(R.id.indexItemPageNumber);

            // "first"-level rows show a bullet, the trimmed section and the normalized page
            // number. Other levels show the title, underlined after normalizePage for headers, and
            // clear the page number.
            if (mLevel.equals("first")) {
                sectionName.setText("\u2022" + section.trim());
                pageNumber.setText(BrasaVia.getInstance().normalizePage(page));
            } else {
                if (mIndexItems.get(position).isHeader()) {
                    sectionName.setText(Html.fromHtml("<u>"+BrasaVia.getInstance().normalizePage(title) + "</u>"));
                } else {
                    sectionName.setText("\u2022" + title);
                }

                pageNumber.setText("");
            }
        }

		return rowView;
	}
}
