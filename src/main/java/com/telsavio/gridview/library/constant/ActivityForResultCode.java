/*
 * Distinct integer codes, none repeated (4, 5, 6, 9, 10), for telling activity results apart.
 */
package com.telsavio.gridview.library.constant;

public class ActivityForResultCode {

	public static final int FILTER_ACTIVITY = 4;
	public static final int BASE_RESULT_ACTIVITY_FAVORITES_MODE = 5;
	public static final int SEARCHES_ACTIVITY = 6;
	public static final int ACTIVITY_TUTORIAL = 9;
	public static final int MY_HOME_ACTIVITY = 10;

}
