package com.brasavia.android.extra;

/**
 * Acts on a click on a page extra (a link area drawn over a page). The subclass is chosen by the
 * extra's type; handle receives the extra's URL field.
 */
public abstract class ExtraHandler {

	public abstract void handle(String anUrl);

}
