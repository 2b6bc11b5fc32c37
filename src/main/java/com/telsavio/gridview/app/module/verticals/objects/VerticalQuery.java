/*
 * Holds the parts of a listing search request: a base url, a map of filter parameters, the rows,
 * sort and start values, and result, page and current-page counts. setmParams pulls rows, sort and
 * start out of the incoming map into their own fields and keeps the rest, and getmSize counts both
 * groups. mParams is null until setmParams runs, so getmParams and getmSize throw
 * NullPointerException if they are called first.
 */
package com.telsavio.gridview.app.module.verticals.objects;

import java.util.HashMap;
import java.util.TreeMap;

public class VerticalQuery {
    private String mBaseUrl;
    private HashMap<String, String> mParams;
    private String mSort = "";
    private String mRows = "";
    private String mStart = "";

    private int mNumberOfResults;
    private int mNumberOfPages;
    private int mCurrentPage;

    public VerticalQuery() {

    }

    public String getmBaseUrl() {
        return mBaseUrl;
    }

    public void setmBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    public HashMap<String, String> getmParams() {
        // Returns a new HashMap on each call, so edits to the result do not change the stored
        // parameters. The case-insensitive TreeMap folds keys that differ only in case into one
        // entry.
        TreeMap<String, String> sorted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        sorted.putAll(mParams);
        sorted.descendingKeySet();
        HashMap<String, String> toReturn = new HashMap<>();
        toReturn.putAll(sorted);
        return toReturn;
    }

    /**
     * The containsKey checks run on the caller's map and are case-sensitive, so only the exact
     * lowercase "rows", "sort" and "start" are moved out, and a key such as "Rows" stays among the
     * parameters. For example, {rows=20, City=Austin} sets mRows to "20" and stores {City=Austin}.
     * The caller's map is not modified.
     */
    public void setmParams(HashMap<String, String> map) {
        TreeMap<String, String> sorted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        sorted.putAll(map);
        if(map.containsKey("rows")) {
            setmRows(sorted.get("rows"));
            sorted.remove("rows");
        }
        if(map.containsKey("sort")) {
            setmSort(sorted.get("sort"));
            sorted.remove("sort");
        }
        if(map.containsKey("start")) {
            setmStart(sorted.get("start"));
            sorted.remove("start");
        }
        sorted.descendingKeySet();
        HashMap<String, String> toReturn = new HashMap<>();
        toReturn.putAll(sorted);
        mParams =  toReturn;
    }

    public String getmSort() {
        return mSort;
    }

    public void setmSort(String sort) {
        this.mSort = sort;
    }

    public String getmRows() {
        return mRows;
    }

    public void setmRows(String rows) {
        this.mRows = rows;
    }

    public String getmStart() {
        return mStart;
    }

    public void setmStart(String start) {
        this.mStart = start;
    }

    public int getmNumberOfResults() {
        return mNumberOfResults;
    }

    public void setmNumberOfResults(int mNumberOfResults) {
        this.mNumberOfResults = mNumberOfResults;
    }

    public int getmNumberOfPages() {
        return mNumberOfPages;
    }

    public void setmNumberOfPages(int mNumberOfPages) {
        this.mNumberOfPages = mNumberOfPages;
    }

    public int getmCurrentPage() {
        return mCurrentPage;
    }

    public void setmCurrentPage(int mCurrentPage) {
        this.mCurrentPage = mCurrentPage;
    }

    /**
     * Counts the stored parameters plus one for each non-empty start, rows or sort. With two
     * parameters, rows "20", sort "" and start "0", the result is 4. A null rows, sort or start
     * value throws NullPointerException here.
     */
    public int getmSize() {
        int result = mParams.size();
        if(!mStart.equals("")) {
            result++;
        }
        if(!mRows.equals("")) {
            result++;
        }
        if(!mSort.equals("")) {
            result++;
        }
        return result;
    }

    @Override
    public String toString() {
        return  "VerticalQuery{" +
                "mBaseUrl='" + mBaseUrl + '\'' +
                ", mParams=" + mParams +
                ", sort='" + mSort + '\'' +
                ", rows='" + mRows + '\'' +
                ", start='" + mStart + '\'' +
                ", mNumberOfResults=" + mNumberOfResults +
                ", mNumberOfPages=" + mNumberOfPages +
                ", mCurrentPage=" + mCurrentPage +
                '}';
    }
}
