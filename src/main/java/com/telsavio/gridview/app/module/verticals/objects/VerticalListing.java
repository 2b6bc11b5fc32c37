/*
 * Base listing shared by the vertical types: a title, coordinates kept as text, a date, an image
 * list, a description, an id, four corner captions, raw JSON, a type, a url and a mileage string.
 * It implements ClusterItem so map clustering can place a listing through getPosition, which
 * parses the stored coordinate strings on each call. Every field starts as an empty string or an
 * empty list, and the setters store values without checks.
 */
package com.telsavio.gridview.app.module.verticals.objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.util.ArrayList;

public class VerticalListing implements ClusterItem{

    private String mTitle = "";
    private String mLatitude = "";
    private String mLongitude = "";
    private String mDate = "";
    /**
     * Starts as an empty list rather than null, so an instance from the empty constructor can be
     * iterated; the full constructor may replace it with null.
     */
    private ArrayList<String> mImage = new ArrayList<>();
    private String mDescription = "";
    private String mId = "";
    private String mTextTopLeft = "";
    private String mTextBottomLeft = "";
    private String mTextTopRight = "";
    private String mTextBottomRight = "";
    private String mObjectJSON = "";
    private String mType = "";
    private String mUrl = "";
    /**
     * No constructor sets mileage; it changes only through setMileage.
     */
    private String mileage="";
    public VerticalListing()
    {

    }
    /**
     * City, address, make and price are accepted but never stored. The other arguments are
     * assigned as given, so a null argument replaces the empty default.
     */
    public VerticalListing(String title, String latitude, String longitude,
                           String date, ArrayList<String> image, String description, String id,String city,
                           String address,String make, String price, String textTopLeft, String textBottomLeft,
                           String textTopRight, String textBottomRight, String objectJson, String type, String url) {
        mTitle = title;
        mLatitude = latitude;
        mLongitude = longitude;
        mDate = date;
        // The caller's list is kept by reference, not copied.
        mImage = image;
        mDescription = description;
        mId = id;
        mTextTopLeft = textTopLeft;
        mTextBottomLeft = textBottomLeft;
        mTextTopRight = textTopRight;
        mTextBottomRight = textBottomRight;
        mObjectJSON = objectJson;
        mType = type;
        mUrl = url;
    }
    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }
    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(String mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(String mLongitude) {
        this.mLongitude = mLongitude;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public ArrayList<String> getmImage() {
        return mImage;
    }

    public void setmImage(ArrayList<String> mImage) {
        this.mImage = mImage;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmTextTopLeft() {
        return mTextTopLeft;
    }

    public void setmTextTopLeft(String mTextTopLeft) {
        this.mTextTopLeft = mTextTopLeft;
    }

    public String getmTextBottomLeft() {
        return mTextBottomLeft;
    }

    public void setmTextBottomLeft(String mTextBottomLeft) {
        this.mTextBottomLeft = mTextBottomLeft;
    }

    public String getmTextTopRight() {
        return mTextTopRight;
    }

    public void setmTextTopRight(String mTextTopRight) {
        this.mTextTopRight = mTextTopRight;
    }

    public String getmTextBottomRight() {
        return mTextBottomRight;
    }

    public void setmTextBottomRight(String mTextBottomRight) {
        this.mTextBottomRight = mTextBottomRight;
    }

    public String getmObjectJSON() {
        return mObjectJSON;
    }

    public void setmObjectJSON(String mObjectJSON) {
        this.mObjectJSON = mObjectJSON;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String url) {
        mUrl = url;
    }

    /**
     * Leaves out the url and mileage.
     */
    @Override
    public String toString() {
        return "VerticalListing{" +
                "mTitle='" + mTitle + '\'' +
                ", mLatitude='" + mLatitude + '\'' +
                ", mLongitude='" + mLongitude + '\'' +
                ", mDate='" + mDate + '\'' +
                ", mImage=" + mImage +
                ", mDescription='" + mDescription + '\'' +
                ", mId='" + mId + '\'' +
                ", mTextTopLeft='" + mTextTopLeft + '\'' +
                ", mTextBottomLeft='" + mTextBottomLeft + '\'' +
                ", mTextTopRight='" + mTextTopRight + '\'' +
                ", mTextBottomRight='" + mTextBottomRight + '\'' +
                ", mObjectJSON='" + mObjectJSON + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }

    /**
     * Returns null when either coordinate string is null or empty, so a listing without both
     * coordinates has no position. Otherwise both strings are parsed with Double.valueOf, which
     * throws NumberFormatException on non-numeric text; for example "40.7" and "-74.0" give
     * LatLng(40.7, -74.0). A new LatLng is built on every call, and LatLng clamps latitude to the
     * range -90 to 90.
     */
    @Override
    public LatLng getPosition() {
    LatLng lng = null;
        if(!StringUtils.isStringNullOrEmpty(getmLatitude()) && !StringUtils.isStringNullOrEmpty(getmLongitude())) {
            // Double.valueOf tolerates surrounding whitespace, but not commas or units.
            Double lat = Double.valueOf(getmLatitude());
            Double lng1 = Double.valueOf(getmLongitude());
            lng = new LatLng(lat, lng1);
        }
        return lng;
    }
}
