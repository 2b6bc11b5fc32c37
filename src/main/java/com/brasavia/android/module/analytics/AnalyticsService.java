package com.brasavia.android.module.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.obbetro.listener.tracker.events.MPageView;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Manages google analytics tracking.
 */
/*
PREFERENCES TO SET ->
googleAnalyticsAccount -> pSetup
googleAnalyticsAccountFeedback -> google analytics account id for click on links.
googleAnalyticsAccountQuadevia -> startup analytics account
matherCustomerId -> can be found online mather env.
matherSiteId -> can be found online mather env.
obbeTroEnable -> 1/0 - enable or disable mather.
ga_json -> json array string - can handle multiple google accounts with custom tracking pattern
 */
public class AnalyticsService extends Service {

    private static final String TAG = "ANALYTICS_SERVICE";
    /**
     * This is only a prefix. Each comma-separated account gets its index appended, e.g.
     * "CustomerTracker_0", "CustomerTracker_1".
     */
    private static final String TRACKER_CUSTOMER = "CustomerTracker_";
    private static final String TRACKER_FEEDBACK = "FeedbackTracker";
    private static final String TRACKER_QUADEVIA = "QuadeviaTracker";
    private static final String TRACKER_JSON = "JsonTracker";
    private static final String TRACKER_MATHER = "MatherTracker";
    private static final String TRACKER_BEHAVIOR_ALL = "all";
    private static final String TRACKER_BEHAVIOR_FEEDBACK = "Feedback";
    private static final String TRACKER_BEHAVIOR_STARTUP = "Startup";
    private static final String TRACKER_TYPE_MATHER = "ObbeTro";
    private static final String TRACKER_TYPE_GOOGLE = "GoogleAnalytics";
    private static final String TRACKER_ID_QUADEVIA = "UA-XXXXXX-XX";
    /**
     * handleMessage acts only on SCREEN, QUADEVIA and FEEDBACK. The other codes reach the default
     * branch and are ignored.
     */
    public static final int MSG_DEBUG = 1;
    public static final int MSG_TRACK_LEGACY = 3;
    public static final int MSG_TRACK_EVENT = 4;
    public static final int MSG_TRACK_SCREEN = 5;
    public static final int MSG_TRACK_QUADEVIA = 6;
    public static final int MSG_TRACK_FEEDBACK = 7;

    /**
     * Null until the first message arrives, when handleMessage builds it.
     */
    private ArrayList<AnalyticsObject> analyticsList;

    private GoogleAnalytics analytics;
    private Messenger mMessenger;

    private boolean isAnalyticsEnable;


    @Override
    public void onCreate() {
        analytics = GoogleAnalytics.getInstance(this);
        mMessenger = new Messenger(new IncomingMessageHandler(this));
        isAnalyticsEnable = true;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Builds the tracker list from the preference file.
     * On failure the analytics service connection is released.
     */
    private void setUpAdTags() {
        try {
            // Assigned before any parsing. If a later step throws, the list stays non-null with
            // whatever was added so far, and setup is not retried.
            analyticsList = new ArrayList<>();

            // Set up customer google analytics account id from pSettings.
            if (PSetup.getInstance().has("googleAnalyticsAccount")) {
                // Entries are split on "," and trimmed. Each one becomes its own tracker with
                // behavior "all".
                final String[] googleAnalyticsAccountsArray = PSetup.getInstance().get("googleAnalyticsAccount").split(",");
                for (int i = 0; i < googleAnalyticsAccountsArray.length; i++) {
                    analyticsList.add(new AnalyticsObject(TRACKER_CUSTOMER + String.valueOf(i), TRACKER_TYPE_GOOGLE, googleAnalyticsAccountsArray[i].trim(), TRACKER_BEHAVIOR_ALL, analytics.newTracker(googleAnalyticsAccountsArray[i].trim())));
                }
            }

            // Set up feedback google analytics account if exists on pSettings otherwise it will not use feedback analytics.
            if (PSetup.getInstance().has("googleAnalyticsAccountFeedback")) {
                analyticsList.add(new AnalyticsObject(TRACKER_FEEDBACK, TRACKER_TYPE_GOOGLE, PSetup.getInstance().get("googleAnalyticsAccountFeedback"), TRACKER_BEHAVIOR_FEEDBACK, analytics.newTracker(PSetup.getInstance().get("googleAnalyticsAccountFeedback"))));
            }

            // Set up the startup google analytics account, use custom google analytics account if exists on pSettings otherwise creates a default.
            if (PSetup.getInstance().has("googleAnalyticsAccountQuadevia")) {
                analyticsList.add(new AnalyticsObject(TRACKER_QUADEVIA, TRACKER_TYPE_GOOGLE, PSetup.getInstance().get("googleAnalyticsAccountQuadevia"), TRACKER_BEHAVIOR_STARTUP, analytics.newTracker(PSetup.getInstance().get("googleAnalyticsAccountQuadevia"))));
            } else {
                // A startup tracker is added in both branches, with the built-in id when none is
                // configured.
                analyticsList.add(new AnalyticsObject(TRACKER_QUADEVIA, TRACKER_TYPE_GOOGLE, TRACKER_ID_QUADEVIA, TRACKER_BEHAVIOR_STARTUP, analytics.newTracker(TRACKER_ID_QUADEVIA)));
            }

            // added the google analytics account given by the json model
            // Even though there are google analytics accounts on json model we still track to the other
            // google analytics accounts.
            analyticsList.addAll(getAnalyticsListFromJsonConfig());


            // This analytic object is for mather analytics
            if (BrasaVia.getInstance() != null && PSetup.getInstance().has("obbeTroEnable") && "1".equals(PSetup.getInstance().get("obbeTroEnable"))) {
                // Mather needs the application instance and obbeTroEnable set to exactly
                // "1".
                analyticsList.add(new AnalyticsObject(TRACKER_MATHER, TRACKER_TYPE_MATHER, TRACKER_BEHAVIOR_ALL));
            }

            if (analyticsList.size() > 0) {
                trackStartup();
            }
        } catch (Exception e) {
            // Binds the shared connection and, only if that bind succeeds, unbinds it right away.
            if (getApplicationContext().bindService(new Intent(getApplicationContext(), AnalyticsService.class), SharedVariables.mAnalyticsServiceConnection, Context.BIND_AUTO_CREATE)) {
                getApplicationContext().unbindService(SharedVariables.mAnalyticsServiceConnection);
            }

        }
    }

    /**
     * Sends a startup event to every google analytics tracker.
     * Objects of type ObbeTro are skipped.
     */
    private void trackStartup() {

        int i = 0;
        while (i < analyticsList.size()) {
            if (analyticsList.get(i).getType().equals(TRACKER_TYPE_GOOGLE)) {
                // Dimension 1 carries the device model and dimension 7 the fixed "ePaper" value.
                analyticsList.get(i).getTrackerObject().send(new HitBuilders.EventBuilder().setCustomDimension(1, Build.MODEL).setCustomDimension(7, "ePaper").setCategory("ePaper").setAction(AnalyticsService.TRACKER_BEHAVIOR_STARTUP).setLabel(null).build());
                // Startup-only trackers stay in the list for trackQuadevia; trackScreen skips them.
                i++;
            } else {
                i++;
            }
            // if they are other type of services add it here.
        }
    }

    /**
     * get a list of {@link AnalyticsObject} from json model,
     * @return the list of AnalyticsObject from the json model configuration
     */
    private List<AnalyticsObject> getAnalyticsListFromJsonConfig() {
        String json = SharedPreferencesUtils.getString(getApplicationContext(), "enter2", "ga_json");
        List<AnalyticsObject> analyticsModels = new ArrayList<>();

        // only parse when a json configuration is stored
        if (!"".equals(json)) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every entry is named "JsonTracker", and trackScreen uses that name to apply
                    // the entry's own pattern. Entries rejected for a non-Android OS or missing
                    // fields come back null and are skipped.
                    AnalyticsObject aModel = new AnalyticsObject(TRACKER_JSON, TRACKER_TYPE_GOOGLE, TRACKER_BEHAVIOR_ALL).setAnalyticsModelFromJsonObj(jsonArray.getJSONObject(i), analytics);
                    if (aModel != null) {
                        analyticsModels.add(aModel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return analyticsModels;
    }


    /**
     * Sends the screen to the google analytics tracker named {@value TRACKER_FEEDBACK}.
     */
    private void trackFeedback(String screenName, GoogleAnalyticsModel label) {
        for (int i = 0; i < analyticsList.size(); i++) {
            // Matched by name, so only the tracker from googleAnalyticsAccountFeedback receives
            // these hits.
            if (TRACKER_TYPE_GOOGLE.equals(analyticsList.get(i).getType()) && TRACKER_FEEDBACK.equals(analyticsList.get(i).getName())) {
                analyticsList.get(i).getTrackerObject().setScreenName(StringUtils.decode(screenName));
                HitBuilders.ScreenViewBuilder screenViewBuilder = label.getHitBuildersScreenView();
                analyticsList.get(i).getTrackerObject().send(screenViewBuilder.build());
            }
        }
    }

    /**
     * Sends the screen to the google analytics tracker named {@value TRACKER_QUADEVIA}.
     */
    private void trackQuadevia(String screenName, GoogleAnalyticsModel label) {
        for (int i = 0; i < analyticsList.size(); i++) {
            // Logs every tracker, but only the one named QuadeviaTracker is sent to.
            Log.d(TAG, "send to " + analyticsList.get(i).getId());
            if (TRACKER_TYPE_GOOGLE.equals(analyticsList.get(i).getType()) && TRACKER_QUADEVIA.equals(analyticsList.get(i).getName())) {
                analyticsList.get(i).getTrackerObject().setScreenName(StringUtils.decode(screenName));
                HitBuilders.ScreenViewBuilder screenViewBuilder = label.getHitBuildersScreenView();
                analyticsList.get(i).getTrackerObject().send(screenViewBuilder.build());
            }
        }
    }

    /**
     * Goes through the analyticsList and gets the google analytics account.
     * if the type is {@value TRACKER_TYPE_MATHER} the listener.track is called.
     * @param screenName The screen name.
     * @param label The label that is used to track the user experience.
     */
    private void trackScreen(String screenName, GoogleAnalyticsModel label) {
        String value;
        for (int i = 0; i < analyticsList.size(); i++) {
            try {
                // Feedback and startup trackers are excluded here. They receive hits only through
                // trackFeedback and trackQuadevia.
                if (!TRACKER_BEHAVIOR_FEEDBACK.equals(analyticsList.get(i).getTrackingBehavior()) && !TRACKER_BEHAVIOR_STARTUP.equals(analyticsList.get(i).getTrackingBehavior())) {
                    Log.d(TAG, "send to " + analyticsList.get(i).getId());
                    if (analyticsList.get(i).getType().equals(TRACKER_TYPE_GOOGLE)) {
                        // JSON trackers get a screen name built from their pattern. The exception
                        // is the ePaper app type (case-insensitive), which uses the raw screen
                        // name.
                        if (analyticsList.get(i).getName().equalsIgnoreCase(TRACKER_JSON) && !"ePaper".equalsIgnoreCase(label.getValue(GoogleAnalyticsModel.APPTYPE))) {
                            String screenNameJson = label.getGoogleAnalyticsString(analyticsList.get(i).getPattern());
                            // URLDecoder turns "+" into a space and decodes %xx, e.g.
                            // "Home%2FSports+News" becomes "Home/Sports News". A malformed escape
                            // throws, and the catch then skips only this tracker.
                            analyticsList.get(i).getTrackerObject().setScreenName(URLDecoder.decode(screenNameJson, "UTF-8"));
                        } else {
                            analyticsList.get(i).getTrackerObject().setScreenName(URLDecoder.decode(screenName, "UTF-8"));
                        }

                        HitBuilders.ScreenViewBuilder screenViewBuilder = label.getHitBuildersScreenView();

                        analyticsList.get(i).getTrackerObject().send(screenViewBuilder.build());

                    } else if (analyticsList.get(i).getType().equals(TRACKER_TYPE_MATHER)) {
                        // Spaces are removed and ":" becomes "-", e.g. "Local News: Sports"
                        // becomes "LocalNews-Sports". A missing section becomes "no_section",
                        // which then falls back to the category.
                        value = label.getValue(GoogleAnalyticsModel.SECTION) != null ? label.getValue(GoogleAnalyticsModel.SECTION) : "no_section";
                        String section = value.replace(" ", "");
                        section = section.replace(":","-");


                        String context;
                        String section2 = section;
                        if (section.equals("no_section")) {
                            section2 = label.getValue(GoogleAnalyticsModel.CATEGORY);
                        }

                        // More than 8 stored values selects the long form with section, label and
                        // type. Otherwise the form uses date, paper and article.
                        if (label.size() > 8) {
                            context = "{" +
                                    "\"category\":{" +
                                    "\"categories\":[" +
                                    "[\"" +
                                    "/android" +
                                    "/" + label.getValue(GoogleAnalyticsModel.DATE) +
                                    "/" + label.getValue(GoogleAnalyticsModel.PAPER) +
                                    "/" + section2 +
                                    "/" + label.getValue(GoogleAnalyticsModel.LABEL) +
                                    "/" + label.getValue(GoogleAnalyticsModel.TYPE) +
                                    "\"" +
                                    "]" +
                                    "]" +
                                    "}" +
                                    "}";
                        } else {
                            context = "{" +
                                    "\"category\":{" +
                                    "\"categories\":[" +
                                    "[\"" +
                                    "/android" +
                                    "/" + label.getValue(GoogleAnalyticsModel.DATE) +
                                    "/" + label.getValue(GoogleAnalyticsModel.PAPER) +
                                    "/" + label.getValue(GoogleAnalyticsModel.ARTICLE) +
                                    "/" +
                                    "\"" +
                                    "]" +
                                    "]" +
                                    "}" +
                                    "}";
                        }

                        String thisPageTitle;
                        // An empty title falls back to the page type. Slashes, colons, "?" and "&"
                        // become "_", e.g. "A/B: C?" becomes "A_B_ C_", so the title fits in one
                        // URL path segment.
                        if (StringUtils.isStringNullOrEmpty(label.getValue(GoogleAnalyticsModel.ARTICLETITLE))) {
                            thisPageTitle =label.getValue(GoogleAnalyticsModel.TYPE) ;
                        } else {
                            thisPageTitle = label.getValue(GoogleAnalyticsModel.ARTICLETITLE).replaceAll("[\\/:?&]", "_");
                        }

                        String url = SharedFunctions.getServerName(getBaseContext());
                        // Uses the same size threshold as the context. Both URL forms end with
                        // "/".
                        if (label.size() > 8) {
                            url += "/android"
                                    + "/" + label.getValue(GoogleAnalyticsModel.DATE)
                                    + "/" + label.getValue(GoogleAnalyticsModel.PAPER)
                                    + "/" + section2
                                    + "/" + label.getValue(GoogleAnalyticsModel.LABEL)
                                    + "/" + thisPageTitle
                                    + "/";
                        } else {
                            url += "/android"
                                    + "/" + label.getValue(GoogleAnalyticsModel.DATE)
                                    + "/" + label.getValue(GoogleAnalyticsModel.PAPER)
                                    + "/" + label.getValue(GoogleAnalyticsModel.LABEL)
                                    + "/" + thisPageTitle
                                    + "/";
                        }


                        url = StringUtils.addProtocolDefault(url);

                        final MPageView.Builder builder = new MPageView.Builder().section(section2).pageUrl(url).context(context).pageTitle(thisPageTitle).userId(SharedVariables.externalId).pageType(label.getValue(GoogleAnalyticsModel.TYPE));
                        final MPageView pv = builder.build();
                        // getListener() is non-null only when both Mather ids were configured when
                        // the object was built.
                        analyticsList.get(i).getListener().track(pv);

                    }
                }
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }
    }




    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service through this Messenger, and all work runs in handleMessage.
        return mMessenger.getBinder();
    }


    /**
     * Holds the service weakly so queued messages do not keep it alive. Once the service is
     * collected, messages go to the default Handler and are dropped.
     */
    private static class IncomingMessageHandler extends Handler { // Handler of incoming messages from clients.
        private final WeakReference<AnalyticsService> mService;

        IncomingMessageHandler(AnalyticsService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            AnalyticsService service = mService.get();
            if (service != null) {
                service.handleMessage(msg);
            } else {
                super.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        // isAnalyticsEnable is set to true in onCreate and not changed in this class.
        if (isAnalyticsEnable) {
            if (analyticsList == null) {
                // The tracker list, and with it the startup hits, is built on the first message
                // rather than in onCreate.
                setUpAdTags();
            }
            switch (msg.what) {

                case MSG_TRACK_SCREEN:
                    if (msg.getData() != null) {
                        trackScreen(msg.getData().getString("screenName"), (GoogleAnalyticsModel) msg.getData().getSerializable("extras"));
                    }
                    break;
                case MSG_TRACK_QUADEVIA:
                    if (msg.getData() != null) {
                        trackQuadevia(msg.getData().getString("screenName"), (GoogleAnalyticsModel) msg.getData().getSerializable("extras"));
                    }
                    break;

                case MSG_TRACK_FEEDBACK:
                    if (msg.getData() != null) {
                        trackFeedback(msg.getData().getString("screenName"), (GoogleAnalyticsModel) msg.getData().getSerializable("extras"));
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
