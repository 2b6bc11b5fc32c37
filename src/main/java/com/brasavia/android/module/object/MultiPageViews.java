package com.brasavia.android.module.object;

/**
 * One cell of the sectioned thumbnail grid: two single pages side by side, or one double truck
 * (then thumbnail1 and thumbnail2 are null). A section name of three spaces marks an empty
 * placeholder cell.
 */
public class MultiPageViews {

    private final PageThumbnail thumbnail1;
    private final PageThumbnail thumbnail2;
    private final PageThumbnail thumbnailDoubleTruck;
    private final boolean doubleTruck;
    private final String sectionName;

    public MultiPageViews(PageThumbnail thumbnail1, PageThumbnail thumbnail2, PageThumbnail thumbnailDoubleTruck, boolean doubleTruck, String sectionName) {
        this.thumbnail1 = thumbnail1;
        this.thumbnail2 = thumbnail2;
        this.thumbnailDoubleTruck = thumbnailDoubleTruck;
        this.doubleTruck = doubleTruck;
        this.sectionName = sectionName;
    }

    public PageThumbnail getThumbnail1() {
        return thumbnail1;
    }

    public PageThumbnail getThumbnail2() {
        return thumbnail2;
    }

    public PageThumbnail getThumbnailDoubleTruck() {
        return thumbnailDoubleTruck;
    }

    public boolean getDoubleTruck() {
        return doubleTruck;
    }

    public String getSectionName() {
        return sectionName;
    }
}
