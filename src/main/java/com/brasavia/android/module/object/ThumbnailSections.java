/*
 * Pairs a section name with its page count, plus an optional page id and a multi-page view count,
 * for the thumbnail view. It is a plain holder, set through its constructor and setters.
 */
package com.brasavia.android.module.object;

/**
 * A section's name and page count for the thumbnail view.
 */
public class ThumbnailSections {
    String mSectionName;
    int mNumberOfPages;
    /**
     * The constructor sets mPageId to "" rather than leaving it null. All four fields are
     * package-private, so classes in the same package can write them without going through a
     * setter.
     */
    String mPageId;
    /**
     * The constructor does not set this field, so it stays 0 until its setter is called.
     */
    int numberMulitPageViewsPerSection;

    public ThumbnailSections(String sectionName, int numberOfPages) {
        mSectionName = sectionName;
        mNumberOfPages = numberOfPages;
        mPageId = "";
    }

    public String getmSectionName() {
        return mSectionName;
    }

    public void setmSectionName(String mSectionName) {
        this.mSectionName = mSectionName;
    }

    public String getmPageId() {
        return mPageId;
    }

    public void setmPageId(String mPageId) {
        this.mPageId = mPageId;
    }

    public int getmNumberOfPages() {
        return mNumberOfPages;
    }

    public void setmNumberOfPages(int mNumberOfPages) {
        this.mNumberOfPages = mNumberOfPages;
    }

    /**
     * This returns the same field as getmSectionName, and getNumberOfPages likewise matches
     * getmNumberOfPages.
     */
    public String getSectionName() {
        return mSectionName;
    }

    public int getNumberOfPages() {
        return mNumberOfPages;
    }

    public int getNumberMulitPageViewsPerSection() {
        return numberMulitPageViewsPerSection;
    }

    public void setNumberMulitPageViewsPerSection(int numberMulitPageViewsPerSection) {
        this.numberMulitPageViewsPerSection = numberMulitPageViewsPerSection;
    }
}
