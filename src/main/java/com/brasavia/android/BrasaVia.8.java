package com.brasavia.android;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.cocosw.bottomsheet.BottomSheet;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.articlemode.Index;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.optionpagemode.OptionPageModeOffline;
import com.brasavia.android.module.searchmode.SearchModeOffline;
import com.brasavia.android.module.thumbnailmode.ThumbnailMode;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.net.URLEncoder;
import java.util.HashMap;
import org.json.JSONArray;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    public Context mContext;

    public boolean online = true;


    /**
     * Each state carries a number, from NONE at 5 down to BROWSE at 1.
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
    }

    public CurrentState currentState;
    public boolean  resizeFragments;



    public DatabaseHandler mDatabaseHandler;

    public SharedPreferences prefs;

    public boolean clearArticleViewPager;


    public ImageView prevImage;
    public ImageView nextImage;

    /**
     * Reads the last path segment and splits its first eight characters 4-2-2 into "YYYY-MM-DD",
     * with no check that they are digits. For example ".../20190304.pdf" gives "2019-03-04". A
     * segment shorter than eight characters makes substring throw, and the raw segment is returned
     * unchanged.
     */
    public String getIssueDateFromPath(String path) {

        // String.split drops trailing empty strings, so a path ending in "/" still yields its last
        // non-empty segment.
        String[] exploded = path.split("/");

        String toReturn = exploded[exploded.length - 1];

        try {
            String year = toReturn.substring(0, 4);
            String month = toReturn.substring(4, 6);
            String day = toReturn.substring(6, 8);
            Log.d("NEWS_MEMORY", "123546879879546213 returned date =  " + year+"-"+month+"-"+day);
            toReturn = year+"-"+month+"-"+day;
        }
        catch(Exception e) {
            Log.d("NEWS_MEMORY", "123546879879546213 there was an exception parsing the date " + e.getMessage());
        }

        return toReturn;
    }

    /**
     * Incoming links use the keys "pageid", "xmlid" and "filename". The rebuilt local URL uses
     * "articleId" and "pageId", the names openArticle reads. A pageid of "-1" means the page is
     * not known and is looked up from the filename in the database.
     */
    public void queryDatabaseForPageNumber(String url) {

        // If there is no '?', indexOf returns -1 and the whole URL is parsed as the query.
        HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?")+1));
        String filename = params.get("filename");
        String articleId = params.get("xmlid");

        String urlToPass = "";
        if(params.get("pageid").equals("-1")) {
            Log.d("NEWS_MEMORY", "PAGE ID FROM FILENAME DEBUG GOING TO QUERY DB TO FIND PAGE ID FOR THIS FILENAME = " + filename);
            int correctId = mDatabaseHandler.getPageIdFromFilePath(filename);
            Log.d("NEWS_MEMORY", "PAGE ID FROM FILENAME CORRECT ID  = " + correctId);
            urlToPass = "local://openArticle?articleId="+articleId+"&pageId="+correctId;
        }
        else {
            urlToPass = "local://openArticle?articleId="+articleId+"&pageId="+articleId;
        }
        Log.d("NEWS_MEMORY", "xcGmodeDebug 47 setting to 0");
        // The web view's gMode and zoom state are reset before the article is opened natively, so
        // the page does not keep its own viewer mode underneath.
        executeJavascript("pl_enableWebViewScroll();xc_gMode = 0;pl_exitVm();xc_zoomS();xc_noopMsg();");
        BrasaVia.getInstance().handleLocal(urlToPass);
    }

    public void changeMenu(View v) {
        try {

            // Each button shows the same menu as a list or grid, in a light or dark theme. The
            // listeners do nothing, so picking an item only dismisses the sheet.
            switch (v.getId()) {
                case R.id.buttonOnePhone:


                    new BottomSheet.Builder(BrasaVia.getInstance()).sheet(R.menu.phone_menu_more).listener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;
                case R.id.buttonTwoPhone:
                    new BottomSheet.Builder(BrasaVia.getInstance()).grid().sheet(R.menu.phone_menu_more).listener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;

                case R.id.buttonThreePhone:
                    new BottomSheet.Builder(BrasaVia.getInstance()).sheet(R.menu.phone_menu_more_dark).darkTheme().listener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;

                case R.id.buttonFourPhone:
                    new BottomSheet.Builder(BrasaVia.getInstance()).grid().sheet(R.menu.phone_menu_more_dark).darkTheme().listener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    break;


            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "TEST EXCEPTION E = " + e.getMessage());
        }
    }

    public void changeTransformation(View v) {
        try {
            // If the article pane holds no ArticleMode, the cast throws. The exception is caught
            // below, so the click has no effect.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            switch (v.getId()) {
                case R.id.buttonOne:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new FlipHorizontalTransformer());
                    break;
                case R.id.buttonTwo:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new AccordionTransformer());
                    break;
                case R.id.buttonThree:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new DepthPageTransformer());
                    break;
                case R.id.buttonFour:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new TabletTransformer());
                    break;
                case R.id.buttonFive:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new ScaleInOutTransformer());
                    break;
                case R.id.buttonSix:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new ZoomOutSlideTransformer());
                    break;
                case R.id.buttonSeven:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new RotateUpTransformer());
                    break;
                case R.id.buttonEight:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
                    break;
                case R.id.buttonNine:
                    ((ArticleMode) fragment).mViewPager.setPageTransformer(true, new FlipVerticalTransformer());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing unless both pageId and articleId are present and not the literal "null".
     * Non-numeric values make parseInt throw, and that is not caught here. An existing ArticleMode
     * is reused only when clearArticleViewPager is false; every other case builds a fresh one.
     */
    public void openArticle(String url, boolean fromSearch) {

        HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?")+1));
        if(params.containsKey("pageId") && params.containsKey("articleId") && !params.get("pageId").equals("null") && !params.get("articleId").equals("null")) {

            int pageId = Integer.parseInt(params.get("pageId"));
            int articleId = Integer.parseInt(params.get("articleId"));


            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            if(fragment == null) {
                Fragment mFragment =  new ArticleMode();
                Bundle bundle = new Bundle();
                // These bundle keys are how the new fragment receives its target page, article and
                // search origin.
                bundle.putInt("page", pageId);
                bundle.putInt("xml", articleId);
                bundle.putBoolean("fromSearch", fromSearch);



                if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals(""))
                    bundle.putBoolean("showSearchResult", true);



                mFragment.setArguments(bundle);
                // commit() only schedules the replacement, so the new fragment is not attached
                // when this method returns.
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();

            }
            else if (fragment instanceof Index || fragment instanceof ThumbnailMode || fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline){
                Fragment mFragment =  new ArticleMode();
                Bundle bundle = new Bundle();
                bundle.putInt("page", pageId);
                bundle.putInt("xml", articleId);
                bundle.putBoolean("fromSearch", fromSearch);

                if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals(""))
                    bundle.putBoolean("showSearchResult", true);

                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();

            }
            else if(clearArticleViewPager) {
                Fragment mFragment =  new ArticleMode();
                Bundle bundle = new Bundle();
                bundle.putInt("page", pageId);
                bundle.putInt("xml", articleId);
                bundle.putBoolean("fromSearch", fromSearch);
                if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals(""))
                    bundle.putBoolean("showSearchResult", true);
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
            }
            else {
                // On the reuse path there is no new argument bundle, so the search-result request
                // is passed through ArticleMode's static flags instead.
                if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
                    ArticleMode.fromSearch = true;
                    ArticleMode.showResult = true;
                }
                ((ArticleMode)fragment).goToArticle(pageId, articleId, fromSearch);
            }

        }
    }

    /**
     * Icons are dimmed, and their click listeners are replaced with empty ones so taps no longer
     * reach any earlier handler. Either icon may be unset, hence the null checks.
     */
    public void grayIndexIcons() {
        if(prevImage != null) {
            prevImage.setColorFilter(Color.parseColor("#333333"));
            prevImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        if(nextImage != null) {
            nextImage.setColorFilter(Color.parseColor("#333333"));
            nextImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * The phone button bar and the web view reset run even when no usable issue is given. Only the
     * fragment step depends on "issue".
     */
    public void openIndex(String url) {

        //toggle on phone

        if(!SharedFunctions.isTablet(mContext)) {
            BrasaVia.getInstance().parseButtons(BrasaVia.getInstance().buttonBarPhoneIndex, true);

        }

        if(!SharedFunctions.isTablet(mContext))
            grayIndexIcons();


        Log.d("NEWS_MEMORY", "xcGmodeDebug 48 setting to 0");
        executeJavascript("pl_exitVm();xc_justRotated=true;xc_checkGmode();xc_gMode = 0;");



        HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?")+1));
        if(params.containsKey("issue") && !params.get("issue").equals("null")) {
            String issue = params.get("issue");
            String openSecondIndexInstead = params.get("openSecondIndexInstead");
            String sectionToOpen = params.get("sectionToOpen");
            // A missing openSecondIndexInstead defaults to "0". sectionToOpen may stay null and is
            // stored as null.
            if(openSecondIndexInstead == null)
                openSecondIndexInstead = "0";

            Log.d("NEWS_MEMORY", "INDEX DEBUG PHONE WITH issue = " + issue);
            Log.d("NEWS_MEMORY", "INDEX DEBUG PHONE WITH openSecondIndexInstead = " + openSecondIndexInstead);
            Log.d("NEWS_MEMORY", "INDEX DEBUG PHONE WITH sectionToOpen = " + sectionToOpen);

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);

            if(fragment == null) {
                Fragment mFragment =  new Index();
                Bundle bundle = new Bundle();
                bundle.putString("issue", issue);
                bundle.putString("openSecondIndexInstead", openSecondIndexInstead);
                bundle.putString("sectionToOpen", sectionToOpen);
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();

            }
            else if (fragment instanceof ArticleMode || fragment instanceof ThumbnailMode || fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline){
                Fragment mFragment =  new Index();
                Bundle bundle = new Bundle();
                bundle.putString("issue", issue);
                bundle.putString("openSecondIndexInstead", openSecondIndexInstead);
                bundle.putString("sectionToOpen", sectionToOpen);
                mFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();

            }
            else {
                Log.d("NEWS_MEMORY", "INDEX DEBUG PHONE WITH fragment already open");
                ((Index)fragment).loadFirstIndex(issue);
            }

        }
    }

    /**
     * All three branches do the same thing, so a new ThumbnailMode always replaces whatever is
     * shown, including an existing ThumbnailMode.
     */
    private void openThumbnail(int currentPage) {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);

        if(fragment == null) {
            Fragment mFragment =  new ThumbnailMode();

            Bundle bundle = new Bundle();
            bundle.putInt("currentPage", currentPage);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
        }
        else if(fragment instanceof ArticleMode || fragment instanceof Index || fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline) {
            Fragment mFragment =  new ThumbnailMode();

            Bundle bundle = new Bundle();
            bundle.putInt("currentPage", currentPage);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();

        }
        else {
            Fragment mFragment =  new ThumbnailMode();

            Bundle bundle = new Bundle();
            bundle.putInt("currentPage", currentPage);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
        }
    }

    private void openHelp() {
        // Offline, help is a bundled HTML page chosen by language. Online, the web page's own help
        // action is used instead.
        if(!online) {
            resizeFragments = true;
            resizeFragments("open", true);

            String language = PSetup.getInstance().get("language");

            // Stays -1 for any language code outside "0".."11", and then no suffix is added, so
            // the default help page opens.
            int languageNumber = -1;
            switch(language)
            {
                case "0":
                    languageNumber = 0;
                    break;
                case "1":
                    languageNumber = 1;
                    break;
                case "2":
                    languageNumber = 2;
                    break;
                case "3":
                    languageNumber = 3;
                    break;
                case "4":
                    languageNumber = 4;
                    break;
                case "5":
                    languageNumber = 5;
                    break;
                case "6":
                    languageNumber = 6;
                    break;
                case "7":
                    languageNumber = 7;
                    break;
                case "8":
                    languageNumber = 8;
                    break;
                case "9":
                    languageNumber = 9;
                    break;
                case "10":
                    languageNumber = 10;
                    break;
                case "11":
                    languageNumber = 11;
                    break;
            }

            // Suffix of the localized help page; empty selects the default page
            String htmlToOpen = "";


            switch(languageNumber) {
                case 1:
                    htmlToOpen = "_IT";
                    break;
                case 2:
                    htmlToOpen = "_DE";
                    break;
                case 3:
                    htmlToOpen = "_FR";
                    break;
                case 4:
                    htmlToOpen = "_NL";
                    break;
                case 5:
                    htmlToOpen = "_ES";
                    break;
                case 6:
                    htmlToOpen = "_NO";
                    break;
                case 7:
                    htmlToOpen = "_SV";
                    break;
                case 8:
                    htmlToOpen = "_DA";
                    break;
                case 9:
                    htmlToOpen = "_PT";
                    break;
                case 10:
                    htmlToOpen = "_BR";
                    break;
                case 0:
                case 11:
                    htmlToOpen = "";
                    break;
            }

            // For example language "3" opens "exec/code/pages/help_FR.html", while "0", "11" or an
            // unknown code opens "exec/code/pages/help.html".
            openOptionPageOffline("exec/code/pages/help"+htmlToOpen+".html");
        }
        else {
            // Cleared before handing off to the page, so closing help does not return to the RSS
            // view.
            SharedVariables.backToRssAfterClose = false;
            executeJavascript("optionPageAction('help');");
        }
    }

    /**
     * The given path is passed to the fragment unchanged. A fresh OptionPageModeOffline always
     * replaces the current fragment, even another option page.
     */
    private void openOptionPageOffline(String offlinePageToLoad) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);

        if(fragment == null) {
            Fragment mFragment =  new OptionPageModeOffline();
            Bundle bundle = new Bundle();
            bundle.putString("offlinePageToLoad", offlinePageToLoad);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
        }
        else if(fragment instanceof ArticleMode || fragment instanceof Index || fragment instanceof ThumbnailMode || fragment instanceof SearchModeOffline) {
            Fragment mFragment =  new OptionPageModeOffline();
            Bundle bundle = new Bundle();
            bundle.putString("offlinePageToLoad", offlinePageToLoad);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
        }
        else {
            Fragment mFragment =  new OptionPageModeOffline();
            Bundle bundle = new Bundle();
            bundle.putString("offlinePageToLoad", offlinePageToLoad);

            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
        }
    }

    private void openSearchPageOffline() {
        // The state is set before any fragment work, so openIndex below already runs with SEARCH
        // as the current state.
        currentState = CurrentState.SEARCH;


        String issue = prefs.getString("last_issue", "");

        Log.d("NEWS_MEMORY", "FUNCTION DEBUG WITH LAST ISSUE3 = " + issue);


        // On a tablet in the full edition, with no stored search but a known last issue, the index
        // of that issue is also opened in the article pane, so both panes have content.
        if(prefs.getString("lastSearch", "").equals("") && !issue.equals("") && SharedFunctions.isTablet(mContext) && !isLiteEdition()) {

            resizeFragments = true;
            String urlOpenIndex = "local://openIndex?issue="+issue;
            openIndex(urlOpenIndex);
        }


        // Search goes into the newspaperFragment container, unlike the other modes, which use
        // articleFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.newspaperFragment);

        if(fragment == null) {
            Fragment mFragment =  new SearchModeOffline();
            Bundle bundle = new Bundle();
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
        }
        else if(fragment instanceof ArticleMode || fragment instanceof Index || fragment instanceof ThumbnailMode  || fragment instanceof OptionPageModeOffline) {
            Fragment mFragment =  new SearchModeOffline();
            Bundle bundle = new Bundle();
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
        }
        else {
            // A new SearchModeOffline with an empty bundle is always installed, whatever is
            // currently shown.
            Fragment mFragment =  new SearchModeOffline();
            Bundle bundle = new Bundle();
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
        }
    }

    public JSONArray getResultsFromFavorites() {

        Log.d("NEWS_MEMORY", "213546879 BEFORE");

        JSONArray output = null;
        try {
               // A failed query or URL encoding leaves output null rather than throwing.
               output = BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + URLEncoder.encode("SELECT * FROM favorites;", "UTF-8") + "&databaseName=database.db");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("NEWS_MEMORY", "213546879 1 OUTPUT AFTER A SELECT Is = " + output);

        OptionPage myOptionPage = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");

        Log.d("NEWS_MEMORY", "GETPUBRESULTS DEBUG CALLING HERE 1");

        // Escape the JSON so it stays inside the single-quoted JavaScript string
        String escapedOutput = String.valueOf(output).replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped. In the reverse order the backslash
        // added in front of each quote would itself be doubled, and the quote would end the
        // JavaScript string. The call is wrapped in a JavaScript try so a missing page function
        // fails silently inside the page. If the query failed, output is null and the page
        // receives the text "null".
        myOptionPage.webView.loadUrl("javascript: try { xcj_getPublicationStoredResults('" + escapedOutput + "') } catch (e) {  } ");

        return output;
    }



}
