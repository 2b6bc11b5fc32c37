/*
 * Static setup hook taking an Android Context; its body performs no work.
 */
package com;

import android.content.Context;

public class DebugProfiler {
	public static void setup(Context context) {}
}
