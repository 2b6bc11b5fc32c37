/*
 * Reads an issue's SQLite content database (tables pages, articles and issues) and a top-level
 * catalogue database of issues, and turns the rows into Page, Editorial, IndexItem and
 * PageThumbnail objects or plain strings. Most query methods open a read-only connection on the
 * stored path, walk a cursor column by column, and close the connection before returning. Many
 * methods also reset or fill lists in SharedVariables, so call order matters: getEditorials
 * rebuilds the page list through getPageObjects and empties the index items that getIndexItems
 * later appends to. Several methods replace an empty path with
 * SharedVariables.mCurrentIssuePagesDbPath, and that replacement stays on the handler for later
 * calls.
 */
package com.brasavia.android.module.database;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.object.ArticleModeFunctions;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.IndexItem;
import com.brasavia.android.module.object.Page;
import com.brasavia.android.module.object.PageThumbnail;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Holds nothing but a database path; every other result goes into a return value or into
 * SharedVariables, so two handlers on different paths still overwrite the same shared lists.
 */
public class DatabaseHandler {

	/**
	 * File path of the issue database that the instance methods open. Some methods substitute the
	 * shared current-issue path when this is empty, through setPath or direct assignment, and the
	 * change persists; the others open whatever is stored, with no fallback.
	 */
	private String path;

	/**
	 * Looks the name up in sqlite_master, which also lists the indexes and triggers of a table
	 * under the same tbl_name, so any matching row means the table exists. Opens the stored path
	 * as it is, without the empty-path fallback.
	 */
	public boolean isTableExists(String tableName) {
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		Cursor cursor = currentDatabase.rawQuery(query,
				new String[] { String.valueOf(tableName) });
		if (cursor != null) {
			// DISTINCT folds the rows of a table and its indexes into one, so the count is either
			// 0 or 1 here.
			if (cursor.getCount() > 0) {
				cursor.close();
				currentDatabase.close();
				return true;
			}
			cursor.close();
		}
		currentDatabase.close();
		return false;
	}

	public DatabaseHandler(String newPath) {
		this.path = newPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Rebuilds SharedVariables.allPages from the pages table and returns that same shared list
	 * rather than a copy. Each row becomes one Page; a row whose type is 1 or 3 also produces a
	 * second Page for the other half of the spread, so the list can hold more entries than the
	 * table has rows.
	 */
	public ArrayList<Page> getPageObjects() {
		int pageId;
		// One-based display position, raised once per row and once more per spread partner.
		// Example: rows with types 0, 1, 0 get positions 1, then 2 with its partner at 3, then 4.
		int pageDisplayed = 0;
		int doubleTruck;
		String edition;
		String fileName;
		String pageTitle;
		String shownPage;
		String pageSection;
		// Replaced before the database is opened, so a failure while opening leaves an empty list
		// rather than the previous issue's pages.
		SharedVariables.allPages = new ArrayList<>();
		if (path.equals("")) {
			setPath(SharedVariables.mCurrentIssuePagesDbPath);
		}
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		// The pageId order fixes the display order: position n is the n-th page counting every
		// earlier spread partner.
		final String SELECT_PAGE_QUERY = "select * from pages order by pageId asc";
		Cursor topCursor = currentDatabase.rawQuery(SELECT_PAGE_QUERY, null);

		// An empty table makes moveToFirst false, and the freshly emptied shared list is returned.
		if (topCursor.moveToFirst()) {
			final int PAGE_ID_COLUMN_INDEX = topCursor
					.getColumnIndex("pageId");
			final int TYPE_COLUMN_INDEX = topCursor
					.getColumnIndex("type");
			final int EDITION_ID_COLUMN_INDEX = topCursor
					.getColumnIndex("edition");
			final int FILE_NAME_COLUMN_INDEX = topCursor
					.getColumnIndex("filename");
			final int PAGE_COLUMN_INDEX = topCursor
					.getColumnIndex("page");
			final int SHOWN_PAGE_COLUMN_INDEX = topCursor
					.getColumnIndex("shownpage");
			final int SECTION_COLUMN_INDEX = topCursor
					.getColumnIndex("section");
			// Every value is reset per row, so a column missing from the result set leaves a
			// default (0 or an empty string) instead of carrying over the previous row's value.
			do {
				pageId = 0;
				pageDisplayed++;
				doubleTruck = 0;
				edition = "";
				fileName = "";
				pageTitle = "";
				shownPage = "";
				pageSection = "";
				Page thisPage = new Page();
				// getColumnIndex gives -1 when the result has no such column; the empty branch
				// then keeps the default.
				if (PAGE_ID_COLUMN_INDEX == -1) {

				} else {
					pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
				}
				if (TYPE_COLUMN_INDEX == -1) {

				} else {
					doubleTruck = topCursor.getInt(TYPE_COLUMN_INDEX);
				}
				if (EDITION_ID_COLUMN_INDEX == -1) {

				} else {
					edition = topCursor.getString(EDITION_ID_COLUMN_INDEX);
				}
				if (FILE_NAME_COLUMN_INDEX == -1) {

				} else {
					fileName = topCursor.getString(FILE_NAME_COLUMN_INDEX);
				}
				if (PAGE_COLUMN_INDEX == -1) {

				} else {
					pageTitle = topCursor.getString(PAGE_COLUMN_INDEX);
				}
				if (SHOWN_PAGE_COLUMN_INDEX == -1) {

				} else {
					shownPage = topCursor.getString(SHOWN_PAGE_COLUMN_INDEX);
				}
				if (SECTION_COLUMN_INDEX == -1) {

				} else {
					pageSection = topCursor.getString(SECTION_COLUMN_INDEX);
				}

				thisPage.setPageId(pageId);
				thisPage.setPageDisplayed(pageDisplayed);
				thisPage.setDoubleTruck(doubleTruck);
				thisPage.setEdition(edition);
				thisPage.setFilename(fileName);
				thisPage.setPageString(pageTitle);
				// The shown page is stored in normalized form, and the spread partner's label
				// below is derived from this stored value.
				thisPage.setShownPage(SharedFunctions
						.normalizePage(shownPage));
				thisPage.setSection(pageSection);

				// The page is added before the spread check and the list keeps a reference to it,
				// so the setDoubleTruck(0) further down also changes the entry already in the
				// list.
				SharedVariables.allPages.add(thisPage);

				// Types 1 and 3 take two display positions. The partner Page receives only its
				// position and a derived shown page; every other field keeps the Page defaults.
				if (doubleTruck == 1 || doubleTruck == 3) {
					pageDisplayed++;
					Page otherSideOfDoubleTruck = new Page();
					// Partner label: an integer label is raised by one, anything else gets "b"
					// appended. Example: "4" becomes "5", "A4" becomes "A4b". A null value skips
					// both and is handed on to normalizePage as null.
					String doubleTruckRenamer = SharedFunctions
							.normalizePage(thisPage.getShownPage());
					if (null != doubleTruckRenamer) {
						if (StringUtils.isInt(doubleTruckRenamer)) {
							int nextPage = Integer.parseInt(doubleTruckRenamer);
							nextPage = nextPage + 1;
							doubleTruckRenamer = Integer.toString(nextPage);
						} else {
							doubleTruckRenamer = doubleTruckRenamer
									.concat("b");
						}
					}
					otherSideOfDoubleTruck.setPageDisplayed(pageDisplayed);
					otherSideOfDoubleTruck.setShownPage(SharedFunctions
							.normalizePage(doubleTruckRenamer));

					// Of these setters only setDoubleTruck(0) changes a value, so after this the
					// first half reads as an ordinary single page.
					thisPage.setPageId(pageId);
					thisPage.setDoubleTruck(0);
					thisPage.setEdition(edition);
					thisPage.setFilename(fileName);
					thisPage.setSection(pageSection);
					thisPage.setPageString(pageTitle);

					// Added right after its first half, so list order keeps matching display
					// position.
					SharedVariables.allPages.add(otherSideOfDoubleTruck);

				}
			} while (topCursor.moveToNext());
		}
		currentDatabase.close();
		topCursor.close();
		return SharedVariables.allPages;
	}

	/**
	 * Looks for the given issue's index page (filename 'index', type 'IX', with empty page and
	 * section) that carries an html article. When one is found, its html goes to
	 * SharedVariables.customIndexHTML, the customIndex preference is set to true and
	 * customIndex.html is written to local storage; when none is found nothing is changed, so a
	 * flag set for an earlier issue stays true.
	 */
	public void checkIfCustomIndex(String thisIssue) {
		String html;
		if (path.equals("")) {
			setPath(SharedVariables.mCurrentIssuePagesDbPath);
		}
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		// issues is joined through issueId, so only the index page of the issue with this name
		// matches, and LIMIT 1 caps the result at one row.
		String SELECT_PAGE_QUERY = "SELECT pages.pageId, articles.html            FROM articles, pages, issues             WHERE articles.pageId = pages.pageId             AND articles.type = 'html'             AND issues.issueId = pages.issueId             AND issues.issue = ?"
				+ "            AND pages.filename='index'            AND pages.type = 'IX'             AND pages.page = ''             AND pages.section = ''            LIMIT 1;";
		Cursor topCursor = currentDatabase.rawQuery(SELECT_PAGE_QUERY,
				new String[] { String.valueOf(thisIssue) });

		// No matching index page: the shared html, the preference and the file are all left
		// untouched.
		if (topCursor.moveToFirst()) {
			final int HTML_COLUMN_INDEX = topCursor
					.getColumnIndex("html");
			// Because of LIMIT 1 the loop runs once; without the limit the last row's html would
			// be kept.
			do {
				if (HTML_COLUMN_INDEX == -1) {
					html = "";
				} else {
					html = topCursor.getString(HTML_COLUMN_INDEX);
				}
			} while (topCursor.moveToNext());
			SharedVariables.customIndexHTML = html;
			// apply() updates the in-memory preferences at once and writes them to disk in the
			// background.
			BrasaVia.getInstance().prefs.edit()
					.putBoolean("customIndex", true).apply();
			Log.d("D",
					"indexSpecialUrlDebug in containsCustomIndex.database with containsCustomIndex = true");

			String baseDirectory = BrasaVia.getInstance().localStorage;
			String fileName = "customIndex.html";
			// Only used for the log line; the write below receives the file name and the directory
			// separately.
			String finalFile = baseDirectory.concat("/").concat(fileName);
			Log.d("D",
					"customIndexDebug generating customIndex.html at location "
							+ finalFile);

			// The written page is a head with the default article CSS, then the stored index html,
			// then the iframe and function definitions from ArticleModeFunctions, in that order.
			BrasaVia.getInstance().generateNoteinDirectory(
					fileName,
					"<head><style>"
							+ ArticleModeFunctions.getDefaultArticleCSS()
							+ "</style></head>"
							+ SharedVariables.customIndexHTML
							+ ArticleModeFunctions
									.getCustomIndexIframeDefinition()
							+ ArticleModeFunctions
									.getCustomIndexFunctionDefinition(),
					baseDirectory);

		}
		currentDatabase.close();
		topCursor.close();

	}

	/**
	 * LIMIT 0 returns no rows while the cursor still reports the column names, so existence is
	 * read from the header alone. SQLite placeholders cannot stand for a table name, so it goes
	 * into the text. Any exception, such as a missing table, gives false, and the finally block
	 * closes cursor and database on every path, the early returns included. Uses the stored path
	 * without fallback.
	 */
	public boolean checkIfColumnExist(String columnName, String tableUsed) {
		Cursor mCursor = null;
		SQLiteDatabase currentDatabase = null;
		try {
			currentDatabase = SQLiteDatabase.openDatabase(path,
					null, SQLiteDatabase.OPEN_READONLY);
			String s = "SELECT * FROM " + tableUsed + " LIMIT 0";
			mCursor = currentDatabase.rawQuery(s, null);
			if (mCursor != null) {
				int colIndex = mCursor.getColumnIndex(columnName);
				if (colIndex != -1)
					return true;
				else
					return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (mCursor != null)
				mCursor.close();
			if (currentDatabase != null)
				currentDatabase.close();
		}
		return false;
	}

	/**
	 * Loads every article together with its page and issue fields and sorts each one into the
	 * shared editorial lists. Before querying it rebuilds SharedVariables.allPages through
	 * getPageObjects and empties allIndexItems. The returned list holds the same objects that are
	 * put into allEditorials.
	 */
	public ArrayList<Editorial> getEditorials() {
		int pageId;
		int xmlId;
		String title;
		String html;
		String type;
		int doubleTruck;
		String boxes;
		String issue;
		String edition;
		String filename;
		String page;
		String editionName = "";
		String section;
		String shownPage;
		String inc = "";
		String incOrder = "";
		SharedVariables.allIndexItems = new ArrayList<>();
		if (path.equals("")) {
			setPath(SharedVariables.mCurrentIssuePagesDbPath);
		}
		SharedVariables.allPages = new ArrayList<>();
		getPageObjects();
		Log.d("D",
				"PATH DEBUG SETTING PATH HERE 5 MAKING QUERY FOR ARTICLES WITH PATH = "
						+ path);
		ArrayList<Editorial> toReturn = new ArrayList<>();
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		// The pages table may lack a shownpage column, and naming a missing column would make the
		// query fail, so the select list is chosen from checkIfShownPage.
		boolean shownpagelol = checkIfShownPage(currentDatabase);
		// The same applies to articles.inc: it is added to both the select list and the ORDER BY
		// only when the column exists. Example: with it, the articles of one page sort by inc and
		// then xmlId; without it, by xmlId alone.
		boolean hasIncrement = checkIfColumnExist("inc", "articles");
		if (hasIncrement) {
			inc = "articles.inc, ";
		}
		if (hasIncrement) {
			incOrder = "articles.inc ASC, ";
		}
		String SELECT_PAGE_QUERY;
		if (shownpagelol) {
			// The aliases let the cursor tell pages.edition (editionName) and pages.type
			// (doubletruck) apart from issues.paper and articles.type, which keep their plain
			// names.
			SELECT_PAGE_QUERY = "SELECT pages.shownpage, pages.edition as editionName, articles.pageId, articles.title, articles.html, articles.type, pages.type as doubletruck, articles.boxes, articles.xmlId, "
					+ inc
					+ " pages.filename, issues.issue,issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE articles.pageId = pages.pageId ORDER BY pages.page ASC, "
					+ incOrder
					+ " articles.xmlId ASC ;";
		} else {
			SELECT_PAGE_QUERY = "SELECT pages.edition as editionName, articles.pageId, articles.title, articles.html, articles.type, pages.type as doubletruck, articles.boxes, articles.xmlId, "
					+ inc
					+ " pages.filename, issues.issue,issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE articles.pageId = pages.pageId ORDER BY pages.page ASC, "
					+ incOrder
					+ " articles.xmlId ASC ;";
		}

		Cursor topCursor = currentDatabase.rawQuery(SELECT_PAGE_QUERY, null);

		// These collections are reset before the rows are read, so an empty result leaves all of
		// them empty.
		SharedVariables.allEditorials = new ArrayList<>();
		SharedVariables.editorials = new ArrayList<>();
		SharedVariables.editorialsAndAds = new ArrayList<>();
		SharedVariables.editorialsAndGraphic = new ArrayList<>();
		SharedVariables.allEditorialsWithoutPageLayouts = new ArrayList<>();
		SharedVariables.editorialsHash = new HashMap<>();
		if (topCursor.moveToFirst()) {
			final int PAGE_ID_COLUMN_INDEX = topCursor
					.getColumnIndex("pageId");
			final int XMLID_COLUMN_INDEX = topCursor
					.getColumnIndex("xmlId");
			final int TITLE_COLUMN_INDEX = topCursor
					.getColumnIndex("title");
			final int SHOWNPAGE_COLUMN_INDEX = topCursor
					.getColumnIndex("shownpage");
			final int HTML_COLUMN_INDEX = topCursor
					.getColumnIndex("html");
			final int TYPE_COLUMN_INDEX = topCursor
					.getColumnIndex("type");
			// Taken from pages.type, where getPageObjects treats the values 1 and 3 as spreads.
			final int DOUBLE_TRUCK_COLUMN_INDEX = topCursor
					.getColumnIndex("doubletruck");

			final int BOXES_COLUMN_INDEX = topCursor
					.getColumnIndex("boxes");
			final int FILE_NAME_INDEX = topCursor
					.getColumnIndex("filename");
			final int ISSUE_INDEX = topCursor
					.getColumnIndex("issue");
			final int PAPER_INDEX = topCursor
					.getColumnIndex("paper");
			final int PAGE_INDEX = topCursor
					.getColumnIndex("page");
			final int SECTION_INDEX = topCursor
					.getColumnIndex("section");
			final int EDITION_INDEX = topCursor.getColumnIndex("editionName");
			do {
				Editorial thisEditorial = new Editorial();
				pageId = 0;
				xmlId = 0;
				title = "";
				html = "";
				type = "";
				doubleTruck = 0;
				boxes = "";
				issue = "";
				edition = "";
				filename = "";
				page = "";
				editionName = "";
				section = "";
				shownPage = "";
				if (PAGE_ID_COLUMN_INDEX == -1) {
				} else {
					pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
				}

				if (XMLID_COLUMN_INDEX == -1) {
				} else {
					xmlId = topCursor.getInt(XMLID_COLUMN_INDEX);
				}

				if (TITLE_COLUMN_INDEX == -1) {
				} else {
					title = topCursor.getString(TITLE_COLUMN_INDEX);
				}

				if (HTML_COLUMN_INDEX == -1) {
				} else {
					html = topCursor.getString(HTML_COLUMN_INDEX);
				}

				if (TYPE_COLUMN_INDEX == -1) {
				} else {
					type = topCursor.getString(TYPE_COLUMN_INDEX);
				}

				if (DOUBLE_TRUCK_COLUMN_INDEX == -1) {
				} else {
					doubleTruck = topCursor.getInt(DOUBLE_TRUCK_COLUMN_INDEX);
				}

				if (BOXES_COLUMN_INDEX == -1) {
				} else {
					boxes = topCursor.getString(BOXES_COLUMN_INDEX);
				}

				if (ISSUE_INDEX == -1) {
				} else {
					issue = topCursor.getString(ISSUE_INDEX);
				}
				if (PAPER_INDEX == -1) {
				} else {
					// edition holds issues.paper, while editionName further down holds
					// pages.edition.
					edition = topCursor.getString(PAPER_INDEX);
				}
				if (FILE_NAME_INDEX == -1) {
				} else {
					filename = topCursor.getString(FILE_NAME_INDEX);
				}

				if (PAGE_INDEX == -1) {
				} else {
					page = topCursor.getString(PAGE_INDEX);
				}

				if (SECTION_INDEX == -1) {
				} else {
					section = topCursor.getString(SECTION_INDEX);
				}

				if (SHOWNPAGE_COLUMN_INDEX == -1) {
				} else {
					shownPage = topCursor.getString(SHOWNPAGE_COLUMN_INDEX);
				}

				if (EDITION_INDEX == -1) {
				} else {
					editionName = topCursor.getString(EDITION_INDEX);
				}

				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setDoubleTruck(doubleTruck);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setShownPage(shownPage);
				thisEditorial.setFilename(filename);
				thisEditorial.setBoxes(boxes);
				thisEditorial.setIssue(issue);
				thisEditorial.setEdition(edition);
				thisEditorial.setPage(page);
				thisEditorial.setSection(section);
				thisEditorial.setEditionName(editionName);

				// Rows whose html is exactly the hidden top-and-bottom ad placeholder pair are
				// skipped completely: they go into none of the shared lists and are not returned.
				if (!thisEditorial
						.getHtml()
						.equals("<p id=\"articleAds_top\" style=\"display:none;\"></p><p id=\"articleAds_bot\" style=\"display:none;\"></p>")) {
					toReturn.add(thisEditorial);
					SharedVariables.allEditorials.add(thisEditorial);
					// Key is "xmlId,pageId", for example xmlId 12 on page 3 gives "12,3". A later
					// row with the same pair replaces the earlier one in the map, while both stay
					// in the lists.
					SharedVariables.editorialsHash.put(xmlId + "," + pageId,
							thisEditorial);
					// Type tests are case-insensitive substring checks, so one article can land in
					// several lists. Example: type "Editorial" goes to editorialsAndGraphic,
					// editorialsAndAds and editorials; "Advertisement" goes to editorialsAndAds
					// only.
					if (type.toLowerCase().contains("graphic")
							|| type.toLowerCase().contains("editorial")) {
						SharedVariables.editorialsAndGraphic
								.add(thisEditorial);
					}
					if (type.toLowerCase().contains("advertisement")
							|| type.toLowerCase().contains("editorial")) {
						SharedVariables.editorialsAndAds.add(thisEditorial);
					}
					if (type.toLowerCase().contains("editorial")) {
						SharedVariables.editorials.add(thisEditorial);
					}
					// An exact match after lowercasing: "Page Layout" is left out, but "Page
					// Layout 2" is kept.
					if (!type.toLowerCase().equals("page layout")) {
						SharedVariables.allEditorialsWithoutPageLayouts
								.add(thisEditorial);
					}
				}
			} while (topCursor.moveToNext());
		}
		currentDatabase.close();
		topCursor.close();
		return toReturn;
	}

	/**
	 * Select * on pages here only reads the cursor's column list to see whether shownpage exists;
	 * no rows are read. The connection passed in stays open for the caller.
	 */
	private boolean checkIfShownPage(SQLiteDatabase currentDatabase) {

		boolean yes = false;
		String t = "Select * from pages";
		Cursor topCursor = currentDatabase.rawQuery(t, null);
		final int IMSP = topCursor
				.getColumnIndex("shownpage");
		topCursor.close();
		if (IMSP != -1)
			return true;
		return yes;
	}

	/**
	 * Lists every article of the named issue together with its page data, ordered by page and then
	 * xmlId. Each item is also appended to SharedVariables.allIndexItems, which this method does
	 * not reset; getEditorials and getArticles start that list empty. Any exception is printed,
	 * and the items collected up to that point are returned.
	 */
	public ArrayList<IndexItem> getIndexItems(String thisIssue) {
		int pageId;
		int xmlId;
		String title;
		String type;
		String issue;
		String filename;
		String page;
		String section;
		ArrayList<IndexItem> toReturn = new ArrayList<>();
		Log.d("D", "INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 1 PATH = "
				+ path);
		// Unlike most methods, this fallback assigns the field directly; the effect is the same as
		// setPath.
		if (path.equals("")) {
			path = SharedVariables.mCurrentIssuePagesDbPath;
			Log.d("D",
					"INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 2 PATH = "
							+ path);
		}
		Log.d("D",
				"INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 3 PATH = "
						+ path);
		try {
			String SELECT_QUERY;
			SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path,
					null, SQLiteDatabase.OPEN_READONLY);
			// The issue is bound as a parameter and matched on issues.issue, and the join through
			// issueId keeps pages of other issues out.
			SELECT_QUERY = "SELECT pages.page, pages.section, pages.pageId, pages.filename, articles.title, articles.xmlid, issues.issue, articles.type FROM articles, pages, issues WHERE articles.pageId = pages.pageId AND issues.issueId = pages.issueId AND issues.issue = ? "
					+ "ORDER BY pages.page, articles.xmlId;";

			Cursor topCursor = currentDatabase.rawQuery(SELECT_QUERY,
					new String[] { String.valueOf(thisIssue) });

			// With no matching rows nothing is appended, and the empty list is returned.
			if (topCursor.moveToFirst()) {
				final int TYPE_COLUMN_INDEX = topCursor
						.getColumnIndex("type");
				final int SECTION_COLUMN_INDEX = topCursor
						.getColumnIndex("section");
				final int PAGE_COLUMN_INDEX = topCursor
						.getColumnIndex("page");
				final int PAGE_ID_COLUMN_INDEX = topCursor
						.getColumnIndex("pageId");
				final int FILE_NAME_COLUMN_INDEX = topCursor
						.getColumnIndex("filename");
				final int XML_COLUMN_INDEX = topCursor
						.getColumnIndex("xmlId");
				final int TITLE_COLUMN_INDEX = topCursor
						.getColumnIndex("title");
				final int ISSUE_INDEX = topCursor
						.getColumnIndex("issue");
				do {
					IndexItem thisIndexItem = new IndexItem();
					pageId = 0;
					xmlId = 0;
					title = "";
					type = "";
					issue = "";
					filename = "";
					page = "";
					section = "";

					if (PAGE_ID_COLUMN_INDEX == -1) {
					} else {
						pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
					}

					if (XML_COLUMN_INDEX == -1) {
					} else {
						xmlId = topCursor.getInt(XML_COLUMN_INDEX);
					}

					if (TITLE_COLUMN_INDEX == -1) {
					} else {
						title = topCursor.getString(TITLE_COLUMN_INDEX);
					}
					if (ISSUE_INDEX == -1) {
					} else {
						issue = topCursor.getString(ISSUE_INDEX);
					}

					if (FILE_NAME_COLUMN_INDEX == -1) {
					} else {
						filename = topCursor.getString(FILE_NAME_COLUMN_INDEX);
					}

					if (PAGE_COLUMN_INDEX == -1) {
					} else {
						page = topCursor.getString(PAGE_COLUMN_INDEX);
					}

					if (SECTION_COLUMN_INDEX == -1) {
					} else {
						section = topCursor.getString(SECTION_COLUMN_INDEX);
					}

					if (TYPE_COLUMN_INDEX == -1) {
					} else {
						type = topCursor.getString(TYPE_COLUMN_INDEX);
					}

					thisIndexItem.setPageId(pageId);
					thisIndexItem.setTitle(title);
					thisIndexItem.setXmlId(xmlId);
					thisIndexItem.setFilename(filename);
					thisIndexItem.setIssue(issue);
					thisIndexItem.setPage(page);
					thisIndexItem.setSection(section);
					thisIndexItem.setType(type);
					toReturn.add(thisIndexItem);
					Log.d("D",
							"INDEX DEBUG CALLING GET INDEX ITEMS ADDING ITEM TO ALL INDEX ITEMS");
					// Appended after the returned list, so the two grow together, but the shared
					// list may already contain items from earlier calls.
					SharedVariables.allIndexItems.add(thisIndexItem);
				} while (topCursor.moveToNext());
			}
			currentDatabase.close();
			topCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Returns articles of type Editorial whose title is not exactly "Page Layout " and whose html
	 * is longer than 1000 characters, in pageId and xmlId order, each with the src of its first
	 * image and its plain body text. It resets the shared editorial lists and allIndexItems but
	 * adds nothing to them, so they are empty after this call; editorialsHash is left as it was.
	 */
	public ArrayList<Editorial> getArticles() {
		int pageId;
		int xmlId;
		String title;
		String html;
		String type;
		String boxes;
		String issue;
		String edition;
		String filename;
		String page;
		String section;
		SharedVariables.allIndexItems = new ArrayList<>();
		Log.d("D", "PATH DEBUG SETTING PATH HERE 5 MAKING QUERY FOR ARTICLES WITH PATH = "
				+ path + " and from shared = "
				+ SharedVariables.mCurrentIssuePagesDbPath);
		ArrayList<Editorial> toReturn = new ArrayList<>();
		// Falls back only when the shared path is non-empty.
		if (path.equals("") && !SharedVariables.mCurrentIssuePagesDbPath.equals("")) {
			setPath(SharedVariables.mCurrentIssuePagesDbPath);
		}
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		// The double-quoted values act as string literals because no column bears those names; the
		// title test compares the whole value, trailing space included.
		final String SELECT_PAGE_QUERY = "SELECT articles.pageId, articles.xmlId, articles.title, articles.html, articles.type, articles.boxes, pages.filename, issues.issue,issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE articles.pageId = pages.pageId AND articles.title != \"Page Layout \" AND articles.type == \"Editorial\" ORDER BY articles.pageId ASC, xmlId ASC;";
		Cursor topCursor = currentDatabase.rawQuery(SELECT_PAGE_QUERY, null);

		SharedVariables.allEditorials = new ArrayList<>();
		SharedVariables.editorials = new ArrayList<>();
		SharedVariables.editorialsAndAds = new ArrayList<>();
		SharedVariables.editorialsAndGraphic = new ArrayList<>();
		SharedVariables.allEditorialsWithoutPageLayouts = new ArrayList<>();
		if (topCursor.moveToFirst()) {
			final int PAGE_ID_COLUMN_INDEX = topCursor
					.getColumnIndex("pageId");
			final int XMLID_COLUMN_INDEX = topCursor
					.getColumnIndex("xmlId");
			final int TITLE_COLUMN_INDEX = topCursor
					.getColumnIndex("title");
			final int HTML_COLUMN_INDEX = topCursor
					.getColumnIndex("html");
			final int TYPE_COLUMN_INDEX = topCursor
					.getColumnIndex("type");
			final int BOXES_COLUMN_INDEX = topCursor
					.getColumnIndex("boxes");
			final int FILE_NAME_INDEX = topCursor
					.getColumnIndex("filename");
			final int ISSUE_INDEX = topCursor
					.getColumnIndex("issue");
			final int PAPER_INDEX = topCursor
					.getColumnIndex("paper");
			final int PAGE_INDEX = topCursor
					.getColumnIndex("page");
			final int SECTION_INDEX = topCursor
					.getColumnIndex("section");
			do {
				Editorial thisEditorial = new Editorial();
				pageId = 0;
				xmlId = 0;
				title = "";
				html = "";
				type = "";
				boxes = "";
				issue = "";
				edition = "";
				filename = "";
				page = "";
				section = "";

				if (PAGE_ID_COLUMN_INDEX == -1) {
				} else {
					pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
				}

				if (XMLID_COLUMN_INDEX == -1) {
				} else {
					xmlId = topCursor.getInt(XMLID_COLUMN_INDEX);
				}

				if (TITLE_COLUMN_INDEX == -1) {
				} else {
					title = topCursor.getString(TITLE_COLUMN_INDEX);
				}

				if (HTML_COLUMN_INDEX == -1) {
				} else {
					html = topCursor.getString(HTML_COLUMN_INDEX);
				}

				if (TYPE_COLUMN_INDEX == -1) {
				} else {
					type = topCursor.getString(TYPE_COLUMN_INDEX);
				}

				if (BOXES_COLUMN_INDEX == -1) {
				} else {
					boxes = topCursor.getString(BOXES_COLUMN_INDEX);
				}

				if (ISSUE_INDEX == -1) {
				} else {
					issue = topCursor.getString(ISSUE_INDEX);
				}
				if (PAPER_INDEX == -1) {
				} else {
					edition = topCursor.getString(PAPER_INDEX);
				}
				if (FILE_NAME_INDEX == -1) {
				} else {
					filename = topCursor.getString(FILE_NAME_INDEX);
				}

				if (PAGE_INDEX == -1) {
				} else {
					page = topCursor.getString(PAGE_INDEX);
				}

				if (SECTION_INDEX == -1) {
				} else {
					section = topCursor.getString(SECTION_INDEX);
				}
				// Parsed once; the same document supplies both the first image and the plain body
				// text.
				Document doc = Jsoup.parse(html);
				Element image = doc.select("img").first();

				// Only the first img is considered; an empty or missing src leaves parsedImage
				// unset, and Jsoup's attr returns "" for a missing attribute.
				if (image != null && !"".equals(image.attr("src"))) {
					Log.d("D",
							"IMAGE DB DEBUG GETTING FIRST IMAGE WITH IMAGE ELEMENT = "
									+ image.attr("src"));
					thisEditorial.setParsedImage(image.attr("src"));
				}

				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(doc.body().text());
				thisEditorial.setFilename(filename);
				thisEditorial.setBoxes(boxes);
				thisEditorial.setIssue(issue);
				thisEditorial.setEdition(edition);
				thisEditorial.setPage(page);
				thisEditorial.setSection(section);

				// The threshold counts raw html, markup included: 900 characters of text wrapped
				// in 200 characters of tags pass.
				if (html.length() > 1000) {
					toReturn.add(thisEditorial);
				}
			} while (topCursor.moveToNext());
		}
		currentDatabase.close();
		topCursor.close();
		return toReturn;
	}

	/**
	 * Reads every Editorial-type article straight from the articles table in pageId and xmlId
	 * order, with title, html, type, boxes and plain body text; no page or issue fields are set
	 * and no length filter applies. Opens the stored path without fallback, and replaces
	 * allEditorials with an empty list that it does not fill.
	 */
	public ArrayList<Editorial> getEditorialsStartingAtArticle() {
		int pageId;
		int xmlId;
		String title;
		String html;
		String type;
		String boxes;
		Log.d("D", "IN GET EDI WITH PATH = " + path);
		ArrayList<Editorial> toReturn = new ArrayList<>();
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		final String SELECT_PAGE_QUERY = "select * from articles where type = 'Editorial' order by pageId asc, xmlId asc;";
		Cursor topCursor = currentDatabase.rawQuery(SELECT_PAGE_QUERY, null);

		SharedVariables.allEditorials = new ArrayList<>();
		if (topCursor.moveToFirst()) {
			final int PAGE_ID_COLUMN_INDEX = topCursor
					.getColumnIndex("pageId");
			final int XMLID_COLUMN_INDEX = topCursor
					.getColumnIndex("xmlId");
			final int TITLE_COLUMN_INDEX = topCursor
					.getColumnIndex("title");
			final int HTML_COLUMN_INDEX = topCursor
					.getColumnIndex("html");
			final int TYPE_COLUMN_INDEX = topCursor
					.getColumnIndex("type");
			final int BOXES_COLUMN_INDEX = topCursor
					.getColumnIndex("boxes");
			do {
				Editorial thisEditorial = new Editorial();
				pageId = 0;
				xmlId = 0;
				title = "";
				html = "";
				type = "";
				boxes = "";
				if (PAGE_ID_COLUMN_INDEX == -1) {
				} else {
					pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
				}
				if (XMLID_COLUMN_INDEX == -1) {
				} else {
					xmlId = topCursor.getInt(XMLID_COLUMN_INDEX);
				}
				if (TITLE_COLUMN_INDEX == -1) {
				} else {
					title = topCursor.getString(TITLE_COLUMN_INDEX);
				}
				if (HTML_COLUMN_INDEX == -1) {
				} else {
					html = topCursor.getString(HTML_COLUMN_INDEX);
				}
				if (TYPE_COLUMN_INDEX == -1) {
				} else {
					type = topCursor.getString(TYPE_COLUMN_INDEX);
				}
				if (BOXES_COLUMN_INDEX == -1) {
				} else {
					boxes = topCursor.getString(BOXES_COLUMN_INDEX);
				}

				Document doc = Jsoup.parse(html);

				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(doc.body().text());
				thisEditorial.setBoxes(boxes);

				toReturn.add(thisEditorial);
			} while (topCursor.moveToNext());
		}
		currentDatabase.close();
		topCursor.close();
		return toReturn;
	}

	/**
	 * The argument is compared with articles.pageId, so it is a page id, not a display position.
	 * Opens the stored path without fallback and returns every matching editorial, whatever its
	 * length.
	 */
	public ArrayList<Editorial> getEditorialsForSpecificPage(int page) {
		int pageId;
		int xmlId;
		String title;
		String html;
		String type;
		String boxes;
		ArrayList<Editorial> toReturn = new ArrayList<>();
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		// The int goes straight into the text; for example 7 gives "... and pageId = 7;".
		final String SELECT_PAGE_QUERY = "select * from articles where type = 'Editorial' and pageId = "
				+ page + ";";
		Cursor topCursor = currentDatabase.rawQuery(SELECT_PAGE_QUERY, null);

		if (topCursor.moveToFirst()) {
			final int PAGE_ID_COLUMN_INDEX = topCursor
					.getColumnIndex("pageId");
			final int XMLID_COLUMN_INDEX = topCursor
					.getColumnIndex("xmlId");
			final int TITLE_COLUMN_INDEX = topCursor
					.getColumnIndex("title");
			final int HTML_COLUMN_INDEX = topCursor
					.getColumnIndex("html");
			final int TYPE_COLUMN_INDEX = topCursor
					.getColumnIndex("type");
			final int BOXES_COLUMN_INDEX = topCursor
					.getColumnIndex("boxes");
			do {
				Editorial thisEditorial = new Editorial();
				pageId = 0;
				xmlId = 0;
				title = "";
				html = "";
				type = "";
				boxes = "";
				if (PAGE_ID_COLUMN_INDEX == -1) {
				} else {
					pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
				}
				if (XMLID_COLUMN_INDEX == -1) {
				} else {
					xmlId = topCursor.getInt(XMLID_COLUMN_INDEX);
				}
				if (TITLE_COLUMN_INDEX == -1) {
				} else {
					title = topCursor.getString(TITLE_COLUMN_INDEX);
				}
				if (HTML_COLUMN_INDEX == -1) {
				} else {
					html = topCursor.getString(HTML_COLUMN_INDEX);
				}
				if (TYPE_COLUMN_INDEX == -1) {
				} else {
					type = topCursor.getString(TYPE_COLUMN_INDEX);
				}
				if (BOXES_COLUMN_INDEX == -1) {
				} else {
					boxes = topCursor.getString(BOXES_COLUMN_INDEX);
				}

				Document doc = Jsoup.parse(html);

				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(doc.body().text());
				thisEditorial.setBoxes(boxes);

				toReturn.add(thisEditorial);
			} while (topCursor.moveToNext());
		}
		currentDatabase.close();
		topCursor.close();
		return toReturn;
	}

	/**
	 * Returns Editorial-type articles on pages whose section equals the category exactly, keeping
	 * only html longer than 1000 characters. The query has no ORDER BY, so the order is whatever
	 * SQLite returns, and only article fields are set; page and issue fields keep the Editorial
	 * defaults.
	 */
	public ArrayList<Editorial> getEditorialsForSpecificCategory(String category) {
		int pageId;
		int xmlId;
		String title;
		String html;
		String type;
		String boxes;
		ArrayList<Editorial> toReturn = new ArrayList<>();
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		// SELECT * over both tables returns the columns of each, so pageId appears twice, with
		// equal values because of the join.
		final String SELECT_PAGE_QUERY = "SELECT * FROM articles as art,pages as pag where art.type = 'Editorial' AND pag.pageId = art.pageId AND pag.section = ?;";
		Cursor topCursor = currentDatabase.rawQuery(SELECT_PAGE_QUERY,
				new String[] { String.valueOf(category) });

		if (topCursor.moveToFirst()) {
			final int PAGE_ID_COLUMN_INDEX = topCursor
					.getColumnIndex("pageId");
			final int XMLID_COLUMN_INDEX = topCursor
					.getColumnIndex("xmlId");
			final int TITLE_COLUMN_INDEX = topCursor
					.getColumnIndex("title");
			final int HTML_COLUMN_INDEX = topCursor
					.getColumnIndex("html");
			final int TYPE_COLUMN_INDEX = topCursor
					.getColumnIndex("type");
			final int BOXES_COLUMN_INDEX = topCursor
					.getColumnIndex("boxes");
			do {
				Editorial thisEditorial = new Editorial();
				pageId = 0;
				xmlId = 0;
				title = "";
				html = "";
				type = "";
				boxes = "";
				if (PAGE_ID_COLUMN_INDEX == -1) {
				} else {
					pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
				}
				if (XMLID_COLUMN_INDEX == -1) {
				} else {
					xmlId = topCursor.getInt(XMLID_COLUMN_INDEX);
				}
				if (TITLE_COLUMN_INDEX == -1) {
				} else {
					title = topCursor.getString(TITLE_COLUMN_INDEX);
				}
				if (HTML_COLUMN_INDEX == -1) {
				} else {
					html = topCursor.getString(HTML_COLUMN_INDEX);
				}
				if (TYPE_COLUMN_INDEX == -1) {
				} else {
					type = topCursor.getString(TYPE_COLUMN_INDEX);
				}
				if (BOXES_COLUMN_INDEX == -1) {
				} else {
					boxes = topCursor.getString(BOXES_COLUMN_INDEX);
				}
				Document doc = Jsoup.parse(html);

				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(doc.body().text());
				thisEditorial.setBoxes(boxes);
				if (html.length() > 1000) {
					toReturn.add(thisEditorial);
				}

			} while (topCursor.moveToNext());
		}
		currentDatabase.close();
		topCursor.close();
		return toReturn;
	}
	/**
	 * Full-text style search over Editorial articles: a row matches when its title or html
	 * contains the term. Matches get page, issue and edition fields, are returned and are also
	 * placed in SharedVariables.searchItems, which is reset at the start.
	 */
	public ArrayList<Editorial> getEditorialsForSearchTerm(String term) {
		int pageId;
		int xmlId;
		String title;
		String html;
		String type;
		String boxes;
		String issue;
		String edition;
		String filename;
		String page;
		String section;
		ArrayList<Editorial> toReturn = new ArrayList<>();
		SharedVariables.searchItems = new ArrayList<>();
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		final String SELECT_QUERY = "SELECT articles.pageId, pages.edition as editionName, articles.xmlId, articles.title, articles.html, articles.type, articles.boxes, pages.filename, issues.issue,issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE (articles.title like ? or articles.html like ?) and articles.type='Editorial' and articles.pageId = pages.pageId;";
		// Wrapping in % makes this a contains test: "port" matches "Report" in a title, or
		// anywhere in the html, tags included. SQLite LIKE ignores case only for ASCII letters,
		// and a % or _ inside the term acts as a wildcard.
		String likeTerm = "%" + term + "%";

		// The same pattern is bound twice, once for the title placeholder and once for the html
		// one.
		Cursor topCursor = currentDatabase.rawQuery(SELECT_QUERY,
				new String[] { likeTerm, likeTerm });
		if (topCursor.moveToFirst()) {
			final int PAGE_ID_COLUMN_INDEX = topCursor
					.getColumnIndex("pageId");

			final int XMLID_COLUMN_INDEX = topCursor
					.getColumnIndex("xmlId");

			final int TITLE_COLUMN_INDEX = topCursor
					.getColumnIndex("title");

			final int HTML_COLUMN_INDEX = topCursor
					.getColumnIndex("html");

			final int TYPE_COLUMN_INDEX = topCursor
					.getColumnIndex("type");

			final int BOXES_COLUMN_INDEX = topCursor
					.getColumnIndex("boxes");

			final int FILE_NAME_INDEX = topCursor
					.getColumnIndex("filename");

			final int ISSUE_INDEX = topCursor
					.getColumnIndex("issue");

			final int PAPER_INDEX = topCursor
					.getColumnIndex("paper");

			final int PAGE_INDEX = topCursor
					.getColumnIndex("page");

			final int SECTION_INDEX = topCursor
					.getColumnIndex("section");
			final int EDITION_INDEX = topCursor.getColumnIndex("editionName");

			do {
				Editorial thisEditorial = new Editorial();
				pageId = 0;
				xmlId = 0;
				title = "";
				html = "";
				type = "";
				boxes = "";
                issue = "";
                edition = "";
                filename = "";
                page = "";
                section = "";

                String editionName = "";
				if (PAGE_ID_COLUMN_INDEX == -1) {
				} else {
					pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
				}
				if (XMLID_COLUMN_INDEX == -1) {
				} else {
					xmlId = topCursor.getInt(XMLID_COLUMN_INDEX);
				}
				if (TITLE_COLUMN_INDEX == -1) {
				} else {
					title = topCursor.getString(TITLE_COLUMN_INDEX);
				}
				if (HTML_COLUMN_INDEX == -1) {
				} else {
					html = topCursor.getString(HTML_COLUMN_INDEX);
				}
				if (TYPE_COLUMN_INDEX == -1) {
				} else {
					type = topCursor.getString(TYPE_COLUMN_INDEX);
				}
				if (BOXES_COLUMN_INDEX == -1) {
				} else {
					boxes = topCursor.getString(BOXES_COLUMN_INDEX);
				}

                if (ISSUE_INDEX == -1) {
                } else {
                    issue = topCursor.getString(ISSUE_INDEX);
                }
                if (PAPER_INDEX == -1) {
                } else {
                    edition = topCursor.getString(PAPER_INDEX);
                }
                if (FILE_NAME_INDEX == -1) {
                } else {
                    filename = topCursor.getString(FILE_NAME_INDEX);
                }

                if (SECTION_INDEX == -1) {
				} else {
                    section = topCursor.getString(SECTION_INDEX);
				}

                if (PAGE_INDEX == -1) {
                } else {
                    page = topCursor.getString(PAGE_INDEX);
                }

                if (EDITION_INDEX == -1) {
				} else {
                    editionName =topCursor.getString(EDITION_INDEX);
                }

				Document doc = Jsoup.parse(html);

				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(doc.body().text());
				thisEditorial.setBoxes(boxes);

				thisEditorial.setPage(page);
				thisEditorial.setType(type);
				thisEditorial.setFilename(filename);
				thisEditorial.setIssue(issue);
				thisEditorial.setEdition(edition);
				thisEditorial.setSection(section);
                thisEditorial.setEditionName(editionName);
				Log.d("D", "SEARCH DEBUG SETETING ===============================");
				Log.d("D", "SEARCH DEBUG SETTING page = " + pageId);
				Log.d("D", "SEARCH DEBUG SETTING title = " + title);
				Log.d("D", "SEARCH DEBUG SETTING xml = " + xmlId);
				Log.d("D", "SEARCH DEBUG SETTING pageName = " + page);
				Log.d("D", "SEARCH DEBUG SETTING TYPE = " + type);
				Log.d("D", "SEARCH DEBUG SETTING filename = " + filename);
				Log.d("D", "SEARCH DEBUG SETTING issue = " + issue);
				Log.d("D", "SEARCH DEBUG SETTING paper = " + edition);
				Log.d("D", "SEARCH DEBUG SETTING section = " + section);

				// Articles whose html begins with the firstindexarticle link are left out of both
				// the returned list and searchItems.
				if(!html.startsWith("<br/><a class=\"firstindexarticle\"")) {
					toReturn.add(thisEditorial);
					SharedVariables.searchItems.add(thisEditorial);
				}

			} while (topCursor.moveToNext());
		}
		currentDatabase.close();
		topCursor.close();
		return toReturn;
	}

	/**
	 * Returns each distinct section value of the pages table once, in whatever order SQLite
	 * yields. A NULL section comes back as null from getString, an empty one as "".
	 */
	public ArrayList<String> getCategories() {
		String category;
		ArrayList<String> toReturn = new ArrayList<>();
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		String SELECT_QUERY = "select distinct section from pages;";

		Cursor topCursor = currentDatabase.rawQuery(SELECT_QUERY, null);
		if (topCursor.moveToFirst()) {
			final int SECTION_COLUMN_INDEX = topCursor
					.getColumnIndex("section");

			do {
				category = "";

				if (SECTION_COLUMN_INDEX == -1) {
				} else {
					category = topCursor.getString(SECTION_COLUMN_INDEX);
				}

				toReturn.add(category);

			} while (topCursor.moveToNext());
		}
		currentDatabase.close();
		topCursor.close();

		return toReturn;
	}

	/**
	 * Returns the filename of every page row in pageId order, the index page included, without
	 * fallback for an empty path.
	 */
	public ArrayList<String> getPages() {
		String pageFileName;
		ArrayList<String> toReturn = new ArrayList<>();
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		String SELECT_QUERY = "Select filename from pages order by pageId asc;";

		Cursor topCursor = currentDatabase.rawQuery(SELECT_QUERY, null);
		if (topCursor.moveToFirst()) {
			final int FILENAME_COLUMN_INDEX = topCursor
					.getColumnIndex("filename");

			do {
				pageFileName = "";

				if (FILENAME_COLUMN_INDEX == -1) {
				} else {
					pageFileName = topCursor.getString(FILENAME_COLUMN_INDEX);
				}

				toReturn.add(pageFileName);

			} while (topCursor.moveToNext());
		}
		currentDatabase.close();
		topCursor.close();
		return toReturn;
	}

	/**
	 * Looks up the content database file of an issue in the catalogue database.db and returns its
	 * full path, or "" when no row matches or anything fails. isEverythingPoor makes the second
	 * condition match db_paper instead of db_edition; an empty issue or edition simply takes the
	 * first catalogue row.
	 */
	public String getCurrentPagesDb(String last_issue, String last_edition,
			boolean isEverythingPoor) {
		String toReturn = "";
		Log.d("D", "IN GET CURRENT PAGES DB DEBUG 1");
		SQLiteDatabase mTopLevelDb = null;
		Cursor mTopLevelCursor = null;
		// Concatenation turns a null directory into the text "null", so "nulldatabase.db" reveals
		// an unset field and the shared base directory is used instead. The test is a substring
		// check and fires for any path containing "null".
		String topLevelPath = BrasaVia.localDirectoryForPages + "database.db";
		if (topLevelPath.contains("null")) {
			topLevelPath = SharedVariables.baseFileDir + "database.db";
		}

		Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2 with topLevelPath = "
				+ topLevelPath);

		try {
			Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.1");
			mTopLevelDb = SQLiteDatabase.openDatabase(topLevelPath, null,
					SQLiteDatabase.OPEN_READONLY);
			String SELECT_QUERY;
			Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.2");
			// Both values are needed for the filtered lookup; if either is empty, the else branch
			// takes the first row with LIMIT 1.
			if (!last_issue.equals("") && !last_edition.equals("")) {
				Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.5");
				if (isEverythingPoor) {
					SELECT_QUERY = "SELECT * FROM databases where db_issue = ? AND db_paper = ? LIMIT 1;";
				} else {
					SELECT_QUERY = "SELECT * FROM databases where db_issue = ? AND db_edition = ? LIMIT 1;";
				}

				mTopLevelCursor = mTopLevelDb.rawQuery(SELECT_QUERY,
						new String[] { last_issue, last_edition });
				Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.6 query = "
						+ SELECT_QUERY);
			} else {
				Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.3");
				SELECT_QUERY = "SELECT * FROM databases LIMIT 1;";
				mTopLevelCursor = mTopLevelDb.rawQuery(SELECT_QUERY, null);
				Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.4");
			}
			if (mTopLevelCursor != null) {
				Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.7");
				// Only the first row is read; LIMIT 1 already keeps the result to one row.
				if (mTopLevelCursor.getCount() >= 1) {
					if (mTopLevelCursor.moveToFirst()) {
						Log.d("D", "IN GET CURRENT PAGES DB DEBUG 3. Returned results");
						final int INDEX_FILENAME = mTopLevelCursor
								.getColumnIndex("db_filename");
						Log.d("D", "IN GET CURRENT PAGES DB DEBUG 4 dbFilenameIndex = "
								+ INDEX_FILENAME);
						// db_filename is appended with no separator, so the directory value has to
						// end with one. The same "null" test as above switches to the shared base
						// directory.
						String mIssueDbPath = BrasaVia.localDirectoryForPages
								+ mTopLevelCursor.getString(INDEX_FILENAME);
						if (mIssueDbPath.contains("null")) {
							mIssueDbPath = SharedVariables.baseFileDir
									+ mTopLevelCursor.getString(INDEX_FILENAME);
						}
						Log.d("D",
								"IN GET CURRENT PAGES DB DEBUG 5 mIssueDbPath = "
										+ mIssueDbPath);

						toReturn = mIssueDbPath;
					}
				}
				mTopLevelDb.close();
				mTopLevelCursor.close();
			}
		} catch (Exception e) {
			Log.d("D",
					"IN GET CURRENT PAGES DB DEBUG 10 ERROR WITH E = "
							+ e.getMessage());
			Log.d("D", "SQL Error e = " + e);
			if (mTopLevelCursor != null)
				mTopLevelCursor.close();
			if (mTopLevelDb != null)
				mTopLevelDb.close();
		}
		return toReturn;
	}

	/**
	 * Returns the pageId of the first page row whose filename equals the argument exactly; every
	 * match is collected, but only the first is used.
	 */
	public int getPageIdFromFilePath(String filepath) {
		int pageId;
		ArrayList<Integer> toReturn = new ArrayList<>();
		if (path.equals("")) {
			path = SharedVariables.mCurrentIssuePagesDbPath;
			Log.d("D", "PAGE ID DEBUG CALLING GET ID FROM FILE PATH = " + path);
		}
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		final String SELECT_QUERY = "SELECT pageId FROM pages WHERE filename = ?";
		Log.d("D", "PAGE ID FROM FILENAME DEBUG query = " + SELECT_QUERY);

		Cursor topCursor = currentDatabase.rawQuery(SELECT_QUERY,
				new String[] { String.valueOf(filepath) });
		if (topCursor.moveToFirst()) {
			final int PAGE_ID_COLUMN_INDEX = topCursor
					.getColumnIndex("pageId");

			do {
				pageId = 0;
				if (PAGE_ID_COLUMN_INDEX == -1) {
				} else {
					pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
				}
				toReturn.add(pageId);
			} while (topCursor.moveToNext());
		}
		currentDatabase.close();
		topCursor.close();

		int thisPageId = toReturn.get(0);
		return thisPageId;
	}

	/**
	 * Builds one thumbnail per page row, skipping the index page, ordered by page, with local and
	 * server paths to low.jpg and flags for the selected page and for spreads. currentPage is a
	 * display position in which a spread takes two slots, so it is converted before being compared
	 * with pageId.
	 */
	public ArrayList<PageThumbnail> getThumbnails(String databaseLocation,
			String externalBase, int currentPage) {
		int pageId;
		int amtOfDoubleTrucks = 0;
		int newPage = currentPage + 1;
		String pageFileName;
		String pageSection;
		String pageName;
		int doubleTruck=0;
		String shownpage = "";
		ArrayList<PageThumbnail> toReturn = new ArrayList<>();
		boolean selected = false;
		boolean lol = false;


		// the page passed in is an array index, so 1 is added to get the page id

		if (!(BrasaVia.getInstance().doubleTrucks == null || BrasaVia
				.getInstance().doubleTrucks.length <= 0)) {
			// Counts spreads ahead of the current position: z runs over positions 0 to currentPage
			// - 1. Example: currentPage 5 with doubleTrucks[1] and doubleTrucks[3] true gives
			// newPage = 6 - 2 = 4.
			for (int z = 0; z < newPage - 1; z++) {
				if (BrasaVia.getInstance().doubleTrucks[z]) {
					amtOfDoubleTrucks = amtOfDoubleTrucks + 1;
				}
			}
		}

		newPage = newPage - amtOfDoubleTrucks;
		if (path.equals("")) {
			setPath(SharedVariables.mCurrentIssuePagesDbPath);
			Log.d("D",
					"CHECKING PATH DEBUG FOR SIMPLE E EDITION IT WAS BLANK AND NOW ITS = "
							+ path);
		}
		// databaseLocation only serves to build local image paths; the query below always opens
		// path.
		if (databaseLocation.equals("")) {
			databaseLocation = path;
			Log.d("D",
					"CHECKING databaseLocation DEBUG FOR SIMPLE E EDITION IT WAS BLANK AND NOW ITS = "
							+ path);
		}
		// With both paths still empty no query is run; a dialog that cannot be cancelled is shown,
		// and an empty list is returned. Its Okay button calls browseButtonFunction.
		if (path.equals("")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					BrasaVia.getInstance())
					.setTitle("Error: no database")
					.setMessage("There has been an error. Please try again later")
					.setCancelable(false)
					.setPositiveButton("Okay",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									BrasaVia.getInstance()
											.browseButtonFunction();
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			Log.d("D", "IN GET EDI WITH PATH = " + path);
			Log.d("D", "IN GET EDI WITH databaseLocation = " + databaseLocation);
			SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path,
					null, SQLiteDatabase.OPEN_READONLY);
			// page != 'null' tests for the text 'null'; a SQL NULL page makes the comparison NULL,
			// so those rows are dropped too. If page is stored as text, it sorts by character, so
			// "10" comes before "2".
			final String SELECT_PAGE_QUERY = "select * from pages where page != 'null' and filename != 'index' order by page asc;";
			Cursor topCursor = currentDatabase.rawQuery(SELECT_PAGE_QUERY, null);

			if (topCursor.moveToFirst()) {
				final int PAGE_ID_COLUMN_INDEX = topCursor
						.getColumnIndex("pageId");
				final int FILE_NAME_COLUMN_INDEX = topCursor
						.getColumnIndex("filename");
				final int SECTION_COLUMN_INDEX = topCursor
						.getColumnIndex("section");
				final int PAGE_COLUMN_INDEX = topCursor
						.getColumnIndex("page");
				final int TYPE_COLUMN_INDEX = topCursor
						.getColumnIndex("type");
				final int SHOWN_PAGE_COLUMN_INDEX = topCursor
						.getColumnIndex("shownpage");
				do {
					pageId = 0;
					pageFileName = "";
					pageSection = "";
					pageName = "";
					doubleTruck = 0;
					shownpage = "";
					if (PAGE_ID_COLUMN_INDEX == -1) {
					} else {
						pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
					}
					if (FILE_NAME_COLUMN_INDEX == -1) {
					} else {
						pageFileName = topCursor
								.getString(FILE_NAME_COLUMN_INDEX);
					}

					if (SECTION_COLUMN_INDEX == -1) {
					} else {
						pageSection = topCursor.getString(SECTION_COLUMN_INDEX);
					}
					if (PAGE_COLUMN_INDEX == -1) {
					} else {
						pageName = topCursor.getString(PAGE_COLUMN_INDEX);
					}
					if (TYPE_COLUMN_INDEX == -1) {
					} else {
						doubleTruck = topCursor.getInt(TYPE_COLUMN_INDEX);
					}
					if (SHOWN_PAGE_COLUMN_INDEX == -1) {
					} else {
						shownpage = topCursor.getString(SHOWN_PAGE_COLUMN_INDEX);
					}
					// Only type 1 sets the spread flag on the thumbnail.
					if (doubleTruck == 1) {
						lol = true;
					}
					Log.d("D",
							"thumbnail selected page debug with pageId and currentPage and amtOfDoubleTrucks oldPage = "
									+ pageId
									+ " "
									+ newPage
									+ " "
									+ amtOfDoubleTrucks + " " + currentPage);

					// At most the row with the converted id is marked; both flags are cleared
					// after each thumbnail so they never carry over to the next row.
					if (pageId == newPage) {
						Log.d("D",
								"Dana Thumbnails item selected in DB pageId = "
										+ pageId);
						selected = true;
					}
					// Example: databaseLocation "/d/issue/pages.db" and filename "p3" give local
					// "/d/issue/p3/low.jpg" and server externalBase + "/p3/low.jpg".
					String fileStorage = "/" + pageFileName + "/low.jpg";
					String combinedStorage = new File(databaseLocation).getParent().concat(fileStorage);
					String combinedServer = externalBase.concat(fileStorage);
					Log.d("D",
							"THUMBNAIL DB DEBUG GETTING PAGENAME = "
									+ pageName);
					PageThumbnail thisThumbnail = new PageThumbnail(
							combinedServer, combinedStorage, pageSection,
							pageName, pageId, selected, lol);
					thisThumbnail.setShownPage(shownpage);
					selected = false;
					lol = false;

					toReturn.add(thisThumbnail);
				} while (topCursor.moveToNext());
			}
			currentDatabase.close();
			topCursor.close();
		}

		return toReturn;
	}

	/**
	 * Selects Editorial articles on pages of the given section, joined to their issue, picks a
	 * lead image for each, and works out how much of the page its boxes cover. An article is kept
	 * when it covers at least 3 percent or sits on the first page of any section, and the result
	 * is sorted by Editorial's natural ordering. No shared list is written.
	 */
	public ArrayList<Editorial> getEditorialsForSimpleEEditionSpecificCategory(
			String category) {
		int pageId;
		int xmlId;
		String title;
		String html;
		String pageStringForm;
		String type;
		String boxes;
		String issue;
		String edition;
		String filename;
		String page;
		String section;
		ArrayList<Editorial> toReturn = new ArrayList<>();
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		// art.* and pag.* bring in both tables' columns, and the issue name and paper are added
		// from issues through issueId.
		final String SELECT_PAGE_QUERY = "SELECT art.*, pag.*, iss.issue, iss.paper FROM articles as art,pages as pag,issues as iss where art.type = 'Editorial' AND pag.pageId = art.pageId AND iss.issueId = pag.issueId AND pag.section = ?;";
		Cursor topCursor = currentDatabase.rawQuery(SELECT_PAGE_QUERY,
				new String[] { String.valueOf(category) });

		// Fetched before the loop: the lowest pageId of every section, as strings, read through a
		// separate connection on the same path.
		ArrayList<String> pageNumbers = getSectionFirstPages();
		if (topCursor.moveToFirst()) {
			final int PAGE_ID_COLUMN_INDEX = topCursor
					.getColumnIndex("pageId");
			final int XMLID_COLUMN_INDEX = topCursor
					.getColumnIndex("xmlId");
			final int TITLE_COLUMN_INDEX = topCursor
					.getColumnIndex("title");
			final int HTML_COLUMN_INDEX = topCursor
					.getColumnIndex("html");
			final int TYPE_COLUMN_INDEX = topCursor
					.getColumnIndex("type");
			final int BOXES_COLUMN_INDEX = topCursor
					.getColumnIndex("boxes");
			final int FILE_NAME_INDEX = topCursor
					.getColumnIndex("filename");
			final int ISSUE_INDEX = topCursor
					.getColumnIndex("issue");
			final int PAPER_INDEX = topCursor
					.getColumnIndex("paper");
			final int PAGE_INDEX = topCursor
					.getColumnIndex("page");
			final int SECTION_INDEX = topCursor
					.getColumnIndex("section");
			do {
				Editorial thisEditorial = new Editorial();
				pageId = 0;
				xmlId = 0;
				title = "";
				html = "";
				type = "";
				boxes = "";
				issue = "";
				edition = "";
				filename = "";
				page = "";
				section = "";
				pageStringForm = "";

				if (PAGE_ID_COLUMN_INDEX == -1) {
				} else {
					pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
				}
				if (XMLID_COLUMN_INDEX == -1) {
				} else {
					xmlId = topCursor.getInt(XMLID_COLUMN_INDEX);
				}
				if (TITLE_COLUMN_INDEX == -1) {
				} else {
					title = topCursor.getString(TITLE_COLUMN_INDEX);
				}
				if (HTML_COLUMN_INDEX == -1) {
				} else {
					html = topCursor.getString(HTML_COLUMN_INDEX);
				}
				if (TYPE_COLUMN_INDEX == -1) {
				} else {
					type = topCursor.getString(TYPE_COLUMN_INDEX);
				}
				if (BOXES_COLUMN_INDEX == -1) {
				} else {
					boxes = topCursor.getString(BOXES_COLUMN_INDEX);
				}
				if (PAGE_INDEX == -1) {
				} else {
					pageStringForm = topCursor.getString(PAGE_INDEX);
				}
				if (ISSUE_INDEX == -1) {
				} else {
					issue = topCursor.getString(ISSUE_INDEX);
				}
				if (PAPER_INDEX == -1) {
				} else {
					edition = topCursor.getString(PAPER_INDEX);
				}
				if (FILE_NAME_INDEX == -1) {
				} else {
					filename = topCursor.getString(FILE_NAME_INDEX);
				}

				if (PAGE_INDEX == -1) {
				} else {
					page = topCursor.getString(PAGE_INDEX);
				}

				if (SECTION_INDEX == -1) {
				} else {
					section = topCursor.getString(SECTION_INDEX);
				}

				// pick the largest image of the article
				Document doc = Jsoup.parse(html);
				Element image = doc.select("img").first();

				// The loop starts from the first img and compares it with itself, so it only moves
				// on to an image that is at least as wide and at least as tall. A wider but
				// shorter image does not replace the current one. A missing or non-numeric width
				// or height leaves the article without an image. With no img at all the loop does
				// not run, image stays null, and the null check below covers that case.
				try {
				for (int i = 0; i < doc.select("img").size(); i++) {
					Element check = doc.select("img").get(i);
					if ((Integer.parseInt(image.attr("width")) <= Integer
							.parseInt(check.attr("width")))
							&& (Integer.parseInt(image.attr("height")) <= Integer
							.parseInt(check.attr("height")))) {

						image = check;
					}
				}
				// Besides a non-empty src, the chosen image has to be wider and taller than 30; a
				// smaller one leaves parsedImage unset.
				if (image != null && !"".equals(image.attr("src"))
						&& Integer.parseInt(image.attr("width")) > 30
						&& Integer.parseInt(image.attr("height")) > 30) {
					Log.d("D",
							"IMAGE DB DEBUG GETTING FIRST IMAGE WITH IMAGE ELEMENT = "
									+ image.attr("src"));

					thisEditorial.setParsedImage(image.attr("src"));
				}
				} catch (NumberFormatException e) {
					Log.d("D", "Image without numeric size " + e);
				}
				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(doc.body().text());
				thisEditorial.setBoxes(boxes);
				thisEditorial.setPage(pageStringForm);
				thisEditorial.setIssue(issue);
				thisEditorial.setEdition(edition);
				thisEditorial.setFilename(filename);
				thisEditorial.setPage(page);
				thisEditorial.setSection(section);
				int totalPageArea = 0;
				int area = 0 ;
				int currentBoxArea;
				// share of the page covered by the article boxes, in percent
				try {
					// Layout: boxes separated by ";" before "@", each box a comma list with width
					// at index 3 and height at index 4; after "@" the page size, width at index 2
					// and height at index 3. Example: "a,b,c,100,200;a,b,c,50,40@x,y,1000,800"
					// gives area 20000 + 2000 = 22000 and page area 800000.
					String[] firstDelineate = boxes.split("@");
					String justTheBoxes = firstDelineate[0];

					String[] individualBoxes = justTheBoxes.split(";");

					for (int i = 0; i < individualBoxes.length; i++) {
						String[] thisBox = individualBoxes[i].split(",");
						int width = Integer.parseInt(thisBox[3]);
						int height = Integer.parseInt(thisBox[4]);
						currentBoxArea = width * height;
						area = area + currentBoxArea;
					}

					// A boxes value with no "@" fails here; the area summed so far is kept, but
					// the percent stays 0.
					String pageDims = firstDelineate[1];
					String[] trueDims = pageDims.split(",");
					String widthStr = trueDims[2];
					String heightStr = trueDims[3];

					float pageWidth = Float.parseFloat(widthStr);
					float pageHeight = Float.parseFloat(heightStr);
					float pageArea = pageWidth * pageHeight;
					// area is an int divided by a float, so the division is done in float.
					// Example: 22000 / 800000 * 100 = 2.75, and the cast gives 2. A zero page area
					// with a positive area gives infinity, which casts to Integer.MAX_VALUE; with
					// both at zero it gives NaN, which casts to 0.
					float prePercent = (area / pageArea) * 100;

					totalPageArea = (int) prePercent;

				} catch (Exception e) {
					Log.d("D", "Malformed boxes when trying to calculate area"
							+ e);
				}
				// Stores the raw summed box area, not the percentage.
				thisEditorial.setArea(area);

				// pageNumbers holds strings, hence the conversion. Example: an article covering 2
				// percent of page 12 is still kept when 12 is the lowest pageId of some section.
				if (totalPageArea >= 3 || pageNumbers.contains(String.valueOf(pageId))) {
					 toReturn.add(thisEditorial);
				}
			} while (topCursor.moveToNext());
			// Sorting happens only when rows were found, and it replaces the query's order.
			Collections.sort(toReturn);
		}
		currentDatabase.close();
		topCursor.close();
		return toReturn;
	}

	/**
	 * Applies the same image choice, coverage rule and sort as the per-section variant, but to the
	 * whole issue, and the kept objects also go into SharedVariables.allEditorialsSimpleEEdition,
	 * which is reset at the start. Everything runs inside one try: on an exception the stack trace
	 * is printed and the items collected so far are returned unsorted, with the shared list partly
	 * filled.
	 */
	public ArrayList<Editorial> getEditorialsForSimpleEEdition() {
		ArrayList<Editorial> toReturn = new ArrayList<>();
		int pageId;
		int xmlId;
		String title;
		String html;
		String pageStringForm;
		String type;
		String boxes;
		String issue;
		String edition;
		String filename;
		String page;
		String section;
		try {
			SharedVariables.allEditorialsSimpleEEdition = new ArrayList<>();
			Log.d("D", "CHECKING PATH DEBUG FOR SIMPLE E EDITION = "
					+ path);
			if (path.equals("")) {
				setPath(SharedVariables.mCurrentIssuePagesDbPath);
				Log.d("D",
						"CHECKING PATH DEBUG FOR SIMPLE E EDITION IT WAS BLANK AND NOW ITS = "
								+ path);
			}
			SQLiteDatabase currentDatabase = SQLiteDatabase
					.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			// The SQL already keeps only types containing "Editorial", drops titles containing
			// "Page Layout" and drops html containing the firstindexarticle link anywhere, so
			// these rows need no filtering in Java.
			final String SELECT_PAGE_QUERY = "SELECT articles.pageId, articles.xmlId, articles.title, articles.html, articles.type, articles.boxes, pages.filename, issues.issue,issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE articles.pageId = pages.pageId AND articles.type like \"%Editorial%\" AND articles.title not like \"%Page Layout%\" and articles.html not like '%<br/><a class=\"firstindexarticle\"%' ORDER BY articles.pageId ASC, articles.xmlid ASC;";
			Cursor topCursor = currentDatabase.rawQuery(SELECT_PAGE_QUERY,
					null);
			ArrayList<String> pageNumbers = getSectionFirstPages();
			if (topCursor.moveToFirst()) {
				final int PAGE_ID_COLUMN_INDEX = topCursor
						.getColumnIndex("pageId");
				final int XMLID_COLUMN_INDEX = topCursor
						.getColumnIndex("xmlId");
				final int TITLE_COLUMN_INDEX = topCursor
						.getColumnIndex("title");
				final int HTML_COLUMN_INDEX = topCursor
						.getColumnIndex("html");
				final int TYPE_COLUMN_INDEX = topCursor
						.getColumnIndex("type");
				final int BOXES_COLUMN_INDEX = topCursor
						.getColumnIndex("boxes");
				final int FILE_NAME_INDEX = topCursor
						.getColumnIndex("filename");
				final int ISSUE_INDEX = topCursor
						.getColumnIndex("issue");
				final int PAPER_INDEX = topCursor
						.getColumnIndex("paper");
				final int PAGE_INDEX = topCursor
						.getColumnIndex("page");
				final int SECTION_INDEX = topCursor
						.getColumnIndex("section");
				do {
					Editorial thisEditorial = new Editorial();
					pageId = 0;
					xmlId = 0;
					title = "";
					html = "";
					type = "";
					boxes = "";
					issue = "";
					edition = "";
					filename = "";
					page = "";
					section = "";
					pageStringForm = "";

					if (PAGE_ID_COLUMN_INDEX == -1) {
					} else {
						pageId = topCursor.getInt(PAGE_ID_COLUMN_INDEX);
					}
					if (XMLID_COLUMN_INDEX == -1) {
					} else {
						xmlId = topCursor.getInt(XMLID_COLUMN_INDEX);
					}
					if (TITLE_COLUMN_INDEX == -1) {
					} else {
						title = topCursor.getString(TITLE_COLUMN_INDEX);
					}
					if (HTML_COLUMN_INDEX == -1) {
					} else {
						html = topCursor.getString(HTML_COLUMN_INDEX);
					}
					if (TYPE_COLUMN_INDEX == -1) {
					} else {
						type = topCursor.getString(TYPE_COLUMN_INDEX);
					}
					if (BOXES_COLUMN_INDEX == -1) {
					} else {
						boxes = topCursor.getString(BOXES_COLUMN_INDEX);
					}
					if (PAGE_INDEX == -1) {
					} else {
						pageStringForm = topCursor
								.getString(PAGE_INDEX);
					}
					if (ISSUE_INDEX == -1) {
					} else {
						issue = topCursor.getString(ISSUE_INDEX);
					}
					if (PAPER_INDEX == -1) {
					} else {
						edition = topCursor.getString(PAPER_INDEX);
					}
					if (FILE_NAME_INDEX == -1) {
					} else {
						filename = topCursor.getString(FILE_NAME_INDEX);
					}

					if (PAGE_INDEX == -1) {
					} else {
						page = topCursor.getString(PAGE_INDEX);
					}

					if (SECTION_INDEX == -1) {
					} else {
						section = topCursor.getString(SECTION_INDEX);
					}

					// pick the largest image of the article
					Document doc = Jsoup.parse(html);
					Element image = doc.select("img").first();

					// Same largest-image rule as in the per-section variant: an image replaces the
					// current one only when it is at least as wide and at least as tall, and a
					// non-numeric size leaves the article without an image.
					try {
					for (int i = 0; i < doc.select("img").size(); i++) {
						Element check = doc.select("img").get(i);
						if ((Integer.parseInt(image.attr("width")) <= Integer
								.parseInt(check.attr("width")))
								&& (Integer.parseInt(image.attr("height")) <= Integer
										.parseInt(check.attr("height")))) {

							image = check;
						}
					}
					if (image != null && !"".equals(image.attr("src"))
							&& Integer.parseInt(image.attr("width")) > 30
							&& Integer.parseInt(image.attr("height")) > 30) {
						Log.d("D",
								"IMAGE DB DEBUG GETTING FIRST IMAGE WITH IMAGE ELEMENT = "
										+ image.attr("src"));
						thisEditorial.setParsedImage(image.attr("src"));
					}
					} catch (NumberFormatException e) {
						Log.d("D", "Image without numeric size " + e);
					}
					thisEditorial.setHtml(html);
					thisEditorial.setPageId(pageId);
					thisEditorial.setTitle(title);
					thisEditorial.setType(type);
					thisEditorial.setXmlId(xmlId);
					thisEditorial.setParsedHtml(doc.body().text());
					thisEditorial.setBoxes(boxes);
					thisEditorial.setPage(pageStringForm);
					thisEditorial.setIssue(issue);
					thisEditorial.setEdition(edition);
					thisEditorial.setFilename(filename);
					thisEditorial.setTitle(title);
					thisEditorial.setPage(page);
					thisEditorial.setSection(section);
					int totalPageArea = 0;
					int area = 0;
					int currentBoxArea;
					// share of the page covered by the article boxes, in percent
					try {
						// Same boxes layout and coverage arithmetic as in the per-section variant,
						// with the same fallbacks for malformed values.
						String[] firstDelineate = boxes.split("@");
						String justTheBoxes = firstDelineate[0];

						String[] individualBoxes = justTheBoxes.split(";");

						for (int i = 0; i < individualBoxes.length; i++) {
							String[] thisBox = individualBoxes[i].split(",");
							int width = Integer.parseInt(thisBox[3]);
							int height = Integer.parseInt(thisBox[4]);
							currentBoxArea = width * height;
							area = area + currentBoxArea;
						}

						String pageDims = firstDelineate[1];
						String[] trueDims = pageDims.split(",");
						String widthStr = trueDims[2];
						String heightStr = trueDims[3];

						float pageWidth = Float.parseFloat(widthStr);
						float pageHeight = Float.parseFloat(heightStr);
						float pageArea = pageWidth * pageHeight;
						float prePercent = (area / pageArea) * 100;
						totalPageArea = (int) prePercent;

					} catch (Exception e) {
						Log.d("D",
								"Malformed boxes when trying to calculate area"
										+ e);
					}
					thisEditorial.setArea(area);

					// Kept objects go to both lists, so the shared list holds the same instances,
					// in query order instead of sorted order.
					if (totalPageArea >= 3 || pageNumbers.contains(String.valueOf(pageId))) {
						toReturn.add(thisEditorial);
						SharedVariables.allEditorialsSimpleEEdition.add(thisEditorial);
					}
				} while (topCursor.moveToNext());
				Collections.sort(toReturn);
			}
			currentDatabase.close();
			topCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Returns one string per section, the lowest pageId among its pages; section names are only
	 * logged. The query has no ORDER BY, and callers only test membership.
	 */
	private ArrayList<String> getSectionFirstPages() {
		String page;
		String category;
		ArrayList<String> toReturn = new ArrayList<>();
		SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		String SELECT_QUERY = "select section,min(pageId) from pages group by section";

		Cursor topCursor = currentDatabase.rawQuery(SELECT_QUERY, null);
		if (topCursor.moveToFirst()) {
			final int SECTION_COLUMN_INDEX = topCursor
					.getColumnIndex("section");
			// SQLite names an unaliased aggregate after its text, so the column is found as
			// "min(pageId)" written exactly as in the query.
			final int PAGE_COLUMN_INDEX = topCursor
					.getColumnIndex("min(pageId)");

			do {
				category = "";
				page = "";
				if (SECTION_COLUMN_INDEX == -1) {
				} else {
					category = topCursor.getString(SECTION_COLUMN_INDEX);
				}
				if (PAGE_COLUMN_INDEX == -1) {
				} else {
					// getString on an integer column gives its decimal text, for example 12
					// becomes "12", which matches String.valueOf(pageId) in the callers.
					page = topCursor.getString(PAGE_COLUMN_INDEX);
				}

				Log.d("D", "Dana Area category = " + category + " pageId = "
						+ page);

				toReturn.add(page);

			} while (topCursor.moveToNext());
		}
		currentDatabase.close();
		topCursor.close();
		return toReturn;
	}
	

	/**
	 * Reads db_status from the catalogue row of the given issue and edition in
	 * localStorage/database.db, and returns 0 when there is no such row or anything fails.
	 * openOrCreateDatabase creates the file if it is missing. A SQLiteException from the query,
	 * for instance a missing db_status column, leads to that column being added with default 0, so
	 * a later call can read it; this call still returns 0.
	 */
	public int getCurrentDatabaseStatus(String last_issue, String last_edition) {
		int db_status = 0;
		Log.d("D", "dbStatus debug tomk displayDownloadButton in getCurrentDatabaseStatus = "
				+ db_status);

		String topDatabasePath;
		SQLiteDatabase currentDatabase;
		topDatabasePath = BrasaVia.getInstance().localStorage + "database.db";
		Log.d("D", "dbStatus debug tomk displayDownloadButton  in topDatabasePath = "
				+ topDatabasePath);
		try {
			currentDatabase = SQLiteDatabase.openOrCreateDatabase(
					topDatabasePath, null);
			Cursor mTopLevelCursor = null;
			try {
				String query = "SELECT db_status FROM databases where db_issue = ? and db_edition = ?;";
				Log.d("D", "dbStatus debug tomk displayDownloadButton  in going to make query = "
						+ query);
				mTopLevelCursor = currentDatabase
						.rawQuery(query, new String[] { String.valueOf(last_issue),
								String.valueOf(last_edition) });

				Log.d("D", "dbStatus debug tomk displayDownloadButton  query successfull. must have had column name db_status already");

				int count = mTopLevelCursor.getCount();
				Log.d("D", "dbStatus debug tomk displayDownloadButton  topCursor.getCount() = "
						+ count);

				if (count >= 1) {
					if (mTopLevelCursor.moveToFirst()) {
						Log.d("D", "dbStatus debug tomk displayDownloadButton  moveToFirst success");
						final int INDEX_STATUS = mTopLevelCursor
								.getColumnIndex("db_status");
						Log.d("D", "dbStatus debug tomk displayDownloadButton  statusIndex = "
								+ INDEX_STATUS);
						db_status = mTopLevelCursor.getInt(INDEX_STATUS);
						Log.d("D", "dbStatus debug tomk displayDownloadButton  db_status = "
								+ db_status);
					}
				}
				mTopLevelCursor.close();
			} catch (SQLiteException e) {
				Log.d("D", "dbStatus debug tomk displayDownloadButton  CATCH SQLiteException E = "
						+ e.getMessage());
				// If the ALTER fails as well, for example because there is no databases table, the
				// exception passes through the finally block to the outer catch, is printed, and 0
				// is returned.
				currentDatabase.execSQL("ALTER TABLE databases ADD COLUMN db_status INTEGER DEFAULT 0");
				Log.d("D", "dbStatus debug tomk displayDownloadButton  alter table query ran successfully.");

			} catch (Exception e) {
				Log.d("D", "dbStatus debug tomk displayDownloadButton  CATCH Exception E = "
						+ e.getMessage());
				Log.d("D", "dbStatus debug tomk displayDownloadButton  alter table query ran successfully.");
			} finally {
				// Runs on every path, so the catalogue connection is closed even after the ALTER
				// branch.
				if (mTopLevelCursor != null)
					mTopLevelCursor.close();
				currentDatabase.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db_status;
	}

	/**
	 * Static, and opens the shared current-issue path rather than an instance path. Any non-zero
	 * page type counts as a spread, so 1, 3 and other values all give true; no matching row or any
	 * exception gives false.
	 */
	public static boolean getCurrentPageDoubleTruck(int pageId) {
		Log.d("D", "Dana handleMidResMerge pageId = " + pageId
				+ " SharedVariables.mCurrentIssuePagesDbPath = "
				+ SharedVariables.mCurrentIssuePagesDbPath);
		try {
			SQLiteDatabase currentDatabase = SQLiteDatabase.openDatabase(
					SharedVariables.mCurrentIssuePagesDbPath, null,
					SQLiteDatabase.OPEN_READONLY);
			// The int goes straight into the text, for example "select type from pages where
			// pageId=5".
			String query = "select type from pages where " + "pageId"
					+ "=" + pageId;
			Cursor topCursor = currentDatabase
					.rawQuery(query, null);
			if (topCursor.moveToFirst()) {
				final int TYPE_COLUMN_INDEX = topCursor
						.getColumnIndex("type");
				int type = 0;
				if (TYPE_COLUMN_INDEX == -1) {
				} else {
					type = topCursor.getInt(TYPE_COLUMN_INDEX);
				}
				// Both handles are closed before either return, since the method leaves from
				// inside this block.
				topCursor.close();
				currentDatabase.close();
				if (type != 0) {
					Log.d("D", "Dana handleMidResMerge return true is DT");
					return true;
				} else {
					Log.d("D", "Dana handleMidResMerge return false is NOT DT");
					return false;
				}
			}
			topCursor.close();
			currentDatabase.close();
		} catch (Exception e) {
			Log.d("D", "Dana handleMidResMerge return false EXCEPTION e = " + e);
			return false;
		}
		Log.d("D", "Dana handleMidResMerge return false Default");
		return false;

	}

	/**
	 * Builds the server directory of the last opened issue: the baseUrl from PSetup, a "/", then
	 * the db_paper of the catalogue row matching the last_issue and last_edition preferences.
	 * Example: base "B" and paper "P" give "B/P"; with no matching row the result is "B/". If the
	 * baseUrl lookup throws, the base stays empty and only the paper is returned.
	 */
	public String getServerDirectory() {
		String baseDirectory = "";

		try {
			baseDirectory = PSetup.getInstance().get("baseUrl").concat("/");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String issue = BrasaVia.getInstance().prefs.getString("last_issue", "");
		String edition = BrasaVia.getInstance().prefs.getString("last_edition", "");
		// This catalogue lives in the app files directory and is opened read-write, which the
		// ALTER in the catch below requires.
		SQLiteDatabase topLevelDb = SQLiteDatabase.openDatabase(
				BrasaVia.getInstance().getFilesDir()
						.getAbsolutePath() + File.separator + "database.db",
				null, SQLiteDatabase.OPEN_READWRITE);
		try {
			String query = "SELECT * FROM databases where db_issue = ? and db_edition = ?;";

			Cursor mTopLevelCursor = topLevelDb
					.rawQuery(query, new String[] { String.valueOf(issue),
							String.valueOf(edition) });
			if (mTopLevelCursor.moveToFirst()) {
				final int INDEX_PAPER = mTopLevelCursor
						.getColumnIndex("db_paper");
				String paper = mTopLevelCursor.getString(INDEX_PAPER);
				baseDirectory = baseDirectory.concat(paper);
			}
			mTopLevelCursor.close();
		} catch (SQLiteException e) {
			// Same recovery as in getCurrentDatabaseStatus: the db_status column is added with
			// default 0, and the base is returned without a paper.
			topLevelDb.execSQL("ALTER TABLE databases ADD COLUMN db_status INTEGER DEFAULT 0");
		}
		topLevelDb.close();
		return baseDirectory;
	}

}
