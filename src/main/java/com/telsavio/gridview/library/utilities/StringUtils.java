/*
 * Static string helpers for an Android app: validity checks that try a parse or regex and turn
 * failure into false, UTF-8 URL encoding and decoding that fall back to the input on error,
 * protocol prefixing and stripping driven by the DEFAULT_PROTOCOLS and DEFAULT_NATIVE_PROTOCOLS
 * lists, MD5 hex digests, and query-string splitting into maps. The only shared state is the
 * constant patterns and lists. Several helpers build on each other: fetchParams feeds getParams,
 * getParams calls decode, replaceZeroInPageString uses matchRegEx, and
 * convertStringArrayToIntArray uses isInt.
 */
package com.telsavio.gridview.library.utilities;

import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

	public static final String				REGEX_MD5					= "[a-fA-F0-9]{32}";
	public static final String				REGEX_URL					= "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
	public static final String				REGEX_PSETUP_SS				= ".*-xp-(.*_se|_ss)";
	public static final String				REGEX_CHECK_OPTION_PAGE_TAB	= "\\/[a-zA-Z_a-zA-Z]*\\.php\\?";
	public static final String				REG_EX_CFG_CONFIG_LINE		= "(.*)=\"(.*)\"";
	public static final String				TAG_START_UP				= "START_UP";
	/**
	 * Group 1 captures the zeros after the leading letters; for "page01" the letters take "page",
	 * group 1 takes "0", and the possessive [1-9]*+ takes "1".
	 */
	public static final String				REGEX_REPLACE_0_IN_PAGE_NAME	= "[a-zA-Z]*([0]*)[1-9]*+[0]*";

	public static final String[]			DEFAULT_PROTOCOLS			= { "http", "https", "ftp" };
	public static final String[]			DEFAULT_NATIVE_PROTOCOLS	= { "market", "tel", "mailto", "geo", "http://maps", "https://maps", "play.google.com", "xhttp" };

	/**
	 * Color.parseColor throws IllegalArgumentException for strings it cannot read, so any string
	 * it accepts counts as valid, including colour names as well as hex forms.
	 */
	public static boolean isHexColor(String color) {
		boolean isValid = false;
		try {
			Color.parseColor(color);
			isValid = true;
		} catch (IllegalArgumentException e) {}
		return isValid;
	}


	/** Re-reads the string's default-charset bytes as UTF-8. */
	public static String utfDecoding(String src) {
		try {
			src = new String(src.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {}

		return src;
	}

	public static String decode(String src) {
		try {
			// On any exception, including a malformed % escape, the input comes back unchanged.
			src = URLDecoder.decode(src, "UTF-8");
		} catch (Exception e) {}
		return src;
	}

	public static String encode(String src){
	    try{
	    	src = URLEncoder.encode(src, "UTF-8");
	    }
	    catch (Exception e) {}
	    return src;
	}


	public static String replaceHtmlQuot(String src) {
		if (src != null) src = src.replaceAll("&quot;", "\"");
		return src;
	}

	public static boolean isInt(String toTry) {
		try {
			Integer.parseInt(toTry);

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isBoolean(String toTry) {
		try {
			Boolean.parseBoolean(toTry);
			// Boolean.parseBoolean never rejects input and just returns false, so this explicit
			// comparison is what turns strings like "yes" into false; null also fails it.
			if (!"true".equalsIgnoreCase(toTry) && !"false".equalsIgnoreCase(toTry)) return false;

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isDouble(String toTry) {
		try {
			Double.parseDouble(toTry);

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isLong(String toTry) {
		try {
			Long.parseLong(toTry);

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isMD5(String str) {
        // The whole string must be exactly 32 hex digits because String.matches anchors the regex;
        // a null argument throws.
        return str.matches(REGEX_MD5);
    }


	public static boolean isUrl(String url) {
	    return url.matches(REGEX_URL);
	}

	public static boolean isPSetupSpecialSection(String pSetup, String specialName) {
	    Pattern pattern = Pattern.compile(REGEX_PSETUP_SS);
	    Matcher matcher = pattern.matcher(pSetup);

	    // The greedy .* makes the match use the last "-xp-". For "a-xp-foo_se", group 1 is
	    // "foo_se", and the result is true when specialName contains it.
	    if (matcher.find() && matcher.groupCount() == 1) {
	        if (specialName.contains(matcher.group(1))) {
	            return true;
	        } else {
	            return false;
	        }
	    } else {
	        return false;
	    }
	}


	public static boolean containsNativeProtocol(String url) {
	    boolean found = false;
	    for (String protocol : DEFAULT_NATIVE_PROTOCOLS) {
	        // The "xhttp" test does not depend on the loop entry, so a url containing "xhttp"
	        // anywhere returns true on the first pass.
	        if (url.startsWith(protocol) || url.contains("xhttp")) {
	            found = true;
	            break;
	        }
	    }
	    return found;
	}

	public static String addProtocolDefault(String url) {
	    String result = "";
	    List<String> protocols;
	    if (!isStringNullOrEmpty(url)) {
	        protocols = new ArrayList<String>();
	        Collections.addAll(protocols, DEFAULT_PROTOCOLS);
	        Collections.addAll(protocols, DEFAULT_NATIVE_PROTOCOLS);

	        for (String protocol : protocols) {

	            if (url.startsWith(protocol + ":") || (protocol.contains(".") && url.startsWith(protocol))) {
	                result = url;
	                return result;
	            }
	        }
	        result = DEFAULT_PROTOCOLS[0] + "://" +  url;
	    } else {
	        result = "";
	    }

	    return result;
	}

	public static String removeProtocol(String url) {
	    String result = "";
	    List<String> protocols;
	    if (!isStringNullOrEmpty(url)) {
	        protocols = new ArrayList<String>();
	        Collections.addAll(protocols, DEFAULT_PROTOCOLS);
	        Collections.addAll(protocols, DEFAULT_NATIVE_PROTOCOLS);

	        for (String protocol : protocols) {

	            // Only entries followed by "://" are stripped, so "tel:123" is kept. replace
	            // removes every occurrence of the prefix text, not just the leading one.
	            if (url.startsWith(protocol + "://")) {
	                result = url.replace(protocol+"://", "");
	                return result;
	            }
	        }
	        result = url;
	    } else {
	        result = "";
	    }

	    return result;
	}

	public static boolean isStringNullOrEmpty(String string) {
	    // The literal text "null" is treated like an empty string.
	    if (string == null || string.length() == 0 || "null".equals(string)) {
	        return true;
	    }
	    return false;
	}



	public static String generateHash(String input){
        String hash="";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = input.getBytes();
            md.update(bytes, 0, bytes.length);
            // BigInteger.toString(16) drops leading zeros, so this hash can be shorter than 32
            // characters, unlike md5 below.
            hash = new BigInteger(1, md.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

	public static String md5(String s) {
	    try {
	        // A null or empty input yields "" rather than the digest of an empty string.
	        if (s == null || s.length() == 0)
	            return "";

	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuilder hexString = new StringBuilder();
	        for (byte aMessageDigest : messageDigest) {
	            String h = Integer.toHexString(0xFF & aMessageDigest);
	            // This pads one-digit bytes, for example 0x0a becomes "0a", so the 16-byte digest
	            // always gives 32 hex characters.
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}

	public static HashMap<String, String> fetchParams(String url) {
		// Without a "?", indexOf returns -1 and the whole string is parsed as parameters.
		String stringParams = url.substring(url.indexOf("?") + 1);
		return getParams(stringParams);
	}

	public static HashMap<String, String> getParams(String stringParams) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (stringParams != null) {
			for (String param : stringParams.split("&")) {
				// Limit 2 keeps any later "=" inside the value. Pieces without "=" are skipped,
				// and for a duplicate key the later value wins.
				String pair[] = param.split("=", 2);
				if (pair.length > 1) {
					params.put(pair[0], StringUtils.decode(pair[1]));
				}
			}
		}
		return params;
	}


	public static HashMap<String, String> getParamsNoDecode(String stringParams) {
	    HashMap<String, String> params = new HashMap<String, String>();
	    if (stringParams != null) {
	        for (String param : stringParams.split("&")) {
	            String pair[] = param.split("=", 2);
	            if (pair.length > 1) {
	                params.put(pair[0], pair[1]);
	            }
	        }
	    }
	    return params;
	}


	public static String replaceZeroInPageString(String page) {
		Matcher m = matchRegEx(page, REGEX_REPLACE_0_IN_PAGE_NAME);
		// If group 1 is empty, as for "abc", replaceFirst with an empty pattern leaves the page
		// unchanged. Otherwise "page01" becomes "page1".
		if (m != null && m.groupCount() == 1) {
			String toBeReplaced = m.group(1);
			page = page.replaceFirst(toBeReplaced, "");
		}
		return page;
	}



	/**
	 * Match RegEx with pattern
	 * @return the matcher positioned at the first match, or null if there is none.
	 */
	public static Matcher matchRegEx(String src, String regEx) {
    	Matcher matcher;
    	Pattern r;
		try {
	    	r = Pattern.compile(regEx);
	    	matcher = r.matcher(src);
	    	// The matcher is returned only after a successful find, so callers can read its groups
	    	// directly. A bad regex or null source is printed and gives null.
	    	if (matcher.find()) return matcher;

		} catch (Exception e) {e.printStackTrace();}

    	return null;
	}

    public static boolean isJson(String json) {
    	boolean result = false;
    	if (json != null){
	        try {
	            // The text is tried first as an object and then as an array, and false is returned
	            // only when both fail.
	            JSONObject obj = new JSONObject(json);
	        } catch (JSONException ex1) {
	            //e.g. in case JSONArray is valid as well...
	            try{
	            	@SuppressWarnings("unused")
					JSONArray obj = new JSONArray(json);
	            } catch (JSONException ex2){
	                return result;
	            }
	        }
	        result = true;
    	}
        return result;
    }

    public static int[] convertStringArrayToIntArray(String[] src){
		int[] dst = new int[src.length];
		for (int i = 0; i < src.length; i++){
			// Non-integer entries become -1, so they cannot be told apart from a real "-1" in the
			// input.
			if (isInt(src[i])){
				dst[i] = Integer.valueOf(src[i]);
			} else {
				dst[i] = -1;
			}
		}
		return dst;
	}


}
