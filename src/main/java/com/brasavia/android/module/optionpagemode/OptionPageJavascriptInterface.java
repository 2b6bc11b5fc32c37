/*
 * Bridges page JavaScript to the app: a WebView exposes an instance as an object whose annotated
 * methods the page can call to show a short toast or to close the option page. Closing hops to the
 * UI thread, because bridge methods are called on a WebView background thread.
 */
package com.brasavia.android.module.optionpagemode;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brasavia.android.BrasaVia;

//// CLASS TO CONNECT JAVASCRIPT FOR OPTION PAGE
public class OptionPageJavascriptInterface {
    Context mContext;

    /**
     * Instantiate the interface and set the context
     */
    OptionPageJavascriptInterface(Context c) {
        mContext = c;
    }


    @JavascriptInterface
    public void showToast(String toast){
        Toast.makeText( mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does no mode switch of its own; it only runs the same close path as
     * closeOptionPageModeOffline.
     */
    @JavascriptInterface
    public void xc_switchToGmode() {
        Log.d("D", "Alex Response test switch to gmode");
        closeOptionPageModeOffline();
        return;
    }

    @JavascriptInterface
    public void closeOptionPageModeOffline() {
        Log.d("D", "Alex Response test switch to gmode closeOptionPageModeOffline");
        BrasaVia.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                // The flag is raised only around the "close" resize call and lowered again right
                // after it.
                BrasaVia.getInstance().resizeFragments = true;
                BrasaVia.getInstance().resizeFragments("close", false);
                BrasaVia.getInstance().resizeFragments = false;
            }
        });
    }
}
