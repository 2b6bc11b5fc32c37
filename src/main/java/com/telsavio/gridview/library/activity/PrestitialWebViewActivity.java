package com.telsavio.gridview.library.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsavio.gridview.library.R;
import com.telsavio.gridview.library.constant.IntentExtraString;
import com.telsavio.gridview.library.listener.HandleFinishListener;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

public class PrestitialWebViewActivity extends Activity {

	/**
	 * Every exit path shown here sets this same result code, so the caller cannot tell which one
	 * ended the activity.
	 */
	private static final int DEFAULT_RESULT = 1000;
	private CountDownTimer autoCloseTimer;
	private CountDownTimer closeButtonTimer;
	/**
	 * Guards the style injection in onPageFinished so it runs only on the first finished page.
	 */
	private boolean firstLoadAd = true;

	private boolean loaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		String url = getIntent().getStringExtra(IntentExtraString.URL_TO_LOAD);
		final String backgroundColor = getIntent().getStringExtra(IntentExtraString.BACKGROUND_COLOR);
		
		if(StringUtils.isStringNullOrEmpty(url)){
			closeActivity(DEFAULT_RESULT);
		}
		
		url = StringUtils.addProtocolDefault(url);
		
		final WebView webView = (WebView) findViewById(R.id.webView);
		
		webView.loadUrl(url);
		// JavaScript must be enabled for the javascript: command issued in onPageFinished to run.
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	
				// Returning true below stops the WebView from navigating by itself, so these
				// checks decide every link. contains() also matches a marker anywhere inside a
				// longer URL.
				if(url.contains("local://ad_loaded")){
					loaded = true;
				}else if(url.contains("local://closeInterstitial")){
					closeActivity(DEFAULT_RESULT);
				}else{
					Intent i = new Intent(Intent.ACTION_VIEW);
			        i.setData(Uri.parse(url));
			        try {
			        	startActivity(i);
			        } catch (ActivityNotFoundException e) {
			        	// no installed app handles this link; stay on the page
			        }
				}
				
		        return true;
		    }
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				// Any load error ends the activity with the same result as a user close.
				closeActivity(DEFAULT_RESULT);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if(firstLoadAd){
					// Dividing view pixels by scaledDensity sizes the first image to the view. For
					// example, a 960-pixel-high view at scaledDensity 2.0 gives 480.0.
					DisplayMetrics dm = PrestitialWebViewActivity.this.getResources().getDisplayMetrics();
					
					// the color is escaped so it stays inside the JS string literal
					String command = "javascript: ( function(){" + 
							(StringUtils.isStringNullOrEmpty(backgroundColor) ? "" : "document.body.style.background = '" + backgroundColor.replace("\\", "\\\\").replace("'", "\\'") + "';") +
							"document.body.style.marginTop = 0;" +
							"document.getElementsByTagName('div')[0].style.overflow = 'initial';" +
							"document.getElementsByTagName('img')[0].style.marginTop = 0;" +
							"document.getElementsByTagName('img')[0].style.marginBottom = 0;" +
							"document.getElementsByTagName('img')[0].style.height = " + webView.getHeight()/dm.scaledDensity + ";" +
							"document.getElementsByTagName('img')[0].style.width = 'auto';" +
							"document.getElementsByTagName('img')[0].style.maxWidth = " + webView.getWidth()/dm.scaledDensity + ";" +
							"})()";
					view.loadUrl(command);
					
					firstLoadAd = false;
				}				
				
				// This runs on every finished page, not only the first, so later pages restart
				// both timers.
				initAfterLoaded();
			}
		});
		
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity(DEFAULT_RESULT);
			}
		});
	}
	
	protected void initAfterLoaded() {
		String autoCloseSeconds = getIntent().getStringExtra(IntentExtraString.AUTO_CLOSE_AFTER_X_SECONDS);
		String showCloseSeconds = getIntent().getStringExtra(IntentExtraString.SHOW_CLOSE_AFTER_X_SECONDS);
		
		// Cancelling the old timers first keeps repeated calls from leaving several timers running
		// at once.
		if(autoCloseTimer != null){
			autoCloseTimer.cancel();
		}
		
		if(closeButtonTimer != null){
			closeButtonTimer.cancel();
		}
			
		int autoCloseTime = 0;
		
		// Extras are read as strings, so "5" becomes a 5000 ms delay. Non-numeric, missing, zero
		// or negative values leave the timer unset.
		if(StringUtils.isInt(autoCloseSeconds)){
			autoCloseTime = Integer.parseInt(autoCloseSeconds);
		}
		
		if(!StringUtils.isStringNullOrEmpty(autoCloseSeconds) && autoCloseTime > 0){
			autoCloseTimer = ApplicationUtils.handleFunction(new HandleFinishListener() {
				@Override
				public void onFinish() {
					closeActivity(DEFAULT_RESULT);
				}
			}, autoCloseTime * 1000);
		}
		
		int showCloseTime = 0;
		
		if(StringUtils.isInt(showCloseSeconds)){
			showCloseTime = Integer.parseInt(showCloseSeconds);
		}
		
		if(!StringUtils.isStringNullOrEmpty(showCloseSeconds) && showCloseTime > 0){
			// The button stays hidden until the timer's listener shows it. Without a valid delay,
			// the else branch shows it at once.
			findViewById(R.id.btnClose).setVisibility(View.GONE);
			closeButtonTimer = ApplicationUtils.handleFunction(new HandleFinishListener() {
				@Override
				public void onFinish() {
					findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
				}
			}, showCloseTime * 1000);
		}else{
			findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Back is swallowed, so the only exits are the close button, the page's close signal, a load
	 * error and the auto-close timer.
	 */
	@Override
	public void onBackPressed() {}
	
	public void closeActivity(int result){
		// Cancelling both timers first stops their countdowns from running on after the activity
		// finishes.
		if(closeButtonTimer != null){
			closeButtonTimer.cancel();
		}
		
		if(autoCloseTimer != null){
			autoCloseTimer.cancel();
		}
		
		// The result is set before finish() so that it is delivered to the caller.
		setResult(result);
		finish();
	}
}
