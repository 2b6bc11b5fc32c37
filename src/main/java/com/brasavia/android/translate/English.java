/*
 * English text set and the fallback one. Translator.initInstance creates it for codes "6", "7",
 * "8", "10", "11" and for any code it does not match. Translator.getInstance also creates it when
 * no instance has been set yet.
 */
package com.brasavia.android.translate;

public class English extends Translator {
	/**
	 * Fills 38 of the 40 fields. Only confirmCancelNNB and offlineIssuesNNB stay null, because no
	 * assignment for them appears here.
	 */
	public English() {
		exit=																"Exit?";
		confirmOK=															"OK";
		confirmCancel=														"Cancel";
		confirmRetry=														"Retry";
		confirmYes=															"Yes";
		confirmNo=															"No";
		confirmExit=														"Exit";
		gcmDefaultText=														"A new issue is available.  Tap here to read!";
		gcmDisable=															"You can disable notifications for this application at any time from the Android Settings menu.";
		gcmEnable=															"Would you like to receive notifications when new editions are available?";
		// gcmMessageText holds only "The"; the rest of the sentence starts in gcmMessageText2.
		gcmMessageText=														"The";
		gcmMessageText2=													"newspaper is now available.  Tap here to read!";
		loading=															"Loading...";
		offline=															"You are currently offline.  Internet connectivity is required for some functions of this app.";
		offlineIssues=														"Select a downloaded edition to read.";
		offlineNoIssues=													"You are currently offline, but have no downloaded editions.  Please connect to the internet to view content.";
		noServer=															"Could not connect to the application server.  Please ensure that you have internet connectivity and try again.";
		limitedConnectivity=												"Limited Connectivity. Please check that you have a valid connection.";
		deleteDb=															"Delete database data?";
		operationCompleted=													"Operation completed";
		downloadAndInit=													"Downloading and initializing application";
		// LANGUAGE_HERE is plain text inside the value. Nothing in this class replaces it, so
		// whatever shows this message has to substitute the language name itself.
		langNotSupported=													"LANGUAGE_HERE language pack doesn't seem to be currently installed on the device";
		help_button=														"Help";
		ebook_button=														"Index";
		gbook_button=														"Browse";
		phodir_button=														"Pages";
		// issues_button and option_button carry the same text, "Editions", so two buttons labelled
		// from them look alike.
		issues_button=														"Editions";
		option_button=														"Editions";
		setting_button=														"Settings";
		search_button=														"Search";
		store_button=														"Store";
		feed_button=														"Live News";
		offline_button=														"Download";
		fitPageImg_button=													"Fit";
		searchHint=															"Search";
		searchResults=														"results";
		searchPage=															"Page";
		searchTitle=														"Title";
	}
}
