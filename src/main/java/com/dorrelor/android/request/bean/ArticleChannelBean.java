package com.dorrelor.android.request.bean;

/**
 * A news channel. needShow is the local on/off flag of the channel editor; it starts true, so a
 * channel the server sends without it is shown.
 */
public class ArticleChannelBean extends BaseBean {
    private int id;
    private String name;
    private boolean needShow = true;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean needShow() {
        return needShow;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }
}
