/*
 * A plain data holder filled through setters, with compareTo giving the reading order: pageId
 * ascending, then area descending, then xmlId ascending. parsedHtml, parsedImage, doubleTruck and
 * area have setters but no getters.
 */
package com.brasavia.android.module.object;

/**
 * One article (editorial) of an issue, as read from the articles and pages tables of the issue's
 * pages database: its HTML, title, type, box coordinates ("box;box;...@pageDims") and the page
 * it stands on. Gson turns it into JSON by field name. Lists are sorted in reading order: by
 * page, and on one page the largest article (area) first.
 */
public class Editorial implements Comparable<Editorial> {

    private String html;
    private String title;
    private String type;
    private String page;
    private String section;
    private String issue;
    private String edition;
    private String editionName;
    private String filename;
    private String boxes;
    private String shownPage;
    private String parsedHtml;
    private String parsedImage;
    /**
     * First sort key; the text field page plays no part in ordering.
     */
    private int pageId;
    private int xmlId;
    private int doubleTruck;
    /**
     * Second sort key: on the same page, larger areas sort first.
     */
    private int area;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getBoxes() {
        return boxes;
    }

    public void setBoxes(String boxes) {
        this.boxes = boxes;
    }

    public String getShownPage() {
        return shownPage;
    }

    public void setShownPage(String shownPage) {
        this.shownPage = shownPage;
    }

    public void setParsedHtml(String parsedHtml) {
        this.parsedHtml = parsedHtml;
    }

    public void setParsedImage(String parsedImage) {
        this.parsedImage = parsedImage;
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

    public void setDoubleTruck(int doubleTruck) {
        this.doubleTruck = doubleTruck;
    }

    public void setArea(int area) {
        this.area = area;
    }

    @Override
    public int compareTo(Editorial other) {
        // Explicit comparisons rather than subtraction, so extreme int values cannot overflow the
        // result.
        if (pageId != other.pageId) {
            return pageId < other.pageId ? -1 : 1;
        }
        // Reversed order: e.g. areas 500 and 300 on one page give -1 for the 500 article, so it
        // comes first.
        if (area != other.area) {
            return area > other.area ? -1 : 1;
        }
        // Ties on page and area fall back to xmlId ascending, so 0 comes only when pageId, area
        // and xmlId are all equal.
        return xmlId < other.xmlId ? -1 : (xmlId == other.xmlId ? 0 : 1);
    }
}
