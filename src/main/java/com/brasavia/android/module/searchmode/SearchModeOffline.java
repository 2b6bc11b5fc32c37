/*
 * Offline search screen that looks up editorials in the stored issue's pages database and lists
 * them. When the view is created, it reads last_issue from private preferences. If that is empty,
 * a dialog that cannot be cancelled sends the user to browse. Otherwise it shows the issue date
 * and either re-runs the saved lastSearch term or focuses the box with the keyboard. Each search
 * builds a searchModeAdapter over the results, adds the column header once and saves the term. The
 * close button hides the keyboard and hands control back to BrasaVia through a delayed main-thread
 * message.
 */
package com.brasavia.android.module.searchmode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsavan.PSetup;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.translate.Translator;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.DateUtils;

import java.util.ArrayList;

public class SearchModeOffline extends Fragment {
	
	/**
	 * Root of the inflated layout; getViews and searchForEditorials look up every child view in
	 * it, so it must be set before either runs.
	 */
	View inflated;
	Context mContext;
	TextView searchIssueDate;
	EditText searchBox;
	ImageButton searchCloseButton;
	ListView searchResults;
	SharedPreferences mPrefs;
	DatabaseHandler mDatabaseHandler;
	LinearLayout searchHeader;
	/**
	 * Guards the column header so that repeated searches in the same fragment instance add it to
	 * searchHeader only once.
	 */
	Boolean headerAdded = false; 
	
	    public static final SearchModeOffline newInstance(int currentPage)	{
	        SearchModeOffline f = new SearchModeOffline();
	        
	        Bundle bundle = new Bundle();
	        f.setArguments(bundle);
	        
	        return f;
	    }	 
	      	      	   	
		@Override	  	 
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// mContext and mPrefs must be set here, before searchForEditorials can run, because
			// that method uses both for the database path, the toast, the dialog and the adapter.
			mContext = getActivity();
			mPrefs = mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);
	        inflated = inflater.inflate(R.layout.activity_seachmode, container, false);	        
	        
	        // Get views
			getViews();
	        
	        searchCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeSearchModeOffline();
					
				}
			});
	        // The same key selects the pages database in searchForEditorials, so an empty value
	        // means there is nothing to search.
	        String issue = mPrefs.getString("last_issue", "");
	        if (issue.equals("")) {
	        	// The dialog is built on the BrasaVia activity rather than on this fragment's
	        	// context. The only way out is the button that calls browseButtonFunction.
	        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BrasaVia.getInstance()).setTitle("Error: no paper detected").setMessage("There has been an error. Please try again later").setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(DialogInterface dialog, int id) {
	    				BrasaVia.getInstance().browseButtonFunction();
	    				
	    			}
	    		});
	        	
	        	AlertDialog alertDialog = alertDialogBuilder.create();
	    		alertDialog.show();
	        } else {	          
	          // The week is shown only when SHOW_WEEK is exactly "1"; any other value or null
	          // gives false.
	          String date = DateUtils.formatDateAndDisplay(issue, PSetup.getInstance().get("language"), PSetup.getInstance().get("DATE_FORMAT"), "1".equals(PSetup.getInstance().get("SHOW_WEEK")));
	          searchIssueDate.setText(date);
		        
		        String lastSearch = mPrefs.getString("lastSearch","");
		        searchBox.setHint(Translator.getInstance().searchHint);
		        
		        // A saved term is written back into the box and searched again, so the list
		        // reappears after returning from an article. lastPositionOnSearch is left in place
		        // so the list can scroll to it.
		        if (!lastSearch.equals("")) {
		        	searchBox.setText(lastSearch);
			        searchForEditorials(lastSearch);
		        } else {
		        	// Posted so that focus and the keyboard request happen once the box is
		        	// attached to the window.
		        	searchBox.post(new Runnable() {
				        @Override
				        public void run() {
				        	searchBox.requestFocus();
				        	
				        	InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				        	imgr.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
				        }
		        	});      
		        }		        
		        
		        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Only the search action is consumed; other actions return false, so the
						// platform's default handling still runs.
						boolean handled = false;
				     	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				     		//a new search term is entered: reset lastPositionOnSearch
				     		BrasaVia.getInstance().prefs.edit().remove("lastPositionOnSearch").apply();
				     		searchForEditorials(searchBox.getText().toString());
				     		
				     		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				     		imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);				     		
				     		
				            handled = true;
				        }				      
				        return handled;
					}
				});
	        }	          
	        
	        return inflated;	       
	    }
	      
	    /**
	     * Points a new DatabaseHandler at the pages database for the stored issue and edition,
	     * then queries it with the term. The result is one of three outcomes: a filled list, an
	     * error toast, or a zero-results dialog.
	     */
	    private void searchForEditorials(String text){
	    	mDatabaseHandler = new DatabaseHandler("");    
	    	
	    	//get database path and set it to the database handler
	    	String currentPagesDbLocation = mDatabaseHandler.getCurrentPagesDb(mPrefs.getString("last_issue", ""), mPrefs.getString("last_edition", ""), false);
	    	Log.d("D","Sam Thumbnails 2 = currentPagesDbLocation ="+ currentPagesDbLocation);	
	    	
	        mDatabaseHandler.setPath(currentPagesDbLocation);	         
	        
	        if(searchResults != null) {
	            // The old adapter is dropped before querying, so a failed or empty search leaves
	            // the list blank rather than showing the previous results.
	            searchResults.setAdapter(null); 
	        }	
	        
	        ArrayList<Editorial> searchResultsList = new ArrayList<Editorial>();
	        boolean error = false;
	        
	        //get the search results
	        try {
	        	// Any exception here only sets error; searchResultsList stays the empty list
	        	// created above, so the size log below still works.
	        	searchResultsList = mDatabaseHandler.getEditorialsForSearchTerm(text);        	
	        } catch (Exception e) {
	        	error = true;
	        }        
	        
	        Log.d("D", "Sam Search searchResults  = " + searchResultsList.size());
	        
	        if(error) { 
	        	Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
	        } else {  
	        	//display the search results	        	
	        	if (searchResultsList.size() > 0){        		
	        		// The ListView is passed in so that a row click can read its first visible
	        		// position.
	        		searchModeAdapter searchAdapter = new searchModeAdapter(mContext,searchResults, searchResultsList);
	        		
	        		// Add the list header only once
	        		if (!headerAdded) {
	        			headerAdded = true;
	        			
		        		// Inflate header view
		        		LayoutInflater inflater = LayoutInflater.from(mContext);
	
			            View header = inflater.inflate(R.layout.searchresult_header, searchHeader, false);
			            TextView page = (TextView)header.findViewById(R.id.searchResultHeaderArticlePageNumber);
				        page.setText(Translator.getInstance().searchPage);
				       
				        TextView title = (TextView)header.findViewById(R.id.searchResultHeaderArticleTitle);
				        title.setText(Translator.getInstance().searchTitle);
						
						searchHeader.addView(header);
	        		}
					
					searchResults.setAdapter(searchAdapter);
					
					// Runs after the list has laid out the new adapter; a stored position of 0 or
					// a missing key skips the scroll.
					searchResults.post(new Runnable() {
		    	        @Override
		    	        public void run() {	    	  
		    	        	if (BrasaVia.getInstance().prefs.getInt("lastPositionOnSearch", 0) > 0) {
			    	        	try {
			    	        		searchResults.setSelection(BrasaVia.getInstance().prefs.getInt("lastPositionOnSearch", 0));
			    	        		BrasaVia.getInstance().prefs.edit().remove("lastPositionOnSearch").apply();//after using the lastPositionOnSearch, it should be removed, otherwise every time user comes to search mode list will be positioned on the last clicked result item
			    	        	} catch (Exception e) {
			    	        		e.printStackTrace();
			    	        	}		    	        	
		    	        	}
		    	        }
		        	});
				
					//after returning from search result, scroll to the position the user was watching before
					searchResults.setSelection(BrasaVia.getInstance().prefs.getInt("lastPositionOnSearch", 0));
					
					// Update the results overview
					TextView searchResultsQueryTerm = (TextView)inflated.findViewById(R.id.searchResultsQueryTerm);
					// Builds a summary line such as "tax - 12 " followed by the translated results
					// word, for the term "tax" with 12 hits.
					searchResultsQueryTerm.setText(text.concat(" - ").concat(String.valueOf(searchResultsList.size())).concat(" ").concat(Translator.getInstance().searchResults));
		        
		            // Saved only after a search that found results, so a failed or empty search
		            // does not replace the term restored on the next open.
		            SharedPreferences.Editor editor = (mPrefs).edit();
		            editor.putString("lastSearch", text);
		            editor.apply();
	        	} else {
	        		// With no results, the dialog repeats the term after the message text, and OK
	        		// only dismisses it.
	        		new AlertDialog.Builder(mContext)
	        		.setTitle(getString(R.string.dialogZeroResultsTitle))
	        		.setMessage(getString(R.string.dialogZeroResultsText).concat(" ").concat(text))
	        		.setPositiveButton("OK", new DialogInterface.OnClickListener() {		           
	        			public void onClick(DialogInterface dialog, int which) {
	        				
	        			}
	        		}).show();
				}
	        }
	    }
	    
	    /**
	     * Each lookup returns null if the ID is missing from activity_seachmode, and the later
	     * calls on that field would then throw.
	     */
	    public void getViews() {
			searchHeader = (LinearLayout)inflated.findViewById(R.id.searchHeader);
			searchIssueDate = (TextView)inflated.findViewById(R.id.searchIssueDate);			
	        searchBox = (EditText)inflated.findViewById(R.id.searchBox);
	        searchCloseButton = (ImageButton)inflated.findViewById(R.id.searchCloseButton);
	        searchResults = (ListView)inflated.findViewById(R.id.searchResults);
		  }
	      
	    /**
	     * Runs on the BrasaVia activity's UI thread. A failure while hiding the keyboard is caught
	     * and printed, so the message below is still sent.
	     */
	    public void closeSearchModeOffline() {
	    	BrasaVia.getInstance().runOnUiThread(new Runnable() {
			    public void run() {
			    	//hide the keyboard of the currently focused view			    	
			    	try {
			    		View view = BrasaVia.getInstance().getCurrentFocus();
			    		if (view != null) {
			    			InputMethodManager imm = (InputMethodManager)BrasaVia.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
			    			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);    
			    		}		    		
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}			    	
			    	
	        		// Same call the adapter makes when a result row is tapped in the lite edition.
	        		BrasaVia.getInstance().sendMainThreadMessageDelayed(40, 500, null);
			    }
			});	    	
	    }
}
