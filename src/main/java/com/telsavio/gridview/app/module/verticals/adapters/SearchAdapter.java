/*
 * Backs a sticky-header list of stored searches for one of three verticals (Auto, Job, Home),
 * loading them once from FavoriteDBHandler in the constructor. The count, item, row, header-view
 * and header-id methods each switch on mCurrentVertical to choose which of the three lists to
 * read. getView fills a row with the search's decoded "term" as its title and a summary of its
 * other parameters. It also wires a click that stores that search in
 * SharedVariables.currentVerticalQuery, sets result 2 on VerticalsSearch.context and finishes that
 * activity. Headers group rows by the first character of each search's saved flag.
 */
package com.telsavio.gridview.app.module.verticals.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsResources;
import com.telsavio.gridview.app.module.verticals.VerticalsResults;
import com.telsavio.gridview.app.module.verticals.VerticalsSearch;
import com.telsavio.gridview.app.module.verticals.objects.SearchObject;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SearchAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Rows for the Home vertical; autoSearches and jobSearches below hold the Auto and Job rows,
	 * and only the list matching the vertical at construction is filled.
	 */
	private ArrayList<SearchObject> searchObjects = new ArrayList<>();
	private ArrayList<SearchObject> autoSearches = new ArrayList<>();
	private ArrayList<SearchObject> jobSearches = new ArrayList<>();
	private LayoutInflater inflater;
	public Context context;
	/**
	 * One of "Auto", "Job" or "Home"; every switch below picks its list from this value, and an
	 * unmatched value gives a count of 0 and a null item.
	 */
	private String mCurrentVertical;

	private String argument = "";
	/**
	 * Holds the text of the most recent header bound by getHeaderView; the row setup methods only
	 * log it.
	 */
	private String headerType = "";
	/**
	 * When set before rows are bound, getView attaches a Done-key listener to this field.
	 */
	public EditText search;

	public SearchAdapter(Context context) {
		inflater = LayoutInflater.from(context);

		// The three flags are tested in order with no else, so when several are set the last match
		// wins: Home over Job over Auto.
		if (SharedVariables.isAuto)
			mCurrentVertical = "Auto";
		if (SharedVariables.isJob)
			mCurrentVertical = "Job";
		if (SharedVariables.isHome)
			mCurrentVertical = "Home";

		try
		{
			switch (mCurrentVertical)
			{
				case "Auto":
					// Saved searches come first and recent ones are appended to the same returned
					// list, so saved rows precede recent rows, which keeps rows with the same
					// saved flag together for their headers.
					autoSearches = FavoriteDBHandler.getSavedSearches(mCurrentVertical);
					autoSearches.addAll(FavoriteDBHandler.getRecentSearches(mCurrentVertical));
					break;

				case "Job":
					jobSearches = FavoriteDBHandler.getSavedSearches(mCurrentVertical);
					jobSearches.addAll(FavoriteDBHandler.getRecentSearches(mCurrentVertical));
					break;

				case "Home":
					// Home reads saved and recent rows in a single call rather than concatenating
					// two lists.
					searchObjects = FavoriteDBHandler.getAllSearches(mCurrentVertical);
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Changes only which list is read; nothing is reloaded, so switching to a vertical not loaded
	 * in the constructor shows its initially empty list, e.g. built as Home then set to "Auto"
	 * gives getCount() == 0.
	 */
	public void setmCurrentVertical(String vertical)
	{
		mCurrentVertical = vertical;
	}

	@Override
	public int getCount() {
		int _count = 0;
		switch (mCurrentVertical)
		{
			case "Auto":
				_count = autoSearches.size();
				break;
			case "Job":
				_count = jobSearches.size();
				break;
			case "Home":
				_count = searchObjects.size();
				break;
		}
		return _count;
	}

	@Override
	public Object getItem(int position) {
		Object _object = null;
		switch (mCurrentVertical)
		{
			case "Auto":
				_object = autoSearches.get(position);
				break;
			case "Job":
				_object = jobSearches.get(position);
				break;
			case "Home":
				_object = searchObjects.get(position);
				break;
		}
		return _object;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they are not stable across list changes.
		return position;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Standard holder pattern: the inflated row keeps its child views in its tag so recycled
        // rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_list_item, parent,
					false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.search_params = (TextView) convertView.findViewById(R.id.search_params);
			holder.search_container = (LinearLayout)convertView.findViewById(R.id.search_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		if (search != null)
		{
			// The listener is replaced on every row bind; on the Done action it keeps the trimmed
			// text in argument and invalidates the list, returning true to consume the key, while
			// other actions return false and fall through to default handling.
			search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						Log.d("D", "searchAdapterDebug in onEditorAction, actionId == EditorInfo.IME_ACTION_DONE");
						argument = search.getText().toString().trim();
						notifyDataSetInvalidated();
						return true;
					}
					return false;
				}
			});
		}

		// Dispatches binding to the setup method for the current vertical; an unmatched vertical
		// leaves the row's previous content in place.
		switch (mCurrentVertical)
		{
			case "Auto":
				Log.d("D", "searchAdapterDebug getView mCurrentVertical = Auto");
				setupAutoListings(holder, position);
				break;

			case "Job":
				Log.d("D", "searchAdapterDebug getView mCurrentVertical = Job");
				setupJobListings(holder, position);
				break;

			case "Home":
				Log.d("D", "searchAdapterDebug getView mCurrentVertical = Home");
				setupRealEstateListings(holder, position);
				break;
		}

		notifyDataSetChanged();

		return convertView;
    }

	/**
	 * Titles a job row with its URL-decoded "term", or "All Jobs" without one, then summarizes the
	 * remaining parameters, skipping paging, sorting, term and location keys.
	 */
	private void setupJobListings(ViewHolder holder, final int position)
	{
		Log.d("D", "searchAdapterDebug inside setupJobListings headerType = " + headerType);
		Log.d("D", "searchAdapterDebug inside setupJobListings position = " + position);

		if (jobSearches != null)
		{
			// Copied into a final local so the click listener created below can capture it.
			final int FINALPOSITION = position;
			try
			{
				if (jobSearches.get(FINALPOSITION).getmParams().containsKey("term"))
				{
					try {
						holder.text.setText(URLDecoder.decode(jobSearches.get(FINALPOSITION).getmParams().get("term"), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						Log.d("D", "SearchAdapter setupJobListings failed to set term");
					}
				}
				else
				{
					holder.text.setText("All Jobs");
				}

				String _params = "";
				Set<String> _keys = jobSearches.get(FINALPOSITION).getmParams().keySet();
				for (Iterator<String> it = _keys.iterator(); it.hasNext();) {
					String _key = it.next();
					if (! _key.equals("sort")
							&& ! _key.equals("start")
							&& ! _key.equals("rows")
							&& ! _key.equals("term")
							&& ! _key.equals("location"))
					{
						// These five keys appear as their value only; other keys appear as "value
						// key".
						if (_key.equals("jobType") || _key.equals("jobStatus") ||  _key.equals("state") ||  _key.equals("area") || _key.equals("dateCreated"))
						{
							String _value = URLDecoder.decode(jobSearches.get(FINALPOSITION).getmParams().get(_key), "UTF-8");
							switch (_key)
							{
								case "jobType":
									// Numeric job type codes map to labels, e.g. "2" becomes
									// "Temporary"; any other value passes through decoded and
									// unchanged.
									switch (_value)
									{
										case "1":
											_value = "Permanent";
											break;
										case "2":
											_value = "Temporary";
											break;
										case "3":
											_value = "Internship";
											break;
									}
									break;
								case "jobStatus":
									switch (_value)
									{
										case "fulltime":
											_value = "Full Time";
											break;
										case "parttime":
											_value = "Part Time";
											break;
									}
									break;
								case "dateCreated":
									// stored as yyyyMMdd, shown as MM/dd/yyyy
									_value = jobSearches.get(FINALPOSITION).getmParams().get(_key);
									// Reorders an eight-character value, e.g. "abcdefgh" becomes
									// "ef/gh/abcd"; a value under six characters throws, and the
									// outer catch then leaves the row only partly bound.
									_value = _value.substring(4, 6) + "/" + _value.substring(6) + "/" + _value.substring(0, 4);
									break;
							}
							_params = _params.concat(_value + " | ");
						}
						else
						{
							// For example key "salary" with value "50000" adds "50000 salary | ".
							_params = _params.concat(URLDecoder.decode(jobSearches.get(FINALPOSITION).getmParams().get(_key), "UTF-8") + " " + _key + " | ");
						}
					}
				}

				if (_params.length() > 0)
				{
					// Cuts at the last "|", so "Temporary | Full Time | " becomes "Temporary |
					// Full Time " with its trailing space kept; the parent layout is hidden when
					// nothing was collected.
					_params = _params.substring(0, _params.lastIndexOf("|"));
					((LinearLayout)holder.search_container.getParent()).setVisibility(View.VISIBLE);
				}
				else
					((LinearLayout)holder.search_container.getParent()).setVisibility(View.GONE);

				Log.d("D", "searchAdapterDebug Params = " + _params);

				holder.search_params.setText(_params);
				holder.search_container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chosen search is handed over through this shared static rather than
						// through the intent extras.
						SharedVariables.currentVerticalQuery = jobSearches.get(FINALPOSITION);
						Log.d("D", "FINALPOSITION: " + FINALPOSITION);
						Intent startResults = new Intent(VerticalsSearch.context, VerticalsResults.class);
						Bundle b = new Bundle();
						b.putString("verticalType", "Job");
						b.putString("searchMode", "searchModeSaved");
						startResults.putExtras(b);
						startResults.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						Intent returnIntent = new Intent();
						returnIntent.putExtra("MESSAGE", "searchModeNormal");
						((Activity) VerticalsSearch.context).setResult(2, returnIntent);
						((Activity) VerticalsSearch.context).finish();
					}
				});
			}
			catch (Exception e)
			{
				// Any failure while binding, such as a position beyond the list or a missing
				// parameter value, is only logged and the row keeps what was set before the
				// failure.
				Log.d("D", "searchAdapterDebug issue with searches in getView");
			}
		}
	}

	/**
	 * Same layout as the job rows, but "location" is listed in the summary and values are shown
	 * raw, without URL decoding or code-to-label mapping.
	 */
	private void setupAutoListings(ViewHolder holder, final int position)
	{
		Log.d("D", "searchAdapterDebug inside setupAutoListings headerType = " + headerType);
		Log.d("D", "searchAdapterDebug inside setupAutoListings position = " + position);

		if (autoSearches != null)
		{
			final int FINALPOSITION = position;
			try
			{
				if (autoSearches.get(FINALPOSITION).getmParams().containsKey("term"))
				{
					try {
						holder.text.setText(URLDecoder.decode(autoSearches.get(FINALPOSITION).getmParams().get("term"), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						Log.d("D", "SearchAdapter setupAutoListings failed to set term");
					}
				}
				else
				{
					holder.text.setText("All Vehicles");
				}

				String _params = "";
				Set<String> _keys = autoSearches.get(FINALPOSITION).getmParams().keySet();
				for (Iterator<String> it = _keys.iterator(); it.hasNext();) {
					String _key = it.next();
					if (! _key.equals("sort")
							&& ! _key.equals("start")
							&& ! _key.equals("rows")
							&& ! _key.equals("term"))
					{
						// Each kept key adds "value key | ", e.g. value "2015" for key "year" adds
						// "2015 year | ".
						_params = _params.concat(autoSearches.get(FINALPOSITION).getmParams().get(_key) + " " + _key + " | ");
					}
				}

				if (_params.length() > 0)
				{
					_params = _params.substring(0, _params.lastIndexOf("|"));
					((LinearLayout)holder.search_container.getParent()).setVisibility(View.VISIBLE);
				}
				else
				{
					((LinearLayout)holder.search_container.getParent()).setVisibility(View.GONE);
				}

				Log.d("D", "searchAdapterDebug Params = " + _params);

				holder.search_params.setText(_params);
				holder.search_container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedVariables.currentVerticalQuery = autoSearches.get(FINALPOSITION);
						Intent startResults = new Intent(VerticalsSearch.context, VerticalsResults.class);
						Bundle b = new Bundle();
						b.putString("verticalType", "Auto");
						b.putString("searchMode", "searchModeSaved");
						startResults.putExtras(b);
						startResults.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						Intent returnIntent = new Intent();
						returnIntent.putExtra("MESSAGE", "searchModeNormal");
						((Activity) VerticalsSearch.context).setResult(2, returnIntent);
						((Activity) VerticalsSearch.context).finish();
					}
				});
			}
			catch (Exception e)
			{
				Log.d("D", "searchAdapterDebug issue with searches in getView");
			}
		}
		else
		{
			// A null list hides the whole row by hiding the container's parent.
			LinearLayout v = (LinearLayout)holder.search_container.getParent();
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Titles a home row with its decoded "term", or "Latest Properties" without one; unlike the
	 * other verticals the summary keeps its trailing " | " and the row's visibility is never
	 * changed.
	 */
	private void setupRealEstateListings(ViewHolder holder, final int position)
	{
		try
		{
			Log.d("D", "Start Results activity searchObjects size = " + searchObjects.size());
			Log.d("D", "Start Results activity searchObjects.get(position).getmParams() = " + searchObjects.get(position).getmParams());

			if (searchObjects.get(position).getmParams().containsKey("term"))
			{
				try {
					holder.text.setText(URLDecoder.decode(searchObjects.get(position).getmParams().get("term"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else
			{
				holder.text.setText("Latest Properties");
			}

			String _params = "";
			Set<String> _keys = searchObjects.get(position).getmParams().keySet();
			for (Iterator<String> it = _keys.iterator(); it.hasNext();) {
				String _key = it.next();
				if (! _key.equals("sort")
						&& ! _key.equals("start")
						&& ! _key.equals("rows")
						&& ! _key.equals("term"))
				{
					Log.d("D", "searchAdapterDebug searchObjects.get(position) 1 = " + searchObjects.get(position).getmParams().get(_key));
					_params = _params.concat(searchObjects.get(position).getmParams().get(_key) + " " + _key + " | ");
				}
				Log.d("D", "searchAdapterDebug searchObjects.get(position) 2 = " + searchObjects.get(position).getmParams().get(_key));
			}
			holder.search_params.setText(_params);
			holder.search_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("D", "Start Results activity with the following: " + searchObjects.get(position).getmParams().toString());
					Intent startResults = new Intent(VerticalsSearch.context, VerticalsResults.class);

					Bundle b = new Bundle();
					b.putString("verticalType", "Home");
					b.putString("searchMode", "searchModeSaved");
					startResults.putExtras(b);

					// getAllSearches gives every row the car API's base URL; a home search runs
					// against the real-estate endpoint.
					searchObjects.get(position).setmBaseUrl(VerticalsResources.getResource(context, VerticalsResources.ActionsAvailable.REAL_ESTATE,
							VerticalsResources.ViewsAvailable.ENDPOINT, (HashMap<String, String>) ((Activity) context).getIntent().getSerializableExtra("indexItemExtra")));
					// Stored only after the base URL is replaced, so the shared query already
					// points at the real-estate endpoint.
					SharedVariables.currentVerticalQuery = searchObjects.get(position);
					startResults.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("MESSAGE", "searchModeNormal");
					((Activity) VerticalsSearch.context).setResult(2, returnIntent);
					((Activity) VerticalsSearch.context).finish();
				}
			});
		}
		catch (Exception e)
		{
			Log.d("D", "searchAdapterDebug issue in getView");
		}
	}

	/**
	 * Holds the single label of a recycled header view.
	 */
	private class HeaderViewHolder {
		TextView text;
	}

	/**
	 * Holds the title, parameter summary and clickable container of a recycled row.
	 */
	private class ViewHolder {
		TextView text;
		TextView search_params;
		LinearLayout search_container;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.search_list_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		Log.d("D", "searchAdapterDebug getHeaderView() mCurrentVertical = " + mCurrentVertical);
		Log.d("D", "searchAdapterDebug getHeaderView() position = " + position);
		// The header shows the saved flag as text; a bad position or null item is caught and the
		// recycled header keeps its old text.
		try {
			String headerText = "";
			switch (mCurrentVertical)
			{
				case "Auto":
					headerText = "" + autoSearches.get(position).getmIsSaved();
					break;
				case "Job":
					headerText = "" + jobSearches.get(position).getmIsSaved();
					break;
				case "Home":
					headerText = "" + searchObjects.get(position).getmIsSaved();
					break;
				// Any vertical other than the three listed falls back to the Home list.
				default:
					headerText = "" + searchObjects.get(position).getmIsSaved();
			}
			headerType = headerText;
			holder.text.setText(headerText);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// headers are grouped by the first character of the saved flag
		try
		{
			switch (mCurrentVertical)
			{
				case "Auto":
					return autoSearches.get(position).getmIsSaved().charAt(0);
				case "Job":
					return jobSearches.get(position).getmIsSaved().charAt(0);
				case "Home":
					return searchObjects.get(position).getmIsSaved().charAt(0);
				default:
					return searchObjects.get(position).getmIsSaved().charAt(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
}
