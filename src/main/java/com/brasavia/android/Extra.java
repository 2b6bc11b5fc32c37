/*
 * Builds one interactive overlay on a newspaper page from a positional string array: type, x, y,
 * width, height, page width, page height, link and optional icon path. The type string selects an
 * ExtraHandler; a click rebuilds that handler and passes it the link field. setStyle scales page
 * coordinates to the canvas and to the app's current zoom, places the view through layout margins,
 * and stores the area in the view's tag. Plain areas are filled with the highlight colour, while
 * linked types show their icon when the file exists and otherwise get the same fill.
 */
package com.brasavia.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasavia.android.extra.Email;
import com.brasavia.android.extra.ExtraHandler;
import com.brasavia.android.extra.GalleryIntentLauncher;
import com.brasavia.android.extra.NullHandler;
import com.brasavia.android.extra.PageJump;
import com.brasavia.android.extra.Pointer;
import com.brasavia.android.extra.Url;
import com.brasavia.android.extra.Video;
import com.brasavia.android.extra.YouTube;
import com.brasavia.android.util.BrasaViaUtil;

import java.io.File;
import java.net.URLDecoder;

public class Extra extends RelativeLayout implements View.OnClickListener {

    /**
     * Positions of each field inside _extraParams.
     */
    private static final int EXTRA_TYPE = 0;
    private static final int EXTRA_X = 1;
    private static final int EXTRA_Y = 2;
    private static final int EXTRA_W = 3;
    private static final int EXTRA_H = 4;
    private static final int EXTRA_PAGEW = 5;
    private static final int EXTRA_PAGEH = 6;
    private static final int EXTRA_URL = 7;
    private static final int EXTRA_ICON = 8;

    ExtraHandler _extraHandler;
    public String _extraParams[];
    /**
     * Page, edition and date stay empty unless the longer constructor supplies them; they are
     * passed on to the Url, YouTube, Video and gallery handlers.
     */
    public String pageNumber = "";
    private final String _currentIssuePath;
    HighlightColor highlightColor;
    String edition = "";
    String date = "";
    int orig = 0;
    int orgW = 0;

    /**
     * Requires a non-empty array; the handler built from its first entry is not kept, since
     * onClick and setStyle each build a fresh one.
     */
    public Extra(String[] _extraParams, String _currentIssuePath, HighlightColor highlightColor) {
        super(BrasaVia.getInstance());
        this._extraParams = _extraParams;
        this._currentIssuePath = _currentIssuePath;
        this.highlightColor = highlightColor;
        // A null colour is replaced by a default HighlightColor so setStyle can always read its
        // channels.
        if (this.highlightColor == null) {
            this.highlightColor = new HighlightColor();
        }
        getExtraHandler(_extraParams[0]);
    }

    public Extra(String[] _extraParams, String _currentIssuePath, HighlightColor highlightColor, String pageNumber, String edition, String date) {
        super(BrasaVia.getInstance());

        this._extraParams = _extraParams;
        this._currentIssuePath = _currentIssuePath;
        this.highlightColor = highlightColor;
        if (this.highlightColor == null) {
            this.highlightColor = new HighlightColor();
        }
        this.pageNumber = pageNumber;
        this.edition = edition;
        this.date = date;
        getExtraHandler(_extraParams[0]);
    }

    @Override
    public void onClick(View view) {
        // Every type, including unknown ones handled by NullHandler, reads index 7 here, so a
        // click on an array shorter than 8 entries throws ArrayIndexOutOfBoundsException.
        ExtraHandler extraHandler = getExtraHandler(_extraParams[0]);
        extraHandler.handle(_extraParams[EXTRA_URL]);
    }

    /**
     * The mailto test must come before the plain url test, or an email link would become a Url; it
     * checks the array length before reading index 7. Only "url" can become Email, never
     * "externalurl", and any unmatched type, including a null-free but unknown string, gets a
     * NullHandler.
     */
    private ExtraHandler getExtraHandler(String anExtraInfoType) {
        if (anExtraInfoType.equals("url") && _extraParams.length > EXTRA_URL && _extraParams[EXTRA_URL].startsWith("mailto:"))
            return new Email();
        if (anExtraInfoType.equals("url") || anExtraInfoType.equals("externalurl"))
            return new Url(pageNumber, edition, date);
        if (anExtraInfoType.equals("page"))
            return new PageJump();
        if (anExtraInfoType.equals("youtube"))
            return new YouTube(pageNumber, edition, date);
        if (anExtraInfoType.equals("video"))
            return new Video(pageNumber, edition, date);
        if (anExtraInfoType.equals("pointer"))
            return new Pointer();
        if (anExtraInfoType.equals("addon"))
            return new Addon();

        if (anExtraInfoType.equals("gallery")) {
            return new GalleryIntentLauncher(_currentIssuePath, pageNumber, edition, date);
        }
        return new NullHandler();
    }

    public void setStyle(int canvasW, int canvasH) {
        try {
            // Each of these checks builds a new handler, so one setStyle call creates up to twelve
            // throwaway handlers.
            Log.d("D", "extraDebug in handleExtra 6.0  " + getUrlHandler() + " " + getYouTubeHandler() + " " + getVideoHandler() + " " + getGalleryHandler() + " " + getAddonHandler() + " " + getPointerHandler());
            Log.d("D", "extraDebug in handleExtra 6.1");
            // Only "page" and unknown types reach this branch; every linked type takes the icon
            // branch below.
            if (!getUrlHandler() && !getYouTubeHandler() && !getVideoHandler() && !getGalleryHandler() && !getAddonHandler() && !getPointerHandler()) {
                // Plain highlighted area
                int _x = (int) Float.parseFloat(_extraParams[EXTRA_X]);
                int _y = (int) Float.parseFloat(_extraParams[EXTRA_Y]);
                // An exact "youtube" never reaches this branch, so the 20-unit upward shift
                // applies only to types that differ from it in case, such as "YouTube".
                if (_extraParams[EXTRA_TYPE].equalsIgnoreCase("youtube")) {
                    _y = _y - 20;
                }
                int _w = (int) Float.parseFloat(_extraParams[EXTRA_W]);
                int _h = (int) Float.parseFloat(_extraParams[EXTRA_H]);
                int pageW = Integer.parseInt(_extraParams[EXTRA_PAGEW]);
                int pageH = Integer.parseInt(_extraParams[EXTRA_PAGEH]);

                // Example: canvas 400 wide on an 800-wide page gives reduceX 0.5; with actualScale
                // 2 and x 100, left is round(100 × 0.5 × 2) = 100, and w 60 gives width 60.
                float reduceX = ((float) canvasW / pageW);
                float reduceY = ((float) canvasH / pageH);

                float pageScale = BrasaVia.getInstance().actualScale;

                int left = Math.round(_x * reduceX * pageScale);
                int top = Math.round(_y * reduceY * pageScale);
                int width = Math.round(_w * reduceX * pageScale);
                int height = Math.round(_h * reduceY * pageScale);
                // The tag keeps the area scaled to the canvas but without actualScale; with the
                // numbers above, coords[0] is 50.
                float[] coords = new float[4];
                coords[0] = _x * reduceX;
                coords[1] = _y * reduceY;
                coords[2] = _w * reduceX;
                coords[3] = _h * reduceY;
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(width, height);
                relativeLayoutParams.setMargins(left, top, 0, 0);
                setLayoutParams(relativeLayoutParams);
                setBackgroundColor(Color.argb(highlightColor.alpha, highlightColor.red, highlightColor.green, highlightColor.blue));

                setTag(coords);
            } else {
                Log.d("D", "extraDebug in handleExtra 6.2");

                Bitmap bitmap = null;
                String icon = "";
                // The icon exists only in arrays of nine or more entries; it is URL-decoded and
                // appended to the app's localStorage path.
                if (_extraParams.length >= 9) {
                    icon = BrasaVia.getInstance().localStorage + URLDecoder.decode(_extraParams[EXTRA_ICON]);

                }
                // decodeFile returns null for a file it cannot decode, which sends the position
                // code down the no-bitmap path.
                if (!icon.equals("") && new File(icon).exists()) {
                    bitmap = BitmapFactory.decodeFile(icon);
                }
                int _x = (int) Float.parseFloat(_extraParams[EXTRA_X]);
                int _y = (int) Float.parseFloat(_extraParams[EXTRA_Y]);
                int _w = (int) Float.parseFloat(_extraParams[EXTRA_W]);
                int _h = (int) Float.parseFloat(_extraParams[EXTRA_H]);
                int pageW = Integer.parseInt(_extraParams[EXTRA_PAGEW]);
                int pageH = Integer.parseInt(_extraParams[EXTRA_PAGEH]);

                Log.d("D", "setStyle extra debug width height x y = " + _w + " " + _h + " " + _x + " " + _y);
                Log.d("D", "extraDebug in handleExtra 6.5 in java in pageView with width height x y =  " + _w + " " + _h + " " + _x + " " + _y);
                Log.d("D", "extraDebug in handleExtra 7 in java in pageView with type =  " + _extraParams[0] + " & page = " + pageNumber);

                float pageScale = BrasaVia.getInstance().actualScale;
                float reduceX = ((float) canvasW / pageW);
                float reduceY = ((float) canvasH / pageH);
                int left;
                int top;
                // With an icon, the view moves right by the canvas-scaled icon width minus 50 and
                // up by its scaled height plus 10, and these offsets ignore actualScale. Example:
                // 40×40 icon, reduce 0.5, scale 2, x 100, y 200 gives left 100 + 20 − 50 = 70 and
                // top 200 − 20 + 10 = 190.
                if (bitmap != null) {
                    left = Math.round(_x * reduceX * pageScale) + ((int) (bitmap.getWidth() * reduceX)) - 50;
                    top = (Math.round(_y * reduceY * pageScale) - ((int) (bitmap.getHeight() * reduceY))) + 10;
                } else {
                    left = Math.round(_x * reduceX * pageScale);
                    top = Math.round(_y * reduceY * pageScale);
                }
                int width = Math.round(_w * reduceX * pageScale);
                int height = Math.round(_h * reduceY * pageScale);
                float[] coords = new float[4];
                coords[0] = _x * reduceX;
                coords[1] = _y * reduceY;
                coords[2] = _w * reduceX;
                coords[3] = _h * reduceY;

                // The layout params are set first at the area's size and then resized in place to
                // the icon's size.
                if (!icon.equals("") && new File(icon).exists()) {
                    ImageView imageView = new ImageView(BrasaVia.getInstance());
                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(width, height);
                    relativeLayoutParams.setMargins(left, top, 0, 0);
                    setLayoutParams(relativeLayoutParams);
                    Log.d("D", "extraDebug in handleExtra 8 in java in pageView with left and top =  " + left + " " + top + _extraParams[0] + " & page = " + pageNumber);
                    if (bitmap != null) {
                        int scaledWidth = (int) (bitmap.getWidth() * reduceX);
                        int scaledHeight = (int) (bitmap.getHeight() * reduceY);

                        // Non-tablets enlarge the icon by a quarter, e.g. a scaled width of 20
                        // becomes 25.
                        if (!BrasaViaUtil.isTablet()) {
                            scaledWidth = (int) (scaledWidth * 1.25);
                            scaledHeight = (int) (scaledHeight * 1.25);
                        }

                        relativeLayoutParams.width = scaledWidth;
                        relativeLayoutParams.height = scaledHeight;
                        Log.d("D", "setStyle extra debug 1 width height x y = " + scaledWidth + " " + scaledHeight + " " + _x + " " + _y);

                    }
                    // The stored width and height become the laid-out size: the icon's size when a
                    // bitmap decoded, otherwise the area scaled by actualScale.
                    coords[2] = relativeLayoutParams.width;
                    coords[3] = relativeLayoutParams.height;
                    imageView.setImageBitmap(bitmap);
                    // ImageView.setAlpha(int) takes 0 to 255, so 80 shows the icon at about 31%
                    // opacity.
                    imageView.setAlpha(80);
                    addView(imageView);

                } else {
                    // Without a usable icon file, a linked area gets the same highlight fill as a
                    // plain one.
                    setBackgroundColor(Color.argb(highlightColor.alpha, highlightColor.red, highlightColor.green, highlightColor.blue));
                }

                setTag(coords);
            }

        } catch (Exception e) {
            Log.d("D", "extraDebug in handleExtra 6.2 EXCEPTION with E = " + e.getMessage());
            e.printStackTrace();
        }


    }

    private boolean getGalleryHandler() {
        return getExtraHandler(_extraParams[0]) instanceof GalleryIntentLauncher;
    }

    private boolean getYouTubeHandler() {
        return getExtraHandler(_extraParams[0]) instanceof YouTube;
    }

    private boolean getVideoHandler() {
        return getExtraHandler(_extraParams[0]) instanceof Video;
    }

    private boolean getAddonHandler() {
        return getExtraHandler(_extraParams[0]) instanceof Addon;
    }

    private boolean getPointerHandler() {
        return getExtraHandler(_extraParams[0]) instanceof Pointer;
    }

    /**
     * Email counts as a URL type, so mailto links are styled like the other linked areas.
     */
    private boolean getUrlHandler() {
        ExtraHandler extraHandler = getExtraHandler(_extraParams[0]);
        return extraHandler instanceof Url || extraHandler instanceof Email;
    }
}
