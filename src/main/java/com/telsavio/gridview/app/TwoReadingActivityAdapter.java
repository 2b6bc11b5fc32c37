/*
 * Builds the second reading-page layout for each article in the pager. It inflates a page, colours
 * its sections from preferences and SharedFunctions, and fills category, date, title and byline
 * from the article at that position. It then wires in the inherited web view, comment view and
 * floating menu setup, plus the header image and favourite banner. The favourite state read from
 * Favorites drives three views that must stay in step: the banner bitmap redrawn by
 * drawFavoriteBanner, the heart icon in the header, and the scroll listener that trades the banner
 * for the heart while reading. Banner clicks toggle the stored state and onFavoriteClicked
 * receives a new state, and both then redraw the banner. The colorFilter field is rebuilt on every
 * instantiateItem call, so all pages share the most recent one.
 */
package com.telsavio.gridview.app;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.database.Favorites;
import com.telsavio.gridview.app.roundedimageview.RoundedTransformationBuilder;
import com.telsavio.gridview.app.utils.ArticleInfo;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;


class TwoReadingActivityAdapter extends BaseReadingActivityAdapter {

    /**
     * Tint for every heart drawable; replaced on each instantiateItem call, so scroll listeners of
     * pages built earlier also use the latest instance.
     */
    private ColorFilter colorFilter;

    TwoReadingActivityAdapter(List<TileItem> GI, Context context, int prevPostition, String AD_UNIT_ID) {
        super(GI, context, prevPostition, AD_UNIT_ID);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The base call's return value is discarded; the page added and returned is the one
        // inflated below.
        super.instantiateItem(container, position);
        // LightingColorFilter multiplies each RGB channel by the multiplier's RGB (here 0) and
        // then adds the support colour, so a heart keeps its alpha shape but becomes a flat
        // silhouette in the support colour.
        colorFilter = new LightingColorFilter(0xFF000000, SharedFunctions.getSupportColor(context));
        // COLOR THE SCREEN
        final View itemView = inflater.inflate(R.layout.reading_activity_adapter_two, container, false);
        View topBar = itemView.findViewById(R.id.bar);
        // Color.parseColor throws IllegalArgumentException if the stored "SupportColor" is not a
        // valid colour string; when the key is missing the bar is black.
        topBar.setBackgroundColor(Color.parseColor(prefs.getString("SupportColor", "#000000")));
        LinearLayout topSectionFiller = (LinearLayout) itemView.findViewById(R.id.topSectionFiller);
        LinearLayout middleSectionFiller = (LinearLayout) itemView.findViewById(R.id.middleSectionFiller);
        LinearLayout topSection = (LinearLayout) itemView.findViewById(R.id.topSection);
        RelativeLayout middleSection = (RelativeLayout) itemView.findViewById(R.id.middleSection);
        LinearLayout content = (LinearLayout) itemView.findViewById(R.id.linearLayoutForArticleWebviews);
        // Same parsing rule as the bar colour; a missing "BgColor" gives a white content area.
        content.setBackgroundColor(Color.parseColor(prefs.getString("BgColor", "#ffffff")));

        // FILLERS/BACKGROUND COLORS
        middleSectionFiller.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
        topSectionFiller.setBackgroundColor(SharedFunctions.getFullScreenPhoneSupportColor(context));
        middleSection.setBackgroundColor(SharedFunctions.getArticleTopColor(context));
        topSection.setBackgroundColor(SharedFunctions.getFullScreenPhoneSupportColor(context));

        // ARTICLE HEADER BACKGROUND COLOR
        LinearLayout topBox = (LinearLayout) itemView.findViewById(R.id.top_article_box);
        topBox.setBackgroundColor(SharedFunctions.getArticleTopColor(context));

        // CATEGORY TEXT
        TextView textCategoryArticle = (TextView) itemView.findViewById(R.id.textSectionArticle);
        if (textCategoryArticle != null) {
            textCategoryArticle.setText(GI.get(position).getCategoryName());
            textCategoryArticle.setTextColor(Color.WHITE);
            textCategoryArticle.setTypeface(Typeface.DEFAULT);
        }

        //DATE TEXT
        try {
            TextView textDateArticle = (TextView) itemView.findViewById(R.id.textDateArticle);
            long updatedDate;
            // Prefers the updated date and falls back to the last-update value; both are parsed as
            // longs, so a null or non-numeric value throws into the catch below and the date view
            // is left unset.
            if (!StringUtils.isStringNullOrEmpty(GI.get(position).getUpdatedDate())) {
                updatedDate = Long.valueOf(GI.get(position).getUpdatedDate());
            } else {
                updatedDate = Long.valueOf(GI.get(position).getLast_update());
            }
            textDateArticle.setText(ArticleInfo.getDateString(updatedDate, GI.get(position).getCategoryName()));
            textDateArticle.setTextColor(Color.BLACK);
            textDateArticle.setTypeface(Typeface.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ARTICLE TITLE TEXT
        TextView textTitleArticle = (TextView) itemView.findViewById(R.id.textTitleArticle);
        if (textTitleArticle != null) {
            // Jsoup removes markup and decodes entities, so a title such as "A &amp; <b>B</b>"
            // shows as "A & B".
            String titleWithoutHTMLArticle = Jsoup.parse(GI.get(position).getTitle()).text();
            textTitleArticle.setText(titleWithoutHTMLArticle);
            textTitleArticle.setMaxLines(3);
            textTitleArticle.setTextColor(Color.WHITE);
            textTitleArticle.setTypeface(Typeface.DEFAULT);
        }

        // BYLINE
        TextView byline = (TextView) itemView.findViewById(R.id.byline);
        if (byline != null) {
            // A null or empty byline hides the view instead of leaving a blank, clickable line.
            if (StringUtils.isStringNullOrEmpty(GI.get(position).getByline())) {
                byline.setVisibility(View.GONE);
            } else {
                byline.setText(GI.get(position).getByline());
                byline.setTextSize(12);
                byline.setTextColor(Color.BLACK);
                byline.setTypeface(Typeface.DEFAULT);
                byline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String input = GI.get(position).getByline();
                        // Matches e-mail-like tokens whose domain ends in a dot and a 2 to 4
                        // letter suffix; a byline with no such token finds nothing, and the click
                        // then does nothing.
                        String pattern = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";
                        Pattern p = Pattern.compile(pattern);
                        Matcher m = p.matcher(input);
                        // The set drops repeated addresses, but a HashSet has no defined order, so
                        // when a byline holds several different addresses the one picked below
                        // depends on hashing, not on its place in the text.
                        Set<String> l = new HashSet<>();
                        while (m.find()) {
                            l.add(m.group());
                        }
                        if (l.size() > 0) {
                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            // The message/rfc822 type with createChooser lets the user pick a mail
                            // app; EXTRA_EMAIL takes an array of recipients, here only the one
                            // chosen address.
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                    new String[]{(String) l.toArray()[0]});
                            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        }
                    }
                });
            }
        }
        // ARTICLE TEXT
        ObservableWebView articleText = (ObservableWebView) itemView
                .findViewById(R.id.textReadingWebView);
        setupWebview(articleText);
        setupCommentWebview(itemView);

        setFavoriteIconOffDrawableId(R.drawable.heart_new_big_not_selected_transp);
        setFavoriteIconOnDrawableId(R.drawable.heart_new_big_transp);
        final ImageView bannerImage = (ImageView) itemView.findViewById(R.id.banner);
        if (bannerImage != null) {
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the stored state at click time instead of caching it, so changes made
                    // through other controls are respected; the flipped value then redraws the
                    // banner.
                    boolean favorited = Favorites.favorited(GI.get(position));
                    if (favorited) {
                        Favorites.deleteFavorite(GI.get(position));
                    } else {
                        Favorites.putFavorite(GI.get(position));
                    }
                    favorited = !favorited;
                    drawFavoriteBanner(itemView, favorited);
                }
            });
        }

        loadArticleTextOnWebView(articleText);

        /*=========================================================================
           SHOW ROUNDED PICTURES ON TOP OF ARTICLE TEXT
         =========================================================================*/

        final ImageView headerImage = (ImageView) itemView.findViewById(R.id.squareimageViewArticle);
        // Without an image the whole rounded-image container is hidden, so there is neither
        // picture nor click target.
        if (StringUtils.isStringNullOrEmpty(GI.get(position).getImage())) {
            RelativeLayout roundImageContainerColorBase = (RelativeLayout) itemView.findViewById(R.id.squareimageViewArticleContainer);
            roundImageContainerColorBase.setVisibility(View.GONE);

        } else {
            Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.BLACK)
                    .borderWidthDp(0)
                    .cornerRadiusDp(110)
                    .roundBottomLeft(false)
                    .roundTopLeft(false)
                    .oval(false)
                    .scaleType(ImageView.ScaleType.CENTER_INSIDE)
                    .build();

            // fit() waits until the image view is measured and centerCrop() fills that size; the
            // rounded transformation is applied to the resized bitmap.
            Picasso.with(context)
                    .load(GI.get(position).getImage())
                    .centerCrop()
                    .fit()
                    .transform(transformation)
                    .into(headerImage);

            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, FullImageActivity.class);
                    intent.putExtra("galleryJSON", GI.get(position).getGallery());
                    // This extra carries the page's pager position.
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        }

        /*=========================================================================
           SHOW FAVORITE HEART
         =========================================================================*/
        final CustomScrollView sv = (CustomScrollView) itemView.findViewById(R.id.scrollviewContainer);
        final ImageView heart = (ImageView) itemView.findViewById(R.id.heartInHeader);
        {
            Drawable img;
            // The initial heart image follows the stored favourite state and is tinted with
            // colorFilter; its visibility is left to the layout and the scroll listener below.
            if (Favorites.favorited(GI.get(position))) {
                img = ContextCompat.getDrawable(context, R.drawable.heart_new_big_transp);
            } else {
                img = ContextCompat.getDrawable(context, R.drawable.heart_new_big_not_selected_transp);
            }
            img.setColorFilter(colorFilter);
            heart.setImageDrawable(img);
        }
        final Animation animationUp = AnimationUtils.loadAnimation(context, R.anim.banner_slide_up);
        final Animation animationDown = AnimationUtils.loadAnimation(context, R.anim.banner_slide_down);

        sv.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(CustomScrollView v, final int l, final int t,
                                        int oldl, int oldt) {

                // The visibility check lets only the first scroll event with t > 0 start the
                // slide-up: onAnimationStart makes the banner INVISIBLE, so later events skip this
                // block. A negative t matches neither branch.
                if (t>0) { // scrolling to read: hide the banner and show the heart if favorited
                    if(bannerImage != null && bannerImage.getVisibility() == View.VISIBLE) {
                        Log.d("D", "1265 banner hidden" );
                        bannerImage.startAnimation(animationUp);
                        // Attaching the listener after startAnimation still works because the
                        // animation runs, and reports its start, when the banner is drawn on a
                        // later frame.
                        animationUp.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                bannerImage.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bannerImage.setVisibility(View.INVISIBLE);
                                // The heart fades in (alpha 0 to 1 over 500 ms) only for
                                // favourited articles; otherwise it stays as it was.
                                if(Favorites.favorited(GI.get(position))){
                                    heart.setVisibility(View.VISIBLE);
                                    Drawable img = ContextCompat.getDrawable(context, R.drawable.heart_new_big_transp);
                                    img.setColorFilter(colorFilter);
                                    heart.setImageDrawable(img);
                                    ObjectAnimator a = ObjectAnimator.ofFloat(heart, "alpha", 0,1f);
                                    a.setDuration(500);
                                    a.start();

                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                bannerImage.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
                else if (t == 0) { //  at top of article show the banner again and fade out the heart
                    Log.d("D", "1245 show banner" );
                    // Unlike the hide branch there is no visibility check, so every scroll event
                    // reporting t == 0 starts the slide-down again.
                    if (bannerImage != null ) {
                        bannerImage.startAnimation(animationDown);
                        animationDown.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {


                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bannerImage.setVisibility(View.VISIBLE);
                                if(Favorites.favorited(GI.get(position))){
                                    Drawable img = ContextCompat.getDrawable(context, R.drawable.heart_new_big_transp);
                                    img.setColorFilter(colorFilter);
                                    heart.setImageDrawable(img);
                                    // Fades the heart from 1 to 0 over 500 ms and makes it
                                    // INVISIBLE only in onAnimationEnd, so it does not disappear
                                    // mid-fade.
                                    ObjectAnimator a = ObjectAnimator.ofFloat(heart, "alpha", 1f,0);
                                    a.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            heart.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                                    a.setDuration(500);
                                    a.start();

                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {


                            }
                        });
                        // The banner is made VISIBLE at once so the slide-down can be drawn, since
                        // the hide path left it INVISIBLE.
                        bannerImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        /*=========================================================================
           FLOATING ACTIONS MENU
         =========================================================================*/
        setupFloatingActionMenu(itemView, articleText, 90, 270,
                (int) context.getResources().getDimension(R.dimen.floating_menu_radius_180_degrees), position);
        // Draws the banner for the stored state once the page is built; later changes redraw it
        // through the banner click and onFavoriteClicked.
        drawFavoriteBanner(itemView, Favorites.favorited(GI.get(position)));
        itemView.setTag(position);
        loadTopBanner(itemView, position);
        // PagerAdapter expects instantiateItem to add its page to the container; the view itself
        // is returned as the page's key.
        container.addView(itemView);

        return itemView;
    }

    /**
     * Rebuilds the banner image for the given state and does nothing when the page has no banner
     * view; both branches run the same steps and differ only in the source drawable.
     */
    private void drawFavoriteBanner(View itemView, boolean favorited) {
        ImageView bannerImage = (ImageView) itemView.findViewById(R.id.banner);
        if (bannerImage != null) {
            if (favorited){


                Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_banner);

                Bitmap originalSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_with_heart_selected_new_transp);
                // Scaling the source to the mask's size lets both bitmaps be drawn at 0,0 with
                // their pixels lining up one to one.
                originalSelected = Bitmap.createScaledBitmap(originalSelected, mask.getWidth(), mask.getHeight(), true);
                Bitmap resultSelected = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(resultSelected);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the source pixels already drawn only where the mask is opaque,
                // multiplying their alpha by the mask's alpha; a source pixel under a fully
                // transparent mask pixel becomes transparent, so the result takes the heart-banner
                // outline.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                mCanvas.drawBitmap(originalSelected, 0, 0, null);
                mCanvas.drawBitmap(mask, 0, 0, paint);
                paint.setXfermode(null);

                // apply mask over background image
                bannerImage.setImageBitmap(resultSelected);
                bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
                Drawable d = ContextCompat.getDrawable(context, R.drawable.heart_banner);
                // The background is the same mask shape in light grey #ECECEC; SRC_ATOP keeps the
                // drawable's alpha and replaces its colour.
                d.setColorFilter(Color.parseColor("#" + "ECECEC"), mMode);

                // setBackground exists only from API 16 (JELLY_BEAN); older devices go through the
                // deprecated setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    bannerImage.setBackground(d);
                } else {
                    bannerImage.setBackgroundDrawable(d);
                }
                // SRC_ATOP with the support colour replaces the colour of every visible pixel of
                // the masked image while keeping its transparency, so the foreground is a
                // support-colour shape over the grey background.
                bannerImage.setColorFilter(SharedFunctions.getSupportColor(context), mMode);
            } else {// not favorited

                Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_banner);
                // Same steps as the favourited branch, with the not-selected picture as the
                // source.
                Bitmap originalSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_with_heart_not_selected_new_transp);


                originalSelected = Bitmap.createScaledBitmap(originalSelected, mask.getWidth(), mask.getHeight(), true);
                Bitmap resultSelected = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(resultSelected);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                mCanvas.drawBitmap(originalSelected, 0, 0, null);
                mCanvas.drawBitmap(mask, 0, 0, paint);
                paint.setXfermode(null);

                // apply mask over background image
                bannerImage.setImageBitmap(resultSelected);
                bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
                Drawable d = ContextCompat.getDrawable(context, R.drawable.heart_banner);
                d.setColorFilter(Color.parseColor("#" + "ECECEC"), mMode);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                    bannerImage.setBackground(d);
                } else {
                    bannerImage.setBackgroundDrawable(d);
                }
                bannerImage.setColorFilter(SharedFunctions.getSupportColor(context), mMode);

            }
        }
    }

    @Override
    void onFavoriteClicked(View viewItem, TileItem item, boolean favorited) {
        // Runs the base implementation first, then redraws the banner so it shows the new state.
        super.onFavoriteClicked(viewItem, item, favorited);
        drawFavoriteBanner(viewItem, favorited);
    }
}
