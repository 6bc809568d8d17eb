/*
 * The user's agency application as read-only data. Every field, including dailyTasksAbility and
 * mobileNumber, is a plain String, so nothing here checks or parses it, and an unset field reads
 * as null.
 */
package com.dorrelor.android.request.bean;

/**
 * The user's agency application and its status text.
 */
public class RequestAgencyInfoBean extends BaseBean {
    private String companyName;
    private String businessDesc;
    private String dailyTasksAbility;
    private String coverCities;
    private String mobileNumber;
    private String proposerName;
    /**
     * This is display text only; the bean carries no separate status code next to it.
     */
    private String statusDesc;

    public String getCompanyName() {
        return companyName;
    }

    public String getBusinessDesc() {
        return businessDesc;
    }

    public String getDailyTasksAbility() {
        return dailyTasksAbility;
    }

    public String getCoverCities() {
        return coverCities;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getProposerName() {
        return proposerName;
    }

    public String getStatusDesc() {
        return statusDesc;
    }
}
