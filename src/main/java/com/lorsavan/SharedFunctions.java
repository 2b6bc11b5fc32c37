/*
 * Static helpers shared across the app. They forward advertisement and analytics events as
 * Messages to messengers held in SharedVariables, read template, color and flag settings from the
 * "enter2" preferences store, normalize and advance printed page labels, and build share intents.
 * In the share flow, setupShareServiceShortUrl builds a shortening call with setupShortUrl and
 * fetches it on the shared Volley queue through setupShareServiceShortUrlStringRequests, which
 * retries or falls back as responses arrive before setupShareService writes the share text and
 * starts the activity. Several helpers reach into the RSSActivity or BrasaVia singletons for a
 * context or views, so one of those instances must exist when they run.
 */
package com.lorsavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.advertisements.AdvertisementNativeBanner;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.object.RomanNumeral;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.utils.ArticleInfo;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class SharedFunctions {
    /**
     * Log tag used by the short-URL request chain below; the other helpers log under "D".
     */
    private static final String TAG = "SHARED.FUNCTIONS";

    /**
     * Packs the value and article position under the fixed keys "UpdatedValue" and
     * "ArticlePosition", so the receiver must read them back by exactly those names; msg becomes
     * the Message's what code.
     */
    public static void sendAdvertisementMessage(int msg, String Value, int position){
        Bundle b = new Bundle();
        b.putString("UpdatedValue", Value);
        b.putInt("ArticlePosition",  position);
        sendMessage( msg, b);
    }
    /**
     * Sends only the message code, with an empty Bundle, for events that carry no data.
     */
    public static void sendAdvertisementMessage (int msg){
        Bundle b = new Bundle();
        sendMessage( msg, b);
    }
    /**
     * Copies every map entry into the Bundle as a string extra; a null map sends an empty Bundle,
     * the same as the one-argument overload.
     */
    public static void sendAdvertisementMessage (int msg, HashMap<String, String> extra){
        Bundle b = new Bundle();
        if (extra != null) {
            for (String key : extra.keySet()) {
                b.putString(key, extra.get(key));
            }
        }
        sendMessage( msg, b);
    }

    /**
     * Being static synchronized, calls from different threads are serialized on the class lock. A
     * null mAdvertisementMessenger drops the message silently, and any exception from send is
     * printed and swallowed, so callers never learn whether delivery happened.
     */
    private static synchronized void sendMessage(int msg, Bundle bundle) {
        try {
            // Message.obtain takes a Message from the system pool and sets its what field to msg;
            // the target handler is left null because the messenger supplies the destination.
            Message message = Message.obtain(null, msg);
            message.setData(bundle);
            if(SharedVariables.mAdvertisementMessenger !=null) {
                SharedVariables.mAdvertisementMessenger.send(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The model goes in as a Serializable extra, so GoogleAnalyticsModel has to implement
     * Serializable. When mAnalyticsMessenger is null, the send throws a NullPointerException,
     * which the catch below logs and swallows like any other failure.
     */
    public static void sendAnalyticsMessage (int msg, String screenName, GoogleAnalyticsModel extras) {
        Bundle b = new Bundle();
        b.putSerializable("extras", extras);
        b.putString("screenName", screenName);
        try {
            Message message = Message.obtain(null, msg);
            message.setData(b);
            SharedVariables.mAnalyticsMessenger.send(message);
        } catch (Exception e) {
            Log.d("D", "Tomas sendAnalyticsMessage Service Exception e = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Sends an API call to inform the server of what AccountAddressID we're using if this AccountAddressID is a Remp account address id
     *
     * @param url the url to call
     * @param mContext the context to use
     */
    public static void sendRempAccountAddressMessage(String url, Context mContext) {
        // Each call uses the shared request queue. On success, the response is logged only when
        // longer than 500 characters, and then only its first 500.
        RequestQueue requestQueue = SharedVariables.getInstance().getRequestQueue();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            if (response.length() > 500) {
                                Log.d("D", "SharedFunctionsDebug sendRempAccountAddressMessage error = " + response.substring(0, 500));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the error message is logged; the request is not retried and the
                // caller is not told.
                Log.d("D", "SharedFunctionsDebug sendRempAccountAddressMessage error = " + error.getMessage());
            }
        });
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Returns a page number, normalized to take out '0' padding. This function only works for alphanumeric page numbers (A3, A01)
     *
     * @param page The raw page number found in a NewsMobile article (ex: A01, B03)
     * @return the normalized form of the input (removes 0 padding for ex: A01 --> A1)
     */
    public static String normalizePage(String page) {
        // Letters are collected wherever they appear and all other characters go into a second
        // buffer, so the letters always come first in the result: "1A2" becomes "A12".
        Log.d("D", "normalizePage debug with page = " + page);
        try {
            StringBuilder sectionLetters = new StringBuilder();
            StringBuilder sectionNumbers = new StringBuilder();
            for (int i = 0; i < page.length(); i++) {
                if (isLetter(page.charAt(i))) {
                    sectionLetters.append(page.charAt(i));
                } else {
                    sectionNumbers.append(page.charAt(i));
                }
            }
            StringBuilder finalProduct = new StringBuilder();
            String numbers = sectionNumbers.toString();
            // Zeros are skipped until the first nonzero digit has been seen and kept after it.
            // "A01" gives "A1", "B10" stays "B10", and "A00" collapses to "A" because no nonzero
            // digit is ever found.
            boolean foundAnotherDigit = false;
            for (int i = 0; i < numbers.length(); i++) {
                if (numbers.charAt(i) == '0') {
                    if (foundAnotherDigit) {
                        finalProduct.append(numbers.charAt(i));
                    }
                } else {
                    foundAnotherDigit = true;
                    finalProduct.append(numbers.charAt(i));
                }
            }
            // The rebuilt value replaces the parameter only when both loops finish. A null page
            // throws inside the try and is returned unchanged, as null.
            page = sectionLetters.toString() + finalProduct.toString();
        } catch (Exception e) {
            // If anything goes wrong, let's just return the page - if the page was alphanumeric, we have other bugs
        }
        return page;
    }

    /**
     * Character.isLetter accepts any Unicode letter, not only A to Z, so accented or non-Latin
     * letters are also treated as section letters.
     */
    public static boolean isLetter(char c) {
        return Character.isLetter(c);
    }

    /**
     * Writes the given body into a file with the given name inside the given directory, creating the directory if needed.
     */
    public static void generateNoteinDirectory(String sFileName, String sBody, String location) {
        // The directory chain is created on demand. If creation fails, the FileWriter constructor
        // throws IOException, which is logged below and not rethrown.
        try {
            File root = new File(location);
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, sFileName);
            // FileWriter without the append flag truncates any existing file of that name, and it
            // writes in the platform default charset.
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch(IOException e) {
            Log.d("D", "GRAPHIC MODE DEBUG Tomas debug graphic generateNoteinDirectory e " + e);
            e.printStackTrace();
        }
    }

    /**
     * URLEncoder does form encoding, which turns spaces into '+' and escapes ( ) ' ! ~. The
     * replacements undo those escapes and turn '+' into %20. A literal plus is safe because the
     * encoder has already written it as %2B. For example, "a b(c)" becomes "a+b%28c%29" and then
     * "a%20b(c)".
     */
    public static String encodeURIComponent(String component) {
        String result = null;
        try {
            result = URLEncoder.encode(component, "UTF-8")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform, so this fallback returns the raw text. A
            // null component is not caught here and throws a NullPointerException to the caller.
            result = component;
        }
        return result;
    }

    /**
     * Tries two strategies in turn. The first treats the label as a prefix followed by a trailing
     * decimal number. The second treats the whole label as a Roman numeral. An empty string means
     * neither strategy produced a result.
     */
    public static String getNextShownPage(String shownPage) {
        String toReturn = "";
        String firstNumbers = "[1-9][0-9]*";
        // Try Normal stuff first
        try {
            Pattern pattern = Pattern.compile(firstNumbers);
            Matcher matcher = pattern.matcher(shownPage);
            if (matcher.find()) {
                // Everything from the first nonzero digit to the end is parsed, so the number must
                // end the label. For "3B", parseInt throws, the error is logged, and control falls
                // through to the Roman numeral attempt.
                int increment = Integer.parseInt(shownPage.substring(matcher.start()));
                increment++;
                Log.d("D", "GetNextShownPage Normal shownPage " + shownPage + " increment = " + shownPage.substring(0, matcher.start()).concat(String.valueOf(increment)));
                // Leading zeros stay in the prefix. For "A09", the match starts at index 2, "9"
                // becomes 10, and the prefix "A0" is kept, giving "A010", whereas "A9" gives
                // "A10".
                toReturn = shownPage.substring(0, matcher.start()).concat(String.valueOf(increment));
                return toReturn;
            }
        } catch (Exception e) {
            Log.d("D", "GetNextShownPage error method 1 " + e);
        }
        // If we're still here, try upping the roman numeral
        try {
            // The pattern is anchored and every part is optional, so find always succeeds with
            // start 0, possibly as an empty match. The substring below is therefore the whole
            // label, and RomanNumeral decides whether it is valid.
            Pattern pattern = Pattern.compile("^M{0,4}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})");
            Matcher matcher = pattern.matcher(shownPage);
            if (matcher.find()) {
                String increment = shownPage.substring(matcher.start());
                RomanNumeral rNumeral = new RomanNumeral(increment);
                int numeralInt = rNumeral.toInt();
                numeralInt++;
                RomanNumeral rNumeral2 = new RomanNumeral(numeralInt);
                Log.d("D", "GetNextShownPage Roman Numeral shownPage " + shownPage + " rNumeral = " + rNumeral2.toString());
                // The result is the incremented numeral alone. Any exception from RomanNumeral
                // leaves toReturn empty.
                toReturn = rNumeral2.toString();
            }
        } catch (Exception e) {
            Log.d("D", "GetNextShownPage error method 2 " + e);
        }
        return toReturn;
    }

    /**
     * The banner is allowed only on the "RSS" screen, and only when the ad's flag for the current
     * form factor and orientation equals "1". RSSActivity.isTablet picks the tablet or phone
     * flags, and any orientation other than landscape counts as portrait. A null ad leaves
     * shouldContinue false.
     */
    public static void renderNativeBannerFromService(AdvertisementNativeBanner currentAdToShow, String activeActivity, int position) {
        try {
            boolean shouldContinue = false;
            if (activeActivity.equals("RSS")) {
                if (RSSActivity.isTablet) {
                    // Check orientation
                    if (RSSActivity.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Landscape
                        if (currentAdToShow != null) {
                            if (currentAdToShow.getmAdvertisements().is_device_tabletLandscape_Android.equals("1")) {
                                shouldContinue = true;
                            }
                        }
                    } else {
                        // Assume portrait
                        if (currentAdToShow != null) {
                            if (currentAdToShow.getmAdvertisements().is_device_tabletPortrait_Android.equals("1")) {
                                shouldContinue = true;
                            }
                        }
                    }
                } else {
                    if (RSSActivity.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Landscape
                        if (currentAdToShow != null) {
                            if (currentAdToShow.getmAdvertisements().is_device_phoneLandscape_Android.equals("1")) {
                                shouldContinue = true;
                            }
                        }
                    } else {
                        // Assume portrait
                        if (currentAdToShow != null) {
                            if (currentAdToShow.getmAdvertisements().is_device_phonePortrait_Android.equals("1")) {
                                shouldContinue = true;
                            }
                        }
                    }
                }
            }
            if (shouldContinue) {
                if (activeActivity.equals("RSS")) {
                    // Native banner right on screen
                    switch(currentAdToShow.getmAdvertisements().getType()) {
                        case "bottom":
                            // Bottom List Activity Ads
                            LinearLayout bottom_Ad_Container = RSSActivity.getInstance().findViewById(R.id.adArticleBottom);
                            if (bottom_Ad_Container != null) {
                                // Only the "bottom" type changes the UI here, by making the
                                // adArticleBottom container visible; other types fall through with
                                // no effect.
                                bottom_Ad_Container.setVisibility(View.VISIBLE);
                            }
                            // Converts 50dp to pixels for the current density and truncates toward
                            // zero; at density 2.0 this gives 100 px.
                            final int  height = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 50, RSSActivity.getInstance().getResources().getDisplayMetrics());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                            params.gravity = Gravity.BOTTOM;
                            Animation slideIn = AnimationUtils.loadAnimation(RSSActivity.getInstance(),
                                    R.anim.slide_in_top);
                            slideIn.setStartOffset(0);
                            break;
                        case "rss_in_article_bottom":
                            // Top of article
                            break;
                        default:
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed and ignored. This includes a NullPointerException when
            // RSSActivity has no live instance or when activeActivity is null.
            e.printStackTrace();
        }
    }

    /**
     * This mirrors the render path but with no device or orientation gate. A "bottom" banner
     * slides out first and is hidden only after the animation ends. A null ad throws inside the
     * try and is only logged.
     */
    public static void hideNativeBannerFromService(AdvertisementNativeBanner currentAdToHide, String activeActivity) {
        try {
            Log.d("D", "Ad Service Debug renderAdsFromService");
            Log.d("D", "Ad Service Debug renderAdsFromService activeActivity = " + activeActivity);
            if (activeActivity.equals("RSS")) {
                // Native banner right on screen
                Log.d("D", "Ad Service Debug renderAdsFromService set up in RSS");
                switch(currentAdToHide.getmAdvertisements().getType()) {
                    case "bottom":
                        Log.d("D", "Ad Service Debug renderAdsFromService article_mode_bottom 1");
                        // Bottom List Activity Ads
                        LinearLayout bottom_Ad_Container = RSSActivity.getInstance().findViewById(R.id.adArticleBottom);
                        Animation slideDown = AnimationUtils.loadAnimation(RSSActivity.getInstance(),
                                R.anim.slide_out_bottom);
                        // The container is made INVISIBLE in onAnimationEnd, not before, so it
                        // stays on screen during the slide. INVISIBLE keeps its layout space,
                        // unlike GONE.
                        slideDown.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // findViewById returns null when the current layout has no such
                                // view, so the listener checks again before touching the
                                // container.
                                if (bottom_Ad_Container != null) {
                                    bottom_Ad_Container.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        slideDown.setStartOffset(0);
                        if (bottom_Ad_Container != null) {
                            bottom_Ad_Container.startAnimation(slideDown);
                        }
                        break;
                    case "article_mode_top":
                        // Top
                        Log.d("D", "Ad Service Debug renderAdsFromService article_mode_top TODO");
                        break;
                    default:
                }
            }
        } catch (Exception e) {
            Log.d("D", "Ad Service Debug renderAdsFromService ERROR = " + e);
        }
    }

    /**
     * Returns 0 for white, rising to 1 for black, with -1 meaning the color could not be parsed.
     * Every '#' is stripped first. For "#336699", r=51, g=102 and b=153, so the weighted sum is
     * 92.565, which divided by 255 is about 0.363, giving a score of about 0.637.
     */
    public static double getDarknessScore(String color){
        double darknessScore;
        try {
            if (color.contains("#")) {
                color = color.replaceAll("#", "");
            }
            Log.d("D", "setTextColorDebug with color = " + color);
            // Parsing as a long lets 8-digit values above Integer.MAX_VALUE such as "FF000000"
            // succeed. The int cast keeps the low 32 bits, and the shifts below read only the low
            // 24, so any alpha byte is ignored. Three-digit shorthand is not expanded: "FFF"
            // yields r=0, g=15, b=255.
            int parsedColor = (int)Long.parseLong(color, 16);
            int r = (parsedColor >> 16) & 0xFF;
            int g = (parsedColor >> 8) & 0xFF;
            int b = (parsedColor >> 0) & 0xFF;
            Log.d("D", "setTextColorDebug with parsedColor = " + parsedColor);
            Log.d("D", "setTextColorDebug with r = " + r);
            Log.d("D", "setTextColorDebug with g = " + g);
            Log.d("D", "setTextColorDebug with b = " + b);
            darknessScore = (1- (0.299*r + 0.587*g + 0.114*b)/255.0);
            Log.d("D", "setTextColorDebug with darknessScore = " + darknessScore);
        } catch (Exception e) {
            Log.d("D", "setTextColorDebug with exception = " + e.getMessage());
            darknessScore = -1;
        }
        return darknessScore;
    }
    /**
     * Picks a text color that contrasts with the given background: dark gray 38 when the score is
     * below 0.5, near-white 242 from 0.5 upward, and pure white when parsing failed. The exact
     * comparison with -1 works because the failure value is assigned literally and real scores lie
     * between 0 and 1. "#336699", with a score of about 0.637, gets rgb(242,242,242).
     */
    public static int determineTextColor(String color){
        double darknessScore = getDarknessScore(color);
        if (darknessScore == -1) {
            return Color.rgb(255, 255, 255);
        } else if(darknessScore<0.5) {
            return Color.rgb(38, 38, 38);
        } else {
            return Color.rgb(242,242,242);
        }
    }



    /**
     * Jsoup parses the item's title and text() returns it without tags and with entities decoded,
     * so only plain text ends up inside the <title> element. A null list gives an empty title, and
     * a position outside the list throws IndexOutOfBoundsException to the caller.
     */
    public static String setupChromeInspectJSTitleTag(List<TileItem> tileItems, int position, String ArticleTextHTML) {
        String jsTitleTag = "";
        if (tileItems != null) {
            jsTitleTag = Jsoup.parse(tileItems.get(position).getTitle()).text();
        }
        return "<title>" + jsTitleTag + "</title>" + ArticleTextHTML;
    }


    /**
     * Any status other than SUCCESS returns false, for example services missing, disabled or
     * needing an update.
     */
    public static boolean areGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * With no vertical given, the SharedVariables flags are checked in the order Auto, Job, Home,
     * and each later true flag overwrites the earlier one, so Home wins when several are set.
     * "Fair" maps only to a favorites table. An unknown vertical, Fair for searches, or no
     * vertical at all returns "".
     */
    public static String getTableString(String currentVertical, boolean isFavorite) {
        String table = "";
        if (currentVertical == null || currentVertical.equals("")) {
            if (SharedVariables.isAuto) {
                currentVertical = "Auto";
            }
            if (SharedVariables.isJob) {
                currentVertical = "Job";
            }
            if (SharedVariables.isHome) {
                currentVertical = "Home";
            }
        }
        if (currentVertical != null) {
            if (isFavorite) {
                switch (currentVertical) {
                    case "Auto":
                        table = "auto_favorites";
                        break;
                    case "Job":
                        table = "job_favorites";
                        break;
                    case "Home":
                        table = "home_favorites";
                        break;
                    case "Fair":
                        table = "fair_favorites";
                        break;
                    default:
                        break;
                }
            } else {
                switch (currentVertical) {
                    case "Auto":
                        table = "auto_searches";
                        break;
                    case "Job":
                        table = "job_searches";
                        break;
                    case "Home":
                        table = "home_searches";
                        break;
                    default:
                        break;
                }
            }
        }
        return table;
    }

    /**
     * Location counts as enabled unless shown otherwise. From KitKat on, the LOCATION_MODE setting
     * is read, and a missing setting counts as disabled. On older versions, an empty or null list
     * of allowed providers counts as disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean locationServicesIsEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                    // Turned Off
                    locationServicesIsEnabled = false;
                }
            } catch (Exception e) {
                // Location Mode Settings not found
                e.printStackTrace();
                locationServicesIsEnabled = false;
            }
        } else {
            String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if(TextUtils.isEmpty(provider)) {
                locationServicesIsEnabled = false;
            }
        }
        return locationServicesIsEnabled;
    }

    /**
     * Returns whether the app is 1.0
     *
     * @param context context to use to access shared preferences with
     * @return whether the app is 1.0
     */
    public static boolean is1_0(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "app_template_style", "null").equals("1.0");
    }
    /**
     * Returns whether the app is 1.1_lvrj
     *
     * @param context context to use to access shared preferences with
     * @return whether the app is 1.1_lvrj
     */
    public static boolean is1_1_lvrj(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "app_template_style", "null").equals("1.1_lvrj");
    }

    /**
     * Comparison is exact, so a stored "1.1_lvrj" does not count as "1.1" here; isFirstSeries
     * checks both. A missing value falls back to the text "null", which matches no style.
     */
    public static boolean is1_1(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "app_template_style", "null").equals("1.1");
    }

    /**
     * Returns whether the app is 2.0
     *
     * @param context context to use to access shared preferences with
     * @return whether the app is 2.0
     */
    public static boolean is2_0(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "app_template_style", "null").equals("2.0");
    }

    /**
     * Returns whether the app is 2.1
     *
     * @param context context to use to access shared preferences with
     * @return whether the app is 2.1
     */
    public static boolean is2_1(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "app_template_style", "null").equals("2.1");
    }

    /**
     * Returns whether the app is 2.2
     *
     * @param context context to use to access shared preferences with
     * @return whether the app is 2.2
     */
    public static boolean is2_2(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "app_template_style", "null").equals("2.2");
    }

    /**
     * Computes the physical diagonal from pixel counts divided by each axis's dpi and counts
     * anything of 6.5 inches or more as a tablet. For example, 1080x1920 at 420 dpi on both axes
     * gives 2.571 and 4.571 inches and a diagonal of about 5.245, so it is a phone.
     */
    public static boolean isTablet(Context mContext) {
        final float TABLET_SIZE_THRESHOLD = 6.5f;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float screenDensity = dm.density;
        float screenHeight = dm.heightPixels;
        float screenWidth = dm.widthPixels;
        float x_inches = screenWidth/dm.xdpi;
        float y_inches = screenHeight/dm.ydpi;
        float diagonal_inches = (float)Math.sqrt((x_inches*x_inches)+(y_inches*y_inches));
        // Every call also caches these metrics in SharedVariables. Height and width follow the
        // current orientation and swap on rotation, while the diagonal stays the same.
        SharedVariables.screenDensity = screenDensity;
        SharedVariables.screenHeight = screenHeight;
        SharedVariables.screenWidth = screenWidth;
        SharedVariables.diag_inches = diagonal_inches;
        return diagonal_inches >= TABLET_SIZE_THRESHOLD;
    }

    /**
     * Returns the application context, not the activity itself, so it cannot be used where an
     * Activity is required.
     */
    public static Context getContext() {
        // Prefers the RSSActivity instance, then BrasaVia. Returns null when neither exists.
        if (RSSActivity.getInstance() != null) {
            return RSSActivity.getInstance().getApplicationContext();
        } else if (BrasaVia.getInstance() != null) {
            return BrasaVia.getInstance().getApplicationContext();
        }
        return null;
    }

    /**
     * Returns null when neither RSSActivity nor BrasaVia has a live instance.
     */
    public static Activity getActivity() {
        if (RSSActivity.getInstance() != null) {
            return RSSActivity.getInstance();
        }
        return BrasaVia.getInstance();
    }

    /**
     * Rounded styling applies to template styles 2.0 and 2.1 only; 2.2 is left out.
     */
    public static boolean isRounded(Context context) {
        return is2_0(context) || is2_1(context);
    }

    /**
     * Flags in this store are kept as text, and only an exact "1" turns the feature on; a missing
     * value falls back to "0".
     */
    public static boolean hideSummary(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "hideSummary", "0").equals("1");
    }

    public static boolean removeArrows(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "RemoveArrows", "0").equals("1");
    }

    /**
     * Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for
     * anything else. The color getters below do not catch that exception, so a malformed stored
     * value reaches the caller.
     */
    public static int getBorderColor(Context context) {
        return Color.parseColor(SharedPreferencesUtils.getString(context, "enter2", "BorderColor", "#000000"));
    }

    public static int getSupportColor(Context context) {
        return Color.parseColor(SharedPreferencesUtils.getString(context, "enter2", "SupportColor", "#000000"));
    }
    public static int getFullScreenPhoneSupportColor(Context context) {
        return Color.parseColor(SharedPreferencesUtils.getString(context, "enter2", "FullScreenPhoneSupportColor", "#000000"));
    }

    public static int getFullScreenPhoneBackgroundColor(Context context) {
        return Color.parseColor(SharedPreferencesUtils.getString(context, "enter2", "FullScreenPhoneBGColor", "#000000"));
    }

    public static int getArticleTopColor(Context context) {
        return Color.parseColor(SharedPreferencesUtils.getString(context, "enter2", "ArticleTopColor", "#000000"));
    }
    /**
     * Returns a text color chosen to contrast with ArticleTopColor, not the stored color itself;
     * an unparseable value yields white.
     */
    public static int getArticleTopColorWithDarknessScore(Context context) {
        return SharedFunctions.determineTextColor(SharedPreferencesUtils.getString(context, "enter2", "ArticleTopColor", "#000000"));
    }
    /**
     * Uses its own fallback, "#FF00FF00". Whatever ArticleInfo.getRandomBackgroundColor returns
     * must still be a string that Color.parseColor can read.
     */
    public static int getArticleTopColorRandom(Context context){
        return Color.parseColor(ArticleInfo.getRandomBackgroundColor(SharedPreferencesUtils.getString(context, "enter2", "ArticleTopColor", "#FF00FF00")));
    }
    /**
     * The width is stored as text and parsed; a non-numeric value throws NumberFormatException.
     */
    public static int getBorderPadding(Context context) {
        return Integer.parseInt(SharedPreferencesUtils.getString(context, "enter2", "BorderWidth", "2"));
    }

    /**
     * The first series covers styles 1.0, 1.1 and 1.1_lvrj; each call reads the preference up to
     * three times.
     */
    public static boolean isFirstSeries(Context context) {
        return is1_0(context) || is1_1(context) || is1_1_lvrj(context);
    }

    /**
     * The second series covers styles 2.0, 2.1 and 2.2.
     */
    public static boolean isSecondSeries(Context context) {
        return is2_0(context) || is2_1(context) || is2_2(context);
    }

    public static boolean shouldDisplayCommentButton(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "shouldDisplayCommentButton", "0").equals("1");
    }

    /**
     * Unlike the flags around it, this value is stored as an integer, and the caller supplies the
     * fallback.
     */
    public static int getDefaultWebSize(Context context, int defaultValue) {
        return SharedPreferencesUtils.getInteger(context, "enter2", "defaultWebSize", defaultValue);
    }

    public static boolean disableInArticleAd(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "disableInArticleAd", "0").equals("1");
    }

    public static int getBackgroundColor(Context context) {
        return Color.parseColor(SharedPreferencesUtils.getString(context, "enter2", "BgColor", "#FFFFFF"));
    }

    public static boolean hasInLineComments(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "hasInLineComments", "0").equals("1");
    }

    public static int getMenuBackgroundColor(Context context) {
        return Color.parseColor(SharedPreferencesUtils.getString(context, "enter2", "MenuBGColor", "#FFFFFF"));
    }

    /**
     * Falls back to "Home" when no category name is stored.
     */
    public static String getHomeCategoryName(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "homeCategoryName", "Home");
    }

    /**
     * These plain keys form a contract: setupShareService reads "title" and "summary" back from
     * the same intent, and the short-URL flow reads "source".
     */
    private static void setupShareIntentExtras(Intent share, TileItem item) {
        share.putExtra("source",item.getSource());
        share.putExtra("title",item.getTitle());
        share.putExtra("summary", item.getSummary());
        share.putExtra("subtitle", item.getSubtitle());
        share.putExtra("image", item.getImage());
    }

    /**
     * Asks the package manager for every activity that handles a text/plain SEND and adds one
     * package-targeted intent per handler as an initial choice. It then opens the
     * ACTION_PICK_ACTIVITY chooser titled "Share" with request code 1, so the chosen component
     * comes back through the caller's onActivityResult. The context must be an Activity, or the
     * cast throws ClassCastException.
     */
    public static void setupSocialShare(Context context, TileItem item) {
        List<Intent> shareIntents = new ArrayList<>();
        Intent shareIntent=new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        setupShareIntentExtras(shareIntent, item);
        // gets the list of intents that can be loaded.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        for(ResolveInfo resolveInfo:resolveInfoList) {
            Intent targetedShare = new Intent(Intent.ACTION_SEND);
            targetedShare.setType("text/plain");
            targetedShare.setPackage(resolveInfo.activityInfo.packageName.toLowerCase());
            shareIntents.add(targetedShare);
            Log.d("D","resolveInfo package name = "+resolveInfo.activityInfo.packageName);
        }
        Intent pickActivity = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickActivity.putExtra(Intent.EXTRA_TITLE,"Share");
        pickActivity.putExtra(Intent.EXTRA_INTENT, shareIntent);
        pickActivity.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Intent[0]));
        ((Activity)context).startActivityForResult(pickActivity,1);
    }

    /**
     * Returns "" when no custom subject is configured.
     */
    public static String getEmailSubjectCustomText(Context context){
        return SharedPreferencesUtils.getString(context, "enter2", "emailSubjectCustomText", "");
    }
    /**
     * The intent must already carry a "title" extra, and also "summary" for "Email". A missing one
     * makes getStringExtra return null, and the concat call then throws NullPointerException. A
     * service name outside the listed cases adds no text but still starts the activity, and a null
     * service throws at the switch.
     */
    public static void setupShareService(Activity activity, Intent intent, String service, String url) {
        // Set the share text for the chosen service
        switch (service) {
            case "Twitter":
                intent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("title").concat("\n").concat(url));
                break;
            case "Facebook":
                intent.putExtra(Intent.EXTRA_TEXT, url);
                break;
            case "Email":
                intent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("title").concat("\n").concat(intent.getStringExtra("summary")).concat("\n").concat(url));
                break;
            case "Messenger":
                intent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("title").concat("\n").concat(url));
                break;
            case "Default":
                intent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("title").concat("\n").concat(url));
                break;
        }
        activity.startActivity(intent);
    }

    /**
     * Starts the shared queue's dispatchers and begins the chain with both flags true. The first
     * successful response is treated as the short URL and fetched in turn, and one fallback to the
     * home page is allowed on failure.
     */
    public static void setupShareServiceShortUrl(Activity activity, Intent intent, String shareType) {
        RequestQueue requestQueue = SharedVariables.getInstance().getRequestQueue();
        requestQueue.start();
        setupShareServiceShortUrlStringRequests(activity,
                requestQueue, Request.Method.GET, intent, shareType,
                setupShortUrl(activity, intent.getStringExtra("source")),
                true, true);
    }

    /**
     * The flags drive a small state machine. With checkOnResponse set, a successful response body
     * is taken as the next URL to request, with that flag cleared. With it cleared, success shares
     * requestUrl itself. A 301 or 302 retries the same URL with http and https swapped, keeping
     * both flags. Any other error, while checkOnErrorResponse is set, starts over with the
     * home-page shortening call and clears that flag. Otherwise it shares the item's source URL.
     */
    private static void setupShareServiceShortUrlStringRequests(final Activity activity, final RequestQueue requestQueue,
                                                                final int requestMethod, final Intent intent,
                                                                final String service, final String requestUrl,
                                                                final boolean checkOnResponse, final boolean checkOnErrorResponse) {
        StringRequest stringRequest = new StringRequest(
                requestMethod,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The full response is logged, which for the first step is the short URL
                        // returned by the shortening call.
                        Log.d(TAG, "onResponse with requestUrl - " + requestUrl + " | response = " + response);
                        if (checkOnResponse) {
                            setupShareServiceShortUrlStringRequests(activity, requestQueue, requestMethod, intent, service,
                                    response, false, checkOnErrorResponse);
                        } else {
                            // At this step requestUrl is the short URL obtained earlier, so that
                            // is the address put into the share text.
                            setupShareService(activity, intent, service, requestUrl);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors such as timeouts or lost connections carry no network response
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                Log.d(TAG, "onErrorResponse with " + (error instanceof AuthFailureError ? "Authentication Failure Error" :
                        error instanceof NetworkError ? "Network Error" :
                                error instanceof ParseError ? "Parse Error" :
                                        error instanceof ServerError ? "Server Error" :
                                                error instanceof TimeoutError ? "Timeout Error" : "Unknown Error") +
                        " | status code = " + Integer.toString(statusCode) +
                        " | with message = " + (error.getMessage() != null ? error.getMessage() : "No message found"));
                if ((statusCode == 301) | (statusCode == 302)) {
                    String newRequestUrl = requestUrl;
                    if (newRequestUrl.contains("https://")) {
                        newRequestUrl = newRequestUrl.replace("https://", "http://");
                    } else {
                        newRequestUrl = newRequestUrl.replace("http://", "https://");
                    }
                    // Redirect retries keep both flags, so this step repeats for as long as the
                    // server keeps answering with 301 or 302.
                    setupShareServiceShortUrlStringRequests(activity, requestQueue, requestMethod, intent, service,
                            newRequestUrl, checkOnResponse, checkOnErrorResponse);
                } else {
                    if (checkOnErrorResponse) {
                        // The fallback shortens only the site's home page, and passes false so
                        // that a second failure shares the raw source instead of trying again.
                        setupShareServiceShortUrlStringRequests(activity, requestQueue, requestMethod, intent, service,
                                getHomePageShortUrl(activity, intent.getStringExtra("source")), true, false);
                    } else {
                        setupShareService(activity, intent, service, intent.getStringExtra("source"));
                    }
                }
            }
        });
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    private static String getHomePageShortUrl(Context context, String url) {
        int start = url.indexOf("www.");
        int end = url.indexOf(".com");
        if (start < 0 || end < start) {
            return setupShortUrl(context, url);
        }
        return setupShortUrl(context, url.substring(start, end + 4));
    }

    /**
     * Only reads the flag; the share flow above does not check it.
     */
    public static boolean areShortUrlsEnabled(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "EnableShortUrls", "0").equals("1");
    }

    /**
     * Builds the call that shortens the given url, using the configured ShortUrlPath if present and the default android call otherwise.
     *
     * @param context context to use to access shared preferences with
     * @param url the url to shorten
     * @return The url that will retrieve the shortUrl string upon being called
     */
    private static String setupShortUrl(Context context, String url) {
        String shortUrlCall;
        if (!(shortUrlCall = SharedPreferencesUtils.getString(context, "enter2", "ShortUrlPath", "")).equals("")) {
            String s = url;
            if (!s.startsWith("http://") && !s.startsWith("https://")) {
                s = "https://" + s;
            }
            shortUrlCall = shortUrlCall + "?" + "url=" + encodeURIComponent(s);
            if (!shortUrlCall.startsWith("http://") && !shortUrlCall.startsWith("https://")) {
                shortUrlCall = "http://" + shortUrlCall;
            }
        } else {
            String s = url;
            if (!s.startsWith("http://") && !s.startsWith("https://")) {
                s = "https://" + s;
            }
            // The three-argument defaultAndroidCall already contains a query string, so the url is
            // appended with '&' rather than '?'.
            shortUrlCall = defaultAndroidCall(getServerName(context), context.getString(R.string.pSetup), "makeShortUrl") + "&url=" + encodeURIComponent(s);
            if (!shortUrlCall.startsWith("http://") && !shortUrlCall.startsWith("https://")) {
                shortUrlCall = "http://" + shortUrlCall;
            }
        }
        return shortUrlCall;
    }

    /**
     * Appends a view parameter to the three-argument form; the view value is not encoded.
     */
    public static String defaultAndroidCall(String server, String pSetup, String action, String view) {
        return defaultAndroidCall(server, pSetup, action) + "&view=" + view;
    }

    /**
     * Joins the pieces verbatim with no encoding, so server and pSetup must already be URL-safe,
     * and server must not end in a slash or the path gets a double one.
     */
    public static String defaultAndroidCall(String server, String pSetup, String action) {
        return server + "/default_android.php?pSetup=" + pSetup + "&isAndroid=2.7.82&action=" + action;
    }

    /**
     * An empty or null stored color is replaced with white before parsing, because
     * Color.parseColor rejects an empty string.
     */
    public static int getNavigationBarColor(Context context) {
        String color = SharedPreferencesUtils.getString(context, "enter2", "NavigationBarColor", "#FFFFFF");
        if (StringUtils.isStringNullOrEmpty(color)) {
            color = "#FFFFFF";
        }
        return Color.parseColor(color);
    }

    public static boolean isReadingActivityImageSquared(Context context) {
        return SharedPreferencesUtils.getString(context, "enter2", "squaredImage", "0").equals("1");
    }

    /**
     * Precedence is the stored "network" preference, then PSetup's "defaultConnectivity", then 1,
     * and each source is used only when StringUtils.isInt accepts it.
     */
    public static int getSelectedNetwork(Context context) {
        int defaultNetwork = 1;
        if (StringUtils.isInt(PSetup.getInstance().get("defaultConnectivity"))) {
            defaultNetwork = Integer.parseInt(PSetup.getInstance().get("defaultConnectivity"));
        }
        String networkFound = SharedPreferencesUtils.getString(context, "enter2", "network");
        if (StringUtils.isInt(networkFound)) {
            defaultNetwork = Integer.parseInt(networkFound);
        }
        return defaultNetwork;
    }

    /**
     * An item's own source takes priority. Otherwise a path is built from the date with every '/'
     * removed, then "/news/fullstory/", the category name and the feed id; a date of "ab/cd"
     * contributes "abcd".
     */
    public static String getACI(TileItem item, String date) {
        return item.hasSource() ? item.getSource() : date.replaceAll("/","") + "/news/fullstory/" + item.getCategoryName() + "/" + item.getFeed_id();
    }

    /**
     * Gets the server name from the PSetup instance, falling back to the serverName string resource.
     *
     * @param context the context to use
     * @return the server name
     */
    public static String getServerName(Context context) {
        // serverName starts empty, so the first check always passes and siteDomain from PSetup is
        // tried whenever an instance exists. The string resource is used only if that gives
        // nothing and a context was passed, so the result can still be empty or null when both
        // sources are unavailable.
        String serverName = "";
        if (StringUtils.isStringNullOrEmpty(serverName)) {
            if (PSetup.getInstance() != null) {
                serverName = PSetup.getInstance().get("siteDomain");
            }
        }
        if (StringUtils.isStringNullOrEmpty(serverName)) {
            if (context != null) {
                serverName = context.getString(R.string.serverName);
            }
        }
        return serverName;
    }

}
