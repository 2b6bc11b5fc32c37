/*
 * Shared base for grid adapters of TileItem tiles, mostly building advertisement tiles.
 * getAdvertisementView picks one of four builders from the tile's spans, whether the device is a
 * tablet, and network availability. The online builders hand their WebView to
 * RSSActivityAdapterWebViewManager, while the offline builders show an image saved in the app's
 * files directory. Each builder styles its views from the "enter2" preferences (border colour and
 * width, top bar colour) and sizes the top bar through advertisementTopBarHeight. Small helpers
 * decide date visibility, the item animation and whether a category label shows.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.library.utilities.Utils;
import com.telsavio.gridview.library.widget.AsymmetricGridView;
import com.telsavio.gridview.library.widget.AsymmetricGridViewAdapter;

import java.io.File;
import java.util.List;

/**
 * Base class to be shared for this gridview
 */
abstract class RSSActivityBaseAdapter extends AsymmetricGridViewAdapter<TileItem> {

    /**
     * Priority value for half-height boxes; hideShowDateByPriorityAndAction hides the date for it.
     */
    static final String HALF_BOX_PRIORITY = "1x0.5";
    final LayoutInflater vi;
    boolean isTablet;
    /**
     * Preferences named "enter2", read by every advert builder for colours and border width.
     */
    SharedPreferences prefs;

    RSSActivityBaseAdapter(Context context, AsymmetricGridView listView, List<TileItem> items) {
        super(context, listView, items);
        vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isTablet = SharedFunctions.isTablet(context);
        // Tablet status and preferences are read once at construction and reused for every view
        // built.
        prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);
    }

    /**
     * No view is built at this level; null is returned.
     */
    @Override
    public View getActualView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    View getAdvertisementView(TileItem item) {
        // Equal spans mean a square box. Example: a 2x2 tile offline gets the saved image, and a
        // 2x1 tile on a tablet gets the row layout. A 2x1 tile on a phone always gets the online
        // box, whatever the network state.
        if (item.getColumnSpan() == item.getRowSpan()) {
            if (!Utils.isNetworkAvailable(getContext())) {
                return getOfflineImageAdvertisement();
            } else {
                return getOnlineAdvertisement(item);
            }
        } else if (isTablet) {// Tablet specific row advert
            if (!Utils.isNetworkAvailable(getContext())) {
                return getOfflineTabletImageAdvertisement();
            } else {
                return getOnlineTabletAdvertisement(item);
            }
        } else {
            return getOnlineAdvertisement(item);
        }
    }

    private View getOfflineImageAdvertisement() {
        View itemBox = vi.inflate(R.layout.rss_adapters_box_image_view, null);
        ImageView boxImageView = itemBox.findViewById(R.id.boxImageView);
        RelativeLayout boxedWebViewContainer = itemBox.findViewById(R.id.boxedWebViewContainer);
        if (boxedWebViewContainer != null) {
            // Padding in the border colour forms the frame. BorderWidth is parsed as a pixel count
            // with default 2, and Color.parseColor throws on a malformed colour string.
            boxedWebViewContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
            String borderPaddingString = prefs.getString("BorderWidth", "2");
            int borderPadding = Integer.parseInt(borderPaddingString);
            boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
        }

        // The resource string is appended straight onto the files directory path, so it must
        // supply its own separator. If no file exists, the box comes back with an empty image and
        // an unstyled header.
        File boxImage = new File(context.getFilesDir() + context.getString(R.string.square_ad_png));
        if (boxImage.exists()) {
            Bitmap boxImageBitmap = BitmapFactory.decodeFile(context.getFilesDir() + context.getString(R.string.square_ad_png));
            boxImageView.setImageBitmap(boxImageBitmap);
            boxImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout topAdHeaderImage = itemBox.findViewById(R.id.topAdHeaderImage);
            String articleTopColor = prefs.getString("ArticleTopColor", "#000000");
            if (topAdHeaderImage != null) {
                // The bar height is given in sp and converted to pixels; for example, 40 sp at a
                // scaled density of 2 becomes 80 px.
                topAdHeaderImage.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, advertisementTopBarHeight(), context.getResources().getDisplayMetrics());
                topAdHeaderImage.setBackgroundColor(Color.parseColor(articleTopColor));
            }
            // Inside the image branch, the header is hidden when is1_1 holds.
            if (SharedFunctions.is1_1(context)) {
                if (topAdHeaderImage != null) {
                    topAdHeaderImage.setVisibility(View.GONE);
                }
            }
        }

        return itemBox;
    }

    private View getOfflineTabletImageAdvertisement() {
        View itemBox = vi.inflate(R.layout.rss_adapters_single_row_adverimage, null);
        ImageView rowAdvertisementImage = itemBox.findViewById(R.id.rowAdverImage);
        LinearLayout singleRowListAdvertisementImageContainer = itemBox.findViewById(R.id.singlerowlistadverimagecontainer);
        // Same frame styling as the square box, applied to the row container.
        if (singleRowListAdvertisementImageContainer != null) {
            singleRowListAdvertisementImageContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
            String borderPaddingString = prefs.getString("BorderWidth", "2");
            int borderPadding = Integer.parseInt(borderPaddingString);
            singleRowListAdvertisementImageContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
        }

        File boxImage = new File(context.getFilesDir() + context.getString(R.string.square_ad_png));
        LinearLayout topAdHeaderImage = itemBox.findViewById(R.id.topAdHeader);
        if (boxImage.exists()) {
            Bitmap boxImageBitmap = BitmapFactory.decodeFile(context.getFilesDir() + context.getString(R.string.square_ad_png));
            rowAdvertisementImage.setImageBitmap(boxImageBitmap);
            String articleTopColor = prefs.getString("ArticleTopColor", "#000000");
            if (topAdHeaderImage != null) {
                topAdHeaderImage.getLayoutParams().height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        advertisementTopBarHeight(),
                        context.getResources().getDisplayMetrics());
                topAdHeaderImage.setBackgroundColor(Color.parseColor(articleTopColor));
            }
        }

        // Checked outside the image branch, so the header is hidden even when no image file was
        // found.
        if (SharedFunctions.is1_1(context)) {
            if (topAdHeaderImage != null) {
                topAdHeaderImage.setVisibility(View.GONE);
            }
        }

        return itemBox;
    }

    private View getOnlineAdvertisement(TileItem item) {
        View itemBox = vi.inflate(R.layout.rss_adapters_box_web_view, null);
        WebView webView = itemBox.findViewById(R.id.boxWebView);
        LinearLayout boxedWebViewContainer = itemBox.findViewById(R.id.boxedWebViewContainer);
        if (boxedWebViewContainer != null) {
            boxedWebViewContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
            String borderPaddingString = prefs.getString("BorderWidth", "2");
            int borderPadding = Integer.parseInt(borderPaddingString);
            boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
        }

        LinearLayout topAdHeader = itemBox.findViewById(R.id.topAdHeader);
        String articleTopColor = prefs.getString("ArticleTopColor", "#000000");
        if (topAdHeader != null) {
            topAdHeader.setBackgroundColor(Color.parseColor(articleTopColor));
            topAdHeader.getLayoutParams().height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    advertisementTopBarHeight(),
                    context.getResources().getDisplayMetrics());
        }

        // Kept only as a local. The constructor configures the WebView and posts the one-time
        // banner load, which is all the tile needs from it.
        RSSActivityAdapterWebViewManager webViewManager = new RSSActivityAdapterWebViewManager(getContext(), item, webView);

        if (SharedFunctions.is1_1(context)) {
            if (topAdHeader != null) {
                topAdHeader.setVisibility(View.GONE);
            }
        }

        return itemBox;
    }

    private View getOnlineTabletAdvertisement(TileItem item) {
        // This row layout has no border container, so only the top bar is styled.
        View itemBox = vi.inflate(R.layout.rss_adapters_single_row_list_adver, null);
        WebView webView = itemBox.findViewById(R.id.boxWebView);
        LinearLayout topAdHeader = itemBox.findViewById(R.id.topAdHeader);
        String articleTopColor = prefs.getString("ArticleTopColor", "#000000");
        if (topAdHeader != null) {
            topAdHeader.setBackgroundColor(Color.parseColor(articleTopColor));
            topAdHeader.getLayoutParams().height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    advertisementTopBarHeight(),
                    context.getResources().getDisplayMetrics());
        }

        RSSActivityAdapterWebViewManager webViewManager = new RSSActivityAdapterWebViewManager(getContext(), item, webView);

        if (SharedFunctions.is1_1(context)) {
            if (topAdHeader != null)
                topAdHeader.setVisibility(View.GONE);
        }

        return itemBox;
    }

    /**
     * Returns 40, or 0 for RSSActivityAdapter2_0, so that subclass's top bar collapses to zero
     * pixels.
     */
    private int advertisementTopBarHeight() {
        int topBarHeight = 40;
        if (this instanceof RSSActivityAdapter2_0)
            topBarHeight = 0;
        return topBarHeight;
    }

    int hideShowDateByPriorityAndAction(String priority, String action) {
        int hide = 0;
        // Returns 0, the value of View.VISIBLE, unless the priority is the half box or the action
        // contains "<hideDate>" in any letter case. A null action only skips the action test;
        // priority must not be null.
        if (priority.equals(HALF_BOX_PRIORITY) || (action != null && action.toUpperCase().contains("<hideDate>".toUpperCase())))
            hide = View.INVISIBLE;
        return hide;
    }

    Animation getItemAnimation(Context context, String animationType) {
        Animation animation = null;
        // Fast lasts 325 ms and Normal 650 ms. Any other type returns null, so callers must allow
        // for no animation.
        if (animationType.equals("Normal") || animationType.equals("Fast")) {
            int speedModifier = 325;
            if (animationType.equals("Normal"))
                speedModifier = 650;
            animation = AnimationUtils.loadAnimation(context, R.anim.expand);
            animation.setDuration(speedModifier);
        }

        return animation;
    }

    boolean showCategoryLabelInBox(String categoryName) {
        // Returns false as soon as a drawer item with exactly this name hides its label. With no
        // such match, including an empty list, the label is shown.
        for (DrawerItem i : SharedVariables.indexItems) {
            if (i.getName().equals(categoryName) && i.getHideCategoryLabelInBox()) {
                return false;
            }
        }

        return true;
    }
}
