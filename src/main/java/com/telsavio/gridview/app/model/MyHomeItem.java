package com.telsavio.gridview.app.model;

/**
 * One category offered on the My Home screen: its label, how many articles it has, its image and
 * whether the reader has it on the home page.
 */
public class MyHomeItem {

    private String categoryName;
    private int articlesCounter;
    private String image;
    private boolean enable;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getArticlesCounter() {
        return articlesCounter;
    }

    public void setArticlesCounter(int articlesCounter) {
        this.articlesCounter = articlesCounter;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
