package com.telsavio.gridview.app.module.externalservices.base.filters;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseActivity;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.FilterCallback;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.BooleanFilter;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.Filter;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.MultiSelectFilter;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.NumericFilterView;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.SelectFilter;
import com.telsavio.gridview.app.module.externalservices.base.filters.views.TextFilterView;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is an activity that handle everything dealing to filter a selection of items of a list.
 * The parameters ({@code Serializable extraFilterParams} and {@code String extraConfigJson}) are passed on by the caller that starts this activity.
 */
public class FilterActivity extends BaseActivity
{
	private LinearLayout llyFilters;
	private List<Filter> filters;
	private String jsonConfig;
	private HashMap<String, String> params;

	@Override protected void loadLogo(ImageView logo)
	{
		if (logo != null) Picasso.with(getApplicationContext()).load(R.drawable.text_banner).into(logo);
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		llyFilters = (LinearLayout) findViewById(R.id.llyFilters);

		if (getIntent() != null)
		{
			// Both extras may be absent; params then stays null and is still handed to every
			// filter's setValue.
			params = (HashMap<String, String>) getIntent().getSerializableExtra("extraFilterParams");
			jsonConfig = getIntent().getStringExtra("extraConfigJson");
		}

		try
		{
			// With no buildable filter the activity closes, but onCreate still runs to the end, so
			// the toolbar is wired either way.
			if (!initActivity(jsonConfig))
			{
				finish();
			}
			else
			{
				loadFilterIntoList();
			}
		}
		catch (Exception e)
		{
			// A malformed config leaves filters partly built and never added to the layout; the
			// activity closes.
			e.printStackTrace();
			finish();
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		imgLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
		loadLogo(imgLogo);

		ImageButton btnBack = (ImageButton) toolbar.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		ImageButton btnSearch = (ImageButton) toolbar.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				searchAction();
			}
		});

		btnSearch.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override public boolean onLongClick(View v)
			{
				displayToast(R.string.btn_search);
				// Returning true consumes the long press so the search click does not also fire.
				return true;
			}
		});

		ImageButton btnReset = (ImageButton) toolbar.findViewById(R.id.btnReset);
		btnReset.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				resetFilters();
			}
		});

		btnReset.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override public boolean onLongClick(View v)
			{
				displayToast(R.string.btn_reset_search);
				return true;
			}
		});
	}

	/**
	 * Returns the current filter parameters as the search result and closes the activity.
	 */
	private void searchAction()
	{
		Intent searchResult = new Intent();
		// The caller reads the chosen parameters as a HashMap from the "searchSelected" extra.
		searchResult.putExtra("searchSelected", getUrlParams());
		setResult(RESULT_OK, searchResult);
		finish();
	}

	/**
	 * Closes the activity without returning a search.
	 */
	@Override public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Process a hashMap with all ours params and values that will be passed through url after results of a new filter operation.
	 *
	 * @return An hashMap of the type <String, String>. The keys are the url parameter names, and values contains the value of the corresponding param.
	 */
	private HashMap<String, String> getUrlParams()
	{
		HashMap<String, String> params = new HashMap<>();
		if (this.filters != null)
		{
			for (Filter f : this.filters)
			{
				String param = f.getUrlKeyAndValue();
				if (!StringUtils.isStringNullOrEmpty(param))
				{
					// Only "key=value" with exactly one separator is kept: "q=rss" gives q to rss,
					// while "q=" or "a=b=c" are dropped. A later filter with the same key
					// overwrites an earlier one.
					String[] splittedParam = param.split("=");
					if (splittedParam.length == 2)
						params.put(splittedParam[0], splittedParam[1]);
				}
			}
		}
		return params;
	}

	/**
	 * This method is use to load the view of every filter and display them into a vertical linear layout.
	 */
	public void loadFilterIntoList()
	{
		// Called only after initActivity returned true, so filters holds at least one entry.
		for (Filter f : filters)
			llyFilters.addView(f.getView());
	}

	/**
	 * Depending on the string value passed on, this method will determine if it can build all filters.
	 *
	 * @return true if at least one filter was built.
	 */
	public boolean initActivity(String json) throws Exception
	{
		boolean result = false;
		// Replaced first so a repeated call does not append to earlier filters.
		this.filters = new ArrayList<>();
		if (StringUtils.isJson(json))
		{
			JSONObject root = new JSONObject(json);

			// A missing or null "filters" key builds nothing, so the result is false.
			if (!root.isNull("filters"))
			{
				JSONArray filterArray = root.getJSONArray("filters");
				for (int i = 0; i < filterArray.length(); ++i)
				{
					JSONObject child = filterArray.getJSONObject(i);
					// Entries without "type" are skipped silently.
					if (child.has("type"))
					{
						Filter filter;
						switch (child.getString("type"))
						{
							case "text":
								// Only an explicit "text" filter submits the search from the
								// keyboard search key; the other types get no callback.
								filter = new TextFilterView(this, child, new FilterCallback()
								{
									@Override public void onEvent(Event event, Object value)
									{
										if (Event.SEARCH == event)
											searchAction();
									}
								});
								break;
							case "numeric":
								filter = new NumericFilterView(this, child, null);
								break;
							case "boolean":
								filter = new BooleanFilter(this, child, null);
								break;
							case "select":
								filter = new SelectFilter(this, child, null);
								break;
							case "multiselect":
								filter = new MultiSelectFilter(this, child, null);
								break;

							// Unknown types fall back to a text filter, which does not submit on
							// keyboard search.
							default:
								filter = new TextFilterView(this, child, null);
						}

						// Each filter restores its value from the caller's params before it is
						// listed.
						filter.setValue(params);
						filters.add(filter);
					}
				}
			}
		}

		if (filters.size() > 0)
		{
			result = true;
		}

		return result;
	}

	/**
	 * Reset all values of all filters of this view
	 */
	private void resetFilters()
	{
		// Only clears filter values; nothing goes back to the caller until search or back is
		// pressed.
		for (Filter f : filters)
			f.reset();
	}
}
