/*
 * One task as read-only data. Display strings sit beside the numeric prices and counts, and three
 * int flags are turned into booleans by their getters.
 */
package com.dorrelor.android.request.bean;

/**
 * A task, or one of the user's claimed tasks. price is display text while taskPrice is the number
 * a promo price may not exceed; isConfirmed, isHighLevel and priceDecided count only as 1.
 */
public class TaskBean extends BaseBean {
    private String id;
    private String title;
    private String desc;
    private String price;
    /**
     * taskPrice is a float while promotionPrice is an int, so comparing the two widens the int to
     * float first.
     */
    private float taskPrice;
    private int promotionPrice;
    /**
     * An int that defaults to 0 when absent, the same as a real zero remaining.
     */
    private int remain;
    private String enddate;
    private String createdOn;
    private String level;
    private String status;
    /**
     * The field name is spelled exactly as it stands, and its getter follows the same spelling.
     */
    private String reqeustStatus;
    private String taskType;
    private String url;
    /**
     * These three ints are flags. Only exactly 1 reads as true, so 0, 2 and a missing value (0)
     * all read as false.
     */
    private int isConfirmed;
    private int isHighLevel;
    private int priceDecided;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public float getTaskPrice() {
        return taskPrice;
    }

    public int getPromotionPrice() {
        return promotionPrice;
    }

    public int getRemain() {
        return remain;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getLevel() {
        return level;
    }

    public String getStatus() {
        return status;
    }

    public String getReqeustStatus() {
        return reqeustStatus;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isConfirmed() {
        return isConfirmed == 1;
    }

    public boolean isHighLevel() {
        return isHighLevel == 1;
    }

    /**
     * It has no "is" prefix, unlike the two getters above, but applies the same == 1 rule.
     */
    public boolean priceDecided() {
        return priceDecided == 1;
    }
}
