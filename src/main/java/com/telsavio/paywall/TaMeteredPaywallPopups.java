/*
 * Shows the paywall as a centred popup WebView inside a full-screen, title-less activity. Each
 * intent carries a URL and a closeEnabled flag. onCreate and onNewIntent reset the popup and load
 * the URL behind a progress dialog, while an intent with killPopup sets the static killed flag and
 * finishes instead. Links with a local scheme become commands for the TaMeteredPaywall singleton,
 * xhttp links open in WebActivity, and other links load in place. The popup is sized and shown
 * only after a page finishes, using dimensions that windowSetup derives from screen size and
 * density, and a 30-second thread closes it if loading stalls.
 */
package com.telsavio.paywall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.WebActivity;
import com.quadevia.paywall.TaMeteredPaywall;

import java.util.HashMap;

public class TaMeteredPaywallPopups extends Activity implements OnTouchListener
{

	Context													context;
	protected WebView												myWebView;
	protected boolean												closeEnabled;
	String													url;
	/**
	 * Static, so every instance shares it; once set, nearly every handler returns without acting,
	 * which stops pending page, dialog and command work.
	 */
	static boolean												killed;
	/**
	 * Static handle to the latest load-timeout thread, interrupted when a page finishes and when a
	 * new intent arrives.
	 */
	static Thread												timeoutThread		= null;
	/**
	 * Popup width and height in pixels, computed by windowSetup and applied in onPageFinished.
	 */
	float													x_px				= 0;
	float													y_px				= 0;
	ProgressDialog	myProgressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		Log.d("D", "1455575 taMeterdPaywall 1");

		killed = false;

		Log.d("D", "1455575 taMeterdPaywall 2");

		// killPopup takes precedence: the activity finishes before any view is built or URL
		// loaded.
		if (getIntent().getBooleanExtra("killPopup", false))
		{
			Log.d("D", "1455575 taMeterdPaywall 3");
			killed = true;
			finish();
		}
		else
		{
			url = getIntent().getStringExtra("URL");
			closeEnabled = getIntent().getBooleanExtra("closeEnabled", false);
			context = this.getApplicationContext();

			// windowSetup must run first, because it sets the content view whose children
			// webviewSetup and popupSetup look up.
			windowSetup();
			webviewSetup();

			Log.d("D", "TAPAYWALL url = " + url);
			Log.d("D", "1455575 taMeterdPaywall 4");

			// true forces the container back to zero size and hidden, even if it is already shown.
			popupSetup(true);
			loadUrl(url);

			Log.d("D", "1455575 taMeterdPaywall 5");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Back does nothing when closing is allowed or the popup was killed; otherwise it asks for
		// exit confirmation rather than closing.
		if (!(closeEnabled || killed)) ta_showExitConfirm();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (myProgressDialog != null) myProgressDialog.dismiss();

		// The library is told of the close only while its paywall is enabled.
		if (TaMeteredPaywall.getInstance() != null && TaMeteredPaywall.getInstance().getEnablePaywall())
			TaMeteredPaywall.getInstance().callbacks.ta_onClosePaywall();
	}

	@Override
	public void onNewIntent(Intent i) {
		// Stops the current load and its timeout before this activity is reused for another URL or
		// a kill request.
		myWebView.stopLoading();
		if (timeoutThread != null) timeoutThread.interrupt();
		killed = false;
		if (i.getBooleanExtra("killPopup", false))
		{
			killed = true;
			finish();
		}
		else
		{
			url = i.getStringExtra("URL");
			closeEnabled = i.getBooleanExtra("closeEnabled", false);
			popupSetup(false);

			loadUrl(url);
		}
	}

	public boolean onTouch(View v, MotionEvent event){
		String tag = v.getTag().toString();
		boolean consumed = false;
		// A touch down on the outer container closes the popup when closing is allowed; every
		// other down event is consumed so it does not reach views behind.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			if(tag.equals("TaPaywallViewContainer") && closeEnabled == true){
				finish();
			}
			else {consumed = true;
			}
		}
		return(consumed);
	}

	@SuppressWarnings("deprecation")
	public void paywallCloseButtonClicked (View v){
		if (!killed)
		{
			if (closeEnabled) finish();
			else ta_showExitConfirm();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void handlePaywallLocal(String url) {
		Log.d("D","handlePaywallLocal url = " + url );

		// Everything after the first '?' is parsed; with no '?', indexOf gives -1 and the whole
		// URL is parsed as the query.
		HashMap<String, String> params = getParams(url.substring(url.indexOf("?") + 1));
		Log.d("D", "TAPAYWALL params = " + params);
		if (!killed)
		{
			if (url.startsWith("local://user_login") )
				TaMeteredPaywall.getInstance().ta_userLoggedIn( params );
			else if (url.startsWith("local://user_give_up"))
			{
				TaMeteredPaywall.getInstance().ta_userGiveUp();
				finish();
			}
			else if (url.startsWith("local://user_logout"))
				TaMeteredPaywall.getInstance().ta_autoLogout( params );
			else if (url.startsWith("local://user_remember"))
				TaMeteredPaywall.getInstance().ta_rememberUser( params );
			else if (url.startsWith("local://user_getInfo"))
			{
				String app_id = params.get("app_id");

				// The light grey default is set first, so it remains if paywallBackgroundColor has
				// missing parts or does not parse.
				RelativeLayout taPaywall = (RelativeLayout) findViewById( R.id.ta_paywall);

				if (taPaywall != null)
					taPaywall.setBackgroundColor( ContextCompat.getColor( context, R.color.lt_gray ) );

				String paywallBkg = TaMeteredPaywall.getInstance().paywallBackgroundColor;

				if (!paywallBkg.equals(""))
				{
					// Expects "r,g,b,alpha": "255,0,0,0.5" gives the int 0xFF0000 and view alpha
					// 0.5; fewer than four parts or a bad number throws and is caught.
					String[] ssplit = paywallBkg.split(",");
					try {
						int red = Integer.parseInt( ssplit[0] );
						int green = Integer.parseInt( ssplit[1] );
						int blue = Integer.parseInt( ssplit[2] );
						float alpha = Float.valueOf( ssplit[3] );
						if (taPaywall != null)
						{
							taPaywall.setBackgroundColor( ( red << 16 ) | ( green << 8 ) | blue );
							taPaywall.setAlpha( alpha );
						}
					}
					catch (Exception e) {
						Log.d("D", "Failed to setup paywall background color - time to default to #CCCCCC");
					}
				}

				if (app_id != null && !app_id.equals("")) {
					// The string from ta_getLoginInfo is loaded into the WebView unless it is
					// empty.
					String ret = TaMeteredPaywall.getInstance().ta_getLoginInfo(app_id);
					if (!ret.equals("")) myWebView.loadUrl(ret);
				}
			}
			else if (url.startsWith("local://session_expired"))
			{
				TaMeteredPaywall.getInstance().ta_sessionExpired(params);
			}
			else if (url.startsWith("local://login_connection_error"))
			{
				finish();
			}
			else if (url.startsWith("local://closeButton"))
			{
				if (closeEnabled) finish();
				else ta_showExitConfirm();
			}
			else if (url.startsWith("local://openInAppPurchaseLinkClicked"))
			{
				// Sets both SharedVariables return flags, then opens BrasaVia with the
				// optionPageTab extra.
				Intent settings = (new Intent(getApplicationContext(), BrasaVia.class));

				SharedVariables.backToRssAfterLogin = true;
				SharedVariables.backToRssAfterClose = true;

				settings.putExtra("optionPageTab", "ipad_login.php");
				startActivity(settings);
			}
			else if (url.startsWith("xhttp://") || url.startsWith("xhttps://")) {
				try {
					// The URL goes to ACTION_VIEW with its scheme unchanged; if no activity can
					// handle it, the exception is caught and logged.
					Intent taIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(taIntent);
				}
				catch (Exception e) {
					Log.d("D", "TaMeteredPaywallPopupsDebug failed to load xhttp link in external browser intent.");
				}
			}
		}
	}

	/**
	 * Splits on '&' and then '='. A pair without a value is dropped, "x=y=z" keeps only y, later
	 * keys overwrite earlier ones, and nothing is URL-decoded. For example, "a=1&b&a=2" yields
	 * {a=2}.
	 */
	private static HashMap<String, String> getParams(String paramsString) {
		String[] arg = paramsString.split("&");
		HashMap<String, String> map = new HashMap<String, String>();
		for (String a : arg) {
			String[] k = a.split("=");
			if (k.length > 1) map.put(k[0], k[1]);
		}
		return map;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")

	private void windowSetup(){
		if (!killed)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.ta_paywall);

			Display d = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			d.getMetrics(dm);
			View v = findViewById(R.id.ta_paywall);
			v.setOnTouchListener(this);
			v.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
			// widthRatio multiplies a 1.5-inch base side. Large screens get 1.5. Extra-large
			// screens get 1.5, or 2.25 at density 1.0 or below. Other sizes start at 1 and grow
			// with density.
			int widthIndex = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ); 
			float widthRatio = 1; 
			
			switch(widthIndex){ 
			case Configuration.SCREENLAYOUT_SIZE_LARGE: 
				widthRatio = (float) 1.5 ; 
				break; 
	
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				widthRatio = (float) 1.5 ;
				if(dm.density <= 1.0){
					widthRatio = widthRatio + (float) 0.75 ;
				}
				break; 

			default:
				// Small and normal screens: scale with pixel density
				if(dm.density >= 3){
					widthRatio = widthRatio + (float) 0.5;
				}
				else {
					if(dm.density >= 2){
						widthRatio = widthRatio + (float) 0.25;
						// 2 is SCREENLAYOUT_SIZE_NORMAL, so a normal screen with density from 2 up
						// to 3 reaches 1.5, like density 3 or more; a small screen there stops at
						// 1.25.
						if (widthIndex == 2){
							widthRatio = widthRatio + (float) 0.25;	
						}
					}
				}
										
			} 
			
			
			// If the shorter side is 480 px or less, the popup is a square at 90% of it, so 480
			// gives 432 by 432. Otherwise each side is 1.5 × dpi × widthRatio, cut to 90% of that
			// screen dimension when too big; for example, xdpi 320 and ratio 1.5 give 720 px.
			int smaller = Math.min(dm.heightPixels, dm.widthPixels);
			if(smaller <= 480){
				
				x_px = 0.9f*smaller;
				y_px = 0.9f*smaller;
				
			}else{
				
				x_px = 1.5f*dm.xdpi*widthRatio;
				if( x_px >= dm.widthPixels)
					x_px = 0.9f*dm.widthPixels;
				
				y_px = 1.5f*dm.ydpi*widthRatio;
				if( y_px > dm.heightPixels)
					y_px = 0.9f*dm.heightPixels;	

			}
			
			
		}
	}

	private void popupSetup(boolean onCreate){
		if (!killed)
		{
			View v = findViewById(R.id.ta_paywall_popup_container);

			// The container is made zero-sized and invisible so nothing shows until onPageFinished
			// sizes it; on a new intent this reset happens only if it is not already shown.
			if(!v.isShown() || onCreate == true){

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0,0);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				v.setVisibility(View.INVISIBLE);
				v.setLayoutParams(layoutParams);

				v = findViewById(R.id.ta_paywall_close_button);
				v.setVisibility(View.INVISIBLE);
			}

			Window window = getWindow();
			// With closing allowed, touches outside the window pass through and nothing is dimmed;
			// otherwise the window is modal and dims what is behind it.
			if (closeEnabled){
				window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		}
	}



	@SuppressLint("InlinedApi")
	private void webviewSetup()
	{
		if (!killed)
		{
			myWebView = (WebView) findViewById(R.id.ta_paywall_webview);
			// Transparent so the container's background shows around and through the page.
			myWebView.setBackgroundColor(0x00000000);
			myWebView.invalidate();
			// Taps request focus so inputs in the page can take it; returning false leaves the
			// event for the WebView itself.
			myWebView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
					break;
					}
					return false;
				}
			});
			myWebView.setWebViewClient(new TaPaywallPopupWebViewClient());
			myWebView.setWebChromeClient(new TaPaywallPopupWebChromeClient());

			// Javascript
			WebSettings webViewSettings = myWebView.getSettings();
			webViewSettings.setJavaScriptEnabled(true);
			webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			// Database
			webViewSettings.setDatabaseEnabled(true);

			// Dom
			webViewSettings.setDomStorageEnabled(true);

			webViewSettings.setAppCacheEnabled(true);

			myWebView.setVerticalScrollBarEnabled(false);
        	myWebView.setHorizontalScrollBarEnabled(false);

			webViewSettings.setRenderPriority(RenderPriority.HIGH);

			webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

			// Remote WebView debugging is turned on only for debuggable builds on KitKat or later,
			// where the call exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
				WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	private void loadUrl(String url){
		Log.d("D", "1455575 taMeterdPaywall 6");
		Log.d("D", "TAPAYWALL URL OPEN = " + url);
		if (!killed)
		{
			Log.d("D", "TAPAYWALL URL OPEN 2 = " + url);
			if (url == null) finish();

			// Any earlier dialog is dismissed first so reloads do not stack dialogs; when closing
			// is not allowed, the dialog cannot be cancelled by back or outside taps, and
			// onPageFinished dismisses it.
			if (myProgressDialog != null) myProgressDialog.dismiss();
			myProgressDialog = new ProgressDialog(TaMeteredPaywallPopups.this);
			myProgressDialog.setMessage("Loading...");
			if (!closeEnabled)
			{
				myProgressDialog.setCancelable(false);
				myProgressDialog.setCanceledOnTouchOutside(false);
			}
			myProgressDialog.show();

			Log.d("D", "TAPAYWALL URL OPEN 3 = " + url);
			myWebView.loadUrl(url);
			Log.d("D", "TAPAYWALL URL OPEN 4 = " + url);

			Log.d("D", "1455575 taMeterdPaywall 7");
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void ta_showExitConfirm() {
		if (!killed)
		{
			AlertDialog.Builder exitAlert = new AlertDialog.Builder(this)
		    .setTitle("")
		    .setMessage("Exit?")
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int arg1) {
		        	// Confirming calls the registered callbacks' ta_killAppFromPaywall before
		        	// finishing this popup.
		        	TaMeteredPaywall.getInstance().callbacks.ta_killAppFromPaywall();
		            dialog.dismiss();
		            dialog.cancel();
		            TaMeteredPaywallPopups.this.finish();
		        }
		    })
		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int arg1) {
		            dialog.cancel();
		        }
		    })
		    .setCancelable(true);
			AlertDialog ad = exitAlert.create();
			ad.show();
		}
	}

	private class TaPaywallPopupWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean overRideLoad = true;
			Log.d("D","TAPAYWALL URL OVERRIDE = " + url);
			if (!killed)
			{
				try {
					if (url.startsWith("local") == true )
					{
						handlePaywallLocal(url);
						return overRideLoad;
					}
					else if (url.startsWith("xhttp"))
					{
						Intent webAct = new Intent(getApplicationContext(),WebActivity.class);
						Log.d("D","TAPAYWALL URL OVERRIDE SENDING TO WEB ACTIVITY = " + Uri.parse(url.replace("xhttp","http")));
						String urlToPass = Uri.parse(url.replace("xhttp","http")).toString();
						webAct.putExtra( "URLTOLOAD" , urlToPass );
						startActivity( webAct );
						return overRideLoad;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				view.loadUrl( url );
				overRideLoad = false;
			}
			return overRideLoad;
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			if (!killed)
			{
				handler.cancel(); // Reject pages with invalid SSL certificates
			}
		}

		@Override
		public void onReceivedError(WebView wv, int errorCode, String desc, String failingUrl){
				if (!killed)
				{
					super.onReceivedError(wv, errorCode, desc, failingUrl);
					// Any load error closes the popup.
					finish();
				}
		}

		@Override
		public void onLoadResource(WebView view, String url){
			if (!killed)
			{
				if (url != null)
				{
					// Sub-resource requests with a local scheme are treated as commands too, so a
					// page can send them without navigating away.
					if (url.startsWith("local") == true )
						handlePaywallLocal(url);
					else super.onLoadResource(view, url);
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Close the popup if the page takes 30 seconds or more to finish loading
			timeoutThread = new Thread(new Runnable() {

				int timeoutCount = 0;

				@Override
				public void run() {
					try {
						// Checks the static timeoutThread's interrupt flag once a second; an
						// interrupt during sleep throws, leaving timeoutCount below 30, so the
						// popup is not finished.
						while (!timeoutThread.isInterrupted() && timeoutCount < 30) {
							Thread.sleep(1000);
							timeoutCount++;
						}
					}
					catch (InterruptedException e) {
					    e.printStackTrace();
					}
					if (timeoutCount >= 30) finish();
				}
			});
			timeoutThread.start();
		}


		@SuppressLint("NewApi")
		@Override
		public void onPageFinished(WebView view, String url) {
			if (!killed)
			{
				// The timeout is cancelled before the popup is revealed.
				if (timeoutThread != null)
					timeoutThread.interrupt();

				super.onPageFinished(view, url);
				if (!killed)
				{
					if (myProgressDialog != null) myProgressDialog.dismiss();
				}

				View v = findViewById(R.id.ta_paywall_popup_container);

				// The popup is sized once per reset: the container is x_px by 85% of y_px and the
				// WebView 35 px smaller each way, so 720 by 720 gives a 720×612 container and a
				// 685×577 WebView.
				if(!v.isShown()){
					RelativeLayout.LayoutParams layoutParams =
							new RelativeLayout.LayoutParams((int)x_px, (int)(y_px*0.85));
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					v.setVisibility(View.VISIBLE);
					v.setLayoutParams(layoutParams);

					v = findViewById(R.id.ta_paywall_webview);
					layoutParams =
							new RelativeLayout.LayoutParams((int)x_px - 35, (int)(y_px*0.85) - 35);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					v.setVisibility(View.VISIBLE);
					v.setLayoutParams(layoutParams);


					v = findViewById(R.id.ta_paywall);
					Display d = getWindowManager().getDefaultDisplay();
					DisplayMetrics dm = new DisplayMetrics();
					d.getMetrics(dm);
					// The root is resized to the display size at this moment, not the size read in
					// windowSetup.
					v.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels));

			    }

				v = findViewById(R.id.ta_paywall_close_button);
				// The close button follows closeEnabled on every finished page, including later
				// navigations within the popup.
				if (closeEnabled) v.setVisibility(View.VISIBLE);
				else v.setVisibility(View.INVISIBLE);

			}

		}
	}

	private class TaPaywallPopupWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Returning true marks console messages as handled, so the WebView does not log them
			// itself.
			return true;
		}
	}

}
