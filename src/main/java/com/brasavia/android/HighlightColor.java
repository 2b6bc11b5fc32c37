package com.brasavia.android;

/**
 * Colour of the highlighted areas drawn over pages (article boxes and link extras), read as
 * Color.argb(alpha, red, green, blue). BrasaVia builds it from the PSetup value "highlight"
 * ("r,g,b,a", each 0-255); without that value the default below is used.
 */
public class HighlightColor {

	private static final int DEFAULT_ALPHA = 100;
	private static final int DEFAULT_RED = 255;
	private static final int DEFAULT_GREEN = 255;
	private static final int DEFAULT_BLUE = 0;

	public int alpha;
	public int red;
	public int green;
	public int blue;

	public HighlightColor() {
		this(DEFAULT_ALPHA, DEFAULT_RED, DEFAULT_GREEN, DEFAULT_BLUE);
	}

	public HighlightColor(int alpha, int red, int green, int blue) {
		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
