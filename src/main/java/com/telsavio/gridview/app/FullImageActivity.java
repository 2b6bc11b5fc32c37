/*
 * Shows a full-screen pager of gallery images or videos. onCreate reads "position" and a JSON
 * array string "galleryJSON" from the intent. It builds one GalleryItem per array element, filling
 * in defaults for missing optional keys, and hands the list to ImageViewPagerAdapter. If parsing
 * hits a JSONException or NullPointerException, one item built from the TileItem at position in
 * SharedVariables.itemRef2 is appended. Any other exception keeps only the items parsed so far.
 * onDestroy deletes each path in the static pathsToDelete list, which onCreate resets to empty.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.model.TileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullImageActivity extends ActionBarActivity {
	
	
	/**
	 * Comes from the intent. It is the adapter's start page and the index of the fallback
	 * TileItem.
	 */
	int position;
	File ext;
	/**
	 * Static, so every instance shares it; each onCreate replaces it with an empty list.
	 */
	static ArrayList<String> pathsToDelete;
	String[] contents;
	File targetDirectory;
	AQuery aq;
	SharedPreferences prefs;
	boolean isTablet;
	Context mContext;
	String galleryJSON = "";
	HashMap<String, String> hm2 = new HashMap<String, String>();
	ArrayList<GalleryItem> galleryItemList = new ArrayList<GalleryItem>();
	final Context mContext2 = null;
	public static void animateGallery(Animation animation) {
		
		
	}

	ViewPager viewPager;
	PagerAdapter adapter;

	
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image);
		// Read only by the fallback branches, which need an item at position in this list.
		ArrayList<TileItem> GI = SharedVariables.itemRef2;
		

		Intent i = getIntent();
		// The intent must carry extras; if the "position" key is absent, getInt returns 0.
		position = i.getExtras().getInt("position");
		ext = Environment.getExternalStorageDirectory();

		pathsToDelete = new ArrayList<String>();

		prefs = getSharedPreferences("enter2", Context.MODE_PRIVATE);
		aq = new AQuery(this);
        mContext = this;
        isTablet = SharedFunctions.isTablet(mContext);

		final ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.hide();
		}
		
		ImageView Back = (ImageView) findViewById(R.id.closeButton);

		if (Back != null) {
			Back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}

		// If the extra is missing, this is null.
		galleryJSON = i.getExtras().getString("galleryJSON");
		Log.d("D", "124578 gallery JSOn = " + galleryJSON);
		try {
			JSONArray galleries = new JSONArray(galleryJSON);
			Log.d("D", "124578 json array = " + galleries);
			for (int n = 0; n < galleries.length(); n++) {
				String imageString = galleries.getString(n);
				Log.d("D", "124578 imageTitle = " + imageString);

				// Each element is re-parsed as a JSON object from its string form.
				JSONObject stringObj = new JSONObject(imageString);

				// Title, Desc, Caption and URL are required; a missing key throws JSONException
				// and leads to the fallback item.
				String titleString = stringObj.getString("Title");
				String descString = stringObj.getString("Desc");
				String captionString = stringObj.getString("Caption");
				// An empty Caption takes the Desc text instead.
				if (captionString.length() <= 0) {
					captionString = descString;
				}

				String urlString = stringObj.getString("URL");

				// Optional keys default to type "jpg", action "image" and empty preview and
				// thumbnail values.
				String type;
				if (stringObj.has("Type")) {
					type = stringObj.getString("Type");
				} else {
					type = "jpg";
				}

				String Action;
				if (stringObj.has("Action")) {
					Action = stringObj.getString("Action");
				} else {
					Action = "image";
				}

				String PreviewImage;
				if (stringObj.has("PreviewImage")) {
					PreviewImage = stringObj.getString("PreviewImage");
				} else {
					PreviewImage = "";
				}

				String PreviewText;
				if (stringObj.has("PreviewText")) {
					PreviewText = stringObj.getString("PreviewText");
				} else {
					PreviewText = "";
				}

				String PreviewTextColor;
				if (stringObj.has("PreviewTextColor")) {
					PreviewTextColor = stringObj.getString("PreviewTextColor");
				} else {
					PreviewTextColor = "";
				}

				String Thumbnail;
				if (stringObj.has("thumbnail")) {
					Thumbnail = stringObj.getString("thumbnail");
				} else {
					Thumbnail = "";
				}
				// Any URL containing ".mp4", such as "clip.mp4?x=1", overrides Action with
				// "videoStream".
				if(!urlString.equals("") && urlString.contains(".mp4")){
					Action = "videoStream";
				}
				GalleryItem galItem = new GalleryItem(titleString, descString, captionString, urlString, type, Action,
						PreviewImage, PreviewText, PreviewTextColor, Thumbnail);

				galleryItemList.add(galItem);

				Log.d("D", "124578 n = " + n + " Title = " + titleString + " Desc = " + descString + " Caption = "
						+ captionString + " URL = " + urlString + " Thumbnail = " + Thumbnail + " Action = " + Action);

			}

		} catch (JSONException e) {
			// Items added before the failing element stay in the list, and the fallback item is
			// appended after them.
			Log.d("D", "124578 json exception  = " + e.getMessage());
            String previewImage = "";
            String PreviewText = "";
            String PreviewTextColor = "";
            String Thumbnail = "";
            String titleString = GI.get(position).getTitle();
            String descString = "";
            String captionString = GI.get(position).getByline();
            String urlString = GI.get(position).getImage();

            String type = "jpg";
            String action = "image";
            GalleryItem galItem = new GalleryItem(titleString, descString, captionString, urlString, type, action,
                    previewImage, PreviewText, PreviewTextColor, Thumbnail);
            galleryItemList.add(galItem);

            String image = "";
            image = GI.get(position).getImage();
            

		}catch (NullPointerException npe) {
            Log.d("D", "124578 npe exception  = " + npe.getMessage());
            String previewImage = "";
            String PreviewText = "";
            String PreviewTextColor = "";
            String Thumbnail = "";
            String titleString = GI.get(position).getTitle();
            String descString = "";
            String captionString = GI.get(position).getByline();
            String urlString = GI.get(position).getImage();

            String type = "jpg";
            String action = "image";
            GalleryItem galItem = new GalleryItem(titleString, descString, captionString, urlString, type, action,
                    previewImage, PreviewText, PreviewTextColor, Thumbnail);
            galleryItemList.add(galItem);

            String image = "";
            image = GI.get(position).getImage();
            

		}catch (Exception e) {
			// Other exceptions are only logged, leaving the list as parsed so far, possibly empty.
			Log.d("D", "124578 regular exception  = " + e.getMessage());
		}
		LinearLayout galleryButtons = (LinearLayout) findViewById(R.id.galleryButtons);

		Log.d("D", "124578 1");

		viewPager = (ViewPager) findViewById(R.id.pager);

		Log.d("D", "124578 2");
		// The adapter receives the items, the button bar and the start position.
		adapter = new ImageViewPagerAdapter(FullImageActivity.this, galleryItemList, galleryButtons, position);

		Log.d("D", "124578 3");
		viewPager.setAdapter(adapter);

		Log.d("D", "124578 4");
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		Log.d("D", "124578 5");

		// action bar close icon rounded rectangle
		 ImageView iv = (ImageView) findViewById(R.id.closeButton);
		 // The close button's background must be a GradientDrawable shape for this cast.
		 GradientDrawable bgShape = (GradientDrawable)
		 iv.getBackground();
		 bgShape.setColor(getResources().getColor(R.color.default_gray));

		 // black close icon
		 ColorFilter filter = new LightingColorFilter(Color.BLACK,
		 Color.parseColor("#000000"));
		 Drawable img =
		 getResources().getDrawable(R.drawable.menu_x_new_big);
		 
		 img.setColorFilter(filter);
		 iv.setImageDrawable(img);
	}

	/**
	 * Deletes each listed path that still exists when the activity is destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();

		for (String s : pathsToDelete) {
			File f = new File(s);
			if (f.exists())
				f.delete();
		}
	}
}
