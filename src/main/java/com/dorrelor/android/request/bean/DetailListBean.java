package com.dorrelor.android.request.bean;

/**
 * One block of an article body or of its recommendation list. type says what it is: "text",
 * "image", "back", "more", a section header ("recommend", "hot"), an "article" card, or an ad
 * row ("gdt_xxl", "adhub_xxl"); ads also carry isAd and the ArticleBean fields. Blocks with
 * hidden 0 are shown before "read more".
 */
public class DetailListBean extends ArticleBean {
    private String type;
    private String content;
    private String url;
    private int width;
    private int height;
    private int hidden;
    private String adSource;
    private String adStyle;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isText() {
        return "text".equals(type);
    }

    public boolean isBack() {
        return "back".equals(type);
    }

    public boolean isMore() {
        return "more".equals(type);
    }

    public String getAdSource() {
        return adSource;
    }

    public String getAdStyle() {
        return adStyle;
    }
}
