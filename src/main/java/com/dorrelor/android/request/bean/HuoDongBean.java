/*
 * One campaign entry as read-only data. activityId is held as a String, not a number, and any
 * field left unset reads as null.
 */
package com.dorrelor.android.request.bean;

/**
 * One campaign of the campaign list.
 */
public class HuoDongBean extends BaseBean {
    private String activityId;
    private String title;
    private String image;
    private String link;

    public String getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
