/*
 * Told when a banner load ends; error is true on failure.
 */
package com.telsavio.gridview.app.module.advertisement;

public interface BannerLoadListener {
    void onLoadFinish(boolean error);
}
