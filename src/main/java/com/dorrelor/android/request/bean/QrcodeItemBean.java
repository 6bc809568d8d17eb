/*
 * One promo code as read-only data. Dates, task type and price stay as the strings they arrived
 * as, while the three counts are ints.
 */
package com.dorrelor.android.request.bean;

/**
 * One of the user's promo codes, with its price as display text and its share link.
 */
public class QrcodeItemBean extends BaseBean {
    private String id;
    private String qrcodeName;
    /**
     * Kept as a String for display, so it must be parsed before any arithmetic.
     */
    private String qrcodePrice;
    private String createdOn;
    private String taskEndDate;
    private String taskType;
    /**
     * These counts default to 0 when absent, so a missing value cannot be told apart from a real
     * zero.
     */
    private int takenCount;
    private int completedCount;
    private int remainingTasks;
    private String shareLink;
    private String shareDesc;

    public String getId() {
        return id;
    }

    public String getQrcodeName() {
        return qrcodeName;
    }

    public String getQrcodePrice() {
        return qrcodePrice;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getTaskEndDate() {
        return taskEndDate;
    }

    public String getTaskType() {
        return taskType;
    }

    public int getTakenCount() {
        return takenCount;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public int getRemainingTasks() {
        return remainingTasks;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getShareDesc() {
        return shareDesc;
    }
}
