package com.brasavia.android;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lorsavan.PSetup;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.brasavia.android.module.browsemode.BrowseMode;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	RelativeLayout grayContainer;
	public HashMap<String, String> pItemsId = new HashMap<String, String>();
	public LinkedList<String> zippedImagesDownloadQueue;
	public LinkedList<String> multiZippedImagesDownloadQueue;
	public ArrayList<DownloadFileTask> multizipTasks;
	static SparseArray<String> pageNames;
	static SparseIntArray pageNumbers;
	static ImageButton scrollBackSectionButton;
	public  static String issueDbPath = "";
	static int numOfPagesInDb = -1;
	static View popupLayout = null;
	public static String dbToLoadFrom = "";
	static boolean popupIsShowing = false;

	public void clearPageViewsOnLowMemory(int pageId)
	{
		try
		{ 
			for (int x = midResView.getChildCount(); x >= 0; x--)
			{
				if (midResView.getChildAt(x) instanceof PageView)
				{
					PageView pvMid = (PageView) midResView.getChildAt(x);
					if (pvMid.pageId != pageId)
					{
						pvMid.clearOnLowMemory();
					}
				}
			}
			System.gc();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void chooseHybrid(View v)
	{
		executeJavascript("chooseHybrid();");
	}

	private JSONArray getSavedIssues() {

		JSONArray savedIssues = new JSONArray();
		try {
			final String topLevelPath = localStorage + "database.db";

			String where = "";
			String[] whereArgs = null;
			if (PSetup.getInstance().has("xpaper")) {
				where = "WHERE db_paper = ? ";
				whereArgs = new String[] { String.valueOf(PSetup.getInstance().get("xpaper")) };
			}

			// open the database in read-only mode
			SQLiteDatabase topLevelDb = SQLiteDatabase
					.openDatabase(topLevelPath, null, SQLiteDatabase.OPEN_READONLY);
			Cursor topLevelCursor = topLevelDb.rawQuery("SELECT * FROM databases " + where + " ORDER BY db_issue DESC, db_edition ASC", whereArgs);

			if (topLevelCursor.moveToFirst()) {
				int dbFilenameIndex = topLevelCursor.getColumnIndex("db_filename");
				int dbEditionIndex = topLevelCursor.getColumnIndex("db_edition");
				int dbIssueIndex = topLevelCursor.getColumnIndex("db_issue");
				int dbPaperIndex = topLevelCursor.getColumnIndex("db_paper");
				do {

					JSONObject singleIssue = new JSONObject();

					String editionString = dbEditionIndex == -1 ? "" : topLevelCursor.getString(dbEditionIndex);
					String issueString = dbIssueIndex == -1 ? "" : topLevelCursor.getString(dbIssueIndex);
					String paperString = dbPaperIndex == -1 ? "" : topLevelCursor.getString(dbPaperIndex);

					if (dbFilenameIndex != -1) {

						String issueDbPath = localStorage + topLevelCursor.getString(dbFilenameIndex);
						SQLiteDatabase issueDb = SQLiteDatabase.openDatabase(issueDbPath, null, SQLiteDatabase.OPEN_READONLY);
						Cursor issueCursor = issueDb.rawQuery("SELECT filename FROM pages WHERE 1 ORDER BY pages.edition,pages.page limit 1", null);

						if (issueCursor.moveToFirst()) {


							issueCursor.close();
							issueDb.close();
						}

					}

					singleIssue.put("edition", editionString);
					singleIssue.put("issue", issueString);
					singleIssue.put("paper", paperString);

					savedIssues.put(singleIssue);

				} while (topLevelCursor.moveToNext());

				topLevelCursor.close();
				topLevelDb.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savedIssues;
	}
	
	
	public static void changeNetwork(int networkVar)
	{		
		SharedPreferencesUtils.setString(mContext2, "enter2", "network", String.valueOf(networkVar));
		executeJavascript("xc_refresh_settings_variables(" + networkVar + ")");
	} 
	public static void changeNetwork()
	{
		executeJavascript("xc_refreshNetworkSetting()");
	} 

	public SharedPreferences getBrasaViaPreferences()
	{
		return getSharedPreferences(BrasaVia.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	public static String manipulatePdf(String src) throws IOException, DocumentException {
		String pathToUse = src.substring(0, src.length() - 4);
		pathToUse = pathToUse + "_rotated.pdf";

		PdfReader reader = new PdfReader(src);
		int n = reader.getNumberOfPages();
		// Changing the orientation
		for (int i = 1; i <= n; i++) {
			PdfDictionary pageDict = reader.getPageN(i);
			pageDict.put(PdfName.ROTATE, new PdfNumber(0)); // Note this will overwrite any existing rotation
		}
		// Saving the modified dictionary
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(pathToUse));
		stamper.close();
		reader.close();
		return pathToUse;
	}

	public String downloadZippedImages(String toLoad, String localUrl)
	{
		try
		{
			toLoad = URLDecoder.decode(toLoad, Charset.defaultCharset().displayName());
			localUrl = URLDecoder.decode(localUrl, Charset.defaultCharset().displayName());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			String target = dataStorage + localUrl.substring(1) + "archive.zip";
			if (!isInsideFolder(dataStorage, target))
				throw new IOException("Path outside of data storage: " + localUrl);
			WebUtil.saveUrl(target, toLoad, localTempFolder);
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return dataStorage + localUrl.substring(1) + "archive.zip";
	}

	private static boolean isInsideFolder(String base, String path) throws IOException
	{
		String basePath = new File(base).getAbsoluteFile().getCanonicalPath();
		String targetPath = new File(path).getAbsoluteFile().getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	public void checkIfZippedImagesDownloadQueueIsEmpty()
	{
		if (!zippedImagesDownloadQueue.isEmpty())
		{
			while (!zippedImagesDownloadQueue.isEmpty())
			{
				final String url = zippedImagesDownloadQueue.removeFirst();
				String stringParams = url.substring(url.indexOf("?") + 1);
				HashMap<String, String> params = StringUtils.getParams(stringParams);
				downloadZippedImages(params.get("toLoad"), params.get("localUrl"));

				Thread t = new Thread()
				{
					public void run()
					{ 
						extractZippedImages(params.get("localUrl"), params.get("pageId"), params.get("lun"));
					}

					void extractZippedImages(String localUrl, String pageId, String lun)
					{
						ArrayList<String> imageFiles = null;
						try
						{
							if (isInsideFolder(dataStorage, dataStorage + localUrl + "archive.zip"))
								imageFiles = BrasaViaUtil.getFileListAndExtractAll(dataStorage + localUrl + "archive.zip", dataStorage, localStorage);
						} catch (IOException e)
						{
							e.printStackTrace();
						}

						if (imageFiles != null)
						{
							Iterator<String> it = imageFiles.iterator();
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							int width, height;
							while (it.hasNext())
							{
								String imageFile = it.next();
								String imageType = "";

								if (!imageFile.endsWith("pagetext.pdf")) {
									BitmapFactory.decodeFile(dataStorage + localUrl + imageFile, options);
									width = options.outWidth;
									height = options.outHeight;
								}
								else {
									width = 100;
									height = 100;
								}
								if (!imageFile.endsWith("pagetext.pdf") && !imageFile.endsWith("text.gif"))
								{
									if (imageFile.endsWith("graph.jpg"))
										imageType = "LG";
									else if (imageFile.endsWith("low.jpg"))
										imageType = "LL";

								} else
								{
									imageType = "LT";
								}

								if (imageType.compareTo("") != 0)
								{
									final String query = 
										String.format("INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES ('%s', '%s', '%s', '%s', '%s')", pageId, imageType, "." + localUrl + imageFile, width, height);

									String lunForLastCall = "";

									if (!it.hasNext())
										lunForLastCall = lun;
									String javascriptCall = String.format("xc_insertImage(\"" + query + "\", '%s');", lunForLastCall);
									executeJavascript(javascriptCall);
								}
							}
						} else
						{
							String javascriptCall = 
								String.format("xc_msg_process_finished('%s',true); " +
										"xc_ajax_process_finished('%s',true);", lun, lun);
							executeJavascript(javascriptCall);
						}
					}
				};

				t.setName("ExtractZippedImagesThread");
				t.start();
			}
		}
	}

	public void checkIfMultiZipDownloadQueueIsEmpty()
	{
		if (!multiZippedImagesDownloadQueue.isEmpty())
		{
			while (!multiZippedImagesDownloadQueue.isEmpty())
			{
				final String url = multiZippedImagesDownloadQueue.removeFirst();

				new Thread(new Runnable(){					
					public void run()				
					{	

						// extracting from the passed in url
						String stringParams = url.substring(url.indexOf("?") + 1);
						HashMap<String, String> params = StringUtils.getParams(stringParams);

						String urlToDownload = URLDecoder.decode(params.get("toLoad"));
						String baseLocalUrl = params.get("baseLocalUrl");
						String filenamesPlusPageId = params.get("filenamesPlusPageId");
						String lun = params.get("lun");

						String finalBaseLocalUrl = baseLocalUrl.concat(String.valueOf(Math.random()) + "-multizipDownload.zip");

						// setup the parameters to pass into DownloadFileTask class
						String filesDir = BrasaVia.this.getFilesDir().toString();

						String fullLocalPath = filesDir.concat(finalBaseLocalUrl);
						String basePath = filesDir.concat(baseLocalUrl);

						try
						{
							if (!isInsideFolder(filesDir, fullLocalPath) || !isInsideFolder(filesDir, basePath))
								return;
						} catch (IOException e)
						{
							e.printStackTrace();
							return;
						}

						// list containing pageItems
						ArrayList<pageItem> pItems = new ArrayList<pageItem>();

						//parse the filenamesPlusPageId to get the filenames and the pageID
						String[] pItemStringArray = filenamesPlusPageId.split(",");						
						for (int gg= 0; gg < pItemStringArray.length; gg++)
						{
							String[] splitNameNumber = pItemStringArray[gg].split("pageID");
							String name = splitNameNumber[0];
							int pageId = Integer.parseInt(splitNameNumber[1]);
							pageItem toAdd = new pageItem(pageId, name);
							pItems.add(toAdd);
							Log.d("NEWS_MEMORY", "multiZippedImagesDownloadQueue download url filename = " + name + " id = " + pageId);							
							pItemsId.put(name, String.valueOf(pageId));
						}						

						//setting up the downloadfiletask class
						DownloadFileParams  mDownloadFileParams = new DownloadFileParams(urlToDownload, fullLocalPath, "1");
						DownloadFileTask downloadFile = new DownloadFileTask(Translator.getInstance().loading);

						// we need to register a callback in this class.
						downloadFile.registerCallback(new addPagesToDatabase(filenamesPlusPageId, basePath, lun));

						downloadFile.execute(mDownloadFileParams);
						multizipTasks.add(downloadFile);
					}
				}).start();
			}
		}
	}
	public static void getPageNumbersInDb()
	{
		pageNames = new SparseArray<String>();
		pageNumbers = new SparseIntArray();

		if (popupIsShowing && popupLayout != null)
		{
			popupIsShowing = false;
			Log.d("NEWS_MEMORY", "123456789 CLOSE THE POPUP IN GETPAGENUMBERSINDB");
			ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
			closeButton.performClick();
		}
		Log.d("NEWS_MEMORY", "123456789 IN GET PAGE NUMBERS IN DB");

		Log.d("NEWS_MEMORY", "123456789 IN ON CREATE");
		final String tempLocalStorage = localDirectoryForPages;
		final String topLevelDbPath = tempLocalStorage + "database.db";

		try {
			SQLiteDatabase topLevelDb = SQLiteDatabase.openDatabase(topLevelDbPath, null, SQLiteDatabase.OPEN_READONLY);
			Cursor topLevelCursor = topLevelDb.rawQuery("SELECT * FROM databases", null);

			if (topLevelCursor != null)
			{
				Log.d("NEWS_MEMORY", "987654321 ITS NOT NULL");

				if(topLevelCursor.moveToFirst())
				{
					Log.d("NEWS_MEMORY", "987654321 IN GET PAGE NUMBERS IN TOP LEVEL CURSOR");

					int dbFilenameIndex = topLevelCursor.getColumnIndex("db_filename");

					Log.d("NEWS_MEMORY", "987654321 TdbFilenameIndex " + dbFilenameIndex);

					issueDbPath = tempLocalStorage + topLevelCursor.getString(dbFilenameIndex);

					SQLiteDatabase issueDb;
					if (dbToLoadFrom.equals(""))
					{
						Log.d("NEWS_MEMORY", "987654321 IN GET PAGE NUMBERS FIRST "  + issueDbPath);
						issueDb = SQLiteDatabase.openDatabase(issueDbPath, null, SQLiteDatabase.OPEN_READONLY);

					} else
					{					
						if (dbToLoadFrom.endsWith(".zip"))
							dbToLoadFrom = dbToLoadFrom.replace(".zip", ".db");

						Log.d("NEWS_MEMORY", "123456789 IN GET PAGE NUMBERS SECOND " + dbToLoadFrom);

						issueDb = SQLiteDatabase.openDatabase(dbToLoadFrom, null, SQLiteDatabase.OPEN_READONLY);
					}

					Log.d("NEWS_MEMORY", "987654321 IN GET PAGE NUMBERS SECOND "  + dbToLoadFrom);

					try
					{
						Log.d("NEWS_MEMORY", "987654321 CHECKING ISSUE DB PATH "  + issueDbPath);
						Cursor issueCursor = issueDb.rawQuery("SELECT COUNT (*) FROM pages;", null);
						if (issueCursor.moveToFirst()) {
							numOfPagesInDb = issueCursor.getInt(0);
						} else {
							numOfPagesInDb = -2;
						}

						issueCursor = issueDb.rawQuery("select section, pageId, page from pages;", null);
						issueCursor.moveToFirst();
						do {
							pageNames.put(issueCursor.getInt(1), issueCursor.getString(0));
							
							if (StringUtils.isInt(issueCursor.getString(2)))
								pageNumbers.put(issueCursor.getInt(1), Integer.parseInt(issueCursor.getString(2)));							
						} while (issueCursor.moveToNext());

						issueDb.close();
						issueCursor.close();
					}catch (Exception e)
					{
						Log.d("NEWS_MEMORY", "987654321 Error getting the number of pages in DB");
					}				
				}

				topLevelCursor.close();
				topLevelDb.close();			
			}	
		}catch (Exception e)
		{
			Log.d("NEWS_MEMORY", "SQL Error" + " e = " + e);
		}				
	}

	public static void layoutChangedForTwoDScrollView()
	{
		if (popupIsShowing) {
			ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
			closeButton.performClick();
			scrollBackSectionButton.performClick();
		}
	}

	LinearLayout buttonBarContainer;
	public TextView pageNumberTextViewLeft, pageNumberTextViewRight, loadingText;
	public ProgressBar editionProgressBar;
	public RelativeLayout editionProgressContainer;
	public DownloadFileTask downloadFile;
	File localTempFolder;
	RelativeLayout midResView, myLayout;
	public String dataStorage, localStorage;
	public static String localDirectoryForPages;
	public static Context mContext2;


	public void initVariables() 
	{
		buttonBarContainer = (LinearLayout) findViewById(R.id.buttonBarContainer);

		pageNumberTextViewLeft = (TextView) findViewById(R.id.pageLabelLeft);
		pageNumberTextViewRight = (TextView) findViewById(R.id.pageLabelRight);

		loadingText = (TextView) findViewById(R.id.loadingText);
		editionProgressContainer = (RelativeLayout) findViewById(R.id.edition_progress_bar_container);
		if (editionProgressContainer != null)
			editionProgressContainer.setTag("editionProgressTag");
		editionProgressBar = (ProgressBar) findViewById(R.id.edition_progress_bar);

		grayContainer = (RelativeLayout) findViewById(R.id.grayContainer);

		if (grayContainer != null)
			grayContainer.setTag("grayContainerTag");
		grayContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				return true;
			}
		});		

		myLayout = (RelativeLayout) findViewById(R.id.mainContainer);		
	}

	public void changeVisibility()
	{
		myLayout = (RelativeLayout)findViewById(R.id.mainContainer);		
		runOnUiThread(new Runnable(){

			@Override
			public void run() { 
				myLayout.findViewWithTag("grayContainerTag").setVisibility(View.GONE);
				myLayout.findViewWithTag("editionProgressTag").setVisibility(View.GONE);

				myLayout.findViewWithTag("grayContainerTag").invalidate();
				myLayout.findViewWithTag("editionProgressTag").invalidate();
			}			
		});		
	}

	public void removeViewsFromNewspaperFragment(){
		// create a BrowseMode fragment and replace the current fragment with it
		Fragment mFragment = new BrowseMode();

		// set any arguments that we want to pass to the fragment
		Bundle bundle = new Bundle();	    		
		mFragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
	}


}
