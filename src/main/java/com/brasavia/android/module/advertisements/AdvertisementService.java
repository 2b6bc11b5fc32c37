package com.brasavia.android.module.advertisements;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;

import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.PageView;
import com.brasavia.android.module.object.AdvertisementActiveRule;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.popup.PopupOverView;
import com.telsavio.gridview.library.activity.PrestitialWebViewActivity;
import com.telsavio.gridview.library.listener.HandleFinishListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * advertisement handler usually triggered through messages
 * this handler handle tick update and the display of ads
 * - updateArticleViews increase articleView by 1 with a message.
 * - disablePrestitial disable prestitial
 * - enablePrestitial enable prestitial again
 */
public class AdvertisementService extends Service {

    /**
     * Codes matched against msg.what in IncomingMessageHandler. Codes with no case there, such as
     * MSG_CANCEL_TIMERS and MSG_UPDATE_CURRENT_PAGE, reach the default branch.
     */
    public static final int MSG_DISABLE_PRESTITIAL = 1;
    public static final int MSG_ENABLE_PRESTITIAL = 2;
    public static final int MSG_CANCEL_TIMERS = 3;
    public static final int MSG_UPDATE_CURRENT_SECTION = 7;
    public static final int MSG_UPDATE_CURRENT_PAGE = 8;
    public static final int MSG_UPDATE_ARTICLE_VIEWS = 9;
    public static final int MSG_RENDER_AD = 13;
    public static final int MSG_HIDE_AD = 14;
    public static final int MSG_SET_ACTIVE_ACTIVITY = 15;
    public static final int MSG_SHOW_INTERSTITIAL = 16;
    public static final int MSG_SHOW_PRESTITIAL = 17;
    public static final int MSG_SHOW_AD_OVER_PAGE = 18;

    /**
     * Set from the result of setUpAdsAndRules on the first message. Once true, setup is not run
     * again. While false, every message retries setup and is otherwise ignored.
     */
    public static boolean adsSetUp = false;
    /**
     * Gates only MSG_SHOW_PRESTITIAL. It is cleared by MSG_DISABLE_PRESTITIAL and by every web
     * page ad started in showWebPageAd, and set again only by MSG_ENABLE_PRESTITIAL.
     */
    private static boolean isPrestitialEnabled = true;

    Messenger mMessenger;
    Context context;

    /* MEMORY MANAGEMENT */
    static Map<String, AdvertisementNativeInterstitial> nativeInterstitial = new HashMap<>();
    /**
     * nativeInterstitial is keyed by ad name. nativeBanner is keyed by ad type, so "instory_top"
     * and "instory_bottom" share one map.
     */
    public static Map<String, AdvertisementNativeBanner> nativeBanner = new HashMap<>();
    public static Map<String, AdvertisementInStoryMiddle> inStoryMiddle = new HashMap<>();
    /**
     * Created lazily in showAdOverPage and keyed by the showOverPage label, so there is one popup
     * per label.
     */
    public static HashMap<String, PopupOverView> popupAds;

    static ArrayList<AdvertisementActiveRule> activeAdRules = new ArrayList<>();

    /**
     * Incremented once per MSG_UPDATE_ARTICLE_VIEWS. Set back to 0 whenever a
     * show_after_x_articles rule matches.
     */
    static int articleViewedBetweenAds = 0;
    /**
     * Static, so the startup rule fires at most once for the life of the process.
     */
    static boolean startUpShown = false;

    /**
     * Set by MSG_SET_ACTIVE_ACTIVITY. Ads over the page are offered only while this is "epaper".
     */
    static String activeActivity = "";

    /**
     * checks the active rules ("show_after_x_articles", "startup")
     * and shows the matching ad when a rule is met
     */
    private static void checkIfShowAd() {
        // Runs after every handled message. Each rule sits in its own try, so a rule that throws
        // (for example a non-numeric value) does not stop the rules after it.
        if (activeAdRules.size() > 0) {
            for (int i = 0; i < activeAdRules.size(); i++) {
                try {
                    AdvertisementActiveRule ruleToCheck = activeAdRules.get(i);
                    switch (ruleToCheck.getmRuleName()) {
                        case "show_after_x_articles":
                            // The match is exact, not a threshold. With value "3", the third
                            // article view message shows the ad and the counter restarts from 0.
                            if (Integer.parseInt(ruleToCheck.getmRuleValue()) == articleViewedBetweenAds) {
                                showAdWithName(ruleToCheck.getmAdName());
                                articleViewedBetweenAds = 0;
                            }
                            break;
                        case "startup":
                            if (!startUpShown) {
                                // Flagged before showing, so a failed show is not retried on later
                                // messages.
                                startUpShown = true;
                                showAdWithName(ruleToCheck.getmAdName());
                            }
                            break;
                        case "show_button_after_x_seconds":
                            //TODO what's this for ?
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * create the list of active ads share by type:
     * between_pages: active_Rules_list
     * instory_*: native advertisements
     * <p>
     * after creating all the ads, remove previous counter from storage
     *
     * @param context application context
     * @return if update was without problem
     */
    private static boolean setUpAdsAndRules(Context context) {
        // Becomes false if any single ad throws, but the remaining ads are still processed and the
        // counters are still reset.
        boolean result = true;
        activeAdRules.clear();
        if (SharedVariables.allAdvertisements != null) {
            for (int i = 0; i < SharedVariables.allAdvertisements.size(); i++) {
                try {
                    Advertisements currentAd = SharedVariables.allAdvertisements.get(i);
                    switch (currentAd.getType()) {
                        case "between_pages": {
                            int j;
                            // Each rule key of a between_pages ad whose value is not "0" becomes
                            // an active rule, so "0" switches a rule off.
                            for (j = 0; j < currentAd.getAdRules().keySet().size(); j++) {
                                if (!currentAd.getAdRules().get(currentAd.getAdRules().keySet().toArray()[j]).equals("0")) {
                                    activeAdRules.add(new AdvertisementActiveRule(currentAd.getName(), currentAd.getAdRules().keySet().toArray()[j].toString(), currentAd.getAdRules().get(currentAd.getAdRules().keySet().toArray()[j]).toString()));
                                    // The native interstitial is built only with an ad unit id and
                                    // a context. It is keyed by ad name, so several rules of one
                                    // ad overwrite the same entry.
                                    if (!StringUtils.isStringNullOrEmpty(currentAd.getAdUnitId()) && context != null) {
                                        nativeInterstitial.put(currentAd.getName(), new AdvertisementNativeInterstitial(context, currentAd));
                                    }
                                }
                            }
                            break;
                        }
                        case "instory_top":
                            if (!StringUtils.isStringNullOrEmpty(currentAd.getAdUnitId()) && context != null) {
                                // Banner objects and the SharedVariables instory flags exist only
                                // when an ad unit id and a context were available.
                                nativeBanner.put(currentAd.getType(), new AdvertisementNativeBanner(context, currentAd));
                                SharedVariables.instory_top = true;
                            }
                            break;
                        case "instory_middle":
                            if (!StringUtils.isStringNullOrEmpty(currentAd.getAdUnitId()) && context != null) {
                                inStoryMiddle.put(currentAd.getType(), new AdvertisementInStoryMiddle(context, currentAd));
                                SharedVariables.instory_middle = true;
                            }
                            break;
                        case "instory_bottom":
                            if (!StringUtils.isStringNullOrEmpty(currentAd.getAdUnitId()) && context != null) {
                                nativeBanner.put(currentAd.getType(), new AdvertisementNativeBanner(context, currentAd));
                                SharedVariables.instory_bottom = true;
                            }
                            break;
                        // These types create no objects here.
                        case "article_mode_bottom":
                            break;
                        case "startup":
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            }

            try {
                // Setup always ends with the persisted counters at zero, so interstitial counting
                // starts fresh.
                resetArticleAndPageCounter(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * reset Article and Page counter
     *
     * @param context app Context
     */
    private static void resetArticleAndPageCounter(Context context) {
        // With a null context nothing is reset. Both counters live in the "enter2" preferences.
        if (context != null) {
            SharedPreferencesUtils.setInteger(context, "enter2", "nArticleShowed", 0);
            SharedPreferencesUtils.setInteger(context, "enter2", "nPageShowed", 0);
        }
    }

    /**
     * returns page number from left and right page
     * according to this adInfo.getShowOverPage()
     *
     * @param extra           contains pageTextLeft & pageTextRight and their numbers
     * @param pageOfAdOverPage label of the page we want to display the page from
     * @return page number or -1
     */
    private static int pageNumberFromCorrectPageLabel(Bundle extra, String pageOfAdOverPage) {
        // The left page is checked first, so when both labels match the left page number wins. The
        // page number string must parse as an int, or parseInt throws.
        if (!StringUtils.isStringNullOrEmpty(extra.getString("pageTextLeft")) && extra.getString("pageTextLeft").equals(pageOfAdOverPage)) {
            return Integer.parseInt(extra.getString("pageNumberLeft"));
        } else if (!StringUtils.isStringNullOrEmpty(extra.getString("pageTextRight")) && extra.getString("pageTextRight").equals(pageOfAdOverPage)) {
            return Integer.parseInt(extra.getString("pageNumberRight"));
        } else {
            // -1 means neither side of the spread carries the label.
            return -1;
        }
    }


    /**
     * return advertisment with type 'between_pages' and is prestitial
     *
     * @return advertisement with type has 'between_pages' and is prestitial
     */
    private static Advertisements findPrestitial() {
        // The first match in list order wins. Ads shown over the page are never treated as
        // prestitials.
        if (SharedVariables.allAdvertisements != null) {
            for (Advertisements ads : SharedVariables.allAdvertisements) {
                if (ads.getType().equals("between_pages") && ads.isPrestitial() && !ads.isAdShowOverPage()) {
                    return ads;
                }
            }
        }

        return null;
    }

    /**
     * return advertisment with type 'between_pages' and  is not  prestitial
     *
     * @return advertisement with type has 'between_pages' and is not prestitial
     */
    private static Advertisements findInterstitial() {
        if (SharedVariables.allAdvertisements != null) {
            for (Advertisements ads : SharedVariables.allAdvertisements) {
                // The first match in list order wins. Ads shown over the page are never treated as
                // interstitials.
                if (ads.getType().equals("between_pages") && !ads.isPrestitial() && !ads.isAdShowOverPage()) {
                    return ads;
                }
            }
        }
        return null;
    }

    /**
     * return advertisment called adOverPage
     *
     * @return advertisement stored to be displayed over the page
     */
    private static Advertisements findAdOverPage() {

        //if this is a paper activity don't show popup on article
        if (SharedVariables.allAdvertisements != null && "epaper".equals(activeActivity)) {
            for (Advertisements ads : SharedVariables.allAdvertisements) {
                // The first between_pages ad flagged for display over the page is returned.
                if (ads.getType().equals("between_pages") && ads.isAdShowOverPage()) {
                    return ads;
                }
            }
        }
        return null;
    }


    /**
     * if data conforms to rules and device is ok,
     * manage popup Ad over paper page
     *
     * @param context application context given by service
     * @param data    data pass to service containing informations about pages to display
     */
    private static void manageAdOverPage(final Context context, final Bundle data) {
        final Advertisements ads = findAdOverPage();
        // Checks short-circuit left to right. A null ad fails isDeviceOkForAds before the page
        // lookup runs.
        if (isDeviceOkForAds(ads, context) && canDisplayAdOverPage(ads, data)) {
            ApplicationUtils.handleFunction(new HandleFinishListener() {
                @Override
                public void onFinish() {
                    showAdOverPage(ads, context, data);
                }
            }, 0);
        }
    }

    /**
     * if device is ok for ads and conforms to rules,
     * show Prestitial to the user with a time limitation
     *
     * @param context application context given by service
     */
    private static void managePrestitial(final Context context) {

        final Advertisements ads = findPrestitial();
        // Order matters here. canDisplayPrestitial records the show time and resets the counters,
        // so it must only run once the device check has passed.
        if (isDeviceOkForAds(ads, context) && canDisplayPrestitial(ads, context)) {
            int timeToShow = 0;
            // A missing or non-integer time_to_show_first means a delay of 0.
            if (StringUtils.isInt(ads.getTime_to_show_first())) {
                timeToShow = Integer.parseInt(ads.getTime_to_show_first());
            }
            //display a prestitial delayed with seconds defined within db
            ApplicationUtils.handleFunction(new HandleFinishListener() {
                @Override
                public void onFinish() {
                    // The native ad is tried first. The web page is used when the ad has no ad
                    // unit id or no stored interstitial.
                    if (!showNativeAd(ads)) {
                        showWebPageAd(ads, context);
                    }
                }
            }, timeToShow);
        }

    }

    /**
     * if device is ok for ads and conforms to rules,
     * show Interstitial to the user with a time limitation
     *
     * @param context application context given by service
     */
    private static void manageInterstitial(final Context context) {

        final Advertisements ads = findInterstitial();
        // canDisplayInterstitial advances the persisted article counter, so it runs only for
        // suitable devices and only once per message.
        if (isDeviceOkForAds(ads, context) && canDisplayInterstitial(ads, context)) {
            //show interstitial immediately
            ApplicationUtils.handleFunction(new HandleFinishListener() {
                @Override
                public void onFinish() {
                    if (!showNativeAd(ads)) {
                        showWebPageAd(ads, context);
                    }
                }
            }, 0);
        }
    }

    /**
     * tells if device is suitable for config advertisement
     *
     * @param ad      advertisement to check with device config
     * @param context app config
     * @return is oprientation/tablet
     */
    private static boolean isDeviceOkForAds(Advertisements ad, Context context) {
        // The context is read before the ad is checked, so the context must not be null even when
        // the ad is.
        boolean orientationLandscape = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        boolean isTablet = Utils.isTablet(context);

        if (ad != null) {
            if (orientationLandscape) {
                // Only the exact string "1" enables a device class. Tablets are checked against
                // the tablet flags and phones against the phone flags for the current orientation.
                if (isTablet && "1".equals(ad.getIs_device_tabletLandscape_Android())) {
                    return true;
                } else return !isTablet && "1".equals(ad.getIs_device_phoneLandscape_Android());
            } else {
                if (isTablet && "1".equals(ad.getIs_device_tabletPortrait_Android())) {
                    return true;
                } else return !isTablet && "1".equals(ad.getIs_device_phonePortrait_Android());
            }
        }
        return false;
    }

    /**
     * Returns true if prestitial is not showed in the  (time_to_show_after_first db value)
     * time window
     *
     * @param ad      advertiment to display
     * @param context app config
     * @return can display prestitial
     */
    private static boolean canDisplayPrestitial(Advertisements ad, Context context) {
        if (ad != null) {
            long lastTime = SharedPreferencesUtils.getLong(context, "enter2", "lastTimePrestitialShowed");
            long nowTime = new Date().getTime();
            long timeToNotShowAd;
            if (!StringUtils.isStringNullOrEmpty(ad.getTime_to_show_after_first())) {
                // Seconds become milliseconds: "300" gives 300000. Without a value the window is
                // 10 minutes (600000 ms).
                timeToNotShowAd = Long.parseLong(ad.getTime_to_show_after_first()) * 1000L;
            } else timeToNotShowAd = 1000 * 60 * 10;

            // The boundary is inclusive. A true result also stores now as the last show time and
            // zeroes the article and page counters.
            if (lastTime + timeToNotShowAd <= nowTime) {
                SharedPreferencesUtils.setLong(context, "enter2", "lastTimePrestitialShowed", nowTime);
                resetArticleAndPageCounter(context);
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * this will check if
     * - ad obj is not null
     * - page given to open upon is found
     *
     * @param ad   ad Object
     * @param data Bundle containing page information
     * @return can display ad
     */
    private static boolean canDisplayAdOverPage(Advertisements ad, Bundle data) {
        if (ad != null && pageNumberFromCorrectPageLabel(data, ad.getShowOverPage()) > -1) {
            return true;
        }
        return false;
    }

    /**
     * Increase Article number by one and tells if it should show an interstitial
     * retrieve ad config and compare number of article showed with config value
     * if nATicleShowed reach needed count defined per ad db value
     *
     * @param ad      ad Object
     * @param context application context given by service
     * @return can display interstitial
     */
    private static boolean canDisplayInterstitial(Advertisements ad, Context context) {
        if (ad == null || !StringUtils.isInt(ad.getShow_after_x_articles())) {
            return false;
        }
        boolean displayAd;
        // The counter is persisted, so it survives the process. Each call counts one article
        // before comparing.
        int nArticleShowed = SharedPreferencesUtils.getInteger(context, "enter2", "nArticleShowed") + 1;
        int nArticleToShowBeforeAd = Integer.parseInt(ad.getShow_after_x_articles());

        // With show_after_x_articles "3", calls one and two store 1 and 2. Call three shows the ad
        // and stores 0. A value of "0" or "1" shows on every call.
        if (nArticleShowed >= nArticleToShowBeforeAd) {
            displayAd = true;
            nArticleShowed = 0;
        } else {
            displayAd = false;
        }

        SharedPreferencesUtils.setInteger(context, "enter2", "nArticleShowed", nArticleShowed);

        return displayAd;
    }

    /**
     * if advertisement is not null
     * and adUnitId is not null
     * Render the ad Native Interstitial
     *
     * @param ad advertising to display
     * @return succeeded in showing
     */
    private static boolean showNativeAd(Advertisements ad) {
        if (ad != null && !StringUtils.isStringNullOrEmpty(ad.getAdUnitId())) {
            // Uses the interstitial stored by setUpAdsAndRules under this ad's name, if any.
            AdvertisementNativeInterstitial interstitial = nativeInterstitial.get(ad.getName());
            if (interstitial == null) {
                return false;
            }
            interstitial.showAdvertisement();
            return true;
        } else {
            return false;
        }
    }

    /**
     * called if ad object is not null
     * Build intent to display the popup over the page
     *
     * @param ad      ad object
     * @param context app config
     * @param data    displayed page information
     */
    private static void showAdOverPage(Advertisements ad, Context context, Bundle data) {
        if (ad != null) {
            // This intent has no target. It only carries the ad settings to PopupOverView.
            Intent myIntent = new Intent();
            myIntent.putExtra("autoCloseAfterXSeconds", ad.getRemove_after_x_seconds());
            myIntent.putExtra("URLTOLOAD", ad.getAd_url());
            myIntent.putExtra("showCloseAfterXSeconds", ad.getShow_button_after_x_seconds());
            myIntent.putExtra("bgColor", ad.getBgcolor());
            myIntent.putExtra("waitAdLoad", ad.getShouldWaitForLocal());
            // Nothing is shown unless a BrasaVia instance exists.
            if (BrasaVia.getInstance() != null) {
                int pageNumber = pageNumberFromCorrectPageLabel(data, ad.getShowOverPage());

                // When the label is on neither page, the "displayedPage" extra is used, defaulting
                // to page 0.
                if (pageNumber == -1 && StringUtils.isInt(data.getString("displayedPage", "0")))
                    pageNumber = Integer.valueOf(data.getString("displayedPage", "0"));

                PageView displayedPageView = BrasaVia.getInstance().getPageView(pageNumber);

                if (popupAds == null) {
                    popupAds = new HashMap<>();
                }

                // A popup is built only the first time a label is seen. Later calls reuse its
                // original intent and page view and only reschedule it.
                if (!popupAds.containsKey(ad.getShowOverPage())) {
                    popupAds.put(ad.getShowOverPage(), new PopupOverView(context, myIntent, displayedPageView));
                }

                popupAds.get(ad.getShowOverPage()).scheduleShowAd();

            }

        }
    }


    /**
     * called if ad object is not null
     * Build intent to display web page
     *
     * @param ad      ad object
     * @param context app config
     */
    private static void showWebPageAd(Advertisements ad, Context context) {
        if (ad != null) {
            Intent myIntent = new Intent(context, PrestitialWebViewActivity.class);
            // Required because the activity is started from the service's application context, not
            // from an activity.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("autoCloseAfterXSeconds", ad.getRemove_after_x_seconds());
            myIntent.putExtra("URLTOLOAD", ad.getAd_url());
            myIntent.putExtra("showCloseAfterXSeconds", ad.getShow_button_after_x_seconds());
            myIntent.putExtra("bgColor", ad.getBgcolor());
            myIntent.putExtra("waitAdLoad", ad.getShouldWaitForLocal());
            context.startActivity(myIntent);
            // Any web page ad, including an interstitial fallback, blocks prestitials until
            // MSG_ENABLE_PRESTITIAL.
            isPrestitialEnabled = false;
        }
    }

    /**
     * to be displayed your advertisements must be into  allAdvertisements extract it and show it.
     *
     * @param adName to display from allAdvertisements objects
     */
    public static void showAdWithName(String adName) {
        try {
            // Looked up by ad name. A name with no entry throws inside the try and is only logged.
            nativeInterstitial.get(adName).showAdvertisement();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service only through this Messenger, which is created in onCreate.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        // The handler holds the service through a WeakReference, so queued messages do not keep
        // the service alive.
        mMessenger = new Messenger(new IncomingMessageHandler(this));
    }

    /**
     * handle when ad are triggered by a diffrent function of the application
     */
    private static class IncomingMessageHandler extends Handler {
        private final WeakReference<AdvertisementService> mService;

        IncomingMessageHandler(AdvertisementService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {

            // This is null once the service has been collected, and every call below then receives
            // a null context.
            Context context = mService.get();
            if (!adsSetUp) {
                // Ads and rules are built lazily on the first message, not in onCreate.
                adsSetUp = AdvertisementService.setUpAdsAndRules(context);
            }

            // When setup failed or there are no ads, every message is dropped, including the
            // enable, disable and active activity updates.
            if (adsSetUp && SharedVariables.allAdvertisements != null && SharedVariables.allAdvertisements.size() > 0) {
                switch (msg.what) {

                    case MSG_DISABLE_PRESTITIAL: {
                        isPrestitialEnabled = false;
                        break;
                    }
                    case MSG_ENABLE_PRESTITIAL: {
                        isPrestitialEnabled = true;
                        break;
                    }
                    case MSG_UPDATE_CURRENT_SECTION: {
                    }
                    break;
                    case MSG_UPDATE_ARTICLE_VIEWS: {
                        articleViewedBetweenAds++;
                    }
                    break;
                    case MSG_RENDER_AD: {
                        Bundle b = msg.getData();
                        String adName = b.getString("UpdatedValue");
                        int position = b.getInt("ArticlePosition");

                        // nativeInterstitial is keyed by ad name, so this only finds an ad
                        // actually named "between_pages".
                        if (adName != null && adName.equals("between_pages")) {
                            AdvertisementService.showAdWithName(adName);
                        } else {
                            if (adName != null && !adName.equals("")) {
                                // Other values are looked up as ad types in nativeBanner. An
                                // unknown type passes a null banner on.
                                SharedFunctions.renderNativeBannerFromService(nativeBanner.get(adName), activeActivity, position);
                            }
                        }
                        break;
                    }
                    case MSG_HIDE_AD: {
                        Bundle b = msg.getData();
                        String adToHide = b.getString("UpdatedValue");
                        if (adToHide != null && !adToHide.equals("")) {
                            SharedFunctions.hideNativeBannerFromService(nativeBanner.get(adToHide), activeActivity);
                        }
                    }
                    break;
                    case MSG_SET_ACTIVE_ACTIVITY: {
                        Bundle b = msg.getData();
                        // May become null if the bundle lacks the key. findAdOverPage compares
                        // with "epaper".equals, which tolerates null.
                        activeActivity = b.getString("UpdatedValue");
                        break;
                    }
                    case MSG_SHOW_INTERSTITIAL: {
                        //Display interstitial ad if config settings are ok
                        manageInterstitial(context);
                        break;
                    }
                    case MSG_SHOW_PRESTITIAL: {
                        //Display prestitial ad after given time in seconds if config settings are ok
                        if (isPrestitialEnabled) {
                            managePrestitial(context);
                        }
                        break;
                    }
                    case MSG_SHOW_AD_OVER_PAGE: {
                        //Display overpage if data given a correct and is found along correct page of config setting
                        Bundle b;
                        b = msg.getData();
                        manageAdOverPage(context, b);
                        break;
                    }
                    default: {
                        super.handleMessage(msg);
                    }
                }
                // Rules are evaluated after every accepted message, whichever kind it was.
                AdvertisementService.checkIfShowAd();
            }
        }
    }
}
