package com.brasavia.android.module.articlemode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorsavan.PSetup;
import com.lorsavan.SharedVariables;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.BrasaViaWebChromeClient;
import com.brasavia.android.module.object.IndexItem;
import com.brasavia.android.module.object.Page;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.DateUtils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Index extends Fragment{

	Context mContext;
	TextView issueText;
	ImageView closeButton;
	/**
	 * Assigned only when the custom index is off; in custom mode it stays null, so the list-only
	 * paths must not run.
	 */
	CustomIndexListView mIndexListView;
	/**
	 * The containers get their height from the JSON, and the inner rules get their colour and
	 * LinearLayout weight.
	 */
	View hrBottom, hrBottomContainer, hrTop, hrTopContainer;
	RelativeLayout headerContainer;
	/**
	 * Assigned only in custom index mode.
	 */
	WebView mIndexWebView;
	ImageView headerImage;
	AQuery mAquery;
	
	/**
	 * Only "issue" is stored here; onCreateView also reads "openSecondIndexInstead" and
	 * "sectionToOpen" from the same bundle, so callers that want the second index must add those
	 * to getArguments() before the view is created.
	 */
	public static Index newInstance(String issue) {
		Index myFragment = new Index();
	    
	    Bundle args = new Bundle();
	    args.putString("issue", issue);
	    myFragment.setArguments(args);
	    
	    return myFragment;
	}
	
	/**
	 * 1 after loadFirstIndex, 2 after a section list opens, 0 after the index is closed or an
	 * entry is chosen; the refresh listener reads it.
	 */
	int currentIndexLevel = 0;
	/**
	 * True only when prefs exist, the "customIndex" preference is true and customIndexHTML is
	 * non-empty. The settings are read again on every call rather than cached.
	 */
	public boolean isCustomIndex()
	{
		boolean toReturn = false;
        if(BrasaVia.getInstance().prefs != null)
		{
	        if(BrasaVia.getInstance().prefs.getBoolean("customIndex", false))
	        {
	        	if(!SharedVariables.customIndexHTML.equals(""))
	        	{
	        		toReturn = true;
	        	}
	        }	
		}
        return toReturn;	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView;
		// The layout must match what initVars and every later isCustomIndex branch expect: a list
		// view in one, a WebView in the other.
		if(isCustomIndex())
		{
			rootView = inflater.inflate(R.layout.module_activity_index_custom, container, false);		
		}
		else
		{
			rootView = inflater.inflate(R.layout.module_activity_index_mode, container, false);	
		}
		
		// Must run before the parse calls below, because they write to headerImage,
		// headerContainer and the rule views that initVars binds.
		initVars(rootView, inflater);	
		// One try covers all three parses, so a missing key in the header section also skips the
		// rule styling that follows it.
		try {
            String jsonToUse = BrasaVia.getInstance().readFile(BrasaVia.getInstance().localStorage + "/exec/layout/articleModeTablet.json");
            parseHeaderImage(jsonToUse);
            parseHRTop(jsonToUse);
            parseHRBottom(jsonToUse);
        } catch (Exception e) {
        	//no articleModeTablet.json we continue
            e.printStackTrace();
        }
		
		// The same issue string is used both for the displayed date and for the database query.
		final String issue = getArguments().getString("issue");
		String date = DateUtils.formatDateAndDisplay(issue, 
        		PSetup.getInstance().get("language"), PSetup.getInstance().get("DATE_FORMAT"), "1".equals(PSetup.getInstance().get("SHOW_WEEK")));
		if(!isCustomIndex())
		{
			issueText.setText(date);
		}
		// The database handler is pointed at the current issue's pages database before it is asked
		// for this issue's index items; loadFirstIndex repeats the same check.
		if(SharedVariables.allIndexItems.size()<=0)
		{//loading index items from database

			Log.d("D", "INDEX DEBUG CALLING GET INDEX ITEMS");
			BrasaVia.getInstance().mDatabaseHandler.setPath(SharedVariables.mCurrentIssuePagesDbPath);
			BrasaVia.getInstance().mDatabaseHandler.getIndexItems(issue);
		}
		String openSecondIndexInstead = getArguments().getString("openSecondIndexInstead");
		String sectionToOpen = getArguments().getString("sectionToOpen");
		
		// The second index opens directly only when the flag is "1", a section is given and the
		// list mode is active, because filterResults needs mIndexListView.
		if(openSecondIndexInstead!=null && openSecondIndexInstead.equals("1"))//opening second index
		{
			if(sectionToOpen == null || sectionToOpen.equals("") || isCustomIndex())
			{
				loadFirstIndex(issue);
			}
			else
			{
				filterResults(sectionToOpen);
				currentIndexLevel = 2;
			}
		}
		else
		{
			loadFirstIndex(issue);
		}
        if(!isCustomIndex())
		{
			mIndexListView.setCustomText(Translator.getInstance().loading + " " + date);
			mIndexListView.setOnRefreshListener(new CustomIndexListView.OnRefreshListener() {
	
				@Override
				public void onRefresh() {
					// Pulling down on a section list goes back to the section list of level 1; on
					// level 1 the pull only completes.
					if(currentIndexLevel == 2)
					{
						loadFirstIndex(issue);
						mIndexListView.onRefreshComplete();				
					}
					mIndexListView.onRefreshComplete();
				}
			});
		}
        return rootView;
	}

    /**
     * Reads headerButtonTablet.headerTop.url, padding and alignment; a missing object or key
     * throws, and the exception reaches onCreateView's catch.
     */
    public void parseHeaderImage(String jsonToParse)
    {
        JsonElement jsonElement = new JsonParser().parse(jsonToParse);
        JsonObject headerButtonTablet = jsonElement.getAsJsonObject().getAsJsonObject("headerButtonTablet");

        JsonObject headerTop = headerButtonTablet.getAsJsonObject("headerTop");

        String url = headerTop.get("url").getAsString();
        String padding = headerTop.get("padding").getAsString();
        String alignment = headerTop.get("alignment").getAsString();

        parseImage(url);
        parsePaddingImage(headerImage, padding);
        parseAlignmentImage(headerImage,alignment);
    }
    /**
     * The cast assumes the image sits in a RelativeLayout. Matching is case-insensitive, and any
     * value other than left, right or center leaves the rules unchanged.
     */
    public void parseAlignmentImage(ImageView image, String alignment)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();

        if(alignment.equalsIgnoreCase("left"))
        {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        else if(alignment.equalsIgnoreCase("right"))
        {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        else if(alignment.equalsIgnoreCase("center"))
        {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        image.setLayoutParams(params);
    }
    public void parsePaddingImage(ImageView image, String padding)
    {
        //"0,0,0,0" for left, top, right and bottom padding in the headerTop_url image. Can be:
        //	0,0,0,0
        //	0
        //	0,5,10,15

        try
        {
            // Padding is in raw pixels. "0,5,10,15" gives left 0, top 5, right 10, bottom 15, and
            // "7" gives 7 on every side. "1,2" throws at the third index before setPadding, so the
            // image keeps its earlier padding.
            if(padding.contains(","))
            {
                String paddingLTRB[] = padding.split(",");
                int left   = Integer.parseInt(paddingLTRB[0]);
                int top    = Integer.parseInt(paddingLTRB[1]);
                int right  = Integer.parseInt(paddingLTRB[2]);
                int bottom = Integer.parseInt(paddingLTRB[3]);
                image.setPadding(left, top, right, bottom);
            }
            else
            {
                int all = Integer.parseInt(padding);
                image.setPadding(all, all, all, all);
            }
        }
        catch(Exception e)
        {
            //not good, use default
        }
    }
    /**
     * Chooses from three sources. With isNNB set to "1", a per-edition logo is used and url is
     * ignored. Otherwise an http url is downloaded, and any other url value falls back to the
     * bundled article banner. A missing file hides the whole header container.
     */
    public void parseImage(String url)
    {
        if("1".equals(PSetup.getInstance().get("isNNB")))
        {
            String lastEdition = BrasaVia.getInstance().prefs.getString("last_edition", "");
            // An edition of "North Edition" becomes "northedition", which gives
            // logo_northedition.gif. If last_edition is empty, nothing is loaded and the header
            // stays visible.
            lastEdition = lastEdition.replace(" ", "").toLowerCase();
            String path;
            if(!lastEdition.equals(""))
            {
                path = BrasaVia.getInstance().localStorage + "/exec/hybrid/header/logo_" + lastEdition + ".gif";
                File imageFile = new File(path);
                if(imageFile.exists())
                {
                    Drawable logo = Drawable.createFromPath(path);
                    headerImage.setImageDrawable(logo);
                }
                else
                {
                    headerContainer.setVisibility(View.GONE);
                }
            }
        }
        else if(url.contains("http"))
        {
            // Memory and file caching are both requested, so the banner is reused across openings;
            // the callback sets whatever bitmap it receives.
            mAquery.id(headerImage).image(url, true, true, 0, 0, new BitmapAjaxCallback()
            {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
                {
                    iv.setImageBitmap(bm);
                }
            });
        }
        else
        {

            String path = BrasaVia.getInstance().localStorage  + "/exec/code/images/article-banner.png";
            Log.d("D", "JSON PARSE INDEX DEBUG CHECKING PATH FOR HEADER IMAGE = " + path);
            File imageFile = new File(path);
            if(imageFile.exists())
            {
                Drawable logo = Drawable.createFromPath(path);
                headerImage.setImageDrawable(logo);
            }
            else
            {
                headerContainer.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Clears the stored last article and page IDs and marks the first index as open, then shows
	 * one entry per run of consecutive items with the same section.
	 */
	public void loadFirstIndex(final String issue)
	{
		BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
		BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();
		BrasaVia.getInstance().firstIndexOpened = true;
		String date = DateUtils.formatDateAndDisplay(issue, 
        		PSetup.getInstance().get("language"), PSetup.getInstance().get("DATE_FORMAT"), "1".equals(PSetup.getInstance().get("SHOW_WEEK")));

		if(!isCustomIndex())
		{
			issueText.setText(date);
		}
		if(!isCustomIndex())
		{
			mIndexListView.setDividerHeight(2);		
		}
		
		// Final because the click listener indexes into it, so its order must match the adapter
		// built from it.
		final ArrayList<IndexItem> toReturn = new ArrayList<IndexItem>();
		String currentSection = "";
		
		if(SharedVariables.allIndexItems.size()<=0)
		{//loading index items from database
			BrasaVia.getInstance().mDatabaseHandler.setPath(SharedVariables.mCurrentIssuePagesDbPath);
			BrasaVia.getInstance().mDatabaseHandler.getIndexItems(issue);
		}
		
		// Only a change of section adds an item, so sections A, A, B, A give three entries: A, B
		// and A again.
		for(IndexItem i : SharedVariables.allIndexItems)
		{			
			if(!currentSection.equals(i.getSection()))
			{
				toReturn.add(i);
				currentSection = i.getSection();
			}						
		}

        // A synthetic entry typed "SPECIAL SECTION" is appended last; the adapter renders it from
        // that type.
        if(BrasaVia.getInstance().containsSpecialSections)
        {
            IndexItem i = new IndexItem();
            i.setType("SPECIAL SECTION");
            toReturn.add(i);
        }
		
		
		if(!isCustomIndex())
		{//index list view
			IndexAdapter adapter = new IndexAdapter(getActivity(), toReturn, "first");
			mIndexListView.setAdapter(adapter);
			mIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {
					
					if(position >= 0)
					{
						try
					    {
							// The page is scrolled first with pl_scrollToPage. The listener is
							// removed before filterResults attaches the level-2 one, so a quick
							// second tap cannot run again against this list.
							String script = "pl_scrollToPage(" + toReturn.get(position).getPageId() + ")";
							BrasaVia.getInstance().firstIndexOpened = false;
							mIndexListView.setOnItemClickListener(null);
							BrasaVia.executeJavascript(script);
							filterResults(toReturn.get(position).getSection());
							currentIndexLevel = 2;
					    }
					    catch(Exception e)
					    {
					    	e.printStackTrace();
					    }
					}
				}
			});
		}
		else
		{//custom index webview
			// In custom mode the HTML index is reloaded from local storage, and only if the file
			// exists; otherwise the WebView keeps what it had.
			String finalURL = BrasaVia.getInstance().localStorage.concat("/").concat("customIndex.html");
			File f = new File(finalURL);
			Log.d("D", "customIndexDebug in Index.java with does file exist? " + f.exists());
			Log.d("D", "customIndexSwitchingDebug file exists = " + f.exists());

			if(f.exists())
			{
				mIndexWebView.loadUrl("file://".concat(finalURL));
			}
		}
		Log.d("D", "currentIndexLevel debug 3 setting to 1");
		// Set in both modes; the refresh listener depends on it to tell level 1 from level 2.
		currentIndexLevel = 1;
	}
	
	
	/**
	 * Binds the views for whichever layout isCustomIndex chose, wires the WebView's URL handling
	 * or the close button, and creates the AQuery loader used by parseImage.
	 */
	public void initVars(View rootView, LayoutInflater inflater)
	{
		if(!isCustomIndex())
		{
			// mIndexListView is still unassigned at this point, so the header inflates without a
			// parent and is attached below.
			View header = inflater.inflate(R.layout.module_index_custom_header, mIndexListView, false);
			mIndexListView = (CustomIndexListView) rootView.findViewById(R.id.indexModeListView);
			// Passing false for selectable keeps the header row from reacting to item clicks.
			mIndexListView.addHeaderView(header, null, false);
			
			//these views live in the list header
			issueText = (TextView) header.findViewById(R.id.indexIssueText);
			closeButton = (ImageView) header.findViewById(R.id.indexCloseButton);
			hrBottom = header.findViewById(R.id.indexHrBottom);
			hrTop = header.findViewById(R.id.indexHrTop);
			hrTopContainer    = header.findViewById(R.id.indexHrTopContainer);
			hrBottomContainer = header.findViewById(R.id.indexHrBottomContainer);
		}
		else
		{
			Log.d("D", "indexSpecialUrlDebug in Index.java inflating custom index view ");
			mIndexWebView = (WebView) rootView.findViewById(R.id.indexModeWebView);
			setupWebview(mIndexWebView);
			mIndexWebView.setWebChromeClient(new BrasaViaWebChromeClient());
			mIndexWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading (WebView view, String url)
				{

					Log.d("D", "customIndexDebug in shouldOverrideUrlLoading for index Webview with url = " + url);
					try
					{
						// The pageId parameter is matched against each Page's page string, and the
						// last match wins. With no match its digits become the ID, so "A12" gives
						// 12 passed to scrollToPageId. With a match the ID goes to
						// xcj_scrollToPage in JavaScript.
						if(url.startsWith("local://xc_scrollToPage"))
						{
							String page = BrasaViaUtil.fetchParams(url).get("pageId");
							try
							{
								// Page objects are requested from the database only when the
								// shared list has not been created yet.
								if(SharedVariables.allPages == null)
								{
									BrasaVia.getInstance().mDatabaseHandler.getPageObjects();
								}
								int pageId = -1;
								for(Page p : SharedVariables.allPages)
								{
									if(page.equals(p.getPageString()))
									{
										pageId = p.getPageId();
									}
								}
								if(pageId == -1)
								{
									page = page.replaceAll("[^0-9]","");
									Log.d("D", "customIndexDebug in shouldOverrideUrlLoading 3 for index Webview with page = " + page);
									pageId = Integer.parseInt(page);
									Log.d("D", "customIndexDebug in shouldOverrideUrlLoading 2 for index Webview with pageId = " + pageId);
									BrasaVia.getInstance().scrollToPageId(pageId);
								}
								else
								{
									Log.d("D", "customIndexDebug in shouldOverrideUrlLoading 1 for index Webview with pageId = " + pageId);
									String script = "xcj_scrollToPage(" + pageId + ");";
									Log.d("D", "customIndexDebug in shouldOverrideUrlLoading 1 for index Webview with script = " + script);
									BrasaVia.executeJavascript(script);
								}

								// On phones the index panel is closed and the app returns to
								// browse mode after a jump.
								if(!BrasaViaUtil.isTablet())
								{
									BrasaVia.getInstance().resizeFragments = true;
									BrasaVia.getInstance().resizeFragments("close", false);				
									BrasaVia.getInstance().browseButtonFunction();
								}
								return true;
							}
							catch(Exception e)
							{
								//fall back to the digits of the page string
								page = page.replaceAll("[^0-9]","");
								Log.d("D", "customIndexDebug in shouldOverrideUrlLoading 4 for index Webview with page = " + page);
								int pageId = Integer.parseInt(page);
								Log.d("D", "customIndexDebug in shouldOverrideUrlLoading 5 for index Webview with pageId = " + pageId);
								BrasaVia.getInstance().scrollToPageId(pageId);
								return true;
							}
						}
						else if(url.startsWith("local://art_closeTextArticle"))
						{
							currentIndexLevel = 0;
							BrasaVia.getInstance().firstIndexOpened = false;
							Log.d("D", "currentIndexLevel debug 1 setting to 0");
							BrasaVia.getInstance().resizeFragments = true;
							BrasaVia.getInstance().resizeFragments("close", false);				    	
							BrasaVia.getInstance().resizeFragments = false;
							BrasaVia.executeJavascript("art_closeTextArticle()");
							BrasaVia.getInstance().currentState = BrasaVia.CurrentState.BROWSE;
							BrasaVia.getInstance().changeButtonIcon();
							Log.d("D", "searchPageClosedDebug with fitMode = " + BrasaVia.getInstance().fitMode);
							if(!BrasaVia.getInstance().fitMode)
							{
								BrasaVia.getInstance().fitMode = true;
					    		BrasaVia.executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
						    	
							}
							else
							{
								BrasaVia.getInstance().fitMode = false;
					    		BrasaVia.executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
							}
							return true;
						}
						else if(url.startsWith("local:"))
						{
							BrasaVia.getInstance().handleLocal(url);
							return true;
						}
						else if(url.startsWith("http"))
						{
							// Decoding before encoding stops escaped text from being escaped
							// twice, so %20 becomes a space and then +, not %2520. If either step
							// fails, the URL goes on in whatever form it had reached.
							try
							{
								url = URLDecoder.decode(url,"UTF-8");
								url = URLEncoder.encode(url, "UTF-8");
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							// The encoded address travels as one query value to the app's browser
							// handler, so it never loads inside the index WebView.
							url = "local://xc_openBrowser?url=" + url;
							BrasaVia.getInstance().handleLocal(url);
							return true;
						}
					}
					catch(Exception e)
					{

					}
					// Other schemes, and any exception in the cases above, fall through to false,
					// which lets the WebView load the URL itself.
					return false;
				}
			});

			final String finalURL = BrasaVia.getInstance().localStorage.concat("/").concat("customIndex.html");
			File f = new File(finalURL);
			
			if(f.exists())
			{
				mIndexWebView.loadUrl("file://".concat(finalURL));
			}
			
			// In custom mode these views are looked up in the root layout itself, not in a list
			// header.
			issueText = (TextView) rootView.findViewById(R.id.indexIssueText);
			closeButton = (ImageView) rootView.findViewById(R.id.indexCloseButton);
			
			hrBottom = (View) rootView.findViewById(R.id.indexHrBottom);
			hrTop = (View) rootView.findViewById(R.id.indexHrTop);
			hrTopContainer    = (View) rootView.findViewById(R.id.indexHrTopContainer);
			hrBottomContainer = (View) rootView.findViewById(R.id.indexHrBottomContainer);
		}
		if(!isCustomIndex())
		{
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					currentIndexLevel = 0;
					BrasaVia.getInstance().firstIndexOpened = false;
					Log.d("D", "currentIndexLevel debug 1 setting to 0");
					BrasaVia.getInstance().resizeFragments = true;
					BrasaVia.getInstance().resizeFragments("close", false);
					BrasaVia.getInstance().resizeFragments = false;
					BrasaVia.executeJavascript("art_closeTextArticle()");
					BrasaVia.getInstance().currentState = BrasaVia.CurrentState.BROWSE;
					BrasaVia.getInstance().changeButtonIcon();
					Log.d("D", "searchPageClosedDebug with fitMode = " + BrasaVia.getInstance().fitMode);
					// Each close flips fitMode and tells the page script the new value: from false
					// it sets 1, from true it sets 0.
					if(!BrasaVia.getInstance().fitMode)
					{
						BrasaVia.getInstance().fitMode = true;
			    		BrasaVia.executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
				    	
					}
					else
					{
						BrasaVia.getInstance().fitMode = false;
			    		BrasaVia.executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
						}
				}
			});
		}
		// Bound in both modes and after the branch, because parseImage uses them whichever layout
		// is shown.
		headerContainer = (RelativeLayout) rootView.findViewById(R.id.headerContainerIndex);
		headerImage = (ImageView) rootView.findViewById(R.id.articleHeaderImageIndex);
		mAquery = new AQuery(getActivity());
		mContext = getActivity();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(WebView webView)
    {
    	WebSettings webViewSettings = webView.getSettings();
    	webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);        
        webViewSettings.setDatabaseEnabled(true);        
        webViewSettings.setDomStorageEnabled(true);       
        webViewSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            WebView.setWebContentsDebuggingEnabled((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } 
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false); 
    }

	
	/**
	 * Builds the level-2 list for one section. When the section has editorial items, they are
	 * grouped under a header row for each page change. Otherwise, on tablets or after the up-index
	 * button, it lists page headers only; on phones it closes the index.
	 */
	public void filterResults(String section)
	{	
		ArrayList<IndexItem> indexItemsFromThisSectionBeforeHeader = new ArrayList<IndexItem>();		
		final ArrayList<IndexItem> indexItemsFromThisSection = new ArrayList<IndexItem>();		
		boolean anyResults = false;
		for(IndexItem i : SharedVariables.allIndexItems)
		{
			if(section.equals(i.getSection()) && i.getType().equals("Editorial"))
			{
				indexItemsFromThisSectionBeforeHeader.add(i);
				anyResults = true;
			}						
		}
		Log.d("D", "indexResultsDebug with anyResults = " + anyResults);
		if(anyResults)
		{//at least one editorial text
			String currentPageNumber = "";
			
			for(IndexItem i : indexItemsFromThisSectionBeforeHeader)
			{
				// Pages 2, 2, 3 give: header "2", article, article, header "3", article. Each
				// header takes the page ID of the first article under it.
				if(!currentPageNumber.equals(i.getPage()))
				{
					currentPageNumber = i.getPage();
					IndexItem header = new IndexItem();
					header.setIsHeader(true);
					header.setTitle(currentPageNumber);
					header.setPage("");
					header.setPageId(i.getPageId());
					indexItemsFromThisSection.add(header);
				}
				// Always true here, since the first pass kept only this section's items.
				if(section.equals(i.getSection()))
				{
					indexItemsFromThisSection.add(i);
				}
			}
			
			IndexAdapter adapter = new IndexAdapter(getActivity(), indexItemsFromThisSection, "second");
			mIndexListView.setAdapter(adapter);
			mIndexListView.setDividerHeight(0);
			mIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {
					
					if(indexItemsFromThisSection.get(position).isHeader())
					{                                	
						// The header's page ID minus one is passed, so a header for page ID 5
						// scrolls with 4.
						BrasaVia.getInstance().scrollToPageId(indexItemsFromThisSection.get(position).getPageId()-1);
						if(!BrasaViaUtil.isTablet())
						{
							BrasaVia.getInstance().resizeFragments = true;
							BrasaVia.getInstance().resizeFragments("close", false);
							BrasaVia.getInstance().browseButtonFunctionWithNoAlignToArticle(); 
						}
					}
					else
					{
						String localOpenArticle = "local://openArticle?pageId=";
						localOpenArticle += indexItemsFromThisSection.get(position).getPageId() + "&articleId=" + indexItemsFromThisSection.get(position).getXmlId();
						BrasaVia.getInstance().handleLocal(localOpenArticle);
					}
					currentIndexLevel = 0;
					Log.d("D", "currentIndexLevel debug 2 setting to 0");
				}
			});
		}
		else
		{//no editorial texts in section, open page in browse mode
			Log.d("D", "indexResultsDebug with comingFromUpIndexButton = " + BrasaVia.getInstance().comingFromUpIndexButton);
			
			if(BrasaViaUtil.isTablet()||BrasaVia.getInstance().comingFromUpIndexButton)
			{//this is done only on tablet or if we clicked UP INDEX on tablet or phone
				// The flag is used once and then cleared, so the next call without the up-index
				// button follows the normal phone path.
				BrasaVia.getInstance().comingFromUpIndexButton = false;
				String currentPageNumber = "";
				
				for(IndexItem i : SharedVariables.allIndexItems)
				{
					// Items from other sections neither add headers nor reset currentPageNumber,
					// so pages 3, 3, 4 in the section give headers "3" and "4".
					if(!currentPageNumber.equals(i.getPage()) && i.getSection().equals(section))
					{
						currentPageNumber = i.getPage();
						IndexItem header = new IndexItem();
						header.setIsHeader(true);
						header.setTitle(currentPageNumber);
						header.setPage("");
						header.setPageId(i.getPageId());
						indexItemsFromThisSection.add(header);
					}
				}
				IndexAdapter adapter = new IndexAdapter(getActivity(), indexItemsFromThisSection, "second");
				mIndexListView.setAdapter(adapter);
				mIndexListView.setDividerHeight(0);
				mIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
						
						if(indexItemsFromThisSection.get(position).isHeader())
						{                                	
							BrasaVia.getInstance().scrollToPageId(indexItemsFromThisSection.get(position).getPageId()-1);
							if(!BrasaViaUtil.isTablet())
							{
								BrasaVia.getInstance().resizeFragments = true;
								BrasaVia.getInstance().resizeFragments("close", false);
								BrasaVia.getInstance().browseButtonFunctionWithNoAlignToArticle(); 
							}
						}
						else
						{
							String localOpenArticle = "local://openArticle?pageId=";
							localOpenArticle += indexItemsFromThisSection.get(position).getPageId() + "&articleId=" + indexItemsFromThisSection.get(position).getXmlId();
							BrasaVia.getInstance().handleLocal(localOpenArticle);
						}
						currentIndexLevel = 0;
						Log.d("D", "currentIndexLevel debug 2 setting to 0");
					}
				});
			}
			else
			{
				//in non-tablet mode we close the fragments and switch back to browse mode
				BrasaVia.getInstance().resizeFragments = true;
				BrasaVia.getInstance().resizeFragments("close", false);
				BrasaVia.getInstance().browseButtonFunction();
			}
		}
	}
	
	/**
	 * Reads headerButtonTablet.hrTop color, height and percentWidth; a missing key throws to
	 * onCreateView's catch.
	 */
	public void parseHRTop(String json){
        JsonElement jsonElement = new JsonParser().parse(json);
        JsonObject headerButtonTablet = jsonElement.getAsJsonObject().getAsJsonObject("headerButtonTablet");

        JsonObject hrTop = headerButtonTablet.getAsJsonObject("hrTop");

        String color = hrTop.get("color").getAsString();
        String height = hrTop.get("height").getAsString();
        String percentWidth = hrTop.get("percentWidth").getAsString();
        parseColorHR(color,"top");
        parseHeightHR(height,"top");
        parsePaddingHR(percentWidth, "top");
    }

    /**
     * Same as parseHRTop but for the "hrBottom" object; the local variable keeps the name hrTop.
     */
    public void parseHRBottom(String json){
        JsonElement jsonElement = new JsonParser().parse(json);
        JsonObject headerButtonTablet = jsonElement.getAsJsonObject().getAsJsonObject("headerButtonTablet");

        JsonObject hrTop = headerButtonTablet.getAsJsonObject("hrBottom");

        String color = hrTop.get("color").getAsString();
        String height = hrTop.get("height").getAsString();
        String percentWidth = hrTop.get("percentWidth").getAsString();
        parseColorHR(color,"bottom");
        parseHeightHR(height,"bottom");
        parsePaddingHR(percentWidth,"bottom");
    }

    /**
     * Any value other than "top" styles the bottom rule. Color.parseColor takes forms such as
     * #RRGGBB; an invalid value turns both rules black, not only the one being set.
     */
    public void parseColorHR(String color, String topOrBottom){
        try {
            if(topOrBottom.equals("top")){
                hrTop.setBackgroundColor(Color.parseColor(color));
            } else {
                hrBottom.setBackgroundColor(Color.parseColor(color));
            }
            Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING COLOR FOR HRTOPORBOTTOM = " + topOrBottom + " " + color);
        }
        catch (Exception e) {
            hrTop.setBackgroundColor(Color.parseColor("#000000"));
            hrBottom.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    /**
     * The height is in raw pixels and goes into the RelativeLayout params of the container. A
     * non-integer such as "2px" falls back to 3 for that container only.
     */
    public void parseHeightHR(String height, String topOrBottom){
        try {
            if(topOrBottom.equals("top")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                params.height = Integer.parseInt(height);
                hrTopContainer.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();
                params.height = Integer.parseInt(height);
                hrBottomContainer.setLayoutParams(params);
            }

            Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING HEIGHT FOR HRTOPORBOTTOM = " + topOrBottom + " " + height);
        }
        catch (Exception e){
            if(topOrBottom.equals("top")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                params.height = 3;
                hrTopContainer.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();
                params.height = 3;
                hrBottomContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * The percentage becomes a LinearLayout weight, so "80" gives 0.8; how wide that draws depends
     * on the other weights in the rule's row. A value that does not parse leaves the weight
     * unchanged.
     */
    public void parsePaddingHR(String padding, String topOrBottom){
        try
        {
            if(topOrBottom.equals("top")){
                LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) hrTop.getLayoutParams();
                float weight = Float.parseFloat(padding) / 100 ;
                loparams.weight= weight;
                Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRTOP TO BE = " + weight);
                hrTop.setLayoutParams(loparams);
            } else {
                LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) hrBottom.getLayoutParams();
                float weight = Float.parseFloat(padding) / 100 ;
                loparams.weight= weight;
                Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRBOTTOM TO BE = " + weight);
                hrBottom.setLayoutParams(loparams);
            }
        }
        catch(Exception e)
        {
            //not good, use default
        }
    }
    
    
}
