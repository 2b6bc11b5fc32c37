/*
 * Italian text set, created by Translator.initInstance for language code "1". The constructor
 * writes Italian strings into the inherited fields that callers read through Translator.instance.
 */
package com.brasavia.android.translate;

public class Italian extends Translator {
	/**
	 * Sets 36 of the 40 fields. confirmCancelNNB, offlineIssuesNNB, operationCompleted and
	 * downloadAndInit are not assigned and stay null, though langNotSupported is set.
	 */
	public Italian() {
		exit=																"Uscire?";
		confirmOK=															"OK";
		confirmCancel=														"Cancellare";
		confirmRetry=														"Riprova";
		confirmYes=															"Sì";
		confirmNo=															"No";
		confirmExit=														"Uscire";
		gcmDefaultText=														"Una nuova edizione è disponibile. Toccare qui per leggere!";
		gcmDisable=															"È possibile disattivare le notifiche per questa applicazione in qualsiasi momento dal menu Impostazioni Android.";
		gcmEnable=															"Vuoi ricevere notifiche quando nuove edizioni sono disponibili?";
		// The first notice part holds "Il giornale", and the second starts with the verb.
		gcmMessageText=														"Il giornale";
		gcmMessageText2=													"è ora disponibile. Toccare qui per leggere!";
		loading=															"Caricamento in corso...";
		offline=															"State attualmente offline. È necessaria una connessione Internet per alcune funzioni di questa applicazione.";
		offlineIssues=														"Selezionare un edizione scaricato da leggere.";
		offlineNoIssues=													"Attualmente sei offline, ma non hanno i giornali scaricati. Si prega di collegarsi a Internet per visualizzare il contenuto.";
		noServer=															"Impossibile connettersi al server delle applicazioni. Si prega di assicurarsi che si dispone di connettività Internet e riprova.";
		limitedConnectivity=												"Connettività Limited. Si prega di verificare che si dispone di una connessione valida.";
		deleteDb=															"Cancellare il database locale?";
		// LANGUAGE_HERE sits mid-sentence here rather than at the start as in English, so code
		// that substitutes it cannot assume a fixed position.
		langNotSupported=													"Dati vocali LANGUAGE_HERE non installati sul dispositivo";
		help_button=														"Aiuto";
		ebook_button=														"Indice";
		gbook_button=														"Sfoglia";
		phodir_button=														"Pagine";
		issues_button=														"Edizioni";
		// option_button and setting_button both read "Opzioni", so those two labels are identical
		// in Italian.
		option_button=														"Opzioni";
		setting_button=														"Opzioni";
		search_button=														"Cerca";
		store_button=														"Store";
		feed_button=														"Live News";
		offline_button=														"Offline";
		fitPageImg_button=													"Fit";
		searchHint=															"Ricerca";
		searchResults=														"Risultati";
		searchPage=															"Pagina";
		searchTitle=														"Titolo";
	}
}
