/*
 * Runs app startup behind a splash screen: it loads default parameters, picks between the RSS
 * reader and the BrasaVia reader, may ask about push notifications, and runs loading tasks before
 * handing off. Tasks are kept in a TaskObeserver under string keys. update executes the pending
 * ones, and onDownloadFinished removes finished ones and calls finalStep once none remain and
 * inStartup is set. handleStartup arms a 40-second timeout that stops any leftover tasks and
 * switches to abortStartup. Choices and server metadata are saved in the "enter2" preferences and
 * in SharedVariables for the screens that follow.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.HelperFileUtil;
import com.telsavio.gridview.app.module.advertisement.BannerManager;
import com.telsavio.gridview.app.module.verticals.util.Utils;
import com.telsavio.gridview.app.task.AsyncAdobeAnalyticsJSON;
import com.telsavio.gridview.app.task.AsyncAdvertisementsJson;
import com.telsavio.gridview.app.task.AsyncDefaultParams;
import com.telsavio.gridview.app.task.AsyncIndexDownload;
import com.telsavio.gridview.library.dialog.DialogButton;
import com.telsavio.gridview.library.dialog.DialogUtils;
import com.telsavio.gridview.library.listener.HandleFinishListener;
import com.telsavio.gridview.library.listener.OnAlertButtonClickListener;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.observer.TaskObeserver;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.task.BaseAsyncTask;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.DateUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.pushnotification.adm.ADMEnableAndRegister;
import com.telsavio.pushnotification.gcm.GCMEnableAndRegister;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements OnDownloadFinishListener, Observer
{
	/**
	 * Values for startupMode; onCreate turns any launch extra other than the RSS reader value into
	 * the BrasaVia value.
	 */
	public static final String STARTUP_MODE_BRASAVIA = "brasavia";
	public static final String STARTUP_MODE_RSSREADER = "rssreader";

	/**
	 * Timeout in milliseconds (40 seconds) armed by handleStartup; if any task is still pending or
	 * running when it fires, startup is aborted.
	 */
	static final int STARTUP_TASK_SLEEP_TIME = 40000;

	/**
	 * Each task key is both the TaskObeserver key and the id given to the task's constructor, and
	 * onDownloadFinished removes a task by the String it receives as data.
	 */
	static final String STARTUP_TASK_SETUP_DEFAULT = "task_default_psetup";
	static final String STARTUP_TASK_SETUP_GCM = "task_gcm_register";
	static final String STARTUP_TASK_SETUP_ADM = "task_adm_register";
	static final String STARTUP_TASK_LOAD_ADOBE = "task_adobe";
	static final String STARTUP_TASK_LOAD_ADS_JSON = "task_json_ads";
	static final String STARTUP_TASK_LOAD_INDEX = "task_index_xml";

	/**
	 * Static, so it outlives this activity; it is set from the "paperName" parameter, falls back
	 * to "paper", and is also passed to RSSActivity.
	 */
	public static String paperName = "";

	public String startupMode = "";
	public String applicationId = "";

	/* Variable to indicate that application start up have been aborted by timeout.*/
	public boolean abortStartup = false;
	/* Variabile True if application mode strat forced from preference or paramenter*/
	public boolean forceStartupMode = false;

	/**
	 * Set by handleStartup and cleared by abortStartup; onDownloadFinished calls finalStep only
	 * while it is true, so completions during the push dialog or after a timeout don't enter the
	 * app.
	 */
	public boolean inStartup = false;

	/**
	 * The values act as two bits: bit 0 enables the RSS reader, bit 1 the e-paper reader, and 3
	 * enables both; rssIsEnable is masked down to these bits.
	 */
	static final int MODE_ENABLED_NONE = 0;
	static final int MODE_ENABLED_RSSREADER_ONLY = 1;
	static final int MODE_ENABLED_EPAPER_ONLY = 2;
	static final int MODE_ENABLED_ALL = 3;

	/**
	 * Holds the startup tasks by key; this activity observes it so update can start the pending
	 * ones.
	 */
	private TaskObeserver taskObeserver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("START_UP", "application start at " + System.currentTimeMillis());
		// Keeps the screen on while startup tasks and dialogs run.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);

		taskObeserver = new TaskObeserver();
		taskObeserver.addObserver(this);

		applicationId = ApplicationUtils.getApplicationId(getApplicationContext());

		//Load language
		Translator.initInstance(PSetup.getInstance().get("language"));
		((TextView) findViewById(R.id.loadingTextSplash)).setText(Translator.getInstance().loading);
		
		SharedVariables.isPaywallEnabled = false;

		//check for forwarding by push notifications
		Bundle extras = getIntent().getExtras();
		// Extras that carry both pSetup and machine come from a push notification; they are stored
		// in SharedVariables for later screens.
		if (extras != null)
		{
			if (extras.containsKey("pSetup") && extras.containsKey("machine"))
			{
				SharedVariables.comingFromSplashPage = true;
				SharedVariables.splashPagePsetup = extras.getString("pSetup");
				SharedVariables.splashPageMachine = extras.getString("machine");
			}
		}

		try
		{
			// A startupMode extra takes priority over the saved user preference; either source
			// sets forceStartupMode, which stops defaultParamsCallback from deriving the mode from
			// rssIsEnable.
			if (extras != null && extras.getString("startupMode") != null)
			{
				startupMode = extras.getString("startupMode");
				if (startupMode != null && !startupMode.equals(STARTUP_MODE_RSSREADER))
				{
					startupMode = STARTUP_MODE_BRASAVIA;
				}

				forceStartupMode = true;
			}
			else if (getSharedPreferences("enter2", Context.MODE_PRIVATE).getBoolean("startupModeUserDefined", false))
			{
				startupMode = getSharedPreferences("enter2", Context.MODE_PRIVATE).getString("startupMode", STARTUP_MODE_RSSREADER);
				forceStartupMode = true;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// onCreate queues only the default-parameters task; everything else waits for its
		// callback, because the mode, push settings and URLs all depend on those parameters.
		taskObeserver.addTask(STARTUP_TASK_SETUP_DEFAULT,
				new AsyncDefaultParams(getApplicationContext(), new OnDownloadFinishListener()
				{
					@Override
					public void onDownloadFinished(boolean result, Object data)
					{
						defaultParamsCallback(result, (String) data);
					}
				}, STARTUP_TASK_SETUP_DEFAULT));
	}

	/**
	 * Start to loading content (adobe, banners, rss index)
	 */
	private void handleStartup()
	{
		// Marks startup as live so onDownloadFinished may call finalStep; this is set before the
		// loading tasks are queued.
		inStartup = true;

		taskObeserver.addTask(STARTUP_TASK_LOAD_ADOBE, new AsyncAdobeAnalyticsJSON(this, STARTUP_TASK_LOAD_ADOBE, getApplicationContext()));
		taskObeserver.addTask(STARTUP_TASK_LOAD_ADS_JSON, new AsyncAdvertisementsJson(this, STARTUP_TASK_LOAD_ADS_JSON, getApplicationContext()));

		//start a thread that throw a timeout during the startup.
		ApplicationUtils.handleFunction(new HandleFinishListener()
		{
			@Override
			public void onFinish()
			{
				// When the timer fires, a startup that has already finished is left alone;
				// otherwise the remaining tasks are stopped and the timeout dialog is shown.
				if (taskObeserver.getAllPendingOrRunningTasks().size() > 0)
				{
					taskObeserver.stopAllTasks();
					abortStartup();
					Log.d("START_UP", "abort startup at " + System.currentTimeMillis());
				}

			}
		}, STARTUP_TASK_SLEEP_TIME);
	}

	/**
	 * This is the only place in the activity that executes tasks: each notification from the
	 * observer starts every task still pending.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		for (BaseAsyncTask task : taskObeserver.getAllPendingTasks())
		{
			Log.d("START_UP", "start task " + task.getClass() + " at " + System.currentTimeMillis());
			task.execute();
		}
	}

	/**
	 * Completion callback shared by the loading tasks: it drops the task named by data and enters
	 * the app once nothing is pending or running and startup hasn't been aborted.
	 */
	@Override
	public void onDownloadFinished(boolean result, Object data)
	{
		taskObeserver.removeTask((String) data);
		Log.d("START_UP", "stop task " + data + " at " + System.currentTimeMillis());
		//Check that all task are finished, then enter the app.
		if (taskObeserver.getAllPendingOrRunningTasks().size() == 0 && inStartup)
		{
			finalStep();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Detaches from the observer so later notifications no longer reach a destroyed activity.
		if (taskObeserver != null)
		{
			taskObeserver.deleteObserver(this);
		}
		super.onDestroy();
	}

	/**
	 * Step at the end of initialization
	 */
	public void finalStep()
	{
		//If startupmode is not aborted.
		if (!abortStartup)
		{
			//set the banner
			BannerManager.getInstance().init(
					SharedPreferencesUtils.getString(getBaseContext(), "enter2", "adUnitId"),
					SharedPreferencesUtils.getString(getApplicationContext(), "enter2", "topAdParam"),
					SharedPreferencesUtils.getString(getApplicationContext(), "enter2", "bottomAdParam"));
			// Only an explicit rssreader mode opens the RSS reader; an empty or null mode falls to
			// BrasaVia, which starts offline when no network is available.
			if (startupMode != null && startupMode.equals(STARTUP_MODE_RSSREADER))
			{
				startRssReader();
			}
			else
			{
				startBrasaVia(!Utils.isNetworkAvailable(this));
			}

			// Finishes the splash so that Back from the next screen doesn't return here.
			finish();
		}
	}

	/**
	 * Handles the default-parameters result; when the download gave nothing, it falls back to the
	 * cached file at the base path plus active(), and with no parameters at all the user can only
	 * exit.
	 */
	private void defaultParamsCallback(boolean result, String defaultPar)
	{
		if (StringUtils.isStringNullOrEmpty(defaultPar) && (new File(PSetup.getInstance().getBaseFilePath()
				+ File.separator + PSetup.getInstance().active())).exists())
		{
			defaultPar = HelperFileUtil
					.readFile(PSetup.getInstance().getBaseFilePath() + File.separator + PSetup.getInstance().active());
		}

		if (!StringUtils.isStringNullOrEmpty(defaultPar))
		{
			PSetup.getInstance().puts(StringUtils.getParamsNoDecode(defaultPar));

			//Calculate the mode enabled at first to force comingFromBrasaVia = false
			int modesEnabled = MODE_ENABLED_ALL;
			try
			{
				// Keeps only the two mode bits, so "7" becomes 3 (all) and "4" becomes 0 (none); a
				// NumberFormatException keeps MODE_ENABLED_ALL, while any other exception gives
				// MODE_ENABLED_NONE.
				modesEnabled = Integer.parseInt(PSetup.getInstance().get("rssIsEnable"));
				modesEnabled &= 0x03;
			}
			catch (NumberFormatException e)
			{
			}
			catch (Exception e)
			{
				modesEnabled = MODE_ENABLED_NONE;
			}
			SharedVariables.modesEnabled = modesEnabled;

			int disableRssAtStartup = 0;
			try
			{
				// A missing or non-numeric value leaves 0, which starts the RSS reader when both
				// modes are enabled and the mode isn't forced.
				disableRssAtStartup = Integer.parseInt(PSetup.getInstance().get("disableRssAtStartup"));
			}
			catch (Exception e)
			{
			}

			//save modes enableds before to change it (only if forceStartupModeString = false) for the service notification
			if (!forceStartupMode)
			{
				switch (modesEnabled)
				{
					case MODE_ENABLED_RSSREADER_ONLY:
						startupMode = STARTUP_MODE_RSSREADER;
						break;
					// BrasaVia is chosen only when disableRssAtStartup is nonzero, a value of 2 is
					// met on a tablet, a value of 3 is met on a phone, and the user isn't
					// returning from BrasaVia; for example, 2 on a phone fails the second test and
					// starts the RSS reader.
					case MODE_ENABLED_ALL:
						//if start up in rssreader.
						if (disableRssAtStartup != 0
								&& (disableRssAtStartup != 2 || SharedFunctions.isTablet(getApplicationContext()))
								&& (disableRssAtStartup != 3 || !SharedFunctions.isTablet(getApplicationContext()))
								&& !SharedVariables.comingFromBrasaVia)
						{
							startupMode = STARTUP_MODE_BRASAVIA;
						}
						else
						{
							startupMode = STARTUP_MODE_RSSREADER;
							SharedVariables.comingFromBrasaVia = false;
						}
						break;
					// E-paper only, none (0) and any other value start BrasaVia.
					case MODE_ENABLED_EPAPER_ONLY:
					default:
						startupMode = STARTUP_MODE_BRASAVIA;
						break;
				}
			}

			// A forced start that comes back from BrasaVia goes to the RSS reader and clears the
			// flag, leaving SharedVariables.startUpMode unchanged; otherwise the chosen mode is
			// published.
			if (forceStartupMode && SharedVariables.comingFromBrasaVia)
			{
				SharedVariables.comingFromBrasaVia = false;
				startupMode = STARTUP_MODE_RSSREADER;
			}
			else
			{
				SharedVariables.startUpMode = startupMode;
			}

			if (PSetup.getInstance().has("paperName"))
			{
				paperName = PSetup.getInstance().get("paperName");
			}
			else
			{
				paperName = PSetup.getInstance().get("paper");
			}
			// A failure here is only logged, so startup continues.
			try
			{
				RSSActivity.setPaperName(paperName);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// Saves the resolved mode, mode bits, paper name, base URL and server name in "enter2"
			// so they can be read without the parameters.
			SharedPreferencesUtils.setString(getApplicationContext(), "enter2",
					"startupMode", startupMode);
			SharedPreferencesUtils.setInteger(getApplicationContext(), "enter2",
					"modesEnabled", modesEnabled);
			SharedPreferencesUtils.setString(getApplicationContext(), "enter2",
					"paperName", paperName);
			SharedPreferencesUtils.setString(getApplicationContext(), "enter2",
					"baseUrl", PSetup.getInstance().get("baseUrl"));
			SharedPreferencesUtils.setString(getApplicationContext(), "enter2",
					"siteDomain", SharedFunctions.getServerName(getBaseContext()));

			AQuery aq = new AQuery(getBaseContext());

			getListOfLanguages();
			// The landing-page metadata request is asynchronous and isn't a startup task, so it
			// never holds back finalStep or the timeout; its result only updates preferences.
			String urlForSplash = "http://" + SharedFunctions.getServerName(getBaseContext()) +
					"/eeLayout/" + PSetup.getInstance().get("layoutStyle") + "/appLandingPageAndroid/landingPage.json";

			aq.ajax(urlForSplash, JSONObject.class, new AjaxCallback<JSONObject>()
			{
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status)
				{
					// On 200 the stored version (0 when absent) is compared numerically, and
					// landingPageVersionIncreased is set to yes when the server's version is
					// higher; if parsing fails, the comparison is skipped but the values are still
					// stored.
					if (object != null && status.getCode() == 200)
					{
						JSONObject obj = object;
						try
						{
							String currentVersion = SharedPreferencesUtils.getString(SplashActivity.this.getApplicationContext(),"enter2", "landingPageVersion", "0");
							//Check that "landingPageVersion" is a higher version
							try
							{
								//store last version coming from db
								if (Integer.parseInt(obj.getString("landingPageVersion")) > Integer.parseInt(currentVersion))
								{
									SharedPreferencesUtils.setString(getApplicationContext(), "enter2", "landingPageVersionIncreased", "yes");
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							SharedPreferencesUtils.setString(getApplicationContext(), "enter2", "landingPageVersion", obj.getString("landingPageVersion"));
							SharedPreferencesUtils.setString(getApplicationContext(), "enter2", "openWithAnimation", obj.getString("openWithAnimation"));
							SharedPreferencesUtils.setString(getApplicationContext(), "enter2", "landingPageURL", obj.getString("landingPageURL"));
							// The server's showLandingPageOnce value is stored under the key
							// showLandingPageAnymore.
							SharedPreferencesUtils.setString(getApplicationContext(), "enter2", "showLandingPageAnymore", obj.getString("showLandingPageOnce"));

						}
						catch (JSONException jse)
						{
							jse.printStackTrace();
						}

					}
					else if (status.getCode() == 404)
					{
						// A 404 means there is no landing page, so the stored landing-page keys
						// are removed; other statuses leave them as they were.
						SharedPreferencesUtils.remove(getApplicationContext(), "enter2", "landingPageVersion");
						//remove old key landingPageVersionIncreased
						SharedPreferencesUtils.remove(getApplicationContext(), "enter2", "landingPageVersionIncreased");
						SharedPreferencesUtils.remove(getApplicationContext(), "enter2", "landingPageURL");
						SharedPreferencesUtils.remove(getApplicationContext(), "enter2", "showLandingPageAnymore");
					}
				}
			});

			// The RSS index is loaded only when the RSS reader is enabled; queuing it here makes
			// it part of the completion check.
			if (SharedVariables.modesEnabled == MODE_ENABLED_ALL || SharedVariables.modesEnabled == MODE_ENABLED_RSSREADER_ONLY)
			{
				taskObeserver.addTask(STARTUP_TASK_LOAD_INDEX, new AsyncIndexDownload(this, STARTUP_TASK_LOAD_INDEX, getApplicationContext()));
			}

			// Unless GCMEnabled or ADMEnabled is "1", loading starts at once; otherwise
			// enablePushNotification decides whether a dialog must come first.
			if (!"1".equals(PSetup.getInstance().get("GCMEnabled")) && !"1".equals(PSetup.getInstance().get("ADMEnabled")))
			{
				handleStartup();
			}
			else
			{
				enablePushNotification(this);
			}

			// Runs the shared completion check; finalStep follows only if inStartup is set and no
			// task remains pending or running.
			onDownloadFinished(result, defaultPar);
		}
		else
		{
			// Without any parameters the app can't continue, so the dialog's only button closes
			// it.
			DialogUtils.simpleAlertOneButton(SplashActivity.this, "", Translator.getInstance().noServer,
					new DialogButton(Translator.getInstance().confirmExit, new OnAlertButtonClickListener()
					{
						@Override
						public void onClickListener()
						{
							ApplicationUtils.hardCloseApp();
						}
					}));
		}
	}

	/**
	 * Check if want enable the push notification.
	 * Register GCM or ADM (Amazon) id.
	 *
	 * @param context Interface to global Information about an application environment.
	 */
	private void enablePushNotification(Context context)
	{
		// Becomes false only when the first-time push dialog is shown; its buttons then call
		// handleStartup themselves.
		boolean canHandleStartup = true;
		// If the device isn't registered yet, the user is asked once; on later launches
		// registration is retried unless the user declined.
		if (!SharedPreferencesUtils.getBoolean(context, "enter2", "gcmRegistrationResult"))
		{
			if (!SharedPreferencesUtils.getBoolean(context, "enter2", "gcmRegistrationAsked"))
			{
				canHandleStartup = false;
				showPushEnableDialog();
			}
			else
			{
				if (!SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "gcmUserDeclined"))
				{
					taskObeserver.addTask(STARTUP_TASK_SETUP_GCM, new GCMEnableAndRegister(this, STARTUP_TASK_SETUP_GCM, this));
				}
			}
		}
		else
		{
			// If already registered, the device re-registers when a gcmReregisterDate parameter
			// exists, today is past it, and it is later than the stored last registration date,
			// and then today is recorded as the last registration date.
			String currentDateandTime = DateUtils.formatDateByPattern("yyyyMMdd");

			String gcmReregisterDate = PSetup.getInstance().get("gcmReregisterDate");

			if (!StringUtils.isStringNullOrEmpty(gcmReregisterDate))
			{
				Date strDate = DateUtils.getDateFromStringByPatter(gcmReregisterDate, "yyyyMMdd");
				Date today = new Date();

				Date lastRegistrationDate = DateUtils.getDateFromStringByPatter(SharedPreferencesUtils.getString(getApplicationContext(),
						"enter2", "gsmUserLastRegDate", "20151122"), "yyyyMMdd");
				// If either date can't be parsed, re-registration is skipped, while a missing
				// gcmReregisterDate (below) re-registers on every launch.
				if (strDate != null && lastRegistrationDate != null
						&& today.after(strDate)
						&& strDate.after(lastRegistrationDate))
				{
					SharedPreferencesUtils.setString(getApplicationContext(), "enter2", "gsmUserLastRegDate", currentDateandTime);
					taskObeserver.addTask(STARTUP_TASK_SETUP_GCM, new GCMEnableAndRegister(this, STARTUP_TASK_SETUP_GCM, this));
				}
			}
			else
			{
				taskObeserver.addTask(STARTUP_TASK_SETUP_GCM, new GCMEnableAndRegister(this, STARTUP_TASK_SETUP_GCM, this));
			}
		}

		if (canHandleStartup)
		{
			handleStartup();
		}
	}

	/**
	 * Get last language of template.
	 * Call the JSON API and store in SharedPreference
	 */
	public void getListOfLanguages()
	{
		final SharedPreferences prefs = getBaseContext().getSharedPreferences("enter2", Context.MODE_PRIVATE);
		AQuery aq = new AQuery(getBaseContext());
		final String versionDir = PSetup.getInstance().get("versionDir");
		final String siteDomain = SharedFunctions.getServerName(getBaseContext());
		final String pSetup = PSetup.getInstance().get("pSetup");
		String translationAvailable = PSetup.getInstance().get("translationAvailable");
		final String udbDatabase = PSetup.getInstance().get("udbDatabase");

		//find the lang that you can use for read publication
		if (translationAvailable != null && translationAvailable.equals("1"))
		{
			// Languages are fetched once per udbDatabase and only when translationAvailable is
			// "1"; the raw JSON is cached under udbDatabase plus "_languages", and if a call
			// fails, the next launch tries again.
			if (!prefs.contains(udbDatabase + "_languages"))
			{
				String languageUrlToCall = "http://" + siteDomain + "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup=" + pSetup + "&action=languages&target=en";
				aq.ajax(languageUrlToCall, JSONObject.class, new AjaxCallback<JSONObject>()
				{
					public void callback(String url, JSONObject object, AjaxStatus status)
					{
						if (object != null && status.getCode() == 200)
						{
							SharedPreferencesUtils.setString(getApplicationContext(), "enter2", udbDatabase + "_languages", object.toString());
						}

					}
				});
			}
		}
	}

	/**
	 * Shown after the user accepts push notifications; confirming it continues the startup that
	 * enablePushNotification held back.
	 */
	private void showSettingDialog()
	{
		DialogUtils.simpleAlertOneButton(SplashActivity.this, "", Translator.getInstance().gcmDisable,
				new DialogButton(Translator.getInstance().confirmOK, new OnAlertButtonClickListener()
				{
					@Override
					public void onClickListener()
					{
						handleStartup();
					}
				}));
	}
	
	public void showPushEnableDialog()
	{
		// Records that the question was asked before showing it, so it isn't asked again even if
		// the app closes while the dialog is open.
		SharedPreferencesUtils.setBoolean(getApplicationContext(), "enter2", "gcmRegistrationAsked", true);
		DialogUtils.simpleAlertTwoButton(this, "", Translator.getInstance().gcmEnable,
				new DialogButton(Translator.getInstance().confirmYes, new OnAlertButtonClickListener()
				{
					@Override
					public void onClickListener()
					{
						SharedPreferences.Editor editor = getSharedPreferences("enter2", Context.MODE_PRIVATE).edit();
						editor.putBoolean("gcmUserDeclined", false);
						editor.putBoolean("gcmUserEnabled", true);
						editor.apply();

						Boolean ADMAvailable = ApplicationUtils.checkIfClassExist("com.amazon.device.messaging.ADM");
						// ADM is used when applicationId contains "amazon" and the ADM class
						// exists; otherwise GCM is used, and for amazon builds GCM also needs
						// Google Play Services, so such a build with neither registers nothing.
						if (applicationId.contains("amazon") && ADMAvailable)
						{
							taskObeserver.addTask(STARTUP_TASK_SETUP_ADM, new ADMEnableAndRegister(SplashActivity.this,
									STARTUP_TASK_SETUP_ADM, getApplicationContext()));
						} //register for Google Cloud Message only if the user have Google Play Services
						else if (!applicationId.contains("amazon") || (SharedFunctions.areGooglePlayServicesAvailable(getApplicationContext())))
						{
							taskObeserver.addTask(STARTUP_TASK_SETUP_GCM, new GCMEnableAndRegister(SplashActivity.this,
									STARTUP_TASK_SETUP_GCM, SplashActivity.this));
						}

						showSettingDialog();
					}
				}), new DialogButton(Translator.getInstance().confirmNo, new OnAlertButtonClickListener()
		{
			@Override
			public void onClickListener()
			{
				// Declining stores the refusal, which stops the retries in enablePushNotification,
				// and then continues startup.
				SharedPreferences.Editor editor = getSharedPreferences("enter2",Context.MODE_PRIVATE).edit();
				editor.putBoolean("gcmUserEnabled", false);
				editor.putBoolean("gcmUserDeclined", true);
				editor.apply();

				handleStartup();
			}
		}));
	}

	/**
	 * Clears inStartup so late completions can't reach finalStep, and sets abortStartup so
	 * finalStep does nothing even if it is called.
	 */
	public void abortStartup()
	{
		inStartup = false;
		abortStartup = true;

		DialogUtils.simpleAlertOneButton(SplashActivity.this, getString(R.string.app_name), getString(R.string.dialogTimeoutMessage),
				new DialogButton(getString(R.string.btnExit), new OnAlertButtonClickListener()
				{
					@Override
					public void onClickListener()
					{
						// The button opens BrasaVia in offline mode and closes the splash.
						startBrasaVia(true);
						finish();
					}
				}));
	}

	/**
	 * Opens the RSS reader and forwards a non-empty feedId extra from the launch intent.
	 */
	public void startRssReader()
	{
		Bundle extras = getIntent().getExtras();
		Bundle bundle = new Bundle();
		String feedId = "";
		if (extras != null)
		{
			if (extras.containsKey("feedId"))
			{
				feedId = extras.getString("feedId");
			}

			if (!StringUtils.isStringNullOrEmpty(feedId))
			{
				bundle.putString("feedId", feedId);
			}
		}

		Intent intent = new Intent(this, RSSActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Opens BrasaVia with the offline flag; if the launch intent has a data URI, its first path
	 * segment is read as &-separated key=value pairs, and the first pSetup pair is forwarded as
	 * pSetupForce.
	 */
	public void startBrasaVia(boolean offline)
	{
		Intent intent = new Intent(this, BrasaVia.class);
		intent.putExtra("offline", offline);

		Intent data = getIntent();

		if (getIntent() != null && getIntent().getData() != null)
		{
			List<String> dataIntent = data.getData().getPathSegments();
			if (dataIntent != null && dataIntent.size() > 0)
			{
				String[] params = dataIntent.get(0).split("&");
				for (String param : params)
				{
					if (!StringUtils.isStringNullOrEmpty(param))
					{
						// Only exact key=value pairs count: "x=1&pSetup=abc" forwards "abc", while
						// "pSetup=a=b" splits into three parts and is skipped.
						String[] propertyResult = param.split("=");
						if (propertyResult.length == 2 && propertyResult[0].equals("pSetup"))
						{
							intent.putExtra("pSetupForce", propertyResult[1]);
							break;
						}
					}
				}
			}
		}

		startActivity(intent);
	}
}
