/*
 * Hosts a single in-app web view that either loads the URL passed in the "URLTOLOAD" extra or, for
 * certain URL shapes, hands off to another activity or app and closes. onCreate first sets up one
 * of two custom action bar layouts, chosen by SharedFunctions.is2_0. It then configures the web
 * view settings and user agent and installs a client that sends document, upload and
 * native-protocol links to external apps. Last, it dispatches on the initial URL.
 * SharedVariables.triggerCheck is false from onCreate until onDestroy, and
 * SharedVariables.refreshWebview is set whenever the logged-in scheme URL is reached, whether as
 * the initial URL or during navigation.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.module.verticals.FairHome;
import com.telsavio.gridview.app.module.verticals.VerticalsDetail;
import com.telsavio.gridview.library.model.UserAgentChanger;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends AppCompatActivity {

	/**
	 * Kept as a field because onBackPressed walks its history after onCreate has returned.
	 */
	ScrollListenerWebView lazyWebview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lazywebview);

		// Stays false for the activity's lifetime; onDestroy sets it back to true.
		SharedVariables.triggerCheck = false;

		final Context context = getApplicationContext();

		lazyWebview = (ScrollListenerWebView) findViewById(R.id.lazyWebView);

		Intent ThisIntent = getIntent();
		// Callers must supply this extra, because the dispatch further down calls endsWith on it
		// without a null check.
		String urlToLoad = ThisIntent.getStringExtra("URLTOLOAD");

		/**
		 * Custom actionbar
		 * */
		if(SharedFunctions.is2_0(getApplicationContext())) {
			// This branch uses the newer layout, strips the toolbar's default insets and padding
			// so the custom view spans the full width, and wires two close controls; the else
			// branch uses the older layout with a single back button.
			ActionBar actionBar = getSupportActionBar();

			if (actionBar != null) {
				actionBar.setDisplayShowHomeEnabled(false); //hide the icon / logo
				actionBar.setDisplayShowTitleEnabled(false); //hide the title
				// Clears the custom-view flag with a mask, leaving the other display options
				// untouched; the next call turns it on again.
				actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setDisplayShowCustomEnabled(true); //enable it to display a custom view in the action bar.

				actionBar.setCustomView(R.layout.actionbar_custom_view_web_new);


				if(actionBar.getCustomView() != null) {
					if (actionBar.getCustomView().getParent() != null) {
						// The custom view's parent is cast to Toolbar; zeroing its insets removes
						// the default start gap before the custom layout.
						Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
						parent.setContentInsetsAbsolute(0, 0);
						parent.setContentInsetsRelative(0, 0);
						parent.setPadding(0, 0, 0, 0);
					}
				}

				final RelativeLayout backButtonContainer = (RelativeLayout) findViewById(R.id.back_button_container);

				if (backButtonContainer != null) {
					backButtonContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							// Uses no enter animation and a left-to-right exit, the same as the
							// other close buttons and onBackPressed.
							overridePendingTransition(0, R.anim.left_to_right);
						}
					});

					// The container's background in the layout must be a GradientDrawable, or this
					// cast throws ClassCastException.
					GradientDrawable actionBarButtonBackground = (GradientDrawable) backButtonContainer.getBackground();
					actionBarButtonBackground.setColor(getResources().getColor(R.color.default_gray));
				}

				ImageView webViewBackButton = (ImageView) findViewById(R.id.backButtonWebView);

				if(webViewBackButton != null) {
					webViewBackButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							overridePendingTransition(0, R.anim.left_to_right);
						}
					});

					// With a multiplier whose RGB part is zero, every pixel's RGB becomes just the
					// added article top color while its alpha is kept, so the icon's shape is
					// drawn in that one color.
					ColorFilter backColorFilter = new LightingColorFilter(0xFF000000, SharedFunctions.getArticleTopColor(context));
					Drawable backButtonDrawable = getResources().getDrawable(R.drawable.menu_x_new_big);
					backButtonDrawable.setColorFilter(backColorFilter);

					// setBackground exists from API 16 onward; older devices fall back to
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						webViewBackButton.setBackground(backButtonDrawable);
					} else {
						webViewBackButton.setBackgroundDrawable(backButtonDrawable);
					}
				}
			}
		} else {
			ActionBar actionBar = getSupportActionBar();

			if (actionBar != null) {
				actionBar.setDisplayShowHomeEnabled(false); //hide the icon / logo
				actionBar.setDisplayShowTitleEnabled(false); //hide the title
				actionBar.setDisplayShowCustomEnabled(true); //enable it to display a custom view in the action bar.

				actionBar.setCustomView(R.layout.actionbar_custom_view_web);

				// There is no null check here, so the older layout must contain R.id.back_button.
				findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(0, R.anim.left_to_right);
					}
				});
			}
		}

		/** Set display zoom controls*/
		lazyWebview.getSettings().setDisplayZoomControls(false);
		
		// Pinch zoom stays on, while the previous line hides the on-screen zoom buttons.
		lazyWebview.getSettings().setBuiltInZoomControls(true);
		lazyWebview.getSettings().setJavaScriptEnabled(true);
		lazyWebview.getSettings().setDomStorageEnabled(true);
		lazyWebview.getSettings().setLoadWithOverviewMode(true);

		// The flag is on only when the setting is exactly "1"; UserAgentChanger combines the web
		// view's default agent, that flag and the suffix setting, and its result replaces the
		// default.
		boolean changeUserAgent = "1".equals(PSetup.getInstance().get("changeUserAgentForOAuth"));
		String customStringToAppendToUserAgent = PSetup.getInstance().get("customStringToAppendToUserAgentForOAuth");

		UserAgentChanger userAgentChanger = new UserAgentChanger(lazyWebview.getSettings().getUserAgentString(), changeUserAgent, customStringToAppendToUserAgent, "");
		lazyWebview.getSettings().setUserAgentString(userAgentChanger.getUserAgent());

		lazyWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				finish();
			}
		});

		lazyWebview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString)
			{

				if(urlNewString.endsWith(".pdf") || urlNewString.endsWith(".doc")) {
					Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlNewString));
					startActivity(browserIntent);
					finish();

					// The document is handed to whatever app handles ACTION_VIEW, and this
					// activity finishes.
					return false;
				}

				if(urlNewString.equals("quadevia://loggedIn")) {
					// Sets the shared refresh flag and finishes; control then reaches the final
					// return false.
					SharedVariables.refreshWebview = true;
					
					finish();


				} else if(urlNewString.contains("tiu_mobile_upload=1")){
					// Upload pages open in an external app, and returning true keeps them out of
					// this web view.
					Intent browser = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlNewString));
					WebActivity.this.startActivity(browser);
					return true;

				} else {
					if(StringUtils.containsNativeProtocol(urlNewString) || urlNewString.contains("xhttp")) {
						Intent i = new Intent(Intent.ACTION_VIEW);

						if(urlNewString.startsWith("xhttp")) {
							urlNewString = urlNewString.replace("xhttp", "http");
						} else if(urlNewString.contains("&xhttp")) {
							urlNewString = urlNewString.replace("&xhttp", "");
						}

						i.setData(Uri.parse(urlNewString));
						startActivity(i);

						return true;
					}
				}
				return false;
			}
		});

		// Sent only with the initial loadUrl calls below; navigations handled by the client above
		// do not add it.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Referer", "referer.brasavia.com");

		// First match wins: document extension, then mailto, then the logged-in scheme, then
		// "openFair", otherwise the URL is loaded here.
		if(urlToLoad.endsWith(".pdf") || urlToLoad.endsWith(".doc")) {

			Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlToLoad));
			startActivity(browserIntent);
			finish();
			overridePendingTransition(0, R.anim.left_to_right);
			return;
		}

		else if(urlToLoad.startsWith("mailto:")) {
			String mail = urlToLoad.replaceFirst("mailto:","");
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.setType("text/plain");

			mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
			startActivity(Intent.createChooser(mailIntent, "Send Email"));
			finish();

		}

		else if(urlToLoad.equals("quadevia://loggedIn")) {

			SharedVariables.refreshWebview = true;

			finish();
			overridePendingTransition(0, R.anim.left_to_right);
			return;

		}

		else if(urlToLoad.contains("openFair")) {
			if (urlToLoad.contains("openFairDetail")) {
				Intent intent = new Intent(WebActivity.this, VerticalsDetail.class);

				Uri uri = Uri.parse(urlToLoad);
				String articleId = uri.getQueryParameter("id");
				intent.putExtra("openFairDetail", articleId);
				intent.putExtra("objectType","Basic");
				startActivity(intent);
				finish();

			} else {
				Intent intent = new Intent(WebActivity.this, FairHome.class);
				startActivity(intent);
				finish();

				return;
			}
		}

		else {
			try
			{
				if (lazyWebview != null && !StringUtils.isStringNullOrEmpty(urlToLoad))
				{
					if(urlToLoad.contains("doubleclick")){
						lazyWebview.loadUrl(urlToLoad,headers);
					}
					else{
					// fromHtml decodes entities, so "a?x=1&amp;y=2" loads as "a?x=1&y=2". URLs
					// containing "doubleclick" are passed unchanged.
					lazyWebview.loadUrl(Html.fromHtml(urlToLoad).toString(), headers);
					}
				}
			}
			catch (Exception e)
			{
				// If decoding or loading throws, the raw, undecoded URL is tried once more with
				// the same headers.
				e.printStackTrace();
				lazyWebview.loadUrl(urlToLoad,headers);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back moves through the web view's history first, and the activity closes only once there
		// is nothing left to go back to.
		if(lazyWebview != null && lazyWebview.canGoBack()) {
			lazyWebview.goBack();
		} else {
			finish();
			overridePendingTransition(0, R.anim.left_to_right);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Restores the flag that onCreate cleared.
		SharedVariables.triggerCheck = true;
	}

}
