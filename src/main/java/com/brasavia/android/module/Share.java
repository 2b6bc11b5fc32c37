/*
 * Requests a share id for an editorial from the server and uses it to build a message for email,
 * the system send sheet, or Facebook, Twitter or Reddit. share() checks the network and the
 * editorial, shows a progress dialog and sends an async request built by getUrl(). On HTTP 200 the
 * callback reads "shareid" from the JSON reply, and shareAction dispatches on the type constant.
 * Message text comes from PSetup templates, and links point to publink.php with the share id. Each
 * failure path shows a toast.
 */
package com.brasavia.android.module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasavia.android.InAppBrowser;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.ActionUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;

public class Share {

    /**
     * Type codes for share(). shareAction has no default case, so any other value makes the server
     * call and then does nothing, without an error toast.
     */
    public final static int SHARE_ALL = 0;
    public final static int SHARE_FACEBOOK = 1;
    public final static int SHARE_TWITTER = 2;
    public final static int SHARE_REDDIT = 3;
    public final static int SHARE_EMAIL = 4;

    private Activity activity;
    private Editorial editorial;
    /**
     * String passed to ActionUtil.getActionShare when building the request URL. It is separate
     * from the int type codes above.
     */
    private String shareType;

    /**
     * A new dialog is created on each share() call.
     */
    private ProgressDialog pd;

    public Share(Activity activity, Editorial editorial,String shareType) {
        this.activity = activity;
        this.editorial = editorial;
        this.shareType = shareType;
    }

    /**
     * A null editorial shows the sharing error without sending a request. No network shows the
     * connection error instead.
     */
    public void share(final int type) {
        if (Utils.isNetworkAvailable(activity)) {
            if (editorial != null) {
                pd = new ProgressDialog(activity);
                pd.setMessage(activity.getString(R.string.loading));
                pd.show();

                AQuery aq = new AQuery(activity);

                // The reply is read as a String, and the callback runs later.
                aq.ajax(getUrl(), String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String html, AjaxStatus status) {
                        // Dismissed before the status is checked, so the dialog closes on success
                        // and on failure alike.
                        pd.dismiss();
                        switch (status.getCode()) {
                            case 200:
                                try {
                                    // Exceptions from JSON parsing or from dispatch become the
                                    // sharing error toast, as non-200 codes do.
                                    shareAction(html, type);
                                } catch (Exception e) {
                                    showErrorSharing();
                                }
                                break;
                            default:
                                showErrorSharing();
                                break;
                        }
                    }
                });
            } else {
                showErrorSharing();
            }
        } else {
            showErrorConnection();
        }
    }

    /**
     * Expects a JSON object. A missing or empty "shareid" is treated as an error, and a parse
     * failure throws back to the callback's catch.
     */
    private void shareAction(String html, int type) {
        JsonElement jsonElement = new JsonParser().parse(html);
        JsonObject jFeeds = jsonElement.getAsJsonObject();
        String shareid = "";
        if (jFeeds.has("shareid"))
            shareid = jFeeds.get("shareid").getAsString();

        if (!StringUtils.isStringNullOrEmpty(shareid)) {
            try {
                switch (type) {
                    case SHARE_ALL:
                        shareAll(shareid);
                        break;
                    case SHARE_FACEBOOK:
                        shareWithFacebook(shareid);
                        break;
                    case SHARE_TWITTER:
                        shareWithTwitter(shareid);
                        break;
                    case SHARE_REDDIT:
                        shareWithReddit(shareid);
                        break;
                    case SHARE_EMAIL:
                        shareWithEmail(shareid);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorSharing();
            }
        } else {
            showErrorSharing();
        }
    }

    /**
     * Builds the body in three lines: the configured "emailContent" HTML reduced to text by Jsoup,
     * then decoded and unescaped; the editorial title; and the public link. For shareId "42" the
     * last line ends "/publink.php?shareid=42".
     */
    private String getContent(String shareId) {
        return StringEscapeUtils.unescapeHtml(StringUtils.decode(Jsoup.parse(PSetup.getInstance().get("emailContent")).text())) + "\n" + editorial.getTitle() + "\n" + getPubLink(shareId);
    }

    /**
     * Fills a template. For example, "<title> - <papername>" becomes the editorial title, " - ",
     * and the configured "na1" value.
     */
    private String getTitle(String title) {
        return StringUtils.decode(title).replace("<papername>", PSetup.getInstance().get("na1")).replace("<title>", editorial.getTitle());
    }

    private String getTitleDefault() {
        return getTitle(PSetup.getInstance().get("emailSubject"));
    }

    /**
     * Twitter uses the "twitterText" template. The other paths use "emailSubject".
     */
    private String getTitleForTwitter() {
        return getTitle(PSetup.getInstance().get("twitterText"));
    }

    /**
     * Adds a default protocol to the server name, then appends the path and share id.
     */
    private String getPubLink(String shareId) {
        return StringUtils.addProtocolDefault(SharedFunctions.getServerName(activity)) + "/publink.php?shareid=" + shareId;
    }

    /**
     * Adds the text, subject and recipients extras only when they are non-empty. A null context
     * falls back to a literal chooser title. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
     * start the chooser.
     */
    public static Intent getEmailIntent(Context context, String text, String title, String[] mailtTo) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        if (!StringUtils.isStringNullOrEmpty(text)) emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        if (!StringUtils.isStringNullOrEmpty(title)) emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        if (mailtTo != null && mailtTo.length > 0) emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailtTo);
        Intent ni = Intent.createChooser(emailIntent, context != null ? context.getString(R.string.str_send_email) : "Send email...");
        ni.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return ni;
    }

    private void shareWithEmail(String shareid) {
        activity.startActivity(getEmailIntent(activity,getContent(shareid),getTitleDefault(),null));
    }

    /**
     * Plain-text send to any app the user picks. Unlike the social paths, it sends no analytics.
     */
    private void shareAll(String shareid) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getContent(shareid));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getTitleDefault());
        sendIntent.setType("text/plain");
        activity.startActivity(sendIntent);
    }

    /**
     * Appends the title and link to the web share URL as raw strings, then hands the result to
     * shareWithNativeApp.
     */
    private void shareWithFacebook(String shareid) {
        String shareUrl = "http://www.facebook.com/sharer/sharer.php?";
        shareUrl += "t=" + getTitleDefault();
        shareUrl += "&u=" + getPubLink(shareid);
        shareWithNativeApp(shareUrl, "com.facebook", "facebook");
    }

    private void shareWithTwitter(String shareid) {
        String shareUrl = "https://twitter.com/intent/tweet?";
        shareUrl += "text=" + getTitleForTwitter();
        shareUrl += "&url=" + getPubLink(shareid);
        shareWithNativeApp(shareUrl, "com.twitter", "twitter");
    }

    private void shareWithReddit(String shareid) {
        String shareUrl = "http://reddit.com/submit?";
        shareUrl += "title=" + getTitleDefault();
        shareUrl += "&text=" + getContent(shareid);
        shareUrl += "&url=" + getPubLink(shareid);
        shareWithNativeApp(shareUrl, "com.reddit", "reddit");
    }

    /**
     * Combines the "versionDir" config, shareType, the stored TAUID and TOKEN from the "enter2"
     * preferences, and the editorial.
     */
    private String getUrl() {
        return ActionUtil.getActionShare(activity, PSetup.getInstance().get("versionDir"), shareType, SharedPreferencesUtils.getString(activity, "enter2", "TAUID"), SharedPreferencesUtils.getString(activity, "enter2", "TOKEN"), editorial);
    }

    /**
     * Sends analytics first. It then prefers an installed app whose package matches the prefix,
     * passing it the whole web share URL as its text. With no such app, it opens the URL in
     * InAppBrowser when "openLinksInAppBrowser" is "1", and otherwise in any ACTION_VIEW handler.
     */
    private void shareWithNativeApp(String url, String nativeAppPackage, String shareApp) {
        sendAnalytics(shareApp);

        Intent intentNativeApp = getNativeAppIntent(nativeAppPackage);
        if (intentNativeApp != null) {
            intentNativeApp.putExtra(Intent.EXTRA_TEXT, url);
        } else {
            if("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))){
                intentNativeApp = new Intent(activity, InAppBrowser.class);
                intentNativeApp.putExtra("URLTOLOAD", url);
            } else
                intentNativeApp = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        activity.startActivity(intentNativeApp);
    }

    private void sendAnalytics(String sharedApp) {
        String artId =  String.valueOf(editorial.getXmlId());
        // Reports only when the issue, edition, page, article id and title are all non-empty.
        if(!StringUtils.isStringNullOrEmpty(editorial.getIssue()) && !StringUtils.isStringNullOrEmpty(editorial.getEdition()) && !StringUtils.isStringNullOrEmpty(editorial.getPage()) && !StringUtils.isStringNullOrEmpty(artId) && !StringUtils.isStringNullOrEmpty(editorial.getTitle())){
            try {
                // Example: sharing to twitter gives
                // "/<gaBreakout>/shares/twitter/<issue>/<edition>/<page>/<artId>".
                String path = "/" + SharedVariables.gaBreakout + "/shares/" + sharedApp + "/" + editorial.getIssue() + "/" + editorial.getEdition() + "/" + editorial.getPage() + "/" + artId;
                // The extra message is sent only when "rempAccount" is configured. It appends
                // "?r=" and the encoded article id.
                if(!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount"))){
                    SharedFunctions.sendRempAccountAddressMessage(PSetup.getInstance().get("rempAccount").concat("?r=").concat(StringUtils.encode(artId)), activity);
                }

                SharedFunctions.sendAnalyticsMessage(5, path, new GoogleAnalyticsModel()
                        .setValue("devicename", Build.MODEL)
                        .setValue("type", "read")
                        .setValue("apptype", "ePaper")
                        .setValue("date", editorial.getIssue())
                        .setValue("paper", editorial.getEdition())
                        .setValue("pagenumber", editorial.getPage())
                        .setValue("articleid", artId)
                        .setValue("articletitle", editorial.getTitle())
                        .setValue("url", StringUtils.decode(editorial.getTitle()).toLowerCase().replaceAll(" ", "_"))
                        .setValue("devicetype", activity.getResources().getString(R.string.isTabletStr)));

            } catch (Exception e) {
                // Analytics errors are printed and swallowed, so the share still goes ahead.
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists activities that accept a text/plain ACTION_SEND and returns the first whose lowercased
     * package starts with the prefix. For example, "com.twitter.android" matches "com.twitter".
     * The returned intent is the query intent pinned to that package, or null when there is no
     * match.
     */
    private Intent getNativeAppIntent(String nativeAppPackage) {
        Intent intent = null;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith(nativeAppPackage)) {
                shareIntent.setPackage(info.activityInfo.packageName);
                return shareIntent;
            }
        }
        return intent;
    }

    private void showErrorSharing() {
        Toast.makeText(activity, R.string.err_sharing, Toast.LENGTH_SHORT).show();
    }

    private void showErrorConnection() {
        Toast.makeText(activity, R.string.err_internet_connection, Toast.LENGTH_SHORT).show();
    }
}
