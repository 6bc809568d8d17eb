/*
 * The user's high-level task application as read-only data. Every field is a String, so unset
 * fields read as null.
 */
package com.dorrelor.android.request.bean;

/**
 * The user's application for a high-level task, and its status ("DRAFT"...) with its text.
 */
public class TaskRequestInfoBean extends BaseBean {
    private String companyName;
    /**
     * These counts and the expected price arrive as Strings, so they must be parsed before any
     * comparison or sum.
     */
    private String planedTotalTasks;
    private String planedTotalTasksPerDay;
    private String expectedPrice;
    private String contactName;
    private String mobileNumber;
    private String expirence;
    /**
     * status is the code to branch on, and statusDesc is only the text shown for it.
     */
    private String status;
    private String statusDesc;

    public String getCompanyName() {
        return companyName;
    }

    public String getPlanedTotalTasks() {
        return planedTotalTasks;
    }

    public String getPlanedTotalTasksPerDay() {
        return planedTotalTasksPerDay;
    }

    public String getExpectedPrice() {
        return expectedPrice;
    }

    public String getContactName() {
        return contactName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getExpirence() {
        return expirence;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }
}
