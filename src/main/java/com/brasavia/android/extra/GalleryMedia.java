/*
 * Holds one gallery entry read from a JSON object: its caption, remote thumbnail and image URLs,
 * the local file names built from them and the gallery name, and its index in the gallery. The
 * accessors derive local paths and a one-based image number from these values.
 */
package com.brasavia.android.extra;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryMedia {
	
	private String _hd_summary;
	private String _thumbRemoteUrl;
	private String _thumbFileName;
	private String _thumbWidth;
	private String _thumbHeight;
	private String _imageRemoteUrl;
	private String _imageFileName;
	private String _imageWidth;
	private String _imageHeight;
	private String _position;
	private final String _localStoragePath;
	
	public GalleryMedia(JSONObject media, String localStoragePath, Integer position, String galleryName){
		this._localStoragePath = localStoragePath;
		// getString throws at the first missing key, and the entry is then rejected.
		try {
			// A null position throws NullPointerException, which is not wrapped.
			this._position				= position.toString();
			this._hd_summary    		= media.getString("hd_summary");
			this._thumbRemoteUrl 		= media.getString("thumb");
			// E.g. gallery "g" with thumb "x/p1.jpg" gives "g_low_p1.jpg", and the same image URL
			// gives "g_p1.jpg".
			this._thumbFileName 		= galleryName + "_low_" + parseFileName(this._thumbRemoteUrl);
			
			this._imageRemoteUrl 		= media.getString("image");
			this._imageFileName 		= galleryName + "_" + parseFileName(this._imageRemoteUrl);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Gallery media entry is missing a required key", e);
		}
	}
	
	private static String parseFileName(String anImageRemoteUrl) {
		// split drops trailing empty strings, so "a/b/" yields "b"; a string with no slash is
		// returned whole.
		String[] splitted = anImageRemoteUrl.split("/");
		return splitted[splitted.length - 1];
	}
	
	public String thumbRemoteUrl() {
		return this._thumbRemoteUrl;
	}
	
	public String imageRemoteUrl() {
		return this._imageRemoteUrl;
	}

	public String thumbFileName() {
		return this._thumbFileName;
	}
	
	public String imageFileName() {
		return this._imageFileName;
	}
	
	public String thumbFilePath() {
		// Joined without a separator, so the storage path must end with one; existence is not
		// checked.
		return this._localStoragePath+this._thumbFileName;
	}
	
	public String caption() {
		return this._hd_summary;
	}

	public String imageFilePath() {
		String string = this._localStoragePath+this._imageFileName;
		// Null when the image has not been stored locally.
		if (!(new File(string).exists())){
			string = null;
		}
		return string;
	}

	public String imageNumber() {
		// Index "0" becomes "1".
		Integer position = Integer.parseInt(this._position)+1;
		return position.toString();
	}

	public String imageWidth() {
		return _imageWidth;
	}
	
	public String imageHeight() {		
		return _imageHeight;
	}
	public String thumbWidth() {
		return _thumbWidth;
	}

	public String thumbHeight() {
		return _thumbHeight;
	}
	
	public String position() {
		return this._position;
	}
}
