package com.brasavia.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Code in this file compares the constants themselves, as in browseButtonFunction.
     */
    public enum CurrentState {
        NONE(5),
        THUMB(4),
        SEARCH(3),
        ARTICLE(2),
        BROWSE(1);

        private final int state;

        CurrentState(int state) {
            this.state = state;
        }
    };
    public CurrentState currentState;
    public ImageView prevImage;
    public ImageView nextImage;
    public ImageView upImage;
    public ImageView thumbnailImage;
    public ImageView imgSpecialSections;
    public ImageView indexImage;
    public ImageView browseImage;
    public ImageView calendarImage;
    public ImageView searchImage;
    public ImageView fitImage;
    public Context mContext;
    public SharedPreferences prefs;
    String moreMenuPhone;
    String moreMenuTablet;
    public boolean online=true;
    public int screenHeight=0;
    public int screenWidth=0;
    public Boolean killFromOptionPage;
    public boolean containsSpecialSections;
    public boolean comingFromUpIndexButton;
    public boolean justOpenedArticle;
    public boolean firstIndexOpened;
    public boolean resizeFragments;
    public int mCurrentPositionInArticleArray;
    public int mCurrentAdapterInArticleMode;
    public boolean articleCurrentlyOpen;
    public boolean justRotatedScreenResizeBug;public boolean fitMode;



    /**
     * Binds a click action to clickedImage according to the function name. Some cases also keep
     * the view in a field; the others only attach a listener. Names with a "openLink:" or
     * "openAktuell:" prefix fall to default in the switch and are handled by the prefix checks
     * after it. function must not be null: switching on a null String throws NullPointerException
     * before any try is reached.
     */
    public void parseFunction(ImageView clickedImage,String function) {

        Log.d("NEWS_MEMORY","JSON PARSE DEBUG LEFT SIDE SET FUNCTION = " + function);
            switch (function) {

                case "openIndex":
                    indexImage = clickedImage;
                    indexImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                                    currentState = CurrentState.ARTICLE;
                                                    changeButtonIcon();
                                                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH FUNCTION = openIndex");
                                                    // State and icons change before the check, so they
                                                    // change even when no issue is stored and no index
                                                    // opens.
                                                    String lastIssue = prefs.getString("last_issue", "");
                                                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH LAST ISSUE1 = " + lastIssue);
                                                    //now convert parameters into url
                                                    if (!lastIssue.equals("")) {
                                                        resizeFragments = true;
                                                        String url = "local://openIndex?issue=" + lastIssue;
                                                        openIndex(url);
                                                        Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE PARSE FUNCTION FUNCTION_INDEX with url = " + url);
                                                        resizeFragments("open", false);
                                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                }
            });
                    break;

                case "openIndexAlt":
                    upImage = clickedImage;
                    upImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                // Once the first index is open, this button goes to the home
                                // option page instead of opening the second index.
                                if (firstIndexOpened) {
                                    executeJavascript("optionPageAction('home');");
                                } else {
                                    currentState = CurrentState.ARTICLE;
                                    changeButtonIcon();
                                    comingFromUpIndexButton = true;
                                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH FUNCTION = openIndex");
                                    String lastIssue = prefs.getString("last_issue", "");
                                    Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH LAST ISSUE2 = " + lastIssue);
                                    //now convert parameters into url
                                    if (!lastIssue.equals("")) {
                                        String sectionToOpen = getCurrentArticleSection();
                                        resizeFragments = true;
                                        String url = "local://openIndex?issue=" + lastIssue + "&openSecondIndexInstead=1" + "&sectionToOpen=" + sectionToOpen;
                                        openIndex(url);
                                        Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE PARSE FUNCTION FUNCTION_INDEX_ALT with url = " + url);
                                        resizeFragments("open", false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

                case "openThumbnail":
                    Log.d("NEWS_MEMORY", "SETTING THUMBNAIL IMAGE");
                    thumbnailImage = clickedImage;
                    thumbnailImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            currentState = CurrentState.THUMB;
                            changeButtonIcon();
                            executeJavascript("thumbsAction();");
                        }
                    });
                    break;

                case "openBrowse":
                    browseImage = clickedImage;
                    browseImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            browseButtonFunction();
                        }
                    });

                    break;

                case "openOptionPageSS":
                    clickedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSpecialSectionsOptionPage();
                        }
                    });
                    break;

                case "openOptionPageContact":
                    clickedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            executeJavascript("optionPageAction('contact');");
                        }
                    });
                    break;

                case "openLiveNews":

                    // Open LiveTicker
                    String rssLive = PSetup.getInstance().get("rssIsEnable");
                    // The listener is attached only when rssIsEnable is "3"; otherwise this image
                    // gets no click action from here.
                    if ("3".equals(rssLive)) {
                        clickedImage.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {

                                Intent i = new Intent(BrasaVia.getInstance(), RSSActivity.class);

                                // Both flags are reset every time the ticker is opened from this
                                // button.
                                SharedVariables.triggerCheck = false;
                                SharedVariables.shouldSetTriggerFlag = false;

                                // Brings an already running instance to the front
                                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                BrasaVia.this.startActivity(i);
                            }
                        });
                    }
                    break;

                case "fitPageToggle":
                    fitImage = clickedImage;
                    fitImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.d("NEWS_MEMORY", "fitModeDebug with fit = " + fitMode);
                            executeJavascript("xc_fitPageWidthToggle();");

                        }
                    });
                    break;

                case "openMore":
                    clickedImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Tablets and phones read different menu definitions.
                            if (SharedFunctions.isTablet(mContext)) {
                                parseAndDisplaySheet(moreMenuTablet);

                            } else {
                                parseAndDisplaySheet(moreMenuPhone);
                            }
                        }
                    });
                    break;

                case "openOptionPageEditions":
                    calendarImage = clickedImage;
                    calendarImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedVariables.backToRssAfterClose = false;
                            executeJavascript("optionPageAction('home');");
                        }
                    });
                    break;

                case "openOptionPageSettings":

                    clickedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Offline, the connectivity page is opened natively; online, the web
                            // page handles it.
                            if (!online) {
                                resizeFragments = true;
                                resizeFragments("open", true);
                                openOptionPageOffline("Connectivity");
                            } else {
                                SharedVariables.backToRssAfterClose = false;
                                executeJavascript("optionPageAction('conn');");
                            }
                        }
                    });
                    break;

                case "openSearch":
                    searchImage = clickedImage;
                    searchImage.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            // Every branch ends in openSearchPageOffline. The second argument to
                            // resizeFragments is true only for the lite edition.
                            if (SharedFunctions.isTablet(mContext)) {
                                if (!online) {
                                    resizeFragments = true;
                                    if (isLiteEdition()) {
                                        resizeFragments("openSearch", true);
                                    } else {
                                        resizeFragments("openSearch", false);
                                    }
                                    openSearchPageOffline();
                                } else {
                                    resizeFragments = true;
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
                        }
                    });
                    break;

                case "openOptionPageHelp":

                    clickedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openHelp();
                        }
                    });
                    break;

                case "previousArticle":

                    prevImage = clickedImage;
                    prevImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Log.d("NEWS_MEMORY", "FUNCTION CLICKED DEBUG PREV ART");
                            changeArticle(-1);
                        }
                    });
                    break;

                case "nextArticle":
                    nextImage = clickedImage;
                    nextImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Log.d("NEWS_MEMORY", "FUNCTION CLICKED DEBUG NEXT ART");
                            changeArticle(1);
                        }
                    });
                    break;

                case "shareAlt":

                    clickedImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Built at click time, so it uses the editorial current at that
                            // moment. getCurrentEditorial may return null.
                            Share newFragment = new Share(
                                    BrasaVia.getInstance(),
                                    getCurrentEditorial(),
                                    determineShareType());
                            newFragment.share(0);
                        }
                    });
                    break;

                case "downloadEdition":

                    clickedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            executeJavascript("openOfflineDialog();");
                        }
                    });
                    break;

                case "openSpecialSections":
                    imgSpecialSections = clickedImage;
                    imgSpecialSections.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            openSpecialSectionsOptionPage();
                        }
                    });
                    break;

                default:
                    /*all other function definitions*/
                    break;
            }

                try{

                    if( function.startsWith("openLink")){


                        final String urlToLink = function.split(":")[1];
                        clickedImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // With the in-app browser setting at "1" the text is passed on as
                                // it is, without the empty check or the prefix applied below.
                                if( "1".equals(PSetup.getInstance().get("openLinksInAppBrowser")) ){
                                    Intent i = new Intent(BrasaVia.this.getApplicationContext(), InAppBrowser.class);
                                    i.putExtra("URLTOLOAD", urlToLink);
                                    BrasaVia.this.startActivity(i);
                                } else {
                                    // An empty target starts nothing.
                                    if( urlToLink != null && urlToLink.compareTo("") != 0 ){
                                        Intent browserIntent;
                                        if( urlToLink.startsWith("http://")){
                                            browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlToLink));
                                        } else{
                                            browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://"+urlToLink));
                                        }
                                        BrasaVia.this.startActivity(browserIntent);
                                    }
                                }
                            }
                        });
                    }
                } catch( Exception e ){
                    Log.d("NEWS_MEMORY", "ERROR WHEN PARSING FUNCTION openLink with e = "+e.getMessage());
                }

                try{
                    // Expects "openAktuell:<page>". "aktuell.html" opens as "aktuell.html?pSetup="
                    // followed by the active setup. A missing ':' is caught and logged, and no
                    // listener is attached.
                    if( function.startsWith("openAktuell")){
                        final String aktString = function.split(":")[1];
                        clickedImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cleared before the option page starts.
                                killFromOptionPage = false;
                                intentOptionPage(aktString+"?pSetup="+PSetup.getInstance().active());
                            }
                        });
                    }
                } catch( Exception e ){
                    Log.d("NEWS_MEMORY", "ERROR WHEN PARSING FUNCTION openLink with e = "+e.getMessage());
                }

    }


    /**
     * mCurrentAdapterInArticleMode picks the list: 0 search results, 1 to 5 the editorial lists.
     * Any other value returns null. The position is not checked against the chosen list here.
     */
    public  Editorial getCurrentEditorial(){

        Editorial thisEditorial = null;
        switch( mCurrentAdapterInArticleMode ){
            case 0:
                thisEditorial = SharedVariables.searchItems.get( mCurrentPositionInArticleArray );
                break;
            case 1:
                thisEditorial = SharedVariables.editorials.get( mCurrentPositionInArticleArray );
                break;
            case 2:
                thisEditorial = SharedVariables.editorialsAndAds.get( mCurrentPositionInArticleArray );
                break;
            case 3:
                thisEditorial = SharedVariables.editorialsAndGraphic.get( mCurrentPositionInArticleArray );
                break;
            case 4:
                thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get( mCurrentPositionInArticleArray );
                break;
            case 5:
                thisEditorial = SharedVariables.allEditorials.get( mCurrentPositionInArticleArray );
                break;
            default:break;
        }
        return thisEditorial;
    }

    /**
     * Returns "" when no ArticleMode fragment is shown or when reading the section throws for any
     * reason.
     */
    public String getCurrentArticleSection(){
        String currentArticleSection = "";
        try{
            Fragment articleFragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            if( articleFragment != null && articleFragment instanceof ArticleMode ){
                currentArticleSection = ((ArticleMode)articleFragment).mCurrentEditorial.getSection();
            }
        } catch(Exception e){}
        return currentArticleSection;
    }

    /* USED BY THE ARROWING LEFT AND RIGHT TO CHANGE ARTICLES*/
    public void changeArticle(int differenceMPositions){


        Fragment articleFragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);


        if( differenceMPositions > 0 ){
            if( articleFragment != null && articleFragment instanceof ArticleMode ){
                ((ArticleMode) articleFragment).mViewPager
                        .setCurrentItem(((ArticleMode) articleFragment).mViewPager.getCurrentItem() + 1);
            }

        } else{
            if( articleFragment != null && articleFragment instanceof ArticleMode ){
                ((ArticleMode) articleFragment).mViewPager
                        .setCurrentItem(((ArticleMode) articleFragment).mViewPager.getCurrentItem() - 1);
            }

        }
    }

    public void openSpecialSectionsOptionPage(){
        // Opens when the edition has special sections or the stored isInSpecialSection flag is
        // false. The script is wrapped in try so a page error is only logged to the console.
        if( containsSpecialSections ||
                SharedPreferencesUtils.getBoolean(getApplicationContext(),
                        "enter2",
                        "isInSpecialSection")==false){
            executeJavascript("try{ openSpecialSectionsPage(); } catch( err ){ console.log(err); }");
        }
    }

    public void browseButtonFunction(){
        // In this mode the first press enters browse through consendaBrowseFunction; pressing
        // again while already in BROWSE toggles fit-to-width instead.
        if( consendaBrowseMode() ){
            Log.d("NEWS_MEMORY","consendaBrowseDebug with current state and browse state = "+currentState+" "+CurrentState.BROWSE);
            if( currentState != CurrentState.BROWSE ){
                consendaBrowseFunction();
            } else{
                executeJavascript("xc_fitPageWidthToggle();");
            }
        }

        else{

            // Retrieve the last position so the page can be aligned to it again in browse mode
            int currentPage = prefs.getInt("lastPageId", -1);
            int currentArticle = prefs.getInt("lastArtId", -1);

            try{
                BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
                BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();
                justOpenedArticle = false;
                // When newspaperFragment is absent, getClass throws and the catch swallows it.
                // Both stored keys have already been removed by then and justOpenedArticle is
                // already false.
                if( getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")){
                    getInstance().removeViewsFromNewspaperFragment();

                }
            } catch(Exception e){e.printStackTrace();}

            firstIndexOpened = false;
            Log.d("NEWS_MEMORY","CLOSE ARTICLE DEBUG SETTING TO CLOSE 4");
            articleCurrentlyOpen = false;
            currentState = CurrentState.BROWSE;
            changeButtonIcon();
            executeJavascript("graphicModeAction();");
            // Phones realign the page to the last article. Tablets only reset the highlight
            // variables.
            if( SharedFunctions.isTablet(mContext) == false ){
                String functionName = "lastHighlightedArticle = 0;"+"lastHighlightedPage = 0;"+
                        "boxesNeedToBeLoaded=true;xc_alignPageToArticle("+currentPage+", "+currentArticle+", false);";
                Log.d("NEWS_MEMORY","xcAlignDebug going to call with js = "+functionName);
                executeJavascript(functionName);
            } else {
                String functionName = "lastHighlightedArticle = 0;"+"lastHighlightedPage = 0;";
                Log.d("NEWS_MEMORY","xcAlignDebug going to call with js = "+functionName);
                executeJavascript(functionName);
            }

        }
        // Runs on phones after either branch, so a pending rotation resize is applied after the
        // mode switch.
        if( SharedFunctions.isTablet(mContext) == false ){
            getInstance().checkIfRotationHappenedAndResizeWindows();
        }
    }
    /**
     * Same steps as the non-consenda branch of browseButtonFunction, but with no page alignment.
     * Here the rotation check runs before the state changes, not after.
     */
    public void browseButtonFunctionWithNoAlignToArticle(){

        try{
            BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
            BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();
            justOpenedArticle = false;
            if( getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")){
                getInstance().removeViewsFromNewspaperFragment();

            }
        } catch(Exception e){e.printStackTrace();}

        if( SharedFunctions.isTablet(mContext) == false ){
            getInstance().checkIfRotationHappenedAndResizeWindows();
        }
        firstIndexOpened = false;
        Log.d("NEWS_MEMORY","CLOSE ARTICLE DEBUG SETTING TO CLOSE 4");
        articleCurrentlyOpen = false;
        currentState = CurrentState.BROWSE;
        changeButtonIcon();
        executeJavascript("graphicModeAction();");

    }

    public void checkIfRotationHappenedAndResizeWindows(){
        // The flag is cleared before anything else, so later calls do nothing until it is set
        // again. This holds even when the button layout is missing and no script runs.
        if( justRotatedScreenResizeBug ){
            justRotatedScreenResizeBug = false;
            if( BrasaViaUtil.getOrientation() != 0 &&
                    BrasaViaUtil.getOrientation() != 180) {
                FrameLayout fragment_buttons = (FrameLayout) findViewById(R.id.buttonFragment);
                if( fragment_buttons != null ){
                    // Height minus the button strip width, then width: 1920 high, a 120-wide strip
                    // and 1080 wide give "computeViews1(1800,1080);".
                    String computeViews = "computeViews1("+(screenHeight-fragment_buttons.getWidth())+","+screenWidth+");";
                    String pl_showMode = "pl_showMode(eval('views.iphone_notext_landscape'));";
                    executeJavascript(computeViews+pl_showMode);
                }
            } else{
                // Rotations of 0 and 180 do not resize here; a message is posted with a 500 ms
                // delay instead.
                sendMainThreadMessageDelayed(38, 500,null);
            }
        }
    }



}
