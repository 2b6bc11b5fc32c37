/*
 * Extends the shared listing type with property data such as location, price, acreage, seller
 * details, category facets and a list of Attributes. The full constructor forwards the common
 * display fields to VerticalListing. It keeps every property value in its own package-visible
 * fields, which the getters and setters read and write directly. The url is also held here and its
 * accessors are overridden, so callers reading a listing through either type see this class's
 * copy.
 */
package com.telsavio.gridview.app.module.verticals.objects;

import java.util.ArrayList;

public class PropertyListing extends VerticalListing {
    String mStateorprovince;
    String mCity;
    boolean mIsActive;
    int mAdtype;
    String mCurrencycode;
    int mPhotocount;
    boolean mHasvideo;
    String mSchool_districts;
    String mAddress1;
    /**
     * The facet, seller id and attribute lists are kept by reference, not copied, so edits to the
     * caller's list show up here and the getters hand out the same live list.
     */
    ArrayList<String> mCategoryfacet;
    boolean mIsfeatured;
    /**
     * Also passed to the base class as text, but setmPrice changes only this int.
     */
    int mPrice;
    String mWebid;
    ArrayList<String> mSellerid;
    String mCategoryname;
    /**
     * Held as an int, so only whole acres are stored.
     */
    int mAcres;
    String mSellername;
    ArrayList<Attributes> mAttributes;
    String mUrl;

    public PropertyListing(String mTitle, String mLatitude, String mLongitude, String mDate,
                           ArrayList<String> mImage, String mDescription, String mId, String mTextTopLeft,
                           String mTextBottomLeft, String mTextTopRight, String mTextBottomRight,
                           String mObjectJSON, String mType, String mStateorprovince, String mCity,
                           boolean mIsActive, int mAdtype, String mCurrencycode, int mPhotocount,
                           boolean mHasvideo, String mSchool_districts, String mAddress1,
                           ArrayList<String> mCategoryfacet, boolean mIsfeatured, int mPrice,
                           String mWebid, ArrayList<String> mSellerid, String mCategoryname,
                           int mAcres, String mSellername, ArrayList<Attributes> mAttributes,
                           String mUrl) {
        // City, address and price go to the base constructor, with an empty string in the make
        // position. Price is turned to text by String.valueOf, so 250000 becomes "250000". The
        // base constructor does not store those four values, so they live only in this class's
        // fields.
        super(mTitle, mLatitude, mLongitude, mDate, mImage, mDescription, mId,
            mCity, mAddress1, "", String.valueOf(mPrice), mTextTopLeft,
            mTextBottomLeft, mTextTopRight, mTextBottomRight, mObjectJSON, mType, mUrl);
        this.mStateorprovince = mStateorprovince;
        this.mCity = mCity;
        this.mIsActive = mIsActive;
        this.mAdtype = mAdtype;
        this.mCurrencycode = mCurrencycode;
        this.mPhotocount = mPhotocount;
        this.mHasvideo = mHasvideo;
        this.mSchool_districts = mSchool_districts;
        this.mAddress1 = mAddress1;
        this.mCategoryfacet = mCategoryfacet;
        this.mIsfeatured = mIsfeatured;
        this.mPrice = mPrice;
        this.mWebid = mWebid;
        this.mSellerid = mSellerid;
        this.mCategoryname = mCategoryname;
        this.mAcres = mAcres;
        this.mSellername = mSellername;
        this.mAttributes = mAttributes;
        // The base constructor stores the url as well, but setmUrl below updates only this copy.
        this.mUrl = mUrl;
    }
    /**
     * Base fields keep their empty-string defaults and empty image list. This class's fields stay
     * at Java defaults: null strings and lists, false flags and zero numbers.
     */
    public PropertyListing(){super();}


    public String getmStateorprovince() {
        return mStateorprovince;
    }

    public void setmStateorprovince(String mStateorprovince) {
        this.mStateorprovince = mStateorprovince;
    }

    public String getmCity() {
        return mCity;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean getmIsActive() {
        return mIsActive;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    public void setmIsActive(Boolean mIsActive) {
        this.mIsActive = mIsActive;
    }

    public int getmAdtype() {
        return mAdtype;
    }

    public void setmAdtype(int mAdtype) {
        this.mAdtype = mAdtype;
    }

    public String getmCurrencycode() {
        return mCurrencycode;
    }

    public void setmCurrencycode(String mCurrencycode) {
        this.mCurrencycode = mCurrencycode;
    }

    public int getmPhotocount() {
        return mPhotocount;
    }

    public void setmPhotocount(int mPhotocount) {
        this.mPhotocount = mPhotocount;
    }

    public boolean getmHasvideo() {
        return mHasvideo;
    }

    public void setmHasvideo(boolean mHasvideo) {
        this.mHasvideo = mHasvideo;
    }

    public String getmSchool_districts() {
        return mSchool_districts;
    }

    public void setmSchool_districts(String mSchool_districts) {
        this.mSchool_districts = mSchool_districts;
    }

    public String getmAddress1() {
        return mAddress1;
    }

    public void setmAddress1(String mAddress1) {
        this.mAddress1 = mAddress1;
    }

    public ArrayList<String> getmCategoryfacet() {
        return mCategoryfacet;
    }

    public void setmCategoryfacet(ArrayList<String> mCategoryfacet) {
        this.mCategoryfacet = mCategoryfacet;
    }

    public boolean getmIsfeatured() {
        return mIsfeatured;
    }

    public void setmIsfeatured(boolean mIsfeatured) {
        this.mIsfeatured = mIsfeatured;
    }

    public int getmPrice() {
        return mPrice;
    }

    public void setmPrice(int mPrice) {
        this.mPrice = mPrice;
    }

    public String getmWebid() {
        return mWebid;
    }

    public void setmWebid(String mWebid) {
        this.mWebid = mWebid;
    }

    public ArrayList<String> getmSellerid() {
        return mSellerid;
    }

    public void setmSellerid(ArrayList<String> mSellerid) {
        this.mSellerid = mSellerid;
    }

    public String getmCategoryname() {
        return mCategoryname;
    }

    public void setmCategoryname(String mCategoryname) {
        this.mCategoryname = mCategoryname;
    }

    public int getmAcres() {
        return mAcres;
    }

    public void setmAcres(int mAcres) {
        this.mAcres = mAcres;
    }

    public String getmSellername() {
        return mSellername;
    }

    public void setmSellername(String mSellername) {
        this.mSellername = mSellername;
    }

    public ArrayList<Attributes> getmAttributes() {
        return mAttributes;
    }

    public void setmAttributes(ArrayList<Attributes> mAttributes) {
        this.mAttributes = mAttributes;
    }

    /**
     * Returns this class's url field rather than the base one; both hold the same value right
     * after the full constructor runs.
     */
    @Override
    public String getmUrl() {
        return mUrl;
    }

    @Override
    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public String toString() {
        // Lists only the property fields plus mileage, read from the base class through
        // getMileage. Title, coordinates and the other base fields are left out, and lists print
        // in ArrayList's own bracketed format.
        return "PropertyListing{" +
                "mStateorprovince='" + mStateorprovince + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mIsActive='" + mIsActive + '\'' +
                ", mAdtype='" + mAdtype + '\'' +
                ", mCurrencycode='" + mCurrencycode + '\'' +
                ", mPhotocount='" + mPhotocount + '\'' +
                ", mHasvideo='" + mHasvideo + '\'' +
                ", mSchool_districts='" + mSchool_districts + '\'' +
                ", mAddress1='" + mAddress1 + '\'' +
                ", mileage='" + getMileage() + '\'' +
                ", mCategoryfacet=" + mCategoryfacet +
                ", mIsfeatured='" + mIsfeatured + '\'' +
                ", mPrice='" + mPrice + '\'' +
                ", mWebid='" + mWebid + '\'' +
                ", mSellerid=" + mSellerid +
                ", mCategoryname='" + mCategoryname + '\'' +
                ", mAcres='" + mAcres + '\'' +
                ", mSellername='" + mSellername + '\'' +
                ", mAttributes=" + mAttributes +
                ", mUrl=" + mUrl +
                '}';
    }
}
