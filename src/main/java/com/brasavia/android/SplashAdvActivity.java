/*
 * Shows a full-screen ad image whose image URL, link URL and display time come from intent extras,
 * and keeps it up until the user taps the image, taps close, or the timer runs out. A tap on the
 * image logs a click-through page view, opens the link in a browser and finishes, while the back
 * key does nothing. The CountDownTimer keeps splashDuration equal to the time left, and onPause
 * uses that value to start a fresh copy of the activity when it is paused without finishing, so
 * leaving the app does not end the ad.
 */
package com.brasavia.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.squareup.picasso.Picasso;

public class SplashAdvActivity extends Activity {
    /**
     * 0 means no timer, so the ad stays until tapped or closed; a missing DURATION extra also
     * reads as 0.
     */
    final static int SPLASH_DURATION_INFINITY = 0;
    final static int SPLASH_DURATION_DEFAULT = 5000;
    private String splashLinkUrl = "";
    private String splashImageUrl = "";
    private int splashDuration = SPLASH_DURATION_DEFAULT;
    private final static String TAG = "SPLASH_ADV_ACTIVITY";

    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_adv_splash);
        Log.d(TAG, "start splash adv activity");
        if (getIntent() != null) {
            String imageUrl = getIntent().getStringExtra("IMAGETOLOAD");
            String linkUrl = getIntent().getStringExtra("URLTOLOAD");
            int duration = getIntent().getIntExtra("DURATION", SPLASH_DURATION_INFINITY);

            if (imageUrl == null) splashImageUrl = ""; else splashImageUrl = StringUtils.decode(imageUrl);
            if (linkUrl == null) splashLinkUrl = ""; else splashLinkUrl = StringUtils.decode(linkUrl);
            // Negative durations are ignored and the 5000 ms default stays, so DURATION -1 gives a
            // five-second ad while 0 gives an unlimited one.
            if (duration >= SPLASH_DURATION_INFINITY) splashDuration = duration;

            // Set the background
            RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.rlyAdvParent);
            adsLayout.setBackgroundColor(Color.argb(230, 0, 0, 0));
            ImageView adsImage = (ImageView) findViewById(R.id.imgAdvSplash);
            if (adsImage != null) {
                adsImage.setClickable(true);
                // Picasso loads asynchronously, so the image view stays empty until the download
                // completes.
                Picasso.with(this).load(splashImageUrl).into(adsImage);
                adsImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //go to splash site link
                        if (BrasaVia.getInstance().UA != null) {
                            try {
                                // Slashes in the link become '|' so the link forms one segment of
                                // the tracked page path, e.g. "a/b" becomes "a|b"; errors are
                                // printed and swallowed so the browser still opens.
                                String page = "/" + SharedVariables.gaBreakout + "/clickThroughs/splashAd/" + splashLinkUrl.replaceAll("/", "|");
                                BrasaVia.getInstance().tracker.trackPageView(page);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(splashLinkUrl));
                        startActivity(browserIntent);
                        // Finishing right after startActivity makes isFinishing() true when
                        // onPause runs, so no copy of the ad is relaunched.
                        finish();
                    }
                });
            }
            ImageButton closeButton = (ImageButton) findViewById(R.id.btnClose);
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        Log.d(TAG, "close from btnClose");
                   }
                });
            }
            if (splashDuration != SPLASH_DURATION_INFINITY) { //if time not infinity - start timer
                Log.d(TAG, "countdown " + splashDuration);
                // Ticks every 100 ms and stores the time left, so a pause about 2000 ms into a
                // 5000 ms ad relaunches it with roughly 3000 ms remaining.
                timer = new CountDownTimer(splashDuration, 100) { //ms
                    @Override
                    public void onTick(long millisUntilFinished) {
                        splashDuration = (int) millisUntilFinished;
                        Log.d(TAG, "countdown " + splashDuration);
                    }

                    @Override
                    public void onFinish() {
                        splashDuration = SPLASH_DURATION_INFINITY;
                        Log.d(TAG, "countdown finish " + splashDuration);
                        finish();
                    }
                }.start();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Skipping super.onBackPressed() keeps the activity open; the ad ends through the image,
        // the close button or the timer.
        return; //no finish on back pressed
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelled on every pause; a relaunched instance starts its own timer from the stored
        // remaining time.
        if (timer != null) timer.cancel();

        // Only a pause that is not part of finishing, such as the user switching away, starts a
        // replacement with the same image and link URLs; this instance then finishes so one copy
        // remains.
        if (!isFinishing()) {
            Intent i = new Intent(this, SplashAdvActivity.class);
            i.putExtra("URLTOLOAD", splashLinkUrl);
            i.putExtra("IMAGETOLOAD", splashImageUrl);
            // The original DURATION extra, not the current splashDuration, decides the unlimited
            // case; otherwise a relaunch happens only while time is left, so an ad whose timer
            // reached 0 does not come back.
            if (getIntent() != null && (getIntent().getIntExtra("DURATION", SPLASH_DURATION_INFINITY) == SPLASH_DURATION_INFINITY)) {
                splashDuration = SPLASH_DURATION_INFINITY;
                Log.d(TAG, "restart activity for infinite time");
                i.putExtra("DURATION", splashDuration);
                startActivity(i);
                finish();
            } else {
                Log.d(TAG, "restart activity for " + splashDuration);
                if (splashDuration > SPLASH_DURATION_INFINITY) {
                    i.putExtra("DURATION", splashDuration);
                    startActivity(i);
                    finish();
                }
            }

        }
    }
}
