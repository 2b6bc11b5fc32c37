/*
 * Its constructor assigns 38 of the 40 fields inherited from Translator and leaves
 * confirmCancelNNB and offlineIssuesNNB null. Callers read the result through Translator.instance
 * like any other set.
 */
package com.brasavia.android.translate;

/**
 * Portuguese string set, chosen for code "9"; placing that case after "4" in the switch has no
 * effect on matching. Accented letters are mostly written as HTML character entities such as
 * &atilde;, which Java stores as literal text. A few values use raw characters instead.
 */
public class Portuguese extends Translator {
	public Portuguese() {
		exit=																"Sair?";
		confirmOK=															"OK";
		confirmCancel=														"Cancelar";
		confirmRetry=														"Repetir";
		confirmYes=															"Sim";
		// Shown as plain text, this value displays the entity itself, so "N&atilde;o" appears as
		// those ten characters. Rendering the accented letter requires HTML decoding before
		// display.
		confirmNo=															"N&atilde;o";
		confirmExit=														"Sair";
		gcmDefaultText=														"Um nova edi&ccedil;&atilde;o encontrasse dispon&iacute;vel. Clique aqui para ler!";
		// The value begins with a space, which is part of the string; gcmEnable and
		// gcmMessageText2 also start with one.
		gcmDisable=															" Pode desativar as notifica&ccedil;&otilde;es para esta aplica&ccedil;&atilde;o a qualquer momento atrav&eacute;s do Menu Op&ccedil;&otilde;es.";
		gcmEnable=															" Gostaria de receber notifica&ccedil;&otilde;es quando novas edi&ccedil;&otilde;es estiverem dispon&iacute;veis?";
		// gcmMessageText holds only the article "O"; the noun opens gcmMessageText2 after its
		// leading space.
		gcmMessageText=														"O";
		gcmMessageText2=													" Jornal j&aacute; est&aacute; dispon&iacute;vel. Clique aqui para ler!";
		loading=															"Carregando...";
		offline=															"Est&aacute; atualmente offline. Liga&ccedil;&atilde;o &agrave; Internet &eacute; necess&aacute;ria para algumas fun&ccedil;&otilde;es desta aplica&ccedil;&atilde;o.";
		offlineIssues=														"Selecione uma edi&ccedil;&atilde;o descarregada para ler.";
		// This value mixes both styles, using entities elsewhere but a raw ú in "conteúdos", so
		// the source file's encoding matters for this literal.
		offlineNoIssues=													"Est&aacute; atualmente offline, mas n&atilde;o tem edi&ccedil;&otilde;es descarregadas. Ligue-se &agrave; Internet para ver os conteúdos.";
		noServer=															"N&atilde;o foi poss&iacute;vel conectar-se ao servidor de aplicativos. Certifique-se que est&aacute; ligado &agrave; Internet e tente novamente.";
		limitedConnectivity=												"Liga&ccedil;&atilde;o limitada. Verifique se possui uma liga&ccedil;&atilde;o v&aacute;lida.";
		deleteDb=															"Eliminar base de dados?";
		operationCompleted=													"Opera&ccedil;&atilde;o conclu&iacute;da";
		downloadAndInit=													"A descarregar e iniciar a aplica&ccedil;&atilde;o";
		langNotSupported=													"LANGUAGE_HERE o pacote de idiomas n&atilde;o parece estar instalado no dispositivo";
		help_button=														"Ajuda";
		// This label starts with the entity for a lowercase í, so it renders with a lowercase
		// first letter once decoded.
		ebook_button=														"&iacute;ndice";
		gbook_button=														"Navegar";
		phodir_button=														"P&aacute;ginas";
		issues_button=														"Edi&ccedil;&otilde;es";
		option_button=														"Edi&ccedil;&otilde;es";
		setting_button=														"Op&ccedil;&otilde;es";
		search_button=														"Pesquisar";
		store_button=														"Loja";
		feed_button=														"Live News";
		offline_button=														"Descarregar";
		// fitPageImg_button is translated as "Ajustar" here, whereas every other language set uses
		// "Fit".
		fitPageImg_button=													"Ajustar";
		searchHint=															"Pesquisar";
		searchResults=														"Resultados";
		searchPage=															"P&aacute;gina";
		searchTitle=														"T&iacute;tulo";
	}
}
