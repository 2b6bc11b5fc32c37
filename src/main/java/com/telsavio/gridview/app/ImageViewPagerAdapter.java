/*
 * Feeds a ViewPager with one full-screen page per GalleryItem. Every page is built from one shared
 * layout, and its child views are shown or hidden according to the item's Action. Image pages load
 * through AQuery into a zoomable PhotoView, with a download button and title and caption bars that
 * a tap toggles. Stream pages play in a VideoView after the user taps a preview, embed pages
 * render the item's HTML in a WebView, and link pages show preview text and an image with a button
 * that passes the URL to another app. Saved images are filed under the title of the tile at the
 * gallery's starting index.
 */
package com.telsavio.gridview.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.model.TileItem;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewPagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<GalleryItem> urls;
    LayoutInflater inflater;
    LinearLayout galleryButtons;
    AQuery aq;
    ArrayList<View> videoViews;
    /**
     * Taken from SharedVariables.itemRef2 when the adapter is built. download reads only the entry
     * at startPosition, so that index must be valid in this list when the button is tapped.
     */
    final ArrayList<TileItem> tileItems;
    SharedPreferences prefs;
    /**
     * The index the gallery was opened at. It does not change as the user swipes, so every image
     * saved from this adapter goes under the same tile title.
     */
    int startPosition;


    public ImageViewPagerAdapter(Context context, ArrayList<GalleryItem> urls, LinearLayout galleryButtons, int position) {
        this.context = context;
        this.urls = urls;
        this.galleryButtons = galleryButtons;
        aq = new AQuery(context);
        videoViews = new ArrayList<>();
        tileItems = SharedVariables.itemRef2;
        // Reads prefs from the RSSActivity instance, so an RSSActivity must already exist when
        // this adapter is constructed.
        prefs = RSSActivity.getInstance().prefs;
        startPosition = position;
        Log.d("D", "124578 8 urls " + urls.size());
    }

    @Override
    public int getCount() {
        // return the number of items
        return urls.size();
    }

    /**
     * This works because instantiateItem returns the page's root view itself as the key object, so
     * an identity check matches each page view to its key.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // check for the object and return
        return view == object;
    }

    /**
     * Builds the page at position. It inflates the shared layout, reveals the views that match
     * Action, attaches the page to the container and returns the root view as the page's key. An
     * Action that matches none of the four branches leaves a page showing only the black
     * background and the views the layout shows by default.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.d("D", "124578 9");
        // to make an object at the position
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the view is added to the container explicitly just before
        // the method returns.
        View itemView = inflater.inflate(R.layout.view_pager_image_item, container, false);

        ImageView downloadButton = (ImageView) itemView.findViewById(R.id.downloadButton);
        final RelativeLayout view_pager_image_item_container = (RelativeLayout) itemView.findViewById(R.id.view_pager_image_item_container);
        final PhotoView image = (PhotoView) itemView.findViewById(R.id.articleImage);
        final VideoView video = (VideoView) itemView.findViewById(R.id.video);
        final ImageView videoPreview = (ImageView) itemView.findViewById(R.id.videoPreview);
        WebView webView = (WebView) itemView.findViewById(R.id.webview);
        TextView openVideoText = (TextView) itemView.findViewById(R.id.openVideoText);
        ImageView openExternallyButton = (ImageView) itemView.findViewById(R.id.openExternally);
        final ImageView externalImagePreview = (ImageView) itemView.findViewById(R.id.externalImagePreview);


        // Black is the default backdrop. The videoLink branch later replaces it with white.
        view_pager_image_item_container.setBackgroundColor(Color.BLACK);

        final GalleryItem itemToDiplay = urls.get(position);
        Log.d("D", "imageGalleryDebug url = " + itemToDiplay.getURL());
        // Action is compared case-sensitively against exact strings, so for example "Image"
        // matches no branch.
        if (itemToDiplay.getAction().equals("image")) {
            image.setVisibility(View.VISIBLE);//we want to display picture in photoview
            downloadButton.setVisibility(View.VISIBLE);//we enable the donwload button
            downloadButton.setOnClickListener(new View.OnClickListener() {//we set the donwolad button onclick action
                @Override
                public void onClick(View v) {
                    download(itemToDiplay.getAction(), itemToDiplay.getType(), itemToDiplay.getURL());
                }
            });
            video.setVisibility(View.GONE);
            // AQuery fetches the URL into the PhotoView and uses the progressBar view to show
            // loading progress.
            aq.id(image).progress(R.id.progressBar).image(itemToDiplay.getURL());//we cache image and display it inside with progressbar update

            // Title and caption are parsed as HTML. A null or empty value leaves that text view
            // untouched, and the length checks below use this to decide whether the title bar may
            // be shown.
            if (itemToDiplay.getTitle() != null && !itemToDiplay.getTitle().equals("")) {
                TextView imageTitleText = (TextView) itemView.findViewById(R.id.imageTitleText);
                imageTitleText.setText(Html.fromHtml(itemToDiplay.getTitle()));
            }

            if (itemToDiplay.getCaption() != null && !itemToDiplay.getCaption().equals("")) {
                TextView imageCaptionText = (TextView) itemView.findViewById(R.id.imageCaptionText);
                // The description is appended in italics after the caption. For example, caption
                // "Bridge" and desc "Photo: staff" give "Bridge <i>Photo: staff</i>".
                imageCaptionText.setText(Html.fromHtml(itemToDiplay.getCaption() + " <i>" + itemToDiplay.getDesc() + "</i>"));
            }

            // When this check passes, the caption bar is shown as soon as the page is built
            // instead of waiting for a tap. The title bar joins it only if its text view already
            // holds text.
            if (SharedFunctions.is1_1_lvrj(context)) {
                Log.d("D", "ImageViewPagerAdapter SHOW CAPTIONS ON IMAGE GALLERY OPENING");
                // Auto-reveal captions and titles on image load
                TextView imageCaptionText = (TextView) itemView.findViewById(R.id.imageCaptionText);
                // Show caption text
                LinearLayout imageCaptionContainer = (LinearLayout) itemView.findViewById(R.id.imageCaptionTextContainer);
                TextView imageTitleText = (TextView) itemView.findViewById(R.id.imageTitleText);
                // Show title text
                LinearLayout imageTitleTextContainer = (LinearLayout) itemView.findViewById(R.id.imageTitleTextContainer);

                imageCaptionContainer.setVisibility(View.VISIBLE);
                imageCaptionText.setVisibility(View.VISIBLE);
                if (imageTitleText.getText().length() > 0) {
                    imageTitleText.setVisibility(View.VISIBLE);
                    imageTitleTextContainer.setVisibility(View.VISIBLE);
                }
            }

            // Each tap toggles the bars. If both bars are hidden, the caption slides in, and the
            // title slides in too when it has text. If the title is hidden but the caption is
            // visible, the caption slides down. If the title is visible, the caption slides down
            // and the title slides up. Bars that slide out are hidden by the end listeners below,
            // so they stay on screen while animating.
            image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {

                    Animation gallerytextdown = AnimationUtils.loadAnimation(context, R.anim.gallerytextdown);
                    Animation gallerytextup = AnimationUtils.loadAnimation(context, R.anim.gallerytextup);

                    Animation gallerytextuptop = AnimationUtils.loadAnimation(context, R.anim.gallerytextuptop);
                    Animation gallerytextdowntop = AnimationUtils.loadAnimation(context, R.anim.gallerytextdowntop);

                    Animation gallerybuttondown = AnimationUtils.loadAnimation(context, R.anim.gallerybuttondown);
                    Animation gallerybuttonup = AnimationUtils.loadAnimation(context, R.anim.gallerybuttonup);
                    Log.d("D", "On Click Image 1");

                    // The views are looked up again from the captured itemView, so each page's
                    // listener acts only on that page's own bars.
                    LinearLayout imageTitleTextContainer = (LinearLayout) itemView.findViewById(R.id.imageTitleTextContainer);
                    TextView imageTitleText = (TextView) itemView.findViewById(R.id.imageTitleText);
                    LinearLayout imageCaptionTextContainer = (LinearLayout) itemView.findViewById(R.id.imageCaptionTextContainer);
                    TextView imageCaptionText = (TextView) itemView.findViewById(R.id.imageCaptionText);

                    gallerytextuptop.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Runs after the title's slide-up finishes, so the bar vanishes only
                            // once it has moved off.
                            imageTitleText.setVisibility(View.INVISIBLE);
                            imageTitleTextContainer.setVisibility(View.INVISIBLE);
                        }

                    });


                    gallerytextdown.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Runs after the caption's slide-down finishes, which is what makes
                            // the caption count as hidden on the next tap.
                            imageCaptionTextContainer.setVisibility(View.INVISIBLE);
                            imageCaptionText.setVisibility(View.INVISIBLE);
                        }

                    });

                    if (imageTitleTextContainer.getVisibility() == View.INVISIBLE) {
                        if (imageCaptionTextContainer.getVisibility() == View.INVISIBLE) {
                            imageCaptionTextContainer.clearAnimation();
                            imageCaptionTextContainer.setAnimation(gallerytextup);
                            imageCaptionTextContainer.setVisibility(View.VISIBLE);
                            imageCaptionText.setVisibility(View.VISIBLE);
                            if (imageTitleText.getText().length() > 0) {
                                imageTitleTextContainer.clearAnimation();
                                imageTitleTextContainer.setAnimation(gallerytextdowntop);
                                imageTitleText.setVisibility(View.VISIBLE);
                                imageTitleTextContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            imageCaptionTextContainer.clearAnimation();
                            imageCaptionTextContainer.setAnimation(gallerytextdown);
                        }
                    } else {
                        imageCaptionTextContainer.clearAnimation();
                        imageCaptionTextContainer.setAnimation(gallerytextdown);
                        if (imageTitleText.getText().length() > 0) {
                            imageTitleTextContainer.clearAnimation();
                            imageTitleTextContainer.setAnimation(gallerytextuptop);
                        }
                    }
                }
            });
        }

        else if (itemToDiplay.getAction().equals("videoStream")) {
            // For videoStream, the URL is played directly by the VideoView, and a MediaController
            // anchored to that view gives playback controls.
            Log.d("D", "videoDebug");

            image.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);

            Uri vidUri = Uri.parse(itemToDiplay.getURL());
            video.setVideoURI(vidUri);
            MediaController vidControl = new MediaController(context);
            vidControl.setAnchorView(video);
            video.setMediaController(vidControl);

            final ImageView playVideo = (ImageView) itemView.findViewById(R.id.playVideo);
            // An empty Thumbnail leaves the preview image hidden. The play button is shown either
            // way.
            if (!itemToDiplay.getThumbnail().equals("")) {
                videoPreview.setVisibility(View.VISIBLE);
                aq.id(videoPreview).image(itemToDiplay.getThumbnail());
            }

            playVideo.setVisibility(View.VISIBLE);
            playVideo.setOnClickListener(new View.OnClickListener() {//hide the preview and start playback
                @Override
                public void onClick(View v) {
                    // Hiding the preview first uncovers the VideoView. The play button is then
                    // removed, so this path starts playback only once per page.
                    videoPreview.setVisibility(View.GONE);
                    video.start();
                    playVideo.setVisibility(View.GONE);
                }
            });


        } else if (itemToDiplay.getAction().equals("videoEmbed")) {
            // For videoEmbed, the URL field carries HTML markup rather than an address. loadData
            // renders that markup after setupWebview has applied its settings.
            image.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            setupWebview(webView);
            webView.loadData(itemToDiplay.getURL(), "text/html", "utf-8");

        } else if (itemToDiplay.getAction().equals("videoLink")) {
            image.setVisibility(View.GONE);
            video.setVisibility(View.GONE);

            // For videoLink, nothing plays inside the app. The page shows optional preview text
            // and an optional preview image, plus a button that opens the URL elsewhere.
            if (!itemToDiplay.getPreviewText().equals("")) {
                openVideoText.setVisibility(View.VISIBLE);
                openVideoText.setText(itemToDiplay.getPreviewText());
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". Any other
                // string throws, and the catch logs it, so the text keeps its default colour.
                if (!itemToDiplay.getPreviewTextColor().equals("")) {
                    try {
                        openVideoText.setTextColor(Color.parseColor(itemToDiplay.getPreviewTextColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            itemView.findViewById(R.id.view_pager_image_item_container).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            webView.setVisibility(View.GONE);
            openExternallyButton.setVisibility(View.VISIBLE);
            openExternallyButton.setOnClickListener(new View.OnClickListener() {//open the link in an external app
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW lets the system choose an app to open the URL.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(itemToDiplay.getURL())));
                }
            });

            Log.d("D", "itemToDiplay.getPreviewImage() = " + itemToDiplay.getPreviewImage());
            if (!itemToDiplay.getPreviewImage().equals("")) {
                externalImagePreview.setVisibility(View.VISIBLE);
                aq.id(externalImagePreview).image(itemToDiplay.getPreviewImage());
            }
        }



        // The page must be attached to the container here, because the pager receives only the
        // returned key. destroyItem later removes this same view.
        container.addView(itemView);

        return itemView;
    }

    /**
     * Saves only image items, and every other Action does nothing. The file is written to external
     * storage at <app name>/galleries/<time stamp>/<start tile title>/image.<Type>, so a Type of
     * "jpg" gives image.jpg. Any exception, including a rejected path, ends in a short "Something
     * went wrong" toast.
     */
    private void download(final String action, String Type, String url) {
        if (action.equals("image")) {
            try {
                // The pattern names the folder by day name, month, year and then hours, minutes
                // and seconds on a 12-hour clock.
                String currentMillis = DateFormat.format("EE-MMM-yyyy hh:mm:ss", Long.parseLong(System.currentTimeMillis() + "")).toString();
                // setCancelable lets the user dismiss the dialog with back. The dialog is handed
                // to AQuery below as the download's progress display.
                ProgressDialog d = new ProgressDialog(context);
                d.setCancelable(true);
                final File ext = Environment.getExternalStorageDirectory();
                final File galleriesDirectory = new File(ext, context.getResources().getString(R.string.app_name) + "/galleries");
                final File targetDirectory = new File(galleriesDirectory, currentMillis + "/" + tileItems.get(startPosition).getTitle() + "/image." + Type);
                // Canonical paths resolve parts such as ".." that a tile title or Type could
                // contain. For example, a title of "../../x" resolves outside galleries and is
                // rejected before any download starts. The appended separator stops a sibling
                // folder such as "galleries2" from passing the prefix test.
                if (!targetDirectory.getCanonicalPath().startsWith(galleriesDirectory.getCanonicalPath() + File.separator)) {
                    throw new IllegalArgumentException("Download target outside galleries folder");
                }
                aq.progress(d).download(url, targetDirectory, new AjaxCallback<File>() {
                    @Override
                    public void callback(String url, File file, AjaxStatus status) {
                        // A null file means the download failed, so the toast shows AQuery's
                        // status code instead of a path.
                        if (file != null) {
                            Toast.makeText(context, "downloaded successfully to " + targetDirectory.getAbsolutePath(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "Failed:" + status.getCode(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Applied to the embed WebView before loadData, so the embedded HTML runs with these settings.
     */
    public void setupWebview(WebView w) {

        w.setWebChromeClient(new WebChromeClient());

        WebSettings webViewSettings = w.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setPluginState(WebSettings.PluginState.ON);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setAllowContentAccess(true);
        // Remote debugging is switched on only for debuggable builds on API 19 or higher, which is
        // where setWebContentsDebuggingEnabled exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        w.setVerticalScrollBarEnabled(false);
        w.setHorizontalScrollBarEnabled(false);
    }

    /**
     * The cast requires the layout's root view to be a RelativeLayout. Because instantiateItem
     * returned that root as the key, this removes the very view that was added.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // remove the object
        container.removeView((RelativeLayout) object);
    }
}
