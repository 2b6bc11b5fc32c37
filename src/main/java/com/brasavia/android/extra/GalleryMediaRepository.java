package com.brasavia.android.extra;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Ordered list of gallery media, in the order of the source JSON array; an element that is not a
 * complete media object is left out.
 */
public class GalleryMediaRepository implements Iterable<GalleryMedia>
{
	private ArrayList<GalleryMedia> _galleryMediaList = new ArrayList<GalleryMedia>();
	private final String _localStoragePath;
	private String _galleryName;

	public GalleryMediaRepository(JSONArray aJSONArrayGallery, String anAbsolutePath, String aGalleryTitle)
	{
		_localStoragePath = anAbsolutePath;
		_galleryName = aGalleryTitle;
		
		// Runs after both fields are set because createGalleryMedia reads _localStoragePath and
		// _galleryName.
		initGallery(aJSONArrayGallery, anAbsolutePath);
	}

	private void initGallery(JSONArray aJSONArrayGallery, String anAbsolutePath)
	{
		// One entry per array element, in array order; an empty array gives an empty repository.
		for (int i = 0; i < aJSONArrayGallery.length(); i++)
		{
			GalleryMedia galleryMedia = createGalleryMedia(aJSONArrayGallery, i);
			if (galleryMedia == null)
			{
				continue;
			}
			Log.d("D", "mediaDebug in" + " initGallery with galleryMedia.imageFilePath " + galleryMedia.imageFilePath());
			Log.d("D", "mediaDebug in" + " initGallery with localStoragePath " + anAbsolutePath);
			_galleryMediaList.add(galleryMedia);
		}
	}

	/**
	 * The array index i becomes the media's position; returns null when element i is not a JSON
	 * object or lacks a media key.
	 */
	private GalleryMedia createGalleryMedia(JSONArray aJSONArrayGallery, int i)
	{
		GalleryMedia galleryMedia = null;

		try {
			galleryMedia = new GalleryMedia(aJSONArrayGallery.getJSONObject(i), _localStoragePath, i, _galleryName);
		} catch (JSONException | IllegalArgumentException e)
		{		
			e.printStackTrace();
		}
		return galleryMedia;
	}

	public GalleryMedia media(int aMediaIndex)
	{
		return _galleryMediaList.get(aMediaIndex);
	}

	public int size()
	{
		return _galleryMediaList.size();
	}

	public void add(GalleryMedia aGalleryMedia)
	{
		_galleryMediaList.add(aGalleryMedia);
	}

	@NonNull
	@Override
	public Iterator<GalleryMedia> iterator()
	{
		return _galleryMediaList.iterator();
	}
}
