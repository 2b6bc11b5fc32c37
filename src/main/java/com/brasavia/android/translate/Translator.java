/*
 * Holds the app's user-facing strings as public fields and keeps one shared language object in the
 * static field instance. initInstance picks a subclass from a numeric code string. getInstance
 * returns the stored object, creating English first if none was set. Subclass constructors fill
 * the fields, so any field a subclass skips stays null.
 */
package com.brasavia.android.translate;

public class Translator {
	
	public static Translator instance = null;
	
	public Translator() {}
	
	public String exit,
	                 confirmOK,
					 confirmCancel,
					 confirmCancelNNB,
					 confirmRetry,
					 confirmYes,
					 confirmNo,
					 confirmExit,
			         gcmDefaultText,
			         gcmDisable,
			         gcmEnable,
			         gcmMessageText,
			         gcmMessageText2,
			         loading,
			         offline,
			         offlineIssues,
			         offlineIssuesNNB,
			         offlineNoIssues,
			         noServer,
			         limitedConnectivity,
			         deleteDb,
					 operationCompleted,
					 downloadAndInit,
					 langNotSupported,
					 help_button,      
					 ebook_button,
					 gbook_button,
					 phodir_button,
					 issues_button,
					 option_button,    
					 setting_button,   
					 search_button,    
					 store_button,     
					 feed_button,      
					 offline_button,
					 fitPageImg_button,
					 searchPage,
					 searchTitle,
					 searchResults,
					 searchHint;
	
	public static void initInstance(String lang) {
		// A switch on a String throws NullPointerException when lang is null. Codes "6", "7", "8",
		// "10", "11" and any unmatched code reach default and give English.
		switch(lang) {
			case "1":
				instance = new Italian();
				break;
			case "2":
				instance = new German();
				break;
			case "3":
				instance = new French();
				break;
			case "4":
				instance = new Dutch();
				break;
			case "9":
				instance = new Portuguese();
				break;
			case "5":
				instance = new Spanish();
				break;
			case "6":
			case "7":
			case "8":
			case "10":
			case "11":
			default:
				instance = new English();
		}
	}
	
	/**
	 * Falls back to English when initInstance was never called. A later initInstance replaces
	 * instance, but references already obtained keep the old object.
	 */
	public static Translator getInstance() {
		if(instance == null) {
			instance = new English();
		}
		return instance;
	}
}
