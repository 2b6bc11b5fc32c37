/*
 * Shared integer constants: an attempt count, a timeout and the xhdpi density 320.
 */
package com.telsavio.gridview.library.constant;

public class IntegerConstant {

	public static final int TOTAL_ATTEMPTS = 3;
	public static final int DEFAULT_TIMEOUT = 10000;
	
	public static final int XHDPI = 320;

}
