/*
 * Describes one search filter as shown to the user: its label, presentation, data type, attribute
 * name, an active flag, the entered value, an input type and optional min and max bounds. Every
 * field starts as an empty string or false, so a fresh instance has no null strings. The input
 * type is either stored as given or derived by the three-argument setmInputType, which picks an
 * editor kind from the display label alone.
 */
package com.telsavio.gridview.app.module.verticals.objects;

public class SearchField {
    private String mDisplayAs="";
    private String mPresentation="";
    private String mDataType="";
    private String mAttributeName="";
    private boolean mActive=false;
    private String mValue="";
    private String mInputType="";
    /**
     * The bounds are strings that neither constructor touches, so they stay empty until their
     * setters are called.
     */
    private String mMinimumValue = "";
    private String mMaxValue = "";

    public SearchField(){

    }

    /**
     * Arguments are stored as given, so a null argument replaces the empty-string default.
     */
    public SearchField(String mDisplayAs, String mPresentation, String mDataType,
                       String mAttributeName, boolean mActive, String mValue, String mInputType ) {
        this.mDisplayAs = mDisplayAs;
        this.mPresentation = mPresentation;
        this.mDataType = mDataType;
        this.mAttributeName = mAttributeName;
        this.mActive = mActive;
        this.mValue = mValue;
        this.mInputType =mInputType;
    }

    public String getmMinimumValue() {
        return mMinimumValue;
    }

    public void setmMinimumValue(String mMinimumValue) {
        this.mMinimumValue = mMinimumValue;
    }

    public String getmMaxValue() {
        return mMaxValue;
    }

    public void setmMaxValue(String mMaxValue) {
        this.mMaxValue = mMaxValue;
    }

    public String getmDisplayAs() {
        return mDisplayAs;
    }

    public void setmDisplayAs(String mDisplayAs) {
        this.mDisplayAs = mDisplayAs;
    }

    public String getmPresentation() {
        return mPresentation;
    }

    public void setmPresentation(String mPresentation) {
        this.mPresentation = mPresentation;
    }

    public String getmDataType() {
        return mDataType;
    }

    public void setmDataType(String mDataType) {
        this.mDataType = mDataType;
    }

    public String getmAttributeName() {
        return mAttributeName;
    }

    public void setmAttributeName(String mAttributeName) {
        this.mAttributeName = mAttributeName;
    }

    public boolean ismActive() {
        return mActive;
    }

    public void setmActive(boolean mActive) {
        this.mActive = mActive;
    }

    public String getmValue() {
        return mValue;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }

    public String getmInputType() {
        return mInputType;
    }

    /**
     * Stores the input type as given, with no check against the names used by the three-argument
     * overload.
     */
    public void setmInputType(String mInputType) {
        this.mInputType = mInputType;
    }

    /**
     * Only diplayAs is read; presentation and dataType are accepted but ignored. The switch
     * compares the whole string exactly and case-sensitively, which is why "Price" and "price" are
     * listed separately, while "PRICE" or "Price " fall to the default. A null label throws
     * NullPointerException before any case runs.
     */
    public void setmInputType(String diplayAs, String presentation, String dataType) {

        switch (diplayAs) {
            // Identifiers, day counts, bedroom count, square footage and year map to a single
            // whole-number input.
            case "id":
                mInputType = "singleInt";
                break;
            case "seller id":
                mInputType = "singleInt";
                break;
            case "ad type":
                mInputType = "singleInt";
                break;
            case "category id":
                mInputType = "singleInt";
                break;
            case "days old":
                mInputType = "singleInt";
                break;
            case "Date on Market":
                mInputType = "singleInt";
                break;
            case "Number of Days Old":
                mInputType = "singleInt";
                break;
            case "Max Days On Market":
                mInputType = "singleInt";
                break;
            case "Bedrooms":
                mInputType = "singleInt";

                break;
            case "Square Footage":
                mInputType = "singleInt";
                break;
            case "Total Finished SqFt":
                mInputType = "singleInt";
                break;
            case "Year":
                mInputType = "singleInt";
                break;
            // Bathrooms and Acres take a single decimal, so a value like 2.5 fits.
            case "Bathrooms":
                mInputType = "singleDouble";
                break;

            case "Acres":
                mInputType = "singleDouble";
                break;

            // Free-text fields, including Lot Size and Zip Code, take a single string even where
            // the value looks numeric.
            case "seller name":
                mInputType = "singleString";
                break;
            case "web id":
                mInputType = "singleString";
                break;
            case "date entered":
                mInputType = "singleString";
                break;

            case "Address":
                mInputType = "singleString";
                break;

            case "City":
                mInputType = "singleString";
                break;
            case "State Or Province":
                mInputType = "singleString";
                break;
            case "Cooling Type":
                mInputType = "singleString";
                break;
            case "County":
                mInputType = "singleString";
                break;
            case "Exterior Finish":
                mInputType = "singleString";
                break;
            case "Garage Type":
                mInputType = "singleString";
                break;
            case "Heating Type":
                mInputType = "singleString";
                break;
            case "Lot Size":
                mInputType = "singleString";
                break;
            case "MLS ID":
                mInputType = "singleString";
                break;
            case "Neighborhood":
                mInputType = "singleString";
                break;
            case "School Districts":
                mInputType = "singleString";
                break;
            case "Sewer":
                mInputType = "singleString";
                break;
            case "Title":
                mInputType = "singleString";
                break;
            case "Zip Code":
                mInputType = "singleString";
                break;
            case "Siding":
                mInputType = "singleString";
                break;
            // Cylinders is the only label mapped to hpicker.
            case "Cylinders":
                mInputType = "hpicker";
                break;
            // Price in either spelling maps to an integer range.
            case "price":
                mInputType = "rangeInt";
                break;
            case "Price":
                mInputType = "rangeInt";
                break;
            // Condition is the only label mapped to segment.
            case "Condition":
                mInputType = "segment";
                break;
            // Flags such as video, featured, premium seller and fireplace map to a single boolean;
            // the lowercase and title-case spellings are separate cases.
            case "video":
                mInputType = "singleBoolean";
                break;
            case "Has Video":
                mInputType = "singleBoolean";
                break;
            case "featured":
                mInputType = "singleBoolean";
                break;
            case "Featured Property":
                mInputType = "singleBoolean";
                break;
            case "premium seller":
                mInputType = "singleBoolean";
                break;
            case "Premium Seller":
                mInputType = "singleBoolean";
                break;
            case "Fireplace":
                mInputType = "singleBoolean";
                break;
            // Open House is the only label mapped to a date range.
            case "Open House":
                mInputType = "dateRange";
                break;
            // Make, Model and Mileage each take a single string.
            case "Make":
                mInputType = "singleString";
                break;
            case "Model":
                mInputType = "singleString";
                break;
            case "Mileage":
                mInputType = "singleString";
                break;


            // Any unlisted label, including a near miss in case or spacing, sets "unknown" and
            // overwrites whatever input type was stored before.
            default:
                mInputType = "unknown";


        }
    }

}
