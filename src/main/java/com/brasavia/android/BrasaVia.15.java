package com.brasavia.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.task.DownloadTask;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener,
SeekBar.OnSeekBarChangeListener {

	public static WebView myWebView;
	
	public Context mContext;

	public int pageShowed=0;

	public String UA = null;
	public String UAQuadevia = null;

	String remp = null;
	String adobeAnalyticsRSID = null;
	String adobeAnalyticsPropsList = null;

	boolean comingFromForwardSectionButton=false;

	public Map<String, String> map;

	public String pSetup;

	String version = "";

	String[] pages = new String[0];
	
	public int pageWidth=40;

	int slotWidth=pageWidth;

	public int pageHeight=60;

	RelativeLayout midResView;

	int pageViewed = -1;

	HashMap<String, Integer> translateId = new HashMap<String, Integer>();

	TaskQueue midQueueT = new TaskQueue();

	TaskQueue midQueueG = new TaskQueue();

	TaskQueue lowQueue = new TaskQueue();

	String webAppUrl;

	private String optionPageTabToOpen;
	
	public String applicationId;
	
	Boolean disableScrollButtons;

	SeekBarViewController mySeekBarViewController;

	public boolean haltJSConfirm;

	public boolean comingFromButtonClick;
	
	String selectedItem;
	ArrayList<String> items;
	int itemIndex;

	JSONArray savedIssues;
	
	public void scrollForwardSectionButtonClicked(View v){

		if (disableScrollButtons) {
			return;
		}

		
		try {
			comingFromButtonClick = true;

			// free memory if desired 
			try{
				if("1".equals( PSetup.getInstance().get("useNewPageRenderingMethod"))){
					midResView.removeAllViews();				
				}						
			}catch(Exception e1){e1.printStackTrace();}

			if(pages.length!=0){
				lowQueue.dumpAllTasksAndRestart();
				midQueueT.dumpAllTasksAndRestart();
				midQueueG.dumpAllTasksAndRestart();
				Log.d("NEWS_MEMORY", "123456789987654321" + " forward section button pages[pageShowed] and pageShowed = " + pages[pageShowed] + " " + pageShowed );
				comingFromForwardSectionButton=true;
				if(pageViewed>=pages.length){
					pageViewed = pages.length-1;  
				}

				if(pageViewed>=0){
					executeJavascript("xc_scrollForwardSection("+pages[pageViewed]+");");
				} else {
					executeJavascript("xc_scrollForwardSection("+pages[0]+");");
				}
				if(pageViewed==pages.length-1)
				{
					openSpecialSectionsOptionPage();				
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	
	
	public void handleHighlight(String url){
		String params1 = url.substring(url.indexOf("?")+1);

		HashMap<String,String> params = StringUtils.getParams(params1);

		int pageId=-1;
		try {
			if(params.get("pageId")!=null){
				if(params.containsKey("pageId") && translateId!=null){
					pageId=translateId.get(params.get("pageId"));					
				}
			}
		} catch (Exception e) {
			
		}
		
		for(int x = midResView.getChildCount(); x>=0; x--){
			PageView pageView = (PageView) midResView.getChildAt(x);
			if(pageView!=null){
				if(pageView.pageId==pageId){
					pageView.handleHighlight(params);						
				}else{
					pageView.deleteHighlight();
				}
			}
		}		

		
		if(!haltJSConfirm ){
			String lun=params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",lun);
			executeJavascript(confirm);
		}
		
	}
	
	public void openSelect(String url){
		String params1 = url.substring(url.indexOf("?")+1);

		HashMap<String,String> params = StringUtils.getParams(params1);
		
		
		if(!haltJSConfirm ){
			String lun=params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);",lun);
			executeJavascript(confirm);
		}
	}
	
	public void openBrowser(final String url) {
		String params1 = url.substring(url.indexOf("?")+1);
		HashMap<String,String> params = StringUtils.getParams(params1);		
		String urlName = "";	

		try {
			//check params for movings
			if(params.get("copyrighturl") != null){
				urlName =URLDecoder.decode(params.get("copyrighturl"),"UTF-8");					
			}else{
				urlName = "";
			}		

			String moving = params.get("moving");

			if(moving!=null && moving.equals("1")){
				return;
			}		

			//a reddit, facebook or twitter share is not tracked
			if(urlName.equals("") && !url.startsWith("http://reddit.com") && !url.startsWith("http://www.facebook.com") && !url.startsWith("https://twitter.com"))
			{
				if(params.get("url") != null){
					urlName =URLDecoder.decode(params.get("url"),"UTF-8");					
				}else{
					urlName = "";
				}
				
				String date = params.get("date");
				String pageNumber = params.get("label");
				String artId = params.get("article");
				String edition = params.get("edition");

				//enable google analytics
				if(UA!=null && urlName != null && !urlName.equals("")
						&& date != null && !date.equals("")
						&& pageNumber != null && !pageNumber.equals("")
						&& artId != null && !artId.equals("")
						&& edition != null && !edition.equals(""))
				{
					try {
						String path = "/"+SharedVariables.gaBreakout+"/clickThroughs/" + urlName.replaceAll("/", "|") + "/" + date + "/" + edition + "/"+ pageNumber + "/" +artId +"/article";

						//remp-Analytics
						try {
							Log.d("NEWS_MEMORY", "AnalyticsService Debug track path" + " 106 " + path);
							//remp analytics - Send a second message when a click on a link is registered.
							if(PSetup.getInstance().has("rempAccount")){
								SharedFunctions.sendRempAccountAddressMessage(PSetup.getInstance().get("rempAccount").concat("?r=").concat(URLEncoder.encode(artId, "UTF-8")),mContext);
							}
							SharedFunctions.sendAnalyticsMessage(5, path ,new GoogleAnalyticsModel().setValue("devicename", Build.MODEL).setValue("type", "read").setValue("apptype","ePaper").setValue("date", date).setValue("paper", edition).setValue("pagenumber", pageNumber).setValue("articleid", artId).setValue("url", URLDecoder.decode(urlName,"UTF-8").toLowerCase().replaceAll(" ", "_")).setValue("devicetype", getResources().getString(R.string.isTabletStr)));	
						} catch (UnsupportedEncodingException uee) {
							uee.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			//handle the open of url
			try {
				if(params.get("copyrighturl") != null){
					urlName =URLDecoder.decode(params.get("copyrighturl"),"UTF-8");					
				}else{
					urlName = "";
				}		

				if("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))){
					Intent intent1 = new Intent(getApplicationContext(), InAppBrowser.class);
					SharedVariables.shouldSetTriggerFlag = false; 
					intent1.putExtra("URLTOLOAD", urlName);
					startActivity(intent1);
					return;
				}
				
				if (urlName != null && urlName.compareTo("") != 0) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlName));
					startActivity(myIntent);
				}
				return;
			} catch (Exception e2) {
				//fall back to a plain view intent below
			}
		} catch (Exception e) {
			return;
		}

		try {
			if(params.get("copyrighturl") != null){
				urlName =URLDecoder.decode(params.get("copyrighturl"),"UTF-8");					
			}else{
				urlName = "";
			}		

			if (urlName != null && urlName.compareTo("") != 0) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlName));
				startActivity(myIntent);
			}
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}
	
	public void getLatestIssue(){
		Log.d("NEWS_MEMORY", "321654879"+" in get latest in java");
		String toexecute = "DB_checkLocalIssues(7)";
		executeJavascript(toexecute);
	}
	
	public void confirmLoadLatest(){
		Log.d("NEWS_MEMORY", "321654879" +" in confirmLoadLatest in java");
		final OptionPage myOptionPage=(OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");
		if(myOptionPage!=null){
			Log.d("NEWS_MEMORY", "123546879" +" optionpage is not null");
			myOptionPage.loadUrlFromBrasaVia("confirmLoadLast");
		}
		Log.d("NEWS_MEMORY", "321654879" +" in confirmLoadLatest in java 2");		
	}
	
	public void readDefaultParams(){

		if(getIntent()!= null){
			if(getIntent().getData()!=null){
				List<String> param = getIntent().getData().getPathSegments();


				if (param != null && param.size() > 0) {

					String toexecute = "login_plugin_token_autologin2("+JSONObject.quote(param.get(0))+")" ;
					executeJavascript(toexecute);

					String[] arrParams = param.get(0).split("&");
					map = new HashMap<String, String>();
					for (String s : arrParams) {
						String[] arrSplit = s.split("=");

						if (arrSplit.length == 2) // we need valid token pairs
						{
							map.put(arrSplit[0], arrSplit[1]);
							if(arrSplit[0].equals("pSetup"))
							{
								pSetup = arrSplit[1];
							}
						}
					}
				}
			}

			if(getIntent().getStringExtra("pSetupForce")!=null)
			{
				String psf=getIntent().getStringExtra("pSetupForce");
				if(psf!=null && !psf.equals("")){
					pSetup = getIntent().getStringExtra("pSetupForce");
				}
			}
			optionPageTabToOpen =  getIntent().getStringExtra("optionPageTab");
		}

		if(map != null && map.containsKey("token"))
			SharedPreferencesUtils.setString(getApplicationContext(), "enter2", "TOKEN", StringUtils.encode(map.get("token")));

		try {			

			if(PSetup.getInstance().has("subPath"))
			{
				version = PSetup.getInstance().get("subPath");

			}
			else{
				version="";
			}

			String pageWidthString= PSetup.getInstance().get("ipadFrameWidth");

			UA = PSetup.getInstance().get("googleAnalyticsAccount");
			UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");

			if(UA!=null)
			{//load google analytics
				//detect phone or tablet
				if(applicationId.contains("amazon"))
				{
					if(SharedFunctions.isTablet(mContext))
					{
						SharedVariables.gaBreakout="KindleFire";
					}
					else
					{
						SharedVariables.gaBreakout="KindlePhone";
					}
				}
				else
				{
					if(SharedFunctions.isTablet(mContext))
					{
						SharedVariables.gaBreakout="Android";
					} 
					else
					{
						SharedVariables.gaBreakout="AndroidPhone";
					}
				}
			}

			remp = PSetup.getInstance().get("rempAccount");
			adobeAnalyticsRSID = PSetup.getInstance().get("adobeAnalyticsRSID");
			adobeAnalyticsPropsList = PSetup.getInstance().get("adobeAnalyticsPropsList");

			pageWidth=0;
			if(pageWidthString!=null)
			{
				pageWidth=Integer.parseInt(pageWidthString);
			}

			String pageHeightString= PSetup.getInstance().get("ipadFrameHeight");

			pageHeight=0;
			if(pageHeightString!=null)
			{
				pageHeight=Integer.parseInt(pageHeightString);
			}

			slotWidth = pageWidth;
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void confirmToJavascript(String lun, boolean status){
		if(!haltJSConfirm){
			String confirm = String.format("xc_msg_process_finished(%s,%b);",lun, status);
			executeJavascript(confirm);
		}
	}

	public void refreshLayoutForPSetup(String pSetup, String machine, OnDownloadFinishListener listener) throws UnsupportedEncodingException {
		String versionName = "2.7.82";
		// an empty machine falls back to the default server
		String url = (StringUtils.isStringNullOrEmpty(machine) ? StringUtils.addProtocolDefault(SharedFunctions.getServerName(getBaseContext())) : machine)
				+ "/default_android.php?pSetup=" + pSetup + "&action=message&version="
				+ ApplicationUpdate.getJavascriptVersion(webAppUrl) + "&layoutversion=&isAndroid=" + versionName
				+ "&hash=&email=&notify_edition_published=&MACHINEID=" + BrasaViaUtil.getMachineId() + "&packageId="
				+ applicationId;
		new DownloadTask(listener).execute(new String[]{url});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {	

		int pageNum = Math.round((pages.length*progress)/1000f);
		String script = "xcj_getCatLocalSection("+ pageNum +");";
		executeJavascript(script);

	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int pageNum = (int) ((pages.length*seekBar.getProgress())/1000f);
		scrollToPageId( pageNum);
	}

	public void closeSeekBar(View v){
		mySeekBarViewController.hideBar();
	}

	public void loadUrl(String url){
		myWebView.loadUrl(url);
	}

	@Override
	public void onLowMemory() {		
	}

	public void showOfflineMessage(){
		executeJavascript("showOfflineMessage();");
	}

	public void showOfflineMenu(boolean showIssuesOnDevice){
		items = new ArrayList<String>();
		savedIssues= getSavedIssues();
		

		if(savedIssues != null)
		{
			for (int i = 0, len = savedIssues.length(); i < len; i++) {
				JSONObject savedIssue;
				try {
					savedIssue = savedIssues.getJSONObject(i);
					if (savedIssue.getString("paper")!=null && savedIssue.getString("issue") !=null){

						String date = savedIssue.getString("issue");

						if(getResources().getString(R.string.language).equalsIgnoreCase("english")){
							date=date.substring(4,6)+"/"+date.substring(6,8)+"/"+date.substring(0,4);
						} else if(getResources().getString(R.string.language).equalsIgnoreCase("french")){

							date=date.substring(4,6)+"/"+date.substring(6,8)+"/"+date.substring(0,4);
							try {
								SimpleDateFormat sdformat = new SimpleDateFormat("EEEE", Locale.FRENCH);
								String dayOfTheWeek = sdformat.format(new Date(date));
								date = dayOfTheWeek+" "+savedIssue.getString("issue").substring(6,8)+"."+savedIssue.getString("issue").substring(4,6)+"."+savedIssue.getString("issue").substring(0,4);
							} catch (Exception e) {
								date = savedIssue.getString("issue").substring(6,8)+"."+savedIssue.getString("issue").substring(4,6)+"."+savedIssue.getString("issue").substring(0,4);
							}
						} else if(getResources().getString(R.string.language).equalsIgnoreCase("german")){

							date=date.substring(4,6)+"/"+date.substring(6,8)+"/"+date.substring(0,4);
							try {
								SimpleDateFormat sdformat = new SimpleDateFormat("EEEE", Locale.GERMAN);
								String dayOfTheWeek = sdformat.format(new Date(date));
								date = dayOfTheWeek+" "+savedIssue.getString("issue").substring(6,8)+"."+savedIssue.getString("issue").substring(4,6)+"."+savedIssue.getString("issue").substring(0,4);
							} catch (Exception e) {
								date = savedIssue.getString("issue").substring(6,8)+"."+savedIssue.getString("issue").substring(4,6)+"."+savedIssue.getString("issue").substring(0,4);
							}

						} else {
							date=date.substring(4,6)+"/"+date.substring(6,8)+"/"+date.substring(0,4);
						}
						
						Log.d("NEWS_MEMORY", "OFFLINE DEBUG 6."+" date = " + date);

						String issueAsString = savedIssue.getString("edition")+" - "+ date;

						Log.d("NEWS_MEMORY", "OFFLINE DEBUG 7."+" date = " + date);	

						items.add(issueAsString);

					}
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
		}

		if(items.size()>0 && showIssuesOnDevice){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			selectedItem = items.get(0);
			itemIndex=0;

			try {
				if("1".equals( PSetup.getInstance().get("isNNB"))){
					builder.setTitle(Translator.getInstance().offlineIssuesNNB);
				}else{
					builder.setTitle(Translator.getInstance().offlineIssues);
				}			
			} catch (Exception e2) {
				builder.setTitle(Translator.getInstance().offlineIssues);
			}


			builder.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {                 	
					if (item >= items.size()) {
						item = 0;	    	            
					}
					itemIndex = item;
					selectedItem = items.get(item);
				}
			});

			builder.setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

					JSONObject issueToLoad;
					try {
						issueToLoad = (JSONObject) savedIssues.get(itemIndex);
						String pSetupGlobal;       	 
		         	 pSetupGlobal = SharedPreferencesUtils.getString(getApplicationContext(),"enter2",issueToLoad.getString("edition"));   	              
		         	 if (StringUtils.isStringNullOrEmpty(pSetupGlobal))
		         	 {
		         		pSetupGlobal = getString(R.string.pSetup);
		         	 }
							
						String myResult = "javascript: xc_setNewspaperAndRead(\""+pSetupGlobal+"\",\""+BrasaViaUtil.getMachineId()+"\",\""+issueToLoad.getString("issue")+"\",\""+issueToLoad.getString("edition")+"\",\""+issueToLoad.getString("paper")+"\");art_closeTextArticle();";
						executeJavascript(myResult);
					} catch (JSONException e) {						
						e.printStackTrace();
					}
				}
			});

			try {
				if("1".equals( PSetup.getInstance().get("isNNB"))){
					builder.setNegativeButton(Translator.getInstance().confirmCancelNNB, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).setCancelable(true);
				}else{
					builder.setNegativeButton(Translator.getInstance().confirmCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).setCancelable(true);
				}		
			} catch (Exception e1) {
				builder.setNegativeButton(Translator.getInstance().confirmCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).setCancelable(true);
			}

			
			
			AlertDialog offlineMenu = builder.create();
			offlineMenu.show();            
		}else if(items.size()==0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Translator.getInstance().offlineNoIssues);
			builder.setPositiveButton(Translator.getInstance().confirmExit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			});
			AlertDialog offlineMenu = builder.create();
			offlineMenu.show();
		}
	}

	


}
