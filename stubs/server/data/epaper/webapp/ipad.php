<!DOCTYPE html>
<!-- The reader's main page (template). The app replaces each "var <pSetup key> = " with the key's value and
     loads the result as ipadstart.php; page commands go to the app as local://<command>?params. -->
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>e-Paper</title>
<script src="code/js/version.js"></script>
<script>
var pSetup = '';
var paperName = '';
var xpaper = '';
var machine = '';
var siteDomain = '${host}';
var baseUrl = '';
var subPath = '';
var versionDir = '';
var udbDatabase = '';
var issue = '';
var edition = '';
var width = 0;
var height = 0;
var orientation = 0;
var online = 1;
var network = 0;
var isAndroidTablet = 0;
var machineId = '';
</script>
<script>
var localStorageX = {
	getItem: function (k) { return window.localStorage ? localStorage.getItem(k) : null; },
	setItem: function (k, v) { if (window.localStorage) localStorage.setItem(k, v); }
};
var xc_gMode = 0, xc_fitPage = 0, xc_justRotated = 0, boxesNeedToBeLoaded = 0;
var lastHighlightedArticle = '', lastHighlightedPage = '';
var calls = [];
function note(name, args) { calls.push(name + '(' + Array.prototype.join.call(args, ',') + ')'); }
function cmd(name, params) {
	var q = [];
	for (var k in params) q.push(k + '=' + encodeURIComponent(params[k]));
	window.location = 'local://' + name + '?' + q.join('&');
}
function xc_localStorageX_setItem(k, v) { localStorageX.setItem(k, v); }
function xc_setNewspaperAndRead(p, m, i, e, name, x) {
	pSetup = p; machine = m; issue = i; edition = e; paperName = name; xpaper = x;
	document.getElementById('paper').innerHTML = name + ' ' + e + ' ' + i;
	cmd('saveLastIssueAndEdition', { issue: i, edition: e });
}
function xc_msg_process_finished(lun, error) { note('xc_msg_process_finished', arguments); }
function xc_ajax_process_finished(lun, error) { note('xc_ajax_process_finished', arguments); }
function xc_validationErrorCheck(message) { note('xc_validationErrorCheck', arguments); }
function xc_insertImage(query, lun) { note('xc_insertImage', arguments); }
function incrementBytesTransfered(bytes) { note('incrementBytesTransfered', arguments); }
function optionPageAction(tab) {
	var pages = { home: 'initpage.php', help: 'ipad_help.php', contact: 'ipad_contact.php', conn: 'ipad_connection.php' };
	cmd('xc_openOptionPage', { url: 'eebrowser/ipad/' + (versionDir || 'v2') + '/' + (pages[tab] || pages.home) + '?pSetup=' + pSetup, lun: 0 });
}
function openOfflineDialog() { optionPageAction('home'); }
var quiet = ['xc_getImage', 'xc_getFullpageInfo', 'xc_zoomed', 'overrideZoomForHR', 'xc_twoFingerClickedXY', 'xc_clickedXY',
	'art_getPageId', 'xc_alignPageToArticle', 'art_closeTextArticle', 'art_turnTextToSpeechButtonOn', 'art_turnTextToSpeechButtonOff',
	'pl_scrollToPage', 'xcj_scrollToPage', 'xcj_scrollToPageS', 'changeButtonIcon', 'xc_fitPageWidthToggle', 'pl_enableWebViewScroll',
	'pl_exitVm', 'pl_showMode', 'xc_zoomS', 'xc_noopMsg', 'xc_returnFromLogin', 'xc_returnFromLoginEx', 'lgn_logout',
	'hybrid_refresh_settings_variables', 'xc_refresh_settings_variables', 'xc_refreshNetworkSetting', 'xc_resetReceipt',
	'xc_restoreTransaction', 'su_console', 'deleteDB', 'deleteLS', 'deleted', 'cp_flush', 'xc_pageShow', 'xc_statistics',
	'xc_statisticsStartup', 'xc_scrollBackSection', 'xc_scrollForwardSection', 'xc_configurationChanged', 'xc_showArticleFromSearch',
	'xc_send_heartbeat', 'xc_checkGmode', 'xc_showUserTipOfflineModeAgain', 'xc_scrollViewWillBeginDragging',
	'xc_sendPathToGoogleAnalytics', 'xcj_getCatLocalSection', 'xcj_loadImage_loaded', 'DB_checkLocalIssues', 'computeViews1',
	'thumbsAction', 'graphicModeAction', 'openSpecialSectionsPage', 'chooseHybrid', 'hybrid_openParentEdition',
	'login_plugin_token_autologin2', 'continue_st_init', 'checkPage', 'closeShareWin', 'buttonBack_onclick', 'showOfflineMessage'];
for (var n = 0; n < quiet.length; n++) {
	(function (name) { window[name] = function () { note(name, arguments); }; })(quiet[n]);
}
</script>
</head>
<body>
<div id="paper"></div>
<div id="OfflineActionImageLoading"></div><div id="OfflineActionDownloadText"></div>
<div id="OfflineActionImage"></div><div id="OfflineActionLabel"></div>
</body>
</html>
