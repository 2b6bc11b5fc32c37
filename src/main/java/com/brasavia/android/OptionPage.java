package com.brasavia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.iab.googleplay.Purchase;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.UserSettings;
import com.brasavia.android.util.WebUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.app.SplashActivity;
import com.telsavio.gridview.library.dialog.DialogButton;
import com.telsavio.gridview.library.dialog.DialogUtils;
import com.telsavio.gridview.library.listener.OnAlertButtonClickListener;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.model.UserAgentChanger;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.quadevia.paywall.TaMeteredPaywall;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web based option page (login, logout, purchases, settings) shown over the
 * newspaper. Local urls loaded by the page are handled by HandleLocalUrl.
 */
public class OptionPage extends Activity {

	/**
	 * The option page's own WebView. HandleLocalUrl answers into it, while scripts meant for the
	 * reader go to the main activity's R.id.webview.
	 */
	public WebView				webView;
	/**
	 * Made visible when a non-local navigation starts and hidden again in onPageFinished.
	 */
	ProgressBar					loadingBar;
	/**
	 * Layout params of the page's root layout, kept so onCreate can resize the panel on tablets.
	 */
	RelativeLayout.LayoutParams	lParams1;

	/**
	 * Set in onCreate to the newest OptionPage. The static handlers use it for preferences and
	 * dialogs, and closeOptionPage finishes whatever activity it points to.
	 */
	private static Context		mContext;

	/**
	 * Replaced by a new DatabaseHandler each time an issue is set, and used to resolve the current
	 * pages database path.
	 */
	public static DatabaseHandler mDatabaseHandler;

	private static final String	TAG					= "OPTION PAGE";

	Bundle						intentExtras		= null;

	/**
	 * These flags are static, so they outlive a single OptionPage. onCreate only ever sets them to
	 * true.
	 */
	static boolean				iabEnabled			= false;
	static boolean				iabSetup			= false;
	/**
	 * Selects the billing branch in buy(). While it is empty or matches no case there, buy()
	 * starts no purchase.
	 */
	static String				iabSystem			= "";
	/**
	 * Sku of the latest buy request. The purchase listener falls back to it when the returned
	 * Purchase has no sku.
	 */
	static String				lastIabPurchaseSKU	= "";
	/**
	 * Copied from the applicationId intent extra and sent back to the page by getPackageId.
	 */
	static String				applicationId		= "";

	/**
	 * Tag values put on the close button. onBackPressed reads the tag, not the drawable, to tell
	 * whether a third party page is showing.
	 */
	public static final String BTN_TAG_CLOSE = "close";
	public static final String BTN_TAG_BACK_FROM_THIRD_PARTY = "backFromThirdParty";

	public static final String OP_TAB_LOGIN = "ipad_login.php";
	public static final String OP_TAB_HELP = "ipad_help.php";
	public static final String OP_TAB_HOME = "initpage.php";
	public static final String OP_TAB_CONTACT = "ipad_contact.php";
	public static final String OP_TAB_CONNECTION = "ipad_connection.php";
	public static final String OP_TAB_PUZZLE = "ipad_puzzle.php";

	/**
	 * Directory prefix for the saved issue databases. File names are appended to it directly, so
	 * it must end with a path separator.
	 */
	static String				localStorage		= "";

	/**
	 * Static copy of getPackageName(), set in onCreate, for the static billing queries in
	 * xc_resumeTransaction and getGooglePlayToken.
	 */
	public static String		packageName;
	/**
	 * Invoice id from the latest buy request. buy() also saves it in "enter2" under
	 * purchase_<sku>_invoiceID, where xc_resumeTransaction later looks for it.
	 */
	public static String			invoiceID;
	/**
	 * One-shot titles for the next JavaScript alert or confirm. Each dialog resets its title to
	 * empty after showing, and onCreate clears both.
	 */
	private static String		alertTitle;
	private static String		confirmTitle;

	/**
	 * Set when an in-app purchase succeeds. setNewspaperAndRead consumes it asynchronously with
	 * onConsumeFinished once a newspaper has been set.
	 */
	public static Purchase purchaseInformation = null;
	public static IabHelper.OnConsumeFinishedListener onConsumeFinished = null;

	/**
	 * Bound to optionpagesettings.txt in onCreate and shared by the static handlers, so an
	 * OptionPage must have been created before they save or read settings.
	 */
	private static UserSettings	userSettings;
	/**
	 * Url saved in onSaveInstanceState and loaded again by onCreate after the activity is
	 * recreated.
	 */
	String						currentUrlBeforeRotation	= "";

	/**
	 * Stored in onConsumeFinished after a successful in-app purchase, so setNewspaperAndRead has a
	 * listener to pass to consumeAsync.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

		}
	};

	/**
	 * Reports a Google Play purchase flow to the page as a JavaScript call. Failed results are
	 * recovered or failed according to item type and response code. Successful ones send the order
	 * id, or the purchase token when the order id is empty. Any exception is printed and nothing
	 * is sent.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase info) {

			Log.d(TAG, "purchaseFlowDebug in onIabPurchaseFinished");
			String sku = "";
			if ((info != null) && (info.getSku() != null)) {
				sku = info.getSku();
			} else {
				sku = lastIabPurchaseSKU;
			}

			String script = "";
			try {

				// A failed flow can still end in a completed transaction when the code decides the
				// item is already owned.
				if (!result.isSuccess()) {

					if (info != null) {
						String itemType = info.getItemType();

						// The item type of the returned Purchase decides how a failed result is
						// handled.
						switch (itemType) {
							case "subs": {

								// For a subscription, responses 7 and 1 look up the owned
								// subscription's purchase token. If one is found, the purchase is
								// reported complete with 0 as order id and the sku is recorded as
								// purchased; otherwise the transaction fails.
								if ((result.getResponse() == 7) || (result.getResponse() == 1)) {
									String receiptAndToken = getGooglePlaySubscriptionReceipt(sku);
									if ((receiptAndToken != null) && (!receiptAndToken.equals(""))) {
										script = "xc_completeTransaction('" + sku + "',0,'" + receiptAndToken + "');";
										webView.loadUrl("javascript: " + script);
										storePurchasedSku(sku);
									} else {
										script = "xc_failedTransaction('" + sku + "',0);";
										webView.loadUrl("javascript: " + script);

									}

								} else {
									script = "xc_failedTransaction('" + sku + "',0);";
									webView.loadUrl("javascript: " + script);
								}

								break;

							}
							// For an in-app item, response 7 hands over to
							// consumeAlreadyPurchasedSingleItem, which reports completion itself
							// when the consume succeeds. Every other code fails the transaction.
							case "inapp": {
								if (result.getResponse() == 7) {
									consumeAlreadyPurchasedSingleItem(sku);
								} else {
									script = "xc_failedTransaction('" + sku + "',0);";
									webView.loadUrl("javascript: " + script);
								}

								break;

							}
							default: {
								script = "xc_failedTransaction('" + sku + "',0);";
								webView.loadUrl("javascript: " + script);
							}

						}

					} else {

						// No purchase information: drop the stored invoice id
						// and consume the item if it is already owned.
						SharedPreferences prefs = mContext.getSharedPreferences("enter2", 0);
						prefs.edit().remove("purchase_" + sku + "_invoiceID").apply();

						if (result.getResponse() == 7) {
							consumeAlreadyPurchasedSingleItem(sku);
						} else {
							script = "xc_failedTransaction('" + sku + "',0);";
							webView.loadUrl("javascript: " + script);
						}

					}

				} else if ((info != null) && (info.getItemType().equals("inapp"))) {

					// Kept so the item is consumed later in setNewspaperAndRead, after the page
					// has handled the transaction.
					purchaseInformation = info;
					onConsumeFinished = mConsumeFinishedListener;

					if (result.isSuccess()) {
						String orderId = "";
						// When getOrderId() is empty the purchase token is sent in its place. The
						// third argument is the full purchase JSON.
						if (!info.getOrderId().equals("")) {
							orderId = info.getOrderId();
						} else {
							orderId = info.getToken();
						}

						script = "xc_completeTransaction('" + sku + "','" + orderId + "','" + info.getOriginalJson() + "');";
						webView.loadUrl("javascript: " + script);

					} else {
						script = "xc_failedTransaction('" + sku + "',0);";
						webView.loadUrl("javascript: " + script);
					}

				} else if ((info != null) && (info.getItemType().equals("subs"))) {

					// Subscriptions send the purchase token as the third argument instead of the
					// JSON. The JSON and the order id are also kept in "enter2" under keys ending
					// with the sku.
					String orderID = "";
					if (!info.getOrderId().equals("")) {
						orderID = info.getOrderId();
					} else {
						orderID = info.getToken();
					}

					script = "xc_completeTransaction('" + sku + "','" + orderID + "','" + info.getToken() + "');";
					webView.loadUrl("javascript: " + script);
					SharedPreferences prefs = mContext.getSharedPreferences("enter2", 0);
					prefs.edit().putString("json_user_owned_sub_" + sku, info.getOriginalJson()).apply();
					prefs.edit().putString("last_order_id_user_owned_sub_" + sku, orderID).apply();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras Bundle is kept for buy(), which reads iabEnabled from it on every purchase
		// request.
		intentExtras = getIntent().getExtras();
		packageName = getPackageName();

		// The titles are static, so they are cleared for each new page.
		alertTitle = "";
		confirmTitle = "";

		super.onCreate(savedInstanceState);

		if (BrasaVia.getInstance() == null) {
			finish();
		}

		// Registers this instance in Registry under the class name, where it can be looked up by
		// that key.
		Registry.getInstance().put("com.brasavia.android.OptionPage", this);
		setContentView(R.layout.option_page);
		AndroidBug5497Workaround.assistActivity(this);

		RelativeLayout optionPageLinearLayout = (RelativeLayout) findViewById(R.id.optionPageLinearLayout);
		lParams1 = (RelativeLayout.LayoutParams) optionPageLinearLayout.getLayoutParams();

		loadingBar = (ProgressBar) findViewById(R.id.progressBarOptionpage);
		loadingBar.setVisibility(View.VISIBLE);
		// mContext must be set before any static handler runs. It is set here, well before the
		// first loadUrl.
		mContext = this;

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		// On tablets, except for the pSetup value tested here, the panel is sized from the other
		// screen axis. In landscape the width becomes the screen height plus the soft button bar,
		// e.g. 800 + 48 = 848 px; in portrait the height becomes the screen width.
		if (BrasaViaUtil.isTablet() && !getResources().getString(R.string.pSetup).equals("infotecnavia_android")) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				lParams1.width = displaymetrics.heightPixels + ApplicationUtils.getSoftButtonsBarHeight(this);
			} else {
				lParams1.height = displaymetrics.widthPixels;
			}
		}

		webView = (WebView) findViewById(R.id.option_view);

		// Restores the WebView history after recreation. The saved url is loaded again further
		// down.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}

		applicationId = getIntent().getStringExtra("applicationId");

		configureWebView(webView);

		// The url extra is required, because contains() is called on it. "&isAndroid=1" is joined
		// with '&', so the url is expected to carry a query string already.
		String url = getIntent().getStringExtra("url");
		if (!url.contains("isAndroid")) {
			url += "&isAndroid=1";
		}

		// Replaces the static userSettings with one bound to this activity.
		userSettings = new UserSettings(this, "optionpagesettings.txt");

		// This button acts as the back button of the option page.
		ImageView button = (ImageView) findViewById(R.id.closeHybrid);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// iabSetup() only picks the billing system. The helper object itself comes from
		// SharedVariables.iabGooglePlayHelper.
		if (getIntent().getBooleanExtra("iabEnabled", false)) {
			iabEnabled = true;
			iabSetup = true;
			iabSetup();
		}

		// localStorage is static, so an absent extra leaves it null for every later getSavedIssues
		// call.
		localStorage = getIntent().getStringExtra("localStorage");

		// After recreation the saved url replaces the intent url. If the saved url is empty,
		// nothing is loaded and restoreState alone decides what shows.
		if (savedInstanceState != null) {
			currentUrlBeforeRotation = savedInstanceState.getString("url", "");
			if (!currentUrlBeforeRotation.equals("")) {
				webView.loadUrl(currentUrlBeforeRotation);
			}
		} else {
			webView.loadUrl(url);
		}
	}

	/**
	 * Shows the close icon on the option page's own pages and the back icon
	 * on third party pages, and tags the button accordingly.
	 *
	 * @param backButton
	 */
	private void setImageOnCloseButton(ImageView backButton, boolean isClose) {
		if (null != backButton) {
			if (isClose) {
			    // When isNNB is "1", the older close drawable is used.
			    if ("1".equals(PSetup.getInstance().get("isNNB"))) {
                    backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_close_web_old));
				} else {
					backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));
				}
				// onBackPressed reads this tag to choose between closing and returning home.
				backButton.setTag(BTN_TAG_CLOSE);
			} else {
				backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
				backButton.setTag(BTN_TAG_BACK_FROM_THIRD_PARTY);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "DEBUG CALLING HERE !!!!! THE OPTION PAGE IS DEDDDDD~~~~~~");
		// Raised on every destroy, whatever path closed the page.
		SharedVariables.shouldSetTriggerFlag = true;
		Message.obtain().what = 10;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void configureWebView(WebView webView) {
		// Installs the client that routes local urls, and a chrome client that turns JavaScript
		// alert and confirm calls into native dialogs. Their buttons take their labels from the
		// intent's OK and Cancel extras.
		webView.setWebViewClient(new OptionPageWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient() {
			// Returning true tells the WebView the dialog is handled. The alert can't be
			// cancelled, so result.confirm() runs once the user presses OK and the page script
			// goes on.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(OptionPage.this).setTitle(alertTitle).setMessage(message).setPositiveButton(getIntent().getStringExtra("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();
				alertTitle = "";
				return true;
			}

			// OK confirms and Cancel cancels the JavaScript confirm. Returning true keeps the
			// WebView from showing a dialog of its own.
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(OptionPage.this).setTitle(confirmTitle).setMessage(message).setPositiveButton(getIntent().getStringExtra("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setCancelable(true).create().show();
				confirmTitle = "";
				return true;
			}
		});
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);

		WebSettings webViewSettings = webView.getSettings();
		// The page scripts and localStorage calls used throughout this class need JavaScript, DOM
		// storage and databases turned on.
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewSettings.setDatabaseEnabled(true);
		webViewSettings.setDomStorageEnabled(true);
		webViewSettings.setAppCacheEnabled(true);
		webViewSettings.setSupportZoom(false);
		WebSettings.RenderPriority renderPriority = WebSettings.RenderPriority.HIGH;
		webViewSettings.setRenderPriority(renderPriority);

		// The changeUserAgentForOAuth flag ("1" means on) and the decoded custom string go to
		// UserAgentChanger, which builds the user agent string set on the page.
		boolean changeUserAgentForOAuth = "1".equals(PSetup.getInstance().get("changeUserAgentForOAuth"));

		String customStringToAppendToUserAgentForOAuth = StringUtils.decode(PSetup.getInstance().get("customStringToAppendToUserAgentForOAuth"));
		webViewSettings.setUserAgentString(new UserAgentChanger(webViewSettings.getUserAgentString(), changeUserAgentForOAuth, customStringToAppendToUserAgentForOAuth, "").getUserAgent());

		/**
		 * Enable webview debugging from KitKat on, in debuggable builds only.
		 */
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Connectivity is checked again on every resume. When offline, the page is blanked and an
		// alert offers only to finish the activity.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

		Log.d(TAG, "OPTION PAGE DEBUG IN ONRESUME WITH ONLINE = " + connected);
		if (!connected) {
			webView.loadUrl("about:blank");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage(Translator.getInstance().offline);
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// finishing current activity
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads whatever page is showing when the activity comes back from the stopped state.
		webView.reload();
	}

	@Override
	public void onBackPressed() {

		try {
			String url = "local://closeOptionPage";

			ImageView backButton = (ImageView) findViewById(R.id.closeHybrid);
			if ((null != backButton) && BTN_TAG_BACK_FROM_THIRD_PARTY.equals(backButton.getTag())) {
				BrasaVia.executeJavascript("optionPageAction('home');");

			}
			else if (SharedVariables.backToRssAfterClose) {

				// Clears the remembered RSS position and the flag, so the next back press takes
				// the normal path.
				SharedVariables.positionOfClickedItem = -1;

				SharedVariables.backToRssAfterClose = false;
				Intent openUrl = new Intent(BrasaVia.getInstance(), RSSActivity.class);
				openUrl.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(openUrl);
				closeOptionPage();
				BrasaVia.getInstance().finish();
			} else if (HandleLocalUrl.dispatch(webView, url)) {
				// If the main activity forbids closing, is marked for kill, or has a newspaper
				// loaded, the user must confirm first. OK sends main thread message 29 and then
				// closes the page; Cancel leaves it open.
				if (BrasaVia.getInstance().killFromOptionPage || BrasaVia.getInstance().dontAllowClosingOfOptionPage || BrasaVia.getInstance().isNewspaperLoaded()) {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(Translator.getInstance().exit).setCancelable(false).setPositiveButton(getIntent().getStringExtra("OK"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

							BrasaVia.getInstance().sendMainThreadMessage(29, null);

							OptionPage.closeOptionPage();
						}
					}).setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					closeOptionPage();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			super.onBackPressed();
		}
	}

	// A page is third party when its host differs from the server's host.
	public boolean isPageThirdParty(String url) {
		boolean isThirdParty = false;
		if (!StringUtils.isStringNullOrEmpty(url)) {
			Uri uri = null;
			try {
				uri = Uri.parse(url);
			} catch (Exception e) {

			}
			if (uri != null && uri.getHost() != null) {
				// ".app" is removed from both the host and the server name before they are
				// compared, so hosts that differ only by that substring count as the same server.
				// A null or empty url, an unparsable one, or one without a host such as
				// about:blank is not third party.
				String host = uri.getHost().replace(".app", "");
				String serverName = StringUtils.removeProtocol(SharedFunctions.getServerName(mContext)).replace(".app", "");
				if (!host.equals(serverName)) {
					isThirdParty = true;
				}
			}
		}
		return isThirdParty;
	}

	/**
	 * Per-navigation routing for the option page. callingActivity is the activity handed to
	 * launchPurchaseFlow.
	 */
	private class OptionPageWebViewClient extends WebViewClient {

		Activity callingActivity = null;

		OptionPageWebViewClient(Activity activity) {
			callingActivity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// If url should not be loaded, then return true.
			boolean consumed = false;
			Log.d(TAG, url);
			// Matched anywhere in the url, not only in local ones.
			if (url.contains("dwnfunc_clearStorage")) {
				consumed = true;
				try {
					Intent i = new Intent(OptionPage.this, DeleteActivity.class);
					startActivity(i);
					consumed = true;
				} catch (Exception e) {

				}

			} else if (url.startsWith("local://xc_buy")) {
				// Everything after the first '?' is passed on as the parameter string.
				buy(url.substring(url.indexOf("?") + 1));
				consumed = true;
			} else if (url.startsWith("local://restoreCompletedTransactions")) {
				restoreCompletedTransactions(url.substring(url.indexOf("?") + 1));
				consumed = true;
			} else if (url.startsWith("local://backButtonClicked")) {
				OptionPage.this.onBackPressed();
				consumed = true;
			} else if (url.startsWith("local://confirm")) {
				localConfirm(url.substring(url.indexOf("?") + 1));
				consumed = true;
			}

			else if (url.startsWith("local://")) {
				// A third-party page gets neither the stored login nor a script run in the reader.
				boolean refused = isPageThirdParty(webView.getUrl()) && (url.startsWith("local://getUserInfo") || url.startsWith("local://xc_execJavascriptInMainApplication"));
				// A true result from dispatch closes the option page. The url is consumed either
				// way, whether refused or handled.
				if (!refused && HandleLocalUrl.dispatch(webView, url)) {
					closeOptionPage();
				}
				consumed = true;
			} else if (url.startsWith("mailto:")) {
				// Only the first "mailto:" is removed and then put back, so the address keeps
				// everything after the scheme.
				String mail = url.replaceFirst("mailto:", "");
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:" + mail));
				startActivity(intent);
				consumed = true;
			}
			else if (url.startsWith("xhttp")) {
				// Remove the x from xhttp
				Log.d(TAG, "COMTECNAVIA XHTTP DEBUG LOADING URL AND CUTTING OFF THE X " + url);
				// The leading 'x' is dropped and the rest is loaded in this WebView, e.g.
				// "xhttps:..." becomes "https:...".
				String trueUrl = url.substring(1, url.length());
				webView.loadUrl(trueUrl);

				consumed = true;
			} else if (url.startsWith("com.quadevia:")) {
				Log.d(TAG, "COMTECNAVIA CATCHING COMTECNAVIA WITH URL = " + url);

				// Turns this custom scheme's pSetup and machine parameters into two local calls.
				// setPublication first records the paper as a favorite with subsc=1, then
				// xc_initPage_setNewspaperAndRead opens it. The machine value serves as domain,
				// machine and name, and the page closes right after.
				HashMap<String, String> params = BrasaViaUtil.fetchParams(url);
				String pSetupToUse = params.get("pSetup");
				String paperDomainToUse = params.get("machine");
				String localCall = "local://xc_initPage_setNewspaperAndRead?pSetup=" + pSetupToUse + "&paperDomain=" + paperDomainToUse + "&machine=" + paperDomainToUse;

				Log.d(TAG, "COMTECNAVIA DEBUG CALLING Xc_INIT PAGE WITH THIS URL = " + localCall);

				String subscribeCall = "local://setPublication?pSetup=" + pSetupToUse + "&machine=" + paperDomainToUse + "&name=" + paperDomainToUse + "&st=null&subsc=1&icon=null";

				HandleLocalUrl.dispatch(webView, subscribeCall);
				HandleLocalUrl.dispatch(webView, localCall);

				consumed = true;
				closeOptionPage();

			} else {
				loadingBar.setVisibility(View.VISIBLE);
			}
			return consumed;
		}

		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

			String simpleErrorMessage;

			// The primary error code picks a message string. Codes 0 to 6 each have their own
			// string, and any other code gets the unknown-error text.
			switch (error.getPrimaryError()) {
				case 0:
					simpleErrorMessage = getString(R.string.sslNotYetInvalid);
					break;
				case 1:
					simpleErrorMessage = getString(R.string.sslExpired);
					break;
				case 2:
					simpleErrorMessage = getString(R.string.sslIdMisMatch);
					break;
				case 3:
					simpleErrorMessage = getString(R.string.sslUntrusted);
					break;
				case 4:
					simpleErrorMessage = getString(R.string.sslDateInvalid);
					break;
				case 5:
					simpleErrorMessage = getString(R.string.sslInvalid);
					break;
				case 6:
					simpleErrorMessage = getString(R.string.sslMaxError);
					break;

				default:
					simpleErrorMessage = getString(R.string.sslErrorUnknown);
					break;
			}

			try {
				// Both buttons cancel the handler, so the failing load does not go on. The
				// negative button also finishes this page and the main activity.
				new AlertDialog.Builder(OptionPage.this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.sslError) + simpleErrorMessage).setPositiveButton(getString(R.string.btnOK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (handler != null)
							handler.cancel();
					}
				}).setNegativeButton(getString(R.string.sslBtnCancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (handler != null)
							handler.cancel();

						finish();
						BrasaVia.getInstance().finish();

					}
				}).setCancelable(true).create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Each load error shows a one-button alert with the WebView's error description. The
			// button only dismisses it.
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d(TAG, errorCode + " " + description);
			DialogUtils.simpleAlertOneButton(OptionPage.this, getString(R.string.err_internet_connection), description, new DialogButton(getString(R.string.btnOK), new OnAlertButtonClickListener() {
				@Override
				public void onClickListener() {
				}
			}));

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every finished load, so the close/back icon and its tag follow the host
			// of the page just shown.
			setImageOnCloseButton((ImageView) findViewById(R.id.closeHybrid), !isPageThirdParty(url));

			Log.d(TAG, "Original URL = " + view.getOriginalUrl() + " New URL = " + url);
			loadingBar.setVisibility(View.GONE);
		}

		void restoreCompletedTransactions(String stringParams) {

			// Looks up an owned subscription by productID. A found purchase JSON is passed to
			// xc_restoreTransactionAndroid, but only when validStartDate is "99999999". With no
			// match, an error dialog shows and xc_restoreTransactionFinishedNoReceipt is called. A
			// missing productID does nothing.
			HashMap<String, String> params = StringUtils.getParams(stringParams);
			String sku = params.get("productID");

			if (sku != null) {
				String purchaseInformationString = getGooglePlayPurchaseJson(sku);

				if ((purchaseInformationString != null) && (!purchaseInformationString.equals("")) && webView != null) {

					try {

						if ("99999999".equals(PSetup.getInstance().get("validStartDate"))) {
							String script = "javascript: xc_restoreTransactionAndroid('" + purchaseInformationString + "');";
							webView.loadUrl(script);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					new AlertDialog.Builder(OptionPage.this).setTitle("Error").setMessage("It appears you don't have a valid subscription for this item").setPositiveButton(getIntent().getStringExtra("OK"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setCancelable(true).create().show();
					String script = "javascript: xc_restoreTransactionFinishedNoReceipt();";
					webView.loadUrl(script);
				}

			}
		}

		private void buy(String stringParams) {
			// Starts a purchase for productID. A non-empty invoiceID is saved first as
			// purchase_<sku>_invoiceID in "enter2". Nothing else happens unless the intent enabled
			// billing and iabSetup is set.
			HashMap<String, String> params = StringUtils.getParams(stringParams);
			String sku = params.get("productID");
			String type =  params.get("type");
			invoiceID = params.get("invoiceID");

			if (invoiceID != null && !invoiceID.equals("")) {
				SharedPreferencesUtils.setString(getApplicationContext(), "enter2", "purchase_" + sku + "_invoiceID", invoiceID);
			}

			if (intentExtras.getBoolean("iabEnabled", false) && iabSetup) {

				lastIabPurchaseSKU = sku;
				if (sku != null && !"".equals(sku)) {
					switch (iabSystem) {

						case "Amazon": {
							break;
						}

						case "Google Play": {
							try {

                                // Type mapping: a missing, empty or "A" type becomes "inapp", and
                                // "R" becomes "subs". Any other value stays as it is and matches
                                // neither branch below, so no flow starts.
                                if (type != null && !type.equals("") && !type.equals("A")) {
                                	if (type.equals("R")) {
                                		type = "subs";
									}
                                } else {
                                	type = "inapp";
								}

							// A subscription that is already owned is reported complete at once,
							// with its order id (or token) and purchase JSON, instead of being
							// bought again. Only an unowned one clears receipt_for_validation and
							// launches the flow, whose result reaches mPurchaseFinishedListener
							// through onActivityResult.
							if (type.equals("subs")) {
                                	String receiptAndToken = getGooglePlaySubscriptionReceiptAndToken(sku);
                                    if (receiptAndToken.equals("")) {

                                        SharedPreferencesUtils.remove(getApplicationContext(), "enter2", "receipt_for_validation");
                                        SharedVariables.iabGooglePlayHelper.launchPurchaseFlow(callingActivity, sku, type, null, 0, mPurchaseFinishedListener, "");
                                    } else {
                                        String token = getGooglePlayToken(sku);
                                        String script = "xc_completeTransaction('" + sku + "','" + token + "','" + receiptAndToken + "');";
                                        webView.loadUrl("javascript: " + script);
                                    }

                                } else if (type.equals("inapp")) {

                                    SharedVariables.iabGooglePlayHelper.launchPurchaseFlow(callingActivity, sku, type, null, 0, mPurchaseFinishedListener, "");
                                }

							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						}

					}

				}

			}
		}

		private void localConfirm(String stringParams) {
			// Shows a native OK/Cancel dialog and answers the page with callback(true) or
			// callback(false). Without a callback the buttons only close the dialog. The message
			// goes through URLDecoder; the title is used as parsed.
			HashMap<String, String> params = StringUtils.getParams(stringParams);
			final String callback = (params.get("callback") == null) ? "" : params.get("callback");
			String message = params.get("message");
			String title = params.get("title");

			if (message == null)
				message = "";
			if (title == null)
				title = "";

			message = URLDecoder.decode(message);

			new AlertDialog.Builder(OptionPage.this).setTitle(title).setMessage(message).setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!callback.equals(""))
						webView.loadUrl("javascript: " + callback + "(true);");
				}
			}).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!callback.equals(""))
						webView.loadUrl("javascript: " + callback + "(false);");
				}
			}).setCancelable(true).create().show();
		}

	}

	public static class HandleLocalUrl {
		/**
		 * Routes one local url by prefix and returns true when the caller should close the option
		 * page. Unmatched urls return false and do nothing. The parameter string is everything
		 * after the first '?', or the whole url when it has none, since indexOf gives -1 and -1 +
		 * 1 is 0.
		 */
		public static boolean dispatch(WebView webView, String url) {
			boolean closeActivity = false;
			// Strip from '?' and beyond...
			String stringParams = url.substring(url.indexOf("?") + 1);

			// lun keeps only the single character after "lun=", e.g. "lun=7&x=1" gives "7".
			String lun = "";
			Log.d(TAG, url);
			if (url.contains("lun=")) {
				lun = url.substring(url.indexOf("lun=") + 4, url.indexOf("lun=") + 5);
			}

			// Handle each possible local url, and its parameters.
			if (url.startsWith("local://returnFromLogin")) {
				returnFromLogin(webView, stringParams);
			} else if (url.startsWith("local://xc_initPage_setNewspaperAndRead")) {

				// Saves the chosen pSetup as activePSetup and switches PSetup to it before testing
				// whether it is a special section listed in initpageXpaperNotView. Special
				// sections go through BrasaVia. Others go through setNewspaperAndRead, which
				// closes the page itself once its layout refresh finishes.
				HashMap<String, String> params = StringUtils.fetchParams(stringParams);

				SharedPreferencesUtils.setString(BrasaVia.getInstance().getApplicationContext(), "enter2", "activePSetup", params.get("pSetup"));

				PSetup.getInstance().change(params.get("pSetup"));

				if (StringUtils.isPSetupSpecialSection(params.get("pSetup"), PSetup.getInstance().get("initpageXpaperNotView"))) {
					SharedPreferencesUtils.setBoolean(BrasaVia.getInstance().getApplicationContext(), "enter2", "isInSpecialSection", true);
					closeActivity = BrasaVia.getInstance().setNewspaperFromSpecialSection("local://setNewspaperFromSpecialSection?" + stringParams);

				} else {
					SharedPreferencesUtils.setBoolean(BrasaVia.getInstance().getApplicationContext(), "enter2", "isInSpecialSection", false);
					setNewspaperAndRead(stringParams);
				}

			} else if (url.startsWith("local://xc_initPage_logout")) {
				// logout returns false, so the page stays open.
				closeActivity = logout();
			} else if (url.startsWith("local://closeWindow")) {
				closeActivity = true;
			} else if (url.startsWith("local://storeUserInfo")) {
				closeActivity = storeUserInfo(webView, stringParams);
			} else if (url.startsWith("local://setPublication")) {
				closeActivity = setPublication(stringParams);
			} else if (url.startsWith("local://getUserInfo")) {
				closeActivity = getUserInfo(webView, stringParams);
			} else if (url.startsWith("local://resumeTransactions")) {
				closeActivity = xc_resumeTransaction(webView);
			} else if (url.startsWith("local://xc_execJavascriptInMainApplication")) {
				// The decoded script runs in the reader's web view, not in the option page.
				closeActivity = execJavascript((WebView) BrasaVia.getInstance().findViewById(R.id.webview), stringParams);
			} else if (url.startsWith("local://setPrefEdi")) {
				closeActivity = setPrefEdi(stringParams);
			} else if (url.startsWith("local://showArticle")) {
				closeActivity = showArticle(stringParams);
			} else if (url.startsWith("local://closeOptionPage")) {
				closeActivity = true;
			} else if (url.startsWith("local://getFromKey")) {
				closeActivity = getFromKey(webView, stringParams);
			} else if (url.startsWith("local://setFromKey")) {
				closeActivity = setFromKey(webView, stringParams);
			} else if (url.startsWith("local://deleteIssue") || url.startsWith("local://xc_deleteIssue")) {
				closeActivity = deleteIssue(url);
			} else if (url.startsWith("local://getLanguage")) {
				closeActivity = getLanguage(webView);
			} else if (url.startsWith("local://getPublicationStored")) {

				(BrasaVia.getInstance()).getResultsFromFavorites();
			} else if (url.startsWith("local://getSavedIssues")) {
				closeActivity = getSavedIssues(webView);
			} else if (url.startsWith("local://savedIssueResults")) {
				closeActivity = returnSavedIssues(webView, stringParams);
			} else if (url.startsWith("local://alert")) {
				closeActivity = dialogAlert(stringParams);
			} else if (url.startsWith("local://xc_buy")) {
				// The purchase commands are handled in OptionPageWebViewClient. Reaching them here
				// only keeps the page open.
				closeActivity = false;
			} else if (url.startsWith("local://restoreCompletedTransactions")) {
				closeActivity = false;
			} else if (url.startsWith("local://saveReceiptForRecurringPayment")) {
				saveReceiptForRecurringPayment(stringParams);
			} else if (url.startsWith("local://xc_trackComScore")) {
				trackComScore(stringParams, lun);
			} else if (url.startsWith("local://getAndroidPackageId")) {
				closeActivity = getPackageId(webView);
			} else if (url.startsWith("local://deletePublication")) {
				closeActivity = deletePublication(url);
			} else if (url.startsWith("local://loadDemo")) {
				closeActivity = loadDemo(stringParams);
			} else if (url.startsWith("local://xc_save_subscription_sku")) {
				// sku may be a comma list: "a,b" saves a and then b. The result is the last
				// call's, which is always false.
				String skuToSave = (String) StringUtils.getParams(stringParams).get("sku");
				String[] allSkus = skuToSave.split(",");
				for(String s: allSkus) closeActivity = xc_save_subscription_sku(s);
			} else if (url.startsWith("local://xc_openRSSReader")) {

				// If RSS is already running, message 29 goes to the main activity instead of
				// starting RSSActivity again. Both paths close the option page.
				if (SharedVariables.isRSSRunning) {
					BrasaVia.getInstance().sendMainThreadMessage(29, null);
					closeActivity = true;
				} else {
					closeActivity = openRss();
				}

			}

			return closeActivity;
		}

		/**
		 * Starts RSSActivity from the main activity, bringing an existing instance to the front,
		 * and always asks for the page to close.
		 */
		private static boolean openRss() {
			Intent openUrl = new Intent(BrasaVia.getInstance(), RSSActivity.class);
			openUrl.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			BrasaVia.getInstance().startActivity(openUrl);
			return true;
		}

		/**
		 * Sends the applicationId intent extra to xcj_getAndroidPackageId in the given view.
		 */
		private static boolean getPackageId(WebView wv) {
			String script = "javascript: " + "xcj_getAndroidPackageId('" + OptionPage.applicationId + "');";
			wv.loadUrl(script);
			return false;
		}

		private static boolean setPublication(String url) {
			HashMap<String, String> params = StringUtils.getParams(url);
			String pSetup = params.get("pSetup");
			String machine = params.get("machine");
			String name = params.get("name");
			String st = params.get("st");
			String subsc = params.get("subsc");
			String icon = params.get("icon");
			String createIfNot = "CREATE TABLE IF NOT EXISTS favorites (psetup TEXT, machine TEXT, name TEXT, st TEXT, subsc TEXT, icon TEXT);";
			// Each value is quoted and escaped by sqlLiteral. A missing parameter goes through
			// String.valueOf and is stored as the text 'null', as are the st=null and icon=null
			// values sent by the custom-scheme branch.
			String insert = "INSERT INTO favorites (psetup, machine, name, st, subsc, icon)" + " VALUES (" + sqlLiteral(pSetup) + ", " + sqlLiteral(machine) + ", " + sqlLiteral(name) + ", " + sqlLiteral(st) + ", " + sqlLiteral(subsc) + ", " + sqlLiteral(icon) + ");";
			try {
				BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + URLEncoder.encode(createIfNot, "UTF-8") + "&databaseName=database.db");
				BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + URLEncoder.encode(insert, "UTF-8") + "&databaseName=database.db");
				BrasaVia.getInstance().getResultsFromFavorites();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return false;
		}

		private static String sqlLiteral(String value) {
			return DatabaseUtils.sqlEscapeString(String.valueOf(value));
		}

		/**
		 * Stores the TAUID, then logs in on the paper's server once the
		 * layout for the pSetup is refreshed, and passes the result to both
		 * web views.
		 *
		 * @param webView
		 * @param stringParams
		 */
		private static void returnFromLogin(final WebView webView, String stringParams) {

			// A TAUID, when given, is written twice into the reader's localStorageX: once under
			// udbDatabase+'_TAUID' and once under plain 'TAUID'. In between it is saved in
			// "enter2".
			final HashMap<String, String> params = StringUtils.getParams(stringParams);
			if (params.get("TAUID") != null) {
				WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
				String s = (String) params.get("TAUID");
				Log.d(TAG, "TAUID " + s);
				String scriptToSetTAUID = "javascript: localStorageX.setItem(udbDatabase+'_TAUID','" + (String) params.get("TAUID") + "')";
				if (myWebView != null) {
					myWebView.loadUrl(scriptToSetTAUID);
				}

				SharedPreferences prefs = mContext.getSharedPreferences("enter2", 0);
				prefs.edit().putString("TAUID", params.get("TAUID")).apply();

				scriptToSetTAUID = "javascript: localStorageX.setItem('TAUID','" + (String) params.get("TAUID") + "')";
				if (myWebView != null) {
					myWebView.loadUrl(scriptToSetTAUID);
				}
			}

			// The login request waits for the pSetup layout refresh, because the server (machine)
			// and versionDir come from the refreshed data string passed to the listener.
			refreshLayoutForPSetup(params.get("pSetup"), params.get("machine"), new OnDownloadFinishListener() {
				@Override
				public void onDownloadFinished(boolean result, Object data) {

					boolean closeOptionPage = false;

					// TAUID stays "-1" unless the server reports protError "0". TOKEN starts from
					// the request and is replaced by a non-empty token from the response.
					String TAUID = "-1";
					String TOKEN = (String) params.get("TOKEN");
					// timepc is the current time in whole seconds since the epoch.
					long time = new Date().getTime() / 1000;
					String currentMachineId = (String) params.get("MACHINEID");
					String currentTauid = (String) params.get("TAUID");
					JSONObject loginResponse;

					try {
						final HashMap<String, String> messageParams = StringUtils.getParams((String) data);

						String UA = "";

						if (null != webView) {
							UA = webView.getSettings().getUserAgentString();
						}

						// Built as plain http from the refreshed machine and versionDir. username,
						// TOKEN and the WebView user agent are encoded; password, MACHINEID,
						// challenge and TAUID are inserted as received.
						String urlToCall = "http://" + messageParams.get("machine") + "/eebrowser/ipad/" + messageParams.get("versionDir") + "/ajax-request.php" +
								           "?action=login" + "&pSetup=" + (String) params.get("pSetup") + "&timepc=" + String.valueOf(time) + "&username=" +
								           StringUtils.encode((String) params.get("username")) + "&password=" + (String) params.get("password") + "&MACHINEID=" +
								           (String) params.get("MACHINEID") + "&challenge=" + (String) params.get("challenge") + "&TAUID=" + (String) params.get("TAUID") +
								           "&TOKEN=" + StringUtils.encode((String) params.get("TOKEN")) + "&LocalUA=" + StringUtils.encode(UA);

						// WebUtil.readUrl fetches the response body. A body that is not JSON, or a
						// missing protError or token key, throws JSONException and skips every
						// step up to resetting backToRssAfterClose.
						loginResponse = new JSONObject(WebUtil.readUrl(urlToCall));

						if (null != loginResponse) {
							Log.d(TAG, loginResponse.toString());
						}

						if (loginResponse.getString("protError").equals("0")) {
							TAUID = loginResponse.getString("userid");

							currentTauid = TAUID;

							// The user has succesfully logged in.
							(BrasaVia.getInstance()).dontAllowClosingOfOptionPage = false;
						}

						if ((loginResponse.getString("token") != null) && (!loginResponse.getString("token").equals(""))) {
							TOKEN = loginResponse.getString("token");
						}

						WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
						boolean remember = true;

						// remember defaults to true, and a value of "0" or "" turns it off. The
						// reader receives !remember as the last argument of xc_returnFromLoginEx.
						if (params.containsKey("remember")) {
							remember = !(((String) params.get("remember")).equals("0") || ((String) params.get("remember")).equals(""));

						}

						// These preferences are written once the response parses, whatever
						// protError held. TOKEN is stored encoded, and the request url is kept as
						// lastActionLoginUrl.
						SharedPreferencesUtils.setBoolean(mContext, "enter2", "rememberFlag", remember);
						SharedPreferencesUtils.setBoolean(mContext, "enter2", "isUserLoggedIn", true);
						SharedPreferencesUtils.setString(mContext, "enter2", "TAUID", TAUID);
						SharedPreferencesUtils.setString(mContext, "enter2", "TOKEN", StringUtils.encode(TOKEN));
						SharedPreferencesUtils.setString(mContext, "enter2", "lastActionLoginUrl", urlToCall);

						if (myWebView != null) {
							String script = "javascript: xc_returnFromLoginEx(\'" + (String) params.get("pSetup") + "\',\'" + (String) params.get("machine") + "\',\'" + (String) params.get("issue") + "\',\'" + (String) params.get("edition") + "\',\'" + (String) params.get("paperName") + "\',\'" + TAUID + "\',\'" + StringUtils.encode(TOKEN) + "\',\'" + (String) params.get("close") + "\',\'" + (String) params.get("challenge") + "\',\'" + (String) params.get("username") + "\',\'" + (String) params.get("password") + "\'," + (!remember) + ")";

							Log.d(TAG, "calling xc_returnFromLoginEx for pSetup " + (String) params.get("pSetup"));
							myWebView.loadUrl(script);
						}

						if (webView != null) {
							// The option page gets the TAUID and the full JSON response through
							// xcj_loginResults.
							webView.loadUrl("javascript: xcj_loginResults('" + TAUID + "','" + loginResponse.toString() + "');");
						}

						if (BrasaVia.getInstance().wegenerMediaApp) {
							userSettings.saveSetting("udb_dg_test_TOKEN", TOKEN);
						}

						// A close value of "1" closes the page after login, unless the RSS case
						// below overrides it.
						if (params.get("close") != null && ((String) params.get("close")).equals("1")) {
							closeOptionPage = true;
						}

						if (loginResponse.has("extid")) {
							SharedVariables.externalId = loginResponse.getString("extid");
						}

						// This is the forced login that results from clicking
						// the rss reader button.
						if (SharedVariables.backToRssAfterLogin) {

							// The flag is cleared first, so only this login returns to RSS. With
							// the paywall enabled, it gets MACHINEID and TAUID joined by a comma,
							// e.g. "m1,42". Then RSSActivity opens and the page is left open.
							SharedVariables.backToRssAfterLogin = false;

							if (SharedVariables.isPaywallEnabled) {
								try {
									String combineTauidMachineId = currentMachineId.concat("," + currentTauid);

									TaMeteredPaywall.getInstance().ta_setMACHINE_ID(combineTauidMachineId);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							HandleLocalUrl.openRss();

							closeOptionPage = false;

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Reset on every outcome of the login, including a JSON failure.
					SharedVariables.backToRssAfterClose = false;

					if (closeOptionPage) {
						OptionPage.closeOptionPage();
					}
				}
			});
		}

		private static void setNewspaperAndRead(String stringParams) {
			try {

				// All downloading stops after user has gone to a new
				// newspaper.
				BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
				Log.d(TAG, "setNewspaperAndRead debug asynctask begin setnewspaper = " + SharedVariables.downloadFileTask);

				Log.d(TAG, "KILL OPTION PAGE DEBUG SETTING FALSE 6");
				// Hiding progressbar inbetween newspapers
				BrasaVia.getInstance().myAppProgressBarViewController.hideBar();
				BrasaVia.getInstance().killFromOptionPage = false;
				// Removes the last page, article and custom index of the previous paper, so the
				// new one opens at its start.
				BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();
				BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
				BrasaVia.getInstance().prefs.edit().remove("customIndex").apply();
				SharedVariables.customIndexHTML = "";

				// Clear the state left from the previous newspaper.
				BrasaVia.getInstance().clearSharedVariables();

				try {
					// visited is reset to three empty slots.
					BrasaVia.getInstance().visited = new String[3];
					BrasaVia.getInstance().visited[0] = "";
					BrasaVia.getInstance().visited[1] = "";
					BrasaVia.getInstance().visited[2] = "";
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.d(TAG, "XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead with url  = " + stringParams);

				// The reader's web view, which can be null. The listener below captures it, so it
				// must stay effectively final.
				WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

				final HashMap<String, String> params = StringUtils.getParams(stringParams);
				String paperDomain = params.get("paperDomain");

				// paperDomain falls back to machine when absent.
				if (null == paperDomain) {
					paperDomain = params.get("machine");
					Log.d(TAG, "XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead setting paper domain  = " + paperDomain);
				}

				refreshLayoutForPSetup(params.get("pSetup"), paperDomain, new OnDownloadFinishListener() {
					@Override
					public void onDownloadFinished(boolean result, Object data) {
						// The refreshed data string is parsed without decoding and merged into
						// PSetup before any PSetup.get below, so the fallbacks read the new
						// paper's values.
						PSetup.getInstance().puts(StringUtils.getParamsNoDecode((String) data));

						// xpaper is passed as a JavaScript literal: "abc" becomes 'abc' in quotes,
						// and an unknown value becomes a bare null.
						String xpaper = params.get("xpaper") == null ? PSetup.getInstance().get("xpaper") : params.get("xpaper");
						// Unquoted null when no xpaper is known
						if (xpaper == null) {
							xpaper = "null";
						} else {
							xpaper = "'" + xpaper + "'";
						}

						if (params.get("TAUID") != null) {
							if (myWebView != null) {
								String s = (String) params.get("TAUID");
								Log.d(TAG, "write TAUID " + s);
								String scriptToSetTAUID = "javascript: localStorageX.setItem(udbDatabase+'_TAUID','" + (String) params.get("TAUID") + "')";
								myWebView.loadUrl(scriptToSetTAUID);

								scriptToSetTAUID = "javascript: localStorageX.setItem('TAUID','" + (String) params.get("TAUID") + "')";
								myWebView.loadUrl(scriptToSetTAUID);
							}
						}

						// The edition comes from the request, else from PSetup. '+' is turned into
						// %20, e.g. "Late+Edition" becomes "Late%20Edition".
						String editionToUse = params.get("edition") == null ? PSetup.getInstance().get("edition") : params.get("edition");

						try {
							editionToUse = editionToUse.replace("+", "%20");

						} catch (Exception e) {
							editionToUse = params.get("edition") == null ? PSetup.getInstance().get("edition") : params.get("edition");
						}

						storeLastIssueInformation(params.get("issue") == null ? PSetup.getInstance().get("issue") : params.get("issue"), editionToUse);

						// A provisional value, the issue itself, replaced by the pages database
						// path when getCurrentPagesDb succeeds below.
						SharedVariables.mCurrentIssuePagesDbPath = params.get("issue") == null ? PSetup.getInstance().get("issue") : params.get("issue");

						try {

							mDatabaseHandler = new DatabaseHandler("");
							SharedVariables.mCurrentIssuePagesDbPath = mDatabaseHandler.getCurrentPagesDb(params.get("issue"), editionToUse, false);

						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// For pSetups containing the name tested here, the edition "x" becomes
							// null, which the script below writes as 'null'.
							if (editionToUse.equals("x") && (BrasaVia.getInstance()).pSetup.contains("avvenire")) {
								editionToUse = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The raw refreshed data is stored in the reader's localStorage under
						// store_<pSetup>, and this script is loaded before the
						// xc_setNewspaperAndRead call.
						String scriptUpdateXpaper = "javascript: xc_localStorageX_setItem('store_" + (String) params.get("pSetup") + "', '" + StringUtils.encode((String) data) + "');";

						String script = "javascript: xc_setNewspaperAndRead('" + (String) params.get("pSetup") + "','" + (String) params.get("machine") + "','" + (String) params.get("issue") + "','" + editionToUse + "','" + PSetup.getInstance().get("paperName") + "'," + xpaper + ")";

						if (myWebView != null) {
							myWebView.loadUrl(scriptUpdateXpaper);
							myWebView.loadUrl(script);
						}

						// A purchase kept by the purchase listener is consumed only now, after the
						// newspaper has been set.
						if (SharedVariables.iabGooglePlayHelper != null && purchaseInformation != null && onConsumeFinished != null) {
							try {
								SharedVariables.iabGooglePlayHelper.consumeAsync(purchaseInformation, onConsumeFinished);
							} catch (IabHelper.IabAsyncInProgressException e) {
								e.printStackTrace();
							}
						}
						// With billing on, the issue is remembered as iabLastIssue in BrasaVia's
						// preferences.
						if (iabEnabled && params.get("issue") != null) {
							SharedPreferences.Editor edit = ((BrasaVia) BrasaVia.getInstance()).getBrasaViaPreferences().edit();
							edit.putString("iabLastIssue", (String) params.get("issue"));
							edit.apply();
						}

						(BrasaVia.getInstance()).killFromOptionPage = false;

						BrasaVia.getInstance().containsSpecialSection();
						BrasaVia.getInstance().hideShowBackButtonFromSpecilaSection();
						// The page closes last, after the reader has been told which paper to
						// show.
						closeOptionPage();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		static void storeLastIssueInformation(String issue, String edition) {

			String issueDecoded;
			String editionDecoded;

			// Issue and edition are URL-decoded as UTF-8 and saved as last_issue and last_edition.
			// A fresh DatabaseHandler then resolves and sets the current pages database and loads
			// its editorials and page objects.
			try {

				Log.d(TAG, "TRY CATCH DEBUG OF GET EDITORIALS IN TRY 3");

				issueDecoded = URLDecoder.decode(issue, "UTF-8");
				editionDecoded = URLDecoder.decode(edition, "UTF-8");

				BrasaVia.getInstance().prefs.edit().putString("last_issue", issueDecoded).apply();
				BrasaVia.getInstance().prefs.edit().putString("last_edition", editionDecoded).apply();

				Log.d(TAG, "LAST OPTION GET CURRENT PAGES DB DEBUG WITH ISSUE AND EDITION = " + issueDecoded + " " + editionDecoded);

				mDatabaseHandler = new DatabaseHandler("");
				String currentPagesDbLocation = mDatabaseHandler.getCurrentPagesDb(issueDecoded, editionDecoded, false);
				SharedVariables.mCurrentIssuePagesDbPath = currentPagesDbLocation;
				Log.d(TAG, "LAST OPTION GET CURRENT PAGES DB DEBUG WITH DB = " + currentPagesDbLocation);

				Log.d(TAG, "PATH DEBUG SETTING PATH HERE 2 = " + currentPagesDbLocation);

				mDatabaseHandler.setPath(currentPagesDbLocation);

				Log.d(TAG, "Dana getEditorials debug call getEditorials in Option Page");
				ArrayList<Editorial> editorials = mDatabaseHandler.getEditorials();

				mDatabaseHandler.getPageObjects();

				Log.d(TAG, "LAST OPTION GET CURRENT PAGES DB DEBUG WITH EDITORIALS SIZE = " + editorials.size());

				int db_status = 0;
				Log.d(TAG, "dbStatus debug tomv in optionpage going to check dbStatus = " + db_status);
				// The status is read back for the saved values. Any status other than 5 or 13
				// makes the main activity's download button visible.
				db_status = mDatabaseHandler.getCurrentDatabaseStatus(BrasaVia.getInstance().prefs.getString("last_issue",""), BrasaVia.getInstance().prefs.getString("last_edition",""));
				Log.d(TAG, "dbStatus debug tomv in optionpage with db_status = " + db_status);

				if (db_status != 5  && db_status != 13  ) {

					if (null != BrasaVia.getInstance().downloadButtonLayout) {
						BrasaVia.getInstance().downloadButtonLayout.setVisibility(View.VISIBLE);
					}
				}


			} catch (Exception e) {
				// A failure at any step, for example a null issue or edition in decode, is only
				// logged along with the values received.
				Log.d(TAG, "TRY CATCH DEBUG OF GET EDITORIALS IN CATCH 3 issue = " + issue);
				Log.d(TAG, "TRY CATCH DEBUG OF GET EDITORIALS IN CATCH 3 edition = " + edition);
				Log.d(TAG, "TRY CATCH DEBUG OF GET EDITORIALS STORE LAST ISSUE INFORMATION DEBUG ERROR with e = " + e.getMessage());

			}

			// Runs whether or not the database steps above succeeded.
			if (BrasaVia.getInstance().shouldUseDefaultCalendarIcon) {
				BrasaVia.getInstance().setupCalendarIcon();
			}

		}

		private static boolean logout() {

			try {
				// Clears the reader's cache and every cookie, then runs lgn_logout in the reader.
				WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

				if (myWebView != null) {
					myWebView.clearCache(true);
				}
				CookieSyncManager.createInstance(BrasaVia.getInstance());

				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();

				if (myWebView != null) {
					myWebView.loadUrl("javascript: lgn_logout()");
				}

				Log.d(TAG, "KILL OPTION PAGE DEBUG SETTING TRUE 8");
				// With killFromOptionPage set, onBackPressed asks for confirmation before closing.
				BrasaVia.getInstance().killFromOptionPage = true;

				try {
					// A new machine id is created for the metered paywall. If that throws, the
					// exception is only logged.
					TaMeteredPaywall.getInstance().ta_createMACHINE_ID();
				} catch (Exception e) {
					Log.d(TAG, "No Metered Paywall e = " + e);
				}

				SharedPreferencesUtils.setBoolean(mContext, "enter2", "isUserLoggedIn", false);
				SharedPreferencesUtils.setString(mContext, "enter2", "TAUID", "");

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Always false, so the option page stays open after logout.
			return false;
		}

		private static boolean execJavascript(WebView webView, String script) {
			try {
				// The script arrives URL-encoded. It is decoded as UTF-8 and wrapped in a
				// JavaScript try/catch that logs failures through su_console. Because of this
				// decode, a literal '+' must be sent as %2B, as setPrefEdi does.
				script = URLDecoder.decode(script, "UTF-8");
				webView.loadUrl("javascript: try { " + script + " } catch (e) { su_console('D', 'OptionPageDebug execJavascript Error ' + e); } ");

				// Mirrors simple numeric flags: localStorageX.setItem('abc','1'); gives key abc
				// the value "1" in "enter2". The value must be a single digit, and keys may hold
				// letters, digits, '-', '_' and '.'.
				Matcher matcher = StringUtils.matchRegEx(script, "localStorageX.setItem\\('([a-zA-Z0-9\\-_\\.]*)','([0-9])'\\);");
				if (null != matcher && 2 == matcher.groupCount()) {
					SharedPreferencesUtils.setString(mContext, "enter2", matcher.group(1), matcher.group(2));
				}

				// Example: localSetValues("net","2") saves net=2 in userSettings and calls
				// BrasaVia.changeNetwork(2). A non-numeric value throws NumberFormatException,
				// which is caught below.
				if (script.startsWith("localSetValues")) {
					String key = script.substring(script.indexOf("\"") + 1, script.indexOf("\","));
					String value = script.substring(script.indexOf("\",\"") + 3, script.indexOf("\")"));
					userSettings.saveSetting(key, value);
					BrasaVia.changeNetwork(Integer.parseInt(value));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}


		private static boolean setPrefEdi(String stringParams) {
			Log.d(TAG, "IN SET PREFEDI WITH STRING PARAMS = " + stringParams);
			try {
				// The decoded string is only logged. Parsing below uses the original parameter
				// string.
				String decodedString = URLDecoder.decode(stringParams, "UTF-8");
				Log.d(TAG, "IN SET PREFEDI WITH STRING PARAMS DECODED = " + decodedString);

			} catch (Exception e) {
				e.printStackTrace();
			}
			HashMap<String, String> params = StringUtils.getParams(stringParams);
			String key = params.get("key");
			String value = params.get("value");

			if (key == null || value == null)
				return false;

			try {
				String script = "";
				// The value is saved both as prefEdi and under the given key. %2B in the script
				// becomes '+' when execJavascript decodes it, so the reader runs
				// localStorageX.setItem(udbDatabase + '_prefEdi', value).
				userSettings.saveSetting("prefEdi", value);
				userSettings.saveSetting(key, value);
				script = "localStorageX.setItem(udbDatabase %2B '_prefEdi', '" + value + "');";
				execJavascript((WebView) BrasaVia.getInstance().findViewById(R.id.webview), script);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		// Stores the subscription sku, then checks whether the user already
		// owns it.
		private static boolean xc_save_subscription_sku(String skuToCheck) {

			Boolean skuAlreadyExistsInStorage = false;
			Log.d(TAG, "123456789 LOGGING SKU TO SAVE " + skuToCheck);

			String amountOfSkusStored = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored", "0");
			for (int i = 0; i < Integer.parseInt(amountOfSkusStored); i++) {
				if (skuToCheck.equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_" + amountOfSkusStored, "0") ) ) {
					skuAlreadyExistsInStorage = true;
				}
			}
			if (!skuAlreadyExistsInStorage) {
				Log.d(TAG, "123456789 GETTING PREVIOUS SKU " + amountOfSkusStored);

				// New skus are appended under the next number: with amountOfSkusStored "2", the
				// sku goes to sub_sku_3 and the count becomes "3". Both are kept as strings in the
				// default preferences.
				Integer skuToStoreNumber = Integer.parseInt(amountOfSkusStored) + 1;
				PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("amountOfSkusStored", "" + skuToStoreNumber).apply();
				PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("sub_sku_" + skuToStoreNumber, skuToCheck).apply();
				Log.d(TAG, "123456789 CHECKING WHAT THE SKU WAS SAVED AS sub_sku_" + skuToStoreNumber);
			}

			checkSkuToSeeIfAlreadyOwned(skuToCheck);


			return false;
		}

		private static void checkSkuToSeeIfAlreadyOwned(String skuToFind) {
			// Scans purchased-sku keys numbered from 0 up to and including the stored subscription
			// sku count. A match marks today as validated under validatedUserOnThisDay: plus the
			// date formatted yyyyMMdd in the default time zone.
			String amountOfSkusStored = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored", "0");
			for (int i = 0; i < Integer.parseInt(amountOfSkusStored) + 1; i++) {

				String skuToVerifyVerifyValidation = PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_that_user_has_already_purchased_" + i, "0");
				if (skuToFind.equals(skuToVerifyVerifyValidation) ) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					String currentDate = sdf.format(new Date());
					Log.d(TAG, "123456789 STORING VALIDATION BOOLEAN");
					PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("validatedUserOnThisDay:"+currentDate, "true").apply();
				}
			}

		}

		private static boolean loadDemo(String stringParams) {
			// Missing parameters become empty strings. The reader gets xc_returnFromLogin with
			// pSetup, machine, issue, edition and TAUID, and true closes the page.
			HashMap<String, String> params = StringUtils.getParams(stringParams);
			String pSetup = params.get("pSetup") != null ? params.get("pSetup") : "";
			String machine = params.get("machine") != null ? params.get("machine") : "";
			String issue = params.get("issue") != null ? params.get("issue") : "";
			String edition = params.get("edition") != null ? params.get("edition") : "";

			final String script = "javascript: xc_returnFromLogin('" + pSetup + "','" + machine + "','" + issue + "','" + edition + "','" + (params.get("TAUID") != null ? (String) params.get("TAUID") : "") + "');";

			WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
			if (myWebView != null) {
				myWebView.loadUrl(script);
			}

			return true;
		}

		/**
		 * Parses the whole url with BrasaViaUtil.fetchParams and removes the favorite with that
		 * pSetup. The page stays open.
		 */
		public static boolean deletePublication(String stringParams) {
			HashMap<String, String> params = BrasaViaUtil.fetchParams(stringParams);
			BrasaVia.getInstance().deleteResultFromFavorite(params.get("pSetup"));
			return false;
		}

		private static boolean storeUserInfo(final WebView webView, String stringParams) {
			try {
				WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
				// Credentials are kept per paper, under paperName plus _username, _password or
				// _extra, both in BrasaVia's preferences and in the reader's localStorageX. The
				// option page is then told through xcj_storeUserInfo.
				HashMap<String, String> params = StringUtils.getParams(stringParams);
				SharedPreferences.Editor edit = ((BrasaVia) BrasaVia.getInstance()).getBrasaViaPreferences().edit();
				// storing username, password and extra for each newspaper
				// separately
				edit.putString((String) params.get("paperName") + "_username", (String) params.get("username"));
				edit.putString((String) params.get("paperName") + "_password", (String) params.get("password"));
				edit.putString((String) params.get("paperName") + "_extra", (String) params.get("extra"));
				edit.apply();

				if (myWebView != null) {
					myWebView.loadUrl("javascript: localStorageX.setItem('" + (String) params.get("paperName") + "_username', '" + (String) params.get("username") + "');");
					myWebView.loadUrl("javascript: localStorageX.setItem('" + (String) params.get("paperName") + "_password', '" + (String) params.get("password") + "');");
					myWebView.loadUrl("javascript: localStorageX.setItem('" + (String) params.get("paperName") + "_extra', '" + (String) params.get("extra") + "');");
				}
				webView.loadUrl("javascript: xcj_storeUserInfo();");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		private static boolean getUserInfo(final WebView webView, String stringParams) {

			// Reads the per-paper keys that storeUserInfo writes and passes them to
			// xcj_getUserInfo; a key never stored gives an empty string. The client refuses this
			// command from third party pages before dispatch is reached.
			HashMap<String, String> params = StringUtils.getParams(stringParams);
			try {
				String username = ((BrasaVia) BrasaVia.getInstance()).getBrasaViaPreferences().getString((String) params.get("paperName") + "_username", "");
				String password = ((BrasaVia) BrasaVia.getInstance()).getBrasaViaPreferences().getString((String) params.get("paperName") + "_password", "");
				String extra = ((BrasaVia) BrasaVia.getInstance()).getBrasaViaPreferences().getString((String) params.get("paperName") + "_extra", "");
				webView.loadUrl("javascript: xcj_getUserInfo('" + username + "', '" + password + "', '" + extra + "');");
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}

			return false;
		}

		/**
		 * Hands the parameter string to the main activity as message 28 and always closes the
		 * page.
		 */
		private static boolean showArticle(String stringParams) {
			try {
				BrasaVia.getInstance().sendMainThreadMessage(28, stringParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		private static boolean getFromKey(WebView webView, String stringParams) {
			String key = StringUtils.getParams(stringParams).get("key");
			if (key != null) {
				try {
					String script = "";
					// The "enter2" preference is tried first. When it is null or empty, the value
					// comes from BrasaVia's local storage database. The answer goes back as
					// xcj_getFromKey(value, key).
					String value = SharedPreferencesUtils.getString(mContext, "enter2", key);
					if (StringUtils.isStringNullOrEmpty(value) && BrasaVia.getInstance() != null) {
						value = BrasaVia.getInstance().sqlHandler.getValueFromKeyFromLocalStorageDB(key);
					}
					script = "xcj_getFromKey('" + value + "','" + key + "');";
					execJavascriptOnOptionPage(webView, script);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		private static boolean setFromKey(WebView webView, String stringParams) {
			HashMap<String, String> params = StringUtils.getParams(stringParams);

			// The callback runs first, in the option page view, even when key or value is missing.
			// Its name goes through execJavascript, so it is URL-decoded.
			if (params.containsKey("callback")) {
				String callbackFunction = params.get("callback");
				callbackFunction += "();";
				execJavascript(webView, callbackFunction);
			}

			String key = null;
			String value = null;

			if (params.containsKey("key")) {
				key = params.get("key");
			}

			if (params.containsKey("value")) {
				value = params.get("value");
			}

			if (key == null || value == null)
				return false;

			// The pair is written to "enter2", userSettings and the reader's localStorageX, and
			// refresh=1 also runs hybrid_refresh_settings_variables in the reader. The setItem
			// script goes through execJavascript's URL decode, so '+' or %xx in the key or value
			// is decoded there.
			try {
				String script = "";
				SharedPreferencesUtils.setString(mContext, "enter2", key, value);
				userSettings.saveSetting(key, value);
				script = "localStorageX.setItem('" + key + "','" + value + "');";
				execJavascript((WebView) BrasaVia.getInstance().findViewById(R.id.webview), script);

				if (params.containsKey("refresh") && params.get("refresh").equals("1")) {
					script = "hybrid_refresh_settings_variables();";
					execJavascript((WebView) BrasaVia.getInstance().findViewById(R.id.webview), script);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		private static boolean getLanguage(WebView webView) {
			try {
				// A stored language is returned as it is. Otherwise the device language is used,
				// with "it" written as "ita", and anything other than en, fr, ita or de becomes
				// en, e.g. "es" gives "en". That choice is saved and sent to the reader before
				// xcj_getLanguageResult answers the page.
				String language = userSettings.readSetting("lang");
				String script = "";
				if (language.equals("")) {
					language = Locale.getDefault().getLanguage();
					// For family files the italian language is "it", while
					// hybridiss uses "ita"
					if ("it".equals(language)) {
						language = "ita";
					}
					if (!language.equals("en") && !language.equals("fr") && !language.equals("ita") && !language.equals("de")) {
						language = "en";
					}

					userSettings.saveSetting("lang", language);
					script = "localStorageX.setItem('lang','" + language + "');";
					execJavascript((WebView) BrasaVia.getInstance().findViewById(R.id.webview), script);

				}
				script = "xcj_getLanguageResult('" + language + "');";

				execJavascriptOnOptionPage(webView, script);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Passes the whole url to BrasaVia.deleteIssue. Failures are printed and the page stays
		 * open.
		 */
		private static boolean deleteIssue(String url) {
			try {
				BrasaVia.getInstance().deleteIssue(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		private static boolean getSavedIssues(WebView webView) {
			String script = "";
			JSONObject singleIssue;
			JSONArray savedIssues = new JSONArray();
			try {
				// Reads the databases table of database.db under localStorage. Each row becomes a
				// JSON object with edition, issue, paper, status and the filename of the first
				// page of that issue's database, ordered by edition and page. Missing columns give
				// "" (status gives "0").
				SQLiteDatabase topLevelDb = SQLiteDatabase.openDatabase(localStorage + "database.db", null, SQLiteDatabase.OPEN_READONLY);
				final String selectQuery = "SELECT * FROM databases";
				final Cursor topLevelCursor = topLevelDb.rawQuery(selectQuery, null);
				// looping through all rows and adding to list
				if (topLevelCursor.moveToFirst()) {
					int dbFilenameIndex = topLevelCursor.getColumnIndex("db_filename");
					int dbEditionIndex = topLevelCursor.getColumnIndex("db_edition");
					int dbIssueIndex = topLevelCursor.getColumnIndex("db_issue");
					int dbPaperIndex = topLevelCursor.getColumnIndex("db_paper");
					int dbStatusIndex = topLevelCursor.getColumnIndex("db_status");
					String fileNameString = "";
					do {
						singleIssue = new JSONObject();
						String editionString = (dbEditionIndex == -1) ? "" : topLevelCursor.getString(dbEditionIndex);
						String issueString = (dbIssueIndex == -1) ? "" : topLevelCursor.getString(dbIssueIndex);
						String paperString = (dbPaperIndex == -1) ? "" : topLevelCursor.getString(dbPaperIndex);
						String statusString = (dbStatusIndex == -1) ? "0" : topLevelCursor.getString(dbStatusIndex);
						if (dbFilenameIndex != -1) {
							// Each issue database named in db_filename is opened read-only under
							// the same localStorage prefix.
							SQLiteDatabase issueDb = SQLiteDatabase.openDatabase(localStorage + topLevelCursor.getString(dbFilenameIndex), null, SQLiteDatabase.OPEN_READONLY);
							final String pagesSelectQuery = "SELECT filename FROM pages WHERE 1 ORDER BY pages.edition,pages.page limit 1";
							final Cursor issueCursor = issueDb.rawQuery(pagesSelectQuery, null);
							if (issueCursor.moveToFirst()) {
								fileNameString = issueCursor.getString(0);
								issueDb.close();
							}
							issueCursor.close();
						}
						singleIssue.put("edition", editionString);
						singleIssue.put("issue", issueString);
						singleIssue.put("paper", paperString);
						singleIssue.put("status", statusString);
						singleIssue.put("filename", fileNameString);
						savedIssues.put(singleIssue);
					} while (topLevelCursor.moveToNext());
					topLevelCursor.close();
					topLevelDb.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Whatever was collected before an exception is still sent, and an empty table sends
			// "[]". The array is placed between single quotes in the script.
			script = "xcj_getSavedIssues(\'" + savedIssues.toString() + "\');";
			execJavascriptOnOptionPage(webView, script);
			return false;
		}

		/**
		 * Passes the saved issues json back to the option page.
		 *
		 * @param webView
		 * @param stringParams
		 */
		private static boolean returnSavedIssues(WebView webView, String stringParams) {
			try {
				String json = StringUtils.getParams(stringParams).get("json");

				// Html.fromHtml turns entities back into characters, and %22 then becomes a double
				// quote, before the json is handed to xcj_getSavedIssues.
				json = Html.fromHtml(json).toString().replaceAll("%22", "\"");

				String script = "xcj_getSavedIssues(\'" + json + "\');";
				execJavascriptOnOptionPage(webView, script);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		private static boolean dialogAlert(String stringParams) {
			// Shows a plain dialog on mContext with the given title and message, each empty when
			// missing. OK only dismisses it.
			HashMap<String, String> params = StringUtils.getParams(stringParams);

			String message = params.get("message");
			String title = params.get("title");

			if (message == null)
				message = "";
			if (title == null)
				title = "";

			new AlertDialog.Builder(mContext).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(true).create().show();
			return false;
		}

		/**
		 * Delegates to BrasaVia. If the call throws, the exception is printed and the listener is
		 * never called.
		 */
		private static void refreshLayoutForPSetup(String pSetup, String machine, final OnDownloadFinishListener listener) {
			try {
				BrasaVia.getInstance().refreshLayoutForPSetup(pSetup, machine, listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs the script in the given view, without the URL decode that execJavascript applies.
		 */
		private static void execJavascriptOnOptionPage(final WebView webView, final String script) {
			try {
				webView.loadUrl("javascript: " + script);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Activity results go first to SharedVariables.iabGooglePlayHelper, which must be set; only
	 * results it leaves unhandled reach the default handler. Purchase flow results reach
	 * mPurchaseFinishedListener this way.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!SharedVariables.iabGooglePlayHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// purchases)
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// This keeps the currentUrl between orientation changes.
		currentUrlBeforeRotation = webView.getUrl();
		Log.d(TAG, "CONFIG CHANGE OPTION PAGE ON SAVE CURRENT WEBVIEW = " + currentUrlBeforeRotation);
		// The url stored under "url" is read back in onCreate and loaded after restoreState.
		outState.putString("url", currentUrlBeforeRotation);
		webView.saveState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Keeps the current url when the activity handles a configuration change itself.
		currentUrlBeforeRotation = webView.getUrl();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// History is restored here as well as in onCreate, which has already loaded the saved url.
		webView.restoreState(savedInstanceState);
	}

	/**
	 * Close this option page.
	 */

	public static void closeOptionPage() {

		// Finishes the OptionPage that mContext points to; being static, it can be called from
		// dispatch and other code. On the device model matched by the Build.PRODUCT and
		// Build.MANUFACTURER test, its WebView is destroyed before finishing.
		if ((mContext != null) && (mContext instanceof Activity)) {
			if (Build.PRODUCT.toLowerCase().contains("epad") && Build.MANUFACTURER.toLowerCase().contains("asus")) {
				((OptionPage) mContext).webView.destroy();
			}
			((Activity) mContext).finish();
		}
	}

	/**
	 * Handles a url passed on by BrasaVia: local urls are dispatched, and
	 * "confirmLoadLast" asks the user whether to load the last issue.
	 *
	 * @param url
	 */

	public void loadUrlFromBrasaVia(String url) {
		Log.d(TAG, "321654879 in loadUrlFromBrasaVia");

		// dispatch's result is ignored here, so a local url from BrasaVia never closes the page
		// through this path.
		if (url.startsWith("local://")) {
			HandleLocalUrl.dispatch(webView, url);
		} else if (url.startsWith("confirmLoadLast")) {
			final WebView web = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

			try {
				// When isNNB is "1", only the completed-operation message is shown. Otherwise the
				// user is asked to confirm loading the last issue.
				if ("1".equals(PSetup.getInstance().get("isNNB"))) {
					new AlertDialog.Builder(OptionPage.this).setMessage(Translator.getInstance().operationCompleted).setPositiveButton(getIntent().getStringExtra("OK"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
				} else {
					new AlertDialog.Builder(OptionPage.this).setTitle(confirmTitle).setMessage("Load last issue?").setPositiveButton(getIntent().getStringExtra("OK"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// OK presses the close button (which calls onBackPressed), runs
							// deleted(true) in the reader, starts SplashActivity and finishes the
							// main activity.
							if (((ImageView) findViewById(R.id.closeHybrid)) != null) {
								((ImageView) findViewById(R.id.closeHybrid)).performClick();
							}

							Log.d(TAG, "321654879 launching deleted function");

							String script = "javascript: deleted(true);";

							if (web != null) {
								web.loadUrl(script);
							}
							Intent i = new Intent(mContext, SplashActivity.class);
							startActivity(i);
							Log.d(TAG, "DEBUG CALLING HERE 5757");
							(BrasaVia.getInstance()).finish();
						}
					}).setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setCancelable(true).create().show();
				}
			} catch (Exception e) {
				// If reading PSetup throws, the same confirmation as the non-isNNB path is shown.
				new AlertDialog.Builder(OptionPage.this).setTitle(confirmTitle).setMessage("Load last issue?").setPositiveButton(getIntent().getStringExtra("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (((ImageView) findViewById(R.id.closeHybrid)) != null) {
							((ImageView) findViewById(R.id.closeHybrid)).performClick();
						}

						Log.d(TAG, "321654879 launching deleted function");

						String script = "javascript: deleted(true);";

						if (web != null) {
							web.loadUrl(script);
						}
						Intent i = new Intent(mContext, SplashActivity.class);
						startActivity(i);
						Log.d(TAG, "DEBUG CALLING HERE 5757");
						(BrasaVia.getInstance()).finish();
					}
				}).setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(true).create().show();
			}
		}
	}

	public static void saveReceiptForRecurringPayment(String stringParams) {

		try {
			HashMap<String, String> params = StringUtils.getParams(stringParams);
			String script = "";
			WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

			String productID = params.get("productID");
			String receipt = params.get("receipt");

			// Needs a non-empty productID and receipt and the reader's web view. The reader first
			// resets the product's receipt and then restores the transaction with the new one, and
			// the receipt is kept in userSettings under "receipt".
			if ((productID != null) && (!productID.equals("")) && (receipt != null) && (!receipt.equals("")) && (myWebView != null)) {

				script = "javascript: xc_resetReceipt('" + productID + "');";
				myWebView.loadUrl(script);

				script = "javascript: xc_restoreTransaction('" + productID + "','','','" + receipt + "');";
				myWebView.loadUrl(script);

				userSettings.saveSetting("receipt", receipt);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackComScore(String stringParams, String lun) {

		// Only acknowledges the request. When url is non-empty, haltJSConfirm is off and lun is
		// set, the reader gets xc_msg_process_finished(lun,false). lun is inserted unquoted, so
		// "7" gives xc_msg_process_finished(7,false). An exception sends the same call with true.
		String url = StringUtils.getParams(stringParams).get("url");
		WebView myWebView;

		if (url != null) {
			try {
				if (!url.equals("") && !(BrasaVia.getInstance()).haltJSConfirm) {

					String confirom = "";
					if ((lun != null) && (!lun.equals(""))) {
						confirom = String.format("xc_msg_process_finished(%s,false);", lun);
						myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
						HandleLocalUrl.execJavascript(myWebView, confirom);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!(BrasaVia.getInstance()).haltJSConfirm) {
					String confirom = String.format("xc_msg_process_finished(%s,true);", lun);
					myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
					HandleLocalUrl.execJavascript(myWebView, confirom);
				}

			}
		}
	}

	/**
	 * Sets iabSystem to "Google Play" unless applicationId contains the substring tested here.
	 * Otherwise iabSystem keeps its earlier value, since it is static.
	 */
	private void iabSetup() {
		if (!getIntent().getStringExtra("applicationId").contains("amazon")) {
			iabSystem = "Google Play";
		}
	}

	public static void storePurchasedSku(String sku) {

		Integer skuToStoreNumber;
		Boolean skuAlreadyExistsInStorage = false;
		// If the sku is not found as already stored, it is appended to the purchased list under
		// the next number, e.g. count "0" stores it as sub_sku_that_user_has_already_purchased_1
		// and sets the count to "1". Then, if it equals any saved subscription sku numbered 0 up
		// to that count inclusive, today is marked as validated.
		String previousSku = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStoredThatUserHasAlreadyPurchased", "0");
		for (int i = 0; i < Integer.parseInt(previousSku); i++) {
			if (sku.equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_that_user_has_already_purchased_" + previousSku, "0") ) ) {
				skuAlreadyExistsInStorage = true;
			}
		}

		if (!skuAlreadyExistsInStorage) {
			skuToStoreNumber = Integer.parseInt(previousSku) + 1;
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("amountOfSkusStoredThatUserHasAlreadyPurchased", ""+ skuToStoreNumber).apply();
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("sub_sku_that_user_has_already_purchased_" + skuToStoreNumber, sku).apply();
			Log.d(TAG, "123456789 LOGGING SKU TO SAVE THAT IS PURCHASED sub_sku_that_user_has_already_purchased_" + skuToStoreNumber + " STORED AS + sku");
		}

		String amountOfSkusStored = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored", "0");
		for (int i = 0; i < Integer.parseInt(amountOfSkusStored) + 1; i++) {
			String skuToVerifyVerifyValidation = PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_" + i, "0");
			if (sku.equals(skuToVerifyVerifyValidation) ) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String currentDate = sdf.format(new Date());
				Log.d(TAG, "123456789 STORING VALIDATION BOOLEAN");
				PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("validatedUserOnThisDay:"+currentDate, "true").apply();
			}
		}
	}

	// Consume an already owned in-app item so it can be purchased again.
	void consumeAlreadyPurchasedSingleItem(String skuToCheck) {
		try {

			// Queries owned, unconsumed in-app purchases directly on the billing service. A
			// non-zero response is only logged.
			Bundle ownedItems = SharedVariables.iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "inapp", null);
			int response = IabHelper.getResponseCodeFromBundle(ownedItems);
			Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug with response = " + response);
			if (response != 0) {
				Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug with IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));
				Log.d(TAG, "IABDebug getPurchases() failed: " + IabHelper.getResponseDesc(response));
			} else {

				Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug with everything a-okay IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));

				// Here we loop through all of the SKUs that the user has purchased that have not been "consumed" yet.
				// If one of them does equal the SKU we're checking against, we consume it
				if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") &&
					    ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") &&
					    ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug with everything in first if ");
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						String sku = "";
						if (ownedSkus != null) {
							// The sku sent to the page comes from the parallel item list at the
							// same index, or stays empty when that list is missing.
							sku = ownedSkus.get(i);
						}

						Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug sku =  " + sku);
						Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug purchaseData =  " + purchaseData);

						JSONObject purchaseDataJSON  = new JSONObject(purchaseData);
						String purchaseSku = purchaseDataJSON.getString("productId");
						String purchaseToken = purchaseDataJSON.getString("purchaseToken");

						Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug purchaseSku =  " + purchaseSku);
						Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug purchaseToken =  " + purchaseToken);
						Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug skuToCheck =  " + skuToCheck);

						// Only the first purchase whose productId matches is consumed, and the
						// method returns after it whether or not the consume succeeded. On success
						// the page gets xc_completeTransaction with the purchase token and JSON.
						if (purchaseSku.equals(skuToCheck)) {

							Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug purchasesku did equal skutocheck  ");

							response = SharedVariables.iabGooglePlayHelper.mService.consumePurchase(3, getPackageName(), purchaseToken);
							Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug response = " + response);

							if (response == 0) {
								String script = "xc_completeTransaction('" + sku + "','" + purchaseToken + "','" + purchaseDataJSON.toString() + "');";
								Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug calling " + script);
								webView.loadUrl("javascript: " + script);
							}

							return;

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean xc_resumeTransaction(WebView webView) {
		try {
			// Static, so it uses the static packageName. It needs the billing helper and its
			// service to be set; otherwise the exception is logged and false is returned.
			Bundle ownedItems = SharedVariables.iabGooglePlayHelper.mService.getPurchases(3, packageName, "inapp", null);
			int response = IabHelper.getResponseCodeFromBundle(ownedItems);
			Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with response = " + response);
			if (response != 0) {
				Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));
				Log.d(TAG, "IABDebug getPurchases() failed: " + IabHelper.getResponseDesc(response));
			} else {

				Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with everything a-okay IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));

				// Consume every owned in-app item that has not been consumed
				// yet and complete its transaction.
				if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") &&
					    ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") &&
					    ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						String sku = "";
						if (ownedSkus != null) {
							sku = ownedSkus.get(i);
						}

						Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction sku =  " + sku);
						Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchaseData =  " + purchaseData);

						JSONObject purchaseDataJSON  = new JSONObject(purchaseData);
						String purchaseSku = purchaseDataJSON.getString("productId");
						String purchaseToken = purchaseDataJSON.getString("purchaseToken");
						String orderId = "";
						if (purchaseDataJSON.has("orderId")) {
							orderId = purchaseDataJSON.getString("orderId");
						}
						// orderId falls back to the purchase token when it is absent or empty.
						if (orderId.equals("")) {
							orderId = purchaseToken;
						}

						Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchaseSku =  " + purchaseSku);
						Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchaseToken =  " + purchaseToken);
						Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction orderId =  " + orderId);

							Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchasesku did equal skutocheck  ");

							// Every owned in-app item is consumed, whatever its sku. Each success
							// shows the optional resuming message and reports its transaction.
							response = SharedVariables.iabGooglePlayHelper.mService.consumePurchase(3, packageName, purchaseToken);
							Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction response = " + response);

							if (response == 0) {

								SharedPreferences prefs = mContext.getSharedPreferences("enter2", 0);
								Log.d(TAG, "invoiceIdDebug trying to retreive invoice with key =  purchase_" + sku + "_invoiceID");
								String invoice = prefs.getString("purchase_" + sku + "_invoiceID", "");
								String script = "";
								displayMessage();
								// With no stored invoice, the order id goes second. With one, the
								// purchase token goes second and the invoice is added as a fourth
								// argument, and the stored invoice is then removed so it is sent
								// only once.
								if (invoice.equals("")) {
									Log.d(TAG, "invoiceIdDebug invoice was blank");
									 script = "xc_completeTransaction('" + sku + "','" + orderId + "','" + purchaseDataJSON.toString() + "');";
								} else {
									Log.d(TAG, "invoiceIdDebug invoice was not blank and is = " + invoice);
									 script = "xc_completeTransaction('" + sku + "','" + purchaseToken + "','" + purchaseDataJSON.toString() + "','" + invoice + "');";
									 prefs.edit().remove("purchase_" + sku + "_invoiceID").apply();
								}

								Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction calling " + script);
								webView.loadUrl("javascript: " + script);

							}

					}
				} else {
					Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with everything in first if ");
				}
			}

		} catch (Exception e) {
			Log.d(TAG, "consumeAlreadyPurchasedSingleItemDebug CATCH WITH EXCEPTION =  " + e.getMessage());
			e.printStackTrace();
		}

		try {
			Log.d(TAG, "renewSubscriptionDebug going to check if a subscription has renewed");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always false, so the page stays open.
		return false;
	}

	/**
	 * Shows PSetup's resumingTransactionMessage, when present, in a dialog on mContext that can't
	 * be cancelled. Does nothing otherwise.
	 */
	public static void displayMessage() {
		if (PSetup.getInstance().has("resumingTransactionMessage")) {
			String message = PSetup.getInstance().get("resumingTransactionMessage");
			new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).setCancelable(false).create().show();
		}
	}

	/**
	 * Returns the purchase token of the owned subscription whose productId equals the sku. Returns
	 * "" when the query fails, nothing matches or parsing throws.
	 */
	String getGooglePlaySubscriptionReceipt(String skuToCheck) {

		String receiptAndToken = "";

		try {
			Bundle ownedItems = SharedVariables.iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);
			int response = IabHelper.getResponseCodeFromBundle(ownedItems);
			if (response != 0) {
				Log.d(TAG, "IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
			} else {

				// Look for the subscription with the given sku and return its purchase token.
				if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") &&
					    ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") &&
					    ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);

						JSONObject purchaseDataJSON  = new JSONObject(purchaseData);
						String purchaseSku = purchaseDataJSON.getString("productId");
						String purchaseToken = purchaseDataJSON.getString("purchaseToken");

						if (purchaseSku.equals(skuToCheck)) {
							receiptAndToken = purchaseToken;

							return receiptAndToken;

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return receiptAndToken;
	}

	/**
	 * Same lookup as getGooglePlaySubscriptionReceipt, but returns the whole purchase JSON. buy()
	 * treats "" as not owned.
	 */
	String getGooglePlaySubscriptionReceiptAndToken(String skuToCheck) {

		String receiptAndToken = "";

		try {
			Bundle ownedItems = SharedVariables.iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);
			int response = IabHelper.getResponseCodeFromBundle(ownedItems);
			if (response != 0) {
				Log.d(TAG, "IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
			} else {

				// Look for the subscription with the given sku and return its purchase data.
				if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") &&
					    ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") &&
					    ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);

						JSONObject purchaseDataJSON  = new JSONObject(purchaseData);
						String purchaseSku = purchaseDataJSON.getString("productId");

						Log.d(TAG, "getGooglePlaySubscriptionReceiptAndTokenDebug with purchaseDataJson = " + purchaseDataJSON.toString());

						if (purchaseSku.equals(skuToCheck)) {
							receiptAndToken = purchaseDataJSON.toString();

							return receiptAndToken;

						}
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getGooglePlaySubscriptionReceiptAndTokenDebug with exception =  = " + e.getMessage());
		}

		return receiptAndToken;
	}

	/**
	 * Same lookup again, returning the full purchase JSON for restoreCompletedTransactions, or ""
	 * when nothing matches.
	 */
	String getGooglePlayPurchaseJson(String skuToCheck) {

		String purchaseWithDataAndSku = "";

		try {
			Bundle ownedItems = SharedVariables.iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);
			int response = IabHelper.getResponseCodeFromBundle(ownedItems);
			if (response != 0) {
				Log.d(TAG, "IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
			} else {

				// Look for the subscription with the given sku and return its purchase data.
				if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") &&
					    ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") &&
					    ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);

						JSONObject purchaseDataJSON  = new JSONObject(purchaseData);
						String purchaseSku = purchaseDataJSON.getString("productId");

						Log.d(TAG, "getGooglePlaySubscriptionReceiptAndTokenDebug with purchaseDataJson = " + purchaseDataJSON.toString());

						if (purchaseSku.equals(skuToCheck)) {
							purchaseWithDataAndSku = purchaseDataJSON.toString();

							return purchaseWithDataAndSku;

						}
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getGooglePlaySubscriptionReceiptAndTokenDebug with exception =  = " + e.getMessage());
		}

		return purchaseWithDataAndSku;
	}

	/**
	 * Returns the matching subscription's orderId, or its purchaseToken when the JSON has no
	 * orderId key, and "" when none matches. Static, so it uses packageName from onCreate.
	 */
	public static String getGooglePlayToken(String skuToCheck) {

		String token = "";

		try {
			Bundle ownedItems = SharedVariables.iabGooglePlayHelper.mService.getPurchases(3, packageName, "subs", null);
			int response = IabHelper.getResponseCodeFromBundle(ownedItems);
			if (response != 0) {
				Log.d(TAG, "IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
			} else {

				// Look for the subscription with the given sku and return its
				// order id, or its purchase token when there is none.
				if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") &&
					    ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") &&
					    ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);

						JSONObject purchaseDataJSON  = new JSONObject(purchaseData);
						String purchaseSku = purchaseDataJSON.getString("productId");

						String orderId = "";
						if (purchaseDataJSON.has("orderId")) {
							orderId = purchaseDataJSON.getString("orderId");
						} else {
							orderId = purchaseDataJSON.getString("purchaseToken");
						}

						Log.d(TAG, "getGooglePlaySubscriptionReceiptAndTokenDebug with purchaseDataJson = " + purchaseDataJSON.toString());

						if (purchaseSku.equals(skuToCheck)) {
							token = orderId;

							return token;

						}
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getGooglePlaySubscriptionReceiptAndTokenDebug with exception =  = " + e.getMessage());
		}

		return token;
	}

}
