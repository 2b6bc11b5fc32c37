/*
 * Spanish text set, created by Translator.initInstance for language code "5". The constructor
 * writes Spanish strings into the inherited public fields, which callers then read through
 * Translator.instance.
 */
package com.brasavia.android.translate;

public class Spanish extends Translator {
	/**
	 * Sets 35 of the 40 fields. confirmCancelNNB, offlineIssuesNNB, operationCompleted,
	 * downloadAndInit and langNotSupported keep null, the same five that Dutch leaves unset.
	 */
	public Spanish() {
		exit=																"Salir?";
		// confirmOK is "Aceptar" here, while every other language set uses "OK".
		confirmOK=															"Aceptar";
		confirmCancel=														"Cancelar";
		confirmRetry=														"Reintentar";
		confirmYes=															"Sí";
		confirmNo=															"No";
		confirmExit=														"Salida";
		gcmDefaultText=														"Una nueva edición está disponible. Pulse aquí para leer!";
		gcmDisable=															"Puede desactivar las notificaciones para esta aplicación en cualquier momento desde el menú Ajustes de Android.";
		// The opening ¿ is written raw like the accented letters, so the file must be compiled
		// with a matching source encoding.
		gcmEnable=															"¿Quieres recibir notificaciones cuando nuevas ediciones están disponibles?";
		// The first notice part holds "El periódico", and the verb starts gcmMessageText2.
		gcmMessageText=														"El periódico";
		gcmMessageText2=													"está disponible. Pulse aquí para leer!";
		loading=															"Cargando...";
		offline=															"En este momento está fuera de línea. Se requiere conexión a Internet para algunas funciones de esta aplicación.";
		offlineIssues=														"Elija a leer una edición descargado.";
		offlineNoIssues=													"Usted está fuera de línea, pero no tienen periódicos descargados. Por favor, conectarse a Internet para ver el contenido.";
		noServer=															"No se pudo conectar con el servidor de aplicaciones. Por favor, asegúrese de que tiene conexión a Internet y vuelva a intentarlo.";
		limitedConnectivity=												"Conectividad limitada. Por favor, compruebe que dispone de una conexión válida.";
		deleteDb=															"¿Delete database Data?";
		help_button=														"Ayuda";
		ebook_button=														"Artículos";
		gbook_button=														"Examinar";
		phodir_button=														"Rotar";
		issues_button=														"Ediciones";
		option_button=														"Ediciones";
		setting_button=														"Ajustes";
		search_button=														"Buscar";
		store_button=														"Guardar";
		feed_button=														"Live News";
		offline_button=														"Offline";
		fitPageImg_button=													"Fit";
		searchHint=															"Buscar";
		searchResults=														"Resultados bùsqueda";
		searchPage=															"Pàgina";
		searchTitle=														"Tìtulo";
	}
}
