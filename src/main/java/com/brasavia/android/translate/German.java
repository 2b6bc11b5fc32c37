/*
 * German text set, created by Translator.initInstance for language code "2". Its constructor
 * assigns every one of the 40 public String fields declared in Translator. It is the only text set
 * here that gives confirmCancelNNB and offlineIssuesNNB a value, so those two fields are non-null
 * only while German is selected.
 */
package com.brasavia.android.translate;

public class German extends Translator {
	public German() {
		exit=																"App beenden?";
		confirmOK=															"OK";
		confirmCancel=														"Abbrechen";
		// confirmCancelNNB holds the same text as confirmCancel, but they are separate fields, so
		// changing one does not change the other.
		confirmCancelNNB=													"Abbrechen";
		confirmRetry=														"Wiederholen";
		confirmYes=															"Ja";
		confirmNo=															"Nein";
		// confirmExit holds the same question as exit, whereas every other language set uses a
		// plain word for this field.
		confirmExit=														"App beenden?";
		gcmDefaultText=														"Eine neue Ausgabe verfügbar ist. Tippen Sie hier, um zu lesen!";
		gcmDisable=															"Sie können Benachrichtigungen für diese Anwendung zu jeder Zeit aus dem Menü Android-Einstellungen deaktivieren.";
		gcmEnable=															"Möchten Sie Benachrichtigungen erhalten, wenn neue Ausgaben gibt es?";
		gcmMessageText=														"Die Zeitung";
		gcmMessageText2=													"ist jetzt verfügbar. Tippen Sie hier, um zu lesen!";
		loading=															"Wird geladen...";
		offline=															"Sie sind derzeit offline. Internet-Konnektivität ist für bestimmte Funktionen dieser App erforderlich.";
		offlineIssues=														"Wählen Sie einen heruntergeladenen Auflage zu lesen.";
		// offlineIssuesNNB is a second wording of the offlineIssues prompt above, kept in its own
		// field.
		offlineIssuesNNB=													"Bitte wählen Sie eine der heruntergeladenen Ausgaben.";
		offlineNoIssues=													"Sie sind derzeit offline, aber haben keine heruntergeladenen Zeitungen. Bitte mit dem Internet verbinden, um Inhalte anzuzeigen.";
		noServer=															"Konnte nicht an den Anwendungsserver zu verbinden. Bitte stellen Sie sicher, dass Sie Internet-Anbindung haben und versuchen Sie es erneut.";
		limitedConnectivity=												"Eingeschränkte Konnektivität. Bitte überprüfen Sie, dass Sie eine gültige Verbindung.";
		deleteDb=															"Wollen Sie die gespeicherten Ausgaben wirklich löschen?";
		operationCompleted=													"Vorgang ausgeführt";
		downloadAndInit=													"Die Anwendung wird geladen und installiert";
		langNotSupported=													"LANGUAGE_HERE Sprachpaket ist derzeit offenbar noch nicht auf dem Gerät installiert worden";
		help_button=														"Hilfe";
		ebook_button=														"Lesen";
		gbook_button=														"Blättern";
		phodir_button=														"Seiten";
		issues_button=														"Ausgaben";
		// option_button reads "Kiosk" and differs from issues_button. In the Dutch, English and
		// French sets those two match.
		option_button=														"Kiosk";
		setting_button=														"Einstellungen";
		search_button=														"Suchen";
		store_button=														"Store";
		feed_button=														"Live News";
		offline_button=														"Offline";
		fitPageImg_button=													"Fit";
		searchHint=															"Suchen";
		searchResults=														"ergebnisse";
		searchPage=															"Seite";
		searchTitle=														"Artikel";
	}
}
