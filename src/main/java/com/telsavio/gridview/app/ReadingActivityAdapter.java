/*
 * Builds each page of a swipeable article reader, choosing between a tablet layout and a phone
 * layout inside instantiateItem. Each page reads the TileItem at its index from GI and fills
 * category, date, title, byline, header image and counter. It loads the article body into an
 * ObservableWebView through the inherited setupWebview and loadArticleTextOnWebView, then attaches
 * the floating action menu. Tapping the byline opens an email chooser for an address found in it,
 * and tapping the header image opens FullImageActivity with the item's gallery. Once added to the
 * container, the page is tagged with its index and given a top banner, and dragLayout can shift a
 * row kept in topLayouts sideways within a limit.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.applidium.shutterbug.FetchableImageView;
import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.roundedimageview.RoundedTransformationBuilder;
import com.telsavio.gridview.app.utils.ArticleInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

class ReadingActivityAdapter extends BaseReadingActivityAdapter {

	/**
	 * Per-page top rows keyed by page index and read by dragLayout; SparseArray maps int keys to
	 * views without boxing them.
	 */
	SparseArray<RelativeLayout> topLayouts = new SparseArray<RelativeLayout>();

	ReadingActivityAdapter(List<TileItem> gI, Context context, int position,
			String popUpAdId) {
		super(gI, context, position, popUpAdId);
		
	}


	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		// The base call runs first, but its return value is ignored because this method inflates,
		// adds and returns its own page view.
		super.instantiateItem(collection, position);

		View itemView;

		// The inherited isTablet flag picks the whole layout: readingactivity_adapter here,
		// reading_activity_adapter_phone below, each with its own view ids, so a view id from one
		// branch does not exist in the other.
		if (isTablet) {
			itemView = inflater.inflate(R.layout.readingactivity_adapter,
					collection, false);
			
			//set top box elements
			LinearLayout lyt;
			lyt = (LinearLayout) itemView.findViewById(R.id.top_article_box);
			// The top box and spacer are null-checked because findViewById returns null when the
			// inflated layout lacks that id; the views found after them are used without a check.
			if (lyt != null) {
				lyt.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
			}
			
			TextView lss = (TextView) itemView.findViewById(R.id.leftSideSpacer);
			
			if(lss != null){
				lss.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
			}
			
			TextView textCategoryArticle = (TextView) itemView.findViewById(R.id.textSectionArticle);
			textCategoryArticle.setText(GI.get(position).getCategoryName());
			textCategoryArticle.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
			try{
				TextView articleDate = (TextView) itemView.findViewById(R.id.textDateArticle);
				long unixTimeSeconds;
				// The updated date wins when it is non-null and non-empty, otherwise last_update
				// is used; both are strings of Unix seconds parsed as long.
				if(GI.get(position).getUpdatedDate() != null && !GI.get(position).getUpdatedDate().equals("")){
					unixTimeSeconds = Long.valueOf(GI.get(position).getUpdatedDate());
				}else{
					unixTimeSeconds = Long.valueOf(GI.get(position).getLast_update());
				}
				articleDate.setText(ArticleInfo.getDateString(unixTimeSeconds,GI.get(position).getCategoryName()));
				articleDate.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			TextView textTitleArticle = (TextView) itemView.findViewById(R.id.textTitleArticle);
			// Jsoup.parse(...).text() strips markup and decodes entities, so "<b>A &amp; B</b>"
			// shows as "A & B".
			textTitleArticle.setText(Jsoup.parse(GI.get(position).getTitle()).text());
			textTitleArticle.setMaxLines(3);
			textTitleArticle.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
			textTitleArticle.setGravity(Gravity.CENTER_VERTICAL);
			
			TextView articleByline = (TextView) itemView.findViewById(R.id.byline);
			articleByline.setText(Jsoup.parse(GI.get(position).getByline()).text());
			articleByline.setTextSize(12);
			articleByline.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
			articleByline.setGravity(Gravity.CENTER_VERTICAL);
			articleByline.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Get the byline and regex for emails
			        String text = GI.get(position).getByline();
			        Pattern p = Pattern.compile("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b");
			        Matcher matcher = p.matcher(text);
			        // The HashSet drops repeated addresses; with several distinct ones,
			        // toArray()[0] takes whichever the set iterates first, and HashSet gives no
			        // ordering.
			        Set<String> emails = new HashSet<String>();
			        while (matcher.find()) {
			          emails.add(matcher.group());
			        }

			        // If an email address was found, launch an intent to email the contributor
			        if (emails.size() > 0){     
			        	Intent emailIntent = new Intent(Intent.ACTION_SEND);
			        	// The message/rfc822 type asks the chooser for apps that accept email
			        	// messages; only the recipient is filled, with no subject or body.
			        	emailIntent.setType("message/rfc822");
			        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emails.toArray()[0].toString()});
			        	context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			        }
				
				}
			});

			ObservableWebView articleText = (ObservableWebView) itemView
					.findViewById(R.id.textReadingWebView);
			setupWebview(articleText);

			loadArticleTextOnWebView(articleText);

			String mode;
			// is1_1_lvrj decides both the header shape here and the Avenir font further down: true
			// gives a circular image, false a square one.
			if (SharedFunctions.is1_1_lvrj(context)) {
				mode = "circle";
			} else {
				mode = "square";
			}
			//set header image (square or rounded) if article has one
			
			if (GI.get(position).getImage() != null && !GI.get(position).getImage().equals("")) {
				if(mode.equals("square")){
				//grab the image
				final ImageView headerImage = (ImageView) itemView
						.findViewById(R.id.squareimageViewArticle);
				// The square path loads through the inherited aq into squareimageViewArticle, the
				// same view the circle path uses, over a white container and a container in the
				// top colour.
				aq.id(headerImage).image(GI.get(position)
						.getImage());
				
				RelativeLayout roundImageContainer = (RelativeLayout) itemView
						.findViewById(R.id.roundimagecontainer);
				roundImageContainer.setBackgroundColor(Color
						.parseColor("#FFFFFF"));
				RelativeLayout roundImageContainerColorBase = (RelativeLayout) itemView
						.findViewById(R.id.roundimagecontainercolorbase);
				roundImageContainerColorBase
						.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
				headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Both image branches open FullImageActivity with the page index and the item's
				// gallery string as extras.
				headerImage.setOnClickListener(new View.OnClickListener() {
					//goto fullscreen
					@Override
					public void onClick(View v) {

						Intent openImage = new Intent(context,
								FullImageActivity.class);
						openImage.putExtra("position", position);
						openImage.putExtra("galleryJSON", GI.get(position)
								.getGallery());

						context.startActivity(openImage);
					}
				});
				}else{
					RelativeLayout roundImageContainerColorBase = (RelativeLayout) itemView
							.findViewById(R.id.roundimagecontainercolorbase);
					roundImageContainerColorBase
							.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
					ImageView headerImage = (ImageView) itemView
							.findViewById(R.id.squareimageViewArticle);
					int color = -1;
					
					// oval(true) clips the image to an oval with a 1 dp border; Picasso's fit()
					// waits until the view has been measured before loading.
					Transformation transformation = new RoundedTransformationBuilder()
					.borderColor(color)
					.borderWidthDp(1)
					.cornerRadiusDp(20)
					.oval(true)
					.build();

					Picasso.with(context).load(GI.get(position).getImage()).centerCrop().fit().transform(transformation).into(headerImage);
					headerImage.setOnClickListener(new View.OnClickListener() {
						//goto fullscreen
						@Override
						public void onClick(View v) {

							Intent openImage = new Intent(context,
									FullImageActivity.class);
							openImage.putExtra("position", position);
							openImage.putExtra("galleryJSON", GI.get(position)
									.getGallery());

							context.startActivity(openImage);
						}
					});
				}
			} else {
				RelativeLayout roundImageContainerColorBase = (RelativeLayout) itemView
						.findViewById(R.id.roundimagecontainercolorbase);
				roundImageContainerColorBase.setVisibility(RelativeLayout.GONE);
			}

			TextView tabletCounter = (TextView)itemView.findViewById(R.id.tabletCounter);
			// The counter is one-based: index 0 of 12 items shows "1 of 12".
			tabletCounter.setText(((position + 1) + " of " + GI.size()));
			tabletCounter.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));

			if (SharedFunctions.is1_1_lvrj(context)) {
				// The font is read from assets each time a page is created; the title uses it in
				// bold, and the date view is looked up again because the earlier reference is
				// scoped to the try block.
				Typeface tf = Typeface.createFromAsset(context.getAssets(),
						"fonts/Avenir.ttf");
				textTitleArticle.setTypeface(tf, Typeface.BOLD);
				articleByline.setTypeface(tf);
				textCategoryArticle.setTypeface(tf);
				TextView articleDate = (TextView) itemView.findViewById(R.id.textDateArticle);
				articleDate.setTypeface(tf);
			}
			// The tablet branch passes 90 and 270 with the 180-degree radius dimension, while the
			// phone branch passes 90 and 180 with the 90-degree one; getDimension returns pixels,
			// truncated to int.
			setupFloatingActionMenu(itemView, articleText, 90, 270, (int) context.getResources().getDimension(R.dimen.floating_menu_radius_180_degrees), position);
			
		} else {
			// The phone branch keeps the item in a local, though the date and click handlers still
			// read GI.get(position).
			final TileItem item = GI.get(position);
			
			itemView = inflater.inflate(
					R.layout.reading_activity_adapter_phone, collection, false);

			LinearLayout ll = (LinearLayout) itemView
					.findViewById(R.id.categorydateBox);
			ll.setBackgroundColor(SharedFunctions.getFullScreenPhoneSupportColor(context));

			TextView textCategoryArticle = (TextView) itemView.findViewById(R.id.categoryPhone);
			textCategoryArticle.setText(item.getCategoryName());

			TextView articleDate = (TextView) itemView.findViewById(R.id.datePhone);
			try{
				long unixTimeSeconds;
				if(GI.get(position).getUpdatedDate() != null && !GI.get(position).getUpdatedDate().equals("")){
					unixTimeSeconds = Long.valueOf(GI.get(position).getUpdatedDate());
				}else{
					unixTimeSeconds = Long.valueOf(GI.get(position).getLast_update());
				}
				articleDate.setText(ArticleInfo.getDateString(unixTimeSeconds,GI.get(position).getCategoryName()));
				articleDate.setTextColor(Color.parseColor("#FFFFFF"));
			}catch(Exception e){
				// On a bad date the text stays as inflated and is not recoloured white.
				Log.d("D", "Unix Date Thing Broke");
			}
			
			RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.titleandbuttonPhone);
			rl.setBackgroundColor(SharedFunctions.getArticleTopColor(context));

			TextView articletitle = (TextView) itemView.findViewById(R.id.phoneTitle);
			articletitle.setText(Jsoup.parse(item.getTitle()).text());
			articletitle.setTextSize(18);

			LinearLayout lyt = (LinearLayout) itemView.findViewById(R.id.imageContainer);
			FetchableImageView articleImage = (FetchableImageView) itemView.findViewById(R.id.imageViewArticle);
			// A missing image hides the whole imageContainer so no empty frame is left.
			if(item.getImage()!= null && !item.getImage().equals(""))
			{
				articleImage.setImage(item.getImage());

				articleImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("D","Launch full image activity");
						Intent openImage = new Intent(context,FullImageActivity.class);
						openImage.putExtra("position", position);
						openImage.putExtra("galleryJSON", GI.get(position).getGallery());
						context.startActivity(openImage);
					}
				});
			}
			else
			{
				lyt.setVisibility(LinearLayout.GONE);
			}
			
			LinearLayout bylineAndCounter = (LinearLayout)itemView.findViewById(R.id.bylineandcounter);
			bylineAndCounter.setBackgroundColor(SharedFunctions.getFullScreenPhoneBackgroundColor(context));
			TextView bylinephone = (TextView) itemView.findViewById(R.id.bylinephone);
			// Unlike the tablet byline, this text is set raw without Jsoup, so any markup in the
			// byline appears literally.
			bylinephone.setText(item.getByline());
			bylinephone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Get the byline and regex for emails
			        String text = GI.get(position).getByline();
			        Pattern p = Pattern.compile("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b");
			        Matcher matcher = p.matcher(text);
			        Set<String> emails = new HashSet<String>();
			        while (matcher.find()) {
			          emails.add(matcher.group());
			        }

			        // If an email address was found, launch an intent to email the contributor
			        if (emails.size() > 0){
			        	Log.d("D", "1478 Email Intent " + emails.toString());
			        	Intent emailIntent = new Intent(Intent.ACTION_SEND);
			        	emailIntent.setType("message/rfc822");
			        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emails.toArray()[0].toString()});
			        	context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			        }
				
				}
			});

			// Create position counter
			TextView counterphone = (TextView) itemView
					.findViewById(R.id.counterphone);
			// The phone counter uses a slash form: index 4 of 20 items shows "5/20".
			counterphone.setText((position + 1) + "/" + GI.size());

			// Add webview data
			ObservableWebView articleText = (ObservableWebView) itemView
					.findViewById(R.id.textReadingWebViewPhone);
			setupWebview(articleText);

			loadArticleTextOnWebView(articleText);

			// Only the phone layout sets up the comment web view.
			setupCommentWebview(itemView);
			
			setupFloatingActionMenu(itemView, articleText, 90, 180, (int) context.getResources().getDimension(R.dimen.floating_menu_radius_90_degrees), position);
		}
		// The page goes into the pager container before it is tagged and its banner is loaded, and
		// the same view is returned as the pager's key for this position.
		collection.addView(itemView);

		itemView.setTag(position);

		loadTopBanner(itemView, position);

		return itemView;
	}

	/**
	 * Moves the top row of the given page horizontally, as long as the
	 * position stays within three edge widths past the start.
	 * 
	 * @param dist
	 *            new horizontal position
	 */
	void dragLayout(float dist, int thePsn, int maxMove, int minMove) {
		// Example: minMove 20 and maxMove 100 accept any dist up to 320; a larger dist leaves the
		// row where it was rather than clamping it, and there is no lower bound.
		if (dist <= (minMove + (maxMove * 3))) {
			topLayouts.get(thePsn).setX(dist);
		}
	}

}
