package com.brasavia.android;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;
import com.cocosw.bottomsheet.BottomSheet;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.object.JsonKeys;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    private static BrasaVia instance = null;
    public Context mContext;
    public boolean online = true;
    public String applicationId;
    public CurrentState currentState;
    public boolean resizeFragments;
    public boolean fitMode;
    public SharedPreferences prefs;
    public Boolean killFromOptionPage;
    public boolean justOpenedArticle;
    public boolean firstIndexOpened;
    public boolean containsSpecialSections;
    String version = "";
    SqlHandler sqlHandler;
    String buttonBarTabletSeven;
    String buttonBarTabletTen;
    String buttonBarTabletHybrid;
    public boolean articleCurrentlyOpen;

    public void parseAndDisplaySheet(String sheet) {
        try {
            final BottomSheet.Builder builder = new BottomSheet.Builder(instance);
            builder.darkTheme();
            JSONObject jsonObject = new JSONObject(sheet);
            final JSONArray buttonsArray = jsonObject.getJSONObject("moreMenu").getJSONArray("buttons");
            for (int i = 0; i < buttonsArray.length(); i++) {
                JSONObject thisObject = buttonsArray.getJSONObject(i);
                String function = thisObject.getString("function");
                if ((containsSpecialSections && function.equals("openSpecialSections")) || !function.equals("openSpecialSections")) {
                    int id = thisObject.getInt("id");
                    String textFromJson = StringUtils.decode(StringEscapeUtils.unescapeHtml(thisObject.getString("text")));
                    String textFromTranslation = getTextFromTranslator(thisObject.getString("text"), thisObject.getString("function"));
                    String textToUse;
                    boolean hasForceText = false;
                    if (thisObject.has("forceText")) {
                        hasForceText = true;
                    }
                    if (hasForceText && thisObject.getString("forceText").equals("1")) {
                        textToUse = textFromJson;
                    } else if (!hasForceText) {
                        textToUse = textFromJson;
                    } else {
                        if (!textFromTranslation.equals("")) {
                            textToUse = textFromTranslation;
                        } else {
                            textToUse = textFromTranslation;
                        }
                    }
                    builder.sheet(id, JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), function), textToUse);
                }
            }
            builder.listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 1:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 1) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 2) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 3) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 4:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 4) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 5:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 5) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 6:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 6) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 7:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 7) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 8:
                            try {
                                for (int i = 0; i < buttonsArray.length(); i++) {
                                    JSONObject tempObject = buttonsArray.getJSONObject(i);
                                    if (tempObject.getInt("id") == 8) {
                                        String function = tempObject.getString("function");
                                        parseAndCallFunction(function);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "sheetDebug in exception with e = " + e.getMessage());
            Toast.makeText(BrasaVia.getInstance(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public void parseAndCallFunction(final String function) {
        Log.d("NEWS_MEMORY", "JSON PARSE DEBUG LEFT SIDE SET FUNCTION = " + function);
        switch (function) {
            case "openIndex":
                try {
                    currentState = CurrentState.ARTICLE;
                    changeButtonIcon();
                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH FUNCTION = openIndex");
                    String issue = prefs.getString("last_issue", "");
                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH LAST ISSUE1 = " + issue);
                    if (!issue.equals("")) {
                        resizeFragments = true;
                        String url = "local://openIndex?issue=" + issue;
                        openIndex(url);
                        Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE PARSEANDCALLFUNCTION FUNCTION_INDEX with url = " + url);
                        resizeFragments("open", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "openIndexAlt":
                try {
                    if (firstIndexOpened) {
                        executeJavascript("optionPageAction('home');");
                    } else {
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();
                        Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH FUNCTION = openIndex");
                        String issue = prefs.getString("last_issue", "");
                        Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH LAST ISSUE2 = " + issue);
                        if (!issue.equals("")) {
                            String section = getCurrentArticleSection();
                            resizeFragments = true;
                            String url = "local://openIndex?issue=" + issue + "&openSecondIndexInstead=1&sectionToOpen=" + section;
                            openIndex(url);
                            Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE 88 with url = " + url);
                            resizeFragments("open", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "openThumbnail":
                currentState = CurrentState.THUMB;
                changeButtonIcon();
                executeJavascript("thumbsAction();");
                break;
            case "openBrowse":
                browseButtonFunction();
                break;
            case "openOptionPageContact":
                executeJavascript("optionPageAction('contact');");
                break;
            case "openLiveNews":
                if ("3".equals(PSetup.getInstance().get("rssIsEnable"))) {
                    Intent openUrl = new Intent(BrasaVia.getInstance(), RSSActivity.class);
                    SharedVariables.shouldSetTriggerFlag = false;
                    openUrl.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(openUrl);
                }
                break;
            case "fitPageToggle":
                Log.d("NEWS_MEMORY", "fitModeDebug with fit = " + fitMode);
                executeJavascript("xc_fitPageWidthToggle();");
                break;
            case "openOptionPageEditions":
                executeJavascript("optionPageAction('home');");
                break;
            case "openOptionPageSettings":
                if (!online) {
                    resizeFragments = true;
                    resizeFragments("open", true);
                    openOptionPageOffline("Connectivity");
                } else {
                    executeJavascript("optionPageAction('conn');");
                }
                break;
            case "openSearch":
                if (SharedFunctions.isTablet(mContext)) {
                    if (!online) {
                        resizeFragments = true;
                        resizeFragments("openSearch", false);
                        if (isLiteEdition()) {
                            resizeFragments("openSearch", true);
                        } else {
                            resizeFragments("openSearch", false);
                        }
                        openSearchPageOffline();
                    } else {
                        resizeFragments = true;
                        resizeFragments("openSearch", false);
                        if (isLiteEdition()) {
                            resizeFragments("openSearch", true);
                        } else {
                            resizeFragments("openSearch", false);
                        }
                        openSearchPageOffline();
                    }
                } else {
                    if (!online) {
                        resizeFragments = true;
                        resizeFragments("openSearch", false);
                        if (isLiteEdition()) {
                            resizeFragments("openSearch", true);
                        } else {
                            resizeFragments("openSearch", false);
                        }
                        openSearchPageOffline();
                    } else {
                        resizeFragments = true;
                        resizeFragments("openSearch", false);
                        if (isLiteEdition()) {
                            resizeFragments("openSearch", true);
                        } else {
                            resizeFragments("openSearch", false);
                        }
                        openSearchPageOffline();
                    }
                }
                break;
            case "openOptionPageHelp":
                openHelp();
                break;
            case "previousArticle":
                changeArticle(-1);
                break;
            case "nextArticle":
                changeArticle(1);
                break;
            case "shareAlt":
                Share share = new Share(this, getCurrentEditorial(), determineShareType());
                share.share(0);
                break;
            case "downloadEdition":
                executeJavascript("openOfflineDialog();");
                break;
            case "openSpecialSections":
                openSpecialSectionsOptionPage();
                break;

        }
        try {
            if (function.startsWith("openLink")) {
                final String finalUrl = function.split(":")[1];
                if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))) {
                    Intent openUrl = new Intent(getApplicationContext(), InAppBrowser.class);
                    openUrl.putExtra("URLTOLOAD", finalUrl);
                    startActivity(openUrl);
                } else {
                    if (finalUrl != null && finalUrl.compareTo("") != 0) {
                        Intent intent;
                        if (finalUrl.startsWith("http://")) {
                            intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(finalUrl));
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://" + finalUrl));
                        }
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "ERROR WHEN PARSING FUNCTION openLink with e = " + e.getMessage());
        }

        try {
            if (function.startsWith("openAktuell")) {
                final String finalUrl = function.split(":")[1];
                killFromOptionPage = false;
                intentOptionPage(finalUrl + "?pSetup=" + PSetup.getInstance().active());
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "ERROR WHEN PARSING FUNCTION openLink with e = " + e.getMessage());
        }


    }

    /**
     * Checks whether the browse mode button should be shown: true if one of the tablet button bars
     * has the special icon for both portrait and landscape orientation
     * @return true if a button bar has the special icon for both orientations
     */
    public boolean consendaBrowseMode() {
        boolean result = false;
        try {
            if (buttonBarTabletTen.contains("iconUrlPortraitSpecial") && buttonBarTabletTen.contains("iconUrlLandscapeSpecial")) {
                result = true;
            } else if (buttonBarTabletSeven.contains("iconUrlPortraitSpecial") && buttonBarTabletSeven.contains("iconUrlLandscapeSpecial")) {
                result = true;
            } else if (buttonBarTabletHybrid.contains("iconUrlPortraitSpecial")) {
                if (buttonBarTabletHybrid.contains("iconUrlLandscapeSpecial")) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // do nothing here
        }
        return result;
    }

    public void consendaBrowseFunction() {
        final int lastPage = prefs.getInt("lastPageId", -1);
        final int lastArt = prefs.getInt("lastArtId", -1);
        try {
            BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
            BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();
            justOpenedArticle = false;
            if (getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")) {
                BrasaVia.getInstance().removeViewsFromNewspaperFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!SharedFunctions.isTablet(mContext)) {
            BrasaVia.getInstance().checkIfRotationHappenedAndResizeWindows();
        }
        firstIndexOpened = false;
        Log.d("NEWS_MEMORY", "CLOSE ARTICLE DEBUG SETTING TO CLOSE 4");
        articleCurrentlyOpen = false;
        currentState = CurrentState.BROWSE;
        changeButtonIcon();
        executeJavascript("graphicModeAction();");
        if (!SharedFunctions.isTablet(mContext)) {
            String js = "lastHighlightedArticle = 0;lastHighlightedPage = 0;boxesNeedToBeLoaded=true;xc_alignPageToArticle(" + lastPage + ", " + lastArt + ", false);";
            Log.d("NEWS_MEMORY", "xcAlignDebug going to call with js = " + js);
            executeJavascript(js);
        } else {
            String js = "lastHighlightedArticle = 0;lastHighlightedPage = 0;";
            Log.d("NEWS_MEMORY", "xcAlignDebug going to call with js = " + js);
            executeJavascript(js);
        }
    }


    /**
     * Makes a string to open the index page for special sections
     *
     * @param showSection value for the showSections parameter
     * @return the complete url to open
     */
    public String getIndexSpecialUrl(String showSection) {
        boolean isInSpecialSection = SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "isInSpecialSection");
        String lastMainIssue = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_issue");
        String lastMainEdition = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_edition");
        String editionToUse = prefs.getString("last_edition", "");
        String issueToUse = prefs.getString("last_issue", "");
        // inside a special section the main edition and issue are used when they are known
        if (isInSpecialSection) {
            if (!StringUtils.isStringNullOrEmpty(lastMainEdition)) {
                editionToUse = lastMainEdition;
            }
            if (!StringUtils.isStringNullOrEmpty(lastMainIssue)) {
                issueToUse = lastMainIssue;
            }
        }
        String s = "".concat((SharedFunctions.getServerName(getBaseContext()).contains("http://") ? "" : "http://"))
                .concat(SharedFunctions.getServerName(getBaseContext()))
                .concat("/" + version)
                .concat("/ajax-request.php")
                .concat("?action=indexspecial")
                .concat("&issue=" + issueToUse)
                .concat("&edition=" + editionToUse)
                .concat("&TAUID=" + prefs.getString("TAUID", "-1"))
                .concat("&TOKEN=" + prefs.getString("TOKEN", "-1"))
                .concat("&MACHINEID=" + prefs.getString("MACHINEID", "-1"))
                .concat("&receipt=null")
                .concat("&showSections=" + showSection)
                .concat("&remote=1")
                .concat("&packageId=" + applicationId)
                .concat("&useDB=1");
        if (isInSpecialSection) {
            String editionfromcalling = SharedPreferencesUtils.getString(getApplicationContext(), "enter2", "editionfromcalling");
            s = s.concat("&editionfromcalling=" + editionfromcalling);
            s = s.concat("&pSetup=" + getString(R.string.pSetup) + "-xp-" + PSetup.getInstance().get("initpageXpaperNotView"));
        } else {
            s = s.concat("&pSetup=" + PSetup.getInstance().active());
        }
        return s;
    }

    public enum CurrentState {
        NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);

        private final int state;

        CurrentState(int value) {
            state = value;
        }
    }

}
