package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;
import com.telsavio.gridview.library.activity.PrintDialogActivity;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, android.widget.SeekBar.OnSeekBarChangeListener {

	public static WebView myWebView;

	public static TextToSpeech textToSpeech = null;
	public RelativeLayout downloadButtonLayout;
	public ImageView loadingImageView;

	public TextView loadingTextViewPercent;
	
	Intent optionPageIntent;
	public String localStorage;
	public static boolean javascriptExecDead = false;	
	public WebView splashWebview;
	public Context mContext;
	public DatabaseHandler mDatabaseHandler;

	public ProgressDialog _progressDialog;

	public SharedPreferences prefs;
	private JavascriptDatabases database;
	
	static ImageButton scrollBackSectionButton;
	ImageButton scrollBackPageButton;
	ImageButton scrollForwardPageButton;
	ImageButton scrollForwardSectionButton;
	
	public static enum CurrentState {
		NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);
		
		private final int state;
		
		private CurrentState(int state){
			this.state = state;
		}
	}
	

	public String currentIssuePath;
	public TextView pageNumberTextViewRight;

	TaskQueue backgroundQueue = new TaskQueue();	

	public int network = -1;
	
	public StartupViewController myStartupViewController = null;

	// Using 2 taskQueues, so we get images downloading on both threads
	TaskQueue myTaskQueue[] = { new TaskQueue(), new TaskQueue() };

	public String pSetup;

	RelativeLayout midResView;
	SqlHandler sqlHandler;
	boolean didSplashShow = false;
	boolean comingFromShowPointer = false;
	public int pageShowed = 0;
	public String UA = null;
	public String UAQuadevia = null;
	String remp = null;
	Boolean comScoreEnabled = false;
	public String lastExtraURL = "";
	boolean searchPopupIsShowing = false;
	int pageViewed = -1;
	float zoomForHR = 1.4F;
	boolean indexLoaded = false;
	public Boolean killFromOptionPage;
	public boolean haltJSConfirm;
	public LinkedList<String> zippedImagesDownloadQueue;
	public LinkedList<String> multiZippedImagesDownloadQueue;
	public boolean shareDialogOpen;
	public String issueFromSetIssuePath;
	public String editionFromSetIssuePath;
	public boolean openIndexAfterSplash;
	public String indexURLToLoad;
	public boolean currentlyDownload;
	public boolean openIndexAfterThumbnailClosing;
	public boolean firstIndexOpened;
	public String lastDisplayedLoadingText;
	public boolean openIndexAfterLoading;
	public boolean resizeFragments;
	String buttonBarPhoneBrowse;
	String buttonBarPhoneLite;
	String buttonBarTabletLite;
	public String buttonBarPhoneArticle;
	String buttonBarTabletSeven;
	String buttonBarTabletTen;
	String buttonBarTabletHybrid;
	String buttonBarPhoneHybrid;
	public boolean articleCurrentlyOpen;
	public boolean fitMode;
	private int loadImgPointer;
	public CurrentState currentState;

    public void handleLocal(String url) {
        final SharedPreferences prefs = getBaseContext().getSharedPreferences(
                "enter2", Context.MODE_PRIVATE);

        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(tp);

        Log.d("NEWS_MEMORY", url);

        if (url.startsWith("local://xc_sqlLite")) {
            try {
                String output = sqlHandler.execute(url);
                executeJavascript(output);
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (url.startsWith("local://xc_closeLandingPage")) {
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
                    -splashWebview.getHeight());
            animate.setDuration(500);
            animate.setFillAfter(false);
            splashWebview.startAnimation(animate);
            animate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    splashWebview.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            if (openIndexAfterSplash) {
                openIndexAfterSplash = false;
                openIndex(indexURLToLoad);
                resizeFragments = true;
                resizeFragments("open", false);
            }

            if (prefs.getString("showLandingPageOnce", "")
                    .equals("1")) {
                prefs.edit()
                        .putString("showLandingPageAnymore",
                                "no").apply();
            }

            handleDefault(url);

            if (didSplashShow) {
                didSplashShow = false;
                startActivity(optionPageIntent);
            }

        } else if (url.startsWith("local://xc_initPage_setNewspaperAndRead")) {
            OptionPage.HandleLocalUrl.dispatch(BrasaVia.myWebView, url);
            handleDefault(url);
        } else if (url.startsWith("local://setNewspaperFromSpecialSection")) {
            setNewspaperFromSpecialSection(url);
        } else if (url.startsWith("local://toastXandY")) {

            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            Toast.makeText(
                    BrasaVia.getInstance(),
                    "x: " + myHashMap.get("x") + "& y: "
                            + myHashMap.get("y"), Toast.LENGTH_LONG)
                    .show();

            handleDefault(url);

        } else if (url.startsWith("local://stopDownloading")) {
            prefs.edit().putBoolean("ericOrJoe", true)
                    .apply();

            handleDefault(url);

        } else if (url.startsWith("local://art_getEditorials")) {

            mDatabaseHandler.getEditorials();
            handleDefault(url);
        } else if (url.startsWith("local://xc_doNotShowLandingPageAnymore")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            if (myHashMap.get("doNotShow").equals("true")) {
                prefs.edit()
                        .putString("showLandingPageAnymore",
                                "no").apply();
            } else {
                prefs.edit()
                        .putString("showLandingPageAnymore",
                                "yes").apply();
            }
            handleDefault(url);
        } else if (url.startsWith("local://storeOffset")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);

            String edition;
            String issue;
            int offset;
            try {
                edition = URLDecoder
                        .decode(myHashMap.get("edition"),
                                "UTF-8");
                issue = URLDecoder.decode(myHashMap.get("issue"),
                        "UTF-8");
                offset = Integer.parseInt(myHashMap.get("offset"));
            } catch (Exception e) {
                edition = myHashMap.get("edition");
                issue = myHashMap.get("issue");
                offset = 0;
            }

            String key = edition + ":" + issue;
            prefs.edit().putInt(key, offset).apply();
            handleDefault(url);
        } else if (url.startsWith("local://xc_setDefaultDb")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);

            database.setDefaultDb(myHashMap.get("db"));

			if (!haltJSConfirm) {
				String lun = myHashMap.get("lun");
				String js = String.format("xc_msg_process_finished(%s,false);",
						lun);

				executeJavascript(js);
			}

        } else if (url.startsWith("local://saveLastIssueAndEdition")) {
            try {

                HashMap<String, String> myHashMap = BrasaViaUtil
                        .fetchParams(url);

                String issue = URLDecoder.decode(
                        myHashMap.get("issue"), "UTF-8");
                String edition = URLDecoder.decode(
                        myHashMap.get("edition"), "UTF-8");
                issueFromSetIssuePath = issue;
                editionFromSetIssuePath = edition;
                prefs.edit().putString("last_issue", issue).apply();
                prefs.edit().putString("last_edition", edition)
                        .apply();
                pagesDbFunctions();
            } catch (Exception e) {
                e.printStackTrace();
            }

            containsSpecialSection();
            try {
                containsCustomIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handleDefault(url);
        } else if (url.startsWith("local://unzipHighResImages")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            boolean unzipAgain = prefs.getBoolean(
                    getInstance().currentIssuePath +
                            myHashMap.get("filename"), true);
            File toUnzipText = new File(
                    getInstance().currentIssuePath +
                            myHashMap.get("filename")
                            + "/" + "archive.ziptext");
            File toUnzipGraph = new File(
                    getInstance().currentIssuePath +
                            myHashMap.get("filename")
                            + "/" + "archive.zipgraph");
            if (toUnzipText.exists()) {
                if (unzipAgain) {
                    prefs.edit()
                            .putBoolean(
                                    getInstance().currentIssuePath
                                            + myHashMap
                                            .get("filename"),
                                    false).apply();
                    HelperFileUtil
                            .unzip(getInstance().currentIssuePath +
                                    myHashMap.get("filename")
                                    + "/" + "archive.ziptext",
                                    new File(getInstance().currentIssuePath +
                                            myHashMap.get("filename")));
                }
            }
            if (toUnzipGraph.exists()) {
                if (unzipAgain) {
                    prefs.edit()
                            .putBoolean(
                                    getInstance().currentIssuePath
                                            + myHashMap
                                            .get("filename"),
                                    false).apply();
                    HelperFileUtil
                            .unzip(getInstance().currentIssuePath +
                                    myHashMap.get("filename")
                                    + "/" + "archive.zipgraph",
                                    new File(getInstance().currentIssuePath +
                                            myHashMap.get("filename")));
                }
            }

            handleDefault(url);

        } else if (url.startsWith("local://showArticle")) {
            if (isBlackBirdEnabled()) {
                articleCurrentlyOpen = true;
                currentState = CurrentState.ARTICLE;
                changeButtonIcon();
                queryDatabaseForPageNumber(url);

            } else {
                showArticle(url);
            }
            handleDefault(url);
        } else if (url.startsWith("local://toggleFitState")) {
            if (isBlackBirdEnabled()) {
                HashMap<String, String> myHashMap = BrasaViaUtil
                        .fetchParams(url);

                if (myHashMap.containsKey("onOrOff")) {
                    if (myHashMap.get("onOrOff").equals("on")) {
                        fitMode = true;
                        if ((SharedFunctions.isTablet(mContext) &&
                                (BrasaViaUtil.getOrientation() == 90 || BrasaViaUtil
                                        .getOrientation() == 270))) {
                            pageNumberTextViewRight
                                    .setVisibility(View.INVISIBLE);
                        }
                    } else {
                        fitMode = false;
                        if ((SharedFunctions.isTablet(mContext) &&
                                (BrasaViaUtil.getOrientation() == 90 || BrasaViaUtil
                                        .getOrientation() == 270))) {
                            pageNumberTextViewRight
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                    changeFitModeButtonState();
                }
            }
            handleDefault(url);
        } else if (url.startsWith("local://displayDownloadButton")) {

            try {
                String path = localStorage + "database.db";

                DatabaseHandler db = new DatabaseHandler("");
                db.setPath(path);

                String issue = getInstance().prefs.getString(
                        "last_issue", "");
                String edition = getInstance().prefs.getString(
                        "last_edition", "");

				int db_status = db.getCurrentDatabaseStatus(issue, edition);

				String p = "2";
				String default_val =  PSetup.getInstance().get("defaultConnectivity");
				String value = SharedPreferencesUtils.getString(getApplicationContext(), "enter2","network", default_val);
				if (StringUtils.isInt(value) && Integer.parseInt(value) == Integer.parseInt(p) ||
						db_status == 5 || db_status == 13) {
					loadingTextViewPercent.setVisibility(View.INVISIBLE);
					if (loadingImageView != null)
						loadingImageView.setVisibility(View.INVISIBLE);
					if (loadingTextViewPercent != null)
						loadingTextViewPercent.setVisibility(View.INVISIBLE);
					if (downloadButtonLayout != null){
						downloadButtonLayout.setVisibility(View.INVISIBLE);
					}
				} else {
				currentlyDownload = false;
					if (loadingImageView != null) {
						loadingImageView.setVisibility(View.VISIBLE);
						loadingImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_download_nam));
				        loadingImageView.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
				            	executeJavascript("openOfflineDialog();");
				            }
				        });
					}

					if (downloadButtonLayout != null){
						downloadButtonLayout.setVisibility(View.VISIBLE);
					}

					if (loadingTextViewPercent != null) {
						loadingTextViewPercent.setVisibility(View.VISIBLE);						
						loadingTextViewPercent.setText(Translator.getInstance().offline_button);
					}
				}
            } catch (Exception e) {
            	
            	currentlyDownload = false;
            	if (loadingImageView != null) {
					loadingImageView.setVisibility(View.VISIBLE);
					loadingImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_download_nam));
			        loadingImageView.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	executeJavascript("openOfflineDialog();");
			            }
			        });
				}

				if (downloadButtonLayout != null){
					downloadButtonLayout.setVisibility(View.VISIBLE);
				}

				if (loadingTextViewPercent != null) {
					loadingTextViewPercent.setVisibility(View.VISIBLE);						
					loadingTextViewPercent.setText(Translator.getInstance().offline_button);
				}
            }
            handleDefault(url);
        } else if (url.startsWith("local://hideDownloadButton")) {
            currentlyDownload = false;
            lastDisplayedLoadingText = "";
            if (loadingImageView != null)
                loadingImageView
                        .setVisibility(View.INVISIBLE);
            if (loadingTextViewPercent != null)
                loadingTextViewPercent
                        .setVisibility(View.INVISIBLE);
            handleDefault(url);

        } else if (url
                .startsWith("local://xc_execJavascriptInMainApplication")) {
            // Executes a javascript command inside the main application context

            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            Log.d("NEWS_MEMORY", "124578 url = " + url);
			String js = myHashMap.get("js");
			String decodedJs = null;
			if (js != null) {
                try {
                    decodedJs = URLDecoder.decode(js, "UTF-8");
                    Log.d("NEWS_MEMORY", "124578 js 1 = " + decodedJs);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            executeJavascript(decodedJs);

        } else if (url.startsWith("local://executeSqlQuery")) {
            localexecuteSqlQuery(url);

        } else if (url.startsWith("local://xc_checkIfShouldLoadPaper")) {
            if (SharedVariables.comingFromSplashPage &&
                    !SharedVariables.splashPageMachine
                            .equals("") &&
                    !SharedVariables.splashPagePsetup
                            .equals("")) {

                loadPaper(new OnDownloadFinishListener() {

                    @Override
                    public void onDownloadFinished(boolean success, Object obj) {

                        HashMap<String, String> params =
                                StringUtils.getParams((String) obj);

                        String xpaper = params.get("xpaper");
                        String paperName = params.get("paperName");

                        String uri = "javascript: xc_setNewspaperAndRead(";
                        uri += "'" + SharedVariables.splashPagePsetup + "',";
                        uri += "'" + SharedVariables.splashPageMachine + "',";
                        uri += "'" + "null" + "',";
                        uri += "'" + "null" + "',";
                        uri += "'" + paperName + "',";
                        uri += "'" + xpaper + "'";
                        uri += ")";

                        BrasaVia.myWebView.loadUrl(uri);

                        handleDefault(url);
                    }
                });
            } else {
                executeJavascript("continue_st_init();");
                handleDefault(url);
            }

        } else if (url.startsWith("local://showPage")) {
            showPage(url);

        } else if (url.startsWith("local://hideStartupView")) {
            hideStartupView();
            handleDefault(url);

        } else if (url.startsWith("local://closeArticleFragment")) {
            if (SharedFunctions.isTablet(mContext)) {
            	if (isHybridEnabled()){
            		parseButtons(buttonBarTabletHybrid, false);	
            	}
            	else if (isLiteEdition()) {
            		parseButtons(buttonBarTabletLite, false);	
            	} else if (BrasaViaUtil.isTenInchTablet()) {
            		parseButtons(buttonBarTabletTen, false);
            	} else {
            		parseButtons(buttonBarTabletSeven, false);
            	}
            } else {
            	if (isHybridEnabled()){
            		parseButtons(buttonBarPhoneHybrid, false);
            	}
            	else if (isLiteEdition()) {
            		parseButtons(buttonBarPhoneLite, false);
            	} else {
            		parseButtons(buttonBarPhoneBrowse, false);
            	}
            }
            closingArticleMode();
            resizeFragments = true;
            resizeFragments("close", false);
            resizeFragments = false;
            handleDefault(url);

        } else if (url.startsWith("local://getFromKey")) {
            String stringParams = url.substring(url.indexOf("?") + 1);

            getFromKey(stringParams);
        } else if (url.startsWith("local://xc_showPointer")) {
            comingFromShowPointer = true;
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);

            String stringParams = url.substring(url.indexOf("?") + 1);

            String pageId = myHashMap.get("pageId");
            String x = myHashMap.get("x");
            String y = myHashMap.get("y");
            String w = myHashMap.get("w");
            String h = myHashMap.get("h");
            String href = myHashMap.get("href");
            String wref = myHashMap.get("wref");
            String icon = myHashMap.get("icon");

            String extraURL = "local://xc_showExtra?pageid=" + pageId
                    + "&extralinks=pointer,"
                    + x + "," + y + "," + w + "," + h + ","
                    + wref + "," + href + ",''," + icon;

            if (!lastExtraURL.equals(extraURL)) {
                setZoom(url);

                sendMainThreadMessageDelayed(31,
                        3000, stringParams);

                // started a 3 second timer here.
            }
        } else if (url.startsWith("local://displayToast")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            String message = myHashMap.get("message");
            message = message.replace("%20", " ");
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            handleDefault(url);
        } else if (url.startsWith("local://xc_startTextToSpeech")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);

            final String pageId = myHashMap.get("pageId");
            final String artId = myHashMap.get("artId");
            final String paper = myHashMap.get("paper");
            final String issue = myHashMap.get("issue");
            final String rate = myHashMap.get("rate");
            final String title = myHashMap.get("title");
            final String subtitle = myHashMap.get("subtitle");

            if (textToSpeech == null) {
                initTTS();
                if (textToSpeech != null) {
                    startTextToSpeech(pageId, artId, paper, issue,
                            rate, title, subtitle);
                }
            } else {
                startTextToSpeech(pageId, artId, paper, issue,
                        rate, title, subtitle);
            }

            handleDefault(url);
        } else if (url.startsWith("local://xc_stopTextToSpeech")) {
            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                stopText();
            }

            handleDefault(url);
        } else if (url.startsWith("local://saveIssueToLocalStorage")) {
            String issueDate = getIssueDateFromPath(getInstance().currentIssuePath);
            int numberToSave = -1;
            for(int i=0; i<20; i++) {
                if(prefs.getString("savedIssue"+i, "blank").equals("blank")) {
                    numberToSave = i;
                    break;
                }
            }
            java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if(numberToSave != -1)
                prefs.edit().putString("savedIssue" + numberToSave, issueDate + ":" + getInstance().currentIssuePath).apply();


            int numberOfIssuesToKeep = 3;
            try {
                numberOfIssuesToKeep = Integer.parseInt(prefs.getString("limit", "3"));
            } catch (Exception e) {
            }


            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            Calendar twoDaysAgo = Calendar.getInstance();
            twoDaysAgo.add(Calendar.DATE, -2);


            int amountOfIssuesDownloadedFromLastThreeDays = 0;
            int totalAmountOfIssuesDownloaded = 0;

            String keyToDeleteFromLocalStorage = "";

            for(int i=0; i<20; i++) {
                if(prefs.contains("savedIssue" + i)) {
                    String value = prefs.getString("savedIssue"+i, "blank");
                    if(!value.equals("blank")) {
                        String dateOfIssue = value.split(":")[0];
                        if(dateOfIssue.equals(dateFormat.format(yesterday.getTime())) || dateOfIssue.equals(dateFormat.format(twoDaysAgo.getTime())) || dateOfIssue.equals(dateFormat.format(today.getTime()))) {

                            amountOfIssuesDownloadedFromLastThreeDays++;
                        }
                        totalAmountOfIssuesDownloaded++;
                    }
                }
            }

            String earliestIssueToDelete = "2500-01-01";
            Date earliestDateObject = null;

            try {
                earliestDateObject = dateFormat.parse(earliestIssueToDelete);
            } catch(Exception e) {
                e.printStackTrace();
            }

            if((totalAmountOfIssuesDownloaded - amountOfIssuesDownloadedFromLastThreeDays) > numberOfIssuesToKeep) {

                for(int i=0; i<20; i++) {
                    if(prefs.contains("savedIssue" + i)) {
                        String value = prefs.getString("savedIssue" + i,
                                "blank");
                        if (!value.equals("blank")) {


                            String[] valueExploded = value.split(":");
                            String dateOfIssue = valueExploded[0];
                            String issueToDelete = valueExploded[1];

                            Date currentDate = null;
                            try {
                                currentDate = dateFormat
                                        .parse(dateOfIssue);
                                if (earliestDateObject != null) {
                                    if (currentDate
                                            .compareTo(earliestDateObject) < 0) {
                                        // the issue must not be from today, yesterday or two days ago
                                        if (!dateOfIssue
                                                .equals(dateFormat
                                                        .format(yesterday
                                                                .getTime()))) {
                                            if (!dateOfIssue
                                                    .equals(dateFormat
                                                            .format(twoDaysAgo
                                                                    .getTime()))) {
                                                if (!dateOfIssue
                                                        .equals(dateFormat
                                                                .format(today
                                                                        .getTime()))) {
                                                    earliestDateObject = currentDate;
                                                    earliestIssueToDelete = issueToDelete;
                                                    keyToDeleteFromLocalStorage = "savedIssue" + i;
                                                }
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                if(!earliestIssueToDelete.equals("2500-01-01")) {
                    prefs.edit().remove(keyToDeleteFromLocalStorage).apply();
                }

            }
            Log.d("NEWS_MEMORY", "123546879879546213 amount of issues downloaded from earlier than 3 days ago = " + amountOfIssuesDownloadedFromLastThreeDays + " and total = " + totalAmountOfIssuesDownloaded);

            handleDefault(url);

        }

        // Images of visible pages are queued first
        else if (url.startsWith("local://xcj_loadImage")) {
            Thread loadMyImage = new Thread() {
                public void run() {
                    handleLoadImage(url);
                }
            };

            final int pageId = getPageIdFromUrl(url);
            final PageView pv = getPageView(pageId);

            loadImgPointer = (loadImgPointer + 1) % myTaskQueue.length;

            if (pv == null || !pv.getLocalVisibleRect(new Rect())) {
                myTaskQueue[loadImgPointer].addTask(loadMyImage);
            } else {
                myTaskQueue[loadImgPointer].addTaskFirst(loadMyImage);
            }

        } else if (url.startsWith("local://getResultsFromFavorites")) {
            getResultsFromFavorites();
            handleDefault(url);

        } else if (url.startsWith("local://xcj_loadZippedImages")) {
            // now we simply add this item to the linked list
            zippedImagesDownloadQueue.addLast(url);
            checkIfZippedImagesDownloadQueueIsEmpty();

        } else if (url.startsWith("local://xcj_loadMultiZippedImages")) {
            // now we simply add this item to the linked list
            multiZippedImagesDownloadQueue.addLast(url);
            checkIfMultiZipDownloadQueueIsEmpty();

        } else if (url.startsWith("local://xcj_loadFullPage")) {

            backgroundQueue.addTask(new LoadZippedFullPageThread(url));
        } else if (url.startsWith("local://xc_resetZoomForHR?")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            String plt = myHashMap.get("ZOOM_FOR_HR");


            if(Float.parseFloat(myHashMap.get("zoomForHR")) > zoomForHR) {
                zoomForHR = Float.parseFloat(plt);
                Log.d("NEWS_MEMORY", "zoomForHrDebug setting zoomForHr here 2 to value = " + zoomForHR);
            }

        } else if (url.startsWith("local://pageloader_window")) {

            handleWindowResize(url);
            handleDefault(url);

        } else if (url.startsWith("local://openArticle")) {

            if (!getInstance().isLiteEdition()) {

                resizeFragments = true;

                HashMap<String, String> myHashMap = BrasaViaUtil.fetchParams(url);

                Log.d("d","local://openArticle url = " + url);

                String pid = myHashMap.get("pageId");
                String aid = myHashMap.get("articleId");

                if (!pid.equals("null") && !aid.equals("null")) {

                    try {
                        articleCurrentlyOpen = true;
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();

                        openArticle(url, false);

                        if (getInstance().prefs.getBoolean("openInFullScreen", false)) {
                            resizeFragments("open", true);
                        } else {
                            resizeFragments("open", false);
                        }

                        if (SharedFunctions.isTablet(mContext)) {
                        	if (isHybridEnabled()){
                        		parseButtons(buttonBarTabletHybrid, false);	
                        	}
                        	else if (isLiteEdition()) {
                        		parseButtons(buttonBarTabletLite, false);	
                        	} else if (BrasaViaUtil.isTenInchTablet()) {
                        		parseButtons(buttonBarTabletTen, false);
                        	} else {
                        		parseButtons(buttonBarTabletSeven, false);
                        	}
                        } else {
                            parseButtons(buttonBarPhoneArticle, true);
                        }

                    } catch (Exception e) {
                        articleCurrentlyOpen = false;
                        currentState = CurrentState.BROWSE;
                        changeButtonIcon();
                    }
                }
            }
            handleDefault(url);
        } else if (url.startsWith("local://openIndex")) {
            if (!getInstance().isLiteEdition()) {
                try {
                    HashMap<String, String> myHashMap = BrasaViaUtil
                            .fetchParams(url);

                    String issue = myHashMap.get("issue");
                    String lastIssue = prefs.getString("last_issue",
                            "");

                    if (!issue.equals("null")) {
                        openIndex(url);
                        Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE 2 with url = " + url);
                        resizeFragments = true;
                        resizeFragments("open", false);
                    } else {
                        // on a tablet in landscape, the index is opened once loading is done
                        if ((!lastIssue.equals("") || issue.equals("null")) &&
                                SharedFunctions.isTablet(mContext) &&
                                BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil
                                        .getOrientation() != 180) {
                            openIndexAfterLoading = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                fitMode = false;
                changeFitModeButtonState();
            }
            handleDefault(url);

        } else if (url.startsWith("local://showNewThumbnails")) {
            openIndexAfterThumbnailClosing = firstIndexOpened;
            resizeFragments = true;

            resizeFragments("open", true);

            openThumbnail(pageViewed);


            handleDefault(url);

        } else if (url.startsWith("local://xc_moveToSd")) {
            Thread disappearProgressDialog = new Thread() {
                public void run() {
                	myWebView.post(new Runnable() {

                        @Override
                        public void run() {
                            _progressDialog
                                    .setIndeterminate(true);

                            _progressDialog
                                    .setMessage(Translator
                                            .getInstance().loading);

                            _progressDialog.show();
                        }
                    });

                }
            };

            backgroundQueue.addTask(disappearProgressDialog);

            Thread moveToSd = new Thread() {
                public void run() {
                    BrasaViaUtil.moveToSd();
                }
            };

            backgroundQueue.addTask(moveToSd);

        }

        else if (url.startsWith("local://xc_getImage_draw")) {

            handleImageDraw(url);

            handleDefault(url);
        } else if (url.startsWith("local://pageloader_init")) {
            handlePageInit(url);
        }

        else if (url.startsWith("local://xcj_loadFullpage")) {
            Log.d("NEWS_MEMORY", "FULLPAGEDEBUG 9");
            handleFullPage(url);

        }

        else if (url.startsWith("local://xc_scrollToPage")) {

            Log.d("NEWS_MEMORY",
                    "IN XC_SCROLLTOPAGE showslotsat LOCAL CALL WITH URL = " + url);
            Log.d("NEWS_MEMORY",
                    "IN XC_SCROLLTOPAGE showslotsat LOCAL CALL WITH pageviewed = " + pageViewed);
            Log.d("NEWS_MEMORY",
                    "IN XC_SCROLLTOPAGE showslotsat LOCAL CALL WITH pageshowed = " + pageShowed);

            try {
                HashMap<String, String> myHashMap = BrasaViaUtil
                        .fetchParams(url);

                int pageId = Integer.parseInt(myHashMap.get("pageId"));

                if (pageId != pageShowed && pageShowed != -1 && pageId != -1) {
                    scrollToPage(url);
                }
                else {
                    handleDefault(url);
                }
            } catch (Exception e) {
                scrollToPage(url);
            }

        } else if (url.startsWith("local://xc_setZoom")) {
            setZoom(url);

        } else if (url.startsWith("local://xc_highlight")) {
            handleHighlight(url);

        } else if (url.startsWith("local://openSelect")) {
            openSelect(url);

        }

        else if (url.startsWith("local://xc_openBrowser")) {
            openBrowser(url);
            handleDefault(url);

        } else if (url.startsWith("local://xc_confirmLatest")) {
            getLatestIssue();
            handleDefault(url);

        } else if (url.startsWith("local://xc_confirmLoadLatest")) {
            confirmLoadLatest();

            handleDefault(url);

        }

        else if (url.startsWith("local://xc_WithContent")) {
            new Share(this,
                    getCurrentEditorial(), determineShareType()).share(4);

            handleDefault(url);

        } else if (url.startsWith("local://openEmail")) {
            new Share(this, 
                    getCurrentEditorial(), determineShareType()).share(4);

            handleDefault(url);

        } else if (url.startsWith("local://xc_writeEmail")) {
            new Share(this, 
                    getCurrentEditorial(), determineShareType()).share(4);

            handleDefault(url);
        } else if (url.startsWith("local://xc_indexLoaded")) {
            myWebView.loadUrl("javascript: comingFromSplashPage = " +
                    SharedVariables.comingFromSplashPage + ";");
            myWebView.loadUrl("javascript: splashPagePsetup =  '" +
                    SharedVariables.splashPagePsetup + "';");
            myWebView.loadUrl("javascript: splashPageMachine =  '" +
                    SharedVariables.splashPageMachine + "';");

            if (SharedVariables.loggedInThroughPaywall) {
                SharedVariables.loggedInThroughPaywall = false;
                try {
                    executeJavascript("xc_localStorageX_setItem('openStore', '" +
                            URLEncoder.encode(pSetup, "UTF-8") + "');");
                    refreshLayoutForPSetup(this.getResources().getString(R.string.pSetup),
                            SharedFunctions.getServerName(getBaseContext()),
                            new OnDownloadFinishListener() {

                                @Override
                                public void onDownloadFinished(boolean success, Object obj) {
                                    executeJavascript("xc_localStorageX_setItem('store_" + pSetup
                                            + "', '" + StringUtils.encode((String) obj) +
                                            "');");

                                    myWebView.loadUrl("javascript: paywallLogin = '1';");
                                    myWebView.loadUrl("javascript: firstTimeValidation = '1';");
                                    myWebView.loadUrl("javascript: checkPage('','');");

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            indexLoaded();
            handleDefault(url);
        } else if (url.startsWith("local://xc_deleteAllIssues")) {
            deleteAllIssues(url);
        } else if (url.startsWith("local://xc_showAdv")) {
            intentShowAd(url);
        }

        else if (url.startsWith("local://xc_deleteIssue")) {
            deleteIssue(url);
        } else if (url.startsWith("local://deleteIssue")) {
            deleteIssue(url);
        }
        else if (url.startsWith("local://xc_openLogin")) {

            confirmToJavascript(BrasaViaUtil.getLun(url), false);
            String stringParams = url.substring(url.indexOf("?") + 1);
            try {
                if (stringParams.contains("fromButton=1") || getSavedIssues().length() > 0) {
                    Log.d("NEWS_MEMORY", "KILL OPTION PAGE DEBUG SETTING FALSE 1");
                    killFromOptionPage = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                showOfflineMenu(true);
            } else {

                try {
                    HashMap<String, String> myHashMap =
                            StringUtils.getParams(stringParams);
                    if (myHashMap.containsKey("trackStartOfNetmetrix") && myHashMap.get("trackStartOfNetmetrix").equals("1")) {
                        getInstance().sendMainThreadMessageDelayed(36,
                                1000, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("NEWS_MEMORY", "INTENT OPTION PAGE CALLING 1");
                intentOptionPage(stringParams);
            }
        } else if (url.startsWith("local://xc_openOptionPage")) {

            confirmToJavascript(BrasaViaUtil.getLun(url), false);
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            killFromOptionPage = false;
            Log.d("NEWS_MEMORY", "INTENT OPTION PAGE CALLING 2");
            intentOptionPage(myHashMap.get("url"));
        }

        else if (url.startsWith("local://xc_openSearch")) {
            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);
            openSearchPopup(myHashMap.get("url"));
            Log.d("NEWS_MEMORY", "123654 IN OPEN SEARCH "
                    + searchPopupIsShowing);

            handleDefault(url);

        } else if (url.startsWith("local://xc_openStore")) {
            String newURL = StringUtils.decode(url);
            String versionName = "2.7.82";

            if (SharedFunctions.isTablet(mContext)) {

                intentOptionPage(newURL.split("\\?")[1] + "?" +
                        newURL.split("\\?")[2] + "&isTablet=1&isPhone=0&isAndroid=" +
                        versionName);
            } else {
                intentOptionPage(newURL.split("\\?")[1] + "?" +
                        newURL.split("\\?")[2] + "&isPhone=1&isTablet=0&isAndroid=" +
                        versionName);
            }

            handleDefault(newURL);
        }

        else if (url.startsWith("local://xc_fetchNewspaperData")) {

            HashMap<String, String> myHashMap = BrasaViaUtil
                    .fetchParams(url);

            try {
                refreshLayoutForPSetup(myHashMap.get("pSetup"), myHashMap.get("machine"),
                        new OnDownloadFinishListener() {

                            @Override
                            public void onDownloadFinished(boolean success, Object obj) {
                                executeJavascript(
                                        "xc_localStorageX_setItem('store_" + pSetup +
                                                "', '" + StringUtils.encode((String) obj) +
                                                "');");
                                confirmToJavascript(BrasaViaUtil.getLun(url),
                                        false);

                            }
                        });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                confirmToJavascript(BrasaViaUtil.getLun(url), false);
            }

        }

        else if (url.startsWith("local://xcj_loadDatabase")) {
            downloadDatabase(url);
        }

        else if (url.startsWith("local://xc_showExtra")) {
            handleExtra(url);

        } else if (url.startsWith("local://xc_showPointer")) {

            handlePointer(url);
        }

        else if (url.startsWith("local://update_application")) {
            myStartupViewController.post(new Runnable() {

                @Override
                public void run() {
                    showStartupView();
                }
            });
            Log.d("NEWS_MEMORY", "UPDATE DEBUG 6");
            ApplicationUpdate.downloadJavascript(this);

        }
        else if (url.startsWith("local://xc_setIssuePath")) {
            setIssuePath(url);
        } else if (url.startsWith("local://xc_playVideo")) {
            playVideo(url);
        } 
        else if (url.startsWith("local://xc_showGallery")) {    
            Thread showGallery = new Thread() {
                public void run() {
                    showGallery(url);
                }
            };

            backgroundQueue.addTask(showGallery);
        }

        else if (url.startsWith("local://xc_openBrowser")) {
            openBrowser(url);
            handleDefault(url);
        }
        else if(url.startsWith("local://xc_sendPathToGoogleAnalytics")) {
            if(UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals("")) {
                UA =  PSetup.getInstance().get("googleAnalyticsAccount");
                UAQuadevia =  PSetup.getInstance().get("googleAnalyticsAccountQuadevia");
            }
            if(UA != null || remp != null || comScoreEnabled) {
                sendPathToGoogleAnalytics(url);
            }
			if (!haltJSConfirm) {
				String lun = BrasaViaUtil.getLun(url);
				String js = String.format("xc_msg_process_finished(%s,false);",
						lun);

				executeJavascript(js);
			}

        } else if (url.startsWith("local://xc_showAddon")) {
            sendMainThreadMessageDelayed(6, 2000,
                    url);
        } else if (url.startsWith("local://xc_closeAddon")) {
            closeAddon(url);
        } else if (url.startsWith("local://xc_closeApp")) {
            System.exit(0);
        } else if (url.startsWith("local://savedIssueResults")) {
            OptionPage myOptionPage = (OptionPage) Registry
                    .getInstance()
                    .get("com.brasavia.android.OptionPage");
            if (myOptionPage != null) {
                myOptionPage.loadUrlFromBrasaVia(url);
            }

        }

        else if (url.startsWith("local://alert")) {
            localAlert(url);
        } else if (url.startsWith("local://confirm")) {
            localConfirm(url);
        }
        else if (url.startsWith("local://xc_printContent")) {
            // to remember the url format:
            // local://xc_printContent?html="+encodeURIComponent(htmlToPrint)+"&title="+title+"&lun="+lun;

            Log.d("NEWS_MEMORY","PRINTING DEBUG HTML 1");
            String htmlToPrint = url.split("html=")[1];
            htmlToPrint = htmlToPrint.split("&title")[0];
            String splitTitle = url.split("&title=")[1].split("&lun=")[0];
            String finalTitle = "";
            try {
                finalTitle = URLDecoder.decode(splitTitle, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            File temp = null;
            try {
                temp = File.createTempFile("tempPrintFile", ".html");
                BufferedWriter bw = new BufferedWriter(new FileWriter(temp));

                bw.write(URLDecoder.decode(htmlToPrint, "UTF-8"));

                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent printIntent = new Intent(this, PrintDialogActivity.class);
            printIntent.setDataAndType(Uri.fromFile(temp), "text/html");
            if (!finalTitle.equals("")) {
                printIntent.putExtra("title", finalTitle);
            } else {
                printIntent.putExtra("title", new Date().toString());
            }

            startActivity(printIntent);

			HashMap<String, String> params = BrasaViaUtil.fetchParams(url);

			executeJavascript(String.format(
					"xc_msg_process_finished(%s,false);", params.get("lun")));
        } else if (url.startsWith("local://nativeLocalConfirm")) {
            nativeLocalConfirm(url);
            handleDefault(url);
        } else if (url.startsWith("local://xc_trackComScore")) {
            trackComScore(url);
        }
        else if (url.startsWith("local://showOfflineMenu")) {
        	showOfflineMenu(true);
        }
        else if (url.startsWith("local://showOfflinePage")) {
        	HashMap<String, String> params = BrasaViaUtil.fetchParams(url);
        	String pageToShow = params.get("offlinePageToShow");     	
            resizeFragments = true;
            resizeFragments("open", true);
        	openOptionPageOffline(pageToShow);
        	
        }

        else if (url.startsWith("local://showLoading")) {
        	showLoading();
        	
        	handleDefault(url);
        }
        else if (url.startsWith("local://hideLoading")) {
        	hideLoading();
        	
        	handleDefault(url);
        } 
        else if (url.startsWith("local://shareDialogOpened")) {
        	shareDialogOpen = true;
			if (!haltJSConfirm && (url.contains("lun"))) {
				String js = String.format("xc_msg_process_finished(%s,false);",
						BrasaViaUtil.fetchParams(url).get("lun"));
				executeJavascript(js);
			}
        }
        else if (url.startsWith("local://shareDialogClosed")) {
        	shareDialogOpen = false;
			if (!haltJSConfirm && (url.contains("lun"))) {
				String js = String.format("xc_msg_process_finished(%s,false);",
						BrasaViaUtil.fetchParams(url).get("lun"));
				executeJavascript(js);
			}
        }
        else if (url.startsWith("local://hideMidResView")) {
        	Log.d("NEWS_MEMORY", "SETTING MID RES VISIBILITY TO INVISIBLE");
        	midResView.setVisibility(View.GONE);
		scrollForwardSectionButton.setVisibility(View.GONE);
		scrollForwardPageButton.setVisibility(View.GONE);
		scrollBackPageButton.setVisibility(View.GONE);
		scrollBackSectionButton.setVisibility(View.GONE);            		
        	
			if (!haltJSConfirm && (url.contains("lun"))) {
				String js = String.format("xc_msg_process_finished(%s,false);",
						BrasaViaUtil.fetchParams(url).get("lun"));
				executeJavascript(js);
			} 
        }
        else if (url.startsWith("local://showMidResView")) {
        	Log.d("NEWS_MEMORY", "SETTING MID RES VISIBILITY TO VISIBLE");
        	midResView.setVisibility(View.VISIBLE);
		scrollForwardSectionButton.setVisibility(View.VISIBLE);
		scrollForwardPageButton.setVisibility(View.VISIBLE);
		scrollBackPageButton.setVisibility(View.VISIBLE);
		scrollBackSectionButton.setVisibility(View.VISIBLE);        	
			
			if (!haltJSConfirm && (url.contains("lun"))) {
				String js = String.format("xc_msg_process_finished(%s,false);",
						BrasaViaUtil.fetchParams(url).get("lun"));
				executeJavascript(js);
			}
        }
        else if (url.startsWith("local://xc_heartbeat")) {
        	HashMap<String, String> params = BrasaViaUtil.fetchParams(url);
            
        	javascriptExecDead = false;
			if (!haltJSConfirm) {
				String lun = params.get("lun");
				String js = String.format("xc_msg_process_finished(%s,false);",
						lun);

				executeJavascript(js);
			} 
        }
		else if (url.startsWith("local://closeBrasaVia")) {
			SharedVariables.comingFromBrasaVia = true;
			if (SharedVariables.isRSSRunning) {
				getInstance().sendMainThreadMessage(29, null);
				finish();
			} else {
				Intent i = new Intent(mContext, SplashActivity.class);
				startActivity(i);
				finish();
			}
    	}
        else {
            handleDefault(url);
        }
    }
}
