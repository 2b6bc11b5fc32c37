package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import com.lorsavan.LoginManager;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.comscore.analytics.comScore;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itextpdf.text.pdf.PdfReader;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.StorageUtils;
import com.brasavia.android.util.WebUtil;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	public Map<String, String> map;
	public String dataStorage;
	public String localStorage;
	public static WebView myWebView;
	public static TextToSpeech textToSpeech = null;
	File localTempFolder;
	BitmapFactory.Options myBitmapOptions;
	WebViewScrollHandler myWebViewScrollHandler;
	public String pSetup;
	public GoogleAnalyticsTracker tracker;
	public String UA = null;
	public GoogleAnalyticsTracker trackerQuadevia;
	public Context mContext;
	public String UAQuadevia = null;
	public SharedPreferences prefs;
	Boolean comScoreEnabled = false;
	String serverName;
	String version = "";
	String webAppUrl;
	public float actualScale = 1;
	boolean appStarted = false;
	public boolean online = true;
	public int network = -1;
	public int screenHeight = 0;
	public int screenWidth = 0;
	int screenSize = 0;
	Boolean disableScrollButtons;
	Boolean iabEnabled;
	String iabPublicKey;
	public Boolean wegenerMediaApp;
	public boolean haltJSConfirm;

	HighlightColor highlightColor;
	
	public SharedPreferences brasaViaSharedPreferences;
	
	public boolean startingActivity;

	public ProgressDialog _progressDialog;

	@Override
	protected void onDestroy() {
		if (UA != null) {
			tracker.stop();
		}
		if (UAQuadevia != null) {
			trackerQuadevia.stop();
		}
		
		try {
			textToSpeech.stop();
			textToSpeech.shutdown();
			textToSpeech = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		if (SharedVariables.iabGooglePlayHelper != null) {
			if (SharedVariables.iabGooglePlayHelper != null) {
				try {
					SharedVariables.iabGooglePlayHelper.dispose();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		LoginManager.deleteLoginInformation(getApplicationContext(),myWebView);

		prefs.edit().remove("languageCurrentlySelected").apply();
		super.onDestroy();
	}



	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (startingActivity) {
			startingActivity = false;
		}
		else {
			SharedPreferences prefs = brasaViaSharedPreferences;
			SharedPreferences.Editor editor = prefs.edit();
			Log.d("NEWS_MEMORY", "RESTART ACTIVITY DEBUG 5 SETTING " + "CLOSED_FROM_HOME_BUTTON TRUE");
			editor.putBoolean("closedFromHomeButton", true);
			editor.apply();
		}
    }
	
	@Override
	public void startActivity(Intent i) {
		startingActivity = true;
        SharedFunctions.sendAdvertisementMessage(1);
		super.startActivity(i);
	}

	public void reloadMainActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Log.d("NEWS_MEMORY", "GETPUBRESULTS DEBUG CALLING HERE 11111111111111111987");
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
     
    }
	
	public void startApplication() {
		String html = "";
		int w = getWidth(), h = getHeight(), r = 0;

		Float mips = 1000f;
		Boolean isAndroidTablet;


		Log.d("NEWS_MEMORY", "iabEnabledDebug 2.0 with iabEnabled =  " + iabEnabled);

		r = BrasaViaUtil.getOrientation();

		try {
			Log.d("NEWS_MEMORY", "iabEnabledDebug 2.1 with iabEnabled =  " + iabEnabled);
			fileList();
			html = HelperFileUtil.readFile(webAppUrl + "ipad.php");
			Log.d("NEWS_MEMORY", "iabEnabledDebug 2.2 with iabEnabled =  " + iabEnabled);
			myWebViewScrollHandler.enableWebViewScroll();
			Log.d("NEWS_MEMORY", "iabEnabledDebug 2.3 with iabEnabled =  " + iabEnabled);
			if (PSetup.getInstance().has("comScorePublisherSecret") && PSetup.getInstance().has("comScoreID") && PSetup.getInstance().has("comScoreAppName")) {
				comScoreEnabled = true;
				comScore.setAppContext(this.getApplicationContext());

				String app_id = PSetup.getInstance().get("comScoreAppName").replaceAll("\n", "");
				
				if (app_id != null) {
					comScore.setAppName(app_id);
				}
				comScore.setCustomerC2(PSetup.getInstance().get("comScoreID"));
				comScore.setPublisherSecret(PSetup.getInstance().get("comScorePublisherSecret"));
			}
			if ("1".equals(PSetup.getInstance().get("IABEnabled"))) {
				iabEnabled = true;
				iabPublicKey = PSetup.getInstance().get("IABAppId");
				iabSetup();
			}
			Log.d("NEWS_MEMORY", "iabEnabledDebug 2.7 with iabEnabled =  " + iabEnabled);
			String wegener = PSetup.getInstance().get("wegener");
			if (wegener != null) {
				if (wegener.replaceAll("[^0-9]", "").equals("1")) {
					wegenerMediaApp = true;
				}
			}
			if(dataStorage.contains("mnt") || !StorageUtils.SDCardMounted()||!StorageUtils.checkSdAvailableSpace()){
        		PSetup.getInstance().put("disableButtonMoveToSd", StringUtils.encode(String.valueOf(true)));
        	}
		} catch (Exception e) {
			readDefaultParams();
			if (html.equals("")) {
				html = HelperFileUtil.readFile(webAppUrl + "ipad.php");
			}
		}

		try {
			if (map != null) {
				for (Map.Entry<String, String> pairedInfo : map.entrySet()) {
					PSetup.getInstance().put(pairedInfo.getKey().toString(), StringUtils.encode(String.valueOf(pairedInfo.getValue().toString())));
					if ((pairedInfo.getKey().toString()).equals("pSetup")) {
                    	if (!pSetup.equals(pairedInfo.getValue().toString())) {
                    		try {
                    			String newpSetup = pairedInfo.getValue().toString();
                    			SharedPreferences prefs = brasaViaSharedPreferences;
	                    		SharedPreferences.Editor editor = prefs.edit();
	                    		editor.putString("pSetup", newpSetup);
	                    		editor.apply();
	                    		pSetup = brasaViaSharedPreferences.getString("pSetup", pSetup);
                    		} catch (Exception e) {
                    			e.printStackTrace();
                    		}
                    		ApplicationUpdate.downloadJavascript(BrasaVia.this);
                    	}
                    }
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		try {
			PSetup.getInstance().put("width", StringUtils.encode(String.valueOf(w)));
			PSetup.getInstance().put("androidApplicationVersion", StringUtils.encode(String.valueOf(ApplicationUtils.getAndroidVersion(getApplicationContext()))));

			PSetup.getInstance().put("height", StringUtils.encode(String.valueOf(h)));
			PSetup.getInstance().put("orientation", StringUtils.encode(String.valueOf(r)));
			PSetup.getInstance().put("androidServerName", StringUtils.encode(this.serverName + "/" + this.version + "/"));
			PSetup.getInstance().put("androidVersion", StringUtils.encode(String.valueOf(android.os.Build.VERSION.SDK_INT)));

			PSetup.getInstance().put("online", StringUtils.encode(String.valueOf(online ? 1 : 0)));
			PSetup.getInstance().put("network", StringUtils.encode(String.valueOf(network)));
			PSetup.getInstance().put("machineId", StringUtils.encode(BrasaViaUtil.getMachineId()));
			PSetup.getInstance().put("mips", StringUtils.encode(String.valueOf(mips)));
			isAndroidTablet = SharedFunctions.isTablet(mContext);
			PSetup.getInstance().put("isAndroidTablet", StringUtils.encode(String.valueOf(isAndroidTablet ? 1 : 0)));
			PSetup.getInstance().put("screenDensity", StringUtils.encode(String.valueOf(getResources().getDisplayMetrics().densityDpi)));
			PSetup.getInstance().put("screenSize", StringUtils.encode(String.valueOf(screenSize)));
			PSetup.getInstance().put("manufacturer", StringUtils.encode(String.valueOf(Build.MANUFACTURER)));
			PSetup.getInstance().put("model", StringUtils.encode(String.valueOf(Build.MODEL)));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// numeric parameters are written into the page unquoted, all others as string literals
		for (Map.Entry<String, String> o : PSetup.getInstance().gets().entrySet()) {
			try {
				if (o.getKey().equalsIgnoreCase("online") || o.getKey().equalsIgnoreCase("network") || o.getKey().equalsIgnoreCase("isAndroidTablet") || o.getKey().equalsIgnoreCase("screenDensity") || o.getKey().equalsIgnoreCase("screenSize")) {
					html = html.replaceFirst("var " + o.getKey() + " = ", "var " + o.getKey() + " = " + URLDecoder.decode(o.getValue(), "UTF-8") + "; //");
				} else {
					html = html.replaceFirst("var " + o.getKey() + " = ", "var " + o.getKey() + " = '" + URLDecoder.decode(o.getValue(), "UTF-8") + "'; //");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!"1".equals(PSetup.getInstance().get("pagesNavigationButtons"))) {
			disableScrollButtons = true;
		}
		
		if (PSetup.getInstance().has("highlight")) {
			String[] colors = PSetup.getInstance().get("highlight").replaceAll("%2C", ",").split(",");
			try {
				highlightColor = new HighlightColor(Integer.parseInt(colors[3].replaceAll("[^0-9]", "")), Integer.parseInt(colors[0].replaceAll("[^0-9]", "")), Integer.parseInt(colors[1].replaceAll("[^0-9]", "")), Integer.parseInt(colors[2].replaceAll("[^0-9]", "")));
			} catch (Exception e) {
				e.printStackTrace();
				highlightColor = new HighlightColor();
			}
		} else {
			highlightColor = new HighlightColor();
		}

		try {
			HelperFileUtil.writeFile(new ByteArrayInputStream(html.getBytes()), new FileOutputStream(localStorage + "/ipadstart.php"));
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		/* Call web */

		myWebView.post(new Runnable() {
			@Override
			public void run() {

				loadUrl("file://" + localStorage + "/ipadstart.php");

				checkPaywallLogin();
				
			}
		});
		this.appStarted = true;
        
        try {
        	BrasaVia.getInstance()._progressDialog.hide();
        } catch (Exception e) {
        	e.printStackTrace();
        }

		BrasaVia.getInstance().sendMainThreadMessageDelayed(37, 5000, null);

	}

	private boolean checkPaywallLogin() {
		Log.d("NEWS_MEMORY", "checkPaywallLoginDebug");
		
		boolean toReturn = false;
		
		try {
			if (PSetup.getInstance().has("rssIsEnable")) {
				String rssIsEnable = PSetup.getInstance().get("rssIsEnable");
				
				Log.d("NEWS_MEMORY", "checkPaywallLoginDebug rssIsEnable = " + rssIsEnable);

				if(rssIsEnable.equals("1") || rssIsEnable.equals("3")) {
					String paywallAppId;
					
					if (PSetup.getInstance().has("paywallAppId")) {
						paywallAppId = PSetup.getInstance().get("paywallAppId");
						
						if (!paywallAppId.equals("")) {
							SharedPreferences mp = getSharedPreferences("ta_metered_paywall", 0);
							
							if (mp.contains("ta_user_login_" + paywallAppId)) {
								String userLogin = mp.getString("ta_user_login_"+paywallAppId, "");
								String subscription;
								
								try {
									JsonParser parser = new JsonParser();
									JsonElement userLoginJson = parser.parse(userLogin);
									JsonObject jsonObject = userLoginJson.getAsJsonObject();
									
									if (jsonObject.has("subscription")) {
										subscription = jsonObject.get("subscription").getAsString();
										
										if (! subscription.equalsIgnoreCase("UNREGISTERED")) {
											if (jsonObject.has("user")) {
												Log.d("NEWS_MEMORY", "checkPaywallLoginDebug user registered");
												SharedVariables.loggedInThroughPaywall = true;
												toReturn = true;
											}
											
										}
									}
									
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			
		}
		
		return toReturn;
		
	}

	
	
	private int getHeight() {
		return screenHeight;
	}

	private int getWidth() {
		return screenWidth;
	}

	

	
	public void deleteIssue(String message) {
		HashMap<String,String> params = StringUtils.fetchParams(message);
		
		String paperName = params.get("issue");
		String newspaperName = params.get("newspaper");
		String lun = params.get("lun");
		
		String issueFolder = dataStorage+ "newsmemvol" +"/" +newspaperName+"/"+paperName;
		if (isInsideFolder(dataStorage+ "newsmemvol", issueFolder)) {
			FileUtils.deleteFolder(issueFolder);
		}
		
		if (!haltJSConfirm) {
			String s = String.format("xc_msg_process_finished(%s,false);", lun);
			BrasaVia.executeJavascript(s);
		}
	}
	
	public void deleteAllIssues(String message) {
		HashMap<String,String> params = StringUtils.fetchParams(message);
		
		String lun = params.get("lun");
		
		FileUtils.deleteFolder(dataStorage+ "newsmemvol");
		FileUtils.deleteFile(dataStorage+"/database.db");
		ApplicationUtils.clearCookies(getApplicationContext());
		
		if (!haltJSConfirm) {
			String s = String.format("xc_msg_process_finished(%s,false);", lun);
			BrasaVia.executeJavascript(s);
		}
	}




	public void handleLoadImage(String message) {
		HashMap<String,String> params = StringUtils.fetchParams(message);

		String lun, obj, pageId, imgtype, issue, filename;
		String urlString;
		String localUrl;

		boolean success = false;

		urlString = params.get("toLoad");
		localUrl = params.get("localUrl");



		try {
			urlString = URLDecoder.decode(urlString, java.nio.charset.Charset.defaultCharset().displayName());
			localUrl = URLDecoder.decode(localUrl, java.nio.charset.Charset.defaultCharset().displayName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		//save image to local
		Log.d("NEWS_MEMORY", "saveImage localUrl.substring(2) = " + localUrl.substring(2));

		if (isInsideFolder(dataStorage, dataStorage + "/" + localUrl.substring(2))
				&& WebUtil.saveImage(urlString, dataStorage + "/" + localUrl.substring(2), localTempFolder)) {

			success = true;

			if (localUrl.endsWith("low.jpg")) {
				if (!dataStorage.equals(localStorage)) {
					String lowFileName = dataStorage + "/" + localUrl.substring(2);
					String lowLinkName = localStorage + "/" + localUrl.substring(2);

					if (isInsideFolder(localStorage, lowLinkName)) {
						HelperFileUtil.makeSymLink(lowFileName, lowLinkName);
					}
				}
			}
		}

		lun = params.get("lun");
		obj = params.get("obj");
		pageId = params.get("pageId");
		imgtype = params.get("imgtype");
		issue = params.get("issue");
		filename = params.get("filename");

		int width = 0;
		int height = 0;

		Bitmap bitmap = null;
		String imageName = dataStorage + localUrl.substring(2);
		boolean imageInsideStorage = isInsideFolder(dataStorage, imageName);

		if (!imageInsideStorage) {
			bitmap = null;
		} else if (imageName.endsWith("text.gif")&&!new File(imageName).exists()) {

			String pngFileName = imageName.replace("text.gif", "text.png");
			String pdfFileName = imageName.replace("text.gif", "pagetext.pdf");



			Log.d("NEWS_MEMORY", "654987 123 " + pdfFileName);

			PdfReader reader = null;

			try {
				reader = new PdfReader(pdfFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (reader != null) {
				int check = reader.getPageRotation(1);
				if (check != 0) {
					try {
						pdfFileName = manipulatePdf(pdfFileName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (new File(pdfFileName).exists()) {

				float zoomFactor;
				if (actualScale > 9) {
					zoomFactor = Float.parseFloat(PSetup.getInstance().get("zoomFactor"));
				} else {
					zoomFactor = 1;
				}

				int densityDpi = getResources().getDisplayMetrics().densityDpi;
				try {
					bitmap = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), pngFileName,
							pdfFileName, zoomFactor, densityDpi);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();

					sendMainThreadMessage(8, -1);

					System.gc();

					try {
						bitmap = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), pngFileName,
								pdfFileName, zoomFactor, densityDpi);
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					}
				}
			}

		} else {

			bitmap = BitmapFactory.decodeFile(imageName, myBitmapOptions);
		}

		if (bitmap!=null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			bitmap.recycle();
			System.gc();
		}

		String base64Image = localUrl;

		Log.d("NEWS_MEMORY", "insertIntoImagesDebug 1 in java going to call xcj_loadImage");

		String datastr = String.format("{\"base64image\":\"%s\",\"sizeX\":%s,\"sizeY\":%s}",base64Image,width,height);

		String s = String.format("xcj_loadImage_loaded('%s','%s','%s','%s',%s,'%s','%s','%s',%d,'%s',%d);", lun, urlString, localUrl, obj, pageId, imgtype, issue, filename, (success ? 0 : 1), datastr, 1000);

		BrasaVia.executeJavascript(s);

	}

	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base.isEmpty() ? File.separator : base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	

	// Javascript
	public static synchronized void executeJavascript(final String script) {
		if (myWebView != null) {
			myWebView.post(new Runnable() {

				@Override
				public void run() {
					myWebView.loadUrl("javascript: try { " + script + " } catch (e) {  console.log(e);} ");
				}
			});
		}
	}
}
