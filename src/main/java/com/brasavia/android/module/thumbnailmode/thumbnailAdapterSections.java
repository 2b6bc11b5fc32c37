/*
 * Supplies a sticky-header grid of page thumbnails grouped into sections, where each grid item is
 * one MultiPageViews entry and each header is one ThumbnailSections entry. An item whose section
 * name is three spaces becomes an empty spacer; any other item shows either a left/right pair of
 * pages or one double-truck image. Bitmaps load through AQuery from the local file when it exists,
 * otherwise from the remote URL, and the load callbacks draw the image, align and fill the page
 * label and repaint the red selection highlight. Tapping a thumbnail runs closeThumbnailToPage,
 * which updates the BrasaVia singleton's state on the UI thread and then asks the page's
 * JavaScript to scroll to that page. getRowForSections gives the grid's row count for a given
 * column count.
 */
package com.brasavia.android.module.thumbnailmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.object.MultiPageViews;
import com.brasavia.android.module.object.PageThumbnail;
import com.brasavia.android.module.object.ThumbnailSections;
import com.brasavia.android.views.stickygrid.StickyGridHeadersBaseAdapter;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;
import java.util.ArrayList;

//Adapter for thumbnail view
public class thumbnailAdapterSections extends BaseAdapter implements StickyGridHeadersBaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Flat list of grid items in display order; position from getItem and getView indexes it
	 * directly, so every position passed in must be below its size.
	 */
	private ArrayList<MultiPageViews> mMultiPageViews;
	private Context mContext;
	/**
	 * One entry per sticky header, in header order; getNumHeaders, getCountForHeader and
	 * getHeaderView read it, and getCount scans it for a three-space section name.
	 */
	private ArrayList<ThumbnailSections> mthumbnailsSections;
	/**
	 * A single AQuery bound to the constructor's context, used for every image load in the
	 * adapter.
	 */
	private AQuery aq;

	/*
	 * Constructor
	 */
	thumbnailAdapterSections(Context context,
			ArrayList<ThumbnailSections> thumbnailsSections,
			ArrayList<MultiPageViews> multiPageViews) {
		this.mContext = context;
		this.mthumbnailsSections = thumbnailsSections;
		this.mMultiPageViews = multiPageViews;
		aq = new AQuery(context);
		mInflater = LayoutInflater.from(context);
	}

	/*
	 * Returns the number of the elements of the given adapter.
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The loop returns on the first section named exactly three spaces, so several such
		// sections still remove only one item; for example, 10 items with one or more such
		// sections give a count of 9, and 10 items without one give 10.
		int returnCount = 0;
		
		for (ThumbnailSections currentSection: mthumbnailsSections)
		{
			//empty section
			if ("   ".equals(currentSection.getmSectionName()))
			{
				//if there is an empty section, one item of mMultiPageViews
				//is left out of the count
				returnCount = mMultiPageViews.size() - 1;
				return returnCount;
				
			}
		}			
		
		returnCount = mMultiPageViews.size();
				
		return returnCount;
	}

	/*
	 * 
	 * Override method
	 */
	@Override
	public Object getItem(int position) {
		// No bounds check: position must lie within mMultiPageViews.
		return mMultiPageViews.get(position);
	}

	/*
	 * Override method
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * Method that returns view to adapter
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is never reused; each call inflates a fresh layout, so the holder set as a
		// tag below is not read back in this method.
		MultiPageViews multiPageView = mMultiPageViews.get(position);
		View tempView;
		
		//empty placeholder item that fills gaps between sections
		if (multiPageView.getSectionName().equals("   "))
		{
			tempView = mInflater.inflate(
					R.layout.empty_linear_layout, parent, false);			
		}
		else
		{		

		tempView = mInflater.inflate(
				R.layout.thumbnail_dual_item, parent, false);

		// The dual-item layout contains both the left/right pair and the double-truck parts, so
		// all are looked up and the branch below hides the set that does not apply.
		final ViewHolder holder = new ViewHolder();
		holder.thumbnailItemImage1 = (ImageView) tempView
				.findViewById(R.id.thumbnailItemImage1);
		holder.thumbnailItemText1 = (TextView) tempView
				.findViewById(R.id.thumbnailItemText1);
		holder.thumbnailItemBase1 = (LinearLayout) tempView
				.findViewById(R.id.thumbnailItemBase1);

		holder.thumbnailItemImage2 = (ImageView) tempView
				.findViewById(R.id.thumbnailItemImage2);
		holder.thumbnailItemText2 = (TextView) tempView
				.findViewById(R.id.thumbnailItemText2);
		holder.thumbnailItemBase2 = (LinearLayout) tempView
				.findViewById(R.id.thumbnailItemBase2);

		holder.thumbnailItemImageDoubleTruck = (ImageView) tempView
				.findViewById(R.id.thumbnailItemImageDoubleTruck);
		holder.thumbnailItemTextDoubleTruck1 = (TextView) tempView
				.findViewById(R.id.thumbnailItemTextDoubleTruck1);
		holder.thumbnailItemTextDoubleTruck2 = (TextView) tempView
				.findViewById(R.id.thumbnailItemTextDoubleTruck2);
		holder.thumbnailItemBaseDoubleTruckContainer = (RelativeLayout) tempView
				.findViewById(R.id.thumbnailItemBaseDoubleTruckContainer);


		tempView.setTag(holder);


		
		// Pair mode: the double-truck container is hidden and each side is filled from its own
		// PageThumbnail.
		if (!multiPageView.getDoubleTruck()) {
			holder.thumbnailItemBaseDoubleTruckContainer
					.setVisibility(View.GONE);
			

			// left thumbnail
			final PageThumbnail currentThumbnail1 = multiPageView
					.getThumbnail1();

			// right thumbnail
			final PageThumbnail currentThumbnail2 = multiPageView
					.getThumbnail2();

			//if is selected, highlight the background in red
			if (currentThumbnail1.getSelected()) {
				// Because of the else-if, only the left side is highlighted here when both are
				// selected; each draw callback repaints its own side's highlight once its bitmap
				// arrives.
				holder.thumbnailItemBase1
						.setBackgroundColor(mContext.getResources().getColor(
								R.color.red));
				
				//mark as selected so the highlight is kept on redraw
				holder.thumbnailItemBase1.setTag("selected");	
				
			} else if (currentThumbnail2.getSelected()) {
				holder.thumbnailItemBase2
						.setBackgroundColor(mContext.getResources().getColor(
								R.color.red));
				holder.thumbnailItemBase2.setTag("selected");	
			}
			
			// A local copy takes priority; false turns off AQuery's memory cache and 300 is the
			// target width the file is decoded to.
			if (FileUtils.exists(currentThumbnail1.getlocalURL())) {

				File imageFile = new File(currentThumbnail1.getlocalURL());

				aq.id(holder.thumbnailItemImage1).image(imageFile, false, 300,
						new BitmapAjaxCallback() {

							@Override
							public void callback(String url, ImageView iv,
									Bitmap bm, AjaxStatus status) {
								drawLeftThumbnail(bm, holder, currentThumbnail1);
							}
						});
			} else {
				// With no local file and an empty or null remote URL, no load starts, so the left
				// image and its label stay blank, since the label is set only in
				// drawLeftThumbnail.
				if (!StringUtils.isStringNullOrEmpty(currentThumbnail1
						.getRemoteURL())) {
					aq.ajax(currentThumbnail1.getRemoteURL(), Bitmap.class,

					new AjaxCallback<Bitmap>() {

						@Override
						public void callback(String url, Bitmap object,
								AjaxStatus status) {
							drawLeftThumbnail(object, holder,  currentThumbnail1);
						}
					});
				}
			}

			// The listener captures this item's left thumbnail, so a tap passes its page id to
			// closeThumbnailToPage.
			holder.thumbnailItemBase1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeThumbnailToPage(currentThumbnail1.getPageId());
				}
			});

			// Same local-then-remote loading as the left side, with drawRightThumbnail as the
			// callback.
			if (FileUtils.exists(currentThumbnail2.getlocalURL())) {

				File imageFile = new File(currentThumbnail2.getlocalURL());

				aq.id(holder.thumbnailItemImage2).image(imageFile, false, 300,
						new BitmapAjaxCallback() {

							@Override
							public void callback(String url, ImageView iv,
									Bitmap bm, AjaxStatus status) {
								drawRightThumbnail(bm, holder, currentThumbnail2);
							}
						});
			} else {
				if (!StringUtils.isStringNullOrEmpty(currentThumbnail2
						.getRemoteURL())) {
					aq.ajax(currentThumbnail2.getRemoteURL(), Bitmap.class,

					new AjaxCallback<Bitmap>() {

						@Override
						public void callback(String url, Bitmap object,
								AjaxStatus status) {
							drawRightThumbnail(object, holder,  currentThumbnail2);
						}
					});
				}
			}

			holder.thumbnailItemBase2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeThumbnailToPage(currentThumbnail2.getPageId());
				}
			});

		} else {
			// double truck
			holder.thumbnailItemBase1.setVisibility(View.GONE);
			// Double-truck mode: both single-page bases are hidden and the wide image and its
			// container show one spread.
			holder.thumbnailItemBase2.setVisibility(View.GONE);

			final PageThumbnail currentThumnailDoubleTruck = multiPageView
					.getThumbnailDoubleTruck();

			holder.thumbnailItemTextDoubleTruck1.setGravity(Gravity.CENTER
					| Gravity.CENTER_HORIZONTAL);
			// The label is filled from getPageString before any image loads, so it shows even when
			// neither source exists; drawDoubleTrack later switches it to right gravity and to the
			// shown page when one is set.
			holder.thumbnailItemTextDoubleTruck1
					.setText(currentThumnailDoubleTruck.getPageString());

			if (FileUtils.exists(currentThumnailDoubleTruck.getlocalURL())) {

				File imageFile = new File(
						currentThumnailDoubleTruck.getlocalURL());

				aq.id(holder.thumbnailItemImageDoubleTruck).image(imageFile,
						false, 300, new BitmapAjaxCallback() {

							@Override
							public void callback(String url, ImageView iv,
									Bitmap bm, AjaxStatus status) {
								drawDoubleTrack(bm, holder, currentThumnailDoubleTruck);
							}
						});
			} else {
				if (!StringUtils.isStringNullOrEmpty(currentThumnailDoubleTruck
						.getRemoteURL())) {
					aq.ajax(currentThumnailDoubleTruck.getRemoteURL(),
							Bitmap.class,

							new AjaxCallback<Bitmap>() {

								@Override
								public void callback(String url, Bitmap object,
										AjaxStatus status) {
									drawDoubleTrack(object, holder, currentThumnailDoubleTruck);
								}
							});
				}
			}

			// A tap anywhere on the spread container opens the spread's page id.
			holder.thumbnailItemBaseDoubleTruckContainer
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							closeThumbnailToPage(currentThumnailDoubleTruck
									.getPageId());
						}
					});

		}
		}
		
		return tempView;
	}

	/*
	 * Override method that returns the number of items that should be under the
	 * header
	 */
	@Override
	public int getCountForHeader(int i) {
		
		int returnValue = 0;
	
		// Returns 0 for a null list, an index past the end or a null section, so the grid never
		// reads a count that isn't there.
		if ( mthumbnailsSections!=null && mthumbnailsSections.size() > i && mthumbnailsSections.get(i)!=null )
		{
			returnValue = mthumbnailsSections.get(i).getNumberMulitPageViewsPerSection();
		}
		
		return returnValue;
	}

	/*
	 * Override method that returns the number of header sections.
	 */
	@Override
	public int getNumHeaders() {
		int returnValue = 0;
		
		if ( mthumbnailsSections!=null )
		{
			returnValue = mthumbnailsSections.size();
			
		}
		
		return returnValue;
	}
	
	private void drawLeftThumbnail (Bitmap object, ViewHolder holder, PageThumbnail currentThumnail)
	{
		// Image width is taken from the drawable's bounds and scaled by density; e.g. a measured
		// view width of 200 px, a bounds width of 80 and a density of 1.5 give 80*1.5=120 and a
		// padding of (200-120)/2=40, lining the label up with the image's left edge.
		float screenDensity = mContext.getResources().getDisplayMetrics().density;
		holder.thumbnailItemImage1.setImageBitmap(object);
		
		Drawable drawable = holder.thumbnailItemImage1.getDrawable();
		Rect imageBounds = drawable.getBounds();
		int imageWidth = imageBounds.width();
		
		// align the page label with the left edge of the image
		int iconPadding = ((holder.thumbnailItemImage1.getMeasuredWidth() - (int)(imageWidth * screenDensity)) / 2);
		// When the scaled image is wider than the base, the padding falls back to 3 dp; at density
		// 1.5 that is (int)4.5 = 4 px.
		if ((int)(imageWidth * screenDensity) > holder.thumbnailItemBase1.getMeasuredWidth())
		{
			iconPadding = (int) (3*screenDensity);
		}
		
		holder.thumbnailItemText1.setGravity(Gravity.LEFT);
		holder.thumbnailItemText1.setPadding(iconPadding, 0, 0, 0);
		// A non-empty shown page wins over getPageString for the label text.
		if (currentThumnail.getShownPage() != null && !currentThumnail.getShownPage().equals(""))
			holder.thumbnailItemText1.setText(currentThumnail.getShownPage());
		else
			holder.thumbnailItemText1.setText(currentThumnail.getPageString());

		
		// Runs after the asynchronous load, so the highlight is painted again on the view that now
		// holds the bitmap.
		if (currentThumnail.getSelected()) {
			holder.thumbnailItemBase1
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.red));
			
			//mark as selected so the highlight is kept on redraw
			holder.thumbnailItemBase1.setTag("selected");	
		}
		
	}
	
	private void drawRightThumbnail (Bitmap object, ViewHolder holder, PageThumbnail currentThumnail)
	{
		// Mirror of drawLeftThumbnail: the same padding arithmetic, but the label is right-aligned
		// and padded on its right side.
		float screenDensity = mContext.getResources().getDisplayMetrics().density;
   
      holder.thumbnailItemImage2.setImageBitmap(object);
      
      Drawable drawable = holder.thumbnailItemImage2.getDrawable();
      Rect imageBounds = drawable.getBounds();
      int imageWidth = imageBounds.width();
  	
      // align the page label with the right edge of the image
      int iconPadding = ((holder.thumbnailItemImage2.getMeasuredWidth() - (int)(imageWidth * screenDensity)) / 2);
      if ((int)(imageWidth * screenDensity) > holder.thumbnailItemBase1.getMeasuredWidth())
      {
		iconPadding = (int) (3*screenDensity);
      }

      // Right gravity plus right padding lines the label up with the right edge of the centered
      // image.
      holder.thumbnailItemText2.setGravity(Gravity.RIGHT);
      holder.thumbnailItemText2.setPadding(0, 0, iconPadding, 0);
      
		if (currentThumnail.getShownPage()!=null && !currentThumnail.getShownPage().equals(""))
			holder.thumbnailItemText2.setText(currentThumnail.getShownPage());
		else
			holder.thumbnailItemText2.setText(currentThumnail.getPageString());

		if (currentThumnail.getSelected()) {
			holder.thumbnailItemBase2
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.red));
			holder.thumbnailItemBase2.setTag("selected");}
	}
	
	private void drawDoubleTrack (Bitmap object, ViewHolder holder, PageThumbnail currentThumnail)
	{
		// Same sizing as the single-page draws, measured against the double-truck image and
		// container; only the first double-truck label is written.
		float screenDensity = mContext.getResources().getDisplayMetrics().density;
   
      holder.thumbnailItemImageDoubleTruck.setImageBitmap(object);
      
      Drawable drawable = holder.thumbnailItemImageDoubleTruck.getDrawable();
      Rect imageBounds = drawable.getBounds();
      int imageWidth = imageBounds.width();
  	
      int iconPadding = ((holder.thumbnailItemImageDoubleTruck.getMeasuredWidth() - (int)(imageWidth * screenDensity)) / 2);
      if ((int)(imageWidth * screenDensity) > holder.thumbnailItemBaseDoubleTruckContainer.getMeasuredWidth())
      {
		iconPadding = (int) (3*screenDensity);
      }

      holder.thumbnailItemTextDoubleTruck1.setGravity(Gravity.RIGHT);
      holder.thumbnailItemTextDoubleTruck1.setPadding(0, 0, iconPadding, 0);
      
		if (currentThumnail.getShownPage()!=null && !currentThumnail.getShownPage().equals(""))
		{
			holder.thumbnailItemTextDoubleTruck1.setText(currentThumnail.getShownPage());}
		else
		{
			holder.thumbnailItemTextDoubleTruck1.setText(currentThumnail.getPageString());}

		// The highlight goes on the whole spread container, not on either single-page base.
		if (currentThumnail.getSelected()) {
			holder.thumbnailItemBaseDoubleTruckContainer
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.red));
			holder.thumbnailItemBaseDoubleTruckContainer.setTag("selected");
		}
	}

	/*
	 * Override method that returns the view for a section header
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		// Unlike getView, headers reuse convertView and inflate only when none is offered.
		View returnView = convertView;

		if (convertView == null) {
			returnView = mInflater.inflate(R.layout.thumbnail_header, parent,
					false);
		}

		TextView thumbnailSectionHeader = (TextView) returnView
				.findViewById(R.id.thumbnailSectionHeader);

		// position indexes mthumbnailsSections directly, without the null and range guards used in
		// getCountForHeader.
		thumbnailSectionHeader.setText(mthumbnailsSections.get(position)
				.getSectionName());

		return returnView;
	}

	/**
	 * 
	 * Holder class that has all the pieces of each thumnail
	 * 
	 */
	private class ViewHolder {
		/**
		 * Three groups of views: left page, right page and double-truck spread; getView fills one
		 * holder per inflated item.
		 */
		ImageView thumbnailItemImage1;
		TextView thumbnailItemText1;
		LinearLayout thumbnailItemBase1;

		ImageView thumbnailItemImage2;
		TextView thumbnailItemText2;
		LinearLayout thumbnailItemBase2;

		ImageView thumbnailItemImageDoubleTruck;
		TextView thumbnailItemTextDoubleTruck1;
		TextView thumbnailItemTextDoubleTruck2;
		RelativeLayout thumbnailItemBaseDoubleTruckContainer;
	}

	/**
	 * 
	 * Called when a thumbnail is clicked on: closes the thumbnail view and
	 * scrolls to the given page
	 */
	private void closeThumbnailToPage(final int Page) {

		// Page is a PageThumbnail page id; state changes are posted to the UI thread, while the
		// two JavaScript calls at the end are issued from the calling thread.
		Log.d("D", "Alex Thumbnail close 1 Page = " + Page);

		// can only be run from ui thread
		BrasaVia.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// bring the fragment back
				BrasaVia.getInstance().resizeFragments = true;
				
				//thumbnail was opened from the index: go back to the index at the page's section
				if (BrasaVia.getInstance().openIndexAfterThumbnailClosing)
				{
					
					// Opened from the index: the state goes back to ARTICLE, the fragments are
					// resized with "open", and the index is reopened at the section holding the
					// page.
					BrasaVia.getInstance().currentState = BrasaVia.CurrentState.ARTICLE;
					BrasaVia.getInstance().changeButtonIcon();
					
					
					BrasaVia.getInstance().resizeFragments("open", false);
					
					//look up the section name of the page
					String lastIssue = BrasaVia.getInstance().prefs.getString("last_issue", "");
					
					// editorialsHash is keyed by "0," plus the page id, e.g. page 12 looks up
					// "0,12"; a missing last_issue preference gives an empty issue value.
					String sectionToOpen = SharedVariables.editorialsHash.get("0" + "," + Page).getSection();

					//the URL to open the section to will be the same as when opening the index from the navigation
					String scheme = "local://openIndex?issue="+ lastIssue + "&openSecondIndexInstead=1&sectionToOpen=" + sectionToOpen;
					
					BrasaVia.getInstance().openIndex(scheme);

				}
				else
				{
					// Otherwise the state becomes BROWSE and the fragments are resized with
					// "close", leaving the thumbnail view.
					BrasaVia.getInstance().currentState = BrasaVia.CurrentState.BROWSE;
					BrasaVia.getInstance().changeButtonIcon();
					BrasaVia.getInstance().resizeFragments("close", false);
				}				
			}
		});
		
		// Tells the page's JavaScript to set the button icon to "graphic" and then scroll to the
		// tapped page.
		BrasaVia.executeJavascript("changeButtonIcon(\"graphic\");");	

		BrasaVia.executeJavascript("xcj_scrollToPageS(" + Page + ");");
	} 
	
	/**
	 * 
	 * Counts the rows needed for the items of mMultiPageViews, starting a new
	 * row at every new section or when a row is full.
	 * 
	 */	
	int getRowForSections(int numberOfColumn)
	{
		// A new row starts at each change of section name or when the current row already holds
		// numberOfColumn items; e.g. with 2 columns and sections A,A,A,B,"   ",C the rows are
		// {A,A}, {A}, {B,"   "}, {C}, returning 4.
		int currentRow = 0;
		
		int sectionCounter = 0;
		String currentSectionName = "";
		
		
		for (int i =0; i < mMultiPageViews.size(); i++ )
		{
			//new section or reached end of column
			//so record section
			if ( (!currentSectionName.equals(mMultiPageViews.get(i).getSectionName())) ||
				 (sectionCounter==numberOfColumn))
			{
				//avoid empty sections
				if (!"   ".equals(mMultiPageViews.get(i).getSectionName()))
				{
					currentSectionName = mMultiPageViews.get(i).getSectionName();
					currentRow = currentRow + 1;
					sectionCounter =0;
				}
				
			}
				
			// Counts every item, placeholders included, toward the row in progress; an empty list
			// returns 0.
			sectionCounter ++;
		}
		
		return currentRow;		
	}
	
	
}
