package com.brasavia.android;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import com.adobe.mobile.Analytics;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so every instance drives the same WebView.
     */
    public static WebView myWebView;

    public float actualScale = 1;
    float minimumScale = 0.6f;

    TaskQueue backgroundQueue = new TaskQueue();

    boolean trackNetMetrix = true;
    boolean trackAnalyticsScroll = true;


		/*************************
		** Google Analytics stuff
		**************************/
    public String UA = null;
    public String UAQuadevia = null;
    String remp = null;
    // Adobe Analytics id
    String adobeAnalyticsRSID = null;
    public GoogleAnalyticsTracker trackerQuadevia;
    public Context mContext;
    /**
     * Most recent first, and starts empty so a first visit always counts as new.
     */
    public String[] visited = {"", "", ""};

    /**
     * Keeps the three most recent distinct page keys, newest first. Returns 1 and records the key
     * only when it is not among them, and 0 for a repeat, so the same zoom or scroll is reported
     * once until three other keys push it out.
     */
    private int recentlyVisited(String page) {
        int send = 0;
        if (!Arrays.asList(visited).contains(page)) {
            visited[2] = visited[1];
            visited[1] = visited[0];
            visited[0] = page;
            send = 1;
        }
        return send;
    }

    public void sendPathToGoogleAnalytics(final String url) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // Using a REMP account, send a different UA for
                    // Tablet and smartphones
                    if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount"))) {
                        if (SharedFunctions.isTablet(mContext)
                                && !StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccountUserAgentIPad"))) {
                            myWebView.getSettings().setUserAgentString(PSetup.getInstance().get("rempAccountUserAgentIPad"));
                        } else {
                            if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccountUserAgentIPhone"))) {
                                myWebView.getSettings().setUserAgentString(
                                        PSetup.getInstance().get("rempAccountUserAgentIPhone"));
                            }
                        }
                    }
                    HashMap<String, String> mapValues = BrasaViaUtil.fetchParams(url);
                    String label = "";
                    String date = "";
                    String edition = "";
                    String pageParam = "";
                    String article = "";
                    String title = "";
                    String pathDecoded = "";
                    if (mapValues != null) {
                        label = mapValues.get("label");
                        date = mapValues.get("date");
                        edition = mapValues.get("edition");
                        pageParam = mapValues.get("mode");
                        // Article reads are tracked only when the URL has an article and a title
                        // key and some page has already been recorded. While visited[0] is still
                        // empty, every URL falls through to the zoom/scroll tracking below.
                        if (mapValues.get("article") == null || visited[0].equals("") || !mapValues.containsKey("title")) {
                            if (mapValues.get("fromZoom") != null) {
                                if (recentlyVisited(label + "/zoom") == 1) {
                                    // Google, remp-account and Quadevia reporting need UA. The
                                    // xc_statistics call below depends only on remp.
                                    if (UA != null) {
                                        String path = "/" + SharedVariables.gaBreakout + "/" + date + "/" + edition
                                                + "/scrolled/" + label + "/zoom";
                                        Log.d("NEWS_MEMORY", "AnalyticsService Debug track path 2 " + path);

                                        try {
                                            if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount"))) {
                                                SharedFunctions.sendRempAccountAddressMessage(PSetup.getInstance()
                                                                .get("rempAccount").concat("?r=")
                                                                .concat(URLEncoder.encode(article, "UTF-8")),
                                                        mContext);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        SharedFunctions.sendAnalyticsMessage(
                                                5,
                                                path,
                                                new GoogleAnalyticsModel()
                                                        .setValue("devicename", Build.MODEL)
                                                        .setValue("type", "read")
                                                        .setValue("apptype", "ePaper")
                                                        .setValue("date", date)
                                                        .setValue("paper", edition)
                                                        .setValue("articletitle", title)
                                                        .setValue("label", label)
                                                        .setValue("article", article)
                                                        .setValue("devicetype",
                                                                getResources().getString(R.string.isTabletStr)));


                                        // trackerQuadevia must be set whenever UAQuadevia is
                                        // non-null.
                                        if (UAQuadevia != null) {
                                            trackerQuadevia.trackPageView(path);
                                        }

                                    }
                                    if (remp != null)
                                        executeJavascript("xc_statistics('zoom','" + escapeJsString(date) + "','"
                                                        + escapeJsString(edition) + "','" + escapeJsString(label)
                                                        + "','" + escapeJsString(article) + "');"
                                        );
                                }
                            } else if (recentlyVisited(label + "/scroll") == 1) {
                                if (UA != null) {
                                    String path = "/" + SharedVariables.gaBreakout + "/" + date + "/" + edition
                                            + "/scrolled/" + label;

                                    String sectionToPass = getSection(label);
                                    // A false trackAnalyticsScroll suppresses exactly one scroll
                                    // hit on phones and is then reset to true. Tablets always
                                    // send.
                                    if (trackAnalyticsScroll || SharedFunctions.isTablet(mContext)) {
                                        Log.d("NEWS_MEMORY", "AnalyticsService Debug track path 3 " + path);
                                        if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount"))) {
                                            try {
                                                SharedFunctions.sendRempAccountAddressMessage(PSetup.getInstance()
                                                                .get("rempAccount").concat("?r=")
                                                                .concat(URLEncoder.encode(article, "UTF-8")),
                                                        mContext);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        SharedFunctions.sendAnalyticsMessage(
                                                5,
                                                path,
                                                new GoogleAnalyticsModel()
                                                        .setValue("devicename", Build.MODEL)
                                                        .setValue("type", "scrolled")
                                                        .setValue("apptype", "ePaper")
                                                        .setValue("date", date)
                                                        .setValue("paper", edition)
                                                        .setValue("section", sectionToPass)
                                                        .setValue("articletitle", title)
                                                        .setValue("label", label)
                                                        .setValue("devicetype",
                                                                getResources().getString(R.string.isTabletStr)));
                                    } else {
                                        trackAnalyticsScroll = true;
                                    }
                                    if (UAQuadevia != null) {
                                        trackerQuadevia.trackPageView(path);
                                    }
                                }
                                if (remp != null) {
                                    Log.d("NEWS_MEMORY", "IN XC_SCROLLTOPAGE DEBUG NETMETRIX DEBUG FUNCTION 4 calling xc_statistics with trackNetMetrix = "
                                            + trackNetMetrix);
                                    // trackNetMetrix works the same way: a false value skips one
                                    // xc_statistics call and then re-arms itself.
                                    if (trackNetMetrix) {
                                        executeJavascript("xc_statistics('scrolled','" + escapeJsString(date) + "','"
                                                + escapeJsString(edition) + "','" + escapeJsString(label) + "','"
                                                + escapeJsString(article) + "');");
                                    } else {
                                        trackNetMetrix = true;
                                    }
                                }
                            }
                        } else {
                            // Strips one encoded space at each end after trimming, e.g.
                            // "%20Budget%20" becomes "Budget".
                            title = mapValues.get("title").trim();
                            if (title.startsWith("%20"))
                                title = title.substring(3);
                            if (title.endsWith("%20"))
                                title = title.substring(0, title.length() - 3);
                            article = mapValues.get("article");
                            if (UA != null) {
                                String path = "/" + SharedVariables.gaBreakout + "/" + date + "/" + edition + "/read/"
                                        + label + "/" + article;
                                if (!title.equals("")) {
                                    try {
                                        // pathDecoded, used only for Adobe c3, holds the readable
                                        // title. path keeps the encoded one. If decoding throws,
                                        // neither gets the title.
                                        pathDecoded = path + ":" + URLDecoder.decode(title, "UTF-8");
                                        path = path + ":" + title;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                String old = path;
                                try {
                                    // Encodes the whole path, slashes included, so
                                    // "/b/d/e/read/L/A:T" becomes
                                    // "%2Fb%2Fd%2Fe%2Fread%2FL%2FA%3AT". An encoded title is
                                    // encoded twice, "%20" becoming "%2520".
                                    path = URLEncoder.encode(path, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    path = old;
                                }
                                if (pageParam != null && !pageParam.equals("")) {
                                    // The page mode is appended after encoding, so its slash stays
                                    // literal.
                                    path = path + "/" + pageParam;
                                }
                                // After encoding, any "?" left can only come from pageParam.
                                path = path.replace("?", "");

                                try {
                                    if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount"))) {
                                        SharedFunctions.sendRempAccountAddressMessage(PSetup.getInstance()
                                                        .get("rempAccount").concat("?r=")
                                                        .concat(URLEncoder.encode(article, "UTF-8")),
                                                mContext);
                                    }
                                    // The Google message gets the path decoded once, which
                                    // restores single-encoded title text. The Quadevia tracker
                                    // below gets the encoded form. An exception from the remp step
                                    // above skips this send.
                                    SharedFunctions.sendAnalyticsMessage(
                                            5,
                                            URLDecoder.decode(path, "UTF-8"),
                                            new GoogleAnalyticsModel()
                                                    .setValue("devicename", Build.MODEL)
                                                    .setValue("type", "read")
                                                    .setValue("apptype", "ePaper")
                                                    .setValue("date", date)
                                                    .setValue("paper", edition)
                                                    .setValue("label", label)
                                                    .setValue("article", article)
                                                    .setValue(
                                                            "url",
                                                            URLDecoder.decode(title, "UTF-8")
                                                                    .toLowerCase().replaceAll(" ", "_")
                                                    )
                                                    .setValue("devicetype",
                                                            getResources().getString(R.string.isTabletStr)));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                if (UAQuadevia != null) {
                                    trackerQuadevia.trackPageView(path);
                                }
                            }
                            if (remp != null) {
                                executeJavascript("xc_statistics('read','" + escapeJsString(date) + "','"
                                        + escapeJsString(edition) + "','" + escapeJsString(label) + "','"
                                        + escapeJsString(article) + "');");
                            }
                            // Runs only if nothing above threw anything other than
                            // UnsupportedEncodingException. Anything else ends the whole task at
                            // the outer catch.
                            if (adobeAnalyticsRSID != null) {
                                try {
                                    HashMap<String, Object> contextData = new HashMap<String, Object>();

                                    // Adobe Analytics VARIABLE: c1 = Dispositivo
                                    contextData.put("c1", StringUtils.decode(Build.MODEL));

                                    // Adobe Analytics VARIABLE: c3 = Title DEL
                                    // NUMERO O NOMBRE DEL ARTICULO
                                    contextData.put("c3", StringUtils.decode(pathDecoded));

                                    // Adobe Analytics VARIABLE: c7 = Categoria o
                                    // Tipo de
                                    // Publicación
                                    contextData.put("c7", StringUtils.decode(SharedVariables.gaBreakout));

                                    // Adobe Analytics VARIABLE: c9 = Fecha
                                    contextData.put("c9", StringUtils.decode(date));

                                    // Adobe Analytics VARIABLE: c10 = Nombre
                                    // General
                                    // de Publicación
                                    contextData.put("c10",
                                            StringUtils.decode(PSetup.getInstance().get("paperName")));

                                    // Adobe Analytics VARIABLE: c13 =
                                    // IDENTIFICADOR O
                                    // ACRONIMO (identificador de la edición)
                                    contextData.put("c13",
                                            StringUtils.decode(PSetup.getInstance().get("paper")));

                                    // Adobe Analytics VARIABLE: c16 =
                                    // Acción(descarga/lectura...)
                                    contextData.put("c16", StringUtils.decode("read"));

                                    // Adobe Analytics VARIABLE: c17 = Sección o
                                    // carpeta?
                                    contextData.put("c17", StringUtils.decode(label));

                                    Analytics.trackAction("Read", contextData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure ends this report silently. No retry is made.
                    e.printStackTrace();
                }
            }
        };
        // The thread is only handed to backgroundQueue. Nothing here calls start().
        backgroundQueue.addTask(t);
    }

    /**
     * Returns the section of the first editorial whose page equals label. Returns "" when none
     * matches, or when the lookup throws, e.g. on a null list or a null label.
     */
    private String getSection(String label) {
        String toReturn = "";
        try {
            for (Editorial e : SharedVariables.allEditorials) {
                if (label.equals(e.getPage())) {
                    toReturn = e.getSection();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Escapes a value for a single-quoted JavaScript string literal built into executeJavascript
     * calls. A null value becomes the text "null" through String.valueOf.
     */
    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        // The 16 extra chars leave room for a few escapes before the builder grows.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                // The backslash must be escaped so that it cannot cancel the escaping added for
                // the quotes.
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Angle brackets become unicode escapes so the value cannot form tags such as a
                // closing script tag.
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                // U+2028 and U+2029 are line terminators in older JavaScript and would end the
                // literal unescaped.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    String[] pages = {};

    private void sendPathToGoogleAnalytics(int pageId) {

        Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics sendPathToGoogleAnalytics(int pageId) pageId = "
                + pageId);

        // If either account is missing, both are reloaded from PSetup.
        if ((UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals(""))) {
            UA = PSetup.getInstance().get("googleAnalyticsAccount");
            UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");
        }
        try {
            // With no pages, nothing is sent.
            if (pages.length != 0) {
                if (pageId < 0) {
                    pageId = 0;
                }
                // An id equal to pages.length passes this clamp and is then dropped by the range
                // check below, so no call is made. Larger ids map to the last page.
                if (pageId > pages.length) {
                    pageId = pages.length - 1;
                }

                String isZoomed = "false";
                // A scale within 0.2 of the minimum counts as not zoomed. With the minimum at 0.6,
                // a scale of 0.7 gives "false" and the default of 1 gives "true".
                if (Math.abs(actualScale - minimumScale) >= 0.2) {
                    isZoomed = "true";
                }
                Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics isZoomed 1 " + actualScale + " "
                        + minimumScale + " " + isZoomed);
                // ATTENTION: if actualScale is near minimum defined scale we
                // don't consider it a zoom
                if (pageId >= 0 && pageId < pages.length) {
                    Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics isZoomed 2 = " + isZoomed
                            + " and pages[pageId] = " + pages[pageId]);
                    // isZoomed goes in unquoted, as a JavaScript boolean literal.
                    executeJavascript("xc_sendPathToGoogleAnalytics('" + escapeJsString(pages[pageId]) + "',"
                            + isZoomed + ");");

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
