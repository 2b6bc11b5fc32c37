package com.bradanor.velocityweather.Utilities;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs API URLs with the subscription secret.
 *
 * signRequest appends "ts=<unix seconds>" to the URL's query (starting the query with "?" if it
 * has none), then "&sig=<signature>", where signature = base64url without padding of
 * HMAC-SHA256(secret, key + ":" + P) and P is the path and query of the URL with ts, exactly as
 * sent (from the first "/" after the host, still percent-encoded). Example:
 * "https://api1.velocityweather.com/v1/K/metar/nearest.json?lat=1&lon=2" is signed over
 * "K:/v1/K/metar/nearest.json?lat=1&lon=2&ts=1717243200". Whatever follows "&sig=<signature>"
 * (the deprecated Request parameters) is not signed.
 */
public class Signature {
    private static final String ALGORITHM = "HmacSHA256";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String signRequest(String url, String key, String secret) throws SignatureException {
        if (url == null || key == null || secret == null) {
            throw new SignatureException("url, key and secret are required");
        }
        long timestamp = System.currentTimeMillis() / 1000L;
        String timed = url + (url.indexOf('?') < 0 ? "?" : "&") + "ts=" + timestamp;

        int schemeEnd = timed.indexOf("://");
        int pathStart = timed.indexOf('/', schemeEnd < 0 ? 0 : schemeEnd + 3);
        if (pathStart < 0) {
            throw new SignatureException("url has no path: " + url);
        }
        String pathAndQuery = timed.substring(pathStart);

        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(secret.getBytes(UTF8), ALGORITHM));
            byte[] digest = mac.doFinal((key + ":" + pathAndQuery).getBytes(UTF8));
            String signature = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return timed + "&sig=" + signature;
        } catch (GeneralSecurityException e) {
            throw new SignatureException("Could not sign request: " + e.getMessage());
        }
    }
}
