package com.dorrelor.android.request.bean;

/**
 * One earning record of the gold or money history; only an isAdvance value of 1 marks a
 * high-level task's earning.
 */
public class DailyBean extends BaseBean {
    private String title;
    private String create_time;
    private String amount;
    private String description;
    private String from;
    private int isAdvance;

    public String getTitle() {
        return title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getFrom() {
        return from;
    }

    public boolean isAdvance() {
        return isAdvance == 1;
    }
}
