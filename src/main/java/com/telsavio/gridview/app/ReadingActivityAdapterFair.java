/*
 * Builds each page of a swipeable article reader. instantiateItem inflates one page layout and
 * fills it in a fixed order: the article web view, the scroll-driven floating button, the favorite
 * star, the header image, the date and byline, the back button, the title and category, the
 * floating action menu and a top banner. It then tags the page with its position and adds it to
 * the container. The scroll listeners of every page read and write the one field lastY. Favorite
 * changes come back through onFavoriteClicked, which redraws the star on the same page.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.SharedFunctions;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.database.Favorites;
import com.telsavio.gridview.app.utils.ArticleInfo;

import java.util.List;

import org.jsoup.Jsoup;

class ReadingActivityAdapterFair extends BaseReadingActivityAdapter {

    /**
     * Scroll offset from the previous scroll event, compared with the new offset to tell upward
     * from downward scrolling; it starts at 0, so a first event at any offset hides the button.
     */
    private int lastY = 0;

    ReadingActivityAdapterFair(final List<TileItem> items, final Context appContext, final int currentPosition, final String adUnitId) {
        super(items, appContext, currentPosition, adUnitId);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The base call runs first; its return value is ignored and this method returns its own
        // inflated page instead.
        super.instantiateItem(container, position);

        // Inflated with attachToRoot false, so the page is attached only once, by the explicit
        // addView near the end.
        final View itemView = inflater.inflate(R.layout.reading_activity_adapter_fair, container, false);

        // A failure to find or color the root layout is only logged, so the rest of the page is
        // still built.
        try {
            RelativeLayout myLayout = (RelativeLayout) itemView.findViewById(R.id.myLayout);
            myLayout.setBackgroundColor(SharedFunctions.getFullScreenPhoneBackgroundColor(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        setArticleText(itemView);

        setupCommentWebview(itemView);

        setupFavLogic(itemView, GI.get(position));

        // The star's first state is read from the Favorites store; later changes arrive through
        // onFavoriteClicked instead.
        changeFavoriteStarState(itemView, GI.get(position), Favorites.favorited(GI.get(position)));

        setImage(itemView, GI.get(position));

        setupImageCaptionInfo(itemView, GI.get(position));

        setupBackButton(itemView);

        setupTitleAndCategory(itemView, GI.get(position));

        final WebView webView = (WebView) itemView.findViewById(R.id.articleText);

        setupFloatingActionMenu(itemView, webView, 180, 270, (int) context.getResources().getDimension(R.dimen.floating_menu_radius_90_degrees), position);

        itemView.setTag(position);

        loadTopBanner(itemView, position);

        // The page is attached only after every view on it is configured, and the same view is
        // returned as the page key.
        container.addView(itemView);

        return itemView;
    }

    private void setupTitleAndCategory(final View itemView, final TileItem item) {

        final TextView title = (TextView) itemView.findViewById(R.id.title);
        if (title != null) {
            // In the is1_1_lvrj case the title is bold and the category slot shows the byline;
            // otherwise the title has normal weight and the slot shows the category name.
            if (SharedFunctions.is1_1_lvrj(context)) {
                title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else {
                title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

            }
            // Parsing and taking text() drops HTML tags and decodes entities, so "A &amp; B" shows
            // as "A & B".
            title.setText(Jsoup.parse(item.getTitle()).text());
        }

        final TextView category = (TextView) itemView.findViewById(R.id.category);
        if (category != null) {
            category.setTextColor(Color.parseColor(("#444444")));
            category.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

            // Any exception while parsing is caught and logged, leaving the category text unset
            // rather than failing the whole page.
            try {
                if (SharedFunctions.is1_1_lvrj(context)) {
                    category.setText(Jsoup.parse(item.getByline()).text());
                } else {
                    category.setText(Jsoup.parse(item.getCategoryName()).text());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupBackButton(final View itemView) {
        final ImageView backButton = (ImageView) itemView.findViewById(R.id.back_button);

        final ColorFilter colorFilter;
        // LightingColorFilter multiplies each color channel by black, which zeroes the drawable's
        // own color, then adds the support color, so the arrow is drawn in that color.
        colorFilter = new LightingColorFilter(Color.BLACK, SharedFunctions.getSupportColor(context));

        final Drawable back_image = ContextCompat.getDrawable(context, R.drawable.back);
        back_image.setColorFilter(colorFilter);
        backButton.setImageDrawable(back_image);
        // Tapping back finishes the hosting activity, so context must be an Activity; any other
        // context throws a ClassCastException on the cast.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((Activity) context).finish();
            }
        });
    }

    private void setImage(final View itemView, final TileItem item) {
        final ImageView headerImage = (ImageView) itemView.findViewById(R.id.imageArticle);

        final RelativeLayout imageContainer = (RelativeLayout) itemView.findViewById(R.id.imageContainer);
        final RelativeLayout topSpaceForBackButton = (RelativeLayout) itemView.findViewById(R.id.topSpaceForBackButton);
        // getImage must not be null here. An empty string hides the header, shows the spacer for
        // the back button and replaces the caption container's params: fixed width from resources,
        // full parent height, placed below that spacer.
        if (item.getImage().equals("")) {
            headerImage.setVisibility(View.GONE);
            topSpaceForBackButton.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.image_caption_container), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutparams.addRule(RelativeLayout.BELOW, R.id.topSpaceForBackButton);
            imageContainer.setLayoutParams(layoutparams);


        } else {
            // The header image is requested for the entry at position. Tapping it opens
            // FullImageActivity with that position and the item's gallery JSON.
            aq.id(headerImage).image(GI.get(position).getImage());

            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent openImage = new Intent(context, FullImageActivity.class);
                    openImage.putExtra("position", position);
                    openImage.putExtra("galleryJSON", item.getGallery());
                    context.startActivity(openImage);
                }
            });
        }

    }

    private void setArticleText(final View itemView) {
        final WebView articleText = (WebView) itemView.findViewById(R.id.articleText);
        final RelativeLayout articleContainer = (RelativeLayout) itemView.findViewById(R.id.articleContainer);
        // The article area is always white, whatever phone background color was put on the root
        // layout.
        articleContainer.setBackgroundColor(Color.parseColor("#ffffff"));

        // The web view is configured before the article is loaded, so the load runs with those
        // settings.
        setupWebview(articleText);

        loadArticleTextOnWebView(articleText);
    }

    private void setupImageCaptionInfo(final View itemView, final TileItem item) {
        final TextView byline = (TextView) itemView.findViewById(R.id.byline);

        final TextView timeAgo = (TextView) itemView.findViewById(R.id.timeAgo);

        // Records whether the updated date was used, so that only that case gets the "Updated: "
        // prefix.
        boolean updated = false;
        try {
            long unixSeconds;
            // A non-empty updated date wins over last_update; null or "" falls back to
            // last_update. A non-numeric value, or a null last_update, throws inside the try and
            // the time text is cleared.
            if (item.getUpdatedDate() != null && !item.getUpdatedDate().equals("")) {
                unixSeconds = Long.valueOf(item.getUpdatedDate());
                updated = true;
            } else {
                unixSeconds = Long.valueOf(item.getLast_update());
            }
            final String date = ArticleInfo.getDateString(unixSeconds, item.getCategoryName());
            if (updated) {
                timeAgo.setText("Updated: " + date);
            } else {
                timeAgo.setText(date);
            }
        } catch (Exception e) {
            timeAgo.setText("");
        }

        // The is1_1_lvrj case hides the byline and re-centres the date, editing the existing
        // layout params in place rather than replacing them.
        if (SharedFunctions.is1_1_lvrj(context)) {
            byline.setVisibility(View.GONE);
            final RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) timeAgo.getLayoutParams();
            layout.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

        } else {
            // Newlines and carriage returns become spaces so the byline reads as one line; a null
            // byline would throw here, since this branch has no try.
            String cleanByline = item.getByline();
            cleanByline = cleanByline.replace("\n", " ");
            cleanByline = cleanByline.replace("\r", " ");

            byline.setText(cleanByline);
        }
    }

    private void setupFavLogic(final View itemView, final TileItem item) {

        final NestedScrollView articleScrollView = (NestedScrollView) itemView.findViewById(R.id.scrollView);
        final FloatingActionButton mainFloatingActionButton = (FloatingActionButton) itemView.findViewById(R.id.floatingButton);
        articleScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(final NestedScrollView v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
                // show the button while scrolling up, hide it while scrolling down
                if (lastY > scrollY) {
                    showFab(mainFloatingActionButton);
                } else {
                    hideFab(mainFloatingActionButton);
                }
                // Saved after the comparison, so the next event is measured against this offset.
                lastY = scrollY;
            }
        });


    }

    // Each page's button keeps its own shown state in a tag; a button without one is shown.
    private void showFab(final FloatingActionButton floatingActionButton) {
        if (Boolean.FALSE.equals(floatingActionButton.getTag(R.id.floatingButton))) {
            // Cancelling first stops any running scale animation before the new one starts.
            ViewPropertyAnimator.animate(floatingActionButton).cancel();
            ViewPropertyAnimator.animate(floatingActionButton).scaleX(1).scaleY(1).setDuration(200).start();
            floatingActionButton.setTag(R.id.floatingButton, Boolean.TRUE);
        }
    }

    private void hideFab(final FloatingActionButton floatingActionButton) {
        // The button hides when the tag is TRUE or missing, so a never-tagged button hides on its
        // first downward scroll. Once the tag is FALSE, repeated downward events do not restart
        // the animation.
        if (!Boolean.FALSE.equals(floatingActionButton.getTag(R.id.floatingButton))) {
            ViewPropertyAnimator.animate(floatingActionButton).cancel();
            ViewPropertyAnimator.animate(floatingActionButton).scaleX(0).scaleY(0).setDuration(200).start();
            floatingActionButton.setTag(R.id.floatingButton, Boolean.FALSE);
        }
    }

    private void changeFavoriteStarState(final View viewItem, final TileItem item, final boolean isFavorite) {

        final boolean containsImage;
        // This is the same empty-string test as setImage, so the star goes on the overlay that
        // matches the layout chosen there.
        containsImage = !"".equals(item.getImage());

        final ImageView favoriteImage = (ImageView) viewItem.findViewById(R.id.favoriteImage);
        final ImageView favoriteImageWhenNoImageIsPresent = (ImageView) viewItem.findViewById(R.id.favoriteImageWhenNoImageIsPresent);

        if (isFavorite) {

            if (containsImage) {
                favoriteImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_on));
                favoriteImage.setVisibility(View.VISIBLE);

            } else {
                favoriteImageWhenNoImageIsPresent.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_on));
                favoriteImageWhenNoImageIsPresent.setVisibility(View.VISIBLE);
            }
        }

        else {

            // A non-favorite still gets the off star but is made INVISIBLE, which keeps the view's
            // layout space, unlike GONE.
            if (containsImage) {
                favoriteImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_off));
                favoriteImage.setVisibility(View.INVISIBLE);

            } else {
                favoriteImageWhenNoImageIsPresent.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_off));
                favoriteImageWhenNoImageIsPresent.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    void onFavoriteClicked(final View viewItem, final TileItem item, final boolean isFavorite) {
        // Base handling runs first; then this page's star is redrawn from the isFavorite value
        // passed in, without reading Favorites again.
        super.onFavoriteClicked(viewItem, item, isFavorite);
        changeFavoriteStarState(viewItem, item, isFavorite);
    }

}
