package com.brasavia.android;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lorsavan.SharedFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.FileUtils;
import java.io.File;

public class BrasaVia extends AppCompatActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    public TextView pageNumberTextViewLeft;
    public TextView pageNumberTextViewRight;
    LinearLayout buttonBarContainer;

    /**
     * Holds the last openOrClose that reached resizeFragments, and stays empty until then.
     */
    private String lastResizeFragmentState = "";
    public boolean resizeFragments;
    public String localStorage;
    public boolean fragmentsOpen;

    String buttonBarPhoneBrowse, buttonBarPhoneLite, buttonBarTabletLite,
            buttonBarTabletSeven, buttonBarTabletTen, buttonBarTabletHybrid, buttonBarPhoneHybrid, moreMenuTablet, moreMenuPhone;
    public String buttonBarPhoneIndex, buttonBarPhoneSearch, buttonBarPhoneArticle;
    /**
     * Zero in either color means it has not been parsed yet.
     */
    int buttonHighlightColor, defaultButtonHighlightColor;
    boolean enableHighlighting;
    public boolean containsSpecialSections, currentlyDownload;
    public boolean fitMode;
    public Context mContext;
    public ImageView fitImage, browseImage;
    String customFitButtonOn, customFitButtonOff, customBrowseButtonOn, customBrowseButtonSpecial;

    public void resizeFragments(String openOrClose, boolean fullScreen) {
        // Nothing is resized unless both flags hold, so fragmentsOpen and lastResizeFragmentState
        // keep their old values otherwise.
        if (resizeFragments && isBlackBirdEnabled()) {
            LinearLayout container = (LinearLayout) findViewById(R.id.fragmentContainer);
            if (null != container)
                container.setOrientation(BrasaViaUtil.getOrientation() != 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

            // Along a horizontal row the weighted size is the width, so width is 0 and height
            // fills the parent. In a vertical column the two are swapped, and the three params are
            // built the same way so they match the container orientation.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            BrasaViaUtil.getOrientation() != 0 ? 0
                                    : LinearLayout.LayoutParams.MATCH_PARENT,
                            BrasaViaUtil.getOrientation() != 0 ? LinearLayout.LayoutParams.MATCH_PARENT
                                    : 0
                    );

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    BrasaViaUtil.getOrientation() != 0 ? 0
                            : LinearLayout.LayoutParams.MATCH_PARENT,
                    BrasaViaUtil.getOrientation() != 0 ? LinearLayout.LayoutParams.MATCH_PARENT
                            : 0
            );

            LinearLayout.LayoutParams newspaperParams = new LinearLayout.LayoutParams(
                    BrasaViaUtil.getOrientation() != 0 ? 0
                            : LinearLayout.LayoutParams.MATCH_PARENT,
                    BrasaViaUtil.getOrientation() != 0 ? LinearLayout.LayoutParams.MATCH_PARENT
                            : 0
            );

            // The state is stored before the switch, so it holds even for an unknown value that
            // falls to the close branch.
            lastResizeFragmentState = openOrClose;
            // openOrClose must not be null, because a switch on a null String throws
            // NullPointerException. Any unknown value is handled as a close.
            switch (openOrClose) {
                case "open":
                    fragmentsOpen = true;
                    buttonParams.weight = 7;
                    // Phones and full screen give the article almost the whole width and hide both
                    // page numbers. Tablets show the left one, and the right one only when
                    // orientation is 0.
                    if (fullScreen || !SharedFunctions.isTablet(mContext)) {
                        pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
                        pageNumberTextViewRight.setVisibility(View.INVISIBLE);

                        params.weight = 93;
                    } else {
                        pageNumberTextViewLeft.setVisibility(View.VISIBLE);
                        pageNumberTextViewRight.setVisibility(BrasaViaUtil.getOrientation() != 0 ? View.INVISIBLE : View.VISIBLE);

                        params.weight = 44;
                    }
                    break;
                case "openSearch":
                    fragmentsOpen = true;
                    pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
                    if (BrasaViaUtil.getOrientation() == 0) {
                        pageNumberTextViewRight.setVisibility(View.INVISIBLE);
                    }
                    // Search hides the article pane completely and keeps only the button bar, so
                    // the newspaper gets 93.
                    params.weight = 0;
                    buttonParams.weight = 7;
                    break;
                case "openArticleFromSearch":
                    fragmentsOpen = true;
                    pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
                    pageNumberTextViewRight.setVisibility(View.INVISIBLE);
                    buttonParams.weight = 7;
                    if (fullScreen || !SharedFunctions.isTablet(mContext)) {
                        params.weight = 93;
                    } else {
                        params.weight = 44;
                    }
                    break;
                case "hideButtons":
                    // With buttons and article both at 0, the newspaper takes the full weight.
                    buttonParams.weight = 0;
                    params.weight = 0;
                    break;
                default:
                    // This block is guarded so that close can still reset fragmentsOpen and the
                    // weights even if the page-number views are not set.
                    try {
                        pageNumberTextViewLeft.setVisibility(View.VISIBLE);
                        if (BrasaViaUtil.getOrientation() == 0) {
                            pageNumberTextViewRight.setVisibility(BrasaViaUtil.getOrientation() != 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragmentsOpen = false;
                    params.weight = 0;
                    buttonParams.weight = 7;
                    break;
            }

            // The three panes share a total weight of 100, so the newspaper gets whatever the
            // article and button panes leave. For example, "open" on a tablet that is not full
            // screen gives 100 - 44 - 7 = 49, on a phone 100 - 93 - 7 = 0, "openSearch" gives 93
            // and "hideButtons" gives the whole 100.
            newspaperParams.weight = 100 - params.weight - buttonParams.weight;

            FrameLayout fragment = ((FrameLayout) findViewById(R.id.articleFragment));
            if (null != fragment) fragment.setLayoutParams(params);

            FrameLayout buttonFragment = ((FrameLayout) findViewById(R.id.buttonFragment));
            if (null != buttonFragment) buttonFragment.setLayoutParams(buttonParams);

            FrameLayout newspaperFragment = ((FrameLayout) findViewById(R.id.newspaperFragmentContainer));
            if (null != newspaperFragment) newspaperFragment.setLayoutParams(newspaperParams);

        }
    }

    public void parseButtons(String json, boolean isArticle) {
        Log.d("NEWS_MEMORY", "IN PARSE BUTTONS AND JSON = " + json + " and article = " + isArticle);
        // An empty string means nothing is loaded yet. Layouts are then read from storage, and
        // this method is called again with the chosen layout, so changeButtonIcon runs in that
        // nested call and again here.
        if (!"".equals(json)) parseImages(json, isArticle);
        else readButtonsAndReParse(isArticle);

        changeButtonIcon();

    }

    public void readButtonsAndReParse(boolean isArticle) {
        try {
            // Set when a layout file is missing or its value was already loaded
            boolean dontParse = false;

            if (isBlackBirdEnabled()) {
                // The hybrid folder is checked before the layout folder, and a file is read only
                // while its field is still empty. A null field makes equals throw, and the outer
                // catch then ends the whole reload.
                if (new File(localStorage + "/exec/hybrid/buttonBarBrowsePhone.json").exists() && buttonBarPhoneBrowse.equals("")) {
                    buttonBarPhoneBrowse = FileUtils.readFile(localStorage + "exec/hybrid/buttonBarBrowsePhone.json");
                } else if (new File(localStorage + "/exec/layout/buttonBarBrowsePhone.json").exists() && buttonBarPhoneBrowse.equals(""))
                    buttonBarPhoneBrowse = FileUtils.readFile(localStorage + "exec/layout/buttonBarBrowsePhone.json");
                else dontParse = true;
                // Every one of these eleven blocks can set dontParse, so one missing or
                // already-loaded layout stops the re-parse for all of them. In practice a second
                // call re-parses nothing, because the fields are no longer empty.
                if (new File(localStorage + "/exec/hybrid/buttonBarTabletHybrid.json").exists() && buttonBarTabletHybrid.equals("")) {
                    buttonBarTabletHybrid = FileUtils.readFile(localStorage + "exec/hybrid/buttonBarTabletHybrid.json");
                } else if (new File(localStorage + "/exec/layout/buttonBarTabletHybrid.json").exists() && buttonBarTabletHybrid.equals(""))
                    buttonBarTabletHybrid = FileUtils.readFile(localStorage + "exec/layout/buttonBarTabletHybrid.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/moreMenuTablet.json").exists() && moreMenuTablet.equals("")) {
                    moreMenuTablet = FileUtils.readFile(localStorage + "exec/hybrid/moreMenuTablet.json");
                } else if (new File(localStorage + "/exec/layout/moreMenuTablet.json").exists() && moreMenuTablet.equals("")) {
                    moreMenuTablet = FileUtils.readFile(localStorage + "exec/layout/moreMenuTablet.json");
                } else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/moreMenuPhone.json").exists() && moreMenuPhone.equals("")) {
                    moreMenuPhone = FileUtils.readFile(localStorage + "exec/hybrid/moreMenuPhone.json");
                } else if (new File(localStorage + "/exec/layout/moreMenuPhone.json").exists() && moreMenuPhone.equals("")) {
                    moreMenuPhone = FileUtils.readFile(localStorage + "exec/layout/moreMenuPhone.json");
                } else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarPhoneHybrid.json").exists() && buttonBarPhoneHybrid.equals("")) {
                    buttonBarPhoneHybrid = FileUtils.readFile(localStorage + "exec/hybrid/buttonBarPhoneHybrid.json");
                } else if (new File(localStorage + "/exec/layout/buttonBarPhoneHybrid.json").exists() && buttonBarPhoneHybrid.equals("")) {
                    buttonBarPhoneHybrid = FileUtils.readFile(localStorage + "exec/layout/buttonBarPhoneHybrid.json");
                } else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarArticlePhone.json").exists() && buttonBarPhoneArticle.equals(""))
                    buttonBarPhoneArticle = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarArticlePhone.json");
                else if (new File(localStorage + "/exec/layout/buttonBarArticlePhone.json").exists() && buttonBarPhoneArticle.equals(""))
                    buttonBarPhoneArticle = FileUtils.readFile(localStorage + "/exec/layout/buttonBarArticlePhone.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarTabletSeven.json").exists() && buttonBarTabletSeven.equals(""))
                    buttonBarTabletSeven = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarTabletSeven.json");
                else if (new File(localStorage + "/exec/layout/buttonBarTabletSeven.json").exists() && buttonBarTabletSeven.equals(""))
                    buttonBarTabletSeven = FileUtils.readFile(localStorage + "/exec/layout/buttonBarTabletSeven.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarTabletTen.json").exists() && buttonBarTabletTen.equals(""))
                    buttonBarTabletTen = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarTabletTen.json");
                else if (new File(localStorage + "/exec/layout/buttonBarTabletTen.json").exists() && buttonBarTabletTen.equals(""))
                    buttonBarTabletTen = FileUtils.readFile(localStorage + "/exec/layout/buttonBarTabletTen.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarSearchPhone.json").exists() && buttonBarPhoneSearch.equals(""))
                    buttonBarPhoneSearch = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarSearchPhone.json");
                else if (new File(localStorage + "/exec/layout/buttonBarSearchPhone.json").exists() && buttonBarPhoneSearch.equals(""))
                    buttonBarPhoneSearch = FileUtils.readFile(localStorage + "exec/layout/buttonBarSearchPhone.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarIndexPhone.json").exists() && buttonBarPhoneIndex.equals(""))
                    buttonBarPhoneIndex = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarIndexPhone.json");
                else if (new File(localStorage + "/exec/layout/buttonBarIndexPhone.json").exists() && buttonBarPhoneIndex.equals(""))
                    buttonBarPhoneIndex = FileUtils.readFile(localStorage + "exec/layout/buttonBarIndexPhone.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarPhoneLite.json").exists() && buttonBarPhoneLite.equals(""))
                    buttonBarPhoneLite = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarPhoneLite.json");
                else if (new File(localStorage + "/exec/layout/buttonBarPhoneLite.json").exists() && buttonBarPhoneLite.equals(""))
                    buttonBarPhoneLite = FileUtils.readFile(localStorage + "exec/layout/buttonBarPhoneLite.json");
                else dontParse = true;
                if (new File(localStorage + "/exec/hybrid/buttonBarTabletLite.json").exists() && buttonBarTabletLite.equals(""))
                    buttonBarTabletLite = FileUtils.readFile(localStorage + "/exec/hybrid/buttonBarTabletLite.json");
                else if (new File(localStorage + "/exec/layout/buttonBarTabletLite.json").exists() && buttonBarTabletLite.equals(""))
                    buttonBarTabletLite = FileUtils.readFile(localStorage + "exec/layout/buttonBarTabletLite.json");
                else dontParse = true;


                // Tablets use the same layout for browse and article and only flip the flag;
                // phones fall back to separate browse and article bars. The order is hybrid, then
                // lite, then the size or default layout.
                if (!isArticle && !dontParse) {
                    if (SharedFunctions.isTablet(mContext)) {
                        if (isHybridEnabled()) {
                            parseButtons(buttonBarTabletHybrid, false);
                        } else if (isLiteEdition()) {
                            parseButtons(buttonBarTabletLite, false);
                        } else if (BrasaViaUtil.isTenInchTablet()) {
                            parseButtons(buttonBarTabletTen, false);
                        } else {
                            parseButtons(buttonBarTabletSeven, false);
                        }
                    } else {
                        if (isHybridEnabled()) {
                            parseButtons(buttonBarPhoneHybrid, false);
                        } else if (isLiteEdition()) {
                            parseButtons(buttonBarPhoneLite, false);
                        } else {
                            parseButtons(buttonBarPhoneBrowse, false);
                        }
                    }


                } else if (!dontParse) {
                    if (SharedFunctions.isTablet(mContext)) {
                        if (isHybridEnabled()) {
                            parseButtons(buttonBarTabletHybrid, true);
                        } else if (isLiteEdition()) {
                            parseButtons(buttonBarTabletLite, true);
                        } else if (BrasaViaUtil.isTenInchTablet()) {
                            parseButtons(buttonBarTabletTen, true);
                        } else {
                            parseButtons(buttonBarTabletSeven, true);
                        }
                    } else {
                        if (isHybridEnabled()) {
                            parseButtons(buttonBarPhoneHybrid, true);
                        } else if (isLiteEdition()) {
                            parseButtons(buttonBarPhoneLite, true);
                        } else {
                            parseButtons(buttonBarPhoneArticle, true);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void parseImages(String json, boolean isArticle) {
        Log.d("NEWS_MEMORY", "JSON PARSE DEBUG PARSING BUTTON BAR");
        if (!json.equals("")) {
            // Old buttons are cleared first so repeated parses do not stack a second set.
            buttonBarContainer.removeAllViews();
            JsonElement mJson = new JsonParser().parse(json);
            JsonObject main = mJson.getAsJsonObject();
            JsonObject buttons;
            // Tablet layouts are also read from these two phone-named keys. A layout without the
            // key gives null here, and the array lookup below then throws.
            if (isArticle)
                buttons = main.getAsJsonObject("buttonBarPhoneArticle");
            else
                buttons = main.getAsJsonObject("buttonBarPhoneBrowse");

            // A failure here is caught and does not stop the bar from being built.
            try {
                parseHighlightColor(buttons);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonArray array = buttons.getAsJsonArray("buttons");

            // A missing or malformed color leaves the previous background in place.
            try {
                int backgroundColor = Color.parseColor(
                        buttons.getAsJsonPrimitive("backgroundColor").getAsString()
                );
                buttonBarContainer.setBackgroundColor(backgroundColor);
            } catch (Exception e) {

            }
            int textColor;
            try {
                textColor = Color.parseColor(
                        buttons.getAsJsonPrimitive("textColor").getAsString()
                );
            } catch (Exception e) {
                // Without a valid textColor, labels default to white.
                textColor = Color.parseColor("#FFFFFF");
            }
            boolean isTablet = SharedFunctions.isTablet(mContext);
            for (int i = 0; i < array.size(); i++) {
                ImageView thisImageview = new ImageView(this);
                // This is true unless the button is downloadEdition and a download is running.
                // During a download that button is still added and gets its function, but no icon
                // is drawn.
                if (!array.get(i).getAsJsonObject().get("function").getAsString().equals(
                        "downloadEdition"
                ) || (
                        array.get(i).getAsJsonObject().get("function").getAsString().equals(
                                "downloadEdition"
                        ) && !currentlyDownload
                )) {
                    parseIcon(thisImageview, array.get(i).getAsJsonObject());

                }
                // The position is passed 1-based, next to the total count.
                addButtonToParent(
                        this,
                        thisImageview,
                        array.get(i).getAsJsonObject(),
                        array.size(),
                        i + 1,
                        isTablet,
                        textColor
                );
                parseFunction(thisImageview, array.get(i).getAsJsonObject().get("function").getAsString());
                // INVISIBLE keeps the button's slot, so the other buttons do not shift. The slot
                // is hidden only when none of the three special-section flags is true. The image
                // must already have a parent here, or the cast call throws.
                if (array.get(i).getAsJsonObject().get("function").getAsString().equals("openSpecialSections")
                        && !containsSpecialSections && !SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "containSupplements")
                        && !SharedPreferencesUtils.getBoolean(getApplicationContext(), "enter2", "isInSpecialSection")) {
                    ((View) thisImageview.getParent()).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void parseHighlightColor(JsonObject buttons) {
        JsonPrimitive buttonHighlight = buttons.getAsJsonPrimitive("buttonHighlightColor"),
                defaultButtonHighlight = buttons.getAsJsonPrimitive("defaultButtonHighlightColor"),
                enableButtonHighlighting = buttons.getAsJsonPrimitive("enableHighlighting");

        // Zero marks "not parsed yet", so the first value read sticks across later calls. A JSON
        // color that parses to 0, such as "#00000000", is read again on every call.
        if (buttonHighlightColor == 0) {
            Log.d("NEWS_MEMORY", "BUTTON HIGHLIGHT COLOR NOT SET YET, SETTING");
            try {
                Log.d("NEWS_MEMORY", "BUTTON HIGHLIGHT COLOR NOT SET YET, PARSING VALUE " + buttonHighlight.getAsString());
                buttonHighlightColor = Color.parseColor(buttonHighlight.getAsString());
                Log.d("NEWS_MEMORY", "BUTTON HIGHLIGHT COLOR NOT SET YET, SET TO VALUE IN JSON = " + buttonHighlightColor);
            } catch (Exception e) {
                // A missing key throws on the null primitive, and white is used instead.
                buttonHighlightColor = Color.parseColor("#FFFFFF");
            }
        }
        if (defaultButtonHighlightColor == 0) {
            try {
                defaultButtonHighlightColor = Color.parseColor(defaultButtonHighlight.getAsString());
            } catch (Exception e) {
                defaultButtonHighlightColor = Color.parseColor("#FFFFFF");
            }

        }

        // Unlike the colors, this flag is re-read on every call. Boolean.parseBoolean is true only
        // for "true" in any case, and a missing key throws and leaves it false.
        try {
            enableHighlighting = Boolean.parseBoolean(enableButtonHighlighting.getAsString());
        } catch (Exception e) {
            enableHighlighting = false;

        }
    }


    public void changeFitModeButtonState() {
        // The browse button shows customBrowseButtonOn in fit mode and customBrowseButtonSpecial
        // otherwise, and only in this mode.
        if (consendaBrowseMode()) {
            if (fitMode)
                JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOn);
            else
                JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonSpecial);



        }

        // browseImage above is used without a null check, but fitImage is checked here.
        if (fitImage != null) {
            if (fitMode) {
                JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOn);
                // The bundled drawable is applied after parseIcon, so it is what is set last on
                // fitImage.
                fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit_on));
            }

            else
            {
                JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOff);
                fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit));
            }
        }
    }
}
