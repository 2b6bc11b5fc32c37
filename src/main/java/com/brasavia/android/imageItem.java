package com.brasavia.android;

/**
 * One row for the "images" table of an issue's pages database: a page image file found after
 * unzipping (type LT, LG or LL), with its path relative to the files dir and its size in pixels.
 */
public class imageItem {

	private final int pageIdForInsert;
	private final String imageType;
	private final String base64Image;
	private final int width;
	private final int height;

	public imageItem(int pageIdForInsert, String imageType, String base64Image, int width, int height) {
		this.pageIdForInsert = pageIdForInsert;
		this.imageType = imageType;
		this.base64Image = base64Image;
		this.width = width;
		this.height = height;
	}

	public int getPageIdForInsert() {
		return pageIdForInsert;
	}

	public String getImageType() {
		return imageType;
	}

	/**
	 * The column is named base64image, but it holds the image's path.
	 */
	public String getBase64Image() {
		return base64Image;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
