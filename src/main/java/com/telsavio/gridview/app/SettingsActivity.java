/*
 * Builds a settings screen whose controls read and write keys in the "enter2" shared preferences
 * file, and which passes some effects back to RSSActivity through its static flags and its
 * instance. onCreate wires each control once. The segmented buttons store the animation speed,
 * startup layout and startup mode, then call the matching update…Bar method, which rereads the
 * stored value and decides which button is checked. Other buttons clear favorites, empty the cache
 * directory, delete the feed database, or open a web page or the tutorial. onPause flags a changed
 * layout for RSSActivity, and dispatchTouchEvent feeds every touch to a gesture detector so that a
 * fling from the left edge closes the screen.
 */
package com.telsavio.gridview.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.LocationMgr;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.module.database.Favorites;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SettingsActivity extends ActionBarActivity  {
    /**
     * Holds this activity as a Context, used for the tablet check and for dialog strings inside
     * the listeners.
     */
    Context c;
    boolean isTablet;
    private GestureDetector myGesture;
    /**
     * The "enter2" preferences opened in onCreate; mode 0 is Context.MODE_PRIVATE, the same file
     * every update…Bar method reopens.
     */
    SharedPreferences prefs;
    /**
     * Distance in pixels from the left edge of this window, compared with MotionEvent.getX. A down
     * at or below it starts an edge swipe, and a fling must end beyond it to count.
     */
    final int LEFT_EDGE_DETECTION_THRESHOLD = 30;
    /**
     * Written by onDown and read by onFling, so it describes only the gesture whose down came
     * last.
     */
    boolean edgeSwipeDetector = false;
    /**
     * The layout value as it stood when the screen was created; onPause compares against it.
     */
    String startupPrefOnStart = "grid";
    /**
     * Fallback label for the powered-by button, used when the setup values give no text and link.
     */
    String poweredByQuadevia = "Powered by Examplesoft";

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("D","123546879 on pause of settings and "+prefs.getString("startupLayoutOverride", "null")+" "+startupPrefOnStart);
        // The default "grid" matches the one used in onCreate, so an absent key counts as
        // unchanged. For example, opened with "grid" and the user taps list: "list" differs from
        // "grid", so the flag is set. Nothing here ever sets it back to false, and since onPause
        // runs on every pause, the flag can be raised while this screen is still open.
        if(!prefs.getString("startupLayoutOverride", "grid").equals(startupPrefOnStart)) {
            RSSActivity.startupPrefChanged = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // Stays false for as long as this screen exists; onDestroy sets it back to true.
        SharedVariables.triggerCheck = false;
        c = this;
        isTablet = SharedFunctions.isTablet(c);
        prefs = getApplicationContext().getSharedPreferences("enter2", 0);
        // Snapshot taken before any click, so onPause can tell whether the user changed the
        // layout.
        startupPrefOnStart = prefs.getString("startupLayoutOverride", "grid");
        // One editor is shared by every segmented-button listener through finalEditor; each click
        // puts a value and calls apply.
        SharedPreferences.Editor editor = prefs.edit();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // The gesture detector is created only inside this branch, when an action bar exists;
            // dispatchTouchEvent uses it for every touch.
            myGesture = new GestureDetector(this,mOnGesture);

            // Picks one of four custom action bar layouts from two checks: tablet or phone, and
            // whether is1_0 holds.
            if(isTablet) {
                if(SharedFunctions.is1_0(getApplicationContext())) {
                    actionBar.setCustomView(R.layout.actionbar_custom_view_settings);
                } else {
                    actionBar.setCustomView(R.layout.actionbar_custom_view_settings_new);
                }
            } else {
                if(SharedFunctions.is1_0(getApplicationContext())) {
                    actionBar.setCustomView(R.layout.actionbar_custom_view_settings_phone);
                } else {
                    actionBar.setCustomView(R.layout.actionbar_custom_view_settings_phone_new);
                }
            }

            // The logo sits in the custom view just set. Any exception from the lookup or setText
            // is printed and setup continues.
            try {

                TextView logo = (TextView)findViewById(R.id.logo);
                logo.setText(getString(R.string.settings));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //adjust color of back img if new theme
        if(!SharedFunctions.is1_0(getApplicationContext())) {
            // The container's background is cast to GradientDrawable and filled light gray; a
            // missing container skips this step.
            RelativeLayout searchBackground = (RelativeLayout) findViewById(R.id.back_button_container);
            if(searchBackground!=null) {
                GradientDrawable background = (GradientDrawable) searchBackground.getBackground();
                background.setColor(Color.parseColor("#dddddd"));
            }

            // LightingColorFilter multiplies each RGB channel by the first value and adds the
            // second, leaving alpha untouched. A zero RGB multiplier therefore turns every pixel
            // of the icon into the article top color while keeping its transparent shape.
            ColorFilter colorFilter = new LightingColorFilter(0xFF000000, SharedFunctions.getArticleTopColor(getApplicationContext()));

            Drawable backImg = getResources().getDrawable(R.drawable.backsmall_transp);
            backImg.setColorFilter(colorFilter);
            ImageButton back = (ImageButton)findViewById(R.id.back_button);
            if(back!=null) {

                // setBackground exists from API 16 (JELLY_BEAN) onward; older devices use the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    back.setBackground(backImg);
                } else {
                    back.setBackgroundDrawable(backImg);
                }

            }
        }

        // The finish listener is attached for both themes, through a separate lookup of the same
        // back button id.
        ImageButton Back = (ImageButton)findViewById(R.id.back_button);
        if(Back!=null) {
            Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView settingsVersionNumber = (TextView) findViewById(R.id.settingsVersionNumber);
        String versionName = "2.7.82";
        if(settingsVersionNumber!=null) {
            settingsVersionNumber.setText("Version " + versionName);
        }

        // There are four outcomes. If setup is empty, or either value is null, the button shows
        // the default label and link. If both values are non-null and non-empty, it shows the
        // decoded text and link. If both are non-null but one is empty, the button is left with
        // neither text nor listener.
        if(!PSetup.getInstance().isEmpty()) {
            final String poweredText = PSetup.getInstance().get("poweredBy");
            final String poweredByUrl = PSetup.getInstance().get("poweredByurl");

            if(poweredText != null && poweredByUrl != null) {
                if(!poweredText.equals("") && !poweredByUrl.equals("")) {
                    Button poweredBy = (Button) findViewById(R.id.poweredBy);

                    try {
                        // URLDecoder turns '+' into a space and %XX sequences into UTF-8
                        // characters. For example, "A%20B+C" becomes "A B C".
                        String decoded = URLDecoder.decode(poweredText, "utf-8");
                        if(poweredBy!=null) {

                            poweredBy.setText(decoded);
                            poweredBy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        // The link is decoded only when the button is clicked,
                                        // then passed to WebActivity under the "URLTOLOAD" extra.
                                        String poweredByDecoded = URLDecoder.decode(poweredByUrl, "utf-8");
                                        Intent openUrl = new Intent(getApplicationContext(),
                                                WebActivity.class);
                                        openUrl.putExtra("URLTOLOAD", poweredByDecoded);
                                        startActivity(openUrl);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }else {
                // Reached when the setup exists but "poweredBy" or "poweredByurl" is null.
                Button poweredBy = (Button) findViewById(R.id.poweredBy);
                if(poweredBy!=null) {
                    poweredBy.setText(poweredByQuadevia);
                    poweredBy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent openUrl = new Intent(getApplicationContext(),
                                    WebActivity.class);
                            openUrl.putExtra("URLTOLOAD", "http://www.poweredby.example");
                            startActivity(openUrl);
                        }
                    });
                }
            }
        } else {
            // Reached when the setup holds nothing at all.
            Button poweredBy = (Button) findViewById(R.id.poweredBy);
            if(poweredBy!=null) {
                poweredBy.setText(poweredByQuadevia);
                poweredBy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent openUrl = new Intent(getApplicationContext(),
                                WebActivity.class);
                        openUrl.putExtra("URLTOLOAD", "http://www.poweredby.example");
                        startActivity(openUrl);
                    }
                });
            }
        }

        // The geolocation block shows only when the setup value is exactly "1". Putting the
        // literal first keeps a null value from throwing.
        if ("1".equals(PSetup.getInstance().get("enableGeolocation"))) {

            // The initial check is set before the listener below is attached, so restoring the
            // state does not call enableLocation.
            if(LocationMgr.isUserAllowLocation()) {
                ((RadioButton)findViewById(R.id.rdbEnable)).setChecked(true);
            } else {
                ((RadioButton)findViewById(R.id.rdbDisable)).setChecked(true);
            }

            RadioGroup rdgGeolocation = (RadioGroup)findViewById(R.id.rdg_geolocation);
            // Any checked id other than rdbEnable disables location.
            rdgGeolocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rdbEnable) {
                        LocationMgr.enableLocation(getApplicationContext(), true);
                    } else {
                        LocationMgr.enableLocation(getApplicationContext(), false);
                    }
                }
            });
        } else {
            findViewById(R.id.lly_geolocation).setVisibility(View.GONE);
        }

            // Copies the editor into a final variable so the anonymous listeners below can capture
            // it.
            final SharedPreferences.Editor finalEditor = editor;

        // The three speed buttons store "None", "Normal" and "Fast", the exact strings
        // updateAnimationSpeedBar switches on.
        SegmentedControlButton noSpeed = (SegmentedControlButton)findViewById(R.id.nospeed);
        if(noSpeed!=null) {
        noSpeed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finalEditor.putString("animSpeed", "None");
                    // apply updates the in-memory preferences at once and writes to disk later.
                    // The reread in updateAnimationSpeedBar therefore already sees the new value.
                    finalEditor.apply();
                    updateAnimationSpeedBar();
                }
            });
        }

        SegmentedControlButton normalSpeed = (SegmentedControlButton)findViewById(R.id.normalspeed);
        if(normalSpeed!=null) {
        normalSpeed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finalEditor.putString("animSpeed", "Normal");
                    finalEditor.apply();
                    updateAnimationSpeedBar();
                }

            });
        }

        SegmentedControlButton fastSpeed = (SegmentedControlButton)findViewById(R.id.fastspeed);
        if(fastSpeed!=null) {
        fastSpeed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finalEditor.putString("animSpeed", "Fast");
                    finalEditor.apply();
                    updateAnimationSpeedBar();
                }
            });
        }

        // Marks the stored speed before any click, defaulting to "Normal".
        updateAnimationSpeedBar();

        SegmentedControlButton layoutTypeGrid = (SegmentedControlButton) findViewById(R.id.layoutTypeGrid);
        if (layoutTypeGrid != null) {
            layoutTypeGrid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both the shared editor and a fresh editor on the same "enter2" file put the
                    // same key and value, so "grid" is stored whichever one commits last.
                    finalEditor.putString("startupLayoutOverride", "grid");

                    SharedPreferences prefs2 = getSharedPreferences("enter2", 0);
                    prefs2.edit().putString("startupLayoutOverride", "grid").apply();

                    finalEditor.apply();
                    updateLayoutTypeBar();
                }
            });
        }

        SegmentedControlButton layoutTypeList = (SegmentedControlButton) findViewById(R.id.layoutTypeList);
        if (layoutTypeList != null) {
            layoutTypeList.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finalEditor.putString("startupLayoutOverride", "list");

                    SharedPreferences prefs2 = getSharedPreferences("enter2", 0);
                    prefs2.edit().putString("startupLayoutOverride", "list").apply();

                    finalEditor.apply();
                    updateLayoutTypeBar();
                }

            });
        }

        // Marks the stored layout before any click, defaulting to "grid".
        updateLayoutTypeBar();

        // Only the container is hidden when rssIsEnable is "1"; the listeners below are still
        // attached to its buttons.
        if ("1".equals(PSetup.getInstance().get("rssIsEnable"))) {
            findViewById(R.id.lly_startupMode).setVisibility(View.GONE);
        }

        SegmentedControlButton startupRssReader = (SegmentedControlButton)findViewById(R.id.startupRssReader);
        if(startupRssReader!=null) {
            startupRssReader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Besides the mode, both editors set startupModeUserDefined to true, recording
                    // that the user picked it here.
                    finalEditor.putString("startupMode", "rssreader");

                    SharedPreferences prefs2 = getSharedPreferences("enter2", 0);
                    prefs2.edit().putString("startupMode", "rssreader").apply();

                    finalEditor.putBoolean("startupModeUserDefined", true);

                    prefs2 = getSharedPreferences("enter2", 0);
                    prefs2.edit().putBoolean("startupModeUserDefined", true).apply();

                    finalEditor.apply();
                    updateStartupModeBar();
                }

            });
        }

        SegmentedControlButton startupBrasaVia = (SegmentedControlButton)findViewById(R.id.startupBrasaVia);
        if(startupBrasaVia!=null) {
            startupBrasaVia.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finalEditor.putString("startupMode", "brasavia");

                    SharedPreferences prefs2 = getSharedPreferences("enter2", 0);
                    prefs2.edit().putString("startupMode", "brasavia").apply();

                    finalEditor.putBoolean("startupModeUserDefined", true);

                    prefs2 = getSharedPreferences("enter2", 0);
                    prefs2.edit().putBoolean("startupModeUserDefined", true).apply();

                    finalEditor.apply();
                    updateStartupModeBar();
                }
            });
        }

        // Marks the stored startup mode before any click, defaulting to "rssreader".
        updateStartupModeBar();

        final TextView clearFavoritesText = (TextView) findViewById(R.id.clearFavoritesText);
        if(clearFavoritesText!=null) {
            // The count is read once, at creation; afterwards it changes only when the favorites
            // are cleared below.
            clearFavoritesText.setText(Favorites.getFavoritesCount() + " "+getResources().getString(R.string.numberFavs));
        }

        Button clearFavorites = (Button)findViewById(R.id.clearFavorites);
        if(clearFavorites!=null) {
            clearFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on the activity rather than the application context,
                    // because an AlertDialog needs an activity window to show in.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SettingsActivity.this);
                    builder1.setMessage(c.getString(R.string.deleteFavorites));
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            c.getString(R.string.btnOK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // delete all favs
                                    Favorites.deleteAllFavorites();
                                    if(clearFavoritesText!=null) {
                                        // The label is set to a literal 0 after deleting rather
                                        // than recounting.
                                        clearFavoritesText.setText("0 " + getResources().getString(R.string.numberFavs));
                                    }

                                    dialog.cancel();
                                }
                            });
                    builder1.setNegativeButton(
                            c.getString(R.string.btnCancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            });
        }

        final TextView cacheInfo = (TextView) findViewById(R.id.clearCacheText);
        final Button clearCache = (Button) findViewById(R.id.clearCache);


        // Sums File.length over the top-level entries of the cache directory only; the contents of
        // subdirectories are not added. Integer division by 1000 truncates, so 2,500 bytes shows
        // "2KB" and 999 bytes shows "0KB".
        long size = 0;
        File[] files = this.getCacheDir().listFiles();
        for (File file : files) {
            size += file.length();
        }
        if(cacheInfo!=null) {
            cacheInfo.setText(getString(R.string.cacheSize) + ": " + (size / 1000) + "KB");
        }

        if(clearCache!=null) {
            clearCache.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The entries are listed again at click time. File.delete returns false for a
                    // non-empty directory, so only files and empty directories at this level are
                    // removed.
                    File[] files = SettingsActivity.this.getCacheDir().listFiles();
                    for (File f : files) {
                        f.delete();
                    }

                    //show emptied cache size
                    if(cacheInfo!=null) {
                        // The label is set to 0 KB directly instead of measuring the directory
                        // again.
                        cacheInfo.setText(getString(R.string.cacheSize) + ": 0 KB");
                    }
                }
            });
        }

        Button deleteDatabase = (Button) findViewById(R.id.deleteDatabase);
        if(deleteDatabase!=null) {
            deleteDatabase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //ask user
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SettingsActivity.this);
                    builder1.setMessage("Delete Database?");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    //delete
                                    File DBfile = new File(SettingsActivity.this.getFilesDir() + "/feed.db");
                                    File DBfilezip = new File(SettingsActivity.this.getFilesDir() + "/feed.zip");

                                    if (DBfile.exists()) {
                                        DBfile.delete();
                                    }
                                    if(DBfilezip.exists()) {
                                        DBfilezip.delete();
                                    }

                                    //reload database of rssactivity
                                    RSSActivity.getInstance().reloadDb();

                                    dialog.cancel();
                                }
                            });
                    builder1.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                }
            });
        }

        Button showTutorial = (Button) findViewById(R.id.showTutorial);
        if(showTutorial!=null) {
            showTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("D","TutorialDebug SettingsMenu showTutorial clicked");
                    // Opens the tutorial with initPaywallOnDeath set to false, the value the
                    // inline comment describes.
                    Intent i = new Intent(SettingsActivity.this, TutorialActivity.class);
                    //put extra indicating we should NOT init paywall on death
                    i.putExtra("initPaywallOnDeath", false);
                    startActivity(i);

                }
            });
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Restores the flag that onCreate cleared.
        SharedVariables.triggerCheck = true;
    }

    // update settings screen based on which was last clicked
    public void updateAnimationSpeedBar() {
        // Reads "animSpeed" with the default "Normal". The matching button is checked and the
        // other two unchecked; a value matching no case leaves every button unchanged.
        SharedPreferences prefs2 = getApplicationContext().getSharedPreferences("enter2", 0);
        String animationSpeed = prefs2.getString("animSpeed", "Normal");

        SegmentedControlButton noSpeed = (SegmentedControlButton)findViewById(R.id.nospeed);
        SegmentedControlButton fastSpeed = (SegmentedControlButton)findViewById(R.id.fastspeed);
        SegmentedControlButton normalSpeed = (SegmentedControlButton)findViewById(R.id.normalspeed);

        switch(animationSpeed) {
            case "None":
                if(noSpeed!=null)
                    noSpeed.setChecked(true);

                if(normalSpeed!=null)
                    normalSpeed.setChecked(false);

                if(fastSpeed!=null)
                    fastSpeed.setChecked(false);
                break;

            case "Normal":
                if(normalSpeed!=null)
                    normalSpeed.setChecked(true);

                if(fastSpeed!=null)
                    fastSpeed.setChecked(false);

                if(noSpeed!=null)
                    noSpeed.setChecked(false);
                break;

            case "Fast":
                if(fastSpeed!=null)
                    fastSpeed.setChecked(true);

                if(normalSpeed!=null)
                    normalSpeed.setChecked(false);

                if(noSpeed!=null)
                    noSpeed.setChecked(false);
                break;
        }
    }

    public void updateStartupModeBar() {
        SharedPreferences prefs2 = getApplicationContext().getSharedPreferences("enter2", 0);
        // Reads "startupMode" with the default "rssreader" and checks the matching button of the
        // two. Any other value leaves both unchanged.
        String animationSpeed = prefs2.getString("startupMode", "rssreader");

        SegmentedControlButton startupRssReader = (SegmentedControlButton)findViewById(R.id.startupRssReader);
        SegmentedControlButton startupBrasaVia = (SegmentedControlButton)findViewById(R.id.startupBrasaVia);

        switch(animationSpeed) {
            case "rssreader":
                if(startupRssReader!=null)
                    startupRssReader.setChecked(true);

                if(startupBrasaVia!=null)
                    startupBrasaVia.setChecked(false);
                break;

            case "brasavia":
                if(startupRssReader!=null)
                    startupRssReader.setChecked(false);

                if(startupBrasaVia!=null)
                    startupBrasaVia.setChecked(true);
                break;
        }
    }

    public void updateLayoutTypeBar() {
        SharedPreferences prefs2 = getApplicationContext().getSharedPreferences("enter2", Context.MODE_PRIVATE);
        // Reads "startupLayoutOverride" with the default "grid", the same default used in onCreate
        // and onPause. A value other than "grid" or "list" changes neither button.
        String animationSpeed = prefs2.getString("startupLayoutOverride", "grid");

        SegmentedControlButton layoutTypeGrid = (SegmentedControlButton)findViewById(R.id.layoutTypeGrid);
        SegmentedControlButton layoutTypeList = (SegmentedControlButton)findViewById(R.id.layoutTypeList);

        switch(animationSpeed) {
            case "grid":
                if(layoutTypeGrid!=null)
                    layoutTypeGrid.setChecked(true);

                if(layoutTypeList!=null)
                    layoutTypeList.setChecked(false);
                break;

            case "list":
                if(layoutTypeGrid!=null)
                    layoutTypeGrid.setChecked(false);

                if(layoutTypeList!=null)
                    layoutTypeList.setChecked(true);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent ev){
        // We need this piece of code to ensure that the gesture detector gets all events
        boolean item = myGesture.onTouchEvent(ev);
        // The handlers shown all return false, so a touch normally also passes on to
        // super.dispatchTouchEvent and the views still receive it.
        if(!item) {
            item = super.dispatchTouchEvent(ev);
        }
        return item;
    }

    /**
     * Only onDown, onFling and onScroll are overridden; every other callback keeps the
     * SimpleOnGestureListener behavior.
     */
    private GestureDetector.OnGestureListener mOnGesture
            = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // The detector sees every event through dispatchTouchEvent, so returning false still
            // lets it follow this gesture until a fling while the down reaches the views.
            Log.d("D","123654789 IN DOWN e.x = "+e.getX()+" e.edge = "+e.getEdgeFlags());
            // For example, a down at x = 20 sets the flag and a down at x = 45 clears it. Both
            // paths return false.
            if (e.getX() <= LEFT_EDGE_DETECTION_THRESHOLD) {
                Log.d("D","123654789 IN DOWN WITH EDGE LEFT");
                edgeSwipeDetector = true;
                return false;
            }else {
                edgeSwipeDetector = false;
                return false;
            }
        }

        /**
         * Left-to-right swipe gesture.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("D","123654789 FLING "+e1.getX()+" "+e2.getX());
            // Closes the screen only when the gesture began at the edge and the fling ends past
            // the threshold. For example, a down at x = 10 and an up at x = 300 set
            // openDrawerOnResume and call finish, while an up at x = 25 does nothing. Velocity is
            // not checked.
            if (edgeSwipeDetector) {
                // Left-to-right
                if (e2.getX() > LEFT_EDGE_DETECTION_THRESHOLD) {
                    RSSActivity.openDrawerOnResume = true;
                    finish();
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are not consumed, so scrolling views keep working.
            return false;
        }
    };
}
