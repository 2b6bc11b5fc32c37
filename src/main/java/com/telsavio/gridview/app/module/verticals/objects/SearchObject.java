/*
 * Adds a free-text search string and a saved flag to the query state inherited from VerticalQuery;
 * both are kept as strings and start empty.
 */
package com.telsavio.gridview.app.module.verticals.objects;

public class SearchObject  extends  VerticalQuery{

   private String mSearchString ="";
    private String mIsSaved="";

    public String getmSearchString() {
        return mSearchString;
    }

    public void setmSearchString(String mSearchString) {
        this.mSearchString = mSearchString;
    }

    public String getmIsSaved() {
        return mIsSaved;
    }

    public void setmSaved(String mSaved) {
        mIsSaved = mSaved;
    }
}
