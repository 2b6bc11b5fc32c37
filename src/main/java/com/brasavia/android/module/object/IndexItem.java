/*
 * A mutable row holder filled through its setters; isHeader separates page header rows from
 * article rows.
 */
package com.brasavia.android.module.object;

/**
 * One row of the index (table of contents): an article, or a page header row that Index inserts
 * before the articles of each page.
 */
public class IndexItem {

    private String title;
    private String filename;
    private String issue;
    private String page;
    private String section;
    private String type;
    private int pageId;
    private int xmlId;
    /**
     * False by default, so a row counts as an article unless setIsHeader(true) is called.
     */
    private boolean isHeader;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * filename and issue have setters only; nothing in this class reads them back.
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getXmlId() {
        return xmlId;
    }

    public void setXmlId(int xmlId) {
        this.xmlId = xmlId;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }
}
