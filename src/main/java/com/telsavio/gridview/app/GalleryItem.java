/*
 * Holds the text fields for one gallery page as plain strings, which are set through the
 * ten-argument constructor or the setters and read back through the getters. The no-argument
 * constructor fills every field with an empty string, so a default item returns "" rather than
 * null. ImageViewPagerAdapter reads Action to choose how a page is drawn, and it compares several
 * other fields against "".
 */
package com.telsavio.gridview.app;

public class GalleryItem {

    public String getPreviewTextColor() {
        return PreviewTextColor;
    }

    public void setPreviewTextColor(String previewTextColor) {
        PreviewTextColor = previewTextColor;
    }

    public String getPreviewText() {
        return PreviewText;
    }

    public void setPreviewText(String previewText) {
        PreviewText = previewText;
    }

    public String getPreviewImage() {
        return PreviewImage;
    }

    public void setPreviewImage(String previewImage) {
        PreviewImage = previewImage;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public GalleryItem() {
        this("", "", "", "", "", "", "", "", "", "");
    }

    /**
     * Stores each argument exactly as given, with no checks or trimming. The parameter order
     * matches the order of the field list below.
     */
    public GalleryItem(String Title, String Desc, String Caption, String URL, String Type, String Action, String PreviewImage, String PreviewText, String PreviewTextColor, String Thumbnail) {
        this.Title = Title;
        this.Desc = Desc;
        this.Caption = Caption;
        this.URL = URL;
        this.Type = Type;
        this.Action = Action;
        this.PreviewImage = PreviewImage;
        this.PreviewText = PreviewText;
        this.PreviewTextColor = PreviewTextColor;
        this.Thumbnail = Thumbnail;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public String getTitle() {
        return Title;
    }

    public String getDesc() {
        return Desc;
    }

    public String getCaption() {
        return Caption;
    }

    public String getURL() {
        return URL;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setDesc(String description) {
        Desc = description;
    }

    public void setCaption(String caption) {
        Caption = caption;
    }

    public void setURL(String url) {
        URL = url;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }
    
    /**
     * Action selects the page layout in the adapter ("image", "videoStream", "videoEmbed" or
     * "videoLink"). URL holds an image address, a video address, HTML markup or a link, depending
     * on Action. Type is used as the file extension when an image is saved.
     */
    private String Title, Desc, Caption, URL, Type, Action, PreviewImage, PreviewText, PreviewTextColor, Thumbnail;


}
