/*
 * Supplies the pages of a ViewPager that shows articles. Each page inflates a layout holding two
 * WebViews inside pull-to-refresh containers: one for text articles (type editorial) and one for
 * graphic articles. Text articles wrap the stored HTML with CSS, may be restructured for phones,
 * get in-story ad objects and search highlighting, and are then loaded. Graphic articles load an
 * asset template filled with JSON box data and server paths, and an intercepting client serves
 * their images from a local PDF or local files. Two static SparseBooleanArrays keyed by position
 * stop a page loading twice until its view detaches, and pinch or double-tap gestures on the text
 * view change and persist the default font size.
 */
package com.brasavia.android.module.articlemode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.lorsavan.PSetup;
import com.lorsavan.SharedVariables;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brasavia.android.InAppBrowser;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.advertisements.AdvertisementInStoryMiddle;
import com.brasavia.android.module.advertisements.AdvertisementNativeBanner;
import com.brasavia.android.module.advertisements.AdvertisementService;
import com.brasavia.android.module.object.ArticleModeFunctions;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.ApplicationUtils;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

import cx.hell.android.pdfview.PDF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class ArticleModeViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<Editorial> mPages;
	/**
	 * Holds the saved article font size, the last search term and the last scale factor. It is
	 * read in instantiateItem and displayText and written by the gesture handlers.
	 */
	private SharedPreferences mPrefs;

	private static final String TAG = "ARTICLE_MODE_ADAPTER";
	/**
	 * Last font size computed from a pinch or reset by a double tap. It lives on the adapter, so
	 * every page's touch listener shares it, and it is mirrored into
	 * ArticleMode.fontSizeAfterPinch.
	 */
	private float fontSizeAfterPinch = 20.0f;
	/**
	 * Running product of pinch scale factors, kept between 0.1 and 5 by ScaleListener and saved as
	 * lastScaleFactor after each font change.
	 */
	private float mScaleFactor = 0.1f;
	/**
	 * Used when no font size is saved, and the size a double tap restores.
	 */
	private final int BASE_FONT_SIZE = 12;
	private final String BASE_IMAGE_SIZE = "150";

	/**
	 * Static, so these flags outlive this adapter and are shared by every instance. A position
	 * never set reads as false, meaning not yet loaded.
	 */
	private static SparseBooleanArray graphicWebViewAlreadyLoaded = new SparseBooleanArray();
	private static SparseBooleanArray textWebViewAlreadyLoaded = new SparseBooleanArray();

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Example: at 0.1, a pinch factor of 0.5 gives 0.05, which is clamped back up to 0.1;
			// at 4, a factor of 2 gives 8, which is clamped to 5.
			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
			return false;
		}
	}

	/**
	 * Filled lazily on the first displayText call. An empty value means not fetched yet, so a
	 * fetch that returns empty is repeated on the next call.
	 */
	private String defaultArticleCSS = "", customCss = "";

	ArticleModeViewPagerAdapter(Context context, ArrayList<Editorial> pages) {
		mContext = context;
		mPages = pages;
		mPrefs = mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated root view itself as the page key, so an identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.module_view_pager_article_mode,
				container, false);
		Editorial mCurrentEditorial = mPages.get(position);
		mCurrentEditorial.setHtml(mCurrentEditorial.getHtml());
		// Detaching clears both loaded flags for this position, so the next instantiateItem for it
		// reloads the WebViews instead of skipping the load.
		itemView.findViewById(R.id.rlyArticleParent).addOnAttachStateChangeListener(
				new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
					}

					@Override
					public void onViewDetachedFromWindow(View v) {
						graphicWebViewAlreadyLoaded.put(position, false);
						textWebViewAlreadyLoaded.put(position, false);
					}
				});
		final ProgressBar pgrLoading = (ProgressBar) itemView
				.findViewById(R.id.pgrLoading);
		// Each tag joins the position with a suffix, giving every page's views a distinct tag
		// within the pager.
		pgrLoading.setTag(position + "progress");
		final WebView mCurrentWebViewText = (WebView) itemView
				.findViewById(R.id.mArticleModeWebViewText);
		PullRefreshLayout pullRefreshLayoutText = (PullRefreshLayout) itemView
				.findViewById(R.id.swipeRefreshLayoutText);
		PullRefreshLayout pullRefreshLayoutGraphic = (PullRefreshLayout) itemView
				.findViewById(R.id.swipeRefreshLayoutGraphic);
		pullRefreshLayoutText.setRefreshDrawable(new RefreshDrawable(mContext, pullRefreshLayoutText));
		pullRefreshLayoutGraphic.setRefreshDrawable(new RefreshDrawable(mContext, pullRefreshLayoutGraphic));
		// Pulling down on either view opens the section index rather than reloading the article.
		pullRefreshLayoutGraphic.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				openSecondIndex();
			}
		});
		pullRefreshLayoutText.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				openSecondIndex();
			}
		});
		final WebView mCurrentWebViewGrapic = (WebView) itemView
				.findViewById(R.id.mArticleModeWebViewGraphic);
		// The graphic view gets built-in zoom and the graphic-only settings. The text view relies
		// on the custom pinch handling set up below instead.
		setupWebview(mCurrentWebViewGrapic, true, true);
		setupWebview(mCurrentWebViewText, false, false);
		mCurrentWebViewText.setTag(position + "text");
		mCurrentWebViewGrapic.setTag(position + "graphic");
		pullRefreshLayoutText.setTag(position + "textLayout");
		pullRefreshLayoutGraphic.setTag(position + "graphicLayout");
		// Applies the saved font size, so each newly created text page starts at the size last
		// chosen by pinch or double tap.
		final int currentFontSize = mPrefs.getInt("articleFontSize",
				BASE_FONT_SIZE);
		mCurrentWebViewText.getSettings().setDefaultFontSize(currentFontSize);
		mCurrentWebViewText.getSettings().setDefaultTextEncodingName("utf-8");
		final ScaleGestureDetector SGD = new ScaleGestureDetector(mContext,
				new ScaleListener());
		// Its listener ignores every gesture. The double-tap listener that resets the font is
		// attached in setPinchToZoom.
		final GestureDetector DTGD = new GestureDetector(BrasaVia.getInstance(),
				new ArticleModeGestureDetector());
		setPinchToZoom(mCurrentWebViewText, mCurrentEditorial, SGD, DTGD);
		// Only type editorial, compared case-insensitively, takes the text path; any other type is
		// shown as a graphic article. The unused container is shrunk to 0x0 so the chosen one
		// fills the page.
		if (mCurrentEditorial.getType().equalsIgnoreCase("editorial")){
			hideLayout(pullRefreshLayoutGraphic);
			showLayout(pullRefreshLayoutText);
			displayText(mCurrentWebViewText, mCurrentEditorial, position);
		}else{
			showLayout(pullRefreshLayoutGraphic);
			hideLayout(pullRefreshLayoutText);
			displayGraphic(pgrLoading, mCurrentWebViewGrapic, mCurrentEditorial, position);
		}
		// Routes link taps in the text view through overrideUrlMethod. The graphic view gets its
		// own client inside displayGraphic.
		mCurrentWebViewText.setWebViewClient(new ArticleWebViewClient());
		container.addView(itemView);
		return itemView;
	}

	/**
	 * Parses the whole page with Jsoup, fills each enabled in-story ad placeholder and returns the
	 * serialised document. A slot is touched only when its flag is set and an element with the
	 * matching id exists. Sizes arrive as strings, so a non-numeric one throws
	 * NumberFormatException; displayText catches it and keeps the HTML without ads. Example:
	 * height 250 and width 300 become 260 and 320, set on both the placeholder and the object.
	 */
	private String loadInStoryAds(WebView mCurrentWebViewText, String currentHtml) {
		boolean useNative = false;
		Document doc = Jsoup.parse(currentHtml);

		if (SharedVariables.instory_top || SharedVariables.instory_middle || SharedVariables.instory_bottom) {
			Log.d("D","Ad Service Debug load in story ads");
			if (SharedVariables.instory_top) {
				Log.d("D","Ad Service Debug load in story ads TOP");
				AdvertisementNativeBanner instory_top = AdvertisementService.nativeBanner.get("instory_top");
				if (useNative) {
					Log.d("D", "Ad Service Debug load in story ads TOP load Native " + instory_top.getmAdvertisements().getAdUnitId());
				} else {
					if (doc.getElementById("articleAds_top") != null) {
						Element articleAds_top = doc.getElementById("articleAds_top");

						int modifiedHeight = Integer.parseInt(instory_top.getmAdvertisements().getHeight()) + 10;
						int modifiedWidth = Integer.parseInt(instory_top.getmAdvertisements().getWidth()) + 20;

						articleAds_top.attr("width", String.valueOf(modifiedWidth));
						articleAds_top.attr("height", String.valueOf(modifiedHeight));
						articleAds_top.attr("style", "display:block;");

						// The object element embeds the ad URL and calls the page script's
						// onLoadframe when it loads.
						org.jsoup.nodes.Element ad_object = new org.jsoup.nodes.Element(Tag.valueOf("object"), "");
						ad_object.attr("width", String.valueOf(modifiedWidth));
						ad_object.attr("height", String.valueOf(modifiedHeight));
						ad_object.attr("onLoad", "onLoadframe(this)");

						ad_object.attr("data", instory_top.getmAdvertisements().getAd_url());

						articleAds_top.appendChild(ad_object);
					}
				}
			}

			if (SharedVariables.instory_middle) {
				Log.d("D","Ad Service Debug load in story ads MIDDLE");
				// The middle slot uses its own ad source and the placeholder id articleAds_mid,
				// but the same sizing and object markup.
				AdvertisementInStoryMiddle instory_middle = AdvertisementService.inStoryMiddle.get("instory_middle");
				if (doc.getElementById("articleAds_mid") != null) {
					Element articleAds_middle = doc.getElementById("articleAds_mid");

					int modifiedHeight = Integer.parseInt(instory_middle.getmAdvertisements().getHeight()) + 10;
					int modifiedWidth = Integer.parseInt(instory_middle.getmAdvertisements().getWidth()) + 20;

					articleAds_middle.attr("width", String.valueOf(modifiedWidth));
					articleAds_middle.attr("height", String.valueOf(modifiedHeight));
					articleAds_middle.attr("style", "display:block;");

					org.jsoup.nodes.Element ad_object = new org.jsoup.nodes.Element(Tag.valueOf("object"), "");
					ad_object.attr("width", String.valueOf(modifiedWidth));
					ad_object.attr("height", String.valueOf(modifiedHeight));
					ad_object.attr("onLoad", "onLoadframe(this)");

					ad_object.attr("data", instory_middle.getmAdvertisements().getAd_url());

					articleAds_middle.appendChild(ad_object);

				}
			}

			if (SharedVariables.instory_bottom) {
				Log.d("D","Ad Service Debug load in story ads BOTTOM");
				AdvertisementNativeBanner instory_bottom = AdvertisementService.nativeBanner.get("instory_bottom");

				if (useNative) {
					Log.d("D", "Ad Service Debug load in story ads BOTTOM load Native " + instory_bottom.getmAdvertisements().getAdUnitId());
				} else {
					if (doc.getElementById("articleAds_bot") != null) {
						Element articleAds_bottom = doc.getElementById("articleAds_bot");
						int modifiedHeight = Integer.parseInt(instory_bottom.getmAdvertisements().getHeight()) + 10;
						int modifiedWidth = Integer.parseInt(instory_bottom.getmAdvertisements().getWidth()) + 20;

						articleAds_bottom.attr("width", String.valueOf(modifiedWidth));
						articleAds_bottom.attr("height", String.valueOf(modifiedHeight));
						articleAds_bottom.attr("style", "display:block;");

						org.jsoup.nodes.Element ad_object = new org.jsoup.nodes.Element(Tag.valueOf("object"), "");
						ad_object.attr("width", String.valueOf(modifiedWidth));
						ad_object.attr("height", String.valueOf(modifiedHeight));
						ad_object.attr("onLoad", "onLoadframe(this)");

						ad_object.attr("data", instory_bottom.getmAdvertisements().getAd_url());

						articleAds_bottom.appendChild(ad_object);
					}
				}
			}
		}

		// Jsoup serialises a full document, so the head and content built by displayText come back
		// normalised into html, head and body elements.
		return doc.toString();
	}

	private void hideLayout(PullRefreshLayout wv){
		// Zero width and height hide the container while keeping it in the layout. Replacing the
		// params also drops any layout rules it had.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(0,0);
		wv.setLayoutParams(relParams);
	}

	private void showLayout(PullRefreshLayout wv){
		// -1 is MATCH_PARENT, so the container fills its parent in both directions.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(-1,-1);
		wv.setLayoutParams(relParams);
	}

	private class ArticleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
			return overrideUrlMethod(urlNewString);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires the inflated layout root to be a RelativeLayout.
		container.removeView((RelativeLayout) object);
	}

	void displayText(WebView currentWebView, Editorial thisEditorial, int position) {
		// Skips all work if this position is already loaded and its view has not been detached
		// since.
		if(!textWebViewAlreadyLoaded.get(position)) {
			if (customCss.equals(""))
				customCss = ArticleModeFunctions.getCustomArticleCSS();
			if (defaultArticleCSS.equals(""))
				defaultArticleCSS = ArticleModeFunctions.getDefaultArticleCSS();
			String htmlToUse = "";

			if (!Utils.isNetworkAvailable(mContext)) {
				Document toParse = Jsoup.parse(thisEditorial.getHtml());
				Elements img = toParse.select("img");
				img.remove();
			}
			try {
				// On phones with a network, the widest img whose width attribute is at least 200
				// is removed and replaced by a phone image block placed before the document.
				// Example: widths 150, 320 and 480 pick 480, while only 150 picks nothing and
				// leaves htmlToUse empty. Ties keep the first image because the comparison is
				// strict. A non-numeric width throws, is caught below, and the original HTML is
				// used.
				if (!Utils.isTablet(mContext)
						&& Utils.isNetworkAvailable(mContext)) {
					// On phones the widest image (at least 200px) is moved to the top of the article
					Document parsedDocument = Jsoup.parse(thisEditorial.getHtml());
					Elements el = parsedDocument.getElementsByTag("img");
					int biggestWidth = 0;
					Element elementToRemove = null;
					for (Element e : el) {
						if(!(e.attr("width").equals("")) && Integer.parseInt(e.attr("width")) > biggestWidth && Integer.parseInt(e.attr("width")) >= 200) {
							elementToRemove = e;
							biggestWidth = Integer.parseInt(e.attr("width"));
						}
					}

					if(elementToRemove != null) {
						String fullCaption = ArticleModeFunctions.getPhoneCaption(parsedDocument,
								elementToRemove.attr("src"),elementToRemove);
						String smallCaption;
						// The short caption is the first 30 characters, and the full caption is
						// passed alongside it.
						if (fullCaption.length() > 30) {
							smallCaption = fullCaption.substring(0, 30);
						} else
							smallCaption = fullCaption;
						String phoneImage = ArticleModeFunctions.getPhoneImage(mContext, elementToRemove.attr("src"), smallCaption, fullCaption, BASE_IMAGE_SIZE);
						elementToRemove.remove();
						htmlToUse = phoneImage + parsedDocument.html();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringBuilder htmlToLoadBuilder = new StringBuilder();
			htmlToLoadBuilder
					.append("<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script><style>")
					.append(defaultArticleCSS.trim()).append(customCss.trim())
					.append("</style></head>");
			// Uses the restructured phone HTML only when it was built; otherwise the stored
			// article HTML.
			if (!BrasaViaUtil.isTablet() && !htmlToUse.equals(""))
				htmlToLoadBuilder.append(htmlToUse);
			else
				htmlToLoadBuilder.append(thisEditorial.getHtml());
			htmlToLoadBuilder.append(ArticleMode.copyrightHTML);
			String htmlToLoad = htmlToLoadBuilder.toString();
			try {
				htmlToLoad = loadInStoryAds(currentWebView, htmlToLoad);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Highlighting applies to the page the reader opened with, or to any page when coming
			// from search, and only while results are to be shown. The lookahead skips a match
			// followed by a closing angle bracket before any opening one, which is text inside a
			// tag. Example: searching rio leaves the attribute in <p class='rio'> alone but wraps
			// the text Rio in a red anchor, keeping its case through $0.
			if ((ArticleMode.getInitialPosition() == position
					|| ArticleMode.getFromSearch())
					&& ArticleMode.getShowResult()) {
				// Highlight the last search term outside of tags
				htmlToLoad = htmlToLoad.replaceAll("(?i)("
						+ Pattern.quote(mPrefs.getString("lastSearch", ""))
						+ "(?![^<>]*>))", "<a style='color:red;'>$0</a>");
			}
			// Offline, every img tag is removed from the final HTML so the WebView does not
			// request images.
			if (!Utils.isNetworkAvailable(mContext))
				htmlToLoad = htmlToLoad.replaceAll("<img[^>]*>", "");

			currentWebView.getSettings().setDefaultTextEncodingName("utf-8");
			// Uses the about:blank base URL with explicit UTF-8. The loaded flag is set right
			// after the call, before the page has finished loading.
			currentWebView.loadDataWithBaseURL("about:blank", htmlToLoad,
					"text/html; charset=utf-8", "UTF-8", null);
			textWebViewAlreadyLoaded.put(position, true);
		}
	}

	void displayGraphic(final ProgressBar pgrLoading, final WebView currentWebView, final Editorial thisEditorial, final int position) {
		// Serialises a reduced copy of the editorial to JSON for the graphic template. If the copy
		// has boxes, it installs clients that show loading progress and serve images locally. The
		// position is marked loaded at the end even when there are no boxes or loading fails.
		if(!graphicWebViewAlreadyLoaded.get(position)) {
			// Copy only the fields needed by the graphic page
			Editorial thisEditorialStrippedHTML = new Editorial();
			thisEditorialStrippedHTML.setBoxes(thisEditorial.getBoxes());
			thisEditorialStrippedHTML.setIssue(thisEditorial.getIssue());
			thisEditorialStrippedHTML.setEdition(thisEditorial.getEdition());
			thisEditorialStrippedHTML.setFilename(thisEditorial.getFilename());
			thisEditorialStrippedHTML.setXmlId(thisEditorial.getXmlId());
			thisEditorialStrippedHTML.setPageId(thisEditorial.getPageId());
			Gson mGson = new Gson();
			String jsonObject = mGson.toJson(thisEditorialStrippedHTML);
			// boxes is read from the JSON tree. It is null when the editorial has no boxes, and
			// then nothing is loaded.
			JsonElement element = mGson.toJsonTree(thisEditorialStrippedHTML)
					.getAsJsonObject().get("boxes");
			if (element != null) {
				final Editorial finalThisEditorial = thisEditorial;
				final boolean isOnline = com.telsavio.gridview.app.module.verticals.util.Utils
						.isNetworkAvailable(mContext);
				// Quotes are stripped from the boxes JSON before parsing. Row 0 is passed with
				// every extraction, and the row chosen by the image URL is the box that is cut
				// out.
				final int[][] finalBoxes = ArticleUtility
						.getBoxToExtractBitmapFromPdf(element.toString()
								.replaceAll("[\"]", ""));
				// If parsing gives no boxes, no custom clients are installed, but the template is
				// still loaded below.
				if (finalBoxes != null) {
					currentWebView.setWebChromeClient(new WebChromeClient() {
						@Override
						public void onProgressChanged(WebView view, int newProgress) {
							super.onProgressChanged(view, newProgress);
							if (pgrLoading != null) {
								pgrLoading.setProgress(newProgress);
							}
						}
					});

					currentWebView.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageStarted(WebView view, String url,
												  Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
							if (pgrLoading != null) {
								pgrLoading.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							if (pgrLoading != null) {
								pgrLoading.setVisibility(View.GONE);
							}
						}

						// Serves images from local storage. GIF URLs are rendered from the issue's
						// PDF; JPG URLs come from a loose file, then from the issue's zip archive,
						// then, offline only, a 10x10 white placeholder. Any bitmap produced is
						// re-encoded as PNG, and when none is produced the default handling
						// fetches the URL.
						@Override
						public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
							WebResourceResponse response = null;
							if (!StringUtils.isStringNullOrEmpty(url)) {
								Bitmap bitmap = null;
								if (url.contains(".gif")) {
									FileInputStream fis = null;
									try {
										fis = new FileInputStream(
												mContext.getFilesDir() + "/newsmemvol/"
														+ finalThisEditorial.getEdition()
														+ "/"
														+ finalThisEditorial.getIssue()
														+ "/"
														+ finalThisEditorial.getFilename()
														+ "/pagetext.pdf");

										// Takes the number after the last underscore, cuts off the
										// 4-character extension and adds one to select the box
										// row. Example: page_4.gif gives 4 + 1 = 5, which is used
										// only if there are more than 5 rows.
										int counter = Integer.valueOf(url.substring(
												url.lastIndexOf("_") + 1,
												url.length() - 4)) + 1;
										if (finalBoxes.length > counter) { // gif
											int zoomFactor = 2;
											// The zoom is 2 times the rounded-up ratio of the
											// larger to the smaller of columns 1 and 3 of row 0.
											// Example: 600 and 200 give ceil(3.0) = 3, so the zoom
											// is 6.
											if (finalBoxes[0][1] > finalBoxes[0][3]) {
												zoomFactor *= (int) Math
														.ceil((float) finalBoxes[0][1]
																/ (float) finalBoxes[0][3]);
											} else {
												zoomFactor *= (int) Math
														.ceil((float) finalBoxes[0][3]
																/ (float) finalBoxes[0][1]);
											}
											PDF mPdf = new PDF(fis.getFD(), 2);
											bitmap = BitmapUtil
													.getBoxFromPdf(finalBoxes[counter],
															mPdf, finalBoxes[0], zoomFactor, 320);
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// The stream is closed in every outcome, including a
										// failed index parse or a PDF error.
										if (fis != null) {
											try {
												fis.close();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

								} else if (url.contains(".jpg") && mContext != null) {
									String basePath = mContext.getFilesDir()
											+ File.separator + "newsmemvol"
											+ File.separator
											+ finalThisEditorial.getEdition()
											+ File.separator
											+ finalThisEditorial.getIssue()
											+ File.separator
											+ finalThisEditorial.getFilename()
											+ File.separator;
									File localBitmap = new File(basePath + Uri.parse(url).getLastPathSegment());
									if (localBitmap.exists()) {
										bitmap = BitmapFactory.decodeFile(localBitmap
												.getPath());
									} else if (FileUtils.zipContainsFile(basePath
													+ "archive.zipgraph", Uri.parse(url)
													.getLastPathSegment())) {
										bitmap = BitmapUtil.readImageFromZip(basePath
												+ "archive.zipgraph", Uri.parse(url)
												.getLastPathSegment());
									} else if (!isOnline) {
										// Offline, a missing image becomes a small white bitmap
										// rather than falling through to a network request.
										bitmap = Bitmap.createBitmap(10, 10,
												Bitmap.Config.ARGB_8888);
										Canvas canvas = new Canvas(bitmap);
										canvas.drawColor(mContext.getResources().getColor(R.color.white));
									}
								}
								if (bitmap != null) {
									ByteArrayOutputStream bs = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
									InputStream is = new ByteArrayInputStream(bs.toByteArray());
									response = new WebResourceResponse("image/png", "UTF-8", is);
								}
							}
							// Falling back to the default lets the WebView handle other and
							// unresolved requests normally.
							if (response == null)
								response = super.shouldInterceptRequest(view, url);
							return response;
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							return overrideUrlMethod(url);
						}
					});
				}
				try {
					String server;
					// machineForHR takes precedence over machine as the server. A default protocol
					// is added and an optional subPath appended. The data directory joins baseUrl
					// with xpaper, or with pa1 when xpaper is absent, and stays empty without
					// baseUrl.
					if (PSetup.getInstance().has("machineForHR")){
						server = PSetup.getInstance().get("machineForHR");
					}else{
						server = PSetup.getInstance().get("machine");
					}
					server = StringUtils.addProtocolDefault(server)
							+ "/";
					String dataDirectory = "";
					if (PSetup.getInstance().has("subPath"))
						server += PSetup.getInstance().get("subPath") + "/";
					if (PSetup.getInstance().has("baseUrl")) {
						if (PSetup.getInstance().has("xpaper"))
							dataDirectory = PSetup.getInstance().get(
									"baseUrl")
									+ "/"
									+ PSetup.getInstance().get("xpaper");
						else
							dataDirectory = PSetup.getInstance().get(
									"baseUrl")
									+ "/"
									+ PSetup.getInstance().get("pa1");
					}
					String linksToAppend = ArticleModeFunctions
							.getLinks(thisEditorial.getHtml());
					// The template's ~INSERTELEMENT~, ~FILEPATH~ and ~SERVERNAME~ markers are
					// replaced, and the article's links from getLinks are placed before the
					// template.
					String graphicHTML = ApplicationUtils.readFileFromAssets("graphic.html", mContext);
					graphicHTML = graphicHTML.replace("~INSERTELEMENT~", jsonObject);
					graphicHTML = graphicHTML.replace("~FILEPATH~", dataDirectory);
					graphicHTML = graphicHTML.replace("~SERVERNAME~", server);
					// With a null base URL, the WebView uses about:blank as the base.
					currentWebView.loadDataWithBaseURL(null, linksToAppend
									+ graphicHTML, "text/html; charset=utf-8",
							"UTF-8", null);
				} catch (Exception e) {
					// A failure building or loading the template is only logged.
					e.printStackTrace();
				}
			}
			graphicWebViewAlreadyLoaded.put(position, true);
		}
	}

	private void openSecondIndex() {
		BrasaVia.getInstance().comingFromUpIndexButton = true;
		String section = BrasaVia.getInstance().getCurrentArticleSection();
		BrasaVia.getInstance().resizeFragments = true;
		String issue = BrasaVia.getInstance().prefs.getString("last_issue", "");
		String url = "local://openIndex?issue=" + issue + "&openSecondIndexInstead=1&sectionToOpen=" + section;
		BrasaVia.getInstance().openIndex(url);
	}

	/**
	 * Returns false for every gesture, so the detector consumes nothing; it only drives the
	 * double-tap listener.
	 */
	private class ArticleModeGestureDetector extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setPinchToZoom(final WebView wv,
								final Editorial editorial, final ScaleGestureDetector SGD,
								final GestureDetector DTGD) {
		// Feeds each event to both detectors. For editorial pages it then turns the change in
		// pinch span between consecutive events into a font change. Returning false leaves
		// scrolling and link taps to the WebView.
		wv.setOnTouchListener(new View.OnTouchListener() {
			private float lastScaleFactor = 0.1f;
			private float lastDistance = 0.0f;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SGD.onTouchEvent(event);
				DTGD.onTouchEvent(event);
				// getCurrentSpan is the distance between the fingers. lastDistance starts at 0, so
				// the first event yields a delta of 0.
				float currentDistance = SGD.getCurrentSpan();
				if (editorial.getType().equalsIgnoreCase("editorial")) {
					float delta = 0.0f;
					if (lastDistance != 0.0f)
						delta = currentDistance - lastDistance;
					Log.d("D", "SCALE DEBUG IN ARTICLE MODE WITH lastScaleFactor, lastDistance, type, delta,currentDistance = " + lastScaleFactor + " " + lastDistance + " "
							+ editorial.getType() + " " + delta + " " + currentDistance);
					Log.d("D", "SCALE DEBUG IN ARTICLE MODE CHECKING POINTER COUNT = " + event.getPointerCount());
					// Updated on every event, including single-finger ones, so the next delta is
					// measured from this span.
					lastDistance = currentDistance;
					// Small span changes with two or more fingers adjust the font size
					if (delta < 10.0f && delta > -10.0f && event.getPointerCount() >= 2) {
						fontSizeAfterPinch = (((WebView) v).getSettings()
								.getDefaultFontSize() + ((int) delta / 3));
						Log.d("D", "Sam Retouch fontSizeAfterPinch = "
								+ fontSizeAfterPinch + " mScaleFactor = " + mScaleFactor);
						((WebView) v).getSettings().setDefaultFontSize(
								(int) fontSizeAfterPinch);
						mPrefs.edit()
								.putInt("articleFontSize",
										(int) fontSizeAfterPinch)
								.apply();
						ArticleMode.isDirty = true;
						ArticleMode.fontSizeAfterPinch = fontSizeAfterPinch;
						lastScaleFactor = mScaleFactor;
						mPrefs.edit()
								.putFloat("lastScaleFactor", lastScaleFactor)
								.apply();
					}
				}
				return false;
			}
		});
		DTGD.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				return false;
			}

			// Restores the base font size on this view and in preferences, updates ArticleMode's
			// copy and sets its isDirty flag.
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				wv.getSettings().setDefaultFontSize(BASE_FONT_SIZE);
				fontSizeAfterPinch = (float) BASE_FONT_SIZE;
				ArticleMode.fontSizeAfterPinch = (float) BASE_FONT_SIZE;
				mPrefs.edit().putInt("articleFontSize", BASE_FONT_SIZE).apply();
				ArticleMode.isDirty = true;
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * Claims every navigation: each branch returns true, so the WebView itself never follows a
	 * link. The pdf or doc suffix is tested first, so such http links go to an external viewer
	 * even when the in-app browser is enabled.
	 */
	private boolean overrideUrlMethod(String urlNewString) {
		boolean returnValue = false;

		if (urlNewString.endsWith(".pdf") || urlNewString.endsWith(".doc")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(urlNewString));
			BrasaVia.getInstance().startActivity(browserIntent);
			BrasaVia.getInstance().overridePendingTransition(0,
					R.anim.left_to_right);
			returnValue = true;
		} else if (urlNewString.startsWith("mailto:")) {
			// Strips only the first mailto: and passes the rest as the single recipient.
			mContext.startActivity(Share.getEmailIntent(mContext, "", "",
					new String[] { urlNewString.replaceFirst("mailto:", "") }));
			returnValue = true;
		} else if (urlNewString.startsWith("openurl:")) {
			Log.d("D","urlDebugOpenUrl = " +urlNewString);
			String urlToOpen = urlNewString.replaceFirst("openurl:", "");
			// An openurl: with nothing after it opens nothing but is still consumed.
			if (!urlToOpen.equals("")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(urlToOpen));
				BrasaVia.getInstance().startActivity(browserIntent);
				BrasaVia.getInstance().overridePendingTransition(0,
						R.anim.left_to_right);
			}
			returnValue = true;
		} else if (urlNewString.startsWith("http")
				|| urlNewString.startsWith("https")) {
			// An openLinksInAppBrowser value of 1 opens the link in InAppBrowser. Any other value,
			// or none, hands it to an external app with a slide animation.
			if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))) {
				Intent openUrl = new Intent(mContext, InAppBrowser.class);
				SharedVariables.shouldSetTriggerFlag = false;
				openUrl.putExtra("URLTOLOAD", urlNewString);
				BrasaVia.getInstance().startActivity(openUrl);
			} else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
				BrasaVia.getInstance().startActivity(browserIntent);
				BrasaVia.getInstance().overridePendingTransition(0, R.anim.left_to_right);
				}
			returnValue = true;
		} else {
			// Local commands such as local://
			BrasaVia.getInstance().handleLocal(urlNewString);
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Applies the settings shared by both views. Zoom support and controls follow useBuiltInZoom,
	 * and the on-screen zoom buttons are always hidden. Wide viewport and overview mode apply only
	 * to graphic views when fitGraphicArticle is 1.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebview(WebView thisWebView, boolean useBuiltInZoom,
			boolean graphic) {
		// Remote debugging of WebView contents is switched on only for debuggable builds on KitKat
		// or later, where the API exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (thisWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		WebSettings settings = thisWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowContentAccess(true);
		settings.setSupportZoom(useBuiltInZoom);
		settings.setBuiltInZoomControls(useBuiltInZoom);
		settings.setDisplayZoomControls(false);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAllowFileAccess(true);
		if (graphic && "1".equals(PSetup.getInstance().get("fitGraphicArticle"))) {
			settings.setUseWideViewPort(true); // graphic article
			settings.setLoadWithOverviewMode(true);
		}
		thisWebView.setVerticalScrollBarEnabled(false);
		thisWebView.setHorizontalScrollBarEnabled(false);
	}
}
