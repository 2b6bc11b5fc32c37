/*
 * Shows one of two option screens in a fragment, chosen by the page name given to newInstance. Any
 * name other than null or "Connectivity" is loaded as a file from the app's local storage into a
 * WebView that has JavaScript, DOM storage and a bridge object named "parent" whose methods can
 * close the page. Otherwise it inflates a native screen with three network buttons, which store
 * their code in the shared app object, and a spinner whose position is saved in preferences. Both
 * screens close by asking the shared app object, on the UI thread, to resize its fragments with
 * "close".
 */
package com.brasavia.android.module.optionpagemode;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;

import java.io.File;

public class OptionPageModeOffline extends Fragment {

    /**
     * Context of the hosting activity, set in onCreateView and used for resources, the bridge
     * object and the spinner adapter.
     */
    private Context mContext;
    /**
     * Root of whichever layout onCreateView inflated; getOfflineViews looks up its children, so it
     * must be set first.
     */
    View inflated;
    /**
     * Shared preferences taken from the app object; holds the "limitToStore" spinner position.
     */
    SharedPreferences nmPrefs;

    TextView networkTitle;
    ImageButton wifiSetting;
    ImageButton edgeSetting;
    ImageButton mobileSetting;
    TextView currentModeDescription;
    Spinner numberEditionsToStoreSpinner;
    TextView numberEditionsToStoreText;
    Button optionPageOkButtonText;

    /**
     * The page name travels in the arguments bundle, not a field, so it survives the system
     * recreating the fragment and reaches onCreateView through getArguments.
     */
    public static final OptionPageModeOffline newInstance(String offlinePageToLoad) {
        OptionPageModeOffline f = new OptionPageModeOffline();
        Bundle bdl = new Bundle(1);
        bdl.putString("offlinePageToLoad", offlinePageToLoad);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Context c = this.getActivity();
        mContext = c;
        // A missing key (null) or "Connectivity" selects the native screen; any other value is
        // treated as a file name under local storage.
        String offlinePageToLoad = getArguments().getString("offlinePageToLoad");

        if((offlinePageToLoad != null) && !offlinePageToLoad.equals("Connectivity") ) {
            inflated = inflater.inflate(R.layout.activity_optionpage_offline_webview, container, false);
            WebView mOfflineWebView = (WebView) inflated.findViewById(R.id.offlineWebView);

            offlinePageToLoad = getArguments().getString("offlinePageToLoad");
            Log.d("D", "Alex Debug OfflinePageToLoad = " + offlinePageToLoad);

            Log.d("D", "Alex Debug OfflinePageToLoad = " + offlinePageToLoad);

            // Remote inspection of the WebView is switched on only on KitKat or later, where the
            // static call exists, and only when the app is flagged debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            WebSettings offlineSettings = mOfflineWebView.getSettings();
            offlineSettings.setJavaScriptEnabled(true);
            offlineSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // BASE OF LOCAL STORAGE DB
            offlineSettings.setDatabaseEnabled(true);
            offlineSettings.setDomStorageEnabled(true);
            offlineSettings.setAppCacheEnabled(true);

            offlineSettings.setSupportZoom(false);
            offlineSettings.setLoadWithOverviewMode(true);
            offlineSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            mOfflineWebView.setVerticalScrollBarEnabled(true);
            mOfflineWebView.setHorizontalScrollBarEnabled(false);

            // INTERFACE FROM ANDROID TO JAVASCRIPT
            mOfflineWebView.addJavascriptInterface(new OptionPageJavascriptInterface(mContext), "parent");

            mOfflineWebView.setWebViewClient(new WebViewClient() {


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)  {

                    Log.d("D", "Alex Response test shouldOverrideUrlLoading url = " + url);

                    // Any exception, for example from a null url, is printed and falls through to
                    // return false.
                    try {
                        if (url.startsWith("local")) {
                            String currentUrl = view.getUrl();
                            if (currentUrl != null && currentUrl.startsWith("file://")) {
                                BrasaVia.getInstance().handleLocal(url);
                            }
                            // Returns true even when handleLocal was skipped, so a "local" link
                            // never loads as an ordinary URL.
                            return true;
                        }
                        else if (url.startsWith("http")) {
                            view.loadUrl(url);
                            return true;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return false;
                }
            });
            String localFileLocation = BrasaVia.getInstance().localStorage + File.separator + offlinePageToLoad;

            mOfflineWebView.loadUrl("file://" + localFileLocation);
            return inflated;
        } else {

            inflated = inflater.inflate(R.layout.activity_optionpage_offline, container, false);
            // Preferences must be set here, before the spinner setup below reads "limitToStore".
            nmPrefs = BrasaVia.getInstance().brasaViaSharedPreferences;

            // Fills the view fields from the native layout; every later step in this branch
            // dereferences them.
            getOfflineViews();

            networkTitle.setText(mContext.getResources().getString(R.string.network));
            // The current network code decides which button is drawn as on when the screen opens.
            final int currentNetworkOffline = BrasaVia.getInstance().network;

            labelConnectivity(currentNetworkOffline);
            // Each button repaints the three buttons, writes its code into the app object's
            // network field and passes the same code to changeNetwork: mobile is 0, edge 1, wifi
            // 2.
            mobileSetting.setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labelConnectivity(0);
                    BrasaVia.getInstance().network = 0;
                    BrasaVia.changeNetwork(0);
                }
            });
            edgeSetting.setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labelConnectivity(1);
                    BrasaVia.getInstance().network = 1;
                    BrasaVia.changeNetwork(1);
                }
            });
            wifiSetting.setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labelConnectivity(2);
                    BrasaVia.getInstance().network = 2;
                    BrasaVia.changeNetwork(2);
                }
            });

            // Spinner entries come from the limit_array resource, so stored positions refer to
            // that array's order.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    mContext, R.array.limit_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            numberEditionsToStoreSpinner.setAdapter(adapter);
            numberEditionsToStoreText.setText(mContext.getResources().getString(R.string.limitLabel));
            // OFFLINE PAGE -  List of number of editions to store "Default" : 2,
            int NumberToStore = nmPrefs.getInt("limitToStore",2);
            // The stored value is a spinner position, not a count: the default 2 selects the third
            // entry of limit_array, whatever its label says.
            numberEditionsToStoreSpinner.setSelection(NumberToStore);

            numberEditionsToStoreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {
                    Log.d("D", "Alex Network Debug update limitToStore = " + pos);
                    // Saves the chosen 0-based position under "limitToStore"; apply updates the
                    // in-memory preferences at once and writes to disk asynchronously.
                    SharedPreferences.Editor editor = nmPrefs.edit();
                    editor.putInt("limitToStore", pos);
                    editor.apply();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The OK button closes through the same UI-thread resize path that the bridge object
            // uses.
            optionPageOkButtonText.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeOptionPageModeOffline();
                }
            });

            return inflated;
        }
    }

    /**
     * Called once after the native layout is inflated, before labelConnectivity or any listener
     * touches these fields.
     */
    private void getOfflineViews() {
        networkTitle = (TextView) inflated.findViewById(R.id.networkTitle);
        wifiSetting = (ImageButton) inflated.findViewById(R.id.wifiSetting);
        edgeSetting = (ImageButton) inflated.findViewById(R.id.edgeSetting);
        mobileSetting = (ImageButton) inflated.findViewById(R.id.mobileSetting);

        currentModeDescription = (TextView) inflated.findViewById(R.id.currentModeDescription);

        numberEditionsToStoreSpinner = (Spinner) inflated.findViewById(R.id.numberEditionsToStoreSpinner);
        numberEditionsToStoreText = (TextView) inflated.findViewById(R.id.numberEditionsToStoreText);
        optionPageOkButtonText = (Button) inflated.findViewById(R.id.optionPageOkButtonText);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // NETWORK
    private void labelConnectivity(int newConnectivity)
    {

        // Only the chosen mode gets its "on" drawable and its description text; a code other than
        // 0, 1 or 2 leaves all four views as they were.
        switch (newConnectivity) {
            case 0:
                wifiSetting.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.wifi_off));
                edgeSetting.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edge_off));
                mobileSetting.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mobile_on));
                currentModeDescription.setText(mContext.getResources().getString(R.string.connection_0_description));
                break;
            case 1:
                wifiSetting.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.wifi_off));
                edgeSetting.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edge_on));
                mobileSetting.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mobile_off));
                currentModeDescription.setText(mContext.getResources().getString(R.string.connection_1_description));
                break;
            case 2:
                wifiSetting.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.wifi_on));
                edgeSetting.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.edge_off));
                mobileSetting.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mobile_off));
                currentModeDescription.setText(mContext.getResources().getString(R.string.connection_2_description));
                break;
        }

    }

    /**
     * Posts to the UI thread because the resize is done by the app's activity; the shared
     * resizeFragments flag is set to true before the "close" resize is requested.
     */
    public void closeOptionPageModeOffline()
    {
        BrasaVia.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                BrasaVia.getInstance().resizeFragments = true;
                BrasaVia.getInstance().resizeFragments("close", false);
            }
        });
    }
}
