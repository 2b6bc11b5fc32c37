/*
 * Sets up analytics tracking for one activity. The constructor copies the Builder's settings and
 * builds an MTracker that sends events to the collector over GET. When activity tracking is on, it
 * also attaches a zero-sized overlay window that counts touches. A single-thread scheduler
 * periodically turns that touch count and the active flag into page-ping events. An application
 * lifecycle callback removes the overlay and stops the scheduler once the tracked activity is
 * destroyed, and the public track methods hand page views, pings and unstructured events to the
 * same MTracker.
 */
package com.obbetro.listener.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obbetro.listener.tracker.events.MPagePing;
import com.obbetro.listener.tracker.events.MPageView;
import com.obbetro.listener.tracker.events.MUnstructured;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MListener {


    private static final String TAG = MTracker.class.getSimpleName();

    // parameters
    protected String collectorUrl;
    protected Activity activity;
    protected Context appContext;
    protected String customerId;
    protected String market;
    protected String appId;
    /**
     * Unboxed in the constructor's tracking check, so it must not be null when build() runs.
     */
    protected Boolean enableActivityTracking;
    /**
     * Initial delay, in seconds, before the first heartbeat tick.
     */
    protected Integer activityTrackingMinVisitTime;
    /**
     * Period in seconds between heartbeat ticks; ScheduledThreadPoolExecutor rejects zero or
     * negative periods, and a null value fails on unboxing.
     */
    protected Integer activityTrackingMinHeartBeatTime;
    protected MRequestCallback eventCompleteCallback;
    protected MLogger.LogLevel logLevel;

    // track event app idle or active
    private Boolean appActive = true;

    // track No of touches in app
    private Integer touchCount = 0;

    /**
     * Single sender shared by the heartbeat task and the public track methods; built once in the
     * constructor.
     */
    private MTracker tracker;

    public MListener(Builder builder) {
        this.collectorUrl = builder.collectorUrl;
        this.activity = builder.activity;
        this.appContext = builder.appContext;
        this.customerId = builder.customerId;
        this.market = builder.market;
        this.appId = builder.appId;
        this.enableActivityTracking = builder.enableActivityTracking;
        this.activityTrackingMinVisitTime = builder.activityTrackingMinVisitTime;
        this.activityTrackingMinHeartBeatTime = builder.activityTrackingMinHeartBeatTime;
        this.eventCompleteCallback = builder.eventCompleteCallback;
        this.logLevel = builder.logLevel;

        // Starts idle regardless of the field initializer, so heartbeats send pings only after
        // setAppActive() or after a touch.
        this.appActive = false;

        MDevice device = new MDevice(this.appContext);

        // Namespace and app id are passed here as fixed literals. The collector host gets its http
        // or https prefix inside MTracker, and threadCount(1) reaches MExecutor through the
        // MTracker constructor.
        tracker = new MTracker.Builder(this.collectorUrl, MConstants.HttpMethod.GET, "Mather", "v1", this.appContext, this.customerId, market)
                .level(this.logLevel)
                .base64(true)
                .device(device)
                .threadCount(1)
                .build();

        if (this.enableActivityTracking && this.activity != null) {
            // zero-sized overlay that only observes touches outside of it
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    0, 0, 0, 0,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            final WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);

            // The overlay view is owned by this listener and is removed in onActivityDestroyed, so
            // the window does not outlive the activity.
            final View view = new View(this.activity);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // With FLAG_WATCH_OUTSIDE_TOUCH set, touches elsewhere on screen arrive here
                    // as outside events, and each one raises the counter read by the heartbeat.
                    MListener.this.touchCount++;

                    // Returning false means the listener never claims the event.
                    return false;
                }
            });
            wm.addView(view, params);

            // One thread for the heartbeat; owned here and shut down when the tracked activity is
            // destroyed.
            final ScheduledThreadPoolExecutor queue = new ScheduledThreadPoolExecutor(1);

            queue.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    // A ping goes out when the app is flagged active or the user touched since the
                    // last tick; an idle app with zero touches sends nothing.
                    if (MListener.this.isAppActive() || MListener.this.touchCount > 0) {
                        tracker.track(new MPagePing.Builder().touchEvent(MListener.this.touchCount).build());
                    }
                    // Reset after every tick, so each ping reports only the touches in the
                    // preceding period. With the defaults of 30 and 10, the first tick runs 30
                    // seconds after construction and later ticks run every 10 seconds.
                    MListener.this.touchCount = 0;
                }
            }, this.activityTrackingMinVisitTime, this.activityTrackingMinHeartBeatTime, TimeUnit.SECONDS);

            // The overlay and the heartbeat end with the activity.
            this.activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    // The callback is registered for the whole application, so this identity check
                    // ignores destroy events from other activities.
                    if (destroyed == MListener.this.activity) {
                        wm.removeViewImmediate(view);
                        queue.shutdown();
                        // Unregistering drops the application's reference to this callback once
                        // its activity is gone.
                        destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity a) {}

                @Override
                public void onActivityResumed(Activity a) {}

                @Override
                public void onActivityPaused(Activity a) {}

                @Override
                public void onActivityStopped(Activity a) {}

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
            });
        }

    }

    public Boolean isAppActive() {
        return appActive;
    }

    /**
     * Returns this for chaining; after this call, a heartbeat with no touches sends no ping.
     */
    public MListener setAppIdle() {
        this.appActive = false;

        return this;
    }

    /**
     * Returns this for chaining; while active, every heartbeat sends a ping even with zero
     * touches.
     */
    public MListener setAppActive() {
        this.appActive = true;

        return this;
    }

    /**
     * Delegates to MTracker, which hands the build-and-send work to MExecutor.
     */
    public void track(MPageView pageView) {
        tracker.track(pageView);
    }

    public void track(MUnstructured unstructured) {
        tracker.track(unstructured);
    }

    public void track(MPagePing pagePing) {
        tracker.track(pagePing);
    }

    /**
     * Takes the required activity, customer id and market in its constructor and optional settings
     * through chained setters; build() passes it to the MListener constructor, which copies each
     * field.
     */
    public static class Builder {

        // parameters
        protected String collectorUrl = "www.i.obbetro.com";
        protected final Activity activity;
        protected final Context appContext;
        protected final String customerId;
        protected final String market;
        protected String appId = "v1";
        protected Boolean enableActivityTracking = false;
        protected Integer activityTrackingMinVisitTime = 30;
        protected Integer activityTrackingMinHeartBeatTime = 10;

        // event complete callback
        protected MRequestCallback eventCompleteCallback = defaultCallback();

        // log level
        protected MLogger.LogLevel logLevel = MLogger.LogLevel.OFF;

        /**
         * Reads the application context immediately, so activity must not be null.
         */
        public Builder(final Activity activity, final String customerId, String market) {
            this.activity = activity;
            this.appContext = activity.getApplicationContext();
            this.customerId = customerId;
            this.market = market;
        }

        public Builder collectorUrl(final String collectorUrl) {
            this.collectorUrl = collectorUrl;
            return this;
        }

        public Builder appId(final String appId) {
            this.appId = appId;
            return this;
        }

        public Builder enableActivityTracking(final Boolean enableActivityTracking) {
            this.enableActivityTracking = enableActivityTracking;
            return this;
        }

        public Builder activityTrackingMinVisitTime(final Integer activityTrackingMinVisitTime) {
            this.activityTrackingMinVisitTime = activityTrackingMinVisitTime;
            return this;
        }

        public Builder activityTrackingMinHeartBeatTime(final Integer activityTrackingMinHeartBeatTime) {
            this.activityTrackingMinHeartBeatTime = activityTrackingMinHeartBeatTime;
            return this;
        }

        public Builder setEventCompleteCallback(final MRequestCallback eventCompleteCallback) {
            // Null is ignored, so the field always holds either a caller's callback or the no-op
            // default.
            if (eventCompleteCallback != null) {
                this.eventCompleteCallback = eventCompleteCallback;
            }
            return this;
        }

        public Builder logLevel(final MLogger.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public MListener build() {
            return new MListener(this);
        }

        /**
         * No-op callback used when the caller supplies none.
         */
        private MRequestCallback defaultCallback() {
            return new MRequestCallback() {

                @Override
                public void onSuccess(int successCount) {

                }

                @Override
                public void onFailure(int successCount, int failedCount) {

                }
            };
        }
    }


}
