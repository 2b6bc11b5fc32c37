/*
 * Shows a list of search strings, each row with a star that marks it as a favorite. getView sets
 * the row text from the adapter's items and the star from a DBHandler lookup. A tap on the star
 * reads the current state, saves or deletes the entry through DBHandler under layoutType, then
 * redraws the star from a fresh lookup.
 */
package com.telsavio.gridview.app.module.externalservices.base.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.utils.DBHandler;

import java.util.List;

public class SearchesAdapter extends ArrayAdapter<String>
{
	/**
	 * Read at the same position as the displayed item, so it must hold at least as many entries as
	 * the adapter; its values, not the shown text, are what get saved and looked up.
	 */
	private List<String> srcListFromDb;
	private String layoutType;

	public SearchesAdapter(@NonNull Context context, @NonNull List<String> objects, List<String> srcListFromDb, String layoutType)
	{
		// Resource id 0 because getView inflates its own row layout.
		super(context, 0, objects);
		this.srcListFromDb = srcListFromDb;
		this.layoutType = layoutType;
	}

	@Override public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_searches_list, null);
		}

		TextView txvSearch = (TextView) convertView.findViewById(R.id.txv_search);
		txvSearch.setText(getItem(position));

		ImageView imgStar = (ImageView) convertView.findViewById(R.id.img_star);
		changeFavoriteIcon(imgStar, itemIsFavorite(srcListFromDb.get(position)));

		imgStar.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The state is read again at tap time rather than captured when the row was drawn,
				// so each tap toggles.
				boolean isFavorite = itemIsFavorite(srcListFromDb.get(position));
				if (isFavorite)
				{
					deleteFavorite(srcListFromDb.get(position));
				}
				else
				{
					saveFavorite(srcListFromDb.get(position));
				}

				changeFavoriteIcon(v, itemIsFavorite(srcListFromDb.get(position)));
			}
		});

		return convertView;
	}

	private void changeFavoriteIcon(View v, boolean favorite)
	{
		if (v != null && v instanceof ImageView)
		{
			if (!favorite)
				((ImageView) v).setImageResource(R.drawable.ic_star_border_black_48dp);
			else
				((ImageView) v).setImageResource(R.drawable.ic_star_black_48dp);
		}
	}

	private void saveFavorite(String item)
	{
		if (DBHandler.getInstance() != null)
		{
			DBHandler.getInstance().putSearch(layoutType, item);
		}
	}

	private void deleteFavorite(String item)
	{
		if (DBHandler.getInstance() != null)
		{
			DBHandler.getInstance().deleteSearch(layoutType, item);
		}
	}

	private boolean itemIsFavorite(String item)
	{
		// With no DBHandler instance, every item counts as not favorite.
		return DBHandler.getInstance() != null && DBHandler.getInstance().searched(layoutType, item);
	}
}
