package com.brasavia.android.module.searchmode;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class searchModeAdapter extends BaseAdapter{
	Context mContext;
	ArrayList <Editorial> mSearchResultsList;
	ListView mSearchReultsListView;
	AQuery aq;
	
	searchModeAdapter searchAdapter;
	
	SharedPreferences mPrefs;
	
	private LayoutInflater mInflater;
	
	    /**
	     * Reads the same named preferences as the fragment, so the lastSearch term saved there is
	     * available here for the article URL.
	     */
	    public searchModeAdapter(Context context, ListView SearchReultsListView, ArrayList <Editorial> SearchResultsList){
	        mContext = context;
	        searchAdapter = this;
	        mSearchReultsListView = SearchReultsListView;
	        mSearchResultsList = SearchResultsList;
	        mPrefs = mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);
	        aq = new AQuery(context);
	        mInflater = LayoutInflater.from(context);
	    }	  
	    
	    @Override
	    public int getCount(){
	        return mSearchResultsList.size();
	    }	   
	 
	    @Override
	    public Object getItem(int position) {
	        return mSearchResultsList.get(position);
	    }	 
	    
	    @Override
	    public long getItemId(int position) {
	        // The row position doubles as the item ID.
	        return position;
	    }	    
	  
	 	@Override
		public View getView(int position, View convertView, ViewGroup parent){
	        // A fresh row is inflated on every call instead of reusing convertView, so each row
	        // gets its own listener bound to this position's Editorial.
	        final Editorial currentEditorial = mSearchResultsList.get(position);
	        
	        // Inflate item view
	        convertView = mInflater.inflate(R.layout.searchresult_item, parent, false);
	               
	        // Construct the view holders
	        ViewHolder holder = new ViewHolder();
	        
	        holder.searchResultContainer = (LinearLayout) convertView.findViewById(R.id.searchResultContainer);
	        holder.searchResultArticlePageNumber = (TextView) convertView.findViewById(R.id.searchResultArticlePageNumber);
	        holder.searchResultArticleTitle = (TextView) convertView.findViewById(R.id.searchResultArticleTitle);
	        
	        // Set view holder and info to view
	        holder.searchResultArticlePageNumber.setText(currentEditorial.getPage());	 	        
	        holder.searchResultArticlePageNumber.setTextColor(mContext.getResources().getColor(R.color.red));
	        
	        if(BrasaVia.getInstance().isLiteEdition()){
	        	// The lite edition shows no title; for page "5" the row reads "∙ View results on
	        	// Page 5".
	        	holder.searchResultArticleTitle.setText("\u2219 ".concat("View results on Page ").concat(currentEditorial.getPage()));
	        }else {
	        	// Titles may hold HTML entities, so "Q&amp;A" is shown as "Q&A".
	        	holder.searchResultArticleTitle.setText("\u2219 ".concat(StringEscapeUtils.unescapeHtml(currentEditorial.getTitle())));
	        }
	        
	        holder.searchResultArticleTitle.setTextColor(mContext.getResources().getColor(R.color.red));
	               
	        holder.searchResultContainer.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v){
	                // Set the position of the selected search result before switching
	                // to article mode: if the user returns from article mode to search 
	                // mode, the list must be displayed at this position
	            	BrasaVia.getInstance().prefs.edit().putInt("lastPositionOnSearch", mSearchReultsListView.getFirstVisiblePosition()).apply();
	            	
	            	Log.d("D", "xcGmodeDebug 49 setting to 0");
	            	
	            	// The first script sets xc_gMode to 0 and calls the page's exit, zoom and
	            	// no-op helpers; the second aligns the page to this article by page ID and XML
	            	// ID.
	            	BrasaVia.getInstance().executeJavascript("pl_enableWebViewScroll();"
	            			+ "xc_gMode = 0;pl_exitVm();"
	            			+ "xc_zoomS();"
	            			+ "xc_noopMsg();");
	               
	            	BrasaVia.getInstance().executeJavascript("xc_alignPageToArticle(" + currentEditorial.getPageId() + ", " + currentEditorial.getXmlId() + ", false);");
	            	
	            	String toSend = "local://openArticle?articleId=" + currentEditorial.getXmlId() +  "&pageId=" + currentEditorial.getPageId() +  "&lastSearch=" + mPrefs.getString("lastSearch", "");
	            	
	            	Log.d("D", "Sam Search local to send = " + toSend);
	                   	                     	
	            	// Only phones in the full edition switch the button bar to the phone search
	            	// set.
	            	if(!BrasaViaUtil.isTablet() && !BrasaVia.getInstance().isLiteEdition()) {
	  	        	  BrasaVia.getInstance().parseButtons(BrasaVia.getInstance().buttonBarPhoneSearch, true);
	  	            } else if (BrasaVia.getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")) {
	  	            }
	            	
	            	// The flag is set before either branch below runs.
	            	BrasaVia.getInstance().resizeFragments = true;
	            	
	            	// The full edition resizes the fragments and opens the article URL; the lite
	            	// edition posts the same delayed message as closeSearchModeOffline.
	            	if (!BrasaVia.getInstance().isLiteEdition()) {
	            		BrasaVia.getInstance().resizeFragments("openArticleFromSearch", false);
	            		BrasaVia.getInstance().openArticle(toSend, true);
	            	} else {
	            		BrasaVia.getInstance().runOnUiThread(new Runnable() {
	            			@Override
	            			public void run() {
	            				BrasaVia.getInstance().sendMainThreadMessageDelayed(40, 500, null);
	            			}
	            		});
	            	}
	            }
	        });
	        
	        return convertView;        
	    }	    
	     
	    private class ViewHolder {
	        public LinearLayout searchResultContainer;
	        
	        public TextView searchResultArticlePageNumber;
	        public TextView searchResultArticleTitle;
	    }
}
