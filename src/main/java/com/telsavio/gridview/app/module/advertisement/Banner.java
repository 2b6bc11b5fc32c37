/*
 * Base for one ad banner: subclasses supply the view and a way to reload it, while this class
 * keeps an error flag and an optional load listener that the subclasses' load callbacks read and
 * set.
 */
package com.telsavio.gridview.app.module.advertisement;

import android.view.View;

/**
 * Abstract class for representation of ad banner
 *
 * @param <T> - type of banner view
 */
abstract class Banner<T extends View> {

    private boolean error;
    private BannerLoadListener listener;

    public Banner(BannerLoadListener listener) {
        error = false;
        this.listener = listener;
    }

    public abstract T getView();

    public abstract void reload();

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public BannerLoadListener getListener() {
        return listener;
    }

    public void setListener(BannerLoadListener listener) {
        this.listener = listener;
    }
}
