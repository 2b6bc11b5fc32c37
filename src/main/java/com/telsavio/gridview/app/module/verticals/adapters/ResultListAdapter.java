/*
 * Adapts a list of VerticalListing objects into result rows, picking the layout from the static
 * string VerticalsResults.mCurrentVertical on every getView call. "Home", "Auto" and "Job" share
 * one filling path, and any other value uses the fair layout with alternating row backgrounds.
 * Favorite state comes from SharedVariables.favoriteProperties, keyed by listing id. Star taps
 * call FavoriteDBHandler to put or delete the favorite, then retint the star yellow or grey.
 * Images load through AQuery, with a placeholder drawable when a listing has no image URL.
 */
package com.telsavio.gridview.app.module.verticals.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsResults;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

/**
 * Adapter whose rows are built entirely in getView; a recycled convertView is used as-is, so rows
 * are expected to come from the layout that matches the current vertical.
 */
public class ResultListAdapter extends ArrayAdapter<VerticalListing> {
    /**
     * The constructor replaces this initial list with the same list object it passes to super, so
     * getView reads rows from the adapter's own backing list.
     */
    private ArrayList<VerticalListing> mVerticalListings = new ArrayList<VerticalListing>();
    private AQuery mAquery;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Computed once at construction; used only to strip the middle-container padding for Auto rows
     * on phones.
     */
    private boolean isTablet;

    public ResultListAdapter(Context context, int textViewResourceId,
                             ArrayList<VerticalListing> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        isTablet = SharedFunctions.isTablet(mContext);
        // One AQuery instance, bound to the adapter's context, serves every image load in getView.
        mAquery = new AQuery(context);
        mVerticalListings = objects;
        mInflater = LayoutInflater.from(context);


    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // position is supplied by the list view and must be below the list size, or get throws.
        final VerticalListing currentVerticalListing = mVerticalListings.get(position);
        // These three verticals share the text-field layout; any other value falls through to the
        // fair branch.
        if (VerticalsResults.mCurrentVertical.equals("Home") ||
                VerticalsResults.mCurrentVertical.equals("Auto") ||
                VerticalsResults.mCurrentVertical.equals("Job")) {
            // Inflation happens only when the list has no view to recycle; Job rows use their own
            // layout, which has no image.
            if (convertView == null) {
                if (!VerticalsResults.mCurrentVertical.equals("Job")) {
                    convertView = mInflater.inflate(R.layout.result_list_item, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.result_list_item_job, parent, false);
                }

            }
            // Each text view is looked up and then null-checked before use, so a layout can omit
            // any of the five without causing a crash.
            TextView text_top_left = (TextView) convertView.findViewById(R.id.text_top_left);
            TextView text_bottom_left = (TextView) convertView.findViewById(R.id.text_bottom_left);
            TextView text_top_right = (TextView) convertView.findViewById(R.id.text_top_right);
            TextView text_bottom_right = (TextView) convertView.findViewById(R.id.text_bottom_right);
            TextView text_description = (TextView) convertView.findViewById(R.id.text_description);
            final ImageView list_item_favorite_star = (ImageView) convertView.findViewById(R.id.list_item_favorite_star);
            if (text_top_left != null) {
                text_top_left.setText(currentVerticalListing.getmTextTopLeft());
            }
            if (text_bottom_left != null) {
                text_bottom_left.setText(currentVerticalListing.getmTextBottomLeft());
            }
            if (text_top_right != null) {
                text_top_right.setText(currentVerticalListing.getmTextTopRight());
            }
            if (text_bottom_right != null) {
                text_bottom_right.setText(currentVerticalListing.getmTextBottomRight());
            }
            if (text_description != null) {
                text_description.setText(currentVerticalListing.getmDescription());
            }

            // Unlike the text views, this image view is not null-checked; it is used only when the
            // vertical is Home or Auto.
            ImageView list_item_image = (ImageView) convertView.findViewById(R.id.list_item_image);
            if (VerticalsResults.mCurrentVertical.equals("Job")) {
            /*
             * There is no image for a job list item
             */
            } else {
                // Only the first URL is shown; AQuery is asked to skip the memory cache, use the
                // file cache, apply no target width and fall back to the placeholder.
                if (currentVerticalListing.getmImage().size() > 0) {
                    mAquery.id(list_item_image).image(currentVerticalListing.getmImage().get(0), false, true, 0, R.drawable.placeholder);
                } else {
                    // With an empty image list the placeholder is set directly, so a recycled view
                    // does not keep the previous row's picture.
                    list_item_image.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder));
                }
            }

            // Job and Auto layouts carry a second star, item_favorite_star, and Job also uses a
            // price field.
            if (VerticalsResults.mCurrentVertical.equals("Job") || VerticalsResults.mCurrentVertical.equals("Auto")) {
                TextView text_price = (TextView) convertView.findViewById(R.id.text_price);
                final ImageView item_favorite_star = (ImageView) convertView.findViewById(R.id.item_favorite_star);
                // Both branches set the same star drawable and differ only in tint: yellow when
                // the listing id is a key in favoriteProperties, grey otherwise.
                if (SharedVariables.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                    try {
                        item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                        item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                    } catch (Exception e) {
                        Log.d("D", "FavoritesDebug remove favorite e = " + e);
                    }
                } else {
                    try {
                        item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                        item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                    } catch (Exception e) {
                        Log.d("D", "FavoritesDebug add favorite e = " + e);
                    }
                }

                // The listener captures the row's listing as bound in this call; re-binding a
                // recycled view replaces the listener, so a tap always acts on the latest listing.
                // Membership is checked at tap time, not bind time.
                item_favorite_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An id already present means this tap removes the favorite; otherwise it
                        // is added, with the vertical name passed along to the handler.
                        if (SharedVariables.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                            Toast.makeText(mContext, "Removed from Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                            FavoriteDBHandler.deleteFavorite(currentVerticalListing, VerticalsResults.mCurrentVertical);
                            try {
                                item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                                item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                            } catch (Exception e) {
                                Log.d("D", "FavoritesDebug remove favorite e = " + e);
                            }
                        } else {
                            Toast.makeText(mContext, "Added to Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                            FavoriteDBHandler.putFavorite(currentVerticalListing, mContext, VerticalsResults.mCurrentVertical);
                            try {
                                item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                                item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                            } catch (Exception e) {
                                Log.d("D", "FavoritesDebug add favorite e = " + e);
                            }
                        }
                    }
                });

                // This listener toggles the same favorite as item_favorite_star. In both branches
                // the colour change is applied to list_item_favorite_star.
                list_item_favorite_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SharedVariables.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                            Toast.makeText(mContext, "Removed from Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                            FavoriteDBHandler.deleteFavorite(currentVerticalListing, VerticalsResults.mCurrentVertical);
                            try {
                                list_item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                                list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                            } catch (Exception e) {
                                Log.d("D", "FavoritesDebug remove favorite e = " + e);
                            }
                        } else {
                            Toast.makeText(mContext, "Added to Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                            FavoriteDBHandler.putFavorite(currentVerticalListing, mContext, VerticalsResults.mCurrentVertical);
                            try {
                                list_item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                                list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                            } catch (Exception e) {
                                Log.d("D", "FavoritesDebug add favorite e = " + e);
                            }
                        }
                    }
                });

                // For Job rows the price shown is the top-right text; an empty string shows the
                // unknownPrice resource instead, for example "" becomes that string while "500" is
                // shown unchanged.
                if (VerticalsResults.mCurrentVertical.equals("Job")) {
                    Log.d("D", "Text price value = " + currentVerticalListing.getmTextTopRight());
                    String price = currentVerticalListing.getmTextTopRight();
                    if (price.equals("")) {
                        text_price.setText(R.string.unknownPrice);
                    } else {
                        text_price.setText(price);
                    }
                }
            }

            // Runs for every Home, Auto and Job row, after the listeners are set, and resets this
            // star's tint from the current map. Both branches leave the star visible, so favorite
            // state is shown by colour only.
            if (SharedVariables.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                Log.d("D", "Item Is favorited add star");
                list_item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));

                list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                list_item_favorite_star.setVisibility(View.VISIBLE);
            } else {
                Log.d("D", "Item Is favorited hide star");
                list_item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                list_item_favorite_star.setVisibility(View.VISIBLE);
            }

            // Only Auto rows on non-tablets get zero padding on both middle containers; other rows
            // leave the layout's padding untouched.
            if(VerticalsResults.mCurrentVertical.equals("Auto") && !isTablet){
                LinearLayout topMiddleContainer = (LinearLayout) convertView.findViewById(R.id.topMiddleContainer);
                LinearLayout bottomMiddleContainer = (LinearLayout) convertView.findViewById(R.id.bottomMiddleContainer);
                topMiddleContainer.setPadding(0, 0, 0, 0);
                bottomMiddleContainer.setPadding(0, 0, 0, 0);
            }
        } else {
            // Every vertical other than Home, Auto and Job renders with the fair layout.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.result_list_item_fair, parent, false);
            }
            RelativeLayout fair_item_container = (RelativeLayout) convertView.findViewById(R.id.fair_item_container);
            // Background alternates by position parity: position 0 gets grey 300, position 1 gets
            // grey 200, position 2 gets grey 300 again.
            if (position % 2 == 0) {
                fair_item_container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.md_grey_300));
            } else {
                fair_item_container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.md_grey_200));
            }

            // Fair rows map the listing's title, top-right text and bottom-right text into three
            // auto-fitting text views.
            AutofitTextView description = (AutofitTextView) convertView.findViewById(R.id.description);
            description.setText(currentVerticalListing.getmTitle());
            AutofitTextView categoryname = (AutofitTextView) convertView.findViewById(R.id.categoryname);
            categoryname.setText(currentVerticalListing.getmTextTopRight());
            AutofitTextView subcategory = (AutofitTextView) convertView.findViewById(R.id.subcategory);
            subcategory.setText(currentVerticalListing.getmTextBottomRight());
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Same first-URL rule as the other branch; an empty image list loads the placeholder
            // resource through AQuery itself.
            if (currentVerticalListing.getmImage().size() > 0) {
                mAquery.id(image).image(currentVerticalListing.getmImage().get(0), false, true, 0, R.drawable.placeholder);
            } else {
                mAquery.id(image).image(R.drawable.placeholder);
            }
            final ImageView list_item_favorite_star = (ImageView) convertView.findViewById(R.id.list_item_favorite_star);
            // The border image is tinted black on every bind, independent of favorite state.
            final ImageView list_item_favorite_star_border = (ImageView) convertView.findViewById(R.id.list_item_favorite_star_border);
            list_item_favorite_star_border.setColorFilter(ContextCompat.getColor(mContext, R.color.md_black_1000));

            // Initial tint follows membership in favoriteProperties; the drawable is the same in
            // both branches.
            if (SharedVariables.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                Log.d("D", "Item Is favorited add star");
                list_item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));

                list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                list_item_favorite_star.setVisibility(View.VISIBLE);
            } else {
                Log.d("D", "Item Is favorited hide star");
                list_item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                list_item_favorite_star.setVisibility(View.VISIBLE);
            }

            // Like the other star listeners, it decides add or remove from map membership at tap
            // time. Unlike them, its toast text begins with "Search" and it changes only the
            // colour filter, not the drawable.
            list_item_favorite_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SharedVariables.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                        Toast.makeText(mContext, "Search Removed from Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                        FavoriteDBHandler.deleteFavorite(currentVerticalListing, VerticalsResults.mCurrentVertical);
                        list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                    } else {
                        Toast.makeText(mContext, "Search Added to Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                        FavoriteDBHandler.putFavorite(currentVerticalListing, mContext, VerticalsResults.mCurrentVertical);
                        list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                    }
                }
            });
        }

        // The returned view is either the recycled convertView or the newly inflated one, now
        // bound to this position's listing.
        return convertView;
    }
}
