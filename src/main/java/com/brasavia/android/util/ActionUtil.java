/*
 * Builds the share request URL for an editorial article by joining the server name, the editorial
 * path segment, the pSetup resource string and the article's issue, edition, section, file name,
 * shown page and XML id with the caller's artmode value, TAUID and token, then passes it through
 * the default-protocol helper.
 */
package com.brasavia.android.util;

import android.content.Context;

import com.lorsavan.SharedFunctions;
import com.brasavia.android.module.object.Editorial;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.utilities.StringUtils;

public class ActionUtil {

	public static String getActionShare(Context context, String baseURLEditorial, String value, String tauId, String token, Editorial editorial){
		String baseURL = SharedFunctions.getServerName(context) 
				+ "/eebrowser/ipad/" + baseURLEditorial + "/ajax-request.php" 
				+ "?pSetup=" + context.getResources().getString(R.string.pSetup)
				+ "&action=share&target=en"
				+ "&issue=" + editorial.getIssue()
				+ "&edition=" + editorial.getEditionName()
				+ "&section="  + editorial.getSection()
				+ "&filename=" + editorial.getFilename()
				+ "&page=" + editorial.getShownPage()
				+ "&article=" + editorial.getXmlId()
				+ "&artmode=" + value
				+ "&TAUID=" + tauId
				+ "&TOKEN=" + token;

		return StringUtils.addProtocolDefault(baseURL);
	}
}
