/*
 * Provides a search screen made of a text box, a search button and a WebView that shows result
 * pages. onCreate picks the action bar layout from the tablet and is2_0 checks and tints the back
 * button in is2_0 mode. It then wires back, the search button and a key listener on the box. The
 * button loads the "archiveSearchURL" preference plus the encoded query, while the key paths load
 * a fixed search address with "/mobile" inserted on phones. dispatchKeyEvent runs before any view,
 * so it consumes Enter key-down events and the box's listener acts only on D-pad center.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorsavan.SharedFunctions;

public class ArchiveSearchActivity extends AppCompatActivity implements android.view.View.OnKeyListener {
	/**
	 * The application context, used for the SharedFunctions lookups.
	 */
	Context mContext;
	/**
	 * Set once in onCreate. It chooses the phone action bar layouts and the "/mobile" path
	 * segment.
	 */
	boolean isTablet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		isTablet = SharedFunctions.isTablet(mContext);
		setContentView(R.layout.searchactivity);
		SharedPreferences prefs = getSharedPreferences("enter2", Context.MODE_PRIVATE); 
		// A missing key yields the four-letter text "null", not a null reference.
		String searchUrl = prefs.getString("archiveSearchURL", "null");	
		RelativeLayout searchBackground = null;
		
		final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) 
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
			if(isTablet) {
				if(SharedFunctions.is2_0(getApplicationContext()))
					actionBar.setCustomView(R.layout.actionbar_custom_view_back_new);
				else
					actionBar.setCustomView(R.layout.actionbar_custom_view_back);
			} else {
				if(SharedFunctions.is2_0(getApplicationContext()))
					actionBar.setCustomView(R.layout.actionbar_custom_view_back_phone_new);
				else
					actionBar.setCustomView(R.layout.actionbar_custom_view_back_phone);
			}
        }
		if(SharedFunctions.is2_0(getApplicationContext())){
			
			Drawable backImg;
			searchBackground = (RelativeLayout) findViewById(R.id.back_button_container);
			// The container's background must be a GradientDrawable shape, or this cast throws
			// ClassCastException.
			GradientDrawable bgShape = (GradientDrawable)searchBackground.getBackground();
			bgShape.setColor(getResources().getColor(R.color.default_gray));
			// LightingColorFilter multiplies each RGB channel by the first color and adds the
			// second. Multiplying by black zeroes the channels, so every icon pixel takes the
			// article top color and keeps its alpha.
			ColorFilter filter = new LightingColorFilter(Color.BLACK, SharedFunctions.getArticleTopColor(getApplicationContext()));
			backImg = getResources().getDrawable(R.drawable.backsmall_transp);
			backImg.setColorFilter(filter);
			ImageButton back = (ImageButton) findViewById(R.id.back_button);
			// setBackground exists only from API 16; older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16)
				back.setBackground(backImg);
			else			
				back.setBackgroundDrawable(backImg);
		}	
		// Declared final so the anonymous listeners below can use it.
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ImageButton Back = (ImageButton) findViewById(R.id.back_button);
		Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
	    });
		
		ImageButton submitSearch = (ImageButton) findViewById(R.id.searchBarButton);
		submitSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				EditText searchContents = (EditText) findViewById(R.id.searchBarText);
				int length = searchContents.getText().length();
				Log.d("D", "18955 go to searchContents = " + searchContents.getText() + " length = " + length);
				// An empty box shows the toast instead of loading a page.
				if (searchContents.getText() == null || searchContents.getText().toString().equals("") || length == 0)
				{

		    	    Toast toast = Toast.makeText(ArchiveSearchActivity.this, "Please Enter A Search Item in the Box", Toast.LENGTH_LONG);
		    	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		    		toast.show();
				} 
				else 
				{
					Log.d("D", "18955 go to searchContents Launch URL");
					WebView searchWebView = (WebView) findViewById(R.id.archiveSearchWebView);
					searchWebView.clearView();
					searchContents.clearFocus();
					String mobile = "";
					if (!isTablet)
						mobile = "/mobile";
					inputManager.hideSoftInputFromWindow(searchContents.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The stored URL must end in a query parameter and "="; for example, "red car"
					// is appended as "red%20car" followed by "&x=0&y=0".
					searchWebView.loadUrl(searchUrl + Uri.encode(searchContents.getText().toString()) + "&x=0&y=0");
				}
			}
	    });
		
		final EditText searchContentsOuter = (EditText) findViewById(R.id.searchBarText);

		searchContentsOuter.setOnKeyListener(new android.view.View.OnKeyListener() {

		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {

	    		final EditText searchContentsOuter = (EditText) findViewById(R.id.searchBarText);
		        // Key-up events and other keys fall through to return false, so typing still
		        // reaches the EditText.
		        if (event.getAction() == KeyEvent.ACTION_DOWN) 
		        {
		            switch (keyCode) 
		            {
		                // D-pad center and Enter share one branch; Enter key-down is consumed
		                // earlier by dispatchKeyEvent.
		                case KeyEvent.KEYCODE_DPAD_CENTER:
		                case KeyEvent.KEYCODE_ENTER:
		                	WebView searchWebView = (WebView) findViewById(R.id.archiveSearchWebView);
		            		searchContentsOuter.clearFocus();
		            		inputManager.hideSoftInputFromWindow(searchContentsOuter.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							
		            		searchWebView.clearView();
		            		
							String mobile = "";
							if (!isTablet)
								mobile = "/mobile";
							
		            		// This path has no empty-text check, so an empty box sends an empty q
		            		// value.
		            		searchWebView.loadUrl("https://www.dailynews.example" + mobile + "/search/?t=article&nsa=eedition&q=" + Uri.encode(searchContentsOuter.getText().toString()) + "&x=0&y=0");
		                    return true;
		                default:
		                    break;
		            }
		        }
		        return false;
		    }
		});
    }
	
	/**
	 * Runs for every key event before any view sees it; on Enter key-down it starts a search (or
	 * shows the toast) and consumes that event, other events pass on through super.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) 
	{
	    Log.d("D", "18955 go 3");
        EditText searchContents = (EditText) findViewById(R.id.searchBarText);
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The length is read for every key event, before the Enter test.
		int length = searchContents.getText().length();
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (searchContents.getText() == null || searchContents.getText().toString().equals("") || length == 0)
			{

	    	    Toast toast = Toast.makeText(ArchiveSearchActivity.this, "Please Enter A Search Item in the Box", Toast.LENGTH_LONG);
	    	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	    		toast.show();
			} 
			else 
			{
				Log.d("D", "18955 go to searchContents Launch URL");
				WebView searchWebView = (WebView) findViewById(R.id.archiveSearchWebView);
				searchWebView.clearView();
				searchContents.clearFocus();
				String mobile = "";
				if (!isTablet)
					mobile = "/mobile";
				inputManager.hideSoftInputFromWindow(searchContents.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				searchWebView.loadUrl("https://www.dailynews.example" + mobile + "/search/?t=article&nsa=eedition&q=" + Uri.encode(searchContents.getText().toString()) + "&x=0&y=0");
			}
			// Enter key-down is consumed even when only the toast was shown; key-up and all other
			// events go to super.
			return true;
		}
        return super.dispatchKeyEvent(event);
    }

	/**
	 * When this activity is attached as a listener, Enter key-down shows the toast without looking
	 * at the text and consumes the event; all other events return false.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) 
	{
		Log.d("D", "18955 go 1");
		boolean toRet = true;
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) 
		{
			Log.d("D", "18955 go 2");
    	    Toast toast = Toast.makeText(this, "Please Enter A Search Item in the Box", Toast.LENGTH_LONG);
    	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    		toast.show();
		} else
			toRet = false;
		return toRet;
	}
}
