package com.brasavia.android.module.object;

/**
 * The thumbnail of one page: where its low-resolution image is on the server and on the device,
 * its section and page label, and whether it is the page being read or a double truck (spread).
 */
public class PageThumbnail {

    private final String remoteURL;
    private final String localURL;
    private final String sectionName;
    private final String pageString;
    private final int pageId;
    private final boolean selected;
    private final boolean doubleTruck;
    private String shownPage;

    public PageThumbnail(String remoteURL, String localURL, String sectionName, String pageString, int pageId, boolean selected, boolean doubleTruck) {
        this.remoteURL = remoteURL;
        this.localURL = localURL;
        this.sectionName = sectionName;
        this.pageString = pageString;
        this.pageId = pageId;
        this.selected = selected;
        this.doubleTruck = doubleTruck;
    }

    public String getRemoteURL() {
        return remoteURL;
    }

    public String getlocalURL() {
        return localURL;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getPageString() {
        return pageString;
    }

    public int getPageId() {
        return pageId;
    }

    public boolean getSelected() {
        return selected;
    }

    public boolean getDoubleTruck() {
        return doubleTruck;
    }

    /**
     * The label printed on the page, when the database has one.
     */
    public String getShownPage() {
        return shownPage;
    }

    public void setShownPage(String shownPage) {
        this.shownPage = shownPage;
    }
}
