/*
 * Flattens an XML resource into an insertion-ordered map whose keys are assembled from nested
 * settings, entry, setting and case elements. A pull-parser loop handles only start tags, and
 * string variables carry state from tag to tag: settings sets a type, entry resets the state and
 * sets the item, setting stores item[_type]_setting, and case stores the same key with device,
 * layout, image and size qualifiers appended. Any parse error makes the result null, and the
 * parser is closed on every path.
 */
package com.lorsavan;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;

public class ResourceUtils {

	private static final String TAG = "RESOURCE.UTILS";
	
	public static LinkedHashMap<String, String> getHashMapResource(Context context, int hashMapResId) {

        LinkedHashMap<String, String> mHashMap = new LinkedHashMap<String, String>();

        XmlResourceParser parser = context.getResources().getXml(hashMapResId);

        String key = "", type = "", item = "", setting = "", value = "";
        String device = "", layout = "", size = "", image = "";
        
        try {
    		boolean done = false;
    		while (!done) {  
    			// The event is read before advancing, so the initial START_DOCUMENT event passes
    			// through the switch untouched.
    			int eventType = parser.getEventType();
    			String name = null;
    			switch (eventType) {
    				case XmlPullParser.END_DOCUMENT: {
    					done = true;
    					break;
    				}
    				case XmlPullParser.START_TAG: {
    					name = parser.getName();
    					if (name != null) {
    						switch (name) {
								case "settings":
									type = "";
	    							if (parser.getAttributeValue(null, "type") != null)
	    								type = parser.getAttributeValue(null, "type");
									
									break;
								case "entry":
									// An entry clears type, so only a settings tag met after the
									// entry starts adds a type to its keys.
									type = "";
									setting = "";
									value = "";
									item = "";
									
									if (parser.getAttributeValue(null, "item") != null) {
										item = parser.getAttributeValue(null, "item");
									}
									
									break;
								case "setting":
									setting = "";
									value = "";
									
					    			if (parser.getAttributeValue(null, "name") != null)
					    				setting = parser.getAttributeValue(null, "name");
					    			
					    			if (parser.getAttributeValue(null, "value") != null)
					    				value = parser.getAttributeValue(null, "value");

					    			// A setting is stored only with a non-empty item and name; a
					    			// repeated key overwrites the value but keeps its first
					    			// position in the map.
					    			if (!item.equals("") && !setting.equals("")) {
					    				key = item.concat(!type.equals("") ? "_".concat(type) : "").concat("_").concat(setting);
					    				
					    				Log.d(TAG, "ADDING TO SHARED PREFERENCES: "+key+" = "+value);

					    				mHashMap.put(key, value);
					    			}

				    				break;
								case "case":
									// Qualifiers and value are reset, but item, type and setting
									// carry over from the enclosing tags, so several cases under
									// one setting give distinct keys.
									device = "";
				    				layout = "";
				    				image = "";
				    				size = "";
				    				value = "";
				    				
					    			// Any present value other than "1" means phone; an absent
					    			// attribute adds no qualifier.
					    			if (parser.getAttributeValue(null, "tablet") != null) {
					    				if (parser.getAttributeValue(null, "tablet").equals("1")) {
					    					device = "tablet";
					    				} else {
					    					device = "phone";
					    				}
					    			}
					    			
					    			if (parser.getAttributeValue(null, "grid_layout") != null) {
					    				if (parser.getAttributeValue(null, "grid_layout").equals("1")) {
					    					layout = "grid_layout";
					    				} else {
					    					layout = "list_layout";
					    				}
					    			}
					    			
					    			if (parser.getAttributeValue(null, "image") != null) {
					    				if (parser.getAttributeValue(null, "image").equals("1")) {
					    					image = "with_image";
					    				} else {
					    					image = "without_image";
					    				}
					    			}
					    			
					    			if (parser.getAttributeValue(null, "size") != null) {
					    				if (parser.getAttributeValue(null, "size").equals("2")) {
					    					size = "large";
					    				} else {
					    					size = "small";
					    				}
					    			}

					    			if (parser.getAttributeValue(null, "value") != null)
					    				value = parser.getAttributeValue(null, "value");

					    			if (!item.equals("") && !setting.equals("")) {
					    				// With item "news", no type, setting "font" and tablet="1"
					    				// grid_layout="0" size="2", the key is
					    				// "news_font_tablet_list_layout_large".
					    				key = item.concat(!type.equals("") ? "_".concat(type) : "").concat("_").concat(setting).concat(!device.equals("") ? "_".concat(device) : "").concat(!layout.equals("") ? "_".concat(layout) : "").concat(!image.equals("") ? "_".concat(image) : "").concat(!size.equals("") ? "_".concat(size) : "");
					    				
					    				Log.d(TAG, "ADDING = "+key+" = "+value);

					    				mHashMap.put(key, value);
					    			}
				    				break;
							}
    					}
    					break;
    				}
    			}
    			parser.next();
    		}
    	} catch (Exception e) {
    		Log.d(TAG, "Exception caught when parsing XML - w/ message = " + e.getMessage());
    		// Callers receive null rather than a partial map when parsing fails.
    		mHashMap = null;
    	} finally {
    		parser.close();
    	}
        
        return mHashMap;
	}

}
