/*
 * Dutch text set: its constructor fills the inherited public String fields of Translator with
 * Dutch values, and Translator.initInstance creates it when given language code "4". Callers then
 * read those fields from the object held in Translator.instance.
 */
package com.brasavia.android.translate;

public class Dutch extends Translator {
	/**
	 * Sets 35 of the 40 fields. confirmCancelNNB, offlineIssuesNNB, operationCompleted,
	 * downloadAndInit and langNotSupported keep their default null, so anything that reads those
	 * fields gets null while Dutch is selected.
	 */
	public Dutch() {
		exit=																"Afsluiten?";
		confirmOK=															"OK";
		confirmCancel=														"Annuleren";
		confirmRetry=														"Opnieuw proberen";
		confirmYes=															"Ja";
		confirmNo=															"Geen";
		confirmExit=														"Uitgang";
		gcmDefaultText=														"Een nieuwe uitgave beschikbaar. Tik hier om te lezen!";
		gcmDisable=															"U kunt meldingen voor deze toepassing uit te schakelen op elk gewenst moment in het menu voor Android-instellingen.";
		gcmEnable=															"Wilt u meldingen ontvangen wanneer er nieuwe edities zijn beschikbaar?";
		// The new-edition notice is split over gcmMessageText and gcmMessageText2. Here the first
		// part holds only the article, and the noun opens the second part.
		gcmMessageText=														"De";
		gcmMessageText2=													"krant is nu beschikbaar. Tik hier om te lezen!";
		loading=															"aan het downloaden...";
		offline=															"U bent momenteel offline. Internet-verbinding is vereist voor sommige functies van deze app.";
		offlineIssues=														"Selecteer een gedownloade versie te lezen.";
		offlineNoIssues=													"U bent momenteel offline, maar hebben geen gedownloade kranten. Maak verbinding met het internet om content te bekijken.";
		noServer=															"Kan geen verbinding maken met de applicatie server. Controleer uw internetverbinding en probeer het opnieuw.";
		limitedConnectivity=												"Limited Connectiviteit. Controleer of u een geldige verbinding.";
		deleteDb=															"Alle gegevens verwijderen?";
		help_button=														"Help";
		ebook_button=														"Artikelen";
		gbook_button=														"Blad omslaan";
		phodir_button=														"Pagina's";
		issues_button=														"Edities";
		option_button=														"Edities";
		setting_button=														"Instellingen";
		search_button=														"Zoeken";
		store_button=														"Store";
		feed_button=														"Live News";
		offline_button=														"Download";
		fitPageImg_button=													"Fit";
		searchHint=															"Zoeken";
		searchResults=														"Uitslagen";
		searchPage=															"Pagina";
		searchTitle=														"Titel";
	}
}
