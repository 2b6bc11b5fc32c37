/*
 * Builds the view for one tile of an asymmetric news grid from a TileItem, picking one of five
 * layouts by the item's category code, its column and row spans, the screen diagonal and whether
 * it has an image. getActualView inflates the chosen layout and styles its title, summary, section
 * label, date and arrows from string preferences read through the inherited prefs object. A shared
 * pass then loads the image with Glide, colours the header and fills the date for every layout
 * except the advertisement one. Screen facts come from the static fields of SharedVariables, and
 * any exception is logged rather than passed on, so a broken item yields a partly styled view or
 * null.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.database.Breaking;
import com.telsavio.gridview.app.utils.ArticleInfo;
import com.telsavio.gridview.app.utils.ColorUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.widget.AsymmetricGridView;

import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Adapter subclass that supplies only the per-position view; the item list, grid and the inflater,
 * prefs, context and isTablet fields it uses are inherited from RSSActivityBaseAdapter.
 */
class RSSActivityAdapter extends RSSActivityBaseAdapter {

    /**
     * Passes the context, grid view and items straight to the base adapter; nothing is stored
     * here.
     */
    RSSActivityAdapter(Context context, AsymmetricGridView listView, List<TileItem> itemList) {
        super(context, listView, itemList);
    }

    /**
     * Returns a freshly inflated view on each call and never reuses convertView. Branches are
     * tried in order: category "7777" gives the advertisement view; a non-null category name with
     * column span unlike row span gives the single-row list layout; a 1x1 item on a screen over
     * 7.7 inches whose image is exactly "" gives the 1x1 partial-text layout; any other 1x1 item
     * gives the 1x1 title-only layout; everything else, including a null item, gives the 2x2
     * layout.
     */
    @Override
    public View getActualView(final int position, View convertView, ViewGroup parent) {
        // Stays null only if an exception is thrown before a layout is inflated; the catch at the
        // end still returns it.
        View itemBox = null;
        try {
            TileItem item = getItem(position);

            Animation animation;
            // Cleared only for the advertisement view, so the shared styling pass below skips it
            // while the animation step still runs.
            boolean isBox = true;
            // for advertisement
            if (item != null && "7777".equals(item.getCategory())) {

                // The advertisement view comes wholly from the inherited getAdvertisementView;
                // none of the box styling below touches it.
                itemBox = getAdvertisementView(item);
                isBox = false;

            } else if(item != null && item.getCategoryName() != null && item.getColumnSpan() != item.getRowSpan()) {
                // Example: a 2x1 item with category name "Sports" lands here, while a 2x1 item
                // with a null category name falls through to the 2x2 branch, because only the 1x1
                // checks sit in between.
                itemBox = vi.inflate(R.layout.rss_adapter_single_row_list, null);

                // A null or empty image URL removes the image area with GONE so the text takes its
                // space.
                if (item.getImage() == null || item.getImage().equals("")) {
                    RelativeLayout imageviewLayout = (RelativeLayout) itemBox.findViewById(R.id.imageviewLayout);
                    imageviewLayout.setVisibility(View.GONE);
                }

                LinearLayout singleRowListContainer = (LinearLayout) itemBox.findViewById(R.id.singleRowListContainer);
                // Color.parseColor throws IllegalArgumentException for a malformed stored colour,
                // and Integer.parseInt throws NumberFormatException for a non-numeric width;
                // either jumps to the outer catch, and the inflated but unstyled view is still
                // returned.
                singleRowListContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                String borderPaddingString = prefs.getString("BorderWidth", "2");
                int borderPadding = Integer.parseInt(borderPaddingString);
                // The container's background colour shows only through this padding, so the width
                // preference sets the visible border thickness in pixels.
                singleRowListContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

                TextView articleTitle = null;
                articleTitle = (TextView) itemBox.findViewById(R.id.textTitleResize);
                // scale the title size by device class and density
                Double Modifier = 1.0;
                if (isTablet) {
                    Modifier+=.5;
                }

                if (SharedVariables.screenDensity >= 2f) {
                    Modifier+=.5;
                }

                if (SharedVariables.diag_inches >= 7.7) {
                    Modifier+=.2;
                }

                if (SharedVariables.screenDensity >= 2f && isTablet) {
                    Modifier-=.3;
                }


                // The base size of 12 is scaled, so a phone at density 3 with a 6 inch screen gets
                // 12 × 1.5 = 18; setTextSize(float) reads this in scaled pixels.
                float TextMod = (float) (12 * Modifier);
                articleTitle.setTextSize(TextMod);
                articleTitle.setMaxLines(3);

                articleTitle.setText(Html.fromHtml(item.getTitle()));

                articleTitle.setTypeface(Typeface.DEFAULT_BOLD);

                // A null or unparsable summary only leaves the partial text as the layout gave it;
                // the catch keeps the rest of the row.
                try {
                    TextView articleTextPartial = null;
                    articleTextPartial = (TextView) itemBox.findViewById(R.id.PartialText);
                    articleTextPartial.setText(Html.fromHtml(item.getSummary()));
                } catch (Exception e) {
                    Log.d("D", "14587 221" + " No Summary " + e);
                }

            } else if (item != null && item.getColumnSpan() == 1 && item.getRowSpan() == 1 && SharedVariables.diag_inches > 7.7 && "".equals(item.getImage())) {

                // Reached only when the image is exactly "": "".equals(null) is false, so a null
                // image on a large screen goes to the title-only branch instead.
                itemBox = vi.inflate(R.layout.rss_adapter_1x1_partial_text, null);
                //for onebyone box with partial text
                TextView partialTextArticleTitle = null;
                RelativeLayout itemBoxContainer = null;
                itemBoxContainer = (RelativeLayout) itemBox.findViewById(R.id.onebyoneboxpartialtextContainer);
                itemBoxContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
                itemBoxContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

                Log.d("D", "14587 221" + " 3 1");

                partialTextArticleTitle = (TextView) itemBox.findViewById(R.id.textTitleResize);
                partialTextArticleTitle.setMaxLines(5);

                TextView partialTextArticleSection = null;
                partialTextArticleSection = (TextView) itemBox.findViewById(R.id.textSection);
                Log.d("D", "setSectionTextDebug 1");
                // The label is set only while a category is selected (currentCategory non-empty)
                // and the inherited showCategoryLabelInBox accepts the item's category name;
                // otherwise the layout's own text stays.
                if (!SharedVariables.currentCategory.equals("") && showCategoryLabelInBox(item.getCategoryName())) {
                    // The match is case-sensitive, so a title with "Replica" does not take the
                    // "Replica Edition" label.
                    if (item.getTitle().contains("replica")) {
                        partialTextArticleSection.setText("Replica Edition");
                    }
                    else {
                        if (item.getCategoryName().equals("ePaper") || item.getCategoryName().equals("E-Edition")) {
                            partialTextArticleSection.setText(context.getString(R.string.eEditionCategory));
                        }
                        else {
                            partialTextArticleSection.setText(item.getCategoryName());
                        }
                    }
                    partialTextArticleSection.setTextColor(SharedFunctions.determineTextColor(prefs.getString("ArticleTopColor", "#000000")));
                }

                // With the preference at "1" the arrow row is collapsed with GONE; any other
                // value, including the default "0", keeps it.
                if (prefs.getString("RemoveArrows", "0").equals("1")) {
                    LinearLayout arrowsContainer = (LinearLayout) itemBox.findViewById(R.id.arrowsContainer);
                    arrowsContainer.setVisibility(View.GONE);
                }

                try {
                    TextView partialTextArticleDate = null;
                    partialTextArticleDate = (TextView) itemBox.findViewById(R.id.textDate);

                    long lastTimestamp;
                    // An updated date takes priority; only a null or empty one falls back to
                    // last_update. Both are epoch values stored as strings, so a non-numeric value
                    // makes Long.valueOf throw and the catch leaves the date text untouched.
                    if (!StringUtils.isStringNullOrEmpty(item.getUpdatedDate())) {
                        lastTimestamp = Long.valueOf(item.getUpdatedDate());
                    }
                    else {
                        lastTimestamp = Long.valueOf(item.getLast_update());
                    }

                    String dateString = ArticleInfo.getDateString(lastTimestamp, item.getCategoryName());
                    // Joining the Spanned from Html.fromHtml to a String calls its toString, so
                    // the three decoded entities are appended as plain characters after the date.
                    partialTextArticleDate.setText(dateString + " " + Html.fromHtml("&#x25B6;&#x25B6;&#x25B6;"));
                    partialTextArticleDate.setTextColor(SharedFunctions.determineTextColor(prefs.getString("ArticleTopColor", "#000000")));
                } catch (Exception e) {
                    Log.d("D", "Unix Date Thing Broke");
                }

                // use the title, or the subtitle when there is no title
                if (item.getTitle() != null) {
                    try {
                        partialTextArticleTitle.setText(Html.fromHtml(item.getTitle()));

                    } catch (Exception e) {
                        Log.d("D", "14587 221 3 4 2 e = " + e);

                    }
                } else if (item.getSubtitle() != null) {
                    String subtitle = item.getSubtitle();
                    partialTextArticleTitle.setText(Html.fromHtml(subtitle));
                }

                if (item.getImage() != null && !item.getImage().equals("")) {
                    if (item.getColumnSpan() != item.getRowSpan()) {
                        partialTextArticleTitle.setTextColor(Color.BLACK);
                    }
                    else {
                        partialTextArticleTitle.setTextColor(Color.WHITE);
                        partialTextArticleTitle.setTextAppearance(context, R.style.textShadow);
                        partialTextArticleTitle.setShadowLayer(0.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
                    }
                } else {
                    partialTextArticleTitle.setTextColor(Color.BLACK);
                }
                // Bold is applied after the colour and shadow settings above, so the typeface is
                // not reset by them.
                partialTextArticleTitle.setTypeface(Typeface.DEFAULT_BOLD);

                // A null summary makes length() throw; the catch leaves the partial text as the
                // layout gave it.
                try {
                    TextView PartialText = null;
                    PartialText = (TextView) itemBox.findViewById(R.id.PartialText);

                    if (item.getImage() != null && !item.getImage().equals("")) {
                        PartialText.setTextColor(Color.WHITE);
                        PartialText.setShadowLayer(0.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
                    }
                    else {
                        PartialText.setTextColor(Color.BLACK);

                    }
                    // A summary longer than 100 characters is cut there and ends in "...".
                    String ttt = item.getSummary().length() > 100 ? item.getSummary().substring(0, 100) + "..." : item.getSummary();
                    PartialText.setText(Html.fromHtml(ttt));
                } catch (Exception e) {
                    Log.d("D", "14587 221 5 1.1 Broken " + e);
                }

                } else if (item != null && item.getColumnSpan() == 1 && item.getRowSpan() == 1) {
                //for onebyonetitleonlylayout
                itemBox = vi.inflate(R.layout.rss_adapter_1x1_title_only, null);
                // Same border setup as the other layouts: background colour from BorderColor,
                // padding on all sides from BorderWidth.
                RelativeLayout itemBoxContainer = null;
                itemBoxContainer = (RelativeLayout) itemBox.findViewById(R.id.oneboneboxonlytitleContainer);
                itemBoxContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
                itemBoxContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);

                TextView textTitleResizeUrgBox = null;
                textTitleResizeUrgBox = (TextView) itemBox.findViewById(R.id.textTitleResize);

                LinearLayout arrowsContainer = (LinearLayout) itemBox.findViewById(R.id.arrowsContainer);

                // Hiding the arrows also removes the title's padding so the text can use the space
                // the arrow row left.
                if (prefs.getString("RemoveArrows", "0").equals("1")) {
                    arrowsContainer.setVisibility(View.GONE);
                    textTitleResizeUrgBox.setPadding(0, 0, 0, 0);
                }

                // Five lines is the limit for tiles with an image; the imageless branch below
                // lowers it to two.
                textTitleResizeUrgBox.setMaxLines(5);
                // With an image the title is drawn over the picture in white with a black shadow
                // of radius 2 shifted 2 pixels left and 2 down.
                if (item.getImage() != null && !item.getImage().equals("")) {

                    if (item.getColumnSpan() != item.getRowSpan()) {
                        textTitleResizeUrgBox.setTextColor(Color.BLACK);
                    }
                    else {
                        textTitleResizeUrgBox.setTextColor(Color.WHITE);
                        textTitleResizeUrgBox.setShadowLayer(2.0f, -2, 2, Color.BLACK);
                    }
                }
                else {
                    textTitleResizeUrgBox.setTextColor(Color.BLACK);

                    // Without an image the tile turns into a white text card: title pinned to the
                    // top and cut to two lines, with the summary area made visible below it.
                    textTitleResizeUrgBox.setGravity(Gravity.TOP);
                    LinearLayout onebyoneGradient = null;
                    onebyoneGradient = (LinearLayout) itemBox.findViewById(R.id.onebyoneonlytitlegradient);
                    onebyoneGradient.setBackgroundColor(Color.WHITE);

                    int NumLines = 2;
                    textTitleResizeUrgBox.setMaxLines(NumLines);
                    textTitleResizeUrgBox.setPadding(0, 0, 0, 0);
                    LinearLayout partiaTextContainer = null;
                    LinearLayout titleTextContainer = null;
                    partiaTextContainer = (LinearLayout) itemBox.findViewById(R.id.PartialTextContainer);
                    titleTextContainer = (LinearLayout) itemBox.findViewById(R.id.textTitleResizeContainer);
                    partiaTextContainer.setVisibility(View.VISIBLE);
                    TextView PartialTextTV = (TextView) itemBox.findViewById(R.id.PartialText);
                    LinearLayout.LayoutParams ptpr = null;
                    LinearLayout.LayoutParams ttpr = null;
                    // The existing layout params are edited and set back, so both containers must
                    // have a LinearLayout parent or the cast fails and the outer catch ends the
                    // build.
                    ttpr = (LinearLayout.LayoutParams) titleTextContainer.getLayoutParams();
                    ptpr = (LinearLayout.LayoutParams) partiaTextContainer.getLayoutParams();
                    // Weights 3 and 2 split the spare height of the parent between title and
                    // summary in the ratio 3 to 2, so the title gets three fifths of it.
                    ttpr.weight = 3;
                    ttpr.gravity = Gravity.TOP;
                    ptpr.weight = 2;
                    titleTextContainer.setLayoutParams(ttpr);
                    partiaTextContainer.setLayoutParams(ptpr);
                    // A null summary here is not caught locally and ends the whole build in the
                    // outer catch, leaving the title unset.
                    PartialTextTV.setText(Html.fromHtml(item.getSummary()));
                }
                textTitleResizeUrgBox.setTypeface(Typeface.DEFAULT_BOLD);

                // The title text is set last in this branch, after colour, line limit and
                // typeface, and a failure here is logged without losing the styling already
                // applied.
                try {

                    Log.d("D", "setTitleDebug 4 with title = " + item.getTitle());
                    textTitleResizeUrgBox.setText(Html.fromHtml(item.getTitle()));
                } catch (Exception e) {
                    Log.d("D", "166666 e = " + e);
                }

            } else {

                //for 2x2 box with partial text
                TextView textTitle = null;
                RelativeLayout itemBoxContainer = null;

                // Also the fallback for a null item, which still gets a bordered box from this
                // layout with no text filled in.
                itemBox = vi.inflate(R.layout.rss_adapter_2x2_partial_text, null);
                itemBoxContainer = (RelativeLayout) itemBox.findViewById(R.id.shutterbugdemorowContainer);
                itemBoxContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
                itemBoxContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
                if (item != null && item.getColumnSpan() == 1) {

                    textTitle = (AutoResizeTextView) itemBox.findViewById(R.id.textTitleResize);

                }
                else {
                    textTitle = (AutoResizeTextView) itemBox.findViewById(R.id.textTitleResize);
                }

                LinearLayout arrowsContainer = (LinearLayout) itemBox.findViewById(R.id.arrowsContainer);

                // Same rule as the title-only layout: hiding the arrows removes the title padding
                // as well.
                if (prefs.getString("RemoveArrows", "0").equals("1")) {
                    arrowsContainer.setVisibility(View.GONE);
                    textTitle.setPadding(0, 0, 0, 0);
                }

                // Title first, subtitle only when the title is null, nothing when both are null.
                if (item != null) {
                    if (item.getTitle() != null) {
                        textTitle.setText(Html.fromHtml(item.getTitle()));
                    }
                    else if (item.getSubtitle() != null) {
                        textTitle.setText(Html.fromHtml(item.getSubtitle()));
                    }
                }

                // Black text for imageless tiles and for non-square tiles; only square tiles with
                // an image get white text with the shared shadow colour and style. A null item
                // fails both checks and also ends up white.
                if (item != null && (item.getImage() == null || item.getImage().equals(""))) {
                    textTitle.setTextColor(Color.BLACK);
                }
                else if (item != null && item.getColumnSpan() != item.getRowSpan()) {
                    textTitle.setTextColor(Color.BLACK);
                } else {

                    textTitle.setTextColor(Color.WHITE);
                    textTitle.setShadowLayer(0.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
                    textTitle.setTextAppearance(context, R.style.textShadow);
                }
                textTitle.setTypeface(Typeface.DEFAULT_BOLD);

                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so one-column tiles get four lines at
                // 20sp, and non-square tiles on screens under 7 inches also get 20sp.
                if (item != null) {
                    if (item.getColumnSpan() == 1) {
                        textTitle.setMaxLines(4);
                        textTitle.setTextSize(2, 20);
                    }
                    if (item.getColumnSpan() != item.getRowSpan()) {
                        if (SharedVariables.diag_inches < 7) {
                            textTitle.setTextSize(2, 20);
                        }
                    }
                }

                TextView PartialText = (TextView) itemBox.findViewById(R.id.PartialText);

                //setting up for the "editions" category
                if (item != null) {
                    // Edition items are those whose title holds "ePaper" or "replica edition", or
                    // whose category is "9999"; a null category makes equals throw and sends the
                    // build to the outer catch.
                    if ((item.getTitle() != null && (item.getTitle().contains("ePaper") || item.getTitle().contains("replica edition"))) || item.getCategory().equals("9999")) {
                        LinearLayout partialTextResizeContainer = null;
                        partialTextResizeContainer = (LinearLayout) itemBox.findViewById(R.id.partialTextResizeContainer);
                        // Edition tiles show no summary; the title drops to the bottom with 100
                        // pixels of bottom padding so it sits above the lower edge.
                        partialTextResizeContainer.setVisibility(View.GONE);
                        textTitle.setPadding(0, 0, 0, 100);
                        textTitle.setGravity(Gravity.BOTTOM);
                    }
                    else {

                        // With hideSummary at "1" both containers get zero height, the title
                        // weight 4 and the summary weight 0, so the title takes all of the spare
                        // height and is drawn at the bottom.
                        if (prefs.getString("hideSummary", "").equals("1")) {

                            PartialText.setVisibility(View.GONE);
                            LinearLayout textTitleResizeContainer = null;
                            LinearLayout partialTextResizeContainer = null;
                            textTitleResizeContainer = (LinearLayout) itemBox.findViewById(R.id.textTitleResizeContainer);
                            partialTextResizeContainer = (LinearLayout) itemBox.findViewById(R.id.partialTextResizeContainer);
                            LinearLayout.LayoutParams ptpr = null;
                            LinearLayout.LayoutParams ttpr = null;

                            ttpr = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    0, 4);
                            ptpr = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    0, 0);
                            textTitleResizeContainer.setLayoutParams(ttpr);
                            partialTextResizeContainer.setLayoutParams(ptpr);
                            textTitle.setGravity(Gravity.BOTTOM);
                        } else {
                            Log.d("D", "14587 mainActivityAdapter setting articleTextPartial");
                            // Summary colours follow the title's rule: white with shadow only for
                            // square tiles with an image, black otherwise.
                            if (item.getImage() != null && !item.getImage().equals("")) {
                                if (item.getColumnSpan() == item.getRowSpan()) {
                                    PartialText.setTextColor(Color.WHITE);
                                    PartialText.setShadowLayer(0.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
                                    PartialText.setTextAppearance(context, R.style.textShadow);
                                }
                                else {
                                    PartialText.setTextColor(Color.BLACK);
                                }
                            } else {
                                PartialText.setTextColor(Color.BLACK);
                            }
                            //limit the summary lines on phones
                            if (!isTablet) {
                                PartialText.setMaxLines(4);
                            }
                            PartialText.setText(Html.fromHtml(item.getSummary()));
                        }
                    }
                }

            }


            // Shared pass for every layout except the advertisement view: arrows, background
            // image, section label, header colour and date.
            if (isBox) {
                // When the preference is "1" the arrow text is still filled and styled here; any
                // layout without an arrowsBox makes findViewById return null, and the resulting
                // exception is only printed.
                if (prefs.getString("RemoveArrows", "0").equals("1")) {
                    try {
                        TextView arrowsBox = (TextView) itemBox.findViewById(R.id.arrowsBox);
                        arrowsBox.setText(Html.fromHtml("&#x25B6;&#x25B6;&#x25B6;"));
                        arrowsBox.setTextSize(10);
                        // Square tiles get white arrows over an image and black ones otherwise,
                        // with 20 pixels of bottom padding.
                        if (item != null &&  item.getColumnSpan() == item.getRowSpan()) {
                            if (item.getImage() != null && !item.getImage().equals("")) {
                                arrowsBox.setTextColor((Color.WHITE));
                            }
                            else {
                                arrowsBox.setTextColor((Color.BLACK));
                            }
                            arrowsBox.setPadding(0, 0, 0, 20);
                        } else {
                            arrowsBox.setTextColor(Color.parseColor("#000000"));

                            if (SharedVariables.diag_inches < 7.7 && SharedVariables.screenDensity <= 2) {
                                arrowsBox.setPadding(20, 20, 20, 20);
                            } else if (SharedVariables.diag_inches < 7.7 && SharedVariables.screenDensity >= 3) {
                                arrowsBox.setPadding(0, 0, 0, 20);
                            }

                            arrowsBox.setPadding(0, 0, 0, 20);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Looked up in every layout; where imageV1 is absent, the first call on it below
                // throws and the outer catch ends the build.
                ImageView backGround = (ImageView) itemBox.findViewById(R.id.imageV1);

                if (item != null) {
                    // Same edition test as in the 2x2 branch; edition images are fitted whole with
                    // FIT_CENTER and loaded from the URL unchanged.
                    if ((item.getTitle() != null && (item.getTitle().contains("ePaper") || item.getTitle().contains("replica edition"))) || item.getCategory().equals("9999")) {
                        try {
                            backGround.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            Glide.with(context)
                                    .load(item.getImage())
                                    .into(backGround);

                        } catch (Exception __e) {
                        }

                    }
                    else {
                        try {
                            // Spaces in the URL are replaced with %20, so "a b.jpg" loads as
                            // "a%20b.jpg". A null image makes replace throw, which the empty catch
                            // swallows before the null check below runs.
                            Glide.with(context)
                                    .load(item.getImage().replace(" ", "%20"))
                                    .into(backGround);

                        } catch (Exception __e) {
                        }
                        // With no image the view turns white, and on non-square tiles it is
                        // removed with GONE so the text gets the room.
                        if (item.getImage() == null || item.getImage().equals("")) {
                            backGround.setBackgroundColor(Color.WHITE);
                            if (item.getColumnSpan() != item.getRowSpan()) {
                                backGround.setVisibility(View.GONE);
                            }
                        }
                    }

                }


                // Categories "9997" and "9998" hide both the section label and the date; the null
                // checks let this run on layouts lacking either view.
                if (item != null && (item.getCategory().equals("9997") || item.getCategory().equals("9998"))) {
                    TextView currentTextView;
                    currentTextView = (TextView) itemBox.findViewById(R.id.textSection);
                    if (currentTextView != null) {
                        currentTextView.setVisibility(View.GONE);
                    }
                    currentTextView = (TextView) itemBox.findViewById(R.id.textDate);
                    if (currentTextView != null) {
                        currentTextView.setVisibility(View.GONE);
                    }
                }

                // On phones in list mode the image area gets weight 3 in its LinearLayout parent,
                // filling both axes before the weight is applied.
                if (!isTablet && !SharedVariables.gridLayout) {
                    RelativeLayout boxContainer = (RelativeLayout) itemBox.findViewById(R.id.imageviewLayout);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 3);
                    boxContainer.setLayoutParams(params);
                }

                if (!SharedVariables.gridLayout) {
                    TextView textDate = (TextView) itemBox.findViewById(R.id.textDate);

                    // getTextSize returns pixels, so the date is set with COMPLEX_UNIT_PX to copy
                    // the section label's size without scaling it again; a 14sp label at density 3
                    // gives 42 pixels to both.
                    textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) itemBox.findViewById(R.id.textSection)).getTextSize());

                    if (prefs.getString("RemoveArrows", "0").equals("1")) {
                        try {
                            TextView arrowsBox = (TextView) itemBox.findViewById(R.id.arrowsBox);
                            // In list mode the whole RelativeLayout two levels above the arrows is
                            // hidden, and the arrows themselves are made INVISIBLE.
                            RelativeLayout RelativeLayout11 = (RelativeLayout) arrowsBox.getParent().getParent();
                            RelativeLayout11.setVisibility(View.GONE);
                            arrowsBox.setVisibility(View.INVISIBLE);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                LinearLayout articleHeader = (LinearLayout) itemBox.findViewById(R.id.topArticleHeader);

                // Every item not recognised as an edition by category name "ePaper" or "E-Edition"
                // or by a title holding "ePaper" or "Access the E-Edition" is cropped to fill the
                // view. An item given FIT_CENTER above only by category "9999" or a "replica
                // edition" title matches none of these checks, so it is cropped here too.
                if (item != null && !"ePaper".equals(item.getCategoryName()) && !"E-Edition".equals(item.getCategoryName()) && (item.getTitle() == null || (!item.getTitle().contains("ePaper") && !item.getTitle().contains("Access the E-Edition")))) {
                    backGround.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                if (isTablet) {
                    // The header height is 40sp turned into pixels with the display's scaled
                    // density, so at scaled density 2 it becomes 80 pixels.
                    int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, context.getResources().getDisplayMetrics());
                    articleHeader.getLayoutParams().height = pixels;
                }

                String ArticleTopColor = prefs.getString("ArticleTopColor", "#000000");
                String BreakingBgColor = prefs.getString("BreakingBgColor", "#000000");

                // Items that Breaking.broken accepts get the "Breaking" label, which is made
                // INVISIBLE again when the category label is allowed for the item, so the space
                // stays reserved.
                if (Breaking.broken(item)) {
                    TextView textSection = null;
                    textSection = (TextView) itemBox.findViewById(R.id.textSection);
                    textSection.setText("Breaking");
                    textSection.setTextColor(SharedFunctions.determineTextColor(prefs.getString("ArticleTopColor", "#000000")));

                    if (item != null) {
                        if (showCategoryLabelInBox(item.getCategoryName())) {
                            textSection.setVisibility(View.INVISIBLE);
                        }
                    }
                    // While Breaking.brokenRead is false the header uses ArticleTopColor. Once it
                    // is true, BreakingBgColor is used unless it is exactly "#000000" (the
                    // default), in which case ColorUtils.getComplimentColor is applied to black.
                    if (!Breaking.brokenRead(item)) {
                        articleHeader.setBackgroundColor(Color.parseColor(ArticleTopColor));

                    } else {
                        if (!BreakingBgColor.equals("#000000")) {
                            articleHeader.setBackgroundColor(Color.parseColor(BreakingBgColor));
                        } else {
                            articleHeader.setBackgroundColor(ColorUtils.getComplimentColor(Color.parseColor(BreakingBgColor)));
                        }
                    }

                } else {
                    articleHeader.setBackgroundColor(Color.parseColor(ArticleTopColor));
                    // The 1x1 and non-square layouts hold an AutofitTextView as textSection, so
                    // the cast differs from the square layouts; the label rules are the same in
                    // both branches.
                    if (item != null && ((item.getColumnSpan() == 1 && item.getRowSpan() == 1) || item.getColumnSpan() != item.getRowSpan())) {
                        AutofitTextView partialTextArticleSection = null;
                        partialTextArticleSection = (AutofitTextView) itemBox.findViewById(R.id.textSection);
                        partialTextArticleSection.setTextColor(SharedFunctions.determineTextColor(prefs.getString("ArticleTopColor", "#000000")));

                        // The label is set only while a category is selected and
                        // showCategoryLabelInBox accepts the name; the title check is null-safe
                        // here, unlike the 1x1 partial-text branch.
                        if (!SharedVariables.currentCategory.equals("") && showCategoryLabelInBox(item.getCategoryName()) ) {
                            if (item.getTitle() != null && item.getTitle().contains("replica")) {
                                partialTextArticleSection.setText("Replica Edition");
                            }
                            else {
                                if (item.getCategoryName().equals("ePaper") || item.getCategoryName().equals("E-Edition")) {
                                    partialTextArticleSection.setText(context.getString(R.string.eEditionCategory));
                                } else {
                                    partialTextArticleSection.setText(item.getCategoryName());
                                }
                            }
                        }
                    } else {

                        TextView partialTextArticleSection = null;
                        partialTextArticleSection = (TextView) itemBox.findViewById(R.id.textSection);
                        if (item != null && !SharedVariables.currentCategory.equals("") && showCategoryLabelInBox(item.getCategoryName()) ) {
                            if (item.getTitle() != null && item.getTitle().contains("replica")) {
                                partialTextArticleSection.setText("Replica Edition");
                            } else {
                                if ("ePaper".equals(item.getCategoryName()) || "E-Edition".equals(item.getCategoryName())) {
                                    partialTextArticleSection.setText(context.getString(R.string.eEditionCategory));
                                } else {
                                    partialTextArticleSection.setText(item.getCategoryName());
                                }
                            }
                        }
                        partialTextArticleSection.setTextColor(SharedFunctions.determineTextColor(prefs.getString("ArticleTopColor", "#000000")));
                    }

                }

                // Moves the image view so its y position, translation included, matches the
                // header's at the time of binding.
                backGround.setY(articleHeader.getY());

                try {

                    TextView textDate = (TextView) itemBox.findViewById(R.id.textDate);
                    long lastTimestamp;

                    // Updated date before last_update, and 0 for a null item. The date text is
                    // filled only when the category name is non-null, because
                    // ArticleInfo.getDateString is given that name; otherwise it is cleared to "".
                    if (item!= null && item.getUpdatedDate() != null && !item.getUpdatedDate().equals("")) {
                        lastTimestamp = Long.valueOf(item.getUpdatedDate());
                    }
                    else if(item!= null) {
                        lastTimestamp = Long.valueOf(item.getLast_update());
                    }
                    else {
                        lastTimestamp = 0;
                    }

                    if (item != null && item.getCategoryName() != null) {
                        String dateString = ArticleInfo.getDateString(lastTimestamp, item.getCategoryName());
                        textDate.setText(dateString);

                    }
                    else {
                        textDate.setText("");
                    }
                    textDate.setTextColor(SharedFunctions.determineTextColor(prefs.getString("ArticleTopColor", "#000000")));

                } catch (Exception e) {
                    Log.d("D", "Unix Date Thing Broke");
                }
            }


            // The animSpeed preference defaults to "None"; when getItemAnimation returns null the
            // view is shown without animation, and advertisement views take part as well.
            animation = getItemAnimation(context, prefs.getString("animSpeed", "None"));
            if (animation != null) {
                itemBox.startAnimation(animation);
            }

        } catch (Exception e) {
            // Any failure in the build lands here and is only logged; the caller receives whatever
            // view was inflated, partly styled, or null.
            Log.d("D", "12458 Dead " + e);
        }
        return itemBox;
    }

}
