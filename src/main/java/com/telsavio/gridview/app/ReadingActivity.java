/*
 * Shows a swipeable pager of articles copied from SharedVariables.itemRef2 and opens it at the
 * item whose feed id the launching intent names. onCreate builds the list and picks one of four
 * adapter classes by device type and layout version. It wires page changes to analytics, a remp
 * address message, paywall validation and an advertisement message, then sets up the action bar
 * and back buttons; their clicks return a ScrollTo result carrying the current page. On 2.0
 * layouts, touches pass first through a gesture detector so a swipe that starts at the left edge
 * closes the screen. onActivityResult routes share results to service-specific helpers and turns
 * file-chooser results into compressed WEBP files handed back to the adapter.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuView;
import com.lorsavan.LocationMgr;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.advertisement.BannerManager;
import com.telsavio.gridview.app.module.database.Favorites;
import com.telsavio.gridview.library.utilities.DateUtils;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.Utils;
import com.telsavio.paywall.PaywallValidateTask;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public 	class ReadingActivity extends AppCompatActivity  {
	
	private final String TAG = "READING_ACTIVITY";
	/**
	 * Working article list. onCreate replaces it with a clone of SharedVariables.itemRef2, and the
	 * adapter is built from this same list object, so page indexes in the listeners below index
	 * into it directly.
	 */
	private List<TileItem> items = new ArrayList<TileItem>();
	public ViewPager viewPager;
	public BaseReadingActivityAdapter adapter;
	LayoutInflater inflater;
	/**
	 * Fed from dispatchTouchEvent only on 2.0 layouts; its listener, mOnGesture, arms and consumes
	 * edge swipes.
	 */
	private GestureDetector myGesture;
	/**
	 * Set by onDown when a touch starts near the left edge; onFling and onTouchEvent close the
	 * activity only while it is set, and both clear it when they do.
	 */
	boolean edgeSwipeDetector = false;
	/**
	 * Pixel distances from the left of the window: a down at x 0 to 30 arms the swipe, and the
	 * finger must end past 90 (three times this value) for the swipe to close the screen.
	 */
	final int LEFT_EDGE_DETECTION_THRESHOLD = 30;
	
	Context mContext;
	Activity mActivity;

	SharedPreferences prefs;
	boolean isTablet;
	/**
	 * Index of the page to open. It is set from the intent's feed id in onCreate, and
	 * onPageScrolled keeps it updated afterwards.
	 */
	int psnToPass = 0;
	boolean lookupValueOnce = false;
	
	/**
	 * Returns a new ArrayList in the same order, holding whatever Utils.cloneObject gives back for
	 * each source item, so adding or removing entries here leaves the shared source list
	 * untouched.
	 */
	public List<TileItem> cloneList(List<TileItem> list) {
	    List<TileItem> clone = new ArrayList<TileItem>();
	    for(TileItem item: list) clone.add((TileItem)Utils.cloneObject(item));
	    return clone;
	}
	/**
	 * Colours the navigation bar and its logo container with the configured navigation colour and
	 * hides the three blank image buttons. Each view is looked up by id and skipped when the
	 * current layout lacks it, so layouts without a navigation bar are left unchanged.
	 */
	private void setupNavigationBar() {
		LinearLayout navigationBar = (LinearLayout) findViewById(R.id.navigation_bar);
		
		if(navigationBar != null) {
			int navigationBarColor = SharedFunctions.getNavigationBarColor(mContext);
			navigationBar.setBackgroundColor(navigationBarColor);
			
			LinearLayout logoContainer = (LinearLayout) findViewById(R.id.logo_container);
			if(logoContainer != null) {
				setupNavigationBarLogoContainer(logoContainer, navigationBarColor);
			}
			
			ImageButton blankViewOne = (ImageButton) findViewById(R.id.blankview);
			if(blankViewOne != null) {
				blankViewOne.setVisibility(View.GONE);
			}
			
			ImageButton blankViewTwo = (ImageButton) findViewById(R.id.blankview2);
			if(blankViewTwo != null) {
				blankViewTwo.setVisibility(View.GONE);
			}
			
			ImageButton blankViewThree = (ImageButton) findViewById(R.id.blankview3);
			if(blankViewThree != null) {
				blankViewThree.setVisibility(View.GONE);
			}
		}
	}
	
	private void setupNavigationBarLogoContainer(LinearLayout container, int color) {
		container.setBackgroundColor(color);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Preferences and both context fields are set before super.onCreate because everything
		// below reads them, including the banner background colour, the paywall app id and the
		// remp account.
		prefs = getSharedPreferences("enter2", Context.MODE_PRIVATE);
		
		mActivity = this;
		mContext = getApplicationContext();
		
		// isTablet picks the action bar branch and the adapter class further down, so it must be
		// set before either.
		isTablet = SharedFunctions.isTablet(mContext);

        super.onCreate(savedInstanceState);
        
        // The location prompt is shown only when the PSetup configuration enables location and the
        // user has not yet allowed it.
        if(LocationMgr.isLocationEnabledFromPSetup()){
    		if(!LocationMgr.isUserAllowLocation()){
    				LocationMgr.alertLocationDisable(this);
    		}
    	}
        
        // triggerCheck stays false while this activity lives; onDestroy sets it back to true.
        SharedVariables.triggerCheck = false;
        
		// Publishes this instance through SharedVariables and resets the instantiate counter;
		// onDestroy clears the reference only if it still points here.
		SharedVariables.readingActivity = this;        
		SharedVariables.readingActivityInstantiateCount = 0;

		myGesture = new GestureDetector(this, mOnGesture);
		
		// The content view must be set before any findViewById below, including the banner
		// container and the pager.
		setContentView(R.layout.viewpager_main_no_drawer);
		
		Intent ThisIntent = getIntent(); 
		String feedId = ThisIntent.getStringExtra("feedId");
		ThisIntent.getStringExtra("catId");
		ThisIntent.getStringExtra("catLabel");
		// adUnitJson must be stored before setupViewPagerAdapter runs, because every adapter
		// constructor takes it as an argument.
		adUnitJson = ThisIntent.getStringExtra("adUnitId");

		items = cloneList(SharedVariables.itemRef2);
		
		// With an empty list there is nothing to page through, so the activity finishes and none
		// of the setup below runs; adapter and viewPager stay null, which onResume and onDestroy
		// tolerate.
		if(items.size()==0) {
			finish();
		} else {
			psnToPass = getPositionInListByFeedId(items, feedId);
			
			// A null or unknown feed id yields -1 from the lookup, so the pager falls back to the
			// first article.
			if (psnToPass==-1) { psnToPass = 0; }
			
			// The bottom banner uses the stored BgColor, which defaults to white when unset.
			BannerManager.getInstance().showBottom(adUnitJson, this, (LinearLayout) findViewById(R.id.adArticleBottom), "ReadingActivityBottom", prefs.getString("BgColor", "#ffffff"));
			
			viewPager = (ViewPager) findViewById(R.id.pager);
			// Order matters here: the adapter is built with psnToPass as its clicked position,
			// then attached, and only afterwards does the pager move to that page.
			setupViewPagerAdapter(items, psnToPass);
			setViewPagerAdapter(psnToPass);
			
			// The listener is added after setCurrentItem, so it never fires for the opening page;
			// the block after it repeats the reporting for that page.
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override 
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// positionForInterstitial starts at -1, so the first scroll callback sends
					// advertisement message 16. Later callbacks send it again only when the
					// reported position changes; repeated callbacks for the same position send
					// nothing.
					if(position != positionForInterstitial) {
						positionForInterstitial = position;
						SharedFunctions.sendAdvertisementMessage(16);
					}
					psnToPass = position;
				}
				@Override 
				public void onPageSelected(int position) {

					// adapter.stopText runs before the new page is handled; any exception it
					// throws is printed and ignored.
					try {
						adapter.stopText();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// last_update holds Unix seconds as text, multiplied by 1000 for Date; for
					// example 90 becomes 90000 ms. A non-numeric value throws
					// NumberFormatException out of this callback.
					long unix_seconds = Long.valueOf(items.get(position).getLast_update());
		            //convert seconds to milliseconds
		            Date date = new Date(unix_seconds*1000L);
		            final String date_string = DateUtils.formatDateByPattern(date, "yyyyMMdd");
		            
		            // Here paywall validation runs on every page selection with the article's ACI
		            // and the stored paywall app id, without the favourite and isPaywallEnabled
		            // checks used for the first page in onCreate.
		            String ACI = SharedFunctions.getACI(items.get(position), date_string);
		            String paywallAppId = prefs.getString("paywallAppId", "");
		            new PaywallValidateTask().execute(paywallAppId, ACI, "true", "true"); 
		            
	            	String sourceForUntrimmedUrlGA = items.get(position).getSource();
	            	// The title keeps only letters and whitespace, then each whitespace run
	            	// becomes a hyphen; "Hello, World 2!" becomes "Hello World " and then
	            	// "Hello-World-".
	            	String shittyifiedTitle = items.get(position).getTitle().replaceAll("[^a-zA-Z\\s]", "").replaceAll("\\s+","-");
	            	// Articles with a source build the analytics path from a section cut out of
	            	// the source text; those without one use category and date instead.
	            	if (!("".equals(sourceForUntrimmedUrlGA)) && !(sourceForUntrimmedUrlGA == null)) {
	            		try {
	            			// The section is the text after the first ".com" and before the next
	            			// ".html"; for "x.com/b/c.html" it is "/b/c". A source without ".com"
	            			// throws at index 1, and the outer catch logs it and skips remp and
	            			// analytics for this page.
	            			String sectionUrl = sourceForUntrimmedUrlGA.split(".com")[1].split(".html")[0];
	            			String paperName="NoPaperName";
	            			// paperName defaults to NoPaperName, is URL-decoded, and has its
	            			// spaces removed; a decode failure keeps the undecoded name.
	            			if(PSetup.getInstance().has("paperName")){
	            				paperName = PSetup.getInstance().get("paperName");
	            			}
	            			try {
	            				paperName = URLDecoder.decode(paperName, "UTF-8");
	            				paperName = paperName.replaceAll(" ", "");
	            			} catch (Exception e1) {
	            				e1.printStackTrace();
	            			}
	            
			                // The section already starts with a slash, so none is added after
			                // paperName; with gaBreakout "phone" and paper "My Paper" this gives
			                // "/rssapp/phone/MyPaper/b/c/Hello-World-".
			                final String path = "/rssapp/" + SharedVariables.gaBreakout + "/" +paperName+ sectionUrl + "/" + shittyifiedTitle;
			                
			                Log.d("D", "GOOGLE ANALYTICS path = "+path);
			                
			                try {

								// The remp message is sent only when a remp account is stored; the
								// raw title is URL-encoded onto it after "?r=", so "Hello World"
								// becomes "Hello+World".
								String rempAccount = prefs.getString("rempAccount", "");

								if (!rempAccount.equals("")) {

									String remp = rempAccount.concat("?r=").concat(URLEncoder.encode(items.get(position).getTitle(), "UTF-8"));
									SharedFunctions.sendRempAccountAddressMessage(remp,mContext);
								}

								final String finalPath = path;
								// The path is URL-decoded again before sending, and the model
								// carries device, type, date, category, title and device-type
								// fields alongside it.
								SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(finalPath, "UTF-8"), new GoogleAnalyticsModel().
										setValue("devicename", Build.MODEL).
										setValue("type", "read").
										setValue("apptype", "rss").
										setValue("date", items.get(position).getLast_update()).
										setValue("category", items.get(position).getCategoryName()).
										setValue("articletitle", items.get(position).getTitle()).
										setValue("devicetype", SharedVariables.gaBreakout).
										setValue("url", URLDecoder.decode("", "UTF-8").toLowerCase().replaceAll(" ", "_")));

			                	
			                } catch (Exception e) {
			                	Log.d("D", "GOOGLE ANALYTICS TRACKER EXCEPTION READING ACTIVITY Swipe "+e);
			                }
		            	} catch (Exception e) {
		            		Log.d("D", "GA Exception splitting section url "+e);
		            	}
	            	} else {
	        			// Source-less articles always produce a path, so the only failures here
	        			// come from the remp, tracker or analytics calls inside the try below.
	        			String paperName="NoPaperName";
	        			if(PSetup.getInstance().has("paperName")){
	        				paperName = PSetup.getInstance().get("paperName");
	        			}
	        			try {
	        				paperName = URLDecoder.decode(paperName, "UTF-8");
	        				paperName = paperName.replaceAll(" ", "");
	        			} catch (Exception e1) {
	        				e1.printStackTrace();
	        			}
			            // This path inserts category and the formatted date, e.g.
			            // "/rssapp/phone/MyPaper/Sports/<yyyyMMdd>/Hello-World-".
			            final String path = "/rssapp/" + SharedVariables.gaBreakout + "/" +paperName+ "/" + items.get(position).getCategoryName() +"/"+date_string+ "/" + shittyifiedTitle;
						Log.d("D", "GOOGLE ANALYTICS path = "+path);

	    				try {

							String rempAccount = prefs.getString("rempAccount", "");

							if (!rempAccount.equals("")) {

								String remp = rempAccount.concat("?r=").concat(URLEncoder.encode(items.get(position).getTitle(), "UTF-8"));
								SharedFunctions.sendRempAccountAddressMessage(remp,mContext);
							} 			        	
			
	    					// Only this branch records a page view through RSSActivity's tracker.
	    					// If it throws, the remp message has already gone out, but the
	    					// analytics message after it is skipped.
	    					RSSActivity.getInstance().tracker.trackPageView(path); 						

						final String finalPath = path;
						SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(finalPath, "UTF-8"), new GoogleAnalyticsModel().
								setValue("devicename", Build.MODEL).
								setValue("type", "read").
								setValue("apptype", "rss").
								setValue("date", items.get(position).getLast_update()).
								setValue("category", items.get(position).getCategoryName()).
								setValue("articletitle", items.get(position).getTitle()).
								setValue("devicetype", SharedVariables.gaBreakout).
								setValue("url", URLDecoder.decode("", "UTF-8").toLowerCase().replaceAll(" ", "_")));
			            	
		                } catch (Exception e) {
		                	Log.d("D", "GOOGLE ANALYTICS TRACKER EXCEPTION READING ACTIVITY Swipe "+e);
		                }
	            	}

					Log.d("D","14588 25 4 position = "+position + " viewPAge num of pages = "+viewPager.getChildCount() + " index of current view = "+viewPager.getCurrentItem());
				}
				@Override 
				public void onPageScrollStateChanged(int position) {}
			});

			if(items.size()==0) {
				Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
				finish();
			} else {
 			
    			// The opening page gets the same date, slug and path handling as onPageSelected,
    			// because the listener above never fired for it.
    			long unix_seconds = Long.valueOf(items.get(psnToPass).getLast_update());
    	            //convert seconds to milliseconds
    	            Date date = new Date(unix_seconds*1000L);
    	            final String date_string = DateUtils.formatDateByPattern(date, "yyyyMMdd");
    	            
            	String sourceForUntrimmedUrlGA = items.get(psnToPass).getSource();
            	
            	String shittyifiedTitle = items.get(psnToPass).getTitle().replaceAll("[^a-zA-Z\\s]", "").replaceAll("\\s+","-");
            	
            	
            	// Unlike the page-change handler, null is tested before equals here, so a null
            	// source goes straight to the category and date branch.
            	if ( !(sourceForUntrimmedUrlGA == null) && !(sourceForUntrimmedUrlGA.equals("")) ) {
            		try {
            			String sectionUrl = sourceForUntrimmedUrlGA.split(".com")[1].split(".html")[0];
            			String paperName="NoPaperName";
            			if(PSetup.getInstance().has("paperName")){
            				paperName = PSetup.getInstance().get("paperName");
            			}
            			try {
            				paperName = URLDecoder.decode(paperName, "UTF-8");
            				paperName = paperName.replaceAll(" ", "");
            			} catch (Exception e1) {
            				e1.printStackTrace();
            			}
            			
            			final String path = "/rssapp/" + SharedVariables.gaBreakout + "/" +paperName+ sectionUrl + "/" + shittyifiedTitle;
            			Log.d("D", "GOOGLE ANALYTICS path = "+path);

    	                try {

							String rempAccount = prefs.getString("rempAccount", "");

							if (!rempAccount.equals("")) {

								String remp = rempAccount.concat("?r=").concat(URLEncoder.encode(items.get(psnToPass).getTitle(), "UTF-8"));
								SharedFunctions.sendRempAccountAddressMessage(remp,mContext);
							}

							SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(path, "UTF-8"), new GoogleAnalyticsModel().
									setValue("devicename", Build.MODEL).
									setValue("type", "read").
									setValue("apptype", "rss").
									setValue("date", items.get(psnToPass).getLast_update()).
									setValue("category", items.get(psnToPass).getCategoryName()).
									setValue("articletitle", items.get(psnToPass).getTitle()).
									setValue("devicetype", SharedVariables.gaBreakout).
									setValue("url", URLDecoder.decode("", "UTF-8").toLowerCase().replaceAll(" ", "_")));

                                                    
    	                
    	                } catch (Exception e) {
    	                	Log.d("D", "GOOGLE ANALYTICS TRACKER EXCEPTION READING ACTIVITY 1st Click "+e);
    	                }
            		} catch (Exception e) {
            			Log.d("D", "GA Exception splitting section url "+e);
            		}
            	} else {
            		
        			String paperName="NoPaperName";
        			if(PSetup.getInstance().has("paperName")){
        				paperName = PSetup.getInstance().get("paperName");
        			}
        			try {
        				paperName = URLDecoder.decode(paperName, "UTF-8");
        				paperName = paperName.replaceAll(" ", "");
        			} catch (Exception e1) {
        				e1.printStackTrace();
        			}	            	
	            	final String path = "/rssapp/" + SharedVariables.gaBreakout + "/" +paperName+ "/" + items.get(psnToPass).getCategoryName() + "/" + date_string + "/" + shittyifiedTitle;
	            	Log.d("D", "GOOGLE ANALYTICS path = "+path);

	                try {

						String rempAccount = prefs.getString("rempAccount", "");

						if (!rempAccount.equals("")) {

							String remp = rempAccount.concat("?r=").concat(URLEncoder.encode(items.get(psnToPass).getTitle(), "UTF-8"));
							SharedFunctions.sendRempAccountAddressMessage(remp,mContext);
						}

						SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(path, "UTF-8"), new GoogleAnalyticsModel().
								setValue("devicename", Build.MODEL).
								setValue("type", "read").
								setValue("apptype", "rss").
								setValue("date", items.get(psnToPass).getLast_update()).
								setValue("category", items.get(psnToPass).getCategoryName()).
								setValue("articletitle", items.get(psnToPass).getTitle()).
								setValue("devicetype", SharedVariables.gaBreakout).
								setValue("url", URLDecoder.decode("", "UTF-8").toLowerCase().replaceAll(" ", "_")));

	                
	                } catch (Exception e) {
	                	Log.d("D", "GOOGLE ANALYTICS TRACKER EXCEPTION READING ACTIVITY 1st Click "+e);
	                }
            	}

    			// The first page is validated only when paywalls are enabled and the article is
    			// not a favourite; the stored app id defaults to an empty string.
    			if (!(Favorites.favorited(items.get(psnToPass))) && SharedVariables.isPaywallEnabled) {
        			String ACI = SharedFunctions.getACI(items.get(psnToPass), date_string );	
        			Log.d("D", "PaywallDebug ReadingActivity.onCreate validating article at position " + psnToPass + " with ACI " + ACI);
        			new PaywallValidateTask().execute(prefs.getString("paywallAppId", ""), ACI, "true", "true");
    			} else {
    				Log.d("D", "PaywallDebug ReadingActivity.onCreate skipping validation for a favorited article");
    			}

                // Hides the default home icon and title so the custom view set below fills the
                // action bar.
                ActionBar actionBar = getSupportActionBar();
                if (null != actionBar) {
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setDisplayShowCustomEnabled(true);
                }   
                
                // Phones: 1.0 layouts get the phone custom view and a back handler, 2.0 layouts
                // also get a tinted back icon, and any other layout hides the action bar and
                // installs no back handlers.
                if(!isTablet) {
	                boolean setupBackButton = false;
	                boolean colorBackButton = false;
	                
	                if (null != actionBar) {
						if (SharedFunctions.is1_0(mContext)) {	                 	
		                	actionBar.setCustomView(R.layout.actionbar_custom_view_other_phone);
		                	setupBackButton = true;

	                    } else if (SharedFunctions.is2_0(mContext)) {
		                	actionBar.setCustomView(R.layout.actionbar_custom_view_other_new);
		                	setupBackButton = true;
		                	colorBackButton = true;
	                        
	                	} else {
	                		actionBar.hide();
	                	}
	                }
	
	        		if (setupBackButton) {
	        			RelativeLayout Back = (RelativeLayout) findViewById(R.id.back_button_container);
	        			if(Back != null) {
		        			// The cast assumes the container's background is a shape drawable; it
		        			// is recoloured to the default gray.
		        			GradientDrawable bgShape = (GradientDrawable)Back.getBackground();
							bgShape.setColor(getResources().getColor(R.color.default_gray));
							
		        			// The container and the icon both finish with a ScrollTo result
		        			// carrying viewPager's current item, so the caller can scroll its list
		        			// to the last article read.
		        			Back.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
				        			Intent output = new Intent();
	                                output.putExtra("Command", "ScrollTo");
	                                Log.d("D", "1009 current item = "+viewPager.getCurrentItem());
	                                output.putExtra("CurrentPosition", viewPager.getCurrentItem());
	                                setResult(RESULT_OK, output);
	                                finish();
	                                overridePendingTransition(0, R.anim.left_to_right);									
								}
							});
	        			}
	        			
		        		ImageButton Back2 = (ImageButton) findViewById(R.id.back_button);
		        		if ( colorBackButton && (Back2 != null) ) {
		        			// The multiply colour's RGB bytes are zero, so every pixel's RGB
		        			// becomes the article top colour's RGB while the icon keeps its own
		        			// alpha, which recolours the whole silhouette.
		        			ColorFilter cf =  (ColorFilter) new LightingColorFilter(0xFF000000, SharedFunctions.getArticleTopColor(mContext));
		                	Drawable d = ContextCompat.getDrawable(mContext, R.drawable.backsmall_transp);
		                	d.setColorFilter(cf);
		                	// View.setBackground exists only from API 16; older devices use the
		                	// deprecated setBackgroundDrawable.
		                	if(Build.VERSION.SDK_INT >= 16)
		                		Back2.setBackground(d);
		                	else
		                		Back2.setBackgroundDrawable(d);
		        		}			       		

						if(Back2 != null) {
							Back2.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
				        			Intent output = new Intent();
	                                output.putExtra("Command", "ScrollTo");
	                                Log.d("D", "1009 current item = "+viewPager.getCurrentItem());
	                                output.putExtra("CurrentPosition", viewPager.getCurrentItem());
	                                setResult(RESULT_OK, output);
	                                finish();
	                                overridePendingTransition(0, R.anim.left_to_right);
								}
							});				
						}
		        	}
	            } else {
	            	
	            	// Tablets not on 1.0 use the new custom view, tint its menu icon with the
	            	// article top colour, and tint the back icon with the support colour rather
	            	// than the top colour used on phones.
	            	if (!SharedFunctions.is1_0(mContext)) {
						if (null != actionBar) {
	                    	actionBar.setCustomView(R.layout.actionbar_custom_view_other_new); 
	                	}
	                	{
	    					if (null != actionBar) {
	    			    		MaterialMenuView menu = null;
	    			    		
	    						// The menu view is looked up inside the custom view just set, and
	    						// tinting is skipped when that layout has no menu.
	    						menu = (MaterialMenuView) ((actionBar.getCustomView()).findViewById(R.id.menu));
	    				   
	    						if(menu != null) {
		    						menu.setColor(SharedFunctions.getArticleTopColor(mContext));
	    						}
	    				   }
	                	}  

						GradientDrawable bgShape = (GradientDrawable) ((RelativeLayout) findViewById(R.id.back_button_container)).getBackground();
						bgShape.setColor(getResources().getColor(R.color.default_gray));
	
						ColorFilter cf = (ColorFilter) new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(mContext));
						Drawable d = ContextCompat.getDrawable(mContext, R.drawable.backsmall_transp);
						d.setColorFilter(cf);
						ImageButton Back2 = (ImageButton) findViewById(R.id.back_button);
						if(Build.VERSION.SDK_INT >= 16)
							Back2.setBackground(d);
						else
							Back2.setBackgroundDrawable(d);
	                	
	                	if (isTablet) {

							final RelativeLayout Back = (RelativeLayout) findViewById(R.id.back_button_container);
	                	
	                		Back2.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
				        			Intent output = new Intent();
	                                output.putExtra("Command", "ScrollTo");
	                                Log.d("D", "1009 on Relative current item = "+viewPager.getCurrentItem());
	                                output.putExtra("CurrentPosition", viewPager.getCurrentItem());
	                                setResult(RESULT_OK, output);
	                                finish();
									overridePendingTransition(0, R.anim.left_to_right);
								}
							});
	                		
	                		Back.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
				        			Intent output = new Intent();
	                                output.putExtra("Command", "ScrollTo");
	                                Log.d("D", "1009 on Relative current item = "+viewPager.getCurrentItem());
	                                output.putExtra("CurrentPosition", viewPager.getCurrentItem());
	                                setResult(RESULT_OK, output);
	                                finish();
	                                overridePendingTransition(0, R.anim.left_to_right);
								}
							});
	                		
	                	} else {
	                		final ImageButton Back = (ImageButton) findViewById(R.id.back_button);
	                		
	                		Back.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
				        			Intent output = new Intent();
	                                output.putExtra("Command", "ScrollTo");
	                                Log.d("D", "1009 current item = "+viewPager.getCurrentItem());
	                                output.putExtra("CurrentPosition", viewPager.getCurrentItem());
	                                setResult(RESULT_OK, output);
	                                finish();
									overridePendingTransition(0, R.anim.left_to_right);
								}
							});
	                	} 
	            	} else {
	        			// Tablets on 1.0 keep the older tablet custom view, and only the back icon
	        			// gets a click handler.
	        			if (null != actionBar) {
						 	if (isTablet) {
		
		                        Log.d("D","readingActivityActionBarDebug 6");
		                    	actionBar.setCustomView(R.layout.actionbar_custom_view_other); 
		                    	
						 	} else {
		                        Log.d("D","readingActivityActionBarDebug 7");
		                    	actionBar.setCustomView(R.layout.actionbar_custom_view_other_phone);
						 	}
	                	}
	            		
	            		final ImageButton Back = (ImageButton) findViewById(R.id.back_button);
	            		
	            		Back.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
			        			Intent output = new Intent();
                                output.putExtra("Command", "ScrollTo");
                                Log.d("D", "1009 current item = "+viewPager.getCurrentItem());
                                output.putExtra("CurrentPosition", viewPager.getCurrentItem());
                                setResult(RESULT_OK, output);
                                finish();
                                overridePendingTransition(0, R.anim.left_to_right);
							}
						});
	            	}
                }
                
                // Navigation bar colouring and inset removal run only when an action bar exists,
                // since both act on the custom view.
                if (null != actionBar) {
                	setupNavigationBar();

                    actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
                    actionBar.setDisplayShowCustomEnabled(true);
                    // Remove the toolbar's default insets around the custom view
        			try {
        				// The custom view's parent is cast to Toolbar so its content insets and
        				// padding can be zeroed; any failure is printed and the default insets
        				// stay.
        				Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        				parent.setContentInsetsAbsolute(0, 0);
        				parent.setContentInsetsRelative(0, 0);
        				parent.setPadding(0, 0, 0, 0);
        			} catch (Exception exc) {
        				exc.printStackTrace();
        			}
                }


            }
            
        }
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh flag is cleared first, so one request causes one reload pass. Webviews are
        // found by the tag "reading_webview_" plus page index, covering the current page and its
        // two neighbours when they are present.
        if(SharedVariables.refreshWebview && viewPager!=null) {
            SharedVariables.refreshWebview = false;
            WebView currentWebView = (WebView) viewPager.findViewWithTag("reading_webview_" + viewPager.getCurrentItem());
            if (currentWebView != null) {
                currentWebView.reload();
            }
            WebView prevWebView = (WebView) viewPager.findViewWithTag("reading_webview_" + (viewPager.getCurrentItem()-1));
            WebView nextWebView = (WebView) viewPager.findViewWithTag("reading_webview_" + (viewPager.getCurrentItem()+1));
            if (prevWebView != null) {
                prevWebView.reload();
            }
            if (nextWebView != null) {
                nextWebView.reload();
            }
        }
    }

    @Override
	protected void onDestroy() {
		// Resets the shared counter, sets triggerCheck back to true, and releases this activity's
		// banners before the platform teardown.
		SharedVariables.readingActivityInstantiateCount = 0;
		SharedVariables.triggerCheck = true;
		// The static reference is cleared only when it still points to this instance, so a newer
		// ReadingActivity that has already registered itself stays published.
		if (SharedVariables.readingActivity == this) {
			SharedVariables.readingActivity = null;
		}
		BannerManager.getInstance().release(this);
		super.onDestroy();
        try {
            // adapter is null when onCreate finished early on an empty list; the catch absorbs
            // that along with any stopText failure.
            adapter.stopText();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Passing -1 sets no result, so the caller receives the platform default RESULT_CANCELED; any
     * other value returns a ScrollTo command with that position.
     */
    public void closeActivity(int currentPosition){
		if(currentPosition!=-1){
			Intent output = new Intent();
	        output.putExtra("CurrentPosition", currentPosition);
	        output.putExtra("Command", "ScrollTo");
	        setResult(RESULT_OK, output);
		}
    	finish();
	}
    
    @Override
    public void onBackPressed() {   	
    	// The back key reports the adapter's position field, while the on-screen back buttons
    	// report viewPager.getCurrentItem().
    	overridePendingTransition(0, R.anim.left_to_right);
		closeActivity(getViewPagerAdapterPosition());
	}

    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		// On 2.0 layouts the gesture detector sees each event first. When it consumes one (onDown
		// at the left edge returns true), super.dispatchTouchEvent is skipped, so the pager and
		// its pages never receive that event.
		boolean lReturnValue = false;
	
		// Edge swipe detection is only used on 2.0 layouts
		if (SharedFunctions.is2_0(mContext)) {
			lReturnValue = myGesture.onTouchEvent(event);
		}
		
		if (!lReturnValue) {
			lReturnValue =  super.dispatchTouchEvent(event);
		}

		return lReturnValue;
	}
        
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // This is reached only for events no view consumed. A release at x 90 or more while an
        // edge swipe is armed closes the activity; exactly 90 closes here but not in onFling,
        // which needs more than 90.
        if (me.getAction() == MotionEvent.ACTION_UP && edgeSwipeDetector){            
            if (me.getX() >= 3*LEFT_EDGE_DETECTION_THRESHOLD && SharedFunctions.is2_0(mContext)) {
                finish();
                overridePendingTransition(0, R.anim.left_to_right);
                edgeSwipeDetector=false;
                lookupValueOnce=false;
            }
        }
        return false;
    }     

    /**
     * Only onDown ever returns true, and only for a touch at the left edge; every other callback
     * returns false so normal handling continues.
     */
    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener(){
						
		@Override
	    public boolean onScroll(MotionEvent lEvt1, MotionEvent lEvt2, final float distanceX, final float distanceY) {							
			return false;
		}
		
		@Override
        public boolean onDown(MotionEvent event) {
			
            boolean xAxisCheckForEdgeSwipe = false;
            // A touch at x 30 or less arms the edge swipe, and returning true makes
            // dispatchTouchEvent consume the event; a touch at x 31 returns false and passes
            // through.
            if (event.getX() <= LEFT_EDGE_DETECTION_THRESHOLD) {
                if(!lookupValueOnce){
                    lookupValueOnce = true;
                }
                edgeSwipeDetector=true;
                xAxisCheckForEdgeSwipe=true;
            } 

			return  xAxisCheckForEdgeSwipe;
		}
		
		@Override
		public boolean onFling(MotionEvent lEvt1, MotionEvent lEvt2, float velocityX, float velocityY) {
            boolean xAxisCheckForEdgeSwipe = false;
            // Only the fling's end point is checked: lEvt2 must lie past x 90. It closes the
            // activity only when the swipe was armed by onDown and the layout is 2.0.
            xAxisCheckForEdgeSwipe = (lEvt2.getX() > 3*LEFT_EDGE_DETECTION_THRESHOLD);
            
            final boolean isfling = edgeSwipeDetector && xAxisCheckForEdgeSwipe && SharedFunctions.is2_0(mContext);
            
			if(isfling){   
				edgeSwipeDetector=false;
				lookupValueOnce=false;		
				finish();
				overridePendingTransition(0, R.anim.left_to_right);
			}
			
			return false;
		}
		
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
        	Log.d("D", "123654789 ON SINGLE TAP UP");
        	return false;
        }					
		
	};

	/**
	 * Linear search that returns the index of the first item whose feed id equals feedId, so with
	 * duplicates the earliest wins; it returns -1 when none match, including when feedId is null.
	 */
	private int getPositionInListByFeedId(List<TileItem> items, String feedId){
    	int position=-1;
    	for(int i=0;i<items.size();i++){
    		if(items.get(i).getFeed_id().equals(feedId)) {
    			position=i;
    			break;
    		}
    	}
    	return position;
    }

	/**
	 * Last position that sent the advertisement message from onPageScrolled; -1 means none has
	 * been seen yet.
	 */
	private int positionForInterstitial = -1;
	public static final int INPUT_FILE_REQUEST_CODE = 2;
	/**
	 * onActivityResult treats request code 1 as a share result and request code 2 as a
	 * file-chooser result.
	 */
	private static final int SHARE_INTENT_RESULT = 1;
	public String adUnitJson = "";

	/**
	 * The order of the checks decides the adapter: tablets on 2.0 or 2.1 come first, then 2.2 on
	 * any device, then phones on 2.1, 1.1 or 1.1_lvrj, and the plain adapter otherwise. For
	 * example, a tablet on 2.1 gets TwoReadingActivityAdapter, a phone on 2.1 gets
	 * ReadingActivityAdapterFair, and a tablet on 1.1 gets ReadingActivityAdapter.
	 */
	public void setupViewPagerAdapter(List<TileItem> items, int clickedPosition) {
		if (isTablet && (SharedFunctions.is2_0(mContext) || SharedFunctions.is2_1(mContext))) {
			adapter = new TwoReadingActivityAdapter(items, this, clickedPosition, adUnitJson);
			
		} else if (SharedFunctions.is2_2(mContext)) {
			adapter = new ReadingActivityAdapter2_2(items, this, clickedPosition, adUnitJson);
			
		} else if (!isTablet && (SharedFunctions.is2_1(mContext)||SharedFunctions.is1_1(mContext)||SharedFunctions.is1_1_lvrj(mContext))) {
			adapter = new ReadingActivityAdapterFair(items, this, clickedPosition, adUnitJson);	
			
		} else {
			adapter = new ReadingActivityAdapter(items, this, clickedPosition, adUnitJson);	
		}
    }
    

	/**
	 * Requires setupViewPagerAdapter to have run first; the current item is set after the adapter
	 * is attached, because the pager has no pages before that.
	 */
	public void setViewPagerAdapter(int position) {
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);	
	}
	
	/**
	 * Reads the adapter's own position field rather than the pager's current item.
	 */
	public int getViewPagerAdapterPosition() {
		return adapter.position;
	}

	/**
	 * With short URLs enabled, the helper builds the shared link itself; otherwise the intent's
	 * "source" extra is passed as the link.
	 */
	private void setupShare(final Activity activity, final Intent data, String service) {
		if(SharedFunctions.areShortUrlsEnabled(mContext)) {
			SharedFunctions.setupShareServiceShortUrl(activity, data, service);
		} else {
			String link = data.getStringExtra("source");
			SharedFunctions.setupShareService(activity, data, service, link);
		}
	}
	private void setupTwitterShare(final Activity activity, final Intent data) {
		setupShare(activity, data, "Twitter");
	}
	private void setupFacebookShare(final Activity activity, final Intent data) {
		setupShare(activity, data, "Facebook");
	}
	private void setupMessengerShare(final Activity activity, final Intent data) {
		setupShare(activity, data, "Messenger");
	}
	private void setupEmailingShare(final Activity activity, final Intent data) {
		setupEmailShareSubjectWithCustomText(data);
		setupShare(activity, data, "Email");
	}
	/**
	 * An empty custom text uses the title as the subject. Otherwise the placeholders are filled
	 * in, so "##title## from ##paper##" with title "Storm" and paper "Daily" becomes "Storm from
	 * Daily".
	 */
	private void setupEmailShareSubjectWithCustomText(Intent data) {
		String emailShareSubjCustomText = SharedFunctions.getEmailSubjectCustomText(getApplicationContext());

		if (emailShareSubjCustomText.equals(""))
			data.putExtra(Intent.EXTRA_SUBJECT,
					data.getStringExtra("title"));

		else {
			String subject = emailShareSubjCustomText.replace("##paper##", PSetup.getInstance().get("paperName"));
			subject = subject.replace("##title##", data.getStringExtra("title"));
			data.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
	}

	private void setupDefaultShare(final Activity activity, final Intent data) {
		setupShare(activity, data, "Default");
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == SHARE_INTENT_RESULT) {

			// Share results are handled only when the returned intent names a component whose
			// flattened name is not empty.
			if (data != null && data.getComponent()!= null && !TextUtils.isEmpty(data.getComponent().flattenToShortString())) {

				// The lower-cased package name picks the helper: two exact package names have
				// their own cases, and every other package falls through to substring checks.
				switch(data.getComponent().getPackageName().toLowerCase()) {

					case "com.twitter.android": {
						setupTwitterShare(mActivity, data);
					} break;
				
					case "com.facebook.katana": {
						setupFacebookShare(mActivity, data);
	            	} break;

					default: {
						// Check if shared via Messenger.
						String packageName = data.getComponent().getPackageName().toLowerCase();
						// The messaging checks run before the email checks, so a package whose
						// name contains both "messaging" and "email" is handled as Messenger; a
						// package matching neither goes to the default share.
						if(packageName.contains("mms")||packageName.contains("sms")||packageName.contains("messaging")) {
							setupMessengerShare(mActivity, data);
							break;
						}
						// Check if shared via Email.
						else if(packageName.contains("email")||packageName.contains(".android.gm")) {
							setupEmailingShare(mActivity, data);
							break;
						}
						
						// Share to any other place
						else {
	            			setupDefaultShare(mActivity, data);
						}
					} break;
				}
			}
		} else if (requestCode == INPUT_FILE_REQUEST_CODE && adapter != null && adapter.existFilePathCallback()) {
            // results stays null unless the chooser returned RESULT_OK. In that case, and when
            // nothing usable came back, loadFilePathCallback is not called from here.
            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK) {
                // With no data string, the result is taken to be a photo at the adapter's camera
                // path, used only when that path is not null.
                if (data == null || data.getDataString() == null) {
                    //If there is not data, then we may have taken a photo
                    if (adapter.getmCameraPhotoPath() != null) {
                        results = new Uri[]{Uri.parse(adapter.getmCameraPhotoPath())};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

			// Each result is turned into a local file, compressed as WEBP into rss/compress_image
			// under the app's files directory, and replaced in the array by a file Uri for that
			// compressed copy.
			if(results != null && results.length > 0) {
				String sourcePath = getFilesDir() + File.separator + "rss" + File.separator + "compress_image";
				FileUtils.mkDir(sourcePath);
				for(int i = 0; i < results.length; i++) {
					String uri_path = "";
					// Content URIs have no direct file path, so the image is decoded and written
					// to results_<i>.jpg in the files directory. If decoding or writing fails, the
					// exception is printed and uri_path still names that file.
					if("content".equals(results[i].getScheme())) {
						InputStream inputStream = null;
						OutputStream outputStream = null;
						try {
							String path = getFilesDir() + File.separator + "results_" + i + ".jpg";
							uri_path = path;
							inputStream = getContentResolver().openInputStream(results[i]);
							Bitmap bmp = BitmapFactory.decodeStream(inputStream);
							outputStream = new FileOutputStream(path);
							// Quality 100 keeps this intermediate JPEG as close to the decoded
							// image as the format allows, since the real size reduction happens in
							// the WEBP step.
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (outputStream != null) {
								try {
									outputStream.flush();
									outputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						// Non-content URIs, such as a file Uri for the camera photo, are used at
						// their own path.
						uri_path = results[i].getPath();
					}
					File resultFile = new File(uri_path);
					File fileCompress = new File(sourcePath + File.separator + resultFile.getName());
					// Any earlier compressed file with the same name is removed before compressing
					// again.
					if(fileCompress.exists()) {
						FileUtils.deleteFile(fileCompress.getPath());
					}
					try {
						// Compresses to WEBP at quality 70 into sourcePath. After a successful
						// compress the input file is deleted, including a camera photo at its own
						// path; on failure the input file is kept.
						int quality = 70;
						Compressor compressor = new Compressor(this).setQuality(quality).setCompressFormat(Bitmap.CompressFormat.WEBP).setDestinationDirectoryPath(sourcePath);
						compressor.compressToFile(resultFile);
						FileUtils.deleteFile(resultFile.getPath());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The Uri points to sourcePath plus the input's file name, whether or not
					// compression succeeded.
					results[i] = Uri.fromFile(fileCompress);
				}
				// Hands the compressed-file URIs to the adapter, which requires a pending
				// callback; existFilePathCallback was checked before entering this branch.
				adapter.loadFilePathCallback(results);
			}
        }
	}
}
