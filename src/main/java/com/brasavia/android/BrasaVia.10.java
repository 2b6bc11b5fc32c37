package com.brasavia.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;
import com.brasavia.android.callback.TaValidationErrorCallback;
import com.brasavia.android.database.ConfirmJsAfterDbIntegrity;
import com.brasavia.android.extra.ExtraGallery;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONObject;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	boolean didSplashShow = false;
	String[] pages = {};
	int numSlots = 6;
	int numberPagesToShow = 1;

	HashMap<String, Integer> translateId = new HashMap<String, Integer>();

	public ProgressBarViewController myAppProgressBarViewController;
	public StartupViewController myStartupViewController;
	TaskQueue[] myTaskQueue = new TaskQueue[] { new TaskQueue(), new TaskQueue() };

	public TextView loadingText;

	public DownloadFileTask downloadFile;
	public RelativeLayout downloadButtonLayout;
	TaskQueue hrQueue = new TaskQueue();
	TaskQueue midQueueT = new TaskQueue();
	TaskQueue midQueueG = new TaskQueue();
	TaskQueue lowQueue = new TaskQueue();
	TaskQueue backgroundQueue = new TaskQueue();

	public ArrayList<DownloadFileTask> multizipTasks;

	public ProgressBar editionProgressBar;
	public RelativeLayout editionProgressContainer;
	RelativeLayout grayContainer;
	RelativeLayout midResView;

	public boolean haltJSConfirm;

	public Context mContext;

	public DatabaseHandler mDatabaseHandler;

	public SharedPreferences prefs;

	public String currentIssuePath;

	public String localStorage;
	private Boolean disableSplash;
	public boolean shouldUseDefaultCalendarIcon;

	public boolean openIndexAfterSplash;
	public String indexURLToLoad;

	public String skuInformation;

	public boolean resizeFragments;

	String iabPublicKey;

	public String pageToScrollTo;

	public static String dbToLoadFrom = "";

	public boolean currentlyDownloadingPagesDb;

	private void showGallery(String params) {
		handleDefault(params);
		HashMap<String, String> paramsObj = BrasaViaUtil.fetchParams(params);
		String jsonGallery = paramsObj.get("jsonGallery");
		try {
			String urlEncoding = "UTF-8";
			String jsonUrl = URLDecoder.decode(jsonGallery, urlEncoding);
			String json = HelperFileUtil.downloadStreamFromURLWithCharset(jsonUrl, urlEncoding);

			Intent i = new Intent(BrasaVia.this.mContext, ExtraGallery.class);
			SharedVariables.shouldSetTriggerFlag = false;
			i.putExtra("json", json);
			i.putExtra("localStoragePath", currentIssuePath);
			BrasaVia.this.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playVideo(String params) {
		handleDefault(params);
		HashMap<String, String> paramsObj = BrasaViaUtil.fetchParams(params);
		String video = paramsObj.get("video");
		String final_video = "";
		try {
			final_video = URLDecoder.decode(video, "UTF-8");
			if (final_video.startsWith("http://") == false && final_video.startsWith("https://") == false) {
				final_video = "http://" + final_video;
			}

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(final_video), "video/mp4");
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setIssuePath(String url) {
		HashMap<String, String> paramsObj = BrasaViaUtil.fetchParams(url);
		String relativeIssuePath = paramsObj.get("path");
		currentIssuePath = localStorage + relativeIssuePath + File.separator;
		String lastIssue = "";

		Log.d("NEWS_MEMORY", "openindex debug 123546879 in setissuepath with path = " + currentIssuePath);
        try {
			lastIssue = relativeIssuePath.split("/")[2];
			Log.d("NEWS_MEMORY", "openindex debug 123546879 in setissuepath with issue = " + lastIssue);
			Log.d("NEWS_MEMORY", "calendarIconDebug 2 with shouldUseDefaultCalendarIcon = " + shouldUseDefaultCalendarIcon);

			if (shouldUseDefaultCalendarIcon) {
				setupCalendarIcon();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (SharedFunctions.isTablet(mContext) && BrasaViaUtil.getOrientation() != 0
					&& BrasaViaUtil.getOrientation() != 180) {
				if (!lastIssue.equals("")) {
					if ("1".equals(PSetup.getInstance().get("enableVmodeAndFitOrientation"))) {
						if (didSplashShow) {
							indexURLToLoad = "local://openIndex?issue=" + lastIssue;
							openIndexAfterSplash = true;
						} else {
							String lastIssueURL = "local://openIndex?issue=" + lastIssue;
							openIndex(lastIssueURL);

							Log.d("NEWS_MEMORY", "RESIZE FRAGMENTS DEBUG CALLING HERE 355 with lastIssue = " + lastIssueURL);
							resizeFragments = true;
							resizeFragments("open", false);
						}
					} else {
						numberPagesToShow = 2;
					}
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Log.d("NEWS_MEMORY", "pageToScrollToDebug with pageToScrollTo = " + pageToScrollTo);
			if (!pageToScrollTo.equals("") && NumberUtils.isNumber(pageToScrollTo)) {
				Log.d("NEWS_MEMORY", "pageToScrollToDebug is a number ");
				Log.d("NEWS_MEMORY", "indexSpecialUrlDebug in saveLastIssueAndEdition trying to parse " + pageToScrollTo);
				int scrollTo = Integer.parseInt(pageToScrollTo);
				Log.d("NEWS_MEMORY", "indexSpecialUrlDebug in saveLastIssueAndEdition parsed = " + scrollTo);
				executeJavascript("pageToScrollToFromSetNewspaper = " + scrollTo + ";");
				pageToScrollTo = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!haltJSConfirm) {
			String lun = paramsObj.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
			executeJavascript(confirm);
		}
	}

	public void pagesDbFunctions() {
		try {
			Log.d("NEWS_MEMORY", "TRY CATCH DEBUG OF GET EDITORIALS IN TRY 2");
			BrasaVia.getPageNumbersInDb();
			mDatabaseHandler = new DatabaseHandler("");
			String issue = BrasaVia.getInstance().prefs.getString("last_issue", "");
			String edition = BrasaVia.getInstance().prefs.getString("last_edition", "");

			Log.d("NEWS_MEMORY", "LAST CREATE GET CURRENT PAGES DB DEBUG pagesDbUpdateDebug WITH ISSUE AND EDITION = " + issue + " " + edition);


			String currentPagesDbLocation = mDatabaseHandler.getCurrentPagesDb(issue, edition, false);

			if (currentPagesDbLocation.equals("")) {
				currentPagesDbLocation = mDatabaseHandler.getCurrentPagesDb(issue, edition, true);
			}

			SharedVariables.mCurrentIssuePagesDbPath = currentPagesDbLocation;

			Log.d("NEWS_MEMORY", "LAST CREATE GET CURRENT PAGES DB DEBUG pagesDbUpdateDebug WITH DB = " + currentPagesDbLocation);

			Log.d("NEWS_MEMORY", "LAST CREATE GET CURRENT PAGES DB PATH DEBUG SETTING PATH HERE 1 = " + currentPagesDbLocation);
			Log.d("NEWS_MEMORY", "LAST CREATE GET CURRENT PAGES DB INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 5 PATH = " + currentPagesDbLocation);
			mDatabaseHandler.setPath(currentPagesDbLocation);
			ArrayList<Editorial> editorials = mDatabaseHandler.getEditorials();


			Log.d("NEWS_MEMORY", "LAST CREATE GET CURRENT PAGES DB DEBUG pagesDbUpdateDebug WITH EDITORIALS SIZE = " + editorials.size());

			int db_status = 0;

			Log.d("NEWS_MEMORY", "dbStatus debug joer in oncreate of brasavia going to check dbStatus = " + db_status);
			db_status = mDatabaseHandler.getCurrentDatabaseStatus(BrasaVia.getInstance().prefs.getString("last_issue", ""),
					BrasaVia.getInstance().prefs.getString("last_edition", ""));

			Log.d("NEWS_MEMORY", "dbStatus debug joer in oncreate of brasavia with db_status = " + db_status);

			if (db_status != 5 && db_status != 13) {
				if (downloadButtonLayout != null) {
					downloadButtonLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Log.d("NEWS_MEMORY", "TRY CATCH DEBUG OF GET EDITORIALS IN CATCH 2");
		}
	}

	public void hideStartupView() {
		if (!disableSplash) {
            ViewGroup.LayoutParams lp = myStartupViewController.getLayoutParams();
            lp.height = 0;
            lp.width = 0;
            myStartupViewController.invalidate();
            myAppProgressBarViewController.hideBar();
            loadingText.setVisibility(View.INVISIBLE);
            disableSplash = true;
		}
	}

	void showStartupView() {
		if (!disableSplash) {
            ViewGroup.LayoutParams lp = myStartupViewController.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            myStartupViewController.invalidate();
		}
	}

	@SuppressWarnings("resource")
	public void downloadDatabase(String url) {
		haltJSConfirm = true;

		backgroundQueue.dumpAllTasksAndRestart();
		hrQueue.dumpAllTasksAndRestart();
		lowQueue.dumpAllTasksAndRestart();
		midQueueT.dumpAllTasksAndRestart();
		midQueueG.dumpAllTasksAndRestart();
		for (TaskQueue tq : myTaskQueue)
			tq.dumpAllTasksAndRestart();

		if (downloadFile != null) {
			downloadFile.cancel(true);
		}

		for (DownloadFileTask d : multizipTasks) {
			if (d != null)
				d.cancel(true);
		}

		multizipTasks.clear();
		HashMap<String, String> paramsObj = BrasaViaUtil.fetchParams(url);

		String localUrl = paramsObj.get("localUrl");
		boolean isZip = localUrl.endsWith(".zip");

		try {
			String toLoad = URLDecoder.decode(paramsObj.get("toLoad"), "UTF-8");
			HashMap<String, String> toLoadParamsObj = BrasaViaUtil.fetchParams(toLoad);
			String adtype = toLoadParamsObj.get("adtype");
			SharedVariables.toLoad = adtype;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			String toLoadUrl = paramsObj.get("toLoad");
			String storagePath = localStorage
					+ URLDecoder.decode(paramsObj.get("localUrl").replace("./", "/"),
							Charset.defaultCharset().displayName());

			if (!isWithinLocalStorage(storagePath)) {
				confirmToJavascript(BrasaViaUtil.getLun(url), true);
				return;
			}

			dbToLoadFrom = storagePath;

			String lastIssue = prefs.getString("last_issue", "");

			if (!iabPublicKey.equals("") && !lastIssue.equals("")) {
				String userValidated = checkReceipt();
				if (!userValidated.equals("")) {
					String validationKey = StringUtils.generateHash("VALIDATION_SECRET_PLACEHOLDER");
					toLoadUrl = toLoadUrl + "&" + "uAVCC" + "=" + validationKey;
					checkRecurrenceOfSubscription(userValidated);
				}
			}

			storagePath = storagePath.replace("_pages", "_pagesZip");

			DownloadFileParams mDownloadFileParams = new DownloadFileParams(toLoadUrl, storagePath, isZip ? "1" : "0");

			downloadFile = new DownloadFileTask(Translator.getInstance().loading);

			// show the download progress
			grayContainer.setVisibility(View.VISIBLE);
			editionProgressContainer.setVisibility(View.VISIBLE);

			// keep the screen on during download
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			currentlyDownloadingPagesDb = true;

			editionProgressBar.setProgress(0);

			if (isZip) {
				downloadFile.registerProgressBar(new ProgressDialog(this));
			}

			downloadFile.registerCallback(new ConfirmJsAfterDbIntegrity(storagePath,
					new ConfirmToJavascriptCallback(BrasaViaUtil.getLun(url))));

			downloadFile.registerCallback(new addFirstPagesToDatabase(storagePath, BrasaViaUtil.getLun(url)));

			downloadFile.registerErrorCallback(new TaValidationErrorCallback());

			downloadFile.execute(mDownloadFileParams);
		} catch (UnsupportedEncodingException e) {
			confirmToJavascript(BrasaViaUtil.getLun(url), true);
		}
	}

	private boolean isWithinLocalStorage(String path) {
		try {
			String base = new File(localStorage).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(basePrefix);
		} catch (IOException e) {
			return false;
		}
	}

	public String checkRecurrenceOfSubscription(String json) {
		String toReturn = "";
        try {
            if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("recurPaymentsUrl"))) {
                String decodedUrlTemplate = PSetup.getInstance().get("recurPaymentsUrl");
                String recurPaymentsUrl = URLDecoder.decode(decodedUrlTemplate, "UTF-8");
                recurPaymentsUrl = recurPaymentsUrl + "?";
				String recurPaymentsUrlQuery = recurPaymentsUrl + "pSetup=" + getResources().getString(R.string.pSetup);

                String json_encoded = URLEncoder.encode(json, "UTF-8");
                recurPaymentsUrlQuery = recurPaymentsUrlQuery + "&productJson=" + json_encoded;
                recurPaymentsUrlQuery = StringUtils.addProtocolDefault(recurPaymentsUrlQuery);
                toReturn = recurPaymentsUrlQuery;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		return toReturn;
	}

	public String checkReceipt() {
		String toReturn = "";

		if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("allSkus"))) {
			String allSkus = PSetup.getInstance().get("allSkus");
            try {
                String decodedSkus = URLDecoder.decode(allSkus, "UTF-8");
                String[] skusSplit = decodedSkus.split(",");
                for(String skus_split : skusSplit) {
					String validSkuOwnedByUser = checkSku(skus_split);
					if (!validSkuOwnedByUser.equals("")) {
						toReturn = validSkuOwnedByUser;
						break;
					}
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		return toReturn;
	}

	public String checkSku(String skuToCheck) {
		skuInformation = "";
        try {
            if (SharedVariables.iabGooglePlayHelper == null) {
                SharedVariables.iabGooglePlayHelper = new IabHelper(mContext, iabPublicKey);
                SharedVariables.iabGooglePlayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isSuccess()) {
                            skuInformation = checkSkuAfterSetup(skuToCheck);
                        }
                    }
                });
            }
			else {
				skuInformation = checkSkuAfterSetup(skuToCheck);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }

		return skuInformation;
	}

	public String checkSkuAfterSetup(String skuToCheck) {
		String toReturn = "";

		try {
			// check if plan has been purchased
			Bundle ownedItems = SharedVariables.iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);
			int response = IabHelper.getResponseCodeFromBundle(ownedItems);
			if (response != 0) {
				Log.d("NEWS_MEMORY", "IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
				Log.d("NEWS_MEMORY", "subscriptionValidationReceiptDebug 2");
			}
			else if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
					|| !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
					|| !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
				Log.d("NEWS_MEMORY", "subscriptionValidationReceiptDebug 1");
			}
			else {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				if (purchaseDataList != null) {
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						JSONObject o = new JSONObject(purchaseData);
						String sku = o.getString("productId");

						Log.d("NEWS_MEMORY", "subscriptionValidationReceiptDebug jsonData = " + o.toString());
						Log.d("NEWS_MEMORY", "subscriptionValidationReceiptDebug checking owned sku = " + sku);

						if (sku.equals(skuToCheck)) {
							toReturn = o.toString();
							break;
						}
					}
				}
			}
		}
		catch (Exception e) {
			Log.d("NEWS_MEMORY", "subscriptionValidationReceiptDebug catch here 2 with e = " + e.getMessage());
		}

		return toReturn;
	}

	private void handleExtra(String url) {

		int start = url.indexOf("?");
		String params = url.substring(start + 1);
		HashMap<String, String> paramsObj = StringUtils.getParams(params);

		try {
			String pageIdString = paramsObj.get("pageid");
			String data = paramsObj.get("extralinks");
			String label = paramsObj.get("label");
			String date = paramsObj.get("date");
			String edition = paramsObj.get("edition");

			if (pageIdString != null && data != null) {
				int pageId = translateId.get(pageIdString);
				if (pageId < pages.length) {
					PageView pageContainer = (PageView) midResView.findViewById(pageId % numSlots);

					if (pageContainer != null && pageContainer.pageId == pageId) {
						pageContainer.handleExtra(data, currentIssuePath, label, date, edition);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!haltJSConfirm) {
			String lun = paramsObj.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
			executeJavascript(confirm);
		}
	}
}
