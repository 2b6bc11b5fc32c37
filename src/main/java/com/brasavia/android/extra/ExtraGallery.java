/*
 * Shows a gallery of images from a JSON array passed in the launching intent, with a main image
 * strip, a thumbnail strip, a caption and an "n/total" counter. onCreate builds the media
 * repository, attaches adapters to both strips and shows the first entry with the thumbnail strip
 * collapsed. Tapping a thumbnail selects it in the main strip and refreshes the caption and
 * counter. Selecting in the main strip refreshes only the caption and counter. The open and close
 * handlers move the split between sections by changing layout weights.
 */
package com.brasavia.android.extra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ExtraGallery extends Activity {
	
	private GalleryMediaRepository _galleryMediaRepository;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);

        // Extract json
        String json = getIntent().getStringExtra("json");
        Log.d("D","mediaDebug with json = "+json);

        // Extract local Storage Path
        String localStoragePath = getIntent().getStringExtra("localStoragePath");

        // Without a json extra nothing is set up and _galleryMediaRepository stays null.
        if (json != null) {
        	JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(json);
	        	_galleryMediaRepository = GalleryMediaRepositoryFactory.createOn(jsonArray,localStoragePath);

	        	// Initialize the active image and currently visible thumbnail
                GalleryMedia galleryMedia = _galleryMediaRepository.media(0);
	    		// Both strips get adapters before updateImage sets the selection in the main one.
	    		initThumbGallery();
                initGallery();
	   		 	updateImage(galleryMedia);
	   		 	updateCaption(galleryMedia);
                updateImageNumber(galleryMedia);

                // Initialize thumb layout scheme
    	        invisibleOpenThumbLayout();
    	        onCloseThumbLayout(null);
			} catch (JSONException e) {
				e.printStackTrace();
			}  catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Enable triggers
		SharedVariables.shouldSetTriggerFlag = true;
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CustomGallery thumbGallery = (CustomGallery) findViewById(R.id.thumb_gallery_view);
		DisplayMetrics displaymetrics = new DisplayMetrics();
        // Uses the BrasaVia window's metrics so the margin follows the new screen width.
        BrasaVia.getInstance().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) thumbGallery.getLayoutParams();
        // The left margin is minus half the screen width, e.g. a 1080-pixel-wide display gives
        // -540; the other margins are kept.
        mlp.setMargins(	-(displaymetrics.widthPixels/2), 
        				mlp.topMargin, 
        				mlp.rightMargin, 
        				mlp.bottomMargin);	
    }
	
	/**
	 * Init the list view displaying thumbnails
	 */
	private void initThumbGallery() {
		
		CustomGallery thumbGallery = (CustomGallery) findViewById(R.id.thumb_gallery_view);
		
		// Set the spinning margin appropriately
		DisplayMetrics displaymetrics = new DisplayMetrics();
        // Uses this activity's own window metrics, unlike onConfigurationChanged.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) thumbGallery.getLayoutParams();
        mlp.setMargins(	-(displaymetrics.widthPixels/2), 
        				mlp.topMargin, 
        				mlp.rightMargin, 
        				mlp.bottomMargin);
        
		ImageAdapter thumbImageAdapter = new ImageAdapter(this, _galleryMediaRepository);
		// Puts this adapter in thumbnail mode; the main strip's adapter stays in its default mode.
		thumbImageAdapter.setAsThumbAdapter();
		thumbGallery.setAdapter(thumbImageAdapter);
		
		thumbGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> gallery, View aView,
					int position, long id) {
					// The position in the thumbnail strip indexes the repository directly.
					GalleryMedia galleryMedia = _galleryMediaRepository.media(position);
					updateImage(galleryMedia);
					updateCaption(galleryMedia);  
					updateImageNumber(galleryMedia);
			}
		});
	}
	
	private void initGallery() {
		CustomGallery imageGallery = (CustomGallery) findViewById(R.id.image_gallery_view);
		ImageAdapter imageAdapter = new ImageAdapter(this, _galleryMediaRepository);
		imageGallery.setAdapter(imageAdapter);
		
		imageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// updateImage is not called here since the main strip already shows the selected item.
			public void onItemSelected(AdapterView<?> gallery, View aView, int position,long id) {
				GalleryMedia galleryMedia = _galleryMediaRepository.media(position);
				updateCaption(galleryMedia);
                updateImageNumber(galleryMedia);
			}

			// With nothing selected, the first entry is selected and shown.
			public void onNothingSelected(AdapterView<?> gallery) {
				GalleryMedia galleryMedia = _galleryMediaRepository.media(0);
				updateImage(galleryMedia);
				updateCaption(galleryMedia);
                updateImageNumber(galleryMedia);
			}
		});
	}
	
	/**
	 * Select the given media in the main image gallery
	 * @param galleryMedia The media to show as active image.
	 */
	private void updateImage(GalleryMedia galleryMedia) {
		Gallery imageGallery = (Gallery) findViewById(R.id.image_gallery_view);

		// Falls back to index 1 if position() is not a number; position() normally holds the index
		// given to GalleryMedia, e.g. "0" selects the first item.
		int position = 1;
		try {
			position = Integer.valueOf(galleryMedia.position());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        imageGallery.setSelection(position);
	}
	
	private void updateCaption(GalleryMedia galleryMedia) {
		TextView captionText = (TextView) findViewById(R.id.caption_text);
		String caption = galleryMedia.caption();
		// The caption is rendered as HTML, so tags in hd_summary become formatting.
		captionText.setText(Html.fromHtml(caption));
	}

	private void updateImageNumber(GalleryMedia galleryMedia) {
		TextView imageNumberView = (TextView) findViewById(R.id.image_number_text);
        // An entry at index 2 in a repository of 5 shows "3/5".
        StringBuffer imageNumber = new StringBuffer();
        imageNumber.append(galleryMedia.imageNumber());
        imageNumber.append("/");
		imageNumber.append(_galleryMediaRepository.size());
		imageNumberView.setText(imageNumber.toString());
	}
	
	/**
	 * Collapsed scheme: each section gets height 0 and a weight, so space splits as thumbnails 0,
	 * image 9, caption 1, giving the image nine tenths of the height. The open button is made
	 * visible.
	 */
	public void onCloseThumbLayout(View aView){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.thumb_relative_layout);
        layoutParams.weight = 0;
        relativeLayout.setLayoutParams(layoutParams);
        
        LinearLayout.LayoutParams layoutImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        RelativeLayout relativeLayoutImage = (RelativeLayout) findViewById(R.id.image_relative_layout);
        layoutImageParams.weight = 9;
        relativeLayoutImage.setLayoutParams(layoutImageParams);

        LinearLayout.LayoutParams layoutCaptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        RelativeLayout relativeLayoutCaption = (RelativeLayout) findViewById(R.id.caption_layout);
        layoutCaptionParams.weight = 1;
        relativeLayoutCaption.setLayoutParams(layoutCaptionParams);

        ImageButton imageButton = (ImageButton) findViewById(R.id.thumb_open);
        imageButton.setVisibility(View.VISIBLE);
        
	}
	
	public void onOpenThumbLayout(View aView){
		// Set layout scheme
		LinearLayout.LayoutParams layoutThumbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        RelativeLayout relativeLayoutThumb = (RelativeLayout) findViewById(R.id.thumb_relative_layout);
        layoutThumbParams.weight = 2;
        relativeLayoutThumb.setLayoutParams(layoutThumbParams);
        
        LinearLayout.LayoutParams layoutCaptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        RelativeLayout relativeLayoutCaption = (RelativeLayout) findViewById(R.id.caption_layout);
        layoutCaptionParams.weight = 1;
        relativeLayoutCaption.setLayoutParams(layoutCaptionParams);

        LinearLayout.LayoutParams layoutImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        RelativeLayout relativeLayoutImage = (RelativeLayout) findViewById(R.id.image_relative_layout);
        layoutImageParams.weight = 7;
        relativeLayoutImage.setLayoutParams(layoutImageParams);
        
        invisibleOpenThumbLayout();
	}
	
	private void invisibleOpenThumbLayout(){
        ImageButton imageButton = (ImageButton) findViewById(R.id.thumb_open);
        imageButton.setVisibility(View.INVISIBLE);
	}
	
	public void onClose(View aView){
		// Calls the inherited back handling, which closes the gallery as the back key would.
		super.onBackPressed();
	}
}
