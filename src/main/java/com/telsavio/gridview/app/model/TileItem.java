/*
 * Models one tile of an asymmetric grid: its spans, position and priority satisfy AsymmetricItem,
 * and a set of article strings describes its content. Each string getter turns null or empty into
 * "", and each has… method tests that normalized value, so callers never see null. Three flags are
 * stored as strings and count as true only when they equal "1". Tiles travel between Android
 * components as a Parcel; writeToParcel and readFromParcel handle the same fields in the same
 * order, and the background bitmaps are not carried across.
 */
package com.telsavio.gridview.app.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.URLUtil;

import com.telsavio.gridview.library.model.AsymmetricItem;
import com.telsavio.gridview.library.utilities.StringUtils;

public class TileItem implements AsymmetricItem, Parcelable {

    /**
     * Span in grid cells, reported through AsymmetricItem; the no-argument constructor sets both
     * spans to 1.
     */
    private double columnSpan;
    private double rowSpan;
    private int position;
    private String header;
    private String category;
    private String priority;
    private String title;
    private String subtitle;
    private String summary;
    private String byline;
    private String source;
    private String html_Body;
    private String thumbnail;
    private String image;
    private String gallery;
    private String last_update;
    private String feed_id;
    private String categoryName;
    private String artAction;
    private String updatedDate;
    private String mediaId;
    private String mediaData;
    private String isHtmlArticle;
    private Bitmap background2;
    private String isHighlighted;
    private String overridePosition;

    /**
     * Both bitmaps are set only from outside and are never written to the Parcel, so a tile
     * rebuilt from one has both null.
     */
    private BitmapDrawable background;
    private final String TAG = "TILEITEM";

    /**
     * In this parameter list, html_Body comes before source, unlike the field order. The action
     * parameter fills artAction and updateDate fills updatedDate. Positional callers must match
     * this order exactly, or values land in the wrong fields without any error.
     */
    public TileItem(double columnSpan, double rowSpan, int position, String header, String category, String priority,
                    String title, String subtitle, String summary, String byline, String html_Body, String source,
                    String thumbnail, String image, String gallery,
                    String last_update, String feed_id,
                    String categoryName, String action,
                    String updateDate, String mediaId, String mediaData, String isHtmlArticle, String isHighlighted, String overridePosition) {

        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
        this.header = header;
        this.category = category;
        this.priority = priority;
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.byline = byline;
        this.source = source;
        this.html_Body = html_Body;
        this.thumbnail = thumbnail;
        this.image = image;
        this.gallery = gallery;
        this.last_update = last_update;
        this.feed_id = feed_id;

        this.categoryName = categoryName;
        this.artAction = action;
        this.updatedDate = updateDate;
        this.mediaId = mediaId;
        this.mediaData = mediaData;
        this.isHtmlArticle = isHtmlArticle;
        this.isHighlighted = isHighlighted;
        this.overridePosition = overridePosition;

    }

    /**
     * Rebuilds a tile from a Parcel; it is used by CREATOR and depends on readFromParcel matching
     * writeToParcel.
     */
    public TileItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Creates an empty 1x1 tile at position 0 with every string null. Every getter therefore
     * returns "" and every has… test is false until setters fill the tile.
     */
    public TileItem() {
        this(1d, 1d, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null);
    }

    @Override
    public double getColumnSpan() {
        return columnSpan;
    }

    @Override
    public double getRowSpan() {
        return rowSpan;
    }

    public void setColumnSpan(double value) {
        columnSpan = value;
    }

    public void setRowSpan(double value) {
        rowSpan = value;
    }

    @Override
    public int getPosition() {
        return position;
    }

    public void setPosition(int value) {
        position = value;
    }

    public void setBackground(BitmapDrawable value) {
        background = value;
    }

    public void setBackground2(Bitmap value) {
        background2 = value;
    }

    /**
     * Pattern shared by the string getters below: a value that StringUtils.isStringNullOrEmpty
     * flags is returned as "", so the paired has… method only needs to compare with "".
     */
    public String getHeader() {
        return StringUtils.isStringNullOrEmpty(header) ? "" : header;
    }

    public void setHeader(String value) {
        this.header = value;
    }

    public boolean hasHeader() {
        return !getHeader().equals("");
    }

    public String getCategory() {
        return StringUtils.isStringNullOrEmpty(category) ? "" : category;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public boolean hasCategory() {
        return !getCategory().equals("");
    }

    public String getCategoryName() {
        return StringUtils.isStringNullOrEmpty(categoryName) ? "" : categoryName;
    }

    public void setCategoryName(String value) {
        this.categoryName = value;
    }

    public boolean hasCategoryName() {
        return !getCategoryName().equals("");
    }

    /**
     * Part of AsymmetricItem, so the layout sees "" rather than null when the priority is missing.
     */
    @Override
    public String getPriority() {
        return StringUtils.isStringNullOrEmpty(priority) ? "" : priority;
    }

    public void setPriority(String value) {
        this.priority = value;
    }

    public boolean hasPriority() {
        return !getPriority().equals("");
    }

    public String getTitle() {
        return StringUtils.isStringNullOrEmpty(title) ? "" : title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public boolean hasTitle() {
        return !getTitle().equals("");
    }

    public String getSubtitle() {
        return StringUtils.isStringNullOrEmpty(subtitle) ? "" : subtitle;
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public boolean hasSubtitle() {
        return !getSubtitle().equals("");
    }

    public String getSummary() {
        return StringUtils.isStringNullOrEmpty(summary) ? "" : summary;
    }

    public void setSummary(String value) {
        this.summary = value;
    }

    public boolean hasSummary() {
        return !getSummary().equals("");
    }


    public String getByline() {
        return StringUtils.isStringNullOrEmpty(byline) ? "" : byline;
    }

    public void setByline(String value) {
        this.byline = value;
    }

    public boolean hasByline() {
        return !getByline().equals("");
    }


    public String getSource() {
        return StringUtils.isStringNullOrEmpty(source) ? "" : source;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public boolean hasSource() {
        return !getSource().equals("");
    }


    public String getHtml_Body() {
        return StringUtils.isStringNullOrEmpty(html_Body) ? "" : html_Body;
    }

    public void setHtml_Body(String value) {
        this.html_Body = value;
    }

    public boolean hasHtml_Body() {
        return !getHtml_Body().equals("");
    }

    public String getThumbnail() {
        return StringUtils.isStringNullOrEmpty(thumbnail) ? "" : thumbnail;
    }

    public void setThumbnail(String value) {
        this.thumbnail = value;
    }

    public boolean hasThumbnail() {
        return !getThumbnail().equals("");
    }

    public String getImage() {
        return !StringUtils.isStringNullOrEmpty(image)&&URLUtil.isValidUrl(image)?image.replace(" ","%20"):"" ;
    }

    public void setImage(String value) {
        this.image = value;
    }

    /**
     * True only for a non-empty valid URL, because it tests getImage rather than the raw field.
     */
    public boolean hasImage() {
        return !getImage().equals("");
    }

    public String getGallery() {
        return StringUtils.isStringNullOrEmpty(gallery) ? "" : gallery;
    }

    public void setGallery(String value) {
        this.gallery = value;
    }

    public boolean hasGallery() {
        return !getGallery().equals("");
    }

    /**
     * Backed by artAction, which the constructor fills from its action parameter.
     */
    public String getAction() {
        return StringUtils.isStringNullOrEmpty(artAction) ? "" : artAction;
    }

    public void setAction(String value) {
        this.artAction = value;
    }

    public boolean hasAction() {
        return !getAction().equals("");
    }

    public String getLast_update() {
        return StringUtils.isStringNullOrEmpty(last_update) ? "" : last_update;
    }

    public void setLast_update(String value) {
        this.last_update = value;
    }

    public boolean hasLast_update() {
        return !getLast_update().equals("");
    }

    public String getFeed_id() {
        return StringUtils.isStringNullOrEmpty(feed_id) ? "" : feed_id;
    }

    public void setFeed_id(String value) {
        this.feed_id = value;
    }

    public boolean hasFeed_id() {
        return !getFeed_id().equals("");
    }

    public String getUpdatedDate() {
        return StringUtils.isStringNullOrEmpty(updatedDate) ? "" : updatedDate;
    }

    public void setUpdatedDate(String value) {
        this.updatedDate = value;
    }

    public boolean hasUpdatedDate() {
        return !getUpdatedDate().equals("");
    }

    public String getMediaData() {
        return StringUtils.isStringNullOrEmpty(mediaData) ? "" : mediaData;
    }

    public void setMediaData(String value) {
        this.mediaData = value;
    }

    public boolean hasMediaData() {
        return !getMediaData().equals("");
    }

    public String getMediaId() {
        return StringUtils.isStringNullOrEmpty(mediaId) ? "" : mediaId;
    }

    public void setMediaId(String value) {
        this.mediaId = value;
    }

    public boolean hasMediaId() {
        return !getMediaId().equals("");
    }

    public String getIsHtmlArticle() {
        return StringUtils.isStringNullOrEmpty(isHtmlArticle) ? "" : isHtmlArticle;
    }

    public void setIsHtmlArticle(String value) {
        this.isHtmlArticle = value;
    }

    /**
     * True only for exactly "1"; "true", "yes" and "" all give false. The same rule holds for
     * isHighlighted and isOverridePosition.
     */
    public boolean isHtmlArticle() {
        return getIsHtmlArticle().equals("1");
    }

    public String getIsHighlighted() {
        return StringUtils.isStringNullOrEmpty(isHighlighted) ? "" : isHighlighted;
    }

    public void setIsHighlighted(String value) {
        this.isHighlighted = value;
    }

    public boolean isHighlighted() {
        return getIsHighlighted().equals("1");
    }

    public String getOverridePosition() {
        return StringUtils.isStringNullOrEmpty(overridePosition) ? "" : overridePosition;
    }

    public void setOverridePosition(String value) {
        this.overridePosition = value;
    }

    public boolean isOverridePosition() {
        return getOverridePosition().equals("1");
    }

    /**
     * Flags a tile as an edition when any one test matches. The tests are a category of exactly
     * "9999", a category name of exactly "e-Paper", "ePaper" or "E-Edition", or a title containing
     * "Access the ePaper" or "Access the eEdition". Matching is case-sensitive, so "epaper" does
     * not count.
     */
    public boolean isEdition() {
        return (hasCategory() && getCategory().equals("9999"))
                || (hasCategoryName() && (getCategoryName().equals("e-Paper") || getCategoryName().equals("ePaper") || getCategoryName().equals("E-Edition")))
                || (hasTitle() && (getTitle().contains("Access the ePaper") || getTitle().contains("Access the eEdition")));
    }

    /**
     * Prints raw fields, so a missing value shows as null. It leaves out the summary, body, feed
     * id, updated date, media fields and the highlight and override flags.
     */
    @Override
    public String toString() {
        return String.format("position:%s rowSpan:%s columnSpan:%s header:%s " +
                        "CATEGORY:%s priority:%s isHtmlArticle:%s TITLE:%s subtitle:%s byline:%s " +
                        "source:%s thumbnail:%s image:%s " +
                        "gallery:%s last_update:%s categoryName:%s action:%s",
                position, rowSpan, columnSpan, header,
                category, priority, isHtmlArticle, title, subtitle, byline,
                source, thumbnail, image,
                gallery, last_update,
                categoryName, artAction);
    }

    /**
     * Required by Parcelable to rebuild single tiles and arrays of tiles; both methods log each
     * call at debug level before creating the result.
     */
    public static final Parcelable.Creator<TileItem> CREATOR = new Parcelable.Creator<TileItem>() {
        @Override
        public TileItem createFromParcel(Parcel in) {
            Log.d("D", "1013 createFromParcel : " + in);
            return new TileItem(in);
        }

        @Override
        public TileItem[] newArray(int size) {
            Log.d("D", "1013 Grid Items Size is : " + size);
            return new TileItem[size];
        }

    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two doubles, one int, then
     * 22 strings. Adding, removing or moving a field on one side only shifts every later read onto
     * the wrong field.
     */
    private void readFromParcel(Parcel in) {
        Log.d("D", "1010 Read From Parce Start");
        columnSpan = in.readDouble();
        rowSpan = in.readDouble();
        position = in.readInt();
        header = in.readString();
        category = in.readString();
        priority = in.readString();
        title = in.readString();
        subtitle = in.readString();
        summary = in.readString();
        byline = in.readString();
        source = in.readString();
        html_Body = in.readString();
        thumbnail = in.readString();
        image = in.readString();
        gallery = in.readString();
        last_update = in.readString();
        feed_id = in.readString();
        categoryName = in.readString();
        artAction = in.readString();
        updatedDate = in.readString();
        mediaId = in.readString();
        mediaData = in.readString();
        isHtmlArticle = in.readString();
        isHighlighted = in.readString();
        overridePosition = in.readString();
    }

    /**
     * Writes the raw fields, not the normalized getter values. Null strings therefore travel as
     * null, and image strings that getImage would hide are kept. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        dest.writeDouble(columnSpan);
        dest.writeDouble(rowSpan);
        dest.writeInt(position);
        dest.writeString(header);
        dest.writeString(category);
        dest.writeString(priority);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(summary);
        dest.writeString(byline);
        dest.writeString(source);
        dest.writeString(html_Body);
        dest.writeString(thumbnail);
        dest.writeString(image);
        dest.writeString(gallery);
        dest.writeString(last_update);
        dest.writeString(feed_id);
        dest.writeString(categoryName);
        dest.writeString(artAction);
        dest.writeString(updatedDate);
        dest.writeString(mediaId);
        dest.writeString(mediaData);
        dest.writeString(isHtmlArticle);
        dest.writeString(isHighlighted);
        dest.writeString(overridePosition);
    }

}
