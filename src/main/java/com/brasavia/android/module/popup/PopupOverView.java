package com.brasavia.android.module.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.listener.HandleFinishListener;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

public class PopupOverView {

    private ViewGroup parentView;
    private View popup;
    private Context context;
    private String url;
    private WebView webView;
    /**
     * Set when a show was requested while the ad was still loading; the ad-loaded signal then
     * shows the popup.
     */
    private boolean showAd = false;
    /**
     * True while the popup is attached to parentView; both show and closePopup check it first.
     */
    private boolean isShow = false;
    private boolean adLoaded = false;
    /**
     * From the "waitAdLoad" extra, default false; when false, scheduleShowAd shows at once.
     */
    private boolean waitAdLoad = false;
    private boolean error = false;
    /**
     * Both delays are in seconds; 0, which is also used for a missing or non-integer extra, turns
     * the feature off.
     */
    private int autoCloseTime = 0;
    private int showCloseTime = 0;
    private CountDownTimer autoCloseTimer = null;
    private CountDownTimer autoShowCloseButton = null;
    private Intent i;

    // PARAM context : current context from activity, parentView : content of parent view
    public PopupOverView( Context context, Intent i, ViewGroup parentView ) {
        this.context = context;
        this.i = i;
        this.parentView = parentView;

        create();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void create(){

        url = i.getStringExtra( "URLTOLOAD" );
        final String backgroundColor = i.getStringExtra( "bgColor" );

        popup = ( ( LayoutInflater ) context
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE ) )
                .inflate( R.layout.activity_webview, null );

        url = StringUtils.addProtocolDefault( url );
        waitAdLoad = i.getBooleanExtra( "waitAdLoad", false );

        webView = ( WebView ) popup.findViewById( R.id.webView );
        webView.getSettings().setJavaScriptEnabled( true );
        webView.setBackgroundColor( context.getResources().getColor( R.color.transparent ) );
        webView.getSettings().setBuiltInZoomControls( false );
        webView.setWebViewClient( new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ){

                // The ad and close signals match anywhere in the URL and are consumed with true,
                // so they never load; other URLs get the default WebViewClient result, false, so
                // the WebView loads them itself.
                boolean override = true;
                if( url.contains( "local://ad_loaded" ) ){
                    adLoaded = true;
                    error = false;
                    if( showAd ){
                        show();
                    }
                }else if( url.contains( "local://closeInterstitial" ) ){
                    closePopup();
                }else{
                    override = super.shouldOverrideUrlLoading( view, url );
                }

                return override;
            }

            @Override
            public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ){
                // A failed load marks the ad as not loaded, so a deferred scheduleShowAd reloads
                // the page instead of waiting forever.
                error = true;
                adLoaded = false;
            }

            @Override
            public void onPageFinished( WebView view, String url ){

                // After each page load, injects a script that applies the bgColor extra to the
                // body when one is given, zeroes the body's top margin, sets the first div's
                // overflow to initial and, when that div's first child's HTML contains
                // "div-gpt-ad", positions that child absolutely 50 from the top and centred
                // horizontally.
                String jscript = "javascript: ( function(){" + ( !StringUtils.isStringNullOrEmpty( backgroundColor ) ? "document.body.style.background = '" + backgroundColor + "';" : "" ) + "document.body.style.marginTop = 0;document.getElementsByTagName('div')[0].style.overflow = 'initial';if( document.getElementsByTagName('div')[0].children.length > 0 && document.getElementsByTagName('div')[0].children[0].outerHTML.indexOf( 'div-gpt-ad' ) > -1 ){ document.getElementsByTagName('div')[0].children[0].style.position = 'absolute';document.getElementsByTagName('div')[0].children[0].style.top = 50;document.getElementsByTagName('div')[0].children[0].style.left = 0;document.getElementsByTagName('div')[0].children[0].style.right = 0;document.getElementsByTagName('div')[0].children[0].style.margin = 'auto';}})()";

                view.loadUrl( jscript );
            }
        } );
        webView.loadUrl( url );

        popup.findViewById( R.id.btnClose ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ){
                closePopup();
            }
        } );

        // For example "5" gives 5, so the popup closes 5000 ms after it appears, while "abc" or a
        // missing extra gives 0.
        String autoCloseStr = i.getStringExtra( "autoCloseAfterXSeconds" );
        String showCloseStr = i.getStringExtra( "showCloseAfterXSeconds" );
        autoCloseTime = ( StringUtils.isInt( autoCloseStr ) ? Integer.parseInt( autoCloseStr ) : 0 );
        showCloseTime = ( StringUtils.isInt( showCloseStr ) ? Integer.parseInt( showCloseStr ) : 0 );
    }

    // PUBLIC METHOD TO SCHEDULE AD TO SHOW
    public void scheduleShowAd(){
        // The show is deferred only when waiting is on and no ad-loaded signal has arrived; after
        // an error the page reloads so that a new signal can come.
        if( !adLoaded && waitAdLoad ){
            showAd = true;
            if( error ) webView.reload();
        }else{
            show();
        }
    }

    /////////////////////////////////////////////////////
    // PRIVATE METHOD

    // SHOW POPUP
    private void show(){
        // The isShow check stops a second request, from scheduleShowAd and the ad-loaded signal
        // together, from adding the same view to the parent twice.
        if( !isShow && parentView != null ){
            isShow = true;
            popup.startAnimation( getAnimation( android.R.anim.fade_in ) );
            parentView.addView( popup );
            if( autoCloseTime > 0 ){
                autoCloseTimer = ApplicationUtils.handleFunction( new HandleFinishListener(){
                    @Override
                    public void onFinish(){
                        closePopup();
                    }
                }, ( autoCloseTime * 1000 ) );
            }
            // With a positive delay the close button stays hidden until its timer fires; otherwise
            // it is shown at once.
            if( showCloseTime > 0 ){
                popup.findViewById( R.id.btnClose ).setVisibility( View.GONE );
                autoShowCloseButton = ApplicationUtils.handleFunction( new HandleFinishListener(){
                    @Override
                    public void onFinish(){
                        popup.findViewById( R.id.btnClose ).setVisibility( View.VISIBLE );
                    }
                }, ( showCloseTime * 1000 ) );
            }else{
                popup.findViewById( R.id.btnClose ).setVisibility( View.VISIBLE );
            }
        }
    }

    // GET ANIMATION TO SHOW POPUP
    private Animation getAnimation( int animation ){
        Animation anim = AnimationUtils.loadAnimation( context, animation );
        // The 300 ms value overrides the duration set in the system animation resource.
        anim.setDuration( 300 );
        return anim;
    }

    // CLOSE POPUP
    private void closePopup(){

        if( isShow && parentView != null ){
            isShow = false;
            popup.startAnimation( getAnimation( android.R.anim.fade_out ) );
            parentView.removeView( popup );
        }
        // Timers are cancelled outside the shown check, so they stop even when the view was
        // already removed.
        if( autoCloseTimer != null ){
            autoCloseTimer.cancel();
        }
        if( autoShowCloseButton != null ){
            autoShowCloseButton.cancel();
        }
    }
}
