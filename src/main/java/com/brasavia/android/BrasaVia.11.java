package com.brasavia.android;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.LoginManager;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.comscore.analytics.comScore;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.module.Feedback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.UserSettings;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.library.dialog.DialogButton;
import com.telsavio.gridview.library.dialog.DialogUtils;
import com.telsavio.gridview.library.listener.OnAlertButtonClickListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    AQuery aq;
    private String behaviour;
    public Context mContext;
    public DatabaseHandler mDatabaseHandler;
    Calendar dateOnPause;
    RelativeLayout midResView;
    Intent optionPageIntent;
    public String currentIssuePath;
    public String editionFromSetIssuePath;
    public String issueFromSetIssuePath;
    private String optionPageTabToOpen;
    public static WebView myWebView;
    public SharedPreferences prefs;
    Boolean comScoreEnabled = false;
    String version = "";
    String serverName;
    String[] pages = {};
    int numSlots = 6;
    boolean indexLoaded = false;
    HashMap<String, Integer> translateId = new HashMap<>();

    public ImageView imgSpecialSections;

    public String localStorage;

    public StartupViewController myStartupViewController = null;

    public String applicationId;
    private Boolean disableSplash;
    Boolean iabEnabled;
    String iabPublicKey;

    public boolean haltJSConfirm;

    public SharedPreferences brasaViaSharedPreferences;

    public boolean shareDialogOpen;

    public boolean resizeFragments;

    public UserSettings userSettings;
    public UserSettings optionPageUserSettings;
    public boolean offline;

    int webViewWidth, webViewHeight;

    BroadcastReceiver networkListener;

    @SuppressLint("NewApi")
    private void handleExtra2(String aURL) {
        Log.d("NEWS_MEMORY", "handleExtra2 2 url = " + aURL);
        String stringParams = aURL.substring(aURL.indexOf("?") + 1);
        Log.d("NEWS_MEMORY", "handleExtra2 2 stringParams = " + stringParams);
        HashMap<String, String> params = StringUtils.getParams(stringParams);
        try {
            String pageIdString = params.get("pageid");
            String extralinks = params.get("extralinks");
            Log.d("NEWS_MEMORY", "handleExtra2 2 extralinks = " + extralinks);
            if (pageIdString != null && extralinks != null) {
                Log.d("NEWS_MEMORY", "handleExtra2 3");
                int pageId = translateId.get(pageIdString);
                Log.d("NEWS_MEMORY", "handleExtra2 4 pageId = " + pageId);
                if (pageId < pages.length) {
                    Log.d("NEWS_MEMORY", "handleExtra2 5");
                    PageView pw = (PageView) midResView.findViewById(pageId % numSlots);
                    Log.d("NEWS_MEMORY", "handleExtra2 6 pageView = " + pw.pageId);
                    if (pw.pageId == pageId) {
                        Log.d("NEWS_MEMORY", "handleExtra2 7");
                        Log.d("NEWS_MEMORY", "handleExtra2 2 calling pageView.handleExtra");
                        pw.handleExtra2(extralinks, currentIssuePath, pageIdString, "", "");
                    } else {
                        Log.d("NEWS_MEMORY", "handleExtra2 6 pageView != pageId");
                    }
                }
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "handleExtra2 2 error e = " + e);
            e.printStackTrace();
        }

        if (!haltJSConfirm) {
            String lun = params.get("lun");
            String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
            executeJavascript(confirm);
        }
    }

    private void indexLoaded() {
        indexLoaded = true;
        if (!disableSplash) {
            hideStartupView();
            myStartupViewController.requestLayout();
            hideMidResView();
        }
        myWebView.invalidate();


        DisplayMetrics myDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);

        webViewWidth = myWebView.getMeasuredWidth();
        webViewHeight = myWebView.getMeasuredHeight();

        String script = "xc_configurationChanged(" + myWebView.getMeasuredWidth() + ", " + myWebView.getMeasuredHeight() + ", \"" + BrasaViaUtil.getOrientation() + "\");";
        executeJavascript(script);
        myWebView.requestLayout();

        hybridUpdated();
    }

    private void hideMidResView() {

        try {
            RelativeLayout scene_layout = (RelativeLayout) findViewById(R.id_2.scene_layout);

            if (scene_layout != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scene_layout.getLayoutParams();
                lp.width = 0;
                lp.height = 0;
                lp.leftMargin = 0;
                lp.topMargin = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void containsCustomIndex() {
        String lastIssue = prefs.getString("last_issue", "");
        mDatabaseHandler.checkIfCustomIndex(lastIssue);
    }

    public boolean containsSpecialSections;

    //check if the current edition contains special sections so we show the corresponding tab
    public void containsSpecialSection() {

        if (!this.editionFromSetIssuePath.equals("") && !this.issueFromSetIssuePath.equals("")) {
            SharedVariables.sizeThumbnail = 0;
            String indexSpecialUrl = getIndexSpecialUrl("0");
            aq.ajax(indexSpecialUrl, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String html, AjaxStatus status) {

                    if (status.getCode() == 200 && html.contains("<!-- Special Section -->")) {
                        containsSpecialSections = true;
                        if (imgSpecialSections != null && imgSpecialSections.getParent() != null)
                            ((View) imgSpecialSections.getParent()).setVisibility(View.VISIBLE);
                        SharedPreferencesUtils.setBoolean(getApplicationContext(), "enter2", "containSupplements", true);
                    } else {
                        containsSpecialSections = false;
                        SharedPreferencesUtils.setBoolean(getApplicationContext(), "enter2", "containSupplements", false);

                        if (!SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "isInSpecialSection")) {
                            if (imgSpecialSections != null && imgSpecialSections.getParent() != null)
                                ((View) imgSpecialSections.getParent()).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    public void hideShowBackButtonFromSpecilaSection() {
        RelativeLayout specialSectionBackButtonContainer = (RelativeLayout) findViewById(R.id_2.specialSectionBackButtonContainer);
        if (specialSectionBackButtonContainer != null) {
            specialSectionBackButtonContainer.setVisibility(SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "isInSpecialSection") ? View.VISIBLE : View.GONE);
        }
    }

    public void backToMainEditionFromSpecialSection(View v) {
        executeJavascript("try{ hybrid_openParentEdition(); }catch(err){ console.log(err); }");
    }

    protected void intentOptionPage(String aURL) {

        Intent intent = new Intent(this, OptionPage.class);

        SharedVariables.shouldSetTriggerFlag = false;

        if (!StringUtils.isStringNullOrEmpty(optionPageTabToOpen)) {
            aURL = aURL.replaceFirst("\\/[a-zA-Z_a-zA-Z]*\\.php\\?", "/" + optionPageTabToOpen + "?");
            optionPageTabToOpen = "";
        }
        try {
            String url;
            try {
                url = "http://" + URLDecoder.decode(aURL, Charset.defaultCharset().displayName());
            } catch (Exception e1) {
                url = "http://" + aURL;
            }
            if (!url.contains("brasavia")) {
                try {
                    url = serverName + "/" + URLDecoder.decode(aURL, Charset.defaultCharset().displayName());
                } catch (Exception e1) {
                    url = serverName + "/" + aURL;
                }
            }

            optionPageUserSettings = new UserSettings(mContext, "optionpagesettings.txt");
            String optionPageUserSettingsLimit = optionPageUserSettings.readSetting("limit");
            String optionPageUserSettingsConnectivity = optionPageUserSettings.readSetting("connectivity");

            if (!optionPageUserSettingsLimit.equalsIgnoreCase("")) {
                url = url + "&limit=" + optionPageUserSettingsLimit;
            }
            if (!optionPageUserSettingsConnectivity.equalsIgnoreCase("")) {
                url = url + "&connectivity=" + optionPageUserSettingsConnectivity;
            }

            try {
                if (SharedPreferencesUtils.contains(getApplicationContext(), "enter2", "TOKEN")) {
                    if (url.contains("TOKEN=null")) {
                        url = url.replace("TOKEN=null", "TOKEN=" + SharedPreferencesUtils.getString(getApplicationContext(), "enter2", "TOKEN"));
                    } else {
                        if (!url.contains("TOKEN"))
                            url = url + "&TOKEN=" + SharedPreferencesUtils.getString(getApplicationContext(), "enter2", "TOKEN");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // version text after the "develop.android." prefix
            String jsVer = version.substring(version.indexOf("develop.android.") + 16);
            int verCode = 0;
            String verName = "0.0";
            try {
                verCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (Exception e) {
            }
            try {
                verName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
            }
            String verString = "Ver. " + jsVer + " (An " + verCode + " - " + verName + ")";

            url = url + "&ver=" + URLEncoder.encode(verString, "UTF-8");

            if (!url.contains("issue")) {
                url = url + "&issue=" + getInstance().prefs.getString("last_issue", "");
            }

            url = url + "&readEdi=" + StringUtils.encode(getInstance().prefs.getString("last_edition", ""));

            if (!url.contains("network")) {
                int _selectedNetwork = SharedFunctions.getSelectedNetwork(getBaseContext());

                url = url + "&network=" + _selectedNetwork;
                userSettings.saveSetting("network", String.valueOf(_selectedNetwork));
            }

            if (!url.contains("isPhone")) {
                url = url + "&isPhone=" + (SharedFunctions.isTablet(mContext) ? "0" : "1");
            }

            intent.putExtra("url", url);
            intent.putExtra("OK", Translator.getInstance().confirmOK);
            try {
                if ("1".equals(PSetup.getInstance().get("isNNB"))) {
                    intent.putExtra("Cancel", Translator.getInstance().confirmCancelNNB);
                } else {
                    intent.putExtra("Cancel", Translator.getInstance().confirmCancel);
                }
            } catch (Exception e) {
                intent.putExtra("Cancel", Translator.getInstance().confirmCancel);
            }
            intent.putExtra("comScoreEnabled", comScoreEnabled);

            Log.d("NEWS_MEMORY", "iabEnabledDebug putting iabEnabled in intentExtra as " + iabEnabled);
            intent.putExtra("iabEnabled", iabEnabled);
            intent.putExtra("iabPublicKey", iabPublicKey);
            intent.putExtra("applicationId", applicationId);
            intent.putExtra("localStorage", localStorage);

            SharedPreferences.Editor editor = brasaViaSharedPreferences.edit();
            editor.putString("lastOptionPageUrl", url.replace("http://", ""));
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        optionPageIntent = intent;
        startActivity(intent);
    }

    protected boolean intentShowAd(String aURL) {
        String stringParams = aURL.substring(aURL.indexOf("?") + 1);
        HashMap<String, String> params = StringUtils.getParams(stringParams);

        String advUrl = params.get("urlTap");
        String urlImage = params.get("urlImage");

        Intent i = new Intent(this, SplashAdvActivity.class);
        i.putExtra("URLTOLOAD", advUrl);
        i.putExtra("IMAGETOLOAD", urlImage);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(i);
        return true;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.d("NEWS_MEMORY", "123654789 post create");
        super.onPostCreate(savedInstanceState);
        if (isBlackBirdEnabled()) {
            readButtonsAndReParse(false);
            if (offline) {
                resizeFragments = true;
                resizeFragments("close", false);
            }
        }

        displayAdvPageFromPSetup();
    }

    private void iabSetup() {
        //Amazon doesn't support Google Play, so no IabHelper should be created
        if (!applicationId.contains("amazon")) {
            SharedVariables.iabGooglePlayHelper = new IabHelper(this, iabPublicKey);
            SharedVariables.iabGooglePlayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                }
            });
        }
    }

    public boolean isNewspaperLoaded() {
        return getInstance().pages != null && getInstance().pages.length == 0;
    }

    public boolean isBlackBirdEnabled() {
        return "1".equals(PSetup.getInstance().get("blackbird"));
    }

    public boolean isLiteEdition() {
        return "1".equals(PSetup.getInstance().get("brasaviaLite"));
    }

    public boolean isHybridEnabled() {
        return "3".equals(PSetup.getInstance().get("rssIsEnable"));
    }

    public void onBackPressed() {
        if (behaviour.equals("paginegialle")) {
            executeJavascript("buttonBack_onclick();");
        } else if (shareDialogOpen == true) {
            if (myWebView != null) {
                myWebView.loadUrl("javascript: closeShareWin();");

            }
            shareDialogOpen = false;
        } else {
            if ("rssreader".equals(SharedVariables.startUpMode)) {
                Intent openUrl = new Intent(this, RSSActivity.class);
                openUrl.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(openUrl);
                finish();
                return;
            }
            String cancelStringToUse;
            if ("1".equals(PSetup.getInstance().get("isNNB"))) {
                cancelStringToUse = Translator.getInstance().confirmCancelNNB;
            } else {
                cancelStringToUse = Translator.getInstance().confirmCancel;
            }

            DialogUtils.simpleAlertTwoButton(this, null, Translator.getInstance().exit, new DialogButton(
                            Translator.getInstance().confirmOK,
                            new OnAlertButtonClickListener() {
                                @Override
                                public void onClickListener() {
                                    SharedPreferencesUtils.setBoolean(getApplicationContext(), "enter2", "closedFromBackButton", true);
                                    executeJavascript("cp_flush();");
                                    if (myWebView != null)
                                        myWebView.clearCache(true);
                                    finish();
                                    ApplicationUtils.hardCloseApp();
                                }
                            }),
                    new DialogButton(
                            cancelStringToUse,
                            new OnAlertButtonClickListener() {
                                @Override
                                public void onClickListener() {
                                }
                            })
            );
        }
    }

    public void onPause() {

        super.onPause();
        comScore.onExitForeground();
        unregisterReceiver(networkListener);

        if (SharedVariables.shouldSetTriggerFlag) {
            SharedVariables.triggerCheckBrasavia = true;
        }
        try {
            stopText();

            dateOnPause = Calendar.getInstance();

            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Feedback feed = new Feedback(this, "epaper");
        feed.checkFeedback();

        SharedFunctions.sendAdvertisementMessage(15, "epaper", 0);
        SharedFunctions.sendAdvertisementMessage(17);
        SharedFunctions.sendAdvertisementMessage(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        PSetup.getInstance().useDefault(false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        registerReceiver(networkListener, intentFilter);

        System.gc();

        if (!isBlackBirdEnabled()) {
            final String phoDir = "if( document.getElementById( 'Phodir' )){"
                    + "setTimeout(function(){"
                    + "if( document.getElementById( 'Phodir' )){"
                    + "thumbsAction();"
                    + "}"
                    + "},2000 );"
                    + "}";
            executeJavascript(phoDir);
        }

        try {
            changeNetwork();

        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean closedFromBackButton = brasaViaSharedPreferences.getBoolean("closedFromBackButton", false);

        if (!closedFromBackButton && dateOnPause != null) {
            Calendar now = Calendar.getInstance();
            long minutes = (now.getTimeInMillis() - dateOnPause.getTimeInMillis()) / 60000;
            if (minutes > 120) {
                reloadMainActivity();
            }
        }

        SharedPreferences.Editor editor = brasaViaSharedPreferences.edit();
        editor.putBoolean("closedFromBackButton", false);
        editor.putBoolean("closedFromHomeButton", false);
        editor.apply();

        if (prefs.getString("firstTimeForPSeetup", "null").equals("true"))
            prefs.edit().putString("firstTimeForPSeetup", "false").apply();
        else {

            aq.ajax(prefs.getString("defaultAndroidUrl", "www.google.com"), String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String html, AjaxStatus status) {

                    if (!url.equals("www.google.com") && status.getCode() == 200) {
                        HashMap<String, String> params = BrasaViaUtil.fetchParams(html);
                        if (Integer.parseInt(params.get("pSetupTime")) > Integer.parseInt(prefs.getString("pSetupTime", "0"))) {
                            prefs.edit().putString("pSetupTime", params.get("pSetupTime")).apply();
                            reloadMainActivity();
                        }
                    }
                }
            });
        }

        if (SharedVariables.executeLogout
                || !LoginManager.checkLogin(getApplicationContext(), myWebView, PSetup.getInstance().get("timeLimitNotRememberLoginOnRestart"), SharedVariables.triggerCheckBrasavia, true)) {
            SharedVariables.executeLogout = false;
            executeJavascript("javascript: lgn_logout();");
            executeJavascript("optionPageAction('home');");
        }
    }


    public void hybridUpdated() {
        ApplicationUpdate.checkHybridFolderUpdate(this);
    }


    @Override
    public void onRestart() {
        super.onRestart();
        brasaViaSharedPreferences = getBrasaViaPreferences();
    }

}
