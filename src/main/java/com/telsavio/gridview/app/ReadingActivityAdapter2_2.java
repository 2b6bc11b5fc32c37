/*
 * Builds each page of the article reader from the single readingactivity_adapter_2_2 layout for
 * both tablets and phones, varying only colours, image sizing and menu geometry by isTablet.
 * instantiateItem reads the TileItem at the page index and fills section, date, title, byline and
 * counter. It loads the body into an ObservableWebView via the inherited setupWebview and
 * loadArticleTextOnWebView and shows the header image rounded or squared. Byline taps open an
 * email chooser and image taps open FullImageActivity. The page is added and tagged before the
 * menu, the back controls calling closeActivityWithResult with the page index, and the top banner
 * are wired.
 */
package com.telsavio.gridview.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.roundedimageview.RoundedTransformationBuilder;
import com.telsavio.gridview.app.utils.ArticleInfo;
import com.telsavio.gridview.app.utils.ColorUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

class ReadingActivityAdapter2_2 extends BaseReadingActivityAdapter {

	ReadingActivityAdapter2_2(List<TileItem> gI, Context context, int position,
			String popUpAdId) {
		super(gI, context, position, popUpAdId);

	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public Object instantiateItem(ViewGroup collection, final int position) {
		// The base call's return value is unused; this method builds, adds and returns its own
		// view.
		super.instantiateItem(collection, position);

		final View itemView;

		final TileItem item = GI.get(position);

		itemView = inflater.inflate(R.layout.readingactivity_adapter_2_2, collection, false);
		
		RelativeLayout rly = (RelativeLayout) itemView.findViewById(R.id.rlyArticleBox);
		// rlyArticleBox, txvCounter, btnBack and llyParentBack are null-checked because
		// findViewById returns null when the layout in use lacks them; the text views and image
		// are assumed present.
		if(rly != null){
			rly.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
		}
		
		TextView txvArticleSection = (TextView) itemView.findViewById(R.id.txvArticleSection);
		txvArticleSection.setText(item.getCategoryName());
		// Section and title are tinted only on tablets and keep the layout colours on phones,
		// while the byline and date are tinted on both.
		if(isTablet){
			txvArticleSection.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
		}
		try {
			TextView txvArticleDate = (TextView) itemView.findViewById(R.id.txvArticleDate);
			long unixTimeSeconds;
			// The updated date wins when non-empty, otherwise last_update is used, both as Unix
			// seconds; a failed parse is caught, so only the date is skipped.
			if(GI.get(position).getUpdatedDate() != null && !GI.get(position).getUpdatedDate().equals("")){
				unixTimeSeconds = Long.valueOf(GI.get(position).getUpdatedDate());
			}else{
				unixTimeSeconds = Long.valueOf(GI.get(position).getLast_update());
			}
			txvArticleDate.setText(ArticleInfo.getDateString(unixTimeSeconds, GI.get(position).getCategoryName()));
			txvArticleDate.setTextColor(
					SharedFunctions.getArticleTopColorWithDarknessScore(context)
					);
		} catch (Exception e) {
			Log.d("D", "Unix Date Thing Broke");
		}
		
		TextView txvArticleTitle = (TextView) itemView.findViewById(R.id.txvArticleTitle);
		txvArticleTitle.setText(Jsoup.parse(item.getTitle()).text());
		
		if(isTablet){
			txvArticleTitle.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
		}
		
		TextView txvArticleByline = (TextView) itemView.findViewById(R.id.txvArticleByline);
		txvArticleByline.setText(Jsoup.parse(item.getByline()).text());
		txvArticleByline.setTextSize(12);
		txvArticleByline.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
		txvArticleByline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Get the byline and regex for emails
		        String text = GI.get(position).getByline();
		        // The first address the pattern finds becomes the sole recipient, and with several
		        // addresses the pick follows HashSet iteration, which has no order; a byline
		        // without an address makes the tap do nothing.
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
		

		ObservableWebView articleText = (ObservableWebView) itemView
				.findViewById(R.id.wbvArticleContent);
		setupWebview(articleText);

		loadArticleTextOnWebView(articleText);

		TextView txvCounter = (TextView)itemView.findViewById(R.id.txvCounter);
		if(txvCounter != null){
			txvCounter.setText(((position + 1) + " of " + GI.size()));
			txvCounter.setTextColor(SharedFunctions.getArticleTopColorWithDarknessScore(context));
		}
		
		//set header image (rounded unless squared) if article has one
		if (!StringUtils.isStringNullOrEmpty(GI.get(position).getImage())) {
			ImageView imgArticle = (ImageView) itemView
					.findViewById(R.id.imgArticle);
			if(!SharedFunctions.isReadingActivityImageSquared(context)){ 
				// Resource dimensions come back in pixels and are divided by screen density to get
				// dp, e.g. 6 px at density 2.0 gives 3 dp; the oval flag comes from a boolean
				// resource, so the shape can differ by configuration.
				Transformation transformation = new RoundedTransformationBuilder()
				.borderColor(Color.WHITE)
				.borderWidthDp(context.getResources().getDimension(R.dimen.img_border) / context.getResources().getDisplayMetrics().density)
				.cornerRadiusDp(context.getResources().getDimension(R.dimen.img_round) / context.getResources().getDisplayMetrics().density)
				.oval(context.getResources().getBoolean(R.bool.oval))
				.scaleType(ImageView.ScaleType.CENTER_INSIDE)
				.build();
	
				Picasso.with(context).load(GI.get(position).getImage()).fit().centerCrop().transform(transformation).into(imgArticle);
			}else{
				if(SharedFunctions.isTablet(context)){
					// The cast requires imgArticle's parent to be a RelativeLayout. The fresh
					// params keep the old width, fill the parent's height and zero the margins,
					// and layout rules from the old params are not carried over.
					RelativeLayout.LayoutParams layoutGrid = (android.widget.RelativeLayout.LayoutParams) imgArticle.getLayoutParams();
					RelativeLayout.LayoutParams newLayoutGrid = new RelativeLayout.LayoutParams(layoutGrid.width, RelativeLayout.LayoutParams.MATCH_PARENT);
					newLayoutGrid.setMargins(0, 0, 0, 0);
					imgArticle.setLayoutParams(newLayoutGrid);
				}
				
				Picasso.with(context).load(GI.get(position).getImage()).centerCrop().fit().into(imgArticle);
			}
			// Both image shapes share this tap handler, which passes the page index and gallery
			// string to FullImageActivity.
			imgArticle.setOnClickListener(new View.OnClickListener() {
				// goto fullscreen
				@Override
				public void onClick(View v) {
					Log.d("D", "Launch full image activity");
					Intent openImage = new Intent(context,FullImageActivity.class);
					openImage.putExtra("position", position);
					openImage.putExtra("galleryJSON", GI.get(position).getGallery());
					context.startActivity(openImage);
				}
			});
		} else {
			itemView.findViewById(R.id.imgArticle).setVisibility(RelativeLayout.GONE);
		}
		
		Log.d("D", "HERE WE ARE! 3POSITION = " + position);
		collection.addView(itemView);

		itemView.setTag(position);
		if(isTablet){
			// Tablets get 90 and 270 with the 180-degree radius dimension and phones 90 and 180
			// with the 90-degree one, each converted from pixels to int.
			setupFloatingActionMenu(itemView, articleText, 90, 270, (int) context.getResources().getDimension(R.dimen.floating_menu_radius_180_degrees), position);
		} else {
			setupFloatingActionMenu(itemView, articleText, 90, 180, (int) context.getResources().getDimension(R.dimen.floating_menu_radius_90_degrees), position);
		}
		// The back button and its parent row both close the reader through closeActivityWithResult
		// with this page's index, so either tap target behaves the same.
		ImageButton ibtn = (ImageButton)itemView.findViewById(R.id.btnBack);
		if(ibtn != null ){
			colorButton(ibtn, R.drawable.back_white);
			ibtn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	closeActivityWithResult(position);
			  }
			});
		}
		
		LinearLayout llyBack = (LinearLayout)itemView.findViewById(R.id.llyParentBack);
		if(llyBack != null ){
			// The parent row is tinted with a light grey before its click handler is set.
			ColorUtils.tintImageButtonColor(llyBack, "#ECECEC");
			llyBack.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	closeActivityWithResult(position);
			  }
			});
		}
		loadTopBanner(itemView, position);

		return itemView;
	}

}
