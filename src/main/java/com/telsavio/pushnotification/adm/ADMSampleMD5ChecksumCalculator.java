/*
 * Produces a Base64 MD5 checksum string from a message's key/value data. The one method builds a
 * key-ordered text, hashes its bytes and encodes the digest, keeping no state between calls.
 */
package com.telsavio.pushnotification.adm;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * MD5 checksum of an ADM message's data, computed as ADM computes adm_message_md5: the pairs sorted
 * by key, joined as "key:value" with ",", MD5 over the UTF-8 bytes, Base64 encoded.
 */
public class ADMSampleMD5ChecksumCalculator {

    private static final String TAG = "ADM_MD5_CHECKSUM";
    private static final String ENCODING = "UTF-8";
    private static final String ALGORITHM = "MD5";

    public String calculateChecksum(final Map<String, String> input) {
        // Sorting makes the text independent of the input map's own order, and a null key makes
        // the TreeMap constructor throw.
        final SortedMap<String, String> sorted = new TreeMap<String, String>(input);
        final StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            // The map {b=2, a=1} becomes "a:1,b:2", and a null value is appended as "null".
            builder.append(entry.getKey()).append(':').append(entry.getValue());
        }

        try {
            final MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
            final byte[] md5 = digest.digest(builder.toString().getBytes(ENCODING));
            // With NO_WRAP the Base64 string has no line breaks.
            return Base64.encodeToString(md5, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "MD5 not available: " + e);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "UTF-8 not available: " + e);
        }
        // The empty result is reached only when either exception is caught.
        return "";
    }
}
