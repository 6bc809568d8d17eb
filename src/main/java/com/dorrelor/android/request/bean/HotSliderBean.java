/*
 * One hot-slider tile as read-only data. With no setters, a field that was never set from outside
 * stays null.
 */
package com.dorrelor.android.request.bean;

/**
 * One item of the hot slider row.
 */
public class HotSliderBean extends BaseBean {
    private String title;
    private String cover;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }
}
