/*
 * Stores one page as a Sugar ORM record. SugarRecord maps the class to a table and its fields to
 * columns, and saves through the inherited save(). The fields hold page numbers, a section, a
 * filename, an edition and two display strings, each reached through a plain getter and setter
 * with no checks.
 */
package com.brasavia.android.module.object;

import com.orm.SugarRecord;

public class Page extends SugarRecord {
    /**
     * pageId is a separate column of this class. It is not the row id that SugarRecord assigns and
     * exposes through getId().
     */
    private int pageId;
    private int pageDisplayed;
    private int doubleTruck;
    private String section;
    private String filename;
    private String edition;
    private String pageString;
    /**
     * shownPage and pageString are free strings kept alongside the int pageId. No setter here
     * relates them to each other or checks them against pageId.
     */
    private String shownPage;

    public String getShownPage() {
        return shownPage;
    }

    public void setShownPage(String shownPage) {
        this.shownPage = shownPage;
    }

    public String getPageString() {
        return pageString;
    }

    public void setPageString(String pageString) {
        this.pageString = pageString;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getPageDisplayed() {
        return pageDisplayed;
    }

    public void setPageDisplayed(int pageDisplayed) {
        this.pageDisplayed = pageDisplayed;
    }

    public int getDoubleTruck() {
        return doubleTruck;
    }

    public void setDoubleTruck(int doubleTruck) {
        this.doubleTruck = doubleTruck;
    }
}
