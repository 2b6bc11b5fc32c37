/*
 * Runs the URL-decoded argument as JavaScript in the shared BrasaVia page through a javascript:
 * URL.
 */
package com.brasavia.android;

import com.brasavia.android.extra.ExtraHandler;

import java.net.URLDecoder;

public class Addon extends ExtraHandler {

    @Override
    public void handle(String anUrl) {
        BrasaVia.getInstance().loadUrl("javascript: " + URLDecoder.decode(anUrl) + ";");
    }
}
