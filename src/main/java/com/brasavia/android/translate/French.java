/*
 * French text set, created by Translator.initInstance for language code "3". Its constructor
 * overwrites the null inherited fields with French strings, which callers then read from
 * Translator.instance.
 */
package com.brasavia.android.translate;

public class French extends Translator {
	/**
	 * Sets 36 of the 40 fields. confirmCancelNNB, offlineIssuesNNB, operationCompleted and
	 * langNotSupported keep null, while downloadAndInit, which Dutch leaves null, is set here.
	 */
	public French() {
		exit=																"Quitter?";
		confirmOK=															"OK";
		confirmCancel=														"Annuler";
		// Accented letters such as é are written directly in the literal, so this source must be
		// compiled with an encoding that keeps them, such as UTF-8.
		confirmRetry=														"Réessayez";
		confirmYes=															"Oui";
		confirmNo=															"Non";
		confirmExit=														"Quitter";
		gcmDefaultText=														"Un nouveau numéro est disponible. Appuyez ici pour lire!";
		gcmDisable=															"Vous pouvez désactiver les notifications pour cette application à tout moment depuis le menu Paramètres Android.";
		gcmEnable=															"Voulez-vous recevoir des notifications lorsque de nouvelles éditions sont disponibles?";
		// Unlike English, the first notice part carries the full subject "Le journal", so
		// gcmMessageText2 begins with the verb. Each language chooses its own split point.
		gcmMessageText=														"Le journal";
		gcmMessageText2=													"est maintenant disponible. Appuyez ici pour lire!";
		loading=															"Chargement...";
		offline=															"Vous êtes actuellement déconnecté. Une connexion Internet est nécessaire pour certaines fonctions de cette application.";
		offlineIssues=														"Sélectionnez une édition téléchargée à lire.";
		offlineNoIssues=													"Vous êtes actuellement déconnecté, mais n'ont pas de journaux téléchargés. S'il vous plaît se connecter à Internet pour visualiser le contenu.";
		noServer=															"Impossible de se connecter au serveur d'application. Veuillez vous assurer que vous disposez d'une connexion Internet et réessayez.";
		limitedConnectivity=												"Connectivité limitée. S'il vous plaît vérifiez que vous avez une connexion valide.";
		deleteDb=															"Effacer la banque de données?";
		downloadAndInit=													"Chargement et installation de l'application";
		help_button=														"Aide";
		ebook_button=														"Articles";
		gbook_button=														"Parcourir";
		phodir_button=														"Pages";
		issues_button=														"Editions";
		// option_button reuses the issues_button text "Editions", so both labels read the same in
		// French.
		option_button=														"Editions";			
		setting_button=														"Parametres";
		search_button=														"Recherche";
		store_button=														"Magazin";
		feed_button=														"Actualité";
		offline_button=														"Offline";
		fitPageImg_button=													"Fit";
		searchHint=															"Recherche";
		searchResults=														"Résultats";
		searchPage=															"Page";
		searchTitle=														"Titre";
	}
}
