/*
 * Turns the advertisement configuration JSON into a list of Advertisements objects kept in
 * SharedVariables.allAdvertisements, and builds the URL that requests that JSON.
 * loadAdvertisementJSON falls back to Advertisements.testJson when handed null. It reads every
 * entry under result then noticeconfig.cfg, keeps only Android entries that are not disabled, and
 * copies their fields and display rules. When an entry has no unit_id, it derives a splash-page
 * URL and HTML object instead. Parsing is followed by a footer-advertisement check on the BrasaVia
 * instance; getJSONURL draws on PSetup and SharedFunctions.getServerName for its parts.
 */
package com.brasavia.android.module.advertisements;

import android.content.Context;
import android.content.Intent;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.object.Advertisements;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementParser {

	/**
	 * Needed both for resolving the server name and for binding AdvertisementService when parsing
	 * fails.
	 */
	private Context mContext = null;

	public AdvertisementParser(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void loadAdvertisementJSON(JSONObject mJSONObject) {

		ArrayList<Advertisements> currentAdvertisements = new ArrayList<Advertisements>();

		// A null argument swaps in the bundled test JSON; if that also fails to parse, the object
		// stays null and only the footer check below runs.
		if (mJSONObject == null) {
			try {
				mJSONObject = new JSONObject(Advertisements.testJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		if (mJSONObject != null) {
			try {
				// Throws JSONException when result or noticeconfig.cfg is absent, which leads to
				// the catch branch and leaves SharedVariables.allAdvertisements untouched.
				final JSONObject allConfigs = mJSONObject.getJSONObject("result").getJSONObject("noticeconfig.cfg");
				final JSONArray allConfigsNames = allConfigs.names();

				// names() returns null for an empty object, so the guard skips the loop and an
				// empty list is published.
				for (int i = 0; allConfigsNames != null && i < allConfigsNames.length(); i++) {
					JSONObject currentConfig = (JSONObject) allConfigs.get(allConfigsNames.get(i).toString());
					// is_android matches through toString, so both the number 1 and the string "1"
					// pass. is_disabled drops an entry only when opt returns an object equal to
					// the string "1".
					if (!currentConfig.has("is_android") ||
							!currentConfig.get("is_android").toString().equals("1") ||
							"1".equals(currentConfig.opt("is_disabled"))) {
						continue;
					}
					final Advertisements currentAdvertisement = new Advertisements();

					// The JSON key itself becomes the config name and is reused below to derive a
					// splash number.
					currentAdvertisement.setConfig_name(allConfigsNames.getString(i));
					if (currentConfig.has("name")) {
						currentAdvertisement.setName(currentConfig.getString("name"));
					}
					if (currentConfig.has("type")) {
						currentAdvertisement.setType(currentConfig.getString("type"));
					}
					if (currentConfig.has("width")) {
						currentAdvertisement.setWidth(currentConfig.getString("width"));
					}
					if (currentConfig.has("height")) {
						currentAdvertisement.setHeight(currentConfig.getString("height"));
					}
					if (currentConfig.has("align")) {
						currentAdvertisement.setAlign(currentConfig.getString("align"));
					}
					if (currentConfig.has("bgcolor")) {
						currentAdvertisement.setBgcolor(currentConfig.getString("bgcolor"));
					}
					if (currentConfig.has("is_deleted")) {
						currentAdvertisement.setIs_deleted(currentConfig.getString("is_deleted"));
					}
					// formatId and siteId fall back to 0 when missing or not accepted by
					// StringUtils.isInt, so the Integer.parseInt calls only see values isInt has
					// accepted.
					if (currentConfig.has("formatId") && StringUtils.isInt(currentConfig.getString("formatId"))) {
						currentAdvertisement.setFormatID(Integer.parseInt(currentConfig.getString("formatId")));
					} else {
						currentAdvertisement.setFormatID(0);
					}
					if (currentConfig.has("pageId")) {
						currentAdvertisement.setPageID(currentConfig.getString("pageId"));
					} else {
						currentAdvertisement.setPageID("");
					}
					if (currentConfig.has("siteId") && StringUtils.isInt(currentConfig.getString("siteId"))) {
						currentAdvertisement.setSiteID(Integer.parseInt(currentConfig.getString("siteId")));
					} else {
						currentAdvertisement.setSiteID(0);
					}
					// Timing and placement rules are handed to adRule under the same names as
					// their JSON keys.
					if (currentConfig.has("is_remove_after_x_seconds")) {
						currentAdvertisement.adRule("is_remove_after_x_seconds", currentConfig.getString("is_remove_after_x_seconds"));
					}
					if (currentConfig.has("remove_after_x_seconds")) {
						currentAdvertisement.adRule("remove_after_x_seconds", currentConfig.getString("remove_after_x_seconds"));
					}
					if (currentConfig.has("is_show_button_after_x_seconds")) {
						currentAdvertisement.adRule("is_show_button_after_x_seconds", currentConfig.getString("is_show_button_after_x_seconds"));
					}
					if (currentConfig.has("show_button_after_x_seconds")) {
						currentAdvertisement.adRule("show_button_after_x_seconds", currentConfig.getString("show_button_after_x_seconds"));
					}
					if (currentConfig.has("time_to_show_first")) {
						currentAdvertisement.adRule("time_to_show_first", currentConfig.getString("time_to_show_first"));
					}
					if (currentConfig.has("time_to_show_after_first")) {
						currentAdvertisement.adRule("time_to_show_after_first", currentConfig.getString("time_to_show_after_first"));
					}
					if (currentConfig.has("show_over_page")) {
						currentAdvertisement.adRule("show_over_page", currentConfig.getString("show_over_page"));
					}
					if (currentConfig.has("show_after_page")) {
						currentAdvertisement.adRule("show_after_page", currentConfig.getString("show_after_page"));
					}
					if (currentConfig.has("show_after_section")) {
						currentAdvertisement.adRule("show_after_section", currentConfig.getString("show_after_section"));
					}
					if (currentConfig.has("show_after_x_articles")) {
						currentAdvertisement.adRule("show_after_x_articles", currentConfig.getString("show_after_x_articles"));
					}
					if (currentConfig.has("should_wait_for_local")) {
						currentAdvertisement.adRule("should_wait_for_local", currentConfig.getString("should_wait_for_local"));
					}
					if (currentConfig.has("is_device_phoneLandscape_Android")) {
						currentAdvertisement.setIs_device_phoneLandscape_Android(currentConfig.getString("is_device_phoneLandscape_Android"));
					}
					if (currentConfig.has("is_device_phonePortrait_Android")) {
						currentAdvertisement.setIs_device_phonePortrait_Android(currentConfig.getString("is_device_phonePortrait_Android"));
					}
					if (currentConfig.has("is_device_tabletLandscape_Android")) {
						currentAdvertisement.setIs_device_tabletLandscape_Android(currentConfig.getString("is_device_tabletLandscape_Android"));
					}
					if (currentConfig.has("is_device_tabletPortrait_Android")) {
						currentAdvertisement.setIs_device_tabletPortrait_Android(currentConfig.getString("is_device_tabletPortrait_Android"));
					}
					if (currentConfig.has("last_modified")) {
						currentAdvertisement.setLast_modified(currentConfig.getString("last_modified"));
					}

					// Example: a config named "splash_03" gives indexOf("_") = 6 and startIndex 7,
					// so the substring is "03" and parseInt turns it into splash3.html. A name
					// with no underscore gives startIndex 0, so the whole name is tested. A
					// trailing underscore leaves splashNumber empty.
					if (currentConfig.has("unit_id")) {
						currentAdvertisement.setAdUnitId(currentConfig.getString("unit_id"));
					} else {
						// No unit id: build a splash page from the number after the underscore in the config name
						int startIndex = allConfigsNames.getString(i).indexOf("_") + 1;
						String splashNumber = "";
						if (startIndex < allConfigsNames.getString(i).length()) {
							splashNumber = allConfigsNames.getString(i).substring(startIndex);
						}
						if (StringUtils.isInt(splashNumber)) {
							String url_for_ad = SharedFunctions.getServerName(mContext).concat("/eeLayout/" + PSetup.getInstance().get("layoutStyle") + "/" + PSetup.getInstance().get("layoutSubStyle") + "/optionspage/template/splash" + Integer.parseInt(splashNumber) + ".html");
							url_for_ad = StringUtils.addProtocolDefault(url_for_ad);
							currentAdvertisement.setAd_url(url_for_ad);
							// Embeds the splash URL in an HTML object element sized 320 by 100 and
							// stores it as the ad HTML.
							String objectHTML = "  <object type=\"text/html\" id=\"frame_articleAds_top\" onload=\"onLoadframe(this)\" data=\"" + url_for_ad + "\" style=\"min-width:120%; min-height:101%; overflow:hidden; border:0px;;height:100px;width:320px;\"></object></p>";
							currentAdvertisement.setAdHTML(objectHTML);
						}
					}

					// Entries are added even when neither a unit id nor a splash URL was set.
					currentAdvertisements.add(currentAdvertisement);
				}

				// Assigned only after the whole loop finishes, so a JSONException part-way through
				// keeps the previously published list.
				SharedVariables.allAdvertisements = currentAdvertisements;

			} catch (JSONException e) {

				// Binds the service and, only if the bind succeeded, immediately unbinds it
				// through the same shared connection.
				boolean boundAdvertisementService = mContext.bindService(new Intent(mContext, AdvertisementService.class), SharedVariables.mServiceConnection, Context.BIND_AUTO_CREATE);
				if (boundAdvertisementService)
					mContext.unbindService(SharedVariables.mServiceConnection);
			}
		} 
		
		// Exceptions from the footer check are printed and not propagated.
		if (BrasaVia.getInstance() != null ) {
			try { 
				BrasaVia.getInstance().checkForFooterAdvertisement();
			} catch (Exception ex) {
				ex.printStackTrace();
				
			}
		}
	}

	/**
	 * Returns an empty string when PSetup is empty or building the URL throws.
	 */
	public String getJSONURL() {
		String toReturn = "";
		try {
			if (!PSetup.getInstance().isEmpty()) {

				// Asks for three notice types from noticeconfig.cfg for the android device family.
				// The t parameter, the current time in milliseconds, makes each request URL
				// differ.
				toReturn = SharedFunctions.getServerName(mContext) + "/eebrowser/ipad/"
						+ PSetup.getInstance().get("versionDir")
						+ "/ajax-request.php?action=advertisements" + "&pSetup="
						+ PSetup.getInstance().get("pSetup") + "&papername="
						+ PSetup.getInstance().get("layoutStyle") + "&sublayout="
						+ PSetup.getInstance().get("layoutSubStyle")
						+ "&notice_types[]=between_pages"
						+ "&notice_types[]=article_mode_bottom"
						+ "&notice_types[]=bottom"
						+ "&config_file_list[]=noticeconfig.cfg"
						+ "&device_family=android"
						+ "&t="
						+ (new Date()).getTime();


				// The protocol default is applied after the query string is complete, matching how
				// the splash URL is handled.
				toReturn = StringUtils.addProtocolDefault(toReturn);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return toReturn;
	}

}
