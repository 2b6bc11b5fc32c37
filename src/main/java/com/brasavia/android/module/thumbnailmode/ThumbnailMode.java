/*
 * Shows the page thumbnails of the last opened issue as a fragment and lets the user jump to a
 * page by tapping one. onCreateView first loads the thumbnails from the pages database through
 * initVars and groups them into sections by the leading letters of their page strings. It then
 * picks one of two layouts: a sticky-header grid of page pairs, or a vertical stack of horizontal
 * scrollers with one per section. Both layouts scroll to the current page once laid out, and a tap
 * goes through closeThumbnailToPage, which updates the shared BrasaVia state and tells the page
 * script which page to show. If the inflated layout has a special-section WebView, it is set up
 * and loaded last.
 */
package com.brasavia.android.module.thumbnailmode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.BrasaViaWebChromeClient;
import com.brasavia.android.OptionPage;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.MultiPageViews;
import com.brasavia.android.module.object.PageThumbnail;
import com.brasavia.android.module.object.ThumbnailSections;
import com.brasavia.android.views.stickygrid.StickyGridHeadersBaseAdapterWrapper;
import com.brasavia.android.views.stickygrid.StickyGridHeadersGridView;
import com.brasavia.android.views.stickygrid.StickyGridHeadersNumColumnsListener;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ThumbnailMode extends Fragment {
	private Context mContext;
	/**
	 * Index of the page the reader is on, read from the arguments; both layouts scroll to it and
	 * initVars passes it to the thumbnail query.
	 */
	private int mCurrentPage;
	private ArrayList<PageThumbnail> mThumbnails;
	/**
	 * Built by initVars; in this class these sections only decide which layout onCreateView
	 * inflates.
	 */
	private ArrayList<ThumbnailSections> mThumbSections;
	/**
	 * Prefix for remote thumbnail URLs, built in initVars; it stays null if building it throws on
	 * first creation.
	 */
	private String mExternalBaseUrl;
	private AQuery mAQuery;
	/**
	 * Grid cells (page pairs and double trucks) in display order; set only in the grid branch,
	 * which is also the only caller of getPositionInGridView.
	 */
	private ArrayList<MultiPageViews> mMultiPageViews;

	SharedPreferences mPrefs;

	/**
	 * The fragment must be created here, because onCreateView reads the current page from this
	 * argument bundle and getArguments would otherwise return null.
	 */
	public static ThumbnailMode newInstance(int currentPage) {
		ThumbnailMode f = new ThumbnailMode();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("currentPage", currentPage);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		// Must come before initVars, which passes mCurrentPage to the database query.
		mCurrentPage = getArguments().getInt("currentPage");
		initVars();

		/** Choose the display mode **/
		String flaggedMode = mThumbSections.size() >= 2
				&& (mThumbSections.size() >= 3 || !(Utils
						.isTablet(getContext()))) ? "sectionScrollers"
				: "multiSections";
		View v = null;
		// The scroller layout is chosen for three or more sections, or for exactly two on a
		// non-tablet; no sections, one section, or two on a tablet use the grid. For example, two
		// sections on a phone give scrollers.
		switch (flaggedMode) {
		case "multiSections":
			v = inflater.inflate(R.layout.activity_thumbnails_multisections,
					container, false);
			final StickyGridHeadersGridView gridview = (StickyGridHeadersGridView) v
					.findViewById(R.id.thumbnailGridView);
			// When the grid settles its column count, it asks the adapter for the row count of
			// each section at that width; the cast assumes the wrapped adapter is the
			// thumbnailAdapterSections set below.
			gridview.setOnNumColumnsListener(new StickyGridHeadersNumColumnsListener() {

				@Override
				public void onNumberOfColumnsSetted(int numberOfColumns,
						StickyGridHeadersGridView stickyGridView,
						StickyGridHeadersBaseAdapterWrapper wrapper) {
					
					stickyGridView.setRow(((thumbnailAdapterSections)wrapper.getmDelegate()).getRowForSections(numberOfColumns));
				}
			});

			// Every grid row has a fixed height of 210 dp; applyDimension multiplies by the screen
			// density, so at density 2.0 each item is 420 px high.
			float itemHeightDp = 210;// in dp

			float itemHeightPixels = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, itemHeightDp, getContext()
							.getResources().getDisplayMetrics());

			gridview.setItemHeight((int) itemHeightPixels);

			// A fresh list rather than mThumbSections; getMultiPageViewsSections writes each
			// section's cell count into these objects before the adapter receives them.
			ArrayList<ThumbnailSections> thumbSections = getThumbnailSections(mThumbnails);

			mMultiPageViews = getMultiPageViewsSections(mThumbnails,
					thumbSections);
			Log.d("D", "thumbnailSpecialUrlDebug mMultiPageViews.size() before = "+mMultiPageViews.size());

			thumbnailAdapterSections thumbAdapterM = new thumbnailAdapterSections(
					mContext, thumbSections, mMultiPageViews);

			gridview.setAdapter(thumbAdapterM);

			// Note the view must first be displayed to use smoothScrollToPosition
			// method
			gridview.post(new Runnable() {
				@Override
				public void run() {

					// Converts the page index into the grid's page id by subtracting the double
					// trucks before it: mCurrentPage 5 with only doubleTrucks[2] set gives 6 - 1 =
					// 5. The loop reads indices 0 to mCurrentPage - 1, so the shared array must be
					// at least that long.
					int tempPage = mCurrentPage + 1;

					int amountOfDoubleTrucks = 0;

					for (int i = 0; i < tempPage - 1; i++) {

						if (BrasaVia.getInstance().doubleTrucks[i]) {

							amountOfDoubleTrucks++;
						}
					}

					tempPage = tempPage - amountOfDoubleTrucks;
					Log.d("D", "scrollToPositionDebug with tempPage = "
							+ tempPage);
					// getPositionInGridView returns 0 when no cell holds that page id, so the grid
					// then stays at its first cell.
					gridview.smoothScrollToPosition(getPositionInGridView(tempPage));
					gridview.setSelection(getPositionInGridView(tempPage));
				}
			});

			break;
		case "sectionScrollers":
			v = inflater.inflate(R.layout.activity_thumbnails_scrollers,
					container, false);

			ArrayList<ThumbnailSections> thumbSections2 = getThumbnailSections(mThumbnails);

			LinearLayout thumbnailContainer = (LinearLayout) v
					.findViewById(R.id.thumbnailSectionContainer);

			// One row per section in list order; each row is a titled horizontal scroller holding
			// that section's pages.
			for (int i = 0; i < thumbSections2.size(); i++) {

				View inflatedScroller = null;

				// Handles no section
				if (thumbSections2.get(i).getSectionName().equals("   ")) {

					// A section whose name is three spaces gets an empty placeholder row with no
					// thumbnails instead of a scroller.
					View tempEmpty = LayoutInflater
							.from(mContext)
							.inflate(R.layout.thumbnail_scroller_empty,
									thumbnailContainer, false);
					thumbnailContainer.addView(tempEmpty);
					continue;
				}

				inflatedScroller = LayoutInflater.from(mContext).inflate(
						R.layout.thumbnail_scroller, thumbnailContainer, false);

				TextView sectionText = (TextView) inflatedScroller
						.findViewById(R.id.thumbnailSectionLabel);

				sectionText.setText(thumbSections2.get(i).getSectionName());

				// The section's pages are every thumbnail whose page string shares section letters
				// with the section's first page string, the same rule getThumbnailSections used to
				// form the section.
				ArrayList<PageThumbnail> thumbnailsForCurrentScroller = getThumbnailsForSectionNew(
						thumbSections2.get(i).getmPageId(), mThumbnails);

				LinearLayout thumnailScrollerLinearLayout = (LinearLayout) inflatedScroller
						.findViewById(R.id.thumnailScrollerLinearLayout);

				for (int k = 0; k < thumbnailsForCurrentScroller.size(); k++) {

					final PageThumbnail currentThumbnail = thumbnailsForCurrentScroller
							.get(k);

					View thumbnailItem;

					if (currentThumbnail.getDoubleTruck()) {

						thumbnailItem = LayoutInflater
								.from(mContext)
								.inflate(R.layout.thumbnail_item_doubletruck,
										thumnailScrollerLinearLayout, false);

					} else {

						thumbnailItem = LayoutInflater.from(mContext).inflate(
								R.layout.thumnail_item,
								thumnailScrollerLinearLayout, false);
					}

					LinearLayout thumbnailItemBase = (LinearLayout) thumbnailItem
							.findViewById(R.id.thumbnailItemBase);

					LinearLayout.LayoutParams lp;

					DisplayMetrics metrics = getResources()
							.getDisplayMetrics();

					// A double truck gets a 200 by 200 dp cell, twice the 100 dp width of a single
					// page at the same 200 dp height; at density 1.5 that is 300 by 300 px against
					// 150 by 300 px.
					if (currentThumbnail.getDoubleTruck()) {

						Log.d("D", "Alex Thumbnails DOUBLE TRUCK");

						int doubleTruckPCalculationW = (int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
										200, metrics);

						int doubleTruckPCAlculationH = (int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
										200, metrics);

						lp = new LinearLayout.LayoutParams(
								doubleTruckPCalculationW, doubleTruckPCAlculationH);

					} else {

						int singleTruckCalculationW = (int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
										100, metrics);

						int singleTruckCAlculationH = (int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
										200, metrics);

						lp = new LinearLayout.LayoutParams(
								singleTruckCalculationW, singleTruckCAlculationH);
					}

					// The selected flag comes with each thumbnail from the database query; only
					// those items get the red background.
					if (currentThumbnail.getSelected()) {

						Log.d("D", "Alex Thumbnails item selected");
						thumbnailItemBase.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
					}

					thumbnailItemBase.setLayoutParams(lp);

					// Adding the Page as a reference and a Click Listener
					thumbnailItemBase.setTag(currentThumbnail.getPageId());
					// The page id tag set just above is what findViewWithTag matches after the
					// loop to find the current page's item, so it must hold the same value that
					// mCurrentPage is compared with.
					thumbnailItemBase.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							closeThumbnailToPage(currentThumbnail.getPageId());
						}
					});

					ImageView thumbnailItemImage = (ImageView) thumbnailItem
							.findViewById(R.id.thumbnailItemImage);

					// If file doesn't exist local load from Web
					if (FileUtils.exists(currentThumbnail.getlocalURL())) {
						// The local copy is used when that file exists; otherwise AQuery fetches
						// the remote URL.
						mAQuery.id(thumbnailItemImage).image((currentThumbnail.getlocalURL()));

					} else {
						mAQuery.id(thumbnailItemImage).image((currentThumbnail.getRemoteURL()));
					}

					TextView thumbnailItemText = (TextView) thumbnailItem
							.findViewById(R.id.thumbnailItemText);

					thumbnailItemText.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);

					// Setting the text, the shown page if any, otherwise the
					// page string
					if (currentThumbnail.getShownPage() != null
							&& !currentThumbnail.getShownPage().equals(""))
						thumbnailItemText
								.setText(currentThumbnail.getShownPage());
					else
						thumbnailItemText.setText(currentThumbnail
								.getPageString());

					if (currentThumbnail.getDoubleTruck()) {

						// For a double truck the second label shows the page after the shown page,
						// as computed by getNextShownPage; an empty result leaves that label as
						// inflated.
						String rightPage = SharedFunctions
								.getNextShownPage(currentThumbnail
										.getShownPage());

						if (!rightPage.equals("")) {

							TextView thumbnailItemText2 = (TextView) thumbnailItem
									.findViewById(R.id.thumbnailItemText2);

							thumbnailItemText2
									.setGravity(Gravity.CENTER_HORIZONTAL
											| Gravity.CENTER_VERTICAL);

							thumbnailItemText2.setText(rightPage);
						}
					}

					thumnailScrollerLinearLayout.addView(thumbnailItem);
				}

				thumbnailContainer.addView(inflatedScroller);
			}

			// Finds the current page's item by its tag; the casts below rely on the item's
			// grandparent being the section's HorizontalScrollView and that scroller's parent
			// being a LinearLayout.
			final LinearLayout thumbnailItemBase = (LinearLayout) v
					.findViewWithTag(mCurrentPage);

			if (thumbnailItemBase != null && thumbnailItemBase.getParent() != null) {

				final HorizontalScrollView scrollView = (HorizontalScrollView) thumbnailItemBase
						.getParent().getParent();

				if (scrollView != null) {

					final LinearLayout scrollerContainer = (LinearLayout) scrollView
							.getParent();

					// The scroll is posted because views have no positions until layout runs; read
					// earlier, getRight, getWidth and getTop are all zero.
					final NestedScrollView thumbnailScrollView = (NestedScrollView) v
							.findViewById(R.id.thumbnailScrollView);

					// scrolling to the current page
					scrollView.post(new Runnable() {
						public void run() {

							// getRight minus getWidth is the item's left edge, so the row scrolls
							// the item to its start; the vertical scroll then brings the section's
							// container to the top.
							scrollView.smoothScrollTo(
									thumbnailItemBase.getRight()
											- thumbnailItemBase.getWidth(), 0);

							if (scrollerContainer != null)
								thumbnailScrollView.smoothScrollTo(0,
										scrollerContainer.getTop());
						}
					});
				}
			}

			break;
		}

		// Either layout may carry the special-section WebView; a layout without one skips this
		// step.
		WebView wbvSpecialSection = (WebView) v
				.findViewById(R.id.wbvSpecialSection);

		if (wbvSpecialSection != null) {

			loadSpecialSection(wbvSpecialSection);
		}

		return v;
	}

	/**** Method used to know the equivalent position in the gridview
	 * 
	 * @param mCurrentPage The current page user is on
	 */
	private int getPositionInGridView(int mCurrentPage) {

		// Returns the index of the first cell whose left page, right page or double truck has this
		// page id, scanning in display order, and 0 when none matches. The parameter hides the
		// field, so the value compared is the adjusted id the caller passes. Pair cells have no
		// double truck and double-truck cells have no pair, so the exception from each absent
		// holder is caught and logged and the scan goes on.
		for (int i = 0; i < mMultiPageViews.size(); i++) {

            PageThumbnail holder1 = mMultiPageViews.get(i).getThumbnail1();
			PageThumbnail holder2 = mMultiPageViews.get(i).getThumbnail2();
			PageThumbnail holderDoubleTruck = mMultiPageViews.get(i).getThumbnailDoubleTruck();

			try {

				if (holder1.getPageId() == mCurrentPage) {

					Log.d("D", "Alex Thumbnail scroll to position 1 i = " + i);
					return i;
				}

			} catch (Exception ex) {

				Log.d("D", "Null Object");
			}

			try {

				if (holder2.getPageId() == mCurrentPage) {

					Log.d("D", "Alex Thumbnail scroll to position 2 i = " + i);
					return i;
				}

			} catch (Exception ex) {
				Log.d("D", "Null Object");
			}

			try {

				if (holderDoubleTruck.getPageId() == mCurrentPage) {

					Log.d("D", "Alex Thumbnail scroll to position 3 i = " + i);
					return i;
				}
			} catch (Exception ex) {
				Log.d("D", "Null Object");
			}
		}

		return 0;
	}

	/**
	 * Loads everything the view needs before a layout is chosen: preferences, the image loader,
	 * the pages database path and the thumbnail list.
	 */
	private void initVars() {
		// Inits values
		mContext = getActivity();

		mPrefs = mContext.getSharedPreferences("enter2", 0);
		mAQuery = new AQuery(mContext);

		DatabaseHandler mDatabaseHandler = new DatabaseHandler("");

		// The database path comes from the last issue and edition in preferences; an empty result
		// falls back to the path kept in SharedVariables.
		String currentPagesDbLocation = mDatabaseHandler.getCurrentPagesDb(
				mPrefs.getString("last_issue", ""),
				mPrefs.getString("last_edition", ""), false);

		if (currentPagesDbLocation.equals(""))
			currentPagesDbLocation = SharedVariables.mCurrentIssuePagesDbPath;

		Log.d("D", "Alex Thumbnails 2 = currentPagesDbLocation ="
				+ currentPagesDbLocation);

		mDatabaseHandler.setPath(currentPagesDbLocation);

		// Points the shared base directory at the app's files directory, ending in a separator.
		SharedVariables.baseFileDir = mContext.getFilesDir().getAbsolutePath()
				+ File.separator;

		try {

			String siteDomain = SharedFunctions.getServerName(mContext);

			String baseUrl = PSetup.getInstance().get("baseUrl");
			String paperName = PSetup.getInstance().get("xpaper");

			// Joins the domain (given a default protocol by addProtocolDefault), baseUrl, a slash,
			// the paper name, a slash and the last issue. If any step throws, the trace is printed
			// and mExternalBaseUrl keeps its earlier value.
			mExternalBaseUrl = StringUtils.addProtocolDefault(siteDomain)
					.concat(baseUrl).concat("/").concat(paperName).concat("/")
					.concat(mPrefs.getString("last_issue", ""));

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		// Get pages (local and Remote)
		mThumbnails = mDatabaseHandler.getThumbnails(currentPagesDbLocation,
				mExternalBaseUrl, mCurrentPage);

		// Kept only to choose the layout; onCreateView builds its own section lists from
		// mThumbnails.
		mThumbSections = getThumbnailSections(mThumbnails);
	}

	/** Method to get sections in the Page Thumbnail object
	 * 
	 * @param thumbnails ArrayList of the Page Thumbnails **/
	private ArrayList<ThumbnailSections> getThumbnailSections(
			ArrayList<PageThumbnail> thumbnails) {


		Log.d("D", "THUMBNAIL SECTION DEBUG");

		ArrayList<ThumbnailSections> toRet = new ArrayList<ThumbnailSections>();
		String LastPage = "";
		int iterCount = 0;

		// Starts a new section at each thumbnail whose page string does not share section letters
		// with the previous one; the first thumbnail always starts one because an empty LastPage
		// never matches. Each section is named after its first thumbnail's section name. Example:
		// page strings A1, A2, B1, B2, B3 give two sections, first pages A1 with 2 pages and B1
		// with 3.
		for (int i = 0; i < thumbnails.size(); i++) {

			PageThumbnail currentThumbnail = thumbnails.get(i);

			String CurrentCategory = currentThumbnail.getSectionName();

			String CurrentPage = currentThumbnail.getPageString();

			if (!shareSameSectionLetter(LastPage, CurrentPage)) {

				LastPage = CurrentPage;

				// Counts across the whole list, not only the run that follows: page strings A1,
				// B1, A2 give three sections, and both A sections count 2.
				for (int k = 0; k < thumbnails.size(); k++) {

					PageThumbnail iterThumbnail = thumbnails.get(k);

					if (shareSameSectionLetter(LastPage,
							iterThumbnail.getPageString())) {

						iterCount++;
					}
				}

				ThumbnailSections thumbNailSectionToAdd = new ThumbnailSections(
						CurrentCategory, iterCount);

				thumbNailSectionToAdd.setmPageId(LastPage);

				toRet.add(thumbNailSectionToAdd);
				// Reset so the next section's count starts from zero.
				iterCount = 0;
			}

			LastPage = CurrentPage;
		}

		return toRet;
	}

	/**
	 * Decides whether two page strings belong to the same section by their letters. An empty last
	 * string never matches. When both are non-empty, their first characters can decide early: two
	 * non-letters match, so purely numeric pages such as 1 and 12 form one section, and a letter
	 * against a non-letter does not. Otherwise characters are compared up to the shorter length:
	 * differing letters, or a letter facing a non-letter, mean no match, and two non-letters are
	 * skipped. So A1 and A12 match, A1 and B1 do not, and AB1 and A1 do not because B faces 1.
	 */
	private boolean shareSameSectionLetter(String last, String current) {

		try {

			if (last.equals("")) {

				return false;

			} else if (last.length() > 0 && current.length() > 0) {

				char lastChar = last.charAt(0);

				char currentChar = current.charAt(0);

				if (!Character.isLetter(lastChar)
						&& !Character.isLetter(currentChar)) {

					Log.d("D", "shareSameSectionLetterDebug return true");
					return true;

				} else if (Character.isLetter(lastChar)
						&& !Character.isLetter(currentChar)) {

					Log.d("D", "shareSameSectionLetterDebug return false");
					return false;

				} else if (!Character.isLetter(lastChar)
						&& Character.isLetter(currentChar)) {

					Log.d("D", "shareSameSectionLetterDebug return false");
					return false;
				}
			}

			int lastLength = last.length();
			int currentLength = current.length();

			int lengthToUse = lastLength > currentLength ? currentLength
					: lastLength;

			for (int i = 0; i < lengthToUse; i++) {

				char lastChar = last.charAt(i);

				char currentChar = current.charAt(i);

				Log.d("D",
						"shareSameSectionLetterDebug - last = " + last
								+ " | current = " + current + " | lastChar = "
								+ lastChar + " | currentChar = " + currentChar);

				if (Character.isLetter(lastChar)
						&& Character.isLetter(currentChar)
						&& lastChar != currentChar) {

					Log.d("D", "shareSameSectionLetterDebug return false");
					return false;

				} else if (Character.isLetter(lastChar)
						&& !Character.isLetter(currentChar)) {

					Log.d("D", "shareSameSectionLetterDebug return false");
					return false;

				} else if (!Character.isLetter(lastChar)
						&& Character.isLetter(currentChar)) {

					Log.d("D", "shareSameSectionLetterDebug return false");
					return false;
				}
			}

		} catch (Exception ex) {

			// Any exception, such as one from a null string, counts as a match.
			Log.d("D", "shareSameSectionLetterDebug error return true");
			return true;
		}

		// Reaching this point means the compared prefix had no mismatch; a non-empty last string
		// with an empty current string also ends here and matches.
		Log.d("D", "shareSameSectionLetterDebug end return true");

		return true;
	}

	/**** Method used to know the pages corresponding to a section
	 * 
	 * @param pageId The ID of the primary page for thumbnails to get
	 * @param thumbnails ArrayList of the thumnails of every pages (In order of pages)
	 */
	private ArrayList<PageThumbnail> getThumbnailsForSectionNew(String pageId,
			ArrayList<PageThumbnail> thumbnails) {
		// Returns, in list order, every thumbnail whose page string shares section letters with
		// pageId, scanning the whole list, so matching pages outside the section's first run are
		// included. pageId is trimmed only for the log line; the comparison uses it as given.
		ArrayList<PageThumbnail> toRet = new ArrayList<PageThumbnail>();

		for (int i = 0; i < thumbnails.size(); i++) {

			Log.d("D", "getThumbnailsForSectionNew - pageId = " + pageId.trim()
					+ "| length = " + pageId.trim().length()
					+ " | thumbnails.get(i).getPageString() = "
					+ thumbnails.get(i).getPageString());

			if (shareSameSectionLetter(pageId, thumbnails.get(i)
					.getPageString())) {

				toRet.add(thumbnails.get(i));
			}
		}

		return toRet;
	}

	/*** Method to get the page pairs and double truck pages of each section
	 * 
	 * @param mThumbnails The thumbnails of the issue
	 * @param thumbSections The ArrayList of sections of the issue
	 */
	private ArrayList<MultiPageViews> getMultiPageViewsSections(
			ArrayList<PageThumbnail> mThumbnails, ArrayList<ThumbnailSections> thumbSections) {
		// Builds the grid's cells section by section. A blank thumbnail goes before each section's
		// pages, so the first real page becomes the right half of the first pair. Walking on, two
		// consecutive single pages share a cell, a single page followed by a double truck or
		// ending the section is paired with a blank, and a double truck takes a cell alone.
		// Example: pages P1, P2, double truck D and P3 give cells (blank, P1), (P2, blank), (D),
		// (P3, blank), and 4 is stored as that section's count.
		ArrayList<MultiPageViews> toRet = new ArrayList<MultiPageViews>();


		for (int i = 0; i < thumbSections.size(); i++) {

			int multiPageViewsPerSection = 0;

			String currentSectionName = thumbSections.get(i).getSectionName();

			String currentPageId = thumbSections.get(i).getmPageId();

			ArrayList<PageThumbnail> currentTumbnailsForSection = getThumbnailsForSectionNew(
					currentPageId, mThumbnails);

			// The blank goes into the filtered list returned for this section only, not into the
			// thumbnail list passed in.
			currentTumbnailsForSection.add(0, new PageThumbnail("", "", "", "",
					0, false, false));

			for (int k = 0; k < currentTumbnailsForSection.size(); k++) {

				PageThumbnail holderPageThumbNail1 = currentTumbnailsForSection
						.get(k);

				// If pair to do
				if (!holderPageThumbNail1.getDoubleTruck()) {

					if ((k + 1) < currentTumbnailsForSection.size()) {

						PageThumbnail holderPageThumbNail2 = currentTumbnailsForSection
								.get(k + 1);

						if (!holderPageThumbNail2.getDoubleTruck()) {

							Log.d("D", "Alex Thumbnail multiSectionDebug multiSectionDebug 1 Add in holderPageThumbNail1 = "+holderPageThumbNail1.getShownPage()+ " holderPageThumbNail2 = "+holderPageThumbNail2.getShownPage());

							toRet.add(new MultiPageViews(holderPageThumbNail1,
									holderPageThumbNail2, null, false, currentSectionName));

							// Skips the second page, which this cell has already used.
							k++;
							multiPageViewsPerSection++;
						} else {

							Log.d("D", "Alex Thumbnail multiSectionDebug multiSectionDebug 2 Should Not Happen");
							toRet.add(new MultiPageViews(holderPageThumbNail1,
									new PageThumbnail("", "", "", "", 0, false,
											false), null, false, currentSectionName));
							multiPageViewsPerSection++;

						}
					} else {

						Log.d("D", "Alex Thumbnail multiSectionDebug multiSectionDebug 3 Last Page of the Section "+holderPageThumbNail1.getShownPage());

						toRet.add(new MultiPageViews(holderPageThumbNail1,
								new PageThumbnail("", "", "", "", 0, false,
										false), null, false, currentSectionName));
						multiPageViewsPerSection++;

					}

				} else if (holderPageThumbNail1.getDoubleTruck()) {

					Log.d("D", "Alex Thumbnail multiSectionDebug multiSectionDebug 4 Double Truck");
					toRet.add(new MultiPageViews(null, null,
							holderPageThumbNail1, true, currentSectionName));
					multiPageViewsPerSection++;

				}
			}

			// The count is written into the section objects passed in, which the grid adapter
			// receives together with these cells.
			thumbSections.get(i).setNumberMulitPageViewsPerSection(
					multiPageViewsPerSection);
		}

		return toRet;
	}

	/**
	 * Leaves thumbnail mode for the tapped page. On the UI thread it flags fragment resizing, then
	 * either opens the index at the page's section, when openIndexAfterThumbnailClosing is set, or
	 * returns to browse mode. The two script calls that follow, switching the page's button icon
	 * and scrolling to Page, are sent in both cases.
	 */
	public void closeThumbnailToPage(final int Page) {
		Log.d("D", "Alex Thumbnail close 2 Page = " + Page);

		BrasaVia.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				BrasaVia.getInstance().resizeFragments = true;

				if (BrasaVia.getInstance().openIndexAfterThumbnailClosing) {

					BrasaVia.getInstance().currentState = BrasaVia.CurrentState.ARTICLE;
					BrasaVia.getInstance().changeButtonIcon();

					BrasaVia.getInstance().resizeFragments("open", false);

					String issue = BrasaVia.getInstance().prefs
							.getString("last_issue", "");

					// The section is looked up under the key "0," followed by the page number, so
					// page 12 uses "0,12".
					String section = SharedVariables.editorialsHash.get(
							"0," + Page).getSection();

					// Asks openIndex to open the second index at that section of the last issue.
					String url = "local://openIndex?issue=" + issue
							+ "&openSecondIndexInstead=1" + "&sectionToOpen="
							+ section;

					BrasaVia.getInstance().openIndex(url);

				} else {

					BrasaVia.getInstance().currentState = BrasaVia.CurrentState.BROWSE;
					BrasaVia.getInstance().changeButtonIcon();

					BrasaVia.getInstance().resizeFragments("close", false);
				}
			}
		});

		BrasaVia.executeJavascript("changeButtonIcon(\"graphic\");");

		BrasaVia.executeJavascript("xcj_scrollToPageS(" + Page + ");");
	}

	/**
	 * Configures a WebView for the special section: scripts, script-opened windows, database and
	 * DOM storage and file access are turned on, and scrollbars are hidden.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setupWebview(WebView w) {

		WebSettings webViewSettings = w.getSettings();

		webViewSettings.setJavaScriptEnabled(true);

		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webViewSettings.setDatabaseEnabled(true);

		webViewSettings.setDomStorageEnabled(true);

		webViewSettings.setAllowFileAccess(true);

		// Web contents debugging is turned on only on API 19 and later and only when the app is
		// built debuggable; the setting is static and applies to every WebView in the process.
		if (Build.VERSION.SDK_INT >= 19
				&& (w.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);

		}

		webViewSettings.setAppCacheEnabled(true);

		// With LOAD_NO_CACHE, pages are fetched from the network even though the app cache is
		// enabled above.
		webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		w.setVerticalScrollBarEnabled(false);

		w.setHorizontalScrollBarEnabled(false);

	}

	/** Method to load the special url in a webview
	 * 
	 * @param webview The webview to load the special url in
	 */
	private void loadSpecialSection(WebView webview) {

		// Shows the WebView and loads the special index URL for "0" into it; the client installed
		// here sends its links out of the WebView.
		setupWebview(webview);

		webview.setWebChromeClient(new BrasaViaWebChromeClient());

		webview.setVisibility(View.VISIBLE);

		webview.setWebViewClient(new WebViewClient() {
			// Local urls are dispatched, http urls are opened in the browser
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {

				try {

					// Local URLs go to the OptionPage dispatcher, and http or https links go to
					// handleLocal as an xc_openBrowser request; both return true so the WebView
					// does not navigate. Other schemes, or an exception, return false and the
					// WebView loads the URL itself.
					if (url.startsWith("local")) {

						OptionPage.HandleLocalUrl.dispatch(webview, url);
						return true;

					} else if (url.startsWith("http")) {
						try {
							// Decoding first keeps an already encoded URL from being encoded twice
							// before it travels as the url parameter of the local request. If
							// either step throws, the trace is printed and the URL goes on as far
							// as it got.
							url = URLDecoder.decode(url, "UTF-8");
							url = URLEncoder.encode(url, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}

						String localUrl = "local://xc_openBrowser?url=" + url;
						BrasaVia.getInstance().handleLocal(localUrl);
						return true;
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				return false;
			}

			// Overriden method to send the webview height
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("D", "thumbnailSpecialUrlDebug IN ADAPTER ON PAGE FINISHED ");
				// Runs script in the loaded page that calls MyApp.resize with the height of the
				// document body.
				view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Hides webview when error occurs
				view.setVisibility(View.GONE);
			}

		});

		webview.loadUrl(BrasaVia.getInstance().getIndexSpecialUrl("0"));
	}
}
