package com.brasavia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorsavan.PSetup;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.io.File;

import org.apache.commons.lang.StringEscapeUtils;

@SuppressWarnings("deprecation")
public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    AQuery aq;
    public ImageView loadingImageView;
    public TextView loadingTextViewPercent;
    public RelativeLayout downloadButtonLayout;
    public boolean currentlyDownload;
    public SharedPreferences prefs;
    public DatabaseHandler mDatabaseHandler;
    int buttonHighlightColor;
    int defaultButtonHighlightColor;
    boolean enableHighlighting;
    public boolean shouldUseDefaultCalendarIcon;
    public Context mContext;
    boolean customBrowseButton;
    String customBrowseButtonOn;
    String customBrowseButtonOff;
    String customBrowseButtonSpecial;
    boolean customThumbsButton;
    String customThumbsButtonOn;
    String customThumbsButtonOff;
    boolean customIndexButton;
    String customIndexButtonOn;
    String customIndexButtonOff;
    boolean customFitButton;
    String customFitButtonOn;
    String customFitButtonOff;
    public String localStorage;
    LinearLayout buttonBarContainer;
    public String lastDisplayedLoadingText;
    public ImageView browseImage;
    public ImageView thumbnailImage;
    public ImageView indexImage;
    public ImageView calendarImage;
    public static enum CurrentState {
        NONE(5),
        THUMB(4),
        SEARCH(3),
        ARTICLE(2),
        BROWSE(1);

        private final int state;

        CurrentState( int state) {
            this.state = state;
        }
    };
    public CurrentState currentState;

    public void changeButtonIcon() {


        // Both colours must be non-zero. All three buttons are reset to the default tint before
        // the current one is tinted, so a state change never leaves two highlighted. NONE and
        // SEARCH leave all of them at the default tint.
        if (buttonHighlightColor!=0 && defaultButtonHighlightColor!=0 && enableHighlighting) {

            if (indexImage != null) {
                indexImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (browseImage != null) {
                browseImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (thumbnailImage != null) {
                thumbnailImage.setColorFilter(defaultButtonHighlightColor);
            }


            if (currentState == CurrentState.ARTICLE) {
                if (indexImage != null) {
                    indexImage.setColorFilter(buttonHighlightColor);
                }

            } else if (currentState == CurrentState.BROWSE) {
                if (browseImage != null) {
                    browseImage.setColorFilter(buttonHighlightColor);
                }

            } else if (currentState == CurrentState.THUMB) {
                if (thumbnailImage != null) {
                    thumbnailImage.setColorFilter(buttonHighlightColor);
                }
            }

        }
        // Without colour highlighting, custom buttons swap image files instead. Every custom
        // button is first reset to its off icon, then only the one matching currentState gets its
        // on icon.
        if (!enableHighlighting) {
            if (customBrowseButton && browseImage != null) {
                JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOff);
            }
            if (customThumbsButton && thumbnailImage != null) {
                JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOff);
            }
            if (customIndexButton && indexImage != null) {
                JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOff);
            }

            if (currentState == CurrentState.ARTICLE) {
                if (customIndexButton)
                {
                    if (indexImage != null) {
                        JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOn);
                    }
                }


            } else if (currentState == CurrentState.BROWSE) {
                if (customBrowseButton) {
                    if (browseImage != null) {
                        JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOn);
                    }
                }

            } else if (currentState == CurrentState.THUMB) {
                if (customThumbsButton) {
                    if (thumbnailImage != null) {
                        JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOn);
                    }
                }
            }
        }

    }
    /**
     * Returns "" when no custom label exists, which callers check for.
     */
    public String checkCustomLabel(String function){
        String toReturn  = "";

        toReturn = defaultParamsContainsKey(function);

        return toReturn;
    }

    /**
     * Returns "" when the function maps to no key or PSetup lacks that key. Otherwise the stored
     * value is HTML-unescaped.
     */
    public String defaultParamsContainsKey(String function){
        String toReturn = "";

        String key = JsonKeys.determineKeyBasedOffFunction(function);
        if(!key.equals("") && PSetup.getInstance().has(key)){

            toReturn = StringEscapeUtils.unescapeHtml(PSetup.getInstance().get(key));

        }

        return  toReturn;
    }
    /**
     * Builds one button as an image above a label and appends it to buttonBarContainer. The label
     * takes id idToSet + 1, so the caller must keep that id free. Labels are shown only on
     * tablets.
     */
    public void addButtonToParent(final Context context,ImageView imageView,
                                  JsonObject buttonItem, int totalSize, int idToSet, boolean isTablet,
                                  int color) {
        imageView.setId(idToSet);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(10, 10, 10, 10);

        // Create layout for holding text and image view
        RelativeLayout newLayout = new RelativeLayout(context);
        TextView buttonText = new TextView(context);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        buttonText.setSingleLine(true);
        buttonText.setEllipsize(TextUtils.TruncateAt.END);
        buttonText.setId(idToSet + 1);
        String buttonTextFromJson = "";
        if (isTablet) {

            //check if we have any custom labels from the form
            String buttonRelabel = checkCustomLabel(buttonItem.get("function").getAsString());

            // While the edition is downloading, the download button shows the loading state instead of its label
            if (!buttonItem.get("function").getAsString().equals("downloadEdition") || !currentlyDownload) {
                // "forceText" set to "1" uses the raw JSON text and bypasses both the custom
                // relabel and the translator.
                if (buttonItem.get("forceText").getAsString().equals("1")) {
                    buttonTextFromJson = buttonItem.get("text").getAsString();
                } else {
                    if(!"".equals(buttonRelabel)){
                        buttonTextFromJson  = StringUtils.decode(buttonRelabel);
                    }else {
                        buttonTextFromJson = getTextFromTranslator(buttonItem.get("text").getAsString(), buttonItem.get("function").getAsString());
                    }
                }
                // With RSS turned off the live-news button keeps its icon but has no label.
                if ("0".equals(PSetup.getInstance().get("rssIsEnable")) && buttonItem.get("function").getAsString().equals("openLiveNews")) {
                    buttonTextFromJson = "";
                }

            } else if (!"".equals(lastDisplayedLoadingText)) {
                if (downloadButtonLayout != null)
                    downloadButtonLayout.setVisibility(View.VISIBLE);
                if (loadingTextViewPercent != null) {
                    loadingTextViewPercent.setVisibility(View.VISIBLE);
                    loadingTextViewPercent.setText(lastDisplayedLoadingText);
                }
                if (loadingImageView != null) {
                    loadingImageView.setVisibility(View.VISIBLE);
                    Ion.with(loadingImageView).load("file:///android_asset/waitwhite.gif");
                }
            }
            buttonText.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            buttonText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            buttonText.setText(buttonTextFromJson);

            // Points progress updates at the text view of the download button that was built most
            // recently.
            if (buttonItem.get("function").getAsString().equals("downloadEdition")) {
                loadingTextViewPercent = buttonText;
            }
            buttonText.setTextColor(color);
        } else {
            buttonText.setVisibility(View.GONE);
        }

        int width = 0;
        int height = 0;

        // Landscape stacks buttons vertically, so width fills and height stays 0 for the weight to
        // divide. Portrait is the reverse.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            buttonBarContainer.setOrientation(LinearLayout.VERTICAL);
            width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            buttonBarContainer.setOrientation(LinearLayout.HORIZONTAL);
            height = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Keeps the image above the label by pointing at the label's id.
        imageParams.addRule(RelativeLayout.ABOVE, idToSet + 1);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);






        // The download button's image and layout are kept in fields so loading progress can be
        // drawn on them later.
        if (buttonItem.get("function").getAsString().equals("downloadEdition")) {
            loadingImageView = imageView;
            downloadButtonLayout = newLayout;

            if(mDatabaseHandler!= null){
                String currentIssue = getInstance().prefs.getString("last_issue", "");
                String currentEdition = getInstance().prefs.getString("last_edition", "");
                int db_status = mDatabaseHandler.getCurrentDatabaseStatus(currentIssue,currentEdition);
                // INVISIBLE rather than GONE keeps the empty slot, so the other buttons keep their
                // equal share. "defaultConnectivity" must hold an integer string, or
                // Integer.valueOf throws.
                if(Integer.valueOf(PSetup.getInstance().get("defaultConnectivity")) == 2 || db_status == 5 || db_status == 13) {
                    downloadButtonLayout.setVisibility(View.INVISIBLE);
                }
            }

        }
        newLayout.addView(imageView, imageParams);
        newLayout.addView(buttonText, textParams);

        if (buttonItem.get("function").getAsString().equals("downloadEdition")) {
            // No separator is inserted, so localStorage must already end with one for this path to
            // land inside it.
            String topDatabasePath = localStorage + "database.db";
            new DatabaseHandler("").setPath(topDatabasePath);

        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        // Each button gets an equal share, for example 1/4 = 0.25 with four buttons. totalSize
        // should be the number of buttons added and must not be 0.
        layoutParams.weight = 1.0f / totalSize;
        // 2dp of padding converted to pixels, for example 6px at density 3.0.
        int pix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        newLayout.setPadding(pix, pix, pix, pix);

        // On phones the label is hidden, so this toast on long press is the only place the text
        // appears. It is empty while a download is in progress.
        final String finalButtonTextFromJson = buttonTextFromJson;
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Toast.makeText(context, finalButtonTextFromJson, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        buttonBarContainer.addView(newLayout, layoutParams);

    }

    /**
     * Translator text wins. The JSON text is used only when the translator returns "", after HTML
     * unescaping and StringUtils.decode.
     */
    public String getTextFromTranslator(String text, String function) {

        String toReturn = JsonKeys.returnTranslatorBasedOffFunction(function);

        //if we could not find a text value then lets use the default text from the json
        if ("".equals(toReturn)) {
            toReturn = StringUtils.decode(StringEscapeUtils.unescapeHtml(text));
        }

        return toReturn;
    }

    /**
     * Picks the on, off and special icon entries for a button. A generic "iconUrlOn"/"iconUrlOff"
     * key wins over the portrait or landscape variant. Either the on key or its variant for the
     * current orientation must be present, because getAsString is called on it without a null
     * check.
     */
    public void parseIcon(ImageView imageView, JsonObject buttonItem) {
        JsonElement jsonElement_ON;
        jsonElement_ON = buttonItem.get("iconUrlOn");
        if(jsonElement_ON==null){
            if(BrasaViaUtil.isPortrait()){
                jsonElement_ON = buttonItem.get("iconUrlOnPortrait");
            }
            else{
                jsonElement_ON = buttonItem.get("iconUrlOnLandscape");
            }
        }
        JsonElement jsonElement_OFF;
        jsonElement_OFF = buttonItem.get("iconUrlOff");
        if(jsonElement_OFF==null){
            if(BrasaViaUtil.isPortrait()){
                jsonElement_OFF = buttonItem.get("iconUrlOffPortrait");
            }
            else{
                jsonElement_OFF = buttonItem.get("iconUrlOffLandscape");
            }
        }
        JsonElement jsonElement_SPECIAL;
        if(BrasaViaUtil.isPortrait()){
            jsonElement_SPECIAL = buttonItem.get("iconUrlPortraitSpecial");
        }
        else{
            jsonElement_SPECIAL = buttonItem.get("iconUrlLandscapeSpecial");
        }
        JsonElement jsonElementFunction = buttonItem.get("function");

        String imageUrl = jsonElement_ON.getAsString();
        // A "http" substring anywhere in the value counts as remote. AQuery caches the image in
        // memory and on file, with no target width and no fallback image.
        if (imageUrl.contains("http")) {

            aq.id(imageView).image(imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });

        } else if (imageUrl.contains("local:")) {
            // Only icons loaded from local files turn on custom on/off swapping. Remote icons and
            // fallback drawables leave the custom flags unset, so changeButtonIcon does not swap
            // their images.
            String imageName = imageUrl.replace("local:", "");
            File imageFile = new File(localStorage + "/exec/hybrid/buttons/ipad/" + imageName);
            if (imageFile.exists()) {
                // Any exception in this block replaces the bitmap that was already set with the
                // built-in drawable. This includes a browse button that has an off icon but no
                // special entry.
                try{
                    Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    imageView.setImageBitmap(myBitmap);

                    // A custom local editions icon stops setupCalendarIcon's date icon from being
                    // preferred.
                    if (jsonElementFunction.getAsString().equals("openOptionPageEditions")) {
                        shouldUseDefaultCalendarIcon = false;
                    }

                    if (jsonElementFunction.getAsString().equals("openBrowse") && !jsonElement_OFF.getAsString().equals("")) {
                        customBrowseButton = true;
                        customBrowseButtonOff = jsonElement_OFF.getAsString();
                        customBrowseButtonOn = jsonElement_ON.getAsString();
                        customBrowseButtonSpecial = jsonElement_SPECIAL.getAsString();
                    }
                    if (jsonElementFunction.getAsString().equals("openThumbnail") && !jsonElement_OFF.getAsString().equals("")) {
                        customThumbsButton = true;
                        customThumbsButtonOff = jsonElement_OFF.getAsString();
                        customThumbsButtonOn = jsonElement_ON.getAsString();
                    }
                    if (jsonElementFunction.getAsString().equals("openIndex") && !jsonElement_OFF.getAsString().equals("")) {
                        customIndexButton = true;
                        customIndexButtonOff = jsonElement_OFF.getAsString();
                        customIndexButtonOn = jsonElement_ON.getAsString();
                    }
                    if (jsonElementFunction.getAsString().equals("fitPageToggle") && !jsonElement_OFF.getAsString().equals("")) {
                        customFitButton = true;
                        customFitButtonOff = jsonElement_OFF.getAsString();
                        customFitButtonOn = jsonElement_ON.getAsString();
                    }
                }catch(Exception e){
                    imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), jsonElementFunction.getAsString()));
                }

            } else {

                imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), jsonElementFunction.getAsString()));

            }
        } else {

            imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), jsonElementFunction.getAsString()));

        }
    }
    public void setupCalendarIcon() {
        if(calendarImage!=null) {
            Drawable drawableToSet;
            // Any failure while building the date icon falls back to the plain editions icon.
            try {
                String lastIssue = prefs.getString("last_issue", "");

                Log.d("NEWS_MEMORY", "OPTION PAGE DATE DEBUG WITH lastIssue = "+ lastIssue);

                if (!lastIssue.equals("")) {
                    // Takes the last two characters, so "1207" gives "07". A value shorter than
                    // two characters is used whole.
                    String day = lastIssue.substring(Math.max(lastIssue.length() - 2, 0));

                    Log.d("NEWS_MEMORY", "OPTION PAGE DATE DEBUG WITH day = " + day);

                    drawableToSet = JsonKeys.writeTextOnDrawable(getApplicationContext(), R.drawable.new_calendar, day);
                } else {
                    drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_editions);
                }
            } catch (Exception e) {
                drawableToSet = ContextCompat.getDrawable(mContext, R.drawable.ic_action_editions);
            }

            calendarImage.setImageDrawable(drawableToSet);
        }
    }


}
