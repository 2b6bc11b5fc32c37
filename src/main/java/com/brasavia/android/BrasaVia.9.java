package com.brasavia.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.lorsavan.PSetup;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.UserSettings;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.StringUtils;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener {

	TwoDScrollView myScrollView;
    public ProgressDialog _progressDialog;

	public String currentIssuePath;
    public String localStorage;

    public static WebView myWebView;

    public static TextToSpeech textToSpeech = null;
    public boolean currentlySpeaking;

    public boolean haltJSConfirm;

    public UserSettings userSettings;

    public int pageShowed = 0;
    String[] pages = new String[0];
    public float actualScale = 1.0F;
    int numSlots = 6;
    int slotWidth = pageWidth;
    HashMap<String, Integer> translateId = new HashMap<>();
    String addon;

    public String deleteResultFromFavorite(String pSetup) {
        String result = null;
        try {
            // Double quotes are escaped so the value cannot break out of the quoted literal
            String query = BrasaVia.getInstance().sqlHandler.execute("local://xc_getFavorites?query="+URLEncoder.encode("DELETE FROM favorites where pSetup= \"" + String.valueOf(pSetup).replace("\"", "\"\"") + "\";", "UTF-8")+"&databaseName=database.db");
            result = query;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        getResultsFromFavorites();
        return result;
    }

	private void getFromKey(String query) {
		HashMap<String, String> params = StringUtils.getParams(query);
		String key = params.get("key");
		String value = null;
		if (key != null) {
            try {
                value = userSettings.readSetting(key);
                String execute = "document.getElementById('indexFrame').contentWindow.xcj_getFromKey('" + value + "','" + key + "');";
                executeJavascript(execute);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

    }

    private void showPage(String query) {
        String queryString = query.substring(query.indexOf("?") + 1);
        HashMap<String, String> params = StringUtils.getParams(queryString);
        String pageId = params.get("pageid");
        scrollToPageId(Integer.parseInt(pageId)-1);
    }

    private void localexecuteSqlQuery(String params) {
        Log.d("NEWS_MEMORY", "14588 24 localexecuteSqlQuery 1 "+params);

        String output = BrasaVia.getInstance().sqlHandler.execute(params);
        Log.d("NEWS_MEMORY", "14588 24 output = "+output);
        String[] outputSplit = output.split("'");
        for(int i = 0; i < outputSplit.length; i++){
            Log.d("NEWS_MEMORY", "14588 24 outputSplit["+i+"] = "+outputSplit[i]);
        }
        Log.d("NEWS_MEMORY", "14588 24 TO JS = " + "javascript: xcj_loadTodoItems("+outputSplit[3]+");");
        String executeJs = "document.getElementById('indexFrame').contentWindow.xcj_loadTodoItems("+outputSplit[3]+");";

        executeJavascript(executeJs);
    }

    private void localAlert(String query) {
        try {
            HashMap<String, String> params = StringUtils.getParams(query.substring(query.indexOf("?") + 1));
            String message = params.get("message");
            String alertTitle = params.get("title");

            if (message == null) message = "";
            if (alertTitle == null) alertTitle = "";

            String execute_this = "javascript: alert(" + message + ");";
            this.alertTitle = alertTitle.replaceAll("'", "");
            myWebView.loadUrl(execute_this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	String alertTitle = "";
	String confirmTitle = "";
	String confirmCallback = "";

    private void nativeLocalConfirm (String query) {
        Log.d("NEWS_MEMORY","123456789 IN LOCAL CONFIRM");
        try {
            HashMap<String, String> params = StringUtils.getParams(query.substring(query.indexOf("?") + 1));
            String message = params.get("message");
            String alertTitle = params.get("title");
            String cancelLabel = params.get("cancelLabel");

            if (message == null) message = "";
            if (alertTitle == null) alertTitle = "";
            if(cancelLabel == null) cancelLabel = "";

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(alertTitle)
                    .setMessage(URLDecoder.decode(message,"UTF-8"))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    })
                    .setNegativeButton(URLDecoder.decode(cancelLabel,"UTF-8"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String execute_this = "javascript: xc_showUserTipOfflineModeAgain();";
                            myWebView.loadUrl(execute_this);
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void localConfirm(String query) {
        try {
            HashMap<String, String> params = StringUtils.getParams(query.substring(query.indexOf("?") + 1));
            String message = params.get("message");
            String alertTitle = params.get("title");
            String callback = params.get("callback");

            if (message == null) message = "";
            if (alertTitle == null) alertTitle = "";
            if (callback == null) callback = "";

            String execute_this = "javascript: confirm(" + message + ");";
            this.confirmTitle = alertTitle.replaceAll("'", "");
            this.confirmCallback = callback;
            myWebView.loadUrl(execute_this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void startTextToSpeech(String pageId, String artId, String papercode, String issueCode, String txSpeed, String title, String subtitle) {
        Log.d("NEWS_MEMORY","CHECKING PAGE ID AND ART ID"+pageId+" "+artId);

        SQLiteDatabase MyDataBase = null;

        String directoryToCheck = localStorage + "newsmemvol/" + papercode + "/" + issueCode;

        File dir = new File(directoryToCheck);

        String issuePathTemp = traverseDirectoryAndReturnDatabaseFile(dir);

        Cursor cursor = null;

        try {

            MyDataBase = SQLiteDatabase.openDatabase(issuePathTemp, null, SQLiteDatabase.OPEN_READONLY);

            String myPath = "SELECT * FROM articles WHERE pageId = ? AND xmlId = ?;";


            cursor = MyDataBase.rawQuery(myPath, new String[] { String.valueOf(pageId), String.valueOf(artId) });
            if (cursor.moveToFirst()){
                Log.d("NEWS_MEMORY","checking if cursor has results "+cursor.getColumnIndex("html"));
                articleContent = cursor.getString(cursor.getColumnIndex("html"));
                Log.d("NEWS_MEMORY","Checking if correctly grabbing HTML "+articleContent);
                Log.d("NEWS_MEMORY","Checking if correctly grabbing HTML length "+articleContent.length()+" ");
            }
            cursor.close();

            MyDataBase.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            if (MyDataBase != null) MyDataBase.close();
            e.printStackTrace();
        }

        speakText(txSpeed, title, subtitle);

    }

    String articleContent;

    public String traverseDirectoryAndReturnDatabaseFile(File filePath){
        String issuePathTemp = "";
        if (filePath.exists()) {

            File list[] = filePath.listFiles();
            for (File f : list) {
                if (f.isDirectory()) {
                    String found = traverseDirectoryAndReturnDatabaseFile(f);
                    if (!found.isEmpty()) {
                        return found;
                    }
                } else {
                    if(f.getAbsolutePath().endsWith("db")){

                        issuePathTemp = f.getAbsolutePath();
                        return issuePathTemp;
                    }

                }
            }
        }
        return issuePathTemp;
    }

    public void stopText() {
        if(textToSpeech != null && textToSpeech.isSpeaking()){
            textToSpeech.stop();
            currentlySpeaking = false;
            Log.d("NEWS_MEMORY", "CHECKING TO SEE IF I STOP INSIDE");
            HashMap<String, String> myHashRender = new HashMap();
            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);

        }

    }

    public void speakTextBody(String txSpeed, String textBody){
        Log.d("NEWS_MEMORY", "TTSDEBUG speakTextBody");

        if (textBody != null) {
            Document doc = Jsoup.parse(textBody);
            String textToSpeak = doc.body().text();

            HashMap<String, String> myHashRender = new HashMap();

            StringBuilder s = new StringBuilder();

            switch (getResources().getString(R.string.language).toLowerCase()) {

                case "english":
                    try {
                        String country = Locale.getDefault()
                                .getDisplayCountry();
                        Locale localeToUse;
                        switch (country.toLowerCase()) {
                            case "united kingdom":
                                localeToUse = new Locale("en", "GB");
                                break;
                            case "australia":
                                localeToUse = new Locale("en", "AU");
                                break;
                            default:
                                localeToUse = new Locale("en", "US");
                                break;
                        }
                        textToSpeech.setLanguage(localeToUse);
                    } catch (Exception e) {
                        Log.d("NEWS_MEMORY","Checking Language error");
                        textToSpeech.setLanguage(Locale.ENGLISH);
                    }
                    break;
                case "italian":
                    textToSpeech.setLanguage(Locale.ITALIAN);
                    break;
                case "german":
                    textToSpeech.setLanguage(Locale.GERMAN);
                    break;
                case "french":
                    textToSpeech.setLanguage(Locale.FRENCH);
                    break;

                case "dutch":
                    Locale locDutch = new Locale("nl", "NL");
                    textToSpeech.setLanguage(locDutch);
                    break;
                case "spanish":
                    Locale locSpanish = new Locale("spa", "ESP");
                    textToSpeech.setLanguage(locSpanish);
                    break;
                default:
                    textToSpeech.setLanguage(Locale.ENGLISH);
                    break;
            }


            try {
                    float txSpeedFloat = Float.parseFloat(txSpeed);
                    textToSpeech.setSpeechRate(txSpeedFloat*5);
                } catch (Exception e) {
                    textToSpeech.setSpeechRate(1);
                }



                Element elup = doc.select(".uptitle").first();
                if(elup != null) {
                    String uptitle = elup.text();
                    s.append(uptitle);
                    myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                    textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_FLUSH, null);
                    s.delete(0, s.length());

                    String uptitlePause = PSetup.getInstance().get("pauseAfterUpTitle");
                    int uptitlePauseParsed = 800;

                    if(uptitlePause != null){
                        try{
                            uptitlePauseParsed = Integer.parseInt(uptitlePause);
                        }catch(Exception e){

                        }
                    }

                    textToSpeech.playSilence(uptitlePauseParsed, TextToSpeech.QUEUE_ADD, null);
                    textToSpeak = textToSpeak.replace(uptitle, "");
                }

                Element elmain = doc.select(".maintitle").first();
                if(elmain != null) {
                    String maintitle = elmain.text();
                    s.append(maintitle);
                    myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                    textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);
                    s.delete(0, s.length());

                    String mainTitlePause = PSetup.getInstance().get("pauseAfterMainTitle");
                    int mainTitlePauseParsed = 600;

                    if(mainTitlePause != null){
                        try{
                            mainTitlePauseParsed = Integer.parseInt(mainTitlePause);
                        }catch(Exception e){

                        }
                    }
                    textToSpeech.playSilence(mainTitlePauseParsed, TextToSpeech.QUEUE_ADD, null);
                    textToSpeak = textToSpeak.replace(maintitle, "");
                }

                Log.d("NEWS_MEMORY","TTSDEBUG speakTextBody 1 "+textToSpeak.length());
                // The body is queued in chunks of 3000 characters
                for (int i = 0; i < textToSpeak.length(); i++) {
                    if (i % 3000 == 0 && i != 0) {
                        myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                        textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);
                        s.delete(0, s.length());
                    }
                    s.append(textToSpeak.charAt(i));
                }

            Log.d("NEWS_MEMORY","TTSDEBUG speakTextBody 2 size "+s.toString().length());

            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            currentlySpeaking=true;
            textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);

            BrasaVia.executeJavascript("art_turnTextToSpeechButtonOn();");

        }
    }

    public void speakText(String txSpeed, String title, String subtitle) {
        if(articleContent!=null){
            Document doc = Jsoup.parse(articleContent);

            switch (getResources().getString(R.string.language).toLowerCase()) {

                case "english":
                    try {
                        String country = Locale.getDefault()
                                .getDisplayCountry();
                        Locale localeToUse;
                        switch (country.toLowerCase()) {
                            case "united kingdom":
                                localeToUse = new Locale("en", "GB");
                                break;
                            case "australia":
                                localeToUse = new Locale("en", "AU");
                                break;
                            default:
                                localeToUse = new Locale("en", "US");
                                break;
                        }
                        textToSpeech.setLanguage(localeToUse);
                    } catch (Exception e) {
                        Log.d("NEWS_MEMORY","Checking Language error");
                        textToSpeech.setLanguage(Locale.ENGLISH);
                    }
                    break;
                case "italian":
                    textToSpeech.setLanguage(Locale.ITALIAN);
                    break;
                case "german":
                    textToSpeech.setLanguage(Locale.GERMAN);
                    break;
                case "french":
                    textToSpeech.setLanguage(Locale.FRENCH);
                    break;

                case "dutch":
                    Locale locDutch = new Locale("nl", "NL");
                    textToSpeech.setLanguage(locDutch);
                    break;
                case "spanish":
                    Locale locSpanish = new Locale("spa", "ESP");
                    textToSpeech.setLanguage(locSpanish);
                    break;
                default:
                    textToSpeech.setLanguage(Locale.ENGLISH);
                    break;
            }


            try {
                float txSpeedFloat = Float.parseFloat(txSpeed);
                textToSpeech.setSpeechRate(txSpeedFloat*5);
            } catch (Exception e) {
                textToSpeech.setSpeechRate(1);
            }


            String textToSpeak = doc.body().text();

            String titleAfter = "";
            String subtitleAfter = "";
            try {titleAfter = URLDecoder.decode(title.trim(), "UTF-8");} catch (Exception e) {e.printStackTrace();
            }
            try {subtitleAfter = URLDecoder.decode(subtitle.trim(), "UTF-8");} catch (Exception e) {
                e.printStackTrace();
            }


            StringBuilder s = new StringBuilder();

            HashMap<String, String> myHashRender = new HashMap();
            if(!titleAfter.equals("null") && !titleAfter.equals("")){

                textToSpeak = textToSpeak.replace(titleAfter, "");
                textToSpeech.speak(titleAfter, TextToSpeech.QUEUE_ADD, myHashRender);
                textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, myHashRender);
                if(!subtitleAfter.equals("null") && !subtitleAfter.equals("")){
                    textToSpeak = textToSpeak.replace(subtitleAfter, "");
                    textToSpeech.speak(subtitleAfter, TextToSpeech.QUEUE_ADD, myHashRender);
                    textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, myHashRender);
                }
            }

            for (int i = 0; i < textToSpeak.length(); i++) {
                if (i % 3000 == 0 && i != 0) {
                    myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                    textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, myHashRender);
                    s.delete(0, s.length());
                }
                s.append(textToSpeak.charAt(i));
            }

            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, myHashRender);
            BrasaVia.executeJavascript("art_turnTextToSpeechButtonOn();");

        }
    }

    public void closingArticleMode() {
        BrasaVia.getInstance().changeFitModeButtonState();

        Log.d("NEWS_MEMORY","xc_alignPageToArticle debug 1 ");
    }

    public void showLoading() {
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(Translator.getInstance().loading);
        _progressDialog.show();
    }

    public void hideLoading() {
        _progressDialog.hide();
    }

    private static int getPageIdFromUrl(String url) {
        int pageId = 0;
        Pattern p = Pattern.compile("pageid=([0-9]+)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            String someNumberStr = m.group(1);
            pageId = Integer.parseInt(someNumberStr);
        }
        return pageId;
    }

    private void closeAddon(String url) {
        addon = null;
        String queryString = url.substring(url.indexOf("?") + 1);
        HashMap<String, String> params = StringUtils.getParams(queryString);
        for (int page = midResView.getChildCount(); page >= 0; page--) {
            PageView pv = ((PageView) midResView.getChildAt(page));

            if (pv != null) {
                pv.closeAddon();
            }
        }
        if (!haltJSConfirm) {
            String lun = params.get("lun");
            String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
            executeJavascript(confirm);
        }
    }

	RelativeLayout midResView;
	private void showAddon(String query) {
        String queryString = query.substring(query.indexOf("?") + 1);
        HashMap<String, String> params = StringUtils.getParams(queryString);

        String pageIdString = params.get("pageId");

        if (pageIdString != null) {
            int pageId = translateId.get(pageIdString);
            if (pageId < pages.length) {

                int left = (int)(slotWidth * pageId * actualScale);
                myScrollView.scrollTo(left, 0);
                showSlotsAt(pageId);

                Log.d("NEWS_MEMORY","pageShowed debug calling here 2");
                pageShowed(myScrollView.mScroller.getFinalX() + myScrollView.getWidth() / 2);
                for (int page = midResView.getChildCount(); page >= 0; page--) {
                    PageView pv = ((PageView) midResView.getChildAt(page));
                    if (pv != null) {
                        if (pv.pageId == pageId) {
                            pv.showAddon(params);
                        } else {
                            pv.showAddon(null);
                        }
                    }
                }
            }
        }
        if (params.get("programmatically") == null) {
            addon = query;
            if (!haltJSConfirm) {
                String lun = params.get("lun");
                String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
                executeJavascript(confirm);
            }
        }
    }

    void trackComScore(String query) {
        try {
            HashMap<String, String> params = StringUtils.getParams(query.substring(query.indexOf("?") + 1));
            String urlToTrack = params.get("url");
            String lun = params.get("lun");

            if (urlToTrack != null && !urlToTrack.equals("") && !haltJSConfirm) {

                if (lun != null && !lun.equals("")) {
                    String confirm = String.format("javascript: xc_msg_process_finished(%s,false);", lun);
                    myWebView.loadUrl(confirm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	private void handlePointer(String query) {
		String queryString = query.substring(query.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(queryString);
		String pageIdString = params.get("pageid");
		String extraLinks = params.get("extralinks");
		if (pageIdString != null && extraLinks != null) {
			int pageId = translateId.get(pageIdString);
			if (pageId < pages.length) {
				PageView pv = ((PageView) midResView.findViewById(pageId % numSlots));
				if (pv != null && pv.pageId == pageId) {
					pv.handleExtra(extraLinks.replace("video", "pointer"), currentIssuePath);
				}
			}
		}
		if (!haltJSConfirm) {
			String lun = params.get("lun");
			String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
			executeJavascript(confirm);
		}
	}

	public Map<String, String> map;

}
