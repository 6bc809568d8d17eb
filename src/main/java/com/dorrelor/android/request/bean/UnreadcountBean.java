package com.dorrelor.android.request.bean;

/**
 * The number of unread messages.
 */
public class UnreadcountBean extends BaseBean {
    private int count;

    public int getCount() {
        return count;
    }
}
