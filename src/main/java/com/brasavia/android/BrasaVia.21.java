package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.koushikdutta.ion.Ion;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class BrasaVia extends AppCompatActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    public static Context mContext2;
    public static WebView myWebView;
    public RelativeLayout downloadButtonLayout;
    public Context mContext;
    public Map<String, String> map;
    TwoDScrollView myScrollView;
    public TextView pageNumberTextViewLeft;
    String remp = null;
    public String lastExtraURL = "";
    boolean searchPopupIsShowing = false;
    public int footerAdvertisementHeight = 0;
    public int footerAdvertisementWidth = 0;
    public String footerAdvertisementHTML = "";
    public int screenWidth = 0;
    public Boolean killFromOptionPage;
    public boolean currentlyDownload;
    public String lastDisplayedLoadingText;
    public ImageView loadingImageView;
    public TextView loadingTextViewPercent;
    ProgressBar splashProgress;
    public boolean fitMode;
    int webViewHeight;

    public enum CurrentState {
        NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);

        private final int state;

        CurrentState(int state) {
            this.state = state;
        }
    }

    static String lastLoadedUrlForSearch = "";

    public boolean dismissAlreadyScheduled;

    public void checkForFooterAdvertisement() {
        ArrayList<Advertisements> ads = SharedVariables.allAdvertisements;
        boolean setupFooterAdvertisement = false;

        if (ads != null && ads.size() > 0) {
            if (SharedFunctions.isTablet(mContext)) {
                for (int i = 0; i < ads.size(); i++) {
                    if (ads.get(i) != null && !ads.get(i).getName().equals("")) {
                        if (ads.get(i).getName().toLowerCase().contains("bottom")
                                && ads.get(i).getName().toLowerCase().contains("graphics")) {
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug TABLET, ads.getName = "
                                    + ads.get(i).getName().toLowerCase());
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug ads.getHeight = "
                                    + ads.get(i).getHeight());

                            try {
                                this.footerAdvertisementHeight = Integer.parseInt(ads.get(i)
                                        .getHeight());
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerHeight");
                            }

                            try {
                                this.footerAdvertisementWidth = Integer.parseInt(ads.get(i)
                                        .getWidth());
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerWidth");
                            }

                            try {
                                this.footerAdvertisementHTML = ads.get(i).getAdHTML();
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerHTML");
                            }

                            setupFooterAdvertisement = true;
                        } else {
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug TABLET =/= ads.getName = "
                                    + ads.get(i).getName().toLowerCase());
                        }
                    }
                }
            } else {
                for (int i = 0; i < ads.size(); i++) {
                    if (ads.get(i) != null && !ads.get(i).getName().equals("")) {
                        if (ads.get(i).getName().toLowerCase().contains("bottom")
                                && ads.get(i).getName().toLowerCase().contains("graphics")) {
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug PHONE, ads.getName = "
                                    + ads.get(i).getName().toLowerCase());
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug ads.getHeight = "
                                    + ads.get(i).getHeight());

                            try {
                                this.footerAdvertisementHeight = Integer.parseInt(ads.get(i)
                                        .getHeight());
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerHeight");
                            }

                            try {
                                this.footerAdvertisementWidth = Integer.parseInt(ads.get(i)
                                        .getWidth());
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerWidth");
                            }

                            try {
                                this.footerAdvertisementHTML = ads.get(i).getAdHTML();
                            } catch (Exception e) {
                                Log.d("NEWS_MEMORY", "Failed to retrieve footerHTML");
                            }

                            setupFooterAdvertisement = true;
                        } else {
                            Log.d("NEWS_MEMORY", "setupFooterAdvertisementDebug PHONE =/= ads.getName = "
                                    + ads.get(i).getName().toLowerCase());
                        }
                    }
                }
            }

            if (setupFooterAdvertisement) {
                setupFooterAdvertisement();
            } else {
                hideFooterAdvertisement();
            }
        }
    }

    public String readFile(String fileName) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            try {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();

                while (line != null) {
                    line = line.replaceAll(" ","");
                    sb.append(line);
                    line = br.readLine();
                }

                br.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.d("NEWS_MEMORY", "IN CATCH OF READING IN JSON FILES WITH E = " + e.getMessage());
        }

        return "";
    }

    public void generateNoteinDirectory(String sFileName, String sBody, String location) {
        try {
            File root = new File(location);
            if (!root.exists()) {
                root.mkdirs();
            }

            File gpxfile = new File(root, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.d("NEWS_MEMORY", "GRAPHIC MODE DEBUG Dana debug graphic generateNoteinDirectory e " + e);
            e.printStackTrace();
        }
    }

    public void displayAdvPageFromPSetup() {
        if (PSetup.getInstance().has("adv")) {
            String adv = PSetup.getInstance().get("adv");
            String url = PSetup.getInstance().get("advUrl");
            int duration = 5000;

            try {
                if (PSetup.getInstance().has("advduration")) {
                    duration = Integer.parseInt(PSetup.getInstance().get("advduration"));
                }
            } catch (Exception e) {
            }

            Intent i = new Intent(this, SplashAdvActivity.class);
            i.putExtra("DURATION", duration * 1000);
            i.putExtra("URLTOLOAD", url);
            i.putExtra("IMAGETOLOAD", adv);
            startActivity(i);
        }
    }

    private static class MainViewThreadHandler extends Handler {
        private final WeakReference<BrasaVia> mActivity;

        MainViewThreadHandler(BrasaVia activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            BrasaVia activity = mActivity.get();

            if (null != activity) {
                String extraURL;
                switch (msg.what) {
                    case 1:
                        activity.checkFullPage();
                        break;
                    case 2: {
                        try {
                            HashMap<String, Float> map = (HashMap<String, Float>) msg.obj;
                            activity.performZoomToScale(map);
                        } catch (ClassCastException cce) {
                            cce.printStackTrace();
                        }
                    }

                    break;
                    case 3:
                        activity.showSlotsAt(activity.getActualPageId(activity.myScrollView
                                .getScrollX()));
                        activity.checkFullPage();
                        activity.setMidResBorder();
                        break;
                    case 4:
						if (!msg.obj.equals("") && !msg.obj.equals("100%") && !msg.obj.equals("0%") && !msg.obj.equals("hideBar")) {
							if (activity.isBlackBirdEnabled()) {
								if (SharedFunctions.isTablet(BrasaVia.mContext2)) {
									if (activity.downloadButtonLayout != null) {
										activity.downloadButtonLayout.setVisibility(View.VISIBLE);
									}
									if (activity.loadingImageView != null) {
										activity.loadingImageView.setVisibility(View.VISIBLE);
										activity.currentlyDownload = true;
										Ion.with(activity.loadingImageView).load("file:///android_asset/waitwhite.gif");
									}
									if (activity.loadingTextViewPercent != null) {
										activity.loadingTextViewPercent.setVisibility(View.VISIBLE);
										activity.lastDisplayedLoadingText = "" + msg.obj;
										activity.loadingTextViewPercent.setText(activity.lastDisplayedLoadingText);
									}
								}
							}
							executeJavascript("$('#OfflineActionDownloadText').html('" + msg.obj + "');");
						}
                        break;
                    case 5: {
                        activity.myScrollView.mScroller.abortAnimation();
                        String url = msg.obj + "&programmatically=true";
                        activity.showAddon(url);

                    }
                    break;
                    case 8:
                        activity.clearPageViewsOnLowMemory(Integer.valueOf(msg.obj.toString()));
                        break;
                    case 9:
                        String lastUrl = activity.getBrasaViaPreferences().getString("lastOptionPageUrl", "");
                        String[] urlSplit = lastUrl.split("/");
                        String lastUrlFinal = "";

                        for (int i = 0; i < urlSplit.length; i++) {
                            if (urlSplit[i].contains(".php")) {
                                urlSplit[i] = "ipad_subscribe.php" + urlSplit[i].substring(urlSplit[i].indexOf("?"));
                            }

                            lastUrlFinal = lastUrlFinal.concat(urlSplit[i]);

                            if (i < urlSplit.length - 1) {
                                lastUrlFinal = lastUrlFinal.concat("/");
                            }
                        }

                        activity.killFromOptionPage = true;
                        activity.intentOptionPage(lastUrlFinal);

                        break;
                    case 10:
                        javascriptExecDead = true;
                        executeJavascript("xc_send_heartbeat()");
                        break;
                    case 11:
                        try {
                            ProgressDialog pd = new ProgressDialog(activity.mContext);
                            pd.setIndeterminate(true);
                            pd.setMessage(Translator.getInstance().loading);
                            pd.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 39:
                        if (activity.dismissAlreadyScheduled) {
                            activity.dismissAlreadyScheduled = false;
                            try {
                                activity.changeVisibility();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 28:

                        HashMap<String, String> params = StringUtils.getParams((String) msg.obj);
                        String issue = params.get("issue");
                        int pageId = Integer.parseInt(params.get("pageid"));
                        String filename = params.get("filename");
                        String XML_Id = params.get("xmlid");
                        String searchTerm = params.get("search");
                        String script = "javascript: xc_showArticleFromSearch('" + escapeJsString(issue) + "',"
                                + pageId + ",'" + escapeJsString(filename) + "'," + XML_Id + ",'" + escapeJsString(searchTerm)
                                + "');";

                        executeJavascript(script);

                        break;

                  case 31:

					HashMap<String, String> params3 = StringUtils.getParams((String) msg.obj);
					String pageId3 = params3.get("pageId");
					String x3 = params3.get("x");
					String y3 = params3.get("y");
					String w3 = params3.get("w");
					String h3 = params3.get("h");
					String href3 = params3.get("href");
					String wref3 = params3.get("wref");
					String icon3 = params3.get("icon");

					extraURL = "local://xc_showExtra?pageid=" + pageId3 + "&extralinks=pointer,"
							+ x3 + "," + y3 + "," + w3 + "," + h3 + "," + wref3 + "," + href3
							+ ",'',"+icon3;

					activity.lastExtraURL = extraURL;
					activity.handleExtra2(extraURL);

					break;
                    case 38:
					int w_comp = activity.screenWidth;
					int h_comp = activity.webViewHeight;
					String url_comp = "computeViews1(" + w_comp + "," + h_comp + ");";
					String pl_showMode = "pl_showMode(eval('views.iphone_notext_portrait'));";
					executeJavascript(url_comp + pl_showMode);
					break;
                    case 34:
                        if (activity.searchPopupIsShowing == true) {
                            activity.searchPopupIsShowing = false;
                            activity.openSearchPopup(lastLoadedUrlForSearch);
                        }
                        break;
                    case 35:
                        FrameLayout buttonFragment = (FrameLayout) mActivity.get().findViewById(R.id_2.buttonFragment);

                        String toExec = "";
                        if (BrasaViaUtil.getOrientation() == 90 || BrasaViaUtil.getOrientation() == 270) {
                            if (buttonFragment != null) {
                                toExec = "xc_configurationChanged(" + (myWebView.getMeasuredWidth() + buttonFragment.getMeasuredWidth()) + ", " + myWebView.getMeasuredHeight() + ", \"" + BrasaViaUtil.getOrientation() + "\");";
                            }
                        } else {
                            toExec = "xc_configurationChanged(" + myWebView.getMeasuredWidth() + ", " + myWebView.getMeasuredHeight() + ", \"" + BrasaViaUtil.getOrientation() + "\");";
                        }

                        executeJavascript(toExec);

                        break;
                    case 36:
                        if (activity.remp != null) {
                            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                            Calendar today = Calendar.getInstance();
                            executeJavascript("xc_statisticsStartup('startup','" + dateFormat.format(today.getTime()) + "');");
                        }
                        break;
                    case 6: {
                        activity.myScrollView.mScroller.abortAnimation();
                        String url = (String) msg.obj;
                        activity.showAddon(url);
                    }
                    // continues into the fit-page toggle below
                    case 40:
                        if ((BrasaViaUtil.getOrientation() == 90 || BrasaViaUtil.getOrientation() == 270)
                                && SharedFunctions.isTablet(mContext2)) {
                            activity.pageNumberTextViewLeft.setVisibility(View.VISIBLE);
                        }

                        activity.browseButtonFunction();

                        activity.removeViewsFromNewspaperFragment();

                        if (activity.fitMode == false) {
                            activity.fitMode = true;
                            executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
                        } else {
                            activity.fitMode = false;
                            executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
                        }
                        break;
                    case 29:
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private class SplashPageWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				if (view.getOriginalUrl().equals(url)) {
					splashProgress.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url.startsWith("local")) {
					BrasaVia.getInstance().handleLocal(url);
					return true;
				}

				splashProgress.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

        @Override
        public void onLoadResource(WebView view, String url) {
            if(url != null) {
                if(url.startsWith("local")) {
                    BrasaVia.getInstance().handleLocal(url);
                }
            }
        }
	}

    public static boolean javascriptExecDead = false;

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

}
